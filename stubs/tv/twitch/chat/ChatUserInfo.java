// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.chat;

import java.util.HashSet;
import java.util.Set;

public class ChatUserInfo {
    public String displayName;
    public Set<ChatUserMode> modes = new HashSet<>();
    public Set<ChatUserSubscription> subscriptions = new HashSet<>();
}
