/*
 * Item in the sixth creative tab that, used on a PaneConnectBlock, moves leashes held by the
 * player onto a knot at that block. onInteract rejects other blocks with false and returns true
 * early when world.isRemote is set, so only the other side calls stepEntities to search for
 * creatures and reattach them.
 */
package app.strings;

public class SlimeSpawner extends Item {

   public SlimeSpawner() {
      this.setOwner(CreativeTab.SIXTH);
   }

   @Override
   public boolean onInteract(ItemStack stack, Player player, World world, BlockPos pos, Direction face, float clickX, float clickY, float clickZ) {
	   if(!(world.getBlockState(pos).getBlock() instanceof PaneConnectBlock)) {
		   return false;
	   }
	   if (world.isRemote) {
		   return true;
	   }
	   stepEntities(player, world, pos);
	   return true;
      }

   // Attaches every nearby ready creature whose target is the player to a knot at the given position.
   public static boolean stepEntities(Player p, World f, BlockPos b) {
      // An existing knot is reused; otherwise one is created only when the first matching creature
      // is found, so no knot appears if none match.
      LeashKnotEntity anchorHandle = LeashKnotEntity.findAt(f, b);
      boolean flag = false;
      // Half-width of the search box: a position with x = 10 searches x from 3 to 17, and likewise
      // on y and z.
      double d0 = 7.0D;
      for(Creature creature : (java.util.List<Creature>) f.getEntitiesOfType(Creature.class, new BoundingBox((double)b.getX() - d0, (double)b.getY() - d0, (double)b.getZ() - d0, (double)b.getX() + d0, (double)b.getY() + d0, (double)b.getZ() + d0))) {
    	  if (creature.getLeashed() && creature.getLeashHolder() == p) {
    		  if (anchorHandle == null) {
            	  anchorHandle = LeashKnotEntity.createAt(f, b);
            }
            creature.setLeashHolder(anchorHandle, true);
            flag = true;
         }
      }

      // True only if at least one creature was moved to the knot.
      return flag;
   }
}
