/*
 * Models a rail vehicle carrying TNT, with a fuse, a explosion sized by speed, and rules about
 * rails near a blast. fuseTicks is -1 while unlit and explode() sets it to 80. onUpdate counts it
 * down once per tick and calls spawnSmoke at zero, and spawnSmoke creates the explosion and kills
 * the entity. The fuse is saved to and restored from the entity's NBT tag. The sound and tag-key
 * strings come from the decryptSiteN helpers. On first use each helper links a call site that
 * decrypts its string through decryptString and then keeps returning that string. The static
 * initializer must therefore finish filling encodedStrings before any of these helpers run.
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

public class Boat2 extends Creature2 {

    /**
     * Shared base key read only through this class. Each method XORs it with its own constant into
     * a local rk, and explode and the NBT methods fold rk into the seed they pass to decryptSiteN.
     */
    private static final long key = Bootstrap3.bootstrapConstant(0x589964364f9b06bbL ^ 0x9ee86f689d296272L,
            0xe3d28ebf12a4e0f4L ^ 0xd68e44890e1932ffL, MethodHandles.lookup().lookupClass())
            .deriveKey(0x8f6d4fdb4f5f03f9L ^ 0x8f6d98d595e3a112L);
    // Per-thread cipher, key factory and IV used by decryptString.
    private static final Map cipherCache9 = new HashMap<>(15);
    public static boolean assertionsDisabled;
    /**
     * Plain text per table slot, null until decryptString first fills it. Its length of 3 bounds
     * the slots decryptString can accept.
     */
    private static final String[] decodedCache;
    /**
     * Strings produced by the static initializer's first decryption pass. decryptString decrypts
     * each entry again with a key taken from its own seed.
     */
    private static final String[] encodedStrings;
    /**
     * -1 means unlit, 80 is the value set on ignition, and 0 is the tick on which onUpdate
     * detonates.
     */
    private int fuseTicks;

    static {
        try {
            // Key for the first pass, derived from the class key so that the static block depends
            // on key being initialized first.
            long derived = key ^ (0x27b63872c4ede734L ^ 0x27b63f672b519386L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The eight DES key bytes are the long split big-endian; for example
            // 0x0102030405060708 gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derived >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                // Shifting left by keyIndex*8 and then right by 56 isolates the keyIndex-th byte
                // counted from the most significant end.
                keyBytes[keyIndex] = (byte) (derived << keyIndex * 8 >>> 56);
                keyIndex++;
                if (Boat2.assertionsDisabled) {
                    throw null;
                }
            }
            // An all-zero 8-byte IV is used here and again in decryptString, so both passes use
            // CBC with the same IV.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] decoded = new String[3];
            int count = 0;
            String packed = "";
            int length = "".length();
            // The first chunk has a fixed length of 16 chars and carries no length prefix.
            int chunkLength = 16;
            int offset = -1;
            // Each chunk is preceded by a char holding the length of the next one.
            while (true) {
                // Starting from -1, the first increment gives offset 0. Later increments step past
                // the length char read at the end of the previous round.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                if (Boat2.assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 turns each char into exactly one byte, so the cipher sees the packed
                // chars as raw bytes.
                String text = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (Boat2.assertionsDisabled) {
                    throw null;
                }
                decoded[count++] = text;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                // The char at the new offset is the length of the next chunk. The next round's
                // offset++ skips it.
                chunkLength = packed.charAt(offset);
                if (Boat2.assertionsDisabled) {
                    throw null;
                }
            }
            encodedStrings = decoded;
            // Sized to match encodedStrings so that each decrypted entry has its own cache slot.
            decodedCache = new String[3];
            if (Boat2.assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked ones included, so class
            // initialization fails with the real cause.
            throw rethrow(thrown);
        }
    }

    public Boat2(World level, double x, double y, double z) {
        super(level, x, y, z);
        // Both constructors leave the fuse unlit.
        fuseTicks = -1;
    }

    public Boat2(World level) {
        super(level);
        fuseTicks = -1;
    }

    /**
     * Lights the fuse when the rail is powered and the fuse is not already running.
     */
    public void onRailHit(int x, int y, int z, boolean powered) {
        long rk = key ^ (0x12c203b319a03c8dL ^ 0x12c23f150a3f4da0L);
        try {
            // fuseTicks >= 0 means the fuse is already lit or at zero, so powering the rail again
            // does not reset the 80-tick countdown.
            if (!powered || fuseTicks >= 0) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            explode();
        } catch (PayloadException failure) {
            // sneakyWrap returns its argument unchanged, so the same exception propagates.
            throw sneakyWrap(failure);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Creates the explosion and removes the entity, server side only. The argument is a squared
     * speed.
     */
    protected void spawnSmoke(double speedSquared) {
        long rk = key ^ (0x9fc0d31939fd5977L ^ 0x9fc0faa9983964b4L);
        if (!world.isRemote) {
            double speed = Math.sqrt(speedSquared);
            // The speed is capped at 5. For example, speedSquared 36 gives speed 6, which is
            // capped to 5.
            if (speed > 5.0) {
                speed = 5.0;
            }
            // Power is 4 plus a random value times 1.5 times the speed. At speed 5 that falls in
            // [4, 11.5), and at speed 0 it is exactly 4.
            world.createExplosion(this, posX, posY, posZ, (float) (4.0 + random.nextDouble() * 1.5 * speed), true);
            setDead();
        }
    }

    /**
     * Ignites the fuse on both sides. Only the server sends the status update and plays the sound.
     */
    public void explode() {
        long rk = key ^ (0xffdf71c0ef9d1a1cL ^ 0xffdf386a5f7377e1L);
        try {
            fuseTicks = 80;
            if (world.isRemote) {
                return;
            }
            // Status 10 reaches handleStatusUpdate on clients, which calls explode there, so their
            // fuseTicks also becomes 80.
            world.setEntityState(this, (byte) 10);
            if (isSilent()) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // The sound name is resolved through call site 0. Its seed mixes this method's rk, so
            // it depends on the class key.
            world.playSoundAt(this, decryptSite0(-171180413 ^ -171202008, 0x29298dd922514068L ^ 0x3843b7b7b3583676L ^ rk),
                    1.0F, 1.0F);
        } catch (PayloadException failure) {
            throw sneakyWrap(failure);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Target of each string call site on first call: it decrypts the string and then makes the
     * site return that constant. The arguments array holds the int index and long seed passed by
     * the caller.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name,
            Object[] arguments) {
        String text = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, text);
        // Replacing the target means later calls through this site skip decryptString completely.
        site.setTarget(handle);
        return text;
    }

    /**
     * True for any fuse value 0 or above, that is, once explode has run.
     */
    public boolean isFused() {
        long rk = key ^ (0xd8e1c2bd4e57ee54L ^ 0xd8e1f09b1b12e7eaL);
        if (fuseTicks > -1) {
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void readEntityFromNBT(CompoundTag tag) {
        long rk = key ^ (0x638496ff7ca59dfL ^ 0x638101effc7668fL);
        try {
            super.readEntityFromNBT(tag);
            // When the key is absent, the method returns early and fuseTicks keeps the -1 set by
            // the constructor.
            if (!tag.hasKey(decryptSite1(19679162 ^ 19680621, 0x104b3f35a5a287edL ^ 0x5585d6bca4aefd21L ^ rk), 99)) {
                return;
            }
            // The key name comes from call site 2. It must decrypt to the same name
            // writeEntityToNBT writes through call site 5, or a saved fuse is lost.
            fuseTicks = tag.getInteger(decryptSite2(160725932 ^ 160715228, 0xcf408f3f78d55c22L ^ 0xc0668a774bc6864bL ^ rk));
        } catch (PayloadException failure) {
            throw sneakyWrap(failure);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void handleStatusUpdate(byte status) {
        long rk = key ^ (0x8bd5e65147c1a7a2L ^ 0x8bd592c5ca85ff73L);
        // Status 10 is the one explode sends; every other status goes to the superclass.
        if (status == 10) {
            explode();
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        super.handleStatusUpdate(status);
    }

    @Override
    public void dropAsItem(ExprNode source) {
        long rk = key ^ (0x71b543344150a479L ^ 0x71b541aec8e5b90cL);
        super.dropAsItem(source);
        // Only horizontal motion counts; vertical motion is ignored.
        double speedSquared = motionX * motionX + motionZ * motionZ;
        // A TNT item is dropped unless the damage source is explosive.
        if (!source.isExplosive()) {
            dropItem(new ItemStack(Blocks.TNT, 1), 0.0F);
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Burning or explosive sources always detonate. Any other source detonates only when the
        // squared horizontal speed is at least about 0.01.
        if (!source.isBurning() && !source.isExplosive()) {
            if (assertionsDisabled) {
                throw null;
            }
            // The threshold is the float 0.01 widened to double. For example, motion 0.1 on one
            // axis gives exactly 0.01, which is compared against the slightly smaller widened
            // value and so passes.
            if (!(speedSquared >= 0.009999999776482582)) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        spawnSmoke(speedSquared);
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public boolean canDetonate(Explosion explosion, World level, BlockPos pos, BlockState state, float power) {
        long rk = key ^ (0x79f87a6ab6a71866L ^ 0x79f861a811868e12L);
        // While fused, the blast does not break a rail block or a block that has a rail directly
        // above it. Unfused, the superclass decides.
        if (isFused()) {
            boolean rail = BasePressurePlate.isRailState(state);
            if (!rail) {
                if (assertionsDisabled) {
                    throw null;
                }
                rail = BasePressurePlate.isRailAt(level, pos.up());
                if (rail && assertionsDisabled) {
                    throw null;
                }
            }
            if (rail) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
        }
        return super.canDetonate(explosion, level, pos, state, power);
    }

    @Override
    public BlockState getDefaultRailState() {
        return Blocks.TNT.getDefaultState();
    }

    @Override
    public void onUpdate() {
        long rk = key ^ (0x5022d4690b5dd1adL ^ 0x5022cac09ec3b337L);
        // Control-flow flag; the regular path is taken when it is zero.
        int flag = Flags.branchFlag();
        super.onUpdate();
        // On this path the fuse does not count down here. The method returns only when the fuse is
        // exactly 0, and otherwise falls through to the speed check.
        if (flag != 0) {
            if (fuseTicks == 0) {
                return;
            }
        } else {
            // Each tick while lit removes one tick from the fuse and emits a smoke particle half a
            // block above the entity.
            if (fuseTicks > 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                fuseTicks -= 1;
                world.spawnParticle(ParticleType.SMOKE, posX, posY + 0.5, posZ, 0.0, 0.0, 0.0, new int[0]);
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                // When the fuse reaches 0 it detonates, using the squared horizontal speed.
                if (fuseTicks == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    spawnSmoke(motionX * motionX + motionZ * motionZ);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
            boolean grounded = onGround;
            if (assertionsDisabled) {
                throw null;
            }
            // When airborne the method stops here; the speed-triggered detonation below only runs
            // on the ground.
            if (!grounded) {
                return;
            }
        }
        double speedSquared = motionX * motionX + motionZ * motionZ;
        // A grounded vehicle, or one on the flag path, explodes on its own once its squared
        // horizontal speed reaches the same 0.01 threshold used in dropAsItem.
        if (!(speedSquared >= 0.009999999776482582)) {
            return;
        }
        spawnSmoke(speedSquared);
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public boolean attackEntityFrom(ExprNode source, float amount) {
        long rk = key ^ (0xb5568c4bbf26f998L ^ 0xb556f831ec344bfbL);
        Entity2 attacker = source.getEntity();
        // A burning ArrowEntity attacker sets off a detonation sized by its full 3D squared speed,
        // before normal damage handling runs.
        if (attacker instanceof ArrowEntity) {
            ArrowEntity villager = (ArrowEntity) attacker;
            if (villager.isBurning()) {
                spawnSmoke(villager.motionX * villager.motionX + villager.motionY * villager.motionY
                        + villager.motionZ * villager.motionZ);
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        return super.attackEntityFrom(source, amount);
    }

    @Override
    public float getExplosionResistance(Explosion explosion, World level, BlockPos pos, BlockState state) {
        long rk = key ^ (0x26284444ef01e575L ^ 0x2628301a2632bf37L);
        // Same rail test as canDetonate. A fused vehicle treats rails, and blocks directly under
        // rails, as having no resistance.
        if (isFused()) {
            boolean rail = BasePressurePlate.isRailState(state);
            if (!rail) {
                if (assertionsDisabled) {
                    throw null;
                }
                rail = BasePressurePlate.isRailAt(level, pos.up());
                if (rail && assertionsDisabled) {
                    throw null;
                }
            }
            if (rail) {
                if (assertionsDisabled) {
                    throw null;
                }
                return 0.0F;
            }
        }
        return super.getExplosionResistance(explosion, level, pos, state);
    }

    public int getFuse() {
        // Raw fuseTicks, so -1 while unlit.
        return fuseTicks;
    }

    /**
     * Identity function that hands back the same exception for rethrowing.
     */
    private static PayloadException sneakyWrap(PayloadException failure) {
        return failure;
    }

    @Override
    public void fall(float distance, float damageMultiplier) {
        long rk = key ^ (0x8a6c72d928fd01cdL ^ 0x8a6c786ffa367628L);
        // Falls of 3 or more blocks detonate. For example, distance 5 gives scaled 0.5, squared
        // 0.25, so speed 0.5 and power 4 plus up to 0.75.
        if (distance >= 3.0F) {
            float scaled = distance / 10.0F;
            spawnSmoke(scaled * scaled);
        }
        super.fall(distance, damageMultiplier);
    }

    // Decrypts the string table entry selected by index and seed, caching the result.
    private static String decryptString(int index, long seed) {
        try {
            // The table slot comes from the index, the low 15 bits of the seed and a fixed
            // constant. It must land in 0..2, or the array access throws.
            int slot = index ^ (int) (seed & 0x7FFFL) ^ (-2057621521 ^ -2057633235);
            if (decodedCache[slot] == null) {
                Object[] cached;
                lookup: {
                    try {
                        // Cipher objects are kept per thread id, and each thread creates its set
                        // once on first use.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache9.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache9.put(threadId, cached);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The second-pass DES key is the seed split big-endian, in the same way as in the
                // static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte) (seed << keyIndex * 8 >>> 56);
                    keyIndex++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
                // The first-pass output goes back through ISO-8859-1 to recover its bytes for the
                // second decryption.
                byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedCache[slot] = decodeUtf8(((Cipher) cached[0]).doFinal(bytes));
            }
            return decodedCache[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public CreatureKind getMinecartType() {
        return CreatureKind.TNT;
    }

    /**
     * Builds a call site whose target packs the caller's arguments into an Object[] and calls
     * bootstrapConstant with this lookup, the site itself and the name in front.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers all type.parameterCount() trailing arguments into the Object[]
            // that bootstrapConstant expects last.
            MethodHandle handle = constantBootstrapMethod().asCollector(Object[].class, type.parameterCount());
            Object[] params = new Object[3];
            params[0] = lookup;
            params[1] = site;
            params[2] = name;
            // insertArguments fixes the first three parameters. explicitCastArguments then adapts
            // the handle to the requested type, here (int,long)String.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, params), type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    @Override
    protected void writeEntityToNBT(CompoundTag tag) {
        long rk = key ^ (0xc0766691c2ff9cddL ^ 0xc07661a6491c6a46L);
        super.writeEntityToNBT(tag);
        // Always writes the fuse, including -1, so a reload restores the unlit state as well.
        tag.setInteger(decryptSite3(1349945409 ^ 1349952049, 0xe951fb06479ee458L ^ 0xe677a008f763f7faL ^ rk), fuseTicks);
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        int length;
        // Each output char uses at least one byte, so an array as long as the input is always
        // large enough.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Every byte below 0xC0 becomes one char, including stray continuation bytes 0x80 to
            // 0xBF.
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 0xE0) {
                // Two-byte form: for example 0xC3 0xA9 gives (0x03 << 6) | 0x29, which is 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Casts to the caller-chosen throwable type so that checked exceptions escape without being
     * declared. It never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links call site 0 on first use and caches it in cell 0, then invokes its current target.
     */
    private static String decryptSite0(int i, long j) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                // If linking fails, the LinkageError is cached, so every later call rethrows the
                // same error instead of retrying.
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapMethod(), MethodHandles.lookup(), "", typeS0()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int,long)String shape that typeS0 gave the site.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, unchanged.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to the static method of this class with the
     * (Lookup,String,MethodType)CallSite shape used to build string call sites.
     */
    private static MethodHandle bootstrapMethod() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(Boat2.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into matching LinkageErrors so they can be cached
                // and rethrown like linkage failures.
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape of every decryptSiteN target: int index and long seed in, String out.
     */
    private static MethodType typeS0() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy link-then-invoke pattern as decryptSite0, using cell 2.
     */
    private static String decryptSite1(int i, long j) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapMethod(), MethodHandles.lookup(), "", typeS0()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 3.
     */
    private static String decryptSite2(int i, long j) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapMethod(), MethodHandles.lookup(), "", typeS0()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 4 caches a handle to the static method with bootstrapConstant's shape, which
     * bootstrapSite wraps.
     */
    private static MethodHandle constantBootstrapMethod() {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, MethodHandles.lookup().findStatic(Boat2.class, "", constantBootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteCell.keep(4, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(4, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType constantBootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same pattern using cell 5.
     */
    private static String decryptSite3(int i, long j) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapMethod(), MethodHandles.lookup(), "", typeS0()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from trying to link it, written at most once
     * per slot.
     */
    private static final class CallSiteCell {
        /**
         * Slots 0, 2, 3 and 5 hold call sites, and slots 1 and 4 hold bootstrap handles.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store its cell. Racing threads all read back
         * and share that cell.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on each access rather than returning a null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
         * the MethodType at arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through as they are, and any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap handle that must take a Lookup first. It converts the result to the
         * class given at arguments[2] by invoking an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is set to the original cause when there is one, and otherwise to the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows the throwable unchanged without declaring it; the RuntimeException return type
         * only satisfies throw at call sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
