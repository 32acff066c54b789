/*
 * Builds a time-of-day layer from a Properties set and draws it as a textured box whose opacity
 * follows a rise–hold–fade curve over a 24000-tick cycle. The constructor turns clock times into
 * ticks and reads the other settings, each under a property key obtained from decryptString.
 * accepts then checks them, fills in holdTick when it was not given, and rewrites label. accepts
 * should run before render or isVisible, because intensityAt depends on holdTick. isVisible adds a
 * check of which cycle, counted modulo period, the world is in.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A layer whose strength rises, holds and fades over a 24000-tick cycle and
 * whose visibility can be limited to certain cycles by a filter.
 */
public class DayCycleColor {
    /**
     * Shared default axis of (1, 0, 0). parseRgb returns this same array rather than a copy, so a
     * change to it would reach every instance using the default.
     */
    public static final float[] defaultColor;

    public String label = null;
    /**
     * The four tick fields hold positions in the 0–23999 cycle, or -1 when unset or unparseable.
     */
    private int startTick = -1;
    private int peakTick = -1;
    private int holdTick = -1;
    private int endTick = -1;
    /**
     * Passed with the opacity to StringDecryptor4.drawFaded in render.
     */
    private int colorIndex = 1;
    /**
     * When true, render rotates the whole box around rgb by an angle scaled from contrast and
     * intensity.
     */
    private boolean mirrored = false;
    private float intensity = 1.0F;
    private float[] rgb = defaultColor;
    /**
     * Set of cycle indexes, each in 0..period-1, on which the layer may show; null means any
     * cycle.
     */
    private RangeList filter = null;
    /**
     * Length of the repeating window of cycles that filter indexes into; accepts rejects values of
     * zero or below.
     */
    private int period = 8;
    public int textureId = -1;

    /**
     * Class-wide value that each method mixes into its own seed before passing it to
     * decryptString.
     */
    private static final long key = Bootstrap3.create(0x229c5d3280d33c37L ^ 0xe5a8f10bfbe25a50L,
            0xb19ae9b4ec24063fL ^ 0x80b1cb9c4432b11bL, MethodHandles.lookup().lookupClass())
            .derive(0x95fe249ce8ce48caL ^ 0x95fe1d41120d4c72L);
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so cipher objects are not
     * shared between threads.
     */
    private static final Map cipherCache = new HashMap<>(13);

