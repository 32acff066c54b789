/*
 * Adds tangent-space data and a packed per-vertex tag to vertex data being assembled in a
 * BufferBuilder, and binds the extra attributes when drawing. readHeader caches the vertex layout
 * (stride and attribute offsets) on the MeshBatch that initBatch attaches as buffer.hooks.
 * computeTangents reads four vertices' positions and texture coordinates through that layout and
 * writes back a packed normal, a packed tangent with handedness and an averaged texture
 * coordinate. processBatch, processPrevious and storeEntry decide when a group of vertices is
 * ready and call computeTangents on it. A small stack of packed longs, filled by pushPacked and
 * emptied by pop or popFlag, supplies the value that storeEntry and unpackIndices copy into vertex
 * or index data.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Per-buffer state reached through buffer.hooks; most static methods below dereference hooks, so
 * initBatch must run on a buffer before they are used.
 */
public class MeshBatch {
    /**
     * Slot, relative to a vertex start in the int view, where computeTangents writes the packed
     * normal; set by readHeader.
     */
    int offsetA;
    /**
     * Slot of the first texture coordinate within a vertex in the float view; the second
     * coordinate is read a fixed number of slots after it.
     */
    int offsetB;
    /**
     * Vertex size in buffer index units, so vertex k of a group starting at index sits at index +
     * k * stride; set by readHeader.
     */
    int stride;
    /**
     * Index of the newest stack entry; push increments before storing, so stack[stackTop] is
     * always the value storeEntry and unpackIndices copy.
     */
    int stackTop;
    boolean hasOffset;
    /**
     * Mirrors hasOffset; readHeader sets both from the same format query.
     */
    boolean hasOffsetCopy;
    /**
     * Whether the format has the attribute looked up by index in readHeader; when false, offsetB
     * falls back to a fixed default.
     */
    boolean hasFlag;
    boolean auxFlag;
    /**
     * Fixed-size storage for pushed entries; push does no bound check, so nesting deeper than the
     * array allows throws ArrayIndexOutOfBoundsException.
     */
    long[] stack = new long[(int) ((long) -1170388733 ^ -1170388727)];
    int auxOffset;
    private static final long macs = Bootstrap3.create(0xd359dc92a4b75a08L ^ 0xc0c636ad9a9eb763L, 0xb4e8efa39cb599aL ^ 0x178f06bc6682777cL, MethodHandles.lookup().lookupClass()).scale(0x1e86ab258ba329dfL ^ 0x1e8621dee092cf1eL);
    private static boolean assertionsOff = false;

    /**
     * Starts with a zero entry at the base slot, so a copy taken before any push writes 0.
     */
    public MeshBatch() {
        this.stackTop = (int) ((long) 211285155 ^ 211285155);
        this.stack[this.stackTop] = 0x0L;
    }

    /**
     * Callers must pair each push with a pop or popFlag, or the stack keeps growing toward the
     * array's end.
     */
    public void push(long x) {
        this.stackTop++;
        this.stack[this.stackTop] = x;
    }

    /**
     * Clears the slot before moving down, so abandoned slots hold 0 rather than an old entry.
     */
    public void pop() {
        this.stack[this.stackTop] = 0x0L;
        this.stackTop--;
    }

