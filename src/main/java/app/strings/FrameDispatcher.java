package app.strings;

public class FrameDispatcher {
   public static void dispatch(Packet packet, TagVisitor event, AsyncTasks tasks) {
      if (Flags.state() == 0) {
         if (tasks.isRunning()) {
            return;
         }
      }

      // queue the event for the packet, then unwind with the shared exception
      tasks.submit(new Runnable() {
         @Override
         public void run() {
            packet.fireEvent(event);
         }
      });
      throw SilentException.INSTANCE;
   }
}
