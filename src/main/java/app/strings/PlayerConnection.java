package app.strings;

import io.netty.util.concurrent.GenericFutureListener;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A player's connection to the server while in play: it sends the packets meant for the player,
 * moves the player where the server puts it, keeps the connection alive and ends it, and acts on
 * the packets that the player's client sends. Packets arrive on the network thread: each handler
 * first hands itself over to the server's thread (FrameDispatcher) and runs there.
 */
public class PlayerConnection implements TagVisitor, PacketHandler, ServerPacketHandler2 {
    private static final Logger LOGGER = LogManager.getLogger();
    public final NetworkManager networkManager;
    private final Server server;
    public ServerPlayer player;
    private int ticks;
    private int keepAliveId;

    public PlayerConnection(Server server, NetworkManager networkManager, ServerPlayer player) {
        this.server = server;
        this.networkManager = networkManager;
        this.player = player;
        player.connection = this;
        networkManager.setVisitor(this);
    }

    // Every two seconds the client is asked to answer, so a dead connection times out.
    @Override
    public void tick() {
        this.player.tickUpdates();
        if (++this.ticks % 40 == 0) {
            this.keepAliveId = (int) Server.currentTimeMillis();
            this.sendPacket(new KeepAlive(this.keepAliveId));
        }
    }

    public void sendPacket(Packet packet) {
        this.networkManager.send(packet);
    }

    public void send(Packet packet) {
        this.sendPacket(packet);
    }

    public void teleport(double x, double y, double z, float yaw, float pitch) {
        this.teleport(x, y, z, yaw, pitch, Collections.emptySet());
    }

    // Coordinates named in relativeFlags are offsets from where the player is, here and on the client.
    public void teleport(double x, double y, double z, float yaw, float pitch, Set relativeFlags) {
        this.player.posX = relativeFlags.contains(Flag.X) ? this.player.posX + x : x;
        this.player.posY = relativeFlags.contains(Flag.Y) ? this.player.posY + y : y;
        this.player.posZ = relativeFlags.contains(Flag.Z) ? this.player.posZ + z : z;
        this.player.yaw = relativeFlags.contains(Flag.YAW) ? this.player.yaw + yaw : yaw;
        this.player.pitch = relativeFlags.contains(Flag.PITCH) ? this.player.pitch + pitch : pitch;
        this.sendPacket(new PlayerPositionLook(x, y, z, pitch, yaw, relativeFlags));
    }

    // Tells the client why, then closes the connection once that has gone out.
    public void disconnect(String reason) {
        TextMessage message = new TextMessage(reason);
        this.networkManager.sendPacketWithListener(new RefPacket(message), future -> this.networkManager.disconnect(message), new GenericFutureListener[0]);
        this.networkManager.stopReading();
    }

    @Override
    public void visit(Node reason) {
        LOGGER.info(this.player.getName() + " lost connection: " + reason);
        this.server.submit(() -> this.server.getPlayerList().playerLoggedOut(this.player));
    }

    @Override
    public void visit(ConfigPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.applySettings(packet);
    }

