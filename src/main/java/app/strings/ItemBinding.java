/*
 * Feature subclass whose constructor only passes the descriptor on; items stays unassigned here
 * and begin does nothing.
 */
package app.strings;

import java.util.List;

public class ItemBinding extends Feature {
    public static boolean assertionsDisabled;

    public List items;

    public ItemBinding(Descriptor descriptor) {
        super(descriptor);
    }

    @Override
    public void begin() {
    }
}
