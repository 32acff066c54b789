package app.strings;

/**
 * A section of a crash report, as the callers that fill it in see it; CrashReportCategory is the one.
 */
public interface CrashReportSection {
    void addDetail(String name, Object value);
}
