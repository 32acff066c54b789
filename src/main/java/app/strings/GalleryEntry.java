/*
 * Wraps one File, either a directory or an archive, for a FileCache2 owner. load opens a
 * DirectoryResourceSource or ZipResourceSource, reads one resource and an icon, falls back to the
 * owner's downloader icon, then closes the source. The text used by toString, getDisplayName,
 * attachTo and load comes from a static table of DES-encrypted strings. Each stringSiteN helper
 * links a call site on first use whose target decrypts one entry through decryptString and then
 * rebinds itself to a constant. The static initializer must fill the tables before any lookup, and
 * equals and hashCode both derive from the toString text.
 */
package app.strings;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

import org.apache.commons.io.IOUtils;

public class GalleryEntry {
	/**
	 * Handle built from the thumbnail on the first attachTo and reused afterwards; null until
	 * then.
	 */
	private ResourceIdentifier cachedNode;
	/**
	 * Resource fetched by load; getDisplayName reads its target's label, so it stays null until
	 * load has run.
	 */
	private IndexedHolder node;
	/**
	 * Cipher, key factory and zero IV for each thread, keyed by thread id, so decryptString builds
	 * one set per thread and reuses it.
	 */
	private static final Map<Long, Object[]> threadArgs;
	// Per-class seed that every string key is mixed with.
	private static final long classSeed = Bootstrap3.create(0x9529e7133b41a9c2L ^ 0x70ed6c1538bcdd66L,
			0xff39070ba516f912L ^ 0x2f39232fbfba1290L, MethodHandles.lookup().lookupClass())
		.scale(0x8c9bfbf9ed8e3b7fL ^ 0x8c9bb0b9f9ba1275L);
	/**
	 * Supplies the settings passed to getResource and the downloader whose icon load falls back
	 * to.
	 */
	final FileCache2 owner;
	private FileAssetSource source;
	/**
	 * Plaintext cache with one slot per entry of encodedStrings; a null slot means that entry has
	 * not been decrypted yet.
	 */
	private static final String[] decodedStrings;
	private BufferedImage thumbnail;
	/**
	 * Second-layer ciphertexts as ISO-8859-1 strings; decryptString decrypts each slot with a key
	 * supplied by the caller.
	 */
	private static final String[] encodedStrings;
	private final File file;

	// Decrypts the packed string table.
	static {
		try {
			threadArgs = new HashMap<>(13);
			// Class-wide key derived from classSeed by XOR with a fixed pair; its eight bytes form
			// the DES key for the packed table.
			long key = classSeed ^ (0x4f5373c745b23ad2L ^ 0x4f530a772b46295eL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];

			// Splits the long big-endian: shifting left by index*8 and then unsigned right by 56
			// isolates one byte, so index 0 takes bits 63..56 and index 7 takes bits 7..0.
			for (int index = 0; index < 8; index++) {
				keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
			}

			// Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, matching the DES
			// block size.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] decrypted = new String[6];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			// The packed text is a run of chunks: each chunk of chunkLength chars is decrypted,
			// and the char right after it gives the length of the next chunk.
			int chunkLength = 32;
			int position = -1;
			decode:
			while (true) {
				position++;
				String chunk = packed.substring(position, position + chunkLength);
				int stage = -1;
				while (true) {
					// ISO-8859-1 maps each char back to exactly one byte, which the cipher needs
					// to see the original ciphertext.
					String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					// Stage -1 walks the first packed text; when it runs out, the default branch
					// switches to a second text with a first chunk length of 24 and sets stage 0,
					// and the end of that text publishes the table.
					switch (stage) {
						case 0:
							decrypted[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								break;
							}
							// The decrypted chunks become encodedStrings, so each entry is still
							// ciphertext for decryptString; decodedStrings starts with six empty
							// slots, one per entry.
							encodedStrings = decrypted;
							decodedStrings = new String[6];
							break decode;
						default:
							decrypted[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								continue decode;
							}
							packed = "";
							packedLength = packed.length();
							chunkLength = 24;
							position = -1;
							break;
					}
					position++;
					chunk = packed.substring(position, position + chunkLength);
					stage = 0;
				}
			}
		} catch (Throwable thrown) {
			// rethrow lets checked crypto exceptions leave the initializer without this code
			// wrapping them.
			throw rethrow(thrown);
		}
	}

