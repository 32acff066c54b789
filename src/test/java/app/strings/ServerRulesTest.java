package app.strings;

import static org.junit.Assert.assertSame;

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
}
