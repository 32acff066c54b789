/*
 * Builds chunks for a layered world: the constructor parses an options string, copies each layer's
 * block state into a 256-level column and registers the structure generators, water lake, lava
 * lake and dungeon passes that the config names. getChunk fills every 16x16 slice from that
 * column, lets each registered feature scatter into the block buffer and writes biome ids, while
 * copyTo seeds a Random from the world seed and chunk coordinates and places structures, lakes,
 * dungeons and a surface pass. Config keys and the generator name are obtained through per-site
 * cached call sites that run a second DES pass over strings decrypted once at class init and then
 * return the result as a constant. seedKey and argCache are assigned before the static block by
 * textual order, and the static block fills encryptedStrings before any constructor or method can
 * look a key up.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChunkGenerator2 implements WorldAccess2 {
  private final EntryTable config;
  private Random random;
  /**
   * One block state per y level 0..255, filled by the constructor; null levels are skipped when a
   * chunk is filled, and a layer that reaches past 255 makes the constructor throw
   * ArrayIndexOutOfBoundsException.
   */
  private final BlockState[] blocks = new BlockState[256];
  /**
   * Water lake pass, set only when its config key is present; copyTo tries it with a one in four
   * chance per chunk.
   */
  private LakeFeature topLayer;
  /**
   * Lava lake pass, set only when its config key is present; copyTo tries it with a one in eight
   * chance per chunk.
   */
  private LakeFeature bottomLayer;
  /**
   * Generators in the order the constructor adds them; getChunk treats the entries as BaseFeature
   * and the other methods as StructureGenerator, so every entry must be both.
   */
  private final List features = Lists.newArrayList();
  /**
   * Enables eight dungeon attempts per chunk in copyTo, and decides decoration when the width path
   * finds no generator.
   */
  private final boolean hasDecorators;
  /**
   * True only if some layer holds a block other than Blocks.Config and the config has the matching
   * key; decides the surface pass in copyTo.
   */
  private final boolean needsPostProcess;
  private World world;
  /**
   * Every encoded key in this class is XORed with this value, so it must be assigned before the
   * static block runs, which its earlier textual position ensures.
   */
  private static final long seedKey = Bootstrap3.create(0x8173fdaea99495b7L ^ 0x906947af2e3bcc33L,
      0xa57577b1c8b292b3L ^ 0x8dbfa40fde8f6939L, MethodHandles.lookup().lookupClass())
      .scale(0x55e3dbac8cd23044L ^ 0x55e31a0e0ded56f4L);
  /**
   * Holds the static block's first DES pass; decryptString runs a second pass over an entry, so
   * entries are still cipher bytes held one per char.
   */
  private static final String[] encryptedStrings;
  /**
   * Cipher objects per thread, keyed by thread id, so each thread reuses its own Cipher, key
   * factory and IV instead of creating them per string.
   */
  private static final Map argCache = new HashMap<>(13);
  /**
   * Lazily filled results of decryptString, one slot per entry; once set, a slot is returned
   * without decrypting again.
   */
  private static final String[] stringCache;

  @Override
  public void flush() {}

  @Override
  public boolean trySetState(boolean flag, TextWriter callback) {
    return true;
  }

  @Override
  public List findEntities(CreatureType type, BlockPos pos) {
    // Spawn candidates come from whichever biome the world reports at the position.
    return world.getBiome(pos).getSpawns(type);
  }

  @Override
  public BlockPos resolveBlock(World flags, String name, BlockPos pos) {
    // The name is compared against a constant from site 17; equals is called on the constant, so a
    // null name just fails the test and yields null.
    if (decryptSite17((int) ((long) -662412671 ^ -662437050),
        0xc3cd6f814ef10ac9L ^ 0xce414d6528839178L ^ (seedKey ^ (0xc7514e340318af7eL ^ 0xc7517bb8837f1d92L))).equals(name)) {
      // Only the first WorldGenerator in features is asked; later ones are never reached because
      // its result is returned even when it is null.
      Iterator iterator = features.iterator();

      while (iterator.hasNext()) {
         StructureGenerator generator = (StructureGenerator) iterator.next();
         if (generator instanceof WorldGenerator) {
            return generator.findNearest(flags, pos);
         }
      }
    }

    return null;
  }

  @Override
  public Chunk getChunk(int chunkX, int chunkZ) {
    // A fresh block buffer per call, so nothing from a previous chunk leaks in.
    CipherStrings blockChunk = new CipherStrings();

    for (int y = 0; y < blocks.length; ++y) {
      BlockState state = blocks[y];
      if (state != null) {
        // Each non-null level is copied into all 256 columns; for example a state at y=3 gives 256
        // slots at (0..15, 3, 0..15).
        for (int x = 0; x < 16; ++x) {
          for (int z = 0; z < 16; ++z) {
            blockChunk.setSlot(x, y, z, state);
          }
        }
      }
    }

    // Features scatter in list order onto the filled layers, so a later feature can overwrite
    // blocks an earlier one placed.
    for (BaseFeature feature : (List<BaseFeature>) features) {
      feature.scatter(this, world, chunkX, chunkZ, blockChunk);
    }

    Chunk chunk = new Chunk(world, blockChunk, chunkX, chunkZ);
    // Biomes are read in block coordinates; chunk (2, -1) asks for the 16x16 region starting at
    // x=32, z=-16.
    Biome[] biomes = world.getBiomeSource().getTilesRegion((Biome[]) null, chunkX * 16, chunkZ * 16, 16, 16);
    byte[] biomeIds = chunk.getBiomeIds();

    // Assumes the region has at least biomeIds.length entries; each biome id is narrowed to a
    // byte.
    for (int i = 0; i < biomeIds.length; ++i) {
      biomeIds[i] = (byte) biomes[i].id;
    }

    chunk.finish();
    return chunk;
  }

  @Override
  public void setChunk(Chunk chunk, int chunkX, int chunkZ) {
    // Each generator runs its scatter for the given chunk with no block buffer; the chunk argument
    // itself is not read.
    for (StructureGenerator generator : (List<StructureGenerator>) features) {
      generator.scatter(this, world, chunkX, chunkZ, (CipherStrings) null);
    }
  }

  @Override
  public String getName() {
    // The name comes from site 0 and is cached after the first call.
    return decryptSite0((int) ((long) 419131276 ^ 419102925),
        0x5f70b31a9c5defdfL ^ 0x1de5f4fa31177dfaL ^ (seedKey ^ (0x406d9df7b7d1ca5cL ^ 0x406d9d5dd55dffabL)));
  }

  /**
   * Places structures and features for one chunk; the source argument is not read, and the Random
   * is reseeded here so the outcome depends only on world seed and chunk position, not on call
   * order.
   */
  @Override
  public void copyTo(WorldAccess2 source, int chunkX, int chunkZ) {
    int width = Flags.width();
    int x = chunkX * 16;
    int z = chunkZ * 16;
    BlockPos origin = new BlockPos(x, 0, z);
    // The biome is sampled at (x+16, z+16), inside the diagonal neighbour chunk; placements below
    // add 8 to 23 to the origin, so the populated area is shifted half a chunk in x and z.
    Biome biome = world.getBiome(new BlockPos(x + 16, 0, z + 16));
    boolean villageGenerated = false;
    // Reseeding from the world seed first makes both factors the same for every chunk of one
    // world.
    random.setSeed(world.getSeed());
    // n / 2 * 2 + 1 forces the factor odd: 10 becomes 11 and -7 becomes -3 * 2 + 1 = -5.
    long xFactor = random.nextLong() / 2L * 2L + 1L;
    long zFactor = random.nextLong() / 2L * 2L + 1L;
    // Addition binds tighter than XOR, so the seed is (chunkX * xFactor + chunkZ * zFactor) ^
    // worldSeed.
    random.setSeed(chunkX * xFactor + chunkZ * zFactor ^ world.getSeed());
    GridPos chunkPos = new GridPos(chunkX, chunkZ);
    Iterator iterator = features.iterator();
    boolean decorate;

    if (width != 0) {
      // a non-zero width only tries the first structure and skips the layers and extra features
      if (iterator.hasNext()) {
        StructureGenerator generator = (StructureGenerator) iterator.next();
        generator.tryGenerate(world, random, chunkPos);
        // Decoration here depends only on the type of the first generator, not on whether it
        // generated anything.
        decorate = generator instanceof ChunkGenerator3;
      } else {
        // With no generators at all, decoration happens when no water lake is configured and
        // decorators are on.
        decorate = topLayer == null && hasDecorators;
      }
    } else {
      // Every generator runs even after one succeeds; only ChunkGenerator3 results count toward
      // villageGenerated.
      while (iterator.hasNext()) {
        StructureGenerator generator = (StructureGenerator) iterator.next();
        boolean generated = generator.tryGenerate(world, random, chunkPos);
        if (generator instanceof ChunkGenerator3) {
          villageGenerated |= generated;
        }
      }

      // Short-circuiting means nextInt(4) is drawn only when a water lake exists and nothing was
      // generated, so reordering these tests changes every later random value for the chunk.
      if (topLayer != null && !villageGenerated && random.nextInt(4) == 0) {
        topLayer.generate(world, random, origin.offsetBy(random.nextInt(16) + 8, random.nextInt(256), random.nextInt(16) + 8));
      }

      if (bottomLayer != null && !villageGenerated && random.nextInt(8) == 0) {
        // The nested draw biases depth downward: the inner bound is 8..255, so an inner draw of 8
        // limits y to 0..7.
        BlockPos pos = origin.offsetBy(random.nextInt(16) + 8, random.nextInt(random.nextInt(248) + 8), random.nextInt(16) + 8);
        // Lava below y=63 is always placed; at or above it only one attempt in ten survives.
        if (pos.getY() < 63 || random.nextInt(10) == 0) {
          bottomLayer.generate(world, random, pos);
        }
      }

      if (hasDecorators) {
        // Eight attempts per chunk, each with a new DungeonFeature at a random y from 0 to 255.
        for (int i = 0; i < 8; ++i) {
          new DungeonFeature().generate(world, random,
              origin.offsetBy(random.nextInt(16) + 8, random.nextInt(256), random.nextInt(16) + 8));
        }
      }

      decorate = needsPostProcess;
    }

    if (decorate) {
      // The surface pass runs last and uses the Random after all earlier draws, so adding or
      // removing a draw above changes its result.
      biome.buildSurface(world, random, new BlockPos(x, 0, z));
    }
  }

  public ChunkGenerator2(World world, long seed, boolean withFeatures, String options) {
    // Shared key for every config lookup in the constructor.
    long key = seedKey ^ (0x8603687c81870b3cL ^ 0x86032a2c5cebb869L);
    this.world = world;
    // This seed only matters until the first copyTo, which reseeds the Random.
    random = new Random(seed);
    config = EntryTable.parse(options);
    // Generators are added in a fixed order, which fixes the scatter order in getChunk and which
    // one the width path in copyTo tries.
    if (withFeatures) {
      Map tables = config.getTables();
      // containsKey and get go through separate sites, each decrypting its own constant on its
      // first call.
      if (tables.containsKey(decryptSite1((int) ((long) 726953714 ^ 726927135),
          0x98d79c8441d3c272L ^ 0xd48a64d551a3d054L ^ key))) {
        Map generatorOptions = (Map) tables.get(decryptSite2((int) ((long) -787036941 ^ -787023942),
            0x2a24ccb84c27cb81L ^ 0x2ebece3b9d518300L ^ key));
        // A missing option is given an empty-string value in the map taken from tables before
        // ChunkGenerator3 is built from it.
        if (!generatorOptions.containsKey(decryptSite3((int) ((long) -1352771206 ^ -1352778883),
            0x342476b7a376f973L ^ 0x18d7ce87bfbe60a3L ^ key))) {
          generatorOptions.put(decryptSite4((int) ((long) -1254829162 ^ -1254820838),
              0xa48885232615bb5bL ^ 0xae5f8bd0a51ee71eL ^ key), "");
        }
        features.add(new ChunkGenerator3(generatorOptions));
      }

      if (tables.containsKey(decryptSite5((int) ((long) 1886827449 ^ 1886837481),
          0x32f4cdc42bc021cdL ^ 0x67b7b724e4f23351L ^ key))) {
        features.add(new Maze((Map) tables.get(decryptSite6((int) ((long) 855465337 ^ 855451070),
            0xe1d2de9574de8cf3L ^ 0x8b14954dfe0c8ff1L ^ key))));
      }

      if (tables.containsKey(decryptSite7((int) ((long) 1621171055 ^ 1621181023),
          0xcb5303a1d1674885L ^ 0xc3a2be6848a4ea7fL ^ key))) {
        features.add(new ProbabilityRule((Map) tables.get(decryptSite8((int) ((long) 495206036 ^ 495216056),
            0x346484af7d469f73L ^ 0x6ae199358192bf9cL ^ key))));
      }

      if (tables.containsKey(decryptSite9((int) ((long) -745198063 ^ -745190747),
          0xc8c15ff435bf03bcL ^ 0x926f1aca63761ccfL ^ key))) {
        features.add(new WorldGenerator((Map) tables.get(decryptSite10((int) ((long) 1158042782 ^ 1158029406),
            0x3259171cbcffe7a0L ^ 0x4b1f4d0fde7968a0L ^ key))));
      }

      if (tables.containsKey(decryptSite11((int) ((long) -66226269 ^ -66230343),
          0x7651dd121c68c695L ^ 0x5d9b87ebc01bad4eL ^ key))) {
        features.add(new CaveFeature((Map) tables.get(decryptSite12((int) ((long) 568985517 ^ 569003480),
            0xa26fcafd9582b9dbL ^ 0x93950bf4c8688878L ^ key))));
      }
    }

    // The lake and decorator keys are checked whether or not withFeatures is set.
    if (config.getTables().containsKey(decryptSite13((int) ((long) 920597454 ^ 920604991),
        0x23b33612b01935c3L ^ 0x1c05fb82ff502cfcL ^ key))) {
      topLayer = new LakeFeature(Blocks.WATER);
    }

    if (config.getTables().containsKey(decryptSite14((int) ((long) -1230731989 ^ -1230726682),
        0x873411755d5e4210L ^ 0xef40e564a9fca519L ^ key))) {
      bottomLayer = new LakeFeature(Blocks.LAVA);
    }

    this.hasDecorators = this.config.getTables().containsKey(decryptSite15((int) ((long) -1193077918 ^ -1193082560),
        0x91c731278fbd3608L ^ 0xd05c769194005fe8L ^ key));
    // Stays true unless some layer holds a block other than Blocks.Config.
    boolean empty = true;

    for (ChunkSection section : (List<ChunkSection>) this.config.getEntries()) {
      // A section covers y from its damage value up to damage + count - 1, e.g. damage 60 and
      // count 4 fill y=60..63; later sections overwrite earlier ones at shared levels.
      for (int y = section.getDamage(); y < section.getDamage() + section.getCount(); ++y) {
        BlockState state = (BlockState) section.getItem();
        // Levels whose state is Blocks.Config are left null, so they stay empty in every chunk and
        // do not count against empty.
        if (state.getBlock() != Blocks.Config) {
          empty = false;
          this.blocks[y] = state;
        }
      }
    }

    // Post-processing needs both at least one real layer and its config key.
    this.needsPostProcess = !empty && this.config.getTables().containsKey(decryptSite16((int) ((long) -1831688106 ^ -1831691462),
        0x4d62436210eeadfeL ^ 0x7e8365f7d75de55fL ^ key));
  }

  @Override
  public boolean isLoaded(int chunkX, int chunkZ) {
    // Every position counts as loaded because chunks are built on demand.
    return true;
  }

  @Override
  public Chunk getChunkFor(BlockPos pos) {
    // The shift floor-divides by 16, so x=-1 maps to chunk -1 and x=17 to chunk 1; a new chunk is
    // built on every call.
    return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public boolean swapChunk(WorldAccess2 source, Chunk chunk, int chunkX, int chunkZ) {
    // Never stores a chunk, so callers always see a failed swap.
    return false;
  }

  /**
   * Maps the site's index and key to a slot, then decrypts that slot once and caches the text; any
   * failure, checked or not, leaves through rethrowUnchecked unchanged.
   */
  private static String decryptString(int index, long key) {
    try {
      // The slot mixes the index with the low 15 bits of the key and a fixed value; a slot outside
      // 0..17 throws.
      int slot = index ^ (int) (key & 0x7fffL) ^ 357;
      if (stringCache[slot] == null) {
        Object[] cipherParts;
        try {
          Long threadId = Thread.currentThread().getId();
          cipherParts = (Object[]) argCache.get(threadId);
          // The first decryption on a thread creates its Cipher, key factory and IV and stores
          // them for that thread's later calls.
          if (cipherParts == null) {
            cipherParts = new Object[3];
            cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipherParts[1] = SecretKeyFactory.getInstance("DES");
            cipherParts[2] = new IvParameterSpec(new byte[8]);
            argCache.put(threadId, cipherParts);
          }
        } catch (Exception e) {
          throw new RuntimeException("", e);
        }

        // Key bytes are the long in big-endian order: 0x0102030405060708 gives bytes 01, 02, ...,
        // 08.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; ++i) {
          keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }

        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(spec);
        ((Cipher) cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherParts[2]);
        // ISO-8859-1 maps each char 0..255 to one byte, recovering the cipher bytes stored in the
        // string.
        byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
        // Only the decoded text is cached; the per-call key is not kept.
        stringCache[slot] = decodeModifiedUtf8(((Cipher) cipherParts[0]).doFinal(bytes));
      }
      return stringCache[slot];
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Decodes one-, two- and three-byte UTF-8 style sequences into chars; the char array is sized to
   * the byte count as an upper bound and trimmed by count.
   */
  private static String decodeModifiedUtf8(byte[] bytes) {
    int count = 0;
    int length = bytes.length;
    char[] chars = new char[length];
    int i = 0;

    while (i < length) {
      int value = 255 & bytes[i];
      // Values below 192, including continuation bytes 128..191, become one char each.
      if (value < 192) {
        chars[count++] = (char) value;
      } else if (value < 224) {
        // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        char high = (char) ((char) (value & 31) << 6);
        ++i;
        chars[count++] = (char) (high | (char) (bytes[i] & 63));
      } else if (i < length - 2) {
        char high = (char) ((char) (value & 15) << 12);
        ++i;
        char middle = (char) (high | (char) (bytes[i] & 63) << 6);
        ++i;
        chars[count++] = (char) (middle | (char) (bytes[i] & 63));
      }

      ++i;
    }

    return new String(chars, 0, count);
  }

  /**
   * Generic erasure makes the cast a no-op, so a checked throwable propagates without being
   * declared; the return type lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Runs on a site's first call with the site's int index and long key in arguments[0] and
   * arguments[1], and returns the decrypted text for that call.
   */
  private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
    String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class[] dropped = new Class[2];
    dropped[0] = int.class;
    dropped[1] = long.class;
    // later calls return the decrypted string directly
    site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
    return value;
  }

  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    // Starts with the type (int, long) String that each decryptSite method invokes exactly.
    MutableCallSite site = new MutableCallSite(type);
    try {
      // The collector packs the call's int and long into the Object[] that link expects last.
      MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[3];
      leading[0] = lookup;
      leading[1] = site;
      leading[2] = name;
      // Lookup, site and name are bound in front, and the cast adapts link's Object result to
      // String, so the first call lands in link with the site it must retarget.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
    } catch (Exception e) {
      // The message carries the name and method type of the site that failed to link.
      throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
          .append(type.toString()).toString(), e);
    }
    return site;
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 holds the bootstrap handle; a lookup failure is stored as a LinkageError, so later
    // calls rethrow the same error instead of retrying.
    CallSiteCache linked = CallSiteCache.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChunkGenerator2.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodHandle linkHandle() {
    // Cell 19 holds the handle for link, resolved with a type matching link's four parameters;
    // failures are cached the same way as in bootstrapHandle.
    CallSiteCache linked = CallSiteCache.cells.get(19);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(19, MethodHandles.lookup().findStatic(ChunkGenerator2.class, "", constantBootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteCache.keep(19, null, CallSiteCache.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(19, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType stringType() {
    // The type every decryptSite call site must have and that site() checks.
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static MethodType bootstrapType() {
    // Matches the parameters and return type of bootstrap.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * Each decryptSite method owns one cell: decryptSiteN uses cell N+1 and decryptSite0 uses cell
   * 0, so with cells 1 and 19 taken by handles all 20 cells are in use. The first call links a
   * site through bootstrap, and later calls reuse it.
   */
  private static String decryptSite17(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(18);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(18, null, error);
      }
    }

    try {
      // invokeExact needs the exact (int, long) String shape, which the int and long arguments and
      // the String cast provide.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite16(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(17);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(17, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite15(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(16);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(16, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite14(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(15);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(15, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite13(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(14);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(14, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite12(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(13, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite11(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(12);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(12, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite10(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(11, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite9(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(10, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite8(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(9, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite7(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(8, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite6(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(7, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite5(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(6, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite4(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(5, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite3(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(4, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite2(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(3, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String decryptSite1(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(2, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  /**
   * Cell 0 rather than 1, because cell 1 holds the bootstrap handle.
   */
  private static String decryptSite0(int index, long key) {
    CallSiteCache linked = CallSiteCache.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCache.keep(0, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static MethodType constantBootstrapType() {
    // Matches link's parameters so linkHandle can resolve it and bootstrap can bind the first
    // three.
    Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }

  static {
    try {
      // Class-level key for the first DES pass over the packed entries.
      long key = seedKey ^ (0x594d30874257f682L ^ 0x594d3e3d52e484f0L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

      // Room for 18 entries, the same count as stringCache; more entries would throw.
      String[] strings = new String[18];
      int count = 0;
      // two packed segments; the first entry of each is 32 chars long, every later one is preceded by its length
      String packed = "";
      int length = packed.length();
      int entryLength = 32;
      int index = -1;
      boolean secondSegment = false;

      while (true) {
        // index starts at -1 and is incremented before each read, so the first entry starts at 0
        // and each later read skips the length char.
        ++index;
        String entry = packed.substring(index, index + entryLength);
        // Interning lets equal entries share one instance.
        strings[count++] = decodeModifiedUtf8(cipher.doFinal(entry.getBytes("ISO-8859-1"))).intern();
        if ((index += entryLength) < length) {
          // The char after an entry gives the next entry's length: a first entry at 0..31 is
          // followed by a length char at 32, and the next entry starts at 33.
          entryLength = packed.charAt(index);
          continue;
        }

        // The loop ends after the second segment is used up; the first one switches to it instead.
        if (secondSegment) {
          break;
        }

        packed = "";
        length = packed.length();
        entryLength = 32;
        index = -1;
        secondSegment = true;
      }

      encryptedStrings = strings;
      // Emptied cache for decryptString, one slot per entry.
      stringCache = new String[18];
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Write-once results shared by all threads, one per cell: either a linked value or the
   * LinkageError from linking it.
   */
  private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(20);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result; racing threads all read back the same
         // winner.
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A stored error is thrown again on every get, so a failed link keeps failing the same
            // way.
            throw this.error;
         }
         return this.value;
      }

      /**
       * Invokes a bootstrap handle and checks its result the way call-site linkage does: it must
       * be a CallSite whose target type equals arguments[2].
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap taking at least two parameters with a Lookup first, then passes
            // its result through an identity of the class in arguments[2], which converts it to
            // that type.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is; otherwise the exception type picks the matching
         // error.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         // The three exception types are unrelated classes, so at most one of these tests applies;
         // others keep IncompatibleClassChangeError.
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The cause is the original cause when there is one, otherwise the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrowUnchecked, used when invoking a linked site fails.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

}
