/*
 * Callable whose call() returns the pool description from ArrayFactory.describePools.
 */
package app.strings;

import java.util.concurrent.Callable;

class ResultCallable implements Callable {

	final ErrorReport owner;

	ResultCallable(ErrorReport x) {

		owner = x;

	}

	@Override
	public String call() {

		return ArrayFactory.describePools();

	}

}
