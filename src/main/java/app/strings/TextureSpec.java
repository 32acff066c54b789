package app.strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.lwjgl.opengl.GL11;

/**
 * One item texture rule, read from a properties file of a resource pack: the items, damage values,
 * stack sizes, enchantments and tag values that it matches, and the texture that it puts in their
 * place. The rule's type (mode) is 1 for an item's own texture, 2 for an enchantment glint and 3
 * for armour textures.
 */
public class TextureSpec {
    public final String directory;
    public final String fileName;
    public int mode;
    /** The ids of the items that the rule is for. */
    public int[] layerIndices;
    /** The texture of an item or glint rule. */
    public ResourceLocation sourceLocation;
    /** Armour textures by name. */
    public Map textureLocations;
    /** Damage values; a mask (blendMode) is applied first, and blur reads them in percent. */
    public RangeList noiseMap;
    public int blendMode;
    public boolean blur;
    /** Stack sizes. */
    public RangeList emissiveMap;
    /** Enchantment ids and levels. */
    public RangeList specularMap;
    public RangeList bumpMap;
    public NodePathRule[] rules;
    /** Glint blending, scroll speed and rotation. */
    public int blend;
    public float offsetU;
    public float offsetV;
    /** Glint layer, then weight: rules are sorted by them. */
    public int frameCount;
    public int frameTime;
    private final String textureName;
    private final Map textureNames = new HashMap();
    private TileLayer layer;
    private float height;

    public TextureSpec(Properties properties, String path) {
        int slash = path.lastIndexOf('/');
        this.directory = slash < 0 ? "" : path.substring(0, slash);
        String name = path.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        this.fileName = dot < 0 ? name : name.substring(0, dot);

        String type = properties.getProperty("type", "item").trim();
        this.mode = type.equals("item") ? 1 : type.equals("enchantment") ? 2 : type.equals("armor") ? 3 : 0;
        this.layerIndices = parseItems(properties.getProperty("items"));
        String texture = properties.getProperty("texture");
        this.textureName = texture != null ? texture.trim() : this.fileName;
        String damage = properties.getProperty("damage");
        if (damage != null) {
            damage = damage.trim();
            this.blur = damage.endsWith("%");
            this.noiseMap = parseRanges(this.blur ? damage.substring(0, damage.length() - 1) : damage);
        }
        this.blendMode = Config.parseInt(properties.getProperty("damageMask"), 0);
        this.emissiveMap = parseRanges(properties.getProperty("stackSize"));
        this.specularMap = parseRanges(properties.getProperty("enchantmentIDs"));
        this.bumpMap = parseRanges(properties.getProperty("enchantmentLevels"));
        this.blend = Config.parseInt(properties.getProperty("blend"), 1);
        this.offsetU = Config.parseFloat(properties.getProperty("speed"), 0.0F);
        this.offsetV = Config.parseFloat(properties.getProperty("rotation"), 0.0F);
        this.frameCount = Config.parseInt(properties.getProperty("layer"), 0);
        this.frameTime = Config.parseInt(properties.getProperty("weight"), 0);

        List rules = new ArrayList();
        for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            String value = properties.getProperty(key).trim();
            if (key.startsWith("nbt.")) {
                rules.add(new NodePathRule(key.substring(4), value));
            } else if (key.startsWith("texture.")) {
                this.textureNames.put(key.substring(8), value);
            }
        }
        this.rules = rules.isEmpty() ? null : (NodePathRule[]) rules.toArray(new NodePathRule[rules.size()]);
    }

    /** Item names or ids, separated by spaces; null when none is given. */
    private static int[] parseItems(String text) {
        if (text == null) {
            return null;
        }
        String[] names = Config.split(text.trim(), " ");
        int[] ids = new int[names.length];
        int count = 0;
        for (int n = 0; n < names.length; ++n) {
            Item item = Item.parse(names[n]);
            if (item == null) {
                Config.warn("Unknown item: " + names[n]);
                continue;
            }
            ids[count++] = Item.idOf(item);
        }
        int[] result = new int[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    /** Values and ranges such as "1 4-7 9", separated by spaces; null when none is given. */
    private static RangeList parseRanges(String text) {
        if (text == null) {
            return null;
        }
        RangeList list = new RangeList();
        String[] parts = Config.split(text.trim(), " ");
        for (int n = 0; n < parts.length; ++n) {
            String part = parts[n];
            int dash = part.indexOf('-', 1);
            int min = Config.parseInt(dash < 0 ? part : part.substring(0, dash), -1);
            int max = dash < 0 ? min : dash == part.length() - 1 ? Integer.MAX_VALUE : Config.parseInt(part.substring(dash + 1), -1);
            if (min < 0 || max < min) {
                Config.warn("Invalid range: " + part);
                continue;
            }
            list.add(new IntRange(min, max));
        }
        return list;
    }

    /** A texture name relative to the rule's folder unless it names its own folder. */
    private ResourceLocation locate(String name) {
        String path = name.endsWith(".png") ? name : name + ".png";
        if (path.indexOf(':') < 0 && path.indexOf('/') < 0 && this.directory.length() > 0) {
            path = this.directory + "/" + path;
        }
        return new ResourceLocation(path);
    }

    public boolean validateRule(String name) {
        String problem = null;
        if (this.mode == 0) {
            problem = "unknown type";
        } else if (this.mode != 2 && (this.layerIndices == null || this.layerIndices.length == 0)) {
            problem = "no items";
        } else if (this.mode == 3 && this.textureNames.isEmpty() && this.textureName == null) {
            problem = "no textures";
        }
        if (problem != null) {
            Config.warn("Invalid texture rule " + name + ": " + problem);
            return false;
        }
        return true;
    }

    /** Resolves the rule's textures and asks the atlas for the sprite of an item rule. */
    public void load(TileMap2 atlas) {
        this.sourceLocation = this.locate(this.textureName);
        if (this.mode == 3) {
            this.textureLocations = new HashMap();
            for (Iterator it = this.textureNames.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                this.textureLocations.put(entry.getKey(), this.locate((String) entry.getValue()));
            }
        }
        if (this.mode == 1) {
            atlas.getLayer(this.spriteName());
        }
    }

    private String spriteName() {
        String path = this.sourceLocation.getPath();
        if (path.startsWith("textures/")) {
            path = path.substring(9);
        }
        return this.sourceLocation.getNamespace() + ":" + path.substring(0, path.length() - 4);
    }

    /** Takes the item rule's sprite from the atlas once it has been stitched. */
    public void apply(TileMap2 atlas, RandomSource random) {
        this.layer = atlas.getLayer(this.spriteName());
    }

    /** The item's model, retextured with the rule's sprite. */
    public Resolver2 lookupView(Response name) {
        Resolver2 model = GameClient.getInstance().getResolverProvider().resolve(name);
        return this.layer == null || model == null ? model : new Builder3(model, this.layer).build();
    }

    /** The height in pixels of the rule's texture, read once it has been bound. */
    public float getHeight(HandlerRegistry registry) {
        if (this.height <= 0.0F) {
            registry.activate(this.sourceLocation);
            this.height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        }
        return this.height;
    }
}
