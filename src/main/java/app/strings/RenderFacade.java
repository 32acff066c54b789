/*
 * Forwards drawing calls to the Tessellator in the shared static context field; most methods fetch
 * its data object and pass their arguments through unchanged. Method names often differ from the
 * call they make: scale adds a vertex, setNormal sets a color, and enableFlag sets depth.
 */
package app.strings;

public class RenderFacade {
	/**
	 * This field is static and not final, so reassigning it redirects every RenderFacade call,
	 * including calls on INSTANCE.
	 */
	public static Tessellator context = Tessellator.getDefault();
	public static final RenderFacade INSTANCE = new RenderFacade();

	public void translate(double x, double y, double z) {
		context.getData().translate(x, y, z);
	}

	public void setFlags(int flags) {
		context.getData().begin(flags);
	}

	public CanvasState createState(float x, float y, float z) {
		return context.getData().sortedSnapshot(x, y, z);
	}

	public void scale(double x, double y, double z) {
		context.getData().addVertex(x, y, z);
	}

	/**
	 * The five arguments go to addVertexWithUV in order: x, y, z as position, then w and v as
	 * texture coordinates.
	 */
	public void rotate(double x, double y, double z, double w, double v) {
		context.getData().addVertexWithUV(x, y, z, w, v);
	}

	/**
	 * Unlike every other method, this calls context.process() rather than going through getData(),
	 * and returns the byte count that it drew.
	 */
	public int getMode() {
		// process runs on the Tessellator first, so the limit is read after processing.
		context.process();
		return context.getData().getMappedLimit();
	}

	public void setViewport(int x, int y, int width, int height) {
		context.getData().setRgba(x, y, width, height);
	}

	public void setColor(byte red, byte green, byte blue) {
		context.getData().setColorVertexRgb(red, green, blue);
	}

	public void setRgb(int red, int green, int blue) {
		context.getData().setRgb(red, green, blue);
	}

	public void setNormal(float x, float y, float z) {
		context.getData().setColor(x, y, z);
	}

	public void moveTo(double x, double y) {
		context.getData().setCoord(x, y);
	}

	public void setVertex(float x, float y, float z) {
		context.getData().setRgbFloat(x, y, z);
	}

	/**
	 * Takes a snapshot such as one returned by createState.
	 */
	public void bindState(CanvasState state) {
		context.getData().restoreSnapshot(state);
	}

	public void beginFrame() {
		context.getData().beginDefault();
	}

	public void endFrame() {
		context.getData().flush();
	}

	public void setBlend(float x, float y, float z, float w) {
		context.getData().setRgbaFloat(x, y, z, w);
	}

	public void setSize(int width, int height) {
		context.getData().setRgbaPacked(width, height);
	}

	public void enableFlag(int flag) {
		context.getData().setDepth(flag);
	}

	public void disableFlag(int flag) {
		context.getData().setPackedColor(flag);
	}
}
