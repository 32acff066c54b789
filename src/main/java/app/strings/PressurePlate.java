/*
 * Implements a pressure plate block whose state holds a powered flag and a sensitivity value, and
 * which gives off redstone power while something stands on it. Collisions, scheduled ticks and
 * placement all lead into checkPressed. checkPressed looks for creatures in an inset box over the
 * block and flips powered when occupancy changes. It then notifies this block and the one below,
 * and reschedules itself with a delay of 20 while pressed. getSignal reports a level from the
 * first tracked entity or living creature found, and state packs into four data bits. Both
 * property names are decrypted in the static initializer before either property is built.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PressurePlate extends BasePressurePlate {
    // When set, guarded paths abort with a NullPointerException.
    public static boolean debugDisabled;
    /**
     * Built in the static initializer from the second decrypted name and limited to the values
     * PressurePlateFilter accepts; the low three data bits hold its meta.
     */
    public static final CustomType sensitivity;
    /**
     * Built from the first decrypted name; true while the plate is pressed, stored as data bit 8.
     */
    public static final BooleanProperty powered;
    /**
     * Derived once at class load; each method XORs it with its own constant, and the static
     * initializer takes one such result as its DES seed.
     */
    private static final long key = Bootstrap3.forClass(0xbf665de7f9c1e8c0L ^ 0x68fecdb325fd792dL,
            0x4b4af0ab92d6e4f0L ^ 0xae0e2aaa9b54491cL, MethodHandles.lookup().lookupClass())
            .derive(0xd6f48a52d359c3b1L ^ 0xd6f48a66c69dd1c3L);

    /**
     * Starts unpowered with sensitivity DEFAULT and turns ticking on for the block.
     */
    public PressurePlate() {
        super(true);
        this.setDefaultState(this.stateDefinition.getBaseState().put(powered, false).put(sensitivity, EntityState.DEFAULT));
        this.setTicking(true);
    }

    /**
     * Returns 0 unless the stored state at the position is powered. It then prefers the first
     * TrackedEntity in the sensitive area and uses its tracker's signal. Otherwise it falls back
     * to the first living Creature2, whose level comes from Container.getRedstoneSignal, and
     * returns 0 when neither is found.
     */
    @Override
    public int getSignal(World Flagsin, BlockPos blockPosIn) {
        long l = key ^ (0xc945eccf5bffcb9bL ^ 0xc945d6f143af7652L);
        if ((Boolean) Flagsin.getInventory(blockPosIn).getValue(powered)) {
            // An empty predicate array makes getEntitiesOfClass run the unfiltered query.
            List list = this.getEntitiesOfClass(Flagsin, blockPosIn, TrackedEntity.class, new Predicate[0]);
            try {
                if (!list.isEmpty()) {
                    TrackedEntity trackedEntity = (TrackedEntity) list.get(0);
                    return trackedEntity.getTracker().getSignal();
                }
            } catch (PayloadException payloadException) {
                throw passThrough(payloadException);
            }
            // Exactly one predicate selects the filtered query, so only living creatures count
            // here.
            Predicate[] predicates = new Predicate[1];
            predicates[0] = Predicates2.IS_LIVING;
            List list2 = this.getEntitiesOfClass(Flagsin, blockPosIn, Creature2.class, predicates);
            try {
                if (!list2.isEmpty()) {
                    return Container.getRedstoneSignal((ItemContainer) list2.get(0));
                }
            } catch (PayloadException payloadException) {
                throw passThrough(payloadException);
            }
        }
        return 0;
    }

    /**
     * Queries entities of the given class inside the box from getSensitiveArea. Only an array of
     * exactly one predicate reaches the filtered query; any other length, including two or more,
     * ignores the predicates entirely.
     */
    protected List getEntitiesOfClass(World Flagsin, BlockPos blockPosIn, Class entityClass, Predicate[] predicates) {
        long l = key ^ (0x3df2991e69a6c5cdL ^ 0x3df2abc35c82a503L);
        BoundingBox axisAlignedBB = this.getSensitiveArea(blockPosIn);
        List list;
        try {
            if (predicates.length != 1) {
                list = Flagsin.getEntitiesOfType(entityClass, axisAlignedBB);
                if (debugDisabled) {
                    throw null;
                }
                return list;
            }
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
        return Flagsin.getEntitiesOfType(entityClass, axisAlignedBB, predicates[0]);
    }

    @Override
    public Property3 getShapeProperty() {
        return sensitivity;
    }

    @Override
    public boolean isSignalSource() {
        // The two constants differ only in the lowest bit, so their XOR is 1 and this returns
        // true.
        return (0x94E1A98 ^ 0x94E1A99) != 0;
    }

    @Override
    public boolean hasAnalogOutputSignal() {
        // Same pattern: the XOR is 1, so this returns true.
        return (0x38532125 ^ 0x38532124) != 0;
    }

    @Override
    public int getStrongPower(WorldAccess iBlockAccess, BlockPos blockPos, BlockState state, Direction enumFacing) {
        long l = key ^ (0x191f395a0d8a147aL ^ 0x191f1ef63f5fe04aL);
        try {
            if (!(Boolean) state.getValue(powered)) {
                if (debugDisabled) {
                    throw null;
                }
                return 0;
            }
            if (enumFacing == Direction.UP) {
                if (debugDisabled) {
                    throw null;
                }
                return 15;
            }
            return 0;
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
    }

    @Override
    public int getDirectSignal(WorldAccess iBlockAccess, BlockPos blockPos, BlockState state, Direction enumFacing) {
        long l = key ^ (0x8bd42d6bcaa2c7feL ^ 0x8bd46b25ffcea90eL);
        try {
            if ((Boolean) state.getValue(powered)) {
                if (debugDisabled) {
                    throw null;
                }
                return 15;
            }
            return 0;
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
    }

    /**
     * Delay handed to scheduleUpdate while pressed, so an occupied plate is rechecked at this
     * interval.
     */
    @Override
    public int getTickDelay(World Flagsin) {
        return 20;
    }

    /**
     * Each XOR pair yields 1, so for a block at (x, y, z) the box runs from (x+0.2, y, z+0.2) to
     * (x+0.8, y+0.8, z+0.8). That insets it by 0.2 on four sides and the top while keeping it
     * flush with the floor.
     */
    private BoundingBox getSensitiveArea(BlockPos blockPosIn) {
        float f2 = 0.2f;
        return new BoundingBox(blockPosIn.getX() + 0.2f, blockPosIn.getY(), blockPosIn.getZ() + 0.2f, blockPosIn.getX() + (0x77148B41 ^ 0x77148B40) - 0.2f, blockPosIn.getY() + (0x498E8886 ^ 0x498E8887) - 0.2f, blockPosIn.getZ() + (0x64DBE292 ^ 0x64DBE293) - 0.2f);
    }

    @Override
    public void onEntityCollision(World Flagsin, BlockPos blockPosIn, BlockState state, Entity2 entityIn) {
        long l = key ^ (0x41d0cf753f8948fbL ^ 0x41d0eee76cb44aa2L);
        try {
            if (Flagsin.isRemote) {
                return;
            }
            if ((Boolean) state.getValue(powered)) {
                return;
            }
            if (debugDisabled) {
                throw null;
            }
            this.checkPressed(Flagsin, blockPosIn, state);
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
        if (debugDisabled) {
            throw null;
        }
    }

    @Override
    public void tick(World Flagsin, BlockPos blockPosIn, BlockState state, Random rand) {
        long l = key ^ (0x87f856d2ecfa9f03L ^ 0x87f858eec37efa56L);
        try {
            if (Flagsin.isRemote) {
                return;
            }
            if (!(Boolean) state.getValue(powered)) {
                return;
            }
            if (debugDisabled) {
                throw null;
            }
            this.checkPressed(Flagsin, blockPosIn, state);
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
        if (debugDisabled) {
            throw null;
        }
    }

    @Override
    public void randomTick(World Flagsin, BlockPos blockPos, BlockState state, Random random) {
    }

    @Override
    public void onPlace(World Flagsin, BlockPos blockPosIn, BlockState state) {
        super.onPlace(Flagsin, blockPosIn, state);
        this.checkPressed(Flagsin, blockPosIn, state);
    }

    /**
     * Counts creatures of any kind in the sensitive area without a predicate. It writes state only
     * when occupancy disagrees with the current powered flag, so repeated calls on an unchanged
     * plate cause no state change. The closing notifyNeighbors runs on every normal return, even
     * when nothing changed.
     */
    private void checkPressed(World Flagsin, BlockPos blockPosIn, BlockState state) {
        long l = key ^ (0xf0f6aa59e5f4b97fL ^ 0xf0f6b63fe5099c6cL);
        int n = Flags.flag();
        boolean bl = (Boolean) state.getValue(powered);
        boolean pressed = false;
        List list = this.getEntitiesOfClass(Flagsin, blockPosIn, Creature2.class, new Predicate[0]);
        boolean schedule;
        try {
            if (n != 0) {
                // a non-zero flag skips the state changes and schedules only while nothing is on the plate
                schedule = list.isEmpty();
            } else {
                if (!list.isEmpty()) {
                    if (debugDisabled) {
                        throw null;
                    }
                    pressed = true;
                }
                if (pressed) {
                    if (debugDisabled) {
                        throw null;
                    }
                    if (!bl) {
                        if (debugDisabled) {
                            throw null;
                        }
                        // Sets powered with update flag 3. It then notifies this position and the
                        // one below, and marks the one-block range at this position dirty.
                        Flagsin.setBlockState(blockPosIn, state.put(powered, true), 3);
                        Flagsin.notifyNeighbors(blockPosIn, this);
                        Flagsin.notifyNeighbors(blockPosIn.stepDown(), this);
                        Flagsin.markRangeDirty(blockPosIn.getX(), blockPosIn.getY(), blockPosIn.getZ(), blockPosIn.getX(), blockPosIn.getY(), blockPosIn.getZ());
                        if (debugDisabled) {
                            throw null;
                        }
                    }
                } else {
                    if (debugDisabled) {
                        throw null;
                    }
                    if (bl) {
                        if (debugDisabled) {
                            throw null;
                        }
                        // Same update sequence as pressing, with powered set back to false.
                        Flagsin.setBlockState(blockPosIn, state.put(powered, false), 3);
                        Flagsin.notifyNeighbors(blockPosIn, this);
                        Flagsin.notifyNeighbors(blockPosIn.stepDown(), this);
                        Flagsin.markRangeDirty(blockPosIn.getX(), blockPosIn.getY(), blockPosIn.getZ(), blockPosIn.getX(), blockPosIn.getY(), blockPosIn.getZ());
                        if (debugDisabled) {
                            throw null;
                        }
                    }
                }
                // Only a pressed plate reschedules; an empty plate waits for the next collision.
                schedule = pressed;
            }
            if (schedule) {
                Flagsin.scheduleUpdate(blockPosIn, this, this.getTickDelay(Flagsin));
                if (debugDisabled) {
                    throw null;
                }
            }
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
        Flagsin.notifyNeighbors(blockPosIn, this);
    }

    @Override
    public BlockState getStateFromData(int data) {
        long l = key ^ (0x42d666490e0b75a0L ^ 0x42d6345b761193dcL);
        BlockState iBlockState;
        BooleanProperty bl;
        int n;
        try {
            iBlockState = this.getDefaultState().put(sensitivity, EntityState.fromMeta(data & 7));
            bl = powered;
            if ((data & 8) > 0) {
                n = 1;
                if (debugDisabled) {
                    throw null;
                }
            } else {
                n = 0;
            }
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
        return iBlockState.put(bl, n != 0);
    }

    @Override
    public int getDataFromState(BlockState state) {
        long l = key ^ (0x36442a98a2d43655L ^ 0x364424e37b52d586L);
        int data = ((EntityState) state.getValue(sensitivity)).getMeta();
        if ((Boolean) state.getValue(powered)) {
            data |= 8;
        }
        return data;
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[]{sensitivity, powered});
    }

    // Decodes the byte form used for the packed property names.
    private static String decode(byte[] bytes) {
        // Reads one-, two- and three-byte UTF-8-style sequences. Bytes below 192 map straight to a
        // char, and a lead below 224 joins its low 5 bits with 6 bits of the next byte: 0xC3 0xA9
        // gives (3<<6)|0x29 = 0xE9. count trails index, so the array is sized for the worst case
        // and then trimmed.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int current;
            if ((current = 255 & bytes[index]) < 192) {
                chars[count++] = (char) current;
                if (debugDisabled) {
                    throw null;
                }
            } else if (current < 224) {
                char high = (char) ((char) (current & 31) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
                if (debugDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (current & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
            if (debugDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Returns its argument so each catch block can write throw passThrough(e) and rethrow the same
     * PayloadException.
     */
    private static PayloadException passThrough(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave the static initializer unwrapped; the
     * method always throws, so its return type is never produced.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        try {
            long seed = key ^ (0x407582d3b8fdcd79L ^ 0x4075b8281c61a9ceL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the seed into the 8-byte key, most significant byte first: byte i holds bits
            // 63-8i down to 56-8i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) (seed << index * 8 >>> 56);
                index++;
                if (debugDisabled) {
                    throw null;
                }
            }
            // Uses a fixed IV of eight zero bytes, so each chunk decrypts on its own through
            // doFinal.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] names = new String[2];
            int count = 0;
            String packed = "";
            int length = packed.length();
            int chunkLength = 8;
            // Starting at -1 lets the increment at the top of the loop land on 0 for the first
            // chunk and step over each length char afterward.
            int offset = -1;
            // every chunk after the first is preceded by its length
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                if (debugDisabled) {
                    throw null;
                }
                // Each char of the chunk becomes one byte under ISO-8859-1. The bytes are
                // decrypted with PKCS5 padding removed, then decoded and interned.
                String value = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (debugDisabled) {
                    throw null;
                }
                names[count++] = value;
                // Stops once a chunk ends at or past the string length; otherwise the char there
                // gives the next chunk's length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
                if (debugDisabled) {
                    throw null;
                }
            }
            if (debugDisabled) {
                throw null;
            }
            // Both fields are final, so any failure above leaves them unassigned and class loading
            // fails through sneakyThrow.
            sensitivity = CustomType.ofFiltered(names[1], EntityState.class, new PressurePlateFilter());
            powered = BooleanProperty.create(names[0]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
