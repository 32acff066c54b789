/*
 * A dot that moves 0 or 1 unit down in x and y on each tick and wraps once a coordinate reaches
 * -1. Each tick it is drawn as an opaque white circle whose outline has alpha 0.
 */
package app.strings;

import java.util.Random;

public class ShakeParticle {

    private final Random seed;
    private final float radius;
    private final Grid bounds;
    private int offsetX;
    private int offsetY;

    public ShakeParticle(Grid rect, int index, int height) {
        seed = new Random();
        bounds = rect;
        offsetX = index;
        offsetY = height;

        radius = randomBetween(0.7f, 0.8f);
    }

    public void tick() {

        // A coordinate that hit -1 last tick restarts from the bounds' width or height and is then
        // decremented in this same call.
        if (offsetX == -1)
            offsetX = bounds.width;


        if (offsetY == -1)
            offsetY = bounds.height;


        offsetX -= seed.nextInt(2);
        offsetY -= seed.nextInt(2);

        // The fastCos result is scaled by 10 and truncated toward zero, so 0.57 shifts the dot by
        // 5.
        int xDelta = (int) (MathHelper.fastCos(.1f * offsetX) * 10);

        CircleRenderer.drawCircle(offsetX + xDelta, offsetY, radius, 0, 0xFFFFFFFF);
    }

    public float randomBetween(float min, float max) {
        return (float) (min + Math.random() * (max - min));
    }
}
