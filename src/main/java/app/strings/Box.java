/*
 * An axis-aligned integer box with inclusive bounds on X, Y and Z, supporting construction from
 * corners, arrays, copies and a facing direction, plus intersection, containment, growth,
 * translation, size and center queries. Its text form takes its field labels from a string table:
 * the static initializer fills that table and decryptString turns one entry into text on demand.
 * toString reaches each label through a label method that builds a mutable call site once, and
 * that site's first call links the resolved string in as a constant. LinkageCell holds each lazily
 * built handle or call site in a shared slot array, together with any error raised while building
 * it.
 */
package app.strings;

import com.google.common.base.Objects;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Bounds are inclusive on every axis, so a box whose minimum equals its maximum on an axis is one
 * unit thick there. Most methods assume min is not greater than max on each axis, but only
 * fromCorners and the Vector3i constructor sort their inputs into that order.
 */
public class Box {

    /**
     * Public, mutable bounds that translate and union change in place, so a box passed elsewhere
     * can be altered through any shared reference.
     */
    public int minX;
    public int minY;
    public int minZ;
    public int maxX;
    public int maxY;
    public int maxZ;

    /**
     * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, in that order; decryptString reads the slots by index, so the order must
     * stay fixed.
     */
    private static final Map cipherCache;
    /**
     * Base value xor-mixed with constants to form the key for the static table and the key
     * arguments passed from toString.
     */
    private static final long stringKey = Bootstrap3.forClass(0xea91af572be98124L ^ 0x7268136b4fad76abL, 0xee97e988ba6d37caL ^ 0x7855e46a5064590dL, MethodHandles.lookup().lookupClass()).derive(0xc45fe7ffa53ef257L ^ 0xc45f32bd8d38e597L);
    /**
     * Six entries filled by the static initializer, each still ciphertext that decryptString
     * decrypts again with its own key.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache parallel to encryptedStrings; an entry stays null until decryptString
     * first resolves that index.
     */
    private static final String[] decryptedStrings;

