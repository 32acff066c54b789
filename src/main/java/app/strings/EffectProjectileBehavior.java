package app.strings;

/**
 * Projectile action that creates a {@link Ghast}.
 */
final class EffectProjectileBehavior extends ProjectileAction {
    @Override
    protected ShapeDrawer createProjectile(World world, Position3 pos) {
        return new Ghast(world, pos.getX(), pos.getY(), pos.getZ());
    }
}