    // A line that starts with a slash is a command; any other line goes to every player.
    @Override
    public void visit(ChatSendPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.resetActivityTime();
        String text = packet.getName().trim();
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("/")) {
            this.server.getCommandManager().countOf(this.player, text);
        } else {
            this.server.getPlayerList().broadcast(new TextMessage("<" + this.player.getName() + "> " + text));
        }
    }

    // Completes what the player types: a command line from the commands, else its last word from
    // the names of the players.
    @Override
    public void visit(NamedSlotPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        String text = packet.getName();
        List matches;
        if (text.startsWith("/")) {
            String line = text.substring(1);
            matches = this.server.getCommandManager().find(this.player, line, packet.getStack());
            if (matches != null && line.indexOf(' ') < 0) {
                for (int i = 0; i < matches.size(); ++i) {
                    matches.set(i, "/" + matches.get(i));
                }
            }
        } else {
            matches = BaseCommand.filterSuggestions(text.split(" ", -1), this.server.getPlayerNames());
        }
        if (matches != null) {
            this.sendPacket(new StringArrayPacket((String[]) matches.toArray(new String[0])));
        }
    }

    // The hotbar slot the player holds.
    @Override
    public void visit(ShortTag2 packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        if (packet.getValue() >= 0 && packet.getValue() < 9) {
            this.player.inventory.currentItem = packet.getValue();
            this.player.resetActivityTime();
        }
    }

    // The client closed the window it had open.
    @Override
    public void visit(ByteTag2 packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.clearWindow();
    }

    @Override
    public void visit(EmptyTag packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.resetActivityTime();
        this.player.swingItem();
    }

    @Override
    public void visit(SlotTag packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.resetActivityTime();
        switch (packet.getKind()) {
            case START_SNEAKING:
                this.player.setSneaking(true);
                break;
            case STOP_SNEAKING:
                this.player.setSneaking(false);
                break;
            case START_SPRINTING:
                this.player.setSprinting(true);
                break;
            case STOP_SPRINTING:
                this.player.setSprinting(false);
                break;
            case CLOSED:
                this.player.updateAbilities(false, true, true);
                break;
            default:
                break;
        }
    }

    // A move: getFlag tells that a position came, isOnGround that angles came, isMoving that the
    // player stands on the ground.
    @Override
    public void visit(MobEntity2 packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        double x = this.player.posX;
        double y = this.player.posY;
        double z = this.player.posZ;
        float yaw = this.player.yaw;
        float pitch = this.player.pitch;
        if (packet.getFlag()) {
            x = packet.getX();
            y = packet.getY();
            z = packet.getZ();
        }
        if (packet.isOnGround()) {
            yaw = packet.getYaw();
            pitch = packet.getPitch();
        }
        double fallen = y - this.player.posY;
        if (x != this.player.posX || y != this.player.posY || z != this.player.posZ || yaw != this.player.yaw || pitch != this.player.pitch) {
            this.player.resetActivityTime();
        }
        this.player.setPositionAndRotation(x, y, z, yaw, pitch);
        this.player.onGround = packet.isMoving();
        this.player.updateTouchingBlocks(fallen, packet.isMoving());
        this.server.getPlayerList().updatePlayerPosition(this.player);
    }

    // Digging at a block goes to the player's block-breaking tracker.
    @Override
    public void visit(AnimationPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.resetActivityTime();
        switch (packet.getTarget()) {
            case START_DIGGING:
                this.player.gameModeController.start(packet.getHand(), packet.getAction());
                break;
            case ABORT_DIGGING:
                this.player.gameModeController.resume();
                break;
            case STOP_DIGGING:
                this.player.gameModeController.retarget(packet.getHand());
                break;
            case RELEASE_USE_ITEM:
                this.player.stopUsingItem();
                break;
            default:
                break;
        }
    }

    // A click in the open window: count is the window, damage the slot, x the button, y the mode.
    @Override
    public void visit(SlotPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.resetActivityTime();
        if (this.player.openContainer.windowId == packet.getCount() && this.player.openContainer.canUse(this.player)) {
            this.player.openContainer.handleClick(packet.getDamage(), packet.getX(), packet.getY(), this.player);
            this.player.openContainer.broadcastChanges();
        }
    }

    // A creative player puts an item into a slot of its own inventory.
    @Override
    public void visit(TagPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        if (this.player.isCreative() && packet.getIndex() >= 0 && packet.getIndex() < this.player.inventoryContainer.getStacks().size()) {
            this.player.inventoryContainer.getSlot(packet.getIndex()).putStack(packet.getTag());
            this.player.inventoryContainer.broadcastChanges();
        }
    }

    @Override
    public void visit(PayloadPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        if (packet.getPayload() == PayloadPacket.Payload.RESPAWN) {
            if (this.player.getHealth() <= 0.0F) {
                this.player = this.server.getPlayerList().respawnPlayer(this.player);
            }
        } else if (packet.getPayload() == PayloadPacket.Payload.REQUEST) {
            this.player.getChunkWatcher().sendStats(this.player);
        }
    }

    // The lines of a sign the player has edited.
    @Override
    public void visit(ItemsPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.resetActivityTime();
        TileEntity entity = this.player.world.getTileEntity(packet.getStack());
        if (entity instanceof TemplateBlocks && ((TemplateBlocks) entity).isEditable()) {
            TemplateBlocks sign = (TemplateBlocks) entity;
            System.arraycopy(packet.getSlots(), 0, sign.blocks, 0, Math.min(sign.blocks.length, packet.getSlots().length));
            sign.setEditable(false);
            sign.markDirty();
        }
    }

    // A spectator goes to the entity it picked.
    @Override
    public void visit(UuidPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        if (this.player.isSpectator()) {
            Entity2 target = this.player.getServerWorld().getEntityByUuid(packet.getId());
            if (target != null) {
                this.teleport(target.posX, target.posY, target.posZ, this.player.yaw, this.player.pitch);
            }
        }
    }

    // Rider is the client's answer to a keep-alive (the id it was sent, the time it went out): the
    // time since weighs a quarter in the player's latency. Taken on the network thread, as it comes.
    @Override
    public void visit(Rider packet) {
        if (packet.getValue() == this.keepAliveId) {
            this.player.selectedSlot = (this.player.selectedSlot * 3 + (int) Server.currentTimeMillis() - this.keepAliveId) / 4;
        }
    }

    // A button of the open window: x is the window, y the button (the enchanting table's three).
    @Override
    public void visit(BytePacket packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        this.player.resetActivityTime();
        Container container = this.player.openContainer;
        if (container.windowId == packet.getX() && container.canUse(this.player) && !this.player.isSpectator()) {
            if (container instanceof OreDecorator) {
                ((OreDecorator) container).canInteract(this.player, packet.getY());
            }
            container.broadcastChanges();
        }
    }

    // The player hits or uses an entity within reach.
    @Override
    public void visit(ItemEntity2 packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        Entity2 target = packet.getEntity(this.player.getServerWorld());
        this.player.resetActivityTime();
        if (target == null || target == this.player || this.player.getDistanceSqToEntity(target) >= 36.0D) {
            return;
        }
        if (packet.getMode() == ItemEntity2.Mode.ATTACK) {
            this.player.setCameraTarget(target);
        } else if (packet.getMode() == ItemEntity2.Mode.INTERACT) {
            this.player.interactWith(target);
        }
    }

    // Named-channel data: the channel names are hidden strings, so nothing is dispatched on them.
    @Override
    public void visit(NamedPayloadPacket packet) {
    }

    // The player uses its held stack on a block within reach, or in the air. The blocks it may have
    // changed and the held slot go back, so the client's copy follows what the server did.
    @Override
    public void visit(BlockPlacement packet) {
        FrameDispatcher.dispatch(packet, this, this.server);
        Element2 world = this.player.getServerWorld();
        ItemStack held = this.player.getHeldItem();
        this.player.resetActivityTime();
        if (packet.getFace() == BlockPlacement.NO_BLOCK) {
            if (held != null) {
                this.player.gameModeController.advance(this.player, world, held);
            }
        } else {
            BlockPos pos = packet.getPos();
            Direction face = Direction.byIndex(packet.getFace());
            if (this.player.getDistanceSq(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) < 64.0D) {
                this.player.gameModeController.tryEnter(this.player, world, held, pos, face, packet.getHitX(), packet.getHitY(), packet.getHitZ());
            }
            this.sendPacket(new MoveNotice(world, pos));
            this.sendPacket(new MoveNotice(world, pos.offset(face)));
        }
        int current = this.player.inventory.currentItem;
        held = this.player.getHeldItem();
        if (held != null && held.count == 0) {
            this.player.inventory.main[current] = null;
            held = null;
        }
        this.player.openContainer.broadcastChanges();
        // Window 0 is the player's inventory, whose hotbar starts at slot 36.
        this.sendPacket(new EntityRefPacket(0, 36 + current, held));
    }

    // These carry no fields: nothing to act on.

    @Override
    public void visit(Effect packet) {
    }

    @Override
    public void visit(EncryptedPacket packet) {
    }

    @Override
    public void visit(Walker2 packet) {
    }

    @Override
    public void visit(Packet packet) {
    }
}
