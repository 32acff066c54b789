/*
 * Callable that returns CrashReportCategory.describe for the BlockPos given at construction,
 * evaluated when called.
 */
package app.strings;

import java.util.concurrent.Callable;

final class BwLabelTask implements Callable {
	final BlockPos bwValue;

	@Override
	public String call() {
		return CrashReportCategory.describe(bwValue);
	}

	BwLabelTask(BlockPos bwValue) {
		this.bwValue = bwValue;
	}
}
