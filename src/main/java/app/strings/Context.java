/*
 * Holds what a ray hit: a Mode, the hit entity or block position, the facing direction and a hit
 * vector, filled by either block or entity constructors. toString joins those fields with text
 * pieces that come through five lazily linked invokedynamic-style call sites. On its first call,
 * each site decrypts one entry of a DES-encrypted string table and then rewires itself to return
 * that string as a constant. The static block fills that table at class load, and Linkage caches
 * every linking result, value or error, in a fixed slot so each is made at most once.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Context {
  /**
   * Entity that was hit; only the entity constructors set it, so block results keep it null.
   */
  public Entity2 host;

  public Direction route;

  /**
   * Returned by getPosition and getResolver; the entity constructors never assign it, so ENTITY
   * results carry null here.
   */
  private BlockPos resolver;

  /**
   * Hit vector: the block constructors store a fresh vector copied from the origin's coordinates,
   * while the entity constructors store the given vector itself or one built from the entity's
   * position.
   */
  public Vector3 config;

  public Mode mode;

  /**
   * No block position given, so BlockPos.DEFAULT is used and the mode is BLOCK.
   */
  public Context(Vector3 origin, Direction dir) {
    this(Mode.BLOCK, origin, dir, BlockPos.DEFAULT);
  }

  public Context(Vector3 origin, Direction dir, BlockPos resolver) {
    this(Mode.BLOCK, origin, dir, resolver);
  }

  public Context(Entity2 entity) {
    this(entity, new Vector3(entity.posX, entity.posY, entity.posZ));
  }

  /**
   * Leaves route and resolver null; mode is always ENTITY on this path.
   */
  public Context(Entity2 entity, Vector3 config) {
    mode = Mode.ENTITY;
this.host      = entity;
    this.config    = config;
  }

  public Context(Mode opt, Vector3 origin, Direction dir, BlockPos resolver) {
    this.mode    = opt;
    this.resolver  = resolver;
    this.route    = dir;
    config = new Vector3(origin.x, origin.y, origin.z);
  }

  /**
   * Same value as getResolver.
   */
  public BlockPos getPosition() {
    return this.getResolver();
  }

  public BlockPos getResolver() {
    return resolver;
  }

  @Override
  public String toString() {
    // Each text piece is fetched through its own call site with an int and a long that is XORed
    // with this seed-derived key; decrypt turns that pair into a table index and a DES key. The
    // fields sit between the pieces and the text ends with a closing brace.
    long key = seed ^ (0xdd725e12799201f7L ^ 0xdd721a140f2a2e5cL);
    return decryptSite0(-1855405853 ^ -1855394625, 0xcc0d71a348ba6259L ^ 0xe4196bc88d1a4657L ^ key) + mode
        + decryptSite1(-365656062 ^ -365626998, 0xaa214905d09d4feaL ^ 0x95ad405f5c2a3635L ^ key) + resolver
        + decryptSite2(236746892 ^ 236718444, 0x14375733bbc1091eL ^ 0x4d55fca0ad43f0a8L ^ key) + route
        + decryptSite3(791178679 ^ 791173839, 0x7faa4c3b191841b8L ^ 0x60dcdbafc62bfe94L ^ key) + config
        + decryptSite4(1594826300 ^ 1594825538, 0xec31a0919ef44ce9L ^ 0x843f7bbde787c1c2L ^ key) + host + '}';
  }
  /**
   * Computed once at class initialization from Bootstrap3 and this class. It sits above the static
   * block, and static initializers run in text order, so the block and every later decryption see
   * it already set.
   */
  private static final long seed = Bootstrap3.create(0xbef3edf62fd76b3L ^ 0xec87d88f7d2533dL,
      0x44ebfc57045b4e6fL ^ 0x1ddd2483f77227ebL,
      MethodHandles.lookup().lookupClass())
      .scale(0x1a35f992963aae6dL ^ 0x1a35ab0febe2240cL);
  private static boolean assertionsOff;
  // Per-thread cipher, key factory and IV, keyed by thread id
  private static final Map threadCiphers = new HashMap(646939124 ^ 646939129);
  /**
   * Encrypted table, filled only by the static block and read by decrypt by index.
   */
  private static final String[] encrypted;
  /**
   * Decrypted-entry cache parallel to encrypted; a null slot means that entry hasn't been
   * decrypted yet.
   */
  private static final String[] decoded;
  // Decrypts the string table read by the call sites below
  static {
    try {
      // The DES key bytes come from this seed-derived long: the first byte takes its top bits and
      // each later byte is cut from the long shifted left by an amount growing with the byte
      // index, the same scheme decrypt uses.
      long key = seed ^ (0xa0c10c7e7d426cc0L ^ 0xa0c155957a31e241L);
      Cipher js = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int cipherMode = 2006029814 ^ 2006029812;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[482577252 ^ 482577260];
      keyBytes[744167181 ^ 744167181] = (byte) (key >>> (-3687895 ^ -3687919));

      int keyIndex = 1144856641 ^ 1144856640;
      while (keyIndex < (-849705841 ^ -849705849)) {
          keyBytes[keyIndex] = (byte) (key << keyIndex * (1697180855 ^ 1697180863) >>> (516173573 ^ 516173629));
          keyIndex++;
      }
      js.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[281663245 ^ 281663237]));

        // Decrypted strings are collected in order; count is the next free slot.
        String[] encStrings = new String[794241996 ^ 794241993];
        int count = 0;
        String aesList = "";
        int listLength = "".length();
        int chunkLength = 31024324 ^ 31024340;
        int pos = 234813560 ^ -234813561;

        // Walks a packed list where each chunk is preceded by one character giving its length: pos
        // starts on that length character, the chunk is the next chunkLength characters, and
        // moving past it lands pos on the next length character.
        outer:
        while (true) {

            pos++;
            String aesNum = aesList.substring(pos, pos + chunkLength);
            // -1 while reading the first data string, 0 while reading the second
            int pass = 1081925784 ^ -1081925785;
            while (true) {

                // Every chunk is DES-decrypted, decoded by interno and interned, so equal strings
                // share one instance.
                String result = interno(js.doFinal(aesNum.getBytes("ISO-8859-1"))).intern();

                switch (pass) {
                // Second list: once it runs out, the collected strings become the encrypted table,
                // the decoded cache is allocated and the whole loop ends.
                case 0:
                    encStrings[count++] = result;
                    if ((pos += chunkLength) < listLength) {
                        chunkLength = aesList.charAt(pos);
                        break;
                    }
                    encrypted = encStrings;
                    decoded = new String[-572622663 ^ -572622660];
                    break outer;
                // First list: while chunks remain it restarts the outer loop; at its end it loads
                // the second list's state, then the code after the switch reads that list's first
                // chunk with pass set to 0.
                default:
                    encStrings[count++] = result;
                    if ((pos += chunkLength) < listLength) {
                        chunkLength = aesList.charAt(pos);
                        continue outer;
                    }
                    aesList = "";
                    listLength = "".length();
                    chunkLength = -778278970 ^ -778278946;
                    pos = 1516364882 ^ -1516364883;
                    break;
                }

                pos++;
                aesNum = aesList.substring(pos, pos + chunkLength);
                pass = -400609639 ^ -400609639;
            }
        }
  }
      catch (Throwable throwable) {
            // Any failure, checked or not, leaves class initialization unwrapped through
            // rethrowUnchecked.
            throw rethrowUnchecked(throwable);
        }
    }
  // Decodes modified UTF-8 bytes into a string
  private static String interno(byte[] encrypted) {
    // dest counts output chars and can stay below the input length because a multi-byte sequence
    // yields one char; the String is built from just the first dest chars.
    int dest = 0;
    char[] conv = new char[encrypted.length];
    for (int i = 0, aesStringCount1 = encrypted.length; i < aesStringCount1; i++) {
      int b = encrypted[i] & (-1810413262 ^ -1810413107);
      // The lead byte chooses the form: a single byte is copied as is, the two-byte form joins its
      // low bits with the next byte, and the three-byte form joins three bytes.
      if (b < (-1203473720 ^ -1203473912)) {
        conv[dest++] = (char) b;
      }
      else if (b < (-1548027590 ^ -1548027430)) {
        conv[dest++] = (char) (((char) (b & (-411871263 ^ -411871234))) << (-930562784 ^ -930562778) | (char) (encrypted[++i] & (1435630200 ^ 1435630151)));
      }
      else if (i < encrypted.length - (-614006212 ^ -614006210)) {
        conv[dest++] = (char) (((char) (b & (564835605 ^ 564835610))) << (-674186322 ^ -674186334) | (char) (encrypted[++i] & (1027465570 ^ 1027465565)) << (-1530791067 ^ -1530791069) | (char) (encrypted[++i] & (-622517498 ^ -622517447)));
      }
    }

    return new String(conv, -1101474351 ^ -1101474351, dest);
  }
  // Decrypts one entry of the string table once and caches it
  private static String decrypt(int xCoord, long zCoord) {
    try {
      // The table index comes from xCoord mixed with part of zCoord's bits and a constant, so the
      // long both picks the entry and, below, builds its key.
      int index = xCoord ^ (int) (zCoord & (0x3b9d7191287a69eaL ^ 0x3b9d7191287a1615L)) ^ (1779321085 ^ 1779309218);
      // Only the first request for an entry decrypts; later ones return the cached string.
      if (decoded[index] == null) {
        Object[] ci;
        try {
          // Cipher objects are kept per thread id, since one Cipher can't serve several threads at
          // once during init and doFinal.
          Long threadId = Thread.currentThread().getId();
          ci = (Object[]) threadCiphers.get(threadId);
          if (ci == null) {
            ci = new Object[781053122 ^ 781053121];
            ci[-1210974432 ^ -1210974432] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            ci[1979285750 ^ 1979285751] = SecretKeyFactory.getInstance("DES");
            ci[-1440647084 ^ -1440647082] = new IvParameterSpec(new byte[-635741049 ^ -635741041]);
            threadCiphers.put(threadId, ci);
          }
        }
        catch (Exception exception) {
          // A creation failure is wrapped in a RuntimeException, which the outer catch then
          // rethrows unchanged.
          throw new RuntimeException("",
                                     exception);
        }
        // The key is rebuilt from zCoord on every cache miss with the same byte scheme as the
        // static block, so each entry can use its own key.
        byte[] keyj = new byte[936190527 ^ 936190519];
        keyj[-346101699 ^ -346101699] = (byte) (zCoord >>> (92882933 ^ 92882893));

        for (int i = 463546652 ^ 463546653; i < (-2088062031 ^ -2088062023); i++) {
          keyj[i] = (byte) (zCoord << i * (210298244 ^ 210298252) >>> (-1150082733 ^ -1150082709));

        }
        DESKeySpec keyspec = new DESKeySpec(keyj);

        SecretKey key = ((SecretKeyFactory) ci[-312810963 ^ -312810964]).generateSecret(keyspec);
        ((Cipher) ci[-2055543389 ^ -2055543389]).init((1547683809 ^ 1547683811), key, (IvParameterSpec) ci[-1632485009 ^ -1632485011]);
        byte[] encryptedBytes = encrypted[index].getBytes("ISO-8859-1");
        decoded[index] = interno(((Cipher) ci[-302887666 ^ -302887666]).doFinal(encryptedBytes));
      }
      return decoded[index];
    }
    catch (Throwable throwable) {
      throw rethrowUnchecked(throwable);
    }
  }
  /**
   * First call through a site: decrypts from the int and long call arguments, then swaps the
   * site's target for a constant that drops both, so later calls skip decrypt and return this same
   * string whatever arguments they pass.
   */
  private static Object constantBootstrapTarget(Lookup lookup, MutableCallSite site, String name, Object[] args) {
    String value = decrypt(((Integer) args[-193675065 ^ -193675065]).intValue(), ((Long) args[1381222373 ^ 1381222372]).longValue());
    MethodHandle constant = MethodHandles.constant(String.class, value);
    site.setTarget(MethodHandles.dropArguments(constant, -290808418 ^ -290808418, new Class[] { int.class, long.class }));
    return value;
  }
  /**
   * Finds the static method matching constantBootstrapType once and caches the handle, or the
   * failure, in a Linkage slot; a failure stays cached, so every later call rethrows the same
   * error rather than retrying.
   */
  private static MethodHandle constantBootstrapHandle() {
    Linkage linked = (Linkage) Linkage.cells.get(121 ^ 121);
    if (linked == null) {
      try {
        Lookup lookup = MethodHandles.lookup();
        MethodHandle handle = lookup.findStatic(Context.class, "", constantBootstrapType());
        linked = (Linkage) Linkage.keep(121 ^ 121, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = (Linkage) Linkage.keep(42 ^ 42, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = (Linkage) Linkage.keep(117 ^ 117, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  /**
   * Matches constantBootstrapTarget's parameters: lookup, the site to rewrite, the name and the
   * collected call arguments.
   */
  private static MethodType constantBootstrapType() {
    Class[] dps = new Class[] {
                  Lookup.class,
                  MutableCallSite.class,
                  String.class,
                  Object[].class
            };
    return MethodType.methodType(Object.class, dps);
  }
  /**
   * One linking result, value or error, per slot of cells; each slot is filled at most once.
   */
  private static final class Linkage {
                    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }
    /**
     * compareAndSet stores only into an empty slot, so when threads race the first stored result
     * wins and every caller gets that one back.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
        Linkage linked = new Linkage(value, error);
        Linkage.cells.compareAndSet(cell, null, linked);
        return (Linkage)Linkage.cells.get(cell);
    }
    final Object value;
    final LinkageError error;
    /**
     * Rethrows a stored linking error on each call instead of returning a value.
     */
    Object get() {
        if (this.error != null) {
            throw this.error;
        }
        return this.value;
    }
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(7);
    /**
     * Runs a bootstrap and checks that it returned a CallSite whose target type equals
     * arguments[2], the requested type; Errors pass through and any other throwable becomes a
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object ... arguments) {
        try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
    /**
     * Checks that the bootstrap has enough parameters and takes a Lookup first, runs it, then
     * casts the result to the class in arguments[2] through an identity handle.
     */
    static Object constant(MethodHandle bootstrap, Object ... arguments) {

        try {
            if (bootstrap.type().parameterCount() < (740261678 ^ 740261676) || bootstrap.type().parameterType(506521505 ^ 506521505) != Lookup.class) {
                throw new BootstrapMethodError();
            }

            Object made = bootstrap.invokeWithArguments(arguments);
            return MethodHandles.identity((Class)arguments[2]).invoke(made);
        }
        catch (Error error) {
            throw error;
        }
        catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);

        }
    }
    /**
     * Maps a reflective lookup failure to the matching LinkageError: IllegalAccessError,
     * NoSuchMethodError or NoSuchFieldError by type, else IncompatibleClassChangeError; a cause
     * that already is a LinkageError is returned unchanged.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
        if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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
     * The generic cast lets a checked throwable escape without a throws clause; the
     * RuntimeException return type only lets callers write throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
  /**
   * Signature the bootstrap method must have: lookup, name and requested type, returning a
   * CallSite.
   */
  private static MethodType bootstrapType() {
    Class[] bps = new Class[] {
                  Lookup.class,
                  String.class,
                  MethodType.class
            };
    return MethodType.methodType(CallSite.class, bps);
  }
  /**
   * Type of every decryptSite call site; invokeExact in those methods needs the target to match it
   * exactly.
   */
  private static MethodType decryptType() {
    Class[] dps = new Class[] {
                  int.class,
                  long.class
            };
    return MethodType.methodType(String.class, dps);
  }
  /**
   * Links its own call site in slot 6 on first use through bootstrapHandle and Linkage.site, then
   * invokes the site's current target. decryptSite0 to decryptSite3 take the same steps with slots
   * 1, 3, 4 and 5.
   */
  private static String decryptSite4(int x, long z) {
    Linkage linked = (Linkage) Linkage.cells.get(6);
    if (linked == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        Lookup lookup = MethodHandles.lookup();
        CallSite site = (CallSite) Linkage.site(bootstrap, lookup, "", decryptType());
        linked = (Linkage) Linkage.keep(6, site, null);
      } catch (LinkageError error) {
        linked = (Linkage) Linkage.keep(6, null, error);
      }
    }
    try {
      // The target starts as the bootstrap path and, after the first call, is the constant set by
      // constantBootstrapTarget.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, z);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  /**
   * Finds and caches the bootstrap handle in slot 2, shared by all five decryptSite methods;
   * lookup errors are converted by Linkage.failure and cached too.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = (Linkage) Linkage.cells.get(2);
    if (linked == null) {
      try {
        Lookup lookup = MethodHandles.lookup();
        MethodHandle handle = lookup.findStatic(Context.class, "", bootstrapType());
        linked = (Linkage) Linkage.keep(2, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = (Linkage) Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = (Linkage) Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  private static String decryptSite3(int x, long z) {
    Linkage linked = (Linkage) Linkage.cells.get(5);
    if (linked == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        Lookup lookup = MethodHandles.lookup();
        CallSite site = (CallSite) Linkage.site(bootstrap, lookup, "", decryptType());
        linked = (Linkage) Linkage.keep(5, site, null);
      } catch (LinkageError error) {
        linked = (Linkage) Linkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, z);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  private static String decryptSite2(int x, long z) {
    Linkage linked = (Linkage) Linkage.cells.get(4);
    if (linked == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        Lookup lookup = MethodHandles.lookup();
        CallSite site = (CallSite) Linkage.site(bootstrap, lookup, "", decryptType());
        linked = (Linkage) Linkage.keep(4, site, null);
      } catch (LinkageError error) {
        linked = (Linkage) Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, z);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  private static String decryptSite1(int x, long z) {
    Linkage linked = (Linkage) Linkage.cells.get(3);
    if (linked == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        Lookup lookup = MethodHandles.lookup();
        CallSite site = (CallSite) Linkage.site(bootstrap, lookup, "", decryptType());
        linked = (Linkage) Linkage.keep(3, site, null);
      } catch (LinkageError error) {
        linked = (Linkage) Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, z);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  /**
   * Used by toString for the text before mode.
   */
  private static String decryptSite0(int x, long z) {
    Linkage linked = (Linkage) Linkage.cells.get(1);
    if (linked == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        Lookup lookup = MethodHandles.lookup();
        CallSite site = (CallSite) Linkage.site(bootstrap, lookup, "", decryptType());
        linked = (Linkage) Linkage.keep(1, site, null);
      } catch (LinkageError error) {
        linked = (Linkage) Linkage.keep(1, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, z);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  // Links a call site whose first call resolves the decrypted constant
  private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
      // Collects all call arguments into one Object[] and puts lookup, site and name in front, so
      // the first call reaches constantBootstrapTarget holding the very site it must rewrite.
      MethodHandle collector = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[311025689 ^ 311025690];
      leading[2047281802 ^ 2047281802] = lookup;
      leading[1199813082 ^ 1199813083] = site;
      leading[-573953971 ^ -573953969] = name;
      MethodHandle target = MethodHandles.insertArguments(collector, 1228508696 ^ 1228508696, leading);
      // Adapts the Object return to the requested type, since setTarget only accepts a handle of
      // the site's own type.
      target = MethodHandles.explicitCastArguments(target, type);
      site.setTarget(target);
    } catch (Exception exception) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
    }
    return site;
  }
  /**
   * Same unchecked rethrow as Linkage.pass, for the static block and decrypt.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable cause) throws T {
    throw (T) cause;
  }

  /** What a ray hit: nothing, a block or an entity. */
  public static enum Mode {
    MISS,
    BLOCK,
    ENTITY
  }
}
