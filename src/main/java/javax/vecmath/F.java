/*
 * Holds a mutable triple of floats a, b, c and changes it in place: copy, add, subtract, scale,
 * negate, clamp, absolute value, interpolation and equality tests, writing each result into the
 * receiver or into a given tuple or array. Compound methods are built by calling simpler setters
 * in order, so that order decides which operand is overwritten first. The text that toString puts
 * between components is not stored as literals; it is decrypted with DES from a static table on
 * first use, cached per slot, and reached through mutable call sites that are relinked to
 * constants after their first call. A shared static table, read by r() and set by b(String[]),
 * changes how the absolute-value method b() works.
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

public abstract class F implements Serializable {

   /**
    * Each guarded step that finds this flag true ends the current method with a
    * NullPointerException from throw null.
    */
   private static boolean $assertionsOff;
   /**
    * Per-thread cache keyed by thread id, holding a cipher, a key factory and an IV, so a(int,
    * long) builds them once per thread.
    */
   private static final Map h;
   /**
    * Decrypted strings by slot; a null slot means that slot has not been resolved yet.
    */
   private static final String[] g;
   /**
    * Base key; each method xors it with its own constant to get the local key it passes on.
    */
   private static final long e = Bootstrap3.create(0x898935455ae13d8cL, 0x432f010035a608e0L, MethodHandles.lookup().lookupClass())
         .mix(0x45bdeebc8a69L);
   public float b;
   /**
    * Ciphertexts for the second decryption stage, one per slot, filled by the static initializer.
    */
   private static final String[] f;
   /**
    * Table read by r() and written by b(String[]); the static initializer sets it to null first.
    */
   private static String[] d;
   public float c;
   public float a;

   static {
      try {
         h = new HashMap<>(13);
         long key = e ^ 0x4352fee8805fL;
         // Clears the shared table, so b() takes the per-component path unless a table is set
         // later.
         b((String[])null);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // DES key bytes are taken from the high byte downwards of the derived key
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(key >>> 56);
         int index = 1;
         while(index < 8) {
            // Byte i takes bits 63-8i down to 56-8i: for i = 1, shifting left by 8 and then right
            // by 56 leaves the second-highest byte.
            keyBytes[index] = (byte)(int)(key << index * 8 >>> 56);
            index++;
            if($assertionsOff) {
               throw null;
            }
         }
         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the same as in a(int, long).
         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[2];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunkLength = 16;
         int pos = -1;
         // The first chunk is 16 chars long; after it, the char just past each chunk gives the
         // next chunk's length. Trace: pos goes from -1 to 0 and reads [0, 16); pos becomes 16,
         // the length is read at 16, and the next pass starts at 17.
         while(true) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            if($assertionsOff) {
               throw null;
            }
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so the chunk's chars become the
            // ciphertext bytes unchanged.
            String text = a(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if($assertionsOff) {
               throw null;
            }
            decoded[count++] = text;
            if((pos += chunkLength) >= length) {
               break;
            }
            chunkLength = data.charAt(pos);
            if($assertionsOff) {
               throw null;
            }
         }
         // These first-stage results are what a(int, long) decrypts again per slot; g starts with
         // the same two empty slots.
         f = decoded;
         g = new String[2];
         if($assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Throws the caught throwable unchanged, checked or not, without wrapping it.
         throw rethrow$(thrown);
      }
   }

   public F(F t) {
      this.a = t.a;
      this.b = t.b;
      this.c = t.c;
   }

   /**
    * Casts each component of t to float.
    */
   public F(E t) {
      this.a = (float)t.a;
      this.b = (float)t.b;
      this.c = (float)t.c;
   }

   public F() {
      this.a = 0.0F;
      this.b = 0.0F;
      this.c = 0.0F;
   }

   /**
    * Copies t1, then blends toward t2, giving (1-alpha)*t1 + alpha*t2; with t1.a = 0, t2.a = 8 and
    * alpha = 0.25 the result is 2.
    */
   public final void a(F t1, F t2, float alpha) {
      this.a(t1);
      this.a_4(t2, alpha);
   }

   public F(float a, float b, float c) {
      this.a = a;
      this.b = b;
      this.c = c;
   }

   /**
    * Copies t, then lowers any component above max to max.
    */
   public final void d(float max, F t) {
      this.a(t);
      this.c(max);
   }

   public final void a(E t) {
      this.a = (float)t.a;
      this.b = (float)t.b;
      this.c = (float)t.c;
   }

   /**
    * A NaN difference fails the negated test and returns false. With epsilon 0.1, components 1.0
    * and 1.05 pass.
    */
   public boolean a(F other, float epsilon) {
      long key = e ^ 0xbec7dd6a10aL;

      try {
         if(!(Math.abs(other.a - this.a) <= epsilon)) {
            return false;
         }

         if(!(Math.abs(other.b - this.b) <= epsilon)) {
            return false;
         }

         if($assertionsOff) {
            throw null;
         }

         if(!(Math.abs(other.c - this.c) <= epsilon)) {
            return false;
         }

         if($assertionsOff) {
            throw null;
         }

         return true;
      } catch (PayloadException ex) {
         throw a(ex);
      }
   }

   /**
    * Writes this tuple into t, the reverse direction of a(F).
    */
   public final void b(F t) {
      t.a = this.a;
      t.b = this.b;
      t.c = this.c;
   }

   /**
    * Components that are NaN stay as they are, because the comparison with max is false.
    */
   public final void c(float max) {
      long key = e ^ 0x4c97426c6392L;

      try {
         if(this.a > max) {
            this.a = max;
            if($assertionsOff) {
               throw null;
            }
         }

         if(this.b > max) {
            this.b = max;
            if($assertionsOff) {
               throw null;
            }
         }

         if(this.c > max) {
            this.c = max;
            if($assertionsOff) {
               throw null;
            }
         }
      } catch (PayloadException ex) {
         throw a(ex);
      }
   }

   public final void a(float s, F t) {
      this.a = s * t.a;
      this.b = s * t.b;
      this.c = s * t.c;
   }

   /**
    * Copies t, then raises any component below min to min.
    */
   public final void c(float min, F t) {
      this.a(t);
      this.b(min);
   }

   /**
    * Computes s*t1 + t2 per component: s = 2, t1.a = 3 and t2.a = 1 give 7.
    */
   public final void a(float s, F t1, F t2) {
      this.a = s * t1.a + t2.a;
      this.b = s * t1.b + t2.b;
      this.c = s * t1.c + t2.c;
   }

   /**
    * Copies t, then clamps to min and then max; with min above max every component ends at max (5
    * goes to 10, then to 3 when min is 10 and max is 3).
    */
   public final void a(float min, float max, F t) {
      this.a(t);
      this.a(min, max);
   }

   public final void a(F t) {
      this.a = t.a;
      this.b = t.b;
      this.c = t.c;
   }

   // Decodes the decrypted bytes as one-, two- or three-byte characters
   private static String a(byte[] bytes) {
      // Bytes below 192 become one char each. 192 to 223 starts a two-byte char: the low 5 bits
      // shifted left by 6, joined with the next byte's low 6 bits, so 0xC3 0xA9 gives 233. A
      // three-byte char is built only when two more bytes follow; otherwise the lead byte is
      // skipped.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int value = 255 & bytes[index];
         if(value < 192) {
            chars[count++] = (char)value;
            if($assertionsOff) {
               throw null;
            }
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            index++;
            char ch = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = ch;
            if($assertionsOff) {
               throw null;
            }
         } else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            char ch = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = ch;
         }

         index++;
         if($assertionsOff) {
            throw null;
         }
      }

      // The count can fall short of the byte count, so only the filled prefix of chars is used.
      return new String(chars, 0, count);
   }

   public final void a() {
      this.a = -this.a;
      this.b = -this.b;
      this.c = -this.c;
   }

   /**
    * Needs at least three elements; elements past the third are ignored.
    */
   public F(float[] values) {
      this.a = values[0];
      this.b = values[1];
      this.c = values[2];
   }

   public final void b() {
      long key = e ^ 0x57fc90b50747L;
      String[] table = r();

      try {
         double value = this.a;
         // The sign is taken on a double: -0.0 equals 0.0 and gets sign 0, so it is not flipped,
         // and NaN gets sign 1 and stays.
         int sign = value < 0.0 ? -1 : (value == 0.0 ? 0 : 1);
         // with a table set only the sign of the first component decides whether the last one is flipped
         if(table == null) {
            if(sign < 0) {
               if($assertionsOff) {
                  throw null;
               }

               this.a = -this.a;
               if($assertionsOff) {
                  throw null;
               }
            }

            value = this.b;
            sign = value < 0.0 ? -1 : (value == 0.0 ? 0 : 1);
            if(sign < 0) {
               if($assertionsOff) {
                  throw null;
               }

               this.b = -this.b;
               if($assertionsOff) {
                  throw null;
               }
            }

            value = this.c;
            sign = value < 0.0 ? -1 : (value == 0.0 ? 0 : 1);
            if($assertionsOff) {
               throw null;
            }
         }

         // On the per-component path, sign now holds the sign of c; otherwise it holds the sign of
         // a.
         if(sign >= 0) {
            return;
         }

         this.c = -this.c;
      } catch (PayloadException ex) {
         throw a(ex);
      }
   }

   /**
    * Writes a, b and c into the first three slots of values, which needs at least three elements.
    */
   public final void b(float[] values) {
      values[0] = this.a;
      values[1] = this.b;
      values[2] = this.c;
   }

   // Decrypts the stored string for the given index with a DES key taken from key, caching the result
   private static String a(int index, long key) {
      try {
         // The slot must fall within g and f, which have two entries; an index outside them
         // throws, and the outer catch rethrows it unchanged.
         int slot = index ^ (int)(key & 32767L) ^ 8925;
         if(g[slot] == null) {
            Object[] cache;
            try {
               // Each thread gets its own cipher, factory and IV, built on its first miss and
               // reused after that.
               Long threadId = Thread.currentThread().getId();
               cache = (Object[])h.get(threadId);
               if(cache == null) {
                  cache = new Object[3];
                  cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cache[1] = SecretKeyFactory.getInstance("DES");
                  cache[2] = new IvParameterSpec(new byte[8]);
                  h.put(threadId, cache);
               }
            } catch (Exception ex) {
               throw new RuntimeException("javax/vecmath/F", ex);
            }

            if($assertionsOff) {
               throw null;
            }

            // The DES key bytes are ordered the same way as in the static initializer.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(key >>> 56);
            int i = 1;
            while(i < 8) {
               keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
               i++;
               if($assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(spec);
            ((Cipher)cache[0]).init(2, secretKey, (IvParameterSpec)cache[2]);
            byte[] encrypted = f[slot].getBytes("ISO-8859-1");
            // The plaintext is stored in g, so later calls for this slot skip decryption.
            g[slot] = a(((Cipher)cache[0]).doFinal(encrypted));
         }

         return g[slot];
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   @Override
   public int hashCode() {
      // Xor of the raw bit patterns; because xor commutes, tuples that only swap components hash
      // the same.
      return Float.floatToIntBits(this.a) ^ Float.floatToIntBits(this.b) ^ Float.floatToIntBits(this.c);
   }

   @Override
   public String toString() {
      long key = e ^ 0xf0a7baa3a51L;
      // Each separator is resolved through its own call site from an index and a key derived from
      // e.
      return "(" + this.a + site$0(8556, 0x3d70c071192f410dL ^ key) + this.b
            + site$1(18395, 0x5bf5e5cf57f0a7bbL ^ key) + this.c + ")";
   }

   /**
    * Multiplies each component by s in place.
    */
   public final void a(float s) {
      this.a *= s;
      this.b *= s;
      this.c *= s;
   }

   /**
    * Copies t, then makes it nonnegative through b(), so the shared table also applies here.
    */
   public final void f(F t) {
      this.a(t);
      this.b();
   }

   /**
    * Exact comparison per component: null gives false, 0.0 equals -0.0, and a NaN component never
    * matches, not even itself.
    */
   public boolean a_3(F other) {
      long key = e ^ 0x725adaae3bc0L;

      try {
         if(other == null || this.a != other.a) {
            return false;
         }

         if($assertionsOff) {
            throw null;
         }

         if(this.b != other.b) {
            return false;
         }

         if($assertionsOff) {
            throw null;
         }

         if(this.c != other.c) {
            return false;
         }

         if($assertionsOff) {
            throw null;
         }

         return true;
      } catch (PayloadException ex) {
         throw a(ex);
      }
   }

   public final void a(F t1, F t2) {
      this.a = t1.a + t2.a;
      this.b = t1.b + t2.b;
      this.c = t1.c + t2.c;
   }

   public final void b(float min) {
      long key = e ^ 0x36d432965668L;

      try {
         if(this.a < min) {
            this.a = min;
            if($assertionsOff) {
               throw null;
            }
         }

         if(this.b < min) {
            this.b = min;
            if($assertionsOff) {
               throw null;
            }
         }

         if(this.c < min) {
            this.c = min;
            if($assertionsOff) {
               throw null;
            }
         }
      } catch (PayloadException ex) {
         throw a(ex);
      }
   }

   /**
    * Computes s*this + t per component, scaling the receiver before adding.
    */
   public final void b(float s, F t) {
      this.a = s * this.a + t.a;
      this.b = s * this.b + t.b;
      this.c = s * this.c + t.c;
   }

   /**
    * Applies min before max, so when min exceeds max, max wins.
    */
   public final void a(float min, float max) {
      this.b(min);
      this.c(max);
   }

   /**
    * Returns its argument unchanged, for callers to throw.
    */
   private static PayloadException a(PayloadException ex) {
      return ex;
   }

   public final void c(F t) {
      this.a += t.a;
      this.b += t.b;
      this.c += t.c;
   }

   // Resolves the string once and relinks the call site to return it as a constant
   private static Object a(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The two call-site arguments are the slot index and the key.
      String text = a(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, text);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // Drops the int and long parameters, so later calls ignore them and return the cached string
      // without decrypting again.
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return text;
   }

   public final void a(float[] values) {
      this.a = values[0];
      this.b = values[1];
      this.c = values[2];
   }

   public final void d(F t) {
      this.a -= t.a;
      this.b -= t.b;
      this.c -= t.c;
   }

   public final void e(F t) {
      this.a = -t.a;
      this.b = -t.b;
      this.c = -t.c;
   }

   /**
    * Returns the shared table, which may be null.
    */
   public static String[] r() {
      return d;
   }

   public final void b(F t1, F t2) {
      this.a = t1.a - t2.a;
      this.b = t1.b - t2.b;
      this.c = t1.c - t2.c;
   }

   public final void a(float a, float b, float c) {
      this.a = a;
      this.b = b;
      this.c = c;
   }

   /**
    * Linear blend of the receiver toward t: alpha 0 leaves it unchanged and alpha 1 copies t. With
    * this.a = 2, t.a = 6 and alpha 0.5 the result is 4; values outside 0 to 1 extrapolate.
    */
   public final void a_4(F t, float alpha) {
      float beta = 1.0F - alpha;
      this.a = beta * this.a + alpha * t.a;
      this.b = beta * this.b + alpha * t.b;
      this.c = beta * this.c + alpha * t.c;
   }

   /**
    * Sets the static table for all instances, which switches the path taken by b().
    */
   public static void b(String[] table) {
      F.d = table;
   }

   /**
    * Bootstrap: the site's first target gathers the call's arguments into an Object[] and puts the
    * lookup, the site and the name in front, so the first call goes to the resolver, which then
    * retargets the same site.
    */
   private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = handle$1().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         // explicitCastArguments fits the generic handle to the exact (int, long) String type that
         // the site requires.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception ex) {
         throw new RuntimeException("javax/vecmath/F" + " : " + name + " : " + type.toString(), ex);
      }

      if($assertionsOff) {
         throw null;
      }

      return site;
   }

   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Links cell 0 lazily; a LinkageError is stored in the cell, so every later call rethrows it
    * instead of retrying. invokeExact needs the site's type to be exactly (int, long) String.
    */
   private static String site$0(int p0, long p1) {
      Linkage$ linked = Linkage$.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the bootstrap handle; a ReflectiveOperationException is turned into the
    * matching LinkageError before it is stored.
    */
   private static MethodHandle handle$0() {
      Linkage$ linked = Linkage$.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(F.class, "", type$0()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(1, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Shape of the bootstrap: Lookup, name and MethodType in, CallSite out.
    */
   private static MethodType type$0() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shape of both string call sites: an int and a long in, a String out.
    */
   private static MethodType type$1() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as site$0, but for cell 2; it shares the bootstrap handle from cell 1.
    */
   private static String site$1(int p0, long p1) {
      Linkage$ linked = Linkage$.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage$.keep(2, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   /**
    * Cell 3 caches the handle of the resolver that the bootstrap's first target calls.
    */
   private static MethodHandle handle$1() {
      Linkage$ linked = Linkage$.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage$.keep(3, MethodHandles.lookup().findStatic(F.class, "", type$2()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(3, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$2() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Four write-once cells: 0 and 2 hold call sites, 1 and 3 hold method handles, and each cell
    * holds either a value or a LinkageError.
    */
   private static final class Linkage$ {

      static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;


      Linkage$(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage$ keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first writer win, and losers read back the stored entry, so
         // all threads see one result per cell.
         cells.compareAndSet(cell, null, new Linkage$(value, error));
         return cells.get(cell);
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap and accepts the result only if it is a CallSite whose target type
       * equals the requested type at arguments[2]. Errors pass through unchanged, and any other
       * throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(made instanceof CallSite) {
               if(((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take a Lookup first and have at least two parameters; its result
            // is passed through identity on the class at arguments[2].
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise the later type checks replace the
       * default IncompatibleClassChangeError, and the new error's cause is the original cause, or
       * the exception itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Throws the throwable unchanged, checked or not.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
