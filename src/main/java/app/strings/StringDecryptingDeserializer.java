/*
 * Turns a JSON object into FilterOptions made of two boolean flags and a list of integer texture
 * IDs, fetching every JSON key and error text at run time from a table of DES-encrypted strings.
 * The static initializer runs a first DES pass over packed segments and stores the results in
 * encryptedStrings. decryptString later runs a second pass on one entry with a per-call key and
 * caches the result in decryptedStrings. Each decryptSiteN links its own MutableCallSite through
 * bootstrap on first use, and bootstrapConstant then rebinds that site to a constant, so the
 * cipher runs at most once per site. Linked handles and call sites are kept in the shared
 * CallSiteLinkage.cells slots.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptingDeserializer extends AbstractTextureParser {

	/**
	 * Cipher, key factory and IV objects, keyed by thread id
	 */
	private static final Map threadCipherCache;

	/**
	 * Base key for the string decryption
	 */
	private static final long key = Bootstrap3.create(
			0x1ae890f403702968L
					^ 0xb30379339382e148L,
			0x5b3382c015083475L
					^ 0x2f7907e4541dd019L,
			MethodHandles.lookup().lookupClass())
			.scale(0x32900e0938c52bb4L
					^ 0x32905ec4d5950270L);

	/**
	 * When set, the guarded code paths throw a NullPointerException
	 */
	public static boolean poisoned;
	/**
	 * Holds the first-pass plain text of each packed segment, in blob order; decryptString reads
	 * each entry back as ISO-8859-1 cipher text for a second pass.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Lazy cache indexed like encryptedStrings; a null slot means that entry has not been
	 * decrypted yet.
	 */
	private static final String[] decryptedStrings;

	static {
		// Everything, including the checked exceptions from the JCA calls and getBytes, runs
		// inside one try so that a single catch can pass any failure on.
		try {
			// Maps a boxed thread id to that thread's cipher objects; decryptString fills it on
			// first use per thread.
			threadCipherCache = new HashMap((int) ((long) 1778954633
					^ 1778954628));
			// The first-pass key is derived from the static key by a fixed XOR mask, so both
			// passes depend on the same base key.
			long seedKey = key
					^ (0xf9489f0fae54da43L
					^ 0xf94891ca6eee15d3L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1210444866
					^ -1210444868);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			// Byte zero comes from an unsigned right shift of seedKey; each later byte i shifts
			// seedKey left by i times a fixed step and then unsigned right by a fixed amount, so
			// every byte isolates a different slice of the long.
			byte[] desKeyData
					= new byte[(int) ((long) -1255021622
					^ -1255021630)];
			desKeyData[(int) ((long) -624700545
					^ -624700545)]
					= (byte) (seedKey
					>>> (int) ((long) 1633718023
					^ 1633718079));
			for (int i = (int) ((long) -1020238016
					^ -1020238015); i < (int) ((long) 465125683
					^ 465125691); i++) {
				desKeyData[i]
						= (byte) ((seedKey << (i * (int) ((long) 842414899
						^ 842414907))) >>> (int) ((long) -841440568
						^ -841440528));
				// When poisoned is set, throw null raises a NullPointerException, and the outer
				// catch passes it on unchanged; the same guard recurs throughout the class.
				if (poisoned) {
					throw null;
				}
			}
			// One init serves every segment, because doFinal returns the cipher to its initialized
			// state.
			cipher
					.init(mode, skf
									.generateSecret(new DESKeySpec(desKeyData)),
							new IvParameterSpec(new byte[(int) ((long) -1833321806
									^ -1833321798)]));

			// Two packed blobs, each a run of length-prefixed encrypted segments
			String[] tmp = new String[(int) ((long) 1425921768
					^ 1425921762)];
			int i = (int) ((long) 537556405
					^ 537556405);
			// packed is the blob being read, and each segment in it is preceded by one char that
			// gives the next segment's length.
			String packed = "";
			int packedLength = "".length();
			int segmentLength = (int) ((long) 209327612
					^ 209327572);
			// pos starts one before the first segment because the loop increments it before each
			// read.
			int pos = (int) ((long) -113017675
					^ 113017674);
			int blob = (int) ((long) 1451789252
					^ -1451789253);
			// Each pass steps over a length char, decrypts segmentLength chars, then reads the
			// char after them as the next length; at the end of a blob, blob decides whether to
			// load the next blob or stop.
			while (true) {
				pos++;
				String segment = packed.substring(pos, pos + segmentLength);
				if (poisoned) {
					throw null;
				}
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chars carry
				// the raw cipher bytes; intern makes equal plain texts share one String.
				String plainText = bytesToString(
						cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
				tmp[i++] = plainText;
				// Adding segmentLength lands pos on the next length char, which the following
				// pos++ then steps over.
				if ((pos += segmentLength) < packedLength) {
					segmentLength = packed.charAt(pos);
					if (poisoned) {
						throw null;
					}
					continue;
				}
				// The reset below sets blob to zero (a value XORed with itself), so reaching the
				// end of the second blob breaks the loop.
				if (blob == 0) {
					break;
				}
				packed = "";
				packedLength = "".length();
				segmentLength = (int) ((long) -1196580911
						^ -1196580871);
				pos = (int) ((long) -1342793865
						^ 1342793864);
				blob = (int) ((long) 1703867574
						^ 1703867574);
			}
			// The array is published to the final field only after every segment has decrypted.
			encryptedStrings = tmp;
			decryptedStrings = new String[(int) ((long) -642388976
					^ -642388966)];
			if (poisoned) {
				throw null;
			}
		}
		catch (Throwable t) {
			// rethrow lets checked exceptions escape the initializer unwrapped by the compiler;
			// the JVM then reports any non-Error as ExceptionInInitializerError.
			throw rethrow(t);
		}
	}


	private static RuntimeException passThrough(RuntimeException sx) {
		return sx;
	}


	/**
	 * Each lead byte, masked to an unsigned value, picks one of three forms by comparing it
	 * against two thresholds: below the first it becomes one char, below the second it is combined
	 * with one following byte, otherwise with the two following bytes.
	 */
	private static String bytesToString(byte[] bytes) {
		int offset = (int) ((long) 1008092353
				^ 1008092353);
		// bytes.length chars are always enough, because every char consumes at least one byte.
		char[] decodedChars = new char[bytes.length];
		for (int byteOffset = (int) ((long) 1247964107
				^ 1247964107); byteOffset < bytes.length; byteOffset++) {
			int character = (int) ((long) 359132077
					^ 359131986)
					& bytes[byteOffset];
			if (character < (int) ((long) 767160402
					^ 767160466)) {
				decodedChars[offset++] = (char) character;
				if (poisoned) {
					throw null;
				}
			}
			else if (character < (int) ((long) 502372338
					^ 502372114)) {
				// The lead byte's low bits form the high part of the char, and ++byteOffset
				// consumes the second byte so the loop does not read it again as a lead.
				decodedChars[offset++]
						= (char) (((char) ((character & (int) ((long) 2079338124
						^ 2079338131)) << (int) ((long) 2037058433
						^ 2037058439)))
						| (bytes[(++byteOffset)]
						& (int) ((long) 20423417
						^ 20423366)));
				if (poisoned) {
					throw null;
				}
			}
			else if (byteOffset < bytes.length
					- (int) ((long) -50050861
					^ -50050863)) {
				// This form is only taken when the guard on the remaining length holds; if it
				// fails, that lead byte adds no char.
				decodedChars[offset++]
						= (char) (((char) ((character & (int) ((long) -1325055546
						^ -1325055543)) << (int) ((long) 576674720
						^ 576674732)))
						| (((char) ((bytes[(++byteOffset)]
						& (int) ((long) 1293201917
						^ 1293201858)) << (int) ((long) -707843046
						^ -707843044)))
						| (bytes[(++byteOffset)]
						& (int) ((long) 664500178
						^ 664500205))));
			}
			if (poisoned) {
				throw null;
			}
		}
		// Only the first offset chars were written, so the unused tail of the array is dropped.
		return new String(decodedChars, (int) ((long) 1421394768
				^ 1421394768), offset);
	}


	/**
	 * Both flags default to false (a value XORed with itself is zero), and getAsJsonObject throws
	 * IllegalStateException when el is not an object.
	 */
	public FilterOptions parseSettings(JsonElement el, Type type, JsonDeserializationContext context) {
		// Every decryptSite call in this method gets a call key of its own constant XORed with
		// seedKey, so each string's DES key depends on the static key.
		long seedKey = key
				^ (0x476f5e84368b3a21L
				^ 0x476f65128b8d9c3bL);
		JsonObject parent = el.getAsJsonObject();
		// stage is copied into i and chooses between the two paths below.
		int stage = Flags.current();
		boolean wantAllColors = JsonFields.getBooleanOr(parent, decryptSite0((int) ((long) -1305324387 ^ -1305345801), 0xace67ca7e115515dL
				^ 0xa2fdd69e4297ff67L
				^ seedKey), (int) ((long) 2010054882
				^ 2010054882) != 0);
		boolean includeUnknowns = JsonFields.getBooleanOr(parent, decryptSite1((int) ((long) -980517128 ^ -980531983), 0xd6f0fc88a9e70734L
				^ 0xd6597e1267c64769L
				^ seedKey), (int) ((long) 835574436
				^ 835574436) != 0);
		ArrayList<Integer> textureIDs = Lists.newArrayList();
		int i = stage;
		// Every break parse jumps to the return, keeping whatever IDs were collected up to that
		// point.
		parse:
		{
			String texturesKey = decryptSite2((int) ((long) 1421614121 ^ 1421631248),
					0xd28b5558da91a0f4L
							^ 0xf66dc24ebb341998L
							^ seedKey);
			// A non-zero stage reads the array without the presence check
			if (i == 0) {
				// An absent key is not an error and gives an empty ID list.
				if (!parent.has(texturesKey)) {
					break parse;
				}
				if (poisoned) {
					throw null;
				}
			}
			try {
				if (i == 0) {
					texturesKey = decryptSite3((int) ((long) -975731792 ^ -975700117),
							0x74d818f8c7044f26L
									^ 0x473dd0939d649acL
									^ seedKey);
				}
				// Gson casts the member to JsonArray, so a member that is not an array throws
				// ClassCastException, which the catch below reports together with the member's
				// value.
				JsonArray textures = parent.getAsJsonArray(texturesKey);
				for (int i2 = (int) ((long) 1271417595
						^ 1271417595); i2 < textures.size(); i2++) {
					JsonElement element = textures
							.get(i2);
					// On the non-zero stage path, the first element leaves the block, so no IDs
					// are collected there.
					if (i != 0) {
						break parse;
					}
					boolean isPrimitive = element.isJsonPrimitive();
					if (poisoned) {
						throw null;
					}
					// Primitives go through getAsInt, so [3, "7"] yields IDs 3 and 7, while ["x"]
					// throws NumberFormatException, reported with index 0 and the element.
					if (isPrimitive) {
						try {
							textureIDs.add(Integer.valueOf(element.getAsInt()));
						}
						catch (NumberFormatException e) {
							throw new JsonParseException(decryptSite4((int) ((long) 2015807096 ^ 2015811203),
									0xf9da9d60471cbff7L
											^ 0xe7b690814cc0d552L
											^ seedKey) + i2
									+ decryptSite5((int) ((long) -1707160389 ^ -1707164166),
									0xf3da776f8e0991f1L
											^ 0x8d246035d12f1ae7L
											^ seedKey) + element, e);
						}
						if (poisoned) {
							throw null;
						}
					}
					else if (element.isJsonObject()) {
						throw new JsonParseException(decryptSite6((int) ((long) 1679870807 ^ 1679877625),
								0x5dce6ed2d2da7926L
										^ 0x2d5a2b65b23f2ddaL
										^ seedKey) + i2
								+ decryptSite7((int) ((long) -956436413 ^ -956437590),
								0x76e974df0e4ede36L
										^ 0x7d84cea97e06bf80L
										^ seedKey) + element);
					}
				}
				if (poisoned) {
					throw null;
				}
			}
			catch (ClassCastException e) {
				throw new JsonParseException(decryptSite8((int) ((long) -1995727393 ^ -1995719016),
						0x35a1d7c9269b02bbL
								^ 0x1012a27b86cf5baaL
								^ seedKey)
						+ parent.get(decryptSite9((int) ((long) -968513297 ^ -968502220),
						0xb5172cdab944ff89L
								^ 0xc5bce92b4796f903L
								^ seedKey)), e);
			}
		}
		return new FilterOptions(
				wantAllColors,
				includeUnknowns,
				textureIDs

		);
	}


	/**
	 * Builds the call site that each decryptSiteN invokes, and leaves it for bootstrapConstant to
	 * rebind on first use.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup callerClass, String dynMethodName,
									  MethodType dynMethodType) {
		MutableCallSite mutableCallSite = new MutableCallSite(dynMethodType);
		try {
			// asCollector gathers the site's arguments into an Object[]; inserting the lookup, the
			// site and the name in front leaves only those collected arguments open.
			MethodHandle mutableCallSiteTarget = bootstrapConstantHandle()
					.asCollector(Object[].class, dynMethodType.parameterCount());
			// explicitCastArguments adapts the handle to the (int, long) String site type by
			// boxing both arguments into the array and casting the Object result to String.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(mutableCallSiteTarget, (int) ((long) -1612121326 ^ -1612121326),
							new Object[]{callerClass,
									mutableCallSite, (Object) dynMethodName}),
					dynMethodType
			));

		}
		catch (Exception e) {
			// Any failure while building the handles is wrapped with the site's name and type in
			// the message.
			throw new RuntimeException(
					"" + ""
							+ dynMethodName + ""
							+ dynMethodType.toString(
					), e);
		}
		if (poisoned) {
			throw null;
		}
		return mutableCallSite;
	}


	/**
	 * The table index comes from callID XORed with the masked low bits of callKey and a fixed
	 * constant, so callID alone does not select the entry.
	 */
	private static String decryptString(int callID, long callKey) {
		try {
			int decryptedStringID = callID
					^ (int) (callKey
					& (0xe852c1fabf96fa58L
					^ 0xe852c1fabf9685a7L))
					^ (int) ((long) 1949879953
					^ 1949868094);
			// On a cache hit the cipher is never touched.
			if (decryptedStrings[decryptedStringID] == null) {
				Thread currentThread = Thread.currentThread();
				long threadId = currentThread.getId();
				// A Cipher keeps state between init and doFinal, so each thread keeps its own set
				// of cipher objects, looked up by its id boxed to a Long.
				Object[] cipherData = (Object[]) threadCipherCache.get(threadId);
				if (cipherData == null) {
					try {
						cipherData = new Object[(int) ((long) -375732636 ^ -375732633)];
						// Cipher, key factory and IV for this thread
						cipherData[(int) ((long) 471306340
								^ 471306340)]
								= Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherData[(int) ((long) -942289739
								^ -942289740)]
								= SecretKeyFactory.getInstance("DES");
						cipherData[(int) ((long) 11236830
								^ 11236828)]
								= new IvParameterSpec(new byte[(int) ((long) -1140107718
								^ -1140107726)]);
						threadCipherCache.put(threadId, cipherData);
					}
					catch (Exception e) {
						throw new RuntimeException(
								"" + "", e);
					}
					if (poisoned) {
						throw null;
					}
				}

				// Same byte layout as the static initializer, but taken from callKey, so each
				// string is decrypted with its own DES key.
				byte[] desKeyData = new byte[(int) ((long) 537642618
						^ 537642610)];
				desKeyData[(int) ((long) -208288304
						^ -208288304)]
						= (byte) (callKey
						>>> (int) ((long) 1498373838
						^ 1498373878));
				for (int i = (int) ((long) 1361646472
						^ 1361646473); i < (int) ((long) 1885253342
						^ 1885253334); i++) {
					desKeyData[i]
							= (byte) ((callKey << (i * (int) ((long) -1579699928
							^ -1579699936))) >>> (int) ((long) -948693402
							^ -948693410));
					if (poisoned) {
						throw null;
					}
				}
				DESKeySpec dks = new DESKeySpec(desKeyData);
				// On every cache miss the key is rebuilt and this thread's cipher is initialized
				// again, which replaces any earlier init.
				SecretKey key = ((SecretKeyFactory) cipherData[(int) ((long) -882989688
						^ -882989687)]).generateSecret(dks);
				((Cipher) cipherData[(int) ((long) 782843692
						^ 782843692)]).init((int) ((long) 1460495214
						^ 1460495212), key, (IvParameterSpec) cipherData[(int) ((long) -1815562229
						^ -1815562231)]);
				// The stored first-pass text is turned back into bytes one-to-one before the
				// second decryption.
				byte[] encryptedTextBytes = encryptedStrings[decryptedStringID].getBytes("ISO-8859-1");
				decryptedStrings[decryptedStringID]
						= bytesToString(
						((Cipher) cipherData[(int) ((long) -329794142
								^ -329794142)]).doFinal(encryptedTextBytes));
			}
			return decryptedStrings[decryptedStringID];
		}
		catch (Throwable t) {
			// Failures from the cipher or the table lookup leave the method unwrapped, through the
			// same rethrow trick used elsewhere.
			throw rethrow(t);
		}
	}


	/**
	 * Gson's entry point; it forwards the call unchanged to parseSettings.
	 */
	public Object deserialize(JsonElement arg0, Type arg1, JsonDeserializationContext arg2) throws JsonParseException {
		return parseSettings(arg0, arg1, arg2);
	}


	/**
	 * Runs on a site's first call: it unboxes the id and key that the collector put into args,
	 * decrypts the string and returns it for this call.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup callerClass,
											MutableCallSite mutableCallSite, String dynMethodName, Object[] args) {
		int callID = (int) args[(int) ((long) 961005847
				^ 961005847)];
		long callKey = (long) args[(int) ((long) -195058988
				^ -195058987)];
		Object value = decryptString(callID, callKey);
		// The replacement target ignores its (int, long) arguments, so a site returns the same
		// string on every later call; each site must therefore always be called with the same id
		// and key.
		MethodHandle target = MethodHandles.constant(String.class, value);
		target = MethodHandles.dropArguments(target, (int) ((long) 2043674324
				^ 2043674324), new Class[]{int.class, long.class});
		mutableCallSite.setTarget(target);
		return value;
	}


	/**
	 * The key here is the static key under its own XOR mask, passed through call site 10.
	 */
	@Override
	public String getName() {
		return decryptSite10((int) ((long) 138646268 ^ 138642394),
				0xbe0013f5cad51accL
						^ 0xf794f1bb29a11969L
						^ (key
						^ (0xa2d6c1d735d758d9L
						^ 0xa2d6950822e31613L)));
	}


	/**
	 * The unchecked cast to T lets any Throwable leave without a throws clause; callers write
	 * throw rethrow(t) so the compiler sees a throw, even though this method never returns
	 * normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T) x;
	}


	/**
	 * Slot 0 holds this site; the first caller links it through bootstrap, and a LinkageError is
	 * stored so that every later call rethrows that same error.
	 */
	private static String decryptSite0(int id, long key1) {
		final int cellIndex = 0;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String type, which CallSiteLinkage.site has
			// already checked against decryptType.
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			// The exception from the target passes on unchanged, checked ones included.
			throw CallSiteLinkage.pass(t);
		}
	}


	/**
	 * Every site shares this handle through slot 1; a failed lookup is stored as the matching
	 * LinkageError by failure.
	 */
	private static MethodHandle bootstrapHandle() {
		final int cellIndex = 1;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						MethodHandles.lookup().findStatic(StringDecryptingDeserializer.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, CallSiteLinkage.failure(e));
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}


	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class,
				MethodType.class});
	}


	private static MethodType decryptType() {
		return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
	}


	/**
	 * Same pattern as decryptSite0 on slot 2; having its own call site means it caches its own
	 * constant.
	 */
	private static String decryptSite1(int id, long key1) {
		final int cellIndex = 2;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite2(int id, long key1) {
		final int cellIndex = 3;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite3(int id, long key1) {
		final int cellIndex = 4;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite4(int id, long key1) {
		final int cellIndex = 5;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite5(int id, long key1) {
		final int cellIndex = 6;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite6(int id, long key1) {
		final int cellIndex = 7;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite7(int id, long key1) {
		final int cellIndex = 8;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite8(int id, long key1) {
		final int cellIndex = 9;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	private static String decryptSite9(int id, long key1) {
		final int cellIndex = 10;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	/**
	 * Slot 11 caches the handle to the method that bootstrap places behind each site before its
	 * first call.
	 */
	private static MethodHandle bootstrapConstantHandle() {
		final int cellIndex = 11;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						MethodHandles.lookup().findStatic(StringDecryptingDeserializer.class, "", constantType()), null);
			}
			catch (ReflectiveOperationException e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, CallSiteLinkage.failure(e));
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}


	/**
	 * Must match bootstrapConstant's parameters, because bootstrap collects trailing arguments
	 * into the last Object[] parameter.
	 */
	private static MethodType constantType() {
		return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class,
				String.class, Object[].class});
	}


	private static String decryptSite10(int id, long key1) {
		final int cellIndex = 12;
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(cellIndex);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(cellIndex,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError e) {
				linkage = CallSiteLinkage.keep(cellIndex, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key1);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}


	/**
	 * Its 13 cells hold the 11 call sites (slots 0, 2 to 10 and 12) and the two bootstrap handles
	 * (slots 1 and 11).
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells =
				new AtomicReferenceArray<CallSiteLinkage>(13);
		final Object value;
		final LinkageError error;


		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}


		static CallSiteLinkage keep(final int cellIndex,
									final Object value,
									final LinkageError error) {
			// The first compareAndSet on a slot wins; a racing thread's result is discarded and it
			// reads back the stored one, so all callers see one value or error per slot.
			cells.compareAndSet(cellIndex,
					null, new CallSiteLinkage(value, error));
			return cells.get(cellIndex);
		}


		/**
		 * A stored error is thrown again on every call, so a slot that failed to link fails the
		 * same way each time.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}


		/**
		 * Requires the handle to take a Lookup first and at least two parameters, invokes it with
		 * args, then passes the result through an identity handle of the class in args[2], which
		 * converts the result to that type.
		 */
		static Object constant(MethodHandle handle, Object... args) {
			try {
				if (handle.type().parameterCount() < 2 ||
						handle.type().parameterType(0)
								!= MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				final Class<?> primitiveType = (Class<?>) args[2];
				final MethodHandle identity =
						MethodHandles.identity(primitiveType);
				Object value = handle
						.invokeWithArguments(args);
				return identity.invoke(value);
			}
			catch (final Error bme) {
				throw bme;
			}
			catch (final Throwable ex) {
				throw new BootstrapMethodError(ex);
			}
		}


		/**
		 * Invokes the bootstrap with the lookup, name and type, and accepts the result only if it
		 * is a CallSite whose target type equals the requested type; Errors pass through and
		 * anything else is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				final Object value = bootstrap.invokeWithArguments(args);
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				final CallSite site = (CallSite) value;
				if (!site.getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return value;
			}
			catch (Error x) {
				throw x;
			}
			catch (Throwable x) {
				throw new BootstrapMethodError(x);
			}
		}


		/**
		 * A LinkageError cause is returned as is; otherwise the exception kind picks
		 * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or IncompatibleClassChangeError,
		 * with the original cause attached.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError lerr = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException)
				lerr = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException)
				lerr = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException)
				lerr = new NoSuchFieldError(ex.getMessage());
			lerr.initCause(ex.getCause() != null ? ex.getCause() : ex);
			return lerr;
		}


		/**
		 * Uses the same unchecked cast as rethrow, so checked exceptions from invokeExact reach
		 * the caller unwrapped.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			@SuppressWarnings("unchecked")
			final T t2 = (T) t;
			throw t2;
		}

	}

}
