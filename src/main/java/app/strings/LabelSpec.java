/*
 * Marks a spec as a text label; it carries no data beyond ElementSpec.
 */
package app.strings;

public class LabelSpec extends ElementSpec {
    public LabelSpec(int elementId, String text, boolean enabled) {
        super(elementId, text, enabled);
    }
}
