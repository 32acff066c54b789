package app.strings;

import java.util.concurrent.Callable;

/** Crash-report detail of the integrated server: whether it is open to the local network. */
class DecodedStringTask implements Callable<String> {
    final ProxyServer owner;

    DecodedStringTask(ProxyServer owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        return this.owner.isStarted() ? "Integrated server, open to the local network" : "Integrated server";
    }
}
