package app.strings;

import java.util.ArrayList;

public class DefaultModuleList extends ComponentList {
    public DefaultModuleList() {
        super(new ArrayList());
    }

    @Override
    public void initialize() {
        // Registers the default commands and modules, in this order.
        add3(new HelpCommand2());
        add3(new CommandHandler10());
        add3(new NoFallModule());
        add3(new CommandWorker());
    }

    public static boolean assertionsDisabled;
}
