/*
 * Renders a rectangle of the screen through the two-section pass chain of a cached BookLayout,
 * with four public entry points that follow one pattern. Each entry point reads the current scale
 * factor and scaled size, and rebuilds the layout through initBackend when any of them changed or
 * nothing is cached. It then sets a scissor box in pixel units, writes uniforms through
 * applyBlend, renders into the first page and rebinds the main framebuffer. The last-seen size,
 * the renderer and scissorState are static and unsynchronized, and every call shares them. Uniform
 * names and the layout's resource location come from encrypted strings that are decrypted once and
 * cached.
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

import org.lwjgl.opengl.GL11;

/**
 * Renders a scissored region of the screen through the cached {@link BookLayout} passes, rebuilding them whenever
 * the scale factor or the scaled screen size changes.
 */
public final class ClipRenderer {
    /**
     * Together with lastScaledHeight and lastScaleFactor, this is compared on every render call to
     * decide whether the layout must be rebuilt.
     */
    private static int lastScaledWidth;
    /**
     * Stays null until initBackend constructs a layout; if that constructor throws, the previous
     * value remains.
     */
    private static BookLayout renderer;
    /**
     * Ciphertexts filled by the static initializer; decryptString reads slot index of this array.
     */
    private static final String[] cipherTexts;
    /**
     * Keyed by thread id, so each thread reuses its own Cipher, key factory and zero IV instead of
     * creating them per string.
     */
    private static final Map threadParams = new HashMap(13);
    private static int lastScaleFactor;
    /**
     * Same length as cipherTexts; slot i holds the plaintext of cipherTexts[i] once it has been
     * decrypted.
     */
    private static final String[] decodedCache;
    private static int lastScaledHeight;
    /**
     * Client instance captured once at class initialization and used for screen size, framebuffer,
     * timer and managers.
     */
    private static GameClient context;
    /**
     * Resource location handed to every BookLayout built by initBackend.
     */
    private static ResourceLocation linkCache;
    /**
     * Root value that every per-method seed below is XORed from; it is computed once when the
     * class loads.
     */
    private static final long key = Bootstrap3.create(0x757bd5a31dd73d99L ^ 0x84cf21883ec31cf0L,
            0xed967cdafc514e91L ^ 0x568fc30d8e2cbdb7L, MethodHandles.lookup().lookupClass())
            .scale(0x3032eca15e74d6d4L ^ 0x30321eb1a6472e40L);
    /**
     * First page of the current layout: the target the passes render into and the frame that
     * drawFrame presents.
     */
    private static Page scissorState;

