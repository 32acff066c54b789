/*
 * Draws the item stack at armour index 3 of a living entity over its model. Block items are
 * scaled, flipped and drawn through the item renderer, and skull items are drawn through the skull
 * renderer with a player profile read from the stack's tag. The tag keys are not literals: each
 * comes from a linkStringN method, which links a call site once and then calls it with an (int id,
 * long seed) pair. Strings are decrypted with DES from a table that the static initializer fills,
 * then cached per slot. LinkageCell stores each lazily built call site or handle, or the
 * LinkageError raised while building it, so later calls reuse it or rethrow that error.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A render layer that holds one model part and draws the entity's worn stack relative to it on
 * every render call.
 */
public class SkullItemLayer implements RenderLayer {

    /**
     * The model part whose transform is applied before the stack is drawn, so the stack follows
     * that part.
     */
    private final ModelPart model;

    public SkullItemLayer(final ModelPart model) {
        this.model = model;
    }

    @Override
    public void render(final LivingEntity entitylivingbaseIn, final float limbSwing, final float limbSwingAmount, final float partialTicks, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
        // Per-call mask mixed into every string seed below, so each seed depends on the class-wide
        // key computed at load time.
        final long stringKey = SkullItemLayer.key ^ (0xabc3fb3556e6c0e4L ^ 0xabc38358df8cba05L);
        // A null stack means nothing is worn at this index, so nothing is pushed or drawn.
        final ItemStack itemInHand = entitylivingbaseIn.getCurrentArmor(3);

        if (itemInHand == null) {
            return;
        }

        final Item item = itemInHand.getItem();
        if (item == null) {
            return;
        }

        final GameClient minecraft = GameClient.getInstance();
        // Every transform from here on is undone by the popMatrix at the end, so the two calls
        // must stay paired on every path that passes this point.
        GlStateManager.pushMatrix();

        if (entitylivingbaseIn.isSneaking()) {
            // A sneaking entity's model sits lower, so the stack is shifted by 0.2 units to stay
            // on the model.
            GlStateManager.translate(0.0F, 0.2F, 0.0F);
        }

        // Animals and villager hosts get extra vertical offsets below, and they skip the child
        // shrink.
        final boolean wearingBigHelmet = entitylivingbaseIn instanceof Animal
                || entitylivingbaseIn instanceof EntityHost && ((EntityHost) entitylivingbaseIn).isVillager();

        // Example: with j = 2 the scale is 1.4 / 2 = 0.7 on each axis, and with scale = 0.0625 the
        // translate is 16 * 0.0625 = 1.0 unit.
        if (!wearingBigHelmet && entitylivingbaseIn.isChild()) {
            final float j = 2.0F;
            GlStateManager.scale(1.4F / j, 1.4F / j, 1.4F / j);
            GlStateManager.translate(0.0F, 16.0F * scale, 0.0F);
        }

        // 0.0625 is one sixteenth, the same unit the child translate above uses through its scale
        // argument.
        this.model.renderTransformed(0.0625F);
        // Resets the tint to opaque white so a colour left by the model part does not tint the
        // stack.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        final boolean holdingBlock = item instanceof BlockItem;

        if (holdingBlock) {

            float palPoseNumber2;

            palPoseNumber2 = 0.625F;
            // For block items the order is translate, then rotate 180 degrees about Y, then scale
            // by 0.625 with Y and Z negated. Each step acts in the frame left by the one before,
            // so reordering them moves the block.
            GlStateManager.translate(0.0F, -0.25F, 0.0F);
            GlStateManager.rotate(180.0F, 0.0F, 1.0F, 0.0F);
            GlStateManager.scale(palPoseNumber2, -palPoseNumber2, -palPoseNumber2);

            if (wearingBigHelmet) {
                // A further 0.1875 shift for animals and villagers, applied after the scale, so it
                // is measured in the scaled frame.
                GlStateManager.translate(0.0F, 0.1875F, 0.0F);
            }


            minecraft.getItemRenderer().renderItem(itemInHand, entitylivingbaseIn, ItemTransforms.DisplayTransform.HEAD);
        } else if (item == Items.SKULL) {


            float palPoseNumber2 = 1.1875F;
            // Skulls use a larger 1.1875 scale with the same Y and Z flip. There is no rotation
            // here because renderSkull takes its own angle.
            GlStateManager.scale(palPoseNumber2, -palPoseNumber2, -palPoseNumber2);

            if (wearingBigHelmet) {
                GlStateManager.translate(0.0F, 0.0625F, 0.0F);
            }

            // Stays null when the stack has no tag or neither key is present, and renderSkull then
            // receives a null profile.
            GameProfile gameprofile = null;

            if (itemInHand.hasTagCompound()) {
                final CompoundTag nbttagcompound = itemInHand.getTagCompound();

                // The first check asks for a compound-typed entry under the decrypted key, which
                // getCompoundTag then reads into a full profile.
                if (nbttagcompound.hasKey(linkString0(2048019706 ^ 2048016161, 0x2fe66451b2d53d8bL ^ 0x46072d6de3694173L ^ stringKey), 10)) {
                    gameprofile = ProfileUtil.readProfile(nbttagcompound.getCompoundTag(linkString1(-1550102844 ^ -1550110368, 0xc18610d10ab11156L ^ 0x8b9673e1a4b9e1d0L ^ stringKey)));
                } else if (nbttagcompound.hasKey(linkString2(1588803610 ^ 1588807614, 0x6f12b108b708705fL ^ 0x2502d238190080d9L ^ stringKey), 8)) {
                    gameprofile = OwnerProfile.fillProfile(new GameProfile((UUID) null, nbttagcompound.getString(linkString3(860556434 ^ 860582710, 0x77aec61b1f3bc604L ^ 0x3dbea52bb1333682L ^ stringKey))));
                    // Writes the filled profile back as a compound under a key, so the stack's tag
                    // is changed in place by a render call.
                    nbttagcompound.setTag(linkString4(2127593305 ^ 2127560957, 0xc283648ec7860f52L ^ 0x889307be698effd4L ^ stringKey), ProfileUtil.writeProfile(new CompoundTag(), gameprofile));
                }
            }

            // The -0.5 offsets on X and Z centre the unit-sized skull on the current origin. The
            // stack's metadata and the profile choose what is drawn.
            TileEntitySkullRenderer.activeRenderer.renderSkull(-0.5F, 0.0F, -0.5F, Direction.UP, 180.0F, itemInHand.getMetadata(), gameprofile, -1);
        }

        // Restores the matrix pushed above. Only the two early returns skip both calls.
        GlStateManager.popMatrix();
    }

