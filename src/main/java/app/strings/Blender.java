package app.strings;

/**
 * The blend modes that sky layers and item glint overrides name in their property files, and the
 * GL blend state each one sets up; brightness scales the drawn colour or alpha.
 */
public class Blender {
    public static final int ALPHA = 0;
    public static final int ADD = 1;
    public static final int SUBTRACT = 2;
    public static final int MULTIPLY = 3;
    public static final int DODGE = 4;
    public static final int BURN = 5;
    public static final int SCREEN = 6;
    public static final int OVERLAY = 7;
    public static final int REPLACE = 8;
    private static final String[] NAMES = {"alpha", "add", "subtract", "multiply", "dodge", "burn", "screen", "overlay", "replace"};

    /** The mode of that name; add when none or an unknown name is given. */
    public static int parseBlend(String name) {
        if (name == null) {
            return ADD;
        }
        name = name.trim().toLowerCase();
        for (int i = 0; i < NAMES.length; ++i) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        Config.warn("Unknown blend: " + name);
        return ADD;
    }

    public static void setupBlend(int blend, float brightness) {
        switch (blend) {
            case ALPHA:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(770, 771);
                GlStateManager.color(1.0F, 1.0F, 1.0F, brightness);
                break;
            case ADD:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(770, 1);
                GlStateManager.color(1.0F, 1.0F, 1.0F, brightness);
                break;
            case SUBTRACT:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(775, 0);
                GlStateManager.color(brightness, brightness, brightness, 1.0F);
                break;
            case MULTIPLY:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(774, 771);
                GlStateManager.color(brightness, brightness, brightness, brightness);
                break;
            case DODGE:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(1, 1);
                GlStateManager.color(brightness, brightness, brightness, 1.0F);
                break;
            case BURN:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(0, 769);
                GlStateManager.color(brightness, brightness, brightness, 1.0F);
                break;
            case SCREEN:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(1, 769);
                GlStateManager.color(brightness, brightness, brightness, 1.0F);
                break;
            case OVERLAY:
                GlStateManager.disableAlpha();
                GlStateManager.enableBlend();
                GlStateManager.blendFunc(774, 768);
                GlStateManager.color(brightness, brightness, brightness, 1.0F);
                break;
            case REPLACE:
                GlStateManager.enableAlpha();
                GlStateManager.disableBlend();
                GlStateManager.color(1.0F, 1.0F, 1.0F, brightness);
                break;
            default:
                break;
        }
        GlStateManager.enableTexture2D();
    }
}
