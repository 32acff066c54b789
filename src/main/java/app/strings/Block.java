/*
 * Keeps one block kind's settings (material, light, hardness, resistance, bounds, sound, tab and
 * name) and the shared registry that maps blocks to names and numeric ids. It also supplies
 * default behaviour for drops, collision, placement, ticks, redstone and neighbour events. Most
 * behaviours exist under several method names that call one another in chains. Each chain ends in
 * a fixed default: a constant, the default state, boxAt, an empty body or a material flag. So a
 * subclass that overrides any one name in a chain changes the result of every name that leads to
 * it. The setters return this so they can be chained, and the constructor builds the state
 * container before taking its base state as the default.
 */
package app.strings;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A kind of block: its material, its shape inside the unit cube, its states and the rules that the
 * world asks of it (collision, drops, placement, ticks, neighbour updates). The subclasses override
 * what differs; the base does what they rely on.
 */
public class Block {
    /**
     * The block registry, keyed by ResourceIdentifier with the air key as its fallback. Ids, names
     * and keys in this class are all read from it.
     */
    public static final KeyedFallbackMap REGISTRY = new KeyedFallbackMap(new ResourceIdentifier("air"));
    /**
     * Another name for REGISTRY; it holds the same object, as does allBlocks.
     */
    public static final KeyedFallbackMap registry = REGISTRY;
    public static final KeyedFallbackMap allBlocks = REGISTRY;

    /**
     * The constructor puts the same argument in material and blockMaterial; the methods here read
     * material.
     */
    public Modifier material;
    public Modifier blockMaterial;
    /**
     * 0.6 for every block unless it is changed.
     */
    public float slipperiness = 0.6f;
    /**
     * A negative value marks the block as unbreakable, and getBreakSpeed returns 0 for it.
     */
    public float hardness;
    /**
     * Stored as three times the value given to setResistance and read back divided by five.
     * setHardness raises it to at least five times the hardness.
     */
    public float resistance;
    /**
     * 0 to 15 when set through setLightLevel.
     */
    public int lightValue;
    /**
     * Set in the constructor to 255 for an opaque cube and 0 otherwise. getMeta and setMeta also
     * read and write it.
     */
    public int lightOpacity;
    /**
     * Copied from isOpaqueCube when the constructor runs.
     */
    public boolean fullBlock;
    /**
     * Set once in the constructor, as the inverse of the material's isOptional flag.
     */
    public boolean translucent;
    public boolean needsRandomTick;
    /**
     * canSilkHarvest refuses a container block.
     */
    public boolean isBlockContainer;
    /**
     * finishInit clears it, and isRegistrable returns it.
     */
    public boolean enableStats = true;
    public float density = 1.0f;
    // the block's sounds; Blocks.register gives the stone sound to a block that set none
    public LabelInfo soundType;
    /**
     * setStepSound sets this together with soundType.
     */
    public LabelInfo sound;
    public Category4 creativeTab;
    /**
     * The bare name; getUnlocalizedName adds the "tile." prefix.
     */
    public String unlocalizedName;
    /**
     * Bounds within the unit cube. They start as the full cube, 0 to 1 on each axis, and
     * setBlockBounds and its final aliases change them.
     */
    public double minX;
    public double minY;
    public double minZ;
    public double maxX = 1.0;
    public double maxY = 1.0;
    public double maxZ = 1.0;

    // one container of the block's states, under the names the subclasses read it by
    protected StateCombinations blockState;
    protected StateCombinations stateContainer;
    protected StateCombinations stateCombinations;
    protected StateCombinations blockStates;
    protected StateCombinations blockStateContainer;
    protected StateCombinations stateDefinition;
    protected StateCombinations stateBuilder;
    /**
     * Stored as a Table and cast to BlockState when read.
     */
    private Table defaultState;

    /**
     * The constructor calls overridable methods. So a subclass's overrides of isOpaqueCube,
     * isOpaque and the state-container chain run before that subclass's own fields are
     * initialised.
     */
    public Block(Modifier material) {
        this.material = material;
        this.blockMaterial = material;
        // The block has no creative tab until setCreativeTab is called.
        this.setCreativeTab(null);
        // fullBlock and lightOpacity both come from isOpaqueCube, which ends in isOpaque and is
        // true unless overridden.
        this.fullBlock = this.isOpaqueCube();
        this.lightOpacity = this.isOpaqueCube() ? 255 : 0;
        this.translucent = !material.isOptional();
        // Built once and stored in all seven container fields, so they hold one and the same
        // object.
        StateCombinations states = this.createBlockState();
        this.blockState = states;
        this.stateContainer = states;
        this.stateCombinations = states;
        this.blockStates = states;
        this.blockStateContainer = states;
        this.stateDefinition = states;
        this.stateBuilder = states;
        // The default state is the container's base state. A subclass that wants another default
        // has to call setDefaultState after this constructor returns.
        this.setDefaultState(states.getBaseState());
    }

    /** The states of this block; the subclasses that have properties return their own container. */
    protected StateCombinations createBlockState() {
        // Starts the container chain createContents, collectKeys, buildTypeList,
        // createSettingKeys, createFields, createStateContainer, createStateDefinition,
        // createBlockStateDefinition, createBlockStateContainer. By default the chain ends in new
        // BlockStateContainer(this), and overriding any link replaces everything after it.
        return this.createContents();
    }

    public StateCombinations getBlockState() {
        return this.blockState;
    }

    /**
     * Casts the stored Table. If setDefaultState was given a Table that is not a BlockState, this
     * throws ClassCastException.
     */
    public BlockState getDefaultState() {
        return (BlockState) this.defaultState;
    }

    public BlockState defaultState() {
        return this.getDefaultState();
    }

    protected void setDefaultState(Table state) {
        this.defaultState = state;
    }

    public Modifier getMaterial() {
        return this.material;
    }

    /**
     * Returns this so that registration code can chain the setters.
     */
    public Block setCreativeTab(Category4 tab) {
        this.creativeTab = tab;
        return this;
    }

    public Block setCategory(Category4 tab) {
        return this.setCreativeTab(tab);
    }

    public Category4 getCreativeTab() {
        return this.creativeTab;
    }

    /**
     * Example: setHardness(2.0f) on a fresh block raises resistance from 0 to 10, so
     * getExplosionResistance gives 2.
     */
    public Block setHardness(float hardness) {
        this.hardness = hardness;
        // Only ever raises: a resistance already at or above five times the hardness is kept.
        if (this.resistance < hardness * 5.0f) {
            this.resistance = hardness * 5.0f;
        }
        return this;
    }

    /**
     * Hardness -1 makes getBreakSpeed return 0. The resistance stays as it was, because -5 is not
     * above a resistance of 0 or more.
     */
    public Block setBlockUnbreakable() {
        return this.setHardness(-1.0f);
    }

    /**
     * This default ignores the world and position; overrides can use them.
     */
    public float getBlockHardness(World world, BlockPos pos) {
        return this.hardness;
    }

    public Block setResistance(float resistance) {
        // Overwrites whatever setHardness set. setResistance(10f) stores 30, which
        // getExplosionResistance reads back as 6. Calling it after setHardness replaces the raise,
        // while calling it before lets setHardness raise it again.
        this.resistance = resistance * 3.0f;
        return this;
    }

    /**
     * The exploding entity is ignored in this default.
     */
    public float getExplosionResistance(Entity2 exploder) {
        return this.resistance / 5.0f;
    }

    public Block setLightLevel(float value) {
        // Truncates: 1.0f gives 15, 0.5f gives 7 (7.5 cut down) and 0.9375f gives 14.
        this.lightValue = (int) (15.0f * value);
        return this;
    }

    public Block setLightOpacity(int opacity) {
        this.lightOpacity = opacity;
        return this;
    }

    /**
     * Sets both sound fields; setSoundType and setSound pass their argument here.
     */
    public Block setStepSound(LabelInfo sound) {
        this.soundType = sound;
        this.sound = sound;
        return this;
    }

    public Block setSoundType(LabelInfo sound) {
        return this.setStepSound(sound);
    }

    public Block setSound(LabelInfo sound) {
        return this.setStepSound(sound);
    }

    public Block setTickRandomly(boolean ticks) {
        this.needsRandomTick = ticks;
        return this;
    }

    public Block setTicksRandomly(boolean ticks) {
        return this.setTickRandomly(ticks);
    }

    public boolean getTickRandomly() {
        return this.needsRandomTick;
    }

    public Block setUnlocalizedName(String name) {
        this.unlocalizedName = name;
        return this;
    }

    public String getUnlocalizedName() {
        // Example: a block named "stone" gives "tile.stone".
        return "tile." + this.unlocalizedName;
    }

    /**
     * Final, so subclasses cannot change how bounds are stored; setBounds and setShape forward
     * here.
     */
    public final void setBlockBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public final void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** The block's bounds moved to a position in the world. */
    protected BoundingBox boxAt(BlockPos pos) {
        // Example: at position (2, 64, -3) with full-cube bounds, the box runs from (2, 64, -3) to
        // (3, 65, -2).
        return new BoundingBox(pos.getX() + this.minX, pos.getY() + this.minY, pos.getZ() + this.minZ,
                pos.getX() + this.maxX, pos.getY() + this.maxY, pos.getZ() + this.maxZ);
    }

    // the default state, under the names the callers ask for it by
    public BlockState getState() {
        return this.getDefaultState();
    }

    public BlockState getValue() {
        return this.getDefaultState();
    }

    public BlockState value() {
        return this.getDefaultState();
    }

    public BlockState getDefault() {
        return this.getDefaultState();
    }

    public BlockState getDefaultTable() {
        return this.getDefaultState();
    }

    public BlockState create() {
        return this.getDefaultState();
    }

    public BlockState resolve() {
        return this.getDefaultState();
    }

    public Table stateFor(int meta) {
        // stateFor, withMeta and getBlock all enter the meta chain, which by default returns the
        // default state for every number.
        return this.getStateFromMeta(meta);
    }

    public Table withMeta(int meta) {
        return this.getStateFromMeta(meta);
    }

    public Table getBlock(int meta) {
        return this.getStateFromMeta(meta);
    }

    public Modifier getModifier() {
        return this.material;
    }

    public Modifier kind() {
        return this.material;
    }

    public boolean isConductor() {
        // isConductor and isSolidBlock both return isNormalCube.
        return this.isNormalCube();
    }

    public boolean isSolidBlock() {
        return this.isNormalCube();
    }

