/*
 * Keeps a named integer count for an owner entry and reports count updates to a listener. The add,
 * increment and subtract methods first ask the owner's criterion whether changes are allowed, then
 * all go through setCount, which decides whether the listener hears about the update. The static
 * initializer builds a DES decryption cipher and the VALUE_ORDER comparator. The exception
 * messages come from the linkText methods, which link call sites once per slot in CallSiteLinkage
 * and call their targets. bootstrapSite and bootstrapConstant route those calls into decrypt,
 * which fills the storage cache.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings("all")
public class ScoreEntry {

  private final String name;
  /**
   * Supplies the criterion that refresh scores with and that the add, subtract and increment
   * guards consult.
   */
  private final ProgressEntry owner;
  private final GraphRegistry listener;
  private int count;
  /**
   * Set by the constructor so that the first setCount under a nonzero guard mode notifies the
   * listener even if the count is unchanged. It is cleared on that notification.
   */
  private boolean pending;
  private boolean dirty;
  /**
   * Assigned inside the static initializer, so it exists only if that initializer finishes without
   * throwing.
   */
  public static final Comparator VALUE_ORDER;

/**
 * Replaces the count with the criterion's score for the given players, going through setCount so
 * the listener rule applies.
 */
public void refresh(List players) {
    setCount(this.owner.getCriterion().score(players));
  }

  /**
   * Resolves the text for an (int, long) pair through decrypt. It then retargets the call site to
   * a constant handle that ignores both arguments, so later calls through that site skip
   * decryption.
   */
  private static Object bootstrapConstant(Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
  {
    String str = decrypt(((Integer)paramArrayOfObject[0]).intValue(), 
      (
      (Long)paramArrayOfObject[1])
      .longValue());
    MethodHandle localMethodHandle1 = MethodHandles.constant(String.class, str);
    // The int and long parameters are dropped so the constant handle keeps the call site's (int,
    // long)String type.
    MethodHandle localMethodHandle2 = MethodHandles.dropArguments(localMethodHandle1, 
      0
      , new Class[] { Integer.TYPE, Long.TYPE });
    paramMutableCallSite.setTarget(localMethodHandle2);
    return str;
  }

  public void subtract(int amount)
  {
    long l = key ^ (0x26600eae69bd3705L ^ 0x266073f6c9c57188L);
    // Subtraction is refused only when the guard mode is nonzero and the criterion reports valid.
    // add and increment check validity alone.
    if ((Flags.guardMode() != 0) && this.owner.getCriterion().isValid())
      throw wrapError(new IllegalStateException(linkText0(1421844116 ^ 1421849249,
          0xfcd1c969f8ad90d3L ^ 0xbcd031c4b9c88f7eL ^ l)));
    setCount(getCount() - amount);
  }

  public ProgressEntry getOwner() {
    return this.owner;
  }

  /**
   * With the guard mode on, setting 5 over 5 after the first notification reports nothing, while
   * setting 6 over 5 reports once. The count is stored before the listener is called, so the
   * listener sees the new value.
   */
  public void setCount(int paramInt) {
    int mode = Flags.guardMode();
    int i = this.count;
    this.count = paramInt;
    // With the guard mode off every update is reported, otherwise only real changes or a pending one
    if (mode == 0)
    {
      getListener().onLinkAdded((Tally) this);
      return;
    }
    if ((i != paramInt) || (this.pending))
    {
      this.pending = false;
      getListener().onLinkAdded((Tally) this);
    }
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public int getCount() {
    return this.count;
  }
  /**
   * Builds a mutable call site whose target is factoryHandle's handle. Its leading lookup, site
   * and name arguments are bound, and the remaining call arguments are gathered into an Object
   * array.
   */
  private static CallSite bootstrapSite(Lookup paramLookup, String paramString, MethodType paramMethodType) { MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
    try {
      MethodHandle localMethodHandle = factoryHandle().asCollector(Object[].class, 
        paramMethodType.parameterCount());

      localMethodHandle = MethodHandles.insertArguments(localMethodHandle, 0, new Object[] { paramLookup, localMutableCallSite, paramString });

      // Adapts the collected handle back to the exact requested type so invokeExact on the site's
      // target matches.
      localMethodHandle = MethodHandles.explicitCastArguments(localMethodHandle, paramMethodType);
      localMutableCallSite.setTarget(localMethodHandle);
    } catch (Exception localException) {
      // Any failure while linking becomes a RuntimeException whose message carries the name and
      // method type.
      throw new RuntimeException(new StringBuilder().append("").append(" : ").append(paramString).append(" : ").append(paramMethodType.toString()).toString(), localException);
    }
    return localMutableCallSite;
  }

  public GraphRegistry getListener()
  {
    return this.listener;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Throws when the criterion is valid, otherwise adds amount through setCount. Integer overflow
   * wraps silently.
   */
  public void add(int amount) {
    long l = key ^ (0x1749e256f70ee595L ^ 0x1749811b0f575f08L);
    if (this.owner.getCriterion().isValid())
      throw wrapError(new IllegalStateException(linkText1(438759165 ^ 438740255,
          0xc31ab13b0dc0c53eL ^ 0x80f3ad0382434155L ^ l)));
    setCount(getCount() + amount);
  }

  /**
   * Checks the criterion and then delegates to add(1), which performs the same check again before
   * changing the count.
   */
  public void increment() {
    long l = key ^ (0x89593be83ad8bfa4L ^ 0x89594daec0503ccdL);
    if (this.owner.getCriterion().isValid())
      throw wrapError(new IllegalStateException(linkText2(498093988 ^ 498099089,
          0xb7894f10b68ad588L ^ 0xf788bca3ad1f0fc1L ^ l)));
    add(1);
  }

  /**
   * The count starts at zero and dirty at false. Only pending is set, forcing the first guarded
   * setCount to notify.
   */
  public ScoreEntry(GraphRegistry listener, ProgressEntry owner, String name)
  {
    this.listener = listener;
    this.owner = owner;
    this.name = name;
    this.pending = true;
  }

  public boolean isDirty() {
    return this.dirty;
  }

/**
 * Per-thread cipher objects keyed by thread id, created lazily in decrypt. This is a plain HashMap
 * with no synchronization.
 */
private static final Map cache;
private static final long key = Bootstrap3.create(0x49d9c8e13cd41995L^0x8bc059ad4b13c6b7L, 0x4d56f06e180591aeL^0x6998a845c1a656e3L, MethodHandles.lookup().lookupClass()).scale(0xaf231d565ec55d93L^0xaf23e8b67a8eceb1L);
/**
 * Lazily filled decrypted text, indexed in parallel with crypted_strings.
 */
private static final String[] storage;
private static final String[] crypted_strings;

static {
  try {
    cache = new HashMap(13);
    long k = key ^ (0xc79b7e1e896dfc3eL ^ 0xc79b4f7b49c6ec77L);
    Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
    // 2 is Cipher.DECRYPT_MODE.
    int mode = 2;
    SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
    // DES key bytes are taken from the derived long, most significant byte first
    byte[] mat = new byte[8];
    // For example, k = 0x0102030405060708 yields the key bytes 01 02 03 04 05 06 07 08.
    mat[0] = (byte) (k >>> 56);
    for (int i = 1; i < 8; i++)
        mat[i] = (byte) ((k << (i * 8)) >>> 56);
    DESKeySpec ks = new DESKeySpec(mat);
    // An all-zero IV is used here and again in decrypt, so both decryptions must agree on it.
    IvParameterSpec iv = new IvParameterSpec(new byte[8]);
    c.init(mode, skf.generateSecret(ks), iv);
    String[] pool = new String[2];
    int p = 0;
    String s0 = "";
    int np = "".length();
    int s = 56;
    int index1 = -1;
    // Each chunk is followed by a char holding the length of the next chunk
    while (true) {
         index1++;
         String t = s0.substring(index1, index1 + s);
         // Each decrypted chunk is decoded with toText and interned into the next pool slot. The
         // pool has two slots, so a third chunk would overflow it.
         pool[p++] = toText(c.doFinal(t.getBytes("ISO-8859-1"))).intern();
         if ((index1 += s) >= np)
             break;
         s = s0.charAt(index1);
    }
    crypted_strings = pool;
    storage = new String[2];
    VALUE_ORDER = new Comparator<ScoreEntry>() {
      private static final long key = Bootstrap3.create(0x77ac7b11411cdc3L ^ 0x5af88afb889e7cc0L, 0x54112bb2da7bacb8L ^ 0xe4161b7504d1713bL, MethodHandles.lookup().lookupClass()).scale(0xb23e4f1a60b76005L ^ 0xb23e3fa151b7dbe7L);

      public int compare(ScoreEntry a, ScoreEntry b) {
        int mode = Flags.current();
        // When mode is 0, a higher count sorts later and a lower count sorts earlier. When mode is
        // nonzero, a higher count skips the first test and falls through to the name comparison.
        if (mode == 0 && a.getCount() > b.getCount()) return 1;
        if (a.getCount() < b.getCount()) return -1;
        // Ties are broken by name in reverse case-insensitive order, so "b" sorts before "a".
        return b.getName()
        .compareToIgnoreCase(a.getName());
      }
    };
  } catch (Throwable t) {
    // Rethrows any failure, checked or not, without wrapping, so class initialization fails with
    // that throwable.
    throw rethrowUnchecked(t);
  }
}

// Decodes the multi-byte encoded characters of a decrypted block
private static String toText(byte[] tmp) {
  // Handles one-, two- and three-byte sequences. For example, bytes C3 A9 give ((0x03)<<6)|0x29 =
  // 0xE9, which is 'é'. Bytes below 192 map straight to chars.
  char[] chars = new char[tmp.length];
  int index = 0;
  for (int i = 0; i < chars.length; i++) {
    int c = 0xFF & tmp[i];
    if (c < 192) {
      chars[index++] = (char) c;
      continue;
    }
    if (c < 224) {
      char c2 = (char) tmp[++i];
      chars[index++] = (char) (((c & 0x1f) << 6) | (c2 & 0x3f));
      continue;
    }
    // A three-byte lead without two following bytes is dropped rather than read past the end. The
    // two-byte branch has no such bound.
    if (i < chars.length - 2) {
      char c2 = (char) tmp[++i];
      char c3 = (char) tmp[++i];
      chars[index++] = (char) (((c & 0x0f) << 12) | ((c2 & 0x3f) << 6)
          | (c3 & 0x3f));
    }
  }
  return new String(chars, 0, index);
}

// Decrypts the pooled string selected by n and l, caching the result
private static String decrypt(int n, long l) {
  try {
    // The XOR combination of n and the low 15 bits of l must land on 0 or 1, or the array access
    // throws.
    int index = n ^ ((int) (l & 0x7FFF)) ^ 6490;
    if (storage[index] == null) {
      Object[] objs;
      try {
        // Cipher instances are not shareable across threads, so each thread gets its own cipher,
        // factory and IV.
        Long threadId = Thread.currentThread().getId();
        objs = (Object[]) cache.get(threadId);
        if (objs == null) {
          objs = new Object[] {
            Cipher.getInstance("DES/CBC/PKCS5Padding"),
            SecretKeyFactory.getInstance("DES"),
            new IvParameterSpec(new byte[8]),
          };
          cache.put(threadId, objs);
        }
      } catch (Exception e) {
        throw new RuntimeException("", e);
      }
      byte[] mat = new byte[8];
      // Derives the DES key from l with the same byte order as the static initializer.
      mat[0] = (byte) (l >>> 56);
      for (int i = 1; i < 8; i++)
         mat[i] = (byte) ((l << (i * 8)) >>> 56);
      DESKeySpec ks = new DESKeySpec(mat);
      SecretKey sk = ((SecretKeyFactory) objs[1]).generateSecret(ks);
      ((Cipher) objs[0]).init(2, sk, (IvParameterSpec) objs[2]);
      byte[] encrypted = crypted_strings[index].getBytes("ISO-8859-1");
      byte[] raw = ((Cipher) objs[0]).doFinal(encrypted);
      String out = toText(raw);
      // Caching means each index is decrypted once. Two threads racing on a null slot may both
      // decrypt it and write the same text.
      storage[index] = out;
    }
    return storage[index];
  } catch (Throwable t) {
    throw rethrowUnchecked(t);
  }
}

/**
 * Returns its argument unchanged, so callers throw the original exception.
 */
private static IllegalStateException wrapError(IllegalStateException t) {
    return t;
}

@SuppressWarnings ("unchecked")
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
  throw (T) throwable;
}

/**
 * Links call site slot 0 on first use, then invokes its target with the two arguments. A linkage
 * failure is stored in the slot and rethrown on every later call.
 */
private static String linkText0(int arg0,long arg1) {
    var cs = CallSiteLinkage.cells.get(0);
    if (null == cs) {
        try {
            cs = CallSiteLinkage.keep(0,CallSiteLinkage.site(bootstrapHandle(),MethodHandles.lookup(),"",textType()),null);
        } catch (LinkageError err) {
            cs = CallSiteLinkage.keep(0,null,err);
        }
    }
    try {
        var handle = cs.get();
        MethodHandle target = ((CallSite)handle).getTarget();
        // invokeExact requires the target type to be exactly (int, long)String, which
        // CallSiteLinkage.site verifies.
        return (String)((MethodHandle)target).invokeExact(arg0,arg1);
    } catch (Throwable ex$) {
        throw CallSiteLinkage.pass(ex$);
    }
}

/**
 * Finds a static method of this class with bootstrapSite's signature once, caching the handle or
 * the LinkageError in slot 1.
 */
private static MethodHandle bootstrapHandle() {
    var cl = CallSiteLinkage.cells.get(1);
    if (null == cl) {
        try {
            MethodHandle mh = MethodHandles.lookup().findStatic(ScoreEntry.class,"",bootstrapType());
            cl = CallSiteLinkage.keep(1,mh,null);
        } catch (ReflectiveOperationException err) {
            cl = CallSiteLinkage.keep(1,null,CallSiteLinkage.failure(err));
        } catch (LinkageError err) {
            cl = CallSiteLinkage.keep(1,null,err);
        }
    }
    return (MethodHandle)(cl.get());
}

private static MethodType bootstrapType() {
    Class<?>[] params = {MethodHandles.Lookup.class,String.class,MethodType.class,};
    return MethodType.methodType(java.lang.invoke.CallSite.class,params);
}

private static MethodType textType() {
    Class<?>[] params = {Integer.TYPE,Long.TYPE,};
    return MethodType.methodType(java.lang.String.class,params);
}

/**
 * Like bootstrapHandle, but matches bootstrapConstant's signature and caches in slot 2.
 */
private static MethodHandle factoryHandle() {
    var cl = CallSiteLinkage.cells.get(2);
    if (null == cl) {
        try {
            MethodHandle mh = MethodHandles.lookup().findStatic(ScoreEntry.class,"",factoryType());
            cl = CallSiteLinkage.keep(2,mh,null);
        } catch (ReflectiveOperationException err) {
            cl = CallSiteLinkage.keep(2,null,CallSiteLinkage.failure(err));
        } catch (LinkageError err) {
            cl = CallSiteLinkage.keep(2,null,err);
        }
    }
    return (MethodHandle)(cl.get());
}

/**
 * Holds one outcome per slot, either a value or a LinkageError. It has five slots: 0, 3 and 4 for
 * call sites, and 1 and 2 for handles.
 */
private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
    final Object value;
    final LinkageError error;

    static CallSiteLinkage keep(int n,Object value,LinkageError error) {
        CallSiteLinkage link = new CallSiteLinkage(value,error);
        // compareAndSet keeps the first stored result when threads race. Each caller then returns
        // whatever the slot holds.
        CallSiteLinkage.cells.compareAndSet(n,null,link);
        return CallSiteLinkage.cells.get(n);
    }

    CallSiteLinkage(Object value,LinkageError error) {
        this.value = value;
        this.error = error;
    }

    Object get() {
        if (null != error) {
            throw error;
        }
        return value;
    }

    /**
     * Invokes a bootstrap handle and accepts the result only if it is a CallSite whose target type
     * equals the requested type at args[2]. Errors pass through, and other throwables become
     * BootstrapMethodError.
     */
    static Object site(MethodHandle handle,Object ... args) {
        try {
            Object value = handle.invokeWithArguments(args);
            if (!(value instanceof CallSite)) {
                throw new ClassCastException();
            }
            MethodType type = ((CallSite)value).getTarget().type();
            if (!type.equals(args[2])) {
                throw new WrongMethodTypeException();
            }
            return value;
        } catch (Error err) {
            throw err;
        } catch (Throwable ex) {
            throw new BootstrapMethodError(ex);
        }
    }

    static Object constant(MethodHandle handle,Object ... args) {
        try {
            if ((handle.type().parameterCount() < 2) || (handle.type().parameterType(0) != MethodHandles.Lookup.class)) {
                throw new BootstrapMethodError();
            }
            // Requires a handle whose first parameter is a Lookup and that has at least two
            // parameters. The result is cast through identity to the class given as args[2].
            return MethodHandles.identity((Class)(args[2])).invoke(handle.invokeWithArguments(args));
        } catch (Error err) {
            throw err;
        } catch (Throwable ex) {
            throw new BootstrapMethodError(ex);
        }
    }

    /**
     * Maps reflective exceptions to the matching LinkageError subtypes, defaulting to
     * IncompatibleClassChangeError. The original cause, or the exception itself, is attached as
     * the cause.
     */
    static LinkageError failure(ReflectiveOperationException ex) {
        if (ex.getCause() instanceof LinkageError) {
            return (LinkageError)(ex.getCause());
        }
        LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
        if (ex instanceof IllegalAccessException) {
            err = new IllegalAccessError(ex.getMessage());
        }
        if (ex instanceof NoSuchMethodException) {
            err = new NoSuchMethodError(ex.getMessage());
        }
        if (ex instanceof NoSuchFieldException) {
            err = new NoSuchFieldError(ex.getMessage());
        }
        err.initCause((null == ex.getCause()) ? ex : ex.getCause());
        return err;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
        throw (T)ex;
    }
}

/**
 * Same as linkText0, using slot 3.
 */
private static String linkText1(int arg0,long arg1) {
    var cs = CallSiteLinkage.cells.get(3);
    if (null == cs) {
        try {
            cs = CallSiteLinkage.keep(3,CallSiteLinkage.site(bootstrapHandle(),MethodHandles.lookup(),"",textType()),null);
        } catch (LinkageError err) {
            cs = CallSiteLinkage.keep(3,null,err);
        }
    }
    try {
        var handle = cs.get();
        MethodHandle target = ((CallSite)handle).getTarget();
        return (String)((MethodHandle)target).invokeExact(arg0,arg1);
    } catch (Throwable ex$) {
        throw CallSiteLinkage.pass(ex$);
    }
}

/**
 * Same as linkText0, using slot 4.
 */
private static String linkText2(int arg0,long arg1) {
    var cs = CallSiteLinkage.cells.get(4);
    if (null == cs) {
        try {
            cs = CallSiteLinkage.keep(4,CallSiteLinkage.site(bootstrapHandle(),MethodHandles.lookup(),"",textType()),null);
        } catch (LinkageError err) {
            cs = CallSiteLinkage.keep(4,null,err);
        }
    }
    try {
        var handle = cs.get();
        MethodHandle target = ((CallSite)handle).getTarget();
        return (String)((MethodHandle)target).invokeExact(arg0,arg1);
    } catch (Throwable ex$) {
        throw CallSiteLinkage.pass(ex$);
    }
}

/**
 * Matches bootstrapConstant's parameters: a lookup, a mutable call site, a name and the collected
 * arguments.
 */
private static MethodType factoryType() {
    Class<?>[] cts = {MethodHandles.Lookup.class,
                    java.lang.invoke.MutableCallSite.class,
                    java.lang.String.class,
                    java.lang.Object[].class};
    return MethodType.methodType(Object.class,cts);
}

}
