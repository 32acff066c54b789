/*
 * Draws an armour-style layer for each of an entity's four equipment slots: for each slot it picks
 * a model, binds a texture whose path comes from the item's mode label, draws tinted and plain
 * passes, and can finish with two animated overlay passes. Texture paths are formatted from
 * strings kept in an encrypted table, decrypted once per entry and reached through lazily linked
 * call sites that remember the linked site or its linkage error. Formatted paths map to shared
 * ResourceIdentifier objects through a static cache. Subclasses supply the two models through
 * initModels, which the constructor calls, and receive a per-slot hook through renderModel.
 */
package app.strings;

import com.google.common.collect.Maps;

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

public abstract class ModelRenderer3 implements RenderLayer
{

    /**
     * Second-stage ciphertexts produced by the static initializer; decryptString decrypts an entry
     * again under a key built from the caller's seed.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled plaintexts, parallel to encryptedStrings; a null entry means that entry has
     * not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Per-thread cipher objects keyed by thread ID: index 0 the Cipher, 1 the key factory, 2 the
     * IV. A thread creates them on its first decryption and reuses them, because a Cipher carries
     * state between init and doFinal.
     */
    private static final Map<Long, Object[]> threadCache;
    /**
     * Declared before the static block, so this initializer runs first and every seed derived from
     * key inside that block sees its final value.
     */
    private static final long key = Bootstrap3.create(0x71183945F4394BBEL ^ 0xD0A57028995A1DBL, 0x17BB3ADB8E98E57CL ^ 0x2879D06081A8C0B4L, MethodHandles.lookup().lookupClass()).scale(0x9F6F07D6AF3DD5A5L ^ 0x9F6FE6B5B2DC077EL);
    /**
     * Maps each formatted path string to one ResourceIdentifier, so repeated lookups of the same
     * path reuse one object instead of building a new one.
     */
    private static final Map<String, ResourceIdentifier> nameCache;
    /**
     * Owner of this layer: supplies the renderer whose attributes each model copies, and performs
     * the texture binds issued here.
     */
    private final LivingEntityRenderer manager;
    /**
     * Green and blue multipliers, like redScale and alpha, feed every GlStateManager.color call in
     * renderLayer; all default to 1.0, which leaves the item colour unscaled.
     */
    private float greenScale;
    private float blueScale;
    protected ModelBase normalModel;
    protected ModelBase altModel;
    /**
     * When true, renderLayer stops after the colour passes in the zero state and never reaches the
     * override check or the overlay.
     */
    private boolean hidden;
    private float redScale = 1.0f;
    private float alpha = 1.0f;
    public static boolean checksDisabled;
    /**
     * Texture bound before the overlay passes in renderParts; built in the static block from a
     * decrypted table string.
     */
    protected static final ResourceIdentifier NONE;

    /**
     * Only 2 yields true; getModel and renderLayer use this to give slot 2 the alternate model and
     * the second texture variant.
     */
    private boolean isActive(final int integer) {
        final long n = ModelRenderer3.key ^ 0x7989DA3F6CF28B5CL ^ 0x7989DCBA5E0A0F6EL;
        try {
            if (integer == 2) {
                return true;
            }
        } catch (PayloadException ex) {
            throw wrapException(ex);
        }
        return false;
    }

    private static String decryptString(final int id, final long seed) {
        try {
            // The caller's id is chosen so that both XORs cancel out; the result must fall in
            // 0..7, or the array access throws and is rethrown below.
            final int index = id ^ (int) (seed & 0x7FFFL) ^ 15670;
            if (ModelRenderer3.decryptedStrings[index] == null) {
                Object[] array;
                try {
                    // Keyed by thread ID so that each thread builds its cipher objects once and
                    // does not reuse another thread's Cipher.
                    final Long threadId = Thread.currentThread().getId();
                    array = ModelRenderer3.threadCache.get(threadId);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        ModelRenderer3.threadCache.put(threadId, array);
                    }
                } catch (Exception cause) {
                    throw new RuntimeException("", cause);
                }
                // Key bytes come from the seed, most significant byte first: seed
                // 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
                final byte[] array2 = new byte[8];
                array2[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array2[i] = (byte) (seed << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array2);
                final SecretKey secretKey = ((SecretKeyFactory) array[1]).generateSecret(desKeySpec);
                ((Cipher) array[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) array[2]);
                // ISO-8859-1 maps each char 0..255 back to exactly one byte, so the stored string
                // returns the raw ciphertext bytes.
                final byte[] bytes = ModelRenderer3.encryptedStrings[index].getBytes("ISO-8859-1");
                ModelRenderer3.decryptedStrings[index] = decodeUtf(((Cipher) array[0]).doFinal(bytes));
            }
            return ModelRenderer3.decryptedStrings[index];
        } catch (Throwable cause2) {
            // Any failure, checked or not, leaves through rethrow unchanged and unwrapped.
            throw rethrow(cause2);
        }
    }