    public boolean isVisuallyOpaque() {
        // Needs both an active material and a full cube. isFullCube is true unless a subclass
        // overrides a link of its chain.
        return this.material.isActive() && this.isFullCube();
    }

    public boolean isAir() {
        // An identity check against the single Material.AIR instance.
        return this.material == Material.AIR;
    }

    public float getHardness(World world, BlockPos pos) {
        return this.getBlockHardness(world, pos);
    }

    /** 0 when pistons push the block, 1 when they break it, 2 when it stops them. */
    public int getMobilityFlag() {
        return this.material.getMode();
    }

    public boolean hasComparatorOutput() {
        return false;
    }

    public String getLocalizedName() {
        // Appends ".name" to the unlocalized name, so "stone" gives "tile.stone.name". It returns
        // that key, not translated text.
        return this.getUnlocalizedName() + ".name";
    }

    public String getName() {
        return this.getLocalizedName();
    }

    public String getTranslationKey() {
        return this.getUnlocalizedName();
    }

    /**
     * Returns the same object as getBlockState.
     */
    public StateCombinations getStateContainer() {
        return this.blockState;
    }

    /** Whether this block is a full cube that neighbours can attach to. */
    public boolean markStrict() {
        return this.isNormalCube();
    }

    public boolean isEmpty() {
        return this.isAir();
    }

    /** How much light reaches a face next to this block for smooth lighting. */
    public float getAo() {
        // A normal cube gives 0.2; every other block lets the full 1.0 through.
        return this.isNormalCube() ? 0.2f : 1.0f;
    }

    public Table resolveState(Table state, WorldAccess world, BlockPos pos) {
        return this.getActualState(state, world, pos);
    }

    /**
     * Passes the explosion to canDropFromExplosion, which is true by default.
     */
    public boolean canDropFrom(Explosion explosion) {
        return this.canDropFromExplosion(explosion);
    }

    public void onExploded(World world, BlockPos pos, Explosion explosion) {
        this.onBlockExploded(world, pos, explosion);
    }

    public boolean canPass(WorldAccess world, BlockPos pos) {
        return this.isPassable(world, pos);
    }

    public EnumBlockRenderType getBlockLayer() {
        return this.getRenderLayer();
    }

    /**
     * The block's registry key, or whatever REGISTRY.getByValue gives for a block that is not
     * registered.
     */
    public static Object keyOf(Block block) {
        return REGISTRY.getByValue(block);
    }

    public static Block of(String name) {
        return getBlockFromName(name);
    }

    /** Loads the block constants, which register themselves. */
    public static void registerAll() {
        // Reading a static field of Blocks forces that class to initialise, which registers the
        // constants. The getClass call only turns the read into a statement, and its result is
        // discarded.
        Blocks.AIR.getClass();
    }

    protected boolean canSilkHarvest() {
        // True by default for every block that is not a container, because isFullCube ends in
        // isFullShape, which returns true.
        return this.isFullCube() && !this.isBlockContainer;
    }

    public boolean hasPower() {
        return this.canSilkHarvest();
    }

    /** The stack that a silk-touch harvest of this state gives. */
    public ItemStack createStackedBlock(Table state) {
        Item item = Item.getItemFromBlock(this);
        // null when the block has no item. The stack's damage is the state's metadata only for an
        // item with subtypes, and 0 otherwise.
        return item == null ? null : new ItemStack(item, 1, item.getHasSubtypes() ? this.getMetaFromState(state) : 0);
    }

    public ItemStack getStackAt(Table state) {
        return this.createStackedBlock(state);
    }

    public void setPower(World world, BlockPos pos, ItemStack stack) {
        spawnAsEntity(world, pos, stack);
    }

    /**
     * Passes the world and position to canPlaceBlockAt and its chain.
     */
    public boolean canReplace(World world, BlockPos pos) {
        return this.canPlaceBlockAt(world, pos);
    }

    /**
     * The player goes on as the LivingEntity of getStateForPlacement, which by default uses only
     * the metadata.
     */
    public Table getPlacementTable(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, Player placer) {
        return this.getStateForPlacement(world, pos, side, hitX, hitY, hitZ, meta, placer);
    }

    public double getMinX() {
        return this.minX;
    }

    public double getMinY() {
        return this.minY;
    }

    public double getMinZ() {
        return this.minZ;
    }

    public double getMaxX() {
        return this.maxX;
    }

    public double getMaxY() {
        return this.maxY;
    }

    public double getMaxZ() {
        return this.maxZ;
    }

    public boolean isFullHeight() {
        // True whenever the top bound reaches the top of the cell, as it does with the default
        // bounds.
        return this.maxY >= 1.0;
    }

    public static int getIdFromBlock(Block block) {
        // The numeric id is the block's index in REGISTRY; every id alias below returns this.
        return REGISTRY.indexOf(block);
    }

    public static int getId(Block block) {
        return getIdFromBlock(block);
    }

    public static int idOf(Block block) {
        return getIdFromBlock(block);
    }

    public static int getIdOf(Block block) {
        return getIdFromBlock(block);
    }

    public static int getBlockId(Block block) {
        return getIdFromBlock(block);
    }

    public static Block getBlockById(int id) {
        // Casts the registry entry at that index to Block.
        return (Block) REGISTRY.getAt(id);
    }

    public static Block getById(int id) {
        return getBlockById(id);
    }

    public static Block byId(int id) {
        return getBlockById(id);
    }

    public static Block getBlockFromName(String name) {
        // containsKey is checked first, so an unknown name returns null instead of whatever
        // REGISTRY.get yields for a missing key.
        return REGISTRY.containsKey(new ResourceIdentifier(name)) ? (Block) REGISTRY.get(new ResourceIdentifier(name)) : null;
    }

    public static Block getBlockByName(String name) {
        return getBlockFromName(name);
    }

    public static Block byName(String name) {
        return getBlockFromName(name);
    }

    public static Block getByName(String name) {
        return getBlockFromName(name);
    }

    public static Block getBlockFromItem(Item item) {
        // An item that is not a BlockItem has no block.
        return item instanceof BlockItem ? ((BlockItem) item).getBlock() : null;
    }

    public static Block fromItem(Item item) {
        return getBlockFromItem(item);
    }

    /** A state's number: the block's id in the high bits and its metadata in the low four. */
    public static int getStateId(Table state) {
        Block block = state.getFactory();
        // The id fills the low twelve bits and the metadata is shifted above them: a block with id
        // 5 and metadata 3 gives 5 + (3 << 12) = 12293. The round trip through getStateById needs
        // an id below 4096 and metadata below 16.
        return getIdFromBlock(block) + (block.getMetaFromState(state) << 12);
    }

    public static int indexOf(Table state) {
        return getStateId(state);
    }

    public static BlockState getStateById(int id) {
        // Reverses getStateId: 12293 & 4095 = 5 names the block, and (12293 >> 12) & 15 = 3 is the
        // metadata.
        Block block = getBlockById(id & 4095);
        // An id with no registered block gives null rather than a state.
        return block == null ? null : (BlockState) block.getStateFromMeta(id >> 12 & 15);
    }

    public int getMetaFromState(Table state) {
        // Starts the metadata chain getMetaFromState, getMetadata, getMeta, getStateValue,
        // getTabId, readIndex, getModeId, getStateMeta, getPowerLevel. It returns 0 unless a block
        // overrides one of its links.
        return this.getMetaFromState((BlockState) state);
    }

    public Table getStateFromMeta(int meta) {
        // Starts the chain stateFromMeta, createState, createTab, getValueAt, placementState,
        // getStateFromFlags, createStateFromBits, stateFromValue, getStateForPlacement(int). By
        // default the last link ignores the number and returns the default state.
        return this.stateFromMeta(meta);
    }

    public Table getActualState(Table state, WorldAccess world, BlockPos pos) {
        // Runs through updateShape, updateStateForNeighbors, updateStateFromNeighbor and
        // getStateWithUp to findFacingState, which returns the state unchanged by default.
        return this.getActualState((BlockState) state, world, pos);
    }

    public boolean isOpaqueCube() {
        // Ends in isOpaque, which is true by default.
        return this.isOpaque();
    }

    public boolean isFullCube() {
        return this.isFullCube2();
    }

    public boolean isNormalCube() {
        // A block with an isImmediateExplicit material is a normal cube unless it reports a
        // non-full cube or a signal source.
        return this.material.isImmediateExplicit() && this.isFullCube() && !this.canProvidePower();
    }

    public boolean canProvidePower() {
        // Ends in hasRedstoneSignal, which is false by default.
        return this.isSignalSource();
    }

    // Whether the block gives way to a placed one; also isMaxLayer (snow) and isValidPosition (double plant).
    public boolean isReplaceable(World world, BlockPos pos) {
        // The chain ends in isValidPosition, which asks this block's own material whether it is
        // sticky.
        return this.isMaxLayer(world, pos);
    }

    public boolean canPlaceBlockAt(World world, BlockPos pos) {
        // Runs through hasSolidNeighbor, hasWallNeighbors, isSideSolid and hasAnyConnection to
        // canSurvive. canSurvive reads the material of the block currently at pos, which need not
        // be this block.
        return this.hasSolidNeighbor(world, pos);
    }

    public int tickRate(World world) {
        // Ends in getTickDelay(World), which returns 10 by default.
        return this.getTickRate(world);
    }

    // How many items a block drops, under every name the block classes override (quantityDropped,
    // getRandomCount, ..., getWeight, rollDecay, getExpDrop): each hands on to the next, ending in one.
    public int quantityDropped(Random random) {
        // The default result is 1; the base chain never uses the random source.
        return this.getRandomCount(random);
    }

    // The item a block drops, under every name the block classes override (getItemDropped, getDrop,
    // getDrops, getItemDrop, getDropType, ..., getDropItem, pickDropItem, getType): each hands on to the
    // next, ending in the block's own item.
    public Item getItemDropped(Table state, Random rand, int fortune) {
        // The cast sends the call to the BlockState overload, where the item chain starts and
        // which ends in the block's own item.
        return this.getItemDropped((BlockState) state, rand, fortune);
    }

    public int damageDropped(Table state) {
        // Ends in getDroppedMeta, which returns 0 by default.
        return this.damageDropped((BlockState) state);
    }

    public final void dropBlockAsItem(World world, BlockPos pos, Table state, int fortune) {
        // A chance of 1 keeps every rolled item, since nextFloat always returns less than 1.
        this.dropBlockAsItemWithChance(world, pos, state, 1.0f, fortune);
    }

