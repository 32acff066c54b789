/*
 * Top-level HUD group that builds one EffectIcon per scoreboard team of the current world and
 * exposes them as its items. It draws a fixed slot image as its own icon, is ready when any child
 * is ready, and makes itself the edit history's document when accepted. Its two labels come from a
 * DES-encrypted string table loaded in the static initializer. Each label call links a call site
 * through LinkageCell on first use. The site's bootstrap decrypts the chosen entry with a key
 * taken from the call's arguments, caches it, and rebinds the site to return that constant.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HudGroup implements Controller, Provider
{
    private final List children;

    public HudGroup()
    {
        int skip = Flags.skip();
        this.children = Lists.newArrayList();
        GameClient minecraft;
        minecraft = GameClient.getInstance();

        // Reads minecraft.world, so the group must be built while a world is loaded; each icon
        // gets this group as its owner.
        for (ScoreTeam effect : (Collection<ScoreTeam>) minecraft.world.getScoreboard().getEntries()) {
            this.children.add(new EffectIcon(this, effect));

            // a set skip flag keeps only the first entry
            if (skip != 0)
                break;
        }
    }

    @Override
    public List getItems()
    {
        // Returns the list itself, so callers see the group's own entries.
        return this.children;
    }

    @Override
    public void adjust(float opacity, int mouseX)
    {
        GameClient minecraft;
        minecraft = GameClient.getInstance();

        // Neither argument affects the drawing; it binds the shared slot texture and draws one
        // fixed region of it at the origin.
        minecraft.getTextureManager().bindTexture(ScrollList2.slotTexture);
        DrawHelper.drawScaledTexture(0, 0, 16.0f, 0.0f, 16, 16, 256.0f, 256.0f);
    }

    @Override
    public Node getPrimary()
    {
        // In decipherPayload the int and the long together choose the table slot, and the long,
        // mixed here with the class key, is also the DES key for that entry.
        long seed = key ^ (0x877b58f0c37639feL ^ 0x877b627d5de88668L);
        return new TextMessage(HudGroup.resolveString(1389038229 ^ 1389062176, 0xc89b790c91e363cdL ^ 0x8f155afea8586066L ^ seed));
    }

    @Override
    public void accept(EditHistory stack)
    {
        // The group itself, as a Provider of its children, becomes the document.
        stack.setDocument(this);
    }

    @Override
    public boolean isReady()
    {
        // Called on every query, before the scan; the scan stops at the first ready child, so a
        // group without teams or online members is not ready.
        Flags.proceed();

        for (Object component : this.children) {
            if (((Controller) component).isReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Node getSecondary()
    {
        long seed = key ^ (0x5c90196cbd2f2232L ^ 0x5c9036c4b74b5d0eL);
        return new TextMessage(HudGroup.resolveStringAlt(-1360254593 ^ -1360241606, 0x8b75763968a595f0L ^ 0xe29106b3c219c100L ^ seed));
    }

	/**
	 * Encrypted entries, filled once by the static initializer and indexed by the slots computed
	 * in decipherPayload.
	 */
	private static final String[] encodedStrings;
	/**
	 * Decrypted entries, filled lazily per slot; null means the slot has not been decrypted yet.
	 */
	private static final String[] resolvedStrings;
	/**
	 * Cipher objects kept per thread id, because a Cipher holds state between init and doFinal.
	 */
	private static final Map<Long, Object[]> threadCiphers;
	/**
	 * Declared before the static block, so it is already set when the block derives the table key
	 * from it; placed after the block it would still hold its default there.
	 */
	private static final long key = Bootstrap3.create(0x5002549bf97dd1beL ^ 0x3f7f8523d9affb5dL, 0x2e36687d788514f3L ^ 0x580fded4a8ea98f6L, MethodHandles.lookup().lookupClass()).scale(0x72521e9750fd93ddL ^ 0x7252d8ae10154261L);
	public static boolean $assertionsDisabled$;

	// Decrypts the packed string table; each chunk is prefixed by the length of the next one
	static
	{
		try
		{
			threadCiphers = new HashMap<Long, Object[]>(13);
			// salt becomes the 8-byte DES key for the whole table.
			long salt = key ^ (0xdb07af00dbc4a8d6L ^ 0xdb07c1a98831fce5L);
			Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the long into eight big-endian bytes, so 0x0102030405060708 gives 01, 02 and
			// so on up to 08.
			keyBytes[0] = (byte) (salt >>> 56);

			for (int j = 1; j < 8; j++)
			{
				keyBytes[j] = (byte) (salt << j * 8 >>> 56);

				if ($assertionsDisabled$)
					throw null;
			}

			decipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] decoded = new String[2];
			int offset = 0;
			String encodedData = "";
			int length = encodedData.length();
			// The first chunk is 48 characters long and has no length character before it.
			int bits = 48;
			int pos = -1;

			while (true)
			{
				pos++;
				// pos++ steps past the length character: after the first chunk pos is 48, bits is
				// charAt(48), and the next chunk spans characters 49 up to 49+bits.
				String chunk = encodedData.substring(pos, pos + bits);

				if ($assertionsDisabled$)
					throw null;

				// ISO-8859-1 maps each char to exactly one byte, so the chunk's bytes reach the
				// cipher unchanged.
				String value = HudGroup.decodeModifiedUtf8(decipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

				if ($assertionsDisabled$)
					throw null;

				// The table holds two entries, so a third chunk would throw
				// ArrayIndexOutOfBoundsException, which the catch passes on.
				decoded[offset++] = value;

				if ((pos += bits) >= length)
					break;

				bits = encodedData.charAt(pos);

				if ($assertionsDisabled$)
					throw null;
			}

			encodedStrings = decoded;
			resolvedStrings = new String[2];

			if ($assertionsDisabled$)
				throw null;
		}
		catch (Throwable throwable)
		{
			// Passes on the original throwable, so class initialization fails with it.
			throw rethrow(throwable);
		}
	}

	// Decrypts one table entry on first use and caches it; cipher objects are kept per thread
	private static String decipherPayload(int index, long token)
	{
		try
		{
			// The slot mixes index with the low 15 bits of token and a constant, and must come out
			// as 0 or 1 to index the two-entry tables.
			int slot = index ^ (int) (token & 0x7FFF) ^ 0x2CC1;

			if (resolvedStrings[slot] == null)
			{
				Object[] arrobject;

				cached:
				{
					try
					{
						// Reuses this thread's cipher, key factory and IV spec when present, and
						// otherwise creates and registers them.
						Long threadId = Thread.currentThread().getId();
						arrobject = threadCiphers.get(threadId);

						if (arrobject != null)
							break cached;

						arrobject = new Object[3];
						arrobject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						arrobject[1] = SecretKeyFactory.getInstance("DES");
						arrobject[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, arrobject);
					}
					catch (Exception exception)
					{
						throw new RuntimeException("", exception);
					}

					if ($assertionsDisabled$)
						throw null;
				}

				byte[] arrby = new byte[8];
				// The token is split big-endian just like the table salt, and those eight bytes
				// are this entry's DES key.
				arrby[0] = (byte) (token >>> 56);

				for (int j = 1; j < 8; j++)
				{
					arrby[j] = (byte) (token << j * 8 >>> 56);

					if ($assertionsDisabled$)
						throw null;
				}

				DESKeySpec keySpec = new DESKeySpec(arrby);
				SecretKey secretKey = ((SecretKeyFactory) arrobject[1]).generateSecret(keySpec);
				((Cipher) arrobject[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) arrobject[2]);
				byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
				resolvedStrings[slot] = HudGroup.decodeModifiedUtf8(((Cipher) arrobject[0]).doFinal(bytes));
			}

			return resolvedStrings[slot];
		}
		catch (Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	/**
	 * Decodes one-, two- and three-byte sequences into chars; out is sized to the byte count,
	 * which bounds the char count, and only the first dst chars are kept.
	 */
	private static String decodeModifiedUtf8(byte[] bytes)
	{
		int dst = 0;
		char[] out = new char[bytes.length];
		int length = bytes.length;
		int pos = 0;

		while (pos < length)
		{
			int c = 255 & bytes[pos];

			// Bytes below 192, continuation bytes 128 to 191 included, each become one char.
			if (c < 192)
			{
				out[dst++] = (char) c;

				if ($assertionsDisabled$)
					throw null;
			}
			else if (c < 224)
			{
				// Two-byte form, for example C3 A9 gives (3 << 6) | 41 = 233.
				char high = (char) ((char) (c & 31) << 6);
				char ch = (char) (high | (char) (bytes[++pos] & 63));
				out[dst++] = ch;

				if ($assertionsDisabled$)
					throw null;
			}
			else if (pos < length - 2)
			{
				// For example E2 82 AC gives (2 << 12) | (2 << 6) | 44 = 8364.
				char high = (char) ((char) (c & 15) << 12);
				char mid = (char) (high | (char) (bytes[++pos] & 63) << 6);
				char ch = (char) (mid | (char) (bytes[++pos] & 63));
				out[dst++] = ch;
			}

			pos++;

			if ($assertionsDisabled$)
				throw null;
		}

		return new String(out, 0, dst);
	}

	// Bootstrap target: resolves the string once and then binds it as a constant
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String string, Object[] arrobject)
	{
		// arrobject holds the call's int and long, gathered by asCollector in bootstrapCallSite.
		String string2 = HudGroup.decipherPayload(((Integer) arrobject[0]).intValue(), ((Long) arrobject[1]).longValue());
		MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
		Class[] arrclass = new Class[2];
		arrclass[0] = int.class;
		arrclass[1] = long.class;
		// Rebinds the site to a constant that ignores its (int, long) arguments, so later calls
		// skip decryption; this first call returns the string directly.
		callSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, arrclass));
		return string2;
	}

	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType)
	{
		MutableCallSite callSite = new MutableCallSite(methodType);

		try
		{
			// The site first targets the bootstrapConstant handle, with lookup, site and name
			// placed in front and the call's arguments gathered into an Object[];
			// explicitCastArguments adapts the Object result to the site's type.
			MethodHandle methodHandle = HudGroup.resolveBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
			Object[] arrobject = new Object[3];
			arrobject[0] = lookup;
			arrobject[1] = callSite;
			arrobject[2] = string;
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, arrobject), methodType));
		}
		catch (Exception exception)
		{
			throw new RuntimeException("" + "" + string + "" + methodType.toString(), exception);
		}

		if ($assertionsDisabled$)
			throw null;

		return callSite;
	}

	/**
	 * The unchecked cast lets checked exceptions escape undeclared; it always throws, and the
	 * return type only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}

	private static String resolveString(int v, long v2)
	{
		// Cell 0 caches this call site, and a stored link failure makes every later call throw the
		// same LinkageError from get().
		LinkageCell linked = LinkageCell.cells.get(0);

		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(0, LinkageCell.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(0, null, error);
			}
		}

		try
		{
			// invokeExact needs the exact (int, long) to String type, which stringType() supplies
			// and site() checks.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, v2);
		}
		catch (Throwable error)
		{
			throw LinkageCell.pass(error);
		}
	}

	private static MethodHandle resolveHandle()
	{
		// Cell 1 caches the call-site bootstrap handle shared by resolveString and
		// resolveStringAlt.
		LinkageCell linked = LinkageCell.cells.get(1);

		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(HudGroup.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException e)
			{
				linked = LinkageCell.keep(1, null, LinkageCell.failure(e));
			}
			catch (LinkageError e)
			{
				linked = LinkageCell.keep(1, null, e);
			}
		}

		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType()
	{
		// Matches the parameter list of bootstrapCallSite.
		Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, params);
	}

	private static MethodType stringType()
	{
		Class<?>[] params = {int.class, long.class};
		return MethodType.methodType(String.class, params);
	}

	private static String resolveStringAlt(int v, long v2)
	{
		// Like resolveString but uses cell 2, so each label has its own call site and constant.
		LinkageCell linked = LinkageCell.cells.get(2);

		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(2, LinkageCell.site(resolveHandle(), MethodHandles.lookup(), "", stringType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(2, null, error);
			}
		}

		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, v2);
		}
		catch (Throwable error)
		{
			throw LinkageCell.pass(error);
		}
	}

	private static MethodHandle resolveBootstrapHandle()
	{
		// Cell 3 caches the handle that bootstrapCallSite installs as the first target of each
		// site.
		LinkageCell linked = LinkageCell.cells.get(3);

		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(3, MethodHandles.lookup().findStatic(HudGroup.class, "", constantBootstrapType()), null);
			}
			catch (ReflectiveOperationException e)
			{
				linked = LinkageCell.keep(3, null, LinkageCell.failure(e));
			}
			catch (LinkageError e)
			{
				linked = LinkageCell.keep(3, null, e);
			}
		}

		return (MethodHandle) linked.get();
	}

	private static MethodType constantBootstrapType()
	{
		// Matches the parameter list of bootstrapConstant.
		Class<?>[] params = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, params);
	}

	// Lazily linked call sites and method handles, one cell per slot
	private static final class LinkageCell
	{
		/**
		 * Slots 0 and 2 hold call sites; slots 1 and 3 hold method handles.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(4);
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(int cellIndex, Object value, LinkageError error)
		{
			// compareAndSet keeps the first cell stored; a thread that loses the race gets the
			// winner's cell, so each slot ends with one value or one error.
			cells.compareAndSet(cellIndex, null, new LinkageCell(value, error));
			return cells.get(cellIndex);
		}

		Object get()
		{
			if (this.error != null)
				throw this.error;

			return this.value;
		}

		static Object site(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// args[2] is the expected MethodType; the result must be a CallSite of that type,
				// and failures other than Errors are wrapped as BootstrapMethodError.
				Object o = bootstrap.invokeWithArguments(args);

				if (!(o instanceof CallSite))
					throw new ClassCastException();

				if (!((CallSite) o).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();

				return o;
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// Needs a bootstrap with at least two parameters whose first is a Lookup; the
				// result passes through an identity handle of the class in args[2].
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();

				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		static LinkageError failure(ReflectiveOperationException e)
		{
			// A LinkageError cause is returned as is; otherwise IllegalAccess, NoSuchMethod and
			// NoSuchField exceptions become their Error forms, and anything else becomes
			// IncompatibleClassChangeError.
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();

			LinkageError err = new IncompatibleClassChangeError(e.getMessage());

			if (e instanceof IllegalAccessException)
				err = new IllegalAccessError(e.getMessage());

			if (e instanceof NoSuchMethodException)
				err = new NoSuchMethodError(e.getMessage());

			if (e instanceof NoSuchFieldException)
				err = new NoSuchFieldError(e.getMessage());

			// The cause is the original cause when there is one, else the exception itself.
			err.initCause(e.getCause() == null ? e : e.getCause());
			return err;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T
		{
			throw (T) t;
		}
	}
}
