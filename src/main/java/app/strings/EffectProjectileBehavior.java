package app.strings;

/**
 * Projectile action that creates an {@link EffectEntity}.
 */
final class EffectProjectileBehavior extends ProjectileAction {
    @Override
    protected ShapeDrawer createProjectile(World world, Position3 pos) {
        return new EffectEntity(world, pos.getX(), pos.getY(), pos.getZ());
    }
}
