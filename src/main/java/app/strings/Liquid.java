/*
 * A block built from half-cell boxes: a slab in the lower or upper half, a raised step along its
 * facing, and an optional corner piece, each chosen by testing neighbouring blocks of the same
 * class. Most behaviour (ticks, light, sound, resistance, rendering) is forwarded to the block of
 * a wrapped base state, sometimes with that stored state in place of the given one. The static
 * block decrypts the property names and fills sideMasks before any property exists. hasConnection
 * and canConnect leave their box in the shared block bounds, so addCollisionBoxes and
 * chooseDirection set bounds, call the parent and reset in a fixed order. chooseDirection also
 * drives updateBoundingShape through the updating and phase fields.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Liquid extends Block {
   /**
    * Property holding the half, CONNECTED or DISCONNECTED; created in the static block from the
    * decrypted names, so it exists only after that block completes.
    */
   public static final CustomType shape;
   /**
    * While set, updateBoundingShape narrows the bounds to the half-size sub-box numbered by phase
    * instead of the full cell; chooseDirection sets it before tracing the parts.
    */
   private boolean updating;
   public static boolean assertionsDisabled;
   /**
    * The wrapped base state, handed to the delegate by notifyNeighbors, onBlockAdded, getContainer
    * and canBeReplaced in place of this block's own state.
    */
   private final BlockState state;
   /**
    * Horizontal direction property; its index is packed by getPowerLevel and its horizontal index
    * selects a row of sideMasks.
    */
   public static final EnumProperty facing;
   /**
    * Block of the base state; receives most forwarded calls and supplies material, hardness,
    * resistance and sound to the constructor.
    */
   private final Block delegate;
   /**
    * Rows of sub-box indices that chooseDirection leaves untraced, chosen by facing plus a
    * half-dependent offset; Arrays.binarySearch is run on a row, so every row must stay sorted
    * ascending.
    */
   private static final int[][] sideMasks;
   /**
    * Key material produced once at class load by Bootstrap3; the static block derives the DES key
    * from it.
    */
   private static final long seed = Bootstrap3.of(0xaa0c12aa7ee052f5L ^ 0x6fce5ec60e3f8fb6L,
         0xab237d5834c7ddf5L ^ 0x3e3407dc9e120f57L, MethodHandles.lookup().lookupClass())
         .derive(0x326ce2003080c4acL ^ 0x326cae283b3dea82L);
   /**
    * Number of the sub-box being traced; chooseDirection writes it and updateBoundingShape splits
    * it into one digit per axis.
    */
   private int phase;
   /**
    * Property for the corner form that updateShape writes: NONE, TALL or SHORT when hasConnection
    * holds, otherwise NONE, HIGH or LOW.
    */
   public static final CustomType arm;

   static {
      // Any failure while building the cipher or decrypting is rethrown unchanged through
      // sneakyRethrow, so the class fails to initialise with the original throwable rather than
      // leaving the properties unset.
      try {
         long key = seed ^ (0xd6f3219caa8e5cb4L ^ 0xd6f36daf0b7b4486L);
         // DES in CBC mode with PKCS5 padding; the padding is stripped by doFinal, so each chunk
         // decrypts to exactly its plaintext bytes.
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 137419755 ^ 137419753);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The key array is filled from shifted bits of the derived long rather than stored as
         // literal bytes.
         byte[] keyBytes = new byte[(int) ((long) -185572113 ^ -185572121)];
         keyBytes[(int) ((long) -725866966 ^ -725866966)] = (byte) (int) (key >>> (int) ((long) 2125965826 ^ 2125965882));
         int byteIndex = (int) ((long) 6814479 ^ 6814478);
         while (byteIndex < (int) ((long) -995310402 ^ -995310410)) {
            // Each byte index takes its bits from a different shift of key, spreading the long
            // across the array one byte per slot.
            keyBytes[byteIndex] = (byte) (int) (key << byteIndex * (int) ((long) 660925134 ^ 660925126)
                  >>> (int) ((long) -1569449601 ^ -1569449657));
            byteIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         // The cipher is initialised once and reused; doFinal returns it to this initialised state
         // after each call, so every chunk is decrypted with the same key and IV.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) 1906531074 ^ 1906531082)]));
         // Table of decrypted names; count is the next free slot and grows by one per chunk.
         String[] names = new String[(int) ((long) -1556365113 ^ -1556365116)];
         int count = (int) ((long) 4169976 ^ 4169976);
         String data = "";
         int length = "".length();
         int chunk = (int) ((long) 1559661681 ^ 1559661689);
         int offset = (int) ((long) -1871204262 ^ 1871204261);

         // Each pass reads one chunk of chunk characters after offset, decrypts it, and then takes
         // the next chunk length from the character that follows it; the loop ends once offset
         // reaches the data length.
         while (true) {
            offset++;
            // substring throws if a chunk length runs past the data, and the static catch then
            // fails class loading with that exception.
            String part = data.substring(offset, offset + chunk);
            int sentinel = (int) ((long) 1089358055 ^ -1089358056);
            if (assertionsDisabled) {
               throw null;
            }

            // ISO-8859-1 maps each char below 256 to a single byte, so the chunk's chars become
            // ciphertext bytes one for one; the plaintext is read by decodeModifiedUtf8 and
            // interned so equal names share one instance.
            String decoded = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
               throw null;
            }

            names[count++] = decoded;
            if ((offset += chunk) >= length) {
               break;
            }

            // The char after a chunk is not data: it gives the length of the next chunk.
            chunk = data.charAt(offset);
            if (assertionsDisabled) {
               throw null;
            }
         }

         String[] decodedNames = names;
         if (assertionsDisabled) {
            throw null;
         }

         // The three properties are built from fixed slots of the decrypted table; facing is
         // limited to the horizontal plane.
         facing = EnumProperty.create(decodedNames[(int) ((long) 751931790 ^ 751931791)], Direction.Plane.HORIZONTAL);
         shape = CustomType.of(decodedNames[(int) ((long) -1398533036 ^ -1398533036)], Shape.class);
         arm = CustomType.of(decodedNames[(int) ((long) -1358888145 ^ -1358888147)], Arm.class);
         // Each mask row is built and stored in its own slot before the finished table is
         // published in sideMasks.
         int[][] masks = new int[(int) ((long) -179753175 ^ -179753183)][];
         int[] mask0 = new int[(int) ((long) 1145842127 ^ 1145842125)];
         mask0[(int) ((long) 906078970 ^ 906078970)] = (int) ((long) -1384661246 ^ -1384661242);
         mask0[(int) ((long) -1474967492 ^ -1474967491)] = (int) ((long) -377159177 ^ -377159182);
         masks[(int) ((long) 862385924 ^ 862385924)] = mask0;
         int[] mask1 = new int[(int) ((long) 2137831802 ^ 2137831800)];
         mask1[(int) ((long) -1996768105 ^ -1996768105)] = (int) ((long) 86724312 ^ 86724317);
         mask1[(int) ((long) -2104216550 ^ -2104216549)] = (int) ((long) -1582599211 ^ -1582599214);
         masks[(int) ((long) -136469285 ^ -136469286)] = mask1;
         int[] mask2 = new int[(int) ((long) -2085843093 ^ -2085843095)];
         mask2[(int) ((long) 887238317 ^ 887238317)] = (int) ((long) -418018287 ^ -418018281);
         mask2[(int) ((long) 479308798 ^ 479308799)] = (int) ((long) -1842609381 ^ -1842609380);
         masks[(int) ((long) -793845018 ^ -793845020)] = mask2;
         int[] mask3 = new int[(int) ((long) 2026929354 ^ 2026929352)];
         mask3[(int) ((long) 92275110 ^ 92275110)] = (int) ((long) -886064805 ^ -886064801);
         mask3[(int) ((long) -410575430 ^ -410575429)] = (int) ((long) -453259393 ^ -453259399);
         masks[(int) ((long) -1987228844 ^ -1987228841)] = mask3;
         int[] mask4 = new int[(int) ((long) -2144143611 ^ -2144143609)];
         mask4[(int) ((long) -303002511 ^ -303002511)] = (int) ((long) 844432467 ^ 844432467);
         mask4[(int) ((long) 149313712 ^ 149313713)] = (int) ((long) -798452791 ^ -798452792);
         masks[(int) ((long) 837081830 ^ 837081826)] = mask4;
         int[] mask5 = new int[(int) ((long) -407620851 ^ -407620849)];
         mask5[(int) ((long) 1826244134 ^ 1826244134)] = (int) ((long) 147676574 ^ 147676575);
         mask5[(int) ((long) -1938978134 ^ -1938978133)] = (int) ((long) -1843736540 ^ -1843736537);
         masks[(int) ((long) -260731903 ^ -260731900)] = mask5;
         int[] mask6 = new int[(int) ((long) -1661951170 ^ -1661951172)];
         mask6[(int) ((long) 811527149 ^ 811527149)] = (int) ((long) 656572639 ^ 656572637);
         mask6[(int) ((long) -891958582 ^ -891958581)] = (int) ((long) 394574760 ^ 394574763);
         masks[(int) ((long) -742037327 ^ -742037321)] = mask6;
         int[] mask7 = new int[(int) ((long) -197423235 ^ -197423233)];
         mask7[(int) ((long) 768091869 ^ 768091869)] = (int) ((long) -682790778 ^ -682790778);
         mask7[(int) ((long) -1989759557 ^ -1989759558)] = (int) ((long) -1884505824 ^ -1884505822);
         masks[(int) ((long) 1773501422 ^ 1773501417)] = mask7;
         // Assigned only after every row is in place, so readers of sideMasks never see a partly
         // built table.
         sideMasks = masks;
      } catch (Throwable thrown) {
         // sneakyRethrow never returns; the throw keyword lets the compiler see that this path
         // ends, which the final static fields need.
         throw sneakyRethrow(thrown);
      }
   }

   /**
    * Rebuilds a state from stored metadata: any bit set under the first mask gives CONNECTED and
    * none gives DISCONNECTED, while the low bits give the facing.
    */
   @Override
   public BlockState placementState(int meta) {
      long key = seed ^ (0x95dd33186776700cL ^ 0x95dd5e37c2faa620L);
      BlockState defaultState;
      Shape half;
      try {
         defaultState = this.getDefaultState();
         if ((meta & (int) ((long) 719718807 ^ 719718803)) > 0) {
            half = Shape.CONNECTED;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            half = Shape.DISCONNECTED;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      // put returns new states; the facing index is a constant minus the masked low bits, the same
      // form getPowerLevel uses when packing.
      return defaultState.put(shape, half)
            .put(facing, Direction.fromIndex((int) ((long) 727403222 ^ 727403219) - (meta & (int) ((long) -1362626227 ^ -1362626226))));
   }

   @Override
   public float getBlastResistance(Entity2 entity) {
      // Blast resistance is asked of the delegate on every call; the reduced resistance set in the
      // constructor is a separate stored value.
      return this.delegate.getBlastResistance(entity);
   }

   @Override
   public void randomTick(World world, BlockPos pos, BlockState blockState, Random random) {
      // Random ticks run the delegate's logic; isRandomlyTicking is forwarded too, so the two stay
      // in step.
      this.delegate.randomTick(world, pos, blockState, random);
   }

   /**
    * Packs the state into metadata: a flag bit when the half is CONNECTED, combined with a
    * constant minus the facing index, the layout placementState unpacks.
    */
   @Override
   public int getPowerLevel(BlockState blockState) {
      long key = seed ^ (0x3053b00eca5a0ddaL ^ 0x30538148ce4ade59L);
      int meta = (int) ((long) 380892890 ^ 380892890);
      if (blockState.getValue(shape) == Shape.CONNECTED) {
         meta |= (int) ((long) 1445883850 ^ 1445883854);
      }

      // Subtraction binds tighter than |, so the constant minus the index is computed first and
      // then ORed with the half bit.
      return meta | (int) ((long) -1889475459 ^ -1889475464) - ((Direction) blockState.getValue(facing)).index();
   }

   /**
    * Front test: reads the neighbour in the direction this block faces; when it is the same class
    * with the same half, faces across this block, and the cell on the side away from that
    * neighbour's facing holds no matching block, returns a code picked by that facing and the
    * half. updateShape maps codes 0, 1 and 2 to NONE, TALL and SHORT.
    */
   public int computeStairShape(WorldAccess world, BlockPos pos) {
      long key = seed ^ (0xf12399f1ff72b1ceL ^ 0xf123889058f3021cL);
      BlockState self = world.getInventory(pos);
      Direction dir = (Direction) self.getValue(facing);
      Shape half = (Shape) self.getValue(shape);
      int top;
      // top is a flag set when the half is CONNECTED; only zero versus non-zero matters in the
      // returns below.
      try {
         if (half == Shape.CONNECTED) {
            top = (int) ((long) 919206315 ^ 919206314);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            top = (int) ((long) -1745201670 ^ -1745201670);
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      // Each facing branch reads the neighbour on its own side (EAST reads pos.east()) and tests
      // only the two perpendicular facings.
      if (dir == Direction.EAST) {
         BlockState other = world.getInventory(pos.east());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            // Example: facing EAST, a same-half neighbour to the east facing NORTH, and no block
            // to the south with this block's class, half and facing; the code returned then
            // depends only on top.
            if (otherDir == Direction.NORTH && !isSameConnection(world, pos.south(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 728899384 ^ 728899386);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 1385450025 ^ 1385450024);
            }

            if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.north(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -1594201693 ^ -1594201694);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) -313243519 ^ -313243517);
            }
         }
      } else if (dir == Direction.WEST) {
         BlockState other = world.getInventory(pos.west());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.NORTH && !isSameConnection(world, pos.south(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 2106376619 ^ 2106376618);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 1555266974 ^ 1555266972);
            }

            if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.north(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -957321780 ^ -957321778);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 841529597 ^ 841529596);
            }
         }
      } else if (dir == Direction.SOUTH) {
         BlockState other = world.getInventory(pos.south());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.WEST && !isSameConnection(world, pos.east(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -1621499823 ^ -1621499824);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 758321185 ^ 758321187);
            }

            if (otherDir == Direction.EAST && !isSameConnection(world, pos.west(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 1716206880 ^ 1716206882);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 23664072 ^ 23664073);
            }
         }
      } else if (dir == Direction.NORTH) {
         BlockState other = world.getInventory(pos.north());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.WEST && !isSameConnection(world, pos.east(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -712109175 ^ -712109173);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 71914658 ^ 71914659);
            }

            if (otherDir == Direction.EAST && !isSameConnection(world, pos.west(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 868757478 ^ 868757479);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 870922085 ^ 870922087);
            }
         }
      }

      // Fallback when no neighbour qualifies; in updateShape any code other than 0, 1 or 2 leaves
      // the arm unchanged.
      return (int) ((long) 1838807943 ^ 1838807943);
   }

   public static boolean isSameBlock(Block block) {
      // True for this class and any subclass; a null block gives false, as instanceof always does
      // for null.
      return block instanceof Liquid;
   }

   /**
    * Computes the corner quarter for the front test, with the same neighbour and side checks as
    * computeStairShape, and writes that quarter into the block bounds when one is found. Bounds
    * change only when result ends non-zero, so a false return leaves whatever bounds the previous
    * call set.
    */
   public boolean canConnect(WorldAccess world, BlockPos pos) {
      long key = seed ^ (0x2134e8b2b8dbf49fL ^ 0x2134887443d57834L);
      BlockState self = world.getInventory(pos);
      Direction dir = (Direction) self.getValue(facing);
      Shape half = (Shape) self.getValue(shape);
      int top;
      try {
         if (half == Shape.CONNECTED) {
            top = (int) ((long) 1536947869 ^ 1536947868);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            top = (int) ((long) 890686007 ^ 890686007);
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      // The Y range is the upper half by default and the lower half when top is non-zero.
      float minY = 0.5F;
      float maxY = 1.0F;
      if (top != 0) {
         if (assertionsDisabled) {
            throw null;
         }
         minY = 0.0F;
         maxY = 0.5F;
      }

      // The starting X and Z ranges form one quarter column; matching branches move them to the
      // quarter on the neighbour's side.
      float minX = 0.0F;
      float maxX = 0.5F;
      float minZ = 0.5F;
      float maxZ = 1.0F;
      int result = (int) ((long) -1512453934 ^ -1512453934);

      if (dir == Direction.EAST) {
         if (assertionsDisabled) {
            throw null;
         }
         BlockState other = world.getInventory(pos.east());
         if (isSameBlock(other.getFactory())) {
            if (assertionsDisabled) {
               throw null;
            }
            if (half == other.getValue(shape)) {
               if (assertionsDisabled) {
                  throw null;
               }
               Direction otherDir = (Direction) other.getValue(facing);
               if (otherDir == Direction.NORTH && !isSameConnection(world, pos.south(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  minZ = 0.0F;
                  maxZ = 0.5F;
                  result = (int) ((long) 1009404358 ^ 1009404359);
               } else if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.north(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  minZ = 0.5F;
                  maxZ = 1.0F;
                  result = (int) ((long) -909838684 ^ -909838683);
               }
            }
         }
      } else if (dir == Direction.WEST) {
         if (assertionsDisabled) {
            throw null;
         }
         BlockState other = world.getInventory(pos.west());
         if (isSameBlock(other.getFactory())) {
            if (assertionsDisabled) {
               throw null;
            }
            if (half == other.getValue(shape)) {
               if (assertionsDisabled) {
                  throw null;
               }
               // For WEST the X range moves before the facing test, so it shifts even when neither
               // corner case matches; that only shows if result ends non-zero.
               minX = 0.5F;
               maxX = 1.0F;
               Direction otherDir = (Direction) other.getValue(facing);
               if (otherDir == Direction.NORTH && !isSameConnection(world, pos.south(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  minZ = 0.0F;
                  maxZ = 0.5F;
                  result = (int) ((long) 1778007394 ^ 1778007395);
               } else if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.north(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  minZ = 0.5F;
                  maxZ = 1.0F;
                  result = (int) ((long) -1522950654 ^ -1522950653);
               }
            }
         }
      } else if (dir == Direction.SOUTH) {
         if (assertionsDisabled) {
            throw null;
         }
         BlockState other = world.getInventory(pos.south());
         if (isSameBlock(other.getFactory())) {
            if (assertionsDisabled) {
               throw null;
            }
            if (half == other.getValue(shape)) {
               if (assertionsDisabled) {
                  throw null;
               }
               // For SOUTH the Z range moves before the facing test, with the same effect as the
               // WEST case.
               minZ = 0.0F;
               maxZ = 0.5F;
               Direction otherDir = (Direction) other.getValue(facing);
               if (otherDir == Direction.WEST && !isSameConnection(world, pos.east(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  result = (int) ((long) -1687903385 ^ -1687903386);
               } else if (otherDir == Direction.EAST && !isSameConnection(world, pos.west(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  minX = 0.5F;
                  maxX = 1.0F;
                  result = (int) ((long) 711432805 ^ 711432804);
               }
            }
         }
      } else if (dir == Direction.NORTH) {
         BlockState other = world.getInventory(pos.north());
         if (isSameBlock(other.getFactory())) {
            if (assertionsDisabled) {
               throw null;
            }
            if (half == other.getValue(shape)) {
               if (assertionsDisabled) {
                  throw null;
               }
               Direction otherDir = (Direction) other.getValue(facing);
               if (assertionsDisabled) {
                  throw null;
               }
               if (otherDir == Direction.WEST && !isSameConnection(world, pos.east(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  result = (int) ((long) -1140350525 ^ -1140350526);
               } else if (otherDir == Direction.EAST && !isSameConnection(world, pos.west(), self)) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  minX = 0.5F;
                  maxX = 1.0F;
                  result = (int) ((long) 763093885 ^ 763093884);
               }
            }
         }
      }

      // No corner found: report false without touching the bounds.
      if (result == 0) {
         return result != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }
      // The bounds now hold the corner piece for the caller's next parent call.
      this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
      if (assertionsDisabled) {
         throw null;
      }
      return result != 0;
   }

   /**
    * Runs this block's own neighbour handler with the base state first, then lets the delegate
    * notify with the base state; the given blockState is not used.
    */
   @Override
   public void notifyNeighbors(World world, BlockPos pos, BlockState blockState) {
      this.onNeighborChanged(world, pos, this.state, Blocks.Config);
      this.delegate.notifyNeighbors(world, pos, this.state);
   }

   /**
    * Chooses the arm: when hasConnection holds, the front test in computeStairShape decides,
    * otherwise the back test in computeAxisMask. hasConnection always leaves its step box in the
    * bounds, so this call changes them as a side effect.
    */
   @Override
   public BlockState updateShape(BlockState current, WorldAccess world, BlockPos pos) {
      long key = seed ^ (0x196eab7037316044L ^ 0x196ec14bd513a7d6L);
      if (this.hasConnection(world, pos)) {
         switch (this.computeStairShape(world, pos)) {
            case 0:
               current = current.put(arm, Arm.NONE);
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            case 1:
               current = current.put(arm, Arm.TALL);
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            case 2:
               current = current.put(arm, Arm.SHORT);
               break;
            default:
               break;
         }

         if (assertionsDisabled) {
            throw null;
         }
         return current;
      }

      // Back-test codes map 0 to NONE, 1 to HIGH and 2 to LOW; any other code keeps the incoming
      // arm.
      switch (this.computeAxisMask(world, pos)) {
         case 0:
            current = current.put(arm, Arm.NONE);
            if (assertionsDisabled) {
               throw null;
            }
            break;
         case 1:
            current = current.put(arm, Arm.HIGH);
            if (assertionsDisabled) {
               throw null;
            }
            break;
         case 2:
            current = current.put(arm, Arm.LOW);
            break;
         default:
            break;
      }

      return current;
   }

   @Override
   public Vector3 modifyAcceleration(World world, BlockPos pos, Entity2 entity, Vector3 motion) {
      // Entity motion over this block is whatever the delegate returns for the same arguments.
      return this.delegate.modifyAcceleration(world, pos, entity, motion);
   }

   @Override
   public void animateTick(World world, BlockPos pos, BlockState blockState) {
      this.delegate.animateTick(world, pos, blockState);
   }

   /**
    * While updating is set, narrows the bounds to the half-size sub-box numbered by phase;
    * otherwise restores the full cell.
    */
   @Override
   public void updateBoundingShape(WorldAccess world, BlockPos pos) {
      long key = seed ^ (0xaf21f31d252c0b87L ^ 0xaf21fea02c6e6741L);

      try {
         if (this.updating) {
            // Each axis takes its own digit of phase, by remainder for X and by division then
            // remainder for Y and Z; min is 0.5 times that digit and max is 0.5 more, so every box
            // spans half the cell on each axis.
            this.setBlockBounds(
                  0.5F * (this.phase % (int) ((long) -2038707172 ^ -2038707170)),
                  0.5F * (this.phase / (int) ((long) 2033239200 ^ 2033239204) % (int) ((long) 2008834609 ^ 2008834611)),
                  0.5F * (this.phase / (int) ((long) 1208795438 ^ 1208795436) % (int) ((long) -611789639 ^ -611789637)),
                  0.5F + 0.5F * (this.phase % (int) ((long) -1279012250 ^ -1279012252)),
                  0.5F + 0.5F * (this.phase / (int) ((long) -1187489141 ^ -1187489137) % (int) ((long) 111433232 ^ 111433234)),
                  0.5F + 0.5F * (this.phase / (int) ((long) -883724394 ^ -883724396) % (int) ((long) 1696705069 ^ 1696705071)));
            if (assertionsDisabled) {
               throw null;
            }

            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      // Full unit cube whenever no sub-box trace is running.
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   @Override
   public void onEntityCollision(World world, BlockPos pos, Player player) {
      this.delegate.onEntityCollision(world, pos, player);
   }

   /**
    * Wraps baseState: copies material, hardness and sound from its block, sets a fixed light
    * opacity and creative tab, and starts from a state facing NORTH, DISCONNECTED, with arm NONE.
    */
   protected Liquid(BlockState baseState) {
      super(baseState.getFactory().material);
      this.setDefaultState(this.stateContainer.getBaseState().put(facing, Direction.NORTH).put(shape, Shape.DISCONNECTED).put(arm, Arm.NONE));
      // delegate and state are kept for the forwarding methods below; every one of them relies on
      // both being set here.
      this.delegate = baseState.getFactory();
      this.state = baseState;
      this.setHardness(this.delegate.hardness);
      // Divided by 3.0F, so a delegate resistance of 30 gives 10 here.
      this.setResistance(this.delegate.resistance / 3.0F);
      this.setSoundType(this.delegate.soundType);
      // Light opacity is a fixed constant, not copied from the delegate.
      this.setLightOpacity((int) ((long) 1157670056 ^ 1157669975));
      this.setCreativeTab(Category4.FIRST);
   }

   @Override
   public boolean isRandomlyTicking() {
      // Random ticking follows the delegate, matching the forwarded randomTick.
      return this.delegate.isRandomlyTicking();
   }

   @Override
   public boolean isPathfindable() {
      // Fixed answer that does not depend on the delegate or the state.
      return (int) ((long) -1827611291 ^ -1827611291) != 0;
   }

   /**
    * Adds up to three boxes in order: the slab from updateBoundingBox, the step box left by
    * hasConnection, and, when the step test held, the corner box from canConnect. Each parent call
    * runs with the bounds set just before it, so the order of setting and calling must be kept;
    * the full cell is restored at the end for later callers.
    */
   @Override
   public void addCollisionBoxes(World world, BlockPos pos, BlockState blockState, BoundingBox mask, List list, Entity2 entity) {
      long key = seed ^ (0x5f782940c9a4db8dL ^ 0x5f7859cf14effa03L);
      this.updateBoundingBox(world, pos);
      super.addCollisionBoxes(world, pos, blockState, mask, list, entity);
      // hasConnection must run before the second parent call, because it sets the bounds that call
      // uses.
      boolean connected = this.hasConnection(world, pos);
      super.addCollisionBoxes(world, pos, blockState, mask, list, entity);
      // && short-circuits, so canConnect and its bounds change run only when connected is true; if
      // canConnect returns false the third parent call is skipped and the bounds still hold the
      // step box until the reset.
      if (connected && this.canConnect(world, pos)) {
         if (assertionsDisabled) {
            throw null;
         }
         super.addCollisionBoxes(world, pos, blockState, mask, list, entity);
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Reset to the full cell so no later query sees one of the partial boxes.
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   @Override
   public void onEntityWalk(World world, BlockPos pos, Entity2 entity) {
      this.delegate.onEntityWalk(world, pos, entity);
   }

   /**
    * Sets the slab bounds: upper half (y 0.5 to 1) for CONNECTED, lower half (y 0 to 0.5)
    * otherwise.
    */
   public void updateBoundingBox(WorldAccess world, BlockPos pos) {
      long key = seed ^ (0x6eb80cc6484b0e23L ^ 0x6eb820d5a9a0e685L);

      try {
         if (world.getInventory(pos).getValue(shape) == Shape.CONNECTED) {
            this.setBlockBounds(0.0F, 0.5F, 0.0F, 1.0F, 1.0F, 1.0F);
            if (assertionsDisabled) {
               throw null;
            }

            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
   }

   @Override
   public BoundingBox getOcclusionShape(World world, BlockPos pos) {
      // Occlusion comes from the delegate, not from the partial boxes built here.
      return this.delegate.getOcclusionShape(world, pos);
   }

   @Override
   public boolean isSolidRender(World world, BlockPos pos) {
      return this.delegate.isSolidRender(world, pos);
   }

   /**
    * Back test, the counterpart of computeStairShape for the neighbour behind this block: facing
    * EAST reads pos.west(), and the side cell checked is the one in the neighbour's facing
    * direction rather than the opposite one.
    */
   public int computeAxisMask(WorldAccess world, BlockPos pos) {
      long key = seed ^ (0x754429ef275c239dL ^ 0x75444cf3e05c629fL);
      BlockState self = world.getInventory(pos);
      Direction dir = (Direction) self.getValue(facing);
      Shape half = (Shape) self.getValue(shape);
      int top;
      try {
         if (half == Shape.CONNECTED) {
            top = (int) ((long) 1054621132 ^ 1054621133);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            top = (int) ((long) 1993904342 ^ 1993904342);
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      if (dir == Direction.EAST) {
         BlockState other = world.getInventory(pos.west());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            // Example: facing EAST, a same-half neighbour to the west facing NORTH, and no
            // matching block to the north; the code then depends only on top.
            if (otherDir == Direction.NORTH && !isSameConnection(world, pos.north(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 1661465069 ^ 1661465071);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 398414512 ^ 398414513);
            }

            if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.south(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 853781957 ^ 853781956);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) -105461199 ^ -105461197);
            }
         }
      } else if (dir == Direction.WEST) {
         BlockState other = world.getInventory(pos.east());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.NORTH && !isSameConnection(world, pos.north(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -118789831 ^ -118789832);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 1728435040 ^ 1728435042);
            }

            if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.south(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 1863700028 ^ 1863700030);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) -1195201598 ^ -1195201597);
            }
         }
      } else if (dir == Direction.SOUTH) {
         BlockState other = world.getInventory(pos.north());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.WEST && !isSameConnection(world, pos.west(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -990068380 ^ -990068379);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 1227554017 ^ 1227554019);
            }

            if (otherDir == Direction.EAST && !isSameConnection(world, pos.east(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -218249582 ^ -218249584);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 1363827001 ^ 1363827000);
            }
         }
      } else if (dir == Direction.NORTH) {
         BlockState other = world.getInventory(pos.south());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.WEST && !isSameConnection(world, pos.west(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) 564191604 ^ 564191606);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 597658691 ^ 597658690);
            }

            if (otherDir == Direction.EAST && !isSameConnection(world, pos.east(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               if (top == 0) {
                  return (int) ((long) -1346301062 ^ -1346301061);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               return (int) ((long) 1565739139 ^ 1565739137);
            }
         }
      }

      // No back corner found; updateShape's switch decides what this code does to the arm.
      return (int) ((long) -1524729632 ^ -1524729632);
   }

   @Override
   public int getDirectSignal(WorldAccess world, BlockPos pos) {
      // Direct signal strength is taken from the delegate for this position.
      return this.delegate.getDirectSignal(world, pos);
   }

   @Override
   public int getLightValue(World world) {
      return this.delegate.getLightValue(world);
   }

   /**
    * Traces the ray against each half-size sub-box and returns the hit nearest start. For each
    * part not listed in the sideMasks row for this facing and half, phase is set so
    * updateBoundingShape gives that sub-box, and the parent trace records its hit.
    */
   @Override
   public Context chooseDirection(World world, BlockPos pos, Vector3 start, Vector3 end) {
      long key = seed ^ (0x4be47f51e2ba83e8L ^ 0x4be451741ee3ec8eL);
      Context[] hits = new Context[(int) ((long) 1306076830 ^ 1306076822)];
      BlockState self = world.getInventory(pos);
      // horizontalIndex picks the row for the lower half; offset adds a fixed step to reach the
      // rows used when top is non-zero.
      int horizontal = ((Direction) self.getValue(facing)).horizontalIndex();
      int top;
      try {
         if (self.getValue(shape) == Shape.CONNECTED) {
            top = (int) ((long) -753887355 ^ -753887356);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            top = (int) ((long) -115782200 ^ -115782200);
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      int offset;
      try {
         if (top != 0) {
            offset = (int) ((long) 1384649518 ^ 1384649514);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            offset = (int) ((long) -195893695 ^ -195893695);
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      // parts of the block that are never traced for this facing and half
      int[] skipped = sideMasks[horizontal + offset];
      // Turns on sub-box bounds in updateBoundingShape for the traces below.
      this.updating = (int) ((long) -28100128 ^ -28100127) != 0;

      for (int part = (int) ((long) -971599253 ^ -971599253); part < (int) ((long) -1167219311 ^ -1167219303); part++) {
         try {
            this.phase = part;
            // binarySearch returns a negative value when part is absent from the row, meaning the
            // part is traced; this holds only if the row is sorted.
            if (Arrays.binarySearch(skipped, part) < 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               hits[part] = super.chooseDirection(world, pos, start, end);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }
         if (assertionsDisabled) {
            throw null;
         }
      }

      for (int index = (int) ((long) -1722651699 ^ -1722651699); index < skipped.length; index++) {
         hits[skipped[index]] = null;
         if (assertionsDisabled) {
            throw null;
         }
      }

      Context farthest = null;
      double bestDistance = 0.0;
      // Keeps the hit farthest from end, which for points on the segment from start to end is the
      // one nearest start. The test is strictly greater than bestDistance, which starts at 0, so a
      // hit lying exactly at end is never chosen and null is returned when no part was hit.
      for (int index = (int) ((long) -1553888915 ^ -1553888915); index < hits.length; index++) {
         Context hit = hits[index];
         if (hit != null) {
            double distance = hit.config.squaredDistanceTo(end);
            if (distance > bestDistance) {
               farthest = hit;
               bestDistance = distance;
            }
         }
         if (assertionsDisabled) {
            throw null;
         }
      }

      return farthest;
   }

   @Override
   public boolean canBeReplaced(World world, BlockPos pos, BlockState blockState, Player player, Direction side, float hitX, float hitY, float hitZ) {
      // Forwards with the base state and fixed arguments (side DOWN, zero hit offsets), so the
      // caller's side and hit position never affect the answer.
      return this.delegate.canBeReplaced(world, pos, this.state, player, Direction.DOWN, 0.0F, 0.0F, 0.0F);
   }

   /**
    * Tests whether the block at pos is this class with the same half and facing as expected; the
    * three early exits share one result and the final return gives the other. Callers negate it to
    * require that the side cell does not hold a matching block.
    */
   public static boolean isSameConnection(WorldAccess world, BlockPos pos, BlockState expected) {
      long key = seed ^ (0xf55d1091653400baL ^ 0xf55d1ba1b2bd36f8L);
      BlockState other = world.getInventory(pos);
      Block block = other.getFactory();
      try {
         if (!isSameBlock(block)) {
            return (int) ((long) 1236412201 ^ 1236412201) != 0;
         }
         if (other.getValue(shape) != expected.getValue(shape)) {
            return (int) ((long) 1236412201 ^ 1236412201) != 0;
         }
         if (assertionsDisabled) {
            throw null;
         }
         if (other.getValue(facing) != expected.getValue(facing)) {
            return (int) ((long) 1236412201 ^ 1236412201) != 0;
         }
         if (assertionsDisabled) {
            throw null;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      return (int) ((long) -921616009 ^ -921616010) != 0;
   }

   @Override
   public void entityInside(World world, BlockPos pos, Explosion explosion) {
      this.delegate.entityInside(world, pos, explosion);
   }

   @Override
   public void onBlockAdded(World world, BlockPos pos, BlockState blockState) {
      // The delegate sees its own base state rather than this block's state when added.
      this.delegate.onBlockAdded(world, pos, this.state);
   }

   @Override
   public boolean shouldConnect(BlockState blockState, boolean flag) {
      return this.delegate.shouldConnect(blockState, flag);
   }

   @Override
   public void updateTick(World world, BlockPos pos, BlockState blockState, Random random) {
      this.delegate.updateTick(world, pos, blockState, random);
   }

   @Override
   public boolean isSignalSource() {
      return (int) ((long) 1685412715 ^ 1685412715) != 0;
   }

   @Override
   public EnumBlockRenderType getRenderShape() {
      // Render shape comes from the delegate, so the block draws however its base block does.
      return this.delegate.getRenderShape();
   }

   /**
    * Identity: returns the same exception, so every catch that calls it rethrows the original
    * unchanged.
    */
   private static PayloadException unwrap(PayloadException exception) {
      return exception;
   }

   /**
    * Decodes bytes where each char takes one, two or three bytes, chosen by the value of the lead
    * byte. chars is sized to the byte count because no input yields more chars than bytes, and
    * count marks how many were written.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = (int) ((long) -1813220553 ^ -1813220553);
      int length = bytes.length;
      char[] chars = new char[length];
      int index = (int) ((long) 829375710 ^ 829375710);
      while (index < length) {
         // Masking the signed byte into an int gives the lead byte's value for the range tests
         // below.
         int value = (int) ((long) 615598922 ^ 615599029) & bytes[index];
         if (value < (int) ((long) 2016105127 ^ 2016105063)) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (int) ((long) -304543869 ^ -304543901)) {
            // Two-byte form: the lead byte's low bits become the high part, shifted left, and the
            // next byte's low bits fill in the rest.
            char high = (char) ((char) (value & (int) ((long) -1603890315 ^ -1603890326))
                  << (int) ((long) 564350136 ^ 564350142));
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & (int) ((long) 412389922 ^ 412389917)));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int) ((long) -1978725283 ^ -1978725281)) {
            char high = (char) ((char) (value & (int) ((long) 811260836 ^ 811260843))
                  << (int) ((long) 510309062 ^ 510309066));
            index++;
            char middle = (char) (high
                  | (char) (bytes[index] & (int) ((long) 536430155 ^ 536430196)) << (int) ((long) 640589555 ^ 640589557));
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & (int) ((long) 1841584125 ^ 1841584066)));
         }
         // Steps past the last byte the taken branch consumed.
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // Only the filled prefix becomes the string.
      return new String(chars, (int) ((long) 2077195769 ^ 2077195769), count);
   }

   /**
    * Faces the placer's horizontal facing with arm NONE; placing against the underside of a block,
    * or against a side above its midpoint, gives CONNECTED, and everything else DISCONNECTED.
    */
   @Override
   public BlockState getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
      long key = seed ^ (0xd5bc4e1b9a16d586L ^ 0xd5bc55a84babe2d9L);
      BlockState placed = ((BlockState) super.getStateForPlacement(world, pos, side, hitX, hitY, hitZ, meta, placer))
            .put(facing, placer.getHorizontalFacing()).put(arm, Arm.NONE);

      try {
         if (side == Direction.DOWN) {
            return placed.put(shape, Shape.CONNECTED);
         }
         if (side != Direction.UP) {
            if (assertionsDisabled) {
               throw null;
            }
            // Example: side NORTH with hitY 0.7 gives CONNECTED, while exactly 0.5 gives
            // DISCONNECTED; the negated test also sends a NaN hitY to CONNECTED.
            if (!(hitY <= 0.5)) {
               return placed.put(shape, Shape.CONNECTED);
            }
            if (assertionsDisabled) {
               throw null;
            }
         }

         // Reached for side UP, or for a side placement at or below the middle.
         BlockState result = placed.put(shape, Shape.DISCONNECTED);
         if (assertionsDisabled) {
            throw null;
         }
         return result;
      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   /**
    * Computes the raised step box and writes it into the bounds on every call. The step spans its
    * whole edge unless a same-half neighbour behind faces across with no matching block on that
    * side, which cuts it to a quarter; full changes value in exactly those cut cases, and the
    * result tells the caller which happened.
    */
   public boolean hasConnection(WorldAccess world, BlockPos pos) {
      long key = seed ^ (0xa63aefb54b561e10L ^ 0xa63aaea4bc8cb749L);
      BlockState self = world.getInventory(pos);
      Direction dir = (Direction) self.getValue(facing);
      Shape half = (Shape) self.getValue(shape);
      int top;
      try {
         if (half == Shape.CONNECTED) {
            top = (int) ((long) -761438212 ^ -761438211);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            top = (int) ((long) 1962293062 ^ 1962293062);
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      float minY = 0.5F;
      float maxY = 1.0F;
      if (top != 0) {
         minY = 0.0F;
         maxY = 0.5F;
      }

      // Defaults describe the NORTH step: full X width and Z from 0 to 0.5; the other facings
      // replace them.
      float minX = 0.0F;
      float maxX = 1.0F;
      float minZ = 0.0F;
      float maxZ = 0.5F;
      int full = (int) ((long) 187721962 ^ 187721963);
      // EAST: the step lies in the east half along the whole Z edge until a corner case trims it.
      if (dir == Direction.EAST) {
         minX = 0.5F;
         maxZ = 1.0F;
         BlockState other = world.getInventory(pos.west());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            // A same-half neighbour to the west facing NORTH, with no matching block to the north,
            // cuts the step to the northern quarter.
            if (otherDir == Direction.NORTH && !isSameConnection(world, pos.north(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               maxZ = 0.5F;
               full = (int) ((long) -1565648309 ^ -1565648309);
               if (assertionsDisabled) {
                  throw null;
               }
            } else if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.south(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               // The SOUTH case keeps the southern quarter instead, by raising minZ.
               minZ = 0.5F;
               full = (int) ((long) 1815324945 ^ 1815324945);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }
      } else if (dir == Direction.WEST) {
         maxX = 0.5F;
         maxZ = 1.0F;
         BlockState other = world.getInventory(pos.east());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.NORTH && !isSameConnection(world, pos.north(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               maxZ = 0.5F;
               full = (int) ((long) 713857260 ^ 713857260);
               if (assertionsDisabled) {
                  throw null;
               }
            } else if (otherDir == Direction.SOUTH && !isSameConnection(world, pos.south(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               minZ = 0.5F;
               full = (int) ((long) -1401187310 ^ -1401187310);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }
      } else if (dir == Direction.SOUTH) {
         // SOUTH: the step covers the south half of Z across the whole X width.
         minZ = 0.5F;
         maxZ = 1.0F;
         BlockState other = world.getInventory(pos.north());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.WEST && !isSameConnection(world, pos.west(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               maxX = 0.5F;
               full = (int) ((long) -711701248 ^ -711701248);
               if (assertionsDisabled) {
                  throw null;
               }
            } else if (otherDir == Direction.EAST && !isSameConnection(world, pos.east(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               minX = 0.5F;
               full = (int) ((long) 967717907 ^ 967717907);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }
      } else if (dir == Direction.NORTH) {
         BlockState other = world.getInventory(pos.south());
         Block block = other.getFactory();
         if (isSameBlock(block) && half == other.getValue(shape)) {
            if (assertionsDisabled) {
               throw null;
            }

            Direction otherDir = (Direction) other.getValue(facing);
            if (otherDir == Direction.WEST && !isSameConnection(world, pos.west(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               maxX = 0.5F;
               full = (int) ((long) -1013349254 ^ -1013349254);
               if (assertionsDisabled) {
                  throw null;
               }
            } else if (otherDir == Direction.EAST && !isSameConnection(world, pos.east(), self)) {
               if (assertionsDisabled) {
                  throw null;
               }
               minX = 0.5F;
               full = (int) ((long) -696046375 ^ -696046375);
            }
         }
      }

      // Written on every path, so callers such as addCollisionBoxes and updateShape see the step
      // box afterwards.
      this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
      return full != 0;
   }

   @Override
   public Container getContainer(BlockState blockState) {
      // The delegate's container is built from the base state, not from this block's state.
      return this.delegate.getContainer(this.state);
   }

   @Override
   protected StateCombinations createBlockStateDefinition() {
      // Declares the three properties; every state of this block holds exactly one value of
      // facing, shape and arm.
      return new StateCombinations(this, new Property3[]{facing, shape, arm});
   }

   /**
    * Throw checked exceptions without requiring them to be declared.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyRethrow(final Throwable t) throws T {
      // The cast to T is unchecked and erased, so t is thrown as it is; the method never returns,
      // and its return type only lets callers write throw before the call.
      throw (T) t;
   }

   /** Which half of the cell a stair stands in: the top or the bottom. */
   public static enum Shape implements Named {
      /**
       * Serialised as "top"; updateBoundingBox puts the slab in the upper half for this value.
       */
      CONNECTED("top"),
      /**
       * Serialised as "bottom"; used by the default state, with the slab in the lower half.
       */
      DISCONNECTED("bottom");

      /**
       * The one name used by both getName and toString, so the stored and printed forms always
       * match.
       */
      private final String name;

      Shape(String name) {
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
