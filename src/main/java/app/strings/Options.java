package app.strings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.lwjgl.opengl.GL11;

/**
 * The world renderer. It listens to the client world, keeps the grid of 16-block sections that its
 * TrackerFactory makes (buffer objects where the context has them, display lists else) and has them
 * built by the RenderQueueManager as they change. Each frame it walks the sections outwards from the
 * camera through the faces that each lets sight through, culls them by the frustum and draws their
 * layers; it draws the sky, the clouds, the block entities, the cracks of blocks being broken and the
 * outline of the block that the mouse points at.
 */
public class Options implements PacketSink {
    private static final ResourceIdentifier SUN = new ResourceIdentifier("textures/environment/sun.png");
    private static final ResourceIdentifier MOON = new ResourceIdentifier("textures/environment/moon_phases.png");
    private static final ResourceIdentifier CLOUDS = new ResourceIdentifier("textures/environment/clouds.png");
    private final GameClient client;
    private final CachedListRenderer clouds;
    // The crack sprites of the ten breaking stages, asked of the atlas before its first load.
    private final TileLayer[] destroyStages = new TileLayer[10];
    // Where each breaker breaks which block, by the breaker's entity id.
    private final Map<Integer, ItemSlot> damagedBlocks = new HashMap<>();
    private final Map<BlockPos, ChunkRenderer> nodes = new HashMap<>();
    private final List<ChunkRenderer> visible = new ArrayList<>();
    private final long[] starSeeds = new long[1500];
    private ResourceHolder world;
    private TrackerFactory factory;
    private AbstractSceneRenderer layers;
    private RenderQueueManager dispatcher;
    private int nextIndex;
    private int ticks;
    private double lastX = Double.NaN;
    private double lastY;
    private double lastZ;
    private double sortX;
    private double sortY;
    private double sortZ;

    public Options(GameClient client) {
        this.client = client;
        this.clouds = new CachedListRenderer(client);
        for (int stage = 0; stage < this.destroyStages.length; ++stage) {
            this.destroyStages[stage] = client.getTextureMap().resolveName("blocks/destroy_stage_" + stage);
        }
        Random random = new Random(10842L);
        for (int i = 0; i < this.starSeeds.length; ++i) {
            this.starSeeds[i] = random.nextLong();
        }
    }

    public ResourceHolder callback() {
        return this.world;
    }

    public ResourceHolder getCallback() {
        return this.world;
    }

    // Takes the world to draw (null for none): listens to it and makes the section grid anew.
    public void setWorld(ResourceHolder world) {
        this.world = world;
        this.damagedBlocks.clear();
        this.clearNodes();
        if (world != null) {
            world.addListener(this);
            this.loadRenderers();
        }
        else {
            LightCache.clear();
        }
    }

    // Chooses buffer objects or display lists for the sections, as the context offers, and drops
    // what the sections held; they are made again as the camera sees them.
    public void loadRenderers() {
        if (this.dispatcher == null) {
            this.dispatcher = new RenderQueueManager();
        }
        boolean buffers = TextureBinder.useVertexBuffers();
        this.factory = buffers ? new RelationFactory() : new DefaultTrackerFactory();
        this.layers = buffers ? new VertexBufferList() : new CallListRenderer();
        this.clearNodes();
        this.clouds.invalidate();
    }

    private void clearNodes() {
        if (this.dispatcher != null) {
            this.dispatcher.drainPending();
        }
        for (ChunkRenderer node : this.nodes.values()) {
            node.clearRenderers();
        }
        this.nodes.clear();
        this.visible.clear();
        this.lastX = Double.NaN;
    }

    // The renderer of the section that holds pos; none above or below the world.
    public ChunkRenderer nodeAt(BlockPos pos) {
        if (pos.getY() < 0 || pos.getY() >= 256 || this.world == null) {
            return null;
        }
        BlockPos origin = new BlockPos(pos.getX() & ~15, pos.getY() & ~15, pos.getZ() & ~15);
        ChunkRenderer node = this.nodes.get(origin);
        if (node == null) {
            node = this.factory.create(this.world, this, origin, this.nextIndex++);
            this.nodes.put(origin, node);
        }
        return node;
    }

