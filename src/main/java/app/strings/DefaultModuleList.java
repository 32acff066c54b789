/*
 * Fills a ComponentList backed by a new ArrayList with four command and module objects, passed to
 * accept in this order.
 */
package app.strings;

import java.util.ArrayList;

public class DefaultModuleList extends ComponentList {
    public DefaultModuleList() {
        super(new ArrayList());
    }

    @Override
    public void populate() {
        accept(new HelpCommand2());
        accept(new CommandHandler10());
        accept(new NoFallModule());
        accept(new CommandWorker());
    }

    public static boolean assertionsDisabled;
}
