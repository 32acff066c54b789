/*
 * Finds a path for an entity to a point by best-first search over nodes supplied by a TileSource.
 * Both public findPath overloads reduce their target to coordinates and go through
 * findPathToCoords, which prepares the provider, runs searchPath and then resets the provider.
 * searchPath keeps candidates in the shared openSet heap ordered by cost, links each improved node
 * back to its predecessor, and buildPath follows those links to form the Path. openSet is cleared
 * at the start of each search, so one instance serves one search at a time.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * A path finder utility class.
 */
public class PathFinder2 {
	private NodeHeap openSet = new NodeHeap();
	private static final long secretKey = Bootstrap3.create(0x500852c4b6e2aa45L, 0x62d845faa319848eL, MethodHandles.lookup().lookupClass()).scale(0x1be4f860bb6L);
	/**
	 * Scratch array that chooseTile fills with the neighbours of the node being expanded; it is
	 * reused for every expansion.
	 */
	private PathNode[] nodeBuffer = new PathNode[543388780 ^ 543388748];
	private static boolean assertionsDisabled;
	private TileSource provider;

	public Path findPath(WorldAccess world, Entity2 entity, Entity2 target, float range) {
		// Aims at the target's feet height, taken from the bottom of its bounding box.
		return this.findPathToCoords(world, entity, target.posX, target.getBoundingBox().minY, target.posZ, range);
	}

	public PathFinder2(TileSource provider) {
		this.provider = provider;
	}

	/**
	 * Walks the predecessor links twice, once to count and once to fill the array from the back,
	 * so a chain start, a, goal comes out in that order.
	 */
	private Path buildPath(PathNode start, PathNode goal) {
		long key = secretKey ^ 0x4408a0e7959L;
		int count = 859645888 ^ 859645889;
		PathNode next = goal;
		while (next.neighbor != null) {
			++count;
			next = next.neighbor;
			if (assertionsDisabled) {
				throw null;
			}
		}
		PathNode[] nodes = new PathNode[count];
		PathNode node = goal;
		nodes[--count] = goal;
		while (node.neighbor != null) {
			node = node.neighbor;
			nodes[--count] = node;
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new Path(nodes);
	}

	public Path findPath(WorldAccess world, Entity2 entity, BlockPos pos, float range) {
		// Adds 0.5 on each axis to aim at the block's centre.
		return this.findPathToCoords(world, entity, pos.getX() + 0.5f, pos.getY() + 0.5f, pos.getZ() + 0.5f, range);
	}

	private static PayloadException rethrow(PayloadException payloadException) {
		return payloadException;
	}

	private Path findPathToCoords(WorldAccess world, Entity2 entity, double d, double d2, double d3, float range) {
		this.openSet.clear();
		this.provider.init(world, entity);
		Path path = this.searchPath(entity, this.provider.tileAt(entity), this.provider.pointAt(entity, d, d2, d3), range);
		// Provider state is reset before returning so the next init starts fresh.
		this.provider.reset();
		return path;
	}

	private Path searchPath(Entity2 entity, PathNode start, PathNode goal, float range) {
		long key = secretKey ^ 0x2dfd052bf5beL;
		start.gain = 0.0f;
		// The heuristic is the squared straight-line distance to the goal, and cost is gain plus
		// this heuristic.
		start.weight = start.squaredDistanceTo(goal);
		start.cost = start.weight;
		this.openSet.clear();
		int n = Flags.w();
		this.openSet.add(start);
		// Tracks the polled node nearest the goal, which gives a partial path if the goal is never
		// reached.
		PathNode selected = start;
		while (!this.openSet.isEmpty()) {
			PathNode current = this.openSet.poll();
			// a set flag ends the search at the first polled node
			if (n != 0) {
				if (current == goal) {
					return null;
				}
				return this.buildPath(start, selected);
			}
			if (current.equals(goal)) {
				if (assertionsDisabled) {
					throw null;
				}
				return this.buildPath(start, goal);
			}
			if (current.squaredDistanceTo(goal) < selected.squaredDistanceTo(goal)) {
				selected = current;
			}
			current.visited = true;
			int length = this.provider.chooseTile(this.nodeBuffer, entity, current, goal, range);
			for (int i = 0; i < length; ++i) {
				PathNode neighbor = this.nodeBuffer[i];
				float tentativeGain = current.gain + current.squaredDistanceTo(neighbor);
				// Neighbours whose accumulated gain reaches twice the range are dropped, which
				// bounds the search.
				if (tentativeGain < range * 2.0f) {
					if (!neighbor.isValid() || tentativeGain < neighbor.gain) {
						neighbor.neighbor = current;
						neighbor.gain = tentativeGain;
						neighbor.weight = neighbor.squaredDistanceTo(goal);
						// A node for which isValid holds is repositioned in the heap under its new
						// cost; otherwise it gets a cost and is inserted.
						if (neighbor.isValid()) {
							this.openSet.updateKey(neighbor, neighbor.gain + neighbor.weight);
							continue;
						}
						if (assertionsDisabled) {
							throw null;
						}
						neighbor.cost = neighbor.gain + neighbor.weight;
						this.openSet.add(neighbor);
					}
				}
			}
		}
		// If no polled node came nearer than start, no path is returned.
		if (selected == start) {
			return null;
		}
		return this.buildPath(start, selected);
	}
}
