/*
 * Implements a server command that lists the keys of the player list's entry list or ban list, and
 * keeps all of its visible text as DES-encrypted strings. The static initializer decrypts a packed
 * string with a key derived from keySeed into strings9. Each text is then fetched through a
 * linkedStringN helper, which links a MutableCallSite via bootstrap. On the first call through
 * that site, bootstrapConstant calls decodeString, which decrypts the strings9 entry a second time
 * with a key taken from the caller's long, caches the result in decodedCache, and rebinds the site
 * to return that constant. CallSiteLinker keeps each handle and call site in a shared slot array,
 * so lookups are stored once and any failure is replayed.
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

public class StringDecodingCommand extends BaseCommand {
	/* ---------- Strings after the first DES layer ---------- */
	private static final String[] strings9;
	/* ---------- Per-thread cipher storage, keyed by thread id ---------- */
	private static final Map threadCiphers = new HashMap((int) ((long) 1093946421 ^ 1093946424));
	/* ---------- When set, guarded paths throw ---------- */
	public static boolean assertionsDisabled;
	/* ---------- Decoded string cache ---------- */
	private static final String[] decodedCache;
	/* ---------- Key seed ---------- */
	private static final long keySeed = Bootstrap3.create(0x3b03e04b1ae7e90aL ^ 0x76b4457e62027526L, 0x4258b8fb65a66d03L ^ 0xb65248545497cbcfL, MethodHandles.lookup().lookupClass()).scale(0x42d89422543da1b2L ^ 0x42d8d2cd6eca3dc9L);

	/* ---------- Bootstrap ---------- */
	static {
		try {
			/* ---------- Cipher init ---------- */
			long keyValue$ = keySeed ^ (0x2953497fd090fc8aL ^ 0x2953651aed244fe5L);
			final Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			/* ---------- Cipher operation mode ---------- */
			final int localCipherMode = (int) ((long) 1533290210 ^ 1533290208);
			/* ---------- Generate DES key ---------- */
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) 485933843 ^ 485933851)];
			// The first key byte is the top byte of the long, moved down by an unsigned shift so
			// the sign cannot spread into it.
			keyBytes[(int) ((long) 2058786983 ^ 2058786983)] = (byte) (int) (keyValue$ >>> ((int) ((long) 437008656 ^ 437008680)));
			// Each later byte is shifted to the top in proportion to its index and then moved
			// down, so the key bytes follow the long's bits from high to low; the byte cast drops
			// anything left above.
			for (int n$ = (int) ((long) -1506776264 ^ -1506776263); n$ < (int) ((long) 1274310939 ^ 1274310931); n$++) {
				keyBytes[n$] = (byte) (int) ((keyValue$ << (n$ * (int) ((long) 331321386 ^ 331321378))) >>> ((int) ((long) 495499945 ^ 495499921)));
				if (assertionsDisabled) {
					throw null;
				}
			}
			// DESKeySpec reads the first 8 bytes of the array, so the array must hold at least
			// that many.
			final DESKeySpec keySpec = new DESKeySpec(keyBytes);
			// The IV is built the same way as the one decodeString stores per thread, so data
			// written for either layer decrypts under the same chaining start.
			localCipher.init(localCipherMode, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[(int) ((long) -436242803 ^ -436242811)]));
			/* ---------- Decrypt Strings ---------- */
			String[] allStrings = new String[(int) ((long) 1317924261 ^ 1317924258)];
			// Write index into allStrings; it advances once for each decrypted part.
			int ssi$ = (int) ((long) 1427635766 ^ 1427635766);
			String es$ = "";
			int ei$ = "".length();
			/* ---------- Length of the next encoded part and its start index ---------- */
			int i$ = (int) ((long) -935960563 ^ -935960547);
			// The start offset sits one before the first part because the loop increments c$
			// before each substring.
			int c$ = (int) ((long) 5745509 ^ -5745510);
			decrypt: while (true) {
				c$++;
				String part$ = es$.substring(c$, c$ + i$);
				int z$ = (int) ((long) 2022273182 ^ -2022273183);
				if (assertionsDisabled) {
					throw null;
				}
				do {
					// ISO-8859-1 turns each char from 0 to 255 into exactly one byte, which
					// recovers the ciphertext bytes stored as chars; intern makes equal decoded
					// texts share one String.
					final String curString$ = decodeModifiedUtf8(localCipher.doFinal(part$.getBytes("ISO-8859-1"))).intern();
					/* ---------- Put string into dedicated array ---------- */
					switch (z$) {
					// After the packed data switches to its second segment, z$ is set to 0, so all
					// remaining parts go through this branch.
					case 0:
						allStrings[ssi$++] = curString$;
						// Move c$ past the part just read; while data remains, the char there
						// gives the next part's length and the inner loop decrypts the next part.
						if ((c$ += i$) < ei$) {
							i$ = es$.charAt(c$);
							if (assertionsDisabled) {
								throw null;
							}
							break;
						}
						// strings9 and decodedCache are assigned only here, once every part has
						// been stored, so no partly filled array is ever published.
						strings9 = allStrings;
						decodedCache = new String[(int) ((long) -763547589 ^ -763547588)];
						if (assertionsDisabled) {
							throw null;
						}
						break decrypt;
					// This branch handles the first segment; continue decrypt restarts the outer
					// loop, which moves past the length char and resets z$.
					default:
						allStrings[ssi$++] = curString$;
						if ((c$ += i$) < ei$) {
							i$ = es$.charAt(c$);
							if (assertionsDisabled) {
								throw null;
							}
							continue decrypt;
						}
						// When the first segment runs out, es$, ei$, i$ and c$ are loaded for the
						// second segment and the switch is exited, so the steps below read that
						// segment's first part.
						es$ = "";
						ei$ = "".length();
						i$ = (int) ((long) -1250782819 ^ -1250782795);
						c$ = (int) ((long) -1311691140 ^ 1311691139);
						break;
					}
					c$++;
					part$ = es$.substring(c$, c$ + i$);
					z$ = (int) ((long) -285402213 ^ -285402213);
				} while (!assertionsDisabled);
				throw null;
			}
		} catch (final Throwable problem$) {
			// rethrow lets any checked exception leave the initializer unchanged; the JVM then
			// reports it as an ExceptionInInitializerError, and the class cannot be used.
			throw rethrow(problem$);
		}
	}

	/* ---------- Decode the string and bind the call site to it as a constant ---------- */
	private static Object bootstrapConstant(MethodHandles.Lookup key, MutableCallSite index, String value, final Object[] arguments) {
		// The first two collected call arguments are the int index and the long key that the
		// linkedStringN helper passed in; the casts follow from decodeStringType.
		final String result$ = decodeString(((Integer) arguments[(int) ((long) -1321518964 ^ -1321518964)]).intValue(), ((Long) arguments[(int) ((long) 1209136736 ^ 1209136737)]).longValue());
		// Rebinding the site to a constant that ignores its (int, long) arguments means later
		// calls skip decryption; this first call still returns the decoded value directly.
		index.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, result$), (int) ((long) -47760617 ^ -47760617), new Class[] { int.class, long.class }));
		return result$;
	}

	/* ---------- Decrypt a string and cache it ---------- */
	private static String decodeString(int index, final long value) {
		try {
			// The cache slot mixes the caller's index with the low bits of its key and a fixed
			// mask, so a call resolves to the intended entry only if it passes the matching index
			// and key pair.
			int index$ = index ^ ((int) (value & (0xa9d9ce2bd85c485fL ^ 0xa9d9ce2bd85c37a0L))) ^ (int) ((long) -266535049 ^ -266563171);
			if (StringDecodingCommand.decodedCache[index$] == null) {
				Object thread$ = null;
				cipherStorage: {
					try {
						// The boxed id serves as the map key, so each thread finds and reuses its
						// own cipher objects.
						final Long id$ = Thread.currentThread().getId();
						final Object[] ciphers$ = (Object[]) StringDecodingCommand.threadCiphers.get(id$);
						if (ciphers$ != null) {
							thread$ = ciphers$;
							break cipherStorage;
						}
						thread$ = new Object[(int) ((long) 976258600 ^ 976258603)];
						((Object[]) thread$)[(int) ((long) 285489421 ^ 285489421)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						((Object[]) thread$)[(int) ((long) 349664565 ^ 349664564)] = SecretKeyFactory.getInstance("DES");
						((Object[]) thread$)[(int) ((long) -1275917601 ^ -1275917603)] = new IvParameterSpec(new byte[(int) ((long) 1359326059 ^ 1359326051)]);
						StringDecodingCommand.threadCiphers.put(id$, thread$);
					} catch (final Exception problem$) {
						// Lookup failures such as an unknown algorithm are wrapped unchecked; the
						// outer catch then passes them on unchanged.
						throw new RuntimeException("", problem$);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				final Object[] thread$$ = (Object[]) thread$;
				/* ---------- Generate DES key ---------- */
				byte[] keyBytes = new byte[(int) ((long) -1000176918 ^ -1000176926)];
				// This key comes from the caller's value rather than keySeed, so each string can
				// have its own second-layer key; the byte layout matches the static initializer's.
				keyBytes[(int) ((long) -722663771 ^ -722663771)] = (byte) (int) (value >>> ((int) ((long) 386948856 ^ 386948800)));
				for (int n$ = (int) ((long) 1797982991 ^ 1797982990); n$ < (int) ((long) -2048235234 ^ -2048235242); n$++) {
					keyBytes[n$] = (byte) (int) ((value << (n$ * (int) ((long) -2044614831 ^ -2044614823))) >>> ((int) ((long) -472660705 ^ -472660697)));
					if (assertionsDisabled) {
						throw null;
					}
				}
				final DESKeySpec keySpec = new DESKeySpec(keyBytes);
				final SecretKey key$ = ((javax.crypto.SecretKeyFactory) thread$$[(int) ((long) -1443944970 ^ -1443944969)]).generateSecret(keySpec);
				((javax.crypto.Cipher) thread$$[(int) ((long) 1711967457 ^ 1711967457)]).init((int) ((long) 1339230175 ^ 1339230173), key$, (javax.crypto.spec.IvParameterSpec) thread$$[(int) ((long) -691473047 ^ -691473045)]);
				// strings9 holds the output of the first layer as chars; ISO-8859-1 turns them
				// back into the bytes this second layer decrypts.
				final byte[] es$ = StringDecodingCommand.strings9[index$].getBytes("ISO-8859-1");
				StringDecodingCommand.decodedCache[index$] = decodeModifiedUtf8(((Cipher) thread$$[(int) ((long) -1706413729 ^ -1706413729)]).doFinal(es$));
			}
			// A hit returns the cached String without using any cipher, so only the first request
			// for each slot costs a decryption.
			return StringDecodingCommand.decodedCache[index$];
		} catch (final Throwable problem$) {
			throw rethrow(problem$);
		}
	}

	/* ---------- Bootstrap method: routes the call site through bootstrapConstant ---------- */
	private static CallSite bootstrap(MethodHandles.Lookup key, String index, MethodType value) {
		// The site starts with the caller's type, (int, long) String, and keeps it, because
		// setTarget needs a handle of exactly that type.
		MutableCallSite index$ = new MutableCallSite(value);
		try {
			// The lookup, the site itself and the name are bound in front of bootstrapConstant,
			// the call's own arguments are gathered into its Object[] parameter, and
			// explicitCastArguments adapts the Object result to the site's String return.
			index$.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapConstantHandle().asCollector(Object[].class, value.parameterCount()), (int) ((long) 1700224340 ^ 1700224340), new Object[] { key, index$, index }), value));
		} catch (final Exception problem$) {
			// The error message carries the requested name and type, which shows which site failed
			// to link.
			throw new RuntimeException(new StringBuilder().append("").append("").append(index).append("").append(value.toString()).toString(), problem$);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return index$;
	}

	/**
	 * Returns its argument unchanged, so throw passThrough(e) rethrows the same exception object.
	 */
	private static Exception passThrough(final Exception problem$) {
		return problem$;
	}

	/* ---------- Functional code ---------- */
	@Override
	public List collect(final CommandSender sender, final String[] arguments, BlockPos pos) {
		try {
			// Each method XORs keySeed with its own mask, and each string key below XORs that
			// result again, so every string gets its own key value.
			long key$ = StringDecodingCommand.keySeed ^ (0x332af1afbe9e45b8L ^ 0x332abc7ec2273117L);
			List result$;
			try {
				// Suggestions are offered only for one specific argument count; any other count
				// returns null.
				if (arguments.length == (int) ((long) -1695876621 ^ -1695876622)) {
					String[] suggestions$ = new String[(int) ((long) 52127669 ^ 52127671)];
					suggestions$[(int) ((long) 251079132 ^ 251079132)] = linkedString0((int) ((long) 800884163 ^ 800887474), 0xbdf992ae2f5a5094L ^ 0x81ccf69983b55073L ^ key$);
					suggestions$[(int) ((long) -924170992 ^ -924170991)] = linkedString1((int) ((long) 856040456 ^ 856060832), 0x572d320a48db4a2dL ^ 0x496cc69dd0f40a17L ^ key$);
					// The two decoded words go through filterSuggestions together with the typed
					// arguments.
					result$ = filterSuggestions(arguments, suggestions$);
					if (assertionsDisabled) {
						throw null;
					}
					return result$;
				}
			} catch (final PayloadException problem$$) {
				throw passThrough(problem$$);
			}
			result$ = null;
			return result$;
		} catch (final Throwable problem$) {
			throw rethrow(problem$);
		}
	}

	@Override
	public String describe(final CommandSender sender) {
		// The text is decoded on the first call; after that the site returns the cached constant.
		return linkedString2((int) ((long) -1218909771 ^ -1218936729), 0x6ca1641b29c3359cL ^ 0x57d18f950b9190e0L ^ (StringDecodingCommand.keySeed ^ (0x60339628454b8db6L ^ 0x6033923cc31ca224L)));
	}

	@Override
	public String getName() {
		return linkedString6((int) ((long) -340860648 ^ -340882374), 0xa1f8faceec92461eL ^ 0xe5f7386bb1eba2cdL ^ (StringDecodingCommand.keySeed ^ (0x27762a0f2d6ccf1L ^ 0x2774f187c0f263fL)));
	}

	@Override
	public int getPermissionLevel() {
		return (int) ((long) 1376326638 ^ 1376326637);
	}

	@Override
	public boolean accepts(final CommandSender sender) {
		try {
			long key$ = StringDecodingCommand.keySeed ^ (0x2beb074892204b25L ^ 0x2beb2e0fd6cbd700L);
			// A nonzero flag value makes accepts return the entry list's enabled state alone and
			// skip both the ban-list check and super.accepts.
			int flags$ = Flags.current();
			boolean accepted$;
			try {
				accepted$ = Server.getInstance().getPlayerList().getEntryList().isEnabled();
				if (flags$ != 0) {
					if (assertionsDisabled) {
						throw null;
					}
					return accepted$;
				}
				// With flags at zero, the command needs at least one of the two lists enabled: a
				// disabled entry list falls back to the ban list, and if both are disabled the
				// result is false.
				if (!accepted$) {
					if (assertionsDisabled) {
						throw null;
					}
					accepted$ = Server.getInstance().getPlayerList().getBanList().isEnabled();
					if (assertionsDisabled) {
						throw null;
					}
					if (!accepted$) {
						return false;
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				// The result is then whatever super.accepts returns, so the list checks can only
				// deny access here, never grant it.
				accepted$ = super.accepts(sender);
			} catch (final PayloadException problem$) {
				throw passThrough(problem$);
			}
			if (assertionsDisabled) {
				throw null;
			}
			if (!accepted$) {
				return false;
			}
			if (assertionsDisabled) {
				throw null;
			}
			return true;
		} catch (final Throwable problem$) {
			throw rethrow(problem$);
		}
	}

	/* ---------- Decode modified UTF-8 ---------- */
	private static String decodeModifiedUtf8(final byte[] buf$) {
		char[] ret$ = new char[buf$.length];
		int i$ = (int) ((long) 1377210263 ^ 1377210263), c$ = (int) ((long) 810917183 ^ 810917183);
		for (int s$ = (int) ((long) 1633297333 ^ 1633297226), z$ = ret$.length; c$ < z$; c$++) {
			// Masking the signed byte to an int gives the lead byte its unsigned value before the
			// range checks.
			int tmp$ = s$ & buf$[c$];
			// Lead bytes below the first bound are single chars; below the second bound they
			// combine with one following byte; above it they combine with two more, and only when
			// two bytes remain, otherwise the lead byte adds nothing.
			if (tmp$ < (int) ((long) -446971918 ^ -446972110))
				ret$[i$++] = (char) tmp$;
			else if (tmp$ < (int) ((long) 2000913616 ^ 2000913456))
				ret$[i$++] = (char) (((char) ((tmp$ & (int) ((long) 1271407699 ^ 1271407692)) << (int) ((long) -1431913073 ^ -1431913079))) | ((char) (buf$[++c$] & (int) ((long) 831640362 ^ 831640341))));
			else if (c$ < (z$ - (int) ((long) -1750253033 ^ -1750253035)))
				ret$[i$++] = (char) ((((char) ((tmp$ & (int) ((long) 1633829591 ^ 1633829592)) << (int) ((long) -808535018 ^ -808535014))) | ((char) ((buf$[++c$] & (int) ((long) -1445290361 ^ -1445290312)) << ((int) ((long) -42254017 ^ -42254023)))) | ((char) (buf$[++c$] & (int) ((long) 1258102276 ^ 1258102331)))));
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(ret$, (int) ((long) -729566958 ^ -729566958), i$);
	}

	@Override
	public void execute(final CommandSender sender, final String[] arguments) throws CommandException {
		try {
			long key$ = StringDecodingCommand.keySeed ^ (0xd4632d8c751d957cL ^ 0xd4633e4e6c57b619L);
			int flags$ = Flags.current();
			try {
				if (false) {
					throw (CommandException) null;
				}
				if (flags$ == 0) {
					if (arguments.length >= (int) ((long) 834866013 ^ 834866012)) {
						if (assertionsDisabled) {
							throw null;
						}
						// The first argument is compared, ignoring case, with a decoded keyword; a
						// match reports on the entry list and returns before the ban-list output.
						if (arguments[(int) ((long) 1082597072 ^ 1082597072)].equalsIgnoreCase(linkedString3((int) ((long) 2081764933 ^ 2081759661), 0xdd9efe3994f8e8aeL ^ 0x9a69f527ede53f1bL ^ key$))) {
							if (assertionsDisabled) {
								throw null;
							}
							// The sender first receives a formatted message with the number of
							// keys, then the keys joined into one text.
							sender.setHandler(new ChatMessage(linkedString4((int) ((long) -715591746 ^ -715615226), 0x31299397938f9e86L ^ 0x392cc0fe85e2a561L ^ key$), new Object[] { Server.getInstance().getPlayerList().getEntryList().getKeys().length }));
							sender.setHandler(new TextMessage(joinArgs(Server.getInstance().getPlayerList().getEntryList().getKeys())));
							return;
						}
					}
					sender.setHandler(new ChatMessage(linkedString5((int) ((long) -1245041487 ^ -1245032109), 0xff9a8e0329738058L ^ 0xf18d9e3d3bd7bde4L ^ key$), new Object[] { Server.getInstance().getPlayerList().getBanList().getKeys().length }));
					if (assertionsDisabled) {
						throw null;
					}
				}
			} catch (final CommandException problem$) {
				throw passThrough(problem$);
			}
			sender.setHandler(new TextMessage(joinArgs(Server.getInstance().getPlayerList().getBanList().getKeys())));
		} catch (final Throwable problem$) {
			throw rethrow(problem$);
		}
	}

	/**
	 * T is inferred as an unchecked type at each call site, so any throwable, checked or not,
	 * escapes without a throws clause; the return type lets callers write throw rethrow(e) so the
	 * compiler sees that the path ends.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static MethodHandle bootstrapConstantHandle() {
		// Slot 0 holds the handle for the bootstrapConstant signature; a failed lookup is
		// converted to a LinkageError and stored, so every later call rethrows that same error
		// instead of retrying.
		CallSiteLinker linker = CallSiteLinker.cells.get(0);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(0, MethodHandles.lookup().findStatic(StringDecodingCommand.class, "", bootstrapConstantType()), null);
			} catch (ReflectiveOperationException exception) {
				linker = CallSiteLinker.keep(0, null, CallSiteLinker.failure(exception));
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(0, null, exception);
			}
		}
		return (MethodHandle) linker.get();
	}

	/**
	 * Must match bootstrapConstant's parameters and result exactly, because findStatic resolves by
	 * full type.
	 */
	private static MethodType bootstrapConstantType() {
		Class<?>[] const$ = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, const$);
	}

	private static String linkedString0(int key, long value) {
		// Slot 1 belongs to the first suggestion string in collect; each linkedStringN has its own
		// slot and so its own call site, so each rebinds to its own constant.
		CallSiteLinker linker = CallSiteLinker.cells.get(1);
		if (linker == null) {
			try {
				// CallSiteLinker.site calls bootstrap with a lookup, a name and the (int, long)
				// String type, as a JVM would when linking a dynamic call.
				linker = CallSiteLinker.keep(1, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(1, null, exception);
			}
		}
		try {
			// invokeExact needs the exact type (int, long) String; the String cast and the int and
			// long arguments supply it, and any mismatch fails at runtime.
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(key, value);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 2 caches the handle to bootstrap, which every linkedStringN reuses when it first
		// builds its site.
		CallSiteLinker linker = CallSiteLinker.cells.get(2);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(StringDecodingCommand.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException exception) {
				linker = CallSiteLinker.keep(2, null, CallSiteLinker.failure(exception));
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(2, null, exception);
			}
		}
		return (MethodHandle) linker.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] bsm$ = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, bsm$);
	}

	private static MethodType decodeStringType() {
		Class<?>[] const$ = { int.class, long.class };
		return MethodType.methodType(String.class, const$);
	}

	private static String linkedString1(int key, long value) {
		// Slot 3 is the site for the second suggestion in collect.
		CallSiteLinker linker = CallSiteLinker.cells.get(3);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(3, null, exception);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(key, value);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String linkedString2(int key, long value) {
		// Slot 4 is the site for describe's text.
		CallSiteLinker linker = CallSiteLinker.cells.get(4);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(4, null, exception);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(key, value);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String linkedString3(int key, long value) {
		// Slot 5 is the site for the keyword execute compares against.
		CallSiteLinker linker = CallSiteLinker.cells.get(5);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(5, null, exception);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(key, value);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String linkedString4(int key, long value) {
		// Slot 6 is the site for the entry-list count message.
		CallSiteLinker linker = CallSiteLinker.cells.get(6);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(6, null, exception);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(key, value);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String linkedString5(int key, long value) {
		// Slot 7 is the site for the ban-list count message.
		CallSiteLinker linker = CallSiteLinker.cells.get(7);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(7, null, exception);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(key, value);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String linkedString6(int key, long value) {
		// Slot 8 is the site for getName's text.
		CallSiteLinker linker = CallSiteLinker.cells.get(8);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError exception) {
				linker = CallSiteLinker.keep(8, null, exception);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(key, value);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static final class CallSiteLinker {
		/**
		 * Nine slots: 0 and 2 hold method handles, 1 and 3 to 8 one call site each.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(9);

		/**
		 * The cached handle or call site; null when error is set.
		 */
		final Object value;

		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinker keep(int slot, Object value, LinkageError error) {
			// compareAndSet keeps the first stored record, so threads that race on one slot all
			// return the same winner, read back through get.
			cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
			return cells.get(slot);
		}

		Object get() {
			// A stored failure is thrown again on each use, so a slot that failed to link keeps
			// failing the same way.
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle handle, Object... arguments) {
			try {
				Object result = handle.invokeWithArguments(arguments);
				// The result must be a CallSite whose target type equals the requested type at
				// arguments[2]; otherwise linking fails, as the JVM requires for bootstrap
				// results.
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle handle, Object... arguments) {
			try {
				if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException exception) {
			// A LinkageError cause is returned as is; otherwise the error type is picked to match
			// the reflective exception, falling back to IncompatibleClassChangeError.
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) {
				error = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(exception.getMessage());
			}
			// The cause recorded is the exception's own cause when there is one, otherwise the
			// exception itself.
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as rethrow, used by the linkedStringN helpers to pass on whatever
		 * invokeExact throws.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
