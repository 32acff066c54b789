/*
 * Handles the outcome of a task's combined upload futures. On success it moves the task from
 * SCHEDULED to DONE under the task lock and then gives the render plan to the task's sink. On
 * failure it reports a crash unless the failure is a cancellation or an interrupt. Both callbacks
 * first call TaskRunner2.dispatch, which returns the task's owner to the holder when the runner
 * borrows tables. Log and crash texts are decrypted with DES on first use, cached per slot, and
 * reached through mutable call sites that CallSiteLinkage links once.
 */
package app.strings;

import com.google.common.util.concurrent.FutureCallback;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ResultCallback implements FutureCallback {
   /**
    * Task whose state this callback advances; handleResults reads and writes that state only while
    * holding the task's lock.
    */
   final StateGuard task;
   /**
    * Table built by the static initializer, one entry per slot; decodeString decrypts an entry a
    * second time with a key taken from the caller's seed.
    */
   private static final String[] strings;
   /**
    * Context handed to the sink, but only after the task has reached DONE.
    */
   final RuleContext plan;
   private static boolean assertionsOff;
   /**
    * Runner used only so dispatch can run before either outcome is handled.
    */
   final TaskRunner2 owner;
   /**
    * Per-thread cipher, key factory and IV, keyed by thread id, so each thread calls init on its
    * own Cipher instance.
    */
   private static final Map buffers = new HashMap(13);
   /**
    * Decrypted texts by slot, filled lazily by decodeString; a null entry means that slot has not
    * been decrypted yet.
    */
   private static final String[] cache;
   /**
    * Class key obtained through Bootstrap3; every seed in this class is this value XORed with a
    * constant specific to one method.
    */
   private static final long key = Bootstrap3.forClass(0xe8e156b7c0fecf19L ^ 0x43963e79cfcc24b5L, 0x367e4bb2e2c8820fL ^ 0x6b1d258c3748ebcfL, MethodHandles.lookup().lookupClass()).derive(0xad741800fe300f0eL ^ 0xad74e44d0ceec4b8L);

   ResultCallback(TaskRunner2 owner, StateGuard task, RuleContext plan) {
      this.owner = owner;
      this.task = task;
      this.plan = plan;
   }

   /**
    * The cast relies on the future being built by Futures.allAsList in TaskRunner2.runTask, which
    * completes with a List of the per-layer results.
    */
   public void onSuccess(Object result) {
      this.handleResults((List)result);
   }

   /**
    * Picks a cache slot from the index and seed. On a miss it builds an eight-byte DES key from
    * the seed, decrypts the stored entry in CBC mode and caches the text, so each slot is
    * decrypted only once. A slot outside the table raises ArrayIndexOutOfBoundsException, which
    * rethrow passes on unchanged.
    */
   private static String decodeString(int index, long seed) {
      try {
         // Slot is the index XORed with the seed's low 15 bits and a fixed constant; for example,
         // index 27606 with low seed bits 5 gives 27606 ^ 5 ^ 27603 = 0.
         int slot = index ^ (int)(seed & 0x7fffL) ^ 27603;
         if(cache[slot] == null) {
            Object[] threadBuffers;
            try {
               Long threadId = Thread.currentThread().getId();
               threadBuffers = (Object[])buffers.get(threadId);
               // First call on a thread creates its buffers; later calls on that thread reuse the
               // same Cipher and key factory.
               if(threadBuffers == null) {
                  threadBuffers = new Object[3];
                  threadBuffers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  threadBuffers[1] = SecretKeyFactory.getInstance("DES");
                  threadBuffers[2] = new IvParameterSpec(new byte[8]);
                  buffers.put(threadId, threadBuffers);
               }
            } catch (Exception e) {
               // Provider lookup failures for the algorithm are rethrown as unchecked exceptions
               // with the original as cause.
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            // Byte i is taken from bits 63−8i down to 56−8i: shifting left by 8i and then unsigned
            // right by 56 isolates one byte, so byte 0 is the top byte of the seed and byte 7 the
            // lowest.
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)threadBuffers[1]).generateSecret(spec);
            ((Cipher)threadBuffers[0]).init(2, secret, (IvParameterSpec)threadBuffers[2]);
            // ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string gives back
            // the ciphertext bytes unchanged.
            byte[] encrypted = strings[slot].getBytes("ISO-8859-1");
            cache[slot] = bytesToString(((Cipher)threadBuffers[0]).doFinal(encrypted));
         }

         return cache[slot];
      } catch (Throwable thrown) {
         // Rethrows any throwable, checked ones included, without wrapping it.
         throw rethrow(thrown);
      }
   }

   /**
    * A task that is no longer SCHEDULED, for example one that was cancelled or reset elsewhere, is
    * left alone; a warning is logged only if it is also not running. setPlan runs after the
    * finally block, so the sink is called without the task lock held.
    */
   public void handleResults(List results) {
      // One seed serves both log-text call sites below; each call XORs in its own constant.
      long seed = key ^ (0x70fcbae1e63a2d62L ^ 0x70fcd6cb30e8d76dL);
      // Runs before the lock is taken, so the owner goes back to the holder even when the state
      // check below returns early.
      TaskRunner2.dispatch(this.owner, this.task);
      this.task.getLock().lock();

      try {
         if(this.task.getState() != StateGuard.State.SCHEDULED) {
            if(!this.task.isRunning()) {
               TaskRunner2.getLogger().warn(stringSite0(659727589 ^ 659738621, 0x7b990bdd20137c6fL ^ 0x14794d437281f0c2L ^ seed) + this.task.getState() + stringSite1(1687202071 ^ 1687193886, 0xb448be09e6f99522L ^ 0xcce2c49ab3ac529dL ^ seed));
            }

            return;
         }

         // DONE is set while the lock is still held, so a concurrent state change cannot land
         // between the check and the write.
         this.task.setState(StateGuard.State.DONE);
      } finally {
         this.task.getLock().unlock();
      }

      this.task.getSink().setPlan(this.plan);
   }

   /**
    * Decodes bytes in a UTF-8-like form. A byte below 192 becomes one char. A byte from 192 to 223
    * is combined with the low six bits of the next byte, so 0xC3 0xA9 gives ((0xC3 & 31) << 6) |
    * (0xA9 & 63) = 0xE9. A lead byte of 224 or more uses two more bytes, but only when two bytes
    * remain; otherwise it yields no char. The char array is sized to the byte count because each
    * char uses at least one byte.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int value;
         if((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
            if(assertionsOff) {
               throw null;
            }
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            char decoded = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = decoded;
            if(assertionsOff) {
               throw null;
            }
         } else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char decoded = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = decoded;
         }

         ++index;
         if(assertionsOff) {
            throw null;
         }
      }

      // Only the first count chars are used, since multi-byte sequences make the string shorter
      // than the byte array.
      return new String(chars, 0, count);
   }

   /**
    * Returns its argument unchanged; onFailure rethrows a CancellationException through it as-is.
    */
   private static CancellationException unwrap(CancellationException e) {
      return e;
   }

   /**
    * First target reached by a string call site. It decodes the text for the given index and seed,
    * then relinks the site to a constant handle that drops the int and long arguments. Later calls
    * through that site return the same string without decrypting again. The return value serves
    * only this first call.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decodeString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   /**
    * The owner is returned through dispatch even for a cancellation. A CancellationException is
    * expected when CancelHandler runs and is dropped silently. An InterruptedException is not
    * reported either. Any other failure crashes the client with a report built from the throwable.
    */
   public void onFailure(Throwable failure) {
      long seed = key ^ (0x9bea8691caeab5d5L ^ 0x9bea9a97c4b33890L);
      TaskRunner2.dispatch(this.owner, this.task);
      boolean ignored = failure instanceof CancellationException;
      if(ignored) {
         return;
      }

      ignored = failure instanceof InterruptedException;

      try {
         if(!ignored) {
            // The crash report's description comes from call site 2, decrypted on first use.
            GameClient.getInstance().crash(CrashReport.fromThrowable(failure, stringSite2(-778776376 ^ -778794208, 0x3e9131e0c35dc585L ^ 0x7dcd8c6b015c0e93L ^ seed)));
            if(assertionsOff) {
               throw null;
            }
         }
      } catch (CancellationException e) {
         throw unwrap(e);
      }
   }

   /**
    * Creates a MutableCallSite whose first target collects all call arguments into an Object[]. It
    * then calls the handle from constantHandle, of shape (Lookup, MutableCallSite, String,
    * Object[])Object, with the lookup, the site and the name in front. explicitCastArguments
    * adapts that Object result to the site's type, for example String for (int,long)String.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         // The message combines the site name with its type, so the failing site can be
         // identified.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if(assertionsOff) {
         throw null;
      }

      return site;
   }

   /**
    * Relies on erasure of T so a checked throwable can be thrown from code that does not declare
    * it.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      try {
         // The table key is built from this seed's eight bytes in the same way decodeString builds
         // its key.
         long seed = key ^ (0xbadaf5830bccb036L ^ 0xbada83bea3ac7853L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
            if(assertionsOff) {
               throw null;
            }
         }

         // Decrypt mode with a fixed IV; each chunk is decrypted on its own with doFinal.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[3];
         int count = 0;
         String packed = "";
         int packedLength = packed.length();
         // The first chunk is 32 chars. After each chunk the char at the new offset gives the next
         // chunk's length, and the pre-increment skips that char. For example, with offset −1 the
         // loop reads 0..32, then reads the length char at 32, and the next chunk starts at 33.
         int chunkLength = 32;
         int offset = -1;

         // Length-prefixed encrypted chunks
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // intern makes equal texts share one String instance.
            decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) >= packedLength) {
               break;
            }

            chunkLength = packed.charAt(offset);
         }

         // Entries stay encrypted under per-slot keys until decodeString decrypts them.
         strings = decoded;
         // Cache size matches the three-entry table, so each slot has one cache cell.
         cache = new String[3];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Links cell 0 on first use by running the bootstrap handle with a lookup, an empty name and
    * the (int,long)String type, then calls the site's current target. If linking fails, the error
    * is stored in the cell, and every later call rethrows that same error.
    */
   private static String stringSite0(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the bootstrap method handle. A reflective failure is converted to the matching
    * LinkageError, so it can be stored like any other linkage error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ResultCallback.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Shape of the bootstrap method: (Lookup, String, MethodType) returning a CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every string call site: an int index and a long seed mapped to a String.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as stringSite0, using cell 2.
    */
   private static String stringSite1(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 3.
    */
   private static String stringSite2(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4 caches the handle that bootstrapCallSite installs as each site's first target.
    */
   private static MethodHandle constantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(ResultCallback.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Write-once store with one cell per linked item, holding either the result or the LinkageError
    * from linking it; here cells 0, 2 and 3 hold call sites and cells 1 and 4 hold method handles.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first thread to store a result wins; a later thread's
       * result is discarded and the stored one returned, so all callers see one value per cell.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every access instead of linking again.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap and accepts its result only if it is a CallSite whose target type equals
       * the requested type in arguments[2]. Errors pass through; any other throwable is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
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
       * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
       * result through an identity handle for the class in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise the exception is mapped to the
       * matching error, for example NoSuchMethodException to NoSuchMethodError with the same
       * message, and IncompatibleClassChangeError is used for other types. The original or its
       * cause is attached as the cause.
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Rethrows the throwable unchanged through erasure, checked exceptions included.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
