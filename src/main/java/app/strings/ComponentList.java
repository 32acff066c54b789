/*
 * Keeps a caller-supplied list that subclasses fill through populate(), runs during construction,
 * and lets callers add, read and look items up by their exact runtime class. The lookup's failure
 * message is built from text pieces that are decrypted with DES and cached. Decryption is reached
 * through mutable call sites that are linked lazily on first use. Once a site is linked, it is
 * retargeted to a constant so later calls skip decryption. Handles, sites and linkage errors are
 * memoised in a four-slot atomic array, and per-thread cipher objects are kept in a map keyed by
 * thread id.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class ComponentList {
    private final List items;
    /**
     * Per-class long computed once at class initialisation; the table key in the static block and
     * the seeds passed to the decrypt sites are all derived from it by XOR with fixed constants.
     */
    private static final long key = Bootstrap3.create(0x8f4eea29aeb923L ^ 0x745ab8e86a8090eaL,
            0x97c7e6a2bdf90578L ^ 0x752c54168317d8f3L, MethodHandles.lookup().lookupClass())
            .scale(0x6e864fa7fabd6f09L ^ 0x6e86c56af73de933L);

    public abstract void populate();

    protected ComponentList(List items) {
        this.items = items;
        // populate() runs inside this constructor, so when a subclass override executes, that
        // subclass's own field initialisers have not run yet; an override should only touch the
        // list through accept.
        populate();
    }

    /**
     * Appends straight to the list handed to the constructor, so the caller that owns that list
     * sees the change too.
     */
    public final void accept(Object item) {
        this.items.add(item);
    }

    /**
     * Returns the backing list itself, not a copy, so edits through the result change this object.
     */
    public List getItems() {
        return this.items;
    }

    public final Object get(int index) {
        return this.items.get(index);
    }

    /**
     * Matches with ==, so an instance of a subclass of clazz does not match and the first exact
     * match in iteration order is returned; an empty list, or no match, ends in
     * NoSuchElementException, and a null element makes getClass throw NullPointerException.
     */
    public Object findByClass(Class clazz) {
        // k unmasks the seed constants passed to the two decrypt sites below; both must use the
        // same key-derived value or the wrong DES key is built.
        long k = (ComponentList.key ^ (0x3ec0ca8ff345ec1fL ^
                0x3ec0adb9a8d0ad51L));
        Iterator i = this.items.iterator();

        while (i.hasNext()) {
            Object next = i.next();
            Class type = next.getClass();
            if (type == clazz) {
                return next;
            }
        }

        // The message is the decrypted prefix, then the class name, then the decrypted suffix,
        // each piece fetched through its own lazily linked site.
        throw new NoSuchElementException(decryptSite0(-1566112908 ^ -1566106909,
                0xf89100778119722dL ^ 0xc9237f8d14c0e8e1L ^ k)
                + clazz.getName()
                + decryptSite1(2907521 ^ 2911907, 0xdbe264e9bd80a9bL ^ 0x61379c7693d63ae3L ^ k));
    }

    /**
     * Runs on the first invocation of a site linked by bootstrap(). It decrypts the string from
     * the call's (int, long) arguments, then points the site at a constant handle that ignores
     * both arguments, so every later call through that site returns the cached value without
     * decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller,
                                            MutableCallSite site, String name,
                                            Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(),
                ((Long) args[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class<?>[] paramTypes = new Class<?>[2];
        paramTypes[0] = int.class;
        paramTypes[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(constant, 0, paramTypes));
        return (Object) value;
    }

    /**
     * Ciphertext pieces decoded from the packed table in the static block; decryptString reads its
     * slots by computed index.
     */
    private static final String[] encryptedStrings;

    /**
     * Lazy cache, parallel to encryptedStrings; a slot stays null until its first decryption.
     */
    private static final String[] decryptedStrings;

    /**
     * Keyed by thread id, so each thread reuses its own Cipher, key factory and zero IV instead of
     * creating them on every decryption.
     */
    private static final Map<Long, Object[]> threadCipherStates = new HashMap<>(13);

    static {
        try {
            long seed = key ^ (0xe9b90520c81e0e9dL ^ 0xe9b9092c55e1c9c0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is the seed's bytes, most significant first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            // Shifting left by i*8 and then unsigned right by 56 isolates the i-th byte from the
            // top; for example, i = 1 leaves bits 55 to 48.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            // CBC with an all-zero IV, so each chunk decrypts independently of the other chunks.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int length = packed.length();
            // Only the first chunk length is fixed; each later length is read from the char just
            // before that chunk.
            int chunkLength = 72;
            int offset = -1;
            // Each chunk after the first is preceded by a char holding its length.
            while (true) {
                // offset starts at -1, so the first increment lands on 0; on later passes the
                // increment steps over the length char.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // The loop stops as soon as offset reaches the end of the packed string; otherwise
                // the char at offset gives the next chunk length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave the initialiser without wrapping, and any
            // failure here fails initialisation of the class.
            throw rethrow(thrown);
        }
    }

    /**
     * Slot 0 of the cell array caches the linked site for this call. If linking throws a
     * LinkageError, that error is cached instead and thrown again by every later call. invokeExact
     * needs the exact (int, long) to String shape that decryptType() supplies.
     */
    private static String decryptSite0(int id, long seed)
    {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
        try {
            // keep() uses compare-and-set, so if two threads race here, both end up with whichever
            // cell was stored first.
            linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError error) {
            linked = CallSiteCell.keep(0, null, error);
        }
        }
        try {
        return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable pass) {
        throw CallSiteCell.<RuntimeException>pass(pass);
        }
    }

    private static String decryptString(int id, long seed) {
        try {
            // The index combines id, the low 15 bits of seed and a constant; it must fall inside
            // the table, or the array access throws and is rethrown.
            int index = id ^ (int) (seed & 0x7FFFL) ^ 0x7287;
            if (decryptedStrings[index] == null) {
                Object[] cipherState;
                try {
                    Long threadID = Thread.currentThread().getId();
                    cipherState = threadCipherStates.get(threadID);
                    if (cipherState == null) {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance(
                                "DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        threadCipherStates.put(threadID, cipherState);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                byte[] encryptionKeyBytes = new byte[8];
                encryptionKeyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    // Java keeps only the low six bits of a long shift distance, so >>> -8 shifts
                    // by 56, the same byte extraction used in the static block.
                    encryptionKeyBytes[i] = (byte) (seed << i * 8 >>> -8);
                }
                DESKeySpec keySpec = new DESKeySpec(encryptionKeyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[1])
                        .generateSecret(keySpec);
                ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE,
                        secretKey, (IvParameterSpec) cipherState[2]);
                byte[] encrypted = encryptedStrings[index]
                        .getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeBytes(
                        ((Cipher) cipherState[0]).doFinal(encrypted));
            }
            return decryptedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes bytes in a UTF-8-like scheme. A byte below 192 becomes one char, a lead byte from
     * 192 to 223 takes one continuation byte, and a higher lead byte takes two, but only if at
     * least two bytes remain; otherwise it is dropped. For example, 0xC3 0xA9 gives (3 << 6) |
     * 0x29 = 0xE9. pos counts the chars written, since the output can be shorter than the input.
     */
    private static String decodeBytes(byte[] input) {
        int pos = 0;
        char[] outBuffer = new char[input.length];
        int i = 0;
        for (int len = outBuffer.length; i < len; i++) {
            int raw = 0xFF & input[i];
            if (raw < 192) {
                outBuffer[(pos++)] = ((char) raw);
            } else if (raw < 224) {
                char c = ((char) ((char) (raw & 0x1F) << '\006'));
                outBuffer[(pos++)] = ((char) (c | (char) (input[(++i)] & 0x3F)));
            } else if (i < len - 2) {
                char c = ((char) ((char) (raw & 0xF) << '\f'));
                c = ((char) (c | (char) (input[(++i)] & 0x3F) << '\006'));
                c = ((char) (c | (char) (input[(++i)] & 0x3F)));

                outBuffer[(pos++)] = c;
            }
        }
        return new String(outBuffer, 0, pos);
    }

    /**
     * Same lazy link-and-invoke path as decryptSite0, cached in slot 2.
     */
    private static String decryptSite1(int id, long seed)
    {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
        try {
            linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
        }
        }
        try {
        return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable pass) {
        throw CallSiteCell.<RuntimeException>pass(pass);
        }
    }

    private static NoSuchElementException unwrap(
        NoSuchElementException exception)
    {
        return exception;
    }

/**
 * Holds either a memoised value or the LinkageError raised while computing it. Slots: 0 and 2 hold
 * the two decrypt sites, 1 holds the bootstrap handle, 3 holds the constant-bootstrap handle.
 */
private static final class CallSiteCell
{
  static final AtomicReferenceArray<CallSiteCell> cells;
  final Object value;
  final LinkageError error;
  
  /**
   * The first writer wins; the cell actually stored is returned, which may not be the one built by
   * this call.
   */
  static CallSiteCell keep(int cell, Object value, LinkageError error)
  {
    cells.compareAndSet(cell, null, new CallSiteCell(value, error));
    return (CallSiteCell)cells.get(cell);
  }
  
  CallSiteCell(Object value, LinkageError error)
  {
    this.value = value;
    this.error = error;
  }
  
  /**
   * Throws the stored error, so a failed link fails again the same way on each use rather than
   * retrying.
   */
  Object get()
  {
    if (error != null) {
      throw error;
    }
    return value;
  }
  
  static
  {
    cells = new AtomicReferenceArray(4);
  }
  
  /**
   * Invokes the bootstrap and accepts only a CallSite whose target type equals arguments[2], the
   * requested MethodType. Errors propagate unchanged, and any other throwable becomes a
   * BootstrapMethodError.
   */
  static Object site(MethodHandle bootstrap, Object... arguments) {
    try {
      Object rv = bootstrap.invokeWithArguments(arguments);
      if ((rv instanceof CallSite)) {
        if (((CallSite)rv).getTarget().type().equals((MethodType)arguments[2])) {
          return rv;
        }
        throw new WrongMethodTypeException();
      }
      throw new ClassCastException();
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new BootstrapMethodError(t);
    }
  }
  
  static Object constant(MethodHandle bootstrap, Object... arguments) {
    try {
      if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
        throw new BootstrapMethodError();
      }
      return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new BootstrapMethodError(t);
    }
  }
  
  /**
   * Maps a reflective failure to the matching LinkageError subtype and prefers an existing
   * LinkageError cause. The new error's cause is the original cause when there is one, else the
   * exception itself.
   */
  static LinkageError failure(ReflectiveOperationException thrown) {
    if ((thrown.getCause() instanceof LinkageError)) {
      return (LinkageError)thrown.getCause();
    }
    LinkageError e = new IncompatibleClassChangeError(thrown.getMessage());
    if ((thrown instanceof IllegalAccessException)) {
      e = new IllegalAccessError(thrown.getMessage());
    }
    if ((thrown instanceof NoSuchMethodException)) {
      e = new NoSuchMethodError(thrown.getMessage());
    }
    if ((thrown instanceof NoSuchFieldException)) {
      e = new NoSuchFieldError(thrown.getMessage());
    }
    e.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
    return e;
  }
  
  /**
   * The unchecked cast to T lets any throwable, checked ones included, be thrown from a method
   * that declares none.
   */
  static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
    throw (T) t;
  }
}
  /**
   * (int, long) to String: the shape of both decrypt sites and of the two arguments that
   * bootstrapConstant's constant handle drops.
   */
  private static MethodType decryptType()
  {
    Class[] parameterArrayOfClass = new Class[2];
    parameterArrayOfClass[0] = Integer.TYPE;
    parameterArrayOfClass[1] = Long.TYPE;
    return MethodType.methodType(String.class, parameterArrayOfClass);
  }
  
  /**
   * Builds a mutable site whose first target is bootstrapConstant, with lookup, site and name
   * inserted in front. explicitCastArguments narrows its Object result to the String the site type
   * requires, and bootstrapConstant then replaces this target on the first call.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    CallSite newInstance = new MutableCallSite(type);
    try {
      // asCollector packs the call's two arguments into the trailing Object[] that
      // bootstrapConstant reads as args[0] and args[1].
      MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] args = new Object[3];
      args[0] = lookup;
      args[1] = newInstance;
      args[2] = name;
      
      newInstance.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
    } catch (Exception e) {
      throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
    }
    return newInstance;
  }
  
  /**
   * Must match bootstrapConstant's parameter list exactly, or findStatic cannot resolve it.
   */
  private static MethodType constantBootstrapType()
  {
    Class[] parameterArrayOfClass = new Class[4];
    parameterArrayOfClass[0] = MethodHandles.Lookup.class;
    parameterArrayOfClass[1] = MutableCallSite.class;
    parameterArrayOfClass[2] = String.class;
    parameterArrayOfClass[3] = Object[].class;
    return MethodType.methodType(Object.class, parameterArrayOfClass);
  }
  
  /**
   * Memoised in slot 3; a reflective failure is converted by failure() and cached like a
   * LinkageError.
   */
  private static MethodHandle constantBootstrapHandle()
  {
    CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(3);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findStatic(ComponentList.class, "", constantBootstrapType());
        linked = CallSiteCell.keep(3, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteCell.keep(3, null, CallSiteCell.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(3, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }
  
  /**
   * Standard (Lookup, String, MethodType) to CallSite bootstrap shape, matching bootstrap().
   */
  private static MethodType bootstrapType()
  {
    Class[] parameterArrayOfClass = new Class[3];
    parameterArrayOfClass[0] = MethodHandles.Lookup.class;
    parameterArrayOfClass[1] = String.class;
    parameterArrayOfClass[2] = MethodType.class;
    return MethodType.methodType(CallSite.class, parameterArrayOfClass);
  }
  
  /**
   * Memoised in slot 1, with the same error caching as constantBootstrapHandle.
   */
  private static MethodHandle bootstrapHandle()
  {
    CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(1);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findStatic(ComponentList.class, "", bootstrapType());
        linked = CallSiteCell.keep(1, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(1, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
