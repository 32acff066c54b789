/*
 * Attribute holds a name, an optional display value and a capped map of string extras that it
 * renders as JSON with Gson; its validation messages and toString labels are decrypted at runtime.
 * The static initializer derives a DES key from seed and decrypts packed chunks into
 * encryptedStrings, which decryptString decrypts a second time per slot and caches in
 * decryptedStrings. Each decodeStringN links its own MutableCallSite through bootstrap; the first
 * call reaches bootstrapString, which decrypts and rebinds the site to a constant. CallLinkage
 * keeps each linked handle, or its linkage failure, in one of ten atomic cells.
 */
package app.strings;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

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

public class Attribute {

  /**
   * Every DES key in this class is derived from this value by XOR with constants, so it must be
   * set before the static block and before any message method runs.
   */
  private static final long seed =
      Bootstrap3.create(0xe47ca34d273e343L ^ 0xf73a193fefa564a2L,
          0xc81b1078d1a3e8d1L ^ 0x7fffcb1560df1c3bL, MethodHandles.lookup().lookupClass()).scale(
          0xa9ea4c14ffc0f564L ^ 0xa9eab519e5a501f9L);

  /**
   * Output of the first decryption pass, one entry per slot 0 to 7; each entry is still ciphertext
   * that decryptString decrypts again.
   */
  private static final String[] encryptedStrings;

  private static final Gson gson;
  /**
   * Plaintext cache with the same slots as encryptedStrings; a null slot means that string has not
   * been decrypted yet.
   */
  private static final String[] decryptedStrings;

  /**
   * Keyed by thread id, each value is an array of a Cipher, a DES key factory and a zero IV, so
   * threads do not share the init state of one Cipher.
   */
  private final static Map cipherByThread;

  static {
    try {
      cipherByThread = new HashMap(13);
      long key = seed ^ (0xea49fb2db69b0bd1L ^ 0xea49a17a5749ce29L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // Splits the 64-bit key into big-endian bytes: byte i is the top 8 bits after shifting left
      // by i*8, so a key of 0x0102030405060708 gives bytes 01 through 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((key << i * 8) >>> 56);
      }
      // The IV is eight zero bytes, and decryptString uses the same IV.
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));

