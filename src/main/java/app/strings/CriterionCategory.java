package app.strings;

/**
 * Who sees a team member's name tag or death message. The name is what the team packet carries.
 */
public enum CriterionCategory {
   ALWAYS("always"),
   NEVER("never"),
   HIDE_FOR_OTHER_TEAMS("hideForOtherTeams"),
   HIDE_FOR_OWN_TEAM("hideForOwnTeam");

   public final String name;

   CriterionCategory(String name) {
      this.name = name;
   }
}
