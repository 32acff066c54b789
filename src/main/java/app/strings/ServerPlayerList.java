package app.strings;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server's list of the players that are logged in: it lets them in, places them in the worlds,
 * sends packets to all or some of them, saves them, and keeps the operators and the ban lists.
 * {@link LocalPlayerList} is the integrated server's kind.
 */
public class ServerPlayerList {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Server server;
    public final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> byUuid = new HashMap<>();
    private final Map<UUID, JsonSettingsStore> stats = new HashMap<>();
    private final ProfileList bannedPlayers;
    private final EntryList bannedAddresses;
    private final OfflineProfileStore operators;
    private Element2[] worlds;
    private ConfigEntry gameType;
    private boolean commandsAllowed;
    private int viewDistance;
    protected int maxPlayers = 8;

    public ServerPlayerList(Server server) {
        this.server = server;
        File folder = server.getAnchor();
        this.bannedPlayers = new ProfileList(new File(folder, "banned-players.json"));
        this.bannedAddresses = new EntryList(new File(folder, "banned-ips.json")) {
            @Override
            protected JsonSerializable createEntry(JsonObject json) {
                return new EncryptedSetting(json);
            }
        };
        this.operators = new OfflineProfileStore(new File(folder, "ops.json"));
        try {
            this.bannedPlayers.readFile();
        } catch (IOException e) {
            LOGGER.warn("Could not read the server's lists", e);
        }
        try {
            this.bannedAddresses.readFile();
        } catch (IOException e) {
            LOGGER.warn("Could not read the server's lists", e);
        }
        try {
            this.operators.readFile();
        } catch (IOException e) {
            LOGGER.warn("Could not read the server's lists", e);
        }
        try {
            server.getWhitelist().readFile();
        } catch (IOException e) {
            LOGGER.warn("Could not read the server's lists", e);
        }
    }

    public Server getServer() {
        return this.server;
    }

    public void setElements(Element2[] worlds) {
        this.worlds = worlds;
        // Each change of the world border goes out to every player.
        if (worlds.length > 0) {
            worlds[0].getTween().addListener(new PlayerList$1(this));
        }
    }

