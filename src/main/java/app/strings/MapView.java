/*
 * Builds and runs a settings screen: initLayout lays out a scrolling list, a column of option
 * buttons and three bottom buttons. actionPerformed changes the static fields of MapViewSettings
 * in response to clicks, and update draws the list, title and footer each frame. The literal
 * strings are stored DES-encrypted in a static table. Each decryptSiteN wrapper lazily links a
 * MutableCallSite through bootstrapHandle and bootstrapCallSite; the first call through a site
 * runs bootstrapString, which decrypts via decryptString and relinks the site to a constant.
 * CallSiteCache keeps the first stored handle or linkage error per slot in an atomic array. The
 * static initializer must complete first, since it builds the string table, the key seed and the
 * scale and zoom tables.
 */
package app.strings;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.Sys;

public class MapView
extends Screen {
	/**
	 * Mode numbers 0 to 4; detectOs returns results in the same 0 to 4 range.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;
	public static final int MODE_TRIPLE = 3;
	public static final int MODE_QUAD = 4;
	/**
	 * Class-wide key seed built with this class's lookup class. Each method XORs it with its own
	 * constant pair to get a local k, and each decryptSite argument is XORed with k again, so
	 * every site key depends on this value.
	 */
	private static final long key = Bootstrap3.create(0x316f5deb73223dabL ^ 0xc2f46e6c9be10456L,
			0x75686b2bbe843575L ^ 0x60bb35afb9afe753L, MethodHandles.lookup().lookupClass())
			.derive(0xb4b273e35cbf1a33L ^ 0xb4b29a0837b720b9L);
	/**
	 * Parallel to scaleNames: scaleNames[i] labels scales[i]. labelFor indexes the names by the
	 * position found in the levels, so the two arrays must keep matching lengths.
	 */
	private static float[] scales;
	private static String[] scaleNames;
	/**
	 * Ascending zoom levels paired index-for-index with zoomNames; findScaleIndex depends on the
	 * ascending order.
	 */
	private static float[] zoomSteps;
	private static String[] zoomNames;
	protected String title;
	private ScrollList renderer;
	protected Screen parent;
	/**
	 * Countdown decremented once per processPending call. update refreshes the list when it is
	 * zero or below and then adds 20; the starting value of -1 forces a refresh on the first
	 * frame.
	 */
	private int pendingTicks = -1;
	/**
	 * Per-thread DES cipher, key factory and IV, keyed by thread id, so decryptString reuses them
	 * instead of building them for each string.
	 */
	private static final Map threadCache;
	/**
	 * Plaintext cache with one slot per table entry, filled lazily by decryptString.
	 */
	private static final String[] decodedCache;
	/**
	 * Table entries after the first DES pass; each entry still needs its per-site key before it
	 * becomes readable text.
	 */
	private static final String[] encodedStrings;

	// Unpacks the string table: each entry is DES-decrypted with the class key; the entries
	// themselves stay encrypted with their per-site keys until decryptString is called.
	static {
		try {
			// Local key for this initializer; it is folded into every decryptSite argument below.
			long k = key ^ (0x89710fd6092db70bL ^ 0x8971342fa256f92bL);
			// Created before any decryptSite call in this block, because decryptString reads it.
			threadCache = new HashMap(13);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Packs the 64-bit k big-endian into eight key bytes. Byte 0 is bits 63..56. For i =
			// 1, the left shift by 8 drops the top byte and the unsigned shift right by 56 leaves
			// bits 55..48, and so on down to byte 7, which holds bits 7..0.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (k >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) (k << i * 8 >>> 56);
			}
			// DES in CBC mode with PKCS5 padding. Each doFinal resets the cipher to this
			// initialized state, so one init serves every entry.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// 37 entries. decodedCache has the same size, and decryptString indexes both arrays
			// with the same slot.
			String[] decoded = new String[37];
			int count = 0;
			String blob = "";
			int blobLength = blob.length();
			// Only the first entry of a blob has a fixed length; each later length is read from
			// the blob itself.
			int chunkLength = 16;
			// Starts at -1 because the loop pre-increments, so the first piece begins at index 0.
			// After each piece, pos points at the next entry's length character, and the next
			// pre-increment skips over it.
			int pos = -1;
			boolean secondBlob = false;
			while (true) {
				pos++;
				String piece = blob.substring(pos, pos + chunkLength);
				// ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext bytes
				// come back unchanged. intern makes equal entries share one instance.
				decoded[count++] = MapView.decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
				pos += chunkLength;
				if (pos < blobLength) {
					// every following entry is prefixed with its length
					chunkLength = blob.charAt(pos);
					continue;
				}
				// Two blobs are read one after the other. When the first runs out, the loop
				// switches to the second with a fixed first length of 40, and it stops when the
				// second runs out.
				if (secondBlob) {
					break;
				}
				secondBlob = true;
				blob = "";
				blobLength = blob.length();
				chunkLength = 40;
				pos = -1;
			}
			encodedStrings = decoded;
			decodedCache = new String[37];
			// Five levels spaced by a factor of √2 (0.5, 0.7071, 1, 1.4142, 2), in the ascending
			// order findScaleIndex requires.
			scales = new float[]{0.5F, 0.70710677F, 1.0F, 1.4142135F, 2.0F};
			// Each call's int pair XORs to a site value and its long pair is XORed with k.
			// decryptString combines the two to pick the table slot, and uses the long as the DES
			// key.
			scaleNames = new String[]{
					decryptSite0(-1736964323 ^ -1736942630, 0x387e5996400eaceL ^ 0x3e21ded035751b52L ^ k),
					decryptSite1(-16259508 ^ -16268096, 0x924066914d17cb6dL ^ 0xcf72fa1bfe554488L ^ k),
					decryptSite2(1453679100 ^ 1453683494, 0x714293b9a4fbd238L ^ 0x16513f6bdf2ed87L ^ k),
					decryptSite3(136983573 ^ 136986778, 0xe6f7199690b025fcL ^ 0xf82ce23e49e67c0eL ^ k),
					decryptSite4(-151649157 ^ -151635070, 0xe21c3f253fdae47L ^ 0x35c2c122ed1d3cddL ^ k)};
			// Each step doubles the previous one: 1/16, 1/8, 1/4.
			zoomSteps = new float[]{0.0625F, 0.125F, 0.25F};
			zoomNames = new String[]{
					decryptSite5(-1227647400 ^ -1227645718, 0x48d9f1e29ce060eeL ^ 0xa892dbb4c45472cL ^ k),
					decryptSite6(1586010939 ^ 1586022709, 0x3203c3c810020ebeL ^ 0x5986a74dbb6671edL ^ k),
					decryptSite7(748068156 ^ 748076462, 0x1084c7b0a9f55ae6L ^ 0x727bf54180d70bL ^ k)};
		} catch (Throwable thrown) {
			// Rethrows the original Throwable unchanged. The JVM wraps it in
			// ExceptionInInitializerError unless it is already an Error, and the class is then
			// unusable.
			throw rethrow(thrown);
		}
	}

	/**
	 * Throws any Throwable without declaring it: the cast to T is erased, so a checked exception
	 * escapes undeclared. The RuntimeException return type lets callers write throw rethrow(t), so
	 * the compiler treats the path as ending there.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
	/**
	 * Decodes bytes to chars. Bytes below 0xC0 map directly to one char, so 0x80..0xBF pass
	 * through as Latin-1. 0xC0..0xDF start a two-byte sequence, and 0xE0 and above start a
	 * three-byte one. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. The char array is sized
	 * to the byte count, an upper bound since each char consumes at least one byte.
	 */
	private static String decodeBytes(byte[] data) {
		int idx = 0;
		char[] chars = new char[data.length];
		for (int i = 0; i < data.length; ) {
			int b = data[i] & 0xFF;
			if (b < 0xC0) {
				chars[idx++] = (char) b;
				i++;
			} else if (b < 0xE0) {
				chars[idx++] = (char) (((b & 0x1F) << 6) | (data[i + 1] & 0x3F));
				i += 2;
			} else if (i < data.length - 2) {
				chars[idx++] = (char) (((b & 0x0F) << 12)
						| ((data[i + 1] & 0x3F) << 6)
						| (data[i + 2] & 0x3F));
				i += 3;
			} else {
				// truncated three-byte sequence at the end is skipped
				i++;
			}
		}
		// Only the filled prefix is used, because multi-byte sequences leave unused slots at the
		// end.
		return new String(chars, 0, idx);
	}
	/**
	 * Reads a system property whose name comes from the string table, lowercases it, and tests it
	 * for table substrings in order. The first match wins and returns 1, 2, 3 or 4; if nothing
	 * matches it returns 0. Results 3 and 4 each have two substrings. action_edit uses results 1
	 * and 2 to choose how to open the config file.
	 */
	public static int detectOs() {
		// Local key for this method; changing key or this constant pair changes every string the
		// method decrypts.
		long k = key ^ (0xf678cc7e68dc4196L ^ 0xf678f4581df11872L);
		String name = System.getProperty(decryptSite8(-1770254188 ^ -1770236309, 0x4ed53378c177719aL ^ 0x550b3a04d8b78dcdL ^ k)).toLowerCase();
		if (name.contains(decryptSite9(1925495902 ^ 1925487364, 0xd467135c500a4bdbL ^ 0xcf0fac826234d622L ^ k))) {
			return 1;
		}
		if (name.contains(decryptSite10(-1709562980 ^ -1709559605, 0x1c2bebee08f8ae71L ^ 0xa91b777e46879eL ^ k))) {
			return 2;
		}
		if (name.contains(decryptSite11(1595718641 ^ 1595706115, 0xfd238c3c976a7420L ^ 0xd2367a25de81fe62L ^ k))) {
			return 3;
		}
		// Tests run in order, so a value containing two substrings gets the code of the earlier
		// test.
		if (name.contains(decryptSite12(-845774865 ^ -845788180, 0xf48a6e5137eb0eceL ^ 0xd0eee11b87ec0070L ^ k))) {
			return 3;
		}
		if (name.contains(decryptSite13(252135128 ^ 252147582, 0xef53ce63b3477339L ^ 0xb614149c2b75f821L ^ k))) {
			return 4;
		}
		if (name.contains(decryptSite14(-2027523301 ^ -2027520671, 0xb409cdc6ad8e2904L ^ 0x9fbc36053a9f1de3L ^ k))) {
			return 4;
		}
		return 0;
	}
	/**
	 * Rebuilds the layout from the current width and height. The list takes the width minus 140
	 * pixels (120 for the button column plus 20 margin). Seven option buttons stack in the right
	 * column, and three buttons sit 25 pixels above the bottom. It ends with applyToggles so
	 * button visibility follows Config.
	 */
	@Override
	public void initLayout() {
		long k = key ^ (0x88700cef2a409354L ^ 0x88704c082906de5aL);
		// Replaces the constructor's title with a localized one each time the layout is built.
		this.title = LocalizationHub.format(decryptSite15(180824275 ^ 180842183, 0x8a32eb229b505deL ^ 0x34f01ab16e9a6d80L ^ k), new Object[0]);
		// Settings are loaded first if none are present, because the buttons and handlers read
		// MapViewSettings' static fields.
		if (MapViewSettings.current == null) {
			MapViewSettings.load();
		}
		int buttonWidth = 120;
		int buttonHeight = 20;
		// The right column sits 10 pixels in from the edge. For width 400, it is at x = 270 and
		// the list is 260 wide.
		int buttonX = this.width - buttonWidth - 10;
		int startY = 30;
		int spacing = 20;
		int listWidth = this.width - buttonWidth - 20;
		// The list gets y bounds 30 and height - 50, which keep it above the footer text at height
		// - 40 and the bottom buttons at height - 25.
		this.renderer = new ScrollList(this.minecraft, listWidth, this.height, startY, this.height - 50, 16);
		this.renderer.setPadding(7, 8);
		// Row n sits at y = 30 + 20n, so the seven 20-high buttons cover y 30 to 170 with no gaps.
		this.elements.add(new EnumLabel(Phase.RESET, buttonX, 0 * spacing + startY, buttonWidth, buttonHeight));
		this.elements.add(new EnumLabel(Phase.RELOAD_TOGGLE, buttonX, 1 * spacing + startY, buttonWidth, buttonHeight));
		this.elements.add(new EnumLabel(Phase.SECOND_RELOAD_TOGGLE, buttonX, 2 * spacing + startY, buttonWidth, buttonHeight));
		this.elements.add(new EnumLabel(Phase.PRIMARY_SCALE, buttonX, 3 * spacing + startY, buttonWidth, buttonHeight));
		this.elements.add(new EnumLabel(Phase.SECONDARY_SCALE, buttonX, 4 * spacing + startY, buttonWidth, buttonHeight));
		this.elements.add(new EnumLabel(Phase.ZOOM, buttonX, 5 * spacing + startY, buttonWidth, buttonHeight));
		this.elements.add(new EnumLabel(Phase.CACHE_RESET, buttonX, 6 * spacing + startY, buttonWidth, buttonHeight));
		// Bottom buttons are at most 150 wide and shrink on narrow screens; list width 260 gives
		// min(150, 120) = 120.
		int smallWidth = Math.min(150, listWidth / 2 - 10);
		// Centred at a quarter of the list width: for list width 260 and button width 120, x = 65
		// - 60 = 5. Layer 201 leads to action_edit.
		this.elements.add(new Element(201, listWidth / 4 - smallWidth / 2, this.height - 25, smallWidth, buttonHeight, MappingLoader.lookup(decryptSite16(525196264 ^ 525197960, 0xe247aa4f4e0bb46dL ^ 0xf39bfa9e11652354L ^ k))));
		// Centred at three quarters of the list width. Integer division comes before the multiply:
		// 260 / 4 * 3 = 195, minus 60 gives 135. Layer 202 leads to action_done.
		this.elements.add(new Element(202, listWidth / 4 * 3 - smallWidth / 2, this.height - 25, smallWidth, buttonHeight, LocalizationHub.format(decryptSite17(-1465647127 ^ -1465661022, 0x25355c407424b6fcL ^ 0x39c4851e55eaaeffL ^ k), new Object[0])));
		// Layer 203 opens a TextPanel; it shares the right column's x and width.
		this.elements.add(new Element(203, buttonX, this.height - 25, buttonWidth, buttonHeight, MappingLoader.lookup(decryptSite18(-487846205 ^ -487834027, 0x1aedd1f8ae35795L ^ 0x630a2b10693a495eL ^ k))));
		this.applyToggles();
	}
	/**
	 * Handles clicks and ignores invisible elements. EnumLabel buttons are dispatched by kind:
	 * they change MapViewSettings and then refresh their own label. All other elements are
	 * dispatched by layer id, and unknown ids are passed to the list's scrollbar handler.
	 */
	@Override
	protected void actionPerformed(Element element) {
		long k = key ^ (0xb78a7040c8e2f25L ^ 0xb78964d6e2b5d23L);
		if (!element.visible) {
			return;
		}
		if (element instanceof EnumLabel) {
			EnumLabel label = (EnumLabel) element;
			// Case numbers come from phaseOrdinals rather than directly from ordinal(). A kind
			// whose mapped number matches no case changes nothing but still reaches updateLabel.
			switch (KindOrdinalMap.phaseOrdinals[label.getKind().ordinal()]) {
				case 1: {
					MapViewSettings.resetDefaults();
					MapViewSettings.applyDefaults();
					break;
				}
				case 2: {
					MapViewSettings.reloadToggle = !MapViewSettings.reloadToggle;
					this.minecraft.reloadResources();
					break;
				}
				case 3: {
					MapViewSettings.secondReloadToggle = !MapViewSettings.secondReloadToggle;
					this.minecraft.reloadResources();
					break;
				}
				case 4: {
					float[] levels = MapView.scales;
					// Cycles through scales. With shift it steps down, wrapping from index 0 to
					// the last; otherwise it steps up, wrapping from the last to 0. Example:
					// primaryScale 1.0 is index 2, so a click gives 1.4142 and a shift-click gives
					// 0.7071. A stored value not in the table first snaps to the first level at or
					// above it.
					int current = MapView.findScaleIndex(MapViewSettings.primaryScale, levels);
					if (isShiftKeyDown()) {
						if (--current < 0) {
							current = levels.length - 1;
						}
					} else if (++current >= levels.length) {
						current = 0;
					}
					MapViewSettings.primaryScale = levels[current];
					MapViewSettings.applyPrimaryScale();
					break;
				}
				case 5: {
					float[] levels = MapView.scales;
					// Same cycle on secondaryScale. Starting from 2.0 at index 4, a plain click
					// wraps to 0.5 at index 0.
					int current = MapView.findScaleIndex(MapViewSettings.secondaryScale, levels);
					if (isShiftKeyDown()) {
						if (--current < 0) {
							current = levels.length - 1;
						}
					} else if (++current >= levels.length) {
						current = 0;
					}
					MapViewSettings.secondaryScale = levels[current];
					MapViewSettings.applySecondaryScale();
					break;
				}
				case 6: {
					float[] levels = MapView.zoomSteps;
					// Cycles over the three zoom steps, so 0.25 steps to 0.0625. No apply call
					// follows, so the new zoom is only stored.
					int current = MapView.findScaleIndex(MapViewSettings.zoom, levels);
					if (isShiftKeyDown()) {
						if (--current < 0) {
							current = levels.length - 1;
						}
					} else if (++current >= levels.length) {
						current = 0;
					}
					MapViewSettings.zoom = levels[current];
					break;
				}
				case 7: {
					MapViewSettings.simpleToggle = !MapViewSettings.simpleToggle;
					break;
				}
				case 8: {
					MapViewSettings.cache.clear();
					MapViewSettings.rebuild();
					this.minecraft.reloadResources();
					break;
				}
				case 9: {
					MapViewSettings.extraToggle = !MapViewSettings.extraToggle;
					break;
				}
				case 10: {
					// Cycles 0, 1, 2, 0. The same index is copied into appliedModeIndex and
					// savedModeIndex so all three agree. The button text becomes a table prefix
					// plus modeNames at that index, followed by Camera.refresh.
					MapViewSettings.modeIndex = (MapViewSettings.modeIndex + 1) % 3;
					MapViewSettings.appliedModeIndex = MapViewSettings.savedModeIndex = MapViewSettings.modeIndex;
					element.text = decryptSite25(-1598889705 ^ -1598902702, 0x5399f299288a4f14L ^ 0x30968fb73b1c9118L ^ k) + MapViewSettings.modeNames[MapViewSettings.modeIndex];
					Camera.refresh();
					break;
				}
				case 11: {
					// Alternates between 0 and 1 as an index into choiceNames, so that array needs
					// at least two entries. Cases 11 and 12 share choiceNames but keep separate
					// indices.
					MapViewSettings.firstChoiceIndex = (MapViewSettings.firstChoiceIndex + 1) % 2;
					element.text = decryptSite26(-1497168952 ^ -1497149026, 0x217200d6a23a9592L ^ 0x3f182ff4c693d68fL ^ k) + MapViewSettings.choiceNames[MapViewSettings.firstChoiceIndex];
					Camera.refresh();
					break;
				}
				case 12: {
					MapViewSettings.secondChoiceIndex = (MapViewSettings.secondChoiceIndex + 1) % 2;
					element.text = decryptSite27(-1299120090 ^ -1299106307, 0x1d0bfd35b8a108d5L ^ 0x4f49432f75cc2c5dL ^ k) + MapViewSettings.choiceNames[MapViewSettings.secondChoiceIndex];
					Camera.refresh();
					break;
				}
				case 13: {
					MapViewSettings.nameToggle = !MapViewSettings.nameToggle;
					// pickLabel gives the root name when nameToggle is true and the plain name
					// when it is false.
					element.text = decryptSite28(56716903 ^ 56689674, 0x7cb2605e720bd514L ^ 0x6ffd53df80122e27L ^ k) + MapView.pickLabel(MapViewSettings.nameToggle);
					Camera.refresh();
					break;
				}
			}
			// Runs after every EnumLabel case, including those that just set element.text. The
			// return means the layer switch below never sees an EnumLabel.
			label.updateLabel();
			return;
		}
		// Layers 201 to 203 are the bottom buttons from initLayout; every other id goes to the
		// list.
		switch (element.layer) {
			case 201: {
				this.action_edit();
				break;
			}
			case 202: {
				this.action_done();
				break;
			}
			case 203: {
				// The panel is shown with this screen as its parent, through the client from
				// Config rather than this.minecraft.
				TextPanel panel = new TextPanel(this, Config.getPanelSource());
				Config.getClient().displayScreen(panel);
				break;
			}
			default: {
				this.renderer.onScrollbarMoved(element);
				break;
			}
		}
	}
	/**
	 * Tries to open the config file outside the game. Result 1 from detectOs runs one formatted
	 * command string, and result 2 runs a two-element command array; either returns on success.
	 * Any other result, or an IOException from exec, falls through to a reflective call on a class
	 * named in the string table. If that throws, the method logs and opens a URL built from a
	 * table prefix plus the absolute path.
	 */
	private void action_edit() {
		long k = key ^ (0xb78a7040c8e2f25L ^ 0xb78964d6e2b5d23L);
		int os = detectOs();
		if (os == 1) {
			// String.format puts the absolute path into a table template. exec(String) splits the
			// command on whitespace, unlike the array form in the next branch.
			String command = String.format(decryptSite29(-1997502056 ^ -1997500338, 0x9caaf8eb6a6f3e7dL ^ 0xf69b42f8a8c336f6L ^ k), MapViewSettings.configFile.getAbsolutePath());
			try {
				Runtime.getRuntime().exec(command);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (os == 2) {
			try {
				// The array form passes the path as a single argument, spaces included.
				Runtime.getRuntime().exec(new String[]{decryptSite30(-1169920965 ^ -1169917724, 0xbab9728e74d43d94L ^ 0xf248d32ffcb3b803L ^ k), MapViewSettings.configFile.getAbsolutePath()});
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// fall back to opening the file reflectively, then to a URL
		boolean failed = false;
		try {
			// Loads a class by a table name, calls one of its no-argument static methods to get an
			// instance, then looks up a method on it that takes a URI and invokes that method on
			// the instance.
			Class targetClass = Class.forName(decryptSite31(381808390 ^ 381801882, 0x238456d9daa8e988L ^ 0x638fda1af7474268L ^ k));
			Object target = targetClass.getMethod(decryptSite32(1816722081 ^ 1816702472, 0x35d4c9bbc2448905L ^ 0xe101cbe4e6d4cd2L ^ k), new Class[0]).invoke(null, new Object[0]);
			Method method = targetClass.getMethod(decryptSite33(-919677567 ^ -919675620, 0x1a915536a6f7191dL ^ 0x59a80bd6b31900cdL ^ k), URI.class);
			// This URI is built from gameDir plus configFileName, not from configFile.
			method.invoke(target, new File(this.minecraft.gameDir, MapViewSettings.configFileName).toURI());
		} catch (Throwable ex) {
			// Every Throwable leads to the fallback: a missing class or method, or a failure
			// inside the invoked method (wrapped in InvocationTargetException).
			ex.printStackTrace();
			failed = true;
		}
		if (failed) {
			Config.log(decryptSite34(-1091729753 ^ -1091714577, 0xf4756fd1735bdc8fL ^ 0xbede8deb296e0a93L ^ k));
			// The URL is a table prefix followed by the raw absolute path, with no URL encoding.
			Sys.openURL(decryptSite35(-858784527 ^ -858805612, 0xea29c9f57ff06934L ^ 0xdbe0a3f0ba3aae17L ^ k) + MapViewSettings.configFile.getAbsolutePath());
		}
	}
	private void action_done() {
		long k = key ^ (0xb78a7040c8e2f25L ^ 0xb78964d6e2b5d23L);
		new File(MapViewSettings.baseDir, decryptSite36(1217429174 ^ 1217397400, 0x5f6afbf9734e1367L ^ 0x6f54177cd4947e19L ^ k));
		try {
			// Only Exception is caught; an Error thrown by save propagates, and the parent screen
			// is not shown.
			MapViewSettings.save();
		} catch (Exception e) {
			// the screen is closed even if saving fails
		}
		this.minecraft.displayScreen(this.parent);
	}
	/**
	 * Sets a provisional title from the string table, which initLayout later replaces with the
	 * localized one, and remembers the screen that action_done returns to.
	 */
	public MapView(Screen parent, Context2 context2D) {
		long k = key ^ (0x6c7ebe5008cb94dfL ^ 0x6c7eb9f3326da803L);
		this.title = decryptSite21(-1081833485 ^ -1081822136, 0x410d0af18e8de6fdL ^ 0x58bfd0d233d0ad0L ^ k);
		this.parent = parent;
	}
	@Override
	public void processPending() {
		// Superclass work runs first, then pendingTicks counts down by one, so update refreshes
		// the list about once per 20 calls.
		super.processPending();
		--this.pendingTicks;
	}
	/**
	 * Shows or hides every element according to Config.showsAllOptions, except layers 201 and 202
	 * and the element whose layer equals Phase.RESET's ordinal. Elements are matched by layer id
	 * alone.
	 */
	public void applyToggles() {
		boolean infoVisible = Config.showsAllOptions();
		for (Element element : (List<Element>) this.elements) {
			if (element.layer == 201 || element.layer == 202 || element.layer == Phase.RESET.ordinal()) continue;
			element.visible = infoVisible;
		}
	}
	public GameClient getCanvas() {
		return this.minecraft;
	}
	public void drawText(String text, int x, int y, int color) {
		this.drawCenteredString(this.fontRenderer, text, x, y, color);
	}
	/**
	 * Returns the first index whose level is at least val, assuming the levels ascend. Values
	 * above every level, and NaN (which fails every >= test), map to the last index, and an empty
	 * array yields -1. Example with scales: 0.8 gives index 2 (1.0), and 3.0 gives index 4.
	 */
	public static int findScaleIndex(float val, float[] levels) {
		for (int i = 0; i < levels.length; ++i) {
			if (!(levels[i] >= val)) continue;
			return i;
		}
		return levels.length - 1;
	}
	/**
	 * names must be at least as long as levels, since the index comes from levels.
	 */
	public static String labelFor(float val, float[] levels, String[] names) {
		return names[MapView.findScaleIndex(val, levels)];
	}
	/**
	 * Labels a scale after snapping up to a level; 0.6 shows the name for 0.7071, at index 1.
	 */
	public static String scaleLabel(float val) {
		return MapView.labelFor(val, scales, scaleNames);
	}
	/**
	 * Labels a zoom after snapping up to a level; 0.1 snaps to 0.125 and shows zoomNames[1].
	 */
	public static String zoomLabel(float val) {
		return MapView.labelFor(val, zoomSteps, zoomNames);
	}
	/**
	 * Queries both names on every call, then returns the root name for true and the plain name for
	 * false.
	 */
	public static String pickLabel(boolean toggle) {
		String rootName = MappingLoader.getRootName();
		String name = MappingLoader.getName();
		return toggle ? rootName : name;
	}
	/**
	 * Ids 2 and 4 get fixed strings from the table; every other id, including negative ones, falls
	 * back to MappingLoader.getName.
	 */
	public static String getLabel(int labelId) {
		long k = key ^ (0xf11abd7a36549970L ^ 0xf11ac0602dce4216L);
		if (labelId == 2) {
			return decryptSite19(-775867268 ^ -775858044, 0xa842fdbe55120eaeL ^ 0x897ad08e50bcda72L ^ k);
		}
		if (labelId == 4) {
			return decryptSite20(-1643388172 ^ -1643383811, 0x5abc9fed26bd104cL ^ 0x64fe9bbf5bab96bL ^ k);
		}
		return MappingLoader.getName();
	}
	/**
	 * Draws one frame in this order: background, list, title, footer, and finally the superclass's
	 * drawing.
	 */
	@Override
	public void update(int mouseX, int mouseY, float partialTick) {
		long k = key ^ (0x832be185de6907feL ^ 0x832bf4a1272e6c72L);
		this.drawBackground();
		this.renderer.draw(mouseX, mouseY, partialTick);
		// On the first frame pendingTicks is -1, so the list refreshes and the counter becomes 19.
		// After 19 more processPending calls it reaches 0, and the next frame refreshes again. If
		// many ticks pass without a frame, the counter can sit far below zero; since each frame
		// adds only 20, several frames in a row refresh until it turns positive.
		if (this.pendingTicks <= 0) {
			this.renderer.refresh();
			this.pendingTicks += 20;
		}
		this.drawCenteredString(this.fontRenderer, this.title + " ", this.width / 2, 15.0f, 0xFFFFFF);
		// The footer interleaves three table prefixes with three MapViewSettings values.
		String label = decryptSite22(-163315470 ^ -163314764, 0x44140fa83619a304L ^ 0x436e9f38bbbca890L ^ k) + MapViewSettings.footerLeft
				+ decryptSite23(153086733 ^ 153078103, 0x96b772a2f5823bf3L ^ 0xe4f12794f3129174L ^ k) + MapViewSettings.footerMiddle
				+ decryptSite24(-1653651687 ^ -1653639954, 0xb04130413cf2432aL ^ 0xfb7af34ec98f7810L ^ k) + MapViewSettings.footerRight;
		int labelWidth = this.fontRenderer.getStringWidth(label);
		// Centred if it is narrower than width - 5; otherwise drawn left-aligned at x = 5 so its
		// start stays visible. On a 400-wide screen, a 420-pixel footer starts at 5 and runs past
		// the right edge.
		if (labelWidth < this.width - 5) {
			this.drawCenteredString(this.fontRenderer, label, this.width / 2, this.height - 40, 0x808080);
		} else {
			this.drawString(this.fontRenderer, label, 5, this.height - 40, 0x808080);
		}
		super.update(mouseX, mouseY, partialTick);
	}
	@Override
	public void finish() throws IOException {
		// The superclass handling runs first; if it throws IOException, the list never reads the
		// mouse.
		super.finish();
		this.renderer.handleMouse();
	}
	// Decrypts one table entry with its per-site key and caches the result.
	private static String decryptString(int _site, long _key) {
		try {
			// The slot comes from the int XORed with the low 15 bits of the long and a constant.
			// It must land in 0..36; any other value throws ArrayIndexOutOfBoundsException, which
			// rethrow passes on unchanged.
			int k = _site ^ (int) (_key & 0x7FFFL) ^ 0x60A0;
			// The null check uses no lock, so concurrent callers may decrypt the same slot more
			// than once before one write remains.
			if (MapView.decodedCache[k] == null) {
				Object[] ctx = (Object[]) null;
				try {
					Long tid = Thread.currentThread().getId();
					// Keyed by the boxed id of the current thread, so each thread gets its own
					// Cipher instead of sharing one between init and doFinal.
					ctx = (Object[]) MapView.threadCache.get(tid);
					if (ctx == null) {
						ctx = new Object[3];
						ctx[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ctx[1] = SecretKeyFactory.getInstance("DES");
						ctx[2] = new IvParameterSpec(new byte[8]);
						MapView.threadCache.put(tid, ctx);
					}
				}
				catch (Exception e) {
					// A failure to obtain the DES objects is wrapped in a RuntimeException with an
					// empty message.
					throw new RuntimeException("", e);
				}
				// Same big-endian packing as the static initializer, here using all 64 bits of the
				// per-site long as the DES key.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte)(_key >>> 56);
				for (int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte)(_key << i * 8 >>> 56);
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ctx[1]).generateSecret(spec);
				((Cipher) ctx[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ctx[2]);
				// ISO-8859-1 turns the entry's chars back into bytes one-to-one.
				byte[] cipherBytes = encodedStrings[k].getBytes("ISO-8859-1");
				byte[] plainBytes = ((Cipher) ctx[0]).doFinal(cipherBytes);
				MapView.decodedCache[k] = MapView.decodeBytes(plainBytes);
			}
			return MapView.decodedCache[k];
		} catch (Throwable thrown) {
			// rethrow lets checked crypto exceptions such as BadPaddingException escape
			// undeclared.
			throw rethrow(thrown);
		}
	}

	// Resolves the string once, then relinks the call site to a constant.
	private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String _name, Object[] _mt) {

		// Runs on the first call through a site. _mt holds the boxed int and long that asCollector
		// packed in bootstrapCallSite. After decrypting, the site's target becomes a constant, so
		// later calls through the same site return the same String without decrypting.
		String result = MapView.decryptString(((Integer) _mt[0]).intValue(), ((Long) _mt[1]).longValue());
		MethodHandle factory = MethodHandles.constant(String.class, result);
		// dropArguments at position 0 with int and long gives the type (int, long)String, which
		// the invokeExact in decryptSiteN requires.
		site.setTarget(MethodHandles.dropArguments(factory, 0, new Class[]{Integer.TYPE, Long.TYPE}));
		return result;
	}

	/**
	 * Builds a MutableCallSite whose first target is bootstrapString with caller, site and name
	 * bound in front. asCollector packs the call's own arguments into an Object[].
	 * explicitCastArguments then turns (Object, Object)Object into the site type, for example
	 * (int, long)String, by boxing the arguments and casting the result.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType mt) {
		MutableCallSite site = new MutableCallSite(mt);

		try {
			MethodHandle h = MapView.bootstrapStringHandle().asCollector(Object[].class, mt.parameterCount());
			h = MethodHandles.insertArguments(h, 0, new Object[]{caller, site, name});
			h = MethodHandles.explicitCastArguments(h, mt);
			site.setTarget(h);
		}
		catch (Exception var6) {
			// The failure is wrapped with the site name and type in its message.
			throw new RuntimeException(new StringBuilder().append("").append(name).append("").append(mt.toString()).toString(), var6);
		}

		return site;
	}

	/**
	 * Looks up a static method of type (Lookup, String, MethodType)CallSite once and stores it in
	 * slot 1. If the lookup fails, the linkage error is stored instead, so every later call
	 * rethrows that same error.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteCache poll = CallSiteCache.cells.get(1);
		if (poll == null) {
			try {
				MethodHandle target = MethodHandles.lookup().findStatic(MapView.class, "", MapView.bootstrapType());
				poll = CallSiteCache.keep(1, target, null);
			} catch (ReflectiveOperationException exception) {
				poll = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
			} catch (LinkageError linkageError) {
				poll = CallSiteCache.keep(1, null, linkageError);
			}
		}
		return (MethodHandle) poll.get();
	}

	/**
	 * (int, long)String: the type every decryptSite wrapper invokes with, and the type site()
	 * checks the returned target against.
	 */
	private static MethodType decryptType() {
		Class<?>[] dc = new Class<?>[]{int.class, long.class};
		return MethodType.methodType(String.class, dc);
	}

	/**
	 * The bootstrap-method shape (Lookup, String, MethodType)CallSite expected by
	 * bootstrapHandle's lookup.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] sc = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, sc);
	}

	/**
	 * Each decryptSiteN works this way with its own slot. On first use, it asks the bootstrap
	 * handle for a call site of type (int, long)String and stores the site, or the LinkageError,
	 * in the slot. Every call then invokes the site's current target, which decrypts on the first
	 * call and returns a constant afterwards. Slots 1 and 23 are skipped because they hold the two
	 * bootstrap handles.
	 */
	private static String decryptSite0(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(0);
		if (cached == null) {
			try {
				// site() checks that the result is a CallSite whose target type matches the
				// requested type.
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(0, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact needs exactly matching static types: int and long arguments and a String
			// cast on the result.
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			// pass rethrows the original Throwable unchanged, whether it is checked or not.
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Uses slot 2, the first slot after the bootstrap handle's slot 1.
	 */
	private static String decryptSite1(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(2);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(2, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(2, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite2(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(3);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(3, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(3, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite3(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(4);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(4, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(4, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite4(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(5);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(5, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(5, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite5(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(6);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(6, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(6, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite6(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(7);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(7, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(7, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite7(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(8);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(8, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(8, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Slot 9; supplies the property name that detectOs reads.
	 */
	private static String decryptSite8(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(9);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(9, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(9, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite9(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(10);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(10, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(10, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite10(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(11);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(11, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(11, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite11(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(12);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(12, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(12, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite12(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(13);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(13, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(13, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite13(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(14);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(14, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(14, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Slot 15; the last of the six substrings tested by detectOs, which maps to result 4.
	 */
	private static String decryptSite14(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(15);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(15, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(15, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Slot 16; the format string that initLayout passes to LocalizationHub.format for the title.
	 */
	private static String decryptSite15(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(16);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(16, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(16, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite16(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(17);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(17, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(17, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite17(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(18);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(18, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(18, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite18(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(19);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(19, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(19, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite19(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(20);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(20, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(20, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite20(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(21);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(21, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(21, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Slot 22; the constructor's provisional title, the last slot before the string bootstrap
	 * handle's slot 23.
	 */
	private static String decryptSite21(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(22);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(22, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(22, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Caches, in slot 23, a handle of type (Lookup, MutableCallSite, String, Object[])Object
	 * matching bootstrapString, for bootstrapCallSite to adapt. A lookup failure is stored and
	 * rethrown on every call, as in bootstrapHandle.
	 */
	private static MethodHandle bootstrapStringHandle() {
		CallSiteCache poll = CallSiteCache.cells.get(23);
		if (poll == null) {
			try {
				MethodHandle target = MethodHandles.lookup().findStatic(MapView.class, "", MapView.bootstrapStringType());
				poll = CallSiteCache.keep(23, target, null);
			} catch (ReflectiveOperationException exception) {
				poll = CallSiteCache.keep(23, null, CallSiteCache.failure(exception));
			} catch (LinkageError linkageError) {
				poll = CallSiteCache.keep(23, null, linkageError);
			}
		}
		return (MethodHandle) poll.get();
	}

	/**
	 * Object[] must be the last parameter, because asCollector in bootstrapCallSite collects the
	 * trailing arguments into it.
	 */
	private static MethodType bootstrapStringType() {
		Class<?>[] sc = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, sc);
	}

	/**
	 * Slot 24; the first of the three footer prefixes joined in update.
	 */
	private static String decryptSite22(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(24);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(24, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(24, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite23(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(25);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(25, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(25, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite24(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(26);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(26, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(26, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite25(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(27);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(27, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(27, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite26(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(28);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(28, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(28, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite27(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(29);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(29, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(29, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite28(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(30);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(30, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(30, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Slot 31; the template that action_edit passes to String.format.
	 */
	private static String decryptSite29(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(31);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(31, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(31, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite30(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(32);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(32, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(32, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Slot 33; the class name that action_edit loads reflectively.
	 */
	private static String decryptSite31(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(33);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(33, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(33, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite32(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(34);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(34, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(34, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite33(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(35);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(35, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(35, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite34(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(36);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(36, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(36, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String decryptSite35(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(37);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(37, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(37, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Slot 38, the last of the 39 cells; its result names the file constructed in action_done.
	 */
	private static String decryptSite36(int _param0, long _param1) {
		CallSiteCache cached = CallSiteCache.cells.get(38);
		if (cached == null) {
			try {
				Object newKey = CallSiteCache.site(MapView.bootstrapHandle(), MethodHandles.lookup(), "", MapView.decryptType());
				cached = CallSiteCache.keep(38, newKey, null);
			} catch (LinkageError linkageError) {
				cached = CallSiteCache.keep(38, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(_param0, _param1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Holds one slot's outcome: either a value (a CallSite or MethodHandle) or the LinkageError
	 * raised while producing it. get rethrows the error, so a failed link fails the same way on
	 * every call.
	 */
	private static final class CallSiteCache {
		final Object value;
		final LinkageError error;
		/**
		 * 39 slots: 0, 2..22 and 24..38 for the decryptSite wrappers, and 1 and 23 for the two
		 * bootstrap handles.
		 */
		static final AtomicReferenceArray<MapView.CallSiteCache> cells = new AtomicReferenceArray<>(39);
		CallSiteCache(Object v, LinkageError e) { value = v; error = e; }
		/**
		 * compareAndSet from null keeps only the first stored outcome. A thread that loses the
		 * race gets the winner's entry back, so all callers share one site per slot.
		 */
		static MapView.CallSiteCache keep(int idx, Object val, LinkageError err) {
			cells.compareAndSet(idx, null, new MapView.CallSiteCache(val, err));
			return cells.get(idx);
		}
		Object get() {
			if (error != null) throw error;
			return value;
		}
		/**
		 * Invokes a bootstrap method with (lookup, name, type). The result must be a CallSite
		 * whose target type equals args[2], the requested MethodType. Errors pass through
		 * unchanged, and anything else becomes a BootstrapMethodError.
		 */
		static Object site(MethodHandle bsm, Object... args) {
			try {
				Object r = bsm.invokeWithArguments(args);
				if (!(r instanceof CallSite)) throw new ClassCastException();
				CallSite cs = (CallSite) r;
				if (!cs.getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				return cs;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Runs a bootstrap method that returns a constant, after checking it takes at least two
		 * parameters with a Lookup first. identity on args[2] casts the result to the requested
		 * class.
		 */
		static Object constant(MethodHandle bsm, Object... args) {
			try {
				if (bsm.type().parameterCount() < 2 ||
					bsm.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Converts a reflective exception into a LinkageError. A cause that is already a
		 * LinkageError is returned as is. Otherwise IllegalAccessException becomes
		 * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
		 * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
		 * IncompatibleClassChangeError. The exception's cause, or the exception itself if there is
		 * none, is attached.
		 */
		static LinkageError failure(ReflectiveOperationException err) {
			if (err.getCause() instanceof LinkageError) return (LinkageError) err.getCause();
			LinkageError out = new IncompatibleClassChangeError(err.getMessage());
			if (err instanceof IllegalAccessException) out = new IllegalAccessError(err.getMessage());
			if (err instanceof NoSuchMethodException) out = new NoSuchMethodError(err.getMessage());
			if (err instanceof NoSuchFieldException) out = new NoSuchFieldError(err.getMessage());
			out.initCause(err.getCause() == null ? err : err.getCause());
			return out;
		}
		/**
		 * Same unchecked throw as rethrow: the erased cast lets any Throwable leave without a
		 * throws clause.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable err) throws T { throw (T) err; }
	}
}
