/*
 * Shows an inventory-style screen for the player. While in creative mode, initLayout and
 * updateScreen both hand off to CategoryItemScreen. Two button ids open WorldMapScreen and
 * SettingsScreen, passing this screen as parent. drawScreen records the mouse position, and
 * drawContainerBackground feeds it to the static drawPlayerPreview so the player model follows the
 * cursor; StatusScreen reuses that method. A string built once in the static initializer is
 * localized and drawn as the foreground title.
 */
package app.strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class OptionsScreen extends ScrollList3
{
    /**
     * Set only after super.drawScreen returns, so any background drawn inside that call sees the
     * previous frame's mouse position.
     */
    private float offsetX;
    private float offsetY;
    private static final String titleKey;
    private static final long serialVersionKey = Bootstrap3.forClass(0x12d381a09abf43abL ^ 0x5ae335e5bac1505fL, 0xa945a6b77e645723L ^ 0x2eaa94553a68b689L, MethodHandles.lookup().lookupClass()).derive(0x6a594b5cef8ea4aeL ^ 0x6a5956129a9c36e2L);
    public static boolean assertionsDisabled;

    // Decrypts the title key with a DES key derived from serialVersionKey
    static
    {
        try
        {
            // Every DES key byte is cut from keySeed: the seed is shifted left by a multiple of
            // the loop index and then unsigned-shifted right so only its top bits remain. The key
            // therefore depends only on serialVersionKey.
            long keySeed = serialVersionKey ^ (0x97e7515cc0a670cbL ^ 0x97e71b34b13a1ab9L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = (int)((long)177782677 ^ 177782679);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)((long)1133974790 ^ 1133974798)];
            keyBytes[(int)((long) -1219090759 ^ -1219090759)] = (byte)(int)(keySeed >>> (int)((long) -1408704851 ^ -1408704875));
            int index = (int)((long) -1716340935 ^ -1716340936);

            while (index < (int)((long) -1257357444 ^ -1257357452))
            {
                keyBytes[index] = (byte)(int)(keySeed << index * (int)((long) -684458675 ^ -684458683) >>> (int)((long)872367956 ^ 872367980));
                ++index;

                if (assertionsDisabled)
                {
                    throw null;
                }
            }

            cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)465602418 ^ 465602426)]));
            int marker = (int)((long) -375619838 ^ 375619837);

            if (assertionsDisabled)
            {
                throw null;
            }

            // Interning makes later comparisons and lookups share one String instance.
            String decoded = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();

            if (assertionsDisabled)
            {
                throw null;
            }

            titleKey = decoded;

            if (assertionsDisabled)
            {
                throw null;
            }
        }
        catch (GeneralSecurityException | UnsupportedEncodingException ex)
        {
            // Wrapping the failure makes class loading fail; any later use of OptionsScreen then
            // throws NoClassDefFoundError instead of running with a null title.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public OptionsScreen(Player player)
    {
        super(player.inventoryContainer);
        this.paused = ((int)((long)1896714586 ^ 1896714587) != 0);
    }

    /**
     * Widgets are cleared first so repeated layout passes do not stack duplicates. In creative
     * mode with flag 0, the method switches screens and returns before the superclass lays this
     * one out.
     */
    @Override
    public void initLayout()
    {
        long keyMix = (long)serialVersionKey ^ (0x524a2c94ab28bdf2L ^ 0x524a14e0a8d027d0L);
        int flag = Flags.primary();
        this.widgets.clear();

        if (flag == 0)
        {
            if (this.minecraft.playerController.isCreativeMode())
            {
                if (assertionsDisabled)
                {
                    throw null;
                }

                this.minecraft.displayScreen(new CategoryItemScreen(this.minecraft.player));

                if (flag == 0)
                {
                    return;
                }

                if (assertionsDisabled)
                {
                    throw null;
                }
            }

            if (assertionsDisabled)
            {
                throw null;
            }
        }

        super.initLayout();
    }

    /**
     * Neither check returns, so both comparisons always run; a button whose layer matches neither
     * id does nothing.
     */
    @Override
    protected void actionPerformed(Element button) throws IOException
    {
        long keyMix = (long)serialVersionKey ^ (0x23ed0b657e10e661L ^ 0x23ed42bf1c0b434bL);
        int buttonId = button.layer;

        if (buttonId == 0)
        {
            if (assertionsDisabled)
            {
                throw null;
            }

            // The new screen gets this as its parent plus the player's stats.
            this.minecraft.displayScreen(new WorldMapScreen(this, this.minecraft.player.getStats()));

            if (assertionsDisabled)
            {
                throw null;
            }
        }

        buttonId = button.layer;

        if (buttonId == (int)((long) -2079322168 ^ -2079322167))
        {
            this.minecraft.displayScreen(new SettingsScreen(this, this.minecraft.player.getStats()));

            if (assertionsDisabled)
            {
                throw null;
            }
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        super.drawScreen(mouseX, mouseY, partialTicks);
        this.offsetX = (float)mouseX;
        this.offsetY = (float)mouseY;
    }

    /**
     * The panel texture and the preview are both positioned from guiLeft/guiTop. The stored mouse
     * offsets are subtracted from a fixed point on the panel, giving the direction the model
     * should look.
     */
    @Override
    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY)
    {
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.minecraft.getTextureManager().bindTexture(inventoryTexture);
        int left = this.guiLeft;
        int top = this.guiTop;
        this.drawTexturedModalRect((float)left, (float)top, (int)((long) -1548243665 ^ -1548243665), (int)((long)1228698288 ^ 1228698288), this.xSize, this.ySize);
        drawPlayerPreview(left + (int)((long) -63962811 ^ -63962762), top + (int)((long) -1088714883 ^ -1088714954), (int)((long) -1661956966 ^ -1661956988), left + (int)((long) -1251269927 ^ -1251269910) - this.offsetX, top + (int)((long)890388054 ^ 890387997) - (int)((long) 459114479 ^ 459114461) - this.offsetY, this.minecraft.player);
    }

    // Decodes UTF-8 encoded bytes into a string
    private static String decodeBytes(byte[] bytes)
    {
        int count = 0;
        int length = bytes.length;
        // Sized to the byte count, the upper bound, because a sequence never yields more chars
        // than bytes.
        char[] chars = new char[length];
        int index = 0;

        while (index < length)
        {
            int first = (int)((long)261183070 ^ 261183137) & bytes[index];

            if (first < (int)((long)1463093102 ^ 1463093166))
            {
                chars[count++] = (char)first;

                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (first < (int)((long)1792854986 ^ 1792854826))
            {
                char lead = (char)first;
                char high = (char)((char)(lead & (int)((long)641782126 ^ 641782129)) << (int)((long)1347206747 ^ 1347206749));
                ++index;
                lead = (char)bytes[index];
                char low = (char)(lead & (int)((long)1835961339 ^ 1835961284));
                char combined = (char)(high | low);
                chars[count++] = combined;

                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (index < length - (int)((long) -1012092822 ^ -1012092824))
            {
                char part = (char)first;
                char high = (char)((char)(part & (int)((long)1240585262 ^ 1240585249)) << (int)((long) -1887691560 ^ -1887691564));
                ++index;
                part = (char)bytes[index];
                char middle = (char)(part & (int)((long) -903590427 ^ -903590438));
                char combined = (char)(high | (char)(middle << (int)((long)494683867 ^ 494683869)));
                ++index;
                part = (char)bytes[index];
                middle = (char)(part & (int)((long) -1416997587 ^ -1416997614));
                combined |= middle;
                chars[count++] = combined;
            }

            ++index;

            if (assertionsDisabled)
            {
                throw null;
            }
        }

        // Only the first count chars are used; multi-byte sequences leave the tail of chars
        // unfilled.
        return new String(chars, (int)((long)841017012 ^ 841017012), count);
    }

    @Override
    protected void drawForeground(int mouseX, int mouseY)
    {
        long keyMix = (long)serialVersionKey ^ (0x681a3ab8d999a5aL ^ 0x681f311204814fdL);
        int argCount = (int)((long) -1440578482 ^ -1440578482);

        // The stored key goes through LocalizationHub and is drawn at a fixed panel position.
        this.fontRenderer.drawString(LocalizationHub.format(titleKey, new Object[argCount]), 86.0F, 16.0F, (int)((long)613693222 ^ 617903974));
    }

    /**
     * Creative mode is re-checked on every update, so switching game mode while this screen is
     * open replaces it before drag handling runs.
     */
    @Override
    public void updateScreen()
    {
        long keyMix = (long)serialVersionKey ^ (0x9a5c16362fdab4ccL ^ 0x9a5c719bc62cd286L);

        if (this.minecraft.playerController.isCreativeMode())
        {
            this.minecraft.displayScreen(new CategoryItemScreen(this.minecraft.player));

            if (assertionsDisabled)
            {
                throw null;
            }
        }

        this.distributeDragItems();
    }

    /**
     * Renders an entity as a GUI model facing the mouse. Offsets pass through atan(v / 40), which
     * levels off near ±π/2, so body yaw stays within about ±31 degrees and head yaw within about
     * ±63. For example, mouseX = 40 gives atan(1) ≈ 0.785, which yields body yaw ≈ 15.7 and yaw ≈
     * 31.4.
     */
    public static void drawPlayerPreview(int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity)
    {
        GlStateManager.enableColorMaterial();
        GlStateManager.pushMatrix();
        GlStateManager.translate((float)x, (float)y, 50.0F);
        // The negative x scale mirrors the model, and the 180-degree z rotation that follows turns
        // it upright for GUI coordinates.
        GlStateManager.scale((float)(-scale), (float)scale, (float)scale);
        GlStateManager.rotate(180.0F, 0.0F, 0.0F, 1.0F);
        float savedBodyYaw = entity.bodyYaw;
        float savedYaw = entity.yaw;
        float savedPitch = entity.pitch;
        float savedPrevHeadYaw = entity.prevHeadYaw;
        float savedHeadYaw = entity.headYaw;
        // Lighting is enabled under a 135-degree turn that is then undone, which fixes the light
        // direction relative to the model.
        GlStateManager.rotate(135.0F, 0.0F, 1.0F, 0.0F);
        Lighting.enableStandardLighting();
        GlStateManager.rotate(-135.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate((float) - Math.atan(mouseY / 40.0F) * 20.0F, 1.0F, 0.0F, 0.0F);
        // The rotation fields of the live entity are overwritten only for this render; the values
        // saved above are restored right after doRenderEntity.
        entity.bodyYaw = (float)Math.atan(mouseX / 40.0F) * 20.0F;
        entity.yaw = (float)Math.atan(mouseX / 40.0F) * 40.0F;
        entity.pitch = (float) - Math.atan(mouseY / 40.0F) * 20.0F;
        entity.headYaw = entity.yaw;
        entity.prevHeadYaw = entity.yaw;
        GlStateManager.translate(0.0F, 0.0F, 0.0F);
        EntityRenderManager renderManager = GameClient.getInstance().getRenderManager();
        renderManager.setPlayerViewYaw(180.0F);
        // Shadow rendering is switched off just for this draw and switched back on afterwards.
        renderManager.setRenderShadows((int)((long) -1551188898 ^ -1551188898) != 0);
        renderManager.doRenderEntity(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);
        renderManager.setRenderShadows((int)((long)254539744 ^ 254539745) != 0);
        entity.bodyYaw = savedBodyYaw;
        entity.yaw = savedYaw;
        entity.pitch = savedPitch;
        entity.prevHeadYaw = savedPrevHeadYaw;
        entity.headYaw = savedHeadYaw;
        // The matrix is popped before lighting is disabled. The lightmap unit's texturing is then
        // turned off and the default unit made active again, so the GUI drawing that follows uses
        // the default unit.
        GlStateManager.popMatrix();
        Lighting.disableStandardLighting();
        GlStateManager.disableRescaleNormal();
        GlStateManager.setActiveTexture(OpenGlHelper.lightmapTexUnit);
        GlStateManager.disableTexture2D();
        GlStateManager.setActiveTexture(OpenGlHelper.defaultTexUnit);
    }
}
