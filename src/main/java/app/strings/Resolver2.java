/*
 * Lists what a resolver answers: its source, state flags, result, entries and per-direction
 * matches.
 */
package app.strings;

import java.util.List;

public interface Resolver2 {

    FallbackSource getSource();

    boolean isReady();

    ConfigSource2 getResult();

    boolean isClosed();

    boolean isEnabled();

    List getEntries();

    List findAll(Direction dir);

}
