/*
 * Task that runs one tick on the connection's visitor, which must be a PacketHandler or the cast
 * fails.
 */
package app.strings;

class NetworkConnection$2 implements Runnable {
   final NetworkManager connection;

   NetworkConnection$2(NetworkManager connection) {
      this.connection = connection;
   }

   @Override
   public void run() {
      ((PacketHandler) this.connection.getVisitor()).tick();
   }
}
