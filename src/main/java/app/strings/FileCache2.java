/*
 * Keeps a directory of cached pack files as GalleryEntry objects and fetches a pack by URL into a
 * work directory, reusing a file already there when its SHA-1 matches the expected hash. The
 * constructor makes sure the cache directory exists, scans it with refresh, and preselects entries
 * whose source names appear in the game settings. ensureEntry holds a ReentrantLock while it
 * cancels any earlier request, checks the existing file, shows a progress screen and submits the
 * HTTP request. Its log and validation text comes from a DES-encrypted string table that the
 * static initializer loads. Each of twelve lazily linked call sites decrypts one string on first
 * use and then returns it as a constant.
 */
package app.strings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances are not tied to one download: ensureEntry can be called repeatedly, and each call
 * cancels the previous request before starting its own.
 */
public class FileCache2 {

    /**
     * Target directory for files written by ensureEntry. It is separate from cacheDir, so
     * downloaded files are not picked up by refresh unless both paths are the same.
     */
    private final File workDir;

    /**
     * Directory scanned by refresh through listCacheFiles. ensureDirectory tries to create it
     * during construction.
     */
    private final File cacheDir;

    /**
     * Memo of decrypted strings indexed by the slot that decrypt computes. A null slot means that
     * string has not been decrypted yet. Its size, 12, matches the number of decryptSite methods.
     */
    private static final String[] decryptedStrings;
    /**
     * Ciphertext strings filled by the static initializer, indexed by the same slot as
     * decryptedStrings.
     */
    private static final String[] encryptedStrings;

    /**
     * Base key from which the static initializer and each method derive their own decryptionKey by
     * XOR. Static initializers run in source order, so this value is set before the static block
     * below reads it.
     */
    private static final long key = Bootstrap3.create(0x87b599863339bd84L ^ 0x8e0a3821621993c4L, 0x8a1a41175debb096L ^ 0x1679e262698cda7fL, MethodHandles.lookup().lookupClass()).scale(0xc228b37239e08800L ^ 0xc228d5b5f2806af7L);

    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread
     * initialises its own Cipher object in decrypt.
     */
    private static final Map cipherCache = new HashMap(2035076264 ^ 2035076261);

    /**
     * Supplied by the constructor and exposed unchanged.
     */
    public final ResourcePack downloader;

    /**
     * Guards pendingFuture and currentTask. It is reentrant because ensureEntry calls
     * cancelPending while already holding it.
     */
    private final ReentrantLock lock;

    /**
     * The in-flight HTTP request started by ensureEntry, or null when there is none.
     */
    private ListenableFuture pendingFuture;

    /**
     * Supplied by the constructor and exposed unchanged.
     */
    public final GsonRegistry settings;

    /**
     * Chooses which files in cacheDir become entries. It is built at the end of the static
     * initializer.
     */
    private static final FileFilter fileFilter;

    /**
     * Entries currently chosen, in the order they were added. setSelected replaces the contents
     * rather than the list object.
     */
    private List selected;

    /**
     * Entries loaded from cacheDir. refresh swaps in a new list each time, so keep no long-lived
     * reference to the old one.
     */
    private List entries;

    /**
     * Pack most recently handed to download, cleared by cancelPending.
     */
    private ResourcePack currentTask;

    private static final Logger logger = LogManager.getLogger();

