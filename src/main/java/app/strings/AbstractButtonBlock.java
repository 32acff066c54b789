/*
 * A button block that can face any of six directions and has a powered flag. Pressing it through
 * onBlockActivated, or an arrow touching a timed button, sets powered, notifies the block and its
 * support, plays a sound and schedules an update after getTickRate. randomTick later clears the
 * flag, or for timed buttons checks again for arrows. Property names and sound names are not
 * written as literals: they are decrypted with DES from packed tables. The static block decrypts
 * those tables once at class load, and decryptString decodes each slot lazily through call sites
 * that the Linkage cells cache.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Abstract base for buttons. Each subclass passes timed to the constructor, which sets the tick
 * delay and whether arrows can press the button.
 */
public abstract class AbstractButtonBlock extends Block {
    /**
     * Each method derives its local key by XOR with this value, and every string lookup mixes that
     * key into the DES key. Any change here changes every decrypted string.
     */
    private static final long seed = Bootstrap3.create(0xc9c1c78532973754L ^ 0x238802430b842b8fL, 0xd2b2e980f1f96cecL ^ 0xd246c46f88cec72dL, MethodHandles.lookup().lookupClass()).scale(0xcaaf0ff46ffa8e08L ^ 0xcaafe860d13eef8dL);
    /**
     * Cache of decrypted strings indexed by slot. An entry stays null until decryptString first
     * decodes that slot.
     */
    private static final String decodedStrings[];
    /**
     * Ciphertext strings unpacked from the two packed tables by the static block. decryptString
     * reads from this array.
     */
    private static final String encodedStrings[];
    /**
     * Set only in the static block, from a decrypted property name. It must exist before the
     * constructor builds the default state.
     */
    public static final EnumProperty facing;
    public static final BooleanProperty powered;
    /**
     * Maps a thread id to a cached {Cipher, SecretKeyFactory, IvParameterSpec} triple. A Cipher
     * keeps state between init and doFinal, so each thread gets its own. It is declared before the
     * static block, so InitCipher can use it during class initialisation.
     */
    private static final Map cipherCache = new HashMap((int) ((long) 1591217434 ^ 1591217431));
    /**
     * Chooses between the two tick delays and enables the arrow-driven path in randomTick and
     * onEntityCollision.
     */
    private final boolean timed;

    protected AbstractButtonBlock(boolean timed) {
        super(Material.quotedModifier);
        // An XOR of two identical literals is zero, so the default state faces WEST and is
        // unpowered.
        this.setDefaultState(this.blockState.getBaseState().put(facing, Direction.WEST).put(powered, Boolean.valueOf((int) ((long) 987166285 ^ 987166285) != 0)));
        // The two literals differ, so their XOR is non-zero and the argument is true.
        this.setTicksRandomly((int) ((long) -1067378062 ^ -1067378061) != 0);
        this.setCreativeTab(Category4.TENTH);
        this.timed = timed;
    }

    /**
     * Returns one of two constant delays, depending on timed. onBlockActivated and pressAndNotify
     * pass this value to scheduleUpdate.
     */
    @Override
    public int getTickRate(World world) {
        long key = seed ^ (0xfc03b1307e7433b3L ^ 0xfc03f06d4a363722L);

        try {
            if (this.timed) {
                return (int) ((long) 1194592029 ^ 1194592003);
            }
        } catch (PayloadException e) {
            // wrapException returns its argument, so every catch block of this kind rethrows the
            // same exception unchanged.
            throw wrapException(e);
        }

        return (int) ((long) 1069433584 ^ 1069433572);
    }

    /**
     * Returns null for every position and state.
     */
    @Override
    public BoundingBox getBoundingBox(World world, BlockPos pos, Table state) {
        return null;
    }

