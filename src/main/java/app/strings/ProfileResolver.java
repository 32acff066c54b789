/*
 * Places a pane block one step from the player in a direction taken from the item's metadata, and,
 * when the new block's tile entity is an OwnerProfile, configures it from the item stack before
 * using up one item. doUse records whether placement went ahead in the pending flag, which
 * clearSlot later reads to choose the world event it plays. The tag keys read during placement are
 * not literals: each comes from a stringSite method, which links a call site once through
 * LinkageCell and then returns a DES-decrypted string that decryptString caches per slot. The
 * static initializer must fill encryptedStrings and stringCache before any such lookup runs.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Item action whose use result is passed from doUse to clearSlot through the pending flag.
 */
final class ProfileResolver extends ItemAction {

    @Override
    protected void clearSlot(ActionContext context)
    {
        // pending is set to true at the start of every doUse call and reset to false only when
        // placement was impossible, so the event chosen here reflects the last doUse call on this
        // instance.
        if (pending) {
            context.getWorld().playEvent(1000, context.getPlayer(), 0);
        } else {
            context.getWorld().playEvent(1001, context.getPlayer(), 0);
        }
    }

	@Override
	protected ItemStack doUse(ActionContext context, ItemStack itemStack)
	{
		// salt mixes the class-wide seed into every key passed to the string sites below, so those
		// keys resolve only together with the seed computed at class load.
		long salt = seed15 ^ 0x42e16e75a36fL;
		this.pending = true;

		World   world  = context.getWorld();
		// The item id's metadata selects the facing, and the target is the player's neighbouring
		// position in that direction.
		Direction facing = ConnectableBlock.facingFromMeta(context.getItemId());

		BlockPos offsetPos = context.getPlayer().offsetByDirection(facing);
		PaneBlock3 glassPane = Blocks.paneBlock;

		// Placement needs an empty target that the pane block accepts for this stack; otherwise
		// control falls through to clear pending.
		if (world.isAirBlock(offsetPos) && glassPane.canBeConnectedTo(world, offsetPos, itemStack))
		{
			// On the client the stack comes back unchanged with pending still true; the block, the
			// tile entity and the count change only on the server.
			if (world.isRemote)
			{
				return itemStack;
			}

			// The connection property is fixed to DOWN whatever the facing; the facing is stored
			// on the tile entity instead.
			world.setBlockState(offsetPos, glassPane.getDefaultState().withProperty(PaneBlock3.connection, Direction.DOWN), 3);

			TileEntity tileEntity = world.getTileEntity(offsetPos);

			// Only an OwnerProfile tile entity is configured; with any other kind the item is
			// still consumed below.
			if (tileEntity instanceof OwnerProfile)
			{
				// Damage value 3 selects the profile path; every other damage value is stored as
				// the mode.
				if (itemStack.getDamage() == 3)
				{
					// profile stays null when the stack has no tag or neither entry is present,
					// and that null is then stored on the tile entity.
					GameProfile profile = null;

					if (itemStack.hasTagCompound())
					{
						CompoundTag tagCompound = itemStack.getTagCompound();

						// The compound entry wins and is read as a full profile; failing that, a
						// string entry yields a profile with only a name and a null id. The last
						// three lookups pass identical keys, so they land in the same cache slot
						// and return the same string.
						if (tagCompound.hasKey(stringSite0(1145, 0x3477350d8bf5779fL ^ salt), 10)) {
							profile = ProfileUtil.readProfile(tagCompound.getCompound(stringSite1(5373, 0x45e246603369671aL ^ salt)));
						} else if (tagCompound.hasKey(stringSite2(5373, 0x45e246603369671aL ^ salt), 8)) {
							profile = new GameProfile(null, tagCompound.getString(stringSite3(5373, 0x45e246603369671aL ^ salt)));
						}
					}

					((OwnerProfile)tileEntity).setProfile(profile);
				} else {
					((OwnerProfile)tileEntity).setMode(itemStack.getDamage());
				}

				((OwnerProfile)tileEntity).setVersion(facing.getOpposite().getHorizontalIndex() * 4);
				// Runs after the profile or mode and the facing are set, so the update sees the
				// final values; setVersion above stores the opposite facing's horizontal index
				// times four, so an index of 2 gives 8.
				Blocks.paneBlock.onTileEntityUpdate(world, offsetPos, (OwnerProfile)tileEntity);
			}

			// One item is consumed on each server-side placement, whether or not the tile entity
			// was an OwnerProfile.
			itemStack.count -= 1;

			return itemStack;
		}

		// Reached only when the target is occupied or rejected, so clearSlot will play the other
		// event.
		this.pending = false;

		return itemStack;
	}
    /**
     * Instance state written by doUse and read by clearSlot.
     */
    private boolean pending = true;
    /**
     * Class-wide seed resolved once at class load by Bootstrap3; it is the base of both the static
     * initializer's DES key and the salt in doUse.
     */
    private static final long seed15 = Bootstrap3.bootstrap(0x8d47d0c7c400d36cL ^ 0xb71366b0adb198bL, 0xeaeb027a13cf03f0L ^ 0x55f5abad5e761231L, MethodHandles.lookup().lookupClass()).resolve(0xca5842eae5afd6b9L ^ 0xca58014ddeb98ff6L);
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, created on its first
     * decryption.
     */
    private static final Map threadParams = new HashMap<>(13);
    /**
     * Ciphertext strings indexed by the slot that decryptString derives from a key pair;
     * stringCache keeps their decrypted forms in the same slots.
     */
    private static final String[] encryptedStrings;
    private static final String[] stringCache;

