/*
 * Tracks, for one player viewing a map, which rectangle of pixels still needs sending, and builds
 * the update packet from its owner's scale, markers and colours. MapState widens the region
 * through expandDirtyRegion and asks for packets through buildPacket.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MapUpdateTracker {
    public final Player target;
    private boolean dirty;
    /**
     * Inclusive bounds of the pending rectangle, meaningful only while dirty is true.
     */
    private int dirtyMinX;
    private int dirtyMinY;
    private int dirtyMaxX;
    private int dirtyMaxY;
    /**
     * Counts calls made while nothing is pending, to space out the periodic packet.
     */
    private int sendCounter;
    public int sequence;
    final MapState owner;
    private static final long cipherKey = Bootstrap3.of(0x4359246ef03b0b5dL ^ 0x27c39c55d6de91fdL,
            0x454add07def139dfL ^ 0x8272f1ad7f7ef631L, MethodHandles.lookup().lookupClass())
            .derive(0xb4125f2e3c273cc4L ^ 0xb412228c588a610bL);
    private static boolean assertionsOff;

    public MapUpdateTracker(MapState mapState, Player player) {
        this.owner = mapState;
        this.dirty = true;
        this.dirtyMinX = 0;
        this.dirtyMinY = 0;
        this.dirtyMaxX = 127;
        this.dirtyMaxY = 127;
        this.target = player;
    }

    /**
     * If a region is pending it grows to include (n, n2). Otherwise a fresh one-pixel region
     * starts there, so a change at (5, 9) after a send gives bounds 5..5 and 9..9.
     */
    public void expandDirtyRegion(int n, int n2) {
        long l = cipherKey ^ (0xed31d72f41b33ae0L ^ 0xed31b1ef9d25c39aL);
        if (this.dirty) {
            if (assertionsOff) {
                throw null;
            }
            this.dirtyMinX = Math.min(this.dirtyMinX, n);
            this.dirtyMinY = Math.min(this.dirtyMinY, n2);
            this.dirtyMaxX = Math.max(this.dirtyMaxX, n);
            this.dirtyMaxY = Math.max(this.dirtyMaxY, n2);
            return;
        }
        this.dirty = true;
        this.dirtyMinX = n;
        this.dirtyMinY = n2;
        this.dirtyMaxX = n;
        if (assertionsOff) {
            throw null;
        }
        this.dirtyMaxY = n2;
    }

    /**
     * With the flag zero, a pending region is sent once and cleared; its width is max + 1 - min,
     * so bounds 10..12 give 3. Otherwise a zero-size packet carrying the markers goes out when the
     * counter was a multiple of 5 before the increment, that is on the 1st, 6th and 11th such
     * call, and other calls return null.
     */
    public Packet buildPacket(ItemStack itemStack) {
        long l = cipherKey ^ (0xcd3c8d7645c59766L ^ 0xcd3cb9ef4b3a6410L);
        int n = Flags.primaryFlag();
        int n2 = this.dirty ? 1 : 0;
        if (n == 0) {
            if (n2 != 0) {
                if (assertionsOff) {
                    throw null;
                }
                this.dirty = false;
                return new TileLayer2(itemStack.getMetadata(), this.owner.scale, this.owner.decorations.values(), this.owner.colors, this.dirtyMinX, this.dirtyMinY, this.dirtyMaxX + 1 - this.dirtyMinX, this.dirtyMaxY + 1 - this.dirtyMinY);
            }
            // Without changes a full update is still sent every fifth call.
            int n3 = this.sendCounter;
            this.sendCounter = n3 + 1;
            n2 = n3 % 5;
        }
        if (n2 == 0) {
            TileLayer2 packet = new TileLayer2(itemStack.getMetadata(), this.owner.scale, this.owner.decorations.values(), this.owner.colors, 0, 0, 0, 0);
            if (assertionsOff) {
                throw null;
            }
            return packet;
        }
        return null;
    }

}
