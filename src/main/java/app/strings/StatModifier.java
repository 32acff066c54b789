/*
 * A stat modifier entry whose name, weight, hit effect, item matching and index arithmetic all
 * depend on index2, which picks a row from the parallel static tables names, bases, scales and
 * offsets. String constants are kept as DES ciphertext and decrypted lazily: each decrypt method
 * links its own MutableCallSite through bootstrap, whose first invocation runs bootstrapConstant,
 * which calls decryptString51 and then rebinds the site to a constant handle returning that same
 * string. decryptString51 caches plaintexts in decoded and keeps per-thread cipher objects in
 * threadCiphers13. The static initializer must finish filling encoded and decoded before it calls
 * decryptFirst, decryptSecond and decryptThird to build names. LinkageCell memoizes handles, call
 * sites and linkage errors in six atomic slots.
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

public class StatModifier extends NamedEntry3 {
    /**
     * Suffixes appended by getDisplayName, one per index2 value; the static initializer fills
     * three entries, each decrypted through a different decrypt method.
     */
    private static final String[] names;
    /**
     * bases, scales and offsets are parallel to names and indexed by index2 in scaledIndex and
     * shiftedIndex.
     */
    private static final int[] bases;
    private static final int[] scales;
    private static final int[] offsets;
    /**
     * Chooses the row in every table and which branch of getWeight and onUse applies; it is set
     * once in the constructor with no range check, so a bad value fails with
     * ArrayIndexOutOfBoundsException only when a table is read.
     */
    public final int index2;

    /**
     * Each guard that tests this flag throws NullPointerException when it is true; while it holds
     * its default false those guards do nothing.
     */
    public static boolean assertionsDisabled;
    /**
     * Evaluated before the static block, because static initializers run in textual order; every
     * method XORs it with its own constant to form the seed folded into its decryption keys.
     */
    private static final long keySeed = Bootstrap3.create(
        0x7D18240782307723L ^ 0xBBD85DD2D037868DL,
        0xA7936D0C6F5E54E9L ^ 0x7E3F0221AFA6F1A6L,
        MethodHandles.lookup().lookupClass()
    ).scale(0x6CBB97E1949019C7L ^ 0x6CBBA62B476DCC0BL);
    /**
     * Ciphertext entries stored as ISO-8859-1 strings; decoded is the matching plaintext cache,
     * with null meaning not yet decrypted.
     */
    private static final String[] encoded;
    private static final String[] decoded;
    // Per-thread cipher, key factory and IV used to decrypt the string table
    private static final Map threadCiphers13;

    /**
     * Throws its argument unchecked: T is inferred as a RuntimeException at call sites, so checked
     * exceptions pass through undeclared, and the return type lets callers write "throw
     * rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves the handle to the bootstrap method once and caches it in slot 1; a lookup failure
     * is converted to a LinkageError and cached too, so every later call rethrows it from get().
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(StatModifier.class, "", StatModifier.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * The standard invokedynamic bootstrap signature: Lookup, name and MethodType in, CallSite
     * out; bootstrapHandle uses it in findStatic.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Builds the call site used by the decrypt methods; its first target is the bootstrapConstant
     * handle with lookup, site and name bound in front, and the caller's own index and key
     * collected into an Object[].
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector packs the call's parameterCount() trailing arguments into one Object[],
            // which fills the last parameter of bootstrapConstant.
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            // The three values go into the leading Lookup, MutableCallSite and String parameters
            // in that order, and insertArguments binds them at the front of the handle.
            Object[] arguments = new Object[(int)(-178549907L ^ -178549906L)];
            arguments[(int)(880945059L ^ 880945059L)] = lookup;
            arguments[(int)(419659326L ^ 419659327L)] = site;
            arguments[(int)(-2090860673L ^ -2090860675L)] = name;
            // explicitCastArguments adapts the Object-returning handle to the requested type, so
            // invokeExact with (int, long)String matches the site exactly.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                (int)(-268583202L ^ -268583202L), arguments), type));
        } catch (Exception e) {
            // Any failure is wrapped in a RuntimeException whose message carries the site name and
            // type.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                .append(type.toString()).toString(), e);
        }

        if (assertionsDisabled) {
            throw null;
        }

        return site;
    }

    /**
     * Same lazy, failure-remembering lookup as bootstrapHandle, but for the bootstrapConstant
     * handle in slot 4.
     */
    private static MethodHandle constantHandle() {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, MethodHandles.lookup().findStatic(StatModifier.class, "", StatModifier.constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(4, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrapConstant: Lookup, MutableCallSite, String and Object[] in, Object out,
     * in the order bootstrap binds them.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Decrypts using the Integer index and Long key from the collected arguments, then retargets
     * the site to a constant handle that ignores both, so later calls through the same site return
     * this string without decrypting; the current call also gets the value.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString51(((Integer) arguments[(int)(305840390L ^ 305840390L)]).intValue(),
            ((Long) arguments[(int)(206504652L ^ 206504653L)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);

        // The dropped types must be int then long to keep the site's (int, long) parameters,
        // otherwise setTarget rejects the new target with WrongMethodTypeException.
        Class[] dropped = new Class[(int)(-875331644L ^ -875331642L)];
        dropped[(int)(-674852797L ^ -674852797L)] = int.class;
        dropped[(int)(-1439908813L ^ -1439908814L)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int)(566030838L ^ 566030838L), dropped));
        return value;
    }

    /**
     * Returns its argument unchanged, so every catch block that rethrows through it behaves like
     * rethrowing the original PayloadException.
     */
    private static PayloadException wrap(PayloadException exception) {
        return exception;
    }

    /**
     * The slot is index XOR some low bits of key XOR a constant, so the right slot needs both the
     * matching index and key; each plaintext is then cached in decoded[slot].
     */
    private static String decryptString51(int index, long key) {
        try {
            int slot = index ^ (int)(key & (0x829DEF4D7670E6F0L ^ 0x829DEF4D7670990FL))
                ^ (int)(1284638267L ^ 1284657493L);
            // Cipher objects are not thread-safe, so each thread gets its own cipher, key factory
            // and IV, looked up by thread id and created on first use.
            if (decoded[slot] == null) {
                Object[] ciphers;
                lookup: {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) threadCiphers13.get(threadId);
                        if (ciphers != null) {
                            break lookup;
                        }
                        // Slots hold the DES/CBC cipher, the DES key factory and a zero-filled IV,
                        // in the order the code below reads them.
                        ciphers = new Object[(int)(466235431L ^ 466235428L)];
                        ciphers[(int)(1379119906L ^ 1379119906L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int)(1291978653L ^ 1291978652L)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int)(-1712300107L ^ -1712300105L)] = new IvParameterSpec(new byte[(int)(-1354965251L
                            ^ -1354965259L)]);
                        threadCiphers13.put(threadId, ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }

                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Expand the long key into the 8 DES key bytes
                byte[] keyBytes = new byte[(int)(1987881687L ^ 1987881695L)];
                // Byte 0 comes from an unsigned right shift of key; the loop fills the other
                // positions by shifting key left by a multiple of position and back right, so each
                // position takes a different slice of the key's bits.
                keyBytes[(int)(591187345L ^ 591187345L)] = (byte)(int)(key >>> (int)(1763731907L ^ 1763731963L));
                int position = (int)(-1249644060L ^ -1249644059L);
                while (position < (int)(-266707508L ^ -266707516L)) {
                    keyBytes[position] = (byte)(int)(key << position * (int)(-791882055L ^ -791882063L)
                        >>> (int)(535251739L ^ 535251747L));
                    position++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // The cipher is re-keyed on every cache miss because each string has its own key.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[(int)(-1909043328L ^ -1909043327L)]).generateSecret(spec);
                ((Cipher) ciphers[(int)(-850722823L ^ -850722823L)])
                    .init((int)(-259324221L ^ -259324223L), secretKey,
                        (IvParameterSpec) ciphers[(int)(1388123811L ^ 1388123809L)]);
                // ISO-8859-1 maps each char from 0 to 255 to one byte, so ciphertext kept in a
                // String turns back into the same bytes.
                byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
                decoded[slot] = decodeBytes(((Cipher) ciphers[(int)(654291737L ^ 654291737L)]).doFinal(bytes));
            }

            return decoded[slot];
        } catch (Throwable thrown) {
            // Any failure, including checked security or encoding exceptions, propagates
            // unchanged.
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 style bytes into a string
    private static String decodeBytes(byte[] bytes) {
        // count tracks chars written; the array is sized to the byte count because each char uses
        // at least one byte, and only count chars are kept at the end.
        int count = (int)(2052823934L ^ 2052823934L);
        int length;
        char[] chars = new char[length = bytes.length];
        int position = (int)(-1334765803L ^ -1334765803L);

        while (position < length) {
            int current;
            // The lead byte is masked to an unsigned value; below the first threshold it is one
            // char on its own, below the second it starts a two-byte sequence, and otherwise a
            // three-byte one.
            if ((current = (int)(881603079L ^ 881603320L) & bytes[position]) < (int)(1724472649L ^ 1724472713L)) {
                chars[count++] = (char) current;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (current < (int)(-860978444L ^ -860978668L)) {
                char high = (char)((char)(current & (int)(342044965L ^ 342044986L))
                    << (int)(764660172L ^ 764660170L));
                position++;
                // The continuation byte's low bits are ORed under the lead byte's shifted bits to
                // form one char.
                char combined = (char)(high | (char)(bytes[position] & (int)(-171098811L ^ -171098758L)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (position < length - (int)(-253800022L ^ -253800024L)) {
                char high = (char)((char)(current & (int)(-1023953154L ^ -1023953167L))
                    << (int)(-242517726L ^ -242517714L));
                position++;
                char middle = (char)(high | (char)(bytes[position] & (int)(-1173680885L ^ -1173680844L))
                    << (int)(-1913810476L ^ -1913810478L));
                position++;
                char combined = (char)(middle | (char)(bytes[position] & (int)(-2075433206L ^ -2075433163L)));
                chars[count++] = combined;
            }

            // This shared increment steps past the last byte consumed by whichever branch ran.
            position++;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Multi-byte sequences make count smaller than bytes.length, so the string is shorter than
        // the input.
        return new String(chars, (int)(-1245196408L ^ -1245196408L), count);
    }

    /**
     * Links a call site in slot 0 on first use, then invokes it; because the site is rebound to a
     * constant after its first call, this method returns that first string again for any later
     * index and key.
     */
    private static String decryptFirst(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(
                    0,
                    LinkageCell.site(StatModifier.bootstrapHandle(), MethodHandles.lookup(), "", StatModifier.decryptType()),
                    null
                );
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the (String) cast and the int and long argument types to match the
            // site type exactly; pass rethrows any failure unchanged.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as decryptFirst, but with its own site in slot 2; the static initializer calls it for
     * the second name.
     */
    private static String decryptSecond(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(
                    2,
                    LinkageCell.site(StatModifier.bootstrapHandle(), MethodHandles.lookup(), "", StatModifier.decryptType()),
                    null
                );
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as decryptFirst with its own site in slot 3, used for the third name.
     */
    private static String decryptThird(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(
                    3,
                    LinkageCell.site(StatModifier.bootstrapHandle(), MethodHandles.lookup(), "", StatModifier.decryptType()),
                    null
                );
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as decryptFirst with its own site in slot 5, used by getDisplayName.
     */
    private static String decryptFourth(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(
                    5,
                    LinkageCell.site(StatModifier.bootstrapHandle(), MethodHandles.lookup(), "", StatModifier.decryptType()),
                    null
                );
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * The (int, long)String type every decrypt site must have; LinkageCell.site checks the
     * bootstrap result against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    @Override
    public String getDisplayName() {
        // A prefix decrypted through decryptFourth with a key mixed from keySeed, followed by
        // names[index2]; the prefix is decrypted only on the first call because the site is then
        // rebound.
        long seed = keySeed ^ (0xB47D69BEBF228996L ^ 0xB47D19ED5BD27169L);
        return decryptFourth((int)(-654483079L ^ -654501140L), 0x25A4DF32620A3F1L ^ 0x48B13DE22DEBDC39L ^ seed)
            + names[this.index2];
    }

    @Override
    public int getPriority() {
        // The same constant is returned whatever index2 is.
        return (int)(1388389680L ^ 1388389685L);
    }

    @Override
    public float getWeight(int level, MobType tier) {
        // Three cases: index2 0 gives level * 1.25 for any tier, level 4 giving 5.0; a second
        // index with UNDEAD and a third with ARTHROPOD each give level * 2.5, level 3 giving 7.5;
        // anything else gives 0. The catch blocks only rethrow.
        long seed = keySeed ^ (0x1995CB263CF51A68L ^ 0x199589FC19472E51L);
        int type;
        float weight;
        typeChecked: {
            notFirst: {
                PayloadException caught;
                try {
                    type = this.index2;
                    // Any nonzero index leaves this block and falls through to the tier checks
                    // below.
                    if (type != 0) {
                        break notFirst;
                    }
                } catch (PayloadException e) {
                    try {
                        throw wrap(e);
                    } catch (PayloadException rethrown) {
                        caught = rethrown;
                        throw wrap(caught);
                    }
                }

                try {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    weight = level * 1.25F;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return weight;
                } catch (PayloadException e) {
                    caught = e;
                }

                throw wrap(caught);
            }

            type = this.index2;
        }

        int expected;
        finalCheck: {
            notSecond: {
                PayloadException caught;
                PayloadException rethrown;
                failed: {
                    try {
                        expected = (int)(612740454L ^ 612740455L);
                        // The second case needs both this index match and an UNDEAD tier; a match
                        // with any other tier also leaves notSecond.
                        if (type != expected) {
                            break notSecond;
                        }
                    } catch (PayloadException e) {
                        try {
                            throw wrap(e);
                        } catch (PayloadException inner) {
                            caught = inner;
                            break failed;
                        }
                    }

                    try {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (tier != MobType.UNDEAD) {
                            break notSecond;
                        }
                    } catch (PayloadException e) {
                        caught = e;
                        break failed;
                    }

                    try {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        weight = level * 2.5F;
                        if (assertionsDisabled) {
                            throw null;
                        }
                        return weight;
                    } catch (PayloadException e) {
                        rethrown = e;
                        throw wrap(rethrown);
                    }
                }

                try {
                    throw wrap(caught);
                } catch (PayloadException e) {
                    rethrown = e;
                }

                throw wrap(rethrown);
            }

            type = this.index2;
            // expected is reset here, so the final test compares index2 with a different constant
            // than the UNDEAD case did.
            expected = (int)(1081498206L ^ 1081498204L);
        }

        try {
            try {
                // Any index or tier mismatch yields 0.0F rather than an exception.
                if (type != expected || tier != MobType.ARTHROPOD) {
                    weight = 0.0F;
                    return weight;
                }
            } catch (PayloadException e) {
                throw wrap(e);
            }

            if (assertionsDisabled) {
                throw null;
            }
            weight = level * 2.5F;
            if (assertionsDisabled) {
                throw null;
            }
            return weight;
        } catch (PayloadException e) {
            throw wrap(e);
        }
    }

    @Override
    public void onUse(LivingEntity user, Entity2 target, int level) {
        long seed = keySeed ^ (0x8E2CE9E945BD788BL ^ 0x8E2CC3D034DC4DDDL);
        // When this flag is nonzero the LivingEntity check is skipped, so a target of another type
        // reaches the cast below and throws ClassCastException.
        int flag = Flags.readFlagW();
        Entity2 entity;
        check: {
            PayloadException caught;
            try {
                entity = target;
                if (flag != 0) {
                    break check;
                }
                if (!(entity instanceof LivingEntity)) {
                    return;
                }
            } catch (PayloadException e) {
                try {
                    throw wrap(e);
                } catch (PayloadException rethrown) {
                    caught = rethrown;
                    throw wrap(caught);
                }
            }

            try {
                if (assertionsDisabled) {
                    throw null;
                }
            } catch (PayloadException e) {
                caught = e;
                throw wrap(caught);
            }

            entity = target;
            if (assertionsDisabled) {
                throw null;
            }
        }

        LivingEntity living = (LivingEntity) entity;
        try {
            // The effect applies only for the index that getWeight pairs with ARTHROPOD, and only
            // to an ARTHROPOD target.
            if (this.index2 != (int)(-1289977040L ^ -1289977038L) || living.getMobType() != MobType.ARTHROPOD) {
                return;
            }
        } catch (PayloadException e) {
            throw wrap(e);
        }

        if (assertionsDisabled) {
            throw null;
        }

        // A fixed base plus a random amount below a bound proportional to level; a level of 0
        // makes the bound 0, and nextInt then throws IllegalArgumentException.
        int duration = (int)(-153376966L ^ -153376978L)
            + user.getRandom().nextInt((int)(1591571948L ^ 1591571942L) * level);
        // The effect uses ItemKind.hitEffect's type id, the computed duration and a fixed third
        // argument.
        living.addEffect(new ListItem(ItemKind.hitEffect.typeId, duration, (int)(-1385076194L ^ -1385076195L)));
    }

    @Override
    public boolean matches(ItemStack stack) {
        long seed = keySeed ^ (0x2530C3448ACF44D6L ^ 0x2530A111EADED45DL);
        int result;
        try {
            // SpeedFactorBlock items always match, because the two XOR operands differ and so give
            // a nonzero result; every other item is left to the superclass.
            if (stack.getItem() instanceof SpeedFactorBlock) {
                result = (int)(-2146292527L ^ -2146292528L);
                if (assertionsDisabled) {
                    throw null;
                }
                return result != 0;
            }
        } catch (PayloadException e) {
            throw wrap(e);
        }

        result = super.matches(stack) ? 1 : 0;
        return result != 0;
    }

    @Override
    public int scaledIndex(int level) {
        // Linear in level: each extra level adds scales[index2], and the result is bases[index2]
        // at the level the subtracted constant names; large levels wrap as int arithmetic.
        return bases[index2] + (level - (int)(-776953903L ^ -776953904L)) * scales[index2];
    }

    @Override
    public int shiftedIndex(int level) {
        // Always exactly offsets[index2] above scaledIndex for the same level.
        return scaledIndex(level) + offsets[index2];
    }

    @Override
    public boolean isDifferentFrom(NamedEntry3 other) {
        long seed = keySeed ^ (0x7D96EBEA34FC92B7L ^ 0x7D969A2B9F6ACBEFL);
        int result;
        try {
            // Any other entry type counts as different, since the operands here differ and give a
            // nonzero result.
            if (!(other instanceof StatModifier)) {
                result = (int)(-1705004551L ^ -1705004552L);
                if (assertionsDisabled) {
                    throw null;
                }
                return result != 0;
            }
        } catch (PayloadException e) {
            throw wrap(e);
        }

        // Identical operands give zero, so any StatModifier, whatever its index2, is reported as
        // not different.
        result = (int)(-2109586965L ^ -2109586965L);
        return result != 0;
    }

    public StatModifier(int level, ResourceIdentifier key, int value, int index) {
        // Every instance goes in Category3.GENERAL; index2 is stored unchecked.
        super(level, key, value, Category3.GENERAL);
        index2 = index;
    }

    static {
        // Builds one cipher keyed from this block's seed and reads the packed data as chunks: the
        // first chunk has a fixed length, and each later chunk is preceded by one char giving its
        // length. Any failure surfaces as an ExceptionInInitializerError.
        try {
            long seed = keySeed ^ (0x899AEC022B2EC0EFL ^ 0x899ABDBB22F51E27L);
            threadCiphers13 = new HashMap<>((int)(-302446542L ^ -302446529L));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)(-167167615L ^ -167167613L);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int)(274507387L ^ 274507379L)];
            // Same key expansion as in decryptString51, but taken from the seed.
            keyBytes[(int)(1116642889L ^ 1116642889L)] = (byte)(int)(seed >>> (int)(1261427247L ^ 1261427223L));
            int position = (int)(-1351210124L ^ -1351210123L);
            while (position < (int)(956032251L ^ 956032243L)) {
                keyBytes[position] = (byte)(int)(seed << position * (int)(607168202L ^ 607168194L)
                    >>> (int)(-416162988L ^ -416162964L));
                position++;
                if (assertionsDisabled) {
                    throw null;
                }
            }

            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[(int)(-101398876L ^ -101398868L)]));

            // Split the packed data into length-prefixed chunks and decrypt each one
            String[] values = new String[(int)(-948865292L ^ -948865296L)];
            int count = (int)(-644210946L ^ -644210946L);
            String data = "";
            int length = ""
                .length();
            int chunkLength = (int)(-272340752L ^ -272340768L);
            int offset = (int)(1133261278L ^ -1133261279L);
            outer:
            while (true) {
                offset++;
                // offset starts just before the first chunk, and the increment above moves it onto
                // the chunk.
                String chunk = data.substring(offset, offset + chunkLength);
                int stage = (int)(1884740357L ^ -1884740358L);
                if (assertionsDisabled) {
                    throw null;
                }

                do {
                    // Each chunk is decrypted in one doFinal call, decoded and interned.
                    String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0: {
                            values[count++] = value;
                            // After storing a value the offset moves past the chunk; if data
                            // remains, the char there is the next chunk's length, and the offset++
                            // below steps over it.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }

                            // encoded and decoded must be assigned before the decrypt calls below,
                            // which read them through decryptString51.
                            encoded = values;
                            decoded = new String[(int)(1870414405L ^ 1870414401L)];
                            if (assertionsDisabled) {
                                throw null;
                            }

                            // Each name uses a different decrypt method and key, since each
                            // method's site keeps only the first string it returns.
                            String[] nameValues = new String[(int)(749180592L ^ 749180595L)];
                            nameValues[(int)(-1464150298L ^ -1464150298L)] = decryptFirst((int)(1631845645L
                                ^ 1631831261L), 0xC547FAE5B25BB04FL ^ 0xAE778F40DB442BF4L ^ seed);
                            nameValues[(int)(1580881723L ^ 1580881722L)] = decryptSecond((int)(-524267924L
                                ^ -524283809L), 0x5E60F6261AAF56DFL ^ 0x5E57BAA214D2AA85L ^ seed);
                            nameValues[(int)(316714873L ^ 316714875L)] = decryptThird((int)(-817721948L ^ -817705869L),
                                0xCCE7027767782104L ^ 0x9C665A9BEA0E42BBL ^ seed);
                            names = nameValues;

                            // The numeric tables are plain constants, with one entry per name.
                            int[] baseValues = new int[(int)(-1755855791L ^ -1755855790L)];
                            baseValues[(int)(441961605L ^ 441961605L)] = (int)(-245235834L ^ -245235833L);
                            baseValues[(int)(-1704915537L ^ -1704915538L)] = (int)(2097928834L ^ 2097928839L);
                            baseValues[(int)(-1882629153L ^ -1882629155L)] = (int)(477349480L ^ 477349485L);
                            bases = baseValues;

                            int[] scaleValues = new int[(int)(829714172L ^ 829714175L)];
                            scaleValues[(int)(-12955019L ^ -12955019L)] = (int)(1757272089L ^ 1757272082L);
                            scaleValues[(int)(-1962134411L ^ -1962134412L)] = (int)(64936880L ^ 64936888L);
                            scaleValues[(int)(-1851683097L ^ -1851683099L)] = (int)(31958566L ^ 31958574L);
                            scales = scaleValues;

                            int[] offsetValues = new int[(int)(1771793970L ^ 1771793969L)];
                            offsetValues[(int)(1669998886L ^ 1669998886L)] = (int)(471255770L ^ 471255758L);
                            offsetValues[(int)(-1452747609L ^ -1452747610L)] = (int)(1920303973L ^ 1920303985L);
                            offsetValues[(int)(-1120313601L ^ -1120313603L)] = (int)(-547945295L ^ -547945307L);
                            offsets = offsetValues;
                            // Leaving outer ends initialization once the last chunk is stored.
                            break outer;
                        }
                        default:
                            // The first data string's chunks come through here, and continue outer
                            // re-enters the loop, whose offset++ skips the length char.
                            values[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }

                            // When the first string runs out, the loop switches to the second
                            // string and resets length, chunk length and offset; stage 0 then
                            // routes its chunks through the finishing branch.
                            data = "";
                            length = ""
                                .length();
                            chunkLength = (int)(-1629765397L ^ -1629765381L);
                            offset = (int)(-302625796L ^ 302625795L);
                            break;
                    }

                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = (int)(1700285218L ^ 1700285218L);
                } while (!assertionsDisabled);

                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Six slots: 0, 2, 3 and 5 hold the decrypt call sites, 1 holds the bootstrap handle and 4
     * holds the constant handle; each cell holds either a value or the LinkageError to rethrow.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so threads racing on first use all get
            // the same cell and a losing thread's result is dropped.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A stored error is thrown on every call, so a failed link fails the same way each
                // time.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are the lookup, name and MethodType; the result must be a CallSite
                // whose target type equals that MethodType in arguments[2].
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
                // The bootstrap must take at least two parameters with a Lookup first; its result
                // passes through an identity handle for the class in arguments[2], which casts it
                // to that type.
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
            // A LinkageError cause is reused; otherwise each reflective exception maps to the
            // matching error type, with IncompatibleClassChangeError for the rest, and the cause
            // is set to the underlying cause or the exception itself.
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
            // Same unchecked rethrow as rethrow, used after invokeExact failures.
            throw (T) thrown;
        }
    }
}
