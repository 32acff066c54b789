/*
 * Merges half blocks into a full block. An item bound to a half block (type) looks for a half with
 * the same variant value, replaces it with the full block from helper, plays a sound and uses one
 * item. canUse only predicts this: it checks the clicked block, then the block beside the clicked
 * face. onInteract performs it on the same two positions, the second through isTargetValid, and
 * otherwise falls back to BlockItem placement. Variant values are compared by reference with ==. A
 * nonzero Flags.flagBits() turns onInteract into a collision-only check.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class HarvestTask extends BlockItem {
  /**
   * The full block that replaces a matched half. It is set from the constructor's third argument,
   * and its sound drives the placement sound.
   */
  private final Fluid helper;
  /**
   * The half block being matched. It is set from the constructor's second argument and supplies
   * the variant property, the item's variant value and the variant names.
   */
  private final Fluid type;
  /**
   * Computed once at class initialization from this class via Bootstrap3. Each method XORs it with
   * its own constant to form a local key.
   */
  private static final long decryptKey = Bootstrap3.create(
          0xaae7b6c6b4fe5cfaL ^ 0x4e0be691bec3aa0bL,
          0xcc05ae1bace2098dL ^ 0x621866dc9c64692aL,
          MethodHandles.lookup().lookupClass()
  ).scale(0xdcd13b45a33db216L ^ 0xdcd1c34fdc109bd9L);
  /**
   * While true, each guarded throw null ends the method with a NullPointerException.
   */
  public static boolean assertionsDisabled;

  @Override
  public boolean canUse(
          World world,
          BlockPos pos,
          Direction side,
          Player player,
          ItemStack stack) {
    long key = decryptKey ^ (0x3c32d4c698760d18L ^ 0x3c3294a08f050d1fL);

    BlockPos origin = pos;
    Property2 property = this.type.createState();
    Object expected = this.type.getTypeValue(stack);

    BlockState state = world.getBlockState(pos);
    if (state.getFactory() == this.type) {
      boolean onyx;
      // For a BOTTOM half onyx is true, since the constants XOR to 1. For a TOP half a value XORed
      // with itself gives 0, so onyx is false.
      if (state.getValue(Fluid.typeProperty) == Fluid.SlabType.BOTTOM) {
        if (assertionsDisabled) throw null;
        onyx = (-838093849 ^ -838093850) != 0;
        if (assertionsDisabled) throw null;
      } else {
        onyx = (1557734982 ^ 1557734982) != 0;
      }

      // A top half is joined from below, a bottom half from above
      boolean joins;
      if (side == Direction.DOWN && !onyx) {
        joins = true;
      } else {
        if (side == Direction.DOWN && assertionsDisabled) throw null;
        joins = side == Direction.UP && onyx;
        if (side == Direction.UP && assertionsDisabled) throw null;
      }
      // The variant must be the very same object as the item's value, so equal but distinct values
      // do not match.
      if (joins && expected == state.getValue(property)) {
        if (assertionsDisabled) throw null;
        return (-908191896 ^ -908191895) != 0;
      }
    }

    // Here the block one step along the clicked face counts whatever its TOP or BOTTOM setting.
    BlockState neighbor = world.getBlockState(pos.offsetByDirection(side));
    if (neighbor.getFactory() == this.type && expected == neighbor.getValue(property)) {
      if (assertionsDisabled) throw null;
      return (731493899 ^ 731493898) != 0;
    }
    return super.canUse(world, origin, side, player, stack);
  }

  /**
   * Returns true whenever pos holds a half of type with targetType, even if the collision check or
   * setBlockState then fails. Only full success plays the sound and takes one item from owner.
   */
  private boolean isTargetValid(ItemStack owner, World world, BlockPos pos, Object targetType) {
    long key = decryptKey ^ (0x1d4d99624e0b38dbL ^ 0x1d4ddcce576c7bc6L);

    BlockState state = world.getBlockState(pos);
    if (state.getFactory() == this.type) {
      Comparable value = state.getValue(this.type.createState());
      if (value == targetType) {
        BlockState placed = this.helper.getDefaultState().put(this.type.createState(), value);
        // A matching half counts as handled even when the join fails
        if (!world.checkNoEntityCollision(this.helper.getCollisionBoundingBox(world, pos, placed), null)) {
          return (-1039722391 ^ -1039722392) != 0;
        }
        // The flags argument reduces to 3.
        if (!world.setBlockState(pos, placed, 1497621640 ^ 1497621643)) {
          return (-1039722391 ^ -1039722392) != 0;
        }
        if (assertionsDisabled) throw null;
        // The sound comes from the block centre at volume (v + 1) / 2 and 80% pitch, so a volume
        // of 0.5 becomes 0.75.
        world.playSound(
          pos.getX() + 0.5F,
          pos.getY() + 0.5F,
          pos.getZ() + 0.5F,
          this.helper.sound.getPlaceSound(),
          (this.helper.sound.getVolume() + 1.0F) / 2.0F,
          this.helper.sound.getPitch() * 0.8F
        );
        // The constants XOR to 1, so each merge uses one item.
        owner.count -= 193577190 ^ 193577191;
        if (assertionsDisabled) throw null;
        return (-1039722391 ^ -1039722392) != 0;
      }
    }
    return (1361239485 ^ 1361239485) != 0;
  }

  @Override
  public boolean onInteract(
          ItemStack stack,
          Player user,
          World world,
          BlockPos pos,
          Direction hitSide,
          float hitX,
          float hitY,
          float hitZ) {
    long key = decryptKey ^ (0xc7308ab2a86a92fL ^ 0xc736fa7da234caaL);
    int flagBits = Flags.flagBits();

    // On the normal path (flagBits 0) the stack must be non-empty and the user allowed to place
    // next to the face. Otherwise only an empty stack is rejected.
    if (flagBits == 0) {
      if (stack.count == 0) {
        if (assertionsDisabled) throw null;
        return (1225308109 ^ 1225308109) != 0;
      }
      boolean allowed = user.canPlace(pos.offsetByDirection(hitSide), hitSide, stack);
      if (assertionsDisabled) throw null;
      if (!allowed) {
        return (116751536 ^ 116751536) != 0;
      }
    } else if (stack.count == 0) {
      return (116751536 ^ 116751536) != 0;
    }

    Object data = this.type.getTypeValue(stack);
    BlockState oldTypeState = world.getBlockState(pos);
    if (oldTypeState.getFactory() == this.type) {
      Property2 property2 = this.type.createState();
      Comparable oldType = oldTypeState.getValue(property2);
      Fluid.SlabType oldVariant = (Fluid.SlabType) oldTypeState.getValue(Fluid.typeProperty);
      boolean joins;
      // In the other mode only a downward face on a BOTTOM half joins, with no variant check.
      if (flagBits != 0) {
        joins = hitSide == Direction.DOWN && oldVariant == Fluid.SlabType.BOTTOM;
      } else {
        if (assertionsDisabled) throw null;
        joins = (hitSide == Direction.DOWN && oldVariant == Fluid.SlabType.TOP
            || hitSide == Direction.UP && oldVariant == Fluid.SlabType.BOTTOM)
            && oldType == data;
      }

      if (joins) {
        // The merged state keeps the existing variant. On the normal path that is the same object
        // as data.
        BlockState placed = this.helper.getDefaultState().put(property2, oldType);
        boolean placedOk = world.checkNoEntityCollision(this.helper.getCollisionBoundingBox(world, pos, placed), null);
        // Reports only whether the full block would fit; nothing is placed and no item is used.
        if (flagBits != 0) {
          return placedOk;
        }
        // Once a join is found, true is returned even when placement is refused, so BlockItem
        // placement is never tried.
        if (!placedOk) {
          return (1039617880 ^ 1039617881) != 0;
        }
        placedOk = world.setBlockState(pos, placed, -1129491225 ^ -1129491228);
        if (!placedOk) {
          return (1039617880 ^ 1039617881) != 0;
        }
        world.playSound(
          pos.getX() + 0.5F,
          pos.getY() + 0.5F,
          pos.getZ() + 0.5F,
          this.helper.sound.getPlaceSound(),
          (this.helper.sound.getVolume() + 1.0F) / 2.0F,
          this.helper.sound.getPitch() * 0.8F
        );
        stack.count -= -1166836648 ^ -1166836647;
        if (assertionsDisabled) throw null;
        return (1039617880 ^ 1039617881) != 0;
      }
    }

    // Only the normal path tries the block beyond the clicked face.
    if (flagBits == 0 && this.isTargetValid(stack, world, pos.offsetByDirection(hitSide), data)) {
      if (assertionsDisabled) throw null;
      return (1740907584 ^ 1740907585) != 0;
    }
    return super.onInteract(stack, user, world, pos, hitSide, hitX, hitY, hitZ);
  }

  @Override
  public String describe(ItemStack stack) {
    // The stack's damage value serves as the variant index.
    return this.type.getVariantName(stack.getDamage());
  }

  /**
   * The arguments are stored crosswise: helper becomes the matched half type and factory becomes
   * the merged block.
   */
  public HarvestTask(Block type, Fluid helper, Fluid factory) {
    super(type);
    this.type = helper;
    this.helper = factory;
    // These XORs reduce to 0 for the stack limit and 1, hence true, for setEnabled.
    this.setMaxStackSize(-547209092 ^ -547209092);
    this.setEnabled((-1287364272 ^ -1287364271) != 0);
  }

  /**
   * Returns the metadata unchanged, so meta 3 scores 3.
   */
  public int score(int meta) {
    return meta;
  }
}
