/*
 * Routes resource lookups by namespace to one FallbackResourceManager per namespace, and tells
 * registered reload listeners each time the pack list is replaced. setItems clears the
 * per-namespace map and the namespace set, logs the pack names, adds each pack through
 * addResourcePack, then calls every listener. listEntries and openEntryFor pick the manager for
 * the identifier's namespace and throw FileNotFoundException when none exists. Strings used here,
 * such as the log prefix and the joiner separator, are DES-decrypted on demand through
 * invokedynamic-style call sites. Each site swaps its target for a constant after the first call,
 * and the linkage for each site lives in the shared CallSiteLinkage.cells slots.
 */
package app.strings;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceManager implements ServerListener, Listenable, ContentProvider {
	/**
	 * When set, each guarded point below throws a NullPointerException (throw null); it is false
	 * unless something assigns it.
	 */
	public static boolean checksOff;
	private static final Logger logger;
	/**
	 * Cache of decrypted strings, indexed like encryptedStrings; a null slot means that entry has
	 * not been decrypted yet.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Holds ReloadListener objects despite its name; setHandler appends to it and notifyListeners
	 * walks it in insertion order.
	 */
	private final List packs = Lists.newArrayList();
	/**
	 * Insertion-ordered set of every namespace seen since the last clearCaches; getNames hands out
	 * this same set, not a copy.
	 */
	private final Set domains = Sets.newLinkedHashSet();
	private static final String[] encryptedStrings;
	/**
	 * Maps a thread id to an Object array of cipher, key factory and IV, so each thread builds its
	 * own Cipher and reuses it.
	 */
	private static final Map threadCiphers;
	private final GsonRegistry settings;
	/**
	 * Class-wide long from which each caller derives its decryption argument by XOR-ing in a
	 * further constant.
	 */
	private static final long key = Bootstrap3.create(0xc867f687e877b52L ^ 0x7aa6848cc04fec14L,
			0xc6726bd3c53e35baL ^ 0xcd2d1a336bffc274L, MethodHandles.lookup().lookupClass())
			.scale(0x411b2ba4906e58d1L ^ 0x411b8a93c885b2b9L);
	/**
	 * Namespace to FallbackResourceManager; a manager is created the first time a pack names that
	 * namespace.
	 */
	private final Map domainManagers = Maps.newHashMap();
	private static final Joiner pathJoiner;

	// Decrypts the string at the derived index once, using a cipher cached per thread
	private static String decrypt(final int n, final long n2) {
		try {
			// The table index comes from n mixed with the low bits of n2, so the same string needs
			// the matching n and n2 pair.
			final int index = n ^ (int) (n2 & (0x40df996853608704L ^ 0x40df99685360f8fbL))
					^ (int) ((long) -441683683 ^ -441707237);
			if (ResourceManager.decryptedStrings[index] == null) {
				Object[] array;
				cipherSetup: {
					try {
						// The cipher set is looked up by thread id, and on a miss a fresh cipher,
						// key factory and IV are built and stored.
						final Long value = Thread.currentThread().getId();
						array = (Object[]) ResourceManager.threadCiphers.get(value);
						if (array != null) {
							break cipherSetup;
						}
						array = new Object[(int) ((long) 1968741216 ^ 1968741219)];
						array[(int) ((long) 355472804 ^ 355472804)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[(int) ((long) -2100730250 ^ -2100730249)] = SecretKeyFactory.getInstance("DES");
						array[(int) ((long) 2077236553 ^ 2077236555)] = new IvParameterSpec(
								new byte[(int) ((long) -876679643 ^ -876679635)]);
						ResourceManager.threadCiphers.put(value, array);
					} catch (Exception cause) {
						throw new RuntimeException("", cause);
					}
					// Reached only when a new cipher set was just built, because the labeled break
					// skips this check on a cache hit.
					if (checksOff) {
						throw null;
					}
				}
				// The DES key bytes are cut from n2: the first byte by one unsigned right shift,
				// the rest by shifting left by a multiple of the loop index and then unsigned
				// right.
				final byte[] array2 = new byte[(int) ((long) -344703430 ^ -344703438)];
				array2[(int) ((long) -668938531 ^ -668938531)] = (byte) (int) (n2 >>> (int) ((long) -19960920
						^ -19960944));
				for (int n3 = (int) ((long) 1959602906 ^ 1959602907); n3 < (int) ((long) 1654270675
						^ 1654270683); ++n3) {
					array2[n3] = (byte) (int) (n2 << n3 * (int) ((long) -1113213708 ^ -1113213700)
							>>> (int) ((long) -236338924 ^ -236338900));
					if (checksOff) {
						throw null;
					}
				}
				// The cached cipher is re-initialised with a key derived from n2 on every miss, so
				// one thread's cipher serves strings under different keys.
				final DESKeySpec desKeySpec = new DESKeySpec(array2);
				final SecretKey generateSecret = ((SecretKeyFactory) array[(int) ((long) 1298211853 ^ 1298211852)])
						.generateSecret(desKeySpec);
				((Cipher) array[(int) ((long) 1796100906 ^ 1796100906)]).init(
						(int) ((long) -2053918392 ^ -2053918390), generateSecret,
						(IvParameterSpec) array[(int) ((long) -1792620629 ^ -1792620631)]);
				// ISO-8859-1 maps each char to one byte, so the stored ciphertext chars must all
				// fit in a single byte.
				final byte[] bytes = ResourceManager.encryptedStrings[index].getBytes("ISO-8859-1");
				ResourceManager.decryptedStrings[index] = bytesToString(
						((Cipher) array[(int) ((long) -1434342608 ^ -1434342608)]).doFinal(bytes));
			}
			// Any failure, including a bad padding or key, escapes unchecked through sneakyThrow.
			return ResourceManager.decryptedStrings[index];
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public ResourceManager(final GsonRegistry settings) {
		this.settings = settings;
	}

	/**
	 * Drops only the namespace state; the listener list in packs is kept across reloads.
	 */
	private void clearCaches() {
		this.domainManagers.clear();
		this.domains.clear();
	}

	/**
	 * Registers the pack under each namespace it reports, so a pack with several namespaces ends
	 * up in several managers.
	 */
	public void addResourcePack(final ResourcePack ResourcePack) {
		try {
			final Iterator iterator = ResourcePack.getNamespaces().iterator();
			while (iterator.hasNext()) {
				final String str = (String) iterator.next();
				this.domains.add(str);
				// The manager is created lazily, and packs are added in call order, which sets
				// their order inside each namespace's manager.
				FallbackResourceManager value = (FallbackResourceManager) this.domainManagers.get(str);
				if (value == null) {
					if (checksOff) {
						throw null;
					}
					value = new FallbackResourceManager(this.settings);
					this.domainManagers.put(str, value);
				}
				value.addResourcePack(ResourcePack);
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@Override
	public List listEntries(final ResourceIdentifier identifier) throws IOException {
		try {
			// A namespace with no manager falls through to FileNotFoundException carrying the
			// identifier's text.
			final ContentProvider provider = (ContentProvider) this.domainManagers.get(identifier.getNamespace());
			try {
				if (provider != null) {
					return provider.listEntries(identifier);
				}
			} catch (IOException ex) {
				// IOException from the manager is rethrown unchanged; the outer catch passes
				// everything through sneakyThrow as well.
				throw passException(ex);
			}
			throw new FileNotFoundException(identifier.toString());
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Listeners are called in registration order with this manager as the argument.
	 */
	private void notifyListeners() {
		for (final ReloadListener reloadListener : (List<ReloadListener>) this.packs) {
			reloadListener.onReload(this);
			if (ResourceManager.checksOff) {
				throw null;
			}
		}
	}

	/**
	 * Returns its argument unchanged, so callers throw the original exception.
	 */
	private static Exception passException(final Exception ex) {
		return ex;
	}

	@Override
	public void setHandler(final ReloadListener ReloadListener) {
		// The new listener is stored for later reloads and also called at once, so it sees the
		// current state without waiting for setItems.
		this.packs.add(ReloadListener);
		ReloadListener.onReload(this);
	}

	/**
	 * The steps run in a fixed order: clear, log, add the packs in list order, then notify, so
	 * listeners see only the new packs.
	 */
	public void setItems(final List list) {
		try {
			final long mixedKey = ResourceManager.key ^ (0x953fbde59eb7fdbeL ^ 0x953fd02374a16295L);
			this.clearCaches();
			// The log line is a decrypted prefix followed by each pack's getName2 value, joined by
			// pathJoiner; transform is lazy, so names are read during the join.
			ResourceManager.logger.info(
					decryptCallSiteCached((int) ((long) -309704056 ^ -309695193),
							0x591047452611542eL ^ 0xda9d7c0031b86c2L ^ mixedKey) + pathJoiner.join(Iterables
							.transform(list, new Function() {
								public String getPackName(final ResourcePack ResourcePack) {
									return ResourcePack.getName2();
								}

								@Override
								public Object apply(final Object o) {
									return this.getPackName((ResourcePack) o);
								}
							})));
			for (final ResourcePack ResourcePack : (List<ResourcePack>) list) {
				this.addResourcePack(ResourcePack);
			}
			this.notifyListeners();
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Callers get the live set, so its contents change when setItems runs.
	 */
	@Override
	public Set getNames() {
		return this.domains;
	}

	@Override
	public ResourceSource2 openEntryFor(final ResourceIdentifier identifier) throws IOException {
		try {
			// The lookup works the same way as listEntries: dispatch by namespace,
			// FileNotFoundException when none is found.
			final ContentProvider provider = (ContentProvider) this.domainManagers.get(identifier.getNamespace());
			try {
				if (provider != null) {
					return provider.openEntryFor(identifier);
				}
			} catch (IOException ex) {
				throw passException(ex);
			}
			throw new FileNotFoundException(identifier.toString());
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	// Links a mutable call site whose target resolves the string through bootstrapString
	private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s,
			final MethodType type) {
		// The site starts with the caller's type; its first target collects the call's arguments
		// into an Object array and prepends lookup, site and name.
		final MutableCallSite site = new MutableCallSite(type);
		try {
			final MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			final Object[] leading = new Object[(int) ((long) -330553314 ^ -330553315)];
			leading[(int) ((long) -1913623003 ^ -1913623003)] = lookup;
			leading[(int) ((long) -1219522716 ^ -1219522715)] = site;
			leading[(int) ((long) 449745606 ^ 449745604)] = s;
			// explicitCastArguments adapts the Object result of bootstrapString to the String
			// return in type, so invokeExact callers match.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) -1870735984 ^ -1870735984), leading), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
					.append(type.toString()).toString(), e);
		}
		if (checksOff) {
			throw null;
		}
		return site;
	}

	/**
	 * The lookup of the call-site bootstrap method is cached in cell 1; a failure is stored too
	 * and rethrown on every later get.
	 */
	private static MethodHandle callSiteBootstrapHandle() {
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
		if (callSiteLinkage == null) {
			try {
				callSiteLinkage = CallSiteLinkage.store(1,
						MethodHandles.lookup().findStatic(ResourceManager.class, "", callSiteBootstrapType()),
						null);
			} catch (ReflectiveOperationException exception) {
				// A reflective failure is turned into the matching LinkageError so it can be
				// stored and rethrown as an Error.
				callSiteLinkage = CallSiteLinkage.store(1, null, CallSiteLinkage.toError(exception));
			} catch (LinkageError linkageError) {
				callSiteLinkage = CallSiteLinkage.store(1, null, linkageError);
			}
		}
		return (MethodHandle) callSiteLinkage.get();
	}

	/**
	 * Signature for a call-site bootstrap method: Lookup, name and MethodType in, CallSite out.
	 */
	private static MethodType callSiteBootstrapType() {
		final Class<?>[] parameterArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameterArray);
	}

	/**
	 * Shape of every decrypting call site: an int and a long in, a String out.
	 */
	private static MethodType decryptType() {
		final Class<?>[] parameterArray = {int.class, long.class};
		return MethodType.methodType(String.class, parameterArray);
	}

	/**
	 * Works like callSiteBootstrapHandle but uses cell 2 and the string bootstrap signature.
	 */
	private static MethodHandle stringBootstrapHandle() {
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
		if (callSiteLinkage == null) {
			try {
				callSiteLinkage = CallSiteLinkage.store(2,
						MethodHandles.lookup().findStatic(ResourceManager.class, "", stringBootstrapType()),
						null);
			} catch (ReflectiveOperationException exception) {
				callSiteLinkage = CallSiteLinkage.store(2, null, CallSiteLinkage.toError(exception));
			} catch (LinkageError linkageError) {
				callSiteLinkage = CallSiteLinkage.store(2, null, linkageError);
			}
		}
		return (MethodHandle) callSiteLinkage.get();
	}

	private static MethodType stringBootstrapType() {
		final Class<?>[] parameterArray = {MethodHandles.Lookup.class, MutableCallSite.class, String.class,
				Object[].class};
		return MethodType.methodType(Object.class, parameterArray);
	}

	// Resolves the string once, then rebinds the call site to a constant
	private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite,
			final String s, final Object[] array) {
		// The collected arguments hold the call's int and long in their original order.
		final String decrypt = decrypt(((Integer) array[(int) ((long) 1496871885 ^ 1496871885)]).intValue(),
				((Long) array[(int) ((long) -1741490503 ^ -1741490504)]).longValue());
		final MethodHandle constant = MethodHandles.constant(String.class, decrypt);
		final Class[] parameterArray = new Class[(int) ((long) -1970401419 ^ -1970401417)];
		parameterArray[(int) ((long) 2124275940 ^ 2124275940)] = int.class;
		parameterArray[(int) ((long) -941409927 ^ -941409928)] = long.class;
		// Dropping the int and long parameters keeps the site's type unchanged while later calls
		// return the constant without decrypting.
		mutableCallSite.setTarget(
				MethodHandles.dropArguments(constant, (int) ((long) -1416474155 ^ -1416474155), parameterArray));
		return decrypt;
	}

	static {
		try {
			// The static block sets up encryptedStrings, decryptedStrings and threadCiphers before
			// it calls decryptCallSite, because decrypt reads all three.
			final long mixedKey = ResourceManager.key ^ (0xbfef1551cf03c5caL ^ 0xbfef73ade1e60fdeL);
			threadCiphers = new HashMap<>((int) ((long) -1352524887 ^ -1352524892));
			final Cipher value;
			final Cipher instance = value = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int n = (int) ((long) -302440336 ^ -302440334);
			final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
			// The key bytes are built the same way as in decrypt, here from this block's mixedKey.
			final byte[] key = new byte[(int) ((long) -1301341775 ^ -1301341767)];
			key[(int) ((long) 855352032 ^ 855352032)] = (byte) (int) (mixedKey >>> (int) ((long) -838625450
					^ -838625426));
			for (int i = (int) ((long) 929037866 ^ 929037867); i < (int) ((long) -1394763374
					^ -1394763366); ++i) {
				key[i] = (byte) (int) (mixedKey << i * (int) ((long) -586905115 ^ -586905107)
						>>> (int) ((long) 2118010874 ^ 2118010818));
				if (checksOff) {
					throw null;
				}
			}
			value.init(n, instance2.generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(new byte[(int) ((long) 938975204 ^ 938975212)]));
			// The packed table holds encrypted chunks, each followed by the length of the next one
			final String[] strings = new String[(int) ((long) 825413290 ^ 825413288)];
			int count = (int) ((long) 2034312817 ^ 2034312817);
			final String packed = "";
			final int packedLength = "".length();
			int chunkLength = (int) ((long) -1698789099 ^ -1698789115);
			int offset = (int) ((long) -1081511687 ^ 1081511686);
			// Each pass skips one char, decrypts the next chunkLength chars, then reads the
			// following chunk's length from the char at the new offset.
			while (true) {
				offset++;
				final String chunk = packed.substring(offset, offset + chunkLength);
				if (checksOff) {
					throw null;
				}
				// Interning makes equal decoded strings share one instance.
				final String decoded = bytesToString(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (checksOff) {
					throw null;
				}
				strings[count++] = decoded;
				// The loop stops once the offset reaches or passes the table's length, so the
				// final chunk needs no trailing length char.
				if ((offset += chunkLength) >= packedLength) {
					break;
				}
				chunkLength = packed.charAt(offset);
				if (checksOff) {
					throw null;
				}
			}
			// Entries here are still ciphertext in decrypt's per-entry scheme; decryptedStrings
			// starts empty and is filled lazily.
			encryptedStrings = strings;
			decryptedStrings = new String[(int) ((long) 1913967644 ^ 1913967646)];
			if (checksOff) {
				throw null;
			}
			logger = LogManager.getLogger();
			// The separator is fetched through call site 0, so this is the first use of the
			// call-site path.
			pathJoiner = Joiner.on(decryptCallSite((int) ((long) -769372315 ^ -769371148),
					0xc8a5a45961f36d5fL ^ 0xb6b448d34664d1b3L ^ mixedKey));
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * The unchecked generic cast lets checked exceptions leave methods that do not declare them;
	 * the return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Call site 0 is built once through makeSite and kept in cell 0; the first invocation decrypts
	 * and rebinds, and later ones return the constant.
	 */
	private static String decryptCallSite(final int i, final long j) {
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
		if (callSiteLinkage == null) {
			try {
				callSiteLinkage = CallSiteLinkage.store(0,
						CallSiteLinkage.makeSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "",
								decryptType()),
						null);
			} catch (LinkageError linkageError) {
				callSiteLinkage = CallSiteLinkage.store(0, null, linkageError);
			}
		}
		try {
			// invokeExact needs exactly (int, long) String, which matches decryptType.
			return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	/**
	 * Same scheme on cell 3, so its site and its cached constant are separate from call site 0's.
	 */
	private static String decryptCallSiteCached(final int i, final long j) {
		CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
		if (callSiteLinkage == null) {
			try {
				callSiteLinkage = CallSiteLinkage.store(3,
						CallSiteLinkage.makeSite(callSiteBootstrapHandle(), MethodHandles.lookup(), "",
								decryptType()),
						null);
			} catch (LinkageError linkageError) {
				callSiteLinkage = CallSiteLinkage.store(3, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t) {
			throw CallSiteLinkage.rethrow(t);
		}
	}

	// Decodes modified UTF-8 bytes into a string
	private static String bytesToString(final byte[] array) {
		// n counts the chars written; it can fall behind i because a multi-byte sequence yields
		// one char.
		int n = (int) ((long) 1908312077 ^ 1908312077);
		final int length;
		final char[] value = new char[length = array.length];
		for (int i = (int) ((long) -188423272 ^ -188423272); i < length; ++i) {
			int value2;
			// The first branch copies the masked byte as one char, the second merges it with one
			// following byte, and the third merges it with two following bytes.
			if ((value2 = (int) ((long) 1995041474 ^ 1995041341) & array[i]) < (int) ((long) -2082914754
					^ -2082914562)) {
				value[n++] = (char) value2;
				if (checksOff) {
					throw null;
				}
			} else if (value2 < (int) ((long) -1823701546 ^ -1823701706)) {
				final char value3 = (char) ((char) (value2 & (int) ((long) -703242001 ^ -703242000))
						<< (int) ((long) 1339075211 ^ 1339075213));
				// The following byte is read without a bounds check, so a two-byte lead as the
				// last byte causes an ArrayIndexOutOfBoundsException.
				++i;
				final char value4 = (char) (value3 | (char) (array[i] & (int) ((long) 1297314012 ^ 1297314019)));
				value[n++] = value4;
				if (checksOff) {
					throw null;
				}
			} else if (i < length - (int) ((long) 1340090758 ^ 1340090756)) {
				// This form is used only when two more bytes remain; otherwise the lead byte
				// produces no char.
				final char value3 = (char) ((char) (value2 & (int) ((long) -1774753047 ^ -1774753050))
						<< (int) ((long) 933590371 ^ 933590383));
				++i;
				final char value4 = (char) (value3 | (char) (array[i] & (int) ((long) 1759254223 ^ 1759254256))
						<< (int) ((long) 343971545 ^ 343971551));
				++i;
				final char value5 = (char) (value4 | (char) (array[i] & (int) ((long) 803429629 ^ 803429570)));
				value[n++] = value5;
			}
			if (checksOff) {
				throw null;
			}
		}
		// Only the first n chars are kept, dropping the unused tail of the buffer.
		return new String(value, (int) ((long) 776968604 ^ 776968604), n);
	}

	/**
	 * Holds one write-once result, a value or a LinkageError, for each lazily linked handle or
	 * call site.
	 */
	private static final class CallSiteLinkage {
		/**
		 * Slots 0 and 3 hold the two call sites; slots 1 and 2 hold the two bootstrap method
		 * handles.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * The cause is preferred when it is already a LinkageError; otherwise the exception type
		 * picks the Error subclass, and IncompatibleClassChangeError is used when none match.
		 */
		static LinkageError toError(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			IncompatibleClassChangeError exception = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				exception = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				exception = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				exception = new NoSuchFieldError(ex.getMessage());
			}
			exception.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return exception;
		}

		/**
		 * Runs a bootstrap handle, checks that it returned a CallSite whose target type equals the
		 * requested MethodType in array[2], and wraps any non-Error failure in
		 * BootstrapMethodError.
		 */
		static Object makeSite(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			} catch (Error error) {
				throw error;
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		/**
		 * compareAndSet keeps the first stored result, so when threads race each of them gets the
		 * same winning cell.
		 */
		static CallSiteLinkage store(final int n, final Object o, final LinkageError error) {
			CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, error));
			return CallSiteLinkage.cells.get(n);
		}

		/**
		 * A stored error is thrown on every access, so a failed link fails again on every use
		 * instead of being retried.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * The handle must take a Lookup first and at least two parameters; its result goes through
		 * an identity handle for the class in array[2].
		 */
		static Object makeConstant(final MethodHandle methodHandle, final Object... array) {
			try {
				if (methodHandle.type().parameterCount() < 2
						|| methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
			} catch (Error error) {
				throw error;
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		/**
		 * Uses the same unchecked generic rethrow as sneakyThrow, so invocation failures keep
		 * their original type.
		 */
		static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
			throw (T) t;
		}
	}
}
