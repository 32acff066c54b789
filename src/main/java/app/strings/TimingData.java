package app.strings;

/** What the profiler reports of the timed sections. */
public class TimingData {

    /** One section: its name, its share of its parent's time and of the whole time, in percent. */
    public static class Result implements Comparable<Result> {
        public final String name;
        public final double share;
        public final double totalShare;

        public Result(String name, double share, double totalShare) {
            this.name = name;
            this.share = share;
            this.totalShare = totalShare;
        }

        // The largest share first.
        @Override
        public int compareTo(Result other) {
            return Double.compare(other.share, this.share);
        }
    }
}
