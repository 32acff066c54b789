/*
 * Horizontal slider that maps a float between minValue and maxValue onto a fraction of its track
 * from 0 to 1, snapping values to multiples of stepSize. When the mouse moves or changed is set
 * during onClick, the mouse x becomes a fraction, then a snapped value passed to setValue, then a
 * new label; onScroll clears changed, ending that tracking. Here setValue does nothing and
 * getLabel returns an empty string.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SnapSlider extends Widget2 {
    private final float minValue;
    private final float maxValue;
    private int stepSize;
    public float fraction = 1.0f;
    public boolean changed;
    public static boolean assertionsDisabled;
    private static final long seed;
    
    public float normalize(final float value) {
        // Snaps and clamps first, then scales linearly: range 0 to 10, step 2, value 5 gives
        // round(2.5) = 3, then 6, then 0.6.
        return MathHelper.clampFloat((this.clampValue(value) - this.minValue) / (this.maxValue - this.minValue), 0.0f, 1.0f);
    }
    
    public float fromFraction(final float position) {
        // Inverse of normalize: 0.45 on 0 to 10 gives 4.5, which snaps to 2 * round(2.25) = 4.
        return this.clampValue(this.minValue + (this.maxValue - this.minValue) * MathHelper.clampFloat(position, 0.0f, 1.0f));
    }
    
    public SnapSlider(final int id, final int x, final int y, final int width, final int maxValue, final int stepSize) {
        // This form sets minValue to 1.0 and the initial value to 0, so the value clamps to 1.0
        // and the fraction starts at 0.
        this(id, x, y, width, stepSize, 0, 1.0f, maxValue);
    }
    
    public SnapSlider(final int id, final int x, final int y, final int width, final int stepSize, final int initialValue, final float minValue, final float maxValue) {
        super(id, x, y, width, 20, "");
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.fraction = this.normalize(initialValue);
        this.getPeer().text = this.getLabel();
    }
    
    public float clampValue(final float value) {
        return MathHelper.clampFloat(this.snapToStep(value), this.minValue, this.maxValue);
    }
    
    protected float snapToStep(final float value) {
        final long key = SnapSlider.seed ^ (0x314348fd7a7ecc72L ^ 0x31437605b606bd2cL);
        final int secondary = Flags.getSecondary();
        int step = this.stepSize;
        if (secondary != 0) {
            return step;
        }
        // A step of zero or less leaves the value unsnapped and avoids dividing by zero.
        if (step <= 0) {
            return value;
        }
        if (SnapSlider.assertionsDisabled) {
            throw null;
        }
        step = this.stepSize * Math.round(value / this.stepSize);
        if (SnapSlider.assertionsDisabled) {
            throw null;
        }
        return step;
    }
    
    @Override
    public void onResize(final int mouseX, final int mouseY) {
        // The track is inset 4 pixels on each side: x 100, width 208 and mouseX 204 give (204 -
        // 104) / 200 = 0.5.
        this.fraction = (mouseX - (this.getPeer().x + 4.0f)) / (this.getPeer().getWidth() - 8);
        this.fraction = MathHelper.clampFloat(this.fraction, 0.0f, 1.0f);
        this.setValue(this.fromFraction(this.fraction));
        this.getPeer().text = this.getLabel();
        this.changed = true;
    }
    
    @Override
    public void onScroll(final int mouseX, final int mouseY) {
        this.changed = false;
    }
    
    @Override
    public void onClick(final int mouseX, final int mouseY) {
        final long key = SnapSlider.seed ^ (0x5a3168a0cc10c469L ^ 0x5a3179d51ccc8c8fL);
        boolean b = this.getPeer().visible;
        if (!b) {
            return;
        }
        if (SnapSlider.assertionsDisabled) {
            throw null;
        }
        b = this.changed;
        if (SnapSlider.assertionsDisabled) {
            throw null;
        }
        if (b) {
            this.fraction = (mouseX - (this.getPeer().x + 4.0f)) / (this.getPeer().getWidth() - 8);
            this.fraction = MathHelper.clampFloat(this.fraction, 0.0f, 1.0f);
            final float value = this.fromFraction(this.fraction);
            this.setValue(value);
            // Recomputes the fraction from the snapped value so the knob sits on a step rather
            // than under the cursor.
            this.fraction = this.normalize(value);
            this.getPeer().text = this.getLabel();
        }
        GameClient.getInstance().getTextureManager().bind(ChatBase.widgetTexture);
        RenderState.color(1.0f, 1.0f, 1.0f, 1.0f);
        // Draws the knob as two 4-by-20 pieces from the widget texture, from u 0 and u 196 at v
        // 66, side by side at the fraction's offset along the track.
        this.setGeometry(this.getPeer().x + (int) (this.fraction * (this.getPeer().getWidth() - 8)), this.getPeer().y,
                0, 66, 4, 20);
        this.setGeometry(this.getPeer().x + (int) (this.fraction * (this.getPeer().getWidth() - 8)) + 4.0f, this.getPeer().y,
                196, 66, 4, 20);
    }
    
    @Override
    public int measure(final boolean b) {
        return 0;
    }
    
    public void setValue(final float n) {
    }
    
    public String getLabel() {
        return "";
    }
    
    private static PayloadException passThrough(final PayloadException failure) {
        return failure;
    }
    
    static {
        seed = Bootstrap3.create(0xeeb5f932ebc35951L ^ 0x20c337f8a8bddb81L, 0x2d5f981a9917fc32L ^ 0xfd1793d5cf6d35f3L, MethodHandles.lookup().lookupClass()).derive(0x20ed0d2da5b1034dL ^ 0x20ed30cb68ea1d62L);
    }
}
