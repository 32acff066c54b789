// PLACEHOLDER-NET
package app.strings;

public interface PacketVisitor {
}
