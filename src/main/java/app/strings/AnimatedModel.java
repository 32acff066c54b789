/*
 * Builds and animates a box model with a central body of five boxes, twelve 2x9x2 spikes, a small
 * 2x2x1 head part and a three-part chain in limbs, on a 64x64 texture. Every other part hangs
 * under body, so a single body render draws them all. The constructor fixes geometry and texture
 * offsets once. setRotationAngles runs before each draw from render: it sets spike angles and
 * pivots from swing progress and age, moves the head pivot toward a viewed or path-found entity,
 * and swings the chain from the previous swing progress. A nonzero value from Flags.current()
 * takes a reduced path that updates only spike 0 and uses the animated entity itself as the
 * source.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class AnimatedModel extends ModelBase {
    private static final long key = Bootstrap3.create(0x9b100b72c6a5904eL ^ 0xc9a1e56382415acL, 0x76610a1aaca2e7c0L ^ 0xb7060e4ccb0c6361L, MethodHandles.lookup().lookupClass())
            .scale(0x3a6f7cbac83287daL ^ 0x3a6fb7f564ab5bd8L);
    /**
     * Chain of three parts linked body → limbs[0] → limbs[1] → limbs[2]; setRotationAngles gives
     * them Y swings that grow along the chain.
     */
    private ModelPart[] limbs;
    private ModelPart body;
    private ModelPart head;
    /**
     * Twelve spikes, each a child of body; spike i reads entry i of the six per-frame tables in
     * setRotationAngles, so the array, those tables and that loop bound must all stay at 12.
     */
    private ModelPart[] tailSegments;

    public AnimatedModel() {
        long k = key ^ (0x942801dfd736bed2L ^ 0x9428562903058430L);
        // Both texture dimensions evaluate to 64.
        this.textureOffsetX = (int) ((0x26a2dade & 0xffffffffL) ^ (0x26a2da9e & 0xffffffffL));
        this.textureOffsetY = (int) ((0x1a7faccb & 0xffffffffL) ^ (0x1a7fac8b & 0xffffffffL));
        // Evaluates to 12 slots.
        this.tailSegments = new ModelPart[(int) ((0x5d3e80c4 & 0xffffffffL) ^ ((0x5d3e80c8 & 0xffffffffL)))];
        this.body = new ModelPart(this);
        // Texture (0,0): a 12x12x16 core from (-6,10,-8), so it spans x -6..6, y 10..22 and z
        // -8..8.
        this.body.setTextureOffset((int) ((0x4897ab3f & 0xffffffffL) ^ (0x4897ab3f & 0xffffffffL)), (int) ((0x41f599f5 & 0xffffffffL) ^ (0x41f599f5 & 0xffffffffL)))
                .addBox(-6.0F, 10.0F, -8.0F, (int) ((0xc21f77d9 & 0xffffffffL) ^ (0xc21f77d5 & 0xffffffffL)), (int) ((0x3a77c44 & 0xffffffffL) ^ (0x3a77c48 & 0xffffffffL)), (int) ((0xc5932fa4 & 0xffffffffL) ^ (0xc5932fb4 & 0xffffffffL)));
        // Texture (0,28): a 2x12x12 plate over x -8..-6, flush with the core's left face.
        this.body.setTextureOffset((int) ((0xc0de66fc & 0xffffffffL) ^ (0xc0de66fc & 0xffffffffL)), (int) ((0xac8689b2 & 0xffffffffL) ^ (0xac8689ae & 0xffffffffL)))
                .addBox(-8.0F, 10.0F, -6.0F, (int) ((0xaed83703 & 0xffffffffL) ^ (0xaed83701 & 0xffffffffL)), (int) ((0x27b69ecb & 0xffffffffL) ^ (0x27b69ec7 & 0xffffffffL)), (int) ((0x6eb11467 & 0xffffffffL) ^ (0x6eb1146b & 0xffffffffL)));
        // Matching 2x12x12 plate over x 6..8; the last argument evaluates to true, so this copy
        // takes the mirrored path.
        this.body.setTextureOffset((int) ((0x591c0cff & 0xffffffffL) ^ (0x591c0cff & 0xffffffffL)), (int) ((0x928fae33 & 0xffffffffL) ^ (0x928fae2f & 0xffffffffL)))
                .addMirroredBox(6.0F, 10.0F, -6.0F, (int) ((0x3f497167 & 0xffffffffL) ^ (0x3f497165 & 0xffffffffL)), (int) ((0x26b697ac & 0xffffffffL) ^ (0x26b697a0 & 0xffffffffL)), (int) ((0xc1ce2d75 & 0xffffffffL) ^ (0xc1ce2d79 & 0xffffffffL)), ((0x5d826f3d & 0xffffffffL) ^ (0x5d826f3c & 0xffffffffL)) != 0);
        // Texture (16,40): a 12x2x12 cap over y 8..10; the next box is its twin over y 22..24,
        // closing the core's top and bottom.
        this.body.setTextureOffset((int) ((0x8c96a012 & 0xffffffffL) ^ (0x8c96a002 & 0xffffffffL)), (int) ((0xa429b540 & 0xffffffffL) ^ (0xa429b568 & 0xffffffffL)))
                .addBox(-6.0F, 8.0F, -6.0F, (int) ((0x33dab9 & 0xffffffffL) ^ (0x33dab5 & 0xffffffffL)), (int) ((0x215ac629 & 0xffffffffL) ^ (0x215ac62b & 0xffffffffL)), (int) ((0x202446c6 & 0xffffffffL) ^ (0x202446ca & 0xffffffffL)));
        this.body.setTextureOffset((int) ((0x8fe9a583 & 0xffffffffL) ^ (0x8fe9a593 & 0xffffffffL)), (int) ((0x693628d5 & 0xffffffffL) ^ (0x693628fd & 0xffffffffL)))
                .addBox(-6.0F, 22.0F, -6.0F, (int) ((0x3820513d & 0xffffffffL) ^ (0x38205131 & 0xffffffffL)), (int) ((0x6f9fa3f8 & 0xffffffffL) ^ (0x6f9fa3fa & 0xffffffffL)), (int) ((0x366426b6 & 0xffffffffL) ^ (0x366426ba & 0xffffffffL)));

        int index = (int) ((0x4a53d2fe & 0xffffffffL) ^ (0x4a53d2fe & 0xffffffffL));

        // Each spike uses texture (0,0) and a 2x9x2 box spanning -1..1 in x and z and -4.5..4.5 in
        // y, so it turns about its own middle.
        for (; index < this.tailSegments.length; index++) {
            this.tailSegments[index] = new ModelPart(this, (int) ((0x2fc15ecc & 0xffffffffL) ^ (0x2fc15ecc & 0xffffffffL)), (int) ((0xb14397f7 & 0xffffffffL) ^ (0xb14397f7 & 0xffffffffL)));
            this.tailSegments[index].addBox(-1.0F, -4.5F, -1.0F, (int) ((0x3a43d06e & 0xffffffffL) ^ (0x3a43d06c & 0xffffffffL)), (int) ((0x44102a3f & 0xffffffffL) ^ (0x44102a36 & 0xffffffffL)), (int) ((0xf02ab7c1 & 0xffffffffL) ^ (0xf02ab7c3 & 0xffffffffL)));
            // Attaching to body is what lets body's render reach the spikes.
            this.body.addChild(this.tailSegments[index]);
        }

        // Head part: texture (8,0), a 2x2x1 box at (-1,15,0); its pivot is rewritten each frame.
        this.head = new ModelPart(this, (int) ((0xa5a5cfcc & 0xffffffffL) ^ (0xa5a5cfc4 & 0xffffffffL)), (int) ((0xefd96843 & 0xffffffffL) ^ (0xefd96843 & 0xffffffffL)));
        this.head.addBox(-1.0F, 15.0F, 0.0F, (int) ((0xb87eead6 & 0xffffffffL) ^ (0xb87eead4 & 0xffffffffL)), (int) ((0xdf9a0fd4 & 0xffffffffL) ^ (0xdf9a0fd6 & 0xffffffffL)), (int) ((0x3d8807ca & 0xffffffffL) ^ (0x3d8807cb & 0xffffffffL)));
        this.body.addChild(this.head);
        this.limbs = new ModelPart[(int) ((0xfa53ca6f & 0xffffffffL) ^ (0xfa53ca6c & 0xffffffffL))];
        // limbs[0]: texture (40,0), a 4x4x8 box at (-2,14,7).
        this.limbs[(int) ((0x6bec135 & 0xffffffffL) ^ (0x6bec135 & 0xffffffffL))] = new ModelPart(this, (int) ((0x1c79d658 & 0xffffffffL) ^ (0x1c79d670 & 0xffffffffL)), (int) ((0xbe381165 & 0xffffffffL) ^ (0xbe381165 & 0xffffffffL)));
        this.limbs[(int) ((0x30100814 & 0xffffffffL) ^ (0x30100814 & 0xffffffffL))].addBox(-2.0F, 14.0F, 7.0F, (int) ((0x7ebecf6f & 0xffffffffL) ^ (0x7ebecf6b & 0xffffffffL)), (int) ((0x5b35297b & 0xffffffffL) ^ (0x5b35297f & 0xffffffffL)), (int) ((0xc6b36d47 & 0xffffffffL) ^ (0xc6b36d4f & 0xffffffffL)));
        // limbs[1]: texture (0,54), a 3x3x7 box at (0,14,0).
        this.limbs[(int) ((0x8f0b0154 & 0xffffffffL) ^ (0x8f0b0155 & 0xffffffffL))] = new ModelPart(this, (int) ((0x635daaee & 0xffffffffL) ^ (0x635daaee & 0xffffffffL)), (int) ((0xafd6eaf2 & 0xffffffffL) ^ (0xafd6eac4 & 0xffffffffL)));
        this.limbs[(int) ((0xbebd9aa8 & 0xffffffffL) ^ (0xbebd9aa9 & 0xffffffffL))].addBox(0.0F, 14.0F, 0.0F, (int) ((0x9bf55cf0 & 0xffffffffL) ^ (0x9bf55cf3 & 0xffffffffL)), (int) ((0xbdd1c075 & 0xffffffffL) ^ (0xbdd1c076 & 0xffffffffL)), (int) ((0x3f498248 & 0xffffffffL) ^ (0x3f49824f & 0xffffffffL)));
        // limbs[2] carries two boxes, so its texture offset is set before each: (41,32) for a
        // 2x2x6 box, then (25,19) for a 1x9x9 box at (1,10.5,3).
        this.limbs[(int) ((0xa1a12476 & 0xffffffffL) ^ (0xa1a12474 & 0xffffffffL))] = new ModelPart(this);
        this.limbs[(int) ((0x755bc436 & 0xffffffffL) ^ (0x755bc434 & 0xffffffffL))].setTextureOffset((int) ((0xAA33F8AA & 0xffffffffL) ^ (0xAA33F883 & 0xffffffffL)), (int) ((0xF64B5BB0 & 0xffffffffL) ^ (0xF64B5B90 & 0xffffffffL)))
                .addBox(0.0F, 14.0F, 0.0F, (int) ((0x3ad027d5 & 0xffffffffL) ^ (0x3ad027d7 & 0xffffffffL)), (int) ((0x1d385795 & 0xffffffffL) ^ (0x1d385797 & 0xffffffffL)), (int) ((0x67540f9a & 0xffffffffL) ^ (0x67540f9c & 0xffffffffL)));
        this.limbs[(int) ((0x85535734 & 0xffffffffL) ^ (0x85535736 & 0xffffffffL))].setTextureOffset((int) ((0xF3D6A0CE & 0xffffffffL) ^ (0xF3D6A0D7 & 0xffffffffL)), (int) ((0xDF434A0C & 0xffffffffL) ^ (0xDF434A1F & 0xffffffffL)))
                .addBox(1.0F, 10.5F, 3.0F, (int) ((0x66b57537 & 0xffffffffL) ^ (0x66b57536 & 0xffffffffL)), (int) ((0x33f11e65 & 0xffffffffL) ^ (0x33f11e6c & 0xffffffffL)), (int) ((0x9998172 & 0xffffffffL) ^ (0x999817b & 0xffffffffL)));
        // Only limbs[0] hangs on body; the other two are drawn solely through the links made on
        // the next two lines.
        this.body.addChild(this.limbs[(int) ((0x909debe9 & 0xffffffffL) ^ (0x909debe9 & 0xffffffffL))]);
        this.limbs[(int) ((0x3ddd81f6 & 0xffffffffL) ^ (0x3ddd81f6 & 0xffffffffL))].addChild(this.limbs[(int) ((0xd8aaf0b0 & 0xffffffffL) ^ (0xd8aaf0b1 & 0xffffffffL))]);
        this.limbs[(int) ((0xf4aee8c8 & 0xffffffffL) ^ (0xf4aee8c9 & 0xffffffffL))].addChild(this.limbs[(int) ((0x5323a657 & 0xffffffffL) ^ (0x5323a655 & 0xffffffffL))]);
    }

    /**
     * Evaluates to the constant 54, independent of any state and of tailSegments.length (12).
     */
    public int getTailLength() {
        return (int) ((0xdbca850 & 0xffffffffL) ^ (0xdbca866 & 0xffffffffL));
    }

    @Override
    public void setRotationAngles(float swing, float swingAmount, float ageInTicks, float yaw, float pitch, float scale, Entity2 entity) {
        long k = key ^ (0x798ec7c1aa2b33L ^ 0x798e7cc1ff341fL);
        // Only Dolphin (guardian) entities are accepted; any other type throws ClassCastException here.
        Dolphin animal = (Dolphin) entity;
        // Fraction of the current tick, e.g. age 105.4 with 105 ticks existed gives about 0.4;
        // both swing-progress getters below take it.
        float tickDelta = ageInTicks - (float) animal.ticksExisted;
        // Degrees to radians (57.295776 ≈ 180/π), e.g. yaw 90 gives about 1.5708; body is the
        // root, so this turns the whole model.
        this.body.rotateAngleY = yaw / 57.295776F;
        this.body.rotateAngleX = pitch / 57.295776F;
        // Per-spike X angles as multiples of π for indices 0..11: 1.75, 0.25, 0, 0, then four 0.5,
        // then 1.25, 0.75, 0, 0.
        float[] angleX = new float[(int) ((0xdf251abe & 0xffffffffL) ^ (0xdf251ab2 & 0xffffffffL))];
        angleX[(int) ((0xdf25452e & 0xffffffffL) ^ (0xdf25452e & 0xffffffffL))] = 1.75F;
        angleX[(int) ((0xbedb8efc & 0xffffffffL) ^ (0xbedb8efd & 0xffffffffL))] = 0.25F;
        angleX[(int) ((0xd2577a39 & 0xffffffffL) ^ (0xd2577a3b & 0xffffffffL))] = 0.0F;
        angleX[(int) ((0x296e404f & 0xffffffffL) ^ (0x296e404c & 0xffffffffL))] = 0.0F;
        angleX[(int) ((0xb558293c & 0xffffffffL) ^ (0xb5582938 & 0xffffffffL))] = 0.5F;
        angleX[(int) ((0xb1b88b1a & 0xffffffffL) ^ (0xb1b88b1f & 0xffffffffL))] = 0.5F;
        angleX[(int) ((0x31b8467e & 0xffffffffL) ^ (0x31b84678 & 0xffffffffL))] = 0.5F;
        angleX[(int) ((0x98107f93 & 0xffffffffL) ^ (0x98107f94 & 0xffffffffL))] = 0.5F;
        angleX[(int) ((0x911be71b & 0xffffffffL) ^ (0x911be713 & 0xffffffffL))] = 1.25F;
        angleX[(int) ((0xa2273112 & 0xffffffffL) ^ (0xa227311b & 0xffffffffL))] = 0.75F;
        angleX[(int) ((0xe9e22955 & 0xffffffffL) ^ (0xe9e2295f & 0xffffffffL))] = 0.0F;
        angleX[(int) ((0x70c3293b & 0xffffffffL) ^ (0x70c32930 & 0xffffffffL))] = 0.0F;
        // Per-spike Y multiples: 0.25, 1.75, 1.25, 0.75 on indices 4..7, zero elsewhere.
        float[] angleY = new float[(int) ((0x1c55069f & 0xffffffffL) ^ (0x1c550693 & 0xffffffffL))];
        angleY[(int) ((0xa3158f3f & 0xffffffffL) ^ (0xa3158f3f & 0xffffffffL))] = 0.0F;
        angleY[(int) ((0xbf69dfcd & 0xffffffffL) ^ (0xbf69dfcc & 0xffffffffL))] = 0.0F;
        angleY[(int) ((0x6fc42e8a & 0xffffffffL) ^ (0x6fc42e88 & 0xffffffffL))] = 0.0F;
        angleY[(int) ((0xe4cfc3ab & 0xffffffffL) ^ (0xe4cfc3a8 & 0xffffffffL))] = 0.0F;
        angleY[(int) ((0x19958aaa & 0xffffffffL) ^ (0x19958aae & 0xffffffffL))] = 0.25F;
        angleY[(int) ((0x7d0ad1a2 & 0xffffffffL) ^ (0x7d0ad1a7 & 0xffffffffL))] = 1.75F;
        angleY[(int) ((0x7a9a7f59 & 0xffffffffL) ^ (0x7a9a7f5f & 0xffffffffL))] = 1.25F;
        angleY[(int) ((0xea96040d & 0xffffffffL) ^ (0xea96040a & 0xffffffffL))] = 0.75F;
        angleY[(int) ((0x2e799c4a & 0xffffffffL) ^ (0x2e799c42 & 0xffffffffL))] = 0.0F;
        angleY[(int) ((0xe79c3db8 & 0xffffffffL) ^ (0xe79c3db1 & 0xffffffffL))] = 0.0F;
        angleY[(int) ((0x8fc3d477 & 0xffffffffL) ^ (0x8fc3d47d & 0xffffffffL))] = 0.0F;
        angleY[(int) ((0xc28d0856 & 0xffffffffL) ^ (0xc28d085d & 0xffffffffL))] = 0.0F;
        // Per-spike Z multiples: 0.25, 1.75 on indices 2..3 and 0.75, 1.25 on indices 10..11, zero
        // elsewhere.
        float[] angleZ = new float[(int) ((0xa9d92464 & 0xffffffffL) ^ (0xa9d92468 & 0xffffffffL))];
        angleZ[(int) ((0x257c2af5 & 0xffffffffL) ^ (0x257c2af5 & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0x9ed4d63d & 0xffffffffL) ^ (0x9ed4d63c & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0x81a4eb66 & 0xffffffffL) ^ (0x81a4eb64 & 0xffffffffL))] = 0.25F;
        angleZ[(int) ((0xf51da9e3 & 0xffffffffL) ^ (0xf51da9e0 & 0xffffffffL))] = 1.75F;
        angleZ[(int) ((0x6219aa5c & 0xffffffffL) ^ (0x6219aa58 & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0x62b058f5 & 0xffffffffL) ^ (0x62b058f0 & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0x8cd5f2c3 & 0xffffffffL) ^ (0x8cd5f2c5 & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0xdd0b1082 & 0xffffffffL) ^ (0xdd0b1085 & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0x26dedf4e & 0xffffffffL) ^ (0x26dedf46 & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0x4487f728 & 0xffffffffL) ^ (0x4487f721 & 0xffffffffL))] = 0.0F;
        angleZ[(int) ((0x3e7c4b4f & 0xffffffffL) ^ (0x3e7c4b45 & 0xffffffffL))] = 0.75F;
        angleZ[(int) ((0x68a58582 & 0xffffffffL) ^ (0x68a58589 & 0xffffffffL))] = 1.25F;
        // Read once and copied to currentMode below, which then gates the spike loop, the head Z
        // pivot, the source choice and the head Y pivot.
        int mode = Flags.current();

        // Base spike pivots: every offsetX, offsetY and offsetZ entry is -8, 0 or 8; in Y, indices
        // 0..3 start at -8, 4..7 at 0 and 8..11 at 8, before scaling and the lift of 16.
        float[] offsetX = new float[(int) ((0xebf723ee & 0xffffffffL) ^ (0xebf723e2 & 0xffffffffL))];
        offsetX[(int) ((0xfdc6f6ed & 0xffffffffL) ^ (0xfdc6f6ed & 0xffffffffL))] = 0.0F;
        offsetX[(int) ((0xb7899e8a & 0xffffffffL) ^ (0xb7899e8b & 0xffffffffL))] = 0.0F;
        offsetX[(int) ((0x583b4366 & 0xffffffffL) ^ (0x583b4364 & 0xffffffffL))] = 8.0F;
        offsetX[(int) ((0x93c654cf & 0xffffffffL) ^ (0x93c654cc & 0xffffffffL))] = -8.0F;
        offsetX[(int) ((0x831d6192 & 0xffffffffL) ^ (0x831d6196 & 0xffffffffL))] = -8.0F;
        offsetX[(int) ((0x9adcb5b8 & 0xffffffffL) ^ (0x9adcb5bd & 0xffffffffL))] = 8.0F;
        offsetX[(int) ((0xe1169d88 & 0xffffffffL) ^ (0xe1169d8e & 0xffffffffL))] = 8.0F;
        offsetX[(int) ((0x4f73c085 & 0xffffffffL) ^ (0x4f73c082 & 0xffffffffL))] = -8.0F;
        offsetX[(int) ((0xb07c4c3f & 0xffffffffL) ^ (0xb07c4c37 & 0xffffffffL))] = 0.0F;
        offsetX[(int) ((0x38159a36 & 0xffffffffL) ^ (0x38159a3f & 0xffffffffL))] = 0.0F;
        offsetX[(int) ((0x490c27f & 0xffffffffL) ^ (0x490c275 & 0xffffffffL))] = 8.0F;
        offsetX[(int) ((0x9cb85fb8 & 0xffffffffL) ^ (0x9cb85fb3 & 0xffffffffL))] = -8.0F;
        float[] offsetY = new float[(int) ((0xd495d427 & 0xffffffffL) ^ (0xd495d42b & 0xffffffffL))];
        offsetY[(int) ((0x261931d4 & 0xffffffffL) ^ (0x261931d4 & 0xffffffffL))] = -8.0F;
        offsetY[(int) ((0xaba64447 & 0xffffffffL) ^ (0xaba64446 & 0xffffffffL))] = -8.0F;
        offsetY[(int) ((0x3c6336f2 & 0xffffffffL) ^ (0x3c6336f0 & 0xffffffffL))] = -8.0F;
        offsetY[(int) ((0xb595ea94 & 0xffffffffL) ^ (0xb595ea97 & 0xffffffffL))] = -8.0F;
        offsetY[(int) ((0x73048eab & 0xffffffffL) ^ (0x73048eaf & 0xffffffffL))] = 0.0F;
        offsetY[(int) ((0xa7467816 & 0xffffffffL) ^ (0xa7467813 & 0xffffffffL))] = 0.0F;
        offsetY[(int) ((0xaedd4a16 & 0xffffffffL) ^ (0xaedd4a10 & 0xffffffffL))] = 0.0F;
        offsetY[(int) ((0x11e0abc8 & 0xffffffffL) ^ (0x11e0abcf & 0xffffffffL))] = 0.0F;
        offsetY[(int) ((0x6430b874 & 0xffffffffL) ^ (0x6430b87c & 0xffffffffL))] = 8.0F;
        offsetY[(int) ((0x77f8c70b & 0xffffffffL) ^ (0x77f8c702 & 0xffffffffL))] = 8.0F;
        offsetY[(int) ((0x8560cce9 & 0xffffffffL) ^ (0x8560cce3 & 0xffffffffL))] = 8.0F;
        offsetY[(int) ((0xd7f8502a & 0xffffffffL) ^ (0xd7f85021 & 0xffffffffL))] = 8.0F;
        float[] offsetZ = new float[(int) ((0x2268a88a & 0xffffffffL) ^ (0x2268a886 & 0xffffffffL))];
        offsetZ[(int) ((0xcb7b99ea & 0xffffffffL) ^ (0xcb7b99ea & 0xffffffffL))] = 8.0F;
        offsetZ[(int) ((0x8a3cbd3c & 0xffffffffL) ^ (0x8a3cbd3d & 0xffffffffL))] = -8.0F;
        offsetZ[(int) ((0x4207c244 & 0xffffffffL) ^ (0x4207c246 & 0xffffffffL))] = 0.0F;
        offsetZ[(int) ((0xc0552ea2 & 0xffffffffL) ^ (0xc0552ea1 & 0xffffffffL))] = 0.0F;
        offsetZ[(int) ((0xa5dfd741 & 0xffffffffL) ^ (0xa5dfd745 & 0xffffffffL))] = -8.0F;
        offsetZ[(int) ((0xccca32a2 & 0xffffffffL) ^ (0xccca32a7 & 0xffffffffL))] = -8.0F;
        offsetZ[(int) ((0x499c982e & 0xffffffffL) ^ (0x499c9828 & 0xffffffffL))] = 8.0F;
        offsetZ[(int) ((0x734e786d & 0xffffffffL) ^ (0x734e786a & 0xffffffffL))] = 8.0F;
        offsetZ[(int) ((0x3904f270 & 0xffffffffL) ^ (0x3904f278 & 0xffffffffL))] = 8.0F;
        offsetZ[(int) ((0xd8b5403e & 0xffffffffL) ^ (0xd8b54037 & 0xffffffffL))] = -8.0F;
        offsetZ[(int) ((0xd559a7f6 & 0xffffffffL) ^ (0xd559a7fc & 0xffffffffL))] = 0.0F;
        offsetZ[(int) ((0xe6012b2a & 0xffffffffL) ^ (0xe6012b21 & 0xffffffffL))] = 0.0F;

        // A swing progress of 0 gives 0.55 and 1 gives 0; spread is subtracted from the scale
        // factor, so higher progress pushes the spikes outward.
        float spread = (1.0F - animal.getSwingProgress(tickDelta)) * 0.55F;
        int currentMode = mode;

        // The loop bound evaluates to 12 on its own rather than using tailSegments.length, so it
        // must be kept equal to the array size.
        for (int index = (int) ((0xac72ba17 & 0xffffffffL) ^ (0xac72ba17 & 0xffffffffL)); index < (int) ((0xeab5696d & 0xffffffffL) ^ (0xeab56961 & 0xffffffffL)); index++) {
            this.tailSegments[index].rotateAngleX = (float) Math.PI * angleX[index];
            this.tailSegments[index].rotateAngleY = (float) Math.PI * angleY[index];
            this.tailSegments[index].rotateAngleZ = (float) Math.PI * angleZ[index];
            // Scale = 1 + 0.01·cos(1.5·age + index) − spread. With the cosine at 0 and spread 0.55
            // it is 0.45, so spike 2 (offset x 8) sits at x 3.6 and spike 0 at y 16 + (−8·0.45) =
            // 12.4. Adding the index staggers the 1% wobble per spike.
            this.tailSegments[index].rotationPointX = offsetX[index] * (1.0F + MathHelper.fastCos(ageInTicks * 1.5F + (float) index) * 0.01F - spread);
            this.tailSegments[index].rotationPointY = 16.0F + offsetY[index] * (1.0F + MathHelper.fastCos(ageInTicks * 1.5F + (float) index) * 0.01F - spread);
            this.tailSegments[index].rotationPointZ = offsetZ[index] * (1.0F + MathHelper.fastCos(ageInTicks * 1.5F + (float) index) * 0.01F - spread);
            // Under a nonzero mode only spike 0 is rewritten; spikes 1..11 keep the angles and
            // pivots the previous call left.
            if (currentMode != 0) {
                break;
            }
        }

        // Set only in mode 0; under any other mode the head's Z pivot keeps its prior value.
        if (currentMode == 0) {
            this.head.rotationPointZ = -8.25F;
        }
        // Default source is the client's render-view entity.
        Entity2 target = GameClient.getInstance().getRenderViewEntity();
        Entity2 source;
        // Under a nonzero mode the source is the animated entity itself, so source and entity
        // positions coincide and heightDiff is 0. In mode 0, an entity with a path switches to
        // findTarget(), which may leave source null.
        if (currentMode != 0) {
            source = animal;
        } else {
            if (animal.hasPath()) {
                target = animal.findTarget();
            }
            source = target;
        }

        // Under a nonzero mode source is non-null, since animal was already dereferenced above. In
        // mode 0 a null source skips this block and the head's X and Y pivots stay as last set.
        if (currentMode != 0 || source != null) {
            Vector3 targetPos = new Vector3(source.posX, source.posY + source.getEyeHeight(), source.posZ);
            Vector3 entityPos = new Vector3(entity.posX, entity.posY + entity.getEyeHeight(), entity.posZ);
            double heightDiff = targetPos.y - entityPos.y;
            // The head's Y pivot is 0 only in mode 0 with the source's eyes above the entity's; in
            // every other case it is 1.
            if (currentMode == 0 && heightDiff > 0.0) {
                this.head.rotationPointY = 0.0F;
            } else {
                this.head.rotationPointY = 1.0F;
            }

            // sideways shift of the head towards the target, relative to the look direction
            Vector3 look = entity.getLook(0.0F);
            // Dots the horizontal look vector with the unit horizontal vector from source to
            // entity, turned a quarter turn about Y (1.5707964 ≈ π/2). The result measures how far
            // the source lies to one side of where the entity faces.
            double side = new Vector3(look.x, 0.0, look.z).dot(new Vector3(entityPos.x - targetPos.x, 0.0, entityPos.z - targetPos.z).normalize().rotateY(1.5707964F));
            // A signed square root times 2 makes small offsets move the head quickly: side 0.25
            // gives 2·0.5 = 1.0, and side −0.25 gives −1.0.
            this.head.rotationPointX = MathHelper.sqrt((float) Math.abs(side)) * 2.0F * (float) Math.signum(side);
        }

        // Evaluates to true, so the head is shown on every frame.
        this.head.showModel = (((0xe7b6d77b & 0xffffffffL) ^ (0xe7b6d777 & 0xffffffffL)) != 0);

        // The chain follows the previous swing progress at the same partial tick, not the current
        // one used for spread.
        float tailProgress = animal.getPrevSwingProgress(tickDelta);
        // Y swings of sin(tailProgress)·π scaled by 0.05, 0.1 and 0.15 from limbs[0] to limbs[2];
        // with a sine of 1 these are about 0.157, 0.314 and 0.471 radians.
        this.limbs[(int) ((0x5d974b85 & 0xffffffffL) ^ (0x5d974b85 & 0xffffffffL))].rotateAngleY = MathHelper.fastSin(tailProgress) * (float) Math.PI * 0.05F;
        this.limbs[(int) ((0x8b3a55c2 & 0xffffffffL) ^ (0x8b3a55c3 & 0xffffffffL))].rotateAngleY = MathHelper.fastSin(tailProgress) * (float) Math.PI * 0.1F;
        // Pivots are fixed each frame: limbs[1] at (-1.5, 0.5, 14) and limbs[2] at (0.5, 0.5, 6);
        // limbs[0]'s pivot is never set here.
        this.limbs[(int) ((0x6623a8b8 & 0xffffffffL) ^ (0x6623a8b9 & 0xffffffffL))].rotationPointX = -1.5F;
        this.limbs[(int) ((0xe3cc6797 & 0xffffffffL) ^ (0xe3cc6796 & 0xffffffffL))].rotationPointY = 0.5F;
        this.limbs[(int) ((0x964bb188 & 0xffffffffL) ^ (0x964bb189 & 0xffffffffL))].rotationPointZ = 14.0F;
        this.limbs[(int) ((0xf8eca685 & 0xffffffffL) ^ (0xf8eca687 & 0xffffffffL))].rotateAngleY = MathHelper.fastSin(tailProgress) * (float) Math.PI * 0.15F;
        this.limbs[(int) ((0x8ef3ef8a & 0xffffffffL) ^ (0x8ef3ef88 & 0xffffffffL))].rotationPointX = 0.5F;
        this.limbs[(int) ((0x6a34be54 & 0xffffffffL) ^ (0x6a34be56 & 0xffffffffL))].rotationPointY = 0.5F;
        this.limbs[(int) ((0xe89ddcba & 0xffffffffL) ^ (0xe89ddcb8 & 0xffffffffL))].rotationPointZ = 6.0F;
    }

    @Override
    public void render(Entity2 entity, float swing, float swingAmount, float ageInTicks, float yaw, float pitch, float scale) {
        // Angles are recomputed before every draw, so callers need no separate setRotationAngles
        // call. Only body is rendered; every other part is reached through addChild links.
        this.setRotationAngles(swing, swingAmount, ageInTicks, yaw, pitch, scale, entity);
        this.body.renderPart(scale);
    }
}
