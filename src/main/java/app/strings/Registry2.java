/*
 * Holder of an enabled flag, a target sound category and a list; enabled starts false and target
 * starts null until set.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

public class Registry2 {
   private boolean enabled;
   private SoundCategory target;
   private final List items;

   /**
    * Returns the live list, so callers add to it directly.
    */
   public List getItems() {
      return this.items;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public SoundCategory getTarget() {
      return this.target;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setTarget(SoundCategory target) {
      this.target = target;
   }

   public Registry2() {
      this.items = Lists.newArrayList();
   }
}
