/*
 * Static string helpers built on java.lang.String operations: splitting on a set of delimiter
 * characters, stripping or replacing prefixes and suffixes, padding, blank and equality tests, and
 * wildcard matching. The wildcard path runs from matchesAny into matchesPattern. It also runs from
 * matchesDelimited through startsWithChars, endsWithChars and indexOfIgnoreChars, which compare
 * windows with equalsIgnoreChars. replace and replaceAll chain removePrefixes and removeSuffixes,
 * which call removePrefix and removeSuffix in turn. The only shared state is static: a seed
 * resolved when the class loads, and the assertionsOff flag, whose true branches end in throw
 * null.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Declares only static methods and two static fields, so no instance is needed and calls may come
 * in any order.
 */
public class KeyResolver
{
    // Class-wide key resolved once at load time.
    private static final long seed = Bootstrap3.bootstrap(0xda0aeee870e2c41cL ^ 0x61ff6fa85c0a4515L, 0x3204ebb64fb60dceL ^ 0xf072d71aa720984fL, MethodHandles.lookup().lookupClass()).resolve(0x8614181ec5100287L ^ 0x8614a5f2017b46e2L);
    /**
     * While this is false, its default, the guarded branches are skipped and the plain results are
     * returned. When it is true, those branches run throw null, which raises NullPointerException.
     */
    private static boolean assertionsOff;

    /**
     * Scans s linearly for ch; split uses it to treat s as a set of delimiter characters. An empty
     * s returns false, and a null s throws NullPointerException from s.length().
     */
    private static boolean containsChar(final char ch, final String s)
    {
        final long key = KeyResolver.seed ^ (0x9d5c2cccaf95ce32L ^ 0x9d5c34fa064dfce3L);
        int i = 0;
        try
        {
            while (i < s.length())
            {
                if (s.charAt(i) == ch)
                {
                    return true;
                }
                i++;
                if (KeyResolver.assertionsOff)
                {
                    throw null;
                }
            }
        }
        catch (NumberFormatException ex)
        {
            throw unwrap(ex);
        }
        return false;
    }
    
