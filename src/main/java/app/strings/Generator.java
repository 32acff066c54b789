/*
 * Builds one small village building piece: a cobblestone and plank house with a lava corner behind
 * iron bars, two furnaces, fences, glass panes and a loot chest, then grounds it and spawns
 * villagers. The static create factory checks the rotated box before building a piece, and
 * generate lazily fixes the piece's height from the average ground level before placing blocks
 * through the base-class helpers. The chest flag survives save and load under tag names that come
 * from DES-decrypted strings. readKey and writeKey call lazily linked MutableCallSites whose first
 * call runs link, which decrypts the string, caches it by slot and rebinds the site to return that
 * constant. Linkage keeps each resolved handle or linkage error in one of four atomic cells so
 * each is resolved only once.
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

@SuppressWarnings({"unused"})
public class Generator extends AreaFeature {
    // Loot entries for the chest, passed unchanged to placeLootChest along with a roll count of 3
    // to 8.
    private static final List rules = Lists.newArrayList(
            new SpawnGroupEntry(Items.diamond, 0, 1, 3, 3), new SpawnGroupEntry(Items.ironIngot, 0, 1, 5, 10),
            new SpawnGroupEntry(Items.goldIngot, 0, 1, 3, 5), new SpawnGroupEntry(Items.bread, 0, 1, 3, 15),
            new SpawnGroupEntry(Items.apple, 0, 1, 3, 15), new SpawnGroupEntry(Items.ironPickaxe, 0, 1, 1, 5),
            new SpawnGroupEntry(Items.ironSword, 0, 1, 1, 5), new SpawnGroupEntry(Items.ironChestplate, 0, 1, 1, 5),
            new SpawnGroupEntry(Items.ironHelmet, 0, 1, 1, 5), new SpawnGroupEntry(Items.ironLeggings, 0, 1, 1, 5),
            new SpawnGroupEntry(Items.ironBoots, 0, 1, 1, 5), new SpawnGroupEntry(Item.fromBlock(Blocks.obsidian), 0, 3, 7, 5),
            new SpawnGroupEntry(Item.fromBlock(Blocks.sapling), 0, 3, 7, 5),
            new SpawnGroupEntry(Items.saddle, 0, 1, 1, 3), new SpawnGroupEntry(Items.ironHorseArmor, 0, 1, 1, 1),
            new SpawnGroupEntry(Items.goldenHorseArmor, 0, 1, 1, 1), new SpawnGroupEntry(Items.diamondHorseArmor, 0, 1, 1, 1));

    // Per-class base key: each method XORs it with its own constant to get the key for readKey or
    // writeKey, and the static initializer derives its DES seed from it the same way.
    private static final long classKey = Bootstrap3.create(0xc6066b0a805a0b35L ^ 0xdb823e41c18c237aL,
            0x33d96bc83819e89cL ^ 0x5e91e73727a8c617L, MethodHandles.lookup().lookupClass())
            .derive(0xa5765dac5e83bb3aL ^ 0xa5765b6a21e00609L);
    // Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and a zero-filled IV,
    // so decrypt builds these DES objects once per thread.
    private static final Map<Long, Object[]> threadCaches;
    // Decrypted results by slot, filled the first time decrypt sees a slot; its length matches
    // encodedStrings.
    private static final String[] cache;
    // Strings left by the static initializer's first DES pass; decrypt runs a second DES pass over
    // a slot's ISO-8859-1 bytes with a key supplied by the caller.
    private static final String[] encodedStrings;

    // Set before the chest is placed, so later generate calls for other boxes of the same piece
    // never place a second chest; it is saved and loaded with the piece.
    private boolean chestPlaced;

    public Generator() {
    }

    // Stores the orientation and box chosen by create; height is fixed later, in generate.
    public Generator(StructureStart parent, int componentType, Random random, Box boundingBox, Direction direction) {
        super(parent, componentType);
        this.orientation = direction;
        this.boundingBox = boundingBox;
    }

    // The box is 10 wide, 6 high and 7 deep, rotated about (x, y, z) by direction, which matches
    // the 10 by 7 footprint loop in generate. Returns null when the box is empty or overlaps an
    // existing component, so callers must handle null.
    public static Generator create(StructureStart parent, List components, Random random, int x, int y, int z, Direction direction, int componentType) {
        Box boundingBox = Box.createRotated(x, y, z, 0, 0, 0, 10, 6, 7, direction);
        return isNonEmpty(boundingBox) && StructurePiece.findIntersecting(components, boundingBox) == null ? new Generator(parent, componentType, random, boundingBox, direction) : null;
    }

    @Override
    protected void readAdditional(CompoundTag tag) {
        // Each method has its own key: classKey XOR a method-specific constant, which is then
        // folded into the readKey argument.
        long key = classKey ^ (0xa46f75ccad5e349dL ^ 0xa46f2562ac8b2b49L);
        super.readAdditional(tag);
        // The tag name is produced by readKey's call site rather than written as a literal.
        chestPlaced = tag.getBoolean(readKey(14319, 0x36416571d165be96L ^ 0x14e11142ba6dad55L ^ key));
    }

    @Override
    protected void writeAdditional(CompoundTag tag) {
        long key = classKey ^ (0x979262528209182fL ^ 0x97923cce940c4db4L);
        super.writeAdditional(tag);
        // Writes the chest flag under the tag name produced by writeKey's call site.
        tag.putBoolean(writeKey(7737, 0x4dd9969cc5007099L ^ 0x48bece3c826800c2L ^ key), chestPlaced);
    }

    @Override
    protected int getProfession(int first, int second) {
        // Returns 3 whatever the arguments.
        return 3;
    }

    @Override
    public boolean generate(World flags, Random random, Box box) {
        // A negative count means the ground height is not known yet; if averageHeight also gives a
        // negative value, nothing is placed and true is returned.
        if (this.count < 0) {
            this.count = averageHeight(flags, box);
            if (this.count < 0) {
                return true;
            }

            // Shifts the box so its top sits at count + 5, which puts its floor at count. For
            // example, count 64 and maxY 70 give a shift of 64 - 70 + 5 = -1, so maxY becomes 69
            // and minY becomes 64.
            this.boundingBox.translate(0, this.count - boundingBox.maxY + 6 - 1, 0);
        }

        // Fills the whole inner volume with the Blocks.Config state first; every later fill
        // overwrites part of it, so this step must come first.
        fillWithBlocks(flags, box, 0, 1, 0, 9, 4, 6, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 0, 0, 9, 0, 6, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 4, 0, 9, 4, 6, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 5, 0, 9, 5, 6, Blocks.stoneSlab.getDefaultState(), Blocks.stoneSlab.getDefaultState(), false);
        // Runs after the slab layer so that only a ring of slabs around the roof edge remains.
        fillWithBlocks(flags, box, 1, 5, 1, 8, 5, 5, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
        fillWithBlocks(flags, box, 1, 1, 0, 2, 3, 0, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 1, 0, 0, 4, 0, Blocks.log.getDefaultState(), Blocks.log.getDefaultState(), false);
        fillWithBlocks(flags, box, 3, 1, 0, 3, 4, 0, Blocks.log.getDefaultState(), Blocks.log.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 1, 6, 0, 4, 6, Blocks.log.getDefaultState(), Blocks.log.getDefaultState(), false);
        placeBlock(flags, Blocks.planks.getDefaultState(), 3, 3, 1, box);
        fillWithBlocks(flags, box, 3, 1, 2, 3, 3, 2, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
        fillWithBlocks(flags, box, 4, 1, 3, 5, 3, 3, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 1, 1, 0, 3, 5, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
        fillWithBlocks(flags, box, 1, 1, 6, 5, 3, 6, Blocks.planks.getDefaultState(), Blocks.planks.getDefaultState(), false);
        fillWithBlocks(flags, box, 5, 1, 0, 5, 3, 0, Blocks.fence.getDefaultState(), Blocks.fence.getDefaultState(), false);
        fillWithBlocks(flags, box, 9, 1, 0, 9, 3, 0, Blocks.fence.getDefaultState(), Blocks.fence.getDefaultState(), false);
        // A solid cobblestone block in the back corner that the lava, the iron bars and the
        // cleared space above the lava are then cut into; it must come before those placements.
        fillWithBlocks(flags, box, 6, 1, 4, 9, 4, 6, Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), false);
        placeBlock(flags, Blocks.flowingLava.getDefaultState(), 7, 1, 5, box);
        placeBlock(flags, Blocks.flowingLava.getDefaultState(), 8, 1, 5, box);
        placeBlock(flags, Blocks.ironBars.getDefaultState(), 9, 2, 5, box);
        placeBlock(flags, Blocks.ironBars.getDefaultState(), 9, 2, 4, box);
        // Clears the layer above the two lava blocks, leaving them open behind the iron bars.
        fillWithBlocks(flags, box, 7, 2, 4, 8, 2, 5, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
        placeBlock(flags, Blocks.cobblestone.getDefaultState(), 6, 1, 3, box);
        placeBlock(flags, Blocks.furnace.getDefaultState(), 6, 2, 3, box);
        placeBlock(flags, Blocks.furnace.getDefaultState(), 6, 3, 3, box);
        placeBlock(flags, Blocks.doubleStoneSlab.getDefaultState(), 8, 1, 1, box);
        placeBlock(flags, Blocks.glassPane.getDefaultState(), 0, 2, 2, box);
        placeBlock(flags, Blocks.glassPane.getDefaultState(), 0, 2, 4, box);
        placeBlock(flags, Blocks.glassPane.getDefaultState(), 2, 2, 6, box);
        placeBlock(flags, Blocks.glassPane.getDefaultState(), 4, 2, 6, box);
        placeBlock(flags, Blocks.fence.getDefaultState(), 2, 1, 4, box);
        placeBlock(flags, Blocks.pressurePlate.getDefaultState(), 2, 2, 4, box);
        placeBlock(flags, Blocks.planks.getDefaultState(), 1, 1, 5, box);
        placeBlock(flags, Blocks.oakStairs.getStateFromMeta(getMetadataWithOffset(Blocks.oakStairs, 3)), 2, 1, 5, box);
        placeBlock(flags, Blocks.oakStairs.getStateFromMeta(getMetadataWithOffset(Blocks.oakStairs, 1)), 1, 1, 4, box);
        // generate runs once per box, so the chest is placed only when its world position falls
        // inside the current box. Flipping the flag first keeps a repeated call from placing a
        // second chest; the roll count 3 + nextInt(6) ranges from 3 to 8.
        if (!this.chestPlaced && box.containsPoint(new BlockPos(getOffsetX(5, 5), getOffsetY(1), getOffsetZ(5, 5)))) {
            this.chestPlaced = true;
            placeLootChest(flags, box, random, 5, 1, 5, rules, 3 + random.nextInt(6));
        }

        // For x 6 to 8 just outside the front wall (z -1), places a stone stair wherever the block
        // at y 0 has Material.lenientDefault and the block below it does not.
        for (int i = 6; i <= 8; ++i) {
            if (getBlockStateAt(flags, i, 0, -1, box).getBlock().getMaterial() == Material.lenientDefault
                    && getBlockStateAt(flags, i, -1, -1, box).getBlock().getMaterial() != Material.lenientDefault) {
                placeBlock(flags, Blocks.stoneStairs.getStateFromMeta(getMetadataWithOffset(Blocks.stoneStairs, 3)), i, 0, -1, box);
            }
        }

        // For every column of the 10 by 7 footprint, clears upward from y 6 and fills cobblestone
        // downward from y -1, so the building rests on solid ground whatever the terrain.
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 10; ++j) {
                clearUpwards(flags, j, 6, i, box);
                fillDownwards(flags, Blocks.cobblestone.getDefaultState(), j, -1, i, box);
            }
        }

        // Called last, after all blocks, with position (7, 1, 1) and a final argument of 1.
        spawnVillagers(flags, box, 7, 1, 1, 1);
        return true;
    }

    // Returns a MutableCallSite whose first target is link, with lookup, site and name bound in
    // front and the call's own arguments gathered into an Object[]. explicitCastArguments adapts
    // the result to the requested type, so the first invocation runs link. Any failure is wrapped
    // with the name and type.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolveHandle2().asCollector(Object[].class, type.parameterCount());
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, (new Object[]{lookup, site, name})), type));
            return site;
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
    }

    // Expects arguments[0] to be the Integer index and arguments[1] the Long key. After
    // decrypting, it rebinds the site to a constant that drops the (int, long) arguments, so later
    // calls skip link and decrypt.
    private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(handle, 0, (new Class[]{Integer.TYPE, Long.TYPE})));
        return value;
    }

    // Throws any Throwable without declaring it, because T is inferred as unchecked. Callers write
    // "throw rethrow(x)" so the compiler sees the path end.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Cell 0 holds this method's call site, built once from the bootstrap handle. A LinkageError
    // is stored in its place and thrown again on every call through get(). invokeExact needs the
    // exact (int, long)String shape that keyType gives.
    private static String readKey(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Same as readKey but uses cell 2, so its call site is linked and rebound on its own.
    private static String writeKey(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Cell 1 caches the static bootstrap handle. Reflection failures are turned into a
    // LinkageError by failure and stored, so later calls throw the same error.
    private static MethodHandle resolveHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Generator.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    // Cell 3 caches the handle that bootstrap binds into each new call site; its shape comes from
    // linkType.
    private static MethodHandle resolveHandle2() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(Generator.class, "", linkType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    // The (Lookup, String, MethodType)CallSite shape used to find the bootstrap method.
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType keyType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Matches link's parameters; asCollector in bootstrap fills the trailing Object[].
    private static MethodType linkType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    static {
        try {
            threadCaches = new HashMap<>(13);
            // Derives the seed the same way the methods derive their keys. The key bytes are its
            // big-endian bytes, each taken as (seed << 8i) >>> 56; for example, a seed of
            // 0x0102030405060708 gives the bytes 01 through 08.
            long seed = classKey ^ (0x7603ff5a0c3d6859L ^ 0x7603f6178f7c6499L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (seed >>> 56));
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (seed << i * 8 >>> 56));
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            // The first chunk is 16 chars long; each one is decrypted from its ISO-8859-1 bytes,
            // decoded and interned in order.
            int chunk = 16;
            int pos = -1;
            // each chunk after the first is preceded by a char holding its length
            while (true) {
                pos++;
                String part = data.substring(pos, pos + chunk);
                decoded[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(pos);
            }
            encodedStrings = decoded;
            cache = new String[2];
        } catch (Throwable thrown) {
            // Any failure here becomes an unchecked throw from class initialization.
            throw rethrow(thrown);
        }
    }

    private static String decrypt(int index, long key) {
        try {
            // The slot comes from index XOR the low 15 bits of key XOR 3060, and must land in 0 or
            // 1. For example, index 3061 with key low bits 0 gives slot 1.
            int slot = index ^ (int) (key & 0x7fffL) ^ 3060;
            // A cached slot is returned at once, so each string is decrypted at most once; a
            // thread's DES objects are created only when some slot still needs them.
            if (Generator.cache[slot] == null) {
                Object[] ciphers;
                try {
                    Long id = Thread.currentThread().getId();
                    ciphers = Generator.threadCaches.get(id);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        Generator.threadCaches.put(id, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyStr = new byte[8];
                // The same big-endian byte order as the static initializer, here applied to the
                // caller's key.
                keyStr[0] = (byte) ((int) (key >>> 56));
                for (int i = 1; i < 8; ++i) {
                    keyStr[i] = (byte) ((int) (key << i * 8 >>> 56));
                }
                DESKeySpec spec = new DESKeySpec(keyStr);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
                byte[] bytes = Generator.encodedStrings[slot].getBytes("ISO-8859-1");
                Generator.cache[slot] = decode(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return Generator.cache[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes a UTF-8-like byte form. A byte below 192 becomes one char. A byte from 192 to 223
    // takes 5 bits plus 6 from the next byte, so 0xC3 0xA9 gives (3 << 6) | 41 = 233. A byte of
    // 224 or more takes 4 + 6 + 6 bits, but only when two more bytes follow; otherwise it is
    // skipped. The char array is sized to the byte count because every char uses at least one
    // byte.
    private static String decode(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int pos = 0;
        while (pos < length) {
            int first;
            if ((first = 0xFF & bytes[pos]) < 192) {
                chars[count++] = (char) first;
            } else if (first < 224) {
                char high = (char) ((char) (first & 31) << 6);
                pos++;
                chars[count++] = (char) (high | (char) (bytes[pos] & 63));
            } else if (pos < length - 2) {
                char high = (char) ((char) (first & 15) << 12);
                pos++;
                char middle = (char) (high | (char) (bytes[pos] & 63) << 6);
                pos++;
                chars[count++] = (char) (middle | (char) (bytes[pos] & 63));
            }
            pos++;
        }
        return new String(chars, 0, count);
    }

    // Holds either a resolved value or the LinkageError from resolving it; cells 0 to 3 are the
    // only indexes used above.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(4);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets the first writer win, and reading the cell back gives racing
            // threads the same stored result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the requested MethodType. The created site must be a CallSite whose
         * target has exactly that type. Errors pass through unchanged; any other throwable becomes
         * a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts only bootstrap handles with at least two parameters and a Lookup first. The
         * result is passed through an identity handle for the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Uses the cause directly when it is already a LinkageError. Otherwise the checks run in
         * order and a later match replaces an earlier one, with IncompatibleClassChangeError as
         * the default. The cause set on the new error is the original cause, or the exception
         * itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            Object error;
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError) thrown.getCause();
            } else {
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            }

            return (LinkageError) error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
