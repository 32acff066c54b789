/*
 * Builds a plain-text crash report from a description and a throwable, and can write that report
 * once to a file. The report holds a system-details category, which the constructor fills with
 * labelled entries, plus categories that callers add, and each added category may trim frames from
 * the cause's stack trace. The first call to getCompleteReport also triggers a one-time populate
 * step, then renders a header, the cause trace, any trimmed frames, every category and the system
 * details, in that order. Text fragments come from a DES-encrypted table, decrypted by index and
 * per-string key and reached through call sites cached per cell in Linkage.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ErrorReport
{
    /**
     * Used as the message for rebuilt throwables in getCauseStackTrace and printed in the report
     * header.
     */
    private final String description;
    /**
     * Must be non-null: getCauseStackTrace and addCategory read it without a null check.
     */
    private final Throwable cause;
    /**
     * Created in the constructor and filled by registerDetails; appendTo always renders it last,
     * after all added categories.
     */
    private final CrashReportCategory systemDetails;
    /**
     * Categories in the order addCategory added them; appendTo renders them in that order.
     */
    private final List<CrashReportCategory> categories;
    /**
     * Null until saveToFile succeeds. Once it is set, saveToFile refuses to write again.
     */
    private File reportFile;
    /**
     * Set before the populate call in getCompleteReport, so that step runs at most once per
     * report, even if it re-enters getCompleteReport.
     */
    private boolean populated;
    private static final Logger LOGGER;
    // Hooks of optional code on the class path, found by Dispatcher under their hidden names.
    private static final ReflectMethod crashHook = new ReflectMethod(new ReflectiveClass(""), "");
    private static final ReflectMethod crashHookExtra = new ReflectMethod(new ReflectiveClass(""), "");
    /**
     * Called with no arguments in registerDetails to get the object on which enhanceCrashReport is
     * invoked.
     */
    private static final ReflectMethod handlerInstance = new ReflectMethod(new ReflectiveClass(""), "");
    /**
     * Its exists() check gates the whole extension step in registerDetails.
     */
    private static final ReflectMethod enhanceCrashReport = new ReflectMethod(new ReflectiveClass(""), "");
    /**
     * Starts true. addCategory trims the cause trace only while this stays true, and it becomes
     * false once pushFrame returns false or the cause trace cannot be aligned with the captured
     * frames.
     */
    private boolean stackTrimmed;
    /**
     * Starts empty. addCategory may set it to the cause frames above the first category's capture
     * point, and appendTo falls back to the first frame of the first category when it is still
     * empty.
     */
    private StackTraceElement[] stackTrace;
    /**
     * Filled by the static initializer with 55 entries that are each still ciphertext;
     * decryptString opens them with their own keys.
     */
    private static final String[] encryptedStrings;
    /**
     * Same size as encryptedStrings, filled lazily so each entry is decrypted at most once and
     * then served from here.
     */
    private static final String[] decryptedStrings;
    /**
     * Computed once at class initialization. Each method XORs it with its own constant pair to
     * form methodKey, which is then mixed into every per-string key that method passes to
     * linkedString.
     */
    private static final long key = Bootstrap3.create(0xbf4c7cfeb9e76857L ^ 0x9f431a624600c96L,
            0xf592e95d9062cdc4L ^ 0x52832d77551f038fL, MethodHandles.lookup().lookupClass())
            .derive(0x124a721cb1632cdfL ^ 0x124af0b0017852a2L);
    /**
     * Maps a thread id to a three-slot array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, so each thread reuses its own stateful Cipher.
     */
    private static final Map threadCache;

    // Decrypts the packed string table in two segments.
    static {
        // Any failure is passed through rethrow unchanged, so a broken table makes the class fail
        // to initialize rather than leaving the string fields unset.
        try {
            threadCache = new HashMap(13);
            final long staticKey = key ^ (0xb4b768950a9c6669L ^ 0xb4b705ea6cbc0b63L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits staticKey big-endian into eight bytes: keyBytes[i] is byte i counted from the
            // most significant end. For 0x0102030405060708 the bytes come out as 01 through 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (staticKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (staticKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            final String[] entries = new String[55];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            // The first entry of a segment has a fixed length. After each entry, the char at the
            // new offset holds the length of the next entry, and the offset++ at the top of the
            // loop steps past that length char.
            int chunkLength = 24;
            int offset = -1;
            boolean lastSegment = false;
            while (true) {
                offset++;
                // Example: if the first 24 chars are taken and the char right after them holds 16,
                // then offset is advanced past that char and the next 16 chars form the second
                // entry.
                final String chunk = packed.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the chunk's chars pass to the
                // cipher byte for byte. Entries are interned because they persist for the class's
                // lifetime.
                entries[count++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                // Reaching the end of the first segment switches to the second one with a starting
                // length of 56. Reaching the end of the second segment ends the loop.
                if (lastSegment) {
                    break;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = 56;
                offset = -1;
                lastSegment = true;
            }
            encryptedStrings = entries;
            decryptedStrings = new String[55];
            // Assigned inside the same try, so logger creation failures also surface through
            // rethrow.
            LOGGER = LogManager.getLogger();
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the table entry chosen by n and n2, decrypting it with a DES key taken from n2 on
     * first use and caching the result.
     */
    private static String decryptString(final int n, final long n2) {
        try {
            // The index mixes n with the low 15 bits of n2 and a fixed constant. For example, when
            // those low bits equal 9655 the two cancel and the index is n itself.
            final int index = n ^ (int) (n2 & 0x7FFF) ^ 9655;
            if (ErrorReport.decryptedStrings[index] == null) {
                Object[] array;
                try {
                    // A Cipher keeps state across init and doFinal, so each thread gets its own
                    // instance rather than sharing one.
                    final Long threadId = Thread.currentThread().getId();
                    array = (Object[]) ErrorReport.threadCache.get(threadId);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        ErrorReport.threadCache.put(threadId, array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // The key bytes come from n2 in the same big-endian order as in the static
                // initializer.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (n2 >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (n2 << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) array[1]).generateSecret(desKeySpec);
                ((Cipher) array[0]).init(2, secretKey, (IvParameterSpec) array[2]);
                final byte[] bytes = ErrorReport.encryptedStrings[index].getBytes("ISO-8859-1");
                ErrorReport.decryptedStrings[index] = decodeString(((Cipher) array[0]).doFinal(bytes));
            }
            return ErrorReport.decryptedStrings[index];
        }
        catch (Throwable thrown) {
            // Rethrown unchecked, so callers see the original exception type without declaring it.
            throw rethrow(thrown);
        }
    }

    /**
     * Runs on the first invocation of a call site. It decrypts the string selected by the int and
     * long in array, then retargets the call site to a constant handle that ignores both
     * arguments, so later calls return the cached string without decrypting.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decryptString = decryptString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decryptString);
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { int.class, long.class }));
        return decryptString;
    }

    // Decodes the modified UTF-8 style byte sequences of the string table.
    private static String decodeString(final byte[] array) {
        int count = 0;
        int length;
        final char[] chars = new char[length = array.length];
        int index = 0;
        while (index < length) {
            // Masking turns the signed byte into 0–255 before the range tests.
            final int value = 0xFF & array[index];
            // Values up to 191 become a char as they are. This includes 0x80–0xBF, which are not
            // treated as continuation bytes here.
            if (value < 192) {
                chars[count++] = (char) value;
            }
            else if (value < 224) {
                final char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (array[index] & 0x3F));
            }
            else if (index < length - 2) {
                final char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                final char middle = (char) (high | (char) (array[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (array[index] & 0x3F));
            }
            index++;
        }
        // count never exceeds the byte count, so only the filled prefix of chars becomes the
        // string.
        return new String(chars, 0, count);
    }

    /**
     * The order matters: systemDetails must exist before registerDetails records entries on it,
     * and stackTrimmed starts true so the first addCategory will try to trim the cause trace.
     */
    public ErrorReport(final String description, final Throwable cause) {
        final long methodKey = key ^ (0x79bffa1700d7cb61L ^ 0x79bfa0f49102cbcdL);
        this.systemDetails = new CrashReportCategory(this,
                linkedString(57, 1547132247 ^ 1547122567, 0x1810b5eb1a921763L ^ 0x6277b12e0a1db4acL ^ methodKey));
        this.categories = Lists.newArrayList();
        this.stackTrimmed = true;
        this.stackTrace = new StackTraceElement[0];
        this.populated = false;
        this.description = description;
        this.cause = cause;
        this.registerDetails();
    }

    public String getDescription() {
        return this.description;
    }

    public Throwable getCause() {
        return this.cause;
    }

    /**
     * If the throwable already carries a report as a PayloadException, that report is returned
     * unchanged; otherwise a new CrashReport is built with s as its description.
     */
    public static CrashReport fromThrowable(final Throwable t, final String s) {
        CrashReport crashReport;
        if (t instanceof PayloadException) {
            crashReport = ((PayloadException) t).getPayload();
        }
        else {
            crashReport = new CrashReport(s, t);
        }
        return crashReport;
    }

    /**
     * Renders the cause's stack trace as text.
     */
    public String getCauseStackTrace() {
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        Throwable throwable = this.cause;
        // When the cause has no message, a NullPointerException, StackOverflowError or
        // OutOfMemoryError is replaced by a new one of the same type that uses the description as
        // its message. The original frames are copied over so the printed trace still points at
        // the failure. Any other type keeps the cause itself.
        if (throwable.getMessage() == null) {
            if (throwable instanceof NullPointerException) {
                throwable = new NullPointerException(this.description);
            }
            else if (throwable instanceof StackOverflowError) {
                throwable = new StackOverflowError(this.description);
            }
            else if (throwable instanceof OutOfMemoryError) {
                throwable = new OutOfMemoryError(this.description);
            }
            throwable.setStackTrace(this.cause.getStackTrace());
        }
        throwable.toString();
        String result;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            result = stringWriter.toString();
        }
        finally {
            IOUtils.closeQuietly(stringWriter);
            IOUtils.closeQuietly(printWriter);
        }
        return result;
    }

    /**
     * Picks one entry from the local list using System.nanoTime() modulo the list size.
     */
    private static String randomComment() {
        final long methodKey = key ^ (0xee7c62a673f7104L ^ 0xee7a2855758c6aaL);
        final String[] comments = {
                linkedString(0, -1514342544 ^ -1514342139, 0xacf88637089a24d4L ^ 0x8db6f0a40ea8d48aL ^ methodKey),
                linkedString(2, -899344331 ^ -899325422, 0x293f8870f50ff796L ^ 0x2beeadb2025ef3b0L ^ methodKey),
                linkedString(3, -328575754 ^ -328566600, 0x9f9f615ffb36695bL ^ 0x9906728ece323b09L ^ methodKey),
                linkedString(4, -1071328784 ^ -1071344588, 0x263e144864d3a83eL ^ 0x2b6bb762fc7d93e0L ^ methodKey),
                linkedString(5, 565531758 ^ 565511577, 0xc42062c7586c6e67L ^ 0xfb3f3e030a71c184L ^ methodKey),
                linkedString(6, -1526388637 ^ -1526397938, 0x681de42000a268d5L ^ 0x7617a6aaa37aba9dL ^ methodKey),
                linkedString(7, -1542935957 ^ -1542935285, 0xa38320564c92b539L ^ 0x95c1cd884b984c5eL ^ methodKey),
                linkedString(8, 1846632226 ^ 1846625599, 0xbb3a3c6d7a886f14L ^ 0xa9099b47354a8b2fL ^ methodKey),
                linkedString(9, -10885784 ^ -10902215, 0xe943b7a5c2fc2aacL ^ 0xb7697ef28f4f14fdL ^ methodKey),
                linkedString(10, 1957793043 ^ 1957804624, 0x7750f158960af116L ^ 0x2bed831b7b54b87aL ^ methodKey),
                linkedString(11, 774129974 ^ 774119896, 0x53bba4dbe26c1feaL ^ 0x4b048c1e5b008911L ^ methodKey),
                linkedString(12, -1197457278 ^ -1197461070, 0x84dd5d7828f722L ^ 0x7a5c6f65bd2f7817L ^ methodKey),
                linkedString(13, -321657706 ^ -321667747, 0x8400834a9ce82117L ^ 0xe3c585679fd206d2L ^ methodKey),
                linkedString(14, 1019359511 ^ 1019362151, 0x981a68c556a1c878L ^ 0xeaa53dc372493c26L ^ methodKey),
                linkedString(15, 529258006 ^ 529266965, 0x3be63cf2c2db1162L ^ 0x3a35cf1acf9cc05dL ^ methodKey),
                linkedString(16, -1098207813 ^ -1098215646, 0xd76745dde628453eL ^ 0xabc9b575776919a4L ^ methodKey),
                linkedString(17, -243754743 ^ -243735951, 0x4c0a9a94d80ff76L ^ 0x6e7b8b8473237a23L ^ methodKey),
                linkedString(18, -1767543924 ^ -1767540578, 0xa2b083548cb52aa2L ^ 0xaf8bd33b9051c7b2L ^ methodKey),
                linkedString(19, 1261690178 ^ 1261670284, 0x40ad821964c34c7dL ^ 0x7359806ac6ffe0adL ^ methodKey),
                linkedString(20, 2044386429 ^ 2044391572, 0x4ef3be1ed65fd911L ^ 0x44587136e58e8bebL ^ methodKey),
                linkedString(21, -859195064 ^ -859200149, 0x97b98cb8eb23c490L ^ 0xab43dfb85032a6b8L ^ methodKey),
                linkedString(22, -1009388620 ^ -1009410897, 0x5f9e492ac1b365c7L ^ 0x248c333ba374cbL ^ methodKey),
                linkedString(23, 1361777282 ^ 1361793585, 0x8b08addeca92e6dfL ^ 0xab635b6c8bff5846L ^ methodKey),
                linkedString(24, 1922370975 ^ 1922384470, 0x21dd558a980e62b5L ^ 0x56567bb047dc536dL ^ methodKey),
                linkedString(25, 245409327 ^ 245421765, 0x8352166f05ad7945L ^ 0xc76e986cefc4f78fL ^ methodKey),
                linkedString(26, 230681925 ^ 230660694, 0xa4458023a8b4c06aL ^ 0xc34a5ee04e07c975L ^ methodKey),
                linkedString(27, 1049896749 ^ 1049888122, 0x6a02a35924d6926aL ^ 0x2e2cc330725a4e05L ^ methodKey),
                linkedString(28, -1361016709 ^ -1361006491, 0x6bb1fc23678603aeL ^ 0x46b1c17a51c1c589L ^ methodKey),
                linkedString(29, -354444048 ^ -354426642, 0x176887abccd157ccL ^ 0x6c47d2255c91d5f5L ^ methodKey),
                linkedString(30, 1113387994 ^ 1113374709, 0x22ea81d0f874193L ^ 0x34a7494a1183f382L ^ methodKey),
                linkedString(31, 1309189335 ^ 1309181690, 0x95c8621a62826cb5L ^ 0x9445711d980b30a3L ^ methodKey),
                linkedString(32, -1377959071 ^ -1377932214, 0x59858a1a911c4d54L ^ 0x1d7163302dd6dc5cL ^ methodKey),
                linkedString(33, -1509129382 ^ -1509109321, 0x5c9ce7b78e83add9L ^ 0x4cf00aa2809d010bL ^ methodKey),
                linkedString(34, 1895422787 ^ 1895424411, 0x7f5b63d8d957444dL ^ 0x66d6d59bc2420093L ^ methodKey)
        };
        try {
            // nanoTime may be negative, which gives a negative remainder. The array access then
            // throws, and the catch returns the single fallback string instead.
            return comments[(int) (System.nanoTime() % comments.length)];
        }
        catch (Throwable t) {
            return linkedString(35, 1845317 ^ 1846993, 0x333ae9602a495563L ^ 0xf787a5bd2adadd3L ^ methodKey);
        }
    }

    /**
     * Writes the complete report to file once. It returns false if this report was already saved
     * or if writing throws, and true otherwise.
     */
    public boolean saveToFile(final File file) {
        final long methodKey = key ^ (0xcd7846429c71bab7L ^ 0xcd780a2cfaff3e4bL);
        if (this.reportFile != null) {
            return false;
        }
        // Missing parent directories are created first. A bare file name has no parent and skips
        // this step.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            final FileWriter writer = new FileWriter(file);
            writer.write(this.getCompleteReport());
            writer.close();
            // Recorded only after the write and close succeed, so a failed attempt leaves saving
            // possible.
            this.reportFile = file;
            return true;
        }
        catch (Throwable t) {
            // Any throwable is logged together with the target path and reported as false instead
            // of propagating.
            LOGGER.error(linkedString(36, -2029006022 ^ -2029002761,
                    0x93686f4b621beef8L ^ 0xfe45e1ebf62f2f68L ^ methodKey) + file, t);
            return false;
        }
    }

    /**
     * Creates a mutable call site of the requested type. Its first target is the cell-37 handle,
     * which has the same shape as bootstrapConstant, with the lookup, the call site and the name
     * fixed in front and the call's own arguments collected into an Object[].
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle invocationTarget = findHandle(37, getConstantType()).asCollector(Object[].class, methodType.parameterCount());
            final Object[] collectArguments = new Object[3];
            collectArguments[0] = lookup;
            collectArguments[1] = mutableCallSite;
            collectArguments[2] = s;
            // explicitCastArguments adapts the Object-returning handle to the call site's
            // (int,long)String type, which invokeExact in linkedString requires.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(invocationTarget, 0, collectArguments), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(methodType.toString()).toString(), ex);
        }
        return mutableCallSite;
    }

    /**
     * Assembles the header, lets the hooks append to the same builder, then adds a comment line,
     * the current time, the description, the cause trace, and finally the body from appendTo.
     */
    public String getCompleteReport() {
        final long methodKey = key ^ (0xc5a9548632771782L ^ 0xc5a9607b20a1bf0fL);
        // populated is set before calling report, so the one-time populate step never runs twice,
        // even if it calls back into this method.
        if (!this.populated) {
            this.populated = true;
            StringDecryptor9.report(this, this.systemDetails);
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(linkedString(38, 1570966989 ^ 1570987143, 0x3f03293545066fc9L ^ 0xecd4c57d5725fb0L ^ methodKey));
        Dispatcher.call(crashHook, new Object[] { builder });
        Dispatcher.call(crashHookExtra, new Object[] { builder });
        builder.append(linkedString(39, 899964355 ^ 899972832, 0xb1c2ab74f627b3d5L ^ 0x898f25bac5daf1fdL ^ methodKey));
        builder.append(randomComment());
        builder.append(linkedString(40, -1608849552 ^ -1608869658, 0x9d1c064b9e2fb458L ^ 0x9b055863a6dbaaccL ^ methodKey));
        builder.append(linkedString(41, 932538402 ^ 932537140, 0x28e6d3b7795cd620L ^ 0x426c63a04cd63c39L ^ methodKey));
        // Uses the default SimpleDateFormat pattern of the default locale, so the time format
        // depends on the running system.
        builder.append(new SimpleDateFormat().format(new Date()));
        builder.append("\n");
        builder.append(linkedString(42, 1217762439 ^ 1217760569, 0x6e2f701ec1c57709L ^ 0x5ea5430370028fb6L ^ methodKey));
        builder.append(this.description);
        builder.append(linkedString(43, -726942432 ^ -726951938, 0x72ee1896faf1c766L ^ 0x6ca88754c6c90c92L ^ methodKey));
        builder.append(this.getCauseStackTrace());
        builder.append(linkedString(44, -1263535428 ^ -1263556740, 0xb2a9a695554816daL ^ 0xb7fc2ee5bb612a2fL ^ methodKey));
        for (int i = 0; i < 87; i++) {
            builder.append("");
        }
        builder.append(linkedString(45, -1181249159 ^ -1181238361, 0xa86c0dc4882b4aefL ^ 0xb62a9206b413811bL ^ methodKey));
        this.appendTo(builder);
        return builder.toString();
    }

    /**
     * Same text as getCompleteReport, including the one-time populate on the first call of either
     * method.
     */
    public String buildReport() {
        return this.getCompleteReport();
    }

    public CrashReportCategory getSystemDetails() {
        return this.systemDetails;
    }

    /**
     * Appends the trimmed frames (if any), then each category followed by a separator, then the
     * system details.
     */
    public void appendTo(final StringBuilder sb) {
        final long methodKey = key ^ (0x761684d9079447c8L ^ 0x7616a5e6e4f5df1aL);
        // With no frames of its own and at least one category, the report takes just the first
        // frame of the first category, so the section still names a location.
        if ((this.stackTrace == null || this.stackTrace.length <= 0) && this.categories.size() > 0) {
            this.stackTrace = ArrayUtils.subarray(this.categories.get(0).getFrames(), 0, 1);
        }
        if (this.stackTrace != null && this.stackTrace.length > 0) {
            sb.append(linkedString(46, -812259379 ^ -812270802, 0x91adfca0b39ca686L ^ 0xbb90eeb4c4092b14L ^ methodKey));
            sb.append(linkedString(47, 23018940 ^ 23024633, 0x2241ec84963f929bL ^ 0x58b0239a71482daaL ^ methodKey));
            for (final StackTraceElement stackTraceElement : this.stackTrace) {
                sb.append("\t").append(linkedString(48, -1267909833 ^ -1267901016,
                        0xadafd3be1a937d13L ^ 0x8d5eb6fbaa06cae2L ^ methodKey)).append(stackTraceElement.toString());
                sb.append("\n");
            }
            sb.append("\n");
        }
        for (final CrashReportCategory crashReportCategory : this.categories) {
            crashReportCategory.appendTo(sb);
            sb.append(linkedString(49, -889612215 ^ -889605481, 0xc594be23d975e966L ^ 0xdbd2342314fa12cdL ^ methodKey));
        }
        this.systemDetails.appendTo(sb);
    }

    /**
     * Adds a category that captures its stack with a depth argument of 1.
     */
    public CrashReportCategory addCategory(final String s)
    {
        return this.addCategory(s, 1);
    }

    /**
     * Records seven labelled entries on systemDetails, each computed by a callable bound to this
     * report. The optional extension runs after them, so it receives a category that already holds
     * those entries.
     */
    private void registerDetails() {
        final long methodKey = key ^ (0x9c03d559116ca226L ^ 0x9c03aaaf7ede6d96L);
        this.systemDetails.recordCall(linkedString(50, 635405393 ^ 635405998,
                0x477730a5534c4787L ^ 0x45e2f291c7b0437fL ^ methodKey), new DecryptedStringTask(this));
        this.systemDetails.recordCall(linkedString(51, -1058144587 ^ -1058155433,
                0xa94c9502b07da30cL ^ 0x8e6f194a27a30ffaL ^ methodKey), new SystemPropertyReader(this));
        this.systemDetails.recordCall(linkedString(52, -324110627 ^ -324118956,
                0x672718fd32e72203L ^ 0x1e72ecb2bd71848fL ^ methodKey), new SystemPropertyReader2(this));
        this.systemDetails.recordCall(linkedString(53, 1162688243 ^ 1162683274,
                0x879883dc715d6b75L ^ 0x9bb38f6e5b36780aL ^ methodKey), new SystemPropertyCallable(this));
        this.systemDetails.recordCall(linkedString(54, -1506894223 ^ -1506873887,
                0x9501b98c26cddbdfL ^ 0xcc68f37430dbae55L ^ methodKey), new MemoryStatsTask(this));
        this.systemDetails.recordCall(linkedString(55, 250498897 ^ 250501421,
                0x9139981ca063d2e8L ^ 0xdc2733d4e730c295L ^ methodKey), new JvmArgsCallable(this));
        this.systemDetails.recordCall(linkedString(56, 1902578165 ^ 1902587571,
                0x3110fea2ecdfbdcL ^ 0x23232c36dfdcdab9L ^ methodKey), new ResultCallable(this));
        // The handler is obtained only when the extension method exists, then called with this
        // report and its system details.
        if (enhanceCrashReport.exists()) {
            final Object handler = Dispatcher.call(handlerInstance, new Object[0]);
            Dispatcher.call(handler, enhanceCrashReport, new Object[] { this, this.systemDetails });
        }
    }

    public File getReportFile() {
        return this.reportFile;
    }

    /**
     * Adds a category and, while trimming is still active, lines up the category's captured frames
     * with the end of the cause's trace.
     */
    public CrashReportCategory addCategory(final String description, final int n)
    {
        final long methodKey = key ^ (0xe90be486fa78ab2dL ^ 0xe90bfe20aa90cb3dL);
        final CrashReportCategory category = new CrashReportCategory(this, description);
        if (this.stackTrimmed) {
            final int frames = category.captureStack(n);
            final StackTraceElement[] causeTrace = this.cause.getStackTrace();
            StackTraceElement element = null;
            StackTraceElement nextElement = null;
            // Example: a cause trace of 10 frames and 3 captured frames give index 7. element is
            // causeTrace[7], and nextElement is causeTrace[8] because 10 + 1 - 3 = 8 is below 10.
            final int index = causeTrace.length - frames;
            if (index < 0) {
                System.out.println(linkedString(58, -1221152980 ^ -1221146979,
                        0xbf926c54e54f337eL ^ 0x8665638748a87358L ^ methodKey) + causeTrace.length + "" + frames + "");
            }
            if (causeTrace != null && 0 <= index && index < causeTrace.length) {
                element = causeTrace[index];
                if (causeTrace.length + 1 - frames < causeTrace.length) {
                    nextElement = causeTrace[causeTrace.length + 1 - frames];
                }
            }
            // pushFrame decides whether later calls keep trimming.
            this.stackTrimmed = category.pushFrame(element, nextElement);
            // Once an earlier category exists, the new frame count is dropped from the last one
            // instead of cutting the report's own trace.
            if (frames > 0 && !this.categories.isEmpty()) {
                this.categories.get(this.categories.size() - 1).dropFrames(frames);
            }
            else if (causeTrace != null && causeTrace.length >= frames && 0 <= index && index < causeTrace.length) {
                // In the example with index 7, stackTrace becomes causeTrace[0..6], the frames
                // that lie above the captured part.
                this.stackTrace = new StackTraceElement[index];
                System.arraycopy(causeTrace, 0, this.stackTrace, 0, this.stackTrace.length);
            }
            else {
                this.stackTrimmed = false;
            }
        }
        // The category is always added, whether or not trimming happened.
        this.categories.add(category);
        return category;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Resolves an encrypted string through a lazily bootstrapped call site kept in the given cell.
    private static String linkedString(final int cell, final int index, final long stringKey) {
        // linkedString and findHandle share one cell array. Cells 1 and 37 hold method handles;
        // the other cells from 0 to 58 each hold the call site for one string, which is why the
        // array has 59 slots.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // A LinkageError from bootstrapping is cached in the cell as well, so every later
                // call rethrows the same error instead of retrying.
                linked = Linkage.keep(cell, Linkage.site(findHandle(1, getMethodType()), MethodHandles.lookup(), "", getDecryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which the int and long arguments
            // and the String cast provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, stringKey);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up a static handle of the given type once per cell and caches either the handle or the
     * failure.
     */
    private static MethodHandle findHandle(final int cell, final MethodType type) {
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, MethodHandles.lookup().findStatic(ErrorReport.class, "", type), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective failures are first converted into the matching LinkageError, so every
                // caller sees only errors.
                linked = Linkage.keep(cell, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType getMethodType() {
        // Matches the shape of bootstrap: lookup, name and requested type in, call site out.
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType getDecryptType() {
        // The type each string call site must have.
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }

    private static MethodType getConstantType() {
        // Matches the shape of bootstrapConstant.
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Holds either a linked value or the LinkageError that linking produced, never replaced once
     * stored.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(59);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored entry. A thread that loses the race gets the
            // winner's entry back, so all threads use the same call site or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error each time; otherwise returns the value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle and checks that the result is a CallSite whose target type
         * equals the requested type passed as arguments[2]. Errors pass through as they are, and
         * any other failure is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters and a Lookup first, then casts
         * its result to the class given as arguments[2] through an identity handle. Non-error
         * failures are wrapped in a BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned
         * directly; IllegalAccess, NoSuchMethod and NoSuchField exceptions become their Error
         * counterparts; anything else becomes IncompatibleClassChangeError, with the underlying
         * cause attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
