/*
 * Holds a rotation as an axis (a, b, c) and an angle d, all doubles. It can be set from another
 * instance, from an array, from fields read as quaternion components, or from nine fields read as
 * a 3x3 matrix. Matrix inputs all go through one nine-argument routine and quaternion inputs
 * through another, and neither normalizes the axis. The separators used by toString come from an
 * encrypted string table: the static block decrypts the table into f. Each separator is fetched
 * through a lazily linked call site that decrypts its slot once, caches it in g, and then relinks
 * to a constant. Linkage$ records each linked handle, site or linking error in a shared array, so
 * later calls reuse it.
 */
package javax.vecmath;

import app.strings.Bootstrap3;
import app.strings.PayloadException;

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

public class a implements Serializable {
   // Seed for the string table keys, computed when the class loads
   private static final long e = Bootstrap3.forClass(0xd7657fac302b1c98L ^ 0xb50ce82bbb979434L,
         0xd67eafbeef321c71L ^ 0x3a3ebe5086832058L, MethodHandles.lookup().lookupClass())
         .deriveKey(0x7168c24c9796d8d0L ^ 0x7168a658febddc5dL);
   /**
    * Decrypted strings cached by slot; a null entry means the slot has not been looked up yet.
    */
   private static final String g[];
   /**
    * Encrypted string table filled by the static block; entries are decrypted on demand by a(int,
    * long).
    */
   private static final String f[];
   /**
    * Components a, b and c form the rotation axis and d is the angle in radians, as produced by
    * the atan2-based conversions below.
    */
   public double a;
   public double b;
   public double c;
   public double d;
   // Per-thread cipher, key factory and IV used by the string decryption
   private static final Map h = new HashMap(13);

