package app.strings;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.common.collect.Maps;

/**
 * The client's side of a connection in play: it acts on the packets that the server sends, on the
 * client's world, the player, the screens and the containers, and sends the client's packets. Packets
 * arrive on the network thread: each handler first hands itself over to the client's thread
 * (FrameDispatcher) and runs there.
 */
public class Config2 implements ClientPacketHandler2 {
    private final GameClient client;
    // The screen to go back to when the connection ends.
    private final Screen previousScreen;
    private final NetworkManager networkManager;
    private ResourceHolder world;
    // The profile that the server logged this client in with, and the player's statistics.
    private final GameProfile profile;
    private final MarkerFilter stats = new MarkerFilter();
    // The players that the server lists, by their UUID.
    private final Map<UUID, PlayerInfoEntry> players = Maps.newHashMap();
    // The trader of the last trading window opened, which the offers sent for it go to.
    private ClientMerchant merchant;

    public Config2(GameClient client, Screen previousScreen, NetworkManager networkManager, GameProfile profile) {
        this.client = client;
        this.previousScreen = previousScreen;
        this.networkManager = networkManager;
        this.profile = profile;
    }

    @Override
    public void sendPacket(Packet packet) {
        this.networkManager.send(packet);
    }

    public void send(Packet packet) {
        this.sendPacket(packet);
    }

    public void addToSendQueue(Packet packet) {
        this.sendPacket(packet);
    }

    @Override
    public Collection getPlayers() {
        return this.players.values();
    }

    @Override
    public NetworkManager getChannel() {
        return this.networkManager;
    }

    public NetworkManager getConnection() {
        return this.networkManager;
    }

    // The connection ended: the world is left and the reason shown.
    @Override
    public void visit(Node reason) {
        this.client.setHolder(null);
        this.client.setScreen(new TextListPanel(this.previousScreen, "Connection lost", reason));
    }

    // Joining the game: the client's world is made from what the server tells of its own, the
    // controller that sends the player's acts (the world may replace it), and the player under the
    // entity id that the server gave it.
    @Override
    public void visit(SettingsPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.client.connection = this;
        this.client.networkManager = this.networkManager;
        this.client.controller = new ActionController(this.client, this);
        SpriteOptions settings = new SpriteOptions(0L, packet.getDifficulty(), false, packet.isActive(), packet.getRotation());
        this.world = new ResourceHolder(this, settings, packet.getSlot(), packet.getMode(), this.client.profiler);
        this.client.setHolder(this.world);
        this.client.playerController = this.client.controller;
        this.spawnPlayer(packet.getEntityId(), packet.getSlot());
        this.client.controller.setGameType(packet.getDifficulty());
        this.client.setScreen(new ListPanel(this));
    }

    // A new player of this client in the world, in place of any entity under its id; the camera
    // follows it.
    private void spawnPlayer(int entityId, int dimension) {
        PlayerEntity player = new PlayerEntity(this.client, this.world, this, this.stats, this.profile);
        player.dimension = dimension;
        this.world.addEntity(entityId, player);
        this.client.player = player;
        this.client.viewEntity = null;
    }

    // Respawning, or going to another dimension: a new dimension gets a new world, and the player
    // comes anew under its old entity id.
    @Override
    public void visit(ModePacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        int entityId = this.client.player != null ? this.client.player.getEntityId() : 0;
        if (this.world == null || packet.getId() != this.world.provider.getDimension()) {
            boolean hardcore = this.world != null && this.world.getWorldInfo().isHardcore();
            SpriteOptions settings = new SpriteOptions(0L, packet.getDifficulty(), false, hardcore, packet.getRotation());
            this.world = new ResourceHolder(this, settings, packet.getId(), packet.getSide(), this.client.profiler);
            this.client.setHolder(this.world);
        }
        this.world.getWorldInfo().setDifficulty(packet.getSide());
        this.spawnPlayer(entityId, packet.getId());
        this.client.controller.setGameType(packet.getDifficulty());
        // Back to life after a death: the death screen gives way to the game.
        if (this.client.currentScreen instanceof GameScreen) {
            this.client.setScreen(null);
        }
    }

