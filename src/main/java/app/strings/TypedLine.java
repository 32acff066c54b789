/*
 * A button bound to one Category5 and its Menu, labeled at construction through Menu.describeFor;
 * kindOf lets Menu read the category back.
 */
package app.strings;

class TypedLine extends Element
{
	private final Category5 kind;
	final Menu owner;
	public static boolean assertionsDisabled;

	TypedLine(Menu menu, int l, int tX, int tY, int sX, int sY, Category5 category)
	{
		super(l, tX, tY, sX, sY, Menu.describeFor(menu, category));
		owner = menu;
		kind = category;
	}

	static Category5 kindOf(TypedLine line)
	{
		return line.kind;
	}
}
