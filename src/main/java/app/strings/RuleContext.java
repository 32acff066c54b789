/*
 * Holds per-render-type flags, one slot per EnumBlockRenderType ordinal, together with a mode, a
 * StateMatcher used for direction checks and a list of listeners. reset turns the context off and
 * marks a type active, and isSet reads that mark back. disable and isDisabled keep a separate set
 * of flags. EMPTY is a shared instance whose flag-changing calls throw.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class RuleContext
{
   private boolean[] disabledFlags;
   private CanvasState mode;
   private StateMatcher matcher;
   private final boolean[] activeFlags;
   private final List listeners;
   private boolean enabled;
   public static final RuleContext EMPTY;
   private static final long seed = Bootstrap3.create((0xFF8F1DE87C62180DL ^ 0xE9D791B065199CCCL), (0x3EC1E306B163A890L ^ 0xBFE117204D756FD2L), MethodHandles.lookup().lookupClass()).scale(0xD6C059C33202AE80L ^ 0xD6C0295C23D73C92L);
   
   public RuleContext() {
      // Both arrays are sized from the enum, so every ordinal has a slot, and all slots start
      // false.
      this.activeFlags = new boolean[EnumBlockRenderType.values().length];
      this.disabledFlags = new boolean[EnumBlockRenderType.values().length];
      // A new context starts enabled.
      this.enabled = ((0xFA21705 ^ 0xFA21704) != 0x0);
      this.listeners = (List)Lists.newArrayList();
      this.matcher = new StateMatcher();
   }
   
   public void addListener(final TileEntity listener) {
      this.listeners.add(listener);
   }
   
   public List getListeners() {
      return this.listeners;
   }
   
   public boolean isEnabled() {
      return this.enabled;
   }
   
   public boolean matches(final Direction side, final Direction dir) {
      return this.matcher.isRelated(side, dir);
   }
   
   public void disable(final EnumBlockRenderType index) {
      this.disabledFlags[index.ordinal()] = ((0x9CC13748 ^ 0x9CC13749) != 0x0);
   }
   
   public boolean isDisabled(final EnumBlockRenderType index) {
      return this.disabledFlags[index.ordinal()];
   }
   
   protected void reset(final EnumBlockRenderType invtype) {
      // Clears enabled for the whole context but marks only the one type active.
      this.enabled = ((0x66E7B87C ^ 0x66E7B87C) != 0x0);
      this.activeFlags[invtype.ordinal()] = ((0x4E8E8920 ^ 0x4E8E8921) != 0x0);
   }
   
   public void setMode(final CanvasState mode) {
      this.mode = mode;
   }
   
   public CanvasState getMode() {
      return this.mode;
   }
   
   /**
    * When flowFlag is zero, this returns the inverse of the active flag: a type marked by reset
    * gives false and an untouched one gives true, which IndexedTracker turns into -1.
    */
   public boolean isSet(final EnumBlockRenderType index) {
      try {
         final long k = RuleContext.seed;
         final int flowFlag = Flags.flowFlag();
         boolean result;
         if (this.activeFlags[index.ordinal()]) {
            result = ((0xA8A23F34 ^ 0xA8A23F34) != 0x0);
            if (flowFlag != 0) {
               return true;
            }
         }
         else {
            result = ((0xF0FFB04C ^ 0xF0FFB04D) != 0x0);
            if (flowFlag != 0) {
               return false;
            }
         }
         return result;
      }
      catch (PayloadException ex) {
         throw unchecked(ex);
      }}
   
   public void setMatcher(final StateMatcher matcher) {
      this.matcher = matcher;
   }
   
   public StateMatcher getMatcher() {
      return this.matcher;
   }
   
   private static PayloadException unchecked(final PayloadException ex) {
      return ex;
   }
   
   static {
      // Only disable and reset are blocked; setMode, setMatcher and addListener still change this
      // shared instance.
      EMPTY = new RuleContext() {
         @Override
         public void disable(final EnumBlockRenderType index) {
            throw new UnsupportedOperationException();
         }
         
         @Override
         protected void reset(final EnumBlockRenderType invtype) {
            throw new UnsupportedOperationException();
         }
         
         @Override
         public boolean matches(final Direction side, final Direction dir) {
            // Always false, without asking the matcher.
            return (0x627CC3D8 ^ 0x627CC3D8) != 0x0;
         }
      };
   }
}
