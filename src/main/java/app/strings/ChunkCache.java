/*
 * Keeps a cache of chunks keyed by packed grid coordinates, with `chunkIndex` for lookup and
 * `chunks` for iteration, and serves reads from it. On a miss, `getChunk` either returns a shared
 * placeholder or calls `fetchChunk`, which tries the cache, then `loader`, then `delegate`, and
 * registers and prepares whatever chunk it gets. `queueChunk` adds keys to `pendingKeys`, and
 * `isDirty` drains that set to save and evict chunks; `trySetState` saves modified chunks in
 * batches. Log and crash-report text comes from a static table that is DES-decrypted once per
 * slot.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChunkCache implements WorldAccess2 {
	/**
	 * Computed once at class init; each method XORs it with its own constant to get the
	 * `stringKey` passed to `decryptString`.
	 */
	private static final long seed = Bootstrap3.forClass(0xa7dcbebbee3725eaL ^ 0xf2e94b6490187bc7L,
			0xdce59512ad5b0474L ^ 0x6a198143a9fd0ebdL, MethodHandles.lookup().lookupClass())
			.derive(0xe86d494af3c58ff6L ^ 0xe86d3abcb9009568L);

	// Decrypts the first layer of the string table
	static {
		try {
			threadArgs = new HashMap<>(13);
			long key = seed ^ (0xada2e677a1cd1707L ^ 0xada298de90b1fdb5L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// Key bytes are taken big-endian, so key 0x0102030405060708 gives bytes 01 through 08.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++)
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			// Mode 2 is `Cipher.DECRYPT_MODE`, used with an all-zero IV.
			cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// The table is stored as two segments of blocks, each block followed by the next block's length
			String[] strings = new String[12];
			int count = 0;
			String data = "";
			int dataLength = data.length();
			int blockLength = 16;
			int pos = -1;
			boolean lastSegment = false;
			// Each length char sits just before its block, and `pos` is pre-incremented past it:
			// the first block is 0..15, its length char is at 16 and the next block starts at 17.
			while (true) {
				pos++;
				String block = data.substring(pos, pos + blockLength);
				strings[count++] = decodeBytes(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
				if ((pos += blockLength) < dataLength) {
					blockLength = data.charAt(pos);
					continue;
				}
				// After the first segment ends, one more segment is read, starting with a 40-char
				// block, and then the loop stops.
				if (lastSegment)
					break;
				lastSegment = true;
				data = "";
				dataLength = data.length();
				blockLength = 40;
				pos = -1;
			}
			encodedStrings = strings;
			decodedStrings = new String[12];
			logger = LogManager.getLogger();
		} catch (Throwable t) {
			// Rethrows unchanged; a non-Error exception from a static initializer reaches callers
			// as `ExceptionInInitializerError`.
			throw sneakyThrow(t);
		}
	}

	public ChunkCache(Element2 world, Backend provider, WorldAccess2 cache) {
		chunkIndex = new LongHashMap();
		chunks = Lists.newArrayList();
		// A single placeholder at 0,0, returned for misses that are not loaded; `loader` and
		// `delegate` may be null, and most methods check for that.
		emptyChunk = new ChunkProvider(world, 0, 0);
		this.world = world;
		loader = provider;
		this.delegate = cache;
	}

	@Override
	public boolean isLoaded(int x, int z) {
		// Checks only the index, so a chunk queued in `pendingKeys` still counts as loaded until
		// `isDirty` evicts it.
		return chunkIndex.containsKey(GridPos.pack(x, z));
	}

	@Override
	public boolean isEmpty() {
		long stringKey = seed ^ (0xa66d44401fdc8c30L ^ 0xa66d2a34f39047d9L);
		return !world.savingDisabled;
	}

	@Override
	public int size() {
		return chunkIndex.size();
	}

	public void requeueAll() {
		long stringKey = seed ^ (0x4f221ea2c8d673afL ^ 0x4f225140051153c7L);
		for (Chunk chunk : chunks)
			queueChunk(chunk.xPosition, chunk.zPosition);
	}

	public void queueChunk(int x, int z) {
		long stringKey = seed ^ (0xdcc32abed775d7a6L ^ 0xdcc31cf6e5822133L);
		// Queues the key only when the provider cannot respawn here or the world does not keep
		// this position loaded; the set collapses duplicate keys.
		if (!world.provider.canRespawnHere() || !world.isKeptLoaded(x, z))
			pendingKeys.add(GridPos.pack(x, z));
	}

	@Override
	public boolean isDirty() {
		long stringKey = seed ^ (0x31e8fde167f3aa78L ^ 0x31e887347929217eL);
		if (!world.savingDisabled) {
			// Each pass handles at most one key, so one call evicts at most 100 queued chunks and
			// leaves the rest for later calls.
			for (int loop = 0; loop < 100; loop++) {
				if (!pendingKeys.isEmpty()) {
					Long key = pendingKeys.iterator().next();
					Chunk chunk = (Chunk) chunkIndex.get(key);
					// Keys with no cached chunk are just dropped; a cached one is unloaded, saved
					// and written before it leaves the index and the list.
					if (chunk != null) {
						chunk.onUnload();
						saveChunk(chunk);
						writeChunk(chunk);
						chunkIndex.remove(key);
						chunks.remove(chunk);
					}
					pendingKeys.remove(key);
				}
			}
			if (loader != null)
				loader.flush();
		}
		// Returns the delegate's result whether or not this call did any work.
		return delegate.isDirty();
	}

	private void writeChunk(Chunk chunk) {
		long stringKey = seed ^ (0x99612bb459241739L ^ 0x996108764834cc8bL);
		if (loader != null)
			try {
				loader.unloadChunk(world, chunk);
			} catch (Exception e) {
				logger.error(decryptString(1789830387 ^ 1789846018,
						0xa7ee4d9600c1da40L ^ 0xffe21c4d4b4d9474L ^ stringKey), e);
				return;
			}
		return;
	}

	private void saveChunk(Chunk chunk) {
		long stringKey = seed ^ (0x83a38e624cecd7ccL ^ 0x83a3efea3ad41b6eL);
		if (loader != null)
			try {
				// Stamps the chunk with the world's total time before saving; `IOException` and
				// `SecretException` are logged, and any other exception propagates.
				chunk.setLastUpdate(world.getTotalTime());
				loader.save(world, chunk);
				return;
			} catch (IOException r) {
				logger.error(decryptString(-1963530492 ^ -1963535563,
						0x25accde5b0091d16L ^ 0x6e52a96f56d3b6fdL ^ stringKey), r);
				return;
			} catch (SecretException d) {
				logger.error(decryptString(2122626246 ^ 2122618706,
						0x5be81388b2361148L ^ 0x67a75cec16212d0cL ^ stringKey), d);
			}
	}

	private Chunk loadChunk(int x, int z) {
		long stringKey = seed ^ (0xbd353b4f7612c717L ^ 0xbd3502982deaa532L);
		// Returns null when there is no loader, when the loader finds nothing, or after logging
		// any exception, and callers treat all of these as a miss.
		if (loader == null)
			return null;
		try {
			Chunk chunk = loader.loadChunk(world, x, z);
			if (chunk != null) {
				chunk.setLastUpdate(world.getTotalTime());
				if (delegate != null)
					delegate.setChunk(chunk, x, z);
			}
			return chunk;
		} catch (Exception e) {
			logger.error(decryptString(-1459010862 ^ -1458995664,
					0x3817e6f707e5304eL ^ 0x4ff27aeb8f593df2L ^ stringKey), e);
			return null;
		}
	}

	@Override
	public void setChunk(Chunk chunk, int x, int z) {
	}

	@Override
	public Chunk getChunk(int x, int z) {
		long stringKey = seed ^ (0xc303292ee3b1a6f4L ^ 0xc30324fd7279eee9L);
		Chunk chunk = (Chunk) chunkIndex.get(GridPos.pack(x, z));
		if (chunk != null)
			return chunk;
		// With no forced loading and `useFallback` off, misses get the shared placeholder, which
		// is not indexed.
		if (!world.forcesChunkLoading() && !useFallback)
			return emptyChunk;
		return fetchChunk(x, z);
	}

	public Chunk fetchChunk(int x, int z) {
		long stringKey = seed ^ (0xef5c91b8d4f0d6b9L ^ 0xef5cd6ea954d304dL);
		long key = GridPos.pack(x, z);
		// Removing the key first means that a chunk requested again after being queued is not
		// evicted by the next `isDirty`.
		pendingKeys.remove(key);
		Chunk chunk = (Chunk) chunkIndex.get(key);
		if (chunk == null) {
			chunk = loadChunk(x, z);
			if (chunk == null) {
				if (delegate == null) {
					chunk = emptyChunk;
				} else {
					try {
						chunk = delegate.getChunk(x, z);
					} catch (Throwable e) {
						// A delegate failure becomes a `ReportedException` whose report holds the
						// coordinates, the packed key and the delegate's name.
						CrashReport report = CrashReport.create(e, decryptString(-1308634805 ^ -1308631097,
								0x2544f1700c4b77c8L ^ 0x29b48b8863f24cc3L ^ stringKey));
						CrashReportSection section = report.addSection(decryptString(1638600276 ^ 1638603238,
								0x9986f22745079b99L ^ 0x98d3ab294a6139abL ^ stringKey));
						String label = decryptString(605365928 ^ 605386840,
								0x3b276f9634a3fb4fL ^ 0x3a3e6bdfb77b9031L ^ stringKey);
						String format = decryptString(1105181456 ^ 1105175504,
								0xf1c940dfcebf6b02L ^ 0xbb99f4928a7ac643L ^ stringKey);
						section.addDetail(label, String.format(format, x, z));
						section.addDetail(decryptString(-544080377 ^ -544107906,
								0x7b487d164418e44dL ^ 0x3d4d0e3833553db6L ^ stringKey), Long.valueOf(key));
						section.addDetail(decryptString(-64643916 ^ -64621154,
								0xdc19726ebf26fc60L ^ 0xd74018f5eec620ceL ^ stringKey), delegate.getName());
						throw new ReportedException(report);
					}
				}
			}
			// Whichever source supplied the chunk, it is indexed, listed, then `onLoad` and
			// `prepare` run with this cache as both arguments.
			chunkIndex.put(key, chunk);
			chunks.add(chunk);
			chunk.onLoad();
			chunk.prepare(this, this, x, z);
		}
		return chunk;
	}

	@Override
	public boolean swapChunk(WorldAccess2 remover, Chunk added, int x, int z) {
		long stringKey = seed ^ (0x714acdac8e67393fL ^ 0x714abcb041f0d2a1L);
		// Succeeds only when a delegate exists and accepts the swap; the chunk at x,z is then
		// loaded if needed and marked modified.
		if (delegate == null || !delegate.swapChunk(remover, added, x, z))
			return false;
		Chunk chunk = getChunk(x, z);
		chunk.markModified();
		return true;
	}

	@Override
	public String getName() {
		long stringKey = seed ^ (0x2649304e268aafb9L ^ 0x26494426a5d2d1deL);
		// Builds a status line from the count of indexed chunks and the count of keys waiting for
		// eviction.
		return decryptString(-453877212 ^ -453878132, 0xc7a38d69ac2d8f08L ^ 0x9aeb11d0ded71ebeL ^ stringKey)
				+ chunkIndex.size()
				+ decryptString(-749948502 ^ -749942241, 0xd3dc868c35d73c02L ^ 0xc9dd05adf636eaa1L ^ stringKey)
				+ pendingKeys.size();
	}

	@Override
	public void copyTo(WorldAccess2 with, int x, int z) {
		long stringKey = seed ^ (0x670038c957f24c92L ^ 0x6700701b265ef56bL);
		Chunk myChunk = getChunk(x, z);
		// The flag is set before delegating, so each chunk is populated at most once; it is marked
		// modified only when a delegate did the work.
		if (!myChunk.getTerrainPopulated()) {
			myChunk.setTerrainPopulated(true);
			if (delegate != null) {
				delegate.copyTo(with, x, z);
				myChunk.markModified();
			}
		}
	}

	public List getChunks() {
		// Returns the cache's own list, so changes made by callers affect iteration in
		// `trySetState`.
		return chunks;
	}

	@Override
	public List findEntities(CreatureType region, BlockPos pos) {
		return delegate.findEntities(region, pos);
	}

	@Override
	public BlockPos resolveBlock(World flags, String name, BlockPos pos) {
		return delegate.resolveBlock(flags, name, pos);
	}

	@Override
	public Chunk getChunkFor(BlockPos pos) {
		// The arithmetic shift floors the division by 16: x = 31 maps to chunk 1 and x = -1 to
		// chunk -1.
		return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	@Override
	public boolean trySetState(boolean flush, TextWriter callback) {
		long stringKey = seed ^ (0x98ade7ad96bed70dL ^ 0x98addceb4c6a7153L);
		int cnt = 0;
		for (int i = 0; i < chunks.size(); i++) {
			Chunk chunk = chunks.get(i);
			// With `flush`, every chunk goes through `writeChunk` whether or not it needs saving.
			if (flush) {
				writeChunk(chunk);
			}
			if (chunk.needsSaving(flush)) {
				saveChunk(chunk);
				chunk.setModified(false);
				++cnt;
				// Without a full flush only a limited batch is saved per call
				if (cnt == 24 && !flush) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void flush() {
		long stringKey = seed ^ (0x67ee6b205fc64b21L ^ 0x67ee0b199d3ffbd7L);
		if (loader == null)
			return;
		loader.flushAll();
	}

	// Decrypts the second layer of the string at the given slot and caches it
	private static String decryptString(int index, long inte) {
		try {
			// The slot is the first argument XOR the low 15 bits of the key XOR a fixed constant;
			// the static table and `decodedStrings` both have 12 slots.
			int encryptedIndex = index ^ (int) (inte & 0x7FFF) ^ 20759;
			if (decodedStrings[encryptedIndex] == null) {
				Object[] as;
				try {
					Long keyThread = Thread.currentThread().getId();
					as = (Object[]) ChunkCache.threadArgs.get(keyThread);
					if (as == null) {
						as = new Object[] {Cipher.getInstance("DES/CBC/PKCS5Padding"),
								SecretKeyFactory.getInstance("DES"),
								new IvParameterSpec(new byte[8])};
						ChunkCache.threadArgs.put(keyThread, as);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				byte[] keyArray = new byte[8];

				keyArray[0] = (byte) (inte >>> 56);
				for (int j = 1; j < 8; ++j) {
					keyArray[j] = (byte) (inte << j * 8 >>> 56);
				}

				DESKeySpec desKeySpec = new DESKeySpec(keyArray);

				SecretKey key = ((SecretKeyFactory) as[1]).generateSecret(desKeySpec);

				((Cipher) as[0]).init(2, key, (IvParameterSpec) as[2]);

				byte[] encryptedBytes = encodedStrings[encryptedIndex].getBytes("ISO-8859-1");
				byte[] decryptedBytes = ((Cipher) as[0]).doFinal(encryptedBytes);
				// The result is cached, so each slot is decrypted at most once and later calls
				// return the stored string.
				decodedStrings[encryptedIndex] = decodeBytes(decryptedBytes);
			}
			return decodedStrings[encryptedIndex];
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private static String decodeBytes(byte[] bytes) {
		char[] chars = new char[bytes.length];
		int chc = 0;
		for (int i = 0, len = bytes.length; i < len; i++) {
			int utf = 255 & bytes[i];
			// Bytes below 0xC0 map straight to one char, and lead bytes from 0xC0 to 0xDF take one
			// continuation byte: C3 A9 gives (0x03<<6)|0x29 = 0xE9.
			if (utf < 0xC0) {
				chars[chc++] = (char) utf;
			} else if (utf < 0xE0) {
				char c2 = (char) ((utf & 0x1F) << 6);
				c2 |= (bytes[++i] & 0x3F);
				chars[chc++] = c2;
			} else if (i < len - 2) {
				char c2 = (char) ((utf & 0x0F) << 12);
				c2 |= ((bytes[++i] & 0x3F) << 6);
				c2 |= (bytes[++i] & 0x3F);
				chars[chc++] = c2;
			}
		}
		return new String(chars, 0, chc);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable is thrown as is; the return type
		// lets callers write `throw sneakyThrow(t)`.
		throw (T) thrown;
	}

	private static final String[] encodedStrings;
	/**
	 * Maps a thread id to an array of `Cipher`, `SecretKeyFactory` and `IvParameterSpec`, in the
	 * order `decryptString` reads them.
	 */
	private static final Map threadArgs;
	private static final Logger logger;
	private static final String[] decodedStrings;
	/**
	 * When true, every miss in `getChunk` goes through `fetchChunk` and is cached instead of
	 * getting the placeholder.
	 */
	public boolean useFallback = true;
	private LongHashMap chunkIndex;
	private List<Chunk> chunks;
	/**
	 * Keys of chunks waiting for eviction, held in a concurrent set so that queueing and draining
	 * can use it without a shared lock.
	 */
	private Set<Long> pendingKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private Backend loader;
	private WorldAccess2 delegate;
	private Element2 world;
	private Chunk emptyChunk;
	public static boolean assertionsDisabled;
}
