/*
 * Implements Resolver2 with fixed answers: it reports ready and closed but not enabled, and
 * returns null for its result, its entries and every direction search. The only state it keeps is
 * the fallback source passed to the constructor.
 */
package app.strings;

import java.util.List;

public class NullResolver implements Resolver2 {

    private FallbackSource source;

    public NullResolver(FallbackSource source) {
        this.source = source;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public ConfigSource2 getResult() {
        return null;
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public List getEntries() {
        return null;
    }

    @Override
    public List findAll(Direction dir) {
        return null;
    }

    @Override
    public FallbackSource getSource() {
        return this.source;
    }

}
