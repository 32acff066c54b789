/*
 * Animated texture whose frame follows a damped angle, measured in turns, that tracks the world's
 * celestial angle. Each tick eases angle toward the target through angularVelocity, maps it onto
 * the frame list, and uploads only when the frame index changes.
 */
package app.strings;

public class SpinDamped extends ConfigSource2
{
    private double angularVelocity;
    private double angle;

    public SpinDamped(String name)
    {
        super(name);
    }

    @Override
    public void tick()
    {
        if (this.frames.isEmpty())
        {
            return;
        }
        else
        {
            GameClient minecraft = GameClient.getInstance();
            double d0 = 0.0D;

            if (minecraft.world != null && minecraft.player != null)
            {
                // The target is 0 with no world or player, and random on each tick outside surface
                // worlds.
                d0 = minecraft.world.getCelestialAngle(1.0F);

                if (!minecraft.world.provider.isSurfaceWorld())
                {
                    d0 = Math.random();
                }
            }

            // Wrapped into the range from -0.5 to 0.5 so the shorter way round is taken; from
            // angle 0.1, a target of 0.9 gives 0.8, then -0.2.
            double d1 = d0 - this.angle;

            while (d1 < -0.5D)
            {
                ++d1;
            }

            while (d1 >= 0.5D)
            {
                --d1;
            }

            d1 = MathHelper.clampDouble(d1, -1.0D, 1.0D);
            this.angularVelocity += d1 * 0.1D;
            this.angularVelocity *= 0.8D;
            this.angle += this.angularVelocity;

            // With angle 0.25 and 4 frames, (1.25 * 4) % 4 gives frame 1.
            int j = (int)((this.angle + 1.0D) * (double)this.frames.size()) % this.frames.size();

            while (j < 0)
            {
                j = (j + this.frames.size()) % this.frames.size();
            }

            if (j == this.frameIndex)
            {
                return;
            }

            this.frameIndex = j;

            // Multi-texture uploads through Camera only; otherwise ImageLoader below does the
            // upload.
            if (Config.isMultiTexture())
            {
                Camera.uploadFrame(this.frames.get(this.frameIndex), this.width, this.height, this.offsetX, this.offsetY, false, false);
                return;
            }

            ImageLoader.downsampleLevels((int[][]) this.frames.get(this.frameIndex), this.width, this.height, this.offsetX, this.offsetY, false, false);
        }
    }
}
