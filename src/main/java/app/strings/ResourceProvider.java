/*
 * Contract for saving and reading per-player tag data and listing resource names.
 */
package app.strings;

public interface ResourceProvider {
    void save(Player player);

    String[] listResources();

    CompoundTag read(Player player);
}
