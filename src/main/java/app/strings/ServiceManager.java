/*
 * Schedules task objects, each wrapped in a ServiceEntry with a priority, and on each refresh
 * decides which of them run. Every interval-th refresh rescans all entries, starting those that no
 * running rival blocks and that find a target. Other refreshes only drop running tasks that can no
 * longer continue. After either kind of pass, every running task is ticked. The host brackets the
 * selection and ticking phases with start/stop calls, each labelled by a string that is
 * DES-decrypted from a small table, cached per slot, and served through method-handle call sites
 * linked once.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceManager {

	/**
	 * Derived once through Bootstrap3. Every key used below is this value XORed with fixed masks,
	 * and the field must be declared before the static block, since static initializers run in
	 * textual order.
	 */
	private static final long cipherKey = Bootstrap3.create(0xc6bd5a4dfe7db00bL ^ 0x8fdb36164593d148L,
			0xc1f628f416d62005L ^ 0xd0b205723e0204edL, MethodHandles.lookup().lookupClass())
			.scale(0xce123d3579b28092L ^ 0xce12806d3afc9debL);
	private static final Logger logger;
	/**
	 * Maps a thread id to that thread's own cipher, key factory and zero IV, so each thread reuses
	 * its Cipher objects.
	 */
	private static final Map threadCiphers = new HashMap(13);
	/**
	 * Per-slot cache of finished strings, filled on the first lookup of each slot; it has the same
	 * length as encryptedStrings.
	 */
	private static final String[] decryptedStrings = new String[2];
	/**
	 * Holds the output of the static block's first DES pass; decryptString decrypts an entry again
	 * with a per-lookup key.
	 */
	private static final String[] encryptedStrings;
	private final FontRenderer4 host;
	/**
	 * Every registered entry, in insertion order; rescans walk this order, so earlier entries get
	 * the first chance to start.
	 */
	private List<ServiceEntry> entries = Lists.newArrayList();
	/**
	 * Entries currently running; an entry joins only after start() and leaves right after
	 * clearTarget().
	 */
	private List<ServiceEntry> active = Lists.newArrayList();
	/**
	 * A full rescan happens on one refresh in every three; the others only prune.
	 */
	private int interval = 3;
	/**
	 * Counts refresh calls; post-incremented, so the very first refresh (tick 0) does a full
	 * rescan.
	 */
	private int tick;

	static {
		try {
			// The DES key is spread over 8 bytes taken from the high end of the shifted key.
			long key = cipherKey ^ (0x1868b7d7b2605577L ^ 0x1868a6cc99c8acaeL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				// Big-endian split: shifting left by i*8 then taking the top byte yields bits
				// 63-8i down to 56-8i, e.g. i=1 gives bits 55..48.
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			String[] tmpEncryptedStrings = new String[2];
			int index = 0;

			// Packed table: each chunk is followed by a char giving the length of the next one.
			String packed = "";
			int keyLen = "".length();
			// The first chunk is 32 chars; after each chunk, one char gives the next chunk's
			// length, and the q++ at the loop head skips past that length char.
			int len = 32;
			int q = -1;
			while (true) {
				q++;
				String encoded = packed.substring(q, q + len);
				byte[] decoded = encoded.getBytes(StandardCharsets.ISO_8859_1);
				byte[] decrypted = cipher.doFinal(decoded);
				String decryptedString = bytesToString(decrypted);

				// The array has two slots, so the table may hold at most two chunks.
				tmpEncryptedStrings[index++] = decryptedString.intern();

				if ((q += len) >= keyLen) {
					break;
				}
				len = packed.charAt(q);
			}
			encryptedStrings = tmpEncryptedStrings;
			// Assigned here because a static final must be set exactly once inside the try.
			logger = LogManager.getLogger();
		} catch (Throwable t) {
			// Any failure is rethrown unchanged, so class initialization fails with the original
			// throwable; the JVM wraps a non-Error in ExceptionInInitializerError.
			throw rethrow(t);
		}
	}

	public ServiceManager(FontRenderer4 host) {
		this.host = host;
	}

	/**
	 * Matches by identity, so an entry added twice for the same task is removed both times; an
	 * active one gets clearTarget() first, and iterator.remove keeps the scan valid while
	 * deleting.
	 */
	public void removeService(Goal2 service) {
		Iterator iterator = this.entries.iterator();

		while (iterator.hasNext()) {
			ServiceEntry entry = (ServiceEntry) iterator.next();
			Goal2 current = entry.service;
			if (current == service) {
				if (this.active.contains(entry)) {
					current.clearTarget();
					this.active.remove(entry);
				}

				iterator.remove();
			}
		}
	}

	/**
	 * No duplicate check: the same task can be registered twice with different priorities, and
	 * each entry is scheduled on its own.
	 */
	public void addService(int priority, Goal2 service) {
		this.entries.add(new ServiceEntry(this, priority, service));
	}

	// The names the mobs' constructors call the methods above by.
	public void addGoal(int priority, Goal2 service) {
		this.addService(priority, service);
	}

	public void addTask(int priority, Goal2 service) {
		this.addService(priority, service);
	}

	public void add(int priority, Goal2 service) {
		this.addService(priority, service);
	}

	public void removeGoal(Goal2 service) {
		this.removeService(service);
	}

	public void removeTask(Goal2 service) {
		this.removeService(service);
	}

	public void refresh() {
		long key = cipherKey ^ (0x9c56268751da7f2bL ^ 0x9c56206c9a712e42L);
		// Opens the selection phase on the host with a label fetched by index and key; the
		// following host.stop() closes it.
		this.host.start(lookupString(-1044669745 ^ -1044656389, 0x7b044dc5b1cb4afbL ^ 0x77ac5eaa1f98d87fL ^ key));
		// With interval 3, ticks 0, 3, 6 rescan, while ticks 1, 2, 4, 5 only prune.
		if (this.tick++ % this.interval == 0) {
			Iterator iterator = this.entries.iterator();

			while (iterator.hasNext()) {
				ServiceEntry entry = (ServiceEntry) iterator.next();
				boolean isRunning = this.active.contains(entry);
				// A running entry stays only while nothing blocks it and it can continue;
				// otherwise it is cleared and removed, then re-tested just below, so it may
				// restart in the same pass.
				if (isRunning) {
					if (this.hasConflict(entry) && this.isReady(entry)) {
						continue;
					}

					entry.service.clearTarget();
					this.active.remove(entry);
				}

				// findTarget runs only when hasConflict is true, because && short-circuits.
				if (this.hasConflict(entry) && entry.service.findTarget()) {
					entry.service.start();
					this.active.add(entry);
				}
			}
		} else {
			Iterator iterator = this.active.iterator();

			while (iterator.hasNext()) {
				ServiceEntry entry = (ServiceEntry) iterator.next();
				if (!this.isReady(entry)) {
					entry.service.clearTarget();
					// Removing through the iterator avoids ConcurrentModificationException during
					// the prune.
					iterator.remove();
				}
			}
		}

		this.host.stop();
		// Opens the ticking phase with a label from the second call site.
		this.host.start(stringSite1(806012694 ^ 806026488, 0xf72ed7af7c00e221L ^ 0xa6a2bf9c29ac1f7eL ^ key));
		Iterator activeIterator = this.active.iterator();

		while (activeIterator.hasNext()) {
			ServiceEntry serviceEntry = (ServiceEntry) activeIterator.next();
			serviceEntry.service.tick();
		}

		this.host.stop();
	}

	/**
	 * Returns true when no active entry blocks this one. An active other with priority at or below
	 * entry's blocks it when their bit masks overlap; one with a higher number blocks it only if
	 * not interruptible. Example: entry priority 2, mask 1, against active other priority 1, mask
	 * 3: 2>=1 and 1&3=1, so false.
	 */
	private boolean hasConflict(ServiceEntry entry) {
		for (ServiceEntry other : this.entries) {
			if (other == entry) {
				continue;
			}

			if (entry.priority >= other.priority) {
				if (!this.conflicts(entry, other) && this.active.contains(other)) {
					return false;
				}
			} else if (!other.service.isInterruptible() && this.active.contains(other)) {
				return false;
			}
		}

		return true;
	}

	private boolean isReady(ServiceEntry entry) {
		return entry.service.canContinue();
	}

	/**
	 * True when the two getPriority() masks share no bit: 1&2=0 gives true, while 3&2=2 gives
	 * false.
	 */
	private boolean conflicts(ServiceEntry entry, ServiceEntry other) {
		return (entry.service.getPriority() & other.service.getPriority()) == 0;
	}

	/**
	 * Bytes below 0xC0 map straight to a char; 0xC0-0xDF start two-byte sequences and higher bytes
	 * start three-byte ones. Example: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9. Output never outgrows
	 * the input, so the array is trimmed to decodedIndex.
	 */
	private static String bytesToString(byte[] bytes) {
		int decodedIndex = 0;
		char[] decoded = new char[bytes.length];
		for (int i = 0, len = decoded.length; i < len; ) {
			if ((bytes[i] & 0x000000ff) < 0xc0) {
				decoded[decodedIndex++] = (char) (bytes[i] & 0x000000ff);
			} else
			if ((bytes[i] & 0x000000ff) < 0xe0) {
				decoded[decodedIndex++] = (char) ((bytes[i++] & 0x1f) << 6 | bytes[i] & 0x3f);
			} else {
				// A three-byte lead with fewer than two bytes after it yields no char.
				if (i < len - 2) {
					decoded[decodedIndex++] = (char) ((bytes[i++] & 0x0f) << 12 | (bytes[i++] & 0x3f) << 6 | bytes[i] & 0x3f);
				}
			}
			i++;
		}
		return new String(decoded, 0, decodedIndex);
	}

	private static String decryptString(int index, long key) {
		try {
			// Recovers the real slot by XOR with the key's low 15 bits and 0x6A8D; the result must
			// be 0 or 1.
			index ^= (int) (key & 0x7FFF) ^ 0x6A8D;
			if (decryptedStrings[index] == null) {
				// Cipher objects are cached per thread.
				Object[] contexts;
				Long threadId = Thread.currentThread().getId();
				contexts = (Object[]) threadCiphers.get(threadId);
				if (contexts == null) {
					try {
						contexts = new Object[3];
						contexts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						contexts[1] = SecretKeyFactory.getInstance("DES");
						contexts[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, contexts);
					} catch (Exception ex) {
						throw new RuntimeException("", ex);
					}
				}
				// Same big-endian split of the key into DES bytes as the static block.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key2 = ((SecretKeyFactory) contexts[1]).generateSecret(keySpec);
				((Cipher) contexts[0]).init(Cipher.DECRYPT_MODE, key2, (IvParameterSpec) contexts[2]);
				// ISO-8859-1 maps each char 0-255 to one byte, so chars turn back into raw
				// ciphertext bytes.
				byte[] encodedData = encryptedStrings[index].getBytes(StandardCharsets.ISO_8859_1);
				byte[] decryptedData = ((Cipher) contexts[0]).doFinal(encodedData);

				decryptedStrings[index] = bytesToString(decryptedData);
			}
			return decryptedStrings[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * One-shot holder of either a linked value or the LinkageError raised while linking it. The
	 * slots are: 0 the lookupString site, 1 the callSiteBootstrap handle, 2 the stringSite1 site,
	 * 3 the stringBootstrap handle.
	 */
	private static final class LinkageCell {

		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);

		final Object value;

		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(int index, Object value, LinkageError error) {
			// compareAndSet only fills an empty slot, so when two threads race, the first wins and
			// both get the same cell back.
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null) {
				// A recorded failure is rethrown on every use, so linking is never retried.
				throw error;
			}
			return value;
		}

		/**
		 * Runs the bootstrap and checks that it yields a CallSite whose target type equals
		 * arguments[2]; Errors pass through, and other throwables become BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error brokenLinkage) {
				throw brokenLinkage;
			} catch (Throwable linkageFailure) {
				throw new BootstrapMethodError(linkageFailure);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// The identity handle for the class in arguments[2] casts the bootstrap result to
				// that type.
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error brokenLinkage) {
				throw brokenLinkage;
			} catch (Throwable linkageFailure) {
				throw new BootstrapMethodError(linkageFailure);
			}
		}

		/**
		 * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the
		 * matching Error, and anything else to IncompatibleClassChangeError; a cause that is
		 * already a LinkageError is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException failure) {
			if (failure.getCause() instanceof LinkageError) {
				return (LinkageError) failure.getCause();
			}
			LinkageError result = new IncompatibleClassChangeError(failure.getMessage());
			if (failure instanceof IllegalAccessException) {
				result = new IllegalAccessError(failure.getMessage());
			}
			if (failure instanceof NoSuchMethodException) {
				result = new NoSuchMethodError(failure.getMessage());
			}
			if (failure instanceof NoSuchFieldException) {
				result = new NoSuchFieldError(failure.getMessage());
			}
			result.initCause(failure.getCause() == null ? failure : failure.getCause());
			return result;
		}

		static <PayloadException extends Throwable> RuntimeException pass(Throwable value) throws PayloadException {
			// The cast is erased, so any Throwable escapes undeclared; the RuntimeException return
			// type lets callers write throw.
			throw (PayloadException) value;
		}
	}

	/**
	 * Matches bootstrapString's parameter list: lookup, site, name, and the collected call
	 * arguments.
	 */
	private static MethodType stringBootstrapType() {
		Class<?>[] arguments = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, arguments);
	}

	private static MethodHandle stringBootstrap() {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(3, MethodHandles.lookup().findStatic(ServiceManager.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException linkFailure) {
				cell = LinkageCell.keep(3, null, LinkageCell.failure(linkFailure));
			} catch (LinkageError linkFailure) {
				cell = LinkageCell.keep(3, null, linkFailure);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * Has its own slot, separate from lookupString, so each call site caches its own string after
	 * the first call.
	 */
	private static String stringSite1(int keyA, long keyB) {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(2, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringLookupType()), null);
			} catch (LinkageError linkFailure) {
				cell = LinkageCell.keep(2, null, linkFailure);
			}
		}
		try {
			// invokeExact needs the target to be exactly (int,long)String, which site() has
			// checked.
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
		} catch (Throwable operationFailure) {
			throw LinkageCell.pass(operationFailure);
		}
	}

	private static MethodType stringLookupType() {
		Class<?>[] arguments = new Class<?>[]{int.class, long.class};
		return MethodType.methodType(String.class, arguments);
	}

	private static MethodHandle callSiteBootstrap() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ServiceManager.class, "", callSiteBootstrapType()), null);
			} catch (ReflectiveOperationException linkFailure) {
				cell = LinkageCell.keep(1, null, LinkageCell.failure(linkFailure));
			} catch (LinkageError linkFailure) {
				cell = LinkageCell.keep(1, null, linkFailure);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType callSiteBootstrapType() {
		Class<?>[] arguments = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, arguments);
	}

	private static String lookupString(int keyA, long keyB) {
		LinkageCell cell = LinkageCell.cells.get(0);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(0, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringLookupType()), null);
			} catch (LinkageError linkFailure) {
				cell = LinkageCell.keep(0, null, linkFailure);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
		} catch (Throwable operationFailure) {
			throw LinkageCell.pass(operationFailure);
		}
	}

	/**
	 * The initial target collects the (int,long) arguments into an Object[] and prepends lookup,
	 * site and name, so the first call reaches bootstrapString; explicitCastArguments turns its
	 * Object result into String.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup callerLookup, String invokedName, MethodType invokedType) {
		MutableCallSite callSite = new MutableCallSite(invokedType);
		try {
			MethodHandle bootstrap = stringBootstrap().asCollector(Object[].class, invokedType.parameterCount());
			Object[] preparedArguments = new Object[]{callerLookup, callSite, invokedName};
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, preparedArguments), invokedType));
		} catch (Exception ex) {
			throw new RuntimeException(("") + " : " + invokedName + " : " + invokedType.toString(), ex);
		}
		return callSite;
	}

	/**
	 * methodArgs[0] is the slot index and methodArgs[1] is the key.
	 */
	private static Object bootstrapString(MethodHandles.Lookup callerLookup, MutableCallSite callSite, String invokedName, Object[] methodArgs) {
		long methodKey = Long.class.cast(methodArgs[1]);
		int methodIndex = Integer.class.cast(methodArgs[0]);
		String methodValue = decryptString(methodIndex, methodKey);

		// Later calls at this site return the decrypted string directly.
		MethodHandle target = MethodHandles.constant(String.class, methodValue);
		Class<?>[] args = {int.class, long.class};
		// Dropping both leading parameters keeps the (int,long)String type that the site requires.
		target = MethodHandles.dropArguments(target, 0, args);
		callSite.setTarget(target);
		return methodValue;
	}

	private static RuntimeException rethrow(final Throwable t) {
		return rethrow0(t);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow0(
			final Throwable t
	) throws T {
		// Erasure turns this cast into a no-op, so a checked exception is thrown without being
		// declared.
		throw (T) t;
	}
}
