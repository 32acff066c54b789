/*
 * Carries a scoreboard team change over the wire: a team name, an action code, and, depending on
 * that code, a block of display fields and a list of member strings. The constructors fill the
 * fields from a ScoreTeam, readFrame and writeFrame move the same fields through a ProtocolByteBuf
 * in the same order, and accept or fireEvent hand the packet to a ClientPacketHandler2. The static
 * members decrypt a small string table with a DES key derived from seed and expose entries through
 * lazily linked call sites; the second constructor uses these for its exception messages.
 * CallSiteLinkage.cells keeps one linking result per slot, so a failure is stored and rethrown on
 * every later use.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ServerInfoPacket implements Packet {

    /**
     * Team name, present for every kind; readFrame accepts at most 16 characters for it.
     */
    private String source = "";
    /**
     * Action code that decides which sections readFrame and writeFrame include.
     */
    private int kind;
    private String title = "";
    private String author = "";
    private String description = "";
    private int rank;
    /**
     * Default used when the kind carries no descriptive fields, that is any kind other than 0 or
     * 2.
     */
    private String category = CriterionCategory.ALWAYS.name;
    /**
     * Defaults to -1; writeFrame sends only the low byte, so this goes out as 0xff.
     */
    private int level = 0xffffffff;
    /**
     * Member names; writeFrame casts every element to String, so only Strings may be stored here.
     */
    private Collection pages = Lists.<String>newArrayList();

    /**
     * Leaves every field at its default so readFrame can fill the packet.
     */
    public ServerInfoPacket() {
    }

    // A scoreboard team: kind 0 adds it, 1 removes it, 2 updates it, 3 and 4 add and remove members.
    public ServerInfoPacket(ScoreTeam entry, int kind) {
        // The name is copied for every kind, including removal.
        this.source = entry.getName();
        this.kind = kind;
        // Kinds 0 and 2 carry the descriptive fields
        if (kind == 0 || kind == 2) {
            this.title = entry.getDisplayName();
            this.author = entry.getColorPrefix();
            this.description = entry.getColorSuffix();
            this.rank = entry.getFriendlyFlags();
            this.category = entry.getKind().name;
            this.level = entry.getColor().getIndex();

        }
        // Only the add kind copies members, so an update (kind 2) writes no member list.
        if (kind == 0) {
            this.pages.addAll(entry.getChildren());
        }
    }

    /**
     * Builds a member add (3) or member removal (4) packet for the given names.
     */
    public ServerInfoPacket(ScoreTeam entry, Collection collection, int kind) {
        // Every key in this class is seed XORed with a constant; the two messages below are
        // decrypted with keys built from this one.
        final long key = seed ^ (0x9a2f71c85a3c20acL ^ 0x9a2f1fd6e95f2b1cL);
        // Any other kind is rejected before a field is set.
        if (kind != 3 && kind != 4) {
            throw new IllegalArgumentException(decryptSite0(1795708130 ^ 1795717764,
                    0xf841520b959ed36dL ^ 0xa942e994321fcf26L ^ key));
        }
        // An empty member change is rejected, so a kind 3 or 4 packet built here always lists at
        // least one name.
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(decryptSite1(-662792840 ^ -662772494,
                    0x1f6775271ded6748L ^ 0xfcce2b62886a4eeL ^ key));
        }
        this.kind = kind;
        this.source = entry.getName();
        // Display fields keep their defaults, matching writeFrame, which skips them for kinds 3
        // and 4.
        this.pages.addAll(collection);
    }

    public int getKind() {
        return this.kind;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public int getRank() {
        return this.rank;
    }

    public String getCategory() {
        return this.category;
    }

    public int getLevel() {
        return this.level;
    }

    public Collection getPages() {
        return this.pages;
    }

    public void accept(ClientPacketHandler2 clientPacketHandler2) {
        clientPacketHandler2.visit(this);
    }

    @Override
    public void readFrame(ProtocolByteBuf serverByteBuf) throws IOException {
        // Fields are read in exactly the order writeFrame writes them, so a change to either
        // method must be mirrored in the other.
        this.source = serverByteBuf.readString(16);
        // The kind arrives as one signed byte.
        this.kind = serverByteBuf.readByte();
        if (this.kind == 0 || this.kind == 2) {
            this.title = serverByteBuf.readString(32);
            this.author = serverByteBuf.readString(16);
            this.description = serverByteBuf.readString(16);
            this.rank = serverByteBuf.readByte();
            this.category = serverByteBuf.readString(32);
            // The color index is a single byte, so values outside -128..127 do not survive the
            // round trip.
            this.level = serverByteBuf.readByte();
        }
        // Kinds 0, 3 and 4 carry the page list
        if (!(this.kind == 0 || this.kind == 3 || this.kind == 4)) {
            return;
        }
        // The member count comes as a VarInt before the names, and each name is capped at 40
        // characters.
        int n = serverByteBuf.readVarInt();
        for (int i = 0; i < n; ++i) {
            // Names are appended to whatever pages already holds, so this expects a packet made
            // with the no-argument constructor.
            this.pages.add(serverByteBuf.readString(40));
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf serverByteBuf) throws IOException {
        serverByteBuf.writeString(this.source);
        // writeByte keeps only the low 8 bits of the kind.
        serverByteBuf.writeByte(this.kind);
        if (this.kind == 0 || this.kind == 2) {
            serverByteBuf.writeString(this.title);
            serverByteBuf.writeString(this.author);
            serverByteBuf.writeString(this.description);
            serverByteBuf.writeByte(this.rank);
            serverByteBuf.writeString(this.category);
            serverByteBuf.writeByte(this.level);
        }
        if (!(this.kind == 0 || this.kind == 3 || this.kind == 4)) {
            return;
        }
        // The count goes first so that the reader knows how many strings follow.
        serverByteBuf.writeVarInt(this.pages.size());
        Iterator iterator = this.pages.iterator();
        while (iterator.hasNext()) {
            String string = (String)iterator.next();
            serverByteBuf.writeString(string);
        }
    }

    public String getSource() {
        return this.source;
    }

    public String getAuthor() {
        return this.author;
    }

    @Override
    public void fireEvent(TagVisitor serverPacketHandler) {
        // The handler is cast to ClientPacketHandler2; a handler of any other type throws
        // ClassCastException.
        this.accept((ClientPacketHandler2)serverPacketHandler);
    }

    /**
     * Computed once at class initialization from Bootstrap3 and this class; every key derived
     * below depends on it.
     */
    private static final long seed = Bootstrap3.create(0xe0a7d73aae092ae4L ^ 0xea2e3d4c5664d9a8L,
            0x96137303837114e7L ^ 0x6900a6dffca5a602L, MethodHandles.lookup().lookupClass())
            .scale(0xbbaf560796e730d3L ^ 0xbbaff24675dfbb42L);
    /**
     * Cipher objects kept per thread id, because a Cipher holds state between init and doFinal.
     */
    private static final Map threadStates = new HashMap(13);
    /**
     * Encrypted entries, each held as a Latin-1 string with one char per byte; indexes 0 and 1 are
     * used.
     */
    private static final String[] strings;
    /**
     * The cache of decrypted strings.
     */
    private static final String[] stringCache;

    /**
     * Decrypts the packed string table.
     */
    static {
        try {
            // Key for the table itself, distinct from the per-entry keys that decryptString
            // receives.
            final long key = seed ^ (0x2363044e6586f316L ^ 0x23632fe8c9f08fdeL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The long is split big-endian: byte i is (key << 8i) >>> 56, so 0x0102030405060708
            // gives bytes 01 through 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] tmp = new String[2];
            int idx = 0;
            final String packed = "";
            final int length = packed.length();
            // Entries are length-prefixed: the first is 88 chars, and the char just after each
            // entry gives the next length.
            int chunk = 88;
            // Starting at -1 lets the increment on entry skip the length char each round, so entry
            // two starts one past the first length char.
            int pos = -1;
            while (true) {
                pos++;
                final String part = packed.substring(pos, pos + chunk);
                // ISO-8859-1 turns each char back into exactly one byte before decryption; results
                // are interned.
                tmp[idx++] = decodeModifiedUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // With a first entry of 88 chars, pos becomes 88, chunk is read from char 88, and
                // the next entry spans 89 up to 89 plus that length.
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(pos);
            }
            strings = tmp;
            // Decrypted entries are cached lazily per index, parallel to strings.
            stringCache = new String[2];
        } catch (final Throwable thrown) {
            // Any failure, checked or not, escapes the static block unchanged and fails class
            // initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes a UTF-8 style byte array into a String. No validation is
     * performed.
     *
     * @param utf  The byte array to decode.
     * @return The decoded string.
     */
    private static String decodeModifiedUtf(final byte[] utf) {
        int index = 0;
        final int length = utf.length;
        final char[] tmp = new char[length];
        for (int i = 0; i < length;) {
            // Masks the byte to 0..255 so the range checks below are unsigned.
            final int h = 0xff & utf[i];
            // Bytes below 0xc0 are taken as one char each.
            if (h < 0xc0) {
                tmp[index++] = (char) h;
            } else if (h < 0xe0) {
                // Two-byte form: 5 bits from the lead and 6 from the next, so C3 A9 gives (3 << 6)
                // | 0x29 = 0xE9.
                char c = (char) ((h & 0x1f) << 6);
                c = (char) (c | utf[++i] & 0x3f);
                tmp[index++] = c;
            } else if (i < length - 2) {
                char c = (char) ((h & 0xf) << 12);
                c = (char) (c | (utf[++i] & 0x3f) << 6);
                c = (char) (c | utf[++i] & 0x3f);
                tmp[index++] = c;
            }
            ++i;
        }

        // index counts chars produced, which is at most the byte count, so the buffer never
        // overflows.
        return new String(tmp, 0, index);
    }

    private static java.lang.Object constantBootstrap(
            java.lang.invoke.MethodHandles.Lookup caller,
            java.lang.invoke.MutableCallSite cs,
            java.lang.String name,
            java.lang.Object[] data) {
        // data holds the call arguments collected by bootstrapCallSite: the int header and the
        // long key.
        final String value = decryptString((Integer) data[0], (Long) data[1]);
        final MethodHandle mh = MethodHandles.constant(String.class, value);
        // Later calls through this site return the constant and ignore their int and long
        // arguments, so each site decrypts only once.
        cs.setTarget(MethodHandles.dropArguments(mh, 0, int.class, long.class));
        return value;
    }

    private static java.lang.invoke.MethodHandle constantBootstrapHandle() {
        // Slot 3 caches the handle of the constant bootstrap, or the error from looking it up.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                // Looks up a static method of this class with the constantBootstrapType signature.
                linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(
                        ServerInfoPacket.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // stored and rethrown.
                linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
            } catch (java.lang.LinkageError err) {
                linked = CallSiteLinkage.keep(3, null, err);
            }
        }
        // get rethrows a stored error on every call instead of retrying the lookup.
        return (MethodHandle) linked.get();
    }

    private static String decryptString(final int header, final long key) {
        try {
            // The slot is header XOR the low 15 bits of key XOR 4228; for example, low bits 4096
            // with header 132 give 0x84 ^ 0x1000 ^ 0x1084 = 0.
            final int index = header ^ (int) (key & 0x7fffL) ^ 4228;

            // Decrypted once per index; later calls return the cached string.
            if (stringCache[index] == null) {
                Object[] cipherInfo;
                try {
                    // Cipher state is looked up by the current thread id and created on first use.
                    final Long threadId = Thread.currentThread().getId();
                    cipherInfo = (Object[])threadStates.get(threadId);
                    if (cipherInfo == null) {
                        cipherInfo = new Object[3];
                        cipherInfo[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[1] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[2] = new IvParameterSpec(new byte[8]);
                        threadStates.put(threadId, cipherInfo);
                    }
                } catch (final Exception e) {
                    throw new RuntimeException("", e);
                }

                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) keyBytes[i] = (byte) (key << i * 8 >>> 56);
                // The DES key comes from the caller's long in the same big-endian byte order as
                // the static block.
                final SecretKey secretKey = ((SecretKeyFactory)cipherInfo[1]).generateSecret(new DESKeySpec(keyBytes));

                ((Cipher)cipherInfo[0]).init(2, secretKey, (IvParameterSpec)cipherInfo[2]);

                final byte[] buffer = strings[index].getBytes("ISO-8859-1");
                stringCache[index] = decodeModifiedUtf(((Cipher)cipherInfo[0]).doFinal(buffer));
            }
            return stringCache[index];
        } catch (final Throwable thrown) {
            // Errors from the lookup, the cipher or an index outside 0..1 propagate unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked throwables pass without a
     * throws clause; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Single-assignment cells for linking results: slot 0 and slot 2 hold the two call sites, slot
     * 1 the call-site bootstrap handle, and slot 3 the constant bootstrap handle.
     */
    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int index, final Object value, final LinkageError error) {
            // compareAndSet keeps the first result, and returning the stored cell means threads
            // that race here all use the same one.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs a bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2].
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (java.lang.Error error) {
                // Errors pass through as they are; any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (java.lang.Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // identity on args[2] casts the bootstrap result to the requested class.
                    return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (final java.lang.Error ex) {
                throw ex;
            } catch (final java.lang.Throwable tr) {
                throw new BootstrapMethodError(tr);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            } else {
                // IncompatibleClassChangeError is the fallback when none of the three specific
                // checks below matches.
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }
                // The cause is the underlying cause when there is one, otherwise the reflective
                // exception itself.
                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by the call-site methods.
         */
        static <T extends Throwable> java.lang.RuntimeException pass(final java.lang.Throwable tr) throws T {
            throw (T) tr;
        }
    }

    /**
     * Builds a MutableCallSite whose first invocation runs constantBootstrap, which then replaces
     * the target.
     */
    private static java.lang.invoke.CallSite bootstrapCallSite(final java.lang.invoke.MethodHandles.Lookup caller, final java.lang.String name, final java.lang.invoke.MethodType type) {
        final MutableCallSite cs = new MutableCallSite(type);
        try {
            // Collects the call's own arguments, here header and key, into the trailing Object[]
            // parameter.
            final MethodHandle mh = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] data = new Object[3];
            data[0] = caller;
            data[1] = cs;
            data[2] = name;
            // The three values of data are inserted as the leading caller, site and name
            // arguments; explicitCastArguments adapts the result to the requested (int, long)
            // String type.
            cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, data), type));
        } catch (java.lang.Exception err) {
            // The message names the site and its type so a failed link can be traced.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), err);
        }
        return cs;
    }

    private static MethodType bootstrapType() {
        return (MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class));
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle used by both decrypt sites.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(
                        ServerInfoPacket.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError err) {
                linked = CallSiteLinkage.keep(1, null, err);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Both decrypt sites have this type, which invokeExact below must match exactly.
     */
    private static java.lang.invoke.MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static java.lang.String decryptSite0(final int header, final long key) {
        // Slot 0 holds this site; it is linked on first use and reused after that.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // site rejects a result whose target type differs from decryptType.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError err) {
                linked = CallSiteLinkage.keep(0, null, err);
            }
        }
        try {
            // header and key pass straight to the site's target, which decrypts on the first call
            // and returns the constant afterwards.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(header, key);
        } catch (final Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    private static java.lang.String decryptSite1(final int header, final long key) {
        // Same as decryptSite0 but uses slot 2, so each message has its own site and cache entry.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError err) {
                linked = CallSiteLinkage.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(header, key);
        } catch (final Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Lookup, site, name and collected arguments, matching constantBootstrap.
     */
    private static java.lang.invoke.MethodType constantBootstrapType() {
        return (MethodType.methodType(java.lang.Object.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, java.lang.String.class, java.lang.Object[].class));
    }

}
