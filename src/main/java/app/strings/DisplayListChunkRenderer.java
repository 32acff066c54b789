package app.strings;

/**
 * A chunk that keeps its built layers in GL display lists, one per layer, for when buffer
 * objects are not used.
 */
public class DisplayListChunkRenderer extends ChunkRenderer {
	private final int baseList = BufferFactory.createLists(EnumBlockRenderType.values().length);

	public DisplayListChunkRenderer(World world, Options provider, BlockPos origin, int index) {
		super(world, provider, origin, index);
	}

	/** The list that holds the layer, or -1 when the layer came out empty. */
	public int getDisplayList(EnumBlockRenderType layer, RuleContext context) {
		return context.isSet(layer) ? -1 : this.baseList + layer.ordinal();
	}
}
