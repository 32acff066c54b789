/*
 * Loads key=value translation entries from resources and formats text through them, with a static
 * table of DES-encrypted strings decrypted on demand. loadEntries clears the map, then for every
 * prefix and every domain of the ContentProvider reads each matching resource through loadStreams
 * and readEntries, and finally recomputes the loaded flag. format maps a template through
 * lookupTranslation and applies String.format to the result. The escape pattern, the file name
 * format and the fallback text come from decodeSite0 to decodeSite3, each of which links its call
 * site once and caches it in an IndyLinkage cell.
 */
package app.strings;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class Translator2
{
	private static final Splitter lineSplitter;
	/**
	 * Cache parallel to stringTable: slot idx holds the decrypted text once decodeString has
	 * produced it, null before that.
	 */
	private static final String[] decodedStrings;
	/**
	 * Template to translated pattern, filled by readEntries and cleared at the start of every
	 * loadEntries call; for a repeated key the entry read last wins.
	 */
	Map translations = Maps.newHashMap();
	/**
	 * Each method XORs this with its own constant to get a local key l. Static initializers run in
	 * text order, so this field is set before the static block that reads it.
	 */
	private static final long key = Bootstrap3.create(0x0840B9F53AD8CDE2L, 0x30FE31CFB163936AL, MethodHandles.lookup().lookupClass()).scale(0x434F3517B601L);
	private boolean loaded;
	private static final Pattern escapePattern;
	/**
	 * Thread id to a three-slot array {Cipher, SecretKeyFactory, IvParameterSpec}, so each thread
	 * reuses its own cipher objects in decodeString.
	 */
	private static final Map cipherByThread;
	private static final String[] stringTable;

	// Decrypts the string table entry picked by the arguments and caches it.
	private static String decodeString(int i, long l)
	{
		try
		{
			// The slot index is derived from both arguments: the low 15 bits of l are XORed with i
			// and a fixed constant, so the pair must match the table layout or the index falls
			// outside the arrays.
			int idx = i ^ (int)(l & 0x7FFFL) ^ 15268;

			if (decodedStrings[idx] == null)
			{
				Object[] componentHolder;

				try
				{
					Long threadId = Thread.currentThread().getId();

					componentHolder = (Object[])cipherByThread.get(threadId);

					// First call on this thread builds the components; later calls reuse them and
					// only re-init the cipher with a new key.
					if (componentHolder == null)
					{
						componentHolder = new Object[3];
						componentHolder[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						componentHolder[1] = SecretKeyFactory.getInstance("DES");
						componentHolder[2] = new IvParameterSpec(new byte[8]);

						cipherByThread.put(threadId, componentHolder);
					}
				}
				catch (Exception exception)
				{
					throw new RuntimeException("", exception);
				}

				// The DES key is the eight bytes of l, most significant first: myBytes[0] is bits
				// 63..56 and myBytes[i0] is the byte i0 places further down.
				byte[] myBytes = new byte[8];

				myBytes[0] = (byte)(l >>> 56);

				for (int i0 = 1; i0 < 8; ++i0)
				{
					myBytes[i0] = (byte)(l << (i0 * 8) >>> 56);
				}

				DESKeySpec keySpec = new DESKeySpec(myBytes);
				SecretKey secretKey = ((SecretKeyFactory)componentHolder[1]).generateSecret(keySpec);

				((Cipher)componentHolder[0]).init(2, secretKey, (IvParameterSpec)componentHolder[2]);

				// ISO-8859-1 maps each char 0..255 to one byte, so the stored string yields the
				// ciphertext bytes unchanged.
				byte[] bytes = stringTable[idx].getBytes("ISO-8859-1");

				decodedStrings[idx] = bytesToString(((Cipher)componentHolder[0]).doFinal(bytes));
			}

			return decodedStrings[idx];
		}
		catch (Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	/**
	 * Synchronized so the clear, the reload and the flag update run as one step for other
	 * synchronized callers.
	 */
	public synchronized void loadEntries(ContentProvider contentProvider, List prefixes)
	{
		long l = key ^ 0x31C2D19BAB29L;

		translations.clear();

		Iterator iterator = prefixes.iterator();

		while (iterator.hasNext())
		{
			String prefix = (String) iterator.next();
			// Builds the resource path from the prefix with a format string supplied by
			// decodeSite1.
			String file = String.format(decodeSite1(22434, 0x7E48EDBEDD1954D6L ^ l), new Object[] {prefix});

			Iterator dialectIterator = contentProvider.getDomains().iterator();

			while (dialectIterator.hasNext())
			{
				String dialect = (String) dialectIterator.next();

				try
				{
					// An IOException only skips the rest of this domain's resources; the next
					// domain and prefix still load.
					loadStreams(contentProvider.getResources(new ResourceLocation(dialect, file)));
				}
				catch (IOException ex)
				{
					;
				}
			}
		}

		updateLoadedState();
	}

	private String lookupTranslation(String template)
	{
		try
		{
			long l = key ^ 0x64484E2F4680L;
			String found = (String)translations.get(template);

			try
			{
				// Falls back to the template itself, so an untranslated key is formatted as
				// written.
				return found == null ? template : found;
			}
			catch (IllegalFormatException exception)
			{
				throw passThrough(exception);
			}
		}
		catch (Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	public String format(String formatString, Object[] args)
	{
		long l = key ^ 0x10862B86AB8BL;

		String pattern = lookupTranslation(formatString);

		try
		{
			// If the translated pattern and args do not fit, the catch below returns a fixed text
			// followed by the raw pattern instead of throwing.
			return String.format(pattern, args);
		}
		catch (IllegalFormatException illegalformatexception)
		{
			return decodeSite2(26224, 0x2570C2B555A165A5L ^ l) + pattern;
		}
	}

	// Decodes one-, two- and three-byte character sequences.
	private static String bytesToString(byte[] bytes)
	{
		int j = 0;
		int length = bytes.length;
		char[] achar = new char[length];

		// A lead byte below 192 becomes one char. 192..223 combines five bits with six from the
		// next byte: 0xC3 0xA9 gives (3<<6)|0x29 = 233. Otherwise four bits plus two six-bit
		// bytes: 0xE2 0x82 0xAC gives 8192+128+44 = 8364. A three-byte lead among the last two
		// bytes is dropped.
		for (int i = 0; i < length; ++i)
		{
			int b = 255 & bytes[i];

			if (b < 192)
			{
				achar[j++] = (char)b;
			}
			else if (b < 224)
			{
				char high = (char)((char)(b & 31) << 6);
				++i;
				achar[j++] = (char)(high | (char)(bytes[i] & 63));
			}
			else if (i < length - 2)
			{
				char high = (char)((char)(b & 15) << 12);
				++i;
				char middle = (char)(high | (char)(bytes[i] & 63) << 6);
				++i;
				achar[j++] = (char)(middle | (char)(bytes[i] & 63));
			}
		}

		// j counts the chars written, which can be fewer than the bytes read.
		return new String(achar, 0, j);
	}

	private void readEntries(InputStream inputStream) throws IOException
	{
		long l = key ^ 0x31210A1FF4E1L;
		// Reads all lines as UTF-8 before parsing, so the stream is fully consumed here.
		Iterator iterator = IOUtils.readLines(inputStream, Charsets.UTF_8).iterator();

		while (iterator.hasNext())
		{
			String line = (String)iterator.next();

			// Empty lines and lines starting with '#' are skipped.
			if (line.isEmpty() || line.charAt(0) == 35)
			{
				continue;
			}

			// The splitter cuts at the first '=' only: "a=b=c" gives key "a" and value "b=c". A
			// line without '=' gives one part and is ignored.
			String[] parts = (String[])Iterables.toArray(lineSplitter.split(line), String.class);

			if (parts != null && parts.length == 2)
			{
				String translationKey = parts[0];
				// Every match of escapePattern in the value is replaced with the text from
				// decodeSite3; the key is stored as it stands.
				String value = escapePattern.matcher(parts[1]).replaceAll(decodeSite3(27887, 0x677FF97C34123051L ^ l));

				translations.put(translationKey, value);
			}
		}
	}

	private void loadStreams(List sources) throws IOException
	{
		long l = key ^ 0x49C2AD196004L;

		Iterator iterator = sources.iterator();

		while (iterator.hasNext())
		{
			ResourceSource2 source = (ResourceSource2)iterator.next();
			// An IOException from openStream or readEntries leaves the loop, so later sources in
			// this list are not read.
			InputStream inputStream = source.openStream();

			try
			{
				readEntries(inputStream);
			}
			finally
			{
				// Closes the stream even when reading fails, discarding any error from close.
				IOUtils.closeQuietly(inputStream);
			}
		}
	}

	// Set when more than a tenth of all characters in the values are above U+00FF.
	private void updateLoadedState()
	{
		try
		{
			long l = key ^ 0x0FB7DB300BB0L;
			// Reset first, so the flag reads false if the computation below throws.
			loaded = false;

			int wideChars = 0;
			int totalChars = 0;

			Iterator iterator = translations.values().iterator();

			while (iterator.hasNext())
			{
				String value = (String)iterator.next();
				int length = value.length();
				totalChars += length;

				for (int i = 0; i < length; ++i)
				{
					if (value.charAt(i) >= 256)
					{
						++wideChars;
					}
				}
			}

			// Float division: with no entries, 0/0 is NaN and NaN > 0.1 is false. Example: values
			// "ab" and two CJK chars give 2/4 = 0.5, so loaded becomes true.
			float wideShare = (float)wideChars / totalChars;
			boolean loaded0;

			try
			{
				loaded0 = wideShare > 0.1;
			}
			catch (IllegalFormatException formatexception)
			{
				throw passThrough(formatexception);
			}

			loaded = loaded0;
		}
		catch (Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Builds a call site of the requested type whose first target is the handle from
	 * bootstrapConstantHandle, with lookup, site and name bound in front and the call's own
	 * arguments collected into an Object[].
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type)
	{
		MutableCallSite site = new MutableCallSite(type);

		try
		{
			MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[3];
			args[0] = lookup;
			args[1] = site;
			args[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
		}
		catch (Exception exception)
		{
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
		}

		return site;
	}

	private static Exception passThrough(Exception exception)
	{
		return exception;
	}

	/**
	 * c holds the (int, long) arguments of the first call. The site is retargeted to a constant
	 * that ignores both arguments, so later calls return the cached string without decrypting
	 * again.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lkp, MutableCallSite cs, String n, Object[] c)
	{
		String string = decodeString(((Integer)c[0]).intValue(), ((Long)c[1]).longValue());

		MethodHandle t = MethodHandles.constant(String.class, string);
		MethodType ntt = MethodType.methodType(String.class, new Class[] {Integer.TYPE, Long.TYPE});

		cs.setTarget(MethodHandles.dropArguments(t, 0, ntt.parameterArray()));

		return string;
	}

	/**
	 * The type parameter is erased, so any Throwable, checked or not, is thrown as it is without
	 * being declared or wrapped.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	static
	{
		try
		{
			long l = key ^ 0x6D0876BCA006L;
			cipherByThread = new HashMap(13);

			// A single cipher for the whole table, keyed from l in the same byte order as
			// decodeString.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int i = Cipher.DECRYPT_MODE;
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			byte[] myBytes = new byte[8];

			myBytes[0] = (byte)(l >>> 56);

			for (int i0 = 1; i0 < 8; ++i0)
			{
				myBytes[i0] = (byte)(l << (i0 * 8) >>> 56);
			}

			DESKeySpec keySpec = new DESKeySpec(myBytes);
			SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);

			cipher.init(i, secretKey, new IvParameterSpec(new byte[8]));

			String[] decodedStrings0 = new String[4];
			int i0 = 0;
			String string = "";
			int j0 = string.length();
			int k = -1;
			// Each segment is a run of encrypted chunks: the first is 40 chars long, and after
			// each chunk the char at the new position gives the length of the next one.
			int c = 40;
			boolean secondPart = false;

			while (true)
			{
				k++;

				// k is advanced past the length char before reading, hence the start at -1.
				String s = string.substring(k, k + c);
				byte[] encodedBytes = s.getBytes("ISO-8859-1");

				decodedStrings0[i0++] = bytesToString(cipher.doFinal(encodedBytes)).intern();

				if ((k += c) < j0)
				{
					c = string.charAt(k);
					continue;
				}

				if (secondPart)
				{
					break;
				}

				// The table is stored in two encrypted segments.
				string = "";
				j0 = string.length();
				c = 24;
				k = -1;
				// The second segment starts with a 24-char chunk; the loop ends once this segment
				// is used up as well.
				secondPart = true;
			}

			stringTable = decodedStrings0;
			// Same size as stringTable, so every valid idx has a cache slot.
			decodedStrings = new String[4];

			// limit(2) keeps any further '=' inside the value.
			lineSplitter = Splitter.on('=').limit(2);
			escapePattern = Pattern.compile(decodeSite0(27956, 0x0DBE42F50C64656EL ^ l));
		}
		catch (Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	private static String decodeSite0(int i, long l) {
        // Cell 0 holds the linked call site, or the LinkageError that linking raised; once stored,
        // that error is thrown on every later call.
        IndyLinkage linked = (IndyLinkage)IndyLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(0, IndyLinkage.site(Translator2.bootstrapStringHandle(), MethodHandles.lookup(), "", Translator2.decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type, which decodeSiteType supplies
            // when the site is linked.
            return (String)((String)((CallSite)linked.get()).getTarget().invokeExact(i, l));
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap handle once and shares it through cell 1 among all four decodeSite
     * methods.
     */
    private static MethodHandle bootstrapStringHandle() {
        IndyLinkage linked = (IndyLinkage)IndyLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(1, MethodHandles.lookup().findStatic(Translator2.class, "", Translator2.bootstrapStringType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = IndyLinkage.keep(1, null, IndyLinkage.failure(failure));
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapStringType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decodeSiteType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeSite1(int i, long l) {
        IndyLinkage linked = (IndyLinkage)IndyLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(2, IndyLinkage.site(Translator2.bootstrapStringHandle(), MethodHandles.lookup(), "", Translator2.decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(2, null, error);
            }
        }

        try {
            return (String)((String)((CallSite)linked.get()).getTarget().invokeExact(i, l));
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decodeSite2(int i, long l) {
        IndyLinkage linked = (IndyLinkage)IndyLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(3, IndyLinkage.site(Translator2.bootstrapStringHandle(), MethodHandles.lookup(), "", Translator2.decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(3, null, error);
            }
        }

        try {
            return (String)((String)((CallSite)linked.get()).getTarget().invokeExact(i, l));
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decodeSite3(int i, long l) {
        IndyLinkage linked = (IndyLinkage)IndyLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(4, IndyLinkage.site(Translator2.bootstrapStringHandle(), MethodHandles.lookup(), "", Translator2.decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(4, null, error);
            }
        }

        try {
            return (String)((String)((CallSite)linked.get()).getTarget().invokeExact(i, l));
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    /**
     * Resolves a static method of type bootstrapConstantType once and caches it, or its failure,
     * in cell 5.
     */
    private static MethodHandle bootstrapConstantHandle() {
        IndyLinkage linked = (IndyLinkage)IndyLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(5, MethodHandles.lookup().findStatic(Translator2.class, "", Translator2.bootstrapConstantType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = IndyLinkage.keep(5, null, IndyLinkage.failure(failure));
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(5, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapConstantType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static final class IndyLinkage {
        /**
         * Six cells: 0, 2, 3 and 4 hold the decodeSite call sites, 1 and 5 the two bootstrap
         * handles.
         */
        static final AtomicReferenceArray<IndyLinkage> cells = new AtomicReferenceArray(6);
        final Object value;
        final LinkageError error;

        IndyLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static IndyLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored; a thread that loses the race returns
            // the winner's entry, so every caller sees one value.
            cells.compareAndSet(cell, null, new IndyLinkage(value, error));
            return (IndyLinkage)cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through unchanged; any other throwable is wrapped as a
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two parameters with a Lookup first; the result is cast to the
                // class in arguments[2] through an identity handle.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps reflective failures to the matching linkage error: NoSuchMethodException becomes
         * NoSuchMethodError, IllegalAccessException becomes IllegalAccessError, and anything else
         * becomes IncompatibleClassChangeError. A cause that is already a LinkageError is returned
         * as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the decodeSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
