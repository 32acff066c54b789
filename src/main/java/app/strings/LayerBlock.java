/*
 * Defines a block whose state holds an integer POWERED property: updateState recomputes it from
 * the world's height, sky darkness and celestial angle, flipped for inverted instances, and the
 * value is reported as weak redstone power and as metadata. Creative players swap a placed block
 * between the two detector variants, carrying POWERED across. The property name and unlocalized
 * name come from resolveSite0 and resolveSite1, which link a MutableCallSite through Linkage
 * cells. The site's first call runs bootstrapString and decryptString on a DES/CBC cipher, then
 * rebinds the site to a constant. The static initializer must fill encryptedStrings and
 * stringCache before POWERED is built.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LayerBlock extends AbstractThinBlock {
    /**
     * Set once in the constructor; selects the flipped power curve, the empty creative listing and
     * which variant a creative click swaps to.
     */
    private final boolean inverted;
    /**
     * Built last in the static initializer because its name is resolved through the string tables
     * set up just before it.
     */
    public static final IntegerProperty POWERED;
    public static boolean assertionsDisabled;
    /**
     * Computed once at class load from Bootstrap3 and this class; methods XOR it with their own
     * constant into a local seed2, which the constructor and static initializer fold into string
     * keys.
     */
    private static final long seed = Bootstrap3.a(0x70ce80255dd9a6f1L ^ 0x8fe86ad656852986L, 0xa8252db57ba5952fL ^ 0x2805e29c8720c3ceL, MethodHandles.lookup().lookupClass()).a(0xa9de2ede19c491f5L ^ 0xa9de70de5dc81db8L);
    /**
     * Maps a thread ID to that thread's cipher, key factory and IV array, so each thread reuses
     * its own Cipher instead of sharing one instance.
     */
    private static final Map threadCiphers;
    /**
     * Filled by the static initializer with one string per chunk read from the packed data;
     * indexed by the slot that decryptString computes.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled per slot by decryptString; a non-null entry is returned without touching the
     * cipher again.
     */
    private static final String[] stringCache;

    @Override
    public boolean isOpaque() {
        return ((long) 641576038 ^ 641576038) != 0;
    }

    @Override
    public TileEntity createSlot(World world, int meta) {
        // Each call creates a fresh tile entity; the World and meta arguments are not consulted.
        return new SessionPoller();
    }

    @Override
    public BlockState getStateFromMeta(int n) {
        // Inverse of getMetaFromState: the metadata number becomes the POWERED value directly.
        return this.getDefaultState().put(POWERED, n);
    }

    @Override
    public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player player, Direction direction, float f, float f2, float f3) {
        long seed2 = seed ^ (0x864ac7661315035bL ^ 0x864a81bd6ce00837L);
        try {
            // Only creative players get the variant swap; everyone else falls through to the
            // superclass behaviour.
            if (player.isCreative()) {
                // On the client the click is reported as handled without changing the world,
                // leaving the change to the server side.
                if (world.isRemote) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return (int) ((long) 1909149564 ^ 1909149565) != 0;
                }
                // An inverted block becomes the plain detector and vice versa; the current POWERED
                // value is copied so output does not jump before the recompute.
                if (this.inverted) {
                    world.setBlockState(pos, Blocks.DAYLIGHT_DETECTOR.getDefaultState().put(POWERED, state.getValue(POWERED)), (int) ((long) -1282358479 ^ -1282358475));
                    // Recomputes power right away under the new variant's inversion, since the
                    // copied value belongs to the old curve.
                    Blocks.DAYLIGHT_DETECTOR.updateState(world, pos);
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    world.setBlockState(pos, Blocks.DAYLIGHT_DETECTOR_INVERTED.getDefaultState().put(POWERED, state.getValue(POWERED)), (int) ((long) 537555172 ^ 537555168));
                    Blocks.DAYLIGHT_DETECTOR_INVERTED.updateState(world, pos);
                }
                return (int) ((long) 975456720 ^ 975456721) != 0;
            }
            return super.onBlockActivated(world, pos, state, player, direction, f, f2, f3);
        }
        catch (PayloadException failure) {
            // The exception is rethrown unchanged; passThrough returns its argument as is.
            throw passThrough(failure);
        }
    }

    private static String decryptString(int index, long key) {
        try {
            // The cache slot mixes the caller's index with the low bits of the key and a fixed
            // constant, so the same index under a different key lands on a different slot.
            int slot = index ^ (int) (key & (0x6283380d73bee178L ^ 0x6283380d73be9e87L)) ^ (int) ((long) 309043662 ^ 309041909);
            if (stringCache[slot] == null) {
                Long threadId = Thread.currentThread().getId();
                Object[] cipherState = (Object[]) threadCiphers.get(threadId);
                // First use on a thread builds its cipher state; any provider failure becomes a
                // RuntimeException whose cause is the original exception.
                if (cipherState == null) {
                    try {
                        cipherState = new Object[(int) ((long) -1625974027 ^ -1625974026)];
                        cipherState[(int) ((long) -258647944 ^ -258647944)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[(int) ((long) 2025675443 ^ 2025675442)] = SecretKeyFactory.getInstance("DES");
                        cipherState[(int) ((long) 1135511654 ^ 1135511652)] = new IvParameterSpec(new byte[(int) ((long) 1100329393 ^ 1100329401)]);
                        threadCiphers.put(threadId, cipherState);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[(int) ((long) -493548461 ^ -493548453)];
                // Key bytes are taken from shifted views of the 64-bit key, the first from its top
                // bits and each later one from a different shift, giving the byte array DESKeySpec
                // requires.
                keyBytes[(int) ((long) 628769162 ^ 628769162)] = (byte) (key >>> (int) ((long) 1804252328 ^ 1804252304));
                for (int i = (int) ((long) -1040536754 ^ -1040536753); i < (int) ((long) 6506664 ^ 6506656); ++i) {
                    keyBytes[i] = (byte) (key << i * (int) ((long) 827744488 ^ 827744480) >>> (int) ((long) 555468692 ^ 555468716));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) 743982494 ^ 743982495)]).generateSecret(keySpec);
                ((Cipher) cipherState[(int) ((long) -32186203 ^ -32186203)]).init((int) ((long) -430211199 ^ -430211197), secretKey, (IvParameterSpec) cipherState[(int) ((long) 765120812 ^ 765120814)]);
                // ISO-8859-1 maps each char of the stored string to exactly one byte, giving the
                // cipher the raw bytes back.
                byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
                stringCache[slot] = LayerBlock.bytesToString(((Cipher) cipherState[(int) ((long) 690382549 ^ 690382549)]).doFinal(encrypted));
            }
            return stringCache[slot];
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, leaves through rethrow without being wrapped.
            throw rethrow(throwable);
        }
    }

    @Override
    public boolean isFullBlock() {
        return (long) -155301258 != 0L;
    }

    public void updateState(World world, BlockPos pos) {
        long seed2 = seed ^ (0x3a106a02769d7ea3L ^ 0x3a1054a7b05386bbL);
        // Skips all work while the chunk provider reports empty, so no block state is read or
        // written then.
        if (world.chunkProvider.isEmpty()) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        BlockState state = world.getBlockState(pos);
        // The raw level is the top heightmap value at this position minus the current sky
        // darkness.
        int light = world.getHeight(Heightmap.TOP, pos) - world.getSkyDarkness();
        float angle = world.getCelestialAngle(1.0f);
        float target;
        // The target is 0 for angles below pi and 2*pi otherwise, so the angle is nudged a fifth
        // of the way toward the nearer end of its range before the cosine.
        if (!(angle < 3.1415927f)) {
            target = 6.2831855f;
        } else {
            if (assertionsDisabled) {
                throw null;
            }
            target = 0.0f;
        }
        // Example: light 10 and angle 1.0 give target 0, cos(1.0 - 0.2) is about 0.697, and
        // round(6.97) is 7 before clamping; angle 4.0 moves to about 4.457, whose cosine is
        // negative, so the result clamps to the lower bound.
        int power = MathHelper.clamp(Math.round((float) light * MathHelper.fastCos(angle + (target - angle) * 0.2f)), (int) ((long) 46660365 ^ 46660365), (int) ((long) 8172777 ^ 8172774));
        if (this.inverted) {
            if (assertionsDisabled) {
                throw null;
            }
            // Inverted detectors subtract the clamped value from a fixed constant, reversing the
            // curve so they output most when the normal one outputs least.
            power = (int) ((long) -820218705 ^ -820218720) - power;
        }
        int stored = (Integer) state.getValue(POWERED);
        // Writing only when the value changed avoids a block update on every call.
        if (stored == power) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        world.setBlockState(pos, state.put(POWERED, power), (int) ((long) 1995265496 ^ 1995265499));
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * First call of a string site: it turns the index and key arguments into the string, then
     * rebinds the call site to a constant that ignores its int and long arguments, so later calls
     * return the cached string directly.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] arguments) {
        String decrypted = LayerBlock.decryptString((Integer) arguments[(int) ((long) -595438515 ^ -595438515)], (Long) arguments[(int) ((long) 1265163737 ^ 1265163736)]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, decrypted);
        methodHandle = MethodHandles.dropArguments(methodHandle, (int) ((long) -993617055 ^ -993617055), int.class, long.class);
        mutableCallSite.setTarget(methodHandle);
        return decrypted;
    }

    @Override
    public Item getItemDrops(BlockState state, Random random, int n) {
        // Both variants drop the plain detector item, so an inverted block breaks into the normal
        // item.
        return Item.fromBlock(Blocks.DAYLIGHT_DETECTOR);
    }

    public LayerBlock(boolean inverted) {
        super(Material.standard);
        long seed2 = seed ^ (0x3bbcb370c0a949eaL ^ 0x3bbc9328bab26075L);
        this.inverted = inverted;
        // New blocks start with POWERED at the value from this constant until updateState runs.
        this.setDefaultState(this.stateBuilder.getDefault().put(POWERED, (int) ((long) -1398863143 ^ -1398863143)));
        // The bounds make the block a slab 0.375 of a block tall; setBoundsForRender resets the
        // same box.
        this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.375f, 1.0f);
        this.setCreativeTab(CreativeTab.TENTH);
        this.setHardness(0.2f);
        this.setSoundType(Sounds.WOOD);
        // The key mixes a fixed constant with seed2, so the resolved name depends on the
        // class-level seed as well as on this call.
        this.setUnlocalizedName(LayerBlock.resolveSite1((int) ((long) -1155733148 ^ -1155748222), 0x13defdea4417cbf6L ^ 0x5fa8d251fc68423cL ^ seed2));
    }

    @Override
    public int getRenderType() {
        return (int) ((long) 746453374 ^ 746453373);
    }

    @Override
    public void addCollisionBoxesToList(Item item, CreativeTab tab, List list) {
        long seed2 = seed ^ (0xf243fedbacfc0b27L ^ 0xf243b4b43262c291L);
        try {
            // The inverted variant adds nothing to the list, so only the plain variant is listed;
            // the superclass fills it otherwise.
            if (this.inverted) return;
            super.addCollisionBoxesToList(item, tab, list);
        }
        catch (PayloadException failure) {
            throw passThrough(failure);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Packs the byte array into chars one, two or three bytes at a time depending on the lead
     * byte's range; count tracks chars written, which can be fewer than the bytes read.
     */
    private static String bytesToString(byte[] bytes) {
        int count = (int) ((long) 313714107 ^ 313714107);
        int length;
        char[] chars = new char[length = bytes.length];
        for (int i = (int) ((long) 1436619138 ^ 1436619138); i < length; ++i) {
            int value;
            // Each byte is masked before use so a negative Java byte is read as its unsigned
            // value.
            if ((value = (int) ((long) -1190760270 ^ -1190760371) & bytes[i]) < (int) ((long) 913383069 ^ 913383005)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) -370333726 ^ -370333950)) {
                chars[count++] = (char) ((char) (value & (int) ((long) -2027473753 ^ -2027473736)) << (int) ((long) 1924597444 ^ 1924597442) | (char) (bytes[++i] & (int) ((long) 1012242724 ^ 1012242715)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - (int) ((long) -550043667 ^ -550043665)) {
                chars[count++] = (char) ((char) (value & (int) ((long) -2050950247 ^ -2050950250)) << (int) ((long) -1294388446 ^ -1294388434) | (char) (bytes[++i] & (int) ((long) -314711421 ^ -314711364)) << (int) ((long) 2001136699 ^ 2001136701) | (char) (bytes[++i] & (int) ((long) 2107251853 ^ 2107251890)));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars are used; the rest of the array stays unused when multi-byte
        // groups were read.
        return new String(chars, (int) ((long) 327850848 ^ 327850848), count);
    }

    @Override
    public boolean isCollidable() {
        return (int) ((long) -373125673 ^ -373125673) != 0;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, POWERED);
    }

    @Override
    public void setBoundsForRender(IBlockAccess access, BlockPos pos) {
        this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.375f, 1.0f);
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // The site starts out pointing at bootstrapString, so its first invocation computes the
        // string and replaces the target.
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = bootstrapHandle1();
            // Gathers the site's own arguments, an index and a key, into the Object[] that
            // bootstrapString expects last.
            methodHandle = methodHandle.asCollector(Object[].class, methodType.parameterCount());
            // Prepends the lookup, the call site itself and the name so bootstrapString can rebind
            // this very site.
            methodHandle = MethodHandles.insertArguments(methodHandle, (int) ((long) -1908930285 ^ -1908930285), new Object[]{lookup, mutableCallSite, string});
            // explicitCastArguments makes the handle match the site's exact type, which setTarget
            // requires.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, methodType));
        }
        catch (Exception exception) {
            // The rethrown message carries the name and method type of the site that failed to
            // link.
            throw new RuntimeException("" + " : " + string + " : " + methodType.toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    @Override
    public int getWeakPower(IBlockAccess access, BlockPos pos, BlockState state, Direction direction) {
        // Redstone output equals the stored POWERED value, so updateState alone controls it.
        return (Integer) state.getValue(POWERED);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return (Integer) state.getValue(POWERED);
    }

    @Override
    public Item getPickedItem(World world, BlockPos pos) {
        // Picking either variant yields the plain detector item, matching getItemDrops.
        return Item.fromBlock(Blocks.DAYLIGHT_DETECTOR);
    }

    static {
        try {
            long seed2 = seed ^ (0xf728795911e1095aL ^ 0xf7283b924e9989b3L);
            // Created first so decryptString has its per-thread map before any string is resolved.
            threadCiphers = new HashMap<>((int) ((long) 1896064463 ^ 1896064450));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1383559204 ^ -1383559202);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 1214775814 ^ 1214775822)];
            keyBytes[(int) ((long) 1136934266 ^ 1136934266)] = (byte) (seed2 >>> (int) ((long) 737240892 ^ 737240836));
            // Derives the table key from seed2 by the same byte-slicing scheme decryptString
            // applies to its key.
            for (int i = (int) ((long) -1850137242 ^ -1850137241); i < (int) ((long) 787619655 ^ 787619663); ++i) {
                keyBytes[i] = (byte) (seed2 << i * (int) ((long) -1832159592 ^ -1832159600) >>> (int) ((long) -390576575 ^ -390576519));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1279966089 ^ 1279966081)]));
            String[] decrypted = new String[(int) ((long) 1287353473 ^ 1287353475)];
            int count = (int) ((long) -1173986416 ^ -1173986416);
            String data = "";
            int length = "".length();
            // The data holds length-prefixed chunks: the first length is this constant, and each
            // later length is the numeric value of the char just after the previous chunk.
            int chunk = (int) ((long) -1115306685 ^ -1115306669);
            int offset = (int) ((long) -1437033672 ^ 1437033671);
            while (true) {
                ++offset;
                String part = data.substring(offset, offset + chunk);
                int filler = (int) ((long) 833802219 ^ -833802220);
                if (assertionsDisabled) {
                    throw null;
                }
                String plain = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                decrypted[count++] = plain;
                // Stops once the offset reaches the end of the data; otherwise the char at the new
                // offset gives the next chunk length and the loop skips past it.
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = decrypted;
            // One cache entry per stored string; entries stay null until decryptString first
            // resolves them.
            stringCache = new String[(int) ((long) 1823919803 ^ 1823919801)];
            if (assertionsDisabled) {
                throw null;
            }
            // POWERED is built only after the tables exist because its name is resolved through
            // resolveSite0.
            POWERED = IntegerProperty.of(resolveSite0((int) ((long) 2092958371 ^ 2092976464), 0x85b20d7cff45c7b8L ^ 0x80be8e3d7a476b10L ^ seed2), (int) ((long) -243253831 ^ -243253831), (int) ((long) 894294400 ^ 894294415));
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static PayloadException passThrough(PayloadException failure) {
        return failure;
    }

    /**
     * The unchecked cast to a type parameter lets checked throwables pass through without a throws
     * clause; the RuntimeException return type lets callers write throw rethrow(t) so the compiler
     * treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String resolveSite0(int index, long key) {
        // Cell 0 holds this site's linkage; when the slot is empty it is linked once, and a
        // LinkageError is stored so later calls throw the same error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type that stringSiteType gives the
            // site.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle0() {
        // Cell 1 caches the handle to the call-site bootstrap; a reflective lookup failure is
        // turned into the matching LinkageError and kept.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looked up with the (Lookup, String, MethodType) to CallSite shape from
                // callSiteBootstrapType.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(LayerBlock.class, "", callSiteBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType callSiteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String resolveSite1(int index, long key) {
        // Same scheme as resolveSite0 but with its own cell 2, so the two sites link and fail
        // independently while sharing one bootstrap handle.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle1() {
        // Cell 3 caches the handle bootstrapCallSite installs as each site's first target.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // The lookup uses stringBootstrapType, matching bootstrapString's (Lookup,
                // MutableCallSite, String, Object[]) to Object signature.
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(LayerBlock.class, "", stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType stringBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily resolved call sites and handles, each kept in its own cell once linked (or failed).
    private static final class Linkage {
        /**
         * One cell for each resolver: two call sites and two bootstrap handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result; a thread that loses the race gets back
            // whatever the winner stored.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cell that failed to link throws its stored error on every read instead of
            // retrying.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a site whose target has a different
                // type is rejected.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors pass unchanged; any other throwable is wrapped in BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only a bootstrap taking at least two parameters with a Lookup first; the
                // result is then cast to the class given as arguments[2].
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the reflective exception type
            // picks the error, starting from IncompatibleClassChangeError.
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
            // The new error's cause is the original cause when one exists, or else the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer class's rethrow, used when invoking a linked site
         * fails.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
