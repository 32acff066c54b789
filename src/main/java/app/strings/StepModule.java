package app.strings;

/**
 * Lets the player walk up whole blocks while the module is on.
 */
public class StepModule extends Feature {
    private static final float NORMAL_STEP = 0.6F;

    public StepModule(Descriptor descriptor) {
        super(descriptor);
    }

    @Override
    public void tick() {
        minecraft.player.stepHeight = 1.0F;
    }

    @Override
    public void end() {
        if (minecraft.player != null) {
            minecraft.player.stepHeight = NORMAL_STEP;
        }
    }
}
