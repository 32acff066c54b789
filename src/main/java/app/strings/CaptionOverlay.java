/*
 * Draws a full-screen caption screen: a tiled background, an optional progress bar, and two
 * centred lines of text. writeText and writeLine store the upper line and reset the projection
 * through updateText. writeName stores the lower line and forces an immediate redraw through
 * writeIndent. writeIndent throttles itself with lastUpdate and draws through renderTarget when
 * TextureBinder is enabled. Every entry point checks client.running first and either throws
 * ClientStoppedException or returns quietly, depending on ignoreStop.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class CaptionOverlay implements TextWriter {
    private GameClient client;
    private AspectRatio aspectRatio;
    /**
     * Time of the last redraw, used by writeIndent to skip frames. Zero forces the next call to
     * draw.
     */
    private long lastUpdate;
    private Page renderTarget;
    private String text;
    private String name = "";
    /**
     * Set by the last writeText (false) or writeLine (true). When true, calls made after the
     * client stops return quietly instead of throwing.
     */
    private boolean ignoreStop;
    private static final long seed = Bootstrap3.create(0x6d8e80ef3ad37d34L ^ 0x911be98ae0596bf9L, 0x83715d620c38f67bL ^ 0x3771b0c10645d192L, MethodHandles.lookup().lookupClass()).scale(0xf7890f96f3163971L ^ 0xf789456bfaeed95eL);
    public static boolean assertionsDisabled;

    @Override
    public void writeName(String name) {
        long key = seed ^ (0x2c541df5cc97d993L ^ 0x2c5462e97d1a8a26L);
        if (!client.running) {
            if (ignoreStop) return;
            throw new ClientStoppedException();
        }
        // Clearing the timestamp lets the 100 ms throttle in writeIndent pass, so the new name
        // shows at once. The level of -1 leaves the progress bar out.
        lastUpdate = 0L;
        this.name = name;
        writeIndent(-1);
        // Cleared again so that the next writeIndent call also draws without waiting.
        lastUpdate = 0L;
    }

    @Override
    public void writeIndent(int level) {
        long key = seed ^ (0x839525dd7671de81L ^ 0x83955a4b0b278e67L);
        if (!client.running) {
            if (!ignoreStop) {
                throw new ClientStoppedException();
            }
            return;
        }
        long now = GameClient.systemTime();
        // Redraw at most every 100 ms
        if (now - lastUpdate < 100L) {
            return;
        }
        lastUpdate = now;
        // Sizes are re-read from the live display on each frame, so a resized window is drawn at
        // its current size.
        var ratio = new AspectRatio(client, client.displayWidth, client.displayHeight);
        int scale = ratio.getScale();
        int width = ratio.getWidth();
        int height = ratio.getHeight();
        if (TextureBinder.isEnabled()) {
            renderTarget.applyState();
        } else {
            GlStateManager.clear(256);
        }
        renderTarget.bindAndViewport(false);
        GlStateManager.matrixMode(5889);
        GlStateManager.loadIdentity();
        GlStateManager.ortho(0.0, ratio.getReducedWidth(), ratio.getReducedHeight(), 0.0, 100.0, 300.0);
        GlStateManager.matrixMode(5888);
        GlStateManager.loadIdentity();
        GlStateManager.translate(0.0F, 0.0F, -200.0F);
        if (!TextureBinder.isEnabled()) {
            GlStateManager.clear(16640);
        }
        Tessellator renderer = Tessellator.getDefault();
        BufferBuilder batch = renderer.getData();
        client.getTextureManager().bindTexture(DrawHelper.menuBackground);
        float textureSize = 32.0F;
        batch.beginDefault();
        batch.setPackedColor(4210752);
        // Texture coordinates are the size divided by 32, so the background tiles. For example,
        // width 320 repeats the texture 10 times across.
        batch.addTexturedQuad(0.0, height, 0.0, 0.0, height / textureSize);
        batch.addTexturedQuad(width, height, 0.0, width / textureSize, height / textureSize);
        batch.addTexturedQuad(width, 0.0, 0.0, width / textureSize, 0.0);
        batch.addTexturedQuad(0.0, 0.0, 0.0, 0.0, 0.0);
        renderer.process();
        // level is the filled bar width in pixels, with the bar 100 pixels wide in total, so a
        // negative level draws no bar. For example, width 320 gives left = 160 - 50 = 110, and
        // level 40 fills x 110 to 150.
        if (level >= 0) {
            int barWidth = 100;
            int barHeight = 2;
            int left = width / 2 - barWidth / 2;
            int top = height / 2 + 16;
            GlStateManager.disableTexture();
            batch.beginDefault();
            batch.setPackedColor(8421504);
            batch.writeVertex(left, top, 0.0);
            batch.writeVertex(left, top + barHeight, 0.0);
            batch.writeVertex(left + barWidth, top + barHeight, 0.0);
            batch.writeVertex(left + barWidth, top, 0.0);
            batch.setPackedColor(8454016);
            batch.writeVertex(left, top, 0.0);
            batch.writeVertex(left, top + barHeight, 0.0);
            batch.writeVertex(left + level, top + barHeight, 0.0);
            batch.writeVertex(left + level, top, 0.0);
            renderer.process();
            GlStateManager.enableTexture();
        }
        GlStateManager.enableBlend();
        GlStateManager.blendFuncSeparate(770, 771, 1, 0);
        // The upper line is centred horizontally at height/2 - 20. The name below it is drawn at
        // height/2 + 4.
        client.fontRenderer.drawString(text,
                (width - client.fontRenderer.getStringWidth(text)) / 2,
                height / 2 - 4 - 16, 16777215);
        client.fontRenderer.drawString(name,
                (width - client.fontRenderer.getStringWidth(name)) / 2,
                height / 2 - 4 + 8, 16777215);
        renderTarget.unbind();
        if (TextureBinder.isEnabled()) {
            // The off-screen page is drawn at the full pixel size, which is the scaled width times
            // the scale.
            renderTarget.render(width * scale, height * scale);
        }
        client.updateDisplay();
        // Yields between frames so that other threads run while the screen keeps updating.
        Thread.yield();
    }

    @Override
    public void writeText(String text) {
        ignoreStop = false;
        updateText(text);
    }

    @Override
    public void writeLine(String line) {
        ignoreStop = true;
        updateText(line);
    }

    @Override
    public void flush() {

    }

    /**
     * Stores the text before the running check, so the new text is kept even when the method then
     * returns or throws. It only resets the matrices and draws nothing itself.
     */
    private void updateText(String newText) {
        long key = seed ^ (0xd26e7970ead6b5aaL ^ 0xd26e26275c0a4dcbL);
        text = newText;
        if (!client.running) {
            if (ignoreStop) return;
            throw new ClientStoppedException();
        }
        GlStateManager.clear(256);
        GlStateManager.matrixMode(5889);
        GlStateManager.loadIdentity();
        if (TextureBinder.isEnabled()) {
            // With TextureBinder enabled, the projection uses the size captured at construction,
            // multiplied by its scale. Otherwise it uses the current reduced size.
            int scale = aspectRatio.getScale();
            GlStateManager.ortho(0.0, aspectRatio.getWidth() * scale, aspectRatio.getHeight() * scale,
                    0.0, 100.0, 300.0);
        } else {
            var current = new AspectRatio(client, client.displayWidth, client.displayHeight);
            GlStateManager.ortho(0.0, current.getReducedWidth(), current.getReducedHeight(),
                    0.0, 100.0, 300.0);
        }

        GlStateManager.matrixMode(5888);
        GlStateManager.loadIdentity();
        GlStateManager.translate(0.0F, 0.0F, -200.0F);
    }

    public CaptionOverlay(GameClient client) {
        // Empty rather than null, so a frame drawn before any writeText can still measure and draw
        // it.
        text = "";
        // Starting from the current time means writeIndent calls in the first 100 ms draw nothing
        // unless writeName resets the timestamp.
        lastUpdate = GameClient.systemTime();
        this.client = client;
        this.aspectRatio = new AspectRatio(client, client.displayWidth, client.displayHeight);
        // The off-screen page is sized once, to the display size at construction.
        this.renderTarget = new Page(client.displayWidth, client.displayHeight, false);
        this.renderTarget.setFilter(9728);
    }

}
