package app.strings;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Random;

/**
 * The enchantment helpers under the names that the anvil, the tooltips and the loot use, with the
 * enchantments of a stack read and written as a map from enchantment id to level.
 */
public class EnchantUtil {
    /** The highest level of the enchantment on any of the stacks. */
    public static int getLevel(int id, ItemStack[] stacks) {
        int level = 0;
        if (stacks != null) {
            for (ItemStack stack : stacks) {
                level = Math.max(level, EnchantmentHelper.levelOfEnchant(id, stack));
            }
        }
        return level;
    }

    public static Map<Integer, Integer> collectLevels(ItemStack stack) {
        Map<Integer, Integer> levels = Maps.newLinkedHashMap();
        NbtList list = stack == null ? null : stack.getEnchantments();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                CompoundTag entry = list.getCompound(i);
                levels.put((int) entry.getShort("id"), (int) entry.getShort("lvl"));
            }
        }
        return levels;
    }

    /** Replaces the enchantments of the stack with the given ones. */
    public static void applyLevels(Map<Integer, Integer> levels, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, Integer> level : levels.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putShort("id", (short) level.getKey().intValue());
            entry.putShort("lvl", (short) level.getValue().intValue());
            list.add(entry);
        }
        CompoundTag tag = stack.getTag();
        if (list.size() > 0) {
            if (tag == null) {
                tag = new CompoundTag();
                stack.setTag(tag);
            }
            tag.put("ench", list);
        } else if (tag != null) {
            tag.remove("ench");
        }
    }

    public static ItemStack enchantItem(Random random, ItemStack stack, int level) {
        return EnchantmentHelper.enchantItem(random, stack, level);
    }

    public static ItemStack enchantRandomly(Random random, ItemStack stack, int level) {
        return EnchantmentHelper.enchantItem(random, stack, level);
    }
}
