package app.strings;

import java.io.IOException;

/**
 * A page of the video settings (Painter). Which options it holds is not in the code, so it shows
 * only its Done button, which saves the settings and goes back.
 */
public class ScrollSlot extends Screen {
    private final Screen parent;
    private final Context2 options;

    public ScrollSlot(Screen parent, Context2 options) {
        this.parent = parent;
        this.options = options;
    }

    @Override
    public void initGui() {
        this.buttonList.add(new Element(200, this.width / 2 - 100, this.height / 6 + 168, LocalizationHub.format("gui.done", new Object[0])));
    }

    @Override
    protected void actionPerformed(Element element) throws IOException {
        if (element.layer == 200) {
            this.options.save();
            this.client.setScreen(this.parent);
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawBackground();
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
