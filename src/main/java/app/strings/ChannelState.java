/*
 * Maps each connection state to the packet classes it allows in each direction, and numbers them
 * so that a packet can be turned into its wire id and an id back into a new packet. Each
 * constant's body calls register while the constant is being built, filling that state's
 * per-direction tables. The closing static block then fills the lookups from state id and from
 * packet class to state. Encoding uses getPacketId, decoding uses getPacket, and byId or
 * fromPacket pick the state.
 */
package app.strings;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The protocol states of a connection. Each state numbers its packets per direction in the order
 * they are registered; the client and the server share this table, so the ids agree on both sides.
 */
public enum ChannelState {
    /**
     * The id -1 is still indexed, so byId(-1) returns this state; its one inbound packet gets id
     * 0.
     */
    INITIAL(-1) {
        {
            // This body runs after the enum constructor has built the packets map, so register can
            // use it; register does not touch the static maps, which are still null at this point.
            this.register(ConnectionState.INBOUND, HandshakePacket.class);
        }
    },
    /**
     * Ids follow the order of the lines below, per direction: KeepAlive is outbound 0 and
     * MultiBlockChange outbound 66, AnimationPacket inbound 0 and BlockPlacement inbound 21.
     * Inserting or moving a line shifts every later id in that direction.
     */
    PLAY(0) {
        {
            this.register(ConnectionState.OUTBOUND, KeepAlive.class);
            this.register(ConnectionState.OUTBOUND, AttachmentPacket.class);
            this.register(ConnectionState.OUTBOUND, BundlePacket.class);
            this.register(ConnectionState.OUTBOUND, ComponentPacket.class);
            this.register(ConnectionState.OUTBOUND, DimensionsPacket.class);
            this.register(ConnectionState.OUTBOUND, FlagPacket.class);
            this.register(ConnectionState.OUTBOUND, HeaderPacket.class);
            this.register(ConnectionState.OUTBOUND, ItemListPacket.class);
            this.register(ConnectionState.OUTBOUND, MapPacket.class);
            this.register(ConnectionState.OUTBOUND, NamedPayloadPacket2.class);
            this.register(ConnectionState.OUTBOUND, RefPacket.class);
            this.register(ConnectionState.OUTBOUND, ServerInfoPacket.class);
            this.register(ConnectionState.OUTBOUND, SlotPacket2.class);
            this.register(ConnectionState.OUTBOUND, StatusPacket.class);
            this.register(ConnectionState.OUTBOUND, StatusText.class);
            this.register(ConnectionState.OUTBOUND, VelocityPacket.class);
            this.register(ConnectionState.OUTBOUND, EntityVelocityPacket.class);
            this.register(ConnectionState.OUTBOUND, IntPacket2.class);
            this.register(ConnectionState.OUTBOUND, NamedEntitySpawnPacket.class);
            this.register(ConnectionState.OUTBOUND, ObjectRefPacket.class);
            this.register(ConnectionState.OUTBOUND, SpawnEntityPacket.class);
            this.register(ConnectionState.OUTBOUND, SpawnExpOrbPacket.class);
            this.register(ConnectionState.OUTBOUND, SpawnMobPacket.class);
            this.register(ConnectionState.OUTBOUND, StringArrayPacket.class);
            this.register(ConnectionState.OUTBOUND, Transform2.class);
            this.register(ConnectionState.OUTBOUND, PairPacket.class);
            this.register(ConnectionState.OUTBOUND, StatePacket.class);
            this.register(ConnectionState.OUTBOUND, StringPairPacket.class);
            this.register(ConnectionState.OUTBOUND, StringTable3.class);
            this.register(ConnectionState.OUTBOUND, CloseWindowPacket.class);
            this.register(ConnectionState.OUTBOUND, AbilitiesPacket.class);
            this.register(ConnectionState.OUTBOUND, MaterialInfo.class);
            this.register(ConnectionState.OUTBOUND, OpenWindowPacket.class);
            this.register(ConnectionState.OUTBOUND, DestroyEntitiesPacket.class);
            this.register(ConnectionState.OUTBOUND, EntityRefPacket.class);
            this.register(ConnectionState.OUTBOUND, ModePacket.class);
            this.register(ConnectionState.OUTBOUND, PacketBase.class);
            this.register(ConnectionState.OUTBOUND, PacketWithDirection.class);
            this.register(ConnectionState.OUTBOUND, PacketWithFlags.class);
            this.register(ConnectionState.OUTBOUND, PacketWithFullState.class);
            this.register(ConnectionState.OUTBOUND, PacketEntityAction.class);
            this.register(ConnectionState.OUTBOUND, PacketEntityTarget.class);
            this.register(ConnectionState.OUTBOUND, PacketFloatValue.class);
            this.register(ConnectionState.OUTBOUND, PacketItemList.class);
            this.register(ConnectionState.OUTBOUND, PacketPair.class);
            this.register(ConnectionState.OUTBOUND, PacketPlayerState.class);
            this.register(ConnectionState.OUTBOUND, PacketPosition.class);
            this.register(ConnectionState.OUTBOUND, PacketStatus.class);
            this.register(ConnectionState.OUTBOUND, SettingsPacket.class);
            this.register(ConnectionState.OUTBOUND, VectorPacket.class);
            this.register(ConnectionState.OUTBOUND, BlockChange.class);
            this.register(ConnectionState.OUTBOUND, PlayerPositionLook.class);
            this.register(ConnectionState.OUTBOUND, WindowProperty.class);
            this.register(ConnectionState.OUTBOUND, ResourceEntry.class);
            this.register(ConnectionState.OUTBOUND, ScoreboardUpdate.class);
            this.register(ConnectionState.OUTBOUND, EntitySpawn.class);
            this.register(ConnectionState.OUTBOUND, ItemStackUpdate.class);
            this.register(ConnectionState.OUTBOUND, TileLayer2.class);
            this.register(ConnectionState.OUTBOUND, Event2.class);
            this.register(ConnectionState.OUTBOUND, IntValueMessage.class);
            this.register(ConnectionState.OUTBOUND, StateMessage.class);
            this.register(ConnectionState.OUTBOUND, BlockUpdate.class);
            this.register(ConnectionState.OUTBOUND, ChunkData.class);
            this.register(ConnectionState.OUTBOUND, ChunkData2.class);
            this.register(ConnectionState.OUTBOUND, SlotEntry3.class);
            this.register(ConnectionState.OUTBOUND, MoveNotice.class);
            this.register(ConnectionState.OUTBOUND, MultiBlockChange.class);
            this.register(ConnectionState.INBOUND, AnimationPacket.class);
            this.register(ConnectionState.INBOUND, BytePacket.class);
            this.register(ConnectionState.INBOUND, ByteTag2.class);
            this.register(ConnectionState.INBOUND, ChatSendPacket.class);
            this.register(ConnectionState.INBOUND, ConfigPacket.class);
            this.register(ConnectionState.INBOUND, ItemsPacket.class);
            this.register(ConnectionState.INBOUND, NamedSlotPacket.class);
            this.register(ConnectionState.INBOUND, PayloadPacket.class);
            this.register(ConnectionState.INBOUND, ShortTag2.class);
            this.register(ConnectionState.INBOUND, SlotPacket.class);
            this.register(ConnectionState.INBOUND, TagPacket.class);
            this.register(ConnectionState.INBOUND, EmptyTag.class);
            this.register(ConnectionState.INBOUND, SlotTag.class);
            this.register(ConnectionState.INBOUND, MobEntity2.class);
            this.register(ConnectionState.INBOUND, PositionPacket.class);
            this.register(ConnectionState.INBOUND, SoundPosition.class);
            this.register(ConnectionState.INBOUND, SoundStop.class);
            this.register(ConnectionState.INBOUND, Rider.class);
            this.register(ConnectionState.INBOUND, ItemEntity2.class);
            this.register(ConnectionState.INBOUND, UuidPacket.class);
            this.register(ConnectionState.INBOUND, NamedPayloadPacket.class);
            this.register(ConnectionState.INBOUND, BlockPlacement.class);
        }
    },
    /**
     * Inbound and outbound are counted apart, so interleaving does not matter: EmptyPacket is
     * inbound 0 and LongPacket inbound 1, JsonPacket outbound 0 and LongValuePacket outbound 1.
     */
    STATUS(1) {
        {
            this.register(ConnectionState.INBOUND, EmptyPacket.class);
            this.register(ConnectionState.OUTBOUND, JsonPacket.class);
            this.register(ConnectionState.INBOUND, LongPacket.class);
            this.register(ConnectionState.OUTBOUND, LongValuePacket.class);
        }
    },
    /**
     * Outbound runs from Envelope at 0 to ClientStatusPacket at 3; inbound has LoginSuccessPacket
     * at 0 and EncryptionRequestPacket at 1.
     */
    LOGIN(2) {
        {
            this.register(ConnectionState.OUTBOUND, Envelope.class);
            this.register(ConnectionState.OUTBOUND, EncryptionResponsePacket.class);
            this.register(ConnectionState.OUTBOUND, ProfileUpdatePacket.class);
            this.register(ConnectionState.OUTBOUND, ClientStatusPacket.class);
            this.register(ConnectionState.INBOUND, LoginSuccessPacket.class);
            this.register(ConnectionState.INBOUND, EncryptionRequestPacket.class);
        }
    };

