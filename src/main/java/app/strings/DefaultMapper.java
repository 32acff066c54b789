package app.strings;

public class DefaultMapper extends AbstractMapper
{
   public static boolean assertionsDisabled;
   
   @Override
   protected ResourceKey createEntry(final Table state) {
      return new ResourceKey((ResourceIdentifier)Block.REGISTRY.getKey(state.getFactory()), this.encode(state.toMap()));
   }
}
