package app.strings;

/** The name some files give to a log, {@link CarpetBlock2}, whose axis property they read. */
public abstract class Direction3 extends CarpetBlock2 {
}