    /**
     * Splits the mode label, formats a path from it with the variant and an optional suffix,
     * passes that path with the entity and stack through Dispatcher.callForString, and returns the
     * cached identifier for the string that comes back.
     */
    public ResourceIdentifier resolveKey(final Entity2 o, final ItemStack itemStack, final int integer, final String s) {
        final long n = ModelRenderer3.key ^ 0xD467E0FCC4D16F7EL ^ 0xD467DBF5B607A38CL;
        final IndexedItem item = (IndexedItem) itemStack.getItem();
        String substring2;
        final String s2 = substring2 = ((IndexedItem) itemStack.getItem()).getMode().getLabel();
        String s3 = decryptString1(27664, 0x9D363E30EB4B414FL ^ 0xA88296586A08E8CFL ^ n);
        final int index;
        // Splits at the first colon only: "a:b" gives prefix "a" and rest "b", and "a:b:c" gives
        // "a" and "b:c". Without a colon the prefix keeps the decrypted default and the rest is
        // the whole label.
        if ((index = s2.indexOf(':')) != -1) {
            s3 = s2.substring(0, index);
            substring2 = s2.substring(index + 1);
        }
        final ReflectMethod resolveKeyMethod = Dispatcher.resolveKeyMethod;
        final Object[] array = new Object[5];
        array[0] = o;
        array[1] = itemStack;
        // The variant is normalised: 2 stays 2 and any other value, including the 0 that
        // renderLayer can pass, becomes 1. A null suffix adds an empty string instead of a
        // formatted one. array[3] still carries the raw value.
        array[2] = String.format(decryptString2(15512, 0x56BC6AD99189AC52L ^ 0x2D473D728632555FL ^ n), s3, substring2, (integer == 2) ? 2 : 1, (s == null) ? "" : String.format(decryptString3(22056, 0x1023A72C89BB9C2AL ^ 0x1F5A746DD7568F94L ^ n), s));
        array[3] = integer;
        array[4] = s;
        final String callForString = Dispatcher.callForString(resolveKeyMethod, array);
        ResourceIdentifier key;
        // Keyed on the dispatcher's result, so different inputs that produce the same string share
        // one identifier.
        if ((key = ModelRenderer3.nameCache.get(callForString)) == null) {
            key = new ResourceIdentifier(callForString);
            ModelRenderer3.nameCache.put(callForString, key);
        }
        return key;
    }

    /**
     * initModels runs last, after manager is set. As a virtual call from a constructor it runs
     * before any subclass field initialisers, so a subclass cannot rely on its own initialised
     * fields inside initModels.
     */
    public ModelRenderer3(final LivingEntityRenderer manager) {
        this.greenScale = 1.0f;
        this.blueScale = 1.0f;
        this.manager = manager;
        this.initModels();
    }

    /**
     * Unsuffixed form, used for the base texture bind.
     */
    private ResourceIdentifier resolveName(final IndexedItem indexedItem, final boolean b) {
        return this.resolveName(indexedItem, b, null);
    }

    /**
     * Slot 2 gets altModel and every other slot gets normalModel; neither is checked for null.
     */
    public ModelBase getModel(final int n) {
        final long n2 = ModelRenderer3.key ^ 0xB0BB7E3F034BD6F2L ^ 0xB0BB033BB0B68E4BL;
        try {
            if (this.isActive(n)) {
                return this.altModel;
            }
        } catch (PayloadException ex) {
            throw wrapException(ex);
        }
        return this.normalModel;
    }

    /**
     * Same path scheme as resolveKey, but it uses the whole mode label without splitting and skips
     * the Dispatcher, so the formatted string is itself the cache key; b picks variant 2 when true
     * and 1 when false.
     */
    private ResourceIdentifier resolveName(final IndexedItem indexedItem, final boolean b, final String s) {
        final long n = ModelRenderer3.key ^ 0x3149B752908A6116L ^ 0x31498DA8A694504BL;
        final String path = String.format(decryptString4(31837, 0xCE2A972A1A8C6837L ^ 0x8A6676E89A7FAC51L ^ n), indexedItem.getMode().getLabel(), b ? 2 : 1, (s == null) ? "" : String.format(decryptString5(5399, 0x77D98E7006743A3DL ^ 0x4083EDE393309716L ^ n), s));
        ResourceIdentifier key;
        if ((key = ModelRenderer3.nameCache.get(path)) == null) {
            key = new ResourceIdentifier(path);
            ModelRenderer3.nameCache.put(path, key);
        }
        return key;
    }

