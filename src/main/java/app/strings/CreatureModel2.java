/*
 * Builds a creature model of twelve ModelPart pieces, poses them each frame from a Cat's progress
 * value, and draws them with GlStateManager. The constructor also resolves four names for
 * setTextureOffset through a string table held in encrypted form. Each name is fetched through a
 * lazily linked call site that decrypts it once and then returns the fixed result. Shared static
 * state (seed, the string tables, the per-thread cipher cache and LinkageCell.cells) is set up in
 * the static initialiser before any instance exists. render always calls setRotationAngles before
 * drawing a part.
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

public class CreatureModel2 extends ModelBase {
    /**
     * Public and never assigned in the shown code, so it stays false and each "if
     * ($assertionsDisabled$) throw null" guard is skipped; setting it true makes those guards
     * throw NullPointerException.
     */
    public static boolean $assertionsDisabled$;
    /**
     * Computed once from Bootstrap3 during class initialisation. Static initialisers run in text
     * order, so it is ready before the static block derives its key from it; the constructor's and
     * render's longs are also XOR-combinations of it.
     */
    private static final long seed = Bootstrap3.create(0xccaae81c66e3f8beL ^ 0xcf20edf54ae12L, 0xee922bdcb1a0ea6cL ^ 0xc41623b5d35f47e5L, MethodHandles.lookup().lookupClass()).scale(0x75d411a23e7540cdL ^ 0x75d44387603ec69fL);
    /**
     * Per-thread cache keyed by Thread.getId(): each entry holds a Cipher, a SecretKeyFactory and
     * an IvParameterSpec, so a thread builds these once and reuses them for every string.
     */
    private static final Map<Long, Object[]> map;
    /**
     * Holds the output of the static block's cipher pass; decryptString runs a second pass over an
     * entry with a key cut from its caller's long.
     */
    private static final String[] strings;
    /**
     * Result cache indexed like strings; a null slot means that entry has not been produced yet.
     */
    private static final String[] decrypted;

    public CreatureModel2() {
        super();
        // Base for the long arguments below: each decryptSiteN call gets its own long by XOR-ing
        // constants with l, so the result depends on seed.
        long l = seed ^ (0xcb4efff48a18da03L ^ 0xcb4ef217a2bb04d3L);
        this.walkAngle = 0.0f;
        // The first call at each decryptSiteN site decrypts; later calls return the string already
        // fixed into that site's call target.
        this.setTextureOffset(decryptSite0((1743781412 ^ 1743773509), 0x3f3f6c3dd06658ceL ^ 0x1c26b1c6edf4c9e0L ^ l), (1664733693 ^ 1664733693), (-1501359014 ^ -1501359014));
        this.setTextureOffset(decryptSite1((-826813443 ^ -826823737), 0xfa3ac33d55dd454L ^ 0x644c055a65511c20L ^ l), (954355021 ^ 954355021), (908021251 ^ 908021275));
        this.setTextureOffset(decryptSite2((181692885 ^ 181671287), 0xfb3100326e6d265eL ^ 0x81188bb9a7b4eab0L ^ l), (614451090 ^ 614451090), (-2024767796 ^ -2024767802));
        this.setTextureOffset(decryptSite3((-1619908624 ^ -1619915792), 0xaa8929a0d47b5c96L ^ 0xf35ad3c5f18cc0dbL ^ l), (1719220430 ^ 1719220424), (212674524 ^ 212674518));
        // Each part below follows the same steps: create it with two integer arguments, add one
        // box, set its pivot, set mirror, then set its starting angles through setRotation.
        this.head = new ModelPart(this, (2010804975 ^ 2010804981), (1852730473 ^ 1852730481));
        this.head.addBox(-1.0f, 5.5f, -3.7f, (-1049139068 ^ -1049139066), (-1124594406 ^ -1124594405), (-1053713769 ^ -1053713776));
        this.head.setRotationPoint(3.0f, 17.5f, 3.7f);
        this.head.mirror = ((-129540331 ^ -129540332) != 0);
        this.setRotation(this.head, 0.0f, 0.0f, 0.0f);
        this.hat = new ModelPart(this, (234581695 ^ 234581687), (2088376625 ^ 2088376617));
        this.hat.addBox(-1.0f, 5.5f, -3.7f, (-2118163732 ^ -2118163730), (340541016 ^ 340541017), (-2129516742 ^ -2129516739));
        this.hat.setRotationPoint(-3.0f, 17.5f, 3.7f);
        this.hat.mirror = ((1471701234 ^ 1471701235) != 0);
        this.setRotation(this.hat, 0.0f, 0.0f, 0.0f);
        this.leftArm = new ModelPart(this, (-1786524201 ^ -1786524215), (-368552925 ^ -368552916));
        this.leftArm.addBox(-1.0f, 0.0f, 0.0f, (-1241842929 ^ -1241842931), (1220379900 ^ 1220379896), (-1996986918 ^ -1996986913));
        this.leftArm.setRotationPoint(3.0f, 17.5f, 3.7f);
        this.leftArm.mirror = ((-493616340 ^ -493616339) != 0);
        // -0.34906584 rad is -20 degrees; body and cape use the same tilt, and setRotationAngles
        // overwrites the arm angle every frame.
        this.setRotation(this.leftArm, -0.34906584f, 0.0f, 0.0f);
        this.rightArm = new ModelPart(this, (-1796621963 ^ -1796621979), (1556944318 ^ 1556944305));
        this.rightArm.addBox(-1.0f, 0.0f, 0.0f, (421687218 ^ 421687216), (1304176561 ^ 1304176565), (-6732010 ^ -6732013));
        this.rightArm.setRotationPoint(-3.0f, 17.5f, 3.7f);
        this.rightArm.mirror = ((-2065344874 ^ -2065344873) != 0);
        this.setRotation(this.rightArm, -0.34906584f, 0.0f, 0.0f);
        this.body = new ModelPart(this, (1631902151 ^ 1631902151), (1247690325 ^ 1247690325));
        this.body.addBox(-3.0f, -2.0f, -10.0f, (-29787857 ^ -29787863), (-86833828 ^ -86833831), (1826012709 ^ 1826012719));
        this.body.setRotationPoint(0.0f, 19.0f, 8.0f);
        this.body.mirror = ((-1621029971 ^ -1621029972) != 0);
        this.setRotation(this.body, -0.34906584f, 0.0f, 0.0f);
        this.rightArm2 = new ModelPart(this, (225257492 ^ 225257500), (-382378774 ^ -382378779));
        this.rightArm2.addBox(-1.0f, 0.0f, -1.0f, (-1915460680 ^ -1915460678), (-1968365857 ^ -1968365864), (-722310730 ^ -722310732));
        this.rightArm2.setRotationPoint(3.0f, 17.0f, -1.0f);
        this.rightArm2.mirror = ((1619540555 ^ 1619540554) != 0);
        // -0.17453292 rad is -10 degrees; setRotationAngles replaces this on rightArm2 and
        // rightLeg.
        this.setRotation(this.rightArm2, -0.17453292f, 0.0f, 0.0f);
        this.rightLeg = new ModelPart(this, (-481963511 ^ -481963511), (-969165108 ^ -969165117));
        this.rightLeg.addBox(-1.0f, 0.0f, -1.0f, (-1939211691 ^ -1939211689), (-126084424 ^ -126084417), (283509947 ^ 283509945));
        this.rightLeg.setRotationPoint(-3.0f, 17.0f, -1.0f);
        this.rightLeg.mirror = ((-362051154 ^ -362051153) != 0);
        this.setRotation(this.rightLeg, -0.17453292f, 0.0f, 0.0f);
        this.nose = new ModelPart(this, (-302787381 ^ -302787349), (-1690547260 ^ -1690547260));
        this.nose.addBox(-2.5f, -4.0f, -5.0f, (-1802054701 ^ -1802054698), (-978865599 ^ -978865595), (-375339799 ^ -375339796));
        this.nose.setRotationPoint(0.0f, 16.0f, -1.0f);
        this.nose.mirror = ((207459567 ^ 207459566) != 0);
        this.setRotation(this.nose, 0.0f, 0.0f, 0.0f);
        this.leftEar = new ModelPart(this, (-95118477 ^ -95118521), (-87947569 ^ -87947569));
        this.leftEar.addBox(-2.5f, -9.0f, -1.0f, (-998056110 ^ -998056112), (-2042139440 ^ -2042139435), (-1660608998 ^ -1660608997));
        this.leftEar.setRotationPoint(0.0f, 16.0f, -1.0f);
        this.leftEar.mirror = ((-50662513 ^ -50662514) != 0);
        // ±0.2617994 rad is ±15 degrees, the same offsets setRotationAngles adds to the neck yaw
        // for each ear.
        this.setRotation(this.leftEar, 0.0f, -0.2617994f, 0.0f);
        this.rightEar = new ModelPart(this, (-1923256372 ^ -1923256330), (-1408018121 ^ -1408018121));
        this.rightEar.addBox(0.5f, -9.0f, -1.0f, (636765636 ^ 636765638), (632932286 ^ 632932283), (-450727283 ^ -450727284));
        this.rightEar.setRotationPoint(0.0f, 16.0f, -1.0f);
        this.rightEar.mirror = ((-253210433 ^ -253210434) != 0);
        this.setRotation(this.rightEar, 0.0f, 0.2617994f, 0.0f);
        this.cape = new ModelPart(this, (-1043840308 ^ -1043840264), (327100924 ^ 327100922));
        this.cape.addBox(-1.5f, -1.5f, 0.0f, (85770323 ^ 85770320), (-822497048 ^ -822497045), (-1456466441 ^ -1456466443));
        this.cape.setRotationPoint(0.0f, 20.0f, 7.0f);
        this.cape.mirror = ((-1712304334 ^ -1712304333) != 0);
        this.setRotation(this.cape, -0.3490659f, 0.0f, 0.0f);
        this.neck = new ModelPart(this, (-1281603500 ^ -1281603468), (-1649518840 ^ -1649518847));
        this.neck.addBox(-0.5f, -2.5f, -5.5f, (1158047271 ^ 1158047270), (-680999640 ^ -680999639), (-1323179814 ^ -1323179813));
        this.neck.setRotationPoint(0.0f, 16.0f, -1.0f);
        this.neck.mirror = ((-360718608 ^ -360718607) != 0);
        this.setRotation(this.neck, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Picks one of three paths from Flags.value() and showModel. A non-zero flag draws only the
     * neck. A zero flag with showModel false draws all twelve parts at the current transform, with
     * the neck last. A zero flag with showModel true draws the nose, ears and neck shifted, then
     * the rest at half scale. p7 is passed to every renderPart call and scales the translations.
     */
    @Override
    public void render(final Entity2 entity, final float p2, final float p3, final float p4, final float p5, final float p6, final float p7) {
        final long l = seed ^ (0x740eb19f9d9bfac8L ^ 0x740ea612544fe616L);
        final int n = Flags.value();
        // Runs first so the angles it writes are in place before any part is drawn.
        this.setRotationAngles(p2, p3, p4, p5, p6, p7, entity);
        CreatureModel2 model;
        renderNeck:
        {
            renderFlat:
            {
                try {
                    model = this;
                    // A non-zero flag leaves the outer block and reaches only the final neck draw.
                    if (n != 0) {
                        break renderNeck;
                    }
                    if (!model.showModel) {
                        // When the model is hidden, this skips the shifted and scaled pass and
                        // falls into the flat pass below.
                        break renderFlat;
                    }
                } catch (FlowException e) {
                    throw passThrough(e);
                }
                if ($assertionsDisabled$) {
                    throw null;
                }
                try {
                    GlStateManager.pushMatrix();
                    // Moves the nose, ears and neck by 5 * p7 on Y and 2 * p7 on Z; for p7 =
                    // 0.0625 that is 0.3125 and 0.125. The push/pop pair limits the shift to these
                    // four parts.
                    GlStateManager.translate(0.0f, 5.0f * p7, 2.0f * p7);
                    this.nose.renderPart(p7);
                    this.rightEar.renderPart(p7);
                    this.leftEar.renderPart(p7);
                    this.neck.renderPart(p7);
                    GlStateManager.popMatrix();
                    GlStateManager.pushMatrix();
                    // Halves all three axes for the remaining parts. The translate below happens
                    // in the scaled space, so 24 * p7 moves them by 12 * p7 outside it, e.g. 0.75
                    // for p7 = 0.0625.
                    GlStateManager.scale(1.0f / 2.0f, 1.0f / 2.0f, 1.0f / 2.0f);
                    GlStateManager.translate(0.0f, 24.0f * p7, 0.0f);
                    this.head.renderPart(p7);
                    this.hat.renderPart(p7);
                    this.leftArm.renderPart(p7);
                    this.rightArm.renderPart(p7);
                    this.body.renderPart(p7);
                    this.rightArm2.renderPart(p7);
                    this.rightLeg.renderPart(p7);
                    this.cape.renderPart(p7);
                    GlStateManager.popMatrix();
                    // n is known to be zero here because a non-zero n left earlier, so this path
                    // always returns and the neck is not drawn a second time.
                    if (n == 0) {
                        return;
                    }
                } catch (FlowException e) {
                    throw passThrough(e);
                }
            }
            // Flat pass: eleven parts drawn with no push, scale or translate; the neck follows
            // after the block.
            try {
                this.head.renderPart(p7);
                this.hat.renderPart(p7);
                this.leftArm.renderPart(p7);
                this.rightArm.renderPart(p7);
                this.body.renderPart(p7);
                this.rightArm2.renderPart(p7);
                this.rightLeg.renderPart(p7);
                this.nose.renderPart(p7);
                this.leftEar.renderPart(p7);
                this.rightEar.renderPart(p7);
                this.cape.renderPart(p7);
                model = this;
            } catch (FlowException e) {
                throw passThrough(e);
            }
            if ($assertionsDisabled$) {
                throw null;
            }
        }
        // Reached from the flat pass and from the non-zero flag case; model was set to this on
        // both paths.
        model.neck.renderPart(p7);
    }

    /**
     * Returns its argument unchanged, so "throw passThrough(e)" rethrows the same FlowException.
     */
    private static FlowException passThrough(final FlowException exception) {
        return exception;
    }

    /**
     * Angles are in radians; the constructor uses this for every part's starting pose.
     */
    private void setRotation(final ModelPart modelRenderer, final float rotateAngleX, final float rotateAngleY, final float rotateAngleZ) {
        modelRenderer.rotateAngleX = rotateAngleX;
        modelRenderer.rotateAngleY = rotateAngleY;
        modelRenderer.rotateAngleZ = rotateAngleZ;
    }

    /**
     * Written and read only in setRotationAngles; the last value stays on the model between
     * frames.
     */
    private float swingProgress = 0.0f;
    private float walkAngle;
    ModelPart head;
    ModelPart hat;
    ModelPart leftArm;
    ModelPart rightArm;
    ModelPart body;
    ModelPart rightArm2;
    ModelPart rightLeg;
    ModelPart nose;
    ModelPart leftEar;
    ModelPart rightEar;
    ModelPart cape;
    ModelPart neck;

    /**
     * Converts degree inputs to radians with 0.017453292 (pi/180). p4 becomes the X angle and p3
     * the Y angle of the neck group, and a sine of the Cat's progress drives the other parts.
     * entity must be a Cat, or the cast throws ClassCastException.
     */
    @Override
    public void setRotationAngles(final float p0, final float p1, final float p2, final float p3, final float p4, final float p5, final Entity2 entity) {
        // The value handed to getProgress is p2 minus the entity's ticksExisted.
        final float p6 = p2 - entity.ticksExisted;
        final Cat mob2 = (Cat) entity;
        // Chained assignment gives the neck, nose and both ears one X angle; p4 = 30 gives 0.5236
        // rad.
        this.neck.rotateAngleX = (this.nose.rotateAngleX = (this.leftEar.rotateAngleX = (this.rightEar.rotateAngleX = p4 * 0.017453292f)));
        this.nose.rotateAngleY = (this.neck.rotateAngleY = p3 * 0.017453292f);
        // The ears keep a 15 degree spread on each side of the neck yaw; with p3 = 0 they sit at
        // -0.2618 and +0.2618, as in the constructor.
        this.leftEar.rotateAngleY = this.neck.rotateAngleY - 0.2617994f;
        this.rightEar.rotateAngleY = this.neck.rotateAngleY + 0.2617994f;
        // sin(progress * pi) is 0 for progress 0 or 1 and 1 for progress 0.5.
        this.swingProgress = MathHelper.fastSin(mob2.getProgress(p6) * 3.1415927f);
        // The arms go from -21 degrees when swingProgress is 0 to 29 degrees (1 * 50 - 21) when it
        // is 1, i.e. -0.3665 to 0.5061 rad.
        this.leftArm.rotateAngleX = (this.rightArm.rotateAngleX = (this.swingProgress * 50.0f - 21.0f) * 0.017453292f);
        // Head and hat go from 0 to 50 degrees (0.8727 rad) over the same range.
        this.head.rotateAngleX = (this.hat.rotateAngleX = (this.swingProgress * 50.0f) * 0.017453292f);
        // rightLeg and rightArm2 turn the other way, from -11 degrees to -51 degrees (-0.1920 to
        // -0.8901 rad).
        this.rightLeg.rotateAngleX = (this.rightArm2.rotateAngleX = (this.swingProgress * -40.0f - 11.0f) * 0.017453292f);
    }

    /**
     * Overridden with no body, so this model adds nothing in this step.
     */
    @Override
    public void renderExtra(final LivingEntity livingEntity, final float n, final float n2, final float n3) {
    }

    // Decrypts one entry of the string table, caching cipher objects per thread.
    private static String decryptString(final int n, final long n2) {
        // n3 is the table index, made by XOR-ing n with the low bits of n2 and a constant; once a
        // slot is filled, later calls return it without running the cipher.
        try {
            final int n3 = n ^ (int) (n2 & (0x5d7ddf6e0a97e9a7L ^ 0x5d7ddf6e0a979658L)) ^ (1573074178 ^ 1573087055);
            if (decrypted[n3] == null) {
                Object[] array;
                cacheLookup:
                {
                    try {
                        // Keyed by thread id, so each thread has its own Cipher; a Cipher holds
                        // state between init and doFinal, so it is not shared across threads here.
                        final Long value = Thread.currentThread().getId();
                        array = map.get(value);
                        if (array != null) {
                            break cacheLookup;
                        }
                        array = new Object[(-536878484 ^ -536878481)];
                        array[(-666075567 ^ -666075567)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[(-770915292 ^ -770915291)] = SecretKeyFactory.getInstance("DES");
                        array[(2068215557 ^ 2068215559)] = new IvParameterSpec(new byte[(1419548391 ^ 1419548399)]);
                        map.put(value, array);
                    } catch (Exception ex3) {
                        // A failure to create any cipher object, e.g. an unsupported algorithm, is
                        // wrapped in a RuntimeException with an empty message.
                        throw new RuntimeException("", ex3);
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                // Key bytes are cut from n2: the first from its top bits, each later one by
                // shifting n2 left and then right, so the same n2 always yields the same DES key.
                final byte[] key = new byte[(573655843 ^ 573655851)];
                key[(612846282 ^ 612846282)] = (byte) (n2 >>> (1773060179 ^ 1773060203));
                int i = (-1645132639 ^ -1645132640);
                while (i < (1882159303 ^ 1882159311)) {
                    key[i] = (byte) (n2 << i * (-445393277 ^ -445393269) >>> (-1593542689 ^ -1593542681));
                    i++;
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                final DESKeySpec keyspec = new DESKeySpec(key);
                // The thread's cached Cipher is re-initialised on every call, so the previous key
                // never carries over.
                final SecretKey key2 = ((SecretKeyFactory) array[(1056967376 ^ 1056967377)]).generateSecret(keyspec);
                ((Cipher) array[(2026855035 ^ 2026855035)]).init((2118214661 ^ 2118214663), key2,
                        (IvParameterSpec) array[(2118018806 ^ 2118018804)]);
                // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value.
                final byte[] bytes = strings[n3].getBytes("ISO-8859-1");
                decrypted[n3] = fromModifiedUtf(((Cipher) array[(1939560673 ^ 1939560673)]).doFinal(bytes));
            }
            return decrypted[n3];
        } catch (Throwable t) {
            // rethrow throws the Throwable unchanged and unwrapped, so checked cipher exceptions
            // leave this method undeclared.
            throw rethrow(t);
        }
    }

    // Decrypts the encrypted string table into strings and prepares the cache.
    static {
        try {
            map = new HashMap<>((-977395016 ^ -977395019));
            // The key base for the table, derived from seed like every other key in the class.
            final long n = seed ^ (0x59642bdfb23fb57bL ^ 0x59645c081be768adL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int n2 = (-1710613694 ^ -1710613696);
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            // The DES key is built from n the same way decryptString builds one from n2.
            final byte[] key = new byte[(1883526727 ^ 1883526735)];
            key[(-1370639744 ^ -1370639744)] = (byte) (n >>> (1034530582 ^ 1034530606));
            int j = (-720539977 ^ -720539978);
            while (j < (-2084546107 ^ -2084546099)) {
                key[j] = (byte) (n << j * (1845066850 ^ 1845066858) >>> (-669256095 ^ -669256103));
                j++;
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            cipher.init(n2, instance2.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[(-527992804 ^ -527992812)]));
            final String[] array = new String[(1460507026 ^ 1460507030)];
            int n3 = (689653416 ^ 689653416);
            // data is read as a run of chunks, each preceded by one char giving its length; n5 is
            // the current chunk length, n6 the read position and n4 the end of data.
            String data = "";
            int n4 = ""
                    .length();
            int n5 = (610857755 ^ 610857731);
            int n6 = (2004418674 ^ -2004418675);
            decode:
            while (true) {
                // Steps over the length char before taking the next n5 chars.
                n6++;
                String part = data.substring(n6, n6 + n5);
                int stage = (-1510718534 ^ 1510718533);
                if ($assertionsDisabled$) {
                    throw null;
                }
                do {
                    // Each chunk is run through the cipher, decoded by fromModifiedUtf and
                    // interned, so equal entries share one String instance.
                    final String intern = fromModifiedUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // stage starts non-zero, so chunks from the first data string go through the
                    // default branch. When that string runs out, the default branch loads the
                    // second one and stage becomes 0, whose branch ends the loop once that string
                    // is used up.
                    switch (stage) {
                        case 0:
                            array[n3++] = intern;
                            // n6 += n5 lands on the next length char; while it is still inside
                            // data, that char becomes the next chunk length.
                            if ((n6 += n5) < n4) {
                                n5 = data.charAt(n6);
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                                break;
                            }
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                            break decode;
                        default:
                            array[n3++] = intern;
                            if ((n6 += n5) < n4) {
                                n5 = data.charAt(n6);
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                                continue decode;
                            }
                            data = "";
                            n4 = ""
                                    .length();
                            n5 = (-1479872348 ^ -1479872324);
                            n6 = (2082730499 ^ -2082730500);
                            break;
                    }
                    n6++;
                    part = data.substring(n6, n6 + n5);
                    stage = (301371964 ^ 301371964);
                } while (!$assertionsDisabled$);
                // Reached only when $assertionsDisabled$ is true, which is what ends the do loop.
                throw null;
            }
            // Assigned only after the whole table is built; any failure goes through rethrow, so
            // class initialisation fails instead.
            strings = array;
            // Starts with every slot null; decryptString fills slots on demand.
            decrypted = new String[(-1973312764 ^ -1973312768)];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String fromModifiedUtf(final byte[] array) {
        // n counts the chars written and n3 indexes the bytes. The char array is sized to the byte
        // count, the most chars the input can yield, and the final String keeps only the first n.
        int n = (-444045837 ^ -444045837);
        int length;
        final char[] value = new char[length = array.length];
        int n3 = (-1274898293 ^ -1274898293);
        while (n3 < length) {
            int n4;
            // The masked lead byte picks the form: below the first bound it is stored directly as
            // one char, below the second it starts a two-byte form, and otherwise a three-byte
            // form.
            if ((n4 = (1556621393 ^ 1556621486) & array[n3]) < (1317664372 ^ 1317664436)) {
                value[n++] = (char) n4;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (n4 < (-1880989826 ^ -1880989794)) {
                // Two-byte form: the lead byte's low bits go high and are joined with the next
                // byte's low bits. A lead byte that is last in the array makes array[n3] throw
                // ArrayIndexOutOfBoundsException.
                final char c = (char) ((char) (n4 & (-2030895836 ^ -2030895813)) << (555255641 ^ 555255647));
                n3++;
                final char c1 = (char) (c | (char) (array[n3] & (307890144 ^ 307890143)));
                value[n++] = c1;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (n3 < length - (1418355685 ^ 1418355687)) {
                final char c = (char) ((char) (n4 & (-330413216 ^ -330413201)) << (-951168835 ^ -951168847));
                n3++;
                final char c1 = (char) (c | (char) (array[n3] & (974690524 ^ 974690531)) << (-770975552 ^ -770975546));
                n3++;
                final char c2 = (char) (c1 | (char) (array[n3] & (546836552 ^ 546836599)));
                value[n++] = c2;
            }
            // Moves past the last byte read by whichever branch ran.
            n3++;
            if ($assertionsDisabled$) {
                throw null;
            }
        }
        // Multi-byte forms make n smaller than the byte count, so the result can be shorter than
        // the input.
        return new String(value, (-1647425953 ^ -1647425953), n);
    }

    /**
     * Builds a call site whose target gathers the call's arguments into an Object[] and prepends
     * the lookup, this call site and s. It then calls the handle from bootstrapHandle0, which has
     * bootstrapString's type, and explicitCastArguments adapts the result to methodType. For an
     * (int, long) call, the handle therefore receives the argument list that bootstrapString
     * takes.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle collector = bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount());
            final Object[] arguments = new Object[(1606013359 ^ 1606013356)];
            arguments[(81842738 ^ 81842738)] = lookup;
            arguments[(889131678 ^ 889131679)] = mutableCallSite;
            arguments[(-1094572047 ^ -1094572045)] = s;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector,
                    (578561598 ^ 578561598), arguments), methodType));
        } catch (Exception ex) {
            // The message carries s and the requested type, with the cause attached.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(methodType.toString()).toString(), ex);
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        // The returned site's target can be swapped later through the MutableCallSite reference
        // passed into its target.
        return mutableCallSite;
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown as is; the declared return type
     * only lets callers write "throw rethrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Decrypts with the int and long from array, then replaces the call site's target with a
     * constant handle for that string with the (int, long) parameters dropped. Later calls through
     * the site return the string without decrypting, and this first call returns it directly.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String s2 = decryptString(((Integer) array[(-1546928097 ^ -1546928097)]).intValue(),
                ((Long) array[(-887452995 ^ -887452996)]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, s2);
        final Class<?>[] types = new Class<?>[(-95274037 ^ -95274039)];
        types[(1179067171 ^ 1179067171)] = int.class;
        types[(2133735638 ^ 2133735639)] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, (-1319000395 ^ -1319000395), types));
        return s2;
    }

    /**
     * Resolves the handle for cell 0 once. A reflective failure is turned into a LinkageError by
     * failure and cached, so every later call rethrows that same error from get.
     */
    private static MethodHandle bootstrapHandle0() {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(CreatureModel2.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException error) {
                linkageCell = LinkageCell.keep(0, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(0, null, error);
            }
        }
        return (MethodHandle) linkageCell.get();
    }

    /**
     * Same shape as bootstrapString: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType bootstrapStringType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links cell 1 on first use by running the bootstrap handle from bootstrapHandle1 with the
     * type (int, long) String, then calls the site's current target. invokeExact needs exactly
     * that shape, which LinkageCell.site checks against the target's type.
     */
    private static String decryptSite0(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            // Rethrows anything from the target unchanged.
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Resolves and caches the handle in cell 2, shared by all four decryptSiteN methods; a failure
     * is cached there the same way as in bootstrapHandle0.
     */
    private static MethodHandle bootstrapHandle1() {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(CreatureModel2.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linkageCell = LinkageCell.keep(2, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(2, null, error);
            }
        }
        return (MethodHandle) linkageCell.get();
    }

    /**
     * Matches the signature of bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapCallSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call type shared by the four decryptSiteN sites and compared with each new target in
     * LinkageCell.site.
     */
    private static MethodType decryptSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like decryptSite0 but uses cell 3, so its call site and the string fixed into it are
     * separate.
     */
    private static String decryptSite1(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Works like decryptSite0 with its own cell 4.
     */
    private static String decryptSite2(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Works like decryptSite0 with its own cell 5.
     */
    private static String decryptSite3(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(5);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    // Lazily linked method handles and call sites, one cell each.
    private static final class LinkageCell {
        /**
         * Cells 0 and 2 hold bootstrap method handles; cells 1, 3, 4 and 5 hold the call sites of
         * decryptSite0 to decryptSite3.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(6);
        /**
         * Each keep call passes null for either value or error, so a cell holds one of them, never
         * both.
         */
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps whichever cell was stored first; a thread that loses the race
            // drops its own and returns the winner's, so all callers see one outcome per slot.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and expects arguments[2] to be the call's MethodType. A result that
         * is not a CallSite, or whose target type differs, fails. Errors pass through unchanged,
         * and any other Throwable is wrapped in BootstrapMethodError.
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

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first. Its result
         * goes through an identity handle of the class in arguments[2], so invoke converts or
         * casts it to that type, and any failure is wrapped in BootstrapMethodError.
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
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts and
         * anything else to IncompatibleClassChangeError, with the message copied. For example,
         * NoSuchMethodException("m") with no cause becomes NoSuchMethodError("m").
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
            // The cause is the original cause when there is one, and otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow: the Throwable leaves unchanged and
         * unwrapped.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
