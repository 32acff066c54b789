/*
 * Holds a hover scope and a context node as a value object that compares by scope identity and
 * context equality. Its toString builds text from two strings that are decrypted lazily with DES
 * and linked through method-handle call sites. A key derived from seed at class load drives both
 * the static block, which decrypts the packed table into encoded, and every later decrypt call.
 * Each call site is created once, and on its first call it swaps its own target for a constant, so
 * each string is decrypted at most once per site.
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

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Binding {

  private final Scope scope;
  private final Node context;
  /**
   * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and
   * IvParameterSpec, in that order, so decrypt can reuse them.
   */
  private static final Map threadCache;
  private static final String[] encoded;
  /**
   * Plaintext cache parallel to encoded; a null slot means that entry has not been decrypted yet.
   */
  private static final String[] decoded;
  /**
   * Declared before the static block, so it is already set when that block runs, because static
   * initializers run in textual order.
   */
  private static final long seed = Bootstrap3.create(0x951ffaf5d90d6939L ^ 0x86dabb5f37ba41cL,
      0x940c0813123ac39eL ^ 0x5a3ef268442b2afaL, MethodHandles.lookup().lookupClass())
      .derive(0x5b6b451bf0419501L ^ 0x5b6bf07e4f4e5825L);

  static {
    try {
      threadCache = new HashMap<>(13);
      long key = seed ^ (0x56c5aff574c961ceL ^ 0x56c5f1dc0be29acbL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // Key bytes are taken big-endian: byte i is bits 63-8i down to 56-8i, so a key of
      // 0x0102030405060708 gives bytes 01 through 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << (8 * i) >>> 56);
      }
      // The same fixed IV is used by decrypt, so both paths read ciphertext the same way.
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      String[] parts = new String[2];
      int count = 0;
      // The first chunk has a fixed length; every later chunk is preceded by a char holding its length.
      String packed = "";
      int length = packed.length();
      int chunk = 24;
      // pos starts at -1 so the first increment makes the first chunk begin at 0; later increments
      // step over the length char read at the end of the previous round.
      int pos = -1;
      while (true) {
        pos++;
        String part = packed.substring(pos, pos + chunk);
        // ISO-8859-1 maps each char to exactly one byte, which keeps the ciphertext bytes intact.
        parts[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
        if ((pos += chunk) >= length) {
          break;
        }
        chunk = packed.charAt(pos);
      }
      // parts holds two entries, so the packed table may contain at most two chunks.
      encoded = parts;
      decoded = new String[2];
    } catch (Throwable thrown) {
      // rethrow lets checked crypto exceptions leave the static block unwrapped.
      throw rethrow(thrown);
    }
  }

  /**
   * Must match bootstrapConstant's parameter list exactly, or findStatic fails and the failure is
   * cached in cell 0.
   */
  private static MethodType constantBootstrapType() {
    return MethodType.methodType(Object.class, MethodHandles.Lookup.class,
        MutableCallSite.class, String.class, Object[].class);
  }

  private static MethodType siteBootstrapType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  /**
   * The (int, long) to String shape that decryptLabel and decryptValue call with invokeExact.
   */
  private static MethodType decryptType() {
    return MethodType.methodType(String.class, int.class, long.class);
  }

  /**
   * Memoises one linking outcome per cell: cells 0 and 2 hold the bootstrap handles, and cells 1
   * and 3 hold the call sites behind decryptLabel and decryptValue.
   */
  private static final class Linkage {
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage>
        cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs only into an empty cell, so the first outcome wins any race and every
     * caller then reads that same winner.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) throw error;
      return value;
    }

    /**
     * Checks that the result is a CallSite whose target type equals arguments[2], the requested
     * MethodType. Errors propagate unchanged, and any other throwable is wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) throw new ClassCastException();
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
     * Requires a bootstrap whose first parameter is a Lookup, then casts its result through an
     * identity handle for the Class in arguments[2].
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0)
            != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Turns a reflective exception into the matching LinkageError, for example
     * NoSuchMethodException into NoSuchMethodError. An existing LinkageError cause is returned as
     * is.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error =
          new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
        error = new IllegalAccessError(thrown.getMessage());
      if (thrown instanceof NoSuchMethodException)
        error = new NoSuchMethodError(thrown.getMessage());
      if (thrown instanceof NoSuchFieldException)
        error = new NoSuchFieldError(thrown.getMessage());
      error.initCause(thrown.getCause() == null ? thrown
          : thrown.getCause());
      return error;
    }

    /**
     * Because T is erased, the cast does nothing at run time and any throwable is rethrown
     * unchanged without being declared.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown)
        throws T {
      throw (T) thrown;
    }
  }

  private static MethodHandle constantBootstrap() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, MethodHandles.lookup()
            .findStatic(app.strings.Binding.class, new String(new byte[] {}), constantBootstrapType()), null);
      } catch (ReflectiveOperationException thrown) {
        linked = Linkage.keep(0, null, Linkage.failure(thrown));
      } catch (LinkageError thrown) {
        linked = Linkage.keep(0, null, thrown);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodHandle siteBootstrap() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, MethodHandles.lookup()
            .findStatic(app.strings.Binding.class, new String(), siteBootstrapType()), null);
      } catch (ReflectiveOperationException thrown) {
        linked = Linkage.keep(2, null, Linkage.failure(thrown));
      } catch (LinkageError thrown) {
        linked = Linkage.keep(2, null, thrown);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * The first call creates the site in cell 1; that call runs through bootstrapConstant, which
   * decrypts once and pins the result, so later calls return the stored string.
   */
  private static String decryptLabel(int index, long key) {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, Linkage.site(siteBootstrap(), MethodHandles.lookup(), new String(new byte[] {}), decryptType()), null);
      } catch (LinkageError thrown) {
        linked = Linkage.keep(1, null, thrown);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget()
          .invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Uses its own cell, 3, so it gets a separate call site and its own pinned constant, apart from
   * decryptLabel's.
   */
  private static String decryptValue(int index, long key) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(siteBootstrap(), MethodHandles.lookup(), new String(new byte[] {}), decryptType()), null);
      } catch (LinkageError thrown) {
        linked = Linkage.keep(3, null, thrown);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget()
          .invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Replaces the site's target with a constant that drops the (int, long) arguments, and returns
   * the value for this first call.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
    String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());

    MethodHandle result = MethodHandles.constant(String.class, value);
    site.setTarget(MethodHandles.dropArguments(result, 0, new Class[] {int.class, long.class}));
    return value;
  }

  /**
   * The initial target gathers the call's arguments into an Object[], and insertArguments prepends
   * lookup, site and name so the call reaches bootstrapConstant. explicitCastArguments then adapts
   * the Object return to the site's String type.
   */
  private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
      MethodHandle sb = constantBootstrap().asCollector(
          java.lang.Object[].class, type.parameterCount());
      Object[] args = new Object[3];
      args[0] = lookup;
      args[1] = site;
      args[2] = name;
      site.setTarget(MethodHandles.explicitCastArguments(
          MethodHandles.insertArguments(sb, 0, args), type));
    } catch (Exception e) {
      throw new RuntimeException("" + " : " + name + " : " + type.toString(),
          e);
    }
    return site;
  }

  public Binding(Scope scope, Node context) {
    this.scope = scope;
    this.context = context;
  }

  @Override
  public String toString() {
    // Both index and key arguments are masked with this seed-based key, so the decrypted text
    // depends on seed as well.
    long key = seed ^ (0xaac0790ab295e799L ^ 0xaac013693c1e51f3L);
    return decryptLabel(-1127868106 ^ -1127853691, 0x5456bb26b2a9a41bL ^ 0x24067936b4132c81L ^ key) + scope
        + decryptValue(703238058 ^ 703248353, 0x95a4f87c8c7b1f43L ^ 0xa2b73171ddc96720L ^ key) + context
        + '\'' + '}';
  }

  public Scope getScope() {
    return scope;
  }

  public Node getContext() {
    return context;
  }

  @Override
  public int hashCode() {
    // scope must be non-null here or this throws NullPointerException, while a null context adds
    // 0. Enum hashCode is identity based, which agrees with the == test in equals.
    int result = scope.hashCode();
    return 31 * result + (context != null ? context.hashCode() : 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Binding other = (Binding) obj;
    // Identity comparison is enough because each Scope constant is a single instance.
    if (scope != other.scope) {
      return false;
    }
    return context != null ? context.equals(other.context) : other.context == null;
  }

  // Decodes one-, two- and three-byte sequences into chars; an incomplete trailing sequence is skipped.
  private static String bytesToString(byte[] data) {
    int off= 0, len=data.length, cip=0;
    char str[] = new char[len];
    while (off < len) {
      int c0= data[off] & 0xff;
      // Bytes below 0xc0 become one char each, including stray continuation bytes 0x80 to 0xbf.
      if (c0 < 0xc0) {
        str[cip++]= (char) c0;
      } else if (c0 < 0xe0) {
        // Takes five bits from the lead byte and six from the next: 0xC3 0xA9 gives (0x03 << 6) |
        // 0x29, which is 0xE9.
        char c1= (char) (data[++off] & 0x3f);
        str[cip++]= (char) (((c0 & 0x1f) << 6) | c1);
      } else {
        // A three-byte sequence is decoded only if two more bytes follow; otherwise the lead byte
        // is dropped.
        if (off < len - 2) {
          char c1= (char) (data[++off] & 0x3f);
          char c2= (char) (data[++off] & 0x3f);
          str[cip++]= (char) (((c0 & 0x0f) << 12) | (c1 << 6) | c2);
        }
      }
      off++;
    }
    // The output never has more chars than the input has bytes, so str sized to len is enough.
    return new String(str, 0, cip);
  }

  private static String decrypt(int n, long k) {
    try {
      // The slot m comes from n and the low bits of k, and it must fall within encoded and
      // decoded.
      int m = n ^ (int) (k & (0x84064e77e61a1f50L ^ 0x84064e77e61a60afL)) ^ (-723781179 ^ -723806816);
      if (decoded[m] == null) {
        Object[] data;
        try {
          // Cipher, key factory and IV are cached per thread.
          Long tid = Thread.currentThread().getId();
          data = (Object[]) threadCache.get(tid);
          if (data == null) {
            data = new Object[3];
            data[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            data[1] = SecretKeyFactory.getInstance("DES");
            data[2] = new IvParameterSpec(new byte[8]);
            threadCache.put(tid, data);
          }
        } catch (Exception e) {
          throw new RuntimeException("", e);
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) ((k >>> 56) & 0xFF);
        for (int i = 1; i < 8; i++) {
          keyBytes[i] = (byte) ((k<< (8*i) >>> 56) & 0xFF);
        }
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) data[1]).generateSecret(desKeySpec);
        ((Cipher) data[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) data[2]);
        decoded[m] = bytesToString(((Cipher) data[0]).doFinal(encoded[m].getBytes("ISO-8859-1")));
      }
      return decoded[m];
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /** What a hover shows: text, an item or an entity, by the name that chat JSON gives it. */
  public enum Scope {
    SHOW_TEXT("show_text", true),
    SHOW_ITEM("show_item", true),
    SHOW_ENTITY("show_entity", true);

    /**
     * Filled by the static block below; fromName returns null for any name not in it.
     */
    private static final Map<String, Scope> BY_NAME = new HashMap<String, Scope>();
    private final String name;
    // Whether a component read from chat may carry this action.
    private final boolean valid;

    Scope(String name, boolean valid) {
      this.name = name;
      this.valid = valid;
    }

    public String getName() {
      return this.name;
    }

    public boolean isValid() {
      return this.valid;
    }

    public static Scope fromName(String name) {
      return BY_NAME.get(name);
    }

    static {
      // Enum constants are built before this block runs, so values() is complete, and each name
      // appears only once.
      for (Scope scope : values()) {
        BY_NAME.put(scope.name, scope);
      }
    }
  }
}
