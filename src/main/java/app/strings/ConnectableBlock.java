/*
 * Implements a powered, inventory-holding block that acts on a rising redstone edge. When
 * neighborChanged sees power arrive while POWERED is false, it sets the flag and schedules a tick
 * after tickDelay. The server-side tick picks a slot from the block's TileEntityInventory and
 * looks up an ItemInteractor for that stack in behaviorRegistry. It then applies the interactor
 * and writes the resulting stack back. Block state pairs a facing (POWER) with the POWERED flag.
 * These pack into metadata as the facing index in bits 0–2 and POWERED in bit 3.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConnectableBlock extends PlantBlockBase {
   public static final EnumProperty POWER;
   public static final BooleanProperty POWERED;
   public static final FallbackMap behaviorRegistry;
   protected Random random;
   /**
    * Derived once at class load, and read by the static block below to build the 8-byte cipher
    * key.
    */
   private static final long key = Bootstrap3.create(0x1a9168bdaa755033L ^ 0x412c5452566b4e97L, 0x1d3373caa72ef990L ^ 0x88e8641eba572ef5L, MethodHandles.lookup().lookupClass()).scale(0x5cf2711dc30f4bc0L ^ 0x5cf242e4667540bfL);

   static {
      try {
         // Property names are stored DES-encrypted and decrypted on class load
         long keyBits = key ^ (0x3b822b754add3028L ^ 0x3b8242ac6c0501c3L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs keyBits big-endian: byte 0 is the top 8 bits, and each loop step shifts byte i to
         // the top before taking it, so index 1 yields bits 55..48.
         keyBytes[0] = (byte) (keyBits >>> 56);
         int index = 1;

         while (index < 8) {
            keyBytes[index] = (byte) (keyBits << index * 8 >>> 56);
            ++index;
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] names = new String[2];
         int count = 0;
         String packed = "";
         int length = packed.length();
         int chunkLength = 8;
         // Starts at -1 because the loop pre-increments, so the first chunk begins at 0 with a
         // fixed length of 8. Each later chunk is preceded by one length char, which the next
         // pre-increment skips.
         int offset = -1;

         while (true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // Each decrypted chunk fills the next slot of names, which is sized for exactly the
            // two property names used below.
            names[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            offset += chunkLength;
            if (offset >= length) {
               break;
            }

            // each further chunk is prefixed by its length
            chunkLength = packed.charAt(offset);
         }

         POWER = EnumProperty.create(names[0]);
         POWERED = BooleanProperty.create(names[1]);
         // The registry is built with a fresh ItemAction as its fallback value; lookupRule reads
         // from it.
         behaviorRegistry = new FallbackMap(new ItemAction());
      } catch (Throwable thrown) {
         // Rethrows the original throwable unchanged; the throw keyword lets the compiler see that
         // this path never completes, so the static final fields count as assigned.
         throw sneakyThrow(thrown);
      }
   }

   protected ConnectableBlock() {
      super(Material.STONE);
      this.random = new Random();
      // New blocks start facing POSITIVE_X and unpowered; POWERED must start false for
      // neighborChanged to detect the first rising edge.
      this.setDefaultState(this.blockStates.getBase().with(POWER, Direction.POSITIVE_X).with(POWERED, Boolean.valueOf(false)));
      this.setCategory(Category4.REDSTONE);
   }

   @Override
   protected StateCombinations createBlockState() {
      Property3[] properties = new Property3[2];
      properties[0] = POWER;
      properties[1] = POWERED;
      // Both POWER and POWERED must be registered here, or the with(...) calls on them elsewhere
      // would have no matching property.
      return new StateCombinations(this, properties);
   }

   @Override
   public int renderType() {
      return 3;
   }

   @Override
   public Table getActualState(Table state) {
      return this.getDefaultState().with(POWER, Direction.NEGATIVE_X);
   }

   @Override
   public Table getStateFromMeta(int meta) {
      Table state = this.getDefaultState().with(POWER, facingFromMeta(meta));
      // Example: meta 13 (0b1101) gives facing index 5 from the low three bits and POWERED true
      // from bit 8.
      return state.with(POWERED, Boolean.valueOf((meta & 8) > 0));
   }

   @Override
   public int getStateMeta(Table state) {
      // Inverse of getStateFromMeta: a facing of index 3 that is powered encodes as 3 | 8 = 11.
      int meta = ((Direction) state.getValue(POWER)).getIndex();
      if ((Boolean) state.getValue(POWERED)) {
         meta |= 8;
      }

      return meta;
   }

   @Override
   public boolean hasRedstoneSignal() {
      return true;
   }

   @Override
   public int tickDelay(World world) {
      return 4;
   }

   @Override
   public int getRedstoneSignal(World world, BlockPos pos) {
      // Output strength comes only from the tile entity at pos, through
      // Container.redstoneSignalOf.
      return Container.redstoneSignalOf(world.getTileEntity(pos));
   }

   @Override
   public void onBlockAdded(World world, BlockPos pos, Table state) {
      super.onBlockAdded(world, pos, state);
      // Reorients the block once it is in the world, after the superclass has handled the
      // addition.
      this.updateNeighborState(world, pos, state);
   }

   @Override
   public void onPlaced(World world, BlockPos pos, Table state) {
      // The inventory is read and emptied before super.onPlaced runs, and neighbors are told of
      // the change.
      TileEntity blockEntity = world.getTileEntity(pos);
      if (blockEntity instanceof TileEntityInventory) {
         PanelLogic.dropInventory(world, pos, (TileEntityInventory) blockEntity);
         world.notifyNeighbors(pos, this);
      }

      super.onPlaced(world, pos, state);
   }

   // Turns the block away from a powered neighbor when the opposite side is free
   private void updateNeighborState(World world, BlockPos pos, Table state) {
      // Only the server updates state; clients get the result through setBlockState.
      if (!world.isRemote) {
         Direction facing = (Direction) state.getValue(POWER);
         boolean positiveXPowered = world.getBlockState(pos.stepX()).getBlock().isPowered();
         boolean negativeXPowered = world.getBlockState(pos.stepNegativeX()).getBlock().isPowered();
         // Example: facing POSITIVE_X with a powered block on +X and none on -X turns it to
         // NEGATIVE_X. The Z pair is checked only when neither X rule fires.
         if (facing == Direction.POSITIVE_X && positiveXPowered && !negativeXPowered) {
            facing = Direction.NEGATIVE_X;
         } else if (facing == Direction.NEGATIVE_X && negativeXPowered && !positiveXPowered) {
            facing = Direction.POSITIVE_X;
         } else {
            boolean negativeZPowered = world.getBlockState(pos.stepNegativeZ()).getBlock().isPowered();
            boolean positiveZPowered = world.getBlockState(pos.south()).getBlock().isPowered();
            if (facing == Direction.NEGATIVE_Z && negativeZPowered && !positiveZPowered) {
               facing = Direction.POSITIVE_Z;
            } else if (facing == Direction.POSITIVE_Z && positiveZPowered && !negativeZPowered) {
               facing = Direction.NEGATIVE_Z;
            }
         }

         // Writes with flag 2 and also clears POWERED, even when the facing did not change.
         world.setBlockState(pos, state.with(POWER, facing).with(POWERED, Boolean.valueOf(false)), 2);
      }
   }

   @Override
   public void onScheduledTick(World world, BlockPos pos, Table state, Random rand) {
      if (world.isRemote) {
         return;
      }

      this.updateWireState(world, pos);
   }

   protected void updateWireState(World world, BlockPos pos) {
      BlockPosContext context = new BlockPosContext(world, pos);
      TileEntityInventory inventory = (TileEntityInventory) context.getHand();
      if (inventory != null) {
         // A negative slot means no slot was chosen; event 1001 is played and nothing else
         // happens.
         int slot = inventory.pickRandomFreeSlot();
         if (slot < 0) {
            world.playEvent(1001, pos, 0);
            return;
         }

         ItemStack stack = inventory.getStack(slot);
         ItemInteractor action = this.lookupRule(stack);
         if (action != ItemAction.NOOP) {
            ItemStack result = action.apply(context, stack);
            // A result with count 0 is stored as null, so the slot is emptied rather than left
            // with an empty stack.
            inventory.setStack(slot, result.count == 0 ? null : result);
         }
      }
   }

   protected ItemInteractor lookupRule(ItemStack stack) {
      // A null stack is looked up with a null key, leaving the answer to the FallbackMap.
      return (ItemInteractor) behaviorRegistry.get(stack == null ? null : stack.getItem());
   }

   @Override
   public void neighborChanged(World world, BlockPos pos, Table state, Block neighbor) {
      // Power at pos or at pos.stepY() both count as input.
      boolean powered = world.isBlockPowered(pos) || world.isBlockPowered(pos.stepY());
      boolean triggered = (Boolean) state.getValue(POWERED);
      // Acts only on edges: a rising edge schedules one tick and sets POWERED, a falling edge only
      // clears it. Steady power therefore fires once, not every update.
      if (powered && !triggered) {
         world.scheduleUpdate(pos, this, this.tickDelay(world));
         world.setBlockState(pos, state.with(POWERED, Boolean.valueOf(true)), 4);
      } else if (!powered && triggered) {
         world.setBlockState(pos, state.with(POWERED, Boolean.valueOf(false)), 4);
      }
   }

   @Override
   public Table getPlacementState(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
      // Facing comes from RedstoneWire3.computeConnection for the placer, and placement always
      // starts unpowered.
      return this.getDefaultState().with(POWER, RedstoneWire3.computeConnection(world, pos, placer)).with(POWERED, Boolean.valueOf(false));
   }

   @Override
   public void onPlacedByEntity(World world, BlockPos pos, Table state, LivingEntity placer, ItemStack stack) {
      // Recomputes the facing from the placer and stores it with flag 2. A custom item name is
      // then copied onto the inventory tile entity when one exists.
      world.setBlockState(pos, state.with(POWER, RedstoneWire3.computeConnection(world, pos, placer)), 2);
      if (stack.hasCustomName()) {
         TileEntity blockEntity = world.getTileEntity(pos);
         if (!(blockEntity instanceof TileEntityInventory)) {
            return;
         }

         ((TileEntityInventory) blockEntity).setCustomName(stack.getCustomName());
      }
   }

   @Override
   public boolean onActivated(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
      // Clients return true at once; only the server opens the container. Both sides report the
      // activation as handled.
      if (world.isRemote) {
         return true;
      }

      TileEntity blockEntity = world.getTileEntity(pos);
      if (blockEntity instanceof TileEntityInventory) {
         player.openContainer((ItemContainer) (TileEntityInventory) blockEntity);
      }

      return true;
   }

   @Override
   public TileEntity createSlot(World world, int meta) {
      // Each placed block gets its own TileEntityInventory, which updateWireState and onActivated
      // rely on.
      return new TileEntityInventory();
   }

   public static Direction facingFromMeta(int meta) {
      // Uses only the low three bits, so the powered bit is ignored: meta 13 maps to index 5.
      return Direction.byIndex(meta & 7);
   }

   public static Position3 offsetPosition(ActionContext context) {
      Direction facing = facingFromMeta(context.getItemId());
      // Moves 0.7 along the facing from the context position. For example, x = 10.5 with an x
      // offset of 1 gives 11.2.
      double x = context.getX() + 0.7D * facing.offsetX();
      double y = context.getY() + 0.7D * facing.offsetY();
      double z = context.getZ() + 0.7D * facing.offsetZ();
      return new Vector3d(x, y, z);
   }

   // Decodes modified UTF-8 bytes into a string
   private static String bytesToString(byte[] bytes) {
      // Decodes into a char array as long as the input, since each char consumes at least one
      // byte.
      int outLength = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         // Bytes below 0xC0 are copied as one char each, which includes stray 0x80–0xBF bytes.
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[outLength++] = (char) value;
         } else if (value < 0xE0) {
            // Two-byte form: the low 5 bits of the lead byte shifted left 6, OR the low 6 bits of
            // the next byte. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
            char high = (char) ((char) (value & 0x1F) << 6);
            ++index;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[outLength++] = combined;
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            ++index;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            ++index;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[outLength++] = combined;
         }

         ++index;
      }

      return new String(chars, 0, outLength);
   }

   // Rethrows any throwable, checked or not, without wrapping it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the erased type T is unchecked, so a checked exception leaves without being
      // declared or wrapped.
      throw (T) thrown;
   }
}
