/*
 * Builds one HUD entry for a scoreboard team. The constructor matches each team member name
 * against the players listed on the current client connection and keeps the matches as candidates.
 * It then takes the icon of a random candidate as the texture, or Codec.getPrimary() when none
 * matched. adjust draws a square tinted by the team prefix colour, then two regions of that
 * texture. isReady reports whether any member was matched, accept opens the candidates as a
 * PlayerList3 document, and getSecondary supplies the team display name.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

class EffectIcon implements Controller
{
    public static boolean $assertionsDisabled$;
    /**
     * The team whose members, colour prefix and display name this entry uses.
     */
    private final ScoreTeam effect;
	/**
	 * The group that created this entry; the methods here do not read it.
	 */
	final HudGroup owner;
    /**
     * Assigned once in the constructor on either of its two paths, as the final field requires.
     */
    private final ResourceIdentifier texture;
    /**
     * Matched players in team order; member names with no listed player are left out.
     */
    private final List candidates;

	/**
	 * Produced by Bootstrap3 when the class loads; the methods of this class do not read it.
	 */
	private static final long key = Bootstrap3.create(0x67c706c7d0ac933L ^ 0x4a640be0b7180e98L, 0x2c486446de286d23L ^ 0xd070224e20abb5e8L, MethodHandles.lookup().lookupClass()).scale(0xf08d946634d24addL ^ 0xf08d5ae3a85954ceL);

	private static PayloadException unwrap(PayloadException ca) {
		return ca;
	}

	public EffectIcon(HudGroup i, ScoreTeam a1)
    {
        this.owner = i;
        this.effect = a1;
        this.candidates = Lists.newArrayList();
        // Each child of the team is taken as a player name, and each name costs one full scan of
        // the connection's player list.
        Iterator iterator = a1.getChildren().iterator();

        while (iterator.hasNext())
        {
            String s = (String) iterator.next();
            PlayerInfoEntry z1 = findPlayer(s);

            if (z1 == null)
                continue;

            if ($assertionsDisabled$)
                throw null;

            this.candidates.add(z1);

            if ($assertionsDisabled$)
                throw null;
        }

        if (!this.candidates.isEmpty())
        {
            if ($assertionsDisabled$)
                throw null;

            // With three candidates, nextInt(3) gives index 0, 1 or 2 with equal chance, and a
            // fresh Random is made for each entry.
            PlayerInfoEntry z1 = (PlayerInfoEntry) this.candidates.get(new Random().nextInt(this.candidates.size()));

            if ($assertionsDisabled$)
                throw null;

            // the skin of one member picked at random, loaded on first use
            this.texture = z1.getIcon();
            return;
        }

        if ($assertionsDisabled$)
            throw null;

        // No member is online, so the shared primary texture stands in.
        this.texture = Codec.getPrimary();
    }

    // The listed player of that name on the current connection, or null.
    private static PlayerInfoEntry findPlayer(String name)
    {
        // Names are compared case-sensitively, and the first matching entry wins if two share a
        // name.
        for (Object entry : GameClient.getInstance().getConnection().getPlayers())
        {
            PlayerInfoEntry info = (PlayerInfoEntry) entry;

            if (info.getProfile().getName().equals(name))
                return info;
        }

        return null;
    }

    @Override
    public void adjust(float opacity, int mouseX)
    {
        // Read once so that every branch below sees the same flag value.
        int skip = Flags.skip();
        // Stays -1 unless a colour code is looked up, and -1 fails the red >= 0 test, so no square
        // is drawn.
        int i = -1;
        // the format codes of the team prefix; the second character is the colour code
        String s = FontRenderer.getFormatFromString(this.effect.getColorPrefix());
        int red = s.length();

        // a set skip flag bypasses the colour code lookup and its sign check
        if (skip == 0)
        {
            if (red >= 2)
            {
                if ($assertionsDisabled$)
                    throw null;

                i = GameClient.getInstance().fontRenderer.getColorCode(s.charAt(1));
            }

            red = i;
        }

        if (skip != 0 || red >= 0)
        {
            if (skip == 0)
            {
                if ($assertionsDisabled$)
                    throw null;

                // Unpacks 0xRRGGBB: for 0xFF5555, red is 255 and green and blue are 85, each
                // scaled to 0..1 and then multiplied by opacity.
                red = i >> 16 & 255;

                if ($assertionsDisabled$)
                    throw null;
            }

            float r = red / 255.0F * opacity;
            float g = (i >> 8 & 255) / 255.0F * opacity;
            float b = (i & 255) / 255.0F * opacity;
            // mouseX is shifted into bits 24 to 31 as the alpha byte over the packed RGB, so it is
            // expected to lie in 0..255.
            DrawHelper.fillRect(1.0F, 1.0F, 15.0F, 15.0F, MathHelper.packColor(r, g, b) | mouseX << 24);
        }

        GameClient.getInstance().getTextureManager().bindTexture(this.texture);
        // Tints the texture by opacity and uses the same mouseX alpha as the square.
        GlStateManager.color(opacity, opacity, opacity, mouseX / 255.0F);
        // The two calls differ only in the source x offset, 8 against 40, and the second draws
        // over the first, so their order decides which layer shows on top.
        DrawHelper.drawTexturedRegion(2.0F, 2.0F, 8.0F, 8.0F, 8.0F, 8.0F, 12.0F, 12.0F, 64.0F, 64.0F);
        DrawHelper.drawTexturedRegion(2.0F, 2.0F, 40.0F, 8.0F, 8.0F, 8.0F, 12.0F, 12.0F, 64.0F, 64.0F);
    }

    @Override
    public boolean isReady()
    {
        // True once any team member was matched to a listed player in the constructor, the only
        // place in this class that fills the list.
        if (!this.candidates.isEmpty())
        {
            if ($assertionsDisabled$)
                throw null;

            return true;
        }

        return false;
    }

    @Override
    public void accept(EditHistory f)
    {
        // Passes the candidate list itself to the new PlayerList3, which becomes the edit
        // history's document.
        f.setDocument(new PlayerList3(this.candidates));
    }

    @Override
    public Node getSecondary()
    {
        // The display name is read on each call, so the label follows the team's current name.
        return new TextMessage(this.effect.getDisplayName());
    }
}
