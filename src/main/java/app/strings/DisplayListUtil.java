/*
 * Allocates direct buffers in the native byte order, and int or float views of them sized in
 * elements.
 */
package app.strings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Direct buffers in the native byte order, as GL calls take them.
 */
public class DisplayListUtil {
    public static synchronized ByteBuffer allocateNativeBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    public static IntBuffer createIntBuffer(int capacity) {
        // The shift multiplies by four bytes per element: 16 ints take 64 bytes.
        return allocateNativeBuffer(capacity << 2).asIntBuffer();
    }

    public static FloatBuffer createFloatBuffer(int capacity) {
        return allocateNativeBuffer(capacity << 2).asFloatBuffer();
    }
}
