/*
 * Callback that is handed a ChunkArray.
 */
package app.strings;

public interface ContainerCallback {
   void handle(ChunkArray array);
}
