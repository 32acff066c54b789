package app.strings;

import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.security.KeyPair;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The game server that runs the worlds: it ticks them on its own thread, holds the players, the
 * commands and the network listener. The integrated server ({@link ProxyServer}) is one kind.
 * As a command sender it is the console: it may run every command, and what it is told is logged.
 */
public abstract class Server implements Runnable, CommandSender, AsyncTasks {
    private static final Logger LOGGER = LogManager.getLogger();
    private static Server instance;

    public Element2[] elements = new Element2[0];
    public long[][] timings;
    public final Profiler sections = new Profiler();
    protected final Profiler tracker = this.sections;
    protected final Queue<Runnable> queue = new ArrayDeque<>();
    private Thread serverThread;
    private final File anchor;
    private final WorldStore worldStore;
    private final ServerContext2 serverSocket;
    private final CommandDispatcher commandManager = new ServerCommandDispatcher(this);
    private final EventBus events = new EventBus();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final ServerStatus status = new ServerStatus();
    private ServerPlayerList playerList;
    private ProfileList whitelist;
    private CachedProfileStore profileCache;
    private KeyPair keyPair;
    private String ownerName;
    private String folderName;
    private String worldName;
    private String statusText = "";
    private boolean clientMode;
    private boolean special;
    private boolean onlineMode;
    private boolean pvpEnabled = true;
    private boolean debug;
    private boolean debugMode;
    private boolean debugOutput;
    private boolean debugTrace;
    private boolean debugDump;
    private int sizeLimit;
    private volatile boolean running = true;
    private volatile boolean stopped;
    private int tickCount;
    private Difficulty difficulty;
    private ConfigEntry gameType;
    private boolean gameModeForced;
    private ConfigEntry defaultGameMode;
    private File worldResourcePack;
    private int idleTimeout;
    private final UsageSnooper snooper = new UsageSnooper();

    // The profile cache, kept beside the game's folder.
    public static final File dataFile = new File("usercache.json");

    protected Server(File anchor, Proxy proxy, File cacheFile) {
        instance = this;
        this.anchor = anchor;
        this.worldStore = anchor == null ? null : new WorldConverter(anchor);
        this.serverSocket = new ServerContext2(this);
        this.whitelist = new ProfileList(new File(anchor, "whitelist.json"));
        this.whitelist.setEnabled(false); // off until the whitelist command turns it on
        this.profileCache = new CachedProfileStore(cacheFile);
    }

    protected Server(Proxy proxy, File cacheFile) {
        this(null, proxy, cacheFile);
    }

    public static Server getInstance() {
        return instance;
    }

