/*
 * Exposes a value together with an integer count.
 */
package app.strings;

public interface Holder {

    public Object getValue();

    public int getCount();
    
}
