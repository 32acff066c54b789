package app.strings;

/**
 * Projectile action that creates a {@link ThrownProjectile}.
 */
final class ThrownProjectileBehavior extends ProjectileAction {
    @Override
    protected ShapeDrawer createProjectile(World world, Position3 pos) {
        return new ThrownProjectile(world, pos.getX(), pos.getY(), pos.getZ());
    }
}
