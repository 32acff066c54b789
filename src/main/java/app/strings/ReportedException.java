package app.strings;

/**
 * Thrown to carry a crash report up to the code that shows or saves it.
 */
public class ReportedException extends PayloadException {
    public ReportedException(CrashReport report) {
        super(report);
    }

    public CrashReport getCrashReport() {
        return this.getPayload();
    }
}
