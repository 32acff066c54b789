package app.strings;

import java.util.ArrayList;

/**
 * Run on the integrated server's thread as it shuts down: every player still logged in is saved and
 * taken out of the world before the worlds are saved and closed.
 */
class PeerDisconnectTask implements Runnable {
    final ProxyServer owner;

    PeerDisconnectTask(ProxyServer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ServerPlayerList list = this.owner.getPlayerList();
        for (ServerPlayer player : new ArrayList<>(list.players)) {
            list.playerLoggedOut(player);
        }
    }
}
