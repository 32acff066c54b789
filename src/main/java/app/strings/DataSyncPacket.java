// PLACEHOLDER-NET
package app.strings;

public class DataSyncPacket {
}
