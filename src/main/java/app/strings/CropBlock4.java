/*
 * Implements a stem crop that ages on random ticks or through grow and, once its age reaches the
 * top value, tries to place its fruit block on one horizontal neighbour. The static initializer
 * decrypts and decodes the names used to build the age and facing properties, so both properties
 * must exist before any instance or state is made. The fruit block given to the constructor
 * decides which seed item drops, which neighbour sets facing, and when fruiting stops.
 * Bounding-box height and the packed value from getLightOpacity both grow with age.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stem crop that ages and, once fully grown, places its fruit block on a free neighbouring spot.
 */
public class CropBlock4 extends PoweredBlock implements RandomTickListener
{
    /**
     * Age property shared by every state of this block, created in the static initializer with a
     * name taken from the decoded string table and a fixed range.
     */
    public static final IntegerProperty age;
    /**
     * Horizontal facing property whose allowed values are limited by CropBlock4Filter.
     */
    public static final EnumProperty facing;
    public static boolean assertionsDisabled;
    /**
     * The fruit block this stem produces and looks for next to itself.
     */
    private final Block block;
    private static final long key48 = Bootstrap3.create(0x75c7a1a3b205f316L ^ 0x15b16a76229e26f6L, 0x38b8caa3197d9cf9L ^ 0xa9eb6f8f582707faL, MethodHandles.lookup().lookupClass()).scale(0xce609f44c402ebf3L ^ 0xce60974d971a29cfL);
    
