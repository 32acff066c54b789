/*
 * Carries an objective, an update type, a display name and an int value, and sends the value only
 * when the type is not REMOVE. One constructor builds a CHANGE from a Tally's name, owner key and
 * count. Two others build REMOVE frames, one naming a ProgressEntry key and one with an empty
 * display name. readFrame mirrors writeFrame and likewise skips the value for REMOVE.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ScoreboardUpdate implements FrameHandler {
   /**
    * Both strings start empty, so they are not null before readFrame or a constructor sets them.
    */
   private String displayName = "";
   private String objective = "";
   private static final long key = Bootstrap3.create(0x3a7c1400fa8239d4L ^ 0x92db54d125df5d3aL, 0x8bcd680a6b8f7337L ^ 0xa1f0dfa18b959a52L, MethodHandles.lookup().lookupClass()).scale(0x3636a11ec6e4dc45L ^ 0x3636e6932ae33ceaL);
   private UpdateType updateType;
   private int value;

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      // The order is objective, type, display name, then value. It must match the order readFrame
      // reads.
      long k = key ^ (0x84d4aaca83abe056L ^ 0x84d48199bce96b7fL);
      buf.writeString(this.objective);
      buf.writeEnum(this.updateType);
      buf.writeString(this.displayName);
      // a removal carries no value
      if (this.updateType != UpdateType.REMOVE) {
         buf.writeVarInt(this.value);
      }
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   public UpdateType getUpdateType() {
      return this.updateType;
   }

   public String getDisplayName() {
      return this.displayName;
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      long k = key ^ (0x409316508d74e806L ^ 0x4093541bd67c712cL);
      this.objective = buf.readString(337665351 ^ 337665391);
      this.updateType = (UpdateType)buf.readEnum(UpdateType.class);
      this.displayName = buf.readString(675253731 ^ 675253747);
      // On REMOVE, value keeps whatever it held before, which is zero for a fresh instance.
      if (this.updateType != UpdateType.REMOVE) {
         this.value = buf.readVarInt();
      }
   }

   public ScoreboardUpdate() {
   }

   public ScoreboardUpdate(Tally tally) {
      this.objective = tally.getName();
      this.displayName = tally.getOwner().getKey();
      this.value = tally.getCount();
      this.updateType = UpdateType.CHANGE;
   }

   public ScoreboardUpdate(String objective, ProgressEntry entry) {
      this.objective = objective;
      this.displayName = entry.getKey();
      // REMOVE frames set value to zero. It is never sent, but getValue still returns it.
      this.value = -1872137566 ^ -1872137566;
      this.updateType = UpdateType.REMOVE;
   }

   public String getObjective() {
      return this.objective;
   }

   public int getValue() {
      return this.value;
   }

   /**
    * Uses an empty display name, so new ScoreboardUpdate("kills") writes "kills", REMOVE and ""
    * and then stops.
    */
   public ScoreboardUpdate(String objective) {
      this.objective = objective;
      this.displayName = "";
      this.value = -1627136563 ^ -1627136563;
      this.updateType = UpdateType.REMOVE;
   }
}
