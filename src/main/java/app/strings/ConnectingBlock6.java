package app.strings;

/**
 * A stair block: a half-height step facing one horizontal way, in the lower or upper half of its
 * cell. Trapdoors hang on it and entities stand on it like on a slab. Meta: the facing's horizontal
 * index in the low two bits, 4 for the upper half.
 */
public class ConnectingBlock6 extends Block {
   public static final EnumProperty FACING = EnumProperty.create("facing", Direction.Plane.HORIZONTAL);
   public static final CustomType HALF = CustomType.of("half", Fluid.SlabType.class);

   public ConnectingBlock6(Modifier material) {
      super(material);
      this.setDefaultState(this.stateContainer.getBaseState().put(FACING, Direction.NORTH).put(HALF, Fluid.SlabType.BOTTOM));
      this.setLightOpacity(255);
   }

   @Override
   protected StateCombinations createBlockState() {
      return new StateCombinations(this, new Property3[]{FACING, HALF});
   }

   @Override
   public boolean isOpaqueCube() {
      return false;
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @Override
   public Table getStateFromMeta(int meta) {
      Fluid.SlabType half = (meta & 4) != 0 ? Fluid.SlabType.TOP : Fluid.SlabType.BOTTOM;
      return this.getDefaultState().put(FACING, Direction.byHorizontalIndex(meta & 3)).put(HALF, half);
   }

   @Override
   public int getMetaFromState(Table state) {
      int meta = ((Direction) state.getValue(FACING)).getHorizontalIndex();
      return state.getValue(HALF) == Fluid.SlabType.TOP ? meta | 4 : meta;
   }
}