    /** Drops this block's items at a position, each with the given chance, unless the world is remote. */
    public void dropBlockAsItemWithChance(World world, BlockPos pos, Table state, float chance, int fortune) {
        // Passes through dropItemsWithChance, dropLoot, spawnFallenDrops, dropItems and the
        // five-argument randomTick before it reaches spawnDrops.
        this.dropItemsWithChance(world, pos, (BlockState) state, chance, fortune);
    }

    private void spawnDrops(World world, BlockPos pos, Table state, float chance, int fortune) {
        // Drops happen only on the non-remote side; a remote world gets nothing.
        if (world.isRemote) {
            return;
        }
        // The count is rolled once, and each item then rolls the chance on its own. Example: a
        // count of 3 with chance 0.5 yields 0 to 3 items, each kept with probability one half.
        int count = this.quantityDroppedWithBonus(fortune, world.random);
        for (int i = 0; i < count; ++i) {
            if (world.random.nextFloat() <= chance) {
                // The item is picked again for every drop, so an override that uses the random
                // source can drop mixed items. A null item means that roll drops nothing.
                Item item = this.getItemDropped(state, world.random, fortune);
                if (item != null) {
                    // Each drop is a single-item stack whose damage comes from damageDropped.
                    spawnAsEntity(world, pos, new ItemStack(item, 1, this.damageDropped(state)));
                }
            }
        }
    }

    // With fortune, under every name the block classes override, ending in the count without it.
    public int quantityDroppedWithBonus(int fortune, Random random) {
        // Ends in getExpDrop(int, Random), which falls back to quantityDropped(Random), so by
        // default fortune changes nothing and the count is 1.
        return this.quantityDropped(fortune, random);
    }

    /** Spawns a stack as an item entity at a random point inside the block. */
    public static void spawnAsEntity(World world, BlockPos pos, ItemStack stack) {
        // Nothing spawns on the remote side or for a null stack.
        if (!world.isRemote && stack != null) {
            float spread = 0.5f;
            // nextFloat times 0.5 plus 0.25 puts each coordinate in [0.25, 0.75), the middle half
            // of the block.
            double x = world.random.nextFloat() * spread + (1.0f - spread) * 0.5;
            double y = world.random.nextFloat() * spread + (1.0f - spread) * 0.5;
            double z = world.random.nextFloat() * spread + (1.0f - spread) * 0.5;
            Creeper item = new Creeper(world, pos.getX() + x, pos.getY() + y, pos.getZ() + z, stack);
            // The dropped item waits ten ticks before it can be picked up.
            item.setCharge(10);
            world.spawnEntity(item);
        }
    }

