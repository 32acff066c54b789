/*
 * Defines a tree node with a kind, a label and a mutable text tag, plus string constants that are
 * decrypted lazily and used to build the tag and the string form. getTag reads Flags.current() and
 * the Server and, when a refresh is called for, formats a count taken from the scoreboard registry
 * of world 0 into the tag. Constants are reached through the linkedString methods, each of which
 * links a MutableCallSite once through CallSiteLinker. On a site's first call, bootstrapString
 * decrypts the entry with decrypt and rebinds the site to a constant. The static initializer fills
 * the encrypted table that decrypt reads, and the shared halted flag makes many paths throw
 * NullPointerException.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A tree node identified by a kind and a label, carrying an optional text tag.
 */
public class Token extends TreeNode {

	/**
	 * Class-specific seed for the string table keys.
	 */
	private static final long seed = Bootstrap3.forClass(0xde6b73f72c0b5287L ^ 0x17ceb9b333e5bbedL,
			0x76155a46105c2428L ^ 0x4b40df89d88ef864L, MethodHandles.lookup().lookupClass())
			.derive(0xf3623af54e42e113L ^ 0xf36255056eca2b9eL);

	/**
	 * When set, methods of this class fail with a NullPointerException.
	 */
	public static boolean halted;
	
	/**
	 * Token type.
	 */
	private final String kind;
	
	/**
	 * Token label.
	 */
	private final String label;
	
	/**
	 * Text tag, empty until set.
	 */
	private String text = "";

	/**
	 * Decrypted string table for Token class.
	 * Lazy-initialized on first access.
	 */
	private static final String[] decryptedStrings3;
	
	/**
	 * Per-thread cipher state, keyed by thread id.
	 */
	private static final Map threadCache2 = new HashMap<>(13);
	
	/**
	 * Encrypted string table for Token class.
	 */
	private static final String[] encryptedStrings3;
	
	/**
	 * Creates a token with the specified kind and label.
	 *
	 * @param kind  the token type
	 * @param label the token label
	 */
	public Token(String kind, String label) {
			// No null check is made here, so a null kind or label only shows up later, for example
			// as a NullPointerException in equals.
			this.kind = kind;
			this.label = label;
	}

	/**
	 * Returns a deep copy rather than this node, so each call builds a fresh subtree; copy relies
	 * on this to duplicate children.
	 */
	@Override
	public Node getValue() {
			return copy();
	}
	
	/**
	 * Gets the kind.
	 *
	 * @return the token kind
	 */
	public String getKind2() {
		return kind;
	}
	
	/**
	 * Gets the label.
	 *
	 * @return the token label
	 */
	public String getLabel2() {
		return label;
	}
	

	/**
	 * Gets the tag, refreshing it from the server's registry when it is empty.
	 *
	 * @return the tag
	 */
	@Override
	public String getTag() {
		// Each string lookup in this method XORs its seed with this key, so decoding depends on
		// the class seed derived from Bootstrap3.
		long key = seed ^ (0x3d1a918d733715e5L ^ 0x3d1aed507fc3ace7L);
		int mode = Flags.current();
		Server server = Server.getInstance();
		boolean refresh;
		// With a nonzero mode the refresh follows only whether the server is enabled, whatever the
		// current text is, and server is not checked for null first.
		if (mode != 0) {
			refresh = server.isEnabled();
		} else {
			// With mode zero, a missing or disabled server returns the current tag without
			// touching the registry, and the halted check sits between those two exits.
			if (server == null) {
				return this.text;
			}
			if (halted) {
				throw null;
			}
			if (!server.isEnabled()) {
				return this.text;
			}
			// The refresh decision is whatever StringDecoder2.isEmpty reports for the current tag.
			refresh = StringDecoder2.isEmpty(this.text);
		}
		if (refresh) {
			// The registry always comes from world 0, and the entry is looked up by this token's
			// label.
			GraphRegistry registry = server.getWorld(0).getScoreboard();
			ProgressEntry entry = registry.getNode(this.label);
			// Only a nonzero mode skips the link check
			if (mode != 0 || registry.hasLink(this.kind, entry)) {
				// The tally's count is formatted into a decoded pattern, and the result becomes
				// the tag.
				Tally tally = registry.getOrCreateLink(this.kind, entry);
				setText(String.format(linkedString4(-1794139039 ^ -1794126596,
						0xa781a6209ac5381dL ^ 0xb7712dd26591572fL ^ key), tally.getCount()));
				// In mode zero the freshly formatted tag is returned at once; otherwise control
				// continues to the reset below.
				if (mode == 0) {
					return this.text;
				}
			}
			// Reached in mode zero when no link exists for kind and entry, and in a nonzero mode
			// after the formatting above.
			this.text = "";
			if (halted) {
				throw null;
			}
		}
		return this.text;
	}
	
