package app.strings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * The game renderer: draws each frame's screen over the window in scaled units. A fault while the
 * screen draws becomes a crash report that names the screen, the mouse and the screen's size.
 */
public class Config3 {
    private static final Logger LOGGER = LogManager.getLogger();
    private final GameClient client;
    // The post-shader passes over the frame behind a screen (the module screen's blur), while one shows.
    public BookLayout shaderGroup;
    // Draws the maps held in the hand or hung in frames; made on first use, once the textures stand.
    private TextureCache mapRenderer;

    public Config3(GameClient client) {
        this.client = client;
    }

    public void loadShader(ResourceIdentifier location) {
        if (this.shaderGroup != null) {
            this.shaderGroup.dispose();
            this.shaderGroup = null;
        }
        try {
            this.shaderGroup = new BookLayout(this.client.getTextureManager(), this.client.getResourceManager(), this.client.getFramebuffer(), new ResourceLocation(location.toString()));
            this.shaderGroup.resize(this.client.displayWidth, this.client.displayHeight);
        }
        catch (Exception e) {
            LOGGER.warn("Failed to load shader: " + location, e);
            this.shaderGroup = null;
        }
    }

    public TextureCache getMapRenderer() {
        if (this.mapRenderer == null) {
            this.mapRenderer = new TextureCache(this.client.getTextureManager());
        }
        return this.mapRenderer;
    }

    static GameClient getState(Config3 renderer) {
        return renderer.client;
    }

    public void updateCameraAndRender(float partialTicks) {
        GameClient client = this.client;
        ScaledResolution resolution = new ScaledResolution(client, client.displayWidth, client.displayHeight);
        GL11.glViewport(0, 0, client.displayWidth, client.displayHeight);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        // The passes run over the frame, whose result is drawn to the window under the screen.
        if (this.shaderGroup != null && client.currentScreen != null) {
            Page frame = client.getFramebuffer();
            this.shaderGroup.update(partialTicks);
            frame.unbind();
            frame.drawFrame(client.displayWidth, client.displayHeight, true);
            GlStateManager.depthMask(true);
            GlStateManager.colorMask(true, true, true, true);
        }
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0.0D, client.scaledWidth, client.scaledHeight, 0.0D, 1000.0D, 3000.0D);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.0F, 0.0F, -2000.0F);
        if (client.currentScreen == null) {
            if (this.shaderGroup != null) {
                this.shaderGroup.dispose();
                this.shaderGroup = null;
            }
            return;
        }

        int mouseX = Mouse.getX() * client.scaledWidth / client.displayWidth;
        int mouseY = client.scaledHeight - Mouse.getY() * client.scaledHeight / client.displayHeight - 1;
        try {
            client.currentScreen.drawScreen(mouseX, mouseY, partialTicks);
        }
        catch (Throwable t) {
            CrashReport report = CrashReport.create(t, "Rendering screen");
            CrashReportCategory category = report.addSection("Screen render details");
            category.add("Screen name", new Config3$1(this));
            category.add("Mouse location", new Config3$2(this, mouseX, mouseY));
            category.add("Screen size", new Config3$3(this, resolution));
            throw new ReportedException(report);
        }
    }
}