    static {
        try {
            long seed = key ^ (0xca15e55868162435L ^ 0xca15a5920f24620cL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the seed into eight key bytes, most significant first, for the DES key spec.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, using CBC with a fixed all-zero IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Two packed blocks; after the first chunk of a block, each chunk's
            // length is read from the character in front of it.
            String[] unpacked = new String[27];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = 32;
            int pos = -1;
            boolean lastBlock = false;
            while (true) {
                pos++;
                String chunk = packed.substring(pos, pos + chunkLength);
                unpacked[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(pos);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                lastBlock = true;
                packed = "";
                packedLength = packed.length();
                chunkLength = 24;
                pos = -1;
            }
            encryptedStrings = unpacked;
            decryptedStrings = new String[27];

            // Set after the string tables so that the defaultColor field is assigned exactly once
            // inside the same try block.
            float[] defaults = new float[3];
            defaults[0] = 1.0F;
            defaults[1] = 0.0F;
            defaults[2] = 0.0F;
            defaultColor = defaults;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private float parseFloat(String value, float defaultValue) {
            long seed = key ^ (0xc18dc0447491ceb3L ^ 0xc18dfbbdcea79e6bL);
            if (value == null) {
                return defaultValue;
            }

            // Float.MIN_VALUE acts as the failure marker, so input that parses to exactly that
            // value is also treated as bad and gives the default.
            float result = Config.parseFloat(value, Float.MIN_VALUE);
                if (result == Float.MIN_VALUE) {
                    Config.warn(decryptString(0x54AA, 0x591b217b8a3a7c1aL ^ 0x92f66a8cd635b8eL ^ seed) + value);
                    return defaultValue;
                }

                return result;
    }

    private static String decryptString(final int stringIndex, final long decryptionKey) {
        try {
            // Each entry is decrypted on first use and then cached in decryptedStrings, so later
            // calls with the same index skip the cipher work.
            final int index = stringIndex ^ (int) (decryptionKey & 0x7FFF) ^ 0x5E46;
            if (DayCycleColor.decryptedStrings[index] == null) {
                Object[] instances;
                try {
                    final Long value = Thread.currentThread().getId();
                    instances = (Object[]) DayCycleColor.cipherCache.get(value);
                    if (instances == null) {
                        instances = new Object[3];
                        instances[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        instances[1] = SecretKeyFactory.getInstance("DES");
                        instances[2] = new IvParameterSpec(new byte[8]);
                        DayCycleColor.cipherCache.put(value, instances);
                    }
                } catch (final Exception ex) {
                	throw new RuntimeException("", ex);
                }
                // The caller's long becomes the DES key the same way as in the static initializer:
                // eight bytes, most significant first.
                final byte[] array = new byte[8];
                array[0] = (byte) (decryptionKey >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array[i] = (byte) (decryptionKey << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array);
                final SecretKey secret = ((SecretKeyFactory) instances[1]).generateSecret(desKeySpec);
                ((Cipher) instances[0]).init(2, secret, (IvParameterSpec) instances[2]);
                final byte[] bytes = DayCycleColor.encryptedStrings[index].getBytes("ISO-8859-1");
                DayCycleColor.decryptedStrings[index] = bytesToString(((Cipher) instances[0]).doFinal(bytes));
            }
            return DayCycleColor.decryptedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns false after a warning on the first failing check, leaving any earlier changes to
     * label and holdTick in place.
     */
    public boolean accepts(String mapName) {
		            long seed = key ^ (0x570697b5d68af75fL ^ 0x57068ea133a5e9e0L);
		            if (label == null) {
		                Config.warn(decryptString(0x3501, 0x3905ce9cb516566L ^ 0x7dc45781ef7ced29L ^ seed) + mapName);
		                return false;
		            }

		            String resolvedMapPath = GraphicsUtil.parentPath(mapName);
		            // Overwrites label with the path resolved against the parent of mapName.
		            label = GraphicsUtil.resolvePath(label, resolvedMapPath);

		            if (startTick < 0 || peakTick < 0 || endTick < 0) {
		            	Config.warn(decryptString(0x292E, 0x4f49a4df3599fde3L ^ 0x3048ad96d508e99aL ^ seed));

		                return false;
		            }

		            // wrapTicks makes each span go forward around the cycle, so a span that
		            // crosses midnight stays positive.
		            int riseTicks = wrapTicks(peakTick - startTick);
		            if (holdTick < 0) {
		            	// With no hold time, the hold is put so that the fade lasts as long as the
		            	// rise. Example: start 0, peak 1000, end 13000 give a rise of 1000 and a
		            	// hold at 12000. If that point would fall inside the rise, the hold is
		            	// collapsed onto the peak.
		            	this.holdTick = wrapTicks(endTick - riseTicks);

		            	if(isBetween(this.holdTick, startTick, peakTick)) {
		            		this.holdTick = peakTick;
		            	}
		            }
		            int holdTicks = wrapTicks(holdTick - peakTick);
		            int fadeTicks = wrapTicks(endTick - holdTick);
		            int startToEndTicks = wrapTicks(startTick - endTick);

		            // The four wrapped spans always add up to a multiple of 24000. Times in cyclic
		            // order give exactly 24000; for example 0/1000/12000/13000 gives
		            // 1000+11000+1000+11000. Out-of-order times give 48000 or more.
		            int totalLoopTicks = riseTicks + holdTicks + fadeTicks + startToEndTicks;

		            if (totalLoopTicks != 24000) {
		                Config.warn(decryptString(0x472B, 0xfd023e38cdf97dfL ^ 0x41b30a33179f6da7L ^ seed) + totalLoopTicks);
		                return false;
		            }

		            if (intensity < 0) {
		                Config.warn(decryptString(0x2D19, 0x3829f7c747f38bafL ^ 0x3829e29ccc361bebL ^ seed) + intensity);
		                return false;
		            }

		            // A positive period is needed because isVisible loops adding 24000*period and
		            // takes a remainder by period.
		            if (period <= 0) {
		                Config.warn(decryptString(0x136B, 0x8b63d649fe74b521L ^ 0xfeb5ef0d5f071b1aL ^ seed) + period);
		                return false;
		            }

		            return true;
		}

    /**
     * Converts a two-part hour and minute value to ticks, with hour 6 at tick 0 and 1000 ticks per
     * hour. Example: 18 and 30 give (18-6)*1000 + 500 = 12500, and 0 and 0 give 18000. Bad input
     * gives -1.
     */
    private int parseTime(String value) {
            long seed = key ^ (0x5d57239899164e18L ^ 0x5d5764901d068ae4L);
            if (value == null) {
                return -1;
            }

            String[] parts = Config.tokenize(value, "");
            if (parts.length != 2) {
                Config.warn(decryptString(0x23E9, 0x73074167b406b2a6L ^ 0x5850abbf66177653L ^ seed) + value);
                return -1;
            }

            String hoursStr = parts[0],
                minutesStr = parts[1];

            int hours = Config.parseInt(hoursStr, -1);
            int minutes = Config.parseInt(minutesStr, -1);

            if (hours < 0 || hours > 23) {
                Config.warn(decryptString(0x24F9, 0xe0f5b90de6b7032L ^ 0x45730c089979b3d3L ^ seed) + value);
                return -1;
            }

            if (minutes < 0 || minutes > 59) {
                Config.warn(decryptString(0x24F9, 0xe0f5b90de6b7032L ^ 0x45730c089979b3d3L ^ seed) + value);
                return -1;
            }

            hours -= 6;

            if (hours < 0) {
                hours += 24;
            }

            int baseTicks = hours * 1000;
            // The minute share is truncated, so 59 minutes gives 983 ticks.
            double fractionTicks = (minutes / 60.0) * 1000;
            int totalTicks = baseTicks + (int) fractionTicks;
            return totalTicks;
        }

    /**
     * Throws any Throwable, checked ones included, without declaring it, because the cast to T is
     * erased. The return type lets callers write throw rethrow(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
    }

    /**
     * Decodes bytes as 1-, 2- or 3-byte UTF-8-style sequences. Bytes below 0xC0 map straight to
     * one char. For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. A lead byte of 0xE0 or above
     * with fewer than two bytes after it produces no char.
     */
    private static String bytesToString(byte[] bytes) {
            char[] chars = new char[bytes.length];

            int pos = 0;
            for (int i = 0; i < chars.length; ) {
                int b = bytes[i] & 0xFF;

                if (b < 0xC0) {
                    chars[pos++] = (char) b;
                } else if (b < 0xE0) {
                    chars[pos++] = (char) (((b & 0x1F) << 6) | bytes[++i] & 0x3F);
                } else if (i < chars.length - 2) {
                    chars[pos++] = (char) (((b & 0x0F) << 12) | ((bytes[++i] & 0x3F) << 6) | (bytes[++i] & 0x3F));
                }

                ++i;
            }

            return new String(chars, 0, pos);
    }

    private void drawSegment(Tessellator tessellator, int face)  {
            VertexBatch buffer = tessellator.getData();
            // The face number picks a cell in a 3-column by 2-row texture grid. For example, face
            // 4 gives u = 1/3 and v = 0.5.
            double u = (face % 3) / 3.0;
            double v = (face / 3) / 2.0;


            buffer.beginDefault();
            // Four corners of a 200-unit square in the plane y = -100. The current matrix turns it
            // into the box face that is wanted.
            buffer.addTexturedQuad(-100.0, -100.0, -100.0, u, v);
            buffer.addTexturedQuad(-100.0, -100.0, 100.0, u, v + 0.5);
            buffer.addTexturedQuad(100.0, -100.0, 100.0, u + 1.0 / 3.0, v + 0.5);
            buffer.addTexturedQuad(100.0, -100.0, -100.0, u + 1.0 / 3.0, v);

            tessellator.process();
    }

    public void render(int time, float contrast, float brightness)  {
            // brightness scales the curve value from intensityAt, and the result is clamped to
            // 0..1.
            float opacity = Config.clamp(brightness * intensityAt(time), 0.0F, 1.0F);

            // Written as a negated test so that a NaN opacity also returns early, before any state
            // is pushed.
            if (!(opacity >= 0.0001F)) {
                return;
            }

            GlState.bindTexture(textureId);
            StringDecryptor4.drawFaded(colorIndex, opacity);
            GlState.pushMatrix();
            if (mirrored) {
                GlState.rotate(contrast * 360.0F * intensity, rgb[0], rgb[1], rgb[2]);
            }

            Tessellator tessellator = Tessellator.getDefault();

            // Each drawSegment call draws one face, six in all. The inner push/pop pairs undo the
            // 90-degree tilts for faces 1 and 0. The rotations about z then step on by 90 degrees
            // for faces 5, 2 and 3.
            GlState.rotate(90.0F, 1, 0, 0);
            GlState.rotate(-90.0F, 0, 0, 1);
            drawSegment(tessellator, 4);
            GlState.pushMatrix();
            GlState.rotate(90.0F, 1, 0, 0);
            drawSegment(tessellator, 1);
            GlState.popMatrix();
            GlState.pushMatrix();
            GlState.rotate(-90.0F, 1, 0, 0);
            drawSegment(tessellator, 0);
            GlState.popMatrix();
            GlState.rotate(90.0F, 0, 0, 1);
            drawSegment(tessellator, 5);
            GlState.rotate(90.0F, 0, 0, 1);
            drawSegment(tessellator, 2);
            GlState.rotate(90.0F, 0, 0, 1);
            drawSegment(tessellator, 3);
            GlState.popMatrix();
    }

    /**
     * Inclusive range test on the cycle. When startTick is greater than endTick, the range wraps
     * past midnight. For example, 23000..1000 contains both 23500 and 500.
     */
    private boolean isBetween(int value, int startTick, int endTick) {
            if (startTick <= endTick) {
                if (value >= startTick) {
                    if (value <= endTick) {
                        return true;
                    }
                }
                return false;
            }
            if (value >= startTick) {
                return true;
            }
            if (value <= endTick) {
                return true;
            }
            return false;
        }

    /**
     * A property that is missing reaches each parser as null, so its default applies: -1 for
     * times, true for mirrored, 1.0 for intensity, defaultColor for rgb, and 8 for period.
     */
    public DayCycleColor(Properties props, String defaultLabel) {
        long seed = key ^ (0x9d6ee89c53a55702L ^ 0x9d6ebc9a43e35a65L);
        SpecParser parser = new SpecParser(decryptString(0x1ECF, 0x813939239d44dab3L ^ 0xd500b602419f6afcL ^ seed));

        label = props.getProperty(decryptString(0x54BE, 0xb3221ae1a447c8d5L ^ 0xf44c7e3c3cfb32e1L ^ seed), defaultLabel);

        startTick = parseTime(props.getProperty(decryptString(0x3FA1, 0x635cdde3534c9a97L ^ 0x546b60cfc12d8bb8L ^ seed)));

        peakTick = parseTime(props.getProperty(decryptString(0x6BAD, 0xe56a3dd8b99d5248L ^ 0xd91ba0460c019775L ^ seed)));

        holdTick = parseTime(props.getProperty(decryptString(0x0F5E, 0x9a8a26e544704533L ^ 0xa6b1a9b9f2b6e4feL ^ seed)));

        endTick = parseTime(props.getProperty(decryptString(0x141D, 0x102ff36235edae68L ^ 0x16e14a8addd394f7L ^ seed)));

        colorIndex = StringDecryptor4.lookupKind(props.getProperty(decryptString(0x24A6, 0x2b5771d9246b012fL ^ 0x4548dccad4748b1bL ^ seed)));

        mirrored = parseBoolean(props.getProperty(decryptString(0x468D, 0x1d665c2c754112b8L ^ 0x71e714cb3ac6fabcL ^ seed)), true);

        intensity = parseFloat(props.getProperty(decryptString(0x59BA, 0x55556442445fbe18L ^ 0x20ac6da19ef4933L ^ seed)), 1.0f);

        rgb = parseRgb(props.getProperty(decryptString(0x56A9, 0x92b1bb6903ed0b1dL ^ 0xce3813d2ddb6f332L ^ seed)), defaultColor);

        filter = parser.parseList(props.getProperty(decryptString(0x3AEB, 0x8f3a81f2c8845278L ^ 0x9da8bf1020e9c60bL ^ seed)));

        period = parser.parseIndexOr(props.getProperty(decryptString(0x3DB4, 0x3acffee2ba17005dL ^ 0x50d35d28d8199373L ^ seed)), 8);
    }

    /**
     * Matches the lowercased value against two strings from decryptString, one meaning true and
     * one meaning false. Any other value warns and returns the default.
     */
    private boolean parseBoolean(String value, boolean defaultValue) {
            long seed = key ^ (0xf608f83a78ce7865L ^ 0xf608f8ec952964acL);
            if (value == null) {
                return defaultValue;
            }

            if (value.toLowerCase().equals(decryptString(0x320B, 0xc150aa581f035df4L ^ 0xf05ca47c9d10d0dcL ^ seed))) {
                return true;
            }

            if (value.toLowerCase().equals(decryptString(0x162C, 0x494a2d24caa1d3eeL ^ 0x33d9179462de7ae0L ^ seed))) {
                return false;
            }

            Config.warn(decryptString(0x44A8, 0x56b174e20f91349eL ^ 0xa17caa6c61bcf0cL ^ seed) + value);
            return defaultValue;
        }

    /**
     * Linear ramp from 0 to 1 over the rise, 1 through the hold, and a linear fall back to 0 over
     * the fade. Example: start 0 and peak 1000 give 0.25 at tick 250. Hold 12000 and end 13000
     * give 0.75 at tick 12250.
     */
    private float intensityAt(int time) {
        if (isBetween(time, startTick, peakTick)) {
            int riseSpan =  wrapTicks(peakTick - startTick);
            int elapsed =  wrapTicks(time - startTick);
            return elapsed / (float) riseSpan;
        }

        if (isBetween(time, peakTick, holdTick)) {
            return 1.0F;
        }

        if (isBetween(time, holdTick, endTick)) {
            int fadeSpan =  wrapTicks(endTick - holdTick);
            int elapsed =  wrapTicks(time - holdTick);
            return 1.0F - (float) elapsed / fadeSpan;
        }

        return 0.0F;
    }

    /**
     * Brings any int into 0..23999 by adding or taking away whole cycles, so -1000 becomes 23000.
     */
    private int wrapTicks(int value) {
        while (value >= 24000) {
            value -= 24000;
        }
        while (value < 0) {
            value += 24000;
        }
        return value;
    }

    public boolean isVisible(World flags, int time)  {
            // The gap from endTick to startTick, endpoints included, is always hidden. The check
            // uses the time argument and not the world's total time.
            if (isBetween(time, endTick, startTick)) {
                return false;
            }

            if (filter != null) {
                // Counts whole cycles since the layer's start. Adding multiples of 24000*period
                // leaves the index mod period unchanged. Example: total time 1000 and start 5000
                // give -4000 + 192000 = 188000 with period 8, so the index is 7.
                long offset = flags.getTotalTime() - startTick;

                while (offset < 0) {
                    offset += 24000 * period;
                }

                int index = (int) (offset / 24000) % period;

                if (!filter.contains(index)) {
                    return false;
                }
            }

            return true;
    }

    /**
     * Reads three numbers, each in -1..1, as a rotation axis. Any bad part warns and returns the
     * default unchanged.
     */
    private float[] parseRgb(String value, float[] defaultColor) {
            long seed = key ^ (0x6269d7f265a3025L ^ 0x626fc0cbcc5552dL);
            if (value == null) {
                return defaultColor;
            }

            String[] parts = Config.tokenize(value, "");
            if (parts.length != 3) {
                Config.warn(decryptString(0x3B04, 0xafb032ca8c9479f1L ^ 0xc209a144ddf1840fL ^ seed) + value);
                return defaultColor;
            }

            float[] parsed = new float[3];
            for (int i = 0; i < parts.length; i++) {
                parsed[i] = Config.parseFloat(parts[i], Float.MIN_VALUE);
                if (parsed[i] == Float.MIN_VALUE) {
                    Config.warn(decryptString(0x233E, 0x90033d2ff292955fL ^ 0xabd61954f4f07095L ^ seed) + value);
                    return defaultColor;
                }

                if (parsed[i] < -1.0f || parsed[i] > 1.0f) {
                    Config.warn(decryptString(0x6CDC, 0xfc370b18432e175L ^ 0x7b6808860acd4b51L ^ seed) + value);
                    return defaultColor;
                }
            }

            // Reorders (x, y, z) to (z, y, -x), so an input of 1 0 0 becomes (0, 0, -1). The
            // default array never passes through this step.
            float tmp = parsed[0];
            parsed[0] = parsed[2];
            parsed[2] = -tmp;

            float magnitude = parsed[2] * parsed[2] + parsed[1] * parsed[1] + parsed[0] * parsed[0];

            // A near-zero vector is rejected because render uses it as a rotation axis.
            if (magnitude < 1.0E-5F) {
                Config.warn(decryptString(0x4B72, 0x27de51a121fac497L ^ 0x47d22ae6c728c90eL ^ seed) + value);
                return defaultColor;
            }

            return parsed;
        }
}
