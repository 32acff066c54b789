/*
 * SettingsAdapter turns one JSON object into a Settings3 for GSON. parseSettings reads a
 * child-entry array, a pattern string, an alias object, a boolean flag and an optional fallback
 * object, and requires exactly one of entries or pattern. Entries and the fallback go back through
 * the deserialization context, so the BlockModel and FallbackSource deserializers registered
 * alongside this adapter handle them. No JSON member name is a literal: each comes from a
 * stringSite method that links a call site once and decrypts the name on first use. This uses the
 * same static first-pass decryption, per-thread ciphers and link slots as Settings3.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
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

import org.apache.commons.lang3.StringUtils;

/**
 * GSON deserializer for settings instances.
 */
public class SettingsAdapter implements JsonDeserializer
{



	/**
	 * Reads all child entries from JSON.
	 */
	protected List readEntries(JsonDeserializationContext ct, JsonObject object)
	{
		// Mixed into each member-name key in this method, so every name depends on this class's
		// serialVersionUID.
		long seed = serialVersionUID ^ (0x7e143a964264f2ebL ^ 0x7e145481a057fd1aL);
		List blocks = Lists.newArrayList();
		// An absent entries member yields an empty list rather than null, which parseSettings then
		// counts as having no entries.
		if (object.has(SettingsAdapter.stringSite0(-637755197 ^ -637749906, 0x7e28fbfced4d4e2aL ^ 0x3e67f0e1375eb0ccL ^ seed)))
		{
			for (Iterator iterator = JsonFields
					.requireArray(object, SettingsAdapter.stringSite1(481285271 ^ 481267257, 0x6a6487d69d4f05a2L ^ 0x58ab72786da93444L ^ seed))
					.iterator(); iterator.hasNext();)
			{
				JsonElement element = (JsonElement) iterator.next();
				// Each element goes back through the context, so the registered BlockModel
				// deserializer builds it, and JSON order is kept.
				blocks.add(ct.<BlockModel>deserialize(element, BlockModel.class));
			}
		}
		return blocks;
	}

	/**
	 * Reads the resource pattern of this instance.
	 */
	private String readPattern(JsonObject object)
	{
		// Falls back to an empty string when the member is absent, which parseSettings treats as
		// having no pattern.
		return JsonFields.getStringOr(object,
				SettingsAdapter.stringSite2(-817199566 ^ -817179595, 0x420f9b35ee9f73edL ^ 0x373276543585d769L
						^ (serialVersionUID ^ (0x3ef94c0b8d5750e6L ^ 0x3ef915ddf949c2ddL))), "");
	}

	/**
	 * Reads all alias mappings from JSON.
	 */
	private Map readAliases(JsonObject object)
	{
		long seed = serialVersionUID ^ (0x2596ef82d042cfbaL ^ 0x259697209ac3582fL);
		Map map = Maps.newHashMap();
		// An absent alias member yields an empty map, so resolve then finds nothing on this node
		// and falls through to any parent.
		if (object.has(SettingsAdapter.stringSite3(1627484596 ^ 1627461915, 0x850bec0e88d9a422L ^ 0xa82bda33faca3fa9L ^ seed)))
		{
			for (Map.Entry entry : (Set<Map.Entry>) (Set) object
					.getAsJsonObject(SettingsAdapter.stringSite4(917030933 ^ 917017772, 0x975057cb66b61dadL ^ 0x8beecc3e9b37b231L ^ seed))
					.entrySet())
			{
				// Keys are stored as written. Settings3.resolve strips '#' before looking them up,
				// so JSON keys carry no '#'. Values go through getAsString, which needs primitive
				// values.
				map.put(entry.getKey(), ((JsonElement) entry.getValue()).getAsString());
			}
		}
		return map;
	}

	/**
	 * Reads the flag passed on as the optional status, true when absent.
	 */
	protected boolean readStrict(JsonObject object)
	{
		// Defaults to true when the member is absent. parseSettings passes this value to Settings3
		// as its optional argument.
		return JsonFields.getBooleanOr(object,
				SettingsAdapter.stringSite5(1289263640 ^ 1289289547, 0x2de4941783d76735L ^ 0x2f05b359cfa7d756L
						^ (serialVersionUID ^ (0xf989a867acfab203L ^ 0xf989d0d4a0d5038cL))), true);
	}

