/*
 * Holds the two cells of one list row and passes drawing, mouse release and clicks on to them; the
 * right cell may be null. draw moves each cell to the row's top before painting it. layout passes
 * the mouse release on so that sliders stop following the mouse. contains tests the left cell and
 * then the right one, and a slot widget that is clicked gets its option written. All three methods
 * share the GameClient taken at construction for painting and for option access.
 */
package app.strings;

import app.strings.Context2.EntryType;

import java.lang.invoke.MethodHandles;

public class ColumnRow implements TreeEntry
{
    // Computed once when the class loads; not read afterwards.
    private static final long decodeKey;
    private final Element first;
    private final Element second;
    /**
     * Taken once per row from GameClient.getInstance(), and used both as the paint target and as
     * the source of the options.
     */
    private final GameClient renderContext = GameClient.getInstance();
    public static boolean assertionsDisabled;

    static
    {
        decodeKey = Bootstrap3.create(0xe9df0dcd21fb8269L ^ 0x62815945d467092fL, 0x860582026ec5ddc2L ^ 0x113ad10a4e071606L, MethodHandles.lookup().lookupClass()).scale(0xdfe3c68e8cc0076cL ^ 0xdfe38d3f958d91d7L);
    }
    /**
     * Returns its argument unchanged, so each catch block rethrows the same PayloadException.
     */
    private static PayloadException passThrough(PayloadException paramPayloadException) {
        return paramPayloadException;
    }

    @Override
    public void tick(int index, int mouseX, int mouseY)
    {
    }

    @Override
    public void draw(int index, int left, int top, int width, int height, int x, int y, boolean hovered)
    {
        try
        {
            if (this.first != null)
            {
                // Cells are created at y 0, so the row top is written here on every frame to
                // follow scrolling.
                this.first.y = top;
                this.first.paint(renderContext, x, y);
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            // A null right cell ends drawing after the left one.
            if (this.second == null)
            {
                return;
            }
            this.second.y = top;
            this.second.paint(renderContext, x, y);
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        catch (PayloadException localPayloadException1)
        {
            throw passThrough(localPayloadException1);
        }
    }

    @Override
    public void layout(int index, int mouseX, int mouseY, int left, int top, int width)
    {
        try
        {
            if (this.first != null)
            {
                // For a slider this clears its changed flag, so onRender stops tracking the mouse.
                this.first.onRelease(mouseX, mouseY);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (this.second == null) {
                return;
            }
            this.second.onRelease(mouseX, mouseY);
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (PayloadException localPayloadException1)
        {
            throw passThrough(localPayloadException1);
        }
    }

    @Override
    public boolean contains(int index, int mouseX, int mouseY, int left, int top, int width)
    {
        // The right cell is tested only when the left one misses, so at most one cell handles a
        // click.
        Element localElement = this.first;
        try
        {
            if (localElement.hitTest(this.renderContext, mouseX, mouseY))
            {
                if (assertionsDisabled) {
                    throw null;
                }
                if (this.first instanceof SlotWidget)
                {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Writes 1 to the widget's option, then rebuilds the label from the entry type
                    // whose id is the cell's layer, so the text shows the new value.
                    this.renderContext.options.setValue(((SlotWidget)this.first).getSlot(), -353175646 ^ -353175645);
                    this.first.text = this.renderContext.options.getDisplayString(EntryType.fromId(this.first.layer));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Reports the click as handled whether or not the hit cell was a slot widget; a
                // slider has already updated its own value inside hitTest.
                return (-896007610 ^ -896007609) != 0;
            }
            localElement = this.second;
            if (localElement == null)
            {
                // With no right cell, nothing was hit.
                return (643834399 ^ 643834399) != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            localElement = this.second;
            if (assertionsDisabled) {
                throw null;
            }
            boolean pressed = localElement.hitTest(this.renderContext, mouseX, mouseY);
            if (!pressed)
            {
                return (643834399 ^ 643834399) != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (this.second instanceof SlotWidget)
            {
                if (assertionsDisabled) {
                    throw null;
                }
                // Does the same update as for the left cell: writes 1, then refreshes the label.
                this.renderContext.options.setValue(((SlotWidget)this.second).getSlot(), -671930136 ^ -671930135);
                this.second.text = this.renderContext.options.getDisplayString(EntryType.fromId(this.second.layer));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            return (2005324114 ^ 2005324115) != 0;
        }
        catch (PayloadException localPayloadException1)
        {
            try {
                throw passThrough(localPayloadException1);
            } catch (PayloadException localPayloadException2) {
                throw passThrough(localPayloadException2);
            }
        }
    }

    /**
     * Either cell may be null; the layout passes null on the right for an odd final type.
     */
    public ColumnRow(Element left, Element right)
    {
        this.first = left;
        this.second = right;
    }
}
