/*
 * A predicate that tests an entity's class, with the test chosen by the global mode. Each input is
 * cast to Entity2, so a non-Entity2 object throws ClassCastException. A null input passes the cast
 * but fails every instanceof check, so the result is false.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class Creature2$1 implements Predicate
{
    final Creature2 outer;
    private static boolean assertionsOff;
    private static final long key;
    
    static {
        key = Bootstrap3.create(0x923073A2E72F698DL ^ 0xB1C113E639AC519FL, 0xBAA8CC0DE0677AB0L ^ 0xAF6A19D2C7870AD6L, MethodHandles.lookup().lookupClass()).scale(0xF7BA4C77C113384AL ^ 0xF7BA0FE1BDCEB89FL);
    }
    
    Creature2$1(final Creature2 creature) {
        this.outer = creature;
    }
    
    @Override
    public boolean apply(final Object object) {
        // The cast is needed because the raw Predicate interface passes an Object.
        return this.isAnimalOrCat((Entity2)object);
    }
    
    public boolean isAnimalOrCat(final Entity2 entity) {
        // This local is never read; the result depends only on the mode and the two instanceof
        // checks.
        final long n = Creature2$1.key ^ (0x7BD86D4FF8AA8B98L ^ 0x7BD8162F64DD1D47L);
        // With mode 0 only Animal instances pass. Otherwise Cat instances pass as well.
        final int n2 = Flags.mode();
        int n3 = (entity instanceof Animal) ? 1 : 0;
        if (n2 != 0) {
            if (n3 == 0) {
                if (Creature2$1.assertionsOff) {
                    throw null;
                }
                n3 = (entity instanceof Cat) ? 1 : 0;
                if (Creature2$1.assertionsOff) {
                    throw null;
                }
                if (n3 == 0) {
                    // The XOR is 0, so this returns false: in the wider mode the entity is neither
                    // an Animal nor a Cat.
                    return (1377814595 ^ 1377814595) != 0x0;
                }
                if (Creature2$1.assertionsOff) {
                    throw null;
                }
            }
            // The XOR is 1. This line is reached only in the nonzero mode, once either the Animal
            // check or the Cat check has passed.
            n3 = (-1545369039 ^ -1545369040);
        }
        if (Creature2$1.assertionsOff) {
            throw null;
        }
        // In mode 0, n3 still holds the result of the Animal check alone.
        return n3 != 0x0;
    }
}
