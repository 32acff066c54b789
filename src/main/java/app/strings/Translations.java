/*
 * Keeps a map of translation texts read from a classpath resource of key=value lines, and serves
 * lookups, formatting and whole-map reloads. The static initializer derives a DES key from the
 * seed and decrypts a small string table. It then builds the splitter and escape pattern and
 * creates the instance that reload and getInstance use. Each string constant comes through its own
 * accessor, which lazily links a MutableCallSite in a LinkageCell slot. The first call runs fetch
 * to decrypt the text and rebinds the site to return it as a constant from then on.
 */
package app.strings;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

@SuppressWarnings({"unused"})
public class Translations {
  // The limit of 2 splits only at the first '=', so "a=b=c" yields key "a" and value "b=c".
  private static final Splitter lineSplitter;
  private static final Pattern escapePattern;
  // Holds the table entries after one decryption pass in the static initializer; fetch decrypts
  // each entry again with its own key.
  private static final String[] cipherTexts;

  // Assigned last in the static initializer; reload and getInstance depend on it being set.
  private static Translations instance;

  // Computed once at class load; every key below is this value XORed with a constant, so all later
  // decryption depends on it.
  private static final long seed = Bootstrap3.forClass(0xb10fb016d72a070cL ^ 0xe5d021b8085639a0L,
      0x9c29a0bd05194d42L ^ 0xf29d0e1c361b4b48L, MethodHandles.lookup().lookupClass())
      .derive(0x288d530d785e0e76L ^ 0x288d6c7c1001c0ebL);

  // Decrypts the string table and loads the translations.
  static
  {
    try {
      // This key decrypts the table here, and also feeds the seed passed to siteString0 for the
      // escape pattern.
      final long key = seed ^ (0x407caa97bf9592b7L ^ 0x407cb59134e2f5bfL);
      threadCiphers = new HashMap<>(13);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      byte[] deskey = new byte[8];
      // Splits the long into its eight bytes, most significant first: byte i is shifted to the top
      // and then down, so 0x0102030405060708 gives {1,2,...,8}.
      deskey[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        deskey[i] = (byte) (key << i * 8 >>> 56);
      }
      // The IV is eight zero bytes, matching the one fetch builds, so both paths decrypt alike
      // under the same key.
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(deskey)),
          new IvParameterSpec(new byte[8]));
      String initData = "";

