/*
 * Clears matching items from a player's inventory as a server command; every message text, the
 * description and the command name come from a DES-encrypted string table rather than literals.
 * The static initializer derives a key from key64 and fills the ciphertext table. Each
 * decryptStringN helper lazily links a MutableCallSite through bootstrapCallSite; its first call
 * runs bootstrapString, which decrypts one entry via decode and relinks the site to return that
 * string as a constant. Linkage stores each handle, call site or linkage failure once in a shared
 * atomic array, so later calls reuse it.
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

public class CommandStrings extends BaseCommand {

    /**
     * Base key set once in the static initializer; every decryption key used in this class is
     * key64 XORed with a fixed constant.
     */
    private static final long key64;
    /**
     * Ciphertext entries, one per table slot, held as ISO-8859-1 strings so each char is one raw
     * byte.
     */
    private static final String[] decoded;
    /**
     * Plaintext for each slot of decoded, filled the first time decode reaches that slot and
     * returned directly afterwards.
     */
    private static final String[] decodedCache;
    /**
     * Maps a thread id to a three-element array of Cipher, SecretKeyFactory and IV built for that
     * thread.
     */
    private static final Map cache;

    // Decrypts the string table entry selected by i and k, caching the cipher objects per thread.
    private static String decode(int i, long k) {
        try {
            // The slot is i XOR the low 15 bits of k XOR 1934, so slot 0 is reached only when i
            // XOR (k & 0x7FFF) equals 1934; the result must fall within the table's seven slots.
            int ofs = i ^ (int) (k & 0x7FFFL);
            ofs ^= 1934;
            if (decodedCache[ofs] == null) {
                Object objs[] = null;
                try {
                    // Kept per thread because a Cipher carries state between init and doFinal.
                    long tid = Thread.currentThread().getId();
                    objs = (Object[]) cache.get(tid);
                    if (objs == null) {
                        objs = new Object[3];

                        objs[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objs[1] = SecretKeyFactory.getInstance("DES");
                        objs[2] = new IvParameterSpec(new byte[8]);
                        cache.put(tid, objs);
                    }
                } catch (Exception _ex) {
                    // Failure to create the cipher objects surfaces as an unchecked exception
                    // wrapping the cause.
                    throw new RuntimeException("", _ex);
                }
                byte qqq[] = new byte[8];
                // Splits k into its eight bytes, most significant first: k = 0x0102030405060708
                // gives key bytes 01, 02, … 08.
                qqq[0] = (byte) (k >>> 56);
                for (int m = 1; m < 8; m++) {
                    qqq[m] = (byte) (k << (m * 8) >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(qqq);
                SecretKey secretKey = ((SecretKeyFactory) objs[1]).generateSecret(desKeySpec);
                ((Cipher) objs[0]).init(2, secretKey, (IvParameterSpec) objs[2]);
                // ISO-8859-1 turns each char back into exactly one byte, recovering the raw
                // ciphertext.
                byte qwq[] = decoded[ofs].getBytes("ISO-8859-1");
                decodedCache[ofs] = decodeUtf8(((Cipher) objs[0]).doFinal(qwq));
            }
            return decodedCache[ofs];
        } catch (Throwable _ex) {
            throw rethrow(_ex);
        }
    }

    /**
     * Builds the call site for one decryptStringN helper; its initial target routes (int, long)
     * calls into bootstrapString with lookup, the site and the name bound in front.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String nme, MethodType t) {
        MutableCallSite site = new MutableCallSite(t);
        try {
            // asCollector gathers the call's two arguments into the Object[] that bootstrapString
            // expects, and insertArguments fixes its first three parameters.
            MethodHandle boot = bootstrapStringHandle().asCollector(Object[].class, t.parameterCount()),
                    bound = MethodHandles.insertArguments(boot, 0, new Object[]{lookup, site, nme});
            // explicitCastArguments narrows the Object return to String so the target matches the
            // site type t exactly.
            site.setTarget(MethodHandles.explicitCastArguments(bound, t));
        } catch (Exception ex) {
            throw new RuntimeException("" + "" + nme + "" + t.toString(), ex);
        }
        return site;
    }

    // Decodes the string once, then relinks the call site to return it as a constant.
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String nme, Object[] args) {
        String s = decode(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        // dropArguments makes the constant accept and ignore the int and long, so later calls skip
        // decode entirely.
        MethodHandle constant = MethodHandles.constant(String.class, s), dropped = MethodHandles.dropArguments(constant, 0, new Class[]{Integer.TYPE, Long.TYPE});
        site.setTarget(dropped);
        return s;
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

    private static MethodHandle bootstrapCallSiteHandle() {
        // Cell 1 holds the handle that decryptStringN passes to Linkage.site as its bootstrap.
        Object ret = Linkage.cells.get(1);
        if (ret == null) {
            try {
                // The lookup runs once; a reflective failure becomes a LinkageError stored in the
                // cell, so each later call rethrows the same error from get.
                ret = Linkage.keep(1, MethodHandles.lookup().findStatic(CommandStrings.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException ex) {
                ret = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                ret = Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) ((Linkage) ret).get();
    }

    /**
     * The (Lookup, String, MethodType) to CallSite shape is the standard invokedynamic bootstrap
     * signature.
     */
    private static MethodType bootstrapCallSiteType() {
        Class parms[] = new Class[3];
        parms[0] = MethodHandles.Lookup.class;
        parms[1] = String.class;
        parms[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parms);
    }

    /**
     * Matches bootstrapString: lookup, the site to relink, the name and the collected call
     * arguments.
     */
    private static MethodType bootstrapStringType() {
        Class parms[] = new Class[4];
        parms[0] = MethodHandles.Lookup.class;
        parms[1] = MutableCallSite.class;
        parms[2] = String.class;
        parms[3] = Object[].class;
        return MethodType.methodType(Object.class, parms);
    }

    /**
     * Type of every decryptStringN call site: the (int, long) pair that decode takes, returning
     * String.
     */
    private static MethodType decryptStringType() {
        Class parms[] = new Class[2];
        parms[0] = Integer.TYPE;
        parms[1] = Long.TYPE;
        return MethodType.methodType(String.class, parms);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars; the char array is sized to the
     * byte count because no sequence yields more chars than bytes.
     */
    private static String decodeUtf8(byte bytes[]) {
        int i = 0;
        int length = bytes.length;
        char chars[] = new char[length];
        for (int j = 0; j < length;) {
            int k;
            // Bytes below 0xC0, including stray continuation bytes, become a char of the same
            // value.
            if ((k = bytes[j] & 0xFF) < 192) {
                chars[i++] = (char) k;
            } else if (k < 224) {
                // Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                char c = (char) ((k & 0x1F) << 6);
                c |= (char) (bytes[++j] & 0x3F);
                chars[i++] = c;
            } else if (j < length - 2) {
                // Three-byte form: E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                char c1 = (char) ((k & 0xF) << 12);
                c1 |= (char) (bytes[++j] & 0x3F) << 6;
                c1 |= (char) (bytes[++j] & 0x3F);
                chars[i++] = c1;
            }
            j++;
        }

        // Only the first i chars were written, so the string is cut to that count.
        return new String(chars, 0, i);
    }
    public static boolean assertionsDisabled;

    public CommandStrings() {
    }

    /**
     * Suggestions for the first argument are the names of players currently on the server.
     */
    protected String[] getCompletionOptions() {
        return Server.getInstance().getPlayerNames();
    }

    @Override
    public void execute(CommandSender sender, String args[]) throws CommandException {
        String s;
        // Per-call key base; each message below XORs it again with its own pair of constants
        // before decryption.
        long k = key64 ^ (0xd50ae4c45afbfbb5L ^ 0xd50ad1cd70eb5717L);
        // With no arguments the sender itself must be a player; otherwise args[0] names the
        // target.
        ServerPlayer pl = args.length != 0 ? resolvePlayer(sender, args[0]) : requirePlayer(sender);
        Item res = args.length < 2 ? null : parseItem(sender, args[1]);
        // -1 stands for an omitted argument; parseIntMin rejects values below -1. For "/cmd
        // Steve", res is null, sx and sz are -1 and before is null.
        int sx = args.length <= 2 ? -1 : parseIntMin(args[2], -1);
        int sz = args.length <= 3 ? -1 : parseIntMin(args[3], -1);
        CompoundTag before = null;
        try {
            // Every argument from index 4 on is joined and parsed as a tag pattern, so a tag may
            // contain spaces.
            if (args.length >= 5) {
                before = PatternParser.compile(joinWords(args, 4));
            }
        } catch (TagException ee) {
            throw new CommandException(decryptString0(26306, 0x66d6387be92ed3dfL ^ 0x7df0b1b110db1c21L ^ k), new Object[]{
                ee.getMessage()
            });
        }
        // A second argument that yields no item fails here, after the tag pattern has already been
        // checked.
        if (args.length >= 2 && res == null) {
            throw new CommandException(decryptString1(17004, 0x62638a958af59b49L ^ 0x35bb8e6a2e44f01fL ^ k), new Object[]{
                pl.getName()
            });
        }
        // clearMatching receives every filter, null or -1 where an argument was omitted, and
        // returns the count it reports.
        int changed = pl.inventory.clearMatching(res, sx, sz, before);
        pl.inventoryContainer.broadcastChanges();
        // Non-creative players get their abilities resent after the inventory change.
        if (!pl.abilities.creative) {
            pl.sendAbilities();
        }
        // The affected count is recorded on the sender before the zero check, so it is set even
        // when the command then fails.
        sender.setSlot(ChangeKind.AFFECTED_ITEMS, changed);
        if (changed == 0) {
            throw new CommandException(decryptString2(1400, 0xf50169bc178f54d1L ^ 0x80cce8db4b137897L ^ k), new Object[]{
                pl.getName()
            });
        }
        // sz of 0 picks a direct chat message to the sender; any other value goes through
        // logFeedback with the same name and count.
        if (sz == 0) {
            s = decryptString3(28227, 0x37fb72dfc41757abL ^ 0x52feb9c6fb2010d5L ^ k);
            sender.setHandler(new ChatMessage(s, new Object[]{
                pl.getName(), Integer.valueOf(changed)
            }));
        } else {
            s = decryptString4(11290, 0x6a3f814e4c78c3c1L ^ 0x41ce8e87f097c6e0L ^ k);
            logFeedback(sender, this, s, new Object[]{
                pl.getName(), Integer.valueOf(changed)
            });
        }
    }

    @Override
    public boolean matches(String args[], int index) {
        // Only argument 0 answers true, the position that names a player.
        return index == 0;
    }

    @Override
    public String describe(CommandSender sender) {
        // Decrypted through slot 6's call site, using a key built from key64 as in execute.
        return decryptString5(4169, 0xc1766eec9080beb5L ^ 0xdd5c770a60780b32L ^ (key64 ^ (0x30b621307f6efb8cL ^ 0x30b603efca635bd9L)));
    }

    @Override
    public List collect(CommandSender sender, String args[], BlockPos bp) {
        // Argument 1 completes player names, argument 2 item keys; later positions return null.
        if (args.length == 1) {
            return filterSuggestions(args, getCompletionOptions());
        }
        if (args.length == 2) {
            return filterSuggestions(args, Item.cache.keys());
        } else {
            return null;
        }
    }

    @Override
    public int getPermissionLevel() {
        return 2;
    }

    @Override
    public String getName() {
        // Decrypted through cell 7, the last string cell.
        return decryptString6(2120, 0x82cbe15e2d98f7c8L ^ 0xe03873c46d0e1f13L ^ (key64 ^ (0x4c69d1f3ab4a6873L ^ 0x4c69da8016c90d7aL)));
    }

    // Decrypts the string table: each block is a run of entries, each preceded by its length.
    static {
        try {
            cache = new HashMap(13);
            // Bootstrap3 supplies the key for this class; the lookup class ties it to
            // CommandStrings.
            key64 = Bootstrap3.forClass(0x713278afa4710538L ^ 0xa66badef74d02a27L, 0xced51d311e19b97bL ^ 0x8c34acb7af93519cL, MethodHandles.lookup().lookupClass()).keyFor(0xa92057bf50a9a283L ^ 0xa9204e6c11b6c8a5L);
            long k = key64 ^ (0xaf440f893478742L ^ 0xaf470049df87baaL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte moo[] = new byte[8];
            moo[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                moo[i] = (byte) (k << (i * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(moo);
            byte qwq[] = new byte[8];
            IvParameterSpec ps = new IvParameterSpec(qwq);
            cipher.init(mode, factory.generateSecret(keySpec), ps);
            // The table has seven slots, so both blocks together must hold at most seven entries.
            String[] strings = new String[7];
            int header = 0;
            String s = "";
            int length = "".length();
            // The first entry of a block has no length char; its length is this initial step, 16
            // here and 40 for the second block.
            int step = 16;
            int i0 = -1;
            boolean lastBlock = false;
            while (true) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Trace: i0 starts at -1, so the first entry is chars 0..15; i0 then becomes 16,
                // where the next entry's length char sits, and the next entry starts at 17.
                int start = ++i0;
                String ibuf = s.substring(start, start + step);
                String ss = decodeUtf8(cipher.doFinal(ibuf.getBytes("ISO-8859-1"))).intern();
                strings[header++] = ss;
                i0 += step;
                // Reading past the end of s finishes the block instead of fetching another length.
                if (i0 < length) {
                    step = s.charAt(i0);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                // Switches to the second block exactly once; finishing it ends the loop.
                s = "";
                length = "".length();
                step = 40;
                i0 = -1;
                lastBlock = true;
            }
            decoded = strings;
            // Empty plaintext slots, one per ciphertext entry, for decode to fill.
            decodedCache = new String[decoded.length];
        } catch (Throwable _ex) {
            throw rethrow(_ex);
        }
    }

    /**
     * Each decryptStringN follows one pattern: link its call site on first use, cache it in its
     * own cell, then invoke its current target with (i, k).
     */
    private static String decryptString3(int i, long k) {
        Object ret = Linkage.cells.get(4);
        if (ret == null) {
            try {
                ret = Linkage.keep(4, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError ex) {
                ret = Linkage.keep(4, null, ex);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type, which Linkage.site checked when
            // linking.
            return (String) ((CallSite) ((Linkage) ret).get()).getTarget().invokeExact(i, k);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Uses cell 2.
     */
    private static String decryptString1(int i, long k) {
        Object ret = Linkage.cells.get(2);
        if (ret == null) {
            try {
                ret = Linkage.keep(2, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError ex) {
                ret = Linkage.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) ((Linkage) ret).get()).getTarget().invokeExact(i, k);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Uses cell 5.
     */
    private static String decryptString4(int i, long k) {
        Object ret = Linkage.cells.get(5);
        if (ret == null) {
            try {
                ret = Linkage.keep(5, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError ex) {
                ret = Linkage.keep(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) ((Linkage) ret).get()).getTarget().invokeExact(i, k);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Uses cell 3.
     */
    private static String decryptString2(int i, long k) {
        Object ret = Linkage.cells.get(3);
        if (ret == null) {
            try {
                ret = Linkage.keep(3, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError ex) {
                ret = Linkage.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) ((Linkage) ret).get()).getTarget().invokeExact(i, k);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Uses cell 0.
     */
    private static String decryptString0(int i, long k) {
        Object ret = Linkage.cells.get(0);
        if (ret == null) {
            try {
                ret = Linkage.keep(0, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError ex) {
                ret = Linkage.keep(0, null, ex);
            }
        }
        try {
            return (String) ((CallSite) ((Linkage) ret).get()).getTarget().invokeExact(i, k);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * Uses cell 7.
     */
    private static String decryptString6(int i, long k) {
        Object ret = Linkage.cells.get(7);
        if (ret == null) {
            try {
                ret = Linkage.keep(7, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError ex) {
                ret = Linkage.keep(7, null, ex);
            }
        }
        try {
            return (String) ((CallSite) ((Linkage) ret).get()).getTarget().invokeExact(i, k);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    private static MethodHandle bootstrapStringHandle() {
        // Cell 8 holds the bootstrapString-typed handle that bootstrapCallSite binds into each new
        // site.
        Object ret = Linkage.cells.get(8);
        if (ret == null) {
            try {
                ret = Linkage.keep(8, MethodHandles.lookup().findStatic(CommandStrings.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException ex) {
                ret = Linkage.keep(8, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                ret = Linkage.keep(8, null, ex);
            }
        }
        return (MethodHandle) ((Linkage) ret).get();
    }

    /**
     * Uses cell 6.
     */
    private static String decryptString5(int i, long k) {
        Object ret = Linkage.cells.get(6);
        if (ret == null) {
            try {
                ret = Linkage.keep(6, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError ex) {
                ret = Linkage.keep(6, null, ex);
            }
        }
        try {
            return (String) ((CallSite) ((Linkage) ret).get()).getTarget().invokeExact(i, k);
        } catch (Throwable _ex) {
            throw Linkage.pass(_ex);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is rethrown as-is without being
     * declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    // Lazily linked call sites and handles, each kept once in its own cell.
    private static final class Linkage {

        /**
         * Cell layout: 0 and 2–7 are the seven string call sites, 1 the call-site bootstrap
         * handle, 8 the string bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored; a thread that loses the race returns
         * the winner's Linkage instead of its own.
         */
        static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        /**
         * A stored failure is thrown again on every access instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Runs a bootstrap as invokedynamic would, then checks that it returned a CallSite whose
         * target type equals the requested type in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then passes its
         * result through an identity handle of the type in args[2] so the value is converted to
         * that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * A LinkageError cause is returned directly; otherwise the reflective exception maps to
         * its matching error, IncompatibleClassChangeError by default, with the cause attached.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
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

                error.initCause(ex.getCause() == null ? ex : ex.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, used when invoking a linked call site.
         */
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }
}
