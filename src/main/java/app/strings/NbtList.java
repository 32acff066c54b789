/*
 * Stores an ordered list of Tag elements that share one type id and serializes it as a type byte,
 * an int count and then each element's payload. read rebuilds the list from a stream under a depth
 * limit and a budget charge. The typed getters, get and set return defaults or log a warning
 * instead of throwing on a bad index or wrong type. Warning and error texts come from an encrypted
 * string table that the static initializer loads. Each message is resolved once through a
 * method-handle call site cached in CallSiteLinkage cells and then served from a constant.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NbtList extends Tag {

    /**
     * Base value mixed with per-method constants to form the long keys that the message lookups
     * and string decryption receive; the static initializer also derives its DES key from it.
     */
    private static final long KEY =
        Bootstrap3
            .create(0xc9c54f59d54b7e16L ^ 0xbbdbd9db9460232cL, 0x68a1dfa043449497L ^ 0xdab88b94138f1135L, MethodHandles.lookup().lookupClass())
            .scale(0x1263e1631d18f18eL ^ 0x12636aecc3dd0a00L);
    /**
     * When this flag is true, each guard that tests it throws a NullPointerException through throw
     * null. When it is false, those guards do nothing.
     */
    public static boolean assertionsDisabled;

    /**
     * Backing list of elements. read replaces it with a fresh list, so earlier contents are
     * dropped.
     */
    private List tags = Lists.newArrayList();
    /**
     * Element type id, where 0 means no type yet. add and set adopt the first element's id, read
     * takes it from the stream and write recomputes it.
     */
    private byte type;

    /**
     * Lazily filled cache of decrypted messages, indexed by the slot that decryptString computes.
     * A null entry means that slot has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Raw encrypted entries, each a string whose chars map one-to-one to cipher bytes through
     * ISO-8859-1.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-thread cipher state keyed by thread id; each value holds a Cipher, a SecretKeyFactory
     * and an IvParameterSpec.
     */
    private static final Map cipherCache = new HashMap((int)((long) 1037199666 ^ 1037199679));
    /**
     * Assigned inside the static initializer only after the string table is loaded, so any use
     * before then sees null.
     */
    private static final Logger logger;

    // Decrypts the packed string table with a DES key derived from KEY.
    static {
        try {
            // The seed is KEY mixed with a fixed constant; its bytes become the DES key below.
            long seed = KEY ^ (0x44c013c127f4aa39L ^ 0x44c074affb473badL);
            Cipher decryptor;
            // CBC with PKCS5 padding means each segment must be a whole number of 8-byte blocks,
            // or doFinal throws and the initializer fails.
            Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long) 565398181 ^ 565398183);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Fills the 8-byte DES key from the seed: the first byte comes from a right shift and
            // each later byte from shifting left by a multiple of the index, then right.
            byte[] keyBytes = new byte[(int)((long) 663980061 ^ 663980053)];
            keyBytes[(int)((long) -1492938901 ^ -1492938901)] = (byte)(int)(seed >>> (int)((long) -743567406 ^ -743567382));
            int index = (int)((long) 432438492 ^ 432438493);
            while (index < (int)((long) 1268464781 ^ 1268464773)) {
                keyBytes[index] = (byte)(int)(seed << index * (int)((long) -1127256900 ^ -1127256908) >>> (int)((long) 342484732 ^ 342484676));
                ++index;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The IV is a new byte array, so every segment is decrypted with the same fixed IV.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long) -1170542556 ^ -1170542548)]));
            // Collects the decrypted segments in order; target is the next free index.
            String[] buffer = new String[(int)((long) -221379650 ^ -221379654)];
            int target = (int)((long) 907853984 ^ 907853984);
            String packed = "";
            int packedLength = "".length();
            int partLen = (int)((long) -1287896333 ^ -1287896413);
            // Cursor starts one before the first segment because each pass increments it before
            // reading.
            int cursor = (int)((long) -1162038806 ^ 1162038805);
            outer:
            while (true) {
                ++cursor;
                // Each segment is partLen chars starting at cursor. After a segment, the char at
                // the new cursor gives the next segment's length, so the table is length-prefixed.
                String keyPart = packed.substring(cursor, cursor + partLen);
                int stage = (int)((long) -365353061 ^ 365353060);
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 turns each char into exactly one byte. The plaintext is decoded
                    // with decodeBytes and interned so equal messages share one instance.
                    String decoded = decodeBytes(decryptor.doFinal(keyPart.getBytes("ISO-8859-1"))).intern();
                    // Stage 0 finishes by publishing the table. Any other stage starts a second
                    // packed block when its segments run out.
                    switch (stage) {
                        case 0: {
                            buffer[target++] = decoded;
                            // The cursor moves past the segment just read; while it is still
                            // inside the packed text, the char there is the next length.
                            if ((cursor += partLen) < packedLength) {
                                partLen = packed.charAt(cursor);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Publishes the table only after every segment has decrypted, so a
                            // failure anywhere leaves the class uninitialized rather than half
                            // filled.
                            encryptedStrings = buffer;
                            decryptedStrings = new String[(int)((long) 1015452054 ^ 1015452050)];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            // The logger is created last, after the string tables are in place.
                            logger = LogManager.getLogger();
                            break outer;
                        }
                        default: {
                            buffer[target++] = decoded;
                            if ((cursor += partLen) < packedLength) {
                                partLen = packed.charAt(cursor);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // Resets packed text, length and cursor to read the next block. The
                            // stage switch at the loop tail makes that block the final one.
                            packed = "";
                            packedLength = "".length();
                            partLen = (int)((long) 2095023198 ^ 2095023126);
                            cursor = (int)((long) 106750049 ^ -106750050);
                            break;
                        }
                    }
                    ++cursor;
                    keyPart = packed.substring(cursor, cursor + partLen);
                    // From here on, segments take the stage 0 path, which ends the loop once its
                    // block is used up.
                    stage = (int)((long) 1616709811 ^ 1616709811);
                } while (!assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, leaves the initializer unwrapped, which surfaces to the
            // first user of the class as an initialization error.
            throw NbtList.rethrow(throwable);
        }
    }

    public NbtList() {
        // A new list is untyped; the first add or set fixes the element type.
        this.type = (byte)(int)((long) -942497533 ^ -942497533);
    }

    @Override
    void write(DataOutput output) throws IOException {
        // The element type is the first element's, or none for an empty list.
        this.type = this.tags.isEmpty() ? 0 : ((Tag)this.tags.get(0)).getId2();
        // Elements are written without their own ids, so a reader must use this byte to create
        // each one. For example, three elements of one type produce this byte, the int 3 and three
        // payloads.
        output.writeByte(this.type);
        output.writeInt(this.tags.size());
        for (Object tag : this.tags) {
            ((Tag)tag).write(output);
        }
    }

    /**
     * True only when there are no elements, whatever the stored type.
     */
    @Override
    public boolean isEnd() {
        return this.tags.isEmpty();
    }

    public int size() {
        return this.tags.size();
    }

    /**
     * Appends the index, a separator char, the element's text and a closing char for each element.
     * Two elements give text starting with 0 and then 1, and an empty list gives an empty string.
     */
    @Override
    public String toString() {
        long l = KEY ^ (0xdb0d63d5b701b9e1L ^ 0xdb0d570cc4c21500L);
        String string = "";
        int n = (int)((long) -340099212 ^ -340099212);
        for (Tag tag : (List<Tag>)this.tags) {
            string = string + "" + n + (char)(int)((long) -204066065 ^ -204066091) + tag + (char)(int)((long) -907585516 ^ -907585480);
            ++n;
            if (!assertionsDisabled) continue;
            throw null;
        }
        return string + "";
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the list's hash, so lists with equal elements in equal
        // order hash alike.
        return super.hashCode() ^ this.tags.hashCode();
    }

    /**
     * Returns the stored id rather than looking at the elements, so after remove empties the list
     * it still reports the old type until write or read sets it again.
     */
    public int getElementType() {
        return this.type;
    }

    @Override
    public boolean equals(Object o) {
        try {
            long l = KEY ^ (0x742db8d8270dc943L ^ 0x742d95820b875077L);
            // The cast below runs only after super.equals accepts o. Equality then needs the same
            // element type and element-wise equal lists.
            if (super.equals(o)) {
                NbtList nbtList = (NbtList)o;
                try {
                    if (this.type == nbtList.type) {
                        return this.tags.equals(nbtList.tags);
                    }
                }
                catch (RuntimeException exception) {
                    throw NbtList.unwrap(exception);
                }
            }
            // Reached on any mismatch, returning false.
            return (int)((long) 303087964 ^ 303087964) != 0;
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    @Override
    public Tag copy() {
        long l = KEY ^ (0x23ed37cf877c3d09L ^ 0x23ed6050306703a1L);
        NbtList nbtList = new NbtList();
        nbtList.type = this.type;
        Iterator<Tag> iterator = this.tags.iterator();
        while (iterator.hasNext()) {
            Tag tag = iterator.next();
            Tag tag2 = tag.copy();
            nbtList.tags.add(tag2);
            if (!assertionsDisabled) continue;
            throw null;
        }
        return nbtList;
    }

    /**
     * An index below 0 or at or past size() yields a new EndTag instead of an exception. For
     * example, get(3) on a three-element list returns an EndTag.
     */
    public Tag get(int index) {
        try {
            long l = KEY ^ (0xbff01ea785ee3f0aL ^ 0xbff05d281afa6f8dL);
            try {
                if (index < 0 || index >= this.tags.size()) {
                    return new EndTag();
                }
                if (assertionsDisabled) {
                    throw null;
                }
                Tag tag = (Tag)this.tags.get(index);
                if (assertionsDisabled) {
                    throw null;
                }
                return tag;
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    /**
     * Replaces an existing slot only; it never grows the list. On an out-of-range index or a type
     * mismatch it logs a warning and leaves the list unchanged.
     */
    public void set(int index, Tag tag) {
        try {
            long l = KEY ^ (0xb2b8840efd7e2c8eL ^ 0xb2b8a45e40b706afL);
            try {
                if (index < 0 || index >= this.tags.size()) {
                    logger.warn(NbtList.stringSite0((int)((long) -1940526969 ^ -1940534393), 0x7ec7cceeebd2fa14L ^ 0x4b9d09bf0c934cdL ^ l));
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // An untyped list adopts the incoming element's id, which covers a list whose type
                // is still 0.
                if (this.type == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    this.type = tag.getId2();
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else if (this.type != tag.getId2()) {
                    logger.warn(NbtList.stringSite1((int)((long) 979723570 ^ 979722059), 0x5d0b20b4907abbfbL ^ 0x4c597e9bdf09ec5aL ^ l));
                    return;
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            // Stored only after both the range and type checks passed.
            this.tags.set(index, tag);
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    /**
     * Returns 0.0f both for an index outside 0..size()-1 and for an element whose id differs from
     * the one checked below, so callers cannot tell a stored 0.0f from a miss.
     */
    public float getFloat(int index) {
        try {
            long l = KEY ^ (0xa214d4ae5f66dcc2L ^ 0xa214a0edbc88a16aL);
            try {
                if (index < 0 || index >= this.tags.size()) {
                    return 0.0f;
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            if (assertionsDisabled) {
                throw null;
            }
            Tag tag = (Tag)this.tags.get(index);
            float value;
            try {
                // Only an element with this id is cast to FloatTag, which keeps the cast from
                // failing.
                if (tag.getId2() == (int)((long) -1969220219 ^ -1969220224)) {
                    value = ((FloatTag)tag).getFloat();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return value;
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            value = 0.0f;
            return value;
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    /**
     * Same contract as getFloat for DoubleTag elements: 0.0 on a bad index or a different id.
     */
    public double getDouble(int index) {
        try {
            long l = KEY ^ (0xc25cccc09109fa1fL ^ 0xc25ceb6a3071ef9dL);
            try {
                if (index < 0 || index >= this.tags.size()) {
                    return 0.0;
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            if (assertionsDisabled) {
                throw null;
            }
            Tag tag = (Tag)this.tags.get(index);
            double value;
            try {
                if (tag.getId2() == (int)((long) -73331146 ^ -73331152)) {
                    value = ((DoubleTag)tag).getDouble();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return value;
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            value = 0.0;
            return value;
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    /**
     * A bad index and a mismatched id both lead to a new zero-length array. The block label lets
     * the range check jump straight to the final return.
     */
    public int[] getIntArray(int index) {
        try {
            long l = KEY ^ (0xb7d2b550cc2313caL ^ 0xb7d2d71293f54f8aL);
            block8 : {
                try {
                    if (index < 0 || index >= this.tags.size()) break block8;
                }
                catch (RuntimeException exception) {
                    throw NbtList.unwrap(exception);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                Tag tag = (Tag)this.tags.get(index);
                int[] values;
                try {
                    if (tag.getId2() == (int)((long) 178742885 ^ 178742894)) {
                        // A matching element returns whatever getValues gives back.
                        values = ((IntArrayTag)tag).getValues();
                        if (assertionsDisabled) {
                            throw null;
                        }
                        return values;
                    }
                }
                catch (RuntimeException exception) {
                    throw NbtList.unwrap(exception);
                }
                values = new int[(int)((long) -449526672 ^ -449526672)];
                return values;
            }
            return new int[(int)((long) -1756974693 ^ -1756974693)];
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    /**
     * On a bad index or a non-matching id this returns a new empty CompoundTag that is not stored
     * in the list, so changes to it do not affect this list.
     */
    public CompoundTag getCompound(int index) {
        try {
            long l = KEY ^ (0x29fe7b6d20e51d19L ^ 0x29fe7ff476383e3fL);
            block8 : {
                try {
                    if (index < 0 || index >= this.tags.size()) break block8;
                }
                catch (RuntimeException exception) {
                    throw NbtList.unwrap(exception);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                Tag tag = (Tag)this.tags.get(index);
                CompoundTag compoundTag;
                try {
                    if (tag.getId2() == (int)((long) -656426171 ^ -656426161)) {
                        compoundTag = (CompoundTag)tag;
                        if (assertionsDisabled) {
                            throw null;
                        }
                        return compoundTag;
                    }
                }
                catch (RuntimeException exception) {
                    throw NbtList.unwrap(exception);
                }
                compoundTag = new CompoundTag();
                return compoundTag;
            }
            return new CompoundTag();
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    /**
     * An out-of-range index gives an empty string. An element with the id checked below gives its
     * display text, and any other element gives its toString text.
     */
    public String getString(int index) {
        try {
            long l = KEY ^ (0xcd6a9d7748719343L ^ 0xcd6ad303675291d9L);
            try {
                if (index < 0 || index >= this.tags.size()) {
                    return "";
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            if (assertionsDisabled) {
                throw null;
            }
            Tag tag = (Tag)this.tags.get(index);
            String string;
            try {
                if (tag.getId2() == (int)((long) 166849945 ^ 166849937)) {
                    string = tag.toDisplayString();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return string;
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            string = tag.toString();
            return string;
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    /**
     * Appends only when the element matches the list type or the list is still untyped. For
     * example, after adding a first element of id 5, adding one of id 6 logs a warning and is
     * skipped.
     */
    public void add(Tag tag) {
        try {
            long l = KEY ^ (0x4b8d6c4be296910cL ^ 0x4b8d7a8d04a45a40L);
            try {
                if (this.type == 0) {
                    this.type = tag.getId2();
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else if (this.type != tag.getId2()) {
                    logger.warn(NbtList.stringSite3((int)((long) -1205940084 ^ -1205955922), 0x260614962c99a90dL ^ 0x26632863b4816799L ^ l));
                    return;
                }
            }
            catch (RuntimeException exception) {
                throw NbtList.unwrap(exception);
            }
            this.tags.add(tag);
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    @Override
    public byte getId2() {
        return (byte)(int)((long) -1279503346 ^ -1279503353);
    }

    @Override
    void read(DataInput input, int depth, Budget budget) throws IOException {
        try {
            long l = KEY ^ (0x9188ce6c1a1a0fc6L ^ 0x91889ff6c53a9f40L);
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Nesting past the fixed depth limit aborts with a RuntimeException whose message
                // comes from the string table, which limits recursion on nested input.
                if (depth > (int)((long) 542543055 ^ 542543567)) {
                    throw new RuntimeException(NbtList.stringSite2((int)((long) 1910131329 ^ 1910137485), 0x6c6d1621772080e3L ^ 0x34bfec3dc1ab7f92L ^ l));
                }
            }
            catch (IOException exception) {
                throw NbtList.unwrap(exception);
            }
            // Charges the budget once per list before any element is read; per-element costs come
            // from each element's own read.
            budget.charge(0x989480afbbb5fb03L ^ 0x989480afbbb5fb0bL);
            this.type = input.readByte();
            // The count is read as a signed int; a zero or negative count runs the loop zero times
            // and leaves an empty list of the read type.
            int n = input.readInt();
            this.tags = Lists.newArrayList();
            int n2 = (int)((long) -1239852877 ^ -1239852877);
            while (n2 < n) {
                // Every element is created from the single type byte and read one nesting level
                // deeper with the same shared budget.
                Tag tag = Tag.tagOfType(this.type);
                tag.read(input, depth + (int)((long) -782220235 ^ -782220236), budget);
                this.tags.add(tag);
                ++n2;
                if (!assertionsDisabled) continue;
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    public Tag remove(int index) {
        // Unlike get, this calls straight into the list, so a bad index throws
        // IndexOutOfBoundsException. The stored type is kept even when the last element is
        // removed.
        return (Tag)this.tags.remove(index);
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bytes) {
        // count tracks chars produced. The char array is sized to the byte count because each char
        // takes at least one byte.
        int count = (int)((long) 2091690128 ^ 2091690128);
        int length = bytes.length;
        char[] chars = new char[length];
        int pos = (int)((long) 315776536 ^ 315776536);
        while (pos < length) {
            int value;
            // The mask turns the signed byte into its unsigned value; values below the first bound
            // map to a single char.
            if ((value = (int)((long) -1246651124 ^ -1246650893) & bytes[pos]) < (int)((long) 516316863 ^ 516316799)) {
                chars[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int)((long) 983325219 ^ 983325379)) {
                char c3 = (char)((char)(value & (int)((long) -1411219693 ^ -1411219700)) << (int)((long) -338713419 ^ -338713421));
                ++pos;
                char c2 = (char)(c3 | (char)(bytes[pos] & (int)((long) 33609520 ^ 33609487)));
                chars[count++] = c2;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (pos < length - (int)((long) 848742635 ^ 848742633)) {
                char c3 = (char)((char)(value & (int)((long) 148496550 ^ 148496553)) << (int)((long) -311073130 ^ -311073126));
                ++pos;
                char c2 = (char)(c3 | (char)(bytes[pos] & (int)((long) -225058397 ^ -225058404)) << (int)((long) 1224238230 ^ 1224238224));
                ++pos;
                char c = (char)(c2 | (char)(bytes[pos] & (int)((long) -1308577666 ^ -1308577727)));
                chars[count++] = c;
            }
            ++pos;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars are used, so three input bytes forming one three-byte
        // sequence give a one-char string.
        return new String(chars, (int)((long) -1456220659 ^ -1456220659), count);
    }

    // Links a string call site to resolveString, passing lookup, site and name first.
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's own arguments, an int and a long, into one Object[] to
            // match resolveString's last parameter.
            MethodHandle handle = NbtList.stringBootstrap().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int)((long) -1669699756 ^ -1669699753)];
            leading[(int)((long) 1700335265 ^ 1700335265)] = lookup;
            leading[(int)((long) 647891426 ^ 647891427)] = site;
            leading[(int)((long) -1388906237 ^ -1388906239)] = name;
            // Prepends lookup, site and name as the first three arguments, then adapts the handle
            // to the site's exact type so invokeExact on the site works.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long) -405445238 ^ -405445238), leading), type));
        }
        catch (Exception exception) {
            // A failure names the site and its type in the exception message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Decrypts one entry of the string table, caching the result and a cipher per thread.
    private static String decryptString(int id, long key) {
        try {
            // The slot comes from the id mixed with bits of the key and a constant; the same id
            // and key always select the same slot.
            int slot = id ^ (int)(key & (0x9bc4e957cd8bd40eL ^ 0x9bc4e957cd8babf1L)) ^ (int)((long) -806089587 ^ -806083415);
            // Each slot is decrypted once; later calls return the cached string.
            if (NbtList.decryptedStrings[slot] == null) {
                Object[] state;
                cached : {
                    try {
                        // Cipher objects are not shared across threads here: each thread id gets
                        // its own cipher, key factory and IV, created on first use.
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[])cipherCache.get(threadId);
                        if (state != null) break cached;
                        state = new Object[(int)((long) -1176511681 ^ -1176511684)];
                        state[(int)((long) -1294691962 ^ -1294691962)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int)((long) 1004211564 ^ 1004211565)] = SecretKeyFactory.getInstance("DES");
                        state[(int)((long) 618145583 ^ 618145581)] = new IvParameterSpec(new byte[(int)((long) -1362278882 ^ -1362278890)]);
                        cipherCache.put(threadId, state);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Builds the 8-byte DES key from the long key the same way the static initializer
                // builds its key from the seed.
                byte[] keyBytes = new byte[(int)((long) -891409766 ^ -891409774)];
                keyBytes[(int)((long) -1619289847 ^ -1619289847)] = (byte)(int)(key >>> (int)((long) -675996732 ^ -675996676));
                int index = (int)((long) -1170360870 ^ -1170360869);
                while (index < (int)((long) 693801917 ^ 693801909)) {
                    keyBytes[index] = (byte)(int)(key << index * (int)((long) 99987532 ^ 99987524) >>> (int)((long) -1932964348 ^ -1932964292));
                    ++index;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)state[(int)((long) -461499898 ^ -461499897)]).generateSecret(spec);
                ((Cipher)state[(int)((long) -772690253 ^ -772690253)]).init((int)((long) -1920449720 ^ -1920449718), secretKey, (IvParameterSpec)state[(int)((long) 1678708072 ^ 1678708074)]);
                // ISO-8859-1 gives back exactly one byte per char of the stored entry.
                byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
                NbtList.decryptedStrings[slot] = decodeBytes(((Cipher)state[(int)((long) -1746477294 ^ -1746477294)]).doFinal(encrypted));
            }
            return NbtList.decryptedStrings[slot];
        }
        catch (Throwable throwable) {
            throw NbtList.rethrow(throwable);
        }
    }

    // Resolves the string for a call site and relinks the site to a constant.
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the call's int id at index 0 and long key at index 1, as packed by the
        // collector in bootstrapSite.
        String value = decryptString(((Integer)arguments[(int)((long) 1037556718 ^ 1037556718)]).intValue(), ((Long)arguments[(int)((long) -422400314 ^ -422400313)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int)((long) 924999460 ^ 924999462)];
        dropped[(int)((long) 981538410 ^ 981538410)] = int.class;
        dropped[(int)((long) -983309680 ^ -983309679)] = long.class;
        // Relinks the site to a constant that ignores its int and long arguments, so every later
        // call through this site returns the string without decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long) -412082549 ^ -412082549), dropped));
        return value;
    }

    /**
     * Throws any Throwable unchanged without wrapping. The unchecked cast to T satisfies the
     * compiler, so callers write throw rethrow(t) and checked exceptions pass through undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Returns its argument as is, so the catch blocks that use it rethrow the same exception.
     */
    private static Exception unwrap(Exception exception) {
        return exception;
    }

    /**
     * Links its call site on the first call and caches it in cell 0. A LinkageError is cached too,
     * so each later call rethrows the same error.
     */
    private static String stringSite0(int id, long key) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(NbtList.callSiteBootstrap(), MethodHandles.lookup(), "", NbtList.stringSiteType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String;
            // CallSiteLinkage.site checks this when linking.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the call-site bootstrap method once and caches it in cell 1. A reflective failure
     * is turned into a LinkageError and cached, so later calls fail the same way.
     */
    private static MethodHandle callSiteBootstrap() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(NbtList.class, "", NbtList.callSiteBootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    private static MethodType callSiteBootstrapType() {
        // The bootstrap signature takes a lookup, a name and a MethodType and returns a CallSite,
        // matching bootstrapSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        // Every message site takes an int id and a long key and returns a String.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as stringSite0, but with its own site cached in cell 2.
     */
    private static String stringSite1(int id, long key) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(NbtList.callSiteBootstrap(), MethodHandles.lookup(), "", NbtList.stringSiteType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking as stringSite0, with its site cached in cell 3; read uses it for the
     * depth-limit message.
     */
    private static String stringSite2(int id, long key) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(NbtList.callSiteBootstrap(), MethodHandles.lookup(), "", NbtList.stringSiteType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the string bootstrap once into cell 4; bootstrapSite builds every site target from
     * this handle.
     */
    private static MethodHandle stringBootstrap() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(NbtList.class, "", NbtList.stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(exception));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    private static MethodType stringBootstrapType() {
        // Signature of resolveString: lookup, the mutable site to relink, the name and the packed
        // call arguments.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same linking as stringSite0, with its site cached in cell 5; add uses it for its
     * type-mismatch warning.
     */
    private static String stringSite3(int id, long key) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(NbtList.callSiteBootstrap(), MethodHandles.lookup(), "", NbtList.stringSiteType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds the outcome of one linking step, either a value or the LinkageError it failed with, so
     * a failure is remembered rather than retried.
     */
    private static final class CallSiteLinkage {
        /**
         * Six cells: 0, 2, 3 and 5 hold the message call sites, 1 the call-site bootstrap and 4
         * the string bootstrap.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int cell, Object object, LinkageError linkageError) {
            // compareAndSet makes the first stored outcome win when threads race; each caller then
            // gets back whatever the cell holds, which may be another thread's result.
            cells.compareAndSet(cell, null, new CallSiteLinkage(object, linkageError));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is thrown on every access instead of returning a value.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object object = methodHandle.invokeWithArguments(arguments);
                // The bootstrap result must be a CallSite whose target type equals the requested
                // type in arguments[2]; otherwise linking fails.
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                // Errors pass through unchanged, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                // The handle must take at least two parameters with a Lookup first. Its result is
                // passed through an identity handle of the class in arguments[2], which casts the
                // result to that class.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned directly. Otherwise the exception maps to
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError by its kind, with
            // IncompatibleClassChangeError as the fallback.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Keeps the cause chain: the new error's cause is the original cause, or the
            // reflective exception itself when it has none.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Same unchecked rethrow as NbtList.rethrow: callers write throw pass(t) and t propagates
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

}
