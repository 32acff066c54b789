package app.strings;

import io.netty.util.concurrent.GenericFutureListener;

class ListenerHolder {
   private final Packet target;
   private final GenericFutureListener[] listeners;

   static Packet getTarget(ListenerHolder holder) {
      return holder.target;
   }

   public ListenerHolder(Packet target, GenericFutureListener[] listeners) {
      this.target = target;
      this.listeners = listeners;
   }

   static GenericFutureListener[] getListeners(ListenerHolder holder) {
      return holder.listeners;
   }
}
