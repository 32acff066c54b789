package app.strings;

import java.lang.invoke.MethodHandles;

public class RenderPass {

    private static boolean assertionsOff;
    private float scale;
    private int index = 0;
    private static final long xorKey = Bootstrap3.create(0x2d41368fc3d2ca62L ^ 0xba44f4273ccddf83L, 0x16e4f814f78d8936L ^ 0x610071b73dc749beL, MethodHandles.lookup().lookupClass()).scale(0x8ada147ecca159f8L ^ 0x8ada7461dae8627dL);
    private ModelPart target;

    private static PayloadException checked(PayloadException payloadException) {
        return payloadException;
    }

    public RenderPass(int index, float scale, ModelPart target) {
        this.scale = 0.0f;
        this.target = null;
        this.index = index;
        this.scale = scale;
        this.target = target;
    }

    public void render(RenderContext context, float partialTicks) {
        long seed = xorKey ^ (0x2c862a603cc46f54L ^ 0x2c8671b38a3b9e68L);
        int state = Flags.secondary();
        ModelPart pickTarget = SceneRenderer.pickTarget(context, this.index);
        int flag = state;
        ModelPart part = pickTarget;
        if (flag == 0) {
            if (pickTarget != null) {
                pickTarget.renderTransformed(partialTicks);
                if (assertionsOff) {
                    throw null;
                }
            }
            part = this.target;
        }
        part.renderPart(partialTicks * this.scale);
    }

    public ModelPart getTarget() {
        return this.target;
    }
}
