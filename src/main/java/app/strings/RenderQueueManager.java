/*
 * Moves chunk build requests between callers, worker threads and the main thread. Requests
 * (StateGuard) go into a request queue bounded at 100, and the constructor starts two daemon
 * workers. Five SlotTable objects circulate through a pending queue bounded at five. A separate
 * shared worker runs requests on the caller's thread. Built batches are uploaded through
 * scheduleRender, either at once on the main thread or as tasks queued for runDeferredTasks. Text
 * such as the thread name format and the queue summary comes from decrypting static table entries,
 * linked once through cached method handle call sites.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Queues;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

public class RenderQueueManager
{
    /**
     * The two TaskRunner2 objects created in the constructor, each given this manager and run on
     * its own thread.
     */
    private final List<TaskRunner2> workers;
    /**
     * Capacity five, matching the five tables the constructor adds; drainPending counts to five to
     * know every table is back.
     */
    private final BlockingQueue<SlotTable> pendingQueue;
    /**
     * Capacity 100. offer returns false instead of blocking when full, which submitRequest and
     * trySubmitRequest pass on to their callers.
     */
    private final BlockingQueue<StateGuard> requestQueue;
    private final Visitor displayListBuilder;
    private final RenderVisitor compiler;
    /**
     * An ArrayDeque has no locking of its own, so every access in this class is inside
     * synchronized (deferredTasks).
     */
    private final Queue<ListenableFutureTask<?>> deferredTasks;
    /**
     * Has its own SlotTable, taken from outside the pending pool, so processRequest never competes
     * with the pooled workers for a table.
     */
    private TaskRunner2 sharedWorker;
    private static final Logger logger;
    
    /**
     * The worker threads are started before the loop that fills the pending queue, so for a short
     * time they can see it empty.
     */
    public RenderQueueManager() {
        this.workers = Lists.newArrayList();
        this.requestQueue = Queues.newArrayBlockingQueue(100);
        this.pendingQueue = Queues.newArrayBlockingQueue(5);
        this.displayListBuilder = new Visitor();
        this.compiler = new RenderVisitor();
        this.deferredTasks = Queues.newArrayDeque();
        for (int i = 0; i < 2; ++i) {
            final TaskRunner2 worker = new TaskRunner2(this);
            // The factory from the static initializer makes daemon threads, so these workers do
            // not keep the JVM running on their own.
            final Thread thread = RenderQueueManager.threadFactory.newThread(worker);
            thread.start();
            this.workers.add(worker);
        }
        for (int j = 0; j < 5; ++j) {
            this.pendingQueue.add(new SlotTable());
        }
        this.sharedWorker = new TaskRunner2(this, new SlotTable());
    }

    /**
     * Holds per-thread cipher objects for decryptString, keyed by thread id, so no Cipher instance
     * is shared between threads.
     */
    private static final Map threadCiphers;
    static {
        threadCiphers = new HashMap(13);
    }
    /**
     * Computed once at class load from Bootstrap3 and this class. The keys for the static table,
     * decryptSite and describeSite are all XORed with it.
     */
    private final static long stringKey = Bootstrap3.create(0x22e9eb086ae70e84L ^ 0x1c7bbc0980629c0bL,
            0x2e5501e3215a9a47L ^ 0x7567d4b810ea240bL, MethodHandles.lookup().lookupClass())
            .derive(0x4efb2082b45b1a12L ^ 0x4efb6e31038421b9L);
    /**
     * Encrypted entries, each decoded through ISO-8859-1 bytes. decryptString reads them by the
     * index it computes from its arguments.
     */
    private static final String[] stringTable;
    /**
     * Lazily filled cache that uses the same index as stringTable; a null slot means that entry
     * has not been decrypted yet.
     */
    private static final String[] decodedStrings = new String[2];
    private static final ThreadFactory threadFactory;
    
    /**
     * Index n is id XOR the low 15 bits of key XOR 0x4F09. For example, when id ^ (key & 0x7FFF)
     * equals 0x4F09, n is 0. Only 0 and 1 fit the two-slot arrays, and any other value throws an
     * index exception, which is rethrown. On a cache miss, the entry is decrypted with DES/CBC,
     * using key as the 8-byte DES key, and the result is stored.
     */
    private static String decryptString(final int id, final long key) {
        try {
            final int n = id ^ (int)(key & 0x7FFF) ^ 0x4F09;
            String decodedStr = RenderQueueManager.decodedStrings[n];
            if (decodedStr == null) {
                Object[] array;
                try {
                    // A Cipher keeps state between init and doFinal, so each thread builds and
                    // reuses its own set, stored under its thread id.
                    final Long tid = Thread.currentThread().getId();
                    array = (Object[]) RenderQueueManager.threadCiphers.get(tid);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        RenderQueueManager.threadCiphers.put(tid, array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }

                final byte[] keyValue = new byte[8];
                // Splits key into bytes, most significant first. Byte i is isolated by shifting
                // left 8*i bits and then unsigned right 56. For 0x0102030405060708 this gives 01,
                // 02 and so on up to 08.
                keyValue[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i)
                {
                    keyValue[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyValue);
                final SecretKey secretKey = (SecretKey) ((SecretKeyFactory)array[1]).generateSecret(keySpec);
                ((Cipher) array[0]).init(2, secretKey, (IvParameterSpec)array[2]);
                // ISO-8859-1 turns each char 0 to 255 into exactly one byte, so the stored text
                // comes back as the raw ciphertext bytes.
                final byte[] encrypted = RenderQueueManager.stringTable[n].getBytes("ISO-8859-1");
                final byte[] enc = ((Cipher) array[0]).doFinal(encrypted);
                decodedStr = (RenderQueueManager.decodedStrings[n] = decodeBytes(enc));
            }
            return decodedStr;
        }
        catch (Throwable thrown) {
            // rethrow lets checked exceptions leave this method without being declared or wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * The format string comes from describeSite. It links its call site on the first call, and
     * later calls reuse that link. Its placeholders receive, in order, the request queue size, the
     * deferred task count and the number of idle tables.
     */
    public String describeQueues()
    {
        final String format = describeSite(-1425523917 ^ -1425531149,
                0x8683c31243a7da2dL ^ 0xd70cd2090431c0faL ^ (RenderQueueManager.stringKey ^ (0x4576bae0823a7c4eL ^ 0x4576a599689c8b2eL)));
        return String.format(format, this.requestQueue.size(), this.deferredTasks.size(), this.pendingQueue.size());
    }

    private void recordCompile(final BufferBuilder batch, final VertexBuffer buffer) {
        // The target has to be set before render, because render writes into whichever buffer the
        // compiler currently holds.
        this.compiler.setTarget(buffer);
        this.compiler.render(batch, batch.getMappedLimit());
    }

    /**
     * Runs one task per loop turn. The task runs while the lock on deferredTasks is held, so
     * scheduleRender calls from other threads wait until it returns. A deadline of 0 runs at most
     * one task. Otherwise the loop stops when the queue is empty, when the deadline has passed, or
     * when more than one second is left. For example, with a deadline of now plus 2 seconds it
     * returns after the first task. The result is true if any task ran.
     */
    public boolean runDeferredTasks(final long deadline) {
        boolean work = false;
        while (true) {
            boolean hasWork;
            synchronized (this.deferredTasks) {
                hasWork = !this.deferredTasks.isEmpty();
                if (hasWork) {
                    this.deferredTasks.poll().run();
                    work = true;
                }
            }
            if (deadline == 0L) {
                return work;
            }
            if (!hasWork) {
                return work;
            }
            final long remaining = deadline - System.nanoTime();
            if (remaining < 0L) {
                return work;
            }
            if (remaining > 1000000000L) {
                return work;
            }
        }
    }
    
    public void drainPending() {
        // Queued requests are drained and removed first, so workers cannot pick up new work while
        // the tables are being collected.
        this.completeRequests();
        // With deadline 0 each call runs at most one task and returns true only if it ran one, so
        // this loop ends at the first empty poll.
        while (this.runDeferredTasks(0L)) {}
        final List<SlotTable> tables = Lists.newArrayList();
        // take blocks, so this waits until every table held by a worker has been returned with
        // enqueue.
        while (tables.size() != 5) {
            try {
                // Interrupts are swallowed on purpose, so the method never returns with fewer than
                // five tables collected.
                tables.add(this.takePending());
            }
            catch (InterruptedException interruptedexception) {
                // keep waiting until every slot table is back
            }
        }
        // Putting the tables back restores the pool to five for the next round of work.
        this.pendingQueue.addAll(tables);
    }

    /**
     * Builds a mutable call site. Its first target gathers the call's arguments into an Object[]
     * and passes them, together with lookup, the site and name, to the handle from constantHandle.
     * That handle's type (Lookup, MutableCallSite, String, Object[]) matches bootstrapConstant,
     * which can replace the site's target on the first call.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // insertArguments fixes the first three parameters. explicitCastArguments then adapts
            // the remaining collector to the exact type the call site declares.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception ex) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), ex);
        }
        return site;
    }

    public void enqueue(final SlotTable table) {
        // add throws IllegalStateException when the queue is full, so a table beyond the fifth is
        // rejected instead of waiting.
        this.pendingQueue.add(table);
    }
    
    public SlotTable takePending() throws InterruptedException {
        return this.pendingQueue.take();
    }
    
    public StateGuard takeRequest() throws InterruptedException {
        return this.requestQueue.take();
    }
    
    /**
     * Empties the request queue, draining each request taken off it.
     */
    public void completeRequests()
    {
        while (true)
        {
            if (this.requestQueue.isEmpty())
            {
                break;
            }
            final StateGuard request = this.requestQueue.poll();

            // Another thread can take the last request between isEmpty and poll, in which case
            // poll returns null.
            if (request != null)
            {
                request.drain();
            }
        }
    }
        
    /**
     * Runs with the renderer's state lock held. The removal runnable is posted before the offer,
     * so the request already carries it by the time a worker can take it. When the queue already
     * holds 100 requests, the request is drained at once and false is returned.
     */
    public boolean submitRequest(final ChunkRenderer renderer) {
    	renderer.getStateLock().lock();
        try {
            final StateGuard request = renderer.startTask();
            request.post(new RemoveRequestRunnable(this, request));
            final boolean queued = this.requestQueue.offer(request);

            if (!queued)
            {
                request.drain();
            }

            return queued;
        }
        finally
        {
        	renderer.getStateLock().unlock();
        }
    }

    /**
     * A null from tryCreateRequest means there is nothing to build, and that counts as success.
     * Unlike submitRequest, a rejected offer here is not drained; the method only returns false.
     */
    public boolean trySubmitRequest(final ChunkRenderer renderer) {
        renderer.getStateLock().lock();
        try {
            StateGuard request = renderer.tryCreateRequest();

            if (request == null)
            {
                return true;
            }

            request.post(new RemoveFailedRequestRunnable(this, request));
            return this.requestQueue.offer(request);
        } finally {
        	renderer.getStateLock().unlock();
        }
    }

    /**
     * On the main thread, uploads at once into a vertex buffer or a display list and returns a
     * future already completed with null. On any other thread, wraps the work in a RenderTask and
     * queues it for runDeferredTasks. When that task runs on the main thread, RenderTask calls
     * back into this method and the direct branch is taken.
     */
    public ListenableFuture scheduleRender(final EnumBlockRenderType renderType, final BufferBuilder batch, final ChunkRenderer renderer, final RuleContext context) {
        if (GameClient.getInstance().isOnMainThread()) {
            if (TextureBinder.useVertexBuffers()) {
                // The render type's ordinal selects the renderer's buffer for that layer.
                this.recordCompile(batch, renderer.getRenderer(renderType.ordinal()));
            }
            else {
                // The renderer must also be an IndexedTracker here, or the cast throws
                // ClassCastException.
                this.compileDisplayList(batch, ((IndexedTracker) renderer).slotFor(renderType, context), renderer);
            }
            // Puts the batch offset back at the origin once its contents have been uploaded.
            batch.setOffset(0.0, 0.0, 0.0);
            return Futures.immediateFuture((Object)null);
        }
        // Created with a null result, so the future completes with null once the task has run.
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(new RenderTask(this, renderType, batch, renderer, context), null);
        synchronized (this.deferredTasks) {
            this.deferredTasks.add(task);
            return task;
        }
    }

    /**
     * Runs the request straight away on the calling thread through sharedWorker, holding the
     * renderer's lock for the whole run. Always returns true, even when the run is interrupted.
     */
    public boolean processRequest(final ChunkRenderer renderer) {
        renderer.getStateLock().lock();
        try {
            final StateGuard request = renderer.startTask();
            try {
                this.sharedWorker.runTask(request);
            }
            catch (InterruptedException ex) {
                // an interrupted run still counts as handled
            }
            return true;
        }
        finally {
        	renderer.getStateLock().unlock();
        }
    }
    
    /**
     * Records the batch into display list listId in compile mode. The push and pop around
     * loadMatrix keep the renderer's transform out of later GL state.
     */
    private void compileDisplayList(final BufferBuilder batch, final int listId, final ChunkRenderer renderer) {
        GL11.glNewList(listId, GL11.GL_COMPILE);
        GlStateManager.pushMatrix();
        renderer.loadMatrix();
        this.displayListBuilder.render(batch, batch.getMappedLimit());
        GlStateManager.popMatrix();
        GL11.glEndList();
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown without being declared.
     * The return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Static access to the private request queue, used by the two removal runnables.
     */
    static BlockingQueue getRequestQueue(final RenderQueueManager manager) {
        return manager.requestQueue;
    }
    
    /**
     * Decodes bytes in a UTF-8-like way. Values below 0xC0 become one char each. 0xC0 to 0xDF
     * start a two-byte char, and 0xE0 and above start a three-byte char only when two more bytes
     * remain; otherwise that byte is dropped. For example, C3 A9 gives ((0x03 << 6) | 0x29) =
     * 0xE9. n counts the chars written, so the returned string is trimmed to that count.
     */
    private static String decodeBytes(final byte[] data) {
        int length = 0;
        int n = 0;
        final char[] array = new char[data.length];
        while (length < array.length) {
            final byte b = data[length];
            final int value = 0xFF & b;
            if (value < 192) {
                array[n++] = (char)value;
            }
            else if (value < 224) {
                array[n++] = (char)((value & 0x1F) << 6 | (data[++length] & 0x3F));
            }
            else if (length < array.length - 2) {
                array[n++] = (char)((value & 0xF) << 12 | (data[++length] & 0x3F) << 6 | (data[++length] & 0x3F));
            }
            ++length;
        }
        return new String(array, 0, n);
    }

    /**
     * Caches one linkage outcome, a value or an error, in each of four cells: 0 for decryptSite, 1
     * for bootstrapHandle, 2 for describeSite and 3 for constantHandle. compareAndSet keeps the
     * first outcome stored, so threads that race on a cell all see the same result.
     */
    private final static class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            // The cell is read back after the attempt, so a caller that loses the race gets the
            // other thread's outcome instead of its own.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage)cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on every call, so a failed link fails the same way
            // every time.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

    	  /**
    	   * Calls the bootstrap and checks that it returned a CallSite whose target type equals
    	   * arguments[2], the expected MethodType. Errors pass through unchanged; any other
    	   * throwable is wrapped in BootstrapMethodError.
    	   */
    	  static Object site(MethodHandle bootstrap, Object... arguments) {
    	    try {
    	      Object made = bootstrap.invokeWithArguments(arguments);
    	      if (!(made instanceof CallSite)) {
    	        throw new ClassCastException();
    	      } 
    	      if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
    	        throw new WrongMethodTypeException();
    	      } 
    	      return made;
    	    } catch (final Error error) {
    	      throw error;
    	    } catch (final Throwable thrown) {
    	      throw new BootstrapMethodError(thrown);
    	    } 
    	  }

    	  /**
    	   * Requires a bootstrap with at least two parameters whose first is a Lookup. Its result
    	   * goes through an identity handle for the class in arguments[2], so a value of the wrong
    	   * type fails the cast and ends up as BootstrapMethodError.
    	   */
    	  static Object constant(MethodHandle bootstrap, Object... arguments) {
    	    try {
    	      if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
    	        throw new BootstrapMethodError();
    	      } 
    	      return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
    	    } catch (final Error error) {
    	      throw error;
    	    } catch (final Throwable thrown) {
    	      throw new BootstrapMethodError(thrown);
    	    } 
    	  }

    	  /**
    	   * Maps a reflective exception to its linkage counterpart: illegal access, missing method
    	   * or missing field. Any other exception becomes IncompatibleClassChangeError. A cause
    	   * that is already a LinkageError is returned as is.
    	   */
    	  static LinkageError failure(final ReflectiveOperationException thrown) {
    	    if (thrown.getCause() instanceof LinkageError) {
    	      return (LinkageError)thrown.getCause();
    	    }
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
    	    // The new error's cause is the original exception's cause, or the exception itself
    	    // when it has no cause.
    	    error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
    	    return error;
    	  }

            /**
             * Works the same way as rethrow, so invokeExact failures reach the caller unchanged.
             */
            static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
                throw (T) th;
            }
    }

       static {
         // stringTable must be assigned before decryptSite runs, because linking ends up in
         // decryptString, which reads it. Any throwable here makes class initialization fail.
         try {
             final long cipherKey = RenderQueueManager.stringKey ^ (0x39d3a708bf729b25L ^ 0x39d388f4fb709bd2L);
             final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
             final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
             final byte[] keyValue = new byte[8];
             keyValue[0] = (byte)(cipherKey >>> 56);
             for (int i = 1; i < 8; ++i) {
                 keyValue[i] = (byte)(cipherKey << i * 8 >>> 56);
             }
             // Decrypt mode with the key bytes split from cipherKey, the same way decryptString
             // splits its key.
             cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyValue)), new IvParameterSpec(new byte[8]));

             // the packed table holds length-prefixed entries; the first entry is 40 characters long
             final String[] table = new String[2];
             int count = 0;
             final String packed = "";
             final int length = packed.length();
             int entryLength = 40;
             int offset = -1;
             while (true) {
                 ++offset;
                 final String entry = packed.substring(offset, offset + entryLength);
                 // Each entry is decrypted, decoded and interned into the next table slot.
                 table[count++] = decodeBytes(cipher.doFinal(entry.getBytes("ISO-8859-1"))).intern();
                 if ((offset += entryLength) >= length) {
                     break;
                 }
                 // The char right after an entry holds the next entry's length, and the ++offset
                 // at the top of the loop skips past it. The first entry covers chars 0 to 39,
                 // char 40 holds a length L, and the next entry covers chars 41 to 40 + L.
                 entryLength = packed.charAt(offset);
             }
             stringTable = table;
             logger = LogManager.getLogger();

             // The thread name format is fetched through decryptSite; the daemon flag lets the JVM
             // exit while workers are idle.
             threadFactory = new ThreadFactoryBuilder().setNameFormat(
                     decryptSite(-501837526 ^ -501830192, 0x306b66a674956afL ^ 0x3467fe167fc1a2d4L ^ cipherKey)).setDaemon(true).build();
         }
         catch(Throwable thrown) {
              throw RenderQueueManager.rethrow(thrown);
         }
       }

    /**
     * Finds a static method of this class with bootstrapType's signature once and caches the
     * handle, or the linkage error, in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
         CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
         
         if(linked == null)
         {
              try {
              linked = CallSiteLinkage.keep(1, MethodHandles.lookup()
              .findStatic(RenderQueueManager.class,"",
              bootstrapType() ), null);
              }
              catch(ReflectiveOperationException ex) {
                   linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
              }
              catch(LinkageError error) {
                   linked = CallSiteLinkage.keep(1, null, error);
              }
         }
         
         return ((MethodHandle) linked.get());
    }

    private static MethodType bootstrapType() {
    Class<?>[] classArray = new Class<?>[3];
    classArray[0] = MethodHandles.Lookup.class;
    classArray[1] = String.class;
    classArray[2] = MethodType.class;
    // Signature (Lookup, String, MethodType) returning CallSite, the shape that
    // CallSiteLinkage.site expects of a bootstrap.
    return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType decryptType() {
    Class<?>[] classArray = new Class<?>[2];
    classArray[0] = Integer.TYPE;
    classArray[1] = Long.TYPE;
    // Signature (int, long) returning String, the same shape as decryptString; site checks every
    // linked call site against this type.
    return MethodType.methodType(String.class, classArray);
    }

   /**
    * On the first call, links the call site in cell 0 through the bootstrap handle, then calls its
    * target with exactly (int, long). invokeExact works only because site has already checked that
    * the target type matches decryptType.
    */
   private static String decryptSite(final int id, final long key) {
         CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        
         if(linked == null) {
              try {
              linked = CallSiteLinkage
              .keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
              }
              catch(LinkageError error) {
                   linked = CallSiteLinkage.keep(0, null, error);
              }
         }
        try {
        return (String)((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as decryptSite, but cached in cell 2, so it links its own call site.
     */
    private static String describeSite(final int id, final long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        
        if(linked == null) {
             try {
             linked = CallSiteLinkage
             .keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
             }
             catch(LinkageError error) {
                  linked = CallSiteLinkage.keep(2, null, error);
             }
        }
       try {
       return (String)((CallSite) linked.get()).getTarget().invokeExact(id, key);
       }
       catch(Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
       }
    }
    
    /**
     * Finds a static method of this class with constantType's signature once and caches the
     * handle, or the linkage error, in cell 3.
     */
    private static MethodHandle constantHandle() {
     CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    
     if(linked == null)
     {
          try {
          linked = CallSiteLinkage.keep(3, MethodHandles.lookup()
          .findStatic(RenderQueueManager.class,"",
          constantType() ), null);
          }
          catch(ReflectiveOperationException ex) {
               linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(ex));
          }
          catch(LinkageError error) {
               linked = CallSiteLinkage.keep(3, null, error);
          }
     }
     
     return ((MethodHandle) linked.get());
}

    private static MethodType constantType() {
    Class<?>[] classArray = new Class<?>[4];
    classArray[0] = MethodHandles.Lookup.class;
    classArray[1] = MutableCallSite.class;
    classArray[2] = String.class;
    classArray[3] = Object[].class;
    return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Decrypts the string from arguments[0] and arguments[1]. It then retargets the site to a
     * constant that ignores its (int, long) arguments, so later calls through the site return the
     * stored string without decrypting again. The value is also returned for this first call.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup,
 final MutableCallSite site, final String name,
final Object[] arguments) {
    final String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
    
    final MethodHandle handle = MethodHandles.constant(String.class, value);
    site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
    return value;
}
}
