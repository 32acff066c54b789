/*
 * Pairs a NamedEntry3 with a level, passing the entry's getTypeCode() to the WeightedItem
 * constructor.
 */
package app.strings;

public class EnchantmentLevel extends WeightedItem {

	public static boolean assertionsDisabled;
	public final NamedEntry3 enchantment;
	public final int level;
	
	 public EnchantmentLevel(NamedEntry3 namedEntry, int n) {
		     super(namedEntry.getTypeCode());
		     this.enchantment = namedEntry;
		     this.level = n;
     }
}
