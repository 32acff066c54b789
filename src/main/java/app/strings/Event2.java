/*
 * Carries a player-list update between server and client: one action plus a list of
 * PlayerInfoEntry objects. The entries come either from server players through the two
 * constructors or from bytes through readFrame. writeFrame writes the action, a VarInt entry
 * count, and then for each entry only the fields that action needs. Each of the five handled
 * actions starts its entry with the player's UUID, and readFrame consumes the same layout, leaving
 * fields that were not sent as null or 0. fireEvent hands the packet to a ClientPacketHandler2,
 * which can then use getAction and getEntries.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

/**
 * Player-list packet: an action plus one entry per player. Despite the names, writeFrame encodes
 * and readFrame decodes, so their per-action field order must match exactly.
 */
public class Event2 implements Packet {
   public static boolean assertionsDisabled;
   /**
    * Created in every constructor and appended to by readFrame; getEntries returns this same list
    * rather than a copy.
    */
   private final List entries;
   /**
    * Stays null after the no-argument constructor until readFrame sets it, so writeFrame and
    * getAction need a decoded or fully constructed packet.
    */
   private EventType action;
   private static final long keyHash = Bootstrap3.create(0x497aa5305edbea2dL ^ 0x12752ad6e103fc63L, 0xf3906a7599750a93L ^ 0x32aadacf13568e90L, MethodHandles.lookup().lookupClass()).scale(0x627d58763a621e08L ^ 0x627dcf2c8d86f4e7L);

   @Override
   public void fireEvent(TagVisitor handler) {
      ((ClientPacketHandler2) handler).visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf frameBuffer) throws IOException {
      // per-call key derived from the class key; not used further
      long key = keyHash ^ (0x6c0d70c50002b45bL ^ 0x6c0d04989931ee35L);
      // The action goes first because it decides the layout of every entry that follows.
      // readFrame reads it in the same position.
      frameBuffer.writeEnum(this.action);
      // The reader loops this many times, so the count must equal the number of entries the loop
      // below writes, which is one per list element.
      frameBuffer.writeVarInt(this.entries.size());
      Iterator iterator = this.entries.iterator();

      while(iterator.hasNext()) {
         PlayerInfoEntry entry = (PlayerInfoEntry)iterator.next();

         {
            // An action outside these five cases writes no bytes for the entry, and readFrame then
            // adds an entry with a null profile for it.
            switch(this.action) {
               case ADD_PLAYER:
                  frameBuffer.writeUuid(entry.getProfile().getId());
                  frameBuffer.writeString(entry.getProfile().getName());
                  // The property count is the number of name/value pairs in the profile's property
                  // map, the same number the values iterator below visits, so the reader reads
                  // exactly that many properties.
                  frameBuffer.writeVarInt(entry.getProfile().getProperties().size());
                  Iterator properties = entry.getProfile().getProperties().values().iterator();

                  while(properties.hasNext()) {
                     Property property = (Property)properties.next();
                     frameBuffer.writeString(property.getName());
                     frameBuffer.writeString(property.getValue());

                     // A boolean flag tells the reader whether one more string follows. For
                     // example, a signed property is sent as name, value, true, signature, and an
                     // unsigned one as name, value, false.
                     if (property.hasSignature()) {
                        frameBuffer.writeBoolean(true);
                        frameBuffer.writeString(property.getSignature());
                     } else {
                        frameBuffer.writeBoolean(false);
                     }
                  }

                  // The game mode travels as its numeric id and is turned back into a ConfigEntry
                  // with ConfigEntry.byId on reading.
                  frameBuffer.writeVarInt(entry.getGameMode().getId());
                  frameBuffer.writeVarInt(entry.getLatency());
                  // Uses the same presence flag: false alone when there is no display name,
                  // otherwise true followed by the name.
                  if (entry.getDisplayName() == null) {
                     frameBuffer.writeBoolean(false);
                  } else {
                     frameBuffer.writeBoolean(true);
                     frameBuffer.writeIdentifier(entry.getDisplayName());
                  }
                  break;
               // The update actions identify the player only by UUID and carry just the one field
               // they change.
               case UPDATE_GAME_MODE:
                  frameBuffer.writeUuid(entry.getProfile().getId());
                  frameBuffer.writeVarInt(entry.getGameMode().getId());
                  break;
               case UPDATE_LATENCY:
                  frameBuffer.writeUuid(entry.getProfile().getId());
                  frameBuffer.writeVarInt(entry.getLatency());
                  break;
               case UPDATE_DISPLAY_NAME:
                  frameBuffer.writeUuid(entry.getProfile().getId());
                  if (entry.getDisplayName() == null) {
                     frameBuffer.writeBoolean(false);
                  } else {
                     frameBuffer.writeBoolean(true);
                     frameBuffer.writeIdentifier(entry.getDisplayName());
                  }
                  break;
               case REMOVE_PLAYER:
                  frameBuffer.writeUuid(entry.getProfile().getId());
                  break;
               default:
                  break;
            }
         }
      }
   }

