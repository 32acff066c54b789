package app.strings;

import java.util.List;

/**
 * The score of one name on one objective, under the name that the scoreboard and its users give it;
 * ScoreEntry holds the behaviour.
 */
public class Tally extends ScoreEntry {
    public Tally(GraphRegistry board, ProgressEntry objective, String name) {
        super(board, objective, name);
    }

    public void adjust(int delta) {
        this.add(delta);
    }

    public void setScore(int score) {
        this.setCount(score);
    }

    public void increaseScore(int amount) {
        this.add(amount);
    }

    public int getCriterion() {
        return this.getCount();
    }

    public void updateForList(List<Player> players) {
        this.refresh(players);
    }
}
