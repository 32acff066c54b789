/*
 * Builds tags in memory, writes them through a DataOutputStream and compares the bytes with
 * layouts assembled by hand in a big-endian ByteBuffer, which matches DataOutputStream's byte
 * order. Beyond the byte layout, it checks that copyTag gives a deep copy, that the typed getters
 * convert other numbers and fall back to empty values, and that merge joins nested compounds key
 * by key.
 */
package app.strings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

// Saving side of the named-tag format; reading needs Budget, whose string table is hidden.
public class NbtTest {

    /**
     * Serialises the tag alone, with nothing before it, so the bytes start at the compound's first
     * entry.
     */
    private static byte[] written(Tag tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        tag.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    // A compound of one entry named "k": type id, UTF key, payload, end byte.
    private static byte[] entry(int id, byte[] payload) {
        // The five extra bytes are the type id (1), the key length as a short (2), the single 'k'
        // (1) and the compound's end byte (1).
        return ByteBuffer.allocate(payload.length + 5).put((byte) id).putShort((short) 1).put((byte) 'k')
                .put(payload).put((byte) 0).array();
    }

    @Test
    public void numericTagsAreWrittenAsIdKeyPayloadEnd() throws IOException {
        // Each row holds a tag, its expected type id and its big-endian payload, for example
        // 0x1234 as 0x12, 0x34.
        Object[][] cases = {
            {new ByteTag((byte) -2), 1, new byte[] {-2}},
            {new ShortTag((short) 0x1234), 2, new byte[] {0x12, 0x34}},
            {new IntTag(0x01020304), 3, new byte[] {1, 2, 3, 4}},
            {new LongTag(-1L), 4, ByteBuffer.allocate(8).putLong(-1L).array()},
            {new FloatTag(1.5F), 5, ByteBuffer.allocate(4).putFloat(1.5F).array()},
            {new DoubleTag(-0.25D), 6, ByteBuffer.allocate(8).putDouble(-0.25D).array()},
        };
        for (Object[] c : cases) {
            CompoundTag compound = new CompoundTag();
            compound.put("k", (Tag) c[0]);
            // The tag's toString labels the assertion, so a failure shows which case broke.
            assertArrayEquals(c[0].toString(), entry((Integer) c[1], (byte[]) c[2]), written(compound));
        }
        // An empty compound writes only its end byte.
        assertArrayEquals(new byte[] {0}, written(new CompoundTag()));
    }

    @Test
    public void arraysAndNestedCompoundsKeepTheirLayout() throws IOException {
        CompoundTag bytes = new CompoundTag();
        bytes.putByteArray("k", new byte[] {9, 8});
        // A byte array's payload is a 4-byte length, here 2, followed by the bytes themselves.
        assertArrayEquals(entry(7, new byte[] {0, 0, 0, 2, 9, 8}), written(bytes));

        CompoundTag inner = new CompoundTag();
        inner.putIntArray("k", new int[] {1, -1});
        CompoundTag outer = new CompoundTag();
        outer.putCompound("k", inner);
        byte[] ints = {0, 0, 0, 2, 0, 0, 0, 1, -1, -1, -1, -1};
        // The outer entry's payload is the whole inner compound with its own end byte; -1 appears
        // as four 0xFF bytes.
        assertArrayEquals(entry(10, entry(11, ints)), written(outer));
    }

    @Test
    public void copyIsEqualAndIndependent() {
        CompoundTag inner = new CompoundTag();
        inner.putIntArray("ints", new int[] {1, 2});
        inner.putByteArray("bytes", new byte[] {3});
        CompoundTag original = new CompoundTag();
        original.putCompound("inner", inner);
        original.putLong("time", 5L);

        CompoundTag copy = original.copyTag();
        assertEquals(original, copy);
        // Writing into the copy's arrays must not reach the original, which shows the arrays were
        // duplicated, not shared.
        copy.getCompound("inner").getIntArray("ints")[0] = 7;
        copy.getCompound("inner").getByteArray("bytes")[0] = 7;
        copy.getCompound("inner").putInt("added", 1);
        assertArrayEquals(new int[] {1, 2}, original.getCompound("inner").getIntArray("ints"));
        assertArrayEquals(new byte[] {3}, original.getCompound("inner").getByteArray("bytes"));
        assertEquals(2, original.getCompound("inner").size());
        // The entry added to the copy makes the two unequal, so equals compares contents.
        assertNotEquals(original, copy);
    }

    @Test
    public void gettersReadAnyNumberAndFallBackOnOtherTypes() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("long", 0x100000002L);
        tag.putDouble("double", -1.5D);
        tag.putCompound("child", new CompoundTag());
        // Only the low 32 bits of 0x100000002 survive, giving 2.
        assertEquals(2, tag.getInt("long"));
        // -1.5 reads as -2, so the getter rounds down instead of truncating toward zero as a plain
        // int cast would.
        assertEquals(-2, tag.getInt("double"));
        // A compound, or a key that is absent, reads as 0 rather than throwing.
        assertEquals(0, tag.getInt("child"));
        assertEquals(0, tag.getInt("missing"));
        assertEquals(0, tag.getByteArray("long").length);
        assertEquals(0, tag.getCompound("long").size());
    }

    @Test
    public void mergeJoinsNestedCompoundsAndCopies() {
        CompoundTag target = new CompoundTag();
        CompoundTag targetChild = new CompoundTag();
        targetChild.putInt("a", 1);
        target.putCompound("child", targetChild);
        CompoundTag source = new CompoundTag();
        CompoundTag sourceChild = new CompoundTag();
        sourceChild.putInt("b", 2);
        source.putCompound("child", sourceChild);
        source.putCompound("other", new CompoundTag());

        // "child" exists on both sides, so its entries are joined, leaving "a" and "b", rather
        // than being replaced.
        target.merge(source);
        assertEquals(1, target.getCompound("child").getInt("a"));
        assertEquals(2, target.getCompound("child").getInt("b"));
        // a compound only the source has is copied, not shared
        source.getCompound("other").putInt("c", 3);
        assertEquals(0, target.getCompound("other").size());
    }
}
