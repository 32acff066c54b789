/*
 * Callable that returns CrashReportCategory.describe for the stored BlockPos, computed each time
 * call runs.
 */
package app.strings;

import java.util.concurrent.Callable;

final class BwNameTask implements Callable {
	final BlockPos bwValue;

	@Override
	public String call() {
		return CrashReportCategory.describe(bwValue);
	}

	BwNameTask(BlockPos value) {
		this.bwValue = value;
	}
}
