package app.strings;

public class ProgressEntry {
  private final String key;
  private String title;
  private DisplayMode2 kind;
  private final RegisteredScorer criterion;
  private final GraphRegistry owner;

  /** Create a new entry with the given key and type; the title starts as the key. */
  public ProgressEntry(GraphRegistry owner, String key, RegisteredScorer criterion) {
    this.owner = owner;
    this.key = key;
    this.criterion = criterion;
    this.title = key;
    // The kind starts as the criterion's type but can differ from it after setKind.
    this.kind = criterion.getType();
  }

  /** Return the registry that owns this entry. */
  public GraphRegistry getOwner() {
    return owner;
  }

  /** Set the display type. */
  public void setKind(DisplayMode2 kind) {
    this.kind = kind;
    // The owner is told after the field changes, so any update it sends carries the new kind.
    owner.onNodeAdded(this);
  }

  /** Return the criterion type for this entry. */
  public RegisteredScorer getCriterion() {
    return criterion;
  }

  /** Return the display type. */
  public DisplayMode2 getKind() {
    return this.kind;
  }

  /** Return the entry title. */
  public String getTitle() {
    return this.title;
  }

  /** Set the entry title. */
  public void setTitle(String title) {
    this.title = title;
    // As with setKind, the owner is notified only after the new title is stored.
    this.owner.onNodeAdded(this);
  }

  /** Return the key for this entry. */
  public String getKey() {
    return key;
  }
}
