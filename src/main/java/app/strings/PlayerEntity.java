package app.strings;

import com.mojang.authlib.GameProfile;

/**
 * The player that this client steers: each tick it reads the movement keys, moves itself with the
 * player's physics, lets the client modules act on the movement event, and tells the server where it
 * is and where it looks through the connection.
 */
public class PlayerEntity extends Player {
   /** The connection to the server, which takes this player's packets. */
   public final Config2 sendQueue;
   private final GameClient client;
   private final MarkerFilter stats;
   /** Whether the player is not shown (invisible); read by the client modules. */
   public boolean hidden;
   /** The yaw and pitch that the movement is sent with; they start as the look, a module may turn them. */
   public float currentRotX;
   public float currentRotY;
   // What the server was last told.
   private double lastReportedX;
   private double lastReportedY;
   private double lastReportedZ;
   private float lastReportedYaw;
   private float lastReportedPitch;
   private boolean wasSneaking;
   private boolean wasSprinting;
   private int ticksSinceReport;
   /** The movement keys as the player reads them each tick. */
   public InputFlags movementInput;

   public PlayerEntity(GameClient client, World world, Config2 sendQueue, MarkerFilter stats, GameProfile profile) {
      super(world, profile);
      this.client = client;
      this.sendQueue = sendQueue;
      this.stats = stats;
      this.movementInput = new Damper(client.settings);
   }

   /** The player's statistics and achievements, as the server last sent them. */
   public MarkerFilter getStats() {
      return this.stats;
   }

   public void sendChatMessage(String message) {
      this.sendQueue.addToSendQueue(new ChatSendPacket(message));
   }

   // Back from the death screen: the player stands still, holds nothing in use, and asks the server to
   // bring it back to life (the server answers with a ModePacket, which makes a new player).
   public void stopAll() {
      this.sendQueue.addToSendQueue(new PayloadPacket(PayloadPacket.Payload.RESPAWN));
      this.moveForward = 0.0F;
      this.moveStrafing = 0.0F;
      this.isJumping = false;
      this.motionX = 0.0D;
      this.motionY = 0.0D;
      this.motionZ = 0.0D;
      this.clearItemInUse();
      this.closeScreen();
   }

   // Closing a window: the server is told which, and closes its side.
   @Override
   public void closeScreen() {
      this.sendQueue.addToSendQueue(new ByteTag2(this.openContainer.windowId));
      super.closeScreen();
   }

   @Override
   public void sendMessage(Node message) {
      this.client.gui.getHistory().addMessage(message);
   }

   // The client moves its own player; the server takes the result.
   @Override
   public boolean isServerWorld() {
      return true;
   }

   // The movement keys: forward and back, left and right, jump and sneak (which slows the movement).
   @Override
   protected void updateEntityActionState() {
      this.movementInput.reset();
      this.moveForward = this.movementInput.angle;
      this.moveStrafing = this.movementInput.speed;
      this.isJumping = this.movementInput.pressed;
      this.setSneaking(this.movementInput.held);
      if (this.isSprinting() && (this.moveForward <= 0.0F || this.isCollidedHorizontally || this.isSneaking())) {
         this.setSprinting(false);
      }
   }

   @Override
   public void onLivingUpdate() {
      double speed = this.getEntityAttribute(Attributes3.movementSpeed).getValue();
      this.setAIMoveSpeed((float) (this.isSprinting() ? speed * 1.3D : speed));
      this.jumpMovementFactor = this.isSprinting() ? 0.026F : 0.02F;
      if (this.abilities.flying) {
         this.jumpMovementFactor = this.isSprinting() ? this.abilities.flySpeed * 2.0F : this.abilities.flySpeed;
      }
      super.onLivingUpdate();
   }

   // Flying: jump rises and sneak sinks, and the height holds without gravity.
   @Override
   public void moveEntityWithHeading(float strafe, float forward) {
      if (!this.abilities.flying || this.ridingEntity != null) {
         super.moveEntityWithHeading(strafe, forward);
         return;
      }
      if (this.isJumping) {
         this.motionY += this.abilities.flySpeed * 3.0F;
      }
      if (this.isSneaking()) {
         this.motionY -= this.abilities.flySpeed * 3.0F;
      }
      this.isJumping = false;
      double motionY = this.motionY;
      super.moveEntityWithHeading(strafe, forward);
      this.motionY = motionY * 0.6D;
      this.fallDistance = 0.0F;
   }

   // The player waits where it is until the server has sent the chunk it stands in.
   @Override
   public void onUpdate() {
      this.hidden = this.isInvisible();
      if (!this.world.isChunkLoaded((int) Math.floor(this.posX) >> 4, (int) Math.floor(this.posZ) >> 4, false)) {
         return;
      }
      super.onUpdate();
      this.sendMovement();
   }

   // Tells the server of sprinting, sneaking, and the position and look where they changed; the
   // modules see the movement event before the packets go and after.
   private void sendMovement() {
      this.currentRotX = this.yaw;
      this.currentRotY = this.pitch;
      Services.instance.getEventBus().post(new ParticleState(true, this.yaw, this.pitch));
      boolean sprinting = this.isSprinting();
      if (sprinting != this.wasSprinting) {
         this.sendQueue.addToSendQueue(new SlotTag(this, sprinting ? SlotTag.Kind.START_SPRINTING : SlotTag.Kind.STOP_SPRINTING));
         this.wasSprinting = sprinting;
      }
      boolean sneaking = this.isSneaking();
      if (sneaking != this.wasSneaking) {
         this.sendQueue.addToSendQueue(new SlotTag(this, sneaking ? SlotTag.Kind.START_SNEAKING : SlotTag.Kind.STOP_SNEAKING));
         this.wasSneaking = sneaking;
      }
      float yaw = this.currentRotX;
      float pitch = this.currentRotY;
      if (this.ridingEntity != null) {
         this.sendQueue.addToSendQueue(new SoundStop(pitch, yaw, this.onGround));
      }
      else {
         double dx = this.posX - this.lastReportedX;
         double dy = this.posY - this.lastReportedY;
         double dz = this.posZ - this.lastReportedZ;
         ++this.ticksSinceReport;
         boolean moved = dx * dx + dy * dy + dz * dz > 9.0E-4D || this.ticksSinceReport >= 20;
         boolean turned = yaw != this.lastReportedYaw || pitch != this.lastReportedPitch;
         // The position packets take y first (their fields are named so).
         if (moved && turned) {
            this.sendQueue.addToSendQueue(new SoundPosition(this.posY, this.posX, this.posZ, pitch, yaw, this.onGround));
         }
         else if (moved) {
            this.sendQueue.addToSendQueue(new PositionPacket(this.posY, this.posX, this.posZ, this.onGround));
         }
         else if (turned) {
            this.sendQueue.addToSendQueue(new SoundStop(pitch, yaw, this.onGround));
         }
         else {
            this.sendQueue.addToSendQueue(new MobEntity2(this.onGround));
         }
         if (moved) {
            this.lastReportedX = this.posX;
            this.lastReportedY = this.posY;
            this.lastReportedZ = this.posZ;
            this.ticksSinceReport = 0;
         }
         if (turned) {
            this.lastReportedYaw = yaw;
            this.lastReportedPitch = pitch;
         }
      }
      Services.instance.getEventBus().post(new ParticleState(false, yaw, pitch));
   }
}
