package app.strings;

/**
 * A compound tag as the fill command builds it from text.
 */
public class NbtCompound extends CompoundTag {
}
