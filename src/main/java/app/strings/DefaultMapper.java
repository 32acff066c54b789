/*
 * Names each state's entry by its block's registry id and encodes all of its properties.
 */
package app.strings;

public class DefaultMapper extends AbstractMapper
{
   public static boolean assertionsDisabled;
   
   @Override
   protected Response createEntry(final Table state) {
      return new Response((ResourceIdentifier)Block.REGISTRY.getByValue(state.getFactory()), this.encode(state.toMap()));
   }
}
