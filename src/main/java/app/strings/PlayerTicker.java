/*
 * A world subclass that adds tick hooks driven by Config flags. updateGame runs the base tick and
 * adjusts the time of day while Config is not ready. When Config.pending is set, it clears the
 * flag and passes the settings and this world to StringDecryptor5.scanRegions. updateWeather first
 * clears rain and thunder whenever Config is not loaded, then tells every player about the cleared
 * state.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PlayerTicker extends Element2 {
   public static boolean assertionsDisabled;
   /**
    * Computed once per class by Bootstrap3, with this class as the lookup class.
    */
   private static final long keyValue = Bootstrap3.create(0x9e4a6d13f67fd149L ^ 0xb908a4fce01d0ecL, 0x44d4aa7e0be4bf7eL ^ 0x476b07f4e8a8dfbaL, MethodHandles.lookup().lookupClass()).scale(0xc648ff646b2bec34L ^ 0xc648479bb64de336L);
   /**
    * Kept so resetState can reach the player list for broadcasts.
    */
   private Server engine;

   @Override
   public void updateGame() {
      long seed = keyValue ^ (0xd4f25ee4d4470775L ^ 0xd4f2151301808f2fL);
      super.updateGame();
      if (!Config.isReady()) {
         this.checkTiming();
         if (assertionsDisabled) {
            throw null;
         }
      }

      if (!Config.pending) {
         return;
      }

      // The flag is cleared before scanning, so each request triggers at most one scan, and a scan
      // that throws is not retried.
      Config.pending = (991125992 ^ 991125992) != 0;
      StringDecryptor5.scanRegions(Config.getSettings(), this);
      if (assertionsDisabled) {
         throw null;
      }
   }

   @Override
   protected void updateWeather() {
      long seed = keyValue ^ (0x472e2c5a70674bc2L ^ 0x472e08200912d8d5L);
      if (!Config.isLoaded()) {
         // Clearing happens before super.updateWeather, so the base update starts from zeroed rain
         // and thunder.
         resetState();
         if (assertionsDisabled) {
            throw null;
         }
      }

      super.updateWeather();
   }

   /**
    * Returns early only when it is neither raining nor thundering. Otherwise it zeroes both
    * timers, flags and strengths, then broadcasts the change.
    */
   private void resetState() {
      long seed = keyValue ^ (0x39f1762a80379fcdL ^ 0x39f13c7f55180ee1L);
      EntryValue current = this.worldInfo;
      if (!current.isRaining()) {
         if (assertionsDisabled) {
            throw null;
         }

         current = this.worldInfo;
         if (assertionsDisabled) {
            throw null;
         }

         if (!current.isThundering()) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      this.worldInfo.setRainTime(-1586681019 ^ -1586681019);
      this.worldInfo.setRaining((2027626040 ^ 2027626040) != 0);
      this.rainStrength = 0.0F;
      this.worldInfo.setThunderTime(-81403826 ^ -81403826);
      current = this.worldInfo;
      if (assertionsDisabled) {
         throw null;
      }

      current.setThundering((-812888249 ^ -812888249) != 0);
      this.thunderStrength = 0.0F;
      // Each StringTable3 carries its own code with a zero value and goes to every player on the
      // server's list.
      this.engine.getPlayerList().sendToAll(new StringTable3(-750868979 ^ -750868977, 0.0F));
      this.engine.getPlayerList().sendToAll(new StringTable3(19185552 ^ 19185559, 0.0F));
      this.engine.getPlayerList().sendToAll(new StringTable3(1204111184 ^ 1204111192, 0.0F));
   }

   public PlayerTicker(Server engine, WorldSaveHandler saveHandler, EntryValue entry, int priority, Profiler profiler) {
      super(engine, saveHandler, entry, priority, profiler);
      this.engine = engine;
   }

   private static PayloadException rethrowChecked(PayloadException throwable) {
      return throwable;
   }

   /**
    * Acts only for one game mode id. elapsed minus remainder is the start of the current cycle.
    * For example, with 24000-tick cycles, elapsed 50000 gives remainder 2000 and cycle start
    * 48000. Each adjustment sets the time to that start plus an offset.
    */
   private void checkTiming() {
      long seed = keyValue ^ (0x3088227e692f1ae9L ^ 0x3088197404c012c1L);
      if (this.worldInfo.getMode().getId() != (1534486443 ^ 1534486442)) {
         return;
      }

      if (assertionsDisabled) {
         throw null;
      }

      long elapsed = this.getTimeOfDay();
      // Position within the current 24000-tick cycle
      long remainder = elapsed % (0x95f8e8351b0287feL ^ 0x95f8e8351b02da3eL);
      boolean enabled = Config.isEnabled();
      // The remainder is never recomputed after setTimeOfDay, so every later check, including the
      // isActive checks, uses the original position.
      if (enabled) {
         if (assertionsDisabled) {
            throw null;
         }

         if (remainder <= (0xc93b41425f14df2dL ^ 0xc93b41425f14dcc5L)) {
            if (assertionsDisabled) {
               throw null;
            }

            this.setTimeOfDay(elapsed - remainder + (0xcd6750a6e35dd7dcL ^ 0xcd6750a6e35dd435L));
            if (assertionsDisabled) {
               throw null;
            }
         }

         if (remainder >= (0x8be9e0df481e7250L ^ 0x8be9e0df481e58a8L)) {
            if (assertionsDisabled) {
               throw null;
            }

            this.setTimeOfDay(elapsed - remainder + (0xbd341145d368a81L ^ 0xbd341145d36d740L));
            if (assertionsDisabled) {
               throw null;
            }
         }
      }

      if (!Config.isActive()) {
         return;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (remainder <= (0xef5c68c6e2f2b06cL ^ 0xef5c68c6e2f286dcL)) {
         if (assertionsDisabled) {
            throw null;
         }

         this.setTimeOfDay(elapsed - remainder + (0x6da488327f365cb6L ^ 0x6da488327f366a07L));
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Positions below this bound keep their time; the rest move to the cycle start plus the sum
      // of two offsets.
      if (remainder < (0x76ac76b95fc8fbeaL ^ 0x76ac76b95fc8ae1aL)) {
         return;
      }

      this.setTimeOfDay(elapsed - remainder + (0x1f72e9003ea08217L ^ 0x1f72e9003ea0dfd7L) + (0x4083bc30f1503b01L ^ 0x4083bc30f1500db0L));
      if (assertionsDisabled) {
         throw null;
      }
   }
}
