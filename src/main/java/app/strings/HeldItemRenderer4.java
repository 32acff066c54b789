package app.strings;

import java.lang.invoke.MethodHandles;

public class HeldItemRenderer4 extends AbstractRenderer {
    private static final long cipherKey = Bootstrap3.create(0xd205be3ac83791cbL ^ 0x12d997fc891198f4L, 0x8f8357527ab938ffL ^ 0xf3cba4918261d130L, MethodHandles.lookup().lookupClass()).scale(0xa44f302d32b8fd7bL ^ 0xa44fdd6873709486L);
    public static boolean assertionsDisabled;

    public HeldItemRenderer4() {
    }

    @Override
    public void render(TileEntity entity, double d0, double d1, double d2, float f, int i) {
        this.renderItem((SecureSettings) entity, d0, d1, d2, f, i);
    }

    public void renderItem(SecureSettings settings, double d0, double d1, double d2, float f, int i) {
        GlStateManager.pushMatrix();
        GlStateManager.translate((float) d0 + 0.5F, (float) d1, (float) d2 + 0.5F);
        renderItemStack(settings.getCallbacks(), d0, d1, d2, f);
        GlStateManager.popMatrix();
    }

    public static void renderItemStack(SpawnerLogic mobspawnerlogic, double x, double y, double z, float f) {
        long cipherKey1 = cipherKey ^ (0x63d9654cda2ceedfL ^ 0x63d941c93c354b36L);

        Entity2 entity = mobspawnerlogic.createEntity(mobspawnerlogic.getWorld());

        if (entity != null) {
            float f2 = 0.4375F;

            GlStateManager.translate(0.0F, 0.4F, 0.0F);
            GlStateManager.rotate((float) (mobspawnerlogic.getPrevMobRotation() + (mobspawnerlogic.getMobRotation() - mobspawnerlogic.getPrevMobRotation()) * f) * 10.0F, 0.0F, 1.0F, 0.0F);
            GlStateManager.rotate(-30.0F, 1.0F, 0.0F, 0.0F);
            GlStateManager.translate(0.0F, -0.4F, 0.0F);
            GlStateManager.scale(f2, f2, f2);
            entity.setLocationAndAngles(x, y, z, 0.0F, 0.0F);
            GameClient.getInstance().getRenderManager().doRenderEntity(entity, 0.0D, 0.0D, 0.0D, 0.0F, f);
        }
    }
}
