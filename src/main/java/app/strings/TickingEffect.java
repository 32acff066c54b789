/*
 * Implements a bow-style item: the draw time turns into arrow power, enchantment levels adjust the
 * arrow, and an arrow is used up unless the player has unlimited shots. The strings it needs
 * (three names and a sound) are stored DES-encrypted. The static block derives a key from SEED and
 * decrypts stored chunks into ENCRYPTED. Each later lookup goes through a MutableCallSite whose
 * first call runs decrypt and then rebinds itself to the resulting constant. Linkage caches those
 * call sites and method handles in fixed slots, so each one is linked at most once.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TickingEffect extends Item {
    /**
     * Every key in the class is SEED XORed with a constant, so SEED must be set before the static
     * block runs; declaring it first guarantees that under Java's textual initializer order.
     */
    private static final long SEED = Bootstrap3.create(0x2c2f712c412e51a7L ^ 0xea2a3c2aacad3e40L,
            0x352af0ad5b5abfa0L ^ 0x847c3959b189fdaeL, MethodHandles.lookup().lookupClass())
            .scale(0x70533dafdec6de3dL ^ 0x705358e25ad39bbbL);
    /**
     * Holds the first-stage plaintext of each chunk; decrypt turns an entry back into ISO-8859-1
     * bytes and decrypts it a second time.
     */
    private static final String[] ENCRYPTED;
    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec}, so a thread
     * reuses its own stateful Cipher across lookups.
     */
    private static final Map CIPHERS;
    public static final String[] NAMES;
    /**
     * Parallel to ENCRYPTED: a slot stays null until decrypt first fills it, and later lookups
     * return the cached string.
     */
    private static final String[] DECRYPTED;
    public static boolean disabled;

    static {
        try {
            long key = SEED ^ (0xf7850376ccf5ca6fL ^ 0xf7850c5f31aa6accL);
            CIPHERS = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Unpacks the key big-endian: shifting left by i*8 and then unsigned right by 56
            // isolates byte i from the top, so 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // Two encrypted blocks; each chunk's length is stored in the character that follows it.
            String[] values = new String[4];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunk = 8;
            // pos starts at -1 and is incremented before each read, so the first chunk starts at 0
            // and each later chunk starts one past its length character.
            int pos = -1;
            boolean second = false;
            while (true) {
                pos++;
                // With chunk 8 at pos 0, this reads [0,8); pos then becomes 8, charAt(8) gives the
                // next length, and the next pass starts reading at 9.
                String part = data.substring(pos, pos + chunk);
                // ISO-8859-1 maps chars 0 to 255 one-to-one onto bytes, so the ciphertext survives
                // being stored as a String; doFinal also resets the cipher for the next chunk.
                values[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunk) < length) {
                    chunk = data.charAt(pos);
                } else if (!second) {
                    second = true;
                    data = "";
                    length = "".length();
                    chunk = 24;
                    pos = -1;
                } else {
                    break;
                }
            }

            ENCRYPTED = values;
            DECRYPTED = new String[4];
            String[] names = new String[3];
            // Each name comes through its own call site; decrypt picks the slot from index XOR the
            // low 15 bits of the key argument XOR 20908.
            names[0] = firstName(13331, 0x1dda7b173f905290L ^ 0x4a582331bfb7f5aL ^ key);
            names[1] = secondName(16828, 0x9741c23f2e5f6bd4L ^ 0xaa685f55824433b0L ^ key);
            names[2] = thirdName(23915, 0xc70d5cfb575765baL ^ 0x9cabbcb8fb18a10aL ^ key);
            NAMES = names;
        } catch (Throwable thrown) {
            // rethrow lets a checked exception escape unwrapped, so the class fails to initialize
            // with the original cause.
            throw rethrow(thrown);
        }
    }

    // Call-site target: decrypts the string once, then binds it as a constant.
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the (int, long) call arguments, boxed by the asCollector step in bootstrap.
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // Dropping the two leading parameters gives the constant the site's (int,long)String type,
        // so later calls return the cached string and skip decrypt.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    // Decodes the modified UTF-8 produced by the string cipher.
    private static String decode(byte[] bytes) {
        // Never yields more chars than there are bytes, so a char array the size of the input is
        // large enough.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int value;
            // Every byte below 192, continuation bytes included, becomes one char directly.
            if ((value = 255 & bytes[i]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                // Two-byte form; for example, C3 A9 gives (195&31)<<6 = 192, plus 0xA9&63 = 41,
                // which is char 233.
                char high = (char) ((char) (value & 31) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 63));
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 63));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    public TickingEffect() {
        this.maxStackSize = 1;

        this.setMaxDamage(384);

        this.setOwner(Category4.NINTH);
    }

    @Override
    public EffectCategory useCategory(ItemStack stack) {
        return EffectCategory.BOW;
    }

    @Override
    public int enchantability() {
        return 1;
    }

    @Override
    public ItemStack process(ItemStack stack, World flags, Player player) {
        return stack;
    }

    private static String decrypt(int index, long key) {
        try {
            // Mixing the key into the slot means only the right (index, key) pair lands on the
            // intended entry.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 20908;
            if (DECRYPTED[slot] == null) {
                Object[] parts;
                try {
                    // A Cipher holds state between init and doFinal, so each thread gets its own
                    // set, keyed by thread id.
                    Long thread = Thread.currentThread().getId();
                    parts = (Object[]) CIPHERS.get(thread);
                    if (parts == null) {
                        parts = new Object[3];
                        parts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        parts[1] = SecretKeyFactory.getInstance("DES");
                        parts[2] = new IvParameterSpec(new byte[8]);
                        CIPHERS.put(thread, parts);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Same big-endian unpacking as in the static block; the key differs per string,
                // which is why the cipher is re-initialized on every miss.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory) parts[1]).generateSecret(spec);
                ((Cipher) parts[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) parts[2]);
                byte[] bytes = ENCRYPTED[slot].getBytes("ISO-8859-1");
                DECRYPTED[slot] = decode(((Cipher) parts[0]).doFinal(bytes));
            }
            return DECRYPTED[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a MutableCallSite whose first target is resolve with lookup, site and name already
     * bound.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // For type (int,long)String, asCollector packs the trailing two arguments into
            // Object[]; after three values are inserted, explicitCastArguments boxes int and long
            // and casts Object to String.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[3];
            bound[0] = lookup;
            bound[1] = site;
            bound[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    @Override
    public int weight(ItemStack stack) {
        // Draw duration in ticks; apply computes the ticks drawn as this value minus the remaining
        // use time.
        return 72000;
    }

    @Override
    public void apply(ItemStack stack, World flags, Player player, int remaining) {
        long key = SEED ^ (0xf20ebefb27d83f5L ^ 0xf20e999aa8a64a6L);
        // Flying ability, or a positive level of the quindenary enchantment, lets the shot skip
        // the arrow check and keep the inventory intact.
        boolean unlimited = player.abilities.flying;

        if (!unlimited) {
            unlimited = EnchantmentHelper.levelOfEnchant(NamedEntry3.quindenaryEntry.index, stack) > 0;
        }

        if (!unlimited && !player.inventory.contains(Items.arrow)) {
            return;
        }

        int drawn = this.weight(stack) - remaining;

        float charge = (float) drawn / 20.0F;

        // For example, 20 ticks gives charge 1 and power 1.0, 10 ticks gives about 0.417, and 2
        // ticks gives 0.07, which returns below.
        float power = (charge * charge + charge * 2.0F) / 3.0F;

        // The shortest draw that fires is 3 ticks: charge 0.15 gives power about 0.1075.
        if ((double) power < 0.1) {
            return;
        }

        if (power > 1.0F) {
            power = 1.0F;
        }

        ArrowEntity arrow = new ArrowEntity(flags, player, power * 2.0F);

        // Only a full draw, after clamping, makes a critical arrow.
        if (power == 1.0F) {
            arrow.setCritical(true);
        }

        int damageLevel = EnchantmentHelper.levelOfEnchant(NamedEntry3.sexdenaryEntry.index, stack);

        if (damageLevel > 0) {
            // Each damage level adds 0.5 plus a flat 0.5, so level 3 adds 2.0.
            arrow.setDamage(arrow.getDamage() + (double) damageLevel * 0.5 + 0.5);
        }

        int knockback = EnchantmentHelper.levelOfEnchant(NamedEntry3.quaternaryEntry.index, stack);

        if (knockback > 0) {
            arrow.setKnockback(knockback);
        }

        if (EnchantmentHelper.levelOfEnchant(NamedEntry3.tredenaryEntry.index, stack) > 0) {
            arrow.setFire(100);
        }

        stack.damage(1, player);

        // random.nextFloat() is in [0,1), so the first term of the pitch lies in (0.625, 0.833],
        // and a full draw adds 0.5 more.
        flags.playSoundAt(player, soundName(3829, 0x9fec9c02d606a85bL ^ 0xaf0f7274f94af884L ^ key), 1.0F,
                1.0F / (random.nextFloat() * 0.4F + 1.2F) + power * 0.5F);

        // An unlimited shot sets pickup to 2 rather than removing an arrow.
        if (unlimited) {
            arrow.pickup = 2;
        } else {
            player.inventory.remove(Items.arrow);
        }

        player.addStat(Registry.blockRow[Item.idOf(this)]);

        // Everything above runs on both sides, but only the non-remote world spawns the arrow.
        if (!flags.isRemote) {
            flags.spawnEntity(arrow);
        }
    }

    @Override
    public ItemStack onAdded(ItemStack stack, World flags, Player player) {
        // Unlike apply, only flying or carrying an arrow starts the draw here; the enchantment is
        // not checked.
        if (player.abilities.flying || player.inventory.contains(Items.arrow)) {
            player.setItemInUse(stack, this.weight(stack));
        }

        return stack;
    }

    /**
     * The generic cast is erased, so any Throwable passes through without wrapping; the return
     * type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 holds this name's call site; a LinkageError from linking is stored too, so every
     * later call rethrows the same error instead of retrying.
     */
    private static String firstName(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compareAndSet, so if threads race, the first stored Linkage wins and
                // all of them use it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which Linkage.site has already
            // checked against lookupType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to the bootstrap method, shared by all four string sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TickingEffect.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached like the rest.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType lookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as firstName, in slot 2.
     */
    private static String secondName(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme as firstName, in slot 3.
     */
    private static String thirdName(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 4 caches the handle to resolve; resolverType matches resolve's parameters.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(TickingEffect.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same scheme as firstName, in slot 5; apply uses it for the shot sound.
     */
    private static String soundName(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and method handles, cached per slot.
    private static final class Linkage {
        /**
         * Slots 0, 2, 3 and 5 hold call sites; slots 1 and 4 hold method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are (lookup, name, type), so arguments[2] is the requested MethodType that the
         * new target must equal.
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

        /**
         * Prefers a LinkageError cause; otherwise maps the exception kind, defaulting to
         * IncompatibleClassChangeError, and sets the cause to the original cause or the exception
         * itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked pass-through as rethrow, for failures inside the call-site invocations.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
