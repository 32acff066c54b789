package app.strings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** A team of a scoreboard: its name, the names of its members, and the text put around them. */
public class ScoreTeam extends ProgressCriterion {
   private final GraphRegistry scoreboard;
   private final String name;
   private final Set<String> members = new HashSet<>();
   private String displayName;
   private String colorPrefix = "";
   private String colorSuffix = "";
   private ChatFormat color = ChatFormat.RESET;
   private boolean hidden;
   private boolean complete;
   // Name tags and death messages are shown to all until the team says otherwise.
   private CriterionCategory kind = CriterionCategory.ALWAYS;
   private CriterionCategory category = CriterionCategory.ALWAYS;

   public ScoreTeam(GraphRegistry scoreboard, String name) {
      this.scoreboard = scoreboard;
      this.name = name;
      this.displayName = name;
   }

   @Override
   public String getName() {
      return this.name;
   }

   // What a team packet tells a client of the team: its text, its two options, who sees the name
   // tags, and its colour.
   public void setShown(String displayName, String colorPrefix, String colorSuffix, int friendlyFlags, String kindName, ChatFormat color) {
      this.displayName = displayName;
      this.colorPrefix = colorPrefix;
      this.colorSuffix = colorSuffix;
      this.hidden = (friendlyFlags & 1) != 0;
      this.complete = (friendlyFlags & 2) != 0;
      for (CriterionCategory value : CriterionCategory.values()) {
         if (value.name.equals(kindName)) {
            this.kind = value;
         }
      }
      this.color = color;
   }

   public String getDisplayName() {
      return this.displayName;
   }

   public String getColorPrefix() {
      return this.colorPrefix;
   }

   public String getColorSuffix() {
      return this.colorSuffix;
   }

   public ChatFormat getColor() {
      return this.color;
   }

   // The two team options as the team packet carries them: isHidden in bit 0, isComplete in bit 1.
   public int getFriendlyFlags() {
      return (this.hidden ? 1 : 0) | (this.complete ? 2 : 0);
   }

   // The names of the members.
   @Override
   public Collection<String> getChildren() {
      return this.members;
   }

   /** A player's name as their team shows it; without a team, the name alone. */
   public static String formatName(ProgressCriterion team, String name) {
      return team == null ? name : team.describe(name);
   }

   // A member's name as the team shows it.
   @Override
   public String describe(String fmt) {
      return this.colorPrefix + fmt + this.colorSuffix;
   }

   @Override
   public boolean isHidden() {
      return this.hidden;
   }

   @Override
   public boolean isComplete() {
      return this.complete;
   }

   @Override
   public CriterionCategory getKind() {
      return this.kind;
   }

   @Override
   public CriterionCategory getCategory() {
      return this.category;
   }
}
