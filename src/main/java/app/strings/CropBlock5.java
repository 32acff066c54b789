/*
 * Provides an item whose stacks carry an entity id: using it on a block spawns the registered
 * entity there, or, on a spawner, sets the spawner's entity id. describe, addItems and getMaxStack
 * read the same EntityRegistry entry picked by the stack's item id. Text for describe comes from
 * linkSite methods, which build a MutableCallSite once per cell. Its first call runs
 * bootstrapConstant, which DES-decrypts a stringTable entry through decrypt70 and then rebinds the
 * site to a constant. stringTable must be filled by the static initializer before any of this
 * runs, and CallSiteLinker keeps each linked result, or its linkage error, for later calls.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock5 extends Item
{

    /**
     * Keyed by thread id; each value holds that thread's Cipher, SecretKeyFactory and IV, so a
     * thread reuses its own Cipher objects across calls.
     */
    private static final Map threadArgCache = new HashMap(13);

    // Decrypts the string table entry picked by id and key once, then serves it from the cache.
    private static String decrypt70(final int id, final long key)
    {
        try
        {
            // Picks the table slot from id and the low 15 bits of key, for example id 0x262e with
            // key ending in 0x0001 gives 0x262e ^ 0x0001 ^ 0x262f = 0; the result must be 0..2 to
            // fit the three-entry arrays.
            int idx = id ^ (int)(key & 0x7fffL) ^ 0x262f;
            // Only the first request for a slot decrypts; later ones return the cached string.
            if (stringCache[idx] == null)
            {
                Object cipherParts[];
                if ((cipherParts = (Object[])threadArgCache.get(Long.valueOf(Thread.currentThread().getId()))) == null)
                {
                    try
                    {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        // The IV is eight zero bytes and is shared by every decryption on this
                        // thread.
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        threadArgCache.put(Long.valueOf(Thread.currentThread().getId()), cipherParts);
                    }
                    catch (final Exception exception)
                    {
                        // Failure to obtain the DES algorithms surfaces as an unchecked exception.
                        throw new RuntimeException("", exception);
                    }
                }
                // Splits key big-endian into the DES key bytes, so 0x0102030405060708 becomes
                // {1,2,3,4,5,6,7,8}.
                final byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int n = 1; n < 8; n++)
                {
                    // Shifting left by n*8 and then unsigned right by 56 isolates byte n counted
                    // from the top.
                    keyBytes[n] = (byte)(key << (n * 8) >>> 56);
                }

                // The Cipher is re-initialised for every miss, because each slot uses a key
                // derived from its own caller's value.
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(desKeySpec);
                ((Cipher)cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherParts[2]);
                // ISO-8859-1 maps each char 0..255 to exactly one byte, so the table string gives
                // back the raw ciphertext.
                final byte[] encrypted = stringTable[idx].getBytes("ISO-8859-1");
                stringCache[idx] = decodeBytes(((Cipher)cipherParts[0]).doFinal(encrypted));
            }
            return stringCache[idx];
        }
        catch (final Throwable throwable)
        {
            // Any failure, including a bad padding or key, is rethrown unchanged and unchecked.
            throw rethrow(throwable);
        }
    }

    // Turns decrypted bytes back into chars, taking one, two or three bytes per char.
    private static String decodeBytes(final byte bytes[])
    {
        final char[] result = new char[bytes.length];
        int count = 0;
        int b;
        for (int pos = 0; pos < bytes.length;)
        {
            // Bytes below 0xC0, including 0x80..0xBF, are copied as a single char.
            b = 0xFF & bytes[pos];
            if (b < 0xC0)
            {
                result[count++] = (char)b;
            }
            else if (b < 0xE0)
            {
                char lead = (char)b;
                final byte second = bytes[++pos];
                final char secondChar = (char)second;
                lead &= 0x1F;
                // Two-byte form: five bits from the lead and six from the next byte, for example
                // 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9; the mask drops the sign extension from
                // the byte-to-char cast.
                result[count++] = (char)(lead << 6 | (char)(secondChar & 0x3F));
            }
            else if (pos < bytes.length - 2)
            {
                char lead = (char)b;
                final byte second = bytes[++pos];
                final char secondChar = (char)second;
                final byte third = bytes[++pos];
                final char thirdChar = (char)third;
                lead = (char)(lead & 0x0F);
                // Combines four, six and six bits, for example 0xE2 0x82 0xAC gives 0x2000 | 0x80
                // | 0x2C = 0x20AC.
                result[count++] = (char)(lead << 12 | (char)(secondChar & 0x3F) << 6 | (char)(thirdChar & 0x3F));
            }
            // Steps past the last byte consumed by whichever branch ran.
            pos++;
        }

        // count never exceeds bytes.length, so the array sized by bytes always fits and only the
        // filled part is kept.
        return new String(result, 0, count);
    }

    public static boolean $assertionsDisabled$;

    public CropBlock5()
    {
        // The constant is nonzero, so this always passes true.
        setEnabled((int)0x67727b32L != 0);
        setOwner(Category4.SEVENTH);
    }

    /**
     * Returns null for an unregistered id; otherwise returns the created entity, which is placed
     * and added to the world only when it is a LivingEntity.
     */
    public static Entity2 spawnEntity(final World world, final int entityId, final double x, final double y, final double z)
    {
        Entity2 entity2 = null;
        if (!EntityRegistry.registryInfo.containsKey(entityId))
        {
            return null;
        }
        // The loop body runs exactly once.
        for (int attempt = 0; attempt < 1; attempt++)
        {
            if ((entity2 = EntityRegistry.createById(entityId, world)) instanceof LivingEntity)
            {
                ((Entity2)entity2).setPositionAndRotation(x, y, z, MathHelper.wrapDegreesFloat(world.random.nextFloat() * 360.0F), 0.0F);
                ((Creature)entity2).prevHeadYaw = ((Creature)entity2).headYaw;
                ((Creature)entity2).prevYaw = ((Creature)entity2).headYaw;
                ((Creature)entity2).onSpawn(world.getDifficultyAt(new BlockPos((Creature)entity2)), null);
                // Before spawning, yaw is set to a random 0..360 angle wrapped by
                // wrapDegreesFloat, the previous yaws are set to headYaw so previous and current
                // rotation agree, and onSpawn gets the local difficulty.
                world.spawnEntity((Entity2)entity2);
                ((Creature)entity2).playLivingSound();
            }
        }

        // A non-living entity is still returned here even though it was never added to the world.
        return (Entity2)entity2;
    }

    @Override
    public String describe(final ItemStack itemstack)
    {
        // The key arguments are computed from key113 at run time, so each linkSite call decrypts
        // with a value that depends on the class key.
        String s = ("" + SessionFacade.localize(getDescription() + linkSite0(0x1d1e, (key113 ^ 0x3a8d98204bd7L) ^ 0x23c654bb9a4c0051L))).trim();
        final String s1 = EntityRegistry.nameById(itemstack.getItemId());
        if (s1 != null)
        {
            // Appended only when the registry knows a name for the stack's id; the name sits
            // between two decrypted fragments before the whole is localised.
            s += " " + SessionFacade.localize(linkSite1(0x66fc, (key113 ^ 0x3a8d98204bd7L) ^ 0x7ac107b85a317bb0L) + s1 + linkSite2(0x5bc3, (key113 ^ 0x3a8d98204bd7L) ^ 0x5f8b40397eed468eL));
        }
        return s;
    }

    @Override
    public void addItems(final Item item, final Category4 category4, final List list)
    {
        // Adds one stack per registry entry, each with count 1 and the entry's blockX as the third
        // constructor value.
        final Iterator iterator = EntityRegistry.registryInfo.values().iterator();

        while (iterator.hasNext())
        {
            final EntityRegistry.EntityInfo item1 = (EntityRegistry.EntityInfo)iterator.next();
            list.add(new ItemStack(item, 1, item1.blockX));
        }

    }

    @Override
    public ItemStack onAdded(final ItemStack itemstack, final World world, final Player entityplayer)
    {
        // Only the server side acts; the client returns the stack unchanged.
        if (world.isRemote)
        {
            return itemstack;
        }
        // The nonzero constant makes the raycast flag always true.
        final Context rayt = raycast(world, entityplayer, (int)0x11b428deL != 0);
        if (rayt == null)
        {
            return itemstack;
        }
        // Hits other than a block leave the stack unchanged.
        if (rayt.mode == Context.Mode.BLOCK)
        {
            final BlockPos chunkposition = rayt.getResolver();
            if (!world.isModifiable(entityplayer, chunkposition))
            {
                return itemstack;
            }
            if (!entityplayer.canEdit(chunkposition, rayt.route, itemstack))
            {
                return itemstack;
            }
            // Spawning happens only when the hit block's factory is a RedstoneWireBlock2, at the
            // centre of that block.
            if (world.getBlockState(chunkposition).getFactory() instanceof RedstoneWireBlock2)
            {
                final Entity2 entity = spawnEntity(world, itemstack.getItemId(), chunkposition.getX() + 0.5D, chunkposition.getY() + 0.5D, chunkposition.getZ() + 0.5D);
                if (entity == null)
                {
                    return itemstack;
                }
                if (entity instanceof LivingEntity && itemstack.canBreed())
                {
                    ((Creature)entity).setCustomName(itemstack.getDisplayName());
                }
                // Creative players keep the item; others lose one from the stack.
                if (!entityplayer.abilities.creative)
                {
                    itemstack.count -= 1;
                }
                entityplayer.addStat(Registry.blockRow[Item.idOf(this)]);
            }
        }
        return itemstack;
    }

    @Override
    public int getMaxStack(final ItemStack itemstack, final int i)
    {
        // Looks up by the stack's item id; an unknown id returns 0xFFFFFF, i == 0 returns blockY
        // and any other i returns blockZ.
        final EntityRegistry.EntityInfo entityinfo = (EntityRegistry.EntityInfo)EntityRegistry.registryInfo.get(itemstack.getItemId());
        if (entityinfo == null)
        {
            return 0xFFFFFF;
        }
        if (i == 0)
        {
            return entityinfo.blockY;
        }
        return entityinfo.blockZ;
    }

    /**
     * Receives the call's (Integer id, Long key) in args, decrypts once and returns the string for
     * this first call.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args)
    {
        final String value = decrypt70(((Integer)args[0])
                .intValue(), ((Long)args[1])
                .longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        // Rebinds the site to a constant that ignores its int and long arguments, so later calls
        // through this site never decrypt again.
        site.setTarget(MethodHandles.dropArguments(constant, 0, new Class[]
                {
                    Integer.TYPE, Long.TYPE
                }));
        return value;
    }

    @Override
    public boolean onInteract(final ItemStack itemStack, final Player player, final World world, BlockPos pos, final Direction dir, final float px, final float py, final float pz)
    {
        // On the client the interaction is reported handled without doing anything.
        boolean canPlace = world.isRemote;
        if (canPlace)
        {
            return true;
        }
        // Permission is checked for the adjacent block on the clicked face, where the entity would
        // appear.
        canPlace = player.canEdit(pos.offsetByDirection(dir), dir, itemStack);
        if (!canPlace)
        {
            return false;
        }
        final Table state = world.getBlockState(pos);
        // A spawner block whose tile entity is SecureSettings has its entity id set to the stack's
        // registry name instead of spawning anything.
        if (state.getFactory() == Blocks.SPAWNER)
        {
            final TileEntity tileEntity = world.getTileEntity(pos);
            if (tileEntity instanceof SecureSettings)
            {
                final SpawnerLogic mobSpawner = ((SecureSettings)tileEntity).getCallbacks();
                mobSpawner.setId(EntityRegistry.nameById(itemStack.getItemId()));
                // Marking dirty and notifying the block update makes the changed spawner id saved
                // and sent out.
                tileEntity.markDirty();
                world.notifyBlockUpdate(pos);
                if (!player.abilities.creative)
                {
                    itemStack.count -= 1;
                }
                return true;
            }
        }
        pos = pos.offsetByDirection(dir);
        double d = 0.0D;
        // Clicking the top face of a PaneConnectBlock raises the spawn height by half a block.
        if (dir == Direction.UP && state.getFactory() instanceof PaneConnectBlock)
        {
            d = 0.5D;
        }
        final Entity2 entity = spawnEntity(world, itemStack.getItemId(), (double)pos.getX() + 0.5D, (double)pos.getY() + d, (double)pos.getZ() + 0.5D);
        if (entity == null)
        {
            // A failed spawn still reports the interaction as handled and does not consume the
            // item.
            return true;
        }
        if (entity instanceof LivingEntity && itemStack.canBreed())
        {
            entity.setCustomName(itemStack.getDisplayName());
        }
        if (!player.abilities.creative)
        {
            itemStack.count -= 1;
        }
        return true;
    }

    /**
     * Entries hold strings read back as ISO-8859-1 ciphertext by decrypt70; stringCache holds the
     * matching plain results by the same index.
     */
    private static final String stringTable[];
    private static final String stringCache[];
    // Class key from which the string keys are derived.
    private static final long key113 = Bootstrap3.of(0x39a1402fdea6c0b2L, 0x34e72d2194cd3823L, MethodHandles.lookup().lookupClass())
            .derive(0x39cd2d977e49L);

    static
    {
        try
        {
            Cipher objCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The table key is derived from key113 the same way for every segment.
            long key = key113 ^ 0x621c18d32b87L;
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            int n1 = 1;
            for (; n1 < 8; n1++)
            {
                // Same big-endian split as in decrypt70.
                keyBytes[n1] = (byte) ((key << (8 * n1)) >>> 56);
            }
            DESKeySpec keySpec1 = new DESKeySpec(keyBytes);
            SecretKeyFactory objSecretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey objSecretKey = objSecretKeyFactory.generateSecret(keySpec1);
            objCipher.init(Cipher.DECRYPT_MODE, objSecretKey, new IvParameterSpec(new byte[8]));

            // Both arrays hold three entries, which bounds every valid idx.
            stringTable = new String[3];
            stringCache = new String[3];
            int count = 0;


            String s = "";

            int l = -1;
            int i = s.length();
            int n = 16;
            String substring;
            String decrypted;

            // the first entry is 16 chars long, every later one is preceded by a char holding its length
            while (true)
            {
                // Skips the length char that precedes every entry after the first.
                l++;
                substring = s.substring(l, l + n);
                // Each segment decrypted here becomes a stringTable entry, and decrypt70 later
                // decrypts it a second time with the caller's key.
                decrypted = decodeBytes(objCipher.doFinal(substring.getBytes("ISO-8859-1")))

                                      .intern();

                stringTable[count++] = decrypted;

                // Moves past the segment and stops once the end of the source string is reached.
                if ((l += n) >= i)
                {
                    break;
                }
                n = s.charAt(l);
            }
        }
        catch (Throwable e)
        {

            // A failure here aborts class initialisation with the original throwable.
            throw rethrow(e);

        }
    }

    /**
     * Returns a MutableCallSite of the requested type whose target calls the linkHandle1 method
     * with lookup, the site itself and the name pre-bound and the call's own arguments gathered
     * into an Object array.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String string, final MethodType methodType) {
        final MutableCallSite site = new MutableCallSite(methodType);
        try {
            final MethodHandle handle = linkHandle1().asCollector(Object[].class, methodType.parameterCount());
            final Object[] boundArgs = new Object[3];
            boundArgs[0] = lookup;
            boundArgs[1] = site;
            boundArgs[2] = string;
            // explicitCastArguments adapts the collected handle's Object return and parameters to
            // the exact type the caller asked for.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, boundArgs), methodType));
        } catch (Exception e) {
            // Any failure while building the target is reported with the name and type appended.
            throw new RuntimeException(new StringBuilder().append("").append("").append(string).append("")
                    .append(methodType.toString()).toString(), e);
        }
        return site;
    }

    /**
     * T is inferred as an unchecked type at call sites, so checked throwables escape undeclared;
     * the return type lets callers write throw rethrow(...) so the compiler treats the path as
     * ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T
    {
        throw (T) throwable;
    }

    private static String linkSite0(int index, long key) {
        // Cell 0 caches this site; the first call links it and later calls reuse it or rethrow the
        // stored linkage error.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(
                        linkHandle0(), MethodHandles.lookup(),
                        "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the target type to be exactly (int, long)String, which
            // CallSiteLinker.site checks against linkType1.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Throwables from the target propagate unchanged and unchecked.
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodHandle linkHandle0() {
        // Cell 1 caches the bootstrap handle; a reflective failure is stored as the matching
        // LinkageError so every later call fails the same way.
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(
                        CropBlock5.class, "", linkType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType linkType0()
    {
        // Matches the (Lookup, String, MethodType) to CallSite shape that bootstrap has.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType linkType1() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkSite1(int index, long key) {
        // Same as linkSite0 but kept in cell 2.
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String linkSite2(int index, long key) {
        // Same as linkSite0 but kept in cell 3.
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static MethodHandle linkHandle1() {
        // Cell 4 caches the handle whose type is linkType2.
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, MethodHandles.lookup().findStatic(CropBlock5.class, "", linkType2()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(4, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType linkType2() {
        // Matches the parameter and return types of bootstrapConstant.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Resolves the bootstrap handles and call sites once and keeps the result or the linkage error.
    private static final class CallSiteLinker
    {
        /**
         * Five cells, indexes 0..4, one per linked site or handle in this class.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result, and returning the cell content makes
            // racing threads all use that same result.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored linkage error is thrown again on every access.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made;
                // The bootstrap result must be a CallSite whose target type equals the requested
                // type in arguments[2].
                if (!((made = bootstrap.invokeWithArguments(arguments)) instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors pass through as they are, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepted only when the bootstrap takes a Lookup first and at least two
                // parameters; the identity handle casts the result to the class in arguments[2].
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned directly; otherwise the reflective exception maps
            // to the matching error type, defaulting to IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the underlying cause when there is one, else the reflective
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked throw as rethrow, used by the linkSite methods.
            throw (T) thrown;
        }
    }


}
