// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.chat;

public enum ChatUserSubscription {
    TTV_CHAT_USERSUB_NONE, TTV_CHAT_USERSUB_SUBSCRIBER, TTV_CHAT_USERSUB_TURBO
}
