/*
 * Server-side state of one connected player. It extends Player and also serves as the listener of
 * the open container and as a command sender. Most overrides let Player change the state, then
 * send a packet through connection so the client follows. tickPlayer drains queued entity removals
 * and up to ten ready chunks per tick. tickUpdates sends health, food and experience only when
 * they differ from the last* fields, which other methods reset to force a resend. Fixed text comes
 * from a two-layer DES table at the end, opened lazily through cached call sites.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerPlayer extends Player implements ContainerListener, CommandSender {
    /**
     * Plaintext per table slot, filled the first time decryptString opens that slot.
     */
    private static final String[] stringCache;
    /**
     * Twenty entries from the static block, each still ciphertext for the key its call site passes
     * in.
     */
    private static final String[] stringTable;
    public static boolean assertionsDisabled;
    /**
     * Class key from Bootstrap3, computed once. Every method that reads table text XORs it with
     * its own constant to form a local key.
     */
    private static final long stringKey = Bootstrap3.create(0x4ae75c8f97995d54L ^ 0x7837a5776f6122bbL,
            0xcd24d51355566364L ^ 0x1947a23e8d7bac0L, MethodHandles.lookup().lookupClass())
            .scale(0x19a03c731572228dL ^ 0x19a085b7dfbcdc04L);
    public final Server server;
    /**
     * Holds the game mode. The constructor makes this player its owner, and tickPlayer calls
     * update on it every tick.
     */
    public final Mover gameModeController;
    /**
     * Thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec. A Cipher carries
     * state from init to doFinal, so each thread decrypts with its own.
     */
    private static final Map threadCipherCache = new HashMap(13);
    private static final Logger LOGGER;
    /**
     * Assigned after construction. Most methods send through it without checking; sendRespawn and
     * updateAbilities are the ones that test it for null first.
     */
    public PlayerConnection connection;
    /**
     * Stats store loaded from the player list for this player. addStat and handleSlotUpdate change
     * it, and checkAchievements keeps the seen-biome set in it.
     */
    private final JsonSettingsStore chunkWatcher;
    /**
     * Chunk positions still to send. tickPlayer sends up to ten loaded and populated ones per
     * tick, keeps the rest queued, and drops null entries.
     */
    public final List pendingChunks = Lists.newLinkedList();
    /**
     * Ids of non-player entities the client should remove. tickPlayer sends them all in one
     * packet, and copyFrom carries them over to a new player object.
     */
    private final List pendingEntityIds = Lists.newLinkedList();
    /**
     * Last health plus absorption pushed to health objectives. Starting at Float.MIN_VALUE makes
     * the first tick with any other sum update the scores.
     */
    private float lastDistanceSum = Float.MIN_VALUE;
    /**
     * Last health sent. resetHealthCache sets it back to this sentinel, and other methods set -1,
     * so the next tickUpdates sends a fresh health packet.
     */
    private float lastHealth = -1.0E8F;
    private int lastFoodLevel = -99999999;
    /**
     * Records whether saturation was exactly zero when the last health packet went out. A change
     * in that alone triggers a resend.
     */
    private boolean needsSync = true;
    /**
     * Last experienceTotal sent. Setting it to -1 makes tickUpdates resend experience on its next
     * run.
     */
    private int ticksSinceSync = -99999999;
    public int selectedSlot;
    private int windowId;
    public double trackedPosX;
    public double fallDistance;
    public boolean respawning;
    /**
     * Counts down once per tickPlayer and never stops at zero. While it is positive,
     * attackEntityFrom refuses most damage.
     */
    private int portalCooldown = 60;
    private ChatVisibility chatMode;
    private boolean chatColors = true;
    /**
     * Time of the player's last action, reset by resetActivityTime and read back by
     * getLastActivityTime.
     */
    private long lastActionTime = System.currentTimeMillis();
    /**
     * Starts as a table string. applySettings replaces it with the name from the client's
     * settings.
     */
    private String displayName;
    /**
     * While true, sendAbilities and onSlotChanged send nothing to the client.
     */
    public boolean deathHandled;
    /**
     * Null means the player views from its own body; getCameraEntity turns null into this.
     */
    private Entity2 cameraEntity = null;

    public ServerPlayer(Server server, Element2 world, GameProfile profile, Mover mover) {
        super(world, profile);
        // Local key for the table string that gives displayName its starting value.
        long key = stringKey ^ (0x603e770d523ffc8dL ^ 0x603e6e8365474846L);
        this.displayName = stringSite18(2038607435 ^ 2038604474, 0x6a0ac867e9b1381dL ^ 0x9b98518014ba2a2L ^ key);
        // The mode controller is linked back to this player before anything else uses it.
        mover.owner = this;
        this.gameModeController = mover;
        BlockPos pos = world.getSpawnPoint();
        // Only a world with sky and not in ADVENTURE mode spreads spawns. Otherwise the player
        // starts on the world spawn point.
        if (!world.provider.hasNoSky() && world.getWorldInfo().getMode() != ConfigEntry.ADVENTURE) {
            // The spread radius z is the server's spawn radius minus 6, but at least 5. It is then
            // lowered to the floored margin at the spawn, or to 1 when that margin is 1 or less.
            // For example, a radius of 10 gives 5; a margin of 3.7 floors to 3, so z becomes 3 and
            // each offset is nextInt(6) - 3, from -3 to 2. Since z never falls below 1, nextInt
            // always gets a positive bound.
            int z = Math.max(5, server.getSpawnRadius() - 6);
            int x = MathHelper.floorDouble(world.getTween().marginAt(pos.getX(), pos.getZ()));
            if (x < z) {
                z = x;
            }
            if (x <= 1) {
                z = 1;
            }

            pos = world.getTopSolid(pos.add(this.random.nextInt(z * 2) - z, 0, this.random.nextInt(z * 2) - z));
        }

        this.server = server;
        // The stats file is keyed by this player, so stat changes below land in this player's own
        // record.
        this.chunkWatcher = server.getPlayerList().getStatsFile((Player) this);
        this.stepHeight = 0.0F;
        // Adding 0.5 to x and z centres the player on the chosen block.
        this.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);

        // Lift the player until the spawn position is free of collisions.
        while (!world.getCollisions(this, this.getBoundingBox()).isEmpty() && this.posY < 255.0) {
            // The posY < 255.0 bound ends the climb even when every position up the column
            // collides.
            this.setPosition(this.posX, this.posY + 1.0, this.posZ);
        }

    }

    /**
     * Sends a name and its data as one StringPairPacket to this player only.
     */
    public void dataSync(String name, String data) {
        this.connection.sendPacket(new StringPairPacket(name, data));
    }

    @Override
    public void setItemInUse(ItemStack item, int id) {
        super.setItemInUse(item, id);
        // Only an item whose use action is EAT makes the tracker send this entity's status byte 3
        // to the players watching it.
        if (item != null && item.getItem() != null && item.getItem().getUseAction(item) == EffectCategory.EAT) {
            this.getServerWorld().getTracker().sendPacket(this, new PacketEntityTarget(this, (byte) 3));
        }

    }

    public Entity2 getCameraEntity() {
        // With no camera set, the player itself is the camera.
        return this.cameraEntity == null ? this : this.cameraEntity;
    }

    public void sendAbilities() {
        if (this.deathHandled) {
            return;
        }

        // Sends the carried stack with window and slot -1. Despite the method's name, no abilities
        // packet is sent here.
        this.connection.sendPacket(new EntityRefPacket(-1, -1, this.inventory.getCarried()));
    }

    @Override
    public void mountEntity(Entity2 target) {
        // The old mount is kept so the packet and the teleport are sent only when the mount
        // actually changes.
        Entity2 prevTarget = this.ridingEntity;
        super.mountEntity(target);
        if (target != prevTarget) {
            this.connection.sendPacket(new PacketPlayerState(0, this, this.ridingEntity));
            // Teleporting to the current position makes the client take the server's position
            // after the mount change.
            this.connection.teleport(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
        }

    }

    @Override
    public void handleSlotUpdate(Unit slot) {
        if (slot != null) {
            // Sets the stat to 0 in the stats store and zeroes this player's score in every
            // objective with the stat's criteria. Stats are sent only if the store reports
            // changes. A null stat does nothing.
            this.chunkWatcher.setValue(this, slot, 0);
            for (ProgressEntry objective : (Collection<ProgressEntry>) this.world.getScoreboard().getObjectives(slot.getCriteria())) {
                this.world.getScoreboard().getScore(this.getName(), objective).setScore(0);
            }

            if (this.chunkWatcher.isDirty()) {
                this.chunkWatcher.sendStats(this);
            }
        }

    }

    @Override
    protected void respawnIfDead() {
        // A spectator has its effect data reset and is made invisible instead of running Player's
        // check. Either way the tracker then updates this player for its watchers.
        if (this.isSpectator()) {
            this.resetEffectData();
            this.setInvisible(true);
        } else {
            super.respawnIfDead();
        }

        this.getServerWorld().getTracker().updatePlayer(this);
    }

    public JsonSettingsStore getChunkWatcher() {
        return this.chunkWatcher;
    }

    @Override
    public boolean attackEntityFrom(ExprNode source, float damage) {
        long key = stringKey ^ (0x56a636d536e3d118L ^ 0x56a65974d0ff19ddL);
        if (this.isEntityInvulnerable(source)) {
            return false;
        } else {
            // True unless the server is dedicated, PvP is on and the source's name equals a table
            // string. While portalCooldown is above 0, such damage is refused; only
            // creativePiercing gets through regardless.
            boolean invulnerableDamage = !this.server.isDedicated() || !this.isAllowedToSpawn()
                    || !stringSite0(1789301509 ^ 1789299047, 0xb6edcdb7478c70c6L ^ 0xcdd5069f00eb00f6L ^ key).equals(source.name);

            if (invulnerableDamage && this.portalCooldown > 0 && source != ExprNode.creativePiercing) {
                return false;
            } else {
                // For StringReference sources, damage is refused when its entity is a player this
                // one may not attack, or an arrow shot by such a player. With PvP off, canAttack
                // is always false.
                if (source instanceof StringReference) {
                    Entity2 sourceEntity = source.getEntity();
                    if (sourceEntity instanceof Player && !this.canAttack((Player) sourceEntity)) {
                        return false;
                    }

                    if (sourceEntity instanceof ArrowEntity) {
                        ArrowEntity arrow = (ArrowEntity) sourceEntity;
                        if (arrow.shooter instanceof Player && !this.canAttack((Player) arrow.shooter)) {
                            return false;
                        }
                    }
                }

                return super.attackEntityFrom(source, damage);
            }
        }
    }

    @Override
    public void openContainer(Vehicle container, ItemContainer slotContainer) {
        long key = stringKey ^ (0x4f2ad0e00112a7e9L ^ 0x4f2a8d6c2309aa3aL);
        // Any other open window is closed first, so the client never has two windows open at once.
        if (this.openContainer != this.inventoryContainer) {
            this.closeScreen();
        }

        this.advanceWindowId();
        // The window id sent here is also set on the new container below, so later slot and
        // property packets carry an id the client knows.
        this.connection.sendPacket(new OpenWindowPacket(this.windowId,
                stringSite1(-1163732826 ^ -1163754552, 0x964252b57bf66e67L ^ 0xa9b7085af72c1a40L ^ key),
                slotContainer.getSettings(), slotContainer.getSize(), container.getEntityId()));
        this.openContainer = new ArmorContainer(this.inventory, slotContainer, container, this);
        this.openContainer.windowId = this.windowId;
        this.openContainer.addListener((ContainerListener) this);
    }

    @Override
    public void sendSpectateUpdate(Entity2 target) {
        this.getServerWorld().getTracker().sendPacket(this, new PacketEntityTarget(target, (byte) 5));
    }

    @Override
    public void travelToDimension(int targetDim) {
        if (this.dimension == 1 && targetDim == 1) {
            this.addStat(Achievements.endExit);
            this.world.despawnEntity(this);
            this.respawning = true;
            this.connection.sendPacket(new StringTable3(4, 0.0F));
            return;
        }

        // From 0 to 1, the player is first teleported to the target world's entrance if there is
        // one. All other moves award the portal stat instead.
        if (this.dimension == 0 && targetDim == 1) {
            this.addStat(Achievements.endEntry);
            BlockPos spawnPos = this.server.getWorld(targetDim).getEntrancePos();
            if (spawnPos != null) {
                this.connection.teleport(spawnPos.getX(), spawnPos.getY(), spawnPos.getZ(), 0.0F, 0.0F);
            }

            targetDim = 1;
        } else {
            this.addStat(Achievements.portal);
        }

        this.server.getPlayerList().transferToDimension(this, targetDim);
        // The -1 sentinels make the next tickUpdates send experience, health and food again in the
        // new dimension.
        this.ticksSinceSync = -1;
        this.lastHealth = -1.0F;
        this.lastFoodLevel = -1;
    }

    @Override
    public void copyFrom(Player original, boolean death) {
        // Copying from an older player object resets the same sentinels. It also takes over that
        // player's queued entity removals so they are still sent. The original must be a
        // ServerPlayer, or the cast throws.
        super.copyFrom(original, death);
        this.ticksSinceSync = -1;
        this.lastHealth = -1.0F;
        this.lastFoodLevel = -1;
        this.pendingEntityIds.addAll(((ServerPlayer) original).pendingEntityIds);
    }

    public Element2 getServerWorld() {
        return (Element2) this.world;
    }

    @Override
    public void onLeaveCombat() {
        super.onLeaveCombat();
        // Combat end is sent to this player's own client as a StateMessage of kind END.
        this.connection.sendPacket(new StateMessage(this.getCombatTracker(), StateMessage.Kind.END));
    }

    public Node getRespawnPosition() {
        // Always null in this class.
        return null;
    }

    @Override
    public void sendPosition(double x, double y, double z) {
        // Only the position changes; the current yaw and pitch are sent unchanged.
        this.connection.teleport(x, y, z, this.yaw, this.pitch);
    }

    @Override
    public void handleItemSwing(ItemStack item) {
        long key = stringKey ^ (0xe855bfb84997bcb1L ^ 0xe8559d93afc07b80L);
        // Using a written book sends an empty payload on a table-named channel.
        if (item.getItem() == Items.writtenBook) {
            this.connection.sendPacket(new NamedPayloadPacket2(
                    stringSite2(-1292254467 ^ -1292243027, 0x30b9580744084d26L ^ 0x1b46ef6c2b6605d9L ^ key),
                    new ProtocolByteBuf(Unpooled.buffer())));
        }

    }

    @Override
    public void sendMessage(Node message) {
        this.connection.sendPacket(new AttachmentPacket(message));
    }

    @Override
    public void setHandler(ChatMessage2 message) {
        // Chat of this type is sent the same way as any other message node.
        this.sendMessage(message);
    }

    @Override
    public Vector3 getConfig() {
        return new Vector3(this.posX, this.posY, this.posZ);
    }

    // Whether the player is told what the commands did.
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public World getRules() {
        return this.world;
    }

    @Override
    public Entity2 getEntity() {
        return this;
    }

    @Override
    public ChatMessage2 getHandler() {
        // The display name stands for this sender in command output.
        return this.getDisplayName();
    }

    @Override
    public String getTitle() {
        return this.getName();
    }

    // The results of the commands the player runs go to the scoreboard values its stats name.
    @Override
    public void setSlot(ChangeKind kind, int value) {
        this.getStore().applyEntry(this, kind, value);
    }

    protected void checkAchievements() {
        // The biome is looked up at the floored x and z, with y fixed at 0.
        String currentBiomeName = this.world.getBiome(new BlockPos(MathHelper.floorDouble(this.posX), 0, MathHelper.floorDouble(this.posZ))).name;
        JsonStringSet seenBiomes = (JsonStringSet) this.getChunkWatcher().getProgress(Achievements.allBiomes);
        // The seen-biome set is created on first use and stored as the progress of the allBiomes
        // achievement.
        if (seenBiomes == null) {
            seenBiomes = (JsonStringSet) this.getChunkWatcher().setProgress(Achievements.allBiomes, new JsonStringSet());
        }

        seenBiomes.add(currentBiomeName);
        RegistryEntry parent = Achievements.allBiomes.parent;
        // The size check is a quick test before the full match. The seen set can hold names not in
        // Biome.biomeSet, so every biome must be matched by name. For example, with biomes
        // {plains, desert} and seen {plains, desert, ocean}, the size 3 passes, both biomes are
        // removed from the copy, and the achievement is awarded. The parent achievement must
        // already be held, unless there is none.
        if ((parent == null || this.getChunkWatcher().contains(parent)) && seenBiomes.size() >= Biome.biomeSet.size()) {
            HashSet biomes = Sets.newHashSet(Biome.biomeSet);
            Iterator seenIterator = seenBiomes.iterator();

            while (seenIterator.hasNext()) {
                String biomeName = (String) seenIterator.next();
                Iterator it = biomes.iterator();

                while (it.hasNext()) {
                    Biome biome = (Biome) it.next();
                    if (biome.name.equals(biomeName)) {
                        it.remove();
                    }
                }

                // Stops early once every biome has been matched.
                if (biomes.isEmpty()) {
                    break;
                }
            }

            if (biomes.isEmpty()) {
                this.addStat(Achievements.allBiomes);
            }
        }

    }

    @Override
    public void setExpLevel(int levels) {
        // -1 forces an experience packet on the next tickUpdates.
        super.setExpLevel(levels);
        this.ticksSinceSync = -1;
    }

    @Override
    protected void sendInventoryUpdate(ListItem statusEffect) {
        super.sendInventoryUpdate(statusEffect);
        // After Player handles the effect, the client is told through a PacketPair with this
        // entity's id.
        this.connection.sendPacket(new PacketPair(this.getEntityId(), statusEffect));
    }

    @Override
    public void onSpectatorTarget(Entity2 target) {
        // The tracker sends this entity's status byte 4 to its watchers.
        this.getServerWorld().getTracker().sendPacket(this, new PacketEntityTarget(target, (byte) 4));
    }

    // A villager's trading window: its kind, and the channel that its offers go on; the client's
    // handler knows them by these.
    static String tradeWindowKind() {
        // With no local key here, the key argument is built inline from stringKey and a fixed XOR;
        // tradeChannel uses the same offset.
        return stringSite3(2041315749 ^ 2041335814, 0xe32682901eeb9630L ^ 0xaa29617967417017L ^ stringKey ^ (0x3e96f30f60277d47L ^ 0x3e96c48bb710e858L));
    }

    static String tradeChannel() {
        return stringSite4(-250024437 ^ -250046799, 0xef9a090e783e50efL ^ 0x8acb7a7f0eff9fcdL ^ stringKey ^ (0x3e96f30f60277d47L ^ 0x3e96c48bb710e858L));
    }

    @Override
    public void openWindow(ClickListener frame) {
        this.advanceWindowId();
        // The trading container gets the new window id before any packet that refers to it.
        this.openContainer = new PlayerContainer(this.inventory, frame, this.world);
        this.openContainer.windowId = this.windowId;
        this.openContainer.addListener((ContainerListener) this);
        TradeInventory tradeInventory = ((PlayerContainer) this.openContainer).getSlots();
        Node title = new TextMessage(frame.getTitle().getLabel());
        this.connection.sendPacket(new OpenWindowPacket(this.windowId, tradeWindowKind(), title, tradeInventory.getSize()));
        EntryList4 offers = frame.getSavedStates(this);
        if (offers != null) {
            ProtocolByteBuf buf = new ProtocolByteBuf(Unpooled.buffer());
            // The window id goes in front of the offers so the client can match them to the window
            // just opened.
            buf.writeInt(this.windowId);
            offers.write(buf);
            this.connection.sendPacket(new NamedPayloadPacket2(tradeChannel(), buf));
        }

    }

    @Override
    protected void sendStatusUpdate(ListItem statusEffect) {
        super.sendStatusUpdate(statusEffect);
        // Effect updates reach the client as a PacketStatus for this entity.
        this.connection.sendPacket(new PacketStatus(this.getEntityId(), statusEffect));
    }

    public void resetHealthCache() {
        // The next tickUpdates sees a health difference and resends health, food and saturation.
        this.lastHealth = -1.0E8F;
    }

    public void sendContainerContents(Container container) {
        // Reuses onListChanged, so the full stack list and the carried stack are both sent.
        this.onListChanged(container, container.getStacks());
    }

    @Override
    public void setGameMode(ConfigEntry gameMode) {
        this.gameModeController.setState(gameMode);
        // StringTable3 with 3 carries the new mode id to the client.
        this.connection.sendPacket(new StringTable3(3, (float) gameMode.getId()));
        // Spectators are dismounted; any other mode returns the camera to the player itself.
        // sendRespawn then sends abilities when connected, and effects are marked for resending.
        if (gameMode == ConfigEntry.SPECTATOR) {
            this.mountEntity((Entity2) null);
        } else {
            this.setCamera(this);
        }

        this.sendRespawn();
        this.markEffectsDirty();
    }

    public void tickGameRules() {
        if (this.riddenByEntity != null) {
            // The rider is remounted on this player, which sends the mount again.
            this.riddenByEntity.mountEntity(this);
        }

        // A sleeping player updates abilities with flying true, which also sends the status and
        // the teleport.
        if (this.sleeping) {
            this.updateAbilities(true, false, false);
        }

    }

    @Override
    public void onListChanged(Container container, List items) {
        // The whole list goes first, then the carried stack with window and slot -1.
        this.connection.sendPacket(new ItemListPacket(container.windowId, items));
        this.connection.sendPacket(new EntityRefPacket(-1, -1, this.inventory.getCarried()));
    }

    @Override
    protected void updateFallState(double y, boolean onGround, Block block, BlockPos pos) {
    }

    @Override
    public BlockPos getOwner() {
        // Position of the player raised half a block, rounded to a block.
        return new BlockPos(this.posX, this.posY + 0.5, this.posZ);
    }

    @Override
    public void onDeath(ExprNode source) {
        long key = stringKey ^ (0x8279e7b4b33facd4L ^ 0x8279c584799611cfL);
        // Death messages depend on a table-named game rule. With no team, or a team whose category
        // is ALWAYS, the message goes to everyone. HIDE_FOR_OTHER_TEAMS sends it to this player's
        // team, and HIDE_FOR_OWN_TEAM to the other teams. Any other category sends nothing.
        if (this.world.getGameRules().getBoolean(stringSite5(-1131457695 ^ -1131472109, 0xe6e186382891204fL ^ 0xb0b24324298c77b9L ^ key))) {
            ProgressCriterion criteria = this.getTeam();
            if (criteria != null && criteria.getCategory() != CriterionCategory.ALWAYS) {
                if (criteria.getCategory() == CriterionCategory.HIDE_FOR_OTHER_TEAMS) {
                    this.server.getPlayerList().sendToTeam(this, this.getCombatTracker().getDeathMessage());
                } else if (criteria.getCategory() == CriterionCategory.HIDE_FOR_OWN_TEAM) {
                    this.server.getPlayerList().sendToOtherTeams(this, this.getCombatTracker().getDeathMessage());
                }
            } else {
                this.server.getPlayerList().broadcast(this.getCombatTracker().getDeathMessage());
            }
        }

        // The inventory is dropped unless a second table-named game rule is true.
        if (!this.world.getGameRules().getBoolean(stringSite6(1621067703 ^ 1621086977, 0x88111b476bd456b2L ^ 0x88c3ec795da41d8cL ^ key))) {
            this.inventory.dropAll();
        }

        for (ProgressEntry objective : (Collection<ProgressEntry>) this.world.getScoreboard().getObjectives(RegisteredScorer.deaths)) {
            this.world.getScoreboard().getScore(this.getName(), objective).increment();
        }

        LivingEntity killer = this.getKiller();
        if (killer != null) {
            // The killer's registry entry, when there is one, gives the stat this player earns.
            // The killer is then credited with this player's scoreValue.
            EntityRegistry.EntityInfo meta = (EntityRegistry.EntityInfo) EntityRegistry.registryInfo.get(EntityRegistry.idOf(killer));
            if (meta != null) {
                this.addStat(meta.secondaryKey);
            }

            killer.awardKill(this, this.scoreValue);
        }

        // Afterwards the death count rises, the since-death stat is reset to 0, and the combat
        // tracker starts over.
        this.addStat(Registry.deathCount);
        this.handleSlotUpdate(Registry.sinceDeath);
        this.getCombatTracker().reset();
    }

    public void applySettings(ConfigPacket settings) {
        this.displayName = settings.getName();
        this.chatMode = settings.getKind();
        this.chatColors = settings.isEnabled();
        // The client's flags byte is stored in data watcher index 10 so it reaches other watchers.
        this.getDataWatcher().update(10, Byte.valueOf((byte) settings.getFlags()));
    }

    @Override
    public void setCameraTarget(Entity2 entity) {
        // Only spectators move their camera to the target; in other modes Player handles it.
        if (this.gameModeController.getState() == ConfigEntry.SPECTATOR) {
            this.setCamera(entity);
        } else {
            super.setCameraTarget(entity);
        }

    }

    @Override
    public void closeScreen() {
        // The client is told to close the current window before the server side clears it.
        this.connection.sendPacket(new CloseWindowPacket(this.openContainer.windowId));
        this.clearWindow();
    }

    @Override
    public void writeEntityToNBT(CompoundTag nbt) {
        long key = stringKey ^ (0x19d02fcc72570e58L ^ 0x19d033204cba8265L);
        super.writeEntityToNBT(nbt);
        // The game mode is saved as its id under a table key.
        nbt.setInt(stringSite7(-1659519322 ^ -1659505155, 0xa669ac17ff19d0e9L ^ 0xcd33b17c05953519L ^ key),
                this.gameModeController.getState().getId());
    }

    @Override
    public boolean canAttack(Player humanEntity) {
        // With PvP off, no player can be attacked; otherwise Player decides.
        return !this.isAllowedToSpawn() ? false : super.canAttack(humanEntity);
    }

    @Override
    public boolean isSpectator() {
        return this.gameModeController.getState() == ConfigEntry.SPECTATOR;
    }

    @Override
    public void sendRespawn() {
        // Nothing is sent, and respawnIfDead does not run, until a connection exists.
        if (this.connection != null) {
            this.connection.sendPacket(new AbilitiesPacket(this.abilities));
            this.respawnIfDead();
        }
    }

    private void sendChunkPacket(TileEntity element) {
        if (element != null) {
            // A tile entity without a packet sends nothing.
            Packet packet = element.getInventory();
            if (packet != null) {
                this.connection.sendPacket(packet);
            }

        }
    }

    @Override
    public void updateAbilities(boolean isFlying, boolean isSlowMove, boolean isInstaBuild) {
        // The status byte 2 goes to watchers before abilities change, and the teleport afterwards
        // keeps the client's position in line.
        if (this.isSleeping()) {
            this.getServerWorld().getTracker().sendPacket(this, new PacketEntityTarget(this, (byte) 2));
        }

        super.updateAbilities(isFlying, isSlowMove, isInstaBuild);
        if (this.connection != null) {
            this.connection.teleport(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
        }

    }

    @Override
    public void readEntityFromNBT(CompoundTag nbt) {
        long key = stringKey ^ (0xbb319143298b0e1cL ^ 0xbb31d3e994884beaL);
        super.readEntityFromNBT(nbt);
        // The game mode is read back only when the key is present with the type 99 given. A forced
        // server default overrides the stored id.
        if (nbt.hasKey(stringSite8(-1468178710 ^ -1468176801, 0xc2305a65e6bc7a78L ^ 0xf68c8b08f0b1a5abL ^ key), 99)) {
            if (Server.getInstance().isGameModeForced()) {
                this.gameModeController.setState(Server.getInstance().getDefaultGameMode());
            } else {
                this.gameModeController.setState(ConfigEntry.byId(
                        nbt.getInt(stringSite9(596592949 ^ 596603264, 0x358787f2a0c0ca1aL ^ 0x13b569fb6cd15c9L ^ key))));
            }
        }

    }

    public void resetActivityTime() {
        // Uses Server's clock, while the field's first value comes from System.currentTimeMillis.
        this.lastActionTime = Server.currentTimeMillis();
    }

    public long getLastActivityTime() {
        return this.lastActionTime;
    }

    private boolean isAllowedToSpawn() {
        // Returns the server's PvP flag; canAttack and attackEntityFrom treat it as that switch.
        return this.server.isPvpEnabled();
    }

    public void setMovementInput(float movementX, float movementZ, boolean jumping, boolean sprinting) {
        // Input is applied only while riding. A value outside -1 to 1 leaves the old one in place,
        // so 1.5 for movementX keeps the current strafing. Jumping and sprinting are always
        // applied while riding.
        if (this.ridingEntity != null) {
            if (movementX >= -1.0F && movementX <= 1.0F) {
                this.moveStrafing = movementX;
            }

            if (movementZ >= -1.0F && movementZ <= 1.0F) {
                this.moveForward = movementZ;
            }

            this.isJumping = jumping;
            this.setSprinting(sprinting);
        }

    }

    public void clearWindow() {
        // The carried stack is dropped before the view falls back to the player's own inventory.
        this.openContainer.dropCarried((Player) this);
        this.openContainer = this.inventoryContainer;
    }

    @Override
    public void displayGui(Describable inventory) {
        this.advanceWindowId();
        // The renderer from the inventory becomes the open container, with the new window id set
        // before listening starts.
        this.connection.sendPacket(new OpenWindowPacket(this.windowId, inventory.getName(), inventory.getSettings()));
        this.openContainer = inventory.createRenderer(this.inventory, this);
        this.openContainer.windowId = this.windowId;
        this.openContainer.addListener((ContainerListener) this);
    }

    private void advanceWindowId() {
        // Cycles through 1 to 100: 0 becomes 1, 99 becomes 100 and 100 wraps to 1, so ids stay
        // between 1 and 100.
        this.windowId = this.windowId % 100 + 1;
    }

    @Override
    public void onSlotChanged(Container container, int slotId, ItemStack itemStack) {
        // Slots of type SlotGroup2 are not sent, and nothing is sent once deathHandled is set.
        if (!(container.getSlot(slotId) instanceof SlotGroup2) && !this.deathHandled) {
            this.connection.sendPacket(new EntityRefPacket(container.windowId, slotId, itemStack));
        }

    }

    @Override
    public void openContainer(ItemContainer container) {
        long key = stringKey ^ (0xe21e8432a7abcb11L ^ 0xe21ec3760e2a1f66L);
        if (this.openContainer != this.inventoryContainer) {
            this.closeScreen();
        }

        if (container instanceof Stateful) {
            Stateful itemHandle = (Stateful) container;
            // A ready Stateful container whose state this player cannot open is refused unless the
            // player is a spectator. Chat type byte 2 carries a table message with the container's
            // settings as argument, a MaterialInfo at the player's position follows, and the
            // method returns before a window id is used.
            if (itemHandle.isReady() && !this.canOpen(itemHandle.getState()) && !this.isSpectator()) {
                this.connection.sendPacket(new AttachmentPacket(new ChatMessage(
                        stringSite15(-2099030201 ^ -2099025829, 0x8a9df37c07ee62d1L ^ 0x97b3facd3a55ab23L ^ key),
                        new Object[]{container.getSettings()}), (byte) 2));
                this.connection.sendPacket(new MaterialInfo(
                        stringSite16(1691560101 ^ 1691578494, 0xe19ef7732f6fd9f1L ^ 0xd8410c611f43f7c1L ^ key),
                        this.posX, this.posY, this.posZ, 1.0F, 1.0F));
                return;
            }
        }

        this.advanceWindowId();
        // Describable containers supply their own name and renderer. Any other container opens
        // under a table window kind inside a TiledLayout.
        if (container instanceof Describable) {
            this.connection.sendPacket(new OpenWindowPacket(this.windowId, ((Describable) container).getName(), container.getSettings(), container.getSize()));
            this.openContainer = ((Describable) container).createRenderer(this.inventory, this);
        } else {
            this.connection.sendPacket(new OpenWindowPacket(this.windowId,
                    stringSite17(1680916774 ^ 1680929130, 0x7d9b469e22dc9a18L ^ 0x42c184271a015cb1L ^ key),
                    container.getSettings(), container.getSize()));
            this.openContainer = new TiledLayout(this.inventory, container, this);
        }

        this.openContainer.windowId = this.windowId;
        this.openContainer.addListener((ContainerListener) this);
    }

    public String getServerAddress() {
        String clientAddress = this.connection.networkManager.getRemoteAddress().toString();
        clientAddress = clientAddress.substring(clientAddress.indexOf("") + 1);
        return clientAddress.substring(0, clientAddress.indexOf(""));
    }

    @Override
    public void applyTemplate(TemplateBlocks sign) {
        // Sends a ComponentPacket for the sign's position to this player.
        this.connection.sendPacket(new ComponentPacket(sign.getPosition()));
    }

    public void setCamera(Entity2 entity) {
        Entity2 previousTarget = this.getCameraEntity();
        // A null entity means the player itself. The client hears about the camera only when it
        // actually changes, and then is moved to the camera's position.
        this.cameraEntity = (Entity2) (entity == null ? this : entity);
        if (previousTarget != this.cameraEntity) {
            this.connection.sendPacket(new IntValueMessage(this.cameraEntity));
            this.sendPosition(this.cameraEntity.posX, this.cameraEntity.posY, this.cameraEntity.posZ);
        }

    }

    @Override
    public void addExperienceLevel(int levels) {
        super.addExperienceLevel(levels);
        this.ticksSinceSync = -1;
    }

    @Override
    public boolean isTrackedBy(ServerPlayer viewer) {
        // A spectating viewer tracks this player only while this player's camera is itself. A
        // spectator is hidden from non-spectators, and other cases go to Player.
        if (viewer.isSpectator()) {
            return this.getCameraEntity() == this;
        }

        if (this.isSpectator()) {
            return false;
        }

        return super.isTrackedBy(viewer);
    }

    @Override
    public void onPropertyChanged(Container container, int property, int value) {
        // Forwards one container property as a DimensionsPacket tagged with the window id.
        this.connection.sendPacket(new DimensionsPacket(container.windowId, property, value));
    }

    @Override
    public void onEnterCombat() {
        super.onEnterCombat();
        this.connection.sendPacket(new StateMessage(this.getCombatTracker(), StateMessage.Kind.BEGIN));
    }

    @Override
    public void onPickup(Entity2 entity, int count) {
        super.onPickup(entity, count);
        // Watchers are told which entity was picked up and by whom. broadcastChanges then pushes
        // the inventory change to this client.
        this.getServerWorld().getTracker().sendUpdate(entity, new BlockChange(entity.getEntityId(), this.getEntityId()));
        this.openContainer.broadcastChanges();
    }

    public void addTrackedEntity(Entity2 entity) {
        // A player is removed from the client at once; other entities wait for the batched packet
        // in tickPlayer.
        if (entity instanceof Player) {
            this.connection.sendPacket(new DestroyEntitiesPacket(new int[]{entity.getEntityId()}));
        } else {
            this.pendingEntityIds.add(Integer.valueOf(entity.getEntityId()));
        }

    }

    @Override
    protected void sendStatusUpdateWithFlag(ListItem statusEffect, boolean requiresAdd) {
        super.sendStatusUpdateWithFlag(statusEffect, requiresAdd);
        // Like sendStatusUpdate, the client receives a PacketStatus after Player has handled the
        // effect.
        this.connection.sendPacket(new PacketStatus(this.getEntityId(), statusEffect));
    }

    @Override
    public void addStat(Object value, int amount) {
        // Stats arrive as Object and are cast to Unit, so any other type throws. A null stat is
        // ignored. The amount is added to the stats store and to every objective with the stat's
        // criteria, and stats are sent only when the store reports changes.
        Unit stat = (Unit) value;
        if (stat != null) {
            this.chunkWatcher.increaseValue(this, stat, amount);
            for (ProgressEntry objective : (Collection<ProgressEntry>) this.world.getScoreboard().getObjectives(stat.getCriteria())) {
                this.world.getScoreboard().getScore(this.getName(), objective).increaseScore(amount);
            }

            if (this.chunkWatcher.isDirty()) {
                this.chunkWatcher.sendStats(this);
            }
        }

    }

    public void addOpenContainerListener() {
        this.openContainer.addListener((ContainerListener) this);
    }

    @Override
    public void sendSpawnPosition(Node pos) {
        // Sent as an AttachmentPacket, the same packet type used for chat messages.
        this.connection.sendPacket(new AttachmentPacket(pos));
    }

    @Override
    protected void finishUsingItem() {
        // The status byte 9 is sent to this player before Player finishes the item.
        this.connection.sendPacket(new PacketEntityAction(this, (byte) 9));
        super.finishUsingItem();
    }

    @Override
    public Player.SleepResult tryStartSleeping(BlockPos pos) {
        Player.SleepResult error = super.tryStartSleeping(pos);
        // On success the same packet goes to watchers through the tracker and to this player's own
        // connection, with a teleport between them.
        if (error == Player.SleepResult.SUCCESS) {
            ItemStackUpdate packet = new ItemStackUpdate(this, pos);
            this.getServerWorld().getTracker().sendUpdate(this, packet);
            this.connection.teleport(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
            this.connection.sendPacket(packet);
        }

        return error;
    }

    public ChatVisibility getChatMode() {
        return this.chatMode;
    }

    public void updateTouchingBlocks(double y, boolean onGround) {
        int x = MathHelper.floorDouble(this.posX);
        // Looks 0.2 below the feet: at posY 64.0 that is floor(63.8), block y 63.
        int y1 = MathHelper.floorDouble(this.posY - (double) 0.2F);
        int z = MathHelper.floorDouble(this.posZ);
        BlockPos pos = new BlockPos(x, y1, z);
        Block block = this.world.getBlockState(pos).getBlock();
        if (block.getMaterial() == Material.air) {
            Block below = this.world.getBlockState(pos.down()).getBlock();
            // When that block is air and the one below is one of the three listed block types, the
            // lower block becomes the one passed on.
            if (below instanceof PaneConnectBlock || below instanceof PaneBlock2 || below instanceof PaneBlock) {
                pos = pos.down();
                block = this.world.getBlockState(pos).getBlock();
            }
        }

        super.updateFallState(y, onGround, block, pos);
    }

    @Override
    public boolean check(int level, String command) {
        long key = stringKey ^ (0xecbc129dab3659f3L ^ 0xecbc501a9e32a064L);
        // The first table command is allowed on any server that is not dedicated.
        if (stringSite10(-645122697 ^ -645134023, 0x3d484d5e596e4174L ^ 0x1adc2a9bbcfca63cL ^ key).equals(command)
                && !this.server.isDedicated()) {
            return true;
        }

        // These four table commands are allowed to every player.
        if (stringSite11(1510730284 ^ 1510714821, 0x73ef50a880d754eeL ^ 0x499db54f02ca4808L ^ key).equals(command)
                || stringSite12(595025017 ^ 595017607, 0x3c4fd8065a13ce88L ^ 0x19f2ba4069eb767cL ^ key).equals(command)
                || stringSite13(1497957172 ^ 1497964036, 0x316eb46048975890L ^ 0x67f3cdab63f21ea2L ^ key).equals(command)
                || stringSite14(1941259085 ^ 1941248418, 0xbbcd14c27c98d04L ^ 0x35ca9fb8609d8ce8L ^ key).equals(command)) {
            return true;
        }

        if (!this.server.getPlayerList().isOperator(this.getGameProfile())) {
            return false;
        }

        ProfileRecord entry = (ProfileRecord) this.server.getPlayerList().getOperators().getEntry(this.getGameProfile());
        // An operator's own entry level decides first; without one, the server's op permission
        // level applies. The check passes when that level is at least the requested one.
        if (entry != null) {
            return entry.getIndex() >= level;
        }

        return this.server.getOpPermissionLevel() >= level;
    }

    @Override
    public void tickPlayer() {
        this.gameModeController.update();
        // The cooldown keeps decreasing below zero; only its sign matters to attackEntityFrom.
        --this.portalCooldown;
        if (this.xpCooldown > 0) {
            --this.xpCooldown;
        }

        this.openContainer.broadcastChanges();
        // A container this player may no longer use is closed on the server side.
        if (!this.world.isRemote && !this.openContainer.canUse(this)) {
            this.closeScreen();
            this.openContainer = this.inventoryContainer;
        }

        while (!this.pendingEntityIds.isEmpty()) {
            // Math.min with Integer.MAX_VALUE leaves the size unchanged, so one array holds every
            // queued id. The inner loop removes each id as it copies it, leaving the list empty
            // after one packet.
            int[] entityIds = new int[Math.min(this.pendingEntityIds.size(), Integer.MAX_VALUE)];
            int index = 0;
            Iterator entityIterator = this.pendingEntityIds.iterator();

            while (entityIterator.hasNext() && index < entityIds.length) {
                entityIds[index++] = (Integer) entityIterator.next();
                entityIterator.remove();
            }

            this.connection.sendPacket(new DestroyEntitiesPacket(entityIds));
        }

        if (!this.pendingChunks.isEmpty()) {
            ArrayList chunks = Lists.newArrayList();
            Iterator chunkIterator = this.pendingChunks.iterator();
            ArrayList tileEntityInfo = Lists.newArrayList();

            // At most ten chunks are sent per tick.
            while (chunkIterator.hasNext() && chunks.size() < 10) {
                GridPos pendingChunk = (GridPos) chunkIterator.next();
                if (pendingChunk != null) {
                    // Chunk row and col are shifted by 4 to block coordinates. Row 2, col -1 gives
                    // block (32, 0, -16). An unloaded or unpopulated chunk stays queued.
                    if (this.world.isBlockLoaded(new BlockPos(pendingChunk.row << 4, 0, pendingChunk.col << 4))) {
                        Chunk chunk = this.world.getChunk(pendingChunk.row, pendingChunk.col);
                        if (chunk.isPopulated()) {
                            chunks.add(chunk);
                            // Tile entities are gathered from the chunk's whole column, 16 by 16
                            // blocks and 256 high. For row 2, col -1 that is x 32 to 48 and z -16
                            // to 0.
                            tileEntityInfo.addAll(((Element2) this.world).getTileEntitiesIn(pendingChunk.row * 16, 0, pendingChunk.col * 16,
                                    pendingChunk.row * 16 + 16, 256, pendingChunk.col * 16 + 16));
                            chunkIterator.remove();
                        }
                    }
                } else {
                    chunkIterator.remove();
                }
            }

            if (!chunks.isEmpty()) {
                // A single chunk uses ChunkData2; several share one ChunkData packet.
                if (chunks.size() == 1) {
                    this.connection.sendPacket(new ChunkData2((Chunk) chunks.get(0), true, 65535));
                } else {
                    this.connection.sendPacket(new ChunkData(chunks));
                }

                // Tile entity packets follow the chunk packets, so each arrives after the chunk it
                // lies in.
                for (Object element : tileEntityInfo) {
                    this.sendChunkPacket((TileEntity) element);
                }

                // The tracker then refreshes this player's view of entities in each chunk just
                // sent.
                for (Object chunk : chunks) {
                    this.getServerWorld().getTracker().refreshPlayer(this, (Chunk) chunk);
                }
            }
        }

        Entity2 newTarget = this.getCameraEntity();
        if (newTarget != this) {
            // While the camera entity lives, the player is moved onto it and the player list is
            // updated. Sneaking, or the camera's death, returns the camera to the player.
            if (newTarget.isAlive()) {
                this.setPositionAndRotation(newTarget.posX, newTarget.posY, newTarget.posZ, newTarget.yaw, newTarget.pitch);
                this.server.getPlayerList().updatePlayerPosition(this);
                if (this.isSneaking()) {
                    this.setCamera(this);
                }
            } else {
                this.setCamera(this);
            }

        }
    }

    @Override
    public void onContainerAdded(Container container, ItemContainer inventory) {
        // Each slot's comparator value is sent as container property i under the container's
        // window id.
        for (int i = 0; i < inventory.getSlotCount(); ++i) {
            this.connection.sendPacket(new DimensionsPacket(container.windowId, i, inventory.getComparatorValue(i)));
        }

    }

    public void tickUpdates() {
        long key = stringKey ^ (0x4c78847bed942f23L ^ 0x4c7880b1c6fe4842L);
        try {
            // Runs Player's own tick. Any throwable from it or from the syncing below becomes a
            // crash report.
            super.tickPlayer();

            for (int slot = 0; slot < this.inventory.getSize(); ++slot) {
                ItemStack stack = this.inventory.getStack(slot);
                // Items with sync data may produce a packet each tick; a null packet sends
                // nothing.
                if (stack != null && stack.getItem().hasSyncData()) {
                    Packet data = ((PlainBlockStub) stack.getItem()).getCollisionBox(stack, this.world, this);
                    if (data != null) {
                        this.connection.sendPacket(data);
                    }
                }
            }

            // Resends when health or food level changed, or when saturation became or stopped
            // being zero. For example, saturation falling from 0.5 to 0.0 with needsSync false
            // sends; falling from 3.0 to 2.5 alone does not.
            if (this.getHealth() != this.lastHealth || this.lastFoodLevel != this.foodStats.getFoodLevel()
                    || this.foodStats.getSaturationLevel() == 0.0F != this.needsSync) {
                this.connection.sendPacket(new VelocityPacket(this.getHealth(), this.foodStats.getFoodLevel(), this.foodStats.getSaturationLevel()));
                this.lastHealth = this.getHealth();
                this.lastFoodLevel = this.foodStats.getFoodLevel();
                this.needsSync = this.foodStats.getSaturationLevel() == 0.0F;
            }

            // Health objectives are updated only when health plus absorption changes.
            if (this.getHealth() + this.getAbsorptionAmount() != this.lastDistanceSum) {
                this.lastDistanceSum = this.getHealth() + this.getAbsorptionAmount();

                for (ProgressEntry objective : (Collection<ProgressEntry>) this.world.getScoreboard().getObjectives(RegisteredScorer.health)) {
                    Tally score = this.world.getScoreboard().getScore(this.getName(), objective);
                    score.updateForList(Arrays.asList(new Player[]{this}));
                }
            }

            // Experience is sent whenever the total differs from the last one sent, including
            // after the -1 resets.
            if (this.experienceTotal != this.ticksSinceSync) {
                this.ticksSinceSync = this.experienceTotal;
                this.connection.sendPacket(new PacketFloatValue(this.experience, this.experienceTotal, this.experienceLevel));
            }

            if (this.ticksExisted % 20 * 5 == 0 && !this.getChunkWatcher().contains(Achievements.allBiomes)) {
                this.checkAchievements();
            }
        } catch (Throwable thrown) {
            // The report and its category take their titles from two table strings, and the
            // PayloadException carries the report upward.
            CrashReport report = CrashReport.create(thrown,
                    stringSite19(-1250391647 ^ -1250369970, 0xd4b266a43e5bdf59L ^ 0xd3146b4d54194d53L ^ key));
            this.describeTo(report.addCategory(
                    stringSite20(193248658 ^ 193238815, 0x98cac3a3b97e290cL ^ 0xd1433d2ad3744666L ^ key)));
            throw new PayloadException(report);
        }

    }

    // Decrypts the class's string table.
    static {
        try {
            // First layer: the table is decrypted with a key formed from the class key, not with
            // any call site's key.
            long key = stringKey ^ (0xee9cfde194af0afcL ^ 0xee9cab73cce9b15eL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The long's bytes become the DES key, most significant first: key 0x1122334455667788
            // gives 11 22 33 44 55 66 77 88, since key << 8 >>> 56 is 0x22.
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[20];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first data string starts with a 32-char chunk and index -1, so ++index begins at
            // 0. Later lengths come from the char stored before each chunk.
            int chunkLength = 32;
            int index = -1;
            boolean lastPart = false;

            while (true) {
                String chunk = data.substring(++index, index + chunkLength);
                // ISO-8859-1 turns each char back into the byte it stands for, and the decrypted
                // bytes are decoded and interned into the next table slot.
                strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((index += chunkLength) < dataLength) {
                    chunkLength = data.charAt(index);
                    continue;
                }

                // The second data string starts with a 24-char chunk; when it also runs out, the
                // table is done.
                if (lastPart) {
                    break;
                }

                lastPart = true;
                data = "";
                dataLength = "".length();
                chunkLength = 24;
                index = -1;
            }

            stringTable = strings;
            stringCache = new String[20];
            LOGGER = LogManager.getLogger();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static String decryptString(int index, long key) {
        try {
            // The slot is the index XORed with the key's low 15 bits and a fixed constant, so a
            // call site's int and long together select the entry.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 15035;
            // Each slot is decrypted once and then served from stringCache.
            if (stringCache[slot] == null) {
                Object[] values;
                try {
                    // Thread ids key the cipher cache, so two live threads never share a Cipher.
                    Long threadId = Thread.currentThread().getId();
                    values = (Object[]) threadCipherCache.get(threadId);
                    if (values == null) {
                        values = new Object[3];
                        values[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        values[1] = SecretKeyFactory.getInstance("DES");
                        values[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, values);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }

                // Second layer: the key argument, split into bytes most significant first,
                // decrypts this entry.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);

                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) values[1]).generateSecret(keySpec);
                ((Cipher) values[0]).init(2, secretKey, (IvParameterSpec) values[2]);
                byte[] encoded = stringTable[slot].getBytes("ISO-8859-1");
                stringCache[slot] = bytesToString(((Cipher) values[0]).doFinal(encoded));
            }

            return stringCache[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte character forms. The array has one char per byte, enough
     * because every char takes at least one byte.
     */
    private static String bytesToString(byte[] data) {
        int length;
        char[] chars = new char[length = data.length];
        int charIndex = 0;
        int byteIndex = 0;

        while (byteIndex < length) {
            int byteValue = 255 & data[byteIndex];
            // Values below 192 are taken as they are, including 128 to 191 standing alone.
            if (byteValue < 192) {
                chars[charIndex++] = (char) byteValue;
            } else if (byteValue < 224) {
                char high = (char) ((char) (byteValue & 31) << 6);
                ++byteIndex;
                chars[charIndex++] = (char) (high | (char) (data[byteIndex] & 63));
            } else if (byteIndex < length - 2) {
                char high = (char) ((char) (byteValue & 15) << 12);
                ++byteIndex;
                char middle = (char) (high | (char) (data[byteIndex] & 63) << 6);
                ++byteIndex;
                chars[charIndex++] = (char) (middle | (char) (data[byteIndex] & 63));
            }

            ++byteIndex;
        }

        return new String(chars, 0, charIndex);
    }

    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite cs, String name, Object[] arguments) {
        // First call through a string site decrypts, then relinks the site to a constant that
        // drops the int and long, so later calls return the same string directly.
        String constantValue = decryptString((Integer) arguments[0], (Long) arguments[1]);
        MethodHandle constantHandle = MethodHandles.constant(String.class, constantValue);
        cs.setTarget(MethodHandles.dropArguments(constantHandle, 0, int.class, long.class));
        return constantValue;
    }

    /**
     * Makes the MutableCallSite for each stringSite method. The caller, the site itself and the
     * name are filled in first, and the call's own arguments are gathered into an Object[]. The
     * first call thus runs the string bootstrap, which then relinks this site.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite cs = new MutableCallSite(type);
        try {
            MethodHandle bootstrapCollector = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapCollector, 0, new Object[]{caller, cs, name}), type));
            return cs;
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 23 slots, all used: slot 0 and slots 2 to 21 hold the string call sites, slot 1 the
     * call-site bootstrap handle, and slot 22 the string bootstrap handle.
     */
    private static final class CallSiteLinkage {
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(23);
        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // Only the first cell stored in a slot wins. Every caller gets the stored one, so
            // racing threads share one value or one cached error.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached linking error is rethrown on every use, so a failed link fails the same way
         * each time.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Accepts only a CallSite whose target type equals the MethodType passed third. Errors
         * pass through, and other throwables become a BootstrapMethodError.
         */
        private static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    CallSite cs = (CallSite) value;
                    if (!cs.getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return value;
                    }
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a Lookup-first bootstrap with two or more parameters, and converts its result
         * through an identity handle for the class passed third.
         */
        private static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError. A LinkageError cause is returned as is.
         * Access, method and field failures get their Error counterparts, anything else an
         * IncompatibleClassChangeError, with the cause attached.
         */
        private static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static MethodType callSiteType() {
        // Lookup, name and MethodType returning CallSite: the shape of bootstrapCallSite.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodHandle bootstrapHandle0() {
        // Slot 1 caches the static method of callSiteType's shape, shared by every stringSite
        // method. Lookup failures are cached as LinkageErrors.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ServerPlayer.class, "", callSiteType()), null);
            } catch (NoSuchMethodException exception) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (IllegalAccessException exception) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType stringSiteType() {
        // (int, long) returning String, the exact type that invokeExact in each stringSite
        // expects.
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType stringBootstrapType() {
        // The shape of bootstrapString: caller, site, name and the gathered arguments.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 0. The first call links a site through bootstrapHandle0, checked by
     * CallSiteLinkage.site, and caches it. Every call invokes the target exactly with h and k.
     */
    private static String stringSite0(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 22 caches the static method of stringBootstrapType's shape, used by
        // bootstrapCallSite as each site's first target.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, MethodHandles.lookup().findStatic(ServerPlayer.class, "", stringBootstrapType()), null);
            } catch (NoSuchMethodException exception) {
                linked = CallSiteLinkage.keep(22, null, CallSiteLinkage.failure(exception));
            } catch (IllegalAccessException exception) {
                linked = CallSiteLinkage.keep(22, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Slot 2; otherwise the same as stringSite0.
     */
    private static String stringSite1(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 11; otherwise the same as stringSite0.
     */
    private static String stringSite10(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 12; otherwise the same as stringSite0.
     */
    private static String stringSite11(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 13; otherwise the same as stringSite0.
     */
    private static String stringSite12(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 14; otherwise the same as stringSite0.
     */
    private static String stringSite13(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 15; otherwise the same as stringSite0.
     */
    private static String stringSite14(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 16; supplies the chat message shown when a container is refused.
     */
    private static String stringSite15(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 17; supplies the name sent with the refusal's MaterialInfo.
     */
    private static String stringSite16(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 18; supplies the window kind for containers that are not Describable.
     */
    private static String stringSite17(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 19; supplies the starting displayName.
     */
    private static String stringSite18(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 20; supplies the crash report title in tickUpdates.
     */
    private static String stringSite19(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 3; supplies the payload channel used for written books.
     */
    private static String stringSite2(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 21; supplies the crash report category in tickUpdates.
     */
    private static String stringSite20(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 4; supplies the trading window kind.
     */
    private static String stringSite3(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 5; supplies the trading offers channel.
     */
    private static String stringSite4(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 6; supplies the game rule that controls death messages.
     */
    private static String stringSite5(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 7; supplies the game rule that, when true, keeps the inventory from being dropped on
     * death.
     */
    private static String stringSite6(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 8; supplies the NBT key under which the game mode is written.
     */
    private static String stringSite7(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 9; supplies the NBT key whose presence is checked when reading.
     */
    private static String stringSite8(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 10; supplies the NBT key from which the game mode id is read.
     */
    private static String stringSite9(int h, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(h, k);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
}