      // Two packed blobs; after each chunk the next char holds the length of the following chunk.
      String[] strings = new String[8];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 64;
      // offset starts at -1 because the loop increments it before each read; on later rounds that
      // increment steps over the length char. With a first length of 64, chunk one is 0..63, the
      // char at 64 gives the next length L, and the next chunk is 65..64+L.
      int offset = -1;
      boolean lastBlob = false;
      while (true) {
        offset++;
        String chunk = packed.substring(offset, offset + chunkLength);
        // Each decrypted chunk is turned back into text by decodeBytes and interned before it is
        // stored in the next slot.
        strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if ((offset += chunkLength) < packedLength) {
          chunkLength = packed.charAt(offset);
          continue;
        }
        if (lastBlob) {
          break;
        }
        // The first blob is used up, so the loop switches to the second blob with a starting chunk
        // length of 32; lastBlob makes the loop end after that blob.
        packed = "";
        packedLength = packed.length();
        chunkLength = 32;
        offset = -1;
        lastBlob = true;
      }
      encryptedStrings = strings;
      decryptedStrings = new String[8];
      gson = new Gson();
    } catch (Throwable thrown) {
      // sneakyThrow rethrows checked JCE exceptions unchanged; because they leave a static
      // initializer, the JVM reports them as ExceptionInInitializerError.
      throw sneakyThrow(thrown);
    }
  }

  private final String name;
  private String value;

  /**
   * Created on the first putExtra, so it stays null for an attribute that never had extras.
   */
  private Map extras;

  public Attribute(String name) {
    this(name, (String) null);
  }

  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Prefers the explicit value: new Attribute("a") shows "a", and after setValue("b") it shows
   * "b".
   */
  public String getDisplayName() {
    return value == null ? name : value;
  }

  public String getName() {
    return name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Returns null rather than an empty JSON object when there are no extras, so toString prints
   * null for them.
   */
  public String getExtrasJson() {
    if (extras == null || extras.isEmpty()) {
      return null;
    }

    return gson.toJson(extras);
  }

  public void putExtra(String key, String val) {
    // A per-method key; each message call below passes an int slot code and this key XORed with a
    // constant, and decryptString turns both into a slot and a DES key.
    long methodKey = seed ^ (0xcd0a2158eae50f57L ^ 0xcd0a7e71ea0655b6L);
    if (extras == null) {
      extras = Maps.newHashMap();
    }

    // The check runs before the put and uses >, so puts succeed while the map holds 50 or fewer
    // entries and it can reach 51; at 51 every put is rejected, even one that only replaces an
    // existing key.
    if (extras.size() > 50) {
      throw new IllegalArgumentException(decodeString0(477914438 ^ 477911454, (methodKey ^ (0x1412d8b90650eafaL ^ 0x349dfce1ece4b5d0L))));
    }

    if (key == null) {
      throw new IllegalArgumentException(decodeString1(-2146047053 ^ -2146073447, (methodKey ^ (0x8d85dc975ebe2276L ^ 0xbe002266b45aaeadL))));
    }

    // Lengths are counted in chars: 255 is accepted and 256 is rejected, and the same limit
    // applies to val below.
    if (key.length() > 255) {
      throw new IllegalArgumentException(decodeString2(-1774711494 ^ -1774698751, (methodKey ^ (0x9498b20a00a0253fL ^ 0xa2bfb5223dc5f4f3L))));
    }

    if (val == null) {
      throw new IllegalArgumentException(decodeString3(1116131545 ^ 1116128141, (methodKey ^ (0xc4380cfd36bcd380L ^ 0xb093e3b1383f2321L))));
    }

    if (val.length() > 255) {
      throw new IllegalArgumentException(decodeString4(1213768965 ^ 1213774230, (methodKey ^ (0x664bd530cb3002e7L ^ 0x370c831e0a8ffd82L))));
    }

    extras.put(key, val);
  }

  @Override
  public String toString() {
    long methodKey = seed ^ (0xf977a219642524fcL ^ 0xf977b7924c8a5ddfL);
    // Uses Guava's toStringHelper to list name, value and the extras JSON, each under a label that
    // is decrypted on every call.
    return Objects.toStringHelper(this).add(decodeString7(-1357790855 ^ -1357778331, (methodKey ^ (0xc411e90706f11264L ^ 0xdb10f3102cb0614aL))), name)
        .add(decodeString6(-1480243491 ^ -1480257280, (methodKey ^ (0xca70bd6f36a4d342L ^ 0xce570041fcccc4aeL))), value)
        .add(decodeString5(-997026269 ^ -997015379, (methodKey ^ (0x8d7310dc078b0823L ^ 0xd9250d6e7e649e9bL))), getExtrasJson())
        .toString();
  }

  /**
   * On its first call this links cell 0 to a call site built by bootstrap; a LinkageError is
   * stored too, so later calls rethrow that same error instead of linking again.
   */
  private static String decodeString0(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(0, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the exact static type (int,long)String, which is why the result is cast
      // to String and the arguments are an int and a long.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Cell 1 is shared by every decodeStringN, so the handle to bootstrap is resolved only once; a
   * reflective failure is turned into a LinkageError by failure.
   */
  private static MethodHandle bootstrapHandle0() {
    CallLinkage linked = CallLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(Attribute.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * The (Lookup, String, MethodType) -> CallSite signature that bootstrap declares.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * The type every decoded string site must have; CallLinkage.callSite rejects a site whose target
   * has any other type.
   */
  private static MethodType stringType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Same steps as decodeString0, but with cell 2; each decodeStringN owns its own cell (0, 2 to 5,
   * 7 to 9), so each gets its own site and its own cached constant.
   */
  private static String decodeString1(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(2, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String decodeString2(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(3, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String decodeString3(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(4, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String decodeString4(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(5, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Cell 6 holds the handle that bootstrap installs as the first target of a new site; its type
   * must match bootstrapStringType.
   */
  private static MethodHandle bootstrapHandle1() {
    CallLinkage linked = CallLinkage.cells.get(6);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(6, MethodHandles.lookup().findStatic(Attribute.class, "", bootstrapStringType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(6, null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Matches bootstrapString: the lookup, the site to rebind, the name, and the call's arguments
   * gathered into an array.
   */
  private static MethodType bootstrapStringType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static String decodeString5(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(7);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(7, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String decodeString6(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(8);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(8, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String decodeString7(int index, long seed) {
    CallLinkage linked = CallLinkage.cells.get(9);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(9, CallLinkage.callSite(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static String decryptString(int id, long seed) {
    try {
      // The caller's int and the low 15 bits of its long are XORed with a constant, and the result
      // must land in slot 0 to 7 of both arrays.
      int idx = (id) ^ (int) (0x7fffL & seed) ^ (1069540244 ^ 1069530282);
      if (decryptedStrings[idx] == null) {
        Cipher cipher;
        SecretKeyFactory skf;
        IvParameterSpec ivParameterSpec;

        // one cipher, key factory and IV per thread
        try {
          // The boxed thread id is the map key, so each thread builds its cipher triple only once.
          Long threadId = Thread.currentThread().getId();
          Object[] cached = (Object[]) cipherByThread.get(threadId);
          if (cached == null) {
            cached = new Object[3];
            cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cached[1] = SecretKeyFactory.getInstance("DES");
            cached[2] = new IvParameterSpec(new byte[8]);
            cipherByThread.put(threadId, cached);
          }
          cipher = (Cipher) cached[0];
          skf = (SecretKeyFactory) cached[1];
          ivParameterSpec = (IvParameterSpec) cached[2];
        } catch (Exception e) {
          throw new RuntimeException("", e);
        }

        // derive the DES key from the seed
        byte[] keySeedBytes = new byte[8];
        // Same big-endian key layout as in the static initializer, but built from the caller's
        // key, so each slot can use its own DES key.
        keySeedBytes[0] = (byte) (seed >>> 56);
        for (int i = 1; i < 8; i++) {
          keySeedBytes[i] = (byte) ((seed << i * 8) >>> 56);
        }

        DESKeySpec desKeySpec = new DESKeySpec(keySeedBytes);

        SecretKey sk = skf.generateSecret(desKeySpec);

        // The cipher is initialised again on every miss because the key depends on the caller's
        // seed.
        cipher.init(Cipher.DECRYPT_MODE, sk, ivParameterSpec);

        byte[] encryptedBytes = encryptedStrings[idx].getBytes("ISO-8859-1");

        // After this store, later calls that map to the same slot return the cached text without
        // decrypting again.
        decryptedStrings[idx] = decodeBytes(cipher.doFinal(encryptedBytes));
      }

      return decryptedStrings[idx];
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // bootstrap the method where decryption occurs.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    // create the instruction:
    MutableCallSite site = new MutableCallSite(type);
    try {
      MethodHandle fallback = bootstrapHandle1();
      // asCollector packs the site's int and long into an Object[], and insertArguments puts the
      // lookup, site and name in front of it, so the handle matches bootstrapString.
      fallback = fallback.asCollector(Object[].class, type.parameterCount());
      fallback = MethodHandles.insertArguments(fallback, 0, new Object[] {lookup, site, name});
      // explicitCastArguments gives the fallback the site's exact (int,long)String type; setTarget
      // needs that type, and the Object result is cast to String.
      fallback = MethodHandles.explicitCastArguments(fallback, type);
      site.setTarget(fallback);
    } catch (Exception e) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }
    return site;
  }

  // executed at runtime during our bootstrap and called via bridge method
  @SuppressWarnings("unused")
  private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
    // The int and long arrive boxed because asCollector gathered them into an Object[].
    int idx = (Integer) args[0];
    long seed = (Long) args[1];
    // 3. we obtain the real value of the string:
    String str = decryptString(idx, seed);
    // 4. parameterless lazy constant, will be resolved only once:
    MethodHandle mh = MethodHandles.constant(String.class, str);
    // dropArguments makes the constant accept and ignore the (int,long) pair, so the new target
    // has the same type as the site; after this, the site returns str directly without calling
    // decryptString.
    mh = MethodHandles.dropArguments(mh, 0, int.class, long.class);
    site.setTarget(mh);
    // 5. we can now return the lazily computed value.
    return str;
  }

  /**
   * Decodes a UTF-8-style byte sequence; the char array is sized to the byte count because every
   * char uses at least one byte.
   */
  private static String decodeBytes(byte[] bs) {
    char[] chars = new char[bs.length];
    int count = 0;
    int ch2;
    for (int i = 0, len = bs.length; i < len; ) {
      switch ((ch2 = bs[i] & 0xff) >> 4) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
          // A high nibble from 0 to 11 copies the byte as one char, and that includes bytes 0x80
          // to 0xBF.
          chars[count++] = (char) ch2;
          break;
        case 12:
        case 13:
          // Two-byte form: C3 A9 gives (0x03<<6)|0x29 = 0xE9.
          chars[count++] = (char) (((ch2 & 0x1F) << 6) |
              (bs[++i] & 0x3F));
          break;
        case 14:
        case 15:
          // Three-byte form, decoded only if two more bytes follow: E2 82 AC gives
          // 0x2000|0x80|0x2C = 0x20AC. If fewer than two bytes remain, the lead byte is dropped.
          if (i < len - 2) {
            chars[count++] = (char) (((ch2 & 0x0F) << 12) |
                ((bs[++i] & 0x3F) << 6) |
                ((bs[++i] & 0x3F) << 0));
          }
          break;
      }
      i++;
    }
    return new String(chars, 0, count);
  }

  /**
   * The cast to T is erased, so any Throwable is rethrown without being declared; the
   * RuntimeException return type lets callers write throw sneakyThrow(...).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Lazily linked call sites and method handles, one cell each, resolved once.
  private static final class CallLinkage {
    /**
     * Ten cells, indices 0 to 9, which are all the indices that keep is given in this class.
     */
    static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(10);
    final Object value;
    final LinkageError error;

    CallLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet lets only the first writer fill a cell; returning the stored cell means
     * threads that race to link it all use the same result.
     */
    static CallLinkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new CallLinkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the stored LinkageError on every call, so a failed link fails the same way each
     * time.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap handle, then checks that the result is a CallSite whose target type
     * equals the requested type in arguments[2]; Errors pass through unchanged and any other
     * Throwable is wrapped in BootstrapMethodError.
     */
    static Object callSite(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Requires at least two parameters with Lookup first, then casts the bootstrap result to the
     * class given in arguments[2] through an identity handle.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Uses the cause directly when it is already a LinkageError; otherwise it picks the matching
     * Error subclass, with IncompatibleClassChangeError as the default, and attaches the original
     * cause or, if there is none, the exception itself.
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

    /**
     * The same unchecked rethrow as sneakyThrow, used by the decodeStringN methods.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

}
