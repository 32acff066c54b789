package app.strings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Announces an opened world on the local network every second and a half: its name and the port
 * that it listens on. The address it sends to is the setting "lan.group" (this machine unless set).
 */
public class HeartbeatSender extends Thread {
    private static final AtomicInteger COUNT = new AtomicInteger(0);
    private static final Logger LOGGER = LogManager.getLogger();
    private static final int PORT = 4445;
    private final String name;
    private final String address;
    private final DatagramSocket socket;
    /**
     * Cleared by interrupt() as well as the thread's interrupted flag, so either one stops the
     * loop at its next check.
     */
    private boolean running = true;

    public HeartbeatSender(String name, String address) throws IOException {
        // The shared counter numbers each announcer thread, starting at 1.
        super("LAN announcer #" + COUNT.incrementAndGet());
        this.name = name;
        this.address = address;
        // A daemon thread does not keep the JVM running once the other threads have ended.
        this.setDaemon(true);
        this.socket = new DatagramSocket();
    }

    @Override
    public void run() {
        byte[] data = ("[MOTD]" + this.name + "[/MOTD][AD]" + this.address + "[/AD]").getBytes(StandardCharsets.UTF_8);
        while (!this.isInterrupted() && this.running) {
            try {
                // Resolved again on every pass, so a change to lan.group applies from the next
                // send on.
                InetAddress group = InetAddress.getByName(System.getProperty("lan.group", "127.0.0.1"));
                this.socket.send(new DatagramPacket(data, data.length, group, PORT));
            } catch (IOException e) {
                LOGGER.warn("LAN announcement failed: " + e.getMessage());
                // One failed send ends the announcements for good; nothing retries.
                break;
            }
            try {
                sleep(1500L);
            } catch (InterruptedException e) {
                break;
            }
        }
        this.socket.close();
    }

    @Override
    public void interrupt() {
        super.interrupt();
        this.running = false;
    }

    public static String extractValue(String payload) {
        return between(payload, "[MOTD]", "[/MOTD]");
    }

    /**
     * The [AD] search starts after the first [/MOTD], so a name holding "[AD]" is not taken as the
     * address. If there is no [/MOTD], the whole payload is searched. For example,
     * "[MOTD]x[/MOTD][AD]25565[/AD]" gives "25565".
     */
    public static String extractNested(String payload) {
        String motdEnd = "[/MOTD]";
        int from = payload.indexOf(motdEnd);
        return between(from < 0 ? payload : payload.substring(from + motdEnd.length()), "[AD]", "[/AD]");
    }

    private static String between(String text, String open, String close) {
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = text.indexOf(close, start + open.length());
        // The close tag is searched only after the open tag, so a found end is never below start
        // and end < start means the close tag is missing, which gives null.
        return end < start ? null : text.substring(start + open.length(), end);
    }
}
