/*
 * Named list of rules whose equality and hash code depend on both the name and the contents of the
 * list.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class Section {
    private final List<Rule> rules;
    private final String name;

    private static final long key = Bootstrap3.create(0x6f8cc75c16d34d0bL ^ 0x18984f5f524dd885L,
            0xa3187b662f226814L ^ 0x519fa484269e0555L, MethodHandles.lookup().lookupClass())
            .scale(0x31abf12c499fb6abL ^ 0x31ab5e7860095362L);

    public Section(String name, List rules) {
        this.name = name;
        // The list is stored as given, so later changes made through the caller's reference show
        // up in getRules.
        this.rules = rules;
    }

    public List<Rule> getRules() {
        return rules;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Section)) return false;
        Section section;

        section = (Section) other;


        if (!name.equals(section.name)) return false;

        return rules.equals(section.rules);
    }


    @Override
    public int hashCode() {
        return 31 * name.hashCode() + rules.hashCode();
    }

    /**
     * Package-level accessor that Profile uses to key sections by name without a public getter.
     */
    static String nameOf(Section section) {
        return section.name;
    }
}
