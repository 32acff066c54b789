package app.strings;

import java.util.HashMap;
import java.util.Map;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for the world renderer (the client starts none yet): the world it draws and the grid
 * of chunk renderers, one per 16-block section, made on demand by its TrackerFactory. It holds
 * only what the chunk renderers, the light trackers and the debug boxes call.
 */
public class Options {
    private final World world;
    // The client's world, as the light trackers read it.
    private final ResourceHolder view;
    private final TrackerFactory factory;
    private final Map<BlockPos, ChunkRenderer> nodes = new HashMap<>();
    private int nextIndex;

    public Options(World world, ResourceHolder view, TrackerFactory factory) {
        this.world = world;
        this.view = view;
        this.factory = factory;
    }

    public ResourceHolder callback() {
        return this.view;
    }

    public ResourceHolder getCallback() {
        return this.view;
    }

    // The renderer of the section that holds pos; none above or below the world.
    public ChunkRenderer nodeAt(BlockPos pos) {
        if (pos.getY() < 0 || pos.getY() >= 256) {
            return null;
        }
        BlockPos origin = new BlockPos(pos.getX() & ~15, pos.getY() & ~15, pos.getZ() & ~15);
        ChunkRenderer node = this.nodes.get(origin);
        if (node == null) {
            node = this.factory.create(this.world, this, origin, this.nextIndex++);
            this.nodes.put(origin, node);
        }
        return node;
    }

    public ChunkRenderer neighbor(ChunkRenderer node, Direction side) {
        return node == null ? null : this.nodeAt(node.getSideOrigin(side));
    }

    // The twelve edges of the box in the colour (0xRRGGBB).
    public static void drawOutlinedBox(BoundingBox box, int color) {
        GL11.glColor4f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, 1.0F);
        GL11.glBegin(GL11.GL_LINES);
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                GL11.glVertex3d(box.minX, ys[a], zs[b]);
                GL11.glVertex3d(box.maxX, ys[a], zs[b]);
                GL11.glVertex3d(xs[a], box.minY, zs[b]);
                GL11.glVertex3d(xs[a], box.maxY, zs[b]);
                GL11.glVertex3d(xs[a], ys[b], box.minZ);
                GL11.glVertex3d(xs[a], ys[b], box.maxZ);
            }
        }
        GL11.glEnd();
    }
}
