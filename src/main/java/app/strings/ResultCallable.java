package app.strings;

import java.util.concurrent.Callable;

class ResultCallable implements Callable {

	final CrashReport owner;

	ResultCallable(CrashReport x) {

		owner = x;

	}

	@Override
	public String call() {

		return StringDecryptor2.describePools();

	}

}
