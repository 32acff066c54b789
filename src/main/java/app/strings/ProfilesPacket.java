package app.strings;

import com.mojang.authlib.GameProfile;

/** The players part of a server's status: how many it takes, how many are on, and a few of them. */
public class ProfilesPacket {
    private final int max;
    private final int online;
    private GameProfile[] sample;

    public ProfilesPacket(int max, int online) {
        this.max = max;
        this.online = online;
    }

    public int getMax() {
        return this.max;
    }

    public int getOnline() {
        return this.online;
    }

    public GameProfile[] getSample() {
        return this.sample;
    }

    public void setSample(GameProfile[] sample) {
        this.sample = sample;
    }
}
