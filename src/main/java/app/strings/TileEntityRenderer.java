/*
 * Renders a player-shaped entity with a BossModel, layering armor, held items, effects, a tail,
 * items and a head-mounted skull. doRender and render go through renderEntity, which skips the
 * local player unless the render manager marks it as livingPlayer, lowers a sneaking entity that
 * is not a Player, then calls setupModelState before the parent draw. Several overrides only
 * forward to local methods (rotation, scale, base position, label), and each local method calls
 * the super version to avoid looping back. setupModelState reads Flags.mode() and the held item to
 * set part visibility, pose and the sitting flag. Two arm methods draw a single arm from a reset
 * model.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TileEntityRenderer extends LivingEntityRenderer {
   private boolean smallArms;
   // When set, guarded paths throw.
   public static boolean halted;
   private static final long seed = Bootstrap3.create(0x84704e60b9932b87L ^ 0xc65a706a00ed3cf9L,
         0xfac8834e2c09d7b1L ^ 0x49f155ab620a80b9L, MethodHandles.lookup().lookupClass())
         .scale(0xc25767b59d13e783L ^ 0xc257697a4ab9ce71L);

   protected void renderNameTag(Entity2 entity, double x, double y, double z, String name, float scale, double distance) {
      long key = seed ^ (0x6a632b66ad7ac8aaL ^ 0x6a6333b3f3ab1323L);
      // The score line appears only when distance is below 100 and scoreboard slot 2 holds an
      // entry; it reads as the tally count, a space, then the title.
      if (distance < 100.0) {
         GraphRegistry registry = entity.world.getScoreboard();
         ProgressEntry entry = registry.getSlot(2);
         if (entry != null) {
            Tally tally = registry.getOrCreateLink(entity.getName(), entry);
            this.renderLabel(entity, tally.getCount() + " " + entry.getTitle(), x, y, z, 64);
            // Moves the name tag up by 1.15 font lines times scale so it sits above the score line
            // instead of over it.
            y += (double) (this.getFontRenderer().lineHeight * 1.15F * scale);
         }
      }
      // Calls super.renderLabel, because this.renderLabel forwards back here and would recurse
      // without end.
      super.renderLabel(entity, x, y, z, name, scale, distance);
   }

   protected void applyRotation(Entity2 entity, float ticks, float yaw, float partialTicks) {
      long key = seed ^ (0xc156cd8be8ebaa3fL ^ 0xc156e4e5a981284dL);
      if (entity.isAlive() && entity.isSleeping()) {
         if (halted) {
            throw null;
         }
         GlStateManager.rotate(entity.yaw, 0.0F, 1.0F, 0.0F); // the player keeps no bed facing: it lies along its yaw
         // Order matters: first turn about Y by yaw, then lay the body down about Z by the
         // death-rotation angle, then turn a further 270 degrees about Y.
         GlStateManager.rotate(this.getDeathMaxRotation((LivingEntity) entity), 0.0F, 0.0F, 1.0F);
         GlStateManager.rotate(270.0F, 0.0F, 1.0F, 0.0F);
         if (halted) {
            throw null;
         }
         return;
      }
      // Uses the super version, because this class's applyLivingRotation forwards to
      // applyRotation.
      super.applyLivingRotation((LivingEntity) entity, ticks, yaw, partialTicks);
   }

   protected ResourceIdentifier getTextureFor(BaseEntity entity) {
      return this.getEntityTexture((Entity2) entity);
   }

   @Override
   public void render(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
      this.renderEntity((Entity2) entity, x, y, z, yaw, partialTicks);
   }

   @Override
   protected void applyLivingRotation(LivingEntity entity, float ticks, float yaw, float partialTicks) {
      this.applyRotation((Entity2) entity, ticks, yaw, partialTicks);
   }

   public void renderEntity(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
      long key = seed ^ (0xc2a54ebcb1199ddL ^ 0xc2a7d62496c0a19L);
      if (entity == GameClient.getInstance().player) {
         // The local player is drawn only when the render manager's livingPlayer is that same
         // entity, and is skipped otherwise.
         if (this.renderManager.livingPlayer != entity) {
            return;
         }
         if (halted) {
            throw null;
         }
      }
      double renderY = y;
      if (entity.isSneaking() && !(entity instanceof Player)) {
         if (halted) {
            throw null;
         }
         // Lowers the drawn position by 0.125 while sneaking.
         renderY = y - 0.125;
      }
      this.setupModelState((Player) entity);
      // super.doRender is used, since this.doRender forwards back into renderEntity.
      super.doRender(entity, x, renderY, z, yaw, partialTicks);
   }

   @Override
   public void doRender(LivingEntity entity, double x, double y, double z, float yaw, float partialTicks) {
      this.renderEntity((Entity2) entity, x, y, z, yaw, partialTicks);
   }

   public void renderItem(Entity2 entity) {
      float brightness = 1.0F;
      GlStateManager.color(brightness, brightness, brightness);
      // Sets up the first-person arm: white colour, model state from the player, then zero limb
      // angles with a 0.0625 (1/16) unit scale before only the first arm is drawn.
      BossModel model = this.getRenderState();
      this.setupModelState((Player) entity);
      model.scaleFactor = 0.0F;
      model.angry = false;
      model.setRotationAngles(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F, entity);
      model.renderFirstArm();
   }

   @Override
   protected void preRenderScale(LivingEntity entity, float partialTicks) {
      this.applyScale((Entity2) entity, partialTicks);
   }

   @Override
   protected void renderEntityBase(LivingEntity entity, double x, double y, double z) {
      this.renderBodyParts((Entity2) entity, x, y, z);
   }

   public void renderOffhandItem(Entity2 entity) {
      float brightness = 1.0F;
      GlStateManager.color(brightness, brightness, brightness);
      BossModel model = this.getRenderState();
      this.setupModelState((Player) entity);
      model.angry = false;
      model.scaleFactor = 0.0F;
      model.setRotationAngles(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F, entity);
      // Same reset as renderItem, but draws the second arm.
      model.renderSecondArm();
   }

   @Override
   public ModelBase getRenderer() {
      return this.getRenderState();
   }

   protected void applyScale(Entity2 entity, float partialTicks) {
      // 0.9375 is 15/16, so the model is drawn slightly smaller than unit size.
      float scale = 0.9375F;
      GlStateManager.scale(scale, scale, scale);
   }

   public TileEntityRenderer(EntityRenderManager manager) {
      this(manager, false);
   }

   @Override
   public void onRenderComplete() {
      // Raises the model by 0.1875, which is 3/16 of a unit.
      GlStateManager.translate(0.0F, 0.1875F, 0.0F);
   }

   public TileEntityRenderer(EntityRenderManager manager, boolean smallArms) {
      // smallArms picks the BossModel variant; 0.5F is passed to the parent with the manager and
      // model.
      super(manager, new BossModel(0.0F, smallArms), 0.5F);
      this.smallArms = smallArms;
      this.addLayer(new ArmorLayerRenderer(this));
      this.addLayer(new ItemHoldRenderer(this));
      this.addLayer(new SpawnedEffectLayer(this));
      this.addLayer(new TailRenderer(this));
      this.addLayer(new EntityItemRenderer(this));
      // The skull layer is bound to the model's head part, so it follows that part's transforms.
      this.addLayer(new SkullItemLayer(this.getRenderState().head));
   }

   protected ResourceIdentifier getEntityTexture(Entity2 entity) {
      // a player without a skin of its own wears one of the two default skins
      return Codec.selectFor(entity.getUniqueID());
   }

   // Sets part visibility and arm poses from the entity's state and held item.
   private void setupModelState(Player entity) {
      long key = seed ^ (0xb487df88435ea939L ^ 0xb4879a5028b51fc0L);
      int mode = Flags.mode();
      BossModel model = this.getRenderState();
      // In mode 0 a spectator shows only the head and body parts, and the rest of the setup is
      // skipped.
      if (mode == 0) {
         if (entity.isSpectator()) {
            if (halted) {
               throw null;
            }
            model.setVisible(false);
            model.head.showModel = true;
            model.body.showModel = true;
            return;
         }
         if (halted) {
            throw null;
         }
      }

      ItemStack stack = entity.inventory.getCurrentItem();
      model.setVisible(true);
      // Each part shows only if the player has the matching customisation category turned on.
      model.body.showModel = entity.isPartShown(Category5.HAT);
      model.rearPart.showModel = entity.isPartShown(Category5.JACKET);
      model.rightFrontLeg.showModel = entity.isPartShown(Category5.LEFT_PANTS);
      model.rightBackLeg.showModel = entity.isPartShown(Category5.RIGHT_PANTS);
      model.leftFrontLeg.showModel = entity.isPartShown(Category5.LEFT_SLEEVE);
      model.leftBackLeg.showModel = entity.isPartShown(Category5.RIGHT_SLEEVE);
      model.animationPhase = 0;
      model.sitting = false;
      model.angry = entity.isSneaking();
      if (mode == 0) {
         // In mode 0 an empty hand ends with pose 0; holding anything sets pose 1 before the use
         // checks.
         if (stack == null) {
            if (halted) {
               throw null;
            }
            model.pose = 0;
            return;
         }
         model.pose = 1;
         if (halted) {
            throw null;
         }
      }

      int useCount = entity.getItemInUseCount();
      // In other modes, setup stops only when the use count is exactly 0; in mode 0, a count of 0
      // or less still continues if isUsingItem reports an item in use.
      if (mode != 0) {
         if (useCount == 0) {
            return;
         }
      } else if (useCount <= 0) {
         if (halted) {
            throw null;
         }
         if (!(entity instanceof Player)) {
            return;
         }
         if (halted) {
            throw null;
         }
         boolean using = ((Player) entity).isUsingItem();
         if (halted) {
            throw null;
         }
         if (!using) {
            return;
         }
      }

      // In mode 0, blocking sets pose 3 and a bow sets sitting. In other modes, only blocking sets
      // sitting. For example, blocking with a sword in mode 0 goes from pose 1 to pose 3.
      EffectCategory action = stack.getAction();
      if (mode == 0) {
         if (action == EffectCategory.BLOCK) {
            if (halted) {
               throw null;
            }
            model.pose = 3;
            return;
         }
         if (halted) {
            throw null;
         }
         if (action != EffectCategory.BOW) {
            return;
         }
      } else if (action != EffectCategory.BLOCK) {
         return;
      }
      model.sitting = true;
      if (halted) {
         throw null;
      }
   }

   protected void renderBodyParts(Entity2 entity, double x, double y, double z) {
      long key = seed ^ (0x333c64896453af41L ^ 0x333c1468becb33f5L);
      if (entity.isAlive() && entity.isSleeping()) {
         if (halted) {
            throw null;
         }
         // The sleeping branch and the normal path reach the same super call; only the halted
         // checks differ.
         super.renderEntityBase((LivingEntity) entity, x, y, z); // no render offset: the sleeper lies at the bed centre
         if (halted) {
            throw null;
         }
         return;
      }
      super.renderEntityBase((LivingEntity) entity, x, y, z);
   }

   public BossModel getRenderState() {
      // Reads the parent's model directly, since this class's getRenderer delegates here, and
      // casts it to the BossModel passed in the constructor.
      return (BossModel) super.getRenderer();
   }

   @Override
   protected void renderLabel(Entity2 entity, double x, double y, double z, String name, float scale, double distance) {
      // Forwards to renderNameTag, which adds the score line and then calls the parent label.
      this.renderNameTag((Entity2) entity, x, y, z, name, scale, distance);
   }
}
