package app.strings;

/**
 * Hands the connection's scheduled task to its listener when run.
 */
class NetworkConnection$2 implements Runnable {
   final NetworkConnection connection;

   NetworkConnection$2(NetworkConnection connection) {
      this.connection = connection;
   }

   @Override
   public void run() {
      this.connection.packetListener.handleScheduledTask();
   }
}
