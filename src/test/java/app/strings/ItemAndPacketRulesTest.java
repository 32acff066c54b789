package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonParser;
import org.junit.Test;

/** Packets built by the server, a model section read from JSON, the profiler's sort (flow-flag sites) and the ring buffer's snapshot. */
public class ItemAndPacketRulesTest {

    @Test
    public void velocityIsClampedOnEveryAxisAndOtherwiseKept() {
        // 8000 units a block per tick; beyond 3.9 the value is clamped.
        EntityVelocityPacket slow = new EntityVelocityPacket(7, 0.5, -0.25, 0.0);
        assertEquals(7, slow.getEntityId());
        assertEquals(4000, slow.getDx());
        assertEquals(-2000, slow.getDy());
        assertEquals(0, slow.getDz());
        EntityVelocityPacket fast = new EntityVelocityPacket(7, 10.0, -10.0, -5.0);
        assertEquals(31200, fast.getDx());
        assertEquals(-31200, fast.getDy());
        assertEquals(-31200, fast.getDz());
    }

    @Test
    public void timePacketNegatesUnlessTheSignIsKept() {
        assertEquals(6000L, new VectorPacket(1L, 6000L, true).getY());
        assertEquals(-6000L, new VectorPacket(1L, 6000L, false).getY());
        // zero cannot carry a sign, so it goes as -1
        assertEquals(-1L, new VectorPacket(1L, 0L, false).getY());
    }

    @Test
    public void chatTextIsKeptUpToOneHundredChars() {
        assertEquals("hello", new ChatSendPacket("hello").getName());
        String longText = new String(new char[150]).replace('\0', 'x');
        assertEquals(100, new ChatSendPacket(longText).getName().length());
        assertNull(new ChatSendPacket().getName());
    }

    @Test
    public void sectionKeepsEveryRuleOfItsArray() {
        // each rule element is handed to the context; here a number gives the rule's priority
        JsonDeserializationContext context = new JsonDeserializationContext() {
            @SuppressWarnings("unchecked")
            public <T> T deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type type) {
                return (T) new Rule(null, null, true, json.getAsInt());
            }
        };
        Section many = new ProfileDeserializer().readSection(context,
                new AbstractMap.SimpleEntry<>("a", new JsonParser().parse("[3, 5]")));
        assertEquals(2, many.getRules().size());
        assertEquals(5, many.getRules().get(1).getPriority());
        Section one = new ProfileDeserializer().readSection(context,
                new AbstractMap.SimpleEntry<>("b", new JsonParser().parse("7")));
        assertEquals(7, one.getRules().get(0).getPriority());
    }

    @Test
    public void profilerEntriesSortByShareThenName() {
        ProfileEntry big = new ProfileEntry("alpha", 60.0, 60.0);
        ProfileEntry small = new ProfileEntry("zeta", 30.0, 30.0);
        ProfileEntry tieA = new ProfileEntry("a", 5.0, 5.0);
        ProfileEntry tieB = new ProfileEntry("b", 5.0, 5.0);
        ProfileEntry[] entries = {tieA, small, tieB, big};
        Arrays.sort(entries);
        // largest share first; equal shares by name, as compareByPercent orders them (b before a)
        assertEquals(Arrays.asList(big, small, tieB, tieA), Arrays.asList(entries));
    }

    @Test(timeout = 10000)
    public void snapshotTakesThePutsMadeBeforeItsLock() throws Exception {
        RingBuffer ring = new RingBuffer(String.class, 4);
        ring.put("a");
        Field field = RingBuffer.class.getDeclaredField("lock");
        field.setAccessible(true);
        ReentrantReadWriteLock lock = (ReentrantReadWriteLock) field.get(ring);
        // a put holds the lock while the snapshot starts; the snapshot waits for it
        lock.writeLock().lock();
        FutureTask<Object[]> snapshot = new FutureTask<>(ring::snapshot);
        new Thread(snapshot).start();
        while (!lock.hasQueuedThreads()) {
            Thread.yield();
        }
        ring.put("b");
        lock.writeLock().unlock();
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(snapshot.get()));
        // the snapshot let go of its lock, so later puts go through
        ring.put("c");
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(ring.snapshot()));
    }
}
