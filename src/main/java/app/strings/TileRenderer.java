/*
 * Fits a skin-style image onto an ARGB canvas that starts at 64x64 and doubles until it covers the
 * source. apply draws the source at the top-left. When the source is 32 times scale tall, apply
 * fills the lower half with mirrored copies of upper-half regions. It then walks a 64-unit layout
 * scaled by the same factor, where fillRect makes some rectangles opaque and clearRect strips
 * alpha from others. The private helpers read the pixels, width and height fields that apply sets,
 * so they work only after apply has captured the canvas's pixel array.
 */
package app.strings;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.ImageObserver;
import java.lang.invoke.MethodHandles;

public class TileRenderer implements ImageFilter3 {
	
  /**
   * ARGB data of the current output canvas, stored row-major with index x + y * width.
   */
  private int[] pixels;
  
  private int width;
  
  private int height;
  
  // Clears the alpha channel of the area unless it already contains a transparent pixel
  private void clearRect(int x0, int y0, int x1, int y1) {if (!hasTransparentInRect(x0, y0, x1, y1))
    {
      for (int x = x0; x < x1; x++)
      {
        for (int y = y0; y < y1; y++)
        {
          // The mask keeps the RGB bits and zeroes alpha, making the pixel fully transparent.
          this.pixels[(x + y * this.width)] &= 0x00FFFFFF;
        }
      }
    }}
  
  private void fillRect(int x0, int y0, int x1, int y1) { for (int x = x0; x < x1; x++)
    {
      for (int y = y0; y < y1; y++)
      {
        // Sets alpha to 255 and leaves the colour bits unchanged.
        this.pixels[(x + y * this.width)] |= 0xFF000000;
      }
    }}
  
  private boolean hasTransparentInRect(int x0, int y0, int x1, int y1) {for (int x = x0; x < x1; x++)
    {
      for (int y = y0; y < y1; y++)
      {
        int c = this.pixels[(x + y * this.width)];
        // Alpha below 128 counts as transparent; for example 0x7F000000 does and 0x80000000 does
        // not, since the mask removes the sign extension from the shift.
        if (((c >> 24) & 255) < 128) return true;
      }
    }
    return false;}
  
  private static final long cipherKey = Bootstrap3.create(0x414a8b9fccdca898L ^ 0x821b3270f621efbbL, 0xb2870a549cddef8eL ^ 0x52047dd378cded42L, MethodHandles.lookup().lookupClass()).scale(0x8150755cf3750172L ^ 0x8150124c164fabf3L);

  @Override
  public BufferedImage apply(BufferedImage image) {
    long k = (cipherKey ^ 0xe8a2c4da1a3d9f34L) ^ 0xe8a2e3565d210e0eL;
    int f = Flags.current();
    // With f zero, each call starts again from 64x64, so a previous image's size does not carry
    // over.
    if (f == 0) {
      if (image == null) {
        return null;
      }
      this.width = 64;
      this.height = 64;
    }
    int w = image.getWidth();
    int h = image.getHeight();
    int scale = 1;
    // Doubles width, height and scale until the canvas covers the source. A 128x64 source gives a
    // 128x128 canvas with scale 2, while a 64x32 source stays at 64x64 with scale 1.
    while (true) {
      if (this.width >= w) {
        // With f nonzero the loop makes at most one pass, and scale becomes height times the
        // source height.
        if (f != 0) {
          scale = this.height * h;
          break;
        }
        if (this.height >= h) {
          break;
        }
      }
      this.width *= 2;
      this.height *= 2;
      scale *= 2;
      if (f != 0) {
        break;
      }
    }
    BufferedImage retVal = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
    
    Graphics graphics = retVal.getGraphics();
    // The source is drawn at the top-left; the rest of a new TYPE_INT_ARGB image is all-zero
    // pixels, which are transparent.
    graphics.drawImage(image, 0, 0, null);
    // With f nonzero, the source is returned unchanged and the new canvas is discarded.
    if (f != 0) {
      return image;
    }
    // Half-height source: copy the limb areas into the lower half
    if (image.getHeight() == 32 * scale)
    {
      // Each copy takes an upper-half rectangle of the canvas and draws it into the lower half
      // with the destination x corners swapped, which mirrors it horizontally. At scale 1, this
      // first call flips the 4x4 block at (4,16) onto (20,48)-(24,52).
      graphics.drawImage(retVal, 24 * scale, 48 * scale, 20 * scale, 52 * scale,
        4 * scale, 16 * scale, 8 * scale, 20 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 28 * scale, 48 * scale, 24 * scale, 52 * scale,
        8 * scale, 16 * scale, 12 * scale, 20 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 20 * scale, 52 * scale, 16 * scale, 64 * scale,
        8 * scale, 20 * scale, 12 * scale, 32 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 24 * scale, 52 * scale, 20 * scale, 64 * scale,
        4 * scale, 20 * scale, 8 * scale, 32 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 28 * scale, 52 * scale, 24 * scale, 64 * scale,
        0 * scale, 20 * scale, 4 * scale, 32 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 32 * scale, 52 * scale, 28 * scale, 64 * scale,
        12 * scale, 20 * scale, 16 * scale, 32 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 40 * scale, 48 * scale, 36 * scale, 52 * scale,
        44 * scale, 16 * scale, 48 * scale, 20 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 44 * scale, 48 * scale, 40 * scale, 52 * scale,
        48 * scale, 16 * scale, 52 * scale, 20 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 36 * scale, 52 * scale, 32 * scale, 64 * scale,
        48 * scale, 20 * scale, 52 * scale, 32 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 40 * scale, 52 * scale, 36 * scale, 64 * scale,
        44 * scale, 20 * scale, 48 * scale, 32 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 44 * scale, 52 * scale, 40 * scale, 64 * scale,
        40 * scale, 20 * scale, 44 * scale, 32 * scale, (ImageObserver)null);
      graphics.drawImage(retVal, 48 * scale, 52 * scale, 44 * scale, 64 * scale,
        52 * scale, 20 * scale, 56 * scale, 32 * scale, (ImageObserver)null);
    }
    graphics.dispose();
    
    // The rect helpers write into this backing array, so their changes appear directly in retVal.
    this.pixels = ((DataBufferInt)retVal.getRaster().getDataBuffer()).getData();
   
    // Every rectangle below is a 64-unit layout position times scale; at scale 2 this first fill
    // covers x 0 to 64 and y 0 to 32.
    fillRect(0, 0, 32 * scale, 16 * scale);
    clearRect(32 * scale, 0, 64 * scale, 32 * scale);
    
    fillRect(0, 16 * scale, 64 * scale, 32 * scale);
    clearRect(0, 32 * scale, 16 * scale, 48 * scale);
    
    clearRect(16 * scale, 32 * scale, 40 * scale, 48 * scale);
    clearRect(40 * scale, 32 * scale, 56 * scale, 48 * scale);
    
    clearRect(0, 48 * scale, 16 * scale, 64 * scale);
    
    fillRect(16 * scale, 48 * scale, 48 * scale, 64 * scale);
    
    // Last layout region; after it the canvas is returned with its alpha adjusted in place.
    clearRect(48 * scale, 48 * scale, 64 * scale, 64 * scale);
    return retVal;
  }

  @Override
  public void reset() {}

  public TileRenderer() {}
}
