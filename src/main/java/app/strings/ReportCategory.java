package app.strings;

/**
 * A section of a crash report, as the renderers see it; CrashReportCategory is the one.
 */
public interface ReportCategory {
    void addDetail(String name, Object value);

    static String formatCoordinates(double x, double y, double z) {
        return CrashReportCategory.formatCoords(x, y, z);
    }
}
