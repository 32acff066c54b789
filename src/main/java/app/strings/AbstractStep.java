/*
 * A base for mobs that live in water: it breathes underwater, may despawn, gives 1 to 3 experience
 * and keeps an air counter that drowns it out of water. Several engine hooks are routed through
 * public methods with other names, so a subclass that overrides isInWaterBelow also changes what
 * onEntityUpdate tests when it counts air. Each tick, onEntityUpdate reads the air, lets the
 * superclass update, and then either lowers the air or refills it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class AbstractStep extends Creature implements Tagged
{
    private static final long key;
    public static boolean assertionsDisabled;
    
    static {
        key = Bootstrap3.create(0xA9E61CC69AE588FBL ^ 0x4EBC0BF237CD0978L, 0x7739DE815A613217L ^ 0x2AAD43BC33D509F6L, MethodHandles.lookup().lookupClass()).scale(0x7EBCBCD53B258FA1L ^ 0x7EBCF865F2015ADAL);
    }
    
    public AbstractStep(final World flags) {
        super(flags);
    }
    
    @Override
    protected boolean canDespawn() {
        // The two constants differ only in the lowest bit, so the XOR is 1 and this always returns
        // true.
        return (132771373 ^ 132771372) != 0x0;
    }
    
    @Override
    protected int getExperiencePoints(final Player player) {
        // The XOR gives 1 and the bound gives 3, so nextInt yields 0 to 2 from the world's Random
        // and the result is 1 to 3.
        return (-740366030 ^ -740366029) + this.world.random.nextInt(1287733359 ^ 1287733356);
    }
    
    @Override
    public boolean canBreatheUnderwater() {
        // The XOR evaluates to 1, so this always returns true.
        return (-810002599 ^ -810002600) != 0x0;
    }
    
    @Override
    public boolean getCanSpawnHere() {
        // Passes the spawn test on to isEnabled, so a subclass can change the spawn rule by
        // overriding that one method.
        return this.isEnabled();
    }

    // The hooks a water mob overrides under its own names; each default hands on to the engine's.
    public final ServiceManager goals = this.goalSelector;

    /** The spawn check. */
    public boolean isEnabled() {
        // The XOR is 1, so the default is true.
        return (-314365118 ^ -314365117) != 0x0;
    }

    /** Whether the water reaches the mob; subclasses test a box of their own. */
    public boolean isInWaterBelow() {
        return super.isInWater();
    }

    @Override
    public boolean isInWater() {
        // Every isInWater query goes through isInWaterBelow, including the one in onEntityUpdate.
        return this.isInWaterBelow();
    }

    protected boolean isAffectedByFluids() {
        return false;
    }

    public void travel(float strafe, float forward) {
        // This must call super and not this; this.moveEntityWithHeading would come back to travel
        // and recurse without end. updateNearbyItems and handleEntityEvent follow the same rule.
        super.moveEntityWithHeading(strafe, forward);
    }

    @Override
    public void moveEntityWithHeading(float strafe, float forward) {
        this.travel(strafe, forward);
    }

    public void updateNearbyItems() {
        super.onLivingUpdate();
    }

    @Override
    public void onLivingUpdate() {
        this.updateNearbyItems();
    }

    public void handleEntityEvent(byte id) {
        super.handleStatusUpdate(id);
    }

    @Override
    public void handleStatusUpdate(byte id) {
        this.handleEntityEvent(id);
    }
    
    @Override
    public boolean isNotColliding() {
        // Only collisions with other entities are checked, and the mob itself is excluded. Blocks
        // and liquids in the box are not tested.
        return this.world.checkNoEntityCollision(this.getBoundingBox(), this);
    }
    
    @Override
    public void onEntityUpdate() {
        final long n = AbstractStep.key ^ (0xD9179E3D3F567D1EL ^ 0xD9179F772563FF36L);
        // The air is read before super.onEntityUpdate(), so the decrement below starts from
        // the earlier value and overwrites anything super set.
        int n2 = this.getAir();
        // The state is read before the superclass update runs. If it is nonzero, the countdown is
        // skipped and the code jumps straight to the refill at the end.
        final int n3 = Flags.state();
        super.onEntityUpdate();
        final int n4 = n3;
        AbstractStep d = this;
        Label_0059: {
            // A nonzero state, a dead mob or a mob in water all end at the refill below.
            if (n4 != 0) {
                break Label_0059;
            }
            if (d.isEntityAlive()) {
                if (AbstractStep.assertionsDisabled) {
                    throw null;
                }
                d = this;
                if (n4 != 0) {
                    break Label_0059;
                }
                if (AbstractStep.assertionsDisabled) {
                    throw null;
                }
                // counts down while active and not sheltered; the effect hits once it reaches the limit
                if (!d.isInWater()) {
                    if (AbstractStep.assertionsDisabled) {
                        throw null;
                    }
                    --n2;
                    this.setAir(n2);
                    // The XOR gives -20. Starting from 300, the mob reaches -20 after 320 ticks
                    // out of water. The air is then set to 0 and it takes 2 damage. After that it
                    // is hit again every 20 ticks.
                    if (this.getAir() != (1409942104 ^ -1409942092)) {
                        return;
                    }
                    this.setAir(1836464167 ^ 1836464167);
                    this.attackEntityFrom(ExprNode.secondPiercing, 2.0F);
                    return;
                }
            }
            d = this;
            if (AbstractStep.assertionsDisabled) {
                throw null;
            }
        }
        // The XOR gives 300, so the full air supply is restored on every tick the countdown does
        // not run.
        d.setAir(917617324 ^ 917617536);
    }
    
    @Override
    public int getTalkInterval() {
        // The XOR evaluates to 120, the number of ticks between ambient sounds.
        return -1022661622 ^ -1022661518;
    }
    
    // water does not push it
    public boolean isSolid() {
        // Any value XORed with itself is 0, so this always returns false.
        return (-1332275602 ^ -1332275602) != 0x0;
    }
}
