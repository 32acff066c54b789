package app.strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brewing. A potion's damage value holds its effect (bits 0-3, an index into {@link #EFFECTS}), a
 * stronger level (bit 5), a longer duration (bit 6), the awkward base that effects need (bit 13)
 * and the splash flag (bit 14). An ingredient's brew code, which {@link Item#getCustomName} gives,
 * is one letter, with an effect index after E: A awkward base, E effect, L stronger, X longer,
 * S splash, C corrupted (the effect turns into its harmful opposite).
 */
public final class ItemLookup {
    private static final int EFFECT_MASK = 15;
    private static final int STRONGER = 32;
    private static final int LONGER = 64;
    private static final int AWKWARD = 8192;
    private static final int SPLASH = 16384;
    private static final int WATER_COLOR = 0x385DC6;

    /** The brewable effects by index; index 0 is none. */
    private static final ItemKind[] EFFECTS = {null, ItemKind.moveSpeed, ItemKind.moveSlowdown, ItemKind.regeneration,
            ItemKind.poison, ItemKind.damageBoost, ItemKind.weakness, ItemKind.fireResistance, ItemKind.heal,
            ItemKind.harm, ItemKind.nightVision, ItemKind.invisibility, ItemKind.waterBreathing};

    /** The brew code of the puffer fish: water breathing. */
    public static final String separatorText = "E12";

    private static final Map<Integer, Integer> colors = new HashMap<>();

    private ItemLookup() {
    }

    private static int indexOf(ItemKind kind) {
        for (int i = 1; i < EFFECTS.length; ++i) {
            if (EFFECTS[i] == kind) {
                return i;
            }
        }
        return 0;
    }

    private static ItemKind corrupted(ItemKind kind) {
        if (kind == ItemKind.moveSpeed || kind == ItemKind.fireResistance) {
            return ItemKind.moveSlowdown;
        }
        if (kind == ItemKind.poison || kind == ItemKind.heal) {
            return ItemKind.harm;
        }
        if (kind == ItemKind.nightVision) {
            return ItemKind.invisibility;
        }
        if (kind == null || kind == ItemKind.regeneration || kind == ItemKind.damageBoost) {
            return ItemKind.weakness;
        }
        return kind;
    }

    /** The damage value that brewing the ingredient with the given brew code into a potion gives. */
    public static int measureWidth(int damage, String code) {
        if (code == null || code.isEmpty()) {
            return damage;
        }
        int effect = damage & EFFECT_MASK;
        switch (code.charAt(0)) {
            case 'A':
                return damage == 0 ? AWKWARD : damage;
            case 'E':
                return (damage & AWKWARD) != 0 && effect == 0 ? damage | Integer.parseInt(code.substring(1)) : damage;
            case 'L':
                return effect != 0 ? (damage | STRONGER) & ~LONGER : damage;
            case 'X':
                return effect != 0 ? (damage | LONGER) & ~STRONGER : damage;
            case 'S':
                return damage | SPLASH;
            case 'C':
                return (damage & ~EFFECT_MASK) | AWKWARD | indexOf(corrupted(EFFECTS[effect]));
            default:
                return damage;
        }
    }

    /** The effects of a potion with this damage value; instant ones only when withInstant. */
    public static List collectEntries(int damage, boolean withInstant) {
        List entries = new ArrayList();
        ItemKind kind = EFFECTS[damage & EFFECT_MASK];
        if (kind == null || kind.isInstant() && !withInstant) {
            return entries;
        }
        int amplifier = (damage & STRONGER) != 0 ? 1 : 0;
        int duration = 1;
        if (!kind.isInstant()) {
            duration = 3600;
            if ((damage & LONGER) != 0) {
                duration = duration * 8 / 3;
            }
            if (amplifier > 0) {
                duration /= 2;
            }
            if ((damage & SPLASH) != 0) {
                duration = duration * 3 / 4;
            }
        }
        entries.add(new ListItem(kind.getTypeId(), duration, amplifier));
        return entries;
    }

    /** The colour of a potion: that of its effect, or water's. */
    public static int cachedWidth(int damage, boolean withInstant) {
        return colors.computeIfAbsent(damage, d -> {
            ItemKind kind = EFFECTS[d & EFFECT_MASK];
            return kind == null ? WATER_COLOR : kind.getMaxLevel();
        });
    }

    /** The name key of the prefix of a potion without effects. */
    public static String lookupString(int damage) {
        return (damage & AWKWARD) != 0 ? "potion.prefix.awkward" : "potion.prefix.mundane";
    }
}
