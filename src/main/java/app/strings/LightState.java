package app.strings;

/**
 * Polygon offset for filled faces and for lines each own a toggle, so their cached states never
 * interfere; factor and units are the values of glPolygonOffset.
 */
class LightState {

    public CapabilityToggle fillToggle = new CapabilityToggle((-936872954 ^ -936840143));
    public float factor = 0f;
    public CapabilityToggle lineToggle = new CapabilityToggle((49038307 ^ 49048033));
    public float units = 0f;
}
