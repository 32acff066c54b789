package app.strings;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Runnable that cancels the future given at construction with mayInterruptIfRunning false, so work
 * already under way finishes while pending work is dropped; the runner argument is accepted but
 * not stored.
 */
class CancelHandler implements Runnable {
   final ListenableFuture future;

   @Override
   public void run() {
      this.future.cancel(false);
   }

   CancelHandler(TaskRunner2 runner, ListenableFuture future) {
      this.future = future;
   }
}