    /**
     * 计算一个四边形的切线空间信息，包括法线、切线以及副切线方向的符号
     * 该方法从浮点缓冲区中读取四个顶点的位置和纹理坐标，计算法线和切线，
     * 通过副切线与法线、切线叉积的点积确定切线空间的手型，
     * 然后把法线和切线打包写入整型缓冲区，并把四个顶点纹理坐标的平均值写入浮点缓冲区
     *
     * @param buffer BufferBuilder 对象，包含要计算切线信息的顶点数据
     * @param index  四边形第一个顶点在缓冲区中的索引，用于访问相关的顶点属性数据
     */
    public void computeTangents(BufferBuilder buffer, int index) {
        long key = macs ^ (0x672a461032ef39eaL ^ 0x672a22d80c81f036L);
        FloatBuffer floatBuffer = buffer.floatBuffer;
        IntBuffer intBuffer = buffer.intBuffer;
        int position = buffer.position;
        // Each attribute is read at index + vertexNumber * stride + attributeOffset: positions sit
        // at fixed slots from the vertex start, texture coordinates at offsetB.
        float x0 = floatBuffer.get(index + (int) ((long) 74541402 ^ 74541402) * this.stride);
        float y0 = floatBuffer.get(index + (int) ((long) 657999093 ^ 657999093) * this.stride + (int) ((long) 139408928 ^ 139408929));
        float z0 = floatBuffer.get(index + (int) ((long) 801613780 ^ 801613780) * this.stride + (int) ((long) 200405834 ^ 200405832));
        float u0 = floatBuffer.get(index + (int) ((long) 2027490435 ^ 2027490435) * this.stride + this.offsetB);
        float v0 = floatBuffer.get(index + (int) ((long) -486869102 ^ -486869102) * this.stride + this.offsetB + (int) ((long) -2005680480 ^ -2005680479));
        float x1 = floatBuffer.get(index + (int) ((long) -774966990 ^ -774966989) * this.stride);
        float y1 = floatBuffer.get(index + (int) ((long) 1152364465 ^ 1152364464) * this.stride + (int) ((long) -2117936900 ^ -2117936899));
        float z1 = floatBuffer.get(index + (int) ((long) 497070552 ^ 497070553) * this.stride + (int) ((long) -123511553 ^ -123511555));
        float u1 = floatBuffer.get(index + (int) ((long) 1258376514 ^ 1258376515) * this.stride + this.offsetB);
        float v1 = floatBuffer.get(index + (int) ((long) -443165687 ^ -443165688) * this.stride + this.offsetB + (int) ((long) 1766778309 ^ 1766778308));
        float x2 = floatBuffer.get(index + (int) ((long) -1205932524 ^ -1205932522) * this.stride);
        float y2 = floatBuffer.get(index + (int) ((long) -755091096 ^ -755091094) * this.stride + (int) ((long) -676162166 ^ -676162165));
        float z2 = floatBuffer.get(index + (int) ((long) 2004993355 ^ 2004993353) * this.stride + (int) ((long) 784972391 ^ 784972389));
        float u2 = floatBuffer.get(index + (int) ((long) 252773302 ^ 252773300) * this.stride + this.offsetB);
        float v2 = floatBuffer.get(index + (int) ((long) 1321423449 ^ 1321423451) * this.stride + this.offsetB + (int) ((long) 1205700294 ^ 1205700295));
        float x3 = floatBuffer.get(index + (int) ((long) 951437655 ^ 951437652) * this.stride);
        float y3 = floatBuffer.get(index + (int) ((long) -159136830 ^ -159136831) * this.stride + (int) ((long) 846541192 ^ 846541193));
        float z3 = floatBuffer.get(index + (int) ((long) 1493618082 ^ 1493618081) * this.stride + (int) ((long) 1081281246 ^ 1081281244));
        float u3 = floatBuffer.get(index + (int) ((long) 681346291 ^ 681346288) * this.stride + this.offsetB);
        float v3 = floatBuffer.get(index + (int) ((long) -631907705 ^ -631907708) * this.stride + this.offsetB + (int) ((long) -1823892979 ^ -1823892980));
        // The normal is the cross product of the two diagonals. Example: corners (0,0,0), (1,0,0),
        // (1,1,0), (0,1,0) give diagonals (1,1,0) and (-1,1,0), a raw normal (0,0,2), a squared
        // length of 4, a scale of 0.5 and finally (0,0,1).
        float diagAx = x2 - x0;
        float diagAy = y2 - y0;
        float diagAz = z2 - z0;
        float diagBx = x3 - x1;
        float diagBy = y3 - y1;
        float diagBz = z3 - z1;
        float normalX = diagAy * diagBz - diagBy * diagAz;
        float normalY = diagAz * diagBx - diagBz * diagAx;
        float normalZ = diagAx * diagBy - diagBx * diagAy;
        float normalLengthSq = normalX * normalX + normalY * normalY + normalZ * normalZ;
        float normalScale;
        // A degenerate quad gives a zero vector; scale 1 keeps it zero instead of dividing by zero
        // and producing NaN.
        if (normalLengthSq == 0.0) {
            normalScale = 1.0F;
        } else {
            if (assertionsOff) {
                throw null;
            }

            normalScale = (float) (1.0 / Math.sqrt(normalLengthSq));
        }

        float nx = normalX * normalScale;
        float ny = normalY * normalScale;
        float nz = normalZ * normalScale;
        // Tangent and bitangent solve edge1 = du1*T + dv1*B and edge2 = du2*T + dv2*B by Cramer's
        // rule, using the edges from vertex 0 to vertices 1 and 2. With the sample corners and UVs
        // (0,0), (1,0), (1,1), det is 1, T is (1,0,0) and B is (0,1,0).
        float dx1 = x1 - x0;
        float dy1 = y1 - y0;
        float dz1 = z1 - z0;
        float du1 = u1 - u0;
        float dv1 = v1 - v0;
        float dx2 = x2 - x0;
        float dy2 = y2 - y0;
        float dz2 = z2 - z0;
        float du2 = u2 - u0;
        float dv2 = v2 - v0;
        float det = du1 * dv2 - du2 * dv1;
        float invDet;
        // When the texture coordinates collapse onto a line, det is 0. invDet 1 avoids infinity,
        // and the normalisation below still gives a direction or a zero vector.
        if (det == 0.0F) {
            invDet = 1.0F;
        } else {
            if (assertionsOff) {
                throw null;
            }

            invDet = 1.0F / det;
        }

        float tangentX = (dv2 * dx1 - dv1 * dx2) * invDet;
        float tangentY = (dv2 * dy1 - dv1 * dy2) * invDet;
        float tangentZ = (dv2 * dz1 - dv1 * dz2) * invDet;
        float bitangentX = (du1 * dx2 - du2 * dx1) * invDet;
        float bitangentY = (du1 * dy2 - du2 * dy1) * invDet;
        float bitangentZ = (du1 * dz2 - du2 * dz1) * invDet;
        float tangentLengthSq = tangentX * tangentX + tangentY * tangentY + tangentZ * tangentZ;
        float tangentScale;
        // Same zero-length guard as the normal, so an all-zero tangent stays zero rather than NaN.
        if (tangentLengthSq == 0.0) {
            tangentScale = 1.0F;
        } else {
            if (assertionsOff) {
                throw null;
            }

            tangentScale = (float) (1.0 / Math.sqrt(tangentLengthSq));
        }

        float tx = tangentX * tangentScale;
        float ty = tangentY * tangentScale;
        float tz = tangentZ * tangentScale;
        float bitangentLengthSq = bitangentX * bitangentX + bitangentY * bitangentY + bitangentZ * bitangentZ;
        float bitangentScale;
        if (bitangentLengthSq == 0.0) {
            bitangentScale = 1.0F;
        } else {
            if (assertionsOff) {
                throw null;
            }

            bitangentScale = (float) (1.0 / Math.sqrt(bitangentLengthSq));
        }

        float bx = bitangentX * bitangentScale;
        float by = bitangentY * bitangentScale;
        float bz = bitangentZ * bitangentScale;
        // cross is t × n, so handedness is the sign of b · (t × n). For the sample quad, t=(1,0,0)
        // and n=(0,0,1) give (0,-1,0), and b=(0,1,0) then yields -1.
        float crossX = nz * ty - ny * tz;
        float crossY = nx * tz - nz * tx;
        float crossZ = ny * tx - nx * ty;
        float handedness = bx * crossX + by * crossY + bz * crossZ;
        // A dot product of exactly 0 becomes +1, never 0.
        handedness = handedness < 0.0F ? -1.0F : 1.0F;

        // Each normal component is scaled by 127, truncated toward zero, masked and shifted into
        // its own field. A unit axis of 1.0 becomes 127 and -1.0 becomes -127 before masking.
        int packedNormal = (((int) (nz * 127.0F) & (int) ((long) 1531380147 ^ 1531380044)) << (int) ((long) 2115096869 ^ 2115096885)) + (((int) (ny * 127.0F) & (int) ((long) -1653759670 ^ -1653759563)) << (int) ((long) 1155644564 ^ 1155644572)) + ((int) (nx * 127.0F) & (int) ((long) -832327501 ^ -832327604));
        // All four vertices of the group get the same packed normal at offsetA, so the quad shades
        // as flat.
        intBuffer.put(index + (int) ((long) 275613718 ^ 275613718) * this.stride + this.offsetA, packedNormal);
        intBuffer.put(index + (int) ((long) -946945135 ^ -946945136) * this.stride + this.offsetA, packedNormal);
        intBuffer.put(index + (int) ((long) 1211675526 ^ 1211675524) * this.stride + this.offsetA, packedNormal);
        intBuffer.put(index + (int) ((long) -880442848 ^ -880442845) * this.stride + this.offsetA, packedNormal);
        // Tangent components are scaled by 32767 and handedness becomes ±32767. Two 16-bit-scaled
        // values share each int, and each vertex gets two ints.
        int packedTangentXY = ((int) (tx * 32767.0F) & (int) ((long) -838585734 ^ -838546043)) + (((int) (ty * 32767.0F) & (int) ((long) -267162414 ^ -267152595)) << (int) ((long) 1241500941 ^ 1241500957));
        int packedTangentZW = ((int) (tz * 32767.0F) & (int) ((long) -1605690787 ^ -1605638750)) + (((int) (handedness * 32767.0F) & (int) ((long) 1532217594 ^ 1532180229)) << (int) ((long) -2081909849 ^ -2081909833));
        // These writes go to fixed slots within each vertex, not to the offsets cached by
        // readHeader.
        intBuffer.put(index + (int) ((long) -1716182560 ^ -1716182560) * this.stride + (int) ((long) 526452323 ^ 526452329), packedTangentXY);
        intBuffer.put(index + (int) ((long) 1624992987 ^ 1624992987) * this.stride + (int) ((long) -1008236780 ^ -1008236770) + (int) ((long) 147529806 ^ 147529807), packedTangentZW);
        intBuffer.put(index + (int) ((long) 1622918069 ^ 1622918068) * this.stride + (int) ((long) 410291889 ^ 410291899), packedTangentXY);
        intBuffer.put(index + (int) ((long) 2129384050 ^ 2129384051) * this.stride + (int) ((long) 753325275 ^ 753325265) + (int) ((long) 1479553706 ^ 1479553707), packedTangentZW);
        intBuffer.put(index + (int) ((long) 916193762 ^ 916193760) * this.stride + (int) ((long) -2127478956 ^ -2127478946), packedTangentXY);
        intBuffer.put(index + (int) ((long) 410558727 ^ 410558725) * this.stride + (int) ((long) -1270071662 ^ -1270071656) + (int) ((long) -1782389836 ^ -1782389835), packedTangentZW);
        intBuffer.put(index + (int) ((long) -1994157771 ^ -1994157770) * this.stride + (int) ((long) -1404476007 ^ -1404476013), packedTangentXY);
        intBuffer.put(index + (int) ((long) -430494645 ^ -430494648) * this.stride + (int) ((long) -1248063800 ^ -1248063806) + (int) ((long) -87712189 ^ -87712190), packedTangentZW);
        // Example: u values 0, 1, 1 and 0 average to 0.5, the centre of the quad's texture region.
        float midU = (u0 + u1 + u2 + u3) / 4.0F;
        float midV = (v0 + v1 + v2 + v3) / 4.0F;
        // Every vertex of the group gets the same midpoint at fixed slots, one float after
        // another.
        floatBuffer.put(index + (int) ((long) -785367004 ^ -785367004) * this.stride + (int) ((long) 843596747 ^ 843596739), midU);
        floatBuffer.put(index + (int) ((long) -388853008 ^ -388853008) * this.stride + (int) ((long) -674202645 ^ -674202653) + (int) ((long) 2079562834 ^ 2079562835), midV);
        floatBuffer.put(index + (int) ((long) 2030354189 ^ 2030354188) * this.stride + (int) ((long) -1485642984 ^ -1485642992), midU);
        floatBuffer.put(index + (int) ((long) 552378997 ^ 552378996) * this.stride + (int) ((long) -2046448799 ^ -2046448791) + (int) ((long) 60070205 ^ 60070204), midV);
        floatBuffer.put(index + (int) ((long) 768222590 ^ 768222588) * this.stride + (int) ((long) 356810988 ^ 356810980), midU);
        floatBuffer.put(index + (int) ((long) -1236790608 ^ -1236790606) * this.stride + (int) ((long) -1425155784 ^ -1425155792) + (int) ((long) -1982686087 ^ -1982686088), midV);
        floatBuffer.put(index + (int) ((long) -499631320 ^ -499631317) * this.stride + (int) ((long) 1996067486 ^ 1996067478), midU);
        floatBuffer.put(index + (int) ((long) 243570461 ^ 243570462) * this.stride + (int) ((long) -1251014978 ^ -1251014986) + (int) ((long) -376009313 ^ -376009314), midV);
    }