    public ChunkRenderer neighbor(ChunkRenderer node, Direction side) {
        return node == null ? null : this.nodeAt(node.getSideOrigin(side));
    }

    // ---- ticks

    public void updateClouds() {
        ++this.ticks;
        if (this.ticks % 20 == 0) {
            // A crack that no breaker renewed for 400 ticks is taken away.
            this.damagedBlocks.values().removeIf(entry -> this.ticks - entry.getMode() > 400);
        }
    }

    // ---- the frame

    private int renderDistance() {
        return Math.max(2, this.client.settings.renderDistance);
    }

    // Walks the sections seen from the camera and has those that changed built: the ones next to
    // the camera at once, the others by the workers.
    public void setupTerrain(Entity2 viewer, float partialTicks, Visitor3 camera) {
        double x = viewer.prevPosX + (viewer.posX - viewer.prevPosX) * partialTicks;
        double y = viewer.prevPosY + (viewer.posY - viewer.prevPosY) * partialTicks + viewer.getEyeHeight();
        double z = viewer.prevPosZ + (viewer.posZ - viewer.prevPosZ) * partialTicks;
        int reach = this.renderDistance() * 16;
        if (Double.isNaN(this.lastX) || Math.abs(x - this.lastX) > 16.0D || Math.abs(y - this.lastY) > 16.0D || Math.abs(z - this.lastZ) > 16.0D) {
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
            // Sections that fell out of reach give up what they hold.
            Iterator<ChunkRenderer> iterator = this.nodes.values().iterator();
            while (iterator.hasNext()) {
                ChunkRenderer node = iterator.next();
                BlockPos origin = node.getOrigin();
                if (Math.abs(origin.getX() + 8 - x) > reach + 32 || Math.abs(origin.getZ() + 8 - z) > reach + 32) {
                    node.clearRenderers();
                    iterator.remove();
                }
            }
        }
        this.visible.clear();
        BlockPos eye = new BlockPos(x, MathHelper.clamp((int) Math.floor(y), 0, 255), z);
        ChunkRenderer start = this.nodeAt(eye);
        if (start == null) {
            return;
        }
        ArrayDeque<RequestOptions> queue = new ArrayDeque<>();
        Map<ChunkRenderer, SessionHolder> seen = new HashMap<>();
        SessionHolder first = new SessionHolder();
        first.setSession(start);
        seen.put(start, first);
        queue.add(first.getCache());
        while (!queue.isEmpty()) {
            RequestOptions info = queue.poll();
            ChunkRenderer node = info.owner;
            this.visible.add(node);
            for (Direction side : Direction.values()) {
                if (info.kind != null && info.flags.contains(side.getOpposite())) {
                    continue;
                }
                if (info.kind != null && !node.getPlan().matches(info.kind.getOpposite(), side)) {
                    continue;
                }
                ChunkRenderer next = this.neighbor(node, side);
                if (next == null || seen.containsKey(next) || !camera.visitBox(next.bounds)) {
                    continue;
                }
                BlockPos origin = next.getOrigin();
                if (Math.abs(origin.getX() + 8 - x) > reach || Math.abs(origin.getZ() + 8 - z) > reach) {
                    continue;
                }
                SessionHolder holder = new SessionHolder();
                holder.setSession(next);
                seen.put(next, holder);
                RequestOptions step = new RequestOptions(next, side, info.size + 1);
                step.flags.addAll(info.flags);
                step.flags.add(side);
                queue.add(step);
            }
        }
        for (ChunkRenderer node : this.visible) {
            boolean now = node.isReady();
            if (!node.isPaused() && !now) {
                continue;
            }
            node.setPaused(false);
            BlockPos origin = node.getOrigin();
            double dx = origin.getX() + 8 - x;
            double dy = origin.getY() + 8 - y;
            double dz = origin.getZ() + 8 - z;
            if (now || dx * dx + dy * dy + dz * dz < 768.0D) {
                this.dispatcher.processRequest(node);
            }
            else {
                this.dispatcher.submitRequest(node);
            }
        }
    }

