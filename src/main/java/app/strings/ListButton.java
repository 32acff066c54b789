package app.strings;

import java.lang.invoke.MethodHandles;

class ListButton extends Element
{
    private final boolean highlighted;

    private static final long KEY = Bootstrap3.forClass(0x8917056fdaeda803L ^ 0x974c272a590312bfL, 0x34a4351dd42c1770L ^ 0x5194d6ed4fd664d2L, MethodHandles.lookup().lookupClass()).derive(0x60cfb8ee2ef7c59cL ^ 0x60cf715f4a550367L);

    public static boolean assertionsDisabled;

    /**
     * Creates a new button.
     * 
     * @param key The ID of the button.
     * @param x The x location of the button.
     * @param y The y location of the button.
     * @param highlighted Whether the button uses the first texture row.
     */
    public ListButton(final int key, final int x, final int y, final boolean highlighted) {
        super(key, x, y, 12, 19, "");
        this.highlighted = highlighted;
    }
    
    /**
     * Draws the button.
     * 
     * @param client The client.
     * @param mouseX The x location of the mouse.
     * @param mouseY The y location of the mouse.
     */
    @Override
    public void paint(final GameClient client, final int mouseX, final int mouseY) {
        final int flag = Flags.value();
        boolean isHighlighted = false;
        if (flag == 0) {
            if (!this.enabled) {
                return;
            }
            client.getTextures().bind(ListScreen.getTexture());
            GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            isHighlighted = (float) mouseX >= this.x && (float) mouseY >= this.y && (float) mouseX < this.x + this.width && (float) mouseY < this.y + this.height;
        }
        int textureOffsetY = 0;
        int textureOffsetX = 176;
        if (flag != 0) {
            // With the flag set, only the visibility picks the texture row.
            if (!this.visible) {
                textureOffsetY += this.height;
            }
        } else {
            if (!this.visible) {
                textureOffsetX += this.width * 2;
            } else if (isHighlighted) {
                textureOffsetX += this.width;
            }
            if (!this.highlighted) {
                textureOffsetY += this.height;
            }
        }
        this.drawTexturedModalRect(this.x, this.y, textureOffsetX, textureOffsetY, this.width, this.height);
    }
}
