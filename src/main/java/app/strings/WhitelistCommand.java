/*
 * Implements a server command that adds one named player profile to the server's player list, and
 * offers completion with online player names not yet on that list. Every user-visible string is a
 * DES ciphertext entry in a table filled by the static initializer. Each text lookup goes through
 * a lazily linked mutable call site whose first call decrypts one entry, with a key built from
 * baseKey and per-call constants, and then rebinds itself to return that text directly. Linkage
 * keeps each linked call site or method handle, or the linkage error met, in its own atomic slot
 * so later calls reuse it. decryptString keeps one cipher set per thread id and caches plaintext
 * per table slot.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WhitelistCommand extends BaseCommand {
	/**
	 * Base value that every decryption key in this class is mixed with, computed once through
	 * Bootstrap3 when the class loads.
	 */
	private static final long baseKey = Bootstrap3.create(0x423B8937CB345B43L ^ 0xB1DC64A7106AFD65L,
			0x98D9125249D5BF04L ^ 0x87A7B56863BC73CDL, MethodHandles.lookup().lookupClass()).scale(
			0xA6080498DC90A357L ^ 0xA608DA9D93694BCEL);
	/**
	 * Ciphertext table: each entry is DES output held as ISO-8859-1 chars, indexed by the slot
	 * computed in decryptString.
	 */
	private static final String[] encryptedStrings;

	/**
	 * Maps a thread id to a three-element array of cipher, key factory and IV spec; see
	 * decryptString.
	 */
	private static final Map cipherCache = new HashMap((int) (1547481167L ^ 1547481154L));
	/**
	 * Plaintext per table slot, filled lazily; a null entry means that slot has not been decrypted
	 * yet.
	 */
	private static final String[] stringCache;
	/**
	 * Each guarded step below throws a NullPointerException via throw null when this is true; no
	 * code in this class sets it.
	 */
	public static boolean checksDisabled;

	// Decrypts the stored string table once, when the class is loaded.
	static {
		try {
			long key = baseKey ^ (0x6D71DD7D68E6D908L ^ 0x6D718185E6280FF1L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) (1946830019L ^ 1946830017L);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Packs the 64-bit key into the 8 DES key bytes: byte 0 from an unsigned right shift,
			// each later byte by shifting left by a multiple of its index and then right, so it
			// picks a different byte of the key.
			byte[] keyBytes = new byte[(int) (1982396573L ^ 1982396565L)];
			keyBytes[(int) (53816828L ^ 53816828L)] = (byte) (int) (key >>> (int) (195819750L ^ 195819742L));
			int index = (int) (-849215631L ^ -849215632L);
			while (index < (int) (727359082L ^ 727359074L)) {
				keyBytes[index] = (byte) (int) (key << index * (int) (-467815092L ^ -467815100L)
						>>> (int) (-1842580211L ^ -1842580171L));
				index++;
				if (checksDisabled) {
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) (-1312056467L ^ -1312056475L)]));
			String[] decrypted = new String[(int) (1033647226L ^ 1033647231L)];
			int count = (int) (-782877688L ^ -782877688L);
			// The packed source is read as records: one char giving a chunk length, then that many
			// chars of ciphertext; the char right after a chunk is the next record's length.
			String data = "";
			int dataLength = ""
					.length();
			int chunkLength = (int) (376145924L ^ 376145964L);
			// The two operands are bitwise complements, so this is -1 and the first increment
			// below lands on 0.
			int offset = (int) (1842934724L ^ -1842934725L);
			outer: while (true) {
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				// Evaluates to -1, so the first source's chunks take the default branch; once it
				// runs out, part becomes 0 for the second source.
				int part = (int) (-1266567936L ^ 1266567935L);
				if (checksDisabled) {
					throw null;
				}
				do {
					// Each chunk's chars become raw bytes under ISO-8859-1, are decrypted in one
					// doFinal, decoded as modified UTF-8 and interned.
					String text = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (part) {
						case 0:
							decrypted[count++] = text;
							// Moves past the chunk; if data remains, the char at the new offset is
							// the next chunk's length, and the increment after the switch skips
							// that length char.
							if ((offset += chunkLength) < dataLength) {
								chunkLength = data.charAt(offset);
								if (checksDisabled) {
									throw null;
								}
								break;
							}
							// The second source is exhausted, so the table is published and the
							// plaintext cache allocated before leaving both loops.
							encryptedStrings = decrypted;
							stringCache = new String[(int) (1497691580L ^ 1497691577L)];
							if (checksDisabled) {
								throw null;
							}
							break outer;
						default:
							decrypted[count++] = text;
							if ((offset += chunkLength) < dataLength) {
								chunkLength = data.charAt(offset);
								if (checksDisabled) {
									throw null;
								}
								continue outer;
							}
							// First source done: switch to the second, resetting length and offset
							// so the increment below points at its first chunk.
							data = "";
							dataLength = ""
									.length();
							chunkLength = (int) (-1223663022L ^ -1223662990L);
							offset = (int) (-1095289078L ^ 1095289077L);
							break;
					}
					offset++;
					chunk = data.substring(offset, offset + chunkLength);
					part = (int) (-128982631L ^ -128982631L);
				} while (!checksDisabled);
				throw null;
			}
		} catch (Throwable thrown) {
			// rethrow passes any failure on unchecked; since it leaves a static initializer, a
			// non-Error surfaces as ExceptionInInitializerError.
			throw rethrow(thrown);
		}
	}

	public WhitelistCommand() {
	}

	@Override
	public String getName() {
		// The key argument mixes baseKey with constants, so decryptString maps this index to its
		// own slot and key.
		return nameText((int) (709328423L ^ 709305202L),
				0xE666FF5006A871ACL ^ 0x97BE6E15117AFE1AL ^ (baseKey ^ (0x63CDE756A83B8FFDL ^ 0x63CDE59C3F84A50AL)));
	}

	/**
	 * Returns its argument unchanged; callers throw the result, so it only relays the exception.
	 */
	private static Exception passException(Exception exception) {
		return exception;
	}

	@Override
	public String describe(CommandSender sender) {
		return describeText((int) (-920210223L ^ -920216147L),
				0xF4E36EA3596DA636L ^ 0xCE781BDEF24C98F7L ^ (baseKey ^ (0xAE61F633C16EEF1DL ^ 0xAE61DD555E5F00B6L)));
	}

	@Override
	public int getPermissionLevel() {
		// The two operands differ only in their low bits, and this evaluates to 3.
		return (int) (65536L ^ 65539L);
	}

	@Override
	public void execute(CommandSender sender, String[] args) throws CommandException {
		try {
			// Per-call key passed to the failure, feedback and usage text lookups below.
			long key = baseKey ^ (0x996F6A9871463440L ^ 0x996F5628716AD71CL);
			// With a nonzero flag every path ends in the usage error without adding anyone: the
			// argument checks, the lookup failure and the success return are all skipped.
			int flag = Flags.value();
			CommandException failure;
			usage: {
				int length;
				checked: {
					CommandException caught;
					try {
						if (false) {
							throw (CommandException) null;
						}
						length = args.length;
						if (flag != 0) {
							break checked;
						}
						// Exactly one argument is required; the constant is 1, so any other count
						// jumps to the usage error.
						if (length != (int) (2648910L ^ 2648911L)) {
							break usage;
						}
					} catch (CommandException exception) {
						try {
							throw passException(exception);
						} catch (CommandException inner) {
							caught = inner;
							throw passException(caught);
						}
					}
					try {
						if (false) {
							throw (CommandException) null;
						}
						if (checksDisabled) {
							throw null;
						}
						// Length is reused for the name's length, so an empty name also ends in
						// the usage error.
						length = args[(int) (522395435L ^ 522395435L)].length();
					} catch (CommandException exception) {
						caught = exception;
						throw passException(caught);
					}
					if (checksDisabled) {
						throw null;
					}
				}
				if (length > 0) {
					Server server = Server.getInstance();
					// For args {"abc"} with flag 0: one argument, name length 3, so "abc" is
					// resolved through the profile cache here.
					GameProfile profile = server.getProfileCache().getProfileByName(args[(int) (-435267439L ^ -435267439L)]);
					granted: {
						found: {
							CommandException caught;
							try {
								if (false) {
									throw (CommandException) null;
								}
								if (flag != 0) {
									break granted;
								}
								if (profile != null) {
									break found;
								}
							} catch (CommandException exception) {
								try {
									throw passException(exception);
								} catch (CommandException inner) {
									caught = inner;
									throw passException(caught);
								}
							}
							try {
								if (checksDisabled) {
									throw null;
								}
								// A missing profile produces a failure whose single format
								// argument is the name that was given.
								String message = failureText((int) (-174995605L ^ -174984973L),
										0x4CECFCEB91CE8763L ^ 0x1E15B637744BABB2L ^ key);
								Object[] messageArgs = new Object[(int) (-38245328L ^ -38245327L)];
								messageArgs[(int) (-1545492776L ^ -1545492776L)] = args[(int) (-471095071L ^ -471095071L)];
								throw new CommandException(message, messageArgs);
							} catch (CommandException exception) {
								caught = exception;
							}
							throw passException(caught);
						}
						// The profile is added before feedback is sent, so the message is reported
						// only after the entry exists.
						server.getPlayerList().addEntry(profile);
						String message = feedbackText((int) (1181718874L ^ 1181713778L),
								0x9F4609F127DE4798L ^ 0xAA2550CC3426C0FEL ^ key);
						Object[] messageArgs = new Object[(int) (-1261555513L ^ -1261555514L)];
						messageArgs[(int) (-742877752L ^ -742877752L)] = args[(int) (-778164675L ^ -778164675L)];
						logFeedback(sender, this, message, messageArgs);
					}
					try {
						if (false) {
							throw (CommandException) null;
						}
						// Flag 0 means success returns here; otherwise control falls through to
						// the usage error.
						if (flag == 0) {
							return;
						}
					} catch (CommandException exception) {
						failure = exception;
						throw passException(failure);
					}
				}
			}
			try {
				// Usage error with an empty format-argument array; it is caught as a
				// CommandException and relayed through passException.
				throw new EncryptedMessageVariant(usageText((int) (-424126078L ^ -424132696L),
						0xADC71BB9CDFF2C98L ^ 0xF49C47E2116FD1F9L ^ key),
						new Object[(int) (-695423994L ^ -695423994L)]);
			} catch (CommandException exception) {
				failure = exception;
			}
			throw passException(failure);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public List collect(CommandSender sender, String[] args, BlockPos pos) {
		try {
			long key = baseKey ^ (0xB3745CE33A91D1C1L ^ 0xB3743E405F4E6557L);
			// Completion is offered only while exactly one argument is being typed; any other
			// count returns null.
			if (args.length == (int) (-1051629677L ^ -1051629678L)) {
				// The last argument is the partial name being completed.
				String prefix = args[args.length - (int) (-1871887677L ^ -1871887678L)];
				ArrayList list = Lists.newArrayList();
				GameProfile[] profiles = Server.getInstance().getOnlineProfiles();
				int count = profiles.length;
				int index = (int) (391894596L ^ 391894596L);
				while (index < count) {
					GameProfile profile = profiles[index];
					skip: {
						ControlFlowException caught;
						try {
							// Profiles already on the player list are skipped, as are names that
							// fail startsWith against the prefix.
							if (Server.getInstance().getPlayerList().hasEntry(profile)) {
								break skip;
							}
							if (!startsWith(prefix, profile.getName())) {
								break skip;
							}
						} catch (ControlFlowException exception) {
							try {
								throw passException(exception);
							} catch (ControlFlowException inner) {
								caught = inner;
								throw passException(caught);
							}
						}
						try {
							if (checksDisabled) {
								throw null;
							}
							list.add(profile.getName());
						} catch (ControlFlowException exception) {
							caught = exception;
							throw passException(caught);
						}
						if (checksDisabled) {
							throw null;
						}
					}
					index++;
					if (checksDisabled) {
						throw null;
					}
				}
				return list;
			}
			return null;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Decrypts one table entry with a key taken from the call, keeping one cipher set per thread.
	private static String decryptString(int index, long key) {
		try {
			// The mask evaluates to 0x7FFF, so the slot depends on the index, the low 15 bits of
			// the key and a constant; the same index with another key selects another slot.
			int slot = index ^ (int) (key & (0xB15DCB95552C7D2CL ^ 0xB15DCB95552C02D3L))
					^ (int) (1883940060L ^ 1883935008L);
			if (stringCache[slot] == null) {
				Object[] ciphers;
				cached: {
					try {
						// Cipher objects keep state between init and doFinal and are not
						// thread-safe, so each thread gets its own set.
						Long thread = Thread.currentThread().getId();
						ciphers = (Object[]) cipherCache.get(thread);
						if (ciphers != null) {
							break cached;
						}
						// Slot 0 holds the cipher, 1 the key factory and 2 the IV spec, matching
						// the casts below.
						ciphers = new Object[(int) (1844715144L ^ 1844715147L)];
						ciphers[(int) (738852674L ^ 738852674L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) (866000773L ^ 866000772L)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) (763267110L ^ 763267108L)] = new IvParameterSpec(new byte[
								(int) (1129568099L ^ 1129568107L)]);
						cipherCache.put(thread, ciphers);
					} catch (Exception exception) {
						throw new RuntimeException("", exception);
					}
					if (checksDisabled) {
						throw null;
					}
				}
				// Same byte packing as the static initializer, but from this call's key.
				byte[] keyBytes = new byte[(int) (1039362485L ^ 1039362493L)];
				keyBytes[(int) (-826535983L ^ -826535983L)] = (byte) (int) (key >>> (int) (-76869521L ^ -76869545L));
				int position = (int) (48003256L ^ 48003257L);
				while (position < (int) (-2120773642L ^ -2120773634L)) {
					keyBytes[position] = (byte) (int) (key << position * (int) (-438414320L ^ -438414312L)
							>>> (int) (-215349147L ^ -215349155L));
					position++;
					if (checksDisabled) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) (-1318434715L ^ -1318434716L)])
						.generateSecret(spec);
				((Cipher) ciphers[(int) (-27892480L ^ -27892480L)]).init(
						(int) (1755973929L ^ 1755973931L), secretKey,
						(IvParameterSpec) ciphers[(int) (-886624487L ^ -886624485L)]);
				byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
				// Stored so later requests for this slot skip decryption.
				stringCache[slot] = decodeBytes(((Cipher) ciphers[(int) (-1423153263L ^ -1423153263L)]).doFinal(bytes));
			}
			return stringCache[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Replaces the call site's target with a constant handle for the decrypted string.
	private static Object decodeConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name,
			Object[] arguments) {
		// arguments[0] is the index and arguments[1] the key collected from the call site's (int,
		// long) parameters.
		String text = decryptString(((Integer) arguments[(int) (1961968883L ^ 1961968883L)]).intValue(),
				((Long) arguments[(int) (-253253052L ^ -253253051L)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, text);
		// The constant handle takes no parameters; dropping a leading int and long makes it fit
		// the site's (int, long)String type while ignoring both.
		Class[] dropped = new Class[(int) (-1047224096L ^ -1047224094L)];
		dropped[(int) (685127101L ^ 685127101L)] = Integer.TYPE;
		dropped[(int) (55129704L ^ 55129705L)] = Long.TYPE;

		// Later calls through this site return the text directly, without decrypting or touching
		// the caches.
		site.setTarget(MethodHandles.dropArguments(handle, (int) (1212109960L ^ 1212109960L), dropped));
		return text;
	}

	// Creates a call site whose first call decrypts and links its string.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector gathers the site's own parameters into the trailing Object[] that
			// decodeConstant expects.
			MethodHandle handle = decodeConstantHandle().asCollector(Object[].class, type.parameterCount());
			// The three leading values are bound at position 0, so the remaining parameters are
			// exactly the site's.
			Object[] leading = new Object[(int) (-1094462967L ^ -1094462966L)];
			leading[(int) (2136776549L ^ 2136776549L)] = lookup;
			leading[(int) (900915730L ^ 900915731L)] = site;
			leading[(int) (1330792471L ^ 1330792469L)] = name;
			// explicitCastArguments adapts boxing and the Object result to the site's exact type,
			// as invokeExact in the text methods requires.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) (-329192148L ^ -329192148L), leading), type));
		} catch (Exception exception) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
					.append(type.toString()).toString(), exception);
		}
		if (checksDisabled) {
			throw null;
		}
		return site;
	}

	// Decodes modified UTF-8 bytes into a string.
	private static String decodeBytes(byte[] bytes) {
		int count = (int) (840643541L ^ 840643541L);
		int length;
		char[] chars = new char[length = bytes.length];
		int index = (int) (-1211568815L ^ -1211568815L);
		while (index < length) {
			int value;
			// Bytes below 0xC0 are copied as single chars; leads below 0xE0 start two-byte groups,
			// and larger ones start three-byte groups when enough bytes remain.
			if ((value = (int) (1872446841L ^ 1872446854L) & bytes[index]) < (int) (60004127L ^ 60004319L)) {
				chars[count++] = (char) value;
				if (checksDisabled) {
					throw null;
				}
			} else if (value < (int) (-1563231833L ^ -1563231929L)) {
				// Worked example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
				char high = (char) ((char) (value & (int) (-1310846846L ^ -1310846819L))
						<< (int) (418839850L ^ 418839852L));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) (1983204709L ^ 1983204698L)));
				chars[count++] = combined;
				if (checksDisabled) {
					throw null;
				}
			} else if (index < length - (int) (-735543354L ^ -735543356L)) {
				char high = (char) ((char) (value & (int) (-2107557379L ^ -2107557390L))
						<< (int) (1803637765L ^ 1803637769L));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (int) (-1505316860L ^ -1505316805L))
						<< (int) (-1409845054L ^ -1409845052L));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) (1544520825L ^ 1544520774L)));
				chars[count++] = combined;
			}
			index++;
			if (checksDisabled) {
				throw null;
			}
		}
		// Only the first count chars are used, since multi-byte groups yield fewer chars than
		// bytes.
		return new String(chars, (int) (-419632303L ^ -419632303L), count);
	}

	/**
	 * T is inferred as RuntimeException at call sites, so checked throwables leave undeclared; the
	 * return type lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static String nameText(int index, long key) {
		// Cell 0 holds the name text's call site; the first call builds it through the bootstrap
		// handle, or stores the LinkageError so each later call rethrows it.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long)String type, which the argument types and the
			// String cast supply.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 holds the bootstrap handle; reflective failures are stored as matching linkage
		// errors.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WhitelistCommand.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		// Matches the bootstrap method's (Lookup, String, MethodType)CallSite signature.
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringType() {
		// Type shared by every text call site and by the key and index passed to it.
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String describeText(int index, long key) {
		// Cell 2 holds the description text's call site, linked as in nameText.
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle decodeConstantHandle() {
		// Cell 3 holds the handle that bootstrap collects arguments into.
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, MethodHandles.lookup().findStatic(WhitelistCommand.class, "", decodeConstantType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(3, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType decodeConstantType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String usageText(int index, long key) {
		// Cell 6 holds the usage text's call site.
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String feedbackText(int index, long key) {
		// Cell 5 holds the feedback text's call site.
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String failureText(int index, long key) {
		// Cell 4 holds the failure text's call site.
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Holds lazily linked call sites and method handles, or the error met while linking them.
	private static final class Linkage {
		/**
		 * Seven slots: cells 0, 2, 4, 5 and 6 hold text call sites, 1 the bootstrap handle and 3
		 * the decodeConstant handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int index, Object value, LinkageError error) {
			// Installs only into an empty slot, so threads racing on a first link all see the
			// single value that won.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			// A stored linkage error is thrown on every access, not just the first.
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				// arguments[2] is the requested type; a site whose target type differs is rejected
				// before any call.
				if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
					throw new java.lang.invoke.WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires a bootstrap taking a Lookup first and at least two parameters; the
				// result then goes through identity on the requested class, which casts it.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			// Falls back to IncompatibleClassChangeError unless the exception is one of the three
			// specific reflective kinds.
			LinkageError converted = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				converted = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				converted = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				converted = new NoSuchFieldError(e.getMessage());
			}
			// The cause is the reflective exception's own cause when present, otherwise the
			// exception itself.
			converted.initCause(e.getCause() == null ? e : e.getCause());
			return converted;
		}

		/**
		 * Same unchecked rethrow as the outer class's rethrow, used by the text lookups.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
			throw (T) error;
		}
	}
}
