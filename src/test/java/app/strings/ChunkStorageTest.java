/*
 * Tests for the nibble array, chunk sections that keep sky light and block light apart, and the
 * chunk's light lookup. The nibble tests show two 4-bit values per byte, addressed as y<<8 | z<<4
 * | x.
 */
package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Block and light storage of a chunk; the paths that set blocks need Blocks, whose table is hidden.
public class ChunkStorageTest {

    @Test
    public void nibblesShareBytesWithoutClobbering() {
        NibbleArray nibbles = new NibbleArray();
        nibbles.setNibble(0, 0, 0, 15);
        nibbles.setNibble(1, 0, 0, 7);
        nibbles.setNibble(1, 0, 0, 0x1A); // only the low four bits are kept
        nibbles.setNibble(3, 2, 1, 9);
        assertEquals(15, nibbles.getNibble(0, 0, 0));
        // 0x1A keeps only its low four bits, 0xA, which is 10.
        assertEquals(10, nibbles.getNibble(1, 0, 0));
        // Position (3,2,1) maps to index 2<<8 | 1<<4 | 3 = 512 + 16 + 3 = 531, so the arguments
        // are x, y, z with y in the top bits.
        assertEquals(9, nibbles.getNibbleAt(2 << 8 | 1 << 4 | 3));
        // (2,2,1) is index 530, which shares a byte with 531, so this checks that the write at 531
        // left its partner at 0.
        assertEquals(0, nibbles.getNibble(2, 2, 1));
        // the even index sits in the low half of its byte
        assertEquals((byte) 0xAF, nibbles.getData()[0]);
    }

    @Test
    public void loadedNibblesAreReadInPlaceAndWrongLengthsRejected() {
        // 2048 bytes hold 4096 nibbles, one for each position in a 16×16×16 section.
        byte[] saved = new byte[2048];
        saved[2047] = 0x5C;
        NibbleArray nibbles = new NibbleArray(saved);
        // (14,15,15) is index 4094, the even low half of byte 2047, so it reads 0xC = 12.
        // (15,15,15) is index 4095, the high half, so it reads 0x5 = 5.
        assertEquals(12, nibbles.getNibble(14, 15, 15));
        assertEquals(5, nibbles.getNibble(15, 15, 15));
        try {
            new NibbleArray(new byte[2047]);
            throw new AssertionError("a short array was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sectionKeepsSkyAndBlockLightApartAndHasNoSkyWhenAsked() {
        ChunkStorage sky = new ChunkStorage(16, true);
        sky.setSkyLight(4, 5, 6, 13);
        sky.setBlockLight(4, 5, 6, 3);
        assertEquals(13, sky.getSkyLight(4, 5, 6));
        assertEquals(3, sky.getBlockLight(4, 5, 6));

        ChunkStorage dark = new ChunkStorage(0, false);
        // A section made with false has no sky array: the write is dropped, the getter returns
        // null, and the read gives 0.
        dark.setSkyLight(4, 5, 6, 13);
        assertNull(dark.getSkyLight());
        assertEquals(0, dark.getSkyLight(4, 5, 6));
    }

    @Test
    public void chunkLightFallsBackOnHeightmapDefaultsAndReadsSections() {
        // With a null world and no sections, the chunk falls back to fixed values: 15 for SIGNAL
        // and 0 for LIGHT.
        Chunk chunk = new Chunk(null, 0, 0);
        BlockPos pos = new BlockPos(3, 20, 4);
        assertEquals(15, chunk.getLightFor(Heightmap.SIGNAL, pos));
        assertEquals(0, chunk.getLightFor(Heightmap.LIGHT, pos));

        ChunkStorage section = new ChunkStorage(16, true);
        section.setBlockLight(3, 4, 4, 11);
        // Section 1 covers y 16 to 31, so world y 20 is local y 4. That is why
        // setBlockLight(3,4,4) is what pos (3,20,4) reads.
        chunk.getSections()[1] = section;
        assertEquals(11, chunk.getLightFor(Heightmap.LIGHT, pos));
    }
}