   // Decrypts the packed string table; each chunk after the first is prefixed by its length
   static {
      try {
         // The eight key bytes are taken from key2 most significant byte first, so key3[0] is bits
         // 63..56 and key3[7] is bits 7..0.
         long key2 = e ^ (0x8e9ac9d7031f3fe3L ^ 0x8e9ae3dba6dffcddL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         byte[] key3 = new byte[8];

         key3[0] = (byte)((int)(key2 >>> 56));
         for (int index = 1; index < 8; index++) {
            key3[index] = (byte)((int)(key2 << index * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key3)), new IvParameterSpec(new byte[8]));
         String st = "";

         String strings[] = new String[2];
         int count = 0;
         int chunk = 16;
         // pos starts at -1 so the increment at the top of the loop puts the first chunk at index
         // 0; later increments step past the one-character length prefix. For example, the first
         // chunk spans 0..15, the character at 16 gives the next length n, and the next chunk
         // spans 17..16+n.
         int pos = -1;
         while (true) {
            pos++;
            strings[count++] = a(cipher.doFinal(st.substring(pos, pos + chunk).getBytes("ISO-8859-1"))).intern();
            if ((pos += chunk) >= st.length()) {
               break;
            }
            chunk = st.charAt(pos);
         }

         f = strings;
         // Each cache slot stays null until the first lookup of that slot fills it.
         g = new String[2];
      }
      catch (Throwable ex) {
         throw rethrow$(ex);
      }
   }

   /**
    * The default is a zero angle about the unit z axis (0, 0, 1).
    */
   public a() {
      this.a = 0.0;
      this.b = 0.0;
      this.c = 1.0;
      this.d = 0.0;
   }

   public a(a other) {
      this.a(other);
   }

   public a(b source) {
      this.a(source);
   }

   /**
    * Only the three fields a, b and c of point are read; the angle comes from the separate
    * argument.
    */
   public a(P point, double angle) {
      this.a = point.a;
      this.b = point.b;
      this.c = point.c;
      this.d = angle;
   }

   public a(double x, double y, double z, double angle) {
      this.a(x, y, z, angle);
   }

   /**
    * Reads v[0]..v[3], so the array must hold at least four entries.
    */
   public a(double v[]) {
      this.a(v);
   }

   // When F.r() yields a table, only the first component's comparison decides the result
   public boolean a(a other, double epsilon) {
      long key2 = e ^ (0x459b934c768f095L ^ 0x459a8bebdac1c0eL);

      String strings[] = F.r();

      double diff = Math.abs(other.a - this.a);
      // cpResult encodes how diff compares with epsilon: -1 below, 0 equal, 1 above. A NaN
      // difference fails both tests and counts as above.
      byte cpResult = diff < epsilon ? (byte)-1 : (diff == epsilon ? (byte)0 : 1);

      // With no table, every component must lie within epsilon inclusive. With epsilon 0.1,
      // differences of 0.05 and 0.1 pass, while 0.11 returns false at once.
      if (strings == null) {
         if (cpResult > 0) {
            return false;
         }
         diff = Math.abs(other.b - this.b);
         cpResult = diff < epsilon ? (byte)-1 : (diff == epsilon ? (byte)0 : 1);
         if (cpResult > 0) {
            return false;
         }
         diff = Math.abs(other.c - this.c);
         cpResult = diff < epsilon ? (byte)-1 : (diff == epsilon ? (byte)0 : 1);
         if (cpResult > 0) {
            return false;
         }
         diff = Math.abs(other.d - this.d);
         cpResult = diff < epsilon ? (byte)-1 : (diff == epsilon ? (byte)0 : 1);
         if (cpResult > 0) {
            return false;
         }
         // All four components passed, so 1 makes the final bit test return true.
         cpResult = 1;
      }
      // Bit 0 is set for -1 (all bits set) and for 1, and clear only for 0.
      return (cpResult & 1) != 0;
   }

   public boolean a_3(a other) {
      long key2 = e ^ (0xc6ff1fd95b415af4L ^ 0xc6ff55f6952c7851L);

      // Comparison uses ==, so a NaN component never matches while 0.0 and -0.0 do.
      return other != null && this.a == other.a && this.b == other.b && this.c == other.c && this.d == other.d;
   }

   @Override
   public int hashCode() {
      long bitsA = Double.doubleToLongBits(this.a);
      long bitsB = Double.doubleToLongBits(this.b);
      long bitsC = Double.doubleToLongBits(this.c);
      long bitsD = Double.doubleToLongBits(this.d);
      // Each component's bits are XORed with their own arithmetic right shift by 32, the four
      // results are XORed together, and the int cast keeps the low 32 bits.
      return (int)(bitsA ^ bitsA >> 32 ^ bitsB ^ bitsB >> 32 ^ bitsC ^ bitsC >> 32 ^ bitsD ^ bitsD >> 32);
   }

   public final void a(i matrix) {
      // Passes fields a through i in order; the conversion reads them as three rows of three, with
      // a, e and i on the diagonal.
      this.a(matrix.a, matrix.b, matrix.c, matrix.d, matrix.e, matrix.f, matrix.g, matrix.h, matrix.i);
   }

   public final void a(b source) {
      this.a = source.a;
      this.b = source.b;
      this.c = source.c;
      this.d = source.d;
   }

   public final void a(a other) {
      this.a = other.a;
      this.b = other.b;
      this.c = other.c;
      this.d = other.d;
   }

   public final void a(double x, double y, double z, double angle) {
      this.a = x;
      this.b = y;
      this.c = z;
      this.d = angle;
   }

   public final void a(double v[]) {
      this.a = v[0];
      this.b = v[1];
      this.c = v[2];
      this.d = v[3];
   }

   // Axis from the quaternion's vector part, angle from its length and scalar part
   private void b(double x, double y, double z, double w) {
      // For a unit quaternion, mag is sin(angle/2) and w is cos(angle/2), so 2·atan2 recovers the
      // angle: (0, 0, 0.7071, 0.7071) gives π/2. The axis keeps the raw vector part. A zero vector
      // part gives axis (0, 0, 0), with angle 0 for positive w and 2π for negative w.
      double mag = Math.sqrt(x * x + y * y + z * z);
      this.d = 2.0 * Math.atan2(mag, w);
      this.a = x;
      this.b = y;
      this.c = z;
   }

   // Axis from the antisymmetric part of the rotation matrix, angle from its trace
   private void a(double m1, double m2, double m3, double m4, double m5, double m6, double m7, double m8, double m9) {
      double s = 0.5;
      // sqrt holds cos(angle), computed from the trace as (m1 + m5 + m9 - 1) / 2.
      double sqrt = (m1 + m5 + m9 - 1.0) * s;
      // The antisymmetric differences give an axis of length 2·sin(angle), so these fields must be
      // set before d is derived from them.
      this.a = m8 - m6;
      this.b = m3 - m7;
      this.c = m4 - m2;
      double d = this.a * this.a + this.b * this.b + this.c * this.c;
      s = 0.5 * Math.sqrt(d);
      // For a quarter turn about z (m1=0, m2=-1, m4=1, m5=0, m9=1, other entries 0): cosine term
      // 0, axis (0, 0, 2), s = 1, angle atan2(1, 0) = π/2. The identity matrix gives axis (0, 0,
      // 0) and angle 0.
      this.d = Math.atan2(s, sqrt);
   }

   public final void a(v source) {
      this.b(source.a, source.b, source.c, source.d);
   }

   public final void a(w source) {
      this.b(source.a, source.b, source.c, source.d);
   }

   public final void a(l matrix) {
      // Takes fields a, b, c, e, f, g, i, j, k as the nine entries, skipping d and h.
      this.a(matrix.a, matrix.b, matrix.c, matrix.e, matrix.f, matrix.g, matrix.i, matrix.j, matrix.k);
   }

   public final void a(j matrix) {
      this.a(matrix.a, matrix.b, matrix.c, matrix.d, matrix.e, matrix.f, matrix.g, matrix.h, matrix.i);
   }

   public final void a(k matrix) {
      this.a(matrix.a, matrix.b, matrix.c, matrix.e, matrix.f, matrix.g, matrix.i, matrix.j, matrix.k);
   }

   public final void a(P point, double angle) {
      this.a = point.a;
      this.b = point.b;
      this.c = point.c;
      this.d = angle;
   }

   public final void b(double v[]) {
      // Writes v[0]..v[3], so v needs at least four entries.
      v[0] = this.a;
      v[1] = this.b;
      v[2] = this.c;
      v[3] = this.d;
   }

   @Override
   public boolean equals(Object o) {
      long key2 = e ^ (0x753b20a644e10fbaL ^ 0x753b4bc309af61c6L);
      // Instances of a or any subclass are compared by exact component equality; everything else,
      // including null, is unequal.
      if (o != null && o instanceof a) {
         return this.a_3((a)o);
      }
      return false;
   }

   @Override
   public String toString() {
      long key2 = e ^ (0x8c20494b18f171f5L ^ 0x8c206b1c5b3f64f9L);

      // Each site$ call returns the separator placed between two components. It passes an int slot
      // selector and a long key mixed with this method's key2.
      return "(" + this.a + site$0(-663050562 ^ -663056715, 0x87a1fc6c7e7c1e86L ^ 0xf7887c21d753b828L ^ key2)
            + this.b + site$1(1587073896 ^ 1587065088, 0x42d7fdc98ed0ad4fL ^ 0x35b46bd1a8d24183L ^ key2)
            + this.c + site$2(518323642 ^ 518299602, 0x3c134e62397382f2L ^ 0x4b70d87a1f716e3eL ^ key2)
            + this.d + ")";
   }

   // Decrypts the string in the slot selected by id and key, caching the result
   private static String a(int id, long key2) {
      try {
         // Mixing the low 15 bits of key2 and a constant into id selects the slot in f and g. An
         // id outside the table throws ArrayIndexOutOfBoundsException, which propagates through
         // rethrow$.
         id ^= (int)(key2 & 0x7FFF) ^ 738;

         if (g[id] == null) {
            Object o[];
            try {
               // Cipher objects are kept per thread, keyed by thread id, because a Cipher holds
               // state between init and doFinal.
               Long threadId = Thread.currentThread().getId();
               if ((o = (Object[])h.get(threadId)) == null) {
                  o = new Object[3];
                  o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  o[1] = SecretKeyFactory.getInstance("DES");
                  o[2] = new IvParameterSpec(new byte[8]);
                  h.put(threadId, o);
               }
            }
            catch (Exception ex) {
               throw new RuntimeException("javax/vecmath/a", ex);
            }
            byte[] key3 = new byte[8];

            // Same byte order as the static block: the most significant byte of key2 comes first.
            key3[0] = (byte)((int)(key2 >>> 56));
            for (int index = 1; index < 8; index++) {
               key3[index] = (byte)((int)(key2 << index * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(key3);
            SecretKey secretKey = ((SecretKeyFactory)o[1]).generateSecret(keySpec);
            ((Cipher)o[0]).init(2, secretKey, (IvParameterSpec)o[2]);
            byte[] key4 = f[id].getBytes("ISO-8859-1");

            // Decryption and decoding run only on the first lookup of a slot; later calls return
            // the cached string.
            g[id] = a(((Cipher)o[0]).doFinal(key4));
         }

         return g[id];
      }
      catch (Throwable ex) {
         throw rethrow$(ex);
      }
   }

   // Decodes one-, two- and three-byte character sequences
   private static String a(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int pos = 0;
      while (pos < length) {
         int lead;
         // Lead bytes below 0xC0, including 0x80..0xBF, are copied as a single char.
         if ((lead = 0xFF & bytes[pos]) < 0xC0) {
            chars[count++] = (char)lead;
         }
         else if (lead < 0xE0) {
            // Two-byte form: the five low bits of the lead and six bits of the next byte. For
            // example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            char high = (char)((char)(lead & 0x1F) << 6);
            pos++;
            chars[count++] = (char)(high | (char)(bytes[pos] & 0x3F));
         }
         else if (pos < length - 2) {
            // Three-byte form, used only when two more bytes follow; otherwise the lead byte is
            // dropped. The char is built from the four low bits of the lead and six bits from each
            // following byte.
            char high = (char)((char)(lead & 0x0F) << 12);
            pos++;
            char mid = (char)(high | (char)(bytes[pos] & 0x3F) << 6);
            pos++;
            chars[count++] = (char)(mid | (char)(bytes[pos] & 0x3F));
         }
         pos++;
      }
      // Each char consumes at least one byte, so count never exceeds the array length.
      return new String(chars, 0, count);
   }

   // Bootstrap for the string call sites
   private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with the collecting handle as its target, and the first invocation
      // replaces it.
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers the site's arguments into an Object[], and insertArguments fixes
         // lookup, site and name in front. explicitCastArguments then adapts the result back to
         // the site's own type.
         MethodHandle handle = handle$0().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      }
      catch (Exception ex) {
         throw new RuntimeException("javax/vecmath/a" + " : " + name + " : " + type.toString(), ex);
      }
      return site;
   }

   // First call on a site: decrypts the string and relinks the site to a constant
   private static Object a(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the slot selector and the key, in that order, as a boxed Integer and Long.
      String value = a(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant accept and ignore the int and long, so later calls on
      // this site return value without decrypting.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   private static PayloadException a(PayloadException ex) {
      return ex;
   }

   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // The unchecked cast lets any Throwable, checked or not, propagate without being declared.
      // The RuntimeException return type lets callers write throw rethrow$(ex).
      throw (T) thrown;
   }

   private static MethodHandle handle$0() {
      // Cell 0 caches the bootstrap target handle, or the error from looking it up, which get()
      // then rethrows on every call.
      Linkage$ linked = Linkage$.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage$.keep(0, MethodHandles.lookup().findStatic(a.class, "", type$0()), null);
         }
         catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(0, null, Linkage$.failure(error));
         }
         catch (LinkageError error) {
            linked = Linkage$.keep(0, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType type$0() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String site$0(int p0, long p1) {
      // Cell 1 holds this site. Cells 3 and 4 serve site$1 and site$2, and cell 2 holds the
      // bootstrap handle from handle$1.
      Linkage$ linked = Linkage$.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage$.keep(1, Linkage$.site(handle$1(), MethodHandles.lookup(), "", type$2()), null);
         }
         catch (LinkageError error) {
            linked = Linkage$.keep(1, null, error);
         }
      }
      try {
         // invokeExact requires the static types (int, long) returning String to match the site's
         // type from type$2 exactly.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      }
      catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   private static MethodHandle handle$1() {
      Linkage$ linked = Linkage$.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage$.keep(2, MethodHandles.lookup().findStatic(a.class, "", type$1()), null);
         }
         catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(2, null, Linkage$.failure(error));
         }
         catch (LinkageError error) {
            linked = Linkage$.keep(2, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType type$1() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType type$2() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String site$1(int p0, long p1) {
      Linkage$ linked = Linkage$.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage$.keep(3, Linkage$.site(handle$1(), MethodHandles.lookup(), "", type$2()), null);
         }
         catch (LinkageError error) {
            linked = Linkage$.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      }
      catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   private static String site$2(int p0, long p1) {
      Linkage$ linked = Linkage$.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage$.keep(4, Linkage$.site(handle$1(), MethodHandles.lookup(), "", type$2()), null);
         }
         catch (LinkageError error) {
            linked = Linkage$.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      }
      catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   // Caches each linked handle or call site, or the error raised while linking it
   private static final class Linkage$ {
      /**
       * Five cells: 0 and 2 hold method handles, and 1, 3 and 4 hold call sites.
       */
      static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      Linkage$(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage$ keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result, so threads racing to link the same cell
         // all return the same entry.
         cells.compareAndSet(cell, null, new Linkage$(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            // A failed link is recorded once, and its error is rethrown on each later call.
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType; a site whose target has any other type is
            // rejected.
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         }
         catch (Error error) {
            // Errors pass through unchanged; any other throwable is wrapped in a
            // BootstrapMethodError.
            throw error;
         }
         catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take a Lookup first and have at least two parameters.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // identity of the class in arguments[2] casts the bootstrap's result to that type.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         // IncompatibleClassChangeError is the fallback; the checks below replace it with the
         // matching error for access, missing-method and missing-field failures.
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
         // The cause is the reflective exception's own cause when it has one, and otherwise the
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Same unchecked rethrow as rethrow$, applied to failures from invoking a linked site.
         throw (T)thrown;
      }
   }
}
