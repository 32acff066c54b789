package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

public class Registry2 {
   private boolean enabled;
   private BlendMode target;
   private final List items;

   public List getItems() {
      return this.items;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public BlendMode getTarget() {
      return this.target;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setTarget(BlendMode target) {
      this.target = target;
   }

   public Registry2() {
      this.items = Lists.newArrayList();
   }
}
