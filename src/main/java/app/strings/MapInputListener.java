package app.strings;

/**
 * Marks the screens that wait for statistics from the server; while they wait they show these frames in turn.
 */
public interface MapInputListener {
    String[] lines = {"|", "/", "-", "\\"};
    // The same frames, under the name that the achievements screen uses.
    String[] tileFrames = lines;

    // The statistics have arrived: the screen stops waiting.
    void resetClosing();
}
