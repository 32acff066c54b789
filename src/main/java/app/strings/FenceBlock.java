/*
 * A base block with a centred post shape, no collision box and a StringDecryptTag tile entity
 * whose NBT goes with the fence item it drops. When the class loads, it uses DES/CBC to unpack a
 * table of strings with key bytes taken from the key field. It then creates the two shared
 * properties that the subclasses use: a horizontal enum property and an integer property limited
 * to 0–15. Each stringSiteN keeps a MutableCallSite of type (int,long)→String in its own
 * LinkageCache cell. That site's first call decodes one entry through decryptString, and the site
 * then relinks to a constant, so later calls skip the cipher.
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

public class FenceBlock extends PlantBlockBase {

    /**
     * Root value for every local l in this class; the static initializer and decryptString turn
     * such a long into an eight-byte DES key.
     */
    private static final long key
            = Bootstrap3.create(0xf638548a5be1eeb7L ^ 0x95f6f5ec4d547212L, 0xef1ef77ff5a86f1dL ^ 0x1cd0e467e5b768bbL, MethodHandles.lookup().lookupClass())
            .scale(0x945cf3aacd5d8232L ^ 0x945c90307ba324caL);

    public static boolean assertionsDisabled;

    static {
        String[] strings = new String[6];
        long l = key ^ 0x21ea7dbf3526d219L ^ 0x21ea39cd524342f6L;
        cipherCache = new HashMap<>(13);
        Cipher cipher;
        try {
            Cipher cipherRef = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] bs = new byte[8];
            bs[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                // Takes byte i of l, most significant first: for l = 0x0102030405060708 the key
                // bytes come out as 01, 02, … 08.
                bs[i] = (byte) (l << 8 * i >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            DESKeySpec keySpec = new DESKeySpec(bs);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipherRef.init(mode, secretKey, ivParameterSpec);
            int count = 0;
            String string = "";
            int length = string.length();
            int chunkLength = 16;
            int offset = -1;
            // The table comes in two sections; after the first chunk, each chunk's length is the char in front of it.
            sections:
            while (true) {
                ++offset;
                // The ++offset before the substring steps past the length char, so the chunk
                // starts on the data that follows it.
                String chunk = string.substring(offset, offset + chunkLength);
                int section = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    String decryptedString = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // section starts at -1, so the default branch fills the first section. When
                    // that section runs out, it loads the second table with a first chunk of 32
                    // chars and sets section to 0, which makes case 0 handle every later chunk.
                    switch (section) {
                        case 0:
                            strings[count++] = decryptedString;
                            if ((offset += chunkLength) < length) {
                                chunkLength = string.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Reached only when the second section is used up. decryptedStrings
                            // gets one slot per entry so decryptString can fill it lazily.
                            encryptedStrings = strings;
                            decryptedStrings = new String[6];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            // The property names come from the call sites, so both properties
                            // exist before any subclass constructor reads them.
                            blockStateProperty = EnumProperty.create(stringSite0(0x2A4A, 0x3c219bdaaf23c3dbL ^ 0x5d2ffa79ffd6bb59L ^ l), Direction.Plane.HORIZONTAL);
                            intProperty = IntegerProperty.of(stringSite1(0x526C, 0x9da713baa62d0ce7L ^ 0xdbaf6e7295fd8c44L ^ l), 0, 15);
                            break sections;
                        default:
                            strings[count++] = decryptedString;
                            if ((offset += chunkLength) < length) {
                                chunkLength = string.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue sections;
                            }
                            string = "";
                            length = string.length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                    }
                    ++offset;
                    chunk = string.substring(offset, offset + chunkLength);
                    section = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static String decryptString(int keyIndex, long l) {
        try {
            Object[] cipherData = null;
            // Mixes keyIndex with the low bits of l and a constant to find the slot; the same
            // (keyIndex, l) pair always lands on the same slot.
            int index = keyIndex ^ (int) (l & (0x7fd8f9c12b30848L ^ 0x7fd8f9c12b377b7L)) ^ 0x7F47;
            // A slot that is already filled is returned without touching the cipher, so each entry
            // is decoded at most once per slot.
            if (decryptedStrings[index] != null) {
                return decryptedStrings[index];
            }
            lookup:
            {
                Long threadId;
                try {
                    threadId = Thread.currentThread().getId();
                    // The cipher, key factory and IV are cached per thread id, because a Cipher
                    // instance keeps state between init and doFinal.
                    cipherData = (Object[]) cipherCache.get(threadId);
                    if (cipherData != null) {
                        break lookup;
                    }
                    cipherData = new Object[3];
                    cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    cipherData[1] = SecretKeyFactory.getInstance("DES");
                    cipherData[2] = new IvParameterSpec(new byte[8]);
                    cipherCache.put(threadId, cipherData);
                } catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                // Same big-endian byte split as in the static initializer, applied here to the
                // caller's l rather than the class key.
                keyBytes[i] = (byte) (l << 8 * i >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cipherData[1]).generateSecret(keySpec);
            ((Cipher) cipherData[0]).init(2, secretKey, (IvParameterSpec) cipherData[2]);
            // ISO-8859-1 maps each char 0–255 to one byte, turning the stored chars back into the
            // exact ciphertext bytes.
            byte[] encryptedBytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher) cipherData[0]).doFinal(encryptedBytes));
            return decryptedStrings[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Shared integer state property, limited to 0–15, that MetaFenceBlock uses.
     */
    public static final IntegerProperty intProperty;

    /**
     * Shared horizontal-direction property that ConnectingFenceBlock uses.
     */
    public static final EnumProperty blockStateProperty;

    /**
     * Maps a thread id to an Object[3] holding the Cipher, the SecretKeyFactory and the
     * IvParameterSpec, in that order.
     */
    private static final Map cipherCache;

    private static final String[] encryptedStrings;

    private static final String[] decryptedStrings;

    protected FenceBlock() {
        super(Material.defaultModifier);
        float halfWidth = 0.25F;
        // halfWidth 0.25 gives a post from 0.25 to 0.75 on x and z and the full height on y.
        this.setBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, 1.0F, 0.5F + halfWidth);
    }

    @Override
    public boolean isPathfindable(final WorldAccess world, final BlockPos pos) {
        return true;
    }

    @Override
    public BoundingBox getSelectionBox(final World flags, final BlockPos pos) {
        // Bounds live on the block object itself, so updateShape (which subclasses override) must
        // run for this position before super reads them.
        this.updateShape(flags, pos);
        return super.getSelectionBox(flags, pos);
    }

    @Override
    public Item quantityDropped(final BlockState state, final Random random, final int fortune) {
        return Items.fence;
    }

    @Override
    public BoundingBox getCollisionBox(World flags, BlockPos blockPos, BlockState blockState) {
        return null;
    }

    /**
     * Each placed block gets a fresh StringDecryptTag; handleInteraction and onHarvest read it
     * back.
     */
    @Override
    public TileEntity createSlot(World flags, int meta) {
        return new StringDecryptTag();
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public boolean isFullShape() {
        return false;
    }

    @Override
    public void handleInteraction(final World flags, final BlockPos pos, final BlockState state, final float chance, final int fortune) {
        long l = key ^ 0xfebe7e17dac13011L ^ 0xfebe7de43bcb3a36L;

        int flowKey;
        flowKey = Flags.nextKey();

        int flowCheck = flowKey;
        TileEntity tileEntity = flags.getEntity(pos);
        if (tileEntity instanceof StringDecryptTag) {
            // The stack holds one fence item, with its third constructor argument taken from the
            // tile entity's getCount().
            ItemStack itemStack = new ItemStack(Items.fence, 1, ((StringDecryptTag) tileEntity).getCount());
            CompoundTag tag = new CompoundTag();
            try {
                // The tile entity's full NBT is copied first, then the listed keys are stripped
                // before the tag is attached to the stack.
                tileEntity.writeToNbt(tag);
                tag.remove("");
                tag.remove("");
                tag.remove("");
                tag.remove(stringSite2(0x3ED3, 0xcad6b25684ff554dL ^ 0x9db3fcb788b62398L ^ l));
                itemStack.setTag(stringSite3(0x5551, 0x644aaca6e75da6aaL ^ 0x11102b5b6fd3bf9L ^ l), tag);
                dropItemStack(flags, pos, itemStack);
                // When Flags.nextKey() returned zero, the method stops after the tagged drop; for
                // any other value, super.handleInteraction also runs.
                if (flowCheck == 0)
                    return;
            } catch (PayloadException exception) {
                throw wrapException(exception);
            }
        }
        try {
            super.handleInteraction(flags, pos, state, chance, fortune);
        } catch (PayloadException exception) {
            throw wrapException(exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public Item getItem(final World flags, final BlockPos pos) {
        return Items.fence;
    }

    @Override
    public void onHarvest(final World flags, final Player player, final BlockPos pos, final BlockState state, final TileEntity tileEntity) {
        long l = key ^ 0x686bb3532f5e8e0L ^ 0x686f52652e204e3L;
        int flowKey = Flags.nextKey();
        if (tileEntity instanceof StringDecryptTag) {
            ItemStack itemStack = new ItemStack(Items.fence, 1, ((StringDecryptTag) tileEntity).getCount());
            CompoundTag tag = new CompoundTag();
            try {
                tileEntity.writeToNbt(tag);
                tag.remove("");
                tag.remove("");
                tag.remove("");
                tag.remove(stringSite4(0x375E, 0xedbc868087b59e4L ^ 0x1fc16eb53f74409dL ^ l));
                itemStack.setTag(stringSite5(0x0553, 0x10720c581c74757dL ^ 0x543e745b9bdd5e0bL ^ l), tag);
                dropItemStack(flags, pos, itemStack);
                if (flowKey == 0)
                    return;
            } catch (PayloadException exception) {
                throw wrapException(exception);
            }
        }
        try {
            // Passes null instead of the tile entity, so super does not act on the tile entity
            // that was just copied into the dropped stack.
            super.onHarvest(flags, player, pos, state, (TileEntity) null);
        } catch (PayloadException exception) {
            throw wrapException(exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Decodes 1-, 2- and 3-byte UTF-8-style sequences into chars. Bytes below 0xC0 pass through
     * unchanged; a pair such as C3 A9 becomes ((0x03 << 6) | 0x29) = U+00E9.
     */
    private static String bytesToString(byte[] bytes) {
        int index = 0;
        char arrayOfCh[] = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int c = 0xFF & bytes[i];
            if (c < 0xC0) {
                arrayOfCh[index++] = (char) c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (c < 0xE0) {
                arrayOfCh[index++] = (char) (((0x1F & c) << 6) | (char) (0x3F & bytes[++i]));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < bytes.length - 2) {
                arrayOfCh[index++] = (char) (
                        ((0xF & c) << 12) | (char)
                                ((0x3F & bytes[++i]) << 6) | (char)
                                (0x3F & bytes[++i]));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(arrayOfCh, 0, index);
    }

    /**
     * Runs on a site's first call: args holds the boxed int and long of that call. It relinks the
     * site to a constant that ignores both parameters, then returns the value for this first call.
     */
    private static Object bootstrapSite(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
    }

    private static String stringSite2(int index, long seed) {
        LinkageCache linkageCache = LinkageCache.cells.get(3);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(3, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Creates a site of the requested type, with an initial target that prebinds lookup, site and
     * name. That target gathers the call's own arguments into an Object[], so an (int,long) call
     * arrives as [Integer, Long].
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        MethodHandle collector = null;

        try {
            collector = collectorHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[]{lookup, site, name};
            MethodHandle target = MethodHandles.insertArguments(collector, 0, leading);
            // explicitCastArguments adapts the collector's Object return and boxed parameters to
            // the site's exact type, which invokeExact in each stringSiteN requires.
            target = MethodHandles.explicitCastArguments(target, type);
            site.setTarget(target);
        } catch (Exception exception) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
        }

        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    private static String stringSite3(int index, long seed) {
        LinkageCache linkageCache = LinkageCache.cells.get(4);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(4, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(4, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Caches, in cell 5, a static FenceBlock method of bootstrapSiteType, the type that
     * bootstrapSite has. Reflection failures become the matching LinkageError and are cached, so
     * every later call rethrows the same error.
     */
    private static MethodHandle collectorHandle() {
        LinkageCache linkageCache = LinkageCache.cells.get(5);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(5, MethodHandles.lookup().findStatic(FenceBlock.class, "", bootstrapSiteType()), (LinkageError) null);
            } catch (ReflectiveOperationException exception) {
                linkageCache = LinkageCache.keep(5, (Object) null, LinkageCache.failure(exception));
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(5, (Object) null, error);
            }
        }

        return (MethodHandle) linkageCache.get();
    }

    private static MethodType bootstrapSiteType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String stringSite5(int index, long seed) {
        LinkageCache linkageCache = LinkageCache.cells.get(7);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(7, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(7, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static String stringSite4(int index, long seed) {
        LinkageCache linkageCache = LinkageCache.cells.get(6);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(6, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(6, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a static FenceBlock method of bootstrapType, the (Lookup, String,
     * MethodType)→CallSite shape that bootstrap has. Reflection failures are cached like those in
     * collectorHandle.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCache linkageCache = LinkageCache.cells.get(1);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(1, MethodHandles.lookup().findStatic(FenceBlock.class, "", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException exception) {
                linkageCache = LinkageCache.keep(1, (Object) null, LinkageCache.failure(exception));
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) linkageCache.get();
    }

    /**
     * Each stringSiteN owns one cell. Sites 0 to 5 use cells 0, 2, 3, 4, 6 and 7, leaving cells 1
     * and 5 for the two method handles. A failed link is stored as the error, so the site stays
     * failed.
     */
    private static String stringSite0(int index, long seed) {
        LinkageCache linkageCache = LinkageCache.cells.get(0);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(0, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(0, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    private static String stringSite1(int index, long seed) {
        LinkageCache linkageCache = LinkageCache.cells.get(2);
        if (linkageCache == null) {
            try {
                linkageCache = LinkageCache.keep(2, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError) null);
            } catch (LinkageError error) {
                linkageCache = LinkageCache.keep(2, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Must equal the (int, long) → String shape used by every invokeExact, or LinkageCache.site
     * raises WrongMethodTypeException.
     */
    private static MethodType stringSiteType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static PayloadException wrapException(PayloadException exception) {
        return exception;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave without being declared.
     * Callers write throw rethrow(t) only to satisfy the compiler, since the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class LinkageCache {
        final Object value;
        final LinkageError error;
        /**
         * Eight cells, indexed 0–7, shared by all call sites and handles of FenceBlock.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray(8);

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCache keep(int index, Object value, LinkageError error) {
            LinkageCache cache = new LinkageCache(value, error);
            // Only the first writer to an empty cell succeeds. A racing thread gets back the entry
            // already stored, and its own new entry is discarded.
            cells.compareAndSet(index, null, cache);
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle target, Object... args) {
            try {
                Object site = target.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and Lookup first. It invokes the handle,
         * then casts the result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    Object val = handle.invokeWithArguments(args);
                    MethodHandle identity = MethodHandles.identity((Class) args[2]);
                    return identity.invoke(val);
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError already present as the cause is returned as it is. Otherwise the
            // cause type is mapped, for example NoSuchMethodException to NoSuchMethodError, with
            // IncompatibleClassChangeError as the fallback.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) {
                    error = new IllegalAccessError(cause.getMessage());
                }

                if (cause instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(cause.getMessage());
                }

                if (cause instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(cause.getMessage());
                }

                error.initCause(cause.getCause() == null ? cause : cause.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
