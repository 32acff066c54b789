/*
 * Reloads a color table whenever content is reloaded. On each reload it reads the pixels of one
 * fixed resource from the given provider and installs them through ColorTable.setTable. The
 * resource's identifier is decrypted once in the static initializer, using DES/CBC with a key
 * derived from a per-class value and a zero IV. It is built into a ResourceIdentifier before any
 * reload can run. A decryption failure aborts class loading, while a read failure during reload is
 * ignored.
 */
package app.strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceFlusher implements ReloadListener {

	private static final ResourceIdentifier target;
	static{
		// The key mixes the per-class value with a constant; its eight bytes are taken big-endian
		// below, highest byte first.
		long k = Bootstrap3.forClass(0x1c003db47448127dL ^ 0x57975e784b089bb1L, 0x783bc83105c45b41L ^ 0x106e3178f983727L,
				MethodHandles.lookup().lookupClass()).key(0x279fa67a61a1c853L ^ 0x279f182fd31a4999L)
				^ (0x9f23afeacc3083c0L ^ 0x9f23cb8d8d0e2acdL);
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte)(k>>>56),(byte)(k<<8>>>56),(byte)(k<<16>>>56),(byte)(k<<24>>>56),(byte)(k<<32>>>56),(byte)(k<<40>>>56),(byte)(k<<48>>>56),(byte)(k<<56>>>56)})),new IvParameterSpec(new byte[8]));
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | InvalidKeySpecException ex) {
			throw new ExceptionInInitializerError(ex);
		}
		String cipherText = "";
		try {
			// ISO-8859-1 maps each ciphertext char to one byte, and the plaintext is decoded with
			// the local UTF-8 routine before wrapping.
			target = new ResourceIdentifier(decodeUtf8(cipher.doFinal(cipherText.getBytes("ISO-8859-1"))).intern());
		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}
	
	@Override
	public void onReload(ContentProvider provider) {
		try{
			// setTable runs only if loading succeeds, so on IOException it is not called for this
			// reload.
			ColorTable.setTable(ImageLoader.loadPixels(provider, target));
		}catch(IOException ex){
			return;
		}
	}
	
	/**
	 * Bytes below 192 become one char, and 192–223 start a two-byte form. Higher bytes lead a
	 * three-byte form only when two more bytes remain.
	 */
	private static String decodeUtf8(byte[] data){
		char[] decoded = new char[data.length];
		int cursor = 0;
		for(int position=0; position<data.length;){
			int b = (int) 0xff & data[position];
			if(b < 192)
				decoded[cursor++] = (char)b;
			else if(b < 224){
				decoded[cursor++] = (char)((b & 0x1f)<<6 | data[++position] & 0x3f);
			}else if(position < data.length-2){
				decoded[cursor++] = (char)((b & 0xf)<<12 | ((data[++position]) & 0x3f)<<6 | (data[++position] & 0x3f) );
			}
			++position;
		}
		return new String(decoded, 0, cursor);
	}
}