    // Unpacks the length-prefixed encrypted chunks into encryptedStrings.
    static {
        try {
            long timeSalt = seed15 ^ 0x18f338bbaabeL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The key bytes come from timeSalt, most significant byte first.
            keyBytes[0] = (byte) (timeSalt >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8i and then unsigned right by 56 isolates byte i, so i = 1
                // yields bits 55 to 48.
                keyBytes[i] = (byte) (timeSalt << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[2];
            int index = 0;
            String encrypted = "";
            int length = "".length();
            // The first chunk is 32 chars long. Each later chunk's length is the char just after
            // the previous chunk, which start++ then skips: start goes from -1 to 0, the chunk is
            // 0 to 32, the next length is charAt(32), and the next chunk begins at 33.
            int chunkLength = 32;
            int start = -1;
            while (true) {
                start++;
                String chunk = encrypted.substring(start, start + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the string carries the raw
                // ciphertext bytes.
                decrypted[index++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((start += chunkLength) >= length) {
                    break;
                }
                chunkLength = encrypted.charAt(start);
            }
            encryptedStrings = decrypted;
            // The cache starts empty with the same size as the decrypted table.
            stringCache = new String[2];
        } catch (Throwable thrown) {
            // Any failure is thrown on unchecked, so loading the class fails.
            throw rethrow(thrown);
        }
    }

    /**
     * Decrypts once, then retargets the site to a constant handle that drops its int and long
     * arguments, so later calls through the same site skip decryption.
     */
    private static Object __ConstantsCall__(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] args) {
        final String output = decryptString((int)args[0], (long)args[1]);
        MethodHandle handle = MethodHandles.constant(String.class, (Object)output);
        handle = MethodHandles.dropArguments(handle, 0, new Class[] { int.class, long.class });
        site.setTarget(handle);
        return output;
    }

    // Decodes modified UTF-8 bytes; a truncated three-byte sequence is skipped.
    private static String decodeUtf(final byte[] bytes) {
        int l = 0;
        final int len = bytes.length;
        final char[] out = new char[len];
        int i = 0;
        while (i < len) {
            final int c = 255 & bytes[i];
            // Bytes below 0xC0 are copied as single chars, including continuation bytes met out of
            // place.
            if (c < 192) {
                out[l++] = (char) c;
            }
            else if (c < 224) {
                // Two-byte form: five low bits of the lead byte, then six of the next byte, so
                // 0xC3 0xA9 gives 0xE9.
                final char n = (char)((char)(c & 31) << 6);
                ++i;
                final char c2 = (char)(n | (char)(bytes[i] & 63));
                out[l++] = c2;
            }
            else if (i < len - 2) {
                // Three-byte form: four bits from the lead byte and six from each of the two
                // following bytes.
                final char n2 = (char)((char)(c & 15) << 12);
                ++i;
                final char n3 = (char)(n2 | (char)(bytes[i] & 63) << 6);
                ++i;
                final char c3 = (char)(n3 | (char)(bytes[i] & 63));
                out[l++] = c3;
            }
            ++i;
        }
        // l can be smaller than len because each multi-byte sequence produces a single char.
        return new String(out, 0, l);
    }

    /**
     * Makes a mutable site whose first target gathers the call's arguments into an array and
     * passes them, after caller, site and name, to the constantBootstrap handle, which may then
     * retarget the site.
     */
    private static CallSite bootstrapConstants(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle boot = constantBootstrap().asCollector(Object[].class, type.parameterCount());
            final Object[] args = new Object[3];
            args[0] = caller;
            args[1] = site;
            args[2] = name;
            MethodHandle target = MethodHandles.insertArguments(boot, 0, args);
            // Adapts the Object-returning collector to the site's own type, because setTarget
            // needs an exact type match.
            target = MethodHandles.explicitCastArguments(target, type);
            site.setTarget(target);
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        return site;
    }

    // Decrypts the string selected by the call-site key and caches it.
    private static String decryptString(final int n, final long time) {
        try {
            // The slot mixes the int key, the low 15 bits of the long key and a fixed constant;
            // the result must fall within the two-slot tables.
            final int n2 = n ^ (int)(time & 0x7fffL) ^ 17605;
            // Each slot is decrypted once, and later calls return the cached string.
            if (ProfileResolver.stringCache[n2] == null) {
                Object[] value;
                try {
                    value = (Object[]) ProfileResolver.threadParams.get(Thread.currentThread().getId());
                    if (value == null) {
                        value = new Object[3];
                        value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[1] = SecretKeyFactory.getInstance("DES");
                        value[2] = new IvParameterSpec(new byte[8]);
                        ProfileResolver.threadParams.put(Thread.currentThread().getId(), value);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                final byte[] keyBytes = new byte[8];
                // Same byte extraction as the static initializer, but the key comes from the
                // call's long argument.
                keyBytes[0] = (byte)(time >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(time << i * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey key = ((SecretKeyFactory)value[1]).generateSecret(keySpec);
                ((Cipher)value[0]).init(2, key, (IvParameterSpec)value[2]);
                final byte[] bytes = ProfileResolver.encryptedStrings[n2].getBytes("ISO-8859-1");
                // The decrypted bytes are decoded with decodeUtf and cached in the slot before
                // returning.
                ProfileResolver.stringCache[n2] = decodeUtf(((Cipher)value[0]).doFinal(bytes));
            }
            return ProfileResolver.stringCache[n2];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Type of __ConstantsCall__: caller, site, name and argument array in, Object out.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static PayloadException unwrap(final PayloadException throwable) {
        return throwable;
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so checked
     * throwables pass through undeclared; the RuntimeException return type only lets callers write
     * throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Looks the handle up once and keeps it, or its failure, in cell 0; later calls reuse that
     * cell and rethrow a stored error.
     */
    private static MethodHandle constantBootstrap() {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(ProfileResolver.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                cell = LinkageCell.keep(0, null, LinkageCell.failure(e));
            }
            catch (LinkageError linkageError) {
                cell = LinkageCell.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Bootstrap signature (Lookup, String, MethodType) returning CallSite, matching
     * bootstrapConstants.
     */
    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Same caching as constantBootstrap, but in cell 2.
     */
    private static MethodHandle siteBootstrap() {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(ProfileResolver.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = LinkageCell.keep(2, null, LinkageCell.failure(e));
            } catch (LinkageError linkageError) {
                cell = LinkageCell.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * (int, long) to String, the shape of decryptString and of every string site.
     */
    private static MethodType decryptSiteType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links a site on first use in cell 1, then invokes its current target with the key pair;
     * invokeExact needs this exact (int, long) String shape. The string sites keep separate cells:
     * 1, 3, 4 and 5 for sites 0 to 3.
     */
    private static String stringSite0(final int callSiteId, final long callSiteSeedPart) {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(callSiteId, callSiteSeedPart);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Same as stringSite0, using cell 3.
     */
    private static String stringSite1(final int callSiteId, final long callSiteSeedPart) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(callSiteId, callSiteSeedPart);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Same as stringSite0, using cell 4.
     */
    private static String stringSite2(final int callSiteId, final long callSiteSeedPart) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(callSiteId, callSiteSeedPart);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Same as stringSite0, using cell 5.
     */
    private static String stringSite3(final int callSiteId, final long callSiteSeedPart) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(siteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(callSiteId, callSiteSeedPart);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Write-once slots holding either a linked value or the LinkageError from linking it, shared
     * by the bootstrap lookups and the string sites.
     */
    private static final class LinkageCell
    {
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        /**
         * A stored error is rethrown on every get, so a failed link fails each later use the same
         * way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Maps a reflective failure to the matching linkage error; a LinkageError cause is
         * returned as is, and IncompatibleClassChangeError is the fallback.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        static LinkageCell keep(final int index, final Object value, final LinkageError error) {
            // When threads race, compareAndSet keeps the first cell stored, and the slot's
            // content, not necessarily the new cell, is returned.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        static Object constant(final MethodHandle target, final Object... args) {
            try {
                // The target must take at least two parameters with a Lookup first; the result
                // then passes through identity of the class in args[2], which converts it to that
                // type.
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(target.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object site(final MethodHandle target, final Object... args) {
            try {
                // Checks that the bootstrap returned a CallSite whose target type equals the type
                // in args[2]; errors pass through, and other throwables become
                // BootstrapMethodError.
                final Object result = target.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t2) {
                throw new BootstrapMethodError(t2);
            }
        }

        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;

        static {
            // Six slots, indices 0 to 5.
            cells = new AtomicReferenceArray<LinkageCell>(6);
        }
    }
}
