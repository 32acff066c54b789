/*
 * Slot controller that draws one of two icons by the sign of its index, and on accept sets the
 * EditHistory's scroll offset to that index. Its message texts are stored encrypted. The static
 * initializer decrypts length-prefixed chunks of a packed string into encodedStrings, and decode
 * later decrypts one entry with a DES key built from a long argument and caches the result.
 * decodeA and decodeB reach decode through a MutableCallSite that the bootstrap methods link once
 * and then point at a constant, while CallSiteLinkage records each linked handle or failure so it
 * is built only once.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class IndexedState implements Controller {
	/**
	 * Per-thread cipher objects keyed by thread id, so no two threads init the same Cipher.
	 */
	private static final Map cache    = new HashMap(13);
	/**
	 * Entry i memoizes the plain text of encodedStrings[i] and is filled lazily by decode.
	 */
	private static final String[] decodedCache;
	private static final String[] encodedStrings;
	static {
		try {
			String codeString = "";
			int cursor = -1;
			int count = 0;
			String text;
			String[] strings = new String[2];
			Cipher decrypter = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Mode 2 is Cipher.DECRYPT_MODE.
			decrypter.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0})), new IvParameterSpec(new byte[8]));
			int length = codeString.length();
			// the first chunk has 32 chars, each later one is preceded by its length
			for (int chunkSize = 32;; chunkSize = codeString.charAt(cursor)) {
				// Steps past the length char. Trace: cursor starts at -1 and becomes 0, so the
				// first chunk is chars 0 to 31 and cursor ends at 32. The next length n is then
				// read from char 32, and that chunk covers chars 33 to 33+n.
				cursor++;
				text = codeString.substring(cursor, cursor + chunkSize);
				// ISO-8859-1 turns each char from 0 to 255 into one byte, so the chars carry the
				// cipher bytes unchanged.
				strings[(count++)] = decodeModifiedUtf8(decrypter.doFinal(text.getBytes("ISO-8859-1"))).intern();
				if ((cursor += chunkSize) >= length) {
					break;
				}
			}
			encodedStrings = strings;
			decodedCache = new String[2];
		} catch (Throwable f) {
			throw rethrow(f);
		}
	}
	private final int index;
	private final boolean selectable;

	public IndexedState(int value, boolean flag) {
		index = value;
		selectable = flag;
	}

	@Override
	public boolean isReady() {
		return selectable;
	}

	@Override
	public void adjust(float mouseX, int index) {
		GameClient.getRenderer().getTextureManager().bindTexture(ScrollList2.slotTexture);

		// Both icons are 16x16 regions from row 0 of a 256x256 texture, and only the u column
		// differs.
		if(this.index < 0) DrawHelper.drawScaledTexture(0, 0, 144f, 0f, 16, 16, 256f, 256f);
		else               DrawHelper.drawScaledTexture(0, 0, 160f, 0f, 16, 16, 256f, 256f);
	}

	@Override
	public void accept(EditHistory f) {
		// The index is used as an absolute offset, so the -1 and 1 instances jump straight to
		// those offsets.
		EditHistory.setOffset(f, index);
	}

	@Override
	public Node getSecondary() {
		// Each branch goes through its own call site, so each text is decoded at most once.
		return index < 0 ? new TextMessage(decodeA(811, 0L)) : new TextMessage(decodeB(9027, 0L));
	}
	private static String decode(int value, long hash) {
		try {
			// The low 15 bits of hash, XORed with value and a constant, pick the entry. decodeA
			// and decodeB pass different values to reach different entries.
			int scale = value ^ (int) (hash & 0x7FFF) ^ 28635;
			if(decodedCache[scale] == null) {
				Object[] data = (Object[])cache.get(Thread.currentThread().getId());
				try {
					if(data == null) {
						data = new Object[3];
						data[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						data[1] = SecretKeyFactory.getInstance("DES");
						data[2] = new IvParameterSpec(new byte[8]);
						cache.put(Thread.currentThread().getId(), data);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				byte[] bits = new byte[8];
				// Key byte j holds bits 63-8j down to 56-8j of hash, so the key is the long in
				// big-endian byte order.
				for(int j = 0; j < bits.length; j++) bits[j] = ((byte)(int)(hash << j * 8 >>> 56));
				DESKeySpec keySpec = new DESKeySpec(bits);
				SecretKey key = ((SecretKeyFactory)data[1]).generateSecret(keySpec);
				((Cipher)data[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)data[2]);
				// Only the first call per entry decrypts, and later calls return the cached
				// string.
				decodedCache[scale] = decodeModifiedUtf8(((Cipher)data[0]).doFinal(encodedStrings[scale].getBytes("ISO-8859-1")));
			}
			return decodedCache[scale];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Runs on the first call through a linked site. It decodes from the collected int and long
	 * arguments, then retargets the site to a constant that drops both arguments, so later calls
	 * skip decoding entirely.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite callSite, String accessor, Object[] args) {
		String decoded = decode((Integer)args[0], (Long)args[1]);
		callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, decoded), 0, int.class, long.class));
		return decoded;
	}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String value, MethodType type) {
		// Until the first call, the target is the collector with lookup, site and name bound in
		// front. asCollector packs the remaining arguments into an Object[], and
		// explicitCastArguments boxes the int and long and casts the Object result to String to
		// fit the site type.
		MutableCallSite c = new MutableCallSite(type);
		try {
			MethodHandle mh = bootstrapCollector().asCollector(Object[].class, type.parameterCount());
			Object[] args = {lookup, c, value};
			c.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, args), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(value).append("").append(type.toString()).toString(), e);
		}
		return c;
	}

	private static String decodeModifiedUtf8(byte[] raw) {
		int read = 0;
		int len = raw.length;
		// Each output char consumes at least one input byte, so len chars always suffice.
		char[] buf = new char[len];
		int write = 0;
		while (read < len) {
			char c = (char)(raw[(read++)] & 0xFF);
			switch (c >> '\004')
			{
			default:
				buf[(write++)] = c;
				break;
			case '\f':
			case '\r':
				// Example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
				buf[(write++)] = ((char)((c & 0x1F) << '\006' | (char)raw[read++] & 0x3F));
				break;
			case '\016':
			case '\017':
				// a three-byte sequence cut off at the end is skipped
				if (read < len - 1) {
					buf[(write++)] = ((char)((c & 0xF) << '\f' | ((char)raw[read++] & 0x3F) << '\006' | (char)raw[read++] & 0x3F));
				}
			}
		}
		return new String(buf, 0, write);
	}
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T, T { throw (T)e; }
	private static String decodeA(int value, long hash) {
		// Cell 0 holds this method's call site, linked on first use. A LinkageError during linking
		// is stored, so every later call rethrows it.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
	
		if (linked == null)
			try {
				MethodHandle handle = bootstrapHandle();
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				MethodType type = decodeType();
			  linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(handle,  lookup, "", type), null);
			} catch (LinkageError error) {
				   linked = CallSiteLinkage.keep(0, null, error);
			 }
	
		try {
			CallSite site = (CallSite) linked.get();
			// invokeExact needs exactly the (int, long) to String type that decodeType builds.
			return (String) site.getTarget().invokeExact(value, hash);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static MethodHandle bootstrapHandle() {
		// Cell 1 caches the handle of the three-argument bootstrap, shared by decodeA and decodeB.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
	
		if (linked == null)
			try {
				MethodHandle handle = MethodHandles.lookup().findStatic(IndexedState.class, "", bootstrapType());
			  linked = CallSiteLinkage.keep(1, handle, null);
			} catch (ReflectiveOperationException failure) {
				   linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
			 } catch (LinkageError error) {
				   linked = CallSiteLinkage.keep(1, null, error);
			 }
	
		return (MethodHandle) linked.get();
	}
	private static MethodType bootstrapType() {
		Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return  MethodType.methodType(CallSite.class, parameters);
	}
	private static MethodType decodeType() {
		Class[] parameters = { Integer.TYPE, Long.TYPE };
		return  MethodType.methodType(String.class, parameters);
	}
	private static String decodeB(int value, long hash) {
		// Uses its own cell 2 and call site, so its constant stays separate from decodeA's.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
	
		if (linked == null)
			try {
				MethodHandle handle = bootstrapHandle();
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				MethodType type = decodeType();
			  linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(handle,  lookup, "", type), null);
			} catch (LinkageError error) {
				   linked = CallSiteLinkage.keep(2, null, error);
			 }
	
		try {
			CallSite site = (CallSite) linked.get();
			return (String) site.getTarget().invokeExact(value, hash);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	private static final class CallSiteLinkage {
		/**
		 * Cells 0 and 2 hold the two call sites, 1 the bootstrap handle and 3 the collector
		 * handle.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);
		final Object value;
		final LinkageError error;
		CallSiteLinkage(final Object value,
	                        final LinkageError error) {
			this.value = value;
			this.error = error;
		}
		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			CallSiteLinkage entry = new CallSiteLinkage(
				value, error);
			// Only the first entry stored for an index is kept. A racing thread gets that stored
			// entry back, so all callers share one result.
			cells.compareAndSet(index, null, entry);
			return cells.get(index);
		}
		Object get() {
			// A stored linking failure is rethrown on each use instead of being retried.
			if (error != null)  throw error;
			return value;
		}
		static Object site(final MethodHandle bootstrap, Object ... rest) {
			try {
				Object value = bootstrap.invokeWithArguments(rest);
				// The result must be a CallSite whose target type equals the type in rest[2].
				// Errors pass through and other throwables become BootstrapMethodError.
				if (!(value instanceof java.lang.invoke.CallSite))
					throw new ClassCastException();
				if (!((java.lang.invoke.CallSite) value).getTarget().type().equals(rest[2]))
					throw new WrongMethodTypeException();
				return value;
			} catch (Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		static Object constant(final MethodHandle bootstrap, Object ... rest) {
			try {
				// Requires a bootstrap whose first parameter is a Lookup, then casts its result to
				// the class in rest[2] through an identity handle.
				if (bootstrap.type().parameterCount() < 2)
					throw new BootstrapMethodError();
				if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>)rest[2]).invoke(bootstrap.invokeWithArguments(rest));
			} catch (Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		static LinkageError failure(final ReflectiveOperationException roe) {
			LinkageError error;
			// A LinkageError cause is reused as is. Otherwise the exception becomes the matching
			// error (IllegalAccessError, NoSuchMethodError or NoSuchFieldError), or
			// IncompatibleClassChangeError for any other kind.
			if (roe.getCause() instanceof LinkageError)
				error = (LinkageError) roe.getCause();
			else {
				error = new IncompatibleClassChangeError(roe.getMessage());
				if (roe instanceof IllegalAccessException)
					error = new IllegalAccessError(roe.getMessage());
				if (roe instanceof NoSuchMethodException)
					error = new NoSuchMethodError(roe.getMessage());
				if (roe instanceof NoSuchFieldException)
					error = new NoSuchFieldError(roe.getMessage());
				error.initCause(roe.getCause() == null ? roe : roe.getCause());
			}
			return error;
		}
		/**
		 * Rethrows unchanged, checked exceptions included, without wrapping.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable x) throws T { throw (T) x; }
	}
	private static MethodHandle bootstrapCollector() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
	
		if (linked == null)
			try {
				MethodHandle handle = MethodHandles.lookup().findStatic(IndexedState.class, "", collectorType());
			  linked = CallSiteLinkage.keep(3, handle, null);
			} catch (ReflectiveOperationException failure) {
				   linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(failure));
			 } catch (LinkageError error) {
				   linked = CallSiteLinkage.keep(3, null, error);
			 }
	
		return (MethodHandle) linked.get();
	}
	private static MethodType collectorType() {
		// Same parameter list as the four-argument bootstrap, which call sites use before their
		// first call.
		Class[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return  MethodType.methodType(Object.class, parameters);
	}
}
