package app.strings;

/** One hit in an entity's recent fights: its source, when, how hard, the health before it, and the fall it came with. */
public class Unit2 {
   private final ExprNode category;
   private final int time;
   private final float power;
   private final float health;
   private final String title;
   private final float limit;

   public Unit2(ExprNode category, int time, float power, float health, String title, float limit) {
      this.category = category;
      this.time = time;
      this.power = power;
      this.health = health;
      this.title = title;
      this.limit = limit;
   }

   public ExprNode getCategory() {
      return this.category;
   }

   public int getTime() {
      return this.time;
   }

   public float getPower() {
      return this.power;
   }

   public float getHealth() {
      return this.health;
   }

   /** Whether a living thing dealt the hit. */
   public boolean isContainer() {
      return this.category.getEntity() instanceof LivingEntity;
   }

   /** The kind of fall the hit came with, or null. */
   public String getTitle() {
      return this.title;
   }

   /** How far the entity had fallen when it was hit. */
   public float getLimit() {
      return this.category == ExprNode.creativePiercing ? Float.MAX_VALUE : this.limit;
   }

   /** The name of whoever dealt the hit, or null. */
   public Node toSnapshot() {
      return this.category.getEntity() == null ? null : this.category.getEntity().getDisplayName();
   }
}
