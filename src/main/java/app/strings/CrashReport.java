package app.strings;

/**
 * The crash report that the program creates: ErrorReport holds its behaviour.
 */
public class CrashReport extends ErrorReport {
    public CrashReport(String description, Throwable cause) {
        super(description, cause);
    }

    public CrashReportCategory addSection(String description) {
        return this.addCategory(description);
    }

    public CrashReportCategory getDetails() {
        return this.getSystemDetails();
    }

    public static CrashReport create(Throwable cause, String description) {
        return fromThrowable(cause, description);
    }
}
