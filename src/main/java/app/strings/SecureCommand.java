/*
 * Implements a server command that adds to or sets a player's tally on a scoreboard entry whose
 * criterion is RegisteredScorer.trigger, and suggests completions for its first two arguments.
 * Every string it shows or compares is kept DES-encrypted. Each decryptSite method links a
 * MutableCallSite once through bootstrap; the first call runs resolve, which decrypts through
 * decodeString and rebinds the site to a constant. The static initializer must fill the encoded
 * table before any decryption runs. CallSiteCache keeps linked sites and handles in shared
 * write-once cells, and each caller passes its own id and a key derived from seed.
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecureCommand extends BaseCommand {
    // Base key from which the per-call string keys are derived
    private static final long seed = Bootstrap3.create(0xf904ff44ef24cfa8L ^ 0x8eb30e26532dff94L,
            0xd9eb64de7e7b9834L ^ 0x9b7671af2331ea19L, MethodHandles.lookup().lookupClass())
            .mix(0xb355655154c9c41eL ^ 0xb3556d24a7d097a5L);
    /**
     * Packed ciphertext, one entry per string slot, filled by the static initializer. Each char is
     * later read back as one ISO-8859-1 byte, so each char carries one byte of ciphertext.
     */
    private static final String[] encoded;
    /**
     * This class never assigns it, so it stays false and the `throw null` guards that test it
     * never fire. If it were true, each guard would throw NullPointerException.
     */
    public static boolean assertionsOff;
    /**
     * Maps a thread id to that thread's three-element array of Cipher, SecretKeyFactory and zero
     * IV; the XOR folds to an initial capacity of 13. A Cipher keeps state between init and
     * doFinal, so one per thread keeps decryptions on different threads from sharing a cipher.
     */
    private static final Map threadCache = new HashMap<>((int) ((long) 1205907926 ^ 1205907931));
    /**
     * Lazily filled plaintext cache with 13 slots, the same count as the table built in the static
     * initializer. A null slot means that string has not been decrypted yet.
     */
    private static final String[] decoded;

    // Decrypts the string table entry at the given slot once and caches the result
    private static String decodeString(final int id, final long key) {
        try {
            // The index is id XOR the low 16 bits of key (the mask folds to 0xFFFF) XOR a fixed
            // constant. Callers must pass exactly the id and key pair belonging to their slot; any
            // other pair yields a different index or one outside the table.
            int index = id ^ (int) (key & (0xe50998bfb7aaed30L ^ 0xe50998bfb7aa92cfL))
                    ^ (int) ((long) -1905030046 ^ -1905026174);
            // Only the first request for an index decrypts. Later requests return the cached
            // string, including requests from other sites that map to the same index.
            if (decoded[index] == null) {
                Object[] state;
                cached: {
                    try {
                        // The thread id is boxed to Long and used as the key, so each thread
                        // reuses the cipher objects it created on its first miss.
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[]) threadCache.get(threadId);
                        if (state != null) {
                            // Leaving the labeled block skips both the creation and the put,
                            // reusing the cached array.
                            break cached;
                        }
                        // Slot 0 holds the cipher, slot 1 the key factory and slot 2 an 8-byte
                        // zero IV, matching DES's 8-byte block size.
                        state = new Object[(int) ((long) 742279419 ^ 742279416)];
                        state[(int) ((long) 694300647 ^ 694300647)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) -1331785953 ^ -1331785954)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) 1275103918 ^ 1275103916)] = new IvParameterSpec(new byte[(int) ((long) -366965613
                                ^ -366965605)]);
                        threadCache.put(threadId, state);
                    } catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Builds the 8-byte DES key from key in big-endian order. Byte 0 is key >>> 56,
                // and each later byte p is (key << 8p) >>> 56; for example, p = 1 takes bits
                // 55..48.
                byte[] keyBytes = new byte[(int) ((long) 97173665 ^ 97173673)];
                keyBytes[(int) ((long) 1182076646 ^ 1182076646)] = (byte) (int) (key
                        >>> (int) ((long) -1059634770 ^ -1059634794));
                int position = (int) ((long) -1173620459 ^ -1173620460);
                // The bounds fold to 1 and 8, so the loop fills positions 1 through 7 after byte 0
                // is set above.
                while (position < (int) ((long) -136153087 ^ -136153079)) {
                    keyBytes[position] = (byte) (int) (key << position * (int) ((long) 2038316008 ^ 2038316000)
                            >>> (int) ((long) 443356013 ^ 443355989));
                    position++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                // Key and cipher are re-initialised on every miss because each slot is encrypted
                // under its own caller-supplied key. Mode 2 is Cipher.DECRYPT_MODE, and the IV in
                // slot 2 is shared by all slots.
                SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) 2129211835 ^ 2129211834)]).generateSecret(desKeySpec);
                ((Cipher) state[(int) ((long) 224022247 ^ 224022247)])
                        .init((int) ((long) 1591615670 ^ 1591615668), secretKey,
                        (IvParameterSpec) state[(int) ((long) 2101554191 ^ 2101554189)]);
                // ISO-8859-1 maps each char 0..255 to exactly one byte, recovering the raw
                // ciphertext. doFinal removes the PKCS5 padding before decodeUtf builds the text.
                byte[] bytes = encoded[index].getBytes("ISO-8859-1");
                decoded[index] = decodeUtf(((Cipher) state[(int) ((long) -141720171 ^ -141720171)]).doFinal(bytes));
            }
            return decoded[index];
        } catch (Throwable thrown) {
            // Any failure, such as bad padding from a wrong key, is rethrown unchanged through
            // sneakyThrow, so checked exceptions escape without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeUtf(final byte[] array) {
        // count is the number of chars written so far. Multi-byte sequences collapse to one char,
        // so the output can be shorter than the input, which is why the result is cut to count.
        int count = (int) ((long) -1357793578 ^ -1357793578);
        int length;
        char[] chars = new char[length = array.length];
        int i = (int) ((long) 320188056 ^ 320188056);
        while (i < length) {
            int value;
            // value is the byte masked with 0xFF. Anything below 0xC0 is copied straight into one
            // char, so 0x41 gives 'A', and bytes 0x80..0xBF also pass through as single chars.
            if ((value = (int) ((long) 1260512663 ^ 1260512616) & array[i]) < (int) ((long) -962147039 ^ -962146847)) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) 1567540089 ^ 1567540121)) {
                char high = (char) ((char) (value & (int) ((long) 799759958 ^ 799759945))
                        << (int) ((long) -1950686701 ^ -1950686699));
                i++;
                char combined = (char) (high | (char) (array[i] & (int) ((long) -1917508554 ^ -1917508599)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < length - (int) ((long) -965554358 ^ -965554360)) {
                // Combines four bits of the lead byte shifted left 12, six bits of the second byte
                // shifted left 6, and six bits of the third. For E2 82 AC that is 0x2000 | 0x80 |
                // 0x2C = 0x20AC.
                char high = (char) ((char) (value & (int) ((long) 1241953328 ^ 1241953343))
                        << (int) ((long) 1097308896 ^ 1097308908));
                i++;
                char middle = (char) (high | (char) (array[i] & (int) ((long) 1627358321 ^ 1627358286))
                        << (int) ((long) 1529411944 ^ 1529411950));
                i++;
                char combined = (char) (middle | (char) (array[i] & (int) ((long) -1883965223 ^ -1883965210)));
                chars[count++] = combined;
            }
            // Advances past the last byte consumed by whichever branch ran.
            i++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first count chars are kept. The buffer was sized for the case where every byte
        // is a single char.
        return new String(chars, (int) ((long) 1765868052 ^ 1765868052), count);
    }

    private static Exception asException(final Exception ex) {
        // Returns its argument unchanged, so `throw asException(ex)` rethrows the same exception
        // object with its original type.
        return ex;
    }

    // Links a string call site to the resolver below
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site gets its target before it is returned, so no caller ever invokes an unlinked
        // site.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // constantType is (Lookup, MutableCallSite, String, Object[]). asCollector gathers the
            // call's own arguments, the int id and long key, into the trailing Object[].
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            // Lookup, site and name are bound in that order to the first three parameters, leaving
            // only the collected call arguments to be supplied.
            Object[] leading = new Object[(int) ((long) -1666913978 ^ -1666913979)];
            leading[(int) ((long) -1379769140 ^ -1379769140)] = lookup;
            leading[(int) ((long) 213127060 ^ 213127061)] = site;
            leading[(int) ((long) -1620408752 ^ -1620408750)] = name;
            // explicitCastArguments adapts the Object result and boxed arguments to the site's
            // exact type, (int,long)String. The invokeExact calls in the decryptSite methods
            // depend on that exact type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -1723479509 ^ -1723479509), leading), type));
        } catch (Exception ex) {
            // Any linking failure is wrapped with the name and method type in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), ex);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    // Decodes the string on first call and then binds the call site to the constant result
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the boxed call arguments collected by bootstrap: index 0 is the Integer
        // id and index 1 the Long key.
        String value = decodeString(((Integer) arguments[(int) ((long) 1950108053 ^ 1950108053)]).intValue(),
                ((Long) arguments[(int) ((long) 780871101 ^ 780871100)]).longValue());
        // After the first decryption, the site is rebound to a constant handle that drops the int
        // and long arguments. Later invocations return the same String without calling
        // decodeString.
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) 2123868689 ^ 2123868691)];
        dropped[(int) ((long) 1708162674 ^ 1708162674)] = int.class;
        dropped[(int) ((long) -2049538238 ^ -2049538237)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1293592115 ^ 1293592115), dropped));
        // The first caller is already running the old target, so it receives the value directly.
        return value;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to an inferred type parameter lets any Throwable, checked or not, leave methods
        // that do not declare it. It never returns normally; the RuntimeException return type only
        // allows `throw sneakyThrow(t)`.
        throw (T) thrown;
    }

    private static MethodType bootstrapType() {
        // The bootstrap signature: Lookup, name and MethodType in, CallSite out.
        // CallSiteCache.link supplies its arguments in this order.
        return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringType() {
        // The shape of every string call site: an int id and a long key producing a String.
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    private static MethodType constantType() {
        // Has the same parameter types as resolve, so bootstrap can bind lookup, site and name and
        // collect the remaining arguments into the Object[].
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    @Override
    public List collect(final CommandSender sender, final String[] args, final BlockPos pos) {
        try {
            // Per-method key base. Each decryptSite call below XORs its own constant into it,
            // producing the exact key decodeString expects for that id.
            long key = seed ^ (0xec2e10e2f03085fcL ^ 0xec2e4980cdae3d0aL);
            // With one argument typed, suggests keys of world 0's registry entries whose criterion
            // is RegisteredScorer.trigger. filterSuggestions matches them against the partial
            // argument.
            if (args.length == (int) ((long) -1213237927 ^ -1213237928)) {
                GraphRegistry registry = Server.getInstance().getWorld((int) ((long) 1638946680 ^ 1638946680)).getScoreboard();
                ArrayList names = Lists.newArrayList();
                for (ProgressEntry entry : (Collection<ProgressEntry>) registry.getNodes()) {
                    matches: {
                        try {
                            // This is an identity comparison, so only entries holding that exact
                            // criterion instance qualify.
                            if (entry.getCriterion() != RegisteredScorer.trigger) {
                                break matches;
                            }
                            names.add(entry.getKey());
                        } catch (PayloadException ex) {
                            // PayloadException propagates unchanged, since asException returns its
                            // argument.
                            throw asException(ex);
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Copies the matching keys into a String array sized exactly to the list.
                return filterSuggestions(args, (String[]) names.toArray(new String[names.size()]));
            }
            List list;
            try {
                // With two arguments, suggests the strings from decryptSite0 and decryptSite1 for
                // the second argument.
                if (args.length == (int) ((long) -152397518 ^ -152397520)) {
                    String[] options = new String[(int) ((long) 298505642 ^ 298505640)];
                    options[(int) ((long) -403681066 ^ -403681066)] = decryptSite0((int) ((long) 1129170544 ^ 1129156869),
                            0x8bce6809fde7eeb8L ^ 0x9bf6601c06db5751L ^ key);
                    options[(int) ((long) 1566617193 ^ 1566617192)] = decryptSite1((int) ((long) -308933611 ^ -308925724),
                            0x3525c6887c2ce80fL ^ 0x7552a0215bb2065L ^ key);
                    list = filterSuggestions(args, options);
                    if (assertionsOff) {
                        throw null;
                    }
                    return list;
                }
            } catch (PayloadException ex) {
                throw asException(ex);
            }
            // Any other argument count returns null rather than an empty list.
            list = null;
            return list;
        } catch (Throwable thrown) {
            // Rethrows every failure unchanged, letting checked exceptions escape without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void execute(final CommandSender sender, final String[] args) throws CommandException {
        try {
            // Per-method key base for execute. Every decryptSite call here XORs its own constant
            // into it.
            long key = seed ^ (0xcd093c26e94ae39dL ^ 0xcd093b57b1270ca1L);
            ServerPlayer player;
            // The nested labeled blocks resolve player. `break resolvePlayer` leaves with the
            // sender itself when it is a ServerPlayer; otherwise control falls through to the
            // entity check.
            resolvePlayer: {
                CommandSender source;
                readSource: {
                    int length;
                    checkSender: {
                        checkLength: {
                            CommandException usageFailure;
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                length = args.length;
                                // The bound folds to 3. args[0] names the registry entry, args[1]
                                // selects add or set, and args[2] is the amount; fewer than three
                                // arguments throws the usage error below.
                                if (length >= (int) ((long) -2027628053 ^ -2027628056)) {
                                    break checkLength;
                                }
                            } catch (CommandException ex) {
                                try {
                                    throw asException(ex);
                                } catch (CommandException rethrown) {
                                    usageFailure = rethrown;
                                    throw asException(usageFailure);
                                }
                            }
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                // The EncryptedMessageVariant is caught as a CommandException and
                                // then rethrown, which requires it to be a CommandException
                                // subtype.
                                throw new EncryptedMessageVariant(decryptSite2((int) ((long) 1925416856 ^ 1925418920),
                                        0xd2f07ad770efe725L ^ 0xa462e22a4460d645L ^ key),
                                        new Object[(int) ((long) -1521936915 ^ -1521936915)]);
                            } catch (CommandException ex) {
                                usageFailure = ex;
                            }
                            throw asException(usageFailure);
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            source = sender;
                            // length is reused as a flag: 1 when the sender is itself a
                            // ServerPlayer, 0 otherwise.
                            length = source instanceof ServerPlayer ? 1 : 0;
                        } catch (CommandException ex) {
                            throw asException(ex);
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                    if (length != 0) {
                        player = (ServerPlayer) sender;
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            break resolvePlayer;
                        } catch (CommandException ex) {
                            throw asException(ex);
                        }
                    }
                    source = sender;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // A sender that is not a ServerPlayer is accepted only when getEntity returns one.
                // A null entity also fails the instanceof test and throws.
                Entity2 entity = source.getEntity();
                Entity2 candidate;
                readEntity: {
                    checkEntity: {
                        CommandException entityFailure;
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            candidate = entity;
                            if (candidate instanceof ServerPlayer) {
                                break checkEntity;
                            }
                        } catch (CommandException ex) {
                            try {
                                throw asException(ex);
                            } catch (CommandException rethrown) {
                                entityFailure = rethrown;
                                throw asException(entityFailure);
                            }
                        }
                        try {
                            if (assertionsOff) {
                                throw null;
                            }
                            // Thrown when neither the sender nor its entity is a ServerPlayer. The
                            // exception carries an empty argument array.
                            throw new CommandException(decryptSite3((int) ((long) 2035790485 ^ 2035801780),
                                    0x739efd808d70153fL ^ 0x3b629ebcfe884043L ^ key),
                                    new Object[(int) ((long) -1278091246 ^ -1278091246)]);
                        } catch (CommandException ex) {
                            entityFailure = ex;
                        }
                        throw asException(entityFailure);
                    }
                    candidate = entity;
                }
                player = (ServerPlayer) candidate;
            }
            // Uses world 0's registry, the same one collect reads.
            GraphRegistry registry = Server.getInstance().getWorld((int) ((long) -599819292 ^ -599819292)).getScoreboard();
            // A missing key gives null, which leaves the found block and reaches the final throw
            // naming args[0].
            ProgressEntry node = registry.getNode(args[(int) ((long) -1180801277 ^ -1180801277)]);
            CommandException failure;
            found: {
                ProgressEntry current;
                checkNode: {
                    try {
                        if (false) {
                            throw (CommandException) null;
                        }
                        current = node;
                        if (current == null) {
                            break found;
                        }
                    } catch (CommandException ex) {
                        throw asException(ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    current = node;
                }
                // Entries with any other criterion also skip this branch and reach the same final
                // throw. Unknown keys and non-trigger keys therefore report the same error.
                if (current.getCriterion() == RegisteredScorer.trigger) {
                    // The amount is parsed before the link, dirty and mode checks. A non-numeric
                    // amount fails here before any tally is fetched or changed.
                    int parseInt = parseInt(args[(int) ((long) -896714902 ^ -896714904)]);
                    GraphRegistry links;
                    String name;
                    ProgressEntry linkNode;
                    readLink: {
                        checkLink: {
                            CommandException linkFailure;
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                links = registry;
                                name = player.getName();
                                linkNode = node;
                                // The player must already be linked to this entry. Otherwise an
                                // error naming args[0] is thrown before getOrCreateLink runs.
                                if (links.hasLink(name, linkNode)) {
                                    break checkLink;
                                }
                            } catch (CommandException ex) {
                                try {
                                    throw asException(ex);
                                } catch (CommandException rethrown) {
                                    linkFailure = rethrown;
                                    throw asException(linkFailure);
                                }
                            }
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                String message = decryptSite4((int) ((long) -211637633 ^ -211629948),
                                        0x2fbde7d2f1614b1aL ^ 0x3186feaf961390bdL ^ key);
                                Object[] params = new Object[(int) ((long) -1624771261 ^ -1624771262)];
                                params[(int) ((long) -167744087 ^ -167744087)] = args[(int) ((long) -1839606673 ^ -1839606673)];
                                throw new CommandException(message, params);
                            } catch (CommandException ex) {
                                linkFailure = ex;
                            }
                            throw asException(linkFailure);
                        }
                        links = registry;
                        name = player.getName();
                        linkNode = node;
                    }
                    // Reached only after hasLink returned true for the same name and node.
                    Tally tally = links.getOrCreateLink(name, linkNode);
                    boolean flag;
                    readLock: {
                        checkLock: {
                            CommandException lockFailure;
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                // A tally already marked dirty is refused with an error naming
                                // args[0]. A successful run sets the flag below, so a second
                                // change to the same tally throws here unless the flag is cleared
                                // in between.
                                flag = tally.isDirty();
                                if (!flag) {
                                    break checkLock;
                                }
                            } catch (CommandException ex) {
                                try {
                                    throw asException(ex);
                                } catch (CommandException rethrown) {
                                    lockFailure = rethrown;
                                    throw asException(lockFailure);
                                }
                            }
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                String message = decryptSite5((int) ((long) 1069392756 ^ 1069413859),
                                        0x8a63dd673e87a618L ^ 0xc01f975f3098c9d0L ^ key);
                                Object[] params = new Object[(int) ((long) -2016165295 ^ -2016165296)];
                                params[(int) ((long) 1189704779 ^ 1189704779)] = args[(int) ((long) 868272970 ^ 868272970)];
                                throw new CommandException(message, params);
                            } catch (CommandException ex) {
                                lockFailure = ex;
                            }
                            throw asException(lockFailure);
                        }
                        // flag becomes true when args[1] equals the string from decryptSite6,
                        // which selects the add branch.
                        flag = decryptSite6((int) ((long) -1753340484 ^ -1753325588),
                                0x7aebb97d0e96e3bfL ^ 0x3cfe2c4971b4a0b8L ^ key)
                                .equals(args[(int) ((long) -1139947910 ^ -1139947909)]);
                    }
                    applied: {
                        checkSet: {
                            CommandException setFailure;
                            checkAdd: {
                                CommandException pending;
                                rethrowPending: {
                                    try {
                                        if (false) {
                                            throw (CommandException) null;
                                        }
                                        // When flag is false, control jumps past the add to the
                                        // comparison with decryptSite7's string.
                                        if (!flag) {
                                            break checkAdd;
                                        }
                                    } catch (CommandException ex) {
                                        try {
                                            throw asException(ex);
                                        } catch (CommandException rethrown) {
                                            pending = rethrown;
                                            break rethrowPending;
                                        }
                                    }
                                    try {
                                        if (false) {
                                            throw (CommandException) null;
                                        }
                                        if (assertionsOff) {
                                            throw null;
                                        }
                                        // Adds the parsed amount and leaves the applied block,
                                        // skipping the set path.
                                        tally.add(parseInt);
                                        break applied;
                                    } catch (CommandException ex) {
                                        pending = ex;
                                        break rethrowPending;
                                    }
                                }
                                // Reached only when a CommandException was caught above; it is
                                // rethrown unchanged.
                                try {
                                    throw asException(pending);
                                } catch (CommandException ex) {
                                    setFailure = ex;
                                    throw asException(setFailure);
                                }
                            }
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                // The second accepted value of args[1]. A match selects setCount.
                                flag = decryptSite7((int) ((long) -1869022760 ^ -1869049315),
                                        0x24da4c49b348d0dbL ^ 0x5f0159762cd50244L ^ key)
                                        .equals(args[(int) ((long) 350549869 ^ 350549868)]);
                            } catch (CommandException ex) {
                                setFailure = ex;
                                throw asException(setFailure);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                        try {
                            // args[1] matched neither string, so an error naming args[1] is thrown
                            // before the tally changes.
                            if (!flag) {
                                String message = decryptSite8((int) ((long) -760761238 ^ -760765507),
                                        0x4a91c7ca09f5e4d2L ^ 0x1ed65e9a0503ca57L ^ key);
                                Object[] params = new Object[(int) ((long) 287143505 ^ 287143504)];
                                params[(int) ((long) -13235987 ^ -13235987)] = args[(int) ((long) 243188751 ^ 243188750)];
                                throw new CommandException(message, params);
                            }
                        } catch (CommandException ex) {
                            throw asException(ex);
                        }
                        // Replaces the count. For example, amount 5 leaves a count of 3 at 5,
                        // while the add branch would have made it 8.
                        tally.setCount(parseInt);
                    }
                    feedback: {
                        CommandSender recipient;
                        notify: {
                            CommandException feedbackFailure;
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                // The int comparison folds to 1 != 0, so the tally is marked dirty
                                // after either change. That arms the dirty check above for the
                                // next call.
                                tally.setDirty((int) ((long) 1829486424 ^ 1829486425) != 0);
                                recipient = player;
                                // Feedback is logged only when the player's
                                // gameModeController.isMoving() returns true. Otherwise the
                                // feedback block is left and nothing is logged.
                                if (!((ServerPlayer) recipient).gameModeController.isMoving()) {
                                    break feedback;
                                }
                            } catch (CommandException ex) {
                                try {
                                    throw asException(ex);
                                } catch (CommandException rethrown) {
                                    feedbackFailure = rethrown;
                                    throw asException(feedbackFailure);
                                }
                            }
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                if (assertionsOff) {
                                    throw null;
                                }
                            } catch (CommandException ex) {
                                feedbackFailure = ex;
                                throw asException(feedbackFailure);
                            }
                            // The message goes to the original sender, not the resolved player.
                            // The two differ when the player was found through getEntity.
                            recipient = sender;
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                        String message = decryptSite9((int) ((long) -319135378 ^ -319134158),
                                0x89b3ef28a997c793L ^ 0xbc6dfe7889ce799cL ^ key);
                        // Three format arguments, in order: args[0], args[1] and args[2].
                        Object[] params = new Object[(int) ((long) -1688002039 ^ -1688002038)];
                        params[(int) ((long) 418665948 ^ 418665948)] = args[(int) ((long) 981703767 ^ 981703767)];
                        params[(int) ((long) 2008064676 ^ 2008064677)] = args[(int) ((long) -537644326 ^ -537644325)];
                        params[(int) ((long) -1460195120 ^ -1460195118)] = args[(int) ((long) -1793780881 ^ -1793780883)];
                        logFeedback(recipient, this, message, params);
                    }
                    try {
                        if (false) {
                            throw (CommandException) null;
                        }
                        // Normal completion after a successful change. The throw after the found
                        // block is reached only through its exits.
                        return;
                    } catch (CommandException ex) {
                        failure = ex;
                        throw asException(failure);
                    }
                }
            }
            try {
                // Shared error for a missing key and for an entry with another criterion, naming
                // args[0].
                String message = decryptSite10((int) ((long) -937212766 ^ -937228009),
                        0x91c7b19000170544L ^ 0xd1b7054ae5f9f1a5L ^ key);
                Object[] params = new Object[(int) ((long) -252718835 ^ -252718836)];
                params[(int) ((long) 1235140845 ^ 1235140845)] = args[(int) ((long) -284843634 ^ -284843634)];
                throw new CommandException(message, params);
            } catch (CommandException ex) {
                failure = ex;
            }
            throw asException(failure);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int getPermissionLevel() {
        // Folds to 0.
        return (int) ((long) -1166418122 ^ -1166418122);
    }

    @Override
    public String getName() {
        // The name comes from decryptSite11, with its key computed inline from seed because this
        // method has no local key.
        return decryptSite11((int) ((long) -1008631286 ^ -1008614908),
                0xc3d159a0c8132b0eL ^ 0x9682e9a19de09bf5L ^ (seed ^ (0x42d591843381451L ^ 0x42d60138cc632c6L)));
    }

    @Override
    public String describe(final CommandSender sender) {
        // The text ignores sender and is decrypted through decryptSite12, using the same inline
        // key scheme as getName.
        return decryptSite12((int) ((long) 1154630331 ^ 1154623822),
                0x64fbc348a68f55bfL ^ 0x425621d8e2960be8L ^ (seed ^ (0x63a4dd9a2e7c37e7L ^ 0x63a4cd3de90cd42cL)));
    }

    /**
     * Looks up a static method of this class with bootstrapType's signature and caches the handle
     * in cell 1. A lookup failure is converted to a LinkageError and cached too, so later calls
     * rethrow that error instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(1)) == null) {
            try {
                callSiteCache = CallSiteCache.store(1, MethodHandles.lookup().findStatic(SecureCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteCache = CallSiteCache.store(1, null, CallSiteCache.toError(ex));
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCache.get();
    }

    /**
     * Each decryptSite method owns one cell of CallSiteCache.cells and links its site on first
     * use. Cells 1 and 13 hold the two handles, so the sites use cells 0, 2 to 12 and 14.
     */
    private static String decryptSite0(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(0)) == null) {
            try {
                // link invokes the bootstrap handle with this lookup, a name and stringType. It
                // rejects any result that is not a CallSite whose target has exactly that type.
                callSiteCache = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                // The failure is stored, so every later call through this site throws the same
                // LinkageError.
                callSiteCache = CallSiteCache.store(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the static type (int,long)String exactly. The first call runs
            // through resolve; later calls hit the constant target.
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // Anything the target throws, checked or not, is rethrown unchanged.
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite1(final int n, final long n2) {
        CallSiteCache callSiteCache;
        // Cell 2. Two sites sharing a cell would both use whichever CallSite was stored first,
        // returning that site's string.
        if ((callSiteCache = CallSiteCache.cells.get(2)) == null) {
            try {
                callSiteCache = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite2(final int n, final long n2) {
        CallSiteCache callSiteCache;
        // Cell 3, used only for the usage error in execute.
        if ((callSiteCache = CallSiteCache.cells.get(3)) == null) {
            try {
                callSiteCache = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite3(final int n, final long n2) {
        CallSiteCache callSiteCache;
        // Cell 4, used for the error when no ServerPlayer can be resolved.
        if ((callSiteCache = CallSiteCache.cells.get(4)) == null) {
            try {
                callSiteCache = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite4(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(5)) == null) {
            try {
                callSiteCache = CallSiteCache.store(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite5(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(6)) == null) {
            try {
                callSiteCache = CallSiteCache.store(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite6(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(7)) == null) {
            try {
                callSiteCache = CallSiteCache.store(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite7(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(8)) == null) {
            try {
                callSiteCache = CallSiteCache.store(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite8(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(9)) == null) {
            try {
                callSiteCache = CallSiteCache.store(9, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite9(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(10)) == null) {
            try {
                callSiteCache = CallSiteCache.store(10, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite10(final int n, final long n2) {
        CallSiteCache callSiteCache;
        // Cell 11; each cell index appears in exactly one method.
        if ((callSiteCache = CallSiteCache.cells.get(11)) == null) {
            try {
                callSiteCache = CallSiteCache.store(11, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static String decryptSite11(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(12)) == null) {
            try {
                callSiteCache = CallSiteCache.store(12, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    private static MethodHandle constantHandle() {
        CallSiteCache callSiteCache;
        // Same caching pattern as bootstrapHandle, using cell 13 for the constantType handle that
        // bootstrap wraps.
        if ((callSiteCache = CallSiteCache.cells.get(13)) == null) {
            try {
                callSiteCache = CallSiteCache.store(13, MethodHandles.lookup().findStatic(SecureCommand.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteCache = CallSiteCache.store(13, null, CallSiteCache.toError(ex));
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(13, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCache.get();
    }

    private static String decryptSite12(final int n, final long n2) {
        CallSiteCache callSiteCache;
        if ((callSiteCache = CallSiteCache.cells.get(14)) == null) {
            try {
                // Cell 14, the last index the 15-cell array allows.
                callSiteCache = CallSiteCache.store(14, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.store(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteCache.rethrow(t);
        }
    }

    // Decrypts the packed string table into length-prefixed chunks
    static {
        try {
            // The table key is turned into a DES key the same way decodeString does it: big-endian
            // bytes, with positions 1 to 7 filled by the loop.
            long key = seed ^ (0x1e6d1beaba0606a7L ^ 0x1e6d1dc68e073c70L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Folds to 2, which is Cipher.DECRYPT_MODE.
            int cipherMode = (int) ((long) 307715029 ^ 307715031);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 384497395 ^ 384497403)];
            keyBytes[(int) ((long) 1099567968 ^ 1099567968)] = (byte) (int) (key >>> (int) ((long) -90248058 ^ -90248002));
            int position = (int) ((long) -742580613 ^ -742580614);
            while (position < (int) ((long) 1706099973 ^ 1706099981)) {
                keyBytes[position] = (byte) (int) (key << position * (int) ((long) -541838986 ^ -541838978)
                        >>> (int) ((long) 1689803333 ^ 1689803389));
                position++;
                if (SecureCommand.assertionsOff) {
                    throw null;
                }
            }
            cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -509819662 ^ -509819654)]));
            // Holds the 13 decrypted entries. Each is decoded with decodeUtf and interned, so
            // equal entries share one String instance.
            String[] values = new String[(int) ((long) 46857553 ^ 46857564)];
            int count = (int) ((long) -1693237190 ^ -1693237190);
            String data = "";
            int length = "".length();
            // The first entry's length comes from this constant. Each later entry is preceded in
            // the data by one char whose code is its length.
            int chunkLength = (int) ((long) -1679749656 ^ -1679749640);
            // Starts at -1, so the increment at the top of the loop lands on index 0.
            int offset = (int) ((long) -1665378029 ^ 1665378028);
            chunks: while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // Stage -1 runs the default branch for the first segment. When that segment is
                // exhausted, the second is loaded and stage becomes 0; exhausting stage 0
                // publishes the arrays and ends the loop.
                int stage = (int) ((long) 1318429389 ^ -1318429390);
                if (SecureCommand.assertionsOff) {
                    throw null;
                }
                do {
                    String value = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            values[count++] = value;
                            // offset now points at the next entry's length char. The increment
                            // before the next slice steps past it.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (SecureCommand.assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // encoded and decoded are assigned only here, after both segments are
                            // read. decoded gets 13 null slots.
                            encoded = values;
                            decoded = new String[(int) ((long) -1552212472 ^ -1552212475)];
                            if (SecureCommand.assertionsOff) {
                                throw null;
                            }
                            break chunks;
                        default:
                            values[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (SecureCommand.assertionsOff) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            // Switches to the second segment and resets its length, first chunk
                            // length and starting offset, as was done for the first.
                            data = "";
                            length = "".length();
                            chunkLength = (int) ((long) -41679216 ^ -41679192);
                            offset = (int) ((long) 607513576 ^ -607513577);
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = (int) ((long) -1377334657 ^ -1377334657);
                } while (!SecureCommand.assertionsOff);
                throw null;
            }
        } catch (Throwable thrown) {
            // Any decryption or encoding failure is rethrown unchanged, so class initialisation
            // fails.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Write-once cells shared by all call sites of this class. Each cell holds a linked value or
     * the LinkageError that linking produced.
     */
    private static final class CallSiteCache
    {
        /**
         * Fifteen cells, indexed 0 to 14. Cells 1 and 13 hold method handles; the others hold
         * CallSites.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet installs the new cell only while the slot is still null, and the
            // method returns whatever the slot then holds. When two threads link at once, both use
            // the first stored result.
            CallSiteCache.cells.compareAndSet(n, null, new CallSiteCache(o, linkageError));
            return CallSiteCache.cells.get(n);
        }

        Object get() {
            // A stored failure is rethrown on every access, so a site that failed to link keeps
            // failing the same way.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object link(final MethodHandle methodHandle, final Object... array) {
            try {
                // array is (lookup, name, type). The result must be a CallSite whose target type
                // equals array[2]; otherwise ClassCastException or WrongMethodTypeException is
                // thrown and wrapped as BootstrapMethodError.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unwrapped, so a LinkageError from the bootstrap keeps its
                // own type.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object linkConstant(final MethodHandle obj, final Object... array) {
            try {
                if (obj.type().parameterCount() < 2 || obj.type().parameterType(0 ^ 0x0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(obj.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError toError(final ReflectiveOperationException ex) {
            // An existing LinkageError cause is returned as is. Otherwise the exception type picks
            // the Error subclass, IncompatibleClassChangeError by default, and the original
            // exception or its cause is attached as the cause.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            Object o = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                o = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                o = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                o = new NoSuchFieldError(ex.getMessage());
            }
            ((Error)o).initCause((ex.getCause() == null) ? ex : ex.getCause());
            return (LinkageError)o;
        }

        static {
            // The size is one more than the highest index used, 14.
            cells = new AtomicReferenceArray<>(15);
        }

        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            // The same unchecked-cast throw as sneakyThrow, used by the decryptSite methods.
            throw (T) t;
        }
    }
}
