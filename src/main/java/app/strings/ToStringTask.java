/*
 * Callable that returns the string form of the owner's display title at call time; get forwards to
 * call.
 */
package app.strings;

import java.util.concurrent.Callable;

class ToStringTask implements Callable<String> {

    final GameClient owner;
    
    @Override
    public String call()
    {
        return owner.display.title.toString();
    }

    public Object get()
    {
        return call();
    }

    ToStringTask(final GameClient owner)
    {
        this.owner = owner;
    }


}
