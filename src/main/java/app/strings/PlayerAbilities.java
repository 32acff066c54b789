package app.strings;

/** What a player may do: take no damage, fly, build instantly in creative mode, edit the world; and how fast it flies and walks. */
public class PlayerAbilities {
   public boolean invulnerable;
   public boolean flying;
   public boolean allowFlying;
   public boolean creative;
   public boolean allowEdit = true;
   public float flySpeed = 0.05F;
   public float walkSpeed = 0.1F;

   public void writeToNbt(CompoundTag tag) {
      CompoundTag abilities = new CompoundTag();
      abilities.putBoolean("invulnerable", this.invulnerable);
      abilities.putBoolean("flying", this.flying);
      abilities.putBoolean("mayfly", this.allowFlying);
      abilities.putBoolean("instabuild", this.creative);
      abilities.putBoolean("mayBuild", this.allowEdit);
      abilities.putFloat("flySpeed", this.flySpeed);
      abilities.putFloat("walkSpeed", this.walkSpeed);
      tag.put("abilities", abilities);
   }

   public void readFromNbt(CompoundTag tag) {
      if (tag.hasKey("abilities")) {
         CompoundTag abilities = tag.getCompound("abilities");
         this.invulnerable = abilities.getBoolean("invulnerable");
         this.flying = abilities.getBoolean("flying");
         this.allowFlying = abilities.getBoolean("mayfly");
         this.creative = abilities.getBoolean("instabuild");
         this.allowEdit = abilities.getBoolean("mayBuild");
         this.flySpeed = abilities.getFloat("flySpeed");
         this.walkSpeed = abilities.getFloat("walkSpeed");
      }
   }
}
