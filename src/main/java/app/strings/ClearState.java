package app.strings;

/**
 * Alpha-test toggle kept together with its comparison function and reference value; alphaRef starts
 * at -1 until something sets it.
 */
class ClearState {

    public CapabilityToggle alphaTestToggle = new CapabilityToggle((1486545438 ^ 1486547422));
    public int alphaFunc = (-2145938031 ^ -2145937514);
    public float alphaRef = -1.0f;

}