    /**
     * Reads the layout only while the batch is empty (quadCount 0), so later vertices reuse the
     * cached stride and offsets.
     */
    public static void ensureHeader(BufferBuilder buffer) {
        long key = macs ^ (0x7375aafe7585bd6aL ^ 0x7375b01a61c79f63L);
        if (buffer.quadCount == 0) {
            readHeader(buffer);
        }

    }

    /**
     * Replaces any previous state, discarding pushed entries and the cached layout.
     */
    public static void initBatch(BufferBuilder buffer) {
        buffer.hooks = new MeshBatch();
    }

    public static void popBatch(BufferBuilder buffer) {
        buffer.hooks.pop();
    }

    /**
     * Runs only when the format has the tail attribute, the primitive type matches a fixed value
     * and quadCount is a multiple of a fixed group size. It then reads the layout again and
     * processes every group in the buffer.
     */
    public static void processBatch(BufferBuilder buffer) {
        long key = macs ^ (0x9795106555fdde71L ^ 0x97952aab6d1e0bfaL);
        if (buffer.getAttributes().hasTail()) {
            if (buffer.primitiveType == (int) ((long) 1959247966 ^ 1959247961)) {
                if (buffer.quadCount % (int) ((long) 606588422 ^ 606588418) == 0) {
                    MeshBatch batch = buffer.hooks;
                    readHeader(buffer);
                    int end = buffer.quadCount * batch.stride;
                    int offset = (int) ((long) -1160728671 ^ -1160728671);

                    // offset starts at the beginning of the data and advances by a whole group (a
                    // fixed multiple of stride) each pass. Every group starting before quadCount *
                    // stride is therefore processed once.
                    while (offset < end) {
                        batch.computeTangents(buffer, offset);
                        offset += batch.stride * (int) ((long) 1323552507 ^ 1323552511);
                        if (assertionsOff) {
                            throw null;
                        }
                    }

                }
            }
        }
    }

