/*
 * Draws the local player's first-person view. This covers full-view overlays for being inside an
 * opaque block, underwater or on fire, and the held item, map or bare arm, each placed by a chain
 * of GL matrix transforms. updateEquippedItem runs once per tick and moves equipProgress toward 0
 * while the selected stack differs from heldItem and toward 1 otherwise; heldItem is swapped once
 * the value drops below 0.1. renderOverlayFrame blends prevEquipProgress and equipProgress with
 * partialTicks to lower and raise the item smoothly. The texture paths and the fire sprite name
 * come from a DES-decrypted string table, resolved on first use through mutable call sites that
 * then keep the result.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class HeldItemRenderer {
   /**
    * Supplies the player's entity renderer, which draws the bare arm and the arms that hold a map.
    */
   private final EntityRenderManager modelRegistry;
   /**
    * Stack currently drawn, or null for an empty hand; it can lag behind the inventory until the
    * equip animation falls below 0.1.
    */
   private ItemStack heldItem;
   /**
    * Equip height in the range 0 to 1, where 1 is fully raised; each tick moves it by at most 0.4.
    */
   private float equipProgress;
   /**
    * Value of equipProgress at the start of the current tick, used as the lower end of the
    * per-frame interpolation.
    */
   private float prevEquipProgress;
   private final GameClient context;
   private final LayerPipeline itemRenderer;
   /**
    * Hotbar slot that heldItem came from, compared with the current slot so the reequip hook is
    * told whether the slot changed.
    */
   private int lastSlot;
   private static final ResourceIdentifier mapBackgroundTexture;
   private static final ResourceIdentifier overlayTexture;
   /**
    * Per-thread cipher, key factory and zero IV, keyed by thread id, so each thread builds these
    * once and reuses them in decryptString.
    */
   private static final Map<Long, Object[]> cipherCache;
   /**
    * Key material computed once at class load; the static initializer and the string-resolving
    * methods XOR it with constants to form their DES keys.
    */
   private static final long keySeed = Bootstrap3.of(0x89e45d34f991eaefL ^ 0x2e76c0cf556e97ceL,
         0xb4efc7d0c26d9c5aL ^ 0x3b3fae825150873cL, MethodHandles.lookup().lookupClass())
         .derive(0x7c33298f31a9bf21L ^ 0x7c3382864a6e2e0fL);
   /**
    * Output of the first decryption pass in the static initializer; decryptString turns each entry
    * back into ISO-8859-1 bytes and decrypts it again with the key its caller passes.
    */
   private static final String[] encryptedStrings;
   /**
    * Lazily filled results of decryptString, indexed like encryptedStrings, so each slot is
    * normally decrypted only once.
    */
   private static final String[] decryptedStrings;

   // Decrypts the string table and resolves the texture locations.
   static {
      try {
         long seed = keySeed ^ 0x1693A562D71DL;
         cipherCache = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Splits the 64-bit seed into 8 key bytes, most significant first: shifting left by 8k
         // and then unsigned-right by 56 isolates byte k, so a seed of 0x0102030405060708 gives
         // the bytes 01 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);
         for(int k = 1; k < 8; ++k) {
            keyBytes[k] = (byte)(seed << k * 8 >>> 56);
         }

         // CBC with an all-zero IV; decryptString must use the same IV for the second pass.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[3];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         // The packed table is a run of chunks: the first is 48 chars long, and after each chunk
         // the char at the next position gives the length of the following chunk. For example, the
         // first chunk covers [0,48); if 48 is below the length, chunkLength becomes charAt(48)
         // and the next chunk starts at 49.
         int chunkLength = 48;
         int offset = -1;
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char to exactly one byte in 0 to 255, so the ciphertext
            // round-trips through the String unchanged.
            strings[count++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) >= dataLength) {
               break;
            }

            chunkLength = data.charAt(offset);
         }

         encryptedStrings = strings;
         decryptedStrings = new String[3];
         // The (id, key) pair picks the table slot and carries the second-pass key; mixing in seed
         // makes that key depend on keySeed.
         mapBackgroundTexture = new ResourceIdentifier(mapBackgroundTexturePath(29773, 0x4559095f50bd8c80L ^ 0x17ae9a3e0215e6fL ^ seed));
         overlayTexture = new ResourceIdentifier(overlayTexturePath(23253, 0xb52dcfefb144881dL ^ 0xaf1e67d0e4f9f469L ^ seed));
      } catch (Throwable thrown) {
         // Lets a checked exception leave the initializer unwrapped; the JVM then reports any
         // non-Error failure as ExceptionInInitializerError, and the class becomes unusable.
         throw rethrow(thrown);
      }
   }

   public HeldItemRenderer(GameClient client) {
      // Starts at -1 so the first slot comparison in updateEquippedItem counts as a slot change.
      this.lastSlot = -1;
      this.context = client;
      this.modelRegistry = client.getRenderManager();
      this.itemRenderer = client.getRenderManager().getItemRenderer();
   }

   /**
    * Bow-draw pose, applied after applyBlockTransform. Draw time is the use duration minus the
    * remaining use ticks; pull = (s² + 2s)/3 for s seconds, capped at 1. For example, 10 ticks
    * gives s = 0.5 and pull ≈ 0.42, and 20 ticks gives pull = 1.
    */
   private void applyUseTransform(float partialTicks, Player player) {
      GlStateManager.rotate(-18.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(-12.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(-8.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.translate(-0.9F, 0.2F, 0.0F);
      float usedTicks = (float)this.heldItem.getMaxItemUseDuration() - ((float)player.getItemInUseCount() - partialTicks + 1.0F);
      float usedSeconds = usedTicks / 20.0F;
      float pull = (usedSeconds * usedSeconds + usedSeconds * 2.0F) / 3.0F;
      if(pull > 1.0F) {
         pull = 1.0F;
      }

      // Past 10% pull the item trembles vertically by a sine of draw time; the wobble grows with
      // pull and is only 0.01 units per unit of shake.
      if(pull > 0.1F) {
         float shake = MathHelper.fastSin((usedTicks - 0.1F) * 1.3F);
         float shakeScale = pull - 0.1F;
         float shakeOffset = shake * shakeScale;
         GlStateManager.translate(shakeOffset * 0.0F, shakeOffset * 0.01F, shakeOffset * 0.0F);
      }

      GlStateManager.translate(pull * 0.0F, pull * 0.0F, pull * 0.1F);
      // Stretches the item along z by up to 20% at full pull.
      GlStateManager.scale(1.0F, 1.0F, 1.0F + pull * 0.2F);
   }

   /**
    * Draws overlays that cover the view, with alpha testing off for the whole method; Flags.mode()
    * selects the path.
    */
   public void renderFirstPersonView(float partialTicks) {
      int mode = Flags.mode();
      GlStateManager.disableAlpha();
      boolean insideBlock = this.context.player.isEntityInsideOpaqueBlock();
      if(mode == 0) {
         if(insideBlock) {
            BlockPos pos = new BlockPos(this.context.player);
            BlockState state = this.context.world.getBlockState(pos);
            Player player = this.context.player;

            // Samples eight corners of a small box at eye height: bit 0 of the corner picks the ±x
            // side, bit 1 the ±y side and bit 2 the ±z side. For example, corner 5 (binary 101) is
            // +x, -y, +z. The last visually opaque corner found supplies the overlay block.
            for(int corner = 0; corner < 8; ++corner) {
               double x = player.posX + (double)(((float)(corner >> 0 & 1) - 0.5F) * player.width * 0.8F);
               double y = player.posY + (double)(((float)(corner >> 1 & 1) - 0.5F) * 0.1F);
               double z = player.posZ + (double)(((float)(corner >> 2 & 1) - 0.5F) * player.width * 0.8F);
               pos = new BlockPos(x, y + (double)player.getEyeHeight(), z);
               BlockState cornerState = this.context.world.getBlockState(pos);
               if(cornerState.getBlock().isVisuallyOpaque()) {
                  state = cornerState;
               }
            }

            if(state.getBlock().getRenderType() != -1) {
               Object overlayType = Dispatcher.getFieldValue(Dispatcher.blockOverlayType);
               // Each overlay is drawn only when the matching Dispatcher hook call returns false;
               // a true result suppresses the default drawing.
               if(!Dispatcher.callBoolean(Dispatcher.blockOverlayHook, new Object[]{this.context.player, partialTicks, overlayType, state, pos})) {
                  this.renderShadowQuad(partialTicks, this.context.getBlockRendererDispatcher().getStore().getTexture(state));
               }
            }
         }

         if(!this.context.player.isSpectator()) {
            if(this.context.player.isInsideOfWater() && !Dispatcher.callBoolean(Dispatcher.waterOverlayHook, new Object[]{this.context.player, partialTicks})) {
               this.renderWaterOverlay(partialTicks);
            }

            if(this.context.player.isBurning() && !Dispatcher.callBoolean(Dispatcher.fireOverlayHook, new Object[]{this.context.player, partialTicks})) {
               this.renderFireOverlay(partialTicks);
            }
         }
      } else if(!insideBlock) {
         // a non-zero mode skips the block and water overlays
         this.renderFireOverlay(partialTicks);
      }

      // Restores the alpha test disabled at the top, on every path.
      GlStateManager.enableAlpha();
   }

   /**
    * Extra rotation for the blocking pose, stacked on top of applyBlockTransform.
    */
   private void applyBlockSwingFallback() {
      GlStateManager.translate(-0.5F, 0.2F, 0.0F);
      GlStateManager.rotate(30.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(-80.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(60.0F, 0.0F, 1.0F, 0.0F);
   }

   public void renderItem(LivingEntity entity, ItemStack itemStack, ItemTransforms.DisplayTransform transform) {
      this.renderHeldItem(entity, itemStack, transform);
   }

   /**
    * A null stack draws nothing and leaves the GL state untouched. Items drawn in 3D are scaled by
    * two, and translucent block items are drawn without depth writes so they don't hide what lies
    * behind them.
    */
   public void renderHeldItem(LivingEntity entity, ItemStack itemStack, ItemTransforms.DisplayTransform transform) {
      if(itemStack != null) {
         Block block = Block.getBlockFromItem(itemStack.getItem());
         GlStateManager.pushMatrix();
         if(this.itemRenderer.shouldRenderIn3D(itemStack)) {
            GlStateManager.scale(2.0F, 2.0F, 2.0F);
            if(this.isTranslucentBlock(block)) {
               GlStateManager.depthMask(false);
            }
         }

         this.itemRenderer.renderItem(itemStack, entity, transform);
         // Depth writes are turned back on for any translucent block, whether or not they were
         // turned off above.
         if(this.isTranslucentBlock(block)) {
            GlStateManager.depthMask(true);
         }

         GlStateManager.popMatrix();
      }

   }

   private boolean isTranslucentBlock(Block block) {
      return block != null && block.getBlockLayer() == EnumBlockRenderType.TRANSLUCENT;
   }

   /**
    * Base right-hand pose shared by most item paths: equipOffset 1 lowers the item by 0.6. The
    * swing angles use sin(p²π) and sin(√p·π), both zero at p = 0 and p = 1. At p = 0.25 the second
    * reaches 1, giving -20° about z and -80° about x, while the first is only about 0.2.
    */
   private void applyBlockTransform(float equipOffset, float swingProgress) {
      GlStateManager.translate(0.56F, -0.52F, -0.71999997F);
      GlStateManager.translate(0.0F, equipOffset * -0.6F, 0.0F);
      GlStateManager.rotate(45.0F, 0.0F, 1.0F, 0.0F);
      float swingSin = MathHelper.fastSin(swingProgress * swingProgress * 3.1415927F);
      float swingRootSin = MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F);
      GlStateManager.rotate(swingSin * -20.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(swingRootSin * -20.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(swingRootSin * -80.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.scale(0.4F, 0.4F, 0.4F);
   }

   /**
    * After a reset, ticks raise the item again by at most 0.4 each: 0, 0.4, 0.8, 1.0.
    */
   public void resetEquipProgress() {
      this.equipProgress = 0.0F;
   }

   public void clearEquipProgress() {
      this.equipProgress = 0.0F;
   }

   private void applyBrightness(Player player) {
      // The packed light value carries two 16-bit halves; the low half and the high half become
      // the two lightmap coordinates below.
      int light = this.context.world.getLightLevel(new BlockPos(player.posX, player.posY + player.getEyeHeight(), player.posZ), 0);
      if(Config.isDynamicLights()) {
         light = LightCache.applyEntityLevel(this.context.getRenderViewEntity(), light);
      }

      OpenGlHelper.setLightmap(OpenGlHelper.lightmapTexUnit, light & 65535, light >> 16);
   }

   /**
    * Per-frame hand pass. Light direction, brightness and sway are set first, and the item
    * transforms happen inside the push/pop so they don't leak. For example, prev 0.4, current 0.8
    * and partialTicks 0.5 give progress 0.6 and equipOffset 0.4, which lowers the item by 0.24 in
    * applyBlockTransform.
    */
   public void renderOverlayFrame(float partialTicks) {
      float equipOffset = 1.0F - (this.prevEquipProgress + (this.equipProgress - this.prevEquipProgress) * partialTicks);
      Player player = this.context.player;
      float swingProgress = player.getSwingProgress(partialTicks);
      float pitch = player.prevPitch + (player.pitch - player.prevPitch) * partialTicks;
      float yaw = player.prevYaw + (player.yaw - player.prevYaw) * partialTicks;
      this.applyPitchYaw(pitch, yaw);
      this.applyBrightness(player);
      this.applySwayTransform(player, partialTicks);
      GlStateManager.enableRescaleNormal();
      GlStateManager.pushMatrix();
      if(this.heldItem != null) {
         // ChunkDecorator items take the map path, which draws both arms and the map itself.
         if(this.heldItem.getItem() instanceof ChunkDecorator) {
            this.renderMapInHand(player, pitch, equipOffset, swingProgress);
         } else if(player.getItemInUseCount() > 0 || player.isUsingItem()) {
            EffectCategory useAction = this.heldItem.getItemUseAction();
            // EAT and DRINK add the food bob before the base pose; BLOCK and BOW add their pose
            // after it. Other actions apply no pose, so the item keeps only the sway.
            switch(useAction) {
            case NONE:
               this.applyBlockTransform(equipOffset, swingProgress);
               break;
            case EAT:
            case DRINK:
               this.applyEquipOffset(player, partialTicks);
               this.applyBlockTransform(equipOffset, swingProgress);
               break;
            case BLOCK:
               this.applyBlockTransform(equipOffset, swingProgress);
               this.applyBlockSwingFallback();
               break;
            case BOW:
               this.applyBlockTransform(equipOffset, swingProgress);
               this.applyUseTransform(partialTicks, player);
               break;
            default:
               break;
            }
         } else {
            // When no item is in use, the mining bob is layered under the base pose.
            this.applyMiningTransform(swingProgress);
            this.applyBlockTransform(equipOffset, swingProgress);
         }

         this.renderHeldItem(player, this.heldItem, ItemTransforms.DisplayTransform.FIRST_PERSON);
      } else if(!player.isInvisible()) {
         this.renderFirstPersonSwing(player, equipOffset, swingProgress);
      }

      GlStateManager.popMatrix();
      GlStateManager.disableRescaleNormal();
      // Undoes the lighting that applyPitchYaw set up for this frame.
      Lighting.disableLighting();
   }

   /**
    * Swing bob. At p = 0.25: x = -0.4·sin(π/2) = -0.4, y = 0.2·sin(π) = 0, z = -0.2·sin(π/4) ≈
    * -0.14.
    */
   private void applyMiningTransform(float swingProgress) {
      GlStateManager.translate(-0.4F * MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F), 0.2F * MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F * 2.0F), -0.2F * MathHelper.fastSin(swingProgress * 3.1415927F));
   }

   /**
    * Bare-arm pose: the same bob shape as applyMiningTransform with larger amplitudes, then a
    * fixed arm orientation. It binds the texture Codec.selectFor returns for the player's UUID and
    * draws through the player's renderer, which must be a TileEntityRenderer or the cast fails.
    */
   private void renderFirstPersonSwing(Player player, float equipOffset, float swingProgress) {
      GlStateManager.translate(-0.3F * MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F), 0.4F * MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F * 2.0F), -0.4F * MathHelper.fastSin(swingProgress * 3.1415927F));
      GlStateManager.translate(0.64000005F, -0.6F, -0.71999997F);
      GlStateManager.translate(0.0F, equipOffset * -0.6F, 0.0F);
      GlStateManager.rotate(45.0F, 0.0F, 1.0F, 0.0F);
      float swingSin = MathHelper.fastSin(swingProgress * swingProgress * 3.1415927F);
      float swingRootSin = MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F);
      GlStateManager.rotate(swingRootSin * 70.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(swingSin * -20.0F, 0.0F, 0.0F, 1.0F);
      this.context.getTextureManager().bindTexture(Codec.selectFor(player.getUniqueID()));
      GlStateManager.translate(-1.0F, 3.6F, 3.5F);
      GlStateManager.rotate(120.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(200.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(-135.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.scale(1.0F, 1.0F, 1.0F);
      GlStateManager.translate(5.6F, 0.0F, 0.0F);
      TileEntityRenderer playerRenderer = (TileEntityRenderer)this.modelRegistry.getEntityRenderer(this.context.player);
      playerRenderer.renderItem(this.context.player);
   }

   private void applySwayTransform(Player player, float partialTicks) {
      // the player keeps no lagging arm angles: the arm follows the view of the last tick
      float armPitch = player.prevPitch;
      float armYaw = player.prevYaw;
      // Tilts by a tenth of the change since last tick; for example, turning 20° in one tick tilts
      // the arm 2°.
      GlStateManager.rotate((player.pitch - armPitch) * 0.1F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate((player.yaw - armYaw) * 0.1F, 0.0F, 1.0F, 0.0F);
   }

   /**
    * The rotation exists only inside this push/pop, so it affects just the light directions set by
    * setupLighting; the model matrix comes back unchanged.
    */
   private void applyPitchYaw(float pitch, float yaw) {
      GlStateManager.pushMatrix();
      GlStateManager.rotate(pitch, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(yaw, 0.0F, 1.0F, 0.0F);
      Lighting.setupLighting();
      GlStateManager.popMatrix();
   }

   /**
    * Eating and drinking pose. The remaining fraction starts near 1 and falls to 0 as use ends.
    * The bob |0.1·cos(tπ/4)| repeats every 4 ticks but is held at 0 during the first 20% of use.
    */
   private void applyEquipOffset(Player player, float partialTicks) {
      float ticksLeft = (float)player.getItemInUseCount() - partialTicks + 1.0F;
      float leftFraction = ticksLeft / (float)this.heldItem.getMaxItemUseDuration();
      float bob = MathHelper.absFloat(MathHelper.cos(ticksLeft / 4.0F * 3.1415927F) * 0.1F);
      if(leftFraction >= 0.8F) {
         bob = 0.0F;
      }

      GlStateManager.translate(0.0F, bob, 0.0F);
      // The exponent 27 makes the lift almost immediate: at fraction 0.9, 0.9^27 ≈ 0.058, so lift
      // ≈ 0.94 of the full 90° turn.
      float lift = 1.0F - (float)Math.pow((double)leftFraction, 27.0D);
      GlStateManager.translate(lift * 0.6F, lift * -0.5F, lift * 0.0F);
      GlStateManager.rotate(lift * 90.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(lift * 10.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(lift * 30.0F, 0.0F, 0.0F, 1.0F);
   }

   /**
    * Binds the player's texture, then draws both arms in their map-holding poses unless the player
    * is invisible.
    */
   private void renderHandItem(Player player) {
      this.context.getTextureManager().bindTexture(Codec.selectFor(player.getUniqueID()));
      TileEntityRenderer playerRenderer = (TileEntityRenderer)this.modelRegistry.getEntityRenderer(this.context.player);
      if(!player.isInvisible()) {
         this.renderItemInHand(playerRenderer);
         this.renderItemWithSwing(playerRenderer);
      }

   }

   /**
    * Map pose: swing bob, then a lift and tilt from getMapAngle, then both arms drawn in this
    * frame. After that come the swing rotations and a 1/64 scale, so the 128-unit map area spans 2
    * units.
    */
   private void renderMapInHand(Player player, float pitch, float equipOffset, float swingProgress) {
      GlStateManager.translate(-0.4F * MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F), 0.2F * MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F * 2.0F), -0.2F * MathHelper.fastSin(swingProgress * 3.1415927F));
      float mapAngle = this.getMapAngle(pitch);
      GlStateManager.translate(0.0F, 0.04F, -0.72F);
      GlStateManager.translate(0.0F, equipOffset * -1.2F, 0.0F);
      GlStateManager.translate(0.0F, mapAngle * -0.5F, 0.0F);
      GlStateManager.rotate(90.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(mapAngle * -85.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(0.0F, 1.0F, 0.0F, 0.0F);
      this.renderHandItem(player);
      float swingSin = MathHelper.fastSin(swingProgress * swingProgress * 3.1415927F);
      float swingRootSin = MathHelper.fastSin(MathHelper.sqrt(swingProgress) * 3.1415927F);
      GlStateManager.rotate(swingSin * -20.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(swingRootSin * -20.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(swingRootSin * -80.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.scale(0.38F, 0.38F, 0.38F);
      GlStateManager.rotate(90.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(180.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(0.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.translate(-1.0F, -1.0F, 0.0F);
      GlStateManager.scale(0.015625F, 0.015625F, 0.015625F);
      this.context.getTextureManager().bindTexture(mapBackgroundTexture);
      Tessellator tessellator = Tessellator.getDefault();
      BufferBuilder buffer = tessellator.getData();
      GL11.glNormal3f(0.0F, 0.0F, -1.0F);
      buffer.beginDefault();
      // Four corner vertices with UVs 0 to 1 cover -7 to 135, leaving a 7-unit border of
      // background around the 0 to 128 map area.
      buffer.addTexturedQuad(-7.0D, 135.0D, 0.0D, 0.0D, 1.0D);
      buffer.addTexturedQuad(135.0D, 135.0D, 0.0D, 1.0D, 1.0D);
      buffer.addTexturedQuad(135.0D, -7.0D, 0.0D, 1.0D, 0.0D);
      buffer.addTexturedQuad(-7.0D, -7.0D, 0.0D, 0.0D, 0.0D);
      tessellator.process();
      // Map contents are drawn over the background only when the item yields map data for this
      // world.
      MapState mapData = Items.filledMap.getChunkData(this.heldItem, this.context.world);
      if(mapData != null) {
         this.context.screenRenderer.getMapRenderer().renderMap(mapData, false);
      }

   }

   /**
    * Draws two fire sprites side by side with depth testing set to GL_ALWAYS (519) and depth
    * writes off, so they show over everything; depth testing returns to GL_LEQUAL (515) at the
    * end. The blend setup is source alpha over one-minus-source-alpha for color, and one/zero for
    * alpha.
    */
   private void renderFireOverlay(float partialTicks) {
      Tessellator tessellator = Tessellator.getDefault();
      BufferBuilder buffer = tessellator.getData();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 0.9F);
      GlStateManager.depthFunc(519);
      GlStateManager.depthMask(false);
      GlStateManager.enableBlend();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      float size = 1.0F;

      // Side 0 sits at x = +0.24 and turns -10°; side 1 sits at x = -0.24 and turns +10°, so the
      // two flames lean toward each other.
      for(int side = 0; side < 2; ++side) {
         GlStateManager.pushMatrix();
         // The two 0x1693A562D71DL terms cancel, as do the two 0x3FA6C61E3DC2L terms, leaving the
         // first two constants XORed with keySeed. The call site keeps the resolved name after the
         // first pass.
         TileLayer sprite = this.context.getTextureMap().resolveName(spriteName(877, 0x336dedcb2bb7d5a8L ^ 0x1d65fe3ba30dc7fcL ^ keySeed ^ 0x1693A562D71DL ^ 0x1693A562D71DL ^ 0x3FA6C61E3DC2L ^ 0x3FA6C61E3DC2L));
         this.context.getTextureManager().bindTexture(TileMap2.rootKey);
         float minU = sprite.getLeft();
         float maxU = sprite.getRight();
         float minV = sprite.getTop();
         float maxV = sprite.getBottom();
         // With size 1 the quad spans -0.5 to 0.5 in x and y; swapping minU and maxU mirrors the
         // sprite horizontally.
         float left = (0.0F - size) / 2.0F;
         float right = left + size;
         float bottom = 0.0F - size / 2.0F;
         float top = bottom + size;
         float depth = -0.5F;
         GlStateManager.translate(-(side * 2 - 1) * 0.24F, -0.3F, 0.0F);
         GlStateManager.rotate((float)(side * 2 - 1) * 10.0F, 0.0F, 1.0F, 0.0F);
         buffer.beginDefault();
         buffer.addTexturedQuad((double)left, (double)bottom, (double)depth, (double)maxU, (double)maxV);
         buffer.addTexturedQuad((double)right, (double)bottom, (double)depth, (double)minU, (double)maxV);
         buffer.addTexturedQuad((double)right, (double)top, (double)depth, (double)minU, (double)minV);
         buffer.addTexturedQuad((double)left, (double)top, (double)depth, (double)maxU, (double)minV);
         tessellator.process();
         GlStateManager.popMatrix();
      }

      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.disableBlend();
      GlStateManager.depthMask(true);
      GlStateManager.depthFunc(515);
   }

   /**
    * Fixed pose for one arm holding the map, drawn through the renderer's renderItem and isolated
    * by push/pop.
    */
   private void renderItemInHand(TileEntityRenderer playerRenderer) {
      GlStateManager.pushMatrix();
      GlStateManager.rotate(54.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(64.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(-62.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.translate(0.25F, -0.85F, 0.75F);
      playerRenderer.renderItem(this.context.player);
      GlStateManager.popMatrix();
   }

   /**
    * Fixed pose for the other map-holding arm, drawn through renderOffhandItem.
    */
   private void renderItemWithSwing(TileEntityRenderer playerRenderer) {
      GlStateManager.pushMatrix();
      GlStateManager.rotate(92.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(45.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(41.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.translate(-0.3F, -1.1F, 0.45F);
      playerRenderer.renderOffhandItem(this.context.player);
      GlStateManager.popMatrix();
   }

   /**
    * Maps pitch to a 0 to 1 ease. At pitch 0, tilt 1.1 is clamped to 1, giving 1. At pitch 45,
    * tilt 0.1 gives (1 - cos(0.1π))/2 ≈ 0.025. At pitch 49.5 or more the result is 0.
    */
   private float getMapAngle(float pitch) {
      float tilt = 1.0F - pitch / 45.0F + 0.1F;
      float clampedTilt = MathHelper.clampFloat(tilt, 0.0F, 1.0F);
      return -MathHelper.cos(clampedTilt * 3.1415927F) * 0.5F + 0.5F;
   }

   public void updateEquippedItem() {
      this.prevEquipProgress = this.equipProgress;
      Player player = this.context.player;
      ItemStack current = player.inventory.getCurrentItem();
      boolean changed = false;
      // Two non-null stacks are compared by content. When one side is null, changed is true unless
      // both are null.
      if(this.heldItem != null && current != null) {
         if(!this.heldItem.isItemStackEqual(current)) {
            // If the reequip hook exists and returns false, heldItem switches at once with no dip;
            // equipProgress is left as it was.
            if(Dispatcher.reequipHook.exists()) {
               boolean animate = Dispatcher.callBooleanOn(this.heldItem.getItem(), Dispatcher.reequipHook, new Object[]{this.heldItem, current, this.lastSlot != player.inventory.currentItem});
               if(!animate) {
                  this.heldItem = current;
                  this.lastSlot = player.inventory.currentItem;
                  return;
               }
            }

            changed = true;
         }
      } else {
         changed = this.heldItem != null || current != null;
      }

      // Example swap from 1: the first tick gives 0.6, the second 0.2, the third 0 (a step of only
      // -0.2), which is below 0.1, so heldItem swaps. The next ticks rise to 0.4, 0.8 and 1.0.
      float maxStep = 0.4F;
      float target = changed ? 0.0F : 1.0F;
      float step = MathHelper.clampFloat(target - this.equipProgress, -maxStep, maxStep);
      this.equipProgress += step;
      if(this.equipProgress < 0.1F) {
         if(Config.isShaders()) {
            // Keeps the shader pipeline's item in step with the swap when shaders are on.
            Shaders.itemToRender = current;
         }

         this.heldItem = current;
         this.lastSlot = player.inventory.currentItem;
      }
   }

   /**
    * Draws the block's texture tinted to 10% brightness at 50% alpha over a quad from -1 to 1,
    * using the block atlas that was just bound.
    */
   private void renderShadowQuad(float partialTicks, TileLayer tex) {
      this.context.getTextureManager().bindTexture(TileMap2.rootKey);
      Tessellator tessellator = Tessellator.getDefault();
      BufferBuilder worldRenderer = tessellator.getData();
      float brightness = 0.1F;
      GlStateManager.color(brightness, brightness, brightness, 0.5F);
      GlStateManager.pushMatrix();
      float left = -1.0F;
      float right = 1.0F;
      float bottom = -1.0F;
      float top = 1.0F;
      float depth = -0.5F;
      float minU = tex.getLeft();
      float maxU = tex.getRight();
      float minV = tex.getTop();
      float maxV = tex.getBottom();
      worldRenderer.beginDefault();
      worldRenderer.addTexturedQuad((double)left, (double)bottom, (double)depth, (double)maxU, (double)maxV);
      worldRenderer.addTexturedQuad((double)right, (double)bottom, (double)depth, (double)minU, (double)maxV);
      worldRenderer.addTexturedQuad((double)right, (double)top, (double)depth, (double)minU, (double)minV);
      worldRenderer.addTexturedQuad((double)left, (double)top, (double)depth, (double)maxU, (double)minV);
      tessellator.process();
      GlStateManager.popMatrix();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
   }

   /**
    * The water texture repeats four times across the quad, and its UVs shift by yaw/64 and
    * pitch/64, so the overlay slides as the player turns. For example, a 64° yaw change moves it
    * one full repeat.
    */
   private void renderWaterOverlay(float partialTicks) {
      this.context.getTextureManager().bindTexture(overlayTexture);
      Tessellator tessellator = Tessellator.getDefault();
      BufferBuilder buffer = tessellator.getData();
      float brightness = this.context.player.getBrightness(partialTicks);
      GlStateManager.color(brightness, brightness, brightness, 0.5F);
      GlStateManager.enableBlend();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      GlStateManager.pushMatrix();
      float textureScale = 4.0F;
      float left = -1.0F;
      float right = 1.0F;
      float bottom = -1.0F;
      float top = 1.0F;
      float depth = -0.5F;
      float uOffset = -this.context.player.yaw / 64.0F;
      float vOffset = this.context.player.pitch / 64.0F;
      buffer.beginDefault();
      buffer.addTexturedQuad((double)left, (double)bottom, (double)depth, (double)(textureScale + uOffset), (double)(textureScale + vOffset));
      buffer.addTexturedQuad((double)right, (double)bottom, (double)depth, (double)(0.0F + uOffset), (double)(textureScale + vOffset));
      buffer.addTexturedQuad((double)right, (double)top, (double)depth, (double)(0.0F + uOffset), (double)(0.0F + vOffset));
      buffer.addTexturedQuad((double)left, (double)top, (double)depth, (double)(textureScale + uOffset), (double)(0.0F + vOffset));
      tessellator.process();
      GlStateManager.popMatrix();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.disableBlend();
   }

   // Decodes the modified UTF-8 produced by the string cipher.
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while(index < length) {
         int value;
         if((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
         } else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   /**
    * Second decryption pass for one table slot: index = id ^ (low 15 bits of key) ^ 665, so a key
    * whose low bits equal 665 selects slot id. The full key supplies the DES bytes, most
    * significant first, and the result is stored in decryptedStrings.
    */
   private static String decryptString(int id, long key) {
      try {
         int index = id ^ (int)(key & 0x7FFFL) ^ 665;
         if(decryptedStrings[index] == null) {
            Object[] cached;
            try {
               Long threadId = Thread.currentThread().getId();
               cached = cipherCache.get(threadId);
               if(cached == null) {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               }
            } catch (Exception e) {
               // Failure to obtain the JCA objects is wrapped unchecked; later failures go through
               // rethrow unwrapped.
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int k = 1; k < 8; ++k) {
               keyBytes[k] = (byte)(key << k * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cached[2]);
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = decodeString(((Cipher)cached[0]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Target of a freshly bootstrapped site, reached only on its first call. It decrypts the
    * string, then retargets the site to a constant that ignores the int and long arguments, so
    * later calls return the same String with no decryption.
    */
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   /**
    * Builds a MutableCallSite whose first target collects the call's arguments into an Object[],
    * prepends the lookup, the site and the name, and casts to the site's type so the call reaches
    * resolveString.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] prefix = new Object[3];
         prefix[0] = lookup;
         prefix[1] = site;
         prefix[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }

      return site;
   }

   /**
    * The unchecked cast is erased at run time, so the original throwable, checked or not, is
    * thrown as is; the declared return type lets callers write "throw rethrow(...)".
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Slot 0 of CallSiteLinkage.cells keeps the call site, built on first use. A LinkageError is
    * stored in its place so every later call rethrows it. invokeExact needs the exact (int, long)
    * -> String type from stringSiteType.
    */
   private static String mapBackgroundTexturePath(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Slot 1 caches a handle to this class's static bootstrap method, looked up with bootstrapType.
    * On failure, the LinkageError from failure() is stored and thrown by get().
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(HeldItemRenderer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Parameter list that the bootstrap lookup must match exactly.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of each string site: takes an id and a key and returns the String.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as mapBackgroundTexturePath, using slot 2.
    */
   private static String overlayTexturePath(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern again, using slot 3; reached once per fire sprite per frame.
    */
   private static String spriteName(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Slot 4 caches the handle that bootstrap wraps, matching resolverType.
    */
   private static MethodHandle resolverHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(HeldItemRenderer.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Must match resolveString's parameters, including the trailing Object[] that asCollector
    * fills.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Five lazily filled slots, each holding either a linked value or the LinkageError hit while
    * making it.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int var0, Object var1, LinkageError var2) {
         // compareAndSet from null makes the first stored result win when threads race; returning
         // the stored cell gives every caller that same value.
         cells.compareAndSet(var0, null, new CallSiteLinkage(var1, var2));
         return cells.get(var0);
      }

      /**
       * Replays a stored linkage failure on each use instead of retrying.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes a bootstrap handle with (lookup, name, type) and checks that the result is a
       * CallSite whose target type equals the requested type. Errors pass through, and anything
       * else becomes BootstrapMethodError.
       */
      static Object site(MethodHandle var0, Object... var1) {
         try {
            Object var2 = var0.invokeWithArguments(var1);
            if(!(var2 instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)var2).getTarget().type().equals(var1[2])) {
               throw new WrongMethodTypeException();
            } else {
               return var2;
            }
         } catch (Error var3) {
            throw var3;
         } catch (Throwable var4) {
            throw new BootstrapMethodError(var4);
         }
      }

      /**
       * Requires a handle with at least two parameters whose first is a Lookup. It invokes the
       * handle and converts the result to the class in args[2]; a result of the wrong type fails
       * the conversion and surfaces as BootstrapMethodError.
       */
      static Object constant(MethodHandle var0, Object... var1) {
         try {
            if(var0.type().parameterCount() >= 2 && var0.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object var2 = var0.invokeWithArguments(var1);
               return MethodHandles.identity((Class<?>)var1[2]).invoke(var2);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error var3) {
            throw var3;
         } catch (Throwable var4) {
            throw new BootstrapMethodError(var4);
         }
      }

      /**
       * A LinkageError cause is returned directly. Otherwise the default
       * IncompatibleClassChangeError is replaced by the matching error for access, method or field
       * failures, with the original cause, or the exception itself, attached.
       */
      static LinkageError failure(ReflectiveOperationException var0) {
         if(var0.getCause() instanceof LinkageError) {
            return (LinkageError)var0.getCause();
         } else {
            LinkageError var1 = new IncompatibleClassChangeError(var0.getMessage());
            if(var0 instanceof IllegalAccessException) {
               var1 = new IllegalAccessError(var0.getMessage());
            }

            if(var0 instanceof NoSuchMethodException) {
               var1 = new NoSuchMethodError(var0.getMessage());
            }

            if(var0 instanceof NoSuchFieldException) {
               var1 = new NoSuchFieldError(var0.getMessage());
            }

            var1.initCause(var0.getCause() == null ? var0 : var0.getCause());
            return var1;
         }
      }

      /**
       * Same unchecked rethrow as HeldItemRenderer.rethrow, used by the string-site methods.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable var0) throws T {
         throw (T)var0;
      }
   }
}
