/*
 * Orders CipherString values by name, ignoring case; the raw overload casts both arguments, so any
 * other element type throws ClassCastException.
 */
package app.strings;

import java.util.Comparator;

final class NameComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return compare((CipherString) a, (CipherString) b);
    }

    public int compare(CipherString a, CipherString b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
