/*
 * A non-opaque block with no drops, no collision box and no collision, built with the lenient
 * default modifier and given render type -1.
 */
package app.strings;

 public  class  EmptyTile   extends Block {
    public static boolean assertionsDisabled;

    protected EmptyTile(){
        super(Modifier.lenientDefault );
    }

    @Override
    public void dropItems(World flags, BlockPos pos, Table table,float f,int i) {
    }

    @Override
    public boolean isOpaque(){
        return false;
    }


    @Override
    public BoundingBox getCollisionBox(World flags, BlockPos pos, Table table) {
        return null;
    }

    @Override
    public boolean canCollide(Table table,boolean flag) {
        return false;
    }

    @Override
    public int getRenderType() {
        return -1;
    }
}