    static {
        try {
        	long key = key48 ^ (0x3b9e4bb0a8d7f0dbL ^ 0x3b9e0bb2326c8b8dL);
        	Cipher decryptCipher;
        	// DES in CBC mode with PKCS5 padding and an all-zero IV, keyed from bits of key48,
        	// turns each encrypted chunk back into bytes.
        	Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        	int mode = (int) ((long) 736463802 ^ 736463800);
        	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        	byte[] keyBytes = new byte[(int) ((long) -64664956 ^ -64664948)];
        	// The first key byte takes the top bits of key; the loop below fills the remaining
        	// bytes by shifting successively lower bit slices to the top and then down.
        	keyBytes[(int) ((long) -1082467976 ^ -1082467976)] = (byte) (int) (key >>> (int) ((long) 1494192619 ^ 1494192595));
        	int index = (int) ((long) -1087545817 ^ -1087545818);
        	while (index < (int) ((long) 678361684 ^ 678361692))
            {
        		keyBytes[index] = (byte) (int) (key << index * (int) ((long) -594505324 ^ -594505316) >>> (int) ((long) 1941387801 ^ 1941387809));
        		index++;
        		if (assertionsDisabled)
        			throw null;
            }
        	// The cipher must be initialised before the loop, because every chunk is passed to
        	// doFinal on this same instance.
        	cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -451820721 ^ -451820729)]));
        	String[] decodedStrings = new String[(int) ((long) -376298364 ^ -376298362)];
        	int stringIndex = (int) ((long) -1557146129 ^ -1557146129);
            String cipherText = "";
            int cipherLength = cipherText.length();
            int chunkSize = (int) ((long) -1930055973 ^ -1930055981);
            // Starts one below the first chunk because the loop increments pos before reading.
            int pos = (int) ((long) -1886809087 ^ 1886809086);
            while (true)
            {
                pos++;
                String chunk = cipherText.substring(pos, pos + chunkSize);
                int unused = (int) ((long) -1085511687 ^ 1085511686);
                if (assertionsDisabled)
                    throw null;
                String decoded = decodeString(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled)
                    throw null;
                decodedStrings[stringIndex++] = decoded;
                // After each chunk, the char at the new position gives the next chunk's length,
                // and the loop stops once pos reaches the end of the text.
                if ((pos += chunkSize) >= cipherLength)
                    break;
                chunkSize = cipherText.charAt(pos);
                if (assertionsDisabled)
                    throw null;
            }
            String[] strings = decodedStrings;
            if (assertionsDisabled)
                throw null;
            // Decoded strings are referenced by index, so the order of the encrypted chunks fixes
            // which name each property receives.
            age = IntegerProperty.create(strings[(int) ((long) 2134117208 ^ 2134117209)], (int) ((long) 467150204 ^ 467150204), (int) ((long) -525691881 ^ -525691888));
        	facing = EnumProperty.create(strings[(int) ((long) -1920645970 ^ -1920645970)], new CropBlock4Filter());
        }
        catch (Throwable undeclared) {
            // Any failure, checked or not, is rethrown unchanged, so class initialisation fails
            // and the properties stay unset.
            throw rethrow(undeclared);
        }
    }
    
    /**
     * Returns the seed item from getSpecialState, or null when the fruit block has no seed
     * mapping.
     */
    @Override
	public Item getStateForPlacement(final World world, final BlockPos clickPos)
	{
    	long key = key48 ^ (0x8c8af58547c9aa60L ^ 0x8c8a86537930befbL);
        Item item = getSpecialState();
        try { if (item != null) {
        	if (assertionsDisabled) throw null;
        	return item;
        } } catch (PayloadException e) { throw checkException(e); }
        return null;
    }
    
    /**
     * Gives no direct drop; seeds are dropped only through spawnFallenDrops.
     */
    @Override
	public Item getItemDrop(final BlockState state, final Random rand, final int fortune) {
        return null;
    }
    
    /**
     * The default state uses the starting age and Direction.DEFAULT for facing; random ticks are
     * turned on so randomTick runs, and the collision box starts as a small centred column, from
     * 0.375 to 0.625 on x and z and 0.25 high.
     */
    protected CropBlock4(final Block block) {
        setDefaultState(stateContainer.getBaseState().withProperty(age, Integer.valueOf((int) ((long) 1486110445 ^ 1486110445))).withProperty(CropBlock4.facing, Direction.DEFAULT));
        this.block = block;
        setTickRandomly((int) ((long) -385696631 ^ -385696632) != 0);
        final float f = 0.125f;
        setBlockBounds(0.5f - f, 0.0f, 0.5f - f, 0.5f + f, 0.25f, 0.5f + f);
        setCreativeTab((Category4) null);
    }
    
    /**
     * Calls super first, then does nothing more on the client side.
     */
    @Override
	public void spawnFallenDrops(final World world, final BlockPos pos, final BlockState state, final float chance, final int fortune) {
    	long key = key48 ^ (0xb0b4ffc82adbe96eL ^ 0xb0b4e415433bc91bL);
    	super.spawnFallenDrops(world, pos, state, chance, fortune);
        if (world.isRemote) {
            return;
        }
        final Item item = getSpecialState();
        if (item != null) {
            final int age = (Integer)state.getValue(CropBlock4.age);
            // Each attempt drops one seed when a roll in 0..n-1 is at most the current age, so the
            // chance per attempt is (age + 1) / n; older stems drop more.
            for (int i = (int) ((long) 878192172 ^ 878192172); i < (int) ((long) -1011369347 ^ -1011369346); ++i) {
                try { if (world.random.nextInt((int) ((long) -666477429 ^ -666477436)) <= age) {
                    if (assertionsDisabled) throw null;
                    dropItemStack(world, pos, new ItemStack(item));
                    if (assertionsDisabled) throw null;
                } } catch (PayloadException e) { throw checkException(e); }
                if (assertionsDisabled) throw null;
            }
        }
    }
    
    /**
     * Adds a random step from a fixed range to the current age and caps the sum with Math.min, so
     * repeated calls never push age past its maximum.
     */
    public void grow(final World world, final BlockPos pos, final BlockState state) {
        final int i = (Integer)state.getValue(CropBlock4.age) + MathHelper.randomIntRange(world.random, (int) ((long) -1099451233 ^ -1099451235), (int) ((long) 406143897 ^ 406143900));
        world.setBlockState(pos, state.withProperty(CropBlock4.age, Integer.valueOf(Math.min((int) ((long) -384748588 ^ -384748589), i))), (int) ((long) -2116094266 ^ -2116094268));
    }
    
    /**
     * Growth requires, in order: enough light above the block, a winning roll, and then either
     * aging by one step or, at full age, an attempt to place fruit.
     */
    @Override
	public void randomTick(final World world, BlockPos pos, final BlockState state, final Random rand) {
    	long key = key48 ^ (0xe46df48665725cedL ^ 0xe46dfd46ce701d75L);
    	try {
    		super.randomTick(world, pos, state, rand);
    		if (world.getLightLevel(pos.up()) < (int) ((long) -1628593107 ^ -1628593116)) return;
    		if (assertionsDisabled) throw null;
    	} catch (PayloadException e) { throw checkException(e); }
        final float f = CropBlock.getGrowthChance(this, world, pos);
        int i;
        try {
        	// Only a roll of 0 continues, and the bound shrinks as the growth chance f rises; for
        	// example, f = 5 gives 25 / 5 = 5 plus the fixed offset.
        	i = rand.nextInt((int)(25.0f / f) + (int) ((long) 767034349 ^ 767034348));
        	if (i != 0) return;
        	if (assertionsDisabled) throw null;
        	// from here on the value is the current age
        	i = (Integer)state.getValue(CropBlock4.age);
        } catch (PayloadException e) { throw checkException(e); }
        // Below full age, the stem only ages by one step and returns, so fruit is never placed
        // before maturity.
        try { if (i < (int) ((long) 1506716228 ^ 1506716227)) {
        	if (assertionsDisabled) throw null;
            world.setBlockState(pos, state.withProperty(CropBlock4.age, Integer.valueOf(i + (int) ((long) 15791875 ^ 15791874))), (int) ((long) -864138193 ^ -864138195));
            return;
        } } catch (PayloadException e) { throw checkException(e); }
        final Iterator iterator = Direction.Plane.SIDES.iterator();
        Block block2;
        try {
        	// Any neighbouring fruit block stops the attempt, so a stem keeps at most one fruit
        	// beside it.
        	while (iterator.hasNext()) {
        		final Direction enumfacing = (Direction) iterator.next();
        		if (world.getInventory(pos.offset(enumfacing)).getBlock() == this.block) {
        			if (assertionsDisabled) throw null;
        			return;
        		}
        	}
        	// pos now points at one random horizontal neighbour, and block2 is the block beneath
        	// that neighbour.
        	pos = pos.offset(Direction.Plane.SIDES.pickRandom(rand));
        	block2 = world.getInventory(pos.down()).getBlock();
        } catch (PayloadException e) { throw checkException(e); }
        Block iblockstate;
        try {
        	iblockstate = world.getInventory(pos).getBlock();
        	// The target cell must have the Material.lenientDefault material, and the ground below
        	// it must be SOIL, DIRT or OTHER_GROUND; otherwise the tick ends with no change.
        	if (iblockstate.material != Material.lenientDefault) return;
        	if (assertionsDisabled) throw null;
        	iblockstate = block2;
        	if (!(iblockstate == Blocks.SOIL || iblockstate == Blocks.DIRT || block2 == Blocks.OTHER_GROUND)) return;
        } catch (PayloadException e) { throw checkException(e); }
        try { world.setBlockState(pos, this.block.getDefaultState()); } catch (PayloadException e) { throw checkException(e); }
        if (assertionsDisabled) throw null;
    }
    
    /**
     * Maps the fruit block to its seed item: pumpkin to FRUIT_SEEDS and MELON_BLOCK to
     * OTHER_FRUIT_SEEDS. Any other block gives null, which makes spawnFallenDrops and
     * getStateForPlacement produce nothing.
     */
    protected Item getSpecialState() {
    	long key = key48 ^ (0x4c03f31202b3075fL ^ 0x4c038c30e3d05ec5L);
    	try { if (block == Blocks.pumpkin) {
        	if (assertionsDisabled) throw null;
            return Items.FRUIT_SEEDS;
    	} } catch (PayloadException e) { throw checkException(e); }
    	try { if (block == Blocks.MELON_BLOCK) {
        	if (assertionsDisabled) throw null;
            return Items.OTHER_FRUIT_SEEDS;
    	} } catch (PayloadException e) { throw checkException(e); }
        return null;
    }
    
    /**
     * The state is cast to BlockState, so callers must pass a state of this block.
     */
    @Override
	public void tickRandom(final World world, final Random random, final BlockPos pos, final Table state) {
        grow(world, pos, (BlockState) state);
    }
    
    @Override
	public void updateBoundingBox(final WorldAccess worldIn, final BlockPos pos) {
        // Height is a linear function of age in sixteenths of a block, so every age step raises
        // maxY by the same amount.
        maxY = (((Integer) worldIn.getInventory(pos).getValue(age)).intValue() * (int) ((long) -2022155489 ^ -2022155491) + (int) ((long) -1322166540 ^ -1322166538)) / 16.0f;
        final float f = 0.125f;
        setBlockBounds(0.5f - f, 0.0f, 0.5f - f, 0.5f + f, (float) maxY, 0.5f + f);
    }
    
    @Override
	public int getLightOpacity(final BlockState state) {
    	long key = key48 ^ (0xd6d02d9fa2021248L ^ 0xd6d01b18edb905dcL);
    	// States of other blocks are handed to super unchanged.
    	try { if (state.getBlock() != this) return super.getLightOpacity(state); } catch (PayloadException e) { throw checkException(e); }
        final int v = (Integer)state.getValue(CropBlock4.age);
        // Packs three age-derived parts into one int at different bit offsets; the middle part
        // falls as age rises while the other two grow with it.
        return v * (int) ((long) 1046570859 ^ 1046570827) << (int) ((long) 1758230371 ^ 1758230387) | (int) ((long) 972204061 ^ 972204258) - v * (int) ((long) -1981109882 ^ -1981109874) << (int) ((long) 2037315942 ^ 2037315950) | v * (int) ((long) 93283009 ^ 93283013);
    }
    
    /**
     * Returns a fixed result whatever the world, position or state.
     */
    @Override
	public boolean tickRandomCheck(final World world, final Random random, final BlockPos pos, final Table state) {
        return (int) ((long) 1719466118 ^ 1719466119) != 0;
    }
    
    /**
     * Restores the same base bounds the constructor sets, dropping any age-based height.
     */
    @Override
	public void setBoundsForAge() {
        final float f = 0.125f;
        setBlockBounds(0.5f - f, 0.0f, 0.5f - f, 0.5f + f, 0.25f, 0.5f + f);
    }
    
    /**
     * Facing defaults to Direction.DEFAULT and switches to the first horizontal side, in
     * Direction.Plane.SIDES order, that holds the fruit block.
     */
    @Override
	public BlockState findFacingState(final BlockState state, final WorldAccess world, final BlockPos pos) {
    	long key = key48 ^ (0x4d5a8a9f4d6f30afL ^ 0x4d5ad865f65de3a0L);
        BlockState iblockstate = state.withProperty(CropBlock4.facing, Direction.DEFAULT);
        for (final Direction enumfacing : (Iterable<Direction>)Direction.Plane.SIDES) {
            if (world.getInventory(pos.offset(enumfacing)).getBlock() == this.block) {
            	iblockstate = iblockstate.withProperty(CropBlock4.facing, enumfacing);
            	if (assertionsDisabled) throw null;
                break;
            }
            if (assertionsDisabled) throw null;
        }
        return iblockstate;
    }
    
    @Override
	public int getAge(final BlockState state) {
        return (Integer)state.getValue(CropBlock4.age);
    }
    
    /**
     * The property array has to include both age and facing, or the withProperty calls in this
     * class would refer to properties the state container does not have.
     */
    @Override
	protected StateCombinations createBlockState() {
        final Property3[] properties = new Property3[(int) ((long) 1516604520 ^ 1516604522)];
        properties[(int) ((long) 1668488256 ^ 1668488256)] = CropBlock4.age;
        properties[(int) ((long) 1986356502 ^ 1986356503)] = CropBlock4.facing;
        return new StateCombinations(this, properties);
    }
    
    /**
     * Gives one answer for SOIL and the other answer for every other block.
     */
    @Override
	protected boolean isValidNeighbor(final Block blockIn) {
    	long key = key48 ^ (0xce178a43ad1d6867L ^ 0xce1788547d15f018L);
    	try { if (blockIn == Blocks.SOIL) {
    		if (assertionsDisabled) throw null;
    		return (int) ((long) 1751937368 ^ 1751937369) != 0;
    	} } catch (PayloadException e) { throw checkException(e); }
        return (int) ((long) 1757781148 ^ 1757781148) != 0;
    }
    
    /**
     * The result depends only on whether the age equals one fixed value; the world, position and
     * flag are ignored.
     */
    @Override
	public boolean canApply(final World world, final BlockPos pos, final Table state, final boolean flag) {
    	long key = key48 ^ (0xee7254dc646c3e7L ^ 0xee74681e3d734c3L);
    	try { if (((Integer) state.getValue(CropBlock4.age)).intValue() != (int) ((long) -1986384398 ^ -1986384395)) {
    		if (assertionsDisabled) throw null;
    		return (int) ((long) -1231776444 ^ -1231776443) != 0;
    	} } catch (PayloadException e) { throw checkException(e); }
        return (int) ((long) 561236426 ^ 561236426) != 0;
    }
    
    /**
     * The given value goes straight into the age property; range checking is left to the property.
     */
    @Override
	public BlockState withAge(final int meta) {
        return getDefaultState().withProperty(CropBlock4.age, Integer.valueOf(meta));
    }
    
    /**
     * Reads the state at pos and returns the same packed age value that getLightOpacity computes.
     */
    @Override
	public int getLightValueAt(final WorldAccess world, final BlockPos pos, final int i) {
        return getLightOpacity(world.getInventory(pos));
    }

    /**
     * Returns its argument unchanged, so each catch block rethrows the same PayloadException.
     */
    private static PayloadException checkException(final PayloadException e)
    { return e; }

    /**
     * Turns decrypted bytes into chars. The masked leading byte selects a one-, two- or three-byte
     * form, and in the longer forms its low bits become the high bits of the char while each
     * following byte contributes its own low bits.
     */
    private static String decodeString(final byte[] encodedBytes)
    {
        int index = (int) ((long) -1894272448 ^ -1894272448);
        final char[] decodedChars = new char[encodedBytes.length];
        int pos = (int) ((long) 405568219 ^ 405568219);
        int length = encodedBytes.length;
        while (pos < length)
        {
            final int thisByte;
            if ((thisByte = (int) ((long) 737634443 ^ 737634420) & encodedBytes[pos]) < (int) ((long) -1340629733 ^ -1340629541))
            {
                decodedChars[index++] = (char) thisByte;
                if (assertionsDisabled)
                    throw null;
            }
            else if (thisByte < (int) ((long) 1738466230 ^ 1738466134))
            {
                final char high = (char) ((char) (thisByte & (int) ((long) -1428734694 ^ -1428734715)) << (int) ((long) -1676281356 ^ -1676281358));
                pos++;
                decodedChars[index++] = (char) (high | (char) (encodedBytes[pos] & (int) ((long) -1476406947 ^ -1476406942)));
                if (assertionsDisabled)
                    throw null;
            }
            else if (pos < length - (int) ((long) -1708606009 ^ -1708606011))
            {
                final char high = (char) ((char) (thisByte & (int) ((long) 185030806 ^ 185030809)) << (int) ((long) 1774785282 ^ 1774785294));
                pos++;
                final char middle = (char) (high | (char) (encodedBytes[pos] & (int) ((long) -2092926610 ^ -2092926639)) << (int) ((long) 1843569948 ^ 1843569946));
                pos++;
                decodedChars[index++] = (char) (middle | (char) (encodedBytes[pos] & (int) ((long) 662135773 ^ 662135778)));
            }
            ++pos;
            if (assertionsDisabled)
                throw null;
        }
        // Only the first index chars are used, because multi-byte forms leave the array longer
        // than the text.
        return new String(decodedChars, (int) ((long) 1575078459 ^ 1575078459), index);
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, be thrown without a
     * throws clause; the RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
}
