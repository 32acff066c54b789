/*
 * Implements a command that reports a message and flips the world's rain unless Flags.value() is
 * non-zero, with its usage, name and message text decrypted on demand. The static block decrypts a
 * packed string into encryptedStrings, whose entries are themselves ciphertext for a second DES
 * pass. describe, getName and execute each go through a resolve method that links its own
 * MutableCallSite once. The first call through that site runs linkConstant, which decrypts the
 * slot via decryptString43 and rebinds the site to a constant. LinkCell stores each linked site,
 * handle or linking error in a shared atomic array so later calls reuse it.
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

public class LazyStrings extends BaseCommand {
   /**
    * Per-thread Cipher, SecretKeyFactory and IV triples, keyed by thread id, used only by
    * decryptString43.
    */
   private static final Map threadCiphers;
   private static final long seed = Bootstrap3.keysFor(0x17f4ff3ef67ffb26L ^ 0x55f229fd913bfca5L,
         0x54011fac7751f042L ^ 0xd738beddc23a07ecL, MethodHandles.lookup().lookupClass())
         .derive(0x44ac87edb850daceL ^ 0x44ac0444b8f659f8L);
   /**
    * Second-layer ciphertexts, one per slot; decryptedStrings caches their plaintext lazily at the
    * same index.
    */
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;

   static {
      try {
         threadCiphers = new HashMap(13);
         // This derived value keys only the outer layer; each inner string is decrypted with the
         // key argument later passed to decryptString43.
         long rawSeed = seed ^ (0x27edb468d4864fe7L ^ 0x27edbca8ed06dffdL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] key = new byte[8];
         key[0] = (byte) (rawSeed >>> 56);
         for (int i = 1; i < 8; i++) {
            key[i] = (byte) (rawSeed << i * 8 >>> 56);
         }
         DESKeySpec desKeySpec = new DESKeySpec(key);
         SecretKey secretKey = factory.generateSecret(desKeySpec);
         cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

         String[] es = new String[3];

         int c = 0;
         String sa = "";

         final int length = sa.length();

         // the first chunk is 48 chars long, every later chunk is preceded by a char holding its length
         int e = 48;
         // n starts at -1 because each pass first increments it, which for later chunks skips the
         // length char: a length char of 16 at position 48 makes the next chunk span 49 to 65.
         int n = -1;
         while (true) {
            n++;
            // Each char becomes one byte through ISO-8859-1 before decryption, decoding and
            // interning.
            es[c++] = decodeModifiedUtf8(cipher.doFinal(sa.substring(n, n + e).getBytes("ISO-8859-1"))).intern();
            if ((n += e) >= length)
               break;
            e = sa.charAt(n);
         }
         encryptedStrings = es;
         decryptedStrings = new String[3];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Returns the plaintext for one slot, decrypting it on the first request with a DES key built
    * from key in big-endian order and serving the cached value afterwards.
    */
   private static String decryptString43(int index, long key) {
      try {
         // The slot mixes index with the low 15 bits of key and a constant, so a caller must pass
         // a matching index and key to land inside the three-element arrays.
         int slot = index ^ (int) (key & 32767L) ^ 2736;
         if (decryptedStrings[slot] == null) {
            Object[] ciphers;
            try {
               // Each thread id gets its own cipher objects on first use instead of sharing one
               // Cipher.
               Long threadId = Thread.currentThread().getId();
               ciphers = (Object[]) threadCiphers.get(threadId);
               if (ciphers == null) {
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeModifiedUtf8(((Cipher) ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Decodes modified UTF-8: bytes below 192 map directly, 192 to 223 start a two-byte char, and
    * higher values start a three-byte char that is dropped when fewer than two bytes follow it.
    */
   private static String decodeModifiedUtf8(byte[] bs) {
      int n = 0;
      int length = bs.length;
      char[] cs = new char[length];

      for (int i = 0; i < length; ++i) {
         int b = 0xFF & bs[i];
         if (b < 192) {
            cs[n++] = (char) b;
         } else if (b < 224) {
            cs[n++] = (char) ((char) (b & 31) << 6 | (char) (bs[++i] & 63));
         } else if (i < length - 2) {
            // Three-byte form: 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
            char high = (char) ((char) (b & 15) << 12);
            char mid = (char) ((char) (bs[++i] & 63) << 6);
            char low = (char) (bs[++i] & 63);
            cs[n++] = (char) (high | mid | low);
         }
      }

      return new String(cs, 0, n);
   }

   /**
    * Returns its argument unchanged so the caller can write throw around it.
    */
   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   @Override
   public String describe(CommandSender sender) {
      // The long argument is seed XORed with fixed constants; decryptString43 uses it both to pick
      // the slot and as the DES key.
      return resolveUsage(4715,
            0xc612aa00adc8275aL ^ 0xe2e9a48f727f1dc1L ^ (seed ^ (0x9e44ca27bdd79bacL ^ 0x9e44cecffdfc2fceL)));
   }

   @Override
   public String getName() {
      return resolveName(4589,
            0x5755feba8bcbb0f9L ^ 0x541665340b32ccbbL ^ (seed ^ (0xf144b4730cffa1L ^ 0xf169f03ba98e9fL)));
   }

   @Override
   public int getPermissionLevel() {
      return 2;
   }

   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      long key = seed ^ (0xc2f3ec92db9a0d4dL ^ 0xc2f3ffac04acb5d8L);
      // refreshState runs before the feedback, so an exception there means no message is logged.
      refreshState();
      logFeedback(sender, this, resolveMessage(10819, 0x29379db66e024bfaL ^ 0x32120fe6c80045bfL ^ key),
            new Object[0]);
   }

   // replaces the call site target with a constant handle holding the decrypted string
   private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String callType, Object[] args) {
      String value = decryptString43(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments keeps the site's (int, long) type but ignores both values, so every later
      // call through this site returns value whatever index and key are passed.
      callsite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[] {Integer.TYPE, Long.TYPE}));
      return value;
   }

   /**
    * Creates a MutableCallSite of type mt whose first target calls the handle from
    * bootstrapHandle, which has linkConstant's signature.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String callType, MethodType mt) {
      final MutableCallSite callsite = new MutableCallSite(mt);
      try {
         // asCollector packs the site's trailing (int, long) arguments into an Object[] of
         // mt.parameterCount() elements, boxed as Integer and Long, which linkConstant unboxes.
         MethodHandle bootstrapBinder = bootstrapHandle().asCollector(Object[].class, mt.parameterCount());
         Object[] leadingArguments = new Object[3];
         leadingArguments[0] = lookup;
         leadingArguments[1] = callsite;
         leadingArguments[2] = callType;
         // insertArguments fills lookup, callsite and callType ahead of the collected array;
         // explicitCastArguments then adapts the Object result to mt's String return type.
         callsite.setTarget(MethodHandles.explicitCastArguments(
               MethodHandles.insertArguments(bootstrapBinder, 0, leadingArguments), mt));
      } catch (Exception e) {
         throw new RuntimeException("" + " : " + callType + " : " + mt.toString(), e);
      }
      return callsite;
   }

   protected void refreshState() {
      // Reads the weather from the world info of elements[0]; a PayloadException from isRaining is
      // rethrown unchanged through passThrough.
      int flag = Flags.value();
      EntryValue entry = Server.getInstance().elements[0].getWorldInfo();
      boolean enabled;
      try {
         enabled = entry.isRaining();
      } catch (PayloadException failure) {
         throw passThrough(failure);
      }

      // keeps the weather while the flag is set, toggles the rain otherwise
      entry.setRaining(flag != 0 ? enabled : !enabled);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 on first use and then invokes the site's current target; the first invocation
    * decrypts, and later ones return the constant linkConstant installed.
    */
   private static String resolveUsage(int index, long key) {
      LinkCell linked = LinkCell.cells.get(0);
      if (linked == null) {
         try {
            // keep settles races by storing the first LinkCell and returning it to every thread; a
            // LinkageError is stored too, so later calls rethrow it instead of retrying.
            linked = LinkCell.keep(0, LinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the exact (int, long) to String shape, which stringSiteType declares
         // and site checks against the target.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Looks up, once, a static method of this class with factoryType's signature, which is
    * bootstrap's; reflective failures become the matching LinkageError and are cached in cell 1.
    */
   private static MethodHandle callSiteFactory() {
      LinkCell linked = LinkCell.cells.get(1);
      if (linked == null) {
         try {
            linked = LinkCell.keep(1, MethodHandles.lookup().findStatic(LazyStrings.class, "", factoryType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkCell.keep(1, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkCell.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType factoryType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Works like resolveUsage but on cell 2, so the name gets its own call site and constant.
    */
   private static String resolveName(int index, long key) {
      LinkCell linked = LinkCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkCell.keep(2, LinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Caches in cell 3 a static method handle with linkerType's signature, which is linkConstant's;
    * failures are cached the same way as in callSiteFactory.
    */
   private static MethodHandle bootstrapHandle() {
      LinkCell linked = LinkCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkCell.keep(3, MethodHandles.lookup().findStatic(LazyStrings.class, "", linkerType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkCell.keep(3, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkCell.keep(3, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType linkerType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Works like resolveUsage but on cell 4, used for the feedback message.
    */
   private static String resolveMessage(int index, long key) {
      LinkCell linked = LinkCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkCell.keep(4, LinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError from linking it; cells 0, 2 and 4 hold call
    * sites, while cells 1 and 3 hold method handles.
    */
   private static final class LinkCell {
      	final static AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<LinkCell>(5);

      	final Object value;
      	final LinkageError error;

      	private LinkCell(Object value, LinkageError error) {
        	this.value = value;
        	this.error = error;
      	}

      	static LinkCell keep(int index, Object value, LinkageError error) {
        	// compareAndSet only fills an empty cell, so the value read back may belong to another
        	// thread.
        	cells.compareAndSet(index, null, new LinkCell(value, error));
        	return cells.get(index);
      	}

      	/**
      	 * Rethrows a stored linking error on every access, so a failed link fails each later call
      	 * the same way.
      	 */
      	Object get() {
        	if (error != null) {
          		throw error;
        	} else {
          		return value;
        	}
      	}

      	/**
      	 * Runs a bootstrap handle and accepts the result only if it is a CallSite whose target
      	 * type equals args[2]; Errors pass through, and any other failure becomes a
      	 * BootstrapMethodError.
      	 */
      	static Object site(MethodHandle bootstrap, Object... args) {
         	try {
           		Object result =  bootstrap.invokeWithArguments(args);
           		if (!(result instanceof CallSite)) 
              		throw new ClassCastException();
           		if (!((CallSite) result).getTarget().type().equals(args[2]))
              		throw new WrongMethodTypeException();
           		return result;
         	} catch (Error e) {
           		throw e;
         	} catch (Throwable t) {
            	throw new BootstrapMethodError(t);
         	}
      	}

      	/**
      	 * Requires a bootstrap with at least two parameters and Lookup first, then passes its
      	 * result through the identity handle for the class in args[2], which casts it to that
      	 * type.
      	 */
      	static Object constant(MethodHandle bootstrap, Object... args) {
         	try {
            	if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
              		throw new BootstrapMethodError();
            	return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
         	} catch (Error e) {
           		throw e;
         	} catch (Throwable t) {
            	throw new BootstrapMethodError(t);
         	}
      	}

      	/**
      	 * Maps a reflective exception to the matching LinkageError, such as NoSuchMethodException
      	 * to NoSuchMethodError; a LinkageError cause is returned as is, and otherwise the cause is
      	 * kept on the new error.
      	 */
      	static LinkageError failure(ReflectiveOperationException e) {
         	if (e.getCause() instanceof LinkageError) {
            	return (LinkageError) e.getCause();
         	}
         	LinkageError fail = new IncompatibleClassChangeError(e.getMessage());
         	if (e instanceof IllegalAccessException)     fail = new IllegalAccessError(e.getMessage());
         	if (e instanceof NoSuchMethodException)      fail = new NoSuchMethodError(e.getMessage());
         	if (e instanceof NoSuchFieldException)       fail = new NoSuchFieldError(e.getMessage());
         	fail.initCause(e.getCause() != null ? e.getCause() : e);
         	return fail;
      	}

      	@SuppressWarnings({"unchecked", "unused"})
      	static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
   	}

}