    // Per-thread cipher objects used to decrypt the string constants
    private static final Map threadCipherStates;
    /**
     * Cache of plain strings indexed by slot. A null entry means that slot has not been decrypted
     * yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Per-slot ciphertexts produced by the static initializer, kept as strings whose chars map
     * one-to-one to bytes through ISO-8859-1.
     */
    private static final String[] encryptedStrings;

    public static boolean assertionsDisabled;

    /**
     * Computed once at class load from Bootstrap3 with this class passed in. Both the static
     * initializer and render derive their seeds from it, so it must be assigned before either
     * runs.
     */
    private static final long key = Bootstrap3.create(0xd0bfa249c25d8692L ^ 0xe93c3dccb0466338L,
            0x9d805dbf662db7d6L ^ 0x5c025991e2b9c1faL, MethodHandles.lookup().lookupClass())
            .derive(0x12ab2ac0c99c4224L ^ 0x12ab9843df7c6ef7L);

    // Resolves a constant string once and then binds the call site to it
    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite mutableCallSite, final String name, final Object[] array) {
        // Arguments arrive collected in array order: index 0 holds the boxed int id and index 1
        // the boxed long seed, matching stringSiteType.
        final int id = ((Integer) array[0 ^ 0]).intValue();
        final long seed = ((Long) array[0 ^ 1]).longValue();
        final String value = decryptString(id, seed);
        // After the first lookup the call site is retargeted to a constant handle. dropArguments
        // discards the incoming (int, long) pair, so later calls return the string without calling
        // decryptString again.
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] mtype = new Class[0 ^ 2];
        mtype[0 ^ 0] = Integer.TYPE;
        mtype[0 ^ 1] = Long.TYPE;
        final MethodHandle dropArguments = MethodHandles.dropArguments(handle, 0 ^ 0, mtype);
        mutableCallSite.setTarget(dropArguments);
        return value;
    }

    private static PayloadException unwrap(final PayloadException e) {
        return e;
    }

    // Decodes modified UTF-8 bytes into a string
    private static String bytesToChars(final byte[] array) {
        int outLength = 51832259 ^ 51832259;
        final int length;
        final char[] chars = new char[length = array.length];
        int pos = 1449728940 ^ 1449728940;
        while (pos < length) {
            final int value;
            if ((value = (884280610 ^ 884280797) & array[pos]) < (1267858975 ^ 1267859167)) {
                chars[outLength++] = (char) value;
                if (SkullItemLayer.assertionsDisabled) {
                    throw null;
                }
            } else if (value < (2089368715 ^ 2089368683)) {
                final char high = (char) ((char) (value & (-349822167 ^ -349822154))
                        << (457567933 ^ 457567931));
                pos++;
                final char combined = (char) (high | (char) (array[pos] & (368219831 ^ 368219784)));
                chars[outLength++] = combined;
                if (SkullItemLayer.assertionsDisabled) {
                    throw null;
                }
            } else if (pos < length - (-1739828997 ^ -1739828999)) {
                final char high = (char) ((char) (value & (-1482420160 ^ -1482420145))
                        << (1686455838 ^ 1686455826));
                pos++;
                final char middle = (char) (high | (char) (array[pos] & (-223124872 ^ -223124921))
                        << (144292691 ^ 144292693));
                pos++;
                final char combined = (char) (middle | (char) (array[pos] & (-391240436 ^ -391240397)));
                chars[outLength++] = combined;
            }
            pos++;
            if (SkullItemLayer.assertionsDisabled) {
                throw null;
            }
        }
        // Only the first outLength chars are kept, since multi-byte sequences leave the tail of
        // the array unused.
        return new String(chars, -477273600 ^ -477273600, outLength);
    }

    /**
     * Matches bootstrapType's (Lookup, String, MethodType) -> CallSite shape. It returns a mutable
     * site whose first target collects the call's arguments into an Object[] and calls
     * bootstrapHandle1 with lookup, site and name in front.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            final MethodHandle asCollector = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            final Object[] values = new Object[-150021782 ^ -150021783];
            values[917444462 ^ 917444462] = lookup;
            values[370645103 ^ 370645102] = mutableCallSite;
            values[-688117887 ^ -688117885] = name;
            final MethodHandle target = MethodHandles.insertArguments(asCollector, 1550704772 ^ 1550704772, values);
            // explicitCastArguments adapts the collector's generic Object signature back to the
            // exact site type, which invokeExact in the linkString methods requires.
            final MethodHandle explicitCastArguments = MethodHandles.explicitCastArguments(target, type);
            mutableCallSite.setTarget(explicitCastArguments);
        } catch (final Exception ex) {
            // Any failure while building the site becomes a RuntimeException carrying the site
            // name and type, and the original exception is kept as its cause.
            final RuntimeException ex2 = new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
            throw ex2;
        }
        if (SkullItemLayer.assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    private static String decryptString(final int id, final long seed) {
        try {
            // Both id and seed decide the slot, so a caller must pass the matching pair for a
            // string or it reads a different entry or goes out of bounds.
            final int slot = id ^ (int) (seed & (0x79f8b88c19af6cb8L ^ 0x79f8b88c19af1347L)) ^ (208799778 ^ 208823922);
            if (SkullItemLayer.decryptedStrings[slot] == null) {
                Object[] array;
                lookup: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        // Cipher objects are reused per thread id rather than shared, since a
                        // Cipher keeps state between init and doFinal.
                        array = (Object[]) SkullItemLayer.threadCipherStates.get(threadId);
                        if (array != null) {
                            break lookup;
                        }
                        // Holds the DES/CBC cipher, the DES key factory and the IV, in the order
                        // the reads below expect.
                        array = new Object[37671031 ^ 37671028];
                        array[-949865859 ^ -949865859] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[-1144765919 ^ -1144765920] = SecretKeyFactory.getInstance("DES");
                        array[-928713365 ^ -928713367] = new IvParameterSpec(new byte[1553652674 ^ 1553652682]);
                        SkullItemLayer.threadCipherStates.put(threadId, array);
                    } catch (final Exception cause) {
                        throw new RuntimeException("", cause);
                    }
                    if (SkullItemLayer.assertionsDisabled) {
                        throw null;
                    }
                }
                // Builds an 8-byte DES key by taking successive bytes from the 64-bit seed with
                // shifts. The loop fills every index after the first.
                final byte[] key = new byte[630874192 ^ 630874200];
                key[988435830 ^ 988435830] = (byte) (seed >>> (727922885 ^ 727922941));
                int i = 1385524484 ^ 1385524485;
                while (i < (361941123 ^ 361941131)) {
                    key[i] = (byte) (seed << i * (-1266924721 ^ -1266924729) >>> (-425046533 ^ -425046589));
                    i++;
                    if (SkullItemLayer.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(key);
                final SecretKey generateSecret = ((SecretKeyFactory) array[-1564327241 ^ -1564327242]).generateSecret(keySpec);
                ((Cipher) array[-1055328072 ^ -1055328072]).init(462424078 ^ 462424076, generateSecret, (IvParameterSpec) array[-1336258960 ^ -1336258958]);
                final byte[] bytes = SkullItemLayer.encryptedStrings[slot].getBytes("ISO-8859-1");
                // The decrypted bytes are decoded by bytesToChars and cached in the slot. Two
                // threads may both decrypt an empty slot, but each stores the same value.
                SkullItemLayer.decryptedStrings[slot] = bytesToChars(((Cipher) array[-1551247972 ^ -1551247972]).doFinal(bytes));
            }
            return SkullItemLayer.decryptedStrings[slot];
        } catch (final Throwable t) {
            // sneakyThrow rethrows any failure, checked ones included, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    private static String linkString0(final int id, final long seed) {
        // Each linkString method owns one LinkageCell index, here 0. The site is built on the
        // first call and reused on every later one, and a linkage failure is stored and rethrown
        // each time.
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (final LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static call type (int, long) -> String to match the site
            // exactly, hence the String cast and the primitive arguments.
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(id, seed);
        } catch (final Throwable t) {
            // pass always throws, so the RuntimeException cast is never evaluated. It only
            // satisfies the throw statement's type.
            throw (RuntimeException) LinkageCell.pass(t);
        }
    }

    @Override
    public boolean shouldRender() {
        // The two operands differ, so their XOR is non-zero and this always returns true.
        return (-1664954911 ^ -1664954912) != 0;
    }

    private static MethodHandle bootstrapHandle0() {
        // Caches the bootstrap method handle in cell 1. A failed lookup is stored as a
        // LinkageError and thrown by get() on this and every later call.
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(SkullItemLayer.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException ex) {
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(ex));
            } catch (final LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkageCell.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) -> CallSite, the shape of bootstrapSite and the argument
        // order linkString passes to LinkageCell.site.
        final Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    private static String linkString1(final int id, final long seed) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (final LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(id, seed);
        } catch (final Throwable t) {
            throw (RuntimeException) LinkageCell.pass(t);
        }
    }

    private static MethodType stringSiteType() {
        // (int, long) -> String, the type every string call site must have. LinkageCell.site
        // rejects a site with any other target type.
        final Class<?>[] array = {int.class, long.class};
        return MethodType.methodType(String.class, array);
    }

    private static String linkString2(final int id, final long seed) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (final LinkageError linkageError) {
                linkageCell = LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(id, seed);
        } catch (final Throwable t) {
            throw (RuntimeException) LinkageCell.pass(t);
        }
    }

    private static String linkString3(final int id, final long seed) {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (final LinkageError linkageError) {
                linkageCell = LinkageCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(id, seed);
        } catch (final Throwable t) {
            throw (RuntimeException) LinkageCell.pass(t);
        }
    }

    private static String linkString4(final int id, final long seed) {
        LinkageCell linkageCell = LinkageCell.cells.get(5);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (final LinkageError linkageError) {
                linkageCell = LinkageCell.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(id, seed);
        } catch (final Throwable t) {
            throw (RuntimeException) LinkageCell.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle1() {
        // Same lazy pattern as bootstrapHandle0, using cell 6 and the constantType signature.
        LinkageCell linkageCell = LinkageCell.cells.get(6);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(6, MethodHandles.lookup().findStatic(SkullItemLayer.class, "", constantType()), null);
            } catch (final ReflectiveOperationException ex) {
                linkageCell = LinkageCell.keep(6, null, LinkageCell.failure(ex));
            } catch (final LinkageError linkageError) {
                linkageCell = LinkageCell.keep(6, null, linkageError);
            }
        }
        return (MethodHandle) linkageCell.get();
    }

    private static MethodType constantType() {
        // (Lookup, MutableCallSite, String, Object[]) -> Object, the shape of bootstrapConstant,
        // which bootstrapSite feeds through asCollector.
        final Class<?>[] array = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, array);
    }

    static {
        try {
            threadCipherStates = new HashMap<>(918549141 ^ 918549144);
            // The initializer decrypts with its own seed from the class key and a fresh cipher,
            // separate from the per-thread ciphers in decryptString.
            final long seed = SkullItemLayer.key ^ (0x59ae4feb6a711c4eL ^ 0x59ae3e42e086f666L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 1358565316 ^ 1358565318;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[-1395847999 ^ -1395847991];
            keyBytes[-554066377 ^ -554066377] = (byte) (seed >>> (-2036919176 ^ -2036919232));
            int i = 585423991 ^ 585423990;
            while (i < (1396983853 ^ 1396983845)) {
                keyBytes[i] = (byte) (seed << i * (1816203298 ^ 1816203306)
                        >>> (328174115 ^ 328174107));
                i++;
                if (SkullItemLayer.assertionsDisabled) {
                    throw null;
                }
            }
            instance.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[1497184297 ^ 1497184289]));
            final String[] strings = new String[-307298978 ^ -307298980];
            int count = 795461897 ^ 795461897;
            final String source = "";
            final int length = "".length();
            int chunkLength = 129683382 ^ 129683350;
            int offset = -1828950797 ^ 1828950796;
            // Each chunk is prefixed by its length, except the first
            while (true) {
                offset++;
                final String chunk = source.substring(offset, offset + chunkLength);
                if (SkullItemLayer.assertionsDisabled) {
                    throw null;
                }
                // Each chunk is decrypted and decoded, then interned. The result is one per-slot
                // ciphertext that decryptString decrypts again with its own seed.
                final String intern = bytesToChars(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (SkullItemLayer.assertionsDisabled) {
                    throw null;
                }
                strings[count++] = intern;
                // Stops once the offset reaches the source length. Otherwise the char at the new
                // offset gives the next chunk's length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = source.charAt(offset);
                if (SkullItemLayer.assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // The plain-string cache starts empty. Entries are filled lazily by decryptString.
            decryptedStrings = new String[-344345615 ^ -344345613];
            if (SkullItemLayer.assertionsDisabled) {
                throw null;
            }
        } catch (final Throwable t) {
            // Any failure in class initialisation is rethrown unchanged, which leaves the class
            // unusable.
            throw sneakyThrow(t);
        }
    }

    /**
     * Relies on generic erasure: the cast to T is unchecked, so checked throwables escape without
     * being declared. The return type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, one per index in a shared
     * array of seven cells.
     */
    private static final class LinkageCell
    {
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<LinkageCell>(7);
        }
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageCell keep(final int cell, final Object o, final LinkageError linkageError) {
            // compareAndSet lets only the first cell stored at an index win. Callers get back
            // whatever is stored, so racing threads all see the same value or error.
            LinkageCell.cells.compareAndSet(cell, null, new LinkageCell(o, linkageError));
            return LinkageCell.cells.get(cell);
        }
        
        Object get() {
            // A stored error is rethrown on every call rather than retrying the link.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts the result only if it
         * is a CallSite whose target type equals the MethodType argument passed in.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments;
                if ((invokeWithArguments = methodHandle.invokeWithArguments(array)) instanceof CallSite) {
                    if (((CallSite)invokeWithArguments).getTarget().type().equals(array[+704801583 ^ +704801581])) {
                        return invokeWithArguments;
                    }
                    throw new WrongMethodTypeException();
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (final Error error) {
                // Errors pass through unchanged, and any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)array[+1930300808 ^ +1930300810]).invoke(methodHandle.invokeWithArguments(array));
                }
                throw new BootstrapMethodError();
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Turns a reflective lookup failure into a LinkageError. A cause that is already a
         * LinkageError is returned as is. Otherwise the more specific error type for the exception
         * is chosen, and later checks override the generic IncompatibleClassChangeError.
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
                // Sets the cause to the exception's own cause when it has one, and otherwise to
                // the exception itself.
                error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            }
            return error;
        }
        
        /**
         * Same unchecked rethrow as sneakyThrow, used by the linkString methods to pass call-site
         * failures through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