	/**
	 * Sets the text tag.
	 *
	 * @param text the new tag
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		long key = seed ^ (0x24ac5c5d44984ca9L ^ 0x24ac4eb8f26fae72L);
		// Decoded literal pieces are joined with kind and label in single quotes, then the
		// children list and the attributes, with a closing brace at the end.
		return linkedString0(734444934 ^ 734455822, 0xb1de5e8ad738d955L ^ 0xa9c55c90b74d68a8L ^ key) + kind + '\''
				+ linkedString1(-2027887263 ^ -2027908852, 0x37ff396a6a64cdcdL ^ 0x4c254da552a65dd3L ^ key) + label + '\''
				+ linkedString2(961366718 ^ 961353326, 0x2e2b2e9f9e30717eL ^ 0x36333748f14549d9L ^ key) + children
				+ linkedString3(-211225715 ^ -211254631, 0x9d3bc3826c94b43cL ^ 0xd25ebf399566215cL ^ key) + getAttributes()
				+ '}';
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Token))
			return false;
		Token token = (Token) o;
		// Kind and label are compared first; text never takes part in equality.
		if (!kind.equals(token.kind)) return false;
		if (!label.equals(token.label)) return false;
		// This check is reached only when kind and label already match.
		if (halted) throw null;
		// The inherited comparison decides equality of the remaining tree state.
		if (!super.equals(o)) return false;
		return true;
	}

	/**
	 * Creates a copy of this token with copied attributes and children.
	 *
	 * @return the copy
	 */
	public Token copy() {
		Token out = new Token(kind, label);
		out.setText(text);
		out.setAttributes(getAttributes().copy());
		// Each child is duplicated through its own getValue, which for a Token recurses into copy,
		// so the whole subtree is copied.
		for (Node node : (List<Node>) getChildren()) {
			out.addChild(node.getValue());
			if (halted) throw null;
		}
		return out;
	}
	
