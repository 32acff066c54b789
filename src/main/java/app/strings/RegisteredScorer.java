package app.strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A scorer that always gives a score of zero.  It registers itself under
 * its name when created.
 */
public class RegisteredScorer {
  /** Every scorer by its name. */
  public static final Map registry = new HashMap();
  // The scorers that a player's deaths and health feed.
  public static final RegisteredScorer deaths = new RegisteredScorer("deaths");
  public static final RegisteredScorer health = new AverageScorer("health");
  // The scorer of objectives that players may set themselves with the trigger command.
  public static final RegisteredScorer trigger = new RegisteredScorer("trigger");

  private final String name;

  /** Create a new registered entry type with the given name. */
  public RegisteredScorer(String name) {
    this.name = name;
    // Registration happens inside the constructor, so a subclass such as AverageScorer is
    // reachable through registry before its own constructor has finished.
    registry.put(name, this);
  }

  public boolean isValid() {
    return false;
  }

  public String getName() {
    return name;
  }

  /** Return the registered display type. */
  public DisplayMode2 getType() {
    return DisplayMode2.REGISTERED;
  }

  /** Always scores zero. */
  public int score(List list) {
    return 0;
  }
}
