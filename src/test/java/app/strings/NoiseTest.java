package app.strings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class NoiseTest {

    // Biome, OceanBiome, TerrainGenerator and NoiseTerrainLayer sample one-octave OctaveNoise2D
    // and read the value as lying in [-1, 1].
    @Test
    public void sample2DIsSeededAndStaysInUnitRange() {
        OctaveNoise2D a = new OctaveNoise2D(new Random(1234L), 1);
        OctaveNoise2D b = new OctaveNoise2D(new Random(1234L), 1);
        OctaveNoise2D other = new OctaveNoise2D(new Random(5678L), 1);
        int differ = 0;
        double peak = 0.0;
        for (int i = 0; i < 4000; i++) {
            double x = i * 0.37 - 700.0;
            double z = (i % 97) * 0.61 - 30.0;
            double v = a.sample(x, z);
            assertEquals(v, b.sample(x, z), 0.0);
            assertTrue("value " + v + " at " + x + "," + z, v >= -1.0 && v <= 1.0);
            peak = Math.max(peak, Math.abs(v));
            if (v != other.sample(x, z)) {
                differ++;
            }
        }
        assertTrue(peak > 0.4);
        assertTrue(differ > 3900);
    }

    // TerrainGenerator2's surface fill: entry (column i, row j) sits at j * sizeX + i and holds the
    // octave's value at (pos1 + i, pos2 + j) times the step, scaled by 0.55.
    @Test
    public void fill2DPlacesEachSampleAtItsOffset() {
        OctaveNoise2D noise = new OctaveNoise2D(new Random(99L), 1);
        SimplexNoise same = new SimplexNoise(new Random(99L));
        double[] buffer = noise.fillNoiseWith(new double[4 * 3], 32.0, -48.0, 4, 3, 0.0625, 0.125, 1.0);
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 4; i++) {
                double expected = same.getValue((32.0 + i) * 0.0625 + same.offsetX, (-48.0 + j) * 0.125 + same.offsetY) * 0.55;
                assertEquals("column " + i + " row " + j, expected, buffer[j * 4 + i], 1e-12);
            }
        }
    }

    // TerrainGenerator2/3 read the 3D fill as (x * sizeZ + z) * sizeY + y, each entry sampled at
    // offset + index times scale.
    @Test
    public void fill3DIsSeededAndIndexedXThenZThenY() {
        double[] grid = fill3D(7L, 5, 10, -3, 3, 4, 2);
        assertArrayEquals(grid, fill3D(7L, 5, 10, -3, 3, 4, 2), 0.0);
        assertFalse(Arrays.equals(grid, fill3D(8L, 5, 10, -3, 3, 4, 2)));
        for (int ix = 0; ix < 3; ix++) {
            for (int iz = 0; iz < 2; iz++) {
                double[] column = fill3D(7L, 5 + ix, 10, -3 + iz, 1, 4, 1);
                for (int iy = 0; iy < 4; iy++) {
                    double v = grid[(ix * 2 + iz) * 4 + iy];
                    assertEquals("x " + ix + " y " + iy + " z " + iz, column[iy], v, 1e-9);
                    assertTrue(Math.abs(v) <= 1.0);
                }
            }
        }
    }

    private static double[] fill3D(long seed, int x, int y, int z, int sizeX, int sizeY, int sizeZ) {
        return new OctaveNoise3D(new Random(seed), 1).fillNoise(new double[sizeX * sizeY * sizeZ], x, y, z, sizeX, sizeY, sizeZ, 0.171, 0.43, 0.171);
    }

    // A height of one (TerrainGenerator2's depth noise) samples the x/z plane: the same values as
    // the 3D fill at a y that sits on a lattice plane, laid out as x * sizeZ + z.
    @Test
    public void flatFillMatchesTheVolumeAtLatticeY() {
        PerlinNoise noise = new PerlinNoise(new Random(42L));
        noise.offsetY = 0.0;
        double[] flat = new double[3 * 4];
        noise.fillNoise(flat, 12.3, 0.0, -7.9, 3, 1, 4, 0.37, 1.0, 0.29, 2.0);
        double[] volume = new double[3 * 2 * 4];
        noise.fillNoise(volume, 12.3, 0.0, -7.9, 3, 2, 4, 0.37, 0.5, 0.29, 2.0);
        for (int i = 0; i < flat.length; i++) {
            assertEquals("entry " + i, volume[i * 2], flat[i], 1e-12);
        }
        assertTrue(Math.abs(flat[5]) > 1e-6);
    }

    // TerrainGenerator2/3 and NoiseWorldGenerator fill many-octave noise into buffers that start
    // null and are reused on later chunks: the result is the sum of the octaves the class builds
    // from the shared Random, whatever the buffer held before.
    @Test
    public void multiOctaveFillsStartFromNullOrClearedBufferAndSumTheOctaves() {
        double[] expected = new double[3 * 4 * 2];
        Random rand = new Random(7L);
        double amplitude = 1.0;
        for (int j = 0; j < 3; j++, amplitude /= 2.0) {
            new PerlinNoise(rand).fillNoise(expected, 5 * amplitude * 0.171, 10 * amplitude * 0.43, -3 * amplitude * 0.171, 3, 4, 2, 0.171 * amplitude, 0.43 * amplitude, 0.171 * amplitude, amplitude);
        }
        OctaveNoise3D noise = new OctaveNoise3D(new Random(7L), 3);
        assertArrayEquals(expected, noise.fillNoise(null, 5, 10, -3, 3, 4, 2, 0.171, 0.43, 0.171), 1e-9);
        double[] used = new double[expected.length];
        Arrays.fill(used, 7.0);
        assertArrayEquals(expected, noise.fillNoise(used, 5, 10, -3, 3, 4, 2, 0.171, 0.43, 0.171), 1e-9);

        double[] expected2D = new double[4 * 3];
        rand = new Random(99L);
        for (int j = 0; j < 3; j++) {
            double frequency = Math.pow(0.5, j);
            new SimplexNoise(rand).addNoise(expected2D, 32.0, -48.0, 4, 3, 0.0625 * frequency, 0.125 * frequency, 0.55 / frequency);
        }
        OctaveNoise2D surface = new OctaveNoise2D(new Random(99L), 3);
        assertArrayEquals(expected2D, surface.fillNoiseWith(null, 32.0, -48.0, 4, 3, 0.0625, 0.125, 1.0), 1e-12);
        used = new double[4 * 3];
        Arrays.fill(used, 7.0);
        assertArrayEquals(expected2D, surface.fillNoiseWith(used, 32.0, -48.0, 4, 3, 0.0625, 0.125, 1.0), 1e-12);
    }
}
