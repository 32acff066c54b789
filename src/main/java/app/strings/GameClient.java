package app.strings;

import java.io.File;
import java.net.Proxy;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;

import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.properties.PropertyMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

/**
 * The client: its window, clock, managers, settings, screens, the player and world, and the loop that
 * ticks and renders them.
 */
public class GameClient implements AsyncTasks {
    private static final Logger LOGGER = LogManager.getLogger();
    private static GameClient theClient;
    // Hands one piece of state between the render classes for a frame.
    public static Object sharedState;
    public static FontRenderer font;
    public static FontRenderer unicodeFontRenderer;
    public FontRenderer symbolFontRenderer;
    private static long frameCounter;

    public final File directory;
    public final File gameDir;
    public final File assetsDirectory;
    // The name of the assets index that the default pack reads (--assetIndex).
    private final String assetIndex;
    private final Proxy proxy;
    private final FileStore worldStore;
    private final Session session;
    // What the launcher hands on about the user beside the session; an offline start hands on nothing.
    private final PropertyMap sessionProperties = new PropertyMap();
    public final Object hypixelClass = this;
    public final Window display = new Window();
    public int displayWidth;
    public int displayHeight;
    public int width;
    public int height;
    public int scaledWidth;
    public int scaledHeight;
    public final SmoothedTimer timer = new SmoothedTimer(20.0F);
    public final Profiler profiler = new Profiler();
    // One settings object under the names that the callers use.
    public GameSettings settings;
    public GameSettings gameSettings;
    public GameOptions options;
    public Config config;
    public FontRenderer fontRenderer;
    public FontRenderer renderer;
    public FontRenderer textRenderer;
    public FontRenderer hud;
    public InGameHud gui;
    public InGameHud state;
    public ChatComponent chatHud;
    public Screen currentScreen;
    public Screen screen;
    // The world again, under the name that the integrated server uses.
    public ResourceHolder activeElement;
    // What the mouse points at in the world, if anything.
    public Context target;
    public PlayerEntity player;
    public ResourceHolder world;
    public ActionController controller;
    public ActionController playerController;
    public LocalPlayerList players;
    public ParticleManager particleManager;
    public LayerPipeline itemRenderer;
    public Config3 entityRenderer;
    public Config3 screenRenderer;
    private EntityRenderManager renderManager;
    private HandlerRegistry textureManager;
    private TextureCache2 skinManager;
    private TextureBinder textureBinder;
    private ResourceManager resourceManager;
    private SceneDelegate soundHandler;
    private ResourceLoader languageManager;
    private FileCache2 resourcePackRepository;
    private BlockDispatcher blockDispatcher;
    // The held item in the first-person view, the world renderer and the achievement toasts.
    public HeldItemRenderer heldItemRenderer;
    public Options worldRenderer;
    public Overlay overlay;
    // The entity the camera follows, where the server sets one (a spectator's); else the player.
    Entity2 viewEntity;
    private Camera camera;
    private final MouseState mouseState = new MouseState();
    // The smooth camera's filters of the mouse turn, across and up.
    private final SmoothingFilter turnFilterX = new SmoothingFilter();
    private final SmoothingFilter turnFilterY = new SmoothingFilter();
    private final UsageSnooper snooper = new UsageSnooper();
    // What the world is drawn into before it is shown.
    private Page framebuffer;
    private StreamingClient streamingClient;
    public Context2 context;
    private ContentProvider contentProvider;
    private ResolverProvider resolverProvider;
    private TextureMap textureMap;
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final List<ResourcePack> resourcePacks = Lists.newArrayList();
    private ResourcePack defaultResourcePack;
    // The readers of the packs' metadata sections, one for all packs.
    private GsonRegistry metadataRegistry;
    // The loading screen that shows a long job's progress while the loop waits for it.
    private CaptionOverlay loadingScreen;
    // The server of the single-player world, while one runs.
    private ProxyServer integratedServer;
    public ClientPacketHandler2 connection;
    // The play connection, whether to the integrated server or a remote one: ticked and closed here.
    NetworkManager networkManager;
    private SessionRecord currentServer;
    public volatile boolean running;
    public boolean shuttingDown;
    private boolean guiHidden;
    private long tickCounter;
    private final Queue<ListenableFutureTask<?>> scheduledTasks = new ArrayDeque<>();
    private final Thread clientThread = Thread.currentThread();
    private final List<Object> registered = Lists.newArrayList();