	@Override
	public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context)
	{
		return parseSettings(element, type, context);
	}

	/**
	 * Validates the object before building anything. An object with only entries becomes a root
	 * that owns its children. An object with only a pattern becomes a node that waits for
	 * linkParent. Having both or neither raises JsonParseException with a constant message.
	 */
	public Settings3 parseSettings(JsonElement element, Type type, JsonDeserializationContext ct)
	{
		long seed = serialVersionUID ^ (0x82b67bfad66fecd2L ^ 0x82b631673c65d024L);
		JsonObject object = element.getAsJsonObject();
		List blocks = readEntries(ct, object);
		String pattern = readPattern(object);
		boolean noPattern = StringUtils.isEmpty(pattern);
		boolean noBlocks = blocks.isEmpty();
		if (noBlocks && noPattern)
		{
			// Neither entries nor a pattern is present.
			throw new JsonParseException(SettingsAdapter.stringSite6(-2115158585 ^ -2115173307, 0x6d34b5ebae1737afL ^ 0x39969cf4f74c5667L ^ seed));
		}
		else if (!noBlocks && !noPattern)
		{
			// Both entries and a pattern are present.
			throw new JsonParseException(SettingsAdapter.stringSite7(242005106 ^ 241997362, 0x81db0378a7c9fb70L ^ 0xcacf6c1973a5817bL ^ seed));
		}
		Map aliases = readAliases(object);
		boolean strict = readStrict(object);
		// Kept when the fallback member is absent, so every getter slot then comes from EMPTY.
		FallbackSource fallback = FallbackSource.EMPTY;
		boolean hasFallback = object.has(SettingsAdapter.stringSite8(-2094633671 ^ -2094656323, 0x72a7b5cfd853f0e7L ^ 0x206f9699af6cd12eL ^ seed));
		if (hasFallback)
		{
			// When the member is present, it is read as an object and handed to the registered
			// FallbackSource deserializer.
			fallback = ct.<FallbackSource>deserialize(
					JsonFields.requireObject(object, SettingsAdapter.stringSite9(645850731 ^ 645839957, 0x69e8f0159f915337L ^ 0x33aad91fa5c45141L ^ seed)),
					FallbackSource.class);
		}
		// Both constructors receive the aliases, the readStrict value in the optional position,
		// true in the strict position, and the fallback.
		return noBlocks
				? new Settings3(new ResourceLocation(pattern), aliases, strict, true, fallback)
				: new Settings3(blocks, aliases, strict, true, fallback);
	}

	/**
	 * Decodes one-, two- and three-byte character sequences.
	 */
	private static String bytesToString(byte[] b)
	{
		int length = b.length;
		char[] c = new char[length];
		int i = 0;
		int position = 0;

		while (position < length)
		{
			// Decodes exactly as Settings3.bytesToString does. For example, E2 82 AC gives (0x2 <<
			// 12) | (0x02 << 6) | 0x2C = 0x20AC.
			int value = 0xFF & b[position];
			if (value < 0xC0)
			{
				c[i++] = (char) value;
			}
			else if (value < 0xE0)
			{
				char high = (char) ((char) (value & 0x1F) << 6);
				position++;
				c[i++] = (char) (high | (char) (b[position] & 0x3F));
			}
			else if (position < length - 2)
			{
				char high = (char) ((char) (value & 0x0F) << 12);
				position++;
				char middle = (char) (high | (char) (b[position] & 0x3F) << 6);
				position++;
				c[i++] = (char) (middle | (char) (b[position] & 0x3F));
			}
			position++;
		}

		return new String(c, 0, i);
	}

	/**
	 * Computed once by Bootstrap3 for this class. Its textual position before the static block
	 * guarantees it is set when the key below is derived.
	 */
	private static final long serialVersionUID = Bootstrap3.create(0x17503833cda3b27eL ^ 0xbd43a572c027c672L,
			0x75d6cc4c83196e70L ^ 0x676496ae5a975333L,
			MethodHandles.lookup().lookupClass()).derive(0xb2403d31213a45c2L ^ 0xb240a906228e5425L);
	/**
	 * Ten first-pass results, one for each stringSite method, which decryptString decrypts again.
	 */
	private static final String[] encryptedNames;
	/**
	 * Cache of final names; a null slot means that name has not been decrypted yet.
	 */
	private static final String[] decryptedNames;
	static
	{
		try
		{
			long encryptionKey = serialVersionUID ^ (0xfd5a7afb5d7c6903L ^ 0xfd5a646803bd7a5aL);
			Cipher descriptionCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (encryptionKey >>> 56);
			for (int i = 1; i < 8; i++)
			{
				// For i = 3, shifting left by 24 drops the top three bytes, and the unsigned shift
				// right by 56 keeps the fourth.
				keyBytes[i] = (byte) (encryptionKey << i * 8 >>> 56);
			}
			descriptionCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			String[] tempDecryptedNames = new String[10];
			int count = 0;
			// Two blocks of entries; the first entry of a block is 32 long, each later one is preceded by its length
			String encryptedAsciiNames = "";
			int length = encryptedAsciiNames.length();
			int entryLength = 32;
			int position = -1;
			boolean secondBlock = false;
			while (true)
			{
				position++;
				// position points just past the previous entry's length char, or at 0 for a
				// block's first entry.
				String encodedAsciiChar = encryptedAsciiNames.substring(position, position + entryLength);
				tempDecryptedNames[count++] = SettingsAdapter.bytesToString(
						descriptionCipher.doFinal(encodedAsciiChar.getBytes("ISO-8859-1"))).intern();
				// Reaching the end of the first block switches to the second block; reaching the
				// end of the second ends the loop.
				if ((position += entryLength) < length)
				{
					entryLength = encryptedAsciiNames.charAt(position);
				}
				else if (!secondBlock)
				{
					encryptedAsciiNames = "";
					length = encryptedAsciiNames.length();
					entryLength = 32;
					position = -1;
					secondBlock = true;
				}
				else
				{
					break;
				}
			}
			encryptedNames = tempDecryptedNames;
			decryptedNames = new String[10];
		}
		catch (Throwable e)
		{
			// Rethrows the failure unchanged, so SettingsAdapter cannot be initialised.
			throw SettingsAdapter.sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}

	/**
	 * Per-thread cipher objects for decryptString, keyed by thread id.
	 */
	private static final Map argCache = new HashMap<>(13);

	/**
	 * Wraps bootstrapHandle so that a call on the site passes its own arguments as an Object[]
	 * after the lookup, the site and its name.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup methodLookup, String callSite, MethodType type)
	{
		MutableCallSite callsite = new MutableCallSite(type);
		try
		{
			callsite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(
							SettingsAdapter.bootstrapHandle().asCollector(Object[].class, type.parameterCount()), 0,
							new Object[]
							{ methodLookup, callsite, callSite }),
					type));
		}
		catch (Exception exception)
		{
			throw new RuntimeException("" + "" + callSite + "" + type.toString(), exception);
		}
		return callsite;
	}

	private static MethodHandle bootstrapHandle()
	{
		// Slot 0 holds the handle, or its failure, once found.
		LinkCellsB linkCells = LinkCellsB.cells.get(0);
		if (linkCells == null)
			try
			{

				linkCells = LinkCellsB.keep(0,
						MethodHandles.lookup().findStatic(SettingsAdapter.class, "", SettingsAdapter.bootstrapType()), null);

			}
			catch (ReflectiveOperationException reflectiveoperationexception)
			{
				linkCells = LinkCellsB.keep(0, null, LinkCellsB.failure(reflectiveoperationexception));
			}
			catch (LinkageError linkageerror)
			{
				linkCells = LinkCellsB.keep(0, null, linkageerror);
			}
		return (MethodHandle) linkCells.get();
	}

	private static MethodType bootstrapType()
	{
		return MethodType.methodType(Object.class, new Class[]
		{ MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}

	/**
	 * Twelve link slots. Slot 0 holds the bootstrap handle and slot 2 the site handle; slot 1
	 * holds stringSite0's site, and slots 3 to 11 hold those of stringSite1 to stringSite9.
	 */
	private static final class LinkCellsB
	{
		static final AtomicReferenceArray<LinkCellsB> cells;
		final Object	value;
		final LinkageError error;

		static
		{
			cells = new AtomicReferenceArray<>(12);

		}

		LinkCellsB(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static LinkCellsB keep(int i, Object object, LinkageError linkageerror)
		{
			// Only the first stored cell survives a race, so every thread uses the same handle or
			// the same error.
			cells.compareAndSet(i, null, new LinkCellsB(object, linkageerror));
			return cells.get(i);
		}

		Object get()
		{
			// A recorded LinkageError is rethrown on every use instead of retrying the lookup.
			if (error != null)
				throw error;
			return value;
		}

		static Object site(MethodHandle methodhandle, Object... aobject)
		{
			try
			{
				// The site must be a CallSite whose target type matches the requested type, or
				// linking fails.
				Object made = methodhandle.invokeWithArguments(aobject);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) made).getTarget().type().equals(aobject[2]))
					throw new WrongMethodTypeException();
				return made;
			}
			catch (Error error1)
			{
				throw error1;
			}
			catch (Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle methodhandle, Object... aobject)
		{
			try
			{
				if (methodhandle.type().parameterCount() < 2
						|| methodhandle.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) aobject[2]).invoke(methodhandle.invokeWithArguments(aobject));
			}
			catch (Error error1)
			{
				throw error1;
			}
			catch (Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}

		static LinkageError failure(ReflectiveOperationException ex)
		{
			// A LinkageError cause is returned directly. Otherwise the reflective exception type
			// picks the matching error, and its cause is kept.
			if (ex.getCause() instanceof LinkageError)
				return (LinkageError) ex.getCause();
			LinkageError error1 = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException)
				error1 = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException)
				error1 = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException)
				error1 = new NoSuchFieldError(ex.getMessage());
			error1.initCause(ex.getCause() == null ? ex : ex.getCause());
			return error1;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T
		{
			throw (T) t;
		}
	}

	private static MethodHandle siteHandle()
	{
		// Slot 2 caches a static method shaped like bootstrap.
		LinkCellsB linkCells = LinkCellsB.cells.get(2);
		if (linkCells == null)
			try
			{

				linkCells = LinkCellsB.keep(2,
						MethodHandles.lookup().findStatic(SettingsAdapter.class, "", SettingsAdapter.siteType()), null);

			}
			catch (ReflectiveOperationException reflectiveoperationexception)
			{
				linkCells = LinkCellsB.keep(2, null, LinkCellsB.failure(reflectiveoperationexception));
			}
			catch (LinkageError linkageerror)
			{
				linkCells = LinkCellsB.keep(2, null, linkageerror);
			}
		return (MethodHandle) linkCells.get();
	}

	private static MethodType siteType()
	{
		return MethodType.methodType(CallSite.class, new Class[]
		{ MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	private static String decryptString(int ptr, long varSeed)
	{
		try
		{
			// Derives the cache index from ptr and the low bits of varSeed.
			int index = ptr ^ (int) (varSeed & (0x2c3b03437c31c199L ^ 0x2c3b03437c31be66L)) ^ (-94101382 ^ -94095632);
			if (decryptedNames[index] == null)
			{
				Object[] argObjects;
				try
				{

					// Each thread id gets its own cipher objects, created on first use.
					Long key = Thread.currentThread().getId();
					argObjects = (Object[]) argCache.get(key);
					if (argObjects == null)
					{
						argObjects = (new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"),
								SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) });
						argCache.put(key, argObjects);
					}

				}
				catch (Exception ex)
				{
					throw new RuntimeException("", ex);
				}
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (varSeed >>> 56);
				for (int i = 1; i < 8; i++)
				{
					// Derives the per-name DES key from varSeed, using the same byte split as the
					// static block.
					keyBytes[i] = (byte) (varSeed << i * 8 >>> 56);
				}
				DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) argObjects[1]).generateSecret(dESKeySpec);
				((Cipher) argObjects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) argObjects[2]);
				byte[] bytesObjects = encryptedNames[index].getBytes("ISO-8859-1");
				// Caches the name, so the same index is never decrypted twice.
				decryptedNames[index] = bytesToString(((Cipher) argObjects[0]).doFinal(bytesObjects));
			}
			return decryptedNames[index];
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	private static MethodType stringSiteType()
	{
		return MethodType.methodType(String.class, new Class[]
		{ int.class, long.class });
	}

	private static String stringSite0(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(1);
		if (linkCells == null) {
			try {
				// Slot 1. Every stringSite method links its site on the first call and afterwards
				// invokes the stored site with the same (ptr, varSeed) pair.
				linkCells = LinkCellsB.keep(1, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(1, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite1(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(3);
		if (linkCells == null) {
			try {
				// Slot 3 follows the same pattern.
				linkCells = LinkCellsB.keep(3, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite2(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(4);
		if (linkCells == null) {
			try {
				linkCells = LinkCellsB.keep(4, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite3(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(5);
		if (linkCells == null) {
			try {
				linkCells = LinkCellsB.keep(5, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(5, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite4(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(6);
		if (linkCells == null) {
			try {
				linkCells = LinkCellsB.keep(6, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite5(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(7);
		if (linkCells == null) {
			try {
				// Slot 7 follows the same pattern.
				linkCells = LinkCellsB.keep(7, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(7, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite6(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(8);
		if (linkCells == null) {
			try {
				linkCells = LinkCellsB.keep(8, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(8, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite7(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(9);
		if (linkCells == null) {
			try {
				linkCells = LinkCellsB.keep(9, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(9, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite8(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(10);
		if (linkCells == null) {
			try {
				linkCells = LinkCellsB.keep(10, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(10, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static String stringSite9(int ptr, long varSeed)
	{
		LinkCellsB linkCells = LinkCellsB.cells.get(11);
		if (linkCells == null) {
			try {
				// Slot 11 is the last slot, which is why cells was sized 12.
				linkCells = LinkCellsB.keep(11, LinkCellsB.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCellsB.keep(11, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCellsB.pass(e);
		}
	}

	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] metadata)
	{
		// Decrypts the name from the site's original arguments. It then rebinds the site to a
		// constant that drops those two arguments, so later lookups of this member name skip
		// decryption.
		String s = SettingsAdapter.decryptString(((Integer) metadata[0]), (((Long) metadata[1])));
		MethodHandle values = MethodHandles.constant(String.class, s);
		MethodHandle metafied = MethodHandles.dropArguments(values, 0, int.class, long.class);
		callSite.setTarget(metafied);
		return s;
	}
}
