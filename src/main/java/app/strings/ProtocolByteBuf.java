/*
 * Wraps a Netty ByteBuf and adds protocol codecs on top of the forwarded buffer operations: VarInt
 * and VarLong, length-prefixed UTF-8 strings and byte arrays, enums by ordinal, UUIDs, block
 * positions, item slots and NBT compounds. The codec methods read and write through this object's
 * own forwarding methods, so every byte ends up in the delegate. Some decoder error texts come
 * from message(). On first use, message() links a MutableCallSite through bootstrap and resolve,
 * decrypts the text with DES in decodeString, and rebinds the site to return that text as a
 * constant. The static initializer must finish building the encrypted table before any such text
 * is requested, and the Linkage cells keep each linked handle or link failure so later calls reuse
 * it.
 */
package app.strings;

import com.google.common.base.Charsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.ByteBufProcessor;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Extends ByteBuf so it can be passed wherever a Netty buffer is expected, while all storage stays
 * in the wrapped delegate.
 */
public class ProtocolByteBuf extends ByteBuf {

	/**
	 * Lazily filled cache with one slot per encodedStrings entry; a slot stays null until
	 * decodeString decrypts it.
	 */
	private static final String[] decodedStrings;
	/**
	 * Base key computed once at class load from Bootstrap3; each codec method XORs it with its own
	 * constants to form the key it passes to message(), and the static block derives its table key
	 * from it as well.
	 */
	private static final long seedKey = Bootstrap3.create(0x6ecd97c566ba88cfL ^ 0x1b96840a92d0cfceL, 0x81d245fd5263a6fbL ^ 0x146b3cf68402f6b5L, MethodHandles.lookup().lookupClass()).scale(0x95c32e7791a7f020L ^ 0x95c3b9d5538cae27L);
	/**
	 * Entries the static block has already decrypted once and interned; decodeString decrypts each
	 * again with a key supplied per call.
	 */
	private static final String[] encodedStrings;
	// per-thread cipher, key factory and IV used by decodeString
	private static final Map cipherCache = new HashMap<>(13);