	/**
	 * Decrypts a string on-demand.
	 *
	 * @param index the string table index
	 * @param seed the call-site seed
	 * @return the decrypted string
	 */
	private static String decrypt(int index, long seed) {
		try {
			// The slot has to land in 0 to 4, the size of both tables; any other value throws
			// ArrayIndexOutOfBoundsException, which is passed on through rethrow.
			int slot = index ^ (int)(seed & 0x7FFFL) ^ 30827;
			// A null slot means the entry has not been decrypted yet; after the first success the
			// cached string is returned.
			if (decryptedStrings3[slot] == null) {
				Object[] state;
				try {
					// Cipher, key factory and a zero IV are created once per thread and stored
					// under the thread id, so a thread reuses its own Cipher and never shares one.
					Long threadId = Thread.currentThread().getId();
					state = (Object[])threadCache2.get(threadId);
					if (state == null) {
						state = new Object[3];
						state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[1] = SecretKeyFactory.getInstance("DES");
						state[2] = new IvParameterSpec(new byte[8]);
						threadCache2.put(threadId, state);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				// Key bytes are the seed in big-endian order
				byte[] keyBytes = new byte[8];
				// For example, a seed of 0x0102030405060708 gives key bytes 01 through 08 in that
				// order; shifting left by iter*8 and then right by 56 isolates byte iter.
				keyBytes[0] = (byte)(seed >>> 56);
				for (int iter = 1; iter < 8; iter++) {
					keyBytes[iter] = (byte)(seed << (iter * 8) >>> 56);
					if (halted) throw null;
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secret = ((SecretKeyFactory)state[1]).generateSecret(spec);
				((Cipher)state[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec)state[2]);
				// ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored string turns
				// back into its ciphertext bytes.
				byte[] bytes = encryptedStrings3[slot].getBytes("ISO-8859-1");
				decryptedStrings3[slot] = decodeBytes3(((Cipher)state[0]).doFinal(bytes));
			}
			return decryptedStrings3[slot];
		} catch (Throwable t) {
			// Any failure, checked or not, propagates unchanged and unwrapped.
			throw rethrow(t);
		}
	}
	
	/**
	 * Handler to decrypt a string for Token and bind it to the call site.
	 */
	private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] property) {
		// The two properties are the int index and the long seed that the call site received.
		String string = Token.decrypt(((Integer)property[0]).intValue(), ((Long)property[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, string);
		// The constant is widened to accept and ignore (int, long), so it matches the site's type
		// and later calls return the string without decrypting again.
		site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
		return string;
	}
	
	/**
	 * Decodes decrypted bytes to a string for Token.
	 */
	private static String decodeBytes3(byte[] inputBytes) {
		// Decodes a UTF-8-style byte form: for example, 0xC3 0xA9 gives ((0x03 << 6) | 0x29) =
		// 0xE9. Bytes below 192, continuation bytes included, become one char each.
		int out = 0;
		char[] outputChars = new char[inputBytes.length];
		for (int index = 0; index < outputChars.length; index++) {
			int value = 0xFF & inputBytes[index];
			if (value < 192) outputChars[out++] = (char)value;
			else if (value < 224) {
				outputChars[out++] = (char)((char)(31 & value) << 6 | (char)(63 & inputBytes[++index]));
			} else if (index < outputChars.length - 2) {
				outputChars[out++] = (char)((char)(15 & value) << 12 | (char)(63 & inputBytes[++index]) << 6 | (char)(63 & inputBytes[++index]));
			}
			if (halted) throw null;
		}	
		// out can be smaller than the input length, because multi-byte sequences yield one char
		// each.
		return new String(outputChars, 0, out);
	}
	
	/**
	 * Static initializer to decrypt all strings for Token.
	 */
	static {
		try {
			// The table key is derived from the class seed, so seed must be initialized before
			// this block runs, which its earlier position in the class ensures.
			long key = seed ^ (0x50863c5d2a1212a9L ^ 0x50860d05da33c17dL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int iter = 1; iter < 8; iter++) {
				keyBytes[iter] = (byte)(key << (iter * 8) >>> 56);
				if (halted) throw null;
			}
			DESKeySpec spec = new DESKeySpec(keyBytes);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(spec), new IvParameterSpec(new byte[8]));
			String[] decrypted = new String[5];
			int entryIndex = 0;
			// The table is stored in two segments of length-prefixed chunks
			String entry = "";
			int length = entry.length();
			int chunkLength = 32;
			int position = -1;
			boolean lastSegment = false;
			position++;
			String sub = entry.substring(position, position + chunkLength);
			while (true) {
				// Each chunk is decrypted, decoded and interned into the next of five slots.
				decrypted[entryIndex++] = decodeBytes3(cipher.doFinal(sub.getBytes("ISO-8859-1"))).intern();
				position += chunkLength;
				// After each chunk, the char at the following position gives the length of the
				// next chunk.
				if (position < length) {
					chunkLength = entry.charAt(position);
				} else if (lastSegment) {
					// Once both segments are used up, the decoded entries become the table that
					// decrypt decrypts again, and a fresh five-slot cache is created.
					encryptedStrings3 = decrypted;
					decryptedStrings3 = new String[5];
					break;
				} else {
					entry = "";
					length = entry.length();
					chunkLength = 32;
					position = -1;
					lastSegment = true;
				}
				position++;
				sub = entry.substring(position, position + chunkLength);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	
	/**
	 * Builds a MutableCallSite whose first target collects the call's arguments into an Object[]
	 * and passes them to bootstrapHandle1 after the lookup, the site and the name.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup _lookup, String _name, MethodType _desc) {
		MutableCallSite site = new MutableCallSite(_desc);
		try {
			MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, _desc.parameterCount());
			Object[] args = new Object[3];
			args[0] = _lookup;
			args[1] = site;
			args[2] = _name;
			// insertArguments binds lookup, site and name, and explicitCastArguments adapts the
			// remaining collector to the requested type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), _desc));
		} catch (Exception e) {
			throw new RuntimeException("" + "" + _name + "" + _desc.toString(), e);
		}
		if (halted) throw null;
		return site;
	}

	
	/**
	 * T is inferred as RuntimeException at call sites, so checked throwables escape undeclared,
	 * and the return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	
	private static String linkedString0(int slot, long seed) {
		// Cell 0 holds the linked site or the LinkageError from the first attempt, so later calls
		// reuse either without linking again.
		CallSiteLinker linked = CallSiteLinker.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinker.linked(0, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.linked(0, null, error);
			}
		}	
		try {
			// invokeExact needs the exact (int, long)String type, which stringType supplies and
			// site checks.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
		} catch (Throwable t) {
			throw CallSiteLinker.rethrow(t);
		}
	}

	
	/**
	 * Looks up, once, a static method of the type bootstrapType0 gives, and caches the handle or
	 * the mapped failure in cell 1.
	 */
	private static MethodHandle bootstrapHandle0() {
		CallSiteLinker linked = CallSiteLinker.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinker.linked(1, MethodHandles.lookup().findStatic(Token.class, "", bootstrapType0()), null);
			} catch (ReflectiveOperationException e) {
				linked = CallSiteLinker.linked(1, null, CallSiteLinker.failure(e));
			} catch (LinkageError error) {
				linked = CallSiteLinker.linked(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	
	private static MethodType bootstrapType0() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	
	private static MethodType stringType() {
		Class<?>[] params = new Class<?>[] { int.class, long.class };
		return MethodType.methodType(String.class, params);
	}

	
	/**
	 * Same as linkedString0, but cached in cell 2.
	 */
	private static String linkedString1(int slot, long seed) {
		CallSiteLinker linked = CallSiteLinker.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinker.linked(2, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.linked(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
		} catch (Throwable t) {
			throw CallSiteLinker.rethrow(t);
		}
	}

	
	/**
	 * Same as linkedString0, but cached in cell 3.
	 */
	private static String linkedString2(int slot, long seed) {
		CallSiteLinker linked = CallSiteLinker.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinker.linked(3, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.linked(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
		} catch (Throwable t) {
			throw CallSiteLinker.rethrow(t);
		}
	}

	
	/**
	 * Same as linkedString0, but cached in cell 4.
	 */
	private static String linkedString3(int slot, long seed) {
		CallSiteLinker linked = CallSiteLinker.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinker.linked(4, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.linked(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
		} catch (Throwable t) {
			throw CallSiteLinker.rethrow(t);
		}
	}

	
	/**
	 * Same as linkedString0, but cached in cell 5.
	 */
	private static String linkedString4(int slot, long seed) {
		CallSiteLinker linked = CallSiteLinker.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinker.linked(5, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.linked(5, null, error);
			}
		}	
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
		} catch (Throwable t) {
			throw CallSiteLinker.rethrow(t);
		}
	}

	
	/**
	 * Looks up a static method with bootstrapString's type and caches the handle or the mapped
	 * failure in cell 6.
	 */
	private static MethodHandle bootstrapHandle1() {
		CallSiteLinker linked = CallSiteLinker.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinker.linked(6, MethodHandles.lookup().findStatic(Token.class, "", bootstrapType1()), null);
			} catch (ReflectiveOperationException e) {
				linked = CallSiteLinker.linked(6, null, CallSiteLinker.failure(e));
			} catch (LinkageError error) {
				linked = CallSiteLinker.linked(6, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	
	private static MethodType bootstrapType1() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}

	
	private static final class CallSiteLinker {

			/**
			 * Seven cells: 0 and 2 to 5 hold call sites, 1 and 6 hold bootstrap handles.
			 */
			static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(7);

			final Object value;
			final LinkageError error;

			CallSiteLinker(Object value, LinkageError error) {
				this.value = value;
				this.error = error;
			}

			/**
			 * compareAndSet keeps the first stored result, so racing threads all end up reading
			 * the same value or error.
			 */
			static CallSiteLinker linked(int ix, Object value, LinkageError error) {
				// The first stored result wins
				cells.compareAndSet(ix, null, new CallSiteLinker(value, error));
				return cells.get(ix);
			}

			/**
			 * A stored error is thrown on every call, so a failed link fails the same way each
			 * time.
			 */
			Object get() {
				if (error != null) {
					throw error;
				}
				return value;
			}

			static Object site(MethodHandle handle, Object... args) {
				try {
					Object call = handle.invokeWithArguments(args);
					if (!(call instanceof CallSite)) {
						throw new ClassCastException();
					}
					// The produced site must have exactly the requested type, which is args[2];
					// any other type is rejected.
					if (!((CallSite) call).getTarget().type().equals(args[2])) {
						throw new WrongMethodTypeException();
					}
					return call;
				} catch (Error e) {
					throw e;
				} catch (Throwable t) {
					// Errors pass through unchanged, and any other failure is wrapped in
					// BootstrapMethodError.
					throw new BootstrapMethodError(t);
				}
			}

			static Object constant(MethodHandle handle, Object... args) {
				try {
					// Needs at least two parameters, the first being a Lookup, and then casts the
					// result to the class given in args[2].
					if ((handle.type().parameterCount() < 2)
					|| (handle.type().parameterType(0) != MethodHandles.Lookup.class)) {
						throw new BootstrapMethodError();
					}
					return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
				} catch (Error e) {
					throw e;
				} catch (Throwable t) {
					throw new BootstrapMethodError(t);
				}
			}

			static LinkageError failure(ReflectiveOperationException ex) {
				// A LinkageError cause is returned as is; otherwise the exception type picks the
				// matching error, defaulting to IncompatibleClassChangeError.
				if (ex.getCause() instanceof LinkageError) {
					return (LinkageError) ex.getCause();
				}
				LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
				if (ex instanceof IllegalAccessException) {
					error = new IllegalAccessError(ex.getMessage());
				}
				if (ex instanceof NoSuchMethodException) {
					error = new NoSuchMethodError(ex.getMessage());
				}
				if (ex instanceof NoSuchFieldException) {
					error = new NoSuchFieldError(ex.getMessage());
				}
				// The cause is set to the reflective exception's own cause when it has one, and to
				// the exception itself otherwise.
				error.initCause((ex.getCause() == null) ? ex : ex.getCause());
				return error;
			}

			static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
				// Uses the same unchecked-throw technique as the outer rethrow.
				throw (T) failure;
			}

	}

}
