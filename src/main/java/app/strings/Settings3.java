/*
 * Settings3 is one node of a settings graph: it holds either a list of child entries or a location
 * naming a parent, plus an alias map, two flags and a fallback with four FieldValue slots.
 * Instances come from GSON through the registered SettingsAdapter via load or fromString. Once a
 * set of instances sits in a map keyed by location, linkParent wires each node's parent, and
 * checkCycles rejects parent loops. The children, optional flag and fallback getters then defer up
 * the parent chain, and resolveKey expands '#'-prefixed alias keys through this node and its
 * parents. The constant strings used by resolve and isSameAs come from stringSite methods: each
 * links a call site once, obtains its text through decryptString, and then keeps returning it.
 */
package app.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.StringReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Settings3
{
	/**
	 * Shared parser with the settings, block, descriptor, ring buffer, field value and fallback
	 * deserializers registered. It is assigned at the end of the static block, so load can run
	 * only after that whole block has succeeded.
	 */
	static final Gson GSON;
	/**
	 * Used only by the loop warning in resolve.
	 */
	private static final Logger	LOGGER;
	/**
	 * Read by isOptional only on the root of a linked chain; a node with a linked parent reports
	 * its parent's value instead.
	 */
	private final boolean		optional;

	/**
	 * Not inherited, unlike optional: isStrict reads only this instance's own flag.
	 */
	private final boolean strict;

	/**
	 * Aliases and their target values.
	 */
	protected final Map		aliases;

	/**
	 * The list of child entries.
	 */
	private final List		children;

	/**
	 * The raw parent settings instance.
	 */
	protected Settings3 parent;

	/**
	 * The location under which the parent instance is looked up.
	 */
	protected ResourceLocation pattern;

	/**
	 * The label of this instance, shown in resolve warnings.
	 */
	public String label = "";

	/**
	 * Supplies the four FieldValue slots read by getKindA, getKindB, getKindC and getCategory. A
	 * slot equal to FieldValue.DEFAULT defers to the linked parent.
	 */
	private FallbackSource fallback;

	/**
	 * Builds a node that owns its child entries and has no parent location, so isLeaf is true for
	 * it.
	 */
	protected Settings3(List list, Map map, boolean _optional, boolean _strict, FallbackSource _fallback)
	{
		this((ResourceLocation) null, list, map, _optional, _strict, _fallback);
	}

	/**
	 * Builds a node whose own child list is empty. Once linkParent has set a parent, getChildren
	 * returns the children of the parent chain's root instead.
	 */
	protected Settings3(ResourceLocation location, Map map, boolean _optional, boolean _strict, FallbackSource _fallback)
	{
		this(location, Collections.emptyList(), map, _optional, _strict, _fallback);
	}

	/**
	 * The list and the map are kept by reference and are not copied.
	 */
	private Settings3(ResourceLocation location, List _children, Map map, boolean _optional, boolean _strict, FallbackSource _fallback)
	{
		this.children = _children;
		this.optional = _optional;
		this.strict = _strict;
		this.aliases = map;
		this.pattern = location;
		fallback = _fallback;
	}

	public static Settings3 load(Reader reader)
	{
		// GSON dispatches to the registered SettingsAdapter. The result has no parent yet, because
		// linkParent needs the full map of loaded instances.
		return GSON.fromJson(reader, Settings3.class);
	}

	public static Settings3 fromString(String string)
	{
		return load(new StringReader(string));
	}


	private boolean hasParent()
	{
		return parent != null;
	}

	/**
	 * Returns the topmost instance of the parent chain.
	 */
	public Settings3 getRoot()
	{
		// Recurses through parent links. A parent cycle that checkCycles has not caught would
		// recurse until the stack overflows.
		return hasParent() ? parent.getRoot() : this;
	}

	public boolean isOptional()
	{
		// Only the root's flag counts. For example, a child built with optional false whose linked
		// root has optional true reports true.
		return hasParent() ? parent.isOptional() : optional;
	}

	public boolean isStrict()
	{
		return strict;
	}

	/**
	 * Returns whether this instance has no parent location, or its linked parent
	 * chain ends in such an instance.
	 */
	public boolean isLeaf()
	{
		// A node that has a pattern but no linked parent is not a leaf. This covers a map lookup
		// that missed and a node on which linkParent was never called.
		return pattern == null || (parent != null && parent.isLeaf());
	}

	public List getChildren()
	{
		// Recurses to the root, so a node with a parent never exposes its own list.
		return hasParent() ? parent.getChildren() : children;
	}

	/**
	 * Returns the location of the parent instance.
	 */
	public ResourceLocation getPattern()
	{
		return pattern;
	}

	/**
	 * Links the parent reference.
	 */
	public void linkParent(final Map map)
	{
		// Only nodes built with a location look up a parent. A location that is absent from the
		// map leaves parent null, and each call overwrites any earlier link.
		if (pattern != null)
		{
			parent = (Settings3) map.get(pattern);
		}
	}

	/**
	 * Runs a tortoise-and-hare check from every instance in the map. slow moves one parent link
	 * per step and fast moves two, so the two can meet only if the chain loops, and then
	 * CycleException is thrown.
	 */
	public static void checkCycles(final Map map)
	{
		for (final Settings3 settings : (Collection<Settings3>) map.values())
		{
			// A chain that ends reaches a null parent on some dereference. The
			// NullPointerException that follows is caught, and the loop moves on to the next
			// instance.
			try
			{
				Settings3 slow = settings.parent;
				Settings3 fast = slow.parent;

				// Example: with A→B→A, slow starts at B and fast at A. After one step slow = A and
				// fast = A.parent.parent = A, so they meet. A self-loop A→A meets before the first
				// step.
				while (slow != fast)
				{
					slow = slow.parent;
					fast = fast.parent.parent;
				}

				throw new CycleException();
			}
			catch (NullPointerException ignored) {}
		}
	}

	public FieldValue getKindA()
	{
		// Returns this node's slot unless it is DEFAULT and a parent is linked, in which case the
		// parent's value is used. A root keeps DEFAULT as it is.
		return parent != null && fallback.first == FieldValue.DEFAULT ? parent.getKindA() : fallback.first;
	}

	public FieldValue getKindB()
	{
		// Inherits the second slot in the same way.
		return parent != null && fallback.second == FieldValue.DEFAULT ? parent.getKindB() : fallback.second;
	}

	public FieldValue getKindC()
	{
		// Inherits the third slot in the same way.
		return parent != null && fallback.third == FieldValue.DEFAULT ? parent.getKindC() : fallback.third;
	}

	public FieldValue getCategory()
	{
		// Inherits the fourth slot in the same way.
		return parent != null && fallback.fourth == FieldValue.DEFAULT ? parent.getCategory() : fallback.fourth;
	}

	private boolean isAbsolute(String input)
	{
		// Only the first character is checked, so an empty input throws
		// StringIndexOutOfBoundsException instead of returning false.
		return input.charAt(0) == '#';
	}

	/**
	 * Plain input is returned unchanged. A '#' key is looked up in this node's aliases, then in
	 * its parents. A value that is itself '#'-prefixed is resolved again from state.start. The
	 * result is never '#'-prefixed: a miss or a still-prefixed value becomes the stringSite3
	 * constant.
	 */
	private String resolve(String input, ResolveState state)
	{
		// Mixed into every string-site key in this method, so each key depends on this class's
		// serialVersionUID.
		long seed = serialVersionUID ^ (0xa5941988ace2a9a7L ^ 0xa59442eb5759c996L);
		if (!this.isAbsolute(input))
		{
			return input;
		}
		// state.current is the node that most recently finished a lookup in this request. Entering
		// that node again logs the input and label and returns the stringSite2 constant. Example:
		// if start maps a to #b, current becomes start, and resolving #b from start lands here.
		if (this == state.current)
		{
			LOGGER.warn(stringSite0(1339549763 ^ 1339537991, 0xb4ee8b2261038328L ^ 0x997bcfe0d615d459L ^ seed) + input
					+ stringSite1(-1100046964 ^ -1100026781, 0x5fd70c256ecf74edL ^ 0x64f4bcb809ac8075L ^ seed) + this.label);
			return stringSite2(449157272 ^ 449162482, 0xc88bb99d7fc3ec5bL ^ 0xe4feeff7b7cf5d45L ^ seed);
		}
		// Alias keys are stored without the leading '#'.
		String resolved = (String) aliases.get(input.substring(1));
		if (resolved == null && this.hasParent())
		{
			// The parent shares the same state. Any chained value it found has therefore already
			// been resolved from start before control returns here.
			resolved = parent.resolve(input, state);
		}
		// Recorded after the parent call returns, so the deepest node is marked first and this
		// node overwrites it.
		state.current = this;
		if (resolved != null && isAbsolute(resolved))
		{
			// A chained alias restarts at the first node, not at the node that held it, so the
			// first node's aliases and parents apply again.
			resolved = state.start.resolve(resolved, state);
		}
		return (resolved != null && !isAbsolute(resolved)) ? resolved
				: stringSite3(-760109648 ^ -760111928, 0x4b95febfb7959094L ^ 0xeaec792c6a2c9aL ^ seed);
	}

	public String resolveKey(String input)
	{
		// Keys are accepted with or without '#'. A fresh ResolveState per call means loop tracking
		// never carries over between calls.
		if (!this.isAbsolute(input))
		{
			input = '#' + input;
		}
		return resolve(input, new ResolveState(this));

	}

	public boolean isSameAs(final String settings)
	{
		long seed = serialVersionUID ^ (0xa67e081f02b763c9L ^ 0xa67e0556b50c68ecL);
		// True whenever the resolved text differs from the stringSite4 constant. The comparison is
		// on strings, not on instances.
		return !stringSite4(-2085984741 ^ -2085986461, 0xcf928cdf271ac20L ^ 0x47866c21258e7b3aL ^ seed)
				.equals(resolveKey(settings));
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
			// A lead byte below 0xC0 becomes one char. A byte from 0xC0 to 0xDF takes one
			// continuation byte, and a higher byte takes two. No sequence yields more than one
			// char, so the char array sized to the byte count is enough.
			int value = 0xFF & b[position];
			if (value < 0xC0)
			{
				c[i++] = (char) value;
			}
			else if (value < 0xE0)
			{
				// Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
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
	 * Derived once by Bootstrap3 from this class. The static block's key, every seed and therefore
	 * every decrypted string depend on it. It must be initialised before the static block below,
	 * which its textual order ensures.
	 */
	private static final long serialVersionUID = Bootstrap3.create(0xcfd0aeb0d4b4de99L ^ 0x2a8e1cc5e635aefeL,
			0x99f8f23bd782be4aL ^ 0xa255f4f670b5ee8cL,
			MethodHandles.lookup().lookupClass()).derive(0xc6375f09ad142a9bL ^ 0xc637b13f4e66e868L);
	/**
	 * Holds the output of the static block's first decryption pass. decryptString decrypts each
	 * entry a second time with a per-site key.
	 */
	private static final String[] encryptedStrings;
	/**
	 * A cache of final strings with the same indexes; a null slot means that entry has not been
	 * decrypted yet.
	 */
	private static final String[] decryptedStrings;
	static
	{
		try
		{
			long encryptionKey = serialVersionUID ^ (0xc1de06cb0190b306L ^ 0xc1de70e75ece5f17L);
			Cipher descriptionCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (encryptionKey >>> 56);
			for (int i = 1; i < 8; i++)
			{
				// Splits the key big-endian: shifting left by 8·i and then right by 56 keeps byte
				// i. For example, 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
				keyBytes[i] = (byte) (encryptionKey << i * 8 >>> 56);
			}
			descriptionCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			String[] tempDecryptedStrings = new String[4];
			int count = 0;
			// Two blocks of entries; the first entry of a block is 32 long, each later one is preceded by its length
			String encryptedAsciiStrings = "";
			int length = encryptedAsciiStrings.length();
			int entryLength = 32;
			// Starts at -1 so that the increment at the top of the loop lands on 0. Later
			// increments step past the length char that precedes each entry.
			int position = -1;
			boolean secondBlock = false;
			while (true)
			{
				position++;
				String encodedAsciiChar = encryptedAsciiStrings.substring(position, position + entryLength);
				tempDecryptedStrings[count++] = Settings3.bytesToString(
						descriptionCipher.doFinal(encodedAsciiChar.getBytes("ISO-8859-1"))).intern();
				// When more text follows, the char right after the entry gives the next entry's
				// length. For example, an entry at 0..31 puts its length char at 32, and the next
				// entry starts at 33.
				if ((position += entryLength) < length)
				{
					entryLength = encryptedAsciiStrings.charAt(position);
				}
				else if (!secondBlock)
				{
					encryptedAsciiStrings = "";
					length = encryptedAsciiStrings.length();
					entryLength = 32;
					position = -1;
					secondBlock = true;
				}
				else
				{
					break;
				}
			}
			encryptedStrings = tempDecryptedStrings;
			decryptedStrings = new String[4];
			LOGGER = LogManager.getLogger();
			GSON = new GsonBuilder().registerTypeAdapter(Settings3.class, new SettingsAdapter())
					.registerTypeAdapter(BlockModel.class, new BlockModelDeserializer())
					.registerTypeAdapter(Descriptor2.class, new DescriptorDeserializer())
					.registerTypeAdapter(RingBuffer2.class, new RingBufferDeserializer())
					.registerTypeAdapter(FieldValue.class, new ShadingDeserializer())
					.registerTypeAdapter(FallbackSource.class, new QuadDeserializer()).create();
		}
		catch (Throwable e)
		{
			// Any failure is rethrown unchanged, which makes class initialisation fail.
			throw Settings3.sneakyThrow(e);
		}
	}

	/**
	 * Rethrows any Throwable, checked or not, without wrapping it. The cast to T is erased, and
	 * the RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
	 * sees that path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}

	/**
	 * A Cipher, SecretKeyFactory and IV triple per thread, keyed by thread id and reused by
	 * decryptString on that thread.
	 */
	private static final Map argCache = new HashMap<>(13);

	/**
	 * Creates a MutableCallSite of the given type. Its target collects all call arguments into an
	 * Object[] and passes them to bootstrapHandle, prefixed by the lookup, the site itself and its
	 * name. explicitCastArguments casts the Object result back to the site's type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup methodLookup, String callSite, MethodType type)
	{
		MutableCallSite callsite = new MutableCallSite(type);
		try
		{
			callsite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(Settings3.bootstrapHandle().asCollector(Object[].class, type.parameterCount()), 0,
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

	/**
	 * Lazily resolved link slots. Slot 0 holds the bootstrap handle and slot 2 the site handle;
	 * slots 1 and 3 to 6 hold the call sites of stringSite0 to stringSite4. A slot holds either a
	 * value or the LinkageError raised while resolving it.
	 */
	private static final class LinkCells
	{
		static final AtomicReferenceArray<LinkCells> cells;
		final Object	value;
		final LinkageError error;

		static
		{
			cells = new AtomicReferenceArray<>(7);

		}

		LinkCells(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static LinkCells keep(int i, Object object, LinkageError linkageerror)
		{
			// compareAndSet fills only an empty slot, so when threads race, each gets back the
			// same first stored cell.
			cells.compareAndSet(i, null, new LinkCells(object, linkageerror));
			return cells.get(i);
		}

		Object get()
		{
			// A stored failure is thrown again on every later use, so resolution is never retried.
			if (error != null)
				throw error;
			return value;
		}

		static Object site(MethodHandle methodhandle, Object... aobject)
		{
			try
			{
				// Checks that the handle returned a CallSite whose target type equals the third
				// argument. Errors pass through unchanged; other failures are wrapped in
				// BootstrapMethodError.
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
				// Requires at least two parameters with a Lookup first. The identity handle of the
				// class given as the third argument casts the handle's result to that class.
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
			// A cause that is already a LinkageError is returned as it is. Otherwise the exception
			// type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
			// IncompatibleClassChangeError.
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

	private static MethodHandle bootstrapHandle()
	{
		// Looks up, once, a static method with the bootstrapType signature (the shape
		// bootstrapConstant has). The handle or the failure is cached in slot 0.
		LinkCells linkCells = LinkCells.cells.get(0);
		if (linkCells == null)
			try
			{

				linkCells = LinkCells.keep(0,
						MethodHandles.lookup().findStatic(Settings3.class, "", Settings3.bootstrapType()), null);

			}
			catch (ReflectiveOperationException reflectiveoperationexception)
			{
				linkCells = LinkCells.keep(0, null, LinkCells.failure(reflectiveoperationexception));
			}
			catch (LinkageError linkageerror)
			{
				linkCells = LinkCells.keep(0, null, linkageerror);
			}
		return (MethodHandle) linkCells.get();
	}

	private static MethodType bootstrapType()
	{
		return MethodType.methodType(Object.class, new Class[]
		{ MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}

	private static String stringSite0(int ptr, long varSeed)
	{
		// On the first call it builds slot 1's site through siteHandle and checks that the site
		// has stringSiteType; every call then invokes the site's current target with (ptr,
		// varSeed).
		LinkCells linkCells = LinkCells.cells.get(1);
		if (linkCells == null) {
			try {
				linkCells = LinkCells.keep(1, LinkCells.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCells.keep(1, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCells.pass(e);
		}
	}

	private static MethodHandle siteHandle()
	{
		// Caches in slot 2 a static method of siteType's shape, the signature bootstrap has.
		LinkCells linkCells = LinkCells.cells.get(2);
		if (linkCells == null)
			try
			{

				linkCells = LinkCells.keep(2,
						MethodHandles.lookup().findStatic(Settings3.class, "", Settings3.siteType()), null);

			}
			catch (ReflectiveOperationException reflectiveoperationexception)
			{
				linkCells = LinkCells.keep(2, null, LinkCells.failure(reflectiveoperationexception));
			}
			catch (LinkageError linkageerror)
			{
				linkCells = LinkCells.keep(2, null, linkageerror);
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
			// The index comes from XOR-ing ptr with the low bits of varSeed and a constant. The
			// same (ptr, varSeed) pair therefore always reaches the same slot.
			int index = ptr ^ (int) (varSeed & (0xfbdc8cd06dca8ac5L ^ 0xfbdc8cd06dcaf53aL)) ^ (-1769997947 ^ -1770009981);
			if (decryptedStrings[index] == null)
			{
				Object[] argObjects;
				try
				{

					// Each thread gets its own Cipher, because the cipher is re-initialised with a
					// new key on every first-time decryption.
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
					// Builds the per-site DES key from varSeed, using the same big-endian byte
					// split as the static block.
					keyBytes[i] = (byte) (varSeed << i * 8 >>> 56);
				}
				DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) argObjects[1]).generateSecret(dESKeySpec);
				((Cipher) argObjects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) argObjects[2]);
				// Each char is turned back into one byte before the second decryption.
				byte[] bytesObjects = encryptedStrings[index].getBytes("ISO-8859-1");
				Settings3.decryptedStrings[index] = Settings3
						.bytesToString(((Cipher) argObjects[0]).doFinal(bytesObjects));
			}
			return Settings3.decryptedStrings[index];
		}
		catch (Throwable e)
		{
			throw Settings3.sneakyThrow(e);
		}
	}

	private static MethodType stringSiteType()
	{
		return MethodType.methodType(String.class, new Class[]
		{ int.class, long.class });
	}

	private static String stringSite1(int ptr, long varSeed)
	{
		LinkCells linkCells = LinkCells.cells.get(3);
		if (linkCells == null) {
			try {
				// Slot 3 is linked and used exactly as in stringSite0.
				linkCells = LinkCells.keep(3, LinkCells.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCells.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCells.pass(e);
		}
	}

	private static String stringSite2(int ptr, long varSeed)
	{
		LinkCells linkCells = LinkCells.cells.get(4);
		if (linkCells == null) {
			try {
				// Slot 4 is linked the same way.
				linkCells = LinkCells.keep(4, LinkCells.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCells.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCells.pass(e);
		}
	}

	private static String stringSite3(int ptr, long varSeed)
	{
		LinkCells linkCells = LinkCells.cells.get(5);
		if (linkCells == null) {
			try {
				// Slot 5 is linked the same way.
				linkCells = LinkCells.keep(5, LinkCells.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCells.keep(5, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCells.pass(e);
		}
	}

	private static String stringSite4(int ptr, long varSeed)
	{
		LinkCells linkCells = LinkCells.cells.get(6);
		if (linkCells == null) {
			try {
				// Slot 6, the last of the seven slots in cells.
				linkCells = LinkCells.keep(6, LinkCells.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError e) {
				linkCells = LinkCells.keep(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) linkCells.get()).getTarget().invokeExact(ptr, varSeed);
		} catch (Throwable e) {
			throw LinkCells.pass(e);
		}
	}

	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] metadata)
	{
		// metadata holds the site's original int and long arguments. After the first decryption,
		// the site is retargeted to a constant that ignores both arguments, so later calls through
		// that site return s without running decryptString.
		String s = Settings3.decryptString(((Integer) metadata[0]), (((Long) metadata[1])));
		MethodHandle values = MethodHandles.constant(String.class, s);
		MethodHandle metafied = MethodHandles.dropArguments(values, 0, int.class, long.class);
		callSite.setTarget(metafied);
		return s;
	}
}
