/*
 * Implements a directional block with two state properties, a facing and a powered flag, that
 * pushes and pulls nearby blocks when the power around it changes. updateSurroundingPower compares
 * the wanted state with the current one and queues block event 0 (extend) or 1 (retract).
 * onEventReceived carries those events out through updateWireNeighbors, which asks a
 * ConnectionScanner which blocks to move or destroy and turns them into moving-block entries.
 * Property and sound names are stored DES-encrypted: the static initializer fills encodedStrings,
 * and the decrypt* helpers link a MutableCallSite that decrypts each string once and then returns
 * it as a constant. CallSiteLinkage caches the lazily built handles and call sites those helpers
 * share.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Block state packs into metadata as the facing index in the low three bits, plus the value 8 when
 * powered; getStateMeta writes this layout and getStateFromMeta reads it.
 */
public class RedstoneWire3 extends Block {
   /**
    * Facing of the block. Every movement method reads it to choose the push direction, and
    * computeConnection sets it at placement.
    */
   public static final EnumProperty connection;
   /**
    * Selects the DOT connection mode for heads and moving blocks, and on retraction enables
    * pulling back a block two steps ahead; when false, NORMAL mode is used and the head in front
    * is simply removed.
    */
   private final boolean dotMode;
   /**
    * Class-wide long fixed at class load. Methods XOR it with their own pair of constants; the
    * static initializer and the name lookups feed the result into decryption as key material.
    */
   private static final long keySeed = Bootstrap3.create(0xe79580617e3a5907L ^ 0x800951c0788cea7dL, 0x6fbcf4aff34f976fL ^ 0xdb6e2df958261a66L, MethodHandles.lookup().lookupClass()).scale(0x4a39178cd0c99a0bL ^ 0x4a39ba429d65abe0L);
   /**
    * One slot per encrypted string (1411563079 ^ 1411563075 is 4). A null slot means that string
    * has not been decrypted yet.
    */
   private static final String[] decodedCache = new String[1411563079 ^ 1411563075];
   public static final BooleanProperty powered;
   public static boolean assertionsDisabled;
   /**
    * Ciphertexts held as ISO-8859-1 strings, filled once by the static initializer and indexed by
    * decodeString.
    */
   private static final String[] encodedStrings;
   /**
    * Maps a thread id to that thread's [Cipher, SecretKeyFactory, IvParameterSpec] triple, created
    * on the thread's first use. Cipher objects keep state between init and doFinal.
    */
   private static final Map cipherCache = new HashMap(622492179 ^ 622492190);

   static {
      try {
         // Derives the DES key for the bundled strings from keySeed. The same local seed is also
         // mixed into the key arguments of the two property-name lookups below.
         long seed = keySeed ^ 0x32739ab1084dc882L ^ 0x3273f825a9a9ac18L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Packs the seed big-endian into 8 bytes: byte 0 is the top byte and byte i is (seed <<
         // 8*i) >>> 56. For example, 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
         byte[] keyBytes = new byte[535664296 ^ 535664288];
         keyBytes[299645584 ^ 299645584] = (byte)((int)(seed >>> 56));

         for(int i = 469504192 ^ 469504193; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * (357236696 ^ 357236688) >>> 56));
            if (assertionsDisabled) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey key = keyFactory.generateSecret(keySpec);
         // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, the same IV decodeString
         // uses.
         cipher.init(2, key, new IvParameterSpec(new byte[8]));
         String[] decoded = new String[4];
         int count = -1071827973 ^ -1071827973;
         String data = "";
         int length = data.length();
         // The first chunk has a fixed length of 24 chars; every later chunk length is read from
         // the single char that precedes that chunk in data.
         int chunk = 24;
         // Starts at -1 because each read pre-increments offset: the first read begins at 0, and
         // later reads step over the length char.
         int offset = -1;

         // Each chunk is decrypted in turn; the first pass reads the first block, later passes follow the length prefixes
         outer:
         while(true) {
            ++offset;
            String part = data.substring(offset, offset + chunk);
            int pass = -1;
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // Under ISO-8859-1 each char maps to exactly one byte, so the ciphertext bytes
               // round-trip unchanged. Interning lets equal decrypted values share one instance.
               String value = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               // pass is -1 for the first round over data and 0 for the second. The default branch
               // handles the first round and, once that round is used up, resets data and length
               // for the second.
               switch(pass) {
               case 0:
                  decoded[count++] = value;
                  // Moves past the chunk just read; if data remains, the char at the new offset is
                  // the next chunk length.
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break;
                  }
                  // The second round is used up, so decoding ends here.
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     // Returns to the outer loop, whose increment steps over the length char
                     // before the next substring is taken.
                     continue outer;
                  }
                  // First round exhausted: resets the cursor state exactly as at the start, so the
                  // do loop reads the second round with pass 0.
                  data = "";
                  length = data.length();
                  chunk = 24;
                  offset = -1;
               }

               ++offset;
               part = data.substring(offset, offset + chunk);
               pass = 0;
            } while(!assertionsDisabled);

