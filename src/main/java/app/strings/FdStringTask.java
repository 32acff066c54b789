/*
 * Callable that calls toString on the Table given at construction, and does so only when called.
 */
package app.strings;

import java.util.concurrent.Callable;

final class FdStringTask implements Callable {
	final Table fdValue;

	@Override
	public String call() {
		return this.fdValue.toString();
	}

	FdStringTask(Table value) {
		this.fdValue = value;
	}
}
