package app.strings;

/** The shared entity attributes under the name that some files use; {@link Attributes3} holds them. */
public class AttributeCodec extends Attributes3 {
}
