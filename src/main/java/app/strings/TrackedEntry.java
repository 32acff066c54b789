package app.strings;

import java.util.HashSet;
import java.util.Set;

/**
 * The server's record of one entity that players may see: which players track it, and where they last heard it was.
 * Players within range get a spawn packet; while they track it they get its moves and velocity; out of range they
 * are told to drop it.
 */
public class TrackedEntry {
   // Kinds of non-living entity named in the spawn packet (Horse is the item frame; paintings have their own packet).
   static final Class[] SPAWN_KINDS = {Boat.class, Creeper.class, Creature2.class, ArrowEntity.class, Ghast.class, ThrownProjectile.class,
         Blaze.class, Slime.class, WanderingMob2.class, Sheep.class, ExperienceDropper.class, FishHook.class, EndCrystal.class, Horse.class,
         EnderEye.class, Bat.class, DroppedItemEntity.class, MinecartEntity.class, SpawnEffect.class, LeashKnotEntity.class};

   public final Entity2 entity;
   private final int range;
   private final int updateFrequency;
   private final boolean sendVelocityUpdates;
   private final Set<ServerPlayer> trackingPlayers = new HashSet<>();
   /** Set in the ticks when the entity moved far enough for the tracking players to be checked again. */
   public boolean visible;
   private boolean firstUpdateDone;
   private double lastCheckX;
   private double lastCheckY;
   private double lastCheckZ;
   private int lastX;
   private int lastY;
   private int lastZ;
   private int lastYaw;
   private int lastPitch;
   private int lastHeadYaw;
   private double lastMotionX;
   private double lastMotionY;
   private double lastMotionZ;
   private int ticks;

   public TrackedEntry(Entity2 entity, int range, int updateFrequency, boolean sendVelocityUpdates) {
      this.entity = entity;
      this.range = range;
      this.updateFrequency = updateFrequency;
      this.sendVelocityUpdates = sendVelocityUpdates;
      this.lastX = (int) Math.floor(entity.posX * 32.0D);
      this.lastY = (int) Math.floor(entity.posY * 32.0D);
      this.lastZ = (int) Math.floor(entity.posZ * 32.0D);
      this.lastYaw = (int) Math.floor(entity.yaw * 256.0F / 360.0F);
      this.lastPitch = (int) Math.floor(entity.pitch * 256.0F / 360.0F);
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof TrackedEntry && ((TrackedEntry) other).entity.getEntityId() == this.entity.getEntityId();
   }

   @Override
   public int hashCode() {
      return this.entity.getEntityId();
   }

   /** Sends the packet to every player that tracks the entity. */
   public void sendUpdate(Packet packet) {
      for (ServerPlayer player : this.trackingPlayers) {
         player.connection.sendPacket(packet);
      }
   }

   /** Sends the packet to the tracking players, and to the entity itself when it is a player. */
   public void sendPacket(Packet packet) {
      this.sendUpdate(packet);
      if (this.entity instanceof ServerPlayer) {
         ((ServerPlayer) this.entity).connection.sendPacket(packet);
      }
   }

   /** Tells every tracking player that the entity is gone. */
   public void stop() {
      Packet destroy = new DestroyEntitiesPacket(new int[] {this.entity.getEntityId()});
      this.sendUpdate(destroy);
      this.trackingPlayers.clear();
   }

   /** Stops tracking for one player and tells it the entity is gone. */
   public void removeFor(ServerPlayer player) {
      if (this.trackingPlayers.remove(player)) {
         player.connection.sendPacket(new DestroyEntitiesPacket(new int[] {this.entity.getEntityId()}));
      }
   }

   /** Starts tracking for a player that came within range, or stops it for one that left. */
   public void refreshFor(ServerPlayer player) {
      if (player == this.entity) {
         return;
      }
      double dx = player.posX - this.lastX / 32.0D;
      double dz = player.posZ - this.lastZ / 32.0D;
      if (dx >= -this.range && dx <= this.range && dz >= -this.range && dz <= this.range) {
         if (this.trackingPlayers.add(player)) {
            player.connection.sendPacket(createSpawnPacket(this.entity));
            // Mobs and players bring their watched data in the spawn packet; objects get it after.
            if (!(this.entity instanceof LivingEntity)) {
               player.connection.sendPacket(new PacketItemList(this.entity.getEntityId(), this.entity.getDataWatcher(), true));
            }
            if (this.sendVelocityUpdates || this.entity instanceof LivingEntity) {
               player.connection.sendPacket(new EntityVelocityPacket(this.entity));
            }
         }
      } else {
         this.removeFor(player);
      }
   }

