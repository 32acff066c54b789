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
   private final EntityRenderManager modelRegistry;
   private ItemStack heldItem;
   private float equipProgress;
   private float prevEquipProgress;
   private final GameClient context;
   private final LayerPipeline itemRenderer;
   private int lastSlot;
   private static final ResourceIdentifier handTexture;
   private static final ResourceIdentifier overlayTexture;
   private static final Map<Long, Object[]> cipherCache;
   private static final long keySeed = Bootstrap3.of(0x89e45d34f991eaefL ^ 0x2e76c0cf556e97ceL,
         0xb4efc7d0c26d9c5aL ^ 0x3b3fae825150873cL, MethodHandles.lookup().lookupClass())
         .derive(0x7c33298f31a9bf21L ^ 0x7c3382864a6e2e0fL);
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;

   // Decrypts the string table and resolves the texture locations.
   static {
      try {
         long seed = keySeed ^ 0x1693A562D71DL;
         cipherCache = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);
         for(int k = 1; k < 8; ++k) {
            keyBytes[k] = (byte)(seed << k * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[3];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         int chunkLength = 48;
         int offset = -1;
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            strings[count++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) >= dataLength) {
               break;
            }

            chunkLength = data.charAt(offset);
         }

         encryptedStrings = strings;
         decryptedStrings = new String[3];
         handTexture = new ResourceIdentifier(handTexturePath(29773, 0x4559095f50bd8c80L ^ 0x17ae9a3e0215e6fL ^ seed));
         overlayTexture = new ResourceIdentifier(overlayTexturePath(23253, 0xb52dcfefb144881dL ^ 0xaf1e67d0e4f9f469L ^ seed));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public HeldItemRenderer(GameClient var1) {
      this.lastSlot = -1;
      this.context = var1;
      this.modelRegistry = var1.getRenderManager();
      this.itemRenderer = var1.getRenderManager().getItemRenderer();
   }

   private void applyUseTransform(float var1, Player var2) {
      GlStateManager.rotate(-18.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(-12.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(-8.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.translate(-0.9F, 0.2F, 0.0F);
      float var3 = (float)this.heldItem.getMaxItemUseDuration() - ((float)var2.getItemInUseCount() - var1 + 1.0F);
      float var4 = var3 / 20.0F;
      float var5 = (var4 * var4 + var4 * 2.0F) / 3.0F;
      if(var5 > 1.0F) {
         var5 = 1.0F;
      }

      if(var5 > 0.1F) {
         float var6 = MathHelper.fastSin((var3 - 0.1F) * 1.3F);
         float var7 = var5 - 0.1F;
         float var8 = var6 * var7;
         GlStateManager.translate(var8 * 0.0F, var8 * 0.01F, var8 * 0.0F);
      }

      GlStateManager.translate(var5 * 0.0F, var5 * 0.0F, var5 * 0.1F);
      GlStateManager.scale(1.0F, 1.0F, 1.0F + var5 * 0.2F);
   }

   public void renderFirstPersonView(float var1) {
      int var2 = Flags.mode();
      GlStateManager.disableAlpha();
      boolean var3 = this.context.player.isEntityInsideOpaqueBlock();
      if(var2 == 0) {
         if(var3) {
            BlockPos var5 = new BlockPos(this.context.player);
            BlockState var6 = this.context.world.getBlockState(var5);
            Player var7 = this.context.player;

            for(int var8 = 0; var8 < 8; ++var8) {
               double var9 = var7.posX + (double)(((float)(var8 >> 0 & 1) - 0.5F) * var7.width * 0.8F);
               double var11 = var7.posY + (double)(((float)(var8 >> 1 & 1) - 0.5F) * 0.1F);
               double var13 = var7.posZ + (double)(((float)(var8 >> 2 & 1) - 0.5F) * var7.width * 0.8F);
               var5 = new BlockPos(var9, var11 + (double)var7.getEyeHeight(), var13);
               BlockState var16 = this.context.world.getBlockState(var5);
               if(var16.getBlock().isVisuallyOpaque()) {
                  var6 = var16;
               }
            }

            if(var6.getBlock().getRenderType() != -1) {
               Object var17 = Dispatcher.getFieldValue(Dispatcher.blockOverlayType);
               if(!Dispatcher.callBoolean(Dispatcher.blockOverlayHook, new Object[]{this.context.player, var1, var17, var6, var5})) {
                  this.renderShadowQuad(var1, this.context.getBlockRendererDispatcher().getStore().getTexture(var6));
               }
            }
         }

         if(!this.context.player.isSpectator()) {
            if(this.context.player.isInsideOfWater() && !Dispatcher.callBoolean(Dispatcher.waterOverlayHook, new Object[]{this.context.player, var1})) {
               this.renderFireOverlay(var1);
            }

            if(this.context.player.isBurning() && !Dispatcher.callBoolean(Dispatcher.fireOverlayHook, new Object[]{this.context.player, var1})) {
               this.renderRopeSegments(var1);
            }
         }
      } else if(!var3) {
         // a non-zero mode skips the block and water overlays
         this.renderRopeSegments(var1);
      }

      GlStateManager.enableAlpha();
   }

   private void applyBlockSwingFallback() {
      GlStateManager.translate(-0.5F, 0.2F, 0.0F);
      GlStateManager.rotate(30.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(-80.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(60.0F, 0.0F, 1.0F, 0.0F);
   }

   public void renderItem(LivingEntity entity, ItemStack itemStack, ItemTransforms.DisplayTransform transform) {
      this.renderHeldItem(entity, itemStack, transform);
   }

   public void renderHeldItem(LivingEntity entity, ItemStack itemStack, ItemTransforms.DisplayTransform transform) {
      if(itemStack != null) {
         Block block = Block.getBlockFromItem(itemStack.getItem());
         GlStateManager.pushMatrix();
         if(this.itemRenderer.shouldRenderIn3D(itemStack)) {
            GlStateManager.scale(2.0F, 2.0F, 2.0F);
            if(this.shouldRenderItem(block)) {
               GlStateManager.depthMask(false);
            }
         }

         this.itemRenderer.renderItem(itemStack, entity, transform);
         if(this.shouldRenderItem(block)) {
            GlStateManager.depthMask(true);
         }

         GlStateManager.popMatrix();
      }

   }

   private boolean shouldRenderItem(Block var1) {
      return var1 != null && var1.getBlockLayer() == EnumBlockRenderType.TRANSLUCENT;
   }

   private void applyBlockTransform(float var1, float var2) {
      GlStateManager.translate(0.56F, -0.52F, -0.71999997F);
      GlStateManager.translate(0.0F, var1 * -0.6F, 0.0F);
      GlStateManager.rotate(45.0F, 0.0F, 1.0F, 0.0F);
      float var3 = MathHelper.fastSin(var2 * var2 * 3.1415927F);
      float var4 = MathHelper.fastSin(MathHelper.sqrt(var2) * 3.1415927F);
      GlStateManager.rotate(var3 * -20.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(var4 * -20.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(var4 * -80.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.scale(0.4F, 0.4F, 0.4F);
   }

   public void resetEquipProgress() {
      this.equipProgress = 0.0F;
   }

   public void clearEquipProgress() {
      this.equipProgress = 0.0F;
   }

   private void applyBrightness(Player var1) {
      int var2 = this.context.world.getLightLevel(new BlockPos(var1.posX, var1.posY + var1.getEyeHeight(), var1.posZ), 0);
      if(Config.isDynamicLights()) {
         var2 = LightCache.applyEntityLevel(this.context.getRenderViewEntity(), var2);
      }

      OpenGlHelper.setLightmap(OpenGlHelper.lightmapTexUnit, var2 & 65535, var2 >> 16);
   }

   public void renderOverlayFrame(float var1) {
      float var2 = 1.0F - (this.prevEquipProgress + (this.equipProgress - this.prevEquipProgress) * var1);
      Player var3 = this.context.player;
      float var4 = var3.getSwingProgress(var1);
      float var5 = var3.prevPitch + (var3.pitch - var3.prevPitch) * var1;
      float var6 = var3.prevYaw + (var3.yaw - var3.prevYaw) * var1;
      this.applyPitchYaw(var5, var6);
      this.applyBrightness(var3);
      this.applySwayTransform(var3, var1);
      GlStateManager.enableRescaleNormal();
      GlStateManager.pushMatrix();
      if(this.heldItem != null) {
         if(this.heldItem.getItem() instanceof ChunkDecorator) {
            this.renderWaterDropOverlay(var3, var5, var2, var4);
         } else if(var3.getItemInUseCount() > 0 || var3.isUsingItem()) {
            EffectCategory var7 = this.heldItem.getItemUseAction();
            switch(var7) {
            case NONE:
               this.applyBlockTransform(var2, var4);
               break;
            case EAT:
            case DRINK:
               this.applyEquipOffset(var3, var1);
               this.applyBlockTransform(var2, var4);
               break;
            case BLOCK:
               this.applyBlockTransform(var2, var4);
               this.applyBlockSwingFallback();
               break;
            case BOW:
               this.applyBlockTransform(var2, var4);
               this.applyUseTransform(var1, var3);
               break;
            default:
               break;
            }
         } else {
            this.applyMiningTransform(var4);
            this.applyBlockTransform(var2, var4);
         }

         this.renderHeldItem(var3, this.heldItem, ItemTransforms.DisplayTransform.FIRST_PERSON);
      } else if(!var3.isInvisible()) {
         this.renderFirstPersonSwing(var3, var2, var4);
      }

      GlStateManager.popMatrix();
      GlStateManager.disableRescaleNormal();
      Lighting.disableLighting();
   }

   private void applyMiningTransform(float var1) {
      GlStateManager.translate(-0.4F * MathHelper.fastSin(MathHelper.sqrt(var1) * 3.1415927F), 0.2F * MathHelper.fastSin(MathHelper.sqrt(var1) * 3.1415927F * 2.0F), -0.2F * MathHelper.fastSin(var1 * 3.1415927F));
   }

   private void renderFirstPersonSwing(Player var1, float var2, float var3) {
      GlStateManager.translate(-0.3F * MathHelper.fastSin(MathHelper.sqrt(var3) * 3.1415927F), 0.4F * MathHelper.fastSin(MathHelper.sqrt(var3) * 3.1415927F * 2.0F), -0.4F * MathHelper.fastSin(var3 * 3.1415927F));
      GlStateManager.translate(0.64000005F, -0.6F, -0.71999997F);
      GlStateManager.translate(0.0F, var2 * -0.6F, 0.0F);
      GlStateManager.rotate(45.0F, 0.0F, 1.0F, 0.0F);
      float var4 = MathHelper.fastSin(var3 * var3 * 3.1415927F);
      float var5 = MathHelper.fastSin(MathHelper.sqrt(var3) * 3.1415927F);
      GlStateManager.rotate(var5 * 70.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(var4 * -20.0F, 0.0F, 0.0F, 1.0F);
      this.context.getTextureManager().bindTexture(Codec.selectFor(var1.getUniqueID()));
      GlStateManager.translate(-1.0F, 3.6F, 3.5F);
      GlStateManager.rotate(120.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(200.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(-135.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.scale(1.0F, 1.0F, 1.0F);
      GlStateManager.translate(5.6F, 0.0F, 0.0F);
      TileEntityRenderer var6 = (TileEntityRenderer)this.modelRegistry.getEntityRenderer(this.context.player);
      var6.renderItem(this.context.player);
   }

   private void applySwayTransform(Player var1, float var2) {
      // the player keeps no lagging arm angles: the arm follows the view of the last tick
      float var3 = var1.prevPitch;
      float var4 = var1.prevYaw;
      GlStateManager.rotate((var1.pitch - var3) * 0.1F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate((var1.yaw - var4) * 0.1F, 0.0F, 1.0F, 0.0F);
   }

   private void applyPitchYaw(float var1, float var2) {
      GlStateManager.pushMatrix();
      GlStateManager.rotate(var1, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(var2, 0.0F, 1.0F, 0.0F);
      Lighting.setupLighting();
      GlStateManager.popMatrix();
   }

   private void applyEquipOffset(Player var1, float var2) {
      float var3 = (float)var1.getItemInUseCount() - var2 + 1.0F;
      float var4 = var3 / (float)this.heldItem.getMaxItemUseDuration();
      float var5 = MathHelper.absFloat(MathHelper.cos(var3 / 4.0F * 3.1415927F) * 0.1F);
      if(var4 >= 0.8F) {
         var5 = 0.0F;
      }

      GlStateManager.translate(0.0F, var5, 0.0F);
      float var6 = 1.0F - (float)Math.pow((double)var4, 27.0D);
      GlStateManager.translate(var6 * 0.6F, var6 * -0.5F, var6 * 0.0F);
      GlStateManager.rotate(var6 * 90.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(var6 * 10.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(var6 * 30.0F, 0.0F, 0.0F, 1.0F);
   }

   private void renderHandItem(Player var1) {
      this.context.getTextureManager().bindTexture(Codec.selectFor(var1.getUniqueID()));
      TileEntityRenderer var2 = (TileEntityRenderer)this.modelRegistry.getEntityRenderer(this.context.player);
      if(!var1.isInvisible()) {
         this.renderItemInHand(var2);
         this.renderItemWithSwing(var2);
      }

   }

   private void renderWaterDropOverlay(Player var1, float var2, float var3, float var4) {
      GlStateManager.translate(-0.4F * MathHelper.fastSin(MathHelper.sqrt(var4) * 3.1415927F), 0.2F * MathHelper.fastSin(MathHelper.sqrt(var4) * 3.1415927F * 2.0F), -0.2F * MathHelper.fastSin(var4 * 3.1415927F));
      float var5 = this.getSwingCurve(var2);
      GlStateManager.translate(0.0F, 0.04F, -0.72F);
      GlStateManager.translate(0.0F, var3 * -1.2F, 0.0F);
      GlStateManager.translate(0.0F, var5 * -0.5F, 0.0F);
      GlStateManager.rotate(90.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(var5 * -85.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(0.0F, 1.0F, 0.0F, 0.0F);
      this.renderHandItem(var1);
      float var6 = MathHelper.fastSin(var4 * var4 * 3.1415927F);
      float var7 = MathHelper.fastSin(MathHelper.sqrt(var4) * 3.1415927F);
      GlStateManager.rotate(var6 * -20.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(var7 * -20.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(var7 * -80.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.scale(0.38F, 0.38F, 0.38F);
      GlStateManager.rotate(90.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(180.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.rotate(0.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.translate(-1.0F, -1.0F, 0.0F);
      GlStateManager.scale(0.015625F, 0.015625F, 0.015625F);
      this.context.getTextureManager().bindTexture(handTexture);
      Tessellator var8 = Tessellator.getDefault();
      BufferBuilder var9 = var8.getData();
      GL11.glNormal3f(0.0F, 0.0F, -1.0F);
      var9.beginDefault();
      var9.addTexturedQuad(-7.0D, 135.0D, 0.0D, 0.0D, 1.0D);
      var9.addTexturedQuad(135.0D, 135.0D, 0.0D, 1.0D, 1.0D);
      var9.addTexturedQuad(135.0D, -7.0D, 0.0D, 1.0D, 0.0D);
      var9.addTexturedQuad(-7.0D, -7.0D, 0.0D, 0.0D, 0.0D);
      var8.process();
      MapState var10 = Items.filledMap.getChunkData(this.heldItem, this.context.world);
      if(var10 != null) {
         this.context.screenRenderer.getMapRenderer().renderMap(var10, false);
      }

   }

   private void renderRopeSegments(float var1) {
      Tessellator var2 = Tessellator.getDefault();
      BufferBuilder var3 = var2.getData();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 0.9F);
      GlStateManager.depthFunc(519);
      GlStateManager.depthMask(false);
      GlStateManager.enableBlend();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      float var4 = 1.0F;

      for(int var6 = 0; var6 < 2; ++var6) {
         GlStateManager.pushMatrix();
         TileLayer var7 = this.context.getTextureMap().resolveName(spriteName(877, 0x336dedcb2bb7d5a8L ^ 0x1d65fe3ba30dc7fcL ^ keySeed ^ 0x1693A562D71DL ^ 0x1693A562D71DL ^ 0x3FA6C61E3DC2L ^ 0x3FA6C61E3DC2L));
         this.context.getTextureManager().bindTexture(TileMap2.rootKey);
         float var8 = var7.getLeft();
         float var9 = var7.getRight();
         float var10 = var7.getTop();
         float var11 = var7.getBottom();
         float var12 = (0.0F - var4) / 2.0F;
         float var13 = var12 + var4;
         float var14 = 0.0F - var4 / 2.0F;
         float var15 = var14 + var4;
         float var16 = -0.5F;
         GlStateManager.translate(-(var6 * 2 - 1) * 0.24F, -0.3F, 0.0F);
         GlStateManager.rotate((float)(var6 * 2 - 1) * 10.0F, 0.0F, 1.0F, 0.0F);
         var3.beginDefault();
         var3.addTexturedQuad((double)var12, (double)var14, (double)var16, (double)var9, (double)var11);
         var3.addTexturedQuad((double)var13, (double)var14, (double)var16, (double)var8, (double)var11);
         var3.addTexturedQuad((double)var13, (double)var15, (double)var16, (double)var8, (double)var10);
         var3.addTexturedQuad((double)var12, (double)var15, (double)var16, (double)var9, (double)var10);
         var2.process();
         GlStateManager.popMatrix();
      }

      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.disableBlend();
      GlStateManager.depthMask(true);
      GlStateManager.depthFunc(515);
   }

   private void renderItemInHand(TileEntityRenderer var1) {
      GlStateManager.pushMatrix();
      GlStateManager.rotate(54.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(64.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(-62.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.translate(0.25F, -0.85F, 0.75F);
      var1.renderItem(this.context.player);
      GlStateManager.popMatrix();
   }

   private void renderItemWithSwing(TileEntityRenderer var1) {
      GlStateManager.pushMatrix();
      GlStateManager.rotate(92.0F, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(45.0F, 1.0F, 0.0F, 0.0F);
      GlStateManager.rotate(41.0F, 0.0F, 0.0F, 1.0F);
      GlStateManager.translate(-0.3F, -1.1F, 0.45F);
      var1.renderOffhandItem(this.context.player);
      GlStateManager.popMatrix();
   }

   private float getSwingCurve(float var1) {
      float var2 = 1.0F - var1 / 45.0F + 0.1F;
      float var3 = MathHelper.clampFloat(var2, 0.0F, 1.0F);
      float var4 = -MathHelper.cos(var3 * 3.1415927F) * 0.5F + 0.5F;
      return var4;
   }

   public void updateEquippedItem() {
      this.prevEquipProgress = this.equipProgress;
      Player var1 = this.context.player;
      ItemStack var2 = var1.inventory.getCurrentItem();
      boolean var3 = false;
      if(this.heldItem != null && var2 != null) {
         if(!this.heldItem.isItemStackEqual(var2)) {
            if(Dispatcher.reequipHook.exists()) {
               boolean var4 = Dispatcher.callBooleanOn(this.heldItem.getItem(), Dispatcher.reequipHook, new Object[]{this.heldItem, var2, this.lastSlot != var1.inventory.currentItem});
               if(!var4) {
                  this.heldItem = var2;
                  this.lastSlot = var1.inventory.currentItem;
                  return;
               }
            }

            var3 = true;
         }
      } else {
         var3 = this.heldItem != null || var2 != null;
      }

      float var5 = 0.4F;
      float var6 = var3 ? 0.0F : 1.0F;
      float var7 = MathHelper.clampFloat(var6 - this.equipProgress, -var5, var5);
      this.equipProgress += var7;
      if(this.equipProgress < 0.1F) {
         if(Config.isShaders()) {
            Shaders.itemToRender = var2;
         }

         this.heldItem = var2;
         this.lastSlot = var1.inventory.currentItem;
      }
   }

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
      float u1 = tex.getLeft();
      float v2 = tex.getRight();
      float u2 = tex.getTop();
      float v1 = tex.getBottom();
      worldRenderer.beginDefault();
      worldRenderer.addTexturedQuad((double)left, (double)bottom, (double)depth, (double)v2, (double)v1);
      worldRenderer.addTexturedQuad((double)right, (double)bottom, (double)depth, (double)u1, (double)v1);
      worldRenderer.addTexturedQuad((double)right, (double)top, (double)depth, (double)u1, (double)u2);
      worldRenderer.addTexturedQuad((double)left, (double)top, (double)depth, (double)v2, (double)u2);
      tessellator.process();
      GlStateManager.popMatrix();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
   }

   private void renderFireOverlay(float var1) {
      this.context.getTextureManager().bindTexture(overlayTexture);
      Tessellator var2 = Tessellator.getDefault();
      BufferBuilder var3 = var2.getData();
      float var4 = this.context.player.getBrightness(var1);
      GlStateManager.color(var4, var4, var4, 0.5F);
      GlStateManager.enableBlend();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      GlStateManager.pushMatrix();
      float var5 = 4.0F;
      float var6 = -1.0F;
      float var7 = 1.0F;
      float var8 = -1.0F;
      float var9 = 1.0F;
      float var10 = -0.5F;
      float var11 = -this.context.player.yaw / 64.0F;
      float var12 = ((Player)this.context.player).pitch / 64.0F;
      var3.beginDefault();
      var3.addTexturedQuad((double)var6, (double)var8, (double)var10, (double)(var5 + var11), (double)(var5 + var12));
      var3.addTexturedQuad((double)var7, (double)var8, (double)var10, (double)(0.0F + var11), (double)(var5 + var12));
      var3.addTexturedQuad((double)var7, (double)var9, (double)var10, (double)(0.0F + var11), (double)(0.0F + var12));
      var3.addTexturedQuad((double)var6, (double)var9, (double)var10, (double)(var5 + var11), (double)(0.0F + var12));
      var2.process();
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

   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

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

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String handTexturePath(int id, long key) {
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

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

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

   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int var0, Object var1, LinkageError var2) {
         cells.compareAndSet(var0, null, new CallSiteLinkage(var1, var2));
         return cells.get(var0);
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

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

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable var0) throws T {
         throw (T)var0;
      }
   }
}