    static {
        try {
            // Key used only for the table below, derived by XOR from the shared base key.
            long decryptionKey = key ^ (0x591c19b1fa813bL ^ 0x597f4a1d78fabcL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The long is split big-endian into the eight DES key bytes: byte 0 is the top eight
            // bits.
            keyBytes[0] = (byte) (decryptionKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8*i and then unsigned right by 56 isolates the i-th byte from
                // the top. For i = 1, bits 55..48 end up as the low byte.
                keyBytes[i] = (byte) (decryptionKey << i * 8 >>> 56);
            }
            cipher.init(-1815157725 ^ -1815157727, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The string table is stored in two parts; each entry is prefixed by its length.
            String[] strings = new String[884008428 ^ 884008416];
            // Next free index in strings. It also counts how many entries both parts produced.
            int count = 0;
            String table = "";
            int length = table.length();
            // The first entry's length is fixed here, and every later entry is preceded by one
            // character holding its length.
            int size = 56;
            // Starts at -1 because the loop pre-increments. The first chunk is chars 0..55, char
            // 56 holds the next length n, and the next chunk is chars 57..56+n.
            int position = -1;
            boolean secondPart = false;
            while (true) {
                position++;
                String part = table.substring(position, position + size);
                // ISO-8859-1 maps each char 0..255 to one byte, so ciphertext stored in a String
                // round-trips to bytes. The decrypted bytes are decoded and interned.
                strings[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // After a chunk, position points at the next length character. If one remains, its
                // value becomes the next chunk size.
                if ((position += size) < length) {
                    size = table.charAt(position);
                    continue;
                }
                // Reaching the end of the second part ends the loop. The first end instead
                // switches to the second part.
                if (secondPart) {
                    break;
                }
                secondPart = true;
                table = "";
                length = table.length();
                // The second part restarts with its own fixed first-entry length of 64 and the
                // same -1 start.
                size = 64;
                position = -1;
            }

            encryptedStrings = strings;
            // Filled lazily by decrypt, one slot per call site.
            decryptedStrings = new String[12];
            fileFilter = new DecryptingFileFilter();
        } catch (Exception exception) {
            // Checked exceptions are rethrown unwrapped. Because this happens in a static
            // initializer, the JVM reports it as ExceptionInInitializerError and the class becomes
            // unusable.
            throw sneakyThrow(exception);
        }
    }

    public FileCache2(File cacheDir, File workDir, ResourcePack downloader, GsonRegistry settings, GameSettings gameSettings) {
        // The lock and lists must exist before refresh runs, because refresh reads entries.
        this.lock = new ReentrantLock();
        this.entries = Lists.newArrayList();
        this.selected = Lists.newArrayList();
        this.cacheDir = cacheDir;
        this.workDir = workDir;
        this.downloader = downloader;
        this.settings = settings;
        // The directory is prepared first so that listCacheFiles can find it in refresh.
        this.ensureDirectory();
        this.refresh();

        // Selected entries follow the order of the saved names. Names with no matching entry are
        // skipped, and a name listed twice adds the same entry twice.
        Iterator names = gameSettings.entryNames.iterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            Iterator entryIterator = this.entries.iterator();

            while (entryIterator.hasNext()) {
                GalleryEntry entry = (GalleryEntry) entryIterator.next();
                if (entry.getSourceName().equals(name)) {
                    this.selected.add(entry);
                    // Only the first entry with a matching source name is taken for each saved
                    // name.
                    break;
                }
            }
        }
    }

    /**
     * Failure is only logged at debug level. Nothing is thrown, and a missing directory later
     * yields an empty list from listCacheFiles.
     */
    private void ensureDirectory() {
        long decryptionKey = key ^ (0xb96bd129a4c0e116L ^ 0xb96ba6e33d4e5fdeL);
        // Evaluation short-circuits. An existing non-directory that cannot be deleted is logged
        // without trying mkdirs. Otherwise mkdirs runs, and its failure is logged.
        if (!this.cacheDir.isDirectory() && (this.cacheDir.exists() && !this.cacheDir.delete() || !this.cacheDir.mkdirs())) {
            logger.debug(decryptSite0(-180689050 ^ -180698250, 0x5e07ea5ea093034aL ^ 0x405eac4bb98711a5L ^ decryptionKey) + this.cacheDir);
        }

    }

    private List listCacheFiles() {
        // A cacheDir that is not a directory gives an empty list instead of an error.
        return this.cacheDir.isDirectory() ? Arrays.asList(this.cacheDir.listFiles(fileFilter)) : Collections.emptyList();
    }

    public List getEntries() {
        // Returns an immutable snapshot, so a later refresh does not change what callers already
        // hold.
        return ImmutableList.copyOf(this.entries);
    }

    public File getCacheDir() {
        return this.cacheDir;
    }

    /**
     * Callable with or without the lock held, because the lock is reentrant.
     */
    public void cancelPending() {
        this.lock.lock();

        try {
            if (this.pendingFuture != null) {
                // Passing true allows the running task to be interrupted. A cancelled future fails
                // with CancellationException.
                this.pendingFuture.cancel(true);
            }

            // Both fields are cleared even when nothing was pending.
            this.pendingFuture = null;
            this.currentTask = null;
        } finally {
            this.lock.unlock();
        }

    }

    public ListenableFuture ensureEntry(String url, String hash) {
        long decryptionKey = key ^ (0xc0b26c4372659746L ^ 0xc0b24d0c2226265aL);
        String name;
        // When the hash matches the decrypted pattern, it is used directly as the file name.
        if (hash.matches(decryptSite1(258622370 ^ 258614815, 0x92e0804ec5ad9885L ^ 0xdfc4557a2224c411L ^ decryptionKey))) {
            name = hash;
        } else {
            String s = url.substring(url.lastIndexOf("") + 1);
            if (s.contains("")) {
                s = s.substring(0, s.indexOf(""));
            }

            // A URL tail without the decrypted suffix fails at once. The returned future is
            // already failed, and the lock and any pending request are left untouched.
            if (!s.endsWith(decryptSite2(1372316782 ^ 1372314112, 0x29d21c12e331db35L ^ 0x4acf5f21e9dddc78L ^ decryptionKey))) {
                return Futures.immediateFailedFuture(new IllegalArgumentException(decryptSite3(141286552 ^ 141285412, 0x4c1cd42d1408c52bL ^ 0x63d99a070dcd78b0L ^ decryptionKey)));
            }

            // The name is a decrypted prefix plus the URL tail with every match of a decrypted
            // pattern removed.
            name = decryptSite4(1226926072 ^ 1226906393, 0xc63f7480cab78cb9L ^ 0xafc0b279e383c97eL ^ decryptionKey) + s.replaceAll(decryptSite5(413452150 ^ 413458603, 0xc360c992af19a4dL ^ 0x19983c352b7404b4L ^ decryptionKey), "");
        }

        File file = new File(this.workDir, name);
        // Cancelling, checking and submitting all happen under one lock, so two callers cannot
        // interleave and both leave a request pending.
        this.lock.lock();

        try {
            // Any earlier request is cancelled before this file is examined. Its callback sees a
            // cancellation and does not delete its file.
            this.cancelPending();
            // Reuse the cached file when its SHA-1 matches the expected hash.
            if (file.exists() && hash.length() == 40) {
                try {
                    // Reads the whole file into memory to hash it. Guava renders the digest as
                    // lowercase hex, and equals compares case-sensitively.
                    String fileHash = Hashing.sha1().hashBytes(Files.toByteArray(file)).toString();
                    if (fileHash.equals(hash)) {
                        // On a match no request is made. The lock is still released by the finally
                        // block below.
                        return this.download(file);
                    }

                    logger.warn(decryptSite6(1713838721 ^ 1713837271, 0xfa6b855a7cec19f3L ^ 0xd41c835398b8ae87L ^ decryptionKey) + file + decryptSite7(152328855 ^ 152319710, 0x860e49696a57b32eL ^ 0x8379c27ab210e646L ^ decryptionKey) + hash + decryptSite8(1478876928 ^ 1478854854, 0xfc4243419113272dL ^ 0xca5512a9d19bc9c3L ^ decryptionKey) + fileHash + decryptSite9(922602689 ^ 922600370, 0xcd8f8417b168b92L ^ 0x3342feff87bc3dcbL ^ decryptionKey));
                    // On a mismatch the stale file is deleted and control falls through to a fresh
                    // download.
                    FileUtils.deleteQuietly(file);
                } catch (IOException ex) {
                    logger.warn(decryptSite10(1004250710 ^ 1004266897, 0xad62e3093020795bL ^ 0xdd805cef6d3203b9L ^ decryptionKey) + file + decryptSite11(116694855 ^ 116711283, 0x82a3421c5b9109f8L ^ 0xdfa9533b47f970ecL ^ decryptionKey), ex);
                    // A file that cannot be read is treated like a mismatch: it is deleted and
                    // downloaded again.
                    FileUtils.deleteQuietly(file);
                }
            }

            DownloadProgress progress = new DownloadProgress();
            Map headers = GameClient.getDownloadHeaders();
            GameClient minecraft2 = GameClient.getInstance();
            // Blocks until the client has run CompletionTask, so the progress screen is shown
            // before the request starts. A failed task surfaces as an unchecked exception.
            Futures.getUnchecked(minecraft2.scheduleTask(new CompletionTask(minecraft2, progress)));
            SettableFuture future = SettableFuture.create();
            // The request writes into file and reports to progress, using the client's proxy and
            // download headers. It is stored so that cancelPending can cancel it.
            this.pendingFuture = HttpClient.submitRequest(file, url, headers, 508860352 ^ 494180288, progress, minecraft2.getProxy());
            // The callback receives this cache, the target file and the settable future created
            // above. The method itself returns pendingFuture.
            Futures.addCallback(this.pendingFuture, new app.strings.FileCompletionCallback(this, file, future));
            return this.pendingFuture;
        } finally {
            // Runs on every exit, including the early return after a hash match.
            this.lock.unlock();
        }
    }

    /**
     * Rebuilds entries from cacheDir. Existing objects are matched through GalleryEntry equality,
     * so their loaded state carries over.
     */
    public void refresh() {
        ArrayList found = Lists.newArrayList();
        Iterator files = this.listCacheFiles().iterator();

        while (files.hasNext()) {
            File file = (File) files.next();
            GalleryEntry entry = new GalleryEntry(this, file);
            if (!this.entries.contains(entry)) {
                try {
                    // Only new entries are loaded. One that throws while loading is left out, and
                    // the remove call on a list that never held it changes nothing.
                    entry.load();
                    found.add(entry);
                } catch (Exception ex) {
                    found.remove(entry);
                }
            } else {
                // Keeps the existing object instead of the freshly built one, so callers holding
                // it still see the same instance.
                int index = this.entries.indexOf(entry);
                if (index > -1 && index < this.entries.size()) {
                    found.add(this.entries.get(index));
                }
            }
        }

        // Removing the kept entries from the old list leaves only those whose files are gone. Each
        // of those is closed.
        this.entries.removeAll(found);
        Iterator removed = this.entries.iterator();

        while (removed.hasNext()) {
            GalleryEntry entry = (GalleryEntry) removed.next();
            entry.close();
        }

        // The new list follows the order in which listFiles returned the files.
        this.entries = found;
    }

    public void setSelected(List list) {
        // Clearing first makes this a replacement, not an append. The elements are copied, so
        // later changes to the argument have no effect here.
        this.selected.clear();
        this.selected.addAll(list);
    }

    public List getSelected() {
        // Returns an immutable snapshot of the current selection.
        return ImmutableList.copyOf(this.selected);
    }

    public ResourcePack getCurrentTask() {
        return this.currentTask;
    }

    /**
     * Does not take the lock. ensureEntry calls it while holding the lock.
     */
    public ListenableFuture download(File file) {
        this.currentTask = new ZipResourceSource(file);

        // Returns the client's reload future, not a download future.
        return GameClient.getInstance().scheduleReload();
    }

    /**
     * Builds a MutableCallSite whose first target routes through linkConstant. The method handle
     * type chain is (Lookup, MutableCallSite, String, Object[])Object, then (Lookup,
     * MutableCallSite, String, Object, Object)Object for two parameters after asCollector, then
     * (Object, Object)Object after the three bound arguments.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite cs = new MutableCallSite(type);
        try {
            MethodHandle target = constantBootstrapHandle();
            target = target.asCollector(Object[].class, type.parameterCount());
            Object[] a = new Object[3];
            a[0] = lookup;
            a[1] = cs;
            a[2] = name;
            target = MethodHandles.insertArguments(target, 0, a);
            // explicitCastArguments adapts the handle to the requested type. For (int, long)String
            // it boxes both arguments into Integer and Long and casts the result to String.
            cs.setTarget(MethodHandles.explicitCastArguments(target, type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return cs;
    }

    /**
     * Runs only on a site's first call. It decrypts the string, then swaps the target for a
     * constant handle that ignores the int and long, so later calls skip decrypt. It returns the
     * value for this first call.
     */
    private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    private static String decrypt(int index, long key) {
        try {
            // The slot comes from index XOR the key's low 15 bits XOR a constant. For example, a
            // key of 0x12345 contributes 0x2345.
            int slot = index ^ (int) (key & 0x7FFF) ^ (1314175953 ^ 1314164313);
            if (decryptedStrings[slot] == null) {
                Object[] cached;
                try {
                    // Cipher objects keep state between init and doFinal, so each thread gets its
                    // own set, keyed by thread id.
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) cipherCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[8];
                // Same big-endian byte split as in the static initializer.
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                // Two threads that reach the same null slot both decrypt it and store the same
                // result.
                decryptedStrings[slot] = decodeBytes(((Cipher) cached[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Exception e) {
            // Checked failures are rethrown unwrapped through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    // Decodes bytes written in a modified UTF-8 form.
    private static String decodeBytes(byte[] bytes) {
        // The result is at most one char per byte, so a char array the size of the input always
        // suffices.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int b;
            // Any byte below 0xC0 is copied as one char, including the 0x80..0xBF range.
            if ((b = 0xFF & bytes[i]) < 0xC0) {
                chars[count++] = (char) b;
            } else if (b < 0xE0) {
                char high = (char) ((char) (b & 0x1F) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                char high = (char) ((char) (b & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    /**
     * The type parameter is erased, so the cast never fails and a checked exception escapes
     * undeclared. The RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs on the client through scheduleTask and puts the download progress screen on display.
     */
    private class CompletionTask implements Runnable {
        private final GameClient minecraft;
        private final DownloadProgress progress;

        private CompletionTask(GameClient minecraft, DownloadProgress progress) {
            this.minecraft = minecraft;
            this.progress = progress;
        }

        @Override
        public void run() {
            this.minecraft.displayScreen(this.progress);
        }
    }

    /**
     * Passes the outcome to the settable future. A cancelled download leaves its file in place,
     * and any other failure deletes the file first.
     */
    private class FileCompletionCallback implements FutureCallback<Object> {
        private final File file;
        private final SettableFuture future;

        private FileCompletionCallback(File file, SettableFuture future) {
            this.file = file;
            this.future = future;
        }

        @Override
        public void onSuccess(Object result) {
            this.future.set(result);
        }

        @Override
        public void onFailure(Throwable t) {
            if (!(t instanceof CancellationException)) {
                FileUtils.deleteQuietly(this.file);
            }

            this.future.setException(t);
        }
    }

    /**
     * Fourteen cells in total. Cell 0 holds the constant bootstrap handle and cell 2 the call-site
     * bootstrap handle. Cell 1 and cells 3..13 hold the twelve decryptSite call sites.
     */
    private static final class CallSiteLinkage {
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(14);
        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first writer wins. The method then returns
            // whatever the cell holds, so racing threads all use the same linkage.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage)cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError. The result must be a CallSite whose target type equals the
         * requested type in args[2].
         */
        static Object site(MethodHandle boot, Object... args) {
            Object site;
            try {
                site = boot.invokeWithArguments(args);
                if(!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }

                MethodType ct = ((CallSite)site).getTarget().type();
                MethodType et = (MethodType)args[2];
                if(!ct.equals(et)) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

            return site;
        }

        /**
         * Checks that the bootstrap takes at least two parameters and a Lookup first. It then
         * converts the result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle boot, Object... args) {
            Object value1;
            try {
                if(boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                value1 = boot.invokeWithArguments(args);
                value1 = MethodHandles.identity((Class)args[2]).invoke(value1);
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

            return value1;
        }

        /**
         * Maps a reflective exception to the matching linkage error, keeping its message. For
         * example, NoSuchMethodException becomes NoSuchMethodError. Anything not listed becomes
         * IncompatibleClassChangeError, and a cause that is already a LinkageError is returned as
         * is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if(e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if(e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }

                if(e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }

                if(e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }

                error.initCause(e.getCause() == null?e:e.getCause());
                return error;
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T{
            throw (T) t;
        }
    }

    /**
     * Lazily links cell 1 on first use. The cast to String and the int and long arguments give
     * invokeExact the symbolic type (int, long)String, which must equal decryptSiteType exactly.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(1, site, (LinkageError)null);
            } catch (LinkageError error) {
                // A linking failure is stored, so later calls rethrow it instead of retrying.
                link = CallSiteLinkage.keep(1, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            // Provides the message logged when the cache directory cannot be created.
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cached in cell 2. It finds the static method with bootstrapType's signature, which matches
     * bootstrap.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
        if(link == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(FileCache2.class, "", bootstrapType());
                link = CallSiteLinkage.keep(2, handle, (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are stored as LinkageErrors through failure.
                link = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(2, (Object)null, error);
            }
        }

        return (MethodHandle)link.get();
    }

    /**
     * Cached in cell 0. It finds the static method with constantBootstrapType's signature, which
     * matches linkConstant.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
        if(link == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(FileCache2.class, "", constantBootstrapType());
                link = CallSiteLinkage.keep(0, handle, (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                link = CallSiteLinkage.keep(0, (Object)null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(0, (Object)null, error);
            }
        }


        return (MethodHandle)link.get();
    }

    private static MethodType constantBootstrapType() {
        // Matches linkConstant's parameters. The final Object[] is what asCollector fills in
        // bootstrap.
        Class[] paramTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, paramTypes);
    }

    private static MethodType bootstrapType() {
        // The standard invokedynamic bootstrap shape: lookup, name and type in, CallSite out.
        Class[] paramTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, paramTypes);
    }

    private static MethodType decryptSiteType() {
        // Every decryptSite call site has this type: an int index and a long key, returning a
        // String.
        Class[] paramTypes = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * Same lazy linking as decryptSite0, in cell 3. Supplies the pattern that decides whether the
     * hash becomes the file name.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(3, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(3, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4. Supplies the suffix the URL tail must end with.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(4, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(4, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5. Supplies the IllegalArgumentException message for a rejected URL.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(5, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(5, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Supplies the prefix of a file name built from the URL.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(6, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(6, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Supplies the pattern removed from the URL tail when building the name.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(7, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(7, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Supplies the opening text of the hash-mismatch warning.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(8, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(8, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Supplies the text between the file and the expected hash in the mismatch warning.
     */
    private static String decryptSite7(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(9, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(9, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Supplies the text between the expected and the actual hash in the mismatch warning.
     */
    private static String decryptSite8(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(10, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(10, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11. Supplies the closing text of the mismatch warning.
     */
    private static String decryptSite9(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(11, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(11, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Supplies the opening text of the warning for an unreadable file.
     */
    private static String decryptSite10(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(12);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(12, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(12, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13, the last cell. Supplies the closing text of the unreadable-file warning.
     */
    private static String decryptSite11(int index, long key) {
        CallSiteLinkage link = (CallSiteLinkage)CallSiteLinkage.cells.get(13);
        if(link == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptSiteType()});
                link = CallSiteLinkage.keep(13, site, (LinkageError)null);
            } catch (LinkageError error) {
                link = CallSiteLinkage.keep(13, (Object)null, error);
            }
        }

        try {
            MethodHandle target = ((CallSite)link.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}
