/*
 * Collects the settings for a SuffixedMapper: an optional property whose value names the entry, an
 * optional suffix, and properties to leave out of the encoded value.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class Builder
{
   private Property3 property;
   private String suffix;
   private final List removed;
   
   public Builder() {
      this.removed = (List)Lists.newArrayList();
   }
   
   public Builder setProperty(final Property3 property) {
      this.property = property;
      return this;
   }
   
   public Builder setSuffix(final String suffix) {
      this.suffix = suffix;
      return this;
   }
   
   public SuffixedMapper build() {
      // The removed list is handed over, not copied, so addRemoved calls made after build still
      // change the built mapper.
      return new SuffixedMapper(this.property, this.suffix, this.removed);
   }
   
   public Builder addRemoved(final Property3[] properties) {
      Collections.addAll(this.removed, properties);
      return this;
   }
}
