/*
 * Turns a list of int-array segments into one string: each segment contributes its length, or a
 * looked-up string when it is null, with a looked-up separator between segments. The looked-up
 * strings come from a table that the static initializer fills by DES/CBC-decrypting
 * length-prefixed chunks. decodeString decrypts a chosen entry a second time, with a key derived
 * from the caller's long, and caches the result. The two lookups go through call sites built from
 * method handles on first use; once a string is decoded, each site's target is swapped for a
 * constant. Call sites and handles are stored in the shared CallSiteCell slots.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * call() builds the result from segments, using this object's fields together with static tables
 * that are shared across instances.
 */
class StringDecoder5 implements Callable {
  final ConfigSource2 owner;
  /**
   * Computed once at class load. Each use XORs it with its own constant pair to get the long that
   * it actually works with.
   */
  private static final long key =
      Bootstrap3.create(0x7582f0e609cde306L ^ 0xb13ef36ff885f157L,
              0xfb8b1412cd7a45baL ^ 0xccbd57d32c77c471L,
              MethodHandles.lookup().lookupClass())
          .scale(0xfad940fbdfdde202L ^ 0xfad91e53200737f0L);
  /**
   * Filled by the static initializer with the first-stage decrypted strings. decodeString reads
   * these as ciphertext again.
   */
  private static final String[] strings;
  /**
   * Holds second-stage results at the same index as strings. A null entry means that index has not
   * been decoded yet.
   */
  private static final String[] decoded = new String[-1743751334 ^ -1743751336];
  /**
   * Maps a thread id to that thread's cipher, key factory and IV holder, so each thread uses its
   * own Cipher instance.
   */
  private static final Map threadArrays =
      new HashMap(721425580 ^ 721425569);
  private static boolean assertionsOff;
  final int[][] segments;

  /**
   * The lookup slot comes from the index mixed with low bits of k. The DES key is also cut from k,
   * so the same index with a different k selects and decrypts differently.
   */
  private static String decodeString(int stringIndex, long k) {
    try {
      stringIndex = stringIndex ^ (int) (k & (0xf77ca71f42c59e18L ^ 0xf77ca71f42c5e1e7L))
          ^ 638807054 ^ 638791870;
      // An entry that is already filled is returned without building a key or running the cipher.
      if (decoded[stringIndex] == null) {
        // Cipher, key factory and IV are cached per thread.
        Object[] threadLocal = null;
        try {
          Thread thread = Thread.currentThread();
          Long threadId = thread.getId();
          threadLocal = (Object[]) threadArrays.get(threadId);
          if (threadLocal == null) {
            // Slot layout used below: the cipher, then the key factory, then the IV.
            threadLocal = new Object[1558151836 ^ 1558151839];
            threadLocal[-1562599491 ^ -1562599491] =
                Cipher.getInstance("DES/CBC/PKCS5Padding");
            threadLocal[-1321953988 ^ -1321953987] =
                SecretKeyFactory.getInstance("DES");
            byte[] ivBytes = new byte[874870135 ^ 874870143];
            threadLocal[-966539967 ^ -966539965] =
                new IvParameterSpec(ivBytes);
            threadArrays.put(threadId, threadLocal);
          }
        }
        catch (Exception e) {
          // A missing algorithm or provider on this platform surfaces here as an unchecked
          // exception.
          throw new RuntimeException("", e);
        }
        // 1574497753 ^ 1574497745 = 8
        byte[] keyBytes = new byte[1574497753 ^ 1574497745];
        // The first key byte comes from the top of k, and the loop fills the remaining bytes by
        // shifting k left one more step each time.
        keyBytes[-1538851714 ^ -1538851714] = (byte) (k >>> (-957265039 ^ -957265079));
        for (int i = 554004593 ^ 554004592;
             i < (2090094726 ^ 2090094734); i++) {
          int shift = i * (1339627506 ^ 1339627514);
          keyBytes[i] = (byte) (k << shift >>> (1031518591 ^ 1031518535));
        }
        // DESKeySpec uses the first eight bytes of the array as the key.
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey key =
            ((SecretKeyFactory) threadLocal[-1817924383 ^ -1817924384]).generateSecret(keySpec);
        ((Cipher) threadLocal[-1933788067 ^ -1933788067]).init((-659102084 ^
            -659102082), key, (IvParameterSpec) threadLocal[-910112401 ^ -910112403]);
        // ISO-8859-1 turns each char below 256 into exactly one byte, so the stored string gives
        // back the raw ciphertext bytes.
        byte[] buf = strings[stringIndex].getBytes("ISO-8859-1");
        decoded[stringIndex] = unpackChars
            (((Cipher) threadLocal[716459881 ^ 716459881]).doFinal(buf));
      }
      return decoded[stringIndex];
    }
    catch (Throwable t) {
      // rethrow passes checked exceptions, such as a bad encoding or a cipher failure, through
      // unchanged.
      throw rethrow(t);
    }
  }

