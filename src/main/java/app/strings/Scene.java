/*
 * Renders a full-screen pass. A Scene collects named values with screen positions, and draw hands
 * them to a TextureAtlas together with the input page, a transform, sizes and an opacity, then
 * draws one quad into the output page and unbinds everything afterwards. The names used in draw
 * come from decryptSite0 through decryptSite6; each links a MutableCallSite once and keeps it in a
 * LinkageCell slot. On its first call a site's target runs bootstrapConstant, which decrypts one
 * entry with DES through decrypt and rebinds the site to a constant. The static initializer must
 * finish before any decrypt call, since it fills encryptedStrings and sizes decryptedCache.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Owns the TextureAtlas it builds and releases it in dispose; the two Page objects come from the
 * caller and are only bound and unbound here.
 */
public class Scene {
    /**
     * Input page: it is handed to the atlas as a value and its texture size is sent during draw.
     */
    public final Page viewport;
    /**
     * labels, values, xs and ys are parallel, so entry i in each describes one item; add appends
     * to all four so their sizes stay equal, which the loop in draw relies on.
     */
    private final List labels;
    /**
     * Values may be any object; those that are Page instances also get their textures unbound at
     * the end of draw.
     */
    private final List values = Lists.newArrayList();
    private final List xs;
    private final List ys;
    private final TextureAtlas layers;
    /**
     * Stays null until setTransform is called; draw passes whatever is stored, null included.
     */
    private javax.vecmath.l transform;
    /**
     * Output page: draw binds it as the render target and sizes the GL viewport to its texture.
     */
    public final Page overlay;
    /**
     * Filled by the static initializer in chunk order; decrypt reads it by the index it derives
     * from its arguments.
     */
    private static final String[] encryptedStrings;
    /**
     * Same length as encryptedStrings; a null slot means that string has not been produced yet.
     */
    private static final String[] decryptedCache;
    /**
     * Maps a thread id to an Object[] of cipher, key factory and IV, so each thread reuses its own
     * Cipher instead of sharing one.
     */
    private static final Map cipherCache;

    /**
     * Declared before the static block, so this initializer runs first and the block can mix key
     * into its own key bits; unmixedKey in draw is derived from it as well.
     */
    private static final long key = Bootstrap3.create(0x86008e1974a657aaL ^ 0x116b45fac9362943L, 0xbac6752a8a260b0aL ^ 0x81296b22c294c84cL, MethodHandles.lookup().lookupClass()).scale(0x4D1EC53AC5C45EB8L ^ 0x4D1EC43EC1D40D8EL);

    /**
     * If building the TextureAtlas throws LoadException, the constructor aborts and no Scene is
     * returned.
     */
    public Scene(ContentProvider provider, String locationsFile, Page input, Page output) throws LoadException {
        this.labels = Lists.newArrayList();
        this.xs = Lists.newArrayList();
        this.ys = Lists.newArrayList();
        this.layers = new TextureAtlas(provider, locationsFile);
        this.viewport = input;
        this.overlay = output;
    }

    /**
     * add(size, e) inserts at the end, so each call is a plain append; x and y are boxed to
     * Integer and unboxed again by the int casts in draw. Duplicate keys are not merged, and draw
     * puts each one in list order.
     */
    public void add(final String key, final Object value, final int x, final int y) {
        this.labels.add(this.labels.size(), key);
        this.values.add(this.values.size(), value);
        this.xs.add(this.xs.size(), x);
        this.ys.add(this.ys.size(), y);
    }

    /**
     * Only the atlas is released; the caller keeps ownership of both pages.
     */
    public void dispose() {
        this.layers.dispose();
    }

    /**
     * Resets fixed-function state to a known baseline before the pass: white color, no blending,
     * depth test, alpha test, fog or lighting, and texturing on with no texture bound.
     */
    private void setupGl() {
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.disableBlend();
        GlStateManager.disableDepth();
        GlStateManager.disableAlpha();
        GlStateManager.disableFog();
        GlStateManager.disableLighting();
        GlStateManager.disableColorMaterial();
        GlStateManager.enableTexture2D();
        GlStateManager.bindTexture(0);
    }

