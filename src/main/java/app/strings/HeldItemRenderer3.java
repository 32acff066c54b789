/*
 * Draws a block item on the head part of a fish hook entity's model as a render layer. render
 * casts the entity and hands it to renderHeldItem, which positions, turns and scales the item
 * inside a pushed matrix before drawing it with the head display transform.
 */
package app.strings;

public class HeldItemRenderer3 implements RenderLayer
{
    private final FishHookRenderer model;

    public HeldItemRenderer3(FishHookRenderer model)
    {
        this.model = model;
    }

    @Override
    public void render(LivingEntity entity, float swing, float swingAmount, float rotation, float age, float yaw, float pitch,
                       float scale)
    {
        // Any entity that is not an EntityFishHook throws ClassCastException here.
        this.renderHeldItem((EntityFishHook) entity, swing, swingAmount, rotation, age, yaw, pitch, scale);
    }

    public void renderHeldItem(EntityFishHook entity, float swing, float swingAmount, float rotation, float age, float yaw,
                               float pitch, float scale)
    {
        // Invisible entities return before the matrix push, so there is no pop to balance.
        if (entity.isInvisible())
        {
            return;
        }

        GlStateManager.pushMatrix();
        // Moves to the model's head part, in model units of 1/16.
        model.getModel().head.postRender(0.0625F);

        float itemScale = 0.625F;
        // Shifts along Y by -1.375 / 4 = -0.34375 units from the head part's origin.
        GlStateManager.translate(0.0F, -1.375F / 4F, 0.0F);
        GlStateManager.rotate(180.0F, 0.0F, 1.0F, 0.0F);
        // Shrinks by 0.625 on every axis while mirroring Y and Z.
        GlStateManager.scale(itemScale, -itemScale, -itemScale);

        ItemStack item = new ItemStack(Blocks.headBlock, 1);

        GameClient.getInstance().getItemRenderer().renderItem(item, entity, ItemTransforms.DisplayTransform.HEAD);
        // Undoes the translate, rotate and scale so later drawing is not affected.
        GlStateManager.popMatrix();
    }

    @Override
    public boolean shouldRender()
    {
        return true;
    }
}
