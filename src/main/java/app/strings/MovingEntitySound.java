package app.strings;

/**
 * The rolling sound of a moving entity: it follows the entity, grows with its speed and ends when the
 * entity is gone.
 */
public class MovingEntitySound extends Scrollbar {
    private final Creature2 entity;
    private boolean donePlaying;

    public MovingEntitySound(Creature2 entity) {
        super(new ResourceIdentifier("entity.rolling"), 0.0F, 1.0F, (float) entity.posX, (float) entity.posY, (float) entity.posZ);
        this.entity = entity;
    }

    // Moves the sound with the entity, once a tick.
    public void update() {
        if (this.entity.isDead) {
            this.donePlaying = true;
            return;
        }
        this.x = (float) this.entity.posX;
        this.y = (float) this.entity.posY;
        this.z = (float) this.entity.posZ;
        float speed = MathHelper.sqrtOfDouble(this.entity.motionX * this.entity.motionX + this.entity.motionZ * this.entity.motionZ);
        this.volume = speed >= 0.01D ? MathHelper.clampFloat(speed, 0.0F, 1.0F) * 0.7F : 0.0F;
        this.pitch = 0.5F + this.volume;
    }

    public boolean isDonePlaying() {
        return this.donePlaying;
    }
}
