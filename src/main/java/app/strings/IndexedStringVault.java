/*
 * Tile entity that saves one int, index, to NBT under a key string that it gets at run time from a
 * DES-encrypted string table. When the class loads, the static initializer decrypts
 * length-prefixed chunks of a packed string into the encoded array. resolveString and resolveLabel
 * each lazily build a call site through a bootstrap handle, cache it in a CallSiteLinkage cell,
 * and call it with an id and a key. The first call on such a site reaches decryptString5 through
 * bootstrapConstant5, which decrypts one entry into the decoded memo and then swaps the site's
 * target for a constant, so later calls return the string directly.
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

public class IndexedStringVault extends TileEntity {
   /**
    * Seed from which each method's local key is derived; the static initializer and the NBT
    * methods feed those keys into DES key material and the string lookups.
    */
   private static final long keySeed = Bootstrap3.create(0x4d96bd6e58b6f020L ^ 0x8cd75c98fe6d2f88L, 0x92398c93ec997a3cL ^ 0x3d9488eea54ed1d4L, MethodHandles.lookup().lookupClass()).scale(0xa5132bde3456d7fL ^ 0xa5136744a3f6d18L);
   /**
    * The only instance state this class saves to and loads from NBT.
    */
   private int index;
   public static boolean assertionsDisabled;
   /**
    * Per-thread crypto objects keyed by thread id, so each thread reuses its own Cipher instead of
    * sharing one.
    */
   private static final Map cache = new HashMap((int)(1370996568L ^ 1370996565L));
   /**
    * Plaintext memo filled on demand by decryptString5, one slot per entry.
    */
   private static final String[] decoded;
   /**
    * Table filled by the static initializer; decryptString5 decrypts entries from it by slot.
    */
   private static final String[] encoded;

   /**
    * Makes a MutableCallSite whose first target is bootstrapMethod's handle with lookup, site and
    * name bound in front and the call's own arguments gathered into an Object[], so the first call
    * hands the site to the bootstrap and lets it relink itself.
    */
   private static CallSite bootstrap3(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapMethod().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[(int)(-1952474900L ^ -1952474897L)];
         arguments[(int)(-786748024L ^ -786748024L)] = lookup;
         arguments[(int)(-1752849037L ^ -1752849038L)] = site;
         arguments[(int)(1855289103L ^ 1855289101L)] = name;
         handle = MethodHandles.insertArguments(handle, (int)(-1198583544L ^ -1198583544L), arguments);
         // explicitCastArguments fits the handle's Object-typed result to the site's exact type,
         // which setTarget requires.
         site.setTarget(MethodHandles.explicitCastArguments(handle, type));
      } catch (Exception e) {
         // The wrapped error names the call site and its type so a failed link can be traced.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      if(assertionsDisabled) {
         throw null;
      }

      return site;
   }

   static {
      try {
         long key = keySeed ^ (0xc12244798a3eccf1L ^ 0xc122283981d62d9aL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)(708616414L ^ 708616412L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)(19098508L ^ 19098500L)];
         // The 64-bit key is spread across the DES key bytes as one shifted slice per byte;
         // decryptString5 repeats this so both derive key bytes the same way.
         keyBytes[(int)(1291271643L ^ 1291271643L)] = (byte)((int)(key >>> (int)(957025978L ^ 957025922L)));

         for(int i = (int)(2013279250L ^ 2013279251L); i < (int)(436151390L ^ 436151382L); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (int)(1104804532L ^ 1104804540L) >>> (int)(1232657603L ^ 1232657659L)));
            if(assertionsDisabled) {
               throw null;
            }
         }

         // The IV is a fresh zero-filled array, the same kind decryptString5 caches, so both
         // decrypt in the same CBC setup.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(5561226L ^ 5561218L)]));
         String[] strings = new String[(int)(1975802706L ^ 1975802704L)];
         int count = (int)(1312903590L ^ 1312903590L);
         String data = "";
         int length = data.length();
         int chunkLength = (int)(1832571962L ^ 1832571938L);
         int offset = (int)(-1383789707L ^ 1383789706L);

         // Each chunk is prefixed by the length of the following one
         while(true) {
            ++offset;
            // The first chunk uses the starting chunkLength; each later one uses the length read
            // from the char at the current offset.
            String chunk = data.substring(offset, offset + chunkLength);
            int marker = (int)(-419919863L ^ 419919862L);
            if(assertionsDisabled) {
               throw null;
            }

            // ISO-8859-1 turns each char into exactly one byte, which keeps the ciphertext bytes
            // intact; intern lets equal strings share one instance.
            String plain = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if(assertionsDisabled) {
               throw null;
            }

            strings[count++] = plain;
            // Stops once the offset passes the end of the packed string; otherwise the char at the
            // new offset gives the next chunk's length.
            if((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = data.charAt(offset);
            if(assertionsDisabled) {
               throw null;
            }
         }

         encoded = strings;
         decoded = new String[(int)(62965364L ^ 62965366L)];
         if(assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure here, checked or not, leaves the class unusable, because its static final
         // fields would not be set.
         throw rethrowUnchecked(thrown);
      }
   }

   public int getIndex() {
      return this.index;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   /**
    * The base tile data is written first, then index under the key from resolveLabel.
    */
   @Override
   public void writeToNbt(CompoundTag tag) {
      long key = keySeed ^ (0x2dcdedf39899f7ceL ^ 0x2dcddc0e22757771L);
      super.writeToNbt(tag);
      tag.setInt(resolveLabel((int)(-283531028L ^ -283511866L), 0x792157c5169a3206L ^ 0x26cf2e53ed6e825aL ^ key), this.index);
   }

   @Override
   public void readFromNbt(CompoundTag tag) {
      long key = keySeed ^ (0x5e9fcc6d11be4d98L ^ 0x5e9fbad05ba8a8f5L);
      super.readFromNbt(tag);
      // Reads index under the key from resolveString; a missing key yields whatever getInt returns
      // for absent entries.
      this.index = tag.getInt(resolveString((int)(1972806791L ^ 1972813285L), 0xdaed393422e962ddL ^ 0xa739df7406d5751aL ^ key));
   }

   /**
    * Returns the decoded string for an id and key, decrypting it on first use and serving it from
    * decoded afterwards.
    */
   private static String decryptString5(int id, long key) {
      try {
         // The slot mixes id with low bits of key; a slot outside the tables throws
         // ArrayIndexOutOfBoundsException, which the outer catch rethrows unchanged.
         int slot = id ^ (int)(key & (0x1df98fe2ad79ebeeL ^ 0x1df98fe2ad799411L)) ^ (int)(-810084214L ^ -810061238L);
         if(decoded[slot] == null) {
            Object[] state;
            cached: {
               try {
                  // Keying by thread id keeps each Cipher to one thread, since a Cipher object
                  // must not be used by two threads at once.
                  Long threadId = Thread.currentThread().getId();
                  state = (Object[])cache.get(threadId);
                  if(state != null) {
                     break cached;
                  }

                  state = new Object[(int)(-559299450L ^ -559299451L)];
                  state[(int)(138059068L ^ 138059068L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[(int)(280867711L ^ 280867710L)] = SecretKeyFactory.getInstance("DES");
                  state[(int)(-2033531422L ^ -2033531424L)] = new IvParameterSpec(new byte[(int)(-1427084853L ^ -1427084861L)]);
                  cache.put(threadId, state);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if(assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[(int)(-294315167L ^ -294315159L)];
            keyBytes[(int)(-1359833863L ^ -1359833863L)] = (byte)((int)(key >>> (int)(625962782L ^ 625962790L)));

            for(int i = (int)(-1959914722L ^ -1959914721L); i < (int)(-2059068864L ^ -2059068856L); ++i) {
               keyBytes[i] = (byte)((int)(key << i * (int)(1508760115L ^ 1508760123L) >>> (int)(1314677282L ^ 1314677274L)));
               if(assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // A new key is built from this call's key on every miss, because each entry may be
            // encrypted under a different key.
            SecretKey secretKey = ((SecretKeyFactory)state[(int)(-1850924516L ^ -1850924515L)]).generateSecret(spec);
            ((Cipher)state[(int)(-1909643248L ^ -1909643248L)]).init((int)(-2048023772L ^ -2048023770L), secretKey, (IvParameterSpec)state[(int)(-1417859996L ^ -1417859994L)]);
            byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
            decoded[slot] = bytesToString(((Cipher)state[(int)(1858815279L ^ 1858815279L)]).doFinal(bytes));
         }

         return decoded[slot];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Target that a call site hits on its first call: it decrypts using the int and long arguments,
    * then replaces the site with a constant handle that ignores those two parameters, so no later
    * call on that site decrypts again.
    */
   private static Object bootstrapConstant5(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString5(((Integer)arguments[(int)(1468498008L ^ 1468498008L)]).intValue(), ((Long)arguments[(int)(1089335661L ^ 1089335660L)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)(-1551639234L ^ -1551639236L)];
      dropped[(int)(2126333871L ^ 2126333871L)] = int.class;
      dropped[(int)(-1543190988L ^ -1543190987L)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int)(-1531626364L ^ -1531626364L), dropped));
      // The first call still gets the value from here, because the new target only applies to
      // later calls.
      return value;
   }

   /**
    * Rebuilds chars from one, two or three bytes chosen by the lead byte's range; the output never
    * has more chars than input bytes, so an array of bytes.length is large enough.
    */
   private static String bytesToString(byte[] bytes) {
      int count = (int)(654273222L ^ 654273222L);
      int length;
      char[] chars = new char[length = bytes.length];
      int i = (int)(1525462184L ^ 1525462184L);

      while(i < length) {
         int first;
         if((first = (int)(75162218L ^ 75162261L) & bytes[i]) < (int)(-1834384728L ^ -1834384792L)) {
            chars[count++] = (char)first;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(first < (int)(-1147838243L ^ -1147838403L)) {
            char high = (char)((char)(first & (int)(-890843877L ^ -890843900L)) << (int)(-866486439L ^ -866486433L));
            i++;
            char combined = (char)(high | (char)(bytes[i] & (int)(2014060116L ^ 2014060139L)));
            chars[count++] = combined;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(i < length - (int)(-1600840883L ^ -1600840881L)) {
            char high = (char)((char)(first & (int)(2139457633L ^ 2139457646L)) << (int)(-713579832L ^ -713579836L));
            i++;
            char middle = (char)(high | (char)(bytes[i] & (int)(224940115L ^ 224940140L)) << (int)(1680698988L ^ 1680698986L));
            i++;
            char combined = (char)(middle | (char)(bytes[i] & (int)(1149354407L ^ 1149354392L)));
            chars[count++] = combined;
         }

         i++;
         if(assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, (int)(1469335274L ^ 1469335274L), count);
   }

   /**
    * Resolves once and caches in cell 0 a static method of this class with bootstrapMethodType's
    * signature, which is the signature bootstrapConstant5 has; a lookup failure is stored as a
    * LinkageError and thrown again on every call.
    */
   private static MethodHandle bootstrapMethod() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(IndexedStringVault.class, "", bootstrapMethodType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapMethodType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType resolveStringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Links its call site at most once, keeping it in cell 1, then calls the site's current target
    * with id and key; invokeExact requires the (int, long) String type to match exactly.
    */
   private static String resolveString(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(resolveBootstrap(), MethodHandles.lookup(), "", resolveStringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 2 a handle to a static method shaped like bootstrap3, which takes a lookup,
    * name and type and returns a CallSite.
    */
   private static MethodHandle resolveBootstrap() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(IndexedStringVault.class, "", resolveBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolveBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Works like resolveString but uses its own cell 3, so its call site links and caches its
    * string separately.
    */
   private static String resolveLabel(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(resolveBootstrap(), MethodHandles.lookup(), "", resolveStringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * The unchecked generic cast lets a checked Throwable pass through without being declared or
    * wrapped; the RuntimeException return type only lets callers write "throw".
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Write-once cell holding either a linked value or the LinkageError from linking it, shared by
    * all threads through the cells array.
    */
   private static final class CallSiteLinkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

      /**
       * Checks a bootstrap result the way invokedynamic linking does: it must be a CallSite whose
       * target type equals the requested type, and any non-Error failure is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Invokes a bootstrap that must take a Lookup first, then fits its result to the type in
       * arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      /**
       * compareAndSet lets only the first result for a cell stick; a thread that loses the race
       * gets back the one already stored, so all threads see the same site or error.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Turns a reflective exception into the LinkageError subclass that matches it and keeps the
       * original cause, falling back to IncompatibleClassChangeError.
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
   }
}
