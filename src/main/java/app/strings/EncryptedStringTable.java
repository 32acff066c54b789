/*
 * Draws a delayed tooltip for option controls under the cursor. updateNearby gets the cursor
 * position and a list of elements: movement past a small per-axis threshold records the position
 * and time; otherwise, once the delay has passed, findItemAt picks the element under the cursor,
 * its option key feeds lookupLines, and a box plus each line are drawn. A static initializer
 * builds a DES key from the class-level key and decrypts suffix, which lookupLines appends to each
 * key it looks up.
 */
package app.strings;

import app.strings.Context2.EntryType;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStringTable {
    private ComponentBase host = null;
    private int lastX = 1556928684 ^ 1556928684;
    private int lastY = -1401440326 ^ -1401440326;
    /**
     * Time in milliseconds of the last movement past the threshold; the hover delay counts from
     * it.
     */
    private long lastUpdateTime = 0L;
    private static boolean assertionsOff;

    /**
     * Computed once at class load through Bootstrap3 with this class; the static initializer mixes
     * it with a constant to seed the DES key.
     */
    private static final long key = Bootstrap3.create(0x551289f5e289bab1L ^ 0x8af073758a7a491aL,
            0x46c3f5db9df62c0aL ^ 0xfddb707bf3453aadL, MethodHandles.lookup().lookupClass())
            .scale(0x634b50e17911c0d7L ^ 0x634b03c1a2174950L);
    private final static String suffix;
    static {
        try {
            long seed = key ^ (0x9253846b3af86809L ^ 0x92538d5fdc069f53L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are the seed's bytes, most significant first
            byte[] keyBytes = new byte[448992862 ^ 448992854];
            keyBytes[1086214434 ^ 1086214434] = (byte) (seed >>> (-1927999787 ^ -1927999763));
            for (int i = 1734625426 ^ 1734625427; i < (-1089868 ^ -1089860); i++) {
                // Shifting left by whole bytes drops the bytes above byte i, so the unsigned right
                // shift leaves byte i in the low position.
                keyBytes[i] = (byte) (seed << i * (443034041 ^ 443034033) >>> (1167380665 ^ 1167380609));
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1879860519 ^ -1879860527]));
            suffix = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable e) {
            // rethrow lets any failure leave the initializer unwrapped by this code; the JVM then
            // reports a non-Error failure as ExceptionInInitializerError and the class cannot be
            // used.
            throw rethrow(e);
        }
    }

    public EncryptedStringTable(ComponentBase host) {
        this.host = host;
    }

    public void updateNearby(int x, int y, List stack) {
        long seed = key ^ (0x94f2e296592ce29eL ^ 0x94f2a90f176432bbL);
        // Either axis moving past its threshold counts as movement; smaller jitter falls through
        // to the hover branch.
        if (Math.abs(x - this.lastX) > (-329754267 ^ -329754272)
                || Math.abs(y - this.lastY) > (-1956420119 ^ -1956420116)) {
            // the cursor moved: remember the new position and restart the hover delay
            this.lastX = x;
            this.lastY = y;
        } else {
            int delay = -1442439525 ^ -1442440153;
            if (System.currentTimeMillis() < this.lastUpdateTime + delay) {
                return;
            }
            int left = host.width / (-1589248857 ^ -1589248859) - (-1085352859 ^ -1085352717);
            int top = host.height / (-2001078154 ^ -2001078160) - (1802753558 ^ 1802753553);
            // When the cursor is at or above a line just below the box's top, the box moves down
            // by 105.
            if (y <= top + (1096116854 ^ 1096116756)) {
                top += 105;
            }
            int right = left + (-1821211905 ^ -1821212055) + (378556253 ^ 378556363);
            int bottom = top + (778755887 ^ 778755963) + (-1038855198 ^ -1038855192);
            // A null result fails both instanceof tests, so option becomes null and nothing is
            // drawn.
            Element element = findItemAt(x, y, stack);
            // Only the buttons and sliders of an option have tooltips.
            Context2.Option option = element instanceof Button ? ((Button) element).getSlot()
                    : element instanceof SliderWidget2 ? ((SliderWidget2) element).getSlot() : null;
            if (option == null) {
                return;
            }
            String[] lines = lookupLines(option);
            // lookupLines returns null when not even the first numbered entry exists.
            if (lines == null) {
                return;
            }
            // The box is drawn before the loop so the lines are painted over it.
            Painter.forwardLayout(host, left, top, right, bottom, 1614568469 ^ -2143527915, 823655117 ^ -786957619);
            for (int i = 26332427 ^ 26332427; i < lines.length; i++) {
                String line = lines[i];
                int color = 960546126 ^ 966596755;
                if (line.endsWith("!")) {
                    color = -1237615356 ^ -1228645084;
                }
                // Each line sits one fixed line height below the previous one.
                GameClient.getFontHolder().fontRenderer.drawString(line, left + (630163472 ^ 630163477),
                        top + (-660485442 ^ -660485445) + i * (-1506485894 ^ -1506485903), color);
            }
            return;
        }
        // Only reached from the movement branch; every hover path returns first, so the delay
        // restarts only on real movement.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    private static PayloadException passThrough(PayloadException e) { return e; }

    private static String[] lookupLines(Context2.Option entry) {
        return lookupLines(entry.getKey());
    }

    // Collects the entries stored under key + suffix + 1, 2, ... until one is missing
    private static String[] lookupLines(String string) {
        long seed = key ^ (0x86eb2ad6930b1fb1L ^ 0x86eb5fd77ac551d0L);
        ArrayList<String> list = new ArrayList<String>();

        for (int i = -1050400381 ^ -1050400381; i < (1003516069 ^ 1003516079); i++) {
            String value = MappingLoader.lookupOrDefault(string + suffix + (i + (-1797962180 ^ -1797962179)), null);
            if (value == null) {
                break;
            }
            list.add(value);
            if (assertionsOff) {
                throw null;
            }
        }
        // An empty list yields null rather than an empty array, which updateNearby treats as no
        // tooltip.
        return list.size() <= 0 ? null : list.toArray(new String[list.size()]);
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences into chars
    private static String decodeBytes(byte[] bytes) {
        int j = -144107303 ^ -144107303;
        int length;
        // Each char takes at least one byte, so the byte count bounds the char count; j counts
        // chars written.
        char[] chars = new char[length = bytes.length];
        for (int i = -598990615 ^ -598990615; i < length; i++) {
            int b;
            if ((b = (288461052 ^ 288460803) & bytes[i]) < (269464771 ^ 269464579)) {
                chars[j++] = (char) b;
            } else if (b < (1946222141 ^ 1946222301)) {
                char high = (char) ((char) (b & (1261284220 ^ 1261284195)) << (-488512359 ^ -488512353));
                i++;
                chars[j++] = (char) (high | (char) (bytes[i] & (-633183534 ^ -633183507)));
            } else if (i < length - (437170905 ^ 437170907)) {
                char high = (char) ((char) (b & (-907194443 ^ -907194438)) << (-1781939576 ^ -1781939580));
                i++;
                char middle = (char) (high | (char) (bytes[i] & (1360558273 ^ 1360558334)) << (441745159 ^ 441745153));
                i++;
                chars[j++] = (char) (middle | (char) (bytes[i] & (1324486306 ^ 1324486301)));
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first j chars are kept, dropping the slack left by multi-byte sequences.
        return new String(chars, 2058336090 ^ 2058336090, j);
    }

    private Element findItemAt(int x, int y, List list) {
        long seed = key ^ (0xc7fb9089ccb8be43L ^ 0xc7fba334fa590fd0L);
        for (int i = 1880757984 ^ 1880757984; i < list.size(); i++) {
            Element element = (Element) list.get(i);
            // Width comes from Painter.getSlotHeight and height from Painter.getSlotIndex.
            int width = Painter.getSlotHeight(element);
            int height = Painter.getSlotIndex(element);
            // Bounds are half-open: an element at x 10 with width 20 covers x 10 through 29.
            if (x >= element.x && y >= element.y && x < element.x + width && y < element.y + height) {
                return element;
            }
            if (assertionsOff) {
                throw null;
            }
        }
        return null;
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown undeclared; the RuntimeException
     * return type just lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
