package app.strings;

/** The name some files give to {@link WorldAccess}, the read side of a world. */
public interface IBlockAccess extends WorldAccess {
}
