/*
 * Keeps ItemStack slots in a row-major array of width × height and tells a Container observer
 * about some of the changes made to them. The static initializer builds the title string once. It
 * derives DES key bytes from decodeKey, decrypts under DES/CBC/PKCS5Padding with a zero IV,
 * decodes the result as modified UTF-8 and interns it, and getTitle then returns that cached
 * value. getStackAt and sendStack notify the observer, while getStack and markDirty change slots
 * without notifying it. Many interface methods are empty or return fixed values.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ActionList implements ItemContainer {
	/**
	 * Computed once at class load from Bootstrap3; the static block and several methods combine it
	 * with constants.
	 */
	private static final long decodeKey = Bootstrap3
			.create(0x26f11be932004d4fL ^ 0x8264bdbb5e54b462L, 0xebe80e5f13a8d06L ^ 0xc310931a1b462aa4L,
					MethodHandles.lookup().lookupClass())
			.scale(0x84b591a7b5df9294L ^ 0x84b54c2c960bc5bbL);
	/**
	 * Slot (x, y) lives at index x + y * width, and the constructor fixes the length at width *
	 * height.
	 */
	private final ItemStack[] slots;
	private final int width;
	private final int height;
	/**
	 * Receives onContentsChanged after sendStack and after each removal in getStackAt.
	 */
	private final Container observer;
	private static final String name;

	static {
		try {
			long keyBits = decodeKey ^ (0xf014bf5b99e27070L ^ 0xf014cdd4b85ec258L);
			Cipher cipher;
			int mode;
			SecretKey key;
			IvParameterSpec iv;

			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			mode = Cipher.DECRYPT_MODE;

			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");

			// DESKeySpec reads the first eight bytes of this array as the key.
			byte[] raw = new byte[(int) ((long) -801477607 ^ -801477615)];

			raw[(int) ((long) 1798399099 ^ 1798399099)] = (byte) (int) (keyBits
					>>> (int) ((long) 596189063 ^ 596189119));

			// Each remaining byte is keyBits shifted left by a multiple of i and then
			// unsigned-shifted right, so every byte is a slice of the same 64-bit value.
			for (int i = (int) ((long) -661629212 ^ -661629211); i < (int) ((long) 1866776486
					^ 1866776494); i++) {
				raw[i] = (byte) (int) (keyBits << (i * (int) ((long) -941224145 ^ -941224153))
						>>> (int) ((long) 722087825 ^ 722087849));
			}

			key = kf.generateSecret(new DESKeySpec(raw));

			iv = new IvParameterSpec(new byte[(int) ((long) -295079030 ^ -295079038)]);

			cipher.init(mode, key, iv);

			// The decrypted bytes go through decodeString and are interned before being stored in
			// name.
			String decoded = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();

			name = decoded;
		} catch (Throwable thrown) {
			// Any failure, checked or not, escapes class initialization, where the JVM wraps
			// non-Error throwables in ExceptionInInitializerError.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns its argument unchanged, so each catch block rethrows the same exception.
	 */
	private static PayloadException wrap(PayloadException ca) {
		return ca;
	}

	@Override
	public int getRevision() {
		return (int) ((long) 961406770 ^ 961406834);
	}

	@Override
	public void tick() {
	}

	@Override
	public Node getSettings() {
		long keyBits = decodeKey ^ (0xb080730f9b81c937L ^ 0xb08015844a2ed6d4L);
		Node node;

		try {
			// isEnabled compares zero with zero and returns false, so this takes the ChatMessage
			// branch with an empty argument array.
			if (isEnabled()) {
				node = new TextMessage(getTitle());
			} else {
				node = new ChatMessage(getTitle(), new Object[(int) ((long) -279291340 ^ -279291340)]);
			}
		} catch (PayloadException ca) {
			throw wrap(ca);
		}

		return node;
	}

	@Override
	public boolean isEnabled() {
		return (int) ((long) 1849298892 ^ 1849298892) != 0;
	}

	@Override
	public void closeInventory(Player player) {
	}

	@Override
	public void swapSlots(int a, int b) {
	}

	@Override
	public int getSize() {
		return slots.length;
	}

	/**
	 * x is the slot index and y is the number of items to take from it.
	 */
	@Override
	public ItemStack getStackAt(int x, int y) {
		long keyBits = decodeKey ^ (0x6c7f6e5016300b93L ^ 0x6c7f4c786f3b8e57L);
		int flags = Flags.current();
		ItemStack stack = slots[x];

		// With the flag set the slot is returned untouched
		if (flags != (int) ((long) 61528029 ^ 61528029)) {
			return slots[x];
		}

		if (stack == null) {
			return null;
		}

		// A request for at least the whole count empties the slot: a count of 5 with y of 5 or 7
		// returns the stack itself and leaves null behind.
		if (stack.count <= y) {
			ItemStack stack1 = slots[x];

			slots[x] = null;

			observer.onContentsChanged(this);

			return stack1;
		}

		// Otherwise split takes y items, and the check below clears a slot whose count reaches
		// zero.
		ItemStack result = slots[x].split(y);

		if (slots[x].count == (int) ((long) -188551280 ^ -188551280)) {
			slots[x] = null;
		}

		observer.onContentsChanged(this);

		return result;
	}

	@Override
	public ItemStack getStack(int x) {
		long keyBits = decodeKey ^ (0x1f7daebcff49886dL ^ 0x1f7dc87230adc1bfL);
		// Removes the whole stack, but unlike getStackAt it does not notify the observer.
		if (slots[x] != null) {
			ItemStack stack = slots[x];

			slots[x] = null;

			return stack;
		} else {
			return null;
		}
	}

	@Override
	public int getSlotCount() {
		return (int) ((long) 2131785522 ^ 2131785522);
	}

	@Override
	public void openInventory(Player player) {
	}

	@Override
	public void sendStack(int x, ItemStack stack) {
		slots[x] = stack;

		observer.onContentsChanged(this);
	}

	@Override
	public String getTitle() {
		long keyBits = decodeKey ^ (0x58efe969033a51eeL ^ 0x58ef9e1c7e194625L);
		return name;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean setStack(int index, ItemStack stack) {
		return (int) ((long) -792547105 ^ -792547106) != 0;
	}

	@Override
	public ItemStack getSlot(int index) {
		long keyBits = decodeKey ^ (0xe695dec0faa79c23L ^ 0xe6958e09caf4a6b2L);
		ItemStack stack;

		try {
			// An index at or past getSize yields null instead of throwing.
			if (index >= getSize()) {
				stack = null;
			} else {
				stack = slots[index];
			}
		} catch (PayloadException ca) {
			throw wrap(ca);
		}

		return stack;
	}

	// Decodes modified UTF-8 bytes (one to three bytes per char)
	private static String decodeString(byte[] bytes) {
		int j = (int) ((long) 1675567997 ^ 1675567997);

		int utf16Length = bytes.length;

		char[] chars = new char[utf16Length];

		int i = (int) ((long) 1005388937 ^ 1005388937);

		while (i < utf16Length) {
			// Masks the signed byte before its value picks the one-, two- or three-byte branch.
			int x = (int) ((long) -516878625 ^ -516878816) & bytes[i];

			if (x < (int) ((long) -1926637311 ^ -1926637119)) {
				chars[j++] = (char) x;
			} else if (x < (int) ((long) 244349053 ^ 244349085)) {
				// Example: the bytes 0xC3 0xA9 give (0x03 << 6) | 0x29, which is 0xE9.
				char y = (char) (x & (int) ((long) 184839805 ^ 184839778));

				y <<= (int) ((long) 1435942206 ^ 1435942200);

				i++;

				y |= (char) (bytes[i] & (int) ((long) -870442311 ^ -870442362));

				chars[j++] = y;
			} else {
				// The three-byte form needs two more bytes, so a lead byte this close to the end
				// is skipped and produces no char.
				if (i < (utf16Length - (int) ((long) 1841166363 ^ 1841166361))) {
					char y;

					y = (char) (x & (int) ((long) -623899497 ^ -623899496));
					y <<= (int) ((long) -1015602637 ^ -1015602625);

					i++;

					y |= ((char) (bytes[i] & (int) ((long) -865417118 ^ -865417123))
							<< (int) ((long) 1978878431 ^ 1978878425));

					i++;

					y |= (char) (bytes[i] & (int) ((long) -974658009 ^ -974658024));

					chars[j++] = y;
				}
			}

			i++;
		}

		// chars was sized for one char per byte, the most possible, and only the first j entries
		// are used.
		return new String(chars, (int) ((long) -567830994 ^ -567830994),
				j);
	}

	public int getWidth() {
		return width;
	}

	@Override
	public void markDirty() {
		long keyBits = decodeKey ^ (0x834a0e6e7ef367baL ^ 0x834a538069164fd4L);
		// Clears every slot directly, with no observer notification.
		for (int i = (int) ((long) 1091677675 ^ 1091677675); i < slots.length; i++) {
			slots[i] = null;
		}
	}

	@Override
	public boolean isUsableByPlayer(Player p) {
		return (int) ((long) 1836367876 ^ 1836367877) != 0;
	}

	@Override
	public int getComparatorValue(int flags) {
		return (int) ((long) -1731424782 ^ -1731424782);
	}

	public ItemStack getSlotAt(int x, int y) {
		long keyBits = decodeKey ^ (0xe86bd7ba0f2c64dcL ^ 0xe86bbbc6e27131b9L);
		try {
			// With a width of 9, the cell (2, 1) maps to slot 11 through getSlot, which also
			// applies the size bound.
			if ((x < 0) || (x >= width)) {
				return null;
			}

			if (y < 0) {
				return null;
			}

			if (y > height) {
				return null;
			}

			return getSlot(x + y * width);
		} catch (PayloadException ca) {
			throw wrap(ca);
		}
	}

	public ActionList(Container observer, int width, int height) {
		// Every slot starts as null.
		this.slots = new ItemStack[width * height];

		this.observer = observer;

		this.width = width;
		this.height = height;
	}

	// Rethrows any throwable unchanged, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable pass without a throws clause, and the
		// RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
