/*
 * Matches ServerPlayer entities by the integer id of their game-mode state. The value of
 * Flags.checkAlt() picks between two tests.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class IntMatchPredicate implements Predicate {
   final int expected;
   private static final long key = Bootstrap3.create(0x69368f1da96619e7L ^ 0xf149da2598197d2dL, 0x6bc083cc35069bbeL ^ 0xe17874db027a29d4L, MethodHandles.lookup().lookupClass()).scale(0x764558e93315dadbL ^ 0x7645e6463c13a91eL);
   private static boolean assertionsOff;

   IntMatchPredicate(int expected) {
      this.expected = expected;
   }

   @Override
   public boolean apply(Object entity) {
      return this.matches((Entity2)entity);
   }

   public boolean matches(Entity2 entity) {
      long seed = key ^ (0x4973a9c765ef7832L ^ 0x4973f21b3459b397L);
      // When flag is nonzero, the ServerPlayer type check is skipped and the cast below runs on
      // any entity.
      int flag = Flags.checkAlt();

      try {
         if (flag == 0 && !(entity instanceof ServerPlayer)) {
            return false;
         }
      } catch (PayloadException e) {
         throw wrap(e);
      }

      ServerPlayer actor = (ServerPlayer)entity;

      try {
         // With flag 0 the id must equal expected exactly. For example, expected 2 matches only id
         // 2.
         int id = actor.gameModeController.getState().getId();
         if (flag != 0) {
            // In this mode expected is ignored and only the lowest bit of the id counts: id 3
            // gives true, id 2 gives false.
            return (id & 1) != 0;
         }

         if (id != this.expected) {
            return false;
         }
      } catch (PayloadException e) {
         throw wrap(e);
      }

      return true;
   }

   private static PayloadException wrap(PayloadException failure) {
      return failure;
   }
}
