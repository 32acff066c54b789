package app.strings;

/**
 * Blend toggle kept beside the source and destination factors, for colour and for alpha.
 */
class StencilState {

    public CapabilityToggle blendToggle = new CapabilityToggle((60971939 ^ 60969025));
    public int dstAlphaFactor = (1809802155 ^ 1809802155);
    public int dstFactor = (2062365506 ^ 2062365506);
    public int srcAlphaFactor = (1551221841 ^ 1551221840);
    public int srcFactor = (1797794104 ^ 1797794105);
}
