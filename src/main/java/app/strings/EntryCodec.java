package app.strings;

/** Told by the scoreboard when it changed, so that what keeps it saves it again. */
public interface EntryCodec {
    void flush();
}
