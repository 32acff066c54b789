/*
 * Builds one node of a jointed box model and draws it through a cached display list. Boxes take
 * the texture offset that is current when they are added, and go into cubeList or quadBoxes. On
 * the first render, compile records all of them into one display list at that scale, and later
 * renders only replay the list until recompile. renderPart applies the offset, rotation point and
 * angles, draws the list, then recurses into the children so they inherit this part's transform,
 * and afterwards undoes its own changes. renderCompiled draws only this part, and
 * renderTransformed applies the transform without drawing or restoring it.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class ModelPart {
   private static final long seed = Bootstrap3.create(0xeb3d687e5b15c2b1L ^ 0x16a74b44fd7e76fbL, 0xb83fedb112f480c5L ^ 0x623704f40e29726bL, MethodHandles.lookup().lookupClass()).scale(0x4940d3105a23d6e6L ^ 0x4940ef194b645dcaL);
   public final String name;
   /**
    * Texture origin copied into every box created afterwards; changing it does not affect boxes
    * already added.
    */
   private int textureOffsetX;
   private int textureOffsetY;
   /**
    * Pivot in model units, multiplied by the render scale before translating, so 8 at scale 0.0625
    * moves by 0.5.
    */
   public float rotationPointX;
   public float rotationPointY;
   public float rotationPointZ;
   /**
    * Angles in radians, converted to degrees with 57.295776 (180/π) when rotating.
    */
   public float rotateAngleX;
   public float rotateAngleY;
   public float rotateAngleZ;
   /**
    * Translated unscaled around the whole part in renderPart and negated at the end.
    */
   public float offsetX;
   public float offsetY;
   public float offsetZ;
   public float textureWidth;
   public float textureHeight;
   /**
    * compiled means displayList holds recorded geometry; displayList 0 means no list id has been
    * allocated yet, and once allocated the same id is reused by every later compile.
    */
   private boolean compiled;
   private int displayList;
   public boolean mirror;
   public boolean showModel;
   public boolean hidden;
   /**
    * Stays null until the first addChild; the normal render loops skip children while it is null.
    */
   public List childModels;
   public List cubeList;
   private ModelBase owner;
   public List quadBoxes;
   /**
    * Scale recorded only when the list id is first allocated; recompile rebuilds with it, not with
    * the scale of later render calls.
    */
   float lastScale;
   public boolean skipRender;
   private static boolean assertionsDisabled;

   /**
    * Goes into quadBoxes rather than cubeList, so compile draws it after every cube and hands it
    * the default Tessellator instead of the buffer.
    */
   public void addCube(float x, float y, float z, int width, int height, int depth, float delta) {
      this.quadBoxes.add(new QuadBox(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height, depth, delta));
   }

   /**
    * Boxes added after this constructor start from textureX, textureY.
    */
   public ModelPart(ModelBase owner, int textureX, int textureY) {
      this(owner);
      this.setTextureOffset(textureX, textureY);
   }

   /**
    * Creates the list on first use; a child added twice is kept twice and drawn twice.
    */
   public void addChild(ModelPart child) {
      long key = seed ^ (0x7d1d70275b83016bL ^ 0x7d1d7f5dba5135ddL);

      try {
         if (this.childModels == null) {
            this.childModels = Lists.newArrayList();
         }
      } catch (PayloadException failure) {
         throw wrap(failure);
      }

      if (assertionsDisabled) {
         throw null;
      } else {
         this.childModels.add(child);
      }
   }

   public int getDisplayList() {
      return this.displayList;
   }

   /**
    * Leaves the pivot translation and rotations on the current matrix with no push or pop, so a
    * caller drawing something attached to this part must save and restore the matrix itself.
    * Offsets are not applied, and the list is compiled if needed but not drawn.
    */
   public void renderTransformed(float scale) {
      long key = seed ^ (0x3fad767b2beef23dL ^ 0x3fad5ec366d8ee7bL);

      try {
         if (this.hidden) {
            return;
         }

         if (!this.showModel) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         if (!this.compiled) {
            this.compile(scale);
         }

         // With no rotation only the pivot is applied, and with a zero pivot nothing at all.
         if (this.rotateAngleX == 0.0F && this.rotateAngleY == 0.0F && this.rotateAngleZ == 0.0F) {
            if (this.rotationPointX == 0.0F && this.rotationPointY == 0.0F && this.rotationPointZ == 0.0F) {
               return;
            }

            RenderState.translate(this.rotationPointX * scale, this.rotationPointY * scale, this.rotationPointZ * scale);
            return;
         }

         // Rotations are issued in Z, Y, X order as in renderPart, and each zero angle is skipped.
         RenderState.translate(this.rotationPointX * scale, this.rotationPointY * scale, this.rotationPointZ * scale);
         if (this.rotateAngleZ != 0.0F) {
            RenderState.rotate(this.rotateAngleZ * 57.295776F, 0.0F, 0.0F, 1.0F);
         }

         if (this.rotateAngleY != 0.0F) {
            RenderState.rotate(this.rotateAngleY * 57.295776F, 0.0F, 1.0F, 0.0F);
         }

         if (this.rotateAngleX != 0.0F) {
            RenderState.rotate(this.rotateAngleX * 57.295776F, 1.0F, 0.0F, 0.0F);
         }
      } catch (PayloadException failure) {
         throw wrap(failure);
      }

      if (assertionsDisabled) {
         throw null;
      }
   }

   /**
    * Uses the mirror argument and no inflation; the mirror field is not read here.
    */
   public ModelPart addMirroredBox(float x, float y, float z, int width, int height, int depth, boolean mirror) {
      this.cubeList.add(new ModelCube(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height, depth, 0.0F, mirror));
      return this;
   }

   /**
    * Returns this so the call can chain into addBox, which reads the offset at that moment.
    */
   public ModelPart setTextureOffset(int x, int y) {
      this.textureOffsetX = x;
      this.textureOffsetY = y;
      return this;
   }

   /**
    * Draws this part and then each child inside this part's transform, so a child's pivot is
    * relative to its parent's. On the normal path the offsets are translated before and negated
    * after, which leaves the caller's matrix as it was.
    */
   public void renderPart(float scale) {
      long key = seed ^ (0x890ff05e31d6aff7L ^ 0x890f8f6de1db3fe7L);
      int state = Flags.getState();
      if (state != 0) {
         // With the flow state set, at most one child is drawn (otherwise the matrix is popped) before the offset is undone
         int index = this.hidden ? 1 : 0;
         if (index < this.childModels.size()) {
            ((ModelPart) this.childModels.get(index)).renderPart(scale);
         } else {
            RenderState.popMatrix();
         }

         RenderState.translate(-this.offsetX, -this.offsetY, -this.offsetZ);
         return;
      }

      if (this.hidden) {
         return;
      }

      if (!this.showModel) {
         return;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!this.compiled) {
         this.compile(scale);
      }

      // For example, an offsetY of 0.5 moves by 0.5 here and by -0.5 at the end, whichever branch
      // runs in between.
      RenderState.translate(this.offsetX, this.offsetY, this.offsetZ);
      // Without rotation, a translate and its exact negation replace a push/pop pair; a zero pivot
      // skips even that.
      if (this.rotateAngleX == 0.0F && this.rotateAngleY == 0.0F && this.rotateAngleZ == 0.0F) {
         if (this.rotationPointX == 0.0F && this.rotationPointY == 0.0F && this.rotationPointZ == 0.0F) {
            RenderState.callList(this.displayList);
            if (this.childModels != null) {
               for (int i = 0; i < this.childModels.size(); ++i) {
                  try {
                     ((ModelPart) this.childModels.get(i)).renderPart(scale);
                  } catch (PayloadException failure) {
                     throw wrap(failure);
                  }
               }
            }
         } else {
            RenderState.translate(this.rotationPointX * scale, this.rotationPointY * scale, this.rotationPointZ * scale);
            RenderState.callList(this.displayList);
            if (this.childModels != null) {
               for (int i = 0; i < this.childModels.size(); ++i) {
                  try {
                     ((ModelPart) this.childModels.get(i)).renderPart(scale);
                  } catch (PayloadException failure) {
                     throw wrap(failure);
                  }
               }
            }

            RenderState.translate(-this.rotationPointX * scale, -this.rotationPointY * scale, -this.rotationPointZ * scale);
         }
      } else {
         // Rotations are not undone by inverse calls, so the matrix is saved here, and the pop
         // restores it to its state before the pivot translate.
         RenderState.pushMatrix();
         RenderState.translate(this.rotationPointX * scale, this.rotationPointY * scale, this.rotationPointZ * scale);
         if (this.rotateAngleZ != 0.0F) {
            RenderState.rotate(this.rotateAngleZ * 57.295776F, 0.0F, 0.0F, 1.0F);
         }

         if (this.rotateAngleY != 0.0F) {
            RenderState.rotate(this.rotateAngleY * 57.295776F, 0.0F, 1.0F, 0.0F);
         }

         if (this.rotateAngleX != 0.0F) {
            RenderState.rotate(this.rotateAngleX * 57.295776F, 1.0F, 0.0F, 0.0F);
         }

         RenderState.callList(this.displayList);
         if (this.childModels != null) {
            for (int i = 0; i < this.childModels.size(); ++i) {
               try {
                  ((ModelPart) this.childModels.get(i)).renderPart(scale);
               } catch (PayloadException failure) {
                  throw wrap(failure);
               }
            }
         }

         RenderState.popMatrix();
      }

      RenderState.translate(-this.offsetX, -this.offsetY, -this.offsetZ);
   }

   public void postRender(float scale) {
      this.renderTransformed(scale);
   }

   public void render(float scale) {
      this.renderPart(scale);
   }

   public void setRotationPoint(float x, float y, float z) {
      this.rotationPointX = x;
      this.rotationPointY = y;
      this.rotationPointZ = z;
   }

   /**
    * Draws only this part's list, not its children, inside its own push/pop, and ignores offsets.
    * Rotations are issued in Y, X, Z order, unlike Z, Y, X in renderPart, so with two or more
    * nonzero angles the two methods can orient the part differently.
    */
   public void renderCompiled(float scale) {
      long key = seed ^ (0xbbec158a3459e8f4L ^ 0xbbec60dec04d6ef3L);

      try {
         if (this.hidden) {
            return;
         }

         if (!this.showModel) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         if (!this.compiled) {
            this.compile(scale);
         }

         RenderState.pushMatrix();
         RenderState.translate(this.rotationPointX * scale, this.rotationPointY * scale, this.rotationPointZ * scale);
         if (this.rotateAngleY != 0.0F) {
            RenderState.rotate(this.rotateAngleY * 57.295776F, 0.0F, 1.0F, 0.0F);
         }

         if (this.rotateAngleX != 0.0F) {
            RenderState.rotate(this.rotateAngleX * 57.295776F, 1.0F, 0.0F, 0.0F);
         }

         if (this.rotateAngleZ != 0.0F) {
            RenderState.rotate(this.rotateAngleZ * 57.295776F, 0.0F, 0.0F, 1.0F);
         }
      } catch (PayloadException failure) {
         throw wrap(failure);
      }

      RenderState.callList(this.displayList);
      RenderState.popMatrix();
   }

   public boolean isCompiled() {
      return this.compiled;
   }

   /**
    * Builds the key as name + "." + partName and takes the texture offset from the owner's table
    * for it. That offset stays set on this part for later boxes. With a null name the key starts
    * with "null.".
    */
   public ModelPart addNamedBox(String partName, float x, float y, float z, int width, int height, int depth) {
      partName = this.name + "." + partName;
      IntPair2 offset = this.owner.getNamedBox(partName);
      this.setTextureOffset(offset.x, offset.y);
      this.cubeList.add((new ModelCube(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height, depth, 0.0F)).setName(partName));
      return this;
   }

   public ModelPart addBox(float x, float y, float z, int width, int height, int depth) {
      this.cubeList.add(new ModelCube(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height, depth, 0.0F));
      return this;
   }

   /**
    * Stores the size as floats; nothing here recompiles an existing list.
    */
   public ModelPart setTextureSize(int width, int height) {
      this.textureWidth = width;
      this.textureHeight = height;
      return this;
   }

   /**
    * Records every cube and then every quad box into one display list. An id is allocated only
    * when none exists, so repeated compiles overwrite the same list instead of allocating new
    * ones.
    */
   private void compile(float scale) {
      long key = seed ^ (0x71b6a551862b4cc4L ^ 0x71b6ff5846e6a221L);
      if (this.displayList == 0) {
         try {
            this.lastScale = scale;
            this.displayList = BufferFactory.createLists(1);
         } catch (PayloadException failure) {
            throw wrap(failure);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // 4864 is GL_COMPILE, so commands are recorded into the list rather than executed, and
      // nothing is drawn during compile.
      GL11.glNewList(this.displayList, 4864);
      VertexBatch buffer = Tessellator.getDefault().getData();

      int i;
      for(i = 0; i < this.cubeList.size(); ++i) {
         try {
            ((ModelCube)this.cubeList.get(i)).render(buffer, scale);
         } catch (PayloadException failure) {
            throw wrap(failure);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      for(i = 0; i < this.quadBoxes.size(); ++i) {
         ((QuadBox)this.quadBoxes.get(i)).render(Tessellator.getDefault(), scale);
         if (assertionsDisabled) {
            throw null;
         }
      }

      GL11.glEndList();
      // Set last, so a failure while recording leaves the part uncompiled and the next render
      // compiles again.
      this.compiled = true;
   }

   /**
    * Does nothing before the first compile, since rendering will compile anyway. Otherwise it
    * rebuilds the same list id at lastScale, for example after boxes were added.
    */
   public void recompile() {
      long key = seed ^ (0xf0a25d47322fbeacL ^ 0xf0a2004c88d3121aL);

      try {
         if (!this.compiled) {
            return;
         }

         this.compiled = false;
         this.compile(this.lastScale);
      } catch (PayloadException failure) {
         throw wrap(failure);
      }

      if (assertionsDisabled) {
         throw null;
      }
   }

   public ModelPart(ModelBase owner) {
      this(owner, (String)null);
   }

   /**
    * Adds the part to owner.boxes. The texture size starts at 64x32 and is then replaced by the
    * owner's textureOffsetX and textureOffsetY.
    */
   public ModelPart(ModelBase owner, String name) {
      super();
      this.mirror = false;
      this.textureWidth = 64.0F;
      this.textureHeight = 32.0F;
      this.showModel = true;
      this.cubeList = Lists.newArrayList();
      this.quadBoxes = new ArrayList();
      this.owner = owner;
      owner.boxes.add(this);
      this.name = name;
      this.setTextureSize(owner.textureOffsetX, owner.textureOffsetY);
   }

   /**
    * Returns the same exception unchanged; callers throw the result.
    */
   private static PayloadException wrap(PayloadException failure) {
      return failure;
   }

   /**
    * Like addBox, but passes delta to the cube and returns nothing, so it cannot be chained.
    */
   public void addBoxF(float x, float y, float z, int width, int height, int depth, float delta) {
      this.cubeList.add(new ModelCube(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height, depth, delta));
   }
}
