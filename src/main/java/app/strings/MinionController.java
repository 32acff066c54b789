/*
 * Connects SpawnerLogic to a Minion entity: events, the spawn position and the world all come from
 * that minion.
 */
package app.strings;

class MinionController extends SpawnerLogic {
   public static boolean assertionsDisabled;
   final Minion minion;

   MinionController(Minion minion) {
      this.minion = minion;
   }

   @Override
   public void broadcastEvent(int event) {
      // The int event is narrowed to a byte, so only values from −128 to 127 arrive unchanged.
      this.minion.world.setEntityState(this.minion, (byte)event);
   }

   @Override
   public BlockPos getSpawnPosition() {
      // Spawning is centred on the block position of the minion's current location.
      return new BlockPos(this.minion);
   }

   @Override
   public World getWorld() {
      return this.minion.world;
   }
}
