/*
 * Keeps one OpenGL display list of geometry compiled at the viewer's position and replays it every
 * frame, translating it by how far the viewer has moved since it was compiled. Each frame the
 * caller passes the mode, tick and partial tick to setState, then asks needsRebuild. If that is
 * true, it draws between compileList and finishCompile, which records the tick and position that
 * render and needsRebuild later compare against.
 */
package app.strings;

import org.lwjgl.opengl.GL11;

public class CachedListRenderer {
   private GameClient host;
   private int listId;
   private double lastX;
   private double lastY;
   private double lastZ;
   private boolean upToDate = false;
   private boolean enabled = false;
   private int lastTick = 0;
   int tick;
   float partialTicks;

   public CachedListRenderer(GameClient g) {
      this.host = g;
      this.listId = BufferFactory.createLists(1);
   }

   public boolean needsRebuild() {
      if (!this.upToDate) {
         return true;
      }

      // The list also goes stale 20 ticks after it was compiled, however still the viewer is.
      if (this.tick >= this.lastTick + 20) {
         return true;
      }

      Entity2 entity = this.host.getViewEntity();
      boolean wasBelow = this.lastY + entity.getEyeHeight() < 128.0 + this.host.gameSettings.renderDistance * 128.0F;
      boolean isBelow = entity.prevPosY + entity.getEyeHeight() < 128.0 + this.host.gameSettings.renderDistance * 128.0F;
      // rebuild once the viewer crosses the layer's height
      return wasBelow != isBelow;
   }

   public void setState(boolean en, int t, float pt) {
      // Changing the mode invalidates the list, because render scales the offset differently in
      // each mode.
      if (this.enabled != en) {
         this.upToDate = false;
      }

      this.enabled = en;
      this.tick = t;
      this.partialTicks = pt;
   }

   public void render() {
      Entity2 entity = this.host.getViewEntity();
      double x = entity.prevPosX + (entity.posX - entity.prevPosX) * this.partialTicks;
      double y = entity.prevPosY + (entity.posY - entity.prevPosY) * this.partialTicks;
      double z = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * this.partialTicks;
      // Example: compiled at tick 100, now tick 105 with partialTicks 0.5 gives 5.5 ticks, which
      // adds 0.165 to dx.
      double elapsed = this.tick - this.lastTick + this.partialTicks;
      // the compiled geometry drifts along x by 0.03 per tick since it was built
      float dx = (float)(x - this.lastX + elapsed * 0.03);
      float dy = (float)(y - this.lastY);
      float dz = (float)(z - this.lastZ);
      GlStateManager.pushMatrix();
      if (this.enabled) {
         // When enabled, horizontal offsets are divided by 12, so walking 12 units moves the
         // geometry 1 unit, while vertical movement stays unscaled.
         GlStateManager.translate(-dx / 12.0F, -dy, -dz / 12.0F);
      } else {
         GlStateManager.translate(-dx, -dy, -dz);
      }

      GlStateManager.callList(this.listId);
      GlStateManager.popMatrix();
      GlStateManager.flush();
   }

   public void compileList() {
      GL11.glNewList(this.listId, GL11.GL_COMPILE);
   }

   public void finishCompile() {
      GL11.glEndList();
      // Stores the previous-tick position, not the interpolated one, and needsRebuild compares
      // prevPosY against this lastY.
      this.lastTick = this.tick;
      this.lastX = this.host.getViewEntity().prevPosX;
      this.lastY = this.host.getViewEntity().prevPosY;
      this.lastZ = this.host.getViewEntity().prevPosZ;
      this.upToDate = true;
      GlStateManager.flush();
   }

   public void invalidate() {
      this.upToDate = false;
   }
}
