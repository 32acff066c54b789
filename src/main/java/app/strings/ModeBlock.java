/*
 * Defines a block whose state holds one mode property, with metadata mapped to and from that mode,
 * mode-specific drop stacks, one creative entry per mode and a server-side random tick that spawns
 * an item entity when a game rule is on. The property name and game-rule name are strings held as
 * DES ciphertext, decrypted in the static initializer and then on demand through lazily linked
 * call sites. Each site decrypts once, then rebinds itself to a constant. Linkage results are
 * shared through the four CallSiteLinkage cells, and the static initializer must fill
 * encodedStrings and decodedStrings before it resolves modeProperty.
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

public class ModeBlock extends Block {

    /**
     * Assigned only in the static initializer, from a decrypted name, so it is null until class
     * initialization finishes.
     */
    public static final CustomType modeProperty;

    public ModeBlock() {
        super(Material.blankModifier);
        // Every state this block builds starts from this default, so only the mode property varies
        // between states.
        this.setDefaultState(this.stateContainer.getBaseState().withProperty(modeProperty, BlockMode.DEFAULT));
        this.setHardness(0.0F);
        this.setCreativeTab(Category4.SECOND);
    }

    @Override
    public int getModeId(BlockState state) {
        // Inverse of getStateFromMeta: the stored metadata is the mode's own metadata value.
        return ((BlockMode) state.getValue(modeProperty)).getMetadata();
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        return getDefaultState().withProperty(modeProperty, BlockMode.byMetadata(meta));
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new StateProperty[]{modeProperty});
    }

    @Override
    public int quantityDropped(Random random) {
        return 0;
    }

    @Override
    protected ItemStack getDrop(BlockState state) {
        // Each mode gets a fixed stack: OFF gives cobblestone, CHARGING plain stone brick, and the
        // next three give stone brick with distinct metadata. Any other mode, DEFAULT included,
        // falls through to plain stone.
        switch ((BlockMode) state.getValue(modeProperty)) {
            case OFF:
                return new ItemStack(Blocks.cobblestone);
            case CHARGING:
                return new ItemStack(Blocks.STONEBRICK);
            case ACTIVE:
                return new ItemStack(Blocks.STONEBRICK, 1, ColoredBlock2.metaSecond);
            case OVERLOAD:
                return new ItemStack(Blocks.STONEBRICK, 1, ColoredBlock2.metaThird);
            case BROKEN:
                return new ItemStack(Blocks.STONEBRICK, 1, ColoredBlock2.metaFourth);
            default:
                return new ItemStack(Blocks.STONE);
        }
    }

    @Override
    public void randomTick(World worldIn, BlockPos pos, BlockState state, float chanceModifier, int luck) {
        // The game-rule name below is decrypted with a key built from a constant XOR this seed, so
        // it depends on keySeed being set at class initialization.
        long seed = keySeed ^ 0x22e11cbd81f7L;
        // Runs only on the server side, and only when the game rule named by the decrypted string
        // is true.
        if (!worldIn.isRemote
                && worldIn.getGameRules().getBoolean(decryptLinkedSecond(32117, 0x387de05ecea0bc28L ^ seed))) {
            EntityItem entityitem = new EntityItem(worldIn);
            // Places the entity at the horizontal centre of the block, at the block's own Y.
            entityitem.setLocationAndAngles(
                    (double) pos.getX() + 0.5D,
                    (double) pos.getY(),
                    (double) pos.getZ() + 0.5D,
                    0.0F,
                    0.0F
            );
            worldIn.spawnEntity(entityitem);
            entityitem.onSpawned();
        }
    }

    @Override
    public int getPowerLevel(World worldIn, BlockPos pos) {
        // Reads the block at pos from the world instead of taking a state argument, then asks that
        // block for its mode id. For this block, that is the mode metadata.
        BlockState state = worldIn.getBlockState(pos);
        return state.getBlock().getModeId(state);
    }

    public static boolean isModeActive(BlockState state) {
        Block block = state.getBlock();

        // Compares state references with ==, so it matches only when the world holds the very
        // instance that withProperty returns here.
        if (state == Blocks.STONE.getDefaultState().withProperty(PlantBlock3.typeProperty, PlantBlock3.NameLookupA.DEFAULT)) {
            return true;
        }

        if (block == Blocks.cobblestone) {
            return true;
        }

        return block == Blocks.STONEBRICK;
    }

    @Override
    public void getSubBlocks(Item itemIn, CreativeTab tab, List list) {
        // Adds one stack per mode, in enum order, with the mode's metadata as the item damage.
        for (BlockMode mode : BlockMode.values()) {
            list.add(new ItemStack(itemIn, 1, mode.getMetadata()));
        }
    }

    // DES key bytes: the most significant byte of the key first.
    private static byte[] getKeyBytes(long key) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (key >>> 56);
        for (int idx = 1; idx < 8; idx++) {
            // Shifting left by idx*8 and then unsigned right by 56 isolates byte idx. For key
            // 0x0102030405060708 with idx 1, key<<8 is 0x0203040506070800, and >>>56 leaves 0x02.
            bytes[idx] = (byte) (key << (idx * 8) >>> 56);
        }
        return bytes;
    }

    /**
     * Raw ciphertext for each slot, filled in order by the static initializer. Both arrays have
     * two slots.
     */
    private static final String[] encodedStrings;
    /**
     * Per-slot cache of plaintext, parallel to encodedStrings. A slot stays null until that slot
     * is first decrypted.
     */
    private static final String[] decodedStrings;

    /**
     * Computed once at class load. All decryption keys in this class are constants XORed with
     * derived seeds.
     */
    private static final long keySeed = Bootstrap3.forClass(0x96d0a98f44aae415L, 0xdfa52494c5415344L,
            MethodHandles.lookup().lookupClass()).deriveKey(0x85c7dd837ddL);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher keeps
     * state between init and doFinal.
     */
    private static final Map argsByThread;

    // Decrypts and caches the string at the slot derived from both arguments.
    private static String decryptString(int id, long key) {
        try {
            // Only the low 15 bits of key affect the slot. The result must be 0 or 1, or the array
            // access throws and rethrow passes the exception on.
            int index = id ^ (int) (key & 32767L) ^ 30233;
            if (decodedStrings[index] == null) {
                Object[] cryptoParts;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cryptoParts = (Object[]) argsByThread.get(threadId);
                    // Built once per thread and reused for every later slot that thread decrypts.
                    if (cryptoParts == null) {
                        cryptoParts = new Object[3];
                        cryptoParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cryptoParts[1] = SecretKeyFactory.getInstance("DES");
                        cryptoParts[2] = new IvParameterSpec(new byte[8]);

                        argsByThread.put(threadId, cryptoParts);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }

                // The DES key is the same key argument as 8 big-endian bytes, so one long serves
                // both as slot selector and as key.
                byte[] keyBytes = getKeyBytes(key);
                SecretKey secretKey =
                        ((SecretKeyFactory) cryptoParts[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) cryptoParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cryptoParts[2]);

                // ISO-8859-1 maps each char 0–255 to one byte, so each char of the stored string
                // carries one ciphertext byte.
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeBytes(((Cipher) cryptoParts[0]).doFinal(bytes));
            }
            return decodedStrings[index];
        } catch (Throwable ex) {
            // Passes any failure through unchanged, checked exceptions included, with no wrapping.
            throw rethrow(ex);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        // The cast to T is erased, so the original throwable is thrown as-is. The RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) cause;
    }

    // Decodes one-, two- and three-byte character sequences.
    private static String decodeBytes(byte[] bytes) {
        char[] chars = new char[bytes.length];
        int len = 0;
        for (int pos = 0; pos < chars.length; pos++) {
            int lead = bytes[pos] & 0xFF;
            // Any byte below 0xC0 becomes a char of the same value, including a lone 0x80–0xBF
            // byte.
            if (lead < 192) {
                chars[len++] = (char) lead;
            } else if (lead < 224) {
                pos++;
                // Two-byte form. For example, C3 A9 gives (0x03<<6)|0x29 = 0xE9.
                chars[len++] = (char) ((lead & 0x1F) << 6 | bytes[pos] & 0x3F);
            } else if (pos < chars.length - 2) {
                // Three-byte form, taken only when two more bytes remain. Otherwise the lead byte
                // is dropped. A lead of 0xF0 or above is also read this way, keeping its low four
                // bits.
                chars[len++] = (char) ((lead & 0x0F) << 12 | (bytes[pos + 1] & 0x3F) << 6 | bytes[pos + 2] & 0x3F);
                pos += 2;
            }
        }
        // Output never has more chars than input bytes, so the chars array sized to bytes.length
        // is enough.
        return new String(chars, 0, len);
    }

    private static String decryptLinked(int id, long key) {
        // Cell 0 holds this call site. A linkage failure is stored as well, so every later call
        // rethrows the same error instead of retrying.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            // Once resolved, the site ignores its arguments and returns the first string it
            // produced, so each linked method must always be called with the same id and key pair.
            return (String) site.getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptLinkedSecond(int id, long key) {
        // Same flow as decryptLinked, but on cell 3, giving a separate site with its own cached
        // constant.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle of the static method with the bootstrap signature. A reflective
        // failure is turned into a LinkageError before being stored.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(
                                app.strings.ModeBlock.class,
                                "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Builds (Lookup, String, MethodType)CallSite, the shape of bootstrap below.
        Class<?>[] params = new Class[3];
        params[0] = MethodHandles.Lookup.class;
        params[1] = String.class;
        params[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType decryptType() {
        // Builds (int, long)String, the shape every decrypting call site must have.
        Class<?>[] params = new Class[2];
        params[0] = int.class;
        params[1] = long.class;
        return MethodType.methodType(String.class, params);
    }

    static {
        try {
            long seed = keySeed ^ 0x30c333acaa72L;
            // Table of per-thread cipher objects, created before any decryption can run.
            argsByThread = new HashMap(13);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(
                            new DESKeySpec(getKeyBytes(seed))),
                    new IvParameterSpec(new byte[8])
            );

            String stringsData = "";
            String[] encoded = new String[2];
            int pos = 0;
            // The first chunk is 32 chars long, and len starts at -1 so the first increment lands
            // on index 0.
            int end = 32;
            int len = -1;

            // Each chunk after the first is prefixed by a char holding its length.
            while (true) {
                // Skips the length char read at the end of the previous pass. For example, if a
                // chunk ends at 32, charAt(32) gives the next length n and the next chunk is chars
                // 33 to 33+n.
                len++;
                String chunkStr = stringsData.substring(len, len + end);
                // Each decrypted chunk is decoded, interned and stored in the next slot, in stream
                // order.
                encoded[pos++] = decodeBytes(cipher.doFinal(chunkStr.getBytes("ISO-8859-1"))).intern();

                if ((len += end) >= stringsData.length()) break;

                end = stringsData.charAt(len);
            }
            encodedStrings = encoded;
            decodedStrings = new String[2];

            // Must come after encodedStrings and decodedStrings are assigned, since resolving the
            // name reads both.
            modeProperty = CustomType.of(decryptLinked(15522, 0x26b0ca6c1cdf567bL ^ seed), BlockMode.class);
        } catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    private static final class CallSiteLinkage {
        /**
         * The four slots hold: 0, the decryptLinked site; 1, the bootstrap handle; 2, the
         * string-call handle; 3, the decryptLinkedSecond site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (this.error != null) {
                // A stored failure is thrown again on every call.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Installs an entry only if the cell is still empty and then returns whatever the cell
            // holds, so a thread that loses a race gets the winner's entry.
            cells.compareAndSet(cell, null,
                    new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The ClassCastException and WrongMethodTypeException thrown here are caught below
                // and wrapped in BootstrapMethodError. arguments[2] must be the expected
                // MethodType.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors such as a LinkageError pass through unwrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only a bootstrap with at least two parameters and a Lookup first.
                // identity on the class in arguments[2] then casts the bootstrap result to that
                // class.
                if (bootstrap.type().parameterCount() >= 2
                        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles
                            .identity((Class) arguments[2])
                            .invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // Reuses a LinkageError cause directly. Otherwise it maps the reflective exception to
            // the matching LinkageError, defaulting to IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error =
                        new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // Attaches the underlying cause if there is one, else the reflective exception
                // itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same throw-as-is as rethrow, kept local to this holder class.
            throw (T) thrown;
        }
    }

    private static MethodHandle bootstrapCallSiteHandle() {
        // Cell 2 caches the handle of the static method shaped (Lookup, MutableCallSite, String,
        // Object[])Object, the shape of bootstrapStringCall.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2,
                        MethodHandles.lookup().findStatic(app.strings.ModeBlock.class,
                                "",
                                bootstrapSetTargetType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(2, null,
                        CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapSetTargetType() {
        Class<?>[] params = new Class[4];
        params[0] = MethodHandles.Lookup.class;
        params[1] = MutableCallSite.class;
        params[2] = String.class;
        params[3] = Object[].class;
        return MethodType.methodType(Object.class, params);
    }

    // Links a call site whose arguments are collected and passed on to bootstrapStringCall.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // Gathers every parameter of the site's type into a trailing Object[]. For (int, long)
            // that is an array of two boxed values.
            MethodHandle handle = bootstrapCallSiteHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // Binds lookup, site and name as the leading arguments. explicitCastArguments then
            // boxes the int and long and casts the Object result to the site's String return type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading),
                    type));
        } catch (Exception exception) {
            // The message carries the name and type so that a failed link can be traced to its
            // site.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), exception);
        }
        return site;
    }

    // Resolves the string once and rebinds the call site to a constant.
    private static Object bootstrapStringCall(MethodHandles.Lookup lookup, MutableCallSite site, String name,
                                              Object[] args) {
        // The two arguments arrive boxed as Integer and Long, in the order collected by bootstrap.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // Dropping the int and long parameters yields a (int, long)String constant, so later calls
        // return the cached value without decrypting. This first call returns the value directly.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }
}
