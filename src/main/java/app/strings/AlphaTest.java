package app.strings;

/**
 * Alpha-test toggle kept together with its comparison function value.
 */
class AlphaTest {

    public CapabilityToggle alphaTestToggle = new CapabilityToggle((828937582 ^ 828939818));
    public int alphaFunc = (-489822321 ^ -489823350);
}
