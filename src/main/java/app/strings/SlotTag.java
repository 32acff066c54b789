/*
 * Reports an entity action: it holds the entity's id, a Kind and a level, writes them as varint,
 * enum and varint, reads them back in that same order, and dispatches to a ServerPacketHandler2.
 */
package app.strings;

import java.io.IOException;

public class SlotTag implements Packet {

  private int version;
  private Kind kind;
  private int level;

  public SlotTag() {
  }

  public SlotTag(final Entity2 remainingMsg, final Kind kind) {
    // The level defaults to 0 when the caller gives none.
    this(remainingMsg, kind, 0);
  }

  public SlotTag(final Entity2 f, final Kind kind, final int level) {
    // Only the entity id is kept, not the entity itself.
    this.version = f.getEntityId();
    this.kind = kind;
    this.level = level;
  }

  public int getLevel() {
    return this.level;
  }

  public Kind getKind() {
    return this.kind;
  }

  @Override
  public void readFrame(final ProtocolByteBuf data) throws IOException {
    // This order must match writeFrame, since the fields carry no tags of their own.
    this.version = data.readVarInt();
    this.kind = (Kind) data.readEnum(Kind.class);
    this.level = data.readVarInt();
  }

  @Override
  public void writeFrame(final ProtocolByteBuf data) throws IOException {
    data.writeVarInt(this.version);
    data.writeEnum(this.kind);
    data.writeVarInt(this.level);
  }

  @Override
  public void fireEvent(final TagVisitor t) {
    this.visit((ServerPacketHandler2) t);
  }

  public void visit(final ServerPacketHandler2 v) {
    v.visit(this);
  }

  /** The actions that the player's entity reports, in the order of their ids. */
  public enum Kind {
    START_SNEAKING,
    STOP_SNEAKING,
    CLOSED,
    START_SPRINTING,
    STOP_SPRINTING,
    RIDING_JUMP,
    OPEN_INVENTORY
  }
}
