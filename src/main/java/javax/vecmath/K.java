/*
 * Holds a mutable vector of four public int components and provides in-place arithmetic on it:
 * setting, copying, adding, subtracting, scaling, negating, clamping and absolute value, plus
 * equality and hashing over all four components. Each component is computed only from the same
 * component of its inputs, so a vector may be passed as both source and target. The separators in
 * toString come through lazily linked call sites rather than literals. On first use, a site
 * decrypts a DES-encrypted string from table f, caches it in g, and rebinds itself to a constant.
 * Linkage$ keeps each resolved handle or site, or the linkage error, in an atomic cell that later
 * calls reuse.
 */
package javax.vecmath;

import app.strings.Bootstrap3;

import java.io.Serializable;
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

public abstract class K implements Serializable {
   /**
    * First component. Like b, c and d, it is public and changed directly by every operation, with
    * int arithmetic that wraps on overflow.
    */
   public int a;
   /**
    * Per-thread decryption state keyed by thread id. Each entry is {Cipher, SecretKeyFactory,
    * IvParameterSpec}, created on a thread's first cache miss in a(int, long).
    */
   private static final Map h;
   public int b;
   /**
    * Encrypted strings read from the packed text in the static block, indexed the same way as g.
    */
   private static final String[] f;
   private static boolean $assertionsOff;
   public int c;
   /**
    * Class-wide long from Bootstrap3, fixed at class initialisation. The static block XORs it with
    * a constant to form its DES key.
    */
   private static final long e = Bootstrap3.create(0x7bb1d225323ba1baL ^ 0x6c17ebf1a9102c9aL, 0x191503bd11d45644L ^ 0x15ee6d1aabbdfb62L, MethodHandles.lookup().lookupClass()).scale(0x91d154d44a46f8b4L ^ 0x91d15e95d31e1d87L);
   public int d;
   /**
    * Cache of decrypted strings, filled lazily by a(int, long). A null slot means the string at
    * that index has not been decrypted yet.
    */
   private static final String[] g;

   public final void a(int x, int y, int z, int w) {
      this.a = x;
      this.b = y;
      this.c = z;
      this.d = w;
   }

   /**
    * Sets this to source scaled by scale. For example, scale 2 and (1,-3,0,5) give (2,-6,0,10).
    */
   public final void a(int scale, K source) {
      this.a = scale * source.a;
      this.b = scale * source.b;
      this.c = scale * source.c;
      this.d = scale * source.d;
   }

   /**
    * Raises components below min, then lowers those above max. Because the upper clamp runs
    * second, min greater than max leaves every component at max: with min 5 and max 3, a 1 becomes
    * 5, then 3.
    */
   public final void a(int min, int max) {
      this.b(min);
      this.c(max);
   }

   @Override
   public String toString() {
      long seed = e ^ (0x2b537d10555854c8L ^ 0x2b5352c8c0aac711L);
      // Builds "(a" + separator + "b" + separator + "c" + separator + "d)". site$1 and site$2 get
      // the same id and key, so they resolve to the same cached string.
      return "(" + this.a + site$0(10751, 0x7601e0f0a624e4baL ^ seed) + this.b + site$1(27301, 0x4d491a56e38027e1L ^ seed) + this.c + site$2(27301, 0x4d491a56e38027e1L ^ seed) + this.d + ")";
   }

   /**
    * Component-wise sum. An int overflow wraps silently.
    */
   public final void a(K left, K right) {
      this.a = left.a + right.a;
      this.b = left.b + right.b;
      this.c = left.c + right.c;
      this.d = left.d + right.d;
   }

   public K() {
      this.a = 0;
      this.b = 0;
      this.c = 0;
      this.d = 0;
   }

   /**
    * Copies this into target, which is the reverse direction of a(K).
    */
   public final void b(K target) {
      target.a = this.a;
      target.b = this.b;
      target.c = this.c;
      target.d = this.d;
   }

   public final void c(K other) {
      this.a += other.a;
      this.b += other.b;
      this.c += other.c;
      this.d += other.d;
   }

   public K(K source) {
      this.a = source.a;
      this.b = source.b;
      this.c = source.c;
      this.d = source.d;
   }

   /**
    * Reads the first four elements. A shorter array throws ArrayIndexOutOfBoundsException, and any
    * extra elements are ignored.
    */
   public K(int[] values) {
      this.a = values[0];
      this.b = values[1];
      this.c = values[2];
      this.d = values[3];
   }

   /**
    * Negates in place. Integer.MIN_VALUE stays Integer.MIN_VALUE because its negation overflows.
    */
   public final void a() {
      this.a = -this.a;
      this.b = -this.b;
      this.c = -this.c;
      this.d = -this.d;
   }

