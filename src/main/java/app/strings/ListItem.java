/*
 * Models a timed, typed entry with a priority and several flags. update counts the timeout down
 * and applies the effect of its ItemKind registry entry on the ticks that entry reports as due.
 * merge combines two entries, write and read round-trip the fields through a CompoundTag, and
 * toString builds display text. Tag keys, text pieces and the log message are stored as DES
 * ciphertext in a static table. Each one is fetched through a decryptSiteN method whose call site
 * is resolved once, decrypts on its first call and is then rebound to return the plain string.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListItem {
    /**
     * Index into ItemKind.registry. Every lookup by this value throws if it is outside the array.
     */
    private int type;
    /**
     * Remaining ticks. update decrements it, and the entry counts as active only while it is
     * positive.
     */
    private int timeout;
    private int priority;
    /**
     * merge can clear this flag but never set it.
     */
    private boolean forced;
    private boolean persistent;
    /**
     * No constructor sets this or dirty, so both start false, including in copies.
     */
    private boolean pinned;
    /**
     * Affects equals and toString, but write does not store it.
     */
    private boolean dirty;

    /**
     * Uses priority 0 and, through the next constructor, forced false and persistent true.
     */
    public ListItem(int type, int timeout) {
        this(type, timeout, 0);
    }

    public ListItem(int type, int timeout, int priority) {
        this(type, timeout, priority, false, true);
    }

    /**
     * No range checks are made here. A bad type only fails later, when the registry is indexed.
     */
    public ListItem(int type, int timeout, int priority, boolean forced, boolean persistent) {
        this.type = type;
        this.timeout = timeout;
        this.priority = priority;
        this.forced = forced;
        this.persistent = persistent;
    }

    /**
     * Copies five fields. pinned and dirty are not copied and start false whatever the base holds.
     */
    public ListItem(ListItem base) {
        this.type = base.type;
        this.timeout = base.timeout;
        this.priority = base.priority;
        this.forced = base.forced;
        this.persistent = base.persistent;
    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }

    public int getStrength() {
        return getPriority();
    }

    public int getTypeId() {
        return getType();
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean getForced() {
        return forced;
    }

    public boolean getPersistent() {
        return persistent;
    }

    public boolean getPinned() {
        return pinned;
    }

    public void setPinned(final boolean pinned) {
        this.pinned = pinned;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an out-of-range type, or NullPointerException if
     * the registry slot is empty.
     */
    public String getTypeName() {
        return ItemKind.registry[this.type].getDescriptionKey();
    }

    @Override
    public String toString() {
        // Per-method key. Each literal below XORs its own constant with this value, so the key
        // passed to decrypt is the site constant, the method constant and stringKey XORed
        // together.
        final long key = stringKey ^ (0xd65d1b6a27c607f6L ^ 0xd65d43ab2fdaae5cL);
        // A zero flag selects the short form without tags
        final int flags = Flags.value();
        String baseString = "";
        // Long form: the type name, a separator, priority+1, another separator, then the timeout.
        // For example, priority 2 with timeout 100 shows 3 and 100. Priority 0 falls through to
        // the short form even when flags are set.
        if (flags != 0 && getPriority() > 0) {
            baseString = this.getTypeName() +
                decryptSite0(1278806707 ^ 1278822440, 0xb2b583ccba5e4fabL ^ 0xc9d1d48e02f406a9L ^ key) +
                (this.getPriority() + 1) +
                decryptSite1(1125297043 ^ 1125309925, 0xdcbebd9f7ed2edacL ^ 0xc426b2bd87fd1046L ^ key) +
                this.getTimeout();
        } else {
            // Short form: the type name, one separator and the timeout.
            baseString = this.getTypeName() +
                decryptSite2(403719479 ^ 403703901, 0x721b9aa07c3bc10L ^ 0x565c5628780d7ae5L ^ key) +
                this.getTimeout();
        }
        // The dirty flag decides wrapping only when flags is zero. When flags is set, the registry
        // entry's isEnabled replaces it.
        boolean enclose = this.dirty;
        if (flags != 0) {
            if (this.dirty) {
                // The dirty and non-persistent markers are appended only when flags is nonzero.
                baseString += decryptSite3(1213461010 ^ 1213446727, 0x56eb9d9464aec641L ^ 0x6c5907680f1d058fL ^ key);
            }
            if (!this.persistent) {
                baseString += decryptSite4(-870939203 ^ -870930633, 0x6be13cfe1c1b54b7L ^ 0x168a269588787daeL ^ key);
            }
            enclose = ItemKind.registry[this.type].isEnabled();
        }
        // When enclose is true, the result is the text with fixed literals concatenated before and
        // after it.
        if (enclose) {
            return "" + baseString + "";
        }
        return baseString;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so a null argument returns false.
        if (!(obj instanceof ListItem)) {
            return false;
        }
        ListItem other = (ListItem) obj;
        // Compares type, priority, timeout, dirty and forced; persistent and pinned are ignored.
        // hashCode uses only type, so equal entries always hash alike.
        return (this.type == other.type &&
            this.priority == other.priority &&
            this.timeout == other.timeout &&
            this.dirty == other.dirty &&
            this.forced == other.forced);
    }

    /**
     * Stores five fields under encrypted key names and returns the same tag so calls can be
     * chained. Type and priority are narrowed to byte, so values outside -128..127 wrap; priority
     * 200, for example, is stored as -56. pinned and dirty are not written.
     */
    public CompoundTag write(CompoundTag tag) {
        final long key = stringKey ^ (0x24e2ee949a99e05cL ^ 0x24e2961d3eff3e4fL);
        tag.putByte(decryptSite6(1136599607 ^ 1136593299, 0x5cb6c34aa08f4780L ^ 0x4693714407f19009L ^ key), (byte)this.getType());
        tag.putByte(decryptSite7(1560630595 ^ 1560620611, 0xa8717783e096a2bL ^ 0x382a6e1620fc6d07L ^ key), (byte)this.getPriority());
        tag.putInt(decryptSite8(-988193469 ^ -988208161, 0xfafbeba26a3307e5L ^ 0x8b5997239c110558L ^ key), this.getTimeout());
        tag.putBoolean(decryptSite9(224845153 ^ 224853852, 0x103d3e10d72b18adL ^ 0x710ec2a49d3646b9L ^ key), this.getForced());
        tag.putBoolean(decryptSite10(-281131308 ^ -281144689, 0x8a62636346b8b032L ^ 0xe96fb06f2c209842L ^ key), this.getPersistent());
        return tag;
    }

    /**
     * Folds another entry into this one in place; other is only read.
     */
    public void merge(ListItem other) {
        final long key = stringKey ^ (0x5ded90c8fafb7290L ^ 0x5dedc49966015004L);
        // A type mismatch only logs a warning, and the merge goes on.
        if (this.type != other.type) {
            LOGGER.warn(decryptSite5(884429291 ^ 884418174, 0x205f4ae8c014cdd3L ^ 0x4eaa27f68f15baefL ^ key));
        }
        // A higher priority wins outright, timeout included, even if that timeout is shorter. For
        // example, this p1/t600 merged with other p2/t100 becomes p2/t100.
        if (other.priority > this.priority) {
            this.priority = other.priority;
            this.timeout = other.timeout;
        } else if (other.priority == this.priority && this.timeout < other.timeout) {
            this.timeout = other.timeout;
        }
        else if (!other.forced && this.forced) {
            this.forced = other.forced;
        }
        // persistent is always copied from other, whichever branch ran.
        this.persistent = other.persistent;
    }

    /**
     * Rebuilds an entry written by write, or returns null when the stored type has no registry
     * entry. Callers must handle null.
     */
    public static ListItem read(CompoundTag tag) {
        final long key = stringKey ^ (0x3a10a0b61dfda365L ^ 0x3a10a19be378968bL);
        final byte typeId = tag.getByte(decryptSite11(-1034215821 ^ -1034214026, 0x11dff42530ecb34dL ^ 0x4d80035c279b9f92L ^ key));
        // getByte is signed, so negative ids are rejected alongside ids past the end of the
        // registry.
        if (typeId < 0 || typeId >= ItemKind.registry.length) {
            return null;
        }
        if (ItemKind.registry[typeId] == null) {
            return null;
        }
        final byte priority = tag.getByte(decryptSite12(-901065871 ^ -901074347, 0xb20c3e7c2cf23332L ^ 0xce09a61e86d545cfL ^ key));
        final int timeout = tag.getInt(decryptSite13(978539058 ^ 978542396, 0x6e658b93d0d150b8L ^ 0x4a3a23e22c704a64L ^ key));
        final boolean forced = tag.getBoolean(decryptSite14(1704800591 ^ 1704817975, 0xdb02216a52a05768L ^ 0xce326e1210ee04ceL ^ key));
        // Defaults to true, matching the shorter constructors, when the key is missing or has a
        // different tag type.
        boolean persistent = true;
        if (tag.contains(decryptSite15(-1269546749 ^ -1269546375, 0xa06416303f9eee83L ^ 0xf68cb290856ffa2cL ^ key), 1)) {
            persistent = tag.getBoolean(decryptSite16(887468892 ^ 887468070, 0xcf55b666f02fcb77L ^ 0x99bd12c64adedfd8L ^ key));
        }
        // The byte priority widens to int with its sign kept. pinned and dirty start false.
        return new ListItem(typeId, timeout, priority, forced, persistent);
    }

    private int decrementTimeout() {
        return --this.timeout;
    }

    /**
     * Returns whether the entry is still active after this tick. For example, timeout 1 may apply
     * the effect, drops to 0 and returns false. A timeout of 0 or less does nothing and returns
     * false.
     */
    public boolean update(LivingEntity entity) {
        if (this.timeout > 0) {
            // isTickDue receives the timeout before it is decremented.
            if (ItemKind.registry[this.type].isTickDue(this.timeout, this.priority)) {
                this.applyTo(entity);
            }
            this.decrementTimeout();
        }
        return this.timeout > 0;
    }

    /**
     * Applies the kind's effect once at the current priority, but only while the timeout is
     * positive.
     */
    public void applyTo(LivingEntity entity) {
        if (this.timeout <= 0) {
            return;
        }
        ItemKind.registry[this.type].applyLevelEffect(entity, this.priority);
    }

    @Override
    public int hashCode() {
        return this.type;
    }

    /**
     * Per-site ciphertext, produced by the static initializer from its own decryption pass. It
     * shares indexes with decodedStrings.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache of plain strings. A null slot means the entry has not been decrypted yet.
     */
    private static final String[] decodedStrings;

    // Decrypts the string table entry selected by the index and key, caching the result
    private static String decrypt(int i, long secret) {
        try {
            // Unscrambles the caller's index using the low 15 bits of the secret, so the index and
            // the key have to match.
            i ^= (int) (secret & 0x7FFF) ^ 0x5C21;
            // Once a slot is filled, later calls return it without touching the cipher.
            if (decodedStrings[i] == null) {
                // Cipher objects hold state between init and doFinal, so each thread keeps its own
                // set, keyed by thread id.
                Object[] cache = (Object[]) threadParams.get(Thread.currentThread().getId());
                if (cache == null) {
                    try {
                        final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                        final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
                        cache = new Object[] { decipher, keyFactory, iv };
                        threadParams.put(Thread.currentThread().getId(), cache);
                    } catch (final Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                final Cipher decipher = (Cipher) cache[0];
                final SecretKeyFactory keyFactory2 = (SecretKeyFactory) cache[1];
                final IvParameterSpec iv2 = (IvParameterSpec) cache[2];
                // Splits the 64-bit secret big-endian into eight key bytes. For example,
                // 0x0102030405060708 becomes the bytes 01 through 08.
                final byte[] key = new byte[8];
                key[0] = (byte)(secret >>> 56);
                for (int j = 1; j < 8; ++j) {
                    key[j] = (byte)(secret << j * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(key);
                final SecretKey k = keyFactory2.generateSecret(keySpec);
                // Mode 2 is Cipher.DECRYPT_MODE.
                decipher.init(2, k, iv2);
                // ISO-8859-1 maps each char 0-255 to exactly one byte, so the ciphertext bytes
                // come back unchanged.
                final byte[] encodedString = encodedStrings[i].getBytes("ISO-8859-1");
                decodedStrings[i] = decodeChars(decipher.doFinal(encodedString));
            }
            return decodedStrings[i];
        } catch (final Throwable t) {
            // Rethrows any throwable, checked ones included, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    // Turns the decrypted bytes into chars, reading one to three bytes per char
    private static String decodeChars(final byte[] byteArray) {
        // i counts chars written; it is at most the byte count, so the char array never overflows.
        int i = 0;
        final char[] achar = new char[byteArray.length];
        for (int j = achar.length, k = 0; k < j; ++k) {
            final int i2;
            // Bytes below 192, continuation bytes 0x80-0xBF included, become one char each.
            if ((i2 = (byteArray[k] & 0xFF)) < 192) {
                achar[i++] = (char)i2;
            }
            else if (i2 < 224) {
                // Two-byte form: five bits from the lead byte, six from the next. For example, C3
                // A9 gives 0xE9.
                char c = (char)(((i2 & 0x1F) << 6) | (byteArray[++k] & 0x3F));
                achar[i++] = c;
            }
            else if (k < j - 2) {
                char c = (char)((i2 & 0xF) << 12);
                char c2 = (char)(c | (byteArray[++k] & 0x3F) << 6);
                c = (char)(c2 | (byteArray[++k] & 0x3F));
                achar[i++] = c;
            }
        }
        return new String(achar, 0, i);
    }

    /**
     * Maps thread id to an array of Cipher, SecretKeyFactory and IvParameterSpec, in that order,
     * as decrypt reads it.
     */
    private static final Map threadParams;
    /**
     * Set by its initializer before the static block below runs, because static initializers run
     * in textual order. Every key in this class derives from it.
     */
    private static final long stringKey = Bootstrap3.create(0x97610eeb73ed14e2L ^ 0xeebf018ed2ff8cc1L,
            0x3a22f3af834bdfafL ^ 0x19a31c993465b524L, MethodHandles.lookup().lookupClass())
            .derive(0xff6edab5fc071282L ^ 0xff6e7fa5cba0d9edL);
    private static final Logger LOGGER;

    static {
        try {
            threadParams = new HashMap(13);
            // Key for the table-wide pass; its bytes are built big-endian, just as decrypt does.
            final long k = stringKey ^ 0x000075EE78A625D5L;
            final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            decipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte)(k >>> 56), (byte)(k << 8 >>> 56), (byte)(k << 16 >>> 56), (byte)(k << 24 >>> 56), (byte)(k << 32 >>> 56), (byte)(k << 40 >>> 56), (byte)(k << 48 >>> 56), (byte)(k << 56 >>> 56) })), new IvParameterSpec(new byte[8]));
            // Sixteen slots, the same size as decodedStrings.
            final String[] list = new String[16];
            int i = 0;
            // Two segments of encrypted chunks; each later chunk length is the char before it
            String s = "";
            int length = s.length();
            // The first chunk of each segment has a fixed length. Every later chunk takes its
            // length from the char just before it, which ++index skips.
            int chunk = 32;
            int index = -1;
            boolean lastSegment = false;
            while (true) {
                // Trace: index -1 and chunk 32 read chars 0-31, and index becomes 32. If 32 is
                // inside the string, chunk is set to charAt(32) and the next read starts at 33.
                final String part = s.substring(++index, index + chunk);
                // This first pass produces the ciphertext that decrypt later decrypts a second
                // time, with the per-site key.
                list[i++] = decodeChars(decipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((index += chunk) < length) {
                    chunk = s.charAt(index);
                    continue;
                }
                // After the second segment the loop stops. Otherwise it resets for that segment,
                // whose first chunk length is 24.
                if (lastSegment) {
                    break;
                }
                lastSegment = true;
                s = "";
                length = s.length();
                chunk = 24;
                index = -1;
            }
            encodedStrings = list;
            decodedStrings = new String[16];
            // Created inside the try, so a logger failure also surfaces through sneakyThrow.
            LOGGER = LogManager.getLogger();
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a site of type (int,long)String. Its first target collects both arguments into an
     * Object[], prepends caller, site and name, and passes them to bootstrapConstant;
     * explicitCastArguments adapts the Object return to String.
     */
    private static CallSite bootstrapSite(final Lookup caller, final String invokedName, final MethodType invokedType) {
        final MutableCallSite site = new MutableCallSite(invokedType);
        try {
            final Object[] parms = { caller, site, invokedName };
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapConstantHandle().asCollector((Class)Object[].class, invokedType.parameterCount()), 0, parms), invokedType));
        } catch (final Exception ex) {
            throw new RuntimeException("" + "" + invokedName + "" + invokedType.toString(), ex);
        }
        return site;
    }

    /**
     * value[0] is the index and value[1] the key. The site is then rebound to a constant that
     * ignores both arguments, so later calls skip decrypt entirely.
     */
    private static Object bootstrapConstant(final Lookup caller, final MutableCallSite site, final String invokedName, final Object[] value) {
        final String v = decrypt((Integer)value[0], (Long)value[1]);
        site.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, v), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return v;
    }

    private static MethodType bootstrapConstantType() {
        return MethodType.methodType((Class)Object.class, new Class[] { Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Looks up the bootstrapConstant handle once and caches it in cell 0. A lookup failure is
     * stored as a LinkageError, so every later call rethrows that same error.
     */
    private static MethodHandle bootstrapConstantHandle() {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                return (MethodHandle) ListItem.CallSiteLinkage.keep(0, (Object)MethodHandles.lookup().findStatic(ListItem.class, "", bootstrapConstantType()), (LinkageError)null).get();
            } catch (final ReflectiveOperationException ex) {
                return (MethodHandle) ListItem.CallSiteLinkage.keep(0, (Object)null, ListItem.CallSiteLinkage.failure(ex)).get();
            }
            catch (final LinkageError error) {
                return (MethodHandle) ListItem.CallSiteLinkage.keep(0, (Object)null, error).get();
            }
        }
        return (MethodHandle)link.get();
    }

    private static MethodType bootstrapSiteType() {
        return MethodType.methodType((Class)CallSite.class, new Class[] { Lookup.class, String.class, MethodType.class });
    }

    /**
     * Same caching as bootstrapConstantHandle, but for bootstrapSite, in cell 2.
     */
    private static MethodHandle bootstrapSiteHandle() {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                return (MethodHandle) ListItem.CallSiteLinkage.keep(2, (Object)MethodHandles.lookup().findStatic(ListItem.class, "", bootstrapSiteType()), (LinkageError)null).get();
            } catch (final ReflectiveOperationException ex) {
                return (MethodHandle) ListItem.CallSiteLinkage.keep(2, (Object)null, ListItem.CallSiteLinkage.failure(ex)).get();
            }
            catch (final LinkageError error) {
                return (MethodHandle) ListItem.CallSiteLinkage.keep(2, (Object)null, error).get();
            }
        }
        return (MethodHandle)link.get();
    }

    /**
     * Used for the first separator in toString's long form. It resolves its call site once into
     * cell 1 and then invokes the site's target, which decrypts the first time and returns the
     * cached constant after that.
     */
    private static String decryptSite0(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(1);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(1, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(1, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            // invokeExact needs the exact (int,long)String type, which CallSiteLinkage.site has
            // already checked.
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            // Passes any failure through unchanged, checked exceptions included.
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Second separator in the long form. Same pattern as decryptSite0, in cell 3.
     */
    private static String decryptSite1(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(3);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(3, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(3, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Separator in the short form, in cell 4.
     */
    private static String decryptSite2(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(4);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(4, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(4, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Dirty marker appended by toString, in cell 5.
     */
    private static String decryptSite3(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(5);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(5, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(5, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Non-persistent marker appended by toString, in cell 6.
     */
    private static String decryptSite4(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(6);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(6, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(6, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Warning text logged by merge, in cell 7.
     */
    private static String decryptSite5(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(7);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(7, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(7, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for type in write, in cell 8. read fetches the same key from its own site.
     */
    private static String decryptSite6(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(8);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(8, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(8, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for priority in write, in cell 9.
     */
    private static String decryptSite7(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(9);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(9, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(9, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for timeout in write, in cell 10.
     */
    private static String decryptSite8(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(10);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(10, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(10, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for forced in write, in cell 11.
     */
    private static String decryptSite9(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(11);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(11, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(11, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for persistent in write, in cell 12.
     */
    private static String decryptSite10(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(12);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(12, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(12, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for type in read, in cell 13.
     */
    private static String decryptSite11(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(13);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(13, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(13, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for priority in read, in cell 14.
     */
    private static String decryptSite12(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(14);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(14, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(14, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for timeout in read, in cell 15.
     */
    private static String decryptSite13(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(15);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(15, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(15, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Tag key for forced in read, in cell 16.
     */
    private static String decryptSite14(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(16);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(16, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(16, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Key passed to tag.contains when read checks for persistent, in cell 17.
     */
    private static String decryptSite15(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(17);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(17, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(17, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Key used to read persistent once it is present, in cell 18.
     */
    private static String decryptSite16(final int obj, final long obf) {
        final ListItem.CallSiteLinkage link = ListItem.CallSiteLinkage.cells.get(18);
        CallSite site = null;
        if (link == null) {
            try {
                site = (CallSite) ListItem.CallSiteLinkage.keep(18, ListItem.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null).get();
            }
            catch (final LinkageError error) {
                site = (CallSite) ListItem.CallSiteLinkage.keep(18, (Object)null, error).get();
            }
        }
        else {
            site = (CallSite)link.get();
        }
        try {
            return (String)site.getTarget().invokeExact(obj, obf);
        }
        catch (final Throwable t) {
            throw ListItem.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Shared type of every decrypt site. CallSiteLinkage.site checks a site's target against this
     * type.
     */
    private static MethodType decryptType() {
        return MethodType.methodType((Class)String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Generic erasure drops the cast, so any throwable escapes without a throws clause. Its return
     * type lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it. cells has 19 slots: 0
     * holds the constant handle, 2 the site handle, and 1 and 3-18 the decrypt sites.
     */
    private static final class CallSiteLinkage
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<ListItem.CallSiteLinkage> cells;

        static {
            cells = new AtomicReferenceArray<ListItem.CallSiteLinkage>(19);
        }

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever result arrives first; a later caller gets the stored
         * entry, not its own.
         */
        static ListItem.CallSiteLinkage keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new ListItem.CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored failure is rethrown on every access instead of retrying the resolution.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type. The result must be a CallSite whose
         * target type equals args[2]. Errors pass through, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle original, final Object... args) {
            try {
                final Object result = original.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup. It invokes the
         * bootstrap and casts the result through the identity handle of the class in args[2].
         */
        static Object constant(final MethodHandle original, final Object... args) {
            try {
                if (original.type().parameterCount() < 2 || original.type().parameterType(0) != Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(original.invokeWithArguments(args));
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective exception into a LinkageError. An existing LinkageError cause is
         * returned as it is; otherwise the type is picked by exception kind, falling back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            linkage.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkage;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, reachable from the decrypt sites.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
