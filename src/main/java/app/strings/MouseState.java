/*
 * Centers or releases the LWJGL cursor, toggles mouse grab, and keeps the latest mouse movement in
 * dx and dy.
 */
package app.strings;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

public class MouseState {
  /**
   * Movement reported by LWJGL, set by readDelta and cleared to zero by releaseCursor.
   */
  public int dx, dy;
  
  /**
   * Places the cursor at the display width and height each divided by a computed constant, then
   * sets grab from a computed flag.
   */
  public void centerCursor() {
    Mouse.setCursorPosition(Display.getWidth() / 
        (int)((long)773855355 ^ (long)773855353), 
        Display.getHeight() / 
        (int)((long)-704616276 ^ (long)-704616274));
    Mouse.setGrabbed(
        (int)((long)-797291591 ^ (long)-797291591) != 0);
  }
  
  public void releaseCursor() {
    Mouse.setGrabbed(
        (int)((long)1231387507 ^ (long)1231387506) != 0);
    dx = (int)((long)47276961 ^ (long)47276961);
    dy = (int)((long)-1292693128 ^ (long)-1292693128);
  }
  
  public void readDelta() {
    dx = Mouse.getDX();
    dy = Mouse.getDY();
  }
}
