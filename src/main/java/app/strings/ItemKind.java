package app.strings;

import java.util.HashMap;
import java.util.Map;

/**
 * A kind of status effect, registered by id: whether it harms, its colour, its icon and what it
 * does each tick to the entity that has it.
 */
public class ItemKind {
    public static final ItemKind[] registry = new ItemKind[32];
    /** The same table as {@link #registry}. */
    public static final ItemKind[] kinds = registry;

    public static final ItemKind moveSpeed = new ItemKind(1, "moveSpeed", false, 0x7CAFC6, 0);
    public static final ItemKind moveSlowdown = new ItemKind(2, "moveSlowdown", true, 0x5A6C81, 1);
    public static final ItemKind digSpeed = new ItemKind(3, "digSpeed", false, 0xD9C043, 2);
    public static final ItemKind digSlowDown = new ItemKind(4, "digSlowDown", true, 0x4A4217, 3);
    public static final ItemKind damageBoost = new ItemKind(5, "damageBoost", false, 0x932423, 4);
    public static final ItemKind heal = new ItemKind(6, "heal", false, 0xF82423, -1);
    public static final ItemKind harm = new ItemKind(7, "harm", true, 0x430A09, -1);
    public static final ItemKind jump = new ItemKind(8, "jump", false, 0x22FF4C, 10);
    public static final ItemKind confusion = new ItemKind(9, "confusion", true, 0x551D4A, 11);
    public static final ItemKind regeneration = new ItemKind(10, "regeneration", false, 0xCD5CAB, 7);
    public static final ItemKind resistance = new ItemKind(11, "resistance", false, 0x99453A, 14);
    public static final ItemKind fireResistance = new ItemKind(12, "fireResistance", false, 0xE49A3A, 15);
    public static final ItemKind waterBreathing = new ItemKind(13, "waterBreathing", false, 0x2E5299, 16);
    public static final ItemKind invisibility = new ItemKind(14, "invisibility", false, 0x7F8392, 8);
    public static final ItemKind blindness = new ItemKind(15, "blindness", true, 0x1F1F23, 13);
    public static final ItemKind nightVision = new ItemKind(16, "nightVision", false, 0x1F1FA1, 12);
    public static final ItemKind hunger = new ItemKind(17, "hunger", true, 0x587653, 9);
    public static final ItemKind weakness = new ItemKind(18, "weakness", true, 0x484D48, 5);
    public static final ItemKind poison = new ItemKind(19, "poison", true, 0x4E9331, 6);
    public static final ItemKind wither = new ItemKind(20, "wither", true, 0x352A27, 17);
    public static final ItemKind healthBoost = new ItemKind(21, "healthBoost", false, 0xF87D23, 18);
    public static final ItemKind absorption = new ItemKind(22, "absorption", false, 0x2552A5, 19);
    public static final ItemKind saturation = new ItemKind(23, "saturation", false, 0xF82423, -1);

    // the names that other files give some of them
    public static final ItemKind primary = poison;
    public static final ItemKind secondary = hunger;
    public static final ItemKind tertiary = confusion;
    public static final ItemKind intense = regeneration;
    public static final ItemKind lasting = resistance;
    public static final ItemKind sustained = fireResistance;
    public static final ItemKind hitEffect = moveSlowdown;
    public static final ItemKind bonusKindOne = moveSpeed;
    public static final ItemKind bonusKindTwo = moveSlowdown;
    public static final ItemKind bonusKindThree = digSpeed;
    public static final ItemKind bonusKindFour = digSlowDown;
    public static final ItemKind bonusKindFive = damageBoost;
    public static final ItemKind bonusKindSix = heal;
    public static final ItemKind bonusKindSeven = harm;
    public static final ItemKind bonusKindEight = jump;
    public static final ItemKind bonusKindNine = confusion;
    public static final ItemKind bonusKindTen = regeneration;
    public static final ItemKind bonusKindEleven = resistance;
    public static final ItemKind bonusKindTwelve = fireResistance;
    public static final ItemKind bonusKindThirteen = waterBreathing;
    public static final ItemKind bonusKindFourteen = invisibility;
    public static final ItemKind bonusKindFifteen = blindness;

