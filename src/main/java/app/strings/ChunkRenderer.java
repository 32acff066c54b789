package app.strings;

import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one 16-block section at origin, one vertex buffer per layer type and at most one current
 * StateGuard task. stateLock guards replacing that task, and planLock is taken only by setPlan.
 */
public class ChunkRenderer {
	private final Options provider;

	private final int index;
	private final VertexBuffer[] renderers;

	private World world;
	private BlockPos origin;

	/**
	 * Every layer type, iterated when the layerCheck hook is available and again when each started
	 * layer is finished.
	 */
	private static EnumBlockRenderType[] layerTypes = EnumBlockRenderType.values();
	/**
	 * Neighbour origins cached per Direction index and filled on demand; setOrigin nulls every
	 * slot so positions are recomputed after a move.
	 */
	private BlockPos sideOrigins[] = new BlockPos[Direction.values().length];
	public RuleContext plan;

	private final ReentrantLock stateLock;
	private final ReentrantLock planLock;

	/**
	 * Shared by all instances and incremented once for each build whose cache does not report
	 * isClient().
	 */
	public static int counter;
	/**
	 * Starts at -1, so the first updateStamp call with any other value returns true.
	 */
	private int stamp;

	private StateGuard task = null;
	private final FloatBuffer floatBuffer = BufferFactory.createFloatBuffer(16);
	private boolean ready;
	public BoundingBox bounds;

	private boolean fastPath;
	private boolean paused;
	/**
	 * One-element array reused for every block, holding only that block's own layer when the
	 * layerCheck hook is absent.
	 */
	private EnumBlockRenderType[] pendingTypes = new EnumBlockRenderType[1];
	private boolean debugFlag = Config.readFlag();

	public ChunkRenderer(World world, Options provider, BlockPos origin, int index) {
		this.fastPath = !Dispatcher.fastPathOverride.getBoolean();
		this.ready = false;
		this.plan = RuleContext.EMPTY;
		this.stateLock = new ReentrantLock();
		this.planLock = new ReentrantLock();
		this.renderers = new VertexBuffer[EnumBlockRenderType.values().length];
		this.stamp = -1;
		this.paused = true;

		this.world = world;
		this.provider = provider;
		this.index = index;
		// The origin field is still null here, so equals normally returns false and setOrigin sets
		// up bounds, the matrix and the side-origin cache.
		if (!origin.equals(getOrigin())) {
			setOrigin(origin);
		}

		// Without a bound texture no buffers are created, so renderers stays all null and
		// getRenderer returns null.
		if (TextureBinder.isBound()) {
			for (int i = 0; i < EnumBlockRenderType.values().length; ++i) {
				renderers[i] = new VertexBuffer(StateRegistry.primary);
			}
		}
	}

