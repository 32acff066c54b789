/*
 * Immutable holder of four FieldValue entries, which QuadDeserializer fills from one JSON object.
 */
package app.strings;

public class FallbackSource {
   /**
    * All four entries are FieldValue.DEFAULT, the values parseQuad keeps for members the JSON
    * lacks.
    */
   public static final FallbackSource EMPTY = new FallbackSource(FieldValue.DEFAULT, FieldValue.DEFAULT, FieldValue.DEFAULT, FieldValue.DEFAULT);
   public final FieldValue first;
   public final FieldValue second;
   public final FieldValue third;
   public final FieldValue fourth;

   public FallbackSource(FieldValue first, FieldValue second, FieldValue third, FieldValue fourth) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }
}
