/*
 * Defines the world kinds as instances made in the static initializer. Each one is stored in
 * values at its ordinal and carries a name, a code and enabled, deprecated and flagged marks;
 * byName finds one while ignoring case. Names and other text are held as DES-enciphered strings
 * and turned back into strings at run time. This happens through lazily linked call sites, each of
 * which pins its result as a constant after the first call. The static initializer derives a key
 * from key, fills the string tables, allocates values and only then creates the instances. It
 * relies on key being initialised first, which its earlier place in the class ensures.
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

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** The kinds of world that can be generated, found again by their names when read back. */
public class Channel2 {

  /**
   * Matched by byName while ignoring case, and appended by getQualifiedName.
   */
  private final String name;

  /**
   * Set by the three-argument constructor; the two-argument constructor gives 0.
   */
  private final int code;

  /**
   * Starts true and is cleared only through setEnabled, which the static initializer calls for
   * SEPTENARY.
   */
  private boolean enabled;

  private final int ordinal;

  private boolean deprecated;

  private boolean flagged;

  /**
   * Sixteen slots indexed by ordinal. Only ordinals 0 to 5 and 8 are used, so the other slots stay
   * null, and byName skips them.
   */
  public static final Channel2[] values;

  public static final Channel2 PRIMARY;

  public static final Channel2 SECONDARY;

  public static final Channel2 QUINARY;

  public static final Channel2 SEPTENARY;

  public static final Channel2 SENARY;

  public static final Channel2 TERTIARY;

  public static final Channel2 QUATERNARY;

  private Channel2(int ordinal, String name) {
    this(ordinal, name, 0);
  }

  /**
   * Registers itself in values, so values must be allocated before any instance is made; the
   * static initializer does this just before creating them.
   */
  private Channel2(int ordinal, String name, int code) {
    this.name = name;
    this.code = code;
    this.enabled = true;
    this.ordinal = ordinal;
    values[ordinal] = this;
  }

  public String getName() {
    return this.name;
  }

  public String getQualifiedName() {
    // A mask derived from key is combined with two constants to form the second argument to
    // siteDecrypt7; the returned text comes before name.
    long factor = key ^ (0x522426fc0d2288beL ^ 0x522428dfa01282cbL);
    return Channel2.siteDecrypt7(-927957596 ^ -927965085, 0x9b620177b653903dL ^ 0xe063438cf9b36007L ^ factor) + this.name;
  }

  public int getCode() {
    return this.code;
  }

  public int getOrdinal() {
    return this.ordinal;
  }

  /**
   * Returns this so that it can chain onto construction in the static initializer; setFlagged and
   * setEnabled work the same way.
   */
  private Channel2 setDeprecated() {
    this.deprecated = true;
    return this;
  }

  private Channel2 setFlagged() {
    this.flagged = true;
    return this;
  }

  private Channel2 setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  /**
   * PRIMARY with an argument of 0 maps to SEPTENARY; every other case returns the receiver.
   */
  public Channel2 resolve(int someIntParam) {
    if (this == Channel2.PRIMARY && someIntParam == 0) {
      return Channel2.SEPTENARY;
    }
    return this;
  }

