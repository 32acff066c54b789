/*
 * Parses an address string into a host and port, and runs a directory lookup whenever the
 * resulting port equals the default 25565. The text that lookup needs is kept in a DES-encrypted
 * string table and decrypted on demand. parse splits the input, and lookupDnsParts builds an
 * InitialDirContext from table strings and reads one attribute, whose fourth and third
 * space-separated fields become the host and port. Each table string is fetched through a
 * decryptSite method that links a MutableCallSite once. Its first call runs decryptString and
 * rewires the site to return a constant. LinkageCell slots hold each linked handle or its linkage
 * error so later calls reuse them.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.IDN;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

/**
 * Parses address strings in the form of host[:port], falling back to a
 * directory (DNS) lookup when the default port is in effect.
 */
public class DnsStringDecoder
{

    /**
     * Final port chosen by parse, either taken from the input or taken from the lookup result.
     */
    private final int port;
    /**
     * Host kept as given; getAsciiHost converts it to ASCII only when asked.
     */
    private final String host;

    // seed for the keys of the encrypted string table
    private static final long seed = Bootstrap3.create(0x18945396783cbd39L ^ 0x91138697aaea3495L, 0xef00be666f185343L
            ^ 0x5b77c76e63a602c9L, MethodHandles.lookup().lookupClass()).derive(0x55605cb8719e40bdL ^ 0x55602fa8ba4a50b7L);
    /**
     * Lazily filled cache of plaintexts, indexed like encryptedStrings; a null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Each char stands for one byte, so getBytes("ISO-8859-1") in decryptString recovers the
     * ciphertext, which only round-trips for chars up to 255.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a boxed thread id to that thread's Object[3] of cipher, key factory and IV, so a thread
     * reuses its own Cipher across calls.
     */
    private static final Map threadCiphers = new HashMap(13);
    
