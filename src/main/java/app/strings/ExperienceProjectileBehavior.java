package app.strings;

/**
 * Projectile action that creates an {@link ExperienceDropper},
 * with raised velocity and halved inaccuracy.
 */
final class ExperienceProjectileBehavior extends ProjectileAction {

    @Override
    protected float getVelocity() {
        return super.getVelocity() * 1.25F;
    }

    @Override
    protected ShapeDrawer createProjectile(World world, Position3 pos) {
        return new ExperienceDropper(world, pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    protected float getInaccuracy() {
        return super.getInaccuracy() * 0.5F;
    }
}
