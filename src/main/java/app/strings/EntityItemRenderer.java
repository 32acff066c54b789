/*
 * Draws a cape layer on players. render drops any entity that is not a Player, and renderItem
 * works out whether the cape is visible. Visibility depends on a cape texture, the player's
 * invisibility and whether the CAPE part is shown. It then tilts the cape from the player's
 * interpolated motion, yaw, walking bob and sneaking before drawing through the renderer's render
 * state. Flags.probe() is read once per call, and a nonzero value turns on the visibility checks,
 * the texture binding, the push and translate, and the rotations.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class EntityItemRenderer implements RenderLayer {
   public static boolean assertionsDisabled;
   private static final long seed = Bootstrap3.create(0x6D6F95A561B93F0DL ^ 0xEC53C7C32C2D4000L, 0x1F7B9391CD304A5BL ^ 0x877A2E65A6708671L, MethodHandles.lookup().lookupClass()).scale(0x7955C1E67ED88FA3L ^ 0x7955C78284A4B1BDL);
   private final TileEntityRenderer renderer;

   public EntityItemRenderer(TileEntityRenderer renderer) {
      this.renderer = renderer;
   }

   public void renderItem(Player entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      long key = seed ^ (0xFAE7C7605DAE51C6L ^ 0xFAE7D08898ABEC98L);
      int probe = Flags.probe();
      // no capes are fetched for players: the cape shows only once a texture is known
      ResourceIdentifier cape = null;
      boolean visible = cape != null;
      if (probe != 0) {
         if (!visible) {
            return;
         }

         // visible is reused here: an invisible player returns early, and otherwise the CAPE part
         // setting decides.
         visible = entity.isInvisible();
         if (visible) {
            return;
         }

         visible = entity.isPartShown(Category5.CAPE);
      }

      if (!visible) {
         return;
      }

      if (probe != 0) {
         GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
         this.renderer.bindTexture(cape);
         GlStateManager.pushMatrix();
         GlStateManager.translate(0.0F, 0.0F, 0.125F);
      }

      // the cape trails the player's previous position (no separate chasing position is kept)
      double dx = entity.posX + (entity.prevPosX - entity.posX) * (double)partialTicks - entity.prevPosX;
      // Each delta works out to (pos - prev) * (1 - partialTicks). With posY 10.4, prevPosY 10.0
      // and partialTicks 0.5, dy is 0.2, and at partialTicks 1 every delta is 0.
      double dy = entity.posY + (entity.prevPosY - entity.posY) * (double)partialTicks - entity.prevPosY;
      double dz = entity.posZ + (entity.prevPosZ - entity.posZ) * (double)partialTicks - entity.prevPosZ;
      float yaw = entity.prevYaw + (entity.yaw - entity.prevYaw) * partialTicks;
      // The sine and negated cosine of the interpolated yaw, converted to radians, give the facing
      // basis used to split the horizontal delta.
      double sin = (double)MathHelper.fastSin(yaw * (float) Math.PI / 180.0F);
      double cos = (double)(-MathHelper.fastCos(yaw * (float) Math.PI / 180.0F));
      // Vertical motion tilts the cape by ten times dy, so dy 0.2 gives 2. The result is clamped
      // to the range -6 to 32.
      float tilt = (float)dy * 10.0F;
      tilt = MathHelper.clampFloat(tilt, -6.0F, 32.0F);
      // forward is the delta projected on the facing direction and sideways is its perpendicular
      // part, both times 100. forward is then clamped to 0..165, so moving backwards adds no
      // swing.
      float forward = (float)(dx * sin + dz * cos) * 100.0F;
      float sideways = (float)(dx * cos - dz * sin) * 100.0F;
      if (forward < 0.0F) {
         forward = 0.0F;
      }

      if (forward > 165.0F) {
         forward = 165.0F;
      }

      // bob scales a sine of the interpolated walked distance (times 6, amplitude 32). The cape
      // sways while walking and gets no sway when bob is 0.
      float bob = entity.prevCameraYaw + (entity.cameraYaw - entity.prevCameraYaw) * partialTicks;
      tilt += MathHelper.fastSin((entity.prevDistanceWalked + (entity.distanceWalked - entity.prevDistanceWalked) * partialTicks) * 6.0F) * 32.0F * bob;
      if (probe != 0) {
         // Sneaking adds 25 to the tilt and moves the pivot by a fixed offset before the
         // rotations.
         if (entity.isSneaking()) {
            tilt += 25.0F;
            GlStateManager.translate(0.0F, 0.142F, -0.0178F);
         }

         // The X rotation is a base of 6 degrees plus half the forward swing plus the tilt. Half
         // of sideways rolls around Z, the opposite half turns around Y, and a final 180 degree
         // turn around Y comes before drawing at 0.0625.
         GlStateManager.rotate(6.0F + forward / 2.0F + tilt, 1.0F, 0.0F, 0.0F);
         GlStateManager.rotate(sideways / 2.0F, 0.0F, 0.0F, 1.0F);
         GlStateManager.rotate(-sideways / 2.0F, 0.0F, 1.0F, 0.0F);
         GlStateManager.rotate(180.0F, 0.0F, 1.0F, 0.0F);
         this.renderer.getRenderState().renderNeck(0.0625F);
      }

      GlStateManager.popMatrix();
   }

   @Override
   public boolean shouldRender() {
      return false;
   }

   @Override
   public void render(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      // Non-player entities return here, so the cast to Player below cannot fail.
      if (!(entity instanceof Player)) {
         return;
      }
      this.renderItem((Player)entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
   }
}
