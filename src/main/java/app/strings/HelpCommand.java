/*
 * Lists the commands a sender may use, one page at a time, as chat messages, and offers command
 * names for tab completion. All shown text is stored as DES-encrypted strings keyed from key83. A
 * static initializer decrypts a table into strings13 at class load. Each text constant is fetched
 * through its own lazily built mutable call site, which decrypts the string on its first call,
 * caches it in decoded by index, and then rebinds to a constant. Linkage keeps each built handle,
 * call site or linkage error in a shared slot, so each is created at most once and later calls
 * reuse it.
 */
package app.strings;

import app.strings.ScopedKey.Scope;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HelpCommand extends BaseCommand {
    /**
     * Master key computed once when the class loads. Every key passed to the string lookups is
     * XORed with it. It is declared before the static block, so class initialization sets it
     * before the block reads it.
     */
    private static final long key83 = Bootstrap3.create(0x7f96dc1b6acf628cL ^ 0xcbc8f6739e399caaL, 0x54e13e20096aaa2dL ^ 0x4aececd3db933de8L, MethodHandles.lookup().lookupClass()).derive(0xdfcb36e3881410b0L ^ 0xdfcb4c34d0564311L);

    /**
     * Returns the plaintext for string-table slot `index`, decrypting at most once per slot. The
     * index is mixed from n and the low bits of l. The 8-byte DES key is cut from l by shifts.
     * Later calls for the same slot return the cached value.
     */
    private static String decode(int n, long l) {
        try {
            int index = n ^ (int) (l & (0x186131446e090ef0L ^ 0x186131446e09710fL)) ^ (1804258279 ^ 1804247196);
            // A null slot means the string has not been decrypted yet. Two threads may both
            // decrypt it, but they store the same result.
            if (HelpCommand.decoded[index] == null) {
                Object[] objectArray;
                cached: {
                    // one cipher set per thread, created on first use
                    try {
                        Long l2 = Thread.currentThread().getId();
                        // Cipher objects are kept per thread id, so one thread's init never
                        // disturbs a doFinal running in another.
                        objectArray = (Object[]) threadBuffers.get(l2);
                        if (objectArray != null) {
                            break cached;
                        }
                        objectArray = new Object[-1952212104 ^ -1952212101];
                        objectArray[2133380243 ^ 2133380243] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[-1564440050 ^ -1564440049] = SecretKeyFactory.getInstance("DES");
                        objectArray[1546918554 ^ 1546918552] = new IvParameterSpec(new byte[-652920868 ^ -652920876]);
                        threadBuffers.put(l2, objectArray);
                    } catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if (flowGuard) {
                        throw null;
                    }
                }
                // The first key byte is taken from the top of l. The loop fills the rest by
                // shifting l left and keeping the top byte each time.
                byte[] byArray = new byte[-816075920 ^ -816075912];
                byArray[1672046208 ^ 1672046208] = (byte) (l >>> (186296649 ^ 186296689));
                int n2 = -1072134719 ^ -1072134720;
                while (n2 < (964460986 ^ 964460978)) {
                    byArray[n2] = (byte) (l << n2 * (-647016239 ^ -647016231) >>> (1353659789 ^ 1353659829));
                    ++n2;
                    if (flowGuard) {
                        throw null;
                    }
                }
                // DES keys must be exactly 8 bytes, which the array above supplies. The IV stored
                // in the per-thread set is all zero bytes.
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory) objectArray[422244977 ^ 422244976]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[871882224 ^ 871882224]).init(-218278044 ^ -218278042, secretKey, (IvParameterSpec) objectArray[-131819737 ^ -131819739]);
                // ISO-8859-1 maps each char to one byte, so the stored string turns back into the
                // raw ciphertext bytes unchanged.
                byte[] byArray2 = HelpCommand.strings13[index].getBytes("ISO-8859-1");
                HelpCommand.decoded[index] = HelpCommand.decodeUtf8(((Cipher) objectArray[-676323420 ^ -676323420]).doFinal(byArray2));
            }
            return HelpCommand.decoded[index];
        } catch (Throwable throwable) {
            // rethrow lets checked exceptions pass through unwrapped, while the `throw` keeps the
            // compiler satisfied.
            throw HelpCommand.rethrow(throwable);
        }
    }

    private static final String[] strings13;
    private static final String[] decoded;
    // when set, every guarded path fails with a NullPointerException
    public static boolean flowGuard;
    /**
     * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and IV. The map
     * is filled by decode and read only there.
     */
    private static final Map threadBuffers = new HashMap(702282096 ^ 702282109);

    // decodes modified UTF-8 bytes
    private static String decodeUtf8(byte[] byArray) {
        // n counts the chars written so far. The result is trimmed to n because multi-byte
        // sequences give fewer chars than bytes.
        int n = 1426051176 ^ 1426051176;
        int n2;
        char[] cArray = new char[n2 = byArray.length];
        int n3 = -664714091 ^ -664714091;
        while (n3 < n2) {
            int n4;
            // One-byte form: the masked lead byte is copied straight through as a char.
            if ((n4 = (-832241031 ^ -832241018) & byArray[n3]) < (-457081798 ^ -457081606)) {
                cArray[n++] = (char) n4;
                if (flowGuard) {
                    throw null;
                }
            } else if (n4 < (-260061266 ^ -260061362)) {
                char c = (char) ((char) (n4 & (695668875 ^ 695668884)) << (-1991427928 ^ -1991427922));
                ++n3;
                char c2 = (char) (c | (char) (byArray[n3] & (-420551354 ^ -420551303)));
                cArray[n++] = c2;
                if (flowGuard) {
                    throw null;
                }
            } else if (n3 < n2 - (-392011155 ^ -392011153)) {
                char c = (char) ((char) (n4 & (100642232 ^ 100642231)) << (-489835387 ^ -489835383));
                ++n3;
                char c2 = (char) (c | (char) (byArray[n3] & (1478933125 ^ 1478933178)) << (183389421 ^ 183389419));
                ++n3;
                char c3 = (char) (c2 | (char) (byArray[n3] & (1322849574 ^ 1322849561)));
                cArray[n++] = c3;
            }
            ++n3;
            if (flowGuard) {
                throw null;
            }
        }
        return new String(cArray, 669919468 ^ 669919468, n);
    }

    // decrypts the string table
    static {
        try {
            // Key for the table is key83 mixed with a constant, then split into 8 key bytes in the
            // same way decode does it.
            long l = key83 ^ (0x9e43c724281395e2L ^ 0x9e43aa1b417da198L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n3 = 839410392 ^ 839410394;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[-1046550319 ^ -1046550311];
            byArray[-1835077049 ^ -1835077049] = (byte) (l >>> (325761074 ^ 325761034));
            int n4 = -2107976584 ^ -2107976583;
            while (n4 < (-1383932248 ^ -1383932256)) {
                byArray[n4] = (byte) (l << n4 * (-1955945733 ^ -1955945741) >>> (379205856 ^ 379205848));
                ++n4;
                if (flowGuard) {
                    throw null;
                }
            }
            cipher.init(n3, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[-1982703011 ^ -1982703019]));
            String[] strings = new String[1590350916 ^ 1590350912];
            int count = 2064081953 ^ 2064081953;
            String data = "";
            int length = "".length();
            // Each record in data is one length char followed by that many ciphertext chars. chunk
            // holds the first record's length, and pos starts one before the first record.
            int chunk = 919966533 ^ 919966573;
            int pos = 631695981 ^ -631695982;
            block0: while (true) {
                ++pos;
                // Cuts the current record's ciphertext. The outer loop's ++pos steps over the
                // length char just read.
                String part = data.substring(pos, pos + chunk);
                int mode = 1443990263 ^ -1443990264;
                if (flowGuard) {
                    throw null;
                }
                do {
                    // Strings are interned, so equal table entries share one instance.
                    String string3 = HelpCommand.decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (mode) {
                        case 0:
                            strings[count++] = string3;
                            // mode 0 handles the last segment. When it runs out, the finished
                            // array is published to strings13 and the decrypt cache is created.
                            if ((pos += chunk) < length) {
                                chunk = data.charAt(pos);
                                if (flowGuard) {
                                    throw null;
                                }
                                break;
                            }
                            strings13 = strings;
                            decoded = new String[-407874967 ^ -407874963];
                            if (flowGuard) {
                                throw null;
                            }
                            break block0;
                        default:
                            strings[count++] = string3;
                            // default mode handles the first segment. When it runs out, data,
                            // length, chunk and pos are reset for the next segment, and mode
                            // switches to 0.
                            if ((pos += chunk) < length) {
                                chunk = data.charAt(pos);
                                if (flowGuard) {
                                    throw null;
                                }
                                continue block0;
                            }
                            data = "";
                            length = "".length();
                            chunk = -10023413 ^ -10023397;
                            pos = -65608178 ^ 65608177;
                            break;
                    }
                    ++pos;
                    part = data.substring(pos, pos + chunk);
                    mode = 138019907 ^ 138019907;
                } while (!flowGuard);
                throw null;
            }
        } catch (Throwable throwable) {
            throw HelpCommand.rethrow(throwable);
        }
    }

    /**
     * Server command index keyed by name. execute uses it to resolve an unknown page argument, and
     * collect uses it for completion names.
     */
    protected Map getCommandMap() {
        return Server.getInstance().getCommandManager().getIndex();
    }

    @Override
    public String getName() {
        // The id picks the string-table slot. The key is XORed with key83 so that decode receives
        // the right DES key.
        return linkString0(-190757224 ^ -190757754, 0x4315813db1472865L ^ 0x58c45e66061ea61fL ^ (HelpCommand.key83 ^ (0x38747b6ab8b0fc37L ^ 0x3874540f853afc72L)));
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) throws CommandException {
        // Key base for the header and footer strings looked up below.
        long l = key83 ^ (0x295de467a2a00bebL ^ 0x295df57808b9c205L);
        List list = this.getSortedEntries(commandSender);
        // A non-zero flag state skips argument parsing, uses the argument count as the page
        // number, and stops after the first listed line.
        int n = Flags.state();
        int n2 = 807816107 ^ 807816106;
        int n3 = n;
        // Zero-based index of the last page, from the entry count and the page size.
        int lastPage = (list.size() - (558108414 ^ 558108415)) / (-630877742 ^ -630877739);
        int requestedPage = -1894857253 ^ -1894857253;
        try {
            int n6 = args.length;
            // With no arguments, the first page is shown.
            if (n3 == 0 && n6 == 0) {
                if (flowGuard) {
                    throw null;
                }
                requestedPage = -1367770367 ^ -1367770367;
                if (flowGuard) {
                    throw null;
                }
            } else {
                if (n3 == 0) {
                    // The first argument must be a page number inside the valid range. Anything
                    // else throws LocalizedException.
                    n6 = parseIntInRange(args[-410735194 ^ -410735194], -257080205 ^ -257080206, lastPage + (-732015240 ^ -732015239));
                }
                // Converts the one-based page number the user typed into a zero-based index.
                requestedPage = n6 - (-1083968233 ^ -1083968234);
            }
        } catch (LocalizedException localizedException) {
            // args[0] exists here, because the parse that throws runs only when at least one
            // argument is present. If it names a command, that command's description is thrown as
            // the reply.
            Task2 task = (Task2) this.getCommandMap().get(args[1422988090 ^ 1422988090]);
            if (task != null) {
                throw new EncryptedMessageVariant(task.describe(commandSender), new Object[1455940881 ^ 1455940881]);
            }
            // Otherwise the result of parseIntOrDefault decides the outcome: one result rethrows
            // the original range error, the other throws SecureMessage.
            if (MathHelper.parseIntOrDefault(args[-1197507234 ^ -1197507234], -1497274293 ^ 1497274292) != (-286530164 ^ 286530163)) {
                throw localizedException;
            }
            throw new SecureMessage();
        }
        int page = requestedPage;
        if (flowGuard) {
            throw null;
        }
        // Caps the page end at the list size, so the last page may hold fewer lines than a full
        // page.
        int pageEnd = Math.min((page + (1888850599 ^ 1888850598)) * (-1413706629 ^ -1413706628), list.size());
        String headerFormat = linkString2(1195265846 ^ 1195248401, 0xa79dec669860a1c7L ^ 0xa6031f0e6a59202cL ^ l);
        Object[] headerArgs = new Object[-1729485396 ^ -1729485394];
        // Header arguments are one-based: the current page and the total page count.
        headerArgs[445841962 ^ 445841962] = page + (1369550284 ^ 1369550285);
        headerArgs[139714620 ^ 139714621] = lastPage + (-530862970 ^ -530862969);
        ChatMessage chatMessage = new ChatMessage(headerFormat, headerArgs);
        chatMessage.getStyle().setColor(ChatFormat.TITLE);
        commandSender.setHandler(chatMessage);
        // The first entry on the page is the page index times the page size.
        int index = page * (-434528031 ^ -434528026);
        while (index < pageEnd) {
            Task2 command = (Task2) list.get(index);
            ChatMessage line = new ChatMessage(command.describe(commandSender), new Object[-227500219 ^ -227500219]);
            // Clicking a line suggests that command's name followed by a space, ready for
            // arguments.
            line.getStyle().setScopedKey(new ScopedKey(ScopedKey.Scope.SUGGEST, "" + command.getName() + " "));
            commandSender.setHandler(line);
            ++index;
            if (n3 != 0) {
                return;
            }
        }
        int n14 = page;
        // With flag state zero, the footer is sent only on the first page and only to a Player.
        // With a non-zero state, any non-zero page shows the footer.
        if (n3 == 0) {
            if (n14 != 0) {
                return;
            }
            if (flowGuard) {
                throw null;
            }
            n14 = commandSender instanceof Player ? 1 : 0;
            if (flowGuard) {
                throw null;
            }
        }
        if (n14 != 0) {
            String footerFormat = linkString3(849686755 ^ 849696456, 0xd24991df78afedb6L ^ 0xcbb5befaaa8bce53L ^ l);
            Object[] footerArgs = new Object[-539379286 ^ -539379286];
            ChatMessage chatMessage3 = new ChatMessage(footerFormat, footerArgs);
            chatMessage3.getStyle().setColor(ChatFormat.NOTICE);
            commandSender.setHandler(chatMessage3);
        }
    }

    @Override
    public int getPermissionLevel() {
        // Both operands are equal, so the result is zero.
        return 660192747 ^ 660192747;
    }

    /**
     * Sorts the server's list in place. The elements must be mutually comparable, or
     * Collections.sort throws.
     */
    protected List getSortedEntries(CommandSender commandSender) {
        List list = Server.getInstance().getCommandManager().listFor(commandSender);
        Collections.sort(list);
        return list;
    }

    private static LocalizedException passThrough(LocalizedException localizedException) {
        return localizedException;
    }

    @Override
    public String describe(CommandSender commandSender) {
        // Same lookup scheme as getName, but it goes through its own call site slot.
        return linkString1(162954185 ^ 162935177, 0x6d5863e00e4f3eebL ^ 0x72d237a66e1a3d91L ^ (HelpCommand.key83 ^ (0xe4a05ad96fda7b7fL ^ 0xe4a05c105adebe66L)));
    }

    @Override
    public List getEntries() {
        // Arrays.asList gives a fixed-size list here, so callers cannot add or remove aliases.
        String[] aliases = new String[736837134 ^ 736837135];
        aliases[-1375032575 ^ -1375032575] = "";
        return Arrays.asList(aliases);
    }

    @Override
    public List collect(CommandSender commandSender, String[] args, BlockPos blockPos) {
        long l = key83 ^ (0xda0dfda1dcbd3215L ^ 0xda0db2ad1357ac31L);
        // Only when the argument count matches this constant does it suggest registered command
        // names filtered against args. Otherwise it returns null.
        if (args.length == (-913330327 ^ -913330328)) {
            Set names = this.getCommandMap().keySet();
            return filterSuggestions(args, (String[]) names.toArray(new String[names.size()]));
        }
        return null;
    }

    /**
     * Target that runs on the first call of a string call site. It decrypts the string, then
     * rebinds the site to a constant that drops the (int, long) arguments, so later calls skip
     * decryption.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 = decode(((Integer) objectArray[1955008351 ^ 1955008351]).intValue(), ((Long) objectArray[-757990670 ^ -757990669]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[-448422304 ^ -448422302];
        classArray[-1608081090 ^ -1608081090] = Integer.TYPE;
        classArray[1857587663 ^ 1857587662] = Long.TYPE;
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 1615918260 ^ 1615918260, classArray));
        return string2;
    }

    /**
     * Builds a site whose first target collects the call's arguments into an Object[] and prepends
     * lookup, site and name. It then routes them to the method found by linkHandle1.
     * explicitCastArguments adapts the Object result to the site's declared return type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = HelpCommand.linkHandle1().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[2101504863 ^ 2101504860];
            objectArray[-259387622 ^ -259387622] = lookup;
            objectArray[-1300377464 ^ -1300377463] = mutableCallSite;
            objectArray[861700154 ^ 861700152] = string;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, -966433551 ^ -966433551, objectArray), methodType));
        } catch (Exception exception) {
            throw new RuntimeException("" + "" + string + "" + methodType.toString(), exception);
        }
        if (flowGuard) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * The generic cast is unchecked, so any Throwable, checked or not, is thrown as is. The
     * RuntimeException return type lets callers write `throw rethrow(t)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Slot 0. The first call builds the call site, or records the LinkageError, and later calls
     * reuse it. invokeExact needs the exact (int, long)String type that linkType1 gives.
     */
    private static String linkString0(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(0, null, le);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 holds a handle to this class's static method with the bootstrapCallSite signature
     * from linkType0. A lookup failure is turned into a LinkageError and stored, so it is rethrown
     * on each later use.
     */
    private static MethodHandle linkHandle0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HelpCommand.class, "", linkType0()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError le) {
                linked = Linkage.keep(1, null, le);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature expected by the call-site builder: lookup, name and type, returning a CallSite.
     */
    private static MethodType linkType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string call site: an int slot id and a long key, returning String.
     */
    private static MethodType linkType1() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2. It repeats linkString0's pattern for the describe text.
     */
    private static String linkString1(int id, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(2, null, le);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 3. It repeats the pattern for the page header format.
     */
    private static String linkString2(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(3, null, le);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 4. It repeats the pattern for the footer format.
     */
    private static String linkString3(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(4, null, le);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 5 holds the handle used as each call site's first target. Its type comes from
     * linkType2, which matches bootstrapString.
     */
    private static MethodHandle linkHandle1() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, MethodHandles.lookup().findStatic(HelpCommand.class, "", linkType2()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(5, null, Linkage.failure(ex));
            } catch (LinkageError le) {
                linked = Linkage.keep(5, null, le);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrapString: lookup, call site, name and collected call arguments.
     */
    private static MethodType linkType2() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // lazily linked call sites for the encrypted string constants
    private static final class Linkage {
        /**
         * Six slots, one for each lazily built object: indices 0, 2, 3 and 4 hold call sites, and
         * 1 and 5 hold method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int idx, Object value, LinkageError error) {
            // compareAndSet lets only the first writer win. Racing threads all return that stored
            // entry, so a slot never changes once filled.
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        /**
         * A stored failure is rethrown on every access, not only the first.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                Object raw = boot.invokeWithArguments(args);
                if (!(raw instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType. A site whose target type differs would fail
                // at invokeExact, so the mismatch is reported here instead.
                if (!((CallSite) raw).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return raw;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Errors pass unchanged. Any other failure is wrapped in BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                // Requires a handle that takes at least two parameters and whose first parameter
                // is a Lookup. The result is cast to the class given in args[2].
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks the matching
         * error, falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, and the
            // exception itself otherwise.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by the linkString methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }

}
