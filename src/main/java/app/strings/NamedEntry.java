/*
 * Builds a CipherString from one name, passing it twice and leaving the remaining arguments null.
 */
package app.strings;

public class NamedEntry extends CipherString
{
	public static boolean assertionsDisabled;

	public NamedEntry(String name) {
		super(name, name, (String) null, new String[] { null }, (String) null, (String) null);
	}
}
