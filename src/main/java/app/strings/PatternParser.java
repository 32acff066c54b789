/*
 * Parses a bracketed, comma-separated tag specification into a tree of builders. compile trims the
 * input and uses countGroups to check that quotes and brackets balance and that there is one
 * top-level group, then hands the text to parseSpec. parseSpec strips the outer brackets, cuts the
 * body into elements with scanToken and scanElement, splits each element into a name and a value
 * with extractName and extractValue, and recurses through parseFields and parseParts to build
 * ListBuilder, MapBuilder or RegexSpec nodes. Error texts and the root tag name come from
 * lookupStringN methods, which link a call site once and then decrypt an entry of encodedStrings
 * with DES, caching it in decodedCache. The static initializer must finish first, since it fills
 * encodedStrings, decodedCache, threadCache and pattern.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PatternParser {

    /**
     * Base key computed once at class initialization. Each method XORs it with its own constant to
     * get a local key, and that local key is XORed into the second argument of every lookupString
     * call it makes.
     */
    private static final long secretKey = Bootstrap3.create(0x608c23e021780976L ^ 0xf2099a9aea3cd3b2L,
            0xf4884c23e5c2cfccL ^ 0x3f28cb3de7347fedL,
            MethodHandles.lookup().lookupClass()).scale(0xa1eee353567b9503L ^ 0xa1eecefaf987c33fL);

    /**
     * Holds one slot per entry of encodedStrings (19 in all). A slot stays null until
     * decryptString0 first decodes that index, and every later call returns the stored String.
     */
    private static final String[] decodedCache;
    /**
     * Holds the ciphertext chunks read by the static initializer as ISO-8859-1 strings, so that
     * each char converts back to exactly one byte.
     */
    private static final String[] encodedStrings;
    private static final Logger log;
    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and IV. Each thread therefore
     * reuses its own Cipher, whose init/doFinal state is per instance.
     */
    private static final Map threadCache;
    /**
     * Compiled from a looked-up string. In non-zero mode, parseSpec treats a spec as a leaf only
     * if the whole spec matches this pattern.
     */
    private static final Pattern pattern;

    static {
        try {
            // Local key for initialization. It supplies the DES key bytes below and the second
            // argument of the pattern lookup.
            long key = secretKey ^ (0x5dda5fa19c068b19L ^ 0x5dda085cc6e0be41L);
            threadCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");

            // Splits the long into 8 big-endian bytes. Byte n is isolated by shifting left 8·n and
            // then unsigned right 56. For example, 0x0102030405060708 gives bytes 01, 02, … 08.
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (key >>> 56);
            for (int n = 1; n < 8; n++)
                bytes[n] = (byte) (key << 8 * n >>> 56);
            DESKeySpec decodeKeySpec = new DESKeySpec(bytes);
            SecretKey decodeKey = secretKeyFactory.generateSecret(decodeKeySpec);
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, the same as the one
            // decryptString0 builds, so both paths run the cipher the same way.
            cipher.init(2, decodeKey,
                    new IvParameterSpec(new byte[8]));
            // Sized 19 to match decodedCache and the index range decryptString0 reads.
            String[] strings = new String[19];
            int accessCounter = 0;
            // the encrypted strings come in two blocks of length-prefixed chunks
            String encodedString = "";
            // j is the length of the current block, chunkLength is the length of the next chunk
            // (16 for the first chunk of block one, 48 for block two), and i sits just before the
            // current chunk.
            int j = encodedString.length();
            int chunkLength = 16;
            int i = -1;
            boolean secondBlock = false;
            while (true) {
                i += 1;
                // After the increment the chunk covers i … i+chunkLength-1. The increment at the
                // top of each pass skips the length char written before the chunk.
                String string = encodedString.substring(i, i + chunkLength);
                byte[] encrypted = string.getBytes("ISO-8859-1");
                byte[] decrypted = cipher.doFinal(encrypted);
                // Entries are stored in read order. Interning means equal plaintexts share one
                // String instance.
                strings[accessCounter++] = decodeModifiedUtf8(decrypted).intern();
                // The char right after a chunk holds the length of the following chunk. For
                // example, a 16-char chunk at 0–15 puts the length char at 16, and if it holds 8,
                // the next chunk is 17–24.
                if ((i += chunkLength) < j) {
                    chunkLength = encodedString.charAt(i);
                    continue;
                }
                // The second time a block runs out, the loop stops; the first time, it switches to
                // the second block.
                if (secondBlock)
                    break;
                encodedString = "";
                j = encodedString.length();
                chunkLength = 48;
                i = -1;
                secondBlock = true;
            }
            // The table is published only after every chunk of both blocks has been decoded.
            encodedStrings = strings;
            decodedCache = new String[19];
            log = LogManager.getLogger();
            pattern = Pattern.compile(PatternParser.lookupString0(1012607383 ^ 1012610010,
                    0x86f51411310406efL ^ 0xc70c1bcb9d7c37adL ^ key));
        } catch (Throwable throwable) {
            // Rethrows the original Throwable unchanged. Any failure in cipher setup or lookup
            // aborts class initialization.
            throw rethrow(throwable);
        }
    }

    public static CompoundTag parse(String s) throws TagException {
        return compile(s);
    }

    public static CompoundTag compile(String s) throws TagException {
        long key = secretKey ^ (0x9a903525e26e0f4aL ^ 0x9a901a76779ee977L);
        // Trimming first means surrounding whitespace never counts as content in the checks below.
        s = s.trim();
        if (!s.startsWith("")) {
            throw new TagException(PatternParser.lookupString16(1678882395 ^ 1678875114,
                    0xef77358c60290e0cL ^ 0xa0b07e0002dfd9dbL ^ key));
        }
        // countGroups also throws on unbalanced quotes or brackets, so structure is validated here
        // before any element is parsed. Input with two top-level groups, such as "{a:1}{b:2}", is
        // rejected.
        if (countGroups(s) != 1) {
            throw new TagException(PatternParser.lookupString17(296685238 ^ 296701255,
                    0x16757eb7f098f8aL ^ 0x74bad19ab3353417L ^ key));
        }
        String fSpec = s;
        // The root node's tag name comes from a lookup. The result is cast to CompoundTag, so
        // build() on the root builder must yield that type.
        return (CompoundTag) parseSpec(PatternParser.lookupString18(864517430 ^ 864495064,
                0x533c12591e90fad7L ^ 0x3f6b3290beba5a5cL ^ key), fSpec).build();
    }

    /**
     * Builds one node named tag from spec. Flags.current() picks the mode: in non-zero mode,
     * prefixed specs become lists and other specs are tested against pattern; in mode 0 the map
     * branch never adds children. List elements go through scanToken(…, true) and parseFields(…,
     * false), so each must have a name before a colon; map elements allow a missing name.
     */
    static NamedBuilder parseSpec(String tag, String spec) throws TagException {
        long key = secretKey ^ (0x218ae56a2f177a35L ^ 0x218adf389cf8ce78L);
        int mode = Flags.current();
        spec = spec.trim();
        boolean prefixed = spec.startsWith("");

        if (mode != 0) {
            if (prefixed) {
                final ListBuilder builder = new ListBuilder(tag);
                // Drops the first and last char, the enclosing brackets; "[a:1]" becomes "a:1".
                // The spec must be at least 2 chars long, or substring throws.
                String remainingContent = spec.substring(1, spec.length() - 1);

                while (remainingContent.length() > 0) {
                    // Returns the text of the first element, up to but not including a top-level
                    // comma, or the whole remainder.
                    String string = PatternParser.scanToken(remainingContent, true);
                    if (string.length() > 0) {
                        builder.children.add(PatternParser.parseFields(string, false));
                    }

                    // Nothing after the element means it was the last one, so the loop ends
                    // without looking for a separator.
                    if (remainingContent.length() < string.length() + 1)
                        break;

                    // The char after an element must be a separator. scanElement stops only at a
                    // top-level comma, but closing or opening brackets are accepted here too. Any
                    // other char raises a TagException that quotes the char and the unparsed rest.
                    char c = remainingContent.charAt(string.length());
                    switch (c) {
                    case ',':
                    case '{':
                    case '}':
                    case '[':
                    case ']':
                        break;
                    default:
                        throw new TagException(
                                PatternParser.lookupString10(-1712761450 ^ -1712781838,
                                        0xa055799b3c2b4dfL ^ 0x44b6373c49a74ea4L ^ key) + c
                                        + PatternParser.lookupString11(-770417914 ^ -770412591,
                                        0x416c2efd542224adL ^ 0x3454c460462bba64L ^ key)
                                        + remainingContent.substring(string.length()));
                    }
                    remainingContent = remainingContent.substring(string.length() + 1);
                }
                return builder;
            }
            if (!spec.startsWith("")) {
                return new RegexSpec(tag, spec);
            }
            // In non-zero mode a spec that reaches here is a leaf only on a full pattern match.
            // Otherwise prefixed becomes false and the map branch below parses it.
            prefixed = pattern.matcher(spec).matches();
        }

        if (!prefixed) {
            final MapBuilder builder = new MapBuilder(tag);
            // The same bracket stripping as the list branch, with the same minimum length of 2.
            String remainingContent = spec.substring(1, spec.length() - 1);
            while (remainingContent.length() > 0) {
                String string = PatternParser.scanToken(remainingContent, false);
                // with mode 0 only the first token is scanned
                if (mode == 0) {
                    // The break comes before any child is added, so the MapBuilder returned in
                    // mode 0 is empty. scanToken has still run and can throw for a malformed first
                    // element.
                    break;
                }
                if (string.length() > 0) {
                    // Map elements are parsed with f=true, so an element without a top-level colon
                    // becomes an unnamed child whose value is the whole element.
                    builder.children.add(PatternParser.parseFields(string, true));
                }

                if (remainingContent.length() < string.length() + 1) {
                    break;
                }

                char c = remainingContent.charAt(string.length());
                switch (c) {
                case ',':
                case '{':
                case '}':
                case '[':
                case ']':
                    break;
                default:
                    throw new TagException(
                            PatternParser.lookupString12(2023667462 ^ 2023675453,
                                    0x81e1dc12c0f9f8edL ^ 0xf46a2adcc68e33c5L ^ key) + c
                                    + PatternParser.lookupString13(-61452203 ^ -61450050,
                                    0xec935b1c73950f8dL ^ 0xf3b0d4c012412d7dL ^ key)
                                    + remainingContent.substring(string.length()));
                }
                remainingContent = remainingContent.substring(string.length() + 1);
            }
            return builder;
        }
        // A spec judged to be a leaf keeps its trimmed text unchanged.
        return new RegexSpec(tag, spec);
    }

    /**
     * Counts brackets opened at depth zero, outside double quotes. It throws a TagException for an
     * escaped quote outside quotes, a mismatched or stray closer, an unterminated quote, or an
     * unclosed opener. Case labels 34, 123, 125, 91 and 93 are the ASCII codes of '"', '{', '}',
     * '[' and ']'.
     */
    static int countGroups(String s) throws TagException {
        long key = secretKey ^ (0x130ae2e88a2a5adcL ^ 0x130aaf387731cc0aL);
        int i = 0;
        // flag is true inside a quoted run. Brackets inside quotes are neither pushed nor counted.
        boolean flag = false;
        Stack stack = new Stack();
        for (int j = 0; j < s.length(); j++) {
            char c = s.charAt(j);
            switch (c) {
            case 34:
                // An escaped quote is literal text inside quotes but an error outside them. An
                // unescaped quote toggles flag.
                if (PatternParser.isEscaped(s, j)) {
                    if (flag == false)
                        throw new TagException(PatternParser.lookupString2(1866370073 ^ 1866372570,
                                0xfd3ef5ed65afb525L ^ 0x9e6d82266b552464L ^ key) + s);
                } else if (flag == false)
                    flag = true;
                else
                    flag = false;
                break;
            case 123:
                if (flag == false) {
                    // Only an opener at depth zero starts a new group; nested openers are just
                    // pushed. "{a:[1,2]}{b:3}" counts 2.
                    if (stack.isEmpty()) {
                        i++;
                    }
                    stack.push(Character.valueOf(c));
                }
                break;
            case 125:
                if (flag == false) {
                    // A closer must match the most recent opener, so "{]" and a lone "}" both
                    // throw.
                    if (stack.isEmpty() || ((Character) stack.pop()).charValue() != '{')
                        throw new TagException(PatternParser.lookupString3(1362639283 ^ 1362629260,
                                0x7e03a63b8eaa047fL ^ 0x3b552507339ca7dfL ^ key) + s);
                }
                break;
            case 91:
                if (flag == false) {
                    if (stack.isEmpty()) {
                        i++;
                    }
                    stack.push(Character.valueOf(c));
                }
                break;
            case 93:
                if (flag == false) {
                    if (stack.isEmpty() || ((Character) stack.pop()).charValue() != '[')
                        throw new TagException(PatternParser.lookupString4(-1440277902 ^ -1440269499,
                                0x3626d4dd453f7e7bL ^ 0x41fc7a65d7c2d7c0L ^ key) + s);
                }
                break;
            default:
                break;
            }
        }
        // A quote that is still open at the end of input is an error.
        if (flag != false) {
            throw new TagException(PatternParser.lookupString5(1724436726 ^ 1724433740,
                    0x640ca72e2bf0a26L ^ 0x199f74977a831717L ^ key) + s);
        }
        // Brackets still on the stack at the end of input are unclosed.
        if (!stack.isEmpty()) {
            throw new TagException(PatternParser.lookupString6(1067061875 ^ 1067086031,
                    0xab6bcd005b21900cL ^ 0xd77cfb1be53cfa3aL ^ key) + s);
        }
        // Non-empty text with no brackets counts as one group; "abc" gives 1, while an empty
        // string gives 0.
        if (i == 0 && !s.isEmpty()) {
            return 1;
        }
        return i;
    }

    /**
     * Splits one element into a name and a value, then parses the value recursively. f chooses
     * whether a missing colon yields an unnamed element (true) or a TagException (false).
     */
    private static NamedBuilder parseFields(String s, boolean f) throws TagException {
        String tag = PatternParser.extractName(s, f);
        String value = PatternParser.extractValue(s, f);
        return PatternParser.parseParts(new String[]{tag, value});
    }

    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * Returns the index of the first c outside quotes at the top level of s. It returns -1 when c
     * is absent or when an unquoted '{' or '[' comes first, so a colon or comma inside a nested
     * value is never found. For ':', "a:{b:1}" gives 1 and "{b:1}" gives -1.
     */
    private static int indexOfUnescaped(String s, char c) {
        boolean flag = false;
        for (int i = 0; i < s.length(); i++) {
            char c1 = s.charAt(i);
            if (c1 == 34) {
                if (PatternParser.isEscaped(s, i)) {
                    // Escaped quotes do not open or close a quoted run.
                    continue;
                }
                if (flag == false) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (flag == false) {
                if (c1 == c) {
                    return i;
                }
                if (c1 == '{' || c1 == '[')
                    return -1;
            }
        }
        return -1;
    }

    /**
     * parts[0] is the name and parts[1] the spec; the array must hold at least two entries.
     */
    static NamedBuilder parseParts(String[] parts) throws TagException {
        String tag = parts[0];
        String spec = parts[1];
        return parseSpec(tag, spec);
    }

    /**
     * Returns the trimmed text before the first top-level colon. "  x : 5" gives "x".
     */
    private static String extractName(String s, boolean f) throws TagException {
        long key = secretKey ^ (0x9b34c0ddcfb8dbf1L ^ 0x9b34fd2a8321c09eL);
        if (f) {
            s = s.trim();
            if (s.startsWith("") || s.startsWith("")) {
                return "";
            }
        }
        int i = PatternParser.indexOfUnescaped(s, ':');
        if (i == -1) {
            // With f a missing colon means an unnamed element and returns ""; without f the
            // missing name is an error.
            if (f) {
                return "";
            }
            throw new TagException(PatternParser.lookupString19(1641341465 ^ 1641330927,
                    0xa4ae2de688f62460L ^ 0xe63083223071fba9L ^ key) + s);
        }
        return s.substring(0, i).trim();
    }

    /**
     * Mirrors extractName and returns the trimmed text after the colon. "x : 5" gives "5". With f
     * and no colon, the whole trimmed element is the value.
     */
    private static String extractValue(String s, boolean f) throws TagException {
        long key = secretKey ^ (0xc013c61ff7472d2cL ^ 0xc0139d3551b287beL);
        if (f) {
            s = s.trim();
            if (s.startsWith("") || s.startsWith("")) {
                return s;
            }
        }
        int i = PatternParser.indexOfUnescaped(s, ':');
        if (i == -1) {
            if (f) {
                return s;
            }
            throw new TagException(PatternParser.lookupString1(-2100793996 ^ -2100815847,
                    0x8e78f71dfbfc4ad5L ^ 0xdd154029c0f20b75L ^ key) + s);
        }
        return s.substring(i + 1).trim();
    }

    /**
     * Finds where the first element ends. With f, a colon must exist and must not come after a
     * top-level comma. Without f, scanning starts after the colon only when a colon precedes a
     * comma; if no top-level comma is found (k = -1), i > k holds and scanning starts from the
     * beginning.
     */
    private static String scanToken(String s, boolean f) throws TagException {
        long key = secretKey ^ (0xb8ce7efc8880c4dbL ^ 0xb8ce1dbd08ec7aadL);
        int i = PatternParser.indexOfUnescaped(s, ':');
        int k = PatternParser.indexOfUnescaped(s, ',');
        if (f) {
            if (i == -1) {
                throw new TagException(PatternParser.lookupString14(1368943964 ^ 1368922161,
                        0x56b961e5cf61ff39L ^ 0x5d4eebad2f6aa7dL ^ key) + s);
            }
            // Catches a first element that has no name of its own. In "a,b:1" the comma at 1
            // precedes the colon at 3, so this throws.
            if (k != -1 && k < i) {
                throw new TagException(PatternParser.lookupString15(1247894629 ^ 1247872319,
                        0xf16e21ce01a9e437L ^ 0xd8e41f6bdf1d9d53L ^ key) + s);
            }
        } else if (i == -1 || i > k) {
            i = -1;
        }
        // Scanning starts just after index i. The returned text still begins at index 0 of s, so
        // the name part is kept. For "a:1,b:2", i is 1 and the result is "a:1".
        return PatternParser.scanElement(s, i);
    }

    /**
     * Walks s from start+1, tracking quotes and a bracket stack, and returns the prefix of s up to
     * the first unquoted comma at depth zero, or the whole string. It throws on an escaped quote
     * outside quotes and on mismatched closers.
     */
    private static String scanElement(String s, int start) throws TagException {
        long key = secretKey ^ (0xeb28044b44b572daL ^ 0xeb285e07afa1f84dL);
        Stack stack = new Stack();
        int i = start + 1;
        boolean flag = false;
        // a quoted string opened before any other content ends the element once it is closed
        boolean quotedFirst = false;
        boolean seenContent = false;
        int quoteEnd = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 34) {
                if (PatternParser.isEscaped(s, i)) {
                    if (flag == false)
                        throw new TagException(PatternParser.lookupString7(715671334 ^ 715666787,
                                0xcc6d708da2116551L ^ 0xa73c73de934e03daL ^ key) + s);
                } else {
                    if (flag == false)
                        flag = true;
                    else
                        flag = false;
                    if (flag && !seenContent)
                        quotedFirst = true;
                    // quoteEnd records the index of the quote that closes the latest quoted run.
                    if (!flag)
                        quoteEnd = i;
                }
            } else if (flag == false) {
                if (c == '{' || c == '[') {
                    stack.push(c);
                } else if (c == '}') {
                    if (stack.isEmpty() || ((Character) stack.pop()).charValue() != '{')
                        throw new TagException(PatternParser.lookupString8(1043238783 ^ 1043259590,
                                0xb5d996e0bf2a91a6L ^ 0xb16a21cc0042eaddL ^ key) + s);
                } else if (c == ']') {
                    if (stack.isEmpty() || ((Character) stack.pop()).charValue() != '[')
                        throw new TagException(PatternParser.lookupString9(-335729115 ^ -335734019,
                                0x7803b84ce7982e4L ^ 0x72b5feff0daaa2e1L ^ key) + s);
                } else if (c == ',' && stack.isEmpty()) {
                    return s.substring(0, i);
                }
            }
            // When the element opened with a quoted run, the first non-whitespace char after its
            // closing quote ends the element just after that quote. For "\"ab\"x" the closing
            // quote is at 3, 'x' at 4 differs from quoteEnd, and "\"ab\"" is returned.
            if (!Character.isWhitespace(c)) {
                if (!flag && quotedFirst && quoteEnd != i)
                    return s.substring(0, quoteEnd + 1);
                seenContent = true;
            }
        }
        // Reaching the end without a top-level comma makes the whole string the element.
        return s.substring(0, i);
    }

    /**
     * A char is escaped when it follows a backslash (92) that is not itself escaped. The recursion
     * walks back through the run of backslashes, so parity decides: in \" the quote is escaped, in
     * \\" it is not.
     */
    private static boolean isEscaped(String s, int i) {
        if (i <= 0 || s.charAt(i - 1) != 92)
            return false;
        if (PatternParser.isEscaped(s, i - 1))
            return false;
        else
            return true;
    }

    /**
     * Decodes modified UTF-8. Bytes below 192 become one char each, 192–223 start a two-byte
     * sequence, and 224 and above start a three-byte sequence only if two more bytes follow. For
     * example, C3 A9 gives (0x03<<6)|0x29 = 0xE9. The char buffer can never overflow because each
     * char consumes at least one byte.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int length = bytes.length;
        char[] stringBuffer = new char[length];
        int count = 0;
        for (int i = 0; i < length; i++) {
            int c = 255 & bytes[i];
            if (c < 192)
                stringBuffer[count++] = (char) c;
            else if (c < 224) {
                char c2 = (char) ((char) (c & 0x1F) << 6);
                c2 = (char) (c2 | (char) (bytes[++i] & 0x3F));
                stringBuffer[count++] = c2;
            } else if (i < length - 2) {
                char c3 = (char) ((char) (c & 0xF) << 12);
                c3 = (char) (c3 | (char) (bytes[++i] & 0x3F) << 6);
                c3 = (char) (c3 | (char) (bytes[++i] & 0x3F));
                stringBuffer[count++] = c3;
            }
        }
        return new String(stringBuffer, 0, count);
    }

    /**
     * Returns the plaintext for one table entry. The raw index is XORed with the low 15 bits of
     * key and a constant to get the slot. On the first request for a slot, the entry is decrypted
     * with a key built from key; later requests return decodedCache directly. If decryption
     * throws, the slot stays null and the next call tries again.
     */
    private static String decryptString0(int index, long key) {
        try {
            index = index ^ (int) (key & 0x7FFFL) ^ 16610;
            if (decodedCache[index] == null) {
                Object[] cipherInfo;
                try {
                    // Keying by thread id gives each thread its own Cipher, so a Cipher is never
                    // initialized by two threads at once.
                    long threadID = Thread.currentThread().getId();
                    cipherInfo = (Object[]) threadCache.get(threadID);
                    if (cipherInfo == null) {
                        cipherInfo = new Object[3];
                        cipherInfo[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[1] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadID, cipherInfo);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] bytes = new byte[8];
                bytes[0] = (byte) (key >>> 56);
                for (int m = 1; m < 8; m++)
                    bytes[m] = (byte) (key << 8 * m >>> 56);
                DESKeySpec decodeKeySpec = new DESKeySpec(bytes);
                // The key bytes are built the same way as in the static initializer. The cipher is
                // initialized on every miss because the key can differ per call.
                SecretKey decodeKey = ((SecretKeyFactory) cipherInfo[1]).generateSecret(decodeKeySpec);
                ((Cipher) cipherInfo[0]).init(2, decodeKey, (IvParameterSpec) cipherInfo[2]);
                byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeModifiedUtf8(((Cipher) cipherInfo[0]).doFinal(encrypted));
            }
            return decodedCache[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Creates a MutableCallSite of the requested type. Its target collects every call argument
     * into an Object[] and passes it, together with caller, the site and name, to the method from
     * bootstrapHandle1. explicitCastArguments adapts that method's Object return to the site's
     * declared type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);

        try {
            MethodHandle handle = MethodHandles.insertArguments(bootstrapHandle1().asCollector(Object[].class, type.parameterCount()), 0, caller, callSite, name);
            handle = MethodHandles.explicitCastArguments(handle, type);

            callSite.setTarget(handle);
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        return callSite;
    }

    /**
     * Runs on the first call through a site. It decrypts the entry selected by args[0] (Integer)
     * and args[1] (Long), then retargets the site to a constant handle that ignores (int, long).
     * Every later call through the same site returns this string without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
        String s = decryptString0(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, s);
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
        return s;
    }

    /**
     * Memoizes one linkage result per slot, either a value or a LinkageError, so a failed link
     * fails the same way on every call. Slot 0 is lookupString0, 1 is bootstrapHandle0, 2–7 are
     * lookupString1–6, 8 is bootstrapHandle1, and 9–21 are lookupString7–19.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray(22);

        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored in a slot. A racing thread's result
            // is dropped and the caller returns whatever the slot holds.
            cells.compareAndSet(slot, null, new CallLinkage(value, error));
            return cells.get(slot);
        }

        /**
         * Rethrows the stored error on every call instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes a bootstrap handle and accepts the result only if it is a CallSite whose target
         * type equals arguments[2], the requested MethodType. Errors propagate unchanged; other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, invokes it,
         * and converts the result to the class in arguments[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                Object value = bootstrap.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. An existing LinkageError cause is
         * returned as is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError, with the
         * original cause (or the exception itself) attached.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }

            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }

            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        /**
         * The cast to T is erased, so any Throwable, checked or not, leaves unwrapped. The
         * RuntimeException return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * Links slot 0 on first use, using the bootstrap from bootstrapHandle0 and the call type (int,
     * long) → String, then calls the site's target. invokeExact needs the static types int, long
     * and String to match exactly, which the parameters and cast provide. After the first call,
     * the site returns that first string for any arguments, so each lookupStringN must always be
     * called with the same pair.
     */
    private static String lookupString0(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(0, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap method, whose signature is given by bootstrapType0, and memoizes it
     * in slot 1. Reflective failures are stored as LinkageErrors via failure.
     */
    private static MethodHandle bootstrapHandle0() {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle target = MethodHandles.lookup().findStatic(PatternParser.class, "", bootstrapType0());
                linkage = CallLinkage.keep(1, target, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType) → CallSite is the signature of bootstrap.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) → String is the type of every lookup call site.
     */
    private static MethodType bootstrapType1() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as lookupString0, using slot 2; extractValue calls it for its missing-colon
     * error.
     */
    private static String lookupString1(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(2, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 3. countGroups uses it for an escaped quote outside quotes.
     */
    private static String lookupString2(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(3, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 4. countGroups uses it for a '}' with no matching '{'.
     */
    private static String lookupString3(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(4, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 5. countGroups uses it for a ']' with no matching '['.
     */
    private static String lookupString4(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(5, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 6. countGroups uses it for an unterminated quote.
     */
    private static String lookupString5(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(6, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 7. countGroups uses it for unclosed brackets.
     */
    private static String lookupString6(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(7, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the method that call sites forward to, with the signature from bootstrapType2, and
     * memoizes it in slot 8.
     */
    private static MethodHandle bootstrapHandle1() {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                MethodHandle target = MethodHandles.lookup().findStatic(PatternParser.class, "", bootstrapType2());
                linkage = CallLinkage.keep(8, target, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallLinkage.keep(8, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) → Object is the signature of bootstrapConstant.
     */
    private static MethodType bootstrapType2() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 9. scanElement uses it for an escaped quote outside quotes.
     */
    private static String lookupString7(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(9, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 10. scanElement uses it for a mismatched '}'.
     */
    private static String lookupString8(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(10);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(10, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 11. scanElement uses it for a mismatched ']'.
     */
    private static String lookupString9(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(11);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(11, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 12. It supplies the first part of the list-branch separator error.
     */
    private static String lookupString10(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(12);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(12, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 13. It supplies the second part of the list-branch separator error.
     */
    private static String lookupString11(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(13);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(13, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 14. It supplies the first part of the map-branch separator error.
     */
    private static String lookupString12(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(14);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(14, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 15. It supplies the second part of the map-branch separator error.
     */
    private static String lookupString13(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(15);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(15, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 16. scanToken uses it when a required colon is missing.
     */
    private static String lookupString14(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(16);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(16, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 17. scanToken uses it when a comma precedes the colon.
     */
    private static String lookupString15(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(17);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(17, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 18. compile uses it for its opening-marker check.
     */
    private static String lookupString16(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(18);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(18, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 19. compile uses it when the group count is not 1.
     */
    private static String lookupString17(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(19);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(19, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 20. It supplies the root tag name passed to parseSpec.
     */
    private static String lookupString18(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(20);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(20, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 21. extractName uses it for its missing-colon error.
     */
    private static String lookupString19(int callSiteIndex, long descriptorHash) {
        CallLinkage linkage = PatternParser.CallLinkage.cells.get(21);
        if (linkage == null) {
            try {
                Object formerValue = CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                linkage = CallLinkage.keep(21, formerValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(21, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(callSiteIndex, descriptorHash);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Works like CallLinkage.pass: the erased cast lets checked throwables leave methods that do
     * not declare them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }

}
