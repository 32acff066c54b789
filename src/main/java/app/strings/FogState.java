/*
 * Fog toggle with its mode, a density of zero, and start and end both 1.
 */
package app.strings;

class FogState {

    public CapabilityToggle fogToggle = new CapabilityToggle((-149283631 ^ -149284943));
    public int fogMode = (2014255250 ^ 2014253202);
    public float fogDensity = 0f;
    public float fogStart = 1f;
    public float fogEnd = 1f;


}
