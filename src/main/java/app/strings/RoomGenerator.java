/*
 * Builds one room piece of a structure and carries its one saved flag across saves. create tries
 * an 11-high and then a 6-high rotated box, and returns a piece for the first box that is valid
 * and overlaps no existing piece. The box height sets enabled, which generate uses to decide
 * whether to add the upper level, the centre cross and a second loot chest. The key for that flag
 * is a string taken from a DES-encrypted table: the static initializer fills the table, asset
 * decrypts one entry with the caller's long and caches it, and enabledKey and enabledKeyWrite
 * reach asset through call sites linked lazily in Static.cells. Many steps throw
 * NullPointerException when tamperFlag is true.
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

public class RoomGenerator extends AbstractStructurePiece {
    /**
     * Encrypted table entries filled by the static initializer; asset decrypts entry i3 again with
     * its own caller-supplied key.
     */
    private static final String[] strings;
    /**
     * True only when the box is taller than 6, which is the 11-high variant from create; generate
     * reads it to add the upper level and the second chest.
     */
    private boolean enabled;
    /**
     * Base long from which every key in this class is derived by XOR with a constant pair, so
     * changing it changes every derived key and every decrypted string.
     */
    private static final long key29 = Bootstrap3.forClass(0x7449aeecc788b86eL ^ 0x2b4746af8ea284a5L,
            0x8d4147aa9080f199L ^ 0xb8fbb08a1fc011d7L, MethodHandles.lookup().lookupClass())
            .derive(0x96b6504d5262d1e0L ^ 0x96b6889721ffc9d6L);
    /**
     * Fixed loot entries; each placeLootChest call receives a copy of them with one per-chest
     * random entry appended.
     */
    private static final List rules;
    /**
     * Maps a thread id to a three-slot array {Cipher, SecretKeyFactory, IvParameterSpec} built on
     * that thread's first asset call, so each thread reuses its own Cipher.
     */
    private static final Map threadCache = new HashMap(13);
    /**
     * Memo of decrypted strings, parallel to strings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decoded;
    /**
     * Public static flag checked at many steps; when true, each of those steps throws
     * NullPointerException through throw null.
     */
    public static boolean tamperFlag;

    static {
        try {
            long key = key29 ^ (0x8194695703271d82L ^ 0x819449dd163501c2L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The eight key bytes are taken big-endian: byte i is bits 63-8i down to 56-8i, so
            // 0x0102030405060708L gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((int) (key << (i * 8) >>> 56));
                if (tamperFlag) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE; CBC needs an eight-byte IV, matching the one cached
            // per thread in asset.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] table = new String[2];
            int count = 0;
            String str = "";
            int length = str.length();
            // The first entry has a fixed length of 16; the length of each later entry is read
            // from the character that follows the previous entry.
            int chunk = 16;
            int offset = -1;
            // Each entry is stored as a length character followed by its encrypted bytes.
            while (true) {
                // The pre-increment skips the length character; starting at -1 makes the first
                // entry begin at 0.
                offset++;
                String substring = str.substring(offset, offset + chunk);
                if (tamperFlag) {
                    throw null;
                }
                // ISO-8859-1 maps each char 0-255 to exactly one byte, so the stored characters
                // turn back into the cipher bytes unchanged.
                String value = decode(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if (tamperFlag) {
                    throw null;
                }
                table[count++] = value;
                // offset now points at the next length character; the loop stops once it reaches
                // or passes the end of the data.
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = str.charAt(offset);
                if (tamperFlag) {
                    throw null;
                }
            }
            // table holds two entries, the same size as decoded, so both arrays are indexed by the
            // same i3 in asset.
            strings = table;
            decoded = new String[2];
            if (tamperFlag) {
                throw null;
            }
            // Four fixed entries; generate appends a fresh random entry to them for each chest.
            rules = Lists.newArrayList(new SpawnGroupEntry[]{
                    new SpawnGroupEntry(Items.commonLoot, 0, 1, 3, 20),
                    new SpawnGroupEntry(Items.bulkLoot, 0, 2, 7, 20),
                    new SpawnGroupEntry(Items.rareLoot, 0, 1, 1, 1),
                    new SpawnGroupEntry(Items.rareLootExtra, 0, 1, 1, 1)});
        } catch (Throwable th) {
            // rethrow throws the original throwable unwrapped; the JVM then wraps any non-Error in
            // ExceptionInInitializerError, and the class cannot be used afterwards.
            throw rethrow(th);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decode(byte[] bArr) {
        // i is the write position in cArr; it lags i2 whenever a multi-byte sequence collapses
        // into one char.
        int i = 0;
        int length = bArr.length;
        char[] cArr = new char[length];
        for (int i2 = 0; i2 < length; i2++) {
            // Masks the sign bit off so b is the unsigned value 0-255.
            int b = 255 & bArr[i2];
            // Any byte below 0xC0, including a stray continuation byte 0x80-0xBF, becomes a char
            // with the same value.
            if (b < 192) {
                cArr[i] = (char) b;
                i++;
                if (tamperFlag) {
                    throw null;
                }
            } else if (b < 224) {
                // Two-byte form: five bits from the lead byte and six from the next; 0xC3 0xA9
                // gives (3<<6)|0x29 = 0xE9.
                char high = (char) ((char) (b & 31) << 6);
                i2++;
                cArr[i] = (char) (high | (char) (bArr[i2] & 63));
                i++;
                if (tamperFlag) {
                    throw null;
                }
            } else if (i2 < length - 2) {
                // Four bits from the lead byte and six from each of the next two: 0xE2 0x82 0xAC
                // gives 0x2000|0x80|0x2C = 0x20AC.
                char high = (char) ((char) (b & 15) << 12);
                i2++;
                char middle = (char) (high | (char) (bArr[i2] & 63) << 6);
                i2++;
                cArr[i] = (char) (middle | (char) (bArr[i2] & 63));
                i++;
            }
            if (tamperFlag) {
                throw null;
            }
        }
        // Only the first i chars are used, which drops the unused tail left by multi-byte
        // sequences.
        return new String(cArr, 0, i);
    }

    /**
     * i, i2 and i3 are the origin, the box is offset by (-4,-1,0) and sized 14 by 11 or 6 by 15
     * before rotation, and i4 goes to the piece constructor. Returns null when neither height
     * fits.
     */
    public static RoomGenerator create(List list, Random random, int i, int i2, int i3, Direction direction, int i4) {
        try {
            Box createRotated = Box.createRotated(i, i2, i3, -4, -1, 0, 14, 11, 15, direction);
            if (isValidBox(createRotated)) {
                // A null result means no piece already in list overlaps the candidate box.
                if (StructurePiece.findIntersecting(list, createRotated) == null) {
                    return new RoomGenerator(i4, random, createRotated, direction);
                }
                if (tamperFlag) {
                    throw null;
                }
            }
            // Falls back to a 6-high box of the same footprint, which later makes enabled false.
            createRotated = Box.createRotated(i, i2, i3, -4, -1, 0, 14, 6, 15, direction);
            if (isValidBox(createRotated)) {
                if (StructurePiece.findIntersecting(list, createRotated) == null) {
                    return new RoomGenerator(i4, random, createRotated, direction);
                }
                if (tamperFlag) {
                    throw null;
                }
            }
            return null;
        } catch (PayloadException e) {
            // passThrough returns the same exception, so it is rethrown unchanged.
            throw passThrough(e);
        }
    }

    /**
     * Leaves enabled false and the inherited fields at their defaults until a tag is read.
     */
    public RoomGenerator() {
    }

    // Resolves the string table entry selected by the index and key, decrypting it on first use.
    private static String asset(int i, long i2) {
        try {
            // The slot index is i XOR the low 15 bits of i2 XOR 29429; for example i = 29428 with
            // low bits 0 gives 29428 ^ 29429 = 1.
            int i3 = i ^ (int) (i2 & 0x7fff) ^ 29429;
            // Each slot is decrypted once; later calls return the cached string without touching
            // the cipher.
            if (decoded[i3] == null) {
                Object[] context;
                boolean created = false;
                try {
                    // The thread id selects this thread's cipher context, so two threads never
                    // share one Cipher object.
                    Long valueOf = Long.valueOf(Thread.currentThread().getId());
                    context = (Object[]) threadCache.get(valueOf);
                    if (context == null) {
                        context = new Object[3];
                        context[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        context[1] = SecretKeyFactory.getInstance("DES");
                        context[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(valueOf, context);
                        created = true;
                    }
                } catch (Exception e) {
                    // Wraps a failure to obtain the DES cipher or key factory in an unchecked
                    // exception.
                    throw new RuntimeException("", e);
                }
                if (created && tamperFlag) {
                    throw null;
                }
                byte[] bArr = new byte[8];
                bArr[0] = (byte) ((int) (i2 >>> 56));
                // Same big-endian expansion as the static initializer, but taken from i2, so the
                // caller's long is the key itself.
                for (int i4 = 1; i4 < 8; i4++) {
                    bArr[i4] = (byte) ((int) (i2 << (i4 * 8) >>> 56));
                    if (tamperFlag) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(bArr);
                SecretKey secretKey = ((SecretKeyFactory) context[1]).generateSecret(spec);
                ((Cipher) context[0]).init(2, secretKey, (IvParameterSpec) context[2]);
                byte[] bytes = strings[i3].getBytes("ISO-8859-1");
                // The result is stored before returning, so the entry is never decrypted again.
                decoded[i3] = decode(((Cipher) context[0]).doFinal(bytes));
            }
            return decoded[i3];
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Runs on the first invocation of a linked call site: it resolves the string, then retargets
     * the site to a constant, so later invocations skip asset and return the same string.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String str, Object[] objArr) {
        String asset = asset(((Integer) objArr[0]).intValue(), ((Long) objArr[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, asset);
        Class[] clsArr = new Class[2];
        clsArr[0] = Integer.TYPE;
        clsArr[1] = Long.TYPE;
        // dropArguments inserts int and long parameters at position 0, so the constant matches the
        // site's (int,long)String type and ignores whatever is passed.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, clsArr));
        return asset;
    }

    /**
     * Builds the call site. Its first target collects the site's arguments into an Object[] and
     * prepends the lookup, the site and the name before calling the four-argument bootstrap.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String str, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector replaces the trailing Object[] parameter with parameterCount separate
            // parameters, here the int and the long.
            MethodHandle asCollector = bootstrap().asCollector(Object[].class, methodType.parameterCount());
            Object[] objArr = new Object[3];
            objArr[0] = lookup;
            objArr[1] = mutableCallSite;
            objArr[2] = str;
            // explicitCastArguments boxes the int and long into Object and casts the Object result
            // to String, giving exactly methodType.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 0, objArr), methodType));
        } catch (Exception e) {
            // The message carries the site name and type, so a linkage failure shows which call
            // site failed.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(str).append(" : ").append(methodType.toString()).toString(), e);
        }
        if (tamperFlag) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * Returning the argument lets callers write throw passThrough(e), which keeps the original
     * exception and its stack trace.
     */
    private static PayloadException passThrough(PayloadException e) {
        return e;
    }

    public RoomGenerator(int i, Random random, Box box, Direction direction) {
        super(i);
        this.orientation = direction;
        this.state = randomKind(random);
        this.boundingBox = box;
        // create passes heights 11 or 6, so enabled is true for the tall box and false for the
        // short one.
        if (box.getSizeY() > 6) {
            if (tamperFlag) {
                throw null;
            }
            this.enabled = true;
        } else {
            this.enabled = false;
        }
    }

    @Override
    protected void writeAdditional(CompoundTag compoundTag) {
        // Derives this method's key part; it is XORed again into the long passed to enabledKey.
        long key = key29 ^ (0x74eda942a6c1a74bL ^ 0x74ed8aad3b975a8aL);
        super.writeAdditional(compoundTag);
        // Calls super first, then reads enabled from the tag under the key string resolved through
        // call site slot 1.
        this.enabled = compoundTag.getBoolean(enabledKey(27080, 0xd0e616355ee3d6dL ^ 0x14d73cf8381f8989L ^ key));
    }

    @Override
    protected void readAdditional(CompoundTag compoundTag) {
        long key = key29 ^ (0x8161f6addb7d905aL ^ 0x8161db7051fb27d4L);
        super.readAdditional(compoundTag);
        // Calls super first, then stores enabled in the tag under the key string resolved through
        // call site slot 3.
        compoundTag.putBoolean(enabledKeyWrite(29811, 0x99dde12a3f9163cbL ^ 0xadffd6e7a0af00daL ^ key), this.enabled);
    }

    @Override
    public boolean generate(World flags, Random random, Box box) {
        try {
            // Only mode 0 builds the room; any other mode places the first three floor fills at z
            // = 0 and then returns enabled.
            int mode = Flags.mode();
            boolean blocked = isInsideBounds(flags, box);
            if (mode == 0) {
                // In mode 0 a true result from isInsideBounds aborts generation with false before
                // any block is placed.
                if (blocked) {
                    if (tamperFlag) {
                        throw null;
                    }
                    return false;
                }
                // The fill height matches the box height from create: 11 for the tall variant and
                // 6 for the short one.
                int height = 11;
                if (!this.enabled) {
                    if (tamperFlag) {
                        throw null;
                    }
                    height = 6;
                }
                // Covers x 0-13, y 0 to height-1 and z 0-14, which is the whole box.
                fillWithRandomizedBlocks(flags, box, 0, 0, 0, 13, height - 1, 14, true, random, WeightedFactories.getRegistry());
                decorate(flags, random, box, this.state, 4, 1, 0);
                randomlyFillBox(flags, box, random, 0.07F, 2, 1, 1, 11, 4, 13, Blocks.trap.getDefaultState(), Blocks.trap.getDefaultState(), false);
            }
            int z = 0;
            if (mode == 0) {
                // For z = 1 to 13, the rows where (z-1)%4 == 0 (z = 1, 5, 9, 13) get wall columns
                // and Settings blocks at x 2 and x 11; the other rows get floor columns. Upper
                // columns at y 6-9 are added only when enabled.
                for (int i = 1; i <= 13; i++) {
                    if (tamperFlag) {
                        throw null;
                    }
                    if ((i - 1) % 4 == 0) {
                        fillWithBlocks(flags, box, 1, 1, i, 1, 4, i, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                        fillWithBlocks(flags, box, 12, 1, i, 12, 4, i, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                        placeBlock(flags, Blocks.Settings.getDefaultState(), 2, 3, i, box);
                        placeBlock(flags, Blocks.Settings.getDefaultState(), 11, 3, i, box);
                        if (tamperFlag) {
                            throw null;
                        }
                        if (this.enabled) {
                            fillWithBlocks(flags, box, 1, 6, i, 1, 9, i, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                            fillWithBlocks(flags, box, 12, 6, i, 12, 9, i, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                        }
                    } else {
                        fillWithBlocks(flags, box, 1, 1, i, 1, 4, i, Blocks.floor.getDefaultState(), Blocks.floor.getDefaultState(), false);
                        fillWithBlocks(flags, box, 12, 1, i, 12, 4, i, Blocks.floor.getDefaultState(), Blocks.floor.getDefaultState(), false);
                        if (tamperFlag) {
                            throw null;
                        }
                        if (this.enabled) {
                            fillWithBlocks(flags, box, 1, 6, i, 1, 9, i, Blocks.floor.getDefaultState(), Blocks.floor.getDefaultState(), false);
                            fillWithBlocks(flags, box, 12, 6, i, 12, 9, i, Blocks.floor.getDefaultState(), Blocks.floor.getDefaultState(), false);
                            if (tamperFlag) {
                                throw null;
                            }
                        }
                    }
                }
                // Mode 0 continues the next loop from z = 3; other modes reach it with z = 0.
                z = 3;
            }
            // In mode 0 this places floor pairs at z = 3, 5, 7, 9 and 11; other modes leave during
            // the first pass.
            for (; z < 12; z += 2) {
                fillWithBlocks(flags, box, 3, 1, z, 4, 3, z, Blocks.floor.getDefaultState(), Blocks.floor.getDefaultState(), false);
                fillWithBlocks(flags, box, 6, 1, z, 7, 3, z, Blocks.floor.getDefaultState(), Blocks.floor.getDefaultState(), false);
                fillWithBlocks(flags, box, 9, 1, z, 10, 3, z, Blocks.floor.getDefaultState(), Blocks.floor.getDefaultState(), false);
                if (mode != 0) {
                    return this.enabled;
                }
            }
            // The upper level, only for the tall box: a wall layer at y 5, a brick ring at y 6, a
            // seven-high sign column at x 10, z 13, and a brick and Settings cross around (7,7) at
            // y 7-9.
            if (this.enabled) {
                if (tamperFlag) {
                    throw null;
                }
                fillWithBlocks(flags, box, 1, 5, 1, 3, 5, 13, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                fillWithBlocks(flags, box, 10, 5, 1, 12, 5, 13, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                fillWithBlocks(flags, box, 4, 5, 1, 9, 5, 2, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                fillWithBlocks(flags, box, 4, 5, 12, 9, 5, 13, Blocks.wall.getDefaultState(), Blocks.wall.getDefaultState(), false);
                placeBlock(flags, Blocks.wall.getDefaultState(), 9, 5, 11, box);
                placeBlock(flags, Blocks.wall.getDefaultState(), 8, 5, 11, box);
                placeBlock(flags, Blocks.wall.getDefaultState(), 9, 5, 10, box);
                fillWithBlocks(flags, box, 3, 6, 2, 3, 6, 12, Blocks.brick.getDefaultState(), Blocks.brick.getDefaultState(), false);
                fillWithBlocks(flags, box, 10, 6, 2, 10, 6, 10, Blocks.brick.getDefaultState(), Blocks.brick.getDefaultState(), false);
                fillWithBlocks(flags, box, 4, 6, 2, 9, 6, 2, Blocks.brick.getDefaultState(), Blocks.brick.getDefaultState(), false);
                fillWithBlocks(flags, box, 4, 6, 12, 8, 6, 12, Blocks.brick.getDefaultState(), Blocks.brick.getDefaultState(), false);
                placeBlock(flags, Blocks.brick.getDefaultState(), 9, 6, 11, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), 8, 6, 11, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), 9, 6, 10, box);
                // The orientation is computed once from offset 3 and reused for all seven blocks
                // of the column.
                int meta = getMetadataWithOffset(Blocks.sign, 3);
                placeBlock(flags, Blocks.sign.getStateFromMeta(meta), 10, 1, 13, box);
                placeBlock(flags, Blocks.sign.getStateFromMeta(meta), 10, 2, 13, box);
                placeBlock(flags, Blocks.sign.getStateFromMeta(meta), 10, 3, 13, box);
                placeBlock(flags, Blocks.sign.getStateFromMeta(meta), 10, 4, 13, box);
                placeBlock(flags, Blocks.sign.getStateFromMeta(meta), 10, 5, 13, box);
                placeBlock(flags, Blocks.sign.getStateFromMeta(meta), 10, 6, 13, box);
                placeBlock(flags, Blocks.sign.getStateFromMeta(meta), 10, 7, 13, box);
                int centerX = 7;
                int centerZ = 7;
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX - 1, 9, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX, 9, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX - 1, 8, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX, 8, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX - 1, 7, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX, 7, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX - 2, 7, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX + 1, 7, centerZ, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX - 1, 7, centerZ - 1, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX - 1, 7, centerZ + 1, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX, 7, centerZ - 1, box);
                placeBlock(flags, Blocks.brick.getDefaultState(), centerX, 7, centerZ + 1, box);
                placeBlock(flags, Blocks.Settings.getDefaultState(), centerX - 2, 8, centerZ, box);
                placeBlock(flags, Blocks.Settings.getDefaultState(), centerX + 1, 8, centerZ, box);
                placeBlock(flags, Blocks.Settings.getDefaultState(), centerX - 1, 8, centerZ - 1, box);
                placeBlock(flags, Blocks.Settings.getDefaultState(), centerX - 1, 8, centerZ + 1, box);
                placeBlock(flags, Blocks.Settings.getDefaultState(), centerX, 8, centerZ - 1, box);
                placeBlock(flags, Blocks.Settings.getDefaultState(), centerX, 8, centerZ + 1, box);
            }
            // The first chest, at (3,3,5), gets the fixed rules plus one random entry, with 1 +
            // nextInt(4), that is 1 to 4, as its last argument.
            placeLootChest(flags, box, random, 3, 3, 5, SpawnGroupEntry.appendAll(rules, new SpawnGroupEntry[]{Items.randomLoot.create(random, 1, 5, 2)}), 1 + random.nextInt(4));
            // The short room stops after one chest and reports success.
            if (!this.enabled) {
                return true;
            }
            if (tamperFlag) {
                throw null;
            }
            // The tall room adds a Config block at (12,9,1) and a second chest at (12,8,1) with
            // its own random entry and count.
            placeBlock(flags, Blocks.Config.getDefaultState(), 12, 9, 1, box);
            placeLootChest(flags, box, random, 12, 8, 1, SpawnGroupEntry.appendAll(rules, new SpawnGroupEntry[]{Items.randomLoot.create(random, 1, 5, 2)}), 1 + random.nextInt(4));
            if (tamperFlag) {
                throw null;
            }
            return true;
        } catch (PayloadException e) {
            throw passThrough(e);
        }
    }

    /**
     * T is inferred as an unchecked type at each call, so checked throwables pass through without
     * being declared; the return type lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Slot 0 caches the handle to the four-argument bootstrap. A lookup failure is cached as well,
     * so every later call throws the same LinkageError.
     */
    private static MethodHandle bootstrap() {
        Static linked = Static.cells.get(0);
        if (linked == null) {
            try {
                linked = Static.keep(0, MethodHandles.lookup().findStatic(RoomGenerator.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure turns the reflective exception into the matching LinkageError before it
                // is cached.
                linked = Static.keep(0, null, Static.failure(e));
            } catch (LinkageError e) {
                linked = Static.keep(0, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the four-argument bootstrap exactly, or findStatic fails and slot 0 stores an
     * error.
     */
    private static MethodType bootstrapType() {
        Class[] clsArr = new Class[4];
        clsArr[0] = MethodHandles.Lookup.class;
        clsArr[1] = MutableCallSite.class;
        clsArr[2] = String.class;
        clsArr[3] = Object[].class;
        return MethodType.methodType(Object.class, clsArr);
    }

    /**
     * Slot 1 holds a call site of type (int,long)String that is built once. Its target becomes a
     * constant after the first call, so every later call returns the first resolved string
     * whatever i and j are.
     */
    private static String enabledKey(int i, long j) {
        Static linked = Static.cells.get(1);
        if (linked == null) {
            try {
                linked = Static.keep(1, Static.invoke(bootstrapSite(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = Static.keep(1, null, e);
            }
        }
        try {
            // invokeExact needs the static types (int,long)String exactly; the String cast is part
            // of that type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            // Rethrows whatever the target throws, unwrapped.
            throw Static.pass(th);
        }
    }

    /**
     * Slot 2 caches the handle to the three-argument bootstrap, including any linkage failure, in
     * the same way as slot 0.
     */
    private static MethodHandle bootstrapSite() {
        Static linked = Static.cells.get(2);
        if (linked == null) {
            try {
                linked = Static.keep(2, MethodHandles.lookup().findStatic(RoomGenerator.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Static.keep(2, null, Static.failure(e));
            } catch (LinkageError e) {
                linked = Static.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the three-argument bootstrap that returns a CallSite.
     */
    private static MethodType bootstrapSiteType() {
        Class[] clsArr = new Class[3];
        clsArr[0] = MethodHandles.Lookup.class;
        clsArr[1] = String.class;
        clsArr[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, clsArr);
    }

    /**
     * The type of both string call sites; Static.invoke checks that each built site's target has
     * exactly this type.
     */
    private static MethodType decryptType() {
        Class[] clsArr = new Class[2];
        clsArr[0] = Integer.TYPE;
        clsArr[1] = Long.TYPE;
        return MethodType.methodType(String.class, clsArr);
    }

    /**
     * Works like enabledKey but through slot 3, so it has its own call site and caches its own
     * first string.
     */
    private static String enabledKeyWrite(int i, long j) {
        Static linked = Static.cells.get(3);
        if (linked == null) {
            try {
                linked = Static.keep(3, Static.invoke(bootstrapSite(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = Static.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw Static.pass(th);
        }
    }

    // Lazily links the method handles and call sites used to resolve the encrypted strings.
    private static final class Static {
        /**
         * Slots: 0 is the bootstrap handle, 1 is the enabledKey site, 2 is the bootstrapSite
         * handle and 3 is the enabledKeyWrite site.
         */
        static final AtomicReferenceArray<Static> cells = new AtomicReferenceArray<>(4);
        /**
         * Holds the linked handle or call site when linking succeeded; error is null in that case.
         */
        final Object value;
        final LinkageError error;

        Static(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Static keep(int cell, Object value, LinkageError error) {
            // Only the first result stored for a slot is kept; a thread that loses the race drops
            // its own result and returns the stored one.
            cells.compareAndSet(cell, null, new Static(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached linkage failure is thrown again on every access, so a slot never retries
            // linking.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] must be the MethodType the site needs. The result must be a CallSite whose
         * target has exactly that type. Errors pass through unchanged and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object invoke(MethodHandle bootstrap, Object... arguments) {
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

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first; arguments[2] is
         * the Class used to convert the bootstrap's result.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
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

        /**
         * Reuses the cause when it is already a LinkageError. Otherwise IllegalAccessException
         * maps to IllegalAccessError, NoSuchMethodException to NoSuchMethodError,
         * NoSuchFieldException to NoSuchFieldError and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow: throwables leave unchanged without being declared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
