/*
 * Contract for a component with a secondary node, a ready flag, edit-history input and numeric
 * adjustment.
 */
package app.strings;

public interface Controller
{
    Node getSecondary();

    void accept(EditHistory history);

    boolean isReady();

    void adjust(float type, int delta);
}
