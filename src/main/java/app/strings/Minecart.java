/*
 * Implements a fuel-driven rail cart. Coal adds 3600 ticks of glide time, during which a push
 * direction in velocityX/velocityZ is blended into motion each tick and smoke appears. The glide
 * flag is mirrored in data-watcher slot 16, so the lit or unlit furnace rail state follows it. NBT
 * tag names are fetched at run time: each key method links a cached call site through LinkageCell,
 * and that site's first call decrypts an entry of the string table built in the static
 * initializer, then rebinds itself to a constant. Decrypted strings are memoized per slot, and
 * cipher objects are cached per thread id.
 */
package app.strings;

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

public class Minecart
        extends Creature2 {
    /**
     * Push direction, set from the cart-minus-player offset in canUseItem, normalized in applyDrag
     * and moveAlongRail, and zeroed once fuel runs out.
     */
    public double velocityX;
    public double velocityZ;
    /**
     * Remaining fuel ticks, decremented once per onUpdate; it is saved as a short but read back
     * with readInt.
     */
    private int glideTicks;

    @Override
    protected void entityInit() {
        super.entityInit();
        // Slot 16 holds a flag byte whose bit 0 is the gliding flag read by isGliding and written
        // by setGliding.
        this.dataWatcher.register(16, new Byte((byte) 0));
    }

    @Override
    protected void readEntityFromNBT(CompoundTag tag) {
        // Per-call key derived from keyBase; each key method below receives an index and a long
        // mixed with it, which decryptString uses to pick the table slot and to build the DES key.
        long key = keyBase ^ (0x747f9f1fd3c60039L ^ 0x747fbe10985511a0L);
        super.readEntityFromNBT(tag);
        this.velocityX = tag.readDouble(readVelocityXKey(-1683548485 ^ -1683537376, 0x925777a389713390L ^ 0xea8616d0a83c91b3L ^ key));
        this.velocityZ = tag.readDouble(readVelocityZKey(455125183 ^ 455140399, 0x867fa8c6f5c86de1L ^ 0xa6fbdc5a9a7257caL ^ key));
        this.glideTicks = tag.readInt(readGlideTicksKey(1888551468 ^ 1888580572, 0xb9e7faeefb22f751L ^ 0x991364c690a3f018L ^ key));
    }

    @Override
    protected void writeEntityToNBT(CompoundTag tag) {
        long key = keyBase ^ (0xfe561737eb4ca028L ^ 0xfe56687e2331787aL);
        super.writeEntityToNBT(tag);
        tag.writeDouble(writeVelocityXKey(2023941416 ^ 2023919819, 0xa6cc4fc0b091feecL ^ 0xd52c353fd215b47bL ^ key), this.velocityX);
        tag.writeDouble(writeVelocityZKey(26882159 ^ 26895152, 0xc46059a4f3ca7d4L ^ 0x31def34ba444bfeL ^ key), this.velocityZ);
        // The narrowing cast keeps only the low 16 bits, so only values up to 32767 come back
        // unchanged through readEntityFromNBT.
        tag.writeShort(writeGlideTicksKey(1877659296 ^ 1877668122, 0xfd241eb8d0d8bd56L ^ 0xec7db7d4964bbd9dL ^ key), (short) this.glideTicks);
    }

    @Override
    public boolean canUseItem(Player player) {
        ItemStack held = player.inventory.getCurrentItem();
        // Coal is consumed one item at a time unless the player is in creative mode, and the slot
        // is cleared when the stack reaches zero; fuel is added in both cases.
        if (held != null && held.getItem() == Items.COAL) {
            if (!player.abilities.creative && --held.count == 0) {
                player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
            }
            this.glideTicks += 3600;
        }
        // Runs whether or not coal was held, so any use re-aims the cart away from the player.
        // Example: cart at x=3,z=4 with the player at the origin gives (3,4), which applyDrag
        // normalizes to (0.6,0.8).
        this.velocityX = this.posX - player.posX;
        this.velocityZ = this.posZ - player.posZ;
        return true;
    }

    @Override
    protected void applyDrag() {
        // Squared push length; the 1.0E-4 threshold matches a length of 0.01, below which the cart
        // only coasts.
        double magnitude = this.velocityX * this.velocityX + this.velocityZ * this.velocityZ;
        if (magnitude > 1.0E-4) {
            magnitude = (double) MathHelper.sqrtOfDouble((double) magnitude);
            this.velocityX /= magnitude;
            this.velocityZ /= magnitude;
            // While pushed, horizontal motion decays by 0.8 and the unit push vector is added at
            // force 1.0, with vertical motion zeroed. Example: motionX 0.5 and velocityX 0.6 give
            // 0.5*0.8+0.6 = 1.0.
            double force = 1.0;
            this.motionX *= 0.8f;
            this.motionY *= 0.0;
            this.motionZ *= 0.8f;
            this.motionX += this.velocityX * force;
            this.motionZ += this.velocityZ * force;
        } else {
            // Without a push, the cart coasts with the gentler 0.98 decay.
            this.motionX *= 0.98f;
            this.motionY *= 0.0;
            this.motionZ *= 0.98f;
        }
        // The parent drag runs after this cart's own adjustment, on the already modified motion.
        super.applyDrag();
    }

    @Override
    protected void moveAlongRail(BlockPos pos, BlockState state) {
        double maxSpeed;
        double current;
        double dot;
        double scale;
        // The parent moves the cart first; the push is then realigned against the resulting
        // motion.
        super.moveAlongRail(pos, state);
        double magnitude = this.velocityX * this.velocityX + this.velocityZ * this.velocityZ;
        // Needs both a real push and horizontal motion whose squared speed exceeds 0.001, so a
        // stationary cart keeps its push untouched.
        if (magnitude > 1.0E-4 && this.motionX * this.motionX + this.motionZ * this.motionZ > 0.001) {
            magnitude = (double) MathHelper.sqrtOfDouble((double) magnitude);
            this.velocityX /= magnitude;
            this.velocityZ /= magnitude;
            dot = this.velocityX * this.motionX + this.velocityZ * this.motionZ;
            // A push pointing against the current motion is dropped entirely, so the cart stops
            // fighting its travel until the player pushes again.
            if (dot < 0.0) {
                this.velocityX = 0.0;
                this.velocityZ = 0.0;
                return;
            }
            current = magnitude;
            maxSpeed = this.getMaxSpeed();
            // The unit push is rescaled to the old length divided by getMaxSpeed. Example: a push
            // of length 0.5 becomes 0.5/0.2 = 2.5 along the same direction.
            scale = current / maxSpeed;
            this.velocityX *= scale;
            this.velocityZ *= scale;
        }
    }

    @Override
    public BlockState getDefaultRailState() {
        // The rail state shows a lit furnace while gliding and an unlit one otherwise, with the
        // BlockDoor2.PART property set to NORTH.
        return (this.isGliding() ? Blocks.LIT_FURNACE : Blocks.FURNACE).getDefaultState().withProperty(BlockDoor2.PART, Direction.NORTH);
    }

    @Override
    protected double getMaxSpeed() {
        // Also used as the divisor in moveAlongRail, so changing it changes how strongly the push
        // is rescaled.
        return 0.2;
    }

    @Override
    public void dropAsItem(ExprNode source) {
        super.dropAsItem(source);
        // Explosive damage skips the extra furnace item; only what the parent drops remains.
        if (source.isExplosive()) {
            return;
        }
        this.dropItem(new ItemStack(Blocks.FURNACE, 1), 0.0f);
    }

    @Override
    public CreatureKind getMinecartType() {
        return CreatureKind.FURNACE;
    }

    protected boolean isGliding() {
        return (this.dataWatcher.getByte(16) & 1) != 0;
    }

    protected void setGliding(boolean gliding) {
        if (gliding) {
            // OR and AND with -2 change only bit 0, so other bits in slot 16 are kept.
            this.dataWatcher.update(16, (byte) (this.dataWatcher.getByte(16) | 1));
        } else {
            this.dataWatcher.update(16, (byte) (this.dataWatcher.getByte(16) & -2));
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Fuel counts down one per tick; once it reaches zero the push is cleared and the cart
        // coasts on drag alone.
        if (this.glideTicks > 0) {
            this.glideTicks -= 1;
        }
        if (this.glideTicks <= 0) {
            this.velocityZ = 0.0;
            this.velocityX = 0.0;
        }
        // Re-set every tick, so the data watcher and the rail state track the fuel count.
        this.setGliding(this.glideTicks > 0);
        // About one tick in four emits large smoke 0.8 above the cart's position.
        if (this.isGliding() && this.random.nextInt(4) == 0) {
            this.world.spawnParticle(ParticleType.LARGE_SMOKE, this.posX, this.posY + 0.8, this.posZ, 0.0, 0.0, 0.0, new int[0]);
        }
    }

    public Minecart(World flags, double x, double y, double z) {
        super(flags, x, y, z);
    }

    public Minecart(World flags) {
        super(flags);
    }

    /**
     * Per-thread cipher objects keyed by thread id: each value holds a Cipher, a DES
     * SecretKeyFactory and a zero IV, in that order.
     */
    private static final Map<Long, Object[]> threadCache;
    /**
     * Memo of plaintext strings, using the same slots as encodedStrings and null until a slot is
     * first decrypted.
     */
    private static final String[] decodedStrings;
    /**
     * Base value XORed into every per-call key in this class.
     */
    private static final long keyBase = Bootstrap3.create(0x9a3bdde2f007597aL ^ 0x3331dce508acc2d4L,
            0xd60740b95dd30d7eL ^ 0x830976356e070d5cL, MethodHandles.lookup().lookupClass())
            .deriveKey(0x8123c9d5410aca55L ^ 0x81238e78dafa8f87L);
    /**
     * Table produced by the static initializer; each entry is decrypted again, on demand, by
     * decryptString.
     */
    private static final String[] encodedStrings;

    // Decrypts the class's DES-encrypted string table.
    static {
        try {
            threadCache = new HashMap<>(13);
            final long key = keyBase ^ (0xcff6e036f0a58391L ^ 0xcff6f480b1752322L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Opmode 2 is Cipher.DECRYPT_MODE.
            final int opmode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The long is split big-endian into eight key bytes: byte i holds bits 63-8i down to
            // 56-8i, so 0x0102030405060708 would give bytes 01 through 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(opmode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[6];
            int count = 0;
            String s = "";
            int length = s.length();
            // Records are length-prefixed: the first chunk is 16 chars, and after each chunk the
            // char at the next position gives the next length, skipped by the following pos++.
            int chunkLength = 16;
            int pos = -1;
            outer:
            while (true) {
                pos++;
                String chunk = s.substring(pos, pos + chunkLength);
                int phase = -1;
                while (true) {
                    // ISO-8859-1 maps each char to one byte, recovering the raw ciphertext before
                    // decryption and modified UTF-8 decoding.
                    String decoded = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (phase) {
                        case 0:
                            strings[count++] = decoded;
                            if ((pos += chunkLength) < length) {
                                chunkLength = s.charAt(pos);
                                break;
                            }
                            break outer;
                        // The default branch handles the first source; when it is exhausted the
                        // loop switches to a second source and continues in phase 0, which ends
                        // the outer loop once that source runs out.
                        default:
                            strings[count++] = decoded;
                            if ((pos += chunkLength) < length) {
                                chunkLength = s.charAt(pos);
                                continue outer;
                            }
                            s = "";
                            length = s.length();
                            chunkLength = 16;
                            pos = -1;
                            break;
                    }
                    pos++;
                    chunk = s.substring(pos, pos + chunkLength);
                    phase = 0;
                }
            }
            encodedStrings = strings;
            decodedStrings = new String[6];
        }
        catch (Throwable t) {
            // rethrow lets checked exceptions leave the initializer without being declared.
            throw rethrow(t);
        }
    }
    
    /**
     * On a site's first call, decrypts the requested string and then rebinds the call site to a
     * constant handle that ignores the int and long arguments, so later calls skip decryption.
     */
    private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] arguments) {
        final String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] parameterArray = new Class[2];
        parameterArray[0] = Integer.TYPE;
        parameterArray[1] = Long.TYPE;
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, 0, parameterArray));
        return value;
    }

    /**
     * The initial target is resolveString with lookup, site and name pre-bound and the call
     * arguments collected into an Object[]; explicitCastArguments adapts the Object return to the
     * site's String type.
     */
    private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            // Any linkage failure is wrapped with the site name and type in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    private static String decryptString(int index, long key) {
        try {
            // The table slot is mixed from the index and part of the key, so both must match what
            // the caller was built with.
            int slot = index ^ (int) (key & (0x8b68fde95b8ecc10L ^ 0x8b68fde95b8eb3efL)) ^ (-43650306 ^ -43656802);
            if (decodedStrings[slot] == null) {
                Object[] cached;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cached = threadCache.get(threadId);
                    // Cipher objects are created once per thread and reused, because init
                    // reconfigures the cipher on every decryption.
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                // ISO-8859-1 turns each stored char back into exactly one ciphertext byte.
                byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = decodeUtf8(((Cipher) cached[0]).doFinal(bytes));
            }
            return decodedStrings[slot];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        int length;
        // The output can never exceed the byte count, because each char consumes at least one
        // byte.
        char[] chars = new char[length = bytes.length];
        int pos = 0;
        while (pos < length) {
            int value;
            // Bytes below 0xC0, including stray continuation bytes, are copied as a single char.
            if ((value = 0xFF & bytes[pos]) < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                pos++;
                chars[count++] = (char) (high | (char) (bytes[pos] & 0x3F));
            } else if (pos < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                pos++;
                char middle = (char) (high | (char) (bytes[pos] & 0x3F) << 6);
                pos++;
                chars[count++] = (char) (middle | (char) (bytes[pos] & 0x3F));
            }
            pos++;
        }
        return new String(chars, 0, count);
    }

    /**
     * Links the call site for cell 0 on first use; a LinkageError is cached too, so every later
     * call rethrows it. invokeExact requires the exact (int,long)String type that keySiteType
     * supplies.
     */
    private static String readVelocityXKey(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as readVelocityXKey, using cell 2.
     */
    private static String readVelocityZKey(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String readGlideTicksKey(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 4.
     */
    private static String writeVelocityXKey(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5.
     */
    private static String writeVelocityZKey(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 6.
     */
    private static String writeGlideTicksKey(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    /**
     * Caches the bootstrap handle in cell 1; reflective failures are converted to LinkageError by
     * failure before being cached.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(Minecart.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    /**
     * The unchecked cast to T is erased, so any throwable escapes undeclared; the return type lets
     * callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
    
    /**
     * Signature (Lookup, String, MethodType) returning CallSite, matching bootstrapString.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType((Class)CallSite.class, (Class<?>[])new Class[] { (Class)MethodHandles.Lookup.class, (Class)String.class, (Class)MethodType.class });
    }

    /**
     * The (int,long)String type that every key call site must have.
     */
    private static MethodType keySiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Caches the resolver handle in cell 7, with the same error handling as bootstrapHandle.
     */
    private static MethodHandle resolverHandle() {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7, MethodHandles.lookup().findStatic(Minecart.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(7, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches resolveString's signature; the trailing Object[] is what asCollector fills.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    // Caches a linked call site or method handle, or the error raised while linking it.
    private static final class LinkageCell
    {
        /**
         * Eight slots: 0 and 2 to 6 hold the key call sites, 1 the bootstrap handle, and 7 the
         * resolver handle.
         */
        static final AtomicReferenceArray<LinkageCell> cells;
        private final Object value;
        private final LinkageError error;
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet lets the first writer win, and the stored cell is returned so racing
         * threads all use the same value or error.
         */
        static LinkageCell keep(final int cell, final Object value, final LinkageError error) {
            LinkageCell.cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return LinkageCell.cells.get(cell);
        }
        
        /**
         * Rethrows the cached error on every access instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap and checks that it returned a CallSite whose target type equals
         * arguments[2], the expected MethodType; Errors pass through and other throwables become
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object invokeWithArguments = bootstrap.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccess, NoSuchMethod and
         * NoSuchField exceptions map to their matching errors, anything else to
         * IncompatibleClassChangeError, with the cause attached.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = (LinkageError)new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = (LinkageError)new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = (LinkageError)new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = (LinkageError)new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((Throwable)((ex.getCause() == null) ? ex : ex.getCause()));
            return linkageError;
        }
        
        /**
         * Same erased-cast rethrow as the outer class, used for failures from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            cells = new AtomicReferenceArray<LinkageCell>(8);
        }
    }
}
