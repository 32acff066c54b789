/*
 * Implements a command that sets the world's weather state: it validates one or two arguments,
 * works out a duration, matches the first argument against three decrypted keywords and sets
 * clear, rain and thunder times and flags on the world info, then reports through logFeedback.
 * Every text the class uses (name, description, keywords, messages) is held DES-encrypted and
 * reached through decryptLinkedN helpers whose (int, long) arguments carry both a table index and
 * key bits. The helpers link MutableCallSites lazily and share them through LinkageCell slots. The
 * static initializer must fill encryptedStrings before any call, since decryptString130 reads it
 * by index and caches plaintext in decryptedStrings.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommandHandler8 extends BaseCommand {
	/**
	 * Filled once by the static initializer; each entry is ciphertext that decryptString130
	 * decrypts on demand into the matching slot of decryptedStrings.
	 */
	private static final String[] encryptedStrings;
	public static boolean assertionsDisabled;
	/**
	 * Plaintext cache indexed like encryptedStrings; a null slot means that entry has not been
	 * decrypted yet.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Built once at class load from Bootstrap3; every method XORs it with its own constants to
	 * form the long it passes to the decrypt helpers, so changing it changes the key behind every
	 * string.
	 */
	private static final long seed = Bootstrap3.create(0xe6db68c78702d71dL ^ 0x57a4579db259b7f6L,
			0x24ea0514512352b8L ^ 0xb1a25f144d70cc3fL, MethodHandles.lookup().lookupClass())
			.derive(0x6798b68f3dc58f91L ^ 0x6798467ebca3cc27L);
	// Per-thread cipher, key factory and IV used by decryptString130
	private static final Map threadCache11 = new HashMap<>(-1715358086 ^ -1715358089);

	/**
	 * The second argument mixes seed with constants so the linked call site can recover both the
	 * table index and the DES key from one long.
	 */
	@Override
	public String describe(final CommandSender context) {
		return decryptLinked0(970606053 ^ 970590929,
				0x2c736963821b0e5dL ^ 0x4ec866f27ba77aacL ^ (CommandHandler8.seed ^ (0xae5f95ec6b19448L ^ 0xae591020c7d334aL)));
	}

	/**
	 * Any argument count outside the accepted range, or an unmatched keyword, ends in
	 * EncryptedMessageVariant with a decrypted message; all throwables leave through rethrow.
	 */
	@Override
	public void execute(final CommandSender context, final String[] array) throws CommandException {
		try {
			// Per-method key base; each decrypt call below XORs it with its own constant pair so
			// every string gets its own index and key bits.
			final long long1 = CommandHandler8.seed ^ (0x1efa8c17e25a8e53L ^ 0x1efaf39db78b25a6L);
			// Breaking out of this label skips straight to the usage error thrown after it; a
			// successful run returns from inside it.
			usage: {
				int n;
				int factor;
				// Lower bound on the argument count: too few arguments break to the usage error.
				checkCount: {
					n = array.length;
					factor = -1571467135 ^ -1571467136;
					if (n < factor) {
						break usage;
					}
					if (CommandHandler8.assertionsDisabled) {
						throw null;
					}
					// factor is reused here as the upper bound that the next block compares n
					// against.
					n = array.length;
					factor = 361983194 ^ 361983192;
					if (CommandHandler8.assertionsDisabled) {
						throw null;
					}
				}
				// Too many arguments also break to the usage error; otherwise n and factor become
				// the default duration parts.
				randomDuration: {
					if (n > factor) {
						break usage;
					}
					if (CommandHandler8.assertionsDisabled) {
						throw null;
					}
					// Default duration is a fixed base plus a fresh random offset, then multiplied
					// by factor at the next step; it survives only when no duration argument is
					// given.
					n = (1193369760 ^ 1193369996) + new Random().nextInt(-243631256 ^ -243631824);
					factor = 2024604422 ^ 2024604434;
					if (CommandHandler8.assertionsDisabled) {
						throw null;
					}
				}
				// i holds the default duration until the block below replaces it.
				int i = n * factor;
				parsedDuration: {
					int amount;
					int scale;
					// With fewer arguments than scale there is no duration argument, so the random
					// default in i is kept.
					checkArgument: {
						amount = array.length;
						scale = 1484427561 ^ 1484427563;
						if (amount < scale) {
							break parsedDuration;
						}
						if (CommandHandler8.assertionsDisabled) {
							throw null;
						}
						// parseIntInRange gets the argument text and two bounds; the parsed amount
						// is then multiplied by scale to give the duration in i.
						amount = parseIntInRange(array[313716277 ^ 313716276], 1409923869 ^ 1409923868, 280173385 ^ 280779017);
						scale = -1280419514 ^ -1280419502;
						if (CommandHandler8.assertionsDisabled) {
							throw null;
						}
					}
					i = amount * scale;
				}
				// Weather is applied to the world info of element zero of the server's elements
				// array, since the index XORs a constant with itself.
				final EntryValue value = Server.getInstance().elements[-1842533118 ^ -1842533118].getWorldInfo();
				applied: {
					boolean matches;
					firstDone: {
						firstMismatch: {
							// First keyword, compared case-insensitively with the first argument
							// (index zero); on a match clear-weather time becomes i.
							matches = decryptLinked1(162135075 ^ 162120995, 0xec5729bf545ac7abL ^ 0xe722cd210c63c994L ^ long1)
									.equalsIgnoreCase(array[2142739607 ^ 2142739607]);
							if (!matches) {
								break firstMismatch;
							}
							if (CommandHandler8.assertionsDisabled) {
								throw null;
							}
							// Rain and thunder times are zeroed and both flags become false,
							// because each flag compares a constant XORed with itself against
							// zero.
							value.setClearWeatherTime(i);
							value.setRainTime(1740495420 ^ 1740495420);
							value.setThunderTime(-1916177108 ^ -1916177108);
							value.setRaining((-1086923067 ^ -1086923067) != 0);
							value.setThundering((1702408780 ^ 1702408780) != 0);
							// The empty Object array means the feedback message takes no format
							// arguments.
							logFeedback(context, this, decryptLinked2(-1209057271 ^ -1209056084, 0x40df40320969ffc2L ^ 0x24843d83aaac4c5aL ^ long1),
									new Object[1230492130 ^ 1230492130]);
							// Leaving applied skips the remaining keyword checks and reaches the
							// return.
							break applied;
						}
						// Only reached after the first keyword failed; matches now holds the
						// result for the second keyword.
						matches = decryptLinked3(1754905469 ^ 1754915740, 0x2db8ac7e96f0d4b6L ^ 0x569784b9d78bb6dL ^ long1)
								.equalsIgnoreCase(array[-658079924 ^ -658079924]);
						if (CommandHandler8.assertionsDisabled) {
							throw null;
						}
					}
					secondDone: {
						secondMismatch: {
							// Second keyword branch: clear time zero and both rain and thunder
							// times set to i.
							if (!matches) {
								break secondMismatch;
							}
							if (CommandHandler8.assertionsDisabled) {
								throw null;
							}
							value.setClearWeatherTime(-596394934 ^ -596394934);
							value.setRainTime(i);
							value.setThunderTime(i);
							// The raining operands differ so the flag is true, while the
							// thundering operands are equal so it stays false.
							value.setRaining((2061911071 ^ 2061911070) != 0);
							value.setThundering((-633346624 ^ -633346624) != 0);
							logFeedback(context, this,
									decryptLinked4(272778739 ^ 272761115, 0xa4b8126c76681ef3L ^ 0x83077c9754c3ed22L ^ long1),
									new Object[940781403 ^ 940781403]);
							break applied;
						}
						// Third comparison, reached only when the first two keywords both failed.
						matches = decryptLinked5(-2042165206 ^ -2042164596, 0x3930ff3b85a3e45bL ^ 0x57b0004ec37651c3L ^ long1)
								.equalsIgnoreCase(array[-741727644 ^ -741727644]);
						if (CommandHandler8.assertionsDisabled) {
							throw null;
						}
					}
					// No keyword matched, so a decrypted error message is thrown instead of
					// changing the world.
					if (!matches) {
						throw new EncryptedMessageVariant(decryptLinked6(1157058742 ^ 1157064968, 0x3c0a0bed34caa79fL ^ 0x67cf639d9b00a91dL ^ long1),
								new Object[128551648 ^ 128551648]);
					}
					// Third keyword branch: rain and thunder times both i, and both flags true
					// because each XOR pair differs.
					value.setClearWeatherTime(-1708722522 ^ -1708722522);
					value.setRainTime(i);
					value.setThunderTime(i);
					value.setRaining((-773310457 ^ -773310458) != 0);
					value.setThundering((1352416542 ^ 1352416543) != 0);
					logFeedback(context, this,
							decryptLinked7(-971562380 ^ -971558481, 0xa3e8b087442f1857L ^ 0xb7991ce99e04bcbcL ^ long1),
							new Object[1615096904 ^ 1615096904]);
				}
				return;
			}
			// Reached only by breaking out of usage from the argument-count checks.
			throw new EncryptedMessageVariant(decryptLinked8(-490006417 ^ -490004015, 0x35e008e25d1754ffL ^ 0x6e256092f2dd5a7dL ^ long1),
					new Object[-2100046788 ^ -2100046788]);
		} catch (Throwable t) {
			// rethrow throws the caught object itself, so CommandException and other checked types
			// leave unwrapped; the declared RuntimeException return only lets this throw statement
			// compile.
			throw rethrow(t);
		}
	}

	/**
	 * Returns suggestions only for the single argument count tested below; any other count returns
	 * null rather than an empty list.
	 */
	@Override
	public List collect(final CommandSender context, final String[] array, final BlockPos position) {
		try {
			final long long1 = CommandHandler8.seed ^ (0xc6e33fb3f6095de3L ^ 0xc6e31e2ac62ba1dcL);
			List list;
			try {
				if (array.length == (292648781 ^ 292648780)) {
					// Candidate array filled with three decrypted keywords before filtering.
					final String[] pieces = new String[-957596005 ^ -957596008];
					pieces[1296830496 ^ 1296830496] = decryptLinked10(-1836860159 ^ -1836860888, 0xffad8dc6fb794aa0L ^ 0x8b832b8a1433ad78L ^ long1);
					pieces[-482669511 ^ -482669512] = decryptLinked11(369281258 ^ 369291682, 0x426527aee2ae3be0L ^ 0x16bf53d82dd9e253L ^ long1);
					pieces[-705580042 ^ -705580044] = decryptLinked12(-394649187 ^ -394625967, 0x13d3b9c8cda0a60L ^ 0x2409b3aec85e375eL ^ long1);
					// filterSuggestions receives the typed arguments and the candidates, and its
					// list is returned as is.
					list = filterSuggestions(array, pieces);
					if (CommandHandler8.assertionsDisabled) {
						throw null;
					}
					return list;
				}
			} catch (PayloadException ex) {
				// wrapChecked returns its argument unchanged, so the PayloadException itself is
				// rethrown.
				throw wrapChecked(ex);
			}
			// null, not an empty list, signals no suggestions.
			list = null;
			return list;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Decrypted through its own linked site, with a key long built the same way as in describe.
	 */
	@Override
	public String getName() {
		return decryptLinked9(-500312549 ^ -500311288,
				0x76c7be69f18be906L ^ 0x75f7af3c5a421a8dL ^ (CommandHandler8.seed ^ (0xae61a1d6a5b2aa4cL ^ 0xae61e02667f0c812L)));
	}

	/**
	 * Fixed level compared by the caller; it never depends on arguments.
	 */
	@Override
	public int getPermissionLevel() {
		return 493307168 ^ 493307170;
	}

	// Decodes modified UTF-8 bytes; a truncated three-byte sequence at the end is skipped
	private static String decodeUtf8(final byte[] array) {
		// n counts chars written; the char array has one slot per byte, so even all single-byte
		// input cannot overflow it.
		int n = 2061332877 ^ 2061332877;
		final char[] value;
		final int length;
		int i;
		int n2;
		int n3;
		int n4;
		int n5;
		int n6;
		for (value = new char[length = array.length], i = 2082143061 ^ 2082143061; i < length; ++i) {
			// Masking turns the signed byte into its unsigned value; below the first threshold the
			// byte is a one-byte character copied directly.
			if ((n2 = ((1764670192 ^ 1764669967) & array[i])) < (938627572 ^ 938627380)) {
				value[n++] = (char) n2;
				if (CommandHandler8.assertionsDisabled) {
					throw null;
				}
			} else if (n2 < (-2036568191 ^ -2036568223)) {
				n3 = (char) (n2 & (2073994676 ^ 2073994667));
				n4 = n3 << (-211245679 ^ -211245673);
				n5 = n4 | (char) (array[++i] & (160052835 ^ 160052828));
				value[n++] = (char) n5;
				if (CommandHandler8.assertionsDisabled) {
					throw null;
				}
			} else if (i < length - (-639183292 ^ -639183290)) {
				n6 = (char) (n2 & (-1267104512 ^ -1267104497));
				n3 = n6 << (-482728451 ^ -482728463);
				n4 = n3 | (char) (array[++i] & (-232622769 ^ -232622736)) << (-450531231 ^ -450531225);
				n5 = n4 | (char) (array[++i] & (1426766596 ^ 1426766651));
				value[n++] = (char) n5;
			}
			if (CommandHandler8.assertionsDisabled) {
				throw null;
			}
		}
		// Only the first n chars are used, because multi-byte sequences leave the tail of value
		// unfilled.
		return new String(value, 1541168355 ^ 1541168355, n);
	}

	/**
	 * Decrypts once using the int and long packed in array, then retargets the call site to a
	 * constant handle so later calls through it return the string without decrypting.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s,
			final Object[] array) {
		final String decryptString130 = decryptString130(((Integer) array[889946296 ^ 889946296]).intValue(),
				((Long) array[1521805830 ^ 1521805831]).longValue());
		// Dropping an int and a long at position zero keeps the site's (int, long) String type,
		// which setTarget requires.
		mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, decryptString130), -1593263757 ^ -1593263757,
				int.class, long.class));
		return decryptString130;
	}

	// Decrypts and caches the string at the index encoded in the arguments
	private static String decryptString130(final int n, final long n4) {
		try {
			// The index comes from n XORed with the low bits of n4 and a constant, so one long
			// carries both the index and the key bytes used below.
			final int index = n ^ (int) (n4 & (0xac98903e4f127374L ^ 0xac98903e4f120c8bL)) ^ (2029183891 ^ 2029189660);
			// Decryption only happens on a cache miss; later calls return the stored plaintext.
			if (decryptedStrings[index] == null) {
				Object[] array;
				findCache: {
					try {
						// Keyed by thread id; a Cipher keeps state between init and doFinal, so
						// one per thread keeps concurrent decryptions apart.
						final Long n2 = Thread.currentThread().getId();
						array = (Object[]) CommandHandler8.threadCache11.get(n2);
						if (array != null) {
							break findCache;
						}
						// Slots hold the cipher, key factory and IV, in the positions read back
						// below.
						array = new Object[-1126077397 ^ -1126077400];
						array[243621294 ^ 243621294] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[1644242533 ^ 1644242532] = SecretKeyFactory.getInstance("DES");
						array[661678810 ^ 661678808] = new IvParameterSpec(new byte[-497878737 ^ -497878745]);
						CommandHandler8.threadCache11.put(n2, array);
					} catch (Exception ex) {
						// Failing to create the cipher or factory surfaces as an unchecked
						// exception with the original as cause.
						throw new RuntimeException("", ex);
					}
					if (CommandHandler8.assertionsDisabled) {
						throw null;
					}
				}
				// Key bytes come from n4: the first by an unsigned right shift, each later one by
				// shifting n4 left by a multiple of i and then right, so a different byte of n4
				// ends up lowest.
				final byte[] value = new byte[-1386083716 ^ -1386083724];
				value[994880631 ^ 994880631] = (byte) (n4 >>> (2023274352 ^ 2023274312));
				int i = 907061609 ^ 907061608;
				while (i < (-140840794 ^ -140840786)) {
					value[i] = (byte) (n4 << i * (-1780252108 ^ -1780252100) >>> (1538730406 ^ 1538730398));
					++i;
					if (CommandHandler8.assertionsDisabled) {
						throw null;
					}
				}
				// DESKeySpec reads the first eight bytes of value as the key.
				final DESKeySpec keySpec = new DESKeySpec(value);
				final SecretKey key = ((SecretKeyFactory) array[-2076631020 ^ -2076631019]).generateSecret(keySpec);
				((Cipher) array[-262859250 ^ -262859250]).init(-1547522978 ^ -1547522980, key,
						(IvParameterSpec) array[401699177 ^ 401699179]);
				// Ciphertext is kept as an ISO-8859-1 string, where each char maps to exactly one
				// byte, so getBytes restores the original bytes.
				final byte[] value2 = encryptedStrings[index].getBytes("ISO-8859-1");
				// The decrypted bytes go through decodeUtf8 and are stored so this index never
				// needs the cipher again.
				decryptedStrings[index] = decodeUtf8(((Cipher) array[295097802 ^ 295097802]).doFinal(value2));
			}
			return decryptedStrings[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Cached in slot 11; the first caller looks up a static method handle of
	 * constantBootstrapType, and a lookup failure is stored as a LinkageError so later calls
	 * rethrow the same error instead of retrying.
	 */
	private static MethodHandle bootstrapCollector() {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(11);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(11,
						MethodHandles.lookup().findStatic(CommandHandler8.class, "", constantBootstrapType()),
						null);
			} catch (ReflectiveOperationException ex) {
				linkageCell = CommandHandler8.LinkageCell.keep(11, null,
						CommandHandler8.LinkageCell.failure(ex));
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(11, null, linkageError);
			}
		}
		// get throws the stored error if linking failed.
		return (MethodHandle) linkageCell.get();
	}

	/**
	 * The site's first target is the collector handle with lookup, site and name prepended and the
	 * call's own arguments packed into an Object array, so the first invocation runs that handle,
	 * which can then replace the target.
	 */
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
		final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			// explicitCastArguments adapts the collector's Object result and parameters to the
			// site's exact type.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(bootstrapCollector().asCollector(Object[].class, methodType.parameterCount()), -1883096388 ^ -1883096388,
							new Object[] { lookup, mutableCallSite, s }),
					methodType));
		} catch (Exception ex) {
			// The message carries the name and method type, with the original exception kept as
			// cause.
			throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
					.append(methodType.toString()).toString(), ex);
		}
		if (CommandHandler8.assertionsDisabled) {
			throw null;
		}
		return mutableCallSite;
	}

	/**
	 * Returns its argument unchanged; the caller throws it.
	 */
	private static Exception wrapChecked(final Exception ex) {
		return ex;
	}

	// Decrypts the packed string table with a key derived from the seed
	static {
		try {
			// Key long for the table, derived from seed by the same XOR pattern the methods use.
			final long n = CommandHandler8.seed ^ (0xec8d265c1b8544a2L ^ 0xec8d189a99c4ddd5L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int decryptMode = 2018706286 ^ 2018706284;
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Key bytes are laid out from the long exactly as in decryptString130.
			final byte[] array2 = new byte[230181854 ^ 230181846];
			array2[1041194564 ^ 1041194564] = (byte) (n >>> (-606061099 ^ -606061075));
			int n2 = 2127622834 ^ 2127622835;
			while (n2 < (44338337 ^ 44338345)) {
				array2[n2] = (byte) (n << n2 * (-183345289 ^ -183345281) >>> (-57861704 ^ -57861760));
				++n2;
				if (CommandHandler8.assertionsDisabled) {
					throw null;
				}
			}
			cipher.init(decryptMode, keyFactory.generateSecret(new DESKeySpec(array2)),
					new IvParameterSpec(new byte[477908464 ^ 477908472]));
			// Collects decrypted entries in order; n3 is the next free slot.
			final String[] strings = new String[-891536473 ^ -891536469];
			int n3 = -1425507112 ^ -1425507112;
			// packed, length, chunkLength and offset describe the source being read; offset starts
			// one short because the loop increments it before reading.
			String packed = "";
			int length = "".length();
			int chunkLength = -226622410 ^ -226622434;
			int offset = 896037432 ^ -896037433;
			decode: while (true) {
				++offset;
				// Each chunk is the next chunkLength chars after offset.
				String chunk = packed.substring(offset, offset + chunkLength);
				int stage = 1071105142 ^ -1071105143;
				if (CommandHandler8.assertionsDisabled) {
					throw null;
				}
				// stage picks the source: the default case reads the first source and switches to
				// the second when it runs out, and case 0 reads the second and publishes the
				// tables when it runs out.
				do {
					final String intern = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (stage) {
						case 0:
							strings[n3++] = intern;
							if ((offset += chunkLength) < length) {
								// The length of the next chunk is stored as one char directly at
								// the new offset, so each chunk is prefixed by its length.
								chunkLength = packed.charAt(offset);
								if (CommandHandler8.assertionsDisabled) {
									throw null;
								}
								break;
							}
							// This first-layer output becomes the ciphertext table that
							// decryptString130 decrypts again per index.
							encryptedStrings = strings;
							// The plaintext cache starts empty and is filled lazily by
							// decryptString130.
							decryptedStrings = new String[-302797012 ^ -302797024];
							if (CommandHandler8.assertionsDisabled) {
								throw null;
							}
							break decode;
						default:
							strings[n3++] = intern;
							if ((offset += chunkLength) < length) {
								chunkLength = packed.charAt(offset);
								if (CommandHandler8.assertionsDisabled) {
									throw null;
								}
								continue decode;
							}
							// First source exhausted: switch to the second one, resetting length,
							// chunk length and offset.
							packed = "";
							length = "".length();
							chunkLength = 34895487 ^ 34895471;
							offset = -154669488 ^ 154669487;
							break;
					}
					++offset;
					chunk = packed.substring(offset, offset + chunkLength);
					// Stage zero makes later passes take the publishing branch when the second
					// source ends.
					stage = 445184879 ^ 445184879;
				} while (!CommandHandler8.assertionsDisabled);
				throw null;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Rethrows any throwable without wrapping; T is inferred as an unchecked type at call sites,
	 * so checked exceptions need no declaration.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Slot 0: the first call links a MutableCallSite through bootstrapHandle with stringSiteType,
	 * and later calls reuse it; a linkage failure is stored and rethrown on each call.
	 */
	private static String decryptLinked0(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(0);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(0,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String signature, which the parameters and
			// the cast supply.
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			// pass rethrows whatever the target threw, unchanged.
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 1 holds the bootstrap handle shared by all decryptLinked helpers; reflective failures
	 * are converted to LinkageErrors by failure.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(1);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(1,
						MethodHandles.lookup().findStatic(CommandHandler8.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException ex) {
				linkageCell = CommandHandler8.LinkageCell.keep(1, null, CommandHandler8.LinkageCell.failure(ex));
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(1, null, linkageError);
			}
		}
		return (MethodHandle) linkageCell.get();
	}

	/**
	 * The usual invokedynamic bootstrap shape: Lookup, name and MethodType in, CallSite out.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
	}

	/**
	 * Type every string call site must have; LinkageCell.site checks the linked target against it.
	 */
	private static MethodType stringSiteType() {
		return MethodType.methodType(String.class, int.class, long.class);
	}

	/**
	 * Same linking as decryptLinked0, using slot 2.
	 */
	private static String decryptLinked1(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(2);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(2,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(2, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 3.
	 */
	private static String decryptLinked2(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(3);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(3,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(3, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 4.
	 */
	private static String decryptLinked3(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(4);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(4,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(4, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 5.
	 */
	private static String decryptLinked4(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(5);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(5,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(5, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 6.
	 */
	private static String decryptLinked5(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(6);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(6,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(6, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 7.
	 */
	private static String decryptLinked6(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(7);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(7,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(7, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 8.
	 */
	private static String decryptLinked7(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(8);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(8,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(8, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 9.
	 */
	private static String decryptLinked8(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(9);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(9,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(9, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 10.
	 */
	private static String decryptLinked9(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(10);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(10,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(10, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Matches bootstrapConstant's parameters: the three values bootstrap inserts, then the
	 * collected argument array.
	 */
	private static MethodType constantBootstrapType() {
		return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
	}

	/**
	 * Same linking, using slot 12; slot 11 is taken by bootstrapCollector.
	 */
	private static String decryptLinked10(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(12);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(12,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(12, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 13.
	 */
	private static String decryptLinked11(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(13);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(13,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(13, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	/**
	 * Same linking, using slot 14, the last of the fifteen slots.
	 */
	private static String decryptLinked12(final int n, final long n2) {
		LinkageCell linkageCell = CommandHandler8.LinkageCell.cells.get(14);
		if (linkageCell == null) {
			try {
				linkageCell = CommandHandler8.LinkageCell.keep(14,
						CommandHandler8.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError linkageError) {
				linkageCell = CommandHandler8.LinkageCell.keep(14, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(n, n2);
		} catch (Throwable t) {
			throw CommandHandler8.LinkageCell.pass(t);
		}
	}

	// Holds a lazily linked value, or the error raised while linking it
	private static final class LinkageCell {
		/**
		 * One slot per linked value; slots 0, 2 to 10 and 12 to 14 hold call sites, 1 the
		 * bootstrap handle and 11 the collector.
		 */
		static final AtomicReferenceArray<LinkageCell> cells;
		final Object value;
		final LinkageError error;

		/**
		 * Callers pass either a value or an error, with the other null.
		 */
		LinkageCell(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets only the first stored cell win a race; losers read back the winner,
		 * so every thread sees the same handle or error.
		 */
		static LinkageCell keep(final int n, final Object o, final LinkageError linkageError) {
			LinkageCell.cells.compareAndSet(n, null, new LinkageCell(o, linkageError));
			return LinkageCell.cells.get(n);
		}

		/**
		 * A failed link is rethrown here on every access instead of returning null.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Invokes the bootstrap with lookup, name and type; anything but a CallSite, or a target
		 * type different from the requested one in array[2], is rejected.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				// array[2] is the requested MethodType passed by the decryptLinked helpers.
				if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a handle with at least two parameters and a Lookup first; its result is run
		 * through an identity handle of the class in array[2].
		 */
		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				if (methodHandle.type().parameterCount() < 2
						|| methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// Errors pass through as is; any other throwable becomes a BootstrapMethodError.
				return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned directly; otherwise the exception
		 * type picks the matching error, for example NoSuchMethodException gives
		 * NoSuchMethodError.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError cause = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				cause = new IllegalAccessError(ex.getMessage());
			}
			// The checks run in order, so a later match replaces the default
			// IncompatibleClassChangeError.
			if (ex instanceof NoSuchMethodException) {
				cause = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				cause = new NoSuchFieldError(ex.getMessage());
			}
			// Keeps the original cause, or the exception itself when it has none, for diagnosis.
			cause.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return cause;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}

		static {
			// Fifteen slots, matching the highest slot index 14 used by decryptLinked12.
			cells = new AtomicReferenceArray<>(15);
		}
	}
}
