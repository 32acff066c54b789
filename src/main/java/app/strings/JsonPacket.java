package app.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

public class JsonPacket implements Packet {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(PlaybackInfo2.class, new VersionInfoAdapter())
            .registerTypeAdapter(ProfilesPacket.class, new ProfileSerializer())
            .registerTypeAdapter(App.class, new SettingsJsonAdapter())
            .registerTypeHierarchyAdapter(Node.class, new NodeAdapter())
            .registerTypeHierarchyAdapter(Preferences.class, new PreferencesAdapter())
            .registerTypeAdapterFactory(new EnumNameAdapterFactory())
            .create();

    private App settings;

    public JsonPacket() { }

    public JsonPacket(App settings) {
        this.settings = settings;
    }

    public App getSettings() {
        return settings;
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        this.settings = GSON.fromJson(buf.readString(32767), App.class);
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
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
