/*
 * Implements a server command that takes one argument, turns it into a Difficulty by matching it
 * case-insensitively against per-level words or by parsing it as a bounded number, passes that to
 * Server.getInstance().onResult and logs feedback to the sender. Every literal the command shows
 * or compares is held as DES/CBC ciphertext and resolved lazily: a stringSiteN method links a
 * MutableCallSite once through bootstrap, and the first call runs linkString, which decrypts the
 * entry with decryptString and rebinds the site to a constant. Each key passed along is baseKey
 * XOR a per-method mask, and baseKey is declared before the static block, so it is set before the
 * table is unpacked. CallSiteLinkage keeps each linked site or handle, or the LinkageError from
 * linking it, in one shared atomic array.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Command whose name, usage text, completion options and level words all come from the string
 * sites below rather than from plain literals.
 */
public class CommandHandler3 extends BaseCommand {

    /**
     * Never assigned in this class, so it keeps its default false and every if
     * (assertionsDisabled) throw null guard falls through; if something set it true, those guards
     * would throw NullPointerException at the first one reached.
     */
    public static boolean assertionsDisabled;

    /**
     * Computed once at class initialisation from Bootstrap3, with this class passed in; every
     * method XORs it with its own mask to form the long key it hands to the string sites and to
     * the static table decryption.
     */
    private static final long baseKey = Bootstrap3.create(0x7e9b3ff845d77f62L ^ 0x19fdbb68fbac311fL,
            0x2d3e82fbb1a17769L ^ 0x7b7c39c92d210705L, MethodHandles.lookup().lookupClass())
            .scale(0x91e2d985178bb8daL ^ 0x91e25bb5411dbf0bL);

    /**
     * Filled by the static block in table order; each entry is itself ciphertext that
     * decryptString decrypts a second time with a site-specific key, after turning its chars back
     * into bytes one per char.
     */
    private static final String[] encryptedStrings;

    /**
     * Lazy cache with one slot per table id: a null slot means that id has not been decrypted yet,
     * and decryptString fills it on first request.
     */
    private static final String[] decryptedStrings;

    /**
     * Per-thread cipher, key factory and IV, keyed by thread id.
     */
    private static final Map cacheMap = new HashMap<>((int) ((long) -681795162 ^ -681795157));