  StringDecoder5(ConfigSource2 owner, int[][] segments) {
    this.owner = owner;
    this.segments = segments;
  }

  @Override
  public java.lang.String call() {
    // This derived k is the long passed to both lookups, each XORed with its own constant.
    long k = key ^ 0x72dc7e9074909fbdL ^ 0x72dc2cd5f3e56366L;
    StringBuilder sb = new StringBuilder();
    for (int[] seg : segments) {
      // The separator is added only once sb holds text, so none comes before the first segment.
      if (sb.length() > 0) {
        sb.append(callSite0(-614599987 ^ -614610717,
            0xbd3b0a76a51e3b84L ^ 0xd85ba52e362ace0aL ^ k));
      }
      // For example, segments {[1,2,3], null} gives "3", then the separator, then the string that
      // callSite1 returns.
      sb.append(seg == null
            ? callSite1(-180109357 ^ -180094222,
          0x7f99a6aa888bcc9cL ^ 0x4204e0988c3b461cL ^ k) : seg.length);
    }
    return sb.toString();
  }

  /**
   * Rebuilds chars from a byte encoding in which each char takes one, two or three bytes, chosen
   * by the lead byte's range. The chars array has buf.length slots, because no char uses fewer
   * than one byte.
   */
  private static java.lang.String unpackChars(byte[] buf) {
    int count = 962835947 ^ 962835947;
    char[] chars = new char[buf.length];
    for (int i = 377219573 ^ 377219573, len = chars.length; i < len; i++) {
      int b = (1844310354 ^ 1844310445) & buf[i];
      if (b < (-366113562 ^ -366113754)) {
        chars[count++] = (char) b;
      }
      else if (b < (-1529420099 ^ -1529420195)) {
        char high = (char) ((char) (b & (-59925781 ^ -59925772)) << (1132758929 ^ 1132758935));
        chars[count++] = (char) (high | (char) (buf[++i] & (-2038246961 ^ -2038246928)));
      }
      else if (i < len - (1561601990 ^ 1561601988)) {
        char high = (char) ((char) (b & (-905984738 ^ -905984751)) << (-1451748166 ^ -1451748170));
        char mid = (char) (high | (char) (buf[++i] & (-793404696 ^ -793404713))
            << (-1577859182 ^ -1577859180));
        chars[count++] = (char) (mid | (char) (buf[++i] & (-1206549686 ^ -1206549643)));
      }
    }
    // Only the count filled slots are used, which drops the extra space left by multi-byte chars.
    return new String(chars, 446780735 ^ 446780735, count);
  }

  private static PayloadException passThrough(PayloadException ca) {
    return ca;
  }

  /**
   * Runs on a site's first call: it decodes the string and then rebinds the site, so later calls
   * return the constant without decoding.
   */
  private static Object bootstrapString(MethodHandles.Lookup lookup,
      MutableCallSite callSite, String decType, Object[] params) {
    Object result;
    String value = decodeString(((Integer) params[1261949837 ^ 1261949837]).intValue(),
        ((Long) params[-459264959 ^ -459264960]).longValue());
    result = value;
    MethodHandle target = MethodHandles.constant(String.class, (String) result);
    // The constant handle is widened to take and ignore (int, long), so its type matches the call
    // site's type.
    target = MethodHandles.dropArguments(target, 1744806247 ^ 1744806247,
        new Class[]{int.class, long.class});
    callSite.setTarget(target);

    return result;
  }

