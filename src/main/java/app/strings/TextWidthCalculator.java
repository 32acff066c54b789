package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextWidthCalculator
{
    public static final String boldPrefix;
    public static final String italicPrefix;
    private static final String[] decodedStrings;
    private static final Map typeStrings;
    public static final String colorPrefix;
    public static final String fontPrefix;
    public static final String underlinePrefix;
    public static final String strikePrefix;
    public static final String obfuscatedPrefix;
    private static final long cipherKey = Bootstrap3.forClass(0x421c6a2a168eb7b7L ^ 0xfaa587b3669b9418L,
            0xc15f16cd8d15d845L ^ 0xec3aecd8c9f69d8fL, MethodHandles.lookup().lookupClass())
            .derive(0x354d70b0d1513489L ^ 0x354d4423c08397bcL);
    public static final String resetPrefix;
    public static final String shadowPrefix;
    private static final Map typeFlags;
    public static final String iconPrefix;
    public static final String separatorPrefix;
    public static final String fallbackText;
    public static final String textAlignPrefix;
    public static final String fontColorPrefixBright;
    private static final Map widthCache;

    static {
        try {
            long keyBits = cipherKey ^ (0xddd751aa1a943286L ^ 0xddd76809c5951eb1L);
            Cipher cipher = Cipher.getInstance("");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are the big-endian bytes of the derived key
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // The string pool is stored in two blocks of length-prefixed encrypted chunks
            String[] pool = new String[58];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 16;
            int offset = -1;
            boolean secondBlock = false;
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                pool[count++] = intern(cipher.doFinal(chunk.getBytes(""))).intern();
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                if (secondBlock) {
                    break;
                }
                secondBlock = true;
                data = "";
                dataLength = "".length();
                chunkLength = 24;
                offset = -1;
            }

            colorPrefix = pool[37];
            fallbackText = null;
            typeStrings = Maps.newHashMap();
            typeFlags = Maps.newHashMap();
            typeStrings.put(ItemKind.bonusKindOne.getTypeId(), pool[10]);
            separatorPrefix = pool[40];
            typeStrings.put(ItemKind.bonusKindTwo.getTypeId(), pool[32]);
            resetPrefix = pool[1];
            typeStrings.put(ItemKind.bonusKindThree.getTypeId(), pool[47]);
            boldPrefix = pool[4];
            typeStrings.put(ItemKind.bonusKindFour.getTypeId(), pool[5]);
            shadowPrefix = pool[15];
            typeStrings.put(ItemKind.bonusKindFive.getTypeId(), pool[8]);
            underlinePrefix = pool[39];
            typeStrings.put(ItemKind.bonusKindSix.getTypeId(), pool[55]);
            typeStrings.put(ItemKind.bonusKindSeven.getTypeId(), pool[7]);
            typeStrings.put(ItemKind.bonusKindEight.getTypeId(), pool[48]);
            obfuscatedPrefix = pool[42];
            typeStrings.put(ItemKind.bonusKindNine.getTypeId(), pool[57]);
            strikePrefix = pool[0];
            typeStrings.put(ItemKind.bonusKindTen.getTypeId(), pool[34]);
            typeStrings.put(ItemKind.bonusKindEleven.getTypeId(), pool[31]);
            iconPrefix = pool[26];
            typeStrings.put(ItemKind.bonusKindTwelve.getTypeId(), pool[25]);
            fontColorPrefixBright = pool[6];
            typeStrings.put(ItemKind.bonusKindThirteen.getTypeId(), pool[41]);
            fontPrefix = pool[51];
            typeFlags.put(ItemKind.bonusKindTwo.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindFourteen.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindNine.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindOne.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindSeven.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindFour.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindFifteen.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindFive.getTypeId(), "");
            typeFlags.put(ItemKind.bonusKindThirteen.getTypeId(), "");
            italicPrefix = pool[44];
            textAlignPrefix = pool[19];
            widthCache = Maps.newHashMap();
            String[] names = new String[32];
            names[0] = pool[13];
            names[1] = pool[53];
            names[2] = pool[20];
            names[3] = pool[56];
            names[4] = pool[33];
            names[5] = pool[11];
            names[6] = pool[28];
            names[7] = pool[22];
            names[8] = pool[27];
            names[9] = pool[52];
            names[10] = pool[29];
            names[11] = pool[12];
            names[12] = pool[17];
            names[13] = pool[2];
            names[14] = pool[30];
            names[15] = pool[54];
            names[16] = pool[3];
            names[17] = pool[49];
            names[18] = pool[46];
            names[19] = pool[24];
            names[20] = pool[45];
            names[21] = pool[35];
            names[22] = pool[38];
            names[23] = pool[43];
            names[24] = pool[23];
            names[25] = pool[16];
            names[26] = pool[14];
            names[27] = pool[21];
            names[28] = pool[50];
            names[29] = pool[36];
            names[30] = pool[9];
            names[31] = pool[18];
            decodedStrings = names;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    public static boolean isBitSet(final int value, final int bit) {
        return (value & 1 << bit) != 0;
    }
    
    private static int bitCount(int value) {
        int count = 0;
        while (value > 0) {
            value &= value - 1;
            count++;
        }
        return count;
    }
    
    private static int styledWidth(final boolean negated, final boolean multiplied, final boolean inverted, final int comparison, final int bit, final int multiplier, final int flags) {
        int result = 0;
        if (negated) {
            result = flagValue(flags, bit);
        }
        else if (comparison == -1) {
            result = bitFlag(flags, bit);
        }
        else if (comparison == 0 && bitCount(flags) == bit) {
            result = 1;
        }
        else if (comparison == 1 && bitCount(flags) > bit) {
            result = 1;
        }
        else if (comparison == 2 && bitCount(flags) < bit) {
            result = 1;
        }
        if (multiplied) {
            result *= multiplier;
        }
        if (inverted) {
            result *= -1;
        }
        return result;
    }
    
    public static boolean allEnabled(final Collection collection) {
        for (ListItem ticket : (Collection<ListItem>) collection) {
            if (!ticket.getForced()) {
                return false;
            }
        }
        return true;
    }
    
    private static int bitFlag(final int value, final int bit) {
        if (isBitSet(value, bit)) {
            return 1;
        }
        return 0;
    }
    
    private static int flagValue(final int value, final int bit) {
        if (isBitSet(value, bit)) {
            return 0;
        }
        return 1;
    }
    
    public static List collectEntries(final int flags, final boolean includeEnabled) {
        ArrayList list = null;
        for (ItemKind itemKind : ItemKind.registry) {
            if (itemKind == null) {
                continue;
            }
            if (itemKind.isEnabled() && !includeEnabled) {
                continue;
            }
            final String requirement = (String) typeStrings.get(itemKind.getTypeId());
            if (requirement == null) {
                continue;
            }
            final int width = wrapWidth(requirement, 0, requirement.length(), flags);
            if (width > 0) {
                int level = 0;
                final String flagText = (String) typeFlags.get(itemKind.getTypeId());
                if (flagText != null) {
                    level = wrapWidth(flagText, 0, flagText.length(), flags);
                    if (level < 0) {
                        level = 0;
                    }
                }
                int duration;
                if (itemKind.isInstant()) {
                    duration = 1;
                }
                else {
                    duration = (int) Math.round(((1200 * (width * 3 + (width - 1) * 2)) >> level) * itemKind.getScale());
                    if ((flags & 16384) != 0) {
                        duration = (int) Math.round(duration * 0.75 + 0.5);
                    }
                }
                if (list == null) {
                    list = Lists.newArrayList();
                }
                final ListItem ticket = new ListItem(itemKind.getTypeId(), duration, level);
                if ((flags & 16384) != 0) {
                    ticket.setDirty(true);
                }
                list.add(ticket);
            }
        }
        return list;
    }
    
    public static int cachedWidth(final int flags, final boolean bypassCache) {
        if (bypassCache) {
            return averageColor(collectEntries(flags, true));
        }
        if (widthCache.containsKey(flags)) {
            return (Integer) widthCache.get(flags);
        }
        final int averageColor = averageColor(collectEntries(flags, false));
        widthCache.put(flags, averageColor);
        return averageColor;
    }
    
    public static void clearCache() {
        widthCache.clear();
    }
    
    public static int measureWidth(int flags, final String s) {
        final int length = s.length();
        boolean hasNumber = false;
        boolean toggle = false;
        boolean clear = false;
        boolean require = false;
        int bit = 0;
        for (int index = 0; index < length; index++) {
            final char c = s.charAt(index);
            if (c >= '0' && c <= '9') {
                bit = bit * 10 + (c - '0');
                hasNumber = true;
            }
            else if (c == '!') {
                if (hasNumber) {
                    flags = updateBits(flags, bit, clear, toggle, require);
                    require = false;
                    clear = false;
                    hasNumber = false;
                    bit = 0;
                }
                toggle = true;
            }
            else if (c == '-') {
                if (hasNumber) {
                    flags = updateBits(flags, bit, clear, toggle, require);
                    require = false;
                    toggle = false;
                    hasNumber = false;
                    bit = 0;
                }
                clear = true;
            }
            else if (c == '+') {
                if (hasNumber) {
                    flags = updateBits(flags, bit, clear, toggle, require);
                    require = false;
                    toggle = false;
                    clear = false;
                    hasNumber = false;
                    bit = 0;
                }
            }
            else if (c == '&') {
                if (hasNumber) {
                    flags = updateBits(flags, bit, clear, toggle, require);
                    toggle = false;
                    clear = false;
                    hasNumber = false;
                    bit = 0;
                }
                require = true;
            }
        }
        if (hasNumber) {
            flags = updateBits(flags, bit, clear, toggle, require);
        }
        return flags & 32767;
    }
    
    public static int averageColor(final Collection collection) {
        int color = 0x385dc6;
        if (collection != null && !collection.isEmpty()) {
            float red = 0.0F;
            float green = 0.0F;
            float blue = 0.0F;
            float count = 0.0F;
            for (ListItem ticket : (Collection<ListItem>) collection) {
                if (ticket.getPersistent()) {
                    int tint = ItemKind.registry[ticket.getTypeId()].getMaxLevel();
                    if (Config.shouldTint()) {
                        tint = ColorUtil.adjustColor(ticket.getTypeId(), tint);
                    }
                    // each level adds the tint once more to the average
                    for (int i = 0; i <= ticket.getPriority(); i++) {
                        red += (tint >> 16 & 255) / 255.0F;
                        green += (tint >> 8 & 255) / 255.0F;
                        blue += (tint >> 0 & 255) / 255.0F;
                        count += 1.0F;
                    }
                }
            }
            if (count == 0.0F) {
                return 0;
            }
            return (int) (red / count * 255.0F) << 16 | (int) (green / count * 255.0F) << 8 | (int) (blue / count * 255.0F);
        }
        if (Config.shouldTint()) {
            color = ColorUtil.adjustColor(0, color);
        }
        return color;
    }
    
    public static int packFlags(final int flags, final int first, final int second, final int third, final int fourth, final int fifth) {
        return (isBitSet(flags, first) ? 16 : 0)
                | (isBitSet(flags, second) ? 8 : 0)
                | (isBitSet(flags, third) ? 4 : 0)
                | (isBitSet(flags, fourth) ? 2 : 0)
                | (isBitSet(flags, fifth) ? 1 : 0);
    }
    
    public static int styleMask(final int flags) {
        return packFlags(flags, 5, 4, 3, 2, 1);
    }
    
    public static String lookupString(final int flags) {
        final int styleIndex = styleMask(flags);
        return decodedStrings[styleIndex];
    }
    
    private static int updateBits(int value, final int bit, final boolean clear, final boolean toggle, final boolean require) {
        if (require) {
            if (isBitSet(value, bit)) {
                return value;
            }
            return 0;
        }
        if (clear) {
            value &= ~(1 << bit);
        }
        else if (toggle) {
            if ((value & 1 << bit) != 0) {
                value &= ~(1 << bit);
            }
            else {
                value |= 1 << bit;
            }
        }
        else {
            value |= 1 << bit;
        }
        return value;
    }
    
    // Decodes the bytes of a decrypted chunk as one-, two- or three-byte characters
    private static String intern(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            final int lead = 255 & bytes[i];
            if (lead < 192) {
                chars[count++] = (char) lead;
            }
            else if (lead < 224) {
                final char high = (char) ((char) (lead & 31) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 63));
            }
            else if (i < length - 2) {
                final char high = (char) ((char) (lead & 15) << 12);
                i++;
                final char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 63));
            }
        }
        return new String(chars, 0, count);
    }
    
    // Evaluates an expression of terms joined by '|' (first positive) and '&' (all positive, largest wins)
    private static int wrapWidth(final String s, final int start, final int end, final int flags) {
        if (start >= s.length() || end < 0 || start >= end) {
            return 0;
        }
        final int bar = s.indexOf('|', start);
        if (bar >= 0 && bar < end) {
            final int left = wrapWidth(s, start, bar - 1, flags);
            if (left > 0) {
                return left;
            }
            final int right = wrapWidth(s, bar + 1, end, flags);
            return right > 0 ? right : 0;
        }
        final int ampersand = s.indexOf('&', start);
        if (ampersand >= 0 && ampersand < end) {
            final int left = wrapWidth(s, start, ampersand - 1, flags);
            if (left <= 0) {
                return 0;
            }
            final int right = wrapWidth(s, ampersand + 1, end, flags);
            if (right <= 0) {
                return 0;
            }
            return left > right ? left : right;
        }
        boolean readingMultiplier = false;
        boolean hasMultiplier = false;
        boolean hasNumber = false;
        boolean negated = false;
        boolean inverted = false;
        // -1: none, 0: '=', 1: '>', 2: '<'
        int comparison = -1;
        int number = 0;
        int multiplier = 0;
        int total = 0;
        for (int index = start; index < end; index++) {
            final char c = s.charAt(index);
            if (c >= '0' && c <= '9') {
                if (readingMultiplier) {
                    multiplier = c - '0';
                    hasMultiplier = true;
                }
                else {
                    number = number * 10 + (c - '0');
                    hasNumber = true;
                }
            }
            else if (c == '*') {
                readingMultiplier = true;
            }
            else if (c == '!') {
                if (hasNumber) {
                    total += styledWidth(negated, hasMultiplier, inverted, comparison, number, multiplier, flags);
                    inverted = false;
                    readingMultiplier = false;
                    hasMultiplier = false;
                    hasNumber = false;
                    multiplier = 0;
                    number = 0;
                    comparison = -1;
                }
                negated = true;
            }
            else if (c == '-') {
                if (hasNumber) {
                    total += styledWidth(negated, hasMultiplier, inverted, comparison, number, multiplier, flags);
                    negated = false;
                    readingMultiplier = false;
                    hasMultiplier = false;
                    hasNumber = false;
                    multiplier = 0;
                    number = 0;
                    comparison = -1;
                }
                inverted = true;
            }
            else if (c == '=' || c == '<' || c == '>') {
                if (hasNumber) {
                    total += styledWidth(negated, hasMultiplier, inverted, comparison, number, multiplier, flags);
                    negated = false;
                    inverted = false;
                    readingMultiplier = false;
                    hasMultiplier = false;
                    hasNumber = false;
                    multiplier = 0;
                    number = 0;
                    comparison = -1;
                }
                if (c == '=') {
                    comparison = 0;
                }
                else if (c == '<') {
                    comparison = 2;
                }
                else {
                    comparison = 1;
                }
            }
            else if (c == '+') {
                if (hasNumber) {
                    total += styledWidth(negated, hasMultiplier, inverted, comparison, number, multiplier, flags);
                    negated = false;
                    inverted = false;
                    readingMultiplier = false;
                    hasMultiplier = false;
                    hasNumber = false;
                    multiplier = 0;
                    number = 0;
                    comparison = -1;
                }
            }
        }
        if (hasNumber) {
            total += styledWidth(negated, hasMultiplier, inverted, comparison, number, multiplier, flags);
        }
        return total;
    }
    
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
