/*
 * Receives outgoing world events: effects, sounds, music, particles and messages, entity spawning,
 * item add and remove, and block break, clear and region fill. Each event is addressed by a
 * position or by coordinates.
 */
package app.strings;

public interface PacketSink {
   void playEffect(int type, BlockPos pos, int data);

   void playSound(Player player, String name, double x, double y, double z, float volume, float pitch);

   void removeItem(Entity2 entity);

   void clearAt(BlockPos pos);

   void addItem(Entity2 entity);

   void spawnEntity(Player player, int type, BlockPos pos, int data);

   void breakBlock(BlockPos pos);

   void fillRegion(int x1, int y1, int z1, int x2, int y2, int z2);

   void playMusic(String name, double x, double y, double z, float volume, float pitch);

   void spawnParticles(int type, boolean force, double x, double y, double z, double dx, double dy, double dz, int[] args);

   void showMessage(String message, BlockPos pos);

   void setEffect(int type, BlockPos pos, int data);
}
