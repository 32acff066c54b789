/*
 * Resource source rooted at a directory on disk. Names are resolved as files under root. open
 * returns a buffered stream, or null when the file is missing or cannot be opened, and exists
 * checks for a directory. getName reports the directory's own name.
 */
package app.strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;

public class DirectorySource implements ResourceSource {

    private static long key;
    protected File root;

    static {
        key = Bootstrap3.create(0xbbf8734210ba8e23L ^ 0x33c33553ea1edacaL, 0x39f37c0a859d9babL ^ 0x74b2d734e3275da5L, MethodHandles.lookup().lookupClass()).scale(0xbcdc7b01bf6e07d1L ^ 0xbcdc01a1955c5e94L);
    }

    @Override
    public InputStream open(String name) {
        long lKey = key ^ (0x393fb8a378f1f292L ^ 0x393fc7057e98a200L);
        try {
            name = KeyResolver.replace(name, "/", "/");
            File f = new File(root, name);
            // Returns null rather than throwing for a missing or unreadable file, so callers must
            // null-check the stream.
            return f.exists() ? new BufferedInputStream(new FileInputStream(f)) : null;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void close() {
    }

    /**
     * Only the File is kept; main_name is not stored.
     */
    public DirectorySource(String main_name, File source) {
        root = source;
    }

    @Override
    public boolean exists(String name) {
        try {
            long lKey = key ^ (0x63e75c20b58c5ddL ^ 0x63e65b771dfc2a5L);
            int flag = Flags.value();
            // The leading path separator is dropped before resolving against the root
            File f = new File(root, name.substring((int) ((long) 1974774649 ^ 1974774648)));
            // isDirectory is false for a path that does not exist, so both branches give the same
            // answer.
            return flag == 0 ? f.isDirectory() : f.exists() && f.isDirectory();
        } catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public String getName() {
        return root.getName();
    }
}