    public void draw(final float opacity) {
        // Each name lookup below XORs further constants into this value to form the long argument
        // for its call site.
        long unmixedKey = key ^ (0xFDCAFC7D00D84E75L ^ 0xfdcaeb28a58fe51fL);

        this.setupGl();
        this.viewport.unbind();

        final float viewportWidth;
        final float viewportHeight;
        viewportWidth = (float)this.overlay.textureWidth;
        viewportHeight = (float)this.overlay.textureHeight;
        // The viewport and the quad both use the overlay's texture size, e.g. a 1280x720 overlay
        // gives glViewport(0, 0, 1280, 720) and a quad covering that same rectangle.
        GlStateManager.viewport(0, 0, (int)viewportWidth, (int)viewportHeight);

// The input page is registered first, then each item: its label with its value, and a per-index
// entry whose name ends in the decimal index, e.g. index 3 appends "3", which receives that item's
// x and y.
try{    this.layers.putValue(decryptSite0(541172783 ^ 541186221, 0x62a9692a5777c97bL ^ 0xf1164302a0ded0L ^ unmixedKey), this.viewport);
        for (int i = 0; i < this.values.size(); ++i) {
            this.layers.putValue((String)this.labels.get(i), this.values.get(i));
            this.layers.getSprite(decryptSite1(-1386126170 ^ -1386138952, 0x6975547812455ba3L ^ 0x588d2a13e8326691L ^ unmixedKey) + i).putFloat2((int)this.xs.get(i), (int)this.ys.get(i));
        }
}catch (PayloadException ca){ throw passThrough(ca);}

// Any PayloadException from these calls is rethrown unchanged through passThrough, like the one
// from the loop above.
try{    this.layers.getSprite(decryptSite2(-1533528863 ^ -1533528192, 0x1ba8a60d94487a5aL ^ 0x658563f7c63f1211L ^ unmixedKey)).putValue(this.transform);
        this.layers.getSprite(decryptSite3(-705434091 ^ -705461037, 0x72af607ab78d2789L ^ 0x709c47fec47ca660L ^ unmixedKey)).putFloat2(this.viewport.textureWidth, this.viewport.textureHeight);
        this.layers.getSprite(decryptSite4(-1896996958 ^ -1896987990, 0x7bbef9cc468758b9L ^ 0x5743767357fb6e9fL ^ unmixedKey)).putFloat2(viewportWidth, viewportHeight);
        // Opacity is passed through as given, with no clamping here.
        this.layers.getSprite(decryptSite5(-550332822 ^ -550334114, 0xd11ca5353c477dbdL ^ 0xdf1a95bddf4c11a4L ^ unmixedKey)).putFloat1(opacity);

        final GameClient client = GameClient.getInstance();
        // Display size comes from the GameClient instance and is separate from the overlay size
        // used for the viewport.
        this.layers.getSprite(decryptSite6(274049536 ^ 274065647, 0x513d0f07ab3d752eL ^ 0x5f544e8c9bf25ceaL ^ unmixedKey)).putFloat2(client.displayWidth, client.displayHeight);

        // activate follows every put, so the atlas is active with this frame's values when the
        // quad is drawn.
        this.layers.activate();

        this.overlay.applyState();
        // The overlay becomes the render target only now, after the atlas is active.
        this.overlay.bindAndViewport(false);

        // Depth writes stay off while the quad is drawn and are turned back on afterwards; the
        // color mask allows all channels both times.
        GlStateManager.depthMask(false);
        GlStateManager.colorMask(true, true, true, true);

        final Tessellator tessellator = Tessellator.getDefault();
        final BufferBuilder buffer = tessellator.getData();
        buffer.beginDefault();
        // -1 sets every bit of the packed color, so all four channels are at their maximum.
        buffer.setPackedColor(-1);
        // Four corners cover 0..w by 0..h at z 500, given in the order (0,h), (w,h), (w,0), (0,0).
        buffer.writeVertex(0.0, viewportHeight, 500.0);
        buffer.writeVertex(viewportWidth, viewportHeight, 500.0);
        buffer.writeVertex(viewportWidth, 0.0, 500.0);
        buffer.writeVertex(0.0, 0.0, 500.0);
        tessellator.process();

        GlStateManager.depthMask(true);
        GlStateManager.colorMask(true, true, true, true);

        // Teardown follows the setup: the atlas is reset, the target is unbound, and the textures
        // of the input page and of any Page values are unbound; other values are left as they are.
        this.layers.reset();
        this.overlay.unbind();
        this.viewport.unbindTexture();
        for (final Object value : this.values) {
            if (value instanceof Page) {
                ((Page)value).unbindTexture();
            }
        }

    }catch (PayloadException first){ try {
		// passThrough returns its argument, so the inner catch receives this same exception object
		// and throws it again.
		throw passThrough(first);
	} catch (PayloadException e) {
		throw passThrough(e);
	}}

}
	/**
	 * Returns its argument, so callers can write throw passThrough(e) and the original exception
	 * propagates with its stack trace.
	 */
	private static PayloadException passThrough(PayloadException ca) {
		return ca;
	}

