/*
 * Models a flat, directional signal block that must rest on a solid top and switches between two
 * block variants on scheduled ticks. Neighbor changes and placement go through hasInputSignal and
 * updateState, which schedule an update whose delay is the subclass's getSignalStrength. The tick
 * handler randomTick then swaps in the state from getRightInput or getLeftInput. The
 * conductsSignal flag, fixed per instance, picks the role: whether the block emits, whether it
 * notifies neighbors on destruction, and which swap a tick performs.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public abstract class RedstoneDiode extends CipherBlockBase {
    /**
     * True marks the emitting variant: computeSignal returns non-zero only when this is set, and
     * onDestroyed notifies neighbors only then.
     */
    protected final boolean conductsSignal;
   
   protected boolean getConductsSignal(final BlockState state) {
      return this.conductsSignal;
   }
   
   protected RedstoneDiode(final boolean conductsSignal) {
      super(Material.circuit);
      this.conductsSignal = conductsSignal;
      // The box spans the full width and depth but only 0.125 of the height, so the block is a
      // thin slab.
      this.setBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.125f, 1.0f);
   }
   
   @Override
   public void neighborChanged(final World world, final BlockPos pos, final BlockState state, final Block neighbor) {
      // When the block below loses its solid top, the diode drops itself and is removed. Neighbors
      // are notified after removal so they read the now-empty position.
      if (this.isEnabled(world, pos)) {
         this.updateState(world, pos, state);
      }
      else {
         this.dropAsItem(world, pos, state, 0);
         world.removeBlock(pos);
         for (final Direction faces : Direction.values()) {
            world.notifyNeighbors(pos.offset(faces), this);
         }
      }
   }
   
   protected boolean canSurviveOn(final Block block) {
      return block.isSignalSource();
   }
   
   protected boolean hasInputSignal(final World world, final BlockPos pos, final BlockState state) {
      return this.getMaxInputSignal(world, pos, state) > 0;
   }
   
   protected int getMaxInputSignal(final World world, final BlockPos pos, final BlockState state) {
      // Input is read from the block the facing points at. For example, if lightAt gives 4 and
      // that block is redstone wire with power 9, the result is 9; if it is not wire, the result
      // is 4. At 15 or more the wire lookup is skipped.
      final Direction facing = (Direction)state.getValue(property);
      final BlockPos inputPos = pos.offset(facing);
      final int power = world.lightAt(inputPos, facing);
      if (power >= 15) {
         return power;
      }
      final BlockState inputState = world.getBlockState(inputPos);
      return Math.max(power, (inputState.getBlock() == Blocks.redstoneWire) ? ((Integer)inputState.getValue(RedstoneWire6.power)) : 0);
   }
   
   protected int getPowerFrom(final WorldAccess access, final BlockPos pos, final Direction direction) {
      final BlockState state = access.getBlockState(pos);
      final Block block = state.getBlock();
      // Non-sources give 0. Wire reports its own power property instead of getStrongPower.
      if (!this.canSurviveOn(block)) {
         return 0;
      }
      if (block == Blocks.redstoneWire) {
         return (Integer)state.getValue(RedstoneWire6.power);
      }
      return access.getStrongPower(pos, direction);
   }
   
   @Override
   public void onPlacedBy(final World world, final BlockPos pos, final BlockState state, final LivingEntity placer, final ItemStack stack) {
      // A diode placed next to an existing input gets a 1-tick update so its variant catches up
      // with that input.
      if (this.hasInputSignal(world, pos, state)) {
         world.scheduleUpdate(pos, this, 1);
      }
   }
   
   @Override
   public void onDestroyed(final World world, final BlockPos pos, final BlockState state) {
      // Only the emitting variant notifies all neighbors, before super runs, so blocks it powered
      // can re-read their input.
      if (this.conductsSignal) {
         for (final Direction direction : Direction.values()) {
            world.notifyNeighbors(pos.offset(direction), this);
         }
      }
      super.onDestroyed(world, pos, state);
   }
   
   @Override
   public void onStateReplaced(final World world, final BlockPos pos, final BlockState state) {
      this.notifyFacing(world, pos, state);
   }
   
   protected void updateState(final World world, final BlockPos pos, final BlockState state) {
      // canPowerSide is always false in this class, so this check only matters where it is
      // overridden.
      if (!this.canPowerSide((WorldAccess)world, pos, state)) {
         final boolean hasInput = this.hasInputSignal(world, pos, state);
         // An update is scheduled only when variant and input disagree: emitting with no input, or
         // not emitting with input. The isUpdateScheduled check keeps repeated neighbor changes
         // from queuing extra ticks.
         if (((this.conductsSignal && !hasInput) || (!this.conductsSignal && hasInput)) && !world.isUpdateScheduled(pos, this)) {
            // the tick priority depends on what lies behind the diode and on its own state
            int priority = -1;
            // Priority is -3 when the block behind is a diode whose facing differs from that
            // backward direction, -2 for the emitting variant, and -1 otherwise.
            if (this.isConnectedTo(world, pos, state)) {
               priority = -3;
            }
            else if (this.conductsSignal) {
               priority = -2;
            }
            world.scheduleUpdate(pos, this, this.getSignalStrength(state), priority);
         }
      }
   }
   
   public boolean isEnabled(final World world, final BlockPos pos) {
      return World.hasSolidTop(world, pos.down());
   }
   
   protected int getOutputSignal(final BlockState state) {
      return this.getSignalStrength(state);
   }
   
   protected abstract int getSignalStrength(final BlockState p0);
   
   protected void notifyFacing(final World world, final BlockPos pos, final BlockState state) {
      final Direction facing = (Direction)state.getValue(property);
      // The block behind is notified first. Its other neighbors are then notified, excluding the
      // facing direction, which from behind points back at this diode.
      final BlockPos behind = pos.offset(facing.getOpposite());
      world.notifyBlock(behind, this);
      world.notifyNeighborsExcept(behind, this, facing);
   }
   
   @Override
   public boolean isSignalSource() {
      return true;
   }
   
   @Override
   public int getSignal(final WorldAccess access, final BlockPos pos, final BlockState state, final Direction direction) {
      return this.computeSignal(access, pos, state, direction);
   }
   
   @Override
   public int computeSignal(final WorldAccess access, final BlockPos pos, final BlockState state, final Direction direction) {
      if (!this.getConductsSignal(state)) {
         return 0;
      }
      if (state.getValue(property) == direction) {
         // Emission is a fixed 15, returned only for the direction equal to the facing.
         return this.getDelay(access, pos, state);
      }
      return 0;
   }
   
   protected int getDelay(final WorldAccess access, final BlockPos pos, final BlockState state) {
      return 15;
   }
   
   @Override
   public EnumBlockRenderType getRenderShape() {
      return EnumBlockRenderType.model;
   }
   
   @Override
   public boolean hasRandomTick() {
      return false;
   }
   
   @Override
   public void randomDisplayTick(final World world, final BlockPos pos, final BlockState state, final Random random) {
   }
   
   @Override
   public void randomTick(final World world, final BlockPos pos, final BlockState state, final Random random) {
      // An emitting diode that has lost its input becomes the getRightInput state. A non-emitting
      // one always becomes the getLeftInput state, and if no input remains, a further tick is
      // queued on that new block so it can switch back.
      if (this.canPowerSide((WorldAccess)world, pos, state)) {
         return;
      }
      final boolean hasInput = this.hasInputSignal(world, pos, state);
      if (this.conductsSignal && !hasInput) {
         world.setBlockState(pos, this.getRightInput(state), 2);
      }
      else if (!this.conductsSignal) {
         world.setBlockState(pos, this.getLeftInput(state), 2);
         if (!hasInput) {
            world.scheduleUpdate(pos, this.getLeftInput(state).getBlock(), this.getOutputSignal(state), -1);
         }
      }
   }
   
   public boolean canPowerSide(final WorldAccess access, final BlockPos pos, final BlockState state) {
      return false;
   }
   
   @Override
   public BlockState getStateForPlacement(final World world, final BlockPos pos, final Direction side, final float hitX, final float hitY, final float hitZ, final int meta, final LivingEntity placer) {
      // The facing is the opposite of the placer's facing.
      return this.getDefaultState().withProperty(RedstoneDiode.property, placer.getFacing().getOpposite());
   }
   
   @Override
   public boolean canSurvive(final World world, final BlockPos pos) {
      if (!World.hasSolidTop(world, pos.down())) {
         return false;
      }
      return super.canSurvive(world, pos);
   }
   
   @Override
   public boolean isFullCube() {
      return false;
   }
   
   public boolean isConnectedTo(final World world, final BlockPos pos, final BlockState state) {
      final Direction direction = ((Direction)state.getValue(property)).getOpposite();
      final BlockPos behind = pos.offset(direction);
      // Both the diode check and the facing comparison read the same block behind. Property access
      // there assumes that block is a diode, which the first operand guards.
      return isDiode(world.getBlockState(behind).getBlock()) && world.getBlockState(behind).getValue(property) != direction;
   }
   
   @Override
   public boolean isAssociatedBlock(final Block block) {
      return this.isSideBlock(block);
   }
   
   public boolean isSideBlock(final Block block) {
      // Comparing against both swapped states of the default state means both variants of one
      // diode family are recognized, and isDiode relies on that for the repeater and comparator
      // families.
      return block == this.getLeftInput(this.getDefaultState()).getBlock() || block == this.getRightInput(this.getDefaultState()).getBlock();
   }
   
   @Override
   public boolean canConnectTo(final WorldAccess access, final BlockPos pos, final Direction direction) {
      // Connections are refused only on the vertical axis.
      return direction.getConnectionShape() != Direction.Axis.vertical;
   }
   
   protected int getMaxSidePower(final WorldAccess access, final BlockPos pos, final BlockState state) {
      final Direction facing = (Direction)state.getValue(property);
      // The two sides are the perpendiculars of the facing, each read through getPowerFrom. For
      // example, wire of power 7 on one side and a non-source on the other gives max(7, 0) = 7.
      final Direction sideA = facing.rotateClockwise();
      final Direction sideB = facing.rotateCounterClockwise();
      return Math.max(this.getPowerFrom(access, pos.offset(sideA), sideA), this.getPowerFrom(access, pos.offset(sideB), sideB));
   }
   
   public static boolean isDiode(final Block block) {
      return Blocks.repeater.isSideBlock(block) || Blocks.comparator.isSideBlock(block);
   }
   
   protected abstract BlockState getLeftInput(final BlockState p0);
   
   protected abstract BlockState getRightInput(final BlockState p0);
   
   private static final long key;

static {
         key = Bootstrap3.create(0xAF8F9089d173a52L^0x72ca1bff51019fe2L, 0xb97a997e8a83d2ddL^0x128fa13443ccf875L, MethodHandles.lookup().lookupClass()).scale(0x871b6f155c9be52cL^0x871ba1cd630b190eL);
   }
   
    public static boolean assertionsDisabled;
}
