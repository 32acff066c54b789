/*
 * initGui wraps the message and places the back button, and drawScreen reads the same lines and
 * textHeight, so initGui has to run before the first draw. The text block and the button are both
 * placed around the middle of the screen height.
 */
package app.strings;

import java.io.IOException;
import java.util.List;

/**
 * Tells why a connection ended: a title, the reason wrapped into lines, and a button back to the
 * screen that was open before.
 */
public class TextListPanel extends Screen {
    private static final int BACK = 0;
    private final Screen parent;
    private final String title;
    private final Node message;
    private List lines;
    private int textHeight;

    public TextListPanel(Screen parent, String titleKey, Node message) {
        this.parent = parent;
        this.title = Strings2.format(titleKey);
        this.message = message;
    }

    @Override
    public void initGui() {
        this.buttonList.clear();
        // Lines are wrapped to the screen width less 50, which leaves a 25-pixel margin on each
        // side of the centred text.
        this.lines = this.fontRenderer.splitIntoLines(this.message.getText(), this.width - 50);
        this.textHeight = this.lines.size() * this.fontRenderer.fontHeight;
        // The button sits one font line below the bottom of the text block; for example, height
        // 240 and four 9-pixel lines give textHeight 36 and y = 120 + 18 + 9 = 147.
        this.buttonList.add(new Element(BACK, this.width / 2 - 100, this.height / 2 + this.textHeight / 2 + this.fontRenderer.fontHeight, Strings2.format("gui.toMenu")));
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        if (button.layer == BACK) {
            this.client.displayScreen(this.parent);
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        // The first line starts half the block's height above the centre, and the title goes two
        // font lines above that.
        int y = this.height / 2 - this.textHeight / 2;
        this.drawCenteredString(this.fontRenderer, this.title, this.width / 2, y - this.fontRenderer.fontHeight * 2, 0xAAAAAA);
        for (Object line : this.lines) {
            this.drawCenteredString(this.fontRenderer, (String) line, this.width / 2, y, 0xFFFFFF);
            y += this.fontRenderer.fontHeight;
        }
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
