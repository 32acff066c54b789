package app.strings;

/**
 * The texture with the small icons of the screens (signal bars, hearts).
 */
public class ScrollList2 {
    public static final ResourceIdentifier slotTexture = new ResourceIdentifier("textures/gui/icons.png");
}
