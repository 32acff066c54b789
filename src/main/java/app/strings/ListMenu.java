/*
 * Shows a prompt screen with a centred caption, the source text wrapped into lines, and two
 * side-by-side buttons, and reports which button was clicked to a SelectionListener along with the
 * screen's slot. Button labels are either passed in or looked up through LocalizationHub from
 * strings that the static initializer and decryptString decrypt with DES. rebuild must run before
 * draw, because it fills the wrapped lines that draw renders. setPending hides every element, and
 * update counts the pending value down each tick, showing the elements again when the count
 * reaches zero.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ListMenu extends ComponentBase {
    // When set, every guarded step throws a NullPointerException.
    public static boolean trapEnabled;

    /**
     * Seed that every DES key in this class is derived from, by XOR with a per-site constant.
     */
    private static final long key = Bootstrap3.create(0xd63a7c5e8482944bL ^ 0x221ad76823367520L, 0x24d7a896b98c0915L ^ 0xf631a1973b4da510L, MethodHandles.lookup().lookupClass()).scale(0xe711ba56aeb35fe6L ^ 0xe71179b3018d8611L);

    private static final String[] encryptedStrings;
    private static final Map keyCache;
    private static final String[] decryptCache;
    static {
        try {
            keyCache = new HashMap(13);
            final long seed = key ^ (0x1b4c07a9a06bd02dL ^ 0x1b4c0f99a2576173L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key: the seed's bytes from the highest to the lowest
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int index = 1; index < 8; index++) {
                // Shifting left by index*8 bits and then right by 56 bits isolates byte number
                // index, so seed 0x0102030405060708 yields the key bytes 01 through 08.
                keyBytes[index] = (byte) (seed << index * 8 >>> 56);
                if (trapEnabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE, used with an all-zero IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[2];
            int count = 0;
            final String data = "";
            final int length = data.length();
            int chunkLength = 16;
            int position = -1;
            // Each chunk after the first is prefixed by a char holding its length
            while (true) {
                position++;
                // Skips the length char read at the end of the previous pass, then takes exactly
                // chunkLength chars; the first chunk has no length prefix and is 16 chars long.
                final String chunk = data.substring(position, position + chunkLength);
                if (trapEnabled) {
                    throw null;
                }
                final String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (trapEnabled) {
                    throw null;
                }
                strings[count++] = decoded;
                // Stops once the position passes the end of the data; otherwise the char at the
                // new position gives the next chunk's length.
                if ((position += chunkLength) >= length) break;
                chunkLength = data.charAt(position);
                if (trapEnabled) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // Starts empty; decryptString fills each slot the first time it is needed.
            decryptCache = new String[2];
            if (trapEnabled) {
                throw null;
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private String source;
    protected String caption;
    protected String title;
    protected String subtitle;
    protected SelectionListener listener;
    protected int slot;
    private final List lines = Lists.newArrayList();
    private int pending;

    public ListMenu(final SelectionListener listener, final String caption, final String source, final int slot) {
        super();
        final long seed = key ^ (0x5b9964a02740a60cL ^ 0x5b992a3179cb882fL);
        this.listener = listener;
        this.caption = caption;
        this.source = source;
        this.slot = slot;
        // The label is looked up from a decrypted key; the id and the mixed seed together select
        // the encryptedStrings entry.
        this.title = LocalizationHub.format(decryptSite0(25765, 0xad30c60836fd2b23L ^ 0x94057f0761bbf1ecL ^ seed), new Object[0]);
        this.subtitle = LocalizationHub.format(decryptSite1(3902, 0xc83d5a91e311955fL ^ 0x812ca1560003a40aL ^ seed), new Object[0]);
    }

    @Override
    public void draw(final int mouseX, final int mouseY, final float partialTicks) {
    	try {
	        drawDefaultBackground();
	        // The caption is drawn at y 70, above the wrapped lines, which start at y 90 and move
	        // down by one font line each.
	        drawCenteredString(fontRenderer, this.caption, width / 2, 70.0f, 0xFFFFFF);
	        int y = 90;
	        for (final String line : (List<String>) this.lines) {
	            drawCenteredString(fontRenderer, line, width / 2, y, 0xFFFFFF);
	            y += fontRenderer.lineHeight;
	        }
	        // Called last, so the buttons are drawn over the background and text.
	        super.draw(mouseX, mouseY, partialTicks);
    	}
    	catch (final Throwable thrown) {
    		throw rethrow(thrown);
    	}
    }

    @Override
    protected void actionPerformed(final Element element) throws IOException {
    	try {
	        // A click on an element whose layer is 0 counts as selected; any other element reports
	        // false.
	        final boolean selected = element.layer == 0;
	        if (selected && trapEnabled) {
	            throw null;
	        }
	        this.listener.setSelected(selected, this.slot);
    	}
    	catch (final Throwable thrown) {
    		throw rethrow(thrown);
    	}
    }

    @Override
    public void rebuild() {
        elements.add(new Button(0, width / 2 - 155, height / 6 + 96, this.title));
        // The second button sits 160 pixels right of the first, that is at the centre plus 5, on
        // the same row.
        elements.add(new Button(1, width / 2 - 155 + 160, height / 6 + 96, this.subtitle));
        // Cleared first so that rebuilding after a resize replaces the wrapped lines instead of
        // appending to them.
        this.lines.clear();
        this.lines.addAll(fontRenderer.splitIntoLines(this.source, width - 50));
    }

    public void setPending(final int pending) {
        this.pending = pending;
        for (final Element element : (List<Element>) this.elements) {
            // The two constants are equal, so their XOR is 0 and every element is set invisible.
            element.visible = ((0xFF1BEFE4 ^ 0xFF1BEFE4) != 0);
            if (trapEnabled) {
                throw null;
            }
        }
    }

    @Override
    public void update() {
    	try {
	        super.update();
	        // The elements come back only on the update that brings the count to exactly zero; for
	        // example, setPending(3) shows them on the third update.
	        if (--this.pending != 0) {
	            return;
	        }
	        if (trapEnabled) {
	            throw null;
	        }
	        for (final Element element : (List<Element>) this.elements) {
	            element.visible = true;
	        }
    	}
    	catch (final Throwable thrown) {
    		throw rethrow(thrown);
    	}
    }
    
    private static String decryptSite0(final int id, final long seed) {
   		return decryptString(id, seed);
   	}
    
    /**
     * Casting to the generic type lets checked exceptions leave without a throws clause, and the
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static String decryptString(final int id, final long seed) {
        try {
            // The index into encryptedStrings and decryptCache mixes id, the low 15 bits of the
            // seed and a constant, so both arguments must match a real entry.
            final int index = id ^ (int) (seed & 0x7FFF) ^ 11667;
            if (decryptCache[index] == null) {
                Object[] cached;
                try {
                    // One cipher set per thread
                    final Long threadId = Thread.currentThread().getId();
                    // The map is keyed by thread id, so each thread builds its Cipher, key factory
                    // and IV once and then reuses them.
                    cached = (Object[]) keyCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        keyCache.put(threadId, cached);
                        if (trapEnabled) {
                            throw null;
                        }
                    }
                } catch (final Exception exception) {
                    throw new RuntimeException("", exception);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int position = 1; position < 8; position++) {
                    keyBytes[position] = (byte) (seed << position * 8 >>> 56);
                    if (trapEnabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                // Unlike the static initializer, the DES key here comes from the caller's seed,
                // and the cipher is re-initialised on every cache miss.
                final SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                final byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptCache[index] = bytesToString(((Cipher) cached[0]).doFinal(bytes));
            }
            return decryptCache[index];
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    private static String decryptSite1(final int id, final long seed) {
   		return decryptString(id, seed);
   	}
    
    /**
     * Decodes a UTF-8-like byte form: values below 192 are copied as single chars, values from 192
     * to 223 start a two-byte char, and higher values start a three-byte char.
     */
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final char[] chars = new char[bytes.length];
        int position = 0;
        final int length = bytes.length;
        while (position < length) {
            final int value = 0xFF & bytes[position];
            if (value < 192) {
                chars[count++] = (char) value;
                if (trapEnabled) {
                    throw null;
                }
            }
            else if (value < 224) {
                // For example, bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char) ((char) (value & 0x1F) << 6);
                ++position;
                final char combined = (char) (high | (char) (bytes[position] & 0x3F));
                chars[count++] = combined;
                if (trapEnabled) {
                    throw null;
                }
            }
            else if (position < length - 2) {
                final char high = (char) ((char) (value & 0x0F) << 12);
                ++position;
                final char middle = (char) (high | (char) (bytes[position] & 0x3F) << 6);
                ++position;
                final char combined = (char) (middle | (char) (bytes[position] & 0x3F));
                chars[count++] = combined;
            }
            ++position;
            if (trapEnabled) {
                throw null;
            }
        }
        // count can be smaller than the array length, because multi-byte sequences produce one
        // char each.
        return new String(chars, 0, count);
    }

    /**
     * This constructor takes both button labels directly and does no lookup or decryption.
     */
    public ListMenu(final SelectionListener listener, final String caption, final String source, final String title, final String subtitle, final int slot) {
        super();
        this.listener = listener;
        this.caption = caption;
        this.source = source;
        this.title = title;
        this.subtitle = subtitle;
        this.slot = slot;
    }
}
