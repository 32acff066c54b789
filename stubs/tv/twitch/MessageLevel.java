// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch;

public enum MessageLevel {
    TTV_ML_DEBUG, TTV_ML_INFO, TTV_ML_WARNING, TTV_ML_ERROR, TTV_ML_NONE
}