    /**
     * Pops the stack and returns cond unchanged, so a pop can run inside a boolean expression.
     */
    public static boolean popFlag(boolean cond, BufferBuilder buffer) {
        buffer.hooks.pop();
        return cond;
    }

    /**
     * Caches the layout on buffer.hooks. Later stride and offset arithmetic in computeTangents,
     * storeEntry and unpackIndices depends on these values.
     */
    public static void readHeader(BufferBuilder buffer) {
        long key = macs ^ (0xdec6a1c70ded581cL ^ 0xdec69722890b80baL);
        MeshBatch batch = buffer.hooks;
        VertexFormat format = buffer.getAttributes();
        // The same divisor is applied to the total length, the tail offset and the index offset,
        // so stride and both offsets share the index units of the int and float views.
        batch.stride = format.getTotalLength() / (int) ((long) -516116868 ^ -516116872);
        batch.hasOffset = format.hasTail();
        batch.hasOffsetCopy = batch.hasOffset;
        batch.hasFlag = format.hasIndex((int) ((long) 496907082 ^ 496907082));
        // Without the tail attribute, offsetA takes a fixed default instead of a format-derived
        // slot.
        int offset = batch.hasOffset ? format.getTail() / (int) ((long) 1437238798 ^ 1437238794) : (int) ((long) 868009772 ^ 868009772);
        batch.offsetA = offset;
        offset = batch.hasFlag ? format.getIndex((int) ((long) 901675673 ^ 901675673)) / (int) ((long) -1115263916 ^ -1115263920) : (int) ((long) 574990966 ^ 574990966);
        batch.offsetB = offset;
        batch.auxOffset = (int) ((long) 520239450 ^ 520239442);
    }

