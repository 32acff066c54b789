/*
 * A Toggleable subclass that adds only a public static assertionsDisabled flag.
 */
package app.strings;

public class Task extends Toggleable
{
	public static boolean assertionsDisabled;
}
