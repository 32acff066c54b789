/*
 * Implements a thin wire block that senses entities and reports to hook blocks along its line. Its
 * flags record four things: whether it is triggered, whether the ground below lacks a solid top,
 * the shears mark, and its links to the four horizontal neighbours. Support changes go through
 * neighborChanged and onNeighborUpdate. entityInside and tick call checkConnections, which flips
 * the triggered flag and then calls updateConnections. updateConnections walks south and west
 * across wire blocks to a hook that faces back. getConnectionMask and getStateFromFlags pack four
 * of the flags into bits, and all eight properties are created in the static initializer before
 * any instance exists.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConnectingBlock5 extends Block {
   /**
    * Used as the triggered flag: checkConnections sets it while an entity that does not ignore the
    * trigger is inside the bounds, and entityInside and tick use it to decide whether to recheck.
    */
   public static final BooleanProperty north;
   /**
    * True when the block below has no solid top, as set by neighborChanged; onNeighborUpdate
    * breaks the block once this no longer matches the ground, and canConnectTo links only wires
    * whose values are equal.
    */
   public static final BooleanProperty south;
   /**
    * Read only by getShape and the mask methods; with south set it chooses the thin raised box
    * instead of the half-height one.
    */
   public static final BooleanProperty east;
   /**
    * Set to true by useItemOn when shears are used; nothing in this class clears it.
    */
   public static final BooleanProperty west;
   /**
    * up, down, waterlogged and powered hold, in that order, whether canConnectTo succeeds toward
    * NORTH, EAST, SOUTH and WEST, as written by updateStateForNeighbors.
    */
   public static final BooleanProperty up;
   public static final BooleanProperty down;
   public static final BooleanProperty waterlogged;
   public static final BooleanProperty powered;
   public static boolean assertionsDisabled;
   private static final long key;

   @Override
   public Item getInteractionShape(Table state, Random random, int fortune) {
      // Breaking the block yields string whatever the random source or fortune.
      return Items.STRING;
   }

   @Override
   public BoundingBox getBoundingBox(World world, BlockPos pos, Table state) {
      return null;
   }

   @Override
   public EnumBlockRenderType getRenderShape() {
      return EnumBlockRenderType.MODEL;
   }

   @Override
   public void onBlockAdded(World world, BlockPos pos, Table state) {
      // The hooks are handed a state with north set to true, but that state is only passed to them
      // and is not stored in the world.
      this.updateConnections(world, pos, state.put(north, Boolean.valueOf(true)));
   }

   @Override
   public void neighborChanged(World world, BlockPos pos, Table state) {
      long localKey = key ^ (0xe9058704b8278dacL ^ 0xe905db2bd5cf54b0L);
      BooleanProperty property;
      boolean unsupported;
      try {
         property = south;
         // unsupported is true when the block below lacks a solid top; the property written is
         // always south.
         if (!World.hasSolidTop(world, pos.stepDown())) {
            unsupported = true;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            unsupported = false;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      Table updated = state.put(property, Boolean.valueOf(unsupported));
      // The state is stored with flag 3 before the hooks are told, and the same updated state is
      // passed to them.
      world.setBlockState(pos, updated, 3);
      this.updateConnections(world, pos, updated);
   }

   @Override
   public Item getItem(World world, BlockPos pos) {
      return Items.STRING;
   }

   @Override
   public void randomTick(World world, BlockPos pos, Table state, Random random) {
   }

   @Override
   public void getShape(WorldAccess world, BlockPos pos) {
      long localKey = key ^ (0xc4d38d70435f4140L ^ 0xc4d3af261a982b68L);
      // The box depends on south and east: south false gives a slab 0.09375 high whatever east is,
      // south true with east false gives a half block, and both true give a layer from 0.0625 to
      // 0.15625.
      Table state = world.getInventory(pos);
      boolean eastSet = (Boolean) state.getValue(east);
      boolean southSet = (Boolean) state.getValue(south);

      try {
         if (!southSet) {
            setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.09375F, 1.0F);
            if (assertionsDisabled) {
               throw null;
            }
            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      try {
         if (!eastSet) {
            setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
            if (assertionsDisabled) {
               throw null;
            }
            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      setBlockBounds(0.0F, 0.0625F, 0.0F, 1.0F, 0.15625F, 1.0F);
   }

   private void updateConnections(World world, BlockPos pos, Table state) {
      long localKey = key ^ (0x5551c1100b1c270dL ^ 0x5551cfa03f502951L);
      // Only south and west are walked from this block, and each walk covers at most 41 steps
      // because distance starts at 1 and stops below 42.
      Direction[] directions = new Direction[]{Direction.SOUTH, Direction.WEST};
      int length = directions.length;
      int index = 0;

      while (index < length) {
         Direction direction = directions[index];
         int distance = 1;

         // Follows the wire in this direction until a hook facing back is found or the wire ends
         while (distance < 42) {
            BlockPos neighborPos = pos.offset(direction, distance);
            Table neighborState = world.getInventory(neighborPos);

            hook: {
               try {
                  // A non-hook goes on to the wire check below; a hook not facing back ends the
                  // walk, since the unlabeled break leaves the while loop rather than the labeled
                  // block.
                  if (neighborState.getFactory() != Blocks.HOOK) {
                     break hook;
                  }
                  if (neighborState.getValue(StateProperties.FACING) != direction.getOpposite()) {
                     break;
                  }
               } catch (PayloadException e) {
                  throw unwrap(e);
               }

               try {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  // distance tells the hook how far off this block is; e.g. wires at 1 and 2 and a
                  // hook facing back at 3 give distance 3. The walk then ends.
                  Blocks.HOOK.updateHook(world, neighborPos, neighborState, false, true, distance, state);
                  if (assertionsDisabled) {
                     throw null;
                  }
                  break;
               } catch (PayloadException e) {
                  throw unwrap(e);
               }
            }

            try {
               // Only further wire blocks extend the walk; any other block ends it without
               // notifying anything.
               if (neighborState.getFactory() == Blocks.WIRE) {
                  ++distance;
                  if (assertionsDisabled) {
                     throw null;
                  }
                  continue;
               }
            } catch (PayloadException e) {
               throw unwrap(e);
            }
            break;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   @Override
   public boolean isSignalSource() {
      return false;
   }

   @Override
   public void onNeighborUpdate(World world, BlockPos pos, Table state, Block neighborBlock) {
      long localKey = key ^ (0x8687eab449b4d336L ^ 0x8687fc04dad597b4L);
      // The block drops as an item and is removed when the stored south flag differs from whether
      // the ground below now lacks a solid top; if they match nothing happens.
      boolean suspended = (Boolean) state.getValue(south);
      boolean unsupported;
      try {
         if (!World.hasSolidTop(world, pos.stepDown())) {
            unsupported = true;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            unsupported = false;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      try {
         if (suspended == unsupported) {
            return;
         }
         dropAsItem(world, pos, state, 0);
         world.removeBlock(pos);
      } catch (PayloadException e) {
         throw unwrap(e);
      }
      if (assertionsDisabled) {
         throw null;
      }
   }

   @Override
   public Table updateStateForNeighbors(Table state, WorldAccess world, BlockPos pos) {
      // The order of the four calls does not matter, since canConnectTo reads only south from the
      // passed state.
      return state.put(up, Boolean.valueOf(canConnectTo(world, pos, state, Direction.NORTH))).put(down, Boolean.valueOf(canConnectTo(world, pos, state, Direction.EAST))).put(waterlogged, Boolean.valueOf(canConnectTo(world, pos, state, Direction.SOUTH))).put(powered, Boolean.valueOf(canConnectTo(world, pos, state, Direction.WEST)));
   }

   @Override
   public void entityInside(World world, BlockPos pos, Table state, Entity2 entity) {
      long localKey = key ^ (0xf7eed620e9c7b725L ^ 0xf7eee76437e983c2L);
      try {
         // Runs only on the server and only while north is false; once the block is triggered,
         // tick takes over the rechecking.
         if (world.isRemote) {
            return;
         }
         if ((Boolean) state.getValue(north)) {
            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      try {
         if (assertionsDisabled) {
            throw null;
         }
         this.checkConnections(world, pos);
      } catch (PayloadException e) {
         throw unwrap(e);
      }
      if (assertionsDisabled) {
         throw null;
      }
   }

   @Override
   public boolean isRandomlyTicking() {
      return false;
   }

   @Override
   public void tick(World world, BlockPos pos, Table state, Random random) {
      long localKey = key ^ (0xc113dbee75d731dbL ^ 0xc113c504d7406230L);
      try {
         if (world.isRemote) {
            return;
         }
         // Reads the current world state rather than the passed one, and rechecks only while north
         // is still set, so a release is found on a scheduled tick.
         if (!(Boolean) world.getInventory(pos).getValue(north)) {
            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      try {
         if (assertionsDisabled) {
            throw null;
         }
         this.checkConnections(world, pos);
      } catch (PayloadException e) {
         throw unwrap(e);
      }
      if (assertionsDisabled) {
         throw null;
      }
   }

   @Override
   public void useItemOn(World world, BlockPos pos, Table state, Player player) {
      long localKey = key ^ (0x7841f794288c73a2L ^ 0x7841c81e25fbd808L);
      try {
         if (world.isRemote) {
            return;
         }
         // Only held shears change anything; an empty hand returns before getItem is called.
         if (player.getHeldItem() == null) {
            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      try {
         if (assertionsDisabled) {
            throw null;
         }
         if (player.getHeldItem().getItem() != Items.SHEARS) {
            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      try {
         if (assertionsDisabled) {
            throw null;
         }
         // Uses flag 4 where the other writes use 3, and updateConnections is not called, so the
         // hooks are not told.
         world.setBlockState(pos, state.put(west, Boolean.valueOf(true)), 4);
      } catch (PayloadException e) {
         throw unwrap(e);
      }
      if (assertionsDisabled) {
         throw null;
      }
   }

   public static boolean canConnectTo(WorldAccess world, BlockPos pos, Table state, Direction direction) {
      long localKey = key ^ (0x9a5b8604cb8c7e8aL ^ 0x9a5bd7ce59e17341L);
      // A hook counts only if it faces back toward this position, a wire only if its south flag
      // equals this block's, and every other block gives false.
      Table neighborState = world.getInventory(pos.offsetByDirection(direction));
      Block block = neighborState.getFactory();
      if (block == Blocks.HOOK) {
         Direction opposite = direction.getOpposite();

         try {
            if (neighborState.getValue(StateProperties.FACING) == opposite) {
               if (assertionsDisabled) {
                  throw null;
               }
               return true;
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }
         return false;
      }

      if (block == Blocks.WIRE) {
         boolean suspended = (Boolean) state.getValue(south);
         boolean neighborSuspended = (Boolean) neighborState.getValue(south);

         try {
            if (suspended == neighborSuspended) {
               if (assertionsDisabled) {
                  throw null;
               }
               return true;
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }
         return false;
      }

      return false;
   }

   @Override
   protected StateCombinations createStateDefinition() {
      // All eight properties are registered here, so the static initializer must already have
      // created each of them; class initialization runs before the first instance is built.
      return new StateCombinations(this, new Property3[]{north, south, east, west, up, down, powered, waterlogged});
   }

   @Override
   public int getConnectionMask(Table state) {
      long localKey = key ^ (0x6f017f043203184dL ^ 0x6f0161a96696cd20L);
      // Bits 1, 2, 4 and 8 stand for north, south, east and west; e.g. north and east set give 5.
      // The other four properties are not encoded.
      int mask = 0;

      try {
         if ((Boolean) state.getValue(north)) {
            mask |= 1;
         }

         if ((Boolean) state.getValue(south)) {
            mask |= 2;
         }

         if ((Boolean) state.getValue(east)) {
            mask |= 4;
         }

         if ((Boolean) state.getValue(west)) {
            mask |= 8;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      return mask;
   }

   @Override
   public Table getStateFromFlags(int flags) {
      long localKey = key ^ (0xbbff743ac38f4c9eL ^ 0xbbff36fe36869c5cL);

      try {
         // Inverse of getConnectionMask on the low four bits; higher bits are ignored and the
         // other four properties keep their default false. E.g. flags 10 gives south and west
         // true.
         boolean northSet = (flags & 1) > 0;
         boolean southSet = (flags & 2) > 0;
         boolean eastSet = (flags & 4) > 0;
         boolean westSet = (flags & 8) > 0;
         return getDefaultState().put(ConnectingBlock5.north, Boolean.valueOf(northSet)).put(ConnectingBlock5.south, Boolean.valueOf(southSet)).put(ConnectingBlock5.east, Boolean.valueOf(eastSet)).put(ConnectingBlock5.west, Boolean.valueOf(westSet));
      } catch (PayloadException e) {
         throw unwrap(e);
      }
   }

   private void checkConnections(World world, BlockPos pos) {
      long localKey = key ^ (0xe8ecf167f674788dL ^ 0xe8ec9002cde7adf0L);
      int mode = Flags.getMode();
      Table state = world.getInventory(pos);
      // wasPowered is the stored triggered flag, compared below with the fresh result so that only
      // changes are written.
      boolean wasPowered = (Boolean) state.getValue(north);
      boolean active = false;
      // The search box is the block's current bounds moved to pos, so it follows whatever getShape
      // or the constructor last set.
      List entities = world.getEntitiesInBox((Entity2) null, new BoundingBox(pos.getX() + this.minX, pos.getY() + this.minY, pos.getZ() + this.minZ, pos.getX() + this.maxX, pos.getY() + this.maxY, pos.getZ() + this.maxZ));
      boolean result;

      // In a non-zero mode only the emptiness of the area is used and the state is left as it is
      search: {
         try {
            result = entities.isEmpty();
            if (mode != 0) {
               break search;
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }

         if (!result) {
            if (assertionsDisabled) {
               throw null;
            }
            // In mode 0 the area counts as occupied at the first entity whose ignoresTrigger is
            // false; e.g. an ignoring entity followed by one that does not ignore the trigger
            // still sets active to true.
            for (Entity2 entity : (List<Entity2>) entities) {
               try {
                  result = entity.ignoresTrigger();
                  if (mode != 0) {
                     break search;
                  }
               } catch (PayloadException e) {
                  throw unwrap(e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
               if (result) {
                  continue;
               }
               if (assertionsDisabled) {
                  throw null;
               }
               active = true;
               break;
            }
         }
         result = active;
      }

      if (mode == 0) {
         try {
            // A changed triggered state is stored with flag 3 and sent to the hooks; e.g. north
            // false and active true store north true.
            if (result != wasPowered) {
               if (assertionsDisabled) {
                  throw null;
               }
               Table updated = state.put(north, Boolean.valueOf(active));
               world.setBlockState(pos, updated, 3);
               this.updateConnections(world, pos, updated);
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }
         result = active;
      }

      try {
         if (!result) {
            return;
         }
         // In mode 0 a tick is scheduled while the area is occupied, so tick keeps rechecking
         // until it is empty and north is cleared.
         world.scheduleUpdate(pos, this, getTickDelay(world));
      } catch (PayloadException e) {
         throw unwrap(e);
      }
      if (assertionsDisabled) {
         throw null;
      }
   }

   public ConnectingBlock5() {
      super(Material.CIRCUITS);
      // Every property starts false, so a new block is untriggered, has no shears mark and reports
      // no links.
      setDefaultState(stateDefinition.getBaseState().put(north, Boolean.valueOf(false)).put(south, Boolean.valueOf(false)).put(east, Boolean.valueOf(false)).put(west, Boolean.valueOf(false)).put(up, Boolean.valueOf(false)).put(down, Boolean.valueOf(false)).put(waterlogged, Boolean.valueOf(false)).put(powered, Boolean.valueOf(false)));
      // The initial box is 0.15625 high, the same top as the box getShape sets when south and east
      // are both true.
      setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.15625F, 1.0F);
      setTickRandomly(true);
   }

   private static PayloadException unwrap(PayloadException exception) {
      // Returns the same exception object unchanged.
      return exception;
   }

   static {
      key = Bootstrap3.create(0x66d6c4f45da3da55L ^ 0xa8cb7d62ce05ad4cL, 0xb0be1b5169d6dfe3L ^ 0x71808486c3411becL, MethodHandles.lookup().lookupClass()).scale(0xa3dd42ae4e2171a9L ^ 0xa3ddac4e79c436f7L);

      // Decrypts the property names with DES and creates the properties from them
      try {
         long localKey = key ^ (0x7e60222b5df339beL ^ 0x7e60299ed2c9881fL);
         Cipher cipher = Cipher.getInstance("");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs localKey into eight bytes, most significant first: byte i is the value shifted
         // left by 8*i and then right by 56. E.g. 0x0102030405060708 gives the bytes 1 to 8.
         keyBytes[0] = (byte) (localKey >>> 56);
         int byteIndex = 1;
         while (byteIndex < 8) {
            keyBytes[byteIndex] = (byte) (localKey << byteIndex * 8 >>> 56);
            byteIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         String[] values = new String[8];
         int count = 0;
         String source = "";
         int length = "".length();
         int chunkLength = 8;
         int offset = -1;

         outer:
         while (true) {
            offset++;
            // Each chunk length after the first 8 is read from the character just after the
            // previous chunk, and the leading offset++ steps past that character.
            String chunk = source.substring(offset, offset + chunkLength);
            int pass = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               String decoded = decode(cipher.doFinal(chunk.getBytes(""))).intern();
               switch (pass) {
                  case 0: {
                     values[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = source.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     if (assertionsDisabled) {
                        throw null;
                     }
                     // The decoded values go to the properties in a fixed order that differs from
                     // their position in the array; e.g. the sixth value creates south.
                     north = BooleanProperty.create(values[0]);
                     south = BooleanProperty.create(values[5]);
                     east = BooleanProperty.create(values[1]);
                     west = BooleanProperty.create(values[2]);
                     up = BooleanProperty.create(values[6]);
                     down = BooleanProperty.create(values[4]);
                     waterlogged = BooleanProperty.create(values[3]);
                     powered = BooleanProperty.create(values[7]);
                     break outer;
                  }
                  default:
                     values[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = source.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     source = "";
                     length = "".length();
                     chunkLength = 8;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = source.substring(offset, offset + chunkLength);
               pass = 0;
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable throwable) {
         // Any failure, checked or not, is passed on unchanged through rethrow, so class
         // initialization fails.
         throw rethrow(throwable);
      }
   }

   // Decodes a UTF-8 like byte sequence into a string
   private static String decode(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         // A byte below 192 becomes one char as it is, so bytes 128 to 191 are also taken alone.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: the low 5 bits of the lead and the low 6 of the next byte; e.g. 0xC3
            // 0xA9 gives (3 << 6) | 0x29 = 233.
            chars[count++] = (char) ((char) (value & 31) << 6 | (char) (bytes[++index] & 63));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            // Three-byte form takes 4, 6 and 6 bits; a lead of 224 or more without two bytes after
            // it adds no char.
            chars[count++] = (char) ((char) (value & 15) << 12 | (char) (bytes[++index] & 63) << 6 | (char) (bytes[++index] & 63));
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the first count chars are used, since multi-byte sequences produce fewer chars than
      // bytes.
      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is erased, so the cast checks nothing and any throwable, checked ones included, is
      // thrown as it is without a throws clause; the return type only lets callers write throw
      // rethrow(...).
      throw (T) thrown;
   }
}
