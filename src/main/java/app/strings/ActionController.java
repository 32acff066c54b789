package app.strings;

/**
 * The client's side of what the player does to the world: breaking blocks, using the held item,
 * clicking in a window and in the creative inventory. Each act is done on the client's copy of the
 * world and, where a packet carries it, sent to the server, which decides for good.
 */
public class ActionController {
    protected final GameClient client;
    protected final Config2 connection;
    private ConfigEntry gameType = ConfigEntry.SURVIVAL;
    // The block being broken, how far (1 breaks it), and the ticks to wait before the next one.
    private BlockPos breakingPos;
    private float breakProgress;
    private int blockHitDelay;
    // The hotbar slot that the server was last told of.
    private int serverSlot;
    private short transactionId;

    public ActionController(GameClient client, Config2 connection) {
        this.client = client;
        this.connection = connection;
    }

    public ConfigEntry getGameType() {
        return this.gameType;
    }

    // The server's mode for this player; the player's abilities follow it.
    public void setGameType(ConfigEntry gameType) {
        this.gameType = gameType;
        if (this.client.player != null) {
            gameType.attach(this.client.player.abilities);
        }
    }

    public boolean isCreativeMode() {
        return this.gameType == ConfigEntry.CREATIVE;
    }

    // Starts breaking the block at pos; a creative player breaks it at once.
    public boolean tryUse(BlockPos pos, Direction face) {
        if (this.gameType.isReady() || this.client.world == null) {
            return false;
        }
        Block block = this.client.world.getBlockState(pos).getBlock();
        if (this.isCreativeMode()) {
            this.connection.sendPacket(new AnimationPacket(AnimationType.START_DIGGING, pos, face));
            this.destroyBlock(pos);
            this.blockHitDelay = 5;
            return true;
        }
        if (this.breakingPos != null && this.breakingPos.equals(pos)) {
            return true;
        }
        if (this.breakingPos != null) {
            this.connection.sendPacket(new AnimationPacket(AnimationType.ABORT_DIGGING, this.breakingPos, face));
        }
        this.connection.sendPacket(new AnimationPacket(AnimationType.START_DIGGING, pos, face));
        boolean air = block.getMaterial() == Modifier.lenientDefault;
        if (!air) {
            block.onStartBreaking(this.client.world, pos, this.client.player);
        }
        if (!air && block.getBreakSpeed(this.client.player, this.client.player.abilities, pos) >= 1.0F) {
            this.destroyBlock(pos);
            this.breakingPos = null;
        }
        else {
            this.breakingPos = pos;
            this.breakProgress = 0.0F;
        }
        return true;
    }

    // One more tick of breaking the block at pos; at full progress it breaks.
    public boolean tryContinue(BlockPos pos, Direction face) {
        this.syncCurrentPlayItem();
        if (this.blockHitDelay > 0) {
            --this.blockHitDelay;
            return true;
        }
        if (this.isCreativeMode()) {
            this.blockHitDelay = 5;
            this.connection.sendPacket(new AnimationPacket(AnimationType.START_DIGGING, pos, face));
            this.destroyBlock(pos);
            return true;
        }
        if (this.breakingPos == null || !this.breakingPos.equals(pos)) {
            return this.tryUse(pos, face);
        }
        Block block = this.client.world.getBlockState(pos).getBlock();
        if (block.getMaterial() == Modifier.lenientDefault) {
            this.breakingPos = null;
            return false;
        }
        this.breakProgress += block.getBreakSpeed(this.client.player, this.client.player.abilities, pos);
        if (this.breakProgress >= 1.0F) {
            this.connection.sendPacket(new AnimationPacket(AnimationType.STOP_DIGGING, pos, face));
            this.destroyBlock(pos);
            this.breakingPos = null;
            this.breakProgress = 0.0F;
            this.blockHitDelay = 5;
        }
        else {
            this.client.world.sendBlockProgress(this.client.player.getEntityId(), pos, (int) (this.breakProgress * 10.0F) - 1);
        }
        return true;
    }

    // Breaks the block on the client's copy; the server's own breaking drops what it drops.
    private boolean destroyBlock(BlockPos pos) {
        World world = this.client.world;
        if (world.getBlockState(pos).getBlock().getMaterial() == Modifier.lenientDefault) {
            return false;
        }
        return world.destroyBlock(pos, false);
    }

