/*
 * Sums octaves of Perlin noise into a flat buffer laid out over a 3D grid, with one generator per
 * octave drawn in order from one Random. fillNoise reuses or allocates the buffer, then gives each
 * octave coordinates and scales multiplied by an amplitude that halves per octave. Before each
 * call, the X and Z start positions are wrapped to stay within 2^24. The sample method forwards to
 * fillNoise with constant Y arguments.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class OctaveNoise3D extends Decorator2
{
    private PerlinNoise[] generators;
    private int octaveCount;

    /**
     * Forwards offsetZ, sizeZ and scaleZ to the Z slots of fillNoise and puts fixed constants in
     * the Y offset and Y size slots, with a Y scale of 1.0.
     */
    public double[] sample(final double[] buffer, final int offsetX, final int offsetZ, final int sizeX, final int sizeZ, final double scaleX, final double scaleZ, final double ignoredScale) {
        return this.fillNoise(buffer, offsetX, (int) (-311031334L ^ -311031344), offsetZ, sizeX, (int) (969806428L ^ 969806429), sizeZ, scaleX, 1.0, scaleZ);
    }

    /**
     * As in the 2D class, the generators come from rand in order, and a negative count throws at
     * array creation.
     */
    public OctaveNoise3D(final Random rand, final int octaveCount) {
        super();
        this.octaveCount = octaveCount;
        this.generators = new PerlinNoise[octaveCount];
        for (int i = (int) (1861384607L ^ 1861384607); i < octaveCount; ++i) {
            this.generators[i] = new PerlinNoise(rand);
        }
    }

    public double[] fillNoise(double[] buffer, final int offsetX, final int offsetY, final int offsetZ, final int sizeX, final int sizeY, final int sizeZ, final double scaleX, final double scaleY, final double scaleZ) {
        // Only a null buffer gets a new sizeX*sizeY*sizeZ array. Any other buffer is reused and
        // zeroed over its whole length, whatever its size.
        if (buffer == null) {
            buffer = new double[sizeX * sizeY * sizeZ];
        }
        else {
            for (int i = (int) (710028925L ^ 710028925); i < buffer.length; ++i) {
                buffer[i] = 0.0;
            }
        }
        // The halving amplitude shrinks both the start coordinates and the scales, and it is
        // passed as the generator's last argument, so octave 2 uses 0.25.
        double amplitude = 1.0;
        for (int j = (int) (-1131330657L ^ -1131330657); j < this.octaveCount; ++j) {
            final double coordX = offsetX * amplitude * scaleX;
            final double coordY = offsetY * amplitude * scaleY;
            final double coordZ = offsetZ * amplitude * scaleZ;
            // X and Z are split into a floor and a fraction, and the floor is reduced modulo 2^24.
            // Java's % keeps the dividend's sign, so -3.5 gives floor -4, wrap -4 and fraction
            // 0.5, passing -3.5 unchanged, while 16777217.25 passes 1.25. Y is not wrapped.
            final long floorX = MathHelper.floorLong(coordX);
            final long floorZ = MathHelper.floorLong(coordZ);
            final double fracX = coordX - floorX;
            final double fracZ = coordZ - floorZ;
            final long wrapX = floorX % 16777216L;
            final long wrapZ = floorZ % 16777216L;
            this.generators[j].fillNoise(buffer, fracX + wrapX, coordY, fracZ + wrapZ, sizeX, sizeY, sizeZ, scaleX * amplitude, scaleY * amplitude, scaleZ * amplitude, amplitude);
            amplitude /= 2.0;
        }
        return buffer;
    }
    static {
        final long key = Bootstrap3.create(0x27b8020b39bf340fL ^ 0x835f5341146f7c89L, 0xdbfbe66c321cc87eL ^ 0x7bbbabef27293078L, MethodHandles.lookup().lookupClass()).scale(0xd01bf696d87ece51L ^ 0xd01bc3c76108fc6eL);
    }
}
