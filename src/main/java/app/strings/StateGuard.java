/*
 * Guards one chunk task with a ReentrantLock. Callbacks handed to post wait in a list until drain
 * runs, and after that they run at once as they arrive. drain marks the task READY and running,
 * first pauses the sink for a REBUILD task that was not yet ready, then runs every queued callback
 * while still holding the lock. setState changes state under the same lock.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class StateGuard
{
   private final ReentrantLock lock;
   /**
    * Nothing removes callbacks from this list, so every drain reruns all of them, including those
    * post already ran.
    */
   private final List pending;
   private State state;
   private final ChunkRenderer sink;
   private final Kind kind;
   private boolean running;
   private SlotTable owner;
   private RuleContext context;
   private static final long seed = Bootstrap3.create((0x927C535ECDE2FEBBL ^ 0xAACE64CCB12BE97FL), (0xDD0AD70863ADDEA3L ^ 0x8912BAEB6F18F94BL), MethodHandles.lookup().lookupClass()).scale((0x9DDA5EDB739EBA5FL ^ 0x9DDA2E572D5FC7FDL));
   
   public StateGuard(final ChunkRenderer sink, final Kind kind) {
      this.lock = new ReentrantLock();
      this.pending = (List)Lists.newArrayList();
      this.state = State.INITIAL;
      this.sink = sink;
      this.kind = kind;
   }
   
   public void post(final Runnable what) {
      final long k = StateGuard.seed;
      this.lock.lock();
      try {
         this.pending.add(what);
         // Before the first drain the callback only waits in the list; after it, the callback runs
         // now on the calling thread, still under the lock.
         if (this.running) {
            what.run();
         }
      }
      finally {
         this.lock.unlock();
      }
   }
   
   public void drain() {
      try {
         final long k = StateGuard.seed;
         final int flowFlag = Flags.flowFlag();
         this.lock.lock();
         try {
            // This check comes before state is set to READY below, so the sink is paused on the
            // first drain of a REBUILD guard, or after setState has moved it off READY.
            if (this.kind == Kind.PRIMARY && this.state != State.READY) {
               this.sink.setPaused((0xC00895DB ^ 0xC00895DA) != 0x0);
            }
            this.running = (0x807F00E8 ^ 0x807F00E9) != 0x0;
            this.state = State.READY;
            // Callbacks run with the lock held, so other threads calling post, drain or setState
            // wait until they finish.
            for (final Runnable runnable : (List<Runnable>)this.pending) {
               runnable.run();
               if (flowFlag != 0) {
                  break;
               }
            }
         }
         finally {
            this.lock.unlock();
         }
      }
      catch (PayloadException ex) {
         throw unchecked(ex);
      }}
   
   public ChunkRenderer getSink() {
      return this.sink;
   }
   
   public RuleContext getContext() {
      return this.context;
   }
   
   public ReentrantLock getLock() {
      return this.lock;
   }
   
   public void setContext(final RuleContext context) {
      this.context = context;
   }
   
   private static PayloadException unchecked(final PayloadException ex) {
      return ex;
   }
   
   public SlotTable getOwner() {
      return this.owner;
   }
   
   public State getState() {
      return this.state;
   }
   
   public boolean isRunning() {
      return this.running;
   }
   
   public void setState(final State state) {
      this.lock.lock();
      try {
         this.state = state;
      }
      finally {
         this.lock.unlock();
      }
   }
   
   public void setOwner(final SlotTable owner) {
      this.owner = owner;
   }
   
   public Kind getKind() {
      return this.kind;
   }

   /** Where the task stands, from made to done. */
   public enum State {
      PENDING,
      COMPILING,
      SCHEDULED,
      READY,
      DONE;

      // A task starts waiting to run: the workers take only pending ones.
      public static final State INITIAL = PENDING;
   }

   /** A full rebuild of the chunk, or a resort of its translucent faces. */
   public enum Kind {
      REBUILD,
      RESORT;

      /**
       * drain pauses the sink only for guards of this kind.
       */
      public static final Kind PRIMARY = REBUILD;
   }
}
