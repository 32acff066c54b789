/*
 * Wraps a WidgetPeer built by each constructor and forwards most getters and setters to peer
 * methods of different names. The empty event hooks do nothing here and are there for subclasses
 * to override. The static block decrypts one string with DES-CBC, using a key from Bootstrap3, and
 * stores it as the emptyText resource identifier.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Widget2 {
    protected static final ResourceIdentifier emptyText;
    /**
     * Set once per constructor with this as the back-reference, so every forwarding method relies
     * on it being non-null.
     */
    private WidgetPeer delegate;

    public void onScroll(int i, int i1) {
    }

    /**
     * Returns the peer's Y coordinate.
     */
    public float getOpacity() {
        return delegate.getY();
    }

    public Widget2(int i, int i1, int i2, String s) {
        delegate = new WidgetPeer(this, i, i1, i2, s);
    }

    public void onClick(int i, int i1) {
    }

    public boolean isVisible() {
        // Reports the peer's selected state.
        return delegate.isSelected();
    }

    public void setGeometry(float f, float f1, int i, int i1, int i2, int i3) {
        delegate.drawTexturedModalRect(f, f1, i, i1, i2, i3);
    }

    public void onResize(int i, int i1) {
    }

    public void setText(String s) {
        delegate.setLabel(s);
    }

    /**
     * The flag is passed straight to the peer's getOffset.
     */
    public int measure(boolean z) {
        return delegate.getOffset(z);
    }

    public Element getPeer() {
        return delegate;
    }

    public Widget2(int i, int i1, int i2, int i3, int i4, String s) {
        delegate = new WidgetPeer(this, i, i1, i2, s, i3, i4);
    }

    /**
     * The cast selects the Element view of the peer's width.
     */
    public int getWidth() {
        return ((Element) delegate).getWidth();
    }

    public int getFlags() {
        return delegate.getItemCount();
    }

    public void setVisible(boolean z) {
        delegate.setSelected(z);
    }

    public int getState() {
        return delegate.getHeight();
    }

    /**
     * Same byte-to-char decoding as in ModuleLoader: single bytes below 0xC0, two-byte leads below
     * 0xE0, and three-byte leads only when two bytes remain.
     */
    private static String decodeUtf8(byte[] bytes) {

        char[] chars = new char[bytes.length];
        int i1 = 0;
        for (int i = 0, l = chars.length; i < l; i++) {
            int c1 = (bytes[i] & 0xFF);

            if (c1 < 0xC0)
                chars[i1++] = (char) c1;
            else if (c1 < 0xE0)
                chars[i1++] = (char) (((c1 & 0x1F) << 6) | (bytes[++i] & 0x3F));
            else if (i < l - 2) {
                char c2 = (char) ((c1 & 0x0F) << 12);
                c2 |= ((bytes[++i] & 0x3F) << 6);
                chars[i1++] = (char) (c2 | (bytes[++i] & 0x3F));
            }
        }

        return new String(chars, 0x0, i1);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public void setPosition(int i, int i1) {
        delegate.paint(GameClient.getInstance(), i, i1);
    }

    static {
        try {
            // The final XOR turns the Bootstrap3 value into the DES key seed, whose bytes are laid
            // out high first below.
            final long seed = Bootstrap3.create(
                    0xCD185855A280B4B4L ^ 0xEF63E30BBAD0EF7BL,
                    0x4168AEA663989C42L ^ 0x7F8915D31FA6A9C0L,
                    MethodHandles.lookup().lookupClass()
            ).scale(0x5B95FA8DBE57656DL ^ 0x5B951B5A0E23D1B2L) ^ (0xA84205E1E444472EL ^ 0xA84212A962CE96CDL);

            Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            decipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{
                            (byte) (seed >>> 56),
                            (byte) (seed << 8 >>> 56),
                            (byte) (seed << 16 >>> 56),
                            (byte) (seed << 24 >>> 56),
                            (byte) (seed << 32 >>> 56),
                            (byte) (seed << 40 >>> 56),
                            (byte) (seed << 48 >>> 56),
                            (byte) (seed << 56 >>> 56)})),
                    new IvParameterSpec(new byte[8]));

            String s;
            // ISO-8859-1 turns each char into one byte, passing the ciphertext to doFinal
            // unchanged. intern makes equal decoded text share one instance.
            s = decodeUtf8(decipher.doFinal(("").getBytes("ISO-8859-1"))).intern();

            emptyText = new ResourceIdentifier(s);

        } catch (Throwable t) {
            // Any failure propagates unchecked out of class initialization.
            throw rethrow(t);
        }
    }
}
