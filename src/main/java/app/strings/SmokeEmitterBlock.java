/*
 * A redstone diode variant whose block state holds a facing, a connection level from 1 to 4 and a
 * boolean mode. The class initializer rebuilds the two property names by DES-CBC decrypting
 * length-prefixed chunks and decoding the bytes to text. It must finish before any state method
 * runs, since each one reads these properties. Metadata packs facing and connection but not mode;
 * withPowered recomputes mode from canPowerSide, and right-clicks by players allowed to edit write
 * back the state from withRow on CONNECTION. The connection level also sets signal strength, the
 * torch states given as inputs and where particles appear.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SmokeEmitterBlock extends RedstoneDiode
{
    /**
     * Ranges over 1 to 4; it sets signal strength, the metadata high bits and the particle offset.
     */
    public static final IntegerProperty CONNECTION;
    public static final BooleanProperty MODE;
    /**
     * Seed for the DES key, returned by Bootstrap3 for this class's own lookup class.
     */
    private static final long lookupKey = Bootstrap3.of(0xb49129353288dc43L ^ 0xfe2be2123de218d0L,
            0xeb0728f8ccbb3890L ^ 0x584bb8f5389a38deL, MethodHandles.lookup().lookupClass())
            .get(0xe3310e2ff9a8057bL ^ 0xe331e13e1c5abd4aL);

    static {
        try {
            final long key = lookupKey ^ (0x7fb54e710eca1e16L ^ 0x7fb576e1a4fd9b51L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is made of the eight bytes of the derived key, most significant first.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 drops the higher bytes and >>> 56 keeps the next one, so i
                // = 1 takes bits 48 to 55.
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] names = new String[2];
            int count = 0;
            final String data = "";
            final int length = data.length();
            // The first chunk is 8 chars; each later chunk is preceded by one char giving its
            // length.
            int chunk = 8;
            int pos = -1;
            while (true) {
                // Steps past the length char read at the end of the previous pass; on the first
                // pass it moves pos from -1 to 0.
                ++pos;
                final String part = data.substring(pos, pos + chunk);
                // Chunks are read in order, so names[0] names CONNECTION and names[1] names MODE.
                names[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(pos);
            }
            MODE = BooleanProperty.create(names[1]);
            CONNECTION = IntegerProperty.of(names[0], 1, 4);
        }
        catch (Throwable t) {
            // Throwing the call's result makes the block end in a throw, so the final fields count
            // as definitely assigned.
            throw rethrow(t);
        }
    }


    @Override
    protected BlockStateContainer createBlockStateContainer()
    {
        // Every property set in getStateFromMeta and the constructor must be listed here.
        return new BlockStateContainer(this, new Property3[] {SmokeEmitterBlock.FACING, SmokeEmitterBlock.CONNECTION, SmokeEmitterBlock.MODE});
    }


    @Override
    public BlockState getStateFromMeta(final int n) {
        // Mode is not stored in metadata, so it always comes back false. Connection comes from the
        // bits above the lowest two: n = 10 gives 1 + 2 = 3.
        return this.getDefaultState().put(SmokeEmitterBlock.FACING, Direction.byIndex(n)).put(SmokeEmitterBlock.MODE, Boolean.valueOf(false)).put(SmokeEmitterBlock.CONNECTION, Integer.valueOf(1 + (n >> 2)));
    }

    @Override
    public int getMetaFromState(final BlockState blockState) {
        // Facing goes in the low bits and connection - 1 above bit 2: facing index 2 with
        // connection 3 gives 2 | 8 = 10.
        return 0 | ((Direction)blockState.getValue(SmokeEmitterBlock.FACING)).getIndex() | (((Integer)blockState.getValue(SmokeEmitterBlock.CONNECTION)).intValue() - 1) << 2;
    }

    @Override
    protected boolean canSurviveOn(final Block block) {
        return isDiode(block);
    }

    @Override
    public void onBlockAdded(final World world, final BlockPos blockPos, final BlockState blockState) {
        super.onBlockAdded(world, blockPos, blockState);
        this.notifyFacing(world, blockPos, blockState);
    }

    @Override
    public boolean onBlockActivated(final World world, final BlockPos blockPos, final BlockState state, final Player player, final Direction facing, final float n, final float n2, final float n3) {
        final boolean allowEdit = player.capabilities.allowEdit;
        // Without edit permission the click is not handled and the state stays as it was.
        if (!allowEdit) {
            return false;
        }
        world.setBlockState(blockPos, state.withRow(SmokeEmitterBlock.CONNECTION), 3);
        return true;
    }

    @Override
    protected BlockState getLeftInput(final BlockState state) {
        final Integer n = (Integer)state.getValue(SmokeEmitterBlock.CONNECTION);
        final Boolean b = (Boolean)state.getValue(SmokeEmitterBlock.MODE);
        final Direction direction = (Direction)state.getValue(SmokeEmitterBlock.FACING);
        // The unlit torch state carries over this block's facing, connection and mode.
        return Blocks.UNLIT_REDSTONE_TORCH.getDefaultState().put(SmokeEmitterBlock.FACING, direction).put(SmokeEmitterBlock.CONNECTION, n).put(SmokeEmitterBlock.MODE, b);
    }

    @Override
    protected BlockState getRightInput(final BlockState state) {
        final Integer n = (Integer)state.getValue(SmokeEmitterBlock.CONNECTION);
        final Boolean b = (Boolean)state.getValue(SmokeEmitterBlock.MODE);
        final Direction direction = (Direction)state.getValue(SmokeEmitterBlock.FACING);
        // Same as getLeftInput but built on the lit torch.
        return Blocks.LIT_REDSTONE_TORCH.getDefaultState().put(SmokeEmitterBlock.FACING, direction).put(SmokeEmitterBlock.CONNECTION, n).put(SmokeEmitterBlock.MODE, b);
    }

    @Override
    public boolean canPowerSide(final WorldAccess world, final BlockPos blockPos, final BlockState state) {
        final int flag = Flags.secondaryFlag();
        int power = this.getMaxSidePower(world, blockPos, state);
        // With the flag at 0, any positive power counts as on; otherwise only odd power does, so 3
        // gives true and 4 gives false.
        if (flag == 0) {
            if (power <= 0) {
                return false;
            }
            power = 1;
        }
        return (power & 1) != 0;
    }

    @Override
    protected int getSignalStrength(final BlockState state) {
        // Connection 1 to 4 maps to strength 2, 4, 6 or 8.
        return ((Integer)state.getValue(SmokeEmitterBlock.CONNECTION)).intValue() * 2;
    }

    @Override
    public Item getDropType(final World world, final BlockPos blockPos) {
        return Items.REDSTONE;
    }

    @Override
    public Item getItemDropped(final BlockState state, final Random rand, final int fortune) {
        return Items.REDSTONE;
    }

    @Override
    public void randomDisplayTick(final World world, final BlockPos blockPos, final BlockState state, final Random random) {
        if (conductsSignal) {
            final Direction direction = (Direction)state.getValue(SmokeEmitterBlock.FACING);
            // Each axis is jittered by at most 0.1 around the block centre, and height starts at
            // 0.4.
            final double n = blockPos.getX() + 0.5f + (random.nextFloat() - 0.5f) * 0.2;
            final double offset = blockPos.getY() + 0.4f + (random.nextFloat() - 0.5f) * 0.2;
            final double offset2 = blockPos.getZ() + 0.5f + (random.nextFloat() - 0.5f) * 0.2;
            // Half the time the particle sits 5/16 behind along the facing; otherwise it is (2 *
            // connection - 1)/16 ahead, so connection 3 gives 5/16.
            float n2 = -5.0f;
            if (random.nextBoolean()) {
                n2 = ((Integer)state.getValue(SmokeEmitterBlock.CONNECTION)).intValue() * 2 - 1;
            }
            n2 /= 16.0f;
            world.spawnParticle(ParticleType.REDSTONE, n + n2 * direction.getXOffset(), offset, offset2 + n2 * direction.getZOffset(), 0.0, 0.0, 0.0, new int[0]);
        }
    }

    protected SmokeEmitterBlock(final boolean b) {
        super(b);
        // The default state faces north at connection 1 with mode off.
        this.setDefaultState(this.blockState.getBaseState().put(SmokeEmitterBlock.FACING, Direction.NORTH).put(SmokeEmitterBlock.CONNECTION, Integer.valueOf(1)).put(SmokeEmitterBlock.MODE, Boolean.valueOf(false)));
    }

    @Override
    public BlockState withPowered(final BlockState state, final WorldAccess blockAccess, final BlockPos pos) {
        // Stores the result of canPowerSide in MODE, the value metadata leaves out.
        return state.put(SmokeEmitterBlock.MODE, Boolean.valueOf(this.canPowerSide(blockAccess, pos, state)));
    }

    // Turns decrypted bytes back into text using a UTF-8-like multi-byte scheme.
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            final int value = 0xFF & bytes[i];
            // Bytes below 0xC0, including 0x80 to 0xBF, become one char each.
            if (value < 0xC0) {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0) {
                // A two-byte form joins 5 high bits with 6 low bits: 0xC3 0xA9 gives 0xC0 | 0x29 =
                // 0xE9.
                final char high = (char)((char)(value & 0x1F) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
            }
            else if (i < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++i;
                final char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
                ++i;
                chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
            }
            ++i;
        }
        return new String(chars, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
