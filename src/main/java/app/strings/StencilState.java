package app.strings;

/**
 * Stencil settings kept beside a cached toggle for the stencil test.
 */
class StencilState {

    public CapabilityToggle stencilTest = new CapabilityToggle((60971939 ^ 60969025));
    public int writeMask = (1809802155 ^ 1809802155);
    public int zfailOp = (2062365506 ^ 2062365506);
    public int zpassOp = (1551221841 ^ 1551221840);
    public int failOp = (1797794104 ^ 1797794105);
}
