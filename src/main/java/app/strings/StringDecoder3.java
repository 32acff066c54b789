/*
 * Decrypts a fixed table of fifteen strings and serves them through method-handle call sites, and
 * also builds two tables of Slot4 entries that createFor turns into BasePieceGenerator instances.
 * The static initializer derives a DES key from seed, decrypts packed chunks into encodedStrings,
 * and fills both Slot4 tables. decodeString later decrypts one of those entries again, with a key
 * taken from its long argument, and caches the plaintext in decodedStrings. registerSites pairs
 * fifteen classes with strings from decodeSite0 to decodeSite14. Each of those links a
 * MutableCallSite once, keeps it in Linkage.cells, and the site replaces its own target with a
 * constant handle after the first decode.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

public class StringDecoder3 {
    /**
     * Six entries, returned as this same array by getEntries; every owner class listed here needs
     * a matching branch in createFor, or create returns null for it.
     */
    private static final Slot4[] entries;
    /**
     * Seven entries, returned as this same array by getAltEntries; its owner classes also go
     * through createFor's branches.
     */
    private static final Slot4[] entriesAlt;
    /**
     * Fifteen ciphertext strings from the static initializer, indexed by the idx that decodeString
     * computes, so that idx must fall in 0..14.
     */
    private static final String[] encodedStrings;
    /**
     * Plaintext cache parallel to encodedStrings; a null slot means that index has not been
     * decoded yet.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id (boxed Long) to that thread's Object[3] of Cipher, SecretKeyFactory and IV.
     * A Cipher keeps state between init and doFinal, so each thread gets its own.
     */
    private static final Map keyCache = new HashMap(13);
    /**
     * Computed once from the lookup class, and every key in this class is this value XORed with a
     * constant, so changing any operand here changes every derived key.
     */
    private static final long seed = Bootstrap3.create(
        0xf0cedc149e20c9a3L,
        0x6af790614ff6bee6L,
        MethodHandles.lookup().lookupClass()
    ).scale(0x497d5881e93dL);

    static {
        try {
            long key = seed ^ 0x7a291a491edcL;
            Cipher _c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int _opmode = Cipher.DECRYPT_MODE;
            SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");
            // The eight key bytes are the long in big-endian order: byte i is the long shifted
            // left by 8*i, then unsigned right by 56. For example 0x0102030405060708L gives bytes
            // 01,02,...,08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            SecretKey key2 = skFactory.generateSecret(new DESKeySpec(keyBytes));
            // A zero IV; doFinal returns the cipher to this initialized state, so one init serves
            // every chunk in the loop.
            _c.init(_opmode, key2, new IvParameterSpec(new byte[8]));

            // Holds exactly fifteen results; more chunks than that would overflow this array.
            String[] strings = new String[15];
            int _ePos = 0;

            String str = "";
            int _N = "".length();

            // two packed blocks; after the first chunk, each chunk length is stored in the source string
            int _cksum = -1;
            int n = 16;
            int idx = -1;
            // ++idx makes idx 0 before idx + n is evaluated, so the first chunk is [0,16). After
            // it, idx += n gives 16, the char at 16 is the next length n, and the next chunk is
            // [17, 17+n).
            String chunk = str.substring(++idx, idx + n);
            while (true) {
                // ISO-8859-1 maps each char 0..255 to exactly one byte, so the string carries the
                // ciphertext byte for byte.
                String temp = decodeBytes(_c.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                strings[_ePos++] = temp;
                // While the current block has data left, the char right after the last chunk is
                // read as the length of the next chunk.
                if ((idx += n) < _N) {
                    n = str.charAt(idx);
                } else if (_cksum != 0) {
                    str = "";
                    _N = "".length();
                    n = 16;
                    idx = -1;
                    _cksum = 0;
                } else {
                    break;
                }
                chunk = str.substring(++idx, idx + n);
            }
            encodedStrings = strings;
            decodedStrings = new String[15];
            entries = new Slot4[]{ new Slot4(LayoutGenerator.class, 30, 0, true),
                                  new Slot4(LayoutPiece.class, 10, 4),
                                  new Slot4(ScatteredFeatureStart.class, 10, 4),
                                  new Slot4(Layout.class, 10, 3),
                                  new Slot4(QuinaryGenerator.class, 5, 2),
                                  new Slot4(CorridorStructure.class, 5, 1)};
            entriesAlt = new Slot4[]{ new Slot4(FeatureGeneratorAlt.class, 25, 0, true),
                                     new Slot4(ScatteredFeatureAlt.class, 15, 5),
                                     new Slot4(DungeonGenerator.class, 5, 10),
                                     new Slot4(ArenaGenerator.class, 5, 10),
                                     new Slot4(UndenaryGenerator.class, 10, 3, true),
                                     new Slot4(FeatureGenerator.class, 7, 2),
                                     new Slot4(MazeGenerator.class, 5, 2)};
        } catch (Throwable t) {
            // Rethrows the original throwable unchecked; a non-Error thrown from a static
            // initializer reaches callers as ExceptionInInitializerError.
            throw unwrap(t);
        }
    }

    /**
     * Throws e as it is: the cast to T is erased, so checked exceptions pass without wrapping. It
     * never returns; the return type only lets callers write throw unwrap(t).
     */
    private static <T extends Throwable> RuntimeException unwrap(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Returns its argument so that the caller can throw it.
     */
    private static PayloadException passThrough(PayloadException e) {
        return e;
    }

    /**
     * Picks the create factory by comparing slot.owner against each class by identity and passes
     * all arguments on. If no branch matches, obj stays null and null is returned.
     */
    private static BasePieceGenerator createFor(Slot4 slot, List list, Random random, int x1, int y, int z, Direction direction, int depth) {
        long s = seed ^ 0x33afd278c840L;
        // Every branch except the last requires _w == 0. With a nonzero value, an owner of
        // LayoutGenerator.class produces MazeGenerator.create, and any other owner returns null.
        int _w = Flags.value();
        Class owner = slot.owner;
        Object obj = null;
        try {
            if (_w == 0 && owner == LayoutGenerator.class) {
                obj = LayoutGenerator.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == LayoutPiece.class) {
                obj = LayoutPiece.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == ScatteredFeatureStart.class) {
                obj = ScatteredFeatureStart.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == Layout.class) {
                // Layout and QuinaryGenerator take depth before direction, unlike the other
                // factories.
                obj = Layout.create(list, random, x1, y, z, depth, direction);
            } else if (_w == 0 && owner == QuinaryGenerator.class) {
                obj = QuinaryGenerator.create(list, random, x1, y, z, depth, direction);
            } else if (_w == 0 && owner == CorridorStructure.class) {
                obj = CorridorStructure.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == FeatureGeneratorAlt.class) {
                obj = FeatureGeneratorAlt.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == DungeonGenerator.class) {
                obj = DungeonGenerator.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == ArenaGenerator.class) {
                obj = ArenaGenerator.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == UndenaryGenerator.class) {
                obj = UndenaryGenerator.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == FeatureGenerator.class) {
                obj = FeatureGenerator.create(list, random, x1, y, z, direction, depth);
            } else if (_w == 0 && owner == ScatteredFeatureAlt.class) {
                obj = ScatteredFeatureAlt.create(list, random, x1, y, z, direction, depth);
            } else if (owner == (_w == 0 ? MazeGenerator.class : LayoutGenerator.class)) {
                // with the flag set only this comparison is made, against the first class
                obj = MazeGenerator.create(list, random, x1, y, z, direction, depth);
            }
        } catch (PayloadException ce) {
            // Only PayloadException is caught and rethrown unchanged; other exceptions from the
            // factories propagate without passing through here.
            throw passThrough(ce);
        }
        return (BasePieceGenerator) obj;
    }

    private static String decodeString(int key, long h) {
        try {
            // The index is key XOR the low 15 bits of h XOR 20103. For example, key 20100 with
            // those bits zero gives 20100 ^ 20103 = 3.
            int idx = key ^ (int) (h & 0x7fffL) ^ 20103;
            if (decodedStrings[idx] == null) { // not in plaintext array cache
                // Looks up the calling thread's cipher set, building and storing one on the first
                // call from that thread.
                Object[] td = (Object[]) StringDecoder3.keyCache.get(Thread.currentThread().getId());
                if (td == null) {
                    try {
                        int pc = 3;
                        Object[] _k = new Object[pc];
                        _k[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        _k[1] = SecretKeyFactory.getInstance("DES");
                        _k[2] = new IvParameterSpec(new byte[8]);
                        StringDecoder3.keyCache.put(Thread.currentThread().getId(), _k);
                        td = _k;
                    } catch (Exception e) {
                        // Any failure to obtain the JCE objects is wrapped in a RuntimeException
                        // with an empty message.
                        throw new RuntimeException("", e);
                    }
                }
                DESKeySpec ks = null;
                // The DES key is h itself, laid out big-endian in the same way as in the static
                // initializer.
                long key2 = h;
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key2 >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key2 << i * 8 >>> 56);
                }
                ks = new DESKeySpec(keyBytes);
                SecretKey key3 = ((SecretKeyFactory) td[1]).generateSecret(ks);
                ((Cipher) td[0]).init(Cipher.DECRYPT_MODE, key3, (IvParameterSpec) td[2]);
                byte[] encoded = encodedStrings[idx].getBytes("ISO-8859-1");
                // The result is stored before returning, so later calls for the same idx skip
                // decryption.
                decodedStrings[idx] = StringDecoder3.decodeBytes(((Cipher) td[0]).doFinal(encoded));
            }
            return decodedStrings[idx];
        } catch (Throwable t) {
            throw unwrap(t);
        }
    }

    /**
     * Decodes a UTF-8-style byte sequence with one-, two- and three-byte forms. A lead byte below
     * 192 is copied as a char, including bytes 128..191. Bytes C3 A9 give ((3&31)<<6)|(0xA9&63) =
     * 192+41 = 233, and E2 82 AC give (2<<12)|(2<<6)|44 = 0x20AC.
     */
    private static String decodeBytes(byte[] str) {
        int idx = 0;
        int len = str.length;
        char[] res = new char[len];
        for (int p = 0; p < len; p++) {
            int n1 = str[p] & 255;
            if (n1 < 192) {
                res[idx++] = (char) n1;
            } else if (n1 < 224) {
                res[idx++] = (char) (((n1 & 31) << 6) | (char) (str[++p] & 63));
            } else if (p < len - 2) {
                char n2 = (char) ((((n1 & 15) << 12) | (char) ((str[++p] & 63) << 6)) | (char) (str[++p] & 63));
                res[idx++] = n2;
            }
        }
        // Only the first idx chars are used, since multi-byte forms yield fewer chars than bytes.
        return new String(res, 0, idx);
    }

    /** Links a call site to the string constant method, with the caller, site and name bound in front. */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String factory, MethodType factoryType) {
        // The site is built with the requested type so that bootstrapConstant can later swap in a
        // handle of that same type.
        MutableCallSite cs = new MutableCallSite(factoryType);
        try {
            Object[] methodBody = new Object[3];
            methodBody[0] = caller;
            methodBody[1] = cs;
            methodBody[2] = factory;
            // asCollector gathers the site's trailing arguments, two for an (int,long) type, into
            // the final Object[] parameter.
            MethodHandle mh = constantBootstrap().asCollector(Object[].class, factoryType.parameterCount());
            // insertArguments spreads methodBody, binding caller, cs and factory as the first
            // three parameters. explicitCastArguments then adapts the Object result to the site's
            // declared return type.
            cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, methodBody), factoryType));
            return cs;
        } catch (Exception e) {
            // The message is the factory name followed by the site type.
            throw new RuntimeException(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append("").append("").append(factory).toString()).append("").toString()).append(factoryType.toString()).toString()).toString(), e);
        }
    }

    /**
     * Returns the array itself, not a copy, so changes by a caller are seen everywhere.
     */
    static Slot4[] getEntries() {
        return entries;
    }

    static Slot4[] getAltEntries() {
        return entriesAlt;
    }

    /**
     * Package-level entry point that delegates to createFor.
     */
    static BasePieceGenerator create(Slot4 slot, List list, Random random, int x1, int y, int z, Direction direction, int depth) {
        return createFor(slot, list, random, x1, y, z, direction, depth);
    }

    /**
     * Each call passes a literal int and a hash derived from seed to its own decodeSite method.
     * Repeated calls reuse the cached call sites and constant targets.
     */
    public static void registerSites() {
        long hash = seed ^ 0x7e46c6eced91L;

        TypeRegistry.registerClass(LayoutPiece.class, decodeSite0(28711, hash ^ 0x5d47667e0b52ee25L));
        TypeRegistry.registerClass(SeededGenome.class, decodeSite1(7358, hash ^ 0x75c5a2f72c7c02b6L));
        TypeRegistry.registerClass(LayoutGenerator.class, decodeSite2(16907, hash ^ 0x6feed401abf35c05L));
        TypeRegistry.registerClass(UndenaryGenerator.class, decodeSite3(24187, hash ^ 0x35ea7b82405e4074L));
        TypeRegistry.registerClass(FeatureGenerator.class, decodeSite4(10549, hash ^ 0x14284181c0383739L));
        TypeRegistry.registerClass(CorridorStructure.class, decodeSite5(8716, hash ^ 0x36b2120d03ab3c0bL));
        TypeRegistry.registerClass(ScatteredFeatureAlt.class, decodeSite6(13152, hash ^ 0x20c6ff77c225ad64L));
        TypeRegistry.registerClass(ArenaGenerator.class, decodeSite7(29750, hash ^ 0x13d8823782abea30L));
        TypeRegistry.registerClass(FeatureGeneratorAlt.class, decodeSite8(25730, hash ^ 0x05e98aaaf1527a82L));
        TypeRegistry.registerClass(DungeonGenerator.class, decodeSite9(18689, hash ^ 0x1ebf7a24384fd704L));
        TypeRegistry.registerClass(MazeGenerator.class, decodeSite10(16765, hash ^ 0x5c337d2fdd6e5f74L));
        TypeRegistry.registerClass(QuinaryGenerator.class, decodeSite11(14450, hash ^ 0x673809ef43f22671L));
        TypeRegistry.registerClass(ScatteredFeatureStart.class, decodeSite12(2323, hash ^ 0x1c8f32f0148d9712L));
        TypeRegistry.registerClass(Layout.class, decodeSite13(582, hash ^ 0x760ed74a75789c4bL));
        TypeRegistry.registerClass(SlotGroup.class, decodeSite14(14381, hash ^ 0x66b41644ca1d2627L));
    }

    /**
     * Receives the collected (int,long) arguments boxed in args. It decodes the string, then
     * retargets cs to a handle of the same (int,long)String type, so later calls through the site
     * return the string without decoding.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite cs, String text, Object[] args) {
        String constant = StringDecoder3.decodeString(((Integer) args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle outInt = MethodHandles.constant(String.class, constant);
        Class[] class_array = new Class[2];
        class_array[0] = int.class;
        class_array[1] = long.class;
        // dropArguments makes the constant handle accept and ignore an int and a long, matching
        // the site type.
        MethodHandle mh = MethodHandles.dropArguments(outInt, 0, class_array);
        cs.setTarget(mh);
        return constant;
    }

    /**
     * Cached in cell 0; a failed lookup is stored as a LinkageError, which get() rethrows on this
     * and every later call.
     */
    private static MethodHandle constantBootstrap() {
        Linkage linkage = (Linkage) Linkage.cells.get(0);
        if (linkage == null) {
            try {
                Class[] class_array = new Class[4];
                class_array[0] = MethodHandles.Lookup.class;
                class_array[1] = MutableCallSite.class;
                class_array[2] = String.class;
                class_array[3] = Object[].class;
                // The looked-up signature (Lookup, MutableCallSite, String, Object[])Object
                // matches bootstrapConstant's parameter list.
                linkage = Linkage.keep(0, MethodHandles.lookup().findStatic(StringDecoder3.class, "", MethodType.methodType(Object.class, class_array)), null);
            } catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(0, null, Linkage.failure(ex));
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Links a site in cell 1 on first use, then calls its current target. invokeExact needs the
     * call shape (int,long)String, which decodeSiteType supplies.
     */
    private static String decodeSite0(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        try {
            // getTarget is read on every call, so once bootstrapConstant has retargeted the site,
            // the constant handle is used.
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, unchanged.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cached in cell 2 and shared by all fifteen decodeSite methods.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = (Linkage) Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, MethodHandles.lookup().findStatic(StringDecoder3.class, "", StringDecoder3.bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(2, null, Linkage.failure(ex));
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the parameter list that bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] class_arr = new Class<?>[3];
        class_arr[0] = MethodHandles.Lookup.class;
        class_arr[1] = String.class;
        class_arr[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, class_arr);
    }

    /**
     * (int,long)String; Linkage.site rejects a linked site whose target has any other type.
     */
    private static MethodType decodeSiteType() {
        Class<?>[] class_arr = new Class<?>[2];
        class_arr[0] = int.class;
        class_arr[1] = long.class;
        return MethodType.methodType(String.class, class_arr);
    }

    /**
     * Same steps as decodeSite0, using cell 3.
     */
    private static String decodeSite1(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 4.
     */
    private static String decodeSite2(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 5.
     */
    private static String decodeSite3(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 6.
     */
    private static String decodeSite4(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 7.
     */
    private static String decodeSite5(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 8.
     */
    private static String decodeSite6(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 9.
     */
    private static String decodeSite7(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 10.
     */
    private static String decodeSite8(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 11.
     */
    private static String decodeSite9(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 12.
     */
    private static String decodeSite10(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 13.
     */
    private static String decodeSite11(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 14.
     */
    private static String decodeSite12(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 15.
     */
    private static String decodeSite13(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same steps as decodeSite0, using cell 16, the last index of Linkage.cells.
     */
    private static String decodeSite14(int key, long hash) {
        Linkage linkage = (Linkage) Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", StringDecoder3.decodeSiteType()),null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(key, hash);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while producing it.
     */
    private static final class Linkage
    {
        /**
         * Seventeen cells: 0 for constantBootstrap, 1 for decodeSite0, 2 for bootstrapHandle, and
         * 3 to 16 for decodeSite1 to decodeSite14.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(17);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError error) {
            value = object;
            this.error = error;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet keeps the first Linkage stored; a thread that loses a race gets the
            // winner's Linkage back from cells.get.
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return (Linkage) cells.get(n);
        }

        Object get() {
            // A stored error is rethrown on every call, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            // invoke the bootstrap to link a call site, then check that it has the requested type
            Object returned = null;

            try {
                // invokeWithArguments spreads args as the bootstrap's parameters: lookup, name and
                // type.
                returned = bootstrap.invokeWithArguments(args);

                if (!(returned instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a target of any other type is rejected.
                if (!((CallSite) returned).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

            return returned;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            Object o = null;

            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup.
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw (new BootstrapMethodError());
                }
                o = bootstrap.invokeWithArguments(args);
                // Passes the result through an identity handle of the class in args[2], so a value
                // not of that class fails with ClassCastException, which is wrapped below.
                Object o1 = MethodHandles.identity((Class<?>) args[2]).invoke(o);
                return o1;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. For example,
         * NoSuchMethodException becomes NoSuchMethodError, with its cause set to the exception's
         * own cause, or to the exception when it has none. A cause that is already a LinkageError
         * is returned directly.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError) roe.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(roe.getMessage());

            if (roe instanceof IllegalAccessException) {
                le = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(roe.getMessage());
            }
            le.initCause(roe.getCause() == null ? roe : roe.getCause());

            return le;
        }

        /**
         * Throws e unchanged past checked-exception rules; callers write throw pass(t) for flow
         * analysis.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T)e;
        }
    }
}
