package app.strings;

import java.lang.invoke.MethodHandles;

public class EntityItemRenderer implements RenderLayer {
   public static boolean assertionsDisabled;
   private static final long seed = Bootstrap3.create(0x6D6F95A561B93F0DL ^ 0xEC53C7C32C2D4000L, 0x1F7B9391CD304A5BL ^ 0x877A2E65A6708671L, MethodHandles.lookup().lookupClass()).scale(0x7955C1E67ED88FA3L ^ 0x7955C78284A4B1BDL);
   private final TileEntityRenderer renderer;

   public EntityItemRenderer(TileEntityRenderer renderer) {
      this.renderer = renderer;
   }

   public void renderItem(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      long key = seed ^ (0xFAE7C7605DAE51C6L ^ 0xFAE7D08898ABEC98L);
      int probe = Flags.probe();
      boolean visible = entity.isVisibleItem();
      if (probe != 0) {
         if (!visible) {
            return;
         }

         visible = entity.canRenderItem();
         if (visible) {
            return;
         }

         visible = entity.isPartShown(Category5.CAPE);
      }

      if (!visible) {
         return;
      }

      if (probe != 0) {
         if (entity.getHeldItem() == null) {
            return;
         }

         GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
         this.renderer.renderItem(entity.getHeldItem());
         GlStateManager.pushMatrix();
         GlStateManager.translate(0.0F, 0.0F, 0.125F);
      }

      double dx = entity.posX + (entity.prevPosX - entity.posX) * (double)partialTicks - (entity.renderX + (entity.lastRenderX - entity.renderX) * (double)partialTicks);
      double dy = entity.posY + (entity.prevPosY - entity.posY) * (double)partialTicks - (entity.renderY + (entity.lastRenderY - entity.renderY) * (double)partialTicks);
      double dz = entity.posZ + (entity.prevPosZ - entity.posZ) * (double)partialTicks - (entity.renderZ + (entity.lastRenderZ - entity.renderZ) * (double)partialTicks);
      float yaw = entity.prevYaw + (entity.yaw - entity.prevYaw) * partialTicks;
      double sin = (double)MathHelper.fastSin(yaw * (float) Math.PI / 180.0F);
      double cos = (double)(-MathHelper.fastCos(yaw * (float) Math.PI / 180.0F));
      float tilt = (float)dy * 10.0F;
      tilt = MathHelper.clampFloat(tilt, -6.0F, 32.0F);
      float forward = (float)(dx * sin + dz * cos) * 100.0F;
      float sideways = (float)(dx * cos - dz * sin) * 100.0F;
      if (forward < 0.0F) {
         forward = 0.0F;
      }

      if (forward > 165.0F) {
         forward = 165.0F;
      }

      float bob = entity.prevItemBob + (entity.itemBob - entity.prevItemBob) * partialTicks;
      tilt += MathHelper.fastSin((entity.prevLimbSwing + (entity.limbSwing - entity.prevLimbSwing) * partialTicks) * 6.0F) * 32.0F * bob;
      if (probe != 0) {
         if (entity.isSneaking()) {
            tilt += 25.0F;
            GlStateManager.translate(0.0F, 0.142F, -0.0178F);
         }

         GlStateManager.rotate(6.0F + forward / 2.0F + tilt, 1.0F, 0.0F, 0.0F);
         GlStateManager.rotate(sideways / 2.0F, 0.0F, 0.0F, 1.0F);
         GlStateManager.rotate(-sideways / 2.0F, 0.0F, 1.0F, 0.0F);
         GlStateManager.rotate(180.0F, 0.0F, 1.0F, 0.0F);
         this.renderer.getRenderState().render(0.0625F);
      }

      GlStateManager.popMatrix();
   }

   @Override
   public boolean shouldRender() {
      return false;
   }

   @Override
   public void render(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      this.renderItem((Entity2)entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
   }
}
