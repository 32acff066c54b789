/*
 * Runs a block entity that watches for the nearest player within 3 blocks of its centre, turns
 * toward that player and animates a spin value each tick. It also carries an optional custom name
 * that it writes to and reads from a CompoundTag. The default title and the tag key are not
 * literals; each comes from a resolveString method that links a call site once, caches it in
 * CallSiteLinkage.cells, and on first use decrypts one entry of the DES table built in the static
 * block, using keys derived from seed. The static initializer must finish filling encodedStrings
 * before decryptString runs, and stringCache then keeps each decrypted slot for later calls.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WanderingMob extends TileEntity implements PacketHandler, Describable {
    /**
     * Custom name; null or empty means unnamed, which isEnabled checks and writeToNbt honours by
     * writing nothing.
     */
    private String targetName;
    /**
     * One generator shared by all instances, used by tick for the pitch changes.
     */
    private static Random random = new Random();
    /**
     * Receives the wanderProgress value at the start of each tick, so it holds the value from
     * before the latest tick.
     */
    public float lastRotation;
    /**
     * Current facing in radians, kept in [-π, π) by tick.
     */
    public float rotation;
    /**
     * Rotation from before the latest tick; tick saves it before changing rotation.
     */
    public float yaw;
    /**
     * Base key for every string lookup: each caller XORs it with its own constant to build the key
     * passed to decryptString, so changing it changes every decrypted slot.
     */
    private static final long seed = Bootstrap3.forClass(0x80eb14caabe4414cL, 0x5053e242e3cdb422L, MethodHandles.lookup().lookupClass()).deriveKey(0x601c76cab50L);
    /**
     * Cipher, key factory and IV per thread, keyed by Thread id, so each thread reuses its own
     * Cipher object, which keeps state between init and doFinal.
     */
    private static final Map threadCipherCache = new HashMap(13);
    /**
     * Decrypted strings by slot, filled lazily by decryptString.
     */
    private static final String[] stringCache;
    /**
     * Ciphertext entries produced by the static block, one per slot, later read back as ISO-8859-1
     * bytes.
     */
    private static final String[] encodedStrings;

    // Decrypts the encoded string table once when the class is loaded.
    static {
        try {
            // The class key is seed XOR a constant, split below into eight bytes, most significant
            // first, to form the DES key.
            long key = seed ^ 0x45cd88265823L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            // Byte i takes the i-th byte from the top of the key: for key 0x0102030405060708 the
            // bytes are 01, 02, up to 08.
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) ((int) (key << 8 * index >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the same cipher serves every chunk because doFinal
            // returns it to its initialized state.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[4];
            int count = 0;
            String chunks = "";
            int length = chunks.length();
            int chunkLength = 40;
            int offset = -1;
            boolean secondBlock = false;

            // Walks the chunk string: offset starts at -1 and is pre-incremented, each chunk is
            // chunkLength chars, and the char after a chunk gives the next chunk's length; when
            // the first string runs out the loop switches once to the second string with a first
            // length of 24 and stops when that runs out.
            while (true) {
                ++offset;
                String chunk = chunks.substring(offset, offset + chunkLength);
                // Each plaintext is turned into characters by decodeBytes and interned, so equal
                // strings share one instance.
                decoded[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < length) {
                    chunkLength = chunks.charAt(offset);
                    continue;
                }
                if (secondBlock) {
                    break;
                }
                secondBlock = true;
                chunks = "";
                length = chunks.length();
                chunkLength = 24;
                offset = -1;
            }

            // decoded has four entries, matching stringCache, so valid slots are 0 to 3.
            encodedStrings = decoded;
            stringCache = new String[4];
        } catch (Throwable thrown) {
            // Rethrows the failure unwrapped, checked or not, so class initialization fails with
            // the original exception.
            throw rethrow(thrown);
        }
    }

    /**
     * Named entities yield a TextMessage of the title; unnamed ones yield a ChatMessage built from
     * the resolved default title with no format arguments.
     */
    @Override
    public Node getSettings() {
        return isEnabled() ? new TextMessage(getTitle()) : new ChatMessage(getTitle(), new Object[0]);
    }

    /**
     * Builds a new OreDecorator for this entity's world and position on each call; the player
     * argument is not used.
     */
    @Override
    public Container createRenderer(PlayerInventory ctx, Player player) {
        return new OreDecorator(ctx, world, position);
    }
    
    /**
     * Fits the signature bootstrap prepares: decrypts the string for the given index and key, then
     * retargets the site to a constant handle that drops the (int, long) arguments, so later calls
     * through the site return the stored value without decrypting.
     */
    private static Object bootstrapConstant7(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        final int index = (Integer) arguments[0];
        long key = (Long) arguments[1];
        String value = decryptString(index, key);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
        site.setTarget(handle);
        return value;
    }

    /**
     * Any non-empty value makes isEnabled true; null or an empty string clears the name for
     * getTitle and writeToNbt.
     */
    public void setTargetName(String name) {
        targetName = name;
    }

    /**
     * Returns the same resolved string whatever targetName holds, unlike getTitle.
     */
    @Override
    public String getName() {
        return resolveString0(15987, 0x146fe6100d4132bfL ^ (seed ^ 0x1406835b5a9aL));
    }

    /**
     * Creates a mutable site whose first target is bootstrapHandle1 with the call arguments
     * collected into an Object[] and lookup, site and name prepended, then cast back to the site
     * type; that target shares bootstrapConstant7's signature, so a first call of that kind can
     * replace the target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
            handle = MethodHandles.explicitCastArguments(handle, type);
            site.setTarget(handle);
            return site;
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
    }

    // Decrypts one table entry with a per-thread DES cipher and caches the result.
    private static String decryptString(int index, long key) {
        try {
            // The slot is index XOR the low 15 bits of key XOR 5543; the result must fall in 0 to
            // 3 or the array access throws.
            int slot = index;
            slot = slot ^ (int) (key & 0x7FFFL) ^ 5543;
            // Only the first lookup of a slot decrypts; later lookups return the cached string and
            // no longer use the key.
            if (stringCache[slot] == null) {
                Object[] cipherParts;
                try {
                    long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) threadCipherCache.get(threadId);
                    // The first use on a thread builds its cipher, key factory and IV and stores
                    // them under the thread id.
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, cipherParts);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Splits the 64-bit key into DES key bytes, most significant first, as the static
                // block does.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) ((int) (key >>> 56));

                for (int position = 1; position < 8; ++position) {
                    keyBytes[position] = (byte) ((int) (key << 8 * position >>> 56));
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(spec);
                ((Cipher) cipherParts[0]).init(2, secretKey, (IvParameterSpec) cipherParts[2]);
                // Reading as ISO-8859-1 maps each char back to exactly one ciphertext byte.
                byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
                stringCache[slot] = decodeBytes(((Cipher) cipherParts[0]).doFinal(encoded));
            }

            return stringCache[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Turns the decrypted bytes into characters using one, two or three byte sequences.
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];

        for (int index = 0; index < length; ++index) {
            // Bytes below 0xC0, including lone 0x80 to 0xBF bytes, become the same char value.
            int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                ++index;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
        }

        // count never exceeds the byte count, so the char array is large enough and only its
        // filled part is used.
        return new String(chars, 0, count);
    }

    /**
     * Shows the custom name when set, otherwise a resolved default string.
     */
    @Override
    public String getTitle() {
        long key = seed ^ 0x3b947cf50706L;
        return isEnabled() ? targetName : resolveString1(19294, 0x4fa5fc0d34951a0dL ^ key);
    }

    /**
     * Superclass state is written first; the name goes under the resolved key only when set, so an
     * unnamed entity leaves no name entry.
     */
    @Override
    public void writeToNbt(CompoundTag tag) {
        long key = seed ^ 0x79974b2dc244L;
        super.writeToNbt(tag);
        if (isEnabled()) {
            tag.setString(resolveString2(14800, 0x43037fa711402dc3L ^ key), targetName);
        }

    }

    /**
     * True only for a non-null, non-empty name.
     */
    @Override
    public boolean isEnabled() {
        return targetName != null && targetName.length() > 0;
    }

    public void tick() {
        // Saves last tick's values before they change, so the previous values stay readable after
        // this tick.
        lastRotation = wanderProgress;
        yaw = rotation;
        // Searches within 3.0 of the block centre; the 0.5 offsets put the point at the centre of
        // the block.
        Player nearestPlayer = world.getClosestPlayer(position.getX() + 0.5F, position.getY() + 0.5F, position.getZ() + 0.5F, 3.0D);
        if (nearestPlayer != null) {
            double deltaX = nearestPlayer.posX - (position.getX() + 0.5F);
            double deltaZ = nearestPlayer.posZ - (position.getZ() + 0.5F);
            // Angle in radians from the centre to the player in the X-Z plane.
            targetAngle = (float) Math.atan2(deltaZ, deltaX);
            this.wanderProgress += 0.1F;
            // While progress is below 0.5, and otherwise on a 1-in-40 chance, targetPitch moves by
            // the difference of two draws in 0 to 3, so from -3 to 3; the loop draws again while
            // the change is zero.
            if (this.wanderProgress < 0.5F || random.nextInt(40) == 0) {
                float previousPitch = this.targetPitch;
                do {
                    this.targetPitch += (float) (random.nextInt(4) - random.nextInt(4));
                } while (previousPitch == this.targetPitch);
            }
        } else {
            // With no player nearby the target drifts by 0.02 rad per tick and progress falls.
            this.targetAngle += 0.02F;
            wanderProgress = this.wanderProgress - 0.1F;
        }

        // Wraps rotation and targetAngle into [-π, π) so the delta below stays small.
        while (rotation >= 3.1415927F) {
            rotation = rotation - 6.2831855F;
        }

        while (rotation < -3.1415927F) {
            rotation = rotation + 6.2831855F;
        }

        while (this.targetAngle >= 3.1415927F) {
            this.targetAngle = this.targetAngle - 6.2831855F;
        }

        while (this.targetAngle < -3.1415927F) {
            this.targetAngle = this.targetAngle + 6.2831855F;
        }

        // The delta is wrapped too so the turn takes the shorter way: rotation 3.0 and target -3.0
        // give -6.0, wrapped to about 0.283.
        float angleDelta = targetAngle - rotation;

        while (angleDelta >= 3.1415927F) {
            angleDelta -= 6.2831855F;
        }

        while (angleDelta < -3.1415927F) {
            angleDelta += 6.2831855F;
        }

        // Moves 40% of the gap each tick; in that example rotation becomes about 3.113 and wraps
        // on the next tick.
        rotation += angleDelta * 0.4F;
        // Clamped after the ±0.1 change, so it stays in [0, 1].
        this.wanderProgress = MathHelper.clampFloat(this.wanderProgress, 0.0F, 1.0F);
        ++tickCount;
        lastHeadSpin = headSpin;
        // The step is 40% of the gap, clamped to ±0.2, and angularVelocity moves 90% toward it:
        // with targetPitch 2, headSpin 0 and velocity 0, the step 0.8 clamps to 0.2, so velocity
        // becomes 0.18 and headSpin 0.18.
        float pitchStep = (targetPitch - headSpin) * 0.4F;
        float maxStep = 0.2F;
        pitchStep = MathHelper.clampFloat(pitchStep, -maxStep, maxStep);
        angularVelocity += (pitchStep - angularVelocity) * 0.9F;
        headSpin += angularVelocity;
    }

    /**
     * Between 0 and 1 after each tick; rises by 0.1 per tick near a player and falls otherwise.
     */
    public float wanderProgress;
    public int tickCount;
    /**
     * Desired facing in radians.
     */
    public float targetAngle;

    /**
     * Target for headSpin, changed by tick only in whole-number steps.
     */
    public float targetPitch;
    public float angularVelocity;
    public float lastHeadSpin;
    public float headSpin;

    /**
     * Reads the name only if the tag holds the key with type id 8; resolveString3 and
     * resolveString4 get the same index and key and so the same slot and key string. A missing
     * entry leaves targetName unchanged.
     */
    @Override
    public void readFromNbt(CompoundTag tag) {
        long key = seed ^ 0x3ed7bbd7a796L;
        super.readFromNbt(tag);
        if (tag.hasKey(resolveString3(7404, 0x68a728b26fa0ed2eL ^ key), 8)) {
            targetName = tag.getString(resolveString4(7404, 0x68a728b26fa0ed2eL ^ key));
        }

    }

    /**
     * Casting to the type variable avoids checked-exception rules, so any Throwable is thrown as
     * it is; the RuntimeException return type only lets callers write throw rethrow(...), since it
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The first call links the site in cell 0 through bootstrapHandle0 with stringType and stores
     * either the site or the LinkageError; later calls reuse that entry, so a failed link fails
     * the same way each time. invokeExact requires the exact (int, long) to String shape.
     */
    private static String resolveString0(int index, long key) {
        int cell = 0;
        AtomicReferenceArray cells = WanderingMob.CallSiteLinkage.cells;
        WanderingMob.CallSiteLinkage linked;
        if ((linked = (WanderingMob.CallSiteLinkage) cells.get(cell)) == null) {
            try {
                linked = WanderingMob.CallSiteLinkage.keep(cell, WanderingMob.CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw WanderingMob.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up the static method with bootstrapType0's signature once and caches the handle, or
     * the converted LinkageError, in cell 1 for every resolveString method.
     */
    private static MethodHandle bootstrapHandle0() {
        int cell = 1;
        AtomicReferenceArray cells = WanderingMob.CallSiteLinkage.cells;
        WanderingMob.CallSiteLinkage linked;
        if ((linked = (WanderingMob.CallSiteLinkage) cells.get(cell)) == null) {
            try {
                linked = WanderingMob.CallSiteLinkage.keep(cell, MethodHandles.lookup().findStatic(WanderingMob.class, "", bootstrapType0()), (LinkageError) null);
            } catch (ReflectiveOperationException thrown) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, WanderingMob.CallSiteLinkage.failure(thrown));
            } catch (LinkageError error) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Call-site bootstrap signature of lookup, name and type returning CallSite, the same as
     * bootstrap.
     */
    private static MethodType bootstrapType0() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Shape of every string call site: (int index, long key) returning String.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Like bootstrapHandle0 but for bootstrapType2's four-argument signature, cached in cell 2;
     * bootstrap uses it as each site's first target.
     */
    private static MethodHandle bootstrapHandle1() {
        int cell = 2;
        AtomicReferenceArray cells = WanderingMob.CallSiteLinkage.cells;
        WanderingMob.CallSiteLinkage linked;
        if ((linked = (WanderingMob.CallSiteLinkage) cells.get(cell)) == null) {
            try {
                linked = WanderingMob.CallSiteLinkage.keep(cell, MethodHandles.lookup().findStatic(WanderingMob.class, "", bootstrapType2()), (LinkageError) null);
            } catch (ReflectiveOperationException thrown) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, WanderingMob.CallSiteLinkage.failure(thrown));
            } catch (LinkageError error) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType2() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Same as resolveString0 but with its own site in cell 3, so retargeting affects only this
     * site.
     */
    private static String resolveString1(int index, long key) {
        int cell = 3;
        AtomicReferenceArray cells = WanderingMob.CallSiteLinkage.cells;
        WanderingMob.CallSiteLinkage linked;
        if ((linked = (WanderingMob.CallSiteLinkage) cells.get(cell)) == null) {
            try {
                linked = WanderingMob.CallSiteLinkage.keep(cell, WanderingMob.CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw WanderingMob.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as resolveString0, with its own site in cell 4.
     */
    private static String resolveString2(int index, long key) {
        int cell = 4;
        AtomicReferenceArray cells = WanderingMob.CallSiteLinkage.cells;
        WanderingMob.CallSiteLinkage linked;
        if ((linked = (WanderingMob.CallSiteLinkage) cells.get(cell)) == null) {
            try {
                linked = WanderingMob.CallSiteLinkage.keep(cell, WanderingMob.CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw WanderingMob.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as resolveString0, with its own site in cell 5.
     */
    private static String resolveString3(int index, long key) {
        int cell = 5;
        AtomicReferenceArray cells = WanderingMob.CallSiteLinkage.cells;
        WanderingMob.CallSiteLinkage linked;
        if ((linked = (WanderingMob.CallSiteLinkage) cells.get(cell)) == null) {
            try {
                linked = WanderingMob.CallSiteLinkage.keep(cell, WanderingMob.CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw WanderingMob.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as resolveString0, with its own site in cell 6.
     */
    private static String resolveString4(int index, long key) {
        int cell = 6;
        AtomicReferenceArray cells = WanderingMob.CallSiteLinkage.cells;
        WanderingMob.CallSiteLinkage linked;
        if ((linked = (WanderingMob.CallSiteLinkage) cells.get(cell)) == null) {
            try {
                linked = WanderingMob.CallSiteLinkage.keep(cell, WanderingMob.CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = WanderingMob.CallSiteLinkage.keep(cell, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw WanderingMob.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds one linked result per cell, either a value (a call site or a method handle) or the
     * LinkageError raised while making it; cells 0 to 6 are used by the methods above.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(7);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null keeps only the first entry stored; a thread that loses the race
         * gets the winner's entry back, so all threads share one result per cell.
         */
        static WanderingMob.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, (Object) null, new WanderingMob.CallSiteLinkage(value, error));
            return (WanderingMob.CallSiteLinkage) cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call rather than trying to link again.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Runs the bootstrap method and checks that the result is a CallSite whose target type
         * equals arguments[2], the requested type; Errors pass through and other throwables become
         * BootstrapMethodError.
         */
        static Object createSite(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                Object made = bootstrapMethod.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two parameters with Lookup first, then passes the bootstrap result
         * through an identity handle for the class in arguments[2], which casts it to that class.
         */
        static Object createConstant(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrapMethod.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or IncompatibleClassChangeError,
         * with the cause, or the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                Object error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (LinkageError) error;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, so failures from invokeExact reach callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
