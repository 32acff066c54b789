/*
 * Serves resources from files under a root directory. It reports namespaces as the lowercase
 * subdirectories of one fixed folder under that root. The folder name is decrypted once during
 * class initialization, using DES in CBC mode with a key derived from a per-class value, and then
 * decoded by a local UTF-8 routine. Any failure there aborts class loading. Resource names from
 * callers are resolved against root both for existence checks and for opening streams.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.filefilter.DirectoryFileFilter;

public class DirectoryResourceSource extends FileAssetSource {
	/**
	 * Per-class 64-bit value; the static block mixes it with a constant to form the DES key.
	 */
	private static final long classKey = Bootstrap3.forClass(0xe5c6974e6d2e376eL ^ 0x446a3fe2d54ab961L,
			0x6790c3ee12b5c23L ^ 0x473af3fa1338f947L, MethodHandles.lookup().lookupClass())
			.key(0xfd3e7bd6463933e2L ^ 0xfd3e8fc75dae1f1fL);
	private static final String prefix;
	static {
		long k = classKey ^ (0xc6556c3917ccbf58L ^ 0xc655254211138feeL);
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The 64-bit value is split big-endian into the eight key bytes: k>>>56 is the top
			// byte, k<<8>>>56 the next, and so on down to k<<56>>>56, the lowest. The IV is eight
			// zero bytes.
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte)(k>>>56),(byte)(k<<8>>>56),(byte)(k<<16>>>56),(byte)(k<<24>>>56),(byte)(k<<32>>>56),(byte)(k<<40>>>56),(byte)(k<<48>>>56),(byte)(k<<56>>>56)})),new IvParameterSpec(new byte[8]));
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | InvalidKeySpecException ex) {
			throw new ExceptionInInitializerError(ex);
		}
		String cipherText = "";
		try {
			// Ciphertext is read as ISO-8859-1 so each char maps to exactly one byte; interning
			// lets the result be shared with equal string constants.
			prefix = decodeUtf8(cipher.doFinal(cipherText.getBytes("ISO-8859-1"))).intern();
		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}
	
	/**
	 * Decodes one-, two- and three-byte UTF-8 forms into chars. Output never exceeds input length,
	 * so a char array of data.length suffices and cursor marks the used part. Example: bytes 0xC3
	 * 0xA9 give (3<<6)|0x29 = 0xE9.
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
			// Moves past the last byte consumed by whichever branch ran.
			++position;
		}
		return new String(decoded, 0, cursor);
	}
	
	public DirectoryResourceSource(File root){
		super(root);
	}

	@Override
	protected InputStream openStream(String resource) throws IOException {
		return new BufferedInputStream(new FileInputStream(new File(root, resource)));
	}

	@Override
	protected boolean exists(String resource){
		// Only regular files count, so a directory with the resource's name reports false.
		return new File(root, resource).isFile();
	}

	@Override
	public Set getNamespaces() {
		Set<String> namespaces = Sets.newHashSet();
		File dir = new File(root, prefix);
		// A missing folder, or a plain file in its place, gives an empty set rather than an error.
		if(!dir.isDirectory()) return namespaces;
		File[] content = dir.listFiles((FileFilter)DirectoryFileFilter.DIRECTORY);
		for(File namespace : content){
			String path = relativePath(dir, namespace);
			// Names containing uppercase are reported through warn and left out of the result.
			// Accepted names lose their last character before being added.
			if(!path.equals(path.toLowerCase()))
				warn(path);
			else namespaces.add(path.substring(0, path.length()-1));
		}
		return namespaces;
	}
}
