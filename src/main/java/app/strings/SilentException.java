package app.strings;

/**
 * Thrown to leave a packet handler at once after its work was handed to the main thread; it
 * carries no stack trace, and the connection catches it and goes on.
 */
public final class SilentException extends RuntimeException {
   public static final SilentException INSTANCE = new SilentException();

   private SilentException() {
      this.setStackTrace(new StackTraceElement[0]);
   }

   @Override
   public synchronized Throwable fillInStackTrace() {
      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }
}