   @Override
   public int hashCode() {
      // XOR of all four components, so equal vectors hash alike. Different vectors can collide:
      // (1,2,3,0) and (0,0,0,0) both give 0.
      return this.a ^ this.b ^ (this.c ^ this.d);
   }

   // Bootstrap for the string call sites: binds lookup, site and name in front of the collected arguments.
   private static CallSite a(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // The collector gathers the site's own arguments, an int id and a long key, into one
         // Object[]. This array becomes the last parameter of the linker a(Lookup,
         // MutableCallSite, String, Object[]).
         MethodHandle collector = handle$1().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         // explicitCastArguments adapts the linker's Object return to the site's declared type, so
         // the first invocation runs the linker and returns its String.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, leading), type));
      } catch (Exception ex) {
         throw new RuntimeException("javax/vecmath/K" + " : " + name + " : " + type.toString(), ex);
      }

      if ($assertionsOff) {
         throw null;
      }

      return site;
   }

   /**
    * Copies source, then caps every component at max.
    */
   public final void d(int max, K source) {
      this.a(source);
      this.c(max);
   }

   public final void a(K source) {
      this.a = source.a;
      this.b = source.b;
      this.c = source.c;
      this.d = source.d;
   }

   public K(int x, int y, int z, int w) {
      this.a = x;
      this.b = y;
      this.c = z;
      this.d = w;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String a(byte[] bytes) {
      // Number of chars produced so far. It can be smaller than bytes.length because multi-byte
      // sequences give one char each.
      int count = 0;
      char[] chars = new char[bytes.length];
      int pos = 0;

      for(int length = bytes.length; pos < length; ++pos) {
         int lead;
         // Lead bytes below 192 are copied as one char, which also covers the values 128 to 191.
         if ((lead = 255 & bytes[pos]) < 192) {
            chars[count++] = (char)lead;
            if ($assertionsOff) {
               throw null;
            }
         } else if (lead < 224) {
            char high = (char)((char)(lead & 31) << 6);
            ++pos;
            char combined = (char)(high | (char)(bytes[pos] & 63));
            chars[count++] = combined;
            if ($assertionsOff) {
               throw null;
            }
         } else if (pos < length - 2) {
            char high = (char)((char)(lead & 15) << 12);
            ++pos;
            char middle = (char)(high | (char)(bytes[pos] & 63) << 6);
            ++pos;
            char combined = (char)(middle | (char)(bytes[pos] & 63));
            chars[count++] = combined;
         }

         if ($assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Sets this to scale times source plus offset. For example, scale 3, source (1,1,1,1) and
    * offset (0,1,2,3) give (3,4,5,6).
    */
   public final void a(int scale, K source, K offset) {
      this.a = scale * source.a + offset.a;
      this.b = scale * source.b + offset.b;
      this.c = scale * source.c + offset.c;
      this.d = scale * source.d + offset.d;
   }

   public final void b() {
      long seed = e ^ (0x1a84964e4596370cL ^ 0x1a84b0c0f551c056L);
      // The result of F.r() selects the branch. When it is null, every negative component is
      // negated, which turns this into its component-wise absolute value. Integer.MIN_VALUE stays
      // negative.
      String[] table = F.r();
      if (table == null) {
         if ((double)this.a < 0.0D) {
            this.a = -this.a;
            if ($assertionsOff) {
               throw null;
            }
         }

         if ((double)this.b < 0.0D) {
            this.b = -this.b;
            if ($assertionsOff) {
               throw null;
            }
         }

         if ((double)this.c < 0.0D) {
            this.c = -this.c;
            if ($assertionsOff) {
               throw null;
            }
         }

         if ((double)this.d < 0.0D) {
            this.d = -this.d;
         }
      } else if ((double)this.a < 0.0D) {
         // When F.r() returns a table, only the sign of a is tested and d is the one negated.
         this.d = -this.d;
      }
   }

   /**
    * Same formula as a(int, K, K), but reads this in place of a separate source.
    */
   public final void b(int scale, K offset) {
      this.a = scale * this.a + offset.a;
      this.b = scale * this.b + offset.b;
      this.c = scale * this.c + offset.c;
      this.d = scale * this.d + offset.d;
   }

   /**
    * Copies source, then clamps it into [min, max] through a(int, int).
    */
   public final void a(int min, int max, K source) {
      this.a(source);
      this.a(min, max);
   }

   /**
    * Sets this to the negation of source, leaving source unchanged unless it is this.
    */
   public final void e(K source) {
      this.a = -source.a;
      this.b = -source.b;
      this.c = -source.c;
      this.d = -source.d;
   }

   /**
    * Writes the components into the first four slots of target, which must hold at least four
    * elements.
    */
   public final void b(int[] target) {
      target[0] = this.a;
      target[1] = this.b;
      target[2] = this.c;
      target[3] = this.d;
   }

   /**
    * Component-wise left minus right. An int overflow wraps.
    */
   public final void b(K left, K right) {
      this.a = left.a - right.a;
      this.b = left.b - right.b;
      this.c = left.c - right.c;
      this.d = left.d - right.d;
   }

   public final void d(K other) {
      this.a -= other.a;
      this.b -= other.b;
      this.c -= other.c;
      this.d -= other.d;
   }

   @Override
   public boolean equals(Object other) {
      long seed = e ^ (0xffea118eb069c6feL ^ 0xffea5f676ef70259L);
      // Only another K can be equal. The component comparison is done by a_3.
      if (other != null && other instanceof K) {
         if (this.a_3((K)other)) {
            return true;
         }

         if ($assertionsOff) {
            throw null;
         }
      }

      return false;
   }

   /**
    * True only when other is non-null and all four components match.
    */
   private boolean a_3(K other) {
      long seed = e ^ (0xe9dda74c17060d0eL ^ 0xe9dd9e4add4d3579L);
      if (other != null && this.a == other.a) {
         if (this.b == other.b) {
            if (this.c == other.c && this.d == other.d) {
               return true;
            }

            if ($assertionsOff) {
               throw null;
            }
         }
      }

      return false;
   }

   /**
    * Caps each component at max. Components already at or below max are left untouched.
    */
   public final void c(int max) {
      long seed = e ^ (0x8d20c56bf7398873L ^ 0x8d20b7ee36161279L);
      if (this.a > max) {
         this.a = max;
         if ($assertionsOff) {
            throw null;
         }
      }

      if (this.b > max) {
         this.b = max;
         if ($assertionsOff) {
            throw null;
         }
      }

      if (this.c > max) {
         this.c = max;
         if ($assertionsOff) {
            throw null;
         }
      }

      if (this.d > max) {
         this.d = max;
         if ($assertionsOff) {
            throw null;
         }
      }

   }

   /**
    * Copies source, then applies b(), so the null-table case yields the absolute value of source.
    */
   public final void f(K source) {
      this.a(source);
      this.b();
   }

   public final void a(int[] values) {
      this.a = values[0];
      this.b = values[1];
      this.c = values[2];
      this.d = values[3];
   }

   /**
    * Copies source, then raises every component to at least min.
    */
   public final void c(int min, K source) {
      this.a(source);
      this.b(min);
   }

   public final void a(int scale) {
      this.a *= scale;
      this.b *= scale;
      this.c *= scale;
      this.d *= scale;
   }

   // Links a string call site to a constant handle holding the decrypted string.
   private static Object a(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // Decrypts (or fetches from the cache) the string for this site's id and key, as passed in
      // args.
      String value = a(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // The constant ignores the (int, long) arguments. After rebinding, later calls on this site
      // return the same string without decrypting again.
      constant = MethodHandles.dropArguments(constant, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(constant);
      return value;
   }

   // Decrypts and caches the string at the index derived from id and key; cipher state is kept per thread in h.
   private static String a(int id, long key) {
      try {
         // The cache slot comes from id, the low 15 bits of key and a fixed mask. It must fall
         // within g and f, which both hold two entries.
         int index = id ^ (int)(key & 0x7fffL) ^ 2856;
         if (g[index] == null) {
            Object[] state;

            try {
               // State is kept per thread because a Cipher is reinitialised and run on each cache
               // miss.
               Long threadId = Thread.currentThread().getId();
               state = (Object[])h.get(threadId);
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  h.put(threadId, state);
                  if ($assertionsOff) {
                     throw null;
                  }
               }
            } catch (Exception ex) {
               throw new RuntimeException("javax/vecmath/K", ex);
            }

            byte[] keyBytes = new byte[8];
            // Splits key into eight bytes, most significant first. For example, 0x0102030405060708
            // gives 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
               if ($assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)state[1]).generateSecret(spec);
            ((Cipher)state[0]).init(2, secret, (IvParameterSpec)state[2]);
            // ISO-8859-1 maps each char 0 to 255 to one byte, which recovers the stored ciphertext
            // bytes unchanged.
            byte[] encrypted = f[index].getBytes("ISO-8859-1");
            g[index] = a(((Cipher)state[0]).doFinal(encrypted));
         }

         return g[index];
      } catch (Throwable thrown) {
         // rethrow$ passes checked exceptions through unwrapped. Writing throw lets the compiler
         // see that the method ends here.
         throw rethrow$(thrown);
      }
   }

   /**
    * Raises each component to at least min. Components already at or above min are left untouched.
    */
   public final void b(int min) {
      long seed = e ^ (0x330dc259d6300a61L ^ 0x330dcc45870eaa0eL);
      if (this.a < min) {
         this.a = min;
         if ($assertionsOff) {
            throw null;
         }
      }

      if (this.b < min) {
         this.b = min;
         if ($assertionsOff) {
            throw null;
         }
      }

      if (this.c < min) {
         this.c = min;
         if ($assertionsOff) {
            throw null;
         }
      }

      if (this.d < min) {
         this.d = min;
         if ($assertionsOff) {
            throw null;
         }
      }

   }

   static {
      try {
         h = new HashMap(13);
         // DES key for the packed table, derived from e. Its bytes are split the same way as in
         // a(int, long).
         long key = e ^ (0x10b4b8420a402e67L ^ 0x10b4d1818dfa3066L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            if ($assertionsOff) {
               throw null;
            }
         }

         DESKeySpec spec = new DESKeySpec(keyBytes);
         cipher.init(mode, factory.generateSecret(spec), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[2];
         int count = 0;
         String packed = "";
         int length = packed.length();
         int chunk = 16;
         int offset = -1;

         // Each chunk is decrypted in turn; the char after a chunk gives the next chunk's length.
         while(true) {
            ++offset;
            String piece = packed.substring(offset, offset + chunk);
            if ($assertionsOff) {
               throw null;
            }

            // Each decrypted chunk is decoded from modified UTF-8 and interned.
            String value = a(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
            if ($assertionsOff) {
               throw null;
            }

            decoded[count++] = value;
            // The loop stops once the offset reaches the end of the packed text. Otherwise, the
            // char at the new offset becomes the next chunk length.
            if ((offset += chunk) >= length) {
               break;
            }

            chunk = packed.charAt(offset);
            if ($assertionsOff) {
               throw null;
            }
         }

         f = decoded;
         g = new String[2];
         if ($assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String site$0(int id, long key) {
      // Cell 0 holds this site's CallSite, linked on first call through handle$0. A link failure
      // is stored too, so every later call rethrows the same error.
      Linkage$ linked = (Linkage$)Linkage$.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact requires exactly (int, long) returning String, which matches type$1.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   private static MethodHandle handle$0() {
      // Cell 1 caches the static K method handle of type type$0. A ReflectiveOperationException is
      // turned into a LinkageError by failure before it is stored.
      Linkage$ linked = (Linkage$)Linkage$.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(K.class, "", type$0()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(1, (Object)null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$0() {
      Class[] parameters = new Class[3];
      parameters[0] = Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType type$1() {
      Class[] parameters = new Class[2];
      parameters[0] = Integer.TYPE;
      parameters[1] = Long.TYPE;
      return MethodType.methodType(String.class, parameters);
   }

   private static String site$1(int id, long key) {
      // Same linking pattern as site$0, but uses cell 2, so this site gets its own CallSite and
      // cached constant.
      Linkage$ linked = (Linkage$)Linkage$.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   private static String site$2(int id, long key) {
      // Same linking pattern as site$0, but uses cell 3.
      Linkage$ linked = (Linkage$)Linkage$.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   private static MethodHandle handle$1() {
      // Cell 4 caches the handle of type type$2, which is the shape of the linker a(Lookup,
      // MutableCallSite, String, Object[]) that the bootstrap binds.
      Linkage$ linked = (Linkage$)Linkage$.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage$.keep(4, MethodHandles.lookup().findStatic(K.class, "", type$2()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(4, (Object)null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(4, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$2() {
      Class[] parameters = new Class[4];
      parameters[0] = Lookup.class;
      parameters[1] = MutableCallSite.class;
      parameters[2] = String.class;
      parameters[3] = Object[].class;
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Immutable pair of a resolved value and a linkage error, stored in a fixed set of atomic
    * cells. Exactly one of the two is meant to be set.
    */
   private static final class Linkage$ {
      final Object value;
      /**
       * Cells 0, 2 and 3 belong to site$0, site$1 and site$2. Cells 1 and 4 belong to handle$0 and
       * handle$1.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(5);
      final LinkageError error;

      Linkage$(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage$ keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result. A thread that loses a race gets the
         // winner's entry back, so all callers share one CallSite per cell.
         cells.compareAndSet(cell, (Object)null, new Linkage$(value, error));
         return (Linkage$)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // Rethrows the stored error, so a failed link fails the same way on every call.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // The arguments are (Lookup, name, MethodType). The result must be a CallSite whose
            // target type equals the requested MethodType.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged. Any other Throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap that takes at least two parameters, with a Lookup first. The
            // result is passed through identity for the class in arguments[2], which converts it
            // to that type.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is. Otherwise the exception is mapped to
         // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         // IncompatibleClassChangeError as the default.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause becomes the exception's own cause when present, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
