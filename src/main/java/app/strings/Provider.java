/*
 * Contract for a source of one primary node plus a list of items.
 */
package app.strings;

import java.util.List;

public interface Provider {
    Node getPrimary();

    List getItems();
}
