/*
 * A marker interface with no members; AbstractStep implements it.
 */
package app.strings;

public interface Tagged {}
