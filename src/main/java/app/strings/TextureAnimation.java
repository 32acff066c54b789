/*
 * Holds an ordered list of texture layers plus width, height, depth and a looping flag, and
 * answers questions about each layer by its position in that list. Both visibility and duration
 * come from TextureLayer.isVisible, which is true only for a layer holding -1.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextureAnimation implements LayerSource {
	private final List<TextureLayer> layers;
	private final boolean looping;
	private final int width;
	private final int height;
	private final int depth;
	public static boolean assertionsOff;
	
	/**
	 * Returns the inverse of the layer's isVisible, so it is true only when the layer carries its
	 * own value: TextureLayer(5) gives false, and TextureLayer(5, 3) gives true. A position
	 * outside the list throws from List.get.
	 */
	public boolean isLayerVisible(int layerIndex) {
		long stringKey = TextureAnimation.stringKey ^  (0xcffa3e395f63f38bL ^ 0xcffa74b606c8c9f0L);
		int n;
		try {
			n = (layers.get(layerIndex).isVisible() ? 1 : 0);
			if (n != 0) {
				return false;
			}
			n = 1;
		} catch (PayloadException e) {
			throw passThrough(e);
		}
		return n != 0;
	}
	
	/**
	 * A layer without its own value falls back to this animation's depth. Any other layer returns
	 * its stored value, so TextureLayer(2, 40) gives 40 whatever the depth.
	 */
	public int getLayerDuration(int layerIndex) {
		long stringKey = TextureAnimation.stringKey ^ (0xd42bf285b194387L ^ 0xd42f7a57acf4069L);
		final TextureLayer layer = getLayer(layerIndex);
		int duration;
		try {
			if (layer.isVisible()) {
				duration = this.depth;
				return duration;
			}
		} catch (PayloadException e) {
			throw passThrough(e);
		}
		duration = layer.getFlags();
		return duration;
	}
	
	private TextureLayer getLayer(int layerIndex) {
		return layers.get(layerIndex);
	}
	
	/**
	 * Collects the layers' indices into a new set, so duplicates collapse and list order is lost;
	 * an empty layer list yields an empty set.
	 */
	public Set<Integer> getLayerIndices() {
		long stringKey = TextureAnimation.stringKey ^ (0x40b11410893a26d0L ^ 0x40b1338c69ec39f5L);
		final HashSet<Integer> indices = Sets.newHashSet();
		for (final TextureLayer layer : this.layers) {
			try {
				indices.add(layer.getIndex());
			} catch (PayloadException e) {
				throw passThrough(e);
			}
		}
		return indices;
	}
	
	/**
	 * Maps a position in the layer list to that layer's own index, which need not equal the
	 * position.
	 */
	public int getLayerIndex(int layerIndex) {
		return layers.get(layerIndex).getIndex();
	}

	public int getLayerCount() {
		return layers.size();
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getDepth() {
		return depth;
	}
	
	public boolean isLooping() {
		return looping;
	}

	public TextureAnimation(List<TextureLayer> layers, int width, int height, int depth, boolean looping) {
		// The list is kept as given, not copied, so later changes the caller makes to it show
		// through here.
		this.layers = layers;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.looping = looping;
	}

	private static PayloadException passThrough(final PayloadException e) {
		return e;
	}

	private static final long stringKey = Bootstrap3.create(0x1f6aed3c24727f68L ^ 0x93a8a6c293509f07L, 0xd5e778bbc5848433L ^ 0x91fe8c4bfd9aa2f9L, MethodHandles.lookup().lookupClass()).scale(0xbc54a54304faf55bL ^ 0xbc54248b9c4989b6L);
}
