package app.strings;

public class Panel2 extends Element {
    /**
     * Toggle state, separate from the inherited visible flag.
     */
    private boolean visible2 = false;

    public Panel2(int number, float x, float y) {
        // Fixed 20x20 size with an empty label.
        super(number, x, y, 20, 20, "");
    }

    public boolean isVisible() {
        return this.visible2;
    }

    public void setVisible(boolean bool) {
        this.visible2 = bool;
    }

    @Override
    public void paint(GameClient minecraft, int mouseX, int mouseY) {
        if(this.enabled) {
            // Bind the button texture
            minecraft.getTextureManager().bindTexture(textStyle);

            // Set the color to white
            GlStateManager.color(1F, 1F, 1F, 1F);

            // Check whether the mouse is within the element
            boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;

            // The hover test excludes the right and bottom edges. When visible is false, hover is
            // ignored in either toggle state.
            Anchor anchor;
            // Pick the texture region from the toggle state, the visibility and the hover state
            if(visible2) {
                anchor = !visible ? Anchor.ON_INACTIVE : hovered ? Anchor.ON_HOVERED : Anchor.ON_IDLE;
            } else {
                anchor = !visible ? Anchor.OFF_INACTIVE : hovered ? Anchor.OFF_HOVERED : Anchor.OFF_IDLE;
            }

            // Draw the button
            drawTexturedModalRect(x, y, anchor.getU(), anchor.getV(), width, height);
        }
    }

    // The 20x20 region of the button sheet for each toggle, visibility and hover state.
    enum Anchor {
        ON_IDLE(0, 0),
        ON_HOVERED(20, 0),
        ON_INACTIVE(40, 0),
        OFF_IDLE(0, 20),
        OFF_HOVERED(20, 20),
        OFF_INACTIVE(40, 20);

        private final int u;
        private final int v;

        Anchor(int u, int v) {
            this.u = u;
            this.v = v;
        }

        public int getU() {
            return this.u;
        }

        public int getV() {
            return this.v;
        }
    }
}
