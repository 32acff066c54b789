/*
 * Abstract base for path-finding tile sources that cache PathNode objects by a hash of their
 * coordinates in an IntHashMap. init must run before lookups: it stores the world access, empties
 * the cache and records origin values from the entity's position. Subclasses supply pointAt,
 * tileAt and chooseTile.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class TileSource {

   private static final long serialVersionUID = Bootstrap3.create(
         0xa2c064a4989c3925L ^ 0xca6c43c4a18cc044L,
         0x233d21e7776a2563L ^ 0xc4ab2d10d4489b42L,
         MethodHandles.lookup().lookupClass()).scale(
               0x595d049f200c290L ^ 0x595440cbf548ef3L);

   public abstract PathNode pointAt(Entity2 entity, double x, double y, double z);

   /**
    * Looks up the node by PathNode.mix of the coordinates; on a miss it creates one and stores it,
    * so repeated calls for the same coordinates return the same object until init clears the map.
    */
   protected PathNode getOrCreateTile(int x, int y, int z) {
      long key = serialVersionUID ^ (0x62c0dd69612e81e7L ^ 0x62c0fd56d0254428L);
      int hash = PathNode.mix(x, y, z);
      PathNode tile = (PathNode) this.tiles.get(hash);

      if (tile == null) {
         if (TileSource.assertionsOff) {
            throw null;
         }

         tile = new PathNode(x, y, z);
         this.tiles.put(hash, tile);
      }

      return tile;
   }

   public abstract PathNode tileAt(Entity2 entity);

   public abstract int chooseTile(PathNode[] points, Entity2 entity, PathNode start, PathNode end, float limit);

   private static boolean assertionsOff;

   public void init(WorldAccess level, Entity2 entity) {
      this.level = level;
      // Clearing here discards nodes from the previous search, so nodes are not shared between
      // runs.
      this.tiles.clear();
      this.originX = MathHelper.floorDouble(entity.posX + 1.0F);
      this.originZ = MathHelper.floorDouble(entity.posZ + 1.0F);
      this.height = MathHelper.floorDouble(entity.posX + 1.0F);
   }
   protected IntHashMap tiles = new IntHashMap();
   protected int height;
   protected WorldAccess level;
   protected int originX;
   protected int originZ;

   public void reset() {}
}