    /**
     * Filled only by the static block at the end, after every constant exists; until then these
     * maps are empty.
     */
    private static final Map<Integer, ChannelState> byId = new HashMap<>();
    private static final Map<Class, ChannelState> byPacket = new HashMap<>();
    private final int id;
    /**
     * Holds one two-way map per direction, from id to class and back, created on the first
     * register call for that direction.
     */
    private final Map<ConnectionState, BiMap<Integer, Class>> packets = new EnumMap<>(ConnectionState.class);

    ChannelState(int id) {
        this.id = id;
    }

    /**
     * Gives the class the next free id in this direction's table; a class registered twice in the
     * same direction throws.
     */
    protected void register(ConnectionState direction, Class packetClass) {
        BiMap<Integer, Class> table = this.packets.get(direction);
        if (table == null) {
            table = HashBiMap.create();
            this.packets.put(direction, table);
        }
        if (table.containsValue(packetClass)) {
            throw new IllegalArgumentException(direction + " packet " + packetClass + " has the id " + table.inverse().get(packetClass) + " already");
        }
        // The size before insertion becomes the id, so ids run 0, 1, 2 and so on with no gaps,
        // which lets getPacket look them up directly.
        table.put(table.size(), packetClass);
    }

    /**
     * Looks the packet up by its exact runtime class, so a subclass of a registered class is not
     * found. Returns null when the direction has no table or the class is not in it.
     */
    public Integer getPacketId(ConnectionState direction, Packet packet) {
        BiMap<Integer, Class> table = this.packets.get(direction);
        return table == null ? null : table.inverse().get(packet.getClass());
    }

