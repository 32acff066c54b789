/*
 * Sound system subclass that answers whether a named source is playing, counting paused and
 * preloading sources too. The check runs inside the library's THREAD_SYNC lock and reads the
 * source table of the current sound library. It reports false when no library is loaded or the
 * name is unknown. The scene passed in is kept as outer.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import paulscode.sound.SoundSystem;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.Source;

class CheckingSoundSystem extends SoundSystem {
   private static final long seed = Bootstrap3.create(0x711daa680c6dcbeaL ^ 0xc1e3687674f68322L,
         0xaea1dbf59af80f8dL ^ 0xeac74b639c4ace46L, MethodHandles.lookup().lookupClass())
      .scale(0x729bd4196f3bb9c4L ^ 0x729bb2425016a132L);
   /**
    * Scene that built this system; it is stored here but not read in this class.
    */
   final SceneDelegate outer;
   private static boolean assertionsOff;

   CheckingSoundSystem(SceneDelegate scene) {
      this.outer = scene;
   }

   // A source also counts as playing while it is paused or still preloading.
   public boolean playing(String name) {
      long key = seed ^ (0xa4636941ddbc46baL ^ 0xa4636897f86abf18L);
      // This lock is shared with the library's own threads, so the source table cannot change
      // during the lookup.
      synchronized (SoundSystemConfig.THREAD_SYNC) {
         if (this.soundLibrary == null) {
            return false;
         }

         // Looking up a missing name gives null, which is handled just below.
         Source source = (Source) this.soundLibrary.getSources().get(name);
         try {
            if (source == null) {
               if (assertionsOff) {
                  throw null;
               }

               return false;
            }

            boolean result = source.playing();
            if (!result) {
               if (assertionsOff) {
                  throw null;
               }

               if (!source.paused()) {
                  if (assertionsOff) {
                     throw null;
                  }

                  if (!source.preLoad) {
                     return false;
                  }
               }
            }
         } catch (PayloadException e) {
            throw passThrough(e);
         }

         if (assertionsOff) {
            throw null;
         }

         return true;
      }
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }
}
