/*
 * Caches the result of the subclass's compute method so that, while Flags.flagB() returns zero,
 * compute runs at most once and later get calls return the stored result.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class LazyValue<T> {
   private static final long key = Bootstrap3.create(0xfbd435993a0bc37eL ^ 0x1355b7770b900894L, 0xa965225adc3779fcL ^ 0xfeabf381c39043b2L ^ 1L, MethodHandles.lookup().lookupClass()).scale(0x281911400e6003cdL ^ 0x28194082086f4a27L);
   private boolean computed = (int) ((long) -421180789 ^ -421180789) != 0;
   private static boolean assertionsOff;
   private T value;

   public T get() {
      long key2 = key ^ (0xb54b484103a286e8L ^ 0xb54b4fae3178f4ecL);
      int flag = Flags.flagB();
      // with the flag set the holder itself is returned
      if (flag != 0) {
         return (T) this;
      }

      if (!this.computed) {
         if (assertionsOff) {
            throw null;
         }

         // The flag is set before compute runs, so if compute throws or calls get again, later
         // calls return the unset value, null, and do not retry.
         this.computed = (int) ((long) -1140317232 ^ -1140317231) != 0;
         this.value = this.compute();
         if (assertionsOff) {
            throw null;
         }
      }

      // A null result is cached like any other result and is not computed again.
      return this.value;
   }

   private static PayloadException rethrow(PayloadException failure) {
      return failure;
   }

   protected abstract T compute();
}
