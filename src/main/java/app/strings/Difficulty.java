package app.strings;

public enum Difficulty {
   PEACEFUL, EASY, NORMAL, HARD
}
