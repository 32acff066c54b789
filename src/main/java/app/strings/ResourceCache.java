package app.strings;

import com.google.common.collect.Maps;

import java.util.Map;

import org.lwjgl.opengl.GL20;

/**
 * The two kinds of shader: each has its name, its file suffix, its GL type and the shaders of its
 * kind loaded so far, by name.
 */
public enum ResourceCache {
    VERTEX("vertex", ".vsh", GL20.GL_VERTEX_SHADER),
    FRAGMENT("fragment", ".fsh", GL20.GL_FRAGMENT_SHADER);

    private final String prefix;
    private final String suffix;
    private final int options;
    private final Map<String, CachedResource> cache = Maps.newHashMap();

    ResourceCache(String prefix, String suffix, int options) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.options = options;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public int getOptions() {
        return this.options;
    }

    public Map<String, CachedResource> getCache() {
        return this.cache;
    }
}
