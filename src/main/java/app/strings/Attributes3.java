package app.strings;

/**
 * The attributes that living entities share: health, how far a mob follows, knockback resistance,
 * walking speed and melee damage.
 */
public class Attributes3 {
   public static final IAttribute maxHealth = new RangedAttribute(null, "maxHealth", 20.0D, 0.0D, 1024.0D).setLabel("Max Health").setEnabled(true);
   public static final IAttribute followRange = new RangedAttribute(null, "followRange", 32.0D, 0.0D, 2048.0D).setLabel("Follow Range");
   public static final IAttribute knockbackResistance = new RangedAttribute(null, "knockbackResistance", 0.0D, 0.0D, 1.0D).setLabel("Knockback Resistance");
   public static final IAttribute movementSpeed = new RangedAttribute(null, "movementSpeed", 0.7D, 0.0D, 1024.0D).setLabel("Movement Speed").setEnabled(true);
   public static final IAttribute attackDamage = new RangedAttribute(null, "attackDamage", 2.0D, 0.0D, 2048.0D);
   public static final IAttribute ATTACK_DAMAGE = attackDamage;
}
