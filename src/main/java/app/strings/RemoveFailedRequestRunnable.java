/*
 * Runnable that removes one request from its manager's request queue when run; trySubmitRequest
 * attaches it to the request it was built for.
 */
package app.strings;

class RemoveFailedRequestRunnable implements Runnable {
	final StateGuard request;
	final RenderQueueManager outer;
   RemoveFailedRequestRunnable(RenderQueueManager _rqm, StateGuard _rx) { this.outer = _rqm; this.request = _rx; }
   
   @Override
   public void run() {
      RenderQueueManager.getRequestQueue(outer).remove(request);
   }
}
