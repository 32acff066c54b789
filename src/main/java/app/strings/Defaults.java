package app.strings;

public class Defaults extends AbstractEntity {
  public static boolean assertionsDisabled;
}
