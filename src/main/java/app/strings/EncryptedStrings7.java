/*
 * Defines a server command that turns off saving on every loaded element of the server and reports
 * the result through text that is stored encrypted and decrypted on demand. A static initializer
 * decrypts a table of DES-encrypted strings with a key derived from the class seed. Each text
 * lookup (name, description, error, feedback) goes through its own cached call site. On its first
 * call, that call site decrypts the requested entry and then rebinds itself to return a constant.
 * CallSiteCache holds six shared cells of lazily resolved handles and call sites, and any linkage
 * failure is stored so later calls fail the same way.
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

public class EncryptedStrings7 extends BaseCommand
{
  /**
   * Per-class secret mixed into every key and index below; all decryption depends on this being
   * set before anything else runs.
   */
  private static final long seed = Bootstrap3.forClass(0x9cd262c1762fe24eL ^ 0x8c84a164e6031b58L, 0xcb74eaecf8289b4bL ^ 0xf7162177c567298aL, MethodHandles.lookup().lookupClass()).derive(0xb8b585226c3654afL ^ 0xb8b5f7c1ca9bf883L);
  private static final String[] encodedStrings;

  /**
   * Lazily filled cache parallel to encodedStrings; an entry stays null until decodeString first
   * decrypts that index.
   */
  private static final String[] decodedStrings;

  /**
   * Per-thread cipher objects keyed by thread id, so a Cipher, which keeps state between init and
   * doFinal, is not shared between threads.
   */
  private static final Map threadCiphers = new HashMap(13);

  // Decrypts the string table, which is stored as length-prefixed chunks in two blocks.
  static {
    try {
      // Derives the table key from the seed; it must be computed after seed, which the field order
      // guarantees.
      long l = seed ^ (0x860a42aa8848f097L ^ 0x860a53771b0b93a1L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      // Splits the long into 8 big-endian bytes, e.g. 0x0102030405060708 gives {01,02,...,08};
      // DESKeySpec uses these as the DES key.
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      for (int i = 1; i < 8; i++) {
        // Shifting left by i*8 and then right by 56 isolates byte i counted from the top.
        arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
      }
      // Mode 2 is Cipher.DECRYPT_MODE, and the IV is all zeros.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
      String[] decoded = new String[4];
      int count = 0;
      String data = "";
      int length = "".length();
      // The first chunk's length is fixed; each later length is read from the char that follows
      // the previous chunk.
      int chunkLength = 24;
      int index = -1;
      boolean lastBlock = false;
      while (true) {
        index++;
        // Pre-incrementing from -1 makes the first chunk start at 0 and later chunks start one
        // past their length char.
        String chunk = data.substring(index, index + chunkLength);
        // ISO-8859-1 maps each char to one byte unchanged, so the string carries raw ciphertext
        // bytes.
        decoded[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if ((index += chunkLength) < length) {
          chunkLength = data.charAt(index);
          continue;
        }
        if (lastBlock) {
          break;
        }
        // After the first block ends, the loop resets to read a second block with a 40-char first
        // chunk, and stops at the end of that block.
        data = "";
        length = "".length();
        chunkLength = 40;
        index = -1;
        lastBlock = true;
      }
      encodedStrings = decoded;
      // Sized like the table so decodeString can index both arrays with the same index.
      decodedStrings = new String[4];
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  // Turns decrypted bytes back into text, one to three bytes per char.
  private static String decodeUtf8(byte[] bytes) {
    int count = 0;
    int length;
    char[] chars = new char[length = bytes.length];
    int i = 0;
    while (i < length) {
      // Masking undoes sign extension so the lead byte is compared as 0–255.
      int value = 0xFF & bytes[i];
      if (value < 192) {
        chars[count++] = (char) value;
      } else if (value < 224) {
        // A two-byte form keeps 5 bits from the lead and 6 from the next byte, e.g. C3 A9 gives
        // (3<<6)|0x29 = 0xE9.
        char high = (char) ((char) (value & 0x1F) << 6);
        i++;
        chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
      } else if (i < length - 2) {
        char high = (char) ((char) (value & 0x0F) << 12);
        i++;
        char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
        i++;
        // Combines 4+6+6 bits, e.g. E2 82 AC gives 0x2000|0x80|0x2C = 0x20AC.
        chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
      }
      i++;
    }
    return new String(chars, 0, count);
  }

  /**
   * The call site first targets bootstrapConstant with the lookup, the site itself and the name
   * prepended, and with the call's own arguments packed into an Object[].
   */
  private static CallSite bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType) {
    MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
    try {
      MethodHandle localMethodHandle = constantBootstrapHandle().asCollector(Object[].class, paramMethodType.parameterCount());
      // explicitCastArguments adapts the generic Object-based handle back to the site's exact
      // type, so invokeExact at the callers matches.
      localMutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(localMethodHandle, 0, new Object[] { paramLookup, localMutableCallSite, paramString }), paramMethodType));
    } catch (Exception localException) {
      throw new RuntimeException("" + "" + paramString + "" + paramMethodType.toString(), localException);
    }
    return localMutableCallSite;
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 2 caches the handle to the call-site factory, which is resolved once and then shared.
    CallSiteCache localCallSiteCache = CallSiteCache.cells.get(2);
    if (localCallSiteCache == null) {
      try {
        localCallSiteCache = CallSiteCache.keep(2, MethodHandles.lookup().findStatic(EncryptedStrings7.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localCallSiteCache = CallSiteCache.keep(2, null, CallSiteCache.failure(localReflectiveOperationException)); } catch (LinkageError localLinkageError) {
        localCallSiteCache = CallSiteCache.keep(2, null, localLinkageError);
      }
    }
    return (MethodHandle)localCallSiteCache.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  private static Object bootstrapConstant(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject) {
    // Arguments arrive as the (int, long) pair of decodeStringType, boxed by asCollector.
    String str = decodeString(((Integer)paramArrayOfObject[0]).intValue(), ((Long)paramArrayOfObject[1]).longValue());
    MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
    // Rebinds the site to a constant that ignores its int and long arguments, so later calls skip
    // decryption entirely.
    paramMutableCallSite.setTarget(MethodHandles.dropArguments(localMethodHandle, 0, new Class[] { Integer.TYPE, Long.TYPE }));
    return str;
  }

  private static MethodHandle constantBootstrapHandle() {
    // Cell 0 caches the handle used as the first-call target in bootstrap.
    CallSiteCache localCallSiteCache = CallSiteCache.cells.get(0);
    if (localCallSiteCache == null) {
      try {
        localCallSiteCache = CallSiteCache.keep(0, MethodHandles.lookup().findStatic(EncryptedStrings7.class, "", constantBootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localCallSiteCache = CallSiteCache.keep(0, null, CallSiteCache.failure(localReflectiveOperationException)); } catch (LinkageError localLinkageError) {
        localCallSiteCache = CallSiteCache.keep(0, null, localLinkageError);
      }
    }
    return (MethodHandle)localCallSiteCache.get();
  }

  private static MethodType constantBootstrapType() {
    return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
  }

  private static String decodeString(int paramInt, long paramLong)
  {
    try {
      // The low bits of the key are XORed into the encoded index, so one index value is correct
      // only with its matching key.
      paramInt ^= (int)(paramLong & (0xb95f6b5df9d622c8L ^ 0xb95f6b5df9d65d37L));
      paramInt ^= -1462215776 ^ -1462213579;
      // Decrypts each index at most once per successful run; a failure leaves the slot null, so
      // the next call retries.
      if (decodedStrings[paramInt] == null) {
        Object[] arrayOfObject;
        try {
          Long l = Thread.currentThread().getId();
          arrayOfObject = (Object[])threadCiphers.get(l);
          if (arrayOfObject == null) {
            arrayOfObject = new Object[3];
            arrayOfObject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            arrayOfObject[1] = SecretKeyFactory.getInstance("DES");
            arrayOfObject[2] = new IvParameterSpec(new byte[8]);
            threadCiphers.put(l, arrayOfObject);
          }
        } catch (Exception localException) {
          throw new RuntimeException("", localException);
        }
        byte[] arrayOfByte = new byte[8];
        // The per-string DES key is the big-endian bytes of the same long that selected the index.
        arrayOfByte[0] = ((byte)(int)(paramLong >>> 56));
        for (int i = 1; i < 8; i++) {
          arrayOfByte[i] = ((byte)(int)(paramLong << i * 8 >>> 56));
        }
        DESKeySpec spec = new DESKeySpec(arrayOfByte);
        SecretKey key = ((SecretKeyFactory)arrayOfObject[1]).generateSecret(spec);
        ((Cipher)arrayOfObject[0]).init(2, key, (IvParameterSpec)arrayOfObject[2]);
        byte[] bytes = encodedStrings[paramInt].getBytes("ISO-8859-1");
        decodedStrings[paramInt] = decodeUtf8(((Cipher)arrayOfObject[0]).doFinal(bytes));
      }
      return decodedStrings[paramInt];
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Generic erasure lets a checked Throwable escape without being declared; the RuntimeException
   * return type exists only so callers can write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String decodeMessage(int paramInt, long paramLong)
  {
    // Cell 1 holds the call site for feedback text; the other text kinds use cells 3, 4 and 5, so
    // each call site binds to a single string.
    CallSiteCache localCallSiteCache = CallSiteCache.cells.get(1);
    if (localCallSiteCache == null)
      try {
        localCallSiteCache = CallSiteCache.keep(1, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteCache = CallSiteCache.keep(1, null, localLinkageError);
      }
    try
    {
      // invokeExact needs the exact (int, long) to String shape, which site has already checked
      // against decodeStringType.
      return (String)((CallSite)localCallSiteCache.get()).getTarget().invokeExact(paramInt, paramLong); } catch (Throwable localThrowable) {
      throw CallSiteCache.pass(localThrowable);
    }
  }

  @Override
  public String getName()
  {
    // The key is mixed from the seed in two XOR steps and passed with an encoded index to pick the
    // name entry.
    long l = seed ^ (0x4697968f1466beaeL ^ 0x4697bfdd08f704b0L);
    l ^= (0x86d5f1ac7b7196b0L ^ 0xf5f6a826f2419c20L);
    return decodeName(1699123367 ^ 1699136191, l);
  }

  @Override
  public String describe(CommandSender paramCommandSender)
  {
    long l = seed ^ (0xbe28509bfc8c3fbfL ^ 0xbe285065e89340fdL);
    l ^= (0x9d6472653f85f9ceL ^ 0xac2b80452a742d07L);
    return decodeDescription(2132795752 ^ 2132781175, l);
  }

  @Override
  public void execute(CommandSender paramCommandSender, String[] paramArrayOfString) throws CommandException
  {
    long l = seed ^ (0xa8046afd4e8dcb5fL ^ 0xa8047dd5c58fb8eaL);
    // Walks the server's element array and disables saving on each non-null element where it is
    // still enabled.
    Server localRegistry = Server.getInstance();

    boolean case1 = false;

    for (int i = 0; i < localRegistry.elements.length; i++) {
      Element2 localBaseContext = localRegistry.elements[i];

      if (localBaseContext == null) {
        continue;
      }
      localBaseContext = localRegistry.elements[i];

      if (localBaseContext.savingDisabled) {
        continue;
      }
      localBaseContext.savingDisabled = true;

      // Set only when at least one element actually changed state, so a repeated run finds nothing
      // to change.
      case1 = true;
    }

    // If every element was null or already had saving disabled, the command fails with an error
    // text instead of reporting success.
    if (!case1)
      throw new CommandException(decodeError(-518964368 ^ -518975700, 0xa32c01f9187abcf4L ^ 0xc5ca431cd69a998aL ^ l), new Object[0]);
    logFeedback(paramCommandSender, this, decodeMessage(-1434499181 ^ -1434500956, 0xad1ab79c37e67ec0L ^ 0x929ed058685568d7L ^ l), new Object[0]);
  }

  private static MethodType decodeStringType() {
    return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
  }

  private static String decodeError(int paramInt, long paramLong)
  {
    CallSiteCache localCallSiteCache = CallSiteCache.cells.get(3);
    if (localCallSiteCache == null)
      try {
        localCallSiteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteCache = CallSiteCache.keep(3, null, localLinkageError);
      }
    try
    {
      return (String)((CallSite)localCallSiteCache.get()).getTarget().invokeExact(paramInt, paramLong); } catch (Throwable localThrowable) {
      throw CallSiteCache.pass(localThrowable);
    }
  }

  private static String decodeName(int paramInt, long paramLong) {
    CallSiteCache localCallSiteCache = CallSiteCache.cells.get(4);
    if (localCallSiteCache == null)
      try {
        localCallSiteCache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteCache = CallSiteCache.keep(4, null, localLinkageError);
      }
    try
    {
      return (String)((CallSite)localCallSiteCache.get()).getTarget().invokeExact(paramInt, paramLong); } catch (Throwable localThrowable) {
      throw CallSiteCache.pass(localThrowable);
    }
  }

  private static String decodeDescription(int paramInt, long paramLong) {
    CallSiteCache localCallSiteCache = CallSiteCache.cells.get(5);
    if (localCallSiteCache == null)
      try {
        localCallSiteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallSiteCache = CallSiteCache.keep(5, null, localLinkageError);
      }
    try
    {
      return (String)((CallSite)localCallSiteCache.get()).getTarget().invokeExact(paramInt, paramLong); } catch (Throwable localThrowable) {
      throw CallSiteCache.pass(localThrowable);
    }
  }

  private static final class CallSiteCache
  {
    /**
     * Six cells, one per lazily resolved handle or call site; indices 0 to 5 are fixed by their
     * callers.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(6);
    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(int cell, Object value, LinkageError error) {
      // Only the first store wins; re-reading the cell makes every racing thread use the same
      // entry.
      cells.compareAndSet(cell, null, new CallSiteCache(value, error));
      return (CallSiteCache)CallSiteCache.cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        // A stored linkage error is rethrown on every access, so a failed resolution is never
        // retried.
        throw this.error;
      }
      return this.value;
    }

    static Object site(MethodHandle bootstrap, Object... parameters) {
      try {
        Object obj = bootstrap.invokeWithArguments(parameters);
        if (!(obj instanceof CallSite)) {
          throw new ClassCastException();
        }
        // parameters[2] is the expected MethodType; a call site whose target type differs is
        // rejected before use.
        if (!((CallSite)obj).getTarget().type().equals(parameters[2])) {
          throw new WrongMethodTypeException();
        }
        // Errors pass through unchanged, and any other throwable is wrapped as
        // BootstrapMethodError, matching how the JVM reports bootstrap failures.
        return obj; } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... parameters)
    {
      try {
        // A constant bootstrap must take at least a Lookup plus one more argument, with the Lookup
        // first.
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
          throw new BootstrapMethodError();
        // Passing the result through identity on the class in parameters[2] casts it to that type,
        // or fails.
        return MethodHandles.identity((Class<?>)parameters[2]).invoke(bootstrap.invokeWithArguments(parameters)); } catch (Error localError) {
        throw localError;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static LinkageError failure(ReflectiveOperationException throwable)
    {
      LinkageError localObject;
      // A LinkageError cause is returned as is; otherwise the reflective exception is mapped to
      // the linkage error of the same kind.
      if ((throwable.getCause() instanceof LinkageError))
        return (LinkageError)throwable.getCause();
      if ((throwable instanceof IllegalAccessException)) {
        localObject = new IllegalAccessError(throwable.getMessage());
      }
      else if ((throwable instanceof NoSuchMethodException)) {
        localObject = new NoSuchMethodError(throwable.getMessage());
      }
      else if ((throwable instanceof NoSuchFieldException)) {
        localObject = new NoSuchFieldError(throwable.getMessage());
      }
      else {
        localObject = new IncompatibleClassChangeError(throwable.getMessage());
      }
      // The cause is kept so the original reflective failure stays in the stack trace.
      localObject.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
      return localObject;
    }

    /**
     * Rethrows any call-site failure unchanged, without wrapping it, just as sneakyThrow does.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
