package app.strings;

/**
 * The list tag that reading and the compound's getters hand out; NbtList holds its behaviour.
 */
public class ListTag extends NbtList {
    public ListTag() {
    }

    /** A list with the elements of the given one. */
    static ListTag of(NbtList list) {
        ListTag result = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            result.add(list.get(i));
        }
        return result;
    }

    public int tagCount() {
        return this.size();
    }

    public CompoundTag getCompoundTagAt(int index) {
        return this.getCompound(index);
    }

    @Override
    public Tag copy() {
        ListTag result = new ListTag();
        for (int i = 0; i < this.size(); i++) {
            result.add(this.get(i).copy());
        }
        return result;
    }
}
