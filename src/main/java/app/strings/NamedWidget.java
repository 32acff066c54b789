/*
 * Acts as a collidable entity standing in for one named part of an Attackable handler. Damage it
 * receives is passed to the handler along with this part, and it reads and writes no saved data of
 * its own.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class NamedWidget extends Entity2 {
   public final Attackable handler;
   public static boolean assertionsDisabled;
   private static final long key = Bootstrap3.create(
           0x2521d4ef4940337cL ^ 0x3ca558edb6ea96f7L,
           0x5e3d7e282a7db533L ^ 0x11a56fbfbde471f8L,
           MethodHandles.lookup().lookupClass()
   ).scale(0x3d20dc9d5525d06bL ^ 0x3d20b933509ac144L);
   public final String label;

   /**
    * Treats the part and its owning handler as the same entity: the result is true when other is
    * this object or is the handler.
    */
   public boolean isSameAs(Entity2 other) {
     long seed = key ^ (0x8429a3add1cac07bL ^ 0x8429ecf0ce1018f4L);
     return this == other || this.handler == other;
   }

   @Override
   protected void entityInit() {
   }

   @Override
   protected void readEntityFromNBT(CompoundTag tag) {
   }

   @Override
   protected void writeEntityToNBT(CompoundTag tag) {
   }

   /**
    * The handler must be non-null, because its ticker is read for the super constructor before any
    * field is assigned.
    */
   public NamedWidget(Attackable handler, String label, float x, float y) {
      super(handler.getTicker());
      this.setSize(x, y);
      this.handler = handler;
      this.label = label;
   }

   @Override
   public boolean attackEntityFrom(ExprNode source, float amount) {
      long seed = key ^ (0xc63894ab95973998L ^ 0xc638ed3e1b882325L);
      // The check short-circuits, so the handler's update is only called, and damage only applied,
      // when this part is not invulnerable to the source.
      return this.isEntityInvulnerable(source) != true && this.handler.update(this, source, amount);
   }

   @Override
   public boolean canBeCollidedWith() {
      return true;
   }
}
