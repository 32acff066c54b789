/*
 * Guava predicate that ChatCommand's revoke branch passes to Iterators.filter. It keeps a registry
 * entry only when the captured player's chunk watcher contains it and it is not the excluded unit,
 * and apply simply delegates to accepts.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class ChatCommand$1 implements Predicate<RegistryEntry> {
   public boolean accepts(RegistryEntry entry) {
      long seed = key ^ (0x4cc8186a9b72cc60L ^ 0x4cc86d3bf475057aL);

      try {
         if (!this.selection.getChunkWatcher().contains(entry)) {
            return (int)((long)-1687587764 ^ (long)-1687587764) != 0;
         }

         // This is a reference comparison. The excluded unit is dropped even when the player holds
         // it, so the caller handles that unit separately after the filtered entries.
         if (entry == this.excluded) {
            return (int)((long)-1687587764 ^ (long)-1687587764) != 0;
         }

         if (assertionsDisabled) {
            throw null;
         }
         return (int)((long)-2070054356 ^ (long)-2070054355) != 0;
      } catch (PayloadException e) {
         throw passThrough(e);
      }
   }

    final ChatCommand owner;

   final ServerPlayer selection;

   ChatCommand$1(final ChatCommand owner, final ServerPlayer selection, final Unit excluded) {
      this.owner = owner;
      this.selection = selection;
      this.excluded = excluded;
   }

   @Override
   public boolean apply(RegistryEntry r) {
      return this.accepts(r);
   }

    private static PayloadException passThrough(PayloadException e) {
        return e;
    }

    /**
     * Computed once at class initialisation from Bootstrap3 and this class. accepts mixes it into
     * a local seed.
     */
    private static final long key = Bootstrap3.create(0xa737da57c78f143dL ^ 0x251e24398812feb8L,
            0xd0fadbfe3963849L ^ 0xa821781a9b8bfe9L, MethodHandles.lookup().lookupClass()).scale(0xcab1469321888d92L ^ 0xcab1cce448f46749L);

    private static boolean assertionsDisabled;

    final Unit excluded;
}
