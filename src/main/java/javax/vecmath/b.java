/*
 * Holds a rotation as an axis (a, b, c) and an angle d in floats. Setters copy from arrays, from
 * other instances, from objects read as nine matrix entries, or from four-component objects whose
 * angle is derived with atan2. Equality compares components either exactly or within a tolerance.
 * toString fetches its separator text through lazily linked call sites: each site$ method links
 * once through a bootstrap that resolves the text with a(int, long) and then pins it as a
 * constant. That text is DES-decrypted from chunks unpacked in the static initializer.
 */
package javax.vecmath;

import app.strings.Bootstrap3;

import java.io.Serializable;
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

public class b implements Serializable
{
  public float a;
  public float b;
  public float c;
  public float d;
  /**
   * Maps a thread id to that thread's cipher, key factory and zero IV, so a(int, long) builds them
   * once per thread and reuses them.
   */
  private static final Map<Long, Object[]> h;

  /**
   * Caches resolved strings by slot; a slot stays null until a(int, long) first fills it.
   */
  private static final String[] g;
  /**
   * Base value that toString and the static initializer each XOR with their own constant to get
   * their key.
   */
  private static final long e = Bootstrap3.create(0xb8b61d5fafa2833L ^ 0x3421bb4ce7b4ae1fL, 0x1bf736f83d3ec88fL ^ 0x3135af1714f41f2aL, MethodHandles.lookup().lookupClass()).scale(0x152d38c53f70b719L ^ 0x152dbd8ca1953f2bL);

  /**
   * Raw chunks unpacked by the static initializer, indexed by the same slot numbers as g.
   */
  private static final String[] f;

  @Override
  public int hashCode()
  {
    // XORs the raw bit patterns of all four fields, so two instances whose components are permuted
    // get the same hash.
    return Float.floatToIntBits(this.a) ^ Float.floatToIntBits(this.b) ^ Float.floatToIntBits(this.c) ^ Float.floatToIntBits(this.d);
  }

  /**
   * Reads q[0] to q[3] in order; a shorter array sets the leading fields and then throws
   * ArrayIndexOutOfBoundsException.
   */
  public final void a(float[] q)
  {
    this.a = q[0];
    this.b = q[1];
    this.c = q[2];
    this.d = q[3];
  }

  public final void b(float[] q)
  {
    q[0] = this.a;
    q[1] = this.b;
    q[2] = this.c;
    q[3] = this.d;
  }

  public final void a_3(b q)
  {
    this.a = q.a;
    this.b = q.b;
    this.c = q.c;
    this.d = q.d;
  }

  public final void a(i m)
  {
    // Passes all nine fields, a through i, in order as m00 through m22.
    a(m.a, m.b, m.c, m.d, m.e, m.f, m.g, m.h, m.i);
  }

  public final void a(j m)
  {
    a(m.a, m.b, m.c, m.d, m.e, m.f, m.g, m.h, m.i);
  }

  /**
   * Narrows each of the four source fields with a float cast, so precision beyond float is lost.
   */
  public final void a(a source)
  {
    this.a = (float)source.a;
    this.b = (float)source.b;
    this.c = (float)source.c;
    this.d = (float)source.d;
  }

  public final void a(w q)
  {
    // Widens to double and derives the angle the same way the v overload does, instead of copying
    // the fourth field.
    a((double)q.a, (double)q.b, (double)q.c, (double)q.d);
  }

  public final void a(float x, float y, float z, float angle)
  {
    this.a = x;
    this.b = y;
    this.c = z;
    this.d = angle;
  }

  public final void a(k mtx)
  {
    // Skips fields d and h and passes the other nine in order as m00 through m22.
    a(mtx.a, mtx.b, mtx.c, mtx.e, mtx.f, mtx.g, mtx.i, mtx.j, mtx.k);
  }

  public final void a(l mtx)
  {
    a(mtx.a, mtx.b, mtx.c, mtx.e, mtx.f, mtx.g, mtx.i, mtx.j, mtx.k);
  }

  public final void a(Q q1, float d)
  {
    this.a = q1.a;
    this.b = q1.b;
    this.c = q1.c;
    this.d = d;
  }

  public final void a(v p)
  {
    a(p.a, p.b, p.c, p.d);
  }

  private void a(double x, double y, double z, double s)
  {
    // Uses the fourth value as the scalar part, with angle = 2·atan2(|xyz|, s); the axis is stored
    // unnormalized. Example: x=y=0, z=s=0.7071 gives 2·atan2(0.7071, 0.7071) = π/2 with axis (0,
    // 0, 0.7071).
    this.d = ((float)(2.0D * Math.atan2(Math.sqrt(x * x + y * y + z * z), s)));
    this.a = (float)x;
    this.b = (float)y;
    this.c = (float)z;
  }

