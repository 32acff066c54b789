package app.strings;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Q;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the baked models of the blocks on each resource reload: reads the block-state file of every
 * variant key that the block states map to, the model files those variants name and their parents,
 * has the atlas stitch every texture the models use, and bakes each model's faces into quads under
 * the variant's rotation. A variant with several weighted models becomes a HashedSelector. The item
 * renderer's own keys read the item model files, flat sprites given depth by RandomSource.
 */
public class ResolverFactory {
    /** The key of the model that stands in for any that is missing. */
    public static final Response RESOLVER = new Response("builtin/missing", "missing");
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String MISSING_SPRITE = "missingno";
    private final ContentProvider resources;
    private final TextureMap atlas;
    private final Parent shapes;
    private final QuadBaker baker = new QuadBaker();
    // the choices of each variant key, in the order of their text
    private final Map variants = Maps.newTreeMap(new TextComparator(this));
    // model files by location; a file that could not be read is kept as null
    private final Map<ResourceIdentifier, Settings3> models = Maps.newHashMap();
    // texture name -> sprite of the atlas
    private final Map sprites = Maps.newHashMap();
    // Gives the flat item models (layers of sprites, no model file at their root) their quads.
    private final RandomSource layers = new RandomSource();

    public ResolverFactory(ContentProvider resources, TextureMap atlas, Parent shapes) {
        this.resources = resources;
        this.atlas = atlas;
        this.shapes = shapes;
    }

    static Map getMap(ResolverFactory factory) {
        return factory.sprites;
    }

    public KeyedCollection build() {
        this.loadVariants();
        for (Object each : this.variants.values()) {
            for (Object rule : (List) each) {
                this.loadModel(((Rule) rule).getTarget());
            }
        }
        for (Object each : this.shapes.getHost().getItemModels()) {
            this.loadModel(itemModel((Response) each));
        }
        for (Settings3 model : this.models.values()) {
            if (model != null) {
                model.linkParent(this.models);
            }
        }
        try {
            Settings3.checkCycles(this.models);
        } catch (RuntimeException e) {
            LOGGER.warn("A model is its own ancestor", e);
        }

        // Asking the atlas for a sprite before it loads has it stitched; after loading the same
        // question answers with the stitched sprite.
        Set textures = this.collectTextures();
        new EntryVisitor(this, textures).visit(this.atlas);
        // Built before the stitch, the flat item models ask the atlas for their layers' sprites.
        for (Object each : this.shapes.getHost().getItemModels()) {
            this.itemModelOf((Response) each);
        }
        try {
            this.atlas.load(this.resources);
        } catch (IOException e) {
            LOGGER.warn("Unable to stitch the block atlas", e);
        }
        new EntryVisitor(this, textures).visit(this.atlas);
        return this.bakeAll();
    }

    private void loadVariants() {
        Map<ResourceIdentifier, Profile> files = Maps.newHashMap();
        for (Object each : this.shapes.getRegistry().collect().values()) {
            Response key = (Response) each;
            if (this.variants.containsKey(key)) {
                continue;
            }
            ResourceIdentifier file = new ResourceIdentifier(key.getNamespace(), key.path);
            if (!files.containsKey(file)) {
                files.put(file, this.readProfile(file));
            }
            Profile profile = files.get(file);
            if (profile == null) {
                continue;
            }
            String name = key.toString();
            try {
                this.variants.put(key, profile.getSection(name.substring(name.indexOf('#') + 1)).getRules());
            } catch (RuntimeException e) {
                LOGGER.warn("No variant " + key + " in its block-state file", e);
            }
        }
    }

