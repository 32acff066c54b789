/*
 * Selects entities against a target ItemStack. An entity passes only if it is valid, is a
 * LivingEntity, and has nothing in the equipment slot that Creature.getItemTier picks for the
 * target. Among those, a Creature passes only when hostile, while an ArmorStand or a Player always
 * passes. apply casts any input to Entity2, so inputs of another type fail with
 * ClassCastException.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class Filter implements Predicate{
    private final ItemStack target;
    private static final long KEY;
    private static boolean guardTripped;
    
    /**
     * The target is kept by reference and read again on each test, so later changes to that stack
     * change which slot is checked.
     */
    public Filter(final ItemStack target) {
        this.target = target;
    }
    
    private static PayloadException wrap(final PayloadException ex) {
        return ex;
    }
    
    @Override
    public boolean apply(final Object input) {
        return this.test((Entity2)input);
    }
    
    public boolean test(final Entity2 entity) {
        final long key = Filter.KEY ^ (0xC0888E88A0E08F91L ^ 0xC088BBA185BA4891L);
        try {
            // Called on the argument directly, so a null entity fails here with
            // NullPointerException.
            if (!entity.isValid()) {
                return false;
            }
            if (!(entity instanceof LivingEntity)) {
                return false;
            }
            final LivingEntity entity2 = (LivingEntity)entity;
            // An entity already holding an item in that slot is rejected, whatever its kind.
            if (entity2.getEquipmentInSlot(Creature.getItemTier(this.target)) != null) {
                return false;
            }
            if (Filter.guardTripped) {
                throw null;
            }
            // The Creature check comes before the ArmorStand and Player checks, so a Creature is
            // judged only by isHostile.
            if (entity2 instanceof Creature) {
                return ((Creature)entity2).isHostile();
            }
            if (entity2 instanceof ArmorStand) {
                return true;
            }
            return entity2 instanceof Player;
        }
        catch (PayloadException ex) {
            // wrap returns the same exception, so the PayloadException propagates unchanged.
            throw wrap(ex);
        }
    }
    
    static {
        KEY = Bootstrap3.forClass(0x409DA81254B90BAL ^ 0xF4E6593B52105B1CL, 0x71756A07AA1C0BE8L ^ 0x223B5F9E7072661L, MethodHandles.lookup().lookupClass()).resolve(0x5CE6E331A4F734D9L ^ 0x5CE65B040080E3E3L);
    }
}