    // Decrypts the string table once at class load.
    static {
        try {
            // Key for unpacking the whole table, distinct from the per-site keys because it uses
            // its own mask.
            long key = baseKey ^ (0x54338be3180cc00eL ^ 0x5433cdf6117af0f3L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 12760690 ^ 12760688);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

            // The key bytes are sliced out of the long: slot zero takes its top bits through an
            // unsigned right shift, and the cast to byte keeps only the low eight bits of each
            // shifted value.
            byte[] keyb = new byte[(int) ((long) -2032132271 ^ -2032132263)];
            keyb[(int) ((long) 1736498643 ^ 1736498643)] = (byte) (int) (key >>> (int) ((long) 735811788 ^ 735811828));
            int i = (int) ((long) -585802416 ^ -585802415);
            while (i < (int) ((long) -431448410 ^ -431448402)) {
                // Shifting left by a multiple of i first discards the higher bits already used,
                // and the unsigned right shift then brings the next slice down, so each slot gets
                // a different byte-wide part of key.
                keyb[i] = (byte) (int) (key << i * (int) ((long) -1536094534 ^ -1536094542)
                        >>> (int) ((long) -1219952630 ^ -1219952590));
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }

            // DESKeySpec reads the first eight bytes of keyb as the DES key; the IV array is
            // freshly allocated and thus zero-filled, so the output depends only on the key
            // derived above.
            cipher.init(mode, skf.generateSecret(new DESKeySpec(keyb)),
                    new IvParameterSpec(new byte[(int) ((long) 1400087865 ^ 1400087857)]));

            // Receives one decrypted entry per record, indexed in the order the records appear.
            String[] list = new String[(int) ((long) 1259062814 ^ 1259062802)];
            int index = (int) ((long) 1827138551 ^ 1827138551);
            // a is the packed data of the current segment and j its length; the loop below reads
            // records out of it until pos reaches j.
            String a = "";
            int j = ""
                    .length();
            // chunk is the length of the next record; every record after the first is preceded by
            // one char whose value is that record's length.
            int chunk = (int) ((long) 1559876013 ^ 1559876029);
            int pos = (int) ((long) 1981522944 ^ -1981522945);

            // Each pass of this loop decrypts one record; continue outer starts the next record of
            // the same segment, and break outer ends unpacking once the final segment is
            // exhausted.
            outer: while (true) {
                // Steps pos past the length char just read (or onto the first record at the
                // start), so the substring below covers only the record body.
                pos++;
                String cl_num = a.substring(pos, pos + chunk);
                // The stage picks the switch branch: any non-zero stage handles the first segment
                // and, at its end, loads the second; stage zero handles the second segment and
                // publishes the table at its end.
                int stage = (int) ((long) 622767791 ^ -622767792);
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each record char becomes one byte via ISO-8859-1, the bytes are decrypted,
                    // and decodeBytes turns the plaintext back into a String that is then
                    // interned.
                    String decoded = decodeBytes(cipher.doFinal(cl_num.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            list[index++] = decoded;
                            // If data remains, the char at pos is the next record's length;
                            // breaking out of the switch leads to the pos++ and substring below,
                            // staying in stage zero.
                            if ((pos += chunk) < j) {
                                chunk = a.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Publishing happens only after every record is decrypted, so both
                            // static final arrays are assigned exactly once, on this path.
                            encryptedStrings = list;
                            // The lazy cache starts all null and is filled per id by
                            // decryptString.
                            decryptedStrings = new String[(int) ((long) 556338153 ^ 556338149)];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            list[index++] = decoded;
                            // Same length-prefix step as in case zero, but continue outer
                            // re-enters the top of the loop and resets the stage, so the rest of
                            // the first segment stays in this branch.
                            if ((pos += chunk) < j) {
                                chunk = a.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // First segment exhausted: swap in the second segment and its starting
                            // length and position, then fall through to the code after the switch,
                            // which reads its first record.
                            a = "";
                            j = ""
                                    .length();
                            chunk = (int) ((long) -1009768390 ^ -1009768446);
                            pos = (int) ((long) 726562253 ^ -726562254);
                            break;
                    }
                    // Skips the length char (or moves onto the first record), reads the next
                    // record body, and sets stage to zero so the next decryption takes case 0.
                    pos++;
                    cl_num = a.substring(pos, pos + chunk);
                    stage = (int) ((long) -1357000627 ^ -1357000627);
                } while (!assertionsDisabled);
                // Reached only when assertionsDisabled is true, because every switch path
                // otherwise loops or leaves via break outer.
                throw null;
            }
        } catch (Throwable e) {
            // Any failure, including checked exceptions from the cipher calls, escapes unchanged
            // through rethrow and fails class initialisation.
            throw rethrow(e);
        }
    }

    @Override
    public String describe(CommandSender sender) {

        // The id and the long built from two masks, baseKey and a method mask are fixed for this
        // call, so the site returns the same decrypted usage text each time.
        return stringSite0((int) ((long) -341469249 ^ -341455986),
                0xdb1422c624cda87dL ^ 0x8a0263844a1efe9bL ^ (baseKey ^ (0x7a02775a82827655L ^ 0x7a024c23248ad8beL)));
    }

    // Bootstrap for the string sites: each site is bound to its decrypted constant on first use.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site starts without a usable target; setTarget below points it at linkString with
        // the leading arguments bound, and linkString later swaps in a constant.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's own arguments, the int id and long key, into the
            // trailing Object[] parameter that linkString expects.
            MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
            // These three values become linkString's leading lookup, site and name parameters
            // through insertArguments at position zero.
            Object[] args = new Object[(int) ((long) 1376745157 ^ 1376745158)];
            args[(int) ((long) 933845945 ^ 933845945)] = lookup;
            args[(int) ((long) -604438941 ^ -604438942)] = site;
            args[(int) ((long) 1512834771 ^ 1512834769)] = name;
            // explicitCastArguments converts the Object return to String and adapts the parameters
            // so the target matches the requested type exactly, which invokeExact in the string
            // sites requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 1474267168 ^ 1474267168), args), type));
        } catch (Exception e) {
            // A failure while building the handle is wrapped with the site name and type in the
            // message so the failing link can be identified.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    @Override
    public int getPermissionLevel() {

        // Fixed permission level for this command; no sender or state is consulted.
        return (int) ((long) 1485892144 ^ 1485892146);
    }

    /**
     * Returns the plaintext for one table entry, decrypting it on first use and serving the cached
     * string afterwards.
     */
    private static String decryptString(int id, long key) {
        try {
            // The slot is the id XORed with the low bits of key and a constant, so the same id
            // with a different key selects a different slot; the pair must land inside the table
            // or the array access throws ArrayIndexOutOfBoundsException.
            int theId = id ^ (int) (key & (0x1a5e832c1b3de49cL ^ 0x1a5e832c1b3d9b63L))
                    ^ (int) ((long) -1099288744 ^ -1099298876);

            // Only the first request for a slot decrypts; later requests skip the cipher setup and
            // return the cached string.
            if (decryptedStrings[theId] == null) {

                Object[] crypto;

                cached: {
                    try {
                        // Cipher objects hold state between init and doFinal and are not meant to
                        // be shared between threads, so each thread gets its own set, keyed by its
                        // thread id.
                        Long threadId = Thread.currentThread().getId();
                        crypto = (Object[]) cacheMap.get(threadId);
                        if (crypto != null) {
                            break cached;
                        }
                        // Holds, in the slots read back below, the Cipher, the DES
                        // SecretKeyFactory and a zero-filled IV, created once per thread.
                        crypto = new Object[(int) ((long) -916818052 ^ -916818049)];
                        crypto[(int) ((long) -2019668138 ^ -2019668138)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        crypto[(int) ((long) 1134941377 ^ 1134941376)] = SecretKeyFactory.getInstance("DES");
                        crypto[(int) ((long) 667753735 ^ 667753733)] = new IvParameterSpec(new byte[(int) ((long) -910990093
                                ^ -910990085)]);
                        cacheMap.put(threadId, crypto);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Same byte slicing of key as in the static block, but with the per-call key, so
                // each entry decrypts with the key its caller supplied.
                byte[] keyb = new byte[(int) ((long) -139315338 ^ -139315330)];
                keyb[(int) ((long) 1584736038 ^ 1584736038)] = (byte) (int) (key
                        >>> (int) ((long) -1763099087 ^ -1763099127));
                int i = (int) ((long) -216869199 ^ -216869200);
                while (i < (int) ((long) -830622111 ^ -830622103)) {
                    keyb[i] = (byte) (int) (key << i * (int) ((long) 1076790911 ^ 1076790903)
                            >>> (int) ((long) 449822419 ^ 449822443));
                    i++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyb);
                // The cached cipher is re-initialised on every miss because consecutive requests
                // can carry different keys.
                SecretKey k = ((SecretKeyFactory) crypto[(int) ((long) -217851572 ^ -217851571)]).generateSecret(spec);
                ((Cipher) crypto[(int) ((long) 438545973 ^ 438545973)])
                        .init((int) ((long) -771081172 ^ -771081170), k,
                        (IvParameterSpec) crypto[(int) ((long) 138566791 ^ 138566789)]);

                // Reverses the char-per-byte packing from the static block before the second
                // decryption.
                byte[] e = encryptedStrings[theId].getBytes("ISO-8859-1");

                decryptedStrings[theId] = decodeBytes(((Cipher) crypto[(int) ((long) -758817412 ^ -758817412)]).doFinal(e));
            }
            return decryptedStrings[theId];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Runs on the first call through a string site: decrypts the entry for the id and key in args,
     * then makes the site return that string from now on.
     */
    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString(((Integer) args[(int) ((long) 587891875 ^ 587891875)]).intValue(),
                ((Long) args[(int) ((long) -240828989 ^ -240828990)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[(int) ((long) -949563339 ^ -949563337)];
        types[(int) ((long) -1463466534 ^ -1463466534)] = int.class;
        types[(int) ((long) -127990169 ^ -127990170)] = long.class;
        // dropArguments makes the constant accept and ignore the int and long, so the new target
        // still has the site's type and later calls skip decryptString, returning this value
        // whatever arguments they pass.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -556496148 ^ -556496148), types));
        // This first call gets the same value the constant will return.
        return value;
    }

    /**
     * Offers completions only for one particular argument count, filling options from four string
     * sites; any other count returns null.
     */
    @Override
    public List collect(CommandSender sender, String[] sargs, BlockPos targetPos) {
        try {
            // Mask for this method; each option site below XORs it with its own pair of masks.
            long key = baseKey ^ (0x1c8a0e386191c0c3L ^ 0x1c8a7c843d773515L);
            List list;
            try {
                if (sargs.length == (int) ((long) 196465923 ^ 196465922)) {
                    String[] options = new String[(int) ((long) 738554109 ^ 738554105)];
                    options[(int) ((long) -451419367 ^ -451419367)] = stringSite1((int) ((long) 1671099078 ^ 1671095927),
                            0x7edba7fe61f32180L ^ 0xb325cb6973ce4d3L ^ key);
                    options[(int) ((long) -1999846502 ^ -1999846501)] = stringSite2((int) ((long) -1791784639 ^ -1791785505),
                            0xa66e92bdfb748cb3L ^ 0xa178d74f25d051ccL ^ key);
                    options[(int) ((long) -883256017 ^ -883256019)] = stringSite3((int) ((long) 306579676 ^ 306595772),
                            0xe1baaf45dedd65daL ^ 0xa87787f2532afb51L ^ key);
                    options[(int) ((long) -1173676396 ^ -1173676393)] = stringSite4((int) ((long) 175789682 ^ 175797082),
                            0xdabf578efbd5eec8L ^ 0xff0ddf20c4e19a00L ^ key);
                    // The options and the typed arguments go to filterSuggestions, and its list is
                    // returned as is.
                    list = filterSuggestions(sargs, options);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return list;
                }
            } catch (CompletionFailure e) {
                // passException hands back the same CompletionFailure, so it is rethrown
                // unchanged.
                throw passException(e);
            }
            list = null;
            return list;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Maps the argument to a Difficulty by testing it against two comparisons per level from
     * peaceful to hard and, if none matches, reading it as a numeric id.
     */
    protected Difficulty parseAccess(String path) throws CommandException {
        try {
            // Mask for this method; each level-word site below XORs it with its own masks.
            long key = baseKey ^ (0xdbe6a0538868ca0bL ^ 0xdbe6cb229f10fb03L);
            Difficulty difficulty;
            // Breaking a labelled block jumps to the return just after it, so break peaceful
            // returns PEACEFUL, break easy EASY, break normal NORMAL and break hard HARD.
            peaceful: {
                // i carries the last comparison as 1 or 0 into the next test block; after the
                // final block it holds the parsed number instead.
                int i;
                testPeaceful: {
                    try {
                        // The never-taken throw gives this try a CommandException it can throw,
                        // which the language requires before the catch below may name that checked
                        // type; the same pattern repeats in every try here.
                        if (false) {
                            throw (CommandException) null;
                        }
                        // A case-insensitive match on the peaceful word exits the peaceful block
                        // straight away.
                        i = path.equalsIgnoreCase(stringSite5((int) ((long) -1402542650 ^ -1402552040),
                                0x40ff823751cea84aL ^ 0x469a76f021199aeL ^ key)) ? 1 : 0;
                        if (i != 0) {
                            break peaceful;
                        }
                    } catch (CommandException e) {
                        throw passException(e);
                    }
                    try {
                        if (false) {
                            throw (CommandException) null;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        i = path.equalsIgnoreCase("") ? 1 : 0;
                    } catch (CommandException e) {
                        throw passException(e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                testPeacefulAlt: {
                    try {
                        if (false) {
                            throw (CommandException) null;
                        }
                        // The second peaceful comparison is checked here; if it also failed, i is
                        // overwritten with the easy-word comparison, tested at the top of the easy
                        // block.
                        if (i != 0) {
                            break peaceful;
                        }
                    } catch (CommandException e) {
                        throw passException(e);
                    }
                    try {
                        if (false) {
                            throw (CommandException) null;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // Its result is what testEasy checks first, so a match here returns EASY.
                        i = path.equalsIgnoreCase(stringSite6((int) ((long) -471811703 ^ -471815062),
                                0x9e060d5a113c4d7dL ^ 0x8b225615e34ecda5L ^ key)) ? 1 : 0;
                    } catch (CommandException e) {
                        throw passException(e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                easy: {
                    testEasy: {
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (i != 0) {
                                break easy;
                            }
                        } catch (CommandException e) {
                            throw passException(e);
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                            i = path.equalsIgnoreCase("") ? 1 : 0;
                        } catch (CommandException e) {
                            throw passException(e);
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    testEasyAlt: {
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (i != 0) {
                                break easy;
                            }
                        } catch (CommandException e) {
                            throw passException(e);
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                            // A match on the normal word is tested at the start of the normal
                            // block, so it returns NORMAL.
                            i = path.equalsIgnoreCase(stringSite7((int) ((long) 614013886 ^ 614031673),
                                    0x42c73f7842ac1608L ^ 0x68ff4542eed779b8L ^ key)) ? 1 : 0;
                        } catch (CommandException e) {
                            throw passException(e);
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    normal: {
                        testNormal: {
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                if (i != 0) {
                                    break normal;
                                }
                            } catch (CommandException e) {
                                throw passException(e);
                            }
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                i = path.equalsIgnoreCase("") ? 1 : 0;
                            } catch (CommandException e) {
                                throw passException(e);
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                        testNormalAlt: {
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                if (i != 0) {
                                    break normal;
                                }
                            } catch (CommandException e) {
                                throw passException(e);
                            }
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                // A match on the hard word is tested at the start of the hard
                                // block, so it returns HARD.
                                i = path.equalsIgnoreCase(stringSite8((int) ((long) 2090413796 ^ 2090405781),
                                        0xf98d3d8c31a41a6dL ^ 0xbd6ef4d111fcae25L ^ key)) ? 1 : 0;
                            } catch (CommandException e) {
                                throw passException(e);
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                        hard: {
                            testHard: {
                                try {
                                    if (false) {
                                        throw (CommandException) null;
                                    }
                                    if (i != 0) {
                                        break hard;
                                    }
                                } catch (CommandException e) {
                                    throw passException(e);
                                }
                                try {
                                    if (false) {
                                        throw (CommandException) null;
                                    }
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    i = path.equalsIgnoreCase("") ? 1 : 0;
                                } catch (CommandException e) {
                                    throw passException(e);
                                }
                                if (assertionsDisabled) {
                                    throw null;
                                }
                            }
                            testHardAlt: {
                                try {
                                    if (false) {
                                        throw (CommandException) null;
                                    }
                                    if (i != 0) {
                                        break hard;
                                    }
                                } catch (CommandException e) {
                                    throw passException(e);
                                }
                                try {
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    // Otherwise the argument is a numeric id
                                    i = parseIntInRange(path, (int) ((long) -1256824966 ^ -1256824966),
                                            (int) ((long) -2017795111 ^ -2017795110));
                                } catch (CommandException e) {
                                    throw passException(e);
                                }
                                if (assertionsDisabled) {
                                    throw null;
                                }
                            }
                            // Only when no word matched does the argument reach parseIntInRange;
                            // its result is the id handed to Difficulty.byId.
                            difficulty = Difficulty.byId(i);
                            if (assertionsDisabled) {
                                throw null;
                            }
                            return difficulty;
                        }
                        difficulty = Difficulty.HARD;
                        if (assertionsDisabled) {
                            throw null;
                        }
                        return difficulty;
                    }
                    difficulty = Difficulty.NORMAL;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return difficulty;
                }
                difficulty = Difficulty.EASY;
                if (assertionsDisabled) {
                    throw null;
                }
                return difficulty;
            }
            // Reached from any break peaceful above.
            difficulty = Difficulty.PEACEFUL;
            return difficulty;
        } catch (Throwable e) {
            // CommandException from parseIntInRange and any other throwable propagate unchanged
            // through rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Decodes modified UTF-8 style bytes into a string.
     * @param bytes - the data to decode
     * @return the string decoded
     */
    private static String decodeBytes(byte[] bytes) {
        // j counts the chars written; it trails i whenever a multi-byte sequence is read, since
        // such a sequence writes a single char.
        int j = (int) ((long) -92056576 ^ -92056576);
        int length;
        // Sized to the byte count because every char consumes at least one byte, so the output
        // never needs more room.
        char[] charArray = new char[length = bytes.length];
        int i = (int) ((long) -1444301204 ^ -1444301204);
        while (i < length) {
            int c;
            // The masked lead byte decides the form: below the first bound it is a single-byte
            // char stored directly.
            if ((c = (int) ((long) 1773710186 ^ 1773710229) & bytes[i]) < (int) ((long) -510120800 ^ -510120864)) {
                charArray[j++] = (char) c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (c < (int) ((long) -1161598019 ^ -1161598115)) {
                //take two bytes
                char high = (char) ((char) (c & (int) ((long) -2118605418 ^ -2118605431))
                        << (int) ((long) 1756789523 ^ 1756789525));
                i++;
                // Advances to the continuation byte and ORs its low bits under the high part taken
                // from the lead byte.
                char value = (char) (high | (char) (bytes[i] & (int) ((long) -104694698 ^ -104694679)));
                charArray[j++] = value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - (int) ((long) -542064820 ^ -542064818)) {
                //take three bytes
                char high = (char) ((char) (c & (int) ((long) -1014465195 ^ -1014465190))
                        << (int) ((long) -448120776 ^ -448120780));
                i++;
                // The middle byte's bits are shifted into the middle of the char and the final
                // byte fills the low end; with the loop's own i++, the sequence consumes three
                // bytes and writes one char.
                char mid = (char) (high
                        | (char) (bytes[i] & (int) ((long) -157793259 ^ -157793238)) << (int) ((long) 21338563 ^ 21338565));
                i++;
                char value = (char) (mid | (char) (bytes[i] & (int) ((long) -608983027 ^ -608982990)));
                charArray[j++] = value;
            }
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Only the first j chars are used, so the unfilled tail of charArray, left by multi-byte
        // sequences, is not included.
        return new String(charArray, (int) ((long) -1865191265 ^ -1865191265), j);
    }

    /**
     * Returns its argument unchanged, so throw passException(e) rethrows the caught exception as
     * is.
     */
    private static Exception passException(Exception paramException) {
        return paramException;
    }

    /**
     * Sets the difficulty from the first argument and reports it to the sender.
     */
    @Override
    public void execute(CommandSender sender, String[] sargs) throws CommandException {
        try {
            // Mask for this method, combined with per-site masks for the usage and feedback texts.
            long key = baseKey ^ (0x4c86abb28cfcb688L ^ 0x4c86871db5e91494L);
            try {
                if (sargs.length <= 0) {
                    // With no arguments the command fails with the usage text from site 9 and an
                    // empty format-argument array.
                    throw new CommandFailure(stringSite9((int) ((long) 139726823 ^ 139749756),
                            0x15559378fc276261L ^ 0x66c96827317502d3L ^ key),
                            new Object[(int) ((long) 2085317824 ^ 2085317824)]);
                }
            } catch (CommandException e) {
                throw passException(e);
            }
            // Only the first argument is read; parseAccess throws CommandException for input it
            // cannot map, which ends the command before the server is told anything.
            Difficulty cl_access = parseAccess(sargs[(int) ((long) 2073128678 ^ 2073128678)]);
            // The server is updated before feedback is logged, so the message reflects a change
            // already applied.
            Server.getInstance().onResult(cl_access);
            String message = stringSite10((int) ((long) 626708565 ^ 626713995), 0x7fa51da3c1c89394L ^ 0x4f28794765562066L ^ key);
            Object[] args = new Object[(int) ((long) 451637574 ^ 451637575)];
            // Slot zero of the feedback arguments is a Message built from the difficulty's
            // translation key with no arguments of its own.
            args[(int) ((long) -291086135 ^ -291086135)] = new Message(cl_access.getTranslationKey(),
                    new Object[(int) ((long) -1673317189 ^ -1673317189)]);
            logFeedback(sender, this, message, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Command name, resolved through site 11 with a key built from baseKey and this method's
     * masks.
     */
    @Override
    public String getName() {
        return stringSite11((int) ((long) -1314385283 ^ -1314376192),
                0xe6bb02de1c7b4cb3L ^ 0xd010b1d3ff82a747L ^ (baseKey ^ (0x5e8c60d5460e306cL ^ 0x5e8c7200e8885bdbL)));
    }

    public CommandHandler3() {

    }

    /**
     * T is inferred as an unchecked type at each call site and the cast is erased, so the original
     * Throwable, checked or not, is thrown unchanged; the RuntimeException return type lets
     * callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
        throw (T) paramThrowable;
    }

    /**
     * Lazily links cell 0 of CallSiteLinkage.cells to a call site made by bootstrap, then calls
     * its current target; describe reads the usage text through it.
     */
    private static String stringSite0(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // A LinkageError while linking is stored in the cell, so every later call rethrows it from
        // get instead of linking again.
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long) to String, which
            // stringSiteType supplies when the site is created.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Errors from the target, including those from decryptString, propagate unchanged
            // through pass.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves, once, the static method of this class whose type is bootstrapType, and keeps it in
     * cell 1 for every string site.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CommandHandler3.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError, so the cell stores
                // a single error type for get to rethrow.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name and type in, CallSite out: the signature bootstrap has and CallSiteLinkage.site
     * invokes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * int id and long key in, String out: the type of every stringSiteN method and of each site's
     * target.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Resolves, once, the static method of this class matching linkType and keeps it in cell 2;
     * bootstrap binds it into every new site.
     */
    private static MethodHandle linkHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(CommandHandler3.class, "", linkType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches linkString: the lookup, site and name bound in bootstrap, then the collected call
     * arguments as Object[].
     */
    private static MethodType linkType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same linking pattern as stringSite0, kept in cell 3; collect reads its first completion
     * option through it.
     */
    private static String stringSite1(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4; second completion option in collect.
     */
    private static String stringSite2(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5; third completion option in collect.
     */
    private static String stringSite3(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6; fourth completion option in collect.
     */
    private static String stringSite4(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7; supplies the peaceful word for parseAccess.
     */
    private static String stringSite5(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the easy word for parseAccess.
     */
    private static String stringSite6(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies the normal word for parseAccess.
     */
    private static String stringSite7(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10; supplies the hard word for parseAccess.
     */
    private static String stringSite8(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11; usage text execute shows when no argument is given.
     */
    private static String stringSite9(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12; feedback text execute logs after the difficulty is set.
     */
    private static String stringSite10(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13, the last of the fourteen cells; the command name returned by getName.
     */
    private static String stringSite11(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One resolved link, either a value or the LinkageError raised while producing it, plus the
     * shared table of such links.
     */
    private static final class CallSiteLinkage {

        /**
         * Fourteen cells: 0 and 3 to 13 for the twelve string sites, 1 for the bootstrap handle
         * and 2 for the link handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(14);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; a thread that loses the race gets
         * the winner's entry back, so all threads share one site or handle per cell.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link is never retried.
         */
        Object get() {

            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type, then checks that it returned a
         * CallSite whose target type equals the requested type in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {

            try {

                Object cs = bootstrap.invokeWithArguments(args);

                if (!(cs instanceof CallSite)) throw new ClassCastException();

                if (!((CallSite) cs).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();

                return cs;
            } catch (Error e) {

                 throw e;
            } catch (Throwable t) {

                 throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, invokes it, and
         * passes the result through identity for the class in args[2], which casts it to that
         * type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {

            try {

                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {

                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {

                 throw e;
            } catch (Throwable t) {

                 throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError subtype of the same kind, returning an
         * existing LinkageError cause directly.
         */
        static LinkageError failure(ReflectiveOperationException failure) {

            LinkageError error;

            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }

            // IncompatibleClassChangeError is the default; each later check replaces it when the
            // failure is one of the three specific kinds.
            error = new IncompatibleClassChangeError(failure.getMessage());

            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());

            // The new error's cause is the failure's own cause when present, else the failure
            // itself.
            error.initCause(failure.getCause() != null ? failure.getCause() : failure);
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow method, used by the string sites to pass
         * target exceptions through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {

            throw (T) error;
        }
    }
}
