/*
 * Decides whether an entity is drawn from its squared distance to the camera and a frustum test of
 * its bounding box, then runs the doRender chain, which by default draws only the name label.
 * Every drawing step reads state from the shared EntityRenderManager: the viewing player, the view
 * yaw and pitch, the camera distance, the font and the texture binder. The shadow is drawn by
 * doRenderShadowAndFire, which the doRender chain never calls, and it shows only once a subclass
 * gives shadowSize a positive value. The texture lookup chain returns null unless a subclass
 * overrides one of its steps.
 */
package app.strings;

import org.lwjgl.opengl.GL11;

/**
 * The base of every entity renderer that EntityRenderManager holds. The manager calls doRender;
 * subclasses take over the drawing under one of the names doRender, render, renderItem or
 * renderShadow or renderEntityAt, and each base step hands on to the next, ending with the name tag. The texture is
 * found the same way through getEntityTexture, getTexture, getModel, resolveLocation, resolveKey
 * and getDisplayName.
 */
public abstract class Renderer2<T extends Entity2> {
   private static final ResourceIdentifier shadowTexture = new ResourceIdentifier("textures/misc/shadow.png");
   protected final EntityRenderManager renderManager;
   /**
    * Starts at 0, so doRenderShadowAndFire returns at once unless a subclass sets a positive
    * half-width.
    */
   protected float shadowSize;
   /**
    * Multiplies the distance-based shadow alpha; 1 leaves it unchanged.
    */
   protected float shadowOpaque = 1.0F;

   protected Renderer2(EntityRenderManager renderManager) {
      this.renderManager = renderManager;
   }

   public boolean shouldRender(T entity, Visitor3 camera, double camX, double camY, double camZ) {
      double dx = entity.posX - camX;
      double dy = entity.posY - camY;
      double dz = entity.posZ - camZ;
      // The entity gets the squared distance, not the distance: an offset of (3, 4, 0) passes 25.
      if (!entity.isInRangeToRenderDist(dx * dx + dy * dy + dz * dz)) {
         return false;
      }
      // Because of the short-circuit, an entity with ignoreFrustumCheck set skips the box test and
      // is drawn whenever it is in range.
      return entity.ignoreFrustumCheck || camera.visitBox(entity.getBoundingBox());
   }

   public void doRender(T entity, double x, double y, double z, float yaw, float partialTicks) {
      this.render(entity, x, y, z, yaw, partialTicks);
   }

   public void render(T entity, double x, double y, double z, float yaw, float partialTicks) {
      this.renderItem(entity, x, y, z, yaw, partialTicks);
   }

   public void renderItem(T entity, double x, double y, double z, float yaw, float partialTicks) {
      this.renderShadow(entity, x, y, z, yaw, partialTicks);
   }

   public void renderShadow(T entity, double x, double y, double z, float yaw, float partialTicks) {
      this.renderEntityAt(entity, x, y, z, yaw, partialTicks);
   }

   public void renderEntityAt(T entity, double x, double y, double z, float yaw, float partialTicks) {
      // The end of the default chain, so a subclass that overrides any earlier step without
      // calling super drops the name tag.
      this.renderName(entity, x, y, z);
   }

   public EntityRenderManager getRenderManager() {
      return this.renderManager;
   }

   /** The manager's name pass: draws the entity's name above it. */
   public void renderShadow(T entity, double x, double y, double z) {
      this.renderName(entity, x, y, z);
   }

   protected boolean canRenderName(T entity) {
      return entity.hasCustomName();
   }

   public void renderName(T entity, double x, double y, double z) {
      if (this.canRenderName(entity)) {
         // Only entities with a custom name get a label, and it shows up to 64 blocks from the
         // viewer.
         this.renderLabel(entity, entity.getName(), x, y, z, 64);
      }
   }


   protected void renderLabel(T entity, double x, double y, double z, String text, float scale, double distance) {
      // This overload ignores its scale and distance arguments and always uses a 64-block limit.
      this.renderLabel(entity, text, x, y, z, 64);
   }

