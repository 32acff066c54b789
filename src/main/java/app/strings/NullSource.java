/*
 * Empty resource source: open always returns null, exists always answers false, close does nothing
 * and getName reports Shaders.NULL_NAME.
 */
package app.strings;

import java.io.InputStream;

public class NullSource implements ResourceSource {

    @Override
    public InputStream open(String name) {
        return null;
    }

    @Override
    public boolean exists(String name) {
        return (int) ((long) -1990572328 ^ -1990572328) != 0;
    }

    @Override
    public String getName() {
        return Shaders.NULL_NAME;
    }

    @Override
    public void close() {
    }
}
