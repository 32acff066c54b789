/*
 * Represents a named resource pack whose entries are resolved against a JSON index read from a
 * second stream. The pack is enabled only when an index stream was given. openEntry parses that
 * index on first use and passes it, with the requested location, to the GsonRegistry to build a
 * LayerSource. Equality and hashing use only name and root location.
 */
package app.strings;

import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class ResourcePack2 implements ResourceSource2 {
	private final String name;
	private final ResourceIdentifier location;
	private final InputStream stream;
	private final InputStream indexStream;
	private final GsonRegistry loader;
	private final Map cache = Maps.newHashMap();
	private JsonObject index;
	/**
	 * Set before parsing starts, so after a failed parse later calls pass a null index to the
	 * loader.
	 */
	private boolean indexLoaded;

	@Override
	public ResourceIdentifier getRoot() {
		return this.location;
	}

	@Override
	public InputStream openStream() {
		return this.stream;
	}

	@Override
	public int hashCode() {
		// Null fields count as 0, e.g. a null name and a location hashing to 5 give 5.
		int result = this.name != null ? this.name.hashCode() : 0;
		return 31 * result + (this.location != null ? this.location.hashCode() : 0);
	}

	@Override
	public boolean isEnabled() {
		// Without an index stream, openEntry returns null and reads nothing.
		return this.indexStream != null;
	}

	public ResourcePack2(
			String name,
			ResourceIdentifier resourceLocation,
			InputStream stream,
			InputStream streamIndex,GsonRegistry resourceSettings) {

			this.name = name;
			this.location = resourceLocation;
			this.stream = stream;
			this.indexStream =
					streamIndex;
			this.loader = resourceSettings;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean equals(Object object) {
		ResourcePack2 resourcePack2;
		if (this == object) {
			return true;
		}
		if (!(object instanceof ResourcePack2)) {
			return false;
		}
		resourcePack2 = (ResourcePack2)object;
		if (this.location != null) {
			if (!this.location.equals(resourcePack2.location)) {
				return false;
			}
		} else if (resourcePack2.location != null) {
			return false;
		}
		if (this.name != null) {
			if (!this.name.equals(resourcePack2.name)) {
				return false;
			}
		} else if (resourcePack2.name != null) {
			return false;
		}
		return true;
	}

	@Override
	public LayerSource openEntry(String resourceLocation) {
		LayerSource resourceSettings;
		if (!this.isEnabled()) {
			return null;
		}
		// The index is read lazily, at most once, even if reading it fails
		if (this.index == null && !this.indexLoaded) {
			this.indexLoaded = true;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(this.indexStream));
				// getAsJsonObject throws if the top level is not an object; closing the reader
				// also closes the index stream.
				this.index = new JsonParser().parse(reader).getAsJsonObject();
			}
			finally {
				IOUtils.closeQuietly(reader);
			}
		}
		// On a cache miss the loader builds the entry from the location and parsed index.
		resourceSettings = (LayerSource)this.cache.get(resourceLocation);
		if (resourceSettings != null) return resourceSettings;
		else return loader.deserialize(resourceLocation, this.index);
	}
}
