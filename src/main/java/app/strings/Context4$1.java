package app.strings;

import java.util.concurrent.Callable;

/**
 * Reads the captured stack's name only when call() runs.
 */
class Context4$1 implements Callable
{
    final Context4 outer;
    final ItemStack stack;
    
    Context4$1(final Context4 context, final ItemStack itemStack) {
        this.outer = context;
        this.stack = itemStack;
    }
    
    @Override
    public String call() {
        return this.stack.getName();
    }
}
