/*
 * Describes box-shaped pieces of an underwater maze built on a five-by-five-per-level grid, and
 * holds the shared block palette. The first constructor decodes a `MazeCell` depth into grid
 * coordinates with the inverse of `encodeIndex`. It then sizes the bounding box at 8 blocks per
 * cell horizontally and 4 per level vertically, and translates it by the orientation. Subclasses
 * then use `carveMaze`, `fillLayer`, `isAreaClear` and `spawnEntity`, which work in local
 * coordinates that the parent piece converts to world positions.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class MazeBuilder extends StructurePiece {
    /**
     * Cell this piece was built from. Only the first constructor sets it.
     */
    protected MazeCell rootCell;

    protected static final BlockState stoneBlock;

    protected static final BlockState wallBlock;

    /**
     * Same state object as `wallBlock`, assigned in the static initializer.
     */
    protected static final BlockState wallBlockRef;

    private static final long xorKey;

    public static boolean assertionsDisabled;

    protected static final BlockState spaceBlock;

    /**
     * Holds the packed index `encodeIndex(4, 1, 0)`, which is 29, not a block length.
     */
    protected static final int cellSize;

    protected static final int pathWidth;

    protected static final BlockState airBlock;

    protected static final BlockState pathBlock;

    /**
     * Holds `encodeIndex(2, 0, 0)`, which is 2.
     */
    protected static final int wallThickness;

    /**
     * Holds `encodeIndex(2, 2, 0)`, which is 52.
     */
    protected static final int gridOffset;

    @Override
    protected void readAdditional(CompoundTag nbt) {
    }

    @Override
    protected void writeAdditional(CompoundTag nbt) {
    }

    protected MazeBuilder(int type, Direction orientation, MazeCell entry, int cellsX, int cellsZ, int layerCount) {
        super(type);
        long key = xorKey ^ (0x36e8cce59039f04dL ^ 0x36e8c90049998547L);
        this.orientation = orientation;
        this.rootCell = entry;
        int layerDepth = entry.depth;
        // Inverts `encodeIndex`. Depth 37 gives posInLayer 2, cyclePos 2 and level 1, and
        // `encodeIndex(2, 1, 2)` is 37 again.
        int posInLayer = layerDepth % 5;
        int cyclePos = layerDepth / 5 % 5;
        int level = layerDepth / 25;
        boolean northSouth = orientation == Direction.NORTH || orientation == Direction.SOUTH;
        // East and west swap the X and Z extents.
        if (!northSouth) {
            this.boundingBox = new Box(0, 0, 0, layerCount * 8 - 1, cellsZ * 4 - 1, cellsX * 8 - 1);
        } else {
            // Extents are inclusive, hence the -1. Two cells along X give maxX 15, and `cellsZ`
            // sets the height at 4 blocks per level.
            this.boundingBox = new Box(0, 0, 0, cellsX * 8 - 1, cellsZ * 4 - 1, layerCount * 8 - 1);
        }
        switch (BqOrdinalMap.$SwitchMap$app$strings$Direction[orientation.ordinal()]) {
            case 1:
                // Shifts the box toward negative Z so that it ends at -cyclePos*8. With cyclePos 0
                // and layerCount 1 the Z range becomes -7..0.
                this.boundingBox.translate(posInLayer * 8, level * 4, -(cyclePos + layerCount) * 8 + 1);
                return;
            case 2:
                this.boundingBox.translate(posInLayer * 8, level * 4, cyclePos * 8);
                return;
            case 3:
                this.boundingBox.translate(-(cyclePos + layerCount) * 8 + 1, level * 4, posInLayer * 8);
                return;
            default:
                this.boundingBox.translate(cyclePos * 8, level * 4, posInLayer * 8);
        }
    }

    static {
        xorKey = Bootstrap3.forClass(0x596540a540ba842aL ^ 0xb7ef4602ccf931a8L,
                0x232b41b3a8dc154dL ^ 0x4057c5fbf7da4e8eL, MethodHandles.lookup().lookupClass())
                .keyFor(0x72756b5f5272c0d8L ^ 0x727526604046eab2L);
        // The three prismarine variants differ only in the value set on `RankSetting.rankKey`.
        stoneBlock = Blocks.PRISMARINE.getDefaultState().put(RankSetting.rankKey, RankSetting.NameLookupJ.FIRST);
        wallBlock = Blocks.PRISMARINE.getDefaultState().put(RankSetting.rankKey, RankSetting.NameLookupJ.SECOND);
        pathBlock = Blocks.PRISMARINE.getDefaultState().put(RankSetting.rankKey, RankSetting.NameLookupJ.THIRD);
        wallBlockRef = wallBlock;
        spaceBlock = Blocks.filler.getDefaultState();
        airBlock = Blocks.air.getDefaultState();
        // These four fields are depth-style indices built with `encodeIndex`, so they compare
        // directly against `MazeCell.depth`.
        wallThickness = encodeIndex(2, 0, 0);
        gridOffset = encodeIndex(2, 2, 0);
        pathWidth = encodeIndex(0, 1, 0);
        cellSize = encodeIndex(4, 1, 0);
    }

    // packs a grid position into a single index, five cells per axis
    protected static final int encodeIndex(int x, int layerSize, int positionInLayer) {
        return layerSize * 25 + positionInLayer * 5 + x;
    }

    /**
     * The two corners are (x1, x2) and (z1, z2), each passed as a local x,z pair. Returns true
     * when the box overlaps their XZ rectangle. Min/max are taken after conversion because the
     * orientation can flip either axis.
     */
    protected boolean isAreaClear(Box boundingBox, int x1, int x2, int z1, int z2) {
        int minX = getOffsetX(x1, x2);
        int minZ = getOffsetZ(x1, x2);
        int maxX = getOffsetX(z1, z2);
        int maxZ = getOffsetZ(z1, z2);
        return boundingBox.intersectsXZ(Math.min(minX, maxX), Math.min(minZ, maxZ), Math.max(minX, maxX), Math.max(minZ, maxZ));
    }

    public MazeBuilder(int type) {
        super(type);
    }

    public MazeBuilder() {
        super(0);
    }

    protected boolean spawnEntity(World flags, Box boundingBox, int localX, int localY, int localZ) {
        long key = xorKey ^ (0xe01b79879d93db22L ^ 0xe01b0d97df2a7d2eL);
        // The result of `getOffsetX` goes into `worldY` and the result of `getOffsetY` into
        // `worldX`. The constructor call below uses them in that order, as x, y, z.
        int worldY = getOffsetX(localX, localZ);
        int worldX = getOffsetY(localY);
        int worldZ = getOffsetZ(localX, localZ);
        // Spawns only when the converted point lies inside the box currently being generated.
        // Otherwise it returns false and nothing is created.
        if (boundingBox.containsPoint(new BlockPos(worldY, worldX, worldZ))) {
            Dolphin dolphin = new Dolphin(flags);
            dolphin.setSwinging(true);
            dolphin.setHealth(dolphin.getMaxHealth());
            // Adding 0.5 centres the dolphin on the block in X and Z.
            dolphin.setPositionAndRotation(worldY + 0.5, worldX, worldZ + 0.5, 0.0F, 0.0F);
            dolphin.onSpawn(flags.getDifficultyAt(new BlockPos(dolphin)), (EntityData) null);
            flags.spawnEntity(dolphin);
            return true;
        }
        return false;
    }

    /**
     * Paves the floor (local y 0) of an 8x8 cell starting at offsetX, offsetZ.
     */
    protected void carveMaze(World flags, Box boundingBox, int offsetX, int offsetZ, boolean includeBlockers) {
        long key = xorKey ^ (0x6af3502988bbf00aL ^ 0x6af344e28526c1ffL);
        int altFlag = Flags.getAltFlag();
        // With blockers, stone covers everything except the 4x4 centre. The wall variant then
        // rings the middle, leaving local x 3..4, z 3..4 unfilled as a 2x2 hole.
        if (altFlag == 0 && includeBlockers) {
            if (assertionsDisabled)
                throw null;
            fillWithBlocks(flags, boundingBox, offsetX, 0, offsetZ, offsetX + 2, 0, offsetZ + 7, stoneBlock, stoneBlock, false);
            fillWithBlocks(flags, boundingBox, offsetX + 5, 0, offsetZ, offsetX + 7, 0, offsetZ + 7, stoneBlock, stoneBlock, false);
            fillWithBlocks(flags, boundingBox, offsetX + 3, 0, offsetZ, offsetX + 4, 0, offsetZ + 2, stoneBlock, stoneBlock, false);
            fillWithBlocks(flags, boundingBox, offsetX + 3, 0, offsetZ + 5, offsetX + 4, 0, offsetZ + 7, stoneBlock, stoneBlock, false);
            // These wall fills must follow the stone fills. Rows z+2 and z+5 overlap the centre
            // stone strips and are overwritten here.
            fillWithBlocks(flags, boundingBox, offsetX + 3, 0, offsetZ + 2, offsetX + 4, 0, offsetZ + 2, wallBlock, wallBlock, false);
            fillWithBlocks(flags, boundingBox, offsetX + 3, 0, offsetZ + 5, offsetX + 4, 0, offsetZ + 5, wallBlock, wallBlock, false);
            fillWithBlocks(flags, boundingBox, offsetX + 2, 0, offsetZ + 3, offsetX + 2, 0, offsetZ + 4, wallBlock, wallBlock, false);
            fillWithBlocks(flags, boundingBox, offsetX + 5, 0, offsetZ + 3, offsetX + 5, 0, offsetZ + 4, wallBlock, wallBlock, false);
            if (assertionsDisabled)
                throw null;
            return;
        }
        // In any other case the whole 8x8 floor is filled with stone.
        fillWithBlocks(flags, boundingBox, offsetX, 0, offsetZ, offsetX + 7, 0, offsetZ + 7, stoneBlock, stoneBlock, false);
        if (assertionsDisabled)
            throw null;
    }

    // replaces every air block inside the range with the given state
    protected void fillLayer(World flags, Box boundingBox, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, BlockState blockState) {
        long key = xorKey ^ (0xb33814def8c5fc28L ^ 0xb3380e095f4fe895L);
        // All bounds are inclusive. If a minimum exceeds its maximum, that loop runs zero times
        // and nothing is placed.
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Compares by reference with the cached air state, so only that exact state
                    // object is replaced. Existing blocks stay.
                    if (getBlockStateAt(flags, x, y, z, boundingBox) == airBlock) {
                        if (assertionsDisabled)
                            throw null;
                        placeBlock(flags, blockState, x, y, z, boundingBox);
                    }
                    if (assertionsDisabled)
                        throw null;
                }
                if (assertionsDisabled)
                    throw null;
            }
            if (assertionsDisabled)
                throw null;
        }
    }

    /**
     * Takes an already-placed box as is, so the depth decoding and translation in the other
     * constructor are skipped.
     */
    public MazeBuilder(Direction orientation, Box box) {
        super(1);
        this.orientation = orientation;
        this.boundingBox = box;
    }
}
