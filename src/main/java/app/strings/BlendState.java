package app.strings;

/**
 * Colour-material toggle plus the face and mode that glColorMaterial takes.
 */
class BlendState {

    public CapabilityToggle colorMaterialToggle = new CapabilityToggle((1761263583 ^ 1761260680));
    public int face = (-782084336 ^ -782085352);
    public int mode = (-954639397 ^ -954642983);

}
