/*
 * Shows paged rows of widgets in a scrolling list, two widgets per row, built from an array of
 * pages of ElementSpec. The constructor runs buildPairs, which creates every widget of every page
 * once and stores it by element id in elementMap and, for text fields, in editors; rebuildPairs
 * then keeps in pairs only the rows of the current page and reuses those widgets. nextPage and
 * previousPage change pageIndex, rebuild the rows and switch the enabled flags of the old and new
 * pages. focused follows clicks through hitTest and focus cycling in onKeyTyped, and it decides
 * where typed keys and pasted text go.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class PagedGui extends AbstractTreeNode {
    /**
     * Rows of the current page only, rebuilt on every page change; getEntry and getSlotCount read
     * it.
     */
    private final List<ElementPair> pairs;
    /**
     * Pages of specs; each page is read two entries at a time, with the even index on the left and
     * the next index on the right.
     */
    private final ElementSpec[][] entries;
    /**
     * Element id to widget for all pages, filled once by buildPairs; a repeated id keeps the
     * widget created last.
     */
    private final IntHashMap elementMap;
    private ValueListener listener;
    /**
     * Every TextField of every page in build order, so focus cycling and pasting can move into
     * fields of pages that are not shown.
     */
    private final List<TextField> editors;
    /**
     * The widget that receives key input; keys reach it only when it is a TextField.
     */
    private DrawHelper focused;
    /**
     * Index into entries of the page shown; it starts at 0, and nextPage and previousPage keep it
     * within the bounds of entries.
     */
    private int pageIndex;

    private static final long stringKey = Bootstrap3.create(0x24e3cdae40221451L ^ 0xf4a3f5dc206b6f30L, 0xcc04365dd2ea12f2L ^ 0xbd7a80bec6a1ce56L, MethodHandles.lookup().lookupClass()).scale(0x34e16cfc779544f5L ^ 0x34e128297fb822d3L);

    /**
     * Sets the enabled state through the member each kind exposes: a field for Element and
     * TextPanel3, and setEnabled for TextField. Null and any other kind are left alone, because
     * instanceof is false for them.
     */
    private void setElementFlag(DrawHelper k, boolean z) {
        long mask = PagedGui.stringKey ^ (0x74970683ee71dd94L ^ 0x74975c2526ee7e33L);

        try {
            if (k instanceof Element) {
                Element region = (Element) k;
                try {
                    region.enabled = z;
                } catch (PayloadException payloadException) {
                    throw rethrow11(payloadException);
                }
                return;
            }
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

        try {
            if (k instanceof TextField) {
                TextField textField = (TextField) k;
                try {
                    textField.setEnabled(z);
                } catch (PayloadException payloadException) {
                    throw rethrow11(payloadException);
                }
                return;
            }
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

        try {
            if (!(k instanceof TextPanel3)) {
                return;
            }
            ((TextPanel3) k).enabled = z;
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

    }

    /**
     * When shouldCenter is set the label spans the width minus twice its x, so it ends as far from
     * the right edge as it starts from the left; with width 400 and x 45 it is 310 wide. Otherwise
     * it gets a fixed size.
     */
    private TextPanel3 createLabel(int x, int y, LabelSpec spec, boolean shouldCenter) {
        long mask = PagedGui.stringKey ^ (0x99fd51e8432469aL ^ 0x99f9680c8bd2cccL);

        TextPanel3 panel = shouldCenter ? new TextPanel3(client.fontRenderer, spec.getElementId(), x, y, width - x * (int) ((long) 113982133 ^ 113982135), (int) ((long) 1384800852 ^ 1384800832), (int) ((long) 1606744220 ^ -1606744221))
                : new TextPanel3(client.fontRenderer, spec.getElementId(), x, y, (int) ((long) -241955386 ^ -241955504), (int) ((long) 1804112621 ^ 1804112633), (int) ((long) 148079531 ^ -148079532));
        panel.enabled = spec.isEnabled();
        // The spec text becomes the label's single line before the label is shown.
        panel.addLine(spec.getText());
        panel.show();
        return panel;
    }

    /**
     * Rows are numbered from 0 on the current page; a row outside pairs makes ArrayList.get throw.
     */
    @Override
    public ElementPair getEntry(int rowIdx) {
        return pairs.get(rowIdx);
    }

    /**
     * buildPairs must run before rebuildPairs: it creates the widgets and fills elementMap, which
     * rebuildPairs only reads. buildPairs also puts the rows of every page into pairs, and
     * rebuildPairs clears them so that only the rows of page 0 remain.
     */
    public PagedGui(GameClient gameClient, int screenWidth, int height, int minY, int maxY, int itemHeight, ValueListener valueListener, ElementSpec[][] entries) {
        super(gameClient, screenWidth, height, minY, maxY, itemHeight);
        pairs = Lists.newArrayList();
        elementMap = new IntHashMap();
        editors = Lists.newArrayList();
        listener = valueListener;
        this.entries = entries;
        // The rows hold fields of their own: no selection box is drawn.
        showSelectionBox = (int) ((long) -2061979396 ^ -2061979396) != 0;
        buildPairs();
        rebuildPairs();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Each widget is placed at half the width minus 155 plus layer, with y 0 until a row draws it.
     * buildPairs passes 0 for the left column and 160 for the right, so with width 400 the left
     * widget starts at x 45 and the right one at 205. A null spec or an unknown kind gives null,
     * and shouldCenter affects only labels.
     */
    private DrawHelper createElement(ElementSpec spec, int layer, boolean shouldCenter) {
        long mask = PagedGui.stringKey ^ (0xb574ae6073a6f346L ^ 0xb574a332fcc80f19L);

        try {
            if (spec instanceof SliderSpec) {
                return createSlider(width / (int) ((long) -952989439 ^ -952989437) - (int) ((long) -1660987254 ^ -1660987375) + layer, (int) ((long) 654760647 ^ 654760647), (SliderSpec) spec);
            }
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

        try {
            if (spec instanceof CheckboxSpec) {
                return createCheckbox(width / (int) ((long) -291160198 ^ -291160200) - (int) ((long) 1626816932 ^ 1626816831) + layer, (int) ((long) 1240150261 ^ 1240150261), (CheckboxSpec) spec);
            }
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

        try {
            if (spec instanceof TextFieldSpec) {
                return createEditBox(width / (int) ((long) 354093468 ^ 354093470) - (int) ((long) -818872011 ^ -818871890) + layer, (int) ((long) 617477438 ^ 617477438), (TextFieldSpec) spec);
            }
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

        try {
            if (spec instanceof LabelSpec) {
                return createLabel(width / (int) ((long) -168280638 ^ -168280640) - (int) ((long) -577933998 ^ -577933879) + layer, (int) ((long) -118385191 ^ -118385191), (LabelSpec) spec, shouldCenter);
            }
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

        return null;
    }

    public DrawHelper getFocused() {
        return focused;
    }

    /**
     * Widens the parent's half width by 32.
     */
    @Override
    protected int getHalfWidth() {
        return super.getHalfWidth() + (int) ((long) 1675129993 ^ 1675130025);
    }

    /**
     * Builds one row per two specs of the current page, as buildPairs does, but takes the widgets
     * from elementMap instead of creating new ones. With an odd count the last row has no right
     * widget: five specs give rows of specs 0 and 1, 2 and 3, and then 4 alone.
     */
    private void rebuildPairs() {
        long mask = PagedGui.stringKey ^ (0x8f6ef1c3f9cb104eL ^ 0x8f6eef62582431bcL);

        // Clearing first means the list holds only this page's rows and none from an earlier page
        // or from buildPairs.
        pairs.clear();

        for (int x = (int) ((long) -957035105 ^ -957035105); x < entries[pageIndex].length; x += 2) {
            ElementSpec spec = entries[pageIndex][x];
            ElementSpec spec2;

            try {
                // A right spec exists only when x is not the last index.
                if (x < entries[pageIndex].length - (int) ((long) -1771656247 ^ -1771656248)) {
                    spec2 = entries[pageIndex][x + (int) ((long) -1984821124 ^ -1984821123)];
                } else {
                    spec2 = null;
                }
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }

            DrawHelper drawHelper = (DrawHelper) elementMap.get(spec.getElementId());
            DrawHelper drawHelper2;

            try {
                if (spec2 != null) {
                    drawHelper2 = (DrawHelper) elementMap.get(spec2.getElementId());
                } else {
                    drawHelper2 = null;
                }
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }

            ElementPair pair = new ElementPair(drawHelper, drawHelper2);
            pairs.add(pair);
        }

    }

    /**
     * Keys are ignored unless the focused widget is a TextField.
     */
    public void onKeyTyped(char c, int keyCode) {
        long mask = PagedGui.stringKey ^ (0x4b11e620e3c0ea24L ^ 0x4b11a18cfaf4b88fL);
        DrawHelper k;

        try {
            k = focused;
            if (!(k instanceof TextField)) {
                return;
            }
        } catch (PayloadException payloadException) {
            throw rethrow11(payloadException);
        }

        TextField textField = (TextField) k;

        // The paste keys skip the block below: the clipboard's text is spread over the editors instead.
        paste:
        {
            try {
                boolean flag = ComponentBase.isPasteKey(keyCode);
                if (flag) {
                    break paste;
                }
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }

            try {
                // Every key except the one focus-cycling key code goes straight to the focused
                // field.
                if (keyCode != (int) ((long) -351352535 ^ -351352538)) {
                    textField.onKeyTyped(c, keyCode);
                    return;
                }

                // Focus moves to the next editor in the editors list, or the previous one while
                // shift is held, and wraps at both ends: with three editors, forward from index 2
                // goes to 0 and backward from 0 goes to 2.
                textField.setFocused((int) ((long) 1746398179 ^ 1746398179) != 0);
                int nextIdx = editors.indexOf(focused);

                if (Screen.isShiftHeld()) {
                    if (nextIdx == 0) {
                        nextIdx = editors.size() - (int) ((long) -379506496 ^ -379506495);
                    } else {
                        --nextIdx;
                    }
                } else if (nextIdx == editors.size() - (int) ((long) -376057645 ^ -376057646)) {
                    nextIdx = (int) ((long) 1464738118 ^ 1464738118);
                } else {
                    ++nextIdx;
                }

                focused = editors.get(nextIdx);
                textField = (TextField) focused;
                textField.setFocused((int) ((long) -272271587 ^ -272271588) != 0);
                // The list then scrolls just enough to show the new field. If its bottom, y plus
                // slotHeight, lies past bottom, the overflow is added: a field at y 300 with slot
                // height 20 and bottom 310 scrolls by 10. If the field starts above top,
                // scrollAmount is set to its y.
                int i = textField.y + slotHeight;
                int y = textField.y;

                if (i > bottom) {
                    scrollAmount += (float) (i - bottom);
                } else if (y < top) {
                    scrollAmount = y;
                }
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }

            return;
        }

        // Spread the ';'-separated values over consecutive editors, wrapping around.
        String[] focusGroups = ComponentBase.getClipboard().split(";");
        // The start index is kept so that the loop stops once it wraps back to it: at most one
        // value is written per editor and extra values are dropped. With three editors, focus on
        // index 1 and the text a;b;c;d, editors 1, 2 and 0 get a, b and c, and d is not written.
        int x = editors.indexOf(focused);
        int i = x;
        String[] focusGroupNames = focusGroups;
        int groupCount = focusGroups.length;
        int groupIdx = (int) ((long) 1224395352 ^ 1224395352);

        while (groupIdx < groupCount) {
            try {
                String group = focusGroupNames[groupIdx];
                editors.get(i).setText(group);
                if (i == editors.size() - (int) ((long) 946426609 ^ 946426608)) {
                    i = (int) ((long) 660361660 ^ 660361660);
                } else {
                    ++i;
                }

                if (i == x) {
                    break;
                }

                ++groupIdx;
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }
        }
    }

    @Override
    public int getSlotCount() {
        return pairs.size();
    }

    /**
     * Null when no widget was built for the id.
     */
    public DrawHelper getElement(int id) {
        return (DrawHelper) elementMap.get(id);
    }

    /**
     * The spec's max value is passed before its min value, followed by the step size and style;
     * the slider is given the shared listener.
     */
    private SliderWidget createSlider(int offsetX, int offsetY, SliderSpec spec) {
        SliderWidget sliderWidget = new SliderWidget(listener, spec.getElementId(), offsetX, offsetY, spec.getText(), spec.getMaxValue(),
                spec.getMinValue(), spec.getStepSize(), spec.getStyle());
        sliderWidget.enabled = spec.isEnabled();
        return sliderWidget;
    }

    @Override
    public boolean hitTest(int mouseX, int mouseY, int buttonIndex) {
        long mask = PagedGui.stringKey ^ (0x9e68434af49f7121L ^ 0x9e686800acfc2c7cL);
        boolean superResult = super.hitTest(mouseX, mouseY, buttonIndex);
        int row = getSlotAt(mouseX, mouseY);
        if (row >= 0) {
            ElementPair entry = getEntry(row);

            try {
                // When focus leaves a TextField for a different widget, that field is unfocused
                // first. In every case focus then becomes the row's selected widget, which is null
                // if nothing in the row has been hit.
                if (focused == ElementPair.getSelected(entry) || focused == null || !(focused instanceof TextField)) {
                    focused = ElementPair.getSelected(entry);
                    return superResult;
                }

                TextField textField = (TextField) focused;
                textField.setFocused((int) ((long) -818964864 ^ -818964864) != 0);
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }

            focused = ElementPair.getSelected(entry);
        }

        return superResult;
    }

    /**
     * Disables every widget of oldPage, then enables every widget of newPage, whatever enabled
     * flag their specs gave them. The order matters when one id is on both pages: the enable comes
     * last, so that widget ends up enabled. Null specs are skipped.
     */
    private void updatePageElements(int oldPage, int newPage) {
        long mask = PagedGui.stringKey ^ (0x93589aeaa625d20cL ^ 0x9358ac45b5de77d5L);
        ElementSpec[] oldSpecs = entries[oldPage];
        int oldCount = oldSpecs.length;

        ElementSpec spec0;
        for (int oldIdx = (int) ((long) -1488551013 ^ -1488551013); oldIdx < oldCount; oldIdx++) {
            spec0 = oldSpecs[oldIdx];

            try {
                if (spec0 == null) {
                    continue;
                }

                DrawHelper k0 = (DrawHelper) elementMap.get(spec0.getElementId());
                setElementFlag(k0, (int) ((long) 1286427553 ^ 1286427553) != 0);
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }
        }

        ElementSpec[] newSpecs = entries[newPage];
        int newCount = newSpecs.length;

        for (int newIdx = (int) ((long) 1442606345 ^ 1442606345); newIdx < newCount; newIdx++) {
            spec0 = newSpecs[newIdx];

            try {
                if (spec0 == null) {
                    continue;
                }

                DrawHelper k1 = (DrawHelper) elementMap.get(spec0.getElementId());
                setElementFlag(k1, (int) ((long) -1967758811 ^ -1967758812) != 0);
            } catch (PayloadException payloadException) {
                throw rethrow11(payloadException);
            }
        }

    }

    /**
     * The spec's filter and the shared listener are attached to the box; the size is the same for
     * every edit box.
     */
    private TextField createEditBox(int x, int y, TextFieldSpec spec) {
        TextField textField = new TextField(spec.getElementId(), client.fontRenderer, x, y, (int) ((long) -2104703599 ^ -2104703737),
                (int) ((long) -2058492267 ^ -2058492287));
        textField.setText(spec.getText());
        textField.setListener(listener);
        textField.setEnabled(spec.isEnabled());
        textField.setFilter(spec.getFilter());
        return textField;
    }

    /**
     * Returns its argument unchanged, so each throw rethrow11(...) rethrows the caught exception
     * as is.
     */
    private static PayloadException rethrow11(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * A constant 400 that does not depend on the list width.
     */
    @Override
    public int getScrollBarWidth() {
        return (int) ((long) -1684521405 ^ -1684521005);
    }

    /**
     * Does nothing on the last page: with three pages, nextPage at index 2 changes nothing.
     * pageIndex is advanced before rebuildPairs because rebuildPairs reads entries[pageIndex], and
     * the scroll position then goes back to the top.
     */
    public void nextPage() {
        long mask = PagedGui.stringKey ^ (0x40c8cb95f909b2c7L ^ 0x40c8f63885fc6c34L);

        if (pageIndex < entries.length - (int) ((long) -260496136 ^ -260496135)) {
            int i = pageIndex;
            pageIndex = i + (int) ((long) 542974330 ^ 542974331);
            int oldPage = i;
            rebuildPairs();
            updatePageElements(oldPage, pageIndex);
            scrollAmount = 0.0F;
        }

    }

    /**
     * Mirrors nextPage: nothing changes at index 0; otherwise it goes one page back, rebuilds the
     * rows, switches the enabled flags and resets scrolling.
     */
    public void previousPage() {
        long mask = PagedGui.stringKey ^ (0xd1711d7505db8a31L ^ 0xd1711b4bc671228aL);

        if (pageIndex > 0) {
            int i = pageIndex;
            pageIndex = i - (int) ((long) 1560389147 ^ 1560389146);
            int oldPage = i;
            rebuildPairs();
            updatePageElements(oldPage, pageIndex);
            scrollAmount = 0.0F;
        }

    }

    /**
     * The checkbox starts in the spec's checked state and is given the shared listener.
     */
    private EncryptedStrings2 createCheckbox(int x, int y, CheckboxSpec spec) {
        EncryptedStrings2 checkbox = new EncryptedStrings2(listener, spec.getElementId(), x, y, spec.getText(), spec.isChecked());
        checkbox.enabled = spec.isEnabled();
        return checkbox;
    }

    /**
     * Walks every page two specs at a time and makes one row per step. A lone widget is centered:
     * the left one when the right spec is missing, and the right one when the left spec is null,
     * though only labels act on that flag. For example, a page of three specs gives a full row and
     * then a row with a centered left widget and no right one.
     */
    private void buildPairs() {
        long mask = PagedGui.stringKey ^ (0xa8dd2b13692f14f2L ^ 0xa8dd6870b4b6add2L);
        ElementSpec[][] pages = entries;
        int pageCount = pages.length;

        for (int pageIdx = (int) ((long) 991308534 ^ 991308534); pageIdx < pageCount; pageIdx++) {
            ElementSpec[] specs = pages[pageIdx];

            for (int idx = (int) ((long) -1769953678 ^ -1769953678); idx < specs.length; idx += 2) {
                ElementSpec first = specs[idx];
                ElementSpec second;

                try {
                    if (idx < specs.length - (int) ((long) -1557273347 ^ -1557273348)) {
                        second = specs[idx + (int) ((long) 1997951247 ^ 1997951246)];
                    } else {
                        second = null;
                    }
                } catch (PayloadException payloadException) {
                    throw rethrow11(payloadException);
                }

                DrawHelper leftDrawHelper;
                int offset;
                int centered;
                try {
                    offset = (int) ((long) -62883554 ^ -62883554);
                    if (second == null) {
                        centered = (int) ((long) -1206849256 ^ -1206849255);
                    } else {
                        centered = (int) ((long) -489937761 ^ -489937761);
                    }
                } catch (PayloadException payloadException) {
                    throw rethrow11(payloadException);
                }

                leftDrawHelper = createElement(first, offset, centered != 0);
                DrawHelper rightDrawHelper;
                try {
                    offset = (int) ((long) -853416390 ^ -853416294);
                    if (first == null) {
                        centered = (int) ((long) -1083849877 ^ -1083849878);
                    } else {
                        centered = (int) ((long) 1003741545 ^ 1003741545);
                    }
                } catch (PayloadException payloadException) {
                    throw rethrow11(payloadException);
                }

                rightDrawHelper = createElement(second, offset, centered != 0);
                ElementPair pair = new ElementPair(leftDrawHelper, rightDrawHelper);
                try {
                    pairs.add(pair);
                    // Only built widgets are indexed, and each TextField is also added to editors,
                    // left before right, which sets the order of focus cycling and pasting.
                    if (first != null && leftDrawHelper != null) {
                        elementMap.put(first.getElementId(), leftDrawHelper);
                        if (leftDrawHelper instanceof TextField) {
                            editors.add((TextField) leftDrawHelper);
                        }
                    }

                    // A missing right spec or widget ends this step after the row has been added,
                    // so the row still appears with a null right side.
                    if (second == null || rightDrawHelper == null) {
                        continue;
                    }
                } catch (PayloadException payloadException) {
                    throw rethrow11(payloadException);
                }

                elementMap.put(second.getElementId(), rightDrawHelper);

                try {
                    if (rightDrawHelper instanceof TextField) {
                        editors.add((TextField) rightDrawHelper);
                    }
                } catch (PayloadException payloadException) {
                    throw rethrow11(payloadException);
                }
            }
        }

    }

    /**
     * The number of pages in entries, empty ones included.
     */
    public int getPageCount() {
        return entries.length;
    }

}
