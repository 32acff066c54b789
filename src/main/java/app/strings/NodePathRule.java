/*
 * Matches a tag tree against a rule built from a path and a match-type string. The constructor
 * splits the path into intermediate segments and a final key, picks one of five comparison modes
 * from a prefix of the match type, and unescapes the rest as the pattern. matches walks the
 * segments from the root CompoundTag. It then turns the leaf into a string (or each direct child,
 * when the final key is empty) and compares it by equality, wildcard or regex, lower-casing both
 * sides in the case-insensitive modes. Constant strings come from DES decryption: the static
 * initializer decrypts a table, and callSiteString decrypts its entries on demand through
 * MutableCallSites, caching each site, handle or linkage error in a shared atomic array.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringEscapeUtils;

public class NodePathRule {
  /**
   * Class-wide key material; each method XORs it with its own constant pair to get a local seed,
   * which is then mixed into the key arguments it passes to callSiteString.
   */
  private final static long seed = Bootstrap3.create(0x8e34708764055859L ^ 0x60d154d5d773d05bL,
      0x1f615e5840043d5dL ^ 0x2fbf43f2d8f48c1fL, MethodHandles.lookup().lookupClass())
      .derive(0x4a3793e2e76c9cddL ^ 0x4a37bbd5a2744ccbL);

  /**
   * Maps a thread id to that thread's {Cipher, SecretKeyFactory, zero IV} triple, so decrypt
   * reuses one cipher setup per thread id instead of building one per call.
   */
  private static final Map threadCiphers;

  /**
   * These values must stay equal to the literal case labels in matchesValue, which switches on the
   * raw int.
   */
  private static final int MODE_EXACT = 0;
  private static final int MODE_WILDCARD = 1;
  private static final int MODE_WILDCARD_IGNORE_CASE = 2;
  private static final int MODE_REGEX = 3;
  private static final int MODE_IGNORE_CASE_REGEX = 4;

  static {
    try {
      threadCiphers = new HashMap<>(13);
      long seed0 = seed ^ (0x43a7e04ad87da4e3L ^ 0x43a7ad3f99677a76L);
      Cipher _c = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int _op0 = Cipher.DECRYPT_MODE;
      SecretKeyFactory _skf = SecretKeyFactory.getInstance("DES");
      // Unpacks seed0 big-endian into the 8-byte DES key: byte i is the i-th byte from the top, so
      // 0x0102030405060708 would give 01 02 03 04 05 06 07 08.
      byte[] _keyBytes = new byte[8];
      _keyBytes[0] = (byte) (seed0 >>> 56);
      for (int _i = 1; _i < 8; _i++) {
        _keyBytes[_i] = (byte) (seed0 << _i * 8 >>> 56);
      }
      DESKeySpec _keySpec = new DESKeySpec(_keyBytes);
      SecretKey _key = _skf.generateSecret(_keySpec);
      // CBC with an IV of eight zero bytes; doFinal strips the PKCS5 padding from each chunk.
      _c.init(_op0, _key, new IvParameterSpec(new byte[8]));
      // Receives one decoded string per chunk, in order; it has fourteen slots, like
      // decryptedCache, so every index that decrypt computes must fall in 0..13.
      String[] _algs = new String[14];
      int _aIdx = 0;
      String _e = "";
      int _el = "".length();
      int _len = 32;
      int _off = -1;
      // Chunks are length-prefixed: the first chunk of each source has a fixed length (32, then
      // 24), and after each chunk the char at the current offset gives the next chunk's length,
      // which the following increment skips.
      outer:
      while (true) {
        _off++;
        String _f = _e.substring(_off, _off + _len);
        int _s = -1;
        do {
          String _a = decodeModifiedUtf8(_c.doFinal(_f.getBytes("ISO-8859-1"))).intern();
          // _s is -1 while the first source is read and 0 for the second; exhausting the first
          // source switches to the second, and exhausting the second ends the outer loop.
          switch (_s) {
            case 0:
              _algs[_aIdx++] = _a;
              if ((_off += _len) < _el) {
                _len = _e.charAt(_off);
                break;
              }
              break outer;
            default:
              _algs[_aIdx++] = _a;
              if ((_off += _len) < _el) {
                _len = _e.charAt(_off);
                continue outer;
              }
              // continue with the second encrypted block
              _e = "";
              _el = "".length();
              _len = 24;
              _off = -1;
              break;
          }
          // Shared step for state 0: skip the length char (or move from offset -1 to 0 right after
          // the switch), then cut the next chunk.
          _off++;
          _f = _e.substring(_off, _off + _len);
          _s = 0;
        } while (true);
      }
      // The decoded strings become the ciphertext table that decrypt reads by cacheIndex.
      encryptedStrings = _algs;
      decryptedCache = new String[14];
      // These four values must be resolved after encryptedStrings and decryptedCache are assigned,
      // because callSiteString reaches decrypt, which reads both arrays.
      firstConstant = callSiteString(0, 1317445563 ^ 1317447518, 0xce8b907a4d7c0349L ^ 0xa2f0b08df1e9a5f9L ^ seed0);
      secondConstant = callSiteString(2, 2004583864 ^ 2004586004, 0x5627d34050b6ae48L ^ 0x39688cd46f83bb5L ^ seed0);
      thirdConstant = callSiteString(3, -1090206160 ^ -1090204041, 0xbf16af1036b89bd5L ^ 0xc0ba6eff8d798dcdL ^ seed0);
      fourthConstant = callSiteString(4, -718661454 ^ -718654002, 0x8b3335d450a4a28fL ^ 0xa227e264540891a7L ^ seed0);

    } catch (Throwable t) {
      // rethrow lets any failure, checked or not, leave the initializer as it is; the JVM then
      // reports a non-Error throwable as ExceptionInInitializerError.
      throw rethrow(t);
    }
  }

  private static final String fourthConstant;
  private static final String secondConstant;
  private static final String thirdConstant;
  private static final String[] encryptedStrings;
  private static final String firstConstant;
  private static final String[] decryptedCache;
  /**
   * Path parts before the last one, walked in order by matches; lastSegment is the key compared at
   * the end, and an empty lastSegment means any direct child.
   */
  private String[] segments;
  private String lastSegment;
  private int mode;
  private String pattern;

  // Decrypts and caches the encrypted string selected by index and key
  private static String decrypt(int index, long seed) {
    try {
      // The index is unmasked with the low 15 bits of the seed and a fixed constant, so the pair
      // must come from the matching call site; a result outside 0..13 throws
      // ArrayIndexOutOfBoundsException.
      int cacheIndex = index ^ (int) (seed & 0x7fffL) ^ 0x6fcd;
      // Only the first request per slot decrypts; later requests return the cached string without
      // touching the cipher.
      if (decryptedCache[cacheIndex] == null) {
        Object[] ctx;
        try {
          Long tid = Thread.currentThread().getId();
          ctx = (Object[]) threadCiphers.get(tid);
          if (ctx == null) {
            ctx = new Object[3];
            ctx[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            ctx[1] = SecretKeyFactory.getInstance("DES");
            ctx[2] = new IvParameterSpec(new byte[8]);
            threadCiphers.put(tid, ctx);
          }
        } catch (Exception e) {
          // Cipher setup failures surface as an unchecked RuntimeException with the original as
          // cause.
          throw new RuntimeException("", e);
        }

        // Same big-endian key unpacking as in the static initializer, here from the per-call seed.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (seed >>> 56);
        for (int i = 1; i < 8; i++) {
          keyBytes[i] = (byte) (seed << i * 8 >>> 56);
        }
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey key = ((SecretKeyFactory) ctx[1]).generateSecret(keySpec);
        ((Cipher) ctx[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) ctx[2]);
        // ISO-8859-1 maps each char 0..255 to one byte, so the stored string turns back into the
        // exact ciphertext bytes.
        byte[] encrypted = encryptedStrings[cacheIndex].getBytes("ISO-8859-1");
        decryptedCache[cacheIndex] = decodeModifiedUtf8(((Cipher) ctx[0]).doFinal(encrypted));
      }
      return decryptedCache[cacheIndex];
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Decodes one-, two- and three-byte UTF-8-style sequences without validation: a byte below 0xC0
   * becomes a char as is, a 0xC0-0xDF lead takes one continuation byte, and a higher lead takes
   * two. For example, C3 A9 gives (3<<6)|0x29 = 0xE9, and E2 82 AC gives (2<<12)|(2<<6)|0x2C =
   * 0x20AC.
   */
  private static String decodeModifiedUtf8(byte[] data) {
    int len = 0;
    int maxLen = data.length;
    // Sized for the worst case of one char per byte; len counts the chars actually written.
    char[] result = new char[maxLen];
    for (int i = 0; i < maxLen; i++) {
      int b = 255 & data[i];
      if (b < 192) {
        result[len++] = (char) b;
      } else if (b < 224) {
        char c = (char) ((char) (b & 31) << 6);
        i++;
        c = (char) (c | (char) (data[i] & 63));
        result[len++] = c;
      } else if (i < maxLen - 2) {
        char c = (char) ((char) (b & 15) << 12);
        i++;
        c = (char) (c | (char) (data[i] & 63) << 6);
        i++;
        c = (char) (c | (char) (data[i] & 63));
        result[len++] = c;
      }
    }
    return new String(result, 0, len);
  }

  /**
   * Requires path to split into at least one part, since both copyOfRange and the read of the last
   * index fail on an empty result.
   */
  public NodePathRule(String path, String matchType) {
    long seed = NodePathRule.seed ^ (0xafa903a7590255c0L ^ 0xafa964042b7827ccL);
    segments = null;
    int flowState = Flags.state();
    lastSegment = null;
    mode = MODE_EXACT;
    pattern = null;
    String basePath = path;
    // Every part but the last becomes a segment to walk, and the last is the key tested at the
    // end; three parts a, b, c give segments [a, b] and lastSegment c.
    String[] parts = Config.split(basePath, "");
    segments = Arrays.copyOfRange(parts, 0, parts.length - 1);
    lastSegment = parts[parts.length - 1];
    // This first prefix test is made before the flowState branch; when the flow state is zero, a
    // match selects MODE_WILDCARD.
    boolean hasPrefix = matchType.startsWith(callSiteString(5, 1099861100 ^ 1099883459, 0xf5858907814cee86L ^ 0xb70246e06ab733e8L ^ seed));
    if (flowState != 0) {
      // a non-zero flow state skips the remaining prefix checks and keeps exact matching
      if (hasPrefix) {
        mode = MODE_IGNORE_CASE_REGEX;
        matchType = matchType.substring(callSiteString(12, -949495602 ^ -949495977, 0x5cc7eb73f89b5dbfL ^ 0x64b1d3d4201d60e6L ^ seed).length()).toLowerCase();
      }
      mode = MODE_EXACT;
    } else if (hasPrefix) {
      mode = MODE_WILDCARD;
      // Each branch strips the recognised prefix by that prefix's length and keeps the remainder
      // as the pattern text.
      matchType = matchType.substring(callSiteString(6, -1131941426 ^ -1131941245, 0xf324964c5e31671fL ^ 0xaab9e2a882c2d699L ^ seed).length());
    } else if (matchType.startsWith(callSiteString(7, -261261136 ^ -261265674, 0xc26a39bbc8918ae6L ^ 0xa9c97e6f92b12662L ^ seed))) {
      // Lower-casing the pattern pairs with matchesValue lower-casing the value in modes 2 and 4,
      // so both sides are compared in lower case.
      mode = MODE_WILDCARD_IGNORE_CASE;
      matchType = matchType.substring(callSiteString(8, 1577126718 ^ 1577143748, 0xd0ab199d7bbbaf21L ^ 0xaa80d4fc27275b12L ^ seed).length()).toLowerCase();
    } else if (matchType.startsWith(callSiteString(9, 1536871043 ^ 1536856932, 0xbd04f8ecc1252f4dL ^ 0x86b9ccf2ff9a4460L ^ seed))) {
      mode = MODE_REGEX;
      matchType = matchType.substring(callSiteString(10, -329039721 ^ -329051216, 0x572f84e1dd2c7378L ^ 0x53738ee2c397929bL ^ seed).length());
    } else if (matchType.startsWith(callSiteString(11, 1220567293 ^ 1220568958, 0x82532cecf3dc0102L ^ 0x832e66ed83d83444L ^ seed))) {
      mode = MODE_IGNORE_CASE_REGEX;
      // Reuses cell 12 with the same index and key as the flowState branch, so both share one
      // linked site and one decrypted prefix.
      matchType = matchType.substring(callSiteString(12, -949495602 ^ -949495977, 0x5cc7eb73f89b5dbfL ^ 0x64b1d3d4201d60e6L ^ seed).length()).toLowerCase();
    } else {
      // With no recognised prefix, the whole match type, unstripped, becomes the exact-match
      // pattern.
      mode = MODE_EXACT;
    }

    pattern = StringEscapeUtils.unescapeJava(matchType);
  }

  private boolean regexMatch(String s, String pattern) {
    // String.matches needs the whole string to match, as if anchored; an invalid pattern throws
    // PatternSyntaxException, an IllegalArgumentException that the callers rethrow unchanged.
    return s.matches(pattern);
  }

  /**
   * Converts the tag with asString and compares by mode; a null tag or a null string is no match.
   */
  private boolean matchesValue(Tag value) {
    long seed = NodePathRule.seed ^ (0xc1729f3afb6ee577L ^ 0xc172aeca2b8fa6bbL);
    if (value == null) return false;

    String str = asString(value);
    if (str == null) return false;
    switch (mode) {
      case 1:
        try {
          return wildcardMatch(str, pattern);
        } catch (IllegalArgumentException caughtEx) {
          throw unwrap(caughtEx);
        }
      case 2:
        try {
          return wildcardMatch(str.toLowerCase(), pattern);
        } catch (IllegalArgumentException caughtEx) {
          throw unwrap(caughtEx);
        }
      case 3:
        try {
          return regexMatch(str, pattern);
        } catch (IllegalArgumentException caughtEx) {
          throw unwrap(caughtEx);
        }
      case 4:
        try {
          return regexMatch(str.toLowerCase(), pattern);
        } catch (IllegalArgumentException caughtEx) {
          throw unwrap(caughtEx);
        }
      case 0:
        try {
          return str.equals(pattern);
        } catch (IllegalArgumentException caughtEx) {
          throw unwrap(caughtEx);
        }
      default:
        // An unknown mode fails with the mode number appended to a decrypted message.
        throw new IllegalArgumentException(callSiteString(14, -814578329 ^ -814561534, 0x858f523ea1f37e38L ^ 0xc68d735a9d913f5eL ^ seed) + mode);
    }
  }

  /**
   * Delegates to KeyResolver.matchesDelimited, with '*' and '?' passed as its last two arguments.
   */
  private boolean wildcardMatch(String str, String pattern) {
    return KeyResolver.matchesDelimited(str, pattern, '*', '?');
  }

  /**
   * Returns true at the first direct child whose value matches: for a CompoundTag in the order
   * keys() yields, for an NbtList by index. Children are not searched recursively, and any other
   * tag type yields false.
   */
  private boolean matchesAnyChild(Tag value) {
    if (value instanceof CompoundTag) {
      CompoundTag compound = (CompoundTag) value;
      for (String key : (Set<String>) compound.keys()) {
        Tag child = compound.get(key);
        try {
          if (matchesValue(child)) return true;
        } catch (IllegalArgumentException caughtEx) {
          throw unwrap(caughtEx);
        }
      }
    }

    if (value instanceof NbtList) {
      NbtList list = (NbtList) value;
      int size = list.size();
      for (int i = 0; i < size; i++) {
        Tag child = list.get(i);
        try {
          if (matchesValue(child)) return true;
        } catch (IllegalArgumentException caughtEx) {
          throw unwrap(caughtEx);
        }
      }
    }
    return false;
  }

  /**
   * Resolves one path step: a CompoundTag is looked up by name, and an NbtList by the number
   * Config.indexOf gives for the name with -1 as fallback, a negative result meaning no child.
   * Other tags have no children.
   */
  private static Tag childNamed(Tag node, String name) {
    if (node instanceof CompoundTag) return ((CompoundTag) node).get(name);
    if (node instanceof NbtList) {
      NbtList list = (NbtList) node;
      int i = Config.indexOf(name, -1);
      if (i < 0) return null;
      return list.get(i);
    }
    return null;
  }

  /**
   * Walks from the root through each segment and returns false as soon as a step is missing, then
   * tests every direct child (empty last segment) or the single named leaf. With segments [a, b]
   * and last c, tag.a.b.c must exist and its string form must match.
   */
  public boolean matches(CompoundTag tag) {
    try {
      if (tag == null) return false;
    } catch (IllegalArgumentException caughtEx) {
      throw unwrap(caughtEx);
    }

    Tag current = tag;
    for (int i = 0; i < segments.length; i++) {
      String segment = segments[i];
      current = childNamed(current, segment);
      try {
        if (current == null) return false;
      } catch (IllegalArgumentException caughtEx) {
        throw unwrap(caughtEx);
      }
    }

    try {
      if (lastSegment.equals("")) {
        return matchesAnyChild(current);
      }
    } catch (IllegalArgumentException caughtEx) {
      throw unwrap(caughtEx);
    }

    Tag val = childNamed(current, lastSegment);
    try {
      if (val == null) return false;
    } catch (IllegalArgumentException caughtEx) {
      throw unwrap(caughtEx);
    }

    try {
      if (matchesValue(val)) return true;
    } catch (IllegalArgumentException caughtEx) {
      throw unwrap(caughtEx);
    }

    return false;
  }

  /**
   * Returns the same instance, so each catch block rethrows the original exception with its stack
   * trace intact.
   */
  private static IllegalArgumentException unwrap(IllegalArgumentException e) {
    return e;
  }

  /**
   * Numeric tags use Java's standard formatting, so a DoubleTag holding 2 becomes "2.0" and
   * matches the exact pattern 2.0, not 2; StringTag uses toDisplayString, and any other tag its
   * toString.
   */
  private static String asString(Tag tag) {
    try {
      if (tag == null) return null;
    } catch (IllegalArgumentException caughtEx) {
      throw unwrap(caughtEx);
    }

    return tag instanceof StringTag ? ((StringTag) tag).toDisplayString() :
        tag instanceof IntTag ? Integer.toString(((IntTag) tag).getInt()) :
            tag instanceof ByteTag ? Byte.toString(((ByteTag) tag).getByte()) :
                tag instanceof ShortTag ? Short.toString(((ShortTag) tag).getShort()) :
                    tag instanceof LongTag ? Long.toString(((LongTag) tag).getLong()) :
                        tag instanceof FloatTag ? Float.toString(((FloatTag) tag).getFloat()) :
                            tag instanceof DoubleTag ? Double.toString(((DoubleTag) tag).getDouble()) :
                                tag.toString();
  }

  /**
   * Renders the segments, the last segment, a decrypted separator and the pattern; the mode is
   * left out, so two rules that differ only in mode print alike.
   */
  @Override
  public String toString() {
    long seed = NodePathRule.seed ^ (0xbc46089d43d3804bL ^ 0xbc4608277fcd93c4L);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < segments.length; i++) {
      String segment = segments[i];
      try {
        if (i > 0) sb.append("");
      } catch (IllegalArgumentException caughtEx) {
        throw unwrap(caughtEx);
      }

      sb.append(segment);
    }

    try {
      if (sb.length() > 0) sb.append("");
    } catch (IllegalArgumentException caughtEx) {
      throw unwrap(caughtEx);
    }

    sb.append(lastSegment);
    sb.append(callSiteString(15, 178622684 ^ 178639984, 0x6cfa97df949bf434L ^ 0x50215a8c518ee3dcL ^ seed));
    sb.append(pattern);
    return sb.toString();
  }

  /**
   * The initial target collects the call's arguments into one Object[] and pre-binds lookup, site
   * and name, so the first call reaches resolveString; explicitCastArguments adapts its Object
   * result to the site's String type.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
      MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
      Object[] bound = new Object[3];
      bound[0] = lookup;
      bound[1] = site;
      bound[2] = name;
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
    } catch (Exception e) {
      throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
          .append(type.toString()).toString(), e);
    }
    return site;
  }

  // Decrypts the string once and pins it as the call site's constant target
  private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
    // args[0] and args[1] are the int index and long key that callSiteString passed to
    // invokeExact.
    String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class[] dropped = new Class[2];
    dropped[0] = int.class;
    dropped[1] = long.class;
    // Dropping the int and long parameters keeps the site type (int,long)String, so later
    // invokeExact calls still fit and return the value without reaching decrypt.
    site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
    return value;
  }

  /**
   * The generic cast is erased, so any Throwable, checked or not, is thrown as is; the declared
   * return type only lets callers write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  // Links the call site kept in the given cell on first use and invokes it
  private static String callSiteString(int cell, int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(cell, null, error);
      }
    }
    try {
      // invokeExact requires exactly the (int,long)String type that stringSiteType gives the site.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Caches in cell 1 the static bootstrap handle that callSiteString links with; reflective
   * failures are stored as LinkageErrors through failure.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(NodePathRule.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType stringSiteType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Caches in cell 13, the same way as bootstrapHandle, the handle that bootstrap installs as each
   * site's first target; its type from resolverType matches the parameters of resolveString.
   */
  private static MethodHandle resolverHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(13, MethodHandles.lookup().findStatic(NodePathRule.class, "", resolverType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(13, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(13, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType resolverType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Write-once holder for a linked value or its linkage error; slots 1 and 13 hold handles, and
   * the other slots hold string call sites.
   */
  private final static class CallSiteLinkage {
    final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int i, Object value, LinkageError error) {
      // compareAndSet keeps whichever holder is stored first, so racing threads all end up with
      // the same site or error.
      cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
      return cells.get(i);
    }

    Object get() {
      if (error != null) throw error;
      return value;
    }

    /**
     * Runs the bootstrap and checks that it returned a CallSite whose target type equals the
     * requested MethodType in args[2]; an Error passes through, and any other throwable becomes a
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bsm, Object... args) {
      try {
        Object res = bsm.invokeWithArguments(args);
        if (!(res instanceof CallSite)) throw new ClassCastException();

        if (!((CallSite) res).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();

        return res;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Checks that the method takes a Lookup first and at least two parameters, then runs it and
     * passes the result through an identity handle of the class in args[2], which casts it to that
     * type.
     */
    static Object constant(MethodHandle mh, Object... args) {
      try {
        if (mh.type().parameterCount() < 2) throw new BootstrapMethodError();
        if (mh.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return MethodHandles.identity((Class) args[2]).invoke(mh.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective failure to the matching LinkageError subtype, preferring a LinkageError
     * already present as its cause, and attaches the cause, or the exception itself when there is
     * none.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
      LinkageError l = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) l = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException) l = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException) l = new NoSuchFieldError(e.getMessage());
      l.initCause(e.getCause() == null ? e : e.getCause());
      return l;
    }

    /**
     * Same unchecked rethrow as rethrow, used for failures raised while linking or invoking a call
     * site.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
