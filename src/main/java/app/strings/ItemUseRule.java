/*
 * Handles using an item against a block face. It rejects the bottom face and requires the clicked
 * block's material to be solid. It then moves to the neighbouring position on the clicked side and
 * requires that the player may edit it and that it has a solid neighbour. On the non-remote side
 * it places either a rotated standing mount or a wall mount facing that side, takes one item, and,
 * for a TemplateBlocks tile entity that BlockItem.canUse rejects, calls player.applyTemplate. One
 * int, result, carries each check's outcome into the next labeled block.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ItemUseRule extends Item {
    private static final long KEY = Bootstrap3.forClass(0xb8d0aa7259affc70L ^ 0xc040b57066de4088L,
            0x728cc8ce9e17e1e5L ^ 0x72698ac197b2a02L, MethodHandles.lookup().lookupClass())
            .derive(0xe2b783253d142882L ^ 0xe2b7cb5eaa587de2L);
    /**
     * Shared by the methods here; when set to true, each step guarded by it runs throw null, which
     * raises a NullPointerException.
     */
    public static boolean $assertionsDisabled$;

    public ItemUseRule() {
        // The XOR of these two negative constants evaluates to 16.
        maxStackSize = (int) ((long) -2067622213 ^ -2067622229);
        setOwner(Category4.SECOND);
    }

    /**
     * Places a standing or wall-mounted block against the clicked face.
     */
    @Override
    public boolean onInteract(ItemStack stack, Player player, World flags, BlockPos pos, Direction d, float hitX, float hitY, float hitZ) {
        long key = KEY ^ (0xa6de7a90d11bd5e0L ^ 0xa6de669d0ce1b6beL);
        // A non-zero value turns every later check into a pass-through: the edit, neighbour and
        // remote checks are skipped, nothing is placed, and the method returns whether the clicked
        // block's material is solid.
        int state = Flags.next();
        try {
            // The bottom face ends the call at once with false, since XOR of equal values is 0,
            // before any block is read.
            if (d == Direction.DOWN) {
                return (int) ((long) -268968958 ^ -268968958) != 0;
            }
        } catch (PayloadException e) {
            throw wrap(e);
        }
        int result;
        checkSolid:
        {
            solidTarget:
            {
                PayloadException e;
                try {
                    // Reads the block at the clicked position, before pos is moved; with a zero
                    // state a non-solid material falls through to return false.
                    result = flags.getBlockState(pos).getBlock().getMaterial().isSolid() ? 1 : 0;
                    if (state != 0) {
                        break checkSolid;
                    }
                    if (result != 0) {
                        break solidTarget;
                    }
                } catch (PayloadException e1) {
                    try {
                        throw wrap(e1);
                    } catch (PayloadException e2) {
                        e = e2;
                        throw wrap(e);
                    }
                }
                // Any PayloadException in these blocks is rethrown unchanged, because wrap returns
                // its argument.
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    return (int) ((long) -261302770 ^ -261302770) != 0;
                } catch (PayloadException e1) {
                    e = e1;
                }
                throw wrap(e);
            }
            // From here pos names the neighbour on the clicked side, and every later read, write
            // and tile entity lookup uses that moved position.
            pos = pos.offsetByDirection(d);
            // result now holds the edit permission; if it is false the next block returns false.
            result = player.canEdit(pos, d, stack) ? 1 : 0;
        }
        checkPlace:
        {
            placeAllowed:
            {
                PayloadException e;
                try {
                    if (state != 0) {
                        break checkPlace;
                    }
                    if (result != 0) {
                        break placeAllowed;
                    }
                } catch (PayloadException e1) {
                    try {
                        throw wrap(e1);
                    } catch (PayloadException e2) {
                        e = e2;
                        throw wrap(e);
                    }
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    return (int) ((long) 1832453535 ^ 1832453535) != 0;
                } catch (PayloadException e1) {
                    e = e1;
                }
                throw wrap(e);
            }
            // Reached only when canEdit passed; the solid-neighbour test runs on the moved
            // position using the standing mount block.
            result = Blocks.STANDING_MOUNT.hasSolidNeighbor(flags, pos) ? 1 : 0;
        }
        checkSupport:
        {
            supported:
            {
                PayloadException e;
                try {
                    if (state != 0) {
                        break checkSupport;
                    }
                    if (result != 0) {
                        break supported;
                    }
                } catch (PayloadException e1) {
                    try {
                        throw wrap(e1);
                    } catch (PayloadException e2) {
                        e = e2;
                        throw wrap(e);
                    }
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    return (int) ((long) -603752844 ^ -603752844) != 0;
                } catch (PayloadException e1) {
                    e = e1;
                }
                throw wrap(e);
            }
            // When flags.isRemote is true, the method returns true without placing a block or
            // touching the stack.
            result = flags.isRemote ? 1 : 0;
        }
        placeOnServer:
        {
            try {
                if (state != 0) {
                    // With a non-zero state this returns the carried value, which is still the
                    // clicked block's solid test.
                    return result != 0;
                }
                if (result == 0) {
                    break placeOnServer;
                }
            } catch (PayloadException e) {
                throw wrap(e);
            }
            if ($assertionsDisabled$) {
                throw null;
            }
            return (int) ((long) 945733793 ^ 945733792) != 0;
        }
        placeBlock:
        {
            PayloadException e;
            if (d == Direction.UP) {
                // rotation in sixteenths of a turn, taken from the player's yaw
                int rotation = MathHelper.floorDouble((player.yaw + 180.0F) * 16.0F / 360.0F + 0.5) & (int) ((long) 1993119897 ^ 1993119894);
                try {
                    // Both setBlockState calls pass a flag value of 3; with a zero state the UP
                    // branch then breaks out, so the wall mount is not also written.
                    flags.setBlockState(pos, Blocks.STANDING_MOUNT.getDefaultState().withProperty(IntSetting.valueKey, Integer.valueOf(rotation)), (int) ((long) -894025833 ^ -894025836));
                    if (state == 0) {
                        break placeBlock;
                    }
                } catch (PayloadException e1) {
                    e = e1;
                    throw wrap(e);
                }
            }
            try {
                // Every face except UP reaches here, since DOWN was rejected earlier; the wall
                // mount's FENCE_TYPE is set to the clicked direction.
                flags.setBlockState(pos, Blocks.WALL_MOUNT.getDefaultState().withProperty(FenceBlock4.FENCE_TYPE, d), (int) ((long) 177710173 ^ 177710174));
            } catch (PayloadException e1) {
                e = e1;
                throw wrap(e);
            }
            if ($assertionsDisabled$) {
                throw null;
            }
        }
        // Uses one item for each block placed.
        stack.count -= (int) ((long) -1780261698 ^ -1780261697);
        // Read after placement, at the moved position, so it is the tile entity of the block just
        // set.
        TileEntity tileEntity = flags.getTileEntity(pos);
        PayloadException e;
        PayloadException e1;
        lateFailure:
        {
            PayloadException e2;
            earlyFailure:
            {
                int outcome;
                try {
                    // instanceof is false for null, so a missing tile entity or one of any other
                    // type ends the call with true.
                    outcome = tileEntity instanceof TemplateBlocks ? 1 : 0;
                    if (state != 0) {
                        return outcome != 0;
                    }
                    if (outcome == 0) {
                        outcome = (int) ((long) -1946783332 ^ -1946783331);
                        return outcome != 0;
                    }
                } catch (PayloadException e3) {
                    try {
                        throw wrap(e3);
                    } catch (PayloadException e4) {
                        e2 = e4;
                        break earlyFailure;
                    }
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    // Only a TemplateBlocks tile entity gets here; a true result from canUse
                    // returns true without applying the template.
                    outcome = BlockItem.canUse(flags, pos, stack) ? 1 : 0;
                    if (state != 0) {
                        return outcome != 0;
                    }
                } catch (PayloadException e3) {
                    e2 = e3;
                    break earlyFailure;
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    if (outcome != 0) {
                        outcome = (int) ((long) -1946783332 ^ -1946783331);
                        return outcome != 0;
                    }
                } catch (PayloadException e3) {
                    e = e3;
                    break lateFailure;
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    // The cast cannot fail because the instanceof test above passed; the call
                    // returns true afterwards.
                    player.applyTemplate((TemplateBlocks) tileEntity);
                } catch (PayloadException e3) {
                    e1 = e3;
                    throw wrap(e1);
                }
                if ($assertionsDisabled$) {
                    throw null;
                }
                outcome = (int) ((long) -1946783332 ^ -1946783331);
                return outcome != 0;
            }
            try {
                throw wrap(e2);
            } catch (PayloadException e3) {
                e = e3;
            }
        }
        try {
            throw wrap(e);
        } catch (PayloadException e2) {
            e1 = e2;
        }
        throw wrap(e1);
    }

    /**
     * Returns the same exception object, so each catch block in this class rethrows what it
     * caught.
     */
    private static PayloadException wrap(PayloadException e) {
        return e;
    }
}
