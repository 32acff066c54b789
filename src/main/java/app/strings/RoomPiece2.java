/*
 * Lays out one crossing-style structure piece: a box with four corner pillars, walls filled from
 * `Blocks.Config`, and a pillar foundation under the floor. `createBounds` proposes a box for a
 * new piece and rejects it if it overlaps an existing one. The constructor keeps that box and a
 * flag derived from its height. `addChildren` then asks `StringPool.attachRoom` for neighbouring
 * pieces, and `generate` places the blocks. Two NBT keys are resolved at run time from an
 * encrypted string table built in the static initializer. Each key is decrypted once and then
 * cached in a call site.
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

/**
 * A structure piece whose shape depends on its facing and on whether its box is tall enough to
 * carry raised openings; `orientation2` and `hasEntrance` are the only per-instance state, and
 * both are saved and restored through the NBT methods.
 */
public class RoomPiece2 extends StructurePiece {
    /**
     * Master key shared by the static initializer and by the seed arguments passed to
     * `resolveReadKey` and `resolveWriteKey`; changing it breaks every string lookup at once.
     */
    private static final long decodeKey = Bootstrap3.create(0x604ee573dd4f5766L ^ 0x4218fb88b17b55f9L, 0x75f96ab41744cb07L ^ 0x4ea3970669f7f703L, MethodHandles.lookup().lookupClass()).deriveKey(0xd6b0be310188370L ^ 0xd6b80b740901cd9L);


    /**
     * Facing of the piece; `addChildren` switches on it to choose which three sides get children,
     * so a null value makes that switch throw.
     */
    private Direction orientation2;
    /**
     * True when the piece is tall enough for a second level of openings; it changes both the wall
     * layout in `generate` and the extra children in `addChildren`.
     */
    private boolean hasEntrance;
    /**
     * Maps a thread id to that thread's array of cipher, key factory and IV, so a thread reuses
     * its `Cipher` instead of sharing one with other threads.
     */
    private static final Map cipherCache = new HashMap((int) ((long) -1119525214 ^ -1119525201));
    /**
     * Entries produced by the first decryption pass in the static block; `decryptString` decrypts
     * an entry a second time with a seed-derived key.
     */
    private static final String[] stringTable;
    /**
     * Holds each fully decoded string once it is first requested; a null slot means that entry has
     * not been decoded yet.
     */
    private static final String[] decodedCache;
    public static boolean $assertionsDisabled$;

