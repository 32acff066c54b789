package app.strings;

/** The packet interface under the name that some files use; {@link Packet} holds its members. */
public interface FrameHandler extends Packet {
}
