package app.strings;

/**
 * StateListener interface used for processing these events.
 *
 */
public interface StateListener2 {
    /**
     * Callback to notify state change.
     *
     * @param bandwidthTester Tester
     * @param state           New state
     */
    void onStateChanged(BandwidthTester bandwidthTester, TestState state);
}