    // Decrypts the string table once when the class is loaded.
    static {
        try {
            cipherCache = new HashMap<>(13);
            // The 64-bit seed is split into the eight DES key bytes below, most significant byte
            // first.
            long seed = stringKey ^ (0xa2282aee84c46af5L ^ 0xa2284cf6380b79b3L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Byte i is (seed << 8*i) >>> 56, which is the i-th byte counting from the top; for
            // seed 0x0102030405060708 the key is 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            // CBC with an eight-byte IV built from a fresh byte[8], the same IV that decryptString
            // uses per thread.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[6];
            int count = 0;
            String section = "";
            int sectionLength = "".length();
            // Each section is a run of chunks in which every chunk after the first is preceded by
            // one char holding its length; the first chunk's length is given here rather than
            // stored.
            int chunkLength = 24;
            int pos = -1;
            boolean lastSection = false;
            while (true) {
                pos++;
                // pos starts at -1 and is incremented first, so the first chunk is read from 0 and
                // each later read skips the length char; with a first length of 24 the chunk is
                // [0,24), and if the char at 24 holds L the next chunk is [25,25+L).
                String chunk = section.substring(pos, pos + chunkLength);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the chunk's chars
                // become the ciphertext bytes unchanged before decryption.
                strings[count++] = decodeModifiedUTF8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After the advance, pos points at the next chunk's length char; only when it lies
                // inside the section is there another chunk.
                if ((pos += chunkLength) < sectionLength) {
                    // A char is read as an unsigned 16-bit value, so a chunk length can be
                    // anything from 0 to 65535.
                    chunkLength = section.charAt(pos);
                    continue;
                }
                if (lastSection) {
                    break;
                }
                // The table is stored in two sections; continue with the second one.
                lastSection = true;
                section = "";
                sectionLength = "".length();
                // The second section gives its first chunk length explicitly, just as the first
                // section does with 24.
                chunkLength = 16;
                pos = -1;
            }
            // Exactly six strings are written into strings[6] across both sections; a seventh
            // chunk would overflow the array.
            encryptedStrings = strings;
            // Left all null so that each label is decrypted only when first asked for.
            decryptedStrings = new String[6];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public Box() {
    }
    
    /**
     * Stores the bounds exactly as given without reordering, so callers must pass min values not
     * greater than max values.
     */
    public Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    // Spans the vertical range from 1 to 512.
    public Box(int minX, int minZ, int maxX, int maxZ) {
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
        this.minY = 1;
        this.maxY = 512;
    }
    
    /**
     * Inclusive overlap test on all three axes; boxes that only touch, such as maxX 5 against
     * another box's minX 5, count as intersecting.
     */
    public boolean intersects(Box other) {
        return !(maxX < other.minX || minX > other.maxX || maxZ < other.minZ || minZ > other.maxZ || maxY < other.minY || minY > other.maxY);
    }
    
    /**
     * Shifts both corners by the same offsets, so the size on every axis stays the same.
     */
    public void translate(int dx, int dy, int dz) {
        minX += dx;
        minY += dy;
        minZ += dz;
        maxX += dx;
        maxY += dy;
        maxZ += dz;
    }
    
    /**
     * Grows this box in place to the smallest box covering both; other is only read.
     */
    public void union(Box other) {
        minX = Math.min(minX, other.minX);
        minY = Math.min(minY, other.minY);
        minZ = Math.min(minZ, other.minZ);
        maxX = Math.max(maxX, other.maxX);
        maxY = Math.max(maxY, other.maxY);
        maxZ = Math.max(maxZ, other.maxZ);
    }
    
    /**
     * Sorts each axis of the two corners, so the corners may be given in any order.
     */
    public Box(Vector3i corner1, Vector3i corner2) {
        this.minX = Math.min(corner1.getX(), corner2.getX());
        this.minY = Math.min(corner1.getY(), corner2.getY());
        this.minZ = Math.min(corner1.getZ(), corner2.getZ());
        this.maxX = Math.max(corner1.getX(), corner2.getX());
        this.maxY = Math.max(corner1.getY(), corner2.getY());
        this.maxZ = Math.max(corner1.getZ(), corner2.getZ());
    }
    
    /**
     * The six bounds come from fixed xor-ed constants and are passed straight to the six-int
     * constructor, which does not reorder them.
     */
    public static Box createDefault() {
        return new Box(1204210892 ^ 943272755, 1626140951 ^ 521342696, -501085188 ^ -1646398461, 653561359 ^ -1493922289, -2133981205 ^ 13502443, 895889036 ^ -1251594612);
    }
    
    /**
     * Copies the six bounds, so the new box changes independently of other.
     */
    public Box(final Box other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.minZ = other.minZ;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.maxZ = other.maxZ;
    }
    
    /**
     * Inclusive count of units: min 3 to max 7 gives 5.
     */
    public int getSizeX() {
        return this.maxX - this.minX + 1;
    }
    
    public int getSizeY() {
        return this.maxY - this.minY + 1;
    }
    
    public int getSizeZ() {
        return this.maxZ - this.minZ + 1;
    }
    
    /**
     * Uses max minus min without adding one, so each component is one less than getSizeX, getSizeY
     * and getSizeZ; min 3 to max 7 gives 4.
     */
    public Vector3i getSize() {
        return new Vector3i(this.maxX - this.minX, this.maxY - this.minY, this.maxZ - this.minZ);
    }
    
    /**
     * Inclusive overlap test against the rectangle from (x1,z1) to (x2,z2) that ignores Y; x1 must
     * not exceed x2 and z1 must not exceed z2.
     */
    public boolean intersectsXZ(int x1, int z1, int x2, int z2) {
        return !(this.maxX < x1 || this.minX > x2 || this.maxZ < z1 || this.minZ > z2);
    }
    
    /**
     * Each coordinate is min plus half the inclusive size, rounded down: min 0, max 9 gives size
     * 10 and center 5, while min 0, max 8 gives size 9 and center 4.
     */
    public Vector3i getCenter() {
        return new BlockPos(this.minX + (this.maxX - this.minX + 1) / 2, this.minY + (this.maxY - this.minY + 1) / 2, this.minZ + (this.maxZ - this.minZ + 1) / 2);
    }
    
    /**
     * The order minX, minY, minZ, maxX, maxY, maxZ matches the int[] constructor, so the array
     * round-trips into an equal box.
     */
    public IntArrayTag toArray() {
        return new IntArrayTag(new int[] { minX, minY, minZ, maxX, maxY, maxZ });
    }
    
    /**
     * Sorts each axis pair into min and max before building the box.
     */
    public static Box fromCorners(int x1, int y1, int z1, int x2, int y2, int z2) {
        return new Box(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2), Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
    }
    
    /**
     * Builds a width by height by length box anchored at (x,y,z) that extends the way direction
     * faces; a null direction throws NullPointerException from the enum switch.
     */
    public static Box createRotated(int x, int y, int z, int offsetX, int offsetY, int offsetZ, int width, int height, int length, final Direction direction) {
        switch (direction) {
            case NORTH:
                // Facing north the length runs toward lower Z ending at z: with z 20, length 5 and
                // offsetZ 0 the box covers Z 16 to 20.
                return new Box(x + offsetX, y + offsetY, z - length + 1 + offsetZ, x + width - 1 + offsetX, y + height - 1 + offsetY, z + offsetZ);
            case SOUTH:
                return new Box(x + offsetX, y + offsetY, z + offsetZ, x + width - 1 + offsetX, y + height - 1 + offsetY, z + length - 1 + offsetZ);
            case WEST:
                // East and west turn the footprint: length runs along X and width along Z, with
                // offsetZ shifting X and offsetX shifting Z; facing west with x 10, length 5 and
                // offsetZ 0 the box covers X 6 to 10.
                return new Box(x - length + 1 + offsetZ, y + offsetY, z + offsetX, x + offsetZ, y + height - 1 + offsetY, z + width - 1 + offsetX);
            case EAST:
                return new Box(x + offsetZ, y + offsetY, z + offsetX, x + length - 1 + offsetZ, y + height - 1 + offsetY, z + width - 1 + offsetX);
            // Any other direction gives the same box as SOUTH, with length along increasing Z.
            default:
                return new Box(x + offsetX, y + offsetY, z + offsetZ, x + width - 1 + offsetX, y + height - 1 + offsetY, z + length - 1 + offsetZ);
        }
    }
    
    /**
     * Accepts only a six-element array in toArray order; any other length leaves all six bounds at
     * zero.
     */
    public Box(final int[] values) {
        if (values.length == 6) {
            this.minX = values[0];
            this.minY = values[1];
            this.minZ = values[2];
            this.maxX = values[3];
            this.maxY = values[4];
            this.maxZ = values[5];
        }
    }
    
    /**
     * Delegates to containsPoint.
     */
    public boolean contains(final Vector3i point) {
        return this.containsPoint(point);
    }

    /**
     * Inclusive on every axis, so points lying on a face, edge or corner are contained.
     */
    public boolean containsPoint(final Vector3i point) {
        return !(point.getX() < this.minX || point.getX() > this.maxX || point.getZ() < this.minZ || point.getZ() > this.maxZ || point.getY() < this.minY || point.getY() > this.maxY);
    }
    
    @Override
    public String toString() {
        // The seed is mixed into each label's key argument below, so the keys depend on stringKey
        // as well as on the constants at each call.
        long seed = stringKey ^ (0x2bffc64e486a1c08L ^ 0x2bffcdcac3d748d9L);
        // Uses Guava's helper, which gives the simple class name followed by braces that hold
        // name=value pairs for the six bounds, min values before max values.
        return Objects.toStringHelper(this)
                .add(minXLabel(996517410 ^ 996530324, 0xf9346195356c43caL ^ 0x8eace392f61f9e99L ^ seed), this.minX)
                .add(minYLabel(242051931 ^ 242038827, 0xe3ce1e05d0ff0ebdL ^ 0xf181215ef8fcfe2bL ^ seed), this.minY)
                .add(minZLabel(-1140196584 ^ -1140225974, 0x73d65d5f185ede88L ^ 0x34d455cd4f560e3dL ^ seed), this.minZ)
                .add(maxXLabel(-751441865 ^ -751437363, 0x1c53f56b9569be95L ^ 0x494935fbb9c78c8eL ^ seed), this.maxX)
                .add(maxYLabel(1508146242 ^ 1508135252, 0xf0237d7f53e296c0L ^ 0xbec6b9f222859836L ^ seed), this.maxY)
                .add(maxZLabel(1591897573 ^ 1591887970, 0xdfd52482aa8b9c5aL ^ 0xae40ccace9779a39L ^ seed), this.maxZ)
                .toString();
    }
    
    /**
     * Decodes modified UTF-8 into at most bytes.length chars and trims the result to the number
     * actually written.
     */
    private static String decodeModifiedUTF8(final byte[] bytes) {
        int c;
        int k = c = 0;
        final char[] chars = new char[bytes.length];
        while (c < chars.length) {
            final int b = 0xFF & bytes[c];
            // Bytes below 192 become one char each, including stray continuation bytes 128 to 191,
            // which are kept as their own values.
            if (b < 192) {
                chars[k++] = (char) b;
            }
            else if (b < 224) {
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[k++] = (char) ((char) (b & 0x1F) << 6 | (char) (bytes[++c] & 0x3F));
            }
            else if (c < chars.length - 2) {
                chars[k++] = (char) ((char) (b & 0x0F) << 12 | (char) (bytes[++c] & 0x3F) << 6 | (char) (bytes[++c] & 0x3F));
            }
            ++c;
        }
        // k counts the chars written, which is at most the number of bytes read.
        return new String(chars, 0, k);
    }
    
    // Decrypts one entry of the string table, keeping one cipher set per thread.
    private static String decryptString(final int site, final long keyID) {
        try {
            // The table index comes from xoring site with the low bits of keyID and a fixed
            // constant; both arrays hold six entries, so any result outside 0 to 5 throws.
            int id = site ^ (int) (keyID & (0xf83088188cf049e6L ^ 0xf83088188cf03619L)) ^ (1810771654 ^ 1810768277);
            // A resolved entry is returned directly without touching any cipher; only the first
            // request for an index decrypts it.
            if (Box.decryptedStrings[id] == null) {
                Object[] cache;
                try {
                    // Each thread id gets its own cipher set, because a Cipher holds state between
                    // init and doFinal.
                    final Long tid = Thread.currentThread().getId();
                    cache = (Object[]) Box.cipherCache.get(tid);
                    if (cache == null) {
                        // Slot order Cipher, factory, IV must match the casts to cache[0],
                        // cache[1] and cache[2] below.
                        cache = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                        Box.cipherCache.put(tid, cache);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Same big-endian split as the static initializer, applied to keyID instead of the
                // seed.
                final byte[] keyArray = new byte[8];
                keyArray[0] = (byte) (keyID >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyArray[i] = (byte) (keyID << i * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyArray);
                final SecretKey key = ((SecretKeyFactory) cache[1]).generateSecret(keySpec);
                ((Cipher) cache[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) cache[2]);
                // The stored entry is re-read as ISO-8859-1 bytes, one per char, to recover the
                // ciphertext for this second decryption.
                final byte[] bytes = Box.encryptedStrings[id].getBytes("ISO-8859-1");
                Box.decryptedStrings[id] = decodeModifiedUTF8(((Cipher) cache[0]).doFinal(bytes));
            }
            return Box.decryptedStrings[id];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Call-site target: resolves the string once, then binds it as a constant.
    private static Object link(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        final String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        // After this call the site's target returns value for any (int, long) arguments, so the
        // table is consulted only once per call site.
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class<?>[] dropped = { int.class, long.class };
        // dropArguments makes the constant handle accept and ignore the int and long the label
        // methods pass, keeping the type (int, long) to String that the call site requires.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        // Returned for this first call only; later calls go straight to the constant target.
        return value;
    }
    
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    private static MethodType labelType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }
    
    /**
     * The site keeps the requested type while its first target gathers the call's arguments into
     * an Object[] and prepends lookup, site and name, matching link's parameters.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's parameterCount trailing arguments, here the int and the
            // long, into link's Object[] parameter.
            final MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = { lookup, site, name };
            // explicitCastArguments boxes the int and long and casts link's Object result to
            // String, so the target's type equals the site's type as LinkageCell.site checks.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return site;
    }
    
    /**
     * Looks up the bootstrap method once and keeps it in slot 1; a lookup failure is stored as a
     * LinkageError, so every later call throws that same error.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(Box.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }
    
    /**
     * Each label method owns one slot (minX 6, minY 5, minZ 4, maxX 3, maxY 2, maxZ 0), builds its
     * call site on first use and reuses it afterwards.
     */
    private static String maxZLabel(final int site, final long keyID) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires this call's form, int and long in and String out, to match the
            // target type exactly, which is why the result is cast to String and the arguments
            // keep their primitive types.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, keyID);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String maxYLabel(final int site, final long keyID) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, keyID);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String maxXLabel(final int site, final long keyID) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, keyID);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String minZLabel(final int site, final long keyID) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, keyID);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String minYLabel(final int site, final long keyID) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, keyID);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String minXLabel(final int site, final long keyID) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(site, keyID);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    /**
     * Same lazy lookup as bootstrapHandle, for link, kept in slot 7.
     */
    private static MethodHandle linkHandle() {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, MethodHandles.lookup().findStatic(Box.class, "", linkType()), null);
            }
            catch (ReflectiveOperationException e) {
                cell = LinkageCell.keep(7, null, LinkageCell.failure(e));
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }
    
    private static MethodType linkType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Generic rethrow: T is inferred as an unchecked type at the call site, so a checked Throwable
     * leaves without being declared; callers write throw rethrow(x) so the compiler sees that the
     * branch ends, since this method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * One immutable cell per slot holding either a built value or the LinkageError raised while
     * building it.
     */
    private static final class LinkageCell
    {
        /**
         * Eight slots: 0 and 2 to 6 for the label call sites, 1 for the bootstrap handle and 7 for
         * the link handle.
         */
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;
        
        static
        {
            cells = new AtomicReferenceArray<>(8);
        }
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet installs a cell only into an empty slot, so when threads race the first
         * cell stored wins and every caller gets that one back.
         */
        static LinkageCell keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }
        
        /**
         * A stored error is thrown again on each access instead of the lookup being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * arguments are lookup, name and type, so arguments[2] is the requested MethodType that
         * the new site's target must equal.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e2) {
                throw new BootstrapMethodError(e2);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2) {
                    if (bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                    }
                }
                throw new BootstrapMethodError();
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e2) {
                throw new BootstrapMethodError(e2);
            }
        }
        
        /**
         * Maps a reflective failure to the matching LinkageError: NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, IllegalAccessException to
         * IllegalAccessError, anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            LinkageError error = null;
            // A cause that is already a LinkageError is returned as is, without wrapping.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original's cause when there is one, otherwise the
            // original exception itself.
            error.initCause((e.getCause() != null) ? e.getCause() : e);
            return error;
        }
        
        /**
         * Same unchecked rethrow as Box.rethrow, used by the label methods to pass on whatever the
         * call-site target throws.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
            throw (T) e;
        }
    }
}
