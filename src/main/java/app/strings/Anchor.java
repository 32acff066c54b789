/*
 * Holds one entity tracked by a Cluster and the Cluster tick at which it was last seen; Cluster
 * refreshes lastSeen and removes the anchor once it goes stale.
 */
package app.strings;

class Anchor {
   final Cluster owner;
   public LivingEntity target;
   public int lastSeen;

   Anchor(Cluster owner, LivingEntity target, int lastSeen) {
      this.owner = owner;
      this.target = target;
      this.lastSeen = lastSeen;
   }
}
