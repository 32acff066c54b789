package app.strings;

import com.google.common.base.Predicate;

class CommentFilter implements Predicate {
   final InGameHud owner;

   // Accepts entries with a name that does not start with '#'.
   public boolean test(Tally tally) {
      return tally.getName() != null && !tally.getName().startsWith("#");
   }

   CommentFilter(InGameHud hud) {
      this.owner = hud;
   }

   @Override
   public boolean apply(Object value) {
      return this.test((Tally)value);
   }
}
