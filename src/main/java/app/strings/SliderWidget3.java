/*
 * A container screen that draws two text labels, a centred background texture and two overlays
 * sized from the container's comparator values. drawContainerBackground draws the background, then
 * a flame overlay only when FurnaceTileEntity.hasItems reports items, then a progress bar on every
 * call. scaledValue and computeFill turn pairs of container values into pixel sizes. Static
 * initializers run in textual order, so the key field is set before the static block reads it to
 * build the DES key that decrypts the texture identifier.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SliderWidget3 extends AbstractSlotScreen
{
    /**
     * Derived at class load from Bootstrap3 with this class's own lookup; it must stay above the
     * static block, which reads it.
     */
    private static final long key = Bootstrap3.create((long) 0xcadf7e8d238c6908L ^ (long) 0xebf3a882489aa3c0L, (long) 0xc2173c50c114eb5aL ^ (long) 0xc74f7184e3d39b1eL, MethodHandles.lookup().lookupClass()).scale((long) 0xc529ad981e77f905L ^ (long) 0xc5295deefcc511e6L);
    private static final ResourceIdentifier texture;
    /**
     * Not final, but within this class it is only assigned in the constructor.
     */
    private ItemContainer owner;
    private final PlayerInventory context;

    public SliderWidget3(PlayerInventory context, ItemContainer owner) 
    {
        super(new Grid2(context, owner));
        this.context = context;
        this.owner = owner;
    }

    @Override
    protected void drawForeground(int mouseX, int mouseY) 
    {
        String name = this.owner.getSettings().getText();
        // The panel width and the text width are divided by the same constant, so the name sits
        // offset from a fixed fraction of the panel by the matching fraction of its own width.
        this.fontRenderer.drawString(name, this.xSize / (int) ((long) -2116102745 ^ -2116102747) - this.fontRenderer.getStringWidth(name) / (int) ((long) 1564358128 ^ 1564358130), 6.0F, (int) ((long) 1337475800 ^ 1341653656));
        this.fontRenderer.drawString(this.context.getSettings().getText(), 8.0F, this.ySize - (int) ((long) 1278340970 ^ 1278340874) + (int) ((long) -2104350995 ^ -2104350993), (int) ((long) 58793618 ^ 63004370));
    }
    @Override
    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY) 
    {
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.stateBuilder.getTextureManager().bindTexture(texture);
        // The free space outside the panel on each axis is split by a constant to get the panel's
        // left and top offsets.
        int left = (this.width - this.xSize) / (int) ((long) 1887534553 ^ 1887534555);
        int top = (this.height - this.ySize) / (int) ((long) 352219640 ^ 352219642);
        this.drawTexturedRect((float)left, (float)top, (int) ((long) -497635224 ^ -497635224), (int) ((long) -227158322 ^ -227158322), this.xSize, this.ySize);

        // When hasItems is false the flame overlay is skipped, but the progress bar is still drawn
        // below.
        boolean hasItems = FurnaceTileEntity.hasItems(this.owner);
        int progress;
        if (hasItems)
        {
            int flameHeight = this.scaledValue((int) ((long) -1867037358 ^ -1867037345));
            // Both the screen y and the texture v subtract flameHeight, while the height is
            // flameHeight plus a constant, so the overlay grows upward from a fixed bottom line.
            this.drawTexturedRect((float)(left + (int) ((long) -1637590066 ^ -1637590026)), (float)(top + (int) ((long) -572821554 ^ -572821526) + (int) ((long) -1860071399 ^ -1860071403) - flameHeight), (int) ((long) 1744732661 ^ 1744732485), (int) ((long) 951372069 ^ 951372073) - flameHeight, (int) ((long) -1018889356 ^ -1018889350), flameHeight + (int) ((long) -342984598 ^ -342984597));
        }

        // computeFill returns 0 when either value is 0, so the bar then shrinks to its constant
        // minimum width.
        progress = this.computeFill((int) ((long) 1978420910 ^ 1978420918));
        this.drawTexturedRect((float)(left + (int) ((long) -1154604000 ^ -1154603921)), (float)(top + (int) ((long) 131844717 ^ 131844687)), (int) ((long) -252707602 ^ -252707746), (int) ((long) -591638466 ^ -591638480), progress + (int) ((long) -1715615705 ^ -1715615706), (int) ((long) 527370148 ^ 527370164));
    }

    private int scaledValue(int height) 
    {
        // If this value is 0, a fixed divisor is used instead, which avoids dividing by zero.
        int divisor = this.owner.getComparatorValue((int) ((long) 354865531 ^ 354865530));
        if (divisor == 0)
        {
            divisor = (int) ((long) 1703446365 ^ 1703446421);
        }
        // Multiplying before dividing keeps the integer result exact up to truncation; with value
        // 100, divisor 200 and height 10 the result is 1000 / 200 = 5.
        return this.owner.getComparatorValue((int) ((long) -828513582 ^ -828513582)) * height / divisor;
    }
    private int computeFill(int width) 
    {
        int value = this.owner.getComparatorValue((int) ((long) -2105647033 ^ -2105647035));
        int total = this.owner.getComparatorValue((int) ((long) -1856496532 ^ -1856496529));
        // Both values must be non-zero or the result is 0; with value 50, total 200 and width 20
        // the fill is 1000 / 200 = 5 pixels.
        return total != 0 && value != 0 ? value * width / total : (int) ((long) -1000065459 ^ -1000065459);
    }

    static
    {
        byte[] data;
        try
        {
            // The static key is XORed with a further constant to give the long that the DES key
            // bytes are cut from.
            long desKey = key ^ ((long) 0x6c1e5dd216d02889L ^ (long) 0x6c1e159e4927173dL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            // DES key bytes are taken from the mixed long, most significant byte first
            data = new byte[(int) ((long) 751823489 ^ 751823497)];
            // Byte 0 is taken by an unsigned right shift alone.
            data[(int) ((long) 1235995185 ^ 1235995185)] = (byte) (int) (desKey >>> (int) ((long) -533098959 ^ -533098999));
            // Each later byte shifts the long left to drop the bytes already used, then shifts
            // right unsigned to isolate the next one.
            for (int i = (int) ((long) 595472890 ^ 595472891); i < (int) ((long) 184635867 ^ 184635859); i++)
                data[i] = (byte) (int) (desKey << i * (int) ((long) -2143971553 ^ -2143971561) >>> (int) ((long) -391077997 ^ -391077973));

            // The IV array is freshly allocated, so it is all zeros.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(data)), new IvParameterSpec(new byte[(int) ((long) 1173108333 ^ 1173108325)]));

            // The decrypted bytes pass through unpackChars and the result is interned before it
            // names the texture.
            String name = (unpackChars(cipher.doFinal(("").getBytes("ISO-8859-1")))).intern();
            texture = new ResourceIdentifier(name);
        }
        catch (Throwable throwable)
        {
            // rethrow lets even a checked exception leave the static block, and the JVM then fails
            // class initialization.
            throw rethrow(throwable);
        }
    }
    /**
     * The unchecked cast to T lets any Throwable be thrown without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
    {
        throw (T) t;
    }

    // Decodes one-, two- and three-byte sequences into chars
    private static final String unpackChars(byte[] bytes) {
        int length = bytes.length;
        // Every char uses at least one byte, so length bounds count.
        char[] chars = new char[length];
        int pos = (int) ((long) -922679009 ^ -922679009), count = (int) ((long) 1732973000 ^ 1732973000);
        while (pos < length) {
            // Masking makes the signed byte a non-negative lead value.
            int lead = (int) ((long) 1532531871 ^ 1532531808) & bytes[pos];
            if (lead < (int) ((long) -641501821 ^ -641501885))
                chars[count++] = (char) lead;
            else if (lead < (int) ((long) 1211006691 ^ 1211006467)) {
                chars[count++] = (char)(((lead & (int) ((long) 325691336 ^ 325691351)) << (int) ((long) -1567757840 ^ -1567757834)) | ((bytes[++pos] & (int) ((long) 756154051 ^ 756154108))));
            } else if (pos < length - (int) ((long) 60383932 ^ 60383934)) {
                chars[count++] = (char)(((lead & (int) ((long) 1641019750 ^ 1641019753)) << (int) ((long) -155140204 ^ -155140200)) | ((bytes[++pos] & (int) ((long) 863311882 ^ 863311925)) << (int) ((long) -222598544 ^ -222598538)) | ((bytes[++pos] & (int) ((long) -1230091834 ^ -1230091783))));
            } pos++;
        } return new String(chars, (int) ((long) -1701625616 ^ -1701625616), count);
    }
}
