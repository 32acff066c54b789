package app.strings;

/**
 * Shade mode starts at zero, next to a toggle with its own cache.
 */
class ShadeState {

    public int mode = (1336969409 ^ 1336969409);
    public CapabilityToggle toggle = new CapabilityToggle((256402582 ^ 256403831));

}
