package app.strings;

public class WoodenPressurePlate
extends EnumOptionBase {
    public static boolean debugDisabled;

    @Override
    public Mode getMode() {
        return Mode.WOODEN;
    }
}
