/*
 * Draws one category of features as a box with a colored 16-pixel title bar and, while the ready
 * flag is set, a translucent background listing one TypedTextBox per feature below it. The
 * constructor asks the module manager for every feature in the given category and wraps each in a
 * child as wide as the panel. render stacks the children top to bottom by their content heights
 * and sums those heights into contentHeight, while tick forwards input to the children only while
 * ready is set. toggleReady flips the ready flag; expanded is only stored and read back.
 */
package app.strings;

import java.awt.Color;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Panel extends Widget {
    
    /**
     * Category whose features fill the panel and whose name is drawn, centered, in the title bar.
     */
    private final ItemCategory itemStack;
    /**
     * Title bar height of 16 pixels, the same 16 that render uses directly for the bar and the
     * first child offset.
     */
    public final int rowHeight;
    /**
     * Raw list of TypedTextBox children in feature order; render and tick cast each element to
     * TypedTextBox.
     */
    private List children;
    private boolean expanded;
    /**
     * When true the children are laid out, drawn and ticked; when false render draws only the
     * title bar and tick does nothing.
     */
    private boolean ready;
    public static boolean assertionsDisabled;
    private static final long seed4;

    /**
     * Moves by a delta rather than to an absolute point; children follow on the next render
     * because their positions are recomputed there from posX and posY.
     */
    public void translate(int x, int y) {
        this.posX += x;
        this.posY += y;
    }

    /**
     * Features are added in the order the module manager returns them, one child per feature.
     */
    private void bindChildren() {
        final Iterator<Feature> iterator = Services.instance.getModuleManager().findByCategory(this.itemStack).iterator();
        while (iterator.hasNext()) {
            addChild((Feature)iterator.next());
        }
    }

    private void addChild(final Feature itemStack) {
        this.children.add(new TypedTextBox(itemStack, this.width));
    }

    public Panel(final ItemCategory itemStack, final int posX, final int posY) {
        this.rowHeight = 16;
        this.children = new ArrayList();
        this.itemStack = itemStack;
        this.posX = posX;
        this.posY = posY;
        this.width = 100;
        // Must run after width is set, because addChild passes this.width, here 100, to each new
        // child.
        bindChildren();
    }

    public boolean getExpanded() {
        return this.expanded;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getReady() {
        return this.ready;
    }

    /**
     * Inverts ready: false becomes true and true becomes false, so two calls restore the original
     * state.
     */
    public void toggleReady() {
        final long n4 = Panel.seed4 ^ (0xe54b7be6bf017dd2L ^ 0xe54b052e72945545L);
        boolean ready;
        try {
            if (!this.ready) {
                ready = true;
                if (Panel.assertionsDisabled) {
                    throw null;
                }
            }
            else {
                ready = false;
            }
        }
        catch (PayloadException failure) {
            throw rethrow(failure);
        }
        this.ready = ready;
    }

    /**
     * Returns the field itself, so callers that add or remove elements change what render and tick
     * iterate.
     */
    public List getChildren() {
        return this.children;
    }

    @Override
    public void tick(final int n, final int n2, final int n3) {
        final long n4 = Panel.seed4 ^ (0x985358300ec0e4eL ^ 0x98528dcee693446L);
        // Each child gets the same coordinates and button; while ready is false the labeled block
        // is left before the call, so a collapsed panel ignores input.
        for (final TypedTextBox obj : (List<TypedTextBox>) this.children) {
            body: {
                try {
                    if (!this.getReady()) {
                        break body;
                    }
                    obj.tick(n, n2, n3);
                }
                catch (PayloadException failure) {
                    throw rethrow(failure);
                }
                if (Panel.assertionsDisabled) {
                    throw null;
                }
            }
            if (Panel.assertionsDisabled) {
                throw null;
            }
        }
    }

    @Override
    public void render(final int n, final int n2, final float n3) {
        final long n4 = Panel.seed4 ^ (0x6e8098e5753871aeL ^ 0x6e80b07221742507L);
        // Read once per frame; when nonzero, render leaves the outer block at once and skips both
        // backgrounds, the children and the header bar, going straight to the title text.
        final int n5 = Flags.get();
        RenderUtil.resetColorState();
        final ThemeModule theme = (ThemeModule) Services.instance.getModuleManager().findByClass(ThemeModule.class);
        final int i = n5;
        // The header color is fetched from the theme module every frame, so a theme change shows
        // without rebuilding the panel.
        final int colorRgb = theme.getColorRgb();
        int titleWidth;
        title: {
            skipHeader: {
                collapsed: {
                    try {
                        // Holds the ready flag as 1 or 0 here; on the normal paths it is
                        // overwritten with this.width before the title is centered against it.
                        titleWidth = this.ready ? 1 : 0;
                        if (i != 0) {
                            break title;
                        }
                        // Not ready: skip the child layout and draw only the header bar and title.
                        if (titleWidth == 0) {
                            break collapsed;
                        }
                    }
                    catch (PayloadException failure) {
                        throw rethrow(failure);
                    }
                    if (Panel.assertionsDisabled) {
                        throw null;
                    }
                    // Starts at the 16-pixel title bar and adds each child's height; three
                    // children of height 16 give 16 + 48 = 64, so the background spans posY to
                    // posY + 64.
                    this.contentHeight = 16;
                    final Iterator iterator = this.children.iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            final TypedTextBox obj = (TypedTextBox) iterator.next();
                            try {
                                this.contentHeight += obj.getContentHeight();
                                if (i != 0) {
                                    break;
                                }
                                if (i == 0) {
                                    continue;
                                }
                            }
                            catch (PayloadException failure2) {
                                throw rethrow(failure2);
                            }
                            if (Panel.assertionsDisabled) {
                                throw null;
                            }
                        }
                        // Drawn once the full height is known and before any child, so the 60%
                        // black background sits underneath them.
                        DrawHelper.fillRect(this.posX, this.posY, this.posX + this.width, this.posY + this.contentHeight, new Color(0.0f, 0.0f, 0.0f, 0.6f).getRGB());
                        break;
                    }
                    // Running y offset: the first child starts just below the title bar and each
                    // next one directly below the previous, using the same heights summed above.
                    int j = 16;
                    for (final TypedTextBox typedTextBox : (List<TypedTextBox>) this.children) {
                        // Position is set before render so each child draws in its slot even after
                        // the panel has moved.
                        typedTextBox.setPosition(this.posX, this.posY + j);
                        typedTextBox.render(n, n2, n3);
                        j += typedTextBox.getContentHeight();
                        try {
                            if (i != 0) {
                                break skipHeader;
                            }
                            if (i == 0) {
                                continue;
                            }
                        }
                        catch (PayloadException failure3) {
                            throw rethrow(failure3);
                        }
                        if (Panel.assertionsDisabled) {
                            throw null;
                        }
                        break;
                    }
                }
                // Filled after the children, so it covers the top 16 pixels of the background.
                DrawHelper.fillRect(this.posX, this.posY, this.posX + this.width, this.posY + 16, colorRgb);
            }
            titleWidth = this.width;
        }
        // Centers the name in the bar: with width 100 and a name 40 pixels wide, offsetX = (100 -
        // 40) / 2 = 30; with text height 8, offsetY = (16 - 8) / 2 = 4.
        final float offsetX = (titleWidth - FontRenderer2.font16.getWidth(this.itemStack.getName())) / 2.0f;
        final float offsetY = (16.0f - FontRenderer2.font16.getHeight(this.itemStack.getName())) / 2.0f;
        FontRenderer2.font16.drawString(this.itemStack.getName(), this.posX + offsetX, this.posY + offsetY, -1);
    }

    /**
     * Returns the exception unchanged so callers can write throw rethrow(failure).
     */
    private static PayloadException rethrow(final PayloadException failure) {
        return failure;
    }
    
    static {
        // Computed once when the class loads, from the Bootstrap3 chain.
        seed4 = Bootstrap3.create(0xb9828c3944a7a953L ^ 0xfcbd16014c4c3f8eL,
                0x5a38df5cd7e59e33L ^ 0x39baccb618fd80d3L, MethodHandles.lookup().lookupClass())
                .derive(0x938e3e81e4a9400bL ^ 0x938ea3bd42f9e606L);
    }
}
