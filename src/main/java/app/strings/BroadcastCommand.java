/*
 * Implements a server command that takes an address, or a player name whose current address is
 * used instead, and adds an entry for that address to the player list's entry list. It then
 * disconnects players connected from that address and reports the outcome to the sender. The
 * user-visible texts are held as DES ciphertext: the static initializer decrypts a ciphertext
 * table, and each text accessor links a call site whose first call decrypts one slot and then
 * rebinds the site to return that string as a constant. Linked sites and handles are kept in a
 * shared atomic array so each is resolved once. Many steps check the tampered flag and throw when
 * it is set.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BroadcastCommand
extends BaseCommand {
    // When set, every integrity check throws.
    public static boolean tampered;
    // Per-thread cipher, key factory and IV used to decrypt strings.
    private static final Map cipherCache;
    /**
     * Ciphertext table published at the end of the static block; each entry is an ISO-8859-1
     * string whose chars are the raw DES bytes, indexed by the slot computed in decode(int, long).
     */
    private static final String[] cipherTexts;
    /**
     * Plaintext cache parallel to cipherTexts; a null slot means that entry has not been decrypted
     * yet.
     */
    private static final String[] decodedStrings;
    /**
     * Each working key in this class is this seed XORed with constants, so changing how it is
     * derived changes every DES key and every slot index.
     */
    private static final long keySeed = Bootstrap3.create(0x5c55beaa0ceb6987L ^ 0xcbd31f07176110bL,
            0x228b071430ba91b6L ^ 0x5a66a7be0630d035L, MethodHandles.lookup().lookupClass())
            .derive(0x3921d72dfae57ca9L ^ 0x3921a4cc1b2fe647L);
    /**
     * Compiled only after the string tables exist; execute uses it to decide whether the first
     * argument is an address or a player name.
     */
    public static final Pattern ADDRESS_PATTERN;

    // Decrypts the string table with a DES key derived from the seed.
    static {
        try {
            // Working key for the ciphertext table; the DES key bytes are cut from it below.
            long key = keySeed ^ (0xc29695ea83bb10d1L ^ 0xc29683fe44bc8e83L);
            // Cipher instances are stateful, so the cache keeps one per thread id rather than
            // sharing one across threads.
            cipherCache = new HashMap<>((int) ((long) -606215966 ^ -606215953));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 122484875 ^ 122484873);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec needs eight key bytes; each pass shifts key left by a growing amount and
            // keeps its top bits, so successive bytes come from successively lower parts of the
            // long.
            byte[] keyBytes = new byte[(int) ((long) -1158131286 ^ -1158131294)];
            keyBytes[(int) ((long) -1113121904 ^ -1113121904)] = (byte) (int) (key >>> (int) ((long) 1113398829 ^ 1113398805));
            int index = (int) ((long) 1913183051 ^ 1913183050);
            while (index < (int) ((long) -596318340 ^ -596318348)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -155727398 ^ -155727406)
                        >>> (int) ((long) -1518021177 ^ -1518021121));
                index++;
                if (tampered) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1297516422 ^ -1297516430)]));
            String[] decoded = new String[(int) ((long) 1204948453 ^ 1204948461)];
            int count = (int) ((long) -771157238 ^ -771157238);
            // Each record in data is one length char followed by that many ciphertext chars;
            // offset is moved past the length char before each substring is taken.
            String data = "";
            int dataLength = ""
                    .length();
            int chunkLength = (int) ((long) 1574156155 ^ 1574156115);
            int offset = (int) ((long) 45979014 ^ -45979015);
            // The outer loop and the inner do-while together walk the records; table selects which
            // switch branch stores the plaintext, and a second data block may follow the first.
            outer: while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int table = (int) ((long) -494510932 ^ 494510931);
                if (tampered) {
                    throw null;
                }
                do {
                    // ISO-8859-1 turns each char back into exactly one byte, restoring the
                    // ciphertext; the plaintext is decoded as modified UTF-8 and interned.
                    String plain = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (table) {
                        case 0:
                            decoded[count++] = plain;
                            // While records remain, read the next length char and leave the
                            // switch, so the do-while decrypts the next chunk.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (tampered) {
                                    throw null;
                                }
                                break;
                            }
                            // The tables are published only after the last record; ADDRESS_PATTERN
                            // must come afterwards because patternString decrypts through
                            // cipherTexts and decodedStrings.
                            cipherTexts = decoded;
                            decodedStrings = new String[(int) ((long) -134582828 ^ -134582820)];
                            if (tampered) {
                                throw null;
                            }
                            ADDRESS_PATTERN = Pattern.compile(patternString((int) ((long) 577646764 ^ 577666684),
                                    0x554ea14be90d0e97L ^ 0x696a004661e3f3e3L ^ key));
                            // Leaves both loops; this is the only normal exit from the
                            // while(true).
                            break outer;
                        default:
                            decoded[count++] = plain;
                            // Here continue outer re-enters the outer loop, which advances offset
                            // past the length char and takes the next chunk itself.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (tampered) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // The first block is used up, so the walk switches to the second block
                            // with its own first length and start offset.
                            data = "";
                            dataLength = ""
                                    .length();
                            chunkLength = (int) ((long) -1840479079 ^ -1840479095);
                            offset = (int) ((long) 845774962 ^ -845774963);
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    // A number XORed with itself is 0, so the second block's records are stored by
                    // case 0, which publishes the tables at its end.
                    table = (int) ((long) -1643811216 ^ -1643811216);
                } while (!tampered);
                // Reached only when the do-while ends because tampered became true.
                throw null;
            }
        } catch (Throwable thrown) {
            // Any failure, checked crypto exceptions included, leaves the initializer unchanged
            // through rethrow, so loading the class fails.
            throw rethrow(thrown);
        }
    }

    @Override
    public String describe(CommandSender commandSender) {
        // The index and key pair select the slot and the DES key used by decode(int, long).
        return descriptionString((int) ((long) 894913706 ^ 894914399),
                0x44e3d28476ba2f48L ^ 0x2915b57d4898bc87L ^ (keySeed ^ (0x171fb07bd9e9b5f6L ^ 0x171ffa996d0c883bL)));
    }

    // Decrypts and caches the string in the given slot.
    private static String decode(int index, long key) {
        try {
            // The slot mixes the index with low bits of the key and a constant, so a caller must
            // pass the same pair the string was stored under.
            int slot = index ^ (int) (key & (0xa9ea4fa4868c24b1L ^ 0xa9ea4fa4868c5b4eL)) ^ (int) ((long) 984049680 ^ 984046187);
            // Decryption runs at most once per slot as seen by this thread; later calls return the
            // cached plaintext.
            if (decodedStrings[slot] == null) {
                Object[] cached;
                lookup: {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        // A new entry holds a Cipher, a SecretKeyFactory and an IvParameterSpec,
                        // read back below at the same indices.
                        cached = new Object[(int) ((long) -245947652 ^ -245947649)];
                        cached[(int) ((long) 386504619 ^ 386504619)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) 1482368330 ^ 1482368331)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) 86084616 ^ 86084618)] = new IvParameterSpec(new byte[(int) ((long) 748601525
                                ^ 748601533)]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception exception) {
                        // Provider lookup failures are wrapped as unchecked, then passed on by the
                        // outer rethrow.
                        throw new RuntimeException("", exception);
                    }
                    if (tampered) {
                        throw null;
                    }
                }
                // Same byte extraction as the static block, but from the caller's key, so each
                // call site can carry its own DES key.
                byte[] keyBytes = new byte[(int) ((long) 1329762149 ^ 1329762157)];
                keyBytes[(int) ((long) -616138616 ^ -616138616)] = (byte) (int) (key >>> (int) ((long) -957740212 ^ -957740172));
                int position = (int) ((long) -44939460 ^ -44939459);
                while (position < (int) ((long) -2070253606 ^ -2070253614)) {
                    keyBytes[position] = (byte) (int) (key << position * (int) ((long) 80980330 ^ 80980322)
                            >>> (int) ((long) 1395205571 ^ 1395205627));
                    position++;
                    if (tampered) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // The cached Cipher is re-initialised on each decryption because the key can
                // differ from slot to slot.
                SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -2011356209 ^ -2011356210)]).generateSecret(keySpec);
                ((Cipher) cached[(int) ((long) 1708134699 ^ 1708134699)])
                        .init((int) ((long) 1434111387 ^ 1434111385), secretKey,
                        (IvParameterSpec) cached[(int) ((long) -695121738 ^ -695121740)]);
                // ISO-8859-1 maps each char back to one byte, giving the ciphertext bytes to
                // decrypt.
                byte[] encrypted = cipherTexts[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = decode(((Cipher) cached[(int) ((long) 1016072147 ^ 1016072147)]).doFinal(encrypted));
            }
            return decodedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 bytes.
    private static String decode(byte[] bytes) {
        // count is the number of chars written, which drops below bytes.length whenever several
        // bytes form one char.
        int count = (int) ((long) 1988248207 ^ 1988248207);
        int length;
        // Sized to the byte count, an upper bound because each char uses at least one byte.
        char[] chars = new char[length = bytes.length];
        int position = (int) ((long) 1144269970 ^ 1144269970);
        while (position < length) {
            int lead;
            // The lead byte is masked to its unsigned value and classed by its high bits: the
            // first branch copies a one-byte char, the second joins two bytes and the third joins
            // three.
            if ((lead = (int) ((long) 1778808353 ^ 1778808542) & bytes[position]) < (int) ((long) -2103541902 ^ -2103541838)) {
                chars[count++] = (char) lead;
                if (tampered) {
                    throw null;
                }
            } else if (lead < (int) ((long) -1464901557 ^ -1464901461)) {
                char high = (char) ((char) (lead & (int) ((long) -488666808 ^ -488666793))
                        << (int) ((long) -1321503745 ^ -1321503751));
                position++;
                char combined = (char) (high | (char) (bytes[position] & (int) ((long) -1919567080 ^ -1919567065)));
                chars[count++] = combined;
                if (tampered) {
                    throw null;
                }
            } else if (position < length - (int) ((long) -343578134 ^ -343578136)) {
                char high = (char) ((char) (lead & (int) ((long) 453909790 ^ 453909777))
                        << (int) ((long) 655857401 ^ 655857397));
                position++;
                char middle = (char) (high | (char) (bytes[position] & (int) ((long) -884699013 ^ -884699068))
                        << (int) ((long) -604404163 ^ -604404165));
                position++;
                char combined = (char) (middle | (char) (bytes[position] & (int) ((long) 1202272989 ^ 1202272994)));
                chars[count++] = combined;
            }
            // Moves past the last byte consumed by whichever branch ran.
            position++;
            if (tampered) {
                throw null;
            }
        }
        // Only the filled prefix of chars becomes the string.
        return new String(chars, (int) ((long) 547617451 ^ 547617451), count);
    }

    @Override
    public boolean accepts(CommandSender commandSender) {
        try {
            long key = keySeed ^ (0xc4760c75bb082b3eL ^ 0xc4766bc4cd51a544L);
            int result;
            PayloadException failure;
            try {
                // The command is refused while the player list's entry list is disabled, before
                // the base permission check is even asked; a number XORed with itself is 0, so
                // result != 0 is false.
                if (!Server.getInstance().getPlayerList().getEntryList().isEnabled()) {
                    result = (int) ((long) 1298442648 ^ 1298442648);
                    return result != 0;
                }
                if (!super.accepts(commandSender)) {
                    result = (int) ((long) 1298442648 ^ 1298442648);
                    return result != 0;
                }
            } catch (PayloadException payloadException) {
                try {
                    throw identity(payloadException);
                } catch (PayloadException rethrown) {
                    failure = rethrown;
                    throw identity(failure);
                }
            }
            try {
                if (tampered) {
                    throw null;
                }
                // Both checks passed; the two constants differ, so their XOR is nonzero and the
                // command is accepted.
                result = (int) ((long) -1413992373 ^ -1413992374);
                if (tampered) {
                    throw null;
                }
                return result != 0;
            } catch (PayloadException payloadException) {
                failure = payloadException;
            }
            throw identity(failure);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap for the string call sites: the first target collects the int index and long key
     * into an Object[] and prepends the lookup, this site and the name, calling the handle from
     * constantBootstrapHandle, whose type matches bootstrapString11.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            MethodHandle target = MethodHandles.insertArguments(methodHandle, (int) ((long) 141853495 ^ 141853495), new Object[]{lookup, mutableCallSite, name});
            // explicitCastArguments adapts the collected handle back to the site's exact type, so
            // setTarget accepts it.
            target = MethodHandles.explicitCastArguments(target, methodType);
            mutableCallSite.setTarget(target);
        }
        catch (Exception exception) {
            // The message carries the site name and type so the failing link can be told apart.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(methodType.toString()).toString(), exception);
        }
        if (tampered) {
            throw null;
        }
        return mutableCallSite;
    }

    @Override
    public int getPermissionLevel() {
        return (int) ((long) 1044760573 ^ 1044760574);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) throws CommandException {
        try {
            // Working key for this call; each decrypted message XORs it again with its own
            // constant.
            long key = keySeed ^ (0xf9c30b0b1ac5adc4L ^ 0xf9c3563f313d9cfeL);
            // Rejects a call with too few arguments or a first argument that is too short, before
            // anything is looked up.
            if (args.length < (int) ((long) -829962881 ^ -829962882)
                    || args[(int) ((long) 830761011 ^ 830761011)].length() <= (int) ((long) -321146739 ^ -321146740)) {
                // The error carries decrypted usage text and an empty format-argument array.
                throw new EncryptedMessageVariant(invalidArgumentsString((int) ((long) 1573427193 ^ 1573436655),
                        0x2da01e2ae055785bL ^ 0x47c123ac02b7cf87L ^ key),
                        new Object[(int) ((long) -354818308 ^ -354818308)]);
            }
            if (tampered) {
                throw null;
            }
            Node node;
            // With too few arguments no label node is parsed and the entry gets a null label.
            if (args.length < (int) ((long) 470806200 ^ 470806202)) {
                node = null;
            } else {
                if (tampered) {
                    throw null;
                }
                node = parseComponentAt(commandSender, args, (int) ((long) 601868292 ^ 601868293));
                if (tampered) {
                    throw null;
                }
            }
            // An argument matching ADDRESS_PATTERN is used directly as the address; anything else
            // is treated as a player name.
            Matcher matcher = ADDRESS_PATTERN.matcher(args[(int) ((long) -270163110 ^ -270163110)]);
            if (matcher.matches()) {
                String address = args[(int) ((long) 1926323041 ^ 1926323041)];
                String label;
                if (node != null) {
                    label = node.getLabel();
                } else {
                    if (tampered) {
                        throw null;
                    }
                    label = null;
                    if (tampered) {
                        throw null;
                    }
                }
                addEntry(commandSender, address, label);
                if (tampered) {
                    throw null;
                }
            } else {
                ServerPlayer serverPlayer = Server.getInstance().getPlayerList().findPlayer(args[(int) ((long) 991076530 ^ 991076530)]);
                // An unknown player name aborts with an error before any entry is added.
                if (serverPlayer == null) {
                    throw new EncryptedMessage(missingPlayerString((int) ((long) -728316601 ^ -728303290),
                            0x915021cb5ca25795L ^ 0x852b88335246f75bL ^ key),
                            new Object[(int) ((long) -824869620 ^ -824869620)]);
                }
                // The entry is keyed by the player's current server address, so other players from
                // that address are affected too.
                String address = serverPlayer.getServerAddress();
                String label;
                if (node == null) {
                    label = null;
                    if (tampered) {
                        throw null;
                    }
                } else {
                    label = node.getLabel();
                }
                addEntry(commandSender, address, label);
            }
            if (tampered) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged, used in throw expressions so a caught PayloadException is
     * rethrown as the same object.
     */
    private static Exception identity(Exception exception) {
        return exception;
    }

    /**
     * First-call target of each string site: arguments holds the boxed index and key, the slot is
     * decrypted through decode, and the site is rebound to a constant handle that drops the int
     * and long, so later calls skip decryption; the value is also returned so this first call gets
     * the same result.
     */
    private static Object bootstrapString11(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        String value = decode(((Integer) arguments[(int) ((long) -102225475 ^ -102225475)]).intValue(),
                ((Long) arguments[(int) ((long) 1652745638 ^ 1652745639)]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) -1371898694 ^ -1371898696)];
        dropped[(int) ((long) -1044585398 ^ -1044585398)] = int.class;
        dropped[(int) ((long) 1086977315 ^ 1086977314)] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int) ((long) -1261846299 ^ -1261846299), dropped));
        return value;
    }

    @Override
    public String getName() {
        // Returns the decrypted command name for this index and key pair.
        return nameString((int) ((long) -1182914382 ^ -1182905887),
                0x2516ce32ed03d4feL ^ 0x4fa991181cdee0cdL ^ (keySeed ^ (0xff2f916a909ff7d0L ^ 0xff2ff2242cf40f41L)));
    }

    protected void addEntry(CommandSender commandSender, String address, String label) {
        try {
            long key = keySeed ^ (0xdcd99a2ee83f4cbcL ^ 0xdcd98846571d59d1L);
            // mode changes the loop below: when nonzero, only the first matching player is
            // disconnected and the no-match path does not return early.
            int mode = Flags.mode();
            // The entry records the address, the sender's title and the optional label; both Date
            // arguments are null.
            EncryptedSetting playerListPayload = new EncryptedSetting(address, (Date) null, commandSender.getTitle(), (Date) null, label);
            // The entry is added before anyone is disconnected, so the address is recorded even if
            // a disconnect throws.
            Server.getInstance().getPlayerList().getEntryList().addEntry(playerListPayload);
            List players = Server.getInstance().getPlayerList().getPlayersByAddress(address);
            // Sized for every player at the address; when the loop stops early, slots past count
            // stay null.
            String[] names = new String[players.size()];
            int count = (int) ((long) -1336450374 ^ -1336450374);
            Iterator iterator = players.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ServerPlayer serverPlayer = (ServerPlayer) iterator.next();
                    try {
                        // Each player is disconnected with the decrypted reason before their name
                        // is recorded for the report.
                        serverPlayer.connection.disconnect(disconnectString((int) ((long) 507294024 ^ 507313167),
                                0x25a7f4e40d934faaL ^ 0x6c6ce468ac9eba73L ^ key));
                        names[count++] = serverPlayer.getName();
                        if (mode != 0) {
                            break;
                        }
                        if (mode == 0) {
                            continue;
                        }
                    } catch (PayloadException payloadException) {
                        throw identity(payloadException);
                    }
                    if (tampered) {
                        throw null;
                    }
                }
                try {
                    // With mode 0 the iterator is exhausted here; a non-empty list means players
                    // were handled, so the loop exits to the match report.
                    if (!players.isEmpty()) {
                        break;
                    }
                    // No player was connected from the address, so that is reported instead.
                    String message = noMatchString((int) ((long) -1730938901 ^ -1730959811),
                            0x85d1fb07afff68b9L ^ 0xdd07f4684cfa01f0L ^ key);
                    Object[] formatArgs = new Object[(int) ((long) -130981210 ^ -130981209)];
                    formatArgs[(int) ((long) -511332170 ^ -511332170)] = address;
                    logFeedback(commandSender, this, message, formatArgs);
                    // With mode 0 the command ends after the no-match report; otherwise it falls
                    // through to the match report as well.
                    if (mode == 0) {
                        return;
                    }
                } catch (PayloadException payloadException) {
                    throw identity(payloadException);
                }
                if (tampered) {
                    throw null;
                }
                break;
            }
            // Reports the address together with the joined names of the disconnected players.
            String message = matchString((int) ((long) 1315946157 ^ 1315958734), 0xdca4379abf2ec25aL ^ 0xf0b6f5b3f054aba0L ^ key);
            Object[] formatArgs = new Object[(int) ((long) 1292626572 ^ 1292626574)];
            formatArgs[(int) ((long) 469805189 ^ 469805189)] = address;
            formatArgs[(int) ((long) 1564227443 ^ 1564227442)] = joinArgs(names);
            logFeedback(commandSender, this, message, formatArgs);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public List collect(CommandSender commandSender, String[] args, BlockPos blockPos) {
        try {
            long key = keySeed ^ (0x21993756fbe8674bL ^ 0x21993471b5e301bbL);
            List list;
            try {
                // Player names are suggested only while the first argument is typed, since the two
                // constants are consecutive and XOR to 1; any other position returns null.
                if (args.length == (int) ((long) -2121035558 ^ -2121035557)) {
                    list = filterSuggestions(args, Server.getInstance().getPlayerNames());
                    if (tampered) {
                        throw null;
                    }
                    return list;
                }
            } catch (PayloadException payloadException) {
                throw identity(payloadException);
            }
            list = null;
            return list;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown as itself; the
     * RuntimeException return type lets callers write throw rethrow(e) so the compiler sees that
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this accessor's linked site; the first call links it through bootstrapHandle
     * with siteType and stores the site or the LinkageError, so a failed link fails the same way
     * on later calls.
     */
    private static String patternString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCache.store(0, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(0, null, error);
            }
        }
        try {
            // get rethrows a stored LinkageError; invokeExact needs the call's static type to be
            // exactly (int, long) returning String, which the argument types and the String cast
            // provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Resolves once, in cell 1, a static method of this class with bootstrapType's signature;
     * reflective failures are turned into the matching LinkageError so callers see link-time
     * errors.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCache linked = LinkageCache.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCache.store(1, MethodHandles.lookup().findStatic(BroadcastCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCache.store(1, null, LinkageCache.toLinkageError(error));
            } catch (LinkageError error) {
                linked = LinkageCache.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // The call-site bootstrap shape: Lookup, name and MethodType in, CallSite out, the
        // signature bootstrap has.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        // Type of every string call site: an int index and a long key in, a String out.
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking scheme as patternString, using cell 2 for the description text.
     */
    private static String descriptionString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCache.store(2, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same resolution scheme as bootstrapHandle, in cell 3, for a static method with
     * constantBootstrapType's signature.
     */
    private static MethodHandle constantBootstrapHandle() {
        LinkageCache linked = LinkageCache.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCache.store(3, MethodHandles.lookup().findStatic(BroadcastCommand.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCache.store(3, null, LinkageCache.toLinkageError(error));
            } catch (LinkageError error) {
                linked = LinkageCache.store(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        // Lookup, MutableCallSite, name and Object[] in, Object out, the signature
        // bootstrapString11 has.
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same linking scheme as patternString, using cell 4 for the unknown-player message.
     */
    private static String missingPlayerString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCache.store(4, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same linking scheme as patternString, using cell 5 for the usage message.
     */
    private static String invalidArgumentsString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCache.store(5, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same linking scheme as patternString, using cell 6 for the command name.
     */
    private static String nameString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCache.store(6, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same linking scheme as patternString, using cell 7 for the disconnect reason.
     */
    private static String disconnectString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCache.store(7, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same linking scheme as patternString, using cell 8 for the no-match message.
     */
    private static String noMatchString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCache.store(8, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same linking scheme as patternString, using cell 9 for the match report.
     */
    private static String matchString(int index, long key) {
        LinkageCache linked = LinkageCache.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCache.store(9, LinkageCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCache.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCache.rethrowUnchecked(thrown);
        }
    }

    // Holds a resolved call site or handle, or the error raised while resolving it.
    private static final class LinkageCache {
        /**
         * One cell per linked item, indexes 0 to 9, shared by all threads; a cell is written once
         * and then read without locking.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(10);
        /**
         * Only one of value and error is meaningful: value after a successful link, error after a
         * failed one.
         */
        final Object value;
        final LinkageError error;

        LinkageCache(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet keeps the first stored result when threads race, and the value read back
         * is that winner, so every caller sees the same site or error.
         */
        static LinkageCache store(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new LinkageCache(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Checks the bootstrap result the way invokedynamic linking does: it must be a CallSite
         * whose target type equals arguments[2], the requested type; Errors pass through and other
         * throwables become BootstrapMethodError.
         */
        static Object callSite(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object object = methodHandle.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with a Lookup first parameter and at least two parameters, then
         * passes its result through an identity handle of the class in arguments[2], which checks
         * the value's type.
         */
        static Object constantValue(MethodHandle methodHandle, Object ... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError a linker would raise: a
         * LinkageError cause is returned as is, while IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts and
         * anything else to IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The attached cause is the underlying cause when present, otherwise the reflective
            // exception itself.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Same erased-cast trick as rethrow, so checked throwables from invokeExact escape without
         * being declared.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
