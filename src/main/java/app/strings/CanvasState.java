/*
 * Holds one BufferBuilder state: raw int data, write position, vertex count and a format, plus an
 * optional per-quad texture array. sortedSnapshot creates it and restoreSnapshot reads it back;
 * quads stays public and can be replaced.
 */
package app.strings;

public class CanvasState {
   private final int[] data;
   private final int position;
   private final VertexFormat attributes;
   private final int quadCount;
   public TileLayer[] quads;
   final BufferBuilder owner;

   /**
    * Leaves quads null, so restoring turns quad tracking off.
    */
   public CanvasState(BufferBuilder owner, int[] data, int position, int quadCount, VertexFormat attributes) {
      this.owner = owner;
      this.data = data;
      this.position = position;
      this.quadCount = quadCount;
      this.attributes = attributes;
   }

   public VertexFormat getAttributes() {
      return this.attributes;
   }

   public int getQuadCount() {
      return this.quadCount;
   }

   public int getPosition() {
      return this.position;
   }

   public int[] getData() {
      return this.data;
   }

   public CanvasState(BufferBuilder owner, int[] data, int position, int quadCount, VertexFormat attributes, TileLayer[] quads) {
      this.owner = owner;
      this.data = data;
      this.position = position;
      this.quadCount = quadCount;
      this.attributes = attributes;
      this.quads = quads;
   }
}
