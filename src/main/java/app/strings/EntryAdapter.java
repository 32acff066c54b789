/*
 * Converts between JSON and list entries for Gson. When reading, an element that is a JSON object
 * goes to the owning list's createEntry factory, and any other element yields null. When writing,
 * each entry fills its own properties into a new, empty JSON object. EntryList registers one
 * instance for the whole JsonSerializable hierarchy, so subclasses take the same path.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Type;

class EntryAdapter implements JsonDeserializer,
		JsonSerializer {
	private static final long cipherKey = Bootstrap3.create(0x9202d148718b4269L ^ 0x65659d8d10a508c8L,
			0x87938b4e754f9e45L ^ 0x850c60c75f70d6c2L, MethodHandles.lookup().lookupClass())
			.scale(0x14b5f93877972439L ^ 0x14b5a5175cdda28bL);
	/**
	 * The list whose createEntry builds every deserialized entry. It is fixed at construction.
	 */
	final EntryList owner;

	EntryAdapter(EntryList abstractcachelist) {
		owner = abstractcachelist;
	}

	public Object deserialize(JsonElement jsonelement, Type type, JsonDeserializationContext context) {
		return deserializeEntry(jsonelement, type, context);
	}

	public JsonSerializable deserializeEntry(JsonElement jsonelement, Type type, JsonDeserializationContext context) {
		long cipherKey = EntryAdapter.cipherKey
				^ (0x29ddb5aeb06e620fL ^ 0x29dd808be96a4f9eL);
		if (!jsonelement.isJsonObject()) {
			return null;
		}
		JsonObject jsonobject = jsonelement.getAsJsonObject();
		return owner
				.createEntry(jsonobject);
	}

	public JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
		return serializeEntry((JsonSerializable) object, type, context);
	}

	public JsonElement serializeEntry(JsonSerializable cachelistentry, Type type,
			JsonSerializationContext context) {
		// The entry writes into an empty object, so only the properties it adds appear in the
		// output.
		JsonObject jsonelement = new JsonObject();
		cachelistentry.serialize(jsonelement);
		return jsonelement;
	}
}
