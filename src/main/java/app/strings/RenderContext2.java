/*
 * Resolves a renderer for each tile entity class, keeps the camera and viewer state for the
 * current frame, and forwards each render call to the resolved renderer. prepare must run before
 * renderAt, because renderAt reads the interpolated viewer position and renderManager that prepare
 * sets. renderAt checks distance and lighting, makes the position camera-relative and calls
 * renderEntity. renderEntity resolves the renderer through getRendererFor and getRenderer, which
 * walk the superclass chain and memoize the result. On a render failure it builds a crash report
 * whose text comes from a DES-decrypted string table, reached through lazily linked call sites
 * that replace themselves with constants after their first use.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds the per-frame state for tile-entity rendering and dispatches each
 * tile entity to its registered {@link AbstractRenderer}.
 */
public class RenderContext2 {

    /* ---------------------------------------------------------------------- */
    /* Fields                                                                */
    /* ---------------------------------------------------------------------- */

    /** The global singleton instance. */
    public static RenderContext2 instance;

    /** Camera coordinates subtracted from tile entity positions. */
    public static double cameraX;
    public static double cameraY;
    public static double cameraZ;

    /** Renderers by tile entity class, including resolved subclasses. */
    private Map renderers;

    /** Interpolated positional / rotational state for the current frame. */
    public double interpolatedX;
    /**
     * Written only by prepare, from the viewer entity's previous and current positions. renderAt
     * measures each tile entity's distance from this point.
     */
    public double interpolatedY;
    public double interpolatedZ;
    /**
     * prepare computes yaw and pitch the same way as the position, but nothing in this class reads
     * them.
     */
    public float interpolatedYaw;
    public float interpolatedPitch;

    /** Set on each call to {@link #prepare}. */
    private FontRenderer model;

    /** Set on each call to {@link #prepare}. */
    public Pipeline level;

    /** The entity whose interpolated position and rotation are cached. */
    public Entity2 entityState;

    /** Used for light lookups; replaced by {@link #prepare} when it changes. */
    public World renderManager;

    /* ---------------------------------------------------------------------- */
    /* String storage                                                        */
    /* ---------------------------------------------------------------------- */

    private static final String[] encryptedStrings;
    /**
     * Has the same length as encryptedStrings. Slot i stays null until decryptString first decodes
     * entry i, and after that it holds the cached plain text.
     */
    private static final String[] decryptedStrings;

    /** Per-thread cipher, key factory and IV used by {@link #decryptString}. */
    private static final Map cipherCache;

    /**
     * Each check of this flag throws when it is true. No statement in this class assigns it, so it
     * keeps its default value of false.
     */
    private static boolean assertionsOff;

    /**
     * Class-wide seed. Each method XORs it with its own constant to get xkey, and renderEntity
     * folds xkey into the seeds it passes to the string lookups.
     */
    private static final long key = Bootstrap3.create(0xa990e7901bf12a97L ^ 0xf42c6d050c59f0f3L,
            0xa30d0ae5cfbf21c6L ^ 0x30f26ac833ebe52fL, MethodHandles.lookup().lookupClass())
            .scale(0xf7f341b9c79081a5L ^ 0xf7f3c97ecf2632b6L);

