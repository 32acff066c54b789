package app.strings;

/** The cart that carries a mob spawner, under the name Creature2.create uses; the cart is Minion. */
public class SpawnerMinecart extends Minion {
   public SpawnerMinecart(World world, double x, double y, double z) {
      super(world, x, y, z);
   }
}
