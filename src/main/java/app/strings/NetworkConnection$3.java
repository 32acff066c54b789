/*
 * Lazily supplies the packet's canonical class name, for example as a report detail. For anonymous
 * or local packet classes getCanonicalName returns null.
 */
package app.strings;

import java.util.concurrent.Callable;

class NetworkConnection$3 implements Callable {
   final Packet packet;
   final NetworkManager connection;

   @Override
   public String call() {
      return this.packet.getClass().getCanonicalName();
   }

   NetworkConnection$3(NetworkManager connection, Packet packet) {
      this.connection = connection;
      this.packet = packet;
   }
}
