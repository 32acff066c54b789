/*
 * Base for builders that produce a tag; MapBuilder uses the name as its key.
 */
package app.strings;

abstract class NamedBuilder {
    protected String name;

    public abstract Tag build();
}
