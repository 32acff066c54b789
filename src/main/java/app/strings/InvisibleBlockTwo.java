package app.strings;

public class InvisibleBlockTwo
extends Block2 {
    public InvisibleBlockTwo() {
        super(Material.eagerModifier);
        this.setCreativeTab(CreativeTab.FIRST);
    }

    @Override
    public Category2 getRenderType(Table table) {
        return Category2.jointKindJ;
    }
}
