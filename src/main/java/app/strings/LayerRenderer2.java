/*
 * Draws an extra model layer over an animal and tints it in one of two ways: with colours that
 * cycle through the BlockTypes values when the entity's custom name equals a decrypted string, or
 * otherwise with the colour of the entity's own variant. The texture path and that name are kept
 * as DES-encrypted strings. A string is read through a MutableCallSite that decrypts it on first
 * use and then rebinds the site to a constant. Linkage stores those sites and handles in four
 * atomic cells. The static initializer must derive the key and fill the string tables before it
 * resolves the texture path.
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

public class LayerRenderer2 implements RenderLayer {
    private static final Map threadCiphers;
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    private final LivingRenderer2 owner;
    private static final ResourceIdentifier renderState;
    // When set, the guarded checks throw a NullPointerException.
    public static boolean tripped;
    private static final long key;
    private final LargeQuadrupedModel batch;

    public LayerRenderer2(LivingRenderer2 owner) {
        this.batch = new LargeQuadrupedModel();
        this.owner = owner;
    }

    public void render(Animal render, float lastCounter, float counter, float limbSwingAmount, float partialTicks, float yaw, float pitch, float scale) {
        // Seed derived from the class key and passed on to specialName, which needs it to pick and
        // decrypt its string.
        long seed = key ^ (0x889c539b94373a70L ^ 0x889c6315c165b3ddL);
        // With a nonzero flag, the early returns, the texture binding and the cycling colour are
        // all skipped, and the variant colour is used instead; isFlagSet then also stands in for
        // the custom-name test.
        int flag = Flags.primary();
        boolean state;
        // An entity with this flag set, or one that is invisible, gets no layer at all.
        state = render.isFlagSet();
        if (flag == 0) {
            if (state) {
                return;
            }
            if (tripped) {
                throw null;
            }
            state = render.isInvisible();
            if (tripped) {
                throw null;
            }
        }
        color: {
            plain: {
                if (flag == 0) {
                    if (state) {
                        return;
                    }
                    if (tripped) {
                        throw null;
                    }
                    // The texture is bound before any colour is set or any model is drawn, so the
                    // model renders with it.
                    this.owner.bindTexture(LayerRenderer2.renderState);
                    if (tripped) {
                        throw null;
                    }
                    state = render.hasCustomName();
                    if (tripped) {
                        throw null;
                    }
                }
                if (!state) {
                    break plain;
                }
                // The decrypted name is the receiver of equals, so an entity whose custom name is
                // null just compares unequal.
                boolean special = specialName(18049, 0x8ebc45d40b0571d6L ^ 0xe16586ab36159f73L ^ seed).equals(render.getCustomName());
                if (flag == 0) {
                    if (tripped) {
                        throw null;
                    }
                    if (!special) {
                        break plain;
                    }
                    if (tripped) {
                        throw null;
                    }
                }
                // Blend between two neighbouring colours, advancing every 25 ticks.
                int cycle = render.ticksExisted / 25 + render.getEntityId();
                // Example: ticksExisted 60, entity id 3 and 16 values give cycle 2+3=5, so current
                // 5 and next 6; with limbSwingAmount 0.5, progress is (10+0.5)/25=0.42. Adding the
                // entity id keeps entities out of step with each other.
                int length = BlockTypes.values().length;
                int current = cycle % length;
                int next = (cycle + 1) % length;
                final float progress = (render.ticksExisted % 25 + limbSwingAmount) / 25.0F;
                float[] from = Animal.getWeights(BlockTypes.byIndex(current));
                float[] to = Animal.getWeights(BlockTypes.byIndex(next));
                // Custom colours, when enabled, replace both endpoints before they are blended.
                if (flag == 0) {
                    if (Config.customColorsEnabled()) {
                        if (tripped) {
                            throw null;
                        }
                        from = ColorUtil.customize(BlockTypes.byIndex(current), from);
                        to = ColorUtil.customize(BlockTypes.byIndex(next), to);
                    }
                    // Each channel is blended linearly, so progress 0 gives exactly the from
                    // colour and values near 1 approach the to colour.
                    GlState.color(from[0] * (1.0F - progress) + to[0] * progress,
                            from[1] * (1.0F - progress) + to[1] * progress,
                            from[2] * (1.0F - progress) + to[2] * progress);
                    // Leaving the outer block skips the variant colour below, so the blended
                    // colour is the one that stays in effect.
                    break color;
                }
            }
            if (tripped) {
                throw null;
            }
            // Fallback path: the tint comes from the entity's own variant, customised in the same
            // way when custom colours are enabled.
            float[] weights = Animal.getWeights(render.getVariant());
            if (Config.customColorsEnabled()) {
                weights = ColorUtil.customize(render.getVariant(), weights);
            }
            GlState.color(weights[0], weights[1], weights[2]);
        }
        // The owner's main model attributes are copied first so this model's pose matches the body
        // it covers, and then it is drawn.
        this.batch.setModelAttributes(this.owner.getMainModel());
        this.batch.renderExtra(render, lastCounter, counter, limbSwingAmount);
        this.batch.render(render, lastCounter, counter, partialTicks, yaw, pitch, scale);
    }

    @Override
    public void render(LivingEntity entity, float lastCounter, float counter, float limbSwingAmount, float partialTicks, float yaw, float pitch, float scale) {
        // Throws ClassCastException for any entity that is not an Animal.
        this.render((Animal) entity, lastCounter, counter, limbSwingAmount, partialTicks, yaw, pitch, scale);
    }

    @Override
    public boolean shouldRender() {
        return true;
    }

    /**
     * Builds a site of the requested type whose target gathers the call's arguments into an
     * Object[] and puts lookup, site and name in front of them. The first call therefore reaches
     * the resolving handle, and explicitCastArguments turns its Object result into the site's
     * return type. A failure is wrapped together with the name and type to help diagnosis.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolveHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (tripped) {
            throw null;
        }
        return site;
    }

    // Decrypts the requested string once and binds the call site to it as a constant.
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The first call decrypts and returns the value itself. The rebinding after it makes every
        // later call return the constant and ignore its (int, long) arguments.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static String decryptString(final int slot, final long seed) {
        try {
            // The table slot is the given number XOR the low 15 bits of the seed XOR a fixed
            // value. It has to land inside the two-entry tables, or an
            // ArrayIndexOutOfBoundsException is rethrown.
            int index = slot ^ (int) (seed & 0x7FFFL) ^ 5008;
            if (LayerRenderer2.decryptedStrings[index] == null) {
                Object[] ciphers;
                cache: {
                    try {
                        // A Cipher instance cannot be shared across threads while it is in use, so
                        // each thread id gets its own cipher, key factory and IV, created on that
                        // thread's first miss.
                        final Long id = Thread.currentThread().getId();
                        ciphers = (Object[]) LayerRenderer2.threadCiphers.get(id);
                        if (ciphers != null) {
                            break cache;
                        }
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        LayerRenderer2.threadCiphers.put(id, ciphers);
                    } catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (tripped) {
                        throw null;
                    }
                }
                // The key bytes are the seed in big-endian order: a seed of 0x0102030405060708
                // gives the bytes 01 through 08.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                    if (tripped) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // A fresh key is built for each slot and the cipher is put in decrypt mode (2)
                // before doFinal.
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char to one byte, so stored ciphertext characters go back
                // to the original bytes unchanged.
                byte[] bytes = LayerRenderer2.encryptedStrings[index].getBytes("ISO-8859-1");
                // The result is cached in decryptedStrings, so later calls for the same slot skip
                // decryption.
                LayerRenderer2.decryptedStrings[index] = bytesToString(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return LayerRenderer2.decryptedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 style byte sequences.
    private static String bytesToString(final byte[] bytes) {
        // The output never has more chars than there are input bytes, so sizing the array by the
        // byte count is enough; count tracks how much of it is filled.
        int count = 0;
        int length;
        final char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int value;
            // Bytes below 192 map directly to one char.
            if ((value = 0xFF & bytes[i]) < 192) {
                chars[count++] = (char) value;
                if (tripped) {
                    throw null;
                }
            } else if (value < 224) {
                // Two-byte form: 5 bits from the lead byte and 6 bits from the next byte. For
                // example, C3 A9 gives (0x03<<6)|0x29 = 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                char combined = (char) (high | (char) (bytes[i] & 0x3F));
                chars[count++] = combined;
                if (tripped) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 0xF) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                char combined = (char) (middle | (char) (bytes[i] & 0x3F));
                chars[count++] = combined;
            }
            i++;
            if (tripped) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * The unchecked cast lets any throwable, checked or not, leave a method that declares none;
     * the original object propagates unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this string's call site, created on first use. An error raised while linking is
     * stored and rethrown on every later call instead of linking again. invokeExact needs the
     * target type to be exactly (int, long)String, which siteType supplies.
     */
    private static String texturePath(int id, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle. A reflective failure is stored as the matching
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(LayerRenderer2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 caches the resolving handle that bootstrap binds into each new site.
     */
    private static MethodHandle resolveHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(LayerRenderer2.class, "", resolveType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolveType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same scheme as texturePath, but with its own cell 3, so each of the two strings gets a
     * separate call site.
     */
    private static String specialName(int id, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches linked call sites and method handles, or the error raised while linking them.
    private static final class Linkage {
        /**
         * One cell per cached item, indexed 0 to 3, as used by the methods above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored. If two threads link at once, both get
         * back the same winning entry and the other result is discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType. The new site must be a CallSite whose target
         * has exactly that type. Errors pass through unchanged, and any other throwable becomes a
         * BootstrapMethodError.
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

        /**
         * A LinkageError cause is returned as it is. Otherwise the reflective exception is mapped
         * to the matching error type, with IncompatibleClassChangeError as the default, and the
         * underlying cause is kept.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        // The key is computed first because every seed below, and those used in render, is derived
        // from it.
        key = Bootstrap3.forClass(0xde226683f57aed58L ^ 0xcbb8c1124e6168b4L,
                0x111cba3903a9a507L ^ 0xc9feae9e11d8cc9L, MethodHandles.lookup().lookupClass())
                .mix(0xef0e1c8902aaf75L ^ 0xef0880f4dafdbe0L);
        try {
            final long seed = LayerRenderer2.key ^ (0x39ec8c1575aab6eeL ^ 0x39ecff1bd817ca6dL);
            // The per-thread cipher map must exist before decryptString runs, which happens at the
            // latest when the texture path is resolved below.
            threadCiphers = new HashMap<>(13);
            final Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                i++;
                if (tripped) {
                    throw null;
                }
            }
            cipher.init(mode, instance2.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk is 64 chars long. Every later chunk length is read from the char
            // that follows the previous chunk.
            int chunk = 64;
            int offset = -1;
            // Each chunk is prefixed by the length of the next one.
            while (true) {
                // Starting at -1, this increment gives 0 on the first pass and skips the length
                // char on every later pass.
                offset++;
                final String part = data.substring(offset, offset + chunk);
                if (tripped) {
                    throw null;
                }
                // Each chunk is decrypted on its own, so the stored ciphertext strings have their
                // own padding boundaries.
                String decoded = bytesToString(instance.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (tripped) {
                    throw null;
                }
                strings[count++] = decoded;
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(offset);
                if (tripped) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
            if (tripped) {
                throw null;
            }
            // This is resolved last because decryptString reads encryptedStrings and
            // decryptedStrings, which are assigned just above.
            renderState = new ResourceIdentifier(texturePath(24713, 0x674d2a0b4ed7a1e9L ^ 0x572f3cc7e0149c6bL ^ seed));
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged, so class initialisation fails with it.
            throw rethrow(thrown);
        }
    }
}
