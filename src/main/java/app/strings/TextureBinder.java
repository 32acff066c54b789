package app.strings;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

/**
 * The texture manager under the name that the client and renderers use, with the GL helpers that
 * they reach through it: the lightmap unit, the capabilities of the context and the shader calls.
 */
public class TextureBinder extends HandlerRegistry {
    public static final int LIGHTMAP_UNIT = OpenGlHelper.lightmapTexUnit;
    public static final int lightmapUnit = OpenGlHelper.lightmapTexUnit;
    public static final int lightmap = OpenGlHelper.lightmapTexUnit;
    public static final int COMPILE_STATUS = GL20.GL_COMPILE_STATUS;
    /** Whether the context can read frames back for streaming; set as the client starts. */
    public static boolean enabled;

    public TextureBinder(ContentProvider resources) {
        super(resources);
    }

    public static void setLightmapCoords(int unit, float u, float v) {
        OpenGlHelper.setLightmapCoords(unit, u, v);
    }

    /** Whether frame buffers can be drawn into. */
    public static boolean isEnabled() {
        return OpenGlHelper.isFramebufferEnabled();
    }

    /** Whether the context offers vertex buffer objects. */
    public static boolean useVertexBuffers() {
        ContextCapabilities caps = GLContext.getCapabilities();
        return caps.OpenGL15 || caps.GL_ARB_vertex_buffer_object;
    }

    public static boolean isBound() {
        return useVertexBuffers();
    }

    public static boolean isActive() {
        return useVertexBuffers();
    }

    /** Shader objects: made, given their source, compiled, queried, attached and deleted. */
    public static int createShader(int type) {
        return GL20.glCreateShader(type);
    }

    public static void shaderSource(int shader, ByteBuffer source) {
        GL20.glShaderSource(shader, source);
    }

    public static void compileShader(int shader) {
        GL20.glCompileShader(shader);
    }

    public static int getShaderi(int shader, int name) {
        return GL20.glGetShaderi(shader, name);
    }

    public static String getShaderInfoLog(int shader, int maxLength) {
        return GL20.glGetShaderInfoLog(shader, maxLength);
    }

    public static void attachShader(int program, int shader) {
        GL20.glAttachShader(program, shader);
    }

    public static void deleteShader(int shader) {
        GL20.glDeleteShader(shader);
    }
}
