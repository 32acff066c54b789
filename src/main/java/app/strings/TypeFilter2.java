package app.strings;

import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Set;

/**
 * Tool whose effective blocks are the fixed set built in the static block.
 */
public class TypeFilter2 extends NodeEvaluator {
   private static final Set uniqueTypes;
   public static boolean assertionsDisabled;
   private static final long key = Bootstrap3.create(0x90e7e57ad0dcac1fL ^ 0x934db6418821babeL, 0x6b396e886c45ea84L ^ 0x4ff1ca3706ba01eaL, MethodHandles.lookup().lookupClass()).scale(0xb7e774ce382803a9L ^ 0xb7e7007855cb6338L);

   @Override
   public boolean acceptsItem(Block block) {
      long derivedKey = key ^ (0x523b30b227026a6dL ^ 0x523b52120ce386b0L);
      int flag = Flags.altMode();
      // With the flag clear, both the snow layer and the snow block are harvestable.
      if (flag == 0 && block == Blocks.snowLayer) {
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      }

      // with the flag set only the first block is compared
      Block target = flag != 0 ? Blocks.snowLayer : Blocks.snow;
      if (block == target) {
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      }

      return false;
   }

   public TypeFilter2(Item.ToolMaterial material) {
      // 1.0F is passed to the base class along with the material and the effective block set.
      super(1.0F, material, uniqueTypes);
   }

   static {
      // Each slot is filled once; a repeated block would collapse in the set.
      Block[] blocks = new Block[(int)(-19946190L ^ -19946184L)];
      blocks[(int)(1267781224L ^ 1267781224L)] = Blocks.clay;
      blocks[(int)(-179764123L ^ -179764124L)] = Blocks.dirt;
      blocks[(int)(-86149522L ^ -86149524L)] = Blocks.farmland;
      blocks[(int)(-2079462161L ^ -2079462164L)] = Blocks.grass;
      blocks[(int)(124249542L ^ 124249538L)] = Blocks.gravel;
      blocks[(int)(-832304265L ^ -832304270L)] = Blocks.mycelium;
      blocks[(int)(1054095195L ^ 1054095197L)] = Blocks.sand;
      blocks[(int)(-275722305L ^ -275722312L)] = Blocks.snow;
      blocks[(int)(916676789L ^ 916676797L)] = Blocks.snowLayer;
      blocks[(int)(-1265230277L ^ -1265230286L)] = Blocks.soulSand;
      // The set is built at class initialisation, so it exists before any instance is made.
      uniqueTypes = Sets.newHashSet(blocks);
   }
}
