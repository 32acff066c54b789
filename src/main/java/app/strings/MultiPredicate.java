/*
 * Tests a block state table against one block's state layout plus per-property predicates.
 * of(block) takes that block's state container, and each withPredicate call registers a check for
 * one property the layout declares, returning the same instance for chaining. matches then
 * requires the table's factory to equal the layout's definition and every registered predicate to
 * accept the table's value for its property. apply is the untyped entry point used through Guava's
 * Predicate and casts its argument to Table.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MultiPredicate implements Predicate
{
	private final StateCombinations layout;
	/**
	 * One predicate per property; registering the same property again replaces the earlier
	 * predicate.
	 */
	private final Map predicates = Maps.newHashMap();
	private static final long seed = ((Bootstrap3.create(0xa4cffc23d3d81a08L, 0xd0d9a802b4778f2aL, MethodHandles.lookup().lookupClass())).scale(0xf8d61d639ccbL));
	private static final String me;

	static
	{
		// The message text is stored DES-encrypted under a key derived from the seed
		try
		{
			me = toText(getCipher(seed ^ 0x655caaca460bL).doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Exception ex)
		{
			// Any failure here aborts class initialization, so the class cannot be used at all
			// afterwards.
			throw new RuntimeException(ex);
		}
	}

	public static MultiPredicate of(final Block source)
	{
		return new MultiPredicate(source.getStateContainer());
	}

	private MultiPredicate(final StateCombinations layout)
	{
		this.layout = layout;
	}

	public MultiPredicate withPredicate(final Property3 property, final Predicate predicate)
	{
		long _seed = seed ^ 0x5f75e0e6904aL;
		if (!this.layout.getProperties().contains(property))
		{
			// The message is the layout's text, then the static message text, then the rejected
			// property.
			throw new IllegalArgumentException(this.layout + me + property);
		}
		this.predicates.put(property, predicate);
		return this;
	}

	public boolean matches(final Table table)
	{
		long _seed = seed ^ 0x6ebcaa45e435L;
		if (table == null)
		{
			return false;
		} else if (!table.getFactory().equals(this.layout.getDefinition()))
		{
			return false;
		}
		// With no registered predicates the loop is skipped, and any table from the right
		// definition matches.
		for (final Iterator $iterator = this.predicates.entrySet().iterator(); $iterator.hasNext();)
		{
			Map.Entry entry;
			Predicate predicate;
			entry = (Map.Entry)$iterator.next();
			predicate = (Predicate)entry.getValue();
			Comparable value;
			value = table.getValue((Property3)entry.getKey());
			if (!predicate.apply(value))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean apply(final Object o)
	{
		return matches((Table)o);
	}

	private static Cipher getCipher(final long key)
	{
		try
		{
			final Cipher des_cbc = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			final byte[] keyData = new byte[8];
			for (int i = 0; i < keyData.length; i++)
			{
				// Key bytes are taken most significant first, so key 0x0102030405060708 gives
				// bytes 01 through 08.
				keyData[i] = (byte)(key << i * 8 >>> 56);
			}
			final SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyData));
			final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			des_cbc.init(Cipher.DECRYPT_MODE, secretKey, iv);
			return des_cbc;
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	// Decodes modified UTF-8 bytes into a string
	private static String toText(final byte[] encoded)
	{
		int len = 0;
		final char[] chars = new char[encoded.length];
		for (int i = 0, e = encoded.length; i < e; i++)
		{
			// Bytes below 0xC0 become one char directly. For example, C3 A9 takes the second
			// branch and yields (0x03 << 6) | 0x29 = 0xE9.
			int ch = 0xFF & encoded[i];
			if (ch < 0xC0)
			{
				chars[len++] = (char)ch;
			} else if (ch < 0xE0)
			{
				chars[len++] = (char)((ch & 0x1F) << 6 | (encoded[++i] & 0x3F));
			} else if (i < e - 2)
			{
				chars[len++] = (char)((ch & 0XF) << 12 | (encoded[++i] & 0x3F) << 6 | (encoded[++i] & 0x3F));
			}
		}
		return new String(chars, 0, len);
	}

}
