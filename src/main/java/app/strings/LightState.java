package app.strings;

/**
 * Lighting and specular each own a toggle, so their cached states never interfere.
 */
class LightState {

    public CapabilityToggle lightToggle = new CapabilityToggle((-936872954 ^ -936840143));
    public float ambientLevel = 0f;
    public CapabilityToggle specularToggle = new CapabilityToggle((49038307 ^ 49048033));
    public float shininess = 0f;
}
