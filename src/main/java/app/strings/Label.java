package app.strings;

public class Label extends Element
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
