/*
 * Serves resources from the entries of a zip archive located at root. The archive is opened lazily
 * on first use, and that ZipFile is kept until close. Namespaces are the second path segment of
 * entries whose names start with a fixed prefix. The static initializer decrypts that prefix with
 * DES/CBC from a per-class key and decodes it as UTF-8. Lookups, existence checks and namespace
 * listing all share the cached ZipFile, so close releases it and a later call reopens it;
 * finalization also closes it.
 */
package app.strings;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ZipResourceSource extends FileAssetSource implements Closeable {
	private static final long classKey = Bootstrap3.forClass(0xd9d519fca4a39899L ^ 0xeb760e9c34663305L,
			0x5fa17c029700a2d4L ^ 0x753a9b7b4e70b0d8L, MethodHandles.lookup().lookupClass())
			.key(0x12272b833e7c3e0dL ^ 0x1227416159d8fb67L);
	private static final String prefix;
	static {
		// Key bytes come from k big-endian, highest byte first, with an all-zero IV.
		long k = classKey ^ (0x810957b8025442efL ^ 0x8109750ef9c3f832L);
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte)(k>>>56),(byte)(k<<8>>>56),(byte)(k<<16>>>56),(byte)(k<<24>>>56),(byte)(k<<32>>>56),(byte)(k<<40>>>56),(byte)(k<<48>>>56),(byte)(k<<56>>>56)})),new IvParameterSpec(new byte[8]));
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | InvalidKeySpecException ex) {
			throw new ExceptionInInitializerError(ex);
		}
		String cipherText = "";
		try {
			prefix = decodeUtf8(cipher.doFinal(cipherText.getBytes("ISO-8859-1"))).intern();
		} catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}
	
	/**
	 * Splits on '/', drops empty segments and stops after three parts, so "a/b/c/d" gives ["a",
	 * "b", "c/d"] and a leading slash adds nothing.
	 */
	public static final Splitter splitter = Splitter.on('/').omitEmptyStrings().limit(3);
	/**
	 * Opened on demand by openZipFile and cleared by close; null means not open.
	 */
	private ZipFile zipFile;
	
	public ZipResourceSource(File root){
		super(root);
	}
	
	@Override
	public void close() throws IOException {
		if(zipFile == null) return;
		zipFile.close();
		// Clearing the field lets openZipFile reopen the archive and makes a second close do
		// nothing.
		zipFile = null;
	}
	
	@Override
	public Set getNamespaces() {
		// This local shadows the field but receives the same cached instance, so the archive stays
		// open after the listing.
		ZipFile zipFile;
		try{
			zipFile = openZipFile();
		}catch(IOException ex){
			// An archive that cannot be opened yields an empty set instead of an exception.
			return Collections.<String>emptySet();
		}
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		Set<String> namespaces = Sets.newHashSet();
		for(;entries.hasMoreElements();){
			ZipEntry entry = entries.nextElement();
			String name = entry.getName();
			if(name.startsWith(prefix)){
				// For the name "p/ns/img.png" the parts are ["p", "ns", "img.png"] and the
				// namespace is "ns"; an entry with a single segment is skipped.
				ArrayList<String> parts = Lists.newArrayList(splitter.split(name));
				if(parts.size() <= 1) continue;
				String namespace = parts.get(1);
				// Namespaces with uppercase characters go to warn and are not added.
				if(!namespace.equals(namespace.toLowerCase()))
					warn(namespace);
				else namespaces.add(namespace);
			}
		}
		return namespaces;
	}
	
	@Override
	public boolean exists(String resource){
		try {
			// Any failure opening the archive counts as the resource being absent.
			return openZipFile().getEntry(resource) != null;
		} catch (IOException ex) {
		}
		return false;
	}
	
	@Override
	protected InputStream openStream(String resource) throws IOException {
		ZipFile zipFile = openZipFile();
		ZipEntry entry = zipFile.getEntry(resource);
		// A missing entry raises ResourceNotFoundException carrying root and the requested name,
		// rather than returning null.
		if(entry == null) throw new ResourceNotFoundException(root, resource);
		return zipFile.getInputStream(entry);
	}
	
	/**
	 * Decodes the decrypted prefix. For example, 0xC3 0xA9 becomes (3<<6)|0x29 = 0xE9, and a
	 * three-byte lead without two following bytes is dropped.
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
	
	private ZipFile openZipFile() throws IOException {
		// The assignment inside the conditional caches the newly opened archive for later calls.
		return (zipFile != null) ? zipFile : (zipFile = new ZipFile(root));
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Releases the archive if no caller closed it first.
		close();
		super.finalize();
	}
}
