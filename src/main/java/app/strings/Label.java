/*
 * Holds one string label set at construction and read through getLabel.
 */
package app.strings;

public class Label
{
	private String label;
	public Label(String label)
	{
		this.label = label;
	}
	public String getLabel()
	{
		return label;
	}
}
