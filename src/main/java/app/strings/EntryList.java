/*
 * Keeps a map of JSON-persisted entries, keyed by the string form of each entry's profile, and
 * mirrors it to one file. addEntry and removeEntry change the map and then rewrite the whole file
 * at once, logging a failed write as a warning. readFile replaces the map from the file, and
 * getEntry first drops entries whose isActive reports true. The warning messages are held as
 * DES-encrypted text: the static initializer fills cipherTexts, and decrypt produces and caches
 * each plaintext on first use. decrypt is reached through call sites linked lazily and stored in
 * CallSiteLinkage cells.
 */
package app.strings;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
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

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EntryList {
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so decrypt
	 * creates these objects once per thread rather than once per string.
	 */
	private static final Map threadCache = new HashMap(13);
	/**
	 * Parallel arrays by index: cipherTexts holds the encrypted strings from the static
	 * initializer, and plainTexts holds the decrypted form, null until decrypt first fills a slot.
	 */
	private static final String[] cipherTexts, plainTexts;
	private static final long cipherKey = Bootstrap3
			.create(0xcc65833d6d70dd26L ^ 0xdfbe47e8beac8a61L, 0x877169face46d0bbL ^ 0x39e6249ba71273b8L,
					MethodHandles.lookup().lookupClass())
			.scale(0xe9bf8465d09d157L ^ 0xe9bbe7eb349e044L);
	static {
		try {
			// The long is split into key bytes most-significant first, the same layout decrypt
			// uses, so both derive the same DES key from a given long.
			long key = cipherKey ^ (0x724bf7951af3ce35L ^ 0x724bdefb8a6f682fL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int opmode = 96 ^ 98;
			SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[50 ^ 58];
			keyBytes[54 ^ 54] = (byte) (key >>> 56);
			for (int i = 1; i < (77 ^ 69); i++) {
				keyBytes[i] = (byte) ((key << ((8 * i)) >>> 56));
			}
			cipher.init(opmode, instance.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(108) ^ 100]));
			String[] strings = new String[2];
			int index = 0;
			String input = "";
			{
				// each chunk after the first is preceded by a char holding its length
				int start = -1;
				// The first chunk is 80 chars long; each later length comes from the char read at
				// the end of the previous pass.
				int stride = 80;
				int end = input.length();
				do {
					start++;
					String substring = input.substring(start, start + stride);
					start += stride;
					// ISO-8859-1 maps each char below 256 back to exactly one byte, restoring the
					// bytes the cipher expects.
					byte[] bytes = substring.getBytes("ISO8859-1");
					byte[] decrypt = cipher.doFinal(bytes);
					String str = decodeBytes(decrypt).intern();
					strings[index++] = str;
					// start now points past the chunk just read; at or beyond the end no length
					// char is left, so the loop stops.
					if (start >= end) {
						break;
					}
					stride = input.charAt(start);
				} while (true);
			}
			cipherTexts = strings;
			plainTexts = new String[2];
		} catch (Throwable ex) {
			// Any failure, checked or not, leaves the initializer unwrapped; the JVM then reports
			// it as ExceptionInInitializerError unless it is already an Error.
			throw sneakyThrow(ex);
		}
	}
	/**
	 * Keys are keyOf results, so two profiles with equal toString share one slot, and a later put
	 * replaces the earlier entry.
	 */
	private final Map items = Maps.newHashMap();
	protected final Gson gson;
	private boolean enabled = true;
	private final File file;
	protected static final Logger logger = LogManager.getLogger();
	// type of a list of entries
	private static final ParameterizedType entryListType = new ParameterizedType() {
		@Override
		public Type getOwnerType() {
			// The owner is null because List is a top-level type; Gson uses this List of
			// JsonSerializable type to build a list and run EntryAdapter on each element.
			return null;
		}

		@Override
		public Type[] getActualTypeArguments() {
			Type[] types = new Type[1];
			types[0] = JsonSerializable.class;
			return types;
		}

		@Override
		public Type getRawType() {
			return List.class;
		}
	};

	// decodes modified UTF-8 bytes
	private static String decodeBytes(byte[] utf) {
		// c counts chars written and idx counts bytes read. Every char consumes at least one byte,
		// so c never exceeds the byte count and an array of that size suffices.
		int c, idx, len;
		char[] str = new char[(len = utf.length)];
		for (c = idx = 67 ^ 67; idx < len;) {
			int cc;
			// Bytes below 0xc0 become a char of the same value. For a two-byte group, lead 0xc3
			// followed by 0xa9 gives (0x03 << 6) | 0x29 = 0xe9.
			if ((cc = 0xff & utf[idx]) < 0xc0)
				str[c++] = (char) (cc);
			else if (cc < 0xe0) {
				str[c++] = (char) (((cc & 0x1f) << 6) | ((char) (utf[++idx] & 0x3f)));
			} else if (idx < len - 2) {
				// A three-byte group is decoded only when two more bytes follow the lead;
				// otherwise the lead byte is skipped with no output.
				str[c++] = (char) (((((char) (cc & 0x0f)) << 12) | ((char) ((utf[++idx]
						& 0x3f) << 6)))
						| ((char) (utf[++idx] & 0x3f)));
			}
			idx++;
		}
		return new String(str, 56 ^ 56, c);
	}

	// decrypts the string at the index derived from i and _key, caching the result
	private static String decrypt(int i, long _key) {
		// Only the low 15 bits of the key affect the index, XORed with i and a fixed mask; the
		// result must fall inside cipherTexts or the array access throws.
		i = ((int) _key & 0x7fff) ^ i ^ 0x740e;
		if (plainTexts[i] == null) {
			long threadId = Thread.currentThread().getId();
			Object[] data;
			// Each thread keeps its own Cipher, because a Cipher holds state between init and
			// doFinal and cannot serve concurrent calls.
			if ((data = (Object[]) threadCache.get(threadId)) == null) {
				try {
					data = new Object[3];
					data[96 ^ 96] = Cipher.getInstance("DES/CBC/PKCS5Padding");
					data[23 ^ 22] = SecretKeyFactory.getInstance("DES");
					data[50 ^ 48] = new IvParameterSpec(new byte[8]);
					threadCache.put(threadId, data);

				} catch (Exception ex) {
					throw new RuntimeException("", ex);
				}
			}
			Object[] decryptData = data;
			long keyLong = _key;
			{
				String data0 = cipherTexts[i];
				try {
					Cipher cipher = (Cipher) decryptData[0];
					int keyLen = 120 ^ 112;
					// Uses the same key layout as the static initializer: byte 0 is the top byte
					// of keyLong, and each later byte is the next lower one.
					byte[] keyBytes = new byte[keyLen];
					keyBytes[39 ^ 39] = (byte) (keyLong >>> 56);
					for (int i1 = 1; i1 < (32 ^ 40); i1++) {
						keyBytes[i1] = (byte) ((keyLong << ((8 * i1)) >>> 56));
					}
					DESKeySpec keySpec = new DESKeySpec(keyBytes);
					SecretKey key = ((SecretKeyFactory) decryptData[1]).generateSecret(keySpec);
					cipher.init(2, key, (IvParameterSpec) decryptData[2]);
					byte[] strBytes = data0.getBytes("ISO8859-1");
					String decode = decodeBytes(cipher.doFinal(strBytes));
					// Storing the plaintext lets later calls with the same index skip decryption
					// and return this string.
					plainTexts[i] = decode;
				} catch (Throwable ex) {
					throw sneakyThrow(ex);
				}
			}
		}
		return plainTexts[i];
	}

	public EntryList(File file) {
		this.file = file;
		GsonBuilder gsonbuilder = (new GsonBuilder()).setPrettyPrinting();
		// The hierarchy adapter also covers subclasses of JsonSerializable, and it receives this
		// list so that deserialized entries come from createEntry.
		gsonbuilder.registerTypeHierarchyAdapter(JsonSerializable.class, new EntryAdapter(this));
		gson = gsonbuilder.create();
	}

	/**
	 * Entries are stored and looked up by this string, so overriding it changes how every map
	 * operation matches.
	 */
	protected String keyOf(Object object) {
		return object.toString();
	}

	protected boolean containsItem(Object object) {
		return items.containsKey(this.keyOf(object));
	}

	/**
	 * EntryAdapter calls this for every JSON object it reads; this version passes null as the
	 * first constructor argument.
	 */
	protected JsonSerializable createEntry(JsonObject json) {
		return new JsonSerializable(null, json);
	}

	public JsonSerializable getEntry(Object object) {
		// Removes entries whose isActive is true before the lookup, so a purged entry is never
		// returned.
		this.purgeStale();
		return (JsonSerializable) items.get(this.keyOf(object));
	}

	public void addEntry(JsonSerializable serializable) {
		long key = cipherKey ^ (0xb58509fae88bf49cL ^ 0xb5851e3a1d6315d5L);
		// The key comes from the entry's profile; an existing entry with the same key is replaced,
		// and then the whole map is written out.
		this.items.put(this.keyOf(serializable.getProfile()), serializable);
		try {
			this.save();
		} catch (IOException ioexception) {
			// A failed save does not propagate: the map keeps the change and only a warning is
			// logged.
			logger.warn(decryptSite(31053, 0xe0bf1e71d745430L ^ 0x3e443d245eaef4bdL ^ key),
					ioexception);
		}
	}

	public void removeEntry(Object object) {
		long key = cipherKey ^ (0xe26c19660874723fL ^ 0xe26c4156fe8b1e43L);
		// Removing an absent key leaves the map unchanged but still rewrites the file.
		this.items.remove(this.keyOf(object));
		try {
			this.save();
		} catch (IOException ioexception) {
			logger.warn(decryptSite1(5851, 0xa29b30ba91074f6L ^ 0x2b0ee5f02b9b36d9L ^ key),
					ioexception);
		}
	}

	/**
	 * Returns the live map, so changes made through it skip the automatic save.
	 */
	protected Map getItems() {
		return this.items;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean flag) {
		this.enabled = flag;
	}

	public String[] getKeys() {
		return (String[]) this.items.keySet().toArray(new String[this.items.size()]);
	}

	public void save() throws IOException {
		Collection collection = this.items.values();
		// Gson writes the values as a JSON array, passing each element through
		// EntryAdapter.serializeEntry.
		String payload = this.gson.toJson(collection);
		BufferedWriter bufferedWriter = null;
		try {
			// Guava's newWriter truncates the file, replacing its previous contents; closeQuietly
			// runs even when the write fails.
			bufferedWriter = Files.newWriter(this.file, Charsets.UTF_8);
			bufferedWriter.write(payload);
		} finally {
			IOUtils.closeQuietly(bufferedWriter);
		}
	}

	public void readFile() throws IOException {
		if (!this.file.exists()) {
			return;
		}
		Collection collection;
		BufferedReader reader = null;
		try {
			reader = Files.newReader(this.file, Charsets.UTF_8);
			collection = (Collection) this.gson.fromJson(reader, entryListType);
		} finally {
			IOUtils.closeQuietly(reader);
		}
		// Gson returns null for empty input, and in that case the map is kept as it was; otherwise
		// the map is cleared and rebuilt from the file.
		if (collection != null) {
			this.items.clear();
			for (Object each : collection) {
				JsonSerializable entry = (JsonSerializable) each;
				// Entries without a profile have no key and are dropped.
				if (entry.getProfile() != null) {
					this.items.put(this.keyOf(entry.getProfile()), entry);
				}
			}
		}
	}

	// drops the entries flagged for removal
	private void purgeStale() {
		long key = cipherKey ^ (0x1f400749f470612cL ^ 0x1f4032cb6652aabdL);
		boolean stop = false;
		// Profiles are collected first and removed after the loop, because removing from the map
		// while iterating its values would throw ConcurrentModificationException.
		List list = Lists.newArrayList();
		Iterator iterator = this.items.values().iterator();
		while (iterator.hasNext()) {
			JsonSerializable serializable = (JsonSerializable) iterator.next();
			stop = serializable.isActive();
			if (stop) {
				list.add(serializable.getProfile());
			}
		}
		Iterator iterator_ = list.iterator();
		while (iterator_.hasNext()) {
			Object object = (Object) iterator_.next();
			items.remove(this.keyOf(object));
		}
	}

	/**
	 * Rethrows any Throwable without wrapping: erasure of T removes the checked-exception
	 * requirement, and the RuntimeException return type lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// links a call site whose first call decrypts the string and fixes it as a constant
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// The handle gathers the call's arguments into one Object[], and lookup, site and name
			// are inserted in front of it, matching bootstrapConstantType.
			MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			// explicitCastArguments adapts the handle's Object-based signature to the requested
			// call type, here (int, long)String.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading),
					type));
		} catch (Exception e) {
			throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
		}
		return site;
	}

	private static MethodHandle bootstrapConstantHandle() {
		// Cell 0 caches either the handle or the linkage error, so once a result is stored, later
		// calls reuse it and a failure repeats the same error.
		CallSiteLinkage local = CallSiteLinkage.cells.get(0);

		if (local == null) {
			try {
				MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(EntryList.class,
						"",
						bootstrapConstantType());
				local = CallSiteLinkage.keep(0, bootstrapMethod,
						null);
			} catch (ReflectiveOperationException e) {
				local = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
			} catch (LinkageError e) {
				local = CallSiteLinkage.keep(0, null, e);
			}
		}

		return (MethodHandle) local.get();
	}

	private static MethodType bootstrapConstantType() {
		Class<?>[] paramTypes = new Class<?>[] {
				MethodHandles.Lookup.class, MutableCallSite.class,
				String.class, Object[].class
		};
		return MethodType.methodType(Object.class, paramTypes);
	}

	private static Object bootstrapConstant(MethodHandles.Lookup l, MutableCallSite ignoredSite, String name,
			Object[] params) {

		int val;
		Integer i;
		long s;
		val = ((Integer) params[0]).intValue();
		i = Integer.valueOf(val);
		s = ((Long) params[1]).longValue();

		Object v = decrypt(i.intValue(), s);
		MethodHandle constant = MethodHandles.constant(String.class, v);

		Class<?>[] skipParams = new Class<?>[] { Integer.TYPE, Long.TYPE };
		// dropArguments makes the constant accept and ignore the int and long, so it fits the
		// site's (int, long)String type.
		constant = MethodHandles.dropArguments(constant, 0, skipParams);

		// After this, the site returns the cached string directly and never calls back here.
		ignoredSite.setTarget(constant);

		return v;
	}

	private static MethodType bootstrapType() {
		Class<?>[] paramTypes = new Class<?>[] {
				MethodHandles.Lookup.class,
				String.class, MethodType.class
		};
		return MethodType.methodType(CallSite.class, paramTypes);
	}

	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage local = CallSiteLinkage.cells.get(2);

		if (local == null) {
			try {
				MethodHandle constant = MethodHandles.lookup().findStatic(EntryList.class,
						"",
						bootstrapType());
				local = CallSiteLinkage.keep(2, constant, null);
			} catch (ReflectiveOperationException e) {
				local = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
			} catch (LinkageError e) {
				local = CallSiteLinkage.keep(2, null, e);
			}
		}

		return (MethodHandle) local.get();
	}

	private static MethodType decryptType() {
		return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
	}

	private static String decryptSite(int p0, long p1) {
		// Cell 1 holds this method's own call site, while decryptSite1 uses cell 3, so each links
		// and caches its constant independently.
		CallSiteLinkage local = CallSiteLinkage.cells.get(1);

		if (local == null) {
			try {
				MethodHandle bootstrap = bootstrapHandle();
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				MethodType paramTypes = decryptType();
				Object site = CallSiteLinkage.site(bootstrap, lookup,
						"", paramTypes);
				local = CallSiteLinkage.keep(1, site, null);
			} catch (LinkageError e) {
				local = CallSiteLinkage.keep(1, null, e);
			}

		}
		try {
			CallSite site = (CallSite) local.get();
			MethodHandle target = site.getTarget();
			// invokeExact needs the exact (int, long)String types, which CallSiteLinkage.site
			// checked when the site was linked.
			String ret = (String) target.invokeExact(p0, p1);
			return ret;
		} catch (Throwable e) {
			// Throwables from linking or decryption propagate unchanged through pass.
			throw CallSiteLinkage.pass(e);
		}
	}

	private static String decryptSite1(int p0, long p1) {
		CallSiteLinkage local = CallSiteLinkage.cells.get(3);

		if (local == null) {
			try {
				MethodHandle bootstrap = bootstrapHandle();
				MethodType paramTypes = decryptType();
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				Object site = CallSiteLinkage.site(bootstrap, lookup, "", paramTypes);
				local = CallSiteLinkage.keep(3, site, null);
			} catch (LinkageError e) {
				local = CallSiteLinkage.keep(3, null, e);
			}

		}

		try {
			CallSite site = (CallSite) local.get();
			MethodHandle target = site.getTarget();
			String ret = (String) target.invokeExact(p0, p1);
			return ret;
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Holds either a linked value or the LinkageError met while linking; cells has one slot per
	 * linkage, indexed 0 to 3.
	 */
	private static final class CallSiteLinkage {

		final Object value;
		final LinkageError error;

		final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

		static CallSiteLinkage keep(int i, Object o, LinkageError e) {
			// compareAndSet keeps only the first stored result, so threads racing to link all read
			// back the same cell value.
			cells.compareAndSet(i, null, new CallSiteLinkage(o, e));
			return cells.get(i);
		}

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * A stored error is rethrown on every access, so a failed link fails each later call the
		 * same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}

			return value;
		}

		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object p1 = bootstrap.invokeWithArguments(args);
				// The result must be a CallSite whose target type equals args[2], the requested
				// MethodType; anything else fails linking, and non-Error throwables are wrapped in
				// BootstrapMethodError.
				if (!(p1 instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) p1).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				} else
					return p1;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				// The bootstrap must take a Lookup first and at least two parameters; its result
				// is cast through identity to the Class in args[2].
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				Class<?> args2 = (Class<?>) args[2];
				Object p1 = bootstrap.invokeWithArguments(args);
				return MethodHandles.identity(args2).invoke(p1);
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			// A LinkageError cause is returned as is. Otherwise the reflective exception maps to
			// IllegalAccessError, NoSuchMethodError or NoSuchFieldError as it matches, defaulting
			// to IncompatibleClassChangeError.
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			} else {
				LinkageError p1 = new IncompatibleClassChangeError(e.getMessage());
				if (e instanceof IllegalAccessException) {
					p1 = new IllegalAccessError(e.getMessage());
				}
				if (e instanceof NoSuchMethodException) {
					p1 = new NoSuchMethodError(e.getMessage());
				}
				if (e instanceof NoSuchFieldException) {
					p1 = new NoSuchFieldError(e.getMessage());
				}
				p1.initCause(e.getCause() == null ? e : e.getCause());
				return p1;
			}
		}

		/**
		 * Uses the same erasure approach as sneakyThrow: any throwable, checked or not, is
		 * rethrown unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable arg) throws T {
			throw (T) arg;
		}
	}
}
