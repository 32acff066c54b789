/*
 * Declares the server-side visitor, with one visit overload per packet type. Each packet's accept
 * calls handler.visit(this), and the compiler picks the overload from the static type of this.
 * PositionPacket, SoundPosition and SoundStop therefore reach visit(MobEntity2) through their
 * inherited accept.
 */
package app.strings;

public interface ServerPacketHandler2 extends TagVisitor
{
   static final boolean assertionsDisabled = false;
   
   void visit(BlockPlacement p0);
   
   void visit(TagPacket p0);
   
   void visit(EmptyTag p0);
   
   void visit(ChatSendPacket newpacket);
   
   void visit(Effect p0);
   
   void visit(PayloadPacket p0);
   
   void visit(NamedSlotPacket p0);
   
   void visit(BytePacket p0);
   
   void visit(NamedPayloadPacket p0);
   
   void visit(SlotTag p0);
   
   void visit(ConfigPacket p0);
   
   void visit(ItemEntity2 newpacket);
   
   void visit(EncryptedPacket p0);
   
   void visit(Walker2 p0);
   
   void visit(Packet p0);
   
   void visit(Rider newpacket);
   
   void visit(SlotPacket p0);
   
   void visit(ShortTag2 p0);
   
   void visit(UuidPacket p0);
   
   void visit(ByteTag2 p0);
   
   void visit(ItemsPacket p0);
   
   void visit(AnimationPacket p0);
   
   void visit(MobEntity2 p0);
}
