/*
 * Defines a block whose state holds a connection shape (straight or ascending, never one of the
 * four corner shapes) and a powered flag. The static initializer decrypts the two property names
 * with DES and builds both properties before any instance exists. When a neighbour changes, the
 * block re-derives its powered flag: either the position is powered directly, or
 * calculateTargetPower and canConnectTo take turns stepping along connected pieces of the same
 * block in either direction. State also packs into an int, with the shape in the low three bits
 * and power in bit 8.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneWireBlock extends BasePressurePlate
{
    /**
     * Declared above the static block, so it is already set when that block reads it to derive the
     * key.
     */
    private static final long KEY_SEED = Bootstrap3.create(0x289A8A432BB600FBL, 0x73B3C31C4ACE774EL, MethodHandles.lookup().lookupClass()).scale(0x5288D8BE4BD2L);

    public static final BooleanProperty POWERED_PROPERTY;
    public static final CustomType CONNECTION_PROPERTY;

    static {
        // Any failure here goes through rethrow unchanged, so a non-Error failure makes class
        // initialization fail with ExceptionInInitializerError, leaving both properties unusable.
        try {
            // The property names are stored DES-encrypted and decrypted on class load
            long key = KEY_SEED ^ 0x50B632891316L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The key's eight bytes are taken big-endian, most significant first.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the i higher bytes and the unsigned shift by 56 keeps
                // the next one, so for i = 1 this takes bits 55 to 48.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // doFinal returns the cipher to this initialized state, so every chunk is decrypted on
            // its own with the same IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] names = new String[2];
            int index = 0;
            String data = "";
            int dataLength = data.length();
            // The first chunk is eight chars long, and each later chunk is preceded by one char
            // that gives its length.
            int chunkLength = 8;
            int offset = -1;
            while (true) {
                // The pre-increment skips the length char: after the first chunk offset is 8, the
                // length is read at 8, and the next chunk starts at 9.
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk turns
                // back into the bytes it stands for.
                names[index++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= dataLength) {
                    break;
                }
                chunkLength = data.charAt(offset);
            }
            // The filter leaves out the four corner shapes, so the connection property holds only
            // straight and ascending values.
            CONNECTION_PROPERTY = CustomType.ofFiltered(names[1], EntityState.class, new Predicate() {
                public boolean isConnectable(final EntityState entityState) {
                    return entityState != EntityState.NORTH_EAST && entityState != EntityState.NORTH_WEST && entityState != EntityState.SOUTH_EAST && entityState != EntityState.SOUTH_WEST;
                }

                @Override
                public boolean apply(final Object o) {
                    // The predicate is raw, so apply receives Object and casts before the real
                    // check.
                    return this.isConnectable((EntityState) o);
                }
            });
            POWERED_PROPERTY = BooleanProperty.create(names[0]);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected StateCombinations createStateDefinition() {
		return new StateCombinations(this, new Property3[] { RedstoneWireBlock.CONNECTION_PROPERTY, RedstoneWireBlock.POWERED_PROPERTY });
    }

    @Override
    protected void neighborChanged(final World flags, final BlockPos pos, final Table state, final Block data4) {
        final boolean booleanValue = ((Boolean) state.getValue(RedstoneWireBlock.POWERED_PROPERTY)).booleanValue();
        final boolean b = flags.isBlockPowered(pos) || this.calculateTargetPower(flags, pos, state, true, 0) || this.calculateTargetPower(flags, pos, state, false, 0);
        if (b != booleanValue) {
            // The state is written and neighbours are told only when the flag actually flips,
            // which stops two adjacent pieces from re-notifying each other without end.
            flags.setBlockState(pos, state.put(RedstoneWireBlock.POWERED_PROPERTY, Boolean.valueOf(b)), 3);
            flags.notifyNeighbors(pos.stepDown(), this);
            // An ascending piece also reaches the level above, so that position is notified as
            // well.
            if (((EntityState) state.getValue(RedstoneWireBlock.CONNECTION_PROPERTY)).isAscending()) {
                flags.notifyNeighbors(pos.stepY(), this);
            }
        }
    }

    /**
     * Returns true only if the block at pos is this same block, does not run across the given
     * axis, is already flagged powered, and is either powered directly or leads further along to
     * power, with the depth raised by one.
     */
    protected boolean canConnectTo(final World flags, final BlockPos pos, final boolean b, final int n, final EntityState entityState) {
        final Table neighborState = flags.getBlockState(pos);
        if (neighborState.getFactory() != this) {
            return false;
        }
        final EntityState entityState2 = (EntityState) neighborState.getValue(RedstoneWireBlock.CONNECTION_PROPERTY);
        if (entityState == EntityState.EAST_WEST && (entityState2 == EntityState.NORTH_SOUTH || entityState2 == EntityState.ASCENDING_NORTH || entityState2 == EntityState.ASCENDING_SOUTH)) {
            return false;
        }
        if (entityState == EntityState.NORTH_SOUTH && (entityState2 == EntityState.EAST_WEST || entityState2 == EntityState.ASCENDING_EAST || entityState2 == EntityState.ASCENDING_WEST)) {
            return false;
        }
        // The search stops at any unpowered piece, so power found beyond it never counts.
        if (!(Boolean) neighborState.getValue(RedstoneWireBlock.POWERED_PROPERTY)) {
            return false;
        }
        if (flags.isBlockPowered(pos)) {
            return true;
        }
        return this.calculateTargetPower(flags, pos, neighborState, b, n + 1);
    }

    /**
     * Moves one block along the shape in the chosen direction and asks canConnectTo about the
     * block there. When the step is level it also asks about the block one lower. For
     * ASCENDING_EAST with forward false at (5,64,5), only (6,65,5) is checked.
     */
    protected boolean calculateTargetPower(final World flags, final BlockPos pos, final Table state, final boolean forward, final int distance) {
        // The signal is passed on over at most eight pieces
        if (distance >= 8) {
            return false;
        }
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        boolean checkBelow = true;
        EntityState entityState = (EntityState) state.getValue(RedstoneWireBlock.CONNECTION_PROPERTY);
        switch (entityState) {
            case NORTH_SOUTH:
                if (forward) {
                    ++z;
                } else {
                    --z;
                }
                break;
            case EAST_WEST:
                if (forward) {
                    --x;
                } else {
                    ++x;
                }
                break;
            case ASCENDING_EAST:
                if (forward) {
                    --x;
                } else {
                    ++x;
                    ++y;
                    checkBelow = false;
                }
                // Ascending shapes are reduced to their straight axis, so canConnectTo's crossing
                // checks only compare EAST_WEST and NORTH_SOUTH.
                entityState = EntityState.EAST_WEST;
                break;
            case ASCENDING_WEST:
                if (forward) {
                    --x;
                    ++y;
                    checkBelow = false;
                } else {
                    ++x;
                }
                entityState = EntityState.EAST_WEST;
                break;
            case ASCENDING_NORTH:
                if (forward) {
                    ++z;
                } else {
                    --z;
                    ++y;
                    checkBelow = false;
                }
                entityState = EntityState.NORTH_SOUTH;
                break;
            case ASCENDING_SOUTH:
                if (forward) {
                    ++z;
                    ++y;
                    checkBelow = false;
                } else {
                    --z;
                }
                entityState = EntityState.NORTH_SOUTH;
                break;
            default:
                break;
        }
        if (this.canConnectTo(flags, new BlockPos(x, y, z), forward, distance, entityState)) {
            return true;
        }
        // After an upward step the block below the target is level with the start, so it is not
        // checked.
        if (!checkBelow) {
            return false;
        }
        return this.canConnectTo(flags, new BlockPos(x, y - 1, z), forward, distance, entityState);
    }

    @Override
    public int getDirectSignal(final Table table) {
        // With shape meta 2 and powered, the result is 2 | 8 = 10; getStateForPlacement reads 10 &
        // 7 = 2 back as the shape and 10 & 8 as powered.
        int n = 0 | ((EntityState) table.getValue(RedstoneWireBlock.CONNECTION_PROPERTY)).getMeta();
        if ((Boolean) table.getValue(RedstoneWireBlock.POWERED_PROPERTY)) {
            n |= 8;
        }
        return n;
    }

    @Override
    public Table getStateForPlacement(final int meta) {
        return this.getDefaultState().put(RedstoneWireBlock.CONNECTION_PROPERTY, EntityState.byMeta(meta & 7)).put(RedstoneWireBlock.POWERED_PROPERTY, Boolean.valueOf((meta & 8) > 0));
    }

    protected RedstoneWireBlock() {
        super(true);
        // The static block has already run by now, so both properties are set; the default is
        // north-south and unpowered.
        this.setDefaultState(this.stateDefinition.getBaseState().put(RedstoneWireBlock.CONNECTION_PROPERTY, EntityState.NORTH_SOUTH).put(RedstoneWireBlock.POWERED_PROPERTY, Boolean.valueOf(false)));
    }

    @Override
    public Property3 getShapeProperty() {
        return RedstoneWireBlock.CONNECTION_PROPERTY;
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decode(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            // Lead bytes below 0xC0 are copied as they are; 0xC0 to 0xDF start a two-byte char and
            // 0xE0 and up start a three-byte one.
            int value = 0xFF & bytes[i];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                // For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
            }
            i++;
        }
        // The array is sized by byte count, and count never exceeds it, since multi-byte sequences
        // give one char each.
        return new String(chars, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
