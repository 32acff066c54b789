/*
 * A timed steering task. start sets a 20-tick cooldown and calls moveTo with true for the current
 * cell, tick counts down before the inherited tick, and canContinue holds only while armed and the
 * count stays positive.
 */
package app.strings;

public class CooldownTask extends SteeringTask {
    int cooldown;

    boolean armed;

    public CooldownTask(Creature host, boolean armed) {
        super(host);
        this.host = host;
        this.armed = armed;
    }

    @Override
    public void start() {
        this.cooldown = 20;
        this.targetPath.moveTo(this.host.world, this.currentCell, true);
    }

    @Override
    public void tick() {
        --this.cooldown;
        super.tick();
    }

    @Override
    public void clearTarget() {
        // Only armed tasks make the closing moveTo call with false.
        if(this.armed) {
            this.targetPath.moveTo(this.host.world, this.currentCell, false);
        }

    }

    @Override
    public boolean canContinue() {
        return !this.armed?false:(this.cooldown <= 0?false:super.canContinue());
    }
}
