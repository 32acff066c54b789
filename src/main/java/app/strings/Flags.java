/*
 * Every accessor reads the single private static field value and does nothing else, so the many
 * names are interchangeable and no call order matters. Nothing in the class writes the field, and
 * being private it cannot be assigned by other classes, so it holds Java's default 0: a test such
 * as active() != 0 is false, and x & mask() is 0 for any x. The class is final with a private
 * constructor, so it is only used through its static methods.
 */
package app.strings;

/**
 * The flow flag that the obfuscation left behind: one static value that the callers read under
 * many names (and that their other names, FlowState, ControlFlags, FlowFlags, RuntimeFlags...,
 * now read here too). It is never set, so every reader sees 0.
 */
public final class Flags {
   /**
    * Static, so there is one copy shared by all callers; no initializer, so it starts at 0.
    */
   private static int value;

   /**
    * Private so no instance can be made; every member is static.
    */
   private Flags() {
   }

   public static int active() {
      return value;
   }

   public static int activeFlag() {
      return value;
   }

   public static int altMode() {
      return value;
   }

   public static int animationBranch() {
      return value;
   }

   public static int arrayCheckSkip() {
      return value;
   }

   public static int assertionsDisabled() {
      return value;
   }

   public static int attachFlag() {
      return value;
   }

   public static int bGlobalFlag1() {
      return value;
   }

   public static int badgeFlag() {
      return value;
   }

   /**
    * ANDing any bits with this result gives 0; for example 0b1011 & bitMask() is 0.
    */
   public static int bitMask() {
      return value;
   }

   public static int bits() {
      return value;
   }

   public static int boundsFlag() {
      return value;
   }

   public static int branch() {
      return value;
   }

   public static int branchFlag() {
      return value;
   }

   public static int branchGuard() {
      return value;
   }

   public static int branchMarker() {
      return value;
   }

   public static int branchMode() {
      return value;
   }

   public static int branchSelector() {
      return value;
   }

   public static int branchState() {
      return value;
   }

   public static int buildFlag() {
      return value;
   }

   public static int buildGuard() {
      return value;
   }

   public static int bypass() {
      return value;
   }

   public static int bypassFlag() {
      return value;
   }

   public static int bypassMode() {
      return value;
   }

   public static int cacheFlag() {
      return value;
   }

   public static int callbackFlag() {
      return value;
   }

   public static int check() {
      return value;
   }

   public static int checkAlt() {
      return value;
   }

   public static int checkFlag() {
      return value;
   }

   public static int checkFlags() {
      return value;
   }

   public static int checkMode() {
      return value;
   }

   public static int chunkFlag() {
      return value;
   }

   public static int closeFlag() {
      return value;
   }

   public static int compareFlag() {
      return value;
   }

   public static int computeFlag() {
      return value;
   }

   public static int continueFlag() {
      return value;
   }

   public static int controlFlag() {
      return value;
   }

   public static int controlState() {
      return value;
   }

   public static int controlToken() {
      return value;
   }

   /**
    * Returns the shared field rather than a count of anything, so a loop running from 0 to count()
    * does not run at all.
    */
   public static int count() {
      return value;
   }

   public static int current() {
      return value;
   }

   public static int currentFlag() {
      return value;
   }

   public static int currentFlags() {
      return value;
   }

   public static int currentMask() {
      return value;
   }

   public static int currentMode() {
      return value;
   }

   public static int currentSalt() {
      return value;
   }

   public static int currentState() {
      return value;
   }

   public static int currentTick() {
      return value;
   }

   public static int currentValue() {
      return value;
   }

   /**
    * Like every accessor it returns 0, so a test such as debugLevel() >= 1 is false.
    */
   public static int debugLevel() {
      return value;
   }

   public static int defaultFlags() {
      return value;
   }

   public static int disabled() {
      return value;
   }

   public static int drawFlag() {
      return value;
   }

   public static int drawState() {
      return value;
   }

   /**
    * enabled() and disabled() return the same field, so they are always equal and a test that one
    * is set while the other is clear can never hold.
    */
   public static int enabled() {
      return value;
   }

   public static int entityMode() {
      return value;
   }

   public static int environmentMode() {
      return value;
   }

   public static int exitFlag() {
      return value;
   }

   /**
    * first() and second() read the same field, so they return the same number.
    */
   public static int first() {
      return value;
   }

   public static int flag() {
      return value;
   }

   public static int flag1opt() {
      return value;
   }

   public static int flagA() {
      return value;
   }

   public static int flagB() {
      return value;
   }

   public static int flagBits() {
      return value;
   }

   public static int flagCount() {
      return value;
   }

   public static int flagValue() {
      return value;
   }

