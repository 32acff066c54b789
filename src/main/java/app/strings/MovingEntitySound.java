package app.strings;

/**
 * The rolling sound of a moving entity: it follows the entity, grows with its speed and ends when the
 * entity is gone.
 */
public class MovingEntitySound extends BaseView {
    private final Creature2 entity;

    public MovingEntitySound(Creature2 entity) {
        super(new ResourceIdentifier("entity.rolling"));
        this.entity = entity;
        this.volume = 0.0F;
        this.enabled = true;
        this.tick();
    }

    // Moves the sound with the entity, once a tick.
    @Override
    public void tick() {
        if (this.entity.isDead) {
            this.visible = true;
            return;
        }
        this.x = (float) this.entity.posX;
        this.y = (float) this.entity.posY;
        this.z = (float) this.entity.posZ;
        float speed = MathHelper.sqrtOfDouble(this.entity.motionX * this.entity.motionX + this.entity.motionZ * this.entity.motionZ);
        this.volume = speed >= 0.01D ? MathHelper.clampFloat(speed, 0.0F, 1.0F) * 0.7F : 0.0F;
        this.pitch = 0.5F + this.volume;
    }
}
