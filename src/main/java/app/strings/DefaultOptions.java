/*
 * Model options whose constructor switches off the inherited showModel flag.
 */
package app.strings;

public class DefaultOptions extends ModelBase {
   public DefaultOptions() {
      this.showModel = false;
   }
}
