/*
 * Builds one L-shaped house as a structure piece: a main block spanning x 0–8 and z 0–4, and a
 * wing spanning x 2–8 and z 5–10, all in piece-relative coordinates. create computes a rotated
 * 9×7×12 box at a given origin and returns null if that box is rejected or overlaps an existing
 * piece; otherwise it builds the piece with that box and facing. generate then places the blocks.
 * On its first run it lifts the box onto the terrain using the shared count field, so later runs
 * reuse that height. After placing floors, walls, roofs, windows and the door, it clears the space
 * above and fills cobblestone below the footprint, then spawns villagers.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class StructurePlacer2
extends AreaFeature {
    public static boolean assertionsDisabled;
    private static final long salt;

    public StructurePlacer2() {
    }

    /**
     * Stores the facing and box chosen by create; the int is passed unchanged to the superclass
     * constructor.
     */
    public StructurePlacer2(StructureStart structureStart, int n2, Random random, Box box, Direction direction) {
        super(structureStart, n2);
        this.orientation = direction;
        this.boundingBox = box;
    }

    @Override
    public boolean generate(World flags, Random random, Box box) {
        try {
            long l = salt ^ 0x5c48ce64d573L;
            // A negative count means the terrain height is not yet known; once set, later calls
            // skip the height search and the box shift.
            if (this.count < 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.count = this.averageHeight(flags, box);
                if (assertionsDisabled) {
                    throw null;
                }
                // If no height could be found, the method reports success without placing
                // anything.
                if (this.count < 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return true;
                }
                // Moves the box so that its maxY becomes count + 6. For example, with maxY 70 and
                // count 72, the shift is 72 − 70 + 6 = 8, so the new maxY is 78.
                this.boundingBox.translate(0, this.count - this.boundingBox.maxY + 7 - 1, 0);
            }
            // Both interiors are emptied first so the floors, walls and roofs placed afterwards
            // overwrite the air at their edges.
            this.fillWithBlocks(flags, box, 1, 1, 1, 7, 4, 4, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 2, 1, 6, 8, 4, 10, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 2, 0, 5, 8, 0, 10, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 1, 0, 1, 7, 0, 4, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 0, 0, 0, 0, 3, 5, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 8, 0, 0, 8, 3, 10, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 1, 0, 0, 7, 2, 0, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 1, 0, 5, 2, 1, 5, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 2, 0, 6, 2, 3, 10, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 3, 0, 10, 7, 3, 10, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 1, 2, 0, 7, 3, 0, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 1, 2, 5, 2, 3, 5, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 0, 4, 1, 8, 4, 1, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 0, 4, 4, 3, 4, 4, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 0, 5, 2, 8, 5, 3, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 0, 4, 2, box);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 0, 4, 3, box);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 8, 4, 2, box);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 8, 4, 3, box);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 8, 4, 4, box);
            // These two stair metadata values are adjusted for orientation; they face the two
            // slopes of the main roof and are reassigned later for the wing roof, so the order of
            // these assignments matters.
            int n3 = this.getMetadataWithOffset(Blocks.oakStairs, 3);
            int n4 = this.getMetadataWithOffset(Blocks.oakStairs, 2);
            // n5 sets both height and depth: the front slope rises from y 3 at z −1 to y 6 at z 2,
            // and the back slope mirrors it at z 6 down to z 3.
            for (int n5 = -1; n5 <= 2; ++n5) {
                for (int n6 = 0; n6 <= 8; ++n6) {
                    this.placeBlock(flags, Blocks.oakStairs.getStateFromMeta(n3), n6, 4 + n5, n5, box);
                    // the opposite roof slope leaves a gap where the side wing joins
                    if ((n5 > -1 || n6 <= 1) && (n5 > 0 || n6 <= 3) && (n5 > 1 || n6 <= 4 || n6 >= 6)) {
                        this.placeBlock(flags, Blocks.oakStairs.getStateFromMeta(n4), n6, 4 + n5, 5 - n5, box);
                    }
                }
            }
            this.fillWithBlocks(flags, box, 3, 4, 5, 3, 4, 10, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 7, 4, 2, 7, 4, 10, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 4, 5, 4, 4, 5, 10, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 6, 5, 4, 6, 5, 10, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            this.fillWithBlocks(flags, box, 5, 6, 3, 5, 6, 10, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
            n3 = this.getMetadataWithOffset(Blocks.oakStairs, 0);
            // Builds the wing's west slope as steps: at n5 = 4 a plank goes at (4,6,3) with stairs
            // along z 4–10, and at n5 = 1 a plank goes at (1,3,6) with stairs along z 7–10.
            for (int n5 = 4; n5 >= 1; --n5) {
                this.placeBlock(flags, Blocks.planks.getDefaultState(), n5, 2 + n5, 7 - n5, box);
                for (int n6 = 8 - n5; n6 <= 10; ++n6) {
                    this.placeBlock(flags, Blocks.oakStairs.getStateFromMeta(n3), n5, 2 + n5, n6, box);
                }
            }
            n4 = this.getMetadataWithOffset(Blocks.oakStairs, 1);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 6, 6, 3, box);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 7, 5, 4, box);
            this.placeBlock(flags, Blocks.oakStairs.getStateFromMeta(n4), 6, 6, 4, box);
            // Builds the east slope of the wing, with stairs at y 6, 5 and 4 for x 6, 7 and 8,
            // running along z 5–10.
            for (int n5 = 6; n5 <= 8; ++n5) {
                for (int n6 = 5; n6 <= 10; ++n6) {
                    this.placeBlock(flags, Blocks.oakStairs.getStateFromMeta(n4), n5, 12 - n5, n6, box);
                }
            }
            // Windows are glass panes framed by logs, set in the walls at y 2.
            this.placeBlock(flags, Blocks.log.getDefaultState(), 0, 2, 1, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 0, 2, 4, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 0, 2, 2, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 0, 2, 3, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 4, 2, 0, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 5, 2, 0, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 6, 2, 0, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 8, 2, 1, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 8, 2, 2, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 8, 2, 3, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 8, 2, 4, box);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 8, 2, 5, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 8, 2, 6, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 8, 2, 7, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 8, 2, 8, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 8, 2, 9, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 2, 2, 6, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 2, 2, 7, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 2, 2, 8, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 2, 2, 9, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 4, 4, 10, box);
            this.placeBlock(flags, Blocks.glassPane.getDefaultState(), 5, 4, 10, box);
            this.placeBlock(flags, Blocks.log.getDefaultState(), 6, 4, 10, box);
            this.placeBlock(flags, Blocks.planks.getDefaultState(), 5, 5, 10, box);
            // Opens the doorway at (2,1,0) and (2,2,0), overwriting the cobblestone and plank
            // wall. This must happen before placeDoor fills the opening.
            this.placeBlock(flags, Blocks.air.getDefaultState(), 2, 1, 0, box);
            this.placeBlock(flags, Blocks.air.getDefaultState(), 2, 2, 0, box);
            // The torch takes the piece orientation as its side property and is placed just inside
            // the doorway, above it.
            this.placeBlock(flags, Blocks.torch.getDefaultState().withProperty(RedstoneWireBlock3.sideProperty, this.orientation), 2, 3, 1, box);
            this.placeDoor(flags, box, random, 2, 1, 0, Direction.byHorizontalIndex(this.getMetadataWithOffset(Blocks.oakDoor, 1)));
            // Clears a 3×3 area directly outside the door so the entrance is never blocked.
            // Because this runs first, the check below sees the cell as it is after clearing.
            this.fillWithBlocks(flags, box, 1, 0, -1, 3, 2, -1, Blocks.air.getDefaultState(), Blocks.air.getDefaultState(), false);
            // a step in front of the door when it would otherwise hang above solid ground
            Modifier modifier = this.getBlockStateAt(flags, 2, 0, -1, box).getBlock().getMaterial();
            // A stone step is placed only when the cell at y 0 has the lenientDefault material and
            // the cell beneath it does not.
            if (modifier == Modifier.lenientDefault) {
                Modifier modifier2 = this.getBlockStateAt(flags, 2, -1, -1, box).getBlock().getMaterial();
                if (modifier2 != Modifier.lenientDefault) {
                    this.placeBlock(flags, Blocks.stoneStairs.getStateFromMeta(this.getMetadataWithOffset(Blocks.stoneStairs, 3)), 2, 0, -1, box);
                }
            }
            // The two loops cover exactly the two footprints: x 0–8 by z 0–4, and x 2–8 by z 5–10.
            // Each column is cleared upward from y 7 and filled with cobblestone downward from y
            // −1, so the house sits on a solid base.
            for (int n5 = 0; n5 < 5; ++n5) {
                for (int n6 = 0; n6 < 9; ++n6) {
                    this.clearUpwards(flags, n6, 7, n5, box);
                    this.fillDownwards(flags, Blocks.cobblestone.getDefaultState(), n6, -1, n5, box);
                }
            }
            for (int n5 = 5; n5 < 11; ++n5) {
                for (int n6 = 2; n6 < 9; ++n6) {
                    this.clearUpwards(flags, n6, 7, n5, box);
                    this.fillDownwards(flags, Blocks.cobblestone.getDefaultState(), n6, -1, n5, box);
                }
            }
            // The coordinates (4,1,2) fall inside the main room that was hollowed out at the
            // start.
            this.spawnVillagers(flags, box, 4, 1, 2, 2);
            return true;
        }
        catch (PayloadException payloadException) {
            throw StructurePlacer2.rethrow(payloadException);
        }
    }

    /**
     * The list holds the pieces already placed. The int after the coordinates and facing becomes
     * the piece's constructor argument. Callers must handle a null result.
     */
    public static StructurePlacer2 create(StructureStart structureStart, List list, Random random, int n2, int n3, int n4, Direction direction, int n5) {
        try {
            long l = salt ^ 0x45095ccd517L;
            // The size is 9 wide, 7 high and 12 deep before rotation by the facing, which leaves
            // one block of room in front of the door at z −1.
            Box box = Box.createRotated(n2, n3, n4, 0, 0, 0, 9, 7, 12, direction);
            if (!StructurePlacer2.isNonEmpty(box)) return null;
            // Any overlap with an existing piece rejects the placement, so pieces never share
            // space.
            if (StructurePiece.findIntersecting(list, box) != null) return null;
            if (assertionsDisabled) {
                throw null;
            }
            StructurePlacer2 structurePlacer2 = new StructurePlacer2(structureStart, n5, random, box, direction);
            if (assertionsDisabled) {
                throw null;
            }
            return structurePlacer2;
        }
        catch (PayloadException payloadException) {
            throw StructurePlacer2.rethrow(payloadException);
        }
    }

    /**
     * Returns its argument unchanged, so callers can write throw rethrow(e) as a statement the
     * compiler treats as terminating.
     */
    private static PayloadException rethrow(PayloadException payloadException) {
        return payloadException;
    }

    static {
        // salt is set once when the class loads, from the value Bootstrap3.bootstrap returns after
        // unmask.
        salt = Bootstrap3.bootstrap(0x8fc19fa748c9cc90L ^ 0xd3d0f07f6f8eb3b8L, 0x437957acdbd35b32L ^ 0x7eb2f1244d807e58L, MethodHandles.lookup().lookupClass()).unmask(0x724c6f41bbc73780L ^ 0x724cd9b47c1a0ba8L);
    }
}
