// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

// A frame held in memory; nothing is sent anywhere.
public class FrameBuffer {
    private static long allocated;
    // Which buffer this is, as the stream names it when it hands the buffer back.
    private final long address = ++allocated;
    private byte[] data;

    public FrameBuffer(int size) {
        this.data = size > 0 ? new byte[size] : null;
    }

    public boolean getIsValid() {
        return this.data != null;
    }

    public long getAddress() {
        return this.address;
    }

    public void free() {
        this.data = null;
    }

    byte[] getData() {
        return this.data;
    }
}
