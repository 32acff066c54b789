/*
 * Abstract structure piece that grows its structure by attaching a neighbouring piece ahead of it,
 * to its left or to its right. placeNextPiece, placeNextPieceLeft and placeNextPieceRight each
 * turn the piece's orientation into a start point one block outside its bounding box and a facing
 * direction. They then hand off to placeAt, which checks the distance from the group's box and
 * calls pickNextPiece. pickNextPiece makes a weighted random choice over Slot4 entries using
 * totalWeight. The shared SlotGroup carries state across calls: its items or tail list loses
 * used-up slots, current remembers the last slot used, and extras collects each new piece.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

abstract class BasePieceGenerator extends StructurePiece {
    /**
     * Filled once in the static initializer with twelve SpawnGroupEntry item entries in array
     * order. It is a single mutable list shared by every subclass.
     */
    protected static final List pieceTypes;
    public static boolean checksDisabled;
    private static final long key = Bootstrap3.create(0xcaaf7a62b78c806bL
            ^ 0x170298174b6d9e83L, 0xe51f83bd7e4bf753L
            ^ 0x9416515f776c9318L, MethodHandles.lookup().lookupClass()).scale(0xfcbb95545e70d837L
                                                                                       ^ 0xfcbb328bb817e4b0L);

    /**
     * Both tag hooks are empty, so this class writes nothing extra into the tag and reads nothing
     * back from it.
     */
    @Override
    protected void writeAdditional(final CompoundTag tag) {
    }

    public BasePieceGenerator() {
    }

    @Override
    protected void readAdditional(final CompoundTag tag) {
    }

    /**
     * Sums slot.index over every slot to get the range for a roll, but returns -1 when no slot has
     * a positive limit with slotIndex still below it. Example: weights 10 and 20, with one slot at
     * 2 uses of a limit of 3, give 30. If both slots are at their limits the result is -1, and
     * pickNextPiece then rolls nothing.
     */
    private int totalWeight(final List slots) {
        final long c = app.strings.BasePieceGenerator.key
                ^ (0x25d5dccdd51a912bL
                ^ 0x25d5893178ab481aL);
        int hasOpenSlot = (int) ((long) 683407734 ^ 683407734);
        int total = (int) ((long) -225555572 ^ -225555572);
        for (Slot4 slot : (List<Slot4>) slots) {
            try {
                if (slot.limit > 0 && slot.slotIndex < slot.limit) {
                    if (checksDisabled) {
                        throw null;
                    }
                    hasOpenSlot = (int) ((long) 752378276 ^ 752378277);
                }
            } catch (PayloadException e) {
                throw rethrowUnchecked(e);
            }
            // The weight is added whether or not the slot is open, so a slot at its limit still
            // widens the roll range and can be landed on.
            total += slot.index;
            if (checksDisabled) {
                throw null;
            }
        }
        try {
            if (hasOpenSlot != 0) {
                if (checksDisabled) {
                    throw null;
                }
                return total;
            }
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
        // no slot may still be placed
        return (int) ((long) -118408787 ^ 118408786);
    }

    /**
     * Returns false for a null box or one whose minY is 10 or lower, and true otherwise. Only minY
     * is read, so the other coordinates never change the answer.
     */
    protected static boolean isEligible(final Box box) {
        final long c = app.strings.BasePieceGenerator.key
                ^ (0x322b6ea8aaa4c0f2L
                ^ 0x322b54383f1d1741L);
        try {
            int eligible;
            try {
                if (box == null || box.minY <= (int) ((long) -1190504844 ^ -1190504834)) {
                    eligible = (int) ((long) 29977883 ^ 29977883);
                    return eligible != 0;
                }
            } catch (PayloadException e) {
                throw rethrowUnchecked(e);
            }
            if (checksDisabled) {
                throw null;
            }
            eligible = (int) ((long) 771583844 ^ 771583845);
            if (checksDisabled) {
                throw null;
            }
            return eligible != 0;
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Shared step behind the three placeNextPiece methods. A start more than 112 blocks from the
     * group's box on X or on Z gives SeededGenome.create's piece, which this method does not add
     * to pieces or extras. Y is not checked. Example: xOff = minX + 112 passes, minX + 113 falls
     * back. Otherwise the draw is from group.items, or from group.tail when useTail is set.
     */
    private StructurePiece placeAt(final SlotGroup group, final List pieces, final Random random, final int xOff, final int yOff, final int zOff, final Direction dir, final int depth, final boolean useTail) {
        final long c = app.strings.BasePieceGenerator.key
                ^ (0x16ae79c0fecb8a34L
                ^ 0x16ae32130bf482deL);
        try {
            if (Math.abs(xOff - group.getBoundingBox().minX) > (int) ((long) 2071676889 ^ 2071676841)
                    || Math.abs(zOff - group.getBoundingBox().minZ) > (int) ((long) -1300421086 ^ -1300421038)) {
                return SeededGenome.create(pieces, random, xOff, yOff, zOff, dir, depth);
            }
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
        if (checksDisabled) {
            throw null;
        }
        List activeSlots = group.items;
        if (useTail) {
            activeSlots = group.tail;
        }
        // The child is placed one level deeper than this piece. pickNextPiece stops rolling once
        // that depth passes 30.
        final BasePieceGenerator piece = pickNextPiece(group, activeSlots, pieces, random, xOff, yOff, zOff, dir, depth + (int) ((long) -1640440472 ^ -1640440471));
        try {
            // A null pick is returned without touching pieces or group.extras. A real piece is
            // recorded in both lists before it is returned.
            if (piece == null) {
                return piece;
            }
            pieces.add(piece);
            group.extras.add(piece);
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
        if (checksDisabled) {
            throw null;
        }
        return piece;
    }

    protected BasePieceGenerator(final int slotIndex) {
        super(slotIndex);
    }

    /**
     * EAST and WEST both start at maxZ + 1 facing SOUTH, and SOUTH and NORTH both start at maxX +
     * 1 facing EAST, so each pair of opposite orientations uses the same side. xOff shifts along X
     * for EAST/WEST and along Z for SOUTH/NORTH, and yOff is added to minY. A null orientation
     * gives null without touching the group.
     */
    protected StructurePiece placeNextPieceLeft(final SlotGroup group, final List pieces, final Random random, final int yOff, final int xOff, final boolean useTail) {
        final long c = app.strings.BasePieceGenerator.key
                ^ (0xcdd5474ea918ca01L
                ^ 0xcdd55f99e8cf7efcL);
        try {
            if (orientation == null) {
                return null;
            }
            switch (orientation) {
                case EAST:
                    return placeAt(group, pieces, random, boundingBox.minX + xOff, boundingBox.minY + yOff, boundingBox.maxZ + (int) ((long) -120685255 ^ -120685256), Direction.SOUTH, getGenDepth(), useTail);
                case WEST:
                    return placeAt(group, pieces, random, boundingBox.minX + xOff, boundingBox.minY + yOff, boundingBox.maxZ + (int) ((long) -897233503 ^ -897233504), Direction.SOUTH, getGenDepth(), useTail);
                case SOUTH:
                    return placeAt(group, pieces, random, boundingBox.maxX + (int) ((long) -628800258 ^ -628800257), boundingBox.minY + yOff, boundingBox.minZ + xOff, Direction.EAST, getGenDepth(), useTail);
                case NORTH:
                    return placeAt(group, pieces, random, boundingBox.maxX + (int) ((long) -2028247349 ^ -2028247350), boundingBox.minY + yOff, boundingBox.minZ + xOff, Direction.EAST, getGenDepth(), useTail);
                default:
                    return null;
            }
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Mirror of placeNextPieceLeft. EAST or WEST start at minZ - 1 facing NORTH, and SOUTH or
     * NORTH start at minX - 1 facing WEST. A left and a right child from the same piece therefore
     * sit on opposite sides of its box.
     */
    protected StructurePiece placeNextPieceRight(final SlotGroup group, final List pieces, final Random random, final int yOff, final int xOff, final boolean useTail) {
        final long c = app.strings.BasePieceGenerator.key
                ^ (0xa51cca3ba0c4ae2dL
                ^ 0xa51ce29d15d2d0b9L);
        try {
            if (orientation == null) {
                return null;
            }
            switch (orientation) {
                case EAST:
                    return placeAt(group, pieces, random, boundingBox.minX + xOff, boundingBox.minY + yOff, boundingBox.minZ - (int) ((long) 1249057567 ^ 1249057566), Direction.NORTH, getGenDepth(), useTail);
                case WEST:
                    return placeAt(group, pieces, random, boundingBox.minX + xOff, boundingBox.minY + yOff, boundingBox.minZ - (int) ((long) -173652214 ^ -173652213), Direction.NORTH, getGenDepth(), useTail);
                case SOUTH:
                    return placeAt(group, pieces, random, boundingBox.minX - (int) ((long) -113669810 ^ -113669809), boundingBox.minY + yOff, boundingBox.minZ + xOff, Direction.WEST, getGenDepth(), useTail);
                case NORTH:
                    return placeAt(group, pieces, random, boundingBox.minX - (int) ((long) -2141850529 ^ -2141850530), boundingBox.minY + yOff, boundingBox.minZ + xOff, Direction.WEST, getGenDepth(), useTail);
                default:
                    return null;
            }
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * A roll in [0, total) is walked down by each slot's weight until it drops below zero, and
     * StringDecoder3.create builds a piece for that slot. At most five rolls are made. If none
     * yields a piece, or rolling is not allowed at all, SeededGenome.create supplies the result
     * instead.
     */
    private BasePieceGenerator pickNextPiece(final SlotGroup group, final List slots, final List pieces, final Random random, final int xOff, final int yOff, final int zOff, Direction dir, final int depth) {
        final long c = app.strings.BasePieceGenerator.key
                ^ (0x895875afadb6a25L
                ^ 0x8959a1e20fa6e76L);
        final int loc_10 = Flags.get();
        int total = totalWeight(slots);
        int loc_2 = loc_10;
        int canRoll;
        try {
            if (loc_2 != 0) {
                canRoll = total;
                if (checksDisabled) {
                    throw null;
                }
            } else if (total <= 0) {
                canRoll = (int) ((long) -1431962104 ^ -1431962104);
            } else {
                if (checksDisabled) {
                    throw null;
                }
                // Depth cap: a child deeper than 30 is never rolled for, which ends branching
                // through the SeededGenome.create fallback.
                if (depth > (int) ((long) 808497848 ^ 808497830)) {
                    canRoll = (int) ((long) -1431962104 ^ -1431962104);
                } else {
                    if (checksDisabled) {
                        throw null;
                    }
                    canRoll = (int) ((long) -614875341 ^ -614875342);
                    if (checksDisabled) {
                        throw null;
                    }
                }
            }
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
        // weighted random choice among the slots, retried for a limited number of attempts
        int rolls = (int) ((long) -1852190302 ^ -1852190302);
        attempts:
        while (true) {
            // count restarts each attempt at the number of rolls already made. Because rolls grows
            // before each draw, attempts starting at 0 to 4 draw five times in total, and the
            // sixth attempt leaves the loop.
            int count = rolls;
            search:
            while (count < (int) ((long) -1179985394 ^ -1179985397)) {
                int roll;
                if (loc_2 != 0) {
                    roll = canRoll;
                } else {
                    if (canRoll == 0) {
                        // Leaving the search loop here skips every roll and goes straight to the
                        // fallback at the end.
                        break;
                    }
                    if (checksDisabled) {
                        throw null;
                    }
                    rolls++;
                    // Example: weights 10 and 20 give a total of 30. A roll of 15 leaves 5 after
                    // the first slot and -15 after the second, so the second slot is chosen.
                    roll = random.nextInt(total);
                    if (checksDisabled) {
                        throw null;
                    }
                }
                int remainder = roll;
                final Iterator iterator = slots.iterator();
                while (true) {
                    pick:
                    {
                        if (iterator.hasNext()) {
                            final Slot4 slot = (Slot4) iterator.next();
                            remainder -= slot.index;
                            // count briefly holds the running remainder. It is reset from rolls
                            // when the next attempt begins, so this does not shorten the attempt
                            // loop.
                            count = remainder;
                            if (loc_2 != 0) {
                                continue search;
                            }
                            // The first slot that pushes remainder below zero is the chosen one.
                            // Every later slot also sees a negative remainder, so when a chosen
                            // slot's factory returns null, the next slot in list order is tried on
                            // the same roll.
                            if (count < 0) {
                                if (checksDisabled) {
                                    throw null;
                                }
                                // A slot at its limit forces a fresh roll rather than moving on
                                // to the next slot. So does the slot used last time, when it is
                                // not enabled.
                                if (!slot.canPlace(depth)) {
                                    break pick;
                                }
                                if (slot == group.current) {
                                    if (checksDisabled) {
                                        throw null;
                                    }
                                    if (!slot.enabled) {
                                        if (checksDisabled) {
                                            throw null;
                                        }
                                        break pick;
                                    }
                                }
                                if (checksDisabled) {
                                    throw null;
                                }
                                // A non-null result is the picked piece. A null result falls
                                // through to the next slot in the list.
                                final BasePieceGenerator piece = StringDecoder3.create(slot, pieces, random, xOff, yOff, zOff, dir, depth);
                                if (piece != null) {
                                    try {
                                        if (checksDisabled) {
                                            throw null;
                                        }
                                        // Success counts one more use of this slot and stores it
                                        // as group.current, which the repeat check above reads on
                                        // later picks.
                                        slot.slotIndex += (int) ((long) -871996578 ^ -871996577);
                                        group.current = slot;
                                        if (checksDisabled) {
                                            throw null;
                                        }
                                    } catch (PayloadException e) {
                                        throw rethrowUnchecked(e);
                                    }
                                    // The list passed in is group.items or group.tail itself.
                                    // Removing a slot with no room left therefore drops it from
                                    // every later totalWeight and roll for this group.
                                    if (!slot.hasRoom()) {
                                        slots.remove(slot);
                                        if (checksDisabled) {
                                            throw null;
                                        }
                                    }
                                    return piece;
                                }
                            }
                            if (loc_2 == 0) {
                                continue;
                            }
                        }
                    }
                    if (loc_2 != 0) {
                        break;
                    }
                    // Reached when the slots run out without a pick or a chosen slot is refused.
                    // The next attempt rolls again unless five rolls are already used.
                    continue attempts;
                }
                break;
            }
            // Fallback for a group with nothing to roll, a depth past 30, or five unsuccessful
            // rolls. This method records nothing in the group for it.
            return SeededGenome.create(pieces, random, xOff, yOff, zOff, dir, depth);
        }
    }

    /**
     * Straight-ahead child with the same orientation as this piece. It starts at maxZ + 1 for
     * SOUTH, minZ - 1 for NORTH, minX - 1 for WEST and maxX + 1 for EAST. xOff is a sideways
     * offset, along X for SOUTH/NORTH and along Z for WEST/EAST, and yOff is added to minY.
     */
    protected StructurePiece placeNextPiece(final SlotGroup group, final List pieces, final Random random, final int xOff, final int yOff, final boolean useTail) {
        final long c = app.strings.BasePieceGenerator.key
                ^ (0xd253f2f49218f8ccL
                ^ 0xd253f11bef375b85L);
        try {
            if (orientation == null) {
                return null;
            }
            switch (orientation) {
                case SOUTH:
                    return placeAt(group, pieces, random, boundingBox.minX + xOff, boundingBox.minY + yOff, boundingBox.maxZ + (int) ((long) -1527208209 ^ -1527208210), orientation, getGenDepth(), useTail);
                case NORTH:
                    return placeAt(group, pieces, random, boundingBox.minX + xOff, boundingBox.minY + yOff, boundingBox.minZ - (int) ((long) 275639230 ^ 275639231), orientation, getGenDepth(), useTail);
                case WEST:
                    return placeAt(group, pieces, random, boundingBox.minX - (int) ((long) -435008769 ^ -435008770), boundingBox.minY + yOff, boundingBox.minZ + xOff, orientation, getGenDepth(), useTail);
                case EAST:
                    return placeAt(group, pieces, random, boundingBox.maxX + (int) ((long) 645648631 ^ 645648630), boundingBox.minY + yOff, boundingBox.minZ + xOff, orientation, getGenDepth(), useTail);
                default:
                    return null;
            }
        } catch (PayloadException e) {
            throw rethrowUnchecked(e);
        }
    }

    static {
        // Twelve array slots, indices 0 to 11, each filled exactly once below, so the list built
        // from them contains no null.
        SpawnGroupEntry[] entries = new SpawnGroupEntry[(int) ((long) -1876136277 ^ -1876136281)];
        entries[(int) ((long) 802642732 ^ 802642732)] = new SpawnGroupEntry(Items.DIAMOND, (int) ((long) 817201508 ^ 817201508), (int) ((long) -1745737601 ^ -1745737602), (int) ((long) 406491349 ^ 406491350), (int) ((long) -115518301 ^ -115518298));
        entries[(int) ((long) -130795979 ^ -130795980)] = new SpawnGroupEntry(Items.IRON_INGOT, (int) ((long) 1001882325 ^ 1001882325), (int) ((long) -1463979051 ^ -1463979052), (int) ((long) -1231299957 ^ -1231299954), (int) ((long) -601727885 ^ -601727882));
        entries[(int) ((long) -292964721 ^ -292964723)] = new SpawnGroupEntry(Items.GOLD_INGOT, (int) ((long) 673451622 ^ 673451622), (int) ((long) -1128814009 ^ -1128814010), (int) ((long) -1179604181 ^ -1179604184), (int) ((long) 562231317 ^ 562231322));
        entries[(int) ((long) -298380186 ^ -298380187)] = new SpawnGroupEntry(Items.GOLDEN_SWORD, (int) ((long) -1585412685 ^ -1585412685), (int) ((long) 790753368 ^ 790753369), (int) ((long) 1068640782 ^ 1068640783), (int) ((long) -918032060 ^ -918032063));
        entries[(int) ((long) -1800040614 ^ -1800040610)] = new SpawnGroupEntry(Items.GOLDEN_CHESTPLATE, (int) ((long) 1271609555 ^ 1271609555), (int) ((long) 1351477937 ^ 1351477936), (int) ((long) -1240585055 ^ -1240585056), (int) ((long) 928755417 ^ 928755420));
        entries[(int) ((long) -1547992416 ^ -1547992411)] = new SpawnGroupEntry(Items.FLINT_AND_STEEL, (int) ((long) -141170152 ^ -141170152), (int) ((long) -1789132444 ^ -1789132443), (int) ((long) -911774770 ^ -911774769), (int) ((long) 1633740712 ^ 1633740717));
        entries[(int) ((long) 2131422302 ^ 2131422296)] = new SpawnGroupEntry(Items.NETHER_WART, (int) ((long) -1431214931 ^ -1431214931), (int) ((long) 1079094388 ^ 1079094391), (int) ((long) 1725943545 ^ 1725943550), (int) ((long) -78862293 ^ -78862290));
        entries[(int) ((long) -1590483859 ^ -1590483862)] = new SpawnGroupEntry(Items.SADDLE, (int) ((long) 28350550 ^ 28350550), (int) ((long) 262087743 ^ 262087742), (int) ((long) -264664587 ^ -264664588), (int) ((long) 1338708315 ^ 1338708305));
        entries[(int) ((long) -236912165 ^ -236912173)] = new SpawnGroupEntry(Items.GOLDEN_HORSE_ARMOR, (int) ((long) 801125101 ^ 801125101), (int) ((long) -1083587155 ^ -1083587156), (int) ((long) -1068078534 ^ -1068078533), (int) ((long) -547792181 ^ -547792189));
        entries[(int) ((long) 1855979089 ^ 1855979096)] = new SpawnGroupEntry(Items.IRON_HORSE_ARMOR, (int) ((long) 1621022990 ^ 1621022990), (int) ((long) 186487003 ^ 186487002), (int) ((long) -1161789913 ^ -1161789914), (int) ((long) -234157874 ^ -234157877));
        entries[(int) ((long) -161448662 ^ -161448672)] = new SpawnGroupEntry(Items.DIAMOND_HORSE_ARMOR, (int) ((long) 1547838303 ^ 1547838303), (int) ((long) -969738540 ^ -969738539), (int) ((long) 478258279 ^ 478258278), (int) ((long) -1109512716 ^ -1109512713));
        entries[(int) ((long) 752068889 ^ 752068882)] = new SpawnGroupEntry(Item.owner(Blocks.OBSIDIAN), (int) ((long) -910511403 ^ -910511403), (int) ((long) -2010604390 ^ -2010604392), (int) ((long) 779881645 ^ 779881641), (int) ((long) -1585993694 ^ -1585993696));
        // Guava's Lists.newArrayList copies the array into a new ArrayList, so later changes to
        // the list do not touch the array.
        pieceTypes = Lists.newArrayList(entries);
    }

    /**
     * Hands back its argument unchanged, so each catch block can write throw rethrowUnchecked(e)
     * and the compiler sees that branch end.
     */
    private static PayloadException rethrowUnchecked(final PayloadException e) {
        return e;
    }
}
