/*
 * Holds one string value and reads it from, or writes it to, a CompoundTag under an entry name
 * that is worked out at run time. Each name comes from decryptString0, decryptString1 or
 * decryptString2, which link a call site through CallLinkage once and then invoke its target with
 * an id and a key. On its first call that target reaches decrypt, which maps the id to an index
 * into encrypted, DES-decrypts that entry once and caches the result. Every key is seed XORed with
 * a fixed constant, so seed must be set before encrypted is built, which the field order ensures.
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

public class SecretText {

  /**
   * Computed once during class initialization, before encrypted, because buildEncrypted derives
   * its key from it.
   */
  private static final long seed = Bootstrap3.create(0x050F147752103DECL, 0x754BAC6964A98A43L, MethodHandles.lookup().lookupClass()).scale(0xA627527248D0L);

  /**
   * cache holds each decrypted entry by index, filled on demand; encrypted holds the two strings
   * built by buildEncrypted, so a derived index must be 0 or 1.
   */
  private static final String[] cache = new String[2], encrypted = buildEncrypted();

  /**
   * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, stored at
   * slots 0, 1 and 2.
   */
  private static final Map threadCache = new HashMap(13);

  // Decrypts the constant with the given id once and caches it; cipher objects are kept per thread.
  private static String decrypt(int i, long key) {

    try {

      // The index is the id XORed with the low 15 bits of the key and 10153; for example id 10152
      // with key low bits 1 gives 10153 ^ 10153 = 0.
      i ^= (int) (key & 0x7FFF) ^ 10153;

      if (cache[i] == null) {

        Object[] crypto = null;

        try {

          // Boxed to a Long so it can serve as the map key.
          Long t = Thread.currentThread().getId();

          crypto = (Object[]) threadCache.get(t);

          if (crypto == null) {

            crypto = new Object[3];

            crypto[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");

            crypto[1] = SecretKeyFactory.getInstance("DES");

            // The IV is eight zero bytes, the same for every decryption.
            crypto[2] = new IvParameterSpec(new byte[8]);

            threadCache.put(t, crypto);

          }

        } catch (Exception ex) {

          throw new RuntimeException("", ex);

        }

        // Unpacks the key big-endian: byte n is (key << 8n) >>> 56, so 0x0102030405060708L gives
        // bytes 01 through 08.
        byte[] keyBytes = new byte[8];

        keyBytes[0] = (byte) (key >>> 56);

        for (int n = 1; n < 8; n++) {

          keyBytes[n] = (byte) (key << (n * 8) >>> 56);

        }

        DESKeySpec k = new DESKeySpec(keyBytes);

        // The key differs per call, so a new SecretKey is generated and the cipher re-initialized
        // each time an entry is first decrypted.
        SecretKey sk = ((SecretKeyFactory) crypto[1]).generateSecret(k);

        ((Cipher) crypto[0]).init(Cipher.DECRYPT_MODE, sk, (IvParameterSpec) crypto[2]);

        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, turning the stored
        // characters back into ciphertext bytes.
        byte[] bytes = encrypted[i].getBytes("ISO-8859-1");

        cache[i] = decodeModifiedUtf8(((Cipher) crypto[0]).doFinal(bytes));

      }

      return cache[i];

    } catch (Throwable t) {

      // Rethrows the original throwable unchanged and unwrapped, even if it is checked.
      throw rethrow(t);

    }

  }

  /**
   * Shared instance with an empty value, returned by read when the entry is absent.
   */
  public static final SecretText EMPTY = new SecretText("");

  private final String value;

  public static SecretText read(CompoundTag tag) {

    long key = seed ^ 0x2EAA0C390361L;

    int flag = Flags.primaryFlag();

    CompoundTag c = tag;

    // The entry name is decrypted from id 29499 and a key built from seed.
    String n = decryptString0(29499, 0x19365342771F4CB3L ^ key);

    // With the flag cleared the entry is read without checking for it first.
    if (flag != 0) {

      // Tests that the entry exists with tag type id 8 before reading it.
      if (c.contains(n, 8)) {

        c = tag;

        // Gets the same id and key again through a separate call site, the one held in cell 2.
        n = decryptString1(29499, 0x19365342771F4CB3L ^ key);

      } else return EMPTY;

    }

    String s = c.getString(n);

    return new SecretText(s);

  }

  /**
   * Creates a MutableCallSite whose first target collects all call arguments into an Object[],
   * prepends caller, site and name, and casts to the requested type. The method it calls can then
   * swap the site's target. A setup failure is wrapped with the name and type in its message.
   */
  private static CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name, MethodType type) {
    java.lang.invoke.MutableCallSite site = new java.lang.invoke.MutableCallSite(type);
    try {
      MethodHandle target = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
      target = MethodHandles.insertArguments(target, 0, new Object[]{caller, site, name});
      target = MethodHandles.explicitCastArguments(target, type);
      site.setTarget(target);
    } catch (Exception e) {
      throw new RuntimeException(
        new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(),
        e);
    }
    return site;
  }

  private static PayloadException passThrough(PayloadException failure) {

    return failure;

  }

  /**
   * Decrypts using arguments[0] as the id and arguments[1] as the key. It then points the site at
   * a constant handle that ignores its (int, long) arguments, so later calls return the string
   * without decrypting again. This first call returns the string directly.
   */
  private static Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup caller, java.lang.invoke.MutableCallSite site, String name, Object[] arguments) {
    String constant = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
    java.lang.invoke.MethodHandle target = java.lang.invoke.MethodHandles.constant(String.class, constant);
    target = java.lang.invoke.MethodHandles.dropArguments(target, 0, new Class[]{int.class, long.class});
    site.setTarget(target);
    return constant;
  }

  /**
   * Decodes one-, two- and three-byte sequences; each char uses at least one byte, so length chars
   * is enough and count tracks how many were written.
   */
  private static String decodeModifiedUtf8(byte[] bytes) {

    int count = 0, length = bytes.length;

    char[] chars = new char[length];

    for (int n = 0; n < length; n++) {

      int unit = 255 & bytes[n];

      // Bytes below 0xC0, including stray continuation bytes, become a char of the same value.
      if (unit < 192) {

        chars[count++] = (char) unit;

      } else if (unit < 224) {

        // Two-byte form: for example C3 A9 gives (3 << 6) | 0x29 = 0xE9.
        chars[count++] = (char) ((char) (unit & 31) << 6 | (char) (0b00111111 & bytes[++n]));

      } else if (n < length - 2) {

        chars[count++] = (char) ((char) (unit & 15) << 12 | (char) (0b00111111 & bytes[++n]) << 6 | (char) (
            0b00111111 & bytes[++n]));

      }

    }

    return new String(chars, 0, count);

  }

  public void writeTo(CompoundTag tag) {

    // Stores value under a name decrypted from id 26514 with its own key constant.
    tag.putString(decryptString2(26514, 0x31A93AB130CD9AB8L ^ (seed ^ 0x09451221C1C2L)), value);

  }

  public SecretText(String value) {

    this.value = value;

  }

  public String getValue() {

    return value;

  }

  public boolean hasValue() {
    // Negates isEmpty, so it follows the same flag rule for null.
    return !this.isEmpty();
  }

  public boolean isEmpty() {

    int flag = Flags.secondaryFlag();

    String s = value;

    // With the flag set a null value is not treated as empty.
    if (flag == 0 && s == null) return true;

    return s.isEmpty();

  }

  // Splits the packed data into length-prefixed chunks and decrypts each one.
  private static String[] buildEncrypted() {

    try {

      // Builds its key from seed and lays out the bytes the same way decrypt does.
      long key = seed ^ 0x4312E725B1AFL;

      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");

      byte[] keyBytes = new byte[8];

      keyBytes[0] = (byte) (key >>> 56);

      for (int n = 1; n < 8; n++) {

        keyBytes[n] = (byte) (key << (n * 8) >>> 56);

      }

      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

      String[] strings = new String[2];

      int count = 0;

      String data = "";

      int length = "".length();

      // The first chunk is 16 characters. After that, the character at the current position gives
      // the next chunk's length, and i++ skips over it. For example, after the first chunk i is
      // 16, the char at 16 gives L, and the next chunk spans 17 to 17 + L.
      int chunk = 16;

      int i = -1;

      while (true) {

        i++;

        String s = data.substring(i, i + chunk);

        // Interned, so equal decrypted strings share one instance.
        strings[count++] = decodeModifiedUtf8(cipher.doFinal(s.getBytes("ISO-8859-1"))).intern();

        if ((i += chunk) >= length) {
          break;
        }

        chunk = data.charAt(i);

      }

      return strings;

    } catch (Throwable t) {

      throw rethrow(t);

    }

  }

  /**
   * Declared to return RuntimeException so callers can write throw rethrow(t); the unchecked cast
   * lets a checked throwable escape without wrapping.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {

    throw (T) t;

  }

  /**
   * On first use, cell 0 gets a call site built by the handle from bootstrapHandle0 with type
   * (int, long)String. A LinkageError is stored instead, and get rethrows it on every later call.
   * invokeExact needs the target to be exactly (int, long)String, which the cast in bootstrap
   * provides.
   */
  private static String decryptString0(int k, long s) {
    CallLinkage linkage = CallLinkage.cells.get(0);
    if (linkage == null) {
      try {
        linkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError e){
        linkage = CallLinkage.keep(0, null, e);
      }
    }
    try {
      MethodHandle target = ((CallSite) linkage.get()).getTarget();
      return (String) target.invokeExact(k, s);
    } catch (Throwable t) {
      throw CallLinkage.pass(t);
    }
  }

  /**
   * Caches in cell 1 the static handle of type bootstrapType(); reflective failures are turned
   * into a LinkageError by failure and stored.
   */
  private static MethodHandle bootstrapHandle0() {
    CallLinkage linkage = CallLinkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(SecretText.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linkage = CallLinkage.keep(1, null, CallLinkage.failure(e));
      } catch (LinkageError e) {
        linkage = CallLinkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static MethodType decryptType() {
    return MethodType.methodType(String.class, new Class[]{int.class, long.class});
  }

  /**
   * Same as decryptString0, but with its own call site in cell 2.
   */
  private static String decryptString1(int k, long s) {
    CallLinkage linkage = CallLinkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError e){
        linkage = CallLinkage.keep(2, null, e);
      }
    }
    try {
      MethodHandle target = ((CallSite) linkage.get()).getTarget();
      return (String) target.invokeExact(k, s);
    } catch (Throwable t) {
      throw CallLinkage.pass(t);
    }
  }

  /**
   * Same as bootstrapHandle0 for type constantType(), cached in cell 3.
   */
  private static MethodHandle bootstrapHandle1() {
    CallLinkage linkage = CallLinkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = CallLinkage.keep(3, MethodHandles.lookup().findStatic(SecretText.class, "", constantType()), null);
      } catch (ReflectiveOperationException e) {
        linkage = CallLinkage.keep(3, null, CallLinkage.failure(e));
      } catch (LinkageError e) {
        linkage = CallLinkage.keep(3, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType constantType() {
    return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
  }

  /**
   * Same as decryptString0, but with its own call site in cell 4.
   */
  private static String decryptString2(int k, long s) {
    CallLinkage linkage = CallLinkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError e){
        linkage = CallLinkage.keep(4, null, e);
      }
    }
    try {
      MethodHandle target = ((CallSite) linkage.get()).getTarget();
      return (String) target.invokeExact(k, s);
    } catch (Throwable t) {
      throw CallLinkage.pass(t);
    }
  }

  /**
   * Holds each lazily linked result or its error. Cells 0, 2 and 4 hold call sites; cells 1 and 3
   * hold method handles.
   */
  private static final class CallLinkage {

    static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(5);

    final Object value;

    final LinkageError error;

    CallLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps the first stored entry, so racing threads all end up with the winner's
     * value or error.
     */
    static CallLinkage keep(int i, Object value, LinkageError error) {
      cells.compareAndSet(i, null, new CallLinkage(value, error));
      return cells.get(i);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Invokes the bootstrap with args and checks that it returns a CallSite whose target type
     * equals args[2]. Errors propagate as they are; other throwables are wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) site).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
     * parameters, then converts its result to the class given in args[2].
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Prefers a LinkageError cause, and otherwise picks the LinkageError subclass matching the
     * reflective exception. IncompatibleClassChangeError is the default.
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

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }

  }

}
