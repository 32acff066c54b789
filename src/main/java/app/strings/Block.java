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
    public static final BlockRegistry REGISTRY = new BlockRegistry();
    public static final BlockRegistry registry = REGISTRY;

    public Modifier material;
    public Modifier blockMaterial;
    public float slipperiness = 0.6f;
    public float hardness;
    public float resistance;
    public int lightValue;
    public int lightOpacity;
    public boolean fullBlock;
    public boolean translucent;
    public boolean needsRandomTick;
    public boolean isBlockContainer;
    public boolean enableStats = true;
    public float blockParticleGravity = 1.0f;
    public SoundType soundType = SoundType.STONE;
    public Category4 creativeTab;
    public String unlocalizedName;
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
    private Table defaultState;

    public Block(Modifier material) {
        this.material = material;
        this.blockMaterial = material;
        this.setCreativeTab(null);
        this.fullBlock = this.isOpaqueCube();
        this.lightOpacity = this.isOpaqueCube() ? 255 : 0;
        this.translucent = !material.isOptional();
        StateCombinations states = this.createBlockState();
        this.blockState = states;
        this.stateContainer = states;
        this.stateCombinations = states;
        this.blockStates = states;
        this.blockStateContainer = states;
        this.stateDefinition = states;
        this.setDefaultState(states.getBaseState());
    }

    public Block(Modifier material, boolean ignoreSimilarity) {
        this(material);
    }

    /** The states of this block; the subclasses that have properties return their own container. */
    protected StateCombinations createBlockState() {
        return new StateCombinations(this);
    }

    public StateCombinations getBlockState() {
        return this.blockState;
    }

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

    public Block setHardness(float hardness) {
        this.hardness = hardness;
        if (this.resistance < hardness * 5.0f) {
            this.resistance = hardness * 5.0f;
        }
        return this;
    }

    public Block setBlockUnbreakable() {
        return this.setHardness(-1.0f);
    }

    public float getBlockHardness(World world, BlockPos pos) {
        return this.hardness;
    }

    public Block setResistance(float resistance) {
        this.resistance = resistance * 3.0f;
        return this;
    }

    public float getExplosionResistance(Entity2 exploder) {
        return this.resistance / 5.0f;
    }

    public Block setLightLevel(float value) {
        this.lightValue = (int) (15.0f * value);
        return this;
    }

    public Block setLightOpacity(int opacity) {
        this.lightOpacity = opacity;
        return this;
    }

    public Block setStepSound(SoundType sound) {
        this.soundType = sound;
        return this;
    }

    public Block setSoundType(SoundType sound) {
        return this.setStepSound(sound);
    }

    public Block setSound(SoundType sound) {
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
        return "tile." + this.unlocalizedName;
    }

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

    public Table stateFor(int meta) {
        return this.getStateFromMeta(meta);
    }

    public Table withMeta(int meta) {
        return this.getStateFromMeta(meta);
    }

    public Modifier getModifier() {
        return this.material;
    }

    public boolean isConductor() {
        return this.isNormalCube();
    }

    public boolean isSolidBlock() {
        return this.isNormalCube();
    }

    public boolean isVisuallyOpaque() {
        return this.material.isActive() && this.isFullCube();
    }

    public boolean isAir() {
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
        return this.getUnlocalizedName() + ".name";
    }

    public String getName() {
        return this.getLocalizedName();
    }

    public String getTranslationKey() {
        return this.getUnlocalizedName();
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
        return this.maxY >= 1.0;
    }

    public static int getIdFromBlock(Block block) {
        return REGISTRY.getId(block);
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
        return REGISTRY.byId(id);
    }

    public static Block getById(int id) {
        return getBlockById(id);
    }

    public static Block byId(int id) {
        return getBlockById(id);
    }

    public static Block getBlockFromName(String name) {
        return REGISTRY.get(name);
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
        return item instanceof BlockItem ? ((BlockItem) item).getBlock() : null;
    }

    public static Block fromItem(Item item) {
        return getBlockFromItem(item);
    }

    /** A state's number: the block's id in the high bits and its metadata in the low four. */
    public static int getStateId(Table state) {
        Block block = state.getFactory();
        return getIdFromBlock(block) + (block.getMetaFromState(state) << 12);
    }

    public static int indexOf(Table state) {
        return getStateId(state);
    }

    public static BlockState getStateById(int id) {
        Block block = getBlockById(id & 4095);
        return block == null ? null : (BlockState) block.getStateFromMeta(id >> 12 & 15);
    }

    public int getMetaFromState(Table state) {
        return 0;
    }

    public Table getStateFromMeta(int meta) {
        return this.getDefaultState();
    }

    public Table getActualState(Table state, WorldAccess world, BlockPos pos) {
        return state;
    }

    public boolean isOpaqueCube() {
        return true;
    }

    public boolean isFullCube() {
        return true;
    }

    public boolean isNormalCube() {
        return this.material.isImmediateExplicit() && this.isFullCube() && !this.canProvidePower();
    }

    public boolean canProvidePower() {
        return false;
    }

    public boolean isReplaceable(World world, BlockPos pos) {
        return this.material.isSticky();
    }

    public boolean canPlaceBlockAt(World world, BlockPos pos) {
        return world.getBlockState(pos).getBlock().material.isSticky();
    }

    public int tickRate(World world) {
        return 10;
    }

    public int quantityDropped(Random random) {
        return 1;
    }

    public Item getItemDropped(Table state, Random rand, int fortune) {
        return Item.getItemFromBlock(this);
    }

    public int damageDropped(Table state) {
        return 0;
    }

    public final void dropBlockAsItem(World world, BlockPos pos, Table state, int fortune) {
        this.dropBlockAsItemWithChance(world, pos, state, 1.0f, fortune);
    }

    /** Drops this block's items at a position, each with the given chance, unless the world is remote. */
    public void dropBlockAsItemWithChance(World world, BlockPos pos, Table state, float chance, int fortune) {
        if (world.isRemote) {
            return;
        }
        int count = this.quantityDroppedWithBonus(fortune, world.random);
        for (int i = 0; i < count; ++i) {
            if (world.random.nextFloat() <= chance) {
                Item item = this.getItemDropped(state, world.random, fortune);
                if (item != null) {
                    spawnAsEntity(world, pos, new ItemStack(item, 1, this.damageDropped(state)));
                }
            }
        }
    }

    public int quantityDroppedWithBonus(int fortune, Random random) {
        return this.quantityDropped(random);
    }

    /** Spawns a stack as an item entity at a random point inside the block. */
    public static void spawnAsEntity(World world, BlockPos pos, ItemStack stack) {
        if (!world.isRemote && stack != null) {
            float spread = 0.5f;
            double x = world.random.nextFloat() * spread + (1.0f - spread) * 0.5;
            double y = world.random.nextFloat() * spread + (1.0f - spread) * 0.5;
            double z = world.random.nextFloat() * spread + (1.0f - spread) * 0.5;
            ItemEntity item = new ItemEntity(world, pos.getX() + x, pos.getY() + y, pos.getZ() + z, stack);
            item.setDefaultPickupDelay();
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
        if (!world.isRemote) {
            while (amount > 0) {
                int split = XpOrb.getXPSplit(amount);
                amount -= split;
                world.spawnEntity(new XpOrb(world, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, split));
            }
        }
    }

    public BoundingBox getCollisionBoundingBox(World world, BlockPos pos, Table state) {
        return this.boxAt(pos);
    }

    /** Adds this block's collision box to the list when it meets the mask. */
    public void addCollisionBoxesToList(World world, BlockPos pos, Table state, BoundingBox mask, List list, Entity2 entity) {
        BoundingBox box = this.getCollisionBoundingBox(world, pos, state);
        if (box != null && mask.intersectsWith(box)) {
            list.add(box);
        }
    }

    public boolean isAssociatedBlock(Block other) {
        return this == other;
    }

    public static boolean isEqualTo(Block a, Block b) {
        return a != null && b != null && (a == b || a.isAssociatedBlock(b));
    }

    @Override
    public String toString() {
        return "Block{" + REGISTRY.getNameForObject(this) + "}";
    }

    /** The sounds of a block: broken, stepped on and placed, with their volume and pitch. */
    public static class SoundType {
        public static final SoundType STONE = new SoundType("stone", 1.0f, 1.0f);
        public static final SoundType WOOD = new SoundType("wood", 1.0f, 1.0f);
        public static final SoundType GRAVEL = new SoundType("gravel", 1.0f, 1.0f);
        public static final SoundType GRASS = new SoundType("grass", 1.0f, 1.0f);
        public static final SoundType METAL = new SoundType("stone", 1.0f, 1.5f);
        public static final SoundType GLASS = new SoundType("stone", 1.0f, 1.0f);
        public static final SoundType CLOTH = new SoundType("cloth", 1.0f, 1.0f);
        public static final SoundType SAND = new SoundType("sand", 1.0f, 1.0f);
        public static final SoundType SNOW = new SoundType("snow", 1.0f, 1.0f);

        public final String name;
        public final float volume;
        public final float frequency;

        public SoundType(String name, float volume, float frequency) {
            this.name = name;
            this.volume = volume;
            this.frequency = frequency;
        }

        public float getVolume() {
            return this.volume;
        }

        public float getPitch() {
            return this.frequency;
        }

        public String getBreakSound() {
            return "dig." + this.name;
        }

        public String getStepSound() {
            return "step." + this.name;
        }

        public String getPlaceSound() {
            return this.getBreakSound();
        }
    }

    /** The blocks by name and by number, in the order they were registered. */
    public static class BlockRegistry implements Iterable<Block> {
        private final java.util.Map<Object, Block> byName = new java.util.LinkedHashMap<Object, Block>();
        private final java.util.Map<Block, Object> names = new java.util.IdentityHashMap<Block, Object>();
        private final java.util.List<Block> byId = new java.util.ArrayList<Block>();
        private final java.util.Map<Block, Integer> ids = new java.util.IdentityHashMap<Block, Integer>();

        public void register(int id, Object name, Block block) {
            this.byName.put(name, block);
            this.names.put(block, name);
            while (this.byId.size() <= id) {
                this.byId.add(null);
            }
            this.byId.set(id, block);
            this.ids.put(block, id);
        }

        public Block get(Object name) {
            return this.byName.get(name instanceof String ? new ResourceIdentifier((String) name) : name);
        }

        public Block getObject(Object name) {
            return this.get(name);
        }

        public boolean containsKey(Object name) {
            return this.get(name) != null;
        }

        public Object getNameForObject(Block block) {
            return this.names.get(block);
        }

        public Object getKey(Block block) {
            return this.getNameForObject(block);
        }

        public Object getName(Block block) {
            return this.getNameForObject(block);
        }

        public Object getNameFor(Block block) {
            return this.getNameForObject(block);
        }

        public Object nameOf(Block block) {
            return this.getNameForObject(block);
        }

        public java.util.Set getKeys() {
            return java.util.Collections.unmodifiableSet(this.byName.keySet());
        }

        public int getId(Block block) {
            Integer id = this.ids.get(block);
            return id == null ? -1 : id;
        }

        public Block byId(int id) {
            return id >= 0 && id < this.byId.size() ? this.byId.get(id) : null;
        }

        @Override
        public Iterator<Block> iterator() {
            return this.byName.values().iterator();
        }
    }

    // the rules the subclasses override, under the names they use

    public void addCollisionBoxes(World world, BlockPos pos, BlockState state, BoundingBox box, List list, Entity2 entity) {
    }

    public void addCollisionBoxes(World world, BlockPos pos, Table state, BoundingBox box, List list, Entity2 entity) {
    }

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

    public void animateTick(World world, BlockPos pos, BlockState state) {
    }

    public void animateTick(World world, BlockPos pos, BlockState state, Random rand) {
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
    }

    public void applyEffects(World world, BlockPos pos, BlockState state) {
    }

    public Vector3 applyPush(World world, BlockPos pos, LivingEntity placer, Vector3 vec) {
        return null;
    }

    public void breakBlock(World world, BlockPos pos, BlockState state) {
    }

    protected StateCombinations buildTypeList() {
        return null;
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
        return true;
    }

    public boolean canGrow(World world, BlockPos pos, BlockState state, boolean flag) {
        return false;
    }

    public boolean canPathThrough(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean canPlaceAt(World world, BlockPos pos) {
        return false;
    }

    public boolean canPlaceBlockOnSide(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean canPlaceOn(World world, BlockPos pos, Direction side) {
        return false;
    }

    public boolean canReplace(World world, BlockPos pos, BlockState state, int i1, int i2) {
        return false;
    }

    public boolean canReplace(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean canSupport(World world, BlockPos pos, Direction side) {
        return false;
    }

    public boolean canSurvive(World world, BlockPos pos) {
        return false;
    }

    public boolean canSurviveAt(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public Context chooseDirection(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    protected StateCombinations collectKeys() {
        return null;
    }

    public void collectSubBlocks(Item item, Category4 tab, List list) {
    }

    public Context collisionRayTrace(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    public int computeFlags(State state) {
        return 0;
    }

    public int computeSignal(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return 0;
    }

    public Item createBlockEntity(Table state, Random rand, int fortune) {
        return null;
    }

    public BoundingBox createBlockEntity(World world, BlockPos pos, Table state) {
        return null;
    }

    public AbstractEntity createBlockEntity(World world, int i) {
        return null;
    }

    protected BlockStateContainer createBlockStateContainer() {
        return null;
    }

    protected StateCombinations createBlockStateDefinition() {
        return null;
    }

    protected StateCombinations createContents() {
        return null;
    }

    public AbstractEntity createEntity(World world, int i) {
        return null;
    }

    protected StateCombinations createFields() {
        return null;
    }

    protected ItemStack createItemStack(Table state) {
        return null;
    }

    public Item createOutcome(World world, BlockPos pos) {
        return null;
    }

    protected ItemStack createPageAction(State state) {
        return null;
    }

    protected ItemStack createSettings(BlockState state) {
        return null;
    }

    public TileEntity createSlot(World world, int i) {
        return null;
    }

    protected ItemStack createStack(Table state) {
        return null;
    }

    public Property2 createState() {
        return null;
    }

    public Table createState(int i) {
        return this.getDefaultState();
    }

    protected StateCombinations createStateContainer() {
        return null;
    }

    protected StateCombinations createStateDefinition() {
        return null;
    }

    public Table createStateFromBits(int i) {
        return this.getDefaultState();
    }

    public Table createTab(int i) {
        return this.getDefaultState();
    }

    public BoundingBox createTileEntity(World world, BlockPos pos, Table state) {
        return null;
    }

    public TileEntity createTileEntity(World world, int i) {
        return null;
    }

    public int damageDropped(BlockState state) {
        return 0;
    }

    public void dropDefault(World world, BlockPos pos, Table state) {
    }

    public void dropExperience(World world, BlockPos pos, Table state, float chance, int fortune) {
    }

    public void dropItems(World world, BlockPos pos, Table state, float chance, int fortune) {
    }

    public void dropItemsWithChance(World world, BlockPos pos, BlockState state, float chance, int fortune) {
    }

    public void dropLoot(World world, BlockPos pos, BlockState state, float chance, int fortune) {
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

    public BlockState fromMeta(int i) {
        return null;
    }

    public BlockState getActualState(BlockState state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public Table getActualState(Table state) {
        return state;
    }

    public int getAge(BlockState state) {
        return 0;
    }

    public int getAge(Table state) {
        return 0;
    }

    public float getAmbientLight() {
        return 0;
    }

    public int getAmount(Random rand) {
        return 1;
    }

    public int getBaseQuantity(Random rand) {
        return 1;
    }

    public float getBlastResistance(Entity2 entity) {
        return 0;
    }

    public int getBlockColor() {
        return 16777215;
    }

    public Vector3 getBlockEntity(World world, BlockPos pos) {
        return null;
    }

    public BoundingBox getBlockEntity(World world, BlockPos pos, BlockState state) {
        return null;
    }

    public BoundingBox getBlockEntity(World world, BlockPos pos, Table state) {
        return null;
    }

    public BoundingBox getBoundingBox(World world, BlockPos pos, BlockState state) {
        return this.boxAt(pos);
    }

    public BoundingBox getBoundingBox(World world, BlockPos pos, Table state) {
        return this.boxAt(pos);
    }

    public int getBrightness(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public EnumBlockRenderType getCategory() {
        return null;
    }

    public BoundingBox getCollisionBox(World world, BlockPos pos, BlockState state) {
        return this.boxAt(pos);
    }

    public BoundingBox getCollisionBox(World world, BlockPos pos, Table state) {
        return this.boxAt(pos);
    }

    public HitResult getCollisionShape(World world, BlockPos pos, Point3 vec1, Point3 vec2) {
        return null;
    }

    public BoundingBox getCollisionShape(World world, BlockPos pos, Table state) {
        return this.boxAt(pos);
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

    public Table getConnectedState(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int i, LivingEntity placer) {
        return this.getStateFromMeta(i);
    }

    public int getConnectionMask(Table state) {
        return 0;
    }

    public Property3 getConnectionProperty() {
        return null;
    }

    public Table getCreativePlacementState(Table state) {
        return state;
    }

    public int getDamageValue(BlockState state) {
        return 0;
    }

    public int getDataFromState(BlockState state) {
        return 0;
    }

    protected int getDecayDistance(Table state) {
        return 0;
    }

    public int getDirectSignal(Table state) {
        return 0;
    }

    public int getDirectSignal(WorldAccess access, BlockPos pos) {
        return 0;
    }

    public int getDirectSignal(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return 0;
    }

    public int getDirectSignal(WorldAccess access, BlockPos pos, Table state, Direction side) {
        return 0;
    }

    public int getDisplayValue(Table state) {
        return 0;
    }

    protected ItemStack getDrop(BlockState state) {
        return null;
    }

    public Item getDrop(BlockState state, Random rand, int fortune) {
        return null;
    }

    public Item getDrop(Table state, Random rand, int fortune) {
        return null;
    }

    public int getDropCount(Random rand) {
        return 1;
    }

    public int getDropCount(Table state) {
        return 0;
    }

    protected ItemStack getDropItem(Table state) {
        return null;
    }

    public Item getDropItem(Table state, Random rand, int fortune) {
        return null;
    }

    public Category2 getDropType(BlockState state) {
        return null;
    }

    public Item getDropType(BlockState state, Random rand, int fortune) {
        return null;
    }

    public int getDroppedMeta(Table state) {
        return 0;
    }

    public Item getDrops(BlockState state, Random rand, int fortune) {
        return null;
    }

    public Item getDrops(Table state, Random rand, int fortune) {
        return null;
    }

    public Item getDropsMaterial(World world, BlockPos pos) {
        return null;
    }

    public int getExpDrop(Random rand) {
        return 0;
    }

    public int getExpDrop(int fortune, Random rand) {
        return 0;
    }

    public int getExperienceDrop(Random rand) {
        return 0;
    }

    public BoundingBox getExtendedState(World world, BlockPos pos, BlockState state) {
        return this.boxAt(pos);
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
        return null;
    }

    public Item getInteractionShape(Table state, Random rand, int fortune) {
        return null;
    }

    public Item getItem(World world, BlockPos pos) {
        return null;
    }

    public Item getItemDrop(BlockState state, Random rand, int fortune) {
        return null;
    }

    public Item getItemDrop(Table state, Random rand, int fortune) {
        return null;
    }

    public Item getItemDrop(World world, BlockPos pos) {
        return null;
    }

    public Item getItemDropped(BlockState state, Random rand, int fortune) {
        return null;
    }

    public Item getItemDrops(BlockState state, Random rand, int fortune) {
        return null;
    }

    public int getLightBlock(BlockState state) {
        return this.lightOpacity;
    }

    public int getLightBlock(Table state) {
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
        return this.lightOpacity;
    }

    public int getLightOpacity(Table state) {
        return this.lightOpacity;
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
        return this.lightValue;
    }

    public int getLightValue(Table state) {
        return this.lightValue;
    }

    public int getLightValue(World world) {
        return this.lightValue;
    }

    public int getLightValueAt(WorldAccess access, BlockPos pos, int i) {
        return this.lightValue;
    }

    public Category2 getLootTable(BlockState state) {
        return null;
    }

    public int getMapColor(WorldAccess access, BlockPos pos, int i) {
        return 16777215;
    }

    public int getMeta(BlockState state) {
        return 0;
    }

    public int getMetaFromState(BlockState state) {
        return 0;
    }

    public int getMetaFromState2(Table state) {
        return 0;
    }

    public int getMetadata(BlockState state) {
        return 0;
    }

    public int getMetadata(Table state) {
        return 0;
    }

    public int getMetadataBonus(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public int getModeId(BlockState state) {
        return 0;
    }

    public BoundingBox getOcclusionShape(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public Category2 getOffsetType(Table state) {
        return null;
    }

    public int getPackedLight(WorldAccess access, BlockPos pos) {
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
        return null;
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
        return 0;
    }

    public int getPowerLevel(World world, BlockPos pos) {
        return 0;
    }

    public int getPowerLevel(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public EnumBlockRenderType getPushReaction() {
        return null;
    }

    public int getQuantityDropped(Random rand) {
        return 1;
    }

    public int getQuantityDroppedWithBonus(int fortune, Random rand) {
        return 1;
    }

    public int getQuantityWithFortune(int fortune, Random rand) {
        return 1;
    }

    public int getRandomCount(Random rand) {
        return 1;
    }

    public int getRandomCount(int fortune, Random rand) {
        return 1;
    }

    public Item getRandomDrop(Table state, Random rand, int fortune) {
        return null;
    }

    public Item getRandomTickChance(World world, BlockPos pos) {
        return null;
    }

    public int getRedstoneSignal(World world, BlockPos pos) {
        return 0;
    }

    public RenderLayer getRenderBlockPass() {
        return null;
    }

    public EnumBlockRenderType getRenderLayer() {
        return null;
    }

    public Category2 getRenderLayer(Table state) {
        return null;
    }

    public int getRenderLayerBits(Table state) {
        return 0;
    }

    public EnumBlockRenderType getRenderShape() {
        return null;
    }

    public int getRenderType() {
        return 3;
    }

    public Category2 getRenderType(Table state) {
        return null;
    }

    public Item getRenderType(World world, BlockPos pos) {
        return null;
    }

    public EnumBlockRenderType getRenderType2() {
        return null;
    }

    public BoundingBox getSelectedBoundingBox(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public BoundingBox getSelectedBox(World world, BlockPos pos, Table state) {
        return this.boxAt(pos);
    }

    public Context getSelectedBox(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    public BoundingBox getSelectionBox(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public Property3 getSensitivityProperty() {
        return null;
    }

    public BoundingBox getShape(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public BoundingBox getShape(World world, BlockPos pos, Table state) {
        return this.boxAt(pos);
    }

    public void getShape(WorldAccess access, BlockPos pos) {
    }

    public int getSignal(BlockState state) {
        return 0;
    }

    public int getSignal(World world, BlockPos pos) {
        return 0;
    }

    public int getSignal(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return 0;
    }

    public int getSignal(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public int getSignalStrength(World world, BlockPos pos) {
        return 0;
    }

    public int getSignalStrength(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return 0;
    }

    public int getSignalStrength(WorldAccess access, BlockPos pos, Table state, Direction side) {
        return 0;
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

    public BlockState getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int i, Entity3 placer) {
        return null;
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
        return this.getDefaultState();
    }

    public BlockState getStateFromIndex(int i) {
        return null;
    }

    public int getStateIndex(BlockState state) {
        return 0;
    }

    public int getStateMeta(Table state) {
        return 0;
    }

    public int getStateValue(BlockState state) {
        return 0;
    }

    public int getStateValue(State state) {
        return 0;
    }

    public int getStateValue(Table state) {
        return 0;
    }

    public int getStateValue(World world, BlockPos pos) {
        return 0;
    }

    public Table getStateWithUp(Table state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public int getStrongPower(Table state) {
        return 0;
    }

    public int getStrongPower(WorldAccess access, BlockPos pos, BlockState state, Direction side) {
        return 0;
    }

    public void getSubBlocks(Item item, Category4 tab, List list) {
    }

    public void getSubBlocks(Item item, CreativeTab tab, List list) {
    }

    public Item getSupportShape(World world, BlockPos pos) {
        return null;
    }

    public int getTabId(Table state) {
        return 0;
    }

    public int getTabIndex(Table state) {
        return 0;
    }

    public int getTickDelay() {
        return 10;
    }

    protected int getTickDelay(BlockState state) {
        return 10;
    }

    public int getTickDelay(Random rand) {
        return 10;
    }

    public int getTickDelay(World world) {
        return 10;
    }

    public int getTickRate() {
        return 10;
    }

    public int getTickRate(World world) {
        return 10;
    }

    public int getTintColor(WorldAccess access, BlockPos pos, int i) {
        return 16777215;
    }

    public Item getType(BlockState state, Random rand, int fortune) {
        return null;
    }

    public BlockState getValueAt(int i) {
        return null;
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
        return 0;
    }

    public int getWeakPowerOnSide(WorldAccess access, BlockPos pos, int i) {
        return 0;
    }

    public int getWeight(Random rand) {
        return 1;
    }

    public void grow(World world, Random rand, BlockPos pos, BlockState state) {
    }

    public void handleInteraction(World world, BlockPos pos, BlockState state, float chance, int fortune) {
    }

    public void harvestBlock(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void harvestBlock(World world, BlockPos pos, Table state) {
    }

    public void harvestBlock(World world, Player player, BlockPos pos, BlockState state, TileEntity tile) {
    }

    public void harvestBlock(World world, Player player, BlockPos pos, State state, AbstractEntity tile) {
    }

    public boolean hasAnalogOutputSignal() {
        return false;
    }

    public boolean hasAnyConnection(World world, BlockPos pos) {
        return false;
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
        return false;
    }

    public boolean hasTileEntity() {
        return false;
    }

    protected boolean hasXp() {
        return false;
    }

    public void initShape() {
    }

    public boolean isAssociatedBlock(Block2 neighbor) {
        return false;
    }

    public boolean isCollidable() {
        return true;
    }

    public boolean isConnectedAt(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean isFlowerPot() {
        return false;
    }

    public boolean isFullBlock() {
        return true;
    }

    public boolean isFullCube2() {
        return true;
    }

    public boolean isFullShape() {
        return true;
    }

    public boolean isMaxLayer(World world, BlockPos pos) {
        return false;
    }

    public boolean isOpaque() {
        return true;
    }

    public boolean isPassable() {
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
        return false;
    }

    public boolean isSideSolid(World world, BlockPos pos) {
        return false;
    }

    public boolean isSideSolid(WorldAccess access, BlockPos pos) {
        return false;
    }

    public boolean isSideSolid(WorldAccess access, BlockPos pos, Direction side) {
        return false;
    }

    public boolean isSignalSource() {
        return false;
    }

    public boolean isSolid() {
        return true;
    }

    public boolean isSolidCube() {
        return true;
    }

    public boolean isSolidOnSide(World world, BlockPos pos, Direction side) {
        return false;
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
        return false;
    }

    public void markDecayable(World world, BlockPos pos, BlockState state) {
    }

    public Vector3 modifyAcceleration(World world, BlockPos pos, Entity2 entity, Vector3 vec) {
        return null;
    }

    public boolean needsRandomTick(World world, Random rand, BlockPos pos, Table state) {
        return false;
    }

    public void neighborChanged(World world, BlockPos pos, BlockState state) {
    }

    public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
    }

    public void neighborChanged(World world, BlockPos pos, BlockState state, Block2 neighbor) {
    }

    public void neighborChanged(World world, BlockPos pos, Table state) {
    }

    public void neighborChanged(World world, BlockPos pos, Table state, Block neighbor) {
    }

    public void neighborChanged(World world, BlockPos pos, Table state, Block2 neighbor) {
    }

    public void neighborChanged(World world, Player player, BlockPos pos, Table state, AbstractEntity tile) {
    }

    public BoundingBox newBlockEntity(World world, BlockPos pos, BlockState state) {
        return null;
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
        return false;
    }

    public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player3 player3, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean onBlockActivated(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public BoundingBox onBlockAdded(World world, BlockPos pos) {
        return this.boxAt(pos);
    }

    public void onBlockAdded(World world, BlockPos pos, BlockState state) {
    }

    public void onBlockAdded(World world, BlockPos pos, BlockState state, Block neighbor) {
    }

    public void onBlockAdded(World world, BlockPos pos, Table state) {
    }

    public boolean onBlockEvent(World world, BlockPos pos, Table state, int i1, int i2) {
        return false;
    }

    public void onBlockExploded(World world, BlockPos pos, Explosion explosion) {
    }

    public void onBlockHarvested(World world, BlockPos pos, Table state, Player player) {
    }

    public void onBlockPlacedBy(World world, BlockPos pos, BlockState state, Entity3 placer, ItemStack stack) {
    }

    public void onBlockPlacedBy(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
    }

    public void onBlockRemoved(World world, BlockPos pos, BlockState state) {
    }

    public void onBlockRemoved(World world, BlockPos pos, Table state) {
    }

    public void onBreakByPlayer(World world, BlockPos pos, Table state, Player player) {
    }

    protected void onDecay(World world, BlockPos pos, State state, int i) {
    }

    protected void onDecay(World world, BlockPos pos, Table state, int i) {
    }

    public void onDestroyed(World world, BlockPos pos, BlockState state) {
    }

    public void onEntityCollide(World world, BlockPos pos, Table state, Block neighbor) {
    }

    public void onEntityCollided(World world, BlockPos pos, BlockState state, Player player) {
    }

    public void onEntityCollided(World world, BlockPos pos, Player player) {
    }

    public void onEntityCollided(World world, BlockPos pos, Table state, Entity2 entity) {
    }

    public void onEntityCollision(World world, BlockPos pos, BlockState state, Entity entity) {
    }

    public void onEntityCollision(World world, BlockPos pos, BlockState state, Entity2 entity) {
    }

    public void onEntityCollision(World world, BlockPos pos, Player player) {
    }

    public void onEntityCollision(World world, BlockPos pos, Table state, Entity2 entity) {
    }

    public void onEntityCollision(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
    }

    public void onEntityCollision(World world, Player player, BlockPos pos, BlockState state, AbstractEntity tile) {
    }

    public void onEntityCollision(World world, Player player, BlockPos pos, Table state, TileEntity tile) {
    }

    public void onEntityInside(World world, BlockPos pos, BlockState state, Entity2 entity) {
    }

    public void onEntityInside(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void onEntityInside(World world, BlockPos pos, Entity2 entity) {
    }

    public void onEntityWalk(World world, BlockPos pos, Entity2 entity) {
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

    public void onHarvest(World world, Player player, BlockPos pos, BlockState state, AbstractEntity tile) {
    }

    public void onLandOn(World world, BlockPos pos, Entity2 entity, float f) {
    }

    public void onNeighborBlockChange(World world, BlockPos pos, BlockState state, Block2 neighbor) {
    }

    public void onNeighborBreak(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
    }

    public void onNeighborChange(World world, BlockPos pos, Entity2 entity) {
    }

    public void onNeighborChange(World world, BlockPos pos, Player player) {
    }

    public void onNeighborChange(World world, BlockPos pos, Table state) {
    }

    public void onNeighborChange(World world, BlockPos pos, Table state, Block neighbor) {
    }

    public void onNeighborChange(World world, BlockPos pos, Table state, Block2 neighbor) {
    }

    public void onNeighborChange(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
    }

    public void onNeighborChange(World world, Player player, BlockPos pos, Table state, AbstractEntity tile) {
    }

    public void onNeighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
    }

    public void onNeighborChanged(World world, BlockPos pos, BlockState state, Block2 neighbor) {
    }

    public void onNeighborChanged(World world, BlockPos pos, Table state) {
    }

    public void onNeighborChanged(World world, BlockPos pos, Table state, Block neighbor) {
    }

    public void onNeighborUpdate(World world, BlockPos pos, Table state, Block neighbor) {
    }

    public void onPlace(World world, BlockPos pos, BlockState state) {
    }

    public void onPlace(World world, BlockPos pos, BlockState state, Block neighbor) {
    }

    public void onPlaced(World world, BlockPos pos, BlockState state) {
    }

    public void onPlaced(World world, BlockPos pos, Table state) {
    }

    public void onPlaced(World world, Player player, BlockPos pos, Table state, AbstractEntity tile) {
    }

    public void onPlacedBy(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void onPlacedByEntity(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
    }

    public BoundingBox onPlacedUpdate(World world, BlockPos pos, BlockState state) {
        return this.boxAt(pos);
    }

    public void onPlayerCollide(World world, BlockPos pos, Table state, Player player) {
    }

    public void onRemove(WorldAccess access, BlockPos pos) {
    }

    public void onRemoved(World world, BlockPos pos, Table state) {
    }

    public void onRemoved(WorldAccess access, BlockPos pos) {
    }

    public void onScheduledTick(World world, BlockPos pos, Table state, Random rand) {
    }

    public void onStateReplaced(World world, BlockPos pos, BlockState state) {
    }

    public boolean onUse(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean onUse(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean openScreen(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public Item pickBlock(World world, BlockPos pos) {
        return null;
    }

    public Item pickDropItem(Table state, Random rand, int fortune) {
        return null;
    }

    public void place(World world, BlockPos pos, Player player) {
    }

    public BlockState placementState(int i) {
        return null;
    }

    protected boolean propagatesSkylight() {
        return false;
    }

    public Item quantityDropped(BlockState state, Random rand, int fortune) {
        return null;
    }

    public int quantityDropped(int fortune, Random rand) {
        return 1;
    }

    public int randomCount(Random rand) {
        return 1;
    }

    public void randomDisplayTick(World world, BlockPos pos, BlockState state, Random rand) {
    }

    public void randomDisplayTick(World world, BlockPos pos, Table state, Random rand) {
    }

    public void randomTick(World world, BlockPos pos, BlockState state, Random rand) {
    }

    public void randomTick(World world, BlockPos pos, BlockState state, float chance, int fortune) {
    }

    public void randomTick(World world, BlockPos pos, Table state, Random rand) {
    }

    public int randomWeight(Random rand) {
        return 0;
    }

    public Context rayTrace(World world, BlockPos pos, Vector3 vec1, Vector3 vec2) {
        return null;
    }

    public int readIndex(Table state) {
        return 0;
    }

    public boolean receiveBlockEvent(World world, BlockPos pos, BlockState state, int i1, int i2) {
        return false;
    }

    public void refreshConnections(WorldAccess access, BlockPos pos) {
    }

    public int renderType() {
        return 0;
    }

    protected boolean requiresSpecialTool() {
        return false;
    }

    public int rollDecay(Random rand) {
        return 0;
    }

    public int rollDropCount(int fortune, Random rand) {
        return 1;
    }

    public Item sampleValue(BlockState state, Random rand, int fortune) {
        return null;
    }

    public void scheduleUpdate(World world, BlockPos pos, BlockState state, Random rand) {
    }

    public void setBlockBounds(WorldAccess access, BlockPos pos) {
    }

    public void setBlockBoundsBasedOnState(WorldAccess access, BlockPos pos) {
    }

    public void setBlockBoundsForItemRender(WorldAccess access, BlockPos pos) {
    }

    public void setBoundsForAge() {
    }

    public void setBoundsForRender(IBlockAccess access, BlockPos pos) {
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
    }

    public void spawnFallenDrops(World world, BlockPos pos, Table state, float chance, int fortune) {
    }

    public BlockState stateForPower(int i) {
        return null;
    }

    public Table stateFromMeta(int i) {
        return this.getDefaultState();
    }

    public Table stateFromValue(int i) {
        return this.getDefaultState();
    }

    public void tick(World world, BlockPos pos, BlockState state, Player player) {
    }

    public void tick(World world, BlockPos pos, BlockState state, Random rand) {
    }

    public void tick(World world, BlockPos pos, Table state, Random rand) {
    }

    public int tickDelay(World world) {
        return 10;
    }

    public boolean tickRandomCheck(World world, Random rand, BlockPos pos, BlockState state) {
        return false;
    }

    public void tryApply(World world, BlockPos pos, BlockState state, Random rand) {
    }

    protected void updateAndNotify(World world, BlockPos pos, Table state) {
    }

    public void updateBoundingBox(WorldAccess access, BlockPos pos) {
    }

    public void updateBoundingShape(WorldAccess access, BlockPos pos) {
    }

    public void updateBounds(WorldAccess access, BlockPos pos) {
    }

    public void updateConnection(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
    }

    public void updateConnections(World world, BlockPos pos, BlockState state, Block neighbor) {
    }

    public void updateConnections(World world, BlockPos pos, Table state, Player player) {
    }

    public void updateNeighborShape(WorldAccess access, BlockPos pos) {
    }

    public void updatePowered(World world, BlockPos pos, Table state, Block neighbor) {
    }

    public void updateShape() {
    }

    public BlockState updateShape(BlockState state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public void updateShape(WorldAccess access, BlockPos pos) {
    }

    public Table updateStateForNeighbors(Table state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public Table updateStateFromNeighbor(Table state, WorldAccess access, BlockPos pos) {
        return state;
    }

    public void updateTick(World world, BlockPos pos, BlockState state) {
    }

    public void updateTick(World world, BlockPos pos, BlockState state, Random rand) {
    }

    public void updateTick(World world, BlockPos pos, Table state) {
    }

    public void updateTick(World world, BlockPos pos, Table state, Block2 neighbor) {
    }

    public void updateTick(World world, Player player, BlockPos pos, BlockState state, AbstractEntity tile) {
    }

    public void updateTileEntityAfterMove(World world, BlockPos pos, Table state) {
    }

    public void useItemOn(World world, BlockPos pos, Table state, Player player) {
    }

    public Table withAge(int i) {
        return this.getDefaultState();
    }

    public Table withStage(int i) {
        return this.getDefaultState();
    }

    public State withStateFlags(int i) {
        return null;
    }
}
