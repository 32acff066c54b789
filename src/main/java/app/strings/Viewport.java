/*
 * Pairs a texture coordinate and its mode with a CapabilityToggle built for the given capability,
 * so each instance caches its own enabled state.
 */
package app.strings;

class Viewport {

    public int texCoord;

    public int mode = (-851878805 ^ 851878804);
    public CapabilityToggle toggle;

    public Viewport(int texCoord, int capability) {
        this.texCoord = texCoord;
        this.toggle = new CapabilityToggle(capability);
    }
}
