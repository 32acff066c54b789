package app.strings;

import java.util.ArrayList;
import java.util.List;

// One entry of a sounds list file: whether it replaces the entries of lower packs, its category and its sounds.
public class SoundList {
   private final List<SourceConfig> items = new ArrayList<SourceConfig>();
   private boolean enabled;
   private BlendMode target;

   public List<SourceConfig> getItems() {
      return this.items;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setTarget(BlendMode target) {
      this.target = target;
   }
}
