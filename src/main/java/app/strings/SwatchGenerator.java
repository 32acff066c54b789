/*
 * Combines dyes with one item of a SOLID IndexedItem into a recoloured copy of that item. accepts
 * checks that the slots hold exactly one such item and at least one dye, and nothing else.
 * getEntry averages the dye colours, together with the item's existing colour when canPlaceStack
 * allows it, and writes the result back into the copy. getEntries returns, for each slot, a new
 * stack of that item's parent, or null.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class SwatchGenerator
implements Candidate {

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public ItemStack getDefaultEntry() {
        return null;
    }

    @Override
    public ItemStack getEntry(ActionList actions) {
        ItemStack result = null;
        int[] rgb = new int[3];
        int brightness = 0;
        int count = 0;
        IndexedItem box = null;
        for (int i = 0; i < actions.getSize(); ++i) {
            ItemStack stack = actions.getSlot(i);
            if (stack == null) continue;
            Item item = stack.getItem();
            if (item instanceof IndexedItem) {
                box = (IndexedItem)stack.getItem();
                // A second IndexedItem, or one whose mode is not SOLID, makes the whole grid
                // invalid.
                if (box.getMode() != BoxKind.SOLID || result != null) {
                    return null;
                }
                result = stack.copy();
                result.count = 1;
                // When canPlaceStack is false, the item's stored colour is left out of the
                // average, so only the dyes count.
                if (!box.canPlaceStack(stack)) continue;
                int meta = box.getSlotCount(result);
                float fr = (float)(meta >> 16 & 0xFF) / 255.0f;
                float fg = (float)(meta >> 8 & 0xFF) / 255.0f;
                float fb = (float)(meta & 0xFF) / 255.0f;
                // Each input's brightness is its strongest channel on a 0–255 scale, summed here
                // so it can be averaged later.
                brightness = (int)(brightness + Math.max(fr, Math.max(fg, fb)) * 255.0f);
                rgb[0] = (int)(rgb[0] + fr * 255.0f);
                rgb[1] = (int)(rgb[1] + fg * 255.0f);
                rgb[2] = (int)(rgb[2] + fb * 255.0f);
                ++count;
                continue;
            }
            // Any other non-null item besides a dye rejects the grid.
            if (stack.getItem() != Items.DYE) {
                return null;
            }
            float[] components = Animal.getWeights(BitMasks.toBits(stack.getMeta()));
            int dr = (int)(components[0] * 255.0f);
            int dg = (int)(components[1] * 255.0f);
            int db = (int)(components[2] * 255.0f);
            brightness += Math.max(dr, Math.max(dg, db));
            rgb[0] += dr;
            rgb[1] += dg;
            rgb[2] += db;
            ++count;
        }
        // With no IndexedItem there is no stack to colour.
        if (box == null) {
            return null;
        }
        int r = rgb[0] / count;
        int g = rgb[1] / count;
        int b = rgb[2] / count;
        // For example, red (255,0,0) and blue (0,0,255) give sums (255,0,255), brightness 510 and
        // count 2. The average colour is (127,0,127) with average brightness 255, so scaling by
        // 255/127 yields (255,0,255).
        float average = (float)brightness / (float)count;
        float max = Math.max(r, Math.max(g, b));
        // scale the averaged colour so its strongest channel matches the average brightness
        r = (int)((float)r * average / max);
        g = (int)((float)g * average / max);
        b = (int)((float)b * average / max);
        // Packs the channels as red in bits 16–23, green in bits 8–15 and blue in bits 0–7, the
        // same layout that is unpacked above.
        box.setCount(result, (((r << 8) + g) << 8) + b);
        return result;
    }

    @Override
    public ItemStack[] getEntries(ActionList actions) {
        // The array keeps slot positions, with null for empty slots and for items without a
        // parent.
        ItemStack[] contents = new ItemStack[actions.getSize()];
        int n = 0;
        while (n < contents.length) {
            ItemStack stack = actions.getSlot(n);
            if (stack != null && stack.getItem().hasParent()) {
                contents[n] = new ItemStack(stack.getItem().getParent());
            }
            ++n;
        }
        return contents;
    }

    @Override
    public boolean accepts(ActionList actions, World f) {
        ItemStack result = null;
        ArrayList<ItemStack> contents = Lists.newArrayList();
        int n = 0;
        while (n < actions.getSize()) {
            ItemStack stack = actions.getSlot(n);
            if (stack != null) {
                if (stack.getItem() instanceof IndexedItem) {
                    IndexedItem box = (IndexedItem)stack.getItem();
                    if (box.getMode() != BoxKind.SOLID || result != null) {
                        return false;
                    }
                    result = stack;
                } else {
                    if (stack.getItem() != Items.DYE) return false;
                    contents.add(stack);
                }
            }
            ++n;
        }
        // Unlike getEntry, at least one dye is required here.
        return result != null && !contents.isEmpty();
    }
}
