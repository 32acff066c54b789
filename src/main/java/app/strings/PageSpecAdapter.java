/*
 * Converts TextureAnimation objects to and from Gson JSON trees, with readPageSpec and
 * writePageSpec doing the work behind deserialize and serialize. Every member name and error
 * message comes from a decodeSite method. Each decodeSite method owns one mutable call site, which
 * bootstrap first aims at resolveConstant; resolveConstant calls decodeString and then rebinds the
 * site to the resulting string as a constant. decodeString DES-decrypts an entry of encodedStrings
 * with a key built from the caller's long, caches the result in decodedCache and keeps one set of
 * cipher objects per thread. The static initializer must fill encodedStrings before any of this
 * runs, and CallSiteLinkage keeps each linked handle or call site, or its linking error, in one
 * cell for reuse.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

import org.apache.commons.lang3.Validate;

/**
 * Instances hold no state of their own, since every field is static, so one adapter object can
 * serve any number of calls.
 */
public class PageSpecAdapter extends AbstractTextureParser implements JsonSerializer {

	/**
	 * Filled once by the static initializer with 23 entries. Each entry is cipher text that
	 * decodeString decrypts again with the key its caller passes, read back as ISO-8859-1 so that
	 * every char maps to exactly one byte.
	 */
	private static final String[] encodedStrings;

	// Never set; every check on it throws when it is.
	public static boolean trap;

	/**
	 * Maps a thread id to its cipher objects: slot 0 is a Cipher, slot 1 a SecretKeyFactory and
	 * slot 2 an IvParameterSpec. decodeString creates them on a thread's first cache miss, so each
	 * thread re-initializes only its own Cipher.
	 */
	private static final Map<Long, Object[]> threadCipherState;

	/**
	 * Plaintext cache parallel to encodedStrings. A null slot means the string is not decoded yet,
	 * and a filled slot is returned without touching any cipher.
	 */
	private static final String[] decodedCache;

	// Base of the keys for the encrypted strings of this class.
	private static final long keySeed = Bootstrap3.of(0xd3ef125bd536bb00L ^ 0x7d6c1351ac979a46L,
			0x8e00611cfe31b857L ^ 0x1301d36e4ca644bfL, MethodHandles.lookup().lookupClass())
			.derive(0xc0201e622dbc9612L ^ 0xc020b4c669d4a7f7L);

