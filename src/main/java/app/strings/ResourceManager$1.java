/*
 * Callable that returns the name of the ConfigSource2 captured at construction; the enclosing
 * ResourceManager is kept but not used by call.
 */
package app.strings;

import java.util.concurrent.Callable;

class ResourceManager$1 implements Callable
{
    final ConfigSource2 val$renderSource;
    final ResourceManager this$0;

    ResourceManager$1(final ResourceManager this$0, final ConfigSource2 val$renderSource)
    {
        this.this$0 = this$0;
        this.val$renderSource = val$renderSource;
    }

    @Override
    public String call()
    {
        return this.val$renderSource.getName();
    }
}