    public GameClient(File gameDir, File assetsDir, String assetIndex, String userName, int width, int height) {
        theClient = this;
        Launcher.initialize();
        this.directory = gameDir;
        this.gameDir = gameDir;
        this.assetsDirectory = assetsDir;
        this.assetIndex = assetIndex;
        this.proxy = Proxy.NO_PROXY;
        this.worldStore = new WorldConverter(new File(gameDir, "saves"));
        this.session = new Session(userName);
        this.displayWidth = width;
        this.displayHeight = height;
        this.width = width;
        this.height = height;
        // Sleeps as long as the client runs; a daemon, so it does not keep the program alive.
        WatcherThread watcher = new WatcherThread(this, "Timer thread");
        watcher.setDaemon(true);
        watcher.start();
    }

    // ---- instance: callers name it several ways ----

    public static GameClient getInstance() {
        return theClient;
    }

    public static GameClient instance() {
        return theClient;
    }

    public static GameClient current() {
        return theClient;
    }

    public static GameClient getGame() {
        return theClient;
    }

    public static GameClient getMinecraft() {
        return theClient;
    }

    public static GameClient create() {
        return theClient;
    }

    public static GameClient createClient() {
        return theClient;
    }

    public static GameClient getRenderer() {
        return theClient;
    }

    public static GameClient getRenderEngine() {
        return theClient;
    }

    public static GameClient getRenderSystem() {
        return theClient;
    }

    public static GameClient getFontHolder() {
        return theClient;
    }

    // ---- clock ----

    // Milliseconds of the system's high resolution timer.
    public static long getSystemTime() {
        return Sys.getTime() * 1000L / Sys.getTimerResolution();
    }

    public static long systemTime() {
        return getSystemTime();
    }

    public static long currentTime() {
        return getSystemTime();
    }

    public static long currentMillis() {
        return getSystemTime();
    }

    public static long getTime() {
        return getSystemTime();
    }

    public static long getFrame() {
        return getSystemTime();
    }

    // Ticks run since the client started.
    public static long currentTick() {
        return theClient == null ? 0L : theClient.tickCounter;
    }

    // ---- static shortcuts to the running client's parts ----

    public static PlayerEntity getPlayer() {
        return theClient.player;
    }

    public static World getWorld() {
        return theClient.world;
    }

    public static GameSettings getSettings() {
        return theClient.settings;
    }

    public static boolean isGuiEnabled() {
        return theClient == null || !theClient.guiHidden;
    }

