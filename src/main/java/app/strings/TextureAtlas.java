package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * The GL program of one post-processing pass (Scene), read from shaders/program/NAME.json: the
 * vertex and fragment shader it links, the samplers it reads (each bound to its own texture unit)
 * and its uniforms with their starting values.
 */
public class TextureAtlas {
    private final String name;
    private final int program;
    private final CachedResource vertex;
    private final CachedResource fragment;
    private final List<String> samplerNames = Lists.newArrayList();
    // sampler name -> a framebuffer (Page) or a texture id (Integer)
    private final Map<String, Object> samplers = Maps.newHashMap();
    private final Map<String, VertexWriter> uniforms = Maps.newLinkedHashMap();
    // takes the values of uniforms the program does not have
    private final VertexWriter unused = new CipherTextHolder();

    public TextureAtlas(ContentProvider provider, String name) throws LoadException {
        this.name = name;
        ResourceIdentifier file = new ResourceIdentifier("shaders/program/" + name + ".json");
        JsonObject description;
        try (InputStream in = provider.openEntryFor(file).openStream()) {
            description = JsonFields.asObject(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)), "program");
            this.vertex = CachedResource.load(provider, ResourceCache.VERTEX, JsonFields.requireString(description, "vertex"));
            this.fragment = CachedResource.load(provider, ResourceCache.FRAGMENT, JsonFields.requireString(description, "fragment"));
        } catch (IOException | RuntimeException e) {
            LoadException error = LoadException.wrap(e);
            error.startSection(file.getPath());
            throw error;
        }
        for (JsonElement each : JsonFields.getArrayOr(description, "samplers", new com.google.gson.JsonArray())) {
            this.samplerNames.add(JsonFields.requireString(JsonFields.asObject(each, "sampler"), "name"));
        }
        for (JsonElement each : JsonFields.getArrayOr(description, "uniforms", new com.google.gson.JsonArray())) {
            JsonObject entry = JsonFields.asObject(each, "uniform");
            String uniformName = JsonFields.requireString(entry, "name");
            VertexWriter uniform = new VertexWriter(uniformName,
                    VertexWriter.typeOf(JsonFields.getStringOr(entry, "type", "float"), JsonFields.getIntOr(entry, "count", 1)), 1, this);
            float[] values = new float[4];
            int i = 0;
            for (JsonElement value : JsonFields.getArrayOr(entry, "values", new com.google.gson.JsonArray())) {
                if (i < values.length) {
                    values[i++] = JsonFields.requireFloat(value, "value");
                }
            }
            uniform.putVector4(values[0], values[1], values[2], values[3]);
            this.uniforms.put(uniformName, uniform);
        }

        this.program = GL20.glCreateProgram();
        this.vertex.attach(this);
        this.fragment.attach(this);
        GL20.glLinkProgram(this.program);
        if (GL20.glGetProgrami(this.program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(this.program, 32768);
            this.dispose();
            throw new LoadException("Unable to link program " + name + ": " + log);
        }
        for (VertexWriter uniform : this.uniforms.values()) {
            uniform.setLocation(GL20.glGetUniformLocation(this.program, uniform.getName()));
        }
    }

    /** The GL name of the program, to which the shaders attach. */
    public int getHandle() {
        return this.program;
    }

    public String getName() {
        return this.name;
    }

    /** What the sampler of that name reads: a framebuffer (Page) or a texture id (Integer). */
    public void putValue(String sampler, Object texture) {
        this.samplers.put(sampler, texture);
    }

    /** The uniform of that name, or null where the program has none. */
    public VertexWriter findQuad(String uniform) {
        return this.uniforms.get(uniform);
    }

    /** The uniform of that name; values given to a uniform the program lacks are dropped. */
    public VertexWriter getSprite(String uniform) {
        VertexWriter found = this.uniforms.get(uniform);
        return found != null ? found : this.unused;
    }

    public VertexWriter getUniform(String uniform) {
        return this.getSprite(uniform);
    }

    /** Uses the program: binds each sampler's texture to its unit and sends the changed uniforms. */
    public void activate() {
        GL20.glUseProgram(this.program);
        for (int unit = 0; unit < this.samplerNames.size(); ++unit) {
            String sampler = this.samplerNames.get(unit);
            Object texture = this.samplers.get(sampler);
            if (texture == null) {
                continue;
            }
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            if (texture instanceof Page) {
                ((Page) texture).bindTexture();
            } else if (texture instanceof Integer) {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, (Integer) texture);
            }
            GL20.glUniform1i(GL20.glGetUniformLocation(this.program, sampler), unit);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (VertexWriter uniform : this.uniforms.values()) {
            uniform.upload();
        }
    }

    /** Stops using the program and unbinds the samplers' textures. */
    public void reset() {
        GL20.glUseProgram(0);
        for (int unit = 0; unit < this.samplerNames.size(); ++unit) {
            if (this.samplers.get(this.samplerNames.get(unit)) != null) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            }
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }

    /** Frees the program and lets go of its shaders. */
    public void dispose() {
        this.vertex.release(this);
        this.fragment.release(this);
        GL20.glDeleteProgram(this.program);
    }

    public void release() {
        this.dispose();
    }
}
