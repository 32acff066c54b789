/*
 * A Creature2 entity that carries spawner behaviour through its own MinionController. Every
 * onUpdate first runs the superclass update and then ticks the controller. Saving and loading
 * write and read the controller's state in the same tag as the entity's. It reports the SPAWNER
 * kind, and its default rail state is the spawner block.
 */
package app.strings;

public class Minion extends Creature2 {
   public static boolean assertionsDisabled;
   /**
    * Created per instance and never replaced, so the logic's state lives exactly as long as the
    * entity.
    */
   private final SpawnerLogic controller = new MinionController(this);

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
      super.writeEntityToNBT(tag);
      this.controller.writeToNbt(tag);
   }

   @Override
   public CreatureKind getMinecartType() {
      return CreatureKind.SPAWNER;
   }

   @Override
   public BlockState getDefaultRailState() {
      return Blocks.SPAWNER.getDefaultState();
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      this.controller.tick();
   }

   public Minion(World world, double x, double y, double z) {
      super(world, x, y, z);
   }

   public Minion(World world) {
      super(world);
   }

   public SpawnerLogic getController() {
      return this.controller;
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
      super.readEntityFromNBT(tag);
      this.controller.readFromNbt(tag);
   }

   /**
    * Forwards the byte to the controller's event handler, which is the receiving end of
    * broadcastEvent.
    */
   public void setMode(byte mode) {
      this.controller.handleEvent(mode);
   }
}
