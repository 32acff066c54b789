package app.strings;

/** The name some files give to {@link Blocks}, the block instances. */
public class BlockTypes extends Blocks {
}
