/*
 * A ChunkRenderer that reserves one id per EnumBlockRenderType value in a single block from
 * BufferFactory, and gives that block back when its renderers are cleared.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class IndexedTracker extends ChunkRenderer
{
   private final int slotBase;
   private static final long seed = Bootstrap3.create((0x6F04637503723B64L ^ 0xD60E3F22DC646147L), (0x6F9A0F33159A6C47L ^ 0x77A4A3D03A3EC32DL), MethodHandles.lookup().lookupClass()).scale((0x943A569651845743L ^ 0x943A463F02C1FDA4L));
   public static boolean assertionsDisabled;
   
   public IndexedTracker(final World res, final Options options, final BlockPos initPos, final int slotCount) {
      super(res, options, initPos, slotCount);
      // Only the base is kept, and the other ids are found by adding ordinals, so the block is
      // used as one contiguous range.
      this.slotBase = BufferFactory.createLists(EnumBlockRenderType.values().length);
   }
   
   @Override
   public void clearRenderers() {
      super.clearRenderers();
      BufferFactory.deleteLists(this.slotBase, EnumBlockRenderType.values().length);
   }
   
   /**
    * Gives -1 when the context reports the type as set, and otherwise base plus ordinal; for
    * example, base 40 and ordinal 2 give 42.
    */
   public int slotFor(final EnumBlockRenderType id, final RuleContext context) {
      try {
         final long k = IndexedTracker.seed;
         final boolean set = context.isSet(id);
         if (set) {
            return -1;
         }
         return this.slotBase + id.ordinal();
      }
      catch (PayloadException ex) {
         throw unchecked(ex);
      }}
   
   private static PayloadException unchecked(final PayloadException ex) {
      return ex;
   }
}
