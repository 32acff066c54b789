/*
 * Carries a ServerStatus that travels as one JSON string. A single shared Gson instance with
 * custom adapters converts it to and from text, and dispatch goes to a PacketVisitor2.
 */
package app.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

public class JsonPacket implements Packet {

    /**
     * Built once and shared by every instance. The registered adapters decide how ServerStatus and
     * the types nested in it are written, and the hierarchy adapters also cover subclasses of Node
     * and Preferences.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(VersionInfo.class, new VersionInfoAdapter())
            .registerTypeAdapter(ProfilesPacket.class, new ProfileSerializer())
            .registerTypeAdapter(ServerStatus.class, new SettingsJsonAdapter())
            .registerTypeHierarchyAdapter(Node.class, new NodeAdapter())
            .registerTypeHierarchyAdapter(Preferences.class, new PreferencesAdapter())
            .registerTypeAdapterFactory(new EnumNameAdapterFactory())
            .create();

    private ServerStatus settings;

    public JsonPacket() { }

    public JsonPacket(ServerStatus settings) {
        this.settings = settings;
    }

    public ServerStatus getSettings() {
        return settings;
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        // At most 32767 characters are read before parsing.
        this.settings = GSON.fromJson(buf.readString(32767), ServerStatus.class);
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeString(GSON.toJson(this.settings));
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        accept((PacketVisitor2) visitor);
    }

    public void accept(PacketVisitor2 visitor) {
        visitor.visit(this);
    }

}
