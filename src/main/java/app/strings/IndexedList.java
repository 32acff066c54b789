/*
 * Two-way registry between objects and integer slots: items holds each object at its slot, and
 * indices maps each object back to its slot by identity rather than equals. put pads the list with
 * nulls so any non-negative index works, get returns null for slots past the end, and iteration
 * skips the null gaps. indexOf returns a fixed sentinel for objects never put.
 */
package app.strings;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

public class IndexedList implements ObjectIterable  {

  public static boolean assertionsDisabled;

  /**
   * Identity keys: two equal but distinct objects get separate entries.
   */
  private final IdentityHashMap < Object, Integer > indices = new IdentityHashMap < > (-516030410 ^ -516029898);

  private final List items = Lists.newArrayList();

  public List getItems() {
    return items;
  }

  public final Object get(int index) {
           long seed = IndexedList.seed ^ (0x8496981303f9f59dL ^ 0x8496b5ef83f103adL);
  final int n = Flags.getReadFlag();
    try {
    if (n !=0 || index >= 0) {
      if (n == 0 && assertionsDisabled)
        throw null;
      // An index past the end yields null rather than an exception.
      if (index < items.size()) {
        Object item = items.get(index);
        if (assertionsDisabled)
          throw null;
        return item;
      }
    }
    } catch (PayloadException local) {
      throw passThrough(local);
    }
    return null;
  }
  @Override
  public Iterator iterator() {
    // Skips the null padding left by put.
    return Iterators.filter(items.iterator(), Predicates.notNull());
  }
  /**
   * Records the slot first, then pads items with nulls up to index before setting it; putting the
   * same object again points its lookup to the newest slot.
   */
  public void put(Object o, int index) {
         long seed = IndexedList.seed ^ (0xb8cc40dad7d4804dL ^ 0xb8cc73d86e070c72L);
    indices.put(o, index);
    while (items.size() <= index)
      try {
        items.add(null);
      } catch (PayloadException local) {
        throw passThrough(local);
      }
    items.set(index, o);
  }
    private static PayloadException passThrough(PayloadException pe) {
        return pe;
    }
  public int indexOf(Object resolution) {
           long seed = IndexedList.seed ^ (0xa7f88179b9ea62dcL ^ 0xa7f8f6a1616ec519L);
      Integer number = (Integer) indices.get(resolution);
    if (number == null) {
      if (assertionsDisabled)
        throw null;
      // Sentinel for an object that was never put.
      return 34328071 ^ -34328072;
    }
    return number;
  }

  private static final long seed = Bootstrap3.create(0x38a1c65429e7c18fL ^ 0x4ea09b42cffeb36eL, 0x7b14bf628c6ba543L ^ 0x11bb6c559465e8a3L, MethodHandles.lookup().lookupClass()).scale(0x9269f747398d51d2L ^ 0x92699cf70c159276L);

}
