/*
 * Runnable holding the arguments for one deferred upload. When run, it passes them back to
 * RenderQueueManager.scheduleRender and ignores the future it returns.
 */
package app.strings;

class RenderTask implements Runnable
{
	final EnumBlockRenderType type;
	final BufferBuilder list;
	final ChunkRenderer context;
	final RuleContext renderParams;
	final RenderQueueManager outer;
	
	RenderTask(RenderQueueManager manager, EnumBlockRenderType type,
	 BufferBuilder list, ChunkRenderer context, RuleContext renderParams) {
	  this.outer = manager; this.type = type; this.list = list;
	   this.context = context;
	   this.renderParams = renderParams;
	}
	    
	@Override
	public void run() {
		outer.scheduleRender(type, list, context, renderParams);
    }
}
