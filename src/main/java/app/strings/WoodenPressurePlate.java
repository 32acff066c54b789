/*
 * An option type whose only behaviour is reporting NameKind.SECONDARY as its mode.
 */
package app.strings;

public class WoodenPressurePlate
extends EnumOptionBase {
    public static boolean debugDisabled;

    @Override
    public NameKind getMode() {
        return NameKind.SECONDARY;
    }
}
