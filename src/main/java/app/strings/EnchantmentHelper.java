package app.strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Reads enchantment levels off the stacks that entities hold, runs the enchantments' hit hooks,
 * and rolls the enchantments that a table or a loot chest puts on a stack.
 */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** The level of the enchantment with the given id on the stack; 0 when it has none. */
    public static int levelOfEnchant(int id, ItemStack stack) {
        NbtList list = stack == null ? null : stack.getEnchantments();
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getShort("id") == id) {
                return entry.getShort("lvl");
            }
        }
        return 0;
    }

    /** How much the fishing rod in the angler's hand shortens the wait for a bite. */
    public static int getLureLevel(LivingEntity angler) {
        return levelOfEnchant(NamedEntry3.duovicenaryEntry.index, angler.getHeldItem());
    }

    /** How much the fishing rod in the angler's hand improves the catch. */
    public static int getLuckLevel(LivingEntity angler) {
        return levelOfEnchant(NamedEntry3.denaryEntry.index, angler.getHeldItem());
    }

    public static int getKnockbackBonus(LivingEntity attacker) {
        return levelOfEnchant(NamedEntry3.undenaryEntry.index, attacker.getHeldItem());
    }

    /** The fire enchantment's level on the attacker's weapon. */
    public static int getFireBonus(LivingEntity attacker) {
        return levelOfEnchant(NamedEntry3.quinaryEntry.index, attacker.getHeldItem());
    }

    /** The level of the weapon's enchantment that adds to the drops of what it kills. */
    public static int getLootingLevel(LivingEntity killer) {
        return levelOfEnchant(NamedEntry3.octonaryEntry.index, killer.getHeldItem());
    }

    /** Whether the tool in the player's hand keeps a broken block whole. */
    public static boolean hasEffect(Player player) {
        return levelOfEnchant(NamedEntry3.septendenaryEntry.index, player.getHeldItem()) > 0;
    }

    /** The level of the tool's enchantment that adds to a block's drops. */
    public static int power(Player player) {
        return levelOfEnchant(NamedEntry3.vicenaryEntry.index, player.getHeldItem());
    }

    /** One of the entity's equipment stacks that carries the enchantment, picked at random; null when none does. */
    public static ItemStack findEffectHolder(NamedEntry3 enchantment, LivingEntity entity) {
        List holders = new ArrayList();
        for (ItemStack stack : entity.getInventory()) {
            if (levelOfEnchant(enchantment.index, stack) > 0) {
                holders.add(stack);
            }
        }
        return holders.isEmpty() ? null : (ItemStack) holders.get(entity.getRandom().nextInt(holders.size()));
    }

    /** The extra damage that the enchantments on the weapon deal to a mob of the given type. */
    public static float getDamageBonus(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        NbtList list = stack == null ? null : stack.getEnchantments();
        for (int i = 0; list != null && i < list.size(); ++i) {
            NamedEntry3 enchantment = NamedEntry3.fromIndex(list.getCompound(i).getShort("id"));
            if (enchantment != null) {
                bonus += enchantment.getWeight(list.getCompound(i).getShort("lvl"), type);
            }
        }
        return bonus;
    }

    /** Lets the enchantments on what the hurt entity wears answer the attacker. */
    public static void addVisitor(LivingEntity hurt, Entity2 attacker) {
        for (ItemStack stack : hurt.getInventory()) {
            NbtList list = stack == null ? null : stack.getEnchantments();
            for (int i = 0; list != null && i < list.size(); ++i) {
                NamedEntry3 enchantment = NamedEntry3.fromIndex(list.getCompound(i).getShort("id"));
                if (enchantment != null) {
                    enchantment.onHit(hurt, attacker, list.getCompound(i).getShort("lvl"));
                }
            }
        }
    }

    /** Lets the enchantments on the attacker's equipment act on the target it hit. */
    public static void applyRemoval(LivingEntity attacker, LivingEntity target) {
        for (ItemStack stack : attacker.getInventory()) {
            NbtList list = stack == null ? null : stack.getEnchantments();
            for (int i = 0; list != null && i < list.size(); ++i) {
                NamedEntry3 enchantment = NamedEntry3.fromIndex(list.getCompound(i).getShort("id"));
                if (enchantment != null) {
                    enchantment.onUse(attacker, target, list.getCompound(i).getShort("lvl"));
                }
            }
        }
    }

    /**
     * The level that an enchanting table offers in its slot 0, 1 or 2 for the stack, from the
     * bookshelves' power (at most 15): each slot asks more than the one before; 0 when the item
     * takes no enchantment.
     */
    public static int rollPower(Random random, int slot, int power, ItemStack stack) {
        if (!isBook(stack) && stack.getItem().enchantability() <= 0) {
            return 0;
        }
        power = Math.min(power, 15);
        int base = 1 + random.nextInt(8) + power / 2 + random.nextInt(power + 1);
        if (slot == 0) {
            return Math.max(base / 3, 1);
        }
        return slot == 1 ? base * 2 / 3 + 1 : Math.max(base, power * 2);
    }

    /**
     * The enchantments (as EnchantmentLevel) that the stack gets for the level: the item's
     * enchantability shifts the level at random, then each enchantment whose range holds that
     * level may be picked by its weight, one more each time a falling chance allows, none
     * conflicting with those already picked. Null when nothing fits.
     */
    public static List rollEnchants(Random random, ItemStack stack, int level) {
        // a book takes every enchantment, at the lowest enchantability
        int enchantability = isBook(stack) ? 1 : stack.getItem().enchantability();
        if (enchantability <= 0) {
            return null;
        }
        level += 1 + random.nextInt(enchantability / 4 + 1) + random.nextInt(enchantability / 4 + 1);
        float spread = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
        level = Math.max(1, (int) (level * (1.0F + spread) + 0.5F));
        List candidates = candidatesFor(level, stack);
        if (candidates.isEmpty()) {
            return null;
        }
        List result = new ArrayList();
        EnchantmentLevel picked = (EnchantmentLevel) WeightedPicker.pick(random, candidates);
        result.add(picked);
        for (int chance = level; random.nextInt(50) <= chance; chance /= 2) {
            for (Iterator it = candidates.iterator(); it.hasNext();) {
                NamedEntry3 candidate = ((EnchantmentLevel) it.next()).enchantment;
                for (Object chosen : result) {
                    if (!candidate.isDifferentFrom(((EnchantmentLevel) chosen).enchantment)) {
                        it.remove();
                        break;
                    }
                }
            }
            if (candidates.isEmpty()) {
                break;
            }
            result.add(WeightedPicker.pick(random, candidates));
        }
        return result;
    }

    /** For each enchantment that the stack (or any book) takes, its highest level whose range holds level. */
    private static List candidatesFor(int level, ItemStack stack) {
        boolean book = isBook(stack);
        List candidates = new ArrayList();
        for (NamedEntry3 enchantment : NamedEntry3.entries) {
            if (!book && !enchantment.matches(stack)) {
                continue;
            }
            for (int lvl = enchantment.getRank(); lvl >= enchantment.getPriority(); --lvl) {
                if (level >= enchantment.scaledIndex(lvl) && level <= enchantment.shiftedIndex(lvl)) {
                    candidates.add(new EnchantmentLevel(enchantment, lvl));
                    break;
                }
            }
        }
        return candidates;
    }

    private static boolean isBook(ItemStack stack) {
        return stack.getItem() instanceof LightBlocker || stack.getItem() == Items.enchantedBook;
    }

    /** Puts the enchantments rolled for the level on the stack and hands it back. */
    public static ItemStack enchantItem(Random random, ItemStack stack, int level) {
        List list = rollEnchants(random, stack, level);
        if (list != null) {
            for (Object entry : list) {
                EnchantmentLevel chosen = (EnchantmentLevel) entry;
                stack.addEnchantment(chosen.enchantment, chosen.level);
            }
        }
        return stack;
    }
}
