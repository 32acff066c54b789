/*
 * Drives a rare nightly spawn event through repeated calls to update. As night begins, one call in
 * ten arms the event. The code then looks near non-spectator players for a large, settled cluster
 * and picks a rim point that lies in no other cluster. It makes up to twenty spawn attempts there,
 * one on every third call, and each spawned entity is homed to the cluster. The state value
 * persists across calls: 0 waits for the angle, 1 is active and 2 is done until daytime resets it.
 * The initial -1 waits for daytime.
 */
package app.strings;

import java.util.Iterator;
import java.util.List;

public class Wanderer {
	private World world;
	private int state = -1;
	private int spawnX;
	private int spawnY;
	private int spawnZ;
	private Cluster target;
	private boolean wandering;
	private int delay;
	private int retries;

	public Wanderer(World world) {
		this.world = world;
	}

	public void update() {
		if (this.world.isDaytime()) {
			this.state = 0;
			return;
		}
		if (this.state == 2) {
			return;
		}
		if (this.state == 0) {
			float ts;
			float t = ts = this.world.getCelestialAngle(0.0f);
			// Only the angle window 0.5 to 0.501 proceeds. State leaves 0 right after the roll, so
			// the roll happens at most once per night.
			if (ts < 0.5 || t > 0.501) {
				return;
			}
			this.state = this.world.random.nextInt(10) == 0 ? 1 : 2;
			this.wandering = false;
			if (this.state == 2) {
				return;
			}
		}
		if (this.state == -1) {
			return;
		}
		if (!this.wandering) {
			// While no target is found, each later call searches again with the event still armed.
			if (!this.seekTarget()) {
				return;
			}
			this.wandering = true;
		}
		if (this.delay > 0) {
			--this.delay;
			return;
		}
		this.delay = 2;
		if (this.retries > 0) {
			this.spawnChild();
			--this.retries;
			return;
		}
		this.state = 2;
	}

	private boolean seekTarget() {
		List players = this.world.players;
		Iterator iterator = players.iterator();
		while (iterator.hasNext()) {
			Player player = (Player) iterator.next();
			if (player.isSpectator()) {
				continue;
			}
			this.target = this.world.getClusters().findNearest(new BlockPos(player), 1);
			if (this.target == null) {
				continue;
			}
			if (this.target.entryCount() < 10) {
				continue;
			}
			if (this.target.ticksSinceUpdate() < 20) {
				continue;
			}
			if (this.target.getCount() < 20) {
				continue;
			}
			BlockPos center = this.target.getCenter();
			float radius = this.target.getRadius();
			boolean ok = false;
			int i = 0;
			// try points on the rim until one lies inside no other cluster
			while (i < 10) {
				float angle = this.world.random.nextFloat() * (float) Math.PI * 2.0f;
				// The point sits at 0.9 of the radius, and the cast truncates toward zero; a
				// cosine term of 20 gives an X offset of 18.
				this.spawnX = center.getX() + (int) ((double) (MathHelper.fastCos(angle) * radius) * 0.9);
				this.spawnY = center.getY();
				this.spawnZ = center.getZ() + (int) ((double) (MathHelper.fastSin(angle) * radius) * 0.9);
				ok = false;
				Iterator clusters = this.world.getClusters().getClusters().iterator();
				while (clusters.hasNext()) {
					Cluster other = (Cluster) clusters.next();
					if (other == this.target || !other.isNear(new BlockPos(this.spawnX, this.spawnY, this.spawnZ)))
						continue;
					ok = true;
					break;
				}
				if (!ok) {
					break;
				}
				++i;
			}
			// If all ten rim points fell inside another cluster, the search ends for this call
			// without trying the remaining players.
			if (ok) {
				return false;
			}
			// The returned spot is only checked for null here and then discarded; spawnChild makes
			// its own search from the same base.
			Vector3 spot = this.findFreeSpot(new BlockPos(this.spawnX, this.spawnY, this.spawnZ));
			if (spot == null) {
				continue;
			}
			this.delay = 0;
			this.retries = 20;
			return true;
		}
		return false;
	}

	private Vector3 findFreeSpot(BlockPos base) {
		int attempt = 0;
		while (attempt < 10) {
			// Offsets range from -8 to 7 horizontally and -3 to 2 vertically. A candidate must be
			// near the target cluster and pass the spawn check.
			BlockPos candidate = base.offsetBy(this.world.random.nextInt(16) - 8,
					this.world.random.nextInt(6) - 3,
					this.world.random.nextInt(16) - 8);
			if (this.target.isNear(candidate) && RegistryKind.canSpawnAt(RegistryKind.DEFAULT, this.world, candidate)) {
				return new Vector3(candidate.getX(), candidate.getY(), candidate.getZ());
			}
			++attempt;
		}
		return null;
	}

	private boolean spawnChild() {
		Vector3 spot = this.findFreeSpot(new BlockPos(this.spawnX, this.spawnY, this.spawnZ));
		if (spot == null) {
			return false;
		}
		EntityHost child = null;
		try {
			child = new EntityHost(this.world);
			child.initSpawn(this.world.getDifficultyAt(new BlockPos(child)), (EntityData) null);
			child.setVillager(false);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The entity gets a random yaw between 0 and 360 degrees and a level pitch.
		child.setLocationAndAngles(spot.x, spot.y, spot.z, this.world.random.nextFloat() * 360.0f, 0.0f);
		this.world.spawnEntity(child);
		child.setHome(this.target.getCenter(), this.target.getRadius());
		return true;
	}
}
