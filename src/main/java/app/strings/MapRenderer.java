package app.strings;

import com.google.common.collect.Maps;
import java.util.Map;

/**
 * Draws filled maps: each map gets a 128x128 texture filled from its colour bytes (the block colour
 * index times four plus one of four shades), and its markers are drawn over it from an icon sheet
 * of 4x4 cells.
 */
public class MapRenderer {
    private static final ResourceIdentifier iconTexture = new ResourceIdentifier("textures/map/icons.png");
    // brightness of the four shades of a map colour, out of 255
    private static final int[] shades = {180, 220, 255, 135};
    private final HandlerRegistry textureManager;
    private final Map<MapState, MapTexture> loaded = Maps.newHashMap();

    public MapRenderer(HandlerRegistry textureManager) {
        this.textureManager = textureManager;
    }

    public void renderMap(MapState state, boolean noOverlay) {
        MapTexture texture = this.loaded.get(state);
        if (texture == null) {
            texture = new MapTexture(state, this.loaded.size());
            this.loaded.put(state, texture);
        }
        texture.update();
        texture.draw(noOverlay);
    }

    public void clearLoadedMaps() {
        for (MapTexture texture : this.loaded.values()) {
            this.textureManager.deleteTexture(texture.location);
        }
        this.loaded.clear();
    }

    private final class MapTexture {
        private final MapState state;
        private final Sprite sprite;
        private final ResourceIdentifier location;

        MapTexture(MapState state, int number) {
            this.state = state;
            this.sprite = new Sprite(128, 128);
            this.location = new ResourceIdentifier("map/" + number);
            MapRenderer.this.textureManager.loadTexture(this.location, this.sprite);
        }

        void update() {
            int[] pixels = this.sprite.getTextureData();
            for (int i = 0; i < 16384; ++i) {
                int value = this.state.colors[i] & 255;
                Category2 color = Category2.byIndex[value / 4];
                if (value / 4 == 0 || color == null) {
                    // no colour: see-through
                    pixels[i] = 0;
                } else {
                    int shade = shades[value & 3];
                    int r = (color.bits >> 16 & 255) * shade / 255;
                    int g = (color.bits >> 8 & 255) * shade / 255;
                    int b = (color.bits & 255) * shade / 255;
                    pixels[i] = 0xFF000000 | r << 16 | g << 8 | b;
                }
            }
            this.sprite.updateTexture();
        }

        void draw(boolean noOverlay) {
            Tessellator tessellator = Tessellator.getDefault();
            VertexBatch batch = tessellator.getData();
            MapRenderer.this.textureManager.bindTexture(this.location);
            GlStateManager.enableBlend();
            GlStateManager.blendFuncSeparate(1, 771, 0, 1);
            GlStateManager.disableAlpha();
            batch.beginDefault();
            batch.addVertexWithCoord(0.0D, 128.0D, -0.01D, 0.0D, 1.0D);
            batch.addVertexWithCoord(128.0D, 128.0D, -0.01D, 1.0D, 1.0D);
            batch.addVertexWithCoord(128.0D, 0.0D, -0.01D, 1.0D, 0.0D);
            batch.addVertexWithCoord(0.0D, 0.0D, -0.01D, 0.0D, 0.0D);
            tessellator.draw();
            GlStateManager.enableAlpha();
            GlStateManager.disableBlend();
            MapRenderer.this.textureManager.bindTexture(iconTexture);
            int index = 0;
            for (Object each : this.state.decorations.values()) {
                ByteQuad marker = (ByteQuad) each;
                // in a frame only the frame's own marker (type 1) is left out
                if (noOverlay && marker.getFirst() == 1) {
                    continue;
                }
                GlStateManager.pushMatrix();
                GlStateManager.translate(marker.getSecond() / 2.0F + 64.0F, marker.getThird() / 2.0F + 64.0F, -0.02F);
                GlStateManager.rotate((float) (marker.getFourth() * 360) / 16.0F, 0.0F, 0.0F, 1.0F);
                GlStateManager.scale(4.0F, 4.0F, 3.0F);
                GlStateManager.translate(-0.125F, 0.125F, 0.0F);
                float u0 = (float) (marker.getFirst() % 4) / 4.0F;
                float v0 = (float) (marker.getFirst() / 4) / 4.0F;
                float u1 = u0 + 0.25F;
                float v1 = v0 + 0.25F;
                batch.beginDefault();
                batch.addVertexWithCoord(-1.0D, 1.0D, index * -0.001F, u0, v0);
                batch.addVertexWithCoord(1.0D, 1.0D, index * -0.001F, u1, v0);
                batch.addVertexWithCoord(1.0D, -1.0D, index * -0.001F, u1, v1);
                batch.addVertexWithCoord(-1.0D, -1.0D, index * -0.001F, u0, v1);
                tessellator.draw();
                GlStateManager.popMatrix();
                ++index;
            }
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
