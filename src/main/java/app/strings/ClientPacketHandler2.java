/*
 * Declares the client-side handler, a TagVisitor that can send packets, list players, expose its
 * NetworkManager and receive one visit overload per incoming packet type. Each packet reaches the
 * overload that matches the static type it passes in. Adding a packet type therefore means adding
 * an overload here, and every non-abstract implementing class must then define that overload.
 */
package app.strings;

public interface ClientPacketHandler2 extends TagVisitor
{
   /**
    * Interface fields are implicitly public, static and final, so this stays false and
    * implementations cannot change it.
    */
   static final boolean assertionsDisabled = false;

   /** Sends a packet to the server through this handler's connection. */
   void sendPacket(Packet packet);

   /** The entries of the players that the server has listed. */
   java.util.Collection getPlayers();

   /**
    * Returns the NetworkManager this handler is bound to.
    */
   NetworkManager getChannel();
   
   /**
    * The compiler picks among these visit overloads by the argument's static type, so a packet
    * that is passed as a supertype reaches the overload for that supertype, not its own.
    */
   void visit(PlayerPositionLook newpacket);
   
   void visit(PacketEntityTarget p0);
   
   void visit(AttachmentPacket p0);
   
   void visit(KeepAlive p0);
   
   void visit(ModePacket newpacket);
   
   void visit(PacketItemList newpacket);
   
   void visit(PaletteSection newpacket);
   
   void visit(MaterialInfo newpacket);
   
   void visit(IntPacket2 p0);
   
   void visit(PacketPosition p0);
   
   void visit(PacketStatus newpacket);
   
   void visit(PacketPair p0);
   
   void visit(RefPacket newpacket);
   
   void visit(ChunkData2 newpacket);
   
   void visit(BlockUpdate p0);
   
   void visit(Event2 p0);
   
   void visit(StringPairPacket p0);
   
   void visit(StringTable3 newpacket);
   
   void visit(ServerInfoPacket p0);
   
   void visit(WindowProperty newpacket);
   
   void visit(DimensionsPacket newpacket);
   
   void visit(StatusPacket p0);
   
   void visit(SlotEntry3 newpacket);

   void visit(MoveNotice packet);

   void visit(MultiBlockChange packet);
   
   void visit(BytePacket2 p0);
   
   void visit(ComponentPacket newpacket);
   
   void visit(ItemStackUpdate newpacket);
   
   void visit(SpawnExpOrbPacket newpacket);
   
   void visit(EncryptedPacket2 p0);
   
   void visit(PointRecord newpacket);
   
   void visit(MapPacket newpacket);
   
   void visit(StoredItem newpacket);
   
   void visit(SyncRecord newpacket);
   
   void visit(ChunkData newpacket);
   
   void visit(ScoreboardUpdate p0);
   
   void visit(DestroyEntitiesPacket p0);
   
   void visit(StringArrayPacket p0);
   
   void visit(Marker3 newpacket);
   
   void visit(PlayerListUpdate newpacket);
   
   void visit(Catalog2 newpacket);
   
   void visit(NamedPayloadPacket2 p0);
   
   void visit(ObjectRefPacket newpacket);
   
   void visit(ShortPacket p0);
   
   void visit(IntValueMessage p0);
   
   void visit(NamedEntitySpawnPacket p0);
   
   void visit(StateMessage p0);
   
   void visit(ResourceEntry newpacket);
   
   void visit(StatePacket newpacket);
   
   void visit(SpawnEntityPacket newpacket);
   
   void visit(StackRecord newpacket);
   
   void visit(SettingsPacket newpacket);
   
   void visit(HeaderPacket newpacket);
   
   void visit(BlockChange newpacket);
   
   void visit(StatusText newpacket);
   
   void visit(BundlePacket newpacket);
   
   void visit(PacketPlayerState newpacket);
   
   void visit(FlagPacket p0);
   
   void visit(VelocityPacket newpacket);
   
   void visit(Transform2 p0);
   
   void visit(StringTable newpacket);
   
   void visit(VoxelShape p0);
   
   void visit(IntPacket p0);
   
   void visit(EntityVelocityPacket newpacket);
   
   void visit(ItemListPacket newpacket);
   
   void visit(PairPacket p0);
   
   void visit(TileLayer2 newpacket);
   
   void visit(VectorPacket newpacket);
   
   /**
    * Any subclass of PacketBase that has no overload of its own would also resolve to this one.
    */
   void visit(PacketBase newpacket);
   
   void visit(PacketFloatValue p0);
   
   void visit(SpawnMobPacket newpacket);
   
   void visit(PacketEntityAction p0);
   
   void visit(EntityRefPacket newpacket);
   
   
   /**
    * These overloads have no default bodies, like every other one here, so an implementation that
    * leaves one out will not compile unless the class is abstract.
    */
   void visit(CloseWindowPacket packet);
   
   void visit(AbilitiesPacket packet);
   
   void visit(OpenWindowPacket packet);
   
   void visit(SlotPacket2 packet);

   void visit(EntitySpawn packet);
}
