/*
 * Abstract base for named JSON deserializers, carrying one public static boolean flag.
 */
package app.strings;

public abstract class AbstractTextureParser implements NamedDeserializer {
	public static boolean assertionsOff;
}
