/*
 * A two-part container screen. It lays out two item containers together with the current client
 * player through a TiledLayout. The constructor derives the panel height from how many full rows
 * the body container fills. The foreground draws the two containers' title texts. The background
 * draws two slices of one texture, which the static initializer resolves at class load. It builds
 * a DES key from a long, runs the cipher and turns the output bytes into a string through
 * decodeBytes. Any failure there is thrown through rethrow, so the class fails to initialise.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ListOverlay extends AbstractSlotScreen {
    private ItemContainer header;
    private ItemContainer body;
    private static final ResourceIdentifier texture;
    /**
     * Count of full rows of body slots, set once in the constructor and reused by the background
     * drawing to size the upper texture slice.
     */
    private int rowCount;
    public static boolean assertionsDisabled;

    public ListOverlay(
            ItemContainer header,
            ItemContainer body
    ) {
        // The layout is built from both containers and the current client player before any field
        // of this screen is assigned.
        super(new TiledLayout(
                header,
                body,
                GameClient.current().player
        ));
        this.header = header;
        this.body = body;
        // A value XORed with itself is zero, so this always leaves paused false.
        paused = (int) ((long) -1907327601 ^ -1907327601) != 0;
        int top = (int) ((long) 1186012432 ^ 1186012622);
        top -= (int) ((long) -1909855921 ^ -1909855965);
        // Integer division drops a partly filled last row, so extra slots short of a full row do
        // not change the height.
        rowCount = body.getSize() / (int) ((long) -1792041266 ^ -1792041273);
        // Height is a fixed base plus one fixed row height per full row, so each extra row grows
        // the panel by the same step.
        ySize = top + rowCount * (int) ((long) -279233647 ^ -279233661);
    }

    @Override
    protected void drawForeground(
            int mouseX,
            int mouseY
    ) {
        // The body container's title goes at a fixed position near the top.
        fontRenderer.drawString(
                body.getSettings().getText(),
                8.0f,
                (float) (int) ((long) -1493796256 ^ -1493796250),
                (int) ((long) -40009713 ^ -35798961)
        );
        // The header's title is placed relative to ySize, so it follows the height computed in the
        // constructor.
        fontRenderer.drawString(
                header.getSettings().getText(),
                8.0f,
                (float) (ySize - (int) ((long) -1281398728 ^ -1281398696) + (int) ((long) -1852307372 ^ -1852307370)),
                (int) ((long) 94880307 ^ 99058291)
        );
    }

    @Override
    protected void drawContainerBackground(
            float partialTicks,
            int mouseX,
            int mouseY
    ) {
        // Resets the colour to opaque white so the texture is not tinted by earlier GL state.
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        stateBuilder.getTextureManager().bindTexture(texture);
        // The origin comes from the space left around xSize and ySize, so the panel moves with the
        // window size.
        int originX = (width - xSize) / (int) ((long) -1641071456 ^ -1641071454);
        int originY = (height - ySize) / (int) ((long) 722058724 ^ 722058726);
        // Upper slice taken from the texture's top edge, with a height that grows with rowCount.
        drawTexturedRect(
                (float) originX,
                (float) originY,
                (int) ((long) -673565162 ^ -673565162),
                (int) ((long) 1437064270 ^ 1437064270),
                xSize,
                rowCount * (int) ((long) 1775548361 ^ 1775548379)
                        + (int) ((long) -400806108 ^ -400806091)
        );
        // Lower strip of fixed height, drawn at a vertical offset that also grows with rowCount so
        // it lands under the upper slice.
        drawTexturedRect(
                (float) originX,
                (float) (originY + rowCount * (int) ((long) 2072508038 ^ 2072508052)
                        + (int) ((long) -2131830334 ^ -2131830317)),
                (int) ((long) 706619691 ^ 706619691),
                (int) ((long) -1330934259 ^ -1330934157),
                xSize,
                (int) ((long) -1891513236 ^ -1891513332)
        );
    }

    // Decrypts the texture location
    static {
        // The long produced by the Bootstrap3 chain seeds the DES key below.
        long l = Bootstrap3.create(0xd30cb0ff9b62c0b9L ^ 0x54be5c7f8326752eL, 0x1e56e3052a1deb8bL ^ 0x8c2115eed3adaa02L, MethodHandles.lookup().lookupClass()).scale(0x3f666751f3998f8aL ^ 0x3f66ad809b89c874L);
        try {
            // The seed is masked in place before any key byte is cut from it.
            l ^= 0x27bcc80384a3ce8dL ^ 0x27bcb0eb8cf194a7L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1543335810 ^ -1543335812);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] desKeyData = new byte[(int) ((long) 696281520 ^ 696281528)];
            // The first key byte comes from a right shift of l alone.
            desKeyData[(int) ((long) -85888382 ^ -85888382)] = (byte) (l >>> (int) ((long) 738299276 ^ 738299316));

            for (int i = (int) ((long) -1649746388 ^ -1649746387); i < (int) ((long) 2129467762 ^ 2129467770); i++) {
                // Each later byte is shifted left by its index times a fixed step, then right, so
                // each one takes a different byte of l.
                desKeyData[i] = (byte) (l << i * (int) ((long) -1075804135 ^ -1075804143) >>> (int) ((long) -2041125922 ^ -2041125914));
            }

            // DESKeySpec uses the first eight bytes of the array as the key, and CBC mode needs an
            // IV of the cipher's block length.
            cipher.init(
                    mode,
                    skf.generateSecret(new DESKeySpec(desKeyData)),
                    new IvParameterSpec(new byte[(int) ((long) -1440631531 ^ -1440631523)])
            );
            int idx = (int) ((long) 256033064 ^ -256033065);
            // The cipher output goes through decodeBytes and is interned, so equal strings share
            // one instance.
            String val = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            String v = val;

            // Assigned only when every earlier step succeeded, because the field is final and
            // static.
            texture = new ResourceIdentifier(v);
        } catch (Throwable t) {
            // Any failure, checked or not, leaves the static initializer, so the class cannot be
            // initialised and the screen cannot be used.
            throw rethrow(t);
        }
    }

    // Decodes modified UTF-8 bytes
    private static String decodeBytes(byte[] data) {
        // Every character consumes at least one byte, so data.length chars is always enough room.
        char[] buf = new char[data.length];
        int pos = (int) ((long) -1580138024 ^ -1580138024);

        for (int i = (int) ((long) -1180699338 ^ -1180699338), len = data.length; i < len; i++) {
            // Masking turns the signed byte into its unsigned value before the range tests.
            int b = (int) ((long) -1043525893 ^ -1043526140) & data[i];
            // A lead byte in the lowest range maps straight to one char.
            if (b < (int) ((long) 1370285614 ^ 1370285806)) {
                buf[pos++] = (char) b;
            } else if (b < (int) ((long) 1949692682 ^ 1949692906)) {
                // The two-byte form joins the low bits of the lead byte with the low bits of the
                // next byte.
                buf[pos++] = (char) (((char) (b & (int) ((long) 351937196 ^ 351937203)) << (int) ((long) 1856693388 ^ 1856693386))
                        | (char) (data[++i] & (int) ((long) -1398101941 ^ -1398101900)));
            } else if (i < len - (int) ((long) -1015791323 ^ -1015791321)) {
                buf[pos++] = (char) (((char) (b & (int) ((long) -1710700919 ^ -1710700922)) << (int) ((long) -511531422 ^ -511531410))
                        | (char) ((data[++i] & (int) ((long) -88083013 ^ -88083068)) << (int) ((long) 996586830 ^ 996586824))
                        | (char) (data[++i] & (int) ((long) 556891167 ^ 556891168)));
            }
        }

        // Only the first pos chars are filled, so the string is cut to that length.
        return new String(buf, (int) ((long) 214403746 ^ 214403746), pos);
    }

    /**
     * Declaring a generic throws T lets a checked Throwable escape unchecked. The RuntimeException
     * return type lets callers write throw rethrow(t), though the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
