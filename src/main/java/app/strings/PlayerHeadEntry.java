/*
 * Shows one player's head as a selectable entry: it starts with a default skin chosen from the
 * player's id, swaps in the real skin once the asynchronous load reports it, and on selection
 * sends a packet with that id.
 */
package app.strings;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

@java.lang.SuppressWarnings("all")
public class PlayerHeadEntry implements Controller {
    private final GameProfile profile;
    /**
     * Not final because the skin loader's callback reassigns it after construction, possibly after
     * a draw has already used the default.
     */
    private ResourceIdentifier skin;

    @Override
    public void accept(EditHistory f) {
        // The history argument is not consulted; selecting this entry only sends a packet with the
        // profile's UUID over the current connection.
        GameClient.getInstance().getConnection().sendPacket(new UuidPacket(this.profile.getId()));
    }

    @Override
    public Node getSecondary() {
        return new TextMessage(this.profile.getName());
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public PlayerHeadEntry(GameProfile name) {
        this.profile = name;
        // The default skin until the player's own has loaded.
        this.skin = Codec.selectFor(name.getId());
        // Only the SKIN texture type replaces the default; any other texture type the loader
        // reports is ignored.
        GameClient.getInstance().getSkinManager().loadAsync(name, (type, location, texture) -> {
            if (type == MinecraftProfileTexture.Type.SKIN) {
                this.skin = location;
            }
        }, true);
    }

    @Override
    public void adjust(float f, int x) {
        GameClient.getInstance().getTextureManager().bindTexture(this.skin);
        // Maps the 0–255 alpha argument to the 0–1 colour range, so 255 draws opaque and 128 draws
        // at about 0.5.
        GlState.color(1.0F, 1.0F, 1.0F, x / 255.0F);
        DrawHelper.drawTexturedRegion(2.0F, 2.0F, 8.0F, 8.0F, 8.0F, 8.0F, 12.0F, 12.0F, 64.0F, 64.0F);
        // Drawn after the previous region from the same bound skin texture, so it paints over it.
        DrawHelper.drawTexturedRegion(2.0F, 2.0F, 40.0F, 8.0F, 8.0F, 8.0F, 12.0F, 12.0F, 64.0F, 64.0F);
    }
}
