/*
 * A horizontally facing block that grows through LEVEL values 0 to 2 while attached to a
 * neighbouring log. Its state pairs FACING with LEVEL. Both are packed into metadata, and they
 * decide the bounds that updateShape sets before each shape or collision query. Scheduled and
 * random ticks raise the level. When the block in the facing direction stops being a supporting
 * log, the block is replaced by air and drops dye, three items at full growth and one below it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FenceBlock2
extends CipherBlockBase
implements RandomTickListener {
    public static final IntegerProperty LEVEL;
    /**
     * Class-wide value built once at class load. The static initializer derives the DES key bytes
     * from it.
     */
    private static final long key = Bootstrap3.create(0x931F14A259F1CF71L ^ 0xDE200AB91C8966ECL, 0x325CD9382EB8AECCL ^ 0xB105E50F95A5D3CFL, MethodHandles.lookup().lookupClass()).scale(0x6E6E9398B85A946AL ^ 0x6E6E659F0B85E07AL);

    static {
        try {
            // Derives a DES key from the class key and decrypts the property name.
            long l = key ^ (0x1149B79726369DFAL ^ 0x1149B7A67EC18B63L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] arrby = new byte[8];
            // Bytes are laid out big-endian: the loop shifts byte i to the top and keeps it, so l
            // = 0x0102030405060708 gives {01, 02, 03, 04, 05, 06, 07, 08}.
            arrby[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                arrby[i] = (byte)(l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[8]));
            byte[] arrby2 = "".getBytes("ISO-8859-1");
            String string = FenceBlock2.decodeBytes(cipher.doFinal(arrby2)).intern();
            // Bounds 0 and 2 match the caps checked in canApply and updateTick.
            LEVEL = IntegerProperty.of(string, 0, 2);
        } catch (Throwable throwable) {
            // Any failure, including checked crypto exceptions, escapes unwrapped and fails class
            // initialization.
            throw FenceBlock2.rethrow(throwable);
        }
    }

    /**
     * The world is cleared first with flag 3, then drops come from the state captured before
     * removal, so the drop count reflects the level the block had.
     */
    private void removeAndDrop(World flags, BlockPos blockPos, BlockState blockState) {
        flags.setBlockState(blockPos, Blocks.AIR.getDefaultState(), 3);
        this.dropItems(flags, blockPos, blockState, 0);
    }

    @Override
    public EnumBlockRenderType getRenderLayer() {
        return EnumBlockRenderType.CUTOUT;
    }

    /**
     * Bounds are worked in sixteenths of a block: width n2 = 4 + 2·level, height n3 = 5 + 2·level,
     * and the top always sits at 12/16. At level 2, NORTH gives n2 = 8, n3 = 9, f = 4, so x runs
     * 4/16–12/16, y 3/16–12/16 and z 1/16–9/16.
     */
    @Override
    public void updateShape(WorldAccess worldAccess, BlockPos blockPos) {
        long l = key ^ (0x8F70F7ECC591CBF5L ^ 0x8F7090E337532724L);
        BlockState blockState = worldAccess.getBlockState(blockPos);
        Direction direction = (Direction)blockState.getValue(FACING);
        int flag = Flags.getFlag();
        int n = (Integer)blockState.getValue(LEVEL);
        int n2 = 4 + n * 2;
        int n3 = 5 + n * 2;
        float f = (float)n2 / 2.0f;
        // A non-zero flag applies the north, west and east bounds in turn.
        switch (flag != 0 ? Direction.NORTH : direction) {
            case NORTH: {
                this.setBounds((8.0f - f) / 16.0f, (12.0f - (float)n3) / 16.0f, 0.0625f, (8.0f + f) / 16.0f, 12.0f / 16.0f, (1.0f + (float)n2) / 16.0f);
                // With a zero flag each case breaks after its own bounds. SOUTH is last, so it
                // needs no break. With a non-zero flag the EAST bounds are the ones left in place.
                if (flag == 0) break;
            }
            case WEST: {
                this.setBounds(0.0625f, (12.0f - (float)n3) / 16.0f, (8.0f - f) / 16.0f, (1.0f + (float)n2) / 16.0f, 12.0f / 16.0f, (8.0f + f) / 16.0f);
                if (flag == 0) break;
            }
            case EAST: {
                this.setBounds((15.0f - (float)n2) / 16.0f, (12.0f - (float)n3) / 16.0f, (8.0f - f) / 16.0f, 15.0f / 16.0f, 12.0f / 16.0f, (8.0f + f) / 16.0f);
                break;
            }
            case SOUTH: {
                this.setBounds((8.0f - f) / 16.0f, (12.0f - (float)n3) / 16.0f, (15.0f - (float)n2) / 16.0f, (8.0f + f) / 16.0f, 12.0f / 16.0f, 15.0f / 16.0f);
            }
        }
    }

    @Override
    public boolean canApply(World flags, BlockPos blockPos, Table blockState, boolean bl) {
        int n;
        long l = key ^ (0xAD0CE4B30C91BA8FL ^ 0xAD0CD50C8B90D921L);
        if ((Integer)blockState.getValue(LEVEL) < 2) {
            n = 1;
            return n != 0;
        }
        n = 0;
        return n != 0;
    }

    @Override
    public int getPickMeta(World flags, BlockPos blockPos) {
        return BitMasks.POD_COLOR.getItemMeta();
    }

    @Override
    public void dropItemsWithChance(World flags, BlockPos blockPos, BlockState blockState, float f, int n) {
        long l = key ^ (0x614C51DCF58ADFE1L ^ 0x614C18723EFA6B1EL);
        int n2 = (Integer)blockState.getValue(LEVEL);
        int n3 = 1;
        if (n2 >= 2) {
            n3 = 3;
        }
        int n4 = 0;
        while (n4 < n3) {
            this.dropStack(flags, blockPos, new ItemStack(Items.DYE, 1, BitMasks.POD_COLOR.getItemMeta()));
            ++n4;
        }
    }

    @Override
    public void neighborChanged(World flags, BlockPos blockPos, BlockState blockState, Block block) {
        long l = key ^ (0xC249E34F6B03BA98L ^ 0xC249B0A6536778E3L);
        if (!this.canConnectTo(flags, blockPos, blockState)) {
            this.removeAndDrop(flags, blockPos, blockState);
        }
    }

    /**
     * Bytes below 0xC0 map straight to a char. A lead byte from 0xC0 to 0xDF joins the next byte:
     * C3 A9 gives (3<<6)|0x29 = 0xE9. A higher lead joins two more bytes only if two remain,
     * otherwise it is skipped. The output can be shorter than the input.
     */
    private static String decodeBytes(byte[] arrby) {
        int n = arrby.length;
        int n2 = 0;
        char[] arrc = new char[n];
        int n3 = 0;
        while (n3 < n) {
            char c;
            int n4;
            if ((n4 = arrby[n3] & 255) < 192) {
                arrc[n2++] = (char)n4;
            } else if (n4 < 224) {
                char c3 = (char)(n4 & 31);
                char c4 = (char)(c3 << 6 | (arrby[++n3] & 63));
                arrc[n2++] = c4;
            } else if (n3 < n - 2) {
                char c3 = (char)(n4 & 15);
                c = (char)(c3 << 12 | (arrby[++n3] & 63) << 6);
                char c4 = (char)(c | (arrby[++n3] & 63));
                arrc[n2++] = c4;
            }
            ++n3;
        }
        return new String(arrc, 0, n2);
    }

    @Override
    public BoundingBox getCollisionBox(World flags, BlockPos blockPos, BlockState blockState) {
        // The bounds are instance state that the superclass reads, so they are set for this
        // position's state before delegating.
        this.updateShape(flags, blockPos);
        return super.getCollisionBox(flags, blockPos, blockState);
    }

    @Override
    public void tickRandom(World flags, Random random, BlockPos blockPos, Table blockState) {
        // Raises LEVEL by exactly one, starting from the state passed in rather than re-reading
        // the world, and writes it with flag 2.
        flags.setBlockState(blockPos, blockState.withProperty(LEVEL, (Integer)blockState.getValue(LEVEL) + 1), 2);
    }

    @Override
    public Item getSupportShape(World flags, BlockPos blockPos) {
        return Items.DYE;
    }

    @Override
    public void updateTick(World flags, BlockPos blockPos, BlockState blockState, Random random) {
        long l = key ^ (0x48D10C91188DD9F2L ^ 0x48D15722111F0CE0L);
        if (!this.canConnectTo(flags, blockPos, blockState)) {
            this.removeAndDrop(flags, blockPos, blockState);
        } else if (flags.random.nextInt(5) == 0) {
            int n = (Integer)blockState.getValue(LEVEL);
            if (n < 2) {
                flags.setBlockState(blockPos, blockState.withProperty(LEVEL, n + 1), 2);
            }
        }
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        // Declares the two properties whose combinations make up this block's states.
        Property3[] arrts = new Property3[]{FACING, LEVEL};
        return new StateCombinations(this, arrts);
    }

    @Override
    public boolean tickRandomCheck(World flags, Random random, BlockPos blockPos, Table blockState) {
        return true;
    }

    public boolean canConnectTo(World flags, BlockPos blockPos, BlockState blockState) {
        long l = key ^ (0xC9A9B6D66E40C6FAL ^ 0xC9A9E03FA7866894L);
        // Inspects the block one step in the FACING direction. It counts as support only if it is
        // a LOG whose variant is SUPPORTING_WOOD.
        BlockState blockState2 = flags.getBlockState(blockPos.offset((Direction)blockState.getValue(FACING)));
        return blockState2.getBlock() == Blocks.LOG && blockState2.getValue(PlantBlock.variantProperty) == BlockStates.SUPPORTING_WOOD;
    }

    @Override
    public int getMetaFromState(BlockState state) {
        // The horizontal index fills the low two bits and LEVEL is shifted into bits 2–3: index 3
        // at level 2 gives 3 | 8 = 11.
        return ((Direction)state.getValue(FACING)).getHorizontalIndex() | (Integer)state.getValue(LEVEL) << 2;
    }

    @Override
    public BlockState getPlacementState(World flags, BlockPos blockPos, Direction direction, float f, float f2, float f3, int n, LivingEntity livingEntity) {
        long l = key ^ (0xF8BCA9C5B9C7E0A8L ^ 0xF8BCD8C493FA57E0L);
        // A top or bottom face falls back to NORTH. FACING then stores the opposite of the clicked
        // face, so it points back toward the block that was clicked.
        if (!direction.getAxis().isHorizontal()) {
            direction = Direction.NORTH;
        }
        return this.getDefaultState().withProperty(FACING, direction.getOpposite()).withProperty(LEVEL, 0);
    }

    @Override
    public void onPlacedBy(World flags, BlockPos blockPos, BlockState blockState, LivingEntity livingEntity, ItemStack itemStack) {
        // After placement, FACING is replaced with a direction taken from the placer's yaw,
        // written with flag 2.
        Direction direction = Direction.fromAngle(livingEntity.yaw);
        flags.setBlockState(blockPos, blockState.withProperty(FACING, direction), 2);
    }

    @Override
    public boolean isSolidCube() {
        return false;
    }

    public FenceBlock2() {
        super(Material.PLANT);
        this.setDefaultState(this.stateContainer.getBaseState().withProperty(FACING, Direction.NORTH).withProperty(LEVEL, 0));
        // Random ticking lets the tickRandom path run in addition to updateTick.
        this.setTicksRandomly(true);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public BlockState getStateFromMeta(int n) {
        // Reverses getMetaFromState: (11 & 15) >> 2 = 2 recovers the level from bits 2–3.
        return this.getDefaultState().withProperty(FACING, Direction.fromHorizontalIndex(n)).withProperty(LEVEL, (n & 15) >> 2);
    }

    @Override
    public BoundingBox getShape(World flags, BlockPos blockPos) {
        // Refreshes the bounds for this position before the superclass builds the shape from them.
        this.updateShape(flags, blockPos);
        return super.getShape(flags, blockPos);
    }

    /**
     * The unchecked cast to T is erased, so a checked throwable leaves without a throws clause.
     * The RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
