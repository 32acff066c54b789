package app.strings;

/**
 * Keeps a texture unit value next to its own cached capability toggle.
 */
class TextureState {

    public int unit = (1694529634 ^ 1694526817);
    public CapabilityToggle textureToggle = new CapabilityToggle((197488282 ^ 197485928));

}