    /**
     * Checks all six directions in order and returns true at the first neighbour whose factory
     * reports markStrict(). tryPressState drops the button when this returns false.
     */
    @Override
    public boolean hasSolidNeighbor(World world, BlockPos pos) {
        long key = seed ^ (0xeca30ed0c7958f1L ^ 0xeca46bba69a18e4L);
        Direction[] directions = Direction.values();
        int length = directions.length;

        for (int index = (int) ((long) 1440431870 ^ 1440431870); index < length; ++index) {
            Direction direction = directions[index];
            try {
                if (world.getBlockState(pos.offsetByDirection(direction)).getFactory().markStrict()) {
                    // The XOR of two different literals is non-zero, so this returns true.
                    return (int) ((long) -198532754 ^ -198532753) != 0;
                }
            } catch (PayloadException e) {
                throw wrapException(e);
            }
        }

        return (int) ((long) 899666817 ^ 899666817) != 0;
    }

    /**
     * Registers exactly facing and powered. Every state.put elsewhere in this class uses one of
     * these two properties.
     */
    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, new Property3[]{facing, powered});
    }

    /**
     * An XOR of identical literals gives false, so the block never counts as a full cube.
     */
    @Override
    public boolean isFullCube() {
        return (int) ((long) 631407418 ^ 631407418) != 0;
    }

    /**
     * If the button is already powered, it returns true and changes nothing. Otherwise it powers
     * the button, refreshes the render range, plays the press sound and notifies neighbours. It
     * then schedules the release after getTickRate. The state is written before the notification
     * so that neighbours read powered as true.
     */
    @Override
    public boolean onBlockActivated(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        long key = seed ^ (0xde6ef4640aa72ba8L ^ 0xde6edf0b293aca73L);

        try {
            if (((Boolean) state.getValue(powered)).booleanValue()) {
                return (int) ((long) -137503602 ^ -137503601) != 0;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        // The third argument is an update flag passed straight to setBlockState.
        world.setBlockState(pos, state.put(powered, Boolean.valueOf((int) ((long) -749885943 ^ -749885944) != 0)), (int) ((long) 489933841 ^ 489933842));
        world.markRangeDirty(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
        // The sound is centred on the block by adding 0.5 to each coordinate. The name comes from
        // decryptSite2 at volume 0.3, and pitch 0.6 marks the press; the release uses 0.5.
        world.playSound((double) pos.getX() + 0.5D, (double) pos.getY() + 0.5D, (double) pos.getZ() + 0.5D, decryptSite2((int) ((long) 1115135936 ^ 1115155263), 0x1df0a755632169eL ^ 0x98eaf8195ff3d18L ^ key), 0.3F, 0.6F);
        this.notifyNeighbors(world, pos, (Direction) state.getValue(facing));
        world.scheduleUpdate(pos, this, this.getTickRate(world));
        return (int) ((long) -1927228052 ^ -1927228051) != 0;
    }

    /**
     * A powered button being removed still drives its neighbours, so it notifies them before the
     * superclass handles the removal.
     */
    @Override
    public void onBlockRemoved(World world, BlockPos pos, Table state) {
        long key = seed ^ (0x8adc076bd7909929L ^ 0x8adc42c76adee476L);

        try {
            if (((Boolean) state.getValue(powered)).booleanValue()) {
                this.notifyNeighbors(world, pos, (Direction) state.getValue(facing));
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        super.onBlockRemoved(world, pos, state);
    }

    /**
     * Packs the state into an int. Each facing maps to a code, and DOWN falls to the default,
     * where identical literals give zero. A powered flag is then ORed on top. getStateFromMeta
     * decodes an int with a mask and a switch where case 0 is DOWN.
     */
    @Override
    public int getPowerLevel(Table state) {
        long key = seed ^ (0x7fa056b88cc8017eL ^ 0x7fa01f7929ece76fL);
        int meta;
        switch ((Direction) state.getValue(facing)) {
        case EAST:
            meta = (int) ((long) 1148755004 ^ 1148755001);
            break;
        case WEST:
            meta = (int) ((long) -1199627101 ^ -1199627097);
            break;
        case SOUTH:
            meta = (int) ((long) -1410530086 ^ -1410530087);
            break;
        case NORTH:
            meta = (int) ((long) -315676288 ^ -315676286);
            break;
        case UP:
            meta = (int) ((long) 958787394 ^ 958787395);
            break;
        default:
            meta = (int) ((long) -337228847 ^ -337228847);
        }

        if (((Boolean) state.getValue(powered)).booleanValue()) {
            // OR keeps the facing code bits and adds the powered bit, so both survive in one
            // value.
            meta |= (int) ((long) -1980595701 ^ -1980595709);
        }

        return meta;
    }

    /**
     * Sets a centred box. The half extents 0.1875, 0.125 and 0.125 give x from 0.3125 to 0.6875,
     * and y and z from 0.375 to 0.625.
     */
    @Override
    public void updateShape() {
        float halfWidth = 0.1875F;
        float halfHeight = 0.125F;
        float halfDepth = 0.125F;
        this.setBlockBounds(0.5F - halfWidth, 0.5F - halfHeight, 0.5F - halfDepth, 0.5F + halfWidth, 0.5F + halfHeight, 0.5F + halfDepth);
    }

    /**
     * Attaches the button to the block behind the clicked side when that block reports
     * markStrict(). Otherwise it falls back to facing DOWN. Either way the new button starts
     * unpowered.
     */
    @Override
    public Table getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
        long key = seed ^ (0x547f1e1056fc2c8eL ^ 0x547f7d2426752e43L);

        try {
            if (world.getBlockState(pos.offsetByDirection(side.getOpposite())).getFactory().markStrict()) {
                return this.getDefaultState().put(facing, side).put(powered, Boolean.valueOf((int) ((long) -1412841848 ^ -1412841848) != 0));
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        return this.getDefaultState().put(facing, Direction.DOWN).put(powered, Boolean.valueOf((int) ((long) -940183963 ^ -940183963) != 0));
    }

    /**
     * Notifies the button's own position and the block it is attached to, which is opposite its
     * facing. The supporting block therefore also reacts to a power change.
     */
    private void notifyNeighbors(World world, BlockPos pos, Direction direction) {
        world.notifyBlock(pos, this);
        world.notifyBlock(pos.offsetByDirection(direction.getOpposite()), this);
    }

    @Override
    public boolean hasRandomTick() {
        return (int) ((long) -1498583852 ^ -1498583852) != 0;
    }

    /**
     * Does nothing on the client side or while unpowered. A timed button re-checks for arrows
     * through pressAndNotify and stays pressed while any remain. Any other button is released: the
     * powered flag clears, neighbours are notified, the release sound plays and the range is
     * marked dirty.
     */
    @Override
    public void randomTick(World world, BlockPos pos, Table state, Random random) {
        long key = seed ^ (0xff85f5f7e752fc7aL ^ 0xff85bc71b4749cedL);

        try {
            if (world.isRemote) {
                return;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        try {
            if (!((Boolean) state.getValue(powered)).booleanValue()) {
                return;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        try {
            if (this.timed) {
                this.pressAndNotify(world, pos, state);
                return;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        // Only powered changes, so the facing read from the old state on the next line still
        // matches the block in the world.
        world.setBlockState(pos, state.put(powered, Boolean.valueOf((int) ((long) -147789608 ^ -147789608) != 0)));
        this.notifyNeighbors(world, pos, (Direction) state.getValue(facing));
        world.playSound((double) pos.getX() + 0.5D, (double) pos.getY() + 0.5D, (double) pos.getZ() + 0.5D, decryptSite3((int) ((long) -1723347760 ^ -1723362975), 0xabf316b1c6c20296L ^ 0xca0e2e651b9b0110L ^ key), 0.3F, 0.5F);
        world.markRangeDirty(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Recomputes the bounds from the state before it reads minX through maxZ, because the arrow
     * search box is those bounds shifted to pos. Without that step the search would use whatever
     * shape was set last.
     */
    private void pressAndNotify(World world, BlockPos pos, Table state) {
        long key = seed ^ (0xc0cf50f449329550L ^ 0xc0cf7c1d2334f44aL);
        this.setShapeForState(state);
        int mode = Flags.mode();
        // Arrows count only when they lie inside the button's own box, offset to world
        // coordinates.
        List arrows = world.getEntitiesOfType(ArrowEntity.class, new BoundingBox((double) pos.getX() + this.minX, (double) pos.getY() + this.minY, (double) pos.getZ() + this.minZ, (double) pos.getX() + this.maxX, (double) pos.getY() + this.maxY, (double) pos.getZ() + this.maxZ));

        boolean pressed;
        try {
            // a non-zero mode inverts the arrow check and skips the state changes below
            if (mode != 0) {
                pressed = arrows.isEmpty();
            } else {
                pressed = !arrows.isEmpty();
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        // The powered value is read from the state passed in. Edges are detected against this
        // value: off to on presses, and on to off releases.
        boolean wasPowered = ((Boolean) state.getValue(powered)).booleanValue();

        if (mode == 0) {
            try {
                // Rising edge: an arrow is present and the button was unpowered. This powers it
                // and plays the press sound at pitch 0.6.
                if (pressed && !wasPowered) {
                    world.setBlockState(pos, state.put(powered, Boolean.valueOf((int) ((long) 49530277 ^ 49530276) != 0)));
                    this.notifyNeighbors(world, pos, (Direction) state.getValue(facing));
                    world.markRangeDirty(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
                    world.playSound((double) pos.getX() + 0.5D, (double) pos.getY() + 0.5D, (double) pos.getZ() + 0.5D, decryptSite4((int) ((long) -1186902568 ^ -1186918295), 0x43a015a1c768d3ddL ^ 0x225d481a2311d1d6L ^ key), 0.3F, 0.6F);
                }
            } catch (PayloadException e) {
                throw wrapException(e);
            }

            try {
                // Falling edge: no arrows remain and the button was powered. This releases it and
                // plays the release sound at pitch 0.5.
                if (!pressed && wasPowered) {
                    world.setBlockState(pos, state.put(powered, Boolean.valueOf((int) ((long) -1076905295 ^ -1076905295) != 0)));
                    this.notifyNeighbors(world, pos, (Direction) state.getValue(facing));
                    world.markRangeDirty(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
                    world.playSound((double) pos.getX() + 0.5D, (double) pos.getY() + 0.5D, (double) pos.getZ() + 0.5D, decryptSite5((int) ((long) -76614965 ^ -76632198), 0x83104c3b4a48328aL ^ 0xe2ed1180ae313081L ^ key), 0.3F, 0.5F);
                }
            } catch (PayloadException e) {
                throw wrapException(e);
            }
        }

        try {
            // Another update is scheduled only while pressed is true, so a lodged arrow keeps the
            // button held. The button stops rescheduling once the box is empty.
            if (!pressed) {
                return;
            }
            world.scheduleUpdate(pos, this, this.getTickRate(world));
        } catch (PayloadException e) {
            throw wrapException(e);
        }
    }

    /**
     * Runs only on the server, only for timed buttons and only while unpowered. An entity touching
     * an idle timed button then goes through the same arrow check as randomTick.
     */
    @Override
    public void onEntityCollision(World world, BlockPos pos, Table state, Entity2 entity) {
        long key = seed ^ (0xc9b60a949f19ba00L ^ 0xc9b66cbcb086bd9bL);

        try {
            if (world.isRemote) {
                return;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        try {
            if (!this.timed) {
                return;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        try {
            if (((Boolean) state.getValue(powered)).booleanValue()) {
                return;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        try {
            this.pressAndNotify(world, pos, state);
        } catch (PayloadException e) {
            throw wrapException(e);
        }
    }

    /**
     * Empty, so the block has no display-side effects.
     */
    @Override
    public void randomDisplayTick(World world, BlockPos pos, Table state, Random random) {
    }

    /**
     * Sets the shared bounds fields from the state currently at pos.
     */
    @Override
    public void onRemove(WorldAccess world, BlockPos pos) {
        this.setShapeForState(world.getBlockState(pos));
    }

    /**
     * Uses the same test as getStateForPlacement: the block opposite the requested side must
     * report markStrict().
     */
    @Override
    public boolean isSolidOnSide(World world, BlockPos pos, Direction side) {
        return world.getBlockState(pos.offsetByDirection(side.getOpposite())).getFactory().markStrict();
    }

    /**
     * tryPressState first removes the button if no neighbour at all qualifies. If one does, the
     * button is also removed when its own support, the block opposite its facing, no longer
     * qualifies. Because of the early false return, a button is never dropped twice in one call.
     */
    @Override
    public void neighborChanged(World world, BlockPos pos, Table state, Block neighborBlock) {
        long key = seed ^ (0x76d4d4ef17aa95aeL ^ 0x76d49533757ae250L);

        try {
            if (this.tryPressState(world, pos, state)) {
                Direction direction = (Direction) state.getValue(facing);
                if (!world.getBlockState(pos.offsetByDirection(direction.getOpposite())).getFactory().markStrict()) {
                    this.dropBlockAsItem(world, pos, state, (int) ((long) 1902210172 ^ 1902210172));
                    world.removeBlock(pos);
                }
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns false after dropping and removing the block, and true when at least one neighbour
     * still qualifies. The drop argument is zero because the literals are identical.
     */
    private boolean tryPressState(World world, BlockPos pos, Table state) {
        long key = seed ^ (0xf5e803e26cefbd21L ^ 0xf5e83bf0117ce511L);

        try {
            if (!this.hasSolidNeighbor(world, pos)) {
                this.dropBlockAsItem(world, pos, state, (int) ((long) -2051433907 ^ -2051433907));
                world.removeBlock(pos);
                return (int) ((long) 1707696612 ^ 1707696612) != 0;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        return (int) ((long) -1038145098 ^ -1038145097) != 0;
    }

    /**
     * A powered button gives a constant strength on every side; an unpowered one gives zero.
     */
    @Override
    public int getDirectSignal(WorldAccess world, BlockPos pos, Table state, Direction side) {
        long key = seed ^ (0x1d03de0ee554a1eeL ^ 0x1d03dffaac9acadcL);

        try {
            if (((Boolean) state.getValue(powered)).booleanValue()) {
                return (int) ((long) 1023436586 ^ 1023436581);
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        return (int) ((long) 1136328260 ^ 1136328260);
    }

    /**
     * The literals differ, so this is true and the block counts as a signal source.
     */
    @Override
    public boolean isSignalSource() {
        return (int) ((long) -1868717808 ^ -1868717807) != 0;
    }

    /**
     * The masked low bits pick the facing. Codes 0 to 4 map to DOWN, UP, NORTH, SOUTH and WEST,
     * and any other masked value becomes EAST. A separate mask then tests the powered bit.
     */
    @Override
    public Table getStateFromMeta(int meta) {
        long key = seed ^ (0xd17de3abd21422e4L ^ 0xd17df603d6acc15aL);
        Direction direction;
        switch (meta & (int) ((long) 1128797286 ^ 1128797281)) {
        case 0:
            direction = Direction.DOWN;
            break;
        case 1:
            direction = Direction.UP;
            break;
        case 2:
            direction = Direction.NORTH;
            break;
        case 3:
            direction = Direction.SOUTH;
            break;
        case 4:
            direction = Direction.WEST;
            break;
        default:
            direction = Direction.EAST;
        }

        Table state;
        boolean isPowered;
        try {
            state = this.getDefaultState().put(facing, direction);
            // The test is > 0 rather than != 0, but the mask comes from two positive literals, so
            // any set bit gives a positive result.
            isPowered = (meta & (int) ((long) 401435645 ^ 401435637)) > 0;
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        return state.put(powered, Boolean.valueOf(isPowered));
    }

    /**
     * Returns zero when unpowered. When powered, it returns a constant strength only for the side
     * equal to facing and zero for every other side.
     */
    @Override
    public int getSignalStrength(WorldAccess world, BlockPos pos, Table state, Direction side) {
        long key = seed ^ (0xb55606f001d54374L ^ 0xb55666e64fa2b286L);

        try {
            if (!((Boolean) state.getValue(powered)).booleanValue()) {
                return (int) ((long) 1211842139 ^ 1211842139);
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        try {
            if (state.getValue(facing) == side) {
                return (int) ((long) 282899913 ^ 282899910);
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        return (int) ((long) 646163349 ^ 646163349);
    }

    /**
     * The box depth depends on powered, in sixteenths of a block: height = depth / 16. For each
     * facing the box is pinned to one face of the block and extends height inward. For NORTH, for
     * example, x spans 1 - height to 1 and y spans 0.375 to 0.625.
     */
    private void setShapeForState(Table state) {
        long key = seed ^ (0xbe158b232b87adbeL ^ 0xbe15ccd7e046a383L);
        Direction direction = (Direction) state.getValue(facing);
        boolean isPowered = ((Boolean) state.getValue(powered));

        int depth;
        try {
            if (isPowered) {
                depth = (int) ((long) 654424600 ^ 654424601);
            } else {
                depth = (int) ((long) -1563747401 ^ -1563747403);
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }

        // Dividing by 16.0F keeps this a float. An integer division would truncate to zero.
        float height = depth / 16.0F;

        try {
            switch (direction) {
            case UP:
                this.setBlockBounds(0.0F, 0.375F, 0.3125F, height, 0.625F, 0.6875F);
                return;
            case NORTH:
                this.setBlockBounds(1.0F - height, 0.375F, 0.3125F, 1.0F, 0.625F, 0.6875F);
                return;
            case SOUTH:
                this.setBlockBounds(0.3125F, 0.375F, 0.0F, 0.6875F, 0.625F, height);
                return;
            case WEST:
                this.setBlockBounds(0.3125F, 0.375F, 1.0F - height, 0.6875F, 0.625F, 1.0F);
                return;
            case EAST:
                this.setBlockBounds(0.3125F, 0.0F, 0.375F, 0.6875F, 0.0F + height, 0.625F);
                return;
            case DOWN:
                this.setBlockBounds(0.3125F, 1.0F - height, 0.375F, 0.6875F, 1.0F, 0.625F);
                return;
            default:
                return;
            }
        } catch (PayloadException e) {
            throw wrapException(e);
        }
    }

    static {
        try {
            // seed is declared earlier, so its initializer has run before this block and the key
            // here is well defined.
            long key = seed ^ (0xdceaa1f208a01dc9L ^ 0xdcea9667f0069dc9L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -648660310 ^ -648660312);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES takes an eight-byte key. The first byte comes from a right shift of the key; the
            // loop below fills each further byte by shifting the key left by a multiple of the
            // index, then unsigned right, so each step isolates a different byte.
            byte[] keyBytes = new byte[(int) ((long) 961069533 ^ 961069525)];
            keyBytes[(int) ((long) -1046372379 ^ -1046372379)] = (byte) (key >>> (int) ((long) -1296627318 ^ -1296627278));

            for (int index = (int) ((long) 1976688368 ^ 1976688369); index < (int) ((long) -327583912 ^ -327583920); ++index) {
                keyBytes[index] = (byte) (key << index * (int) ((long) 1821800989 ^ 1821800981) >>> (int) ((long) -293787951 ^ -293787927));
            }

            // The cipher is initialised once and reused for every chunk. This works because
            // doFinal resets it to the same key and IV after each use.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1775380801 ^ 1775380809)]));

            // First pass over the two packed tables: each chunk is prefixed by its length
            String[] strings = new String[(int) ((long) -1702872607 ^ -1702872603)];
            int count = (int) ((long) -1617832897 ^ -1617832897);
            String table = "";
            int length = "".length();
            int chunkLength = (int) ((long) -227778045 ^ -227778013);
            int position = (int) ((long) 401489502 ^ -401489503);
            boolean secondTable = false;

            while (true) {
                // position starts one before the first chunk, and the pre-increment steps past the
                // length character that precedes each later chunk.
                position++;
                String chunk = table.substring(position, position + chunkLength);
                // Each chunk is read as ISO-8859-1, which maps every char to exactly one byte. The
                // decrypted bytes go through unpackString and are interned.
                strings[count++] = unpackString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((position += chunkLength) < length) {
                    // The character right after a chunk holds the length of the next chunk.
                    chunkLength = table.charAt(position);
                    continue;
                }
                // The loop runs over the first table, then resets its cursor for the second, and
                // stops once both are consumed.
                if (secondTable) {
                    break;
                }
                table = "";
                length = "".length();
                chunkLength = (int) ((long) -1634431305 ^ -1634431337);
                position = (int) ((long) 1486330297 ^ -1486330298);
                secondTable = true;
            }

            // These assignments must come before the decryptSite calls below, because
            // decryptString reads both arrays.
            encodedStrings = strings;
            decodedStrings = new String[(int) ((long) -1440594350 ^ -1440594346)];
            facing = EnumProperty.create(decryptSite0((int) ((long) -645483192 ^ -645486743), 0x929dee21f30a4149L ^ 0xf6e441bd39796dcbL ^ key));
            powered = BooleanProperty.create(decryptSite1((int) ((long) -622684705 ^ -622680131), 0xe961be27908065ebL ^ 0xc0b42cba19de6928L ^ key));
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable without wrapping it. The JVM then
            // reports a non-Error failure here as an ExceptionInInitializerError from class
            // initialisation.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a MutableCallSite whose target is bootstrapString. asCollector gathers the call's own
     * arguments, an int and a long, into an Object[]. insertArguments pre-binds the lookup, the
     * site and the name, and explicitCastArguments adapts the result back to the requested type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[(int) ((long) 1483232242 ^ 1483232241)];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }

        return site;
    }

    // Resolves the string once and then binds the call site to a constant
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The int argument is the encoded slot index and the long is the key, matching siteType's
        // (int, long) signature.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // After the first call the site returns the decrypted string directly and discards both
        // arguments, so decryption runs at most once per site.
        site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
    }

    /**
     * The slot is the index XORed with the key's low bits and a constant, so each call site's
     * literals must match the key it passes. Results are memoised in decodedStrings. Two threads
     * racing on the same slot both decode it and store the same value.
     */
    private static String decryptString(int index, long key) {
        try {
            int slot = index ^ (int) (key & (0x95b571a812a11d36L ^ 0x95b571a812a162c9L)) ^ (int) ((long) -1628424236 ^ -1628422326);
            if (decodedStrings[slot] == null) {
                String encoded = encodedStrings[slot];
                decodedStrings[slot] = unpackString(InitCipher(key).doFinal(encoded.getBytes("ISO-8859-1")));
            }

            return decodedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reuses one cipher triple per thread, keyed by thread id. It rebuilds the eight-byte DES key
     * from the long in the same byte order as the static block and initialises the cipher for this
     * key on every call.
     */
    private static Cipher InitCipher(long key) throws Exception {
        Long threadId = Long.valueOf(Thread.currentThread().getId());
        Object[] cached;
        try {
            cached = (Object[]) cipherCache.get(threadId);
            if (cached == null) {
                cached = new Object[(int) ((long) -1341476037 ^ -1341476040)];
                cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cached[1] = SecretKeyFactory.getInstance("DES");
                cached[2] = new IvParameterSpec(new byte[(int) ((long) -2056563055 ^ -2056563047)]);
                cipherCache.put(threadId, cached);
            }
        } catch (Exception e) {
            throw new RuntimeException("", e);
        }

        Cipher cipher = (Cipher) cached[0];
        SecretKeyFactory keyFactory = (SecretKeyFactory) cached[1];
        IvParameterSpec iv = (IvParameterSpec) cached[2];
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) ((int) (key >>> (int) ((long) 1963426094 ^ 1963426070)));

        for (int index = 1; index < (int) ((long) 383654510 ^ 383654502); ++index) {
            keyBytes[index] = (byte) ((int) (key << (index * (int) ((long) 171587062 ^ 171587070)) >>> (int) ((long) -980195594 ^ -980195634)));
        }

        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = keyFactory.generateSecret(spec);
        cipher.init((int) ((long) 905005939 ^ 905005937), secretKey, iv);
        return cipher;
    }

    // Decodes modified UTF-8 style byte sequences into a string
    private static String unpackString(byte[] bytes) {
        int count = (int) ((long) -512559723 ^ -512559723);
        // There is never more than one char per byte, so bytes.length is an upper bound. Only the
        // first count chars go into the string.
        char[] chars = new char[bytes.length];

        for (int index = (int) ((long) -497650553 ^ -497650553); index < bytes.length; ++index) {
            int value = ((int) ((long) -1466624406 ^ -1466624363)) & bytes[index];
            if (value < (int) ((long) -760906408 ^ -760906344)) {
                chars[count++] = (char) value;
            } else if (value < (int) ((long) -1432303194 ^ -1432303290)) {
                char twoByte = (char) ((char) (value & (int) ((long) 660295129 ^ 660295110)) << (int) ((long) 1138017319 ^ 1138017313));
                twoByte |= (char) (bytes[++index] & (int) ((long) -1560034117 ^ -1560034172));
                chars[count++] = (char) twoByte;
            } else if (index < bytes.length - (int) ((long) -1694788470 ^ -1694788472)) {
                char threeByte = (char) ((char) (value & (int) ((long) 1478279866 ^ 1478279861)) << (int) ((long) 1689961973 ^ 1689961977));
                threeByte |= (char) (bytes[++index] & (int) ((long) -571513708 ^ -571513685)) << (int) ((long) -309466271 ^ -309466265);
                threeByte |= (char) (bytes[++index] & (int) ((long) -976764108 ^ -976764149));
                chars[count++] = (char) threeByte;
            }
        }

        return new String(chars, (int) ((long) -1535303962 ^ -1535303962), count);
    }

    private static PayloadException wrapException(PayloadException exception) {
        return exception;
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without being declared. Callers
     * write throw sneakyThrow(t), which tells the compiler the path ends, because this method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Call sites own fixed Linkage cells: decryptSite0 uses 0 and decryptSite1 through
     * decryptSite5 use 2 to 6. The first call links a site through bootstrapHandle and keeps it; a
     * linkage failure is kept instead and rethrown on every later call.
     */
    private static String decryptSite0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type. The int and long arguments and
            // the String cast match siteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle, found as a static method of this class with
     * bootstrapType. A reflective failure becomes the matching LinkageError through
     * Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AbstractButtonBlock.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature is (Lookup, String, MethodType) returning CallSite, which is exactly
     * the parameter list of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every decryption site: an int slot and a long key in, a String out.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 caches the handle to bootstrapString. bootstrap wraps this handle with asCollector
     * and insertArguments.
     */
    private static MethodHandle bootstrapStringHandle() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, MethodHandles.lookup().findStatic(AbstractButtonBlock.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(7, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrapString's parameters. Otherwise findStatic fails and the cell keeps that
     * failure permanently.
     */
    private static MethodType bootstrapStringType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and handles, cached once per slot
    private static final class Linkage {
        /**
         * Eight cells: 0 and 2 to 6 hold call sites, and 1 and 7 hold method handles. Each cell is
         * written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell. When two threads race, the first stored Linkage
         * wins and both callers read back that same instance.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every access, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap. It rejects a result that is not a CallSite, or a site whose target
         * type differs from arguments[2], the requested MethodType. Errors pass through unchanged;
         * any other throwable is wrapped in BootstrapMethodError.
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
         * Requires a bootstrap whose first of at least two parameters is a Lookup. Its result is
         * passed through an identity handle for the class in arguments[2], which converts the
         * value to that type.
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
         * A LinkageError cause is used as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching Error types, and
         * anything else becomes IncompatibleClassChangeError, with the cause preserved.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow. The decryptSite methods use it to propagate
         * whatever the site target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
