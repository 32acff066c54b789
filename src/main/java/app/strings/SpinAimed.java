/*
 * Animated texture that turns a damped rotation angle into a frame index, aiming at the world
 * spawn point as seen from a position and yaw. tick reads the client world and player and calls
 * applyAim with them, or with a null world when either is missing. applyAim sets or eases angle
 * through angularVelocity, maps the angle to a frame, and uploads it through Camera or
 * ImageLoader. A nonzero Flags.modeFlag value changes how the angle is set, wrapped and uploaded.
 */
package app.strings;

public class SpinAimed extends ConfigSource2
{
    public double angularVelocity;
    public double angle;
    /**
     * Static, so it holds the name from the most recently constructed instance.
     */
    public static String lastLabel;

    public SpinAimed(String name)
    {
        super(name);
        lastLabel = name;
    }

    public void applyAim(World world, double x, double z, double yaw, boolean skipAim, boolean snap)
    {
        int flag = Flags.modeFlag();

        if (this.frames.isEmpty())
        {
            return;
        }
        else
        {
            double d0 = 0.0D;
            boolean setAngle;

            // With a nonzero flag, the target stays 0 and skipAim alone decides whether angle is
            // set directly.
            if (world != null && flag != 0)
            {
                setAngle = skipAim;
            }
            else
            {
                if (world != null && !skipAim)
                {
                    BlockPos blockpos = world.getSpawnPoint();
                    double d1 = (double)blockpos.getX() - x;
                    double d2 = (double)blockpos.getZ() - z;
                    // Yaw is shifted by 90 degrees into radians and subtracted from the direction
                    // to spawn. For example, yaw 90 with spawn straight along +x gives -(0 - 0) =
                    // 0.
                    d0 = yaw % 360.0D;
                    d0 = (d0 - 90.0D) * Math.PI / 180.0D;
                    double d3 = Math.atan2(d2, d1);
                    d0 = -(d0 - d3);

                    if (!world.provider.isSurfaceWorld())
                    {
                        // Outside surface worlds the target is random on each call, so the frame
                        // wanders.
                        d0 = Math.random() * Math.PI * 2.0D;
                    }
                }

                setAngle = snap;
            }

            if (setAngle)
            {
                this.angle = d0;
            }

            // Easing runs when the angle was not set directly; with a nonzero flag it runs even
            // then.
            if (!setAngle || flag != 0)
            {
                // Wraps the difference into the range from -pi to pi so the shorter turn is taken;
                // for example, 4 becomes about -2.28.
                double d4 = d0 - this.angle;
                // with flag != 0 only one wrap step is taken and the velocity update is skipped
                boolean skipUpdate = false;

                while (d4 < -Math.PI && !skipUpdate)
                {
                    d4 += (Math.PI * 2D);
                    skipUpdate = flag != 0;
                }

                while (d4 >= Math.PI && !skipUpdate)
                {
                    d4 -= (Math.PI * 2D);
                    skipUpdate = flag != 0;
                }

                if (!skipUpdate)
                {
                    // The clamped difference adds a tenth to the velocity, and the velocity then
                    // keeps 80 percent; from rest, a difference of 0.5 gives 0.05, then 0.04.
                    d4 = MathHelper.clampDouble(d4, -1.0D, 1.0D);
                    this.angularVelocity += d4 * 0.1D;
                    this.angularVelocity *= 0.8D;
                }

                this.angle += this.angularVelocity;
            }

            // One full turn spans the frame list. With angle pi/2 and 8 frames, (0.25 + 1) * 8 =
            // 10, and 10 % 8 gives frame 2.
            int j = (int)((this.angle / (Math.PI * 2D) + 1.0D) * (double)this.frames.size()) % this.frames.size();

            // Java's % keeps the sign of the left operand, so one added size brings j into range;
            // in flag mode a negative j ends the call with no upload.
            while (j < 0)
            {
                j = (j + this.frames.size()) % this.frames.size();

                if (flag != 0)
                {
                    return;
                }
            }

            // In default mode an unchanged index means no upload; with multi-texture on, only
            // Camera uploads the frame.
            if (flag == 0)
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

    @Override
    public void tick()
    {
        GameClient minecraft = GameClient.getInstance();

        if (minecraft.world != null && minecraft.player != null)
        {
            this.applyAim(minecraft.world, minecraft.player.posX, minecraft.player.posZ, minecraft.player.yaw, false, false);
        }
        else
        {
            // With no world or player, skipAim is true and snap false, so the angle eases toward a
            // target of 0.
            this.applyAim((World)null, 0.0D, 0.0D, 0.0D, true, false);
        }
    }
}
