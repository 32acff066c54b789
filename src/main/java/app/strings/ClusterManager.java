package app.strings;

import com.google.common.collect.Lists;
import java.util.Iterator;
import java.util.List;

/**
 * The villages (clusters) of a world. Now and then it looks for doors around the players: a door
 * seen again is kept alive, a new one joins the village it stands in or starts one. It ticks the
 * villages and drops those that have no door left.
 */
public class ClusterManager extends SavedData {
   private World world;
   private final List clusters = Lists.newArrayList();
   private int tick;

   public ClusterManager(String name) {
      super(name);
   }

   public ClusterManager(World world) {
      super("villages");
      this.setWorld(world);
   }

   public void setWorld(World world) {
      this.world = world;
      for (Object cluster : this.clusters) {
         ((Cluster) cluster).setWorld(world);
      }
   }

   public List getClusters() {
      return this.clusters;
   }

   public void tick() {
      ++this.tick;
      for (Iterator iterator = this.clusters.iterator(); iterator.hasNext(); ) {
         Cluster cluster = (Cluster) iterator.next();
         cluster.tick(this.tick);
         if (cluster.isEmpty()) {
            iterator.remove();
            this.refresh();
         }
      }
      if (this.tick % 20 == 0) {
         for (Object player : this.world.players) {
            this.findDoors(new BlockPos((Entity2) player));
         }
      }
   }

   /** The village nearest to pos whose edge lies within radius of it, or null. */
   public Cluster findNearest(BlockPos pos, int radius) {
      Cluster nearest = null;
      double best = Double.MAX_VALUE;
      for (Object value : this.clusters) {
         Cluster cluster = (Cluster) value;
         double distance = cluster.getCenter().distanceSquaredTo(pos);
         double reach = radius + cluster.getRadius();
         if (distance < best && distance <= reach * reach) {
            nearest = cluster;
            best = distance;
         }
      }
      return nearest;
   }

   private void findDoors(BlockPos center) {
      for (int x = -16; x < 16; ++x) {
         for (int y = -4; y < 4; ++y) {
            for (int z = -16; z < 16; ++z) {
               BlockPos pos = center.offsetBy(x, y, z);
               if (!this.isDoor(pos) || this.isDoor(pos.down())) {
                  continue;
               }
               Cluster cluster = this.findNearest(pos, 32);
               Walker known = cluster == null ? null : cluster.findEntry(pos);
               if (known != null) {
                  known.setPower(this.tick);
                  continue;
               }
               Walker door = this.createDoor(pos);
               if (door == null) {
                  continue;
               }
               if (cluster == null) {
                  cluster = new Cluster(this.world);
                  this.clusters.add(cluster);
               }
               cluster.addEntry(door);
               this.refresh();
            }
         }
      }
   }

   /** The same test that the villages use for their doors: a wooden door block. */
   private boolean isDoor(BlockPos pos) {
      Block block = this.world.getBlockState(pos).getBlock();
      return block instanceof ConnectingBlock2 && block.getMaterial() == Material.defaultModifier;
   }

   /** A door faces in towards the side from which less sky is seen; one with no such side is skipped. */
   private Walker createDoor(BlockPos pos) {
      int west = this.countSky(pos, -1, 0);
      int east = this.countSky(pos, 1, 0);
      int north = this.countSky(pos, 0, -1);
      int south = this.countSky(pos, 0, 1);
      if (west != east) {
         return new Walker(pos, west < east ? -1 : 1, 0, this.tick);
      }
      if (north != south) {
         return new Walker(pos, 0, north < south ? -1 : 1, this.tick);
      }
      return null;
   }

   private int countSky(BlockPos pos, int dx, int dz) {
      int count = 0;
      for (int i = 1; i <= 5; ++i) {
         if (this.world.canSeeSky(pos.offsetBy(dx * i, 0, dz * i))) {
            ++count;
         }
      }
      return count;
   }

   @Override
   public void detach(CompoundTag tag) {
      this.tick = tag.getInt("Tick");
      ListTag list = tag.getList("Villages", 10);
      for (int i = 0; i < list.size(); ++i) {
         Cluster cluster = new Cluster();
         cluster.load(list.getCompound(i));
         this.clusters.add(cluster);
      }
   }

   @Override
   public void attach(CompoundTag tag) {
      tag.putInt("Tick", this.tick);
      ListTag list = new ListTag();
      for (Object cluster : this.clusters) {
         CompoundTag entry = new CompoundTag();
         ((Cluster) cluster).save(entry);
         list.add(entry);
      }
      tag.put("Villages", list);
   }
}
