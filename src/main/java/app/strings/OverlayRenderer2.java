/*
 * Draws a second model over a visible slime with blending enabled, copying the owner's model
 * attributes first so its pose matches. Invisible slimes get no overlay.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class OverlayRenderer2 implements RenderLayer {
    private final VillagerRenderer owner;
    // When set, the guarded checks throw a NullPointerException.
    public static boolean tripped;
    private static final long key;
    private final ModelBase delegate;

    public OverlayRenderer2(final VillagerRenderer owner) {
        this.delegate = new ModelBlaze(0);
        this.owner = owner;
    }

    public void render(final SlimeEntity slime, final float lastCounter, final float counter, final float limbSwingAmount, final float partialTicks, final float yaw, final float pitch, final float scale) {
        long seed = key ^ (0xe8a65d391f3c6abbL ^ 0xe8a64d494de051eeL);
        // An invisible slime returns before any GL state is changed, so nothing needs restoring.
        int source = slime.isInvisible() ? 1 : 0;
        if (source != 0) {
            return;
        }
        if (tripped) {
            throw null;
        }
        // The colour is reset to opaque white so a tint left by an earlier layer does not carry
        // over.
        GlState.color(1.0F, 1.0F, 1.0F, 1.0F);
        GlState.enableNormalize();
        GlState.enableBlend();
        source = 770;
        if (tripped) {
            throw null;
        }
        GlState.blendFunc(source, 771);
        this.delegate.setModelAttributes(this.owner.getRenderer());
        this.delegate.render(slime, lastCounter, counter, partialTicks, yaw, pitch, scale);
        // Blend and normalize are turned off again after drawing, so later layers start without
        // them.
        GlState.disableBlend();
        GlState.disableNormalize();
    }

    @Override
    public void render(final LivingEntity entity, final float lastCounter, final float counter, final float limbSwingAmount, final float partialTicks, final float yaw, final float pitch, final float scale) {
        // Throws ClassCastException for any entity that is not a SlimeEntity.
        this.render((SlimeEntity) entity, lastCounter, counter, limbSwingAmount, partialTicks, yaw, pitch, scale);
    }

    @Override
    public boolean shouldRender() {
        return true;
    }

    static {
        // The class key is derived once, at class initialisation.
        key = Bootstrap3.forClass(0x43fdab1e18453258L ^ 0xbcbc57edcfec6d71L,
                0x996624637f7e1841L ^ 0x4a13c158f14e0d86L, MethodHandles.lookup().lookupClass())
                .mix(0x3ed68b5adac33c45L ^ 0x3ed60d4fdb996e16L);
    }
}
