package app.strings;

/** Where a ray stopped: nowhere, on a block's side, or on an entity; with the point it hit. */
public class HitResult {
   public enum Category {
      MISS,
      BLOCK,
      ENTITY
   }

   public Category type;
   public Direction side;
   public Vector3 hitVec;
   public Entity2 entity;
   private BlockPos blockPos;

   public HitResult(Vector3 hitVec, Direction side, BlockPos blockPos) {
      this(Category.BLOCK, hitVec, side, blockPos);
   }

   public HitResult(Vector3 hitVec, Direction side) {
      this(Category.BLOCK, hitVec, side, BlockPos.DEFAULT);
   }

   public HitResult(Entity2 entity) {
      this(entity, new Vector3(entity.posX, entity.posY, entity.posZ));
   }

   public HitResult(Category type, Vector3 hitVec, Direction side, BlockPos blockPos) {
      this.type = type;
      this.blockPos = blockPos;
      this.side = side;
      this.hitVec = new Vector3(hitVec.x, hitVec.y, hitVec.z);
   }

   public HitResult(Entity2 entity, Vector3 hitVec) {
      this.type = Category.ENTITY;
      this.entity = entity;
      this.hitVec = hitVec;
   }

   /** The same result as the world's and the boxes' ray traces give it, or null for none. */
   public static HitResult of(Context hit) {
      if (hit == null) {
         return null;
      }
      if (hit.mode == Context.Mode.ENTITY) {
         return new HitResult(hit.host, hit.config);
      }
      return new HitResult(hit.mode == Context.Mode.MISS ? Category.MISS : Category.BLOCK, hit.config, hit.route, hit.getPosition());
   }

   public BlockPos getBlockPos() {
      return this.blockPos;
   }

   public BlockPos getPos() {
      return this.blockPos;
   }

   @Override
   public String toString() {
      return "HitResult{type=" + this.type + ", blockpos=" + this.blockPos + ", f=" + this.side + ", pos=" + this.hitVec + ", entity=" + this.entity + '}';
   }
}
