/*
 * Holds the one or two widgets of a single list row and passes the row's callbacks to them
 * according to each widget's kind. contains passes a click to both sides and records in selected
 * the button that was hit or the edit box that took focus; PagedGui reads that through getSelected
 * to move its own focus. draw moves each side to the row's y and renders it, tick only moves them,
 * and layout passes a release to the Element sides. Every callback skips a null side, so a row
 * with a single widget works the same way.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ElementPair implements TreeEntry {
    /**
     * Shared client handed to every paint, draw and hit test of the two widgets.
     */
    private final GameClient game = GameClient.getInstance();
    private final DrawHelper left;
    private final DrawHelper right;
    /**
     * The widget of this row that last took a click; it starts null and within this class is only
     * ever replaced, never cleared.
     */
    private DrawHelper selected;

    private static final long stringKey = Bootstrap3
            .create(0x25d9299b9142c31cL ^ 0x7c89f46eedc92753L, 0x768de5146ed4fd53L ^ 0xf7def7935f66d27cL, MethodHandles.lookup().lookupClass())
            .scale(0x25244febd8d97c22L ^ 0x25246abe973f7215L);

    /**
     * The box always takes the click, but selected changes only when the box is focused.
     */
    private void updateEditBox(TextField editBox, int x, int y, int itemHeight) {
        long mask = stringKey ^ (0xfa34335ace7a232dL ^ 0xfa3453b2ebac2f79L);

        try {
            editBox.mouseClicked(x, y, itemHeight);
            if (!editBox.isFocused()) {
                return;
            }

            selected = editBox;
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
    }

    /**
     * Package access lets PagedGui.hitTest read the row's last clicked widget without a public
     * getter.
     */
    static DrawHelper getSelected(ElementPair pair) {
        return pair.selected;
    }

    private void setEditBoxState(
            TextField editBox,
            int offsetY,
            boolean shouldDraw) {
        long mask = stringKey ^ (0x228df8fd2cd03301L ^ 0x228dc2c9e4a1fdb1L);

        try {
            // The y is stored before the early return, so the box follows the row even when
            // nothing else is done.
            editBox.y = offsetY;
            if (shouldDraw) {
                return;
            }

            // On the draw pass edit boxes are ticked rather than painted; with shouldDraw true
            // they are only moved.
            editBox.tick();
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
    }

    /**
     * Only Element widgets receive the release; null and other kinds are ignored.
     */
    private void updateElement(DrawHelper drawHelper, int slotIndex, int x, int y) {
        long mask = stringKey ^ (0xc9c7812faa383fb5L ^ 0xc9c78e76c58a5e7dL);
        try {
            if (drawHelper == null || !(drawHelper instanceof Element)) {
                return;
            }
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }

        try {
            applyButton((Element) drawHelper, slotIndex, x, y);
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
    }

    public DrawHelper getLeft() {
        return left;
    }

    /**
     * Returns true only for a Element that reports a hit. An edit box is updated but still
     * reports false, and null reports false.
     */
    private boolean tryUpdate(DrawHelper drawHelper, int mouseX, int mouseY, int slotIndex) {
        long mask = stringKey ^ (0xe72526da21c90258L ^ 0xe725039c3a7f6068L);
        try {
            if (drawHelper == null) {
                return (int) ((long) 988457358 ^ 988457358) != 0;
            }
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
        try {
            // The kinds are tried in the order Element then TextField, and the first one that
            // matches decides the result.
            if (drawHelper instanceof Element) {
                return updateButton((Element) drawHelper, mouseX, mouseY, slotIndex);
            }
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
        try {
            if (drawHelper instanceof TextField) {
                // Forwarding the click lets the box take or drop focus through its own
                // mouseClicked.
                updateEditBox((TextField) drawHelper, mouseX, mouseY, slotIndex);
                return (int) ((long) 1840621933 ^ 1840621933) != 0;
            }
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
        return (int) ((long) 1840621933 ^ 1840621933) != 0;
    }


    /**
     * The arguments shift by one place: the widgets get mouseY and slotIndex as their x and y, and
     * slotY as the item height. Both sides are tested before the results are combined, so the
     * right side still sees the click when the left one is hit; for example a hit on a left button
     * together with a right edit box that takes focus leaves selected on the edit box, because it
     * is updated second.
     */
    @Override
    public boolean contains(int mouseX, int mouseY, int slotIndex, int slotY, int slotHeight, int slotWidth) {
        long mask = stringKey ^ (0xd525f5cfbf3d594bL ^ 0xd525e3f541e405e3L);
        boolean leftResult = tryUpdate(left, mouseY, slotIndex, slotY);
        boolean rightResult = tryUpdate(right, mouseY, slotIndex, slotY);
        try {
            if (leftResult || rightResult) {
                return (int) ((long) -1106467571 ^ -1106467572) != 0;
            }
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
        return (int) ((long) -1030592174 ^ -1030592174) != 0;
    }

    /**
     * Passes the release to both sides; updateElement receives mouseY, slotIndex and slotY, and
     * onRelease gets the first two of these.
     */
    @Override
    public void layout(int mouseX, int mouseY, int slotIndex, int slotY, int slotHeight, int itemHeight) {
        updateElement(left, mouseY, slotIndex, slotY);
        updateElement(right, mouseY, slotIndex, slotY);
    }

    /**
     * Null is skipped and the y of the widget is set to the row position first. The widget is
     * then painted, ticked or drawn according to its kind, but only when shouldDraw is false.
     */
    private void applyToElement(
            DrawHelper drawHelper,
            int slotIndex,
            int slotY,
            int slotHeight,
            boolean shouldDraw) {
        long mask = stringKey ^ (0xb8df26dd0776ded7L ^ 0xb8df4631eb604ffeL);
        DrawHelper dk;
        try {
            dk = drawHelper;
            try {
                if (dk == null) {
                    return;
                }
            } catch (PayloadException payloadException) {
                throw rethrow(payloadException);
            }
            dk = drawHelper;
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }

        // isPaint is reused as a flag for the kind found so far: it turns true at the first of
        // Element, TextField and TextPanel3 that matches, and that match picks the handler.
        boolean isPaint = dk instanceof Element;
        try {
            try {
                if (!isPaint) {
                    isPaint = drawHelper instanceof TextField;
                } else {
                    setButton((Element) drawHelper, slotIndex, slotY, slotHeight, shouldDraw);
                    return;
                }
            } catch (PayloadException payloadException) {
                throw rethrow(payloadException);
            }
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }

        try {
            if (!isPaint) {
                isPaint = drawHelper instanceof TextPanel3;
            } else {
                setEditBoxState((TextField) drawHelper, slotIndex, shouldDraw);
                return;
            }
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
        try {
            if (!isPaint) {
                return;
            }

            applyToLabel((TextPanel3) drawHelper, slotIndex, slotY, slotHeight, shouldDraw);
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
    }

    /**
     * Passes itemHeight as the row y with zero slot values and shouldDraw true, so each side is
     * only moved to that y: nothing is painted or drawn, and edit boxes are not ticked either.
     */
    @Override
    public void tick(int mouseX, int mouseY, int itemHeight) {
        applyToElement(left, itemHeight, (int) ((long) 915821423 ^ 915821423), (int) ((long) -1003409531 ^ -1003409531), (int) ((long) 1013742712 ^ 1013742713) != 0);
        applyToElement(right, itemHeight, (int) ((long) -1965663055 ^ -1965663055), (int) ((long) -903938451 ^ -903938451), (int) ((long) -1725688646 ^ -1725688645) != 0);
    }

    private void applyToLabel(
            TextPanel3 label,
            int slotIndex,
            int slotY,
            int slotHeight,
            boolean shouldDraw) {
        long mask = stringKey ^ (0x84928d871908a2b9L ^ 0x84928c699f9c9a43L);

        try {
            label.y = slotIndex;
            if (shouldDraw) {
                return;
            }

            label.draw(game, slotY, slotHeight);
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
    }

    /**
     * Either widget may be null; the two stay fixed for the life of the row, and only selected
     * changes.
     */
    public ElementPair(DrawHelper drawHelper, DrawHelper otherDrawHelper) {
        left = drawHelper;
        right = otherDrawHelper;
    }

    /**
     * Each side is moved to the y passed as width and rendered with mouseY and slotIndex; a false
     * shouldDraw is passed, so the widgets are rendered on every draw call.
     */
    @Override
    public void draw(int x1, int y1, int width, int height, int mouseX, int mouseY, int slotIndex, boolean shouldDraw) {
        applyToElement(left, width, mouseY, slotIndex, ((int) ((long) -1123285589 ^ -1123285589) != 0));
        applyToElement(right, width, mouseY, slotIndex, ((int) ((long) 103074571 ^ 103074571) != 0));
    }

    private boolean updateButton(
            Element pan,
            int x,
            int y,
            int itemHeight) {
        long mask = stringKey ^ (0x1dd7fd5eb87e877cL ^ 0x1dd783f0cc497275L);
        // Only a hit moves selected to this button; a miss leaves the earlier choice in place, so
        // selected may name a widget from a previous click.
        boolean hit = pan.hitTest(game, x, y);

        try {
            if (!hit) {
                return hit;
            }
            selected = pan;
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
        return hit;
    }

    public DrawHelper getRight() {
        return right;
    }

    private void applyButton(
            Element pan,
            int slotIndex,
            int x,
            int y) {
        pan.onRelease(slotIndex, x);
    }


    /**
     * Returns the exception unchanged, so every throw rethrow(...) in this class rethrows the same
     * caught PayloadException.
     */
    private static PayloadException rethrow(PayloadException payloadException) {
        return payloadException;
    }

    private void setButton(
            Element pan,
            int startX,
            int startY,
            int itemHeight,
            boolean offsetY) {
        long mask = stringKey ^ (0x2e61d6c626465a34L ^ 0x2e619f2ec9a530d6L);

        try {
            // The first int is the row's y and the boolean named offsetY is the shouldDraw flag:
            // when it is true the button is only moved, not painted.
            pan.y = startX;
            if (offsetY) {
                return;
            }

            pan.paint(game, startY, itemHeight);
        } catch (PayloadException payloadException) {
            throw rethrow(payloadException);
        }
    }
}
