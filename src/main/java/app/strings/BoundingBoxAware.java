/*
 * Renders living entities. doRender may post a cancellable pre-event; if not cancelled it pushes a
 * matrix and interpolates body yaw, head yaw, pitch and limb swing for the partial tick. It then
 * positions and rotates the model and draws it in one of two ways: as a flat team-colored outline,
 * or textured with a hurt or color tint followed by every registered layer. Afterwards it restores
 * texture units and culling and posts a post-event. Tinting configures fixed-function texture
 * combiners in setBrightness and resets them in unsetBrightness, so every true result from
 * setBrightness must be paired with an unsetBrightness call. Some text constants come from a
 * DES-encrypted string table, resolved lazily through call sites cached in CallSiteLinkage cells.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

public abstract class BoundingBoxAware extends Renderer2 {
   /**
    * Base value that each method XORs with its own constant to build the key argument for its
    * string lookups; the static initializer derives its table key from it the same way.
    */
   private static final long decryptionKey = Bootstrap3.create(0xfc20c29f07129c9fL ^ 0xb4ae6d9658a47f12L,
         0xa9ed8c87888f65c8L ^ 0xdd2f449b18c4f943L, MethodHandles.lookup().lookupClass())
         .derive(0xec92409351f9cdc0L ^ 0xec92f7fd39bfc14dL);
   /** Per-thread cipher, key factory and IV used to decrypt the string table. */
   private static final Map cachedKeys = new HashMap<>(13);
   /** Holds the four color components handed to the texture environment. */
   protected FloatBuffer colorBuffer = BufferFactory.createFloatBuffer(4);
   /**
    * Shared model whose scaleFactor, isRiding and isChild fields doRender overwrites for every
    * entity before drawing, so those values only hold for the current call.
    */
   protected ModelBase renderer;
   /**
    * Drawn in insertion order after the main model, except in outline mode or for spectating
    * players; the list allows the same layer twice.
    */
   protected List layers = Lists.newArrayList();
   private static final Logger logger;
   /**
    * A 16x16 sprite that the static initializer fills with opaque white; setBrightness binds it on
    * the overlay unit.
    */
   private static final Sprite whiteTexture;
   /**
    * Distance limit for drawing the name of an entity that is not sneaking. It is compared against
    * squared distance, so the initial 64 allows up to 4096.
    */
   public static float shadowRadius;
   /**
    * Distance limit used instead of shadowRadius while the entity sneaks; the initial 32 allows
    * squared distances below 1024.
    */
   public static float maxShadowRadius;
   public static boolean $assertionsDisabled$;
   /**
    * Encrypted entries read by decryptString; stringCache has the same length and holds each entry
    * once it has been decrypted.
    */
   private static final String[] stringTable;
   private static final String[] stringCache;

   /** Determines whether outlines should be rendered or not */
   protected boolean renderOutlines = false;

   /**
    * shadowSize is a field of the superclass.
    */
   public BoundingBoxAware(EntityRenderManager renderManager, ModelBase renderer, float shadowSize) {
      super(renderManager);
      this.renderer = renderer;
      this.shadowSize = shadowSize;
   }

   /**
    * ArrayList.add always returns true here.
    */
   public boolean addLayer(RenderLayer layer) {
      return this.layers.add(layer);
   }

   /**
    * Removes only the first equal occurrence and returns false when the layer is not present.
    */
   protected boolean removeLayer(RenderLayer layer) {
      return this.layers.remove(layer);
   }

   public ModelBase getRenderer() {
      return this.renderer;
   }

   public void setRenderOutlines(boolean renderOutlines) {
      this.renderOutlines = renderOutlines;
   }

   /**
    * End angle in degrees of the sideways death roll applied in rotateCorpse; subclasses can
    * override it.
    */
   protected float getDeathMaxRotation(LivingEntity entity) {
      return 90.0F;
   }

   /**
    * Narrows to the living overload; a non-living entity makes the cast throw ClassCastException.
    */
   @Override
   public void doRender(Entity2 entity, double x, double y, double z, float entityYaw, float partialTicks) {
      this.doRender((LivingEntity) entity, x, y, z, entityYaw, partialTicks);
   }

   public void doRender(LivingEntity entity, double x, double y, double z, float entityYaw, float partialTicks) {
      long key = decryptionKey ^ (0x664fe5f22e473e01L ^ 0x664fd3bd6918bbbfL);
      // True only when a pre-render handler exists and postEvent reports cancellation; in that
      // case nothing is drawn and no post event fires.
      boolean cancelled = Dispatcher.renderLivingPre.exists()
            && Dispatcher.postEvent(Dispatcher.renderLivingPre, new Object[]{entity, this, x, y, z});
      if (!cancelled) {
         // The catch below does not rethrow, so this push is always matched by the pop after the
         // try block, even when drawing fails.
         GlStateManager.pushMatrix();
         GlStateManager.disableCull();
         this.renderer.scaleFactor = this.getSwingProgress(entity, partialTicks);
         this.renderer.isRiding = entity.isRiding();
         // When the rider-sit hook is present, isRiding also requires a mount that the hook
         // confirms.
         if (Dispatcher.shouldRiderSit.isPresent()) {
            this.renderer.isRiding = entity.isRiding() && entity.ridingEntity != null
                  && Dispatcher.callBoolean(entity.ridingEntity, Dispatcher.shouldRiderSit, new Object[0]);
         }

         this.renderer.isChild = entity.isChild();

         try {
            boolean isPlayer = entity instanceof Player;
            float renderYaw = this.interpolateAngle(entity.prevBodyYaw, entity.bodyYaw, partialTicks);
            float headYaw = isPlayer ? this.interpolateAngle(((Player)entity).prevRenderYawHead, ((Player)entity).renderYawHead, partialTicks) : this.interpolateAngle(entity.prevHeadYaw, entity.headYaw, partialTicks);
            // Head yaw relative to the body; it becomes the model's head rotation.
            float netHeadYaw = headYaw - renderYaw;
            // When riding a living mount, the body follows the mount but is pulled so the head
            // stays within 85 degrees of it. Example: head 100, mount body 0 gives an offset of
            // 100, which is clamped to 85; renderYaw becomes 100 - 85 = 15, and because 85² = 7225
            // > 2500 it gains 17, ending at 32.
            if (this.renderer.isRiding && entity.ridingEntity instanceof LivingEntity) {
               LivingEntity mount = (LivingEntity)entity.ridingEntity;
               renderYaw = this.interpolateAngle(mount.prevBodyYaw, mount.bodyYaw, partialTicks);
               netHeadYaw = headYaw - renderYaw;
               float wrapped = MathHelper.wrapAngle(netHeadYaw);
               if (wrapped < -85.0F) {
                  wrapped = -85.0F;
               }

               if (wrapped >= 85.0F) {
                  wrapped = 85.0F;
               }

               renderYaw = headYaw - wrapped;
               // 2500 is 50 squared, so the extra 20% turn only applies once the clamped offset
               // exceeds 50 degrees either way.
               if (wrapped * wrapped > 2500.0F) {
                  renderYaw += wrapped * 0.2F;
               }
            }

            // Linear interpolation of pitch; players use their separate render pitch fields.
            float headPitch = isPlayer ? ((Player)entity).prevRenderPitch + (((Player)entity).renderPitch - ((Player)entity).prevRenderPitch) * partialTicks : entity.prevPitch + (entity.pitch - entity.prevPitch) * partialTicks;
            // The order matters: translate to the entity, rotate the body, flip X and Y into model
            // space, run the subclass hook, then lift by 1.5078125, which is 24.125 model units of
            // 1/16.
            this.renderLivingAt(entity, x, y, z);
            float ageInTicks = this.getAgeInTicks(entity, partialTicks);
            this.rotateCorpse(entity, ageInTicks, renderYaw, partialTicks);
            GlStateManager.enableRescaleNormal();
            GlStateManager.scale(-1.0F, -1.0F, 1.0F);
            this.preRenderCallback(entity, partialTicks);
            float scale = 0.0625F;
            GlStateManager.translate(0.0F, -1.5078125F, 0.0F);
            // Example with partialTicks 0.25, limbSwing 10 and limbSwingAmount 0.8: the swing
            // position steps back by 0.8 × 0.75 = 0.6, giving 9.4.
            float limbSwingAmount = entity.prevLimbSwingAmount + (entity.limbSwingAmount - entity.prevLimbSwingAmount) * partialTicks;
            float limbSwing = entity.limbSwing - entity.limbSwingAmount * (1.0F - partialTicks);
            // Child limbs cycle three times as fast.
            if (entity.isChild()) {
               limbSwing *= 3.0F;
            }

            if (limbSwingAmount > 1.0F) {
               limbSwingAmount = 1.0F;
            }

            GlStateManager.enableAlpha();
            this.renderer.renderExtra(entity, limbSwing, limbSwingAmount, partialTicks);
            this.renderer.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, 0.0625F, entity);
            // Outline mode draws only the flat team-colored model. It skips tinting and layers,
            // and also the superclass render at the end.
            if (this.renderOutlines) {
               boolean teamColored = this.setScoreTeamColor(entity);
               this.renderModel(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, 0.0625F);
               if (teamColored) {
                  this.unsetScoreTeamColor();
               }
            } else {
               // Passes combineTextures as true, so the hurt tint always applies to the base
               // model.
               boolean brightnessSet = this.getRenderLayerFlag(entity, partialTicks);
               this.renderModel(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, 0.0625F);
               if (brightnessSet) {
                  this.unsetBrightness();
               }

               // Depth writes are forced on before layers, whatever state renderModel left.
               GlStateManager.depthMask(true);
               // Spectating players get no layers; every other entity does.
               if (!(entity instanceof Player) || !((Player)entity).isSpectator()) {
                  this.renderLayers(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, 0.0625F);
               }
            }

            GlStateManager.disableRescaleNormal();
         } catch (Exception e) {
            // Any failure while drawing is logged with a decrypted message, and the state
            // restoration below still runs.
            logger.error(renderErrorMessage(24374, 0x7e6578d5dec09680L ^ 0x4137633be9ee056cL ^ key), e);
         }

         // Re-enables texturing on the lightmap unit, which setScoreTeamColor turns off, then
         // leaves the default unit active.
         GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
         GlStateManager.enableTexture2D();
         GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
         GlStateManager.enableCull();
         GlStateManager.popMatrix();
         // The superclass render runs only outside outline mode.
         if (!this.renderOutlines) {
            super.doRender(entity, x, y, z, entityYaw, partialTicks);
         }

         if (Dispatcher.renderLivingPost.exists()) {
            Dispatcher.postEvent(Dispatcher.renderLivingPost, new Object[]{entity, this, x, y, z});
         }
      }

   }

   protected void renderLivingAt(LivingEntity entity, double x, double y, double z) {
      GlStateManager.translate((float)x, (float)y, (float)z);
   }

   /**
    * Empty hook that runs after the axis flip, so transforms added by subclasses apply in model
    * space.
    */
   protected void preRenderCallback(LivingEntity entity, float partialTicks) {
   }

   protected boolean getRenderLayerFlag(LivingEntity entity, float partialTicks) {
      return this.setBrightness(entity, partialTicks, true);
   }

   /**
    * Turns the body to face renderYaw, then applies either a death roll or, for two specific
    * names, an upside-down flip.
    */
   protected void rotateCorpse(LivingEntity entity, float ageInTicks, float rotationYaw, float partialTicks) {
      long key = decryptionKey ^ (0xf8276bdf3665b3c1L ^ 0xf82704732582072fL);
      GlStateManager.rotate(180.0F - rotationYaw, 0.0F, 1.0F, 0.0F);
      if (entity.deathTime > 0) {
         // Progress is sqrt((deathTime + partialTicks - 1) / 20 × 1.6), capped at 1. Example:
         // deathTime 5 and partialTicks 0 give 0.32, whose root is about 0.566, or about 51
         // degrees of a 90 degree maximum. The cap is reached once deathTime + partialTicks
         // reaches 13.5.
         float deathProgress = (entity.deathTime + partialTicks - 1.0F) / 20.0F * 1.6F;
         deathProgress = MathHelper.sqrt(deathProgress);
         if (deathProgress > 1.0F) {
            deathProgress = 1.0F;
         }

         GlStateManager.rotate(deathProgress * this.getDeathMaxRotation(entity), 0.0F, 0.0F, 1.0F);
      } else {
         // The name is compared after formatting codes are stripped. A player also needs the cape
         // part shown; the model is then lifted by height + 0.1 and rolled 180 degrees.
         String name = ChatFormat.stripFormatting(entity.getName());
         if (name != null) {
            if ((name.equals(firstFlippedName(7768, 0x9805a122b547f59cL ^ 0xa1bbe64cab6e964dL ^ key))
                  || name.equals(secondFlippedName(14009, 0x1bdab4873a53fa8cL ^ 0x124550e747d531bdL ^ key)))
                  && (!(entity instanceof Player) || ((Player)entity).isPartShown(Category5.CAPE))) {
               GlStateManager.translate(0.0F, entity.height + 0.1F, 0.0F);
               GlStateManager.rotate(180.0F, 0.0F, 0.0F, 1.0F);
               return;
            }
         }
      }

   }

   protected void renderModel(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      // Invisible entities that the local player can still see are drawn at 15% alpha. Entities
      // hidden from the player are skipped, and so is any entity whose texture fails to bind.
      boolean visible = !entity.isInvisible();
      boolean translucent = !visible && !entity.isInvisibleToPlayer(GameClient.getMinecraft().player);
      if (visible || translucent) {
         if (this.bindEntityTexture((Entity2)entity)) {
            if (translucent) {
               // Blending uses GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA. GL_GREATER against 1/255
               // lets any pixel with nonzero alpha pass, and depth writes are off so the ghost
               // hides nothing behind it.
               GlStateManager.pushMatrix();
               GlStateManager.color(1.0F, 1.0F, 1.0F, 0.15F);
               GlStateManager.depthMask(false);
               GlStateManager.enableBlend();
               GlStateManager.blendFunc(770, 771);
               GlStateManager.alphaFunc(516, 0.003921569F);
            }

            this.renderer.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
            // Restores the default alpha test of 0.1 and depth writes after the translucent draw.
            if (translucent) {
               GlStateManager.disableBlend();
               GlStateManager.alphaFunc(516, 0.1F);
               GlStateManager.popMatrix();
               GlStateManager.depthMask(true);
            }
         }

      }
   }

   @Override
   public void renderName(Entity2 entity, double x, double y, double z) {
      this.renderShadowAndName((LivingEntity) entity, x, y, z);
   }

   /**
    * Posts a cancellable name pre-event. For players it also posts a Measurement on the service
    * bus; cancelling that returns at once and skips the post event, while in every other
    * non-cancelled case the post event fires even if no name is drawn.
    */
   public void renderShadowAndName(LivingEntity entity, double x, double y, double z) {
      boolean cancelled = Dispatcher.renderNamePre.exists();
      if (cancelled) {
         cancelled = Dispatcher.postEvent(Dispatcher.renderNamePre, new Object[]{entity, this, x, y, z});
      }

      if (!cancelled) {
         if (entity instanceof Player) {
            Measurement event = new Measurement(entity, x, y, z);
            Services.instance.getEventBus().post(event);
            if (event.isCancelled()) {
               return;
            }
         }

         if (this.canRenderName(entity)) {
            // Squared distance to the viewing player, compared against the squared range.
            double distance = entity.getDistanceSqToEntity(this.renderManager.livingPlayer);
            float range = entity.isSneaking() ? this.maxShadowRadius : this.shadowRadius;
            if (distance < (double)(range * range)) {
               String name = entity.getDisplayName().getFormattedText();
               GlStateManager.alphaFunc(516, 0.1F);
               // A sneaking entity's label is drawn here as a 25% black background quad followed
               // by the text. The quad spans one unit beyond half the text width on each side and
               // runs from -1 to 8 vertically.
               if (entity.isSneaking()) {
                  FontRenderer fontRenderer = this.getFontRenderer();
                  GlStateManager.pushMatrix();
                  // Lifted above the head by height + 0.5; for children, half the height is
                  // subtracted.
                  GlStateManager.translate((float)x, (float)y + entity.height + 0.5F - (entity.isChild() ? entity.height / 2.0F : 0.0F), (float)z);
                  GL11.glNormal3f(0.0F, 1.0F, 0.0F);
                  // The two rotations turn the label to face the camera.
                  GlStateManager.rotate(-this.renderManager.playerViewYaw, 0.0F, 1.0F, 0.0F);
                  GlStateManager.rotate(this.renderManager.playerViewPitch, 1.0F, 0.0F, 0.0F);
                  GlStateManager.scale(-0.02666667F, -0.02666667F, 0.02666667F);
                  GlStateManager.translate(0.0F, 9.374999F, 0.0F);
                  GlStateManager.disableLighting();
                  // Depth writes stay off while the quad is drawn and come back on before the text
                  // is drawn.
                  GlStateManager.depthMask(false);
                  GlStateManager.enableBlend();
                  GlStateManager.disableTexture2D();
                  GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
                  Tessellator tessellator = Tessellator.getInstance();
                  BufferBuilder buffer = tessellator.getBuffer();
                  buffer.beginDefault();
                  int halfWidth = fontRenderer.getStringWidth(name) / 2;
                  buffer.setRgbaFloat(0.0F, 0.0F, 0.0F, 0.25F);
                  buffer.addVertex(-halfWidth - 1, -1.0D, 0.0D);
                  buffer.addVertex(-halfWidth - 1, 8.0D, 0.0D);
                  buffer.addVertex(halfWidth + 1, 8.0D, 0.0D);
                  buffer.addVertex(halfWidth + 1, -1.0D, 0.0D);
                  tessellator.draw();
                  GlStateManager.enableTexture2D();
                  GlStateManager.depthMask(true);
                  fontRenderer.drawString(name, -fontRenderer.getStringWidth(name) / 2, 0.0F, 553648127);
                  GlStateManager.enableLighting();
                  GlStateManager.disableBlend();
                  GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
                  GlStateManager.popMatrix();
               } else {
                  // Other entities use renderLabel, lowered by half their height for children.
                  this.renderLabel(entity, x, y - (double)(entity.isChild() ? entity.height / 2.0F : 0.0F), z, name, 0.02666667F, distance);
               }
            }
         }

         if (Dispatcher.renderNamePost.exists()) {
            Dispatcher.postEvent(Dispatcher.renderNamePost, new Object[]{entity, this, x, y, z});
         }

      }
   }

   @Override
   protected boolean canRenderName(Entity2 entity) {
      return this.canRenderName((LivingEntity) entity);
   }

   /**
    * For another player who has a team, the team's visibility setting decides the result outright
    * and the general checks below are skipped. Example: case 3 shows the name when the viewer has
    * no team or the same team; case 4 shows it when the viewer has no team or a different one.
    */
   protected boolean canRenderName(LivingEntity entity) {
      Player player = GameClient.getMinecraft().player;
      if (entity instanceof Player && entity != player) {
         ProgressCriterion team = entity.getTeam();
         ProgressCriterion playerTeam = player.getTeam();
         if (team != null) {
            CriterionCategory visibility = team.getVisibility();
            // Goes through RenderStateSwitchMap's ordinal table; a constant with no entry reads 0
            // and falls through to the default.
            switch(RenderStateSwitchMap.visibilityCases[visibility.ordinal()]) {
            case 1:
               return true;
            case 2:
               return false;
            case 3:
               return playerTeam == null || team.sameAs(playerTeam);
            case 4:
               return playerTeam == null || !team.sameAs(playerTeam);
            default:
               return true;
            }
         }
      }

      // Everyone else needs the GUI enabled, must not be the view entity, must be visible to the
      // player, and must have nobody riding it.
      return GameClient.isGuiEnabled() && entity != this.renderManager.livingPlayer && !entity.isInvisibleToPlayer(player) && entity.riddenByEntity == null;
   }

   /**
    * Empty hook for subclasses.
    */
   public void applyExtraTransform() {
   }

   /**
    * Undoes setScoreTeamColor by turning lighting back on and re-enabling texturing on both units,
    * leaving the default unit active.
    */
   protected void unsetScoreTeamColor() {
      GlStateManager.enableLighting();
      GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
      GlStateManager.enableTexture2D();
      GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
      GlStateManager.enableTexture2D();
      GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
   }

   /**
    * Each layer gets its own setBrightness and unsetBrightness pair using the layer's combine
    * flag. As a result, the hurt tint only reaches layers that combine textures, while a
    * color-multiplier tint reaches all of them.
    */
   protected void renderLayers(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      Iterator iterator = this.layers.iterator();

      while(iterator.hasNext()) {
         RenderLayer layer = (RenderLayer)iterator.next();
         boolean brightnessSet = this.setBrightness(entity, partialTicks, layer.shouldCombineTextures());
         layer.doRenderLayer(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
         if (brightnessSet) {
            this.unsetBrightness();
         }
      }

   }

   /**
    * Returns an ARGB tint; this base version returns 0, whose alpha of 0 means only the hurt tint
    * can occur.
    */
   protected int getColorMultiplier(LivingEntity entity, float brightness, float partialTicks) {
      return 0;
   }

   /**
    * Returns the three texture units to plain GL_MODULATE combining. The default unit multiplies
    * its texture by the primary color; the lightmap and overlay units multiply the previous stage
    * by their texture. It also unbinds and disables the overlay unit and clears the shader entity
    * color.
    */
   protected void unsetBrightness() {
      GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
      GlStateManager.enableTexture2D();
      GL11.glTexEnvi(8960, 8704, OpenGlHelper.GL_COMBINE);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_RGB, 8448);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_RGB, OpenGlHelper.defaultTexUnit);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE1_RGB, OpenGlHelper.GL_PRIMARY_COLOR);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_RGB, 768);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND1_RGB, 768);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_ALPHA, 8448);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_ALPHA, OpenGlHelper.defaultTexUnit);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE1_ALPHA, OpenGlHelper.GL_PRIMARY_COLOR);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_ALPHA, 770);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND1_ALPHA, 770);
      GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
      GL11.glTexEnvi(8960, 8704, OpenGlHelper.GL_COMBINE);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_RGB, 8448);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_RGB, 768);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND1_RGB, 768);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_RGB, 5890);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE1_RGB, OpenGlHelper.GL_PREVIOUS);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_ALPHA, 8448);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_ALPHA, 770);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_ALPHA, 5890);
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.setActiveTexture(OpenGlHelper.overlayTexUnit);
      GlStateManager.disableTexture2D();
      GlStateManager.bindTexture(0);
      GL11.glTexEnvi(8960, 8704, OpenGlHelper.GL_COMBINE);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_RGB, 8448);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_RGB, 768);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND1_RGB, 768);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_RGB, 5890);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE1_RGB, OpenGlHelper.GL_PREVIOUS);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_ALPHA, 8448);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_ALPHA, 770);
      GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_ALPHA, 5890);
      GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
      if (Config.isShaders()) {
         Shaders.setEntityColor(0.0F, 0.0F, 0.0F, 0.0F);
      }

   }

   /**
    * Decides whether to tint. With no color alpha and no hurt or death it returns false. If the
    * entity is only hurt and combineTextures is false, it also returns false. Otherwise it sets up
    * the combiners and returns true, and the caller must then call unsetBrightness.
    */
   protected boolean setBrightness(LivingEntity entity, float partialTicks, boolean combineTextures) {
      int color = this.getColorMultiplier(entity, entity.getBrightness(partialTicks), partialTicks);
      boolean hasColor = (color >> 24 & 255) > 0;
      boolean hurt = entity.hurtTime > 0 || entity.deathTime > 0;
      if (!hasColor && !hurt) {
         return false;
      } else if (!hasColor && !combineTextures) {
         return false;
      } else {
         GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
         GlStateManager.enableTexture2D();
         GL11.glTexEnvi(8960, 8704, OpenGlHelper.GL_COMBINE);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_RGB, 8448);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_RGB, OpenGlHelper.defaultTexUnit);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE1_RGB, OpenGlHelper.GL_PRIMARY_COLOR);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_RGB, 768);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND1_RGB, 768);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_ALPHA, 7681);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_ALPHA, OpenGlHelper.defaultTexUnit);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_ALPHA, 770);
         GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
         GlStateManager.enableTexture2D();
         GL11.glTexEnvi(8960, 8704, OpenGlHelper.GL_COMBINE);
         // The lightmap unit uses GL_INTERPOLATE between the constant color and the previous
         // stage, weighted by the constant's alpha. With the hurt alpha of 0.3, the output is 30%
         // red and 70% of the lit texture.
         GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_RGB, OpenGlHelper.GL_INTERPOLATE);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_RGB, OpenGlHelper.GL_CONSTANT);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE1_RGB, OpenGlHelper.GL_PREVIOUS);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE2_RGB, OpenGlHelper.GL_CONSTANT);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_RGB, 768);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND1_RGB, 768);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND2_RGB, 770);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_ALPHA, 7681);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_ALPHA, OpenGlHelper.GL_PREVIOUS);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_ALPHA, 770);
         // position(0), four puts and flip() leave the buffer limit at 4, so glTexEnv reads
         // exactly one RGBA constant.
         this.colorBuffer.position(0);
         // Hurt wins over any color multiplier.
         if (hurt) {
            this.colorBuffer.put(1.0F);
            this.colorBuffer.put(0.0F);
            this.colorBuffer.put(0.0F);
            this.colorBuffer.put(0.3F);
            if (Config.isShaders()) {
               Shaders.setEntityColor(1.0F, 0.0F, 0.0F, 0.3F);
            }
         } else {
            float alpha = (float)(color >> 24 & 255) / 255.0F;
            float red = (float)(color >> 16 & 255) / 255.0F;
            float green = (float)(color >> 8 & 255) / 255.0F;
            float blue = (float)(color >> 0 & 255) / 255.0F;
            this.colorBuffer.put(red);
            this.colorBuffer.put(green);
            this.colorBuffer.put(blue);
            // The stored weight is 1 - alpha. Example: a color alpha of 128 gives 128/255 ≈ 0.502,
            // which stores about 0.498.
            this.colorBuffer.put(1.0F - alpha);
            if (Config.isShaders()) {
               Shaders.setEntityColor(red, green, blue, 1.0F - alpha);
            }
         }

         this.colorBuffer.flip();
         GL11.glTexEnv(8960, 8705, this.colorBuffer);
         // The overlay unit is enabled with the all-white sprite bound, so it samples a texture
         // while combining with the stages before it.
         GlStateManager.setActiveTexture(OpenGlHelper.overlayTexUnit);
         GlStateManager.enableTexture2D();
         GlStateManager.bindTexture(whiteTexture.getGlTextureId());
         GL11.glTexEnvi(8960, 8704, OpenGlHelper.GL_COMBINE);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_RGB, 8448);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_RGB, OpenGlHelper.GL_PREVIOUS);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE1_RGB, OpenGlHelper.lightmapTexUnit);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_RGB, 768);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND1_RGB, 768);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_COMBINE_ALPHA, 7681);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_SOURCE0_ALPHA, OpenGlHelper.GL_PREVIOUS);
         GL11.glTexEnvi(8960, OpenGlHelper.GL_OPERAND0_ALPHA, 770);
         GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
         return true;
      }
   }

   /**
    * Tints the model with the color of the entity's team prefix; always returns true.
    */
   protected boolean setScoreTeamColor(LivingEntity entity) {
      // Starts as white. When the team's format string has at least two characters, its second
      // character is looked up in the font renderer's color codes.
      int color = 16777215;
      if (entity instanceof Player) {
         ScoreTeam team = (ScoreTeam)entity.getTeam();
         if (team != null) {
            String format = FontRenderer.getFormatFromString(team.getColorPrefix());
            if (format.length() >= 2) {
               color = this.getFontRenderer().getColorCode(format.charAt(1));
            }
         }
      }

      // Example: 0x55FF55 splits into red 85/255 ≈ 0.333, green 1.0 and blue 0.333.
      float red = (float)(color >> 16 & 255) / 255.0F;
      float green = (float)(color >> 8 & 255) / 255.0F;
      float blue = (float)(color & 255) / 255.0F;
      // Lighting and texturing on both units are turned off so the model shows only the flat
      // color; unsetScoreTeamColor reverses this.
      GlStateManager.disableLighting();
      GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
      GlStateManager.color(red, green, blue, 1.0F);
      GlStateManager.disableTexture2D();
      GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
      GlStateManager.disableTexture2D();
      GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
      return true;
   }

   protected float getAgeInTicks(LivingEntity entity, float partialTicks) {
      return entity.ticksExisted + partialTicks;
   }

   /**
    * Moves the difference into [-180, 180) so the interpolation takes the shorter way around.
    * Example: previous 350 and current 10 give -340, which becomes 20, so partialTicks 0.5 yields
    * 360. The result itself is not wrapped.
    */
   protected float interpolateAngle(float previous, float current, float partialTicks) {
      float delta;
      for(delta = current - previous; delta < -180.0F; delta += 360.0F) {
         ;
      }

      while(delta >= 180.0F) {
         delta -= 360.0F;
      }

      return previous + partialTicks * delta;
   }

   /**
    * doRender stores this value in the model's scaleFactor.
    */
   protected float getSwingProgress(LivingEntity entity, float partialTicks) {
      return entity.getSwingProgress(partialTicks);
   }

   /**
    * Decrypts an entry of the string table once per index and caches the result.
    */
   private static String decryptString(int index, long key) {
      try {
         // Turns the caller's index into a table slot by XORing with the key's low 15 bits and a
         // fixed constant.
         index = index ^ ((int)key & 32767) ^ 30730;
         if (stringCache[index] == null) {
            Object[] ciphers;
            label31: {
               try {
                  // The cipher, key factory and zero IV are created once per thread, keyed by
                  // thread id, and reused afterwards.
                  long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])cachedKeys.get(threadId);
                  if (ciphers != null) {
                     break label31;
                  }

                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  cachedKeys.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
            }

            // The key bytes are the long in big-endian order. Example: 0x0102030405060708 gives
            // bytes 01 through 08.
            byte[] keyBytes = new byte[8];

            for(int i = 0; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 maps each char below 256 to one byte, so the table text turns back into
            // the ciphertext bytes.
            byte[] bytes = stringTable[index].getBytes("ISO-8859-1");
            bytes = ((Cipher)ciphers[0]).doFinal(bytes);
            stringCache[index] = decodeBytes(bytes);
         }

         return stringCache[index];
      } catch (Throwable thrown) {
         // Throws the original throwable unchanged, with checked exceptions passed on without
         // wrapping.
         throw rethrow(thrown);
      }
   }

   /**
    * Decodes bytes with the UTF-8 bit layout. Bytes below 192 become chars directly, lead bytes
    * below 224 take one continuation byte, and higher lead bytes take two, but only when two more
    * bytes remain. Example: 0xC3 0xA9 gives (3 << 6) | 41 = 0xE9. The result is never longer than
    * the input.
    */
   private static String decodeBytes(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      int value;
      for(int i = 0; i < bytes.length; ++i) {
         if ((value = bytes[i] & 255) < 192) {
            chars[length++] = (char)value;
         } else if (value < 224) {
            chars[length++] = (char)((value & 31) << 6 | bytes[++i] & 63);
         } else if (i < bytes.length - 2) {
            chars[length++] = (char)((value & 15) << 12 | (bytes[++i] & 63) << 6 | bytes[++i] & 63);
         }
      }

      return new String(chars, 0, length);
   }

   static {
      try {
         // Derives the table key from decryptionKey in the same way as the per-method keys.
         long seed = decryptionKey ^ (0x96b0996499f7e245L ^ 0x96b0b1c73910e8a6L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Same big-endian byte order as in decryptString.
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decrypted = new String[3];
         int count = 0;
         // Entries are stored back to back; each one after the first is preceded by its length.
         String packed = "";
         int packedLength = "".length();
         int chunkLength = 16;
         // Starting at -1 lets the first increment land on 0. Example: the first chunk covers 0 to
         // 16; offset then becomes 16, the char there gives the next length L, and the next
         // increment moves to 17 so that chunk covers 17 to 17 + L.
         int offset = -1;

         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            decrypted[count++] = value;
            if ((offset += chunkLength) >= packedLength) {
               break;
            }

            chunkLength = packed.charAt(offset);
         }

         // Both arrays have a fixed size of 3, matching the range of slots decryptString can
         // reach.
         stringTable = decrypted;
         stringCache = new String[3];
         logger = LogManager.getLogger();
         whiteTexture = new Sprite(16, 16);
         shadowRadius = 64.0F;
         maxShadowRadius = 32.0F;
         int[] textureData = whiteTexture.getTextureData();

         // 16 × 16 = 256 pixels, each set to -1, which is 0xFFFFFFFF, or opaque white in ARGB.
         for(int i = 0; i < 256; ++i) {
            textureData[i] = -1;
         }

         whiteTexture.updateTexture();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Runs on the first lookup through a site. It decrypts the string, then retargets the site to a
    * constant handle that ignores the (int, long) arguments, so later calls return the cached
    * string without decrypting.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString((Integer)args[0], (Long)args[1]);
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = Integer.TYPE;
      parameterTypes[1] = Long.TYPE;
      MethodHandle target = MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, parameterTypes);
      site.setTarget(target);
      return value;
   }

   /**
    * The site starts out pointing at the constant bootstrap, with lookup, site and name already
    * bound and the call arguments collected into an Object[]. explicitCastArguments adapts that
    * handle to the site's exact type.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
      MutableCallSite site = new MutableCallSite(methodType);

      try {
         MethodHandle collector = constantBootstrap().asCollector(Object[].class, methodType.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, leading), methodType));
         return site;
      } catch (Exception e) {
         String message = " : " + name + " : " + methodType.toString();
         throw new RuntimeException(message, e);
      }
   }

   private static String renderErrorMessage(int index, long key) {
      // Cell 0 is linked lazily. keep uses compareAndSet, so when threads race the first stored
      // linkage wins and every caller uses it. A failure is stored too and rethrown on every call.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to the call-site bootstrap; a lookup failure is kept as a
    * LinkageError.
    */
   private static MethodHandle callSiteBootstrap() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BoundingBoxAware.class, "", callSiteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The standard invokedynamic bootstrap shape: (Lookup, String, MethodType) returning CallSite.
    */
   private static MethodType callSiteBootstrapType() {
      Class[] parameters = new Class[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shape of every string lookup site: (int index, long key) returning String.
    */
   private static MethodType stringSiteType() {
      Class[] parameters = new Class[2];
      parameters[0] = Integer.TYPE;
      parameters[1] = Long.TYPE;
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * T is inferred as an unchecked type at each call site, so any throwable propagates without
    * being declared. Writing throw rethrow(...) tells the compiler the path ends.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Shape of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
    */
   private static MethodType constantBootstrapType() {
      Class[] parameters = new Class[4];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = MutableCallSite.class;
      parameters[2] = String.class;
      parameters[3] = Object[].class;
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 2 caches the handle to the constant bootstrap.
    */
   private static MethodHandle constantBootstrap() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(BoundingBoxAware.class, "", constantBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Cell 3 links its own call site, so this lookup keeps its cached string separate from the
    * other two.
    */
   private static String firstFlippedName(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4, linked in the same way as cell 3.
    */
   private static String secondFlippedName(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError from linking it; one cell per lookup, shared
    * across threads.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells;
      final Object value;
      final LinkageError error;

      static {
         // Five cells, one for each index from 0 to 4 used above.
         AtomicReferenceArray array = new AtomicReferenceArray(5);
         cells = array;
      }

      /**
       * Returns a LinkageError cause as is; otherwise maps the reflective exception to the
       * matching error type. The checks run in order, so the last match decides, and the original
       * cause, or the exception itself, becomes the cause.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Stores only into an empty cell and returns whatever the cell then holds, which may be
       * another thread's linkage.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (CallSiteLinkage)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments are (lookup, name, type), so arguments[2] is the expected MethodType. Errors
       * pass through; any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap taking at least two parameters with a Lookup first. Its result goes
       * through identity on arguments[2], which casts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object made = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class)arguments[2]).invoke(made);
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }
}