            throw null;
         }

         // Publishes the ciphertexts before the property names are decrypted on the next lines,
         // since those lookups index encodedStrings.
         encodedStrings = decoded;
         if (assertionsDisabled) {
            throw null;
         }

         // The property names come through the linked call sites. The second argument mixes a
         // constant pair with the local seed to form the decryption key.
         connection = EnumProperty.create(decryptEnumName(29719, 0xa9161424947ed731L ^ 0xad54ef9be030f45fL ^ seed));
         powered = BooleanProperty.create(decryptBooleanName(311, 0xe8677491acfb642eL ^ 0xc3b8f7afb3bf3261L ^ seed));
      } catch (Throwable throwable) {
         // Any failure leaves the initializer as the original throwable. The JVM reports a
         // non-Error throwable from a static initializer as ExceptionInInitializerError.
         throw rethrowUnchecked(throwable);
      }
   }

   @Override
   public void neighborChanged(World world, BlockPos pos, Table state, Block neighbor) {
      long seed = keySeed ^ 0xee51dfb227d72a12L ^ 0xee51ee2c3051ca76L;
      if (!world.isRemote) {
         this.updateSurroundingPower(world, pos, state);
         if (assertionsDisabled) {
            throw null;
         }
      }

   }

   /**
    * Points the block toward the entity. If the entity is within 2 blocks horizontally of pos
    * (measured from the block corner), an eye height more than 2 above pos.y gives UP, and an eye
    * below pos.y gives DOWN; otherwise the result is the opposite of the entity's horizontal
    * facing. Example: pos.y 64, eye 66.6 and dx 0.5 gives UP; eye 65 falls through to the
    * horizontal rule.
    */
   public static Direction computeConnection(World world, BlockPos pos, LivingEntity entity) {
      long seed = keySeed ^ 0xff55e056f289b3caL ^ 0xff55a542d19bb9bfL;
      if (MathHelper.absFloat((float)entity.posX - pos.getX()) < 2.0F && MathHelper.absFloat((float)entity.posZ - pos.getZ()) < 2.0F) {
         if (assertionsDisabled) {
            throw null;
         }

         double eyeY = entity.posY + (double)entity.getEyeHeight();
         if (eyeY - pos.getY() > 2.0D) {
            return Direction.UP;
         }

         if (pos.getY() - eyeY > 0.0D) {
            return Direction.DOWN;
         }
      }

      return entity.getHorizontalFacing().getOpposite();
   }

   @Override
   public boolean isFullCube() {
      return (-402386517 ^ -402386517) != 0;
   }

   @Override
   public void setFullBounds() {
      // Resets the bounds to the whole unit cube, undoing any shrink made by updateShape.
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   /**
    * Compares the wanted state from hasNeighborConnection with powered. Wanted but not powered
    * queues event 0, but only if a ConnectionScanner in extend mode reports that the blocks can
    * move. Powered but not wanted clears powered and queues event 1. Both events carry the facing
    * index as their parameter; when the two states match, nothing happens.
    */
   private void updateSurroundingPower(World world, BlockPos pos, Table state) {
      long seed = keySeed ^ 0x696b032b833ffd49L ^ 0x696b02b670d24bfaL;
      Direction facing = (Direction)state.getValue(connection);
      boolean shouldExtend = this.hasNeighborConnection(world, pos, facing);
      if (!shouldExtend || (Boolean)state.getValue(powered)) {
         if (!shouldExtend && (Boolean)state.getValue(powered)) {
            if (assertionsDisabled) {
               throw null;
            }

            // Clears powered first, with flag 2 (1725777990 ^ 1725777988), then queues event 1.
            // onEventReceived turns the parameter back into a state through getStateFromMeta.
            world.setBlockState(pos, state.withProperty(powered, Boolean.valueOf((-1504078625 ^ -1504078625) != 0)), 1725777990 ^ 1725777988);
            world.addBlockEvent(pos, this, -649348802 ^ -649348801, facing.getIndex());
            if (assertionsDisabled) {
               throw null;
            }
         }

      } else {
         if (assertionsDisabled) {
            throw null;
         }

         // The scanner is built with extending true (the XOR pair is 1) and is only asked canMove
         // here; no block moves until the event runs.
         if ((new ConnectionScanner(world, pos, facing, (-403804017 ^ -403804018) != 0)).canMove()) {
            if (assertionsDisabled) {
               throw null;
            }

            world.addBlockEvent(pos, this, -118094933 ^ -118094933, facing.getIndex());
            if (assertionsDisabled) {
               throw null;
            }
         }
      }

   }

   @Override
   public int getStateMeta(Table state) {
      long seed = keySeed ^ 0x93acbc71e721bb4bL ^ 0x93ac85f23753cac0L;
      int meta = -1263224167 ^ -1263224167 | ((Direction)state.getValue(connection)).getIndex();
      if ((Boolean)state.getValue(powered)) {
         meta |= 85777033 ^ 85777025;
      }

      return meta;
   }

   @Override
   public boolean hasTileEntity() {
      return (1319932725 ^ 1319932725) != 0;
   }

   /**
    * Decodes UTF-8-style bytes into chars. A byte below 0xC0 becomes one char as is. A byte from
    * 0xC0 to 0xDF starts a two-byte form, (b & 0x1F) << 6 | next & 0x3F. A higher byte starts a
    * three-byte form built from (b & 0x0F) << 12 when two bytes follow; without them it is
    * dropped. Examples: C3 A9 gives 0xE9, and E2 82 AC gives 0x20AC.
    */
   private static String bytesToString(byte[] bytes) {
      int count = -1304997299 ^ -1304997299;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 990755751 ^ 990755751;

      while(index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // count can be below length because each multi-byte form yields one char, so only the filled
      // prefix becomes the string.
      return new String(chars, 931953241 ^ 931953241, count);
   }

   @Override
   public void updateConnection(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
      long seed = keySeed ^ 0xe98c027364fa06d4L ^ 0xe98c26428f6e0251L;
      world.setBlockState(pos, state.withProperty(connection, computeConnection(world, pos, placer)), 2);
      if (!world.isRemote) {
         this.updateSurroundingPower(world, pos, state);
         if (assertionsDisabled) {
            throw null;
         }
      }

   }

   /**
    * Runs on the first call through a string call site. args[0] is the boxed site id and args[1]
    * the boxed key, which decodeString turns into the plain string. The site is then relinked to a
    * constant handle, so every later call returns the same string without decrypting; this first
    * call returns the value directly.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decodeString(((Integer)args[4 ^ 4]).intValue(), ((Long)args[3 ^ 2]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[-1724555144 ^ -1724555142];
      types[2141019424 ^ 2141019424] = Integer.TYPE;
      types[-333339768 ^ -333339767] = Long.TYPE;
      // Dropping an int and a long at position 0 gives type (int,long)String, matching the type
      // the call site was created with, which setTarget requires.
      site.setTarget(MethodHandles.dropArguments(handle, -1515056192 ^ -1515056192, types));
      return value;
   }

   @Override
   public void updateShape(WorldAccess world, BlockPos pos) {
      // While this block is powered, shrinks the bounds by a quarter on the facing side. For
      // example, UP keeps y from 0 to 0.75, and WEST starts x at 0.25. Any other block at pos, or
      // an unpowered one, gets the full cube.
      long seed = keySeed ^ 0x82471a19635aeb92L ^ 0x82471f61be7a255cL;
      Table state = world.getInventory(pos);
      if (state.getFactory() == this && (Boolean)state.getValue(powered)) {
         if (assertionsDisabled) {
            throw null;
         }

         float inset = 0.25F;
         Direction facing = (Direction)state.getValue(connection);
         // A null facing matches no case, so the bounds stay as last set.
         if (facing != null) {
            switch(facing) {
            case DOWN:
               this.setBlockBounds(0.0F, 0.25F, 0.0F, 1.0F, 1.0F, 1.0F);
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            case UP:
               this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.75F, 1.0F);
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            case NORTH:
               this.setBlockBounds(0.0F, 0.0F, 0.25F, 1.0F, 1.0F, 1.0F);
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            case SOUTH:
               this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.75F);
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            case WEST:
               this.setBlockBounds(0.25F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            case EAST:
               this.setBlockBounds(0.0F, 0.0F, 0.0F, 0.75F, 1.0F, 1.0F);
               break;
            default:
               break;
            }
         }

         if (assertionsDisabled) {
            throw null;
         }
      } else {
         this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      }
   }

   public RedstoneWire3(boolean dotMode) {
      super(Material.hiddenModifier);
      // Default state faces NORTH and is unpowered; blocks placed by a player get their facing
      // from getStateForPlacement instead.
      this.setDefaultState(this.stateContainer.getBaseState().withProperty(connection, Direction.NORTH).withProperty(powered, Boolean.valueOf((-1698685915 ^ -1698685915) != 0)));
      this.dotMode = dotMode;
      this.setStepSound(Sounds.STONE);
      this.setHardness(0.5F);
      this.setCreativeTab(Category4.TENTH);
   }

   @Override
   protected StateCombinations createStateContainer() {
      // Registers exactly the two properties this class reads and writes through getValue and
      // withProperty.
      return new StateCombinations(this, new Property3[]{connection, powered});
   }

   @Override
   public boolean onEventReceived(World world, BlockPos pos, Table state, int eventId, int eventParam) {
      long seed = keySeed ^ 0xd5ddd121a409d181L ^ 0xd5ddcdb13c34d6daL;
      Direction facing = (Direction)state.getValue(connection);
      if (!world.isRemote) {
         boolean shouldExtend = this.hasNeighborConnection(world, pos, facing);
         if (shouldExtend && eventId == (1803884287 ^ 1803884286)) {
            if (assertionsDisabled) {
               throw null;
            }

            world.setBlockState(pos, state.withProperty(powered, Boolean.valueOf((-64178160 ^ -64178159) != 0)), 2);
            return false;
         }

         if (!shouldExtend && eventId == 0) {
            if (assertionsDisabled) {
               throw null;
            }

            return (74710444 ^ 74710444) != 0;
         }
      }

      if (eventId == 0) {
         if (!this.updateWireNeighbors(world, pos, facing, true)) {
            if (assertionsDisabled) {
               throw null;
            }

            return false;
         }

         world.setBlockState(pos, state.withProperty(powered, Boolean.valueOf((1119429801 ^ 1119429802) != 0)), 2);
         world.playSound((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D, decryptSoundA(18692, 0xa6f236d4b608db2eL ^ 0x8b30ede8087b2691L ^ seed), 0.5F, world.random.nextFloat() * 0.25F + 0.6F);
         if (assertionsDisabled) {
            throw null;
         }

         return true;
      } else if (eventId == 1) {
         // Finishes any animation still running in front, so its block settles before the base
         // turns into a moving block.
         TileEntity tileEntity = world.getTileEntity(pos.offset(facing));
         if (tileEntity instanceof TweenAnimation) {
            ((TweenAnimation)tileEntity).finish();
            if (assertionsDisabled) {
               throw null;
            }
         }

         Table movingState = Blocks.movingPiston.getDefaultState().withProperty(PistonBlock.powerProperty, facing);
         PipeBlock.ConnectionMode mode;
         if (this.dotMode) {
            mode = PipeBlock.ConnectionMode.DOT;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            mode = PipeBlock.ConnectionMode.NORMAL;
         }

         // The base becomes a moving block, and its tile entity is built from eventParam. Because
         // eventParam is the facing index (at most 5, so the 8 bit is clear), getStateFromMeta
         // yields the unpowered state with the same facing.
         world.setBlockState(pos, movingState.withProperty(PistonBlock.typeProperty, mode), 3);
         world.setTileEntity(pos, PistonBlock.createTileEntity(this.getStateFromMeta(eventParam), facing, (-1796390006 ^ -1796390006) != 0, (-1739709872 ^ -1739709871) != 0));
         if (this.dotMode) {
            // Both XOR pairs equal 2, so dotMode looks two steps ahead, past the head, for a block
            // to pull back.
            BlockPos farPos = pos.add(facing.getOffsetX() * (434033521 ^ 434033523), facing.getOffsetY() * (-1952368115 ^ -1952368113), facing.getOffsetZ() * 2);
            Block farBlock = world.getInventory(farPos).getFactory();
            int pulled = 2020379071 ^ 2020379071;
            if (farBlock == Blocks.movingPiston) {
               TileEntity farEntity = world.getTileEntity(farPos);
               if (farEntity instanceof TweenAnimation) {
                  TweenAnimation animation = (TweenAnimation)farEntity;
                  // A block still extending in the same direction is finished in place rather than
                  // pulled; setting pulled to 1 skips the pull.
                  if (animation.getFacing() == facing && animation.isExtending()) {
                     if (assertionsDisabled) {
                        throw null;
                     }

                     animation.finish();
                     pulled = -541678374 ^ -541678373;
                  }
               }
            }

            if (pulled == 0 && farBlock.getModifier() != Material.emptyModifier) {
               if (assertionsDisabled) {
                  throw null;
               }

               if (canConnectTo(farBlock, world, farPos, facing.getOpposite(), (1938532730 ^ 1938532730) != 0)) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // A block is pulled back only if canConnectTo, called with allowDestroy false,
                  // accepts it, and it also has mobility 0 or is a piston.
                  if (farBlock.getMobilityFlag() == 0 || farBlock == Blocks.piston || farBlock == Blocks.stickyPiston) {
                     this.updateWireNeighbors(world, pos, facing, (-1708126743 ^ -1708126743) != 0);
                     if (assertionsDisabled) {
                        throw null;
                     }
                  }
               }
            }

            if (assertionsDisabled) {
               throw null;
            }
         } else {
            // Without dotMode, the head in front is simply removed.
            world.removeBlock(pos.offset(facing));
         }

         world.playSound((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D, decryptSoundB(20236, 0x6727f84a81dc5643L ^ 0x4986ae4413182df5L ^ seed), 0.5F, world.random.nextFloat() * 0.15F + 0.6F);
      }

      return true;
   }

   @Override
   public Table getActualState(Table state) {
      return this.getDefaultState().withProperty(connection, Direction.UP);
   }

   /**
    * Decides whether a block at pos may be moved in direction. Returns false for immovableBlock,
    * positions the world rejects, y below 0, a DOWN move at y 0, any y above height - 1, an UP
    * move at y = height - 1, pistons whose powered value is true, blocks with hardness -1 and
    * blocks with mobility 2. Mobility 1 returns allowDestroy. Anything else is true unless it is a
    * SlotFactory.
    */
   public static boolean canConnectTo(Block block, World world, BlockPos pos, Direction direction, boolean allowDestroy) {
      long seed = keySeed ^ 0x27a069640ad9c3bcL ^ 0x27a03eab41b919a6L;
      if (block == Blocks.immovableBlock) {
         return (1429657640 ^ 1429657640) != 0;
      } else if (!world.isValid(pos)) {
         return (1963585503 ^ 1963585503) != 0;
      } else if (pos.getY() < 0) {
         return (1880830440 ^ 1880830440) != 0;
      }

      if (direction == Direction.DOWN) {
         if (assertionsDisabled) {
            throw null;
         }

         if (pos.getY() == 0) {
            return (1880830440 ^ 1880830440) != 0;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // The XOR pair is 1, so with height 256 the highest accepted y is 255.
      if (pos.getY() > world.getHeight() - (853592079 ^ 853592078)) {
         return (1573055137 ^ 1573055137) != 0;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (direction == Direction.UP) {
         if (assertionsDisabled) {
            throw null;
         }

         if (pos.getY() == world.getHeight() - (757671129 ^ 757671128)) {
            return (1573055137 ^ 1573055137) != 0;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // Pistons skip the hardness and mobility checks and are refused only while powered; an
      // unpowered one falls through to the SlotFactory check.
      if (block == Blocks.piston || block == Blocks.stickyPiston) {
         if ((Boolean)world.getInventory(pos).getValue(powered)) {
            return (924617233 ^ 924617233) != 0;
         }
      } else {
         if (assertionsDisabled) {
            throw null;
         }

         if (block.getHardness(world, pos) == -1.0F) {
            if (assertionsDisabled) {
               throw null;
            }

            return (-294685833 ^ -294685833) != 0;
         }

         if (block.getMobilityFlag() == (-1044114572 ^ -1044114570)) {
            return (610113547 ^ 610113547) != 0;
         }

         // Mobility 1 (the XOR pair is 1) can only be accepted when the caller passes
         // allowDestroy; otherwise false.
         if (block.getMobilityFlag() == (1571863657 ^ 1571863656)) {
            if (allowDestroy) {
               return (-2075019658 ^ -2075019657) != 0;
            }

            if (assertionsDisabled) {
               throw null;
            }

            return (1000411242 ^ 1000411242) != 0;
         }
      }

      if (!(block instanceof SlotFactory)) {
         if (assertionsDisabled) {
            throw null;
         }

         return (367917840 ^ 367917841) != 0;
      } else {
         return (366803293 ^ 366803293) != 0;
      }
   }

   @Override
   public BoundingBox getSelectedBox(World world, BlockPos pos, Table state) {
      // Refreshes the bounds from the current state first, so the selection box matches the
      // extended or retracted shape.
      this.updateShape(world, pos);
      return super.getSelectedBox(world, pos, state);
   }

   /**
    * Performs the movement in either direction. On retraction the block in front is removed first.
    * A ConnectionScanner then collects blocks to move and blocks to destroy; if they cannot move,
    * it returns false with nothing else changed. Destroyed blocks drop items and are removed,
    * moved blocks become moving-block entries one step along the move direction, and extension
    * adds a moving head at pos + direction. Neighbours are notified last, and the method returns
    * true.
    */
   private boolean updateWireNeighbors(World world, BlockPos pos, Direction direction, boolean extending) {
      long seed = keySeed ^ 0x43181d54e045d62dL ^ 0x43182c469e6b578cL;
      if (!extending) {
         if (assertionsDisabled) {
            throw null;
         }

         // Cleared before the scanner is built, so the scanner sees that cell empty.
         world.removeBlock(pos.offset(direction));
         if (assertionsDisabled) {
            throw null;
         }
      }

      ConnectionScanner scanner = new ConnectionScanner(world, pos, direction, extending);
      List toMove = scanner.getToMove();
      List toDestroy = scanner.getToDestroy();
      if (!scanner.canMove()) {
         if (assertionsDisabled) {
            throw null;
         }

         return (-1611457150 ^ -1611457150) != 0;
      }

      // blocks has one entry per affected position. The two loops fill it from the end using
      // --remaining, with destroyed blocks at the high indexes and moved blocks below them, so
      // remaining ends at 0 and the notify loops read upward from there.
      int total = toMove.size() + toDestroy.size();
      int remaining = total;
      Block[] blocks = new Block[total];
      Direction moveDirection;
      if (extending) {
         moveDirection = direction;
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         // Retraction moves pulled blocks back toward the base, opposite to the facing, while each
         // moving entry still records the facing itself.
         moveDirection = direction.getOpposite();
      }

      for (int index = toDestroy.size() - (671503037 ^ 671503036); index >= 0; --index) {
         BlockPos destroyPos = (BlockPos)toDestroy.get(index);
         Block destroyed = world.getInventory(destroyPos).getFactory();
         // The state passed for drops is read before removeBlock clears the position.
         destroyed.dropBlockAsItem(world, destroyPos, world.getInventory(destroyPos), -352523100 ^ -352523100);
         world.removeBlock(destroyPos);
         blocks[--remaining] = destroyed;
      }

      for (int index = toMove.size() - (1532975773 ^ 1532975772); index >= 0; --index) {
         BlockPos movePos = (BlockPos)toMove.get(index);
         Table movedState = world.getInventory(movePos);
         Block moved = movedState.getFactory();
         moved.getStateMeta(movedState);
         world.removeBlock(movePos);
         BlockPos targetPos = movePos.offset(moveDirection);
         // The moved block's original state goes into the moving tile entity at targetPos, and the
         // placeholder block is set with flag 4.
         world.setBlockState(targetPos, Blocks.movingPiston.getDefaultState().withProperty(connection, direction), 1303660413 ^ 1303660409);
         world.setTileEntity(targetPos, PistonBlock.createTileEntity(movedState, direction, extending, (881809431 ^ 881809431) != 0));
         blocks[--remaining] = moved;
      }

      // headPos is the cell directly in front of the base.
      BlockPos headPos = pos.offset(direction);
      if (extending) {
         if (assertionsDisabled) {
            throw null;
         }

         PipeBlock.ConnectionMode headMode;
         if (this.dotMode) {
            if (assertionsDisabled) {
               throw null;
            }

            headMode = PipeBlock.ConnectionMode.DOT;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            headMode = PipeBlock.ConnectionMode.NORMAL;
         }

         Table headState = Blocks.pistonHead.getDefaultState().withProperty(PipeBlock.CONNECTION, direction).withProperty(PipeBlock.MODE, headMode);
         Table movingState = Blocks.movingPiston.getDefaultState().withProperty(PistonBlock.powerProperty, direction);
         PipeBlock.ConnectionMode movingMode;
         if (this.dotMode) {
            movingMode = PipeBlock.ConnectionMode.DOT;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            movingMode = PipeBlock.ConnectionMode.NORMAL;
         }

         world.setBlockState(headPos, movingState.withProperty(PistonBlock.typeProperty, movingMode), 4);
         world.setTileEntity(headPos, PistonBlock.createTileEntity(headState, direction, (242688432 ^ 242688433) != 0, (1212321319 ^ 1212321319) != 0));
      }

      for (int notifyIndex = toDestroy.size() - 1; notifyIndex >= 0; --notifyIndex) {
         world.notifyNeighbors((BlockPos)toDestroy.get(notifyIndex), blocks[remaining++]);
      }

      for (int notifyIndex = toMove.size() - (585103687 ^ 585103686); notifyIndex >= 0; --notifyIndex) {
         world.notifyNeighbors((BlockPos)toMove.get(notifyIndex), blocks[remaining++]);
      }

      // Extension also notifies around the head and the base, since both cells changed.
      if (extending) {
         world.notifyNeighbors(headPos, Blocks.pistonHead);
         world.notifyNeighbors(pos, this);
         if (assertionsDisabled) {
            throw null;
         }
      }

      int result;
      // Reached only after the movement is done; the XOR pair is 1, so the result is true.
      result = 557787148 ^ 557787149;
      return result != 0;
   }

   // Decrypts the string constant for a call site once and caches it per index
   private static String decodeString(int siteId, long key) {
      try {
         // Slot index is the site id XOR the low 15 bits of key (mask 0x7fff) XOR 4678. It must
         // fall in 0..3 to fit the arrays of size 4.
         int index = siteId ^ (int)(key & (0xfb59525e60a608c9L ^ 0xfb59525e60a67736L)) ^ 4678;
         if (decodedCache[index] == null) {
            Object[] cached;
            lookup: {
               try {
                  // The per-thread triple is created on this thread's first use and reused
                  // afterwards; any failure to create it becomes a RuntimeException.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])cipherCache.get(threadId);
                  if (cached != null) {
                     break lookup;
                  }

                  cached = new Object[3];
                  cached[-1131122683 ^ -1131122683] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[-1107681937 ^ -1107681938] = SecretKeyFactory.getInstance("DES");
                  cached[-544314938 ^ -544314940] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Same big-endian key packing as the static initializer, but built from the caller's
            // key.
            byte[] keyBytes = new byte[-188655096 ^ -188655104];
            keyBytes[389194652 ^ 389194652] = (byte)((int)(key >>> 56));

            for(int i = -538651531 ^ -538651532; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * (1450403408 ^ 1450403416) >>> 56));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(keySpec);
            ((Cipher)cached[-1875469692 ^ -1875469692]).init(2, secretKey, (IvParameterSpec)cached[-675914689 ^ -675914691]);
            byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
            // The result is stored in the slot, so later calls with the same index skip
            // decryption.
            decodedCache[index] = bytesToString(((Cipher)cached[1774224993 ^ 1774224993]).doFinal(encoded));
         }

         return decodedCache[index];
      } catch (Throwable throwable) {
         throw rethrowUnchecked(throwable);
      }
   }

   @Override
   public void onBlockAdded(World world, BlockPos pos, Table state) {
      long seed = keySeed ^ 0xc82f8cfea98ed6d1L ^ 0xc82ff7ff4081ab2bL;
      if (!world.isRemote) {
         if (world.getTileEntity(pos) == null) {
            if (assertionsDisabled) {
               throw null;
            }

            this.updateSurroundingPower(world, pos, state);
            if (assertionsDisabled) {
               throw null;
            }
         }
      }
   }

   /**
    * Builds a MutableCallSite of the requested type, which is (int,long)String for the string
    * helpers. asCollector packs the call's arguments into an Object[], insertArguments binds
    * lookup, the site itself and name in front, and explicitCastArguments boxes the int and long
    * to match. The first call through the site therefore runs the constant bootstrap, which
    * replaces this target.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[-23402195 ^ -23402194];
         args[1987899180 ^ 1987899180] = lookup;
         args[-2119603574 ^ -2119603573] = site;
         args[901848764 ^ 901848766] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 1408851067 ^ 1408851067, args), type));
      } catch (Exception e) {
         // Linking failures are wrapped with the site name and type in the message.
         throw new RuntimeException((new StringBuilder()).append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      } else {
         return site;
      }
   }

   @Override
   public Table getStateForPlacement(World world, BlockPos pos, Direction facing, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
      return this.getDefaultState().withProperty(connection, computeConnection(world, pos, placer)).withProperty(powered, Boolean.valueOf((679682551 ^ 679682551) != 0));
   }

   @Override
   public Table getStateFromMeta(int meta) {
      long seed = keySeed ^ 0x57505afc060ff542L ^ 0x57503f1677e18166L;
      Table state = this.getDefaultState().withProperty(connection, fromMeta(meta));
      int extended;
      if ((meta & (-1754393731 ^ -1754393739)) > 0) {
         extended = -98618812 ^ -98618811;
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         extended = 0;
      }

      return state.withProperty(powered, Boolean.valueOf(extended != 0));
   }

   @Override
   public void addCollisionBoxes(World world, BlockPos pos, Table state, BoundingBox mask, List boxes, Entity2 entity) {
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      super.addCollisionBoxes(world, pos, state, mask, boxes, entity);
   }

   /**
    * Returns true when power reaches the block from any side except the one it faces, when pos
    * itself is powered on DOWN, or when any neighbour of the block above (other than the one below
    * it) powers it. Checking stops at the first hit; if none is found, the result is false.
    */
   private boolean hasNeighborConnection(World world, BlockPos pos, Direction facing) {
      long seed = keySeed ^ 0x950fb2b0f89c8868L ^ 0x950f8d238cae8758L;
      Direction[] directions = Direction.values();
      int count = directions.length;

      int i;
      for(i = -1826675734 ^ -1826675734; i < count; ++i) {
         Direction side = directions[i];
         if (side != facing && world.isSidePowered(pos.offset(side), side)) {
            if (assertionsDisabled) {
               throw null;
            }

            return (79916642 ^ 79916643) != 0;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      if (world.isSidePowered(pos, Direction.DOWN)) {
         return (-40649853 ^ -40649854) != 0;
      } else {
         BlockPos above = pos.up();
         Direction[] aboveDirections = Direction.values();
         count = aboveDirections.length;

         for(i = -1451197631 ^ -1451197631; i < count; ++i) {
            Direction side = aboveDirections[i];
            if (side != Direction.DOWN && world.isSidePowered(above.offset(side), side)) {
               if (assertionsDisabled) {
                  throw null;
               }

               return (-686416771 ^ -686416772) != 0;
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         return (1630738416 ^ 1630738416) != 0;
      }
   }

   /**
    * Keeps the low three bits (mask 7) and returns null for 6 and 7, so only indexes 0 to 5 reach
    * Direction.byIndex. Examples: 14 masks to 6 and gives null, while 11 masks to 3.
    */
   public static Direction fromMeta(int meta) {
      long seed = keySeed ^ 0xafc2297b74fbf9cL ^ 0xafc3a50f013c155L;
      meta &= -2107209838 ^ -2107209835;
      if (meta > (-969604228 ^ -969604231)) {
         if (assertionsDisabled) {
            throw null;
         }

         return null;
      }

      return Direction.byIndex(meta);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
      throw (T) throwable;
   }

   /**
    * Resolves the string call site in slot 0 once, caching either the site or its LinkageError,
    * then invokes the site's target with the site id and key. The first call decrypts; later calls
    * get the constant. decryptBooleanName, decryptSoundA and decryptSoundB do the same with slots
    * 2, 3 and 4.
    */
   private static String decryptEnumName(int siteId, long stackValue) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            // A link failure is cached as well, so every later call rethrows the same error
            // instead of retrying.
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(siteId, stackValue);
      } catch (Throwable throwable) {
         // pass rethrows the target's throwable as is, checked or not.
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Slot 1 caches a static handle on this class with type (Lookup, String, MethodType)CallSite,
    * the shape of bootstrapCallSite. Lookup failures are converted to a LinkageError and cached
    * the same way.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(RedstoneWire3.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every string call site: an int site id and a long key, returning String.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptBooleanName(int siteId, long stackValue) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(siteId, stackValue);
      } catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static String decryptSoundA(int siteId, long stackValue) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(siteId, stackValue);
      } catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   private static String decryptSoundB(int siteId, long stackValue) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(siteId, stackValue);
      } catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Slot 5 caches a handle of type (Lookup, MutableCallSite, String, Object[])Object, the shape
    * of bootstrapConstant; bootstrapCallSite uses it as each site's first target.
    */
   private static MethodHandle constantBootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(RedstoneWire3.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds one lazily resolved value, or the LinkageError raised while resolving it; cells
    * provides six shared slots, indexes 0 to 5.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty slot. When threads race, the first result wins,
       * and every caller gets the stored entry, not necessarily the one it built.
       */
      static CallSiteLinkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
         return cells.get(index);
      }

      /**
       * Rethrows the cached error on every call, so a failed link keeps failing the same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with args (lookup, name, type) and accepts the result only if it is
       * a CallSite whose target type equals args[2]. Any other result, or a non-Error failure,
       * becomes a BootstrapMethodError; Errors pass through unchanged.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap whose first parameter, of at least two, is Lookup. It invokes the
       * bootstrap and converts the result to the class in args[2] through an identity handle;
       * failures are reported the same way as in site.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
       * is; otherwise the error becomes IllegalAccessError, NoSuchMethodError or NoSuchFieldError
       * by its type, or IncompatibleClassChangeError for any other type, with the original cause
       * attached.
       */
      static LinkageError failure(ReflectiveOperationException error) {
         if (error.getCause() instanceof LinkageError) {
            return (LinkageError)error.getCause();
         } else {
            Object linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
               linkageError = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
               linkageError = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
               linkageError = new NoSuchFieldError(error.getMessage());
            }

            ((LinkageError)linkageError).initCause(error.getCause() == null ? error : error.getCause());
            return (LinkageError)linkageError;
         }
      }

      /**
       * Same unchecked rethrow as rethrowUnchecked, used when invoking a linked call site fails.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T) throwable;
      }
   }
}
