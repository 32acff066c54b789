/*
 * Holds named child tags in one map and reads and writes them in the tag binary format. write
 * emits each entry as a type byte, a name and a payload and ends with a zero byte; read consumes
 * the same layout until that zero byte, recursing into child tags with a growing depth and one
 * shared size budget. The typed put methods wrap a value in its tag class before storing it. The
 * typed getters check the stored type id first and answer a default instead of failing. The array,
 * compound and list getters are the exception: when the type id fits but the class does not, they
 * raise a crash report.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * A tag that maps names to tags. The getters answer a default value when the name is missing or
 * holds another type; a tag whose class does not fit its id raises a crash report.
 */
public class CompoundTag extends Tag {
    /**
     * A hash map, so write and toString walk the entries in hash order, not in the order they were
     * put.
     */
    private Map<String, Tag> tagMap = Maps.newHashMap();

    /**
     * Hands out the live map itself, so whatever the caller adds or removes changes this compound.
     */
    static Map<String, Tag> entriesOf(CompoundTag compound) {
        return compound.tagMap;
    }

    @Override
    void write(DataOutput out) throws IOException {
        // Each entry becomes its type id byte, then, for any id other than 0, its name in modified
        // UTF-8 followed by the tag's own payload.
        for (Map.Entry<String, Tag> entry : this.tagMap.entrySet()) {
            Tag tag = entry.getValue();
            out.writeByte(tag.getId2());
            if (tag.getId2() != 0) {
                out.writeUTF(entry.getKey());
                tag.write(out);
            }
        }
        // The closing 0 byte is the end marker that read's loop stops on; without it a reader
        // would run on into whatever data follows.
        out.writeByte(0);
    }

