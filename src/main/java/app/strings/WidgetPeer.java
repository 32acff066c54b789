/*
 * Routes an Element's state, release, render and hit-test hooks to its Widget2 owner, and exposes
 * inherited fields such as text, visible and layer through accessors.
 */
package app.strings;

public class WidgetPeer extends Element
{
    private Widget2 owner;

    public WidgetPeer(Widget2 owner, int state, int labelAlignment, int theme, String label, int card, int page)
    {
        super(state, labelAlignment, theme, card, page, label);
        this.owner = owner;
    }

    @Override
    public int computeState(boolean mouseOver)
    {
        return owner.measure(mouseOver);
    }

    @Override
    public void onRelease(int aX, int aY)
    {
        owner.onScroll(aX, aY);
    }

    @Override
    public void onRender(GameClient mc, int mouseX, int mouseY)
    {
        owner.onClick(mouseX, mouseY);
    }

    @Override
    public boolean hitTest(GameClient mc, int mouseX, int mouseY)
    {
        // This first result only decides whether the owner gets onResize; the returned value comes
        // from the second test.
        boolean flag = super.hitTest(mc, mouseX, mouseY);

        if (flag)
        {
            owner.onResize(mouseX, mouseY);
        }

        // tested again after the owner has been notified
        flag = super.hitTest(mc, mouseX, mouseY);
        return flag;
    }

    public void setLabel(String status) {
        this.text = status;
    }

    public boolean isSelected() {
        // Selection is kept in the inherited visible flag, which setSelected writes.
        return visible;
    }

    public void setSelected(boolean v) {
        visible = v;
    }

    public float getY() {
        return y;
    }

    public int getHeight() {
        return height;
    }

    public int getOffset(boolean b) {
        // Calls the base computeState directly, bypassing the override that asks the owner.
        return super.computeState(b);
    }

    public Widget2 getOwner() {
        return owner;
    }

    public int getItemCount() {
        return layer;
    }

    public WidgetPeer(Widget2 owner, int state, int labelAlignment, int theme, String label)
    {
        // Like the longer constructor, but without card and page, using the shorter base
        // constructor.
        super(state, labelAlignment, theme, label);
        this.owner = owner;
    }
}
