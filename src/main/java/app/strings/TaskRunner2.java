/*
 * Worker loop that takes render tasks from a RenderQueueManager, builds them on this thread and
 * starts one upload future per render layer. Under the task's own lock, a task moves from PENDING
 * to COMPILING and then to SCHEDULED; ResultCallback later moves it to DONE once every upload
 * succeeds. If another party changes the state in between, this worker stops handling the task,
 * logging a warning unless the task is running. The SlotTable used for building is either fixed at
 * construction or, when none was given, taken from the holder for each task and returned through
 * loadInto.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskRunner2 implements Runnable {
   /**
    * Six entries decoded from two packed blocks; decodeString decrypts each one again with a key
    * built from the caller's seed.
    */
   private static final String[] decryptedStrings;
   /**
    * Decrypted texts by slot; a null entry has not been decrypted yet.
    */
   private static final String[] stringCache;
   /**
    * Fixed slot table, or null to borrow one from holder for each task; null also makes loadInto
    * give the borrowed table back.
    */
   private final SlotTable source;
   /**
    * Per-thread Cipher, key factory and IV used by decodeString, keyed by thread id.
    */
   private static final Map buffersByThread;
   /**
    * Class key obtained through Bootstrap3; each method's seed is this value XORed with its own
    * constant.
    */
   private static final long key = Bootstrap3.forClass(0xfbc00c0c99917eaL ^ 0x9840046cd6879cccL, 0xdb284cafe3b3d7dcL ^ 0x45641dc2bbb5f415L, MethodHandles.lookup().lookupClass()).derive(0x9147d4dd5a6182a7L ^ 0x91479a945f831a76L);
   private static boolean assertionsOff;
   /**
    * Source of requests and borrowed tables, and the scheduler of per-layer uploads.
    */
   private final RenderQueueManager holder;
   /**
    * Logger shared with ResultCallback through getLogger.
    */
   private static final Logger log;

   static {
      try {
         // Created inside the static block, ahead of the table decoding, so it exists before any
         // string is decoded.
         buffersByThread = new HashMap(13);
         long seed = key ^ (0x6df183dfdedf711bL ^ 0x6df1a37af9560b73L);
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

         // Mode 2 is Cipher.DECRYPT_MODE; the key comes from the seed's bytes, most significant
         // first.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Holds the entries of both blocks; slot numbers follow the order in which the chunks are
         // read.
         String[] decoded = new String[6];
         int count = 0;
         String packed = "";
         int packedLength = packed.length();
         // The first block starts with 48-char chunks and the second with 32. Within a block, the
         // char after each chunk gives the next chunk's length. When the first block runs out, its
         // values are replaced by the second's and lastBlock stops the loop after that block.
         int chunkLength = 48;
         int offset = -1;
         boolean lastBlock = false;

         // Two packed blocks of length-prefixed encrypted chunks
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // Each chunk is decrypted on its own and interned.
            decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((offset += chunkLength) < packedLength) {
               chunkLength = packed.charAt(offset);
               continue;
            }

            if(lastBlock) {
               break;
            }

            packed = "";
            packedLength = packed.length();
            chunkLength = 32;
            offset = -1;
            lastBlock = true;
         }

         decryptedStrings = decoded;
         stringCache = new String[6];
         // The logger is created only after the tables have been decoded, inside the same try
         // block.
         log = LogManager.getLogger();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * A null source makes the runner borrow a table from the holder for each task and return it
    * afterwards.
    */
   public TaskRunner2(RenderQueueManager holder) {
      this(holder, (SlotTable)null);
   }

   /**
    * Same decryption as in ResultCallback but with its own slot constant; for example, index 6423
    * with low seed bits 3 gives 6423 ^ 3 ^ 6420 = 0. A miss builds the DES key from the seed,
    * decrypts the stored entry and caches the text.
    */
   private static String decodeString(int index, long seed) {
      try {
         int slot = index ^ (int)(seed & 0x7fffL) ^ 6420;
         if(stringCache[slot] == null) {
            Object[] buffers;
            try {
               Long threadId = Thread.currentThread().getId();
               buffers = (Object[])buffersByThread.get(threadId);
               if(buffers == null) {
                  buffers = new Object[3];
                  buffers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  buffers[1] = SecretKeyFactory.getInstance("DES");
                  buffers[2] = new IvParameterSpec(new byte[8]);
                  buffersByThread.put(threadId, buffers);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)buffers[1]).generateSecret(spec);
            ((Cipher)buffers[0]).init(2, secret, (IvParameterSpec)buffers[2]);
            byte[] encrypted = decryptedStrings[slot].getBytes("ISO-8859-1");
            stringCache[slot] = bytesToString(((Cipher)buffers[0]).doFinal(encrypted));
         }

         return stringCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Claims a PENDING task by marking it COMPILING under its lock. Without a view entity the task
    * is drained. Otherwise it gets a slot table and is built or re-sorted at the viewer's eye
    * position. If still COMPILING, it is marked SCHEDULED and its uploads are started; the
    * combined future is given to CancelHandler for cancelling, and ResultCallback finishes the
    * task.
    */
   protected void runTask(StateGuard task) throws InterruptedException {
      try {
         long seed = key ^ (0xb00f9b4bbaa555feL ^ 0xb00fdfb442cab9cdL);
         // The flag is read before the lock is taken but tested inside it; a nonzero value returns
         // at once, leaving the state unchanged, and finally releases the lock.
         int flag = Flags.workerFlag();
         task.getLock().lock();

         try {
            if(flag != 0) {
               return;
            }

            if(task.getState() != StateGuard.State.PENDING) {
               if(!task.isRunning()) {
                  log.warn(stringSite2(-304894551 ^ -304878129, 0x73e6d5e5d5a4143fL ^ 0x698b83d15d17beabL ^ seed) + task.getState() + stringSite3(-1293353342 ^ -1293366685, 0x9aa2d2cc46506d46L ^ 0xe8ce1ebe40693356L ^ seed));
               }

               return;
            }

            // COMPILING is set under the lock, so another worker's state check cannot see the task
            // as still PENDING.
            task.setState(StateGuard.State.COMPILING);
         } finally {
            task.getLock().unlock();
         }

         Entity2 viewer = GameClient.getInstance().getViewEntity();
         if(viewer == null) {
            // No table has been taken yet on this path, so nothing has to be returned to the
            // holder.
            task.drain();
            return;
         }

         // May block in holder.takePending. From here on, any early return must give the table
         // back through loadInto.
         task.setOwner(this.resolveSource());
         float x = (float)viewer.posX;
         // y is moved up by the eye height, so building and sorting use the viewer's eye position
         // rather than the feet.
         float y = (float)viewer.posY + viewer.getEyeHeight();
         float z = (float)viewer.posZ;
         StateGuard.Kind kind = task.getKind();
         // REBUILD builds the chunk and RESORT re-sorts it; any other kind does neither but still
         // goes on to scheduling.
         if(kind == StateGuard.Kind.REBUILD) {
            task.getSink().buildChunk(x, y, z, task);
         } else if(kind == StateGuard.Kind.RESORT) {
            task.getSink().renderWithTask(x, y, z, task);
         }

         task.getLock().lock();

         try {
            // If the state changed during building, for example by a cancellation, the task is
            // left alone and its table is returned.
            if(task.getState() != StateGuard.State.COMPILING) {
               if(!task.isRunning()) {
                  log.warn(stringSite0(477237641 ^ 477242631, 0xe4be532ef9e1bd24L ^ 0xc6e155c0e0afe35eL ^ seed) + task.getState() + stringSite1(1627522685 ^ 1627533081, 0xa8f6c71c2913ad8cL ^ 0xbf60f8b2fb3f6e1bL ^ seed));
               }

               this.loadInto(task);
               return;
            }

            // SCHEDULED is the state ResultCallback waits for before it sets DONE.
            task.setState(StateGuard.State.SCHEDULED);
         } finally {
            task.getLock().unlock();
         }

         RuleContext plan = task.getContext();
         ArrayList results = Lists.newArrayList();
         if(kind == StateGuard.Kind.REBUILD) {
            // One upload future is started for each render type for which plan.isDisabled(type)
            // returns true, each with that type's slot from the owner table.
            for(EnumBlockRenderType type : EnumBlockRenderType.values()) {
               if(plan.isDisabled(type)) {
                  results.add(this.holder.scheduleRender(type, task.getOwner().getSlot(type), task.getSink(), plan));
               }
            }
         } else if(kind == StateGuard.Kind.RESORT) {
            // A re-sort only uploads the translucent layer.
            results.add(this.holder.scheduleRender(EnumBlockRenderType.TRANSLUCENT, task.getOwner().getSlot(EnumBlockRenderType.TRANSLUCENT), task.getSink(), plan));
         }

         // Guava's allAsList succeeds with a list of all results, or fails as soon as any input
         // fails or is cancelled; an empty list completes at once.
         ListenableFuture future = Futures.allAsList(results);
         // Passed to the task so it can cancel the combined future later, without interrupting
         // uploads already running.
         task.post(new CancelHandler(this, future));
         Futures.addCallback(future, new ResultCallback(this, task, plan));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * First target of a string call site. It decodes the text, then relinks the site to a constant
    * handle that ignores its int and long arguments, so later calls skip decryption.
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
    * Same byte decoding as in ResultCallback. For example, the three-byte sequence 0xE2 0x82 0xAC
    * gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC. A lead byte of 224 or more with fewer than two
    * bytes after it produces no char.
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

      return new String(chars, 0, count);
   }

   /**
    * Static access point that lets ResultCallback return a task's table through this runner's
    * loadInto.
    */
   static void dispatch(TaskRunner2 runner, StateGuard task) {
      runner.loadInto(task);
   }

   /**
    * Returns the fixed table or, when there is none, blocks in holder.takePending until one is
    * free; an InterruptedException propagates and ends run's loop.
    */
   private SlotTable resolveSource() throws InterruptedException {
      try {
         long seed = key ^ (0xcb0d5ab0e274a865L ^ 0xcb0d5cf8dfc9b4f6L);

         try {
            if(this.source == null) {
               return this.holder.takePending();
            }

            if(assertionsOff) {
               throw null;
            }
         } catch (InterruptedException e) {
            throw unwrap(e);
         }

         return this.source;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a MutableCallSite whose first target collects the call arguments into an Object[] and
    * passes them, after the lookup, the site and the name, to the handle from constantHandle. The
    * Object result is cast to the site's return type.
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
         // The message combines the site name and its type, so the failing site can be identified.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if(assertionsOff) {
         throw null;
      }

      return site;
   }

   /**
    * Takes and runs requests from the holder in a loop. An InterruptedException is logged at debug
    * level and ends the worker quietly. Any other throwable becomes a crash report, with client
    * details added, that crashes the client.
    */
   @Override
   public void run() {
      long seed = key ^ (0xc0aedf6fcfb8faf1L ^ 0xc0aedbd0ee4484beL);

      try {
         do {
            this.runTask(this.holder.takeRequest());
         } while(!assertionsOff);

         throw null;
      } catch (InterruptedException e) {
         log.debug(decodeSite4(-1038634173 ^ -1038629507, 0xbe64a8fddd61ef9dL ^ 0xfac4555af4e1e12fL ^ seed));
      } catch (Throwable thrown) {
         CrashReport report = CrashReport.fromThrowable(thrown, decodeSite5(-771854303 ^ -771877506, 0x9651800ee3cd4379L ^ 0xf82a30b533d9deafL ^ seed));
         GameClient.getInstance().crash(GameClient.getInstance().addDetails(report));
      }
   }

   /**
    * Gives the task's owner table back to the holder, but only when this runner borrows tables,
    * that is, when source is null; a runner with a fixed table keeps it. A PayloadException from
    * enqueue is rethrown unchanged.
    */
   private void loadInto(StateGuard task) {
      try {
         long seed = key ^ (0xd4daafb69d49971cL ^ 0xd4dab05fa89702b7L);

         try {
            if(this.source == null) {
               this.holder.enqueue(task.getOwner());
               if(assertionsOff) {
                  throw null;
               }
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns its argument unchanged, so the catch blocks rethrow the same exception object.
    */
   private static Exception unwrap(Exception e) {
      return e;
   }

   /**
    * Lets ResultCallback log through this class's logger.
    */
   static Logger getLogger() {
      return log;
   }

   /**
    * A non-null source is used for every task and is never handed to the holder.
    */
   public TaskRunner2(RenderQueueManager holder, SlotTable source) {
      this.holder = holder;
      this.source = source;
   }

   /**
    * Rethrows any throwable, checked ones included, through erasure of T without wrapping it.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Links cell 0 on first use through the bootstrap handle with the (int,long)String type, then
    * calls the site's current target. A stored linkage error is rethrown on every later call.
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
    * Cell 1 caches the bootstrap method handle; reflective failures are converted to LinkageErrors
    * before they are stored.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TaskRunner2.class, "", bootstrapType()), null);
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
    * Type shared by all six string call sites: an int index and a long seed mapped to a String.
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
    * Same linking as stringSite0, using cell 4.
    */
   private static String stringSite3(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5 caches the handle that bootstrapCallSite installs as each site's first target.
    */
   private static MethodHandle constantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(TaskRunner2.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Shape of that first target: (Lookup, MutableCallSite, String, Object[]) returning Object.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same linking as stringSite0, using cell 6; its text is logged when the worker is interrupted.
    */
   private static String decodeSite4(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking as stringSite0, using cell 7; its text describes the crash report built in run.
    */
   private static String decodeSite5(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Write-once store with one cell per linked item: cells 0, 2, 3, 4, 6 and 7 hold call sites,
    * and cells 1 and 5 hold method handles.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first value stored in a cell is kept; a later value is discarded and the stored
       * one returned, so all threads use one result per cell.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored linkage error is thrown on every access, so a failed link is never retried.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Accepts the bootstrap result only if it is a CallSite whose target type equals
       * arguments[2]. Errors pass through unchanged, and other throwables are wrapped in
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
       * Requires a Lookup as the first of at least two parameters, then passes the bootstrap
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
       * A LinkageError cause is returned directly. Otherwise IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException map to their matching errors, with
       * IncompatibleClassChangeError for any other type, each keeping the original message and
       * cause.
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
