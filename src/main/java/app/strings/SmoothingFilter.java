package app.strings;

import java.lang.invoke.MethodHandles;

public class SmoothingFilter {
    private static final long key = Bootstrap3.create(0x4ca26a4b394f8329L ^ 0x915a8d3919211a88L, 0x723773670c50a7c5L ^ 0x40fbddf993dc2142L, MethodHandles.lookup().lookupClass()).scale(0x8b57c94def11e4e9L ^ 0x8b5725520cb6395eL);
    private float accumulated;
    private float total;
    private float smoothed;

    public float filter(float value, float scale) {
    long derivedKey = key ^ (0x301cc8cacb7f1cefL ^ 0x301ce95c8aad6acaL);
    int state = Flags.state();
    accumulated += value;
    float newValue = (accumulated - total) * scale;
    smoothed += (newValue - smoothed) * 0.5f;
    if (state != 0) {
      // Negative and NaN values are returned without being added to the total
      if (!(newValue >= 0.0F))
        return newValue;
    } else if (newValue > 0 && newValue > smoothed || newValue < 0 && newValue < smoothed) {
      // Overshoot in either direction is clamped to the smoothed value
      newValue = smoothed;
    }
    total += newValue;
    return newValue;
  }

  public void reset() {
    accumulated = 0.0F;
    total = 0.0F;
    smoothed = 0.0F;
  }
}
