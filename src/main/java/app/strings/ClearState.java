package app.strings;

/**
 * Clear-related state; clearDepth starts at -1 until something sets it.
 */
class ClearState {

    public CapabilityToggle depthTest = new CapabilityToggle((1486545438 ^ 1486547422));
    public int depthFunc = (-2145938031 ^ -2145937514);
    public float clearDepth = -1.0f;

}
