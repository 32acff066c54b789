package app.strings;

import java.util.concurrent.Callable;

/**
 * Works out one detail of a crash report when the report is written.
 */
public interface CrashReportCallable extends Callable<Object> {
}
