/*
 * Holds an owner reference and two boolean flags, enabled and visible, all set by the constructor.
 */
package app.strings;

class FlagPair implements EntityData {
   final EntityHost owner;
   public boolean enabled = false;
   public boolean visible = false;
   public static boolean assertionsOff;

   FlagPair(EntityHost owner, boolean enabled, boolean visible) {
      this.owner = owner;
      this.enabled = enabled;
      this.visible = visible;
   }
}
