package app.strings;

/** A movement module of the module list; no file shows more of it than its descriptor. */
public class ScoreRule extends Feature {
    public ScoreRule(Descriptor host) {
        super(host);
    }
}
