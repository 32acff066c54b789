/*
 * A container screen for a player inventory plus one item container, set up through a Tableau. The
 * foreground draws the body's title, shifted by its measured width, and the header's title near
 * the bottom edge. The background draws the full panel and then reads a comparator value from the
 * body. It draws up to two extra texture slices whose heights depend on that value. The texture is
 * resolved once in the static initializer: a DES key is derived from a long, the cipher output is
 * decoded by decodeBytes, and failures propagate through rethrow.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TitleOverlay extends AbstractSlotScreen {
    private final PlayerInventory header;
    private ItemContainer body;

    /**
     * Holds the seed exactly as Bootstrap3 produced it, before the in-place mask applied inside
     * the try block.
     */
    private static final long cipherKey;
    private static final ResourceIdentifier texture;
    public static boolean assertionsDisabled;

    @Override
    protected void drawForeground(
            int mouseX,
            int mouseY
    ) {
        String s = body.getSettings().getText();
        fontRenderer.drawString(
                s,
                xSize / (int) ((long) -645016352 ^ -645016350) - fontRenderer.getStringWidth(s) / (int) ((long) 1404830188 ^ 1404830190),
                6.0f,
                (int) ((long) -1190001743 ^ -1185790991)
        );

        // The header title's y is computed from ySize, so it stays a fixed distance above the
        // bottom edge.
        fontRenderer.drawString(
                header.getSettings().getText(),
                8.0f,
                ySize - (int) ((long) -748710812 ^ -748710908) + (int) ((long) -1377982074 ^ -1377982076),
                (int) ((long) -902400900 ^ -898223044)
        );
    }

    @Override
    protected void drawContainerBackground(
            float partialTicks,
            int mouseX,
            int mouseY
    ) {
        // Resets the colour to opaque white so earlier GL state does not tint the texture.
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        stateBuilder.getTextureManager().bindTexture(texture);
        int originX = (width - xSize) / (int) ((long) -950285967 ^ -950285965);
        int originY = (height - ySize) / (int) ((long) 103016134 ^ 103016132);
        // The whole panel is drawn first from the texture's origin, at the full xSize by ySize.
        drawTexturedRect((float) originX, (float) originY, (int) ((long) -1255162044 ^ -1255162044), (int) ((long) 1562626064 ^ 1562626064), xSize, ySize);
        // A zero or negative value ends drawing at the next step, leaving only the base panel.
        int comparator = body.getComparatorValue((int) ((long) 1656949152 ^ 1656949152));

        int rowOffset;
        if (comparator <= 0) {
            return;
        }
        // While this public flag is true, each throw null raises a NullPointerException, and the
        // rest of the background is not drawn.
        if (assertionsDisabled) {
            throw null;
        }
        // Float division shrinks the slice as the value rises. For example, 100 gives 28 * 0.75 =
        // 21, 200 gives 14, and 400 or more gives 0 or less.
        rowOffset = (int) (28.0F * (1.0F - comparator / 400.0F));
        if (assertionsDisabled) {
            throw null;
        }
        int rowHeight = rowOffset;

        int sliceIndex;
        // The first slice is drawn only when the computed height is positive, so values of 400 and
        // above skip it.
        if (rowHeight > 0) {
            if (assertionsDisabled) {
                throw null;
            }
            drawTexturedRect(
                    (float) (originX + (int) ((long) 2064935820 ^ 2064935917)),
                    (float) (originY + (int) ((long) -226662310 ^ -226662326)),
                    (int) ((long) 383141815 ^ 383141639),
                    (int) ((long) -1768082329 ^ -1768082329),
                    (int) ((long) 1692481836 ^ 1692481829),
                    rowHeight
            );
            if (assertionsDisabled) {
                throw null;
            }
        }
        // The value is divided and then reduced by a modulus to pick a case below. Since
        // comparator is positive here, the result is never negative.
        sliceIndex = comparator / (int) ((long) 1036521624 ^ 1036521626) % (int) ((long) 754244357 ^ 754244354);
        int mode = sliceIndex;

        int lastMode;
        // Each case replaces rowHeight with a fixed height. A result outside the cases keeps the
        // height computed from the first slice.
        switch (mode) {
            case 0:
                rowHeight = (int) ((long) -1532534623 ^ -1532534596);
                break;
            case 1:
                rowHeight = (int) ((long) -880528592 ^ -880528600);
                break;
            case 2:
                rowHeight = (int) ((long) 110917297 ^ 110917285);
                break;
            case 3:
                rowHeight = (int) ((long) 2012340806 ^ 2012340822);
                break;
            case 4:
                rowHeight = (int) ((long) -1328814559 ^ -1328814550);
                break;
            case 5:
                rowHeight = (int) ((long) 488604868 ^ 488604866);
                break;
            case 6:
                rowHeight = (int) ((long) 661890338 ^ 661890338);
                break;
            default:
                break;
        }
        lastMode = rowHeight;

        // A chosen height of zero or less ends drawing without the second slice.
        if (lastMode <= 0) {
            return;
        }
        // The y offset and the texture's v coordinate both subtract rowHeight, so the slice keeps
        // a fixed bottom edge and grows upward as rowHeight rises.
        drawTexturedRect(
                (float) (originX + (int) ((long) 810605247 ^ 810605310)),
                (float) (originY + (int) ((long) -852488728 ^ -852488730) + (int) ((long) -637169878 ^ -637169865) - rowHeight),
                (int) ((long) -1476291175 ^ -1476291296),
                (int) ((long) 825487416 ^ 825487397) - rowHeight,
                (int) ((long) -1020900918 ^ -1020900922),
                rowHeight
        );
        if (assertionsDisabled) {
            throw null;
        }
    }

    public TitleOverlay(
            PlayerInventory header,
            ItemContainer body
    ) {
        // The Tableau receives both arguments before the fields are assigned.
        super(new Tableau(header, body));
        this.header = header;
        this.body = body;
    }

    // Decrypts the texture location
    static {
        // The long produced by the Bootstrap3 chain seeds the DES key.
        long l = Bootstrap3.create(0x187cb30438c89763L ^ 0x20acc78f90801c60L, 0xd8a7dbe29e05e88aL ^ 0xf6133937e708aa6bL, MethodHandles.lookup().lookupClass()).scale(0x341a95e9e4df4585L ^ 0x341a27d257986809L);
        cipherKey = l;
        try {
            // The working copy l is masked in place. cipherKey keeps the unmasked value.
            l ^= 0x375ae8ce11cba8d3L ^ 0x375ae345f23b587fL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1478050214 ^ -1478050216);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] desKeyData = new byte[(int) ((long) -1317871308 ^ -1317871300)];
            // The first key byte comes from a right shift of the masked seed alone.
            desKeyData[(int) ((long) 393311319 ^ 393311319)] = (byte) (l >>> (int) ((long) 2032419234 ^ 2032419226));

            for (int i = (int) ((long) 1403966087 ^ 1403966086); i < (int) ((long) -1114746897 ^ -1114746905); i++) {
                // Each later byte shifts l left by its index times a fixed step and then right, so
                // each index picks out a different byte.
                desKeyData[i] = (byte) (l << i * (int) ((long) 35215809 ^ 35215817) >>> (int) ((long) -1615099198 ^ -1615099142));
            }

            // DESKeySpec reads the first eight bytes of the array. The IV length must match the
            // DES block for CBC.
            cipher.init(mode, skf.generateSecret(new DESKeySpec(desKeyData)), new IvParameterSpec(new byte[(int) ((long) 196124807 ^ 196124815)]));
            int idx = (int) ((long) -152338942 ^ 152338941);
            // The decrypted bytes go through decodeBytes and are interned, so equal strings share
            // one instance.
            String val = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            String v = val;

            texture = new ResourceIdentifier(v);
        } catch (Throwable t) {
            // A thrown exception leaves the static initializer, so the class fails to initialise
            // and the final field is never set.
            throw rethrow(t);
        }
    }

    // Decodes modified UTF-8 bytes
    private static String decodeBytes(byte[] data) {
        // Sized to the byte count, since each decoded char uses at least one byte.
        char[] buf = new char[data.length];
        int pos = (int) ((long) -1439242056 ^ -1439242056);

        for (int i = (int) ((long) 1507769308 ^ 1507769308), len = data.length; i < len; i++) {
            // Masks the signed byte to its unsigned value so the range tests compare as intended.
            int b = (int) ((long) 695542220 ^ 695542067) & data[i];
            if (b < (int) ((long) -645129375 ^ -645129311)) {
                buf[pos++] = (char) b;
            } else if (b < (int) ((long) -2029472259 ^ -2029472483)) {
                buf[pos++] = (char) (((char) (b & (int) ((long) 1088239600 ^ 1088239599)) << (int) ((long) -1298264144 ^ -1298264138)) | (char) (data[++i] & (int) ((long) -1948477276 ^ -1948477285)));
            } else if (i < len - (int) ((long) 300991398 ^ 300991396)) {
                buf[pos++] = (char) (((char) (b & (int) ((long) -1992485636 ^ -1992485645)) << (int) ((long) -1825746186 ^ -1825746182))
                        | (char) ((data[++i] & (int) ((long) 1983777753 ^ 1983777766)) << (int) ((long) 1414242319 ^ 1414242313))
                        | (char) (data[++i] & (int) ((long) -843551661 ^ -843551636)));
            }
        }

        // pos counts the chars actually written, so the string takes only that prefix of buf.
        return new String(buf, (int) ((long) -1597589049 ^ -1597589049), pos);
    }

    /**
     * Generic erasure lets a checked Throwable be thrown unchecked. Callers write throw rethrow(t)
     * so the compiler sees the statement end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