    static {
        try {
            // Mixes the master key with a constant to get the 64-bit value from which the static
            // DES key bytes are cut.
            long key = decodeKey ^ (0x6e7d12bc8d4068c1L ^ 0x6e7d7775c921d482L);
            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -957696648 ^ -957696646);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Builds the 8-byte DES key from the 64-bit value. The first byte comes from its high
            // bits, and each later byte from shifting the value left by a multiple of the position
            // before taking its top bits, so every byte of the long is used.
            byte[] keyBytes = new byte[(int) ((long) 1664309975 ^ 1664309983)];
            keyBytes[(int) ((long) -61418660 ^ -61418660)] = (byte) (int) (key >>> (int) ((long) -843558580 ^ -843558540));
            int position = (int) ((long) -1824873393 ^ -1824873394);
            while (position < (int) ((long) 1950887447 ^ 1950887455)) {
                keyBytes[position] = (byte) (int) (key << position * (int) ((long) 182687712 ^ 182687720) >>> (int) ((long) 1641511045 ^ 1641511101));
                position++;
                if ($assertionsDisabled$) {
                    throw null;
                }
            }

            // The IV is a fresh zero-filled array, so every chunk is decrypted with the same IV
            // and key. `stringTable` entries depend only on their own ciphertext.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 791267170 ^ 791267178)]));
            String[] table = new String[(int) ((long) -1996082070 ^ -1996082072)];
            int count = (int) ((long) 1558324539 ^ 1558324539);
            String packed = "";
            int length = "".length();
            // The first chunk length is a fixed constant. After that, each chunk length is read
            // from the character just before the chunk, as the step at the bottom of the loop
            // does.
            int chunk = (int) ((long) 546635348 ^ 546635332);
            int offset = (int) ((long) -1519441645 ^ 1519441644);

            // Each chunk of the packed text is decrypted into one table entry
            while (true) {
                offset++;
                String part = packed.substring(offset, offset + chunk);
                int marker = (int) ((long) -2008605298 ^ 2008605297);
                if ($assertionsDisabled$) {
                    throw null;
                }
                String decoded = bytesToString5(instance.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ($assertionsDisabled$) {
                    throw null;
                }
                table[count++] = decoded;
                if ((offset += chunk) >= length) {
                    break;
                }
                // The character at the current offset gives the next chunk length; the
                // pre-increment at the top of the loop then skips past that length character.
                chunk = packed.charAt(offset);
                if ($assertionsDisabled$) {
                    throw null;
                }
            }

            // The fields are assigned only after the whole table is decoded; any decoding failure
            // leaves the class unable to initialize, through `sneakyThrow`.
            stringTable = table;
            decodedCache = new String[(int) ((long) 803466302 ^ 803466300)];
            if ($assertionsDisabled$) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs on the first call through a call site built by `bootstrapSite`. It decrypts the string
     * from the call's own `(int, long)` arguments, found at the end of `arguments`. It then
     * relinks the site, so later calls return the value with no decryption. The value is also
     * returned directly, so the first call gets the same result as later ones.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString(((Integer) arguments[(int) ((long) -181686829 ^ -181686829)]).intValue(), ((Long) arguments[(int) ((long) 1782028103 ^ 1782028102)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) 89619539 ^ 89619537)];
        dropped[(int) ((long) -414526980 ^ -414526980)] = int.class;
        dropped[(int) ((long) 1731135509 ^ 1731135508)] = long.class;
        // Wraps the constant so the site still accepts its `(int, long)` arguments but ignores
        // them; the relinked target must keep the site's type or `setTarget` would throw.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -54872174 ^ -54872174), dropped));
        return value;
    }

    public RoomPiece2() {
    }

    /**
     * Creates a mutable call site whose first target funnels the real arguments into an
     * `Object[]`. It places the lookup, the site itself and the name before them and sends the
     * call to `bootstrapConstant`. That method then replaces this target with a constant.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // `asCollector` packs all of the site's parameters into the trailing `Object[]` that
            // `bootstrapConstant` expects, whatever the parameter count of `type` is.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int) ((long) 1378326303 ^ 1378326300)];
            leading[(int) ((long) 244941978 ^ 244941978)] = lookup;
            leading[(int) ((long) 1856950884 ^ 1856950885)] = site;
            leading[(int) ((long) 994376018 ^ 994376016)] = name;
            // `insertArguments` fixes lookup, site and name as the leading arguments, and
            // `explicitCastArguments` adapts the `Object` return and parameter types back to
            // `type`, as `setTarget` requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) 2030730838 ^ 2030730838), leading), type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }

        if ($assertionsDisabled$) {
            throw null;
        }
        return site;
    }

    // Decrypts one entry of the string table, caching the cipher objects per thread
    private static String decryptString(int id, long seed) {
        try {
            // The table index comes from `id` mixed with the low bits of `seed` and a constant.
            // Callers must pass the matching pair, or the index points at a different entry or
            // past the end of the array.
            int index = id ^ (int) (seed & (0x4058a33a7c3e87d8L ^ 0x4058a33a7c3ef827L)) ^ (int) ((long) 1047533319 ^ 1047552095);
            // Only the first request for an index decrypts; later requests, from any thread, read
            // the cached string.
            if (decodedCache[index] == null) {
                Object[] crypto;
                cached:
                {
                    try {
                        // The boxed thread id is the map key, so each thread creates its own
                        // cipher trio once and reuses it on later misses.
                        Long threadId = Thread.currentThread().getId();
                        crypto = (Object[]) cipherCache.get(threadId);
                        if (crypto != null) {
                            break cached;
                        }
                        crypto = new Object[(int) ((long) 1725520025 ^ 1725520026)];
                        crypto[(int) ((long) -50436803 ^ -50436803)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        crypto[(int) ((long) 890603543 ^ 890603542)] = SecretKeyFactory.getInstance("DES");
                        crypto[(int) ((long) -385021231 ^ -385021229)] = new IvParameterSpec(new byte[(int) ((long) -1776667732 ^ -1776667740)]);
                        // The new trio is stored before use, so a failure later in this call still
                        // leaves it cached for the next call on this thread.
                        cipherCache.put(threadId, crypto);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }

                // Same key layout as the static initializer, but cut from `seed`, so each caller's
                // seed picks the second-layer key for its entry.
                byte[] keyBytes = new byte[(int) ((long) 1764493679 ^ 1764493671)];
                keyBytes[(int) ((long) -44386969 ^ -44386969)] = (byte) (int) (seed >>> (int) ((long) -464782917 ^ -464782973));
                int position = (int) ((long) -1152654947 ^ -1152654948);
                while (position < (int) ((long) 239421034 ^ 239421026)) {
                    keyBytes[position] = (byte) (int) (seed << position * (int) ((long) 1402016446 ^ 1402016438) >>> (int) ((long) -1948614060 ^ -1948614036));
                    position++;
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) crypto[(int) ((long) -1013626987 ^ -1013626988)]).generateSecret(spec);
                ((Cipher) crypto[(int) ((long) 1384713409 ^ 1384713409)]).init((int) ((long) -1996169363 ^ -1996169361), secretKey, (IvParameterSpec) crypto[(int) ((long) 1668173404 ^ 1668173406)]);
                // The table entry is turned back into bytes with ISO-8859-1, which maps each char
                // of 0–255 to one byte, so the ciphertext bytes come back unchanged.
                byte[] bytes = stringTable[index].getBytes("ISO-8859-1");
                decodedCache[index] = bytesToString5(((Cipher) crypto[(int) ((long) 1733236165 ^ 1733236165)]).doFinal(bytes));
            }

            // Two threads that miss at once may both decrypt the entry; each writes the same
            // string, so the result returned is the same.
            return decodedCache[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Keeps the depth, facing and box chosen by the caller, typically from `createBounds`, and
     * derives `hasEntrance` from the box height alone.
     */
    public RoomPiece2(int depth, Random random, Box box, Direction direction) {
        super(depth);
        this.orientation2 = direction;
        this.boundingBox = box;
        int flag;
        // Only heights above the threshold set the flag. A box that `createBounds` did not raise
        // stays at the base height, and whether it passes depends on that base height against this
        // constant.
        if (box.getSizeY() > (int) ((long) 499437159 ^ 499437156)) {
            flag = (int) ((long) -1273049143 ^ -1273049144);
            if ($assertionsDisabled$) {
                throw null;
            }
        } else {
            flag = (int) ((long) 613331690 ^ 613331690);
        }

        // The int flag is collapsed to a boolean here; any non-zero value means the piece has
        // openings.
        this.hasEntrance = flag != 0;
    }

    /**
     * Attaches neighbours through `StringPool.attachRoom`. Each facing gets three children, at the
     * front and the two sides, never toward the opposite side it was entered from. For example, a
     * piece facing `WEST` gets `NORTH`, `SOUTH` and `WEST` children and no `EAST` child. Tall
     * pieces may also get up to four raised children.
     */
    @Override
    public void addChildren(StructurePiece start, List pieces, Random random) {
        long key = decodeKey ^ (0x8ce8ac4cd794deb4L ^ 0x8ce8c36065c0d013L);
        int depth = this.getGenDepth();

        // Child positions are offsets from this box's edges: children toward minimum X or Z start
        // just outside `minX` or `minZ`, and those toward maximum X or Z start just outside `maxX`
        // or `maxZ`.
        switch (this.orientation2) {
            case NORTH:
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) -270047128 ^ -270047127), this.boundingBox.minY, this.boundingBox.minZ - (int) ((long) -379995678 ^ -379995677), Direction.NORTH, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX - (int) ((long) 1676950763 ^ 1676950762), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) 593208058 ^ 593208059), Direction.WEST, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.maxX + (int) ((long) 967934343 ^ 967934342), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) -1434257125 ^ -1434257126), Direction.EAST, depth);
                if ($assertionsDisabled$) {
                    throw null;
                }
                break;
            case SOUTH:
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) -1030637444 ^ -1030637443), this.boundingBox.minY, this.boundingBox.maxZ + (int) ((long) 2007695062 ^ 2007695063), Direction.SOUTH, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX - (int) ((long) -612779004 ^ -612779003), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) -2002463200 ^ -2002463199), Direction.WEST, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.maxX + (int) ((long) 192616851 ^ 192616850), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) 1000459157 ^ 1000459156), Direction.EAST, depth);
                if ($assertionsDisabled$) {
                    throw null;
                }
                break;
            case WEST:
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) 1942157130 ^ 1942157131), this.boundingBox.minY, this.boundingBox.minZ - (int) ((long) -318643861 ^ -318643862), Direction.NORTH, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) -21064834 ^ -21064833), this.boundingBox.minY, this.boundingBox.maxZ + (int) ((long) 710264413 ^ 710264412), Direction.SOUTH, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX - (int) ((long) -904188712 ^ -904188711), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) 1792576833 ^ 1792576832), Direction.WEST, depth);
                if ($assertionsDisabled$) {
                    throw null;
                }
                break;
            case EAST:
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) 92936182 ^ 92936183), this.boundingBox.minY, this.boundingBox.minZ - (int) ((long) 41851520 ^ 41851521), Direction.NORTH, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) -1838646520 ^ -1838646519), this.boundingBox.minY, this.boundingBox.maxZ + (int) ((long) -329590247 ^ -329590248), Direction.SOUTH, depth);
                StringPool.attachRoom(start, pieces, random, this.boundingBox.maxX + (int) ((long) 735810009 ^ 735810008), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) -296602719 ^ -296602720), Direction.EAST, depth);
                break;
            default:
                break;
        }

        // Short pieces stop here, so they never use `random` for the raised openings; this keeps
        // their random sequence independent of the raised branch.
        if (!this.hasEntrance) {
            return;
        }

        // Each raised child is decided by its own `nextBoolean`, in the fixed order north, west,
        // east, south; reordering these calls changes which pieces a given seed produces.
        if (random.nextBoolean()) {
            if ($assertionsDisabled$) {
                throw null;
            }
            StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) 1849439539 ^ 1849439538), this.boundingBox.minY + (int) ((long) 2139836329 ^ 2139836330) + (int) ((long) -1135690643 ^ -1135690644), this.boundingBox.minZ - (int) ((long) -1346771373 ^ -1346771374), Direction.NORTH, depth);
            if ($assertionsDisabled$) {
                throw null;
            }
        }

        if (random.nextBoolean()) {
            StringPool.attachRoom(start, pieces, random, this.boundingBox.minX - (int) ((long) 357914465 ^ 357914464), this.boundingBox.minY + (int) ((long) 788604360 ^ 788604363) + (int) ((long) -11468979 ^ -11468980), this.boundingBox.minZ + (int) ((long) -68201187 ^ -68201188), Direction.WEST, depth);
            if ($assertionsDisabled$) {
                throw null;
            }
        }

        if (random.nextBoolean()) {
            StringPool.attachRoom(start, pieces, random, this.boundingBox.maxX + (int) ((long) -1892640765 ^ -1892640766), this.boundingBox.minY + (int) ((long) 633529605 ^ 633529606) + (int) ((long) -130885753 ^ -130885754), this.boundingBox.minZ + (int) ((long) -367507900 ^ -367507899), Direction.EAST, depth);
            if ($assertionsDisabled$) {
                throw null;
            }
        }

        // The south opening is checked last, and a false result ends the method, matching the
        // three conditional blocks above.
        if (!random.nextBoolean()) {
            return;
        }
        StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + (int) ((long) 261315363 ^ 261315362), this.boundingBox.minY + (int) ((long) 1802352624 ^ 1802352627) + (int) ((long) 1143092029 ^ 1143092028), this.boundingBox.maxZ + (int) ((long) 269245692 ^ 269245693), Direction.SOUTH, depth);
        if ($assertionsDisabled$) {
            throw null;
        }
    }

    /**
     * Proposes a box for a new piece at `(x, y, z)` facing `direction`. It returns null when the
     * box overlaps any piece in `pieces`, so callers must treat null as "no room here".
     */
    public static Box createBounds(List pieces, Random random, int x, int y, int z, Direction direction) {
        long key = decodeKey ^ (0xa44bc43264f02286L ^ 0xa44bc0e36a17a8c6L);
        // Starts as a single column from `y` upward; the switch below widens it sideways and
        // extends it toward the facing.
        Box result = new Box(x, y, z, x, y + (int) ((long) 2107429881 ^ 2107429883), z);
        // One draw from `random` decides whether the box grows taller; the taller box is what can
        // make the constructor set `hasEntrance`.
        if (random.nextInt((int) ((long) -488365969 ^ -488365973)) == 0) {
            result.maxY += (int) ((long) -132143822 ^ -132143818);
            if ($assertionsDisabled$) {
                throw null;
            }
        }

        // For each facing, the box is centred across the facing axis and extends forward from `(x,
        // z)`. A `NORTH` box, for example, grows toward smaller Z from `z`, and an `EAST` box
        // grows toward larger X from `x`. An unknown facing leaves the single column unchanged.
        switch (direction) {
            case NORTH:
                result.minX = x - (int) ((long) -671632370 ^ -671632369);
                result.maxX = x + (int) ((long) -482810846 ^ -482810847);
                result.minZ = z - (int) ((long) 1644127790 ^ 1644127786);
                if ($assertionsDisabled$) {
                    throw null;
                }
                break;
            case SOUTH:
                result.minX = x - (int) ((long) -1371472442 ^ -1371472441);
                result.maxX = x + (int) ((long) 500605771 ^ 500605768);
                result.maxZ = z + (int) ((long) -1772095364 ^ -1772095368);
                if ($assertionsDisabled$) {
                    throw null;
                }
                break;
            case WEST:
                result.minX = x - (int) ((long) -622620938 ^ -622620942);
                result.minZ = z - (int) ((long) 486250199 ^ 486250198);
                result.maxZ = z + (int) ((long) -1431521438 ^ -1431521439);
                if ($assertionsDisabled$) {
                    throw null;
                }
                break;
            case EAST:
                result.maxX = x + (int) ((long) 1905059825 ^ 1905059829);
                result.minZ = z - (int) ((long) -1346854345 ^ -1346854346);
                result.maxZ = z + (int) ((long) 1128774730 ^ 1128774729);
                break;
            default:
                break;
        }

        // The overlap check runs on the final box after growth and extension, so a taller or
        // longer box can be rejected where a smaller one would fit.
        if (findIntersecting(pieces, result) != null) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return null;
        }
        return result;
    }

    /**
     * Places the piece's blocks clipped to `box`. It returns early when `isInsideBounds` reports a
     * problem for the area. Otherwise it builds walls, corner pillars and a foundation in that
     * order.
     */
    @Override
    public boolean generate(World world, Random random, Box box) {
        long key = decodeKey ^ (0xbdafb5edd6c2fe0bL ^ 0xbdafca96189d3aeaL);
        // The early return places no blocks at all, so a rejected piece leaves the world
        // unchanged.
        if (this.isInsideBounds(world, box)) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return ((int) ((long) 191408640 ^ 191408640) & 1) != 0;
        }

        // The layout branch reads the flag once, so it matches the raised children that
        // `addChildren` may have attached.
        boolean withOpenings = this.hasEntrance;
        if ($assertionsDisabled$) {
            throw null;
        }

        walls:
        {
            if (withOpenings) {
                // Tall pieces get two crossing slabs at the bottom and two at the top, each inset
                // by one edge so the corners stay open. A thin middle band then closes the centre,
                // which leaves gaps in the walls between the bands for the raised openings.
                this.fillWithBlocks(world, box, this.boundingBox.minX + (int) ((long) 1750898918 ^ 1750898919), this.boundingBox.minY, this.boundingBox.minZ, this.boundingBox.maxX - (int) ((long) -710269456 ^ -710269455), this.boundingBox.minY + (int) ((long) -546391373 ^ -546391376) - (int) ((long) -817205958 ^ -817205957), this.boundingBox.maxZ, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) -482904330 ^ -482904330) != 0);
                this.fillWithBlocks(world, box, this.boundingBox.minX, this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) 548141199 ^ 548141198), this.boundingBox.maxX, this.boundingBox.minY + (int) ((long) 1677565164 ^ 1677565167) - (int) ((long) -77081188 ^ -77081187), this.boundingBox.maxZ - (int) ((long) -1672454573 ^ -1672454574), Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 1839270186 ^ 1839270186) != 0);
                this.fillWithBlocks(world, box, this.boundingBox.minX + (int) ((long) 2045446138 ^ 2045446139), this.boundingBox.maxY - (int) ((long) -1836983383 ^ -1836983381), this.boundingBox.minZ, this.boundingBox.maxX - (int) ((long) 683434061 ^ 683434060), this.boundingBox.maxY, this.boundingBox.maxZ, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) -286972603 ^ -286972603) != 0);
                this.fillWithBlocks(world, box, this.boundingBox.minX, this.boundingBox.maxY - (int) ((long) -627973176 ^ -627973174), this.boundingBox.minZ + (int) ((long) -326443 ^ -326444), this.boundingBox.maxX, this.boundingBox.maxY, this.boundingBox.maxZ - (int) ((long) 537699683 ^ 537699682), Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) -1980540677 ^ -1980540677) != 0);
                this.fillWithBlocks(world, box, this.boundingBox.minX + (int) ((long) 414202276 ^ 414202277), this.boundingBox.minY + (int) ((long) 1262545134 ^ 1262545133), this.boundingBox.minZ + (int) ((long) -566923037 ^ -566923038), this.boundingBox.maxX - (int) ((long) -432178494 ^ -432178493), this.boundingBox.minY + (int) ((long) 890968277 ^ 890968278), this.boundingBox.maxZ - (int) ((long) 743232722 ^ 743232723), Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 310338537 ^ 310338537) != 0);
                break walls;
            }

            // Short pieces get the same two crossing slabs running the full height, so every wall
            // is solid from `minY` to `maxY`.
            this.fillWithBlocks(world, box, this.boundingBox.minX + (int) ((long) 361597344 ^ 361597345), this.boundingBox.minY, this.boundingBox.minZ, this.boundingBox.maxX - (int) ((long) -1408592897 ^ -1408592898), this.boundingBox.maxY, this.boundingBox.maxZ, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 1318091037 ^ 1318091037) != 0);
            if ($assertionsDisabled$) {
                throw null;
            }
            this.fillWithBlocks(world, box, this.boundingBox.minX, this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) 1957761511 ^ 1957761510), this.boundingBox.maxX, this.boundingBox.maxY, this.boundingBox.maxZ - (int) ((long) 1577531969 ^ 1577531968), Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 682161950 ^ 682161950) != 0);
        }

        // The four corner columns are placed after the walls so the pillar block wins in the
        // corners that the crossing slabs leave open.
        this.fillWithBlocks(world, box, this.boundingBox.minX + (int) ((long) -754260129 ^ -754260130), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) -982517421 ^ -982517422), this.boundingBox.minX + (int) ((long) 189633646 ^ 189633647), this.boundingBox.maxY, this.boundingBox.minZ + (int) ((long) -1777897941 ^ -1777897942), Blocks.Pillar.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) -804231043 ^ -804231043) != 0);
        this.fillWithBlocks(world, box, this.boundingBox.minX + (int) ((long) -962564783 ^ -962564784), this.boundingBox.minY, this.boundingBox.maxZ - (int) ((long) -76565926 ^ -76565925), this.boundingBox.minX + (int) ((long) -2035535025 ^ -2035535026), this.boundingBox.maxY, this.boundingBox.maxZ - (int) ((long) 441357846 ^ 441357847), Blocks.Pillar.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) -1725336542 ^ -1725336542) != 0);
        this.fillWithBlocks(world, box, this.boundingBox.maxX - (int) ((long) -1772773954 ^ -1772773953), this.boundingBox.minY, this.boundingBox.minZ + (int) ((long) -325554318 ^ -325554317), this.boundingBox.maxX - (int) ((long) -491621601 ^ -491621602), this.boundingBox.maxY, this.boundingBox.minZ + (int) ((long) -959853026 ^ -959853025), Blocks.Pillar.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 1040034484 ^ 1040034484) != 0);
        this.fillWithBlocks(world, box, this.boundingBox.maxX - (int) ((long) 1526562165 ^ 1526562164), this.boundingBox.minY, this.boundingBox.maxZ - (int) ((long) -1935928402 ^ -1935928401), this.boundingBox.maxX - (int) ((long) -166336727 ^ -166336728), this.boundingBox.maxY, this.boundingBox.maxZ - (int) ((long) -1016767018 ^ -1016767017), Blocks.Pillar.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) -678765123 ^ -678765123) != 0);

        // Walks every column of the box and looks one layer below `minY`; only one foundation
        // layer is ever added.
        for (int x = this.boundingBox.minX; x <= this.boundingBox.maxX; ++x) {
            int startZ = this.boundingBox.minZ;
            for (int z = startZ; z <= this.boundingBox.maxZ; ++z) {
                // A pillar block is placed only where the block below the floor has material
                // `lenientDefault`, so existing ground under the piece is kept.
                if (this.getBlockStateAt(world, x, this.boundingBox.minY - (int) ((long) 1702620063 ^ 1702620062), z, box).getBlock().getMaterial() == Material.lenientDefault) {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    this.placeBlock(world, Blocks.Pillar.getDefaultState(), x, this.boundingBox.minY - (int) ((long) -1959877044 ^ -1959877043), z, box);
                }
            }
        }

        return ((int) ((long) -1866528331 ^ -1866528332) & 1) != 0;
    }

    /**
     * Restores `hasEntrance` and the facing. The boolean key comes from `resolveReadKey`, which
     * must yield the same string that `writeAdditional` wrote, or the flag reads back as the tag's
     * default.
     */
    @Override
    protected void readAdditional(CompoundTag tag) {
        // The seed combines a fixed pair with `decodeKey`, so the index and key in `decryptString`
        // depend on the master key as well.
        this.hasEntrance = tag.getBoolean(resolveReadKey((int) ((long) 1102828686 ^ 1102818900), 0x8733718820f1429aL ^ 0xb5a2ea418eab60c0L ^ (decodeKey ^ (0xf3465937e3ee2242L ^ 0xf3465602c0c1005aL))));
        this.orientation2 = Direction.byName(tag.getString(""));
    }

    /**
     * Saves the two fields that the constructor set, so a loaded piece does not need its box
     * height to rebuild the layout.
     */
    @Override
    protected void writeAdditional(CompoundTag tag) {
        tag.putBoolean(resolveWriteKey((int) ((long) 881251261 ^ 881257454), 0x11af6792b55d5d31L ^ 0x727135b7656ff7acL ^ (decodeKey ^ (0x7e15308ee021be8aL ^ 0x7e153189d4ded6ddL))), this.hasEntrance);
        tag.putString("", this.orientation2.getName());
    }


    /**
     * Rethrows any `Throwable` without wrapping; because of erasure, the cast is never checked,
     * and the `RuntimeException` return type lets callers write `throw sneakyThrow(e)`.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes modified UTF-8 bytes into a string
    private static String bytesToString5(byte[] bytes) {
        // Follows the one-, two- and three-byte forms of modified UTF-8; for example, bytes 0xC3
        // 0xA9 give the low bits of 0xC3 shifted above the six low bits of 0xA9, which is U+00E9.
        // `count` ends up at or below the input length.
        int count = (int) ((long) -847210167 ^ -847210167);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1372044770 ^ 1372044770);
        while (index < length) {
            int lead;
            // The byte is masked to 0–255 first; otherwise Java's signed `byte` would make every
            // high byte negative and fall into the one-byte branch.
            if ((lead = (int) ((long) 628445936 ^ 628445711) & bytes[index]) < (int) ((long) 658437158 ^ 658437350)) {
                chars[count++] = (char) lead;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (lead < (int) ((long) -1989037412 ^ -1989037444)) {
                char high = (char) ((char) (lead & (int) ((long) 742913577 ^ 742913590)) << (int) ((long) 1939956233 ^ 1939956239));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1585146495 ^ -1585146434)));
                chars[count++] = combined;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 400144309 ^ 400144311)) {
                char high = (char) ((char) (lead & (int) ((long) -304543606 ^ -304543611)) << (int) ((long) -842992670 ^ -842992658));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) -1530806857 ^ -1530806904)) << (int) ((long) 341828552 ^ 341828558));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -1481949378 ^ -1481949439)));
                chars[count++] = combined;
            }
            index++;
            if ($assertionsDisabled$) {
                throw null;
            }
        }

        // Only the filled part of `chars` becomes the string, since multi-byte forms yield fewer
        // chars than there were bytes.
        return new String(chars, (int) ((long) 1498096187 ^ 1498096187), count);
    }

    /**
     * Looks up the static method handle used as `bootstrapConstant` and caches it in cell 0. A
     * lookup failure is cached as a `LinkageError` and rethrown on every later call.
     */
    private static MethodHandle constantBootstrapHandle() {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(0, MethodHandles.lookup().findStatic(RoomPiece2.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCache.keep(0, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCache.keep(0, null, error);
            }
        }

        // `get` throws the stored error instead of returning it, so callers see the same failure
        // each time.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches `bootstrapConstant` exactly: `(Lookup, MutableCallSite, String, Object[])` returning
     * `Object`; `findStatic` fails if the two differ.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same caching as `constantBootstrapHandle`, but for the `bootstrapSite`-shaped handle in cell
     * 2; both resolver methods share it.
     */
    private static MethodHandle siteBootstrapHandle() {
        LinkageCache linked = LinkageCache.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(2, MethodHandles.lookup().findStatic(RoomPiece2.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCache.keep(2, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCache.keep(2, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Builds a call site of type `(int, long)String` on first use and keeps it in cell 1. Each
     * later call runs its current target, which starts as the decrypting bootstrap and becomes a
     * constant after the first call.
     */
    private static String resolveReadKey(int id, long seed) {
        LinkageCache linked = LinkageCache.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(1, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(1, null, error);
            }
        }

        try {
            // `invokeExact` requires the static types here to match the site type exactly: `int`,
            // `long`, and a `String` result through the cast.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Same as `resolveReadKey`, but it uses cell 3, so reading and writing each keep their own
     * call site and constant.
     */
    private static String resolveWriteKey(int id, long seed) {
        LinkageCache linked = LinkageCache.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(3, LinkageCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Holds either a resolved linkage value or the `LinkageError` that resolving it produced, so a
     * failure is remembered instead of retried.
     */
    private static final class LinkageCache {
        /**
         * There are four slots: the constant bootstrap handle, the read-key site, the site
         * bootstrap handle and the write-key site.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first entry stored in a cell wins; a thread that loses the race discards its
         * own entry and returns the winner's, so all callers share one value.
         */
        static LinkageCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a call-site bootstrap with `(lookup, name, type)`. It then checks that the result
         * is a `CallSite` whose target type equals `arguments[2]`. `Error`s pass through
         * unchanged, and any other failure is wrapped in `BootstrapMethodError`.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The type check compares with `equals`, so a site whose target differs only by a
                // boxed or erased type is still rejected.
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
         * Runs a constant bootstrap after checking that it takes at least two parameters and
         * starts with a `Lookup`. It passes the result through an identity handle on
         * `arguments[2]`, so a result of the wrong type fails there.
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
         * Turns a reflective failure into the matching `LinkageError`. A cause that is already a
         * `LinkageError` is returned as is. Otherwise the error is chosen by exception type, with
         * `IncompatibleClassChangeError` as the fallback. The original cause, or the exception
         * itself, is attached as the cause.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as `sneakyThrow`, used by the resolvers so that failures from
         * `invokeExact` keep their original type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