    public final void setShape(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public Block setTicking(boolean ticks) {
        return this.setTickRandomly(ticks);
    }

    public Block setFlag(boolean ticks) {
        return this.setTickRandomly(ticks);
    }

    public Block setStrength(float hardness) {
        return this.setHardness(hardness);
    }

    public Block setName(String name) {
        return this.setUnlocalizedName(name);
    }

    /** Leaves the block out of the statistics. */
    public Block finishInit() {
        this.enableStats = false;
        return this;
    }

    public void dropStack(World world, BlockPos pos, ItemStack stack) {
        spawnAsEntity(world, pos, stack);
    }

    public void dropItem(World world, BlockPos pos, ItemStack stack) {
        spawnAsEntity(world, pos, stack);
    }

    public final void dropAsItem(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public final void dropBlock(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public final void setBlockBreakState(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public final void updateState(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public int getDropMeta(Table state) {
        return this.damageDropped(state);
    }

    /** Drops experience orbs worth the given amount, split into orbs of the usual sizes. */
    public void dropXpOnBlockBreak(World world, BlockPos pos, int amount) {
        // Orbs spawn only on the non-remote side.
        if (!world.isRemote) {
            // Each pass takes one orb's value off the amount and spawns that orb at the block's
            // centre. The loop ends once the amount reaches zero or below, so it relies on
            // Baby.tierFor returning a positive value for a positive amount.
            while (amount > 0) {
                int split = Baby.tierFor(amount);
                amount -= split;
                world.spawnEntity(new Baby(world, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, split));
            }
        }
    }

    /** The light this block takes away, under the names some blocks use for it. */
    public int getMeta() {
        // The same field that getLightOpacity returns; setMeta writes it.
        return this.lightOpacity;
    }

    public void setMeta(int opacity) {
        this.lightOpacity = opacity;
    }

    public Block setPowered(boolean ticks) {
        return this.setTickRandomly(ticks);
    }

    public final void setPower(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public final void update(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public final void dropItems(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public void dropItemStack(World world, BlockPos pos, ItemStack stack) {
        spawnAsEntity(world, pos, stack);
    }

    public static boolean same(Block a, Block b) {
        return isEqualTo(a, b);
    }

    /** The block's registry name, or its class when it isn't registered. */
    public static String describe(Block block) {
        Object name = REGISTRY.getByValue(block);
        // An unregistered block is described by its class's simple name.
        return name != null ? name.toString() : block.getClass().getSimpleName();
    }

    public BoundingBox getCollisionBoundingBox(World world, BlockPos pos, Table state) {
        // The cast sends the call to the BlockState overload, where the collision chain starts; by
        // default it ends in boxAt, the bounds at pos.
        return this.getCollisionBox(world, pos, (BlockState) state);
    }

    /** Adds this block's collision box to the list when it meets the mask. */
    public void addCollisionBoxesToList(World world, BlockPos pos, Table state, BoundingBox mask, List list, Entity2 entity) {
        // The entity argument goes unused here.
        this.addCollisionBox(world, pos, state, mask, list);
    }

    private void addCollisionBox(World world, BlockPos pos, Table state, BoundingBox mask, List list) {
        BoundingBox box = this.getCollisionBoundingBox(world, pos, state);
        // A null box, meaning no collision, adds nothing, and neither does a box outside the mask.
        if (box != null && mask.intersectsWith(box)) {
            list.add(box);
        }
    }

    public boolean isAssociatedBlock(Block other) {
        // Identity by default; subclasses can widen it so that isEqualTo treats related blocks as
        // one.
        return this == other;
    }

    public static boolean isEqualTo(Block a, Block b) {
        // Only a's isAssociatedBlock is asked, so isEqualTo(a, b) and isEqualTo(b, a) can differ
        // when one class overrides it. Either block being null gives false.
        return a != null && b != null && (a == b || a.isAssociatedBlock(b));
    }

    @Override
    public String toString() {
        // An unregistered block prints as "Block{null}", because string concatenation writes null
        // as that text.
        return "Block{" + REGISTRY.getByValue(this) + "}";
    }

    /**
     * The block sounds (LabelInfo: name, volume, pitch; the break, step and place keys come from its
     * hidden prefixes). The glass, anvil, ladder and slime sounds are LabelInfo's kinds that give other keys.
     */
    public static final class Sounds {
        public static final LabelInfo STONE = new LabelInfo("stone", 1.0F, 1.0F);
        public static final LabelInfo WOOD = new LabelInfo("wood", 1.0F, 1.0F);
        public static final LabelInfo GRAVEL = new LabelInfo("gravel", 1.0F, 1.0F);
        public static final LabelInfo GRASS = new LabelInfo("grass", 1.0F, 1.0F);
        /**
         * Uses the stone name with a pitch of 1.5.
         */
        public static final LabelInfo METAL = new LabelInfo("stone", 1.0F, 1.5F);
        public static final LabelInfo GLASS = new ObfuscatedTitle("stone", 1.0F, 1.0F);
        public static final LabelInfo CLOTH = new LabelInfo("cloth", 1.0F, 1.0F);
        public static final LabelInfo SAND = new LabelInfo("sand", 1.0F, 1.0F);
        public static final LabelInfo SNOW = new LabelInfo("snow", 1.0F, 1.0F);
        public static final LabelInfo LADDER = new EmptyLabel("ladder", 1.0F, 1.0F);
        public static final LabelInfo ANVIL = new StringDecryptor28("anvil", 1.0F, 1.0F);
        public static final LabelInfo SLIME = new CipherStrings7("slime", 1.0F, 1.0F);
    }

    // the rules the subclasses override, under the names they use

    public void addCollisionBoxes(World world, BlockPos pos, BlockState state, BoundingBox box, List list, Entity2 entity) {
        // The cast sends the call to the Table overload below, which goes on to
        // addCollisionBoxesToList.
        this.addCollisionBoxes(world, pos, (Table) state, box, list, entity);
    }

    public void addCollisionBoxes(World world, BlockPos pos, Table state, BoundingBox box, List list, Entity2 entity) {
        this.addCollisionBoxesToList(world, pos, state, box, list, entity);
    }

    /**
     * From here on the methods are defaults for subclasses to override. Empty bodies do nothing,
     * false, 0 and null mean no effect, and the rest pass to another name.
     */
    public void addCollisionBoxes(WorldAccess access, BlockPos pos) {
    }

    public void addCollisionBoxesToList(Item item, CreativeTab tab, List list) {
    }

    public void addCreativeItems(Item item, CreativeTab tab, List list) {
    }

    public void addDrops(Item item, Category4 tab, List list) {
    }

    public void addEntries(Item item, Category4 tab, List list) {
    }

    public void addItems(Item item, Category4 tab, List list) {
    }

    public void addSubItems(Item item, Category4 tab, List list) {
    }

    public void addSubItems(Item item, CreativeTab tab, List list) {
    }

    public void addSubtypes(Item item, Category4 tab, List list) {
    }

    public void addSubtypes(Item item, CreativeTab tab, List list) {
    }

    public void animateTick(World world, BlockPos pos, BlockState state) {
    }

    public void animateTick(World world, BlockPos pos, BlockState state, Random rand) {
        // The cast sends the call to the Table overload, which is empty.
        this.animateTick(world, pos, (Table) state, rand);
    }

    public void animateTick(World world, BlockPos pos, Table state, Random rand) {
    }

    public boolean apply(BlockStates states) {
        return false;
    }

    public boolean apply(Object o) {
        return false;
    }

    public void applyBounce(World world, Entity2 entity) {
    }

    public void applyChained(World world, BlockPos pos, BlockState state, Block neighbor) {
        // Part of the four-argument neighbour chain; it ends in an empty onBlockAdded.
        this.onPlace(world, pos, state, neighbor);
    }

    public void applyDefault(World world, BlockPos pos, BlockState state) {
    }

    public void applyEffects(World world, BlockPos pos, BlockState state) {
    }

    public Vector3 applyPush(World world, BlockPos pos, LivingEntity placer, Vector3 vec) {
        return null;
    }

    public void applyState(World world, BlockPos pos, BlockState state) {
    }

    public boolean attachesToSelf(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    // What a block does as it goes, before its block entity goes, under every name the block classes
    // override: breakBlock, onBlockRemoved, onRemoved, onDestroyed, onStateReplaced, spreadToNeighbors
    // (logs), markDecayable (leaves) and onPlaced (the block-entity blocks): each hands on to the next.
    public void breakBlock(World world, BlockPos pos, BlockState state) {
        // The cast sends the call to the Table overload, so callers holding either state type take
        // the same removal path, which ends in an empty onPlaced.
        this.breakBlock(world, pos, (Table) state);
    }

    public void breakBlock(World world, BlockPos pos, Table state) {
        this.onBlockRemoved(world, pos, state);
    }

    protected StateCombinations buildTypeList() {
        return this.createSettingKeys();
    }

    public boolean canApply(World world, BlockPos pos, BlockState state, boolean flag) {
        return false;
    }

    public boolean canAttachTo(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean canBeReplaced() {
        return false;
    }

    public boolean canBeReplaced(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean canBeReplaced(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean canBoost(World world, Random rand, BlockPos pos, BlockState state) {
        return false;
    }

    public boolean canCollide(Table state, boolean flag) {
        return false;
    }

    public boolean canConnect(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean canConnectTo(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean canDropFromExplosion(Explosion explosion) {
        // By default every explosion may drop the block.
        return true;
    }

    public boolean canGrow(World world, BlockPos pos, BlockState state, boolean flag) {
        return false;
    }

    public boolean canPathThrough(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    // The block classes name the one rule of where a block may stand canPlaceAt, canPlaceBlockAt,
    // hasSolidNeighbor (buttons, lever, fire, plates), hasWallNeighbors (ladder), isSideSolid (moving
    // piston), hasAnyConnection (torches) and canSurvive; against a side canPlaceOn, isSolidOnSide
    // (buttons, lever) and canSupport: each hands on to the next, so an override under any name is asked.
    public boolean canPlaceAt(World world, BlockPos pos) {
        return this.canPlaceBlockAt(world, pos);
    }

    // The names of the side placement check hand on, ending in canPlaceAt.
    public boolean canPlaceBlockOnSide(WorldAccess access, BlockPos pos, Direction side) {
        // Only a World can be checked; any other WorldAccess gives false.
        return access instanceof World && this.canPlaceOn((World) access, pos, side);
    }

    public boolean canPlaceOnSide(World world, BlockPos pos, Direction side) {
        return this.canPlaceBlockOnSide(world, pos, side);
    }

    public boolean canPlaceOn(World world, BlockPos pos, Direction side) {
        // The side chain runs canPlaceOn, isSolidOnSide, canSupport, isSideAttached and then
        // canPlaceAt. The side is dropped on the way, so the base answer is the same for every
        // side.
        return this.isSolidOnSide(world, pos, side);
    }

    public boolean canReplace(World world, BlockPos pos, BlockState state, int i1, int i2) {
        return false;
    }

    public boolean canReplace(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean canSupport(World world, BlockPos pos, Direction side) {
        return this.isSideAttached(world, pos, side);
    }

    public boolean canSurvive(World world, BlockPos pos) {
        // Reads the block at pos from the world, not this block, and asks its material whether it
        // is sticky.
        return world.getBlockState(pos).getBlock().material.isSticky();
    }

    public boolean canSurviveAt(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public Context chooseDirection(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    protected StateCombinations collectKeys() {
        return this.buildTypeList();
    }

    public void collectSubBlocks(Item item, Category4 tab, List list) {
    }

    public Context collisionRayTrace(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    public int computeFlags(BlockState state) {
        return 0;
    }

    public void computeShape(WorldAccess access, BlockPos pos) {
    }

    public int computeSignal(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return 0;
    }

    public BlockState connectState(BlockState state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public Item createBlockEntity(Table state, Random rand, int fortune) {
        // A link of the dropped-item chain; it continues at quantityDropped(BlockState, Random,
        // int).
        return this.quantityDropped((BlockState) state, rand, fortune);
    }

    public BoundingBox createBlockEntity(World world, BlockPos pos, Table state) {
        // A link of the collision chain; it continues at newBlockEntity.
        return this.newBlockEntity(world, pos, (BlockState) state);
    }

    public TileEntity createBlockEntity(World world, int i) {
        return null;
    }

    protected BlockStateContainer createBlockStateContainer() {
        // The end of the container chain: a container built for this block.
        return new BlockStateContainer(this);
    }

    protected StateCombinations createBlockStateDefinition() {
        return this.createBlockStateContainer();
    }

    protected StateCombinations createContents() {
        return this.collectKeys();
    }

    public TileEntity createEntity(World world, int i) {
        return null;
    }

    protected StateCombinations createFields() {
        return this.createStateContainer();
    }

    protected ItemStack createItemStack(Table state) {
        return null;
    }

    public Item createOutcome(World world, BlockPos pos) {
        return null;
    }

    protected ItemStack createPageAction(BlockState state) {
        return null;
    }

    protected StateCombinations createSettingKeys() {
        return this.createFields();
    }

    protected ItemStack createSettings(BlockState state) {
        return null;
    }

    protected ItemStack createStack(Table state) {
        return null;
    }

    public Property2 createState() {
        return null;
    }

    public Table createState(int i) {
        return this.createTab(i);
    }

    protected StateCombinations createStateContainer() {
        return this.createStateDefinition();
    }

    protected StateCombinations createStateDefinition() {
        return this.createBlockStateDefinition();
    }

    public Table createStateFromBits(int i) {
        return this.stateFromValue(i);
    }

    public Table createTab(int i) {
        return this.getValueAt(i);
    }

    public BoundingBox createTileEntity(World world, BlockPos pos, Table state) {
        return this.getExtendedState(world, pos, (BlockState) state);
    }

    public TileEntity createTileEntity(World world, int i) {
        return null;
    }

    public int damageDropped(BlockState state) {
        return this.getDamageValue(state);
    }

    public void dropDefault(World world, BlockPos pos, Table state) {
    }

    public void dropExperience(World world, BlockPos pos, Table state, float chance, int fortune) {
    }

    public void dropItems(World world, BlockPos pos, Table state, float chance, int fortune) {
        // The drop path's step into the five-argument randomTick, which calls spawnDrops.
        this.randomTick(world, pos, (BlockState) state, chance, fortune);
    }

    public void dropItemsWithChance(World world, BlockPos pos, BlockState state, float chance, int fortune) {
        this.dropLoot(world, pos, state, chance, fortune);
    }

    public void dropLoot(World world, BlockPos pos, BlockState state, float chance, int fortune) {
        this.spawnFallenDrops(world, pos, state, chance, fortune);
    }

    public void entityInside(World world, BlockPos pos, Explosion explosion) {
    }

    public void entityInside(World world, BlockPos pos, Table state, Entity2 entity) {
    }

    public void fillItemGroup(Item item, Category4 tab, List list) {
    }

    public void fillItemGroup(Item item, CreativeTab tab, List list) {
    }

    public BlockState findFacingState(BlockState state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public BlockState getActualState(BlockState state, WorldAccess access, BlockPos pos) {
        return this.updateShape(state, access, pos);
    }

    public Table getActualState(Table state) {
        return state;
    }

    public BoundingBox getActualState(World world, BlockPos pos) {
        // Returns the block's bounds at pos.
        return this.boxAt(pos);
    }

    public int getAge(BlockState state) {
        return 0;
    }

    protected int getAge(Table state) {
        return 0;
    }

    public float getAmbientLight() {
        return 0;
    }

    public int getAmount(Random rand) {
        // A link of the drop-count chain, between getQuantityDropped and getBaseQuantity.
        return this.getBaseQuantity(rand);
    }

    public int getBaseQuantity(Random rand) {
        return this.getWeight(rand);
    }

    public float getBlastResistance(Entity2 entity) {
        return 0;
    }

    public int getBlockColor() {
        // 16777215 is 0xFFFFFF, with every colour channel full.
        return 16777215;
    }

    // An item's tint from the state its metadata names.
    public int colorOf(Table state) {
        // By default the state is ignored and the block's one colour is returned.
        return this.getBlockColor();
    }

    public boolean isRegistrable() {
        return this.enableStats;
    }

    public BlockState getFill() {
        return this.getDefaultState();
    }

    public Vector3 getBlockEntity(World world, BlockPos pos) {
        return null;
    }

    public BoundingBox getBlockEntity(World world, BlockPos pos, BlockState state) {
        return this.getBlockEntity(world, pos, (Table) state);
    }

    public BoundingBox getBlockEntity(World world, BlockPos pos, Table state) {
        return this.createBlockEntity(world, pos, state);
    }

    public BoundingBox getBoundingBox(World world, BlockPos pos, BlockState state) {
        return this.getBoundingBox(world, pos, (Table) state);
    }

    public BoundingBox getBoundingBox(World world, BlockPos pos, Table state) {
        return this.getBlockEntity(world, pos, (BlockState) state);
    }

    public int getBrightness(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public EnumBlockRenderType getCategory() {
        return null;
    }

    public BoundingBox getCollisionBox(World world, BlockPos pos, BlockState state) {
        return this.getCollisionBox(world, pos, (Table) state);
    }

    public BoundingBox getCollisionBox(World world, BlockPos pos, Table state) {
        return this.getCollisionShape(world, pos, state);
    }

    public Context getCollisionShape(World world, BlockPos pos, Point3 vec1, Point3 vec2) {
        return null;
    }

    public BoundingBox getCollisionShape(World world, BlockPos pos, Table state) {
        return this.getBoundingBox(world, pos, (BlockState) state);
    }

    public int getColor(WorldAccess access, BlockPos pos, int i) {
        return 16777215;
    }

    public int getColorIndex(BlockState state) {
        return 0;
    }

    public int getComparatorInputOverride(World world, BlockPos pos) {
        return 0;
    }

    public int getComparatorOutput(World world, BlockPos pos) {
        return 0;
    }

    public int getComparatorOverride(World world, BlockPos pos) {
        return 0;
    }

    public Table getConnectedState(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int i, LivingEntity placer) {
        // Everything except the metadata is ignored.
        return this.getStateFromMeta(i);
    }

    public int getConnectionMask(Table state) {
        return 0;
    }

    public Property3 getConnectionProperty() {
        return null;
    }

    public Container getContainer(BlockState state) {
        return null;
    }

    public Table getCreativePlacementState(Table state) {
        return state;
    }

    public int getDamageValue(BlockState state) {
        return this.getDroppedMeta((Table) state);
    }

    public int getDataFromState(BlockState state) {
        return 0;
    }

    protected int getDecayDistance(Table state) {
        return 0;
    }

    public int getDefaultIndex(BlockState state) {
        return 0;
    }

    public int getDirectSignal(Table state) {
        return 0;
    }

    public int getDirectSignal(WorldAccess access, BlockPos pos) {
        return 0;
    }

    public int getDirectSignal(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return this.getDirectSignal(access, pos, (Table) state, side);
    }

    public int getDirectSignal(WorldAccess access, BlockPos pos, Table state, Direction side) {
        // The signal chain continues through getStrongPower to computeSignal, which returns 0 by
        // default.
        return this.getStrongPower(access, pos, (BlockState) state, side);
    }

    public int getDisplayValue(Table state) {
        return 0;
    }

    protected ItemStack getDrop(BlockState state) {
        return null;
    }

    public Item getDrop(BlockState state, Random rand, int fortune) {
        return this.getDrops((Table) state, rand, fortune);
    }

    public Item getDrop(Table state, Random rand, int fortune) {
        return this.getDrops((BlockState) state, rand, fortune);
    }

    public int getDropCount(Random rand) {
        return this.getQuantityDropped(rand);
    }

    public int getDropCount(Table state) {
        return 0;
    }

    public Item getDropItem(BlockState state, Random rand, int fortune) {
        return this.getDropItem((Table) state, rand, fortune);
    }

    protected ItemStack getDropItem(Table state) {
        return null;
    }

    public Item getDropItem(Table state, Random rand, int fortune) {
        return this.getDrop(state, rand, fortune);
    }

    // The map colour of a state, under every name the blocks override; each hands on to the next,
    // ending in the material's colour.
    public Category2 categoryOf(BlockState state) {
        // Runs through getDropType, getLootTable, getRenderLayer, getRenderType and getOffsetType,
        // ending in the material's getType.
        return this.getDropType(state);
    }

    public Category2 getDropType(BlockState state) {
        return this.getLootTable(state);
    }

    public Item getDropType(BlockState state, Random rand, int fortune) {
        return this.createBlockEntity((Table) state, rand, fortune);
    }

    public Item getDropType(World world, BlockPos pos) {
        return null;
    }

    public int getDroppedMeta(Table state) {
        return 0;
    }

    public Item getDrops(BlockState state, Random rand, int fortune) {
        return this.getItemDrops(state, rand, fortune);
    }

    public Item getDrops(Table state, Random rand, int fortune) {
        return this.getItemDrop(state, rand, fortune);
    }

    public Item getDropsMaterial(World world, BlockPos pos) {
        return null;
    }

    public int getExpDrop(Random rand) {
        // The end of the drop-count chain: one item.
        return 1;
    }

    public int getExpDrop(int fortune, Random rand) {
        // With fortune, this falls back to the count without it.
        return this.quantityDropped(rand);
    }

    public int getExperienceDrop(Random rand) {
        return this.getExpDrop(rand);
    }

    public BoundingBox getExtendedState(World world, BlockPos pos, BlockState state) {
        return this.getShape(world, pos, (Table) state);
    }

    public int getFaceOcclusion(World world, BlockPos pos) {
        return 0;
    }

    public int getFlagBits(BlockState state) {
        return 0;
    }

    public Item getFluidState(World world, BlockPos pos) {
        return null;
    }

    public Item getFluidStateOnTick(BlockState state, Random rand, int fortune) {
        return this.getDropItem(state, rand, fortune);
    }

    public Item getInteractionShape(Table state, Random rand, int fortune) {
        return this.getType((BlockState) state, rand, fortune);
    }

    public Item getItem(World world, BlockPos pos) {
        return null;
    }

    public Item getItemDrop(BlockState state, Random rand, int fortune) {
        return this.getDropType(state, rand, fortune);
    }

    public Item getItemDrop(Table state, Random rand, int fortune) {
        return this.getItemDrop((BlockState) state, rand, fortune);
    }

    public Item getItemDrop(World world, BlockPos pos) {
        return null;
    }

    public Item getItemDropped(BlockState state, Random rand, int fortune) {
        return this.getDrop(state, rand, fortune);
    }

    public Item getItemDropped(World world, BlockPos pos) {
        return null;
    }

    public Item getItemDrops(BlockState state, Random rand, int fortune) {
        return this.getRandomDrop((Table) state, rand, fortune);
    }

    public int getLightBlock(BlockState state) {
        return this.getLightBlock((Table) state);
    }

    public int getLightBlock(Table state) {
        // The end of the opacity chain: the field itself, whatever the state.
        return this.lightOpacity;
    }

    public int getLightBlock(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return this.lightOpacity;
    }

    public int getLightLevel(Table state) {
        return this.lightValue;
    }

    public int getLightLevel(World world) {
        return this.lightValue;
    }

    public int getLightOpacity(BlockState state) {
        return this.getLightOpacity((Table) state);
    }

    public int getLightOpacity(Table state) {
        return this.getLightBlock((BlockState) state);
    }

    public int getLightOpacity(World world) {
        return this.lightOpacity;
    }

    public int getLightOpacity(World world, BlockPos pos) {
        return this.lightOpacity;
    }

    public int getLightOpacity(WorldAccess access, BlockPos pos, int i) {
        return this.lightOpacity;
    }

    public int getLightValue(BlockState state) {
        return this.getLightValue((Table) state);
    }

    public int getLightValue(Table state) {
        // The end of the light chain: lightValue, whatever the state.
        return this.getLightLevel(state);
    }

    public int getLightValue(World world) {
        return this.lightValue;
    }

    public int getLightValueAt(WorldAccess access, BlockPos pos, int i) {
        return this.lightValue;
    }

    public Category2 getLootTable(BlockState state) {
        return this.getRenderLayer(state);
    }

    public int getMapColor(WorldAccess access, BlockPos pos, int i) {
        return 16777215;
    }

    public int getMeta(BlockState state) {
        return this.getStateValue((Table) state);
    }

    public int getMetaFromBlockState(BlockState state) {
        return 0;
    }

    public int getMetaFromState(BlockState state) {
        return this.getMetadata((Table) state);
    }

    public int getMetaFromState2(Table state) {
        return 0;
    }

    public int getMetadata(BlockState state) {
        return this.getMeta(state);
    }

    public int getMetadata(Table state) {
        return this.getMetadata((BlockState) state);
    }

    public int getMetadataBonus(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public int getModeId(BlockState state) {
        return this.getStateMeta((Table) state);
    }

    public BoundingBox getOcclusionShape(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public Category2 getOffsetType(Table state) {
        return this.material.getType();
    }

    /** Whether the model is shifted at random in its cell; flowers are. */
    public BlockInfo$Mode getBlockMode() {
        // The same mode for every block unless overridden.
        return BlockInfo$Mode.PRIMARY;
    }

    public int getPackedLight(WorldAccess access, BlockPos pos) {
        return 0;
    }

    public int getPackedMeta(Table state) {
        return 0;
    }

    public Item getPickBlock(World world, BlockPos pos) {
        return null;
    }

    public int getPickBlockMeta(World world, BlockPos pos) {
        return 0;
    }

    public Item getPickItem(World world, BlockPos pos) {
        return null;
    }

    public int getPickMeta(World world, BlockPos pos) {
        return 0;
    }

    public Item getPickedItem(World world, BlockPos pos) {
        return null;
    }

    public Item getPlacementData(Table state, Random rand, int fortune) {
        return this.sampleValue((BlockState) state, rand, fortune);
    }

    public Table getPlacementState(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int i, LivingEntity placer) {
        return this.getStateFromMeta(i);
    }

    public Item getPlantTypeAt(World world, BlockPos pos) {
        return null;
    }

    public int getPowerLevel(BlockState state) {
        return 0;
    }

    public int getPowerLevel(Table state) {
        return this.getPowerLevel((BlockState) state);
    }

    public int getPowerLevel(World world, BlockPos pos) {
        return 0;
    }

    public int getPowerLevel(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public int getPriority(World world) {
        return 0;
    }

    public EnumBlockRenderType getPushReaction() {
        return null;
    }

    public int getQuantityDropped(Random rand) {
        return this.getAmount(rand);
    }

    public int getQuantityDroppedWithBonus(int fortune, Random rand) {
        return this.getRandomCount(fortune, rand);
    }

    public int getQuantityWithFortune(int fortune, Random rand) {
        return this.getExpDrop(fortune, rand);
    }

    public int getRandomCount(Random rand) {
        return this.randomCount(rand);
    }

    public int getRandomCount(int fortune, Random rand) {
        return this.getQuantityWithFortune(fortune, rand);
    }

    public Item getRandomDrop(Table state, Random rand, int fortune) {
        return this.pickDropItem(state, rand, fortune);
    }

    public Item getRandomTickChance(World world, BlockPos pos) {
        return null;
    }

    public int getRedstoneSignal(World world, BlockPos pos) {
        return 0;
    }

    public EnumBlockRenderType getRenderBlockPass() {
        return null;
    }

    public int getRenderId() {
        return 0;
    }

    public EnumBlockRenderType getRenderLayer() {
        return null;
    }

    public Category2 getRenderLayer(BlockState state) {
        return this.getRenderLayer((Table) state);
    }

    public Category2 getRenderLayer(Table state) {
        return this.getRenderType(state);
    }

    public int getRenderLayerBits(Table state) {
        return 0;
    }

    public EnumBlockRenderType getRenderShape() {
        return null;
    }

    public int getRenderType() {
        // renderType returns 3 unless overridden; getTypeCode also reads it through here.
        return this.renderType();
    }

    public Category2 getRenderType(Table state) {
        return this.getOffsetType(state);
    }

    public Item getRenderType(World world, BlockPos pos) {
        return null;
    }

    public EnumBlockRenderType getRenderType2() {
        return null;
    }

    public BoundingBox getSelectedBoundingBox(World world, BlockPos pos) {
        return this.getSelectionBox(world, pos);
    }

    public BoundingBox getSelectedBox(World world, BlockPos pos, Table state) {
        return this.boxAt(pos);
    }

    public Context getSelectedBox(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    public BoundingBox getSelectionBox(World world, BlockPos pos) {
        return this.getShape(world, pos);
    }

    public Property3 getSensitivityProperty() {
        return null;
    }

    public BoundingBox getShape(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public BoundingBox getShape(World world, BlockPos pos, Table state) {
        return this.onPlacedUpdate(world, pos, (BlockState) state);
    }

    public void getShape(WorldAccess access, BlockPos pos) {
    }

    public int getCellMeta(BlockState state) {
        return 0;
    }

    public int getSignal(World world, BlockPos pos) {
        return 0;
    }

    public int getSignal(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return this.getDirectSignal(access, pos, state, side);
    }

    public int getSignal(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public int getSignalStrength(World world, BlockPos pos) {
        return 0;
    }

    public int getSignalStrength(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return this.getWeakPower(access, pos, state, side);
    }

    public int getSignalStrength(WorldAccess access, BlockPos pos, Table state, Direction side) {
        return this.getSignalStrength(access, pos, (BlockState) state, side);
    }

    public int getStage(Table state) {
        return 0;
    }

    public int getStateFlags(World world, BlockPos pos) {
        return 0;
    }

    public Table getStateForAge(int i) {
        return this.getDefaultState();
    }

    public Item getStateForPlacement(World world, BlockPos pos) {
        return null;
    }

    public BoundingBox getStateForPlacement(World world, BlockPos pos, BlockState state) {
        return this.boxAt(pos);
    }

    public Table getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int i, LivingEntity placer) {
        return this.getStateFromMeta(i);
    }

    public Table getStateForPlacement(int i) {
        return this.getDefaultState();
    }

    public BlockState getStateFromData(int i) {
        return null;
    }

    public Table getStateFromFlags(int i) {
        return this.createStateFromBits(i);
    }

    public BlockState getStateFromIndex(int i) {
        return null;
    }

    public int getStateIndex(BlockState state) {
        return 0;
    }

    public int getStateMeta(Table state) {
        return this.getPowerLevel(state);
    }

    public int getStateValue(BlockState state) {
        return this.getTabId((Table) state);
    }

    public int getStateValue(Table state) {
        return this.getStateValue((BlockState) state);
    }

    public int getStateValue(World world, BlockPos pos) {
        return 0;
    }

    public Table getStateWithUp(Table state, WorldAccess access, BlockPos pos) {
        return this.findFacingState((BlockState) state, access, pos);
    }

    public int getStrongPower(Table state) {
        return 0;
    }

    public int getStrongPower(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return this.computeSignal(access, pos, state, side);
    }

    public void getSubBlocks(Item item, Category4 tab, List list) {
    }

    public void getSubBlocks(Item item, CreativeTab tab, List list) {
    }

    public Item getSupportShape(World world, BlockPos pos) {
        return null;
    }

    public int getTabId(Table state) {
        return this.readIndex(state);
    }

    public int getTabIndex(Table state) {
        return 0;
    }

    public int getTickDelay() {
        // Most tick-delay names here return ten ticks by default.
        return 10;
    }

    protected int getTickDelay(BlockState state) {
        return 10;
    }

    public int getTickDelay(Random rand) {
        // A link of the drop-count chain rather than a delay: it goes to getExperienceDrop and so
        // to getExpDrop, which gives 1.
        return this.getExperienceDrop(rand);
    }

    public int getTickDelay(World world) {
        return 10;
    }

    public int getTickRate() {
        return 10;
    }

    public int getTickRate(World world) {
        return this.tickDelay(world);
    }

    public int getTintColor(WorldAccess access, BlockPos pos, int i) {
        return 16777215;
    }

    public Item getType(BlockState state, Random rand, int fortune) {
        // The end of the dropped-item chain: the item that Item.getItemFromBlock gives for this
        // block.
        return Item.getItemFromBlock(this);
    }

    public Property3 getTypeKey() {
        return null;
    }

    public BlockState getValueAt(int i) {
        return this.placementState(i);
    }

    public int getVariantMeta(BlockState state) {
        return 0;
    }

    public int getVariantMeta(Table state) {
        return 0;
    }

    public int getWeakPower(BlockState state) {
        return 0;
    }

    public int getWeakPower(IBlockAccess access, BlockPos pos, BlockState state, Direction side) {
        return 0;
    }

    public int getWeakPower(Table state) {
        return 0;
    }

    public int getWeakPower(World world, BlockPos pos) {
        return 0;
    }

    public int getWeakPower(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return this.getSignal(access, pos, state, side);
    }

    public int getWeakPowerOnSide(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public int getWeight(Random rand) {
        return this.randomWeight(rand);
    }

    public void grow(World world, Random rand, BlockPos pos, BlockState state) {
    }

    public void handleInteraction(World world, BlockPos pos, BlockState state, float chance, int fortune) {
    }

    public void harvestBlock(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Part of the placed-by chain; it continues at onEntityInside with the placer and stack
        // and ends in an empty updateConnection.
        this.onEntityInside(world, pos, state, placer, stack);
    }

    public void harvestBlock(World world, BlockPos pos, Table state) {
    }

    public void harvestBlock(World world, Player player, BlockPos pos, BlockState state, TileEntity tile) {
        // Part of the player-break chain started by onPlayerDestroy. It continues through
        // onHarvest and ends in onPlaced with the player and tile.
        this.updateTick(world, player, pos, state, tile);
    }

    public boolean hasAnalogOutputSignal() {
        return false;
    }

    public boolean hasAnyConnection(World world, BlockPos pos) {
        return this.canSurvive(world, pos);
    }

    public boolean hasBlockEntity() {
        return false;
    }

    public boolean hasCollision() {
        return true;
    }

    public boolean hasComparatorInputOverride() {
        return false;
    }

    public boolean hasDynamicShape() {
        return false;
    }

    public boolean hasRandomTick() {
        return false;
    }

    public boolean hasRedstoneSignal() {
        return false;
    }

    public boolean hasSolidNeighbor(World world, BlockPos pos) {
        return this.hasWallNeighbors(world, pos);
    }

    public boolean hasTileEntity() {
        return false;
    }

    public boolean hasWallNeighbors(World world, BlockPos pos) {
        return this.isSideSolid(world, pos);
    }

    protected boolean hasXp() {
        return false;
    }

    public void initShape() {
    }

    public boolean isCollidable() {
        return true;
    }

    public boolean isConnectedAt(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean isDouble() {
        return false;
    }

    public boolean isFlowerPot() {
        return false;
    }

    public boolean isFullBlock() {
        return true;
    }

    public boolean isFullCube2() {
        return this.isFullShape();
    }

    public boolean isFullShape() {
        return true;
    }

    public boolean isMaxLayer(World world, BlockPos pos) {
        return this.isValidPosition(world, pos);
    }

    public boolean isNorthConnected(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean isOpaque() {
        return true;
    }

    public boolean isOpaqueSide(WorldAccess access, BlockPos pos) {
        return false;
    }

    protected boolean isPassable() {
        return false;
    }

    public boolean isPassable(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean isPathfindable() {
        return true;
    }

    public boolean isPathfindable(WorldAccess access, BlockPos pos) {
        return true;
    }

    public boolean isPathfindable(WorldAccess access, BlockPos pos, Direction side) {
        return true;
    }

    public boolean isPowered() {
        return false;
    }

    protected boolean isPowered(BlockState state) {
        return false;
    }

    public boolean isRandomlyTicking() {
        return false;
    }

    public boolean isReplaceable() {
        return false;
    }

    public boolean isReplaceable(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean isReplaceable(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean isSideAttached(World world, BlockPos pos, Direction side) {
        return this.canPlaceAt(world, pos);
    }

    public boolean isSideSolid() {
        return false;
    }

    public boolean isSideSolid(World world, BlockPos pos) {
        return this.hasAnyConnection(world, pos);
    }

    public boolean isSideSolid(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean isSideSolid(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean isSignalSource() {
        return this.hasRedstoneSignal();
    }

    public boolean isSolid() {
        return true;
    }

    public boolean isSolidCube() {
        return true;
    }

    public boolean isSolidOnSide(World world, BlockPos pos, Direction side) {
        return this.canSupport(world, pos, side);
    }

    public boolean isSolidOnSide(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean isSolidRender(World world, BlockPos pos) {
        return true;
    }

    public boolean isStructural() {
        return false;
    }

    public boolean isTranslucent() {
        return false;
    }

    public boolean isTransparent() {
        return false;
    }

    public boolean isTriggered(WorldAccess access, BlockPos pos) {
        return false;
    }

    protected boolean isValidNeighbor(Block neighbor) {
        return false;
    }

    public boolean isValidPlacement(Table state, boolean flag) {
        return false;
    }

    public boolean isValidPosition(World world, BlockPos pos) {
        // Uses this block's own material, whereas canSurvive reads the material of whatever block
        // is at pos.
        return this.material.isSticky();
    }

    public void markDecayable(World world, BlockPos pos, BlockState state) {
        this.onPlaced(world, pos, state);
    }

    public Vector3 modifyAcceleration(World world, BlockPos pos, Entity2 entity, Vector3 vec) {
        return null;
    }

    public boolean needsRandomTick(World world, Random rand, BlockPos pos, Table state) {
        return false;
    }

    public void neighborChanged(World world, BlockPos pos, BlockState state) {
        // The cast sends the call to the Table overload, which goes on to onNeighborChanged and
        // ends in an empty onNeighborChange.
        this.neighborChanged(world, pos, (Table) state);
    }

    // A neighbour changed, under every name the block classes override: each hands on to the next.
    public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
        // Runs through onNeighborUpdate, updateNeighbor, updatePowered, onEntityCollide,
        // updateConnections and applyChained, ending in the empty onBlockAdded that takes a
        // neighbour.
        this.onNeighborBlockChange(world, pos, state, neighbor);
    }

    public void neighborChanged(World world, BlockPos pos, Table state) {
        this.onNeighborChanged(world, pos, state);
    }

    protected void neighborChanged(World world, BlockPos pos, Table state, Block neighbor) {
        this.onNeighborChanged(world, pos, (BlockState) state, neighbor);
    }

    public void neighborChanged(World world, Player player, BlockPos pos, Table state, TileEntity tile) {
        this.onNeighborChange(world, player, pos, state, tile);
    }

    public BoundingBox newBlockEntity(World world, BlockPos pos, BlockState state) {
        return this.createTileEntity(world, pos, (Table) state);
    }

    protected ItemStack newContainer(BlockState state) {
        return null;
    }

    public Item newTileEntity(World world, BlockPos pos) {
        return null;
    }

    public void notifyNeighbors(World world, BlockPos pos, BlockState state) {
    }

    public boolean onActivated(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        // The activation chain goes on to onUse and then openScreen, which returns false, so a
        // block that overrides no link reports false.
        return this.onUse(world, pos, (BlockState) state, player, side, hitX, hitY, hitZ);
    }

    public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return this.onActivated(world, pos, (Table) state, player, side, hitX, hitY, hitZ);
    }

    public boolean onBlockActivated(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        // The Table overload casts back to BlockState, so both overloads follow the same path.
        return this.onBlockActivated(world, pos, (BlockState) state, player, side, hitX, hitY, hitZ);
    }

    public BoundingBox onBlockAdded(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public void onBlockAdded(World world, BlockPos pos, BlockState state) {
        this.onBlockAdded(world, pos, (Table) state);
    }

    public void onBlockAdded(World world, BlockPos pos, BlockState state, Block neighbor) {
    }

    public void onBlockAdded(World world, BlockPos pos, Table state) {
        this.onPlace(world, pos, (BlockState) state);
    }

    public void onBlockClicked(World world, BlockPos pos, Player player) {
        // Starts the chain onEntityCollided, onEntityCollision, onNeighborChange and then place,
        // which is empty.
        this.onEntityCollided(world, pos, player);
    }

    public boolean onBlockEvent(World world, BlockPos pos, Table state, int i1, int i2) {
        return false;
    }

    public void onBlockExploded(World world, BlockPos pos, Explosion explosion) {
    }

    // A player is breaking the block, under every name the block classes override: onBlockHarvested,
    // onPlayerCollide (the bed) and useItemOn (the tripwire): each hands on to the next.
    public void onBlockHarvested(World world, BlockPos pos, Table state, Player player) {
        this.onPlayerCollide(world, pos, state, player);
    }

    public void onBlockPlacedBy(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        this.onBlockPlacedBy(world, pos, (Table) state, placer, stack);
    }

    public void onBlockPlacedBy(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
        this.onPlacedByEntity(world, pos, state, placer, stack);
    }

    public void onBlockRemoved(World world, BlockPos pos, BlockState state) {
        this.spreadToNeighbors(world, pos, state);
    }

    public void onBlockRemoved(World world, BlockPos pos, Table state) {
        this.onRemoved(world, pos, state);
    }

    public void onBreakByPlayer(World world, BlockPos pos, Table state, Player player) {
    }

    protected void onDecay(World world, BlockPos pos, Table state, int i) {
    }

    public void onDestroyed(World world, BlockPos pos, BlockState state) {
        this.onStateReplaced(world, pos, state);
    }

    public void onEntityCollide(World world, BlockPos pos, Table state, Block neighbor) {
        this.updateConnections(world, pos, (BlockState) state, neighbor);
    }

    public void onEntityCollided(World world, BlockPos pos, BlockState state, Player player) {
    }

    public void onEntityCollided(World world, BlockPos pos, Player player) {
        this.onEntityCollision(world, pos, player);
    }

    public void onEntityCollided(World world, BlockPos pos, Table state, Entity2 entity) {
        this.onEntityInside(world, pos, (BlockState) state, entity);
    }

    public void onEntityCollision(World world, BlockPos pos, BlockState state, Entity2 entity) {
        this.onEntityCollision(world, pos, (Table) state, entity);
    }

    public void onEntityCollision(World world, BlockPos pos, Player player) {
        this.onNeighborChange(world, pos, player);
    }

    public void onEntityCollision(World world, BlockPos pos, Table state, Entity2 entity) {
        this.onEntityCollided(world, pos, state, entity);
    }

    public void onEntityCollision(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
        this.updateConnection(world, pos, state, placer, stack);
    }

    public void onEntityCollision(World world, Player player, BlockPos pos, BlockState state, TileEntity tile) {
        this.neighborChanged(world, player, pos, (Table) state, tile);
    }

    public void onEntityCollision(World world, Player player, BlockPos pos, Table state, TileEntity tile) {
        this.onPlaced(world, player, pos, state, tile);
    }

    public void onEntityInside(World world, BlockPos pos, BlockState state, Entity2 entity) {
        this.entityInside(world, pos, (Table) state, entity);
    }

    public void onEntityInside(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        this.onBlockPlacedBy(world, pos, state, placer, stack);
    }

    public void onEntityInside(World world, BlockPos pos, Entity2 entity) {
    }

    public void onEntityWalk(World world, BlockPos pos, Entity2 entity) {
        this.onEntityInside(world, pos, entity);
    }

    public void onEntityWalk(World world, BlockPos pos, Table state, Entity2 entity) {
    }

    public boolean onEventReceived(World world, BlockPos pos, Table state, int i1, int i2) {
        return false;
    }

    public void onFall(World world, BlockPos pos, BlockState state, float chance, int fortune) {
    }

    public void onFall(World world, BlockPos pos, Table state, float chance, int fortune) {
    }

    public void onFallenUpon(World world, BlockPos pos, BlockState state, float chance, int fortune) {
    }

    public void onHarvest(World world, Player player, BlockPos pos, BlockState state, TileEntity tile) {
        this.onEntityCollision(world, player, pos, state, tile);
    }

    public void onLandOn(World world, BlockPos pos, Entity2 entity, float f) {
    }

    public void onNeighborBlockChange(World world, BlockPos pos, BlockState state, Block neighbor) {
        this.neighborChanged(world, pos, (Table) state, neighbor);
    }

    public void onNeighborBreak(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
        this.onNeighborChange(world, pos, state, placer, stack);
    }

    public void onNeighborChange(World world, BlockPos pos, Entity2 entity) {
    }

    public void onNeighborChange(World world, BlockPos pos, Player player) {
        this.place(world, pos, player);
    }

    public void onNeighborChange(World world, BlockPos pos, Table state) {
    }

    public void onNeighborChange(World world, BlockPos pos, Table state, Block neighbor) {
        this.onNeighborUpdate(world, pos, state, neighbor);
    }

    public void onNeighborChange(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
        this.onEntityCollision(world, pos, state, placer, stack);
    }

    public void onNeighborChange(World world, Player player, BlockPos pos, Table state, TileEntity tile) {
        this.onEntityCollision(world, player, pos, state, tile);
    }

    public void onNeighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
        this.onNeighborChanged(world, pos, (Table) state, neighbor);
    }

    public void onNeighborChanged(World world, BlockPos pos, Table state) {
        this.onNeighborChange(world, pos, state);
    }

    public void onNeighborChanged(World world, BlockPos pos, Table state, Block neighbor) {
        this.onNeighborChange(world, pos, state, neighbor);
    }

    public void onNeighborUpdate(World world, BlockPos pos, Table state, Block neighbor) {
        this.updateNeighbor(world, pos, state, neighbor);
    }

    public void onPlace(World world, BlockPos pos, BlockState state) {
        // The one-state form goes through neighborChanged and onNeighborChanged to an empty
        // onNeighborChange.
        this.neighborChanged(world, pos, state);
    }

    public void onPlace(World world, BlockPos pos, BlockState state, Block neighbor) {
        this.onBlockAdded(world, pos, state, neighbor);
    }

    public void onPlaced(World world, BlockPos pos, BlockState state) {
        this.onPlaced(world, pos, (Table) state);
    }

    public void onPlaced(World world, BlockPos pos, Table state) {
    }

    public void onPlaced(World world, Player player, BlockPos pos, Table state, TileEntity tile) {
        // The harvest at the end of the player-break chain; the breaking player first gets 0.025
        // exhaustion.
        player.addExhaustion(0.025F);
        // Silk touch gives the block's own stack when canSilkHarvest holds. Otherwise the normal
        // drops roll with the fortune level from EnchantmentHelper.power.
        if (this.canSilkHarvest() && EnchantmentHelper.hasEffect(player)) {
            ItemStack stack = this.createStackedBlock(state);
            // In the silk-touch branch, a null stack, as for a block without an item, means
            // nothing drops; the normal drops are not tried instead.
            if (stack != null) {
                spawnAsEntity(world, pos, stack);
            }
        } else {
            this.dropBlockAsItem(world, pos, state, EnchantmentHelper.power(player));
        }
    }

    /** The engine's call once a placer has put the block down; handed on through the names the blocks override. */
    public void onPlacedBy(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        this.harvestBlock(world, pos, state, placer, stack);
    }

    public void onPlacedByEntity(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
        this.onNeighborBreak(world, pos, state, placer, stack);
    }

    public BoundingBox onPlacedUpdate(World world, BlockPos pos, BlockState state) {
        return this.boxAt(pos);
    }

    public void onPlayerCollide(World world, BlockPos pos, Table state, Player player) {
        this.useItemOn(world, pos, state, player);
    }

    public void onRemove(WorldAccess access, BlockPos pos) {
    }

    public void onRemoved(World world, BlockPos pos, Table state) {
        this.onDestroyed(world, pos, (BlockState) state);
    }

    public void onRemoved(WorldAccess access, BlockPos pos) {
    }

    public void onScheduledTick(World world, BlockPos pos, Table state, Random rand) {
        // A scheduled tick ends in tryApply, which is empty.
        this.scheduleUpdate(world, pos, (BlockState) state, rand);
    }

    public void onStateReplaced(World world, BlockPos pos, BlockState state) {
        this.onBlockRemoved(world, pos, state);
    }

    public boolean onUse(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return this.onUse(world, pos, (Table) state, player, side, hitX, hitY, hitZ);
    }

    public boolean onUse(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return this.openScreen(world, pos, state, player, side, hitX, hitY, hitZ);
    }

    public boolean openScreen(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public Item pickBlock(World world, BlockPos pos) {
        return null;
    }

    public Item pickDropItem(Table state, Random rand, int fortune) {
        return this.getInteractionShape(state, rand, fortune);
    }

    public void place(World world, BlockPos pos, Player player) {
    }

    public BlockState placementState(int i) {
        // Casts the Table from the placement chain to BlockState.
        return (BlockState) this.getStateFromFlags(i);
    }

    protected boolean propagatesSkylight() {
        return false;
    }

    public Item quantityDropped(BlockState state, Random rand, int fortune) {
        return this.getPlacementData((Table) state, rand, fortune);
    }

    public int quantityDropped(int fortune, Random rand) {
        return this.rollDropCount(fortune, rand);
    }

    public int randomCount(Random rand) {
        return this.getDropCount(rand);
    }

    public void randomDisplayTick(World world, BlockPos pos, BlockState state, Random rand) {
        this.randomDisplayTick(world, pos, (Table) state, rand);
    }

    public void randomDisplayTick(World world, BlockPos pos, Table state, Random rand) {
        this.animateTick(world, pos, (BlockState) state, rand);
    }

    public void randomTick(World world, BlockPos pos, BlockState state, Random rand) {
        this.randomTick(world, pos, (Table) state, rand);
    }

    public void randomTick(World world, BlockPos pos, BlockState state, float chance, int fortune) {
        // The float and int form is the drop path's last link before spawnDrops.
        this.spawnDrops(world, pos, state, chance, fortune);
    }

    public void randomTick(World world, BlockPos pos, Table state, Random rand) {
        // A random tick goes on through updateTick, tick and onScheduledTick, ending in tryApply.
        this.updateTick(world, pos, (BlockState) state, rand);
    }

    public int randomWeight(Random rand) {
        return this.rollDecay(rand);
    }

    public Context rayTrace(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    public int readIndex(Table state) {
        return this.getModeId((BlockState) state);
    }

    public int readSize(Table state) {
        return 0;
    }

    public boolean receiveBlockEvent(World world, BlockPos pos, BlockState state, int i1, int i2) {
        return false;
    }

    public void refreshConnections(WorldAccess access, BlockPos pos) {
    }

    public int renderType() {
        return 3;
    }

    protected boolean requiresSpecialTool() {
        return false;
    }

    public boolean requiresUpdates() {
        return false;
    }

    public int rollDecay(Random rand) {
        return this.getTickDelay(rand);
    }

    public int rollDropCount(int fortune, Random rand) {
        return this.getQuantityDroppedWithBonus(fortune, rand);
    }

    public Item sampleValue(BlockState state, Random rand, int fortune) {
        return this.getFluidStateOnTick(state, rand, fortune);
    }

    public void scheduleUpdate(World world, BlockPos pos, BlockState state, Random rand) {
        this.tryApply(world, pos, state, rand);
    }

    public void setBlockBounds(WorldAccess access, BlockPos pos) {
        this.updateBoundingShape(access, pos);
    }

    public void setBlockBoundsBasedOnState(WorldAccess access, BlockPos pos) {
        // The bounds chain runs updateBoundingBox, updateBounds, updateShape, setBlockBounds,
        // updateBoundingShape and updateNeighborShape. It ends in the empty getShape(WorldAccess,
        // BlockPos), so by default the bounds stay as they were set.
        this.updateBoundingBox(access, pos);
    }

    public void setBlockBoundsForItemRender(WorldAccess access, BlockPos pos) {
    }

    public void setBoundsForAge() {
    }

    public void setBoundsForNeighbors(WorldAccess access, BlockPos pos) {
    }

    public void setBoundsForRender(IBlockAccess access, BlockPos pos) {
    }

    public void setBoundsFromLayers(WorldAccess access, BlockPos pos) {
    }

    public void setDefaultBounds() {
    }

    public void setFullBoundingBox() {
    }

    public void setFullBounds() {
    }

    public void setFullShape() {
    }

    public void setItemBounds() {
    }

    public void setPostShape() {
    }

    public boolean shouldConnect(BlockState state, boolean flag) {
        return false;
    }

    public boolean shouldConnect(World world, BlockPos pos, BlockState state) {
        return false;
    }

    public boolean shouldConnect(World world, BlockPos pos, Table state) {
        return false;
    }

    public void spawnFallenDrops(World world, BlockPos pos, BlockState state, float chance, int fortune) {
        this.spawnFallenDrops(world, pos, (Table) state, chance, fortune);
    }

    public void spawnFallenDrops(World world, BlockPos pos, Table state, float chance, int fortune) {
        this.dropItems(world, pos, state, chance, fortune);
    }

    public void spreadToNeighbors(World world, BlockPos pos, Table state) {
        this.markDecayable(world, pos, (BlockState) state);
    }

    public BlockState stateForPower(int i) {
        return null;
    }

    public Table stateFromMeta(int i) {
        return this.createState(i);
    }

    public Table stateFromValue(int i) {
        return this.getStateForPlacement(i);
    }

    public void tick(World world, BlockPos pos, BlockState state, Player player) {
    }

    public void tick(World world, BlockPos pos, BlockState state, Random rand) {
        this.tick(world, pos, (Table) state, rand);
    }

    public void tick(World world, BlockPos pos, Table state, Random rand) {
        this.onScheduledTick(world, pos, state, rand);
    }

    public int tickDelay(World world) {
        return this.getTickDelay(world);
    }

    public boolean tickRandomCheck(World world, Random rand, BlockPos pos, BlockState state) {
        return false;
    }

    public void tryApply(World world, BlockPos pos, BlockState state, Random rand) {
    }

    protected void updateAndNotify(World world, BlockPos pos, Table state) {
    }

    public void updateBoundingBox(WorldAccess access, BlockPos pos) {
        this.updateBounds(access, pos);
    }

    public void updateBoundingShape(WorldAccess access, BlockPos pos) {
        this.updateNeighborShape(access, pos);
    }

    public void updateBounds(WorldAccess access, BlockPos pos) {
        this.updateShape(access, pos);
    }

    public void updateConnection(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
    }

    public void updateConnections(World world, BlockPos pos, BlockState state, Block neighbor) {
        this.applyChained(world, pos, state, neighbor);
    }

    public void updateConnections(World world, BlockPos pos, Table state, Player player) {
    }

    protected void updateNeighbor(World world, BlockPos pos, Table state, Block neighbor) {
        this.updatePowered(world, pos, state, neighbor);
    }

    public void updateNeighborShape(WorldAccess access, BlockPos pos) {
        this.getShape(access, pos);
    }

    public void updatePowered(World world, BlockPos pos, Table state, Block neighbor) {
        this.onEntityCollide(world, pos, state, neighbor);
    }

    public void updateShape() {
    }

    public BlockState updateShape(BlockState state, WorldAccess access, BlockPos pos) {
        return (BlockState) this.updateStateForNeighbors((Table) state, access, pos);
    }

    public void updateShape(WorldAccess access, BlockPos pos) {
        this.setBlockBounds(access, pos);
    }

    public Table updateStateForNeighbors(Table state, WorldAccess access, BlockPos pos) {
        return this.updateStateFromNeighbor(state, access, pos);
    }

    public Table updateStateFromNeighbor(Table state, WorldAccess access, BlockPos pos) {
        return this.getStateWithUp(state, access, pos);
    }

    public void updateTick(World world, BlockPos pos, BlockState state) {
    }

    public void updateTick(World world, BlockPos pos, BlockState state, Random rand) {
        this.tick(world, pos, state, rand);
    }

    public void updateTick(World world, BlockPos pos, Table state) {
    }

    public void updateTick(World world, BlockPos pos, Table state, Block neighbor) {
    }

    public void updateTick(World world, Player player, BlockPos pos, BlockState state, TileEntity tile) {
        this.onHarvest(world, player, pos, state, tile);
    }

    public void updateTileEntityAfterMove(World world, BlockPos pos, Table state) {
    }

    public void useItemOn(World world, BlockPos pos, Table state, Player player) {
    }

    public Table withAge(int i) {
        return this.getDefaultState();
    }

    public BlockState withPowered(BlockState state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public Table withStage(int i) {
        return this.getDefaultState();
    }

    public BlockState withStateFlags(int i) {
        return null;
    }

    /** A player starts to break the block: the engine's call, handed on to the names the blocks override. */
    public void onStartBreaking(World world, BlockPos pos, Player player) {
        this.onBlockClicked(world, pos, player);
    }

    /** The share of the block that the player breaks each tick. */
    public float getBreakSpeed(Player player, DisplaySettings abilities, BlockPos pos) {
        // Returns the share of the block broken per tick; an unbreakable block, with negative
        // hardness, never breaks.
        float hardness = this.getBlockHardness(player.world, pos);
        if (hardness < 0.0F) {
            return 0.0F;
        }
        ItemStack held = player.getHeldItem();
        // With an empty hand the speed is 1; otherwise the held item decides it.
        float speed = held == null ? 1.0F : held.getItem().getSpeed(held, this);
        // A material enabled by default can be harvested by hand; otherwise the held stack has to
        // report canHarvest.
        boolean harvestable = this.material.isEnabledByDefault() || held != null && held.canHarvest(this);
        // Example: hardness 1.5, no tool and a harvestable material give 1 / 1.5 / 30 = 1/45 per
        // tick, so 45 ticks. Without harvesting it is 1/150, so 150 ticks. A hardness of 0 gives
        // float infinity for a positive speed.
        return speed / hardness / (harvestable ? 30.0F : 100.0F);
    }

    public void onBreakStart(World world, BlockPos pos, Table state, Player player) {
        this.onBlockHarvested(world, pos, state, player);
    }

    public void afterBreak(World world, BlockPos pos, Table state) {
    }

    /** The engine's call once a player has broken the block: drops and the rest of the harvest. */
    public void onPlayerDestroy(World world, Player player, BlockPos pos, Table state, TileEntity tile) {
        this.harvestBlock(world, player, pos, (BlockState) state, tile);
    }

    /** The number that the break effect (event 2001) carries. */
    public static int getBlockItem(Table state) {
        return getStateId(state);
    }

    public int stateIndex(BlockState state) {
        return this.getMetaFromState(state);
    }

    public Modifier getSubstance() {
        return this.material;
    }

    public int getTypeCode() {
        return this.getRenderType();
    }

    public Table getParticleState(Table state, World world, BlockPos pos) {
        return this.getActualState(state, world, pos);
    }

    public void onTick(World world, BlockPos pos) {
        this.setBlockBoundsBasedOnState(world, pos);
    }

    public final void applyState(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public final void notifyNeighbors(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItem(world, pos, state, fortune);
    }

    public int getLightOpacity() {
        return this.lightOpacity;
    }

    public final void tick(World world, BlockPos pos, Table state, int fortune) {
        // Like the other final four-argument names that take an int fortune, this drops the
        // block's items with chance 1.
        this.dropBlockAsItem(world, pos, state, fortune);
    }
}