    @Override
    void read(DataInput in, int depth, Budget budget) throws IOException {
        // Caps the nesting, so a deeply nested input ends in this exception rather than in
        // unbounded recursion.
        if (depth > 512) {
            throw new RuntimeException("NBT data nested deeper than 512 levels");
        }
        // Each compound costs 384 of the budget up front and each key costs 224 plus 16 per
        // character, so a key of 3 characters costs 272. The charges of every child add up in the
        // one budget that is passed down.
        budget.charge(384L);
        // Reading replaces whatever the compound held before.
        this.tagMap.clear();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = in.readUTF();
            budget.charge(224L + 16L * key.length());
            Tag tag = Tag.tagOfType(id);
            // An id that Tag.tagOfType does not know stops the read with an IOException.
            if (tag == null) {
                throw new IOException("Unknown tag type " + id);
            }
            // Children are read one level deeper, so the depth check counts the path from the
            // outermost compound.
            tag.read(in, depth + 1, budget);
            // With a repeated name the later tag replaces the earlier one and costs a further 288.
            if (this.tagMap.put(key, tag) != null) {
                budget.charge(288L);
            }
        }
    }

    /**
     * The key set is the map's live view: removing a name from it removes the entry as well, and
     * the same holds for getKeySet and keySet.
     */
    public Set<String> keys() {
        return this.tagMap.keySet();
    }

    public Set<String> getKeySet() {
        return this.tagMap.keySet();
    }

    public Set<String> keySet() {
        return this.tagMap.keySet();
    }

    @Override
    public byte getId2() {
        // 10 is the compound's type id, the one that hasKey(key, 10) and getCompound test for.
        return 10;
    }

    /**
     * Replaces any tag already stored under the name; the typed put and set methods below do the
     * same after wrapping the value.
     */
    public void put(String key, Tag value) {
        this.tagMap.put(key, value);
    }

    public void setTag(String key, Tag value) {
        this.put(key, value);
    }

    public void putCompound(String key, CompoundTag value) {
        this.put(key, value);
    }

    public void putByte(String key, byte value) {
        this.tagMap.put(key, new ByteTag(value));
    }

    public void setByte(String key, byte value) {
        this.putByte(key, value);
    }

    public void putShort(String key, short value) {
        this.tagMap.put(key, new ShortTag(value));
    }

    public void setShort(String key, short value) {
        this.putShort(key, value);
    }

    public void putInt(String key, int value) {
        this.tagMap.put(key, new IntTag(value));
    }

    public void setInt(String key, int value) {
        this.putInt(key, value);
    }

    public void setInteger(String key, int value) {
        this.putInt(key, value);
    }

    public void putLong(String key, long value) {
        this.tagMap.put(key, new LongTag(value));
    }

    public void setLong(String key, long value) {
        this.putLong(key, value);
    }

    public void putFloat(String key, float value) {
        this.tagMap.put(key, new FloatTag(value));
    }

    public void setFloat(String key, float value) {
        this.putFloat(key, value);
    }

    public void putDouble(String key, double value) {
        this.tagMap.put(key, new DoubleTag(value));
    }

    public void setDouble(String key, double value) {
        this.putDouble(key, value);
    }

    public void putString(String key, String value) {
        this.tagMap.put(key, new StringTag(value));
    }

    public void setString(String key, String value) {
        this.putString(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        this.tagMap.put(key, new ByteArrayTag(value));
    }

    public void setByteArray(String key, byte[] value) {
        this.putByteArray(key, value);
    }

    public void putIntArray(String key, int[] value) {
        this.tagMap.put(key, new IntArrayTag(value));
    }

    public void setIntArray(String key, int[] value) {
        this.putIntArray(key, value);
    }

    /**
     * Stored as a byte tag of 1 or 0, so it reads back through getBoolean or getByte and passes
     * hasKey(key, 99).
     */
    public void putBoolean(String key, boolean value) {
        this.putByte(key, (byte) (value ? 1 : 0));
    }

    public void setBoolean(String key, boolean value) {
        this.putBoolean(key, value);
    }

    public void set(String key, Tag value) {
        this.put(key, value);
    }

    public void set(String key, String value) {
        this.putString(key, value);
    }

    public void set(String key, byte value) {
        this.putByte(key, value);
    }

    public void set(String key, boolean value) {
        this.putBoolean(key, value);
    }

    public void set(String key, int value) {
        this.putInt(key, value);
    }

    public void set(String key, float value) {
        this.putFloat(key, value);
    }

    public void writeShort(String key, short value) {
        this.putShort(key, value);
    }

    public void writeDouble(String key, double value) {
        this.putDouble(key, value);
    }

    public void setChild(String key, CompoundTag value) {
        this.put(key, value);
    }

    /**
     * Answers null for a missing name, unlike the typed getters below.
     */
    public Tag get(String key) {
        return this.tagMap.get(key);
    }

    public Tag getTag(String key) {
        return this.get(key);
    }

    /** The type id of the named tag, 0 when it is missing. */
    public byte getTypeId(String key) {
        Tag tag = this.tagMap.get(key);
        return tag != null ? tag.getId2() : 0;
    }

    public boolean hasKey(String key) {
        return this.tagMap.containsKey(key);
    }

    public boolean contains(String key) {
        return this.hasKey(key);
    }

    public boolean exists(String key) {
        return this.hasKey(key);
    }

    /** Whether the named tag has the given type; 99 stands for any number. */
    public boolean hasKey(String key, int type) {
        // With type 99, any id from 1 to 6 passes: a tag with id 3 passes hasKey(key, 99), a tag
        // with id 8 does not, and a missing key (id 0) passes neither.
        byte id = this.getTypeId(key);
        if (id == type) {
            return true;
        }
        if (type != 99) {
            return false;
        }
        return id >= 1 && id <= 6;
    }

    public boolean hasKeyOfType(String key, int type) {
        return this.hasKey(key, type);
    }

    public boolean hasTagOfType(String key, int type) {
        return this.hasKey(key, type);
    }

    public boolean hasType(String key, int type) {
        return this.hasKey(key, type);
    }

    public boolean contains(String key, int type) {
        return this.hasKey(key, type);
    }

    public byte getByte(String key) {
        try {
            // Any numeric tag is accepted and converted through NumericTag, so a number stored
            // under one width can be read as another. A missing or non-numeric entry gives 0, and
            // the catch also gives 0 for an id from 1 to 6 on a class that is not a NumericTag.
            return !this.hasKey(key, 99) ? 0 : ((NumericTag) this.tagMap.get(key)).getByte();
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public short getShort(String key) {
        try {
            return !this.hasKey(key, 99) ? 0 : ((NumericTag) this.tagMap.get(key)).getShort();
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public int getInt(String key) {
        try {
            return !this.hasKey(key, 99) ? 0 : ((NumericTag) this.tagMap.get(key)).getInt();
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public int getInteger(String key) {
        return this.getInt(key);
    }

    public long getLong(String key) {
        try {
            return !this.hasKey(key, 99) ? 0L : ((NumericTag) this.tagMap.get(key)).getLong();
        } catch (ClassCastException e) {
            return 0L;
        }
    }

    public float getFloat(String key) {
        try {
            return !this.hasKey(key, 99) ? 0.0F : ((NumericTag) this.tagMap.get(key)).getFloat();
        } catch (ClassCastException e) {
            return 0.0F;
        }
    }

    public double getDouble(String key) {
        try {
            return !this.hasKey(key, 99) ? 0.0D : ((NumericTag) this.tagMap.get(key)).getDouble();
        } catch (ClassCastException e) {
            return 0.0D;
        }
    }

    public String getString(String key) {
        try {
            // Only a tag of id 8 is read; any other type, or a missing name, gives "".
            return !this.hasKey(key, 8) ? "" : this.tagMap.get(key).toDisplayString();
        } catch (ClassCastException e) {
            return "";
        }
    }

    public byte[] getByteArray(String key) {
        try {
            // A missing or differently typed entry gives a new empty array, not null. An id of 7
            // on a class that is not a ByteArrayTag becomes a crash report rather than a default.
            return !this.hasKey(key, 7) ? new byte[0] : ((ByteArrayTag) this.tagMap.get(key)).getData();
        } catch (ClassCastException e) {
            throw new ReportedException(this.createCrashReport(key, 7, e));
        }
    }

    public int[] getIntArray(String key) {
        try {
            return !this.hasKey(key, 11) ? new int[0] : ((IntArrayTag) this.tagMap.get(key)).getValues();
        } catch (ClassCastException e) {
            throw new ReportedException(this.createCrashReport(key, 11, e));
        }
    }

    public CompoundTag getCompound(String key) {
        try {
            // A missing compound gives a new one that is not stored here, so putting into the
            // result leaves this compound unchanged; store it with put to keep it.
            return !this.hasKey(key, 10) ? new CompoundTag() : (CompoundTag) this.tagMap.get(key);
        } catch (ClassCastException e) {
            throw new ReportedException(this.createCrashReport(key, 10, e));
        }
    }

    public CompoundTag getCompoundTag(String key) {
        return this.getCompound(key);
    }

    /**
     * The named list when its elements have the given type (or it is empty), else a new empty list.
     * A list built elsewhere as a plain NbtList is replaced by an equal ListTag in this compound.
     */
    public ListTag getList(String key, int type) {
        try {
            // Anything but a list, a missing name included, gives a new empty list that is not
            // stored.
            if (this.getTypeId(key) != 9) {
                return new ListTag();
            }
            NbtList stored = (NbtList) this.tagMap.get(key);
            ListTag list;
            if (stored instanceof ListTag) {
                list = (ListTag) stored;
            } else {
                // Converts once and stores the result, so later calls get the ListTag directly and
                // changes made to it stay in this compound.
                list = ListTag.of(stored);
                this.tagMap.put(key, list);
            }
            // An empty list is returned whatever type was asked for. A non-empty one with other
            // elements gives a new, unstored empty list: asking for type 10 from a list of type 8
            // yields an empty list.
            return list.size() > 0 && list.getElementType() != type ? new ListTag() : list;
        } catch (ClassCastException e) {
            throw new ReportedException(this.createCrashReport(key, 9, e));
        }
    }

    public ListTag getTagList(String key, int type) {
        return this.getList(key, type);
    }

    public CompoundTag getChild(String key) {
        return this.getCompound(key);
    }

    public int readInt(String key) {
        return this.getInt(key);
    }

    public double readDouble(String key) {
        return this.getDouble(key);
    }

    public boolean getBoolean(String key) {
        // A missing or non-numeric entry reads as false.
        return this.getByte(key) != 0;
    }

    public void remove(String key) {
        this.tagMap.remove(key);
    }

    public void removeTag(String key) {
        this.remove(key);
    }

    /** Drops the named entry; the fill command strips the position keys so before comparing two block entities. */
    public void appendString(String key) {
        this.remove(key);
    }

    public int size() {
        return this.tagMap.size();
    }

    public boolean isEmpty() {
        return this.tagMap.isEmpty();
    }

    @Override
    public boolean isEnd() {
        return this.tagMap.isEmpty();
    }

    /** Copies every tag of other into this one; compounds present on both sides are merged in depth. */
    public void merge(CompoundTag other) {
        // Example: this {a:{x:1}} merged with {a:{y:2},b:5} becomes {a:{x:1,y:2},b:5}.
        for (String key : other.tagMap.keySet()) {
            Tag tag = other.tagMap.get(key);
            // The merge recurses only when both sides hold a compound; getCompound then returns
            // the stored one, so it is changed in place. Otherwise a copy of other's tag replaces
            // whatever this compound held, whatever its type.
            if (tag.getId2() == 10 && this.hasKey(key, 10)) {
                this.getCompound(key).merge((CompoundTag) tag);
            } else {
                this.put(key, tag.copy());
            }
        }
    }

    /**
     * Builds the report for a tag whose type id matched but whose class did not; it records the
     * key and the expected type id under the labels below.
     */
    private CrashReport createCrashReport(String key, int expectedType, ClassCastException cause) {
        CrashReport report = CrashReport.fromThrowable(cause, "Reading a compound tag");
        CrashReportCategory category = report.addCategory("Tag of the wrong type", 1);
        category.recordCall("Tag type found", new CompoundTag$1(this, key));
        category.recordCall("Tag type expected", new CompoundTag$2(this, expectedType));
        category.addEntry("Tag name", key);
        return report;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<String, Tag> entry : this.tagMap.entrySet()) {
            // A length of 1 means only the opening brace is written, so commas go only between
            // entries, as in {a:1,b:2}.
            if (builder.length() != 1) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return builder.append('}').toString();
    }

    @Override
    public Tag copy() {
        CompoundTag copy = new CompoundTag();
        // Each value goes through its own copy, so nested compounds are copied all the way down
        // rather than shared.
        for (Map.Entry<String, Tag> entry : this.tagMap.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    public CompoundTag copyTag() {
        return (CompoundTag) this.copy();
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the base check passes and both maps hold equal tags under the same names;
        // hashCode mixes in the same map, so equal compounds hash alike.
        return super.equals(o) && this.tagMap.equals(((CompoundTag) o).tagMap);
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ this.tagMap.hashCode();
    }
}