	/**
	 * Pausing sets ready only if checkReady succeeds, and otherwise leaves ready as it was;
	 * unpausing always clears it.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;

		if (paused) {
			if (!checkReady()) return;
			ready = true;
		}
		else {
			ready = false;
		}
	}

	public BlockPos getOrigin() {
		return origin;
	}

	public void buildChunk(float x, float y, float z, final StateGuard task) {
		final RuleContext rules = new RuleContext();
		BlockPos pos = origin;
		// Offsets of 15 are inclusive, so the block iteration covers 16 per axis, 4096 positions.
		BlockPos far = pos.offsetBy(15, 15, 15);
		task.getLock().lock();
		CellGrid cache;
		try {
			// A task that is no longer compiling, or a renderer whose world was cleared, builds
			// nothing; the rules are then never attached and no matcher is set.
			if (task.getState() != StateGuard.State.COMPILING || world == null) {
				return;
			}
			// The cache reaches one block past the section on every side (18 per axis), so blocks
			// at the edges can read their neighbours.
			cache = newRenderTask(world, pos.offsetBy(-1, -1, -1), far.offsetBy(1, 1, 1), 1);
			if (Dispatcher.rebuildHook.isAvailable()) {
				ReflectMethod reflectPrimary = Dispatcher.rebuildHook;
				Object[] args = new Object[3];
				args[0] = world;
				args[1] = origin;
				args[2] = cache;
				Dispatcher.invoke(reflectPrimary, args);
			}
			task.setContext(rules);
		} finally {
			task.getLock().unlock();
		}

		CubeSearch visited = new CubeSearch();
		// The cache reports isClient() while every section it covers is empty.
		if (!cache.isClient()) {
			counter += 1;
			Iterator iterator = OctreeNode.iterateBetween(pos, far).iterator();
			Dispatcher.extensionHook.isAvailable();
			boolean layerCheckAvailable = Dispatcher.layerCheck.isAvailable();
			boolean layerSetterAvailable = Dispatcher.layerSetter.isAvailable();

			while (iterator.hasNext()) {
				OctreeNode p = (OctreeNode) iterator.next();
				Table blk = cache.getBlockState(p);
				Block blk2 = blk.getFactory();
				// Opaque blocks are retracted from the visibility search, whose result becomes the
				// matcher at the end.
				if (blk2.isOpaque()) visited.retract(p);
				if (blk2.hasTileEntity()) {
					TileEntity tmp = cache.getEntity(new BlockPos(p));
					if (tmp != null && RenderContext2.instance.hasRenderer(tmp)) {
						rules.addListener(tmp);
					}
				}

				EnumBlockRenderType[] layers;
				// With the hook, every layer is offered and the hook filters them; without it only
				// the block's own layer is drawn.
				if (layerCheckAvailable) {
					layers = layerTypes;
				} else {
					layers = pendingTypes;
					layers[0] = blk2.getBlockLayer();
				}

				for (EnumBlockRenderType type : layers) {
					if (layerCheckAvailable) {
						Object[] args = new Object[1];
						args[0] = type;
						if (!Dispatcher.invokeBoolean(blk2, Dispatcher.layerCheck, args)) {
							continue;
						}
					}
					if (layerSetterAvailable) {
						Object[] args = new Object[1];
						args[0] = type;
						Dispatcher.invokeVoid(Dispatcher.layerSetter, args);
					}
					if (fastPath) {
						// The remap happens before the ordinal is taken, so the slot written
						// follows the remapped layer.
						type = fixLayer(blk2, type);
					}
					int rid = type.ordinal();
					if (blk2.getRenderId() == -1) {
						continue;
					}
					VertexBatch wr = task.getOwner().getSlotAt(rid);
					wr.setDrawMode(type);
					// The first block drawn into a layer marks it disabled and begins that buffer
					// once; later blocks in the same layer append without restarting it.
					if (!rules.isDisabled(type)) {
						rules.disable(type);
						applyOffset(wr, pos);
					}
					if (GameClient.getInstance().getBlockRenderer().dispatchEvent(blk, p, cache, wr)) {
						rules.reset(type);
					}
				}
			}

			// After all blocks, only the layers that were begun are finished, so untouched buffers
			// are never prepared.
			for (EnumBlockRenderType type : layerTypes) {
				if (rules.isDisabled(type)) {
					if (Config.isBatchHookEnabled()) {
						MeshBatch.processBatch(task.getOwner().getSlot(type));
					}
					renderPass(type, x, y, z, task.getOwner().getSlot(type), rules);
				}
			}
		}

		// Reached even when the cache reports isClient(), so the rules always get a matcher once
		// the task was compiling.
		rules.setMatcher(visited.computeResult());
	}

	// Swaps between the two cutout layers depending on the configured flag.
	private EnumBlockRenderType fixLayer(Block block, EnumBlockRenderType layer) {
		// With debugFlag set, CUTOUT becomes CUTOUT_MIPPED except for RedstoneWire6 and
		// SproutBlock; without it, CUTOUT_MIPPED becomes CUTOUT. Other layers pass through
		// unchanged.
		if (debugFlag) {
			if (layer != EnumBlockRenderType.CUTOUT) return layer;
			if (block instanceof RedstoneWire6) return layer;
			if (block instanceof SproutBlock) return layer;
			return EnumBlockRenderType.CUTOUT_MIPPED;
		}
		if (layer == EnumBlockRenderType.CUTOUT_MIPPED) return EnumBlockRenderType.CUTOUT;
		return layer;
	}

	private void renderPass(EnumBlockRenderType layer, float x, float y, float z, BufferBuilder batch, RuleContext plan) {
		// A translucent pass stores a sorted snapshot taken from the camera at x, y, z in the
		// plan, which renderWithTask later restores.
		if (layer == EnumBlockRenderType.TRANSLUCENT && !plan.isSet(layer)) {
			plan.setMode(batch.sortedSnapshot(x, y, z));
		}

		batch.prepareBuffer();
	}

	private boolean checkReady() {
		// Only a ResourceHolder world can report ready; any other world, null included, gives
		// false.
		if (world instanceof ResourceHolder) {
			return ((ResourceHolder)world).getLightPass();
		} else {
			return false;
		}

	}

	public ReentrantLock getStateLock() {
		return stateLock;
	}

	public RuleContext getPlan() {
		return plan;
	}

	public StateGuard startTask() {
		stateLock.lock();

		StateGuard started;
		try {
			// stateLock is reentrant, so releaseTask can take it again on this thread.
			releaseTask();
			task = new StateGuard(this, StateGuard.Kind.REBUILD);
			started = task;
		} finally {
			stateLock.unlock();
		}

		return started;
	}

	/**
	 * A task that sorts the translucent faces again from the camera's new place, or null while
	 * a task of this chunk is still waiting to run.
	 */
	public StateGuard tryCreateRequest() {
		stateLock.lock();

		try {
			if (task != null && task.getState() == StateGuard.State.PENDING) {
				return null;
			}

			// Otherwise the old task is released, and the new RESORT task carries the current plan
			// as its context.
			releaseTask();
			task = new StateGuard(this, StateGuard.Kind.RESORT);
			task.setContext(plan);
			return task;
		} finally {
			stateLock.unlock();
		}
	}

	public void resetPlan() {
		releaseTask();
		plan = RuleContext.EMPTY;
	}

