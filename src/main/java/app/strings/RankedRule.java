/*
 * A Slot6 fixed to first argument zero and Mode.FIFTH, storing its own id separately as rank.
 */
package app.strings;

public class RankedRule extends Slot6
{

	public static boolean assertionsDisabled;
	int rank;
	public RankedRule(int id, Slot6.Owner pos, int id2){
		super(0, pos, Slot6.Mode.FIFTH, id2);
		this.rank = id;
	}

	
}
