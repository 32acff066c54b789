/*
 * Builds weighted lists of room types and places room and branch pieces for a StructureStart, then
 * registers the piece classes with TypeRegistry under names that are decrypted at run time. A
 * placed piece is accepted only if it lies within a depth cap and a distance from the start, and
 * only if the tiles around its center pass a check against ChunkGenerator3.biomes. pickRoom makes
 * a roulette draw over start.rooms, counts each placement on the chosen cursor and drops cursors
 * that are full. The static initializer fills a table of DES-encrypted strings, and lookupString
 * decrypts one slot on demand and caches it. The names used in registration go through mutable
 * call sites that are linked once per CallSiteLinkage cell and then rebound to constant handles.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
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

public class RoomGenerator2 {
    /**
     * Each method XORs this value with its own constant into a local l; registerRoomTypes folds
     * that l into every codeword it passes on, so the keys used for string decryption depend on
     * it.
     */
    private static final long seed = Bootstrap3.create(0x227e3c03837e4ebdL ^ 0x169b229ac06dd935L, 0x3ec86555fa84f0e0L ^ 0xebbcd43d7f0a95e6L, MethodHandles.lookup().lookupClass()).scale(0x5223d675e1706d2fL ^ 0x522394b21cc05676L);
    /**
     * Private and never assigned in this class, so it keeps its default false and none of the
     * guarded throws below are reached.
     */
    private static boolean assertionsOff;
    /**
     * Filled by the static initializer with the output of the first decryption pass. lookupString
     * treats each entry as ciphertext for a second pass and picks it by its computed slot.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV. Each thread therefore
     * reuses its own Cipher, which keeps per-call state between init and doFinal.
     */
    private static final Map keyCache = new HashMap((int) ((long) 1509421417 ^ 1509421412));
    /**
     * Holds the plaintext for each slot of encryptedStrings and stays null until lookupString
     * first decrypts that slot.
     */
    private static final String[] decryptedCache;

    // Decrypts the packed string table into encryptedStrings, chunk by chunk.
    static {
        try {
            // Mixes the seed into l. The bytes of l become the DES key for the whole table.
            long l = seed ^ (0xacfe5a06dcdd8da4L ^ 0xacfe763d8f06f1f7L);
            // One cipher serves every chunk. doFinal returns it to its initialized state, so each
            // chunk decrypts on its own with the same key and IV.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1516722714 ^ -1516722716);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] bs = new byte[(int) ((long) 1358038885 ^ 1358038893)];
            // Takes the first key byte from the top bits of l. The loop below fills the other
            // bytes by shifting each successive byte of l to the top and then down to the low
            // eight bits.
            bs[(int) ((long) 2085422433 ^ 2085422433)] = (byte) (l >>> (int) ((long) -583738730 ^ -583738706));
            int n = (int) ((long) 3628564 ^ 3628565);
            while (n < (int) ((long) -1626926209 ^ -1626926217)) {
                bs[n] = (byte) (l << n * (int) ((long) -242067288 ^ -242067296) >>> (int) ((long) 210436282 ^ 210436226));
                ++n;
                if (assertionsOff) {
                    throw null;
                }
            }
            // Opens the cipher in the mode selected above, using the key built from l and a
            // freshly allocated IV array.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[(int) ((long) -379268067 ^ -379268075)]));
            String[] strings = new String[(int) ((long) 1209572793 ^ 1209572788)];
            int count = (int) ((long) 1792288920 ^ 1792288920);
            String data = "";
            int length = "".length();
            // Each chunk starts with one length char. offset is pre-incremented before each
            // substring, which skips that length char. For example, if a 4-char chunk starts at 1,
            // offset moves to 5 after it, the char at 5 gives the next length, and the next chunk
            // starts at 6.
            int chunk = (int) ((long) 1940806872 ^ 1940806856);
            int offset = (int) ((long) 1193478438 ^ -1193478439);
            outer:
            while (true) {
                ++offset;
                String part = data.substring(offset, offset + chunk);
                // stage picks the branch below. In the default branch, running out of data loads
                // the next segment's data, length and first chunk length, and the lines after the
                // switch then read it with stage 0. In case 0, running out of data leaves the
                // outer loop.
                int stage = (int) ((long) -91515438 ^ 91515437);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char to exactly one byte, so the bytes handed to the
                    // cipher match the packed data. The decrypted bytes go through decodeUtf and
                    // are interned.
                    String decoded = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            strings[count++] = decoded;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            break outer;
                        default:
                            strings[count++] = decoded;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }
                            data = "";
                            length = "".length();
                            chunk = (int) ((long) 1943559482 ^ 1943559466);
                            offset = (int) ((long) -693993488 ^ 693993487);
                            break;
                    }
                    ++offset;
                    part = data.substring(offset, offset + chunk);
                    stage = (int) ((long) 1240465698 ^ 1240465698);
                } while (!assertionsOff);
                throw null;
            }
            // Publishes the table only after every chunk has been read. decryptedCache is given
            // its own fixed length.
            encryptedStrings = strings;
            decryptedCache = new String[(int) ((long) 1899606491 ^ 1899606486)];
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked ones included. Because it escapes
            // a static initializer, class initialization fails with it or with an
            // ExceptionInInitializerError that wraps it.
            throw rethrow(throwable);
        }
    }

    /**
     * Decodes UTF-8-style bytes of one, two or three bytes into chars. The lead byte, masked to an
     * unsigned value, is compared against two thresholds to choose the sequence length. A
     * three-byte lead without enough bytes after it is skipped and yields no char.
     */
    private static String decodeUtf(byte[] bs) {
        // Every char uses at least one byte, so the byte count is an upper bound on the number of
        // chars.
        char[] cs = new char[bs.length];
        int n = (int) ((long) 304978084 ^ 304978084);
        int n2 = (int) ((long) 457214765 ^ 457214765);
        while (n2 < cs.length) {
            int n3;
            if ((n3 = (int) ((long) -1258525409 ^ -1258525216) & bs[n2]) < (int) ((long) 1402565799 ^ 1402565735)) {
                cs[n++] = (char) n3;
                if (assertionsOff) {
                    throw null;
                }
            } else if (n3 < (int) ((long) 641848546 ^ 641848322)) {
                // Two-byte form: the low bits of the lead byte are shifted up and OR-ed with the
                // masked bits of the next byte. n2 is advanced past that byte.
                char c = (char) ((char) (n3 & (int) ((long) 1527400917 ^ 1527400906)) << (int) ((long) -835901116 ^ -835901118));
                c |= (char) (bs[++n2] & (int) ((long) 49628625 ^ 49628654));
                cs[n++] = c;
                if (assertionsOff) {
                    throw null;
                }
            } else if (n2 < cs.length - (int) ((long) -1333718657 ^ -1333718659)) {
                // Three-byte form: the bits of the lead byte go highest, then those of the two
                // following bytes, consuming both.
                char c = (char) ((char) (n3 & (int) ((long) -1483460855 ^ -1483460858)) << (int) ((long) -822231200 ^ -822231188));
                c |= (char) (bs[++n2] & (int) ((long) -403975595 ^ -403975574)) << (int) ((long) 550027622 ^ 550027616);
                c |= (char) (bs[++n2] & (int) ((long) -1189693664 ^ -1189693665));
                cs[n++] = c;
            }
            ++n2;
            if (!assertionsOff) continue;
            throw null;
        }
        // Only the first n chars were written, so the String is cut to n.
        return new String(cs, (int) ((long) -473343410 ^ -473343410), n);
    }

    /**
     * Returns a fresh list with one Cursor for each of nine piece classes. Each Cursor gets a
     * constant and a count drawn from MathHelper.randomIntRange, whose bounds move with depth;
     * some upper bounds multiply depth, so deeper starts allow more of those types.
     */
    public static List createRoomEntries(Random rng, int depth) {
        long l = seed ^ (0x7a0e4ed8a4331003L ^ 0x7a0e614ff8a45ff4L);
        // Flags.count() decides the filtering after the list is built.
        int n = Flags.count();
        ArrayList<Cursor> entries = Lists.newArrayList();
        // For example, with depth 2 this lower bound is its constant plus 2, and the upper bound
        // is its constant plus 2 times the multiplier.
        entries.add(new Cursor(StringVault.class, (int) ((long) -27386787 ^ -27386791), MathHelper.randomIntRange(rng, (int) ((long) -1037887684 ^ -1037887682) + depth, (int) ((long) 1413674827 ^ 1413674831) + depth * (int) ((long) 1483497922 ^ 1483497920))));
        entries.add(new Cursor(RouteGenerator.class, (int) ((long) 1713748847 ^ 1713748859), MathHelper.randomIntRange(rng, (int) ((long) 1508430119 ^ 1508430119) + depth, (int) ((long) 200465662 ^ 200465663) + depth)));
        int n2 = n;
        entries.add(new Cursor(StructurePlacer.class, (int) ((long) 1358202153 ^ 1358202173), MathHelper.randomIntRange(rng, (int) ((long) 709369072 ^ 709369072) + depth, (int) ((long) -272835960 ^ -272835958) + depth)));
        entries.add(new Cursor(GeneratedPiece.class, (int) ((long) 2073868536 ^ 2073868539), MathHelper.randomIntRange(rng, (int) ((long) 113236686 ^ 113236684) + depth, (int) ((long) 150893821 ^ 150893816) + depth * (int) ((long) 738651968 ^ 738651971))));
        entries.add(new Cursor(StructureGenerator4.class, (int) ((long) -1641090253 ^ -1641090244), MathHelper.randomIntRange(rng, (int) ((long) -281644435 ^ -281644435) + depth, (int) ((long) 1226184885 ^ 1226184887) + depth)));
        entries.add(new Cursor(Genome.class, (int) ((long) -907060864 ^ -907060861), MathHelper.randomIntRange(rng, (int) ((long) -71796952 ^ -71796951) + depth, (int) ((long) -49810839 ^ -49810835) + depth)));
        entries.add(new Cursor(Sequencer.class, (int) ((long) -931574627 ^ -931574626), MathHelper.randomIntRange(rng, (int) ((long) 1928328584 ^ 1928328586) + depth, (int) ((long) -683682998 ^ -683682994) + depth * (int) ((long) 1643359675 ^ 1643359673))));
        entries.add(new Cursor(Generator.class, (int) ((long) -2030605021 ^ -2030605012), MathHelper.randomIntRange(rng, (int) ((long) 372459404 ^ 372459404), (int) ((long) -1869103297 ^ -1869103298) + depth)));
        entries.add(new Cursor(StructurePlacer2.class, (int) ((long) 795931432 ^ 795931424), MathHelper.randomIntRange(rng, (int) ((long) -1558663807 ^ -1558663807) + depth, (int) ((long) 2010830794 ^ 2010830793) + depth * (int) ((long) -692713714 ^ -692713716))));
        Iterator iterator = entries.iterator();
        // When Flags.count() is zero, the loop walks the whole list and removes each Cursor whose
        // limit is zero, so those types are never offered.
        while (iterator.hasNext()) {
            if (n2 == 0 && ((Cursor) iterator.next()).limit != 0) {
                continue;
            }
            iterator.remove();
            if (n2 != 0) {
                break;
            }
        }
        return entries;
    }

    /**
     * Rejects the request if depth passes a fixed cap or x/z lie too far from the start box's min
     * corner. Otherwise it asks pickRoom for a piece one level deeper and keeps it only if the
     * tile check around its center passes.
     */
    private static StructurePiece tryPlaceRoom(StructureStart start, List pool, Random rng, int x, int y, int z, Direction direction, int depth) {
        long l = seed ^ (0xd92711cc0f1a429L ^ 0xd9241d05c1350bbL);
        if (depth > (int) ((long) 131753464 ^ 131753418)) {
            return null;
        }
        if (Math.abs(x - start.getBoundingBox().minX) > (int) ((long) -621648621 ^ -621648541) || Math.abs(z - start.getBoundingBox().minZ) > (int) ((long) 1820194564 ^ 1820194676)) {
            return null;
        }
        if (!assertionsOff) {
            // pickRoom draws from start.rooms. pool is only handed through to the piece factories.
            AreaFeature piece = pickRoom(start, pool, rng, x, y, z, direction, depth + (int) ((long) -157114792 ^ -157114791));
            if (piece != null) {
                // The center comes from min plus max divided by a constant. The check radius comes
                // from the larger of the X and Z spans: for a box spanning 20 in X and 8 in Z, the
                // radius is derived from 20 plus a margin.
                int n = (piece.boundingBox.minX + piece.boundingBox.maxX) / (int) ((long) 1452342327 ^ 1452342325);
                int n2 = (piece.boundingBox.minZ + piece.boundingBox.maxZ) / (int) ((long) -933789446 ^ -933789448);
                int n3 = piece.boundingBox.maxX - piece.boundingBox.minX;
                int n4 = piece.boundingBox.maxZ - piece.boundingBox.minZ;
                int n5 = n3 > n4 ? n3 : n4;
                if (start.getLevel().allTilesIn(n, n2, n5 / (int) ((long) 199467139 ^ 199467137) + (int) ((long) -1208165757 ^ -1208165753), ChunkGenerator3.biomes)) {
                    // An accepted room is recorded in both pool and start.children. A rejected
                    // piece is returned as null and is not recorded anywhere.
                    pool.add(piece);
                    start.children.add(piece);
                    return piece;
                }
            }
            return null;
        }
        throw null;
    }

    /**
     * Same gates as tryPlaceRoom, except that the depth cap is an offset from start.depth. The
     * piece is a StructureGenerator2 built from a box given by StructureGenerator2.tryPlace.
     */
    private static StructurePiece tryPlaceBranch(StructureStart start, List pool, Random rng, int x, int y, int z, Direction direction, int depth) {
        long l = seed ^ (0x52e84f805e7c085fL ^ 0x52e82f2316055698L);
        if (depth > (int) ((long) -2048439622 ^ -2048439623) + start.depth) {
            return null;
        }
        if (Math.abs(x - start.getBoundingBox().minX) > (int) ((long) -1325925820 ^ -1325925836) || Math.abs(z - start.getBoundingBox().minZ) > (int) ((long) 475406520 ^ 475406536)) {
            return null;
        }
        if (assertionsOff) {
            throw null;
        }
        Box box = StructureGenerator2.tryPlace(start, pool, rng, x, y, z, direction);
        // A box is used only if its minY lies above a fixed floor. Lower boxes, or no box at all,
        // give null.
        if (box != null && box.minY > (int) ((long) -311646509 ^ -311646503)) {
            if (assertionsOff) {
                throw null;
            }
            StructureGenerator2 piece = new StructureGenerator2(start, depth, rng, box, direction);
            int n = (piece.boundingBox.minX + piece.boundingBox.maxX) / (int) ((long) -1864114561 ^ -1864114563);
            int n2 = (piece.boundingBox.minZ + piece.boundingBox.maxZ) / (int) ((long) -621033491 ^ -621033489);
            int n3 = piece.boundingBox.maxX - piece.boundingBox.minX;
            int n4 = piece.boundingBox.maxZ - piece.boundingBox.minZ;
            int n5 = n3 > n4 ? n3 : n4;
            if (start.getLevel().allTilesIn(n, n2, n5 / (int) ((long) 492055403 ^ 492055401) + (int) ((long) 889603711 ^ 889603707), ChunkGenerator3.biomes)) {
                // Branch pieces go into start.pieces, while rooms from tryPlaceRoom go into
                // start.children.
                pool.add(piece);
                start.pieces.add(piece);
                return piece;
            }
            return null;
        }
        return null;
    }

    /**
     * Sums step over every cursor, full ones included. The sum is returned only if at least one
     * cursor has a positive limit with position still below it; otherwise a fixed fallback is
     * returned. For example, steps 5, 3 and 2 with one open cursor give 10.
     */
    private static int totalWeight(List pool) {
        long l = seed ^ (0xeab9f4337d5e683fL ^ 0xeab9b6cd75f8e894L);
        int n = (int) ((long) -2097498296 ^ -2097498296);
        int n2 = (int) ((long) 872365260 ^ 872365260);
        for (Cursor cursor : (List<Cursor>) pool) {
            if (cursor.limit > 0 && cursor.position < cursor.limit) {
                n = (int) ((long) 1613078783 ^ 1613078782);
                if (assertionsOff) {
                    throw null;
                }
            }
            n2 += cursor.step;
            if (!assertionsOff) continue;
            throw null;
        }
        return n != 0 ? n2 : -1688446734 ^ 1688446733;
    }

    // Builds a piece of the class the cursor stands for.
    private static AreaFeature createPiece(StructureStart start, Cursor cursor, List pool, Random rng, int x, int y, int z, Direction direction, int depth) {
        long l = seed ^ (0x86b536a43e0c41adL ^ 0x86b572f78de62811L);
        // Picks the factory by class identity. A class not listed here leaves piece null, which
        // pickRoom treats as a failed draw.
        Class pieceClass = cursor.owner;
        AreaFeature piece = null;
        if (pieceClass == StringVault.class) {
            piece = StringVault.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == RouteGenerator.class) {
            piece = RouteGenerator.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == StructurePlacer.class) {
            piece = StructurePlacer.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == GeneratedPiece.class) {
            piece = GeneratedPiece.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == StructureGenerator4.class) {
            piece = StructureGenerator4.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == Genome.class) {
            piece = Genome.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == Sequencer.class) {
            piece = Sequencer.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == Generator.class) {
            piece = Generator.create(start, pool, rng, x, y, z, direction, depth);
        } else if (pieceClass == StructurePlacer2.class) {
            piece = StructurePlacer2.create(start, pool, rng, x, y, z, direction, depth);
        }
        return piece;
    }

    // Picks a weighted room type, falling back to a plain room piece.
    private static AreaFeature pickRoom(StructureStart start, List pool, Random rng, int x, int y, int z, Direction direction, int depth) {
        long l = seed ^ (0xeea44c776c01c3d7L ^ 0xeea468472c870393L);
        // The weight comes from start.rooms, not from the pool argument. A result of zero or less
        // means no cursor is open, and the method gives null without trying the fallback.
        int weight = totalWeight(start.rooms);
        if (weight <= 0) {
            return null;
        }
        int attempt = (int) ((long) -1519849314 ^ -1519849314);
        // Limits the number of draws so that a run of rejected cursors ends in the fallback room
        // instead of looping.
        while (attempt < (int) ((long) 692724527 ^ 692724522)) {
            ++attempt;
            // Roulette draw: subtracting steps until roll goes negative picks a cursor with chance
            // step/weight. For steps 5, 3 and 2 and roll 6, 6-5 leaves 1, then 1-3 gives -2, so
            // the second cursor is chosen.
            int roll = rng.nextInt(weight);
            for (Cursor cursor : (List<Cursor>) start.rooms) {
                roll -= cursor.step;
                if (roll < 0) {
                    // A cursor that refuses this depth ends the current draw. The next attempt
                    // rolls again.
                    if (!cursor.canPlace(depth)) {
                        break;
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    // Refuses to repeat the previous pick while the list holds more than a set
                    // number of cursors. With only that cursor left, repeats are allowed.
                    if (cursor == start.cursor && start.rooms.size() > (int) ((long) -1293202679 ^ -1293202680)) {
                        break;
                    }
                    AreaFeature piece = createPiece(start, cursor, pool, rng, x, y, z, direction, depth);
                    if (piece != null) {
                        // Counts the placement and records the cursor as the last pick, which the
                        // repeat check above reads on the next call.
                        cursor.position += (int) ((long) 1174855158 ^ 1174855159);
                        start.cursor = cursor;
                        if (cursor.hasRoom()) {
                            return piece;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        // A cursor with no room left is removed, so later totals and draws skip
                        // it. The piece is still returned.
                        start.rooms.remove(cursor);
                        return piece;
                    }
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // Runs after every attempt fails. It builds a RoomPiece5 if RoomPiece5.create finds a box,
        // else gives null.
        Box box = RoomPiece5.create(start, pool, rng, x, y, z, direction);
        if (box != null) {
            return new RoomPiece5(start, depth, rng, box, direction);
        }
        return null;
    }

    /**
     * Delegates to tryPlaceBranch, which builds a StructureGenerator2 piece and records it in
     * start.pieces.
     */
    static StructurePiece placeRoom(StructureStart start, List pool, Random rng, int x, int y, int z, Direction direction, int depth) {
        return tryPlaceBranch(start, pool, rng, x, y, z, direction, depth);
    }

    /**
     * Delegates to tryPlaceRoom, which picks a weighted room through pickRoom and records it in
     * start.children.
     */
    static StructurePiece placeRoomEntry(StructureStart start, List pool, Random rng, int x, int y, int z, Direction direction, int depth) {
        return tryPlaceRoom(start, pool, rng, x, y, z, direction, depth);
    }

    /**
     * Registers thirteen classes. Each name comes from its own stringSite wrapper, given a token
     * and a codeword mixed with l. Every wrapper links its own call site on first use, so each
     * name is decrypted once and then served as a constant.
     */
    public static void registerRoomTypes() {
        long l = seed ^ (0xa764c11d9c532971L ^ 0xa7648ce27e4a3837L);
        TypeRegistry.registerClass(StructurePlacer.class, stringSite0((int) ((long) -488002215 ^ -487991864), (long)(0x6a93305223d07fb7L ^ 0x6b7295538f7800d5L) ^ l));
        TypeRegistry.registerClass(Genome.class, stringSite1((int) ((long) -2147209062 ^ -2147194225), (long)(0x871e6793da2bcc11L ^ 0x82e3452689ff11f5L) ^ l));
        TypeRegistry.registerClass(Sequencer.class, stringSite2((int) ((long) -630909248 ^ -630901255), (long)(0x33e9b8033533ccedL ^ 0x5a5f5ce147cee829L) ^ l));
        TypeRegistry.registerClass(RoomPiece5.class, stringSite3((int) ((long) -179226334 ^ -179239356), (long)(0x49d3245657a51fa9L ^ 0x359f7a258259a737L) ^ l));
        TypeRegistry.registerClass(StructureGenerator4.class, stringSite4((int) ((long) 691401808 ^ 691404010), (long)(0xe667a8fcd274fd06L ^ 0xcb0ab121daacf24eL) ^ l));
        TypeRegistry.registerClass(StringVault.class, stringSite5((int) ((long) 223451275 ^ 223460516), (long)(0xc829b87658f64c16L ^ 0xe92e384629fe6fc0L) ^ l));
        TypeRegistry.registerClass(GeneratedPiece.class, stringSite6((int) ((long) -1332048555 ^ -1332042073), (long)(0x9ea890d490ef2f44L ^ 0x939f2f4a22c90343L) ^ l));
        TypeRegistry.registerClass(RouteGenerator.class, stringSite7((int) ((long) 1431472397 ^ 1431493478), (long)(0x6ebea1f1a13dc113L ^ 0x49f83ee6c774948eL) ^ l));
        TypeRegistry.registerClass(Generator.class, stringSite8((int) ((long) -783733129 ^ -783717448), (long)(0x163d980015d1baccL ^ 0x65e9a04cec8d78f9L) ^ l));
        TypeRegistry.registerClass(StructureStart.class, stringSite9((int) ((long) -871686060 ^ -871687294), (long)(0xa5f275285b2a16baL ^ 0x90ee2cd6e5972a9cL) ^ l));
        TypeRegistry.registerClass(StructureGenerator2.class, stringSite10((int) ((long) -806223442 ^ -806214891), (long)(0x70428e103095acd5L ^ 0x72827fb14d0a899aL) ^ l));
        TypeRegistry.registerClass(StructurePlacer2.class, stringSite11((int) ((long) 628504726 ^ 628503315), (long)(0x5d030949069c8acaL ^ 0x24eea01d576506b4L) ^ l));
        TypeRegistry.registerClass(RoadPiece.class, stringSite12((int) ((long) -1476811783 ^ -1476805801), (long)(0x31c1754d26033320L ^ 0x1650dbb5d7962c79L) ^ l));
    }

    /**
     * Returns its argument as is.
     */
    private static PayloadException wrapFailure(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Runs on the first call through a string site. It resolves the string, wraps it in a constant
     * handle, drops the (int, long) parameters so the handle matches the site's type, and
     * retargets the site so later calls return the string directly. It returns the string to
     * satisfy the first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String string = RoomGenerator2.lookupString((Integer)args[0], (Long)args[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, string);
        methodHandle = MethodHandles.dropArguments((MethodHandle)methodHandle, (int)(453611516 ^ 453611516), (Class<?>[])new Class[]{Integer.TYPE, Long.TYPE});
        site.setTarget(methodHandle);
        return string;
    }

    // Decrypts the string at the slot given by token and codeword, caching the result.
    private static String lookupString(int token, long codeword) {
        try {
            // The slot comes from the token, the low bits of the codeword and a constant. A pair
            // that maps outside the table throws ArrayIndexOutOfBoundsException, which is rethrown
            // below.
            int n = (int)((long)token ^ codeword & (0x236abd6719c5b964L ^ 0x236abd6719c5c69bL)) ^ (int) ((long) -2143651969 ^ -2143677460);
            if (decryptedCache[n] == null) {
                Object[] arrobject;
                cached: {
                    try {
                        // Keyed by thread id, so each thread builds its cipher tools once and
                        // reuses them afterward.
                        Long l = Thread.currentThread().getId();
                        arrobject = (Object[])keyCache.get(l);
                        if (arrobject != null) {
                            break cached;
                        }
                        // Slot layout: the cipher, then the key factory, then the IV, in the order
                        // read back below.
                        arrobject = new Object[(int) ((long) -614091221 ^ -614091224)];
                        arrobject[(int) ((long) -446284298 ^ -446284298)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        arrobject[(int) ((long) 1474489314 ^ 1474489315)] = SecretKeyFactory.getInstance("DES");
                        arrobject[(int) ((long) 1653017336 ^ 1653017338)] = new IvParameterSpec(new byte[(int) ((long) 1181545312 ^ 1181545320)]);
                        keyCache.put(l, arrobject);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                byte[] bs = new byte[(int) ((long) 594678293 ^ 594678301)];
                // Builds the key from the codeword's bytes by the same shifting used in the static
                // initializer, so each codeword gives its own DES key.
                bs[(int) ((long) -1313028313 ^ -1313028313)] = (byte)(codeword >>> (int) ((long) 1805165425 ^ 1805165385));
                int n2 = (int) ((long) 311337526 ^ 311337527);
                while (n2 < (int) ((long) -1188248058 ^ -1188248050)) {
                    bs[n2] = (byte)(codeword << n2 * (int) ((long) 1682411677 ^ 1682411669) >>> (int) ((long) 1590547965 ^ 1590547909));
                    ++n2;
                    if (!assertionsOff) continue;
                    throw null;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(bs);
                SecretKey secretKey = ((SecretKeyFactory)arrobject[(int) ((long) 642671182 ^ 642671183)]).generateSecret(dESKeySpec);
                ((Cipher)arrobject[(int) ((long) -1596295850 ^ -1596295850)]).init((int) ((long) -205422518 ^ -205422520), secretKey, (IvParameterSpec)arrobject[(int) ((long) 891383990 ^ 891383988)]);
                byte[] bytes = encryptedStrings[n].getBytes("ISO-8859-1");
                // Only the decoded plaintext is cached; the encrypted entry stays in
                // encryptedStrings.
                decryptedCache[n] = RoomGenerator2.decodeUtf(((Cipher)arrobject[(int) ((long) 527078114 ^ 527078114)]).doFinal(bytes));
            }
            return decryptedCache[n];
        } catch (Throwable throwable) {
            // Passes failures such as a bad key or padding on unchanged, unchecked at compile
            // time.
            throw rethrow(throwable);
        }
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target calls the constant
     * bootstrap. asCollector packs the call's own arguments into the trailing Object[].
     * insertArguments binds the lookup, the site and the name in front. explicitCastArguments
     * adapts the Object result to the site's return type.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] prefix = new Object[(int) ((long) 151031879 ^ 151031876)];
            prefix[(int) ((long) -1669120155 ^ -1669120155)] = caller;
            prefix[(int) ((long) 1674859477 ^ 1674859476)] = site;
            prefix[(int) ((long) -10234703 ^ -10234701)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) 1076433425 ^ 1076433425), prefix), type));
        } catch (Exception exception) {
            // The wrapping message carries the site's name and type, to help trace which link
            // failed.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * The unchecked cast lets a checked throwable leave without being declared. The
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches in cell 0 a static handle of bootstrapConstant's type. A failed lookup is also cached
     * as a LinkageError, so each later call rethrows that same error instead of looking up again.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(RoomGenerator2.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, MutableCallSite, String and Object[] returning Object, which matches
     * bootstrapConstant's parameters.
     */
    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same caching as bootstrapConstantHandle, but in cell 2 and with the call site bootstrap's
     * type.
     */
    private static MethodHandle bootstrapSiteHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(RoomGenerator2.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string site, and of the constant handle after bootstrapConstant drops its
     * arguments.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Resolves the call site in the given cell and invokes it.
    private static String invokeStringSite(int cell, int token, long codeword) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
        if (linked == null) {
            try {
                // On the first use of a cell, runs the site bootstrap with a lookup, a name and
                // stringSiteType. CallSiteLinkage.site checks that the returned target has that
                // type before it is cached.
                linked = CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type, so the String cast and the
            // primitive arguments must stay as written.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(token, codeword);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Each wrapper owns one cell, so each call site links once and then keeps its own constant.
     * Cells 0 and 2 are left to the two bootstrap handles.
     */
    private static String stringSite0(int token, long codeword) {
        return invokeStringSite(1, token, codeword);
    }

    /**
     * Uses cell 3; the remaining wrappers take cells 4 to 14 in order.
     */
    private static String stringSite1(int token, long codeword) {
        return invokeStringSite(3, token, codeword);
    }

    private static String stringSite2(int token, long codeword) {
        return invokeStringSite(4, token, codeword);
    }

    private static String stringSite3(int token, long codeword) {
        return invokeStringSite(5, token, codeword);
    }

    private static String stringSite4(int token, long codeword) {
        return invokeStringSite(6, token, codeword);
    }

    private static String stringSite5(int token, long codeword) {
        return invokeStringSite(7, token, codeword);
    }

    private static String stringSite6(int token, long codeword) {
        return invokeStringSite(8, token, codeword);
    }

    private static String stringSite7(int token, long codeword) {
        return invokeStringSite(9, token, codeword);
    }

    private static String stringSite8(int token, long codeword) {
        return invokeStringSite(10, token, codeword);
    }

    private static String stringSite9(int token, long codeword) {
        return invokeStringSite(11, token, codeword);
    }

    private static String stringSite10(int token, long codeword) {
        return invokeStringSite(12, token, codeword);
    }

    private static String stringSite11(int token, long codeword) {
        return invokeStringSite(13, token, codeword);
    }

    private static String stringSite12(int token, long codeword) {
        return invokeStringSite(14, token, codeword);
    }

    /**
     * Holds, per cell, either a linked value or the LinkageError from linking it, so a failure is
     * replayed instead of retried.
     */
    private static final class CallSiteLinkage {
        /**
         * Fifteen cells: 0 and 2 for the bootstrap handles, and 1 and 3 to 14 for the string
         * sites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first stored entry win, so threads that race on a cell all end up
         * using the same entry, which may be another thread's.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error each time, otherwise returns the value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with the given arguments. The result must be a CallSite whose
         * target type equals the third argument, the requested MethodType. Errors pass through,
         * and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            CallSite callSite;
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                callSite = (CallSite)object;
                if (!callSite.getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return callSite;
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. The result is
         * passed through identity of the class given as the third argument, so a value of the
         * wrong type fails with a cast error.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError. A LinkageError cause is
         * returned as is. IllegalAccess, NoSuchMethod and NoSuchField map to their Error forms,
         * and anything else becomes IncompatibleClassChangeError, with the original cause kept.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as rethrow, for use inside this nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