    static {
    	// The table key comes from the shared seed; lookupDnsParts derives its per-string keys
    	// from the same seed.
    	long key = seed ^ (0xc121af779fba00fcL ^ 0xc121d812887c5fbbL);
    	try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opMode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Bytes are taken big-endian: byte b shifts left by 8*b, then right by 56, so
            // 0x0102030405060708 yields bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int b = 1; b < 8; b++) keyBytes[b] = (byte)(key<<(8 * b) >>> 56);
            // CBC with an all-zero IV, the same IV decryptString later uses for the second layer.
            cipher.init(opMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] tmp = new String[9];
            int idx = 0;
            String string = "";
            // The table is a run of chunks: the first chunk's length is given here, and every
            // later chunk is preceded by one char whose code is its length.
            int encLen = string.length(), len = 64;
            for (int i = -1; i < encLen; ) {
                // ++i is evaluated before i + len, so from i = -1 the first chunk is [0, 64); i
                // then becomes 64, charAt(64) gives the next length, and the next pass starts at
                // 65.
                String chunk = string.substring(++i, i + len);
                byte[] decBytes = cipher.doFinal(chunk.getBytes("ISO-8859-1"));
    	  		String str = decodeUtf8(decBytes);
                // Interning lets identical decrypted entries share one String instance.
                tmp[idx++] = (str).intern();
                if ((i += len) < encLen) len = string.charAt(i);
            }
            // second block of the string table
            string = "";
            encLen = string.length();
            // The second block is read the same way, but with a first chunk length of 16.
            len = 16;
            for (int i = -1; i < encLen; ) {
                String chunk = string.substring(++i, i + len);
                byte[] decBytes = cipher.doFinal(chunk.getBytes("ISO-8859-1"));
    	  		String str = decodeUtf8(decBytes);
                tmp[idx++] = (str).intern();
                if ((i += len) < encLen) len = string.charAt(i);
            }
            // These entries are themselves ciphertext; decryptString decrypts them again with a
            // per-entry key.
            encryptedStrings = tmp;
            // Same size as tmp, so an index into either array refers to the same entry.
            decryptedStrings = new String[9];
        } catch (Throwable e) {
            // rethrow throws the original Throwable unwrapped, so any failure here aborts class
            // initialization.
            throw rethrow(e);
        }
    }

    private static String decryptString(final int idx, final long key) {
        try {
            // the caller's index is masked with bits of the key
            final int realIdx = idx ^ (int)(key & (0xe6cc9d0136ad1ef4L ^ 0xe6cc9d0136ad610bL)) ^ (-123940112 ^ -123942524);
            // realIdx must fall within 0..8, the table size; otherwise the array access throws and
            // rethrow passes the exception on.
            String result = decryptedStrings[realIdx];
            if (result == null) {
                // cipher objects are cached per thread
                Object[] ciphers;
                final long id = Thread.currentThread().getId();
                // Cipher objects are stateful between init and doFinal, so each thread gets its
                // own set instead of sharing one.
                if ((ciphers = (Object[])threadCiphers.get(id)) == null) {
                    try {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(id, ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                // Same big-endian key layout as the static initializer, but built from the
                // per-call key, so each entry can use a different DES key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for(int b = 1; b < 8; b++) keyBytes[b] = (byte) (key<<(8 * b) >>> 56);
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
                byte[] bytes = encryptedStrings[realIdx].getBytes("ISO-8859-1");
                byte[] decBytes = ((Cipher) ciphers[0]).doFinal(bytes);
                decryptedStrings[realIdx] = decodeUtf8(decBytes);
            }
            return decryptedStrings[realIdx];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // looks the host up in the directory; returns {host, port}, or the input with the default port on failure
    private static String[] lookupDnsParts(String dns) {
        // Base key for this method; every decryptSite call XORs it with its own constant pair, so
        // each string gets a distinct key.
        long key = seed ^ (0x411d9d0af374c9f9L ^ 0x411da06cbaff0cbaL);
    	try {
            // The result is discarded, but the call still links slot 0 and fills that cache entry.
            decryptSite0(36730134 ^ 36715914, key ^ (0xc54f4eb92f155234L ^ 0xe9565eab5d5e6b2bL));
            // Loading a class named by a table entry; if it is absent, the ClassNotFoundException
            // falls to the catch below and yields the fallback.
            Class.forName(decryptSite1(-150902581 ^ -150915965, key ^ (0xeb8b1ab034b85fb8L ^ 0xa4a8578144227277L)));
            // InitialDirContext takes a Hashtable of environment properties, all of which are read
            // from the string table.
            Hashtable props = new Hashtable();
            props.put(decryptSite2(-1514300986 ^ -1514295164, key ^ (0xb83800c0be3a2853L ^ 0x9b599c2fd818f094L)),
            		decryptSite3(1198414811 ^ 1198393235, key ^ (0x803ae64d38262992L ^ 0xcf19ab7c48bc045dL)));
            props.put(decryptSite4(-1839021576 ^ -1839031776, key ^ (0x76c5b07f08fb9e0fL ^ 0x51d75e9e9752b455L)),
            		decryptSite5(-1877808149 ^ -1877825141, key ^ (0xf45e6113010d7b52L ^ 0xa0db0fc04b1fc8b3L)));
            props.put(decryptSite6(-130458476 ^ -130468201, key ^ (0xa2972617c45c0db4L ^ 0xce076b703f341631L)), "");
            InitialDirContext ctx = new InitialDirContext(props);
            // The lookup name is a table prefix followed by the host, and only a single attribute
            // id is requested.
            Attributes attrs = ctx.getAttributes(decryptSite7(-1162509990 ^ -1162493953, key ^ (0x3bff4de3495ada23L ^ 0x5af4d29be8659508L))
                    + dns, new String[]{ decryptSite8(587575296 ^ 587575858,
                    		key ^ (0xec7ee5766afd719L ^ 0x17f2518686b224afL)) });
            // The first attribute value is split on single spaces into at most four fields; for
            // "10 5 25570 play.host", parts[2] is "25570" and parts[3] is "play.host".
            String[] parts = attrs.get(decryptSite9(-1011149446 ^ -1011146706,
                   key ^ (0x9636943197f610aeL ^ 0xf9fe267a4b77d47aL))).get().toString().split(" ", 4);
            // Fewer than four fields, a null attribute, or any naming error throws and lands in
            // the catch.
            return new String[]{parts[3], parts[2]};
        } catch (Throwable t) {
            // The fallback keeps the input host with the default port as text, which parse then
            // reads back as 25565.
            return new String[]{dns, Integer.toString(25565)};
        }
    }

    /**
     * Private, so instances come only from parse.
     */
    private DnsStringDecoder(String host, int port) {
        this.host = host;
        this.port = port;
    }

    // decodes UTF-8 bytes, handling sequences of up to three bytes
    private static String decodeUtf8(byte[] buf) {
    	// One char per byte is enough room, since every decoded char consumes at least one byte.
    	char[] chars = new char[buf.length];
    	int c1, c2, c3, c = 0;
        for (int i = 0, len = buf.length; i < len;) {
            c1 = buf[i++] & 255;
            // The high nibble of the unsigned byte selects how many bytes form one char.
            switch(c1>>4) {
            case 0:case 1:case 2:case 3:case 4:case 5:case 6:case 7:
            // Nibbles 8 to 11 (bytes 0x80 to 0xBF) are not rejected; each becomes a single char of
            // the same value.
            case 8:case 9:case 10:case 11:
            chars[c++] = (char) c1;
                break;
            case 12:case 13:
                // Five bits from the lead byte plus six from the next: C3 A9 gives (3<<6)|41 =
                // 233.
                chars[c++] = (char)((c1 & 31)<<6 | (buf[i++] & 63));
                break;
            case 14:case 15:
                // The lead byte contributes four bits and the next two bytes six each, so E2 82 AC
                // gives 8192+128+44 = 8364; a lead without two following bytes is dropped, and a
                // nibble of 15 is treated the same way.
                if (i < len - 1) chars[c++] = (char)((c1 & 15)<<12 |
                	(buf[i++] & 63)	<<6 | (buf[i++] & 63));
            }
        }
        // Only the c chars actually produced are used, since multi-byte sequences leave the array
        // partly empty.
        return new String(chars, 0, c);
    }

    public int getPort() {
        return port;
    }

    public String getAsciiHost() {
        // IDN.toASCII converts Unicode labels to their ASCII-compatible form and throws
        // IllegalArgumentException for a label it cannot convert.
        return IDN.toASCII(host);
    }

    public static DnsStringDecoder parse(String str) {
        // A null input yields null instead of an instance.
        if (str == null) {
            return null;
        }
        String[] strParts = str.split("");
        // When the input starts with the opening marker and a closing marker follows it, the host
        // is the text between them and any port comes from the rest.
        if (str.startsWith("")) {
            int end = str.indexOf("");
            if (end > 0) {
                String hostPart = str.substring(1, end);
                String portPart = str.substring(end + 1).trim();
                if (portPart.startsWith("") && portPart.length() > 0) {
                    // The first character of the trimmed remainder is treated as a separator and
                    // dropped before the port digits.
                    String portValue = portPart.substring(1);
                    strParts = new String[]{ hostPart, portValue };
                } else strParts = new String[]{ hostPart };
            }
        }
        // Input that splits into more than two parts is kept whole as the host, and the port stays
        // at the default.
        if (strParts.length > 2) {
            strParts = new String[]{ str };
        }
        String host = strParts[0];
        int port = 25565;
        if (strParts.length > 1) {
            // A port that does not parse also falls back to 25565, which in turn triggers the
            // lookup below.
            port = parseIntOrDefault(strParts[1], 25565);
        }

        // The lookup runs even when 25565 is written explicitly, and an input with no port always
        // gets one.
        if (port == 25565) {
            String[] dns = lookupDnsParts(host);
            host = dns[0];
            // The port text from the lookup is parsed again, so a bad field still ends at 25565.
            port = parseIntOrDefault(dns[1], 25565);
        }
        return new DnsStringDecoder(host, port);
    }

    private static int parseIntOrDefault(String in, int def) {
        try {
            // A null input throws NullPointerException and an out-of-int-range number throws
            // NumberFormatException, both of which return def; there is no port range check.
            return Integer.parseInt(in.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // call site bootstrap
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
    	// A mutable site lets the first call replace its target with a constant.
    	final MutableCallSite site = new MutableCallSite(type);
    	try {
    		// asCollector packs the site's (int, long) arguments, boxed, into the trailing
    		// Object[] parameter.
    		final MethodHandle handle = decryptHandle().asCollector(Object[].class, type.parameterCount());
    		// The leading caller, site and name are bound here; explicitCastArguments then adapts
    		// the handle to the site's exact type, which setTarget requires.
    		site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{caller, site, name}), type));
    	} catch (Exception e) {
    		throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
    	}
    	return site;
    }
    
    // bootstrap method
    private static Object bootstrapDecrypt(final MethodHandles.Lookup caller,
    		final MutableCallSite site, final String passThrough, Object[] args) {
    	// args holds the boxed Integer and Long gathered by asCollector.
    	final String result = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
    	final MethodHandle code = MethodHandles.constant(String.class, result);
    	// Later calls return the cached constant and ignore their index and key, so each site
    	// always yields its first string.
    	site.setTarget(MethodHandles.dropArguments(code, 0, new Class[]{Integer.TYPE, Long.TYPE}));
    	return result;
    }
    /**
     * The cast to T is erased, so checked Throwables escape without wrapping; the return type lets
     * callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T { throw (T) exception; }
    // string decryption method call sites
	private static String decryptSite0(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(0); if (cell == null) { try { cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(0, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	/**
	 * Slot 1 caches a static handle of bootstrapType on this class; reflective failures become
	 * LinkageErrors and are stored, so every call rethrows the same error.
	 */
	private static MethodHandle bootstrapHandle() { LinkageCell cell = LinkageCell.cells.get(1); if (cell == null) { try { cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(DnsStringDecoder.class, "", bootstrapType()), null); } catch (ReflectiveOperationException error) { cell = LinkageCell.keep(1, null, LinkageCell.failure(error)); } catch (LinkageError error) { cell = LinkageCell.keep(1, null, error); } } return (MethodHandle)cell.get(); }
	private static MethodType bootstrapType() { return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}); }
	/**
	 * The exact (int, long) to String type that each decryptSite passes to invokeExact; any
	 * mismatch would throw WrongMethodTypeException.
	 */
	private static MethodType decryptType() { return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE}); }
	/**
	 * Sites use slot index + 1 (site 0 uses slot 0, because slot 1 holds bootstrapHandle); a
	 * linkage error is cached in the cell and thrown on every call.
	 */
	private static String decryptSite1(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(2); if (cell == null) { try { cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(2, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	private static String decryptSite2(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(3); if (cell == null) { try { cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(3, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	private static String decryptSite3(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(4); if (cell == null) { try { cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(4, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	private static String decryptSite4(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(5); if (cell == null) { try { cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(5, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	private static String decryptSite5(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(6); if (cell == null) { try { cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(6, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	private static String decryptSite6(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(7); if (cell == null) { try { cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(7, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	private static String decryptSite7(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(8); if (cell == null) { try { cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(8, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	private static String decryptSite8(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(9); if (cell == null) { try { cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(9, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	/**
	 * Slot 10 is the last site slot, leaving slot 11 for decryptHandle.
	 */
	private static String decryptSite9(int idx, long key) { LinkageCell cell = LinkageCell.cells.get(10); if (cell == null) { try { cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null); } catch (LinkageError error) { cell = LinkageCell.keep(10, null, error); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, key); } catch (Throwable throwable) { throw LinkageCell.pass(throwable); } }
	/**
	 * Slot 11 caches the handle that bootstrapCallSite collects and binds into every site.
	 */
	private static MethodHandle decryptHandle() { LinkageCell cell = LinkageCell.cells.get(11); if (cell == null) { try { cell = LinkageCell.keep(11, MethodHandles.lookup().findStatic(DnsStringDecoder.class, "", decryptBootstrapType()), null); } catch (ReflectiveOperationException error) { cell = LinkageCell.keep(11, null, LinkageCell.failure(error)); } catch (LinkageError error) { cell = LinkageCell.keep(11, null, error); } } return (MethodHandle)cell.get(); }
	/**
	 * Matches bootstrapDecrypt's parameters: lookup, site, name and the collected argument array.
	 */
	private static MethodType decryptBootstrapType() { return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}); }
	 
	/**
	 * Holds either a linked value or the LinkageError from linking it, never replaced once stored.
	 */
	private static final class LinkageCell {
		final Object value;
		final LinkageError error;
		LinkageCell(Object value, LinkageError error) { this.value = value; this.error = error; }
		/**
		 * Twelve slots: ten sites plus the two bootstrap handles.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(12);
		/**
		 * compareAndSet lets the first cell stored win a race, and returning the slot's content
		 * makes all threads use that same cell.
		 */
		static LinkageCell keep(int slot, Object value, LinkageError error) { cells.compareAndSet(slot, null, new LinkageCell(value, error)); return cells.get(slot); }
		Object get() { if (this.error != null) throw this.error; return this.value; }
		static Object site(MethodHandle bsm, Object... args) { try { 
				// The bootstrap receives lookup, name and type, in that order.
				Object raw = bsm.invokeWithArguments(args); 
				if (!(raw instanceof CallSite)) throw new ClassCastException(); 
				// args[2] is the requested MethodType, and a target of any other type is refused.
				if (!((CallSite)raw).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); 
				return raw; 
			} catch (Error risk) { throw risk; 
			} catch (Throwable rest) { throw new BootstrapMethodError(rest); } 
		}
		static Object constant(MethodHandle bsm, Object... args) { try { 
				// Requires a bootstrap whose first of at least two parameters is a Lookup; the
				// result passes through identity on class args[2], which casts it.
				if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); 
				return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args)); 
			} catch (Error risk) { throw risk; 
			} catch (Throwable rest) { throw new BootstrapMethodError(rest); } 
		}
		/**
		 * A LinkageError cause is returned directly; otherwise the exception is mapped to
		 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
		 * IncompatibleClassChangeError for any other kind.
		 */
		static LinkageError failure(ReflectiveOperationException e) { if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause(); 
			LinkageError r = new IncompatibleClassChangeError(e.getMessage()); if (e instanceof IllegalAccessException) r = new IllegalAccessError(e.getMessage()); if (e instanceof NoSuchMethodException) r = new NoSuchMethodError(e.getMessage()); if (e instanceof NoSuchFieldException) r = new NoSuchFieldError(e.getMessage()); 
			r.initCause(e.getCause() == null ? e : e.getCause()); return r; 
		}
		/**
		 * The same erased-cast trick as rethrow, used to pass invocation failures up unwrapped.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable exception) throws T { throw (T) exception; }
	}

}
