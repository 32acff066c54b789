/*
 * When called, returns the name of the item stack captured at construction; the inventory
 * reference is stored with it.
 */
package app.strings;

import java.util.concurrent.Callable;

class PlayerInventory$1 implements Callable
{
    final PlayerInventory outer;
    final ItemStack stack;
    
    PlayerInventory$1(final PlayerInventory context, final ItemStack itemStack) {
        this.outer = context;
        this.stack = itemStack;
    }
    
    @Override
    public String call() {
        return this.stack.getName();
    }
}
