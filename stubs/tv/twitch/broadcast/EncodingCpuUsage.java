// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

public enum EncodingCpuUsage {
    TTV_ECU_LOW, TTV_ECU_MEDIUM, TTV_ECU_HIGH
}
