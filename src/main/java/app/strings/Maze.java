/*
 * Decides where the maze structure may start and builds its layout. Chunk coordinates are split
 * into square cells of cellSize chunks, and each cell gets one candidate chunk at a random offset.
 * A candidate is accepted only when the biome at its centre is one of the entries in targetTiles,
 * and then a Region is created for it. The settings key and the structure name are not stored as
 * literals. They are fetched through call sites linked on first use, which decrypt an entry of the
 * static string table with DES and then pin the result as a constant.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Maze extends StructureGenerator
{
    /**
     * Size in chunks of one side of a spawn cell. With the defaults of 32 and 8, the chosen chunk
     * lies 0 to 23 chunks into its cell, so the last 8 rows and columns of every cell are never
     * chosen.
     */
    private int cellSize = 32;
    private int margin = 8;
    /**
     * Returned live by getFactories, so callers that mutate the list change this generator's
     * state.
     */
    private List<ClassBinding> factories = Lists.newArrayList();
    private static final List<Biome> targetTiles;

    /**
     * Calls this() first so the factory list is filled before any settings apply. canSpawnAt needs
     * cellSize - margin to be at least 1, because Random.nextInt throws on a bound of zero or
     * less. margin + 1 is the smallest cellSize that meets this.
     */
    public Maze(Map<String, String> settings)
    {
        this();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            String key = entry.getKey();
            // The first call here links the call site in cell 0 and decrypts the key. Later calls
            // get the pinned constant.
            if (key.equals(resolveString(1127528806 ^ 1127538161,
                    0x3a62ed8fd24e87f8L ^ 0x19f7e3da83888dcaL ^ (seed ^ (0xe6a2af3e93df8379L ^ 0xe6a2b464c8bd50c6L)))))
              cellSize = MathHelper.parseIntAtLeast(entry.getValue(), this.cellSize, this.margin + 1);
        }
    }

    @Override
    public String getStructureName()
    {
        // Uses cell 2, a separate call site, so this string gets its own constant target and does
        // not share the one from the settings key.
        return resolveName(1375195803 ^ 1375185267,
                0x95ba145cfd103ad8L ^ 0x942f90e0d579c55aL ^ (seed ^ (0x5c48e5ff3efe5015L ^ 0x5c48d91442efe964L)));
    }

    @Override
    protected LayoutNode createStructure(int x, int z)
    {
        return new Region(this.world, this.random, x, z);
    }

    // Each cell of cellSize chunks holds one spawn chunk at a seeded random offset.
    @Override
    protected boolean canSpawnAt(int x1, int z1)
    {
        // Adjusts negative coordinates so the division rounds toward negative infinity. With
        // cellSize 32, x1 = -1 gives (-1 - 31) / 32 = -1, while plain -1 / 32 would give 0 and
        // merge cells -1 and 0. x1 = -33 gives -64 / 32 = -2.
        int cellX1 = (x1 < 0 ? x1 - this.cellSize + 1 : x1) / this.cellSize;
        int cellZ1 = (z1 < 0 ? z1 - this.cellSize + 1 : z1) / this.cellSize;
        // The Random is keyed by the cell and a fixed salt, not by the chunk. Every chunk of one
        // cell therefore draws the same offsets and agrees on which chunk is the candidate.
        Random random = this.world.getSeededRandom(cellX1, cellZ1, 14357617);
        int baseX = cellX1 * this.cellSize;
        int baseZ = cellZ1 * this.cellSize;
        int x = baseX + random.nextInt(this.cellSize - this.margin);
        int z = baseZ + random.nextInt(this.cellSize - this.margin);
        // Rejects every chunk of the cell except the one candidate, before any biome lookup is
        // paid for.
        if ((x1 != x) || (z1 != z)) return false;
        // Samples the biome at the centre block of the chunk, (chunk × 16) + 8, at height 0.
        Biome biome = this.world.getBiomeSource().tileAt(new BlockPos(x1 * 16 + 8, 0, z1 * 16 + 8));
        if (biome == null) return false;
        // Compares by identity against the fixed list built in the static initializer.
        for (Biome t : targetTiles) {
            if (biome == t) return true;
        }

        return false;
    }

    public List<ClassBinding> getFactories()
    {
        return this.factories;
    }

    public Maze()
    {
        this.factories.add(new ClassBinding(SpawnerMob.class, 1, 1, 1));
    }

    /**
     * True only when the component at pos is a Region whose first child is a Room. Region adds a
     * Room only for bambooJungle.
     */
    public boolean containsRoom(BlockPos pos)
    {
        LayoutNode node = findComponentAt(pos);
        return (node != null) && ((node instanceof Region)) && (!node.children.isEmpty()) && ((node.children.getFirst() instanceof Room));
    }

    /**
     * Computed during class initialization, before the static block further down. Static
     * initializers run in textual order, and the block reads seed to build its key, so moving the
     * block above this field would let it see 0.
     */
    private static final long seed = Bootstrap3.create(0xb9ec5d2a59af1398L ^ 0xedc8c18c60c7fdaL,
            0x28e0df17445491c9L ^ 0xf304f30b116f2ecaL, MethodHandles.lookup().lookupClass())
            .scale(0x5bf863a6af75a0e9L ^ 0x5bf897e1f8fe0b38L);
    /**
     * Holds the still-encrypted entries, with each char carrying one ciphertext byte. The decoded
     * index selects an entry.
     */
    private static final String[] strings;
    /**
     * Holds the decrypted text, with the same indexes as strings. A null slot means the entry has
     * not been decrypted yet.
     */
    private static final String[] decodedCache;
    /**
     * Maps a thread id to that thread's Cipher, key factory and IV, so decryptions on different
     * threads never share one Cipher's init/doFinal state.
     */
    private static final Map threadCache;
    public static boolean disabled;

    // Decrypts the string at the index derived from both arguments and caches it.
    private static String decodeString(int stringRaw, long keyComponent)
    {
        try {
            // Mixes the low 15 bits of keyComponent into the index, so both arguments must match
            // for the lookup to land on the intended entry. An out-of-range result throws and is
            // rethrown unchanged.
            int index = stringRaw ^ (int)(keyComponent & 0x7FFF) ^ 0x7960;
            if (decodedCache[index] == null) {
                Object[] threadData;
                try {
                    Long threadId = Long.valueOf(Thread.currentThread().getId());
                    threadData = (Object[])threadCache.get(threadId);
                    if (threadData == null) {
                        threadData = new Object[3];
                        threadData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadData[1] = SecretKeyFactory.getInstance("DES");
                        threadData[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, threadData);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Unpacks the long big-endian into 8 key bytes. For byte i, shifting left by i*8
                // drops the higher bytes, and >>> 56 keeps the next one. For i = 1 this yields
                // bits 55 to 48.
                byte[] keyData = new byte[8];
                keyData[0] = ((byte)(int)(keyComponent >>> 56));
                for (int i = 1; i < 8; i++) {
                    keyData[i] = ((byte)(int)(keyComponent << (i << 3) >>> 56));
                }
                DESKeySpec keySpec = new DESKeySpec(keyData);
                SecretKey key = ((SecretKeyFactory)threadData[1]).generateSecret(keySpec);
                ((Cipher)threadData[0]).init(2, key, (IvParameterSpec)threadData[2]);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, which turns the stored
                // string back into raw ciphertext.
                byte[] encryptedBytes = strings[index].getBytes("ISO-8859-1");
                // Two threads that both see null each decrypt the entry and write the same result.
                decodedCache[index] = bytesToString(((Cipher)threadData[0]).doFinal(encryptedBytes));
            }
            return decodedCache[index];
        } catch (Throwable t) {
            // Passes the original throwable on unchanged, checked ones included. The declared
            // return value only lets the call sit after throw.
            throw rethrow(t);
        }
    }

    /**
     * Links cell 0 once. A failed link is stored as well, so later calls rethrow that same
     * LinkageError and do not retry. invokeExact needs the target to have exactly the type from
     * stringType.
     */
    private static String resolveString(int stringRaw, long keyComponent)
    {
        Linkage linkage = (Linkage)Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringRaw, keyComponent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String resolveName(int stringRaw, long keyComponent)
    {
        Linkage linkage = (Linkage)Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(stringRaw, keyComponent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (int, long) returning String. This must match the invokeExact calls and the type that
     * bootstrapSite casts its target to.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Cell 1 caches the handle of the static method of type callSiteType that resolveString and
     * resolveName pass to Linkage.site.
     */
    private static MethodHandle stringBootstrap() {
        Linkage linkage = (Linkage)Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(Maze.class, "", callSiteType()), null);
            }
            catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType callSiteType()
    {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * The first target collects the call's two arguments into an Object[] and prepends caller,
     * site and name. The first invocation therefore runs the constant bootstrap, which replaces
     * this target.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle stringBootstrap = constantBootstrap();
            // Collects the last parameterCount arguments (two here) into the trailing Object[].
            // After three arguments are inserted, the handle has the type (Object, Object)
            // returning Object. explicitCastArguments then boxes the int and long and casts the
            // result to String.
            MethodHandle postStringBootstrap = stringBootstrap.asCollector(Object[].class, type.parameterCount());
            Object[] preArgs = new Object[3];
            preArgs[0] = caller;
            preArgs[1] = site;
            preArgs[2] = name;
            MethodHandle wrapped = MethodHandles.insertArguments(postStringBootstrap, 0, preArgs);
            site.setTarget(MethodHandles.explicitCastArguments(wrapped, type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    private static MethodType constantType()
    {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Arrives with args[0] as an Integer and args[1] as a Long, because of the boxing in
     * bootstrapSite. The site is rebound to a constant that ignores both arguments, so later calls
     * skip decryption. The first call gets the returned value directly.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String obfuscated = decodeString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, obfuscated);
        handle = MethodHandles.dropArguments(handle, 0, new Class[] { Integer.TYPE, Long.TYPE });
        site.setTarget(handle);
        return obfuscated;
    }

    /**
     * Decodes UTF-8-style byte sequences. Bytes below 192 pass through as single chars. 192 to 223
     * start a two-byte char, and 224 and above start a three-byte char. For example, 0xC3 0xA9
     * gives (0x03 << 6) | 0x29 = 0xE9. A three-byte lead without two following bytes is dropped.
     */
    private static String bytesToString(byte[] data) {
        int count = 0;
        int max = data.length;
        // Each char uses at least one byte, so the output never exceeds the input length. count
        // trims the unused tail.
        char[] out = new char[max];
        for (int i = 0; i < max; ) {
            int c = data[(i++)] & 0xFF;
            if (c < 192) {
                out[(count++)] = ((char)c);
            } else if (c < 224) {
                out[(count++)] = ((char)((c & 0x1F) << 6 | data[(i++)] & 0x3F));
            } else if (i < max - 1) {
                out[(count++)] = ((char)((c & 0xF) << 12 | (data[(i++)] & 0x3F) << 6 | data[(i++)] & 0x3F));
            }
        }
        return new String(out, 0, count);
    }

    /**
     * Cell 3 caches the handle, of type constantType, that bootstrapSite wraps around each new
     * call site.
     */
    private static MethodHandle constantBootstrap() {
        Linkage linkage = (Linkage)Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, MethodHandles.lookup().findStatic(Maze.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts the string table; each entry is preceded by its length.
    static
    {
        // Table format: the first entry is a 16-char chunk. After each chunk, one char gives the
        // next chunk's length, and the j++ at the top of the loop skips that char. The loop stops
        // once j reaches the end.
        try {
            threadCache = new HashMap(13);
            long keyValue = seed ^ (0x5448971800f320ccL ^ 0x5448fa03e78d0c19L);
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] keyData = new byte[8];
            keyData[0] = ((byte)(int)(keyValue >>> 56));

            for (int i = 1; i < 8; i++) {
                keyData[i] = ((byte)(int)(keyValue << (i << 3) >>> 56));
            }
            decryptCipher.init(2, skf.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[2];
            int stringIndex = 0;
            String string = "";
            int length = string.length();
            int chunkLength = 16;
            int j = -1;

            while (true) {
                j++;
                String chunk = string.substring(j, j + chunkLength);
                // Interns each entry, so equal decrypted strings share one instance.
                decoded[(stringIndex++)] = bytesToString(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((j += chunkLength) >= length) {
                    break;
                }
                chunkLength = string.charAt(j);
            }
            strings = decoded;

            decodedCache = new String[2];
            // These five biomes are exactly the ones Region maps to a piece. Arrays.asList gives a
            // fixed-size list.
            targetTiles = Arrays.asList(new Biome[] {
                Biome.mesaBryce, Biome.icePlains, Biome.stoneBeach, Biome.river, Biome.bambooJungle
            });
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError raised while resolving it, one per slot of
     * cells. Slots 0 and 2 hold call sites, and slots 1 and 3 hold bootstrap handles.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object obj, LinkageError error) {
            this.value = obj;
            this.error = error;
        }

        /**
         * Mirrors the checks applied when linking invokedynamic. The result must be a CallSite
         * whose target type equals the requested type in args[2]. Errors pass through, and
         * anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Rejects bootstrap handles that take fewer than two parameters or do not take a Lookup
         * first. The identity handle of args[2] casts the result, and a failed cast is wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                MethodHandle handle = MethodHandles.identity((Class)args[2]);
                return handle.invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. Later checks overwrite
         * earlier ones, and the cause is the original's cause if it has one, otherwise the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if ((ex.getCause() instanceof LinkageError)) {
                return (LinkageError)ex.getCause();
            }
            Object ex2 = new IncompatibleClassChangeError(ex.getMessage());
            if ((ex instanceof IllegalAccessException)) {
                ex2 = new IllegalAccessError(ex.getMessage());
            }
            if ((ex instanceof NoSuchMethodException)) {
                ex2 = new NoSuchMethodError(ex.getMessage());
            }
            if ((ex instanceof NoSuchFieldException)) {
                ex2 = new NoSuchFieldError(ex.getMessage());
            }
            ((LinkageError)ex2).initCause(ex.getCause() == null ? ex : ex.getCause());
            return (LinkageError)ex2;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * compareAndSet only replaces null, so racing threads all keep the first stored result.
         * The return value may be another thread's Linkage.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return (Linkage)cells.get(index);
        }

        /**
         * Rethrows the stored error on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }
    }
}