    static {
        try {
            // Maps a thread id to that thread's cipher, key factory and IV, so that decryptString
            // never shares one Cipher between threads.
            cipherCache = new HashMap(13);
            long seed = key ^ (0x1ee8129bf29b9fc5L ^ 0x1ee8168ac49579f4L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the seed into eight big-endian key bytes: byte j takes bits 63-8j down to
            // 56-8j. For example, seed 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (seed << j * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV of eight zero bytes is the same one that
            // decryptString builds.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            // each chunk is prefixed by its length; the first one is 40 characters
            int chunkLength = 40;
            int offset = -1;
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                if (assertionsOff) {
                    throw null;
                }
                // Decodes each decrypted chunk with decodeBytes and interns the result.
                String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                strings[count++] = decoded;
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                // The character after a chunk gives the length of the next chunk. The
                // pre-increment at the top of the loop then steps past that length character.
                chunkLength = packed.charAt(offset);
                if (assertionsOff) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
            if (assertionsOff) {
                throw null;
            }
            // The singleton is created only after both string tables exist, so the constructor and
            // later rendering calls can rely on them.
            instance = new RenderContext2();
        } catch (Throwable thrown) {
            // Rethrows the failure unchanged. Because this is a static initializer, the JVM
            // reports non-Error failures as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    /* ---------------------------------------------------------------------- */
    /* String decryption helpers (bootstrap-generated)                        */
    /* ---------------------------------------------------------------------- */

    /** Decrypts one entry of the encrypted string table and caches the result. */
    private static String decryptString(int idx, long seed) {
        try {
            // Recovers the table slot from the caller's index and the low 15 bits of the seed. For
            // example, idx 11109 with those seed bits all zero gives slot 0.
            int i = idx ^ (int) (seed & 0x7FFFL) ^ 11109;
            if (decryptedStrings[i] == null) {
                Object[] cached;
                cacheLookup: {
                    try {
                        // Cipher objects keep state between init and doFinal, so each thread gets
                        // its own set, created on its first use.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break cacheLookup;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception ex) {
                        // Wraps a missing algorithm in an unchecked exception with an empty
                        // message.
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Derives the key from the caller's seed in the same big-endian way as the static
                // initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int j = 1; j < 8; j++) {
                    keyBytes[j] = (byte) (seed << j * 8 >>> 56);
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The key is rebuilt from the caller's seed each time a slot is decoded for the
                // first time. Later calls return the cached text directly.
                SecretKey sk = ((SecretKeyFactory) cached[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) cached[0]).init(2, sk, (IvParameterSpec) cached[2]);
                byte[] raw = encryptedStrings[i].getBytes("ISO-8859-1");
                decryptedStrings[i] = decodeBytes(((Cipher) cached[0]).doFinal(raw));
            }
            return decryptedStrings[i];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs on the first call through a call site. It decrypts the string, then retargets the site
     * to a constant that ignores its (int, long) arguments, so later calls skip decryption
     * entirely.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        String s = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, s), 0, new Class[]{int.class, long.class}));
        return s;
    }

    /**
     * Builds a mutable call site whose first target packs the call's arguments into an Object[]
     * and passes them to bootstrapString. The lookup, the site itself and the name are bound ahead
     * of the array. explicitCastArguments adapts the boxed arguments and the Object result to the
     * site's exact type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite cs = new MutableCallSite(type);
        try {
            // The collector size equals the site's parameter count, so an (int, long) site
            // produces a two-element array.
            MethodHandle bs = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bs, 0, new Object[]{lookup, cs, name}), type));
        } catch (Exception e) {
            // The message carries the site's name and type to help identify which link failed.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return cs;
    }

    /**
     * Caches its call site in LinkageCell slot 0 and builds it on the first call. A linkage
     * failure is stored as well, so every later call rethrows the same error. invokeExact needs
     * the exact (int, long)String type, which site() has already checked.
     */
    private static String descriptionString(int index, long seed) {
        LinkageCell linked = (LinkageCell) LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // pass rethrows the throwable as it is, without wrapping.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Resolves the call-site bootstrap handle once into slot 1. A reflective failure is stored as
     * the matching LinkageError produced by failure().
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        LinkageCell linked = (LinkageCell) LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(RenderContext2.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptStringType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Works like descriptionString but uses slot 2, so it has its own call site and its own cached
     * constant.
     */
    private static String categoryString(int index, long seed) {
        LinkageCell linked = (LinkageCell) LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Resolves the handle to bootstrapString's signature once and stores it in slot 3, in the same
     * way that bootstrapCallSiteHandle uses slot 1.
     */
    private static MethodHandle bootstrapStringHandle() {
        LinkageCell linked = (LinkageCell) LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, MethodHandles.lookup().findStatic(RenderContext2.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(3, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Decodes UTF-8-style byte sequences into chars. Bytes below 0xC0 map directly to one char,
     * 0xC0 to 0xDF start a two-byte sequence, and higher bytes start a three-byte sequence when at
     * least two bytes remain. For example, C3 A9 gives 0xE9 and E2 82 AC gives 0x20AC. The char
     * array can never be shorter than the output, and the result is trimmed to j.
     */
    private static String decodeBytes(byte[] b) {
        int len = b.length;
        char[] c = new char[len];
        int i, j;
        i = 0;
        for (j = 0; i < len; i++) {
            int k = b[i] & 0xFF;
            if (k < 192) {
                c[j++] = (char) k;
                if (assertionsOff) {
                    throw null;
                }
            } else if (k < 224) {
                c[j++] = (char) (((k & 0x1F) << 6) | (char) (b[++i] & 0x3F));
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < len - 2) {
                // A lead byte of 0xE0 or above with fewer than two bytes after it produces no
                // char.
                c[j++] = (char) (((k & 0x0F) << 12) | (char) ((b[++i] & 0x3F) << 6) | (char) (b[++i] & 0x3F));
            }
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(c, 0, j);
    }

    /**
     * Four shared slots, each holding either a linked value or the LinkageError from linking it.
     * The first value stored in a slot wins.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores a cell only into an empty slot. A caller that loses the race
         * therefore gets the winner's cell, and all threads see one outcome per slot.
         */
        static LinkageCell keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new LinkageCell(value, error));
            return (LinkageCell) cells.get(slot);
        }

        /**
         * A stored error is rethrown on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args is (lookup, name, type), and args[2] is the expected type. The result must be a
         * CallSite whose target has exactly that type. Errors pass through, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = MethodHandles.identity((Class) args[2]).invoke(handle.invokeWithArguments(args));
                return value;
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise the most specific
         * matching Error subclass replaces IncompatibleClassChangeError, and it keeps the original
         * cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError replacement = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                replacement = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                replacement = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                replacement = new NoSuchFieldError(thrown.getMessage());
            }
            replacement.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return replacement;
        }

        /**
         * The unchecked cast lets any throwable escape without being declared. The
         * RuntimeException return type only lets callers write throw pass(t), because the method
         * never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static Throwable passThrough(Throwable t) {
        return t;
    }

    /** Rethrows any throwable without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Uses the same unchecked-cast trick as LinkageCell.pass, so throw sneakyThrow(t) compiles
        // and rethrows t unchanged.
        throw (T) thrown;
    }

    /* ---------------------------------------------------------------------- */
    /* Construction                                                          */
    /* ---------------------------------------------------------------------- */

    private RenderContext2() {
        long xkey = key ^ (0xe7d86a6dcf4c18e4L ^ 0xe7d83352485b5b1aL);
        // These are the only exact class entries. getRenderer resolves any other class by walking
        // its superclasses.
        renderers = Maps.newHashMap();
        AbstractRenderer renderer = new TileRenderer3();
        renderers.put(TemplateBlocks.class, renderer);
        renderer = new HeldItemRenderer4();
        renderers.put(SecureSettings.class, renderer);
        renderer = new ArmorStandRenderer();
        renderers.put(TweenAnimation.class, renderer);
        renderer = new ChestRenderer();
        renderers.put(Repeater.class, renderer);
        renderer = new ChestRenderer2();
        renderers.put(TimedSwitchEntity.class, renderer);
        renderer = new BodyRenderer();
        renderers.put(WanderingMob.class, renderer);
        renderer = new ParticleRenderer();
        renderers.put(Defaults.class, renderer);
        renderer = new TrailRenderer();
        renderers.put(HopperTileEntity.class, renderer);
        renderer = new TileEntitySkullRenderer();
        renderers.put(OwnerProfile.class, renderer);
        renderer = new LabelRenderer();
        renderers.put(StringDecryptTag.class, renderer);

        // Gives every renderer a back-reference to this context. This happens only after all of
        // them are registered.
        for (AbstractRenderer registered : (Collection<AbstractRenderer>) renderers.values()) {
            registered.setContext(this);
            if (assertionsOff) {
                throw null;
            }
        }
    }

    /**
     * Walks up the superclass chain until it finds a registered class or reaches TileEntity, then
     * stores the result under the original class. For example, a subclass of Repeater first
     * recurses to Repeater, after which a single map lookup finds the ChestRenderer. A null result
     * is stored too, but it reads back as missing, so such classes walk the chain again on every
     * call.
     */
    public AbstractRenderer getRenderer(Class clazz) {
        long xkey = key ^ (0x5025ba143808c0e4L ^ 0x5025ef94c75c5913L);
        AbstractRenderer renderer = (AbstractRenderer) renderers.get(clazz);
        if (renderer == null && clazz != TileEntity.class) {
            if (assertionsOff) {
                throw null;
            }
            renderer = getRenderer(clazz.getSuperclass());
            renderers.put(clazz, renderer);
        }
        return renderer;
    }

    /**
     * Primary entry point. Forwards to the generic variant with a stage argument of -1.
     */
    public void render(TileEntity tileEntity, double x, double y, double z, float partialTicks) {
        // Uses a queue index of -1 and does no distance check or light setup.
        renderEntity(tileEntity, x, y, z, partialTicks, -1);
    }

    /**
     * Renders a tile entity relative to the camera when it lies within its render
     * distance, applying its light level first.
     */
    public void renderAt(TileEntity tileEntity, float partialTicks, int queueIndex) {
        long xkey = key ^ (0x40510453a281f162L ^ 0x40517ab5222dfbfeL);
        // Flags.flowGuard decides whether the distance check and the light lookup run.
        int flag = Flags.flowGuard();
        int light;
        lookup: {
            double distance = tileEntity.distanceSqTo(interpolatedX, interpolatedY, interpolatedZ);
            double maxDistance = tileEntity.getTrackingRange();
            // light briefly holds the comparison result: -1 when the entity is nearer than its
            // tracking range, 0 at exactly the range, and 1 beyond it. Only -1 continues to the
            // light lookup.
            light = distance < maxDistance ? -1 : (distance == maxDistance ? 0 : 1);
            // a non-zero flag skips the distance check and the light lookup
            if (flag != 0) {
                break lookup;
            }
            if (light >= 0) {
                return;
            }
            if (assertionsOff) {
                throw null;
            }
            light = renderManager.getLightLevel(tileEntity.getPosition(), 0);
            if (assertionsOff) {
                throw null;
            }
        }
        // Splits the packed light value into two lightmap coordinates. For example, 15728800 gives
        // U 160 and V 240.
        int lightU = light % 65536;
        int lightV = light / 65536;
        OpenGlHelper.setLightmapCoords(OpenGlHelper.lightmapUnit, lightU / 1.0F, lightV / 1.0F);
        // Resets the colour to opaque white so that a tint left by an earlier draw does not carry
        // over.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        BlockPos pos = tileEntity.getPosition();
        // Subtracts the static camera coordinates so that the renderer receives camera-relative
        // coordinates.
        renderEntity(tileEntity, pos.getX() - cameraX, pos.getY() - cameraY, pos.getZ() - cameraZ, partialTicks, queueIndex);
    }

    public void renderEntity(TileEntity tileEntity, double x, double y, double z, float partialTicks, int queueIndex) {
        long xkey = key ^ (0x9aa3c3e079e709f6L ^ 0x9aa3ad7c48f3115bL);
        AbstractRenderer renderer = getRendererFor(tileEntity);
        // A tile entity with no resolvable renderer is skipped silently.
        if (renderer == null) return;
        if (assertionsOff) {
            throw null;
        }

        try {
            renderer.render(tileEntity, x, y, z, partialTicks, queueIndex);
        } catch (Throwable thrown) {
            // Turns any failure into a crash report. Its description and category text come from
            // the string call sites, with seeds derived from xkey. registerListeners then lets the
            // tile entity add its details to the new category.
            final CrashReport report = ErrorReport.fromThrowable(thrown,
                    descriptionString(-1620934804 ^ -1620945383, 0xf5b9e24cd454243aL ^ 0xa04451b66b5c5c43L ^ xkey));
            tileEntity.registerListeners(report.addCategory(
                    categoryString(192432484 ^ 192444189, 0x4780bd55a68df4f8L ^ 0x3df7891ec0c59b8cL ^ xkey)));
            // The report is thrown inside PayloadException, so rendering stops here rather than
            // continuing with the next entity.
            throw new PayloadException(report);
        }
        if (assertionsOff) {
            throw null;
        }
    }

    /* ---------------------------------------------------------------------- */
    /* Lookup helpers                                                        */
    /* ---------------------------------------------------------------------- */

    /** Returns the renderer for a tile entity instance, or null for a null tile entity. */
    public AbstractRenderer getRendererFor(TileEntity tileEntity) {
        long xkey = key ^ (0x758700ee8df762e5L ^ 0x758736e03d346339L);
        // A null tile entity yields null, which renderEntity treats as nothing to draw.
        if (tileEntity == null) {
            if (assertionsOff) {
                throw null;
            }
            return null;
        }
        return getRenderer(tileEntity.getClass());
    }

    public boolean hasRenderer(TileEntity tileEntity) {
        long xkey = key ^ (0x9a66b4eecc225cccL ^ 0x9a6683f921cfb154L);
        // Resolving here also memoizes the class's renderer for the later render call.
        if (getRendererFor(tileEntity) != null) {
            if (assertionsOff) {
                throw null;
            }
            return true;
        }
        return false;
    }

    /* ---------------------------------------------------------------------- */
    /* Accessors / Mutators                                                  */
    /* ---------------------------------------------------------------------- */

    public void setRenderManager(World manager) {
        renderManager = manager;
    }

    /**
     * Returns the font renderer from the most recent prepare, or null before the first call.
     */
    public FontRenderer getModel() {
        return model;
    }

    public void prepare(World manager, Pipeline pipeline, FontRenderer fontRenderer, Entity2 entity, float f) {
        long xkey = key ^ (0xe1472c1960619810L ^ 0xe1473b6966707c62L);
        // Replaces the world only when it changed.
        if (renderManager != manager) {
            if (assertionsOff) {
                throw null;
            }
            setRenderManager(manager);
            if (assertionsOff) {
                throw null;
            }
        }
        level = pipeline;
        entityState = entity;
        model = fontRenderer;
        // Interpolates between the previous and current values using the partial tick f. For
        // example, prevPosX 10, posX 14 and f 0.25 give 11. entity must not be null, because it is
        // dereferenced here.
        interpolatedPitch = entity.prevPitch + (entity.pitch - entity.prevPitch) * f;
        interpolatedYaw = entity.prevYaw + (entity.yaw - entity.prevYaw) * f;
        interpolatedX = entity.prevPosX + (entity.posX - entity.prevPosX) * (double) f;
        interpolatedY = entity.prevPosY + (entity.posY - entity.prevPosY) * (double) f;
        interpolatedZ = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * (double) f;
    }
}
