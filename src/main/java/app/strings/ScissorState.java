package app.strings;

/**
 * Texture generation state of the S, T, R and Q coordinates, each with a separate toggle; R and Q
 * are built in the constructor.
 */
class ScissorState {

    public Viewport r;
    public Viewport s = new Viewport((1533133289 ^ 1533141481), (688915848 ^ 688916968));

    public Viewport q;
    public Viewport t = new Viewport((-619658692 ^ -619650499), (735913214 ^ 735914143));

    ScissorState() {
        r = new Viewport((-1424947615 ^ -1424939421), (-1889305174 ^ -1889308216));
        q = new Viewport((-1818462444 ^ -1818470633), (1571460083 ^ 1571463056));
    }

}