   /** Draws text facing the viewer above the entity, on a dark backing, when the viewer is near. */
   protected void renderLabel(T entity, String text, double x, double y, double z, int maxDistance) {
      Entity2 viewer = this.renderManager.livingPlayer;
      // The limit is compared squared (64 gives 4096). With no viewer the label is always drawn.
      if (viewer != null && entity.getDistanceSqToEntity(viewer) > (double)(maxDistance * maxDistance)) {
         return;
      }

      FontRenderer font = this.getFontRenderer();
      // About 0.0267 world units per font unit, so text 8 font units tall is roughly 0.21 blocks
      // high.
      float scale = 0.016666668F * 1.6F;
      GlStateManager.pushMatrix();
      // The label sits 0.5 above the top of the entity's height.
      GlStateManager.translate((float)x, (float)y + entity.height + 0.5F, (float)z);
      GL11.glNormal3f(0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(-this.renderManager.playerViewYaw, 0.0F, 1.0F, 0.0F);
      GlStateManager.rotate(this.renderManager.playerViewPitch, 1.0F, 0.0F, 0.0F);
      // Negative x and y flip the font's coordinates, whose y grows downward, so the text stands
      // upright and reads correctly once turned toward the viewer.
      GlStateManager.scale(-scale, -scale, scale);
      GlStateManager.disableLighting();
      GlStateManager.depthMask(false);
      // With depth testing off, the backing and the first text pass show through blocks in front
      // of the entity.
      GL11.glDisable(GL11.GL_DEPTH_TEST);
      GlStateManager.enableBlend();
      GlStateManager.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      // A text width of 40 gives half = 20, so the backing spans -21 to 21 and the text starts at
      // -20.
      int half = font.getStringWidth(text) / 2;
      // Texturing is off so the backing quad is a flat translucent colour, then it is turned on
      // again for the font.
      GlStateManager.disableTexture2D();
      Tessellator tessellator = Tessellator.getDefault();
      VertexBatch batch = tessellator.getData();
      batch.beginDefault();
      batch.setRgbaFloat(0.0F, 0.0F, 0.0F, 0.25F);
      batch.writeVertex((double)(-half - 1), -1.0D, 0.0D);
      batch.writeVertex((double)(-half - 1), 8.0D, 0.0D);
      batch.writeVertex((double)(half + 1), 8.0D, 0.0D);
      batch.writeVertex((double)(half + 1), -1.0D, 0.0D);
      tessellator.draw();
      GlStateManager.enableTexture2D();
      font.drawString(text, (float)(-half), 0.0F, 553648127);
      // The second pass turns depth testing and depth writes back on and draws over the first
      // wherever the label is not hidden.
      GL11.glEnable(GL11.GL_DEPTH_TEST);
      GlStateManager.depthMask(true);
      font.drawString(text, (float)(-half), 0.0F, -1);
      GlStateManager.enableLighting();
      GlStateManager.disableBlend();
      // Resets the colour so the font's colour does not tint whatever is drawn next.
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.popMatrix();
   }

   /** Draws the round shadow under the entity, fading with its height above the ground. */
   public void doRenderShadowAndFire(T entity, double x, double y, double z, float yaw, float partialTicks) {
      if (this.shadowSize <= 0.0F || entity.isInvisible()) {
         return;
      }

      double distanceSq = this.renderManager.distanceSqToCamera(entity.posX, entity.posY, entity.posZ);
      // The shadow fades out by 16 blocks: at a squared distance of 64 and shadowOpaque 1, alpha
      // is 0.75, and at 256 or more it returns.
      float alpha = (float)((1.0D - distanceSq / 256.0D) * (double)this.shadowOpaque);
      if (alpha <= 0.0F) {
         return;
      }

      float size = this.shadowSize;
      // Moves from the entity's position down to the bottom of its box, then adds 1/64 so the quad
      // lies just above the ground instead of inside it.
      double bottom = y - (entity.posY - entity.getBoundingBox().minY) + 0.015625D;
      GlStateManager.enableBlend();
      GlStateManager.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      this.bindTexture(shadowTexture);
      // Depth writes are off so the translucent shadow does not hide what is drawn after it.
      GlStateManager.depthMask(false);
      Tessellator tessellator = Tessellator.getDefault();
      VertexBatch batch = tessellator.getData();
      batch.beginDefault();
      // The alpha is halved and capped at 1, so 0.75 becomes 0.375.
      batch.setRgbaFloat(1.0F, 1.0F, 1.0F, Math.min(alpha * 0.5F, 1.0F));
      batch.addVertexWithCoord(x - size, bottom, z - size, 0.0D, 0.0D);
      batch.addVertexWithCoord(x - size, bottom, z + size, 0.0D, 1.0D);
      batch.addVertexWithCoord(x + size, bottom, z + size, 1.0D, 1.0D);
      batch.addVertexWithCoord(x + size, bottom, z - size, 1.0D, 0.0D);
      tessellator.draw();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.disableBlend();
      GlStateManager.depthMask(true);
   }

   protected ResourceIdentifier getEntityTexture(T entity) {
      return this.getTexture(entity);
   }

   protected ResourceIdentifier getTexture(T entity) {
      return this.getModel(entity);
   }

   protected ResourceIdentifier getModel(T entity) {
      return this.resolveLocation(entity);
   }

   protected ResourceIdentifier resolveLocation(T entity) {
      return this.resolveKey(entity);
   }

   /**
    * From here the chain takes any Entity2, so it no longer depends on the renderer's entity type.
    */
   protected ResourceIdentifier resolveKey(Entity2 entity) {
      return this.getDisplayName(entity);
   }

   /**
    * Returning null makes bindEntityTexture report false unless a subclass overrides some step of
    * the chain.
    */
   protected ResourceIdentifier getDisplayName(Entity2 entity) {
      return null;
   }

   /** Draws the box, moved by the offset, as plain white faces (the debug box of an entity without a body). */
   public static void applyOffset(BoundingBox box, double x, double y, double z) {
      GlStateManager.disableTexture2D();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      Tessellator tessellator = Tessellator.getDefault();
      VertexBatch batch = tessellator.getData();
      // The box corners are shifted by the offset into render coordinates.
      double x0 = box.minX + x, y0 = box.minY + y, z0 = box.minZ + z;
      double x1 = box.maxX + x, y1 = box.maxY + y, z1 = box.maxZ + z;
      batch.begin(GL11.GL_QUADS);
      // Six quads of four vertices each, in this order: the faces at z0, z1, y0, y1, x0 and x1.
      batch.addVertex(x0, y1, z0); batch.addVertex(x1, y1, z0); batch.addVertex(x1, y0, z0); batch.addVertex(x0, y0, z0);
      batch.addVertex(x0, y0, z1); batch.addVertex(x1, y0, z1); batch.addVertex(x1, y1, z1); batch.addVertex(x0, y1, z1);
      batch.addVertex(x0, y0, z0); batch.addVertex(x1, y0, z0); batch.addVertex(x1, y0, z1); batch.addVertex(x0, y0, z1);
      batch.addVertex(x0, y1, z1); batch.addVertex(x1, y1, z1); batch.addVertex(x1, y1, z0); batch.addVertex(x0, y1, z0);
      batch.addVertex(x0, y0, z1); batch.addVertex(x0, y1, z1); batch.addVertex(x0, y1, z0); batch.addVertex(x0, y0, z0);
      batch.addVertex(x1, y0, z0); batch.addVertex(x1, y1, z0); batch.addVertex(x1, y1, z1); batch.addVertex(x1, y0, z1);
      tessellator.draw();
      GlStateManager.enableTexture2D();
   }

   /** The texture of a renderer without a table of its own: textures/entity/ and the entity's registry name. */
   protected static ResourceIdentifier textureOf(Entity2 entity) {
      String name = EntityRegistry.nameOf(entity);
      // A registry name of "Zombie" gives textures/entity/zombie.png, and a null name gives
      // textures/entity/unknown.png.
      return new ResourceIdentifier("textures/entity/" + (name == null ? "unknown" : name.toLowerCase()) + ".png");
   }

   protected boolean bindEntityTexture(T entity) {
      ResourceIdentifier texture = this.getEntityTexture(entity);
      // With no texture nothing is bound, and the caller learns this from the false result.
      if (texture == null) {
         return false;
      }
      this.bindTexture(texture);
      return true;
   }

   protected void bindTexture(ResourceIdentifier texture) {
      // All binding goes through the manager's handler registry, so renderers share one texture
      // binder.
      this.renderManager.handlerRegistry.bindTexture(texture);
   }

   public FontRenderer getFontRenderer() {
      return this.renderManager.getFontRenderer();
   }
}