    /**
     * Builds a fresh packet for an id read from the wire, or returns null for an unknown id or a
     * direction with no packets.
     */
    public Packet getPacket(ConnectionState direction, int packetId) throws InstantiationException, IllegalAccessException {
        BiMap<Integer, Class> table = this.packets.get(direction);
        Class packetClass = table == null ? null : table.get(packetId);
        if (packetClass == null) {
            return null;
        }
        try {
            // Needs a no-argument constructor on the registered class; it is looked up even if not
            // public.
            return (Packet) packetClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Wraps any reflective failure in InstantiationException, so callers see a single
            // exception type carrying the class name.
            throw new InstantiationException(packetClass.getName() + ": " + e);
        }
    }

    /**
     * This is the number set in the constant's declaration, separate from the per-packet ids.
     */
    public int getId() {
        return this.id;
    }

    /**
     * Returns the constant's name, for example "PLAY".
     */
    public String getProtocolName() {
        return this.name();
    }

    /**
     * Returns null for an id that no state declares.
     */
    public static ChannelState byId(int id) {
        return byId.get(id);
    }

    /**
     * Matches on the exact class, as getPacketId does, and returns null for an unregistered class.
     */
    public static ChannelState fromPacket(Packet packet) {
        return byPacket.get(packet.getClass());
    }

    static {
        // This block runs after the constants and after both static maps have been created, so
        // every state's tables are already complete when it reads them.
        for (ChannelState state : values()) {
            byId.put(state.id, state);
            for (BiMap<Integer, Class> table : state.packets.values()) {
                for (Class packetClass : table.values()) {
                    // A class may appear in both directions of one state, but a class in two
                    // different states stops class loading with an Error, because fromPacket could
                    // only return one of them.
                    if (byPacket.containsKey(packetClass) && byPacket.get(packetClass) != state) {
                        throw new Error("Packet " + packetClass + " belongs to state " + byPacket.get(packetClass) + " and cannot also belong to " + state);
                    }
                    byPacket.put(packetClass, state);
                }
            }
        }
    }
}
