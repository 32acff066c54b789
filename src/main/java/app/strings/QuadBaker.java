/*
 * Bakes a single four-vertex quad from a box given by two corner points. bakeQuad scales the
 * corners into a six-slot bounds array, bakeVertices fills one int array vertex by vertex, and
 * findFacing derives the quad's facing from the baked positions. Each vertex goes through corner
 * selection by FaceVertexOrder, optional rotation in applyRotation and the Transform step in
 * transformVertex. writeVertex then stores position, packed shade and UV as raw int bits.
 * Afterwards bakeQuads can recompute UVs from positions, and sortQuadVertices can snap corners to
 * their bounding box. The array is treated as four equal strides, so each vertex starts at
 * quadData.length / 4 times its index.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import javax.vecmath.E;
import javax.vecmath.P;
import javax.vecmath.Q;
import javax.vecmath.a;
import javax.vecmath.k;

public class QuadBaker {
    private static final long key = Bootstrap3.create(0x9da0c1ca3f73d8e1L ^ 0x91572762417ee746L, 0x55437e6f238faec8L ^ 0xca2f6bc13eb84724L, MethodHandles.lookup().lookupClass()).scale(0xb752f375cd0e0595L ^ 0xb752b532141d9175L);
    /**
     * 1 / cos(45°) - 1, about 0.4142, used by applyRotation when rotation.visible is set and the
     * angle is not ±22.5.
     */
    private static final double scale45Degrees = 1.0 / Math.cos(Math.PI * 0.25) - 1.0;
    /**
     * 1 / cos(22.5°) - 1, about 0.0824, chosen only when the absolute angle is exactly 22.5.
     */
    private static final double scale22Degrees = 1.0 / Math.cos(Math.PI * 0.125) - 1.0;

    /**
     * Does nothing when rotation is null. Otherwise it builds a matrix for rotation.scale degrees
     * about the axis in rotation.side, plus a scale vector, and hands both to transformPosition
     * with rotation.offset as the origin, changing position in place.
     */
    private void applyRotation(P position, Placement3 rotation) {
        long key = QuadBaker.key ^ (0x391b164084fdda7fL ^ 0x391b50dfa39de146L);
        if (rotation != null) {
            k matrix = createIdentityMatrix();
            // scale starts at zero. Each axis case sets the two components off the rotation axis
            // to 1 and leaves the axis component at 0, and the visible branch below works from
            // that.
            P scale = new P(0.0, 0.0, 0.0);
            try {
                switch (rotation.side) {
                    case X: {
                        // Multiplying by 0.017453292519943295, which is π / 180, turns the angle
                        // from degrees into radians, so 90 becomes about 1.5708.
                        matrix.f(axisRotation(new a(1.0, 0.0, 0.0, rotation.scale * 0.017453292519943295)));
                        scale.a(0.0, 1.0, 1.0);
                        break;
                    }
                    case Y: {
                        matrix.f(axisRotation(new a(0.0, 1.0, 0.0, rotation.scale * 0.017453292519943295)));
                        scale.a(1.0, 0.0, 1.0);
                        break;
                    }
                    case Z: {
                        matrix.f(axisRotation(new a(0.0, 0.0, 1.0, rotation.scale * 0.017453292519943295)));
                        scale.a(1.0, 1.0, 0.0);
                        break;
                    }
                    // For any side other than X, Y or Z the matrix stays identity and scale stays
                    // zero going into the branch below.
                    default:
                        break;
                }
                if (rotation.visible) {
                    // This is an exact float comparison: 22.5 and -22.5 pick the 22.5 factor, and
                    // every other angle, including 67.5, uses the 45 degree factor.
                    if (Math.abs(rotation.scale) == 22.5F) {
                        scale.a(scale22Degrees);
                    }
                    else {
                        scale.a(scale45Degrees);
                    }
                    scale.a((E) new P(1.0, 1.0, 1.0));
                }
                else {
                    // When rotation.visible is false the axis-dependent factor is not used, and
                    // scale is passed through a_4 with (1, 1, 1).
                    scale.a_4(new P(1.0, 1.0, 1.0));
                }
            }
            catch (PayloadException e) {
                // unwrapException returns its argument unchanged, so this and every similar catch
                // block rethrows the same PayloadException.
                throw unwrapException(e);
            }
            transformPosition(position, new P(rotation.offset), matrix, scale);
        }
    }

    /**
     * Recomputes the UV of each of the four vertices from its own position by projecting onto the
     * plane of side, leaving positions and shade as they are. bakeQuad calls it only when
     * vertexSort is set, passing the facing found from the baked positions.
     */
    public void bakeQuads(int[] quadData, Direction side, RingBuffer2 stream, TileLayer layer) {
        long key = QuadBaker.key ^ (0xa20f14b054b1ef24L ^ 0xa20f3bf033691730L);
        try {
            for (int i = 0; i < 4; ++i) {
                this.bakeVertex(i, quadData, side, stream, layer);
            }
        }
        catch (PayloadException e) {
            throw unwrapException(e);
        }
    }

    /**
     * Replaces the four positions with corners of their axis-aligned bounding box, in the order
     * FaceVertexOrder gives for side. Each UV pair moves with the vertex it belonged to.
     */
    private void sortQuadVertices(int[] quadData, Direction side) {
        long key = QuadBaker.key ^ (0xa1bece3dec9321beL ^ 0xa1be8f31ae1b4b4eL);
        // The snapshot keeps the original positions and UVs, because the loop below overwrites
        // quadData corner by corner while still matching against the old vertices.
        int[] snapshot = new int[quadData.length];
        System.arraycopy(quadData, 1473739803 ^ 1473739803, snapshot, -1106167720 ^ -1106167720, quadData.length);
        // bounds uses the same six slots as cornerBounds, so FaceVertexOrder triples index both
        // arrays alike. Minimum slots start at 999 and maximum slots at -999, so the first vertex
        // replaces them.
        float[] bounds = new float[Direction.values().length];
        bounds[FaceVertexOrder.Constants.keyE] = 999.0F;
        bounds[FaceVertexOrder.Constants.keyThree] = 999.0F;
        bounds[FaceVertexOrder.Constants.keyTwo] = 999.0F;
        bounds[FaceVertexOrder.Constants.keyF] = -999.0F;
        bounds[FaceVertexOrder.Constants.keySix] = -999.0F;
        bounds[FaceVertexOrder.Constants.keyFour] = -999.0F;
        int stride = quadData.length / 4;
        int vertex = 0 ^ -626874649 ^ -626874649;

        // Bounding box of the quad
        while (vertex < 4) {
            int offset = stride * vertex;
            float x = Float.intBitsToFloat(snapshot[offset]);
            float y = Float.intBitsToFloat(snapshot[offset + (0 ^ 1621523398 ^ 1621523399)]);
            float z = Float.intBitsToFloat(snapshot[offset + 2]);

            try {
                if (x < bounds[FaceVertexOrder.Constants.keyE]) {
                    bounds[FaceVertexOrder.Constants.keyE] = x;
                }

                if (y < bounds[FaceVertexOrder.Constants.keyThree]) {
                    bounds[FaceVertexOrder.Constants.keyThree] = y;
                }

                if (z < bounds[FaceVertexOrder.Constants.keyTwo]) {
                    bounds[FaceVertexOrder.Constants.keyTwo] = z;
                }

                if (x > bounds[FaceVertexOrder.Constants.keyF]) {
                    bounds[FaceVertexOrder.Constants.keyF] = x;
                }

                if (y > bounds[FaceVertexOrder.Constants.keySix]) {
                    bounds[FaceVertexOrder.Constants.keySix] = y;
                }

                if (z > bounds[FaceVertexOrder.Constants.keyFour]) {
                    bounds[FaceVertexOrder.Constants.keyFour] = z;
                }
            }
            catch (PayloadException e) {
                throw unwrapException(e);
            }

            ++vertex;
        }

        FaceVertexOrder order = FaceVertexOrder.forFacing(side);

        // Snap each corner to the bounding box and carry over the UVs of the matching original vertex
        for (int corner = 0 ^ -553704711 ^ -553704711; corner < 4; ++corner) {
            int cornerOffset = stride * corner;
            // arrangement names the three bounds slots that give this corner's coordinates.
            Triple arrangement = order.getVertex(corner);
            float cornerX = bounds[arrangement.first];
            float cornerY = bounds[arrangement.second];
            float cornerZ = bounds[arrangement.third];
            quadData[cornerOffset] = Float.floatToRawIntBits(cornerX);
            quadData[cornerOffset + (0 ^ 1747370671 ^ 1747370670)] = Float.floatToRawIntBits(cornerY);
            quadData[cornerOffset + 2] = Float.floatToRawIntBits(cornerZ);

            // Every original vertex is tested. When none matches, the corner keeps whatever UV was
            // already at its offset, and when several match, the last one wins.
            for (int original = 0 ^ -1550736940 ^ -1550736940; original < 4; ++original) {
                int originalOffset = stride * original;
                float originalX = Float.intBitsToFloat(snapshot[originalOffset]);
                float originalY = Float.intBitsToFloat(snapshot[originalOffset + (0 ^ 1418947018 ^ 1418947019)]);
                float originalZ = Float.intBitsToFloat(snapshot[originalOffset + 2]);

                try {
                    if (MathHelper.approxEquals(cornerX, originalX) && MathHelper.approxEquals(cornerY, originalY) && MathHelper.approxEquals(cornerZ, originalZ)) {
                        // Offsets 4 and 5 hold the UV pair, so only texture coordinates move with
                        // the match; the shade at offset 3 is not copied.
                        quadData[cornerOffset + 4] = snapshot[originalOffset + 4];
                        quadData[cornerOffset + 4 + 1] = snapshot[originalOffset + 4 + 1];
                    }
                }
                catch (PayloadException e) {
                    throw unwrapException(e);
                }
            }
        }
    }

    private static PayloadException unwrapException(PayloadException e) {
        return e;
    }

    /**
     * Applies matrix around origin. position first has origin passed through c, then goes through
     * matrix.d, then has each of its a, b and c fields multiplied by the matching field of scale,
     * and finally has origin passed through a. A scale of (1, 1, 1) leaves the multiply step
     * without effect.
     */
    private void transformPosition(P position, P origin, k matrix, P scale) {
        position.c((E) origin);
        matrix.d(position);
        position.a *= scale.a;
        position.b *= scale.b;
        position.c *= scale.c;
        position.a((E) origin);
    }

    public int transformVertex(P pos, Direction side, int vertexIndex, Baker texture, boolean vertexSort) {
        // The cast throws ClassCastException when texture is not also a Transform.
        return this.transformVertex(pos, side, vertexIndex, (Transform)texture, vertexSort);
    }

    /**
     * Calls a_3 on a fresh k before returning it; axisRotation and applyRotation both start from
     * this.
     */
    private k createIdentityMatrix() {
        k m = new k();
        m.a_3();
        return m;
    }

    public Callback2 bakeQuad(Q min, Q max, Descriptor2 face, TileLayer sprite, Direction side, Baker texture, Placement3 rotation, boolean vertexSort, boolean shadeQuad) {
        return this.bakeQuad(min, max, face, sprite, side, (Transform)texture, rotation, vertexSort, shadeQuad);
    }

    /**
     * Runs the whole bake in this order: positions and UVs from bakeVertices, facing detection,
     * the optional UV rebuild, corner snapping, and then the quad-baked hook.
     */
    public Callback2 bakeQuad(Q min, Q max, Descriptor2 face, TileLayer sprite, Direction side, Transform texture, Placement3 rotation, boolean vertexSort, boolean shadeQuad) {
        long key = QuadBaker.key ^ (0x7919e1431b8d3238L ^ 0x79199a882db9ce6aL);
        int[] vertexData = this.bakeVertices(face, sprite, side, this.cornerBounds(min, max), texture, rotation, vertexSort, shadeQuad);
        // The facing returned with the quad comes from the baked positions, so after rotation or
        // transform it can differ from side.
        Direction nominalFacing = findFacing(vertexData);
        if (vertexSort) {
            // bakeQuads gets the detected facing rather than side, so the projected UVs follow
            // where the quad actually ended up.
            this.bakeQuads(vertexData, nominalFacing, face.settings, sprite);
        }

        if (rotation == null) {
            // Snapping is skipped for rotated quads.
            this.sortQuadVertices(vertexData, nominalFacing);
        }

        // The hook runs after both rebuild steps, so it sees vertexData as it will be handed to
        // Callback2.
        if (Dispatcher.quadBakedHook.isAvailable()) {
            Dispatcher.callVoid(Dispatcher.quadBakedHook, new Object[]{vertexData, nominalFacing});
        }

        // sprite is cast to ConfigSource2, which throws ClassCastException if it is not one.
        return new Callback2(vertexData, face.metadata, nominalFacing, (ConfigSource2) sprite);
    }

    /**
     * Model coordinates are divided by 16, so a box from (0, 0, 0) to (16, 8, 16) becomes 0 to 1
     * in x and z and 0 to 0.5 in y. Minimum coordinates fill the keyE, keyThree and keyTwo slots,
     * and maximum coordinates fill keyF, keySix and keyFour.
     */
    private float[] cornerBounds(Q start, Q end) {
        float[] xyz = new float[Direction.values().length];
        xyz[FaceVertexOrder.Constants.keyE] = start.a / 16.0F;
        xyz[FaceVertexOrder.Constants.keyThree] = start.b / 16.0F;
        xyz[FaceVertexOrder.Constants.keyTwo] = start.c / 16.0F;
        xyz[FaceVertexOrder.Constants.keyF] = end.a / 16.0F;
        xyz[FaceVertexOrder.Constants.keySix] = end.b / 16.0F;
        xyz[FaceVertexOrder.Constants.keyFour] = end.c / 16.0F;
        return xyz;
    }

    /**
     * Gives a brightness per face. In the plain format DOWN gives 0.5, NORTH and SOUTH 0.8, WEST
     * and EAST 0.6, and UP or anything else 1.0. In the extended format the three non-UP values
     * come from Shaders instead.
     */
    private float faceShade(Direction facing) {
        long key = QuadBaker.key ^ (0x5e27dec5065c99dfL ^ 0x5e27ca9ddfbbcc62L);

        try {
            switch (facing) {
                case DOWN:
                    if (Config.isExtendedFormat()) {
                        return Shaders.shadeDown;
                    }
                    else {
                        return 0.5F;
                    }
                case UP:
                    return 1.0F;
                case NORTH:
                case SOUTH:
                    if (Config.isExtendedFormat()) {
                        return Shaders.shadeNorthSouth;
                    }
                    else {
                        return 0.8F;
                    }
                case WEST:
                case EAST:
                    return Config.isExtendedFormat() ? Shaders.shadeEastWest : 0.6F;
                default:
                    return 1.0F;
            }
        }
        catch (PayloadException e) {
            throw unwrapException(e);
        }
    }

    /**
     * The array size depends on Config.isExtendedFormat, and every later stride is that size
     * divided by four, so all offsets follow the format chosen here.
     */
    private int[] bakeVertices(Descriptor2 face, TileLayer sprite, Direction side, float[] xyz, Transform texture, Placement3 rotation, boolean vertexSort, boolean shadeQuad) {
        long key = QuadBaker.key ^ (0x814e493f9b437014L ^ 0x814e028fe26edc30L);
        int length = 0 ^ -585350952 ^ -585350972;
        if (Config.isExtendedFormat()) {
            length = 0 ^ -1624014046 ^ -1624014054;
        }

        int[] vertexData = new int[length];

        try {
            // Vertices are baked in order 0 to 3, but each is written to the index transformVertex
            // returns, so a transform can store them in a different order.
            for (int i = 0; i < 4; ++i) {
                this.bakeVertexData(vertexData, i, side, face, xyz, sprite, texture, rotation, vertexSort, shadeQuad);
            }

            return vertexData;
        }
        catch (PayloadException e) {
            throw unwrapException(e);
        }
    }

    private k axisRotation(a vec) {
        k aff = this.createIdentityMatrix();
        aff.b(vec);
        return aff;
    }

    /**
     * Turns faceShade into an opaque grey ARGB colour: the brightness times 255 is truncated,
     * clamped and copied into the red, green and blue bytes under a 0xFF alpha byte. For 0.8, 0.8F
     * * 255F truncates to 204, and if that is inside the clamp range it packs as 0xFFCCCCCC.
     */
    private int packShade(Direction side) {
        int shade = (int)(this.faceShade(side) * 255.0F);
        shade = MathHelper.clamp(shade, (int)(0 ^ -826700366 ^ -826700366), (int)(0 ^ -1529756936 ^ -1529757177));
        return 0xFF000000 | shade << 16 | shade << 8 | shade;
    }

    /**
     * Returns the vertex slot to write to, and may change position in place.
     */
    public int transformVertex(P position, Direction side, int vertexIndex, Transform texture, boolean vertexSort) {
        long key = QuadBaker.key ^ (0xb46fc937c38f26bfL ^ 0xb46f966033ccc322L);

        try {
            // With the identity transform, vertexIndex comes back unchanged and the position is
            // untouched.
            if (texture == Baker.IDENTITY) {
                return vertexIndex;
            }
        }
        catch (PayloadException e) {
            throw unwrapException(e);
        }

        try {
            // When the vertex-transform hook is available, it receives the position and
            // texture.getBounds(), and the local transformPosition call below is skipped.
            if (Dispatcher.vertexTransformHook.isAvailable()) {
                Dispatcher.call(Dispatcher.vertexTransformHook, new Object[]{position, texture.getBounds()});
                return texture.transformAt(side, vertexIndex);
            }
        }
        catch (PayloadException e) {
            throw unwrapException(e);
        }

        // Without the hook, a k built from texture.getBounds() is applied around the block centre
        // (0.5, 0.5, 0.5) with unit scale.
        this.transformPosition(position, new P(0.5, 0.5, 0.5), new k(texture.getBounds()), new P(1.0, 1.0, 1.0));
        return texture.transformAt(side, vertexIndex);
    }

    /**
     * Coordinates from -0.1 up to just under 1.1 are kept. Others have MathHelper.floor of
     * themselves subtracted, which with a rounding-down floor turns 1.75 into 0.75, keeping the
     * projection below within one block.
     */
    private void bakeVertex(int index, int[] quadData, Direction side, RingBuffer2 stream, TileLayer layer) {
        long key = QuadBaker.key ^ (0x26387734fed66b91L ^ 0x26382c6840c179b9L);
        int stride = quadData.length / 4;
        int offset = stride * index;
        float x = Float.intBitsToFloat(quadData[offset]);
        float y = Float.intBitsToFloat(quadData[offset + (0 ^ -283037461 ^ -283037462)]);
        float z = Float.intBitsToFloat(quadData[offset + (0 ^ -507777109 ^ -507777111)]);

        try {
            if (x < -0.1F || x >= 1.1F) {
                x -= MathHelper.floor(x);
            }

            if (y < -0.1F || y >= 1.1F) {
                y -= MathHelper.floor(y);
            }

            if (z < -0.1F || z >= 1.1F) {
                z -= MathHelper.floor(z);
            }
        }
        catch (PayloadException e) {
            throw unwrapException(e);
        }

        // U and V are the position scaled by 16 along the face's two axes, flipped as 1 - value
        // where needed. On UP, x = 0.25 and z = 0.75 give u = 4 and v = 12. Any other side leaves
        // both at zero.
        float u = 0.0F;
        float v = 0.0F;
        switch (side) {
            case DOWN:
                u = x * 16.0F;
                v = (1.0F - z) * 16.0F;
                break;
            case UP:
                u = x * 16.0F;
                v = z * 16.0F;
                break;
            case NORTH:
                u = (1.0F - x) * 16.0F;
                v = (1.0F - y) * 16.0F;
                break;
            case SOUTH:
                u = x * 16.0F;
                v = (1.0F - y) * 16.0F;
                break;
            case WEST:
                u = z * 16.0F;
                v = (1.0F - y) * 16.0F;
                break;
            case EAST:
                u = (1.0F - z) * 16.0F;
                v = (1.0F - y) * 16.0F;
                break;
            default:
                break;
        }

        // The UV is stored at the vertex that unrotateIndex maps this index to, not necessarily
        // the vertex whose position was read. fromTileX and fromTileY turn the 0 to 16 values into
        // the layer's texture coordinates.
        int uvOffset = stream.unrotateIndex(index) * stride;
        quadData[uvOffset + 4] = Float.floatToRawIntBits(layer.fromTileX(u));
        quadData[uvOffset + (1 ^ -1616957544 ^ -1616957540) + (1 ^ 155282368 ^ 155282369)] = Float.floatToRawIntBits(layer.fromTileY(v));
    }

    /**
     * index picks the vertex to write and slot picks which UV entry of settings to read, so the UV
     * pair follows the original vertex order even when transformVertex changed the index.
     */
    private void writeVertex(int[] quadData, int index, int slot, P pos, int packedShade, TileLayer layer, RingBuffer2 settings) {
        int offset = index * (quadData.length / 4);
        quadData[offset] = Float.floatToRawIntBits((float)pos.a);
        quadData[offset + (0 ^ 1072924163 ^ 1072924162)] = Float.floatToRawIntBits((float)pos.b);
        quadData[offset + 2] = Float.floatToRawIntBits((float)pos.c);
        // Offset 3 holds the packed ARGB shade from packShade, or the fixed value used when
        // shading is off.
        quadData[offset + 3] = packedShade;
        quadData[offset + 4] = Float.floatToRawIntBits(layer.fromTileX(settings.getValue(slot)));
        quadData[offset + 4 + 1] = Float.floatToRawIntBits(layer.fromTileY(settings.getScaled(slot)));
    }

    /**
     * Picks the axis direction that best matches the quad's orientation, judged from the positions
     * of the first three vertices only.
     */
    public static Direction findFacing(int[] quadData) {
        long key = QuadBaker.key ^ (0xfc7f11f496ad3f2L ^ 0xfc789b5aa11d3bbL);

        int stride = quadData.length / 4;
        int thirdOffset = stride * 2;
        Q p0 = new Q(Float.intBitsToFloat(quadData[0 ^ -532219194 ^ -532219194]), Float.intBitsToFloat(quadData[0 ^ -1527679459 ^ -1527679460]), Float.intBitsToFloat(quadData[2]));
        Q p1 = new Q(Float.intBitsToFloat(quadData[stride]), Float.intBitsToFloat(quadData[stride + (0 ^ 2146180135 ^ 2146180134)]), Float.intBitsToFloat(quadData[stride + (0 ^ 1072819468 ^ 1072819470)]));
        Q p2 = new Q(Float.intBitsToFloat(quadData[thirdOffset]), Float.intBitsToFloat(quadData[thirdOffset + (0 ^ -651701488 ^ -651701487)]), Float.intBitsToFloat(quadData[thirdOffset + 2]));
        // abXac is built from p0, p1 and p2 through b, a and c, then scored by a_5 against each
        // direction's integer vector.
        Q ab = new Q();
        Q ac = new Q();
        Q abXac = new Q();
        ab.b(p0, p1);
        ac.b(p2, p1);
        abXac.a(ac, ab);
        abXac.c();
        Direction closest = null;
        float closestDot = 0.0F;
        Direction[] dirs = Direction.values();
        int count = dirs.length;
        int index = 0 ^ 749179000 ^ 749179000;

        while (index < count) {
            Direction d = dirs[index];
            Vector3i vec = d.getVector();
            float dot = abXac.a_5(new Q(vec.getX(), vec.getY(), vec.getZ()));
            // Only non-negative scores above the current best count. Because the test is strictly
            // greater, a tie keeps the earlier direction in Direction.values() order.
            if (dot >= 0.0F && dot > closestDot) {
                closestDot = dot;
                closest = d;
            }

            ++index;
        }

        // A weak normal falls back to NORTH for side faces and UP otherwise
        if (closestDot < 0.719F) {
            // Below 0.719, a horizontal best match becomes NORTH and anything else becomes UP.
            // When no score was positive, closest is still null here and this also yields UP.
            if (closest == Direction.EAST
                    || closest == Direction.WEST
                    || closest == Direction.NORTH
                    || closest == Direction.SOUTH) {
                closest = Direction.NORTH;
            }
            else {
                closest = Direction.UP;
            }
        }

        return closest == null ? Direction.UP : closest;
    }

    /**
     * Bakes one vertex into quadData. Shade uses the direction after texture.transform, while the
     * corner lookup and transformVertex use the untransformed localDir.
     */
    private void bakeVertexData(int[] quadData, int vertexIndex, Direction localDir, Descriptor2 face, float[] xyz, TileLayer sprite, Transform texture, Placement3 rotation, boolean vertexSort, boolean shadeQuad) {
        long key = QuadBaker.key ^ (0x6f6f98f253b1586dL ^ 0x6f6f9bd58dc0925aL);
        Direction dir = texture.transform(localDir);
        // With shadeQuad off, every vertex gets the same fixed shade constant instead of a
        // per-face value.
        int shade = shadeQuad ? this.packShade(dir) : (0 ^ -1396701132 ^ 1396701131);
        Triple corner = FaceVertexOrder.forFacing(localDir).getVertex(vertexIndex);
        // pos takes its x, y and z from the xyz slots named by the corner triple.
        P pos = new P(xyz[corner.first], xyz[corner.second], xyz[corner.third]);
        this.applyRotation(pos, rotation);
        // The value transformVertex returns is used as the vertex index to write, and vertexIndex as
        // the UV slot. transformVertex runs first, so pos is written after both rotation and
        // transform.
        this.writeVertex(quadData, this.transformVertex(pos, localDir, vertexIndex, texture, vertexSort), vertexIndex, pos, shade, sprite, face.settings);
    }
}
