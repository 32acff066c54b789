package app.strings;

/**
 * The GL state cache under the name that the chat and shader blend files use.
 */
public class GlStateHelper extends GlStateManager {
}
