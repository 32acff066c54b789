/*
 * Passes an explicit message and substitutions straight to EncryptedMessage2's constructor.
 */
package app.strings;

public class EncryptedMessageVariant extends EncryptedMessage2 {
   public static boolean variantAssertionsDisabled;

   public EncryptedMessageVariant(String msg, Object[] substitutions) {
      super(msg, substitutions);
   }
}