	/**
	 * Gson calls this to read a value. The element goes straight to readPageSpec, so
	 * JsonParseException and Validate's IllegalArgumentException from there reach the caller
	 * unchanged.
	 */
	public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		return readPageSpec(element, type, context);
	}

	// Links a call site to resolveConstant, which swaps in the decoded string on first use.
	private static CallSite bootstrap(Lookup lookup, String name, MethodType methodType) {
		// The site starts with the requested type, which is (int, long) returning String for every
		// decodeSite caller. Its target is replaced twice: here with the resolving path, and later
		// in resolveConstant with a constant.
		MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			// asCollector packs the caller's two arguments into an Object[] that fills the last
			// parameter of bootstrapType, whose shape matches resolveConstant.
			MethodHandle collector = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
			// Binding the lookup, the site itself and the name in advance lets resolveConstant
			// retarget the very site it was reached through.
			MethodHandle bound = MethodHandles.insertArguments(collector, 0, new Object[] { lookup, mutableCallSite, name });
			// explicitCastArguments boxes the int and the long and casts the Object result back to
			// String, so the target's type equals methodType exactly; CallSiteLinkage.site rejects
			// any mismatch.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(bound, methodType));
		} catch (Exception e) {
			// On failure, the name and the method type are joined into the message of a
			// RuntimeException that wraps the cause.
			StringBuilder message = new StringBuilder();
			message.append("");
			message.append("");
			message.append(name);
			message.append("");
			message.append(methodType.toString());
			throw new RuntimeException(message.toString(), e);
		}
		if (trap)
			throw null;
		return mutableCallSite;
	}

	/**
	 * Returns its argument unchanged. Callers write throw unwrapRuntime(e), so each catch that
	 * uses it rethrows the same exception object.
	 */
	private static RuntimeException unwrapRuntime(RuntimeException e) {
		return e;
	}

	static {
		// Anything thrown here, checked or not, leaves through rethrow unchanged, so a failing
		// cipher setup stops class initialization before decodeString can run.
		try {
			// Initial capacity is 13; decodeString adds one entry for each thread that decodes a
			// string.
			threadCipherState = new HashMap<>(13);
			// The key for this pass is keySeed masked with a fixed constant, derived the same way
			// as each method's key.
			long key = keySeed ^ (0xe21437cb79afbfa2L ^ 0xe2145d3b2990fef6L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// The 64-bit key is split big-endian into 8 DES key bytes, with byte i equal to (key
			// << 8*i) >>> 56. For key 0x0102030405060708 the bytes are 01 02 03 04 05 06 07 08.
			keyBytes[0] = (byte) (int) (key >>> 56);
			for (int index = 1; index < 8; index++) {
				keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
				if (trap)
					throw null;
			}
			// One cipher with one key serves the whole pass. Each doFinal returns the cipher to
			// its initialized state, ready for the next entry with the same key and IV.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// The size of 23 fixes how many entries the data may hold in total; a 24th entry would
			// overflow the array.
			String[] strings = new String[23];
			int count = 0;
			// The data comes in two chunks; the first entry of each is 16 chars long,
			// every further entry is preceded by its length as a char.
			String data = "";
			int dataLength = data.length();
			// The first entry of a chunk has no length prefix, so its length is fixed at 16.
			int entryLength = 16;
			// Starting at -1 lets the offset++ at the top of the loop land on 0 for the first
			// entry and step past the length char before every later entry.
			int offset = -1;
			boolean secondChunk = false;
			while (true) {
				offset++;
				// Worked trace: the first entry covers chars 0 to 15. The offset then becomes 16,
				// and the char there gives the next length, say 24. The next pass moves the offset
				// to 17 and takes chars 17 to 40.
				String entry = data.substring(offset, offset + entryLength);
				if (trap)
					throw null;
				// Each entry is decrypted and its UTF-8 style bytes turned into chars, producing
				// the inner cipher text that decodeString later decrypts again. intern lets equal
				// entries share one String.
				strings[count++] = decodeUtf8(cipher.doFinal(entry.getBytes("ISO-8859-1"))).intern();
				// Landing exactly on the end of a chunk falls through; otherwise the char at the
				// new offset is the next entry's length.
				if ((offset += entryLength) < dataLength) {
					entryLength = data.charAt(offset);
					continue;
				}
				// Exactly two chunks are walked, and finishing the second ends the loop.
				if (secondChunk)
					break;
				// Switching to the second chunk resets the entry length and offset, so it is
				// parsed exactly like the first.
				data = "";
				dataLength = data.length();
				entryLength = 16;
				offset = -1;
				secondChunk = true;
			}
			// The field is assigned only after both chunks decode. A failure earlier leaves it
			// unassigned and the class uninitialized.
			encodedStrings = strings;
			// Same length as encodedStrings, so decodeString can use one index for both arrays.
			decodedCache = new String[23];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Writes depth always, writes width and height only when they are not -1, and writes a layer
	 * array only when there is at least one layer. That makes -1 the marker for an absent size.
	 */
	public JsonElement writePageSpec(TextureAnimation animation, Type type, JsonSerializationContext context) {
		// This is the per-method key, keySeed masked with a fixed constant. Each decodeSite call
		// passes a constant XORed with it, so the long that reaches decodeString depends on both
		// values.
		long key = keySeed ^ (0xe5aedb3b43c28d43L ^ 0xe5ae9873c5266bbbL);
		JsonObject jsonObject = new JsonObject();
		try {
			// The int and the long of each decodeSite call together pick and unlock one string.
			// Changing either number changes which string comes back or makes decryption fail.
			jsonObject.addProperty(decodeSite0(-1292586098 ^ -1292593037, 0x9f888ff8d73bf582L ^ 0xc84e75af894e4cc6L ^ key), Integer.valueOf(animation.getDepth()));
			if (animation.getWidth() != -1) {
				jsonObject.addProperty(decodeSite1(1488714002 ^ 1488683416, 0x98a15407dd6b4e07L ^ 0xc1e395da015b2425L ^ key), Integer.valueOf(animation.getWidth()));
				if (trap)
					throw null;
			}
		} catch (JsonParseException e) {
			throw unwrapRuntime(e);
		}
		try {
			if (animation.getHeight() != -1) {
				jsonObject.addProperty(decodeSite2(800167610 ^ 800163591, 0x88f38f46cd62ba6eL ^ 0xd1ba50de827b396fL ^ key), Integer.valueOf(animation.getHeight()));
				if (trap)
					throw null;
			}
		} catch (JsonParseException e) {
			throw unwrapRuntime(e);
		}
		// A layer count of zero or less writes no array at all rather than an empty one.
		if (animation.getLayerCount() > 0) {
			JsonArray jsonArray = new JsonArray();
			for (int layer = 0; layer < animation.getLayerCount(); layer++) {
				try {
					// A visible layer becomes an object holding its index and duration, while a
					// hidden one is written as a bare index number. For layer 0 visible with index
					// 2 and duration 5, and layer 1 hidden with index 7, the array holds an object
					// with 2 and 5 under the decodeSite3 and decodeSite4 names, followed by the
					// number 7.
					if (animation.isLayerVisible(layer)) {
						if (trap)
							throw null;
						JsonObject entry = new JsonObject();
						entry.addProperty(decodeSite3(1529910735 ^ 1529911826, 0x8487ce3f9f193752L ^ 0xb3fa7468f14faa3eL ^ key), Integer.valueOf(animation.getLayerIndex(layer)));
						entry.addProperty(decodeSite4(604873182 ^ 604870417, 0x6be9f44e922aa08cL ^ 0x5a802ce7842584edL ^ key), Integer.valueOf(animation.getLayerDuration(layer)));
						jsonArray.add(entry);
					} else {
						jsonArray.add(new JsonPrimitive(Integer.valueOf(animation.getLayerIndex(layer))));
					}
				} catch (JsonParseException e) {
					throw unwrapRuntime(e);
				}
				if (trap)
					throw null;
			}
			// The array is added under the decodeSite5 name only after every layer is in it.
			jsonObject.add(decodeSite5(192299838 ^ 192295931, 0xa22a79e246864238L ^ 0x9fca3f6ae17fa057L ^ key), jsonArray);
		}
		return jsonObject;
	}

	@Override
	public String getName() {
		// The string is decoded only once: after the first call, decodeSite6's call site returns
		// the cached constant.
		return decodeSite6(934024031 ^ 934044938,
				0xac151c9bb1e9a91eL ^ 0xa1a5c5e22dc3bb44L ^ (keySeed ^ (0x4b1da98c149cb3abL ^ 0x4b1d8833573223e4L)));
	}

	/**
	 * With Flags.currentFlag() at 0, this reads the default duration (1 if missing), an optional
	 * layer array, width and height (-1 if missing) and an interpolate flag (false if missing),
	 * checking each value present against its range.
	 */
	public TextureAnimation readPageSpec(JsonElement element, Type type, JsonDeserializationContext context) {
		long key = keySeed ^ (0xd068219e033020e7L ^ 0xd0686483997a0fd9L);
		int flag = Flags.currentFlag();
		// Layers are collected in input order; Lists.newArrayList gives a mutable ArrayList.
		ArrayList<TextureLayer> layers = Lists.newArrayList();
		JsonObject jsonObject = JsonFields.asObject(element, decodeSite7(-1940827300 ^ -1940836951, 0xa60883a64d6e71d0L ^ 0x812822259f0cd448L ^ key));
		// A missing default duration means 1. The value 1 skips the range check below because it
		// already lies in 1 to Integer.MAX_VALUE.
		int defaultDuration = JsonFields.getIntOr(jsonObject, decodeSite8(-1086551144 ^ -1086537555, 0x2905b51fa2e2b927L ^ 0x4cb2d4a19a69a966L ^ key), 1);
		int width;
		if (flag != 0) {
			width = defaultDuration;
		} else {
			try {
				// Any other value must lie in 1 to 2147483647, or Validate.inclusiveBetween throws
				// IllegalArgumentException; 0 and -3 both fail here.
				if (defaultDuration != 1) {
					if (trap)
						throw null;
					Validate.inclusiveBetween(1L, 2147483647L, defaultDuration, decodeSite9(699489704 ^ 699491409, 0xb14387fcd58abeefL ^ 0xb0292684bc98dc79L ^ key));
				}
			} catch (ClassCastException e) {
				throw unwrapRuntime(e);
			}
			// The layer array is optional; without it the animation is built with an empty layer
			// list.
			if (jsonObject.has(decodeSite10(-1033988402 ^ -1033984205, 0x771a92b519524f1bL ^ 0x23723a84b52c258dL ^ key))) {
				if (trap)
					throw null;
				try {
					JsonArray jsonArray = JsonFields.requireArray(jsonObject, decodeSite11(1762776556 ^ 1762764073, 0x6ee957857cd2db3dL ^ 0x53091758c785f094L ^ key));
					// Index order is kept. Entries for which readEntry returns null, such as
					// nested arrays or JSON null, are dropped, so the list can be shorter than the
					// JSON array.
					for (int index = 0; index < jsonArray.size(); index++) {
						TextureLayer layer = readEntry(index, jsonArray.get(index));
						if (layer != null)
							layers.add(layer);
					}
				} catch (ClassCastException e) {
					// A ClassCastException while reading entries is reported as a
					// JsonParseException whose message ends with the raw array value, with the
					// original exception kept as the cause.
					throw new JsonParseException(decodeSite12(1935362900 ^ 1935362901, 0xacfc996ae5eefcc5L ^ 0xe7291c6b0ae327bcL ^ key) + jsonObject.get(decodeSite13(1061839563 ^ 1061818894, 0xfd43be0e94d22c33L ^ 0xc0a3fed32f85079aL ^ key)), e);
				}
			}
			// Width defaults to -1, the same absent marker that writePageSpec uses.
			width = JsonFields.getIntOr(jsonObject, decodeSite14(-1450330598 ^ -1450332522, 0x4479968979f3178dL ^ 0x38e9cd72c93bd474L ^ key), -1);
		}
		// Height is read on both paths and also defaults to -1.
		int height = JsonFields.getIntOr(jsonObject, decodeSite15(-1428319652 ^ -1428293744, 0xfe25bb1af06afd8aL ^ 0x8c89c84435d8c32fL ^ key), -1);
		try {
			if (flag == 0) {
				if (trap)
					throw null;
				// A present width or height must be at least 1; -1 passes unchecked because it
				// means absent.
				if (width != -1)
					Validate.inclusiveBetween(1L, 2147483647L, width, decodeSite16(-512018663 ^ -512026949, 0x9b5d695e2f6be0d3L ^ 0xd5df07d653891a0aL ^ key));
				if (height != -1)
					Validate.inclusiveBetween(1L, 2147483647L, height, decodeSite17(-2105162313 ^ -2105160491, 0xda2be05c3d4a6ab9L ^ 0xbcaf71e95b9f38adL ^ key));
			} else if (width != -1) {
				Validate.inclusiveBetween(1L, 2147483647L, height, decodeSite17(-2105162313 ^ -2105160491, 0xda2be05c3d4a6ab9L ^ 0xbcaf71e95b9f38adL ^ key));
				if (trap)
					throw null;
			}
		} catch (ClassCastException e) {
			throw unwrapRuntime(e);
		}
		// Interpolation is optional and false when missing.
		boolean interpolate = JsonFields.getBooleanOr(jsonObject, decodeSite18(607299995 ^ 607303092, 0x42f19ead5ba63538L ^ 0x5ec8331957937266L ^ key), false);
		// The constructor's argument order is layers, width, height, default duration, then
		// interpolate.
		return new TextureAnimation(layers, width, height, defaultDuration, interpolate);
	}

	// Decodes the string once, then binds the call site to it as a constant.
	private static Object resolveConstant(Lookup lookup, MutableCallSite callSite, String name, Object[] arguments) {
		// The caller's int and long arrive boxed in arguments as an Integer and a Long, in that
		// order, from the collector set up in bootstrap.
		String value = decodeString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle methodHandle = MethodHandles.constant(String.class, value);
		// The constant handle drops the int and the long, so later calls through this site return
		// value without decoding or any cache lookup.
		callSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, new Class[] { int.class, long.class }));
		return value;
	}

	/**
	 * Turns one layer array entry into a TextureLayer. A number gives a layer with only an index,
	 * an object gives an index and a duration, and anything else gives null for the caller to
	 * skip.
	 */
	private TextureLayer readEntry(int index, JsonElement element) {
		long key = keySeed ^ (0xbc8efc285c1176d1L ^ 0xbc8e8ce68b52baffL);
		try {
			// Error labels append the entry position; for a bad third entry, the label text is
			// followed by 2.
			if (element.isJsonPrimitive())
				return new TextureLayer(JsonFields.requireIntValue(element, decodeSite19(48612785 ^ 48620303, 0xa170ab4693da125bL ^ 0x8899256c2bf78c85L ^ key) + index + ""));
		} catch (JsonParseException e) {
			throw unwrapRuntime(e);
		}
		if (element.isJsonObject()) {
			JsonObject jsonObject = JsonFields.asObject(element, decodeSite20(843306330 ^ 843312441, 0x1a81f1b5b3042314L ^ 0x24562780a6f5a31aL ^ key) + index + "");
			// Duration is optional inside an object and is -1 when missing.
			int duration = JsonFields.getIntOr(jsonObject, decodeSite21(-1842127607 ^ -1842122752, 0xe91464183b90c6ddL ^ 0xef58f850aa4cd3b7L ^ key), -1);
			try {
				// When the checked member is present, the duration must be 1 or more; a missing
				// duration stays -1 and is not validated.
				if (jsonObject.has(decodeSite22(-839363889 ^ -839359488, 0xb2cddd260ca329dcL ^ 0x83a436094b0b276bL ^ key))) {
					Validate.inclusiveBetween(1L, 2147483647L, duration, decodeSite23(-1370630587 ^ -1370627581, 0x55cd6afb2d57efa0L ^ 0x2b6b707aee4be384L ^ key));
					if (trap)
						throw null;
				}
			} catch (JsonParseException e) {
				throw unwrapRuntime(e);
			}
			// The layer index is required and must be 0 or more, so index 0 is accepted while -1
			// makes Validate throw IllegalArgumentException.
			int layerIndex = JsonFields.requireInt(jsonObject, decodeSite24(597375704 ^ 597382552, 0x8648db4d018faba4L ^ 0xccfe36042fcdfc8dL ^ key));
			Validate.inclusiveBetween(0L, 2147483647L, layerIndex, decodeSite25(-860380361 ^ -860367063, 0xcef77352aa359dddL ^ 0xe99e3f13757651afL ^ key));
			return new TextureLayer(layerIndex, duration);
		}
		// Arrays and JSON null end up here, and readPageSpec drops them.
		return null;
	}

	// Turns UTF-8 style byte sequences back into chars.
	private static String decodeUtf8(byte[] bytes) {
		// count can fall behind index because a multi-byte sequence yields one char; the result is
		// cut to count chars.
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			int value = 0xFF & bytes[index];
			// Bytes below 0xC0 are copied as one char each. That includes 0x80 to 0xBF, which are
			// not treated as continuation bytes here.
			if (value < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				char low = (char) (bytes[index] & 0x3F);
				chars[count++] = (char) (high | low);
			} else if (index < length - 2) {
				char first = (char) ((char) (value & 0xF) << 12);
				index++;
				char second = (char) ((char) (bytes[index] & 0x3F) << 6);
				index++;
				char third = (char) (bytes[index] & 0x3F);
				chars[count++] = (char) (first | second | third);
			}
			if (trap)
				throw null;
		}
		return new String(chars, 0, count);
	}

	/**
	 * This is Gson's write path. The cast throws ClassCastException for anything but a
	 * TextureAnimation before anything is written.
	 */
	public JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
		return writePageSpec((TextureAnimation) object, type, context);
	}

	// Decrypts the string picked by id and key with a per-thread cipher and caches it.
	private static String decodeString(int id, long key) {
		try {
			// The slot comes from the id mixed with the key's low 15 bits and a fixed mask. With
			// key low bits 0x1821 and id 5, 5 ^ 0x1821 gives 0x1824, and ^ 0x1824 gives slot 0. A
			// result outside the array throws ArrayIndexOutOfBoundsException, which passes through
			// rethrow.
			int index = id ^ (int) (key & 0x7FFFL) ^ 0x1824;
			if (decodedCache[index] == null) {
				// Cipher objects are looked up by the current thread's id and built on that
				// thread's first miss.
				Object[] cipherState = threadCipherState.get(Thread.currentThread().getId());
				if (cipherState == null) {
					try {
						cipherState = new Object[3];
						cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherState[1] = SecretKeyFactory.getInstance("DES");
						cipherState[2] = new IvParameterSpec(new byte[8]);
						threadCipherState.put(Thread.currentThread().getId(), cipherState);
					} catch (Exception e) {
						// If the cipher objects cannot be created, the failure becomes a
						// RuntimeException wrapping the cause, which the outer catch passes on
						// unchanged.
						throw new RuntimeException("", e);
					}
					if (trap)
						throw null;
				}
				// The key bytes are cut from the long exactly as in the static initializer, so
				// each caller's long is its DES key, and the thread's cipher is re-initialized on
				// every miss.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (int) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
					if (trap)
						throw null;
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(keySpec);
				((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherState[2]);
				// ISO-8859-1 maps each char of the stored entry to a single byte before
				// decryption.
				byte[] data = encodedStrings[index].getBytes("ISO-8859-1");
				byte[] result = ((Cipher) cipherState[0]).doFinal(data);
				decodedCache[index] = decodeUtf8(result);
			}
			// A hit returns the cached String. Every exception, checked ones included, leaves
			// through rethrow unchanged.
			return decodedCache[index];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * The cast to T is erased, so the Throwable is thrown as it is, without being declared or
	 * wrapped. The RuntimeException return type only lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0 caches the handle that bootstrap uses, looked up with bootstrapType. A failed lookup
	 * is stored as a LinkageError, and get throws it again on every later call.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null)
			try {
				// If this throws a ReflectiveOperationException, failure converts it into the
				// matching LinkageError before it is stored.
				MethodHandle handle = MethodHandles.lookup().findStatic(PageSpecAdapter.class, "", bootstrapType());
				linked = CallSiteLinkage.keep(0, handle, null);
			} catch (ReflectiveOperationException e) {
				linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(0, null, e);
			}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches resolveConstant's parameters (lookup, call site, name and the collected argument
	 * array) and returns Object.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class,
						new Class[] { Lookup.class, MutableCallSite.class,
								String.class, Object[].class });
	}

	/**
	 * Returns one string through its own call site, held in cell 1. The first call links the site
	 * via siteBootstrap, later calls reuse it, and the site's current target decides whether
	 * decodeString runs.
	 */
	private static String decodeSite0(int v, long k) {
		// A null cell means the site is not linked yet. Two threads may both link it, but keep
		// stores only the first result and both threads then use that one.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(1, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(1, null, e);
			}
		try {
			// invokeExact requires the static call type, (int, long) returning String, to match
			// siteStringType exactly, which is why the call expression is cast to String.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			// Any Throwable from the target, checked or not, is rethrown unchanged through pass.
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 2 caches the handle for the call-site bootstrap, typed by siteBootstrapType; every
	 * decodeSite method shares it.
	 */
	private static MethodHandle siteBootstrap() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null)
			try {
				MethodHandle handle = MethodHandles.lookup().findStatic(PageSpecAdapter.class, "", siteBootstrapType());
				linked = CallSiteLinkage.keep(2, handle, null);
			} catch (ReflectiveOperationException e) {
				linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(2, null, e);
			}
		return (MethodHandle) linked.get();
	}

	/**
	 * Same shape as bootstrap: a lookup, a name and the requested type, returning a CallSite.
	 */
	private static MethodType siteBootstrapType() {
		return MethodType.methodType(CallSite.class,
						new Class[] { Lookup.class, String.class, MethodType.class });
	}

	/**
	 * The type every decodeSite call site must carry; CallSiteLinkage.site compares the produced
	 * target's type against it.
	 */
	private static MethodType siteStringType() {
		return MethodType.methodType(String.class,
						new Class[] { int.class, long.class });
	}

	/**
	 * Uses cell 3 because cell 2 belongs to siteBootstrap. From here on, decodeSiteN uses cell
	 * N+2, up to cell 27.
	 */
	private static String decodeSite1(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(3, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(3, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite2(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(4, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(4, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite3(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(5, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(5, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite4(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(6, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(6, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite5(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(7, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(7, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite6(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(8, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(8, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite7(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(9, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(9, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite8(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(10, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(10, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite9(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(11, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(11, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite10(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(12, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(12, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite11(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(13, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(13, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite12(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(14, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(14, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite13(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(15, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(15, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite14(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(16, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(16, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite15(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(17, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(17, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite16(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(18, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(18, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite17(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(19, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(19, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite18(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(20, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(20, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite19(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(21, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(21, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite20(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(22, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(22, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite21(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(23, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(23, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite22(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(24, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(24, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite23(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(25, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(25, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite24(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(26, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(26, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * The last per-string site, in cell 27, the highest index of the 28-cell array.
	 */
	private static String decodeSite25(int v, long k) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
		if (linked == null)
			try {
				CallSite callSite = (CallSite) CallSiteLinkage.site(siteBootstrap(),
						MethodHandles.lookup(), "", siteStringType());
				linked = CallSiteLinkage.keep(27, callSite, null);
			} catch (LinkageError e) {
				linked = CallSiteLinkage.keep(27, null, e);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, k);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	// Lazily linked handles and call sites, one cell each; the first result or error stays.
	private static final class CallSiteLinkage {
		/**
		 * 28 cells: cells 0 and 2 hold method handles, and cells 1 and 3 to 27 each hold the call
		 * site of one decodeSite method.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(28);

		/**
		 * The paths in this file set exactly one of value and error for each entry.
		 */
		final Object value;

		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet from null means the first entry stored wins. Reading the cell back gives a
		 * losing thread the winner's entry rather than its own.
		 */
		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown again on each call, so a failed link fails the same way every
		 * time instead of being retried.
		 */
		Object get() {
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		/**
		 * Runs a bootstrap handle with (lookup, name, type). arguments[2] is the requested
		 * MethodType, and the produced site's target type must equal it.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object object = bootstrap.invokeWithArguments(arguments);
				if (!(object instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) object).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return object;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Checks that the bootstrap takes at least two parameters with a Lookup first, runs it,
		 * and converts the result to the class in arguments[2] through an identity handle. A value
		 * that does not fit ends up as a BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				Object object = bootstrap.invokeWithArguments(arguments);
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(object);
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Maps a reflective failure to a LinkageError: IllegalAccessException to
		 * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
		 * NoSuchFieldError, and anything else to IncompatibleClassChangeError, each keeping the
		 * message.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			// A cause that already is a LinkageError is returned as it is, without a new wrapper.
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				linkageError = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				linkageError = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				linkageError = new NoSuchFieldError(thrown.getMessage());
			// The new error's cause is the original's cause when there is one, otherwise the
			// exception itself. For example, a NoSuchMethodException with no cause becomes a
			// NoSuchMethodError caused by that exception.
			linkageError.initCause((thrown.getCause() != null) ? thrown.getCause() : thrown);
			return linkageError;
		}

		/**
		 * Same erased-cast rethrow as the outer rethrow; the decodeSite methods use it to pass
		 * target failures on unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
