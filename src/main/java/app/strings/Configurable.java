/*
 * Contract for something with a settings node, a title and an enabled flag.
 */
package app.strings;

public interface Configurable {
   Node getSettings();

   String getTitle();

   boolean isEnabled();
}
