/*
 * Holds a string value as a tag that reads and writes itself through DataInput and DataOutput,
 * charges a Budget on read, and compares and hashes by that value. The few fixed texts it needs
 * are kept encrypted. A static table is decrypted with DES at class initialization. The helpers
 * linkString and linkStringAgain then run a second, per-call decryption through lazily built
 * MutableCallSites. After its first call, each call site returns a constant. Every key is the
 * class-wide seed XORed with a per-use constant, so seed must be set before the static block and
 * every other use.
 */
package app.strings;

public class StringTag extends app.strings.Tag {
	
	/**
	 * Computed once during class initialization from Bootstrap3 with this class as input. The
	 * static block, the value constructor and toString each XOR it with their own constant to get
	 * a 64-bit DES key.
	 */
	private static final long seed = Bootstrap3.create(
			0x38d30b964232d495L ^ 0x5da795121ed3e43L,
			0xf61adafc986fec77L ^ 0xcc7027264c1413fdL,
			java.lang.invoke.MethodHandles.lookup().lookupClass())
			.scale(0x2e024b67d3791543L ^ 0x2e02da7c0f65ced5L);
	private java.lang.String value;

	private static final java.lang.String[] strings19;
	private static final java.lang.String[] decoded;

	// decrypts the packed string table with a key derived from the seed
	static {
		try {
			// This key is split into eight bytes, high byte first. For example, 0x0102030405060708
			// becomes 01 02 03 04 05 06 07 08, because shifting left by i*8 and then right by 56
			// isolates byte i from the top.
			final long key = seed ^ (0xeb6d3c703680296cL ^ 0xeb6d4c8806fffeaaL);
			final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
			final javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
					factory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)),
					new javax.crypto.spec.IvParameterSpec(new byte[8]));
			// The packed text is a run of segments. The first is 16 chars long, and each later
			// segment is preceded by one char that holds its length. The pre-increment of offset
			// skips that length char. Trace: the first part is [0,16), the length is read at 16,
			// and the next part starts at 17. The array has room for two segments.
			final java.lang.String[] values = new java.lang.String[2];
			int count = 0;
			final java.lang.String packed = "";
			final int length = "".length();
			int chunk = 16;
			int offset = -1;
			while (true) {
				offset++;
				final java.lang.String part = packed.substring(offset, offset + chunk);
				// Each char maps to one byte through ISO-8859-1, so the ciphertext bytes come back
				// unchanged before decryption. The result is interned.
				values[count++] = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if ((offset += chunk) >= length) {
					break;
				}
				chunk = packed.charAt(offset);
			}
			strings19 = values;
			// Cache for the second decryption layer applied by decrypt. It has the same size as
			// strings19, and a slot is filled on first use.
			decoded = new java.lang.String[2];
		} catch (java.lang.Throwable thrown) {
			// Any failure, checked or not, leaves the initializer unwrapped. The JVM then reports
			// it as an ExceptionInInitializerError, and the class cannot be used.
			throw rethrow(thrown);
		}
	}

	/**
	 * Runs on the first invocation of a call site. It decrypts the string from the int and long
	 * the caller passed, then replaces the site's target with a constant handle. Later calls
	 * therefore skip decryption entirely.
	 */
	private static java.lang.Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup caller, java.lang.invoke.MutableCallSite site, java.lang.String name,
			java.lang.Object[] attributes) {
		java.lang.String value = decrypt(((java.lang.Integer)attributes[0]).intValue(), ((java.lang.Long) attributes[1]).longValue());
		java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.constant(java.lang.String.class, value);
		
		// The constant handle takes no arguments, but the site's type is (int, long) to String.
		// Two leading parameters are dropped so the types match, and later calls ignore them.
		handle = java.lang.invoke.MethodHandles.dropArguments(handle, 0, int.class, long.class);
		site.setTarget(handle);
		return value;
	}
	
	public StringTag() {
		this.value = "";
	}
	
	/**
	 * A null value is rejected with an IllegalArgumentException whose message is decrypted through
	 * linkString. Because construction aborts, the object is never returned.
	 */
	public StringTag(final java.lang.String value) {
		super();
		final long key = seed ^ (0xf37a60064e2ae841L ^ 0xf37a61ac4f214451L);
		this.value = value;
		if (value == null) {
			throw new java.lang.IllegalArgumentException(linkString((int) 0x33FD, 0x370df322372d31a0L ^ 0x3d4ec62e21b3f550L ^ key));
		}
	}
	
	@Override
	void read(java.io.DataInput input, int version, app.strings.Budget budget) throws java.io.IOException {
		this.value = input.readUTF();
		// The charge is 16 per character, so a 10-char string costs 160. This lets the Budget cap
		// how much a stream may make this method allocate.
		budget.charge(16 * this.value.length());
	}

	@Override
	public java.lang.String toDisplayString() {
		return this.value;
	}

	@Override
	public boolean isEnd() {
		// Only an empty value counts as the end marker.
		return this.value.isEmpty();
	}

	/**
	 * Mixes index with the low 15 bits of key and a fixed mask to pick a table slot. It then
	 * decrypts that slot's table entry with a DES key built from key's eight bytes. Each slot is
	 * decrypted at most once, and later calls return the cached string.
	 */
	private static java.lang.String decrypt(final int index, final long key) {
		try {
			int slot = index ^ (int) (key & 0x7FFFL) ^ 0x29A1;
			if (decoded[slot] == null) {
				// Each thread gets its own Cipher, SecretKeyFactory and zero IV. Cipher instances
				// hold state between init and doFinal.
				final java.lang.Object[] ciphers = (java.lang.Object[]) threadCiphers.computeIfAbsent(java.lang.Thread.currentThread().getId(), id -> {
					try {
						return new java.lang.Object[]{
								javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding"),
								javax.crypto.SecretKeyFactory.getInstance("DES"),
								new javax.crypto.spec.IvParameterSpec(new byte[8])
						};
					} catch (java.lang.Exception e) {
						throw new java.lang.RuntimeException("", e);
					}
				});
				final byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
				}
				final javax.crypto.spec.DESKeySpec spec = new javax.crypto.spec.DESKeySpec(keyBytes);
				final javax.crypto.SecretKey secretKey = ((javax.crypto.SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((javax.crypto.Cipher) ciphers[0]).init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, (javax.crypto.spec.IvParameterSpec) ciphers[2]);
				final byte[] bytes = strings19[slot].getBytes( "ISO-8859-1");
				decoded[slot] = decodeUtf( ((javax.crypto.Cipher) ciphers[0]).doFinal(bytes));
			}
			return decoded[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static java.lang.invoke.CallSite bootstrap(final java.lang.invoke.MethodHandles.Lookup lookup, final java.lang.String name, final java.lang.invoke.MethodType type) {
		final java.lang.invoke.MutableCallSite site = new java.lang.invoke.MutableCallSite(type);

		try {
			// asCollector packs the site's own arguments into the Object[] attributes.
			// insertArguments binds lookup, site and name ahead of them, and explicitCastArguments
			// adapts the Object result to the site's type. Together these make the handle's shape
			// match bootstrapConstant.
			java.lang.invoke.MethodHandle handle = bootstrapHandle().asCollector( java.lang.Object[].class,type .parameterCount());
			java.lang.Object[] args = new java.lang.Object[]{lookup, site, name};
			handle = java.lang.invoke.MethodHandles.insertArguments(handle, 0, args);
			handle = java.lang.invoke.MethodHandles.explicitCastArguments(handle, type);
			site.setTarget(handle);
		} catch (final Exception e) {
			// The message carries the site name and type, so a failed link can be traced.
			throw new java.lang.RuntimeException("" + "" + name + ""+type.toString(), e);
		}

		return site;
	}

	/**
	 * Keyed by thread id. Each value is the three-element array built in decrypt.
	 */
	private static final java.util.Map threadCiphers = new java.util.HashMap<>(13);

	@Override
	public byte getId2() {
		// A constant for this class, independent of value.
		return (byte) 8;
	}

	private static java.lang.IllegalArgumentException passThrough(java.lang.IllegalArgumentException e) {
		return e;
	}

	@Override
	public boolean equals(final java.lang.Object other) {
		try {
			if (superEquals(other)) {
				// The cast relies on superEquals having already rejected other types.
				final app.strings.StringTag that = (app.strings.StringTag) other;
				try {
					return (this.value != null ? this.value.equals(that.value) : that.value == null);
				} catch (IllegalArgumentException failure) {
					throw passThrough(failure);
				}
			}
			return false;
		} catch (IllegalArgumentException failure) {
			throw passThrough(failure);
		}
	}

	@Override
	public java.lang.String toString() {
		final long key = seed ^ (0x6bcb546bfd55d978L ^ 0x6bcb7d8de129da0fL);
		return ("" + this.value.replace("", linkStringAgain((int) 0x2262, 0x15ad96a13d53749bL ^ 0x678ac2072f10e92L ^ key)) + "");
	}

	@Override
	public int hashCode() {
		// Uses XOR with the base hash, so tags that are equal by equals also get equal hashes.
		return super.hashCode() ^ this.value.hashCode();
	}

	@Override
	void write(final java.io.DataOutput out) throws java.io.IOException {
		// Pairs with read. DataOutput.writeUTF throws UTFDataFormatException if the encoded value
		// exceeds 65535 bytes.
		out.writeUTF(this.value);
	}

	/**
	 * Decodes modified-UTF-8-style bytes into chars. Bytes below 0xC0 pass through as-is. A lead
	 * byte from 0xC0 to 0xDF joins the low six bits of the next byte, so C3 A9 gives
	 * (0x03<<6)|0x29 = 0xE9. Higher lead bytes join the next two bytes, but only when at least two
	 * bytes follow.
	 */
	private static java.lang.String decodeUtf(byte[] arr) {
		int count = 0;
		final int length = arr.length;
		final char[] chars = new char[length];
		int i = 0;

		while (i < length) {
			final int c = 0xFF & arr[i];
			if (c < 0xC0) {
				chars[count++] = (char) c;
			} else if (c < 0xE0) {
				i++;
				chars[count++] = (char) ((c & 0x1F) << 6 | arr[i] & 0x3F);
			} else if (i < length - 2) {
				final int high = (c & 0x0F) << 12;
				i++;
				final int middle = (arr[i] & 0x3F) << 6;
				i++;
				chars[count++] = (char) (high | middle | arr[i] & 0x3F);
			}
			i++;
		}

		return new java.lang.String(chars, 0, count);
	}

	@Override
	public Tag copy() {
		// Shares the String, which is immutable.
		return new StringTag(value);
	}
	
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(java.lang.Throwable th) throws T {
		throw (T) th;
	}
	/**
	 * On first use, builds and stores call site 0 through the bootstrap handle. If linking fails,
	 * it stores the LinkageError instead, so every later call rethrows that same error.
	 * invokeExact needs the exact (int, long) to String type, hence the explicit casts.
	 */
	private static java.lang.String linkString(int arg0, long arg1) {
		LinkageCell cell = LinkageCell.cells.get(0);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(0, LinkageCell.site(stringBootstrap(),
						java.lang.invoke.MethodHandles.lookup(),
						"", decryptType()), null);
			} catch (java.lang.LinkageError e) {
				cell = LinkageCell.keep(0, null, e);
			}
		}
		try {
			return (java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact((int) arg0, (long) arg1);
		} catch (java.lang.Throwable e) {
			throw LinkageCell.pass(e);
		}
	}

	/**
	 * Caches in slot 1 a static handle with bootstrap's shape. Reflective failures are turned into
	 * LinkageErrors and stored too.
	 */
	private static java.lang.invoke.MethodHandle stringBootstrap() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(
						StringTag.class, "", bootstrapType()), null);
			} catch (java.lang.ReflectiveOperationException arg0) {
				cell = LinkageCell.keep(1, null, LinkageCell.failure(arg0));
			} catch (java.lang.LinkageError arg1) {
				cell = LinkageCell.keep(1, null, arg1);
			}
		}
		return (java.lang.invoke.MethodHandle) cell.get();
	}

	private static java.lang.invoke.MethodType bootstrapType() {
		final java.lang.Class<?>[] parameters = new java.lang.Class<?>[]{
				java.lang.invoke.MethodHandles.Lookup.class,
				java.lang.String.class, java.lang.invoke.MethodType.class};
		return java.lang.invoke.MethodType
				.methodType(java.lang.invoke.CallSite.class, parameters);
	}

	private static java.lang.invoke.MethodType decryptType() {
		final java.lang.Class<?>[] parameters = new java.lang.Class<?>[]{
				int.class, long.class};
		return java.lang.invoke.MethodType
				.methodType(java.lang.String.class, parameters);
	}

	/**
	 * Caches in slot 2 the handle that bootstrap wraps. Its type comes from bootstrapSiteType.
	 */
	private static java.lang.invoke.MethodHandle bootstrapHandle() {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(2, java.lang.invoke.MethodHandles.lookup().findStatic(
						StringTag.class, "", bootstrapSiteType()), null);
			} catch (java.lang.ReflectiveOperationException arg0) {
				cell = LinkageCell.keep(2, null, LinkageCell.failure(arg0));
			} catch (java.lang.LinkageError arg1) {
				cell = LinkageCell.keep(2, null, arg1);
			}
		}
		return (java.lang.invoke.MethodHandle) cell.get();
	}

	private static java.lang.invoke.MethodType bootstrapSiteType() {
		final java.lang.Class<?>[] parameters = new java.lang.Class<?>[]{
				java.lang.invoke.MethodHandles.Lookup.class,
				java.lang.invoke.MutableCallSite.class, java.lang.String.class,
				java.lang.Object[].class};
		return java.lang.invoke.MethodType
				.methodType(java.lang.Object.class, parameters);
	}
	/**
	 * Works like linkString but keeps its own call site in slot 3, so the constant it settles on
	 * never affects linkString's site.
	 */
	private static java.lang.String linkStringAgain(int arg0, long arg1) {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(3, LinkageCell.site(stringBootstrap(),
						java.lang.invoke.MethodHandles.lookup(),
						"", decryptType()), null);
			} catch (java.lang.LinkageError e) {
				cell = LinkageCell.keep(3, null, e);
			}
		}
		try {
			return (java.lang.String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact((int) arg0, (long) arg1);
		} catch (java.lang.Throwable e) {
			throw LinkageCell.pass(e);
		}
	}

	private boolean superEquals(java.lang.Object other) {
		return super.equals(other);
	}

	/**
	 * Holds a lazily resolved object or the LinkageError from resolving it. There is one slot per
	 * link point: 0 and 3 are call sites, 1 is the bootstrap handle, and 2 is the inner site
	 * handle.
	 */
	private static final class LinkageCell {
		private static final java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell> cells = new java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell>(
				4);

		private final java.lang.Object value;
		private final java.lang.LinkageError error;

		private LinkageCell(final java.lang.Object value, final java.lang.LinkageError error) {
			this.value = value;
			this.error = error;
		}

		private static LinkageCell keep(final int index, final java.lang.Object value, final java.lang.LinkageError error) {
			// compareAndSet keeps only the first cell stored for an index. A thread that loses the
			// race reads back the winner's cell, so all callers share one result.
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return cells.get(index);
		}

		private java.lang.Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		private static java.lang.Object site(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... args) {
			try {
				final java.lang.Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof java.lang.invoke.CallSite)) {
					throw new java.lang.ClassCastException();
				}
				// args[2] is the requested MethodType. A site whose target has any other type is
				// refused.
				if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
					throw new java.lang.invoke.WrongMethodTypeException();
				}
				return result;
			} catch (final java.lang.Error e) {
				throw e;
			} catch (final java.lang.Throwable e) {
				throw new java.lang.BootstrapMethodError(e);
			}
		}

		private static java.lang.Object constant(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... args) {
			try {
				// The bootstrap must take at least two parameters, with a Lookup first. identity
				// over the class in args[2] then casts the result to that type.
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
					throw new java.lang.BootstrapMethodError();
				}
				return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (final java.lang.Error e) {
				throw e;
			} catch (final java.lang.Throwable e) {
				throw new java.lang.BootstrapMethodError(e);
			}
		}

		/**
		 * Maps a reflective failure to the matching linkage error, and unwraps a cause that is
		 * already a LinkageError.
		 */
		private static java.lang.LinkageError failure(final java.lang.ReflectiveOperationException e) {
			if (e.getCause() instanceof java.lang.LinkageError) {
				return (java.lang.LinkageError) e.getCause();
			}
			java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(e.getMessage());
			if (e instanceof java.lang.IllegalAccessException) {
				error = new java.lang.IllegalAccessError(e.getMessage());
			}
			if (e instanceof java.lang.NoSuchMethodException) {
				error = new java.lang.NoSuchMethodError(e.getMessage());
			}
			if (e instanceof java.lang.NoSuchFieldException) {
				error = new java.lang.NoSuchFieldError(e.getMessage());
			}
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		@SuppressWarnings("unchecked")
		private static <T extends java.lang.Throwable> java.lang.RuntimeException pass(
				java.lang.Throwable th) throws T {
			throw (T) th;
		}
	}
}
