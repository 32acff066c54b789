/*
 * Defines a thin block whose one state property, LAYERS, is built once in the static initializer
 * from a name produced with a key derived from the class-wide key value. Placement metadata picks
 * a BitMasks value for LAYERS, and that value's index is reported back as both light values.
 * Survival checks and neighbour updates both go through canPlaceOn, which looks at the block
 * below. A failed neighbour check drops the block as an item and then removes it. When
 * assertionsDisabled is set, every guarded step throws a NullPointerException through throw null.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SnowLayerBlock2 extends Block
{
    /**
     * Computed once at class load from Bootstrap3 and the lookup class. The static initializer
     * XORs it with a constant to get the bits that become the DES key bytes, so it must be set
     * before that block runs, which declaration order guarantees.
     */
    private static final long key = Bootstrap3.create(0x240307f41ee8a678L ^ 0x9f0d57526e371da6L, 0x996c0dafdec1ca0bL ^ 0x31920f53ff123a22L, MethodHandles.lookup().lookupClass()).scale(0x2f40df0145ebfa0L ^ 0x2f4363e9b175fa0L);
	// the dye colour of the sheet, by metadata
	public static final NamedEnums LAYERS;
	public static boolean assertionsDisabled;

	protected SnowLayerBlock2()
	{
		super(Material.rawModifier);
		
		// The default state uses BitMasks.WHITE for LAYERS, and getStateForPlacement replaces it
		// per metadata.
		this.setDefaultState(this.stateContainer.getBaseState().put(LAYERS, BitMasks.WHITE));
		
		// Full-width footprint, one sixteenth of a block tall.
		this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.0625F, 1.0F);
		this.setTicking((int)((long)-235355349 ^ -235355350) != 0);
		this.setCreativeTab(Category4.SECOND);
		this.setLayers((int)((long)1679397992 ^ 1679397992));
	}

	@Override
	public boolean canSurvive(final World flags, final BlockPos pos)
	{
		final long fk = key ^ (0xc092600619466a8dL ^ 0xc0923c30687d0c5bL);
		final int fl = Flags.bits();
		boolean value = super.canSurvive(flags, pos);
	    // A non-zero Flags.bits() skips the placement checks and returns the superclass answer as
	    // it is.
	    if (fl != 0) {
	    	if (assertionsDisabled) {
	    		throw null;
	    	}
	    	return value;
	    }
	    else {
	    	// Both checks must pass in order, super.canSurvive first and then canPlaceOn. Either
	    	// one failing returns the same fixed result early.
	    	if (!value) {
				return (int)((long)743553894 ^ 743553894) != 0;
	     	}
	     	if (assertionsDisabled) {
	     		throw null;
	     	}
	     	value = this.canPlaceOn(flags, pos);
	     	if (assertionsDisabled) {
	     		throw null;
	     	}
	     	if (!value) {
				return (int)((long)743553894 ^ 743553894) != 0;
	     	}
	     	if (assertionsDisabled) {
	     		throw null;
	     	}
	     	value = (int)((long)-1721559536 ^ -1721559535) != 0;
	     	if (assertionsDisabled) {
	     		throw null;
	     	}
			return value;
        }
	}

	private boolean canPlaceOn(final World flags, final BlockPos pos)
	{
		final long fk = key ^ (0x694ee4dcb10be3e3L ^ 0x694e8ba0e0dc12e1L);
		// Only the position directly below is examined; it returns one fixed result when that spot
		// is not air and the other when it is.
		if (!flags.isAirAt(pos.stepDown())) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int)((long)1840506048 ^ 1840506049) != 0;
		}
		return (int)((long)-1085385430 ^ -1085385430) != 0;
	}

	@Override
	public void initShape()
	{
		this.setLayers((int)((long)1161389655 ^ 1161389655));
	}

	protected void setLayers(final int layers)
	{
		this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, (float)(-238601 ^ -238602) * ((int)((long)-1557290284 ^ -1557290283) + (int)((long)-53816757 ^ -53816757)) / 16.0F, 1.0F);
	}

	@Override
	public void onRemoved(final WorldAccess world, final BlockPos pos)
	{
		this.setLayers((int)((long)1822043567 ^ 1822043567));
	}

	@Override
	public boolean canPathThrough(final WorldAccess world, final BlockPos pos, final Direction side)
	{
		final long fk = key ^ (0xb6888f50542cea7cL ^ 0xb688de1a11a707b0L);
		// The upward side gets a fixed answer without asking the superclass, and every other side
		// defers to it.
		if (side == Direction.UP) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int)((long)1427056598 ^ 1427056599) != 0;
		}
		return super.canPathThrough(world, pos, side);
	}

	@Override
	public boolean isReplaceable()
	{
		return (int)((long)411058798 ^ 411058798) != 0;
	}

	@Override
	public void addDrops(final Item item, final Category4 category, final List list)
	{
		final long fk = key ^ (0xcf8fcdf8f6fe0ed0L ^ 0xcf8fc043efd00b12L);
		final int fl = Flags.bits();
		// Adds one ItemStack per index, with the index passed as that stack's metadata; a non-zero
		// Flags.bits() stops after the first stack.
		for (int iq = (int)((long)351832101 ^ 351832101); iq < (int)((long)575321784 ^ 575321768); ++iq)
		{
			list.add(new ItemStack(item, (int)((long)445742334 ^ 445742335), iq));
            if (fl != 0) {
            	break;
            }
		}
	}

	@Override
	protected StateCombinations createBlockState()
	{
		return new StateCombinations(this, new Property3[] { LAYERS });
	}

	@Override
	public BlockState getStateForPlacement(final int metadata)
	{
		// Metadata goes through BitMasks.forIndex, and the light methods read getIndex back, so a
		// state maps to the same index it was placed with.
		return this.getDefaultState().put(LAYERS, BitMasks.forIndex(metadata));
	}

	@Override
	public boolean hasTileEntity()
	{
		return (int)((long)-1793595066 ^ -1793595066) != 0;
	}

	@Override
	public int getLightBlock(final BlockState state)
	{
		// Both light methods return the LAYERS index unchanged, so the two values always match for
		// a given state.
		return ((BitMasks) state.getValue(LAYERS)).getIndex();
	}

	@Override
	public int getLightOpacity(final BlockState state)
	{
		return ((BitMasks) state.getValue(LAYERS)).getIndex();
	}

	@Override
	public void onNeighborChanged(final World flags, final BlockPos pos, final BlockState state, final Block neighbor)
	{
		// The boolean from tryPlaceLayer is discarded here; only its side effects matter.
		this.tryPlaceLayer(flags, pos, state);
	}

	private boolean tryPlaceLayer(final World flags, final BlockPos pos, final BlockState state)
	{
		final long key2 = key ^ (0xb0fb9d42812bd785L ^ 0xb0fbd9586f33db39L);
		final int fl = Flags.bits();
		final boolean value = this.canPlaceOn(flags, pos);
        if (fl != 0) {
            return value;
        }
		else if (value)
		{
			return (int)((long)503161586 ^ 503161587) != 0;
		}
		else
		{
			if (assertionsDisabled) {
				throw null;
			}
			// The drop happens before removeBlock, while the block still stands at pos.
			this.dropBlockAsItem(flags, pos, state, (int)((long)1970148140 ^ 1970148140));
			flags.removeBlock(pos);
			return (int)((long)-1737610669 ^ -1737610669) != 0;
		}
	}

	// Decrypts the property name with a DES key derived from the class key.
	static
	{
		try {
		final long fk = key ^ (0x1ca12a3e560db401L ^ 0x1ca13bc2aa41197aL);
		final Cipher e = Cipher.getInstance("DES/CBC/PKCS5Padding");
        final int le = (int)((long)1164115751 ^ 1164115749);
        final SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
        final byte[] skb = new byte[(int)((long)416367627 ^ 416367619)];
        // The first key byte comes from a right shift of fk. The loop fills each remaining slot by
        // shifting fk left by a multiple of i and keeping the top bits.
        skb[(int)((long)-131448017 ^ -131448017)] = (byte)(fk >>> (int)((long)1821421355 ^ 1821421331));
        for (int i = (int)((long)2072102118 ^ 2072102119); i < (int)((long)48229041 ^ 48229049); i++) {
            skb[i] = (byte)(fk << i * (int)((long)1014136089 ^ 1014136081) >>> (int)((long)-914483408 ^ -914483448));
            if (assertionsDisabled) {
                throw null;
            }
        }
        final KeySpec ks = new DESKeySpec(skb);
        final SecretKey s = kf.generateSecret(ks);
        final AlgorithmParameterSpec ps = new IvParameterSpec(new byte[(int)((long)1816534520 ^ 1816534512)]);
        e.init(le, s, ps);
        final int zg = (int)((long)-1583609271 ^ 1583609270);
        if (assertionsDisabled) {
            throw null;
        }
        LAYERS = NamedEnums.of(decodeString(e.doFinal("".getBytes("ISO-8859-1"))).intern(), BitMasks.class);
		}
		catch(Throwable throwable) {
			// Rethrows the original throwable without wrapping it. The throw in front makes the
			// catch end abruptly, which keeps the final LAYERS definitely assigned.
			throw rethrow(throwable);
		}
	}
	
	// Decodes one- to three-byte UTF-8 style sequences into characters.
	private static String decodeString(final byte[] b)
	{
		int ab = (int)((long)-974246825 ^ -974246825), ob = (int)((long)-676762287 ^ -676762287), ph;
		// The output buffer has one slot per input byte, and each decoded character uses at least
		// one byte, so ab never passes ph.
		final char[] ca = new char[ph = b.length];
		char d;
		while (ob < ph)
		{
			// The lead byte is masked to an unsigned value and compared with two thresholds to
			// choose the one-, two- or three-byte form. Multi-byte forms move ob past their
			// continuation bytes.
			if ((d = (char)((int)((long)613578477 ^ 613578258) & b[ob])) < (char)(int)((long)-2016506282 ^ -2016506218)) {
				ca[ab++] = d;
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (d < (char)(int)((long)918581812 ^ 918581972)) {
				ca[ab++] = (char)(((char)(d & (char)(int)((long)1141184231 ^ 1141184248)) << (int)((long)-1521265809 ^ -1521265815)) | (b[++ob] & (char)(int)((long)1408287130 ^ 1408287141)));
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (ob < ph - (char)(int)((long)1770311860 ^ 1770311862)) {
				ca[ab++] = (char)(((char)(d & (char)(int)((long)-1695009916 ^ -1695009909)) << (int)((long)-800956956 ^ -800956952)) | (b[++ob] & (char)(int)((long)1851900622 ^ 1851900657)) << (int)((long)756646131 ^ 756646133) | (b[++ob] & (char)(int)((long)1945143470 ^ 1945143441)));
			}
			ob++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		// Only the first ab characters were written, so the string stops there.
		return new String(ca, (int)((long)419490341 ^ 419490341), ab);
	}
	
	/**
	 * The unchecked cast to the erased type T lets any Throwable, checked or unchecked, escape
	 * unwrapped. The declared return value is never produced.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T)t;
	}
}
