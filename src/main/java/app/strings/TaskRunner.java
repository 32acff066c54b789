/*
 * Runs one background worker that repeatedly checks queued Checkable tasks and drops those whose
 * check returns false. The static initializer derives threadName from key, then builds the sole
 * instance, whose constructor starts a lowest-priority thread running run. Callers add work with
 * enqueue and can call flush, which waits until every added task has been removed; addedCount,
 * removedCount and flushing are shared between the two threads.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TaskRunner implements Runnable {
	private static final String threadName;

	private volatile long addedCount, removedCount;
	private volatile boolean flushing;
	private List tasks;

	private static final long key = Bootstrap3.bootstrap(0xcc854610329d8df4L ^ 0x904d3df4ffa4dd90L, 0x6a8b227f743414ceL ^ 0xb430838cf416dd41L, MethodHandles.lookup().lookupClass()).decrypt(0x993014af9766d525L ^ 0x99300b08ef485f70L);

	static {
		String nm = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			long k = key ^ (0xbb05c6be7fbbed60L ^ 0xbb059f67cdb7fc4cL);

			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyValue = new byte[8];

			// Splits k into eight bytes, most significant first: index i shifts left 8i bits, then
			// right 56, keeping one byte.
			keyValue[0] = (byte) (k >>> 56); for (int i=1; i < 8; i++) keyValue[i] = (byte) (k << i*8 >>> 56);

			// Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
			cipher.init(2, factory.generateSecret(new DESKeySpec(keyValue)), new IvParameterSpec(new byte[8]));

			nm = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable ex) {
			// rethrow lets any failure, checked or not, escape the initializer.
			throw rethrow(ex);
		} 
		threadName = nm;
		// instance must be built after threadName is set, since the constructor names its thread
		// with it.
		instance = new TaskRunner();
	}

	// Turns the decrypted bytes (UTF-8 style sequences) back into characters
	private static String decodeString(byte[] buffer) {
		int index = 0;
		char[] decodedBuffer = new char[buffer.length];
		for (int i = 0, length = buffer.length; i < length; i ++) {
			int b = buffer[i] & 0xff;
			if (b < 0xc0) decodedBuffer[index ++] = (char) b;
			else if (b < 0xe0) decodedBuffer[index ++] = (char) (((char) b & 0x1f) << 6 | (char) (buffer[++ i] & 0x3f));
			else if (i < length - 2) decodedBuffer[index ++] = (char) (((char) b & 0xf) << 12 | (char) (buffer[++ i] & 0x3f) << 6 | (char) (buffer[++ i] & 0x3f));
		}
		return new String(decodedBuffer, 0, index);
	}

	private static final TaskRunner instance;
	private TaskRunner() {
		this.tasks = Collections.synchronizedList(Lists.newArrayList());
		
		Thread thread = new Thread(this, threadName);
		thread.setPriority(1);
		thread.start();
	}
	public void enqueue(Checkable cableElement) {
		// Tasks already present by equals are skipped, so addedCount counts only real additions.
		if (!tasks.contains(cableElement)) {
			addedCount ++;
			tasks.add(cableElement);
		}
	}
	// Blocks until every enqueued task has been dropped as no longer valid
	public void flush() throws InterruptedException {
		flushing = true;
		// Polls every 10 ms; while flushing is set, drainTasks skips its 10 ms pauses.
		try {
			while (addedCount != removedCount) Thread.sleep(10L);
		} catch (InterruptedException e) {
			throw e;
		}
		flushing = false;
	}
	public static TaskRunner getInstance() {
		return instance;
	}
	@Override public void run() {
		for (;;drainTasks());
	}
	// Drops invalid tasks; between checks it pauses briefly unless a flush is waiting
	private void drainTasks() {
		int maxCount = Flags.count();
		boolean execute;
		int i = 0;
		while (true) {
			if (i >= tasks.size()) {
				// At the end of the list, pause only if it is empty, so an idle worker does not
				// spin.
				execute = tasks.isEmpty();
				break;
			}
			Checkable task = (Checkable) tasks.get(i);
			boolean valid = task.check();
			execute = valid;
			// When Flags.count() is nonzero only the first task is checked and nothing is removed.
			if (maxCount != 0) break;
			if (!valid) {
				// Decrementing i, then the later i++, revisits the slot: with [A, B] and A
				// invalid, i goes 0, -1, 0 and B is checked next.
				tasks.remove(i --);
				removedCount ++;
			}
			try {
				Thread.sleep(flushing ? 0 : 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i ++;
		}
		if (execute) try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
