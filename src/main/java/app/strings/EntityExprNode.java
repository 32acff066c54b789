package app.strings;

/** Damage dealt by an entity itself, such as a melee hit; it may be marked as reflected by thorns. */
public class EntityExprNode extends ExprNode {
   protected Entity2 source;
   private boolean reflected;

   public EntityExprNode(String name, Entity2 source) {
      super(name);
      this.source = source;
   }

   public EntityExprNode markReflected() {
      this.reflected = true;
      return this;
   }

   public boolean isReflected() {
      return this.reflected;
   }

   @Override
   public Entity2 getEntity() {
      return this.source;
   }
}
