/*
 * Draws one category tab of a menu and, while the shared MenuPanel instance has this category
 * selected, the KeyBindPanel rows for its features. The constructor creates one row per feature of
 * the category. render paints the tab, turns a left click on it into a selection, and lays out the
 * rows. update passes key codes to rows that are listening.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Mouse;

public class ElementGroup implements Registry3 {
    /**
     * Vertical offset of the next row. Each row adds 24 before it is drawn and render resets the
     * value to -8, so the first row is drawn at 16 and the second at 40.
     */
    private int count;
    /**
     * Tab bounds returned by paintBox during the current render. They are hit-tested against the
     * mouse, then cleared once the title is drawn.
     */
    public ArrayList rects;


    public ItemCategory getMode() {
        return this.mode;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * f, and f2 plus i3, position the tab. i4 and i5 are the mouse coordinates used for the hit
     * test and passed on to the rows. A HIDDEN category draws nothing.
     */
    public void render(int i, int i2, AspectRatio layout, float f, float f2, int i3, int i4, int i5) {
        int foreColor;
        int i6 = Flags.mask();
        if (getMode() != ItemCategory.HIDDEN) {
            Color color = new Color(48, 44, 44, 120);
            Color color2 = new Color(0, 127, 172);
            Color color3 = new Color(117, 50, 168, 1);
            MenuPanel.paintBox(new Bounds(f - 5.0f, (f2 + i3) - 13.0f, f + 70.0f, (f2 + i3) - 11.0f), color.brighter().getRGB());
            ArrayList arrayList = this.rects;
            Bounds bounds = new Bounds(f - 1.0f, (f2 + i3) - 9.0f, f + 66.0f, f2 + i3 + 16.0f);
            // The selected category gets the solid blue fill, and any other category gets purple
            // with an alpha of 1.
            if (this.mode == MenuPanel.getInstance().selectedKind) {
                foreColor = color2.getRGB();
            } else {
                foreColor = color3.getRGB();
            }
            arrayList.add(MenuPanel.paintBox(bounds, foreColor));
            boolean drawTitle = true;
            Iterator it = this.rects.iterator();
            while (it.hasNext()) {
                Bounds bounds2 = (Bounds) it.next();
                boolean contains = bounds2.contains(i4, i5);
                // A nonzero mask ends the hit test early and skips both drawing the title and
                // clearing rects.
                if (i6 != 0) {
                    drawTitle = false;
                    break;
                }
                // A left click inside the tab selects this category and clears the panel's screen.
                // The mouse is then destroyed and recreated; if recreation fails, the error is
                // only printed.
                if (contains && Mouse.isButtonDown(0)) {
                    MenuPanel.getInstance().selectedKind = this.mode;
                    MenuPanel.getInstance().screen = null;
                    Mouse.destroy();
                    try {
                        Mouse.create();
                    } catch (LWJGLException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (drawTitle) {
                this.rects.clear();
                GameClient.font.drawString(this.title, f + 1.0f, f2 + i3, -1);
            }
            if (MenuPanel.getInstance().selectedKind == this.mode) {
                for (KeyBindPanel keyBindPanel : (Collection<KeyBindPanel>) this.elements) {
                    if (i6 != 0) {
                        break;
                    }
                    // A row whose offset is already past the panel's maxCount is skipped without
                    // being drawn, which cuts the list off at that height.
                    if (this.count > ((MenuPanel) MenuPanel.getInstance()).maxCount) {
                        continue;
                    }
                    this.count += 24;
                    keyBindPanel.render(i4, i5, layout, f + 75.0f, f2, this.count);
                }
            } else {
                // Stop editing bindings while another category is selected
                for (KeyBindPanel keyBindPanel2 : (Collection<KeyBindPanel>) this.elements) {
                    if (i6 != 0) {
                        return;
                    }
                    if (keyBindPanel2.listening) {
                        keyBindPanel2.listening = false;
                    }
                }
            }
            // Resets the offset so the next frame lays out the rows from the top again.
            this.count = -8;
        }
    }

    private static final long lookupKey = Bootstrap3.create(-3882680883085455661L ^ 8349619328257846673L, 1388031070290426262L ^ 5132118737804784799L, MethodHandles.lookup().lookupClass()).scale(2357440593202712066L ^ 2357440812364172552L);
    private String title;
    private Collection elements;
    private int slot;
    private ItemCategory mode;
    public static boolean assertionsDisabled;

    private void addElement(Feature feature) {
        this.elements.add(new KeyBindPanel(feature));
    }

    /**
     * Features come from the item sorter filtered by this category. Each one is wrapped in a
     * KeyBindPanel, in the order the sorter returns them.
     */
    public ElementGroup(ItemCategory category, String str) {
        this.elements = Lists.newArrayList();
        this.rects = new ArrayList();
        this.title = str;
        this.mode = category;
        for (Object feature : Services.Registry.getItemSorter().findByCategory(this.mode)) {
            this.addElement((Feature) feature);
        }
    }

    /**
     * Only rows whose listening flag is set receive the key code i.
     */
    public void update(int i) {
        for (KeyBindPanel keyBindPanel : (Collection<KeyBindPanel>) this.elements) {
            if (keyBindPanel.listening) {
                keyBindPanel.keyTyped(i);
            }
        }
    }
}
