/*
 * Draws a block as an item stack, with colour tinted by n at full alpha and turned 90 degrees
 * about Y.
 */
package app.strings;

public class ModelRenderer2
{
    public void render(final Block instance, final float n)
    {
        GlStateManager.color(n, n, n, 1.0f);
        GlStateManager.rotate(90.0f, 0.0f, 1.0f, 0.0f);
        PlayerRenderHandler.instance.renderEntity(new ItemStack(instance));
    }
}
