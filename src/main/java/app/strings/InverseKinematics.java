/*
 * Builds a set of culling planes from the current projection and model-view matrices and tests
 * axis-aligned boxes against them. solve copies both matrices from RenderState and multiplies
 * them. It then derives six normalized planes and dots each one with RenderState.viewVector. From
 * those results it fills queue with the planes that face along that vector, plus extra planes that
 * computeDirection builds along each edge where a facing plane meets one facing away.
 * intersectsBox reads only the first top rows of queue, so solve must run before it. getInstance
 * runs solve on the one shared static instance on every call, so each call overwrites the planes
 * an earlier caller may still be testing against.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * Extends Frustum, whose projection, view, combined and planes arrays are used here as inherited
 * fields and rewritten by every solve.
 */
public class InverseKinematics extends Frustum {

    float[] scratch;
    public static boolean $assertionsDisabled$;
    /**
     * Holds the edge direction plane1 × plane2 inside computeDirection; the same array is reused
     * by every call on this instance.
     */
    float[] crossProduct;
    /**
     * Output rows, each read by planeDistance as three normal components plus an offset; only rows
     * below top are live, and later rows keep values from earlier solves.
     */
    float[][] queue = new float[(int) ((long) 1144842468 ^ 1144842478)][(int) ((long) -2042104053 ^ -2042104049)];
    /**
     * The single object handed out by getInstance, created once in the static block.
     */
    private static InverseKinematics instance;
    private static final long seed = Bootstrap3.create(0x510eddc19ce9ca5cL ^ 0x3ec69ebeab98a7a9L, 0xf2068ffa767a647fL ^ 0x1122c9c458f7ff38L, MethodHandles.lookup().lookupClass())
            .scale(0xa5976fc806955ea1L ^ 0xa5976bc3a6aefb3eL);
    float[] buffer = new float[(int) ((long) 1913625545 ^ 1913625561)];
    /**
     * Count of valid rows in queue: solve resets it to zero, each write into queue advances it,
     * and intersectsBox scans exactly that many rows.
     */
    int top;

    static {
        // The constructor only allocates arrays and does no solving, so top is zero until the
        // first getInstance call, and until then intersectsBox reports every box as intersecting.
        InverseKinematics.instance = new InverseKinematics();
    }

    // Builds the plane through the intersection line of plane1 and plane2, extruded along normal.
    private void computeDirection(float[] result, float[] plane1, float[] plane2, float[] normal) {
        // crossProduct becomes plane1 × plane2, the direction of the line where the two planes
        // meet; it is zero when their normals are parallel.
        cross(crossProduct, plane1, plane2);
        // Crossing that line direction with normal gives a vector perpendicular to both, so the
        // new plane contains the edge line and runs along normal.
        cross(result, crossProduct, normal);
        // Only the first three components are rescaled; a zero cross product stays zero because
        // normalize substitutes 1 for a zero length.
        normalize(result);
        // Since setNormalized gives every plane a unit normal, dot1 is the cosine between the two
        // plane normals.
        float dot1 = (float) dot(plane1, plane2);
        float dot2 = (float) dot(result, plane2);
        // scale1 is the length of the part of result perpendicular to plane2, divided by the
        // length of the part of plane1 perpendicular to plane2. If the two normals are equal, that
        // denominator is zero and float division yields infinity or NaN instead of throwing.
        float scale1 = distance(result[(int) ((long) 1732183808 ^ 1732183808)], result[(int) ((long) 663635858 ^ 663635859)], result[(int) ((long) 1284297892 ^ 1284297894)],
                plane2[(int) ((long) 583398250 ^ 583398250)] * dot2, plane2[(int) ((long) -1077376632 ^ -1077376631)] * dot2, plane2[(int) ((long) 166115735 ^ 166115733)] * dot2)
                / distance(plane1[(int) ((long) -35500416 ^ -35500416)], plane1[(int) ((long) -1815354415 ^ -1815354416)], plane1[(int) ((long) 1620761630 ^ 1620761628)], plane2[(int) ((long) 209671543 ^ 209671543)] * dot1, plane2[(int) ((long) 1253317082 ^ 1253317083)] * dot1, plane2[(int) ((long) -857851681 ^ -857851683)] * dot1);
        float dot3 = (float) dot(result, plane1);
        // scale2 mirrors scale1 with the two planes swapped, using dot3 = result·plane1 in place
        // of dot2.
        float scale2 = distance(result[(int) ((long) 893966098 ^ 893966098)], result[(int) ((long) -927709087 ^ -927709088)], result[(int) ((long) 1176919289 ^ 1176919291)],
                plane1[(int) ((long) -1140991172 ^ -1140991172)] * dot3, plane1[(int) ((long) 793994050 ^ 793994051)] * dot3, plane1[(int) ((long) -66034193 ^ -66034195)] * dot3)
                / distance(plane2[(int) ((long) -118622113 ^ -118622113)], plane2[(int) ((long) -689109226 ^ -689109225)], plane2[(int) ((long) -556059472 ^ -556059470)], plane1[(int) ((long) -1713539489 ^ -1713539489)] * dot1, plane1[(int) ((long) -380161762 ^ -380161761)] * dot1, plane1[(int) ((long) 1092447190 ^ 1092447188)] * dot1);
        // Only the offset is written, as the two planes' offsets weighted by scale1 and scale2.
        // For example, plane1 = (1,0,0,d1), plane2 = (0,1,0,d2) and normal = (0,1,0) give result =
        // (-1,0,0), scale1 = 1 and scale2 = 0, so the offset is d1.
        result[(int) ((long) 233494184 ^ 233494187)] = plane1[(int) ((long) 165157252 ^ 165157255)] * scale1 + plane2[(int) ((long) 1168890642 ^ 1168890641)] * scale2;
    }

