/*
 * Draws the held item of any LivingEntity at the model's hand position, returning early when there
 * is nothing held. render pushes a matrix and applies the showModel shrink when that flag is set.
 * It anchors the item through updateSwing(0.0625) on the model, now treated as a RenderContext,
 * then adds a fixed offset. A Player with a fishHook has the stack swapped for Items.PLACEHOLDER.
 * Blocks with render type 2 get an extra pose before the THIRD_PERSON draw, and popMatrix undoes
 * everything.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ItemHoldRenderer implements RenderLayer
{
    private static final long          seed = Bootstrap3.create(0x3d3a05ccf1f2fb9eL ^ 0x905bde20369b5c95L, 0xb567d6b1df5a7f54L ^ 0x875776931e55e318L, MethodHandles.lookup().lookupClass()).scale(0x2de4d3c6669841f1L ^ 0x2de4ead25ea943e2L);
    /**
     * Supplies the model whose showModel flag and updateSwing place the item.
     */
    private final LivingEntityRenderer renderer2;
    
    public ItemHoldRenderer(final LivingEntityRenderer renderer2)
    {
        this.renderer2 = renderer2;
    }
    
    @Override
    public void render(final LivingEntity livingEntity,
            final float limbSwing,
            final float limbSwingAmount,
            final float partialTicks,
            final float ageInTicks,
            final float netHeadYaw,
            final float headPitch,
            final float scale)
    {
        final long n = ItemHoldRenderer.seed ^ (0x2a78fdf7bca8384eL ^ 0x2a78ff977c5328f2L);
        ItemStack itemStack = livingEntity.getHeldItem();
        // A null held item returns before any matrix is pushed, so no pop is needed.
        if (itemStack == null)
        {
            return;
        }
        GlStateManager.pushMatrix();
        GlStateManager.enableRescale();
        final boolean showModel = this.renderer2.getRenderer().showModel;
        boolean checkEquipment;
        if (showModel)
        {
            GlStateManager.translate(0.0f, 0.625f, 0.0f);
            GlStateManager.rotate(-20.0f, -1.0f, 0.0f, 0.0f);
            final float n2 = 0.5f;
            GlStateManager.scale(n2, n2, n2);
        }
        ((RenderContext) this.renderer2.getRenderer()).updateSwing(0.0625f);
        // In sixteenths this is an offset of -1, 7 and 1.
        GlStateManager.translate(-0.0625f, 0.4375f, 0.0625f);
        checkEquipment = livingEntity instanceof Player;
        if (checkEquipment)
        {
            // Only players are checked; with a fishHook out, a fresh ItemStack of
            // Items.PLACEHOLDER with count 0 is drawn instead.
            if (((Player) livingEntity).fishHook != null)
            {
                itemStack = new ItemStack(Items.PLACEHOLDER, 0);
            }
        }
        final Item item = itemStack.getItem();
        final GameClient instance = GameClient.getInstance();
        if (item instanceof BlockItem)
        {
            // Only render type 2 gets this pose; other blocks and non-block items use just the
            // common transform.
            if (Block.getBlockFromItem(item).getRenderType() == 2)
            {
                GlStateManager.translate(0.0f, 0.1875f, -0.3125f);
                GlStateManager.rotate(20.0f, 1.0f, 0.0f, 0.0f);
                GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
                final float n3 = 0.375f;
                // All three factors are 0.375, with X and Y negated to mirror the block.
                GlStateManager.scale(-n3, -n3, n3);
            }
        }
        instance.getItemRenderer().renderItem(itemStack, livingEntity, ItemTransforms.DisplayTransform.THIRD_PERSON);
        GlStateManager.popMatrix();
    }
    
    @Override
    public boolean shouldRender()
    {
        return false;
    }
}
