/*
 * A block made with eagerModifier material, placed in the FIRST creative tab, rendering as
 * color35.
 */
package app.strings;

public class InvisibleBlockOne
extends Block {
    public InvisibleBlockOne() {
        super(Material.eagerModifier);
        this.setCreativeTab(Category4.FIRST);
    }

    @Override
    public Category2 getRenderType(Table table) {
        return Category2.color35;
    }
}
