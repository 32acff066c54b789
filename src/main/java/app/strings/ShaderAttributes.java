package app.strings;

/**
 * Stand-in for the shader-pack renderer, which this client does not contain: the generic vertex
 * attribute slots that its programs would read the extra per-vertex data from. Without a shader
 * pack the vertex format never carries that data, so nothing binds them.
 */
public class ShaderAttributes {
    public static final int entityAttrib = 10;
    public static final int midTexCoordAttrib = 11;
    public static final int tangentAttrib = 12;
}
