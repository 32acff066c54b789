package app.strings;

import java.util.List;

/**
 * A scorer that always gives a score of zero.  It registers itself under
 * its name when created.
 */
public class RegisteredScorer implements Category {
  private final String name;

  /** Create a new registered entry type with the given name. */
  public RegisteredScorer(String name) {
    this.name = name;
    // Registration happens inside the constructor, so a subclass such as AverageScorer is
    // reachable through registry before its own constructor has finished.
    registry.put(name, this);
  }

  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public String getName() {
    return name;
  }

  /** Return the registered display type. */
  @Override
  public DisplayMode2 getType() {
    return DisplayMode2.REGISTERED;
  }

  /** Always scores zero. */
  @Override
  public int score(List list) {
    return 0;
  }
}