	static {
		try {
			// seedKey is declared above this block, so Java's textual initializer order guarantees
			// it is set before this line reads it.
			long key = seedKey ^ (0x302614b4709ac12cL ^ 0x30267cfd0ead3358L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key is the eight bytes of the derived key, high byte first
			byte[] keys = new byte[8];
			keys[0] = (byte) (key >>> 56);
			for (int a = 1; a < 8; a++) {
				// Shifting left by a*8 drops the a higher bytes and the unsigned shift by 56 keeps
				// the next one; for a = 3 that is the fourth byte from the top.
				keys[a] = (byte) (key << a * 8 >>> 56);
			}
			// The IV is eight zero bytes, the same IV decodeString uses.
			cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keys)), new IvParameterSpec(new byte[8]));
			// Holds nine results, so the two segments together must yield at most nine chunks or
			// the count++ store overflows.
			final String[] decoded = new String[9];
			int count = 0;
			// two segments of encrypted chunks; the first chunk of each has a fixed length,
			// every later chunk is preceded by its length
			String raw = "";
			int rawLen = raw.length();
			int size = 16;
			// Starts at -1 because each pass first increments position, which skips the length
			// character that precedes every chunk after the first.
			int position = -1;
			boolean lastSegment = false;
			while (true) {
				position++;
				String chunk = raw.substring(position, position + size);
				// ISO-8859-1 maps each char 0 to 255 to exactly one byte, turning the chunk's
				// characters into ciphertext bytes one for one.
				decoded[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// After the chunk, position points at the next length character; while it is
				// inside the segment, that char's numeric value becomes the next chunk size.
				if ((position += size) < rawLen) {
					size = raw.charAt(position);
					continue;
				}
				// Reaching the end of the second segment ends the loop; reaching the end of the
				// first switches to the second.
				if (lastSegment) {
					break;
				}
				raw = "";
				rawLen = raw.length();
				// The second segment's first chunk has a fixed length of 40 instead of 16.
				size = 40;
				position = -1;
				lastSegment = true;
			}
			encodedStrings = decoded;
			decodedStrings = new String[9];
		} catch (Throwable ex) {
			// rethrow rethrows the original throwable without wrapping it, so class initialization
			// fails with it; the JVM reports a non-Error cause as ExceptionInInitializerError.
			throw rethrow(ex);
		}
	}

	private static String decodeString(int index, long seedKey) {
		try {
			// The caller passes a scrambled slot number; XORing it with the key's low 15 bits and
			// with 1254 recovers the real slot, which must fall in 0..8.
			index = index ^ (int) (seedKey & 0x7FFFL) ^ 1254;
			// Each slot is decrypted at most once per successful store; concurrent first calls may
			// each decrypt and store an equal string.
			if (decodedStrings[index] == null) {
				Object[] ciphers;
				try {
					// A Cipher holds state between init and doFinal, so each thread gets its own
					// cipher, key factory and IV trio, keyed by thread id.
					Long threadId = Thread.currentThread().getId();
					ciphers = (Object[]) cipherCache.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				byte[] keys = new byte[8];
				// Uses the seedKey parameter, which shadows the static field, so each call site
				// can decrypt with its own key.
				keys[0] = (byte) (seedKey >>> 56);
				for (int a = 1; a < 8; a++) {
					keys[a] = (byte) (seedKey << a * 8 >>> 56);
				}
				DESKeySpec desKeySpec = new DESKeySpec(keys);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(desKeySpec);
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
				byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
				// Result of the second decryption; the cache keeps it for later calls with the
				// same slot.
				decodedStrings[index] = decodeUtf8(((Cipher) ciphers[0]).doFinal(bytes));
			}
			return decodedStrings[index];
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	private static String decodeUtf8(byte[] bytes) {
		// Sized to the byte count, an upper bound, since every decoded char consumes at least one
		// byte; count tracks how many are actually used.
		char[] chars = new char[bytes.length];
		int count = 0;
		int length = chars.length;
		for (int pos = 0; pos < length; ++pos) {
			// Masking turns the signed byte into its unsigned value 0..255.
			int lead = 255 & (255 & bytes[pos]);
			// Lead values below 192 are copied as a single char, which covers ASCII and any stray
			// continuation byte.
			if (lead < 192) {
				chars[count++] = (char) lead;
			} else if (lead < 224) {
				// Two-byte form; for C3 A9 this is (3 << 6) | 41 = 233, which is 'é'.
				char c = (char) ((31 & lead) << 6 | 63 & bytes[++pos]);
				chars[count++] = c;
			} else if (pos < length - 2) {
				char c = (char) ((15 & lead) << 12 | (63 & bytes[++pos]) << 6 | 63 & bytes[++pos]);
				chars[count++] = c;
			}
		}
		String result = new String(chars, 0, count);
		return result;
	}

	// Bootstrap for a message call site: the site forwards its first call to resolve().
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector gathers every call-site argument into one Object[], so resolve receives
			// the (int, long) pair as args.
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			// Binding the lookup, site and name in front leaves a handle taking the site's own
			// parameters; explicitCastArguments adapts resolve's Object return to the site's
			// String return.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			// Reports the name and type of the site that failed to link.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
					.append(type.toString()).toString(), e);
		}
		return site;
	}

	// Decodes the text once and rebinds the call site to return it as a constant.
	private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		// args[0] is the scrambled slot and args[1] the key, boxed by the collector.
		String text = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, text);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// dropArguments keeps the (int, long) parameter types, so later invokeExact calls still
		// match and return the cached text whatever arguments they pass.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return text;
	}

	// Each message call site links once and keeps its own cell.
	private static String message(int cell, int index, long key) {
		// Each cell links its site once and the text is fixed on the first call, so a given cell
		// must always be used with the same slot and key.
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
			} catch (LinkageError error) {
				// A link failure is stored as well, so every later call on this cell rethrows the
				// same error instead of retrying.
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String type, which is why the arguments are
			// primitives and the result is cast to String.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			// Passes any throwable on unchanged, including checked ones.
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 holds the bootstrap handle and cell 9 the resolver handle; message() uses cells
		// 0, 2 to 8 and 10, for eleven distinct cells.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Looks up a static method of this class with the bootstrap signature of Lookup,
				// String and MethodType returning CallSite.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProtocolByteBuf.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflection failures are converted into the matching LinkageError before being
				// stored.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodHandle resolverHandle() {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				// Same caching scheme as bootstrapHandle, but with the resolver signature.
				linked = Linkage.keep(9, MethodHandles.lookup().findStatic(ProtocolByteBuf.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(9, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType messageType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * T is inferred as an unchecked type, so checked exceptions pass without a throws clause; the
	 * RuntimeException return type lets callers write throw rethrow(ex).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Every buffer operation and all reader and writer indexes live here; this wrapper keeps no
	 * buffer state of its own.
	 */
	private final ByteBuf delegate;

	public CompoundTag readNbt() throws IOException {
		// Saves the reader index so the tag byte can be peeked and then given back to TagIO.
		int readerIndex = this.readerIndex();
		byte b = this.readByte();
		// A zero first byte encodes an absent tag and is consumed; writeNbt writes exactly this
		// byte for null.
		if (b == 0) {
			return null;
		} else {
			this.readerIndex(readerIndex);
			// Rewinds so TagIO reads the root starting at the byte just peeked, within a Budget of
			// 2097152.
			return TagIO.readRoot(new ByteBufInputStream(this), new Budget(2097152L));
		}
	}

	public void writeNbt(CompoundTag tag) {
		if (tag == null) {
			this.writeByte(0);
		} else {
			try {
				// TagIO writes through a stream that appends to this buffer; an IOException is
				// wrapped as Netty's EncoderException.
				TagIO.writeRoot(tag, (DataOutput) new ByteBufOutputStream(this));
			} catch (IOException ioException) {
				throw new EncoderException(ioException);
			}
		}
	}

	public ItemStack readSlot() throws IOException {
		ItemStack item = null;
		short id = this.readShort();
		// A negative id marks an empty slot and yields null without reading more bytes; writeSlot
		// writes -1 for this.
		if (id >= 0) {
			byte count = this.readByte();
			short damage = this.readShort();
			// Order on the wire is id short, count byte, damage short, then the NBT tag, mirrored
			// by writeSlot.
			item = new ItemStack(Item.fromId(id), count, damage);
			item.setTag(this.readNbt());
		}
		return item;
	}

	public void writeSlot(ItemStack item) {
		if (item == null) {
			this.writeShort(-1);
		} else {
			this.writeShort(Item.idOf(item.getItem()));
			this.writeByte(item.count);
			this.writeShort(item.getDamage());
			CompoundTag nbt = null;
			// The tag is sent only when the item reports isDone or isRemovable; otherwise a lone
			// zero byte stands for no tag.
			if (item.getItem().isDone() || item.getItem().isRemovable()) {
				nbt = item.getTag();
			}
			this.writeNbt(nbt);
		}
	}

	public ProtocolByteBuf(ByteBuf buf) {
		this.delegate = buf;
	}

	public void writeBlockPos(BlockPos pos) {
		// The position travels as the single long produced by toLong and is rebuilt by fromLong.
		this.writeLong(pos.toLong());
	}

	public BlockPos readBlockPos() {
		return BlockPos.fromLong(this.readLong());
	}

	public void writeIdentifier(Node identifier) {
		// The identifier is sent as a JSON string; readIdentifier accepts at most 32767 chars.
		this.writeString(NodeAdapter.toJson(identifier));
	}

	public Node readIdentifier() {
		return NodeAdapter.fromJson(this.readString(32767));
	}

	public void writeEnum(Enum e) {
		// Only the ordinal is sent, so both sides must declare the constants in the same order.
		this.writeVarInt(e.ordinal());
	}

	public Enum readEnum(Class clazz) {
		Object[] constants = clazz.getEnumConstants();
		int ordinal = this.readVarInt();
		// Rejects ordinals outside the constant array; an empty enum rejects every value.
		if (ordinal < 0 || ordinal >= constants.length) {
			throw new DecoderException("Enum ordinal " + ordinal + " is out of range for " + constants.length + " constants");
		}
		return (Enum) constants[ordinal];
	}

	public void writeUuid(UUID uuid) {
		this.writeLong(uuid.getMostSignificantBits());
		this.writeLong(uuid.getLeastSignificantBits());
	}

	public UUID readUuid() {
		// Java evaluates arguments left to right, so the first long read becomes the most
		// significant half, matching writeUuid.
		return new UUID(this.readLong(), this.readLong());
	}

	// number of bytes a VarInt encoding of the value takes
	public static int varIntSize(int value) {
		for (int size = 1; size < 5; size++) {
			// Checks whether any bit above the lowest size*7 bits is set; for 300 the 7-bit test
			// fails, the 14-bit test passes and 2 is returned, while negative values return 5.
			if ((value & -1 << size * 7) == 0) {
				return size;
			}
		}
		return 5;
	}

	public void writeVarInt(int value) {
		long key = seedKey ^ (0xf3890be838589676L ^ 0xf3897f272bf199a2L);
		// Writes seven bits per byte, lowest group first, with bit 128 meaning more bytes follow;
		// 300 becomes 172 then 2.
		while ((value & -128) != 0) {
			this.writeByte(value & 127 | 128);
			// The unsigned shift lets a negative int terminate, taking five bytes.
			value >>>= 7;
		}
		this.writeByte(value);
	}

	public int readVarInt() {
		long key = seedKey ^ (0x350b50c0e24e27feL ^ 0x350b208464ccddb7L);
		int i = 0;
		int j = 0;
		byte b0;
		do {
			b0 = this.readByte();
			// Places each 7-bit group at the next higher position; reading 172 then 2 gives 44 +
			// (2 << 7) = 300.
			i |= (b0 & 127) << j++ * 7;
			// More than five bytes cannot encode an int, so the read stops with an error whose
			// text comes from message cell 10.
			if (j > 5) {
				throw new RuntimeException(message(10, 399404014 ^ 399390138, 0x7ab2c1bbad7e3940L ^ 0x3e9f1e1288d79abfL ^ key));
			}
		} while ((b0 & 128) == 128);
		return i;
	}

	public void writeVarLong(long value) {
		long key = seedKey ^ (0x45037c8fa3d9f859L ^ 0x45033d121a2729c9L);
		// Same scheme as writeVarInt over 64 bits, taking up to ten bytes.
		while ((value & -128L) != 0L) {
			this.writeByte((int) (value & 127L) | 128);
			value >>>= 7;
		}
		this.writeByte((int) value);
	}

	public long readVarLong() {
		long key = seedKey ^ (0x440c91eb35680eeaL ^ 0x440cc7357fb6ff6cL);
		// Starts at zero, since a value XORed with itself is zero.
		long value = 5653314778680571100L ^ 5653314778680571100L;
		int j = 0;
		byte b;
		do {
			b = this.readByte();
			value |= (long) (b & 127) << j++ * 7;
			// More than ten bytes cannot encode a long; the error text comes from cell 6.
			if (j > 10) {
				throw new RuntimeException(message(6, -1229928417 ^ -1229922253, 0xffd7a74c0da57992L ^ 0xc45df44adca6a7d0L ^ key));
			}
		} while ((b & 128) == 128);
		return value;
	}

	public byte[] readByteArray() {
		int size = this.readVarInt();
		// Checking the length against readable bytes bounds the allocation by the data actually
		// present and rejects negative lengths.
		if (size < 0 || size > this.readableBytes()) {
			throw new DecoderException("ByteArray with size " + size + " exceeds the " + this.readableBytes() + " readable bytes");
		}
		byte[] bs = new byte[size];
		this.readBytes(bs);
		return bs;
	}

	public void writeByteArray(byte[] bytes) {
		this.writeVarInt(bytes.length);
		this.writeBytes(bytes);
	}

	public ProtocolByteBuf writeString(String string) {
		long key = seedKey ^ (0xd592f51349556fabL ^ 0xd592ec93e907e1b0L);
		int flag = Flags.writeMode();
		// The limit applies to the UTF-8 byte length, so a string of 32767 multi-byte chars can
		// still be rejected.
		byte[] bs = string.getBytes(Charsets.UTF_8);
		if (bs.length > 32767) {
			throw new EncoderException(message(7, 851286038 ^ 851296878, 0x240d8641a2cadea7L ^ 0x5da1e52117f30d2dL ^ key) + string.length() + message(8, -934147568 ^ -934125810, 0xf327cd3973616526L ^ 0xe473ca8e0d0e39ceL ^ key) + 32767 + "");
		}
		this.writeVarInt(bs.length);
		this.writeBytes(bs);
		// Returns this wrapper, unlike the forwarded write methods, which return the delegate.
		return this;
	}

	public String readString(int maxLength) {
		long key = seedKey ^ (0xfcaf9ce55b481493L ^ 0xfcafa057744590ecL);
		int flag = Flags.readMode();
		int k = this.readVarInt();
		// Both length caps apply only when Flags.readMode returns 0; in other modes only the
		// negative check remains.
		if (flag == 0) {
			// A char takes at most four UTF-8 bytes; with maxLength 32767 the byte cap is 131068.
			if (k > maxLength * 4) {
				throw new DecoderException(message(0, 385505887 ^ 385512734, 0xf57c14be967d1379L ^ 0x94fba7c4a1483facL ^ key) + k + message(2, 689666603 ^ 689663754, 0xd94c7e288a976b14L ^ 0x927a6e05e9b7fda4L ^ key) + maxLength * 4 + "");
			}
		}
		if (k < 0) {
			throw new DecoderException(message(3, -796260445 ^ -796236390, 0x6e6cebec16f6f043L ^ 0x655bd9ff658c11eaL ^ key));
		}
		// Advances the reader index by k and copies those bytes into a new buffer whose backing
		// array is decoded.
		byte[] bs = this.readBytes(k).array();
		String s = new String(bs, Charsets.UTF_8);
		if (flag == 0)
			if (s.length() > maxLength) {
				throw new DecoderException(message(4, -974947754 ^ -974959980, 0xdede6ea092cf16e0L ^ 0xa0ce3edfd327a5b1L ^ key) + k + message(5, -782300375 ^ -782275479, 0xee8a85b1e3d00607L ^ 0x907a7e2f168562d2L ^ key) + maxLength + "");
			}
		return s;
	}

	public byte readByte() {
		return delegate.readByte();
	}

	/**
	 * Forwarded writes return the delegate, so chained calls continue on the delegate rather than
	 * on this wrapper.
	 */
	public ByteBuf writeByte(int byte1) {
		return delegate.writeByte(byte1);
	}

	public short readUnsignedByte() {
		return delegate.readUnsignedByte();
	}

	public int capacity() {
		return delegate.capacity();
	}

	public ByteBuf capacity(int i) {
		return delegate.capacity(i);
	}

	public int maxCapacity() {
		return delegate.maxCapacity();
	}

	public ByteBufAllocator alloc() {
		return delegate.alloc();
	}

	public ByteOrder order() {
		return delegate.order();
	}

	public ByteBuf order(ByteOrder byteOrder) {
		return delegate.order(byteOrder);
	}

	public ByteBuf unwrap() {
		return delegate.unwrap();
	}

	public boolean isDirect() {
		return delegate.isDirect();
	}

	/**
	 * readNbt reads and restores this index to peek at the tag byte.
	 */
	public int readerIndex() {
		return delegate.readerIndex();
	}

	public ByteBuf readerIndex(int i) {
		return delegate.readerIndex(i);
	}

	public int writerIndex() {
		return delegate.writerIndex();
	}

	public ByteBuf writerIndex(int i) {
		return delegate.writerIndex(i);
	}

	public ByteBuf setIndex(int i, int i1) {
		return delegate.setIndex(i, i1);
	}

	public int readableBytes() {
		return delegate.readableBytes();
	}

	public int writableBytes() {
		return delegate.writableBytes();
	}

	public int maxWritableBytes() {
		return delegate.maxWritableBytes();
	}

	public boolean isReadable() {
		return delegate.isReadable();
	}

	public boolean isReadable(int i) {
		return delegate.isReadable(i);
	}

	public boolean isWritable() {
		return delegate.isWritable();
	}

	public boolean isWritable(int i) {
		return delegate.isWritable(i);
	}

	public ByteBuf clear() {
		return delegate.clear();
	}

	public ByteBuf markReaderIndex() {
		return delegate.markReaderIndex();
	}

	public ByteBuf resetReaderIndex() {
		return delegate.resetReaderIndex();
	}

	public ByteBuf markWriterIndex() {
		return delegate.markWriterIndex();
	}

	public ByteBuf resetWriterIndex() {
		return delegate.resetWriterIndex();
	}

	public ByteBuf discardReadBytes() {
		return delegate.discardReadBytes();
	}

	public ByteBuf discardSomeReadBytes() {
		return delegate.discardSomeReadBytes();
	}

	public ByteBuf ensureWritable(int i) {
		return delegate.ensureWritable(i);
	}

	public int ensureWritable(int i, boolean b) {
		return delegate.ensureWritable(i, b);
	}

	public boolean getBoolean(int i) {
		return delegate.getBoolean(i);
	}

	public short getUnsignedByte(int i) {
		return delegate.getUnsignedByte(i);
	}

	public byte getByte(int i) {
		return delegate.getByte(i);
	}

	public int getUnsignedShort(int i) {
		return delegate.getUnsignedShort(i);
	}

	public short getShort(int i) {
		return delegate.getShort(i);
	}

	public int getUnsignedMedium(int i) {
		return delegate.getUnsignedMedium(i);
	}

	public int getMedium(int i) {
		return delegate.getMedium(i);
	}

	public int getInt(int i) {
		return delegate.getInt(i);
	}

	public long getUnsignedInt(int i) {
		return delegate.getUnsignedInt(i);
	}

	public long getLong(int i) {
		return delegate.getLong(i);
	}

	public char getChar(int i) {
		return delegate.getChar(i);
	}

	public float getFloat(int i) {
		return delegate.getFloat(i);
	}

	public double getDouble(int i) {
		return delegate.getDouble(i);
	}

	public ByteBuf getBytes(int i, ByteBuf byteBuf) {
		return delegate.getBytes(i, byteBuf);
	}

	public ByteBuf getBytes(int i, ByteBuf byteBuf, int i1) {
		return delegate.getBytes(i, byteBuf, i1);
	}

	public ByteBuf getBytes(int i, ByteBuf byteBuf, int i1, int i2) {
		return delegate.getBytes(i, byteBuf, i1, i2);
	}

	public ByteBuf getBytes(int i, byte[] bytes) {
		return delegate.getBytes(i, bytes);
	}

	public ByteBuf getBytes(int i, byte[] bytes, int i1, int i2) {
		return delegate.getBytes(i, bytes, i1, i2);
	}

	public ByteBuf getBytes(int i, ByteBuffer byteBuffer) {
		return delegate.getBytes(i, byteBuffer);
	}

	public ByteBuf getBytes(int i, OutputStream outputStream, int i1) throws IOException {
		return delegate.getBytes(i, outputStream, i1);
	}

	public int getBytes(int i, GatheringByteChannel gatheringByteChannel, int i1) throws IOException {
		return delegate.getBytes(i, gatheringByteChannel, i1);
	}

	public ByteBuf setBoolean(int i, boolean b) {
		return delegate.setBoolean(i, b);
	}

	public ByteBuf setByte(int i, int i1) {
		return delegate.setByte(i, i1);
	}

	public ByteBuf setShort(int i, int i1) {
		return delegate.setShort(i, i1);
	}

	public ByteBuf setMedium(int i, int i1) {
		return delegate.setMedium(i, i1);
	}

	public ByteBuf setInt(int i, int i1) {
		return delegate.setInt(i, i1);
	}

	public ByteBuf setLong(int i, long l) {
		return delegate.setLong(i, l);
	}

	public ByteBuf setChar(int i, int i1) {
		return delegate.setChar(i, i1);
	}

	public ByteBuf setFloat(int i, float v) {
		return delegate.setFloat(i, v);
	}

	public ByteBuf setDouble(int i, double v) {
		return delegate.setDouble(i, v);
	}

	public ByteBuf setBytes(int i, ByteBuf byteBuf) {
		return delegate.setBytes(i, byteBuf);
	}

	public ByteBuf setBytes(int i, ByteBuf byteBuf, int i1) {
		return delegate.setBytes(i, byteBuf, i1);
	}

	public ByteBuf setBytes(int i, ByteBuf byteBuf, int i1, int i2) {
		return delegate.setBytes(i, byteBuf, i1, i2);
	}

	public ByteBuf setBytes(int i, byte[] bytes) {
		return delegate.setBytes(i, bytes);
	}

	public ByteBuf setBytes(int i, byte[] bytes, int i1, int i2) {
		return delegate.setBytes(i, bytes, i1, i2);
	}

	public ByteBuf setBytes(int i, ByteBuffer byteBuffer) {
		return delegate.setBytes(i, byteBuffer);
	}

	public int setBytes(int i, InputStream inputStream, int i1) throws IOException {
		return delegate.setBytes(i, inputStream, i1);
	}

	public int setBytes(int i, ScatteringByteChannel scatteringByteChannel, int i1) throws IOException {
		return delegate.setBytes(i, scatteringByteChannel, i1);
	}

	public ByteBuf setZero(int i, int i1) {
		return delegate.setZero(i, i1);
	}

	public boolean readBoolean() {
		return delegate.readBoolean();
	}

	public int readUnsignedShort() {
		return delegate.readUnsignedShort();
	}

	public short readShort() {
		return delegate.readShort();
	}

	public int readUnsignedMedium() {
		return delegate.readUnsignedMedium();
	}

	public int readMedium() {
		return delegate.readMedium();
	}

	public int readInt() {
		return delegate.readInt();
	}

	public long readUnsignedInt() {
		return delegate.readUnsignedInt();
	}

	public long readLong() {
		return delegate.readLong();
	}

	public char readChar() {
		return delegate.readChar();
	}

	public float readFloat() {
		return delegate.readFloat();
	}

	public double readDouble() {
		return delegate.readDouble();
	}

	/**
	 * Used by readString; the delegate returns a new buffer holding the next i bytes and advances
	 * its reader index.
	 */
	public ByteBuf readBytes(int i) {
		return delegate.readBytes(i);
	}

	public ByteBuf readSlice(int i) {
		return delegate.readSlice(i);
	}

	public ByteBuf readBytes(ByteBuf byteBuf) {
		return delegate.readBytes(byteBuf);
	}

	public ByteBuf readBytes(ByteBuf byteBuf, int i) {
		return delegate.readBytes(byteBuf, i);
	}

	public ByteBuf readBytes(ByteBuf byteBuf, int i, int i1) {
		return delegate.readBytes(byteBuf, i, i1);
	}

	public ByteBuf readBytes(byte[] bytes) {
		return delegate.readBytes(bytes);
	}

	public ByteBuf readBytes(byte[] bytes, int i, int i1) {
		return delegate.readBytes(bytes, i, i1);
	}

	public ByteBuf readBytes(ByteBuffer byteBuffer) {
		return delegate.readBytes(byteBuffer);
	}

	public ByteBuf readBytes(OutputStream outputStream, int i) throws IOException {
		return delegate.readBytes(outputStream, i);
	}

	public int readBytes(GatheringByteChannel gatheringByteChannel, int i) throws IOException {
		return delegate.readBytes(gatheringByteChannel, i);
	}

	public ByteBuf skipBytes(int i) {
		return delegate.skipBytes(i);
	}

	public ByteBuf writeBoolean(boolean b) {
		return delegate.writeBoolean(b);
	}

	public ByteBuf writeShort(int i) {
		return delegate.writeShort(i);
	}

	public ByteBuf writeMedium(int i) {
		return delegate.writeMedium(i);
	}

	public ByteBuf writeInt(int i) {
		return delegate.writeInt(i);
	}

	public ByteBuf writeLong(long l) {
		return delegate.writeLong(l);
	}

	public ByteBuf writeChar(int i) {
		return delegate.writeChar(i);
	}

	public ByteBuf writeFloat(float v) {
		return delegate.writeFloat(v);
	}

	public ByteBuf writeDouble(double v) {
		return delegate.writeDouble(v);
	}

	public ByteBuf writeBytes(ByteBuf byteBuf) {
		return delegate.writeBytes(byteBuf);
	}

	public ByteBuf writeBytes(ByteBuf byteBuf, int i) {
		return delegate.writeBytes(byteBuf, i);
	}

	public ByteBuf writeBytes(ByteBuf byteBuf, int i, int i1) {
		return delegate.writeBytes(byteBuf, i, i1);
	}

	public ByteBuf writeBytes(byte[] bytes) {
		return delegate.writeBytes(bytes);
	}

	public ByteBuf writeBytes(byte[] bytes, int i, int i1) {
		return delegate.writeBytes(bytes, i, i1);
	}

	public ByteBuf writeBytes(ByteBuffer byteBuffer) {
		return delegate.writeBytes(byteBuffer);
	}

	public int writeBytes(InputStream inputStream, int i) throws IOException {
		return delegate.writeBytes(inputStream, i);
	}

	public int writeBytes(ScatteringByteChannel scatteringByteChannel, int i) throws IOException {
		return delegate.writeBytes(scatteringByteChannel, i);
	}

	public ByteBuf writeZero(int i) {
		return delegate.writeZero(i);
	}

	public int indexOf(int i, int i1, byte b) {
		return delegate.indexOf(i, i1, b);
	}

	public int bytesBefore(byte b) {
		return delegate.bytesBefore(b);
	}

	public int bytesBefore(int i, byte b) {
		return delegate.bytesBefore(i, b);
	}

	public int bytesBefore(int i, int i1, byte b) {
		return delegate.bytesBefore(i, i1, b);
	}

	public int forEachByte(ByteBufProcessor byteBufProcessor) {
		return delegate.forEachByte(byteBufProcessor);
	}

	public int forEachByte(int i, int i1, ByteBufProcessor byteBufProcessor) {
		return delegate.forEachByte(i, i1, byteBufProcessor);
	}

	public int forEachByteDesc(ByteBufProcessor byteBufProcessor) {
		return delegate.forEachByteDesc(byteBufProcessor);
	}

	public int forEachByteDesc(int i, int i1, ByteBufProcessor byteBufProcessor) {
		return delegate.forEachByteDesc(i, i1, byteBufProcessor);
	}

	public ByteBuf copy() {
		return delegate.copy();
	}

	public ByteBuf copy(int i, int i1) {
		return delegate.copy(i, i1);
	}

	public ByteBuf slice() {
		return delegate.slice();
	}

	public ByteBuf slice(int i, int i1) {
		return delegate.slice(i, i1);
	}

	public ByteBuf duplicate() {
		return delegate.duplicate();
	}

	public int nioBufferCount() {
		return delegate.nioBufferCount();
	}

	public ByteBuffer nioBuffer() {
		return delegate.nioBuffer();
	}

	public ByteBuffer nioBuffer(int i, int i1) {
		return delegate.nioBuffer(i, i1);
	}

	public ByteBuffer internalNioBuffer(int i, int i1) {
		return delegate.internalNioBuffer(i, i1);
	}

	public ByteBuffer[] nioBuffers() {
		return delegate.nioBuffers();
	}

	public ByteBuffer[] nioBuffers(int i, int i1) {
		return delegate.nioBuffers(i, i1);
	}

	public boolean hasArray() {
		return delegate.hasArray();
	}

	public byte[] array() {
		return delegate.array();
	}

	public int arrayOffset() {
		return delegate.arrayOffset();
	}

	public boolean hasMemoryAddress() {
		return delegate.hasMemoryAddress();
	}

	public long memoryAddress() {
		return delegate.memoryAddress();
	}

	public String toString(Charset charset) {
		return delegate.toString(charset);
	}

	public String toString(int i, int i1, Charset charset) {
		return delegate.toString(i, i1, charset);
	}

	/**
	 * hashCode, equals, compareTo and toString all answer for the delegate, so a wrapper compares
	 * as its delegate's equals and compareTo decide.
	 */
	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(Object o) {
		return delegate.equals(o);
	}

	public int compareTo(ByteBuf byteBuf) {
		return delegate.compareTo(byteBuf);
	}

	public String toString() {
		return delegate.toString();
	}

	/**
	 * Reference counts belong to the delegate; retaining or releasing through the wrapper changes
	 * the delegate's count.
	 */
	public int refCnt() {
		return delegate.refCnt();
	}

	public ByteBuf retain() {
		return delegate.retain();
	}

	public ByteBuf retain(int i) {
		return delegate.retain(i);
	}

	public boolean release() {
		return delegate.release();
	}

	public boolean release(int i) {
		return delegate.release(i);
	}

	// Linked call sites and handles, one cell each; a failed link is kept and rethrown on every use.
	private static final class Linkage {
		/**
		 * Eleven cells, indexed 0 to 10, matching the cell numbers used by message,
		 * bootstrapHandle and resolverHandle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet lets only the first store win; a thread that loses the race gets the
			// winner's entry, so all threads share one site or handle per cell.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Returns the linked value, or throws the stored error on each call when linking failed.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// arguments[2] is the requested MethodType; a site whose target type differs is
				// rejected.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// The bootstrap must take at least two parameters with a Lookup first; the result
				// is then cast by the identity handle of the Class in arguments[2].
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			// A LinkageError cause is returned as is; otherwise the exception type picks the
			// error, defaulting to IncompatibleClassChangeError.
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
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
			// Keeps the underlying cause, or the reflection exception itself when it has none, for
			// diagnosis.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as rethrow, used to pass call-site failures up without wrapping.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
