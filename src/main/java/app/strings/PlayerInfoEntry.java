package app.strings;

import com.mojang.authlib.GameProfile;

/**
 * One player's data inside an Event2. Fields that the packet's action does not carry are null or
 * 0.
 */
public class PlayerInfoEntry {
   /**
    * Back-reference to the packet that created this entry.
    */
   final Event2 added;
   private final GameProfile profile;
   private final int latency;
   private final MoveState gameMode;
   private final ChatMessage2 displayName;


   public GameProfile getProfile() {
      return this.profile;
   }

   public MoveState getGameMode() {
      return this.gameMode;
   }

   public ChatMessage2 getDisplayName() {
      return this.displayName;
   }

   public PlayerInfoEntry(Event2 packet, GameProfile profile, int latency, MoveState gameMode, ChatMessage2 displayName) {
      this.added = packet;
      this.profile = profile;
      this.latency = latency;
      this.gameMode = gameMode;
      this.displayName = displayName;
   }

   public int getLatency() {
      return this.latency;
   }
}
