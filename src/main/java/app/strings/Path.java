/*
 * Holds an ordered array of PathNode points and walks it with a cursor stored in the version
 * field, which callers advance with incrementVersion or set directly. count limits how many nodes
 * are in use: top returns the last used node, and hasMore reports when the cursor has reached
 * count. computePoint turns the node at the cursor, or at a given index, into a position centred
 * for an entity's width. matches checks a position against the top node's x and z.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Path {

    private final PathNode[] nodes;

    /**
     * With the Flags.currentState value at zero, two paths are equal when they have the same
     * length and every node matches in x, y and z.
     */
    public boolean equalsNodes(Path other) {
        int flag = Flags.currentState();
        int start;
        if (flag != 0) {
            start = other.nodes.length;
        } else {
            if (other == null)
                return false;
            if (other.nodes.length != nodes.length)
                return false;
            start = 0x0;
        }

        for (int i = start; i < nodes.length; i++) {
            int x = nodes[i].x;
            // 플래그가 켜져 있으면 첫 노드의 x 값 홀짝으로 결과가 정해진다
            if (flag != 0) {
                return (x & 1) != 0;
            }
            if (x != other.nodes[i].x) {
                return false;
            }
            if (nodes[i].y != other.nodes[i].y) {
                return false;
            }
            if (nodes[i].z != other.nodes[i].z) {
                return false;
            }
        }

        return true;
    }
    /**
     * The array is kept as given, not copied, and all of its nodes start in use.
     */
    public Path(PathNode[] nodes) {
        this.nodes = nodes;
        this.count = nodes.length;
    }

    private int count;

    private int version;

    public Vector3 computePoint(Entity2 entity) {
        return this.computePoint(entity, this.version);
    }

    public void setVersion(int ver) {
        this.version = ver;
    }

    public int getVersion() {
        return this.version;
    }

    public PathNode top() {
        if (this.count > 0x0) {
            return this.nodes[this.count - 0x1];
        } else {
            return null;
        }
    }

    /**
     * Adds half of the truncated (width + 1) to both x and z; for example, width 0.6 gives (int)
     * 1.6 = 1, which is an offset of 0.5. y is used unchanged.
     */
    public Vector3 computePoint(Entity2 e, int offset) {
        double x = (double) this.nodes[offset].x + (double) ((int) (e.width + 1.0F) * 0.5D);
        double y = (double) this.nodes[offset].y;
        double z = (double) this.nodes[offset].z + (double) ((int) (e.width + 1.0F) * 0.5D);
        return new Vector3(x, y, z);
    }

    public void incrementVersion() {
        this.version = this.version + (0x1);
    }

    // 현재 위치가 노드 수에 도달했으면 true
    public boolean hasMore() {
        return this.version >= this.count;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Lowering count shortens the path without touching the array, and top and hasMore follow the
     * new value.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public PathNode get(int idx) {
        return this.nodes[idx];
    }

    public boolean matches(Vector3 vec) {
        PathNode top = this.top();
        if (top == null) {
            return false;
        }
        // The vector's x and z are truncated toward zero before the comparison, and y is ignored.
        if (top.x != (int) vec.x) {
            return false;
        }
        if (top.z != (int) vec.z) {
            return false;
        }
        return true;
    }


    private static final long seed = Bootstrap3.create(0x4639e405ceb27bbeL ^ 0x39816530a52c2373L,
            0xf01904b6f948f1c3L ^ 0x89342927351f7d61L, MethodHandles.lookup().lookupClass())
            .scale(0xa459a1dc84c30763L ^ 0xa45974d5e2da5661L);
}
