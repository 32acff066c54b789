package app.strings;

/**
 * Thrown when a sprite holder does not fit into the stitched sheet.
 */
public class TypedException extends RuntimeException {
   public TypedException(ErrorKind holder, String message) {
      super(message);
   }
}
