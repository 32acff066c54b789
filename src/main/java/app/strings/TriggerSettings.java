package app.strings;

public class TriggerSettings extends EnumOptionBase
{
    public static boolean assertionsDisabled;

    @Override
    public Mode getMode() {
        return Mode.DEFAULT;
    }
}
