/*
 * Draws a timed popup panel that slides down from the top edge with an entity icon, a heading and
 * a title, and resolves its own text through DES-encrypted string tables. attach and rebind set
 * the text, entity and start time; render turns elapsed time over 3000 into progress, moves the
 * panel, and clears startTime once a non-active popup leaves its span. The static block decrypts a
 * packed table into ENCRYPTED_STRINGS at class load. textureKey and labelKey each link a mutable
 * call site through bootstrap and resolve, and the site then returns a constant after its first
 * lookup. Linkage keeps each linked handle or linkage error in a shared atomic array so later
 * calls reuse them.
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

public class Overlay extends ChatBase {

    /**
     * Seed XOR-ed with fixed constants to form the table's DES key and the key arguments passed to
     * textureKey and labelKey; its value is whatever Bootstrap3.create(...).scale(...) returns.
     */
    private static final long KEY_SEED = Bootstrap3.create(0x734DC92C4798CC92L, 0xC9C7BF58F63BB80EL,
            MethodHandles.lookup().lookupClass()).scale(0xE8958C567846L);
    private static final String[] ENCRYPTED_STRINGS;
    private static final String[] DECRYPTED_STRINGS;
    /**
     * Per-thread Cipher, key factory and IV for decrypt, keyed by thread id, so each thread reuses
     * its own Cipher instead of sharing one.
     */
    private static final Map<Long, Object[]> CIPHER_CACHE;
    private static final ResourceIdentifier texture;

    private String label;

    private String title;

    /**
     * Scaled screen width from setupView; render places the 160-wide panel at originX - 160,
     * against the right edge.
     */
    private int originX;

    private int originY;

    /**
     * Time from GameClient.currentTime at which the slide starts; 0 marks the popup idle, and
     * render returns at once while it is 0.
     */
    private long startTime;

    /**
     * Set by rebind: render then caps progress at 0.5 so the panel stays shown, and draws title as
     * wrapped text instead of two centred lines.
     */
    private boolean active;

    private GameClient context;

    private LayerPipeline layer;

    private RegistryEntry entity;

    static {
        try {
            long key = KEY_SEED ^ 0x2257D6F2D9A9L;
            CIPHER_CACHE = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // keyBytes is the key in big-endian order: shifting left by i*8 and then right by 56
            // leaves byte i, so for i = 1 bits 55..48 land in keyBytes[1].
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // DES in CBC mode with an IV of eight zero bytes; decrypt uses the same scheme with
            // its own key.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // the packed table holds length-prefixed encrypted chunks
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int length = packed.length();
            // The first chunk is 88 chars long; each later chunk's length is read from the char
            // just before it.
            int chunk = 88;
            // offset starts at -1 and is pre-incremented, so each pass begins one char past the
            // length char read at the end of the previous pass.
            int offset = -1;
            while (true) {
                offset++;
                String part = packed.substring(offset, offset + chunk);
                // ISO-8859-1 maps each char 0..255 back to one byte, restoring the raw ciphertext
                // before DES decryption.
                strings[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(offset);
            }
            ENCRYPTED_STRINGS = strings;
            // Filled lazily by decrypt, one slot per entry of ENCRYPTED_STRINGS.
            DECRYPTED_STRINGS = new String[2];
            // Calling textureKey here links its call site during class initialisation.
            texture = new ResourceIdentifier(textureKey(18141, 0x49A8952220B77890L ^ key));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs on a call site's first use with arguments holding the int index and long key; it
     * decrypts once, then retargets the site to a constant that drops both arguments, so later
     * calls return the same String without decrypting.
     */
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * The initial target is resolve with lookup, site and name bound in front and the call's own
     * arguments collected into an Object[]; explicitCastArguments adapts the boxed arguments and
     * Object result to the site's type, here (int, long)String.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    private static String decrypt(int index, long key) {
        try {
            // Both arrays hold two entries, so index mixed with the key's low 15 bits and 28328
            // must yield 0 or 1.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 28328;
            // A slot is decrypted once and then served from DECRYPTED_STRINGS.
            if (DECRYPTED_STRINGS[slot] == null) {
                Object[] ciphers;
                try {
                    Long threadId = Thread.currentThread().getId();
                    ciphers = CIPHER_CACHE.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        CIPHER_CACHE.put(threadId, ciphers);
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
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
                byte[] bytes = ENCRYPTED_STRINGS[slot].getBytes("ISO-8859-1");
                DECRYPTED_STRINGS[slot] = decode(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return DECRYPTED_STRINGS[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String decode(byte[] bytes) {
        int count = 0;
        int length;
        // chars is sized to the byte count because every char takes at least one byte; count trims
        // the unused tail.
        char[] chars = new char[length = bytes.length];
        int pos = 0;
        while (pos < length) {
            int lead;
            // Leads below 192 become one char as they are, including 128..191. A lead below 224
            // takes two bytes, 5 bits plus 6: C3 A9 gives (3 << 6) | 41 = 233, 'é'.
            if ((lead = 255 & bytes[pos]) < 192) {
                chars[count++] = (char) lead;
            } else if (lead < 224) {
                char high = (char) ((char) (lead & 31) << 6);
                pos++;
                chars[count++] = (char) (high | (char) (bytes[pos] & 63));
            } else if (pos < length - 2) {
                char high = (char) ((char) (lead & 15) << 12);
                pos++;
                char mid = (char) (high | (char) (bytes[pos] & 63) << 6);
                pos++;
                chars[count++] = (char) (mid | (char) (bytes[pos] & 63));
            }
            pos++;
        }
        return new String(chars, 0, count);
    }

    /**
     * Keeps the client and its layer pipeline, which render uses for textures, fonts and the
     * entity icon.
     */
    public Overlay(GameClient input) {
       this.context = input;
       this.layer = input.getLayers();
    }

    public void attach(RegistryEntry input) {
       // active is false, so the popup runs its full span once and then clears itself.
       this.label = Lang.format(labelKey(22118, 0x77B825D946E0D0BBL ^ (KEY_SEED ^ 0x3BB9E0FB6138L)), new Object[0]);
       this.title = input.derive().getText();
       this.startTime = GameClient.currentTime();
       this.entity = input;
       this.active = false;
    }

    /**
     * A zero startTime makes render return before drawing anything.
     */
    public void detach() {
       this.entity = null;
       this.startTime = 0L;
    }

    public void rebind(RegistryEntry input) {
       this.label = input.derive().getText();
       this.title = input.getDisplayName();
       // Starting 2500 ahead makes progress negative at first, and the panel sits far above the
       // screen. At progress -0.833 the panel is y ≈ -124000, at 0 it is -36, and from 0.125 on it
       // is at 0, fully shown.
       this.startTime = GameClient.currentTime() + 2500L;
       this.entity = input;
       this.active = true;
    }

    public void render() {
       // a non-zero flow state skips the clamping, the view setup and the text
       int flowState = Flags.state();
       if (flowState == 0 && this.entity == null) {
          return;
       }
       if (this.startTime == 0L || GameClient.getInstance().player == null) {
          return;
       }

       // 1500 after startTime gives progress 0.5, the middle of the span.
       double progress = (GameClient.currentTime() - this.startTime) / 3000.0D;
       boolean depthWrite;
       if (flowState != 0) {
          depthWrite = this.active;
       } else {
          if (this.active) {
             if (progress > 0.5D) {
                progress = 0.5D;
             }
          } else if (progress < 0.0D || progress > 1.0D) {
             this.startTime = 0L;
             return;
          }

          this.setupView();
          GlStateManager.pushMatrix();
          depthWrite = false;
       }

       GlStateManager.depthMask(depthWrite);
       double slide = progress * 2.0D;
       int x;
       if (flowState != 0) {
          x = slide > 1.0D ? 1 : slide == 1.0D ? 0 : -1;
       } else {
          // Folding at 1 makes slide rise and fall, 0 → 1 → 0 across the span.
          if (slide > 1.0D) {
             slide = 2.0D - slide;
          }

          // 1 - 4s clamped at 0 and raised to the fourth power eases the panel in: s = 0 gives y =
          // -36, hidden behind its 32-pixel height, and s ≥ 0.25 gives y = 0.
          slide = 1.0D - slide * 4.0D;
          if (slide < 0.0D) {
             slide = 0.0D;
          }

          slide *= slide;
          slide *= slide;
          x = this.originX - 160;
       }
       int y = -(int) (slide * 36.0D);

       GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
       GlStateManager.enableTexture();
       this.context.getTextureManager().bindTexture(texture);
       GlStateManager.popMatrix();
       // Draws the 160×32 panel from the texture at u = 96, v = 202.
       this.drawTexturedModalRect((float) x, (float) y, 96, 202, 160, 32);
       if (flowState == 0) {
          if (this.active) {
             // Wrapped to 120 pixels wide, starting 30 right of the panel's edge to clear the
             // icon.
             this.context.fontRenderer.drawSplitString(this.title, x + 30, y + 7, 120, -1);
          } else {
             // -256 is 0xFFFFFF00 as an ARGB int, opaque yellow; -1 is opaque white.
             this.context.fontRenderer.drawCenteredString(this.label, x + 30, y + 7, -256);
             this.context.fontRenderer.drawCenteredString(this.title, x + 30, y + 18, -1);
          }
       }

       RenderState.renderLit();
       GlStateManager.popMatrix();
       GlStateManager.resetState();
       GlStateManager.enableBlend();
       GlStateManager.disableDepth();
       // The entity icon sits 8 pixels into the panel, inside the 30-pixel margin the text leaves.
       this.layer.renderEntity(this.entity.settings, x + 8, y + 8);
       GlStateManager.popMatrix();
       GlStateManager.depthMask(true);
       GlStateManager.disableBlend();
    }

    private void setupView() {
       // Resets viewport and both matrices, then rebuilds a top-left ortho view at the scaled size
       // from AspectRatio.
       GlStateManager.viewport(0, 0, this.context.width, this.context.height);
       // 5889 selects the projection matrix, 5888 the model-view matrix
       GlStateManager.matrixMode(5889);
       GlStateManager.loadIdentity();
       GlStateManager.matrixMode(5888);
       GlStateManager.loadIdentity();
       this.originX = this.context.width;
       this.originY = this.context.height;
       AspectRatio layout = new AspectRatio(this.context, this.context.width, this.context.height);
       this.originX = layout.getWidth();
       this.originY = layout.getHeight();
       // 256 is the depth-buffer bit, so only depth is cleared and earlier colour stays.
       GlStateManager.clear(256);
       GlStateManager.matrixMode(5889);
       GlStateManager.loadIdentity();
       // Depth range 1000..3000; the translate to -2000 places drawing mid-range.
       GlStateManager.ortho(0.0D, this.originX, this.originY, 0.0D, 1000.0D, 3000.0D);
       GlStateManager.matrixMode(5888);
       GlStateManager.loadIdentity();
       GlStateManager.translate(0.0F, 0.0F, -2000.0F);
    }

    /**
     * The unchecked cast lets a checked throwable escape undeclared and unwrapped; the return type
     * lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links the site in cell 0 on first call; a LinkageError is stored so every later call
     * rethrows it. invokeExact needs exactly the (int, long)String type that stringSiteType gives.
     */
    private static String textureKey(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // A reflective failure is converted by Linkage.failure and cached like a linkage
                // error.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Overlay.class, "", bootstrapType()), null);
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

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(Overlay.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match resolve's parameters, since findStatic looks it up by this type.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 3, a site of its own, so its constant never mixes with textureKey's.
     */
    private static String labelKey(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

    /**
     * Four cells: 0 texture site, 1 bootstrap handle, 2 resolver handle, 3 label site.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet makes the first stored entry win; a losing thread gets the winner's
            // entry, so all callers see one value per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a site whose target differs is
                // rejected, and any non-Error failure is wrapped in BootstrapMethodError.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the matching error is built, e.g.
            // NoSuchMethodException becomes NoSuchMethodError, with the underlying cause attached.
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
}
