/*
 * Parses URL patterns with one regular expression into descriptors that also keep the first
 * captured group, and checks host names against a descriptor's stored name. The pattern text and
 * the other string literals are held as DES-encrypted chunks: the static initializer decrypts them
 * into strings4 with a key derived from key33. Each linkStringN call site is built once through
 * Linkage, runs decrypt on its first call and is then rebound to a constant handle. Every use of
 * pattern depends on the static initializer having finished.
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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DecryptedPattern extends ParsedDescriptor {
  /**
   * Compiled in the static initializer; parse2 reads groups 1 to 4 and isValid reads group 2.
   */
  private static final Pattern pattern;
  /**
   * Holds group 1 of the matched URL pattern, set by the constructor.
   */
  private String label3 = null;

  @Override
  public String getSummary() {
    long m = key33 ^ (0x4ec102a241297773L ^ 0x4ec1028128518861L);
    return linkString1((-503326775 ^ -503341460), 0xd3bbd2831b7cd61dL ^ 0xfe1a1a9626568862L ^ m) + this.label3 + " " + this.getName() + linkString2((-247798339 ^ -247801484), 0x15cc40823c5a297eL ^ 0x8631d7872b8826cL ^ m) + this.getCurrent() + linkString3((575843073 ^ 575850539), 0xc02a540a3f1abe58L ^ 0xaf4b0c5e1235caabL ^ m) + this.getCurrent();
  }

  /**
   * Returns null when the pattern does not match or group 2 is empty, but only while Flags.flag()
   * is zero. With a non-zero flag the name is kept unchanged, tokens come from the domain, and
   * group 2 becomes the host instead of the host argument.
   */
  public static DecryptedPattern parse2(String urlPattern, String host) {
    long m = key33 ^ (0x2238041794f1f44aL ^ 0x22383e8740e073bbL);
    // A non-zero flag skips the checks below
    int flowFlag = Flags.flag();
    Matcher matcher = pattern.matcher(urlPattern);
    if (flowFlag == 0 && !matcher.matches()) {
      return null;
    }
    String param = matcher.group(1);
    String current = matcher.group(2);
    String hash = matcher.group(3);
    String name = matcher.group(4);
    String domain = KeyResolver.substringBetween(name, "", "");
    String rawNameString = name;
    String tokenSource;
    if (flowFlag != 0) {
      tokenSource = domain;
    }
    else {
      if (domain != null && domain.length() > 0) {
        // Removes every occurrence of the domain and trims the result, so name "abc .x" with
        // domain ".x" gives "abc".
        rawNameString = name.replace(domain, "").trim();
      }
      tokenSource = hash;
    }
    String[] paths = ParsedDescriptor.splitTokens(tokenSource, domain);
    String resolvedHost = current;
    if (flowFlag == 0) {
      if (current == null || current.length() <= 0) {
        return null;
      }
      // The host comes from the host argument with a decrypted prefix removed, not from the
      // matched text.
      resolvedHost = KeyResolver.removePrefix(host, linkString4((386870273 ^ 386884585), 0x3f13ddd81858c350L ^ 0x68f9735813fa6385L ^ m));
    }
    // Argument order must follow the constructor: group 2, group 1, cleaned name, group 3, tokens,
    // host.
    return new DecryptedPattern(current, param, rawNameString, hash, paths, resolvedHost);
  }

  @Override
  public boolean isValid(String hostname) {
    // matches() needs the whole hostname to fit the pattern, not just a part of it.
    Matcher matcher = pattern.matcher(hostname);
    if (!matcher.matches()) {
      return false;
    }
    String tld = matcher.group(2);
    // getName() is used as a regular expression, so any metacharacters in the stored name act as
    // regex syntax.
    return tld.matches(this.getName());
  }

  public DecryptedPattern(String current, String param, String rawNameString, String hash, String[] paths, String host) {
    super(current, rawNameString, hash, paths, host);
    this.label3 = param;
  }

  /**
   * Static fields are initialized in textual order, so this value is ready before the static block
   * below reads it.
   */
  private static final long key33 = Bootstrap3.create(0x8e8b6b12a76c9b53L ^ 0xaf157eadf48e216aL, 0x51e61de957f37a6eL ^ 0x55b56093bee27427L, MethodHandles.lookup().lookupClass()).scale(0xf4ecbf40f64baa1L ^ 0xf4edda0d7277e7bL);

  /**
   * Maps a thread id to that thread's cipher, key factory and zero IV, so decrypt reuses them per
   * thread.
   */
  private static final Map threadCiphers9 = new HashMap(13);

  /**
   * Cache of decrypted strings indexed like strings4; a slot is filled on first use and then
   * returned directly.
   */
  private static final String decoded3[] = new String[5];

  private static final String strings4[];

  static {
    try {
      long m = key33 ^ (0x6bbab88bf2afbf3fL ^ 0x6bba8f0003e898a9L);
      Cipher c9 = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int init_mode = Cipher.DECRYPT_MODE;
      SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
      byte[] baseKey = new byte[8];
      // Key bytes are taken from m in big-endian order: m = 0x0102030405060708 gives bytes 01 to
      // 08.
      baseKey[0] = (byte) (m >>> 56);
      for (int i = 1; i < 8; i++) {
        baseKey[i] = (byte) (m << (i * 8) >>> 56);
      }
      // CBC with an all-zero IV, matching the IV that decrypt uses.
      c9.init(init_mode, sk.generateSecret(new DESKeySpec(baseKey)), new IvParameterSpec(new byte[8]));
      // The encrypted table is kept as length-prefixed chunks in two blobs
      String[] strings = new String[5];
      // index starts at -1 and is incremented before each read. After the first chunk it therefore
      // skips the length character placed in front of each later chunk.
      int count = 0;
      String blob = "";
      int length = blob.length();
      int chunkLength = 16;
      int index = -1;
      boolean lastBlob = false;
      while (true) {
        index++;
        String chunk = blob.substring(index, index + chunkLength);
        // Strings are stored in the order they are read, so a table slot is its position across
        // both blobs.
        strings[count++] = decodeUtf8(c9.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if ((index += chunkLength) < length) {
          // The character after a chunk holds the length of the next chunk.
          chunkLength = blob.charAt(index);
          continue;
        }
        if (lastBlob) {
          break;
        }
        blob = "";
        length = blob.length();
        // The second blob starts with a first chunk of 32 characters instead of 16.
        chunkLength = 32;
        index = -1;
        lastBlob = true;
      }
      strings4 = strings;
      // Must run after strings4 is assigned, because linkString0 reaches decrypt, which reads
      // strings4.
      pattern = Pattern.compile(linkString0((-1730360551 ^ -1730348271), 0x8e1789453f337515L ^ 0xf29bc97c73f70a41L ^ m));
    }
    catch (Throwable thrown) {
      // Writing throw lets the compiler see that the block ends here, so the final fields need no
      // assignment on this path.
      throw rethrow(thrown);
    }
  }

  // Decodes modified UTF-8 bytes
  private static String decodeUtf8(byte[] bytes) {
    // Every character takes at least one byte, so a char array as long as the input is enough.
    int count = 0;
    int length = bytes.length;
    char[] chars = new char[length];
    int i = 0;
    while (i < length) {
      int first = 0xFF & bytes[i];
      // Bytes below 0xC0 are copied as single characters; this includes continuation bytes 0x80 to
      // 0xBF that appear alone.
      if (first < 0xC0) {
        chars[count++] = (char) first;
      }
      else if (first < 0xE0) {
        // For a two-byte sequence, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
        char high = (char) ((char) (first & 0x1F) << 6);
        i++;
        chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
      }
      else if (i < length - 2) {
        char high = (char) ((char) (first & 0x0F) << 12);
        i++;
        char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
        i++;
        chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
      }
      i++;
    }
    return new String(chars, 0, count);
  }

  private static String decrypt(int j, long m) {
    try {
      // The table slot is computed from j and the low bits of m, so the index and the key both
      // come from the caller's arguments.
      int index = j ^ (int) (m & (0x6f69d498e844972bL ^ 0x6f69d498e844e8d4L)) ^ (-471863461 ^ -471865069);
      if (decoded3[index] == null) {
        Object[] c9;
        try {
          Thread t = Thread.currentThread();
          long threadId = t.getId();
          c9 = (Object[]) threadCiphers9.get(threadId);
          if (c9 == null) {
            c9 = new Object[3];
            c9[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c9[1] = SecretKeyFactory.getInstance("DES");
            c9[2] = new IvParameterSpec(new byte[8]);
            threadCiphers9.put(threadId, c9);
          }
        }
        catch (Exception e) {
          // Only failures to get the cipher or key factory are wrapped; other failures below are
          // rethrown unchanged.
          throw new RuntimeException("", e);
        }
        byte[] baseKey = new byte[8];
        baseKey[0] = (byte) (m >>> 56);
        for (int i = 1; i < 8; i++) {
          baseKey[i] = (byte) (m << (i * 8) >>> 56);
        }
        DESKeySpec spec = new DESKeySpec(baseKey);
        SecretKey key = ((SecretKeyFactory) c9[1]).generateSecret(spec);
        ((Cipher) c9[0]).init(Cipher.DECRYPT_MODE, key, ((IvParameterSpec) c9[2]));
        // ISO-8859-1 maps each char back to exactly one byte, which gives back the raw encrypted
        // bytes.
        byte[] bytes = strings4[index].getBytes("ISO-8859-1");
        decoded3[index] = decodeUtf8(((Cipher) c9[0]).doFinal(bytes));
      }
      return decoded3[index];
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Throws the given throwable unchanged, checked or not, by casting it to the inferred type.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String linkString0(int p0, long p1) {
    // Cell 0 holds this call site. The first call builds it, and a LinkageError is stored so later
    // calls throw the same error again.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapCallsite(), MethodHandles.lookup(), "", linkStringType()), null);
      }
      catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the (int, long) String type exactly, which matches linkStringType.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkString1(int p0, long p1) {
    // Same as linkString0, using cell 3.
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapCallsite(), MethodHandles.lookup(), "", linkStringType()), null);
      }
      catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkString2(int p0, long p1) {
    // Same as linkString0, using cell 4.
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapCallsite(), MethodHandles.lookup(), "", linkStringType()), null);
      }
      catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkString3(int p0, long p1) {
    // Same as linkString0, using cell 5.
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapCallsite(), MethodHandles.lookup(), "", linkStringType()), null);
      }
      catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String linkString4(int p0, long p1) {
    // Same as linkString0, using cell 6.
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapCallsite(), MethodHandles.lookup(), "", linkStringType()), null);
      }
      catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType callSiteBootstrapType() {
    Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, types);
  }

  private static MethodType linkStringType() {
    Class<?>[] types = {int.class, long.class};
    return MethodType.methodType(String.class, types);
  }

  private static MethodType constantBootstrapType() {
    Class<?>[] types = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, types);
  }

  private static MethodHandle bootstrapCallsite() {
    // Cell 1 caches the handle of the static method that builds call sites; reflective failures
    // become LinkageErrors through failure.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DecryptedPattern.class, "", callSiteBootstrapType()), null);
      }
      catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      }
      catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodHandle bootstrapConstant() {
    // Cell 2 caches the handle that decrypts a string and binds it as a constant.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, MethodHandles.lookup().findStatic(DecryptedPattern.class, "", constantBootstrapType()), null);
      }
      catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      }
      catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static CallSite bootstrapCallsite(MethodHandles.Lookup lookup, String name, MethodType type) {
    // The site starts with a target that collects the (int, long) arguments into an Object array.
    // It then calls bootstrapConstant with lookup, site and name placed in front of them.
    MutableCallSite callSite = new MutableCallSite(type);
    try {
      MethodHandle handle = bootstrapConstant();
      handle = handle.asCollector(Object[].class, type.parameterCount());
      Object[] arguments = {lookup, callSite, name};
      MethodHandle invoke0 = MethodHandles.insertArguments(handle, 0, arguments);
      // Adapts the Object return of bootstrapConstant to the String the site type declares.
      MethodHandle callee = MethodHandles.explicitCastArguments(invoke0, type);
      callSite.setTarget(callee);
    }
    catch (Exception e) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }
    return callSite;
  }

  // Decrypts the string once, then binds the call site to it as a constant
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] arguments) {
    // The arguments arrive in the order linkString passes them: the int first, then the long.
    String product = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, product);
    // dropArguments keeps the site's (int, long) type while ignoring both arguments, so later
    // calls return the string without decrypting again.
    callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
    return product;
  }

  // Caches the linked call sites and bootstrap handles, or the error raised while linking them
  private static final class Linkage {
    /**
     * Cells 0 and 3 to 6 hold call sites, and cells 1 and 2 hold bootstrap handles.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // Only the first stored entry is kept; a thread that loses the race gets the entry that won.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        // The result must be a CallSite whose target type equals the requested type in
        // arguments[2].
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

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned as it is. Otherwise the last matching exception type
      // decides the error, and its cause is the original cause or the exception itself.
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

    /**
     * Rethrows without wrapping, like rethrow, so callers can write throw in front of it.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