    // Where the server puts the player: the parts that the flags name are offsets from where it
    // stands. The player answers with where it now stands (the position packets take y first); the
    // first of these closes the join screen.
    @Override
    public void visit(PlayerPositionLook packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Player player = this.client.player;
        if (player != null) {
            Set flags = packet.getFlags();
            player.setPositionAndRotation(packet.getX() + (flags.contains(Flag.X) ? player.posX : 0.0D),
                packet.getY() + (flags.contains(Flag.Y) ? player.posY : 0.0D), packet.getZ() + (flags.contains(Flag.Z) ? player.posZ : 0.0D),
                packet.getYaw() + (flags.contains(Flag.YAW) ? player.yaw : 0.0F), packet.getPitch() + (flags.contains(Flag.PITCH) ? player.pitch : 0.0F));
            this.sendPacket(new SoundPosition(player.posY, player.posX, player.posZ, player.pitch, player.yaw, false));
        }
        if (this.client.currentScreen instanceof ListPanel) {
            this.client.setScreen(null);
        }
    }

    // A keep-alive is answered with its id.
    @Override
    public void visit(KeepAlive packet) {
        this.sendPacket(new Rider(packet.getId()));
    }

    // The player's statistics that changed: each with its new value.
    @Override
    public void visit(MapPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        for (Map.Entry entry : (Iterable<Map.Entry>) packet.getEntries().entrySet()) {
            this.stats.setValue(this.client.player, (Unit) entry.getKey(), ((Integer) entry.getValue()).intValue());
        }
    }

    // A chat line.
    @Override
    public void visit(AttachmentPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.client.gui.getHistory().addMessage(packet.getStack());
    }

    // The server ends the connection with this reason; visit(Node) then leaves the world.
    @Override
    public void visit(RefPacket packet) {
        this.networkManager.disconnect(packet.getItem());
    }

    @Override
    public void visit(VectorPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.setTotalTime(packet.getX());
        this.world.setTimeOfDay(packet.getY());
    }

    // The world's spawn point.
    @Override
    public void visit(HeaderPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.setSpawnPoint(packet.getHeader());
    }

    // The difficulty, and whether it is locked.
    @Override
    public void visit(FlagPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.getWorldInfo().setDifficulty(packet.getMode());
        this.world.getWorldInfo().setLocked(packet.isFlag());
    }

    // Health, food and saturation.
    @Override
    public void visit(VelocityPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.client.player.setHealth(packet.getSpeedX());
        this.client.player.getFoodStats().setFoodLevel(packet.getTick());
        this.client.player.getFoodStats().setSaturationLevel(packet.getSpeedY());
    }

    // Experience: the bar, the total and the level.
    @Override
    public void visit(PacketFloatValue packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.client.player.experience = packet.getValue();
        this.client.player.experienceTotal = packet.getId();
        this.client.player.experienceLevel = packet.getCount();
    }

    // One slot of a window: window -1 is the stack the mouse carries, 0 the player's inventory.
    @Override
    public void visit(EntityRefPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Player player = this.client.player;
        if (packet.getId() == -1) {
            player.inventory.setHeldStack(packet.getPosition());
        } else if (packet.getId() == 0) {
            player.inventoryContainer.getSlot(packet.getCount()).putStack(packet.getPosition());
        } else if (packet.getId() == player.openContainer.windowId) {
            player.openContainer.getSlot(packet.getCount()).putStack(packet.getPosition());
        }
    }

    // Every slot of a window.
    @Override
    public void visit(ItemListPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Player player = this.client.player;
        Container container = packet.getVersion() == 0 ? player.inventoryContainer : player.openContainer;
        if (container.windowId == packet.getVersion()) {
            ItemStack[] stacks = packet.getEntries();
            for (int i = 0; i < stacks.length && i < container.slots.size(); ++i) {
                container.getSlot(i).putStack(stacks[i]);
            }
        }
    }

    // A property of the open window (a furnace's progress...): window, property, value.
    @Override
    public void visit(DimensionsPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Player player = this.client.player;
        if (player.openContainer.windowId == packet.getType()) {
            player.openContainer.onDataChanged(packet.getWidth(), packet.getHeight());
        }
    }

