/*
 * Builds a scrolling list of two-column rows from an array of entry types, pairing consecutive
 * types so that each ColumnRow holds a left and a right cell. The constructor walks the array two
 * at a time and has createCell make a slider or a slot widget for each type. The inherited list
 * code then reads the rows by index through getEntry and getSlotCount.
 */
package app.strings;

import app.strings.Context2.EntryType;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class ColumnLayout extends AbstractTreeNode
{
    // Computed once when the class loads; not read afterwards.
    private static final long decodeKey;
    /**
     * Filled only by the constructor; index i holds the cells for types 2i and 2i+1.
     */
    private final List rows = Lists.newArrayList();
    public static boolean assertionsDisabled;

    static
    {
        decodeKey = Bootstrap3.create(0xc5bc21ea96292e4cL ^ 0xad0962d7ba4d43e7L, 0x7194c5b8804a2aebL ^ 0x47f9aa20d2381d2dL, MethodHandles.lookup().lookupClass()).scale(0x9b493cc2304ef753L ^ 0x9b49f1b4bafa7c5bL);
    }
    private static PayloadException passThrough(PayloadException paramPayloadException) {
        return paramPayloadException;
    }

    @Override
    public int getScrollBarWidth()
    {
        // The constant expression evaluates to 400.
        return -1309213668 ^ -1309213300;
    }

    public ColumnLayout(GameClient mc, int width, int height, int top, int bottom, int entryHeight, EntryType[] type)
    {
        super(mc, width, height, top, bottom, entryHeight);

        // A value XORed with itself is zero, so this turns the selection highlight off.
        this.showSelectionBox = ((1892667647 ^ 1892667647) != 0);
        int k = 2017830692 ^ 2017830692;

        while (k < type.length)
        {
            EntryType localEntryType1 = type[k];
            EntryType localEntryType;
            try
            {
                // The test is k < type.length - 1, so an odd-length array leaves the last right
                // cell null; five types give the pairs (0,1), (2,3) and (4,null).
                if (k < type.length - (-1327980816 ^ -1327980815))
                {
                    localEntryType = type[k + (-1221790446 ^ -1221790445)];
                    if (assertionsDisabled)
                        throw null;
                }
                else
                {
                    localEntryType = null;
                }
            }
            catch (PayloadException localPayloadException1) {
                throw passThrough(localPayloadException1);
            }
            EntryType localEntryType2 = localEntryType;

            // The left cell sits at width / 2 - 155 and y 0, and ColumnRow.draw moves it to the
            // row top each frame; with width 320 this gives x 5.
            Element localElement1 = createCell(mc, width / (1433413280 ^ 1433413282) - (-947622708 ^ -947622825), -322678344 ^ -322678344, localEntryType1);

            // The right cell sits at width / 2 - 155 + 160, which is width / 2 + 5: x 165 for
            // width 320, leaving a 10-pixel gap after the 150-wide left cell.
            Element localElement2 = createCell(mc, width / (1990674693 ^ 1990674695) - (192258601 ^ 192258738) + (603098725 ^ 603098821), -1023561327 ^ -1023561327, localEntryType2);

            this.rows.add(new ColumnRow(localElement1, localElement2));

            // The index steps by two because each pass uses one type for each column.
            k += 2;
        }
    }

    @Override
    protected int getHalfWidth() {
        // Widens the inherited half width by 32.
        return super.getHalfWidth() + (-1327260655 ^ -1327260623);
    }

    /**
     * Returns a slider when the type reports isSlider, and otherwise a slot widget labelled with
     * the option's current display string; both use the type's id as their id.
     */
    private Element createCell(GameClient mc, int x, int y, EntryType type)
    {
        int j = Flags.second();
        int k;
        try {
            // When Flags.second() returns zero, a null type gives a null cell, which ColumnRow
            // skips when drawing and on release.
            if (j == 0 && type == null) {
                if (assertionsDisabled)
                    throw null;
                return null;
            }
        } catch (PayloadException localPayloadException1) {
            try {
                throw passThrough(localPayloadException1);
            } catch (PayloadException localPayloadException2) {
                throw passThrough(localPayloadException2);
            }
        }
        k = type.getId();
        try {
            if (type.isSlider()) {
                SliderWidget2 localSliderWidget = new SliderWidget2(k, x, y, type);
                if (assertionsDisabled)
                    throw null;
                return localSliderWidget;
            }
        }
        catch (PayloadException localPayloadException3) {
            throw passThrough(localPayloadException3);
        }
        return new SlotWidget(k, x, y, type, mc.options.getDisplayString(type));
    }

    @Override
    public ColumnRow getEntry(int row)
    {
        // The cast is needed because rows is a raw List; an index outside 0 to size - 1 throws
        // IndexOutOfBoundsException.
        return (ColumnRow)this.rows.get(row);
    }

    @Override
    protected int getSlotCount()
    {
        return this.rows.size();
    }
}