    // Uses the held stack on the block the player points at: the block first, then the item.
    // The server does the same with the BlockPlacement it is sent and answers with the block and the slot.
    public boolean tryAttackAt(Player player, ResourceHolder world, ItemStack stack, BlockPos pos, Direction face, Vector3 hit) {
        this.syncCurrentPlayItem();
        float hitX = (float) (hit.x - pos.getX());
        float hitY = (float) (hit.y - pos.getY());
        float hitZ = (float) (hit.z - pos.getZ());
        this.connection.sendPacket(new BlockPlacement(pos, face.getIndex(), stack, hitX, hitY, hitZ));
        if (this.gameType == ConfigEntry.SPECTATOR) {
            return false;
        }
        BlockState state = world.getBlockState(pos);
        if (!player.isSneaking() || player.getHeldItem() == null) {
            if (state.getBlock().onBlockActivated(world, pos, (Table) state, player, face, hitX, hitY, hitZ)) {
                return true;
            }
        }
        if (stack == null) {
            return false;
        }
        if (this.isCreativeMode()) {
            int count = stack.count;
            boolean used = stack.useOn(player, world, pos, face, hitX, hitY, hitZ);
            stack.count = count;
            return used;
        }
        return stack.useOn(player, world, pos, face, hitX, hitY, hitZ);
    }

    // Uses the held stack on its own (eating, drawing a bow, throwing).
    public boolean tryStack(Player player, World world, ItemStack stack) {
        if (this.gameType == ConfigEntry.SPECTATOR || stack == null) {
            return false;
        }
        this.syncCurrentPlayItem();
        this.connection.sendPacket(new BlockPlacement(stack));
        int count = stack.count;
        ItemStack result = stack.useItem(world, player);
        if (result != stack || result.count != count) {
            player.inventory.main[player.inventory.currentItem] = result != null && result.count == 0 ? null : result;
            return true;
        }
        return false;
    }

    // Hits the entity: the server deals the blow; the player swings its arm here and on the server.
    public void attackEntity(Player player, Entity2 target) {
        this.syncCurrentPlayItem();
        this.connection.sendPacket(new ItemEntity2(target, ItemEntity2.Mode.ATTACK));
        player.swingItem();
        this.connection.sendPacket(new EmptyTag());
    }

    // Uses the held item on the entity: here, and sent to the server, which decides for good.
    public boolean interactWithEntity(Player player, Entity2 target) {
        this.syncCurrentPlayItem();
        this.connection.sendPacket(new ItemEntity2(target, ItemEntity2.Mode.INTERACT));
        return this.gameType != ConfigEntry.SPECTATOR && player.interactWith(target);
    }

    // Lets go of the item in use (a drawn bow shoots, eating stops): here and on the server.
    public void onStoppedUsingItem(Player player) {
        this.syncCurrentPlayItem();
        this.connection.sendPacket(new AnimationPacket(AnimationType.RELEASE_USE_ITEM, BlockPos.ZERO, Direction.DOWN));
        player.stopUsingItem();
    }

    // A click in the open window: done on the client's container and sent with what it gave.
    public ItemStack windowClick(int windowId, int slotId, int button, int mode, Player player) {
        short action = ++this.transactionId;
        ItemStack result = player.openContainer.handleClick(slotId, button, mode, player);
        this.connection.sendPacket(new SlotPacket(windowId, slotId, button, mode, result, action));
        return result;
    }

    // A button of the open window, such as one of the enchanting table's three offers.
    public void sendEnchantPacket(int windowId, int button) {
        this.connection.sendPacket(new BytePacket(windowId, button));
    }

    // A creative player puts a stack into a slot of its own inventory.
    public void sendSlot(ItemStack stack, int slot) {
        if (this.isCreativeMode()) {
            this.connection.sendPacket(new TagPacket(slot, stack));
        }
    }

    // A creative player throws a stack out of the inventory screen.
    public void dropCreativeStack(ItemStack stack) {
        if (this.isCreativeMode() && stack != null) {
            this.connection.sendPacket(new TagPacket(-1, stack));
        }
    }

    // Tells the server of the hotbar slot the player holds, if it changed.
    public void syncCurrentPlayItem() {
        if (this.client.player == null) {
            return;
        }
        int slot = this.client.player.inventory.currentItem;
        if (slot != this.serverSlot) {
            this.serverSlot = slot;
            this.connection.sendPacket(new ShortTag2(slot));
        }
    }
}
