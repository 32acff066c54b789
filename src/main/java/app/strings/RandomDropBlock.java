package app.strings;

import java.util.Random;

/**
 * Ore block: coal, diamond, lapis, emerald and quartz drop an item with XP, while any other
 * instance drops itself.
 */
public class RandomDropBlock extends Block
{
    @Override
    public int rollDropCount(final int i, final Random random) {
        // Fortune counts only when the drop differs from the block itself. With fortune 3,
        // nextInt(5) - 1 gives -1 to 3, floored at 0, for a multiplier of 1 to 4.
        if (i > 0 && Item.owner(this) != this.pickDropItem((Table)this.getBlockState().getValidStates().iterator().next(), random, i)) {
            int bonus = random.nextInt(i + (int)((long)1266224611 ^ 1266224609)) - (int)((long)1794501793 ^ 1794501792);
            if (bonus < 0) {
                bonus = (int)((long)1086777171 ^ 1086777171);
            }
            return this.randomCount(random) * (bonus + (int)((long)2093517061 ^ 2093517060));
        }
        return this.randomCount(random);
    }
    
    public RandomDropBlock() {
        super(Material.eagerModifier);
        this.setCreativeTab(Category4.FIRST);
    }
    
    @Override
    public void dropBlockAsItemWithChance(final World worldIn, final BlockPos pos, final Table state, final float chance, final int fortune) {
        super.dropBlockAsItemWithChance(worldIn, pos, state, chance, fortune);
        // XP is awarded only when something other than the block itself drops; unlisted ores give
        // 0.
        if (this.pickDropItem(state, worldIn.random, fortune) != Item.owner(this)) {
            int i = (int)((long)-1333995166 ^ -1333995166);
            // Bounds per ore: coal 0 and 2, diamond and emerald 3 and 7, lapis and quartz 2 and 5.
            if (this == Blocks.coal_ore) {
                i = MathHelper.randomIntBetween(worldIn.random, (int)((long)-326343672 ^ -326343672), (int)((long)-9835437 ^ -9835439));
            }
            else if (this == Blocks.diamond_ore) {
                i = MathHelper.randomIntBetween(worldIn.random, (int)((long)-768440280 ^ -768440277), (int)((long)1080164793 ^ 1080164798));
            }
            else if (this == Blocks.emerald_ore) {
                i = MathHelper.randomIntBetween(worldIn.random, (int)((long)-1932676330 ^ -1932676331), (int)((long)-1385867897 ^ -1385867904));
            }
            else if (this == Blocks.lapis_ore) {
                i = MathHelper.randomIntBetween(worldIn.random, (int)((long)829652908 ^ 829652910), (int)((long)-514637896 ^ -514637891));
            }
            else if (this == Blocks.quartz_ore) {
                i = MathHelper.randomIntBetween(worldIn.random, (int)((long)-299720433 ^ -299720435), (int)((long)-416202838 ^ -416202833));
            }
            this.dropXpOnBlockBreak(worldIn, pos, i);
        }
    }
    
    @Override
    public int damageDropped(final Table state) {
        int ev = (int)((long)-1959288980 ^ -1959288980);
        // Only lapis sets a damage value, so its drop is the blue dye variant.
        if (this == Blocks.lapis_ore) {
            ev = BitMasks.BLUE.getDyeDamage();
        }
        return ev;
    }
    
    @Override
    public Item pickDropItem(final Table state, final Random rand, final int fortune) {
        Item ev = Item.owner(this);
        if (this == Blocks.coal_ore) {
            ev = Items.coal;
        }
        else if (this == Blocks.diamond_ore) {
            ev = Items.diamond;
        }
        else if (this == Blocks.lapis_ore) {
            ev = Items.dye;
        }
        else if (this == Blocks.emerald_ore) {
            ev = Items.emerald;
        }
        else if (this == Blocks.quartz_ore) {
            ev = Items.quartz;
        }
        return ev;
    }
    
    @Override
    public int randomCount(final Random rand) {
        // One item by default; lapis gives 4 + nextInt(5), which is 4 to 8.
        int count = (int)((long)-578146465 ^ -578146466);
        if (this == Blocks.lapis_ore) {
            count = (int)((long)-647629140 ^ -647629144) + rand.nextInt((int)((long)-1714081691 ^ -1714081696));
        }
        return count;
    }
    
    @Override
    public int getLightOpacity(final World state, final BlockPos pos) {
        return (int)((long)1740186676 ^ 1740186676);
    }
}
