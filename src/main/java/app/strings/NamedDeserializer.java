/*
 * Gson deserializer of arbitrary objects that also reports a name through getName.
 */
package app.strings;

import com.google.gson.JsonDeserializer;

public interface NamedDeserializer extends JsonDeserializer<Object> {
	String getName();
}
