package app.strings;

/**
 * Stand-in for the shader-pack renderer's passes, which this client does not contain: with no
 * shader pack there is no program to switch around the glint, the leash or the fancy layers, so these do
 * nothing.
 */
public class ShadersRender {
    public static void beginGlint() {
    }

    public static void endGlint() {
    }

    public static void beginFancyPass() {
    }

    public static void beginLeash() {
    }

    public static void endLeash() {
    }
}
