/*
 * Defines a thin block that sits in front of a base block (PIPE_BASE or STICKY_PIPE_BASE): a
 * quarter-thick plate on the face named by its CONNECTION direction, plus a narrower rod reaching
 * back toward the base. The block removes itself when the block behind it is no longer a base.
 * When it is broken, it can take that base with it. Its state packs into four bits of meta:
 * direction and sticky mode. The three properties are built in the static initializer from strings
 * decrypted with a key derived from the key field.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PipeBlock extends Block {

    public static final EnumProperty CONNECTION;
    public static final CustomType MODE;
    public static final BooleanProperty POWERED;

    /**
     * Read by the static initializer, which XORs it with a constant to form the DES key bytes; it
     * must be declared above that initializer because static initializers run in textual order.
     */
    private static final long key = Bootstrap3.create(0x6b3cc9e71805b153L ^ 0x500f1c4322e9c3e6L,
            0x1e5f61670555b023L ^ 0x1181ea29773f09afL, MethodHandles.lookup().lookupClass())
            .scale(0x215799ab4b161b31L ^ 0x215772324c69f3a4L);

    public PipeBlock()
    {
        super(Material.PISTON);
        setDefaultState(blockState.getBaseState().with(CONNECTION, Direction.NORTH).with(MODE, ConnectionMode.NORMAL).with(POWERED, false));
        setCreativeTab(Category4.defaultCategory);
        setHardness(0.5F);
    }

    @Override
    protected BlockStateContainer createBlockState()
    {
        return new BlockStateContainer(this, new Property3[] {
            CONNECTION, MODE, POWERED
        });
    }

    /**
     * Breaking this block yields no item; getItem only chooses the base item for the mode.
     */
    @Override
    public int getDropCount(Random random)
    {
        return 0;
    }

    @Override
    public Item getItem(World world, BlockPos blockpos)
    {
        if(world.getBlockState(blockpos).getValue(MODE) == ConnectionMode.STICKY)
            return Item.fromBlock(Blocks.STICKY_PIPE_BASE);
        else
            return Item.fromBlock(Blocks.PIPE_BASE);
    }

    /**
     * The low three bits hold the direction index and the value 8 marks sticky, e.g. index 3
     * sticky gives 3 | 8 = 11; POWERED is not stored, so it returns to false on reload.
     */
    @Override
    public int getMetaFromState(Table state)
    {
        int i = 0;
        i |= ((Direction)state.getValue(CONNECTION)).getIndex();
        if(state.getValue(MODE) == ConnectionMode.STICKY)
            i |= 8;
        return i;
    }

    @Override
    public Table getStateFromMeta(int i)
    {
        // Reverses getMetaFromState: for 11, 11 & 7 = 3 gives the direction and 11 & 8 = 8 selects
        // STICKY.
        return getDefaultState().with(CONNECTION, fromMeta(i)).with(MODE, (i & 8) > 0 ? ConnectionMode.STICKY : ConnectionMode.NORMAL);
    }

    public static Direction fromMeta(int i)
    {
        int j = i & 7;
        // Only indices 0 to 5 name a direction; 6 and 7 give null.
        if(j > 5)
            return null;
        else
            return Direction.byIndex(j);
    }

    @Override
    public boolean isSolidOnSide(World world, BlockPos blockpos, Direction direction)
    {
        return false;
    }

    @Override
    public boolean canConnectTo(WorldAccess iblockaccess, BlockPos blockpos, Direction direction)
    {
        return true;
    }

    @Override
    public boolean hasSolidNeighbor(World world, BlockPos blockpos)
    {
        return false;
    }

    @Override
    public boolean isFullCube()
    {
        return false;
    }

    @Override
    public void onBlockHarvested(World world, BlockPos blockpos, Table state, Player entityplayer)
    {
        // In creative mode the base behind the plate is removed too, before the normal harvest
        // runs.
        if(entityplayer.abilities.creative)
        {
            Direction direction = (Direction)state.getValue(CONNECTION);
            if(direction != null)
            {
                BlockPos blockpos1 = blockpos.offsetByDirection(direction.getOpposite());
                Block block = world.getBlockState(blockpos1).getFactory();
                if(block == Blocks.PIPE_BASE || block == Blocks.STICKY_PIPE_BASE)
                    world.removeBlock(blockpos1);
            }
        }
        super.onBlockHarvested(world, blockpos, state, entityplayer);
    }

    @Override
    public boolean hasRandomTick()
    {
        return false;
    }

    @Override
    public void onRemove(WorldAccess world, BlockPos blockpos)
    {
        Table state = world.getBlockState(blockpos);
        setShapeForState(state);
    }

    @Override
    public void neighborChanged(World world, BlockPos blockpos, Table state, Block block)
    {
        // The base is expected one step opposite the CONNECTION direction; without a base there
        // the block removes itself, otherwise the update is forwarded to the base.
        BlockPos blockpos1 = blockpos.offsetByDirection(((Direction)state.getValue(CONNECTION)).getOpposite());
        Table state1 = world.getBlockState(blockpos1);
        if(state1.getFactory() != Blocks.PIPE_BASE && state1.getFactory() != Blocks.STICKY_PIPE_BASE)
        {
            world.removeBlock(blockpos);
        } else
        {
            state1.getFactory().neighborChanged(world, blockpos1, state1, block);
        }
    }

    /**
     * Sets the plate bounds, a 0.25-thick slab on the face CONNECTION points to, e.g. UP spans y
     * 0.75 to 1.0; a null direction leaves the bounds unchanged.
     */
    public void setShapeForState(Table state)
    {
        float f = 0.25F;
        Direction direction = (Direction)state.getValue(CONNECTION);
        if(direction == null)
            return;
        switch(direction)
        {
        case DOWN:
            setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.25F, 1.0F);
            break;

        case UP:
            setBlockBounds(0.0F, 0.75F, 0.0F, 1.0F, 1.0F, 1.0F);
            break;

        case NORTH:
            setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.25F);
            break;

        case SOUTH:
            setBlockBounds(0.0F, 0.0F, 0.75F, 1.0F, 1.0F, 1.0F);
            break;

        case WEST:
            setBlockBounds(0.0F, 0.0F, 0.0F, 0.25F, 1.0F, 1.0F);
            break;

        case EAST:
            setBlockBounds(0.75F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            break;
        }
    }

    /**
     * Sets the rod behind the plate, e.g. for DOWN a 0.25-wide column from y 0.25 up to 1.0,
     * reaching from the plate to the far face.
     */
    private void setConnectionShapes(Table state)
    {
        float f = 0.25F;
        float f1 = 0.375F;
        float f2 = 0.625F;
        float f3 = 0.25F;
        float f4 = 0.75F;
        switch((Direction)state.getValue(CONNECTION))
        {
        case DOWN:
            setBlockBounds(0.375F, 0.25F, 0.375F, 0.625F, 1.0F, 0.625F);
            break;

        case UP:
            setBlockBounds(0.375F, 0.0F, 0.375F, 0.625F, 0.75F, 0.625F);
            break;

        case NORTH:
            setBlockBounds(0.25F, 0.375F, 0.25F, 0.75F, 0.625F, 1.0F);
            break;

        case SOUTH:
            setBlockBounds(0.25F, 0.375F, 0.0F, 0.75F, 0.625F, 0.75F);
            break;

        case WEST:
            setBlockBounds(0.375F, 0.25F, 0.25F, 0.625F, 0.75F, 1.0F);
            break;

        case EAST:
            setBlockBounds(0.0F, 0.375F, 0.25F, 0.75F, 0.625F, 0.75F);
            break;
        }
    }

    @Override
    public void addCollisionBoxes(World world, BlockPos blockpos, Table state, BoundingBox axisalignedbb, List list, Entity2 entity)
    {
        // Collects two boxes by calling the parent once with the plate bounds and once with the
        // rod bounds.
        setShapeForState(state);
        super.addCollisionBoxes(world, blockpos, state, axisalignedbb, list, entity);
        setConnectionShapes(state);
        super.addCollisionBoxes(world, blockpos, state, axisalignedbb, list, entity);
        // Restores full-cube bounds so that the rod shape set just above does not carry over to
        // later use of this block.
        setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public void breakBlock(World world, BlockPos blockpos, Table state)
    {
        // After the parent's break handling, a base behind this block whose powered value is true
        // is dropped as an item and removed.
        super.breakBlock(world, blockpos, state);
        BlockPos blockpos1 = blockpos.offsetByDirection(((Direction)state.getValue(CONNECTION)).getOpposite());
        Table state1 = world.getBlockState(blockpos1);
        if(state1.getFactory() == Blocks.PIPE_BASE || state1.getFactory() == Blocks.STICKY_PIPE_BASE)
            if(((Boolean)state1.getValue(RedstoneWire3.powered)).booleanValue())
            {
                state1.getFactory().dropBlockAsItem(world, blockpos1, state1, 0);
                world.removeBlock(blockpos1);
            }
    }

    /**
     * Rebuilds chars from UTF-8-style bytes: one byte below 128, two bytes for lead values below
     * 224 (e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9), three bytes otherwise; a three-byte
     * lead without two bytes after it is skipped.
     */
    private static String bytesToString(byte abyte0[])
    {
        int i = 0;
        int k = abyte0.length;
        char ac[] = new char[k];
        for(int l = 0; l < k; l++)
        {
            int i1;
            if((i1 = 0xff & abyte0[l]) < 128)
                ac[i++] = (char)i1;
            else
            if(i1 < 224)
                ac[i++] = (char)(((char)(i1 & 0x1f) << 6) | (char)(abyte0[++l] & 0x3f));
            else
            if(l < k - 2)
            {
                char c2 = (char)(((char)(i1 & 0xf) << 12) | (char)((char)(abyte0[++l] & 0x3f) << 6));
                char c3 = (char)(c2 | (char)(abyte0[++l] & 0x3f));
                ac[i++] = c3;
            }
        }

        return new String(ac, 0, i);
    }

    /**
     * Throws any Throwable, including checked exceptions, without declaring them; the declared
     * RuntimeException return type lets callers write throw rethrow(t), which tells the compiler
     * the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }

    static
    {
        try
        {
            // Decrypts the string table used for the property names below.
            long keySeed = key ^ (0xd5663c59a0f430e7L ^ 0xd566051eb16af722L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            // Splits keySeed into eight bytes, most significant first, e.g. 0x0102030405060708
            // gives bytes 01 through 08.
            keyBytes[0] = (byte)(int)(keySeed >>> 56);
            for(int i = 1; i < 8; i++)
                keyBytes[i] = (byte)(int)(keySeed << i * 8 >>> 56);

            cipher.init(opmode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String decrypted[] = new String[3];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunk = 8;
            int index = -1;
            // The first segment is eight chars long at offset 0; each later segment is preceded by
            // one char holding its length, which index++ then skips over before the substring is
            // taken.
            while(true)
            {
                index++;
                String part = data.substring(index, index + chunk);
                String str = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                decrypted[count++] = str;
                if((index += chunk) >= length)
                    break;
                chunk = data.charAt(index);
            }

            // The decrypted strings are used in reverse order of decryption: the last one names
            // CONNECTION and the first names POWERED.
            CONNECTION = EnumProperty.create(decrypted[2]);
            MODE = CustomType.of(decrypted[1], ConnectionMode.class);
            POWERED = BooleanProperty.create(decrypted[0]);
        }
        catch(Throwable throwable)
        {
            // Any failure here propagates out of class initialization, so the class cannot be
            // used.
            throw rethrow(throwable);
        }
    }

    /** A piston head's kind: plain, or sticky so that it pulls blocks back. */
    public static enum ConnectionMode implements Named {
        NORMAL("normal"),
        STICKY("sticky");

        /**
         * These aliases are the same constants, so comparisons with == against DOT or CONNECTED
         * match STICKY, and values() still lists only two entries.
         */
        public static final ConnectionMode DOT = STICKY;
        // the names the piston head's meta uses: bit 8 marks a sticky head
        public static final ConnectionMode CONNECTED = STICKY;
        public static final ConnectionMode NONE = NORMAL;

        /**
         * Returned by both getName and toString, so the two always agree.
         */
        private final String name;

        ConnectionMode(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
