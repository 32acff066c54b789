/*
 * Pings the server described by the owner's info on whatever thread runs it. On failure it writes
 * a fixed timestamp and a dark red message into that info. The messages are kept encrypted: the
 * static block decrypts a packed data string into a table of entries, and decryptString decrypts
 * one entry by index and key and caches the result. decryptLinked0 and decryptLinked1 reach
 * decryptString through a mutable call site that bootstrap builds, which after its first call is
 * rebound to return the string directly. LinkageCell keeps each handle or site it looked up, or
 * the error met while doing so.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class RefreshTask2 implements Runnable {
    private static boolean assertionsOff;
    /**
     * A filled slot is returned as it is, with no second decryption.
     */
    private static final String[] decryptedStrings;
    /**
     * A Cipher holds state from init to doFinal, so each thread id gets its own array of cipher,
     * key factory and IV.
     */
    private static final Map threadCallCache;
    /**
     * The node whose renderer's pinger and whose info run uses, reached through SyncNode's access
     * methods.
     */
    final SyncNode owner;
    /**
     * Computed once at class load from Bootstrap3; the static block and run each mix it with a
     * constant to get their long.
     */
    private static final long key = Bootstrap3.create(0xaf092ebab7071390L ^ 0xd0cea331892d5fe8L, 0x8a24c9e4d0bd589aL ^ 0xba3580f3ee1d04bdL, MethodHandles.lookup().lookupClass()).scale(0x604032f6fcf5fa65L ^ 0x60408639f883ff2fL);
    /**
     * Set by the static block to the decrypted chunks of the data string, in order, which
     * decryptString reads by index.
     */
    private static final String[] encryptedStrings;

    /**
     * This is the target that bootstrap installs, so it runs on the first call at a site, with the
     * lookup, site and name already in front.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        // The site's own int and long arrive gathered in the arguments array and are passed on to
        // decryptString.
        String value = RefreshTask2.decryptString((int)(arguments)[(int)((long)-2065709656 ^ -2065709656)], (long)(arguments)[(int)((long)-1206533169 ^ -1206533170)]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class<?>[] droppedTypes = new Class[(int)((long)2063658226 ^ 2063658224)];
        droppedTypes[(int)((long)1749670800 ^ 1749670800)] = Integer.TYPE;
        droppedTypes[(int)((long)855394529 ^ 855394528)] = Long.TYPE;
        // The site is rebound to a constant that drops the int and long, so later calls return
        // value without decrypting; this first call returns value itself.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int)((long)-217306551 ^ -217306551), droppedTypes));
        return value;
    }

    private static String decryptString(int n, long l) {
        try {
            Object[] global;
            // The table index is n XORed with the low bits of l and a fixed mask, so the same n
            // with a different l picks a different entry.
            int index = n ^ (int)(l & (0xa5f355135c10a5c1L ^ 0xa5f355135c10da3eL)) ^ (int)((long)-655710768 ^ -655717824);
            if (RefreshTask2.decryptedStrings[index] == null) {
                block6 : {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        // The thread's cipher objects are reused when present; otherwise they are
                        // created once and stored under its id.
                        Object[] cached = (Object[])threadCallCache.get(threadId);
                        if (cached != null) {
                            global = cached;
                            break block6;
                        }
                        global = new Object[(int)((long)1273409551 ^ 1273409548)];
                        global[(int)((long)-1179892389 ^ -1179892389)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        global[(int)((long)632751317 ^ 632751316)] = SecretKeyFactory.getInstance("DES");
                        global[(int)((long)-1586096650 ^ -1586096652)] = new IvParameterSpec(new byte[(int)((long)-1080732505 ^ -1080732497)]);
                        threadCallCache.put(threadId, global);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Each key byte is cut from l by shifting it left by an amount that grows with the
                // byte's index and then right, so the key depends only on l.
                byte[] keyBytes = new byte[(int)((long)594254738 ^ 594254746)];
                keyBytes[(int)((long)220985593 ^ 220985593)] = (byte)(l >>> (int)((long)-362350946 ^ -362350938));
                int n3 = (int)((long)1151142088 ^ 1151142089);
                while (n3 < (int)((long)-1271614929 ^ -1271614937)) {
                    keyBytes[n3] = (byte)(l << n3 * (int)((long)-189197990 ^ -189197998) >>> (int)((long)811839395 ^ 811839387));
                    ++n3;
                    if (!assertionsOff) continue;
                    throw null;
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)global[(int)((long)-636931628 ^ -636931627)]).generateSecret(keySpec);
                ((Cipher)global[(int)((long)-1617674827 ^ -1617674827)]).init((int)((long)1949861169 ^ 1949861171), secretKey, (IvParameterSpec)global[(int)((long)-469806357 ^ -469806359)]);
                // ISO-8859-1 maps each char below 256 to one byte, so chars that stand for bytes
                // come back as those same bytes.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                // The plaintext bytes become text through bytesToString, not through a charset.
                RefreshTask2.decryptedStrings[index] = RefreshTask2.bytesToString(((Cipher)global[(int)((long)-534949660 ^ -534949660)]).doFinal(encrypted));
            }
            return RefreshTask2.decryptedStrings[index];
        }
        catch (Throwable throwable) {
            // rethrow lets checked exceptions, such as the cipher's padding failure, leave this
            // method without a throws clause.
            throw RefreshTask2.rethrow(throwable);
        }
    }

    static {
        try {
            threadCallCache = new HashMap((int)((long)-1204980420 ^ -1204980431));
            // This cipher's key comes from the class key mixed with a constant, and its bytes are
            // laid out in the same way as in decryptString.
            long l = key ^ (0xed1ee4fa25e8251bL ^ 0xed1ec5e3dbf552ccL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)1721208386 ^ 1721208384);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)((long)55420159 ^ 55420151)];
            keyBytes[(int)((long)1842137430 ^ 1842137430)] = (byte)(l >>> (int)((long)1832173163 ^ 1832173139));
            int n3 = (int)((long)579612288 ^ 579612289);
            while (n3 < (int)((long)-1832768659 ^ -1832768667)) {
                keyBytes[n3] = (byte)(l << n3 * (int)((long)1169993300 ^ 1169993308) >>> (int)((long)1682679929 ^ 1682679873));
                ++n3;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-2003429957 ^ -2003429965)]));
            String[] strings = new String[(int)((long)-594681123 ^ -594681121)];
            int count = (int)((long)1804573413 ^ 1804573413);
            String data = "";
            int length = data.length();
            // The data is a run of chunks: the first chunk has a fixed length, and each later
            // chunk comes after one char whose value is that chunk's length.
            int chunkLength = (int)((long)-1523428827 ^ -1523428843);
            int offset = (int)((long)-727417026 ^ 727417025);
            while (true) {
                // Each pass first moves offset on by one char, past the length char that comes
                // before a later chunk.
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int step = (int)((long)648611837 ^ -648611838);
                if (assertionsOff) {
                    throw null;
                }
                // Each chunk is decrypted, interned and stored in order, so its place in the table
                // is the index that decryptString uses.
                String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                strings[count++] = value;
                // The loop ends once offset reaches the end of data; otherwise the char at offset
                // gives the next chunk's length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(offset);
                if (assertionsOff) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // The cache starts empty, and decryptString fills it slot by slot.
            decryptedStrings = new String[(int)((long)870427082 ^ 870427080)];
            if (assertionsOff) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw RefreshTask2.rethrow(throwable);
        }
    }

    /**
     * bootstrapString's handle gathers the site's own arguments into an Object array and gets
     * lookup, the site and the name fixed in front. It is then cast to the site's type, so the
     * first call at the site runs bootstrapString.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = RefreshTask2.bootstrapStringHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] leadingArguments = new Object[(int)((long)1132499015 ^ 1132499012)];
            leadingArguments[(int)((long)-415116277 ^ -415116277)] = lookup;
            leadingArguments[(int)((long)1460581463 ^ 1460581462)] = mutableCallSite;
            leadingArguments[(int)((long)-1341381371 ^ -1341381369)] = string;
            methodHandle = MethodHandles.insertArguments(methodHandle, (int)((long)1087629074 ^ 1087629074), leadingArguments);
            // explicitCastArguments turns bootstrapString's Object result into the String that the
            // site type declares.
            methodHandle = MethodHandles.explicitCastArguments(methodHandle, methodType);
            mutableCallSite.setTarget(methodHandle);
        }
        catch (Exception exception) {
            throw new RuntimeException("" + " : " + string + " : " + methodType.toString(), exception);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }

    // Decodes modified UTF-8 style bytes (1 to 3 bytes per char) into a string
    private static String bytesToString(byte[] bytes) {
        // n counts the chars written, which can be fewer than the bytes, since a multi-byte
        // sequence makes one char; only the first n go into the string.
        int n = (int)((long)1633104344 ^ 1633104344);
        int n2 = bytes.length;
        char[] chars = new char[n2];
        int n3 = (int)((long)-161021942 ^ -161021942);
        while (n3 < n2) {
            int n4;
            // The lead byte sets the width: a one-byte char is its own value, a two-byte char
            // joins the lead's low bits with the next byte, and a three-byte char joins bits from
            // three bytes.
            if ((n4 = bytes[n3] & (int)((long)1760541569 ^ 1760541566)) < (int)((long)-1970736522 ^ -1970736458)) {
                chars[n++] = (char)n4;
                if (assertionsOff) {
                    throw null;
                }
            } else if (n4 < (int)((long)1514019422 ^ 1514019518)) {
                char c = (char)((n4 & (int)((long)-192563341 ^ -192563348)) << (int)((long)227509624 ^ 227509630) | bytes[++n3] & (int)((long)-644443355 ^ -644443366));
                chars[n++] = c;
                if (assertionsOff) {
                    throw null;
                }
            } else {
                // A three-byte lead with too few bytes after it writes no char and is passed over.
                if (n3 < n2 - (int)((long)-933580075 ^ -933580073)) {
                    char c = (char)((n4 & (int)((long)-2025540312 ^ -2025540313)) << (int)((long)-1364834384 ^ -1364834372) | (bytes[++n3] & (int)((long)405606767 ^ 405606736)) << (int)((long)-755291373 ^ -755291371) | bytes[++n3] & (int)((long)780524503 ^ 780524520));
                    chars[n++] = c;
                }
            }
            ++n3;
            if (!assertionsOff) continue;
            throw null;
        }
        return new String(chars, (int)((long)-737986394 ^ -737986394), n);
    }

    RefreshTask2(SyncNode syncNode) {
        this.owner = syncNode;
    }

    @Override
    public void run() {
        long l = key ^ (0x18f76eb754bc4915L ^ 0x18f703f02de2a6ffL);
        try {
            // Only failures write to the info here; on success the info is left to whatever ping
            // does with it.
            SyncNode.accessRenderer(this.owner).getPinger().ping(SyncNode.accessInfo(this.owner));
        }
        catch (UnknownHostException unknownHostException) {
            SyncNode.accessInfo(this.owner).timestamp = 0x15d2310b1c4205dfL ^ 0xea2dcef4e3bdfa20L;
            // An unknown host gets its own message from decryptLinked0 and a fixed timestamp.
            SyncNode.accessInfo(this.owner).alias = ChatFormat.DARK_RED + RefreshTask2.decryptLinked0((int)((long)-87239329 ^ -87244342), 0xbf98c0f1f4c9965aL ^ 0x929bac01045ad97cL ^ l);
            if (assertionsOff) {
                throw null;
            }
            return;
        }
        catch (Exception exception) {
            SyncNode.accessInfo(this.owner).timestamp = 0x28ee4fbfc4dd8da8L ^ 0xd711b0403b227257L;
            // Any other exception gets a second message, from decryptLinked1, with its own fixed
            // timestamp.
            SyncNode.accessInfo(this.owner).alias = ChatFormat.DARK_RED + RefreshTask2.decryptLinked1((int)((long)1887933973 ^ 1887960611), 0xd794182b1ba86ebdL ^ 0xb507fb6b82735d39L ^ l);
            return;
        }
        if (assertionsOff) {
            throw null;
        }
    }

    /**
     * The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException return
     * type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Cell 0 keeps the handle of the method with bootstrapStringType's signature. A lookup failure
     * is stored as a LinkageError, which get rethrows on every later call.
     */
    private static MethodHandle bootstrapStringHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(RefreshTask2.class, "", RefreshTask2.bootstrapStringType());
                linkageCell = LinkageCell.keep(0, methodHandle, null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(0, null, LinkageCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    private static MethodType bootstrapStringType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 1 keeps the site that bootstrap made for this method, so the call through its target
     * decrypts only the first time.
     */
    private static String decryptLinked0(int n, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                MethodHandle methodHandle = RefreshTask2.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String string = "";
                MethodType methodType = RefreshTask2.decryptType();
                Object object = LinkageCell.site(methodHandle, (Object)lookup, (Object)string, (Object)methodType);
                linkageCell = LinkageCell.keep(1, (Object)object, null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)linkageCell.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 2 keeps the bootstrap handle that both decryptLinked methods use to build their sites.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(RefreshTask2.class, "", RefreshTask2.bootstrapType());
                linkageCell = LinkageCell.keep(2, methodHandle, null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(2, null, LinkageCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * This works like decryptLinked0 but uses cell 3, so it has a site of its own and keeps a
     * constant of its own.
     */
    private static String decryptLinked1(int n, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                MethodHandle methodHandle = RefreshTask2.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = RefreshTask2.decryptType();
                Object object = LinkageCell.site(methodHandle, (Object)lookup, (Object)"", (Object)methodType);
                linkageCell = LinkageCell.keep(3, (Object)object, null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)linkageCell.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * There is one slot per handle or site, indexed 0 to 3, and each holds either the value or the
     * LinkageError met while making it.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        LinkageCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static LinkageCell keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet keeps whichever cell was stored first when threads race. The stored
            // cell is returned rather than the new one, so all callers get the same handle or
            // error.
            cells.compareAndSet(n, null, new LinkageCell(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
         * arguments[2], the requested type. Errors pass through, and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object object = methodHandle.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first, runs it, and casts
         * the result to the class in arguments[2] through an identity handle.
         */
        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>)arguments[2];
                return MethodHandles.identity(type).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise access, method
         * and field failures get their matching error and anything else gets
         * IncompatibleClassChangeError, caused by the original cause or by the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            error.initCause(reflectiveOperationException.getCause() == null ? (Throwable)reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as rethrow, used for failures when calling a linked site.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

}
