// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

public enum PixelFormat {
    TTV_PF_BGRA, TTV_PF_ABGR, TTV_PF_RGBA, TTV_PF_ARGB
}
