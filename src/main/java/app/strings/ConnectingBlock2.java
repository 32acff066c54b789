/*
 * Implements a two-cell door block. The lower cell's metadata holds facing and open, and the upper
 * cell's holds hinge side and powered. getActualState and getCombinedMeta merge the two halves so
 * either cell can answer for the whole door. The static block builds the five state properties
 * once at class load, naming them from DES-decrypted data, and the constructor, createBlockState
 * and the metadata converters all depend on them. onBlockActivated, setOpen and the redstone path
 * in onNeighborChanged set the open flag and play event 1003 or 1006. Collision and selection
 * boxes come from setBoundsForState, fed the packed value from getCombinedMeta.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConnectingBlock2 extends Block
  {
  /**
   * Computed once at class load from a call on Bootstrap3. The static block turns it into the
   * eight DES key bytes.
   */
  private static final long key = Bootstrap3.create(0x8ad6d02e4722d062L ^ 0x73a2e4e3918900b1L, 0xe1aee11c20f97d11L ^ 0x785f059de9a93b12L, MethodHandles.lookup().lookupClass()).scale(
          0xcba07807c8ae3cd0L ^ 0xcba03a50a599c7afL);

  /**
   * Assigned only in the static block, so they are ready before any constructor or
   * createBlockState call reads them.
   */
  public static final CustomType variant,mode;
  public static final EnumProperty facing;
  public static final BooleanProperty open,powered;

  static
    {
    try
        {
        // The eight bytes of this long become the DES key, most significant byte first.
        long safetyMask = key ^ (0x337f55a3cb63b418L ^ 0x337f0b01a0e68425L);
        Cipher instance, cipher = instance = Cipher.getInstance("");
        // 2 is Cipher.DECRYPT_MODE.
        int cipherMode = 2;
        final SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
        final byte[] bs = new byte[8];
        bs[0] = (byte) (int) (safetyMask >>> 56);
        int i1 = 1;
        while (i1 < 8) {
            // Shifting left by i*8 and then right by 56 isolates byte i counted from the top. For
            // i = 1 this is bits 55..48.
            bs[i1] = (byte) (int) (safetyMask << i1 * 8 >>> 56);
            ++i1;
        }
        // A zero IV is used, so the same key and data always give the same output.
        cipher.init(cipherMode, instance1.generateSecret(new DESKeySpec(bs)),
                new IvParameterSpec(new byte[8]));
        final String[] values = new String[5];
        int index = 0;
        String data = "";
        int length = data.length();
        // The first segment is 8 chars long. After it, each segment is preceded by one char whose
        // value is that segment's length, and offset++ steps past that length char before each
        // substring.
        int chunk = 8;
        int offset = -1;
        decode:
        while (true) {
            offset++;
            String part = data.substring(offset, offset + chunk);
            int stage = -1;
            while (true) {
                final String s = unpackChars(instance.doFinal(part.getBytes(""))).intern();
                // Stage -1 is the first data string: when it is used up, data, chunk and offset
                // are reset and stage 0 reads the second string. Stage 0 ends the whole loop once
                // its data runs out.
                switch (stage) {
                    case 0: {
                        values[index++] = s;
                        if ((offset += chunk) < length) {
                            chunk = data.charAt(offset);
                            break;
                        }
                        break decode;
                    }
                    default: {
                        values[index++] = s;
                        if ((offset += chunk) < length) {
                            chunk = data.charAt(offset);
                            continue decode;
                        }
                        data = "";
                        length = data.length();
                        chunk = 8;
                        offset = -1;
                        break;
                    }
                }
                offset++;
                part = data.substring(offset, offset + chunk);
                stage = 0;
            }
        }
        // Decrypted strings land in values in order. Index 2 names facing, 4 open, 3 variant, 1
        // powered and 0 mode.
        final String[] array = values;
        facing = EnumProperty.create(array[2], Direction.Plane.ALL);
        open = BooleanProperty.create(array[4]);
        variant = CustomType.of(array[3], Variant.class);
        powered = BooleanProperty.create(array[1]);
        mode = CustomType.of(array[0], Mode.class);
        }
    catch (Throwable ex)
        {
        // rethrow lets any checked Throwable leave the static initializer without being wrapped.
        throw rethrow(ex);
        }
  }

  // bit 8 of the packed value: this is the upper half
  protected static boolean isUpperHalf(final int packed) {
    // Tests the value 8, which getCellMeta sets only for the upper cell.
    final long mask = key ^ (0x3a6f2ea74188dac7L ^ 0x3a6f0ebc42484c4bL);
    try {
        return (packed & 8) != 0;
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  // bit 16 of the packed value: hinge on the other side
  protected static boolean isLinked(final int packed) {
    // Value 16 appears only in getCombinedMeta output, copied from the upper cell's hinge bit 1.
    final long mask = key ^ (0xdfe0f6ca0243075bL ^ 0xdfe0c589c4ce0c22L);
    try {
        return (packed & 16) != 0;
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  // bit 4 of the packed value: the door is open
  protected static boolean isOpen(final int packed) {
    // Value 4 is the lower cell's open bit and survives getMetaMask into the combined value.
    final long mask = key ^ (0x6ee12ebd6c2d54bdL ^ 0x6ee12850ca477cb0L);
    try {
        return (packed & 4) != 0;
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  @Override
  public void tick(final World world, final BlockPos pos, final BlockState state, final Player player) {
    final long mask = key ^ (0x8e998b69ffdd57f3L ^ 0x8e99a6e7375ae082L);
    final BlockPos below = pos.stepDown();
    try {
        // When a creative-mode player acts on the upper cell, the lower cell is removed too,
        // provided it is still this door.
        if (player.abilities.creative && state.getValue(ConnectingBlock2.mode) == Mode.UPPER && world.getBlockState(below).getTagHandler() == this) {
            world.removeBlock(below);
        }
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  public void setOpen(final World world, final BlockPos pos, final boolean opened) {
    final long mask = key ^ (0x2d4295b1993ec394L ^ 0x2d42ee424bcb2662L);
    try {
        final BlockState state = world.getBlockState(pos);
        if (state.getTagHandler() != this) {
            return;
        }
        // open lives only on the lower cell, so the position is redirected there first.
        final BlockPos lower = state.getValue(ConnectingBlock2.mode) == Mode.LOWER ? pos : pos.stepDown();
        // Reference comparison works because lower is pos itself when the state is LOWER.
        final BlockState lowerState = pos == lower ? state : world.getBlockState(lower);
        // Stops if the lower cell is not this door or already matches the request, so no update or
        // event happens twice.
        if (lowerState.getTagHandler() != this || ((Boolean) lowerState.getValue(open)).booleanValue() == opened) {
            return;
        }
        world.setBlockState(lower, lowerState.put(open, opened), 2);
        // Marks the span from the lower cell to pos, so a call on the upper cell covers both
        // cells.
        world.markRangeDirty(lower.getX(), lower.getY(), lower.getZ(), pos.getX(), pos.getY(), pos.getZ());
        world.playEvent(null, opened ? 1003 : 1006, pos, 0);
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  // The names under which the door-opening tasks reach setOpen and the open flag.
  public void moveTo(final World world, final BlockPos pos, final boolean open) {
    this.setOpen(world, pos, open);
  }

  /**
   * Returns the open flag, read from the cell below when pos is the upper half; the block there is
   * not checked.
   */
  public static boolean isPoweredAt(final World world, final BlockPos pos) {
    BlockState state = world.getBlockState(pos);
    if (state.getValue(mode) == Mode.UPPER) {
      state = world.getBlockState(pos.stepDown());
    }
    return ((Boolean) state.getValue(open)).booleanValue();
  }

  @Override
  public Context getCollisionShape(final World world, final BlockPos pos, final Point3 start, final Point3 end) {
    // Bounds are stored on this block object, so they are refreshed for this position before the
    // parent reads them. getBlockEntity and getCollisionBox do the same.
    this.setBlockBoundsBasedOnState(world, pos);
    return super.getCollisionShape(world, pos, start, end);
}

  protected ConnectingBlock2(final Modifier material) {
    super(material);
    // The default state is a closed lower cell facing NORTH with a LEFT hinge and no power.
    this.setDefaultState(this.stateContainer.getBaseState().put(ConnectingBlock2.facing, Direction.NORTH).put(ConnectingBlock2.open, false).put(ConnectingBlock2.variant, Variant.LEFT).put(ConnectingBlock2.powered, false).put(ConnectingBlock2.mode, Mode.LOWER));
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
  public boolean canPlaceBlockAt(final World world, final BlockPos pos) {
    final long mask = key ^ (0x7e1943071e58e9d8L ^ 0x7e19703980fa866aL);
    try {
        // Rejects y of 255 and above, and both pos and the cell above must accept placement, so
        // the upper half always has room.
        if (pos.getY() >= 255) {
            return false;
        }
        return World.hasSolidTop(world, pos.stepDown()) && super.canPlaceBlockAt(world, pos) && super.canPlaceBlockAt(world, pos.stepY());
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
  }

  @Override
  public int getRenderType() {
    return 1;
  }

  @Override
  public Item getItemDrop(final BlockState state, final Random random, final int fortune) {
    final long mask = key ^ (0x49c2205ff0a1089cL ^ 0x49c22a9cbee105c8L);
    try {
        // Only the lower cell yields an item, so breaking a door drops one door, not two.
        return (state.getValue(ConnectingBlock2.mode) == Mode.UPPER) ? null : this.getDefaultDrop();
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  @Override
  public Item getItem(final World world, final BlockPos pos) {
    return this.getDefaultDrop();
  }

  private Item getDefaultDrop() {
    final long mask = key ^ (0x80b584dfa2159944L ^ 0x80b5e594e212a471L);
    try {
        // Compares block identity; any block not listed here falls back to Items.OAK_DOOR.
        return (this == Blocks.IRON_DOOR) ? Items.IRON_DOOR : ((this == Blocks.SPRUCE_DOOR) ? Items.SPRUCE_DOOR : ((this == Blocks.BIRCH_DOOR) ? Items.BIRCH_DOOR : ((this == Blocks.JUNGLE_DOOR) ? Items.JUNGLE_DOOR : ((this == Blocks.ACACIA_DOOR) ? Items.ACACIA_DOOR : ((this == Blocks.DARK_OAK_DOOR) ? Items.DARK_OAK_DOOR : Items.OAK_DOOR)))));
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  private void setBoundsForState(final int meta) {
    final long mask = key ^ (0x7001c93cd9a38a15L ^ 0x7001bf96aef8d01aL);
    // 0.1875 is the slab depth. Each branch narrows the box to a 0.1875-thick slab against one
    // side.
    final float thickness = 0.1875F;
    // Starts as a full box two cells tall. It stays that way only if the facing matches none of
    // the four branches.
    this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 2.0F, 1.0F);
    final Direction direction = getFacing(meta);
    final boolean opened = isOpen(meta);
    final boolean linked = isLinked(meta);
    try {
        // Open doors use a slab chosen by facing and hinge. For example, open, EAST, not linked
        // gives z from 0 to 0.1875, while closed EAST gives x from 0 to 0.1875.
        if (opened) {
            if (direction == Direction.EAST) {
                if (!linked) {
                    this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, thickness);
                } else {
                    this.setBlockBounds(0.0F, 0.0F, 1.0F - thickness, 1.0F, 1.0F, 1.0F);
                }
            } else if (direction == Direction.SOUTH) {
                if (!linked) {
                    this.setBlockBounds(1.0F - thickness, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                } else {
                    this.setBlockBounds(0.0F, 0.0F, 0.0F, thickness, 1.0F, 1.0F);
                }
            } else if (direction == Direction.WEST) {
                if (!linked) {
                    this.setBlockBounds(0.0F, 0.0F, 1.0F - thickness, 1.0F, 1.0F, 1.0F);
                } else {
                    this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, thickness);
                }
            } else if (direction == Direction.NORTH) {
                if (!linked) {
                    this.setBlockBounds(0.0F, 0.0F, 0.0F, thickness, 1.0F, 1.0F);
                } else {
                    this.setBlockBounds(1.0F - thickness, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                }
            }
        } else if (direction == Direction.EAST) {
            this.setBlockBounds(0.0F, 0.0F, 0.0F, thickness, 1.0F, 1.0F);
        } else if (direction == Direction.SOUTH) {
            this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, thickness);
        } else if (direction == Direction.WEST) {
            this.setBlockBounds(1.0F - thickness, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        } else if (direction == Direction.NORTH) {
            this.setBlockBounds(0.0F, 0.0F, 1.0F - thickness, 1.0F, 1.0F, 1.0F);
        }
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
  }

  @Override
  public void onNeighborChanged(final World world, final BlockPos pos, final BlockState state, final Block neighbor) {
    final long mask = key ^ (0x5560089b27995bc7L ^ 0x55600c2f7108039eL);
    // When flow is zero the full support and redstone path runs. Otherwise only the power check
    // and open update run.
    final int flow = Flags.flowFlag();
    try {
        if (state.getValue(ConnectingBlock2.mode) == Mode.UPPER) {
            final BlockPos below = pos.stepDown();
            final BlockState belowState = world.getBlockState(below);
            final Block belowBlock = belowState.getTagHandler();
            // With flow zero the upper cell either removes itself when the door below is gone or
            // forwards the update to the lower cell, then always returns.
            if (flow == 0) {
                if (belowBlock != this) {
                    world.removeBlock(pos);
                } else if (neighbor != this) {
                    this.onNeighborChanged(world, below, belowState, neighbor);
                }
                return;
            }
            // With flow nonzero the upper cell goes on into the checks below using its own
            // position.
            if (belowBlock != this) {
                this.onNeighborChanged(world, below, belowState, neighbor);
            }
        }
        boolean removed = false;
        final BlockPos above = pos.stepY();
        final BlockState aboveState = world.getBlockState(above);
        // A lower cell with no door cell above it is removed.
        if (flow == 0 && aboveState.getTagHandler() != this) {
            world.removeBlock(pos);
            removed = true;
        }
        // result first records support: 1 when the cell below has a solid top.
        int result = World.hasSolidTop(world, pos.stepDown()) ? 1 : 0;
        if (flow == 0) {
            // With no support, both cells are removed, and the item drops once below, only when
            // world.isRemote is false.
            if (result == 0) {
                world.removeBlock(pos);
                removed = true;
                if (aboveState.getTagHandler() == this) {
                    world.removeBlock(above);
                }
            }
            if (removed) {
                if (!world.isRemote) {
                    this.dropBlockAsItem(world, pos, state, 0);
                }
                return;
            }
            // result is reused to mean powered: 1 if either cell receives redstone power.
            result = world.isBlockPowered(pos) || world.isBlockPowered(above) ? 1 : 0;
        }
        if (flow != 0) {
            if (result == 0) {
                return;
            }
        } else if (result == 0 && !neighbor.canProvidePower()) {
            return;
        }
        if (neighbor == this) {
            return;
        }
        // The upper cell's powered flag records the last seen power level and is compared first.
        // Then the open flag decides whether anything changes.
        int current = ((Boolean) aboveState.getValue(powered)).booleanValue() ? 1 : 0;
        if (flow == 0) {
            if (result == current) {
                return;
            }
            // Example: power arrives while the upper powered flag is false. result 1 is not equal
            // to current 0, so powered becomes true. The door was closed, so current becomes 0
            // again, open is set true, and event 1003 plays.
            world.setBlockState(above, aboveState.put(powered, result != 0), 2);
            current = ((Boolean) state.getValue(open)).booleanValue() ? 1 : 0;
        }
        if (result == current) {
            return;
        }
        world.setBlockState(pos, state.put(open, result != 0), 2);
        world.markRangeDirty(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
        final int event;
        if (flow != 0) {
            // With flow nonzero the event id is result itself, 1, and not 1003 or 1006.
            event = result;
        } else {
            event = result != 0 ? 1003 : 1006;
        }
        world.playEvent(null, event, pos, 0);
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
  }

  @Override
  protected StateCombinations createBlockState() {
    // The order of this array does not affect the metadata encoding, which names each property
    // directly.
    final Property3[] properties = new Property3[5];
    properties[0] = ConnectingBlock2.mode;
    properties[1] = ConnectingBlock2.facing;
    properties[2] = ConnectingBlock2.open;
    properties[3] = ConnectingBlock2.variant;
    properties[4] = ConnectingBlock2.powered;
    return new StateCombinations(this, properties);
  }

  @Override
  public int getCellMeta(final BlockState state) {
    final long mask = key ^ (0xdbb0d2e160e57916L ^ 0xdbb0de48f180b0a0L);
    int meta = 0;
    // The upper cell packs 8, plus 1 for a RIGHT hinge and 2 for powered. Example: RIGHT and
    // powered gives 11.
    if (state.getValue(ConnectingBlock2.mode) == Mode.UPPER) {
        meta |= 8;
        if (state.getValue(ConnectingBlock2.variant) == Variant.RIGHT) {
            meta |= 1;
        }
        if ((Boolean) state.getValue(ConnectingBlock2.powered)) {
            meta |= 2;
        }
    } else {
        // The lower cell stores the facing rotated clockwise as a horizontal index in bits 0-1,
        // and 4 for open. getFacing and getStateFromMeta rotate back counter-clockwise.
        meta |= ((Direction) state.getValue(ConnectingBlock2.facing)).rotateY().getHorizontalIndex();
        if ((Boolean) state.getValue(ConnectingBlock2.open)) {
            meta |= 4;
        }
    }
    return meta;
}

  @Override
  public BlockState getStateFromMeta(final int meta) {
    final long mask = key ^ (0x2ee188a744b4ebb0L ^ 0x2ee1d867744d27a9L);
    try {
        // The inverse of getCellMeta. Properties a cell does not store keep their default values
        // until getActualState fills them in.
        if ((meta & 8) > 0) {
            return this.getDefaultState().put(ConnectingBlock2.mode, Mode.UPPER)
                    .put(ConnectingBlock2.variant, (meta & 1) > 0 ? Variant.RIGHT : Variant.LEFT)
                    .put(ConnectingBlock2.powered, (meta & 2) > 0);
        }
        return this.getDefaultState().put(ConnectingBlock2.mode, Mode.LOWER)
                .put(ConnectingBlock2.facing, Direction.fromHorizontalIndex(meta & 3).rotateYCCW())
                .put(ConnectingBlock2.open, (meta & 4) > 0);
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
  }

  @Override
  public Vector3 getBlockEntity(final World world, final BlockPos blockPos) {
    this.setBlockBoundsBasedOnState(world, blockPos);
    return super.getBlockEntity(world, blockPos);
}

  @Override
  public BoundingBox getCollisionBox(final World world, final BlockPos blockPos, final BlockState blockState) {
    this.setBlockBoundsBasedOnState(world, blockPos);
    return super.getCollisionBox(world, blockPos, blockState);
  }

  @Override
  public void setBlockBoundsBasedOnState(final WorldAccess world, final BlockPos blockPos) {
    this.setBoundsForState(getCombinedMeta(world, blockPos));
}

  @Override
  public boolean onBlockActivated(final World world, final BlockPos blockPos, final BlockState blockState, final Player player, final Direction side, final float hitX, final float hitY, final float hitZ) {
    final long mask = key ^ (0xddf73dd9232b0c01L ^ 0xddf753de34f7c27dL);
    try {
        // Blocks of material Material.finalModifier report the click as handled without toggling.
        if (material == Material.finalModifier) {
            return true;
        }
        final BlockPos lowerPos = blockState.getValue(ConnectingBlock2.mode) == Mode.LOWER ? blockPos : blockPos.stepDown();
        final BlockState lowerState = blockPos.equals(lowerPos) ? blockState : world.getBlockState(lowerPos);
        if (lowerState.getTagHandler() != this) {
            return false;
        }
        // cycle flips the boolean, so each click alternates open and closed, written on the lower
        // cell with flag 2.
        final BlockState toggled = lowerState.cycle(ConnectingBlock2.open);
        world.setBlockState(lowerPos, toggled, 2);
        world.markRangeDirty(lowerPos.getX(), lowerPos.getY(), lowerPos.getZ(), blockPos.getX(), blockPos.getY(), blockPos.getZ());
        final int event = (Boolean) toggled.getValue(ConnectingBlock2.open) ? 1003 : 1006;
        world.playEvent(null, event, blockPos, 0);
        return true;
    }
    catch (PayloadException e) {
        throw unwrap(e);
    }
}

  @Override
  public BlockState getActualState(BlockState state, final WorldAccess world, final BlockPos pos) {
    final long mask = ConnectingBlock2.key ^ (0x642c499e652dcadbL ^ 0x642c1e4a127a177cL);
    // Each cell stores only half the properties, so the missing ones are copied from the
    // neighboring door cell when it is this block.
    if (state.getValue(ConnectingBlock2.mode) == Mode.LOWER) {
        final BlockState upperState = world.getBlockState(pos.stepY());
        if (upperState.getTagHandler() == this) {
            state = state.put(ConnectingBlock2.variant, upperState.getValue(ConnectingBlock2.variant)).put(ConnectingBlock2.powered, upperState.getValue(ConnectingBlock2.powered));
        }
    } else {
        final BlockState lowerState = world.getBlockState(pos.stepDown());
        if (lowerState.getTagHandler() == this) {
            state = state.put(ConnectingBlock2.facing, lowerState.getValue(ConnectingBlock2.facing)).put(ConnectingBlock2.open, lowerState.getValue(ConnectingBlock2.open));
        }
    }
    return state;
}

  public static Direction getFacing(final int packed) {
    return Direction.fromHorizontalIndex(packed & 3).rotateYCCW();
  }

  public static boolean isPoweredAt(final WorldAccess world, final BlockPos blockPos) {
    // Reads the open bit 4 from the combined value, which always comes from the lower cell.
    return isOpen(getCombinedMeta(world, blockPos));
  }

  @Override
  public boolean isPassable(final WorldAccess world, final BlockPos blockPos) {
    return isOpen(getCombinedMeta(world, blockPos));
  }

  @Override
  public EnumBlockRenderType getRenderBlockPass() {
    return EnumBlockRenderType.CUTOUT;
  }

  public static Direction getFacingAt(final WorldAccess world, final BlockPos blockPos) {
    return getFacing(getCombinedMeta(world, blockPos));
  }

  // Packs both halves: low bits from the lower half, 8 = upper half, 16 = hinge side, 32 = powered
  public static int getCombinedMeta(final WorldAccess world, final BlockPos blockPos) {
    // Reads the cells at, below and above blockPos on every call and uses getCellMeta of whatever
    // block is there. Which neighbor counts depends on bit 8.
    final long mask = key ^ (0xbf1a23c30b71f47L ^ 0xbf191bdf310c82bL);
    final BlockState state = world.getBlockState(blockPos);
    final int meta = state.getTagHandler().getCellMeta(state);
    final boolean top = isUpperHalf(meta);
    final BlockState below = world.getBlockState(blockPos.stepDown());
    final int belowMeta = below.getTagHandler().getCellMeta(below);
    final int lowerMeta = top ? belowMeta : meta;
    final BlockState above = world.getBlockState(blockPos.stepY());
    final int aboveMeta = above.getTagHandler().getCellMeta(above);
    final int upperMeta = top ? meta : aboveMeta;
    final boolean linked = (upperMeta & 1) != 0;
    final boolean poweredBit = (upperMeta & 2) != 0;
    // Example: lower meta 5 and upper meta 11 give 5 | 16 | 32 = 53 for the lower position. For
    // the upper position 8 is added, giving 61.
    return getMetaMask(lowerMeta) | (top ? 8 : 0) | (linked ? 16 : 0) | (poweredBit ? 32 : 0);
    }

    protected static int getMetaMask(final int packed) {
        // Keeps bits 0-2, the facing index and the open bit, and drops the upper-cell flag 8.
        return packed & 7;
    }

    private static String unpackChars(final byte[] bs) {
        int count = 0;
        int length;
        final char[] cs = new char[length = bs.length];
        int i1 = 0;
        while (i1 < length) {
            int value;
            // Decodes UTF-8 style bytes. Values below 0xC0 become one char each, 0xC0-0xDF start a
            // two-byte char, and higher values start a three-byte char only when two more bytes
            // follow; otherwise that byte is skipped.
            if ((value = 0xFF & bs[i1]) < 0xC0) {
                cs[count++] = (char) value;
            } else if (value < 0xE0) {
                // Example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
                final char c1 = (char) ((char) (value & 0x1F) << 6);
                i1++;
                final char c2 = (char) (c1 | (char) (bs[i1] & 0x3F));
                cs[count++] = c2;
            } else if (i1 < length - 2) {
                final char c1 = (char) ((char) (value & 0x0F) << 12);
                i1++;
                final char c2 = (char) (c1 | (char) (bs[i1] & 0x3F) << 6);
                i1++;
                final char c3 = (char) (c2 | (char) (bs[i1] & 0x3F));
                cs[count++] = c3;
            }
            i1++;
        }
        return new String(cs, 0, count);
    }

    private static PayloadException unwrap(final PayloadException e) {
        // Returns the same exception, so callers can write throw unwrap(e) in a catch block.
        return e;
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The unchecked cast to T lets a checked Throwable be thrown undeclared. The
        // RuntimeException return type exists only so callers can write throw; the method never
        // returns.
        throw (T) t;
    }

    /** The upper or the lower cell of a door. */
    public static enum Mode implements Named {
        UPPER("upper"),
        LOWER("lower");

        /**
         * Used both as the property value name and as the toString result.
         */
        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /** The side a door's hinge is on. */
    public static enum Variant implements Named {
        LEFT("left"),
        /**
         * RIGHT sets bit 1 in the upper cell's meta, which getCombinedMeta turns into 16 and
         * setBoundsForState reads as linked.
         */
        RIGHT("right");

        private final String name;

        Variant(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