    public int getViewDistance() {
        return this.viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    // The game mode that joining players are told of.
    public void setConfigEntry(ConfigEntry gameType) {
        this.gameType = gameType;
    }

    // Whether the owner of an integrated server may run commands without being an operator.
    public void setMultiplayer(boolean commandsAllowed) {
        this.commandsAllowed = commandsAllowed;
    }

    public int getPlayerCount() {
        return this.players.size();
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    public String[] getPlayerNames() {
        String[] names = new String[this.players.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = this.players.get(i).getName();
        }
        return names;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : this.players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer findPlayer(String name) {
        return this.getPlayerByName(name);
    }

    public ServerPlayer findPlayer(UUID id) {
        return this.byUuid.get(id);
    }

    public List<ServerPlayer> getPlayersByAddress(String address) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : this.players) {
            if (player.getServerAddress().equals(address)) {
                found.add(player);
            }
        }
        return found;
    }

    public ProfileList getWhitelist() {
        return this.server.getWhitelist();
    }

    // Makes the player an operator, at the server's operator level.
    public void addEntry(GameProfile profile) {
        this.operators.addEntry(new ProfileRecord(profile, this.server.getOpPermissionLevel()));
    }

    public boolean hasEntry(GameProfile profile) {
        return this.operators.getEntry(profile) != null;
    }

    public ProfileList getBanList() {
        return this.bannedPlayers;
    }

    public EntryList getEntryList() {
        return this.bannedAddresses;
    }

    public OfflineProfileStore getOperators() {
        return this.operators;
    }

    // Takes the player's operator status away.
    public void applyProfile(GameProfile profile) {
        this.operators.removeEntry(profile);
    }

    public boolean isOperator(GameProfile profile) {
        return this.operators.getEntry(profile) != null
            || this.commandsAllowed && profile.getName().equalsIgnoreCase(this.server.getOwnerName());
    }

    // Why the profile may not join from this address, or null when it may.
    public String getLoginMessage(SocketAddress address, GameProfile profile) {
        if (this.bannedPlayers.getEntry(profile) != null) {
            return "This server has banned you.";
        }
        String host = address.toString();
        host = host.substring(host.indexOf('/') + 1);
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.lastIndexOf(':'));
        }
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        if (this.bannedAddresses.getEntry(host) != null) {
            return "This server has banned the address you connect from.";
        }
        if (this.getWhitelist().isEnabled() && !this.getWhitelist().contains(profile) && !this.isOperator(profile)) {
            return "Only the players on the allow list may join this server.";
        }
        if (this.players.size() >= this.maxPlayers) {
            return "No place is free on this server.";
        }
        return null;
    }

    // A new player for the profile; one already logged in under the same id is sent away.
    public ServerPlayer createPlayer(GameProfile profile) {
        ServerPlayer existing = this.byUuid.get(profile.getId());
        if (existing != null) {
            existing.connection.disconnect("The same player joined again from somewhere else");
        }
        Element2 world = this.worldFor(0);
        return new ServerPlayer(this.server, world, profile, new Mover(world));
    }

    // Loads the player's saved data, tells the client of the world (its mode, spawn point, difficulty,
    // the tab list both ways, the scoreboard and the time) and puts the player into it. A player with
    // no mode of its own takes the one given on opening to LAN, else the world's.
    public void initializeConnection(NetworkManager manager, ServerPlayer player) {
        this.readPlayer(player);
        Element2 world = this.worldFor(player.dimension);
        player.setWorld(world);
        PlayerConnection connection = new PlayerConnection(this.server, manager, player);
        ConfigEntry mode = player.gameModeController.getState();
        if (mode == ConfigEntry.HIDDEN) {
            mode = this.gameType != null ? this.gameType : world.getWorldInfo().getMode();
        }
        connection.sendPacket(new SettingsPacket(player.getEntityId(), mode, world.getWorldInfo().isHardcore(), player.dimension,
            world.getDifficulty(), this.maxPlayers, world.getWorldInfo().getChannel(), false));
        connection.sendPacket(new HeaderPacket(world.getSpawnPoint()));
        connection.sendPacket(new FlagPacket(world.getDifficulty(), world.getWorldInfo().isLocked()));
        this.players.add(player);
        this.byUuid.put(player.getUniqueID(), player);
        this.sendToAll(new Event2(EventType.ADD_PLAYER, new ServerPlayer[] {player}));
        for (ServerPlayer other : this.players) {
            if (other != player) {
                connection.sendPacket(new Event2(EventType.ADD_PLAYER, new ServerPlayer[] {other}));
            }
        }
        this.sendScoreboard((ProgressTracker) world.getScoreboard(), player);
        world.spawnEntity(player);
        world.getPlayerChunkMap().addPlayer(player);
        player.gameModeController.initState(mode);
        connection.teleport(player.posX, player.posY, player.posZ, player.yaw, player.pitch);
        connection.sendPacket(timeOf(world));
        player.addOpenContainerListener();
    }

    // The world's time as the clients keep it; its day always runs on the server.
    public static Packet timeOf(Element2 world) {
        return new VectorPacket(world.getTotalTime(), world.getTimeOfDay(), true);
    }

    // The teams, then each objective shown in a slot with its scores, once.
    private void sendScoreboard(ProgressTracker scoreboard, ServerPlayer player) {
        for (ScoreTeam team : scoreboard.getEntries()) {
            player.connection.sendPacket(new ServerInfoPacket(team, 0));
        }
        List<ProgressEntry> sent = new ArrayList<>();
        for (int slot = 0; slot < 19; ++slot) {
            ProgressEntry objective = scoreboard.getSlot(slot);
            if (objective != null && !sent.contains(objective)) {
                sent.add(objective);
                for (Object packet : scoreboard.buildAddPackets(objective)) {
                    player.connection.sendPacket((Packet) packet);
                }
            }
        }
    }

    // A player whose connection has ended: saved, and taken out of the world and of the list.
    public void playerLoggedOut(ServerPlayer player) {
        this.savePlayer(player);
        Element2 world = player.getServerWorld();
        world.getPlayerChunkMap().removePlayer(player);
        world.removeEntity(player);
        this.players.remove(player);
        this.sendToAll(new Event2(EventType.REMOVE_PLAYER, new ServerPlayer[] {player}));
        // A player who logged in again from elsewhere already stands under the same id.
        if (this.byUuid.remove(player.getUniqueID(), player)) {
            this.stats.remove(player.getUniqueID());
        }
    }

    public void transferToDimension(ServerPlayer player, int dimension) {
        Element2 from = this.worldFor(player.dimension);
        Element2 to = this.worldFor(dimension);
        player.dimension = dimension;
        player.connection.sendPacket(new ModePacket(dimension, to.getDifficulty(), to.getWorldInfo().getChannel(), player.gameModeController.getState()));
        from.getPlayerChunkMap().removePlayer(player);
        from.removeEntity(player);
        player.setWorld(to);
        to.spawnEntity(player);
        to.getPlayerChunkMap().addPlayer(player);
        player.connection.teleport(player.posX, player.posY, player.posZ, player.yaw, player.pitch);
    }

    // A dead player comes back as a new player under the same entity id and connection, in the
    // overworld: at its spawn point, else near the world's spawn, with what a death leaves it.
    public ServerPlayer respawnPlayer(ServerPlayer player) {
        Element2 from = player.getServerWorld();
        from.getPlayerChunkMap().removePlayer(player);
        from.removeEntity(player);
        Element2 world = this.worldFor(0);
        ServerPlayer fresh = new ServerPlayer(this.server, world, player.getGameProfile(), new Mover(world));
        fresh.setEntityId(player.getEntityId());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        fresh.copyFrom(player, true);
        BlockPos spawn = player.getSpawnPoint();
        fresh.setSpawnPoint(spawn, player.isSpawnForced());
        if (spawn != null) {
            fresh.moveTo(spawn.getX() + 0.5D, spawn.getY() + 0.1D, spawn.getZ() + 0.5D, 0.0F, 0.0F);
            while (!world.getCollisions(fresh, fresh.getBoundingBox()).isEmpty() && fresh.posY < 255.0D) {
                fresh.setPosition(fresh.posX, fresh.posY + 1.0D, fresh.posZ);
            }
        }
        ConfigEntry mode = player.gameModeController.getState();
        fresh.connection.sendPacket(new ModePacket(0, world.getDifficulty(), world.getWorldInfo().getChannel(),
            mode == ConfigEntry.HIDDEN ? (this.gameType != null ? this.gameType : world.getWorldInfo().getMode()) : mode));
        this.players.set(this.players.indexOf(player), fresh);
        this.byUuid.put(fresh.getUniqueID(), fresh);
        world.spawnEntity(fresh);
        world.getPlayerChunkMap().addPlayer(fresh);
        fresh.connection.teleport(fresh.posX, fresh.posY, fresh.posZ, fresh.yaw, fresh.pitch);
        fresh.addOpenContainerListener();
        if (mode != ConfigEntry.HIDDEN) {
            fresh.gameModeController.setState(mode);
        }
        return fresh;
    }

    // Moves the player's view of the chunks along as the player moves.
    public void updatePlayerPosition(ServerPlayer player) {
        player.getServerWorld().getPlayerChunkMap().updatePosition(player);
    }

    public JsonSettingsStore getStatsFile(Player player) {
        UUID id = player.getUniqueID();
        JsonSettingsStore store = this.stats.get(id);
        if (store == null) {
            store = new JsonSettingsStore(this.server, new File(this.dataFolder("stats"), id + ".json"));
            store.load();
            this.stats.put(id, store);
        }
        return store;
    }

    // The players' files are kept by the save of the first world.
    protected void savePlayer(ServerPlayer player) {
        this.worlds[0].saveHandler.getResources().save(player);
        JsonSettingsStore store = this.stats.get(player.getUniqueID());
        if (store != null) {
            store.save();
        }
    }

    public void savePlayers() {
        for (ServerPlayer player : this.players) {
            this.savePlayer(player);
        }
    }

    private void readPlayer(ServerPlayer player) {
        this.worlds[0].saveHandler.getResources().read(player);
    }

    // The host's data that the level file keeps beside the world; only an integrated server has a host.
    public CompoundTag getWorldState() {
        return null;
    }

    private File dataFolder(String name) {
        File folder = new File(new File(this.server.getAnchor(), this.server.getDirectoryName()), name);
        folder.mkdirs();
        return folder;
    }

    // The worlds stand in the order overworld, nether, end.
    private Element2 worldFor(int dimension) {
        return this.worlds[dimension == -1 ? 1 : dimension == 1 ? 2 : 0];
    }

    public void sendToAll(Packet packet) {
        for (ServerPlayer player : this.players) {
            player.connection.sendPacket(packet);
        }
    }

    // Sends to the players in the dimension within range of the point, but not to the one left out.
    public void sendToNear(ServerPlayer except, double x, double y, double z, double range, int dimension, Packet packet) {
        for (ServerPlayer player : this.players) {
            if (player != except && player.dimension == dimension) {
                double dx = x - player.posX;
                double dy = y - player.posY;
                double dz = z - player.posZ;
                if (dx * dx + dy * dy + dz * dz < range * range) {
                    player.connection.sendPacket(packet);
                }
            }
        }
    }

    public void broadcastNear(double x, double y, double z, double range, int dimension, Packet packet) {
        this.sendToNear(null, x, y, z, range, dimension, packet);
    }

    public void broadcast(Node message) {
        LOGGER.info(String.valueOf(message));
        this.sendToAll(new AttachmentPacket(message));
    }

    // To the player's team mates.
    public void sendToTeam(ServerPlayer player, Node message) {
        ProgressCriterion team = player.getTeam();
        if (team != null) {
            for (Object name : team.getChildren()) {
                ServerPlayer mate = this.getPlayerByName((String) name);
                if (mate != null && mate != player) {
                    mate.connection.sendPacket(new AttachmentPacket(message));
                }
            }
        }
    }

    // To the players of the other teams.
    public void sendToOtherTeams(ServerPlayer player, Node message) {
        ProgressCriterion team = player.getTeam();
        for (ServerPlayer other : this.players) {
            ProgressCriterion otherTeam = other.getTeam();
            if (otherTeam != null && (team == null || !otherTeam.sameAs(team))) {
                other.connection.sendPacket(new AttachmentPacket(message));
            }
        }
    }
}
