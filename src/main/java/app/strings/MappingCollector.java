/*
 * Gathers the entries of every registered block into one map. Excluded blocks are skipped, and
 * each other block goes through the mapper registered for it or a fresh DefaultMapper before the
 * results are merged. Blocks and states are compared by identity, not by equals.
 */
package app.strings;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class MappingCollector
{
   private Map mappers;
   private Set excluded;
   private static final long seed = Bootstrap3.create((0x22F5C1CF82F154B3L ^ 0x43BCF838E51C1C5DL), (0x9ADDE64BA81F14DL ^ 0x413A7C2085F2D7E5L), MethodHandles.lookup().lookupClass()).scale((0xD4C9A24F0C9CFA13L ^ 0xD4C979A4F7073199L));
   
   public MappingCollector()
   {
      this.mappers = Maps.newIdentityHashMap();
      this.excluded = Sets.newIdentityHashSet();
   }
   
   public void register(final Block block, final Mapper mapper) {
      // A second registration for the same block replaces the first.
      this.mappers.put(block, mapper);
   }
   
   public void exclude(final Block[] blocks) {
      Collections.addAll(this.excluded, blocks);
   }
   
   public Map collect() {
      try {
         final long k = MappingCollector.seed;
         final int flowFlag = Flags.flowFlag();
         final Map result = Maps.newIdentityHashMap();
         for (final Block item : (Iterable<Block>)Block.REGISTRY) {
            if (!this.excluded.contains(item)) {
               // blocks without a registered mapper fall back to the default one
               result.putAll(((Mapper)Objects.firstNonNull(this.mappers.get(item), new DefaultMapper())).map(item));
            }
            if (flowFlag != 0) {
               break;
            }
         }
         return result;
      }
      catch (PayloadException ex) {
         throw unchecked(ex);
      }}
   
   private static PayloadException unchecked(final PayloadException ex) {
      return ex;
   }
}
