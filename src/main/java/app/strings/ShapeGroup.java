package app.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one module, shown under its button when it is expanded: a slider for each number
 * setting, a check box for each on/off setting and a selector for each list-choice setting, stacked from the
 * group's position down.
 */
public class ShapeGroup extends Widget {
    private final List slots = new ArrayList();

    public ShapeGroup(Feature feature, int width) {
        this.width = width;
        for (Object setting : Services.instance.getSettings(feature)) {
            if (setting instanceof BoundedValue) {
                this.slots.add(new BarChartRenderer((BoundedValue) setting, width));
            } else if (setting instanceof ChartContext && ((ChartContext) setting).getValue() instanceof Boolean) {
                this.slots.add(new CheckBox((ChartContext) setting, width));
            } else if (setting instanceof OptionList) {
                this.slots.add(new SelectorWidget((ChartContext) setting, width));
            }
        }
    }

    public List getSlots() {
        return this.slots;
    }

    /** The height of all the slots together. */
    public int getHeight() {
        int height = 0;
        for (Object slot : this.slots) {
            height += ((Slot3) slot).getContentHeight();
        }
        return height;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        int y = this.posY;
        for (Object slot : this.slots) {
            Slot3 widget = (Slot3) slot;
            widget.setPosition(this.posX, y);
            widget.render(mouseX, mouseY, partialTicks);
            y += widget.getContentHeight();
        }
    }

    @Override
    public void tick(int mouseX, int mouseY, int button) {
        for (Object slot : this.slots) {
            ((Slot3) slot).tick(mouseX, mouseY, button);
        }
    }
}
