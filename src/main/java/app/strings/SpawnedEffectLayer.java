/*
 * Draws one arrow model for each arrow stuck in a living entity. Each arrow sits at a random point
 * inside a random cube of a random part of the owning renderer's model. The random generator is
 * seeded from the entity id, so every frame repeats the same placements. For each arrow the matrix
 * is pushed, moved into the part's frame and to the point, and popped after the arrow entity is
 * drawn through the render manager.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SpawnedEffectLayer implements RenderLayer
{
    private static final long keySeed = Bootstrap3.of(0xe5bcc847f0544c5fL ^ 0x737e5efdb29082b8L,
            0x21630345187f0ceaL ^ 0xdae4fb0d723a300fL, MethodHandles.lookup().lookupClass())
            .get(0xc8c871a64bccf86aL ^ 0xc8c80545e2f054f4L);
    private final LivingEntityRenderer renderer;

    public SpawnedEffectLayer(LivingEntityRenderer rendererIn)
    {
        this.renderer = rendererIn;
    }

    @Override
    public void render(LivingEntity entitylivingbaseIn, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale)
    {
        int i = entitylivingbaseIn.getArrowCount();

        if(i > 0)
        {
            ArrowEntity entityarrow = new ArrowEntity(entitylivingbaseIn.world, entitylivingbaseIn.posX, entitylivingbaseIn.posY, entitylivingbaseIn.posZ);
            // Seeding by id rather than by time keeps the arrows in the same places from frame to
            // frame.
            Random random = new Random((long)entitylivingbaseIn.getEntityId());
            Lighting.resetLighting();

            for (int j = 0; j < i; ++j)
            {
                GlStateManager.pushMatrix();
                ModelPart modelrenderer = this.renderer.getRenderer().randomPart(random);
                ModelCube modelbox = (ModelCube)modelrenderer.cubeList.get(random.nextInt(modelrenderer.cubeList.size()));
                modelrenderer.renderTransformed(0.0625F);
                float f = random.nextFloat();
                float f1 = random.nextFloat();
                float f2 = random.nextFloat();
                // Divides by 16 to turn model pixel units into block units; a fraction of 0.5
                // lands midway between origin and end.
                float f3 = (modelbox.originX + (modelbox.endX - modelbox.originX) * f) / 16.0F;
                float f4 = (modelbox.originY + (modelbox.endY - modelbox.originY) * f1) / 16.0F;
                float f5 = (modelbox.originZ + (modelbox.endZ - modelbox.originZ) * f2) / 16.0F;
                GlStateManager.translate(f3, f4, f5);
                // Maps each fraction from 0..1 to -1..1 and then negates it, so 0.75 becomes 0.5
                // and then -0.5; these three values set the arrow's direction.
                f = f * 2.0F - 1.0F;
                f1 = f1 * 2.0F - 1.0F;
                f2 = f2 * 2.0F - 1.0F;
                f = f * -1.0F;
                f1 = f1 * -1.0F;
                f2 = f2 * -1.0F;
                // f6 is the horizontal length; yaw comes from the two horizontal parts and pitch
                // from f1 against f6, both converted from radians to degrees.
                float f6 = MathHelper.sqrt(f * f + f2 * f2);
                entityarrow.yaw = entityarrow.prevYaw = (float)(Math.atan2((double)f, (double)f2) * 180.0D / Math.PI);
                entityarrow.pitch = entityarrow.prevPitch = (float)(Math.atan2((double)f1, (double)f6) * 180.0D / Math.PI);
                double d0 = 0.0D;
                double d1 = 0.0D;
                double d2 = 0.0D;
                this.renderer.getRenderManager().doRenderEntity(entityarrow, d0, d1, d2, 0.0F, partialTicks);
                GlStateManager.popMatrix();
            }

            Lighting.setupLighting();
        }
    }

    @Override
    public boolean shouldRender()
    {
        return false;
    }
}
