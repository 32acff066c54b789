package app.strings;

import java.util.concurrent.Callable;

class ActionDescriptionTask implements Callable<String> {

    final GameClient owner;
    
    @Override
    public String call()
    {
        return owner.particleManager.describe().toString();
    }

    public Object get()
    {
        return call();
    }

    ActionDescriptionTask(final GameClient owner)
    {
        this.owner = owner;
    }

}
