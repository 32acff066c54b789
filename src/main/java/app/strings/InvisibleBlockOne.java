package app.strings;

public class InvisibleBlockOne
extends Block2 {
    public InvisibleBlockOne() {
        super(Material.eagerModifier);
        this.setCreativeTab(CreativeTab.FIRST);
    }

    @Override
    public Category2 getRenderType(Table table) {
        return Category2.jointKindJ;
    }
}
