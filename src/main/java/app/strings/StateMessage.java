/*
 * Sends one of three kinds of state, each with its own payload, and hands it to a client handler.
 * The constructor fills the fields from a TargetTracker. writeFrame emits the kind and then only
 * that kind's fields, and readFrame must read them back in the same order. BEGIN carries no
 * payload at all.
 */
package app.strings;

import java.io.IOException;

public class StateMessage implements Packet {

    public Kind kind;
    public int version;
    public int ownerId;
    public int level;
    public String label;
    
    @Override
    public void fireEvent(TagVisitor t) {
        accept((ClientPacketHandler2) t);
    }
    
    public StateMessage() {
    }
    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }
    
    public StateMessage(TargetTracker target, Kind kind) {
        this.kind = kind;
        LivingEntity entity = target.getEntity();
        switch (kind) {
        case VERSIONED:
            version = target.getElapsed();
            // A missing entity is encoded as -1 in level.
            level = (entity != null) ? entity.getId() : -1;
            break;
        case OWNED:
            ownerId = target.getTarget().getId();
            level = (entity != null) ? entity.getId() : -1;
            label = target.getDeathMessage().getLabel();
            break;
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf data) throws IOException {
        data.writeEnum(kind);
        if (kind == Kind.VERSIONED) {
            data.writeVarInt(version);
            // level is written as a fixed four-byte int while the other numbers use var-ints, so
            // readFrame has to use the matching readInt.
            data.writeInt(level);
        } else if (kind == Kind.OWNED) {
            data.writeVarInt(ownerId);
            data.writeInt(level);
            data.writeString(label);
        }
    }
    
    @Override
    public void readFrame(ProtocolByteBuf data) throws IOException {
        kind = (Kind) data.readEnum(Kind.class);
        if (kind == Kind.VERSIONED) {
            version = data.readVarInt();
            level = data.readInt();
        } else if (kind == Kind.OWNED) {
            ownerId = data.readVarInt();
            level = data.readInt();
            label = data.readString(32767);
        }
    }

    /** Combat begins, ends (with its length) or ends with a death (with its message). */
    public enum Kind {
        BEGIN,
        VERSIONED,
        OWNED;

        /**
         * END is an alias of VERSIONED, not a separate constant, so kind == Kind.END and kind ==
         * Kind.VERSIONED are the same test.
         */
        public static final Kind END = VERSIONED;
    }
}
