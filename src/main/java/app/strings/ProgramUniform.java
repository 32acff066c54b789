package app.strings;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * One uniform of a post-processing program (TextureAtlas): one to four floats or ints, or a 4x4
 * matrix. Values are kept and sent to GL the next time the program is used.
 */
public class ProgramUniform {
    private final String name;
    private final int count;
    private final boolean integer;
    private final boolean matrix;
    private final FloatBuffer floats;
    private final IntBuffer ints;
    private int location = -1;
    private boolean dirty;

    /** type is "int", "float" or "matrix4x4"; count is the number of components (16 for a matrix). */
    public ProgramUniform(String name, String type, int count) {
        this.name = name;
        this.integer = "int".equals(type);
        this.matrix = "matrix4x4".equals(type);
        this.count = this.matrix ? 16 : Math.max(1, Math.min(count, 4));
        this.floats = BufferUtils.createFloatBuffer(this.matrix ? 16 : 4);
        this.ints = BufferUtils.createIntBuffer(4);
    }

    public String getName() {
        return this.name;
    }

    void setLocation(int location) {
        this.location = location;
    }

    private void put(float... values) {
        for (int i = 0; i < values.length && i < 4; ++i) {
            this.floats.put(i, values[i]);
            this.ints.put(i, (int) values[i]);
        }
        this.dirty = true;
    }

    public void putFloat(float x) {
        this.put(x);
    }

    public void putFloat1(float x) {
        this.put(x);
    }

    public void set(float x) {
        this.put(x);
    }

    public void putFloat2(float x, float y) {
        this.put(x, y);
    }

    public void putVector2(float x, float y) {
        this.put(x, y);
    }

    public void set(float x, float y) {
        this.put(x, y);
    }

    public void putVector3(float x, float y, float z) {
        this.put(x, y, z);
    }

    public void putVector4(float x, float y, float z, float w) {
        this.put(x, y, z, w);
    }

    /** A 4x4 matrix, row by row. */
    public void putValue(javax.vecmath.l m) {
        float[] values = {m.a, m.b, m.c, m.d, m.e, m.f, m.g, m.h, m.i, m.j, m.k, m.l, m.m, m.n, m.o, m.p};
        this.floats.clear();
        this.floats.put(values);
        this.floats.flip();
        this.dirty = true;
    }

    /** Sends the values to the program in use, if they changed. */
    void upload() {
        if (!this.dirty || this.location < 0) {
            return;
        }
        this.dirty = false;
        if (this.matrix) {
            this.floats.position(0);
            GL20.glUniformMatrix4(this.location, true, this.floats);
        } else if (this.integer) {
            this.ints.position(0).limit(this.count);
            switch (this.count) {
                case 1: GL20.glUniform1(this.location, this.ints); break;
                case 2: GL20.glUniform2(this.location, this.ints); break;
                case 3: GL20.glUniform3(this.location, this.ints); break;
                default: GL20.glUniform4(this.location, this.ints); break;
            }
            this.ints.limit(4);
        } else {
            this.floats.position(0).limit(this.count);
            switch (this.count) {
                case 1: GL20.glUniform1(this.location, this.floats); break;
                case 2: GL20.glUniform2(this.location, this.floats); break;
                case 3: GL20.glUniform3(this.location, this.floats); break;
                default: GL20.glUniform4(this.location, this.floats); break;
            }
            this.floats.limit(this.floats.capacity());
        }
    }
}