	/**
	 * Builds a MutableCallSite whose target collects every call argument into an Object[] and
	 * prepends lookup, site and name, then casts to the requested type. Each call therefore
	 * reaches the handle from bootstrapHandle with (lookup, site, name, args).
	 */
	private static CallSite bootstrapSite(Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			// If the target cannot be built, the failure is reported with the site name and type
			// in the message.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
				.append(type.toString()).toString(), e);
		}
		return site;
	}

	@Override
	public int hashCode() {
		// Hashes the formatted toString text to stay consistent with equals; the text includes
		// lastModified, so the hash changes when the file is modified.
		return this.toString().hashCode();
	}

	public void attachTo(Pipeline view) {
		// Each method mixes classSeed with its own constant pair, and the result is XORed again
		// into the key passed to the string lookup.
		long key = classSeed ^ (0x2dd32fad4f01be68L ^ 0x2dd37b0d84a29b92L);
		// The handle is created once; later calls only reactivate the cached handle, even if the
		// thumbnail has changed since.
		if (this.cachedNode == null) {
			this.cachedNode = view.newHandle(
				stringSite0(1515761596 ^ 1515763333, 0x90c3b6142f7f88cbL ^ 0x95e53c50fc255eedL ^ key),
				new PixelTexture(this.thumbnail)
			);
		}

		view.activate(this.cachedNode);
	}

	/**
	 * Decodes a modified-UTF-8 style byte sequence: bytes below 192 map directly to one char,
	 * 192..223 start a two-byte form (5+6 bits), and 224 and up start a three-byte form (4+6+6
	 * bits). For example, 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
	 */
	private static String bytesToString(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			if ((value = 255 & bytes[index]) < 192) {
				chars[count++] = (char)value;
			} else if (value < 224) {
				char high = (char)((char)(value & 31) << 6);
				index++;
				chars[count++] = (char)(high | (char)(bytes[index] & 63));
			} else if (index < length - 2) {
				char high = (char)((char)(value & 15) << 12);
				index++;
				char middle = (char)(high | (char)(bytes[index] & 63) << 6);
				index++;
				chars[count++] = (char)(middle | (char)(bytes[index] & 63));
			}
			index++;
		}

		// count can be smaller than length because each multi-byte form emits a single char.
		return new String(chars, 0, count);
	}

	/**
	 * Target reached through bootstrapSite, where args holds the int index and long key of the
	 * call. After decrypting once, it rebinds the site to a constant that drops both arguments, so
	 * later calls on that site skip decryption.
	 */
	private static Object bootstrapString(Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decryptString((Integer)args[0], (Long)args[1]);
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class<?>[] types = new Class<?>[2];
		types[0] = int.class;
		types[1] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, 0, types));
		return value;
	}

	// Decrypts and caches the table entry selected by the index and key.
	private static String decryptString(int index, long key) {
		try {
			// The slot is the index XORed with the low 15 bits of the key and a fixed mask;
			// callers pass XORed constants that must land in 0..5, or the array access throws.
			int slot = index ^ (int)(key & 0x7FFF) ^ 14585;
			// Decrypts only on the first request for a slot; later calls return the cached
			// plaintext.
			if (decodedStrings[slot] == null) {
				Object[] cipherParts;
				try {
					Long threadId = Thread.currentThread().getId();
					cipherParts = threadArgs.get(threadId);
					if (cipherParts == null) {
						cipherParts = new Object[3];
						cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherParts[1] = SecretKeyFactory.getInstance("DES");
						cipherParts[2] = new IvParameterSpec(new byte[8]);
						threadArgs.put(threadId, cipherParts);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				// Uses the same big-endian split as the static initializer, but on the caller's
				// key, so each slot can use a different DES key.
				byte[] keyBytes = new byte[8];

				for (int position = 0; position < 8; position++) {
					keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(spec);
				((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
				byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
				decodedStrings[slot] = bytesToString(((Cipher)cipherParts[0]).doFinal(encoded));
			}

			return decodedStrings[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public String toString() {
		long key = classSeed ^ (0x6167ae9e70a09a81L ^ 0x6167abee0bcaa587L);
		// When Flags.state() is non-zero, the directory-or-file text is not computed and args[1]
		// stays null in the formatted output.
		int state = Flags.state();
		String format = stringSite1(1769735477 ^ 1769754169, 0x308ad7c19f01ceb3L ^ 0x164f54ecb16dd058L ^ key);
		Object[] args = new Object[3];
		args[0] = this.file.getName();
		if (state == 0) {
			args[1] = this.file.isDirectory()
				? stringSite2(-1763255628 ^ -1763260887, 0x7da0fd8b4bb68f60L ^ 0x21559380ff22c61fL ^ key)
				: stringSite3(772608604 ^ 772619029, 0x3579e01162bbc2a4L ^ 0x76140bdd6cb4be0bL ^ key);
		}
		// File.lastModified gives milliseconds, or 0 when the file does not exist.
		args[2] = this.file.lastModified();
		return String.format(format, args);
	}

	public FileAssetSource getSource() {
		return this.source;
	}

	public String getDisplayName() {
		long key = classSeed ^ (0x928f53613dea9c2cL ^ 0x928f7e9eb1633fb5L);
		// Only when the state is 0 and nothing has been loaded does this return the prefixed
		// fallback text instead of reading the node.
		if (Flags.state() == 0 && this.node == null) {
			return ChatFormat.PREFIX
				+ stringSite4(402499422 ^ 402492013, 0x22cac32c190c547bL ^ 0x59c9b80fd8e6b037L ^ key);
		}

		return this.node.getTarget().getLabel();
	}

	/**
	 * Package-private; nothing is read from disk until load is called.
	 */
	GalleryEntry(FileCache2 owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	public void load() throws IOException {
		long key = classSeed ^ (0xe89c72a074eae740L ^ 0xe89c44110e810f9dL);
		int state = Flags.state();
		// The source kind follows isDirectory at the time of loading, so a path that is not a
		// directory is opened as an archive.
		this.source = (FileAssetSource)(this.file.isDirectory()
			? new DirectoryResourceSource(this.file)
			: new ZipResourceSource(this.file));
		this.node = (IndexedHolder)this.source
			.getResource(this.owner.settings, stringSite5(676911649 ^ 676914570, 0x1b724a3e7904944bL ^ 0x5535093ccd6ea9daL ^ key));

		// A failed icon read is ignored so that load can continue.
		try {
			this.thumbnail = this.source.getIcon();
		} catch (IOException ignored) {
			// falls back to the owner's icon below
		}

		// The owner's downloader icon is used only when the state is 0 and no icon was read from
		// the source.
		if (state == 0 && this.thumbnail == null) {
			this.thumbnail = this.owner.downloader.getIcon();
		}

		// The source is closed as soon as loading ends, so a Closeable source returned later by
		// getSource has already been closed.
		this.close();
	}

	public void close() {
		// Only Closeable sources are closed; closeQuietly discards any IOException, so repeated
		// calls do not throw.
		if (this.source instanceof Closeable) {
			IOUtils.closeQuietly((Closeable)this.source);
		}
	}

	public String getSourceName() {
		// Requires load to have run, since source is null before then.
		return this.source.getName2();
	}

	@Override
	public boolean equals(Object obj) {
		// Two entries are equal when their toString texts match, which are built from the file
		// name, the optional kind text and lastModified.
		return this == obj || obj instanceof GalleryEntry && this.toString().equals(obj.toString());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 0 caches the target handle for bootstrapSite. A lookup failure is stored as a
		// LinkageError, so every later call rethrows that same error instead of retrying.
		Object linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					0,
					MethodHandles.lookup().findStatic(GalleryEntry.class, "", bootstrapType()),
					null
				);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(
					0, null, CallSiteLinkage.failure(error)
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}

		return (MethodHandle)((CallSiteLinkage)linked).get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[]{Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 1 holds a call site produced by running stringBootstrap with a lookup, a name and the
	 * (int,long)String type, and its current target is invoked with the index and key. The later
	 * helpers repeat this on cells 3 to 7.
	 */
	private static String stringSite0(int index, long key) {
		Object linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					1,
					CallSiteLinkage.site(
						stringBootstrap(),
						new Object[]{MethodHandles.lookup(), "", stringSiteType()}
					),
					null
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}

		try {
			// invokeExact needs the exact (int,long)String shape, which CallSiteLinkage.site
			// checked when it linked the site.
			return (String)((CallSite)((CallSiteLinkage)linked).get()).getTarget()
				.invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 2 caches the bootstrap handle shared by all six string sites; its (Lookup, String,
	 * MethodType) to CallSite type is built by stringBootstrapType.
	 */
	private static MethodHandle stringBootstrap() {
		Object linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					2,
					MethodHandles.lookup().findStatic(GalleryEntry.class, "", stringBootstrapType()),
					null
				);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(
					2, null, CallSiteLinkage.failure(error)
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}

		return (MethodHandle)((CallSiteLinkage)linked).get();
	}

	private static MethodType stringBootstrapType() {
		Class<?>[] parameters = new Class<?>[]{Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSiteType() {
		Class<?>[] parameters = new Class<?>[]{int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same linking as stringSite0, on cell 3; toString uses it for the format text.
	 */
	private static String stringSite1(int index, long key) {
		Object linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					3,
					CallSiteLinkage.site(
						stringBootstrap(),
						new Object[]{MethodHandles.lookup(), "", stringSiteType()}
					),
					null
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}

		try {
			return (String)((CallSite)((CallSiteLinkage)linked).get()).getTarget()
				.invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking on cell 4, giving the text toString uses for directories.
	 */
	private static String stringSite2(int index, long key) {
		Object linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					4,
					CallSiteLinkage.site(
						stringBootstrap(),
						new Object[]{MethodHandles.lookup(), "", stringSiteType()}
					),
					null
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}

		try {
			return (String)((CallSite)((CallSiteLinkage)linked).get()).getTarget()
				.invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking on cell 5, giving the text toString uses for non-directories.
	 */
	private static String stringSite3(int index, long key) {
		Object linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					5,
					CallSiteLinkage.site(
						stringBootstrap(),
						new Object[]{MethodHandles.lookup(), "", stringSiteType()}
					),
					null
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}

		try {
			return (String)((CallSite)((CallSiteLinkage)linked).get()).getTarget()
				.invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking on cell 6, giving the fallback suffix for getDisplayName.
	 */
	private static String stringSite4(int index, long key) {
		Object linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					6,
					CallSiteLinkage.site(
						stringBootstrap(),
						new Object[]{MethodHandles.lookup(), "", stringSiteType()}
					),
					null
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}

		try {
			return (String)((CallSite)((CallSiteLinkage)linked).get()).getTarget()
				.invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking on cell 7, giving the resource name that load requests.
	 */
	private static String stringSite5(int index, long key) {
		Object linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(
					7,
					CallSiteLinkage.site(
						stringBootstrap(),
						new Object[]{MethodHandles.lookup(), "", stringSiteType()}
					),
					null
				);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
			}
		}

		try {
			return (String)((CallSite)((CallSiteLinkage)linked).get()).getTarget()
				.invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	// Lazily linked method handles and call sites, one per cell.
	private static final class CallSiteLinkage {
		/**
		 * Cell 0 holds the bootstrapSite target handle, cell 2 the string bootstrap, and cells 1
		 * and 3 to 7 the six string call sites.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first entry stored for a cell; a thread that loses the race
			// gets the winner's entry from the following get.
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows a stored linkage error on every call; otherwise returns the linked value.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Runs the bootstrap and accepts the result only if it is a CallSite whose target type
		 * equals arguments[2]. Errors pass through unchanged, and any other throwable is wrapped
		 * in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				} else if (((CallSite)made).getTarget().type().equals(arguments[2])) {
					return made;
				} else {
					throw new WrongMethodTypeException();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Invokes the bootstrap only if it takes at least two parameters with a Lookup first, then
		 * casts the result to the class in arguments[2] through an identity handle.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
					Object made = bootstrap.invokeWithArguments(arguments);
					return MethodHandles.identity((Class<?>)arguments[2]).invoke(made);
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their
		 * matching Error types, and anything else to IncompatibleClassChangeError. A cause that
		 * already is a LinkageError is returned unchanged.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
			} else {
				LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
				if (thrown instanceof IllegalAccessException) {
					error = new IllegalAccessError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchMethodException) {
					error = new NoSuchMethodError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchFieldException) {
					error = new NoSuchFieldError(thrown.getMessage());
				}

				error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
				return error;
			}
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T)thrown;
		}
	}
}
