/*
 * Abstract Node base holding a mutable child list and lazily created Preferences, where each
 * child's attributes get this node's as their base via setBase. Iteration yields the node, then
 * its descendants mapped through CopyFunction, and getKind and getLabel fold that sequence into
 * strings. A static initializer decrypts a DES string table, which decrypt decodes further per
 * slot for toString, caching results in an array and cipher objects per thread id in a shared map.
 */
package app.strings;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class TreeNode implements Node {

	/**
	 * Every seed in the static initializer and toString is XORed with this value first.
	 */
	private static final long key = Bootstrap3.of(0x81f881883714db5aL ^ 0x98e1ddb63d4466dfL,
			0x2db5da8c15295f4dL ^ 0x1e4a6b4cf77fcdedL, MethodHandles.lookup().lookupClass())
			.derive(0x16dd07826c62e776L ^ 0x16dd6e1a8eab02a9L);
	// Per-thread cipher, key factory and IV used to decrypt the string table
	private static final Map<Long, Object[]> cache = new HashMap<Long, Object[]>(13);
	private static final String[] decrypted;
	private static final String[] encrypted;

	static {
		try {
			final long seed = key ^ (0x30a4db7d1dc937ccL ^ 0x30a4aff4c39c505aL);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Key bytes are the seed in big-endian order: seed 0x0102030405060708 yields bytes 01
			// through 08.
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (seed << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			final String[] strings = new String[2];
			int count = 0;
			final String data = "";
			final int length = data.length();
			// Later lengths come from the character after each chunk, which the increment at the
			// loop top then skips.
			int chunk = 32;
			int position = -1;
			// Each chunk is prefixed by the length of the following one
			while (true) {
				position++;
				final String part = data.substring(position, position + chunk);
				// The stored plaintext still needs the second, per-slot decryption in decrypt.
				strings[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if ((position += chunk) >= length) {
					break;
				}
				chunk = data.charAt(position);
			}
			encrypted = strings;
			decrypted = new String[2];
		} catch (final Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Bytes below 192 map to one char, 192 to 223 start two-byte chars and higher ones three-byte
	 * chars, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
	 */
	private static String decode(final byte[] bytes) {
		int count = 0;
		final int length = bytes.length;
		final char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			final int value = 255 & bytes[i];
			if (value < 192) {
				chars[count++] = (char) value;
			} else if (value < 224) {
				final char high = (char) ((value & 31) << 6);
				i++;
				chars[count++] = (char) (high | (char) (bytes[i] & 63));
			} else if (i < length - 2) {
				final char high = (char) ((value & 15) << 12);
				i++;
				final char middle = (char) (high | (char) (bytes[i] & 63) << 6);
				i++;
				chars[count++] = (char) (middle | (char) (bytes[i] & 63));
			}
		}
		return new String(chars, 0, count);
	}

	private static String decrypt(final int index, final long seed) {
		try {
			// The slot is index XOR the seed's low 15 bits XOR 10104, and it must come out as 0 or
			// 1.
			final int slot = index ^ (int) (seed & 0x7fffL) ^ 10104;
			// Filled slots are returned from the cache without touching the cipher.
			if (decrypted[slot] == null) {
				Object[] ciphers;
				try {
					final Long thread = Thread.currentThread().getId();
					ciphers = cache.get(thread);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						cache.put(thread, ciphers);
					}
				} catch (final Exception exception) {
					throw new RuntimeException("", exception);
				}
				final byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (seed >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (seed << i * 8 >>> 56);
				}
				final SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(new DESKeySpec(keyBytes));
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
				// ISO-8859-1 turns each char back into one byte.
				final byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
				decrypted[slot] = decode(((Cipher) ciphers[0]).doFinal(bytes));
			}
			return decrypted[slot];
		} catch (final Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Throws any Throwable unwrapped; the return type lets callers write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Links the child's attributes to this node's, creating them if needed, and returns this for
	 * chaining.
	 */
	@Override
	public Node addChild(final Node node) {
		node.getAttributes().setBase(getAttributes());
		children.add(node);
		return this;
	}

	/**
	 * This is the live list, so children added through it skip the setBase link that addChild
	 * makes.
	 */
	@Override
	public List<Node> getChildren() {
		return children;
	}

	/**
	 * Concatenates the tags of this node and of every node its iterator yields.
	 */
	@Override
	public final String getKind() {
		final StringBuilder description = new StringBuilder();
		for (final Node node : this) {
			description.append(node.getTag());
		}
		return description.toString();
	}

	/**
	 * With the inherited iterator, which yields this node first, the label ends with a separator.
	 */
	@Override
	public final String getLabel() {
		final StringBuilder label = new StringBuilder();
		for (final Node node : this) {
			label.append(node.getAttributes().describe())
					.append(node.getTag())
					.append(ChatFormat.SEPARATOR);
		}
		return label.toString();
	}

	@Override
	public Preferences getAttributes() {
		// Lazily created; existing children are then re-based onto it.
		if (attributes == null) {
			attributes = new Preferences();
			for (final Node node : children) {
				node.getAttributes().setBase(attributes);
			}
		}
		return attributes;
	}

	@Override
	public Node setAttributes(final Preferences attributes) {
		// Passing null makes getAttributes below create a fresh object before children are
		// re-based.
		this.attributes = attributes;
		for (final Node node : children) {
			node.getAttributes().setBase(getAttributes());
		}
		return this;
	}

	/**
	 * Concatenates each node's own iterator and maps every result through CopyFunction, lazily.
	 */
	public static Iterator<Node> iterateDescendants(final Iterable<? extends Node> iterable) {
		return Iterators.transform(Iterators.concat(Iterators.transform(iterable.iterator(), new ChildIteratorFunction())),
				new CopyFunction());
	}

	@Override
	public int hashCode() {
		// getAttributes may create attributes here as a side effect.
		return 31 * getAttributes().hashCode() + children.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof TreeNode) {
			final TreeNode o2 = (TreeNode) o;
			return children.equals(o2.children) && getAttributes().equals(o2.getAttributes());
		}
		return false;
	}

	@Override
	public Node withText(String text) {
		return addChild(new TextMessage(text));
	}

	@Override
	public Iterator<Node> iterator() {
		// This node comes first, unchanged; descendants follow via iterateDescendants.
		return Iterators.concat(Iterators.<Node>forArray(this), iterateDescendants(children));
	}

	@Override
	public String toString() {
		final long seed = key ^ (0xd59808d7d0d49559L ^ 0xd59812f59437cc3aL);
		// The raw field is used, so unset attributes print as null.
		return decrypt(29320, 0xbb08f33884a83711L ^ 0xfe625210066e19b7L ^ seed) + attributes
				+ decrypt(16494, 0xd371244930d7b887L ^ 0x82d0e4789331a4c6L ^ seed) + children + '}';
	}

	private Preferences attributes;
	protected List<Node> children = Lists.newArrayList();
}