  private void a(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22)
  {
    double tr = m00 + m11 + m22;
    // For a rotation matrix, (trace − 1) / 2 is the cosine of the angle.
    double s = 0.5D * (tr - 1.0D);

    // The antisymmetric differences give an axis of length 2·sin(angle). The atan2 below halves
    // that length to get the sine. It reads the float-cast fields just stored, so this order
    // matters.
    this.a = ((float)(m21 - m12));
    this.b = ((float)(m02 - m20));
    this.c = ((float)(m10 - m01));
    // Example: a 90° turn about z has m01=−1 and m10=1 with trace 1, so s=0, the axis is (0, 0,
    // 2), and atan2(1, 0) = π/2. The identity gives axis zero and angle 0.
    this.d = ((float)Math.atan2(0.5D * Math.sqrt(this.a * this.a + this.b * this.b + this.c * this.c), s));
  }

  @Override
  public boolean equals(Object q1)
  {
    return (q1 instanceof b) && (a((b)q1));
  }

  public boolean a(b q1)
  {
    // Exact float comparison, so a NaN in any field makes this false even against the same
    // instance.
    return (q1 != null) && (this.a == q1.a) && (this.b == q1.b) && (this.c == q1.c) && (this.d == q1.d);
  }

  public boolean a(b q1, float epsilon)
  {
    String[] flags = F.r();
    float diff = Math.abs(q1.a - this.a);
    // The result is −1, 0 or 1 for below, equal to or above epsilon. The checks below reject only
    // 1, so a difference equal to epsilon still passes, and a NaN difference fails.
    int cmp = diff < epsilon ? -1 : diff == epsilon ? 0 : 1;
    // when F.r() yields a value, only the first component is looked at
    if (flags != null) {
      return (cmp & 1) != 0;
    }
    if (cmp > 0) {
      return false;
    }
    diff = Math.abs(q1.b - this.b);
    cmp = diff < epsilon ? -1 : diff == epsilon ? 0 : 1;
    if (cmp > 0) {
      return false;
    }
    diff = Math.abs(q1.c - this.c);
    cmp = diff < epsilon ? -1 : diff == epsilon ? 0 : 1;
    if (cmp > 0) {
      return false;
    }
    diff = Math.abs(q1.d - this.d);
    cmp = diff < epsilon ? -1 : diff == epsilon ? 0 : 1;
    if (cmp > 0) {
      return false;
    }
    return true;
  }

  public b()
  {
    // The default is angle 0 about the z axis (0, 0, 1).
    this.a = 0.0F;
    this.b = 0.0F;
    this.c = 1.0F;
    this.d = 0.0F;
  }

  public b(float x, float y, float z, float angle)
  {
    a(x, y, z, angle);
  }

  public b(float[] q)
  {
    a(q);
  }

  public b(b q1)
  {
    a_3(q1);
  }

  public b(a source)
  {
    a(source);
  }

  public b(Q q1, float d)
  {
    this.a = q1.a;
    this.b = q1.b;
    this.c = q1.c;
    this.d = d;
  }

  @Override
  public String toString()
  {
    // Derives the key once and shares it among the three separator lookups; each lookup XORs it
    // again with its own constant.
    long key = e ^ (0xabde1d9954dd92bfL ^ 0xabde1182fd37382dL);

    return "(" + this.a + site$0(-1180522908 ^ -1180511969, 0x8be9ae85c3ee46abL ^ 0xb332ccb53fc4936bL ^ key) + this.b
        + site$1(-136450757 ^ -136447267, 0xb715fda80eeb3f9L ^ 0x175b11c10dcc06a5L ^ key) + this.c
        + site$2(-993227926 ^ -993223540, 0x5a7c9926a0b930a5L ^ 0x4656d73d2d9b85f9L ^ key) + this.d + ")";
  }