    public static ServerPlayerList accessPlayerList(Server server) {
        return server.playerList;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Logger logger() {
        return LOGGER;
    }

    protected abstract boolean initialize() throws IOException;

    protected abstract ServerPlayerList createPlayerList();

    protected void processRequest(String name, String cache, long mod, Channel2 context, String uri) {
    }

    protected void onCrash(CrashReport report) {
    }

    // A world may bring its own resource pack (resources.zip in its folder); the server notes it.
    // A client fetches a server's pack from the address it is sent (StringPairPacket); nothing here
    // serves this file at one, so none is offered.
    protected void registerHandler(File anchor, WorldSaveHandler saveHandler) {
        File pack = new File(saveHandler.getWorldDirectory(), "resources.zip");
        this.worldResourcePack = pack.isFile() ? pack : null;
    }

    // Sets up the worlds under the server's folder; the kind of server fills them in.
    protected void setup(File anchor, String worldName, long seed, Object type, String extra) {
        this.processRequest(this.folderName, worldName, seed, Channel2.PRIMARY, extra);
    }

    // A world saved in the old format is converted before it opens; the progress goes to the log.
    protected void convertIfNeeded(String name) {
        if (this.worldStore.isLocked(name)) {
            LOGGER.info("Converting the world {} to the current format", name);
            this.worldStore.save(name, new ProgressWriter(this));
        }
    }

    public CrashReport populateReport(CrashReport report) {
        report.getDetails().add("Profiler Position", new PrefixSupplier(this));
        if (this.playerList != null) {
            report.getDetails().add("Player Count", new StatusTextCallable(this));
        }
        return report;
    }

    public abstract String startServer(ConfigEntry config, boolean isMultiplayer);

    @Override
    public void run() {
        this.serverThread = Thread.currentThread();
        try {
            if (this.initialize()) {
                long last = currentTimeMillis();
                while (this.running) {
                    long now = currentTimeMillis();
                    long behind = now - last;
                    if (behind > 2000L) {
                        LOGGER.warn("The server lags {}ms behind its ticks; it has too much to do, or the clock was moved", behind);
                        behind = 2000L;
                        last = now - 2000L;
                    }
                    while (behind >= 50L) {
                        behind -= 50L;
                        last += 50L;
                        this.update();
                    }
                    Thread.sleep(Math.max(1L, 50L - behind));
                }
            }
        } catch (Throwable t) {
            LOGGER.error("The server stopped on an error it did not expect", t);
            this.onCrash(this.populateReport(t instanceof PayloadException ? ((PayloadException) t).getPayload() : new CrashReport("Error while the server ticked", t)));
        } finally {
            this.shutdown();
        }
    }

    // One tick: the queued tasks, then the worlds and the connections.
    public void update() {
        ++this.tickCount;
        this.sections.startSection("jobs");
        synchronized (this.queue) {
            while (!this.queue.isEmpty()) {
                this.queue.poll().run();
            }
        }
        this.sections.endStartSection("tick");
        this.tick();
        this.sections.endSection();
    }

    public void tick() {
        for (Element2 world : this.elements) {
            world.updateGame();
            world.updateEntities();
            world.getTracker().updateAllTrackers();
        }
        this.serverSocket.tick();
        if (this.tickCount % 100 == 0) {
            this.updateStatus();
        }
        // Every second each player is told its world's time.
        if (this.tickCount % 20 == 0 && this.playerList != null) {
            for (ServerPlayer player : this.playerList.players) {
                player.connection.sendPacket(ServerPlayerList.timeOf(player.getServerWorld()));
            }
        }
        if (this.idleTimeout > 0 && this.playerList != null) {
            long now = currentTimeMillis();
            for (ServerPlayer player : new ArrayList<>(this.playerList.players)) {
                if (now - player.getLastActivityTime() > this.idleTimeout * 60000L) {
                    player.connection.disconnect("Sent away for doing nothing too long.");
                }
            }
        }
    }

    // The status answer, renewed every five seconds: the message (the client reads it as the favicon
    // node), the version with the protocol that the client's handshake names, and the players.
    private void updateStatus() {
        this.status.setFavicon(new TextMessage(this.worldName == null ? "" : this.worldName));
        this.status.setVersion(new VersionInfo(this.getVersion(), StringDecryptor27.decodedLength));
        ProfilesPacket players = new ProfilesPacket(this.getMaxPlayers(), this.getPlayerCount());
        players.setSample(this.getOnlineProfiles());
        this.status.setPlayers(players);
    }

    // Minutes after which an idle player is sent away; 0 never (the setidletimeout command).
    public void setIdleTimeout(int minutes) {
        this.idleTimeout = minutes;
    }

    // True on the thread that runs the ticks: a packet handled there needs no hand-over.
    @Override
    public boolean isRunning() {
        return Thread.currentThread() == this.serverThread;
    }

    @Override
    public ListenableFuture submit(Runnable task) {
        return this.submit(Executors.callable(task));
    }

    // On the server thread, or once it has stopped, the task runs at once; else between two ticks.
    public ListenableFuture submit(Callable task) {
        ListenableFutureTask future = ListenableFutureTask.create(task);
        if (this.isRunning() || this.stopped) {
            future.run();
            return future;
        }
        synchronized (this.queue) {
            this.queue.add(future);
        }
        return future;
    }

    public void halt() {
        this.running = false;
    }

    // Ends the run loop; on the server thread (as the loop ends) the players and every world are saved
    // and the network closed.
    public void shutdown() {
        this.running = false;
        if (this.stopped || this.serverThread != null && this.serverThread.isAlive() && !this.isRunning()) {
            return;
        }
        this.stopped = true;
        LOGGER.info("Stopping server");
        this.serverSocket.close();
        if (this.playerList != null) {
            this.playerList.savePlayers();
        }
        this.setRunning(false);
        for (Element2 world : this.elements) {
            if (world != null) {
                world.flush();
            }
        }
    }

    public void beginRestart() {
        this.running = true;
    }

    // Saves every world (the integrated server calls it so as it pauses); quiet leaves it unlogged.
    public void setRunning(boolean quiet) {
        for (Element2 world : this.elements) {
            if (world == null) {
                continue;
            }
            if (!quiet) {
                LOGGER.info("Writing the chunks of world '{}'", world.getWorldInfo().getName());
            }
            try {
                world.save(true, null);
            } catch (SecretException e) {
                LOGGER.warn(e.getMessage());
            }
        }
    }

    public boolean isRunningFlag() {
        return this.running;
    }

    public void addHeaders(HeaderSet headers) {
    }

    // The usage reporting stand-in: gathers nothing (the snooper settings screen lists its entries).
    public UsageSnooper getSnooper() {
        return this.snooper;
    }

    public Difficulty getResult() {
        return this.difficulty;
    }

    // Sets the difficulty of every world.
    public void onResult(Difficulty difficulty) {
        this.difficulty = difficulty;
        for (Element2 world : this.elements) {
            if (world != null) {
                world.getWorldInfo().setDifficulty(difficulty);
            }
        }
    }

    public ServerPlayerList getPlayerList() {
        if (this.playerList == null) {
            this.playerList = this.createPlayerList();
        }
        return this.playerList;
    }

    public ServerPlayerList getChat() {
        return this.getPlayerList();
    }

    public Element2 getWorld(int index) {
        return this.elements[index];
    }

    public Element2 getWorld() {
        return this.elements[0];
    }

    public Entity2 findEntity(UUID id) {
        for (Element2 world : this.elements) {
            if (world != null) {
                Entity2 entity = world.getEntityByUuid(id);
                if (entity != null) {
                    return entity;
                }
            }
        }
        return null;
    }

    public CommandDispatcher getCommandManager() {
        return this.commandManager;
    }

    public EventBus getEvents() {
        return this.events;
    }

    public MinecraftSessionService getSessionService() {
        return this.sessionService;
    }

    public ServerStatus getSettings() {
        return this.status;
    }

    public ServerContext2 getServerSocket() {
        return this.serverSocket;
    }

    public ProfileList getWhitelist() {
        return this.whitelist;
    }

    public CachedProfileStore getProfileCache() {
        return this.profileCache;
    }

    public KeyPair getKeyPair() {
        return this.keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public String getMotd() {
        return this.worldName;
    }

    // The brand of the server, as crash reports show it: the running server class.
    public String getValue() {
        return this.getClass().getSimpleName();
    }

    public String getVersion() {
        return "1.8";
    }

    public int getPlayerCount() {
        int count = 0;
        for (Element2 world : this.elements) {
            if (world != null) {
                count += world.players.size();
            }
        }
        return count;
    }

    public String[] getPlayerNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Element2 world : this.elements) {
            if (world != null) {
                for (Object player : world.players) {
                    names.add(((ServerPlayer) player).getName());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    public GameProfile[] getOnlineProfiles() {
        java.util.List<GameProfile> profiles = new java.util.ArrayList<>();
        for (Element2 world : this.elements) {
            if (world != null) {
                for (Object player : world.players) {
                    profiles.add(((ServerPlayer) player).getGameProfile());
                }
            }
        }
        return profiles.toArray(new GameProfile[0]);
    }

    // Sets the game mode of every world.
    public void apply(ConfigEntry gameType) {
        this.gameType = gameType;
        for (Element2 world : this.elements) {
            if (world != null) {
                world.getWorldInfo().setMode(gameType);
            }
        }
    }

    public boolean isGameModeForced() {
        return this.gameModeForced;
    }

    public ConfigEntry getDefaultGameMode() {
        return this.defaultGameMode;
    }

    public int getMaxPlayers() {
        return this.sizeLimit;
    }

    public int getCompressionThreshold() {
        return 256;
    }

    public int getOpPermissionLevel() {
        return 4;
    }

    public int getSpawnRadius() {
        return 16;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    public boolean isDedicated() {
        return false;
    }

    public boolean isPvpEnabled() {
        return this.pvpEnabled;
    }

    public boolean isOnlineMode() {
        return this.onlineMode;
    }

    // Without the session service, a player can only be let in unverified when the server is offline.
    public boolean allowsUnverifiedPlayers() {
        return !this.onlineMode;
    }

    public boolean shouldAnnounce() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isReady() {
        return this.running;
    }

    public boolean isAuthRequired() {
        return this.onlineMode;
    }

    // Whether the feedback of commands is shown.
    @Override
    public boolean isActive() {
        return true;
    }

    public boolean isCacheable() {
        return true;
    }

    public int getKind() {
        return 0;
    }

    public File getDirectory() {
        return this.anchor;
    }

    // A file or folder in the server's data folder.
    public File resolveDirectory(String name) {
        return new File(this.getDirectory(), name);
    }

    // Starts timing the sections of the ticks afresh.
    public void reset() {
        this.sections.clear();
        this.sections.active = true;
    }

    // The integrated server has no setting that keeps players out of the nether.
    public boolean allowsNether() {
        return true;
    }

    // The saved worlds under the server's folder.
    public WorldStore getWorldHandler() {
        return this.worldStore;
    }

    public File getAnchor() {
        return this.anchor;
    }

    public String getDirectoryName() {
        return this.folderName;
    }

    public String getWorldName() {
        return this.worldName;
    }

    // The world's folder, as the worlds are opened under it; the world's name stays.
    public void setName(String folderName) {
        this.folderName = folderName;
    }

    public void setConfig(ConfigEntry config) {
    }

    public ConfigEntry getConfigEntry() {
        return this.gameType;
    }

    public String getStatus() {
        return this.statusText;
    }

    public void setStatus(String statusText) {
        this.statusText = statusText;
    }

    public boolean isInternal() {
        return this.special;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setDisplayName(String worldName) {
        this.worldName = worldName;
    }

    public void setClientMode(boolean clientMode) {
        this.clientMode = clientMode;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public void setHandler(ServerPlayerList playerList) {
        this.playerList = playerList;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setDebugOutput(boolean debugOutput) {
        this.debugOutput = debugOutput;
    }

    public void setDebugTrace(boolean debugTrace) {
        this.debugTrace = debugTrace;
    }

    public void setDebugDump(boolean debugDump) {
        this.debugDump = debugDump;
    }

    @Override
    public void setHandler(ChatMessage2 text) {
        LOGGER.info(String.valueOf(text));
    }

    @Override
    public Vector3 getConfig() {
        return new Vector3(0.0D, 0.0D, 0.0D);
    }

    @Override
    public boolean check(int permissionLevel, String permissionName) {
        return true;
    }

    @Override
    public BlockPos getOwner() {
        return BlockPos.DEFAULT;
    }

    @Override
    public World getRules() {
        return this.elements[0];
    }

    @Override
    public Entity2 getEntity() {
        return null;
    }

    @Override
    public ChatMessage2 getHandler() {
        return new TextMessage(this.getTitle());
    }

    @Override
    public String getTitle() {
        return "Server";
    }

    @Override
    public void setSlot(ChangeKind kind, int value) {
    }
}
