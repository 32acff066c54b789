/*
 * Declares a tile entity type whose only member is a public static boolean flag.
 */
package app.strings;

public class Defaults extends TileEntity {
  public static boolean assertionsDisabled;
}
