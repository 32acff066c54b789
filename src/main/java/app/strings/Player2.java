package app.strings;

public class Player2 extends Creature2 {

    public Player2(World w) {
        super(w);
    }

    public Player2(World w, double x, double y, double z) {
        super(w, x, y, z);
    }

    @Override
    public CreatureKind getMinecartType() {
        return CreatureKind.RIDEABLE;
    }

    @Override
    public boolean canUseItem(Player player) {
        // Another player is already riding: consume the interaction without mounting.
        if (this.riddenByEntity != null && this.riddenByEntity instanceof Player && this.riddenByEntity != player) {
            return true;
        }
        // A riddenByEntity that is not a Player blocks mounting, and the interaction is left unconsumed.
        if (this.riddenByEntity != null && this.riddenByEntity != player) {
            return false;
        }
        // The remote side reports the interaction as handled but leaves the actual mount call to
        // the non-remote side.
        if (this.world.isRemote) {
            return true;
        }
        player.mountEntity(this);
        return true;
    }

    public void onRailHit(int x, int y, int z, boolean poweredly) {
        if (!poweredly) return;
        if (this.riddenByEntity != null)
            this.riddenByEntity.mountEntity(null);
        // A rocking still in progress is not restarted or reversed.
        if (this.getRockingTicks() != 0)
            return;
        this.setRockingDirection(-this.getRockingDirection());
        this.setRockingTicks(10);
        this.setDamage(50.0F);
        this.setBeenAttacked();
    }
}
