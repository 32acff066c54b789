/*
 * Wraps an ArrayList that may hold null slots and keeps a running count of its non-null entries.
 * Every mutator adjusts that count. The trim method compacts the list by dropping the nulls, but
 * only once the list is longer than its initial capacity and the share of non-null entries has
 * fallen to or below the load factor.
 */
package app.strings;

import java.util.ArrayList;

public class TrimmableList {
   /**
    * Number of non-null elements; it must stay in step with items through every add, insert, set
    * and remove.
    */
   int count = 0;
   private ArrayList items = null;
   private int trimThreshold = 0;
   private float loadFactor = 1.0F;

   public void insert(int i, Object o) {
      if (o != null) {
         ++this.count;
      }

      this.items.add(i, o);
   }

   public void trim() {
      // With nothing left, clear also resets count to zero.
      if (this.count <= 0 && this.items.size() <= 0) {
         this.clear();
         return;
      }

      int size = this.items.size();
      // The threshold is the initial capacity, 10 by default, so small lists are never compacted.
      if (size <= this.trimThreshold) {
         return;
      }

      // Example: 3 non-null entries in 12 slots gives 0.25, which is at most 0.75, so the list is
      // compacted; 10 in 12 gives about 0.83, so it is left alone.
      float ratio = (float)this.count * 1.0F / (float)this.items.size();
      if (ratio > this.loadFactor) {
         return;
      }

      // move the non-null entries to the front, keeping their order
      int write = 0;
      for (int read = 0; read < this.items.size(); read++) {
         Object o = this.items.get(read);
         if (o != null) {
            if (read != write) {
               this.items.set(write, o);
            }

            ++write;
         }
      }

      // drop the leftover tail
      for (int i = this.items.size() - 1; i >= write; i--) {
         this.items.remove(i);
      }
   }

   public Object removeAt(int i) {
      // Removing a null slot leaves count unchanged.
      Object removed = this.items.remove(i);
      if (removed != null) {
         --this.count;
      }

      return removed;
   }

   public boolean contains(Object obj) {
      return this.items.contains(obj);
   }

   public void clear() {
      this.items.clear();
      this.count = 0;
   }

   public int size() {
      return this.items.size();
   }

   public int getCount() {
      return this.count;
   }

   public boolean isEmpty() {
      return this.items.isEmpty();
   }

   public boolean add(Object o) {
      if (o != null) {
         ++this.count;
      }

      return this.items.add(o);
   }

   public TrimmableList() {
      this(10, 0.75F);
   }

   public TrimmableList(int capacity) {
      this(capacity, 0.75F);
   }

   public TrimmableList(int capacity, float loadFactor) {
      this.items = new ArrayList(capacity);
      this.trimThreshold = capacity;
      this.loadFactor = loadFactor;
   }

   public Object set(int i, Object o) {
      Object previous = this.items.set(i, o);
      // Storing the same reference changes nothing; replacing null with an object adds one, and
      // replacing an object with null subtracts one.
      if (o != previous) {
         if (previous == null) {
            ++this.count;
         }

         if (o == null) {
            --this.count;
         }
      }

      return previous;
   }

   public Object get(int index) {
      return this.items.get(index);
   }
}
