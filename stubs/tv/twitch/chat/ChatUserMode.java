// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.chat;

public enum ChatUserMode {
    TTV_CHAT_USERMODE_VIEWER, TTV_CHAT_USERMODE_MODERATOR, TTV_CHAT_USERMODE_BROADCASTER, TTV_CHAT_USERMODE_ADMINSTRATOR,
    TTV_CHAT_USERMODE_STAFF, TTV_CHAT_USERMODE_BANNED
}
