/*
 * Resource source backed by the classpath: open loads the named resource relative to this class,
 * exists always answers false, and close does nothing.
 */
package app.strings;

import java.io.InputStream;

public class ClasspathSource implements ResourceSource {

    @Override
    public String getName() {
        return Shaders.CLASSPATH_NAME;
    }

    @Override
    public InputStream open(String name) {
        return ClasspathSource.class.getResourceAsStream(name);
    }

    @Override
    public boolean exists(String name) {
        return (int) ((long) 917837546 ^ 917837546) != 0;
    }

    @Override
    public void close() {
    }
}
