package app.strings;

/**
 * The crash report that the program creates: ErrorReport holds its behaviour.
 */
public class CrashReport extends ErrorReport {
    public CrashReport(String description, Throwable cause) {
        super(description, cause);
    }

    public static CrashReport create(Throwable cause, String description) {
        return fromThrowable(cause, description);
    }
}
