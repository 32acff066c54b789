package app.strings;

/**
 * Posted on the event bus once the world of a frame is drawn, for modules that draw into it.
 */
public class FloatBox {
    public final float partialTicks;

    public FloatBox(float partialTicks) {
        this.partialTicks = partialTicks;
    }
}
