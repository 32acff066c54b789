/*
 * Defines a base block whose state carries an age and which acts as a signal source that reports
 * that age. Collision with an age-zero block or a random tick on a positive-age block leads to
 * growPlant, which moves the state to the age given by getMaxAge, notifies neighbours and plays a
 * sound when the block turns on or off. The sound names come from a DES-encrypted string table,
 * decoded in the static initializer, decrypted again per entry on first use and cached. Each
 * string is reached through a lazily linked call site that, after its first call, returns the
 * decrypted value as a constant.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AgeableBlock extends Block
{
    private static final String[] cachedStrings;
    private static final String[] encodedStrings;
    /**
     * Base value for the DES seed in the static initializer and for the salts built in growPlant.
     */
    private static final long keySeed = Bootstrap3.of(0x44c3266f56330e7L ^ 0x6f1d4693c44ff265L,
	    0x9c9defa0ebaf58b0L ^ 0x75a47015a678633L, MethodHandles.lookup().lookupClass())
	    .derive(0x18e3ed49f685f584L ^ 0x18e30fa763ba9f4dL);
    // when set, every guarded path fails with a NullPointerException
    public static boolean disabled;
    
    // decrypts the string table with a DES key derived from the class key
    static {
	try {
	long seed = keySeed ^ (0x629065ab87bbbe70L ^ 0x62903b58306eefb1L);
	
	Cipher ci = Cipher.getInstance("DES/CBC/PKCS5Padding");
	SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	
	byte[] state = new byte[8];
	// Splits the 64-bit seed into eight key bytes, highest byte first; for i = 1 the shift left by
	// 8 then right by 56 keeps the second-highest byte.
	state[0] = (byte) (seed >>> 56);
	for (int i = 1; i < 8; i++) {
	    state[i] = (byte) (seed << i * 8 >>> 56);
	    if (disabled) {
		throw null;
	    }
	}
	
	DESKeySpec ks = new DESKeySpec(state);
	SecretKey sk = skf.generateSecret(ks);
	// An all-zero IV is used here and in decryptString0, so both decryptions must agree on it.
	IvParameterSpec iv = new IvParameterSpec(new byte[8]);
	// Mode 2 is Cipher.DECRYPT_MODE.
	ci.init(2, sk, iv);

	// The table holds at most two entries; a third block would throw
	// ArrayIndexOutOfBoundsException, which the catch below passes on.
	int total = 2;
	
	String[] strings = new String[total];
	int count = 0;

	String encryptedStrings = "";
	int le = encryptedStrings.length();
	
	// the first block is 32 chars long, each later block is prefixed by its length
	int blockSize = 32;
	// Starting at -1 lets the pre-increment land on 0 for the first block and later step past the
	// length character read at i: the first block spans chars 0 to 31, its length char sits at 32
	// and the next block starts at 33.
	int i = -1;
	while (true) {
	    i++;
	    final String encoded = encryptedStrings.substring(i, i + blockSize);
	    if (disabled) {
		throw null;
	    }
	    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, turning the text back into
	    // raw ciphertext.
	    byte[] decode = encoded.getBytes("ISO-8859-1");
	    
	    byte[] decrypted = ci.doFinal(decode);
	    String decryptedString = bytesToString(decrypted).intern();
	    if (disabled) {
		throw null;
	    }
	    strings[count++] = decryptedString;
	    
	    if ((i += blockSize) >= le) {
		break;
	    }
	    blockSize = encryptedStrings.charAt(i);
	    if (disabled) {
		throw null;
	    }
	}
	    
	encodedStrings = strings;
	// Parallel to encodedStrings; decryptString0 fills each slot on first lookup.
	cachedStrings = new String[2];
	if (disabled) {
	    throw null;
	}
	} catch (final Throwable ex) {
	    // rethrow lets checked exceptions from the cipher setup leave the initializer without
	    // being declared.
	    throw rethrow(ex);
	}
    }

    /**
     * Returns the state with its age set to the given value; growPlant stores the result.
     */
    protected abstract Table getStateForAge(Table state, int age);

    protected abstract int getAge(Table state);

    /**
     * The age growPlant moves the block to; zero means inactive.
     */
    protected abstract int getMaxAge(World world, BlockPos pos);

    protected AgeableBlock(Modifier material) {
	super(material);
	this.setCreativeTab(CreativeTab.TAB_PLANTS);
	this.setTicksRandomly(true);
    }

    @Override
    public boolean hasRandomTick() {
	return false;
    }

    @Override
    public void onEntityCollision(World world, BlockPos pos, Table state, Entity2 entity) {
	// Both entry points act only when world.isRemote is false, so state changes and sounds are
	// issued once per change.
	if (!world.isRemote) {
	    int age = getAge(state);
	    // Collision only starts a block from age zero; blocks already active are left to the
	    // scheduled and random ticks.
	    if (age != 0) {
		return;
	    }
	    this.growPlant(world, pos, state, age);
	    if (disabled) {
		throw null;
	    }
	}
    }

    @Override
    public void randomTick(World world, BlockPos pos, Table state, Random random) {
	if (!world.isRemote) {
	    int age = getAge(state);
	    // Random ticks only drive blocks that are already active.
	    if (age <= 0) {
		return;
	    }
	    this.growPlant(world, pos, state, age);
	    if (disabled) {
		throw null;
	    }
	}
    }

    protected void growPlant(World world, BlockPos pos, Table state, int age) {
	// Salt shared by both sound lookups below; each call also folds its own constants into id and
	// salt.
	long seed = keySeed ^ (0x6ca06473a879bd23L ^ 0x6ca02e00de12be05L);
	int mode = Flags.flowMode();
	int maxAge = getMaxAge(world, pos);
	if (disabled) {
	    throw null;
	}
	// a non-zero mode skips the state update and the sounds
	if (mode != 0) {
	    if (age != 0) {
		world.scheduleUpdate(pos, this, this.getTickRate(world));
	    }
	    return;
	}
	boolean wasActive = age > 0;
	boolean isActive = maxAge > 0;
	// The state is written only on a real change, so an unchanged age causes no block update,
	// neighbour notification or redraw.
	if (age != maxAge) {
	    state = this.getStateForAge(state, maxAge);
	    // The box passed to markRangeDirty starts and ends at pos, so only this block is redrawn.
	    world.setBlockState(pos, state, 2);
	    this.notifyNeighbors(world, pos);
	    world.markRangeDirty(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
	}
	// A sound plays only when activity flips: age 3 to maxAge 0 plays the off sound at pitch 0.5,
	// age 0 to maxAge 3 plays the on sound at pitch 0.6.
	if (!isActive && wasActive) {
	    world.playSound((double) pos.getX() + 0.5, (double) pos.getY() + 0.1, (double) pos.getZ() + 0.5,
		    decryptString(1123622827 ^ 1123621205, 0x2f8fb0117e0cd2b4L ^ 0xbb2eaee7ad4855L ^ seed), 0.3f, 0.5f);
	} else if (isActive && !wasActive) {
	    final float pitch = 0.6f;
	    world.playSound((double) pos.getX() + 0.5, (double) pos.getY() + 0.1, (double) pos.getZ() + 0.5,
		    decryptString1(1665751461 ^ 1665744184, 0x3bd75391a3e6c273L ^ 0x61fed2cbebff3af0L ^ seed), 0.3f, pitch);
	}
	// Active blocks reschedule themselves every getTickRate (20) ticks; an inactive result stops
	// the cycle.
	if (isActive) {
	    world.scheduleUpdate(pos, this, this.getTickRate(world));
	}
    }

    /**
     * Notifies this position and the one below, the side on which getSignalStrength reports a
     * value.
     */
    protected void notifyNeighbors(World world, BlockPos pos) {
	world.notifyBlock(pos, this);
	world.notifyBlock(pos.stepDown(), this);
    }

    @Override
    public int getDirectSignal(final WorldAccess worldIn, final BlockPos pos, final Table state, final Direction side) {
	// Reports the age on every side, while getSignalStrength reports it only downward.
	return this.getAge(state);
    }

    @Override
    public int getSignalStrength(final WorldAccess worldIn, final BlockPos pos, final Table state, final Direction side) {
	if (side == Direction.DOWN) {
	    int age = this.getAge(state);
	    if (disabled) {
		throw null;
	    }
	    return age;
	}
	return 0;
    }

    @Override
    public boolean isSignalSource() {
	return true;
    }

    @Override
    public void onBlockRemoved(final World worldIn, BlockPos pos, final Table state) {
	// An active block notifies neighbours before removal so they see its signal disappear.
	if (this.getAge(state) > 0) {
	    this.notifyNeighbors(worldIn, pos);
	    if (disabled) {
		throw null;
	    }
	}
	super.onBlockRemoved(worldIn, pos, state);
    }

    @Override
    public boolean isFullCube() {
	return false;
    }

    @Override
    public boolean isReplaceable(final WorldAccess worldIn, final BlockPos pos) {
	return true;
    }

    @Override
    public BoundingBox getCollisionShape(final World worldIn, final BlockPos pos, final Table state) {
	return null;
    }

    @Override
    public void neighborChanged(final World worldIn, final BlockPos pos, final Table state, final Block neighborBlock) {
	// Support is checked at the block below; without it the block drops as an item and is removed.
	final BlockPos position = pos.stepDown();

	if (this.canStayAt(worldIn, position)) {
	    return;
	}

	this.dropBlockAsItem(worldIn, pos, state, 0);
	worldIn.removeBlock(pos);

	if (disabled) {
	    throw null;
	}
    }
    
    private boolean canStayAt(final World world, final BlockPos position) {
	// The position below supports the block if it has a solid top or holds a PaneConnectBlock.
	if (World.hasSolidTop(world, position)
		|| world.getInventory(position).getFactory() instanceof PaneConnectBlock) {
	    if (disabled) {
		throw null;
	    }
	    return true;
	} else {
	    return false;
	}
    }

    protected void setShapeForState(final Table state) {
	if (this.getAge(state) > 0) {
	    if (disabled) {
		throw null;
	    }
	    // Both shapes inset 1/16 on each side; active blocks are 1/32 tall, inactive ones 1/16.
	    this.setBlockBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.03125f, 0.9375f);
	} else {
	    this.setBlockBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.0625f, 0.9375f);
	}
    }

    @Override
    public void onRemove(final WorldAccess worldIn, final BlockPos pos) {
	this.setShapeForState(worldIn.getInventory(pos));
    }

    @Override
    public int getRenderType() {
	return 1;
    }

    @Override
    public boolean hasSolidNeighbor(final World world, final BlockPos pos) {
	final BlockPos position = pos.stepDown();
	return this.canStayAt(world, position);
    }

    @Override
    public int getTickRate(final World worldIn) {
	return 20;
    }

    @Override
    public void randomDisplayTick(final World worldIn, final BlockPos pos, final Table state, final Random rand) {
    }
    
    @Override
    public void updateShape() {
	final float f = 0.125f;
	// Sets a full-width band from 0.375 to 0.625 in height.
	this.setBlockBounds(0.0f, 0.5f - f, 0.0f, 1.0f, 0.5f + f, 1.0f);
    }
    
    private static String decryptString0(int id, long salt) {
	Throwable throwable;
	try {
	    {
		// The index and the DES key both come from the caller's salt, so a wrong salt selects a
		// different entry or fails the decryption.
		int index = id ^ (int) (salt & (0x93389354708f4dbaL ^ 0x93389354708f3245L))
			^ (int) ((long) -1154383814 ^ -1154379914);
		// Each entry is decrypted once; later calls return the cached string.
		if ((AgeableBlock.cachedStrings[index] == null)) {
		    Object[] ciphers;
		    try {
			// Cipher objects are kept per thread id, so a thread reuses its set and never shares a
			// Cipher instance with another thread.
			Long threadId = Long.valueOf(Thread.currentThread().getId());
			ciphers = (Object[]) AgeableBlock.threadCiphers.get(threadId);
			if ((ciphers == null)) {
			    ciphers = new Object[3];
			    ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
			    ciphers[1] = SecretKeyFactory.getInstance("DES");
			    ciphers[2] = new IvParameterSpec(new byte[8]);
			    AgeableBlock.threadCiphers.put(threadId, ciphers);
			}
		    } catch (Exception exception) {
			throw new RuntimeException("", exception);
		    }
		    byte[] keyBytes = new byte[8];
		    keyBytes[0] = (byte) (salt >>> 56);
		    for (int i = 1; i < 8; i++) {
			keyBytes[i] = (byte) (salt << i * 8 >>> 56);
			if (disabled) {
			    throw null;
			}
		    }
		    DESKeySpec spec = new DESKeySpec(keyBytes);
		    SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
		    ((Cipher) ciphers[0]).init(2, key, (IvParameterSpec) ciphers[2]);
		    // The table entry is turned back into bytes through ISO-8859-1 and decrypted with the
		    // salt-derived key and the zero IV.
		    byte[] bytes = AgeableBlock.encodedStrings[index].getBytes("ISO-8859-1");
		    byte[] plain = ((Cipher) ciphers[0]).doFinal(bytes);
		    AgeableBlock.cachedStrings[index] = bytesToString(plain);
		}
		String s = AgeableBlock.cachedStrings[index];
		return s;
	    }
	} catch (Throwable throwable1) {
	    throwable = throwable1;
	}
	throw rethrow(throwable);
    }
    
    // one cipher set per thread id
    private static final Map threadCiphers = new HashMap(13);
    
    /**
     * Decodes one-, two- and three-byte sequences into chars; bytes C3 A9 give (3 << 6) | 0x29 =
     * 0xE9.
     */
    private static String bytesToString(byte[] bytes) {
	char[] chars = new char[bytes.length];
	int i = 0;
	for (int j = 0; j < chars.length;) {
	    int k = bytes[j] & 0xff;
	    // Values below 192, continuation bytes included, become a char unchanged.
	    if (k < 192) {
		chars[i++] = (char) k;
	    } else if (k < 224) {
		k &= 0x1f;
		// A two-byte lead as the last byte reads past the array and throws
		// ArrayIndexOutOfBoundsException.
		chars[i++] = (char) (k << 6 | bytes[++j] & 0x3f);
	    } else if (j < chars.length - 2) {
		k &= 0xf;
		k = k << 6 | bytes[++j] & 0x3f;
		k = k << 6 | bytes[++j] & 0x3f;
		chars[i++] = (char) k;
	    }
	    j++;
	    if (disabled) {
		throw null;
	    }
	}
	// Only the i chars written are used, since multi-byte sequences yield fewer chars than bytes.
	return new String(chars, 0, i);
    }

    protected BoundingBox makeShape(final BlockPos pos) {
	return new BoundingBox(pos.getX() + 0.125f, pos.getY(), pos.getZ() + 0.125f,
		pos.getX() + 1 - 0.125f, pos.getY() + 0.25, pos.getZ() + 1 - 0.125f);
    }
    
    /**
     * Maps a reflective failure to the matching LinkageError, as the JVM does when linking fails:
     * an existing LinkageError cause is returned as is, otherwise IllegalAccessError,
     * NoSuchMethodError or NoSuchFieldError, defaulting to IncompatibleClassChangeError.
     */
    private static LinkageError failure(ReflectiveOperationException ex) {
	if (ex.getCause() instanceof LinkageError) {
	    return (LinkageError)ex.getCause();
	}
	LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
	if (ex instanceof IllegalAccessException) {
	    le = new IllegalAccessError(ex.getMessage());
	}
	if (ex instanceof NoSuchMethodException) {
	    le = new NoSuchMethodError(ex.getMessage());
	}
	if (ex instanceof NoSuchFieldException) {
	    le = new NoSuchFieldError(ex.getMessage());
	}
	le.initCause(ex.getCause() == null ? ex : ex.getCause());
	return le;
    }

    private static String decryptString1(int id, long salt) {
	// Slot 2 holds this method's call site; slot 0 holds decryptString's, linked the same way.
	CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
	if (linked == null) {
	    try {
		linked = CallSiteLinkage.keep(2, site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
	    } catch (LinkageError e) {
		linked = CallSiteLinkage.keep(2, null, e);
	    }
	}
	try {
	    // invokeExact requires the target type (int, long)String exactly, which site checks when
	    // linking.
	    return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, salt);
	} catch (Throwable ex) {
	    throw CallSiteLinkage.pass(ex);
	}
    }


    private static Object constant(MethodHandle bootstrap, Object... guard) {
	try {
	    // A usable bootstrap must take a Lookup first and at least two parameters.
	    if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
		throw new BootstrapMethodError();
	    }
	    // The identity handle casts the bootstrap result to the class passed as guard[2].
	    return MethodHandles.identity((Class<?>) guard[2]).invoke(bootstrap.invokeWithArguments(guard));
	} catch (Error e) {
	    throw e;
	} catch (Throwable t) {
	    throw new BootstrapMethodError(t);
	}
    }

    // decrypts the string once and binds the call site to it as a constant
    private static Object constantTarget(MethodHandles.Lookup caller, MutableCallSite cs, String name, Object[] args) {
	// The first call decrypts; setTarget then points the site at a constant so later calls skip
	// decryption.
	String value = decryptString0(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
	MethodHandle handle = MethodHandles.constant(String.class, value);
	Class[] types = new Class[2];
	types[0] = int.class;
	types[1] = long.class;
	// dropArguments makes the constant accept and ignore the (int, long) arguments, matching the
	// site's type.
	cs.setTarget(MethodHandles.dropArguments(handle, 0, types));
	return value;
    }

    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
	MutableCallSite cs = new MutableCallSite(type);
	try {
	    // asCollector packs the site's two arguments into an Object[] and insertArguments fixes
	    // the caller, the site and the name ahead of it, matching constantType's (Lookup,
	    // MutableCallSite, String, Object[]) shape.
	    MethodHandle target = constantHandle().asCollector(Object[].class, type.parameterCount());
	    Object[] args = new Object[3];
	    args[0] = caller;
	    args[1] = cs;
	    args[2] = name;
	    final MethodHandle mh = MethodHandles.insertArguments(target, 0, args);
	    // explicitCastArguments adapts the Object return and boxed arguments to the site's exact
	    // type.
	    final MethodHandle castMh = MethodHandles.explicitCastArguments(mh, type);
	    cs.setTarget(castMh);
	} catch (Exception e) {
	    throw new RuntimeException(""+name+""+type.toString(), e);
	}
	if (disabled) {
	    throw null;
	}
	return cs;
    }

    /**
     * Slot 3 caches the resolved handle, or the LinkageError from resolving it, so resolution runs
     * at most once.
     */
    private static MethodHandle constantHandle() {
	CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
	if (linked == null) {
	    try {
		linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(AgeableBlock.class, "", constantType()), null);
	    } catch (ReflectiveOperationException e) {
		linked = CallSiteLinkage.keep(3, null, failure(e));
	    } catch (LinkageError e) {
		linked = CallSiteLinkage.keep(3, null, e);
	    }
	}
	return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
	return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, leave without a throws clause; it
     * never returns, and the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
	throw (T) t;
    }


    /**
     * Resolves, in slot 1, a static method of this class with bootstrapType, the shape of
     * bootstrap.
     */
    private static MethodHandle bootstrapHandle0() {
	CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
	if (linked == null) {
	    try {
		linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(AgeableBlock.class, "", bootstrapType()), null);
	    } catch (ReflectiveOperationException e) {
		linked = CallSiteLinkage.keep(1, null, failure(e));
	    } catch (LinkageError e) {
		linked = CallSiteLinkage.keep(1, null, e);
	    }
	}
	return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
	return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }


    /**
     * A link failure is stored in slot 0 and thrown again on every later call.
     */
    private static String decryptString(int id, long salt) {
	CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
	if (linked == null) {
	    try {
		linked = CallSiteLinkage.keep(0, site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
	    } catch (LinkageError e) {
		linked = CallSiteLinkage.keep(0, null, e);
	    }
	}
	try {
	    return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, salt);
	} catch (Throwable ex) {
	    throw CallSiteLinkage.pass(ex);
	}
    }

    private static MethodType decryptType() {
	return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }
    
    private static Object site(MethodHandle bootstrap, Object... guard) {
		try {
		    Object result = bootstrap.invokeWithArguments(guard);
		    if (!(result instanceof CallSite))
			throw new ClassCastException();
		    // The linked target must match the requested MethodType exactly, or invokeExact in the
		    // callers would fail.
		    if (!((CallSite) result).getTarget().type().equals(guard[2]))
			throw new WrongMethodTypeException();
		    return result;
		} catch (Error e) {
		    throw e;
		} catch (Throwable t) {
		    throw new BootstrapMethodError(t);
		}
    }

    
    /**
     * Holds one link result per slot: either a value or the LinkageError from linking it.
     */
    private static final class CallSiteLinkage {
	CallSiteLinkage(Object value, LinkageError error) {
	    this.value = value;
	    this.error = error;
	}

	static CallSiteLinkage keep(int i, Object value, LinkageError error) {
	    // compareAndSet keeps only the first result per slot, so threads racing to link all return
	    // the same one.
	    cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
	    return cells.get(i);
	}
	
	Object get() {
	    if (this.error != null) {
		// A stored error is thrown on every get, not just the first.
		throw this.error;
	    }
	    return this.value;
	}
	
	/**
	 * Four slots: 0 and 2 for the two sites, 1 for the bootstrap handle, 3 for the constant
	 * handle.
	 */
	static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
	final Object value;
	final LinkageError error;
	
	static RuntimeException pass(Throwable t) {
	    return AgeableBlock.rethrow(t);
	}
    }
}
