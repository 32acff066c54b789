/*
 * Builds an exception whose default message template is made once, at class load, by turning a
 * computed long into an eight-byte DES key, decrypting a byte string in CBC mode, and unpacking
 * the result into characters. The no-argument constructor passes that template with an empty
 * argument array to the superclass. Any failure during loading is rethrown unchanged.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecureMessage extends CommandException {
	/**
	 * Seed from which the DES key for the message template is derived.
	 */
	private static final long key= Bootstrap3.create( 0x305434b770bfcf84L, 0x64f82ef63a9b594dL, MethodHandles.lookup().lookupClass()).scale( 0x07f20c8d61b7L);

	/**
	 * Default message template, decrypted when the class is loaded.
	 */
	private static final String template;
	static {
		try {
			final Cipher cipher= Cipher.getInstance( "DES/CBC/PKCS5Padding");
			byte keyBytes[]= new byte[8];
			long keyCopy= key ^ 0x1ad3d027cfe9L;
			keyBytes[0]= (byte)(keyCopy >>> 56);
			for (int i= 1; i < 8; i++) {
				// Shifting left by 8*i and then unsigned right by 56 isolates byte i, most
				// significant first; for i=1 this takes bits 48 to 55.
				keyBytes[i]= (byte)((keyCopy << (8*i)) >>> 56);
			}		
			final DESKeySpec desKeySpec= new DESKeySpec( keyBytes);
			final SecretKeyFactory keyFactory= SecretKeyFactory.getInstance( "DES");
			final SecretKey key= keyFactory.generateSecret( desKeySpec);
			// Eight zero bytes, matching the DES block size.
			final IvParameterSpec iv= new IvParameterSpec( new byte[8]);
			cipher.init( Cipher.DECRYPT_MODE, key, iv);
			template= unpackChars( cipher.doFinal( "".getBytes( "ISO-8859-1"))).intern();
		} catch ( Throwable e) {
			throw rethrow( e);
		}
	}
	
	/**
	 * Decodes characters packed into one, two or three bytes.
	 */
	private static String unpackChars( byte[] bytes) {
		int len= 0;
		// Each character uses at least one byte, so the input length bounds the output.
		char[] chars= new char[bytes.length];
		int i, b;
		for ( i= 0, len= 0; i < bytes.length; i++, len++) {
			b= bytes[i] & 255;
			if ( b < 192) {
				chars[len]= (char)b;
			} else if ( b < 224) {
				// Example: 0xC3 0xA9 gives (3<<6)|41 = 233.
				chars[len]= (char)((((char)b & 31) << 6) | ((char)bytes[++i] & 63));
			} else if ( i < bytes.length - 2) {
				chars[len]= (char)(
					  (((char)b & 15) << 12)
					| (((char)bytes[++i] & 63) << 6)
					| ((char)bytes[++i] & 63));
			}
		}
		return new String( chars, 0, len);
	}
public SecureMessage() {
super( template, new Object[0]);
}
public SecureMessage( String pattern, Object arguments[]) {
super( pattern, arguments);
}

	/**
	 * Throws the given throwable unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown) throws T {
		// The cast is erased, so the original throwable propagates; the return type lets callers
		// write throw rethrow(e).
		throw (T) thrown;
	}
}
