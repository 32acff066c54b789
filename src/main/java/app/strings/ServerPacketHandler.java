// PLACEHOLDER-NET
package app.strings;

public interface ServerPacketHandler {
}
