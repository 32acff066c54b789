package app.strings;

import java.nio.FloatBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

/**
 * The game renderer: draws each frame, the world seen from the view entity (through the world
 * renderer), the HUD over it and the open screen over all in scaled units. A fault while the
 * screen draws becomes a crash report that names the screen, the mouse and the screen's size.
 */
public class Config3 {
    private static final Logger LOGGER = LogManager.getLogger();
    private final GameClient client;
    // The post-shader passes over the frame behind a screen (the module screen's blur), while one shows.
    public BookLayout shaderGroup;
    // Draws the maps held in the hand or hung in frames; made on first use, once the textures stand.
    private TextureCache mapRenderer;
    // The lightmap, and whether the tick changed what it should hold.
    private final Sprite lightmap = new Sprite(16, 16);
    private boolean lightmapUpdateNeeded = true;
    private float farPlaneDistance;
    private float fogRed;
    private float fogGreen;
    private float fogBlue;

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

    // Once a tick: the lightmap follows the time of day and the weather.
    public void updateRenderer() {
        this.lightmapUpdateNeeded = true;
    }

    // The frame: the world seen from the view entity, the HUD over it, then the open screen.
    public void updateCameraAndRender(float partialTicks) {
        GameClient client = this.client;
        ScaledResolution resolution = new ScaledResolution(client, client.displayWidth, client.displayHeight);
        boolean inWorld = client.world != null && client.getViewEntity() != null;
        PerfGraph.captureSample();
        // The passes run over the frame, whose result is drawn to the window under the screen.
        boolean passes = this.shaderGroup != null && client.currentScreen != null;
        if (passes) {
            client.getFramebuffer().bindAndViewport(true);
        }
        GL11.glViewport(0, 0, client.displayWidth, client.displayHeight);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        if (inWorld) {
            this.renderWorld(partialTicks, System.nanoTime() + 1000000000L / Math.max(30, client.settings.limitFramerate));
        }
        if (passes) {
            Page frame = client.getFramebuffer();
            this.shaderGroup.update(partialTicks);
            frame.unbind();
            frame.drawFrame(client.displayWidth, client.displayHeight, true);
            GlStateManager.depthMask(true);
            GlStateManager.colorMask(true, true, true, true);
        }
        this.setupOverlayRendering();
        if (inWorld && (!client.settings.hideGui || client.currentScreen != null)) {
            GlStateManager.alphaFunc(GL11.GL_GREATER, 0.1F);
            client.gui.render(partialTicks);
        }
        if (client.currentScreen == null) {
            if (this.shaderGroup != null) {
                this.shaderGroup.dispose();
                this.shaderGroup = null;
            }
            client.overlay.render();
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
        client.overlay.render();
    }

    // Scaled screen units over the window, for the HUD and the screens.
    public void setupOverlayRendering() {
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0.0D, this.client.scaledWidth, this.client.scaledHeight, 0.0D, 1000.0D, 3000.0D);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.0F, 0.0F, -2000.0F);
    }

    // The world pass: camera, fog and lightmap, the sky, the solid and cut-out layers, entities and
    // block entities, lit particles, the outline of the block pointed at, cracks, particles, the
    // translucent layer, clouds; then the module event FloatBox and, over it all, the hand.
    private void renderWorld(float partialTicks, long deadline) {
        GameClient client = this.client;
        Options world = client.worldRenderer;
        Entity2 viewer = client.getViewEntity();
        this.updateLightmap(partialTicks);
        GlStateManager.enableDepth();
        GlStateManager.enableAlpha();
        GlStateManager.alphaFunc(GL11.GL_GREATER, 0.5F);
        GlStateManager.enableCull();
        this.updateFogColor(partialTicks);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        this.farPlaneDistance = client.settings.renderDistance * 16;
        // The sky reaches beyond the terrain's far plane.
        this.setupCameraTransform(partialTicks, Math.max(512.0F, this.farPlaneDistance * 2.0F));
        this.setupFog(-1);
        world.renderSky(partialTicks);
        this.setupCameraTransform(partialTicks, this.farPlaneDistance * 2.0F);
        OffsetBoxTester camera = new OffsetBoxTester();
        camera.visitPoint(viewer.prevPosX + (viewer.posX - viewer.prevPosX) * partialTicks,
                viewer.prevPosY + (viewer.posY - viewer.prevPosY) * partialTicks,
                viewer.prevPosZ + (viewer.posZ - viewer.prevPosZ) * partialTicks);
        this.setupFog(0);
        GL11.glEnable(GL11.GL_FOG);
        world.setupTerrain(viewer, partialTicks, camera);
        world.updateChunks(deadline);
        GlStateManager.matrixMode(GL11.GL_MODELVIEW);
        GlStateManager.pushMatrix();
        this.enableLightmap();
        GlStateManager.disableAlpha();
        world.renderBlockLayer(EnumBlockRenderType.SOLID, viewer, partialTicks);
        GlStateManager.enableAlpha();
        world.renderBlockLayer(EnumBlockRenderType.CUTOUT_MIPPED, viewer, partialTicks);
        world.renderBlockLayer(EnumBlockRenderType.CUTOUT, viewer, partialTicks);
        this.disableLightmap();
        GlStateManager.popMatrix();
        GlStateManager.alphaFunc(GL11.GL_GREATER, 0.1F);
        GlStateManager.pushMatrix();
        RenderState.renderLit();
        world.renderEntities(viewer, camera, partialTicks);
        RenderState.resetLighting();
        GlStateManager.popMatrix();
        this.enableLightmap();
        client.particleManager.renderLitParticles(viewer, partialTicks);
        this.disableLightmap();
        GlStateManager.disableAlpha();
        world.drawSelectionBox(viewer, client.target, partialTicks);
        GlStateManager.enableAlpha();
        world.drawBlockDamageTexture(viewer, partialTicks);
        GlStateManager.disableBlend();
        this.enableLightmap();
        client.particleManager.render(viewer, partialTicks);
        this.disableLightmap();
        GlStateManager.depthMask(false);
        GlStateManager.enableCull();
        GlStateManager.enableBlend();
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        this.enableLightmap();
        world.renderBlockLayer(EnumBlockRenderType.TRANSLUCENT, viewer, partialTicks);
        this.disableLightmap();
        GlStateManager.disableBlend();
        GlStateManager.depthMask(true);
        world.renderClouds(partialTicks);
        GL11.glDisable(GL11.GL_FOG);
        Services.instance.getEventBus().post(new FloatBox(partialTicks));
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        this.renderHand(partialTicks);
    }

    // The camera at the view entity's eyes (behind or before it in the third-person views), with a
    // perspective of 70 degrees (no option slot shows a field of view) reaching to far.
    private void setupCameraTransform(float partialTicks, float far) {
        Entity2 viewer = this.client.getViewEntity();
        GlStateManager.matrixMode(GL11.GL_PROJECTION);
        GlStateManager.loadIdentity();
        Project.gluPerspective(70.0F, (float) this.client.displayWidth / (float) this.client.displayHeight, 0.05F, far);
        GlStateManager.matrixMode(GL11.GL_MODELVIEW);
        GlStateManager.loadIdentity();
        float pitch = viewer.prevPitch + (viewer.pitch - viewer.prevPitch) * partialTicks;
        float yaw = viewer.prevYaw + (viewer.yaw - viewer.prevYaw) * partialTicks;
        int view = this.client.settings.thirdPersonView;
        if (view > 0) {
            GlStateManager.translate(0.0F, 0.0F, -4.0F);
        }
        GlStateManager.rotate(view == 2 ? -pitch : pitch, 1.0F, 0.0F, 0.0F);
        GlStateManager.rotate(view == 2 ? yaw : yaw + 180.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.translate(0.0F, -viewer.getEyeHeight(), 0.0F);
    }

    // The held item and the overlays of the first-person view, in a projection of their own.
    private void renderHand(float partialTicks) {
        GameClient client = this.client;
        if (client.settings.thirdPersonView != 0 || client.settings.hideGui || !(client.getViewEntity() instanceof Player)
                || ((Player) client.getViewEntity()).isPlayerSleeping()) {
            return;
        }
        GlStateManager.matrixMode(GL11.GL_PROJECTION);
        GlStateManager.loadIdentity();
        Project.gluPerspective(70.0F, (float) client.displayWidth / (float) client.displayHeight, 0.05F, this.farPlaneDistance * 2.0F);
        GlStateManager.matrixMode(GL11.GL_MODELVIEW);
        GlStateManager.loadIdentity();
        GlStateManager.pushMatrix();
        this.enableLightmap();
        client.heldItemRenderer.renderOverlayFrame(partialTicks);
        this.disableLightmap();
        GlStateManager.popMatrix();
        client.heldItemRenderer.renderFirstPersonView(partialTicks);
    }

    // The colour that the fog fades to and the window is cleared with: the sky's, darkened by rain.
    private void updateFogColor(float partialTicks) {
        ResourceHolder world = this.client.world;
        float angle = world.getCelestialAngle(partialTicks);
        Vector3 sky = world.provider.getSkyColor(angle, partialTicks);
        float rain = 1.0F - world.rainStrength * 0.5F;
        this.fogRed = (float) sky.x * rain;
        this.fogGreen = (float) sky.y * rain;
        this.fogBlue = (float) sky.z * rain;
        GL11.glClearColor(this.fogRed, this.fogGreen, this.fogBlue, 0.0F);
    }

    // Linear fog in the fog colour: the sky's (-1) starts at the camera, the terrain's from three
    // quarters of the render distance.
    private void setupFog(int mode) {
        FloatBuffer color = BufferFactory.createFloatBuffer(16);
        color.put(this.fogRed).put(this.fogGreen).put(this.fogBlue).put(1.0F).flip();
        GL11.glFog(GL11.GL_FOG_COLOR, color);
        GL11.glNormal3f(0.0F, -1.0F, 0.0F);
        GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
        GL11.glFogf(GL11.GL_FOG_START, mode < 0 ? 0.0F : this.farPlaneDistance * 0.75F);
        GL11.glFogf(GL11.GL_FOG_END, this.farPlaneDistance);
        GlStateManager.enableColorMaterial();
        GL11.glColorMaterial(GL11.GL_FRONT, GL11.GL_AMBIENT);
    }

    // The lightmap: a 16 by 16 texture on the second unit whose rows are sky light and columns
    // block light; a vertex's packed light picks its texel.
    public void enableLightmap() {
        GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
        GlStateManager.matrixMode(GL11.GL_TEXTURE);
        GlStateManager.loadIdentity();
        GlStateManager.scale(1.0F / 256.0F, 1.0F / 256.0F, 1.0F / 256.0F);
        GlStateManager.translate(8.0F, 8.0F, 8.0F);
        GlStateManager.matrixMode(GL11.GL_MODELVIEW);
        GlStateManager.bindTexture(this.lightmap.getGlTextureId());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
        GlStateManager.enableTexture2D();
        GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
    }

    public void disableLightmap() {
        GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
        GlStateManager.disableTexture2D();
        GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
    }

    // The light of each sky and block level by the dimension's brightness curve: the sky's dims
    // with the time of day and the weather; a texel is grey, the sum of the two.
    private void updateLightmap(float partialTicks) {
        if (!this.lightmapUpdateNeeded) {
            return;
        }
        this.lightmapUpdateNeeded = false;
        ResourceHolder world = this.client.world;
        float[] curve = world.provider.getBrightnessCurve();
        float daylight = (15 - world.calculateSkylightSubtracted(partialTicks)) / 15.0F;
        int[] pixels = this.lightmap.getTextureData();
        for (int i = 0; i < 256; ++i) {
            int level = (int) (MathHelper.clampFloat(curve[i / 16] * daylight + curve[i % 16], 0.0F, 1.0F) * 255.0F);
            pixels[i] = 0xFF000000 | level << 16 | level << 8 | level;
        }
        this.lightmap.updateTexture();
    }
}
