/*
 * Shows a container screen for a Vehicle and two ItemContainers, backed by an ArmorContainer that
 * combines them with the current player. A texture path decrypted in the static initializer
 * becomes labelFont. drawContainerBackground binds it, draws the panel, adds extra slot art when
 * the vehicle has a chest or can wear armor, and then draws the vehicle model via
 * OptionsScreen.drawPlayerPreview. drawScreen records the mouse before delegating, so the model
 * can face the cursor. drawForeground labels the panel with the two containers' text.
 */
package app.strings;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StatusScreen extends AbstractSlotScreen
{
    private float offsetX;
    private float offsetY;
    private ItemContainer leftModel;
    private ItemContainer rightModel;
    private Vehicle tracker;
    private static final ResourceLocation labelFont;
    private static final long serialVersionKey = Bootstrap3.forClass(0x7229b9d98db4c8afL ^ 0x40dee6e10adbf5a8L, 0x518e5385d64c5b7dL ^ 0xb9006eeb0440ef5fL, MethodHandles.lookup().lookupClass()).derive(0xbc5578396dafcd80L ^ 0xbc55eb62c74b2527L);
    public static boolean assertionsDisabled;

    // Decrypts the texture location with a DES key derived from serialVersionKey
    static
    {
        try
        {
            // The key bytes are taken from keySeed by the same shift scheme as in OptionsScreen,
            // so this key also depends only on serialVersionKey.
            long keySeed = serialVersionKey ^ (0x4541ff757f4946f8L ^ 0x4541a823c189d28eL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = (int)((long)1804599524 ^ 1804599526);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)((long) -747134389 ^ -747134397)];
            keyBytes[(int)((long)1250081011 ^ 1250081011)] = (byte)(int)(keySeed >>> (int)((long) -665737579 ^ -665737555));
            int index = (int)((long) -1032318269 ^ -1032318270);

            while (index < (int)((long)784605428 ^ 784605436))
            {
                keyBytes[index] = (byte)(int)(keySeed << index * (int)((long)410761339 ^ 410761331) >>> (int)((long)1406119410 ^ 1406119370));
                ++index;

                if (assertionsDisabled)
                {
                    throw null;
                }
            }

            cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)756400495 ^ 756400487)]));
            int marker = (int)((long) -86336262 ^ 86336261);

            if (assertionsDisabled)
            {
                throw null;
            }

            String decoded = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();

            if (assertionsDisabled)
            {
                throw null;
            }

            String location = decoded;

            if (assertionsDisabled)
            {
                throw null;
            }

            // The texture reference is built once here and shared by every instance.
            labelFont = new ResourceLocation(location);
        }
        catch (GeneralSecurityException | UnsupportedEncodingException ex)
        {
            // A failed decrypt makes the class fail to load, so StatusScreen can never draw with a
            // null texture.
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        // Unlike OptionsScreen, the offsets are stored before super.drawScreen, so a background
        // drawn within that call already uses this frame's mouse position.
        this.offsetX = (float)mouseX;
        this.offsetY = (float)mouseY;
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void drawForeground(int mouseX, int mouseY)
    {
        // rightModel's text goes at the top of the panel; leftModel's text is placed relative to
        // ySize near the bottom.
        this.fontRenderer.drawString(this.rightModel.getSettings().getText(), 8.0F, 6.0F, (int)((long) -1013434029 ^ -1009223405));
        this.fontRenderer.drawString(this.leftModel.getSettings().getText(), 8.0F, this.ySize - (int)((long) -2093027338 ^ -2093027434) + (int)((long) -1566020599 ^ -1566020597), (int)((long) -1538714927 ^ -1542892911));
    }

    @Override
    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY)
    {
        long keyMix = serialVersionKey ^ (0x1a1c18e90495e712L ^ 0x1a1c0d866f765f66L);
        int flag = Flags.primary();
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.minecraft.getTextureManager().bindTexture(labelFont);
        // left and top place the panel within the space the screen leaves around xSize and ySize.
        int left = (this.width - this.xSize) / (int)((long) -1632798120 ^ -1632798118);
        int top = (this.height - this.ySize) / (int)((long) -1625970329 ^ -1625970331);
        this.drawTexturedRect((float)left, (float)top, (int)((long)1842943136 ^ 1842943136), (int)((long) -2012055506 ^ -2012055506), this.xSize, this.ySize);
        // previewX first holds a 0/1 result for the chest check, then for the armor check. It
        // becomes the preview's x coordinate only inside the flag == 0 branch.
        int previewX = this.tracker.hasChest() ? 1 : 0;

        if (flag == 0)
        {
            if (previewX != 0)
            {
                if (assertionsDisabled)
                {
                    throw null;
                }

                // The extra slot art is sampled from texture rows at and below ySize, beneath the
                // main panel image.
                this.drawTexturedRect((float)(left + (int)((long)348345132 ^ 348345187)), (float)(top + (int)((long) -1490627769 ^ -1490627754)), (int)((long) 946279656 ^ 946279656), this.ySize, (int)((long) -1386324810 ^ -1386324756), (int)((long)1346864882 ^ 1346864836));

                if (assertionsDisabled)
                {
                    throw null;
                }
            }

            previewX = this.tracker.canWearArmor() ? 1 : 0;

            if (previewX != 0)
            {
                if (assertionsDisabled)
                {
                    throw null;
                }

                this.drawTexturedRect((float)(left + (int)((long) -1711042365 ^ -1711042364)), (float)(top + (int)((long) -1473063821 ^ -1473063856)), (int)((long) 125858494 ^ 125858494), this.ySize + (int)((long) 753007637 ^ 753007651), (int)((long) -1456932890 ^ -1456932876), (int)((long) -517847288 ^ -517847270));

                if (assertionsDisabled)
                {
                    throw null;
                }
            }

            previewX = left + (int)((long) -2144162546 ^ -2144162499);
        }

        // tracker is the rendered entity, so drawPlayerPreview temporarily rewrites its rotation
        // fields and restores them.
        OptionsScreen.drawPlayerPreview(previewX, top + (int)((long)550987951 ^ 550987923), (int)((long)1019530216 ^ 1019530233), left + (int)((long)1550646988 ^ 1550647039) - this.offsetX, top + (int)((long) -660650887 ^ -660650958) - (int)((long) -1338968876 ^ -1338968858) - this.offsetY, this.tracker);
    }

    // Decodes UTF-8 encoded bytes into a string
    private static String decodeBytes(byte[] bytes)
    {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length)
        {
            int first = (int)((long)1944541944 ^ 1944541703) & bytes[index];

            if (first < (int)((long) -1384810204 ^ -1384810012))
            {
                chars[count++] = (char)first;

                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (first < (int)((long) -1809000659 ^ -1809000499))
            {
                char lead = (char)first;
                char high = (char)((char)(lead & (int)((long)928423936 ^ 928423967)) << (int)((long) -1998771570 ^ -1998771576));
                ++index;
                lead = (char)bytes[index];
                char low = (char)(lead & (int)((long)722474350 ^ 722474321));
                char combined = (char)(high | low);
                chars[count++] = combined;

                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (index < length - (int)((long)932691916 ^ 932691918))
            {
                char part = (char)first;
                char high = (char)((char)(part & (int)((long) -1223486561 ^ -1223486576)) << (int)((long)1189453441 ^ 1189453453));
                ++index;
                part = (char)bytes[index];
                char middle = (char)(part & (int)((long)769477367 ^ 769477320));
                char combined = (char)(high | (char)(middle << (int)((long) -1017809512 ^ -1017809506)));
                ++index;
                part = (char)bytes[index];
                middle = (char)(part & (int)((long)1019874628 ^ 1019874683));
                combined |= middle;
                chars[count++] = combined;
            }

            ++index;

            if (assertionsDisabled)
            {
                throw null;
            }
        }

        // Only the first count chars are used.
        return new String(chars, (int)((long)1434272316 ^ 1434272316), count);
    }

    /**
     * The three arguments are also kept as fields because drawing reads them directly; nothing
     * shown reassigns them afterwards.
     */
    public StatusScreen(ItemContainer left, ItemContainer right, Vehicle vehicle)
    {
        super(new ArmorContainer(left, right, vehicle, GameClient.getInstance().player));
        this.leftModel = left;
        this.rightModel = right;
        this.tracker = vehicle;
        this.paused = ((int)((long)1823894457 ^ 1823894457) != 0);
    }
}
