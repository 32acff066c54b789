/*
 * Runnable that, when run, takes its request out of the manager's request queue; submitRequest
 * attaches one to every request it builds.
 */
package app.strings;

class RemoveRequestRunnable implements Runnable
{
	final StateGuard request;
	final RenderQueueManager outer;
	
	RemoveRequestRunnable(RenderQueueManager manager, StateGuard request) {
	  this.outer = manager; this.request = request;
	}

	@Override
	public void run() {
       RenderQueueManager.getRequestQueue(outer).remove(request);
    }
}
