/*
 * Blaze is a projectile entity. It keeps an integer mode, which is the explosion strength, saves
 * and loads that mode in NBT, and on impact deals damage and then explodes. The NBT keys and the
 * game-rule name are read at runtime from a small encrypted string table. Each linkCall method
 * lazily builds a MutableCallSite through bootstrap. The first call through that site decrypts its
 * entry with DES, using a key made by XORing seed with constants. The site is then rebound to
 * return that string as a constant. CallSiteCache stores each linked site or handle, or the error
 * linking raised, in a shared atomic array.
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

public class Blaze extends BaseEntity {
   /**
    * Ciphertext table filled by the static initializer; decodeString indexes it by slot.
    */
   private static final String[] encrypted;
   public static boolean assertionsDisabled;
   /**
    * Plaintext cache parallel to encrypted; an entry stays null until its slot is first decoded.
    */
   private static final String[] decrypted;
   /**
    * Maps a thread id to a three-element array (cipher, key factory, IV), created on that thread's
    * first decode.
    */
   private static final Map ciphersByThread;
   /**
    * Every method XORs this with its own constant, and linkCall XORs again, to form the long that
    * picks the slot and supplies the DES key.
    */
   private static final long seed = Bootstrap3.forClass(0xA1A0EBD99A85CE75L, 0x6897E35ED16DDBE4L, MethodHandles.lookup().lookupClass()).derive(0x91E3E4AFA530L);
   /**
    * Passed to createExplosion as the strength; every constructor sets it to 1, and NBT save and
    * load keep it across reloads.
    */
   public int mode;

   // Decodes the modified UTF-8 form used by the string table.
   private static String packChars(byte[] bytes) {
      // count only grows by one per decoded char, so multibyte sequences make the result shorter
      // than the input.
      int count = 0;
      char[] chars = new char[bytes.length];

      for(int i = 0; i < chars.length; ++i) {
         int b;
         // Bytes below 0xC0 map straight to a char with the same value.
         if((b = bytes[i] & 255) < 192) {
            chars[count++] = (char)b;
         } else if(b < 224) {
            // Two-byte form: 5 bits from the lead byte, 6 from the next, so 0xC3 0xA9 gives (3 <<
            // 6) | 0x29 = 0xE9.
            chars[count++] = (char)((b & 31) << 6 | bytes[++i] & 63);
         } else if(i < chars.length - 2) {
            ++i;
            char middle = (char)(bytes[i] & 63);
            i++;
            // Combines 4 bits from the lead byte with 6 bits from each of the next two bytes.
            char value = (char)((b & 15) << 12 | middle << 6 | bytes[i] & 63);
            chars[count++] = value;
         }
      }

      return new String(chars, 0, count);
   }

   @Override
   public void writeEntityToNBT(CompoundTag tag) {
      long key = seed ^ 0x4B0910402C41L;
      super.writeEntityToNBT(tag);
      // The key argument selects the same table slot on every call, so this always writes the same
      // tag name.
      tag.setInteger(linkCall0(7097, 0x5CD2FFCE37A72C7CL ^ key), this.mode);
   }

   public Blaze(World flags) {
      super(flags);
      this.mode = 1;
   }

   public Blaze(World flags, LivingEntity shooter, double x, double y, double z) {
      super(flags, shooter, x, y, z);
      this.mode = 1;
   }

   public Blaze(World flags, double x, double y, double z, double motionX, double motionY, double motionZ) {
      super(flags, x, y, z, motionX, motionY, motionZ);
      this.mode = 1;
   }

   @Override
   public void readEntityFromNBT(CompoundTag tag) {
      long key = seed ^ 0x154F93AEE58AL;
      super.readEntityFromNBT(tag);
      // When the tag lacks this entry, mode keeps the value of 1 set by the constructor.
      if(!tag.hasKey(linkCall1(7272, 0x3947DA7BAE91E264L ^ key), 99)) {
         return;
      }

      // Same index and key as the hasKey check, so both resolve to the same slot, though through
      // separate cache cells.
      this.mode = tag.getInteger(linkCall2(7272, 0x3947DA7BAE91E264L ^ key));
   }

   protected void onHit(Context context) {
      long key = seed ^ 0x66B77356FA6L;
      int flag = Flags.secondary();
      Entity2 target = this;
      // When flag is zero, client-side worlds stop here and the target becomes the entity hit;
      // otherwise the projectile itself stays the target.
      if(flag == 0) {
         if(this.world.isRemote) {
            return;
         }

         target = context.host;
      }

      // Damage of 6.0 is applied when flag is set or something was hit; the explosion below
      // happens in either case.
      if(flag != 0 || target != null) {
         target.attackEntityFrom(ExprNode.burningProjectile(this, this.shooter), 6.0F);
         this.shooter.applyEnchantments(this.shooter, context.host);
      }

      // The same boolean is passed for both explosion flags, and the strength is the float-widened
      // mode.
      boolean destroy = this.world.getGameRules().getBoolean(linkCall3(14002, 0x40F4E531D0A3C293L ^ key));
      this.world.createExplosion((Entity2)null, this.posX, this.posY, this.posZ, this.mode, destroy, destroy);
      this.setDead();
   }

   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast is erased at runtime, so a checked Throwable escapes without being declared; the
      // return type lets callers write throw in front.
      throw (T)thrown;
   }

   private static MethodType bootstrapType0() {
      // Standard bootstrap shape (Lookup, String, MethodType) returning CallSite, which matches
      // bootstrap below.
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType bootstrapType1() {
      // The (int, long) to String type that each linkCall's site is built with and invoked against
      // exactly.
      Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkCall0(int index, long key) {
      // Cell 0 holds this call's site. The first caller links it, and a LinkageError is stored so
      // that later calls rethrow it from get().
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String signature, and the String cast is part of
         // that signature.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle0() {
      // Cell 1 caches the bootstrap handle that all four linkCall methods share.
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(Blaze.class, "", bootstrapType0()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, (Object)null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   // Resolves the string once, then binds the call site to a constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // Runs only on a site's first call, because the setTarget below replaces this path.
      String value = decodeString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      // The site now returns the decoded value and discards the int and long, so decodeString is
      // not called again through it.
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      // The first caller gets the value directly, since the site's target was replaced during its
      // own call.
      return value;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the site's parameters into an Object[]. insertArguments then fixes
         // lookup, site and name in front, and explicitCastArguments adapts the result to the
         // site's (int, long)String type.
         MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException(name + type.toString(), e);
      }

      return site;
   }

   private static MethodType bootstrapType2() {
      // Shape (Lookup, MutableCallSite, String, Object[]) returning Object, the same shape as
      // bootstrapConstant.
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String linkCall1(int index, long key) {
      // Cell 2; otherwise the same as linkCall0.
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkCall2(int index, long key) {
      // Cell 3; otherwise the same as linkCall0.
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String linkCall3(int index, long key) {
      // Cell 4; otherwise the same as linkCall0.
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   // Decrypts one table entry with a key derived from the call site, caching the result.
   private static String decodeString(int index, long key) {
      try {
         // For example, index 5 with key low 15 bits of 0x23D0 gives 5 ^ 0x23D0 ^ 0x23D7 = 2. The
         // slot must land in 0..2, the table size.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 0x23D7;
         if(decrypted[slot] == null) {
            Object[] ciphers;
            try {
               // Each thread gets its own Cipher because init below changes the cipher's state on
               // every decode.
               Long threadId = Thread.currentThread().getId();
               ciphers = (Object[])ciphersByThread.get(threadId);
               if(ciphers == null) {
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  ciphersByThread.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // Key bytes are big-endian: byte i is bits 63-8i down to 56-8i, so 0x0102030405060708
            // yields 01 02 ... 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 maps each char 0..255 to one byte, so ciphertext kept in a String
            // converts back to its bytes unchanged.
            byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
            decrypted[slot] = packChars(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decrypted[slot];
      } catch (Throwable thrown) {
         // Any failure, including a bad slot or a crypto exception, leaves this method unwrapped.
         throw rethrowUnchecked(thrown);
      }
   }

   private static MethodHandle bootstrapHandle1() {
      // Cell 5 caches the handle that bootstrap collects arguments into.
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(5, MethodHandles.lookup().findStatic(Blaze.class, "", bootstrapType2()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(5, (Object)null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   static {
      try {
         ciphersByThread = new HashMap<>(13);
         // Key for the table cipher, built the same way as the per-entry keys in decodeString.
         long key = seed ^ 0x26BA838779DBL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] table = new String[3];
         int count = 0;
         String data = "";
         int length = data.length();
         int chunk = 32;
         int offset = -1;

         // Each chunk is preceded by its length; the first one is 32 characters long.
         while(true) {
            // offset starts at -1 so the first read begins at 0; after that, the increment skips
            // the length char that comes before each later chunk.
            offset++;
            String part = data.substring(offset, offset + chunk);
            // Each decrypted chunk becomes one table entry, interned.
            table[count++] = packChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            // Stops once the end of a chunk reaches or passes the data length.
            if((offset += chunk) >= length) {
               break;
            }

            // The char value itself gives the length of the next chunk.
            chunk = data.charAt(offset);
         }

         encrypted = table;
         decrypted = new String[3];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   // Holds a lazily linked call site or method handle, or the error that linking raised.
   private static final class CallSiteCache {
      /**
       * Six cells: 0 and 2 to 4 hold call sites, 1 and 5 hold bootstrap handles.
       */
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first store win; a losing thread returns the winner's
         // entry, so racing threads share one result.
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      Object get() {
         if(error != null) {
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // Expects arguments[2] to be the MethodType; the call site's target type must equal it
            // exactly.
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters, with a Lookup first.
            if(bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // The identity handle for the class in arguments[2] casts the bootstrap result to that
            // class.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is; otherwise the exception type picks the matching
         // error, and the default is IncompatibleClassChangeError.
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
         // The cause becomes the original's cause when it has one, or the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Same erased-cast rethrow as rethrowUnchecked, so linkCall can throw anything
         // invokeExact raised.
         throw (T)thrown;
      }
   }
}