  public boolean isDeprecated() {
    return this.deprecated;
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public static Channel2 byName(String name) {
    int flag = Flags.flag();
    // Scans all sixteen slots in ordinal order and returns the first match. A null or unknown name
    // matches nothing, so the result is null.
    for (int i = 0; i < values.length; i++) {
      Channel2 info = values[i];
      // a non-zero flag still returns only a slot whose name matches
      if (flag != 0 && info != null && info.name.equalsIgnoreCase(name)) {
        return info;
      }
      if (info != null && info.name.equalsIgnoreCase(name)) {
        return values[i];
      }
    }
    return null;
  }

  public String describe() {
    long factor = key ^ (0xd859ea433d0f2b7bL ^ 0xd859f62a6d2ae648L);
    // The qualified name followed by a suffix decrypted through siteDecrypt8.
    return this.getQualifiedName() + Channel2.siteDecrypt8(809960373 ^ 809989002, 0x5c565b4d83a58797L ^ 0x64d004dd5b19dd11L ^ factor);
  }

  /**
   * Must be initialised before the static initializer, which reads it; static fields are set in
   * textual order, and this declaration comes before the static block.
   */
  private static final long key = Bootstrap3.create(0x8cdcd9a8c755d002L ^ 0x7d70d74368eda22L,
      0xd8f5718adbb5acddL ^ 0x614530f6e9ec1298L, MethodHandles.lookup().lookupClass())
      .scale(0x1350eb38e4253ea8L ^ 0x13508d7c401fec0fL);

  /**
   * The enciphered strings, indexed by slot and filled by the static initializer.
   */
  private static final String[] encrypted;

  /**
   * Same size as encrypted; each slot is deciphered on first request and then reused.
   */
  private static final String[] decrypted;

  /**
   * Holds each thread's cipher objects under its thread id, because a Cipher carries state between
   * init and doFinal.
   */
  private static final Map threadKeys;


  // Decrypts the string in the slot derived from both keys and caches it.
  private static String decrypt(int keyCode, long key) {
    try {
      // The slot comes from keyCode XOR the low 15 bits of key XOR a constant, so a caller must
      // pass the matching pair of arguments to land on its string.
      int index = keyCode
          ^ ((int) (key & 0x7fffL))
          ^ (-728034566 ^ -728023439);
      if (decrypted[index] == null) {
        Object[] threadKey;
        try {
          Long threadIdentifier = Thread.currentThread().getId();
          threadKey = (Object[]) threadKeys.get(threadIdentifier);
          // A thread's cipher, key factory and all-zero IV are made on its first decryption and
          // kept for later calls.
          if (threadKey == null) {
            threadKey = new Object[3];
            threadKey[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            threadKey[1] = SecretKeyFactory.getInstance("DES");
            threadKey[2] = new IvParameterSpec(new byte[8]);
            threadKeys.put(threadIdentifier, threadKey);
          }
        } catch (Exception e) {
          throw new RuntimeException("", e);
        }
        // The key bytes are taken big-endian from the long, so 0x0102030405060708 gives the bytes
        // 01 to 08 in that order.
        byte[] inBytes = new byte[8];
        inBytes[0] = (byte) (key >>> 56);
        for (int i1 = 1; i1 < 8; ++i1) {
          inBytes[i1] = (byte) (key << 8 * i1 >>> 56);
        }
        DESKeySpec keySpec = new DESKeySpec(inBytes);
        SecretKey skey = ((SecretKeyFactory) threadKey[1]).generateSecret(keySpec);
        ((Cipher) threadKey[0]).init(Cipher.DECRYPT_MODE, skey, (IvParameterSpec) threadKey[2]);
        // ISO-8859-1 maps each char to one byte, so every stored char must be below 256.
        byte[] toDecode = encrypted[index].getBytes("ISO-8859-1");
        decrypted[index] = decodeBytes(((Cipher) threadKey[0]).doFinal(toDecode));
      }
      return decrypted[index];
    } catch (Throwable thrown) {
      // Rethrows any Throwable unchanged, including checked exceptions, without wrapping it.
      throw rethrow(thrown);
    }
  }

  // Decodes one-, two- and three-byte sequences into chars.
  private static String decodeBytes(byte[] bytes) {
    // Bytes below 0xC0 each become one char. A byte from 0xC0 to 0xDF takes one continuation byte;
    // for example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. A byte of 0xE0 or above takes two
    // continuation bytes; when fewer than two remain, the lead byte is skipped and the rest are
    // read on their own.
    int charArrayCount = 0;
    char[] chars = new char[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      int b = 0xFF & bytes[i];
      if (b < 0xC0) {
        chars[charArrayCount++] = (char) b;
      } else if (b < 0xE0) {
        chars[charArrayCount++] = (char) ((char) (b & 0x1F) << 6
              | (char) (bytes[++i] & 0x3F));
      } else {
        if (i < bytes.length - 2) {
          chars[charArrayCount++] = (char) ((char) (b & 0x0F) << 12
                | (char) (bytes[++i] & 0x3F) << 6
                | (char) (bytes[++i] & 0x3F));
        }
      }
    }
    // Only the filled part is kept; it is shorter than the input when multi-byte sequences occur.
    return new String(chars, 0, charArrayCount);
  }

  /**
   * Looked up once and kept in Linkage cell 1. A failed lookup is stored as an error, which get
   * throws again on every later call.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(Channel2.class, 
            "", bootstrapType()), null);
      } catch (final ReflectiveOperationException reflectiveError) {
        linkage = Linkage.keep(1, null, Linkage.failure(reflectiveError));
      } catch (final LinkageError error) {
        linkage = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Lookup, String and MethodType returning CallSite, the shape of an invokedynamic bootstrap
   * method.
   */
  private static MethodType bootstrapType() {
      final Class<?>[] parameters = new Class<?>[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * (int, long) returning String, the type of every siteDecrypt call site.
   */
  private static MethodType decryptType() {
      final Class<?>[] parameters = new Class<?>[2];
      parameters[0] = int.class;
      parameters[1] = long.class;
      return MethodType.methodType(String.class, parameters);
  }

  /**
   * The site's first target passes lookup, the site and name to the constant bootstrap, followed
   * by the call's own int and long collected into an Object[]. That bootstrap then replaces the
   * target, so the deciphering runs only once per site.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    try {
      MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] arguments = new Object[3];
      arguments[0] = lookup;
      arguments[1] = callSite;
      arguments[2] = name;
      callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
          0, arguments), type));
    } catch (Exception e) {
      throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
          .append(type.toString()).toString(), e);
    }
    return callSite;
  }

  // ------- bootstrap method calls
  private static String siteDecrypt0(int arg, long key) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(0, null, error);
        }
    }
    try {
        // invokeExact needs exactly (int, long) returning String; Linkage.site has already checked
        // that the target has this type.
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 2.
   */
  private static String siteDecrypt1(int arg, long key) {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(2, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 3.
   */
  private static String siteDecrypt2(int arg, long key) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(3, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 4.
   */
  private static String siteDecrypt3(int arg, long key) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(4, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 5.
   */
  private static String siteDecrypt4(int arg, long key) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(5, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 6.
   */
  private static String siteDecrypt5(int arg, long key) {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(6, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 7.
   */
  private static String siteDecrypt6(int arg, long key) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(7, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 8; getQualifiedName uses it.
   */
  private static String siteDecrypt7(int arg, long key) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(8, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

  /**
   * Works like siteDecrypt0, but on cell 9; describe uses it.
   */
  private static String siteDecrypt8(int arg, long key) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                null);
        } catch (final LinkageError error) {
            linkage = Linkage.keep(9, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg, key);
    } catch (final Throwable thr) {
        throw Linkage.pass(thr);
    }
  }

   // ------- constant bootstrap methods

  private static MethodHandle constantBootstrapHandle() {
    // Cached in cell 10, with the same error handling as bootstrapHandle.
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(10,
                MethodHandles.lookup().findStatic(Channel2.class, "", constantBootstrapType()), null);
        } catch (final ReflectiveOperationException reflectiveError) {
            linkage = Linkage.keep(10, null, Linkage.failure(reflectiveError));
        } catch (final LinkageError error) {
            linkage = Linkage.keep(10, null, error);
        }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType constantBootstrapType() {
    final Class<?>[] parameters = new Class<?>[4];
    parameters[0] = MethodHandles.Lookup.class;
    parameters[1] = MutableCallSite.class;
    parameters[2] = String.class;
    parameters[3] = Object[].class;
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * parameters holds the int and the long of the first call. The decrypted string becomes a
   * constant target that ignores both arguments, so later calls skip decrypt; the string is also
   * returned, which answers the first call.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] parameters) {
    final int stringKey = ((Integer) parameters[0]).intValue();
    final long longKey = ((Long) parameters[1]).longValue();
    final String actualName = decrypt(stringKey, longKey);
    final MethodHandle constant = MethodHandles.constant(String.class, actualName);
    final Class<?>[] dropParametersTypes = new Class<?>[2];
    dropParametersTypes[0] = int.class;
    dropParametersTypes[1] = long.class;
    callSite.setTarget(MethodHandles.dropArguments(constant, 0, dropParametersTypes));
    return actualName;
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  private static final class Linkage {

    /**
     * Eleven cells: 0 and 2 to 9 for the call sites, 1 for the bootstrap handle and 10 for the
     * constant bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(11);
    
    final Object value;

    final LinkageError error;
    
    Linkage(final Object value, final LinkageError error) {
        this.value = value;
        this.error = error;
    }
    
    /**
     * compareAndSet keeps only the first Linkage stored in a cell. A thread that loses the race
     * gets the winner's Linkage, so every caller sees one value per cell.
     */
    static Linkage keep(final int key, final Object value, final LinkageError error) {
        Linkage.cells.compareAndSet(key, null, new Linkage(value, error));
        return Linkage.cells.get(key);
    }

    /**
     * A stored error is thrown on every access, so a failed link keeps failing instead of being
     * retried.
     */
    Object get() {
        if (this.error != null) {
            throw this.error;
        }
        return this.value;
    }

    /**
     * Calls the bootstrap handle with args. The result must be a CallSite whose target type equals
     * args[2], the requested type; otherwise the failure is wrapped as a BootstrapMethodError,
     * while Errors pass through unchanged.
     */
    static Object site(final MethodHandle handle, final Object... args) {
        try {
            final Object result = handle.invokeWithArguments(args);
            if (result instanceof CallSite) {
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } else {
                throw new ClassCastException();
            }
            return result;
        } catch (final Error error) {
            throw error;
        } catch (final Throwable throwable) {
            throw new BootstrapMethodError(throwable);
        }
    }
    
    static Object constant(final MethodHandle handle, final Object... args) {
        try {
            // Requires at least two parameters with a Lookup first; the result is then cast to the
            // class given as args[2].
            if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
        } catch (final Error error) {
            throw error;
        } catch (final Throwable throwable) {
            throw new BootstrapMethodError(throwable);
        }
    }

    /**
     * Returns a cause that is already a LinkageError as is. Otherwise IllegalAccessException
     * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
     * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException e) {
        if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
        }
        LinkageError error = new IncompatibleClassChangeError(e.getMessage());
        if (e instanceof IllegalAccessException) {
            error = new IllegalAccessError(e.getMessage());
        }
        if (e instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(e.getMessage());
        }
        if (e instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(e.getMessage());
        }
        error.initCause(e.getCause() == null ? e : e.getCause());
        return error;
    }

    static <T extends Throwable> RuntimeException pass(final Throwable thr) throws T {
        throw (T) thr;
    }

  }

  static {
    try {
      // factor is derived from key. Its eight bytes, taken big-endian as in decrypt, form the DES
      // key used for the table.
      long factor = key ^ (0x2cf8223b5b0c066aL ^ 0x2cf81dd08364d306L);
      threadKeys = new HashMap<>(13);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (factor >>> 56);
      for (int i1 = 1; i1 < 8; i1++) {
        keyBytes[i1] = (byte) (factor << i1 * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      // Each chunk of s is deciphered into decoded, and the char right after a chunk gives the
      // next chunk's length. The default stage reads the first string; when it runs out, the loop
      // moves on to stage 0 for the second.
      String[] array, decoded = array = new String[9];
      int i = 0;
      String s = "";
      int j = "".length();
      int k = 32;
      int l = -1;
      outer:
      while (true) {
        l++;
        String sub = s.substring(l, l + k);
        int stage = -1;
        while (true) {
          final String dec = decodeBytes(cipher.doFinal(sub.getBytes("ISO-8859-1"))).intern();
          switch (stage) {
            case 0:
              decoded[i++] = dec;
              if ((l += k) < j) {
                k = s.charAt(l);
                break;
              }

              // The tables and values are set only after both passes. The instances come last
              // because their names are fetched through decrypt, which reads encrypted and
              // decrypted.
              encrypted = array;
              decrypted = new String[9];
              values = new Channel2[16];

              // init instances
              PRIMARY = new Channel2(0, Channel2.siteDecrypt0(-566113193 ^ -566117466,
                  0xafd94eab3aad825cL ^ 0xc43b1366812e4745L ^ factor), 1).setFlagged();
              // This and the entries below use the two-argument constructor, so their code is 0.
              SECONDARY = new Channel2(1, Channel2.siteDecrypt1(256474708 ^ 256465641,
                  0xfa132945e07ecdbeL ^ 0x9d5c42c3e2c05be1L ^ factor));
              TERTIARY = new Channel2(2, Channel2.siteDecrypt2(-565688317 ^ -565680873,
                  0x9907033e5a3661a0L ^ 0xcbeb0ae105ccfe55L ^ factor));
              // QUATERNARY is the only instance marked deprecated; PRIMARY, with code 1, is the
              // only one flagged.
              QUATERNARY = new Channel2(3, Channel2.siteDecrypt3(-1940634900 ^ -1940642701,
                  0x57fbe448dea833e9L ^ 0x48b2e0117cbde791L ^ factor)).setDeprecated();
              QUINARY = new Channel2(4, Channel2.siteDecrypt4(-794017920 ^ -794022106,
                  0xab7c1b930d12c245L ^ 0xc8eb67e1f51e6003L ^ factor));
              SENARY = new Channel2(5, Channel2.siteDecrypt5(299706518 ^ 299722333,
                  0x89bf6e6d4ca658aaL ^ 0x82161fbe79eba484L ^ factor));
              // SEPTENARY takes ordinal 8, has code 0 and is disabled; resolve returns it for
              // PRIMARY with 0.
              SEPTENARY = new Channel2(8, Channel2.siteDecrypt6(176230585 ^ 176244818,
                  0x77c32baff730dbfdL ^ 0x17aaddb9787db1f5L ^ factor), 0).setEnabled(false);

              break outer;
            default:
              decoded[i++] = dec;
              if ((l += k) < j) {
                k = s.charAt(l);
                continue outer;
              }

              s = "";
              j = "".length();
              k = 32;
              l = -1;
              break;
          }

          l++;
          sub = s.substring(l, l + k);
          stage = 0;
        }
      }
    } catch (Throwable thrown) {
      // Any failure leaves the initializer unchanged through rethrow, so the class fails to
      // initialise.
      throw rethrow(thrown);
    }
  }

}