    // Uploads what the workers built, until the deadline (System.nanoTime) passes.
    public void updateChunks(long deadline) {
        if (this.dispatcher != null) {
            this.dispatcher.runDeferredTasks(deadline);
        }
    }

    // Draws one layer of the seen sections; the translucent one from the farthest in.
    public void renderBlockLayer(EnumBlockRenderType layer, Entity2 viewer, float partialTicks) {
        double x = viewer.prevPosX + (viewer.posX - viewer.prevPosX) * partialTicks;
        double y = viewer.prevPosY + (viewer.posY - viewer.prevPosY) * partialTicks;
        double z = viewer.prevPosZ + (viewer.posZ - viewer.prevPosZ) * partialTicks;
        // The translucent faces are sorted again from the camera once it has moved a block.
        double moved = (x - this.sortX) * (x - this.sortX) + (y - this.sortY) * (y - this.sortY) + (z - this.sortZ) * (z - this.sortZ);
        if (layer == EnumBlockRenderType.TRANSLUCENT && this.dispatcher != null && moved > 1.0D) {
            this.sortX = x;
            this.sortY = y;
            this.sortZ = z;
            for (ChunkRenderer node : this.visible) {
                if (!node.getPlan().isSet(layer)) {
                    this.dispatcher.trySubmitRequest(node);
                }
            }
        }
        this.layers.setOrigin(x, y, z);
        boolean backwards = layer == EnumBlockRenderType.TRANSLUCENT;
        for (int i = 0; i < this.visible.size(); ++i) {
            ChunkRenderer node = this.visible.get(backwards ? this.visible.size() - 1 - i : i);
            if (!node.getPlan().isSet(layer)) {
                this.layers.addItem(node, layer);
            }
        }
        this.client.getTextureManager().bindTexture(TileMap2.rootKey);
        GlStateManager.shadeModel(GL11.GL_SMOOTH);
        this.layers.update(layer);
        GlStateManager.shadeModel(GL11.GL_FLAT);
    }

    // The weather effects (lightning), the entities and the block entities of the seen sections.
    public void renderEntities(Entity2 viewer, Visitor3 camera, float partialTicks) {
        EntityRenderManager manager = this.client.getRenderManager();
        double x = viewer.prevPosX + (viewer.posX - viewer.prevPosX) * partialTicks;
        double y = viewer.prevPosY + (viewer.posY - viewer.prevPosY) * partialTicks;
        double z = viewer.prevPosZ + (viewer.posZ - viewer.prevPosZ) * partialTicks;
        RenderContext2.instance.prepare(this.world, this.client.getTextureManager(), this.client.fontRenderer, viewer, partialTicks);
        manager.setupRenderState(this.world, this.client.fontRenderer, viewer, this.client.target == null ? null : this.client.target.host, this.client.settings, partialTicks);
        manager.setRenderPosition(x, y, z);
        RenderContext2.cameraX = x;
        RenderContext2.cameraY = y;
        RenderContext2.cameraZ = z;
        if (this.client.settings.dynamicLights) {
            LightCache.update(this);
        }
        this.client.entityRenderer.enableLightmap();
        for (Object each : this.world.weatherEffects) {
            Entity2 effect = (Entity2) each;
            if (manager.shouldRender(effect, camera, x, y, z)) {
                manager.renderEntityInterpolated(effect, partialTicks, false);
            }
        }
        for (Object each : new ArrayList<Object>(this.world.loadedEntities)) {
            Entity2 entity = (Entity2) each;
            boolean self = entity == viewer && this.client.settings.thirdPersonView == 0;
            if (!self && manager.shouldRender(entity, camera, x, y, z)) {
                manager.renderEntityInterpolated(entity, partialTicks, false);
            }
        }
        for (ChunkRenderer node : this.visible) {
            for (Object each : node.getPlan().getListeners()) {
                RenderContext2.instance.renderAt((TileEntity) each, partialTicks, -1);
            }
        }
        this.client.entityRenderer.disableLightmap();
    }

