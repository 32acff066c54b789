/*
 * Contract for objects that expose a name as a string.
 */
package app.strings;

public interface Named {

    public String getName();

}
