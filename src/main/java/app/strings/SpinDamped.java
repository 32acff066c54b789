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
        int flag = Flags.stateFlag();

        if (this.frames.isEmpty())
        {
            return;
        }
        else
        {
            GameClient minecraft = GameClient.getInstance();
            double d1;

            if (flag == 0)
            {
                // in this mode the angle is taken as is, without null checks
                d1 = minecraft.world.getCelestialAngle(1.0F);
            }
            else
            {
                double d0 = 0.0D;

                if (minecraft.world != null && minecraft.player != null)
                {
                    d0 = minecraft.world.getCelestialAngle(1.0F);

                    if (!minecraft.world.provider.isSurfaceWorld())
                    {
                        d0 = Math.random();
                    }
                }

                d1 = d0 - this.angle;
            }

            // with flag == 0 only one wrap step is taken and the update is skipped
            boolean skipUpdate = false;

            while (d1 < -0.5D && !skipUpdate)
            {
                ++d1;
                skipUpdate = flag == 0;
            }

            while (d1 >= 0.5D && !skipUpdate)
            {
                --d1;
                skipUpdate = flag == 0;
            }

            if (!skipUpdate)
            {
                d1 = MathHelper.clampDouble(d1, -1.0D, 1.0D);
                this.angularVelocity += d1 * 0.1D;
                this.angularVelocity *= 0.8D;
                this.angle += this.angularVelocity;
            }

            int j = (int)((this.angle + 1.0D) * (double)this.frames.size()) % this.frames.size();

            while (j < 0)
            {
                j = (j + this.frames.size()) % this.frames.size();

                if (flag == 0)
                {
                    return;
                }
            }

            if (flag != 0)
            {
                if (j == this.frameIndex)
                {
                    return;
                }

                this.frameIndex = j;

                if (Config.isMultiTexture())
                {
                    Camera.uploadFrame(this.frames.get(this.frameIndex), this.width, this.height, this.offsetX, this.offsetY, false, false);
                    return;
                }
            }
            else if (j != 0)
            {
                Camera.uploadFrame(this.frames.get(this.frameIndex), this.width, this.height, this.offsetX, this.offsetY, false, false);
            }

            ImageLoader.downsampleLevels((int[][]) this.frames.get(this.frameIndex), this.width, this.height, this.offsetX, this.offsetY, false, false);
        }
    }
}
