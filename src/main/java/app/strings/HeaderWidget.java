/*
 * A container screen that draws two text labels over one background texture centred in the window.
 * The constructor passes a StripeLayout, built from the same inventory and container, to the
 * superclass and keeps both so their settings can be read for the labels. drawContainerBackground
 * binds the texture and draws the panel, then drawForeground places the names. The texture
 * identifier is resolved once, in the static initializer, by decrypting an embedded byte string
 * with a DES key built from a derived long, so any failure there stops the class from loading.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HeaderWidget extends AbstractSlotScreen
{
    private final PlayerInventory context;
    /**
     * Public and not final, so code outside this class can swap the container whose name is shown.
     */
    public ItemContainer owner;
    private static final ResourceIdentifier texture;

    public HeaderWidget(PlayerInventory inventory, ItemContainer container) {
        super(new StripeLayout(inventory, container));
        this.context = inventory;
        this.owner = container;
    }

    @Override
    protected void drawForeground(int mouseX, int mouseY) 
    {
        // Read on every call rather than cached, so the label follows whatever getText returns at
        // draw time.
        String name = this.owner.getSettings().getText();
        // The panel width and the text width are divided by the same constant, so the name sits
        // offset from a fixed fraction of the panel by the matching fraction of its own width.
        this.fontRenderer.drawString(name, this.xSize / (int) ((long) 2054739088 ^ 2054739090) - this.fontRenderer.getStringWidth(name) / (int) ((long) 1805756544 ^ 1805756546), 6.0F, (int) ((long) -2047565745 ^ -2051743729));
        // The y position is measured up from ySize, so the inventory label stays a fixed distance
        // above the panel's bottom edge.
        this.fontRenderer.drawString(this.context.getSettings().getText(), 8.0F, this.ySize - (int) ((long) -1105115241 ^ -1105115145) + (int) ((long) 309996763 ^ 309996761), (int) ((long) 1484738241 ^ 1480527489));
    }
    @Override
    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY) 
    {
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.stateBuilder.getTextureManager().bindTexture(texture);
        // The free space outside the panel on each axis is split by a constant, so k and l are the
        // panel's left and top offsets; drawTexturedRect then copies an xSize by ySize region from
        // the texture to that spot.
        int k = (this.width - this.xSize) / (int) ((long) -591057772 ^ -591057770);
        int l = (this.height - this.ySize) / (int) ((long) -1098152022 ^ -1098152024);
        this.drawTexturedRect((float)k, (float)l, (int) ((long) 228221404 ^ 228221404), (int) ((long) -1883467434 ^ -1883467434), this.xSize, this.ySize);
    }

    static
    {
        byte[] data;
        try
        {
            // The long comes from Bootstrap3.create with this class's own lookup, passed through
            // scale and then XORed with a constant, and is only used to build the DES key.
            long key = Bootstrap3.create((long) 0x161d1dc6d5bb8e47L ^ (long) 0xe0d6a7f13bb27f4fL, (long) 0x4248350e137ac97dL ^ (long) 0xa5a65dd0f1cc63feL, MethodHandles.lookup().lookupClass()).scale((long) 0x7a715c1d9f1d221L ^ (long) 0x7a7a690e1c56a54L) ^ ((long) 0xb20c12f285df3224L ^ (long) 0xb20c68d2d13ddebbL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            // DES key bytes are taken from the mixed long, most significant byte first
            data = new byte[(int) ((long) -558532943 ^ -558532935)];
            // Byte 0 is taken by an unsigned right shift alone.
            data[(int) ((long) 1319232591 ^ 1319232591)] = (byte) (int) (key >>> (int) ((long) 853676559 ^ 853676599));
            // Each later byte shifts the long left to drop the bytes already used, then shifts
            // right unsigned to isolate the next one.
            for (int i = (int) ((long) -1651686305 ^ -1651686306); i < (int) ((long) -192888706 ^ -192888714); i++)
                data[i] = (byte) (int) (key << i * (int) ((long) -1900333114 ^ -1900333106) >>> (int) ((long) -2008222641 ^ -2008222601));

            // The IV array is freshly allocated, so it is all zeros.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(data)), new IvParameterSpec(new byte[(int) ((long) 470550249 ^ 470550241)]));

            // The decrypted bytes are read back as ISO-8859-1 data and turned into chars by
            // unpackChars before the result is interned.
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
     * RuntimeException return type lets callers write throw rethrow(...), so the compiler sees the
     * block ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
    {
        throw (T) t;
    }

    // Decodes one-, two- and three-byte sequences into chars
    private static final String unpackChars(byte[] bytes) {
        int length = bytes.length;
        // Every char uses at least one byte, so length is an upper bound on count.
        char[] chars = new char[length];
        int pos = (int) ((long) 176511307 ^ 176511307), count = (int) ((long) -1859281605 ^ -1859281605);
        while (pos < length) {
            // Masking makes the signed byte a non-negative lead value.
            int lead = (int) ((long) -1414349518 ^ -1414349363) & bytes[pos];
            if (lead < (int) ((long) -1736768646 ^ -1736768582))
                chars[count++] = (char) lead;
            else if (lead < (int) ((long) 1203447674 ^ 1203447706)) {
                chars[count++] = (char)(((lead & (int) ((long) -289512916 ^ -289512909)) << (int) ((long) -412605118 ^ -412605116)) | ((bytes[++pos] & (int) ((long) 843320857 ^ 843320870))));
            } else if (pos < length - (int) ((long) -301912789 ^ -301912791)) {
                chars[count++] = (char)(((lead & (int) ((long) -1698315447 ^ -1698315450)) << (int) ((long) 731104117 ^ 731104121)) | ((bytes[++pos] & (int) ((long) 1516143514 ^ 1516143525)) << (int) ((long) -1863856851 ^ -1863856853)) | ((bytes[++pos] & (int) ((long) 266573793 ^ 266573790))));
            } pos++;
        } return new String(chars, (int) ((long) -2071706623 ^ -2071706623), count);
    }
}
