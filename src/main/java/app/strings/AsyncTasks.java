/*
 * Contract for submitting Runnable tasks and reporting whether the runner is running.
 */
package app.strings;

import com.google.common.util.concurrent.ListenableFuture;

public interface AsyncTasks {

    public boolean isRunning();
    public ListenableFuture submit(final Runnable task);

}
