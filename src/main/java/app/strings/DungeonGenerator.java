/*
 * Builds one enclosed structure piece that can hold a single loot chest, and stores its one flag
 * in NBT under a tag name fetched at run time. `create` checks that a rotated box is eligible and
 * free before it builds a piece, and `generate` then fills walls, fences and support columns,
 * placing the chest once while the flag is set. Tag names come from `linkSite0` and `linkSite1`.
 * Each lazily builds a call site through `bootstrap`, and on the first call `bootstrapConstant`
 * decrypts the string with `decrypt` and relinks the site to return it as a constant. The decrypt
 * step draws on ciphertext chunks loaded by the static initializer and caches plaintext per slot.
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

public class DungeonGenerator extends BasePieceGenerator {

    /**
     * Ciphertext per slot, filled once by the static initializer; `decrypt` turns a slot back into
     * bytes with ISO-8859-1 so each char maps to exactly one byte.
     */
    private static final String[] encryptedStrings7;
    /**
     * When set, each guarded `throw null` line throws a NullPointerException and stops the
     * surrounding work.
     */
    public static boolean skipChecks;
    /**
     * Class-wide key made by the `Bootstrap3` helper. Every method XORs it with its own constant
     * to get a `keyLong`, and that value then seeds the string lookups.
     */
    private static final long key18 = Bootstrap3.forKeys(0xf1c7b667a04256bL ^ 0x4a72303d7bb708bdL,
            0x787e631cae94504bL ^ 0x5fc9a5bda3708381L,
            MethodHandles.lookup().lookupClass()).derive(0x84c0cafa56eadfe6L ^ 0x84c0bd72433d01f2L);
    /**
     * True while the piece still owes its chest. `generate` clears it after placing the chest, and
     * it is saved and loaded through NBT.
     */
    private boolean enabled;

    // Decrypts the packed string table into its encrypted chunks
    static

    {
        try {
            // Key material for the table cipher comes from the class key, the same way the
            // per-method `keyLong` values are made.
            long keyLong = key18 ^ (0xbf2049f1bc2bf2d7L ^ 0xbf201d2706662991L);

            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");

            int mode = (int) ((long) 767068914 ^ 767068912);
            SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
            // The DES key bytes are slices of `keyLong`: the first byte comes from a plain right
            // shift, and each later byte shifts the value left by its position before shifting
            // right.
            byte[] keyBytes = new byte[(int) ((long) -412809925 ^ -412809933)];
            keyBytes[(int) ((long) 1978746268 ^ 1978746268)] = (byte) (int) (keyLong >>> (int) ((long) -56467356 ^ -56467364));


            int idx = (int) ((long) 788047221 ^ 788047220);
            while (idx < (int) ((long) -158855107 ^ -158855115)) {
                keyBytes[idx] = (byte) (int) (keyLong << idx * (int) ((long) 934373517 ^ 934373509) >>> (int) ((long) -1797951594 ^ -1797951570));
                idx++;
                if (skipChecks) throw null;
            }
            // The cipher must be initialized before the loop, because each chunk is run through
            // `doFinal` on this same instance.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            cipher.init(mode, instance1.generateSecret(spec), new IvParameterSpec(new byte[(int) ((long) 197405319 ^ 197405327)]));

            // Holds one decrypted string per chunk, in the order the chunks appear in `packed`.
            String[] chunks = new String[(int) ((long) -1742796217 ^ -1742796219)];
            int count = (int) ((long) 1170582217 ^ 1170582217);
            String packed = "";
            int length = "".length();
            // The first chunk's length is fixed here. Each later length is read from the single
            // char that comes before that chunk in `packed`.
            int chunkLength = (int) ((long) -95092968 ^ -95092984);
            int offset = (int) ((long) 97599661 ^ -97599662);

            while (true) {
                // The pre-increment steps over the length char before the chunk is cut out, so
                // `offset` always ends up at a chunk's first char.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int marker = (int) ((long) 2133135914 ^ -2133135915);
                if (skipChecks) throw null;
                // Each chunk is decrypted, decoded with `decodeUtf` and interned, so equal strings
                // share one instance.
                String plain = decodeUtf(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (skipChecks) throw null;
                chunks[count++] = plain;

                // When the chunk ends at or past the end of `packed`, the table is complete.
                // Otherwise the char at `offset` gives the next chunk's length.
                if ((offset += chunkLength) >= length) break;

                chunkLength = packed.charAt(offset);
                if (skipChecks) throw null;
            }
            encryptedStrings7 = chunks;
            // The plaintext cache starts empty. `decrypt` fills each slot the first time it is
            // asked for, and it indexes this array with the same slot as `encryptedStrings7`.
            decryptedCache = new String[(int) ((long) -446353573 ^ -446353575)];
            if (skipChecks) throw null;
        } catch (Throwable e) {
            // `rethrow` passes any failure on unchanged, including checked exceptions, so class
            // initialization fails with the original cause.
            throw rethrow(e);
        }
    }

    /**
     * Maps a thread id to that thread's cipher, key factory and IV array, so `decrypt` never
     * shares a `Cipher` instance between threads.
     */
    private static final Map threadCache = new HashMap(1927192113 ^ 1927192124);
    private static final String[] decryptedCache;

    @Override
    protected void writeAdditional(CompoundTag nbt) {
        // The `keyLong` made here is folded into the seed passed to `linkSite0`, and that seed
        // selects and unlocks the tag name.
        long keyLong = key18 ^ (0x4283f1c09c24cb36L ^ 0x4283c4ff1359d411L);
        super.writeAdditional(nbt);
        // The flag is stored under the tag name returned by the call site. `readAdditional` must
        // resolve the same name for the flag to survive a save and load.
        nbt.putBoolean(linkSite0((int) ((long) -1679274056 ^ -1679292690), 0x247f1d860c71a8fdL ^ 0x2777218f22c4d13eL ^ keyLong), enabled);
    }

    /**
     * Decodes bytes in a variable-length form. The range of the lead byte chooses a one-, two- or
     * three-byte character: the high bits come from the masked lead byte shifted left, and the low
     * bits are ORed in from the following bytes.
     */
    private static String decodeUtf(byte[] bytes) {
        int count = (int) ((long) 1885002545 ^ 1885002545);
        int length;
        // Every input byte yields at most one char, so an array the size of the input is always
        // large enough. `count` tracks how many chars were actually produced.
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1568328163 ^ 1568328163);
        while (index < length) {
            int value;
            // Masking first treats the signed byte as unsigned, so a negative byte lands in a high
            // range instead of the one-byte branch.
            if ((value = (int) ((long) -463208172 ^ -463207957) & bytes[index]) < (int) ((long) 936086277 ^ 936086469)) {
                chars[count++] = (char) value;
                if (skipChecks) throw null;
            } else if (value < (int) ((long) 1094009140 ^ 1094009300)) {
                char high = (char) ((char) (value & (int) ((long) -1915317151 ^ -1915317122))
                        << (int) ((long) -886495936 ^ -886495930));
                index++;
                char decoded = (char) (high | (char) (bytes[index] & (int) ((long) 1639620450 ^ 1639620445)));
                chars[count++] = decoded;
                if (skipChecks) throw null;
            } else if (index < length - (int) ((long) 571333160 ^ 571333162)) {
                char high = (char) ((char) (value & (int) ((long) -1352546758 ^ -1352546763))
                        << (int) ((long) -2134292802 ^ -2134292814));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 679090289 ^ 679090254))
                        << (int) ((long) -424310014 ^ -424310012));
                index++;
                char decoded = (char) (middle | (char) (bytes[index] & (int) ((long) -917799311 ^ -917799346)));
                chars[count++] = decoded;
            }
            index++;
            if (skipChecks) throw null;
        }
        // Only the first `count` chars are used, because multi-byte sequences produce fewer chars
        // than input bytes.
        return new String(chars, (int) ((long) 659782338 ^ 659782338), count);
    }

    @Override
    protected void readAdditional(CompoundTag nbt) {
        // The lookup seed is built from the class key as in `writeAdditional`, but with a
        // different constant and the `linkSite1` call site.
        long keyLong = key18 ^ (0x1499d7fc5a6b1266L ^ 0x1499ecf1c2c6470eL);
        super.readAdditional(nbt);
        enabled = nbt.getBoolean(linkSite1((int) ((long) -1185243444 ^ -1185230189), 0xa0fc9937abcf2630L ^ 0x9ce5a9d4fdfa90b4L ^ keyLong));
    }

    /**
     * Returns a new piece, or null when the rotated box is not eligible or overlaps a piece
     * already in `list`. Callers must handle null.
     */
    public static DungeonGenerator create(List list, Random random, int x, int y, int z,
                                          Direction facing, int index) {
        long keyLong = key18 ^ (0x539b5b28fc01cf24L ^ 0x539b56935f52eabaL);

        // `createRotated` takes the origin, the box's offsets and sizes, and `facing`, so the same
        // local shape is turned to match the direction.
        Box box = Box.createRotated(x, y, z,
                (-2132564866 ^ 2132564865), (-1894560492 ^ -1894560492),
                (1085325890 ^ 1085325890), (-2088803596 ^ -2088803599),
                (-451750126 ^ -451750123), (60079003 ^ 60079006),
                facing
        );
        try {
            if (!isEligible(box)) {
                return null;
            } else if (StructurePiece.findIntersecting(list, box) != null) {
                return null;
            } else {
                if (skipChecks) throw null;
                DungeonGenerator piece = new DungeonGenerator(index, random, box, facing);
                if (skipChecks) throw null;
                return piece;
            }
        } catch (PayloadException e) {
            // `wrap` returns its argument unchanged, so the original `PayloadException` is
            // rethrown.
            throw wrap(e);
        }
    }

    // Lazily decrypts one string, keeping a cipher set per thread
    private static String decrypt(int id, long seed) {
        try {

            // The slot is recovered from `id`, the masked low bits of `seed`, and a constant.
            // Callers must pass a matching id and seed, or the index points at the wrong slot or
            // out of range.
            int index = id ^ (int) (seed & (0x70de37a74a18fc5aL ^ 0x70de37a74a1883a5L)) ^ (int) ((long) 2061659812 ^ 2061646758);
            // A cached slot returns at once, so each string is decrypted at most once per slot.
            if (decryptedCache[index] != null) {
                return decryptedCache[index];
            }
            Object[] parts;
            lookup: {
                try {
                    // On its first call a thread builds its own cipher objects and stores them;
                    // later calls reuse them.
                    Long threadId = Thread.currentThread().getId();
                    parts = (Object[]) threadCache.get(threadId);
                    if (parts != null) {
                        break lookup;
                    }
                    parts = new Object[(int) ((long) 47451950 ^ 47451949)];
                    parts[(int) ((long) 877944485 ^ 877944485)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    parts[(int) ((long) 112341399 ^ 112341398)] = SecretKeyFactory.getInstance("DES");
                    parts[(int) ((long) 1486735826 ^ 1486735824)] = new IvParameterSpec(new byte[(int) ((long) -1190899058 ^ -1190899066)]);

                    threadCache.put(threadId, parts);
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                if (skipChecks) throw null;
            }

            // The key bytes are cut from `seed` the same way the static initializer cuts them from
            // its key.
            byte[] keyBytes = new byte[(int) ((long) -1129515179 ^ -1129515171)];
            keyBytes[(int) ((long) -696362838 ^ -696362838)] = (byte) (int) (seed >>> (int) ((long) 1755078285 ^ 1755078325));


            int idx = (int) ((long) -510384763 ^ -510384764);
            while (idx < (int) ((long) -28634892 ^ -28634884)) {
                keyBytes[idx] = (byte) (int) (seed << idx * (int) ((long) -934979628 ^ -934979620) >>> (int) ((long) -982728682 ^ -982728658));
                idx++;
                if (skipChecks) {
                    throw null;
                }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory) parts[(int) ((long) -1619719274 ^ -1619719273)]).generateSecret(spec);
            ((Cipher) parts[(int) ((long) 1784162152 ^ 1784162152)]).init((int) ((long) -715223499 ^ -715223497), key, (IvParameterSpec) parts[(int) ((long) 243223010 ^ 243223008)]);
            byte[] bytes = encryptedStrings7[index].getBytes("ISO-8859-1");
            // The plaintext is stored in the cache and returned in the same step.
            return decryptedCache[index] = decodeUtf(((Cipher) parts[(int) ((long) 1341127697 ^ 1341127697)]).doFinal(bytes));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs on the first call through a linked site. It decrypts the string from the call's id and
     * seed, then retargets the site to a constant handle that ignores the int and long arguments.
     * Later calls return the cached value directly, and this call returns it too.
     */
    private static Object bootstrapConstant(
            MethodHandles.Lookup lookup,
            MutableCallSite site,
            String name,
            Object[] args) {
        // `args` holds the call-site arguments in order: the Integer id first and the Long seed
        // second.
        String value = decrypt(((Integer) args[(int) ((long) -1645905749 ^ -1645905749)]).intValue(), ((Long) args[(int) ((long) 1274430279 ^ 1274430278)]).longValue());

        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) -325536308 ^ -325536306)];
        dropped[(int) ((long) -689867242 ^ -689867242)] = (int.class);
        dropped[(int) ((long) 1155195179 ^ 1155195178)] = (long.class);
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1607576135 ^ -1607576135), dropped));
        return value;
    }

    @Override
    public boolean generate(World world, Random random, Box box) {
        long keyLong = key18 ^ (0x4848aa57757f7532L ^ 0x4848e11400a2c6a3L);
        // Each `fillWithBlocks` call takes a local box given as min and max corners, the edge and
        // inner block states, and a flag, all relative to `box`.
        fillWithBlocks(world, box, (int) ((long) 1844488440 ^ 1844488440), (int) ((long) -2065338607 ^ -2065338607), (int) ((long) 1431650596 ^ 1431650596), (int) ((long) 1095583781 ^ 1095583777), (int) ((long) 2011199446 ^ 2011199447), (int) ((long) -453958350 ^ -453958346), Blocks.Brick.getDefaultState(), Blocks.Brick.getDefaultState(), (int) ((long) 508220413 ^ 508220413) != 0);
        fillWithBlocks(world, box, (int) ((long) -1709476572 ^ -1709476572), (int) ((long) -2092852566 ^ -2092852568), (int) ((long) -1425530718 ^ -1425530718), (int) ((long) 1372261188 ^ 1372261184), (int) ((long) 2024772865 ^ 2024772868), (int) ((long) 320419130 ^ 320419134), Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 1056824357 ^ 1056824357) != 0);
        // The control flag is read between the fills. When it is nonzero, generation stops after
        // the next group of fills, before the chest and supports are placed.
        int flow = Flags.controlFlag();
        fillWithBlocks(world, box, (int) ((long) 1455984084 ^ 1455984084), (int) ((long) 314688436 ^ 314688438), (int) ((long) 138054484 ^ 138054484), (int) ((long) 173451670 ^ 173451670), (int) ((long) 1490936613 ^ 1490936608), (int) ((long) -661937208 ^ -661937204), Blocks.Brick.getDefaultState(), Blocks.Brick.getDefaultState(), (int) ((long) -557695438 ^ -557695438) != 0);
        fillWithBlocks(world, box, (int) ((long) 175078491 ^ 175078491), (int) ((long) -904070783 ^ -904070782), (int) ((long) -1641798695 ^ -1641798696), (int) ((long) -1693065557 ^ -1693065557), (int) ((long) 1321893212 ^ 1321893208), (int) ((long) 1739778881 ^ 1739778880), Blocks.Fence.getDefaultState(), Blocks.Fence.getDefaultState(), (int) ((long) -1951089203 ^ -1951089203) != 0);
        fillWithBlocks(world, box, (int) ((long) -1093258111 ^ -1093258111), (int) ((long) 38743850 ^ 38743849), (int) ((long) 431617868 ^ 431617871), (int) ((long) 2133550597 ^ 2133550597), (int) ((long) -929346751 ^ -929346747), (int) ((long) -476327237 ^ -476327240), Blocks.Fence.getDefaultState(), Blocks.Fence.getDefaultState(), (int) ((long) 1783870682 ^ 1783870682) != 0);
        try {
            fillWithBlocks(world, box, (int) ((long) -1836044317 ^ -1836044313), (int) ((long) 224720261 ^ 224720263), (int) ((long) -1885929733 ^ -1885929733), (int) ((long) -335729536 ^ -335729532), (int) ((long) -793205136 ^ -793205131), (int) ((long) 489243573 ^ 489243573), Blocks.Brick.getDefaultState(), Blocks.Brick.getDefaultState(), (int) ((long) 1895742914 ^ 1895742914) != 0);
            fillWithBlocks(world, box, (int) ((long) 546973472 ^ 546973473), (int) ((long) -1081343820 ^ -1081343818), (int) ((long) -1743581305 ^ -1743581309), (int) ((long) -323578975 ^ -323578971), (int) ((long) 836994406 ^ 836994403), (int) ((long) -1507426995 ^ -1507426999), Blocks.Brick.getDefaultState(), Blocks.Brick.getDefaultState(), (int) ((long) -260931642 ^ -260931642) != 0);
            fillWithBlocks(world, box, (int) ((long) -1612147639 ^ -1612147640), (int) ((long) -1522102034 ^ -1522102035), (int) ((long) 697744446 ^ 697744442), (int) ((long) -1601966937 ^ -1601966938), (int) ((long) -1547940430 ^ -1547940426), (int) ((long) -781139006 ^ -781139002), Blocks.Fence.getDefaultState(), Blocks.Brick.getDefaultState(), (int) ((long) 13708489 ^ 13708489) != 0);
            fillWithBlocks(world, box, (int) ((long) 1695630838 ^ 1695630837), (int) ((long) 1554307048 ^ 1554307051), (int) ((long) 132081138 ^ 132081142), (int) ((long) 1495968114 ^ 1495968113), (int) ((long) -1373078922 ^ -1373078926), (int) ((long) 1591043445 ^ 1591043441), Blocks.Fence.getDefaultState(), Blocks.Brick.getDefaultState(), (int) ((long) 208781974 ^ 208781974) != 0);
        } catch (PayloadException e) {
            throw wrap(e);
        }

        // A set control flag ends generation here without success
        if (flow != 0) {
            return (int) ((long) -357760051 ^ -357760051) != 0;
        }

        // The chest is placed only when its position falls inside the box being generated now.
        // Clearing `enabled` first means a later call for another box will not place a second
        // chest.
        if (this.enabled) {
            try {
                if (skipChecks) throw null;
                // `getOffsetX`, `getOffsetY` and `getOffsetZ` turn local coordinates into world
                // coordinates using the piece's orientation.
                boolean inside = box.containsPoint(new BlockPos(getOffsetX((int) ((long) 584438671 ^ 584438670), (int) ((long) 1583856744 ^ 1583856747)),
                        getOffsetY((int) ((long) -1586037973 ^ -1586037975)),
                        getOffsetZ((int) ((long) 1248141885 ^ 1248141884), (int) ((long) 71505869 ^ 71505870))));
                if (skipChecks) throw null;
                if (inside) {
                    if (skipChecks) throw null;
                    this.enabled = ((int) ((long) 675079798 ^ 675079798) != 0);
                    // The last argument adds a random extra to a base amount passed to
                    // `placeLootChest`, so the value differs from piece to piece.
                    placeLootChest(world, box, random, (int) ((long) 2049972561 ^ 2049972560), (int) ((long) 725923597 ^ 725923599), (int) ((long) -1374481710 ^ -1374481711), pieceTypes, (int) ((long) -1945281088 ^ -1945281086) + random.nextInt((int) ((long) 1290934729 ^ 1290934733)));
                    if (skipChecks) throw null;
                }
            } catch (PayloadException e) {
                throw wrap(e);
            }
        }
        fillWithBlocks(world, box, (int) ((long) 1745920527 ^ 1745920527), (int) ((long) 871330605 ^ 871330603), (int) ((long) -818516455 ^ -818516455), (int) ((long) 1596540945 ^ 1596540949), (int) ((long) -156431212 ^ -156431214), (int) ((long) -419684476 ^ -419684480), Blocks.Brick.getDefaultState(), Blocks.Brick.getDefaultState(), (int) ((long) -927061434 ^ -927061434) != 0);

        // For each column in the footprint, `fillDownwards` places bricks downward from a fixed
        // local height, so the piece rests on supports rather than floating.
        for (int x = (int) ((long) 918078258 ^ 918078258); x <= (int) ((long) 86934088 ^ 86934092); x++) {
            for (int z = (int) ((long) -357760051 ^ -357760051); z <= (int) ((long) -1137287963 ^ -1137287967); z++) {
                try {
                    fillDownwards(world, Blocks.Brick.getDefaultState(), x, (int) ((long) -307633649 ^ 307633648), z, box);
                } catch (PayloadException e) {
                    throw wrap(e);
                }
            }
        }
        return (int) ((long) -741888544 ^ -741888543) != 0;
    }

    @Override
    public void addChildren(StructurePiece parent, List list, Random random) {
        // `parent` is cast to `SlotGroup`, so this throws ClassCastException when called with any
        // other kind of piece.
        placeNextPiece((SlotGroup) parent, list, random, (int) ((long) 1416758725 ^ 1416758725), (int) ((long) 592960836 ^ 592960837), (int) ((long) 488843112 ^ 488843113) != 0);
    }

    /**
     * Returns the same exception, so `throw wrap(e)` behaves exactly like `throw e`.
     */
    private static PayloadException wrap(PayloadException e) {
        return e;
    }

    public DungeonGenerator() {
    }

    /**
     * Creates a mutable site whose target calls the method found by `handle1`. The lookup, site
     * and name are bound as the first three arguments, and the call's own arguments are gathered
     * into an Object array. `explicitCastArguments` then adapts the result to the requested
     * `type`.
     */
    private static CallSite bootstrap(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // `asCollector` lets the trailing Object[] parameter take as many separate arguments
            // as `type` declares.
            MethodHandle handle = handle1().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[(int) ((long) 1551915679 ^ 1551915676)];
            args[(int) ((long) 1041125409 ^ 1041125409)] = lookup;
            args[(int) ((long) 1012502085 ^ 1012502084)] = site;
            args[(int) ((long) 516684494 ^ 516684492)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) -276365031 ^ -276365031), args), type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        if (skipChecks) throw null;
        return site;
    }

    /**
     * Sets orientation and bounds directly from `facing` and `box`, then randomly decides whether
     * this piece starts out owing its chest.
     */
    public DungeonGenerator(int index, Random random, Box box, Direction facing) {
        super(index);
        long keyLong = key18 ^ (0xba7f129c0368942aL ^ 0xba7f0249a9e3d585L);
        this.orientation = facing;
        this.boundingBox = box;
        int chance;
        // One in three pieces starts out enabled
        if (random.nextInt((int) ((long) -1242702200 ^ -1242702197)) == 0) {
            chance = (int) ((long) 144670800 ^ 144670801);
            if (skipChecks) throw null;
        } else {
            chance = (int) ((long) -68208299 ^ -68208299);
        }
        this.enabled = ((chance != 0));

    }

    /**
     * Generic erasure lets any Throwable be thrown without being declared. The RuntimeException
     * return type lets callers write `throw rethrow(t)` so the compiler sees the path end.
     */
    private static <T extends java.lang.Throwable> RuntimeException rethrow(
            Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Uses cell 0 to hold the call site. The first call builds the site through `handle0` with
     * type `(int, long) -> String`, and every later call reuses it. `invokeExact` needs these
     * exact static types, including the String cast.
     */
    private static String linkSite0(
            int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null)
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable error) {
            throw CallSiteLinkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Finds the method handle in cell 1 and caches it. A lookup failure is turned into a
     * LinkageError and stored, so every later call throws the same error.
     */
    private static MethodHandle handle0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null)
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DungeonGenerator.class, "", type0()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap signature: a lookup, a name and a type, returning a CallSite.
     */
    private static MethodType type0() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The signature of each string lookup site: an int id and a long seed, returning a String.
     */
    private static MethodType type1() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Works like `linkSite0`, but keeps its own call site in cell 2, so the two sites link and
     * cache their constants separately.
     */
    private static String linkSite1(
            int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null)
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable error) {
            throw CallSiteLinkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Holds the result of a one-time link step, either a value or a LinkageError, in shared atomic
     * cells indexed by site.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first result stored in a cell is kept, even when threads race. Every caller
         * gets back whatever value won the race.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every access, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Checks that the bootstrap returned a CallSite whose target type equals the requested
         * MethodType in `arguments[2]`. Errors pass through unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object object = bootstrap.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) object).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters, the first a Lookup. The result
         * is cast to the class passed in `arguments[2]`.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity(Class.class.cast(arguments[2])).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Keeps a cause that is already a LinkageError. Otherwise it maps access, missing-method
         * and missing-field exceptions to their matching errors, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof java.lang.NoSuchMethodException) error = new java.lang.NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof java.lang.NoSuchFieldException) error = new java.lang.NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Finds the method handle in cell 3 and caches it, storing failures the same way `handle0`
     * does.
     */
    private static MethodHandle handle1() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null)
            try {
                linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(DungeonGenerator.class, "", type2()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameters of `bootstrapConstant`: a lookup, a mutable site, a name and the
     * collected call arguments.
     */
    private static MethodType type2() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

}
