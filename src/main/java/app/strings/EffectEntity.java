package app.strings;

/**
 * A thrown snowball: it strikes what it hits for no damage, scatters snowball bits and breaks up
 * on the server.
 */
public class EffectEntity extends Entity4 {
    public EffectEntity(World world) {
        super(world);
    }

    public EffectEntity(World world, double x, double y, double z) {
        super(world, x, y, z);
    }

    public EffectEntity(World world, LivingEntity thrower) {
        super(world, thrower);
    }

    @Override
    protected void onHit(Context hit) {
        if (hit.host != null) {
            hit.host.attackEntityFrom(ExprNode.thrown(this, getShooter()), 0.0F);
        }
        for (int i = 0; i < 8; ++i) {
            this.world.spawnParticle(ParticleType.ITEM, this.posX, this.posY, this.posZ, 0.0D, 0.0D, 0.0D,
                    new int[] {Item.idOf(Items.snowball)});
        }
        if (!this.world.isRemote) {
            this.setDead();
        }
    }
}