    /**
     * Writes b × result into a, reading only the first three components. a must be a different
     * array from b and from result, because later lines read entries the earlier lines have
     * already written.
     */
    private void cross(float[] a, float[] b, float[] result) {
        a[(int) ((long) 173351646 ^ 173351646)] = b[(int) ((long) 1656029330 ^ 1656029331)] * result[(int) ((long) -1861037619 ^ -1861037617)] - b[(int) ((long) -1692296319 ^ -1692296317)] * result[(int) ((long) 1773805313 ^ 1773805312)];
        a[(int) ((long) -592196282 ^ -592196281)] = b[(int) ((long) -1064020951 ^ -1064020949)] * result[(int) ((long) 2094168486 ^ 2094168486)] - b[(int) ((long) -1842684267 ^ -1842684267)] * result[(int) ((long) 1781129178 ^ 1781129176)];
        a[(int) ((long) 1697727388 ^ 1697727390)] = b[(int) ((long) -1705353538 ^ -1705353538)] * result[(int) ((long) 827945978 ^ 827945979)] - b[(int) ((long) -1066386102 ^ -1066386101)] * result[(int) ((long) 2131965247 ^ 2131965247)];
    }

    /**
     * Returns false as soon as one row in queue[0..top) has all eight box corners on its
     * non-positive side, and true otherwise. The test is conservative: a box outside the volume
     * that straddles every single plane still returns true. For example, the row (1,0,0,-5)
     * against a box with x from 0 to 2 gives values from -5 to -3 at all corners, so the result is
     * false.
     */
    @Override
    public boolean intersectsBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        long maskedSeed = seed ^ (0xeb2d08964358b7f1L ^ 0xeb2d79283f23ad9fL);
        // Rows are scanned in queue order, so the first plane that rejects the box ends the test.
        for (int i = (int) ((long) -825246421 ^ -825246421); i < this.top; i++) {
            // The box is outside when all eight corners lie behind one plane.
            if (planeDistance(queue[i], minX, minY, minZ)
                    <= 0.0
                    && planeDistance(queue[i], maxX, minY, minZ)
                    <= 0.0
                    && planeDistance(queue[i], minX, maxY, minZ)
                    <= 0.0
                    && planeDistance(queue[i], maxX, maxY, minZ)
                    <= 0.0
                    && planeDistance(queue[i], minX, minY, maxZ)
                    <= 0.0
                    && planeDistance(queue[i], maxX, minY, maxZ)
                    <= 0.0
                    && planeDistance(queue[i], minX, maxY, maxZ)
                    <= 0.0
                    && planeDistance(queue[i], maxX, maxY, maxZ)
                    <= 0.0) {
                // A corner lying exactly on the plane gives 0.0 and counts as behind it, so a box
                // that only touches a plane from outside is rejected.
                return (int) ((long) -1963749997 ^ -1963749997) != 0;
            }
        }
        // No single plane had all eight corners behind it.
        return (int) ((long) 2103211164 ^ 2103211165) != 0;
    }

    /**
     * Euclidean length in float; in this class only distance calls it.
     */
    private float length(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Reads RenderState.projection, RenderState.modelView, RenderState.viewVector and
     * Flags.state(). Writes the inherited projection, view, combined and planes arrays, as well as
     * queue and top.
     */
    public void solve() {
        long key = seed ^ (0x2345c173c7dc68bL ^ 0x234517e3f260e67L);
        final float[] projection = this.projection;
        final float[] view = this.view;
        final float[] combined = this.combined;
        // The matrices are copied into the inherited arrays rather than referenced, so later
        // changes to RenderState leave the planes alone until the next solve.
        System.arraycopy(RenderState.projection, (int) ((long) -159601012 ^ -159601012), projection, (int) ((long) -1879581868 ^ -1879581868), (int) ((long) 163524497 ^ 163524481));
        System.arraycopy(RenderState.modelView, (int) ((long) 931663784 ^ 931663784), view, (int) ((long) -1666021706 ^ -1666021706), (int) ((long) -1668713237 ^ -1668713221));
        // combined is written by MatrixMath.multiply from view and projection, and each plane
        // below is built only from combined.
        MatrixMath.multiply(combined, view, projection);
        float[] plane;
        plane = planes[(int) ((long) 274520241 ^ 274520241)];
        // Each of the six planes takes four coefficients, each the sum or difference of two
        // entries of combined. setNormalized makes the normal unit length so that planeDistance
        // yields true distances.
        setNormalized(plane, combined[(int) ((long) -1624482900 ^ -1624482897)] - combined[(int) ((long) -1726399507 ^ -1726399507)], combined[(int) ((long) 1435062896 ^ 1435062903)] - combined[(int) ((long) 1462984733 ^ 1462984729)], combined[(int) ((long) -1206930746 ^ -1206930739)] - combined[(int) ((long) -1329404794 ^ -1329404786)], combined[(int) ((long) 938706133 ^ 938706138)] - combined[(int) ((long) -1253640239 ^ -1253640227)]);
        plane = planes[(int) ((long) 1736607074 ^ 1736607075)];
        setNormalized(plane, combined[(int) ((long) -1997148931 ^ -1997148930)] + combined[(int) ((long) -349382155 ^ -349382155)], combined[(int) ((long) 1669566350 ^ 1669566345)] + combined[(int) ((long) 1219894596 ^ 1219894592)], combined[(int) ((long) -2038352209 ^ -2038352220)] + combined[(int) ((long) -752722345 ^ -752722337)], combined[(int) ((long) -1990703912 ^ -1990703913)] + combined[(int) ((long) 415866683 ^ 415866679)]);
        plane = planes[(int) ((long) -342224873 ^ -342224875)];
        setNormalized(plane, combined[(int) ((long) -1698686291 ^ -1698686290)] + combined[(int) ((long) 1268279797 ^ 1268279796)], combined[(int) ((long) 1044793152 ^ 1044793159)] + combined[(int) ((long) -1665124856 ^ -1665124851)], combined[(int) ((long) -155366792 ^ -155366797)] + combined[(int) ((long) 1475287467 ^ 1475287458)], combined[(int) ((long) -494156451 ^ -494156462)] + combined[(int) ((long) 487080520 ^ 487080517)]);
        plane = planes[(int) ((long) 318156206 ^ 318156205)];
        setNormalized(plane, combined[(int) ((long) -1275026316 ^ -1275026313)] - combined[(int) ((long) -2058457237 ^ -2058457238)], combined[(int) ((long) -204376919 ^ -204376914)] - combined[(int) ((long) -1771022194 ^ -1771022197)], combined[(int) ((long) 651868270 ^ 651868261)] - combined[(int) ((long) -1257780859 ^ -1257780852)], combined[(int) ((long) -1642550826 ^ -1642550823)] - combined[(int) ((long) 1593985777 ^ 1593985788)]);
        // The flag is read here but only consulted after all six planes are built; a nonzero value
        // sends solve down the short path below.
        int w = Flags.state();
        plane = planes[(int) ((long) -1616267151 ^ -1616267147)];
        setNormalized(plane, combined[(int) ((long) -1755922918 ^ -1755922919)] - combined[(int) ((long) 1240532253 ^ 1240532255)], combined[(int) ((long) 674552508 ^ 674552507)] - combined[(int) ((long) -1466345 ^ -1466351)], combined[(int) ((long) -2079733468 ^ -2079733457)] - combined[(int) ((long) -186990032 ^ -186990022)], combined[(int) ((long) 882264472 ^ 882264471)] - combined[(int) ((long) 2046604534 ^ 2046604536)]);
        plane = planes[(int) ((long) 170589928 ^ 170589933)];
        setNormalized(plane, combined[(int) ((long) 120916694 ^ 120916693)] + combined[(int) ((long) -1978577075 ^ -1978577073)], combined[(int) ((long) -774695252 ^ -774695253)] + combined[(int) ((long) -1720092666 ^ -1720092672)], combined[(int) ((long) -680477792 ^ -680477781)] + combined[(int) ((long) -1541275281 ^ -1541275291)], combined[(int) ((long) 46508156 ^ 46508147)] + combined[(int) ((long) 66683267 ^ 66683277)]);
        // ref is used by reference, not copied, both for the facing tests and as the extrusion
        // direction passed to computeDirection.
        final float[] ref = RenderState.viewVector;
        final int bl = w;
        // Each of r, l, t, b, n and f is one plane normal dotted with ref: positive means the
        // normal points along ref, negative against it, and zero means perpendicular to it.
        float r = (float) dot(planes[(int) ((long) 373459620 ^ 373459620)], ref);
        float l = (float) dot(planes[(int) ((long) 20203989 ^ 20203988)], ref);
        float t = (float) dot(planes[(int) ((long) -1215190358 ^ -1215190360)], ref);
        float b = (float) dot(planes[(int) ((long) 1256332180 ^ 1256332183)], ref);
        float n = (float) dot(planes[(int) ((long) -1743765705 ^ -1743765709)], ref);
        float f = (float) dot(planes[(int) ((long) 2008014286 ^ 2008014283)], ref);
        // Resetting top discards the previous rows; their values stay in queue, but intersectsBox
        // no longer reads them.
        this.top = (int) ((long) -974365658 ^ -974365658);
        if (bl != 0) {
            // With the flag set, only the edge plane of planes 5 and 3 is built, and only when r is not >= 0.
            if (!(r >= 0.0f)) {
                // When r is >= 0 nothing is added, so top stays zero and intersectsBox accepts
                // every box.
                this.computeDirection(this.queue[this.top++], planes[(int) ((long) 1115836789 ^ 1115836784)], planes[(int) ((long) -2016280315 ^ -2016280314)], ref);
            }
            // Returning here skips every facing test below.
            return;
        }
        // Each plane facing along ref is kept; its edges with planes facing away are added as extra planes.
        if (r >= 0.0f) {
            // A plane whose dot is exactly zero is kept itself, but because the inner test needs a
            // strictly positive dot, it adds no edge planes.
            this.copy(this.queue[this.top++], planes[(int) ((long) 280512212 ^ 280512212)]);
            if (r > 0.0f) {
                if (t < 0.0f) {
                    // r is paired with t, b, n and f but never with l. Likewise, each block below
                    // pairs its plane with the four planes other than itself and its counterpart
                    // (l with r, t with b, n with f).
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -1230086694 ^ -1230086694)], planes[(int) ((long) 895238571 ^ 895238569)], ref);
                }
                if (b < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 6793629 ^ 6793629)], planes[(int) ((long) -589644974 ^ -589644975)], ref);
                }
                if (n < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -677433645 ^ -677433645)], planes[(int) ((long) 83744234 ^ 83744238)], ref);
                }
                if (f < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -631140453 ^ -631140453)], planes[(int) ((long) -1432183849 ^ -1432183854)], ref);
                }
            }
        }
        // Same pattern as for r, with l paired against t, b, n and f.
        if (l >= 0.0f) {
            this.copy(this.queue[this.top++], planes[(int) ((long) -1708592271 ^ -1708592272)]);
            if (l > 0.0f) {
                if (t < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 1073572728 ^ 1073572729)], planes[(int) ((long) 712352744 ^ 712352746)], ref);
                }
                if (b < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -1040840396 ^ -1040840395)], planes[(int) ((long) 1330685801 ^ 1330685802)], ref);
                }
                if (n < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -1790033320 ^ -1790033319)], planes[(int) ((long) -536995354 ^ -536995358)], ref);
                }
                if (f < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 1278692470 ^ 1278692471)], planes[(int) ((long) -202989599 ^ -202989596)], ref);
                }
            }
        }
        // t pairs with r, l, n and f, but never with b.
        if (t >= 0.0f) {
            this.copy(this.queue[this.top++], planes[(int) ((long) -1892718625 ^ -1892718627)]);
            if (t > 0.0f) {
                if (r < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -61755860 ^ -61755858)], planes[(int) ((long) 696028867 ^ 696028867)], ref);
                }
                if (l < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 565124738 ^ 565124736)], planes[(int) ((long) 2048639336 ^ 2048639337)], ref);
                }
                if (n < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -981595384 ^ -981595382)], planes[(int) ((long) -498830496 ^ -498830492)], ref);
                }
                if (f < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -689212759 ^ -689212757)], planes[(int) ((long) -9932915 ^ -9932920)], ref);
                }
            }
        }
        // b pairs with r, l, n and f, but never with t.
        if (b >= 0.0f) {
            this.copy(this.queue[this.top++], planes[(int) ((long) -758159847 ^ -758159846)]);
            if (b > 0.0f) {
                if (r < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -1083478457 ^ -1083478460)], planes[(int) ((long) 2096946247 ^ 2096946247)], ref);
                }
                if (l < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -777880193 ^ -777880196)], planes[(int) ((long) 37146251 ^ 37146250)], ref);
                }
                if (n < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -1560995872 ^ -1560995869)], planes[(int) ((long) 797240469 ^ 797240465)], ref);
                }
                if (f < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -360201823 ^ -360201822)], planes[(int) ((long) 687520724 ^ 687520721)], ref);
                }
            }
        }
        // n pairs with r, l, t and b, the four planes other than itself and f.
        if (n >= 0.0f) {
            this.copy(this.queue[this.top++], planes[(int) ((long) -145972452 ^ -145972456)]);
            if (n > 0.0f) {
                if (r < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 815936842 ^ 815936846)], planes[(int) ((long) -417645808 ^ -417645808)], ref);
                }
                if (l < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -803357878 ^ -803357874)], planes[(int) ((long) 1071481810 ^ 1071481811)], ref);
                }
                if (t < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -1529270210 ^ -1529270214)], planes[(int) ((long) -1667236911 ^ -1667236909)], ref);
                }
                if (b < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 1529533 ^ 1529529)], planes[(int) ((long) -724097844 ^ -724097841)], ref);
                }
            }
        }
        // f comes last, so its rows follow all the others; each facing plane adds at most five
        // rows, itself plus up to four edges.
        if (f >= 0.0f) {
            this.copy(this.queue[this.top++], planes[(int) ((long) -164677051 ^ -164677056)]);
            if (f > 0.0f) {
                if (r < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 1352535668 ^ 1352535665)], planes[(int) ((long) 922691930 ^ 922691930)], ref);
                }
                if (l < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -710529802 ^ -710529805)], planes[(int) ((long) -460477942 ^ -460477941)], ref);
                }
                if (t < 0.0f) {
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) -717547923 ^ -717547928)], planes[(int) ((long) -738861487 ^ -738861485)], ref);
                }
                if (b < 0.0f) {
                    // This edge uses the same plane pair as the flagged path above.
                    this.computeDirection(this.queue[this.top++], planes[(int) ((long) 1115836789 ^ 1115836784)], planes[(int) ((long) -2016280315 ^ -2016280314)], ref);
                }
            }
        }
    }

    /**
     * Stores a, b, c and d divided by the length of (a, b, c). For example, (0, 3, 4, 10) becomes
     * (0, 0.6, 0.8, 2). There is no zero guard, so an all-zero normal yields NaN coefficients.
     */
    private void setNormalized(float[] plane, float a, float b, float c, float d) {
        float mag = (float) Math.sqrt((a * a + b * b + c * c));
        plane[(int) ((long) -1119331577 ^ -1119331577)] = a / mag;
        plane[(int) ((long) -1131388173 ^ -1131388174)] = b / mag;
        plane[(int) ((long) -1962316498 ^ -1962316500)] = c / mag;
        plane[(int) ((long) 1005440294 ^ 1005440293)] = d / mag;
    }

    /**
     * Rescales only the first three components to unit length and leaves the offset unchanged; a
     * zero-length vector is left as is because mag is replaced by 1.
     */
    private void normalize(float[] vector) {
        final long maskedSeed = seed ^ (0x6328a87a0836194L ^ 0x632b52512b0cf5eL);
        float mag = MathHelper.sqrt(vector[(int) ((long) 1051840258 ^ 1051840258)] * vector[(int) ((long) 237076824 ^ 237076824)] + vector[(int) ((long) -635215267 ^ -635215268)] * vector[(int) ((long) -534577551 ^ -534577552)] + vector[(int) ((long) -895695627 ^ -895695625)] * vector[(int) ((long) -98663720 ^ -98663718)]);
        if (mag == 0.0f) {
            mag = 1.0f;
        }
        final float[] array = vector;
        final int n = (int) ((long) 2033341625 ^ 2033341625);
        array[n] /= mag;
        final float[] array2 = vector;
        final int n2 = (int) ((long) 1262470878 ^ 1262470879);
        array2[n2] /= mag;
        final float[] array3 = vector;
        final int n3 = (int) ((long) 779310889 ^ 779310891);
        array3[n3] /= mag;
    }

    /**
     * Copies vector into the next queue row and advances top.
     */
    private void push(float[] vector) {
        this.copy(this.queue[this.top++], vector);
    }

    /**
     * Copies exactly four components; any further entries in src are ignored.
     */
    private void copy(float[] dest, float[] src) {
        dest[(int) ((long) -1509806568 ^ -1509806568)] = src[(int) ((long) 1512244972 ^ 1512244972)];
        dest[(int) ((long) 822994824 ^ 822994825)] = src[(int) ((long) -705803413 ^ -705803414)];
        dest[(int) ((long) 1736400361 ^ 1736400363)] = src[(int) ((long) -252127195 ^ -252127193)];
        dest[(int) ((long) -572655461 ^ -572655464)] = src[(int) ((long) -764498131 ^ -764498130)];
    }

    /**
     * Only scratch and crossProduct are allocated here; queue and buffer come from field
     * initializers.
     */
    public InverseKinematics() {
        this.scratch = new float[(int) ((long) -1758068489 ^ -1758068495)];
        this.crossProduct = new float[(int) ((long) 148663822 ^ 148663818)];
    }

    /**
     * Euclidean distance between two points given as coordinates; computeDirection uses it to
     * measure a vector minus a scaled plane normal.
     */
    private float distance(float x1, float y1, float z1, float x2, float y2, float z2) {
        return this.length(x1 - x2, y1 - y2, z1 - z2);
    }

    /**
     * Divides all four components by the length of the first three, so the plane equation keeps
     * its zero set. There is no guard, so a zero normal gives NaN.
     */
    private void normalizeW(float[] vector) {
        final float mag = MathHelper.sqrt(vector[(int) ((long) -193162291 ^ -193162291)] * vector[(int) ((long) -395976267 ^ -395976267)] + vector[(int) ((long) -1682955781 ^ -1682955782)] * vector[(int) ((long) 1584110228 ^ 1584110229)] + vector[(int) ((long) -2126101953 ^ -2126101955)] * vector[(int) ((long) -281365862 ^ -281365864)]);
        vector[(int) ((long) 1870826152 ^ 1870826152)] /= mag;
        vector[(int) ((long) 1332425661 ^ 1332425660)] /= mag;
        vector[(int) ((long) -767751665 ^ -767751667)] /= mag;
        vector[(int) ((long) 1428426346 ^ 1428426345)] /= mag;
    }

    /**
     * Uses only the first three components and accumulates in double, so for plane rows the offset
     * is ignored.
     */
    private double dot(float[] vec1, float[] vec2) {
        return vec1[(int) ((long) 491295591 ^ 491295591)] * (double) vec2[(int) ((long) 307662270 ^ 307662270)] + vec1[(int) ((long) -728225990 ^ -728225989)] * (double) vec2[(int) ((long) -494884479 ^ -494884480)] + vec1[(int) ((long) -747832874 ^ -747832876)] * (double) vec2[(int) ((long) -942143268 ^ -942143266)];
    }

    /**
     * Returns its argument unchanged; it neither throws nor wraps it.
     */
    private static PayloadException rethrow(final PayloadException failure) {
        return failure;
    }

    /**
     * Every call re-solves the shared instance from the current RenderState before returning it.
     */
    public static Frustum getInstance() {
        InverseKinematics.instance.solve();
        return InverseKinematics.instance;
    }

    /**
     * Evaluates a*x + b*y + c*z + d at the point; with a unit normal this is the signed distance,
     * positive on the side the normal points to. For example, the row (0, 0, 1, -2) at z = 5 gives
     * 3.
     */
    private double planeDistance(float[] vec, double x, double y, double z) {
        return vec[(int) ((long) 280315792 ^ 280315792)] * x + vec[(int) ((long) -1324057208 ^ -1324057207)] * y + vec[(int) ((long) 420275652 ^ 420275654)] * z + vec[(int) ((long) 665240147 ^ 665240144)];
    }
}