   public static int flags() {
      return value;
   }

   /**
    * Returns an int despite the name; widened to a long it gives 0L.
    */
   public static int flagsWide() {
      return value;
   }

   public static int flowFlag() {
      return value;
   }

   public static int flowGuard() {
      return value;
   }

   public static int flowMarker() {
      return value;
   }

   public static int flowMask() {
      return value;
   }

   public static int flowMode() {
      return value;
   }

   public static int flowSelector() {
      return value;
   }

   public static int flowState() {
      return value;
   }

   public static int flowToken() {
      return value;
   }

   /**
    * The shortest name for the shared field; same result as value().
    */
   public static int get() {
      return value;
   }

   public static int getAltFlag() {
      return value;
   }

   public static int getBits() {
      return value;
   }

   public static int getCheck() {
      return value;
   }

   public static int getControlFlag() {
      return value;
   }

   /**
    * Returns the shared field, not a version of any stored data.
    */
   public static int getDataVersion() {
      return value;
   }

   public static int getDebugFlags() {
      return value;
   }

   /**
    * Not tied to a world's difficulty; EntryValue.getDifficulty returns a Difficulty, while this
    * returns the shared int.
    */
   public static int getDifficulty() {
      return value;
   }

   public static int getFlag() {
      return value;
   }

   public static int getFlagA() {
      return value;
   }

   public static int getFlagB() {
      return value;
   }

   public static int getFlagBits() {
      return value;
   }

   public static int getFlagMask() {
      return value;
   }

   public static int getFlags() {
      return value;
   }

   public static int getFlowCheck() {
      return value;
   }

   public static int getFlowFlag() {
      return value;
   }

   public static int getGuard() {
      return value;
   }

   public static int getInitState() {
      return value;
   }

   public static int getLevelBits() {
      return value;
   }

   public static int getLoadFlag() {
      return value;
   }

   public static int getLoopMode() {
      return value;
   }

   public static int getMask() {
      return value;
   }

   public static int getMode() {
      return value;
   }

   public static int getPassA() {
      return value;
   }

   public static int getPassB() {
      return value;
   }

   public static int getPhase() {
      return value;
   }

   public static int getPlacementMode() {
      return value;
   }

   public static int getPrimary() {
      return value;
   }

   public static int getPrimaryFlag() {
      return value;
   }

   public static int getReadFlag() {
      return value;
   }

   public static int getRenderFlags() {
      return value;
   }

   public static int getSecondary() {
      return value;
   }

   public static int getSecondaryFlag() {
      return value;
   }

   /**
    * Returns the shared int, 0, whatever seed a world has; EntryValue.getSeed is a separate long.
    */
   public static int getSeed() {
      return value;
   }

   public static int getState() {
      return value;
   }

   /**
    * Does not advance with the game; getTick() and currentTick() return the same 0 on every call.
    */
   public static int getTick() {
      return value;
   }

   public static int getValue() {
      return value;
   }

   public static int getVersion() {
      return value;
   }

   public static int getViewFlag() {
      return value;
   }

   public static int getWorkFlag() {
      return value;
   }

   public static int getWriteFlag() {
      return value;
   }

   public static int guard() {
      return value;
   }

   public static int guardA() {
      return value;
   }

   public static int guardAlt() {
      return value;
   }

   public static int guardB() {
      return value;
   }

   public static int guardFlag() {
      return value;
   }

   public static int guardMode() {
      return value;
   }

   public static int guardValue() {
      return value;
   }

   public static int inactiveFlag() {
      return value;
   }

   public static int inverseFlowFlag() {
      return value;
   }

   public static int labelFlag() {
      return value;
   }

   public static int lastKey() {
      return value;
   }

   public static int layerMode() {
      return value;
   }

   public static int layoutFlag() {
      return value;
   }

   /**
    * level() > 0 is false, since the field holds 0.
    */
   public static int level() {
      return value;
   }

   public static int listingFlag() {
      return value;
   }

   public static int loaderFlag() {
      return value;
   }

   public static int loginMode() {
      return value;
   }

   public static int lookupFlag() {
      return value;
   }

   public static int loopFlag() {
      return value;
   }

   public static int loopGuard() {
      return value;
   }

   public static int loopState() {
      return value;
   }

   public static int mapFlag() {
      return value;
   }

   /**
    * Like bitMask; ORing it into a value leaves the value as it was, for example 5 | mask() is 5.
    */
   public static int mask() {
      return value;
   }

   public static int mergeFlag() {
      return value;
   }

   public static int probe() {
      return value;
   }

   public static int mode() {
      return value;
   }

   public static int modeFlag() {
      return value;
   }

