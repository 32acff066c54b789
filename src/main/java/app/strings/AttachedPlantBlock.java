/*
 * Defines a block whose state is five booleans, up and the four horizontal sides, recording which
 * faces it clings to. On random ticks it spreads into nearby space upward, sideways or downward.
 * Neighbor changes re-check each horizontal flag and remove the block once no flag remains.
 * Bounds, placement state and the packed metadata bits all derive from the same flags. The
 * property names are DES-decrypted when the class initializes, so the static block must finish
 * before any property, array or mask is read.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AttachedPlantBlock extends Block {

    /**
     * One flag per face; only attachedUp covers a vertical face, and DOWN has no flag at all.
     */
    public static final BooleanProperty attachedUp;
    public static final BooleanProperty attachedNorth;
    public static final BooleanProperty attachedEast;
    public static final BooleanProperty attachedSouth;
    public static final BooleanProperty attachedWest;

    /**
     * Order here differs from the state definition, but it is only iterated by countAttachedSides,
     * where order does not matter.
     */
    public static final BooleanProperty[] ALL_PROPERTIES;
    /**
     * Aliases that hold the same objects as the attached* fields.
     */
    public static final BooleanProperty NORTH;
    public static final BooleanProperty EAST;
    public static final BooleanProperty SOUTH;
    public static final BooleanProperty WEST;

    /**
     * Single-bit masks from maskForSide, used to pack the four horizontal flags into metadata
     * bits.
     */
    public static final int northMask;
    public static final int eastMask;
    public static final int southMask;
    public static final int westMask;

    /**
     * This initializer runs before the static block because it appears earlier in the source,
     * which the block needs: every decryption key below is this seed XORed with a constant.
     */
    private static final long cipherSeed = Bootstrap3.forClass(0x4d6c522c0948aba0L ^ 0x2b04718886216155L,
            0xf3aedaead54f1c6fL ^ 0x24bed01b0013d284L, MethodHandles.lookup().lookupClass())
            .derive(0x1a8a9402101e1cc6L ^ 0x1a8a7bd103afd320L);
    /**
     * Per-thread cipher objects for decryptString, keyed by thread id.
     */
    private static final Map keyCache;
    /**
     * Encrypted entries filled once in the static block; decodedStrings is the lazily filled
     * plain-text cache of the same size.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        try {
            // Mode 2 in the init below is Cipher.DECRYPT_MODE; the IV is all zeros, matching
            // decryptString.
            long key = cipherSeed ^ 0x00006795D8664170L;
            keyCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit key big-endian into eight bytes: byte i is bits 63-8i down to
            // 56-8i, so 0x0102030405060708 gives 01,02,…,08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[6];
            int count = 0;
            // Each packed block holds encrypted chunks; every chunk after the first is preceded by its length.
            for (String packed : new String[]{"", ""}) {
                int packedLength = packed.length();
                int chunkLength = 16;
                // Starts at -1 so the first index++ lands on 0. Later increments skip the length
                // character read at the end of the previous pass. E.g. after a 16-char chunk,
                // index becomes 16, charAt(16) gives the next length, and index++ moves to 17
                // where that chunk starts.
                int index = -1;
                while (true) {
                    index++;
                    String chunk = packed.substring(index, index + chunkLength);
                    strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    if ((index += chunkLength) >= packedLength) {
                        break;
                    }
                    chunkLength = packed.charAt(index);
                }
            }
            encodedStrings = strings;
            decodedStrings = new String[6];
            // Each create call decodes its name through decryptString, so encodedStrings and
            // decodedStrings must already be assigned above.
            attachedUp = BooleanProperty.create(decryptString(1321463804 ^ 1321465209,
                    0xb0ff8bf67586e57L ^ 0x263348c09be6828L ^ key));
            attachedNorth = BooleanProperty.create(decryptString(-1424148944 ^ -1424161132,
                    0xbf704fcb59b23cc2L ^ 0xdacd6aa8a180109eL ^ key));
            attachedEast = BooleanProperty.create(decryptString(415569095 ^ 415576628,
                    0xb5ef23b6bf755042L ^ 0xcd9fcbf1aee1ea4eL ^ key));
            attachedSouth = BooleanProperty.create(decryptString(1047674088 ^ 1047681707,
                    0x98eb09c0327a4450L ^ 0xcbeec55bc809beeaL ^ key));
            attachedWest = BooleanProperty.create(decryptString(-1973776076 ^ -1973768492,
                    0x9f18926259b29cdbL ^ 0xd3ea227c61d0bfc0L ^ key));
            ALL_PROPERTIES = new BooleanProperty[]{attachedUp, attachedNorth, attachedSouth, attachedWest, attachedEast};
            NORTH = attachedNorth;
            EAST = attachedEast;
            SOUTH = attachedSouth;
            WEST = attachedWest;
            // Masks come last because they only need Direction, not the decrypted names.
            southMask = maskForSide(Direction.SOUTH);
            northMask = maskForSide(Direction.NORTH);
            eastMask = maskForSide(Direction.EAST);
            westMask = maskForSide(Direction.WEST);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public AttachedPlantBlock() {
        super(Material.lazyModifier);
        // Every flag starts false; getStateForPlacement and the spreading code build on this
        // default.
        this.setDefaultState(this.stateBuilder.getBase().put(attachedUp, false).put(attachedNorth, false).put(attachedEast, false).put(attachedSouth, false).put(attachedWest, false));
        this.setTicking(true);
        this.setCreativeTab(Category4.SECOND);
    }

    @Override
    public void randomTick(World flags, BlockPos pos, Table state, Random random) {
        if (flags.isRemote) {
            return;
        }
        // Only one tick in four, on average, goes on to spread.
        if (flags.random.nextInt(4) != 0) {
            return;
        }
        int radius = 4;
        int maxSpreadChances = 5;
        boolean crowded = false;
        // Counts copies of this block in a 9×3×9 box that includes the block itself. Once five are
        // found the search stops and crowded is set. That blocks upward and sideways growth, but
        // not the downward branch.
        search:
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -1; y <= 1; y++) {
                    if (flags.getBlockState(pos.offsetBy(x, y, z)).getBlock() == this) {
                        maxSpreadChances--;
                        if (maxSpreadChances <= 0) {
                            crowded = true;
                            break search;
                        }
                    }
                }
            }
        }
        Direction spreadDirection = Direction.random(random);
        // An UP roll that fails these checks is not horizontal, so it falls through to the
        // downward branch. A horizontal roll whose side is already attached falls through the same
        // way.
        if (spreadDirection == Direction.UP && pos.getY() < 255 && flags.isAirAt(pos.getBlockPosAbove())) {
            if (crowded) {
                return;
            }
            Table aboveState = state;
            for (Direction side : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
                // A horizontal flag survives into the new block above only if a coin flip keeps it
                // and the block diagonally above on that side can be attached to. The attachedUp
                // value is copied unchanged.
                if (random.nextBoolean() || !isAttachedTo(flags.getBlockState(pos.offsetByDirection(side).getBlockPosAbove()).getBlock())) {
                    aboveState = aboveState.put(propertyForSide(side), false);
                }
            }
            // A copy is placed only when at least one horizontal flag survives, so the new block
            // always hangs from some side.
            if ((Boolean) aboveState.getValue(attachedNorth) || (Boolean) aboveState.getValue(attachedEast)
                    || (Boolean) aboveState.getValue(attachedSouth) || (Boolean) aboveState.getValue(attachedWest)) {
                flags.setBlockState(pos.getBlockPosAbove(), aboveState, 2);
            }
            return;
        }
        if (spreadDirection.getOrientation().isHorizontal() && !(Boolean) state.getValue(propertyForSide(spreadDirection))) {
            if (crowded) {
                return;
            }
            BlockPos spreadTargetPos = pos.offsetByDirection(spreadDirection);
            Block spreadTargetBlock = flags.getBlockState(spreadTargetPos).getBlock();
            // With a Modifier.lenientDefault target, the cases are tried in order. First, extend
            // along a wall beside the target on the clockwise or counter-clockwise side this block
            // already uses. Next, wrap around a corner into the diagonal cell, attached back
            // toward this block's column. Last, hang a flagless copy under an attachable block.
            if (spreadTargetBlock.material == Modifier.lenientDefault) {
                Direction clockwiseDirection = spreadDirection.rotateClockwise();
                Direction counterClockwiseDirection = spreadDirection.rotateCounterClockwise();
                boolean clockwiseSideAttached = (Boolean) state.getValue(propertyForSide(clockwiseDirection));
                boolean counterClockwiseSideAttached = (Boolean) state.getValue(propertyForSide(counterClockwiseDirection));
                BlockPos clockwisePos = spreadTargetPos.offsetByDirection(clockwiseDirection);
                BlockPos counterClockwisePos = spreadTargetPos.offsetByDirection(counterClockwiseDirection);
                if (clockwiseSideAttached && isAttachedTo(flags.getBlockState(clockwisePos).getBlock())) {
                    flags.setBlockState(spreadTargetPos, this.getDefaultState().put(propertyForSide(clockwiseDirection), true), 2);
                } else if (counterClockwiseSideAttached && isAttachedTo(flags.getBlockState(counterClockwisePos).getBlock())) {
                    flags.setBlockState(spreadTargetPos, this.getDefaultState().put(propertyForSide(counterClockwiseDirection), true), 2);
                } else if (clockwiseSideAttached && flags.isAirAt(clockwisePos)
                        && isAttachedTo(flags.getBlockState(pos.offsetByDirection(clockwiseDirection)).getBlock())) {
                    // The diagonal copy faces opposite to the spread direction, because the wall
                    // it clings to is the one this block's side flag points at.
                    flags.setBlockState(clockwisePos, this.getDefaultState().put(propertyForSide(spreadDirection.getOpposite()), true), 2);
                } else if (counterClockwiseSideAttached && flags.isAirAt(counterClockwisePos)
                        && isAttachedTo(flags.getBlockState(pos.offsetByDirection(counterClockwiseDirection)).getBlock())) {
                    flags.setBlockState(counterClockwisePos, this.getDefaultState().put(propertyForSide(spreadDirection.getOpposite()), true), 2);
                } else if (isAttachedTo(flags.getBlockState(spreadTargetPos.getBlockPosAbove()).getBlock())) {
                    flags.setBlockState(spreadTargetPos, this.getDefaultState(), 2);
                }
            } else if (spreadTargetBlock.material.isOpaque() && spreadTargetBlock.isOpaque()) {
                flags.setBlockState(pos, state.put(propertyForSide(spreadDirection), true), 2);
            }
            return;
        }
        if (pos.getY() <= 1) {
            return;
        }
        BlockPos belowPos = pos.getBlockPosBelow();
        Table belowState = flags.getBlockState(belowPos);
        Block belowBlock = belowState.getBlock();
        // Growing into the cell below copies this state, with each horizontal flag dropped on a
        // coin flip; nothing is placed if all four are dropped.
        if (belowBlock.material == Modifier.lenientDefault) {
            Table newState = state;
            for (Direction side : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
                if (random.nextBoolean()) {
                    newState = newState.put(propertyForSide(side), false);
                }
            }
            if ((Boolean) newState.getValue(attachedNorth) || (Boolean) newState.getValue(attachedEast)
                    || (Boolean) newState.getValue(attachedSouth) || (Boolean) newState.getValue(attachedWest)) {
                flags.setBlockState(belowPos, newState, 2);
            }
        } else if (belowBlock == this) {
            Table newState = belowState;
            for (Direction side : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
                BooleanProperty attachedProperty = propertyForSide(side);
                if (random.nextBoolean() && (Boolean) state.getValue(attachedProperty)) {
                    newState = newState.put(attachedProperty, true);
                }
            }
            if ((Boolean) newState.getValue(attachedNorth) || (Boolean) newState.getValue(attachedEast)
                    || (Boolean) newState.getValue(attachedSouth) || (Boolean) newState.getValue(attachedWest)) {
                flags.setBlockState(belowPos, newState, 2);
            }
        }
    }

    @Override
    public void onEntityCollision(World flags, Player player, BlockPos pos, Table state, TileEntity entity) {
        // On the server, a player holding Items.HARVEST_TOOL records the stat and gets one
        // ATTACHED_PLANT item, skipping the superclass handling; every other case goes to super.
        if (!flags.isRemote) {
            if (player.getHeldItem() != null) {
                if (player.getHeldItem().getItem() == Items.HARVEST_TOOL) {
                    player.addStat(Registry.blockTable[Block.idOf(this)]);
                    this.dropStack(flags, pos, new ItemStack(Blocks.ATTACHED_PLANT, 1, 0));
                    return;
                }
            }
        }
        super.onEntityCollision(flags, player, pos, state, entity);
    }

    /**
     * A block counts as support only if it is opaque and its material is solid.
     */
    private boolean isAttachedTo(Block block) {
        return block.isOpaque() && block.material.isSolid();
    }

    @Override
    public void setFullShape() {
        this.setBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public void updateShape(WorldAccess world, BlockPos pos) {
        // Each flagged side adds a 1/16-thick slab against that face. Each later side resets the
        // other two axes to 0..1, so two or more flags widen the bounds to the whole cell. With no
        // horizontal flag, a top slab is used when the block above is attachable; otherwise the
        // bounds stay at their start values of 1,1,1 to 0,0,0.
        final float v2SidePadding = 0.0625f;
        float posMinX = 1.0f;
        float posMinY = 1.0f;
        float posMinZ = 1.0f;
        float posMaxX = 0.0f;
        float posMaxY = 0.0f;
        float posMaxZ = 0.0f;
        boolean boundingBoxNotSet = true;
        if ((Boolean) world.getInventory(pos).getValue(attachedWest)) {
            posMaxX = Math.max(posMaxX, v2SidePadding);
            posMinX = 0.0f;
            posMinY = 0.0f;
            posMaxY = 1.0f;
            posMinZ = 0.0f;
            posMaxZ = 1.0f;
            boundingBoxNotSet = false;
        }
        if ((Boolean) world.getInventory(pos).getValue(attachedEast)) {
            posMinX = Math.min(posMinX, 0.9375f);
            posMaxX = 1.0f;
            posMinY = 0.0f;
            posMaxY = 1.0f;
            posMinZ = 0.0f;
            posMaxZ = 1.0f;
            boundingBoxNotSet = false;
        }
        if ((Boolean) world.getInventory(pos).getValue(attachedNorth)) {
            posMaxZ = Math.max(posMaxZ, v2SidePadding);
            posMinZ = 0.0f;
            posMinX = 0.0f;
            posMaxX = 1.0f;
            posMinY = 0.0f;
            posMaxY = 1.0f;
            boundingBoxNotSet = false;
        }
        if ((Boolean) world.getInventory(pos).getValue(attachedSouth)) {
            posMinZ = Math.min(posMinZ, 0.9375f);
            posMaxZ = 1.0f;
            posMinX = 0.0f;
            posMaxX = 1.0f;
            posMinY = 0.0f;
            posMaxY = 1.0f;
            boundingBoxNotSet = false;
        }
        // This checks the live block above rather than the attachedUp flag.
        if (boundingBoxNotSet && isAttachedTo(world.getInventory(pos.getBlockPosAbove()).getBlock())) {
            posMinY = Math.min(posMinY, 0.9375f);
            posMaxY = 1.0f;
            posMinX = 0.0f;
            posMaxX = 1.0f;
            posMinZ = 0.0f;
            posMaxZ = 1.0f;
        }
        this.setBounds(posMinX, posMinY, posMinZ, posMaxX, posMaxY, posMaxZ);
    }

    @Override
    public void neighborChanged(World flags, BlockPos pos, Table state, Block block) {
        if (flags.isRemote) {
            return;
        }
        // Removal happens only when no flag at all remains; tryAttachSides has already written any
        // reduced state.
        if (!tryAttachSides(flags, pos, state)) {
            this.setBlockBreakState(flags, pos, state, 0);
            flags.removeBlock(pos);
        }
    }

    /**
     * A horizontal flag whose neighbor is no longer attachable is kept if the block above is this
     * block with the same flag. This lets a column hang from a support higher up; otherwise the
     * flag is cleared. state changes only through put, so previousState is the same reference
     * unless a flag was cleared, and only then is the state written.
     */
    private boolean tryAttachSides(World flags, BlockPos pos, Table state) {
        Table previousState = state;
        for (Direction side : (Iterable<Direction>) Direction.Plane.HORIZONTAL) {
            BooleanProperty prop = propertyForSide(side);
            if ((Boolean) state.getValue(prop)) {
                boolean isAttachedAsExpected = isAttachedTo(flags.getBlockState(pos.offsetByDirection(side)).getBlock());
                if (!isAttachedAsExpected) {
                    final Table aboveState = flags.getBlockState(pos.getBlockPosAbove());
                    if (aboveState.getBlock() == this && (Boolean) aboveState.getValue(prop)) {
                        continue;
                    }
                    state = state.put(prop, false);
                }
            }
        }
        // countAttachedSides also counts attachedUp, so a set up flag alone keeps the block in
        // place.
        if (countAttachedSides(state) == 0) {
            return false;
        }

        if (previousState != state) {
            flags.setBlockState(pos, state, 2);
        }
        return true;
    }

    @Override
    public boolean isSideAttached(World flags, BlockPos pos, Direction side) {
        // The side is the face being placed against, so a horizontal side checks the neighbor
        // behind it, in the opposite direction. UP checks above, and DOWN always returns false.
        switch (side) {
            case UP:
                return isAttachedTo(flags.getBlockState(pos.getBlockPosAbove()).getBlock());
            case NORTH:
            case SOUTH:
            case EAST:
            case WEST:
                return isAttachedTo(flags.getBlockState(pos.offsetByDirection(side.getOpposite())).getBlock());
            default:
                return false;
        }
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        // These five properties define every state the block can take; ALL_PROPERTIES and the
        // flags used elsewhere must stay within them.
        return new StateCombinations(this, new Property3[]{attachedUp, attachedNorth, attachedEast, attachedSouth, attachedWest});
    }

    @Override
    public boolean canPlaceAt(World flags, BlockPos pos) {
        return true;
    }

    @Override
    public boolean canBeReplaced() {
        return false;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public Item createBlockEntity(Table state, Random random, int i) {
        return null;
    }

    /**
     * For example, a side with index 2 gives the mask 4. Each side needs a distinct index for the
     * packed bits to round-trip.
     */
    private static int maskForSide(Direction side) {
        return 1 << side.getIndex();
    }

    @Override
    public BoundingBox getCollisionShape(World flags, BlockPos pos, Table state) {
        // A null box gives the block no collision shape.
        return null;
    }

    public static BooleanProperty propertyForSide(Direction side) {
        // The local key is used only to decode the exception message for DOWN, which has no
        // property.
        long key = cipherSeed ^ (0x4b9f3b6fd9b5ccbL ^ 0x4b9bf04da3d41bbL);
        switch (side) {
            case UP: return attachedUp;
            case NORTH: return attachedNorth;
            case EAST: return attachedEast;
            case SOUTH: return attachedSouth;
            case WEST: return attachedWest;
            default: throw new IllegalArgumentException(side + decryptString(457126063 ^ 457115144,
                    0xb74200eddc62041aL ^ 0xaa24b5dd3bd07243L ^ key));
        }
    }

    /**
     * Counts all five flags, including attachedUp, unlike the four horizontal checks used in
     * randomTick.
     */
    public static int countAttachedSides(Table state) {
        int i = 0;
        for (BooleanProperty prop : ALL_PROPERTIES) {
            if (!(Boolean) state.getValue(prop)) continue;
            ++i;
        }
        return i;
    }

    @Override
    public int getTickDelay(Random random) {
        return 0;
    }

    @Override
    public EnumBlockRenderType getRenderShape() {
        return EnumBlockRenderType.CUTOUT;
    }

    @Override
    public Table getStateForPlacement(World flags, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int i, LivingEntity placer) {
        // Clicking a horizontal face sets the flag for the opposite face, the one touching the
        // clicked block. Clicking top or bottom yields a state with no flags.
        Table state = this.getDefaultState().put(attachedUp, false).put(attachedNorth, false).put(attachedEast, false).put(attachedSouth, false).put(attachedWest, false);
        if (side.getOrientation().isHorizontal()) {
            return state.put(propertyForSide(side.getOpposite()), true);
        }
        return state;
    }

    @Override
    public int getLightBlock(Table state) {
        return ColorTable.brightGreen();
    }

    @Override
    public Table getStateWithUp(Table state, WorldAccess worldAccess, BlockPos blockPos) {
        // attachedUp is not stored in the bits, so it is recomputed here from whether the block
        // above is a full block.
        return state.put(AttachedPlantBlock.attachedUp, worldAccess.getInventory(blockPos.getBlockPosAbove()).getBlock().isFullBlock());
    }

    @Override
    public int getSignal(WorldAccess worldAccess, BlockPos blockPos, int n) {
        return worldAccess.getTile(blockPos).getWaterColor(blockPos);
    }

    @Override
    public int getBlockColor() {
        return ColorTable.brightGreen();
    }

    @Override
    public Table createStateFromBits(int i) {
        // Inverse of getRenderLayerBits for the four horizontal flags. A value containing only
        // northMask yields just attachedNorth true; attachedUp keeps its default.
        return this.getDefaultState().put(attachedNorth, (i & northMask) > 0).put(attachedEast, (i & eastMask) > 0).put(attachedSouth, (i & southMask) > 0).put(attachedWest, (i & westMask) > 0);
    }

    @Override
    public int getRenderLayerBits(Table state) {
        int i = 0;
        if ((Boolean) state.getValue(attachedNorth)) {
            i |= northMask;
        }
        if ((Boolean) state.getValue(attachedEast)) {
            i |= eastMask;
        }
        if ((Boolean) state.getValue(attachedSouth)) {
            i |= southMask;
        }
        if ((Boolean) state.getValue(attachedWest)) {
            i |= westMask;
        }
        return i;
    }

    private static String decryptString(int id, long key) {
        try {
            // The caller's id and key are folded into an index into the six-entry arrays. Each
            // entry is decoded at most once per slot, then served from decodedStrings.
            int index = id ^ (int) (key & 0x7FFF) ^ 0x638B;
            if (decodedStrings[index] == null) {
                Object[] cached;
                try {
                    // cipher objects are kept per thread
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) keyCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        keyCache.put(threadId, cached);
                    }
                } catch (Exception exception) {
                    // Setup failures are wrapped with an empty message; decryption failures go
                    // through rethrow unchanged.
                    throw new RuntimeException("", exception);
                }
                byte[] keyBytes = new byte[8];
                // Same big-endian key split as the static block, so the same long yields the same
                // DES key.
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(keySpec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = bytesToString(((Cipher) cached[0]).doFinal(encoded));
            }
            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 style byte sequences into a string.
    private static String bytesToString(byte[] bytes) {
        // Bytes below 192, including 0x80–0xBF, become one char each. A lead byte from 192 to 223
        // joins the next byte, so C3 A9 gives 0x03<<6 | 0x29 = 0xE9. A higher lead joins two more
        // bytes, but only if two remain; otherwise it is dropped. The output never exceeds the
        // byte count, so the char array is large enough.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value = 0xFF & bytes[index];
            if (value < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                chars[count++] = (char) ((value & 0x1F) << 6 | bytes[++index] & 0x3F);
            } else if (index < length - 2) {
                chars[count++] = (char) ((value & 0xF) << 12 | (bytes[++index] & 0x3F) << 6 | bytes[++index] & 0x3F);
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked ones included, propagates
     * unwrapped. The RuntimeException return type lets callers write throw rethrow(...) so the
     * compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
