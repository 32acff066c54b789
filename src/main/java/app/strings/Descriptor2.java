package app.strings;

/**
 * Immutable record of a block Direction, integer metadata, a name and RingBuffer2 settings.
 * DescriptorDeserializer builds it, and EMPTY is null.
 */
public class Descriptor2 {
    public final Direction block;
    public final RingBuffer2 settings;
    public static final Direction EMPTY = null;
    public final int metadata;
    public final String name;
    
    public Descriptor2(Direction block, int metadata, String name, RingBuffer2 settings) {
        this.block = block;
        this.metadata = metadata;
        this.name = name;
        this.settings = settings;
    }
}
