package app.strings;

/**
 * Depth-test toggle kept together with the depth write flag and the depth comparison function.
 */
class DepthState {

    public CapabilityToggle depthToggle = new CapabilityToggle((1121805902 ^ 1121807679));
    public boolean depthWrite = (1876082785 ^ 1876082784) != 0;
    public int depthCompare = (-818006374 ^ -818006885);

}