    static {
        try {
            // The eight bytes of this seed, most significant first, become the DES key.
            long seed = key ^ (0xfbcf8bf32bb9a163L ^ 0xfbcfd13a6178cc4dL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the top i bytes, and >>>56 keeps the next one; for i
                // = 1 this yields bits 48 to 55.
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = factory.generateSecret(spec);
            // All-zero IV, matching the IV that decryptString uses per thread.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secret, iv);
            String[] decrypted = new String[5];
            int count = 0;
            String blob = "";
            int blobLength = blob.length();
            int chunkLength = 40;
            int offset = -1;
            boolean lastBlob = false;
            // each blob is a run of chunks, every chunk after the first prefixed by its length
            while (true) {
                // Offset starts at -1, so the first chunk begins at 0; later, ++offset steps past
                // the length character. With a first chunk of 40, substring(0, 40) is read, offset
                // becomes 40, charAt(40) gives the next length, and that chunk starts at 41.
                String chunk = blob.substring(++offset, offset + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the chunk turns back into its
                // raw ciphertext bytes.
                decrypted[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                // After the first blob is exhausted, the loop switches once to a second blob with
                // a starting chunk length of 16; lastBlob ends the loop after that blob.
                if (lastBlob) {
                    break;
                }
                blob = "";
                blobLength = blob.length();
                chunkLength = 16;
                offset = -1;
                lastBlob = true;
            }
            cipherTexts = decrypted;
            decodedCache = new String[5];
            context = GameClient.getInstance();
            // The resource location is decrypted with the initializer's own seed, before any
            // render call can use it.
            linkCache = new ResourceLocation(decryptLink0(-865659019 ^ -865644789,
                    0x7cbfe432b9c5b2d3L ^ 0x5fdfc350e36b89efL ^ seed));
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped; since it leaves a static initializer, the
            // class fails to initialize.
            throw rethrow(thrown);
        }
    }

    /** Call site target: decrypts the string once and pins it as the site's constant. */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String methodName,
            Object[] metaData) {
        // metaData holds the int and long arguments of the first call, packed by the collector
        // that bootstrapSite installs.
        String sibling = decryptString(((Integer) metaData[0]).intValue(), ((Long) metaData[1]).longValue());
        MethodHandle parent = MethodHandles.constant(String.class, sibling);
        Class[] path = new Class[2];
        path[0] = int.class;
        path[1] = long.class;
        // dropArguments keeps the (int, long) shape the call site requires, so later calls return
        // the constant without decrypting again.
        callSite.setTarget(MethodHandles.dropArguments(parent, 0, path));
        // The first call receives the value directly, because the new target only applies to later
        // invocations.
        return sibling;
    }

    /**
     * Scissors the given rectangle and renders it through the passes.
     *
     * @param x
     *            scissor x in scaled units.
     * @param y
     *            scissor y in scaled units.
     * @param w
     *            scissor width in scaled units.
     * @param h
     *            scissor height in scaled units.
     * @param sx
     *            value set on the first uniform of both passes.
     * @param sy
     *            unused by the passes.
     * @param sz
     *            unused by the passes.
     */
    public static void endScissor(int x, int y, int w, int h, float sx, float sy, float sz) {
        long seed = key ^ (0xd1872c1fed083d98L ^ 0xd187173045d247e2L);
        // The scaled resolution is re-read on every call, so a window resize is seen on the next
        // render.
        AspectRatio resolution = new AspectRatio(context);
        int scale = resolution.getScaleFactor();
        int width = resolution.getScaledWidth();
        int height = resolution.getScaledHeight();
        // Rebuilds when the scale or scaled size changed, or when a previous build left either
        // field null.
        if (lastScaleFactor != scale || lastScaledWidth != width || lastScaledHeight != height || scissorState == null
                || renderer == null) {
            initBackend();
        }
        // Recorded even when initBackend failed, so a failed rebuild is only retried while a field
        // is still null.
        lastScaleFactor = scale;
        lastScaledWidth = width;
        lastScaledHeight = height;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // OpenGL places the scissor origin at the bottom left, so y is flipped. With scale 2,
        // displayHeight 1080, y 10 and h 50, the box starts at 1080 - 20 - 100 = 960 and spans 100
        // pixels, covering rows 20 to 120 from the top.
        GL11.glScissor(x * scale, context.displayHeight - y * scale - h * scale, w * scale, h * scale);
        applyBlend(sx, sy, sz);
        // The passes render into the first page, which is bound with its viewport.
        scissorState.bindAndViewport(true);
        // Runs the pass chain with the timer's output value.
        renderer.update(context.timer.output);
        // Rebinds the main framebuffer so later drawing goes to the screen; unlike beginScissor,
        // the page is neither reset nor drawn here.
        context.getFramebuffer().bindAndViewport(true);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /** Decodes the modified UTF-8 produced by the string cipher. */
    private static String decodeBytes(byte[] cipherText) {
        int count = 0;
        char[] chars = new char[cipherText.length];
        for (int i = 0; i < cipherText.length; i++) {
            int value;
            // Values below 192 are copied as single chars; this also covers stray continuation
            // bytes from 128 to 191.
            if ((value = 255 & cipherText[i]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                // Two-byte form: bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 233.
                chars[count++] = (char) ((char) (value & 31) << 6 | (char) (cipherText[++i] & 63));
            } else if (i < cipherText.length - 2) {
                chars[count++] = (char) ((char) (value & 15) << 12
                        | (char) (cipherText[++i] & 63) << 6 | (char) (cipherText[++i] & 63));
            }
        }
        // count can be smaller than the array, because a multi-byte sequence yields one char.
        return new String(chars, 0, count);
    }

    /**
     * Builds a layout sized to the full display in pixels and takes its first page as
     * scissorState. Any Exception ends the build silently, leaving whichever fields were assigned
     * before it.
     */
    public static void initBackend() {
        try {
            renderer = new BookLayout(context.getTextureManager(), context.getResourceManager(),
                    context.getFramebuffer(), linkCache);
            renderer.resize(context.displayWidth, context.displayHeight);
            scissorState = (Page) renderer.getPages().get(0);
        } catch (Exception e) {
            return;
        }
    }

    /** Clears the pass output, renders the scissored region and draws the result to the screen. */
    public static void beginClipped(int x, int y, int w, int h, float sx) {
        long seed = key ^ (0xc4a5de3da9f9fe05L ^ 0xc4a5d84bffae56c2L);
        AspectRatio resolution = new AspectRatio(context);
        int scale = resolution.getScaleFactor();
        int width = resolution.getScaledWidth();
        int height = resolution.getScaledHeight();
        if (lastScaleFactor != scale || lastScaledWidth != width || lastScaledHeight != height || scissorState == null
                || renderer == null) {
            initBackend();
        }
        lastScaleFactor = scale;
        lastScaledWidth = width;
        lastScaledHeight = height;
        // Applied before the scissor is enabled, so it acts on the whole page and not only on the
        // box.
        scissorState.applyState();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x * scale, context.displayHeight - y * scale - h * scale, w * scale, h * scale);
        applyBlend(sx, 0.0F, 0.0F);
        scissorState.bindAndViewport(true);
        renderer.update(context.timer.output);
        context.getFramebuffer().bindAndViewport(true);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GlStateManager.enableBlend();
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA for color; 0 and 1 (GL_ZERO,
        // GL_ONE) keep the destination alpha unchanged.
        GlStateManager.blendFuncSeparate(770, 771, 0, 1);
        // Presents the page over the full display.
        scissorState.drawFrame(context.displayWidth, context.displayHeight, false);
        GlStateManager.disableBlend();
        // Leaves the current matrix multiplied by the scale factor in x and y, with z scaled by
        // zero; the caller's matrix state changes.
        GL11.glScalef(scale, scale, 0.0F);
    }

    /**
     * Used by disposeAll as a method reference for each section.
     */
    private static void releaseSlot(Scene section) {
        section.getLayers().release();
    }

    private static void applyBlend(float sx, float sy, float sz) {
        // XORed into the long argument of each name lookup below; each name is resolved once, then
        // taken from its call site.
        long seed = key ^ (0xd9219dc431762f9cL ^ 0xd921e53187469983L);
        // Both sections receive sx on their first uniform.
        renderer.getSections().get(0).getLayers()
                .getUniform(decryptLink1(-674081741 ^ -674072879, 0x9788076a9d22a234L ^ 0xcfa61a4cba6538a4L ^ seed))
                .set(sx);
        renderer.getSections().get(1).getLayers()
                .getUniform(decryptLink2(1316839499 ^ 1316842465, 0x5aa0a1ef3da323faL ^ 0x56b8f4700879027L ^ seed))
                .set(sx);
        // Section 0 gets the pair (1, 0) and section 1 gets (0, 1) on their second uniform.
        renderer.getSections().get(0).getLayers()
                .getUniform(decryptLink3(-1140665578 ^ -1140674150, 0xc881d28beac78ee6L ^ 0xa112127df039d41bL ^ seed))
                .set(1.0F, 0.0F);
        renderer.getSections().get(1).getLayers()
                .getUniform(decryptLink4(105029128 ^ 105029887, 0xb4f2a56947bea9aaL ^ 0xe5c214089d1f2f2dL ^ seed))
                .set(0.0F, 1.0F);
    }

    /** Bootstrap for the string call sites; the target collects its arguments and resolves them once. */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A mutable site, so the first invocation can replace its own target with a constant.
        MutableCallSite index = new MutableCallSite(type);
        try {
            // The collector packs the call's arguments (int, long) into the Object[] that is the
            // fourth parameter of the handle's type.
            MethodHandle search = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] find = new Object[3];
            find[0] = lookup;
            find[1] = index;
            find[2] = name;
            // Binds lookup, site and name as the leading arguments; explicitCastArguments adapts
            // the Object result to the site's declared type.
            index.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(search, 0, find), type));
        } catch (Exception locate) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), locate);
        }
        return index;
    }

    /** Decrypts and caches one of the encrypted strings; ciphers are kept per thread. */
    private static String decryptString(int code, long seed) {
        try {
            // The index comes from code and the low 15 bits of seed; a value outside 0 to 4
            // throws, and rethrow passes that on.
            int index = code ^ (int) (seed & 0x7FFFL) ^ 6434;
            if (decodedCache[index] == null) {
                Object[] params;
                try {
                    // The boxed thread id is the map key.
                    Long threadId = Thread.currentThread().getId();
                    params = (Object[]) threadParams.get(threadId);
                    if (params == null) {
                        params = new Object[3];
                        params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        params[1] = SecretKeyFactory.getInstance("DES");
                        params[2] = new IvParameterSpec(new byte[8]);
                        threadParams.put(threadId, params);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[8];
                // Same key derivation as the static initializer: the seed's bytes, most
                // significant first.
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory) params[1]).generateSecret(spec);
                ((Cipher) params[0]).init(2, secret, (IvParameterSpec) params[2]);
                // ISO-8859-1 turns the stored chars back into one byte each.
                byte[] cipherBytes = cipherTexts[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeBytes(((Cipher) params[0]).doFinal(cipherBytes));
            }
            return decodedCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Releases the layers of every cached section. */
    public static void disposeAll() {
        long seed = key ^ (0xa07437fab9ba8cc0L ^ 0xa074627de4b5675aL);
        try {
            // Nothing to release if no layout was ever built.
            if (renderer == null) {
                return;
            }
        } catch (PayloadException e) {
            throw wrapError(e);
        }
        // renderer and scissorState stay set, so later render calls reuse them unless the size
        // changes.
        renderer.getSections().stream().forEach(ClipRenderer::releaseSlot);
    }

    /** Clears the pass output, renders the scissored region and draws it to the screen when enabled. */
    public static void beginScissor(int x, int y, int w, int h, float sx, float sy, float sz) {
        long seed = key ^ (0xf2d1739adbfe65efL ^ 0xf2d126288174d8ccL);
        AspectRatio resolution = new AspectRatio(context);
        int scale = resolution.getScaleFactor();
        int width = resolution.getScaledWidth();
        int height = resolution.getScaledHeight();
        // The size change is computed before the TextureBinder gate.
        boolean changed = lastScaleFactor != scale || lastScaledWidth != width || lastScaledHeight != height;
        if (changed || scissorState == null || renderer == null) {
            initBackend();
        }
        lastScaleFactor = scale;
        lastScaledWidth = width;
        lastScaledHeight = height;
        // The rebuild and size tracking above still run when this returns early, so state stays
        // current even while nothing is drawn.
        boolean active = TextureBinder.isActive();
        if (!active) {
            return;
        }
        // Applied to the page before scissoring, as in beginClipped.
        scissorState.applyState();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x * scale, context.displayHeight - y * scale - h * scale, w * scale, h * scale);
        applyBlend(sx, sy, sz);
        scissorState.bindAndViewport(true);
        renderer.update(context.timer.output);
        context.getFramebuffer().bindAndViewport(true);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GlStateManager.enableBlend();
        // Separate blend factors for color and alpha; the destination alpha is kept.
        GlStateManager.blendFuncSeparate(770, 771, 0, 1);
        scissorState.drawFrame(context.displayWidth, context.displayHeight, false);
        GlStateManager.disableBlend();
        // Leaves the current matrix scaled, as in beginClipped.
        GL11.glScalef(scale, scale, 0.0F);
    }

    /** Renders the scissored region without clearing it or drawing it to the screen. */
    public static void endClipped(int x, int y, int w, int h, float sx) {
        long seed = key ^ (0x936eefa0e96ec358L ^ 0x936ef8e1b0652399L);
        AspectRatio resolution = new AspectRatio(context);
        int scale = resolution.getScaleFactor();
        int width = resolution.getScaledWidth();
        int height = resolution.getScaledHeight();
        if (lastScaleFactor != scale || lastScaledWidth != width || lastScaledHeight != height || scissorState == null
                || renderer == null) {
            initBackend();
        }
        lastScaleFactor = scale;
        lastScaledWidth = width;
        lastScaledHeight = height;
        // The box is set before the test is enabled, and glScissor stores the box either way.
        GL11.glScissor(x * scale, context.displayHeight - y * scale - h * scale, w * scale, h * scale);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // applyBlend reads only the first value.
        applyBlend(sx, 1.0F, 0.0F);
        scissorState.bindAndViewport(true);
        renderer.update(context.timer.output);
        context.getFramebuffer().bindAndViewport(true);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Returns its argument unchanged, for use in a throw expression.
     */
    private static PayloadException wrapError(PayloadException error) {
        return error;
    }

    /**
     * T is inferred as RuntimeException at call sites, so checked throwables propagate without
     * being declared; the method never returns, and writing throw rethrow(x) satisfies the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the linked call site; the first call links it through bootstrapHandle, and
     * every later call reuses the stored result.
     */
    private static String decryptLink0(int code, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored as well, so every later call rethrows the same error
                // from get().
                linked = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact type (int, long)String, which site() checked when
            // linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            // The target's throwable is passed on unchanged.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a static method of this class, looked up with the bootstrapType signature.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ClipRenderer.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError before they are
                // stored.
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap shape: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string call site: (int, long) returning String.
     */
    private static MethodType decryptType() {
        Class[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as decryptLink0, using cell 2.
     */
    private static String decryptLink1(int code, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as decryptLink0, using cell 3.
     */
    private static String decryptLink2(int code, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as decryptLink0, using cell 4.
     */
    private static String decryptLink3(int code, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as decryptLink0, using cell 5.
     */
    private static String decryptLink4(int code, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 6 caches a static method of this class with the constantType signature, used by
     * bootstrapSite as the site's first target.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, MethodHandles.lookup().findStatic(ClipRenderer.class, "", constantType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(6, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType constantType() {
        Class[] parameters = new Class[4];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Holds a linked value or the LinkageError raised while linking it. Cells 0 and 2 to 5 hold
     * call sites, and cells 1 and 6 hold method handles.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a cell; a thread that loses a race
            // returns the winner's entry.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every access instead of the value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals arguments[2]. Errors pass through unchanged; other throwables
         * are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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
         * Accepts only a bootstrap whose first parameter is Lookup, and passes its result through
         * the identity handle of the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    MethodHandle identity = MethodHandles.identity((Class) arguments[2]);
                    return identity.invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, and later checks override
         * earlier ones. For example, a NoSuchMethodException without a cause becomes a
         * NoSuchMethodError caused by that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
