/*
 * Holds a small pool of encrypted strings and the shared loot entry list, and places rooms for a
 * branching structure. Class initialization derives a 64-bit seed, turns it into a DES key,
 * decrypts the encoded string blocks into `strings`, and builds `entries`. `attachRoom` goes
 * through `tryAttachRoom`, which checks depth and horizontal distance from the parent and then
 * calls `createRoom` to pick one of three piece types. `register` gets each piece name from a
 * lazily linked `MutableCallSite`. On its first call that site decrypts the name via
 * `bootstrapConstant`, then replaces its own target with a constant. `Linker` caches each linked
 * handle, site or linkage error in a fixed atomic array.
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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringPool {
    /**
     * Computed once during class initialization, before the static block runs. The per-use keys in
     * the static block, `register` and the room methods are all formed by XORing this seed with a
     * fixed constant.
     */
    private static final long seed =
        Bootstrap3.of(
            0xfd427036d8312c08L ^ 0xe48c9540c78a9ac9L,
            0x23f96a28360656d3L ^ 0x4eac5b5f5cf8301bL,
            MethodHandles.lookup().lookupClass())
            .derive(0xb29620ed2be2b16eL ^ 0xb29628f3510990b3L);
    private static final Map cipherCache = new HashMap(13);
    /**
     * Encrypted string pool filled by the static block, with four slots; `decrypt` reads entries
     * from it by index.
     */
    private static final String[] strings;
    /**
     * Shared loot list built once in the static block; `getEntries` returns this same instance.
     */
    private static final List entries;
    /**
     * Per-index cache of decrypted strings, parallel to `strings`; a null slot means that index
     * has not been decrypted yet.
     */
    private static final String[] decoded;
    private static boolean assertionsOff;

    static {
        try {
            long key = seed ^ (0x9186b3242eb2ff3aL ^ 0x91868a7660f2c104L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is `Cipher.DECRYPT_MODE`.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The key is split big-endian into eight bytes: the top byte goes first, then byte i
            // is taken by shifting left i*8 bits and keeping the top eight. For example,
            // 0x0102030405060708 gives bytes 01, 02, …, 08.
            keyBytes[0] = (byte) (key >>> 56);
            int keyIndex = 1;

            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
                keyIndex++;
                if (assertionsOff) {
                    throw null;
                }
            }

            // The cipher must be initialized before the loop below, because every `doFinal` call
            // in it reuses this one instance and key.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] pool = new String[4];
            int count = 0;
            String encoded = "";
            int length = "".length();
            // Each block is a run of entries, and each entry is a length character followed by
            // that many encrypted characters. The first entry of a block has no length character
            // of its own; its length is seeded here (24, and 32 for the second block).
            int chunk = 24;
            int offset = -1;

            // Two encoded blocks are read in turn: the first in phase -1, the second in phase 0.
            decode:
            while (true) {
                // Steps past the length character, or past the -1 start, so that `part` covers
                // only the encrypted characters.
                offset++;
                String part = encoded.substring(offset, offset + chunk);
                int phase = -1;
                if (assertionsOff) {
                    throw null;
                }

                do {
                    // ISO-8859-1 maps each char to one byte with the same value, so the string's
                    // chars are the ciphertext bytes. Each result is interned, so equal decoded
                    // values share one instance.
                    String value = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (phase) {
                        case 0:
                            pool[count++] = value;
                            // When another entry follows, the char at the new offset is that
                            // entry's length. Breaking out of the switch goes to the shared
                            // `offset++` below, which reads the next part while staying in phase
                            // 0.
                            if ((offset += chunk) < length) {
                                chunk = encoded.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // The second block is used up, so the whole decode ends and `pool`
                            // holds every decoded value in order.
                            break decode;
                        default:
                            pool[count++] = value;
                            // In phase -1, `continue decode` restarts the outer loop. That loop
                            // advances past the length character and resets phase to -1, so every
                            // entry of the first block is handled there.
                            if ((offset += chunk) < length) {
                                chunk = encoded.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue decode;
                            }

                            // The first block is used up, so the state switches to the second
                            // block with a first length of 32. The code then falls through to read
                            // its first part in phase 0.
                            encoded = "";
                            length = "".length();
                            chunk = 32;
                            offset = -1;
                            break;
                    }

                    offset++;
                    part = encoded.substring(offset, offset + chunk);
                    phase = 0;
                } while (!assertionsOff);

                throw null;
            }

            // Decoded strings are published only after the whole loop finishes; `decoded` starts
            // all-null so that `decrypt` fills each slot lazily.
            strings = pool;
            decoded = new String[4];
            if (assertionsOff) {
                throw null;
            }
            // The entries are kept in this order, and all five constructor arguments are fixed
            // literals apart from the blue dye value and the rail item made from its block.
            SpawnGroupEntry[] lootEntries = new SpawnGroupEntry[13];
            lootEntries[0] = new SpawnGroupEntry(Items.ironIngot, 0, 1, 5, 10);
            lootEntries[1] = new SpawnGroupEntry(Items.goldIngot, 0, 1, 3, 5);
            lootEntries[2] = new SpawnGroupEntry(Items.redstone, 0, 4, 9, 5);
            lootEntries[3] = new SpawnGroupEntry(Items.dye, BitMasks.BLUE.getDyeDamage(), 4, 9, 5);
            lootEntries[4] = new SpawnGroupEntry(Items.diamond, 0, 1, 2, 3);
            lootEntries[5] = new SpawnGroupEntry(Items.coal, 0, 3, 8, 10);
            lootEntries[6] = new SpawnGroupEntry(Items.bread, 0, 1, 3, 15);
            lootEntries[7] = new SpawnGroupEntry(Items.ironPickaxe, 0, 1, 1, 1);
            lootEntries[8] = new SpawnGroupEntry(Item.fromBlock(Blocks.rail), 0, 4, 8, 1);
            lootEntries[9] = new SpawnGroupEntry(Items.melonSeeds, 0, 2, 4, 10);
            lootEntries[10] = new SpawnGroupEntry(Items.pumpkinSeeds, 0, 2, 4, 10);
            lootEntries[11] = new SpawnGroupEntry(Items.saddle, 0, 1, 1, 3);
            lootEntries[12] = new SpawnGroupEntry(Items.ironHorseArmor, 0, 1, 1, 1);
            // Guava's `Lists.newArrayList` copies the array into a new mutable `ArrayList`. Since
            // `getEntries` hands out this instance, any change a caller makes is seen by every
            // later caller.
            entries = Lists.newArrayList(lootEntries);
        } catch (Throwable thrown) {
            // `rethrow` lets any checked exception from the cipher setup escape the static
            // initializer unwrapped. That makes class initialization fail.
            throw rethrow(thrown);
        }
    }

    /**
     * Turns decrypted bytes into chars using a UTF-8-like scheme of one, two or three bytes per
     * char. The result is trimmed to the number of chars produced.
     */
    private static String decodeBytes(byte[] encrypted) {
        char[] charArray = new char[encrypted.length];
        int length = 0;

        for(int i = 0; i < encrypted.length; ++i) {
            int encChar = encrypted[i] & 255;
            // Values below 192 are copied directly as single chars, and that includes 128–191.
            if (encChar < 192) {
                charArray[length++] = (char)(encChar);
            } else if (encChar < 224) {
                char decChar = (char)((encChar & 31) << 6);
                decChar |= (char)(encrypted[++i] & 63);
                charArray[length++] = decChar;
            } else if (i < encrypted.length - 2) {
                char decChar = (char)((encChar & 15) << 12);
                decChar |= (char)((encrypted[++i] & 63) << 6);
                decChar |= (char)((encrypted[++i] & 63));
                charArray[length++] = decChar;
            }
        }

        return new String(charArray, 0, length);
    }

    private static StructurePiece
    tryAttachRoom(StructurePiece parent, List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
        long key = seed ^ (0x3c78f49b5eada544L ^ 0x3c78af914c0dd738L);
        // A nonzero flag takes a shorter path: only depth is limited, and the new piece is
        // returned without being added to `pieces` or given children.
        int flag = Flags.attachFlag();
        int distance;
        int limit;
        // This block leaves `distance` and `limit` set for the final check at 201. With a nonzero
        // flag that check compares depth against 8; otherwise it compares the z offset against 80.
        range: {
            try {
                distance = depth;
                limit = 8;
                if (flag != 0) {
                    break range;
                }
                // Depth limit: 8 is still allowed, so a call at depth 9 returns null before any
                // room is made.
                if (distance > limit) {
                    if (assertionsOff) {
                        throw null;
                    }
                    return null;
                }
            } catch (PayloadException e) {
                throw unwrap(e);
            }

            try {
                // Horizontal limits are measured from the parent's bounding-box minimum. For
                // example, a parent with minX 100 and x 190 gives 90, which is over 80, so the
                // call returns null.
                distance = Math.abs(x - parent.getBoundingBox().minX);
                limit = 80;
                if (distance > limit) {
                    return null;
                }
                if (assertionsOff) {
                    throw null;
                }
                distance = Math.abs(z - parent.getBoundingBox().minZ);
                limit = 80;
            } catch (PayloadException e) {
                throw unwrap(e);
            }
            if (assertionsOff) {
                throw null;
            }
        }

        if (distance <= limit) {
            // The child is created one level deeper, so repeated attaching eventually reaches the
            // depth limit.
            StructurePiece piece = createRoom(pieces, random, x, y, z, direction, depth + 1);
            try {
                if (flag != 0 || piece == null) {
                    return piece;
                }
                if (assertionsOff) {
                    throw null;
                }
                // The piece is added to the list before `addChildren` runs, so any placement
                // checks that the children make against `pieces` already see it.
                pieces.add(piece);
                piece.addChildren(parent, pieces, random);
            } catch (PayloadException e) {
                throw unwrap(e);
            }
            if (assertionsOff) {
                throw null;
            }
            return piece;
        }
        return null;
    }

    /**
     * Package-level entry point with the same arguments as `tryAttachRoom`.
     */
    static StructurePiece
    attachRoom(StructurePiece parent, List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
        return tryAttachRoom(parent, pieces, random, x, y, z, direction, depth);
    }

    // Decrypts the pooled string once per index and caches it; cipher objects are kept per thread.
    private static String decrypt(int i, long key) {
        try {
            // The cache index is i XORed with a masked part of `key` and a fixed constant. A
            // caller must pass the matching pair, or the index is out of range or points at the
            // wrong string.
            int index = i ^ (int)(key & (0x234ddcb9d6f14563L ^ 0x234ddcb9d6f13a9cL)) ^ 15315;
            if (decoded[index] == null) {
                Object[] cached;
                lookup: {
                    try {
                        // The `Cipher`, `SecretKeyFactory` and IV objects are stored per thread id
                        // in an `Object[3]`, in that order, and are created on a thread's first
                        // call.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[])cipherCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }

                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }

                // The key bytes are built by the same big-endian split as in the static block.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)((int)(key >>> 56));
                int keyIndex = 1;

                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
                    ++keyIndex;
                    if (assertionsOff) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
                ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
                byte[] bytes = strings[index].getBytes("ISO-8859-1");
                decoded[index] = decodeBytes(((Cipher)cached[0]).doFinal(bytes));
            }

            return decoded[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static StructurePiece createRoom(List pieces, Random random, int x, int y, int z, Direction direction, int depth) {
        long key = seed ^ (0xe904b68a36c3a200L ^ 0xe904e3cfd01b89d4L);
        // The roll is 0–99, which picks a piece type. 80–99 (20 values) tries `RoomPiece2`, 70–79
        // (10 values) tries `BranchPiece`, and 0–69 (70 values) tries `RoomPiece`. For example, a
        // roll of 75 tries a branch.
        int roll = random.nextInt(100);
        int threshold = 80;
        if (roll >= threshold) {
            if (assertionsOff) {
                throw null;
            }
            // Each placement helper returns null when no box fits, and then no piece is made and
            // null is returned.
            Box box = RoomPiece2.createBounds(pieces, random, x, y, z, direction);
            try {
                if (box != null) {
                    return new RoomPiece2(depth, random, box, direction);
                }
                return null;
            } catch (PayloadException e) {
                throw unwrap(e);
            }
        }
        threshold = 70;

        if (roll >= threshold) {
            Box box = BranchPiece.createBoundingBox(pieces, random, x, y, z, direction);
            try {
                if (box != null) {
                    return new BranchPiece(depth, random, box, direction);
                }
            } catch (PayloadException e) {
                throw unwrap(e);
            }
        } else {
            Box box = RoomPiece.findPlacement(pieces, random, x, y, z, direction);
            try {
                if (box != null) {
                    return new RoomPiece(depth, random, box, direction);
                }
            } catch (PayloadException e) {
                throw unwrap(e);
            }
        }

        return null;
    }


    /**
     * Returns its argument unchanged, so `throw unwrap(e)` rethrows the same `PayloadException`.
     */
    private static PayloadException unwrap(PayloadException exception) {
        return exception;
    }

    /**
     * Registers four piece classes, each under the name returned by its own string site. Each name
     * is decrypted only on that site's first call.
     */
    public static void register() {
        long key = seed ^ (0x75f0651139645139L ^ 0x75f056bfedb6e78bL);
        // The int and long arguments go to `decrypt` as its index and key. The long includes this
        // method's seed-derived `key`, so it cancels correctly only when `seed` has its expected
        // value.
        TypeRegistry.registerClass(RoomPiece.class, stringSite0(1042174101 ^ 1042173723, 0x48a8386e44cf820cL ^ 0x25daf8248dc6958cL ^ key));
        TypeRegistry.registerClass(RoomPiece2.class, stringSite1(-2037573484 ^ -2037559304, 0x6a2bf84e70f2e6eL ^ 0x52d1dc4196bbf10dL ^ key));
        TypeRegistry.registerClass(MazeSegment.class, stringSite2(2069244525 ^ 2069254749, 0xd0a1c9481055341cL ^ 0x9c644bcdfc5bc420L ^ key));
        TypeRegistry.registerClass(BranchPiece.class, stringSite3(-116645005 ^ -116626990, 0x47309abe39382f3bL ^ 0x8366209d4656d97L ^ key));
    }

    static List getEntries() {
        return entries;
    }

    /**
     * First-call target of a string site. It decrypts the name, then retargets `site` to a
     * constant that ignores the `(int, long)` arguments, so later calls return the cached string
     * straight away.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decrypt((Integer)args[0], (Long)args[1]);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
        return value;
    }

    /**
     * Builds a call site of the given type whose target collects all call arguments into an
     * `Object[]`. The lookup, the site itself and the name are bound in front of them.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = findCollector().asCollector(Object[].class, type.parameterCount());
            // `explicitCastArguments` boxes the int and long and casts the `Object` result to
            // `String`, so the target matches the `(int, long)String` type that `invokeExact`
            // expects.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Erasure turns the cast on T into a no-op, so any throwable, checked or not, is thrown
     * unchanged. The `RuntimeException` return type lets callers write `throw rethrow(...)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the call site, or the linkage error, for this one use. A failed link is
     * remembered and thrown again by `get` on every later call.
     */
    private static String stringSite0(int cell, long key) {
        StringPool.Linker linker = StringPool.Linker.cells.get(0);
        if (linker == null) {
            try {
                linker = StringPool.Linker.keep(
                        0,
                        StringPool.Linker.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringType()),
                        null);
            } catch (LinkageError error) {
                linker = StringPool.Linker.keep(0, null, error);
            }
        }

        String result;
        try {
            // `invokeExact` needs the `(int, long)String` type exactly, and that is why `cell` and
            // `key` are passed as primitives and the result is cast to `String`.
            result = (String) ((CallSite) linker.get()).getTarget().invokeExact(cell, key);
        } catch (Throwable thrown) {
            throw StringPool.Linker.pass(thrown);
        }

        return result;
    }

    /**
     * Cell 1 caches the handle shared by all four string sites, or the linkage error from
     * resolving it.
     */
    private static MethodHandle bootstrapHandle() {
        StringPool.Linker linker = StringPool.Linker.cells.get(1);
        if (linker == null) {
            try {
                linker = StringPool.Linker.keep(
                        1,
                        MethodHandles.lookup()
                                .findStatic(
                                        StringPool.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linker = StringPool.Linker.keep(
                        1, null, StringPool.Linker.failure(error));
            } catch (LinkageError error) {
                linker = StringPool.Linker.keep(1, null, error);
            }
        }

        return (MethodHandle) linker.get();
    }

    /**
     * Signature of the call-site bootstrap: `(Lookup, String, MethodType)CallSite`.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call type of every string site: `(int, long)String`.
     */
    private static MethodType stringType() {
        Class[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as `stringSite0`, but cached in cell 2.
     */
    private static String stringSite1(int cell, long key) {
        StringPool.Linker linker = StringPool.Linker.cells.get(2);
        if (linker == null) {
            try {
                linker = StringPool.Linker.keep(
                        2,
                        StringPool.Linker.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringType()),
                        null);
            } catch (LinkageError error) {
                linker = StringPool.Linker.keep(2, null, error);
            }
        }

        String result;
        try {
            result = (String) ((CallSite) linker.get()).getTarget().invokeExact(cell, key);
        } catch (Throwable thrown) {
            throw StringPool.Linker.pass(thrown);
        }

        return result;
    }

    /**
     * Same as `stringSite0`, but cached in cell 3.
     */
    private static String stringSite2(int cell, long key) {
        StringPool.Linker linker = StringPool.Linker.cells.get(3);
        if (linker == null) {
            try {
                linker = StringPool.Linker.keep(
                        3,
                        StringPool.Linker.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringType()),
                        null);
            } catch (LinkageError error) {
                linker = StringPool.Linker.keep(3, null, error);
            }
        }

        String result;
        try {
            result = (String) ((CallSite) linker.get()).getTarget().invokeExact(cell, key);
        } catch (Throwable thrown) {
            throw StringPool.Linker.pass(thrown);
        }

        return result;
    }

    /**
     * Same as `stringSite0`, but cached in cell 4.
     */
    private static String stringSite3(int cell, long key) {
        StringPool.Linker linker = StringPool.Linker.cells.get(4);
        if (linker == null) {
            try {
                linker = StringPool.Linker.keep(
                        4,
                        StringPool.Linker.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringType()),
                        null);
            } catch (LinkageError error) {
                linker = StringPool.Linker.keep(4, null, error);
            }
        }

        String result;
        try {
            result = (String) ((CallSite) linker.get()).getTarget().invokeExact(cell, key);
        } catch (Throwable thrown) {
            throw StringPool.Linker.pass(thrown);
        }

        return result;
    }

    /**
     * Cell 5 caches the handle that string-site targets call, with the signature from
     * `constantType`.
     */
    private static MethodHandle findCollector() {
        StringPool.Linker linker = StringPool.Linker.cells.get(5);
        if (linker == null) {
            try {
                linker = StringPool.Linker.keep(
                        5,
                        MethodHandles.lookup()
                                .findStatic(
                                        StringPool.class,
                                        "",
                                        constantType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linker = StringPool.Linker.keep(
                        5, null, StringPool.Linker.failure(error));
            } catch (LinkageError error) {
                linker = StringPool.Linker.keep(5, null, error);
            }
        }

        return (MethodHandle) linker.get();
    }

    /**
     * Signature `(Lookup, MutableCallSite, String, Object[])Object`, which matches
     * `bootstrapConstant`.
     */
    private static MethodType constantType() {
        Class[] parameters = new Class[4];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * A cached result of one linkage step: either a value or the `LinkageError` raised while
     * producing it.
     */
    private static final class Linker {
        /**
         * Six cells: 0 and 2–4 are string sites, 1 is the bootstrap handle and 5 is the collector
         * handle.
         */
        static final AtomicReferenceArray<StringPool.Linker> cells =
                new AtomicReferenceArray(22 - 16);
        final Object value;
        final LinkageError error;

        Linker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static StringPool.Linker
        keep(int index, Object value, LinkageError error) {
            // `compareAndSet` keeps the first stored `Linker` when threads race, and each caller
            // then uses whatever the cell holds. So all threads see one value per cell.
            cells.compareAndSet(index, (StringPool.Linker) null, new StringPool.Linker(value, error));
            return (StringPool.Linker) cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes a bootstrap with `(lookup, name, type)`. The result must be a `CallSite` whose
         * target type equals `args[2]`.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object result;
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                result = made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }

            return result;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            Object result;
            try {
                // Only accepts handles that take at least two parameters and start with a
                // `Lookup`. The result is cast through `identity` on the class in `args[2]`.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    result = MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }

            return result;
        }

        /**
         * Turns a reflective lookup failure into the matching `LinkageError`, so `Linker.get` can
         * rethrow it unchecked.
         */
        static LinkageError
        failure(ReflectiveOperationException thrown) {
            Object result;
            // A cause that is already a `LinkageError` is returned as is. Otherwise the error type
            // follows the exception type, with `IncompatibleClassChangeError` as the fallback.
            if ((result = thrown.getCause()) instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                result = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    result = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError) result).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (LinkageError) result;
            }
        }

        /**
         * Same unchecked rethrow as `StringPool.rethrow`, used for failures while invoking a
         * call-site target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
