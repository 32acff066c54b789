/*
 * Draws a pannable, zoomable map of the entries in Achievements.entries over a backdrop of
 * pseudo-random block tiles. Each entry has a line to its parent, and a tooltip appears for the
 * entry under the cursor. handleInput turns mouse drags and wheel turns into pan and zoom changes,
 * clamps the target pan, then draws through drawMap and drawCoordinates. tickPan eases panX/panY
 * toward the target once per tick, and drawMap blends prevPanX with panX using the partial tick
 * time. Until resetClosing clears the closing flag, the screen shows only a waiting text and
 * ignores buttons. Every displayed string comes from decryptString through a lazily linked call
 * site that caches its result.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Mouse;

public class WorldMapScreen extends Screen implements MapInputListener {

    public static boolean assertionsDisabled;
    /**
     * Size of the frame texture. It centres the frame with (width - originX) / 2 and is the base
     * size that zoom changes are measured against.
     */
    protected int originX = 256, originY = 202;
    /**
     * Per-thread cache, keyed by thread id, of a three-slot array holding a DES/CBC Cipher, a DES
     * SecretKeyFactory and the IV, so decryptString does not rebuild them on every call.
     */
    private static final Map threadCipherCache;
    /**
     * Pan bounds filled by the static block from the Achievements bounds. The min values are
     * inclusive and the max values exclusive, since positions at or past max are set to max - 1.
     */
    private static final int maxX;

    private static final int maxY;
    /**
     * Ciphertext for each string index, filled once by the static block. decryptedStrings holds
     * the plaintext at the same index after its first lookup.
     */
    private static final String[] encryptedStrings;
    private static final ResourceIdentifier mapTexture;
    private static final String[] decryptedStrings;
    protected Screen parentScreen;
    /**
     * Between 1 and 2 in steps of 0.25. drawMap scales by 1 / zoom, so a larger value shows more
     * of the map at a smaller size.
     */
    protected float zoom = 1F;
    /**
     * Pan the view is easing toward. tickPan moves panX/panY toward it, and prevPanX/prevPanY keep
     * the value before the last tick so drawMap can interpolate between the two.
     */
    protected double targetPanX, targetPanY;
    protected double panX, panY;
    protected double prevPanX, prevPanY;
    /**
     * Starts true. While set, handleInput draws only the waiting text, tickPan does nothing and
     * actionPerformed ignores buttons. resetClosing clears it once, and isActive reports its
     * inverse.
     */
    private boolean closing = true;
    /**
     * 0 while the left button is up. It becomes 1 once a held press has been seen inside the map
     * rectangle. The first such frame only records the mouse position, so no jump happens on
     * press.
     */
    private int dragState;
    private MarkerFilter markerFilter;
    private static final int minX;
    /**
     * Base value that each method XORs with its own constant to get the local key it passes to the
     * string lookups. The static block uses the same method to get its DES key.
     */
    private static final long cipherKey = Bootstrap3.of(0x2ef23dd55c43067cL ^ 0x3615ea6ef1582fc6L,
            0xd6c0e6942f182be1L ^ 0x7f428f9db73acb06L, MethodHandles.lookup().lookupClass())
            .derive(0x184b843db4d24216L ^ 0x184bd1be8bde5e9fL);
    private static final int minY;
    /**
     * Mouse position from the previous drag frame. The drag delta is measured against it.
     */
    protected int lastMouseX, lastMouseY;

    @Override
    protected void keyTyped(char keyChar, int keyCode) throws IOException {
        // The inventory key closes the screen entirely rather than going back to parentScreen,
        // which only the button in actionPerformed does.
        if(keyCode == stateBuilder.settings.inventory.getCode()) {
            stateBuilder.setScreen((Screen) null);
            stateBuilder.clearScreen();
            if(assertionsDisabled) {
                throw null;
            }
            return;
        }
        super.keyTyped(keyChar, keyCode);
    }

    @Override
    public void handleInput(int mouseX, int mouseY, float time) {
        // Local key used to form the second argument of the string lookups in this method.
        long key = cipherKey ^ (0x2a88b9a05ac094ccL ^ 0x2a88ee93572f0a8eL);
        if(closing) {
            drawDefaultBackground();
            // Waiting state: a centred label in white (0xFFFFFF) with an animated frame below it,
            // and no map input or drawing.
            drawString(fontRenderer, Localization.format(linkedString1(-833647887 ^ -833619432,
                    0xaea07b220d9df7d6L ^ 0xd40615d741f2ca37L ^ key), new Object[0]),
                    (float) (width / 2), (float) (height / 2), 16777215);
            // The frame index advances every 150 ms and wraps by modulo. For example, at 1,050 ms
            // with 4 frames, 1050 / 150 = 7 and 7 % 4 = 3.
            drawString(fontRenderer, tileFrames[(int) (GameClient.getSystemTime() / 150L % tileFrames.length)],
                    (float) (width / 2), (float) (height / 2 + fontRenderer.fontHeight * 2), 16777215);
            if(assertionsDisabled) {
                throw null;
            }
            return;
        }
        if(Mouse.isButtonDown(0)) {
            // The drag hit area is a 224 by 155 rectangle starting 8 px right and 17 px below the
            // frame's top-left corner.
            int centerX = (width - originX) / 2;
            int centerY = (height - originY) / 2;
            int mapLeft = centerX + 8;
            int mapTop = centerY + 17;
            // only drag while the press started inside the map area
            if((dragState == 0 || dragState == 1) && mouseX >= mapLeft && mouseX < mapLeft + 224
                    && mouseY >= mapTop && mouseY < mapTop + 155) {
                if(dragState == 0) {
                    dragState = 1;
                } else {
                    // Panning runs opposite to the mouse and is scaled by zoom, so moving 10 px
                    // right at zoom 1.5 lowers panX by 15. Setting prev and target to the same
                    // value stops both easing and interpolation, so the map follows the cursor
                    // exactly.
                    panX -= (double) ((mouseX - lastMouseX) * zoom);
                    panY -= (double) ((mouseY - lastMouseY) * zoom);
                    prevPanX = panX;
                    targetPanX = panX;
                    prevPanY = panY;
                    targetPanY = panY;
                }
                lastMouseX = mouseX;
                lastMouseY = mouseY;
            }
        } else {
            dragState = 0;
        }
        // Scrolling down (negative delta) raises zoom and shows more; scrolling up lowers it. Each
        // event moves one 0.25 step whatever the delta's size.
        int dWheel = Mouse.getDWheel();
        float prevZoom = zoom;
        if(dWheel < 0) {
            zoom += 0.25F;
        } else if(dWheel > 0) {
            zoom -= 0.25F;
        }
        zoom = MathUtil.clampFloat(zoom, 1.0F, 2.0F);
        // Keeps the view centre fixed while zooming by moving pan by half the change in covered
        // size. From 1 to 1.25, width grows 0.25 × 256 = 64, so panX drops 32, and height grows
        // 50.5, so panY drops 25.25.
        if(zoom != prevZoom) {
            float oldWidth = prevZoom * originX;
            float oldHeight = prevZoom * originY;
            float newWidth = zoom * originX;
            float newHeight = zoom * originY;
            panX -= (double) ((newWidth - oldWidth) * 0.5F);
            panY -= (double) ((newHeight - oldHeight) * 0.5F);
            prevPanX = panX;
            targetPanX = panX;
            prevPanY = panY;
            targetPanY = panY;
        }
        // Only the target is clamped here. A drag past a bound leaves panX outside it, and tickPan
        // then eases it back to the clamped target. drawMap separately clamps the position it
        // draws.
        if(targetPanX < minX) {
            targetPanX = minX;
        }
        if(targetPanY < minY) {
            targetPanY = minY;
        }
        if(targetPanX >= maxX) {
            targetPanX = maxX - 1;
        }
        if(targetPanY >= maxY) {
            targetPanY = maxY - 1;
        }
        drawDefaultBackground();
        drawMap(mouseX, mouseY, time);
        // The label is drawn with blending on, inside its own matrix push and pop, so it does not
        // inherit the map's translate and scale.
        RenderState.pushMatrix();
        RenderState.enableBlend();
        drawCoordinates();
        RenderState.popMatrix();
        RenderState.disableBlend();
    }

    // A sprite of the bound atlas, stretched over the rectangle.
    private void drawTile(int x, int y, TileLayer icon, int width, int height) {
        // Vertices run bottom-left, bottom-right, top-right, top-left. Each takes the matching
        // corner of the icon's texture rectangle and the screen's current zLevel.
        RenderTessellator tessellator = RenderTessellator.getDefault();
        VertexBuilder buffer = tessellator.getData();
        buffer.beginDefault();
        buffer.addVertexWithUV(x, y + height, this.zLevel, icon.getLeft(), icon.getBottom());
        buffer.addVertexWithUV(x + width, y + height, this.zLevel, icon.getRight(), icon.getBottom());
        buffer.addVertexWithUV(x + width, y, this.zLevel, icon.getRight(), icon.getTop());
        buffer.addVertexWithUV(x, y, this.zLevel, icon.getLeft(), icon.getTop());
        tessellator.process();
    }

    private TileLayer getIcon(Block block) {
        // Takes the texture of the block's default state from the renderer's texture store.
        // drawTile only works with it if the atlas at TileMap2.rootKey is bound.
        return GameClient.getInstance().getBlockRendererDispatcher().getStore().getTexture(block.getDefaultState());
    }

    /**
     * Drawing order: the tile backdrop, then parent lines, then entry icons with hover detection,
     * then the frame texture over them, then the superclass drawing, and last the tooltip. Later
     * layers overdraw earlier ones.
     */
    protected void drawMap(int mouseX, int mouseY, float time) {
        long key = cipherKey ^ (0xb39d88ef2c55c7feL ^ 0xb39d900cc2395735L);
        // Blends the last two tick positions by the partial time. With prev 100, current 110 and
        // time 0.5, the drawn position is 105.
        int panX = MathUtil.floorDouble(prevPanX + (this.panX - prevPanX) * time);
        int panY = MathUtil.floorDouble(prevPanY + (this.panY - prevPanY) * time);
        if(panX < minX) {
            panX = minX;
        }
        if(panY < minY) {
            panY = minY;
        }
        if(panX >= maxX) {
            panX = maxX - 1;
        }
        if(panY >= maxY) {
            panY = maxY - 1;
        }
        // The frame's top-left corner. The map content starts 16 px right and 17 px down from it,
        // and the translate below moves drawing to that point.
        int centerX = (width - originX) / 2;
        int centerY = (height - originY) / 2;
        int mapLeft = centerX + 16;
        int mapTop = centerY + 17;
        zLevel = 0F;
        RenderState.setCapability(518);
        RenderState.loadIdentity();
        RenderState.translate(mapLeft, mapTop, -200.0F);
        // Scales by 1 / zoom, so at zoom 2 each 16 px tile covers 8 screen pixels. This is why
        // mouse and cull tests multiply by zoom.
        RenderState.scale(1.0F / zoom, 1.0F / zoom, 0.0F);
        RenderState.enableLighting();
        RenderState.pushMatrix();
        RenderState.enableAlphaTest();
        RenderState.disableDepthTest();
        // Splits the shifted pan into a tile index (divide by 16) and the pixel offset within that
        // tile. panX 100 becomes 388, giving tile column 24 and offset 4, so the first column
        // starts 4 px left of the edge.
        int chunkX = panX + 288 >> 4;
        int chunkY = panY + 288 >> 4;
        int offsetXTemp = (panX + 288) % 16;
        int offsetYTemp = (panY + 288) % 16;
        Random random = new Random();
        float chunkTileOffsetY = 16F / zoom;
        float chunkTileOffsetX = 16F / zoom;
        // Adds rows and columns while the next one still starts inside the 155 by 224 area,
        // measured in scaled tile steps.
        for(int i = 0; chunkTileOffsetY * i - offsetYTemp < 155F; i++) {
            // Rows get darker going down: row 0 is 0.6 and row 25 is 0.3. Past row 50 the value
            // drops below 0.
            float brightness = 0.6F - (chunkY + i) / 25F * 0.3F;
            RenderState.setColor(brightness, brightness, brightness, 1.0F);
            for(int j = 0; chunkTileOffsetX * j - offsetXTemp < 224F; j++) {
                // The seed depends only on the session user name, the column and the row, so each
                // tile picks the same texture on every frame.
                random.setSeed(stateBuilder.getSession().getUserName().hashCode() + chunkX + j + (chunkY + i) * 16);
                // pseudo-random depth decides which tile texture is shown
                int depth = random.nextInt(1 + chunkY + i) + (chunkY + i) / 2;
                TileLayer icon = getIcon(BlockTypes.grass);
                // Depth above 37, or row 35 itself, gives bedrock. Otherwise 22 is a coin flip
                // between stone and dirt, 10 is water, 8 is gravel, other values from 5 to 37 are
                // clay, 1 to 4 are lava, and 0 keeps grass.
                if(depth <= 37 && chunkY + i != 35) {
                    if(depth == 22) {
                        if(random.nextInt(2) == 0) {
                            icon = getIcon(BlockTypes.stone);
                        } else {
                            icon = getIcon(BlockTypes.dirt);
                        }
                    } else if(depth == 10) {
                        icon = getIcon(BlockTypes.water);
                    } else if(depth == 8) {
                        icon = getIcon(BlockTypes.gravel);
                    } else if(depth > 4) {
                        icon = getIcon(BlockTypes.clay);
                    } else if(depth > 0) {
                        icon = getIcon(BlockTypes.lava);
                    }
                } else {
                    icon = getIcon(BlockTypes.bedrock);
                }
                // The atlas is bound again for every tile because drawTile relies on it being
                // current.
                stateBuilder.getTextureManager().bindTexture(TileMap2.rootKey);
                drawTile(j * 16 - offsetXTemp, i * 16 - offsetYTemp, icon, 16, 16);
            }
        }
        RenderState.disableBlend();
        RenderState.setCapability(515);
        stateBuilder.getTextureManager().bindTexture(mapTexture);
        // First pass draws only connectors, so the icons drawn in the next pass cover the line
        // ends.
        for(int i = 0; i < Achievements.entries.size(); i++) {
            RegistryEntry marker2 = Achievements.entries.get(i);
            if(marker2.parent != null) {
                // Entries sit on a 24 px grid by rank and sortOrder. The +11 moves the point to
                // the middle of the 22 px icon, for both the entry and its parent.
                int markerX = marker2.rank * 24 - panX + 11;
                int markerY = marker2.sortOrder * 24 - panY + 11;
                int parentX = marker2.parent.rank * 24 - panX + 11;
                int parentY = marker2.parent.sortOrder * 24 - panY + 11;
                boolean chainIgnoreMode = markerFilter.hasEntries(marker2);
                boolean chainAllowMode = markerFilter.checkChain(marker2);
                int markerIndex = markerFilter.indexOf(marker2);
                // Connectors appear only for indexOf values up to 4. Colours are opaque ARGB:
                // black by default, grey when hasEntries holds, green when only checkChain holds.
                if(markerIndex <= 4) {
                    int arrowColor = -16777216;
                    if(chainIgnoreMode) {
                        arrowColor = -6250336;
                    } else if(chainAllowMode) {
                        arrowColor = -16711936;
                    }
                    // The line runs horizontally from the entry to the parent's column, then
                    // vertically to the parent. The arrowhead sits beside the entry, on the side
                    // facing the parent, and picks one of four atlas sprites.
                    drawHorizontalLine(markerX, parentX, markerY, arrowColor);
                    drawVerticalLine(parentX, markerY, parentY, arrowColor);
                    if(markerX > parentX) {
                        drawTexturedQuad((float) (markerX - 11 - 7), (float) (markerY - 5), 114, 234, 7, 11);
                    } else if(markerX < parentX) {
                        drawTexturedQuad((float) (markerX + 11), (float) (markerY - 5), 107, 234, 7, 11);
                    } else if(markerY > parentY) {
                        drawTexturedQuad((float) (markerX - 5), (float) (markerY - 11 - 7), 96, 234, 11, 7);
                    } else if(markerY < parentY) {
                        drawTexturedQuad((float) (markerX - 5), (float) (markerY + 11), 96, 241, 11, 7);
                    }
                }
            }
        }
        RegistryEntry marker = null;
        // Converts the cursor into the same unscaled map space as the marker positions, so the
        // hover test can compare them directly.
        float mouseMapX = (mouseX - mapLeft) * zoom;
        float mouseMapY = (mouseY - mapTop) * zoom;
        Lighting.enableItemLighting();
        RenderState.pushMatrix();
        RenderState.enableAlphaTest();
        RenderState.disableDepthTest();
        for(int i = 0; i < Achievements.entries.size(); i++) {
            RegistryEntry marker2 = Achievements.entries.get(i);
            int markerX = marker2.rank * 24 - panX;
            int markerY = marker2.sortOrder * 24 - panY;
            // Skips entries wholly outside the visible area. The far edges grow with zoom because
            // more map fits in view.
            if(markerX >= -24 && markerY >= -24 && markerX <= 224F * zoom && markerY <= 155F * zoom) {
                int markerIndex = markerFilter.indexOf(marker2);
                // Tint by state: 0.75 grey for hasEntries, full colour for checkChain, then darker
                // greys for index below 3, exactly 3, and 4. Any other index skips the entry, so
                // it can neither be drawn nor hovered.
                if(markerFilter.hasEntries(marker2)) {
                    RenderState.setColor(0.75F, 0.75F, 0.75F, 1F);
                } else if(markerFilter.checkChain(marker2)) {
                    RenderState.setColor(1F, 1F, 1F, 1F);
                } else if(markerIndex < 3) {
                    RenderState.setColor(0.3F, 0.3F, 0.3F, 1F);
                } else if(markerIndex == 3) {
                    RenderState.setColor(0.2F, 0.2F, 0.2F, 1F);
                } else {
                    if(markerIndex != 4) {
                        continue;
                    }
                    RenderState.setColor(0.1F, 0.1F, 0.1F, 1F);
                }
                stateBuilder.getTextureManager().bindTexture(mapTexture);
                // Hidden entries use the frame sprite at u = 26 instead of u = 0.
                if(marker2.isHidden()) {
                    drawTexturedQuad((float) (markerX - 2), (float) (markerY - 2), 26, 202, 26, 26);
                } else {
                    drawTexturedQuad((float) (markerX - 2), (float) (markerY - 2), 0, 202, 26, 26);
                }
                // Entries outside the chain draw their item dark and without effects. The flag is
                // restored right after rendering so other entries are not affected.
                if(!markerFilter.checkChain(marker2)) {
                    RenderState.setColor(0.1F, 0.1F, 0.1F, 1F);
                    itemRenderer.setDrawEffects(false);
                }
                // The matrix is popped before rendering the item and pushed again after it, so the
                // item renders outside the pushed state. The blend function is reset to
                // source-alpha blending afterwards.
                RenderState.popMatrix();
                RenderState.enableCull();
                itemRenderer.renderEntity(marker2.settings, markerX + 3, markerY + 3);
                RenderState.blendFunc(770, 771);
                RenderState.pushMatrix();
                if(!markerFilter.checkChain(marker2)) {
                    itemRenderer.setDrawEffects(true);
                }
                RenderState.setColor(1F, 1F, 1F, 1F);
                // The hover box is 22 px square from the marker's corner. If boxes overlap, the
                // later entry in the list wins.
                if(mouseMapX >= markerX && mouseMapX <= markerX + 22 && mouseMapY >= markerY && mouseMapY <= markerY + 22) {
                    marker = marker2;
                }
            }
        }
        RenderState.enableBlend();
        RenderState.popAttributes();
        RenderState.enableDepthTest();
        RenderState.setColor(1F, 1F, 1F, 1F);
        stateBuilder.getTextureManager().bindTexture(mapTexture);
        // The frame is drawn last, over the map, so it hides tiles and markers that spill past the
        // map area.
        drawTexturedQuad((float) centerX, (float) centerY, 0, 0, originX, originY);
        zLevel = 0F;
        RenderState.setCapability(515);
        RenderState.enableBlend();
        RenderState.enableLighting();
        // Runs the superclass drawing after the map and frame and before the tooltip, so the
        // tooltip ends up on top.
        super.handleInput(mouseX, mouseY, time);
        if(marker != null) {
            String info = marker.derive().getText();
            String description = marker.getDisplayName();
            int cursor = mouseX + 12;
            int cursorY = mouseY - 4;
            int center = markerFilter.indexOf(marker);
            // Tooltip cases: a chain entry shows its description plus an extra line when
            // hasEntries holds. Index 3 replaces the title and shows a requirement naming the
            // parent, and index below 3 shows the requirement under the normal title. Any other
            // index clears info so nothing is written.
            if(markerFilter.checkChain(marker)) {
                // The tooltip is as wide as the title but never narrower than 120 px. Descriptions
                // wrap to that width.
                int maxWidth = Math.max(fontRenderer.getStringWidth(info), 120);
                int descLen = fontRenderer.getWrappedHeight(description, maxWidth);
                if(markerFilter.hasEntries(marker)) {
                    // Reserves 12 px for the extra line drawn below the description.
                    descLen += 12;
                }
                // Background height is the wrapped text height plus 12 for the title line and 3 px
                // padding. The colour 0xC0000000 is a translucent black at both gradient ends.
                drawGradientRect(cursor - 3, cursorY - 3, cursor + maxWidth + 3, cursorY + descLen + 3 + 12, -1073741824, -1073741824);
                fontRenderer.drawSplitString(description, cursor, cursorY + 12, maxWidth, -6250336);
                if(markerFilter.hasEntries(marker)) {
                    if(assertionsDisabled) {
                        throw null;
                    }
                    fontRenderer.drawString(Localization.format(linkedString2(-785264208 ^ -785264689,
                            0xc8f24aa53942aca6L ^ 0xca799f4bc7fd715bL ^ key), new Object[0]),
                            cursor, cursorY + descLen + 4, -7302913);
                }
            } else if(center == 3) {
                info = Localization.format(linkedString3(-1550737852 ^ -1550715389,
                        0x8b18b455345ece8eL ^ 0xc8f737537c29654fL ^ key), new Object[0]);
                int maxWidth = Math.max(fontRenderer.getStringWidth(info), 120);
                String pattern = linkedString4(1555567344 ^ 1555562894, 0xe07b9b349c3b9c22L ^ 0xb933abbe9a9dccd9L ^ key);
                Object[] args = new Object[1];
                args[0] = marker.parent.derive();
                // The requirement is built by formatting the pattern with the parent's derived
                // text as its only argument.
                String requirement = new TranslatedText(pattern, args).getText();
                int descLen = fontRenderer.getWrappedHeight(requirement, maxWidth);
                drawGradientRect(cursor - 3, cursorY - 3, cursor + maxWidth + 3, cursorY + descLen + 12 + 3, -1073741824, -1073741824);
                fontRenderer.drawSplitString(requirement, cursor, cursorY + 12, maxWidth, -9416624);
            } else if(center < 3) {
                if(assertionsDisabled) {
                    throw null;
                }
                int maxWidth = Math.max(fontRenderer.getStringWidth(info), 120);
                String pattern = linkedString5(1268276995 ^ 1268255921, 0xc828ab08051aa8dbL ^ 0xa50cfe108d4a38eaL ^ key);
                Object[] args = new Object[1];
                args[0] = marker.parent.derive();
                String requirement = new TranslatedText(pattern, args).getText();
                drawGradientRect(cursor - 3, cursorY - 3, cursor + maxWidth + 3,
                        cursorY + fontRenderer.getWrappedHeight(requirement, maxWidth) + 12 + 3, -1073741824, -1073741824);
                fontRenderer.drawSplitString(requirement, cursor, cursorY + 12, maxWidth, -9416624);
            } else {
                info = null;
            }
            if(info != null) {
                int color;
                if(markerFilter.checkChain(marker)) {
                    // Title colour: chain entries are white, or yellowish when hidden. Others use
                    // mid greys that differ slightly when hidden.
                    color = marker.isHidden() ? -128 : -1;
                } else {
                    color = marker.isHidden() ? -8355776 : -8355712;
                }
                fontRenderer.drawString(info, (float) cursor, (float) cursorY, color);
            }
        }
        RenderState.disableBlend();
        RenderState.popMatrix();
        Lighting.resetLighting();
    }

    /**
     * Decodes bytes in a UTF-8-like way. Bytes below 0xC0 become single chars, 0xC0 to 0xDF start
     * a two-byte char, and higher bytes start a three-byte char only when two more bytes remain.
     * For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. The output is never longer than the
     * input.
     */
    private static String decodeBytes(byte[] data) {
        int idx = 0;
        char[] result = new char[data.length];
        for(int i = 0; i < data.length; i++) {
            int val = data[i] & 0xFF;
            if(val < 0xC0) {
                result[idx++] = (char) val;
                if(assertionsDisabled) {
                    throw null;
                }
            } else if(val < 0xE0) {
                result[idx++] = (char) (((char) (val & 0x1F) << 6) | (data[++i] & 0x3F));
                if(assertionsDisabled) {
                    throw null;
                }
            } else if(i < data.length - 2) {
                result[idx++] = (char) (((char) (val & 0xF) << 12) | ((char) (data[++i] & 0x3F) << 6) | (data[++i] & 0x3F));
            }
            if(assertionsDisabled) {
                throw null;
            }
        }
        return new String(result, 0, idx);
    }

    /**
     * Writes a localized label in dark grey (0x404040) near the frame's top-left corner, in
     * unscaled screen space.
     */
    protected void drawCoordinates() {
        long key = cipherKey ^ (0xda1d9deac608f90bL ^ 0xda1dc9cf09c42c50L);
        int centerX = (width - originX) / 2;
        int centerY = (height - originY) / 2;
        fontRenderer.drawStringWithShadow(Localization.format(linkedString6(586445173 ^ 586436411,
                0xb6e6962d0c5cf204L ^ 0xb05a7f64fa0d4a5dL ^ key), new Object[0]),
                centerX + 15, centerY + 5, 4210752);
    }

    /**
     * Centres the starting view on the root entry. 141 / 2 is 70 in integer division, so a root at
     * rank 0 and sortOrder 0 starts at panX -82 and panY -70.
     */
    public WorldMapScreen(Screen parent, MarkerFilter markerFilter) {
        parentScreen = parent;
        this.markerFilter = markerFilter;
        int offsetX = 141;
        int offsetY = 141;
        targetPanX = prevPanX = panX = Achievements.root.rank * 24 - offsetX / 2 - 12;
        targetPanY = prevPanY = panY = Achievements.root.sortOrder * 24 - offsetY / 2;
    }

    @Override
    public void tickPan() {
        // Each tick closes 85% of the remaining gap and snaps once the gap is under 2 px. From 0
        // toward 100: 85, then 97.75, then 99.66, then 100.
        if(!closing) {
            prevPanX = panX;
            prevPanY = panY;
            double followMult = 0.85;
            double velX = targetPanX - panX;
            double velY = targetPanY - panY;
            double maxMove = 2.0;
            if(velX * velX + velY * velY < maxMove * maxMove) {
                panX += velX;
                panY += velY;
                if(assertionsDisabled) {
                    throw null;
                }
                return;
            }
            panX += velX * followMult;
            panY += velY * followMult;
        }
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        if(closing) {
            return;
        }
        // Only the button with layer 1, the one initGui adds, returns to parentScreen.
        if(button.layer != 1) {
            return;
        }
        if(assertionsDisabled) {
            throw null;
        }
        stateBuilder.setScreen(parentScreen);
        if(assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void initGui() {
        long key = cipherKey ^ (0x3845d582a1b627a5L ^ 0x3845d77256589f65L);
        // A request packet is sent on every init, and the button list is rebuilt from scratch so
        // re-inits do not stack duplicates.
        stateBuilder.getConnection().sendPacket(new PayloadPacket(PayloadPacket.Payload.REQUEST));
        buttons.clear();
        buttons.add(new SlotWidget(1, width / 2 + 24, height / 2 + 74, 80, 20,
                Localization.format(linkedString7(243407222 ^ 243401672, 0x6235a8e67714a8a7L ^ 0x36c4e4264d215992L ^ key),
                        new Object[0])));
    }

    @Override
    public void resetClosing() {
        // Runs only once. Later calls return early because closing is already false.
        if(!closing) {
            return;
        }
        closing = false;
        if(assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public boolean isActive() {
        return !closing;
    }

    /**
     * Decrypts on the first call, then swaps the call site's target for a constant handle that
     * drops the (int, long) arguments. Every later call through that site returns the cached
     * string without decrypting.
     */
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    /**
     * Builds a mutable call site whose first target collects the call's arguments into an Object[]
     * and prepends lookup, site and name. The result is cast to the requested type so the site
     * accepts (int, long) directly. Any failure is wrapped with the name and type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        var site = new MutableCallSite(type);
        try {
            // The handle from linkedHandle1 has the type (Lookup, MutableCallSite, String,
            // Object[]) returning Object.
            var h = linkedHandle1().asCollector(Object[].class, type.parameterCount());
            h = MethodHandles.insertArguments(h, 0, new Object[] {
                    lookup,
                    site,
                    name});
            h = MethodHandles.explicitCastArguments(h, type);
            site.setTarget(h);
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if(assertionsDisabled) {
            throw null;
        }

        return site;
    }

    private static String decryptString(int id, long key) {
        try {
            // The slot index mixes the id with the low 15 bits of the key and a constant. Callers
            // must pass matching id and key pairs for the index to land inside the 8-slot arrays.
            int idx = id ^ (int) (key & 0x7FFFL) ^ (-1198963885 ^ -1198954962);
            if(decryptedStrings[idx] == null) {
                Object[] ciphers;
                try {
                    // The boxed thread id is the cache key, so each thread reuses its own Cipher
                    // instead of sharing one whose state changes on init.
                    Long t = Thread.currentThread().getId();
                    ciphers = (Object[]) threadCipherCache.get(t);
                    if(ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(t, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                if(assertionsDisabled) {
                    throw null;
                }

                byte[] keyData = new byte[8];
                // Unpacks the long key into 8 bytes, most significant first. Shifting left by i ×
                // 8 and then right by 56 isolates byte i, so i = 1 gives the second-highest byte.
                keyData[0] = (byte) (key >>> 56);
                for(int i = 1; i < 8; i++) {
                    keyData[i] = (byte) (key << i * 8 >>> 56);
                    if(assertionsDisabled) {
                        throw null;
                    }

                }
                DESKeySpec keySpec = new DESKeySpec(keyData);
                SecretKey key2 = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);
                ((Cipher) ciphers[0]).init(2, key2, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored ciphertext returns
                // as the original bytes.
                byte[] bytes = encryptedStrings[idx].getBytes("ISO-8859-1");
                decryptedStrings[idx] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
            }
            // Once filled, a slot is returned without touching the cipher. Concurrent misses on
            // one slot decrypt the same value again.
            return decryptedStrings[idx];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable without declaring it. T is inferred as RuntimeException at call sites,
     * and the throw rethrow(...) form tells the compiler the method cannot fall through.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use to a call site of type (int, long) returning String, made by the
     * handle from linkedHandle0. A linkage failure is stored too, so every later call rethrows the
     * same error. This one supplies the texture path in the static block.
     */
    private static String linkedString0(int id, long key) {
        var linked = CallSiteLinkage.cells.get(0);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up and stores in cell 1 a static handle of type (Lookup, String, MethodType) returning
     * CallSite. Reflective failures become the matching LinkageError so they can be stored and
     * rethrown.
     */
    private static MethodHandle linkedHandle0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(WorldMapScreen.class, "", linkedType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType linkedType0() {
        Class[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType linkedType1() {
        Class[] parameters = new Class[] { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as linkedString0 using cell 2. It supplies the waiting text in handleInput.
     */
    private static String linkedString1(int id, long key) {
        var linked = CallSiteLinkage.cells.get(2);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 3. It supplies the extra tooltip line for entries where hasEntries
     * holds.
     */
    private static String linkedString2(int id, long key) {
        var linked = CallSiteLinkage.cells.get(3);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 4. It supplies the replacement title for index 3 entries.
     */
    private static String linkedString3(int id, long key) {
        var linked = CallSiteLinkage.cells.get(4);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 5. It supplies the requirement pattern for index 3 entries.
     */
    private static String linkedString4(int id, long key) {
        var linked = CallSiteLinkage.cells.get(5);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 6. It supplies the requirement pattern for entries with index below
     * 3.
     */
    private static String linkedString5(int id, long key) {
        var linked = CallSiteLinkage.cells.get(6);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 7. It supplies the label drawn by drawCoordinates.
     */
    private static String linkedString6(int id, long key) {
        var linked = CallSiteLinkage.cells.get(7);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 8. It supplies the button label in initGui.
     */
    private static String linkedString7(int id, long key) {
        var linked = CallSiteLinkage.cells.get(8);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as linkedHandle0 but stores in cell 9 the handle of type (Lookup, MutableCallSite,
     * String, Object[]) returning Object that bootstrap binds.
     */
    private static MethodHandle linkedHandle1() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        MethodHandles.lookup().findStatic(WorldMapScreen.class, "", linkedType2()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(9, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType linkedType2() {
        Class[] parameters = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType
                .methodType(Object.class, parameters);
    }

    static {
        try {
            long key = cipherKey ^ (0xb6d8b2fcb9f86f70L ^ 0xb6d88bad79fc4cd3L);
            threadCipherCache = new HashMap(13);
            // A single cipher in decrypt mode (opmode 2) with the static key decrypts every chunk
            // below. Only decryptString uses the per-thread ciphers.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (key >>> 56);
            for(int i = 1; i < 8; i++) {
                keyData[i] = (byte) (key << i * 8 >>> 56);
                if(assertionsDisabled) {
                    throw null;
                }
            }
            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            cipher.init(opmode, secretKey, new IvParameterSpec(new byte[8]));
            String[] arrayOfStrings = new String[8];
            int decString = 0;
            String data = "";
            int size = "".length();
            // The first chunk of each source string has a fixed length (48, then 40 for the
            // second). Each later chunk length is read from the char just before the chunk.
            int chunkLength = 48;
            int pos = -1;
            boolean lastBlock = false;
            pos++;
            String slice = data.substring(pos, pos + chunkLength);
            if(assertionsDisabled) {
                throw null;
            }
            // each chunk is prefixed by its length; a second block follows the first
            while (true) {
                byte[] bytes = slice.getBytes("ISO-8859-1");
                byte[] res = cipher.doFinal(bytes);
                // Each decrypted chunk fills the next of the 8 slots, in order, and is interned.
                arrayOfStrings[decString++] = decodeBytes(res).intern();
                pos += chunkLength;
                if(pos < size) {
                    chunkLength = data.charAt(pos);
                } else if(lastBlock) {
                    break;
                } else {
                    data = "";
                    size = "".length();
                    chunkLength = 40;
                    pos = -1;
                    lastBlock = true;
                }
                pos++;
                slice = data.substring(pos, pos + chunkLength);
                if(assertionsDisabled) {
                    throw null;
                }
            }
            // Both string arrays must be assigned before the linkedString0 call below, because
            // decryptString reads them while the class is still initialising.
            encryptedStrings = arrayOfStrings;
            decryptedStrings = new String[8];
            // Grid bounds become pixel bounds at 24 px per cell. For example, boundLeft -5 gives
            // minX = -120 - 112 = -232.
            minX = Achievements.boundLeft * 24 - 112;
            minY = Achievements.boundTop * 24 - 112;
            maxX = Achievements.boundRight * 24 - 77;
            maxY = Achievements.boundBottom * 24 - 77;
            mapTexture = new ResourceIdentifier(
                    linkedString0(-2140378698 ^ -2140375331, 0xa2c8eaa3105dd7aeL ^ 0xccc4a6ec7f2bb829L ^ key));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * One cell's link result: either a value or the LinkageError met while making it. get returns
     * the value or rethrows the error.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(10);
        final LinkageError error;
        final Object value;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first result stored in a cell, so threads racing on first
         * use all read back the same entry.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(cell);
        }

        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap handle with the given arguments, then accepts the result only if it
         * is a CallSite whose target type equals the requested type in arguments[2]. Errors pass
         * through unchanged; any other throwable is wrapped in BootstrapMethodError.
         */
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                java.lang.Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                } else if(!((java.lang.invoke.CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                } else {
                    return java.lang.invoke.MethodHandles.identity((java.lang.Class) arguments[2])
                            .invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise it maps the
         * exception kind to the matching error, with IncompatibleClassChangeError as the fallback.
         * The cause is set to the inner cause, or to the exception itself when there is none.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) thrown.getCause();
            } else {
                Object error = new java.lang.IncompatibleClassChangeError(thrown.getMessage());
                if(thrown instanceof java.lang.IllegalAccessException) {
                    error = new java.lang.IllegalAccessError(thrown.getMessage());
                }

                if(thrown instanceof java.lang.NoSuchMethodException) {
                    error = new java.lang.NoSuchMethodError(thrown.getMessage());
                }

                if(thrown instanceof java.lang.NoSuchFieldException) {
                    error = new java.lang.NoSuchFieldError(thrown.getMessage());
                }

                ((java.lang.LinkageError) error)
                .initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (java.lang.LinkageError) error;
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used when invoking a linked target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable pass) throws T {
            throw (T) pass;
        }
    }
}
