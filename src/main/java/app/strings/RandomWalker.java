/*
 * Defines a fire-immune slime variant that jumps higher, waits four times longer between jumps,
 * renders at full brightness, ignores falling and can spawn whenever difficulty is not peaceful.
 * Its hurt sound names are held as DES-encrypted strings: getHurtSound passes an index and a key
 * derived from KEY to resolveLargeString or resolveSmallString, which link a call site once per
 * Linkage cell and invoke its target. The class initializer fills encodedStrings, decodeBytes
 * turns decrypted bytes back into chars, and decryptString caches each result in decodedStrings so
 * a slot is decrypted at most once. Linkage keeps each linked handle, or its linking error, in a
 * shared atomic array.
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

public class RandomWalker extends SlimeEntity {
    /**
     * Base value for every string lookup; each method XORs it with its own constant pair, and the
     * initializer derives its DES key bytes from it.
     */
    private static final long KEY = Bootstrap3.create(0x2c31f885b82fa851L ^ 0x2c97143e2cada6bbL,
            0x70ff3c7c39c06bbdL ^ 0x39d1a9c277dd6a3dL, MethodHandles.lookup().lookupClass())
            .scale(0x400aaacea4d00b8eL ^ 0x400ab289d2eb1a46L);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, filled lazily by
     * decryptString.
     */
    private static final Map decryptCache = new HashMap<>(13);
    /**
     * encodedStrings holds ciphertext per slot; decodedStrings holds the decrypted text for the
     * same slot, null until decryptString first fills it.
     */
    private static final String[] encodedStrings, decodedStrings;
    /**
     * When true, each guarded step throws a NullPointerException through throw null; the shown
     * code only reads this flag.
     */
    public static boolean checksDisabled;

    static {
        try {
            long l = KEY ^ (0xa81f3410b4fd8cb7L ^ 0xa81f6b3992eac089L);
            Cipher cipher;
            Cipher keyedCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits l big-endian into eight key bytes: (l << 8k) >>> 56 keeps byte k counted from
            // the most significant, so k = 1 drops the top byte and keeps the next.
            keyBytes[0] = (byte) (l >>> 56);
            int k = 1;
            while (k < 8) {
                keyBytes[k] = (byte) (l << k * 8 >>> 56);
                ++k;
                if (checksDisabled) {
                    throw null;
                }
            }

            // CBC decryption with a fixed eight-byte IV; the same mode and IV must be used again
            // in decryptString for the cached ciphertext to decrypt.
            keyedCipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] s = new String[2];
            int i = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 40;
            int pos = -1;
            // Reads length-prefixed chunks: the first chunk is 40 chars, and after each chunk the
            // next char gives the following chunk's length; pos starts at -1 so the pre-increment
            // lands on 0 and later skips that length char.
            while (true) {
                ++pos;
                String chunk = data.substring(pos, pos + chunkLength);
                int sentinel = -1;
                if (checksDisabled) {
                    throw null;
                }

                // ISO-8859-1 maps each char to one byte, giving the raw ciphertext; the decrypted
                // text is interned.
                String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (checksDisabled) {
                    throw null;
                }

                s[i++] = decoded;
                // Stops once the read position reaches the end of the data, so a chunk never
                // starts past it.
                if ((pos += chunkLength) >= dataLength) {
                    break;
                }

                chunkLength = data.charAt(pos);
                if (checksDisabled) {
                    throw null;
                }
            }

            // decodedStrings gets the same two slots, left empty until decryptString decrypts them
            // on demand.
            encodedStrings = s;
            decodedStrings = new String[2];
            if (checksDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Checked crypto and encoding exceptions leave the initializer unwrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Throws the given Throwable unchanged; the unchecked cast to T lets checked exceptions escape
     * undeclared, and the RuntimeException return type lets callers write throw
     * rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    protected ParticleType getParticleType() {
        return ParticleType.WALKER;
    }

    @Override
    protected SlimeEntity createChild() {
        // A split produces another RandomWalker in the same world.
        return new RandomWalker(this.world);
    }

    @Override
    protected boolean isFarFromOthers() {
        return true;
    }

    public RandomWalker(World world) {
        super(world);
        this.isImmuneToFire = true;
    }

    @Override
    protected void restoreTarget() {
        // Eases the squish toward rest by ten percent per call, e.g. 1.0 becomes 0.9 and then
        // 0.81.
        this.targetSquish *= 0.9F;
    }

    @Override
    public int getTotalArmorValue() {
        // Armor grows with size: size 4 gives 12.
        return this.getSize() * 3;
    }

    @Override
    public boolean isBurning() {
        return false;
    }

    @Override
    protected void spawnPages(boolean flag, int lootIdx) {
        long l = KEY ^ (0x872b9d51bb316241L ^ 0x872bd63aa642f4d7L);
        Item lv = this.getDefaultLootTable();
        int size;
        int offset;

        try {
            // No loot item means no drops at all.
            if (lv == null) {
                return;
            }

            size = this.getSize();
            offset = 1;
        } catch (PayloadException e) {
            throw passException(e);
        }

        try {
            if (checksDisabled) {
                throw null;
            }

            // Entities of size 1 or smaller drop nothing.
            if (size <= offset) {
                return;
            }

            if (checksDisabled) {
                throw null;
            }

            // Reuses size as a roll of 0 to 3 and offset as 2, so the base count below ranges from
            // -2 to 1.
            size = this.random.nextInt(4);
            offset = 2;
        } catch (PayloadException e) {
            throw passException(e);
        }

        if (checksDisabled) {
            throw null;
        }

        // Example: roll 3 and lootIdx 2 with a bonus roll of 2 gives count 3 - 2 + 2 = 3, so three
        // single items drop.
        int count = size - offset;
        int start = lootIdx;
        if (lootIdx > 0) {
            if (checksDisabled) {
                throw null;
            }

            // A positive lootIdx adds 0 to lootIdx extra drops.
            count += this.random.nextInt(lootIdx + 1);
        }

        // start is reset to 0, so lootIdx only affects the count, never where the loop begins.
        start = 0;

        int k1 = start;

        // A count of zero or less drops nothing.
        while (k1 < count) {
            dropItem(lv, 1);
            ++k1;
        }
    }

    @Override
    public boolean getCanSpawnHere() {
        long l = KEY ^ (0xd8bc3c5afa8a6ef4L ^ 0xd8bc7eab9556059dL);

        try {
            // Spawning is allowed on every difficulty except peaceful, with no light or block
            // checks.
            if (this.world.getDifficulty() != Difficulty.PEACEFUL) {
                if (checksDisabled) {
                    throw null;
                }

                return true;
            }
        } catch (PayloadException e) {
            throw passException(e);
        }

        return false;
    }

    @Override
    protected int getJumpDelay() {
        // Four times the base delay between jumps.
        return super.getJumpDelay() * 4;
    }

    @Override
    protected boolean checkLoadedFlag() {
        return true;
    }

    @Override
    public boolean isNotColliding() {
        long l = KEY ^ (0xb7e7137eec089877L ^ 0xb7e7442cf5ce2ae9L);

        try {
            // Any other entity in the box, any block collision or any liquid makes the spot
            // unusable; each check returns false early.
            if (!this.world.getEntitiesInBox(this, this.getBoundingBox()).isEmpty()) {
                return false;
            }

            if (!this.world.getCollisions(this, this.getBoundingBox()).isEmpty()) {
                return false;
            }

            if (checksDisabled) {
                throw null;
            }

            if (this.world.isAnyLiquid(this.getBoundingBox())) {
                return false;
            }

            if (checksDisabled) {
                throw null;
            }

            return true;
        } catch (PayloadException e) {
            throw passException(e);
        }
    }

    /**
     * Returns the exception unchanged so callers can write throw passException(e).
     */
    private static PayloadException passException(PayloadException e) {
        return e;
    }

    @Override
    protected int getAttackStrength() {
        // Two points stronger than the base attack.
        return super.getAttackStrength() + 2;
    }

    // The jump out of lava (LivingEntity has no hook for it yet).
    protected void handleJumpLava() {
        // Size adds lift: size 4 gives 0.22 + 0.2 = 0.42.
        this.motionY = 0.22F + this.getSize() * 0.05F;
        this.isAirBorne = true;
    }

    @Override
    protected void strafe() {
        // Jump height scales with size: size 1 gives 0.52 and size 4 gives 0.82.
        this.motionY = 0.42F + this.getSize() * 0.1F;
        this.isAirBorne = true;
    }

    @Override
    public int getBrightnessForRender(float delta) {
        // The same packed brightness for every delta, so lighting never varies.
        return 15728880;
    }

    @Override
    public float getBrightness(float delta) {
        // Constant maximum brightness regardless of delta.
        return 1.0F;
    }

    @Override
    protected String getHurtSound() {
        long l = KEY ^ (0x8c805d376a27322fL ^ 0x8c807614ca918259L);

        try {
            // Sizes above 1 resolve through cell 1 and the rest through cell 3; each key mixes two
            // constants with this method's l.
            if (this.getSize() > 1) {
                String s = resolveLargeString(20559, 0xb21d3de3389419ebL ^ 0x97d15636b1b4ab02L ^ l);
                if (checksDisabled) {
                    throw null;
                }

                return s;
            }
        } catch (PayloadException e) {
            throw passException(e);
        }

        return resolveSmallString(15181, 0x2cf54b9eb17987e3L ^ 0x598ac00ff4515e09L ^ l);
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        // Base knockback resistance of 0.2, written as the float 0.2 widened to double.
        this.getAttribute(Attributes3.knockbackResistance).setBaseValue(0.20000000298023224D);
    }

    // Links a call site whose target resolves and then caches the decrypted string.
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // Collects every call argument into one Object[], so the target receives lookup, site,
            // name and that array.
            MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // Prepends lookup, site and name, then casts to the site's type so the first call
            // reaches the collecting handle.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            // The message carries the name and type of the site that failed to link.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }

        if (checksDisabled) {
            throw null;
        }

        return site;
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // Runs on the first call through the site, decrypting with the int index and long key
        // passed there.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] argumentTypes = new Class[2];
        argumentTypes[0] = Integer.TYPE;
        argumentTypes[1] = Long.TYPE;
        // Retargets the site to a constant that ignores its int and long arguments, so later calls
        // return the cached string without decrypting again.
        site.setTarget(MethodHandles.dropArguments(constant, 0, argumentTypes));
        return value;
    }

    private static String decodeBytes(byte[] bytes) {
        int j = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int k = 0;

        while (k < length) {
            int b;
            // Values below 192 become a char directly, including lone continuation bytes.
            if ((b = 255 & bytes[k]) < 192) {
                chars[j++] = (char) b;
                if (checksDisabled) {
                    throw null;
                }
            } else if (b < 224) {
                char high = (char) ((char) (b & 31) << 6);
                ++k;
                char c = (char) (high | (char) (bytes[k] & 63));
                chars[j++] = c;
                if (checksDisabled) {
                    throw null;
                }
            } else if (k < length - 2) {
                char high = (char) ((char) (b & 15) << 12);
                ++k;
                char mid = (char) (high | (char) (bytes[k] & 63) << 6);
                ++k;
                char c = (char) (mid | (char) (bytes[k] & 63));
                chars[j++] = c;
            }

            ++k;
            if (checksDisabled) {
                throw null;
            }
        }

        // j counts the chars produced, which can be fewer than the bytes read.
        return new String(chars, 0, j);
    }

    @Override
    protected Item getDefaultLootTable() {
        return Items.walkerDrop;
    }

    // Decrypts the string selected by index and key once per slot, keeping one cipher set per thread.
    private static String decryptString(int index, long key) {
        try {
            // The slot comes from XORing index, the key's low 15 bits and a fixed constant, so
            // index and key only work as the pairs used by the callers.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 25496;

            // Only the first request for a slot decrypts; later ones return the cached text.
            if (decodedStrings[slot] == null) {
                // Cipher objects hold mutable state, so each thread gets its own set, keyed by its
                // id.
                Long threadId = Thread.currentThread().getId();
                Object[] cipherState = (Object[]) decryptCache.get(threadId);
                if (cipherState == null) {
                    try {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        decryptCache.put(threadId, cipherState);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }

                    if (checksDisabled) {
                        throw null;
                    }
                }

                // Same big-endian split as the initializer, here over the caller's key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int k = 1;
                while (k < 8) {
                    keyBytes[k] = (byte) (key << k * 8 >>> 56);
                    ++k;
                    if (checksDisabled) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
                ((Cipher) cipherState[0]).init(2, secretKey, (IvParameterSpec) cipherState[2]);
                // Ciphertext chars map back to bytes one-to-one through ISO-8859-1.
                byte[] encrypted = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = decodeBytes(((Cipher) cipherState[0]).doFinal(encrypted));
            }

            return decodedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Empty override: falling has no effect on this entity.
     */
    @Override
    public void fall(float distance, float multiplier) {
    }

    private static MethodHandle bootstrapConstantHandle() {
        // Cell 0 caches this handle; a failed lookup is stored as its LinkageError, so later calls
        // rethrow it instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Looks up a static method of this class whose type is bootstrapConstantType.
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(RandomWalker.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // get() rethrows any stored linking error.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        // Matches bootstrapConstant's parameters: lookup, site, name and the collected call
        // arguments.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String resolveLargeString(int index, long key) {
        // Cell 1 holds this call site; it is linked once, and a racing thread's result is dropped
        // by keep's compareAndSet.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String type fixed by stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Errors from the target, including decryption failures, are rethrown unchanged.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapSiteHandle() {
        // Cell 2 is the site bootstrap handle shared by both string resolvers.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(RandomWalker.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapSiteType() {
        // Matches bootstrapSite's parameters: lookup, name and the site's MethodType.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        // The shape both resolvers invoke: an int index and a long key returning the string.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String resolveSmallString(int index, long key) {
        // Cell 3 holds the second site, built with the same cell 2 bootstrap handle as
        // resolveLargeString.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each lazily linked handle or call site, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Four cells: 0 the constant bootstrap handle, 1 the large-string site, 2 the site
         * bootstrap handle, 3 the small-string site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        /**
         * Callers set either value or error, never both.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // The first writer wins; later or racing callers get the stored entry back, so every
            // thread sees the same result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached failure is rethrown on every access.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Runs the bootstrap, then checks that it returned a CallSite whose target type
                // equals arguments[2], the requested MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the reflection exception maps to
            // the matching error, defaulting to IncompatibleClassChangeError.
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
            // Keeps the underlying cause, or the reflection exception itself when it has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrowUnchecked, used for failures raised by call site
         * targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
