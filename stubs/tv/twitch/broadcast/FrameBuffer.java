// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

// A frame held in memory; nothing is sent anywhere.
public class FrameBuffer {
    private byte[] data;

    public FrameBuffer(int size) {
        this.data = size > 0 ? new byte[size] : null;
    }

    public boolean getIsValid() {
        return this.data != null;
    }

    public void free() {
        this.data = null;
    }

    byte[] getData() {
        return this.data;
    }
}
