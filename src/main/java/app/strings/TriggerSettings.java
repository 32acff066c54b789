/*
 * Option subclass whose only behavior is reporting NameKind.PRIMARY as its mode.
 */
package app.strings;

public class TriggerSettings extends EnumOptionBase
{
    public static boolean assertionsDisabled;

    @Override
    public NameKind getMode() {
        return NameKind.PRIMARY;
    }
}
