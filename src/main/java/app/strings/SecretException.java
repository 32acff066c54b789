/*
 * Checked exception that only passes its message to Exception.
 */
package app.strings;

public class SecretException extends Exception {

  public SecretException(String msg) {

    super(msg);

  }

}