    private Profile readProfile(ResourceIdentifier block) {
        ResourceIdentifier file = new ResourceIdentifier(block.getNamespace(), "blockstates/" + block.getPath() + ".json");
        try (InputStream in = this.resources.openEntryFor(file).openStream()) {
            return Profile.read(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Unable to load block states " + file, e);
            return null;
        }
    }

    private void loadModel(ResourceIdentifier location) {
        if (location == null || this.models.containsKey(location)) {
            return;
        }
        ResourceIdentifier file = new ResourceIdentifier(location.getNamespace(), "models/" + location.getPath() + ".json");
        Settings3 model = null;
        try (InputStream in = this.resources.openEntryFor(file).openStream()) {
            model = Settings3.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            model.label = location.toString();
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Unable to load model " + file, e);
        }
        this.models.put(location, model);
        if (model != null) {
            this.loadModel(model.getPattern());
        }
    }

    private Set collectTextures() {
        Set textures = Sets.newHashSet();
        textures.add(new ResourceIdentifier(MISSING_SPRITE));
        for (Settings3 model : this.models.values()) {
            if (model == null || !model.isLeaf()) {
                continue;
            }
            try {
                for (Object each : model.getChildren()) {
                    for (Descriptor2 face : ((BlockModel) each).faces.values()) {
                        textures.add(new ResourceIdentifier(model.resolveKey(face.name)));
                    }
                }
            } catch (RuntimeException e) {
                LOGGER.warn("Unable to read the textures of model " + model.label, e);
            }
        }
        return textures;
    }

    private TileLayer spriteOf(String name) {
        TileLayer sprite = (TileLayer) this.sprites.get(new ResourceIdentifier(name));
        return sprite != null ? sprite : this.atlas.getLayer(new ResourceIdentifier(name).toString());
    }

    // The item renderer's key names the item model file item/<name>.
    private static ResourceIdentifier itemModel(Response key) {
        return new ResourceIdentifier(key.getNamespace(), "item/" + key.path);
    }

    // An item model whose root has no file (a flat sprite) is built from its layers' sprites.
    private Settings3 itemModelOf(Response key) {
        Settings3 model = this.models.get(itemModel(key));
        return model == null || model.isLeaf() ? model : this.layers.buildLayout(this.atlas, model);
    }

    private KeyedCollection bakeAll() {
        KeyedRegistry baked = new KeyedRegistry();
        baked.put(RESOLVER, this.bakeMissing());
        for (Object each : this.variants.entrySet()) {
            Map.Entry entry = (Map.Entry) each;
            HashedSelectorBuilder choices = new HashedSelectorBuilder();
            int count = 0;
            for (Object item : (List) entry.getValue()) {
                Rule rule = (Rule) item;
                Settings3 model = this.models.get(rule.getTarget());
                if (model == null || !model.isLeaf()) {
                    LOGGER.warn("Missing model for " + entry.getKey());
                    continue;
                }
                try {
                    choices.add(this.bake(model, rule.getRange(), rule.isEnabled()), rule.getPriority());
                    ++count;
                } catch (RuntimeException e) {
                    LOGGER.warn("Unable to bake model " + model.label, e);
                }
            }
            if (count == 1) {
                baked.put(entry.getKey(), choices.first());
            } else if (count > 1) {
                baked.put(entry.getKey(), choices.build());
            }
        }
        for (Object each : this.shapes.getHost().getItemModels()) {
            Settings3 model = this.itemModelOf((Response) each);
            if (model == null || !model.isLeaf()) {
                LOGGER.warn("Missing model for " + each);
                continue;
            }
            try {
                baked.put(each, this.bake(model, Baker.X0_Y0, false));
            } catch (RuntimeException e) {
                LOGGER.warn("Unable to bake model " + model.label, e);
            }
        }
        return baked;
    }

    private Resolver2 bake(Settings3 model, Baker rotation, boolean uvLock) {
        Builder3 builder = new Builder3(model);
        TileLayer particle = null;
        for (Object each : model.getChildren()) {
            BlockModel part = (BlockModel) each;
            for (Map.Entry<Direction, Descriptor2> side : part.faces.entrySet()) {
                Descriptor2 face = side.getValue();
                TileLayer sprite = this.spriteOf(model.resolveKey(face.name));
                if (particle == null) {
                    particle = sprite;
                }
                Callback2 quad = this.baker.bakeQuad(part.from, part.to, face, sprite, side.getKey(), rotation, part.transform, uvLock, part.uvLock);
                if (face.block == null) {
                    builder.addRule(quad);
                } else {
                    builder.addRule(rotation.transform(face.block), quad);
                }
            }
        }
        return builder.setPolicy(particle != null ? particle : this.spriteOf(MISSING_SPRITE)).build();
    }

    // A full cube with the missing sprite on every side.
    private Resolver2 bakeMissing() {
        TileLayer sprite = this.spriteOf(MISSING_SPRITE);
        Builder3 builder = new Builder3(true, true, FallbackSource.EMPTY);
        Q from = new Q(0.0F, 0.0F, 0.0F);
        Q to = new Q(16.0F, 16.0F, 16.0F);
        for (Direction side : Direction.values()) {
            Descriptor2 face = new Descriptor2(side, -1, MISSING_SPRITE, new RingBuffer2(new float[]{0.0F, 0.0F, 16.0F, 16.0F}, 0));
            builder.addRule(side, this.baker.bakeQuad(from, to, face, sprite, side, Baker.X0_Y0, null, false, true));
        }
        return builder.setPolicy(sprite).build();
    }
}
