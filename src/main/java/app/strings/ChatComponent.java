package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * HUD overlay showing a bar of nine entries with a selection frame and the label of the
 * selected entry. It stays fully visible for a while after activity and then fades out.
 */
public class ChatComponent extends ChatBase implements Handler2 {
    /** The game client instance for accessing renderers and textures. */
    private final GameClient game;
    private EditHistory scroller;
    private long startTime;
    private static final long xorKey = Bootstrap3.create(0x308e031dfe2d46eaL,
            0x0389b3d0927cda48L, MethodHandles.lookup().lookupClass()).scale(0x000012f1d9e3d410L);
    static final ResourceIdentifier barTexture;
    public static final ResourceIdentifier slotTexture;

    static {
        try {
            final long n = xorKey ^ 0x00007c0f5bc071d0L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            // DES key: the derived long, most significant byte first
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (n >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (n << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, instance2.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            final String[] array = new String[2];
            int n4 = 0;
            final String s = "";
            final int length = s.length();
            int n6 = 40;
            int n7 = -1;
            while (true) {
                n7++;
                final String part = s.substring(n7, n7 + n6);
                final String intern = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                array[n4++] = intern;
                if ((n7 += n6) >= length) {
                    break;
                }
                n6 = s.charAt(n7);
            }
            barTexture = new ResourceIdentifier(array[1]);
            slotTexture = new ResourceIdentifier(array[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Marks the overlay as active again: re-applies the current cursor,
     * or creates the history if there is none yet.
     */
    public void reset() {
        this.startTime = GameClient.getSystemTime();
        if (this.isActive()) {
            final int cursor = this.scroller.getCursor();
            if (cursor != -1) {
                this.scroller.setCursor(cursor);
            }
        } else {
            this.scroller = new EditHistory(this);
        }
    }

    /**
     * Decodes bytes in a modified UTF-8 form into a string.
     */
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            final int b = 0xFF & bytes[i];
            if (b < 0xC0) {
                chars[count++] = (char) b;
            } else if (b < 0xE0) {
                final char high = (char) ((char) (b & 0x1F) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                final char high = (char) ((char) (b & 0x0F) << 12);
                i++;
                final char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Renders the bar, the selection frame and the nine entries.
     *
     * @param layout the viewport layout
     * @param alpha the opacity (0.0–1.0)
     * @param centerX the horizontal center
     * @param bottomY the top y-coordinate of the bar
     * @param list the state containing entries and the selected index
     */
    protected void renderList(final AspectRatio layout, final float alpha, final int centerX, final float bottomY, final SlotView list) {
        GlStateManager.enableBlend();
        GlStateManager.enableAlpha();
        GlStateManager.setBlendFuncSeparate(770, 771, 1, 0);
        GlStateManager.setColor(1.0f, 1.0f, 1.0f, alpha);
        this.game.getTextureManager().bindTexture(ChatComponent.barTexture);
        this.drawTexturedModalRect(centerX - 91, bottomY, 0, 0, 182, 22);
        if (list.getIndex() >= 0) {
            this.drawTexturedModalRect(centerX - 91 - 1 + list.getIndex() * 20, bottomY - 1.0f, 0, 22, 24, 22);
        }
        Lighting.renderLit();
        for (int i = 0; i < 9; ++i) {
            this.renderEntry(i, layout.getWidth() / 2 - 90 + i * 20 + 2, bottomY + 3.0f, alpha, list.getEntry(i));
        }
        Lighting.resetLighting();
        GlStateManager.disableBlend();
        GlStateManager.disableAlpha();
    }

    /**
     * Renders a single entry and its text.
     *
     * @param i the entry index
     * @param x the left x-coordinate
     * @param y the top y-coordinate
     * @param alpha the opacity
     * @param controller this entry's state
     */
    private void renderEntry(final int i, final int x, final float y, final float alpha, final Controller controller) {
        final ResourceIdentifier resourceIdentifier = ChatComponent.slotTexture;
        this.game.getTextureManager().bindTexture(resourceIdentifier);
        if (controller != EditHistory.nullState) {
            final int n3 = (int) (alpha * 255.0f);
            GlStateManager.pushMatrix();
            GlStateManager.translate(x, y, 0.0f);
            // entries that are not ready are drawn dimmed
            final float brightness = controller.isReady() ? 1.0f : 0.25f;
            GlStateManager.setColor(brightness, brightness, brightness, alpha);
            controller.adjust(brightness, n3);
            GlStateManager.popMatrix();
            final String text = String.valueOf(InformationReport.getDisplayString(this.game.gameSettings.hotbarKeys[i].getCode()));
            if (n3 <= 3 || !controller.isReady()) {
                return;
            }
            this.game.fontRenderer.drawString(text, x + 19 - 2 - this.game.fontRenderer.getStringWidth(text), y + 6.0f + 3.0f, 0xFFFFFF + (n3 << 24));
        }
    }

    /**
     * Renders the label of the selected entry above the bar, fading with the overlay.
     *
     * @param layout the viewport layout
     */
    public void renderLabel(final AspectRatio layout) {
        final int n2 = (int) (this.getFade() * 255.0f);
        if (n2 <= 3 || this.scroller == null) {
            return;
        }
        final Controller current = this.scroller.current();
        final String label = current != EditHistory.nullState
                ? current.getSecondary().getLabel()
                : this.scroller.getDocument().getPrimary().getLabel();
        if (label != null) {
            final int n3 = (layout.getWidth() - this.game.fontRenderer.getStringWidth(label)) / 2;
            final int n4 = layout.getHeight() - 35;
            GlStateManager.pushMatrix();
            GlStateManager.enableAlpha();
            GlStateManager.setBlendFuncSeparate(770, 771, 1, 0);
            this.game.fontRenderer.drawString(label, n3, n4, 0xFFFFFF + (n2 << 24));
            GlStateManager.disableAlpha();
            GlStateManager.popMatrix();
        }
    }

    /**
     * Sets the scroll position to a specific index.
     *
     * @param cursor the target scroll index
     */
    public void setScroll(final int cursor) {
        this.startTime = GameClient.getSystemTime();
        if (this.scroller != null) {
            this.scroller.setCursor(cursor);
            return;
        }
        this.scroller = new EditHistory(this);
    }

    /**
     * Moves the cursor by the given step until it reaches a ready entry.
     *
     * @param n the step in entries (negative = left, positive = right)
     */
    public void scrollBy(final int n) {
        int i = this.scroller.getCursor() + n;
        while (i >= 0 && i <= 8
                && (this.scroller.stateAt(i) == EditHistory.nullState || !this.scroller.stateAt(i).isReady())) {
            i += n;
        }
        if (i < 0 || i > 8) {
            return;
        }
        this.scroller.setCursor(i);
        this.startTime = GameClient.getSystemTime();
    }

    /**
     * Renders the overlay each frame, or notifies the history once it has fully faded.
     *
     * @param layout the viewport layout
     * @param n not used
     */
    public void renderTick(final AspectRatio layout, final float n) {
        if (this.scroller != null) {
            final float fade = this.getFade();
            if (fade <= 0.0f) {
                this.scroller.fireChanged();
                return;
            }
            final int n3 = layout.getWidth() / 2;
            final float zLevel = this.zLevel;
            this.zLevel = -90.0f;
            this.renderList(layout, fade, n3, layout.getHeight() - 22.0f * fade, this.scroller.snapshot());
            this.zLevel = zLevel;
        }
    }

    /**
     * Clears the scroller when a discard completes.
     */
    @Override
    public void accept(final EditHistory scroller) {
        this.scroller = null;
        this.startTime = 0L;
    }

    /**
     * Constructs a new ChatComponent.
     *
     * @param game the game client
     */
    public ChatComponent(final GameClient game) {
        this.game = game;
    }

    /**
     * Calculates the fade alpha based on elapsed time since last activity:
     * fully visible for three seconds, then fading out over two seconds.
     *
     * @return the fade alpha (0.0–1.0)
     */
    private float getFade() {
        return MathHelper.clampFloat((this.startTime - GameClient.getSystemTime() + 5000L) / 2000.0f, 0.0f, 1.0f);
    }

    /**
     * Checks if the component is currently active (has a scroller).
     *
     * @return true if active, false otherwise
     */
    public boolean isActive() {
        return this.scroller != null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
