/*
 * Models a redstone-wire block whose state holds a power level and four side-connection values.
 * Placement, removal and neighbour changes run updateSurroundingWires, which calls propagatePower
 * to recompute the power, write the new state and collect positions that are then notified.
 * getActualState derives the side shapes through getSide when the state is read, while
 * getWeakPower and getStrongPower report output power from the stored level and the horizontal
 * connections. The wiresGivePower flag is shared by these paths and is switched off only while
 * propagatePower reads the power arriving from elsewhere. The static initializer builds the
 * property objects from a decrypted string table before any instance exists.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.security.Key;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneWire6 extends Block {
   private static final long keySeed = Bootstrap3.create(0x25c8edad3972d430L ^ 0xa040e720576da1beL, 0xab7f9a5103dbb2dL ^ 0x3d6e7f7543da8d4bL, MethodHandles.lookup().lookupClass()).scale(0x14cdaa44b71bb79dL ^ 0x14cd904b2bd123dfL);
   public static final CustomType northSide;
   public static final CustomType eastSide;
   public static final CustomType southSide;
   public static final CustomType westSide;
   public static final IntegerProperty power;
   /**
    * While this flag is false, isSignalSource, getWeakPower and getStrongPower all report no
    * power; propagatePower clears it for a single reading and then sets it again.
    */
   private boolean wiresGivePower = (int)((long)-1493652921 ^ -1493652922) != 0;
   /**
    * Positions gathered by propagatePower; updateSurroundingWires copies and clears this set, then
    * notifies every position in the copy.
    */
   private final Set blocksToUpdate = Sets.newHashSet();
   public static boolean assertionsDisabled;

   public RedstoneWire6() {
      super(Material.CIRCUITS);
      // Every side starts as NONE and the power starts at zero, since a value XORed with itself is
      // zero.
      this.setDefaultState(this.stateDefinition.getBaseState().with(northSide, RedstoneSide.NONE).with(eastSide, RedstoneSide.NONE).with(southSide, RedstoneSide.NONE).with(westSide, RedstoneSide.NONE).with(power, Integer.valueOf((int)((long)-1553902432 ^ -1553902432))));
      // The box covers the whole block area but only one sixteenth of its height, matching a flat
      // layer of dust.
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.0625F, 1.0F);
   }

   @Override
   public Item getFluidStateOnTick(BlockState state, Random random, int fortune) {
      return Items.REDSTONE_DUST;
   }

   /**
    * Chooses how the wire looks toward one horizontal neighbour, with the first rule that matches
    * winning: SIDE if the neighbour itself connects from this direction, SIDE if the neighbour is
    * not a normal cube and the block below it connects to anything, otherwise the UP or NONE
    * choice below.
    */
   private RedstoneSide getSide(WorldAccess world, BlockPos pos, Direction direction) {
      long key = keySeed ^ (0x6a36a0d564fe49edL ^ 0x6a36bd0bbcc6addeL);
      BlockPos neighbor = pos.offsetByDirection(direction);
      Block neighborBlock = world.getInventory(pos.offsetByDirection(direction)).getBlock();
      if (canConnectTo(world.getInventory(neighbor), direction)) {
         return RedstoneSide.SIDE;
      } else if (!neighborBlock.isNormalCube() && canConnectToAny(world.getInventory(neighbor.stepDown()))) {
         return RedstoneSide.SIDE;
      } else {
         // Climbs the neighbouring block only when nothing covers this wire
         Block above = world.getInventory(pos.stepY()).getBlock();
         return !above.isNormalCube() && neighborBlock.isNormalCube() && canConnectToAny(world.getInventory(neighbor.stepY()))
            ? RedstoneSide.UP
            : RedstoneSide.NONE;
      }
   }

   /**
    * Recomputes this wire's power from the wire at source, the power arriving at pos and the
    * surrounding wires. When the level changes, it stores the new state and records pos and each
    * neighbour in blocksToUpdate.
    */
   private BlockState propagatePower(World world, BlockPos pos, BlockPos source, BlockState state) {
      long key = keySeed ^ (0x4a38f86e87563913L ^ 0x4a38d8ac07b4c724L);
      BlockState originalState = state;
      Flags.nextToken();
      int oldPower = (Integer)state.getValue(power);
      // Starts from the source wire's level, or zero if source is not this block, because the
      // current value passed in is zero.
      int newPower = this.getMaxPowerFrom(world, source, (int)((long)1980596795 ^ 1980596795));
      // The flag goes off before world.getPowerAt and back on after it, so any query that reaches
      // this block's power methods during the reading sees no wire power and receivedPower holds
      // only outside power.
      this.wiresGivePower = (int)((long)-457088735 ^ -457088735) != 0;
      int receivedPower = world.getPowerAt(pos);
      this.wiresGivePower = (int)((long)-1326127960 ^ -1326127959) != 0;
      // Outside power overrides the wire value only when it beats the source level by the step
      // constant; otherwise the neighbour scan below decides.
      if (receivedPower > 0 && receivedPower > newPower - (int)((long)1443375005 ^ 1443375004)) {
         newPower = receivedPower;
      }

      int neighborPower = (int)((long)1826977852 ^ 1826977852);

      for (Iterator iterator = Direction.Plane.HORIZONTAL.iterator(); iterator.hasNext(); ) {
         BlockPos neighbor = pos.offsetByDirection((Direction)iterator.next());
         // Only x and z are compared, so a neighbour straight above or below the source column
         // still counts as the source and is skipped.
         boolean notSource = neighbor.getX() != source.getX() || neighbor.getZ() != source.getZ();
         if (notSource) {
            neighborPower = this.getMaxPowerFrom(world, neighbor, neighborPower);
         }

         // Wires one block up are counted only through a transparent neighbour while the block
         // above pos is not transparent. Wires one block down are counted only through an opaque
         // neighbour. Both checks skip the source column and compare heights against the source.
         if (world.getBlockState(neighbor).getBlock().isTransparent() && !world.getBlockState(pos.stepY()).getBlock().isTransparent()) {
            if (notSource && pos.getY() >= source.getY()) {
               neighborPower = this.getMaxPowerFrom(world, neighbor.stepY(), neighborPower);
            }
         } else if (!world.getBlockState(neighbor).getBlock().isTransparent() && notSource && pos.getY() <= source.getY()) {
            neighborPower = this.getMaxPowerFrom(world, neighbor.stepDown(), neighborPower);
         }
      }

      // Power falls off with distance. The strongest neighbouring wire sets the level less one
      // step; otherwise an already positive level drops by one, and a zero level stays zero. For
      // example, a neighbouring wire at 9 beside a current level of 4 takes the first branch.
      if (neighborPower > newPower) {
         newPower = neighborPower - (int)((long)700877818 ^ 700877819);
      } else if (newPower > 0) {
         newPower--;
      } else {
         newPower = (int)((long)-528717160 ^ -528717160);
      }

      // Checked again after the decay, so a strong outside source still wins over the value that
      // wires feed in.
      if (receivedPower > newPower - (int)((long)-1159321844 ^ -1159321843)) {
         newPower = receivedPower;
      }

      if (oldPower != newPower) {
         state = state.with(power, Integer.valueOf(newPower));
         // The world is written only if the block there is still the state this call started with;
         // if another change got in first, the new state is only returned.
         if (world.getBlockState(pos) == originalState) {
            world.setBlockState(pos, state, (int)((long)-1694280927 ^ -1694280925));
         }

         this.blocksToUpdate.add(pos);
         Direction[] directions = Direction.values();
         int count = directions.length;

         for (int index = (int)((long)-1523064821 ^ -1523064821); index < count; index++) {
            Direction direction = directions[index];
            this.blocksToUpdate.add(pos.offsetByDirection(direction));
         }
      }

      return state;
   }

   /**
    * Runs propagatePower with pos as its own source, then notifies the collected positions. The
    * set is copied and cleared before the loop, so notifications that start another propagation
    * and add to blocksToUpdate do not change the list being iterated.
    */
   private BlockState updateSurroundingWires(World world, BlockPos pos, BlockState state) {
      long key = keySeed ^ (0x85c40511b4e64ff9L ^ 0x85c41a39f8ac8f59L);
      BlockState result = this.propagatePower(world, pos, pos, state);
      ArrayList pending = Lists.newArrayList(this.blocksToUpdate);
      this.blocksToUpdate.clear();

      for (BlockPos target : (ArrayList<BlockPos>)pending) {
         world.notifyBlock(target, this);
      }

      return result;
   }

   /**
    * Does nothing unless the block at pos is this wire. Otherwise it notifies pos and then each
    * neighbour of pos.
    */
   private void notifyNeighbors(World world, BlockPos pos) {
      long key = keySeed ^ (0xc8087e7992b9ec1fL ^ 0xc8080cc49f87daabL);
      if (world.getBlockState(pos).getBlock() == this) {
         world.notifyBlock(pos, this);
         Direction[] directions = Direction.values();
         int count = directions.length;
         int index = (int)((long)1488316200 ^ 1488316200);

         while (index < count) {
            Direction direction = directions[index];
            world.notifyBlock(pos.offsetByDirection(direction), this);
            index++;
            if (assertionsDisabled) {
               throw null;
            }
         }
      }
   }

   /**
    * On the server side, this first notifies each direct neighbour, then recomputes power, then
    * lets the horizontal wires and the wires one level up or down around them wake their own
    * neighbours, so connected runs pick up the new wire.
    */
   @Override
   public void onPlace(World world, BlockPos pos, BlockState state) {
      long key = keySeed ^ (0x68e9932b5264ef06L ^ 0x68e9c1067aa03855L);
      super.onPlace(world, pos, state);
      if (!world.isRemote) {
         Direction[] directions = Direction.values();
         int count = directions.length;

         for (int index = (int)((long)-1207303447 ^ -1207303447); index < count; index++) {
            Direction direction = directions[index];
            world.notifyBlock(pos.offsetByDirection(direction), this);
         }

         this.updateSurroundingWires(world, pos, state);

         for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
            this.notifyNeighbors(world, pos.offsetByDirection(direction));
         }

         for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.offsetByDirection(direction);
            // A transparent neighbour lets a wire on top of it connect upward, and an opaque one
            // leads to a wire below it, which mirrors the height checks in propagatePower.
            if (world.getBlockState(neighbor).getBlock().isTransparent()) {
               this.notifyNeighbors(world, neighbor.stepY());
            } else {
               this.notifyNeighbors(world, neighbor.stepDown());
            }
         }
      }
   }

   /**
    * Same order as onPlace, except that neighbours are notified after recomputing power and
    * through Direction.Plane.ALL rather than Direction.values().
    */
   @Override
   public void onStateReplaced(World world, BlockPos pos, BlockState state) {
      long key = keySeed ^ (0x90bcfc2b261fe563L ^ 0x90bce0e92fcca50fL);
      if (!world.isRemote) {
         this.updateSurroundingWires(world, pos, state);

         for (Direction direction : (Iterable<Direction>)Direction.Plane.ALL) {
            world.notifyBlock(pos.offsetByDirection(direction), this);
         }

         for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
            this.notifyNeighbors(world, pos.offsetByDirection(direction));
         }

         for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.offsetByDirection(direction);
            if (world.getBlockState(neighbor).getBlock().isTransparent()) {
               this.notifyNeighbors(world, neighbor.stepY());
            } else {
               this.notifyNeighbors(world, neighbor.stepDown());
            }
         }
      }
   }

   @Override
   public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighborBlock) {
      long key = keySeed ^ (0x7b747edfe63fd577L ^ 0x7b74288211650885L);
      if (!world.isRemote) {
         // A wire that has lost its support drops its items and is removed, with no recomputation;
         // otherwise power is recomputed from the changed neighbourhood.
         if (this.canSurvive(world, pos)) {
            this.updateSurroundingWires(world, pos, state);
         } else {
            this.dropItems(world, pos, state, (int)((long)1898161427 ^ 1898161427));
            world.removeBlock(pos);
         }
      }
   }

   /**
    * Returns the larger of current and the power at pos when pos holds this wire, and returns
    * current unchanged otherwise. For example, current 5 with a wire at 9 gives 9, and with a
    * non-wire block it gives 5.
    */
   private int getMaxPowerFrom(World world, BlockPos pos, int current) {
      long key = keySeed ^ (0xe6376a610e4bca88L ^ 0xe63757d272d17dcdL);
      if (world.getBlockState(pos).getBlock() != this) {
         return current;
      } else {
         int level = (Integer)world.getBlockState(pos).getValue(power);
         return level > current ? level : current;
      }
   }

   @Override
   public EnumBlockRenderType getRenderShape() {
      return EnumBlockRenderType.MODEL;
   }

   @Override
   public BlockState getActualState(BlockState state, WorldAccess world, BlockPos pos) {
      return state.with(westSide, this.getSide(world, pos, Direction.WEST))
         .with(eastSide, this.getSide(world, pos, Direction.EAST))
         .with(northSide, this.getSide(world, pos, Direction.NORTH))
         .with(southSide, this.getSide(world, pos, Direction.SOUTH));
   }

   @Override
   public boolean hasDynamicShape() {
      return (int)((long)465431914 ^ 465431914) != 0;
   }

   @Override
   protected StateCombinations createStateDefinition() {
      return new StateCombinations(this, northSide, eastSide, southSide, westSide, power);
   }

   @Override
   public boolean hasTileEntity() {
      return (int)((long)-382002965 ^ -382002965) != 0;
   }

   @Override
   public BoundingBox newBlockEntity(World world, BlockPos pos, BlockState state) {
      return null;
   }

   @Override
   public int getPowerLevel(BlockState state) {
      return (Integer)state.getValue(power);
   }

   /**
    * Turns a power level into a packed colour: red rises linearly with the ratio, while green and
    * blue rise with its square and are cut at zero. At level 15 the ratio is 1, so red is 1.0,
    * green is 0.2 and blue is 0, giving bytes 255, 51 and 0 before they are clamped and shifted
    * into place above one another. Level 0 forces red to 0.3.
    */
   private int powerColor(int level) {
      long key = keySeed ^ (0xb14553afec4ee718L ^ 0xb145738b4bff627cL);
      float ratio = level / 15.0F;
      float red = ratio * 0.6F + 0.4F;
      if (level == 0) {
         red = 0.3F;
      }

      float green = ratio * ratio * 0.7F - 0.5F;
      float blue = ratio * ratio * 0.6F - 0.7F;
      if (green < 0.0F) {
         green = 0.0F;
      }

      if (blue < 0.0F) {
         blue = 0.0F;
      }

      int redByte = MathHelper.clamp((int)(red * 255.0F), (int)((long)1036463017 ^ 1036463017), (int)((long)-1641005226 ^ -1641005143));
      int greenByte = MathHelper.clamp((int)(green * 255.0F), (int)((long)1660987120 ^ 1660987120), (int)((long)-249893436 ^ -249893573));
      int blueByte = MathHelper.clamp((int)(blue * 255.0F), (int)((long)1157906911 ^ 1157906911), (int)((long)-1945246051 ^ -1945246110));
      return (int)((long)-711234950 ^ 714828410)
         | redByte << (int)((long)-525212368 ^ -525212384)
         | greenByte << (int)((long)1948792188 ^ 1948792180)
         | blueByte;
   }

   @Override
   public boolean isSignalSource() {
      return this.wiresGivePower;
   }

   /**
    * Uses the power colour only when the block at pos is this wire; any other block falls back to
    * the parent colour.
    */
   @Override
   public int getMapColor(WorldAccess world, BlockPos pos, int tintIndex) {
      long key = keySeed ^ (0x85ef1716dcbe2c25L ^ 0x85ef6b2bfe954b1fL);
      BlockState state = world.getInventory(pos);
      return state.getBlock() != this ? super.getMapColor(world, pos, tintIndex) : this.powerColor((Integer)state.getValue(power));
   }

   @Override
   public boolean canSurvive(World world, BlockPos pos) {
      // The wire stays only on a block with a solid top or on Blocks.SOLID_SUPPORT.
      return World.hasSolidTop(world, pos.stepDown()) || world.getBlockState(pos.stepDown()).getBlock() == Blocks.SOLID_SUPPORT;
   }

   /**
    * Decides whether the wire points toward a horizontal neighbour, with the first match winning:
    * a connectable block one step up reached over a transparent neighbour when the block above the
    * wire is not transparent, a neighbour that connects directly, a repeater facing this
    * direction, or a connectable block one step down beside an opaque neighbour.
    */
   private boolean shouldConnectTo(WorldAccess world, BlockPos pos, Direction direction) {
      long key = keySeed ^ (0x358af5c46c7c4de2L ^ 0x358aa8b25867401bL);
      BlockPos neighbor = pos.offsetByDirection(direction);
      BlockState neighborState = world.getInventory(neighbor);
      Block neighborBlock = neighborState.getBlock();
      boolean neighborTransparent = neighborBlock.isTransparent();
      boolean aboveTransparent = world.getInventory(pos.stepY()).getBlock().isTransparent();
      if (!aboveTransparent && neighborTransparent && canConnectAt(world, neighbor.stepY())) {
         return (int)((long)-409579814 ^ -409579813) != 0;
      } else if (canConnectTo(neighborState, direction)) {
         return (int)((long)89021466 ^ 89021467) != 0;
      } else if (neighborBlock == Blocks.REPEATER && neighborState.getValue(CipherBlockBase.FACING) == direction) {
         return (int)((long)1871556437 ^ 1871556436) != 0;
      } else {
         return !neighborTransparent && canConnectAt(world, neighbor.stepDown())
            ? (int)((long)-385945279 ^ -385945280) != 0
            : (int)((long)-1099525424 ^ -1099525424) != 0;
      }
   }

   @Override
   public int getStrongPower(WorldAccess world, BlockPos pos, BlockState state, Direction side) {
      long key = keySeed ^ (0xb50400054056c22eL ^ 0xb50477929bab99d0L);
      // Gives nothing while the flag is off and otherwise returns the weak power, so strong and
      // weak output share the same rules.
      if (!this.wiresGivePower) {
         return (int)((long)-811462798 ^ -811462798);
      }

      return this.getWeakPower(world, pos, state, side);
   }

   @Override
   public int getWeakPower(WorldAccess world, BlockPos pos, BlockState state, Direction side) {
      long key = keySeed ^ (0x2573b83848c99e48L ^ 0x2573ae4d948d5f76L);
      if (!this.wiresGivePower) {
         return (int)((long)-1085756011 ^ -1085756011);
      }

      int level = (Integer)state.getValue(power);
      if (level == 0) {
         return (int)((long)-1446806143 ^ -1446806143);
      }

      // The top face always receives the full level, whatever the connections are.
      if (side == Direction.UP) {
         return level;
      }

      EnumSet<Direction> connected = EnumSet.noneOf(Direction.class);

      for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
         if (this.shouldConnectTo(world, pos, direction)) {
            connected.add(direction);
         }
      }

      // A wire with no horizontal connections is a dot, and it powers every horizontal side at
      // full level.
      if (side.getAxis().isHorizontal() && connected.isEmpty()) {
         return level;
      }

      // Only a straight run of wire powers the side it points at
      if (!connected.contains(side)
         || connected.contains(side.rotateCounterClockwise())
         || connected.contains(side.rotateClockwise())) {
         return (int)((long)-86161444 ^ -86161444);
      }

      return level;
   }

   @Override
   public BlockState stateForPower(int level) {
      return this.getDefaultState().with(power, Integer.valueOf(level));
   }

   @Override
   public void animateTick(World world, BlockPos pos, BlockState state, Random random) {
      // Spawns one particle per call, only while the wire is powered, placed within 0.1 of the
      // block centre horizontally and just above the dust. It uses the powerColor formula, so
      // level 15 gives red 1.0, green 0.2 and blue 0.
      long key = keySeed ^ (0x5b977e24ee2c2837L ^ 0x5b973ef3fb64e9d5L);
      int level = (Integer)state.getValue(power);
      if (level != 0) {
         double x = pos.getX() + 0.5 + (random.nextFloat() - 0.5) * 0.2;
         double y = pos.getY() + 0.0625F;
         double z = pos.getZ() + 0.5 + (random.nextFloat() - 0.5) * 0.2;
         float ratio = level / 15.0F;
         float red = ratio * 0.6F + 0.4F;
         float green = Math.max(0.0F, ratio * ratio * 0.7F - 0.5F);
         float blue = Math.max(0.0F, ratio * ratio * 0.6F - 0.7F);
         world.spawnParticle(ParticleType.REDSTONE, x, y, z, red, green, blue, new int[(int)((long)1935350619 ^ 1935350619)]);
      }
   }

   @Override
   public Item getFluidState(World world, BlockPos pos) {
      return Items.REDSTONE_DUST;
   }

   /**
    * Returns true for Blocks.NO_CONNECT, and true for Blocks.CONNECTABLE only when its FACING lies
    * along side or opposite it. Any other block needs to be a signal source and a non-null side,
    * so canConnectToAny with its null side rejects plain signal sources.
    */
   protected static boolean canConnectTo(BlockState state, Direction side) {
      long key = keySeed ^ (0xf12aca2c4b4810fL ^ 0xf12c36bd99b75dfL);
      Block block = state.getBlock();

      // Breaking out of alwaysConnects jumps to the last return; breaking out of facingCheck jumps
      // to the facing test.
      alwaysConnects: {
         facingCheck: {
            try {
               if (block == Blocks.NO_CONNECT) {
                  break alwaysConnects;
               }

               if (Blocks.CONNECTABLE.isAssociatedBlock(block)) {
                  break facingCheck;
               }

               if (!block.isSignalSource() || side == null) {
                  return (int)((long)-600061338 ^ -600061338) != 0;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }

            return (int)((long)1466384709 ^ 1466384708) != 0;
         }

         Direction facing;
         try {
            facing = (Direction)state.getValue(SmokeEmitterBlock.FACING);
            if (facing == side || facing.getOpposite() == side) {
               return (int)((long)-732701348 ^ -732701347) != 0;
            }
         } catch (PayloadException e) {
            throw wrapException(e);
         }

         return (int)((long)1113757161 ^ 1113757161) != 0;
      }

      return (int)((long)653452626 ^ 653452627) != 0;
   }

   protected static boolean canConnectAt(WorldAccess world, BlockPos pos) {
      return canConnectToAny(world.getInventory(pos));
   }

   protected static boolean canConnectToAny(BlockState state) {
      return canConnectTo(state, null);
   }

   // Decodes modified UTF-8 bytes
   private static String bytesToString(byte[] bytes) {
      int count = (int)((long)-2113171117 ^ -2113171117);
      int length;
      // The char array is sized to the byte count, which is an upper bound since each char takes
      // at least one byte; only the first count entries are used.
      char[] chars = new char[length = bytes.length];

      for (int pos = (int)((long)100509582 ^ 100509582); pos < length; pos++) {
         // The mask turns the signed byte into an unsigned value, and that value picks one-, two-
         // or three-byte decoding from the lead bits.
         int current = (int)((long)-499189740 ^ -499189525) & bytes[pos];
         if (current < (int)((long)-1282842128 ^ -1282842320)) {
            chars[count++] = (char)current;
         } else if (current < (int)((long)1185180950 ^ 1185181174)) {
            char high = (char)((char)(current & (int)((long)-1071260624 ^ -1071260625)) << (int)((long)2133044664 ^ 2133044670));
            // Continuation bytes are read with ++pos, so the loop skips past them. A three-byte
            // lead is decoded only while enough bytes remain after it, and is otherwise dropped.
            chars[count++] = (char)(high | (char)(bytes[++pos] & (int)((long)-844636449 ^ -844636448)));
         } else if (pos < length - (int)((long)1626349462 ^ 1626349460)) {
            char high = (char)((char)(current & (int)((long)1734535893 ^ 1734535898)) << (int)((long)919823526 ^ 919823530));
            char middle = (char)(high | (char)(bytes[++pos] & (int)((long)-1132541643 ^ -1132541686)) << (int)((long)-656445419 ^ -656445421));
            chars[count++] = (char)(middle | (char)(bytes[++pos] & (int)((long)1929247775 ^ 1929247776)));
         }
      }

      return new String(chars, (int)((long)-870168932 ^ -870168932), count);
   }

   static {
      try {
         // Decrypts the string table used for the property definitions
         long key = keySeed ^ (0x12ae209b6896319dL ^ 0x12ae53ef87e847d9L);
         Cipher decryptCipher;
         // Builds a DES key from keySeed mixed with a constant, one byte from each shift, and an
         // all-zero IV, then reads the encoded text as chunks, each one prefixed by a char that
         // gives its length.
         Cipher cipher = decryptCipher = Cipher.getInstance("");
         int mode = (int)((long)-498046081 ^ -498046083);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-717411325 ^ -717411317)];
         keyBytes[(int)((long)-23221056 ^ -23221056)] = (byte)((int)(key >>> (int)((long)-1430265180 ^ -1430265188)));

         for (int i = (int)((long)579211445 ^ 579211444); i < (int)((long)1518031695 ^ 1518031687); i++) {
            keyBytes[i] = (byte)((int)(key << i * (int)((long)181731050 ^ 181731042) >>> (int)((long)1466999803 ^ 1466999747)));
         }

         Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
         IvParameterSpec iv = new IvParameterSpec(new byte[(int)((long)-975622777 ^ -975622769)]);
         cipher.init(mode, secretKey, iv);
         String[] decoded = new String[(int)((long)-674336018 ^ -674336021)];
         int count = (int)((long)-372065115 ^ -372065115);
         String encoded = "";
         int length = "".length();
         int chunkLength = (int)((long)-1794562551 ^ -1794562559);
         int index = (int)((long)2021628192 ^ -2021628193);

         chunks:
         while (true) {
            index++;
            String chunk = encoded.substring(index, index + chunkLength);
            int pass = (int)((long)2144069522 ^ -2144069523);

            while (true) {
               // Each chunk is decrypted, decoded by bytesToString and interned into decoded. When
               // the last chunk is read, the five properties are created from fixed indices of
               // that table.
               String text = bytesToString(decryptCipher.doFinal(chunk.getBytes(""))).intern();
               switch (pass) {
                  case 0:
                     decoded[count++] = text;
                     if ((index += chunkLength) < length) {
                        chunkLength = encoded.charAt(index);
                        break;
                     }

                     northSide = CustomType.of(decoded[(int)((long)-26433521 ^ -26433525)], RedstoneSide.class);
                     eastSide = CustomType.of(decoded[(int)((long)-1308979878 ^ -1308979878)], RedstoneSide.class);
                     southSide = CustomType.of(decoded[(int)((long)-1488730786 ^ -1488730787)], RedstoneSide.class);
                     westSide = CustomType.of(decoded[(int)((long)-118590350 ^ -118590349)], RedstoneSide.class);
                     power = IntegerProperty.of(
                        decoded[(int)((long)-1393891758 ^ -1393891760)],
                        (int)((long)-1292305362 ^ -1292305362),
                        (int)((long)-1855244240 ^ -1855244225)
                     );
                     break chunks;
                  default:
                     decoded[count++] = text;
                     if ((index += chunkLength) < length) {
                        chunkLength = encoded.charAt(index);
                        continue chunks;
                     }

                     encoded = "";
                     length = "".length();
                     chunkLength = (int)((long)351801896 ^ 351801888);
                     index = (int)((long)-1681975151 ^ 1681975150);
               }

               index++;
               chunk = encoded.substring(index, index + chunkLength);
               pass = (int)((long)120445946 ^ 120445946);
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * The cast to the type variable is erased at compile time, so a checked Throwable leaves
    * unchanged without being declared. The RuntimeException return type lets callers write throw
    * in front of the call.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Returns the exception it is given, so the catch blocks in canConnectTo rethrow the original
    * PayloadException.
    */
   private static PayloadException wrapException(PayloadException exception) {
      return exception;
   }
}