    /**
     * Splits text at every character that appears in s and keeps empty fields: split("a,,b", ",")
     * yields ["a", "", "b"] and split("a,", ",") yields ["a", ""]. Null or empty text gives an
     * empty array, and a null s gives a one-element array holding text.
     */
    public static String[] split(final String text, final String s) {
        final long key = KeyResolver.seed ^ (0x3a9dc96392697350L ^ 0x3a9df7592791c0d4L);
        try {
            if (text == null || text.length() <= 0) {
                if (!KeyResolver.assertionsOff) {
                    return new String[0];
                }
                throw null;
            }
            else {
                if (KeyResolver.assertionsOff) {
                    throw null;
                }
                if (s == null) {
                    final String[] array = new String[1];
                    array[0] = text;
                    return array;
                }
                // n marks the start of the current field; each delimiter at i closes the field
                // text[n, i) and moves n just past itself.
                final ArrayList list = new ArrayList();
                int n = 0;
                for (int i = 0; i < text.length(); ++i) {
                    if (containsChar(text.charAt(i), s)) {
                        // When text begins with a delimiter, i equals n at 0, so an empty first
                        // field is added.
                        list.add(text.substring(n, i));
                        n = i + 1;
                    }
                    if (KeyResolver.assertionsOff) {
                        throw null;
                    }
                }
                // The field after the last delimiter is always added, so the result has one more
                // element than the count of delimiter characters found.
                list.add(text.substring(n, text.length()));
                return (String[])list.toArray(new String[list.size()]);
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
    }
    
    /**
     * Tries each prefix in array order and returns as soon as one is removed, so at most one
     * prefix is stripped: "unhappy" with {"re", "un"} gives "happy". A null string or array
     * returns the string unchanged.
     */
    public static String removePrefixes(String removePrefix, final String[] array) {
        final long key = KeyResolver.seed ^ (0xdb04f332ec3b7464L ^ 0xdb04a84bd625dc98L);
        try {
            if (removePrefix == null || array == null) {
                return removePrefix;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        if (KeyResolver.assertionsOff) {
            throw null;
        }
        // The original length detects a removal, because removePrefix returns either the same
        // string or a shorter one. An empty or null entry leaves the length unchanged and is
        // passed over.
        final int length = removePrefix.length();
        for (int i = 0; i < array.length; ++i) {
            removePrefix = removePrefix(removePrefix, array[i]);
            try {
                if (removePrefix.length() != length) {
                    if (!KeyResolver.assertionsOff) {
                        return removePrefix;
                    }
                    throw null;
                }
                else {
                    if (!KeyResolver.assertionsOff) {
                        continue;
                    }
                    throw null;
                }
            }
            catch (NumberFormatException ex2) {
                throw unwrap(ex2);
            }
        }
        return removePrefix;
    }
    
    /**
     * Returns s without a leading s2 when s starts with s2, otherwise s itself. A null s or s2
     * returns s, so a null s comes back as null.
     */
    public static String removePrefix(final String s, final String s2) {
        final long key = KeyResolver.seed ^ (0x8f4f5d90e3a2388fL ^ 0x8f4f5407a9884361L);
        try {
            try {
                if (s == null || s2 == null) {
                    return s;
                }
            }
            catch (NumberFormatException ex) {
                throw unwrap(ex);
            }
            if (!KeyResolver.assertionsOff) {
                if (!s.startsWith(s2)) {
                    return s;
                }
                if (!KeyResolver.assertionsOff) {
                    return s.substring(s2.length());
                }
            }
            throw null;
        }
        catch (NumberFormatException ex2) {
            throw unwrap(ex2);
        }
    }
    
    /**
     * True when s ends with some element of array; an empty element matches any non-null s. A null
     * s or array gives false, while a null element throws NullPointerException from
     * String.endsWith.
     */
    public static boolean endsWithAny(final String s, final String[] array) {
        final long key = KeyResolver.seed ^ (0x132cda84f9815795L ^ 0x132ccea3d75763fcL);
        try {
            if (s == null) {
                return false;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        try {
            if (array == null) {
                return false;
            }
        }
        catch (NumberFormatException ex2) {
            throw unwrap(ex2);
        }
        for (int i = 0; i < array.length; ++i) {
            final String s2 = array[i];
            try {
                if (s.endsWith(s2)) {
                    return true;
                }
            }
            catch (NumberFormatException ex4) {
                throw unwrap(ex4);
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
        }
        return false;
    }
    
    /**
     * Returns the index of the first element that starts with s, so here s is the prefix and the
     * array holds the longer strings: {"abc", "xyz"} with "xy" gives 1. Gives -1 if nothing
     * matches or either argument is null; a null element throws NullPointerException.
     */
    public static int indexOfPrefix(final String[] array, final String s) {
        final long key = KeyResolver.seed ^ (0xe5f541f2618b0fe7L ^ 0xe5f50e1b1db8e8d4L);
        try {
            if (array == null || s == null) {
                return -1;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        if (KeyResolver.assertionsOff) {
            throw null;
        }
        for (int i = 0;  i < array.length; ++i) {
            final String s2 = array[i];
            try {
                if (s2.startsWith(s)) {
                    return i;
                }
            }
            catch (NumberFormatException ex2) {
                throw unwrap(ex2);
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
        }
        return -1;
    }
    
    /**
     * Checks the first s.length() characters of text against s, with value acting as a
     * one-character wildcard in s. Two nulls count as a match and one null does not. Text shorter
     * than s fails before substring could throw.
     */
    private static boolean startsWithChars(final String text, final String s, final char value) {
        final long key = KeyResolver.seed ^ (0x9c74e094d6b91b9dL ^ 0x9c74f15d02224ad7L);
        try {
            if (text == null || s == null) {
                if (text == s) {
                    return true;
                }
                if (!KeyResolver.assertionsOff) {
                    return 0 != 0;
                }
                throw null;
            }
            else {
                if (KeyResolver.assertionsOff) {
                    throw null;
                }
                if (text.length() < s.length()) {
                    if (!KeyResolver.assertionsOff) {
                        return false;
                    }
                    throw null;
                }
                else {
                    return equalsIgnoreChars(text.substring(0, s.length()), s, value);
                }
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
    }
    
    /**
     * Prepends c until the length reaches n, treating null as empty: padLeft("7", 3, '0') gives
     * "007". A string already n long or longer, or any n of zero or less, is returned as is and
     * never truncated.
     */
    public static String padLeft(String s, final int n, final char c) {
        final long key = KeyResolver.seed ^ (0xbfa43f16b3a7494cL ^ 0xbfa404cc382c402fL);
        if (s == null) {
            s = "";
        }
        try {
            if (s.length() >= n) {
                return s;
            }
            final StringBuffer sb = new StringBuffer(s);
            while (sb.length() < n) {
                sb.insert(0, c);
                if (KeyResolver.assertionsOff) {
                    throw null;
                }
            }
            return sb.toString();
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
    }
    
    /**
     * Mirrors startsWithChars for the tail: the last s.length() characters of text are compared
     * with s, and value is again a wildcard only in s.
     */
    private static boolean endsWithChars(final String text, final String s, final char value) {
        final long key = KeyResolver.seed ^ (0x3032ef30dd8c17aaL ^ 0x3032ef0bd1c20185L);
        try {
            if (text == null || s == null) {
                if (text == s) {
                    return true;
                }
                if (!KeyResolver.assertionsOff) {
                    return 0 != 0;
                }
                throw null;
            }
            else {
                if (KeyResolver.assertionsOff) {
                    throw null;
                }
                if (text.length() < s.length()) {
                    if (!KeyResolver.assertionsOff) {
                        return false;
                    }
                    throw null;
                }
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        // Reached only when both strings are non-null and text is at least as long as s, so the
        // start index text.length() - s.length() is never negative.
        return equalsIgnoreChars(text.substring(text.length() - s.length(), text.length()), s, value);
    }
    
    /**
     * Exact negation of isBlank, so null counts as blank here and the result is false.
     */
    public static boolean isNotBlank(final String s) {
        final long key = KeyResolver.seed ^ (0x3ef8d46e7950d792L ^ 0x3ef89fe0cc971f8dL);
        try {
            return !isBlank(s);
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
    }
    
    /**
     * No text is inserted: this strips the first matching prefix from array and then the first
     * matching suffix from array2, so "preXpost" with {"pre"} and {"post"} gives "X". A null s
     * passes through both steps as null.
     */
    public static String replaceAll(final String s, final String[] array, final String[] array2) {
        return removeSuffixes(removePrefixes(s, array), array2);
    }
    
    /**
     * True when s starts with some element of array; an empty element matches any non-null s. A
     * null s or array gives false, and a null element throws NullPointerException.
     */
    public static boolean startsWithAny(final String s, final String[] array) {
        final long key = KeyResolver.seed ^ (0xd1526700a6c1ef86L ^ 0xd15251a6be396b77L);
        try {
            if (s == null) {
                return false;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        try {
            if (array == null) {
                return false;
            }
        }
        catch (NumberFormatException ex2) {
            throw unwrap(ex2);
        }
        for (int i = 0; i < array.length; ++i) {
            final String s2 = array[i];
            try {
                if (s.startsWith(s2)) {
                    return true;
                }
            }
            catch (NumberFormatException ex4) {
                throw unwrap(ex4);
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
        }
        return false;
    }
    
    /**
     * Suffix counterpart of removePrefixes: it stops at the first suffix whose removal shortens
     * the string, so "filename.tar.gz" with {".gz", ".tar"} gives "filename.tar".
     */
    public static String removeSuffixes(String removeSuffix, final String[] array) {
        final long key = KeyResolver.seed ^ (0x32aaf4e62b244542L ^ 0x32aadb14fad58220L);
        try {
            if (removeSuffix == null || array == null) {
                return removeSuffix;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        if (KeyResolver.assertionsOff) {
            throw null;
        }
        final int length = removeSuffix.length();
        for (int i = 0; i < array.length; ++i) {
            removeSuffix = removeSuffix(removeSuffix, array[i]);
            try {
                if (removeSuffix.length() != length) {
                    if (!KeyResolver.assertionsOff) {
                        return removeSuffix;
                    }
                    throw null;
                }
                else {
                    if (!KeyResolver.assertionsOff) {
                        continue;
                    }
                    throw null;
                }
            }
            catch (NumberFormatException ex2) {
                throw unwrap(ex2);
            }
        }
        return removeSuffix;
    }
    
    // Matches str against anObject, where each c in the pattern stands for any run of text.
    public static boolean matchesPattern(final String str, final String anObject, final char c) {
        final long key = KeyResolver.seed ^ (0xd06326c05898edcbL ^ 0xd06340bc875cb3b9L);
        try {
            // Two nulls match and one null does not. A pattern that has no c must equal str
            // exactly.
            if (anObject == null || str == null) {
                if (anObject == str) {
                    return true;
                }
                if (!KeyResolver.assertionsOff) {
                    return 0 != 0;
                }
                throw null;
            }
            else {
                if (KeyResolver.assertionsOff) {
                    throw null;
                }
                if (anObject.indexOf(c) < 0) {
                    if (KeyResolver.assertionsOff) {
                        throw null;
                    }
                    return anObject.equals(str);
                }
                else {
                    // Cuts the pattern into literal pieces. StringTokenizer drops empty tokens, so
                    // "a**b" acts like "a*b". An empty piece is added at the front or back when
                    // the pattern starts or ends with c, so "*" becomes ["", ""] and matches any
                    // string.
                    final ArrayList<String> list = new ArrayList<String>();
                    final String string = "" + c;
                    if (anObject.startsWith(string)) {
                        list.add("");
                        if (KeyResolver.assertionsOff) {
                            throw null;
                        }
                    }
                    final StringTokenizer stringTokenizer = new StringTokenizer(anObject, string);
                    while (stringTokenizer.hasMoreElements()) {
                        list.add(stringTokenizer.nextToken());
                        if (KeyResolver.assertionsOff) {
                            throw null;
                        }
                    }
                    if (anObject.endsWith(string)) {
                        list.add("");
                        if (KeyResolver.assertionsOff) {
                            throw null;
                        }
                    }
                    // The first piece must be a prefix of str and the last piece a suffix. "ab*"
                    // gives ["ab", ""], so "abx" passes both checks while "xab" fails the prefix
                    // check.
                    final String s = list.get(0);
                    try {
                        if (!str.startsWith(s)) {
                            return 0 != 0;
                        }
                    }
                    catch (NumberFormatException ex) {
                        throw unwrap(ex);
                    }
                    final String s2 = list.get(list.size() - 1);
                    try {
                        if (!str.endsWith(s2)) {
                            return 0 != 0;
                        }
                    }
                    catch (NumberFormatException ex2) {
                        throw unwrap(ex2);
                    }
                    // Search offset into str. Each found piece moves it to just past that piece,
                    // so later pieces must occur after earlier ones, in order.
                    int n = 0x86D1CFEB ^ 0x461F025E ^ 0xC0CECDB5;
                    for (int i = 0; i < list.size(); ++i) {
                        final String str2 = list.get(i);
                        // Empty pieces, which come from a leading or trailing c, are skipped
                        // because they place no constraint on str.
                        if (str2.length() > 0) {
                            final int index = str.indexOf(str2, n);
                            try {
                                if (index < 0) {
                                    return 0 != 0;
                                }
                            }
                            catch (NumberFormatException ex4) {
                                throw unwrap(ex4);
                            }
                            n = index + str2.length();
                        }
                        if (KeyResolver.assertionsOff) {
                            throw null;
                        }
                    }
                    return true;
                }
            }
        }
        catch (NumberFormatException ex5) {
            throw unwrap(ex5);
        }
    }
    
    /**
     * Strips one leading s and one trailing s2 through replaceAll, substituting nothing:
     * replace("<b>", "<", ">") gives "b".
     */
    public static String replace(final String text, final String s, final String s2) {
        return replaceAll(text, new String[] { s }, new String[] { s2 });
    }
    
    // Like matchesPattern, but c2 in the pattern also matches any single character.
    public static boolean matchesDelimited(final String str, final String s, final char c, final char c2) {
        final long key = KeyResolver.seed ^ (0xf080cbfe7c028c7bL ^ 0xf080952e725cf10cL);
        try {
            if (s == null || str == null) {
                if (s == str) {
                    return true;
                }
                if (!KeyResolver.assertionsOff) {
                    return 0 != 0;
                }
                throw null;
            }
            else {
                // Without c the match is positional. With no c2 either, the test is exact
                // equality; with c2, equalsIgnoreChars needs equal lengths, so each c2 stands for
                // exactly one character.
                if (s.indexOf(c) < 0) {
                    if (s.indexOf(c2) < 0) {
                        if (!KeyResolver.assertionsOff) {
                            return s.equals(str);
                        }
                        throw null;
                    }
                    return equalsIgnoreChars(str, s, c2);
                }
                else {
                    // Builds the pieces the same way as matchesPattern, including the empty
                    // leading and trailing pieces and the collapsing of adjacent c.
                    final ArrayList<String> list = new ArrayList<String>();
                    final String string = "" + c;
                    if (s.startsWith(string)) {
                        if (KeyResolver.assertionsOff) {
                            throw null;
                        }
                        list.add("");
                    }
                    final StringTokenizer stringTokenizer = new StringTokenizer(s, string);
                    while (stringTokenizer.hasMoreElements()) {
                        list.add(stringTokenizer.nextToken());
                        if (KeyResolver.assertionsOff) {
                            throw null;
                        }
                    }
                    if (s.endsWith(string)) {
                        if (KeyResolver.assertionsOff) {
                            throw null;
                        }
                        list.add("");
                    }
                    // The anchor checks are wildcard-aware, so a first piece "a?" with c2 '?'
                    // accepts a str that starts with "ab".
                    final String s2 = list.get(0);
                    try {
                        if (!startsWithChars(str, s2, c2)) {
                            return 0 != 0;
                        }
                    }
                    catch (NumberFormatException ex) {
                        throw unwrap(ex);
                    }
                    final String s3 = list.get(list.size() - 1);
                    try {
                        if (!endsWithChars(str, s3, c2)) {
                            return 0 != 0;
                        }
                    }
                    catch (NumberFormatException ex2) {
                        throw unwrap(ex2);
                    }
                    // Trace of "a?*c" with c '*' and c2 '?' against "abxc": the pieces are ["a?",
                    // "c"] and both anchors pass. "a?" is found at 0, so n becomes 2; "c" is found
                    // at 3, so n becomes 4 and the result is true.
                    int n = 0;
                    for (int i = 0; i < list.size(); ++i) {
                        final String anObject = list.get(i);
                        if (anObject.length() > 0) {
                            final int indexOfIgnoreChars = indexOfIgnoreChars(str, anObject, n, c2);
                            try {
                                if (indexOfIgnoreChars < 0) {
                                    return 0 != 0;
                                }
                            }
                            catch (NumberFormatException ex4) {
                                throw unwrap(ex4);
                            }
                            n = indexOfIgnoreChars + anObject.length();
                        }
                    }
                    return true;
                }
            }
        }
        catch (NumberFormatException ex5) {
            throw unwrap(ex5);
        }
    }
    
    /**
     * Appends each character of s2 that s does not yet contain, in s2 order. Because s grows as it
     * goes, a character repeated in s2 is added once: ("ab", "bcc") gives "abc". A null s2 throws
     * NullPointerException; a null s throws once s2 is non-empty and is returned as null
     * otherwise.
     */
    public static String appendMissingChars(String s, final String s2) {
        final long key = KeyResolver.seed ^ (0x9a306b939a5ae358L ^ 0x9a307f3f2ce35be4L);
        for (int i = 0;  i < s2.length(); ++i) {
            try {
                if (s.indexOf(s2.charAt(i)) < 0) {
                    if (KeyResolver.assertionsOff) {
                        throw null;
                    }
                    s += s2.charAt(i);
                }
            }
            catch (NumberFormatException ex) {
                throw unwrap(ex);
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
        }
        return s;
    }
    
    /**
     * Null, empty, and strings made only of characters that trim removes (code points up to
     * U+0020) all count as blank.
     */
    public static boolean isBlank(final String s) {
        final long key = KeyResolver.seed ^ (0x1b3c17fa45ca360eL ^ 0x1b3c3e54017dc485L);
        try {
            if (s != null) {
                return s.trim().length() <= 0;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        if (!KeyResolver.assertionsOff) {
            return true;
        }
        throw null;
    }
    
    /**
     * Adds one to a decimal string and keeps its width with leading zeros: "007" gives "008". The
     * result is "" for null or non-int text, for text parsing to -1 (the value toIntOr returns on
     * failure), or when the sum needs more digits, as "99" becoming "100". Integer.MAX_VALUE wraps
     * to a negative with longer text, so it also gives "".
     */
    public static String incrementPadded(final String s) {
        final long key = KeyResolver.seed ^ (0xb06e82ec741b9f69L ^ 0xb06ea901a0ee468eL);
        final int intOr = toIntOr(s, -1);
        if (intOr == -1) {
            return "";
        }
        final String string = "" + (intOr + 1);
        if (string.length() > s.length()) {
            if (!KeyResolver.assertionsOff) {
                return "";
            }
        }
        else {
            if (!KeyResolver.assertionsOff) {
                return padLeft("" + (intOr + 1), s.length(), '0');
            }
            throw null;
        }
        throw null;
    }
    
    /**
     * Finds the first index at or after n where a window of substring, s.length() long, equals s
     * with c as a wildcard in s. Gives -1 for null input, a start past the end, or no room for s.
     * Example: "xabc" with s "a?", c '?' and n 0 tries "xa", then "ab", and returns 1.
     */
    private static int indexOfIgnoreChars(final String substring, final String s, final int n, final char c) {
        final long key = KeyResolver.seed ^ (0x1fd114f2082d1344L ^ 0x1fd15dd0d2518ce5L);
        try {
            if (substring == null || s == null) {
                return -1;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        if (KeyResolver.assertionsOff) {
            throw null;
        }
        if (n < 0) {
            return 0xF0944A3F ^ 0xF0944A3F ^ 0xFFFFFFFF;
        }
        try {
            if (KeyResolver.assertionsOff) {
                throw null;
            }
            if (n > substring.length()) {
                return -1;
            }
            if (substring.length() < n + s.length()) {
                if (!KeyResolver.assertionsOff) {
                    return -1;
                }
                throw null;
            }
            else {
                // The bound i + s.length() <= substring.length() keeps every window inside
                // substring, so the substring call cannot throw.
                for (int i = n; i + s.length() <= substring.length(); ++i) {
                    final String part = substring.substring(i, i + s.length());
                    if (equalsIgnoreChars(part, s, c)) {
                        return i;
                    }
                    if (KeyResolver.assertionsOff) {
                        throw null;
                    }
                }
                return -1;
            }
        }
        catch (NumberFormatException ex3) {
            throw unwrap(ex3);
        }
    }
    
    /**
     * Returns its argument, so each catch block that calls it rethrows the same
     * NumberFormatException object with its stack trace unchanged.
     */
    private static NumberFormatException unwrap(final NumberFormatException ex) {
        return ex;
    }
    
    /**
     * Returns s without a trailing s2 when s2 is present, else s itself. A null s or s2 returns s,
     * and an empty s2 leaves s unchanged.
     */
    public static String removeSuffix(final String s, final String s2) {
        final long key = KeyResolver.seed ^ (0x5e15ef14cdfdee13L ^ 0x5e159148f24b22ccL);
        try {
            try {
                if (s == null || s2 == null) {
                    return s;
                }
            }
            catch (NumberFormatException ex) {
                throw unwrap(ex);
            }
            if (!KeyResolver.assertionsOff) {
                if (!s.endsWith(s2)) {
                    return s;
                }
                if (!KeyResolver.assertionsOff) {
                    return s.substring(0, s.length() - s2.length());
                }
            }
            throw null;
        }
        catch (NumberFormatException ex2) {
            throw unwrap(ex2);
        }
    }
    
    /**
     * Swaps a trailing s2 for s3, or appends s3 when s2 is absent: ("file.txt", ".txt", ".md")
     * gives "file.md" and ("file.doc", ".txt", ".md") gives "file.doc.md". A null s or s2 returns
     * s.
     */
    public static String replaceSuffix(final String s, final String s2, final String s3) {
        final long key = KeyResolver.seed ^ (0xa284b3bf7097dfe4L ^ 0xa284f51160c000e5L);
        try {
            try {
                if (s == null || s2 == null) {
                    return s;
                }
            }
            catch (NumberFormatException ex) {
                throw unwrap(ex);
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
            // A null s3 reruns the call with "", which turns this into plain suffix removal.
            if (s3 == null) {
                if (!KeyResolver.assertionsOff) {
                    return replaceSuffix(s, s2, "");
                }
                throw null;
            }
            else {
                if (s.endsWith(s2)) {
                    if (!KeyResolver.assertionsOff) {
                        return s.substring(0, s.length() - s2.length()) + s3;
                    }
                    throw null;
                }
                else {
                    return s + s3;
                }
            }
        }
        catch (NumberFormatException ex2) {
            throw unwrap(ex2);
        }
    }
    
    /**
     * Appends c until the length reaches i, treating null as empty; longer strings come back
     * untouched: ("ab", 4, '.') gives "ab..".
     */
    public static String padRight(String s, final int i, final char c) {
        final long key = KeyResolver.seed ^ (0xdb9bb73f3bf24a12L ^ 0xdb9bbf0fa58dc6e4L);
        if (s == null) {
            s = "";
        }
        try {
            if (s.length() >= i) {
                return s;
            }
            final StringBuffer sb = new StringBuffer(s);
            while (sb.length() < i) {
                sb.append(c);
                if (!KeyResolver.assertionsOff) {
                    continue;
                }
                throw null;
            }
            return sb.toString();
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
    }
    
    /**
     * Null-tolerant equality: the same reference, including two nulls, is equal. Otherwise equals
     * is tried from each side, and either side returning true is enough. One null with one
     * non-null gives false unless the non-null side's equals accepts null.
     */
    public static boolean areEqual(final Object o, final Object obj) {
        final long key = KeyResolver.seed ^ (0x301f1afc8e216676L ^ 0x301f4a74ee377ed3L);
        try {
            if (o == obj) {
                if (!KeyResolver.assertionsOff) {
                    return true;
                }
                throw null;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        try {
            if (o != null && o.equals(obj)) {
                if (!KeyResolver.assertionsOff) {
                    return true;
                }
                throw null;
            }
            else if (obj != null && obj.equals(o)) {
                if (!KeyResolver.assertionsOff) {
                    return true;
                }
                throw null;
            }
        }
        catch (NumberFormatException ex2) {
            throw unwrap(ex2);
        }
        return false;
    }
    
    /**
     * Parses anObject as a decimal int. Returns n for null, or for text that Integer.parseInt
     * rejects, such as "", "1.5" or values beyond the int range.
     */
    public static int toIntOr(final String anObject, final int n) {
        final long key = KeyResolver.seed ^ (0xc64e215588fe96d6L ^ 0xc64e7f619bf9583aL);
        try {
            if (anObject == null) {
                return n;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        try {
            return Integer.parseInt(anObject);
        }
        catch (NumberFormatException ex2) {
            // Here the NumberFormatException is the expected failure, so it becomes the default
            // value rather than being rethrown.
            return n;
        }
    }
    
    /**
     * Returns a new array of the elements at indexes from through to - 1: {"a", "b", "c", "d"}
     * with 1 and 3 gives {"b", "c"}. A negative from, or a to past the end, is clipped by the
     * index test. When to is 0 or less, from is at or past the end, or from is not below to, the
     * same array is returned instead of a copy.
     */
    public static String[] subArray(final String[] array, final int from, final int to) {
        final long key = KeyResolver.seed ^ (0x947e3863577f0d6L ^ 0x947a8e76eaca03fL);
        try {
            if (array == null) {
                return array;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        try {
            if (to <= 0 || from >= array.length) {
                if (!KeyResolver.assertionsOff) {
                    return array;
                }
                throw null;
            }
            else {
                if (from < to) {
                    final ArrayList list = new ArrayList(array.length);
                    for (int i = 0; i < array.length; ++i) {
                        final String e = array[i];
                        try {
                            if (i < from || i >= to) {
                                if (KeyResolver.assertionsOff) {
                                    throw null;
                                }
                                continue;
                            }
                            else {
                                list.add(e);
                                if (!KeyResolver.assertionsOff) {
                                    continue;
                                }
                                throw null;
                            }
                        }
                        catch (NumberFormatException ex4) {
                            throw unwrap(ex4);
                        }
                    }
                    return (String[])list.toArray(new String[list.size()]);
                }
                if (!KeyResolver.assertionsOff) {
                    return array;
                }
                throw null;
            }
        }
        catch (NumberFormatException ex5) {
            throw unwrap(ex5);
        }
    }
    
    /**
     * Trims the non-null arguments and compares them with areEqual, so " a" equals "a ", null
     * equals only null, and "" does not equal null.
     */
    public static boolean equalsTrimmed(String trim, String trim2) {
        final long key = KeyResolver.seed ^ (0xf889a9fa1325da1L ^ 0xf8886fbf8f376bbL);
        if (trim != null) {
            trim = trim.trim();
        }
        if (trim2 != null) {
            trim2 = trim2.trim();
        }
        return areEqual(trim, trim2);
    }
    
    /**
     * Returns the span from the start of s2 through the end of the s3 found, with both markers
     * included: ("x[ab]y", "[", "]") gives "[ab]". Any null argument, or either marker not found,
     * gives null.
     */
    public static String substringBetween(final String s, final String s2, final String s3) {
        final long key = KeyResolver.seed ^ (0xbec3224bf3a1820fL ^ 0xbec35f5b562a023fL);
        try {
            if (s == null || s2 == null) {
                return null;
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
            if (s3 == null) {
                return null;
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
            final int index = s.indexOf(s2);
            try {
                if (index < 0) {
                    return null;
                }
            }
            catch (NumberFormatException ex) {
                throw unwrap(ex);
            }
            // The search for s3 begins where s2 begins, so an s3 that overlaps s2 is found; when
            // s2 and s3 are the same string, the result is that single occurrence.
            final int index2 = s.indexOf(s3, index);
            try {
                if (index2 < 0) {
                    if (!KeyResolver.assertionsOff) {
                        return null;
                    }
                    throw null;
                }
            }
            catch (NumberFormatException ex2) {
                throw unwrap(ex2);
            }
            return s.substring(index, index2 + s3.length());
        }
        catch (NumberFormatException ex3) {
            throw unwrap(ex3);
        }
    }
    
    // Compares two strings of equal length; c in s2 matches any character of s.
    private static boolean equalsIgnoreChars(final String s, final String s2, final char c) {
        final long key = KeyResolver.seed ^ (0xc7cac7e4ab11df47L ^ 0xc7cac78af13d8301L);
        try {
            // Two nulls are equal and one null is not. Different lengths fail at once, which lets
            // the loop index both strings at the same i.
            if (s == null || s2 == null) {
                if (s == s2) {
                    return true;
                }
                if (!KeyResolver.assertionsOff) {
                    return 0 != 0;
                }
                throw null;
            }
            else {
                if (KeyResolver.assertionsOff) {
                    throw null;
                }
                if (s.length() != s2.length()) {
                    if (!KeyResolver.assertionsOff) {
                        return 0 != 0;
                    }
                    throw null;
                }
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        // A c in s is a literal character and only a c in s2 is skipped: ("ab", "a?", '?') is true
        // but ("a?", "ab", '?') is false.
        for (int i = 0;  i < s2.length(); ++i) {
            final char char1 = s2.charAt(i);
            try {
                if (char1 != c && s.charAt(i) != char1) {
                    if (KeyResolver.assertionsOff) {
                        throw null;
                    }
                    return 0 != 0;
                }
                else {
                    if (!KeyResolver.assertionsOff) {
                        continue;
                    }
                    throw null;
                }
            }
            catch (NumberFormatException ex3) {
                throw unwrap(ex3);
            }
        }
        return true;
    }
    
    /**
     * True as soon as s matches one pattern in array under matchesPattern, with c as the wildcard.
     * An empty array gives false, and a null array throws NullPointerException.
     */
    public static boolean matchesAny(final String s, final String[] array, final char c) {
        final long key = KeyResolver.seed ^ (0xef8dce8f9ae7ea5bL ^ 0xef8d82e53d3b3f67L);
        for (int i = 0; i < array.length; ++i) {
            final String s2 = array[i];
            try {
                if (matchesPattern(s, s2, c)) {
                    return true;
                }
            }
            catch (NumberFormatException ex) {
                throw unwrap(ex);
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
        }
        return false;
    }
    
    /**
     * Returns the index of the first element that ends with s, or -1; here s is the suffix and the
     * array holds the longer strings. {"index.html", "a.txt"} with ".txt" gives 1. A null element
     * throws NullPointerException.
     */
    public static int indexOfSuffix(final String[] array, final String s) {
        final long key = KeyResolver.seed ^ (0x814d6e60e2b28878L ^ 0x814d749d377446b8L);
        try {
            if (array == null || s == null) {
                return -1;
            }
        }
        catch (NumberFormatException ex) {
            throw unwrap(ex);
        }
        if (KeyResolver.assertionsOff) {
            throw null;
        }
        for (int i = 0; i < array.length; ++i) {
            final String s2 = array[i];
            try {
                if (s2.endsWith(s)) {
                    return i;
                }
            }
            catch (NumberFormatException ex2) {
                throw unwrap(ex2);
            }
            if (KeyResolver.assertionsOff) {
                throw null;
            }
        }
        return -1;
    }
}
