package app.strings;

import java.util.Random;

public class SlipperyBlock extends Block
{
    public SlipperyBlock() {
        super(Material.exclusiveModifier);
        this.slipperiness = 0.98f;
        this.setCreativeTab(Category4.FIRST);
    }
    
    @Override
    public int randomCount(final Random random) {
        // The count is always zero, unlike RandomDropBlock's default of one.
        return (int)((long)-1774384713 ^ -1774384713);
    }
}
