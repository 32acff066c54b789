package app.strings;

/**
 * The texture bound on one unit starts at zero, next to that unit's 2D texture toggle with its own
 * cache.
 */
class ShadeState {

    public int boundTexture = (1336969409 ^ 1336969409);
    public CapabilityToggle toggle = new CapabilityToggle((256402582 ^ 256403831));

}
