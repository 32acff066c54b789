/*
 * Models a wall-hung entity whose Variant sets its width and height. Construction picks a variant,
 * then NBT save and load store that variant's key under a tag name found at run time, and breaking
 * the entity can drop a painting item. Those names come from a DES-encrypted string table built in
 * the static initializer and decrypted lazily. resolveStringA, B and C each link their own
 * MutableCallSite once and keep it in a Linkage cell. The first call through a site decrypts its
 * string and rebinds the site to return that constant.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VariantEntity extends PhysicalEntity {
    /**
     * Read directly by getWidth and getHeight, so it must be non-null before either is called.
     */
    public Variant variant;

    /**
     * Leaves variant null, so getWidth and getHeight throw NullPointerException until
     * readEntityFromNBT assigns it.
     */
    public VariantEntity(World flags) {
        super(flags);
    }

    public VariantEntity(World flags, BlockPos pos, Direction facing) {
        super(flags, pos);
        // Each variant is assigned in turn and setType re-run, so isColliding tests that variant
        // at this facing. Only those for which it returns true are kept.
        ArrayList<Variant> candidates = Lists.newArrayList();
        for (Variant candidate : Variant.values()) {
            this.variant = candidate;
            this.setType(facing);
            if (this.isColliding()) {
                candidates.add(candidate);
            }
        }
        // With no candidate, variant keeps the last constant the loop tried. Otherwise one
        // candidate is picked uniformly using random.
        if (!candidates.isEmpty()) {
            this.variant = candidates.get(this.random.nextInt(candidates.size()));
        }
        // Re-applies setType so the entity's state follows the chosen variant rather than the last
        // one the loop assigned.
        this.setType(facing);
    }

    public VariantEntity(World flags, BlockPos pos, Direction facing, String key) {
        // Runs the random choice first, so an unknown or null key leaves that random variant in
        // place.
        this(flags, pos, facing);
        Variant[] variants;
        int count = (variants = Variant.values()).length;
        for (int index = 0; index < count; index++) {
            Variant candidate = variants[index];
            // The first variant whose key matches wins because of the break.
            if (candidate.key.equals(key)) {
                this.variant = candidate;
                break;
            }
        }
        // Re-applies setType because the variant may have changed after the delegated constructor
        // set the type.
        this.setType(facing);
    }

    @Override
    public void writeEntityToNBT(CompoundTag tag) {
        // The tag name is decoded by resolveStringA. Its key argument mixes literals with
        // cipherKey, so the decode depends on the value computed at class load.
        tag.setString(resolveStringA(-404483519 ^ -404467470, 0x14534af4c107ceccL^0x7737c744548e7779L^(cipherKey^(0xcfe94d4c6f58a903L^0xcfe9585a1c83b666L))), this.variant.key);
        super.writeEntityToNBT(tag);
    }

    @Override
    public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
        // Yaw and pitch are ignored. The requested coordinates become a delta from posX, posY and
        // posZ, which add2 applies to the stored block position before setPosition.
        BlockPos offset = new BlockPos(x - posX, y - posY, z - posZ);
        offset = this.position.add2(offset);
        this.setPosition(offset.getX(), offset.getY(), offset.getZ());
    }

    @Override
    public void setPositionAndRotation2(double x, double y, double z, float yaw, float pitch, int increments, boolean force) {
        // Behaves the same as setPositionAndRotation. Increments and force are ignored as well.
        BlockPos offset = new BlockPos(x - posX, y - posY, z - posZ);
        offset = this.position.add2(offset);
        this.setPosition(offset.getX(), offset.getY(), offset.getZ());
    }

    @Override
    public void readEntityFromNBT(CompoundTag tag) {
        // Reads the key under the tag name decoded by resolveStringC.
        String key = tag.getString(resolveStringC(-56157108 ^ -56143666, 0x1f0a7a94e9f74bfeL^0x1886bf6c10bd35b0L^(cipherKey^(0x16807b07279a09f4L^0x16803057d7afdf5aL))));
        Variant[] variants;
        int count = (variants = Variant.values()).length;
        // Unlike the constructor, this loop has no break, so with duplicate keys the last match
        // wins.
        for (int index = 0; index < count; index++) {
            Variant candidate = variants[index];
            if (candidate.key.equals(key)) {
                this.variant = candidate;
            }
        }
        // A missing or unknown key leaves variant as it was. DEFAULT is used only when variant is
        // still null.
        if (this.variant == null) {
            this.variant = Variant.DEFAULT;
        }
        // The variant is set before the superclass reads its own data.
        super.readEntityFromNBT(tag);
    }

    @Override
    public int getWidth() {
        return this.variant.width;
    }

    @Override
    public int getHeight() {
        return this.variant.height;
    }

    @Override
    public void attackTarget(Entity2 attacker) {
        // The game rule name is decoded by resolveStringB, and when that rule is false nothing
        // drops. A creative-mode player gets no drop. Any other attacker, including null, causes a
        // painting item to drop with offset 0.
        if (this.world.getGameRules().getBoolean(resolveStringB(-1186970129 ^ -1186983354, 0x61969464bedae7a4L^0x278f32331c448dc4L^(cipherKey^(0xb1bce5df1cbfbfd4L^0xb1bc9bd8125a667dL))))) {
            if (attacker instanceof Player) {
                Player player = (Player)attacker;
                if (player.abilities.creative) {
                    return;
                }
            }
            this.dropItem(new ItemStack(Items.PAINTING), 0.0F);
        }
    }

    /**
     * Master key for every string decode, computed once at class load. Each decode call XORs it
     * into the key it passes.
     */
    private static final long cipherKey = Bootstrap3.create(0xb92c63b8f8913f95L^0x9aeed93f0656d131L, 0x679232e65cda2752L^0xfa2188959856783bL, MethodHandles.lookup().lookupClass()).scale(0xa34bd70dc5784c9eL^0xa34bbe5ad8c6d152L);
    /**
     * Encrypted segments produced by the static initializer, indexed by decodeString.
     */
    private static final String[] encodedStrings;
    /**
     * Per-index cache of decrypted strings, where a null slot means the string has not been
     * decoded yet.
     */
    private static final String[] decodedStrings = new String[-1905715555^-1905715554];
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread initialises its own DES objects.
     */
    private static final Map cipherCache = new HashMap(0x2283874 ^ 0x2283879);

    // Decrypts the packed string table; each segment is prefixed by its length.
    static {
        try {
            // The DES key bytes are derived from this long. The first byte comes from a right
            // shift, and each later byte i from shifting left by a multiple of i, then right.
            long key = cipherKey ^ (0x449bfd6ae92b185bL ^ 0x449b80802c682416L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = -2130941842 ^ -2130941844;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyData = new byte[1315849978 ^ 1315849970];
            keyData[-397670210 ^ -397670210] = (byte) (key >>> (321655718 ^ 321655710));
            for (int i = 602710304 ^ 602710305; i < (-484097958 ^ -484097966); i++) {
                keyData[i] = (byte) (key << i * (-13085494 ^ -13085502) >>> (-927931741 ^ -927931749));
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyData)),
                    new IvParameterSpec(new byte[1874172382 ^ 1874172374]));
            String[] fields = new String[-1137248183 ^ -1137248182];
            int offset = -1432387531 ^ -1432387531;
            String string = "";
            int length = "".length();
            int segmentLength = -1410263208 ^ -1410263224;
            int position = 1308640527 ^ -1308640528;
            // Each pass decrypts one segment, interns it into fields, then reads the character
            // just after it as the next segment's length. The loop stops once position reaches
            // length.
            while (true) {
                position++;
                String segment = string.substring(position, position + segmentLength);
                fields[offset++] = decodeUtf(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
                if ((position += segmentLength) >= length) {
                    break;
                }
                segmentLength = string.charAt(position);
            }
            encodedStrings = fields;
        } catch (Throwable thrown) {
            // Any failure is rethrown unchecked, so class initialisation fails instead of leaving
            // encodedStrings unset.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Converts decrypted bytes to chars. Each lead byte, compared against two thresholds, selects
     * a one-, two- or three-byte form, and continuation bytes are masked, shifted, OR-ed in and
     * skipped by advancing i.
     */
    private static String decodeUtf(byte[] bytes) {
        int idx = -265324674 ^ -265324674;
        char[] chars = new char[bytes.length];
        for (int i = 408967786 ^ 408967786; i < chars.length; i++) {
            int k = (1749307533 ^ 1749307506) & bytes[i];
            if (k < (-1884580451 ^ -1884580515))
                chars[idx++] = (char) k;
            else if (k < (652181689 ^ 652181593))
                chars[idx++] =
                        (char) (
                                (char) (k & (1056701946 ^ 1056701925)) << (-1298682111 ^ -1298682105) |
                                        (char) (bytes[++i] & (1932225752 ^ 1932225767))
                        );
            else if (i < bytes.length - (204604781 ^ 204604783))
                chars[idx++] =
                        (char) (
                                (char) (k & (-996786997 ^ -996787004)) << (-2134455225 ^ -2134455221) |
                                        (char) (bytes[++i] & (-1590347135 ^ -1590347074)) << (58953167 ^ 58953161) |
                                        (char) (bytes[++i] & (-1934336548 ^ -1934336541))
                        );
        }
        // Only the first idx chars are used, since multi-byte forms yield fewer chars than bytes.
        return new String(chars, 1123485184 ^ 1123485184, idx);
    }

    // Decrypts and caches one string of the table; ciphers are kept per thread.
    private static String decodeString(int id, long key) {
        try {
            // The table index is id XORed with low bits of key and a constant, so a caller must
            // pass the id and key that belong together.
            int index = id ^ (int) (key & (0x6907d55088bdf0feL ^ 0x6907d55088bd8f01L)) ^ (-35645105 ^ -35621288);
            // Decryption happens at most once per index in the ordinary case. Afterwards the
            // cached string is returned.
            if (decodedStrings[index] == null) {
                Object[] cached;
                try {
                    // Cipher, factory and IV are created lazily per thread id and reused on that
                    // thread's later decodes.
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) cipherCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[-1309308805 ^ -1309308808];
                        cached[814420866 ^ 814420866] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[-131843515 ^ -131843516] = SecretKeyFactory.getInstance("DES");
                        cached[343950320 ^ 343950322] = new IvParameterSpec(new byte[-685700679 ^ -685700687]);
                        cipherCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    // A failure to obtain the DES objects is wrapped in a RuntimeException, then
                    // rethrown by the outer catch.
                    throw new RuntimeException("", e);
                }
                // Key bytes are built from the key argument by the same shifts as in the static
                // initializer.
                byte[] keyData = new byte[-14286830 ^ -14286822];
                keyData[-2110415741 ^ -2110415741] = (byte) (key >>> (-1692833335 ^ -1692833295));
                for (int i = 1497712670 ^ 1497712671; i < (-1921506870 ^ -1921506878); i++) {
                    keyData[i] = (byte) (key << i * (1613239999 ^ 1613239991) >>> (103651629 ^ 103651605));
                }
                DESKeySpec keySpec = new DESKeySpec(keyData);
                SecretKey secretKey = ((SecretKeyFactory) cached[1662177818 ^ 1662177819]).generateSecret(keySpec);
                ((Cipher) cached[804070506 ^ 804070506])
                        .init(-134154553 ^ -134154555, secretKey, (IvParameterSpec) cached[1188393146 ^ 1188393144]);
                // Segments are stored one char per byte, so ISO-8859-1 recovers the exact
                // ciphertext bytes.
                byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeUtf(((Cipher) cached[95599130 ^ 95599130]).doFinal(encrypted));
            }
            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws any Throwable, checked or not, through an unchecked cast to T. The RuntimeException
     * return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the once-only outcome of resolving a handle or call site, either a value or a
     * LinkageError, in one of five shared cells.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored in a cell. A racing thread reads
            // back the winner, so every caller sees the same value or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is rethrown on every use instead of being retried.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs a bootstrap method and requires a CallSite whose target type equals arguments[2].
         * Errors pass through unchanged, and other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. The result is
         * passed through an identity handle for the class in arguments[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            // The new error keeps the underlying cause, or the reflective exception itself when
            // there is none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Call site target: decodes the string once and then binds it as a constant.
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name,
            Object[] arguments) {
        // arguments holds the call's int id followed by its long key.
        String value = decodeString(((Integer) arguments[1697729685 ^ 1697729685]).intValue(),
                ((Long) arguments[-2141985405 ^ -2141985406]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[-512888500 ^ -512888498];
        dropped[-765811354 ^ -765811354] = int.class;
        dropped[269361894 ^ 269361895] = long.class;
        // From now on the site drops its int and long arguments and returns this string, so
        // decodeString runs only on the site's first call.
        site.setTarget(MethodHandles.dropArguments(constant, -1044215338 ^ -1044215338, dropped));
        return value;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site's first target collects the call's arguments into an array and forwards them to
        // resolve, with lookup, site and name bound in front.
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[-913260164 ^ -913260161];
            bound[-1086392669 ^ -1086392669] = lookup;
            bound[415492276 ^ 415492277] = site;
            bound[1740975911 ^ 1740975909] = name;
            // explicitCastArguments adapts resolve's Object return and boxed arguments to the
            // site's type, (int, long) returning String.
            site.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(handle, 1931050696 ^ 1931050696, bound), type));
        } catch (Exception ee) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), ee);
        }
        return site;
    }

    /**
     * On first use, cell 0 is linked to a call site, or to the LinkageError if linking fails,
     * which is rethrown on later calls. Each call then invokes the site's current target.
     */
    private static String resolveStringA(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 a handle to the static bootstrap method of bootstrapType. Lookup failures
     * are converted to LinkageErrors and kept.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VariantEntity.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType siteType() {
        Class<?>[] args = {int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Caches in cell 2 a handle to the static resolver of resolverType, whose signature matches
     * resolve.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(VariantEntity.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] args = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Same as resolveStringA but uses cell 3, so this use has its own call site and cached string.
     */
    private static String resolveStringB(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same as resolveStringA but uses cell 4, giving the NBT read its own call site.
     */
    private static String resolveStringC(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

}
