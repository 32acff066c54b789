package app.strings;

/**
 * A client module that the module list registers. Its title and description stand in the hidden
 * string table, and nothing calls more of it than the module list does, so it has no behaviour of
 * its own beyond being registered, toggled and listed.
 */
public class BorderHandler extends Feature {
    public BorderHandler(Descriptor host) {
        super(host);
    }
}
