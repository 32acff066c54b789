/*
 * Defines an item whose stacks keep a list of stored enchantment entries in their tag, each a
 * compound holding an id short and a level short. Adding an entry raises a matching level or
 * appends a new compound, and the list drives tooltips, creative listings and resolve. Every tag
 * key name comes from a decryptString method. Each of those links a MutableCallSite once through
 * bootstrapSite; the site's first call runs bootstrapConstant, which decrypts a table slot with
 * DES and pins the site to that string. The static block fills the encrypted table first, and
 * CallSiteLinker cells, the decoded cache and a per-thread cipher map hold the shared state.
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

public class StringVault4 extends Item {
    /**
     * Built once during class initialization from Bootstrap3 with this class. It is declared
     * before the static block, so it is already set when that block derives its DES key from it.
     * Methods XOR it with a fixed pair to get a local key, and the decryptString arguments fold
     * that key in again.
     */
    private static final long seed = Bootstrap3.create(0x1d985b5d904c6d51L ^ 0x6f3633286e394dcaL,
            0xd71aca7aa01e7eb2L ^ 0x4f09dc4d75e2b590L, MethodHandles.lookup().lookupClass())
            .scale(0xd305ed3b0804a0c3L ^ 0xd305cae7a035c564L);
    /**
     * While this holds its default of false, every guarded throw null below is skipped and the
     * surrounding code runs straight through.
     */
    public static boolean assertionsDisabled;

    /**
     * Makes a stack of this item and records entry on it through addStoredEnchantment.
     */
    public ItemStack createStack(EnchantmentLevel entry) {
        ItemStack stack = new ItemStack(this);
        addStoredEnchantment(stack, entry);
        return stack;
    }

    /**
     * Merges entry into the stored list: an existing entry with the same id is only ever raised,
     * never lowered, and a missing id is appended. For example, stored level 2 with entry level 3
     * becomes 3, while stored level 4 stays 4. The list is put back under its key at the end, so
     * the stack holds the updated list whether or not slots was a copy.
     */
    public void addStoredEnchantment(ItemStack stack, EnchantmentLevel entry) {
        long key = seed ^ (0x8905fdb97168d4d3L ^ 0x8905ba1260015705L);
        NbtList slots = getStoredEnchantments(stack);
        // When Flags.nextFlag() returns nonzero, the loop stops on its first pass and the append
        // and tag creation below are skipped, though the final put still runs.
        int flag = Flags.nextFlag();
        // Stays 1 until an entry with the same id has been found (and raised to the wanted level).
        int missing = 1;
        for (int index = 0; index < slots.size(); index++) {
            CompoundTag tag = slots.getCompound(index);
            if (flag != 0) {
                break;
            }
            // The second argument mixes two fixed constants with the method key, so the key name
            // read here depends on seed.
            int id = tag.getShort(decryptString0(-141973568 ^ -141976338, 0x1bcab3dee12bddc7L ^ 0x4b125d4448915620L ^ key));
            if (assertionsDisabled) {
                throw null;
            }
            // Matching is by enchantment index alone, and the first match ends the search, so a
            // later entry with the same id is never touched.
            if (id == entry.enchantment.index) {
                int level = tag.getShort(decryptString1(1781387348 ^ 1781369779, 0xc2ddd271842cee7bL ^ 0xb3931a50e5108557L ^ key));
                if (assertionsDisabled) {
                    throw null;
                }
                // Levels are stored as shorts, so the cast keeps only the low 16 bits; a level of
                // 40000 would be stored as -25536.
                if (level < entry.level) {
                    tag.putShort(decryptString2(-58586101 ^ -58563043, 0x10cce97d1075be2eL ^ 0x15e6664b03de4f6L ^ key), (short) entry.level);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                missing = 0;
                break;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (flag == 0) {
            if (missing != 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Builds a new compound holding the enchantment index and the level as shorts and
                // appends it at the end of the list.
                CompoundTag tag = new CompoundTag();
                tag.putShort(decryptString3(795173276 ^ 795168058, 0x7b8d32a71b897fc3L ^ 0x3a32ffe65f6663adL ^ key), (short) entry.enchantment.index);
                tag.putShort(decryptString4(-919457544 ^ -919446802, 0xe9533a5479a16ec4L ^ 0xf8c1b54dd9e9341cL ^ key), (short) entry.level);
                slots.add(tag);
            }
            // A tag must exist before the final put, since that put writes into stack.getTag().
            if (!stack.hasNbt()) {
                stack.setTag(new CompoundTag());
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        stack.getTag().put(decryptString5(1179681032 ^ 1179693301, 0x71eb189b6c9dcd13L ^ 0x196c51ac535bcc21L ^ key), slots);
    }

    @Override
    public boolean isUsable(ItemStack stack) {
        return false;
    }

    /**
     * Adds one stack per level from range.getRank() up to range.getPriority(), both ends included.
     * With rank 1 and priority 3 it adds three stacks, for levels 1, 2 and 3, and it adds nothing
     * when rank exceeds priority.
     */
    public void addEnchantmentTooltip(NamedEntry3 range, List list) {
        long key = seed ^ (0x1e35029e00db652aL ^ 0x1e355d0b6d5f983eL);
        for (int rank = range.getRank(); rank <= range.getPriority(); rank++) {
            list.add(createStack(new EnchantmentLevel(range, rank)));
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Same as create with counts 1 and 1 and a last argument of 1.
     */
    public SpawnGroupEntry getRandomEntry(Random random) {
        return create(random, 1, 1, 1);
    }

    @Override
    public boolean isFlagged(ItemStack stack) {
        return true;
    }

    /**
     * The seed parameter hides the static seed field; here it is only passed on to
     * SpawnGroupEntry. The stack is a fresh book from Items.enchantedBook, enchanted in place by
     * EnchantmentHelper with the given random before it is wrapped.
     */
    public SpawnGroupEntry create(Random random, int minCount, int maxCount, int seed) {
        ItemStack stack = new ItemStack(Items.enchantedBook, 1, 0);
        EnchantmentHelper.enchantItem(random, stack, 30);
        return new SpawnGroupEntry(stack, minCount, maxCount, seed);
    }

    @Override
    public Outcome resolve(ItemStack stack) {
        long key = seed ^ (0x5010bced90a86284L ^ 0x5010912b7a9d1cdaL);
        // Any stored entry makes the answer PASS; only a stack with an empty stored list falls
        // back to the parent's rule.
        return getStoredEnchantments(stack).size() > 0 ? Outcome.PASS : super.resolve(stack);
    }

    @Override
    public void addInfo(ItemStack stack, Player player, List list, boolean advanced) {
        long key = seed ^ (0xf2a147fdabe8a25fL ^ 0xf2a178dfa4f5e2c8L);
        // The parent's lines come first, then one line per stored entry whose id is known.
        super.addInfo(stack, player, list, advanced);
        NbtList slots = getStoredEnchantments(stack);
        if (slots != null)
            for (int index = 0; index < slots.size(); index++) {
                short id = slots.getCompound(index).getShort(decryptString8(-877698246 ^ -877703268, 0x65f02f1398a58dbL ^ 0x47e0b739631187f4L ^ key));
                short level = slots.getCompound(index).getShort(decryptString9(-804201617 ^ -804212359, 0x665fbf5415465986L ^ 0x77cd48c4ab7ac01fL ^ key));
                // Ids that fromIndex maps to null are skipped, so an unknown id leaves no line
                // instead of failing.
                if (NamedEntry3.fromIndex(id) != null) {
                    list.add(NamedEntry3.fromIndex(id).describe(level));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
    }

    /**
     * Returns the list stored under the key when the tag holds that key with the type hasKeyOfType
     * checks for. With no tag, no key or another type, it returns a fresh empty list, so that
     * branch never hands back null.
     */
    public ListTag getStoredEnchantments(ItemStack stack) {
        long key = seed ^ (0x380e1bcad906658bL ^ 0x380e4188b4b0b789L);
        CompoundTag tag = stack.getTag();
        if (tag != null && tag.hasKeyOfType(decryptString6(-542410854 ^ -542415049, 0xe9a1a8ecf7488527L ^ 0xfa4cd7ed6cd1f494L ^ key), 9))
            return ListTag.of((NbtList) tag.get(decryptString7(-279151472 ^ -279163539, 0x1d4533f905e64e75L ^ 0x75c2672746ff1e93L ^ key)));
        return new ListTag();
    }

    /**
     * Throws thrown unchanged, checked or not: T is inferred as RuntimeException at the call site,
     * so no throws clause is needed. The RuntimeException return type lets callers write throw
     * rethrow(t), which marks the path as ending for flow checks.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use. bind runs the bootstrap from bootstrapSiteHandle with this
     * class's lookup, an empty name and the (int, long) to String type, and the call site it
     * returns is stored. A LinkageError is stored instead on failure, so later calls rethrow it
     * rather than retry. The site's target is then invoked with salt and key; its first call
     * decrypts, and later calls return the pinned string.
     */
    static String decryptString0(final int salt, final long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(0);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(0, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which the cast and the two
            // primitive arguments supply; any throwable, checked or not, leaves unchanged through
            // pass.
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static method of this class with the bootstrapSiteType signature and
     * caches it in cell 1. A ReflectiveOperationException becomes the matching LinkageError
     * through failure, so the same error is reported on every later call.
     */
    private static MethodHandle bootstrapSiteHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(1);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(1, MethodHandles.lookup().findStatic(StringVault4.class, "", bootstrapSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linker = CallSiteLinker.store(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(1, null, error);
            }
        }
        return (MethodHandle) linker.get();
    }

    /**
     * Matches bootstrapSite's parameters: lookup, name and call type, with a CallSite returned.
     */
    private static MethodType bootstrapSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every decryptString site has: an int salt and a long key in, a String out.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as decryptString0 but in cell 2. Each decryptString method owns its own cell
     * and so its own call site, which pins the first string it resolves.
     */
    private static String decryptString1(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(2);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(2, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, using cell 3.
     */
    private static String decryptString2(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(3);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(3, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, using cell 4.
     */
    private static String decryptString3(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(4);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(4, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, using cell 5.
     */
    private static String decryptString4(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(5);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(5, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, using cell 6.
     */
    private static String decryptString5(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(6);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(6, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Caches in cell 7 a static method of this class with the bootstrapConstantType signature;
     * bootstrapSite wraps it as the first target of every site it builds.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(7);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(7, MethodHandles.lookup().findStatic(StringVault4.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linker = CallSiteLinker.store(7, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(7, null, error);
            }
        }
        return (MethodHandle) linker.get();
    }

    /**
     * Matches bootstrapConstant: lookup, the site to repin, the name and the collected call
     * arguments, with an Object returned.
     */
    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as decryptString0, using cell 8.
     */
    private static String decryptString6(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(8);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(8, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, using cell 9.
     */
    private static String decryptString7(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(9);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(9, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, using cell 10.
     */
    private static String decryptString8(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(10);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(10, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, using cell 11.
     */
    private static String decryptString9(int salt, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(11);
        if (linker == null) {
            try {
                linker = CallSiteLinker.store(11, CallSiteLinker.bind(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.store(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(salt, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's two arguments into an
     * Object[] with asCollector, then prepends lookup, the site itself and name with
     * insertArguments. explicitCastArguments boxes the int and long and casts the result back to
     * the site type. Passing the site lets bootstrapConstant replace this target after one call.
     * Any failure while wiring becomes a RuntimeException carrying the name and type.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle bootstrap = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] constantArguments = new Object[3];
            constantArguments[0] = lookup;
            constantArguments[1] = site;
            constantArguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, constantArguments), type));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Resolves the string once, then pins the call site to the constant result.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] constantArguments) {
        // constantArguments holds the boxed salt and key, in that order, as collected by
        // bootstrapSite's asCollector.
        int salt = (Integer) constantArguments[0];
        long key = (Long) constantArguments[1];
        String value = decrypt(salt, key);
        // dropArguments keeps the (int, long) shape the site requires while ignoring both values;
        // this first call still returns the value itself.
        MethodHandle constantHandle = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(constantHandle, 0, int.class, long.class));
        return value;
    }

    // Decrypts the table entry selected by salt and key, caching both the result and the per-thread cipher.
    private static String decrypt(final int salt, final long key) {
        try {
            // The key's low bits, masked by a fixed constant, are XORed with salt and a second
            // fixed constant to pick the table slot, which indexes both encoded and decoded.
            int index = salt ^ (int) (key & (0x2a5ec3a8e8a93387L ^ 0x2a5ec3a8e8a94c78L)) ^ (-124876057 ^ -124874134);
            // A filled slot is returned directly, skipping the cipher setup.
            if (decoded[index] == null) {
                Object[] cipherArr;
                cached: {
                    try {
                        // Cipher objects are kept per thread id, three to an array: the DES/CBC
                        // cipher, the DES key factory and an IV of eight zero bytes. A thread
                        // reuses its own array on later calls.
                        final long id = Thread.currentThread().getId();
                        cipherArr = (Object[]) cipherCache19.get(id);
                        if (cipherArr != null) {
                            break cached;
                        }
                        cipherArr = new Object[3];
                        cipherArr[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherArr[1] = SecretKeyFactory.getInstance("DES");
                        cipherArr[2] = new IvParameterSpec(new byte[8]);
                        cipherCache19.put(id, cipherArr);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Splits key into eight bytes, most significant first: byte j is (key << 8j) >>>
                // 56, so key 0x0102030405060708 gives bytes 01 through 08.
                byte[] keyText = new byte[8];
                keyText[0] = (byte) (key >>> 56);
                int j = 1;
                while (j < 8) {
                    keyText[j] = (byte) (key << j * 8 >>> 56);
                    j++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Mode 2 below is Cipher.DECRYPT_MODE; the cipher is initialised again on every
                // decryption, since each call may bring a different key.
                final DESKeySpec desKeySpec = new DESKeySpec(keyText);
                SecretKey secretKey = ((SecretKeyFactory) cipherArr[1]).generateSecret(desKeySpec);
                ((Cipher) cipherArr[0]).init(2, secretKey, (IvParameterSpec) cipherArr[2]);
                // ISO-8859-1 maps each char from 0 to 255 to the one byte of the same value, so
                // the stored string reads back as the raw ciphertext.
                byte[] bytes = encoded[index].getBytes("ISO-8859-1");
                decoded[index] = decode(((Cipher) cipherArr[0]).doFinal(bytes));
            }
            return decoded[index];
        } catch (Throwable t) {
            // Any failure, such as a padding or key error, leaves unchanged through rethrow.
            throw rethrow(t);
        }
    }

    /**
     * Cache of plaintexts, indexed like encoded; a null slot means it has not been decrypted yet.
     */
    private static final String[] decoded;
    /**
     * Ciphertexts held as ISO-8859-1 strings, filled by the static block.
     */
    private static final String[] encoded;
    /**
     * Maps a thread id to its cipher triple, filled by decrypt on that thread's first miss.
     */
    private static final Map cipherCache19;

    // Turns the decrypted bytes back into chars (one, two or three bytes per char).
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length;
        // One char per byte is the most the output can need, since every char uses at least one
        // byte; count tracks how many are filled.
        final char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Bytes below 0xC0 are copied as one char, so 0x41 gives 'A'.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                // A lead byte from 0xC0 to 0xDF gives five bits, and the next byte six: C3 A9
                // gives (3 << 6) | 0x29 = 233, which is é.
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                // A lead byte of 0xE0 or above gives four bits and the next two bytes six each,
                // read only when two bytes follow: E2 82 AC gives (2 << 12) | (2 << 6) | 44 =
                // 8364, the euro sign. Without two following bytes the lead byte is dropped.
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    static {
        try {
            cipherCache19 = new HashMap<>(13);
            // The table key comes from seed XORed with a fixed pair and is split into eight bytes,
            // most significant first, the same way decrypt builds its keys.
            final long n = seed ^ (0xfa79bff04676d6beL ^ 0xfa79b305fda1ccb6L);
            Cipher ci;
            // One decrypting cipher is set up here and reused for every chunk; doFinal resets it
            // to its initialised state, so each chunk is decrypted on its own.
            final Cipher cipher = ci = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = 2;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] key = new byte[8];
            key[0] = (byte) (n >>> 56);
            int j = 1;
            while (j < 8) {
                key[j] = (byte) (n << j * 8 >>> 56);
                j++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(opmode, instance.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // Room for six strings, the size of both tables.
            final String[] array = new String[6];
            int count = 0;
            String s = "";
            int length = "".length();
            // The first chunk of a packed string has this fixed length. After each chunk, the char
            // at the next offset gives the following chunk's length, and the loop steps past that
            // char before reading.
            int chunk = 16;
            int offset = -1;
            // The packed data holds length-prefixed encrypted chunks.
            outer:
            while (true) {
                offset++;
                String part = s.substring(offset, offset + chunk);
                // pass stays -1 while the first packed string is read, so values go to the default
                // branch; once that string is used up the loop moves to the second one and sets
                // pass to 0.
                int pass = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted and decoded separately, then interned.
                    String value = decode(ci.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            array[count++] = value;
                            if ((offset += chunk) < length) {
                                chunk = s.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Reaching the end of the second packed string publishes the filled
                            // array as encoded and creates an empty decoded table of the same
                            // size.
                            encoded = array;
                            decoded = new String[6];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            array[count++] = value;
                            if ((offset += chunk) < length) {
                                chunk = s.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // Switches source: the second packed string with its own length, a
                            // first chunk of 40 and an offset reset to -1, so the increment below
                            // starts at 0.
                            s = "";
                            length = "".length();
                            chunk = 40;
                            offset = -1;
                            break;
                    }
                    offset++;
                    part = s.substring(offset, offset + chunk);
                    pass = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable t) {
            // Any failure here propagates out of class initialization.
            throw rethrow(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, in one of twelve cells
     * shared by the class: cells 0, 2 to 6 and 8 to 11 for the decryptString sites, 1 for the site
     * bootstrap handle and 7 for the constant bootstrap handle.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // The first stored result for a cell wins; later callers get that one.
        static CallSiteLinker store(int cell, Object value, LinkageError error) {
            // compareAndSet fills only an empty cell, and the read after it returns whatever won,
            // so racing threads all get the same object.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes bootstrap with the given arguments and accepts only a CallSite whose target type
         * equals arguments[2], the expected call type. Errors pass through as they are; any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object bind(MethodHandle bootstrap, Object... arguments) {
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

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, then invokes it
         * and passes the result through an identity handle for the class in arguments[2], which
         * casts to that class. Errors pass through; other throwables become a
         * BootstrapMethodError.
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
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as it is;
         * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException give
         * the matching error and any other kind gives IncompatibleClassChangeError. The new
         * error's cause is the original cause, or the exception itself when it has none.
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
         * The same unchecked rethrow as rethrow, used by the decryptString methods so the checked
         * Throwable from invokeExact needs no throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
