/*
 * Builds a stack of simplex noise generators and sums their output over a 2D grid or at a single
 * point. The constructor draws every generator from one Random in index order, so the same seed
 * and octave count rebuild the same octaves. fillNoise clears or allocates the grid, then lets
 * each octave write into it with its own step and amplitude. fillNoiseWith fixes the frequency
 * multiplier at 0.5, and sample evaluates one point with halving scales.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class OctaveNoise2D extends Decorator2
{
    /**
     * One generator per octave, indexed like the octave loops; its length equals octaveCount.
     */
    private SimplexNoise[] generators;
    private int octaveCount;
    
    
	public double[] fillNoise(double[] buffer, final double pos1, final double pos2, final int sizeX, final int sizeZ, final double deltaX, final double deltaZ, final double amp, final double freq) {
        // A null or too short buffer is replaced by a new sizeX*sizeZ array. A larger buffer is
        // kept and zeroed over its full length, so cells past sizeX*sizeZ stay 0.0.
        if (buffer == null || buffer.length < sizeX * sizeZ) {
            buffer = new double[sizeX * sizeZ];
        }
        else {
            for (int i = (int) (2044053375L ^ 2044053375); i < buffer.length; ++i) {
                buffer[i] = 0.0;
            }
        }
        double frequency = 1.0;
        double amplitude = 1.0;
        // Octave j gets steps scaled by amp^j*freq^j and a last argument of 0.55/freq^j. With
        // amp=2 and freq=0.5, octave 1 uses deltaX*1 and 1.1.
        for (int j = (int) (1393045580L ^ 1393045580); j < this.octaveCount; ++j) {
            this.generators[j].addNoise(buffer, pos1, pos2, sizeX, sizeZ, deltaX * amplitude * frequency, deltaZ * amplitude * frequency, 0.55 / frequency);
            amplitude *= amp;
            frequency *= freq;
        }
        return buffer;
    }

	/**
	 * Octave i is sampled at coordinates times 1/2^i and its value is multiplied by 2^i, so the
	 * third octave counts fourfold. Zero octaves give 0.0.
	 */
	public double sample(final double x, final double z) {
        double total = 0.0;
        double scale = 1.0;
        for (int i = (int) (-1119000765L ^ -1119000765); i < this.octaveCount; ++i) {
            total += this.generators[i].getValue(x * scale, z * scale) / scale;
            scale /= 2.0;
        }
        return total;
    }

    /**
     * Fixes freq at 0.5, so the octave frequencies run 1, 0.5, 0.25 and so on.
     */
    public double[] fillNoiseWith(double[] buffer, final double pos1, final double pos2, final int sizeX, final int sizeZ, final double deltaX, final double deltaZ, final double amp) {
        return this.fillNoise(buffer, pos1, pos2, sizeX, sizeZ, deltaX, deltaZ, amp, 0.5);
    }

    /**
     * Generators are drawn from rand in order, so octave 0 always takes the first draws. A
     * negative count throws at array creation.
     */
    public OctaveNoise2D(final Random rand, final int octaveCount) {
        super();
        this.octaveCount = octaveCount;
        this.generators = new SimplexNoise[octaveCount];
        for (int i = (int) (-1940560319L ^ -1940560319); i < octaveCount; ++i) {
            this.generators[i] = new SimplexNoise(rand);
        }
    }
    static {
        final long key = Bootstrap3.create(0xed7ffb2fc2c86fb8L ^ 0x651deed5facb60fbL, 0x8158463e8fb800cdL ^ 0x3c71e57af7ca8401L, MethodHandles.lookup().lookupClass()).scale(0xdb3908cc8542e2ffL ^ 0xdb39e0e0a65840bdL);
    }
}
