package app.strings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * The texture atlas: every sprite that was asked for is read from the resources, packed by the
 * Stitcher into one texture, and looked up by name. A sprite that is asked for before the atlas
 * holds it shows the missing-texture checkerboard until the next load packs it in.
 */
public class TileMap2 extends AbstractTexture implements ReloadableTexture {
    private static final Logger logger = LogManager.getLogger();
    public static final ResourceIdentifier rootKey = new ResourceIdentifier("textures/atlas/blocks.png");
    private final String basePath;
    private final Map<String, ConfigSource2> sprites = new LinkedHashMap<>();
    private final List<ConfigSource2> loaded = new ArrayList<>();
    private final ConfigSource2 missing = ConfigSource2.createLayer(new ResourceIdentifier("missingno"));

    public TileMap2(String basePath) {
        this.basePath = basePath;
        try {
            this.missing.loadFrames(new BufferedImage[] {checkerboard()}, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BufferedImage checkerboard() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; ++y) {
            for (int x = 0; x < 16; ++x) {
                image.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
            }
        }
        return image;
    }

    public TileLayer getLayer(String name) {
        ConfigSource2 sprite = this.sprites.get(name);
        if (sprite == null) {
            this.sprites.put(name, ConfigSource2.createLayer(new ResourceIdentifier(name)));
            return this.missing;
        }
        return this.loaded.contains(sprite) ? sprite : this.missing;
    }

    public TileLayer getTile(String name) {
        return this.getLayer(name);
    }

    /** The loaded sprite whose area in the atlas holds (u, v), or null. */
    public ConfigSource2 findSource(float u, float v) {
        for (ConfigSource2 sprite : this.loaded) {
            if (u >= sprite.getLeft() && u <= sprite.getRight() && v >= sprite.getTop() && v <= sprite.getBottom()) {
                return sprite;
            }
        }
        return null;
    }

    /** The loaded sprite of that name, or null; unlike getLayer it registers nothing. */
    public ConfigSource2 findTileByName(String name) {
        ConfigSource2 sprite = this.sprites.get(name);
        return sprite != null && this.loaded.contains(sprite) ? sprite : null;
    }

    /** How many sprites the atlas holds, the missing one included; each has its index as depth. */
    public int getLayerCount() {
        return this.loaded.size() + 1;
    }

    /** Reads every sprite asked for so far, packs them and uploads the atlas. */
    @Override
    public void load(ContentProvider resources) throws IOException {
        this.loaded.clear();
        this.missing.setDepth(0);
        Stitcher stitcher = new Stitcher(GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE), GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE), true, 0, 0);
        stitcher.addSprite(this.missing);
        // The section of a sprite's metadata that makes it an animation (its frames stacked in the image).
        String animation = new PageSpecAdapter().getName();
        for (ConfigSource2 sprite : this.sprites.values()) {
            String name = sprite.getName();
            int colon = name.indexOf(':');
            ResourceIdentifier file = new ResourceIdentifier(name.substring(0, colon + 1) + this.basePath + "/" + name.substring(colon + 1) + ".png");
            try {
                ResourceSource2 resource = resources.openEntryFor(file);
                sprite.loadFrames(new BufferedImage[] {ImageLoader.readImage(resource.openStream())}, (TextureAnimation) resource.openEntry(animation));
            } catch (IOException | RuntimeException e) {
                logger.warn("The missing-texture sprite stands in for " + file, e);
                continue;
            }
            stitcher.addSprite(sprite);
            this.loaded.add(sprite);
            sprite.setDepth(this.loaded.size());
        }

        stitcher.stitch();
        ImageLoader.allocateTexture(this.getTextureId(), stitcher.getWidth(), stitcher.getHeight());
        for (Object each : stitcher.getSprites()) {
            ConfigSource2 sprite = (ConfigSource2)each;
            ImageLoader.downsampleLevels(sprite.getFrame(0), sprite.getWidth3(), sprite.getHeight2(), sprite.getOffsetX(), sprite.getOffsetY(), false, false);
        }
    }

    /** Each tick the animated sprites move on, drawing their next frame into the atlas. */
    @Override
    public void reload() {
        GlStateManager.bindTexture(this.getTextureId());
        for (ConfigSource2 sprite : this.loaded) {
            if (sprite.hasFrameSet()) {
                sprite.tick();
            }
        }
    }
}
