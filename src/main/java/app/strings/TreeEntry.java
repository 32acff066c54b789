/*
 * Per-row callbacks that AbstractTreeNode invokes for drawing, hit testing, layout and slot
 * binding.
 */
package app.strings;

public interface TreeEntry {
    void draw(int slot, int dx, int dy, int width, int height, int x, int y, boolean selected);
    boolean contains(int slot, int x, int y, int button, int dx, int dy);
    void layout(int slot, int mouseX, int mouseY, int button, int dx, int dy);
    void tick(int slot, int x, int y);
}
