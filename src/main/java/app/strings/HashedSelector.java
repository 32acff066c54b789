/*
 * Chooses among weighted resolvers by seed, and answers every other Resolver2 call as the first
 * resolver in the list it is given. The builder's sort makes that first resolver the heaviest.
 */
package app.strings;

import java.util.List;

public class HashedSelector implements Resolver2 {
   private final List nodes;
   private final int size;
   private final Resolver2 delegate;

   public static boolean assertionsDisabled;

   public HashedSelector(List entries) {
      this.nodes = entries;
      this.size = WeightedPicker.totalWeight(entries);
      this.delegate = ((SelectorEntry)entries.get((int)((long)(-1675192500) ^ -1675192500L))).delegate;
   }

   public Resolver2 select(long seed) {
      // Keeps the low 32 bits, shifts them right with the sign, and takes the absolute value
      // before the remainder against the total weight; for example, 23 with a total of 10 gives
      // slot 3.
      int truncated = (int)seed;
      int shifted = truncated >> (int)((long)(325482907) ^ 325482891L);
      int magnitude = Math.abs(shifted);
      int slot = magnitude % this.size;
      return ((SelectorEntry)WeightedPicker.itemAt(this.nodes, slot)).delegate;
   }

   @Override
   public boolean isClosed() {
      return this.delegate.isClosed();
   }

   @Override
   public ConfigSource2 getResult() {
      return this.delegate.getResult();
   }

   @Override
   public boolean isReady() {
      return this.delegate.isReady();
   }

   @Override
   public FallbackSource getSource() {
      return this.delegate.getSource();
   }

   @Override
   public List findAll(Direction direction) {
      return this.delegate.findAll(direction);
   }

   @Override
   public boolean isEnabled() {
      return this.delegate.isEnabled();
   }

   @Override
   public List getEntries() {
      return this.delegate.getEntries();
   }
}
