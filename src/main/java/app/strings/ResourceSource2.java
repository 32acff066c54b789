/*
 * Describes one resource source: its stream, its name, its enabled state, its root identifier and
 * access to entries inside it by name.
 */
package app.strings;

import java.io.InputStream;

public interface ResourceSource2
{

    public abstract InputStream openStream();

    public abstract String getName();

    public abstract LayerSource openEntry(String s);

    public abstract boolean isEnabled();

    public abstract ResourceIdentifier getRoot();
}