    @Override
    public void visit(CloseWindowPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.client.player.openContainer = this.client.player.inventoryContainer;
        this.client.setScreen(null);
    }

    // Completions of what the player types in the chat screen.
    @Override
    public void visit(StringArrayPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        if (this.client.currentScreen instanceof ChatScreen) {
            ((ChatScreen) this.client.currentScreen).applyCompletions(packet.getStrings());
        }
    }

    // The server asks to edit the sign at this position.
    @Override
    public void visit(ComponentPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        TileEntity entity = this.world.getTileEntity(packet.getComponent());
        if (entity instanceof TemplateBlocks) {
            this.client.setScreen(new GuiSignEditor((TemplateBlocks) entity));
        }
    }

    // The lines of a sign.
    @Override
    public void visit(BundlePacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        TileEntity entity = this.world.getTileEntity(packet.getHeader());
        if (entity instanceof TemplateBlocks) {
            TemplateBlocks sign = (TemplateBlocks) entity;
            System.arraycopy(packet.getItems(), 0, sign.blocks, 0, Math.min(sign.blocks.length, packet.getItems().length));
            sign.markDirty();
        }
    }

    // The saved data of a block entity.
    @Override
    public void visit(SlotPacket2 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        TileEntity entity = this.world.getTileEntity(packet.getHeader());
        if (entity != null) {
            entity.readFromNbt(packet.getPayload());
        }
    }

