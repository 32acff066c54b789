package app.strings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * The tracker's table of object kinds, which the client reads back. No entity can be made here: every
 * entity makes a DataWatcher2, whose static initializer stops (its string table is hidden).
 */
public class TrackingRulesTest {
    // A client makes each kind from its world alone, except the two that Config2 makes itself (a
    // minecart by its kind, a lightning bolt into the weather effects): any other kind would vanish.
    @Test
    public void everyObjectKindCanBeMadeOnAClient() throws Exception {
        for (Class kind : TrackedEntry.SPAWN_KINDS) {
            if (kind != Creature2.class && kind != SpawnEffect.class) {
                assertFalse(kind.getName(), Modifier.isAbstract(kind.getModifiers()));
                assertNotNull(kind.getConstructor(World.class));
            }
        }
    }
}
