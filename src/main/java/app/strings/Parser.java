/*
 * Reads and writes a tree of tags in a binary form, where each node is a type byte followed,
 * unless that byte is zero, by a name string and a payload that the tag itself reads or writes.
 * The file, gzip and raw-stream entry points all pass through readRoot or writeRoot, which go
 * through readNode or writeNode, and saveFile writes through a temporary file before replacing the
 * target. Text for the temporary-file suffix and for error and crash-report messages is stored as
 * DES-encrypted entries. These entries are decoded on first use through lazily linked method
 * handles, whose links or link failures are kept once in the ten CallCell slots. The static block
 * must complete first, since it fills the encrypted table and the decoded cache that decodeString
 * indexes.
 */
package app.strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Parser {

    /**
     * Base value that each method XORs with its own constant to get a local k. That k then masks
     * the long argument passed to a decodeSite call, so the key seen by decodeString depends on
     * this value.
     */
    private static final long key = Bootstrap3.create(0x10b9731a8237bef0L ^ 0x46bc337235788efbL,0x1a4eb6380269ed91L ^ 0xe76d575a36e39195L, MethodHandles.lookup().lookupClass()).scale(0x617083650f29056fL ^ 0x6170f169df47188bL);
    /**
     * Maps a thread id to a three-element array of cipher, key factory and IV. It is filled lazily
     * by decodeString and is never cleared.
     */
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Encrypted string table built by the static block. Each char holds one ciphertext byte, read
     * back through ISO-8859-1, and the table is indexed by the slot that decodeString computes.
     */
    private static String[] strings;
    private static boolean assertionsOff;
    /**
     * Plaintext cache parallel to strings. A null entry means that slot has not been decrypted
     * yet.
     */
    private static String[] decodedStrings;
    static
    {
        // Decrypts the packed string table; single entries are decoded later by decodeString.
        try {
            // The initializer's own DES key is this class-wide key XORed with a fixed mask,
            // separate from the per-entry keys that decodeString builds.
            final long k = Parser.key ^ (0xa368fcf2006117c1L ^ 0xa368f41ad30dd28bL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Packs the long into eight key bytes, most significant first. For example,
            // 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08. Only the top byte is
            // handled outside the loop because a shift by 0 needs no left shift.
            keyBytes[0] = (byte) (k >>> 56);
            int b = 1;
            while (b < 8) {
                keyBytes[b] = (byte) (k << b * 8 >>> 56);
                b++;
                if (Parser.assertionsOff) {
                    throw null;
                }
            }
            // CBC with an all-zero IV, so each chunk is decrypted on its own with no chaining
            // carried between chunks.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Sized to match decodedStrings. Any index that decodeString derives must fall within
            // these eight slots.
            final String[] array = new String[8];
            int j = 0;
            String s = "";
            int n3 = "".length();
            // Length of the first chunk. Each later chunk's length is read from the single char
            // that follows the previous chunk, and the ++n5 at the top of the loop steps past that
            // length char.
            int n4 = 16;
            int n5 = -1;
            outer:
            while (true) {
                ++n5;
                // Takes one ciphertext chunk of n4 chars starting just after the current position.
                String chunk = s.substring(n5, n5 + n4);
                int n2 = -1;
                if (Parser.assertionsOff) {
                    throw null;
                }
                do {
                    // Maps each char back to one byte through ISO-8859-1, decrypts the chunk,
                    // decodes it with modifiedUtf and interns it, so equal texts share one String
                    // instance.
                    final String intern = modifiedUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // n2 is -1 while the first segment is read and 0 for the second. The two cases
                    // differ only in what happens once a segment runs out of chunks.
                    switch (n2) {
                        case 0: {
                            array[j++] = intern;
                            if ((n5 += n4) < n3) {
                                // Another chunk follows, so its length is read from the next char
                                // of the segment.
                                n4 = s.charAt(n5);
                                if (Parser.assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // The second segment is finished, so the filled array is published and
                            // an empty decoded cache of the same size is created before the loop
                            // exits.
                            Parser.strings = array;
                            decodedStrings = new String[8];
                            if (Parser.assertionsOff) {
                                throw null;
                            }
                            break outer;
                        }
                        default: {
                            array[j++] = intern;
                            if ((n5 += n4) < n3) {
                                n4 = s.charAt(n5);
                                if (Parser.assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // The first segment is finished, so the state switches to the second
                            // segment, whose first chunk is 40 chars long. The append position j
                            // keeps counting, so its entries follow those of the first segment.
                            s = "";
                            n3 = "".length();
                            n4 = 40;
                            n5 = -1;
                            break;
                        }
                    }
                    ++n5;
                    // Reads the second segment's first chunk. Setting n2 to 0 routes the rest of
                    // that segment through the publishing case.
                    chunk = s.substring(n5, n5 + n4);
                    n2 = 0;
                } while (!Parser.assertionsOff);
                throw null;
            }
        }
        catch (Throwable t) {
            // Lets any checked exception from the cipher setup leave the static block without
            // being declared, where the JVM wraps it in an ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    /**
     * Has the (Lookup, String, MethodType) to CallSite shape of an invokedynamic bootstrap. It
     * returns a site whose first target forwards every call argument to the handle from
     * bootstrapHandle.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String s, MethodType mt) {
        MutableCallSite cs = new MutableCallSite(mt);
        try {
            // Gathers the site's own arguments into one Object[], which fills the trailing array
            // parameter of bootstrapType's shape.
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, mt.parameterCount());
            // Prepends the lookup, the site itself and the name, then casts back to mt so the
            // target's type matches the site. Passing cs in lets the called method rebind this
            // same site.
            cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] {lookup, cs, s}), mt));
        } catch (Exception e) {
            // Any linking failure becomes an unchecked exception whose message carries the name
            // and the expected type.
            throw new RuntimeException("" + "" + s + "" + mt.toString(), e);
        }
        if (Parser.assertionsOff) {
            throw null;
        }
        return cs;
    }

    /**
     * Writes the tree uncompressed to the file. The stream is closed in finally, so a failed write
     * still releases the file handle.
     */
    public static void writeFile(CompoundTag compoundTag, File file) throws IOException {
        DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file));
        try {
            writeRoot(compoundTag, dataOutputStream);
        } finally {
            dataOutputStream.close();
        }
        if (Parser.assertionsOff) {
            throw null;
        }
    }

    /**
     * Returns the same exception object, so callers rethrow the original IOException unchanged.
     */
    private static IOException wrapIO(IOException e) {
        return e;
    }

    /**
     * Writes one node in the layout that readNode expects: the type byte, then a name string and
     * the payload.
     */
    private static void writeNode(Tag tag, DataOutput stream) throws IOException {
        final long k = Parser.key ^ (0x3115598d2ef8bc67L ^ 0x311526b107e0481aL);
        try {
            stream.writeByte(tag.getId2());
            // A zero type byte marks an end node, which has neither a name nor a payload, so
            // nothing more is written after it.
            if (tag.getId2() == 0) {
                return;
            }
            // A name string is written even though readNode reads it and throws it away.
            stream.writeUTF("");
            tag.write(stream);
        } catch (IOException ex) {
            throw wrapIO(ex);
        }
        if (Parser.assertionsOff) {
            throw null;
        }
    }

    public static void writeGzip(CompoundTag compoundTag, OutputStream outputStream) throws IOException {
        // Compressed writes go through a buffer into the gzip stream. Closing the outer stream in
        // finally also finishes the gzip trailer.
        DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(outputStream)));
        try {
            writeRoot(compoundTag, dataOutputStream);
        } finally {
            dataOutputStream.close();
        }
        if (Parser.assertionsOff) {
            throw null;
        }
    }

    /**
     * Has the (Lookup, MutableCallSite, String, Object[]) shape that bootstrapType describes. It
     * decodes the text on the first call, then rebinds the site to a constant.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite cs, String s, Object[] meta) {
        // meta holds the call's int and long arguments, boxed by the collector that bootstrapSite
        // set up.
        String handle = decodeString(((Integer)meta[0]).intValue(), ((Long)meta[1]).longValue());
        MethodHandle base = MethodHandles.constant(String.class, handle);
        // Drops the (int, long) arguments in front of a constant handle. Later calls through this
        // site then return the cached text without decoding again.
        cs.setTarget(MethodHandles.dropArguments(base, 0, new Class[] { int.class, long.class }));
        return handle;
    }

    /**
     * Reads a root node from the stream with no budget limit.
     */
    public static CompoundTag readRoot(DataInputStream stream) throws IOException {
        return readRoot(stream, Budget.unlimited);
    }

    // Decrypts one entry of the string table on first use; cipher objects are cached per thread.
    private static String decodeString(int n, long l) {
        try {
            // Mixes the int argument with the low 15 bits of the key to pick the table slot. The
            // caller's int and long must agree, or the result falls outside the eight slots.
            final int n2 = n ^ (int) (l & 0x7fffL) ^ 7683;
            // Decrypts each slot at most once for a given index. Later calls return the cached
            // plaintext.
            if (Parser.decodedStrings[n2] == null) {
                Object[] cipherParts;
                cached: {
                    try {
                        // The current thread's id is the cache key, so each thread builds and
                        // reuses its own cipher set.
                        final Long value = Thread.currentThread().getId();
                        cipherParts = (Object[]) cipherCache.get(value);
                        if (cipherParts != null) {
                            break cached;
                        }
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(value, cipherParts);
                    }
                    catch (Exception ex2) {
                        throw new RuntimeException("", ex2);
                    }
                    if (Parser.assertionsOff) {
                        throw null;
                    }
                }
                // Builds this entry's DES key from the long argument, most significant byte first,
                // in the same way as the static block.
                final byte[] bytes = new byte[8];
                bytes[0] = (byte) (l >>> 56);
                int i = 1;
                while (i < 8) {
                    bytes[i] = (byte) (l << i * 8 >>> 56);
                    ++i;
                    if (Parser.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(bytes);
                final SecretKey generateSecret = ((SecretKeyFactory) cipherParts[1]).generateSecret(desKeySpec);
                ((Cipher) cipherParts[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec) cipherParts[2]);
                // Table chars map back to the original ciphertext bytes through ISO-8859-1.
                final byte[] encrypted = Parser.strings[n2].getBytes("ISO-8859-1");
                Parser.decodedStrings[n2] = modifiedUtf(((Cipher) cipherParts[0]).doFinal(encrypted));
            }
            return Parser.decodedStrings[n2];
        }
        catch (Throwable t) {
            // Lets checked crypto exceptions escape without a throws clause.
            throw rethrow(t);
        }
    }

    /**
     * Reads an uncompressed tree from the file with no budget limit.
     */
    public static CompoundTag readFile(File file) throws IOException {
        final long k = Parser.key ^ (0x878ef2b97366377L ^ 0x878eea0dbd8314aL);
        // Returns null when the file is absent, so callers must check for null instead of catching
        // an exception.
        if (!file.exists()) {
            return null;
        }
        DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
        CompoundTag compoundTag;
        try {
            compoundTag = readRoot(dataInputStream, Budget.unlimited);
        } finally {
            dataInputStream.close();
        }
        if (Parser.assertionsOff) {
            throw null;
        }
        return compoundTag;
    }

    /**
     * Reads a gzip-compressed tree. The given stream is closed along with the wrappers in finally.
     */
    public static CompoundTag readGzip(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        CompoundTag compoundTag;
        try {
            compoundTag = readRoot(in, Budget.unlimited);
        } finally {
            in.close();
        }
        if (Parser.assertionsOff) {
            throw null;
        }
        return compoundTag;
    }

    /**
     * Writes the root node. Its layout has the same rules as any other node written by writeNode.
     */
    public static void writeRoot(CompoundTag rootTag, DataOutput stream) throws IOException {
        writeNode(rootTag, stream);
    }

    /**
     * Reads the top node and accepts only a compound. A stream that starts with a zero byte yields
     * an end node and so fails here.
     */
    public static CompoundTag readRoot(DataInput stream, Budget budget) throws IOException {
        long k = Parser.key ^ (0x17e2d3a6af34b2edL ^ 0x17e2d9d4aafc3d64L);
        Tag rootTag = readNode(stream, 0, budget);
        if (rootTag instanceof CompoundTag) {
            return (CompoundTag) rootTag;
        }
        // The message text comes from a decodeSite call whose long argument is masked with this
        // method's k.
        throw new IOException(decodeSite0((int) ((long) -705488312 ^ -705488814), 0x8c0ecdbe8130903eL ^ 0xaa60788a9ba1a002L ^ k));
    }

    // Writes to a temporary file next to the target, then replaces the target with it.
    public static void saveFile(CompoundTag tag, File parentFile) throws IOException {
        // This k masks the decode arguments for the temporary-file suffix and for the error
        // message.
        long k = Parser.key ^ (0xc8f1ec5ab5d66742L ^ 0xc8f1d46816fc6f51L);
        // The temporary file sits next to the target, at the target's absolute path plus a decoded
        // suffix.
        File file1 = new File(parentFile.getAbsolutePath() + decodeSite1((int) ((long) -1398917069 ^ -1398919631), 0x3b70bd45dc62a9daL ^ 0x1f06975e042e8a65L ^ k));
        // A leftover temporary file from an earlier run is removed before writing.
        boolean exists = file1.exists();
        if (exists) {
            if (Parser.assertionsOff) {
                throw null;
            }
            file1.delete();
            if (Parser.assertionsOff) {
                throw null;
            }
        }
        // The new content is fully written and closed before the existing target is touched.
        writeFile(tag, file1);
        exists = parentFile.exists();
        if (exists) {
            if (Parser.assertionsOff) {
                throw null;
            }
            // Removes the old target so that the rename below can take its name.
            parentFile.delete();
            if (Parser.assertionsOff) {
                throw null;
            }
        }
        // If the target could not be deleted, the method stops with an IOException naming the path
        // instead of renaming over it.
        exists = parentFile.exists();
        if (exists) {
            if (Parser.assertionsOff) {
                throw null;
            }
            throw new IOException(decodeSite2((int) ((long) 1769776804 ^ 1769775433), 0xe522840d79ef4f9cL ^ 0xa06b65fd9727fdc9L ^ k) + parentFile);
        }
        // Moves the temporary file into place under the target's name.
        file1.renameTo(parentFile);
    }

    /**
     * Reads one node. Depth and budget are passed on to the tag's own read for its children.
     */
    private static Tag readNode(DataInput stream, int depth, Budget budget) throws IOException {
        long k = Parser.key ^ (0xf02a4523a01784d0L ^ 0xf02a79af511877c0L);
        // The type byte comes first. A zero byte marks an end node, which is returned before any
        // name is read.
        final byte byte1 = stream.readByte();
        if (byte1 == 0) {
            return new EndTag();
        }
        // The name is read only to move past it and is not kept.
        stream.readUTF();
        // Tag.tagOfType chooses the concrete tag for this type byte, and the payload is then read
        // into it.
        Tag tag = Tag.tagOfType(byte1);
        try {
            tag.read(stream, depth, budget);
            return tag;
        } catch (IOException ex3) {
            // An IOException while reading the payload is turned into a crash report with a
            // category and two entries, one of which records the type byte.
            CrashReport crashreport = CrashReport.fromThrowable(ex3, decodeSite3((int) ((long) -2104333083 ^ -2104328723), 0x1355612334316784L ^ 0x288d2cbc3183830L ^ k));
            CrashReportCategory crashreportcategory = crashreport.addCategory(decodeSite4((int) ((long) -1756580994 ^ -1756561568), 0xb486c493a7b8c08eL ^ 0x915097735074422dL ^ k));
            crashreportcategory.addEntry(decodeSite5((int) ((long) 1691977742 ^ 1691997579), 0xd3e02a215135c67fL ^ 0xf6e0233745c25543L ^ k), decodeSite6((int) ((long) 1135046283 ^ 1135024596), 0x523df7381f4073ecL ^ 0x2dcedee15190ca09L ^ k));
            crashreportcategory.addEntry(decodeSite7((int) ((long) 747048519 ^ 747063178), 0x45ba343e06d15e0aL ^ 0x2b86e47b851cd97fL ^ k), Byte.valueOf(byte1));
            // The crash report is thrown inside a PayloadException, so the IOException does not
            // reach the caller directly.
            throw new PayloadException(crashreport);
        }
    }

    // Decodes bytes in a modified UTF-8 form into a string.
    private static String modifiedUtf(byte[] a) {
        int n = 0;
        int length;
        // Each char takes at least one byte, so the input length is enough room. Only the first n
        // chars are kept at the end.
        final char[] array = new char[length = a.length];
        int n2 = 0;
        while (n2 < length) {
            final int n3;
            // A lead byte below 0xC0 becomes one char with the same value.
            if ((n3 = 0xFF & a[n2]) < 0xC0) {
                array[n++] = (char) n3;
                if (Parser.assertionsOff) {
                    throw null;
                }
            }
            else if (n3 < 0xE0) {
                // Two-byte form: five bits from the lead byte and six from the next byte. For
                // example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char) ((char) (n3 & 0x1F) << 6);
                n2++;
                array[n++] = (char) (high | (char) (a[n2] & 0x3F));
                if (Parser.assertionsOff) {
                    throw null;
                }
            }
            else if (n2 < length - 2) {
                // Three-byte form, used only when two more bytes remain: four bits, then six, then
                // six. For example, E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC. If fewer than
                // two bytes remain, the lead byte is skipped.
                final char high = (char) ((char) (n3 & 0x0F) << 12);
                n2++;
                final char middle = (char) (high | (char) (a[n2] & 0x3F) << 6);
                n2++;
                array[n++] = (char) (middle | (char) (a[n2] & 0x3F));
            }
            // Moves past the last byte consumed by the current char.
            n2++;
            if (Parser.assertionsOff) {
                throw null;
            }
        }
        return new String(array, 0, n);
    }

    /**
     * Erasure turns the cast into a no-op, so any Throwable, checked ones included, is thrown as
     * it is. The return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T)ex;
    }

    /**
     * Resolves slot 0 once with a lookup for a static method of bootstrapType's shape. A lookup
     * failure is stored in that slot too.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Parser.CallCell cell = Parser.CallCell.cells.get(0);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(0, MethodHandles.lookup().findStatic(Parser.class, "", bootstrapType()), (LinkageError)null);
            }
            catch (ReflectiveOperationException bootstrapMethodError) {
                // Reflective failures are turned into the matching LinkageError before they are
                // stored, and cell.get later rethrows them.
                cell = Parser.CallCell.keep(0, (java.lang.invoke.MethodHandle)null, Parser.CallCell.failure(bootstrapMethodError));
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(0, (java.lang.invoke.MethodHandle)null, bootstrapMethodError);
            }
        }
        // Either returns the handle or throws the stored error. A failed lookup is therefore
        // reported on every call without being retried.
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) to Object, the shape that bootstrapConstant
     * matches.
     */
    private static MethodType bootstrapType() {
        Class<?>[] clsArray = {MethodHandles.Lookup.class,MutableCallSite.class,String.class,Object[].class};
        return MethodType.methodType(Object.class, clsArray);
    }

    /**
     * Links slot 1 on first use, then calls the site's current target. Every other decodeSite
     * method follows the same steps with its own slot.
     */
    private static String decodeSite0(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(1);
        if (cell == null) {
            try {
                // Runs the site bootstrap with a lookup, a name and the (int, long) to String
                // type. CallCell.site checks that the resulting target has exactly that type.
                cell = Parser.CallCell.keep(1, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                // A linking error is kept in the slot, so later calls rethrow it instead of
                // linking again.
                cell = Parser.CallCell.keep(1, (Object)null, bootstrapMethodError);
            }
        }
        try {
            // getTarget is read on each call, so a rebinding done by the bootstrap takes effect.
            // invokeExact needs the (int, long) to String type exactly, which the cast and the
            // primitive arguments supply.
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            // Rethrows whatever the target throws without wrapping it.
            throw Parser.CallCell.pass(t);
        }
    }

    /**
     * Slot 2 holds the handle for the static method of siteBootstrapType's shape, resolved once in
     * the same way as slot 0.
     */
    private static java.lang.invoke.MethodHandle siteBootstrapHandle() {
        Parser.CallCell cell = Parser.CallCell.cells.get(2);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(2, MethodHandles.lookup().findStatic(Parser.class, "", siteBootstrapType()), (LinkageError)null);
            }
            catch (ReflectiveOperationException bootstrapMethodError) {
                cell = Parser.CallCell.keep(2, (java.lang.invoke.MethodHandle) null, Parser.CallCell.failure(bootstrapMethodError));
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(2, (java.lang.invoke.MethodHandle) null, bootstrapMethodError);
            }
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * The standard invokedynamic bootstrap shape: (Lookup, String, MethodType) to CallSite.
     */
    private static MethodType siteBootstrapType() {
        Class<?>[] clsArray = {MethodHandles.Lookup.class, String.class,MethodType.class};
        return MethodType.methodType(CallSite.class, clsArray);
    }

    /**
     * The (int, long) to String type that every decodeSite call site must have.
     */
    private static MethodType decodeType() {
        Class<?>[] clsArray = {int.class, long.class};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * Uses slot 5. This is the crash report's title text.
     */
    private static String decodeSite3(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(5);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(5, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(5, (Object)null, bootstrapMethodError);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Parser.CallCell.pass(t);
        }
    }

    /**
     * Uses slot 3. This is the suffix for saveFile's temporary file.
     */
    private static String decodeSite1(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(3);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(3, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(3, (Object)null, bootstrapMethodError);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Parser.CallCell.pass(t);
        }
    }

    /**
     * Uses slot 4. This is the message for a target that could not be deleted.
     */
    private static String decodeSite2(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(4);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(4, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(4, (Object)null, bootstrapMethodError);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Parser.CallCell.pass(t);
        }
    }

    /**
     * Uses slot 8. This is the value of the crash report's first entry.
     */
    private static String decodeSite6(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(8);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(8, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(8, (Object)null, bootstrapMethodError);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Parser.CallCell.pass(t);
        }
    }

    /**
     * Uses slot 6. This is the crash report's category name.
     */
    private static String decodeSite4(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(6);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(6, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(6, (Object)null, bootstrapMethodError);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Parser.CallCell.pass(t);
        }
    }

    /**
     * Uses slot 9. This is the label for the entry that records the type byte.
     */
    private static String decodeSite7(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(9);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(9, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(9, (Object)null, bootstrapMethodError);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Parser.CallCell.pass(t);
        }
    }

    /**
     * Uses slot 7. This is the label of the crash report's first entry.
     */
    private static String decodeSite5(int p0, long p1) {
        Parser.CallCell cell = Parser.CallCell.cells.get(7);
        if (cell == null) {
            try {
                cell = Parser.CallCell.keep(7, Parser.CallCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), (LinkageError)null);
            }
            catch (LinkageError bootstrapMethodError) {
                cell = Parser.CallCell.keep(7, (Object)null, bootstrapMethodError);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Parser.CallCell.pass(t);
        }
    }

    // Holds the linked value or the linkage error for each call-site slot.
    private static final class CallCell
    {
        /**
         * Ten slots, one per lazily linked handle or call site. Slots 0 and 2 hold bootstrap
         * handles, and slots 1 and 3 to 9 hold the decodeSite call sites.
         */
        static final AtomicReferenceArray<Parser.CallCell> cells;
        /**
         * The linked handle or call site. It is null when linking failed.
         */
        final Object value;
        /**
         * The linkage failure, when there was one. When it is non-null, get throws it instead of
         * returning value.
         */
        final LinkageError error;

        CallCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first cell stored in a slot. Threads that race both get
         * back that same winning cell.
         */
        static Parser.CallCell keep(int position, Object value, LinkageError error) {
            CallCell.cells.compareAndSet(position, (Parser.CallCell)null, new Parser.CallCell(value, error));
            return CallCell.cells.get(position);
        }

        Object get() {
            // A stored failure is thrown again on each access, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls a site bootstrap with the given arguments. args[2] must be the expected
         * MethodType, which the returned site's target is checked against.
         */
        static java.lang.Object site(MethodHandle bootstrap, java.lang.Object... args) {
            try {
                java.lang.Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A site of the wrong type is rejected here. The rejection is wrapped below as a
                // BootstrapMethodError.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error e) {
                // Errors, including LinkageErrors, pass through unchanged. Any other throwable is
                // wrapped as a BootstrapMethodError.
                throw e;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Calls a bootstrap that computes a constant, then passes its result through identity on
         * args[2], so the value must fit that class.
         */
        static java.lang.Object constant(MethodHandle bootstrap, java.lang.Object... args) {
            try {
                // The bootstrap must take at least two parameters, and its first must be a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A LinkageError already carried as the cause is returned as it is.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // Starts from a general incompatible-change error, then chooses the error type that
            // matches access, method or field failures.
            LinkageError actual = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                actual = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                actual = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                actual = new NoSuchFieldError(error.getMessage());
            }
            // The cause is the original exception's cause when it has one, and otherwise the
            // original exception itself.
            actual.initCause(error.getCause() == null ? error : error.getCause());
            return actual;
        }

        /**
         * Throws any Throwable unchecked, in the same way as the outer rethrow.
         */
        static <T extends java.lang.Throwable> RuntimeException pass(Throwable t) throws T {
            throw(T) t;
        }

        static {
            // All ten slots start empty, and keep fills each one at most once.
            cells = new AtomicReferenceArray<CallCell>(10);
        }
    }
}