  /**
   * Builds a MutableCallSite whose first target is the handle from bootstrapHandle1, with the
   * lookup, the site itself and the name bound in front. asCollector packs the call's own
   * arguments into the trailing Object[].
   */
  private static CallSite bootstrapSite(MethodHandles.Lookup caller,
      String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    MethodHandle handle;
    try {
      handle = (MethodHandle) bootstrapHandle1()
          .asCollector(Object[].class, type.parameterCount());
      Object[] args = {caller, callSite, name};
      handle = MethodHandles.insertArguments(handle, 2147352563 ^ 2147352563, args);
      // Adapts the handle's Object return and boxed parameters to the site's exact (int, long)
      // String type.
      handle = MethodHandles.explicitCastArguments(handle, type);
      callSite.setTarget(handle);
    }
    catch (Exception e) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }
    return callSite;
  }

  /**
   * The type parameter is erased at run time, so any Throwable, checked or not, is thrown as-is
   * with no throws clause.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  /**
   * Invokes the first dynamically-bound string lookup.
   */
  private static String callSite0(int p0, long p1) {
    // Slot 0 holds this lookup's call site. It is built once and read on every later call.
    CallSiteCell cell = CallSiteCell.cells.get(2107380488 ^ 2107380488);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(
            0,
            CallSiteCell.site(
                bootstrapHandle0(),
                MethodHandles.lookup(),
                "",
                decodeType()),
            null);
      } catch (LinkageError error) {
        // A linkage failure is stored in the slot too, so later calls rethrow the same error
        // instead of bootstrapping again.
        cell = CallSiteCell.keep(
            2084454134 ^ 2084454134,
            null,
            error);
      }
    }
    try {
      // invokeExact needs the target's type to be exactly (int, long) String, which
      // CallSiteCell.site checks when the site is built.
      return (String)
          ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable throwable) {
      throw CallSiteCell.pass(throwable);
    }
  }

  /**
   * This method gets and returns the first bootstrap-method handle.
   */
  private static MethodHandle bootstrapHandle0() {
    // Slot 1 caches the handle that both callSite0 and callSite1 use as their bootstrap.
    CallSiteCell cell = CallSiteCell.cells.get(1285364790 ^ 1285364791);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(
            1,
            MethodHandles.lookup().findStatic(StringDecoder5.class, "" , bootstrapType()),
            null);
      }
      catch (ReflectiveOperationException error) {
        // failure turns the reflective exception into the matching LinkageError, which is stored
        // so that every later call fails the same way.
        cell = CallSiteCell.keep(
            1,
            null,
            CallSiteCell.failure(error));
      }
      catch (LinkageError error) {
        cell = CallSiteCell.keep(
            1697916407 ^ 1697916406,
            null,
            error);
      }
    }
    return (MethodHandle) cell.get();
  }

  /**
   * Type of the first bootstrap method.
   */
  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class,
        new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  /**
   * Type of the dynamically-bound string lookups.
   */
  private static MethodType decodeType() {
    return MethodType.methodType(String.class, new Class[] {int.class, long.class});
  }

  /**
   * Invokes the second dynamically-bound string lookup.
   */
  private static String callSite1(int p0, long p1) {
    // Slot 2 gives callSite1 its own call site, separate from callSite0's, so each site can be
    // rebound to its own constant.
    CallSiteCell cell = CallSiteCell.cells.get(2);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(
            2,
            CallSiteCell.site(
                bootstrapHandle0(),
                MethodHandles.lookup(),
                "",
                decodeType()),
            null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(
            2,
            null,
            error);
      }
    }
    try {
      return (String)
          ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable throwable) {
      throw CallSiteCell.pass(throwable);
    }
  }

  /**
   * This method gets and returns the second bootstrap-method handle.
   */
  private static MethodHandle bootstrapHandle1() {
    // Slot 3 caches the handle that bootstrapSite installs as each site's first target.
    CallSiteCell cell = CallSiteCell.cells.get(1117316475 ^ 1117316472);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(
            3,
            MethodHandles.lookup().findStatic(StringDecoder5.class, "" , bootstrapConstantType()),
            null);
      }
      catch (ReflectiveOperationException error) {
        cell = CallSiteCell.keep(
            3,
            null,
            CallSiteCell.failure(error));
      }
      catch (LinkageError error) {
        cell = CallSiteCell.keep(
            3,
            null,
            error);
      }
    }
    return (MethodHandle) cell.get();
  }

  /**
   * Type of the second bootstrap method.
   */
  private static MethodType bootstrapConstantType() {
    return MethodType.methodType(Object.class,
        new Class[]{MethodHandles.Lookup.class, MutableCallSite.class,
            String.class, Object[].class});
  }

  static {
    try {
      // The initializer derives its own k, different from the one decodeString receives, and uses
      // it to build the DES key for the first stage.
      long k = key ^ 0x998f856275b8e24cL ^ 0x998f8537c5cbaa80L;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int opMode = 276128958 ^ 276128956;
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[-1865367817 ^ -1865367809];
      keyBytes[-2041171260 ^ -2041171260] = (byte) (k >>> (2014619612 ^ 2014619620));
      for (int i = 1624786048 ^ 1624786049;
           i < (-1747198573 ^ -1747198565); i++) {
        int shift = i * (1077356630 ^ 1077356638);
        keyBytes[i] = (byte) (k << shift >>> (1203692135 ^ 1203692127));
      }
      DESKeySpec keySpec = new DESKeySpec(keyBytes);
      SecretKey key = factory.generateSecret(keySpec);
      IvParameterSpec ivSpec =
          new IvParameterSpec(new byte[-1657538349 ^ -1657538341]);
      cipher.init(opMode, key, ivSpec);
      String[] values = new String[-2016816026 ^ -2016816028];
      int count = -175522456 ^ -175522456;
      String blob = "";
      int length = "".length();
      // The first chunk's length is set here because no length char comes before it. Each later
      // length is read from the blob.
      int chunk = -459908598 ^ -459908582;
      int offset = -233907148 ^ 233907147;
      // Chunks are stored back to back; the char after each chunk gives the next chunk's length.
      while (true) {
        // After a chunk, offset sits on its length char. The increment steps past that char to the
        // start of the next chunk.
        offset++;
        String part = blob.substring(offset, offset + chunk);
        byte[] bytes = cipher.doFinal(part.getBytes("ISO-8859-1"));
        // Interning means equal decoded strings share one instance.
        String s = unpackChars(bytes).intern();
        values[count++] = s;
        // The loop stops once a chunk reaches the end of the blob, and the next length char is
        // read only while text remains.
        if ((offset += chunk) >= length) {
          break;
        }
        chunk = blob.charAt(offset);
      }
      strings = values;
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Represents a dynamically-bound method and its exceptional condition.
   */
  private static final class CallSiteCell {
    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * One slot per lookup: 0 and 2 hold call sites, and 1 and 3 hold bootstrap handles.
     */
    static final AtomicReferenceArray<CallSiteCell> cells =
        new AtomicReferenceArray<>(2021783839 ^ 2021783835);


    /**
     * compareAndSet keeps the first cell stored. A thread that loses the race returns the winner's
     * cell, so all threads share one result.
     */
    static CallSiteCell keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new CallSiteCell(value, error));
      return (CallSiteCell) cells.get(cell);
    }

    /**
     * A cell that holds an error throws it on each read, which matches the JVM's rule that a
     * failed link keeps failing.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Mirrors invokedynamic linking: the result must be a CallSite whose target type equals
     * args[2]. Any non-Error failure is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      Object value;
      try {
        value = bootstrap.invokeWithArguments(args);
        if (!(value instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) value).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
      return value;
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      Object value;
      try {
        if (bootstrap.type().parameterCount() < 2 ||
            bootstrap.type().parameterType(0) !=
                MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        MethodHandle identity =
            MethodHandles.identity((Class) args[2]);

        value = identity.invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
      return value;
    }

    /**
     * Later checks override earlier ones, so the result is a NoSuchMethodError for
     * NoSuchMethodException and an IncompatibleClassChangeError for unlisted types. A LinkageError
     * already set as the cause is returned as-is.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      LinkageError error;
      if (e.getCause() instanceof LinkageError) {
        error = (LinkageError) e.getCause();
      }
      else {
        error = new IncompatibleClassChangeError(e.getMessage());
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
      }
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }

}