   /**
    * Reads without advancing anything, so next() called twice gives the same result both times.
    */
   public static int next() {
      return value;
   }

   public static int nextFlag() {
      return value;
   }

   public static int nextFlags() {
      return value;
   }

   public static int nextKey() {
      return value;
   }

   public static int nextMask() {
      return value;
   }

   public static int nextToken() {
      return value;
   }

   public static int opaqueA() {
      return value;
   }

   public static int opaqueB() {
      return value;
   }

   public static int openFlag() {
      return value;
   }

   public static int parseGuard() {
      return value;
   }

   public static int pathSelector() {
      return value;
   }

   public static int pendingFlags() {
      return value;
   }

   public static int phase() {
      return value;
   }

   public static int pollFlag() {
      return value;
   }

   public static int previousFlag() {
      return value;
   }

   /**
    * primary() and secondary() read the same field, so a choice between them by value cannot tell
    * them apart.
    */
   public static int primary() {
      return value;
   }

   public static int primaryFlag() {
      return value;
   }

   public static int primaryState() {
      return value;
   }

   public static int proceed() {
      return value;
   }

   public static int readFlag() {
      return value;
   }

   public static int readFlagV() {
      return value;
   }

   public static int readFlagW() {
      return value;
   }

   public static int readFlags() {
      return value;
   }

   public static int readGuard() {
      return value;
   }

   public static int readMode() {
      return value;
   }

   public static int readState() {
      return value;
   }

   public static int remapFlag() {
      return value;
   }

   public static int renderBranch() {
      return value;
   }

   public static int renderFlag() {
      return value;
   }

   public static int renderMode() {
      return value;
   }

   public static int reportMode() {
      return value;
   }

   public static int resourceFlag() {
      return value;
   }

   public static int retryFlag() {
      return value;
   }

   /**
    * Returns a plain int; shifting it, as in rollFlags() << 3, still gives 0.
    */
   public static int rollFlags() {
      return value;
   }

   public static int roomFlag() {
      return value;
   }

   public static int rulesVersion() {
      return value;
   }

   /**
    * XOR with it leaves a value unchanged; for example k ^ salt() equals k.
    */
   public static int salt() {
      return value;
   }

   public static int saveMode() {
      return value;
   }

   public static int scanMode() {
      return value;
   }

   public static int second() {
      return value;
   }

   public static int secondary() {
      return value;
   }

   public static int secondaryFlag() {
      return value;
   }

   public static int secondaryMode() {
      return value;
   }

   public static int secondaryState() {
      return value;
   }

   public static int secondaryToken() {
      return value;
   }

   public static int seed() {
      return value;
   }

   public static int selectState() {
      return value;
   }

   public static int shortcut() {
      return value;
   }

   /**
    * Returns the shared field rather than the length of anything, so size() == 0 holds.
    */
   public static int size() {
      return value;
   }

   public static int skip() {
      return value;
   }

   public static int skipFlag() {
      return value;
   }

   public static int skipMode() {
      return value;
   }

   public static int snapshot() {
      return value;
   }

   public static int stackFlag() {
      return value;
   }

   public static int stage() {
      return value;
   }

   public static int state() {
      return value;
   }

   public static int state2() {
      return value;
   }

   public static int stateFlag() {
      return value;
   }

   public static int stateMask() {
      return value;
   }

   public static int status() {
      return value;
   }

   public static int stopFlag() {
      return value;
   }

   public static int streamFlag() {
      return value;
   }

   /**
    * Returns 0, so strict() != 0 is false.
    */
   public static int strict() {
      return value;
   }

   public static int summaryFlag() {
      return value;
   }

   public static int tickGuard() {
      return value;
   }

   public static int updateFlag() {
      return value;
   }

   /**
    * Returns the shared field, the same as value().
    */
   public static int v() {
      return value;
   }

   /**
    * A method may share the field's name in Java; the return statement here reads the field.
    */
   public static int value() {
      return value;
   }


   public static int variant() {
      return value;
   }

   public static int variantFlag() {
      return value;
   }

   public static int version() {
      return value;
   }

   /**
    * Returns the shared field, the same as v() and value().
    */
   public static int w() {
      return value;
   }

   /**
    * Not a measurement: width() is 0, so any product with it, such as 16 * width(), is 0.
    */
   public static int width() {
      return value;
   }

   public static int workerFlag() {
      return value;
   }

   public static int writeFlag() {
      return value;
   }

   public static int writeGuard() {
      return value;
   }

   public static int writeMode() {
      return value;
   }

   /**
    * Like each accessor before it, it reads the field with no side effects, so any number of calls
    * returns 0 each time.
    */
   public static int writeState() {
      return value;
   }
}
