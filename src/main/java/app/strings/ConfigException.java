/*
 * Checked exception that only passes its message to Exception.
 */
package app.strings;

public class ConfigException extends Exception
{
	public ConfigException(final String message)
	{
		super(message);
	}
}
