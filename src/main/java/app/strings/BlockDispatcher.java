package app.strings;

/** The name some files give to {@link EventDispatcher}, which renders blocks by their render type. */
public class BlockDispatcher extends EventDispatcher {
   public BlockDispatcher(Parent store, Context2 settings) {
      super(store, settings);
   }

   /** Renders a block state outside the world, lit by the given brightness. */
   public void renderBlockBrightness(Table state, float brightness) {
      this.scrollBy(state, brightness);
   }
}
