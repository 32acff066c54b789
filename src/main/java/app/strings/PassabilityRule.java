/*
 * Defines an item with three block-dependent rules that share no state beyond the static flag.
 * acceptsItem matches three blocks by identity. canInteractWith damages the stack by one for five
 * blocks or for any block of material FAST_CUT, and otherwise defers to Item. getSpeed returns
 * fixed speeds for FAST_CUT and SLOW_CUT and the inherited speed for the rest. Each method reaches
 * its result by breaking out of nested labeled blocks rather than by if/else chains.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PassabilityRule extends Item {
    /**
     * Computed once during class initialisation from Bootstrap3, keyed to this class through the
     * MethodHandles lookup and then passed through derive.
     */
    private static final long KEY = Bootstrap3.forClass(0x3d12ff2660f87f37L ^ 0x78d6e6f6fb1828c6L,
            0x6ae273b61363b0d8L ^ 0x253f90403f8298bbL, MethodHandles.lookup().lookupClass())
            .derive(0xe4c3bc7dacb11af3L ^ 0xe4c346f2a75bfdfbL);
    public static boolean $assertionsDisabled$;

    public PassabilityRule() {
        // setMode receives 1, the XOR of two adjacent values.
        setMode((int) ((long) -1740831053 ^ -1740831054));
        // The two constants XOR to 238: their complements are 1023703393 and 1023703439, whose low
        // bytes 97 and 143 give 0b11101110.
        setLevel((int) ((long) -1023703394 ^ -1023703440));
        setOwner(Category4.SIXTH);
    }

    /**
     * Returns true only for FAST_CUT, CLEAN_CUT and WEARING_CUT, compared by reference, and false
     * for every other block.
     */
    @Override
    public boolean acceptsItem(Block block) {
        long key = KEY ^ (0xecbae656be37faa9L ^ 0xecbab9ebb72b9356L);
        PayloadException e;
        accept:
        {
            PayloadException e1;
            failure:
            {
                try {
                    // Both matches break to accept, which returns 811118693 ^ 811118692, that is
                    // 1, as true.
                    if (block == Blocks.FAST_CUT) {
                        break accept;
                    }
                    if (block == Blocks.CLEAN_CUT) {
                        break accept;
                    }
                } catch (PayloadException e2) {
                    try {
                        throw wrap(e2);
                    } catch (PayloadException e3) {
                        e1 = e3;
                        break failure;
                    }
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    // Reached only after FAST_CUT and CLEAN_CUT failed; any other block than
                    // WEARING_CUT returns false, and WEARING_CUT falls through to accept.
                    if (block != Blocks.WEARING_CUT) {
                        return (int) ((long) 1636533575 ^ 1636533575) != 0;
                    }
                } catch (PayloadException e2) {
                    e1 = e2;
                    break failure;
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    break accept;
                } catch (PayloadException e2) {
                    e = e2;
                    throw wrap(e);
                }
            }
            // The failure path only rethrows the caught PayloadException unchanged through wrap.
            try {
                throw wrap(e1);
            } catch (PayloadException e2) {
                e = e2;
                throw wrap(e);
            }
        }
        try {
            int accepted = (int) ((long) 811118693 ^ 811118692);
            if ($assertionsDisabled$) {
                throw null;
            }
            return accepted != 0;
        } catch (PayloadException e1) {
            e = e1;
        }
        throw wrap(e);
    }

    /**
     * Wears the stack by one when one of the cut blocks or materials is broken.
     */
    @Override
    public boolean canInteractWith(ItemStack stack, World flags, Block block, BlockPos pos, LivingEntity entity) {
        long key = KEY ^ (0xe286cf5c6c9475deL ^ 0xe2869499331acc01L);
        finish:
        {
            wear:
            {
                PayloadException e;
                PayloadException e1;
                lateFailure:
                {
                    PayloadException e2;
                    earlyFailure:
                    {
                        try {
                            // The material is checked before any block identity, so any block made
                            // of Material.FAST_CUT wears the stack whatever the block itself is.
                            if (block.getMaterial() == Material.FAST_CUT) {
                                break wear;
                            }
                        } catch (PayloadException e3) {
                            try {
                                throw wrap(e3);
                            } catch (PayloadException e4) {
                                e2 = e4;
                                break earlyFailure;
                            }
                        }
                        // target always equals block; the repeated assignments only reload it
                        // before each identity test.
                        Block target;
                        firstCheck:
                        {
                            try {
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                                target = block;
                            } catch (PayloadException e3) {
                                e2 = e3;
                                break earlyFailure;
                            }
                            try {
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                                // The block tests run in order FAST_CUT, TRIMMED, CLIPPED,
                                // WEARING_CUT and SLOW_CUT. A match breaks to wear, while a miss
                                // sets the next candidate and falls into the next labeled block.
                                if (target == Blocks.FAST_CUT) {
                                    break wear;
                                }
                            } catch (PayloadException e3) {
                                e = e3;
                                break lateFailure;
                            }
                            try {
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                            } catch (PayloadException e3) {
                                e1 = e3;
                                throw wrap(e1);
                            }
                            target = block;
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                        }
                        Block candidate;
                        secondCheck:
                        {
                            PayloadException e3;
                            try {
                                // For example a CLIPPED block misses TRIMMED here, then matches
                                // the CLIPPED candidate set at the end of this block, so it is
                                // worn.
                                candidate = Blocks.TRIMMED;
                                if (target == candidate) {
                                    break wear;
                                }
                            } catch (PayloadException e4) {
                                try {
                                    throw wrap(e4);
                                } catch (PayloadException e5) {
                                    e3 = e5;
                                    throw wrap(e3);
                                }
                            }
                            try {
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                                target = block;
                                candidate = Blocks.CLIPPED;
                            } catch (PayloadException e4) {
                                e3 = e4;
                                throw wrap(e3);
                            }
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                        }
                        thirdCheck:
                        {
                            PayloadException e3;
                            try {
                                if (target == candidate) {
                                    break wear;
                                }
                            } catch (PayloadException e4) {
                                try {
                                    throw wrap(e4);
                                } catch (PayloadException e5) {
                                    e3 = e5;
                                    throw wrap(e3);
                                }
                            }
                            try {
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                                target = block;
                                candidate = Blocks.WEARING_CUT;
                            } catch (PayloadException e4) {
                                e3 = e4;
                                throw wrap(e3);
                            }
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                        }
                        fourthCheck:
                        {
                            PayloadException e3;
                            try {
                                if (target == candidate) {
                                    break wear;
                                }
                            } catch (PayloadException e4) {
                                try {
                                    throw wrap(e4);
                                } catch (PayloadException e5) {
                                    e3 = e5;
                                    throw wrap(e3);
                                }
                            }
                            try {
                                if ($assertionsDisabled$) {
                                    throw null;
                                }
                                target = block;
                                candidate = Blocks.SLOW_CUT;
                            } catch (PayloadException e4) {
                                e3 = e4;
                                throw wrap(e3);
                            }
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                        }
                        try {
                            // A block that matches none of the five and whose material is not
                            // FAST_CUT goes to the inherited canInteractWith, and this method does
                            // not damage the stack.
                            if (target != candidate) {
                                return super.canInteractWith(stack, flags, block, pos, entity);
                            }
                            break wear;
                        } catch (PayloadException e3) {
                            throw wrap(e3);
                        }
                    }
                    // These tails only rethrow a caught PayloadException; none of them reaches the
                    // damage call.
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
            // Every match lands here: the stack takes 1 damage, the XOR of adjacent values, with
            // entity passed to damage.
            stack.damage((int) ((long) -800580380 ^ -800580379), entity);
        }
        // After wear the method reports true, since -1171729727 ^ -1171729728 is 1.
        return (int) ((long) -1171729727 ^ -1171729728) != 0;
    }

    /**
     * Returns 15 for FAST_CUT by identity or by material, 5 for SLOW_CUT, and the inherited speed
     * otherwise. TRIMMED, CLIPPED and WEARING_CUT wear the stack in canInteractWith but still get
     * super.getSpeed here, unless their material is FAST_CUT.
     */
    @Override
    public float getSpeed(ItemStack stack, Block block) {
        long key = KEY ^ (0xe5055b5c42f9ba78L ^ 0xe505644963012203L);
        PayloadException e;
        PayloadException e1;
        failure:
        {
            float speed;
            try {
                // The identity test comes first, so a FAST_CUT block returns 15 without reading
                // its material.
                if (block == Blocks.FAST_CUT) {
                    speed = 15.0F;
                    return speed;
                }
                // This runs before the SLOW_CUT test. A SLOW_CUT block whose material is
                // Material.FAST_CUT therefore gets 15, not 5.
                if (block.getMaterial() == Material.FAST_CUT) {
                    speed = 15.0F;
                    return speed;
                }
            } catch (PayloadException e2) {
                try {
                    throw wrap(e2);
                } catch (PayloadException e3) {
                    e = e3;
                    break failure;
                }
            }
            slowCheck:
            {
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    // Any block that is not SLOW_CUT breaks out to the inherited speed.
                    if (block != Blocks.SLOW_CUT) {
                        break slowCheck;
                    }
                } catch (PayloadException e2) {
                    e = e2;
                    break failure;
                }
                try {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    speed = 5.0F;
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    return speed;
                } catch (PayloadException e2) {
                    e1 = e2;
                    throw wrap(e1);
                }
            }
            speed = super.getSpeed(stack, block);
            if ($assertionsDisabled$) {
                throw null;
            }
            return speed;
        }
        // Only a PayloadException from the checks above reaches this tail, which rethrows it
        // unchanged.
        try {
            throw wrap(e);
        } catch (PayloadException e2) {
            e1 = e2;
        }
        throw wrap(e1);
    }

    /**
     * Returns its argument unchanged, so each catch here rethrows the exception it caught.
     */
    private static PayloadException wrap(PayloadException e) {
        return e;
    }
}
