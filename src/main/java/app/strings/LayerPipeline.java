package app.strings;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;

/**
 * Draws items from their baked models: the quads of every face with their shade, the model's
 * transform for the place the item is shown in, and the moving glint on enchanted items.
 */
public class LayerPipeline implements ReloadListener {
    private static final ResourceIdentifier glintTexture = new ResourceIdentifier("textures/misc/enchanted_item_glint.png");
    private final HandlerRegistry textureManager;
    private final ProviderRegistry models;
    // How far in front of the screen the icons are drawn, and whether enchanted ones glint.
    public float zLevel;
    private boolean drawEffects = true;

    public LayerPipeline(HandlerRegistry textureManager, ResolverProvider modelManager) {
        this.textureManager = textureManager;
        this.models = new ProviderRegistry(modelManager);
        this.registerItems();
    }

    /**
     * The model of each item for each variant that it lists: every registered item its item model
     * under its registry name, a block's item the model of the block state that its metadata places.
     */
    private void registerItems() {
        for (Object name : Item.cache.keys()) {
            Item item = (Item)Item.cache.get(name);
            Response model = new Response((String)name, "inventory");
            this.models.getProvider().getItemModels().add(model);
            List stacks = Lists.newArrayList();
            item.addItems(item, null, stacks);
            for (Object stack : stacks) {
                this.models.register(item, ((ItemStack)stack).getMetadata(), model);
            }
        }
        Map states = this.models.getProvider().getHandler().getRegistry().collect();
        for (Object each : Block.REGISTRY) {
            Item item = Item.fromBlock((Block)each);
            for (int metadata = 0; metadata < 16; ++metadata) {
                Response model = (Response)states.get(((Block)each).getStateFromMeta(item.score(metadata)));
                if (model != null) {
                    this.models.register(item, metadata, model);
                }
            }
        }
    }

    /** The models were baked again: the items take the new ones. */
    @Override
    public void onReload(ContentProvider resources) {
        this.models.rebuild();
    }

    public ProviderRegistry getRenderer() {
        return this.models;
    }

    /** The sprite that breaking particles of the item show. */
    public TileLayer getParticleIcon(Item item, int metadata) {
        return this.models.lookupValue(item, metadata);
    }

    /** Whether the item's model is a block shape, drawn in 3D rather than as a flat sprite. */
    public boolean shouldRenderIn3D(ItemStack stack) {
        Resolver2 model = this.models.resolve(stack);
        return model != null && model.isReady();
    }

    public boolean isModel3D(ItemStack stack) {
        return this.shouldRenderIn3D(stack);
    }

    public void renderItem(ItemStack stack) {
        this.renderItem(stack, ItemTransforms.DisplayTransform.NONE);
    }

    public void renderItem(ItemStack stack, LivingEntity entity, ItemTransforms.DisplayTransform transform) {
        this.renderItem(stack, transform);
    }

    private void renderItem(ItemStack stack, ItemTransforms.DisplayTransform transform) {
        Resolver2 model = this.models.resolve(stack);
        if (stack == null || model == null) {
            return;
        }
        GlStateManager.pushMatrix();
        GlStateManager.enableRescaleNormal();
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        applyTransform(transform.of(model.getSource()));
        this.renderModelWithEffects(stack, model);
        GlStateManager.disableBlend();
        GlStateManager.disableRescaleNormal();
        GlStateManager.popMatrix();
    }

    public void renderEntity(ItemStack stack) {
        this.renderItem(stack);
    }

    /** Draws the item as a 16 by 16 icon with its top left corner at x, y of the screen. */
    public void renderEntity(ItemStack stack, int x, int y) {
        Resolver2 model = this.models.resolve(stack);
        if (stack == null || model == null) {
            return;
        }
        GlStateManager.pushMatrix();
        GlStateManager.enableRescaleNormal();
        GlStateManager.enableAlpha();
        GlStateManager.alphaFunc(GL11.GL_GREATER, 0.1F);
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        // The icon's centre, in front of the screen; GUI y grows downwards, model y upwards.
        GlStateManager.translate((float)x + 8.0F, (float)y + 8.0F, 150.0F + this.zLevel);
        GlStateManager.scale(16.0F, -16.0F, 16.0F);
        if (model.isReady()) {
            GlStateManager.rotate(30.0F, 1.0F, 0.0F, 0.0F);
            GlStateManager.rotate(45.0F, 0.0F, 1.0F, 0.0F);
            GlStateManager.scale(0.625F, 0.625F, 0.625F);
            Lighting.enableStandardItemLighting();
        } else {
            GlStateManager.disableLighting();
        }
        applyTransform(ItemTransforms.DisplayTransform.GUI.of(model.getSource()));
        this.renderModelWithEffects(stack, model);
        Lighting.resetLighting();
        GlStateManager.disableAlpha();
        GlStateManager.disableBlend();
        GlStateManager.disableRescaleNormal();
        GlStateManager.popMatrix();
    }

    /** Draws the model centred on the origin, with the glint when the item is enchanted. */
    public void renderModelWithEffects(ItemStack stack, Resolver2 model) {
        GlStateManager.pushMatrix();
        GlStateManager.translate(-0.5F, -0.5F, -0.5F);
        this.textureManager.bindTexture(TileMap2.rootKey);
        this.drawHud(model, -1);
        if (this.drawEffects && stack.hasEnchantments()) {
            this.renderGlint(model);
        }
        GlStateManager.popMatrix();
    }

