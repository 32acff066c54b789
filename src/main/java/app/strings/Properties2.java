/*
 * Defines a block whose one boolean state, enabledProperty, follows whether the block is powered,
 * while activation, the reported state value, ticking and naming are handed to the helper of the
 * ManagedTile created for each block. Strings the block needs, such as the property name and a
 * game-rule key, come from a two-layer DES-decrypted table. The static initializer derives a key
 * from cipherKey and decrypts the packed table into encryptedStrings. lookupString decrypts an
 * entry again with a key taken from its long argument. invokeLookupA and invokeLookupB reach
 * lookupString through lazily linked MutableCallSites whose links are stored once in
 * CallSiteLinkage cells.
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

public class Properties2 extends AbstractThinBlock  
{

    /**
     * Base value set once in the static initializer; methods XOR it with a constant pair to get
     * the long `a` that becomes a lookup key.
     */
    private static final long cipherKey;
    /**
     * Holds the results of lookupString by slot index; a null slot has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    /**
     * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and a zero IV, so each
     * thread reuses its own cipher objects.
     */
    private static final Map threadCache;
    /**
     * The block's only state property; its name is read through invokeLookupA at class
     * initialisation.
     */
    public static final BooleanProperty enabledProperty;
    /**
     * When true, each guarded step throws a NullPointerException through `throw null`; no code in
     * this class assigns it.
     */
    public static boolean bypassed;
    /**
     * Holds strings already decrypted once from the packed table; lookupString treats each entry
     * as ciphertext for a second decryption.
     */
    private static final String[] encryptedStrings;
    
    /**
     * The unchecked cast to T lets any Throwable, checked or not, escape undeclared; the
     * RuntimeException return type lets callers write `throw rethrow(t)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
    
    @Override
    public boolean isFullCube()
    {
        return (boolean)(1 != 0);
    }
    
    @Override
    public int randomWeight(final Random random) {
        return 0;
    }
    
    @Override
    public int getRenderType()
    {
        return 3;
    }
    
    @Override
    public BlockState getStateForPlacement(final World world, final BlockPos blockPos, final Direction facing, final float hitX, final float hitY, final float hitZ, final int meta, final LivingEntity entityLivingBase) {
        // A newly placed block always starts disabled, whatever the facing, hit point or placer;
        // onPlace then brings it in line with power.
        return this.getDefaultState().put(Properties2.enabledProperty, 0 != 0);
    }
    
    @Override
    public int getTickDelay(final World world) {
        return 1;
    }
    
    @Override
    public void onPlace(final World world, final BlockPos blockPos, final BlockState state, final Block block) {
        final long a = cipherKey ^ (0xe1a9dcda040f3e18L ^ 0xe1a9d525b7af4f6fL);
        // A non-zero flow state leaves the block untouched.
        if (Flags.flowState() != 0) {
            return;
        }
        // Only the server side changes state; on the client the method returns without effect.
        if (!world.isRemote) {
            if (bypassed) {
                throw null;
            }
            boolean flag2 = world.isBlockPowered(blockPos);
            if (bypassed) {
                throw null;
            }
            final boolean powered = flag2;
            flag2 = (Boolean)state.getValue(Properties2.enabledProperty);
            // Rising edge: power without the enabled flag sets the flag and schedules an update
            // for this block after getTickDelay(world) ticks, which is 1.
            if (powered && !flag2) {
                if (bypassed) {
                    throw null;
                }
                world.setBlockState(blockPos, state.put(Properties2.enabledProperty, 1 != 0), 4);
                world.scheduleUpdate(blockPos, this, this.getTickDelay(world));
            }
            else if (!powered && flag2) {
                if (bypassed) {
                    throw null;
                }
                world.setBlockState(blockPos, state.put(Properties2.enabledProperty, 0 != 0), 4);
                if (bypassed) {
                    throw null;
                }
            }
        }
    }
    
    @Override
    protected BlockStateContainer createStateDefinition() {
        // enabledProperty is the only property, so one metadata bit is enough in getFlagBits and
        // getStateFromMeta.
        return new BlockStateContainer(this, new Property3[] { Properties2.enabledProperty });
    }
    
    @Override
    public TileEntity createSlot(final World world, final int slotId) {
        // Every block gets a new ManagedTile; the other methods find it again through
        // world.getTileEntity.
        return new ManagedTile();
    }
    
    @Override
    public boolean onBlockActivated(final World world, final BlockPos blockPos, final BlockState blockState, final Player entityPlayer, final Direction facing, final float hitX, final float hitY, final float hitZ) {
        final long a = cipherKey ^ (0x6aca174201c83387L ^ 0x6aca740ef325d4d5L);
        final TileEntity tileEntity = world.getTileEntity(blockPos);
        // With no tile, or a tile of another type, activation is not handled and false is
        // returned.
        if (tileEntity instanceof ManagedTile) {
            final boolean handleSignal = ((ManagedTile)tileEntity).getHelper().handleSignal(entityPlayer);
            if (bypassed) {
                throw null;
            }
            return handleSignal;
        }
        return 0 != 0;
    }
    
    @Override
    public int getFlagBits(final BlockState state) {
        final long a = cipherKey ^ (0xe8c89ddd43bcdcb3L ^ 0xe8c89c3f37e83c2bL);
        // Enabled sets bit 0, so an enabled state gives 1 and a disabled one gives 0;
        // getStateFromMeta reverses this.
        int meta = 0;
        if ((Boolean)state.getValue(Properties2.enabledProperty)) {
            meta |= 0x1;
        }
        return meta;
    }
    
    @Override
    public int getStateValue(final World blockaccess, final BlockPos pos) {
        final long a = cipherKey ^ (0x821daa1f17f025adL ^ 0x821d9fb8a2729b2fL);
        final TileEntity tileEntity = blockaccess.getTileEntity(pos);
        // The value comes straight from the helper; a position without a ManagedTile reports 0.
        if (tileEntity instanceof ManagedTile) {
            final int state = ((ManagedTile)tileEntity).getHelper().getState();
            if (bypassed) {
                throw null;
            }
            return state;
        }
        else {
            return 0;
        }
    }
    
    @Override
    public void randomTick(final World world, final BlockPos blockPos, final BlockState blockState, final Random random) {
        final long a = cipherKey ^ (0x337eac88b89e9d66L ^ 0x337ead2d3ac8fb78L);
        final TileEntity tileEntity = world.getTileEntity(blockPos);
        if (!(tileEntity instanceof ManagedTile)) {
            return;
        }
        else {
            ((ManagedTile)tileEntity).getHelper().tick(world);
            // Neighbours are told after the helper's tick so they see any change the tick made.
            world.notifyNeighbors(blockPos, this);
            if (bypassed) {
                throw null;
            }
            return;
        }
    }
    
    public Properties2() {
        super(Material.finalModifier);
        // The default state is disabled, matching what getStateForPlacement returns.
        this.setDefaultState(stateContainer.getBaseState().put(Properties2.enabledProperty, Boolean.valueOf(0 != 0)));
    }
    
    @Override
    public BlockState getStateFromMeta(final int meta) {
        final long a = cipherKey ^ (0x886af6f3cac93663L ^ 0x886aab781f01d354L);
        BooleanProperty booleanProperty;
        boolean enabled;
        // Only bit 0 is read: meta 3 gives enabled true, meta 2 gives false.
        if ((meta & 0x1) > 0) {
            booleanProperty = Properties2.enabledProperty;
            enabled = (0 == 0);
            if (bypassed) {
                throw null;
            }
        }
        else {
            booleanProperty = Properties2.enabledProperty;
            enabled = false;
        }
        return this.getDefaultState().put(booleanProperty, Boolean.valueOf(enabled));
    }
    
    @Override
    public void onEntityInside(final World world, final BlockPos pos, final BlockState state, final LivingEntity entity, final ItemStack stack) {
        final long a = cipherKey ^ (0x124ffaaf075b2770L ^ 0x124fe6ff48e9b2e6L);
        final TileEntity tileEntity = world.getTileEntity(pos);
        if (tileEntity instanceof ManagedTile) {
            final AbstractConnection helper = ((ManagedTile)tileEntity).getHelper();
            // The item's display name reaches the helper on both sides; the game-rule step after
            // it runs on the server only.
            if (stack.hasDisplayName()) {
                helper.setCustomName(stack.getDisplayName());
                if (bypassed) {
                    throw null;
                }
            }
            if (world.isRemote) {
                return;
            }
            // The game-rule key comes from invokeLookupB, whose long argument is derived from `a`,
            // so it depends on cipherKey.
            helper.setTrackOutput(world.getGameRules().getBoolean(invokeLookupB(662963139 ^ 662994508, 0x3cd4fee3b669a738L ^ 0x38351b600df3b7fcL ^ a)));
            if (bypassed) {
                throw null;
            }
        }
    }
    
    static {
        // Every later key depends on this value, so it must be computed before anything else in
        // the initializer.
        cipherKey = Bootstrap3.create(0x262e753d9da127feL ^ 0xe52fac01e40097aaL, 0x3b5d53464aa642f6L ^ 0x84c34a53f643533dL, MethodHandles.lookup().lookupClass()).scale(0xb71cdf97a97f8677L ^ 0xb71cd27884eb1776L);
        // Any failure is rethrown unchanged; a non-Error escaping a static initializer makes the
        // JVM fail class initialisation with ExceptionInInitializerError.
        try {
            final long a = cipherKey ^ (0xece6799a097efebcL ^ 0xece61233305abedaL);
            threadCache = new HashMap<>(13);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            final int cipherMode = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            // The DES key is the 8 bytes of the derived long, most significant first.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(a >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                // Shifting left by k*8 drops the k higher bytes and >>> 56 brings the next byte
                // down; for k = 2 that is bits 47 to 40 of `a`.
                keyBytes[keyIndex] = (byte)(a << keyIndex * 8 >>> 56);
                ++keyIndex;
                if (bypassed) {
                    throw null;
                }
            }
            // The IV is eight zero bytes, the same IV lookupString uses.
            instance.init(cipherMode, instance2.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The packed table holds length-prefixed encrypted chunks; the first chunk is 32 chars long.
            final String[] strings = new String[2];
            int index = 0;
            final String packed = "";
            final int length = packed.length();
            int chunkLength = 32;
            // offset starts at -1 because each pass first increments it. That step also skips the
            // length char before every chunk after the first. Example: the first chunk covers
            // 0..31, offset becomes 32, charAt(32) gives the next length n, and the next chunk is
            // 33..33+n.
            int offset = -1;
            while (true) {
                ++offset;
                final String chunk = packed.substring(offset, offset + chunkLength);
                if (bypassed) {
                    throw null;
                }
                // ISO-8859-1 turns each char 0 to 255 into one byte for the cipher; intern makes
                // equal decoded strings share one instance.
                final String decoded = bytesToString(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (bypassed) {
                    throw null;
                }
                strings[index++] = decoded;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
                if (bypassed) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // Sized to match encryptedStrings so each table entry has one cache slot.
            decryptedCache = new String[2];
            if (bypassed) {
                throw null;
            }
            // Created last because invokeLookupA reads encryptedStrings and decryptedCache, which
            // must already be assigned.
            enabledProperty = BooleanProperty.create(invokeLookupA(-1379341542 ^ -1379360290, 0x14dd29e65f703548L ^ 0x4b025c14d3d5c736L ^ a));
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Cell 0 caches this call site, so it is linked once and later calls reuse it. A LinkageError
     * during linking is cached as well, and get() then rethrows it on every call.
     */
    private static String invokeLookupA(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage;
        if ((callSiteLinkage = CallSiteLinkage.cells.get(0)) == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            final MethodHandle target = ((CallSite)callSiteLinkage.get()).getTarget();
            // invokeExact needs exactly the (int, long)String shape of lookupType, which the
            // primitive arguments and String cast supply.
            return (String)target.invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Cell 1 caches a handle to this class's static method of type bootstrapType. Reflective
     * failures are turned into the matching LinkageError by failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage;
        if ((callSiteLinkage = CallSiteLinkage.cells.get(1)) == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Properties2.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    private static MethodType bootstrapType() {
        return MethodType.methodType((Class)CallSite.class, (Class)MethodHandles.Lookup.class, (Class)String.class, (Class)MethodType.class);
    }
    
    private static MethodType lookupType() {
        return MethodType.methodType((Class)String.class, (Class)Integer.TYPE, (Class)Long.TYPE);
    }
    
    private static Object bootstrapConstant(final MethodHandles.Lookup callerClass, final MutableCallSite callSite, final String name, final Object[] array) {
        // array holds the call's own (int, long) arguments, boxed by the collector that
        // bootstrapCallSite installs.
        final String name2 = lookupString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        // After the first lookup the call site returns the decoded string directly.
        callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, name2), 0, new Class[] { int.class, long.class }));
        return name2;
    }
    
    private static String lookupString(final int n, final long n2) {
        try {
            // Only the low 15 bits of n2 take part in the index, so two keys that differ only
            // above bit 14 select the same slot.
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 0x486B;
            // Each slot is decrypted at most once; later calls return the cached string.
            if (decryptedCache[n3] == null) {
                // Cipher keeps state between init and doFinal, so each thread gets its own
                // instance rather than sharing one.
                final Long threadId = Thread.currentThread().getId();
                Object[] array = (Object[])Properties2.threadCache.get(threadId);
                if (array == null) {
                    try {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        Properties2.threadCache.put(threadId, array);
                    }
                    catch (Exception cause) {
                        // A failure to create the cipher objects becomes a RuntimeException with
                        // an empty message and the original cause.
                        throw new RuntimeException("", cause);
                    }
                    if (bypassed) {
                        throw null;
                    }
                }
                final byte[] b = new byte[8];
                // Same big-endian split as in the static initializer, applied to n2, so the
                // caller's long is also the DES key for the second layer.
                b[0] = (byte)(n2 >>> 56);
                int n7 = 1;
                while (n7 < 8) {
                    b[n7] = (byte)(n2 << n7 * 8 >>> 56);
                    ++n7;
                    if (bypassed) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(b);
                final SecretKey secretKey = ((SecretKeyFactory)array[1]).generateSecret(keySpec);
                ((Cipher)array[0]).init(2, secretKey, (IvParameterSpec)array[2]);
                // ISO-8859-1 maps each stored char back to exactly one byte.
                final byte[] bytes = encryptedStrings[n3].getBytes("ISO-8859-1");
                decryptedCache[n3] = bytesToString(((Cipher)array[0]).doFinal(bytes));
            }
            return decryptedCache[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Decodes the compact one-, two- and three-byte character encoding of the string table.
    private static String bytesToString(final byte[] array) {
        // Each input byte yields at most one char, so an output array as long as the input always
        // fits; n2 counts the chars written.
        int n2 = 0;
        final int length;
        final char[] array2 = new char[length = array.length];
        int i = 0;
        while (i < length) {
            final int value;
            // Bytes below 0xC0, including 0x80 to 0xBF, are copied as single chars.
            if ((value = 0xFF & array[i]) < 0xC0) {
                array2[n2++] = (char)value;
                if (bypassed) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                // Two-byte form: 5 bits from the lead and 6 from the next byte, so 0xC3 0xA9 gives
                // (3 << 6) | 0x29 = 0xE9.
                final char c = (char)((char)(value & 0x1F) << 6);
                ++i;
                final char c2 = (char)(c | (char)(array[i] & 0x3F));
                array2[n2++] = c2;
                if (bypassed) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // Three-byte form, used only when two bytes follow: 4+6+6 bits, so 0xE2 0x82 0xAC
                // gives 0x2000 | 0x80 | 0x2C = 0x20AC. A lead at 0xE0 or above with fewer bytes
                // left is skipped.
                final char c4 = (char)((char)(value & 0x0F) << 12);
                ++i;
                final char c5 = (char)(c4 | (char)(array[i] & 0x3F) << 6);
                ++i;
                final char c8 = (char)(c5 | (char)(array[i] & 0x3F));
                array2[n2++] = c8;
            }
            ++i;
            if (bypassed) {
                throw null;
            }
        }
        return new String(array2, 0, n2);
    }
    
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup callerClass, final String name, final MethodType methodType) {
        // The site starts without a working target and gets one below. Its first call runs
        // bootstrapConstant, which then replaces the target.
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // The collector gathers the call's trailing arguments into the Object[] that
            // bootstrapConstant expects.
            final MethodHandle collector = constantHandle().asCollector(Object[].class, methodType.parameterCount());
            // Caller, site and name are bound in front of the collected array.
            // explicitCastArguments boxes int and long and casts the Object result to the site's
            // return type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, new Object[] { callerClass, mutableCallSite, name }), methodType));
        }
        catch (Exception ex) {
            // The wrapping message carries the name and method type of the site that failed to
            // link.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), ex);
        }
        if (bypassed) {
            throw null;
        }
        return mutableCallSite;
    }
    
    private static MethodType constantType() {
        return MethodType.methodType((Class)Object.class, (Class)MethodHandles.Lookup.class, (Class)MutableCallSite.class, (Class)String.class, (Class)Object[].class);
    }
    
    /**
     * Cell 2 caches a handle to this class's static method of type constantType, with the same
     * failure caching as bootstrapHandle.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinkage callSiteLinkage;
        if ((callSiteLinkage = CallSiteLinkage.cells.get(2)) == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(Properties2.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    /**
     * Uses its own cell 3 and call site rather than sharing invokeLookupA's. Each site is rebound
     * to one constant after its first call, so every distinct string needs a separate site.
     */
    private static String invokeLookupB(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage;
        if ((callSiteLinkage = CallSiteLinkage.cells.get(3)) == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    // Lazily linked call sites and method handles, one cell per site.
    private static final class CallSiteLinkage {
        /**
         * Cells are 0 for invokeLookupA's site, 1 for the bootstrap handle, 2 for the constant
         * handle and 3 for invokeLookupB's site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        /**
         * Callers set either value or error, never both.
         */
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell. Every racing thread then returns
            // whatever the cell holds, so all use the first result stored and discard their own.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is rethrown on every access, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are (lookup, name, type); the result must be a CallSite whose target type
         * equals arguments[2]. Errors pass through and anything else becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first. Its result
                // goes through an identity handle for the class in arguments[2], which casts it to
                // that type.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to their matching Error, anything
            // else to IncompatibleClassChangeError, keeping the original cause or the exception
            // itself.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The same unchecked-cast rethrow as rethrow, so a Throwable from invokeExact leaves
            // the lookup methods unchanged.
            throw (T) thrown;
        }
    }

}
