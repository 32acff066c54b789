/*
 * Builds fixed lists of nine Slot6 entries in a VertexFormat, either into an object the caller
 * passes or into a new one. The lists differ in at most one entry: createStandard's fourth entry
 * uses first argument 1 and Mode.FOURTH, while populate, createCompact and createExtended use 0
 * and Mode.FIFTH there. DEFAULT_LAYOUT holds one compact list created when the class loads.
 */
package app.strings;

public class RuleSets
{
	public static final int SMALL = 10;
	public static final int MEDIUM = 12;
	public static final int LARGE = 8;
	public static final int HUGE = 14;
	/**
	 * One shared instance built once at class load; since every factory returns a new
	 * VertexFormat, code that needs to change a layout can call createCompact instead of altering
	 * this one.
	 */
	public static final VertexFormat DEFAULT_LAYOUT = createCompact();

	/**
	 * Fills the caller's VertexFormat rather than making one: clear() runs first, so repeated
	 * calls leave the same nine entries instead of appending more, matching the createCompact
	 * contents.
	 */
	public static void populate(VertexFormat data) {
		data.clear();
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIRST, 3));
		data.add(new Slot6(0, Slot6.Owner.SECOND, Slot6.Mode.THIRD, 4));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FOURTH, 2));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 2));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.SECOND, 3));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.FIFTH, 1));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIFTH, 2));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
	}

	public static VertexFormat createStandard()
	{
		VertexFormat data = new VertexFormat();
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIRST, 3));
		data.add(new Slot6(0, Slot6.Owner.SECOND, Slot6.Mode.THIRD, 4));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FOURTH, 2));
		// The only entry in any list with first argument 1 and Mode.FOURTH; the other methods put
		// 0 and Mode.FIFTH in this position.
		data.add(new Slot6(1, Slot6.Owner.FOURTH, Slot6.Mode.FOURTH, 2));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.SECOND, 3));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.FIFTH, 1));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIFTH, 2));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
		return data;
	}

	public static VertexFormat createCompact()
	{
		VertexFormat data = new VertexFormat();
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIRST, 3));
		data.add(new Slot6(0, Slot6.Owner.SECOND, Slot6.Mode.THIRD, 4));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FOURTH, 2));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 2));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.SECOND, 3));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.FIFTH, 1));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIFTH, 2));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
		return data;
	}

	/**
	 * Produces the same nine entries as createCompact, in the same order, as a separate object.
	 */
	public static VertexFormat createExtended()
	{
		VertexFormat data = new VertexFormat();
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIRST, 3));
		data.add(new Slot6(0, Slot6.Owner.SECOND, Slot6.Mode.THIRD, 4));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FOURTH, 2));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 2));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.SECOND, 3));
		data.add(new Slot6(0, Slot6.Owner.THIRD, Slot6.Mode.FIFTH, 1));
		data.add(new Slot6(0, Slot6.Owner.FIRST, Slot6.Mode.FIFTH, 2));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
		data.add(new Slot6(0, Slot6.Owner.FOURTH, Slot6.Mode.FIFTH, 4));
		return data;
	}
}
