package app.strings;

/**
 * One sprite of a texture atlas: its place in the atlas in UV space and its animation frames.
 * ConfigSource2 is the sprite class that implements it.
 */
public interface TileLayer {
   String getName();

   float getLeft();

   float getRight();

   float getTop();

   float getBottom();

   /** Atlas U to a 0–16 position within this sprite. */
   double toTileX(float u);

   /** Atlas V to a 0–16 position within this sprite. */
   double toTileY(float v);

   float fromTileX(double x);

   float fromTileY(double y);

   int getWidth3();

   int getHeight2();

   int getDepth();

   int frameCount();

   int[][] getFrame(int frameIndex);

   /** Steps the animation and uploads the frame that is due. */
   void tick();

   void setBounds(int atlasWidth, int atlasHeight, int x, int y, boolean transposed);
}
