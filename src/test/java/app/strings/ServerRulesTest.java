package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

/**
 * The server's rules that run without a hidden table. Server itself can't be made here: its command
 * dispatcher stops in its static initializer, as do the scoreboard (GraphRegistry) and the world kinds.
 */
public class ServerRulesTest {
    // A right-click's packet must have a state and an id, or the encoder drops the connection.
    @Test
    public void blockPlacementHasAnIdInThePlayState() throws Exception {
        BlockPlacement packet = new BlockPlacement();
        assertSame(ChannelState.PLAY, ChannelState.fromPacket(packet));
        Integer id = ChannelState.PLAY.getPacketId(ConnectionState.INBOUND, packet);
        assertSame(BlockPlacement.class, ChannelState.PLAY.getPacket(ConnectionState.INBOUND, id).getClass());
    }

    // The timing report reads these rows: the section itself first, then its parts, largest first.
    @Test
    public void profilerRowsGiveTheSectionThenItsPartsLargestFirst() throws Exception {
        Profiler profiler = new Profiler();
        profiler.active = true;
        profiler.startSection("tick");
        profiler.startSection("fast");
        profiler.endStartSection("slow");
        Thread.sleep(20L);
        profiler.endSection();
        profiler.endSection();
        List<ProfileEntry> rows = profiler.getResults("tick");
        assertEquals("tick", rows.get(0).label);
        assertEquals(100.0, rows.get(0).percent, 0.0);
        assertEquals("slow", rows.get(1).label);
        double parts = 0.0;
        for (ProfileEntry row : rows.subList(1, rows.size())) {
            parts += row.percent;
        }
        assertEquals(100.0, parts, 0.001);
    }
}
