package app.strings;

import java.util.ArrayList;
import java.util.Collections;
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

    public void clear() {
        this.durations.clear();
        this.sectionStack.clear();
        this.startTimes.clear();
        this.section = "";
    }

    // The sections right under path ("" for the top), largest first, after an entry for path itself; each
    // has its share of path's time and of the whole time, and the time no child took is "unspecified".
    public List<ProfileEntry> getResults(String path) {
        if (!this.active) {
            return null;
        }
        String prefix = path.isEmpty() ? "" : path + ".";
        long whole = 0L;
        long childTotal = 0L;
        Map<String, Long> children = new HashMap<>();
        for (Map.Entry<String, Long> entry : this.durations.entrySet()) {
            String name = entry.getKey();
            if (name.indexOf('.') < 0) {
                whole += entry.getValue();
            }
            if (name.length() > prefix.length() && name.startsWith(prefix) && name.indexOf('.', prefix.length()) < 0) {
                children.put(name.substring(prefix.length()), entry.getValue());
                childTotal += entry.getValue();
            }
        }
        Long own = path.isEmpty() ? whole : this.durations.get(path);
        long total = Math.max(own == null ? 0L : own, childTotal);
        if (total > childTotal) {
            children.put("unspecified", total - childTotal);
        }
        double part = Math.max(total, 1L);
        double all = Math.max(whole, 1L);
        List<ProfileEntry> results = new ArrayList<>();
        for (Map.Entry<String, Long> child : children.entrySet()) {
            results.add(new ProfileEntry(child.getKey(), child.getValue() * 100.0 / part, child.getValue() * 100.0 / all));
        }
        Collections.sort(results);
        results.add(0, new ProfileEntry(path, 100.0, total * 100.0 / all));
        return results;
    }

    public String currentSection() {
        return this.sectionStack.isEmpty() ? "[UNKNOWN]" : this.sectionStack.get(this.sectionStack.size() - 1);
    }
}
