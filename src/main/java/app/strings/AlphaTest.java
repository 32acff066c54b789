package app.strings;

/**
 * Face-culling toggle kept together with the face that is culled.
 */
class AlphaTest {

    public CapabilityToggle cullFaceToggle = new CapabilityToggle((828937582 ^ 828939818));
    public int cullMode = (-489822321 ^ -489823350);
}
