/*
 * Turns the host's held movement keys into axis values on each reset: forward and backward set
 * angle, left and right set speed, jump and sneak fill pressed and held, and sneak also scales
 * both axes.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Damper extends InputFlags {

    public Damper(GameSettings host) {
        this.host = host;
    }

    private final GameSettings host;

    private static final long key = Bootstrap3.of(0x98da86dfcaf01e4cL ^ 0x2ed889c90a829fcfL,
            0x43395bdee8e064bfL ^ 0x84a70cddf66946f4L, MethodHandles.lookup().lookupClass())
            .get(0x5a30790fb93b53afL ^ 0x5a304241f45e9eeeL);

    @Override
    public void reset() {
      long keyAddress = key ^ 0x7abee6a376d4c577L ^ 0x7abef9320d2a7f26L;
      // Both axes restart at zero so the additions below never carry over, and forward and
      // backward pressed together leave angle at 0.
      speed = 0.0F;
      boolean active;
      angle = 0.0F;
      active = host.forward.isPressed();
      if (active) {
         // When $assertionsDisabled is true, every such guard throws a NullPointerException and
         // reset stops partway through its update.
         if ($assertionsDisabled) {
            throw null;
         }

         angle += 1.0F;
         if ($assertionsDisabled) {
            throw null;
         }
      }

      active = host.backward.isPressed();

      if (active) {
         if ($assertionsDisabled) {
            throw null;
         }

         angle -= 1.0F;
         if ($assertionsDisabled) {
            throw null;
         }
      }

      active = host.left.isPressed();

      if (active) {
         if ($assertionsDisabled) {
            throw null;
         }

         speed += 1.0F;
         if ($assertionsDisabled) {
            throw null;
         }
      }

      active = host.right.isPressed();

      if (active) {
         if ($assertionsDisabled) {
            throw null;
         }

         speed -= 1.0F;
         if ($assertionsDisabled) {
            throw null;
         }
      }

      // pressed and held are set before the sneak check, so they update even when the method
      // returns early.
      pressed = host.jump.isPressed();
      held = host.sneak.isPressed();
      active = held;
      if ($assertionsDisabled) {
         throw null;
      }

      // movement is damped while held (the sneak key) is set
      if (!active) {
         return;
      }

      // Opposite keys cancel, so each axis is -1, 0 or 1 here. Forward alone with sneak held gives
      // angle 1.0 * 0.3 = 0.3.
      speed = (float)((double)speed * 0.3D);
      if ($assertionsDisabled) {
         throw null;
      }

      angle = (float)((double)angle * 0.3D);
   }

   public static boolean $assertionsDisabled;
}
