/*
 * An unbreakable, translucent, non-opaque block with resistance 6.000001E06, ambient light 1.0, no
 * drops and render type -1.
 */
package app.strings;

 public  class  SolidTile  extends Block {
    public static boolean assertionsDisabled;

    protected SolidTile() {
        super(Material.ignoredModifier);
        setBlockUnbreakable();
        setResistance(6.000001E06F);
        finishInit();
        translucent = true;
    }

    @Override
    public float getAmbientLight() {
        return 1.0F;
    }


    @Override
    public boolean isOpaque() {
        return false;
    }


    @Override
    public void dropItems(World flags, BlockPos pos, Table table,float f,int i) {

    }



    @Override
    public int getRenderType() {
        return -1;
    }
}
