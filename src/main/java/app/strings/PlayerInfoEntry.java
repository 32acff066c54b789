package app.strings;

import com.mojang.authlib.GameProfile;

/**
 * One player's data inside an Event2, and the client's entry of the player list that keeps it.
 * Fields that the packet's action does not carry are null or 0.
 */
public class PlayerInfoEntry {
   /**
    * Back-reference to the packet that created this entry.
    */
   final Event2 added;
   private final GameProfile profile;
   private final int latency;
   private final ConfigEntry gameMode;
   private final ChatMessage2 displayName;
   private boolean texturesRequested;
   private ResourceIdentifier skin;
   private ResourceIdentifier cape;
   private String skinType;
   // The health that the list shows, and when it last changed or blinks until.
   private int lastHealth;
   private int displayHealth;
   private long lastHealthTime;
   private long healthBlinkTime;
   private long renderVisibilityId;


   public GameProfile getProfile() {
      return this.profile;
   }

   public ConfigEntry getGameMode() {
      return this.gameMode;
   }

   public ChatMessage2 getDisplayName() {
      return this.displayName;
   }

   public PlayerInfoEntry(Event2 packet, GameProfile profile, int latency, ConfigEntry gameMode, ChatMessage2 displayName) {
      this.added = packet;
      this.profile = profile;
      this.latency = latency;
      this.gameMode = gameMode;
      this.displayName = displayName;
   }

   public int getLatency() {
      return this.latency;
   }

   /** The player's skin, asked for on first use; the default skin until it has loaded. */
   public ResourceIdentifier getIcon() {
      this.requestTextures();
      return this.skin != null ? this.skin : Codec.selectFor(this.profile.getId());
   }

   private void requestTextures() {
      synchronized (this) {
         if (!this.texturesRequested) {
            this.texturesRequested = true;
            GameClient.getInstance().getSkinManager().loadAsync(this.profile, new TextureLoadCallback(this), true);
         }
      }
   }

   /** The team that the player stands in on the client's scoreboard, or null. */
   public ScoreTeam getEntry() {
      return GameClient.getInstance().world.getScoreboard().getEntryByKey(this.profile.getName());
   }

   public int getMax() {
      return this.lastHealth;
   }

   public void setValue(int health) {
      this.lastHealth = health;
   }

   public int getHeight() {
      return this.displayHealth;
   }

   public void setHeight(int health) {
      this.displayHealth = health;
   }

   public long getLastUpdate() {
      return this.lastHealthTime;
   }

   public void markUpdated(long time) {
      this.lastHealthTime = time;
   }

   public long getDeadline() {
      return this.healthBlinkTime;
   }

   public void setDelay(long tick) {
      this.healthBlinkTime = tick;
   }

   public long getTick() {
      return this.renderVisibilityId;
   }

   public void setTick(long id) {
      this.renderVisibilityId = id;
   }

   static void setSkin(PlayerInfoEntry entry, ResourceIdentifier skin) {
      entry.skin = skin;
   }

   static void setCape(PlayerInfoEntry entry, ResourceIdentifier cape) {
      entry.cape = cape;
   }

   static String getSkinMetadata(PlayerInfoEntry entry) {
      return entry.skinType;
   }

   static void setSkinMetadata(PlayerInfoEntry entry, String skinType) {
      entry.skinType = skinType;
   }
}