  private static String site$0(int index, long key)
  {
    // Slot 0 holds this site's linkage. Once set, a failed link rethrows the same stored error on
    // every call rather than retrying.
    Linkage$ linked = Linkage$.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage$.keep(0, Linkage$.site(handle$0(),
          MethodHandles.lookup(), "", type$1()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the exact (int, long) to String shape that type$1 declares, which is why
      // the cast to String stays.
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw Linkage$.pass(t);
    }
  }

  private static MethodHandle handle$0()
  {
    Linkage$ fc = Linkage$.cells.get(1);
    if (fc == null) {
      try {
        // Slot 1 caches the handle for the static method with type$0's bootstrap shape. A
        // reflective failure is stored as the matching LinkageError.
        fc = Linkage$.keep(1, MethodHandles.lookup().findStatic(b.class, "",
          type$0()), null);
      }
      catch (ReflectiveOperationException error)
      {
        fc = Linkage$.keep(1, null, Linkage$.failure(error));
      } catch (LinkageError error) {
        fc = Linkage$.keep(1, null, error);
      }
    }

    return (MethodHandle)fc.get();
  }

  private static MethodType type$0()
  {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType type$1()
  {
    Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
    return MethodType.methodType(String.class, parameters);
  }

  private static String a(int proxy_index, long seed)
  {
    try
    {
      // Recovers the real slot by XORing the passed index with masked low bits of seed and a fixed
      // constant, so a caller must pass a matching pair.
      proxy_index ^= (int)(seed & (0xbc3447b275921d53L ^ 0xbc3447b2759262acL)) ^ (1406833562 ^ 1406837116);
      if (g[proxy_index] == null)
      {
        Object[] tuple;
        try {
          Long threadId = Long.valueOf(Thread.currentThread().getId());
          if ((tuple = h.get(threadId)) == null) {
            tuple = new Object[3];
            tuple[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            tuple[1] = SecretKeyFactory.getInstance("DES");
            tuple[2] = new IvParameterSpec(new byte[8]);
            h.put(threadId, tuple);
          }
        } catch (Exception ex) {
          throw new RuntimeException("javax/vecmath/b", ex);
        }

        Cipher cipher = (Cipher)tuple[0];
        SecretKeyFactory factory = (SecretKeyFactory)tuple[1];
        IvParameterSpec ivParameterSpec = (IvParameterSpec)tuple[2];

        byte[] key = new byte[8];
        // Spreads seed into 8 key bytes, most significant first. For example, 0x0102030405060708
        // gives bytes 01 through 08.
        key[0] = ((byte)(int)(seed >>> 56));
        for (int i = 1; i < 8; i++) {
          key[i] = ((byte)(int)(seed << i * 8 >>> 56));
        }

        DESKeySpec spec = new DESKeySpec(key);
        SecretKey sk = factory.generateSecret(spec);
        // Mode 2 is Cipher.DECRYPT_MODE. Re-initializing here resets the cached per-thread cipher
        // for the new key.
        cipher.init(2, sk, ivParameterSpec);

        // ISO-8859-1 maps each char 0–255 to one byte, so the chunk's bytes come back unchanged.
        byte[] str = f[proxy_index].getBytes("ISO-8859-1");
        g[proxy_index] = a(cipher.doFinal(str));
      }
      return g[proxy_index];
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  private static String a(byte[] bytes)
  {
    int k = 0;
    int len = bytes.length;
    char[] chars = new char[len];

    int i = 0;
    while (i < len) {
      int x = 0xFF & bytes[i];
      // Decodes a UTF-8-style byte stream. Bytes below 192 map straight to chars, and a 192–223
      // lead byte takes one continuation byte. Example: C3 A9 gives (3<<6)|0x29 = 0xE9.
      if (x < 192) {
        chars[(k++)] = ((char)x);
      } else if (x < 224) {
        char w = (char)(x & 0x1F);
        i++;
        int y = bytes[i];
        chars[(k++)] = ((char)(w << '\006' | y & 0x3F));
      } else if (i < len - 2) {
        char w = (char)(x & 0xF);
        i++;
        int y = bytes[i];
        int z = bytes[(++i)];
        chars[(k++)] = ((char)(w << '\f' | (y & 0x3F) << '\006' | z & 0x3F));
      }
      i++;
    }

    // k counts decoded chars, which can be fewer than the bytes, so only the first k are used.
    return new String(chars, 0, k);
  }

  static {
    try {
      h = new HashMap<>(13);
      long keySeed = e ^ (0xe02329c274f747a0L ^ 0xe0234f74b8ba02dbL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = 2;
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");

      byte[] key = new byte[8];
      key[0] = ((byte)(int)(keySeed >>> 56));
      for (int i = 1; i < 8; i++) {
        key[i] = ((byte)(int)(keySeed << i * 8 >>> 56));
      }

      DESKeySpec spec = new DESKeySpec(key);
      SecretKey sk = factory.generateSecret(spec);
      cipher.init(mode, sk, new IvParameterSpec(new byte[8]));
      String[] decoded = new String[2];
      int index = 0;
      String encoded = "";
      int length = encoded.length();
      // The first chunk is 16 chars long. Every later chunk is preceded by one char giving its
      // length, read after each chunk until ptr reaches the end.
      int size = 16; int ptr = -1;
      while (true) {
        ptr++;
        String chunk = encoded.substring(ptr, ptr + size);

        String str = a(cipher.doFinal(chunk.getBytes("ISO-8859-1")));
        // Interning lets equal decoded strings share one instance.
        decoded[(index++)] = str.intern();

        ptr += size;
        if (ptr >= length) break;
        size = encoded.charAt(ptr);
      }

      f = decoded;
      // Resolved strings start empty and are filled per slot on first use.
      g = new String[2];
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  private static String site$1(int index, long key)
  {
    // Same scheme as site$0 but in slot 2, so each separator site links on its own.
    Linkage$ linked = Linkage$.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage$.keep(2, Linkage$.site(handle$0(),
          MethodHandles.lookup(), "", type$1()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(2, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw Linkage$.pass(t);
    }
  }

  private static String site$2(int index, long key)
  {
    // Slot 3 holds the third separator site.
    Linkage$ linked = Linkage$.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage$.keep(3, Linkage$.site(handle$0(),
          MethodHandles.lookup(), "", type$1()), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(3, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw Linkage$.pass(t);
    }
  }

  private static MethodHandle handle$1()
  {
    // Slot 4 caches the handle of the static method shaped like type$2, which resolves a value and
    // relinks the site.
    Linkage$ fc = Linkage$.cells.get(4);
    if (fc == null) {
      try {
        fc = Linkage$.keep(4, MethodHandles.lookup().findStatic(b.class, "",
          type$2()), null);
      }
      catch (ReflectiveOperationException error)
      {
        fc = Linkage$.keep(4, null, Linkage$.failure(error));
      } catch (LinkageError error) {
        fc = Linkage$.keep(4, null, error);
      }
    }

    return (MethodHandle)fc.get();
  }

  private static MethodType type$2()
  {
    Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type)
  {
    MutableCallSite site = new MutableCallSite(type);
    try {
      // Collects the call's arguments, two here, into an Object[] as the last parameter.
      // insertArguments then supplies lookup, site and name in front.
      MethodHandle handle = handle$1().asCollector(Object[].class, type.parameterCount());
      Object[] prefix = new Object[3];
      prefix[0] = lookup;
      prefix[1] = site;
      prefix[2] = name;
      // explicitCastArguments adapts the Object return to String so the target matches the site
      // type exactly.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
    } catch (Exception ex) {
      // Wraps failures with the class name, the site name and the type to show which link failed.
      throw new RuntimeException(new StringBuilder().append("javax/vecmath/b").append(" : ").append(name)
          .append(" : ").append(type.toString()).toString(), ex);
    }
    return site;
  }

  private static Object a(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args)
  {
    // args holds the boxed int and long passed at the first call of the site.
    String value = a(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class<?>[] dropped = new Class<?>[2];
    dropped[0] = int.class;
    dropped[1] = long.class;
    // later calls return the resolved string directly
    site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
    return value;
  }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    // The unchecked generic cast lets any Throwable, checked ones included, propagate unchanged.
    // The RuntimeException return type lets callers write throw.
    throw (T)thrown;
  }

  private static final class Linkage$
  {
    /**
     * Five slots: 0, 2 and 3 hold call sites, and 1 and 4 hold method handles.
     */
    static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(5);
    final Object value;

    final LinkageError error;

    Linkage$(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    static Linkage$ keep(int position, Object value, LinkageError error)
    {
      // compareAndSet keeps only the first stored result, so racing threads all read back the same
      // value or error.
      cells.compareAndSet(position, null, new Linkage$(value, error));

      return cells.get(position);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }

      return this.value;
    }

    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T)throwable;
    }

    static Object site(MethodHandle handle, Object... args) {
      try {
        Object call = handle.invokeWithArguments(args);

        if (!(call instanceof CallSite)) {
          throw new ClassCastException();
        }

        // args[2] is the expected MethodType; a site whose target has another type is rejected.
        if (!((CallSite)call).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }

        return call;
      } catch (Error error) {
        throw error;
      } catch (Throwable t) {
        // Non-Error failures surface as BootstrapMethodError, while Errors pass through unchanged.
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle handle, Object... args)
    {
      try {
        if ((handle.type().parameterCount() < 2) || (handle.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }

        return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
      }
      catch (Error error)
      {
        throw error;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException exception)
    {
      // A LinkageError cause is returned as is. Otherwise the exception type picks
      // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
      // IncompatibleClassChangeError as the default.
      if ((exception.getCause() instanceof LinkageError)) {
        return (LinkageError)exception.getCause();
      }

      LinkageError result = new IncompatibleClassChangeError(exception.getMessage());

      if ((exception instanceof IllegalAccessException)) {
        result = new IllegalAccessError(exception.getMessage());
      }

      if ((exception instanceof NoSuchMethodException)) {
        result = new NoSuchMethodError(exception.getMessage());
      }

      if ((exception instanceof NoSuchFieldException)) {
        result = new NoSuchFieldError(exception.getMessage());
      }

      // Chains the original cause when there is one, otherwise the exception itself.
      result.initCause((exception.getCause() == null) ? exception : exception.getCause());

      return result;
    }
  }
}