    public void setDrawEffects(boolean drawEffects) {
        this.drawEffects = drawEffects;
    }

    /** Over an icon at x, y: the stack's count when it is not one, and the bar of its wear when it is damaged. */
    public void renderItemOverlays(FontRenderer font, ItemStack stack, int x, int y) {
        if (stack == null) {
            return;
        }
        if (stack.count != 1) {
            String count = String.valueOf(stack.count);
            GlStateManager.disableLighting();
            GlStateManager.disableDepth();
            font.drawStringWithShadow(count, (float)(x + 19 - 2 - font.getStringWidth(count)), (float)(y + 6 + 3), 0xFFFFFF);
            GlStateManager.enableDepth();
        }
        if (stack.isDamaged()) {
            float left = 1.0F - (float)stack.getDamage() / (float)stack.getMaxDamage();
            int width = Math.round(13.0F * left);
            int green = Math.round(255.0F * left);
            GlStateManager.disableLighting();
            GlStateManager.disableDepth();
            GlStateManager.disableTexture2D();
            VertexBatch batch = Tessellator.getDefault().getData();
            drawBar(batch, x + 2, y + 13, 13, 2, 0, 0, 0);
            drawBar(batch, x + 2, y + 13, 12, 1, (255 - green) / 4, 64, 0);
            drawBar(batch, x + 2, y + 13, width, 1, 255 - green, green, 0);
            GlStateManager.enableTexture2D();
            GlStateManager.enableDepth();
        }
    }

    private static void drawBar(VertexBatch batch, int x, int y, int width, int height, int red, int green, int blue) {
        batch.beginDefault();
        batch.setRgba(red, green, blue, 255);
        batch.addVertex(x, y, 0.0D);
        batch.addVertex(x, y + height, 0.0D);
        batch.addVertex(x + width, y + height, 0.0D);
        batch.addVertex(x + width, y, 0.0D);
        Tessellator.getDefault().draw();
    }

    /** The glint: the model again, with a purple texture that slides across it, added on top. */
    private void renderGlint(Resolver2 model) {
        GlStateManager.depthMask(false);
        GlStateManager.depthFunc(GL11.GL_EQUAL);
        GlStateManager.disableLighting();
        GlStateManager.blendFunc(GL11.GL_SRC_COLOR, GL11.GL_ONE);
        this.textureManager.bindTexture(glintTexture);
        GlStateManager.matrixMode(GL11.GL_TEXTURE);
        GlStateManager.pushMatrix();
        GlStateManager.scale(8.0F, 8.0F, 8.0F);
        GlStateManager.translate((float)(System.currentTimeMillis() % 3000L) / 3000.0F / 8.0F, 0.0F, 0.0F);
        GlStateManager.rotate(-50.0F, 0.0F, 0.0F, 1.0F);
        this.drawHud(model, 0xFF8040CC);
        GlStateManager.popMatrix();
        GlStateManager.matrixMode(GL11.GL_MODELVIEW);
        GlStateManager.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.enableLighting();
        GlStateManager.depthFunc(GL11.GL_LEQUAL);
        GlStateManager.depthMask(true);
        this.textureManager.bindTexture(TileMap2.rootKey);
    }

    /** Draws all the model's quads, each vertex's colour multiplied by color (ARGB; -1 for none). */
    public void drawHud(Resolver2 model, int color) {
        Tessellator tessellator = Tessellator.getDefault();
        VertexBatch batch = tessellator.getData();
        batch.beginDefault();
        for (Direction face : Direction.values()) {
            this.drawQuads(batch, model.findAll(face), color);
        }
        this.drawQuads(batch, model.getEntries(), color);
        tessellator.draw();
    }

    private void drawQuads(VertexBatch batch, List quads, int color) {
        if (quads == null) {
            return;
        }
        for (Object each : quads) {
            Callback2 quad = (Callback2)each;
            int[] data = quad.getData();
            int stride = data.length / 4;
            Direction face = quad.getOwner();
            if (face != null) {
                batch.setColor((float)face.getOffsetX(), (float)face.getOffsetY(), (float)face.getOffsetZ());
            }
            for (int vertex = 0; vertex < 4; ++vertex) {
                int offset = vertex * stride;
                int shade = data[offset + 3];
                batch.setRgba((shade >> 16 & 255) * (color >> 16 & 255) / 255, (shade >> 8 & 255) * (color >> 8 & 255) / 255,
                        (shade & 255) * (color & 255) / 255, (shade >>> 24) * (color >>> 24) / 255);
                batch.addVertexWithCoord(Float.intBitsToFloat(data[offset]), Float.intBitsToFloat(data[offset + 1]), Float.intBitsToFloat(data[offset + 2]),
                        Float.intBitsToFloat(data[offset + 4]), Float.intBitsToFloat(data[offset + 5]));
            }
        }
    }

    /** A display transform: moved, then turned about y, x and z in degrees, then scaled. */
    private static void applyTransform(FieldValue transform) {
        if (transform == null || transform == FieldValue.DEFAULT) {
            return;
        }
        GlStateManager.translate(transform.scale.a, transform.scale.b, transform.scale.c);
        GlStateManager.rotate(transform.offset.b, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(transform.offset.a, 1.0F, 0.0F, 0.0F);
        GlStateManager.rotate(transform.offset.c, 0.0F, 0.0F, 1.0F);
        GlStateManager.scale(transform.tint.a, transform.tint.b, transform.tint.c);
    }
}
