/*
 * Checked exception that carries a command failure message together with the arguments that go
 * with it.
 */
package app.strings;

public class CommandException extends Exception {
   private final Object[] args;

   public Object[] getArgs() {
      return this.args;
   }

   public CommandException(String message, Object[] args) {
      super(message);
      this.args = args;
   }
}
