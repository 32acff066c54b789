/*
 * Builds an entry whose name comes from one property's value, or from the block's registry id when
 * no property is set, plus an optional suffix. The value encodes the properties left after the
 * name property and the listed removals are dropped. Instances come from Builder.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.LinkedHashMap;
import java.util.List;

public class SuffixedMapper extends AbstractMapper
{
   private final Property3 property;
   private final String suffix;
   private final List removed;
   private static final long seed = Bootstrap3.create((0x7DF7B80B19E6E404L ^ 0xFD85233D1D726387L), (0xD836A62EF4C6A31FL ^ 0x75C3D9189B0FDEFAL), MethodHandles.lookup().lookupClass()).scale((0x68534BB76E9A163BL ^ 0x68533AF5C429D3BEL));
   public static boolean assertionsDisabled;
   
   @Override
   protected Response createEntry(final Table state) {
      try {
         final long k = SuffixedMapper.seed;
         final int flowFlag = Flags.flowFlag();
         // Works on a copy, so the removals leave the state's own map untouched.
         final LinkedHashMap properties = Maps.newLinkedHashMap(state.toMap());
         // With property color, suffix _wool and a state whose color is red, this gives red_wool
         // if format returns red, and the color pair is also gone from the value.
         String name = ((this.property != null) ? this.property.format((Comparable)properties.remove(this.property)) : ((ResourceIdentifier)Block.REGISTRY.getByValue(state.getFactory())).toString()) + ((this.suffix != null) ? this.suffix : "");
         for (final Property3 removed : (List<Property3>)this.removed) {
            properties.remove(removed);
            if (flowFlag != 0) {
               break;
            }
         }
         return new Response(name, this.encode(properties));
      }
      catch (PayloadException ex) {
         throw unchecked(ex);
      }}
   
   private static PayloadException unchecked(final PayloadException ex) {
      return ex;
   }
   
   SuffixedMapper(final Property3 property, final String suffix, final List hidden) {
      this.property = property;
      this.suffix = suffix;
      this.removed = hidden;
   }
}
