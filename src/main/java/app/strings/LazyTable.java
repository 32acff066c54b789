/*
 * Holds a world and a position, and fetches the block state and tile entity there on first use,
 * then caches them. filter wraps a predicate so it can be applied to these holders.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class LazyTable {

	private TileEntity cachedTable;
	private static final long seed = Bootstrap3.create(0xaf026272ff59115aL ^ 0x26f8cc7ea586eb9dL, 0x52839c90d558b29aL ^ 0x405182adb9054a78L, MethodHandles.lookup().lookupClass()).scale(0xc2bca284fb3d54ccL ^ 0xc2bc2dbf2a2fb729L);
	private final BlockPos key;
	private Table cachedView;
	private boolean loaded;
	private final World loader;

	public LazyTable(World loader, BlockPos key) {
		this.loader = loader;
		this.key = key;
	}

	public static Predicate filter(Predicate predicate) {
		return new LazyTableFilter(predicate);
	}

	public Table getView() {
		// Nothing is cached while the position is unloaded, so a later call tries again.
		if (cachedView == null && loader.isBlockLoaded(key)) {
			cachedView = loader.getBlockState(key);
		}
		return cachedView;
	}

	public BlockPos getKey() {
		return key;
	}

	public TileEntity getTable() {
		// Loaded at most once, even when the loader returned null
		if (cachedTable == null && !loaded) {
			cachedTable = loader.getTileEntity(key);
			loaded = true;
		}
		return cachedTable;
	}
}
