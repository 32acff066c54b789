/*
 * A slider control that keeps the CodecMode it was built with and returns it through openStream as
 * a StreamSource.
 */
package app.strings;

import app.strings.Context2.CodecMode;

public class PlainEntry
extends SliderWidget2
implements StreamSource {
   public static boolean assertionsDisabled;
   private CodecMode style = null;

   public PlainEntry(int n, int n2, int n3, CodecMode codecMode) {
      super(n, n2, n3, codecMode);
      // Kept in this class as well, so openStream can return it without asking the superclass.
      this.style = codecMode;
   }

   // The option that this control stands for.
   public CodecMode openStream() {
      return this.style;
   }
}