    public final int typeId;
    public final String name;
    private final boolean harmful;
    private final int color;
    private final int iconIndex;
    private final Map modifiers = new HashMap();

    protected ItemKind(int typeId, String key, boolean harmful, int color, int iconIndex) {
        this.typeId = typeId;
        this.name = "potion." + key;
        this.harmful = harmful;
        this.color = color;
        this.iconIndex = iconIndex;
        registry[typeId] = this;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public String getDescriptionKey() {
        return this.name;
    }

    public boolean isHarmful() {
        return this.harmful;
    }

    /** The colour of potions and particles of this effect. */
    public int getMaxLevel() {
        return this.color;
    }

    public boolean isLevelNonNegative() {
        return this.iconIndex >= 0;
    }

    /** The index of the effect's icon in the inventory's icon sheet, 8 to a row. */
    public int getLevel() {
        return this.iconIndex;
    }

    /** What a brewed duration of this effect is multiplied by; every effect keeps its full duration. */
    public double getScale() {
        return 1.0D;
    }

    /** Effects that act once, when they are applied, rather than while they last. */
    public boolean isInstant() {
        return this == heal || this == harm || this == saturation;
    }

    /** Whether the effect's text is shown in brackets; no effect here asks for that. */
    public boolean isEnabled() {
        return false;
    }

    /** The attribute modifiers that the effect adds while it lasts, by attribute. */
    public Map getModifiers() {
        return this.modifiers;
    }

    public double computeAmount(int amplifier, AttributeModifier modifier) {
        return modifier.getWeight() * (amplifier + 1);
    }

    /** Whether the effect acts on this tick, given the ticks it has left. */
    public boolean isTickDue(int duration, int amplifier) {
        int interval;
        if (this == regeneration) {
            interval = 50 >> amplifier;
        } else if (this == poison) {
            interval = 25 >> amplifier;
        } else if (this == wither) {
            interval = 40 >> amplifier;
        } else {
            return this == hunger || isInstant() && duration >= 1;
        }
        return interval <= 0 || duration % interval == 0;
    }

    public void applyLevelEffect(LivingEntity entity, int amplifier) {
        if (this == regeneration) {
            if (entity.getHealth() < entity.getMaxHealth()) {
                entity.heal(1.0F);
            }
        } else if (this == poison) {
            if (entity.getHealth() > 1.0F) {
                entity.attackEntityFrom(ExprNode.magicPiercing, 1.0F);
            }
        } else if (this == wither) {
            entity.attackEntityFrom(ExprNode.magicPiercing, 1.0F);
        } else if (this == hunger && entity instanceof Player) {
            ((Player) entity).addExhaustion(0.025F * (amplifier + 1));
        } else if (this == saturation && entity instanceof Player) {
            ((Player) entity).getFoodStats().addStats(amplifier + 1, 1.0F);
        } else if (this == heal) {
            entity.heal(Math.max(4 << amplifier, 0));
        } else if (this == harm) {
            entity.attackEntityFrom(ExprNode.magicPiercing, 6 << amplifier);
        }
    }

    /**
     * What an instant effect does to a target that a splash reached, scaled by how close it landed
     * (1 at the centre): heal and harm by their amount times the scale; the others as one tick of
     * their level effect.
     */
    public void applyAmountEffect(Entity2 potion, LivingEntity thrower, LivingEntity target, int amplifier, double scale) {
        if (this == heal) {
            target.heal((int) (scale * Math.max(4 << amplifier, 0) + 0.5D));
        } else if (this == harm) {
            int amount = (int) (scale * (6 << amplifier) + 0.5D);
            target.attackEntityFrom(thrower == null ? ExprNode.magicPiercing : ExprNode.indirectMagic(potion, thrower), amount);
        } else {
            this.applyLevelEffect(target, amplifier);
        }
    }

    /** The effect's time left as minutes and seconds. */
    public static String describe(ListItem effect) {
        int seconds = effect.getTimeout() / 20;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }
}
