package app.strings;

import java.util.Collection;

public abstract class ProgressCriterion {

  public abstract CriterionCategory getKind();

  /** Who sees the name tags of this team's members. */
  public CriterionCategory getVisibility() {
    return this.getKind();
  }

  public abstract boolean isHidden();

  /** Return true if the given criterion is this same instance. */
  public boolean sameAs(ProgressCriterion other) {
    // Only the same instance matches. Null and every other instance, even an equal one, give
    // false.
    if (this == other) { return true; }
    if (other == null) { return false; }
    return false;
  }

  public abstract Collection getChildren();

  public abstract String getName();

  public abstract String describe(String fmt);

  public abstract CriterionCategory getCategory();

  public abstract boolean isComplete();
}
