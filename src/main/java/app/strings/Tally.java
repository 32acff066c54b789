package app.strings;

import java.util.Comparator;
import java.util.List;

/**
 * The score of one name on one objective of a scoreboard. A change of the count is reported to the
 * scoreboard, which sends it on; a locked (dirty) score is one that a trigger may not set yet.
 */
public class Tally {
    /** Orders scores by count, highest last; equal counts by name in reverse. */
    public static final Comparator<Tally> VALUE_ORDER = new Comparator<Tally>() {
        @Override
        public int compare(Tally a, Tally b) {
            if (a.count != b.count) {
                return a.count > b.count ? 1 : -1;
            }
            return b.name.compareToIgnoreCase(a.name);
        }
    };

    private final GraphRegistry board;
    private final ProgressEntry objective;
    private final String name;
    private int count;
    private boolean dirty;

    public Tally(GraphRegistry board, ProgressEntry objective, String name) {
        this.board = board;
        this.objective = objective;
        this.name = name;
        this.dirty = true;
    }

    public void add(int amount) {
        this.setCount(this.count + amount);
    }

    public void adjust(int delta) {
        this.add(delta);
    }

    public int getCriterion() {
        return this.count;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        int old = this.count;
        this.count = count;
        if (old != count) {
            this.board.onLinkAdded(this);
        }
    }

    /** Sets the count from the given players: their health together, each rounded up. */
    public void updateForList(List<Player> players) {
        int total = 0;
        for (Player player : players) {
            total += (int) Math.ceil(player.getHealth());
        }
        this.setCount(total);
    }

    public ProgressEntry getOwner() {
        return this.objective;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