   /** Checks every player of the entity's world. */
   public void updateTracking(int tick) {
      for (Object player : this.entity.world.players) {
         if (player instanceof ServerPlayer) {
            this.refreshFor((ServerPlayer) player);
         }
      }
   }

   /** Runs once a tick: checks the players again when the entity moved, and sends its moves every few ticks. */
   public void tick(int tick) {
      this.visible = false;
      double movedX = this.entity.posX - this.lastCheckX;
      double movedY = this.entity.posY - this.lastCheckY;
      double movedZ = this.entity.posZ - this.lastCheckZ;
      if (!this.firstUpdateDone || movedX * movedX + movedY * movedY + movedZ * movedZ > 16.0D) {
         this.lastCheckX = this.entity.posX;
         this.lastCheckY = this.entity.posY;
         this.lastCheckZ = this.entity.posZ;
         this.firstUpdateDone = true;
         this.visible = true;
         this.updateTracking(tick);
      }
      if (this.ticks % this.updateFrequency == 0 || this.entity.velocityChanged) {
         int x = (int) Math.floor(this.entity.posX * 32.0D);
         int y = (int) Math.floor(this.entity.posY * 32.0D);
         int z = (int) Math.floor(this.entity.posZ * 32.0D);
         int yaw = (int) Math.floor(this.entity.yaw * 256.0F / 360.0F);
         int pitch = (int) Math.floor(this.entity.pitch * 256.0F / 360.0F);
         if (x != this.lastX || y != this.lastY || z != this.lastZ || yaw != this.lastYaw || pitch != this.lastPitch) {
            this.sendUpdate(new PacketPosition(this.entity));
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
            this.lastYaw = yaw;
            this.lastPitch = pitch;
         }
         int headYaw = this.entity instanceof LivingEntity ? (int) Math.floor(((LivingEntity) this.entity).getRotationYawHead() * 256.0F / 360.0F) : 0;
         if (headYaw != this.lastHeadYaw) {
            this.sendUpdate(new WindowProperty(this.entity, headYaw));
            this.lastHeadYaw = headYaw;
         }
         if (this.sendVelocityUpdates) {
            double dmx = this.entity.motionX - this.lastMotionX;
            double dmy = this.entity.motionY - this.lastMotionY;
            double dmz = this.entity.motionZ - this.lastMotionZ;
            if (dmx * dmx + dmy * dmy + dmz * dmz > 4.0E-4D) {
               this.lastMotionX = this.entity.motionX;
               this.lastMotionY = this.entity.motionY;
               this.lastMotionZ = this.entity.motionZ;
               this.sendUpdate(new EntityVelocityPacket(this.entity));
            }
         }
      }
      if (this.entity.getDataWatcher().isDirty()) {
         this.sendPacket(new PacketItemList(this.entity.getEntityId(), this.entity.getDataWatcher(), false));
      }
      if (this.entity.velocityChanged) {
         this.sendPacket(new EntityVelocityPacket(this.entity));
         this.entity.velocityChanged = false;
      }
      this.ticks++;
   }

   /**
    * The packet that makes the entity appear on a client. An object's data is a minecart's kind, a
    * falling block's state, the way an item frame faces or an arrow's shooter (id + 1); data above 0
    * brings the velocity (an arrow's flight, which no later packet sends).
    */
   static Packet createSpawnPacket(Entity2 entity) {
      if (entity instanceof Player) {
         return new EntitySpawn((Player) entity);
      }
      if (entity instanceof Baby) {
         return new SpawnExpOrbPacket((Baby) entity);
      }
      if (entity instanceof LivingEntity) {
         return new SpawnMobPacket((LivingEntity) entity);
      }
      if (entity instanceof VariantEntity) {
         return new NamedEntitySpawnPacket((VariantEntity) entity);
      }
      for (int kind = 0; kind < SPAWN_KINDS.length; kind++) {
         if (SPAWN_KINDS[kind].isInstance(entity)) {
            int data = entity instanceof Creature2 ? ((Creature2) entity).getMinecartType().ordinal()
                  : entity instanceof MinecartEntity ? Block.getStateId(((MinecartEntity) entity).getDisplayedBlock())
                  : entity instanceof Horse ? ((Horse) entity).type.getHorizontalIndex()
                  : entity instanceof ArrowEntity && ((ArrowEntity) entity).shooter != null ? ((ArrowEntity) entity).shooter.getEntityId() + 1 : 0;
            return new SpawnEntityPacket(entity, kind + 1, data);
         }
      }
      throw new IllegalArgumentException("No spawn packet for an entity of " + entity.getClass());
   }
}
