/*
 * A labelled slot control that keeps the CodecMode it was built with and returns it through
 * openStream as a StreamSource.
 */
package app.strings;

import app.strings.Context2.CodecMode;

public class StyledEntry
extends SlotWidget
implements StreamSource {
   public static boolean assertionsDisabled;
   private CodecMode style = null;

   public StyledEntry(int n, int n2, int n3, CodecMode codecMode, String string) {
      super(n, n2, n3, codecMode, string);
      // Kept in this class as well, so openStream can return it without asking the superclass.
      this.style = codecMode;
   }

   // The option that this control stands for.
   public CodecMode openStream() {
      return this.style;
   }
}