   public List getEntries() {
      return this.entries;
   }

   @Override
   public void readFrame(ProtocolByteBuf frameBuffer) throws IOException {
      long key = keyHash ^ (0x2cc114551f14f1a3L ^ 0x2cc10910e26db9ceL);
      // Reading the action first fixes which switch case applies to every entry of this packet.
      this.action = (EventType)frameBuffer.readEnum(EventType.class);
      // A count of 0 leaves the entries empty, and a negative count makes the loop below not run
      // at all.
      int count = frameBuffer.readVarInt();
      int i = 0;

      while(i < count) {
         // These defaults stay for fields the action does not carry; a game-mode update, for
         // instance, leaves latency 0 and displayName null.
         GameProfile profile = null;
         int latency = 0;
         ConfigEntry gameMode = null;
         ChatMessage2 displayName = null;
         switch(this.action) {
            case ADD_PLAYER:
               // Java evaluates arguments left to right, so the UUID is read before the name,
               // matching the write order. The name is read with a 16-character cap.
               profile = new GameProfile(frameBuffer.readUuid(), frameBuffer.readString(16));
               int propertyCount = frameBuffer.readVarInt();
               int j = 0;

               while(j < propertyCount) {
                  // Property names, values and signatures are each read with a 32767-character
                  // cap.
                  String name = frameBuffer.readString(32767);
                  String value = frameBuffer.readString(32767);

                  {
                     if (frameBuffer.readBoolean()) {
                        profile.getProperties().put(name, new Property(name, value, frameBuffer.readString(32767)));
                     } else {
                        profile.getProperties().put(name, new Property(name, value));
                     }
                  }

                  ++j;
               }

               gameMode = ConfigEntry.byId(frameBuffer.readVarInt());
               latency = frameBuffer.readVarInt();
               if (frameBuffer.readBoolean()) {
                  displayName = (ChatMessage2) frameBuffer.readIdentifier();
               }
               break;
            case UPDATE_GAME_MODE:
               // Non-add actions build a profile with a null name, so consumers of these entries
               // have only the UUID.
               profile = new GameProfile(frameBuffer.readUuid(), (String)null);
               gameMode = ConfigEntry.byId(frameBuffer.readVarInt());
               break;
            case UPDATE_LATENCY:
               profile = new GameProfile(frameBuffer.readUuid(), (String)null);
               latency = frameBuffer.readVarInt();
               break;
            case UPDATE_DISPLAY_NAME:
               profile = new GameProfile(frameBuffer.readUuid(), (String)null);
               if (frameBuffer.readBoolean()) {
                  displayName = (ChatMessage2) frameBuffer.readIdentifier();
               }
               break;
            case REMOVE_PLAYER:
               profile = new GameProfile(frameBuffer.readUuid(), (String)null);
               break;
            default:
               break;
         }

         // Each entry keeps a reference to this packet and is appended in wire order.
         this.entries.add(new PlayerInfoEntry(this, profile, latency, gameMode, displayName));
         ++i;
      }

   }

   /**
    * Used before decoding. The action stays unset until readFrame reads it.
    */
   public Event2() {
      this.entries = Lists.newArrayList();
   }

   /**
    * Builds one entry per player in array order, taking the same fields from each player as the
    * Iterable constructor.
    */
   public Event2(EventType action, ServerPlayer[] players) {
      long key = keyHash ^ (0x2b5cb20fb192b2caL ^ 0x2b5ceb37541546ebL);
      this.entries = Lists.newArrayList();
      this.action = action;
      int length = players.length;
      int i = 0;

      while(i < length) {
         ServerPlayer player = players[i];
         this.entries.add(new PlayerInfoEntry(this, player.getGameProfile(), player.selectedSlot, player.gameModeController.getState(), (ChatMessage2) player.getRespawnPosition()));
         ++i;
      }
   }

   /**
    * Works like the array constructor but walks any Iterable. Each element is cast to
    * ServerPlayer, so any other element type throws ClassCastException.
    */
   public Event2(EventType action, Iterable players) {
      long key = keyHash ^ (0x45e097389c78f2e6L ^ 0x45e099b06f2db4b9L);
      this.entries = Lists.newArrayList();
      this.action = action;
      Iterator iterator = players.iterator();

      while(iterator.hasNext()) {
         ServerPlayer player = (ServerPlayer)iterator.next();
         this.entries.add(new PlayerInfoEntry(this, player.getGameProfile(), player.selectedSlot, player.gameModeController.getState(), (ChatMessage2) player.getRespawnPosition()));
      }

   }

   /**
    * Returns null for a packet made with the no-argument constructor until readFrame has run.
    */
   public EventType getAction() {
      return this.action;
   }
}