	/**
	 * Returns the same atlas that draw uses, not a copy.
	 */
	public TextureAtlas getLayers() {
        return this.layers;
    }

    /**
     * Stores the reference only; it is read on the next draw.
     */
    public void setTransform(final javax.vecmath.l transform) {
        this.transform = transform;
    }

    // Decrypts the packed string groups; each chunk after the first is prefixed by its length.
    static {
        // Runs once at class initialization; any failure is thrown as is through rethrow, so the
        // class fails to initialize.
        try {
            cipherCache = new HashMap(13);
            final long keyBits = key ^ (0xe9a8a36b964c083aL ^ 0xe9a8a69327933d60L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] rawKey = new byte[8];
            // Key bytes are taken big-endian from keyBits: e.g. 0x0102030405060708 gives {1, 2, 3,
            // 4, 5, 6, 7, 8}, because shifting left by 8*i and then right by 56 isolates byte i.
            rawKey[0] = (byte)(keyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                rawKey[i] = (byte)(keyBits << i * 8 >>> 56);
            }
            final DESKeySpec spec = new DESKeySpec(rawKey);
            final SecretKey secretKey = factory.generateSecret(spec);
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the same IV decrypt uses.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            final String[] decoded = new String[7];
            int offset = 0;
            String packed = "";
            int length = "".length();
            // The first chunk of each group has a fixed length of 16; counter starts at -1 so the
            // increment at the top of the loop lands on the first character, and for later chunks
            // it steps past the length character.
            int tag = 16;
            int counter = -1;
            boolean secondGroup = false;
            while (true) {
                ++counter;
                final String encoded = packed.substring(counter, counter + tag);
                // Each decrypted chunk is decoded, interned and stored at the next slot, so the
                // array order matches chunk order across both groups.
                decoded[offset++] = decode(cipher.doFinal(encoded.getBytes("ISO-8859-1"))).intern();
                counter += tag;
                if (counter < length) {
                    tag = packed.charAt(counter);
                    continue;
                }
                // When the first group runs out, the state is reset for the second group; the flag
                // ends the loop once the second group is used up.
                if (secondGroup) {
                    break;
                }
                packed = "";
                length = "".length();
                tag = 16;
                counter = -1;
                secondGroup = true;
            }
            encryptedStrings = decoded;
            // Cache slots start null and are filled on demand by decrypt.
            decryptedCache = new String[encryptedStrings.length];
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Turns decrypted bytes back into characters of one, two or three bytes each.
    private static String decode(final byte[] bytes) {
        // count tracks the characters written and can fall behind i, since a multi-byte sequence
        // yields one char; only the first count chars are returned.
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int value = 0xFF & bytes[i];
            // Bytes below 0xC0 map straight to a char; 0xC0 to 0xDF start a two-byte sequence and
            // 0xE0 and up a three-byte one. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            if (value < 0xC0) {
                chars[count++] = (char)value;
            } else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
            } else if (i < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++i;
                final char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
                ++i;
                chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * n2 serves twice: masked and XORed into n to form the index, and in full as the 64-bit DES
     * key, so both arguments must match a stored entry.
     */
    private static String decrypt(final int n, final long n2) {
        final long keyBits = n2 & (0x40DFA9B7BBE6CC91L ^ 0x40dfa9b7bbe6b36eL);
        int idx = n ^ (int)keyBits ^ (-2054315031 ^ -2054323037);
        // Later calls for the same index return the stored string without touching the cipher.
        if (Scene.decryptedCache[idx] == null) {
            Object[] cipherEntry = null;
            try {
                // Ciphers are kept per thread id because a Cipher holds state between init and
                // doFinal.
                final Long threadId = Thread.currentThread().getId();
                cipherEntry = (Object[])Scene.cipherCache.get(threadId);
                if (cipherEntry == null) {
                    cipherEntry = new Object[3];
                    cipherEntry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    cipherEntry[1] = SecretKeyFactory.getInstance("DES");
                    cipherEntry[2] = new IvParameterSpec(new byte[8]);
                    Scene.cipherCache.put(threadId, cipherEntry);
                }
            }
            catch (Exception exception) {
                throw new RuntimeException("", exception);
            }
            final byte[] rawKey = new byte[8];
            rawKey[0] = (byte)(n2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                rawKey[i] = (byte)(n2 << i * 8 >>> 56);
            }
            try {
                final DESKeySpec spec = new DESKeySpec(rawKey);
                final SecretKey secretKey = ((SecretKeyFactory)cipherEntry[1]).generateSecret(spec);
                ((Cipher)cipherEntry[0]).init(2, secretKey, (IvParameterSpec)cipherEntry[2]);
                // ISO-8859-1 turns each stored char below 256 back into exactly one byte.
                final byte[] encrypted = Scene.encryptedStrings[idx].getBytes("ISO-8859-1");
                Scene.decryptedCache[idx] = decode(((Cipher)cipherEntry[0]).doFinal(encrypted));
            }
            catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }
        return Scene.decryptedCache[idx];
    }

    /**
     * Runs on a site's first invocation, with array holding the int and long arguments; after
     * decrypting, it swaps the site's target for a constant that ignores both arguments, so later
     * calls through getTarget skip decryption.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] array) {
        final String value = decrypt((int)array[0], (long)array[1]);
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return value;
    }

    /**
     * Builds a site typed (int, long) String whose first target collects both arguments into an
     * Object[] and calls bootstrapConstant with lookup, site and name already bound;
     * explicitCastArguments adapts the Object result to String.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle collector = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, new Object[] { lookup, site, name }), type));
            return site;
        }
        catch (Exception ex) {
            // Failures are wrapped in RuntimeException with the name and type in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), ex);
        }
    }

    /**
     * Always throws; the unchecked cast lets a checked Throwable leave without a throws clause,
     * and the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

	/**
	 * One slot per linked item, holding either a value or the LinkageError from linking it. Slot 0
	 * holds the bootstrapConstant handle, slot 2 the bootstrapSite handle, and slots 1 and 3 to 8
	 * the sites of decryptSite0 to decryptSite6.
	 */
	private static final class LinkageCell {
	    LinkageCell(Object aValue, LinkageError anError) {
	        value = aValue;
	        error = anError;
	    }
	
	    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(
	            9);
	
	    static LinkageCell keep(int idx, Object linkedValue, LinkageError linkedError) {
	        // compareAndSet keeps the first cell stored; a thread that loses the race reads the
	        // winner's cell, so every caller sees one result per slot.
	        cells.compareAndSet(idx, null, new LinkageCell(linkedValue, linkedError));
	        return cells.get(idx);
	    }
	    
		final Object value;
	    final LinkageError error;
	
	    Object get() {
	        // A stored error is thrown on every call, so a failed link is never retried.
	        if (error != null) {
	            throw error;
	        }
	        return value;
	    }
	
	    /**
	     * Requires the bootstrap to return a CallSite whose target type equals
	     * bootstrapArguments[2]; Errors pass through and any other throwable becomes a
	     * BootstrapMethodError.
	     */
	    static Object site(MethodHandle bootstrapMethod,
	            Object... bootstrapArguments) {
	        try {
	            Object constructed = bootstrapMethod
	                    .invokeWithArguments(bootstrapArguments);
	            if (!(constructed instanceof CallSite)) {
	                throw new ClassCastException();
	            }
	            if (!((CallSite) constructed).getTarget().type()
	                    .equals(bootstrapArguments[2])) {
	                throw new WrongMethodTypeException();
	            }
	            return constructed;
	        }
	        catch (Error e) {
	            throw e;
	        }
	        catch (Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }
	
	    /**
	     * Checks that the bootstrap takes at least two parameters with a Lookup first, then runs
	     * it and casts the result to the Class in bootstrapArguments[2] through an identity
	     * handle.
	     */
	    static Object constant(MethodHandle bootstrapMethod,
	            Object... bootstrapArguments) {
	        try {
	            MethodType bootstrapType = bootstrapMethod.type();
	            if (bootstrapType.parameterCount() < 2
	                    || bootstrapType.parameterType(0) != MethodHandles.Lookup.class) {
	                throw new BootstrapMethodError();
	            }
	            Class<?> constantType = (Class<?>) bootstrapArguments[2];
	            return MethodHandles.identity(constantType)
	                    .invoke(bootstrapMethod.invokeWithArguments(bootstrapArguments));
	        }
	        catch (Error e) {
	            throw e;
	        }
	        catch (Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }
	
	    /**
	     * A LinkageError cause is returned directly; otherwise the checks below pick the error
	     * type, defaulting to IncompatibleClassChangeError, and the cause chain is kept.
	     */
	    static LinkageError failure(ReflectiveOperationException cause) {
	        if (cause.getCause() instanceof LinkageError) {
	            return (LinkageError) cause.getCause();
	        }
	        LinkageError e = new IncompatibleClassChangeError(cause.getMessage());
	        if (cause instanceof IllegalAccessException) {
	            e = new IllegalAccessError(cause.getMessage());
	        }
	        if (cause instanceof NoSuchMethodException) {
	            e = new NoSuchMethodError(cause.getMessage());
	        }
	        if (cause instanceof NoSuchFieldException) {
	            e = new NoSuchFieldError(cause.getMessage());
	        }
	        e.initCause((cause.getCause() == null ? cause : cause.getCause()));
	        return e;
	    }
	    
	    /**
	     * The same unchecked rethrow as rethrow, used to let a Throwable from a site target leave
	     * the decryptSite methods.
	     */
	    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
        throw (T)error;
	    }
	}
	
	/**
	 * Resolved once and cached in slot 0; a lookup failure is cached too and thrown on each later
	 * call.
	 */
	private static MethodHandle bootstrapStringHandle() {
	    LinkageCell cell = LinkageCell.cells.get(0);
	    if (cell == null) {
	        try {
	            Object linked = MethodHandles.lookup().findStatic(Scene.class, "", bootstrapStringType());
	            cell = LinkageCell.keep(0, linked, null);
	        }
	        catch (ReflectiveOperationException error) {
	            cell = LinkageCell.keep(0, null, LinkageCell.failure(error));
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(0, null, error);
	        }
	    }
	    return (MethodHandle) cell.get();
	}

	/**
	 * Matches bootstrapConstant's parameters and its Object return, so the handle can be found and
	 * collected.
	 */
	private static MethodType bootstrapStringType() {
	    Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class,
	            Object[].class };
	    return MethodType.methodType(Object.class, parameters);
	}
	/**
	 * Links its site into slot 1 on first use, then invokes the current target with exactly (int,
	 * long); the first invocation decrypts and later ones return the constant.
	 */
	private static String decryptSite0(int first, long second) {
	    LinkageCell cell = LinkageCell.cells.get(1);
	    if (cell == null) {
	        try {
	            Object createdSite = LinkageCell.site(bootstrapSiteHandle(),
	                    MethodHandles.lookup(), "", decryptType());
	            cell = LinkageCell.keep(1, createdSite, null);
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(1, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(first,
	                second);
	    }
	    catch (Throwable throwable) {
	        throw LinkageCell.pass(throwable);
	    }
	}

	/**
	 * Cached in slot 2 in the same way as slot 0.
	 */
	private static MethodHandle bootstrapSiteHandle() {
	    LinkageCell cell = LinkageCell.cells.get(2);
	    if (cell == null) {
	        try {
	            Object linked = MethodHandles.lookup().findStatic(Scene.class, "", bootstrapSiteType());
	            cell = LinkageCell.keep(2, linked, null);
	        }
	        catch (ReflectiveOperationException error) {
	            cell = LinkageCell.keep(2, null, LinkageCell.failure(error));
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(2, null, error);
	        }
	    }
	    return (MethodHandle) cell.get();
	}

	/**
	 * Matches bootstrapSite's parameters and its CallSite return.
	 */
	private static MethodType bootstrapSiteType() {
	    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class,
	            MethodType.class };
	    return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Same pattern as decryptSite0 using slot 3; each of these methods has its own site, so each
	 * one keeps its own string.
	 */
	private static String decryptSite1(int first, long second) {
	    LinkageCell cell = LinkageCell.cells.get(3);
	    if (cell == null) {
	        try {
	            Object createdSite = LinkageCell.site(bootstrapSiteHandle(),
	                    MethodHandles.lookup(), "", decryptType());
	            cell = LinkageCell.keep(3, createdSite, null);
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(3, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(first,
	                second);
	    }
	    catch (Throwable throwable) {
	        throw LinkageCell.pass(throwable);
	    }
	}

	/**
	 * The site type that LinkageCell.site checks and that invokeExact needs, since invokeExact
	 * fails on any other shape.
	 */
	private static MethodType decryptType() {
	    Class<?>[] parameters = { Integer.TYPE, Long.TYPE };
	    return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as decryptSite0, using slot 4.
	 */
	private static String decryptSite2(int first, long second) {
	    LinkageCell cell = LinkageCell.cells.get(4);
	    if (cell == null) {
	        try {
	            Object createdSite = LinkageCell.site(bootstrapSiteHandle(),
	                    MethodHandles.lookup(), "", decryptType());
	            cell = LinkageCell.keep(4, createdSite, null);
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(4, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(first,
	                second);
	    }
	    catch (Throwable throwable) {
	        throw LinkageCell.pass(throwable);
	    }
	}

	/**
	 * Same pattern as decryptSite0, using slot 5.
	 */
	private static String decryptSite3(int first, long second) {
	    LinkageCell cell = LinkageCell.cells.get(5);
	    if (cell == null) {
	        try {
	            Object createdSite = LinkageCell.site(bootstrapSiteHandle(),
	                    MethodHandles.lookup(), "", decryptType());
	            cell = LinkageCell.keep(5, createdSite, null);
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(5, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(first,
	                second);
	    }
	    catch (Throwable throwable) {
	        throw LinkageCell.pass(throwable);
	    }
	}

	/**
	 * Same pattern as decryptSite0, using slot 6.
	 */
	private static String decryptSite4(int first, long second) {
	    LinkageCell cell = LinkageCell.cells.get(6);
	    if (cell == null) {
	        try {
	            Object createdSite = LinkageCell.site(bootstrapSiteHandle(),
	                    MethodHandles.lookup(), "", decryptType());
	            cell = LinkageCell.keep(6, createdSite, null);
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(6, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(first,
	                second);
	    }
	    catch (Throwable throwable) {
	        throw LinkageCell.pass(throwable);
	    }
	}

	/**
	 * Same pattern as decryptSite0, using slot 7.
	 */
	private static String decryptSite5(int first, long second) {
	    LinkageCell cell = LinkageCell.cells.get(7);
	    if (cell == null) {
	        try {
	            Object createdSite = LinkageCell.site(bootstrapSiteHandle(),
	                    MethodHandles.lookup(), "", decryptType());
	            cell = LinkageCell.keep(7, createdSite, null);
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(7, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(first,
	                second);
	    }
	    catch (Throwable throwable) {
	        throw LinkageCell.pass(throwable);
	    }
	}

	/**
	 * Same pattern as decryptSite0, using slot 8, the last of the nine in cells.
	 */
	private static String decryptSite6(int first, long second) {
	    LinkageCell cell = LinkageCell.cells.get(8);
	    if (cell == null) {
	        try {
	            Object createdSite = LinkageCell.site(bootstrapSiteHandle(),
	                    MethodHandles.lookup(), "", decryptType());
	            cell = LinkageCell.keep(8, createdSite, null);
	        }
	        catch (LinkageError error) {
	            cell = LinkageCell.keep(8, null, error);
	        }
	    }
	    try {
	        return (String) ((CallSite) cell.get()).getTarget().invokeExact(first,
	                second);
	    }
	    catch (Throwable throwable) {
	        throw LinkageCell.pass(throwable);
	    }
	}

}
