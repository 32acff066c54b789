/*
 * Describes a checkbox element: the shared id, text and enabled state plus its initial checked
 * value.
 */
package app.strings;

public class CheckboxSpec extends ElementSpec {
    private final boolean checked;

    public CheckboxSpec(int elementId, String text, boolean enabled, boolean checked) {
        super(elementId, text, enabled);
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