      {
        int index = 0;
        String[] temp = new String[4];
        String chunk;
        int dataRead = initData.length();
        int keyLen = 40;
        // Starts at -1 because the loop pre-increments, which lets the same increment skip each
        // length character later.
        int readFrom = -1;
        boolean secondPart = false;
        while (true) {
          readFrom++;
          // Trace: readFrom goes from -1 to 0, chars 0..39 are read, and readFrom becomes 40; if
          // more data remains, char 40 gives the next length, and the next pass starts at 41.
          chunk = initData.substring(readFrom, readFrom + keyLen);
          byte[] data = chunk.getBytes(Charsets.ISO_8859_1);
          // doFinal resets the cipher to its initialized state, so each chunk decrypts as its own
          // message with the same key and IV.
          data = cipher.doFinal(data);
          String strData = decodeBytes(data).intern();
          // temp has four slots, so both passes together must yield at most four entries or this
          // throws ArrayIndexOutOfBoundsException.
          temp[index++] = strData;
          readFrom += keyLen;
          if (readFrom < dataRead) {
            // each following entry is prefixed by its length
            keyLen = initData.charAt(readFrom);
            continue;
          }
          // secondPart limits the loop to exactly two buffers; the second one starts with a first
          // entry length of 64.
          if (secondPart) {
            break;
          }
          secondPart = true;
          initData = "";
          dataRead = initData.length();
          keyLen = 64;
          readFrom = -1;
        }
        cipherTexts = temp;
      }
      // A cache parallel to cipherTexts; a slot stays null until fetch fills it.
      decryptedTexts = new String[4];
      escapePattern = Pattern.compile(
          siteString0(29471, 0x1435cdc13596595aL ^ 0x64160d0fe4057ee0L ^ key));
      lineSplitter = Splitter
        .on('=')
        .limit(2);
      // Created last because the constructor uses seed, lineSplitter and escapePattern.
      instance = new Translations();
    } catch (Throwable t) {
      // Any failure, checked ones included, leaves the class initializer and makes the class
      // unusable.
      throw rethrow(t);
    }
  }

  // Raw map of String keys to String values; reload refills it in place.
  private final Map entries;

  // Epoch milliseconds of the last successful load; stays 0 if the constructor's read fails with
  // IOException.
  private long loadedAt;

  // Decrypts the string constant with the given id, using per-thread ciphers.
  private static String fetch(final int id, final long seed)
  {
    try
    {
      // Mixes id with part of seed and a constant, so the slot depends on both; the result must
      // fall in 0..3.
      int index = id ^ (int) (seed & (0xd9c8386d344f3addL ^ 0xd9c8386d344f4522L)) ^ 8360;

      java.lang.Object[] calls;

      if ((decryptedTexts[index]) == null)
      {
        Long curThreadId;

        try
        {
          // Cipher objects hold state between init and doFinal, so each thread gets its own set,
          // keyed by thread id.
          curThreadId = Thread.currentThread().getId();
          calls = (Object[]) threadCiphers.get(curThreadId);
          if (calls == null) {
            calls = new Object[3];
            calls[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            calls[1] = SecretKeyFactory.getInstance("DES");
            calls[2] = new IvParameterSpec(new byte[8]);
            threadCiphers.put(curThreadId, calls);
          }
        }
        catch (Exception e)
        {
          throw new RuntimeException("", e);
        }

        byte[] realKey = new byte[8];
        realKey[0] = (byte) (seed >>> 56);

        for (int i = 1; i < 8; i++)
        {
          // The same most-significant-first byte split as in the static initializer, applied to
          // this call's seed.
          realKey[i] = (byte) ((seed << i * 8) >>> 56);
        }

        DESKeySpec pass = new DESKeySpec(realKey);

        // The cipher is initialized again on every miss because each call may bring a different
        // key.
        SecretKey key = ((SecretKeyFactory) calls[1]).generateSecret(pass);
        ((Cipher) calls[0]).init(Cipher.DECRYPT_MODE, key,
                (IvParameterSpec) calls[2]);
        // ISO-8859-1 maps chars 0..255 to single bytes, turning the table string back into
        // ciphertext bytes.
        byte[] data = cipherTexts[index].getBytes(Charsets.ISO_8859_1);
        // Cached by index only, so a later call with the same index gets this text whatever seed
        // it passes.
        decryptedTexts[index] = decodeBytes(((Cipher) calls[0]).doFinal(data));
      }

      return decryptedTexts[index];
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  // Maps a thread id to Object[3] holding {Cipher, SecretKeyFactory, IvParameterSpec}.
  private static final Map threadCiphers;

  private static final String[] decryptedTexts;

  // Decodes one-, two- and three-byte sequences into characters.
  private static String decodeBytes(byte[] bytes) {
    // The output never needs more chars than there are input bytes, so it is sized to the input
    // and trimmed at the end.
    int len = bytes.length, i = 0, outputIndex = 0; char[] output = new char[len];
    for (; i < len; i++) {
      int c = 255 & bytes[i];
      // Bytes below 192 pass through unchanged, including lone 0x80..0xBF bytes.
      if (c < 192) {
        output[outputIndex++] = (char) c;
      } else if (c < 224) {
        // Two-byte form: C3 A9 gives (3<<6)|0x29 = 0xE9, which is 'é'.
        output[outputIndex++] = (char) (((char) (c & 31) << 6) |
                                        (bytes[++i] & 63));
      } else if (i < len - 2) {
        output[outputIndex++] = (char) (((char) (c & 15) << 12) |
                                        ((bytes[++i] & 63) << 6) |
                                        (bytes[++i] & 63));
      }
    }
    return new String(output, 0, outputIndex);
  }

  // Copies the given mappings into the existing map. This locks the class, while get, format and
  // hasKey lock the instance.
  public static synchronized void reload(Map data) {
    instance.entries.clear();
    instance.entries.putAll(data);
    instance.loadedAt = System.currentTimeMillis();
  }

  public long getLoadedAt() {
    return loadedAt;
  }

  public synchronized String get(final String key) {
    return lookup(key);
  }

  // For example, entry "%d items" with args {"x"} throws an IllegalFormatException, so the caller
  // gets a decrypted prefix plus the raw "%d items".
  public synchronized String format(String key, Object[] args) {
    long siteKey = seed ^ (0x29270b683c63ae5eL ^ 0x292727c3ee6848c8L);
    final String loaded = lookup(key);
    try {
      return String.format(loaded, args);
    } catch (IllegalFormatException e) {
      return siteFormatError(5190, 0xa6b16a8ebf6d12f7L ^ 0xdfb565901b75538bL ^ siteKey) + loaded;
    }
  }

  // Checks the map only, whereas get falls back to returning the key itself.
  public synchronized boolean hasKey(String key) {
    return entries.containsKey(key);
  }

  // When Flags.state() is nonzero, a missing key returns null. Otherwise it returns the key, so a
  // missing "menu.open" gives "menu.open".
  private String lookup(String key) {
    final int w = Flags.state();
    String val = (String) entries.get(key);
    if (w != 0) {
      return val;
    }
    return val == null ? key : val;
  }

  public Translations() {
    long key = seed ^ (0x73c179af6e36c9a1L ^ 0x73c14e7d35e307f2L);
    entries = Maps.newHashMap();
    try {
      for (String line : IOUtils.readLines(Translations.class.getResourceAsStream(
          siteString1(24827, 0x607fbdb767a35047L ^ 0x36290b5c4a024d40L ^ key)), Charsets.UTF_8)) {
        // Skips blank lines and lines starting with char 35, '#'.
        if (line.isEmpty() || (line.charAt(0) == ((char)35))) {
          continue;
        }
        String[] split =
            Iterables
            .toArray(lineSplitter.split(line), String.class);
        // A line without '=' splits into one element and is skipped.
        if (split == null || split.length != 2) {
          continue;
        }
        String entryKey = (split[0]);
        // replaceAll treats '$' and '\' in the replacement as group references and escapes.
        String val = escapePattern
            .matcher(split[1])
            .replaceAll(siteString2(12966, 0x12cf68b572d9005dL ^ 0x25a0b57c9936cf06L ^ key));
        // A later line with the same key replaces the earlier value.
        entries.put(entryKey, val);
      }
      loadedAt = System.currentTimeMillis();
    } catch (IOException e) {
      // Keeps any entries read before the failure and leaves loadedAt unchanged.
      return;
    }
  }

  static Translations getInstance() {
    return instance;
  }

  // The unchecked cast lets a checked throwable escape undeclared; the return type lets callers
  // write "throw rethrow(t)".
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Records, per slot, either a linked value or the LinkageError from linking it, so each result
  // is computed once.
  private static final class LinkageCell {
    final Object value;
    final LinkageError error;

    LinkageCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Slots 0, 2, 4 and 5 hold call sites for the string accessors; slots 1 and 3 hold bootstrap
     * method handles.
     */
    static final AtomicReferenceArray<LinkageCell> cells =
      new AtomicReferenceArray<LinkageCell>(6);

    static LinkageCell keep(int cell, Object value, LinkageError error) {
      // compareAndSet means the first writer wins; threads that race all return the stored cell.
      cells.compareAndSet(cell, null, new LinkageCell(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        // A stored failure is thrown again on every get, so a failed link fails the same way each
        // time.
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle boot, Object... args) {
      try {
        Object r = boot.invokeWithArguments(args);
        if (!(r instanceof CallSite)) {
          throw new ClassCastException();
        }
        // The site's target type must equal the requested MethodType, which is args[2], so that
        // invokeExact later matches.
        if (!((CallSite) r).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return r;
      } catch (java.lang.Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle boot, Object... args) {
      try {
        // Requires a Lookup as first parameter and at least two parameters, then casts the
        // bootstrap result to the class in args[2].
        if (boot.type().parameterCount() < 2 ||
            boot.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2])
            .invoke(boot.invokeWithArguments(args));
      } catch (java.lang.Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Returns a cause that is already a LinkageError. Otherwise it maps IllegalAccess,
     * NoSuchMethod and NoSuchField exceptions to their Error forms and anything else to
     * IncompatibleClassChangeError, chaining the cause.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError result = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        result = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        result = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        result = new NoSuchFieldError(e.getMessage());
      }
      result.initCause(e.getCause() != null ? e.getCause() : e);
      return result;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  // (Lookup, String, MethodType) returning CallSite, the signature of bootstrap.
  static private MethodType bootstrapType() {
    Class<?>[] ptypes = {
      MethodHandles.Lookup.class,
      String.class,
      MethodType.class
    };
    return MethodType.methodType(CallSite.class, ptypes);
  }

  static private MethodHandle bootstrapHandle() {
    LinkageCell w = LinkageCell.cells.get(1);
    if (w == null) {
      try {
        w = LinkageCell.keep(1,
          MethodHandles.lookup()
            .findStatic(Translations.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        // The failure is cached in slot 1, so later calls rethrow it without searching again.
        w = LinkageCell.keep(1, null, LinkageCell.failure(e));
      } catch (LinkageError e) {
        w = LinkageCell.keep(1, null, e);
      }
    }
    return (MethodHandle) w.get();
  }

  // Matches the signature of bootstrapConstant.
  static private MethodType constantBootstrapType() {
    Class<?>[] ptypes = {
      MethodHandles.Lookup.class,
      MutableCallSite.class,
      String.class,
      Object[].class
    };
    return MethodType.methodType(Object.class, ptypes);
  }

  static private MethodHandle constantBootstrapHandle() {
    LinkageCell w = LinkageCell.cells.get(3);
    if (w == null) {
      try {
        w = LinkageCell.keep(3,
          MethodHandles.lookup()
            .findStatic(Translations.class, "", constantBootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        w = LinkageCell.keep(3, null, LinkageCell.failure(e));
      } catch (LinkageError e) {
        w = LinkageCell.keep(3, null, e);
      }
    }
    return (MethodHandle) w.get();
  }

  // (int, long) returning String, the shape of fetch and of each accessor's call site.
  static private MethodType stringType() {
    Class<?>[] ptypes = { int.class, long.class };
    return MethodType.methodType(String.class, ptypes);
  }

  // Resolves the string once, then binds the call site to it as a constant.
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site,
          String name, Object[] args) {
    String pass = fetch(((Integer) args[0]),
            ((Long) args[1]));
    MethodHandle constant = MethodHandles.constant(String.class, pass);
    // Dropping the two leading parameters keeps the (int,long) type, so later calls return the
    // constant without calling fetch.
    site.setTarget(MethodHandles.dropArguments(constant, 0, int.class, long.class));
    return pass;
  }

  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    MethodHandle target;
    try {
      // The initial target gathers the (int,long) arguments into an Object[] and prepends lookup,
      // site and name. The first invocation therefore runs bootstrapConstant, which replaces this
      // target.
      target = constantBootstrapHandle()
        .asCollector(Object[].class, type.parameterCount());
      target = MethodHandles.insertArguments(
        target,
        0,
        lookup,
        callSite,
        name);
      // Boxes the int and long into Object and casts the Object result to String to fit the site
      // type.
      target = MethodHandles.explicitCastArguments(target, type);
      callSite.setTarget(target);
    } catch (Exception e) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }
    return callSite;
  }

  // Each accessor owns one slot and one site, and after the first call the site ignores its
  // arguments. So each accessor yields a single string, the one decrypted on its first call.
  private static String siteString0(final int id, final long seed) {
    LinkageCell w = LinkageCell.cells.get(0);
    if (w == null) {
      try {
        w = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        w = LinkageCell.keep(0, null, e);
      }
    }
    try {
      return (String) ((CallSite) w.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable t) {
      throw LinkageCell.pass(t);
    }
  }

  // Same linking as siteString0, using slot 2.
  private static String siteFormatError(final int id, final long seed) {
    LinkageCell w = LinkageCell.cells.get(2);
    if (w == null) {
      try {
        w = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        w = LinkageCell.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) w.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable t) {
      throw LinkageCell.pass(t);
    }
  }

  // Same linking as siteString0, using slot 4.
  private static String siteString1(final int id, final long seed) {
    LinkageCell w = LinkageCell.cells.get(4);
    if (w == null) {
      try {
        w = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        w = LinkageCell.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) w.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable t) {
      throw LinkageCell.pass(t);
    }
  }

  // Same linking as siteString0, using slot 5.
  private static String siteString2(final int id, final long seed) {
    LinkageCell w = LinkageCell.cells.get(5);
    if (w == null) {
      try {
        w = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        w = LinkageCell.keep(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) w.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable t) {
      throw LinkageCell.pass(t);
    }
  }
}
