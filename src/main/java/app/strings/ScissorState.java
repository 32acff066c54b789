package app.strings;

/**
 * Current and last viewport and scissor each hold a separate toggle; the last pair is built in the
 * constructor.
 */
class ScissorState {

    public Viewport lastViewport;
    public Viewport viewport = new Viewport((1533133289 ^ 1533141481), (688915848 ^ 688916968));

    public Viewport lastScissor;
    public Viewport scissor = new Viewport((-619658692 ^ -619650499), (735913214 ^ 735914143));

    ScissorState() {
        lastViewport = new Viewport((-1424947615 ^ -1424939421), (-1889305174 ^ -1889308216));
        lastScissor = new Viewport((-1818462444 ^ -1818470633), (1571460083 ^ 1571463056));
    }

}
