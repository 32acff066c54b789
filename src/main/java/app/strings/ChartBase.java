package app.strings;

/**
 * A control of a module's settings: the setting it shows and the rectangle it takes.
 */
public abstract class ChartBase {
    protected ChartContext context;
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public abstract void render(int mouseX, int mouseY, float partialTicks);

    // A mouse button was pressed at the point.
    public abstract void tick(int mouseX, int mouseY, int button);
}