    // The player list: players join and leave it, and their game mode, latency or name change.
    @Override
    public void visit(Event2 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        for (Object item : packet.getEntries()) {
            PlayerInfoEntry entry = (PlayerInfoEntry) item;
            UUID id = entry.getProfile().getId();
            PlayerInfoEntry known = this.players.get(id);
            switch (packet.getAction()) {
                case ADD_PLAYER:
                    this.players.put(id, entry);
                    break;
                case REMOVE_PLAYER:
                    this.players.remove(id);
                    break;
                case UPDATE_GAME_MODE:
                    if (known != null) {
                        this.players.put(id, new PlayerInfoEntry(packet, known.getProfile(), known.getLatency(), entry.getGameMode(), known.getDisplayName()));
                    }
                    break;
                case UPDATE_LATENCY:
                    if (known != null) {
                        this.players.put(id, new PlayerInfoEntry(packet, known.getProfile(), entry.getLatency(), known.getGameMode(), known.getDisplayName()));
                    }
                    break;
                case UPDATE_DISPLAY_NAME:
                    if (known != null) {
                        this.players.put(id, new PlayerInfoEntry(packet, known.getProfile(), known.getLatency(), known.getGameMode(), entry.getDisplayName()));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Another player comes into sight: its profile comes from the player list.
    @Override
    public void visit(EntitySpawn packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        PlayerInfoEntry info = this.players.get(packet.getUuid());
        GameProfile other = info != null ? info.getProfile() : new GameProfile(packet.getUuid(), null);
        InterpolatedPlayer player = new InterpolatedPlayer(this.world, other);
        player.serverPosX = packet.getEntityId();
        player.serverPosY = packet.getMotionX();
        player.serverPosZ = packet.getMotionZ();
        player.setLocationAndAngles(packet.getEntityId() / 32.0D, packet.getMotionX() / 32.0D, packet.getMotionZ() / 32.0D,
            packet.getHeadYaw() * 360 / 256.0F, packet.getPitch() * 360 / 256.0F);
        if (packet.getFlags() != 0) {
            player.inventory.setSlot(player.inventory.currentItem, new ItemStack(Item.byId(packet.getFlags())));
        }
        this.world.addEntity(packet.getTypeId(), player);
        if (packet.getPassengers() != null) {
            player.getDataWatcher().applyAll(packet.getPassengers());
        }
    }

    // A mob, made by its type id.
    @Override
    public void visit(SpawnMobPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = EntityRegistry.createById(packet.getType(), this.world);
        if (entity == null) {
            return;
        }
        entity.serverPosX = packet.getX();
        entity.serverPosY = packet.getY();
        entity.serverPosZ = packet.getZ();
        entity.setLocationAndAngles(packet.getX() / 32.0D, packet.getY() / 32.0D, packet.getZ() / 32.0D,
            packet.getYaw() * 360 / 256.0F, packet.getPitch() * 360 / 256.0F);
        if (entity instanceof LivingEntity) {
            ((LivingEntity) entity).setRotationYawHead(packet.getHeadYaw() * 360 / 256.0F);
        }
        entity.setVelocity(packet.getMotionX() / 8000.0D, packet.getMotionY() / 8000.0D, packet.getMotionZ() / 8000.0D);
        this.world.addEntity(packet.getEntityId(), entity);
        if (packet.getMetadata() != null) {
            entity.getDataWatcher().applyAll(packet.getMetadata());
        }
    }

    // An experience orb.
    @Override
    public void visit(SpawnExpOrbPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Baby orb = new Baby(this.world, packet.getX() / 32.0D, packet.getY() / 32.0D, packet.getZ() / 32.0D, packet.getAmount());
        orb.serverPosX = packet.getX();
        orb.serverPosY = packet.getY();
        orb.serverPosZ = packet.getZ();
        orb.yaw = 0.0F;
        orb.pitch = 0.0F;
        this.world.addEntity(packet.getEntityId(), orb);
    }

    @Override
    public void visit(DestroyEntitiesPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        for (int id : packet.getIds()) {
            this.world.removeEntity(id);
        }
    }

    // An entity's new place, interpolated over three ticks.
    @Override
    public void visit(PacketPosition packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = this.world.getEntityById(packet.getEntityId());
        if (entity != null) {
            entity.serverPosX = packet.getX();
            entity.serverPosY = packet.getY();
            entity.serverPosZ = packet.getZ();
            entity.setPositionAndRotation2(packet.getX() / 32.0D, packet.getY() / 32.0D, packet.getZ() / 32.0D,
                packet.getYaw() * 360 / 256.0F, packet.getPitch() * 360 / 256.0F, 3, true);
            entity.onGround = packet.isOnGround();
        }
    }

    @Override
    public void visit(EntityVelocityPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = this.world.getEntityById(packet.getEntityId());
        if (entity != null) {
            entity.setVelocity(packet.getDx() / 8000.0D, packet.getDy() / 8000.0D, packet.getDz() / 8000.0D);
        }
    }

    // The way an entity's head turns: entity id, then the angle in 256ths of a turn.
    @Override
    public void visit(WindowProperty packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = this.world.getEntityById(packet.getProperty());
        if (entity instanceof LivingEntity) {
            ((LivingEntity) entity).setRotationYawHead(packet.getValue() * 360 / 256.0F);
        }
    }

    // An entity's watched values.
    @Override
    public void visit(PacketItemList packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = this.world.getEntityById(packet.getSlot());
        if (entity != null && packet.getItems() != null) {
            entity.getDataWatcher().applyAll(packet.getItems());
        }
    }

    // An entity's animation: 2 wakes a player in its bed. The server's others (3 eating, 4 and 5 the
    // sparks of a critical or magic hit) show nothing here; states come as PacketEntityAction.
    @Override
    public void visit(PacketEntityTarget packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = packet.resolveTarget(this.world);
        if (entity instanceof Player && packet.getFlag() == 2) {
            ((Player) entity).updateAbilities(false, false, false);
        }
    }

    @Override
    public void visit(PacketEntityAction packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = packet.resolveTarget(this.world);
        if (entity != null) {
            entity.handleStatusUpdate(packet.getAction());
        }
    }

    // Kind 0: the entity x rides the entity y, or gets off where y names none.
    @Override
    public void visit(PacketPlayerState packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 rider = this.world.getEntityById(packet.getX());
        if (rider != null && packet.getKind() == 0) {
            rider.mountEntity(this.world.getEntityById(packet.getY()));
        }
    }

    // Named-channel data: a villager's offers for the open trading window, on the channel that the
    // server's player names; the other channel names are hidden strings, so nothing else is read.
    @Override
    public void visit(NamedPayloadPacket2 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        if (this.merchant != null && packet.getName().equals(ServerPlayer.tradeChannel())) {
            try {
                if (packet.getPayload().readInt() == this.client.player.openContainer.windowId) {
                    this.merchant.setSavedStates(EntryList4.read(packet.getPayload()));
                }
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // A fight began or ended: the client shows nothing for either.
    @Override
    public void visit(StateMessage packet) {
    }

    // No packet answers a window's transaction: none is registered towards the server.
    @Override
    public void visit(StatusPacket packet) {
    }

    // Several whole chunks at once.
    @Override
    public void visit(ChunkData packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        for (int i = 0; i < packet.getChunkCount(); ++i) {
            int x = packet.getX(i);
            int z = packet.getZ(i);
            this.world.markChunkDirty(x, z, true);
            this.fillChunk(x, z, packet.getData(i), packet.getMask(i), true, packet.hasSky());
        }
    }

    // One chunk, whole or some of its sections; a whole one without sections is dropped.
    @Override
    public void visit(ChunkData2 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        if (packet.isFull()) {
            if (packet.getMask() == 0) {
                this.world.markChunkDirty(packet.getX(), packet.getZ(), false);
                return;
            }
            this.world.markChunkDirty(packet.getX(), packet.getZ(), true);
        }
        this.fillChunk(packet.getX(), packet.getZ(), packet.getData(), packet.getMask(), packet.isFull(), this.world.provider.hasSkyLight());
    }

    // Reads the sections that the mask names, in the order the server writes them: all block ids
    // (two bytes each, low first), then block light, then sky light, then a whole chunk's biomes.
    private void fillChunk(int chunkX, int chunkZ, byte[] data, int mask, boolean full, boolean sky) {
        Chunk chunk = this.world.getChunk(chunkX, chunkZ);
        ChunkStorage[] sections = chunk.getSections();
        int index = 0;
        for (int i = 0; i < sections.length; ++i) {
            if ((mask & 1 << i) != 0) {
                if (sections[i] == null) {
                    sections[i] = new ChunkStorage(i << 4, sky);
                }
                char[] ids = sections[i].getBlockIds();
                for (int j = 0; j < ids.length; ++j) {
                    ids[j] = (char) ((data[index + 1] & 255) << 8 | data[index] & 255);
                    index += 2;
                }
            }
            else if (full) {
                sections[i] = null;
            }
        }
        for (int i = 0; i < sections.length; ++i) {
            if ((mask & 1 << i) != 0) {
                byte[] light = sections[i].getBlockLight().getData();
                System.arraycopy(data, index, light, 0, light.length);
                index += light.length;
            }
        }
        if (sky) {
            for (int i = 0; i < sections.length; ++i) {
                if ((mask & 1 << i) != 0) {
                    if (sections[i].getSkyLight() == null) {
                        sections[i].setSkyLight(new NibbleArray());
                    }
                    byte[] light = sections[i].getSkyLight().getData();
                    System.arraycopy(data, index, light, 0, light.length);
                    index += light.length;
                }
            }
        }
        if (full) {
            System.arraycopy(data, index, chunk.getBiomeIds(), 0, chunk.getBiomeIds().length);
        }
        for (int i = 0; i < sections.length; ++i) {
            if ((mask & 1 << i) != 0) {
                sections[i].refresh();
            }
        }
        this.world.markRangeDirty(chunkX * 16, 0, chunkZ * 16, chunkX * 16 + 15, 256, chunkZ * 16 + 15);
    }

    // The player's abilities, as the server sets them.
    @Override
    public void visit(AbilitiesPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Player player = this.client.player;
        if (player != null) {
            player.abilities.invulnerable = packet.isInvulnerable();
            player.abilities.flying = packet.isFlying();
            player.abilities.allowFlying = packet.isAllowFlying();
            player.abilities.creative = packet.isCreative();
            player.abilities.flySpeed = packet.getFlySpeed();
            player.abilities.walkSpeed = packet.getWalkSpeed();
        }
    }

    // A sound at a place.
    @Override
    public void visit(MaterialInfo packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.playSound(packet.getX(), packet.getY(), packet.getZ(), packet.getName(), packet.getVolume(), packet.getPitch(), false);
    }

    // A world event at a block (a door, a record, smoke...).
    @Override
    public void visit(BlockUpdate packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.playEvent(packet.getType(), packet.getPos(), packet.getData());
    }

    // A change of the game's state: rain starts (1) or ends (2), the game mode (3), the strength of
    // the rain (7) and of the thunder (8), as the server's world and player send them.
    @Override
    public void visit(StringTable3 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        if (packet.getState() == 1 || packet.getState() == 2) {
            this.world.getWorldInfo().setRaining(packet.getState() == 1);
        } else if (packet.getState() == 3) {
            this.client.controller.setGameType(ConfigEntry.byId((int) packet.getValue()));
        } else if (packet.getState() == 7) {
            this.world.rainStrength = packet.getValue();
        } else if (packet.getState() == 8) {
            this.world.thunderStrength = packet.getValue();
        }
    }

    // A window opens. Its kind is the name that the program's own container of that kind gives
    // (hidden strings, so the containers themselves are asked); a window with an entity is a
    // horse's, a villager's kind is the one the server's player names, and any other kind shows as a
    // chest. The screen's container takes the window id.
    @Override
    public void visit(OpenWindowPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Player player = this.client.player;
        String kind = packet.getKind();
        NamedIntMap menu = new NamedIntMap(kind, packet.getTitle(), packet.getSlotCount());
        Entity2 owner = packet.getEntityId() != 0 ? this.world.getEntityById(packet.getEntityId()) : null;
        AbstractSlotScreen screen;
        if (owner instanceof Vehicle) {
            screen = new StatusScreen(player.inventory, menu, (Vehicle) owner);
        } else if (kind.equals(ServerPlayer.tradeWindowKind())) {
            this.merchant = new ClientMerchant(player, new Label(packet.getTitle().getText()));
            screen = new ListScreen(player.inventory, this.merchant, this.world);
        } else if (kind.equals(new FurnaceTileEntity().getName())) {
            screen = new SliderWidget3(player.inventory, menu);
        } else if (kind.equals(new FurnaceBlockEntity().getName())) {
            screen = new TitleOverlay(player.inventory, menu);
        } else if (kind.equals(new TileEntityInventory().getName()) || kind.equals(new StringDecoder().getName())) {
            screen = new HeaderWidget(player.inventory, menu);
        } else if (kind.equals(new HopperMinecart(this.world).getName())) {
            screen = new InfoPanel(player.inventory, menu);
        } else if (kind.equals(new WanderingMob().getName())) {
            screen = new BirdRenderer(player.inventory, this.world, new NamedWorldHolder(kind, packet.getTitle()));
        } else if (kind.equals(new TriggerSource(this.world, BlockPos.ZERO).getName())) {
            screen = new StringVault2(player.inventory, this.world);
        } else {
            screen = new ListOverlay(player.inventory, menu);
        }
        this.client.setScreen(screen);
        player.openContainer = screen.container;
        player.openContainer.windowId = packet.getWindowId();
    }

    // How far an entity has broken a block.
    @Override
    public void visit(SlotEntry3 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.sendBlockProgress(packet.getBreakerId(), packet.getPos(), packet.getProgress());
    }

    // An effect on an entity starts or changes: kind, strength, ticks (the longest shown as
    // endless), and whether its particles show.
    @Override
    public void visit(PacketStatus packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = this.world.getEntityById(packet.getEntityId());
        if (entity instanceof LivingEntity) {
            ListItem effect = new ListItem(packet.getStateA() & 255, packet.getCount(), packet.getStateB(), false, packet.isActive());
            effect.setPinned(packet.isEmpty());
            ((LivingEntity) entity).addEffect(effect);
        }
    }

    // An effect on an entity ends.
    @Override
    public void visit(PacketPair packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = this.world.getEntityById(packet.getEntityId());
        if (entity instanceof LivingEntity) {
            ((LivingEntity) entity).removeEffect(packet.getLevel());
        }
    }

    // The entity the camera follows (a spectator's).
    @Override
    public void visit(IntValueMessage packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 entity = packet.resolve(this.world);
        if (entity != null) {
            this.client.viewEntity = entity;
        }
    }

    // A player lies down in the bed at the position.
    @Override
    public void visit(ItemStackUpdate packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Player player = packet.resolve(this.world);
        if (player != null) {
            player.tryStartSleeping(packet.getStack());
        }
    }

    // A scoreboard team: kind 0 adds it, 1 removes it, 2 updates it, 3 and 4 add and remove members.
    @Override
    public void visit(ServerInfoPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        GraphRegistry scoreboard = this.world.getScoreboard();
        ScoreTeam team = packet.getKind() == 0 ? scoreboard.createEntry(packet.getSource()) : scoreboard.findEntry(packet.getSource());
        if (team == null) {
            return;
        }
        if (packet.getKind() == 0 || packet.getKind() == 2) {
            team.setShown(packet.getTitle(), packet.getAuthor(), packet.getDescription(), packet.getRank(), packet.getCategory(), ChatFormat.fromIndex(packet.getLevel()));
        }
        for (Object member : packet.getPages()) {
            if (packet.getKind() == 0 || packet.getKind() == 3) {
                scoreboard.linkEntry((String) member, packet.getSource());
            } else if (packet.getKind() == 4) {
                scoreboard.unlinkEntry((String) member, team);
            }
        }
        if (packet.getKind() == 1) {
            scoreboard.deleteEntry(team);
        }
    }

    // A score: the packet names the player first, then the objective (none: all the player's scores).
    @Override
    public void visit(ScoreboardUpdate packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        GraphRegistry scoreboard = this.world.getScoreboard();
        ProgressEntry objective = scoreboard.getNode(packet.getDisplayName());
        if (packet.getUpdateType() == UpdateType.CHANGE && objective != null) {
            scoreboard.getOrCreateLink(packet.getObjective(), objective).setScore(packet.getValue());
        } else if (packet.getUpdateType() == UpdateType.REMOVE && (objective != null || packet.getDisplayName().isEmpty())) {
            scoreboard.unlink(packet.getObjective(), objective);
        }
    }

    // An objective: mode 0 adds it, 1 removes it, 2 changes its title and display. The client only
    // shows scores, so its objectives take a scorer that counts nothing itself.
    @Override
    public void visit(ResourceEntry packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        GraphRegistry scoreboard = this.world.getScoreboard();
        ProgressEntry objective = packet.getMode() == 0 ? scoreboard.createNode(packet.getName(), RegisteredScorer.trigger) : scoreboard.getNode(packet.getName());
        if (objective == null) {
            return;
        }
        if (packet.getMode() == 1) {
            scoreboard.removeNode(objective);
        } else {
            objective.setTitle(packet.getTitle());
            objective.setKind(packet.getAction());
        }
    }

    // The objective that a display slot shows; an empty name clears the slot.
    @Override
    public void visit(StatusText packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.getScoreboard().setSlot(packet.getCode(), this.world.getScoreboard().getNode(packet.getText()));
    }

    // The world border.
    @Override
    public void visit(Transform2 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        packet.apply(this.world.getTween());
    }

    // A map's colours and markers, into the map's state in the client's world.
    @Override
    public void visit(TileLayer2 packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        packet.applyTo(ChunkDecorator.findChunkDataAt(packet.getLayerId(), this.world));
    }

    // Titles: the HUD has no title display.
    @Override
    public void visit(StatePacket packet) {
    }

    // The tab list's header and footer.
    @Override
    public void visit(PairPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.client.gui.tabList.setObjective(packet.getFirst());
        this.client.gui.tabList.setSecondaryObjective(packet.getSecond());
    }

    // An object (not a mob): its kind is its place in the tracker's table of kinds, and a minecart's
    // kind is the packet's data; data above zero brings the velocity too.
    @Override
    public void visit(SpawnEntityPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        double x = packet.getX() / 32.0D;
        double y = packet.getY() / 32.0D;
        double z = packet.getZ() / 32.0D;
        Class kind = TrackedEntry.SPAWN_KINDS[packet.getType() - 1];
        // A lightning bolt joins the world's weather effects; a falling block's data is its block, an
        // item frame's the way it faces.
        if (kind == SpawnEffect.class) {
            this.world.addEffect(new SpawnEffect(this.world, x, y, z));
            return;
        }
        Entity2 entity = kind == Creature2.class ? Creature2.create(this.world, x, y, z, CreatureKind.values()[packet.getCount()])
            : kind == MinecartEntity.class ? new MinecartEntity(this.world, x, y, z, Block.getStateById(packet.getCount())) : EntityRegistry.create(kind, this.world);
        if (entity == null) {
            return;
        }
        entity.serverPosX = packet.getX();
        entity.serverPosY = packet.getY();
        entity.serverPosZ = packet.getZ();
        entity.setLocationAndAngles(x, y, z, packet.getYaw() * 360 / 256.0F, packet.getPitch() * 360 / 256.0F);
        if (entity instanceof Horse) {
            ((Horse) entity).setType(Direction.byHorizontalIndex(packet.getCount()));
        }
        if (packet.getCount() > 0) {
            entity.setVelocity(packet.getMotionX() / 8000.0D, packet.getMotionY() / 8000.0D, packet.getMotionZ() / 8000.0D);
        }
        this.world.addEntity(packet.getEntityId(), entity);
    }

    // A painting: where it hangs, which way it faces, and its picture.
    @Override
    public void visit(NamedEntitySpawnPacket packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.addEntity(packet.getEntityId(), new VariantEntity(this.world, packet.getData(), packet.getKind(), packet.getName()));
    }

    // Something picked up (x) slides to the one who took it (y) and leaves the world.
    @Override
    public void visit(BlockChange packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        Entity2 item = this.world.getEntityById(packet.getX());
        Entity2 collector = this.world.getEntityById(packet.getY());
        if (item != null && collector != null) {
            this.client.particleManager.addParticle(new TrackingParticle(this.world, item, collector, 0.5F));
            this.world.removeEntity(packet.getX());
        }
    }

    // A server's resource pack, its address and hash: the pack repository fetches and applies it. The
    // fetch waits for the client's thread to show its progress, so it runs here on the network's.
    @Override
    public void visit(StringPairPacket packet) {
        this.client.getResourcePackRepository().ensureEntry(packet.getLabel(), packet.getData());
    }

    // Nothing sends these: ObjectRefPacket, IntPacket2, PacketBase, StringTable.
    @Override
    public void visit(ObjectRefPacket packet) {
    }

    @Override
    public void visit(IntPacket2 packet) {
    }

    @Override
    public void visit(PacketBase packet) {
    }


    @Override
    public void visit(StringTable packet) {
    }

    // These carry no fields: nothing to act on.
    @Override
    public void visit(PaletteSection packet) {
    }

    @Override
    public void visit(BytePacket2 packet) {
    }

    @Override
    public void visit(EncryptedPacket2 packet) {
    }

    @Override
    public void visit(PointRecord packet) {
    }

    @Override
    public void visit(StoredItem packet) {
    }

    @Override
    public void visit(SyncRecord packet) {
    }

    @Override
    public void visit(Marker3 packet) {
    }

    @Override
    public void visit(PlayerListUpdate packet) {
    }

    @Override
    public void visit(Catalog2 packet) {
    }

    @Override
    public void visit(ShortPacket packet) {
    }

    @Override
    public void visit(StackRecord packet) {
    }

    @Override
    public void visit(VoxelShape packet) {
    }

    @Override
    public void visit(IntPacket packet) {
    }

    // One block changed on the server.
    @Override
    public void visit(MoveNotice packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        this.world.setBlockState(packet.getPos(), packet.getState());
    }

    // Several blocks of one chunk changed on the server.
    @Override
    public void visit(MultiBlockChange packet) {
        FrameDispatcher.dispatch(packet, this, this.client);
        for (int index = 0; index < packet.getCount(); ++index) {
            this.world.setBlockState(packet.getPos(index), packet.getState(index));
        }
    }
}
