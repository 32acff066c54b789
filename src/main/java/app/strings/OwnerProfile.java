package app.strings;

import com.google.common.collect.Iterables;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

/**
 * The block entity of a head: which kind of head it is, how it is turned, and for a player's head
 * the owner's profile, filled in from the server's profile cache.
 */
public class OwnerProfile extends TileEntity {
    private static final int PLAYER_HEAD = 3;
    private int mode;
    private int version;
    private GameProfile profile;

    @Override
    public void writeToNbt(CompoundTag tag) {
        super.writeToNbt(tag);
        tag.putByte("SkullType", (byte) (this.mode & 255));
        tag.putByte("Rot", (byte) (this.version & 255));
        if (this.profile != null) {
            CompoundTag owner = new CompoundTag();
            ProfileUtil.writeProfile(owner, this.profile);
            tag.put("Owner", owner);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        super.readFromNbt(tag);
        this.mode = tag.getByte("SkullType");
        this.version = tag.getByte("Rot");
        if (this.mode == PLAYER_HEAD && tag.hasKey("Owner", 10)) {
            this.profile = ProfileUtil.readProfile(tag.getCompound("Owner"));
        }
    }

    @Override
    public Packet getInventory() {
        CompoundTag tag = new CompoundTag();
        this.writeToNbt(tag);
        return new SlotPacket2(this.getPosition(), 4, tag);
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        this.profile = null;
    }

    public GameProfile getProfile() {
        return this.profile;
    }

    public void setProfile(GameProfile profile) {
        this.mode = PLAYER_HEAD;
        this.profile = fillProfile(profile);
        this.markDirty();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    // How the head is turned on the floor, in sixteenths of a turn.
    public int getVersion() {
        return this.version;
    }

    // The block's metadata: which face the head hangs on.
    public int getMetadata() {
        return this.getCachedIndex();
    }

    // Completes a profile known only by name from the server's cache and session service.
    public static GameProfile fillProfile(GameProfile profile) {
        if (profile == null || profile.getName() == null || profile.getName().isEmpty()) {
            return profile;
        }
        if (profile.isComplete() && profile.getProperties().containsKey("textures")) {
            return profile;
        }
        Server server = Server.getInstance();
        if (server == null) {
            return profile;
        }
        GameProfile cached = server.getProfileCache().getProfileByName(profile.getName());
        if (cached == null) {
            return profile;
        }
        Property textures = (Property) Iterables.getFirst(cached.getProperties().get("textures"), null);
        if (textures == null) {
            cached = server.getSessionService().fillProfileProperties(cached, true);
        }
        return cached;
    }
}
