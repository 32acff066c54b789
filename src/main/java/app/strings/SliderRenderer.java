/*
 * Paints a fixed 20 by 20 textured element, skipping disabled ones and choosing the texture row by
 * whether the mouse is inside it.
 */
package app.strings;

public class SliderRenderer extends Element
{
    public SliderRenderer(int id, int x, int y)
    {
        super(id, x, y, 20, 20, "");
    }

    @Override
    public void paint(GameClient rc, int mouseX, int mouseY)
    {
        if (!enabled) return;
        HandlerRegistry textRenderer = rc.getTextureManager();
        textRenderer.bindTexture(textStyle);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        // Bounds are half-open: with x 10 and width 20, mouseX 10 to 29 counts as hovering.
        boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        // the hovered look sits one row below the normal one in the texture
        int v = 106;
        if (hovered)
        {
            v += height;
        }
        drawTexturedModalRect(x, y, 0, v, width, height);
    }
}
