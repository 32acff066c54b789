/*
 * Stands for a container whose every access goes to the first array slot, whatever index the
 * caller passes, and whose title is set once when the class loads. The static initializer derives
 * a DES key from the class seed and runs a CBC cipher over an embedded literal. bytesToString
 * turns the cipher output into characters, and the interned result becomes TITLE, which getTitle
 * returns. Taking from the slot, through getStack or getStackAt, clears it. markDirty clears the
 * array, and tick does nothing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FixedChunkArray implements ItemContainer {

	public static boolean assertionsDisabled;

	private static final long seed = Bootstrap3
		.create(0x22ea419b86d48627L ^ 0xd87c7c20b103d1a0L,
				0x80f6f97a1d3fc22dL ^ 0x76a5f08254f657e4L,
				MethodHandles.lookup().lookupClass())
		.scale(0x8d9585af21c31493L ^ 0x8d957a1646c4bea8L);

	private ItemStack[] slots;

	/**
	 * Assigned only in the static initializer. If that fails, the class cannot be initialized.
	 */
	private static final String TITLE;

	public FixedChunkArray() {
		this.slots = new ItemStack[(int) ((long) -1633870014
				^ -1633870013)];
	}

	@Override
	public void swapSlots(int a, int b) {

	}

	@Override
	public ItemStack getSlot(int index) {
		// The index expression XORs a number with itself, so it is always 0 and the argument is
		// ignored.
		return this.slots[(int) ((long) 66074497
				^ 66074497)];
	}

	@Override
	public ItemStack getStack(int slot) {

		long key = seed ^ (0x2f8cd232ba6ca23cL ^ 0x2f8cbddeb1a3a439L);

		int flags = Flags.getFlag();

		ItemStack s;

		try {
			s = this.slots[(int) ((long) -1295450205
					^ -1295450205)];
			// With a nonzero flag the null check is skipped, and the slot is cleared and returned
			// as it is, even if it is null.
			if (flags == 0) {
				if (s == null) {
					return null;
				}

				if (assertionsDisabled) {
					throw null;
				}

				s = this.slots[(int) ((long) -1833729683
						^ -1833729683)];

				if (assertionsDisabled) {
					throw null;
				}
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		ItemStack stack = s;

		this.slots[(int) ((long) 838021414
				^ 838021414)] = null;

		return stack;
	}

	@Override
	public ItemStack getStackAt(int slot, int revision) {

		// The revision argument is ignored: this behaves like getStack and takes the whole stack.
		long key = seed ^ (0xcf98345f43d1e029L ^ 0xcf981f55fef12a3aL);

		int flags = Flags.getFlag();
		ItemStack s;

		try {
			s = this.slots[(int) ((long) 1650952928
					^ 1650952928)];
			if (flags == 0) {
				if (s == null) {
					return null;
				}
				if (assertionsDisabled) {
					throw null;
				}

				s = this.slots[(int) ((long) 474581692
						^ 474581692)];

				if (assertionsDisabled) {
					throw null;
				}
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		ItemStack stack = s;

		this.slots[(int) ((long) 938767590
				^ 938767590)] = null;

		return stack;
	}

	@Override
	public int getRevision() {
		return (int) ((long) 40210672
				^ 40210608);
	}

	@Override
	public int getSize() {
		return (int) ((long) 2091000207
				^ 2091000206);
	}

	@Override
	public int getSlotCount() {
		return (int) ((long) -1146820312
				^ -1146820312);
	}

	@Override
	public void sendStack(int in, ItemStack out) {
		// Always writes slot 0, with no count cap and no listener call.
		this.slots[(int) ((long) 2122564940
				^ 2122564940)] = out;
	}

	@Override
	public boolean setStack(int index, ItemStack stack) {

		return (int) ((long) 206197312
				^ 206197313) != 0;
	}

	@Override
	public void markDirty() {

		long key = seed ^ (0x41a8e31cd322f627L ^ 0x41a8b7d000ec919eL);

		int flags = Flags.getFlag();

		for (int i = (int) ((long) 1218567525
				^ 1218567525); i < this.slots.length; i++) {
			this.slots[i] = null;

			// A nonzero flag stops the loop after clearing the first slot.
			if (flags != 0) {
				break;
			}
		}
	}

	@Override
	public void tick() {

	}

	@Override
	public boolean isEnabled() {
		// Compares a self-XOR, which is 0, against 0, so this always returns false and getSettings
		// always builds a ChatMessage.
		return (int) ((long) 1679901829
				^ 1679901829) != 0;
	}

	@Override
	public int getComparatorValue(int index) {

		return (int) ((long) -1559678249
				^ -1559678249);
	}

	@Override
	public void closeInventory(Player viewer) {

	}

	@Override
	public void openInventory(Player viewer) {

	}

	@Override
	public boolean isUsableByPlayer(Player viewer) {

		return (int) ((long) -908213681
				^ -908213682) != 0;
	}

	@Override
	public String getTitle() {

		long key = seed ^ (0xa4a8b806420b6c4eL ^ 0xa4a8c651fb033452L);

		return TITLE;
	}

	@Override
	public Node getSettings() {

		long key = seed ^ (0xe0769b246c6d64baL ^ 0xe076f48d79e9348eL);

		try {
			if (this.isEnabled()) {
				TextMessage _tmp = new TextMessage(this.getTitle());

				if (assertionsDisabled) {
					throw null;
				}

				return _tmp;
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		Object[] empty = new Object[(int) ((long) 623391369
				^ 623391369)];

		ChatMessage _tmp = new ChatMessage(this.getTitle(), empty);

		return _tmp;
	}

	private static PayloadException consider0(PayloadException ch) {
		return ch;
	}

	// Decrypts the title with a DES key derived from the class seed.
	static {
		try {

			long key = seed ^ (0x57a2f88b469bada8L ^ 0x57a2a09c1bc449e7L);

			SecretKeyFactory skf;
			DESKeySpec spec;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) 382638720
					^ 382638722);

			skf = SecretKeyFactory.getInstance("DES");

			// The first key byte comes from the high end of key. The loop fills each later byte by
			// shifting key left by a step that grows with i, then shifting right to keep one byte.
			byte[] key2 = new byte[(int) ((long) -314458501
					^ -314458509)];

			key2[(int) ((long) -1165420326
					^ -1165420326)] = (byte) (key >>> (int) ((long) 331286016
							^ 331286072));

			for (int i = (int) ((long) 1510328486
					^ 1510328487); i < (int) ((long) -1387683781
							^ -1387683789); i++) {
				key2[i] = (byte) (key << i * (int) ((long) 1607086406
						^ 1607086414) >>> (int) ((long) 1360052941
								^ 1360052981));

				if (assertionsDisabled) {
					throw null;
				}
			}

			spec = new DESKeySpec(key2);

			// The IV is a newly allocated array, so all of its bytes are zero. The mode value
			// picks the cipher direction.
			cipher.init(mode, skf.generateSecret(spec),
					new IvParameterSpec(new byte[(int) ((long) -2118918381
							^ -2118918373)]));

			byte[] encryptedData;

			int spare = (int) ((long) -500923118
					^ 500923117);

			if (assertionsDisabled) {
				throw null;
			}

			byte[] input = "".getBytes("ISO-8859-1");
			// doFinal also removes the PKCS5 padding, and a bad key or padding throws into the
			// catch below.
			encryptedData = cipher.doFinal(input);

			String label = bytesToString(encryptedData).intern();

			if (assertionsDisabled) {
				throw null;
			}

			TITLE = label;

			if (assertionsDisabled) {
				throw null;
			}
		} catch (Throwable t) {
			// Any failure is rethrown unchecked, so it surfaces as an error during class
			// initialization.
			throw rethrow(t);
		}
	}

	// Decodes UTF-8 style byte sequences of one to three bytes into chars.
	private static String bytesToString(byte[] bytes) {
		// Counts the chars written so far. It can end up shorter than the byte count, because
		// multi-byte sequences yield one char each.
		int offset = (int) ((long) 1351138434
				^ 1351138434);
		char[] utf8Chars = new char[bytes.length];

		for (int i = (int) ((long) 1235505606
				^ 1235505606); i < bytes.length; i++) {
			// Masks the signed byte so that high bytes compare as positive values.
			int chInt = (int) ((long) 296255124
					^ 296255083) & bytes[i];
			if (chInt < (int) ((long) 1255956152
					^ 1255956088)) {
				utf8Chars[offset++] = (char) chInt;

				if (assertionsDisabled) {
					throw null;
				}
			} else if (chInt < (int) ((long) -451189828
					^ -451189924)) {
				char ch = (char) ((char) (chInt & (int) ((long) 33963322
						^ 33963301)) << (int) ((long) 1492002273
								^ 1492002279));
				ch |= (char) (bytes[++i]
						& (int) ((long) 1896274101
								^ 1896274058));
				utf8Chars[offset++] = ch;

				if (assertionsDisabled) {
					throw null;
				}
			} else if (i < bytes.length - (int) ((long) 642822149
					^ 642822151)) {
				char ch = (char) ((char) (chInt & (int) ((long) 183492740
						^ 183492747)) << (int) ((long) 2124999636
								^ 2124999640));
				ch |= (char) (bytes[++i]
						& (int) ((long) 1411525690
								^ 1411525637)) << (int) ((long) -11527733
										^ -11527731);
				ch |= (char) (bytes[++i]
						& (int) ((long) -1644131767
								^ -1644131722));
				utf8Chars[offset++] = ch;
			}

			if (assertionsDisabled) {
				throw null;
			}
		}
		// Only the first offset chars are filled, so the string is cut to that length.
		return new String(utf8Chars, (int) ((long) 319973223
				^ 319973223), offset);
	}

	/**
	 * The unchecked cast to T lets a checked throwable escape without a throws clause, and the
	 * return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable error) throws T {
		throw (T) error;
	}

}
