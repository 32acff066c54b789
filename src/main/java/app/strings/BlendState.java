package app.strings;

/**
 * Blend toggle plus the source and destination factors kept with it.
 */
class BlendState {

    public CapabilityToggle blendToggle = new CapabilityToggle((1761263583 ^ 1761260680));
    public int srcFactor = (-782084336 ^ -782085352);
    public int dstFactor = (-954639397 ^ -954642983);

}
