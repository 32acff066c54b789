/*
 * Produces a string from call(): depending on the owner's config flag, it passes an int id and a
 * long seed to one of two lazily built call sites. The bootstrap method creates a mutable call
 * site whose first target runs bootstrapConstant. bootstrapConstant decrypts the table entry with
 * DES/CBC under a key built from the seed, caches the plaintext in decryptedCache, and relinks the
 * site to return that string directly. The ciphertext table itself is filled by the static
 * initializer, which decrypts a packed string under a key derived from the class seed. Method
 * handles, call sites and linking errors are stored once in Linkage cells, and later calls reuse
 * them.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class EncryptedStringTask implements Callable {
  /**
   * Ciphertext entries, one per slot, produced by the static initializer; decrypt reads them as
   * ISO-8859-1 bytes, so each char maps back to exactly one byte.
   */
  private static final String[] encryptedStrings;

  final GameClient owner;

  private static boolean assertionsOff;

  // Seed from which every DES key of this class is derived
  private static final long key = Bootstrap3.forClass(
      0x1c9f1272e356cb04L,
      0xfcbe143fde7238e6L,
      MethodHandles.lookup().lookupClass()).keyFor(0x6fec7ac518b6L);

  /**
   * Plaintext per slot, filled on first request; a null entry means the slot has not been
   * decrypted yet.
   */
  private static final String[] decryptedCache;

  /**
   * Cipher state per thread, keyed by Thread.getId(); each value is a three-element array holding
   * the cipher, the key factory and the IV.
   */
  private static final Map cipherStateByThread;

  static {
    try {

      // The initializer's seed is the class key with a fixed mask applied, so the table key
      // differs from the seeds that call() passes on.
      long seed = key ^ 0x34000991168fL;

      Cipher stringCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      Cipher cipher = stringCipher;
      // 2 is the value of Cipher.DECRYPT_MODE.
      int mode = 2;

      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];

      // The eight key bytes are the seed's bytes, most significant first
      keyBytes[0] = (byte) (int) (seed >>> 56);

      // For seed 0x0102030405060708, at i = 1 the shift gives 0x0203040506070800 and >>> 56 keeps
      // 0x02; at i = 7 it keeps 0x08.
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
        if (assertionsOff) {
          throw null;
        }
      }

      SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
      // The IV is eight zero bytes, and decrypt uses the same IV, so entries must have been
      // encrypted with a zero IV.
      cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
      String[] table = new String[2];
      int tableIndex = 0;
      String packed = "";

      // Each chunk is preceded by a char holding the length of the next one
      int packedLength = packed.length();
      int chunkLength = 16;
      // Starting at -1 lets the increment at the top of the loop skip each length char; the first
      // chunk starts at 0 with an implied length of 16, and the next length char sits at 16, so
      // the following chunk starts at 17.
      int offset = -1;
      while (true) {
        offset++;
        String chunk = packed.substring(offset, offset + chunkLength);
        if (assertionsOff) {
          throw null;
        }
        // The decrypted bytes are decoded by bytesToString rather than a standard charset, then
        // interned so that equal strings share one instance.
        String decoded = bytesToString(stringCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if (assertionsOff) {
          throw null;
        }
        table[tableIndex++] = decoded;
        if ((offset += chunkLength) >= packedLength) {
          break;
        }
        // After this, the offset points at the length char, which the next pass skips; the loop
        // ends once the offset reaches or passes the packed length.
        chunkLength = packed.charAt(offset);
        if (assertionsOff) {
          throw null;
        }
      }

      encryptedStrings = table;
      decryptedCache = new String[2];
      if (assertionsOff) {
        throw null;
      }
      cipherStateByThread = new HashMap(13);

    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static String decrypt(int id, long seed) {
    try {

      // The slot comes from id and the low 15 bits of the seed. It must land inside the two-entry
      // table, or the array access fails and the error passes out through rethrow.
      int slot = id ^ (int) (seed & 0x7fffL) ^ 0x480d;

      if (decryptedCache[slot] == null) {
        Object[] cipherState;
        try {

          // Cipher, key factory and IV are kept per thread
          long threadId = Thread.currentThread().getId();
          cipherState = (Object[]) cipherStateByThread.get(threadId);
          // Building the cipher state once per thread lets each thread reuse its own Cipher, which
          // is reinitialized with a new key on every decryption.
          if (cipherState == null) {

            cipherState = new Object[3];
            cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipherState[1] = SecretKeyFactory.getInstance("DES");
            cipherState[2] = new IvParameterSpec(new byte[8]);
            cipherStateByThread.put(threadId, cipherState);

          }

        } catch (Exception e) {
          throw new RuntimeException("", e);
        }
        if (assertionsOff) {
          throw null;
        }

        byte[] keyBytes = new byte[8];

        // The key bytes come from the caller's seed, most significant byte first, just as in the
        // static initializer.
        keyBytes[0] = (byte) (int) (seed >>> 56);

        for (int i = 1; i < 8; ++i) {
          keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
          if (assertionsOff) {
            throw null;
          }
        }

        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(keySpec);

        ((Cipher) cipherState[0]).init(2, secretKey, (IvParameterSpec) cipherState[2]);

        byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");

        decryptedCache[slot] = bytesToString(
            ((Cipher) cipherState[0]).doFinal(encrypted));
      }

      return decryptedCache[slot];

    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  EncryptedStringTask(GameClient owner) {
    this.owner = owner;
  }

  // Resolves the string once, then relinks the call site to return it as a constant
  private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] arguments) {

    int id = ((Integer) arguments[0]).intValue();
    long seed = ((Long) arguments[1]).longValue();
    String value = decrypt(id, seed);
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class[] dropped = new Class[2];

    dropped[0] = int.class;
    dropped[1] = long.class;
    MethodHandle target = MethodHandles.dropArguments(handle,
        0,
        dropped);
    CallSite callSite = site;

    callSite.setTarget(target);

    return value;
  }

  private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);

    try {

      // The call site's trailing (int, long) arguments are boxed and collected into the Object[]
      // parameter. Lookup, site and name are then prebound in front, and explicitCastArguments
      // adapts the Object result back to the site's own type.
      MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[3];
      int index = 0;

      leading[index++] = lookup;
      leading[index++] = site;
      leading[index++] = name;

      MethodHandle bound = MethodHandles.insertArguments(handle, 0, leading);
      MethodHandle target = MethodHandles.explicitCastArguments(bound, type);

      // Until bootstrapConstant replaces this target, every call on the site goes through the
      // collector and decryption path.
      site.setTarget(target);

    } catch (Exception e) {
      throw new RuntimeException(
          "" + " : " + name + " : " + type.toString(),
          e);
    }
    if (assertionsOff) {
      throw null;
    }

    return site;
  }

  // Decodes modified UTF-8 style byte sequences of one to three bytes
  private static String bytesToString(byte[] bytes) {
    int length = 0;
    char[] chars = new char[bytes.length];

    int index = 0;

    for (int byteCount = bytes.length; index < byteCount; ++index) {
      int value;
      // Bytes below 0xC0 are copied as single chars, including the continuation range 0x80 to
      // 0xBF.
      if ((value = 0xFF & bytes[index]) < 0xC0) {
        chars[length++] = (char) value;
        if (assertionsOff) {
          throw null;
        }
      } else if (value < 0xE0) {
        // A two-byte sequence such as 0xC3 0xA9 yields (0x03 << 6) | 0x29 = 0xE9.
        char decoded = (char) ((char) ((char) (value & 0x1F) << 6)
            | (char) (bytes[++index] & 0x3F));
        chars[length++] = decoded;
        if (assertionsOff) {
          throw null;
        }
      } else if (index < byteCount - 2) {
        char decoded = (char) ((char) ((char) (value & 0x0F) << 12)
            | (char) ((char) (bytes[++index] & 0x3F) << 6)
            | (char) (bytes[++index] & 0x3F));
        chars[length++] = decoded;
      }
      if (assertionsOff) {
        throw null;
      }
    }

    // The length counts only the chars written, which can be fewer than the bytes read.
    return new String(chars, 0, length);
  }

  private static PayloadException unwrap(PayloadException exception) {
    return exception;
  }

  @Override
  public String call() {

    // The seeds passed below combine the class key, this fixed mask and a per-call constant.
    long seed = key ^ 0x68eed243288aL;
    String result;
    try {
      // When the flag is set, the id and seed go through call site 1; otherwise they go through
      // call site 3. Each site keeps its own cached constant after the first call.
      if (this.owner.config.enabled) {
        result = decryptLinked(10985, 0x61500f1b1e30b9c6L ^ seed);
        if (assertionsOff) {
          throw null;
        }
        return result;
      }
    } catch (PayloadException e) {
      throw unwrap(e);
    }
    result = decryptLinkedAlt(9588, 0x7da3112f7b7b365aL ^ seed);
    return result;
  }

  public Object callAsObject() {
    return this.call();
  }

  /**
   * T is inferred as an unchecked type at the call site, so any Throwable, checked or not, leaves
   * without being wrapped. The RuntimeException return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Cell 0 holds a static handle of this class with signature (Lookup, MutableCallSite, String,
   * Object[])Object, the shape of bootstrapConstant, or the error met while looking it up.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        MethodType type = bootstrapType();
        MethodHandle handle = MethodHandles.lookup().findStatic(EncryptedStringTask.class, "", type);
        linked = Linkage.keep(0, handle, null);
      } catch (ReflectiveOperationException e) {
        LinkageError error = Linkage.failure(e);
        linked = Linkage.keep(0, null, error);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    // If the lookup failed, get rethrows the stored error here and on every later call.
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class[] parameters;
    parameters = new Class[4];
    short index;
    index = 0;
    parameters[index++] = Lookup.class;
    parameters[index++] = MutableCallSite.class;
    parameters[index++] = String.class;
    parameters[index++] = Object[].class;
    MethodType methodType = MethodType.methodType(Object.class, parameters);
    return methodType;
  }

  private static String decryptLinked(int id, long seed) {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        MethodHandle bootstrap = bootstrapCallSiteHandle();
        MethodType type = decryptType();
        // The handle from cell 2 is invoked with this lookup, a name and the (int, long)String
        // type. Linkage.site rejects any result that is not a call site of exactly that type.
        linked = Linkage.keep(1, Linkage.site(bootstrap, MethodHandles.lookup(), "", type), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    try {
      // invokeExact needs the symbolic type (int, long)String, which the argument types and the
      // String cast supply.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 2 holds a handle with signature (Lookup, String, MethodType)CallSite, the shape of
   * bootstrap. Both decrypting paths share this handle, but each builds its own call site.
   */
  private static MethodHandle bootstrapCallSiteHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        MethodType type = callSiteType();
        MethodHandle handle = MethodHandles.lookup().findStatic(EncryptedStringTask.class, "", type);
        linked = Linkage.keep(2, handle, null);
      } catch (ReflectiveOperationException e) {
        LinkageError error = Linkage.failure(e);
        linked = Linkage.keep(2, null, error);
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType callSiteType() {
    Class[] parameters;
    parameters = new Class[3];
    short index;
    index = 0;
    parameters[index++] = Lookup.class;
    parameters[index++] = String.class;
    parameters[index++] = MethodType.class;
    MethodType methodType = MethodType.methodType(CallSite.class, parameters);
    return methodType;
  }

  private static MethodType decryptType() {
    Class[] parameters;
    parameters = new Class[2];
    short index;
    index = 0;
    parameters[index++] = int.class;
    parameters[index++] = long.class;
    MethodType methodType = MethodType.methodType(String.class, parameters);
    return methodType;
  }

  private static String decryptLinkedAlt(int id, long seed) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        MethodHandle bootstrap = bootstrapCallSiteHandle();
        MethodType type = decryptType();
        linked = Linkage.keep(3, Linkage.site(bootstrap, MethodHandles.lookup(), "", type), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Lazily linked handles and call sites, or the error met while linking them
  private static final class Linkage {
    /**
     * Cells: 0 holds the bootstrapConstant-shaped handle, 1 and 3 the two call sites, 2 the
     * bootstrap-shaped handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first stored value when threads race. The loser gets the
      // winner's entry back, so every caller sees the same handle or error.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {

      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
          throw new BootstrapMethodError();
        }
        Class type = (Class) arguments[2];
        Object result = MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(arguments));
        return result;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * On success, arguments[2] must be the requested MethodType. Errors pass through unchanged,
     * while any other throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite callSite = (CallSite) made;
        if (!callSite.getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * If the reflective failure already carries a LinkageError cause, that cause is returned.
     * Otherwise it maps to IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back
     * to IncompatibleClassChangeError, with the cause, or the exception itself, attached.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      Object error;
      if (thrown.getCause() instanceof LinkageError) {
        error = (LinkageError) thrown.getCause();
      } else {
        error = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
          error = new IllegalAccessError(thrown.getMessage());
        }
        if (thrown instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(thrown.getMessage());
        }
        if (thrown instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(thrown.getMessage());
        }
        ((Throwable) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      }
      return (LinkageError) error;
    }
  }
}
