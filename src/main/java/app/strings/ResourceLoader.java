/*
 * Keeps a map from path to ResourceName built from resource packs, remembers a selected path, and
 * on reload hands a default key plus the selected one to a shared Translator2 and then refreshes
 * Translations. Fixed strings are held in a DES-encrypted table that the static initializer fills;
 * each one is decoded once, on first use, through a call site that is linked lazily and then
 * returns a constant. Each instance method XORs the class-wide seed with its own constants and
 * passes that key down through decryptFirst to decryptSixth and on to decryptString. Until
 * loadEntries fills the map, getSelectedEntry returns null and getSortedEntries is empty.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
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
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceLoader implements ReloadListener
{
    /**
     * Class-wide seed from Bootstrap3 for this class. The static initializer and each instance
     * method XOR it with local constants to get the key they pass on, so it must be assigned
     * before the static block below reads it; textual order guarantees that.
     */
    private static final long seed = Bootstrap3.forClass(0x9db2c9493580bba0L ^ 0xe9210fd29f1e1eafL,
            0x5e5de91d3320b2e0L ^ 0xd9264ec24d6ba608L, MethodHandles.lookup().lookupClass())
            .derive(0x59e7d26aef7d82a5L ^ 0x59e7a9284dc99f41L);
    protected static final Translator2 translator;
    private static final Logger log;
    private static final String[] stringTable;
    /**
     * Memo for decryptString, parallel to stringTable: a slot stays null until its string is first
     * decoded, and after that the cached value is returned.
     */
    private static final String[] decodedStrings;
    /**
     * When this public flag is true, every guard that tests it throws a NullPointerException
     * through throw null, including the guards inside the static initializer and the string
     * decoder.
     */
    public static boolean assertionsDisabled;
    /**
     * Keyed by ResourceName.getPath(). loadEntries rebuilds it from scratch, and getSelectedEntry
     * and getSortedEntries only read it.
     */
    private Map entries = Maps.newHashMap();
    private final GsonRegistry source;
    /**
     * A path, not an entry; it is resolved against entries only when getSelectedEntry runs, so it
     * may name a path that no pack supplies.
     */
    private String selectedKey;

    // decrypts the string table, then sets up the logger and the translator
    static {
        try {
            long key = ResourceLoader.seed ^ (0xe9bab8536a7d14b6L ^ 0xe9baeb96366de521L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The long key is split big-endian into eight bytes: byte 0 is the top 8 bits, and
            // byte i is (key << 8i) >>> 56. For i = 1, shifting left by 8 drops the top byte, and
            // >>> 56 then keeps what were bits 48 to 55.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
            {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            // CBC needs an eight-byte IV; the same IV is used for every chunk because the cipher
            // is reinitialised only here.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] table = new String[5];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunk = 16;
            // pos starts at -1 because each pass increments it before slicing, so the first chunk
            // starts at index 0 and uses the preset length in chunk.
            int pos = -1;
            chunks:
            while (true)
            {
                pos++;
                String part = data.substring(pos, pos + chunk);
                // stage -1 handles the first data string. When that string is used up, the default
                // branch loads a second string and stage becomes 0 for it.
                int stage = -1;
                if (assertionsDisabled)
                {
                    throw null;
                }
                do
                {
                    // Each chunk is decrypted separately, then decoded from modified UTF-8 and
                    // interned; table grows by one entry per chunk, in order.
                    String decoded = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (stage)
                    {
                        case 0:
                            table[count++] = decoded;
                            // Trace: with chunk 16 and pos 0, this pos becomes 16; if 16 < length,
                            // charAt(16) gives the next chunk length, and the following pos++
                            // makes that chunk start at 17, just after its length char.
                            if ((pos += chunk) < length)
                            {
                                chunk = data.charAt(pos);
                                if (assertionsDisabled)
                                {
                                    throw null;
                                }
                                break;
                            }
                            // Reached only after the last chunk of the second data string;
                            // stringTable and decodedStrings must exist before log and translator
                            // are set, since these statics are final and assigned exactly once
                            // here.
                            stringTable = table;
                            decodedStrings = new String[5];
                            if (assertionsDisabled)
                            {
                                throw null;
                            }
                            log = LogManager.getLogger();
                            translator = new Translator2();
                            break chunks;
                        default:
                            table[count++] = decoded;
                            if ((pos += chunk) < length)
                            {
                                chunk = data.charAt(pos);
                                if (assertionsDisabled)
                                {
                                    throw null;
                                }
                                continue chunks;
                            }
                            // The first string is used up: switch to the second string with a
                            // preset first chunk length of 88, and fall through so that pos++ and
                            // the slice below start it at index 0.
                            data = "";
                            length = "".length();
                            chunk = 88;
                            pos = -1;
                            break;
                    }
                    pos++;
                    part = data.substring(pos, pos + chunk);
                    stage = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable t) {
            // rethrow throws the original Throwable unchanged, checked ones included, instead of
            // wrapping it.
            throw rethrow(t);
        }
    }

    /**
     * Per-thread cipher objects for decryptString, keyed by Thread id. It is declared after the
     * static block, so it is assigned only after that block finishes, and that block must not call
     * decryptString.
     */
    private static final Map cipherCache = new HashMap(13);

    public ResourceLoader(GsonRegistry source, String selectedKey)
    {
        this.source = source;
        this.selectedKey = selectedKey;
        // Every instance installs the same static translator as the Strings2 delegate, so the last
        // constructed instance has no effect beyond the first.
        Strings2.setDelegate(translator);
    }

    /**
     * Works out the table slot from the caller's arguments as ext ^ (key & 0x7fff) ^ 23694, so ext
     * and the low 15 bits of key together choose the index. The first request for a slot decrypts
     * stringTable[index] with the full 64-bit key and stores the result; later requests return the
     * stored string.
     */
    private static String decryptString(int ext, long key)
    {
        try {
            int index = ext ^ (int) (key & 0x7fffL) ^ 23694;
            if (ResourceLoader.decodedStrings[index] == null)
            {
                Object[] cached;
                lookup:
                {
                    try {
                        long threadId = Thread.currentThread().getId();
                        // Each thread keeps its own Cipher, key factory and IV so that init and
                        // doFinal calls from different threads do not share one Cipher object.
                        cached = (Object[]) ResourceLoader.cipherCache.get(threadId);
                        if (cached != null)
                        {
                            break lookup;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        ResourceLoader.cipherCache.put(threadId, cached);
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled)
                    {
                        throw null;
                    }
                }
                // Same big-endian split of the 64-bit key into eight DES key bytes as in the
                // static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++)
                {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    if (assertionsDisabled)
                    {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                byte[] bytes = ResourceLoader.stringTable[index].getBytes("ISO-8859-1");
                ResourceLoader.decodedStrings[index] = decodeModifiedUtf8(((Cipher) cached[0]).doFinal(bytes));
            }
            return ResourceLoader.decodedStrings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Creates a MutableCallSite whose first target collects every argument of tp into an Object[],
     * puts the lookup, the call site and the name in front, and casts the Object result back to
     * tp's return type. The handle it calls has the shape given by constantBootstrapType, which
     * matches bootstrapConstant; that method receives the call site so it can replace this first
     * target.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lk, String nm, MethodType tp) {
        MutableCallSite cs = new MutableCallSite(tp);
        try {
            MethodHandle mh0 = ResourceLoader.constantBootstrapHandle();
            // For stringType, (int, long)String, a call (20358, k) arrives as args {20358, k}.
            MethodHandle mh1 = mh0.asCollector(Object[].class, tp.parameterCount());
            Object[] args = new Object[]{lk, cs, nm};
            mh1 = MethodHandles.insertArguments(mh1, 0, args);
            cs.setTarget(MethodHandles.explicitCastArguments(mh1, tp));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + nm + "" +
                    tp.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return cs;
    }

    public void selectEntry(ResourceName selected)
    {
        // Only the path is kept, so the selection survives a later loadEntries and is resolved
        // afresh each time.
        this.selectedKey = selected.getPath();
    }

    /**
     * Decodes modified UTF-8 with one-, two- and three-byte forms. The output never has more chars
     * than the input has bytes, so a char buffer of bytes.length is enough. Example: 0xC3 0xA9
     * gives ((0x03) << 6) | 0x29 = 0xE9.
     */
    private static String decodeModifiedUtf8(final byte[] bytes)
    {
        final int length = bytes.length;
        final char[] cbuf = new char[length];
        int cptr = 0;
        for (int bptr = 0; bptr < length; ++bptr)
        {
            final int b = bytes[bptr] & 255;
            // Any byte below 192, including continuation bytes 0x80 to 0xBF, is copied straight to
            // a char.
            if (b < 192)
            {
                cbuf[cptr++] = (char)b;
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (b < 224)
            {
                cbuf[cptr++] = (char)((b & 0x1F) << 6 | (bytes[++bptr] & 0x3F));
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (bptr < length - 2)
            {
                cbuf[cptr++] = (char)((b & 0x0F) << 12 | (bytes[++bptr] & 0x3F) << 6 | (bytes[++bptr] & 0x3F));
            }
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        return new String(cbuf, 0, cptr);
    }

    /**
     * Caches the outcome of each lazy link in one of eight slots. Slot 0 holds the constant
     * bootstrap handle, slot 2 holds the call-site bootstrap handle, and slots 1 and 3 to 7 hold
     * the call sites for decryptFirst to decryptSixth.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(8);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a slot. Reading the slot back afterwards
         * means threads that raced all use that winner's value or error.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored failure is rethrown on every later use, so a slot that failed to link is never
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a call-site bootstrap and checks that it returned a CallSite whose target type
         * equals args[2], the requested MethodType. Errors pass through unchanged; any other
         * Throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle method, Object... args) {
            Object value;
            try {
                value = method.invokeWithArguments(args);
                if (!(value instanceof CallSite)) throw new ClassCastException();
                if (!(((CallSite)value).getTarget().type().equals(args[2]))) throw new WrongMethodTypeException();
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The target must take at least two parameters with Lookup first. Passing the result
         * through identity for the Class in args[2] casts it to that class and throws if it does
         * not fit.
         */
        static Object constant(MethodHandle method, Object... args) {
            try {
                if (method.type().parameterCount() >= 2
                        && method.type().parameterType(0) == MethodHandles.Lookup.class) {}
                else throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(
                        method.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
         * as is. Otherwise the checks run in order and the last matching type wins, with
         * IncompatibleClassChangeError as the default. The cause is ex's own cause if it has one,
         * or else ex.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable, checked ones included, leaves
         * through a method that declares none.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T)x;
        }
    }

    /**
     * Looks up once, under slot 0, a static method of this class with the shape from
     * constantBootstrapType, and caches either the handle or the linkage failure.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(
                        ResourceLoader.class, "", ResourceLoader.constantBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class,
                MutableCallSite.class, String.class, Object[].class);
    }

    @Override
    public void onReload(ContentProvider application)
    {
        // Local key for this method; decryptFirst and decryptSecond each XOR it again with their
        // own constant pair.
        long key = ResourceLoader.seed ^ (0xecd99f1e1f68274eL ^ 0xecd9c6abacee3399L);
        // The list always starts with one fixed key. The selected key is appended only if it
        // differs from a second fixed string; a null selectedKey is appended, because equals(null)
        // is false.
        String[] defaults = new String[1];
        defaults[0] = ResourceLoader.decryptFirst(20358, 0x420c459a5565d61cL ^ 0x76a2c73f3af9e942L ^ key);
        ArrayList list = Lists.newArrayList(defaults);
        try
        {
            if (!ResourceLoader.decryptSecond(20358, 0xd81fb8cf0afa3a37L ^ 0xecb13a6a65660569L ^ key)
                    .equals(this.selectedKey))
            {
                list.add(this.selectedKey);
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
        }
        catch (RuntimeException e)
        {
            throw unwrap(e);
        }
        // The translator must load the list before Translations.reload reads
        // translator.translations.
        translator.loadEntries(application, list);
        Translations.reload(translator.translations);
    }

    /**
     * On the first call through a call site, decodes the string for (args[0], args[1]) and swaps
     * the site's target for a constant handle that drops both arguments. From then on that site
     * returns this same string whatever index and key it is given.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lk, MutableCallSite cs, String nm, Object[] args) {
        Object value;
        value = ResourceLoader.decryptString((int)args[0], (long)args[1]);
        MethodHandle mh = MethodHandles.constant(String.class, (String)value);
        mh = MethodHandles.dropArguments(mh, 0, int.class, long.class);
        cs.setTarget(mh);
        return value;
    }

    public ResourceName getSelectedEntry()
    {
        long key = ResourceLoader.seed ^ (0x73e94a64a4b71421L ^ 0x73e9703dacdf1db8L);
        try
        {
            // containsKey comes first so that only a path actually in the map is used; any other
            // path falls back to the entry under a fixed decoded key, and the result is null if
            // that is missing as well.
            if (this.entries.containsKey(this.selectedKey))
            {
                ResourceName selected = (ResourceName) this.entries.get(this.selectedKey);
                if (assertionsDisabled)
                {
                    throw null;
                }
                return selected;
            }
        }
        catch (RuntimeException e)
        {
            throw unwrap(e);
        }
        return (ResourceName) this.entries.get(ResourceLoader.decryptThird(7657, 0x85122e9d80355d36L ^ 0xfb8374340da72d48L ^ key));
    }

    public void loadEntries(List resourcepacks)
    {
        long key = ResourceLoader.seed ^ (0x89aae12bcf7096beL ^ 0x89aa849f5b97fdd6L);
        // The map is rebuilt from scratch, so entries from packs no longer in the list are
        // dropped.
        this.entries.clear();
        Iterator packs = resourcepacks.iterator();
        while (true)
        {
            // hasNext is reused below to hold a containsKey result, and it is read again as a loop
            // test only after being recomputed here for the next pack.
            boolean hasNext = packs.hasNext();
            scan:
            while (true)
            {
                if (hasNext)
                {
                    ResourcePack pack = (ResourcePack) packs.next();
                    done:
                    {
                        skipped:
                        {
                            try
                            {
                                // A pack with no metadata resource gives null and is skipped
                                // without a log line.
                                CollectionHolder metadata = (CollectionHolder) pack.getResource(this.source,
                                        ResourceLoader.decryptFourth(15548, 0x12f9ac970e4ff02L ^ 0xcead289ef36ccddL ^ key));
                                if (metadata == null)
                                {
                                    break skipped;
                                }
                                if (assertionsDisabled)
                                {
                                    throw null;
                                }
                                Iterator items = metadata.getItems().iterator();
                                do
                                {
                                    if (!items.hasNext())
                                    {
                                        break;
                                    }
                                    ResourceName entry = (ResourceName) items.next();
                                    Map target = this.entries;
                                    String path = entry.getPath();
                                    // The first pack in list order that supplies a path wins;
                                    // later duplicates are ignored rather than replacing it.
                                    hasNext = target.containsKey(path);
                                    if (assertionsDisabled)
                                    {
                                        throw null;
                                    }
                                    if (hasNext)
                                    {
                                        continue;
                                    }
                                    target = this.entries;
                                    path = entry.getPath();
                                    if (assertionsDisabled)
                                    {
                                        throw null;
                                    }
                                    target.put(path, entry);
                                } while (true);
                            }
                            catch (RuntimeException e)
                            {
                                // A failing pack is logged with its name and skipped, and the
                                // remaining packs are still read. Entries it added before the
                                // failure stay in the map.
                                ResourceLoader.log.warn(ResourceLoader.decryptFifth(22846, 0x6935b91f1cf006f5L ^ 0x7ae769114249d0aeL ^ key) + pack.getName2(), e);
                                if (assertionsDisabled)
                                {
                                    throw null;
                                }
                                break done;
                            }
                            catch (IOException ioexception)
                            {
                                ResourceLoader.log.warn(ResourceLoader.decryptSixth(17838, 0x51026c1f37f8148L ^ 0x7786e389f0accb82L ^ key) + pack.getName2(), ioexception);
                                break done;
                            }
                        }
                        if (assertionsDisabled)
                        {
                            throw null;
                        }
                    }
                    // Leaves the inner loop so that the outer loop asks the iterator again for the
                    // next pack.
                    break;
                }
                return;
            }
        }
    }

    public SortedSet getSortedEntries()
    {
        // The TreeSet uses ResourceName's natural ordering, so entries that compare equal collapse
        // to one.
        return Sets.newTreeSet(this.entries.values());
    }

    public boolean hasValidSelection()
    {
        try
        {
            // getSelectedEntry runs twice, and each time it resolves selectedKey against the map
            // again. The result is true only for an entry that exists and reports itself enabled.
            if (this.getSelectedEntry() == null)
            {
                return false;
            }
            if (!this.getSelectedEntry().isEnabled())
            {
                return false;
            }
        }
        catch (RuntimeException e)
        {
            throw unwrap(e);
        }
        if (assertionsDisabled)
        {
            throw null;
        }
        return true;
    }

    private static MethodType callSiteBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Returns its argument unchanged, so throw unwrap(e) rethrows the same exception.
     */
    private static RuntimeException unwrap(RuntimeException model) {
        return model;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up once, under slot 2, a static method with the shape from callSiteBootstrapType,
     * which matches bootstrapCallSite, and caches the handle or the failure.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(
                        ResourceLoader.class, "", ResourceLoader.callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    public boolean isReady() {
        return translator.isLoaded();
    }

    /**
     * Links its own call site once into slot 1 and then invokes its target. After the first decode
     * the target is a constant, so later calls return the same string even with other arguments.
     */
    private static String decryptFirst(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(
                        ResourceLoader.callSiteBootstrapHandle(), MethodHandles.lookup(), "",
                        ResourceLoader.stringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme as decryptFirst, with its own call site in slot 3, so it returns its own string
     * independently of the other five.
     */
    private static String decryptSecond(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(
                        ResourceLoader.callSiteBootstrapHandle(), MethodHandles.lookup(), "",
                        ResourceLoader.stringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme with slot 4; getSelectedEntry uses the string as its fallback map key.
     */
    private static String decryptThird(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(
                        ResourceLoader.callSiteBootstrapHandle(), MethodHandles.lookup(), "",
                        ResourceLoader.stringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme with slot 5; loadEntries uses the string as the resource name it asks each pack
     * for.
     */
    private static String decryptFourth(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(
                        ResourceLoader.callSiteBootstrapHandle(), MethodHandles.lookup(), "",
                        ResourceLoader.stringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme with slot 6; the string is the prefix of the warning logged when a pack throws a
     * RuntimeException.
     */
    private static String decryptFifth(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(
                        ResourceLoader.callSiteBootstrapHandle(), MethodHandles.lookup(), "",
                        ResourceLoader.stringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same scheme with slot 7; the string is the prefix of the warning logged when reading a pack
     * throws an IOException.
     */
    private static String decryptSixth(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(
                        ResourceLoader.callSiteBootstrapHandle(), MethodHandles.lookup(), "",
                        ResourceLoader.stringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
}
