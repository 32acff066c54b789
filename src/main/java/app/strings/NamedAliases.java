/*
 * Pairs a name with an alias array; the array reference passed in is the one stored and returned.
 */
package app.strings;

public class NamedAliases {
    private final String name;
    private final String[] aliases;

    public String getName() {
        return this.name;
    }
    public NamedAliases(String name, String[] aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String[] getAliases() {
        return aliases;
    }

}
