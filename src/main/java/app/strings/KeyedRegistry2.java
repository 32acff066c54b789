/*
 * Extends the attribute map with extra bookkeeping. registerAttribute indexes ranged attributes by
 * label in a case-insensitive map, and getInstanceByName falls back to that map when the parent
 * lookup misses. onInstanceChanged records changed instances whose attribute is tracked in
 * enabledItems and marks the instances of the changed attribute's descendants dirty.
 * getActiveItems instead rescans every instance on each call.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KeyedRegistry2 extends AbstractAttributeMap {
   /**
    * Filled only by onInstanceChanged. Nothing shown here removes entries, so an instance stays in
    * the set once added.
    */
   private final Set enabledItems = Sets.newHashSet();
   public static boolean assertionsDisabled;
   /**
    * Keys are RangedAttribute labels, added in registerAttribute. Lookups ignore case, so "Speed"
    * and "speed" find the same instance.
    */
   protected final Map itemsByName = new CaseInsensitiveMap();
   private static final long seed = Bootstrap3.create(
           0xe9d2ac52da952c6aL ^ 0xd87bb85efd3fedb1L,
           0x35efd9adc02033d5L ^ 0x7fe09f89af3a4838L,
           MethodHandles.lookup().lookupClass()
   ).scale(0x6e6c63f9a7f33b5L ^ 0x6e64ffed1dbb9adL);

   /**
    * Builds a new set on each call from all instances whose attribute is tracked, regardless of
    * whether they have changed. Changing the returned set does not affect the map.
    */
   public Collection getActiveItems() {
     long derived = seed ^ (0x2ef3306318b9dda3L ^ 0x2ef33100d28a96d5L);
     HashSet activeItems = Sets.newHashSet();

     for (IAttributeInstance instance : (Collection<IAttributeInstance>) this.getAllInstances()) {
       if (instance.getAttribute().isTracked()) {
         activeItems.add(instance);
       }
     }

     return activeItems;
   }

   @Override
   public ModifiableAttributeInstance getInstance(IAttribute attribute) {
      return (ModifiableAttributeInstance) super.getInstance(attribute);
   }

   /**
    * Returns the field itself, so callers see later additions and any changes they make affect
    * this registry.
    */
   public Set getEnabledItems() {
      return this.enabledItems;
   }

   @Override
   public ModifiableAttributeInstance getInstanceByName(String name) {
      long derived = seed ^ (0x63e8d3fe7a4be684L ^ 0x63e88fccc34b9b28L);
      IAttributeInstance instance = super.getInstanceByName(name);
      // The parent lookup is tried first. The label map is only a fallback, so a name the parent
      // knows always wins over a label.
      if(instance == null) {
         instance = (IAttributeInstance)this.itemsByName.get(name);
      }

      return (ModifiableAttributeInstance)instance;
   }

   @Override
   public void onInstanceChanged(IAttributeInstance instance) {
      long derived = seed ^ (0xb8922553aa399863L ^ 0xb8921a90fbe02e10L);
      if(instance.getAttribute().isTracked()) {
         this.enabledItems.add(instance);
      }

      // Each descendant of the changed attribute that has an instance in this map is marked dirty,
      // so it can recompute from the new value. Descendants without an instance are skipped by the
      // null check.
      for (IAttribute descendant : (Collection<IAttribute>) (Collection) this.descendants.get(instance.getAttribute())) {
         ModifiableAttributeInstance descendantInstance = this.getInstance(descendant);
         if(descendantInstance != null) {
            descendantInstance.markDirty();
         }
      }
   }

   @Override
   protected IAttributeInstance createInstance(IAttribute attribute) {
      // Every instance this map creates is modifiable, which is what makes the casts in
      // getInstance and getInstanceByName hold for instances created here.
      return new ModifiableAttributeInstance(this, attribute);
   }

   @Override
   public IAttributeInstance registerAttribute(IAttribute attribute) {
      long derived = seed ^ (0xaafe1ddd131d6716L ^ 0xaafe27691e06e1a9L);
      IAttributeInstance instance = super.registerAttribute(attribute);
      // The instance is always registered by the parent. Only a RangedAttribute with a non-null
      // label is also indexed by name; every other attribute is returned without being indexed.
      if(attribute instanceof RangedAttribute != true) {
         return instance;
      } else if(((RangedAttribute)attribute).getLabel() == null) {
         return instance;
      } else {
         this.itemsByName.put(((RangedAttribute)attribute).getLabel(), instance);
         return instance;
      }
   }
}
