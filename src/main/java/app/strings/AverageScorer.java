package app.strings;

import java.util.List;

/**
 * Scores a list of players by averaging weight plus bonus over all of them,
 * passed through {@code MathHelper.ceil}.
 */
public class AverageScorer extends RegisteredScorer {
  public AverageScorer(String name) {
    super(name);
  }
  @Override
  public int score(List list) {
    float average = 0;
    // The list is assumed to hold only Player objects; anything else fails the cast here.
    for (Player player : (List<Player>) list) { average += player.getHealth() + player.getAbsorptionAmount(); }
    // An empty list skips the division, so the sum stays 0 instead of becoming NaN. Example:
    // totals 3 and 4 give 3.5.
    if (list.size() > 0) { average /= list.size(); }
    return MathHelper.ceil(average);
  }
  @Override
  public DisplayMode2 getType() {
    return DisplayMode2.AVERAGE;
  }
  @Override
  public boolean isValid() {
    return true;
  }
}
