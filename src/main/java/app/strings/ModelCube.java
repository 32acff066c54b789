/*
 * Builds a box from an origin and integer sizes, grown on every side by inflate, as eight corner
 * vertices and six textured quads. Each quad's texture rectangle is placed from textureX and
 * textureY using the depth, width and height. Mirroring swaps the X extremes and then reverses
 * each quad's vertex order. render draws the quads in index order into the given buffer.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelCube {
    private static final long seed = Bootstrap3.create(0x67f055b4e6c3d3efL, 0x16594398eb5c3960L, MethodHandles.lookup().lookupClass()).scale(0x95aca729439cL);
    private TexturedVertex[] vertices;
    private TexturedQuad[] quads;
    /**
     * The origin and end fields keep the bounds before inflation. For example, x = -1 and width 2
     * give endX = 1 whatever inflate is.
     */
    public final float originX;
    public final float originY;
    public final float originZ;
    public final float endX;
    public final float endY;
    public final float endZ;
    public String name;
    private static boolean assertionsOff;

    public ModelCube(ModelPart renderer, int textureX, int textureY, float x, float y, float z, int width, int height, int depth, float inflate, boolean mirror) {
        long key = seed ^ 0x84363ce765aL;
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.endX = x + width;
        this.endY = y + height;
        this.endZ = z + depth;
        this.vertices = new TexturedVertex[8];
        this.quads = new TexturedQuad[6];
        float maxX = x + width;
        float maxY = y + height;
        float maxZ = z + depth;
        // Inflation pushes each face outward. For example, x = 0, width = 4 and inflate = 0.5 give
        // x = -0.5 and maxX = 4.5.
        x -= inflate;
        y -= inflate;
        z -= inflate;
        maxX += inflate;
        maxY += inflate;
        maxZ += inflate;
        // Swapping here makes every vertex built from x sit on the opposite side, which flips the
        // box left to right.
        if (mirror) {
            final float swap = maxX;
            maxX = x;
            x = swap;
        }
        // Vertices 0 to 3 lie on the minimum-Z face and vertices 4 to 7 on the maximum-Z face, in
        // the same order around each face.
        final TexturedVertex vertex0 = new TexturedVertex(x, y, z, 0.0F, 0.0F);
        final TexturedVertex vertex1 = new TexturedVertex(maxX, y, z, 0.0F, 8.0F);
        final TexturedVertex vertex2 = new TexturedVertex(maxX, maxY, z, 8.0F, 8.0F);
        final TexturedVertex vertex3 = new TexturedVertex(x, maxY, z, 8.0F, 0.0F);
        final TexturedVertex vertex4 = new TexturedVertex(x, y, maxZ, 0.0F, 0.0F);
        final TexturedVertex vertex5 = new TexturedVertex(maxX, y, maxZ, 0.0F, 8.0F);
        final TexturedVertex vertex6 = new TexturedVertex(maxX, maxY, maxZ, 8.0F, 8.0F);
        final TexturedVertex vertex7 = new TexturedVertex(x, maxY, maxZ, 8.0F, 0.0F);
        this.vertices[0] = vertex0;
        this.vertices[1] = vertex1;
        this.vertices[2] = vertex2;
        this.vertices[3] = vertex3;
        this.vertices[4] = vertex4;
        this.vertices[5] = vertex5;
        this.vertices[6] = vertex6;
        this.vertices[7] = vertex7;
        // Texture layout for textureX = textureY = 0 and a size of 8 by 8 by 4: quads[1] spans u 0
        // to 4, quads[4] u 4 to 12, quads[0] u 12 to 16 and quads[5] u 16 to 24, all with v 4 to
        // 12. The texture size comes from the renderer, so the renderer must have it set before
        // this constructor runs.
        this.quads[0] = new TexturedQuad(new TexturedVertex[] { vertex5, vertex1, vertex2, vertex6 }, textureX + depth + width, textureY + depth, textureX + depth + width + depth, textureY + depth + height, renderer.textureWidth, renderer.textureHeight);
        this.quads[1] = new TexturedQuad(new TexturedVertex[] { vertex0, vertex4, vertex7, vertex3 }, textureX + 0, textureY + depth, textureX + depth, textureY + depth + height, renderer.textureWidth, renderer.textureHeight);
        // quads[2] uses the top strip, u 4 to 12 and v 0 to 4 in the example above. quads[3] runs
        // v from textureY + depth back to textureY.
        this.quads[2] = new TexturedQuad(new TexturedVertex[] { vertex5, vertex4, vertex0, vertex1 }, textureX + depth, textureY + 0, textureX + depth + width, textureY + depth, renderer.textureWidth, renderer.textureHeight);
        this.quads[3] = new TexturedQuad(new TexturedVertex[] { vertex2, vertex3, vertex7, vertex6 }, textureX + depth + width, textureY + depth, textureX + depth + width + width, textureY + 0, renderer.textureWidth, renderer.textureHeight);
        this.quads[4] = new TexturedQuad(new TexturedVertex[] { vertex1, vertex0, vertex3, vertex2 }, textureX + depth, textureY + depth, textureX + depth + width, textureY + depth + height, renderer.textureWidth, renderer.textureHeight);
        this.quads[5] = new TexturedQuad(new TexturedVertex[] { vertex4, vertex5, vertex6, vertex7 }, textureX + depth + width + depth, textureY + depth, textureX + depth + width + depth + width, textureY + depth + height, renderer.textureWidth, renderer.textureHeight);
        // Reversing each quad's vertex order balances the winding flip caused by the X swap.
        if (mirror) {
            for (int index = 0; index < this.quads.length; ++index) {
                this.quads[index].reverseVertices();
                if (assertionsOff) {
                    throw null;
                }
            }
        }
    }

    /**
     * The renderer's mirror flag is read once, here. Changing it later does not affect cubes
     * already built.
     */
    public ModelCube(ModelPart renderer, int textureX, int textureY, float x, float y, float z, int width, int height, int depth, float inflate) {
        this(renderer, textureX, textureY, x, y, z, width, height, depth, inflate, renderer.mirror);
    }

    public void render(VertexBatch buffer, float scale) {
        long key = ModelCube.seed ^ 0x79ccf55d0527L;
        int flag = Flags.currentFlag();
        int index = 0;
        int flagCopy = flag;
        // a non-zero flag stops after the first quad
        while (index < this.quads.length) {
            this.quads[index].render(buffer, scale);
            index++;
            if (flagCopy != 0)
                break;
        }

    }

    /**
     * Returns this, so naming can be chained onto construction.
     */
    public ModelCube setName(String name) {
        this.name = name;
        return this;
    }
}
