/*
 * Sorts integer indices into a float buffer by how far the centroid of the four vertices starting
 * at each index lies from a fixed point. The constructor fixes the buffer, the point and the
 * vertex stride. compare unboxes both indices and passes them to compareVertices, which reads
 * twelve floats per index, averages them into a centroid and compares squared distances. Reads use
 * absolute gets, so the buffer's position is never moved, but its contents must stay fixed during
 * a sort.
 */
package app.strings;

import java.nio.FloatBuffer;
import java.util.Comparator;

public class VertexCentroidComparator implements Comparator {
    /**
     * Only read with absolute index gets. Each index plus its offsets must lie below the buffer's
     * limit, or get throws IndexOutOfBoundsException.
     */
    private FloatBuffer buffer;
    private float z;
    private float x;
    /**
     * Number of floats between the start of one vertex and the next, used to step to the later
     * vertices of a face.
     */
    private int stride;
    private float y;

    @Override
    public int compare(Object first, Object second) {
        // The raw Comparator receives Objects, so any element that is not an Integer throws
        // ClassCastException, and a null element fails when it is unboxed.
        return this.compareVertices((Integer)first, (Integer)second);
    }

    public VertexCentroidComparator(FloatBuffer buffer, float x, float y, float z, int stride) {
        this.buffer = buffer;
        this.x = x;
        this.y = y;
        this.z = z;
        this.stride = stride;
    }

    /**
     * Orders two four-vertex faces by the distance of their centroids from (x, y, z), farthest first.
     */
    public int compareVertices(Integer first, Integer second) {
        // Each coordinate is made relative to the reference point before averaging, which gives
        // the same centroid offset as averaging first and subtracting afterwards.
        float firstX0 = this.buffer.get(first) - this.x;
        float firstY0 = this.buffer.get(first + (int)(198596933L ^ 198596932L)) - this.y;
        float firstZ0 = this.buffer.get(first + (int)(-70505285L ^ -70505287L)) - this.z;
        float firstX1 = this.buffer.get(first + this.stride + (int)(1541868837L ^ 1541868837L)) - this.x;
        float firstY1 = this.buffer.get(first + this.stride + (int)(2031623967L ^ 2031623966L)) - this.y;
        float firstZ1 = this.buffer.get(first + this.stride + (int)(1554202074L ^ 1554202072L)) - this.z;
        float firstX2 = this.buffer.get(first + this.stride * (int)(-474522752L ^ -474522750L) + (int)(1529729248L ^ 1529729248L)) - this.x;
        float firstY2 = this.buffer.get(first + this.stride * (int)(-781081272L ^ -781081270L) + (int)(-1315373240L ^ -1315373239L)) - this.y;
        float firstZ2 = this.buffer.get(first + this.stride * (int)(368180280L ^ 368180282L) + (int)(-229138250L ^ -229138252L)) - this.z;
        float firstX3 = this.buffer.get(first + this.stride * (int)(-1402136247L ^ -1402136246L) + (int)(597200616L ^ 597200616L)) - this.x;
        float firstY3 = this.buffer.get(first + this.stride * (int)(1766637176L ^ 1766637179L) + (int)(1314024948L ^ 1314024949L)) - this.y;
        float firstZ3 = this.buffer.get(first + this.stride * (int)(-1536852507L ^ -1536852506L) + (int)(706060259L ^ 706060257L)) - this.z;
        float secondX0 = this.buffer.get(second) - this.x;
        float secondY0 = this.buffer.get(second + (int)(-2083878269L ^ -2083878270L)) - this.y;
        float secondZ0 = this.buffer.get(second + (int)(-514628103L ^ -514628101L)) - this.z;
        float secondX1 = this.buffer.get(second + this.stride + (int)(-109950312L ^ -109950312L)) - this.x;
        float secondY1 = this.buffer.get(second + this.stride + (int)(71540912L ^ 71540913L)) - this.y;
        float secondZ1 = this.buffer.get(second + this.stride + (int)(942360195L ^ 942360193L)) - this.z;
        float secondX2 = this.buffer.get(second + this.stride * (int)(182620924L ^ 182620926L) + (int)(943603014L ^ 943603014L)) - this.x;
        float secondY2 = this.buffer.get(second + this.stride * (int)(309161592L ^ 309161594L) + (int)(835475964L ^ 835475965L)) - this.y;
        float secondZ2 = this.buffer.get(second + this.stride * (int)(1432372692L ^ 1432372694L) + (int)(918541533L ^ 918541535L)) - this.z;
        float secondX3 = this.buffer.get(second + this.stride * (int)(2086577685L ^ 2086577686L) + (int)(455877993L ^ 455877993L)) - this.x;
        float secondY3 = this.buffer.get(second + this.stride * (int)(1138523491L ^ 1138523488L) + (int)(1053489801L ^ 1053489800L)) - this.y;
        float secondZ3 = this.buffer.get(second + this.stride * (int)(-380946228L ^ -380946225L) + (int)(1255753269L ^ 1255753271L)) - this.z;
        float firstCenterX = 0.25F * (firstX0 + firstX1 + firstX2 + firstX3);
        float firstCenterY = 0.25F * (firstY0 + firstY1 + firstY2 + firstY3);
        float firstCenterZ = 0.25F * (firstZ0 + firstZ1 + firstZ2 + firstZ3);
        float secondCenterX = 0.25F * (secondX0 + secondX1 + secondX2 + secondX3);
        float secondCenterY = 0.25F * (secondY0 + secondY1 + secondY2 + secondY3);
        float secondCenterZ = 0.25F * (secondZ0 + secondZ1 + secondZ2 + secondZ3);
        // Squared lengths keep the same order as true distances, so no square root is needed. The
        // arguments are swapped so that the larger distance sorts first: squared distances of 4
        // for first and 9 for second give Float.compare(9, 4) = 1, which places second ahead.
        // Float.compare treats NaN as the largest value, so a NaN distance sorts first.
        return Float.compare(secondCenterX * secondCenterX + secondCenterY * secondCenterY + secondCenterZ * secondCenterZ, firstCenterX * firstCenterX + firstCenterY * firstCenterY + firstCenterZ * firstCenterZ);
    }
}
