package app.strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Times nested named sections of a tick while it is active; section names are joined with dots. */
public class Profiler {
    public boolean active;
    private final List<String> sectionStack = new ArrayList<>();
    private final List<Long> startTimes = new ArrayList<>();
    private final Map<String, Long> durations = new HashMap<>();
    private String section = "";

    public void startSection(String name) {
        if (!this.active) {
            return;
        }
        if (this.section.length() > 0) {
            this.section = this.section + ".";
        }
        this.section = this.section + name;
        this.sectionStack.add(this.section);
        this.startTimes.add(System.nanoTime());
    }

    public void endSection() {
        if (!this.active || this.startTimes.isEmpty()) {
            return;
        }
        long elapsed = System.nanoTime() - this.startTimes.remove(this.startTimes.size() - 1);
        this.sectionStack.remove(this.sectionStack.size() - 1);
        Long total = this.durations.get(this.section);
        this.durations.put(this.section, total == null ? elapsed : total + elapsed);
        this.section = this.sectionStack.isEmpty() ? "" : this.sectionStack.get(this.sectionStack.size() - 1);
    }

    public void endStartSection(String name) {
        this.endSection();
        this.startSection(name);
    }

    public void push(String name) {
        this.startSection(name);
    }

    public void pop() {
        this.endSection();
    }

    public String currentSection() {
        return this.sectionStack.isEmpty() ? "[UNKNOWN]" : this.sectionStack.get(this.sectionStack.size() - 1);
    }
}