    /**
     * Handles a group as soon as its last vertex is written: the stride must match a fixed layout
     * size, the primitive type must match and quadCount must be a multiple of the group size.
     */
    public static void processPrevious(BufferBuilder buffer) {
        long key = macs ^ (0x9ece6fce3ebfcc98L ^ 0x9ece26e95fd61a30L);
        MeshBatch batch = buffer.hooks;
        if (batch.stride == (int) ((long) -7648506 ^ -7648504)) {
            if (buffer.primitiveType == (int) ((long) -2006543665 ^ -2006543672)) {
                if (buffer.quadCount % (int) ((long) -1978098502 ^ -1978098498) == 0) {
                    // start steps back a fixed number of vertices from buffer.position, landing on
                    // the first vertex of the group that just ended.
                    int start = buffer.position - (int) ((long) -257949457 ^ -257949461) * batch.stride;
                    batch.computeTangents(buffer, start);
                }
            }
        }
    }

    /**
     * Applies only to the layout with the matching stride; other layouts return before anything is
     * written.
     */
    public static void storeEntry(BufferBuilder buffer) {
        long key = macs ^ (0xe82f92413024ffe8L ^ 0xe82fa0bdab8ecd78L);
        MeshBatch batch = buffer.hooks;
        if (batch.stride != (int) ((long) -95267557 ^ -95267563)) {
            return;
        }

        // Same group-complete test and backward step as processPrevious, so tangents are computed
        // before the entry is stored.
        if (buffer.primitiveType == (int) ((long) -1866395541 ^ -1866395540)) {
            if (buffer.quadCount % (int) ((long) -291142899 ^ -291142903) == 0) {
                int start = buffer.position - (int) ((long) 668241371 ^ 668241375) * batch.stride;
                batch.computeTangents(buffer, start);
            }
        }

        // 把栈顶条目写入最后一个顶点
        long entry = batch.stack[batch.stackTop];
        // The offset is taken from buffer.position, so it lands inside the most recently written
        // vertex.
        int offset = buffer.position - (int) ((long) 1069637376 ^ 1069637390) + (int) ((long) 1245238653 ^ 1245238641);
        // The int cast stores the low 32 bits; the next slot receives the entry shifted right by a
        // fixed amount.
        buffer.intBuffer.put(offset, (int) entry);
        buffer.intBuffer.put(offset + (int) ((long) -977843974 ^ -977843973), (int) (entry >> (int) ((long) -72628310 ^ -72628342)));
    }

