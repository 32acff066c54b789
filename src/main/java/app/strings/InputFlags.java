/*
 * Holds public mutable input fields; reset has an empty body, so it clears nothing.
 */
package app.strings;

public class InputFlags {
  public boolean held;
  
  public boolean pressed;
  
  public float speed;
  
  public float angle;
  
  public void reset() {
  }
}
