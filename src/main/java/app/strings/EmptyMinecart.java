package app.strings;

/** The cart to ride under the name Creature2.create uses; the cart is Player2. */
public class EmptyMinecart extends Player2 {
    public EmptyMinecart(World world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
