/*
 * Provides a command that saves the player list and every non-null element, and that also flushes
 * them when its first argument matches a stored keyword. Every user-facing text is kept as
 * DES-encrypted data and decrypted on demand. The static initializer decrypts a packed table into
 * encodedStrings. Each decryptStringN wrapper links its own MutableCallSite through bootstrap, and
 * that site's first call runs the handle from bootstrapHandle0. The handle type matches
 * bootstrapConstant, which decrypts through decrypt and then pins the site to a constant. Linkage
 * holds the looked-up handles and call sites in shared slots so that linking happens once per
 * slot.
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

public class StringDecryptor18 extends BaseCommand {

  /**
   * Our array of encrypted strings.
   */
  private static final String[] encodedStrings;

  /**
   * Derived once during class initialization and mixed into every key passed to the decrypt
   * wrappers and the static initializer.
   */
  private static final long key80 = Bootstrap3.create(0x4a213cf2c3a01945L ^ 0x978b2cfd9ec965d2L,
      0x8c0f0d0e3b7acdeaL ^ 0xb88854c4ce712903L, MethodHandles.lookup().lookupClass())
      .scale(0x71086de5b82f9e0eL ^ 0x710843dd5820e022L);
  /**
   * Holds results by table index, so each string goes through DES at most once.
   */
  private static final String[] cache = new String[8];
  /**
   * Maps a thread id to {Cipher, SecretKeyFactory, zero IV}, so each thread reuses its own cipher
   * objects instead of sharing one Cipher instance.
   */
  private static final Map threadCiphers = new HashMap<Long, Object[]>(13);

  /**
   * Returns the string at a slot of encodedStrings, DES-decrypting it with an 8-byte key taken
   * from the long on first use and serving it from cache afterwards.
   */
  private static String decrypt(int index, long key) {
    try {
      // The caller's index is not used directly: it is XORed with the low bits of the key and a
      // constant, so the same key must come with the matching index.
      index = index
              ^ (int) (key & (0xaf5dbaa7f15fb1e8L ^ 0xaf5dbaa7f15fce17L))
              ^ (-1922391967 ^ -1922370747);
      if (cache[index] == null) {
        Object[] cipherState;
        try {
          Long id = Thread.currentThread().getId();
          cipherState = (Object[]) threadCiphers.get(id);
          if (cipherState == null) {
            cipherState = new Object[3];
            cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipherState[1] = SecretKeyFactory.getInstance("DES");
            cipherState[2] = new IvParameterSpec(new byte[8]);
            threadCiphers.put(id, cipherState);
          }
        } catch (Exception e) {
          // Failures to create the cipher objects are rethrown unchecked and keep the original
          // cause.
          throw new RuntimeException("", e);
        }
        // Splits the long big-endian, with the most significant byte first: for example
        // 0x0102030405060708L gives bytes 01, 02, 03, 04, 05, 06, 07, 08.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
          // Shifting left by i*8 and then unsigned-right by 56 isolates byte i counted from the
          // top.
          keyBytes[i] = (byte) (key << i * 8 >>> 56);
          if (assertionsDisabled) throw null;
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
        ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherState[2]);
        // ISO-8859-1 maps each char 0–255 to exactly one byte, which turns the stored text back
        // into the raw ciphertext bytes.
        byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
        cache[index] = fromModifiedUtf8(((Cipher) cipherState[0]).doFinal(encrypted));
      }
      return cache[index];
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public StringDecryptor18() {}

  /**
   * Resolved through decryptString7, so its text comes from the call site in Linkage slot 9.
   */
  @Override
  public String getName() { return decryptString7(-176799507 ^ -176791735, 0x27b458130893ad46L ^ 0x37101e75323486daL ^ (key80 ^ (0x3f751f6becc91a35L ^ 0x3f757a405eb0f6e7L))); }

  /**
   * Resolved through decryptString0 and Linkage slot 1; the sender argument plays no part in the
   * result.
   */
  @Override
  public String describe(CommandSender sender) { return decryptString0(405881785 ^ 405896071, 0x644fe763ff545626L ^ 0x52353bb1e3af1f78L ^ (key80 ^ (0x3c2381ee1f16d540L ^ 0x3c23cd69a5e1fcceL))); }

  @Override
  public void execute(CommandSender sender, String[] args) throws CommandException {
    try {
    // Shared base that is XORed with a different constant for each message key below.
    long commandKey = key80 ^ (0x367c168ca7b9325aL ^ 0x367c4ddd82531723L);
      Server server = Server.getInstance();
    sender.setHandler(new ChatMessage(decryptString1(2066099527 ^ 2066104328, 0xb4c42f9ab6be28b1L ^ 0xe0a83033b85bb86fL ^ commandKey), new Object[0]));
      ServerPlayerList pl = server.getPlayerList();
      if (pl != null) {
        if (assertionsDisabled) throw null;
        pl = server.getPlayerList();
        if (assertionsDisabled) throw null;
        pl.savePlayers();
      }
      try {
        for (int x = 0; (x < server.elements.length); x++) {
          Element2 e = server.elements[x];
          if (assertionsDisabled) throw null;
          if (e != null) {
          e = server.elements[x];
          if (assertionsDisabled) throw null;
          // Saving is forced even on elements whose savingDisabled flag is set, and the flag is
          // put back afterwards so the element's own setting survives the command.
          boolean hadChange = e.savingDisabled;
          e.savingDisabled = false;
          // The arguments true and null are passed straight to Element2.save, whose behaviour is
          // not defined here.
          e.save(true, null);
          e.savingDisabled = hadChange;
          }
        }
        if (args.length > 0) {
          if (assertionsDisabled) throw null;
          // Compared as keyword.equals(args[0]), so the test is case-sensitive and arguments after
          // the first are ignored.
          boolean flush = decryptString2(-1972391060 ^ -1972382275,
          0x9b0a63b68536b250L ^ 0xef7b537ae897a914L ^ commandKey).equals(args[0]);
          if (assertionsDisabled) throw null;
          if (flush) {
          sender.setHandler(new ChatMessage(decryptString3(-342425843 ^ -342448355,
          0x4b74ab79b7bccb23L ^ 0x39fab96afbc66ea1L ^ commandKey), new Object[0]));
          if (assertionsDisabled) throw null;
          // Same flag save and restore as the save loop, but calling flush on each element instead
          // of save.
          for (int x = 0; (x < server.elements.length); x++) {
            Element2 e = server.elements[x];
            if (assertionsDisabled) throw null;
            if (e != null) {
            e = server.elements[x];
            if (assertionsDisabled) throw null;
            boolean hadChange = e.savingDisabled;
            e.savingDisabled = false;
            e.flush();
            e.savingDisabled = hadChange;
            }
          }
          sender.setHandler(new ChatMessage(decryptString4(-1056683242 ^ -1056670835,
          0xa99fc54c55e9c254L ^ 0xeaf0717667a88f59L ^ commandKey), new Object[0]));
          }
        }
      } catch (SecretException e) {
        // A SecretException from any save or flush stops the remaining work. It reports the
        // exception message as a format argument and returns without the final feedback.
        logFeedback(sender, this, decryptString5(1904053465 ^ 1904081226, 0x312408f878a519a8L ^ 0x2d6e9b0fd10c91afL ^ commandKey), new Object[] {e.getMessage()});
        return;
    }
      if (assertionsDisabled) throw null;
      // Reached only when every save, and every flush if one was asked for, finished without a
      // SecretException.
      logFeedback(sender, this, decryptString6(-1791399434 ^ -1791409165, 0xc03b0dd07bc32152L ^ 0xed0546166460f6c7L ^ commandKey), new Object[0]);
    } catch (Throwable t) {
      // Any other throwable, checked ones included, reaches the caller unchanged through rethrow.
      throw rethrow(t);
    }
  }

  static {
    try {
      // Builds one Cipher with a key from this derived value and decrypts the packed table before
      // any other static use of encodedStrings.
      long commandKey = key80 ^ (0xc9e6603491b3c44dL ^ 0xc9e602e472a7fed0L);
      Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (commandKey >>> 56);
        for (int i = 1; i < 8; i++) {
          keyBytes[i] = (byte) (commandKey << i * 8 >>> 56);
          if (StringDecryptor18.assertionsDisabled) throw null;
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = keyFactory.generateSecret(spec);
        c.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
      // Sized for the number of entries the two blobs are expected to yield; a larger count would
      // overflow the array.
      String[] stringsArray = new String[8];
      int index = 0;
      String blob = "";
      int blobLength = "".length();
      int atomLength = 56;
      int atom = -1;
      boolean lastBlob = false;
      // Each blob is a run of chunks. The first chunk's length is fixed (56 for the first blob, 40
      // for the second). Every later chunk is preceded by one char that gives its length, and
      // atom++ steps past that char.
      while (true) {
        atom++;
        String encrypted = blob.substring(atom, atom + atomLength);
        if (StringDecryptor18.assertionsDisabled) throw null;
        // Interning makes equal decrypted texts share one String instance.
        String decrypted = fromModifiedUtf8(c.doFinal(encrypted.getBytes("ISO-8859-1"))).intern();
        stringsArray[index++] = decrypted;
        // Moves past the chunk just read. If data remains, the char at that position is read as
        // the next chunk's length.
        if ((atom += atomLength) < blobLength) {
          atomLength = blob.charAt(atom);
          continue;
        }
        if (lastBlob) {
          break;
        }
        // Switch to the second blob, whose first chunk has a different length
        blob = "";
        blobLength = "".length();
        atomLength = 40;
        atom = -1;
        lastBlob = true;
      }
      encodedStrings = stringsArray;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Runs on a call site's first invocation. It decrypts the value for the given (index, key) pair,
   * then replaces the site's target with a handle that ignores both arguments and returns that
   * value. Later calls through the same site therefore skip decryption and always return this
   * string.
   */
  private static final Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
    String value = decrypt(((Integer) args[0]).intValue(),
    ((Long) args[1]).longValue());
    site.setTarget(MethodHandles.dropArguments(
        MethodHandles.constant(String.class, value),
        0, new Class[]{int.class, long.class}));return value;
  }

  /**
   * Creates a MutableCallSite of the requested type. Its initial target gathers the call's
   * arguments into an Object[] and passes them, after lookup, site and name, to the handle from
   * bootstrapHandle0.
   */
  private static final CallSite bootstrap(MethodHandles.Lookup lookup, String name,
  MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
      // asCollector packs the call's (int, long) arguments into the trailing Object[] parameter,
      // and insertArguments fixes the first three parameters.
      MethodHandle bootstrap = MethodHandles.insertArguments(
        bootstrapHandle0().asCollector(Object[].class, type.parameterCount()),
            0,
            new Object[]{
                lookup,
                site,
              name
            });
      // Adapts the collector's generic signature to the exact site type, so invokeExact in the
      // wrappers matches it.
      MethodHandle inv = MethodHandles.explicitCastArguments(bootstrap, type);
      site.setTarget(inv);
    } catch (Exception e) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }
    if (assertionsDisabled) throw null;
    return site;
  }

  /**
   * Lets checked throwables escape methods that do not declare them; the RuntimeException return
   * type only allows the form throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
  private static SecretException unwrap(SecretException se) { return se; }

  /**
   * Decodes bytes in the one-, two- and three-byte forms of modified UTF-8, masking each
   * continuation byte to its low six bits.
   */
  private static final String fromModifiedUtf8(byte[] bytes) {
    int count = 0;
    int utfLength = bytes.length;
    char[] out = new char[utfLength];
    int i = 0;
    while (i < utfLength) {
      int ch = 0xFF & bytes[i];
      // Byte values below 0xC0 are copied as single chars, so stray continuation bytes 0x80–0xBF
      // come through unchanged.
      if (ch < 0xC0) {
        out[count++] = (char) ch;
      } else if (ch < 0xE0) {
        char high = (char) ((char) (ch & 0x1F) << 6);
        i++;
        out[count++] = (char) (high | (char) (bytes[i] & 0x3F));
      } else if (i < utfLength - 2) {
        char high = (char) ((char) (ch & 0x0F) << 12);
        i++;
        char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
        i++;
        out[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
      }
      i++;
      if (assertionsDisabled) throw null;
    }
    // The output array was sized for the worst case of one char per byte, so only the first count
    // chars are used.
    return new String(out, 0, count);

  }
  /**
   * Public, mutable and never set in this class. Every statement of the form if
   * (assertionsDisabled) throw null depends on its value staying false.
   */
  static public boolean assertionsDisabled;

  private static MethodType bootstrapHandle0$type() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType bootstrapHandle1$type() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType stringType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static final class Linkage {
    /**
     * Slot 0 holds the handle from bootstrapHandle0 and slot 2 the one from bootstrapHandle1.
     * Slots 1 and 3 to 9 each hold one wrapper's call site.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps whatever was stored first, so threads that race all read back and use
     * the same Linkage, even if their own attempt lost.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A cached failure is thrown again on every use rather than retrying the lookup.
     */
    Object get() {
      if (error != null)
        throw error;
      return value;
    }

    /**
     * Checks that the bootstrap result is a CallSite whose target type equals arguments[2], the
     * requested MethodType, before it is stored.
     */
    static final Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite))
          throw new ClassCastException();
        if (!(((CallSite) made).getTarget().type().equals(arguments[2])))
          throw new WrongMethodTypeException();
        return made;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    static final Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Only bootstrap handles that take a Lookup first are accepted. The result is passed
        // through an identity handle of the class in arguments[2], which casts it to that type.
        if ((bootstrap.type().parameterCount() >= 2
        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)) {
          return MethodHandles.identity((Class<?>) arguments[2])
              .invoke(bootstrap.invokeWithArguments(arguments));
        } else
          throw new BootstrapMethodError();
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    /**
     * Turns a reflective lookup failure into the matching LinkageError subtype. If the cause is
     * already a LinkageError, that cause is returned as it is.
     */
    private static LinkageError failure(ReflectiveOperationException e) {
      LinkageError ret;
      if (((e.getCause() instanceof LinkageError)))
        return (LinkageError) e.getCause();
      ret = new IncompatibleClassChangeError(e.getMessage());
        if ((e instanceof IllegalAccessException))
          ret = new IllegalAccessError(e.getMessage());
        if ((e instanceof NoSuchMethodException))
          ret = new NoSuchMethodError(e.getMessage());
        if ((e instanceof NoSuchFieldException))
          ret = new NoSuchFieldError(e.getMessage());
      // The new error's cause is the original cause when there is one, and otherwise the
      // reflective exception itself.
      ret.initCause((e.getCause() == null)
        ? e : e.getCause());
      return ret;
    }

    private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }

  /**
   * Looks up the handle with bootstrapHandle0$type once and caches it in slot 0. A failed lookup
   * is cached as an error and thrown on this call and every later one.
   */
  static private final MethodHandle bootstrapHandle0() {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
          MethodHandles.lookup().findStatic(StringDecryptor18.class, "",
            bootstrapHandle0$type()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(0, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Same pattern as bootstrapHandle0, for the (Lookup, String, MethodType) → CallSite handle kept
   * in slot 2.
   */
  static private final MethodHandle bootstrapHandle1() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
          MethodHandles.lookup().findStatic(StringDecryptor18.class, "",
            bootstrapHandle1$type()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

 /**
  * Links its own call site in slot 1 on first use and then invokes the site's current target.
  * After bootstrapConstant has run, that target returns the pinned string whatever arguments are
  * passed.
  */
 static private final String decryptString0(int index, long key) {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    try {
      // invokeExact needs the (int, long) → String type exactly, which is why stringType is
      // requested when the site is linked.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

 /**
  * Same as decryptString0 but with its own site in slot 3, so it pins its own string separately
  * from the others.
  */
 static private final String decryptString1(int index, long key) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

 /**
  * Own site in slot 4, used by execute for the keyword that turns on flushing.
  */
 static private final String decryptString2(int index, long key) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

 /**
  * Own site in slot 5, used for the message sent before flushing.
  */
 static private final String decryptString3(int index, long key) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

 /**
  * Own site in slot 6, used for the message sent after flushing.
  */
 static private final String decryptString4(int index, long key) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(6, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

 /**
  * Own site in slot 7, used for the feedback text that receives the SecretException message.
  */
 static private final String decryptString5(int index, long key) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(7, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

 /**
  * Own site in slot 8, used for the final feedback after a successful run.
  */
 static private final String decryptString6(int index, long key) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(8, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

 /**
  * Own site in slot 9, used by getName.
  */
 static private final String decryptString7(int index, long key) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(9, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
 }

}
