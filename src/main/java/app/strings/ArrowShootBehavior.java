package app.strings;

/**
 * Projectile action that creates an {@link ArrowEntity}.
 */
final class ArrowShootBehavior extends ProjectileAction {
    @Override
    protected ShapeDrawer createProjectile(World world, Position3 pos) {
        ArrowEntity arrow = new ArrowEntity(world, pos.getX(), pos.getY(), pos.getZ());

        arrow.pickup = 1;
        return arrow;
    }
}
