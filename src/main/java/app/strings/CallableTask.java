/*
 * Produces, when called, a string describing the stored BlockPos through
 * CrashReportCategory.describe, for callers expecting a Callable.
 */
package app.strings;

import java.util.concurrent.Callable;

class CallableTask implements Callable {
    final World owner;

    final BlockPos task;

    CallableTask(World owner, BlockPos task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public String call() {
        return CrashReportCategory.describe(task);
    }
}
