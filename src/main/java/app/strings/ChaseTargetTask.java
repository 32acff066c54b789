/*
 * Turns a held stack into a new filled map centred on the player, and supplies the map's name text
 * from an encrypted string table. The static initializer builds a DES/CBC cipher from a key
 * derived from decryptKey, splits one packed string into length-prefixed ciphertext chunks and
 * keeps them in encryptedStrings. onAdded fetches plain text through decryptFirst and
 * decryptSecond. Each links a MutableCallSite once through bootstrapSite and caches it in a
 * LinkageCell slot. The site's first call runs bootstrapConstant, which decrypts through
 * decryptString and then rebinds the site to a constant, so later calls skip the cipher.
 */
package app.strings;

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

public class ChaseTargetTask extends PlainBlockStub {
   
   /**
    * Per-class base key returned by Bootstrap3; every key in this class is this value XORed with a
    * fixed constant at the point of use.
    */
   private static final long decryptKey = Bootstrap3.forClass(0x6e43efd9b7c772d4L ^ 0xb19edeff02234358L,
         0x97e4e0e34e0ea11eL ^ 0xa6caa8a90c4de4d5L, MethodHandles.lookup().lookupClass())
         .derive(0x28b18991e406daf0L ^ 0x28b1c38be3bde283L);
   // When set, the guarded branches throw.
   public static boolean assertionsDisabled;
   /**
    * Keyed by thread id, so each thread reuses its own Cipher, SecretKeyFactory and IV instead of
    * sharing one Cipher instance.
    */
   private static final Map threadParamCache = new HashMap<>((int) ((long) 491042122 ^ 491042119));
   /**
    * Ciphertext chunks in the order they appear in the packed data; decryptString indexes this by
    * slot.
    */
   private static final String[] encryptedStrings;
   /**
    * Lazily filled plain-text cache, parallel to encryptedStrings by slot; a null entry means that
    * slot has not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   
   // Decrypts the packed string table of this class.
   static {
      try {
         // The static block forms its own key from decryptKey, separate from the keys callers pass
         // to decryptString.
         long key = decryptKey ^ (0x2434d8cc475495ecL ^ 0x2434d6d977b6bfcdL);
         Cipher decoder;
         // The same Cipher instance is reachable as both cipher and decoder: it is initialised
         // once through one name and used for doFinal through the other.
         Cipher cipher = decoder = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = (int) ((long) -1054215680 ^ -1054215678);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 517309494 ^ 517309502)];
         keyBytes[(int) ((long) 1813157224 ^ 1813157224)] = (byte) (int) (key >>> (int) ((long) -1718150915 ^ -1718150971));
         // Spreads the long key across the DES key bytes by shifting, one byte per loop pass after
         // the first byte is set above.
         int index = (int) ((long) 1826239292 ^ 1826239293);
         while (index < (int) ((long) 265837641 ^ 265837633)) {
            keyBytes[index] = (byte) (int) (key << index * (int) ((long) -528435635 ^ -528435643)
                  >>> (int) ((long) 1675135283 ^ 1675135243));
            index++;
            if (ChaseTargetTask.assertionsDisabled) {
               throw null;
            }
         }
         // The IV array is freshly allocated, so every byte of it is zero.
         cipher.init(cipherMode, factory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) -1657789638 ^ -1657789646)]));
         String[] table = new String[(int) ((long) 1966990047 ^ 1966990045)];
         int count = (int) ((long) -761240618 ^ -761240618);
         String data = "";
         int length = "".length();
         int chunkLength = (int) ((long) -1808378521 ^ -1808378505);
         // The offset starts one before a chunk's length character; the increment at the top of
         // each pass steps past that character to the chunk's first ciphertext character.
         int offset = (int) ((long) -1134232649 ^ 1134232648);
         while (true) {
            offset++;
            // Each chunk is read as ISO-8859-1 below, so every char maps to one byte of
            // ciphertext.
            String chunk = data.substring(offset, offset + chunkLength);
            int marker = (int) ((long) -1152610652 ^ 1152610651);
            if (ChaseTargetTask.assertionsDisabled) {
               throw null;
            }
            // Interning makes equal decoded strings share one instance.
            String decoded = bytesToString(decoder.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (ChaseTargetTask.assertionsDisabled) {
               throw null;
            }
            table[count++] = decoded;
            if ((offset += chunkLength) >= length) {
               break;
            }
            // After a chunk is consumed, the char at the new offset is read as the length of the
            // next chunk; the loop stops once the offset reaches the end of the data.
            chunkLength = data.charAt(offset);
            if (ChaseTargetTask.assertionsDisabled) {
               throw null;
            }
         }
         encryptedStrings = table;
         // Sized separately from the table; decryptString fills entries on demand.
         decryptedStrings = new String[(int) ((long) 1449606947 ^ 1449606945)];
         if (ChaseTargetTask.assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the static block unwrapped by this code; the JVM
         // then reports non-Error failures as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }
   
   // Decodes the modified UTF-8 bytes produced by the cipher.
   private static String bytesToString(byte[] bytes) {
      int count = (int) ((long) -1006437851 ^ -1006437851);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) -660513722 ^ -660513722);
      // Each pass reads one lead byte and, for multi-byte forms, consumes its continuation bytes
      // too, so index may advance by up to three per char produced.
      while (index < length) {
         int value;
         if ((value = (int) ((long) -317212898 ^ -317212703) & bytes[index]) < (int) ((long) 986531142 ^ 986531206)) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (int) ((long) -81792212 ^ -81792052)) {
            char high = (char) ((char) (value & (int) ((long) 511274817 ^ 511274846))
                  << (int) ((long) 1169798532 ^ 1169798530));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) 1190431124 ^ 1190431147)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int) ((long) -174317496 ^ -174317494)) {
            char high = (char) ((char) (value & (int) ((long) -1494840057 ^ -1494840056))
                  << (int) ((long) 1387154297 ^ 1387154293));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1721819424 ^ 1721819423))
                  << (int) ((long) -1599728027 ^ -1599728029));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 188034299 ^ 188034244)));
            chars[count++] = combined;
         }
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // count can be smaller than the array length because multi-byte sequences yield one char
      // each.
      return new String(chars, (int) ((long) -1102096842 ^ -1102096842), count);
   }
   
   @Override
   public ItemStack onAdded(ItemStack stack, World flags, Player player) {
      // Key for this method's two string lookups; each call XORs it with its own constant to get
      // the value decryptString expects.
      long key = decryptKey ^ (0x9fcfb3f7332886ebL ^ 0x9fcfa4da13f0946bL);
      // The world supplies a fresh data id for the decrypted name; the new map stack is built with
      // it.
      ItemStack mapStack = new ItemStack(Items.filledMap, (int) ((long) -485112065 ^ -485112066),
            flags.getUniqueDataId(decryptFirst((int) ((long) 2013769227 ^ 2013788574), 0x6592375748f369fdL ^ 0x77eb893b81aebfd0L ^ key)));
      int flow = Flags.flowState();
      // The MapState name is the decrypted prefix followed by the map stack's damage value, so
      // each new map gets its own saved entry.
      String name = decryptSecond((int) ((long) -634183371 ^ -634187198), 0x2bc740bc05ab24a5L ^ 0x6ad6648b64ce966bL ^ key)
            + mapStack.getDamage();
      MapState state = new MapState(name);
      flags.setData(name, state);
      state.scale = (byte) (int) ((long) -1661754793 ^ -1661754793);
      // The scale was just set to zero (a value XORed with itself), so the origin is computed from
      // the player's X and Z at that scale.
      state.setOriginFromWorld(player.posX, player.posZ, state.scale);
      int branch = flow;
      Player target;
      outer: {
         int remaining;
         merge: {
            early: {
               GuardException caught;
               try {
                  state.dimension = (byte) flags.provider.getDimension();
                  state.refresh();
                  // The held stack is decremented before any branch, so it is consumed even when
                  // the map is handed back directly.
                  stack.count -= (int) ((long) 784675704 ^ 784675705);
                  remaining = stack.count;
                  // A nonzero flow value skips both the direct return and the inventory insert;
                  // control jumps to the drop check with the stack's remaining count.
                  if (branch != 0) {
                     break merge;
                  }
                  // With flow zero and items left, the map must go into the inventory; with none
                  // left it replaces the held stack below.
                  if (remaining > 0) {
                     break early;
                  }
               } catch (GuardException first) {
                  try {
                     throw guard(first);
                  } catch (GuardException second) {
                     caught = second;
                     throw guard(caught);
                  }
               }
               try {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  // The emptied held stack is replaced by the map, and the stat update at the end
                  // is not reached.
                  return mapStack;
               } catch (GuardException thrown) {
                  caught = thrown;
               }
               throw guard(caught);
            }
            try {
               target = player;
               if (branch != 0) {
                  break outer;
               }
               // An inventory insert result of true becomes 1 and means no drop is needed; false
               // becomes 0 and the map is dropped below.
               remaining = target.inventory.add(mapStack.copy()) ? 1 : 0;
            } catch (GuardException thrown) {
               throw guard(thrown);
            }
            if (assertionsDisabled) {
               throw null;
            }
         }
         added: {
            try {
               if (remaining != 0) {
                  break added;
               }
               // The second argument is a value XORed with itself compared to zero, so false is
               // passed.
               player.dropItem(mapStack, (int) ((long) -899955616 ^ -899955616) != 0);
            } catch (GuardException thrown) {
               throw guard(thrown);
            }
            if (assertionsDisabled) {
               throw null;
            }
         }
         target = player;
      }
      // Records a stat from Registry.blockRow at this item's id on every path except the direct
      // map return.
      target.addStat(Registry.blockRow[Item.idOf(this)]);
      return stack;
   }
   
   /**
    * Creates a call site of the requested type whose first invocation routes through
    * bootstrapConstant with this lookup, site and name bound in front.
    */
   private static CallSite bootstrapSite(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      
      try {
         // binds the constant bootstrap to this call site
         MethodHandle handle = constantHandle();
         // Gathers all of the site's call arguments, such as the int index and long key, into the
         // trailing Object[] that bootstrapConstant takes.
         handle = handle.asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         // Binds lookup, site and name as the first three arguments; explicitCastArguments then
         // boxes the primitive call arguments and casts the Object result to the site's return
         // type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception exception) {
         // Wraps any failure with the site's name and type in the message, keeping the original as
         // the cause.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), exception);
      }
      if (assertionsDisabled) {
         throw null;
      }
      
      return site;
   }
   
