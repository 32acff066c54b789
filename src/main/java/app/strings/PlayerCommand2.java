/*
 * Implements a player-targeted command: it resolves a named player from the first argument, parses
 * the remaining arguments into a message, builds two gray compact chat messages from format
 * strings, sends one to the target and hands the other to the sender through setHandler. Every
 * user-facing text (description, name, alias, usage and self-target errors, both formats) comes
 * from a seven-entry table that the static initializer decrypts with DES/CBC using a key derived
 * from baseKey. Each text is read through its own accessor, which links a call site once in a
 * CallSiteLinker cell and then invokes it with an index and a seed. Because both the table key and
 * every seed are XORed from baseKey, baseKey must be initialized before the static block and
 * before any accessor runs.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerCommand2 extends BaseCommand
{
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Computed once during class initialization from Bootstrap3 with this class as an argument; it
     * is declared above the static block, so Java's textual initialization order sets it before
     * the string table is decrypted.
     */
    private static final long baseKey = Bootstrap3.create(0x345f4b41ddb53373L ^ 0xc0519cf58affedeL,
            0xb13b73a8788f41c0L ^ 0x4147d787f22f39e5L, MethodHandles.lookup().lookupClass())
            .scale(0x1a8597df543e5c5aL ^ 0x1a856ba9ce042c33L);
    /**
     * Defaults to false; whenever it is true, the many guarded `throw null` statements below end
     * the method with a NullPointerException.
     */
    public static boolean assertionsDisabled;
    // Per-thread cipher, key factory and IV used to decrypt the string table
    private static final Map threadArguments = new HashMap<>(13);
    
    public PlayerCommand2() {
    }

    @Override
    public int getPermissionLevel() {
        return 0;
    }

    @Override
    public String describe(CommandSender commandSender) {
        // The seed is XORed with a baseKey-derived value, so the same index yields the right text
        // only when baseKey has its expected value.
        return descriptionSite(1403,
                0xcadb9501f387d00dL ^ 0xc52a3886590f987fL ^ (baseKey ^ (0x19dc856dfd938cc8L ^ 0x19dc9e4aff9899aaL)));
    }

    @Override
    public List collect(CommandSender commandSender, String[] p1, BlockPos p2) {
        // Completion offers only the server's current player names, filtered against the typed
        // arguments.
        return filterSuggestions(p1, Server.getInstance().getPlayerNames());
    }
    
    @Override
    public String getName() {
        return nameSite(20956,
                0x273f338b97e2844eL ^ 0x6e5293eaa60cddc4L ^ (baseKey ^ (0x909a71fcb706bd97L ^ 0x909a4377bd836da9L)));
    }

    @Override
    public List getEntries() {
        final long l = baseKey ^ (0x3280f6b7d90a8fdfL ^ 0x3280c8cf1acfd7c7L);
        // Returns a two-element list; the second element is the decrypted alias text.
        return Arrays.asList(new String[] { "", aliasSite(1260, 0xf90031f71b14c486L ^ 0xb6be1e3b25bfc01bL ^ l) });
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) throws CommandException {
        try {
            // Shared seed mask for every string looked up during this execution.
            long l = baseKey ^ (0xecd1ad8380310253L ^ 0xecd1a1721d271bc6L);
            try {
                if (args.length < 2) {
                    // At least two arguments are required: a player name and one or more message
                    // words.
                    throw new EncryptedMessageVariant(usageErrorSite(14220,
                            0xb3b1ad31b7c4b30fL ^ 0xf42be8d8c81bc57aL ^ l), new Object[0]);
                }
            }
            catch (CommandException cause) {
                // CommandException is caught and returned unchanged, so the usage error propagates
                // with its original type.
                throw passThrough(cause);
            }
            ServerPlayer target = resolvePlayer(commandSender, args[0]);
            CommandSender source;
            // A player cannot target themselves; in that case the self-target error is thrown
            // instead of a message being sent.
            if (target != commandSender) {
                source = commandSender;
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                throw new EncryptedMessage(selfTargetSite(8796,
                        0x97ddbe7a7f1d8d4fL ^ 0xc0fe92acb33feeebL ^ l), new Object[0]);
            }
            int start = 1;
            // Senders that are Player instances parse with the flag cleared; every other sender
            // parses with it set, and the flag is passed to parseComponent as a boolean.
            int parseFlag = commandSender instanceof Player ? 1 : 0;
            if (parseFlag != 0) {
                parseFlag = 0;
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                parseFlag = 1;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Message text starts at args[1], because args[0] was consumed as the target name.
            Node message = parseComponent(source, args, start, parseFlag != 0);
            String format = incomingFormatSite(24759, 0x6f98f81ddc9703b8L ^ 0x13ee4b750de22f4L ^ l);
            // The target receives the sender's handler plus the text; the sender receives the
            // target's display name plus the text, so each side sees the other party.
            ChatMessage incoming = new ChatMessage(format, new Object[] { commandSender.getHandler(), message.getText() });
            String format2 = outgoingFormatSite(6887, 0x881c24ba31ed22afL ^ 0xa01df9010ebcf9b7L ^ l);
            ChatMessage outgoing = new ChatMessage(format2, new Object[] { target.getDisplayName(), message.getText() });
            incoming.getAttributes().setColor(ChatFormat.GRAY).setCompact(Boolean.valueOf(true));
            outgoing.getAttributes().setColor(ChatFormat.GRAY).setCompact(Boolean.valueOf(true));
            target.sendMessage(incoming);
            commandSender.setHandler(outgoing);
        }
        catch (Throwable t) {
            // Any Throwable, checked or not, leaves through rethrow with its original type, not
            // wrapped.
            throw rethrow(t);
        }
    }

    @Override
    public boolean matches(String[] args, final int index) {
        int w = Flags.w();
        int result = index;
        if (w == 0) {
            if (result != 0) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            result = 1;
        }
        if (assertionsDisabled) {
            throw null;
        }
        return (result & 1) != 0;
    }
    
    private static Exception passThrough(final Exception ex) {
        return ex;
    }
    
    /**
     * Because T is inferred as an unchecked type at the call site, a checked Throwable passes
     * through without a throws clause; the RuntimeException return type lets callers write `throw
     * rethrow(t)` so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 0 caches the bootstrap handle; a reflective failure is stored as a LinkageError, so
        // every later call rethrows the same error instead of retrying the lookup.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, MethodHandles.lookup().findStatic(PlayerCommand2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(0, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the signature of bootstrapStringConstant: lookup, the site being linked, the
        // site name and the collected call arguments.
        return MethodType.methodType(Object.class,new Class[] {MethodHandles.Lookup.class,MutableCallSite.class,String.class,Object[].class});
    }

    /**
     * Builds a MutableCallSite whose initial target forwards each call to the bootstrap handle.
     * That target can later replace itself, because the site is passed along as an argument.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's parameters into one Object[], e.g. an (int,long) site
            // becomes a single array {index, seed}.
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // The leading three arguments are bound once here; explicitCastArguments then adapts
            // the handle's Object return to the site's declared String type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            // The failure message carries the site name and type so the failed link can be
            // identified.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // On first use, decrypts the string and relinks the call site to return it as a constant
    private static Object bootstrapStringConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // array holds the (int index, long seed) that bootstrapSite collected from the first
        // invocation.
        final String decrypted = decryptString((int)array[0], (long)array[1]);
        final MethodHandle constant = MethodHandles.constant(String.class, (Object)decrypted);
        final MutableCallSite target = mutableCallSite;
        final MethodHandle value = constant;
        final Class<Integer> type = Integer.TYPE;
        final Class<Long> type2 = Long.TYPE;
        // dropArguments makes the relinked site accept and ignore the (int,long) pair, so later
        // invocations return the cached String without calling decryptString again.
        target.setTarget(MethodHandles.dropArguments(value, 0, new Class[] { type, type2 }));
        return decrypted;
    }

    private static MethodHandle siteHandle() {
        // Cell 2 caches the site bootstrap handle with the same store-once failure handling as
        // cell 0.
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(PlayerCommand2.class, "", siteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(2, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteType() {
        return MethodType.methodType(CallSite.class,new Class[] {MethodHandles.Lookup.class,String.class,MethodType.class});
    }

    /**
     * Must equal the exact (int,long)String shape used by invokeExact in the accessors; any
     * mismatch raises WrongMethodTypeException when the accessors call it.
     */
    private static MethodType decryptType() { return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE}); }

    /**
     * Each string accessor owns one cell (1 and 3 through 8); the first caller links the call
     * site, racing callers all receive whichever entry keep stored first, and a stored
     * LinkageError is rethrown on every call.
     */
    private static String descriptionSite(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, CallSiteLinker.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the (String) cast and the int and long argument types to match
            // decryptType exactly.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking scheme as descriptionSite, using cell 3.
     */
    private static String nameSite(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking scheme as descriptionSite, using cell 4.
     */
    private static String aliasSite(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking scheme as descriptionSite, using cell 5.
     */
    private static String usageErrorSite(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking scheme as descriptionSite, using cell 6.
     */
    private static String selfTargetSite(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking scheme as descriptionSite, using cell 7.
     */
    private static String incomingFormatSite(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking scheme as descriptionSite, using cell 8.
     */
    private static String outgoingFormatSite(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString(int key, final long mult) {
        try {
            // The table slot depends only on key and the low 15 bits of mult; it must fall within
            // the seven entries, or the array access throws.
            final int slot = key ^ (int)(mult & 0x7FFF) ^ 0x6F4B;
            // Each slot is decrypted once and then served from decryptedStrings.
            if (null == PlayerCommand2.decryptedStrings[slot]) {
                Object[] array;
                cached: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        // The cipher, key factory and IV are kept per thread id, so each thread
                        // creates them on its first decryption and reuses them afterwards.
                        array = (Object[]) PlayerCommand2.threadArguments.get(threadId);
                        if (array != null) {
                            break cached;
                        }
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        PlayerCommand2.threadArguments.put(threadId, array);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                // Splits mult into eight big-endian key bytes; e.g. mult 0x0102030405060708 gives
                // {1,2,3,4,5,6,7,8}, since for i=1 the value (mult << 8) >>> 56 is 0x02.
                keyBytes[0] = (byte)(mult >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte)(mult << i * 8 >>> 56);
                    ++i;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secret = ((SecretKeyFactory) array[1]).generateSecret(spec);
                ((Cipher)array[0]).init(2, secret, (IvParameterSpec)array[2]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored string turns back
                // into the raw ciphertext bytes.
                final byte[] bytes = PlayerCommand2.encryptedStrings[slot].getBytes("ISO-8859-1");
                PlayerCommand2.decryptedStrings[slot] = decodeUtf8(((Cipher)array[0]).doFinal(bytes));
            }
            return PlayerCommand2.decryptedStrings[slot];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes one- to three-byte UTF-8 sequences into chars; the output can only be shorter than
     * the input, so a char array of the input length is enough and n tracks how much of it is
     * used.
     */
    private static String decodeUtf8(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 255 & array[i];
            // Bytes below 0xC0 are copied as single chars, including stray continuation bytes 0x80
            // to 0xBF.
            if (n2 < 192) {
                chars[n++] = (char)n2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (n2 < 224) {
                // Two-byte sequence: e.g. 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(n2 & 31) << 6);
                i++;
                chars[n++] = (char)(high | (char)(array[i] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // Any lead byte from 0xE0 upward keeps only its low four bits, so the result
                // always fits in one char.
                final char high = (char)((char)(n2 & 15) << 12);
                i++;
                final char middle = (char)(high | (char)(array[i] & 63) << 6);
                i++;
                chars[n++] = (char)(middle | (char)(array[i] & 63));
            }
            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, n);
    }

    // Decrypts the packed string table into encryptedStrings
    static {
        try {
            // Table key derived from baseKey; split into bytes exactly as in decryptString.
            final long key = PlayerCommand2.baseKey ^ (0xf69d35355083bdf5L ^ 0xf69d31b0a36d5f24L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int initMode = 2;
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(initMode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Seven entries, matching the size of decryptedStrings and the number of accessors.
            final String[] strings = new String[7];
            int count = 0;
            String src = "";
            int length = "".length();
            // The first chunk's length comes from this value; after each chunk, the char at the
            // current offset gives the next chunk's length, and the offset++ at the top of the
            // loop skips that char.
            int chunkLength = 16;
            int offset = -1;
            blobs:
            while (true) {
                offset++;
                // E.g. with offset 0 and length 16, the chunk is chars 0 to 15; the length char
                // then sits at 16 and the next chunk starts at 17.
                String chunk = src.substring(offset, offset + chunkLength);
                int stage = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Interning makes equal decrypted texts share one String instance.
                    final String decoded = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = src.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // In stage 0, the second source, running out of input ends decoding.
                            break blobs;
                        default:
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = src.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue blobs;
                            }
                            // When the first source is exhausted, decoding switches to the second
                            // source with an initial chunk length of 48, and stage becomes 0.
                            src = "";
                            length = "".length();
                            chunkLength = 48;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = src.substring(offset, offset + chunkLength);
                    stage = 0;
                } while (!assertionsDisabled);
                throw null;
            }
            // The table is assigned only after decoding completes; any failure escapes through
            // rethrow and fails class initialization.
            encryptedStrings = strings;
            decryptedStrings = new String[7];
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Stores either a linked value or the LinkageError from linking it, one entry per numbered
     * cell, so each link is attempted once per successful publication.
     */
    private static final class CallSiteLinker
    {
        static final AtomicReferenceArray<CallSiteLinker> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(final int n, final Object value, final LinkageError error) {
            // compareAndSet keeps the first stored entry; a losing thread discards its own and
            // returns the winner's, so every thread sees the same value or error.
            cells.compareAndSet(n, null, new CallSiteLinker(value, error));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                // Replaying the stored error makes every call after a failed link fail the same
                // way.
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a site whose target has another type
                // is rejected.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Requires a bootstrap handle with at least two parameters whose first is a
                // Lookup, then casts the bootstrap result to the class given in arguments[2].
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError already present as the cause is returned directly; otherwise the
            // exception type is mapped to a matching error, with IncompatibleClassChangeError as
            // the default.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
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
            Throwable cause;
            // The new error's cause is the exception's own cause when it has one, else the
            // exception itself.
            if (ex.getCause() == null) {
                cause = ex;
            } else {
                cause = ex.getCause();
            }
            error.initCause(cause);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Nine cells: 0 holds the bootstrap handle, 2 holds the site handle, and 1 and 3
            // through 8 hold the string call sites.
            cells = new AtomicReferenceArray<>(9);
        }
    }
}