    static {
        // Runs after key's initializer. It builds a DES/CBC cipher keyed from n and decodes two
        // blobs into the eight entries of encryptedStrings.
        try {
            final long n = ModelRenderer3.key ^ 0x277ABB9D1052226CL ^ 0x277AD5CAC8640BF6L;
            threadCache = new HashMap<>(13);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte) (n >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte) (n << i * 8 >>> 56);
            }
            instance.init(Cipher.DECRYPT_MODE, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // The two blobs together must hold exactly eight chunks; a ninth would run past
            // array2.
            final String[] array2 = new String[8];
            int count = 0;
            // Two blobs of encrypted chunks; the char after each chunk holds the next chunk's length.
            String s = "";
            int length = s.length();
            int chunk = 64;
            int pos = -1;
            boolean lastBlob = false;
            while (true) {
                // Starting at -1 makes the first chunk begin at 0; after that, each pre-increment
                // steps over the length character.
                ++pos;
                final String s2 = s.substring(pos, pos + chunk);
                // Each chunk is decrypted whole and interned, and array2 fills in blob order.
                array2[count++] = decodeUtf(instance.doFinal(s2.getBytes("ISO-8859-1"))).intern();
                // With a first chunk of 64 chars, pos moves from 0 to 64. If the blob is longer,
                // the char at 64 gives the next chunk's length and that chunk starts at 65.
                if ((pos += chunk) < length) {
                    chunk = s.charAt(pos);
                    continue;
                }
                // Reaching the end of the first blob switches to the second blob once; reaching
                // the end of the second ends the loop.
                if (lastBlob) {
                    break;
                }
                lastBlob = true;
                s = "";
                length = s.length();
                chunk = 64;
                pos = -1;
            }
            // Both arrays must be assigned before NONE, because building NONE goes through
            // decryptString, which reads them.
            encryptedStrings = array2;
            decryptedStrings = new String[8];
            NONE = new ResourceIdentifier(decryptString0(18721, 0xA2C1F9E905AAE4F5L ^ 0xBB77DED3BC318D2EL ^ n));
            nameCache = Maps.newHashMap();
        } catch (Throwable cause) {
            throw rethrow(cause);
        }
    }

    /**
     * Called once from the constructor; it must set normalModel and altModel, since getModel
     * returns them without checks.
     */
    protected abstract void initModels();

    /**
     * Returns its argument unchanged so that callers can write throw wrapException(ex).
     */
    private static PayloadException wrapException(final PayloadException ex) {
        return ex;
    }

    /**
     * Draws slots 4 down to 1, one independent renderLayer call each.
     */
    @Override
    public void render(final LivingEntity entity, final float swing, final float swingAmount, final float partialTicks, final float age, final float yaw, final float pitch, final float scale) {
        this.renderLayer(entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale, 4);
        this.renderLayer(entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale, 3);
        this.renderLayer(entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale, 2);
        this.renderLayer(entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale, 1);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences into chars, giving at most one char
     * per input byte. Bytes below 192, including 128..191, are copied as single chars. A lead byte
     * 192..223 takes one more byte: C3 A9 gives (3<<6)|0x29 = 0xE9. A lead of 224 or more takes
     * two more: E2 82 AC gives 0x20AC. Such a lead byte with fewer than two bytes after it is
     * dropped.
     */
    private static String decodeUtf(final byte[] array) {
        int n = 0;
        final int length;
        final char[] array2 = new char[length = array.length];
        for (int i = 0; i < length; ++i) {
            final int n2;
            if ((n2 = (0xFF & array[i])) < 192) {
                array2[n++] = (char) n2;
            }
            else if (n2 < 224) {
                array2[n++] = (char) ((n2 & 0x1F) << 6 | (char) (array[++i] & 0x3F));
            }
            else if (i < length - 2) {
                array2[n++] = (char) ((n2 & 0xF) << 12 | (char) (array[++i] & 0x3F) << 6 | (char) (array[++i] & 0x3F));
            }
        }
        return new String(array2, 0, n);
    }

    /**
     * Draws one slot: it chooses and primes the model, binds a texture by rule, key or name, draws
     * the colour passes, then may add the overlay. The state from Flags decides which checks and
     * passes run.
     */
    private void renderLayer(final LivingEntity entity, final float swing, final float swingAmount, final float partialTicks, final float age, final float yaw, final float pitch, final float scale, final int slot) {
        final long n = ModelRenderer3.key ^ 0x4D74C4288566172FL ^ 0x4D748D8E7970DCD2L;
        // A non-zero state skips the item checks and the coloured passes.
        final int flag = Flags.state();
        final ItemStack itemStack = this.getFrame(entity, slot);
        if (flag == 0 && itemStack == null) {
            return;
        }
        Item item = itemStack.getItem();
        if (flag == 0) {
            // In the zero state, a stack that does not hold an IndexedItem draws nothing.
            if (!(item instanceof IndexedItem)) {
                return;
            }
            item = itemStack.getItem();
        }
        final IndexedItem indexedItem = (IndexedItem) item;
        // Primed with the owner's attributes and this call's swing data before any pass draws it.
        ModelBase model = this.getModel(slot);
        model.setModelAttributes(this.manager.getRenderer());
        model.renderExtra(entity, swing, swingAmount, partialTicks);
        // Reused below: in the zero state it is replaced by isActive(slot), while in the non-zero
        // state it keeps renderModelMethod's availability, which then picks the texture variant.
        boolean active = Dispatcher.renderModelMethod.isAvailable();
        if (flag == 0) {
            if (active) {
                final Object[] array = new Object[4];
                array[0] = entity;
                array[1] = itemStack;
                array[2] = slot;
                array[3] = model;
                // The dispatcher may return a different model, and every later pass draws that
                // one.
                model = (ModelBase) Dispatcher.call(Dispatcher.renderModelMethod, array);
            }
            // Subclass hook, run only in the zero state and after any model replacement.
            this.renderModel(model, slot);
            active = this.isActive(slot);
        }

        // In the zero state, when the config is enabled and applyItemEntry returns true, no bind
        // happens here; otherwise useKey becomes resolveKeyMethod's availability. In the non-zero
        // state useKey is just the config flag.
        boolean useKey = Config.isEnabled();
        boolean bound = false;
        if (flag == 0) {
            if (useKey && RuleLoader.applyItemEntry(itemStack, active ? 2 : 1, null)) {
                bound = true;
            }
            else {
                useKey = Dispatcher.resolveKeyMethod.isAvailable();
            }
        }
        if (!bound) {
            if (useKey) {
                // In the zero state the variant is 2 for slot 2 and 1 for other slots; in the
                // non-zero state it is 1 or 0.
                this.manager.bindTexture(this.resolveKey(entity, itemStack, (flag != 0) ? (active ? 1 : 0) : (active ? 2 : 1), null));
            }
            // In the non-zero state the name-based bind also follows a key bind, so the name
            // texture is the one issued last.
            if (!useKey || flag != 0) {
                this.manager.bindTexture(this.resolveName(indexedItem, active));
            }
        }

        final boolean keyAvailable = Dispatcher.resolveKeyMethod.isAvailable();
        if (flag == 0) {
            if (keyAvailable) {
                // Treated as a packed 0xRRGGBB colour; -1 skips the tinted pass.
                final int color = indexedItem.getSlotCount(itemStack);
                if (color != -1) {
                    // 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and blue 0.0, each then
                    // multiplied by its scale field.
                    final float red = (color >> 16 & 0xFF) / 255.0f;
                    final float green = (color >> 8 & 0xFF) / 255.0f;
                    final float blue = (color & 0xFF) / 255.0f;
                    GlStateManager.color(this.redScale * red, this.greenScale * green, this.blueScale * blue, this.alpha);
                    model.render(entity, swing, swingAmount, age, yaw, pitch, scale);
                    // After the tinted pass, the overlay texture is bound through a suffixed
                    // resolveKey unless an enabled config's applyItemEntry returns true.
                    if (!Config.isEnabled() || !RuleLoader.applyItemEntry(itemStack, active ? 2 : 1, decryptString6(2851, 0x334CA8B5A68CFA2CL ^ 0x2F29183DEF773397L ^ n))) {
                        this.manager.bindTexture(this.resolveKey(entity, itemStack, active ? 2 : 1, decryptString7(4947, 0x566278FDD6BB0BEFL ^ 0x7A3469229C32DA22L ^ n)));
                    }
                }
                // The untinted pass runs whether or not a tint was found.
                GlStateManager.color(this.redScale, this.greenScale, this.blueScale, this.alpha);
                model.render(entity, swing, swingAmount, age, yaw, pitch, scale);
            }
            else {
                // Without resolveKeyMethod the mode decides. DYEABLE draws a tinted pass and an
                // overlay bind, then falls through to the plain pass. The four metal modes draw
                // only the plain pass. Any other mode draws nothing here.
                switch (indexedItem.getMode()) {
                    case DYEABLE: {
                        // This branch has no -1 check: -1 (0xFFFFFFFF) gives 1.0 in every channel.
                        final int color = indexedItem.getSlotCount(itemStack);
                        final float red = (color >> 16 & 0xFF) / 255.0f;
                        final float green = (color >> 8 & 0xFF) / 255.0f;
                        final float blue = (color & 0xFF) / 255.0f;
                        GlStateManager.color(this.redScale * red, this.greenScale * green, this.blueScale * blue, this.alpha);
                        model.render(entity, swing, swingAmount, age, yaw, pitch, scale);
                        if (!Config.isEnabled() || !RuleLoader.applyItemEntry(itemStack, active ? 2 : 1, decryptString8(4947, 0x4B64DEB363F1A2E1L ^ 0x6732CF6C2978732CL ^ n))) {
                            this.manager.bindTexture(this.resolveName(indexedItem, active, decryptString9(4947, 0x60C84A6531D9C34BL ^ 0x4C9E5BBA7B501286L ^ n)));
                        }
                    }
                    // the dyed layer also gets the plain pass
                    case CHAIN:
                    case IRON:
                    case GOLD:
                    case DIAMOND:
                        GlStateManager.color(this.redScale, this.greenScale, this.blueScale, this.alpha);
                        model.render(entity, swing, swingAmount, age, yaw, pitch, scale);
                        break;
                    default:
                        break;
                }
            }
            // These three early exits apply only in the zero state, and each one skips the overlay
            // in renderParts.
            if (this.hidden) {
                return;
            }
            if (!itemStack.isUsable()) {
                return;
            }
            if (Config.isEnabled() && RuleLoader.renderOverrideModel(entity, itemStack, model, swing, swingAmount, partialTicks, age, yaw, pitch, scale)) {
                return;
            }
        }
        else if (keyAvailable) {
            return;
        }
        this.renderParts(entity, model, swing, swingAmount, partialTicks, age, yaw, pitch, scale);
    }

    /**
     * Maps slots 1..4 to armour indices 0..3; everywhere else in this class slots are one-based.
     */
    public ItemStack getFrame(final LivingEntity entity, final int n) {
        return entity.getCurrentArmor(n - 1);
    }

    @Override
    public boolean shouldRender() {
        return false;
    }

    /**
     * Per-slot hook that renderLayer calls in the zero state with the model that will be drawn.
     */
    protected abstract void renderModel(ModelBase model, int slot);

    /**
     * Draws the model twice more over the NONE texture, with blending on, depth writes off and a
     * scaled, rotated and scrolling texture matrix, then restores lighting, depth and blend
     * settings.
     */
    private void renderParts(final LivingEntity entity, final ModelBase model, final float swing, final float swingAmount, final float partialTicks, final float age, final float yaw, final float pitch, final float scale) {
        final long n8 = ModelRenderer3.key ^ 0xF5753546B9C8AEFCL ^ 0xF575575843F62C53L;
        try {
            // Skipped when the config is enabled but RuleLoader reports itself disabled.
            if (Config.isEnabled() && !RuleLoader.isEnabled()) {
                return;
            }
            // In fancy mode, shadow passes draw no overlay. Otherwise GlState.pop here pairs with
            // GlState.push at the end; both run only in fancy mode outside a shadow pass.
            if (Config.isFancy()) {
                if (Shaders.isShadowPass) {
                    return;
                }
                GlState.pop();
            }
            // Adding partialTicks to the whole tick count lets the scroll move between ticks, not
            // only once per tick.
            final float tickCount = entity.ticksExisted + partialTicks;
            this.manager.bindTexture(ModelRenderer3.NONE);
            GlStateManager.enableBlend();
            // Depth function 514 with depth writes off holds for both passes; after the loop the
            // function goes back to 515 and writes are turned back on.
            GlStateManager.depthFunc(514);
            GlStateManager.depthMask(false);
            final float brightness = 0.5f;
            GlStateManager.color(brightness, brightness, brightness, 1.0f);
            // Both passes scale the texture to one third and use colour (0.38, 0.19, 0.608). Pass
            // 0 rotates by 30 degrees and scrolls 0.001*20 = 0.02 units per tick. Pass 1 rotates
            // by -30 and scrolls (0.001+0.003)*20 = 0.08 per tick.
            int i = 0;
            while (i < 2) {
                GlStateManager.disableLighting();
                GlStateManager.blendFunc(768, 1);
                final float intensity = 0.76f;
                GlStateManager.color(0.5f * intensity, 0.25f * intensity, 0.8f * intensity, 1.0f);
                // Texture transforms are set under matrix mode 5890, and the mode goes back to
                // 5888 before each draw.
                GlStateManager.matrixMode(5890);
                GlStateManager.loadIdentity();
                final float third = 0.33333334f;
                GlStateManager.scale(third, third, third);
                GlStateManager.rotate(30.0f - i * 60.0f, 0.0f, 0.0f, 1.0f);
                GlStateManager.translate(0.0f, tickCount * (0.001f + i * 0.003f) * 20.0f, 0.0f);
                GlStateManager.matrixMode(5888);
                model.render(entity, swing, swingAmount, age, yaw, pitch, scale);
                ++i;
            }
            // Resets the matrix changed under 5890 to identity, so the scroll and rotation end
            // with this method.
            GlStateManager.matrixMode(5890);
            GlStateManager.loadIdentity();
            GlStateManager.matrixMode(5888);
            GlStateManager.enableLighting();
            GlStateManager.depthMask(true);
            GlStateManager.depthFunc(515);
            GlStateManager.disableBlend();
            if (!Config.isFancy()) {
                return;
            }
            GlState.push();
        } catch (PayloadException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Creates a mutable call site whose first target collects the call's arguments into an
     * Object[] and calls the constantHandle method with this lookup, the site itself and the name
     * prepended; explicitCastArguments adapts that Object result to the site's type.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] array = new Object[3];
            array[0] = lookup;
            array[1] = site;
            array[2] = s;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, array), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Decrypts once with the passed id and seed, then retargets the site to a constant that
     * ignores its int and long arguments, so later calls through the site return the same string
     * without decrypting. The first call returns the value directly.
     */
    private static Object linkString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String s, final Object[] array) {
        final String value = decryptString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameters));
        return value;
    }

    /**
     * Throws any Throwable without a checked declaration by casting through the type parameter;
     * the RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
     * the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable exception) throws T {
        throw (T)exception;
    }

    /**
     * On first use, links cell 0's call site through bootstrapHandle and caches it, or caches the
     * LinkageError so that every later call rethrows it; then it invokes the site's current
     * target. decryptString1 to decryptString9 repeat this with cells 2 to 10.
     */
    private static String decryptString0(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types int, long and a String cast, matching
            // stringSiteType exactly, or it throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cached in cell 1. A failed lookup is stored as a LinkageError, so every call after a failure
     * rethrows that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ModelRenderer3.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Matches bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) to String; site() checks the linked target against exactly this type.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptString1(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString2(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString3(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString4(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString5(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString6(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString7(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString8(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString9(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11; looked up with constantSiteType, which has linkString's parameter and return types.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, MethodHandles.lookup().findStatic(ModelRenderer3.class, "", constantSiteType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(11, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType constantSiteType() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Write-once cells, each holding a linked object or the LinkageError that linking raised;
     * cells 0 and 2..10 hold call sites, and cells 1 and 11 hold method handles.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever entry is stored first, so when two threads link the same
         * cell at once, both get the winner's entry.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }

        /**
         * Rethrows the stored error on every call, so a cell that failed once stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals the requested type in array[2]. Errors pass through unchanged, and
         * any other Throwable becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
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
         * Requires a handle with at least two parameters and a Lookup first; its result goes
         * through an identity handle for the Class in array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Uses a LinkageError cause as it is. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, falls back
         * to IncompatibleClassChangeError, and attaches the cause, or the exception itself when
         * there is none.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            LinkageError error;
            if (ex.getCause() instanceof LinkageError) {
                error = (LinkageError)ex.getCause();
            }
            else {
                error = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    error = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(ex.getMessage());
                }
                error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            }
            return error;
        }

        /**
         * Same unchecked-throw cast as rethrow, used by the call-site wrappers so their catch
         * blocks can end in throw.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Twelve cells, for the indices 0..11 used by the wrappers and handle getters.
            cells = new AtomicReferenceArray<>(12);
        }
    }
}
