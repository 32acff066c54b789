/*
 * Defines a thin post block that joins up with neighbours on its four horizontal sides and builds
 * its state, collision boxes and bounds from which neighbours canConnectTo accepts. The four
 * BooleanProperty fields get their names when the class loads, by decrypting strings with a key
 * derived from keySeed. getActualState fills those properties from the world each time it is
 * called, while addCollisionBoxes and setBlockBoundsBasedOnState recompute the same four neighbour
 * checks on their own. Any failure while the class loads is rethrown unchecked.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PaneConnectBlock extends Block
{
    public static final BooleanProperty north;
    public static final BooleanProperty south;
    public static final BooleanProperty east;
    public static final BooleanProperty west;
    /**
     * Field initializers and static blocks run in the order they appear, so keySeed is set before
     * the static block below reads it.
     */
    private static final long keySeed = Bootstrap3.forClass(0x6dba6dc41b187369L ^ 0xc2b0e0b1c908a0e0L, 0x18d0ce3b635a062fL ^ 0xc1e2be9ea83750c1L, MethodHandles.lookup().lookupClass()).deriveKey(0xd2191ee23a9c226eL ^ 0xd21921ed6f2daafaL);
    
    static {
        try {
            // The 64 key bits come from mixing keySeed with a constant, and DES needs exactly 8
            // key bytes.
            final long keyBits = keySeed ^ (0xdddc0e80df51dae5L ^ 0xdddc5d7698ca93d4L);
            final Cipher cipher = Cipher.getInstance("");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] key = new byte[8];
            // The bytes are taken in big-endian order. For i=1, shifting left 8 then unsigned
            // right 56 leaves bits 55..48, the second-highest byte.
            key[0] = (byte)(keyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                key[i] = (byte)(keyBits << i * 8 >>> 56);
            }
            // Each doFinal call resets the cipher to this initialised state, so every chunk
            // decrypts on its own with the same key and IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // count runs across both blobs, so together they must give no more than four chunks.
            final String[] names = new String[4];
            int count = 0;
            // each blob holds encrypted chunks: the first is 8 chars long, every later one is preceded by a char giving its length
            for (final String blob : new String[] { "", "" }) {
                final int length = blob.length();
                int chunkLength = 8;
                // index starts at -1 because each pass pre-increments it. The first chunk covers
                // 0..8, then index lands on the length char and the next ++ steps past it. For
                // example, the second chunk is read from 9 to 9+charAt(8).
                int index = -1;
                while (true) {
                    ++index;
                    final String chunk = blob.substring(index, index + chunkLength);
                    names[count++] = decode(cipher.doFinal(chunk.getBytes(""))).intern();
                    if ((index += chunkLength) >= length) {
                        break;
                    }
                    chunkLength = blob.charAt(index);
                }
            }
            // The decrypted order is not the field order: names[0] becomes east and names[3]
            // becomes west.
            north = BooleanProperty.create(names[1]);
            south = BooleanProperty.create(names[2]);
            east = BooleanProperty.create(names[0]);
            west = BooleanProperty.create(names[3]);
        }
        catch (Throwable t) {
            // A throw statement here lets the compiler see that the block ends abruptly, so the
            // final fields count as assigned. At run time the error surfaces as an
            // ExceptionInInitializerError.
            throw rethrow(t);
        }
    }
    
    // decodes UTF-8 style byte sequences into chars
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int value = 0xFF & bytes[i];
            // Values below 0xC0 become one char each, and that range includes stray continuation
            // bytes 0x80 to 0xBF.
            if (value < 0xC0) {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0) {
                // The lead byte gives 5 bits and the next byte gives 6. For example, 0xC3 0xA9
                // gives (0x03<<6)|0x29 = 0xE9.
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
        }
        // count can be smaller than length because multi-byte sequences produce a single char.
        return new String(chars, 0, count);
    }
    
    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property3[] { PaneConnectBlock.north, PaneConnectBlock.south, PaneConnectBlock.west, PaneConnectBlock.east });
    }
    
    @Override
    public boolean isOpaqueCube() {
        return false;
    }
    
    public PaneConnectBlock(final Modifier material) {
        super(material);
        // Every side defaults to false. Real connections are only filled in by getActualState.
        this.setDefaultState(this.blockState.getBaseState().withProperty(PaneConnectBlock.north, Boolean.valueOf(false)).withProperty(PaneConnectBlock.south, Boolean.valueOf(false)).withProperty(PaneConnectBlock.east, Boolean.valueOf(false)).withProperty(PaneConnectBlock.west, Boolean.valueOf(false)));
        this.setCreativeTab(Category4.SECOND);
    }
    
    @Override
    public void addCollisionBoxes(final World world, final BlockPos pos, final BlockState state, final BoundingBox mask, final List list, final Entity2 entity) {
        final boolean connectNorth = this.canConnectTo(world, pos.north());
        final int n = Flags.controlFlag();
        final boolean connectEast = this.canConnectTo(world, pos.east());
        final boolean connectWest = this.canConnectTo(world, pos.west());
        final boolean connectSouth = this.canConnectTo(world, pos.south());
        // These values give a central post from 0.375 to 0.625, a quarter of a block wide.
        float setMinX = 0.375f;
        float setMaxX = 0.625f;
        float setMinZ = 0.375f;
        float setMaxZ = 0.625f;
        // a non-zero flag skips the collision boxes and only sets the final bounds
        boolean b = connectNorth;
        // There are up to two boxes, each 1.5 high: a north-south arm and an east-west arm. The
        // east-west box is also added when the block has no connections at all, so a lone post
        // still collides. For example, with north and east connected, the boxes are x .375..0.625,
        // z 0..0.625 and x .375..1, z .375..0.625.
        if (n == 0) {
            if (connectNorth) {
                setMinZ = 0.0f;
            }
            if (connectSouth) {
                setMaxZ = 1.0f;
            }
            if (connectNorth || connectSouth) {
                this.setBlockBounds(setMinX, 0.0f, setMinZ, setMaxX, 1.5f, setMaxZ);
                super.addCollisionBoxes(world, pos, state, mask, list, entity);
            }
            setMinZ = 0.375f;
            setMaxZ = 0.625f;
            if (connectWest) {
                setMinX = 0.0f;
            }
            if (connectEast) {
                setMaxX = 1.0f;
            }
            if (connectWest || connectEast || !connectNorth && !connectSouth) {
                this.setBlockBounds(setMinX, 0.0f, setMinZ, setMaxX, 1.5f, setMaxZ);
                super.addCollisionBoxes(world, pos, state, mask, list, entity);
            }
            if (connectNorth) {
                setMinZ = 0.0f;
            }
            // When the flag is zero, b switches to the south connection for the final Z bound.
            b = connectSouth;
        }
        if (b) {
            setMaxZ = 1.0f;
        }
        // The bounds left afterwards are 1.0 high, lower than the 1.5 collision boxes.
        this.setBlockBounds(setMinX, 0.0f, setMinZ, setMaxX, 1.0f, setMaxZ);
    }
    
    @Override
    public int getLightOpacity(final BlockState state) {
        return 0;
    }
    
    @Override
    public boolean isPathfindable(final WorldAccess world, final BlockPos pos, final Direction direction) {
        return true;
    }
    
    @Override
    public BlockState getActualState(final BlockState state, final WorldAccess world, final BlockPos pos) {
        return state.withProperty(PaneConnectBlock.north, Boolean.valueOf(this.canConnectTo(world, pos.north()))).withProperty(PaneConnectBlock.south, Boolean.valueOf(this.canConnectTo(world, pos.south()))).withProperty(PaneConnectBlock.east, Boolean.valueOf(this.canConnectTo(world, pos.east()))).withProperty(PaneConnectBlock.west, Boolean.valueOf(this.canConnectTo(world, pos.west())));
    }
    
    @Override
    public boolean isFullBlock() {
        return false;
    }
    
    @Override
    public boolean onBlockActivated(final World world, final BlockPos pos, final BlockState state, final Player player, final Direction side, final float hitX, final float hitY, final float hitZ) {
        // On the client the click counts as handled without calling SlimeSpawner.
        if (world.isRemote) {
            return true;
        }
        return SlimeSpawner.stepEntities(player, world, pos);
    }
    
    @Override
    public boolean isReplaceable(final WorldAccess world, final BlockPos pos) {
        return false;
    }
    
    public boolean canConnectTo(final WorldAccess world, final BlockPos pos) {
        final Block block = world.getInventory(pos).getBlock();
        // The checks run in order. Blocks.unconnectable is refused first, then a block of this
        // class with the same material or any PaneBlock is accepted. A block of this class with a
        // different material falls to the last test, which it fails because isOpaqueCube is false.
        if (block == Blocks.unconnectable) {
            return false;
        }
        if (block instanceof PaneConnectBlock && block.material == this.material) {
            return true;
        }
        if (block instanceof PaneBlock) {
            return true;
        }
        return block.material.isSolid() && block.isOpaqueCube() && block.material != Material.nonConnecting;
    }
    
    @Override
    public void setBlockBoundsBasedOnState(final WorldAccess world, final BlockPos pos) {
        // One box covers every connected arm at height 1.0. For example, north and west connected
        // gives x 0..0.625 and z 0..0.625.
        final boolean canConnectTo = this.canConnectTo(world, pos.north());
        final boolean canConnectTo2 = this.canConnectTo(world, pos.south());
        final boolean canConnectTo3 = this.canConnectTo(world, pos.west());
        final boolean canConnectTo4 = this.canConnectTo(world, pos.east());
        float setMinX = 0.375f;
        float setMaxX = 0.625f;
        float setMinZ = 0.375f;
        float setMaxZ = 0.625f;
        if (canConnectTo) {
            setMinZ = 0.0f;
        }
        if (canConnectTo2) {
            setMaxZ = 1.0f;
        }
        if (canConnectTo3) {
            setMinX = 0.0f;
        }
        if (canConnectTo4) {
            setMaxX = 1.0f;
        }
        this.setBlockBounds(setMinX, 0.0f, setMinZ, setMaxX, 1.0f, setMaxZ);
    }
    
    /**
     * T is inferred as RuntimeException at the call site, so no checked exception has to be
     * declared. After erasure the cast does nothing, so the original throwable is thrown
     * unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
