/*
 * Decides which chunks start a structure, one candidate chunk per spacing-by-spacing region, and
 * builds its layout through ChunkView, while the setting names and the structure name are held as
 * DES ciphertext. The static block derives a DES key from keySeed, decrypts the packed chunks into
 * strings and fills biomes. Each linkDecrypt method links a MutableCallSite once through
 * CallSiteLinker. That site's first call runs bootstrapConstant, which decrypts through decrypt
 * and then rebinds the site to a constant. decrypt memoizes each index in cache and keeps one
 * Cipher per thread in threadCache.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChunkGenerator3 extends StructureGenerator {
    private static final String[] cache;
    /**
     * Every key in this class is keySeed XOR a constant; static initializers run in textual order,
     * so this field is set before the static block below reads it.
     */
    private static final long keySeed = Bootstrap3.create(0xF2797AC30A812E05L, 0xEB8134A78AF42E66L, MethodHandles.lookup().lookupClass()).scale(0x8E3C7ED4C74CL);
    private int offsetX;
    public static final List biomes;
    
    static {
        // The eight key bytes are taken from this long most significant byte first, so a different
        // keySeed yields a different DES key for the packed strings.
        long desKey = keySeed ^ 0x1C70A7F7F074L;
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyData = new byte[8];
            //Key bytes come from the long, most significant byte first
            keyData[0] = (byte)(desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8*i drops the higher bytes and the unsigned shift right by 56
                // keeps one byte; for 0x0102030405060708, i = 1 gives 0x02 and i = 7 gives 0x08.
                keyData[i] = (byte)(desKey << 8 * i >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyData);
            // Mode 2 is Cipher.DECRYPT_MODE, and CBC needs the eight-byte IV passed here.
            cipher.init(2, factory.generateSecret(spec), new IvParameterSpec(new byte[8]));
            String str = "";
            String line;
            String[] str1 = new String[3];
            int i = 0;
            int size = str.length();
            //The first chunk is 32 chars long; every later chunk's length is the char that precedes it
            int chunkLength = 32;
            int j = -1;
            while (true) {
                j++;
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the chunk's chars
                // become the ciphertext bytes one to one.
                byte[] tmp = str.substring(j, j + chunkLength).getBytes("ISO-8859-1");
                line = bytesToString(cipher.doFinal(tmp)).intern();
                str1[i++] = line;
                if ((j += chunkLength) >= size) {
                    break;
                }
                // After the chunk at 0..31, j is 32 and the next length is read from charAt(32);
                // the loop's j++ then starts that chunk at 33, so the length char itself is never
                // decrypted.
                chunkLength = str.charAt(j);
            }
            strings = str1;
            cache = new String[3];
            // These three biomes form the list that canSpawnAt checks the candidate chunk's centre
            // against.
            Biome[] tmpBiomes = new Biome[3];
            tmpBiomes[0] = Biome.sandMesa;
            tmpBiomes[1] = Biome.mesaBryce;
            tmpBiomes[2] = Biome.frozenRiver;
            biomes = Arrays.asList(tmpBiomes);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    /**
     * canSpawnAt draws offsets with nextInt(spacing - margin), so spacing must stay above margin;
     * with 32 and 8 the offset is 0 to 23.
     */
    private int margin = 8;
    
    private int spacing = 32;
    
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher carries
     * state between init and doFinal.
     */
    private static final Map threadCache = new HashMap(13);
    private static final String[] strings;
    
    //Decrypts the constant and rebinds the call site to return it from then on
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite constantCallSite, String name, Object[] args) {
        // args holds the int index and long key that the site was invoked with, boxed by
        // asCollector in bootstrap.
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle getter = MethodHandles.constant(String.class, value);
        // Dropping the int and long parameters keeps the (int,long)String type that invokeExact in
        // the linkDecrypt methods expects, so later calls return the stored value without
        // decrypting.
        constantCallSite.setTarget(MethodHandles.dropArguments(getter, 0, new Class[] { int.class, long.class }));
        return value;
    }
    
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String obfuscatedName, MethodType methodType) {
        MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers the call's trailing arguments, here the int and the long, into
            // the Object[] that is bootstrapConstant's last parameter.
            MethodHandle bootstrapper = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] constantArgs = new Object[3];
            constantArgs[0] = lookup;
            constantArgs[1] = callSite;
            constantArgs[2] = obfuscatedName;
            // Binding lookup, call site and name leaves only the collected arguments open, so the
            // handle can stand as the site's target.
            MethodHandle boundBootstrapper = MethodHandles.insertArguments(bootstrapper, 0, constantArgs);
            // explicitCastArguments adapts the Object result and the boxed arguments to the site's
            // exact type, which CallSiteLinker.site checks right after this returns.
            callSite.setTarget(MethodHandles.explicitCastArguments(boundBootstrapper, methodType));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + obfuscatedName + " : " + methodType.toString(), e);
        }
        return callSite;
    }
    
    /**
     * Decodes UTF-8-style sequences: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9, and 0xE2 0x82 0xAC
     * gives 0x20AC.
     */
    private static String bytesToString(byte[] bytes) {
        int len = 0;
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int tmp;
            // Lead bytes 128 to 223 are all read as two-byte sequences; a three-byte lead with
            // fewer than two bytes after it adds no char.
            if ((tmp = 255 & bytes[i]) < 128) {
                chars[len++] = (char) tmp;
            } else if (tmp < 224) {
                char c = (char) (tmp & 31);
                c <<= 6;
                c = (char) (c | (char) (bytes[++i] & 63));
                chars[len++] = c;
            } else if (i < bytes.length - 2) {
                char c = (char) (tmp & 15);
                c <<= 12;
                c = (char) (c | (char) (bytes[++i] & 63) << 6);
                c = (char) (c | (char) (bytes[++i] & 63));
                chars[len++] = c;
            }
        }
        // len counts decoded chars, which can be fewer than the bytes, so only that prefix of the
        // array is used.
        return new String(chars, 0, len);
    }
    
    private static String decrypt(int i, long k) {
        try {
            // The index is unmixed with the low 15 bits of k, so a caller must pass the same key
            // it was paired with, or the index lands on another slot or out of range.
            i ^= (int) (k & 0x7FFFL) ^ 0x676B;
            // Each index is decrypted once; later calls return the cached String.
            if (cache[i] == null) {
                Object[] threadGlue;
                Long currentThread = Thread.currentThread().getId();
                if ((threadGlue = (Object[]) threadCache.get(currentThread)) == null) {
                    try {
                        threadGlue = new Object[3];
                        threadGlue[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadGlue[1] = SecretKeyFactory.getInstance("DES");
                        threadGlue[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(currentThread, threadGlue);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                byte[] keyData = new byte[8];
                // Uses the same most-significant-first byte order as the static block, so k itself
                // is the DES key here.
                keyData[0] = (byte)(k >>> 56);
                for (int j = 1; j < 8; j++) {
                    keyData[j] = (byte)(k << 8 * j >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyData);
                SecretKey secretKey = ((SecretKeyFactory) threadGlue[1]).generateSecret(spec);
                ((Cipher) threadGlue[0]).init(2, secretKey, (IvParameterSpec) threadGlue[2]);
                byte[] bytes = strings[i].getBytes("ISO-8859-1");
                cache[i] = bytesToString(((Cipher) threadGlue[0]).doFinal(bytes));
            }
            return cache[i];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    private static PayloadException wrap(PayloadException pe) {
        return pe;
    }
    
    
    /**
 * Constructs a new instance from the given settings.
 *
 * @param settings the settings to use; keys are setting names and values are what they are being set to.
 */
    public ChunkGenerator3(Map settings) {
        // this() runs the field initializers, so parsing below starts from spacing 32, margin 8
        // and offsetX 0.
        this();
        // j is mixed into each key passed to linkDecrypt, so the comparisons depend on keySeed.
        long j = keySeed ^ 0x7DAC83E3FC23L;
        for (Iterator<Entry> i = settings.entrySet().iterator(); i.hasNext();) {
            Entry entry = i.next();
            try {
                // Each entry key is compared against decrypted setting names; a key that matches
                // neither is ignored.
                if (!((String) entry.getKey()).equals(linkDecrypt0(13634, 0x6B3C56623D24D491L ^ j))) {
                    try {
                        if (((String) entry.getKey()).equals(linkDecrypt1(18189, 0x45EEF6E7767926DFL ^ j))) {
                            // margin + 1 is passed with the current spacing; a spacing of 9 with
                            // margin 8 would leave nextInt(1), so every region starts at its first
                            // chunk.
                            spacing = MathHelper.parseInt((String) entry.getValue(), spacing, margin + 1);
                        }
                    } catch (PayloadException pe) {
                        throw wrap(pe);
                    }
                } else {
                    // The parsed value is passed on to each ChunkView built in createStructure.
                    offsetX = MathHelper.parseInt((String) entry.getValue(), offsetX, 0);
                }
            } catch (PayloadException pe) {
                throw wrap(pe);
            }
        }
    }
    
    public ChunkGenerator3() {}
    
    @Override
    protected boolean canSpawnAt(int chunkX, int chunkZ) {
        long j = keySeed ^ 0x6C2EDD7599D6L;
        int origX = chunkX;
        int origZ = chunkZ;
        // Integer division truncates toward zero, so negative chunks are shifted first: with
        // spacing 32, chunk -1 becomes -32 and falls in region -1 rather than region 0.
        if (chunkX < 0) {
            chunkX -= spacing - 1;
        }
        if (chunkZ < 0) {
            chunkZ -= spacing - 1;
        }
        int regionX = chunkX / spacing;
        int regionZ = chunkZ / spacing;
        // The random is seeded from the region, so every chunk of a region draws the same spawn
        // point, and only that chunk can pass.
        Random random = world.getSeededRandom(regionX, regionZ, 10387312);
        int regionStartX = regionX * spacing;
        int regionStartZ = regionZ * spacing;
        // With spacing 32 and margin 8, region 1 spans chunks 32 to 63 and the spawn lies in 32 to
        // 55, keeping the last 8 chunks of each region free.
        int spawnX = regionStartX + random.nextInt(spacing - margin);
        int spawnZ = regionStartZ + random.nextInt(spacing - margin);
        if (origX != spawnX) {
            return (0xFFFFFFFE & 1) != 0; //false
        }
        if (origZ != spawnZ) {
            return (0xFFFFFFFE & 1) != 0; //false
        }
        // Tests the block at the chunk's centre, chunk 2 giving block 40, with radius 0 against
        // the three listed biomes.
        boolean hasBiomes = world.getBiomeSource().allTilesIn(origX * 16 + 8, origZ * 16 + 8, 0, biomes);
        if (!hasBiomes) {
            return (0xFFFFFFFE & 1) != 0; //false
        }
        return (0x1 & 1) != 0; //true
    }
    
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(1);
        if (linker == null) {
            try {
                // Cell 1 stores either the found handle or a LinkageError, so a failed lookup is
                // thrown again on each later call instead of being retried.
                linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ChunkGenerator3.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }
    
    private static String linkDecrypt0(int i, long k) {
        CallSiteLinker linker = CallSiteLinker.cells.get(0);
        if (linker == null) {
            try {
                // The site is built once and stored in cell 0; later calls reuse it, and its first
                // invocation rebinds it to the decrypted constant.
                linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the (int,long)String type exactly, which the String cast and the
            // primitive arguments give.
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(i, k);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }
    
    private static String linkDecrypt1(int i, long k) {
        CallSiteLinker linker = CallSiteLinker.cells.get(2);
        if (linker == null) {
            try {
                // Uses cell 2, so this site is linked and rebound apart from the other decrypting
                // sites.
                linker = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(i, k);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }
    
    private static String linkDecrypt2(int i, long k) {
        CallSiteLinker linker = CallSiteLinker.cells.get(3);
        if (linker == null) {
            try {
                // Uses cell 3, the site that getStructureName goes through.
                linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(i, k);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }
    
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(4);
        if (linker == null) {
            try {
                // Cell 4 stores the handle bootstrap collects arguments into, or the error from
                // looking it up.
                linker = CallSiteLinker.keep(4, MethodHandles.lookup().findStatic(ChunkGenerator3.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linker = CallSiteLinker.keep(4, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(4, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }
    
    /**
 * Gets the name of the structure created by this structure generator.
 * @return the name of the structure
 */
    @Override
    public String getStructureName() {
        // The first call decrypts and rebinds the site in cell 3; later calls return the same
        // String.
        return linkDecrypt2(11302, 0x3A6F7C1C6E62B645L ^ (keySeed ^ 0x4D7C0A528790L));
    }
    
    @Override
    protected LayoutNode createStructure(int chunkX, int chunkZ) {
        return new ChunkView(world, random, chunkX, chunkZ, offsetX);
    }
    
    /**
     * Throws any Throwable unchecked, since the generic cast is not checked; the return type lets
     * callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
    
    //Holds, per cell, either a lazily linked value or the error its linkage failed with
    private static final class CallSiteLinker {
        /**
         * Five cells: 0, 2 and 3 hold call sites, 1 and 4 hold bootstrap handles.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(5);
        
        final Object value;
        
        final LinkageError error;
        
        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
 * Stores the outcome of a linkage in the given cell unless one is already there.
 * 
 * @param index The linking cell
 * @param value The linked value, or null on failure
 * @param error The linkage error, or null on success
 * @return The linker held by the cell
 */
        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            CallSiteLinker newLinker = new CallSiteLinker(value, error);
            // compareAndSet lets only the first outcome stored in a cell stay; a thread that lost
            // the race gets the winner's linker from get.
            cells.compareAndSet(index, null, newLinker);
            return cells.get(index);
        }
        
        Object get() {
            if (error != null) {
                // A stored error is thrown on every call, so a failed link fails the same way each
                // time.
                throw error;
            }
            return value;
        }
        
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected MethodType; a site whose target has another type would
                // fail at invokeExact, so it is rejected here.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap needs at least two parameters with a Lookup first; otherwise this
                // is a BootstrapMethodError.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle cast = MethodHandles.identity((Class<?>)args[2]);
                return cast.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        
        static LinkageError failure(ReflectiveOperationException x) {
            // A LinkageError cause is returned as it is; otherwise the type of the checks below
            // picks the error, and IncompatibleClassChangeError covers the rest.
            if (x.getCause() instanceof LinkageError) {
                return (LinkageError) x.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException) {
                result = new IllegalAccessError(x.getMessage());
            }
            if (x instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(x.getMessage());
            }
            if (x instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(x.getMessage());
            }
            // The new error's cause is x's own cause when there is one, else x.
            result.initCause(x.getCause() == null ? x : x.getCause());
            return result;
        }
        
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
    
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }
    
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
}
