/*
 * Keeps a list of SavedState records, each with a primary item, an optional secondary item, a
 * third item, a completion flag and current and limit counts, and finds the record that matches
 * offered items, writes and reads the list on a ProtocolByteBuf, and converts it to and from a
 * CompoundTag. The tag's key string is produced at run time: toTagKey and fromTagKey link a
 * MutableCallSite through bootstrap, whose first call runs constant to decrypt one entry of the
 * string table with DES and then rebinds the site to return that string directly. LinkageCell
 * caches each handle or call site in one of four slots together with any linkage failure.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntryList4 extends ArrayList {
    private final static long key = Bootstrap3.create(0xa8556a6a4cfe475eL ^ 0x4067a0efd04a3c13L, 0xb279438050f72900L ^ 0x237f81729097ffc8L, MethodHandles.lookup().lookupClass()).scale(0x10dfca2892db70f5L ^ 0x10df2f7a83b9d151L);
    // Per thread: cipher, key factory and IV used to decrypt the string table
    private static final Map cipherByThread = new HashMap((int) (1864717266  ^  1864717279 ));
    private static final String[] encodedStrings = loadEncodedStrings();
    /**
     * Decrypted strings cached by slot; a null slot is filled on first request by
     * decryptString(int, long).
     */
    private static final String[] decryptedStrings = new String[2];

    /**
     * Runs on the first invocation of a call site linked by bootstrap: info holds that
     * invocation's int and long arguments, the string is decrypted and returned, and the site is
     * retargeted to a constant handle that ignores both arguments, so later invocations return the
     * same string without decrypting again.
     */
    private static Object constant(MethodHandles.Lookup lookup, MutableCallSite handle, String marker, Object[] info) {
        String values = decryptString(((Integer)info[0]).intValue(), ((Long)info[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, values);
        Class[] params = new Class[2];
        params[0] = int.class;
        params[1] = long.class;
        handle.setTarget(MethodHandles.dropArguments(constant, 0, params));
        return values;
    }

    private static String[] loadEncodedStrings() {
        try {
            long key2 = key ^ (0x280744f5e6e5d9aL ^ 0x2800597320ab12dL);
            int idx = 0;
            String[] m = new String[2];
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are the key's bytes, most significant first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key2 >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) ((key2 << i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            String encodings = "";
            String encoding = "";
            int total = encoding.length();
            // The first chunk is 16 bytes long; each following length is stored as a char before it
            int count = 16;
            // Starts at -1 because the loop pre-increments: the first chunk begins at 0, and each
            // later chunk begins one char past the char that holds its length.
            int offset = -1;
            while (true) {
                offset++;
                encoding = encodings.substring(offset, offset + count);
                byte[] bytes = encoding.getBytes("ISO-8859-1");
                byte[] decrypted = cipher.doFinal(bytes);
                m[idx++] = decryptString(decrypted).intern();
                offset += count;
                // Stops once the offset reaches the end of the packed string; otherwise the char
                // at the offset is the next chunk's length.
                if (offset >= total) break;
                count = encodings.charAt(offset);
            }
            return m;
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked ones, so the failure propagates
            // out of this class's static initialization.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Maps the index and the long onto a slot of the string table, decrypts that slot once with a
     * DES key built from all eight bytes of the long, most significant first, and serves later
     * calls from the cache. Cipher, key factory and IV objects are created once per thread id and
     * kept in cipherByThread.
     */
    private static String decryptString(int idx, long xor) {
        try {
            // Only the low 15 bits of xor enter the slot, so two longs that differ only in higher
            // bits reach the same slot while building different DES keys.
            int slot = idx ^ (int) (xor & 0x7FFF) ^ 24001;
            if (decryptedStrings[slot] == null) {
                Object[] os;
                try {
                    Long threadId = Thread.currentThread().getId();
                    os = (Object[]) cipherByThread.get(threadId);
                    if (os == null) {
                        os = new Object[3];
                        os[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        os[1] = SecretKeyFactory.getInstance("DES");
                        os[2] = new IvParameterSpec(new byte[8]);
                        cipherByThread.put(threadId, os);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (int) (xor >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (int) ((xor << i * 8) >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) os[1]).generateSecret(spec);
                ((Cipher) os[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) os[2]);
                byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decryptString(((Cipher) os[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences: a byte below 192 is a char as it
     * is, 192 to 223 adds the low six bits of the next byte, and 224 or more uses the next two
     * only when two bytes follow, else it is dropped. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29
     * = 0xE9.
     */
    private static String decryptString(byte[] putty) {
        char[] cipher = new char[putty.length];
        int value = 0;
        int b = 0;
        while (b < putty.length) {
            int x = putty[b] & 255;
            if (x < 192) {
                cipher[value++] = (char) x;
            } else if (x < 224) {
                char c = (char) ((char) (x & 31));
                char c2 = (char) (c <<  6);
                char c3 = (char) (c2 | ((char) (putty[++b] & 63)));
                cipher[value++] = c3;
            } else if (b < putty.length - 2) {
                char c = (char) (x & 15);
                char c4 = (char) (c <<  12);
                char c5 = (char) (putty[++b] & 63);
                char c6 = (char) (c4 | c5 <<  6);
                char c7 = (char) (putty[++b] & 63);
                char c8 = (char) (c6 | c7);
                cipher[value++] = c8;
            }
            b++;
        }
        return new String(cipher, 0, value);
    }

    /**
     * Returns the string for the given index and long through the call site in slot 0, linking it
     * on first use via bootstrap with type (int, long) -> String; a LinkageError from linking is
     * stored, so later calls rethrow it instead of retrying.
     */
    private static String toTagKey(int idx, long xor) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0, LinkageCell.site(bootstraphandle(), MethodHandles.lookup(), "", decryptstring()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(idx, xor);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    public EntryList4() {
    }

    /**
     * Fills the list from the tag; fromTag only appends, so on a fresh list the result holds
     * exactly the tag's records.
     */
    public EntryList4(CompoundTag tag) {
        this.fromTag(tag);
    }

    /**
     * Returns the record whose items the offered stacks cover in both kind and count, or null when
     * none does. Example: with three records, checkAfter 2 tests only record 2, while checkAfter 0
     * or 3 scans from record 0 and returns the first match.
     */
    public SavedState findEntry(ItemStack primary2, ItemStack secondary2, int checkAfter) {
        // An index inside the list (other than 0) is checked alone; otherwise the whole list is searched
        if (checkAfter > 0 && checkAfter < this.size()) {
            SavedState ct = (SavedState)this.get(checkAfter);
            if (!ItemStack.matches(primary2, ct.getPrimary())) {
                return null;
            }
            // Secondary presence must agree: if either side has a secondary item, the record must
            // have one and it must match.
            if (secondary2 != null || ct.hasSecondary()) {
                if (!ct.hasSecondary() || !ItemStack.matches(secondary2, ct.getSecondary())) {
                    return null;
                }
            }
            if (primary2.count < ct.getPrimary().count) {
                return null;
            }
            if (ct.hasSecondary() && secondary2.count < ct.getSecondary().count) {
                return null;
            }
            return ct;
        }
        for (int i = 0; i < this.size(); ++i) {
            SavedState ct = (SavedState)this.get(i);
            if (!ItemStack.matches(primary2, ct.getPrimary()) || primary2.count < ct.getPrimary().count) {
                continue;
            }
            if (!ct.hasSecondary()) {
                if (secondary2 == null) {
                    return ct;
                }
                continue;
            }
            if (ItemStack.matches(secondary2, ct.getSecondary()) && secondary2.count >= ct.getSecondary().count) {
                return ct;
            }
        }
        return null;
    }

    /**
     * Writes the count as one byte, then for each record the primary and third items, a presence
     * flag and the optional secondary item, the completion flag, and the current and limit counts;
     * read expects exactly this order.
     */
    public void write(ProtocolByteBuf data) {
        try {
            data.writeByte((byte) (this.size() & 255));
            for (int i = 0; i < this.size(); ++i) {
                SavedState ct = (SavedState)this.get(i);
                data.writeSlot(ct.getPrimary());
                data.writeSlot(ct.getTertiary());
                ItemStack s = ct.getSecondary();
                data.writeBoolean(s != null);
                if (s != null) {
                    data.writeSlot(s);
                }
                data.writeBoolean(ct.isComplete());
                data.writeInt(ct.getCurrent());
                data.writeInt(ct.getLimit());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores every record's own tag, in list order, in a ListTag under the key string decrypted
     * through toTagKey.
     */
    public CompoundTag toTag() {
        long key2 = key ^ (0x59d6006fc63d7715L ^ 0x59d655e4722f3989L);
        CompoundTag g = new CompoundTag();
        ListTag m = new ListTag();
        for (int i = 0; i < this.size(); ++i) {
            SavedState date = (SavedState)this.get(i);
            m.add(date.toTag());
        }
        g.put(toTagKey((int) ((long) -238330565 ^ -238327662), 0x83b7eaf02ccba64bL ^ 0xafcd584e4c69fd4bL ^ key2), m);
        return g;
    }

    /**
     * Appends one SavedState per compound in the list stored under the key decrypted through
     * fromTagKey; records already in this list are kept.
     */
    public void fromTag(CompoundTag data) {
        ListTag m = data.getList(fromTagKey((int) ((long) 655342507 ^ 655349489), 0x462be7cec5cb5062L ^ 0x1f2245985a5bd115L ^ (key ^ (0x3f003dd91523e6a7L ^ 0x3f003620843caabeL))), 10);
        for (int i = 0; i < m.size(); ++i) {
            CompoundTag g = m.getCompound(i);
            this.add(new SavedState(g));
        }
    }

    /**
     * Reads fields in write's order; the second item read is passed as the constructor's third
     * argument and the optional item as its second, and a set completion flag is applied by
     * calling reset on the new record.
     */
    public static EntryList4 read(ProtocolByteBuf data) throws IOException {
        EntryList4 list = new EntryList4();
        int slotss = data.readByte() & 255;
        for (int i = 0; i < slotss; ++i) {
            ItemStack primary2 = data.readSlot();
            ItemStack secondary2 = data.readSlot();
            ItemStack readSlot = null;
            if (data.readBoolean()) {
                readSlot = data.readSlot();
            }
            boolean isComplete2 = data.readBoolean();
            int current2 = data.readInt();
            int limit2 = data.readInt();
            SavedState ct = new SavedState(primary2, readSlot, secondary2, current2, limit2);
            if (isComplete2) {
                ct.reset();
            }
            list.add(ct);
        }
        return list;
    }

    /**
     * Creates a MutableCallSite whose first target is constant with the lookup, the site itself
     * and the name bound in front, while the call's own arguments are gathered into the trailing
     * Object[]. explicitCastArguments adapts this to the site's type, so it can be invoked exactly
     * as (int, long) -> String.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String interFrom, MethodType type) {
        MutableCallSite handle = new MutableCallSite(type);
        try {
            MethodHandle mhandle = EntryList4.constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] parms = new Object[3];
            parms[0] = lookup;
            parms[1] = handle;
            parms[2] = interFrom;
            handle.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mhandle, 0, parms), type));
        }
        catch (Exception e) {
            throw new RuntimeException("" + " : " + interFrom + " : " + type.toString(), e);
        }
        return handle;
    }

    private static MethodType decryptstring() {
        Class[] paramms = new Class[2];
        paramms[0] = int.class;
        paramms[1] = long.class;
        return MethodType.methodType(String.class, paramms);
    }

    private static MethodType constanttype() {
        Class[] paramms = new Class[4];
        paramms[0] = MethodHandles.Lookup.class;
        paramms[1] = MutableCallSite.class;
        paramms[2] = String.class;
        paramms[3] = Object[].class;
        return MethodType.methodType(Object.class, paramms);
    }

    /**
     * Caches the handle to the static method of constanttype's signature in slot 2; a failed
     * lookup is turned into a LinkageError by LinkageCell.failure and stored, so it is rethrown on
     * each later call.
     */
    private static MethodHandle constantHandle() {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(EntryList4.class, "", constanttype()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(2, null, LinkageCell.failure(error));
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static String fromTagKey(int idx, long xor) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.site(bootstraphandle(), MethodHandles.lookup(), "", decryptstring()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(idx, xor);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle bootstraphandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(EntryList4.class, "", bootstrap()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrap() {
        Class[] paramms = new Class[3];
        paramms[0] = MethodHandles.Lookup.class;
        paramms[1] = String.class;
        paramms[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, paramms);
    }

    /**
     * The unchecked cast to T lets a checked exception leave without a throws clause; the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds either a linked value or the LinkageError that linking raised, in a fixed array of
     * four slots: 0 and 3 for the two call sites, 1 for the bootstrap handle and 2 for the
     * constant handle.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps the first cell stored in a slot, so if two threads link at once
            // both get the same winner from the get that follows.
            cells.compareAndSet(slot, null, new LinkageCell(value, error));
            return cells.get(slot);
        }

        /**
         * Invokes a bootstrap handle and checks that it returned a CallSite whose target type
         * equals args[2], the requested type. Errors pass through unchanged; any other throwable
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object ... args) {
            try {
                Object val = handle.invokeWithArguments(args);
                if (!(val instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)val).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return val;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle handle, Object ... args) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError: a LinkageError cause is
         * returned as it is, otherwise the matching IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError is built, or IncompatibleClassChangeError for any other kind, with the
         * cause set to the original cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            IncompatibleClassChangeError out = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                out = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(error.getMessage());
            }
            out.initCause(error.getCause() == null ? error : error.getCause());
            return out;
        }

        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            throw (T) value;
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
    }
}