    // The cracks over the blocks being broken, drawn with the crack sprite of their stage.
    public void drawBlockDamageTexture(Entity2 viewer, float partialTicks) {
        if (this.damagedBlocks.isEmpty()) {
            return;
        }
        double x = viewer.prevPosX + (viewer.posX - viewer.prevPosX) * partialTicks;
        double y = viewer.prevPosY + (viewer.posY - viewer.prevPosY) * partialTicks;
        double z = viewer.prevPosZ + (viewer.posZ - viewer.prevPosZ) * partialTicks;
        this.client.getTextureManager().bindTexture(TileMap2.rootKey);
        GlStateManager.tryBlendFuncSeparate(GL11.GL_DST_COLOR, GL11.GL_SRC_COLOR, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.enableBlend();
        GlStateManager.color(1.0F, 1.0F, 1.0F, 0.5F);
        GL11.glPolygonOffset(-3.0F, -3.0F);
        GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
        GlStateManager.alphaFunc(GL11.GL_GREATER, 0.1F);
        GlStateManager.enableAlpha();
        GlStateManager.pushMatrix();
        VertexBatch buffer = Tessellator.getDefault().getData();
        buffer.begin(GL11.GL_QUADS);
        buffer.setAttributes(StateRegistry.primary);
        buffer.setOffset(-x, -y, -z);
        for (ItemSlot entry : this.damagedBlocks.values()) {
            BlockPos pos = entry.getOwner();
            BlockState state = this.world.getBlockState(pos);
            if (state.getBlock().getMaterial() != Material.air) {
                this.client.getBlockRendererDispatcher().handleRequest(state, pos, this.destroyStages[entry.getStackSize()], this.world);
            }
        }
        Tessellator.getDefault().draw();
        buffer.setOffset(0.0D, 0.0D, 0.0D);
        GlStateManager.popMatrix();
        GlStateManager.disableAlpha();
        GL11.glPolygonOffset(0.0F, 0.0F);
        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
        GlStateManager.enableAlpha();
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.depthMask(true);
    }

    // The outline of the block that the mouse points at, a little larger than the block.
    public void drawSelectionBox(Entity2 viewer, Context target, float partialTicks) {
        if (target == null || target.mode != Context.Mode.BLOCK) {
            return;
        }
        BlockPos pos = target.getPosition();
        Block block = this.world.getBlockState(pos).getBlock();
        if (block.getMaterial() == Material.air) {
            return;
        }
        double x = viewer.prevPosX + (viewer.posX - viewer.prevPosX) * partialTicks;
        double y = viewer.prevPosY + (viewer.posY - viewer.prevPosY) * partialTicks;
        double z = viewer.prevPosZ + (viewer.posZ - viewer.prevPosZ) * partialTicks;
        GlStateManager.enableBlend();
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GL11.glLineWidth(2.0F);
        GlStateManager.disableTexture2D();
        GlStateManager.depthMask(false);
        block.setBlockBoundsBasedOnState(this.world, pos);
        BoundingBox box = block.getSelectedBoundingBox(this.world, pos).expand(0.002D, 0.002D, 0.002D).offset(-x, -y, -z);
        GL11.glColor4f(0.0F, 0.0F, 0.0F, 0.4F);
        drawEdges(box);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.depthMask(true);
        GlStateManager.enableTexture2D();
        GlStateManager.disableBlend();
    }

    // ---- sky and clouds

    public void renderSky(float partialTicks) {
        WorldRenderer dimension = this.world.provider;
        if (dimension.hasNoSky()) {
            return;
        }
        float angle = this.world.getCelestialAngle(partialTicks);
        float rain = 1.0F - this.world.rainStrength * 0.75F;
        Vector3 sky = dimension.getSkyColor(angle, partialTicks);
        GlStateManager.disableTexture2D();
        GlStateManager.depthMask(false);
        GL11.glColor3f((float) sky.x * rain, (float) sky.y * rain, (float) sky.z * rain);
        // The dome above: a flat disc high over the camera.
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex3f(0.0F, 16.0F, 0.0F);
        for (int step = 0; step <= 16; ++step) {
            double a = step * Math.PI * 2.0D / 16.0D;
            GL11.glVertex3d(Math.cos(a) * 256.0D, 16.0D, Math.sin(a) * 256.0D);
        }
        GL11.glEnd();
        GlStateManager.enableBlend();
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        float[] sunrise = dimension.getSunriseColors(angle, partialTicks);
        if (sunrise != null) {
            GlStateManager.pushMatrix();
            GlStateManager.rotate(90.0F, 1.0F, 0.0F, 0.0F);
            GlStateManager.rotate(MathHelper.sin(angle * (float) Math.PI * 2.0F) < 0.0F ? 180.0F : 0.0F, 0.0F, 0.0F, 1.0F);
            GlStateManager.rotate(90.0F, 0.0F, 0.0F, 1.0F);
            GL11.glBegin(GL11.GL_TRIANGLE_FAN);
            GL11.glColor4f(sunrise[0], sunrise[1], sunrise[2], sunrise[3]);
            GL11.glVertex3f(0.0F, 100.0F, 0.0F);
            GL11.glColor4f(sunrise[0], sunrise[1], sunrise[2], 0.0F);
            for (int step = 0; step <= 16; ++step) {
                double a = step * Math.PI * 2.0D / 16.0D;
                GL11.glVertex3d(Math.sin(a) * 120.0D, Math.cos(a) * 120.0D, -Math.cos(a) * 40.0D * sunrise[3]);
            }
            GL11.glEnd();
            GlStateManager.popMatrix();
        }
        // Sun, moon and stars turn with the time of day.
        GlStateManager.enableTexture2D();
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.pushMatrix();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, rain);
        GlStateManager.rotate(-90.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(angle * 360.0F, 1.0F, 0.0F, 0.0F);
        this.client.getTextureManager().bindTexture(SUN);
        drawSkyQuad(30.0F, 100.0F, 0.0F, 0.0F, 1.0F, 1.0F);
        int phase = dimension.getMoonPhase(this.world.getTimeOfDay());
        float u = (phase % 4) / 4.0F;
        float v = (phase / 4 % 2) / 2.0F;
        this.client.getTextureManager().bindTexture(MOON);
        drawSkyQuad(20.0F, -100.0F, u + 0.25F, v + 0.5F, u, v);
        GlStateManager.disableTexture2D();
        float stars = this.starBrightness(angle) * rain;
        if (stars > 0.0F) {
            GL11.glColor4f(stars, stars, stars, stars);
            this.drawStars();
        }
        GlStateManager.popMatrix();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.disableBlend();
        GlStateManager.enableTexture2D();
        GlStateManager.depthMask(true);
    }

    private float starBrightness(float angle) {
        float light = 1.0F - (MathHelper.cos(angle * (float) Math.PI * 2.0F) * 2.0F + 0.25F);
        light = MathHelper.clampFloat(light, 0.0F, 1.0F);
        return light * light * 0.5F;
    }

    private static void drawSkyQuad(float size, float height, float u1, float v1, float u2, float v2) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u1, v1);
        GL11.glVertex3f(-size, height, -size);
        GL11.glTexCoord2f(u2, v1);
        GL11.glVertex3f(size, height, -size);
        GL11.glTexCoord2f(u2, v2);
        GL11.glVertex3f(size, height, size);
        GL11.glTexCoord2f(u1, v2);
        GL11.glVertex3f(-size, height, size);
        GL11.glEnd();
    }

    // Small squares scattered over a sphere around the camera, the same each night.
    private void drawStars() {
        GL11.glBegin(GL11.GL_QUADS);
        for (long seed : this.starSeeds) {
            Random random = new Random(seed);
            double dx = random.nextFloat() * 2.0F - 1.0F;
            double dy = random.nextFloat() * 2.0F - 1.0F;
            double dz = random.nextFloat() * 2.0F - 1.0F;
            double size = 0.15F + random.nextFloat() * 0.1F;
            double length = dx * dx + dy * dy + dz * dz;
            if (length >= 1.0D || length <= 0.01D) {
                continue;
            }
            length = 100.0D / Math.sqrt(length);
            dx *= length;
            dy *= length;
            dz *= length;
            // Two axes across the direction of the star span its square.
            double norm = Math.sqrt(dx * dx + dz * dz);
            if (norm < 1.0E-4D) {
                continue;
            }
            double ax = -dz / norm * size;
            double az = dx / norm * size;
            double bx = dy * az / 100.0D;
            double by = (dz * ax - dx * az) / 100.0D;
            double bz = -dy * ax / 100.0D;
            GL11.glVertex3d(dx - ax - bx, dy - by, dz - az - bz);
            GL11.glVertex3d(dx + ax - bx, dy - by, dz + az - bz);
            GL11.glVertex3d(dx + ax + bx, dy + by, dz + az + bz);
            GL11.glVertex3d(dx - ax + bx, dy + by, dz - az + bz);
        }
        GL11.glEnd();
    }

    // The cloud layer at the dimension's cloud height: kept in a display list that is built again
    // when CachedListRenderer says it has drifted too far or the camera crossed the layer.
    public void renderClouds(float partialTicks) {
        WorldRenderer dimension = this.world.provider;
        if (!dimension.hasClouds() || dimension.hasNoSky()) {
            return;
        }
        Entity2 viewer = this.client.getViewEntity();
        // One flat layer, not scaled: the list moves with the camera one to one.
        this.clouds.setState(false, this.ticks, partialTicks);
        float height = dimension.getCloudHeight() - (float) (viewer.prevPosY + (viewer.posY - viewer.prevPosY) * partialTicks);
        float angle = this.world.getCelestialAngle(partialTicks);
        float light = MathHelper.clampFloat(MathHelper.cos(angle * (float) Math.PI * 2.0F) * 2.0F + 0.5F, 0.0F, 1.0F);
        GlStateManager.disableCull();
        GlStateManager.enableBlend();
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        this.client.getTextureManager().bindTexture(CLOUDS);
        GL11.glColor4f(light * 0.9F + 0.1F, light * 0.9F + 0.1F, light * 0.85F + 0.15F, 0.8F);
        if (this.clouds.needsRebuild()) {
            this.clouds.compileList();
            int reach = this.renderDistance() * 16 * 2;
            double u = this.clouds.tick * 0.03D;
            double x = viewer.prevPosX;
            double z = viewer.prevPosZ;
            float scale = 1.0F / 2048.0F;
            GL11.glBegin(GL11.GL_QUADS);
            for (int cx = -reach; cx < reach; cx += 32) {
                for (int cz = -reach; cz < reach; cz += 32) {
                    double u1 = (x + u + cx) * scale;
                    double v1 = (z + cz) * scale;
                    double u2 = u1 + 32 * scale;
                    double v2 = v1 + 32 * scale;
                    GL11.glTexCoord2d(u1, v1);
                    GL11.glVertex3d(cx, height, cz);
                    GL11.glTexCoord2d(u1, v2);
                    GL11.glVertex3d(cx, height, cz + 32);
                    GL11.glTexCoord2d(u2, v2);
                    GL11.glVertex3d(cx + 32, height, cz + 32);
                    GL11.glTexCoord2d(u2, v1);
                    GL11.glVertex3d(cx + 32, height, cz);
                }
            }
            GL11.glEnd();
            this.clouds.finishCompile();
        }
        this.clouds.render();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.disableBlend();
        GlStateManager.enableCull();
    }

    // ---- what the world tells its listeners

    // Has the sections over the blocks between the corners (and one block around) built again.
    private void markBlocksForUpdate(int x1, int y1, int z1, int x2, int y2, int z2) {
        if (this.world == null) {
            return;
        }
        for (int x = (x1 - 1) >> 4; x <= (x2 + 1) >> 4; ++x) {
            for (int y = (y1 - 1) >> 4; y <= (y2 + 1) >> 4; ++y) {
                for (int z = (z1 - 1) >> 4; z <= (z2 + 1) >> 4; ++z) {
                    ChunkRenderer node = this.nodes.get(new BlockPos(x << 4, y << 4, z << 4));
                    if (node != null) {
                        node.setPaused(true);
                    }
                }
            }
        }
    }

    @Override
    public void breakBlock(BlockPos pos) {
        this.markBlocksForUpdate(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public void clearAt(BlockPos pos) {
        this.breakBlock(pos);
    }

    @Override
    public void fillRegion(int x1, int y1, int z1, int x2, int y2, int z2) {
        this.markBlocksForUpdate(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public void addItem(Entity2 entity) {
        LightCache.touchEntity(entity, this);
    }

    @Override
    public void removeItem(Entity2 entity) {
        if (this.client.settings.dynamicLights) {
            LightCache.remove(entity, this);
        }
    }

    @Override
    public void playSound(Player player, String name, double x, double y, double z, float volume, float pitch) {
        this.world.playSound(x, y, z, name, volume, pitch, false);
    }

    @Override
    public void playMusic(String name, double x, double y, double z, float volume, float pitch) {
        this.world.playSound(x, y, z, name, volume, pitch, false);
    }

    // A particle the world spawns, shown when the camera is near it (16 blocks) or it is forced.
    @Override
    public void spawnParticles(int type, boolean force, double x, double y, double z, double dx, double dy, double dz, int[] args) {
        Entity2 viewer = this.client.getViewEntity();
        if (viewer == null || this.client.particleManager == null) {
            return;
        }
        try {
            double ox = viewer.posX - x;
            double oy = viewer.posY - y;
            double oz = viewer.posZ - z;
            if (force || ox * ox + oy * oy + oz * oz <= 256.0D) {
                this.client.particleManager.createParticle(type, x, y, z, dx, dy, dz, args);
            }
        }
        catch (Throwable t) {
            CrashReport report = CrashReport.create(t, "Error while a particle was spawned");
            CrashReportCategory category = report.addSection("The new particle");
            category.addDetail("ID", String.valueOf(type));
            category.add("Position", new Options$1(this, x, y, z));
            throw new ReportedException(report);
        }
    }

    // The world events that the world renderer shows: a block broken (2001) breaks into particles.
    @Override
    public void spawnEntity(Player player, int type, BlockPos pos, int data) {
        if (type == 2001 && this.client.particleManager != null) {
            this.client.particleManager.spawnBlockParticles(pos, Block.getStateById(data));
        }
    }

    // No world calls it.
    @Override
    public void playEffect(int type, BlockPos pos, int data) {
    }

    // A record started or stopped: only the server's world plays records (the jukebox acts there).
    @Override
    public void showMessage(String message, BlockPos pos) {
    }

    // How far the breaker has broken the block at pos: 0 to 9 shows that stage of cracks, any other
    // value takes them away.
    @Override
    public void setEffect(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            this.damagedBlocks.remove(breakerId);
            return;
        }
        ItemSlot entry = this.damagedBlocks.get(breakerId);
        if (entry == null || !entry.getOwner().equals(pos)) {
            entry = new ItemSlot(breakerId, pos);
            this.damagedBlocks.put(breakerId, entry);
        }
        entry.setStackSize(progress);
        entry.setMode(this.ticks);
    }

    // The twelve edges of the box in the colour (0xRRGGBB).
    public static void drawOutlinedBox(BoundingBox box, int color) {
        GL11.glColor4f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, 1.0F);
        drawEdges(box);
    }

    private static void drawEdges(BoundingBox box) {
        GL11.glBegin(GL11.GL_LINES);
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                GL11.glVertex3d(box.minX, ys[a], zs[b]);
                GL11.glVertex3d(box.maxX, ys[a], zs[b]);
                GL11.glVertex3d(xs[a], box.minY, zs[b]);
                GL11.glVertex3d(xs[a], box.maxY, zs[b]);
                GL11.glVertex3d(xs[a], ys[b], box.minZ);
                GL11.glVertex3d(xs[a], ys[b], box.maxZ);
            }
        }
        GL11.glEnd();
    }
}
