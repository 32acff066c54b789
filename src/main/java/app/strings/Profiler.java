package app.strings;

import java.util.List;

/**
 * The profiler under the names that the worlds, the server and the client call it by; FontRenderer4
 * times the nested sections while it is active and drives the frame-time graph's timers.
 */
public class Profiler extends FontRenderer4 {
    public void startSection(String name) {
        this.start(name);
    }

    public void endSection() {
        this.stop();
    }

    public void endStartSection(String name) {
        this.switchTo(name);
    }

    public void push(String name) {
        this.start(name);
    }

    public void pop() {
        this.stop();
    }

    public void clear() {
        this.reset();
    }

    // The sections right under path, each with its share of path's time and of the whole time.
    public List getResults(String path) {
        return this.summarize(path);
    }
}
