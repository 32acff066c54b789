/*
 * Draws a horizontal slider bound to one option and maps the mouse position to a fraction between
 * 0 and 1, which the option converts to and from its stored value. hitTest moves the knob to the
 * click and sets changed. onRender then keeps updating from the mouse while dragging, until
 * onRelease clears changed. After each change the label is refreshed from the option's display
 * string.
 */
package app.strings;


import java.lang.invoke.MethodHandles;

public class SliderWidget2 extends Element
{
    // Computed once when the class loads; not read afterwards.
    private static final long decodeKey;
    private Context2.Option slot;
    private final float minValue;
    private final float maxValue;
    public boolean changed;
    /**
     * The knob position as a fraction of the track; the constructor replaces the starting 1.0 with
     * the option's current value.
     */
    private float fraction = 1.0F;
    public static boolean assertionsDisabled;

    static
    {
        decodeKey = Bootstrap3.create(0x6b52eaac9b47486dL ^ 0xf593f6679214977dL, 0x32d8e7d21904c7d5L ^ 0xd19e37996c4955dL, MethodHandles.lookup().lookupClass()).scale(0xd116b89b128a10f2L ^ 0xd116f0a61c29a704L);
    }
    private static PayloadException passThrough(PayloadException paramPayloadException) {
        return paramPayloadException;
    }

    @Override
    protected int computeState(boolean paramBoolean)
    {
        // Returns 0 for any argument.
        return 1040855000 ^ 1040855000;
    }

    @Override
    public void onRelease(int mouseX, int mouseY)
    {
        // Ends a drag; once this is false, onRender stops following the mouse when Flags.second()
        // returns zero.
        this.changed = ((703974133 ^ 703974133) != 0);
    }

    public Context2.Option getSlot() {
        return this.slot;
    }

    public SliderWidget2(int id, int x, int y, Context2.Option slot, float min, float max)
    {
        // The widget is 150 by 20, with an empty label until the option's display string is set
        // below.
        super(id, x, y, 68324063 ^ 68323913, -1483365209 ^ -1483365197, "");

        this.slot = slot;
        this.minValue = min;
        this.maxValue = max;
        GameClient mc = GameClient.getInstance();
        // The value is read through mc.options, so the knob starts at the stored value.
        this.fraction = slot.toFraction(mc.options.valueOf(slot));
        this.text = mc.options.getDisplayString(slot);
    }

    public SliderWidget2(int id, int x, int y, Context2.Option slot)
    {
        // Uses a default range of 0 to 1.
        this(id, x, y, slot, 0.0F, 1.0F);
    }

    @Override
    public boolean hitTest(GameClient mc, int mouseX, int mouseY)
    {
        try
        {
            // A miss returns false without touching the value.
            boolean pressed = super.hitTest(mc, mouseX, mouseY);
            if (!pressed)
            {
                return (-1640212846 ^ -1640212846) != 0;
            }
        }
        catch (PayloadException localPayloadException1)
        {
            try {
                throw passThrough(localPayloadException1);
            } catch (PayloadException localPayloadException2) {
                throw passThrough(localPayloadException2);
            }
        }
        try
        {
            if (assertionsDisabled)
            {
                throw null;
            }
            // The usable track is width - 8 wide and starts 4 pixels in, so the 8-pixel knob
            // centres on the mouse. For example, x 100, width 150 and mouseX 175 give (175 - 104)
            // / 142 = 0.5, and clicks past either end clamp to 0 or 1. Setting changed starts the
            // drag.
            this.fraction = (mouseX - (this.x + 4.0F)) / (this.width - (1680040213 ^ 1680040221)); this.fraction = MathHelper.clampFloat(this.fraction, 0.0F, 1.0F); mc.options.setValue(this.slot, this.slot.fromFraction(this.fraction)); this.text = mc.options.getDisplayString(this.slot); this.changed = ((829707232 ^ 829707233) != 0);
            return (223424382 ^ 223424383) != 0;
        }
        catch (PayloadException localPayloadException3)
        {
            throw passThrough(localPayloadException3);
        }
    }

    @Override
    protected void onRender(GameClient mc, int mouseX, int mouseY)
    {
        int j = Flags.second();
        boolean dragging;
        try
        {
            dragging = this.enabled;
            // When Flags.second() returns zero, a disabled slider draws nothing and dragging
            // follows changed; for any other value, dragging is simply the enabled flag.
            if (j == 0)
            {
                if (!dragging)
                {
                    return;
                }
                if (assertionsDisabled)
                {
                    throw null;
                }
                dragging = this.changed;
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
        }
        catch (PayloadException localPayloadException1)
        {
            try {
                throw passThrough(localPayloadException1);
            } catch (PayloadException localPayloadException2) {
                throw passThrough(localPayloadException2);
            }
        }
        try
        {
            if (dragging)
            {
                // Uses the same mapping as hitTest, then recomputes the fraction from the value
                // passed to the option through toFraction, so the knob lands on that converted
                // value.
                this.fraction = (mouseX - (this.x + 4.0F)) / (this.width - (-361115952 ^ -361115944)); this.fraction = MathHelper.clampFloat(this.fraction, 0.0F, 1.0F); float f = this.slot.fromFraction(this.fraction); mc.options.setValue(this.slot, f); this.fraction = this.slot.toFraction(f); this.text = mc.options.getDisplayString(this.slot);
            }
            mc.getTextureManager().bindTexture(this.textStyle);
            // The knob is two 4-by-20 pieces, taken from u 0 and u 196 at v 66 of the bound
            // texture. They are placed side by side to form an 8-pixel knob at x + fraction *
            // (width - 8).
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F); drawTexturedModalRect(this.x + (int)(this.fraction * (this.width - (1423352595 ^ 1423352603))), this.y, 1248855242 ^ 1248855242, 723707302 ^ 723707364, -1177037035 ^ -1177037039, -1402253688 ^ -1402253668);
            drawTexturedModalRect(this.x + (int)(this.fraction * (this.width - (-90235068 ^ -90235060))) + 4.0F, this.y, -721005015 ^ -721004819, 1342478952 ^ 1342478890, 524370345 ^ 524370349, 807024154 ^ 807024142);
        }
        catch (PayloadException localPayloadException3)
        {
            throw passThrough(localPayloadException3);
        }
    }
}
