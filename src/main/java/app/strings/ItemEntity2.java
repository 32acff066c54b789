/*
 * Describes an action on an entity, referenced by id, together with a Mode, and adds a position
 * for WITH_POSITION. The constructors take the id from an Entity2. On the wire it is a VarInt id
 * and an enum mode, followed by three floats only in the positioned mode. getEntity looks the id
 * up again in a World.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ItemEntity2 implements FrameHandler {
    private int entityId;
    private Mode mode;
    private Vector3 position;
    private static final long seed = Bootstrap3.create(0x9F5BB78FE0E269B3L ^ 0xD2CE3C8B6DD7C412L, (0xD3D0A741668A3303L ^ 0xEBA0592ADEA8416BL), MethodHandles.lookup().lookupClass()).scale(0x786E698F09AF69FBL ^ 0x786E9502CA190C29L);
    public static boolean assertionsDisabled = false;

    public void accept(final ServerPacketHandler2 handler) {
        handler.visit(this);
    }

    /**
     * Chains to the mode constructor with WITH_POSITION and then stores the position, so a packet
     * built this way always has coordinates for writeFrame.
     */
    public ItemEntity2(final Entity2 entity, final Vector3 position) {
        this(entity, Mode.WITH_POSITION);
        this.position = position;
    }

    public Mode getMode() {
        return this.mode;
    }

    public ItemEntity2() {
    }

    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        final long n = ItemEntity2.seed ^ (0xF81BFAC4C69C3F84L ^ 0xF81B9A82779F0254L);
        buf.writeVarInt(this.entityId);
        buf.writeEnum(this.mode);
        // only the positioned mode carries coordinates
        if (this.mode != Mode.WITH_POSITION) {
            return;
        }
        if (ItemEntity2.assertionsDisabled) {
            throw null;
        }
        // Each coordinate is cast to float before writing, so any precision beyond float that the
        // Vector3 fields carry is lost on the wire.
        buf.writeFloat((float)this.position.x);
        buf.writeFloat((float)this.position.y);
        if (ItemEntity2.assertionsDisabled) {
            throw null;
        }
        buf.writeFloat((float)this.position.z);
    }

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        final long n = ItemEntity2.seed ^ (0x62C75D7A43445089L ^ 0x62C75424960D7F5AL);
        this.entityId = buf.readVarInt();
        this.mode = (Mode)buf.readEnum(Mode.class);
        if (this.mode != Mode.WITH_POSITION) {
            return;
        }
        if (ItemEntity2.assertionsDisabled) {
            throw null;
        }
        // The three floats are read in x, y, z order, which matches the write order in
        // writeFrame.
        this.position = new Vector3(buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    /**
     * The entity is found from the id alone when this is called, so the same packet can give
     * different entities, or whatever getEntityById returns for an unknown id, in different
     * worlds.
     */
    public Entity2 getEntity(final World dim) {
        return dim.getEntityById(this.entityId);
    }

    public Vector3 getPosition() {
        return this.position;
    }

    /**
     * Any mode other than WITH_POSITION leaves position null, and getPosition then returns null.
     */
    public ItemEntity2(final Entity2 entity, final Mode mode) {
        this.entityId = entity.getEntityId();
        this.mode = mode;
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        this.accept((ServerPacketHandler2) visitor);
    }

    public enum Mode {
        INTERACT,
        ATTACK,
        WITH_POSITION
    }
}
