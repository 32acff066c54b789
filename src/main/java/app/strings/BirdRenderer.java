/*
 * Runs a three-row selection screen with an animated model. Each tick, updateScreen advances the
 * flap and angle animation state. drawContainerBackground blends that state by partialTicks to
 * pose the model, then draws the rows. drawScreen shows a tooltip for the hovered row, and
 * handleInput sends the clicked row index to the player controller. Row data comes from the
 * OreDecorator container's counts, extraData, seed and getLevel. Text comes from decryptString,
 * which decrypts entries of a table the static block builds, so that block must finish before any
 * lookup.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.util.glu.Project;

public class BirdRenderer extends AbstractSlotScreen {
    /**
     * Holds the ciphertext strings in the order the static block decrypted them. decryptedStrings
     * caches the plaintext under the same index, filled lazily by decryptString.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV triple, so each thread
     * reuses its own Cipher object.
     */
    private static final Map cipherCache;
    /**
     * Base value that each method XORs with its own constant to get the key material passed to
     * decryptString.
     */
    private static final long stringKey = Bootstrap3.forClass(0x67bdb03bf78c687fL ^ 0xed08b4154fc4bc6aL, 0x7d2da3694f2c858L ^ 0x74771169d971d9aL, MethodHandles.lookup().lookupClass()).derive(0xd5ea8ed60e21a595L ^ 0xd5eaf43a1ac2f9e8L);
    private static final ResourceIdentifier BACKGROUND_TEXTURE;
    private static final ResourceIdentifier MODEL_TEXTURE;
    private static final ModelHumanoid2 birdModel;
    /**
     * flap is kept in [0, 1]. It rises while any row count is non-zero and falls otherwise. angle
     * chases targetAngle through angularVelocity, and the prev fields hold the last tick's values
     * for interpolation.
     */
    public float flap;
    public float angle;
    public float targetAngle;
    public float angularVelocity;
    public float prevFlap;
    public float prevAngle;
    public int tickCount;
    private final PlayerInventory entity;
    private final Configurable hudIcon;
    private OreDecorator modelData;
    private Random random;
    /**
     * Stack last seen in slot 0. A change starts a new target angle, and the first tick always
     * counts as a change because this starts null.
     */
    ItemStack lastPose;

    public BirdRenderer(PlayerInventory inv, World handler, Configurable icon) {
        super(new OreDecorator(inv, handler));
        this.random = new Random();
        this.entity = inv;
        // Typed reference to the container, used to read counts, extraData, seed and getLevel.
        this.modelData = (OreDecorator)this.container;
        this.hudIcon = icon;
    }
    
    /**
     * Advances the animation by one tick and is called once per updateScreen.
     */
    public void distributeDragItems() {
    	ItemStack stack = this.container.getSlot(0).getStack();
        if (!ItemStack.areEqual(stack, this.lastPose)) {
        	this.lastPose = stack;
            // pick a new target that differs noticeably from the current angle
            do {
                // Each pass adds a step in -3..3. The loop repeats until the target is more than 1
                // away from angle. For example, angle 2 and target 2 with draws 1 and 3 gives
                // target 0, which ends the loop.
                this.targetAngle += (float)(this.random.nextInt(4) - this.random.nextInt(4));
            } while (this.angle <= this.targetAngle + 1.0F && this.angle >= this.targetAngle - 1.0F);
        }
        this.tickCount++;
        this.prevAngle = this.angle;
        this.prevFlap = this.flap;
        // The model counts as perched when at least one of the three counts is non-zero.
        boolean perching = false;
        for (int i = 0; i < 3; ++i) {
            if (this.modelData.counts[i] != 0) {
            	perching = true;
            	break;
            }
        }
        if (perching) {
            this.flap += 0.2F;
        }
        else {
            this.flap -= 0.2F;
        }
        // With steps of 0.2, flap takes five ticks to go from 0 to 1.
        this.flap = MathHelper.clampFloat(this.flap, 0.0F, 1.0F);
        // Steers toward the target at 40% of the gap, capped at ±0.2. For example, target 3 and
        // angle 0 gives 1.2, clamped to 0.2. With velocity 0, velocity becomes 0.18 and angle
        // becomes 0.18.
        float dAngle = (this.targetAngle - this.angle) * 0.4F;
        float max = 0.2F;
        dAngle = MathHelper.clampFloat(dAngle, -max, max);
        this.angularVelocity += (dAngle - this.angularVelocity) * 0.9F;
        this.angle += this.angularVelocity;
    }
    
    @Override
    protected void handleInput(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.handleInput(mouseX, mouseY, mouseButton);
        // Centers the screen: the left and top offsets split the spare width and height evenly.
        int guiLeft = (this.width - this.xSize) / 2;
        int guiTop = (this.height - this.ySize) / 2;
        // Rows are 108×19 boxes starting at (guiLeft+60, guiTop+14), each 19 pixels lower, so at
        // most one row matches. For example, mouseY = guiTop+40 gives dY = 7 for i = 1.
        for (int i = 0; i < 3; ++i) {
            int dX = mouseX - (guiLeft + 60);
            int dY = mouseY - (guiTop + 14 + 19 * i);
            if (dX >= 0 && dY >= 0 && dX < 108 && dY < 19 && this.modelData.canInteract(this.minecraft.player, i)) {
                this.minecraft.playerController.sendEnchantPacket(this.modelData.windowId, i);
            }
        }
    }
    
    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        // Key material for this method's decryptString calls.
        long key = stringKey ^ (0x9ecc2647732ef22fL ^ 0x9ecc28e3e4bde841L);
        super.drawScreen(mouseX, mouseY, partialTicks);
        // When the flying ability is set, the cost and requirement lines are left out of the
        // tooltip.
        boolean creative = this.minecraft.player.abilities.flying;
        int level = this.modelData.getLevel();
        for (int i = 0; i < 3; ++i) {
            int count = this.modelData.counts[i];
            int data = this.modelData.extraData[i];

            // The hover box is 17 pixels tall, while the click box is 19. A tooltip appears only
            // for rows with a positive count and non-negative extra data.
            if (this.isPointInRegion(60, 14 + 19 * i, 108, 17, mouseX, mouseY) && count > 0 && data >= 0) {
                ArrayList<String> tooltip = Lists.newArrayList();
                // The low byte of data picks the NamedEntry3 entry, and bits 8–15 go to describe.
                // For example, data 0x0305 gives index 5 and argument 3.
                if (data >= 0 && NamedEntry3.fromIndex(data & 255) != null) {
                    String description = NamedEntry3.fromIndex(data & 255).describe((data & 0xFF00) >> 8);
                    StringBuilder builder = new StringBuilder().append(ChatFormat.primary.toString()).append(ChatFormat.secondary.toString());
                    String format = decryptString(-249432080 ^ -249440375, 0x691f8f45c98c1b02L ^ 0x4fb7b093b517490dL ^ key);
                    tooltip.add(builder.append(LocalizationHub.format(format, new Object[] { description })).toString());
                }

                if (!creative) {
                    if (data >= 0) {
                        tooltip.add("");
                    }

                    // A player below the row's count gets a muted line ending in the count,
                    // instead of the two requirement lines.
                    if (this.minecraft.player.experienceLevel < count) {
                        tooltip.add(ChatFormat.muted.toString() + decryptString(2133925287 ^ 2133944126, 0x63f2c8a02172754aL ^ 0x7efbb5ec31e27da4L ^ key) + this.modelData.counts[i]);
                    }
                    else {
                        // Row 1 uses a format with no arguments, while other rows pass the row
                        // number i+1.
                        String roost = (i + 1 == 1) ? LocalizationHub.format(decryptString(1400283881 ^ 1400296451, 0x80f654267eb3a939L ^ 0x9a7316c853ccada7L ^ key), new Object[0]) : LocalizationHub.format(decryptString(-114894878 ^ -114915124, 0x315127cfe11ca073L ^ 0x38b672b8c4b68d2eL ^ key), new Object[] { i + 1 });
                        // Highlighted when the container level reaches the row number, muted
                        // otherwise.
                        if (level >= i + 1) {
                            tooltip.add(ChatFormat.highlight.toString() + "" + roost);
                        }
                        else {
                            tooltip.add(ChatFormat.muted.toString() + "" + roost);
                        }

                        String caption = (i + 1 == 1) ? LocalizationHub.format(decryptString(-347791775 ^ -347791104, 0xe0e8bba7f31966f4L ^ 0xa060accdb39dabe4L ^ key), new Object[0]) : LocalizationHub.format(decryptString(-1179092669 ^ -1179107911, 0x2af49c029e5e536cL ^ 0x34f79d9b9bb1e5e4L ^ key), new Object[] { i + 1 });
                        tooltip.add(ChatFormat.highlight.toString() + "" + caption);
                    }
                }

                // Returns after the first hovered row, so the later rows skip their checks.
                this.drawTooltip(tooltip, mouseX, mouseY);
                return;
            }
        }
    }
    
    @Override
    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY) {
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.minecraft.getTextureManager().bindTexture(BirdRenderer.BACKGROUND_TEXTURE);
        int guiLeft = (this.width - this.xSize) / 2;
        int guiTop = (this.height - this.ySize) / 2;
        this.drawTexturedModalRect((float) guiLeft, (float) guiTop, 0, 0, this.xSize, this.ySize);
        // Pushes the modelview matrix, then switches to the projection matrix (5889) and pushes
        // it. Both are popped in the zero-state branch below.
        GlStateManager.pushMatrix();
        GlStateManager.matrixMode(5889);
        GlStateManager.pushMatrix();
        GlStateManager.loadIdentity();
        AspectRatio gl = new AspectRatio(this.minecraft, this.minecraft.width, this.minecraft.height);
        // Limits drawing to a 320×240 area in scaled units, centered on the window.
        GlStateManager.viewport((gl.getWidth() - 320) / 2 * gl.getScale(), (gl.getHeight() - 240) / 2 * gl.getScale(), 320 * gl.getScale(), 240 * gl.getScale());
        GlStateManager.translate(-0.34f, 0.23f, 0.0f);
        // The aspect ratio 1.3333334 matches the 320×240 viewport.
        Project.gluPerspective(90.0f, 1.3333334f, 9.0f, 80.0f);
        float f = 1.0f;
        GlStateManager.matrixMode(5888);
        GlStateManager.loadIdentity();
        Lighting.resetLighting();
        GlStateManager.translate(0.0f, 3.3f, -16.0f);
        GlStateManager.scale(f, f, f);
        float a = 5.0f;
        // a non-zero state skips the model pass and draws only the first row
        int flowState = Flags.getState();
        GlStateManager.scale(a, a, a);
        GlStateManager.rotate(180.0f, 0.0f, 0.0f, 1.0f);
        this.minecraft.getTextureManager().bindTexture(BirdRenderer.MODEL_TEXTURE);
        GlStateManager.rotate(20.0f, 1.0f, 0.0f, 0.0f);
        // Blends last tick's and this tick's flap by partialTicks, so the motion is smooth between
        // ticks.
        float flap = this.prevFlap + (this.flap - this.prevFlap) * partialTicks;
        GlStateManager.translate((1.0f - flap) * 0.2f, (1.0f - flap) * 0.1f, (1.0f - flap) * 0.25f);
        GlStateManager.rotate(-(1.0f - flap) * 90.0f - 90.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(180.0f, 1.0f, 0.0f, 0.0f);
        // Derives two values from the same interpolated angle, offset by 0.25 and 0.75. Each
        // fraction is mapped to [-0.3, 1.3]. For example, angle 0.5 gives a2 = 0.75·1.6−0.3 = 0.9
        // and a3 = 0.25·1.6−0.3 = 0.1.
        float a2 = this.prevAngle + (this.angle - this.prevAngle) * partialTicks + 0.25f;
        float a3 = this.prevAngle + (this.angle - this.prevAngle) * partialTicks + 0.75f;
        a2 = (a2 - MathHelper.fastFloor(a2)) * 1.6f - 0.3f;
        a3 = (a3 - MathHelper.fastFloor(a3)) * 1.6f - 0.3f;
        int level;
        if (flowState != 0) {
            // In this branch, level is just the sign of a2: -1, 0 or 1.
            level = a2 < 0.0f ? -1 : (a2 == 0.0f ? 0 : 1);
        }
        else {
            // Clamps both values to [0, 1] before they reach the model.
            if (a2 < 0.0f) {
            	a2 = 0.0f;
            }
            if (a3 < 0.0f) {
            	a3 = 0.0f;
            }
            if (a2 > 1.0f) {
            	a2 = 1.0f;
            }
            if (a3 > 1.0f) {
            	a3 = 1.0f;
            }
            GlStateManager.beginModel();
            BirdRenderer.birdModel.render((Entity2) null, 0.0f, a2, a3, flap, 0.0f, 0.0625f);
            GlStateManager.endModel();
            // Restores lighting, the full-window viewport and both pushed matrices, in reverse
            // order of the pushes.
            Lighting.setupLighting();
            GlStateManager.matrixMode(5889);
            GlStateManager.viewport(0, 0, this.minecraft.width, this.minecraft.height);
            GlStateManager.popMatrix();
            GlStateManager.matrixMode(5888);
            GlStateManager.popMatrix();
            Lighting.setupLighting();
            GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            // Reseeds the generator from the container seed, so sentence() gives the same row
            // texts every frame.
            LoremGenerator.getInstance().setSeed(this.modelData.seed);
            // In this branch, the real container level replaces the sign value for the row checks.
            level = this.modelData.getLevel();
        }
        int slotX;
        int textX;
        int textWidth;
        int length;
        String s2;
        for (int j = 0; j < 3; ++j) {
            slotX = guiLeft + 60;
            textX = slotX + 20;
            textWidth = 86;
            s2 = LoremGenerator.getInstance().sentence();
            this.zLevel = 0.0f;
            this.minecraft.getTextureManager().bindTexture(BirdRenderer.BACKGROUND_TEXTURE);
            int count = this.modelData.counts[j];
            GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
            // A row with a zero count gets the blank background at v=185 and no text.
            if (flowState == 0 && count == 0) {
                this.drawTexturedModalRect((float) slotX, (float) (guiTop + 14 + 19 * j), 0, 185, 108, 19);
            }
            else {
                String s3 = "" + count;
                FontRenderer fontRenderer = this.minecraft.symbolFontRenderer;
                // Colors are packed RGB. Masking with 16711422 clears the low bit of each channel,
                // so the shift halves every channel and dims the text.
                int color = 6839882;
                // A row is greyed when its number exceeds the level or its count exceeds the
                // player's experience level. The flying ability overrides both.
                boolean disabled = flowState == 0 && (level < j + 1 || this.minecraft.player.experienceLevel < count) && !this.minecraft.player.abilities.flying;
                if (disabled) {
                    this.drawTexturedModalRect((float) slotX, (float) (guiTop + 14 + 19 * j), 0, 185, 108, 19);
                    this.drawTexturedModalRect((float) (slotX + 1), (float) (guiTop + 15 + 19 * j), 16 * j, 239, 16, 16);
                    fontRenderer.drawSplitString(s2, textX, guiTop + 16 + 19 * j, textWidth, (color & 16711422) >> 1);
                    color = 4226832;
                }
                else {
                    int dX = mouseX - (guiLeft + 60);
                    int dY = mouseY - (guiTop + 14 + 19 * j);
                    boolean hovered = flowState != 0 ? level < 108 : (dX >= 0 && dY >= 0 && dX < 108 && dY < 19);
                    if (hovered) {
                        // Hovered rows use the background at v=204 and yellowish text.
                        this.drawTexturedModalRect((float) slotX, (float) (guiTop + 14 + 19 * j), 0, 204, 108, 19);
                        color = 16777088;
                    }
                    if (flowState != 0 || !hovered) {
                        this.drawTexturedModalRect((float) slotX, (float) (guiTop + 14 + 19 * j), 0, 166, 108, 19);
                    }
                    // The row icon is picked from column 16·j, at v=223 when enabled and v=239
                    // when disabled.
                    this.drawTexturedModalRect((float) (slotX + 1), (float) (guiTop + 15 + 19 * j), 16 * j, 223, 16, 16);
                    fontRenderer.drawSplitString(s2, textX, guiTop + 16 + 19 * j, textWidth, color);
                    color = 8453920;
                }
                FontRenderer font = this.minecraft.fontRenderer;
                // Right-aligns the count so it ends at textX+86.
                int n = textX + 86;
                length = font.getStringWidth(s3);
                font.drawString(s3, n - length, guiTop + 16 + 19 * j + 7, color);
            }
            if (flowState != 0) {
                break;
            }
        }
    }
    
    @Override
    protected void drawForeground(int mouseX, int mouseY) {
        // Draws the two titles at fixed offsets in dark grey (4210752).
        this.fontRenderer.drawStringUnicode(this.hudIcon.getSettings().getText(), 12.0f, 5.0f, 4210752);
        this.fontRenderer.drawStringUnicode(this.entity.getSettings().getText(), 8.0f, this.ySize - 96 + 2, 4210752);
    }
    
    static {
        try {
            // Key material for the bulk decryption of the string table.
            long key = stringKey ^ (0x37c67a8f1ec39a38L ^ 0x37c60d21b17f591bL);
            cipherCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] buffer = new byte[8];
            // Packs the key big-endian into 8 bytes. For example, 0x0102030405060708 gives {1, 2,
            // …, 8}.
            buffer[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                buffer[i] = (byte)(key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(buffer)), new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[8];
            int count = 0;
            String string = "";
            int length = string.length();
            int chunkLength = 72;
            int charIdx = -1;
            boolean lastBlock = false;
            // each block holds length-prefixed encrypted chunks; the first chunk length is fixed
            while (true) {
                // The increment steps over the character that held the chunk length. For the first
                // chunk, charIdx starts at -1, so it lands on 0.
                charIdx++;
                String chunk = string.substring(charIdx, charIdx + chunkLength);
                // Interning makes equal strings share one instance.
                decrypted[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((charIdx += chunkLength) < length) {
                    // The character right after a chunk gives the next chunk's length.
                    chunkLength = string.charAt(charIdx);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                // Switches to the second block with its own first-chunk length. The second time
                // the end is reached, the loop stops.
                lastBlock = true;
                string = "";
                length = string.length();
                chunkLength = 40;
                charIdx = -1;
            }
            encryptedStrings = decrypted;
            decryptedStrings = new String[8];
            // Texture locations come from the decrypted table, so they can only be built after the
            // loop.
            BACKGROUND_TEXTURE = new ResourceIdentifier(decryptString(-1361378523 ^ -1361371853, 0x959343199479762L ^ 0x7900aa84f2afa249L ^ key));
            MODEL_TEXTURE = new ResourceIdentifier(decryptString(1215353985 ^ 1215356662, 0x4cd36c55d7d8496bL ^ 0x5fff9da746f26824L ^ key));
            birdModel = new ModelHumanoid2();
        }
        catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked ones, so class initialization
            // fails.
            throw sneakyThrow(thrown);
        }
    }
    
    // Decodes the UTF-8 style byte form used by the encrypted strings.
    private static String decode(byte[] bytes) {
        // Bytes below 192 map to one char. Bytes 192–223 combine 5 bits with 6 from the next byte,
        // so 0xC3 0xA9 gives (3<<6)|41 = 0xE9. Higher bytes take a three-byte form only if two
        // bytes remain, and are dropped otherwise.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
            }
            else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
        }
        // count can be below the byte count, so only the filled prefix is used.
        return new String(chars, 0, count);
    }
    
    private static String decryptString(int id, long seed) {
        try {
            // The table index is id XOR the low 15 bits of seed XOR 6661.
            int index = id ^ (int) (seed & 0x7FFFL) ^ 6661;
            // Decrypts each entry once. Later calls return the cached string.
            if (decryptedStrings[index] == null) {
                Object[] cipherParts;
                try {
                    // Lazily creates and caches this thread's cipher objects.
                    Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) cipherCache.get(threadId);
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherParts);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Packs the seed into the DES key with the same big-endian layout as the static
                // block.
                byte[] buffer = new byte[8];
                buffer[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    buffer[i] = (byte) (seed << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(buffer);
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(spec);
                ((Cipher) cipherParts[0]).init(2, secretKey, (IvParameterSpec) cipherParts[2]);
                // ISO-8859-1 turns each char back into exactly one byte of ciphertext.
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decode(((Cipher) cipherParts[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * T is inferred as an unchecked type at call sites, so checked exceptions pass through
     * undeclared. The return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

	@Override
	public void updateScreen() {
		// Runs the superclass update first, then one animation step per tick.
		super.updateScreen();
		this.distributeDragItems();
	}
    
}
