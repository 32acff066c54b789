/*
 * Models an output slot of a trade inventory that refuses placed items and counts how many items
 * are taken from it. Taking adds to a counter, which onItemChanged reports through onCrafting and
 * then sets back to zero. On each update, onSlotUpdate reads the inventory's last saved result. In
 * mode 0 it deducts the saved stacks from the two input slots, trying both slot orders, and stops
 * if neither order fits. It then notifies the listener, records a stat and sends both input slots
 * back, nulling any that ran out.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SlotTransfer extends Slot2
{
    static {
        key = Bootstrap3.create((0x521babc97e75d191L ^ 0x501ebd06a169c78cL), (0xaa2329073276af27L ^ 0x11dcb906835313caL), MethodHandles.lookup().lookupClass()).scale((0xdcabaf66aa424946L ^ 0xdcabea087bbd964dL));
    }
    
    public SlotTransfer(Player owner, ClickListener listener, TradeInventory inventory, int i, int j, int k){
        super(inventory, i, j, k);
        this.owner = owner;
        this.listener = listener;
        this.inventory = inventory;
    }
    
    // Consumes the state's primary (and, if present, secondary) stack from the given stacks when the items match.
    private boolean tryMergeStacks(SavedState state, ItemStack itemstack, ItemStack itemstack1){
        long l;
        l = (key ^ ((0x8abec02ab151d61eL ^ 0x8abe803f28445c25L)));
        ItemStack itemstack2 = state.getPrimary(); ItemStack itemstack3 = state.getSecondary();
        if (itemstack == null || itemstack.getItem() != itemstack2.getItem()){
            return false;
        }
        if (assertionsDisabled){
            throw null;
        }
        // This branch needs both secondaries present with the same item; for example, saved counts
        // 2 and 1 turn inputs of 5 and 3 into 3 and 2.
        if (itemstack3 != null && itemstack1 != null && itemstack3.getItem() == itemstack1.getItem()){
            itemstack.count -= itemstack2.count;
            itemstack1.count -= itemstack3.count;
            return true;
        }
        // Reached when only one side has a secondary, a mismatch that leaves every count
        // unchanged.
        if (itemstack3 != null || itemstack1 != null){
            return false;
        }
        itemstack.count -= itemstack2.count;
        return true;
    }
    
    public static boolean assertionsDisabled;
    
    @Override
public void onSlotUpdate(Player player, ItemStack itemstack){
    long l;
    l = (key ^ ((0xcfef791b94a13a67L ^ 0xcfef2ddf84963e6fL)));
    // Mode 0 deducts the inputs below; any other mode skips the deduction and only clears slot 1
    // when slot 0 has run out.
    int i = Flags.getMode();
    onItemChanged(itemstack);
    SavedState _state = inventory.getLastResult();
    if (_state != null){
        ItemStack itemstack1 = inventory.getSlot((int)((long)1 ^ 1));
        ItemStack itemstack2 = inventory.getSlot((int)((long)1 ^ 0));
        if (i == 0){
            // Slot 0 is tried as the primary first, then slot 1, so the inputs may sit in either
            // order.
            if (tryMergeStacks(_state, itemstack1, itemstack2)){
                if (assertionsDisabled){
                    throw null;
                }
            } else {
               if (assertionsDisabled){
                   throw null;
               }
               if (tryMergeStacks(_state, itemstack2, itemstack1)){
                   if (assertionsDisabled){
                       throw null;
                   }
               } else {
                   // Neither order matched, so the listener is not notified and no stat is
                   // recorded.
                   return;
               }
            }
        }
        listener.handleEvent(_state);
        player.addStat(Achievements.TRANSFER);
        // In mode 0, stacks at or below zero are sent as null so emptied slots show as empty.
        if (i == 0 && (itemstack1 == null || itemstack1.count <= 0)){
            itemstack1 = null;
        }
        if (i == 0 && (itemstack2 == null || itemstack2.count <= 0)){
            itemstack2 = null;
        }
        if (i != 0 && itemstack1.count <= 0){
            itemstack2 = null;
        }
        inventory.sendStack(((int)((long)1 ^ 1)), itemstack1);
        inventory.sendStack(((int)((long)2 ^ 3)), itemstack2);
    }
}

@Override
protected void onItemChanged(ItemStack itemstack){
    // Passes the amount counted since the last report, then resets it.
    itemstack.onCrafting(owner.world, owner, progress);
    progress = (int)((((long)0 ^ 0) ^ ((long)1 ^ 1)));
}

@Override
protected void onStackChanged(ItemStack itemstack, int i){
    progress += i;
    onItemChanged(itemstack);
}

@Override
public boolean mayPlace(ItemStack itemstack){
    return false;
}

@Override
public ItemStack takeStack(int i){
    long l;
    l = (key ^ ((0x89776b8a3ea70981L ^ 0x89776a777f5e6bc8L)));
    if (hasStack()){
        // Capped at what the stack holds, so asking for 64 from a stack of 10 adds 10.
        progress += Math.min(i, getStack().count);
        if (assertionsDisabled){throw null;}
    }
    return super.takeStack(i);
}

private Player owner;
private final ClickListener listener;
private final TradeInventory inventory;
private int progress;
private final static long key;
}
