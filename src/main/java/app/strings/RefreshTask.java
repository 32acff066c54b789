/*
 * Runnable that calls the owner's reload every time it is run.
 */
package app.strings;

class RefreshTask implements Runnable {

    final GameClient owner;
    
    @Override
    public void run()
    {
        owner.reload();
    }

    RefreshTask(final GameClient owner)
    {
        this.owner = owner;
    }
}