    /**
     * Fills index data with the current stack entry. The layout is read first if the batch is
     * still empty, because the stride test below depends on it.
     */
    public static void unpackIndices(BufferBuilder buffer, int[] indices) {
        long key = macs ^ (0xec60142028eeb1ccL ^ 0xec6065de8b6eb02fL);
        if (buffer.quadCount == 0) {
            readHeader(buffer);
        }

        MeshBatch batch = buffer.hooks;
        if (batch.stride == (int) ((long) -1452022065 ^ -1452022079)) {
            long entry = batch.stack[batch.stackTop];
            int offset = (int) ((long) -1396702106 ^ -1396702102);

            // Stops once offset plus a fixed margin reaches indices.length. Each pass writes a
            // pair of ints, then moves 14 slots on.
            while (offset + (int) ((long) 411887204 ^ 411887205) < indices.length) {
                indices[offset] = (int) entry;
                indices[offset + (int) ((long) -1741031287 ^ -1741031288)] = (int) (entry >> (int) ((long) 1805157008 ^ 1805157040));
                offset += 14;
                if (assertionsOff) {
                    throw null;
                }
            }

        }
    }

    /**
     * Builds one long from the block's state value, type code and numeric id, and pushes it as the
     * current entry.
     */
    public static void pushPacked(Table state, BlockPos pos, WorldAccess world, BufferBuilder buffer) {
        Block block = state.getFactory();
        int blockId = Block.getId(block);
        int typeCode = block.getTypeCode();
        int stateValue = block.getStateValue((BlockState) state);
        // The state value is widened to long before shifting, so its field can sit above bit 31.
        // Type code and id are masked and combined in int arithmetic, and the three fields are
        // joined by addition.
        buffer.hooks.push(((long) (stateValue & (int) ((long) 1344835939 ^ 1344827036)) << (int) ((long) -1486585592 ^ -1486585560)) + (((typeCode & (int) ((long) -2122316760 ^ -2122253353)) << (int) ((long) 2084249051 ^ 2084249035)) + (blockId & (int) ((long) -1883553311 ^ -1883521506))));
    }

