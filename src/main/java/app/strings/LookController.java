package app.strings;

/** The look helper under the names most goals call: {@link AimController} turns the head. */
public class LookController extends AimController {

   public LookController(Creature mob) {
      super(mob);
   }

   public void lookAt(Entity2 entity, float yawSpeed, float pitchSpeed) {
      this.setTarget(entity, yawSpeed, pitchSpeed);
   }

   public void lookAt(double x, double y, double z, float yawSpeed, float pitchSpeed) {
      this.setTargetPosition(x, y, z, yawSpeed, pitchSpeed);
   }

   /** Turns the head once; called each tick after the mob's goals. */
   public void onUpdateLook() {
      this.update();
   }
}
