// PLACEHOLDER-NET
package app.strings;

public class BytePacket2 {
}