    /**
     * Switches the buffer to RuleSets.DEFAULT_LAYOUT, which changes what getAttributes reports to
     * readHeader and drawArrays.
     */
    public static void applyState(BufferBuilder buffer) {
        buffer.setAttributes(RuleSets.DEFAULT_LAYOUT);
    }

    /**
     * 执行顶点数组的绘制
     *
     * @param mode   绘制模式，例如GL_TRIANGLES
     * @param first  顶点数组的起始索引
     * @param count  要绘制的顶点数量
     * @param buffer 缓冲区构建器，包含顶点属性信息
     */
    public static void drawArrays(int mode, int first, int count, BufferBuilder buffer) {
        long key = macs ^ (0x86b379b8029cd940L ^ 0x86b3477a986e3d7dL);
        // A zero count issues no draw call and touches no attribute state.
        if (count != 0) {
            int totalLength = buffer.getAttributes().getTotalLength();
            // 顶点格式带有附加属性时，先绑定这些属性再绘制
            if (totalLength == (int) ((long) 661794246 ^ 661794302)) {
                // LWJGL's glVertexAttribPointer with a ByteBuffer takes its pointer from the
                // buffer's current position. Each position call therefore picks the attribute's
                // byte offset within a vertex, and totalLength as the stride steps from vertex to
                // vertex.
                ByteBuffer byteBuffer = buffer.getByteBuffer();
                byteBuffer.position((int) ((long) -1401732353 ^ -1401732385));
                GL20.glVertexAttribPointer(ShaderAttributes.midTexCoordAttrib, (int) ((long) 1571871981 ^ 1571871983), (int) ((long) -350113664 ^ -350116730), (int) ((long) -1915897317 ^ -1915897317) != 0, totalLength, byteBuffer);
                byteBuffer.position((int) ((long) -1172102663 ^ -1172102703));
                GL20.glVertexAttribPointer(ShaderAttributes.tangentAttrib, (int) ((long) 147616444 ^ 147616440), (int) ((long) -1230964780 ^ -1230969898), (int) ((long) 630181913 ^ 630181913) != 0, totalLength, byteBuffer);
                byteBuffer.position((int) ((long) 866438460 ^ 866438412));
                GL20.glVertexAttribPointer(ShaderAttributes.entityAttrib, (int) ((long) 1790940846 ^ 1790940845), (int) ((long) 1114267056 ^ 1114261938), (int) ((long) -1464887316 ^ -1464887316) != 0, totalLength, byteBuffer);
                // Moves the buffer back after all three pointers have captured their addresses.
                byteBuffer.position((int) ((long) 71363894 ^ 71363894));
                GL20.glEnableVertexAttribArray(ShaderAttributes.midTexCoordAttrib);
                GL20.glEnableVertexAttribArray(ShaderAttributes.tangentAttrib);
                GL20.glEnableVertexAttribArray(ShaderAttributes.entityAttrib);
                GL11.glDrawArrays(mode, first, count);
                // Disabling after the draw keeps later draws, whose layouts lack these attributes,
                // from reading through stale pointers.
                GL20.glDisableVertexAttribArray(ShaderAttributes.midTexCoordAttrib);
                GL20.glDisableVertexAttribArray(ShaderAttributes.tangentAttrib);
                GL20.glDisableVertexAttribArray(ShaderAttributes.entityAttrib);
                if (assertionsOff) {
                    throw null;
                }

            } else {
                // Other layouts draw with only the attributes already set up by the caller.
                GL11.glDrawArrays(mode, first, count);
            }
        }
    }
}