    public static Map<String, String> getDownloadHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client-Version", "1");
        if (theClient != null) {
            headers.put("X-Client-User", theClient.session.getUserName());
        }
        return headers;
    }

    public static String describeState(GameClient client) {
        return client.currentScreen == null ? "No screen" : client.currentScreen.getClass().getSimpleName();
    }

    // ---- managers ----

    public Proxy getProxy() {
        return this.proxy;
    }

    // What the integrated server is built with: the client's proxy.
    public Proxy getBaseSettings() {
        return this.proxy;
    }

    public Session getSession() {
        return this.session;
    }

    public PropertyMap getRegistry() {
        return this.sessionProperties;
    }

    public Session getUser() {
        return this.session;
    }

    public HandlerRegistry getTextureManager() {
        return this.textureManager;
    }

    public HandlerRegistry getTextures() {
        return this.textureManager;
    }

    public HandlerRegistry textures() {
        return this.textureManager;
    }

    public HandlerRegistry getHandlerRegistry() {
        return this.textureManager;
    }

    // The particles' name for the texture manager.
    public HandlerRegistry getPipeline() {
        return this.textureManager;
    }

    public TextureCache2 getSkinManager() {
        return this.skinManager;
    }

    public TextureBinder getTextureBinder() {
        return this.textureBinder;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public SceneDelegate getSoundHandler() {
        return this.soundHandler;
    }

    public ResourceLoader getLanguageManager() {
        return this.languageManager;
    }

    public FileCache2 getResourcePackRepository() {
        return this.resourcePackRepository;
    }

    public EntityRenderManager getRenderManager() {
        return this.renderManager;
    }

    public LayerPipeline getItemRenderer() {
        return this.itemRenderer;
    }

    public LayerPipeline getLayers() {
        return this.itemRenderer;
    }

    public BlockDispatcher getDispatcher() {
        return this.blockDispatcher;
    }

    public BlockDispatcher getBlockRenderer() {
        return this.blockDispatcher;
    }

    public BlockDispatcher getBlockRendererDispatcher() {
        return this.blockDispatcher;
    }

    public BlockDispatcher getEventDispatcher() {
        return this.blockDispatcher;
    }

    public Entity2 getViewEntity() {
        return this.viewEntity != null ? this.viewEntity : this.player;
    }

    public Entity2 getRenderViewEntity() {
        return this.getViewEntity();
    }

    public Entity2 getViewer() {
        return this.getViewEntity();
    }

    public Camera getCamera() {
        return this.camera;
    }

    public Page getFramebuffer() {
        return this.framebuffer;
    }

    public StreamingClient getStreamingClient() {
        return this.streamingClient;
    }

    public MinecraftSessionService getSessionService() {
        return this.sessionService;
    }

    public ContentProvider getContentProvider() {
        return this.contentProvider;
    }

    public ResolverProvider getResolverProvider() {
        return this.resolverProvider;
    }

    public TextureMap getTextureMap() {
        return this.textureMap;
    }

    // The block atlas, where a quad's texture coordinates find their sprite.
    public TextureMap getSourceRegistry() {
        return this.textureMap;
    }

    public ClientPacketHandler2 getNetHandler() {
        return this.connection;
    }

    // The server of the list that the client joins or last joined.
    public void setSession(SessionRecord server) {
        this.currentServer = server;
    }

    public SessionRecord getServerData() {
        return this.currentServer;
    }

    public ClientPacketHandler2 getConnection() {
        return this.connection;
    }

    public NetworkManager getNetwork() {
        return this.networkManager;
    }

    public ResourcePack[] getResourcePacks() {
        return this.resourcePacks.toArray(new ResourcePack[0]);
    }

    public ResourcePack getDefaultResourcePack() {
        return this.defaultResourcePack;
    }

    public Entity2 viewEntity() {
        return this.getViewEntity();
    }

    public Screen getActiveView() {
        return this.currentScreen;
    }

    @Override
    public boolean isRunning() {
        return this.isOnMainThread();
    }

    @Override
    public ListenableFuture submit(Runnable task) {
        return this.scheduleTask(task);
    }

    public boolean isOnMainThread() {
        return Thread.currentThread() == this.clientThread;
    }

    // Whether the world played runs on the integrated server (single-player).
    public boolean isReady() {
        return this.isLocal();
    }

    // Whether a single-player world runs on the integrated server.
    public boolean isLocal() {
        return this.integratedServer != null;
    }

    public boolean isGamePaused() {
        return this.isLocal() && this.currentScreen != null && this.currentScreen.doesGuiPauseGame();
    }

    // The brand of the server played on, for crash reports: the integrated server's own; no packet
    // brings a remote server's.
    public String getServerBrand() {
        return this.integratedServer != null ? this.integratedServer.getValue() : null;
    }

    public UsageSnooper getSnooper() {
        return this.snooper;
    }

    public ProxyServer getIntegratedServer() {
        return this.integratedServer;
    }

    public FileStore getWorldStore() {
        return this.worldStore;
    }

    public boolean isPaused() {
        return this.isLocal();
    }

    public NetworkManager connection() {
        return this.networkManager;
    }

    public void open(String folderName, String worldName, SpriteOptions options) {
        this.launchIntegratedServer(folderName, worldName, options);
    }

    // Takes the world to show, or leaves the one shown for none; leaving also stops the integrated server.
    // A world that comes in closes the menu that waited for it.
    public void setHolder(ResourceHolder world) {
        this.world = world;
        this.activeElement = world;
        this.worldRenderer.setWorld(world);
        this.particleManager.setWorld(world);
        this.renderManager.setRenderGlobal(world);
        if (world != null && this.currentScreen instanceof TitleScreen) {
            this.setScreen(null);
        }
        if (world == null) {
            this.player = null;
            this.connection = null;
            if (this.networkManager != null) {
                NetworkManager manager = this.networkManager;
                this.networkManager = null;
                manager.disconnect(new TextMessage("Quitting"));
            }
            if (this.integratedServer != null) {
                this.integratedServer.shutdown();
                this.integratedServer = null;
            }
        }
    }

    // Starts the server of a single-player world in its own thread; a saved world's options come from its level file.
    public void launchIntegratedServer(String folderName, String worldName, SpriteOptions options) {
        // A world saved in the old format is converted first, the loading screen showing how far it got.
        if (this.worldStore.isLocked(folderName)) {
            this.loadingScreen.writeText(worldName);
            this.worldStore.save(folderName, this.loadingScreen);
        }
        options = options != null ? options : new SpriteOptions(this.worldStore.getEntry(folderName));
        this.integratedServer = new ProxyServer(this, folderName, worldName, options);
        new Thread(this.integratedServer, "Server thread").start();
    }

    // Joins the integrated server through an endpoint inside this process, as a remote client would
    // join over the network: a handshake, then the login with the session's profile.
    private void connectToIntegratedServer() {
        SocketAddress address = this.integratedServer.getServerSocket().addLocalEndpoint();
        NetworkManager manager = NetworkManager.connectLocal(address);
        manager.setVisitor(new EncryptionLoginHandler(manager, this, null));
        manager.send(new HandshakePacket(StringDecryptor27.decodedLength, address.toString(), 0, ChannelState.LOGIN));
        manager.send(new LoginSuccessPacket(this.session.getProfile()));
        this.networkManager = manager;
    }

    // The integrated server crashed: the client ends with the server's report.
    public void handleCrash(CrashReport report) {
        this.integratedServer = null;
        this.crash(this.addDetails(report));
    }

    // A crash: the whole report is logged and saved to the crash-reports folder, and the client stops.
    public void crash(CrashReport report) {
        File file = new File(new File(this.directory, "crash-reports"), "crash-" + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + "-client.txt");
        LOGGER.fatal(report.getCompleteReport());
        if (report.getReportFile() != null || report.saveToFile(file)) {
            LOGGER.fatal("The crash report was saved to " + report.getReportFile().getAbsolutePath());
        }
        else {
            LOGGER.fatal("The crash report could not be saved");
        }
        this.shutdown();
    }

    // Adds what the client knows of its own state to a crash report.
    public CrashReport addDetails(CrashReport report) {
        CrashReportCategory details = report.getDetails();
        details.add("Client", new ClassNameProvider(this));
        details.add("Name", new DecryptedNameTask(this));
        details.add("Screen", new ValueSupplier(this));
        details.add("Window", new ToStringTask(this));
        details.add("Profiler position", new LazyStringTask(this));
        details.add("Particles", new ActionDescriptionTask(this));
        details.add("Config", new EncryptedStringTask(this));
        details.add("Is modded", new DecryptingCallable(this));
        details.add("LWJGL", new LwjglVersionSupplier(this));
        details.add("OpenGL", new GlStringSupplier(this));
        details.add("GL caps", new ExtraInfoSupplier(this));
        return report;
    }

    public boolean isClientMode() {
        return this.world != null && this.world.isRemote;
    }

    public boolean isHudVisible() {
        return !this.guiHidden;
    }

    public void register(Object listener) {
        this.registered.add(listener);
    }

    // ---- screens ----

    public void setScreen(Screen next) {
        if (this.currentScreen != null) {
            this.currentScreen.onGuiClosed();
        }
        if (next == null && this.world == null) {
            next = new TitleScreen();
        }
        // A dead player sees the death screen until it comes back.
        if (next == null && this.player != null && this.player.getHealth() <= 0.0F) {
            next = new GameScreen();
        }
        this.currentScreen = next;
        this.screen = next;
        if (next != null) {
            // The keys held as the screen opens count as let go, so the player stops.
            KeyBinding.resetAll();
            Mouse.setGrabbed(false);
            next.setWorldAndResolution(this, this.scaledWidth, this.scaledHeight);
        }
        else {
            Mouse.setGrabbed(true);
        }
    }

    public void push(Screen next) {
        this.setScreen(next);
    }

    public void display(Screen next) {
        this.setScreen(next);
    }

    public void attach(Screen next) {
        this.setScreen(next);
    }

    public void open(Screen next) {
        this.setScreen(next);
    }

    // Hands the mouse back to the game.
    public void clearScreen() {
        Mouse.setGrabbed(true);
    }

    public void displayScreen(Screen next) {
        this.setScreen(next);
    }

    // ---- tasks run on the client thread ----

    public <V> ListenableFuture<V> scheduleTask(Callable<V> task) {
        ListenableFutureTask<V> future = ListenableFutureTask.create(task);
        if (Thread.currentThread() == this.clientThread && !this.running) {
            future.run();
            return future;
        }
        synchronized (this.scheduledTasks) {
            this.scheduledTasks.add(future);
        }
        return future;
    }

    public ListenableFuture<Object> scheduleTask(Runnable task) {
        return this.scheduleTask(Executors.callable(task));
    }

    public ListenableFuture<Object> schedule(Runnable task) {
        return this.scheduleTask(task);
    }

    public ListenableFuture<Object> scheduleReload() {
        return this.scheduleTask(new RefreshTask(this));
    }

    public void reloadResources() {
        this.reload();
    }

    // Reloads the resources and what is built from them: the default pack, then the packs that the
    // settings choose, then the one a server sent.
    public void reload() {
        if (this.resourceManager != null) {
            List<ResourcePack> packs = Lists.newArrayList(this.defaultResourcePack);
            this.resourcePacks.clear();
            for (Object entry : this.resourcePackRepository.getSelected()) {
                this.resourcePacks.add(((GalleryEntry) entry).getSource());
            }
            if (this.resourcePackRepository.getCurrentTask() != null) {
                this.resourcePacks.add(this.resourcePackRepository.getCurrentTask());
            }
            packs.addAll(this.resourcePacks);
            this.languageManager.loadEntries(packs);
            this.resourceManager.setItems(packs);
        }
    }

    // ---- window and loop ----

    private void startGame() throws LWJGLException {
        Display.setTitle(this.display.title.toString());
        Display.setDisplayMode(new DisplayMode(this.displayWidth, this.displayHeight));
        Display.setResizable(true);
        Display.create();
        this.framebuffer = new Page(this.displayWidth, this.displayHeight, true);
        GL11.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        this.options = new GameOptions(this.directory);
        this.soundHandler = new SceneDelegate();
        this.settings = this.options;
        this.gameSettings = this.options;
        this.context = this.options;
        this.updateScaledSize();
        this.metadataRegistry = new GsonRegistry();
        this.metadataRegistry.registerAdapter(new StringDecryptingDeserializer(), FilterOptions.class);
        this.metadataRegistry.registerAdapter(new ModelDeserializer(), ShapeData.class);
        this.metadataRegistry.registerAdapter(new PageSpecAdapter(), TextureAnimation.class);
        this.metadataRegistry.registerAdapter(new EntrySerializer(), IndexedHolder.class);
        this.metadataRegistry.registerAdapter(new SettingsDeserializer(), CollectionHolder.class);
        // The default pack: the assets folder's index and its hashed objects.
        this.defaultResourcePack = new FileResourceLoader(new ResourceIndex(this.assetsDirectory, this.assetIndex).getFiles());
        this.resourcePackRepository = new FileCache2(new File(this.directory, "resourcepacks"), new File(this.directory, "server-resource-packs"), this.defaultResourcePack, this.metadataRegistry, this.options);
        this.resourceManager = new ResourceManager(this.metadataRegistry);
        this.contentProvider = this.resourceManager;
        this.languageManager = new ResourceLoader(this.metadataRegistry, this.options.language);
        this.reload();
        this.resourceManager.setHandler(this.soundHandler);
        this.resourceManager.setHandler(this.languageManager);
        this.textureBinder = new TextureBinder(this.contentProvider);
        this.textureManager = this.textureBinder;
        this.resourceManager.setHandler(this.textureManager);
        this.fontRenderer = new FontRenderer(this.options, new ResourceIdentifier("textures/font/ascii.png"), this.textureManager, false);
        this.renderer = this.fontRenderer;
        this.textRenderer = this.fontRenderer;
        this.hud = this.fontRenderer;
        font = this.fontRenderer;
        unicodeFontRenderer = new FontRenderer(this.options, new ResourceIdentifier("textures/font/ascii.png"), this.textureManager, true);
        this.symbolFontRenderer = new FontRenderer(this.options, new ResourceIdentifier("textures/font/ascii_sga.png"), this.textureManager, false);
        this.resourceManager.setHandler(this.fontRenderer);
        this.resourceManager.setHandler(unicodeFontRenderer);
        this.resourceManager.setHandler(this.symbolFontRenderer);
        this.resourceManager.setHandler(new ResourceFlusher());
        this.resourceManager.setHandler(new SecureSender());
        GraphicsUtil.installHandlers();
        this.skinManager = new TextureCache2(this.textureManager, new File(this.assetsDirectory, "skins"), this.sessionService);
        try {
            // An offline session holds no stream token, so nothing signs in.
            this.streamingClient = new StreamManager(null);
        }
        catch (Throwable t) {
            this.streamingClient = new ErrorCallback(t);
        }
        // The stream reads frames back through frame buffer objects and separate blending (GlErrorScreen lists them).
        TextureBinder.enabled = GLContext.getCapabilities().GL_EXT_blend_func_separate
                && (GLContext.getCapabilities().GL_ARB_framebuffer_object || GLContext.getCapabilities().GL_EXT_framebuffer_object);
        this.textureMap = new TextureMap("textures");
        this.textureManager.addEntry(TileMap2.rootKey, this.textureMap);
        // The world renderer asks the atlas for its crack sprites before the models have it stitched.
        this.worldRenderer = new Options(this);
        this.resolverProvider = new ResolverProvider(this.textureMap);
        // The item renderer names its items' models before the first reload bakes them.
        this.itemRenderer = new LayerPipeline(this.textureManager, this.resolverProvider);
        this.resourceManager.setHandler(this.resolverProvider);
        this.resourceManager.setHandler(this.itemRenderer);
        this.renderManager = new EntityRenderManager(this.textureManager, this.itemRenderer);
        this.heldItemRenderer = new HeldItemRenderer(this);
        this.entityRenderer = new Config3(this);
        this.screenRenderer = this.entityRenderer;
        this.blockDispatcher = new BlockDispatcher(this.resolverProvider.getHandler(), this.options);
        this.resourceManager.setHandler(this.blockDispatcher);
        this.overlay = new Overlay(this);
        // The first achievement's text names the inventory key.
        Achievements.root.setTranslator(new LogFormatter(this));
        this.particleManager = new ParticleManager(this.world, this.textureManager);
        this.gui = new InGameHud(this);
        this.chatHud = new ChatComponent(this);
        this.state = this.gui;
        this.loadingScreen = new CaptionOverlay(this);
        this.setScreen(new TitleScreen());
    }

    // Runs the client until its window closes or shutdown() is called.
    public void run() {
        this.running = true;
        try {
            this.startGame();
        }
        catch (LWJGLException e) {
            LOGGER.fatal("Could not open the window", e);
            return;
        }
        try {
            while (this.running) {
                try {
                    if (Display.isCreated() && Display.isCloseRequested()) {
                        this.shutdown();
                    }
                    this.runGameLoop();
                }
                catch (OutOfMemoryError e) {
                    // The world goes to free the memory, then the out-of-memory screen shows.
                    this.setHolder(null);
                    System.gc();
                    this.setScreen(new StringDecryptor15());
                }
            }
        }
        catch (PayloadException e) {
            this.crash(this.addDetails(e.getPayload()));
        }
        finally {
            this.shutdownGame();
        }
    }

    private void runGameLoop() {
        synchronized (this.scheduledTasks) {
            while (!this.scheduledTasks.isEmpty()) {
                this.scheduledTasks.poll().run();
            }
        }
        this.timer.update();
        // In the game, the mouse turns the player.
        if (this.currentScreen == null && this.player != null && Mouse.isGrabbed()) {
            this.mouseState.readDelta();
            float dx = this.mouseState.dx;
            float dy = this.mouseState.dy;
            // The smooth camera hands on a part of what the mouse moved each frame, so the view eases after it.
            if (this.settings.smoothCamera) {
                dx = this.turnFilterX.filter(dx, 0.25F);
                dy = this.turnFilterY.filter(dy, 0.25F);
            }
            this.player.setAngles(dx, dy);
        }
        this.profiler.startSection("tick");
        for (int i = 0; i < this.timer.wholeSteps; ++i) {
            this.runTick();
        }
        this.profiler.endStartSection("render");
        this.entityRenderer.updateCameraAndRender(this.timer.output);
        this.profiler.endStartSection("stream");
        this.streamingClient.flushQueue();
        this.profiler.endSection();
        this.updateDisplay();
        ++frameCounter;
    }

    private void runTick() {
        ++this.tickCounter;
        this.soundHandler.update();
        if (this.currentScreen != null) {
            this.currentScreen.handleInput();
            if (this.currentScreen != null) {
                this.currentScreen.updateScreen();
            }
        }
        else {
            while (Keyboard.next()) {
                int key = Keyboard.getEventKey();
                KeyBinding.setKeyState(key, Keyboard.getEventKeyState());
                if (Keyboard.getEventKeyState()) {
                    KeyBinding.onTick(key);
                    // Escape opens the game menu; the chat key opens the chat.
                    if (key == Keyboard.KEY_ESCAPE) {
                        this.setScreen(this.world != null ? new StringCipher3() : new TitleScreen());
                    }
                    // F1 hides the HUD and the hand, F3 shows the frame-time graph.
                    else if (key == Keyboard.KEY_F1) {
                        this.settings.hideGui = !this.settings.hideGui;
                    }
                    else if (key == Keyboard.KEY_F3) {
                        this.settings.visible = !this.settings.visible;
                    }
                    else if (this.world != null && key == this.settings.chatKey.getCode()) {
                        this.setScreen(new ChatScreen());
                    }
                    // The inventory key opens the player's inventory (the creative one in creative mode).
                    else if (this.player != null && key == this.settings.inventory.getCode()) {
                        this.player.sendQueue.addToSendQueue(new SlotTag(this.player, SlotTag.Kind.OPEN_INVENTORY));
                        this.setScreen(new OptionsScreen(this.player));
                    }
                    // The screenshot key saves the frame under the game folder and says so in the chat.
                    else if (key == this.settings.binding.getCode()) {
                        this.gui.getHistory().addMessage(ScreenshotCapture.saveScreenshot(this.gameDir, this.displayWidth, this.displayHeight, this.framebuffer));
                    }
                    else if (key == this.settings.smoothCameraKey.getCode()) {
                        this.settings.smoothCamera = !this.settings.smoothCamera;
                        this.turnFilterX.reset();
                        this.turnFilterY.reset();
                    }
                    // The stream key stops the stream or starts one; where streaming is unavailable, a screen says why.
                    else if (key == this.settings.streamKey.getCode()) {
                        if (this.streamingClient.isStreaming()) {
                            this.streamingClient.endSession();
                        }
                        else if (this.streamingClient.canStream()) {
                            this.streamingClient.startStream();
                        }
                        else {
                            GlErrorScreen.open(this.currentScreen);
                        }
                    }
                    // A module bound to this key turns on or off.
                    for (Object module : Services.instance.getItemSorter().getItems()) {
                        if (key != Keyboard.KEY_NONE && module instanceof Feature && ((Feature) module).getMode() == key) {
                            ((Feature) module).reset();
                        }
                    }
                    for (int slot = 0; slot < this.settings.hotbarKeys.length; ++slot) {
                        if (this.player != null && key == this.settings.hotbarKeys[slot].getCode()) {
                            this.player.inventory.currentItem = slot;
                        }
                    }
                }
            }
        }
        if (this.player != null && this.world != null) {
            this.target = this.pickBlock();
            if (this.currentScreen == null && this.player.getHealth() <= 0.0F) {
                this.setScreen(null);
            }
            // A sleeping player has the chat that it can leave the bed from; awake, that chat closes.
            if (this.currentScreen == null && this.player.isPlayerSleeping()) {
                this.setScreen(new ChatInputBox());
            }
            else if (this.currentScreen instanceof ChatInputBox && !this.player.isPlayerSleeping()) {
                this.setScreen(null);
            }
        }
        if (this.currentScreen == null && this.world != null) {
            this.handleGameMouse();
        }
        // Once the integrated server has ticked, its world stands and the client can join it.
        if (this.integratedServer != null && this.networkManager == null && this.integratedServer.getTickCount() > 0) {
            this.connectToIntegratedServer();
        }
        if (this.networkManager != null) {
            if (this.networkManager.isChannelOpen()) {
                this.networkManager.tick();
            }
            else {
                this.networkManager.handleClose();
            }
        }
        if (this.world != null) {
            this.gui.tick();
        }
        // The texture manager ticks its animated textures: the atlas's sprites, the packs' extra animations.
        if (!this.isGamePaused()) {
            this.textureManager.reload();
        }
        if (this.world != null && !this.isGamePaused()) {
            this.entityRenderer.updateRenderer();
            this.worldRenderer.updateClouds();
            this.world.updateWorld();
            this.world.updateEntities();
            if (this.player != null) {
                this.heldItemRenderer.updateEquippedItem();
            }
            this.particleManager.tick();
        }
    }

    // What the player looks at within its reach: the nearest entity before the block, else the block.
    private Context pickBlock() {
        double reach = this.controller != null && this.controller.isCreativeMode() ? 5.0D : 4.5D;
        Vector3 eyes = new Vector3(this.player.posX, this.player.posY + this.player.getEyeHeight(), this.player.posZ);
        Vector3 look = this.player.getLookVec();
        Vector3 end = eyes.offset(look.x * reach, look.y * reach, look.z * reach);
        Context block = (this.world.rayTraceBlocks(eyes, end, false, false, true));
        double nearest = block != null && block.mode == Context.Mode.BLOCK ? eyes.distanceTo(block.config) : reach;
        Context result = block;
        BoundingBox around = this.player.boundingBox.addCoord(look.x * reach, look.y * reach, look.z * reach).expand(1.0D, 1.0D, 1.0D);
        for (Object value : this.world.getEntitiesInBox(this.player, around)) {
            Entity2 entity = (Entity2) value;
            if (!entity.canBeCollidedWith()) {
                continue;
            }
            float border = entity.getCollisionBorderSize();
            BoundingBox box = entity.boundingBox.expand(border, border, border);
            Context hit = box.calculateIntercept(eyes, end);
            if (box.isVecInside(eyes)) {
                result = new Context(entity, hit == null ? eyes : hit.config);
                nearest = 0.0D;
            }
            else if (hit != null && eyes.distanceTo(hit.config) < nearest) {
                result = new Context(entity, hit.config);
                nearest = eyes.distanceTo(hit.config);
            }
        }
        return result;
    }

    // The mouse in the game: the left button breaks the block pointed at (held down, it goes on
    // breaking it), the right one uses the held item on the entity or block pointed at, or on its own.
    private void handleGameMouse() {
        boolean onBlock = this.target != null && this.target.mode == Context.Mode.BLOCK;
        while (Mouse.next()) {
            if (!Mouse.getEventButtonState() || this.player == null || this.controller == null) {
                continue;
            }
            if (Mouse.getEventButton() == 0 && this.target != null && this.target.mode == Context.Mode.ENTITY) {
                this.controller.attackEntity(this.player, this.target.host);
            }
            else if (Mouse.getEventButton() == 0 && onBlock) {
                this.controller.tryUse(this.target.getPosition(), this.target.route);
            }
            else if (Mouse.getEventButton() == 1) {
                ItemStack held = this.player.getHeldItem();
                if (this.target != null && this.target.mode == Context.Mode.ENTITY && this.controller.interactWithEntity(this.player, this.target.host)) {
                    continue;
                }
                if (!onBlock || !this.controller.tryAttackAt(this.player, this.world, held, this.target.getPosition(), this.target.route, this.target.config)) {
                    this.controller.tryStack(this.player, this.world, held);
                }
            }
        }
        if (onBlock && this.player != null && this.controller != null && Mouse.isButtonDown(0)) {
            this.controller.tryContinue(this.target.getPosition(), this.target.route);
        }
        // Letting go of the right button ends the use of the held item.
        if (this.player != null && this.controller != null && this.player.isUsingItem() && !Mouse.isButtonDown(1)) {
            this.controller.onStoppedUsingItem(this.player);
        }
    }

    // Shows the frame and follows a resized window.
    public void updateDisplay() {
        Display.update();
        Display.sync(this.settings == null ? 60 : this.settings.limitFramerate);
        if (Display.wasResized()) {
            this.displayWidth = Math.max(1, Display.getWidth());
            this.displayHeight = Math.max(1, Display.getHeight());
            this.width = this.displayWidth;
            this.height = this.displayHeight;
            this.updateScaledSize();
            this.framebuffer.resize(this.displayWidth, this.displayHeight);
            if (this.currentScreen != null) {
                this.currentScreen.setWorldAndResolution(this, this.scaledWidth, this.scaledHeight);
            }
        }
    }

    private void updateScaledSize() {
        AspectRatio layout = new AspectRatio(this);
        this.scaledWidth = layout.getScaledWidth();
        this.scaledHeight = layout.getScaledHeight();
    }

    // A unicode font is drawn at half size, so the screens take an even scale.
    public boolean prefersEvenScale() {
        return this.fontRenderer != null && this.fontRenderer.unicodeFlag;
    }

    public void shutdown() {
        this.running = false;
    }

    private void shutdownGame() {
        this.shuttingDown = true;
        LOGGER.info("Stopping!");
        if (this.integratedServer != null) {
            this.integratedServer.shutdown();
        }
        if (this.settings != null) {
            this.settings.save();
        }
        if (Display.isCreated()) {
            Display.destroy();
        }
    }

    // The window's title and state.
    public static class Window {
        public String title = "Game client";
    }

    // Who plays: an offline session holds the name and a profile made from it, and no access token.
    public static class Session {
        private final String userName;
        private final GameProfile profile;

        public Session(String userName) {
            this.userName = userName;
            this.profile = new GameProfile(java.util.UUID.nameUUIDFromBytes(userName.getBytes(java.nio.charset.StandardCharsets.UTF_8)), userName);
        }

        public String getUserName() {
            return this.userName;
        }

        // Whether the single-player world is open to the network (LAN); the game menu then hides that button.
        public boolean isActive() {
            return theClient.integratedServer != null && theClient.integratedServer.isStarted();
        }

        public GameProfile getProfile() {
            return this.profile;
        }

        public String getAccessToken() {
            return "-";
        }

        public SessionToken getToken() {
            return SessionToken.OFFLINE;
        }
    }
}
