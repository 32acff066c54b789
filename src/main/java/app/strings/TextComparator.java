/*
 * Orders Response objects by their toString text using String.compareTo, which compares character
 * codes and is therefore case-sensitive. compare casts both arguments and delegates to
 * compareText.
 */
package app.strings;

import java.util.Comparator;

class TextComparator implements Comparator {

    TextComparator(ResolverFactory owner) {
        
        this.owner = owner;
    }

    public int compareText(Response res, Response oth) {

        return res.toString().compareTo(oth.toString());
    }

    @Override
    public int compare(Object obj, Object obj1) {
        
        // Throws ClassCastException for arguments that are not Response.
        return compareText((Response)obj, (Response)obj1);
    }

    final ResolverFactory owner;
}