   // Passes the exception through unchanged.
   private static GuardException guard(GuardException exception) {
      return exception;
   }
   
   // Decrypts one entry of the string table on first use and caches it.
   private static String decryptString(int index, long key) {
      try {
         // The slot comes from the caller's index mixed with the low bits of its key, so the same
         // table entry is reached only with a matching index and key pair.
         int slot = index ^ (int) (key & (0x73da05649f1b00dfL ^ 0x73da05649f1b7f20L))
               ^ (int) ((long) -300537495 ^ -300537950);
         // Only the first lookup of a slot pays for key setup and decryption; later calls return
         // the cached string.
         if(decryptedStrings[slot] == null) {
            Object[] params;
            cached: {
               try {
                  // A thread reuses its cipher objects on every call; a new thread creates and
                  // stores its own set on its first call.
                  Long threadId = Thread.currentThread().getId();
                  params = (Object[])threadParamCache.get(threadId);
                  if(params != null) {
                     break cached;
                  }
                  params = new Object[3];
                  params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  params[1] = SecretKeyFactory.getInstance("DES");
                  params[2] = new IvParameterSpec(new byte[8]);
                  threadParamCache.put(threadId, params);
               } catch (Exception exception) {
                  throw new RuntimeException("", exception);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            
            // Key bytes are the long in big-endian order: a key of 0x0102030405060708 gives bytes
            // 01, 02, and so on up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));
            
            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)(key << 8 * position >>> 56));
               if (assertionsDisabled) {
                  throw null;
               }
            }
            
            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is re-initialised on each decryption because the key depends on the
            // caller's key value.
            SecretKey secretKey = ((SecretKeyFactory)params[1]).generateSecret(spec);
            ((Cipher)params[0]).init(2, secretKey, (IvParameterSpec)params[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            // Mode 2 in the init call is Cipher.DECRYPT_MODE; the decoded result is stored so the
            // slot is decrypted once.
            decryptedStrings[slot] = bytesToString(((Cipher)params[0]).doFinal(bytes));
         }
         
         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
   
   /**
    * Sets the owning category; subclasses or callers in this package create instances, since the
    * constructor is protected.
    */
   protected ChaseTargetTask() {
      this.setOwner(Category4.SEVENTH);
   }
   
   // Resolves the string once, then rebinds the call site to a constant.
   private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments holds the boxed int index and long key, in that order, as collected by
      // bootstrapSite.
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Lets the constant take and ignore the int and long arguments, so it matches the site type
      // and can replace the bootstrap target.
      handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return value;
   }
   
   /**
    * Throws any Throwable without declaring it, because the unchecked cast to T is erased at run
    * time.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
   
   /**
    * Uses cell slot 0; linking happens on the first call, and every call invokes whatever target
    * the cached site holds then.
    */
   private static String decryptFirst(int index, long key) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(0);
      
      if(cell == null) {
         try {
            // Links a site of type (int, long) to String through the handle from bootstrapHandle,
            // passing a lookup for this class, a name and that type.
            cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A linking error is cached too, so every later call rethrows the same error without
            // trying to link again.
            cell = LinkageCell.keep(0, (Object)null, error);
         }
      }
      
      try {
         // invokeExact needs the exact (int, long) to String signature, which the site type from
         // decryptType provides.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }
   
   /**
    * Uses cell slot 1 to resolve, once, a static method of this class with the bootstrapType
    * signature; a reflective failure is turned into a LinkageError and cached.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(1);
      MethodHandle handle;
      if(cell == null) {
         try {
            handle = MethodHandles.lookup().findStatic(ChaseTargetTask.class, "", bootstrapType());
            cell = LinkageCell.keep(1, handle, (LinkageError)null);
         } catch (ReflectiveOperationException exception) {
            cell = LinkageCell.keep(1, (Object)null, LinkageCell.failure(exception));
         } catch (LinkageError error) {
            cell = LinkageCell.keep(1, (Object)null, error);
         }
      }
      
      handle = (MethodHandle)cell.get();
      return handle;
   }
   
   /**
    * Signature (Lookup, String, MethodType) to CallSite, the shape of bootstrapSite.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[3];
      parameters[0] = Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
   }
   
   /**
    * Signature (int, long) to String used for both string-lookup call sites.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[2];
      parameters[0] = Integer.TYPE;
      parameters[1] = Long.TYPE;
      return MethodType.methodType(String.class, parameters);
   }
   
   /**
    * Same as decryptFirst but with its own cell slot 2, so each of the two lookups links its own
    * call site.
    */
   private static String decryptSecond(int index, long key) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(2);
      
      if(cell == null) {
         try {
            cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(2, (Object)null, error);
         }
      }
      
      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }
   
   /**
    * Uses cell slot 3 to resolve, once, the static method with the constantType signature that
    * bootstrapSite binds into each site.
    */
   private static MethodHandle constantHandle() {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(3);
      MethodHandle handle;
      if(cell == null) {
         try {
            handle = MethodHandles.lookup().findStatic(ChaseTargetTask.class, "", constantType());
            cell = LinkageCell.keep(3, handle, (LinkageError)null);
         } catch (ReflectiveOperationException exception) {
            cell = LinkageCell.keep(3, (Object)null, LinkageCell.failure(exception));
         } catch (LinkageError error) {
            cell = LinkageCell.keep(3, (Object)null, error);
         }
      }
      
      handle = (MethodHandle)cell.get();
      return handle;
   }
   
   /**
    * Signature (Lookup, MutableCallSite, String, Object[]) to Object, the shape of
    * bootstrapConstant.
    */
   private static MethodType constantType() {
      Class[] parameters = new Class[4];
      parameters[0] = Lookup.class;
      parameters[1] = MutableCallSite.class;
      parameters[2] = String.class;
      parameters[3] = Object[].class;
      return MethodType.methodType(Object.class, parameters);
   }
   
   // Lazily resolved call sites and method handles, one slot each.
   private static final class LinkageCell {
      
      /**
       * Slots 0 to 3 are used by decryptFirst, bootstrapHandle, decryptSecond and constantHandle
       * respectively.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
      final Object value;
      final LinkageError error;
      
      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
      
      static LinkageCell keep(int cell, Object value, LinkageError error) {
         // Only the first cell stored for a slot wins; racing threads all read back and use that
         // same cell.
         cells.compareAndSet(cell, (Object)null, new LinkageCell(value, error));
         return (LinkageCell)cells.get(cell);
      }
      
      /**
       * A cell holds either a value or an error; reading it rethrows the stored error each time.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }
      
      /**
       * arguments[2] is the requested call-site type; a result that is not a CallSite, or whose
       * target type differs, is rejected.
       */
      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }
      
      /**
       * Accepts only bootstraps taking at least two parameters with a Lookup first; the result is
       * passed through an identity handle of the class in arguments[2], which casts it to that
       * type.
       */
      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * A cause that is already a LinkageError is reused; otherwise the exception type picks the
       * matching error, with IncompatibleClassChangeError as the default.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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
            
            // The new error's cause is the exception's own cause when present, else the exception
            // itself.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }
      
      /**
       * Same unchecked rethrow as the outer class's rethrow, used for call-site invocation
       * failures.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