	public boolean isReady() {
		return ready;
	}

	public void renderWithTask(float x, float y, float z, StateGuard heldTask) {
		RuleContext rules = heldTask.getContext();

		// Only a context holding a snapshot is resorted: the translucent buffer is restarted at
		// this origin, refilled from the snapshot and sorted again.
		if (rules.getMode() != null && !rules.isSet(EnumBlockRenderType.TRANSLUCENT)) {
			BufferBuilder batch = heldTask.getOwner().getSlot(EnumBlockRenderType.TRANSLUCENT);
			applyOffset(batch, origin);
			batch.restoreSnapshot(rules.getMode());
			renderPass(EnumBlockRenderType.TRANSLUCENT, x, y, z, batch, rules);
		}

	}

	protected void releaseTask() {
		stateLock.lock();

		try {
			// A task that is not DONE is drained and dropped; a DONE task stays in place, and a
			// null task leaves nothing to do.
			if (task == null || task.getState() != StateGuard.State.DONE) {
				if (task != null) {
					task.drain();
					task = null;
				}

				return;
			}
		} finally {
			stateLock.unlock();
		}

	}

	public boolean isBusy() {
		stateLock.lock();

		boolean result;
		try {
			// A missing task counts as busy, just like a pending one.
			result = task == null || task.getState() == StateGuard.State.PENDING;
		} finally {
			stateLock.unlock();
		}

		return result;
	}

	public StateGuard acquireTask() {
		stateLock.lock();

		StateGuard acquired;
		try {
			if (task != null && task.getState() == StateGuard.State.PENDING) {
				return null;
			}

			// Unlike tryCreateRequest, a DONE task is replaced without being drained.
			if (task != null && task.getState() != StateGuard.State.DONE) {
				task.drain();
				task = null;
			}

			task = new StateGuard(this, StateGuard.Kind.RESORT);
			task.setContext(plan);
			acquired = task;
		} finally {
			stateLock.unlock();
		}

		return acquired;
	}

	public boolean updateStamp(int newStamp) {
		// Example: with stamp -1, updateStamp(5) returns true and a second updateStamp(5) returns
		// false.
		if (stamp == newStamp) {
			return false;
		} else {
			stamp = newStamp;
			return true;
		}
	}

	protected CellGrid newRenderTask(World world, BlockPos origin, BlockPos far, int layer) {
		// Protected, so subclasses can supply a different cache; buildChunk passes 1 as the layer.
		return new CellGrid(world, origin, far, layer);
	}

	public BlockPos getSideOrigin(Direction enumfacing) {
		int index = enumfacing.getIndex();
		BlockPos pos = sideOrigins[index];

		if (pos == null) {
			// Shifting 16 blocks gives the origin of the adjacent section in that direction.
			pos = getOrigin().offset(enumfacing, 16);
			sideOrigins[index] = pos;
		}

		return pos;
	}

	public void setPlan(RuleContext plan) {
		planLock.lock();

		try {
			this.plan = plan;
		} finally {
			planLock.unlock();
		}

	}

	public void setOrigin(BlockPos pos) {
		resetPlan();
		origin = pos;
		// The box spans 16 per axis, from origin to origin + 16.
		bounds = new BoundingBox(pos, pos.offsetBy(16, 16, 16));
		applyViewTransform();
		for (int i = 0; i < sideOrigins.length; ++i) {
			sideOrigins[i] = null;
		}

	}

	public void clearRenderers() {
		resetPlan();
		// With world null, any later buildChunk returns before building.
		world = null;

		for (int i = 0; i < EnumBlockRenderType.values().length; ++i) {
			if (renderers[i] != null) {
				renderers[i].release();
			}
		}

	}

	private void applyViewTransform() {
		// The push/pop pair leaves the GL matrix stack unchanged; only the composed matrix is kept
		// in floatBuffer.
		GlStateManager.pushMatrix();
		GlStateManager.loadIdentity();
		float scale = 1.000001F;
		// The translate, scale and translate sequence maps v to 1.000001 × (v + 8) − 8, a tiny
		// scale about the point (−8, −8, −8).
		GlStateManager.translate(-8.0F, -8.0F, -8.0F);
		GlStateManager.scale(scale, scale, scale);
		GlStateManager.translate(8.0F, 8.0F, 8.0F);
		GlStateManager.getFloat(2982, floatBuffer);
		GlStateManager.popMatrix();
	}

	public void loadMatrix() {
		// Relies on floatBuffer having been filled by setOrigin, which the constructor triggers.
		GlStateManager.multMatrix(floatBuffer);
	}

	private void applyOffset(BufferBuilder batch, BlockPos offset) {
		batch.begin(7);
		batch.setAttributes(StateRegistry.primary);
		// Negating the origin makes vertices local to the section; for example, origin (32, 0,
		// −16) gives offset (−32, 0, 16).
		batch.setOffset((double) -offset.getX(), (double) -offset.getY(), (double) -offset.getZ());
	}

	public VertexBuffer getRenderer(int layer) {
		return renderers[layer];
	}

	public boolean isPaused() {
		return paused;
	}
}
