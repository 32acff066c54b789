/*
 * Routes the first packet of a connection by the state it asks for next. A login request is
 * checked against protocol version 47 and handed to a LoginHandler, a status request goes to a
 * ReplyHandler, and any other state, or any non-zero flag value, ends in an exception. Rejection
 * messages are DES-decrypted on first use: each call passes an int and a long, the shared seed
 * yields the key and an index into a three-entry table, and the text is cached in that table and
 * by rebinding a MutableCallSite to a constant. Call sites and method handles are linked lazily
 * through LinkageCell slots, which also remember linkage failures.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

public class ProtocolHandler implements PacketVisitor {

    /**
     * Base value for every key and table index in this class; each use XORs it with a fixed long,
     * so changing it changes every derived key at once.
     */
    private static final long seed = Bootstrap3.create(0x9da4e50df338edfaL ^ 0xe88a6d285659a4b0L, 0xff30bc4900c8cd61L ^ 0x8cd08239d23a73cbL, MethodHandles.lookup().lookupClass()).scale(0xc930fe4dcb7d4f85L ^ 0xc930b1dd9e405b04L);

    public static boolean assertionsDisabled;

    /**
     * Per-thread DES Cipher, key factory and zero IV, keyed by thread id, because a Cipher carries
     * state from init to doFinal; 13 is only the initial capacity.
     */
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Lazily filled plaintext cache parallel to encrypted; a null entry means that index has not
     * been decrypted yet.
     */
    private static final String[] decrypted;
    /**
     * Strings produced by the static block's first pass, each decrypted again by decryptString
     * with a key taken from its caller's long.
     */
    private static final String[] encrypted;

    static {
        try {
            String _str_ = "";
            Cipher _ctx_;
            // Key material for the first pass; the eight key bytes below are taken from this long,
            // most significant first.
            long _seed_ = seed ^ (0xa1a4020956c222eaL ^0xa1a4033a6e82fa24L);
            Cipher _cipher_ = _ctx_ = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int _mode_ = Cipher.DECRYPT_MODE;
            SecretKeyFactory _factory_ = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            // Byte j is (seed << 8j) >>> 56, which is big-endian order: a seed of
            // 0x0102030405060708 gives key bytes 01 02 03 04 05 06 07 08.
            key[0] = (byte) (int) (_seed_ >>> 56);
            int j = 1;
            while (j < 8) {
                key[j] = (byte) (int) (_seed_ << j * 8 >>> 56);
                j++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // CBC with a zero IV is used here and in decryptString alike.
            _cipher_.init(_mode_, _factory_.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            String[] result = new String[3];
            int x = 0;
            int length = _str_.length();
            // The first slice is 40 chars long; each later slice is preceded by one char whose
            // code gives that slice's length.
            int chunk = 40;
            int index = -1;
            while (true) {
                index++;
                // Trace: index goes from -1 to 0 for slice [0,40), then to 40, where charAt(40) is
                // read as the next length, and the loop bumps index to 41 so the length char
                // itself is skipped.
                String slice = _str_.substring(index, index + chunk);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char from 0 to 255 back to one byte unchanged, so the
                // string carries raw ciphertext; interning lets equal decoded strings share one
                // instance.
                String text = bytesToString(_ctx_.doFinal(slice.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                result[x++] = text;
                // The loop ends once the next start reaches the input length, so result gets one
                // entry per slice, and there must be no more than three slices.
                if ((index += chunk) >= length) {
                    break;
                }
                chunk = _str_.charAt(index);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encrypted = result;
            decrypted = new String[3];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Any failure here aborts class initialization; rethrow lets checked exceptions leave
            // the initializer without being declared.
            throw rethrow(thrown);
        }
    }

    private final Server server;
    private final NetworkManager channel;

    /**
     * Target reached on the first call of a string site: arguments holds that site's int and long,
     * boxed by the collector built in bootstrapCallSite.
     */
    private static Object bootstrapString(Lookup lookup, MutableCallSite callSite, String name, Object[] arguments) {
        String message = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        // Rebinds the site to a constant that ignores its int and long arguments, so every later
        // call returns the cached message without touching the cipher.
        callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, message), 0, new Class[] {int.class, long.class}));
        return message;
    }

    /**
     * Returns plaintext number index from the cache, decrypting it on first request with a DES key
     * built from s the same way the static block builds its key.
     */
    private static String decryptString(int n, long s) {
        try {
            // n and the low bits of s combine with a fixed value into the table index, which must
            // fall within 0 to 2 for the three-entry arrays.
            int index = n ^ (int) (s & (0x826645a45d9cfedL ^ 0x826645a45d9b012L)) ^ (int) ((long) 1727214574 ^ 1727205808);
            if (decrypted[index] == null) {
                Object[] objects;
                try {
                    long threadId = Thread.currentThread().getId();
                    // The long thread id is autoboxed to Long, matching the Long key stored below,
                    // so each thread finds its own cipher objects.
                    objects = (Object[])cipherCache.get(threadId);
                    if (objects == null) {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(Long.valueOf(threadId), objects);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                byte[] key = new byte[8];
                key[0] = (byte)(s >>> 56);
                for (int i = 1; i < key.length; i++) {
                    key[i] = (byte)(s << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The cipher is re-initialised on every miss because the key depends on s, which
                // each call supplies.
                DESKeySpec spec2 = new DESKeySpec(key);
                SecretKey key2 = ((SecretKeyFactory) objects[1]).generateSecret(spec2);
                ((Cipher) objects[0]).init(Cipher.DECRYPT_MODE, key2, (IvParameterSpec) objects[2]);
                byte[] bytes2 = encrypted[index].getBytes("ISO-8859-1");
                // Stored before returning, so a repeat request for the same index skips
                // decryption.
                decrypted[index] = bytesToString(((Cipher) objects[0]).doFinal(bytes2));
            }
            return decrypted[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public ProtocolHandler(Server server, NetworkManager channel) {
        this.server = server;
        this.channel = channel;
    }

    @Override
    public void visit(Node packet) {
    }

    @Override
    public void visit(HandshakePacket packet) {
        // Key base for this method: each string call below gets a fixed int plus a long XORed with
        // seed2, from which decryptString derives index and key.
        long seed2 = seed ^ (0x8707455d7f247db4L ^ 0x87074f13b20c507bL);
        int flags = Flags.getFlags();
        ChannelState nextState = packet.getNextState();
        // Only a zero flag gives normal routing; the switch handles LOGIN and STATUS and leaves
        // any other state for the exception at the end.
        if (flags == 0) {
            switch (nextState) {
                case LOGIN: {
                    channel.setState(ChannelState.LOGIN);
                    int handshakeProtocolVersion = packet.getProtocolVersion();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    final int realServerProtocolVersion = 47;
                    // Upper and lower bound are both 47, so only exactly 47 passes: 48 takes this
                    // branch and gets the first message, 46 passes it and fails the next check.
                    if (handshakeProtocolVersion > realServerProtocolVersion) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        TextMessage textMessage = new TextMessage(stringSite0((int) ((long) 1840526659 ^ 1840544873), 0x9d650f4a18eec382L ^ 0xf0a2795c949a8458L ^ seed2));
                        // The same TextMessage is both sent to the client and passed to
                        // disconnect.
                        channel.send(new Envelope(textMessage));
                        channel.disconnect(textMessage);
                        return;
                    }
                    handshakeProtocolVersion = packet.getProtocolVersion();
                    final int minimalProtocolVersion = 47;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (handshakeProtocolVersion < minimalProtocolVersion) {
                        TextMessage textMessage = new TextMessage(stringSite1((int) ((long) 1031313377 ^ 1031314619), 0xd464c773338808b9L ^ 0xa55e1ce8ceff8d10L ^ seed2));
                        channel.send(new Envelope(textMessage));
                        channel.disconnect(textMessage);
                        return;
                    }
                    // Only a version of exactly 47 reaches here; later packets on the channel go
                    // to the LoginHandler.
                    channel.setVisitor(new LoginHandler(server, channel));
                    return;
                }
                case STATUS:
                    // A status request skips the version check entirely.
                    channel.setState(ChannelState.STATUS);
                    channel.setVisitor(new ReplyHandler(server, channel));
                    return;
                default:
                    break;
            }
        } else {
            // with a non-zero flag every step runs in turn before the state is rejected
            TextMessage textMessage = new TextMessage(stringSite1((int) ((long) 1031313377 ^ 1031314619), 0xd464c773338808b9L ^ 0xa55e1ce8ceff8d10L ^ seed2));
            channel.send(new Envelope(textMessage));
            channel.disconnect(textMessage);
            channel.setVisitor(new LoginHandler(server, channel));
            if (assertionsDisabled) {
                throw null;
            }
            channel.setState(ChannelState.STATUS);
            channel.setVisitor(new ReplyHandler(server, channel));
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Reached for any state other than LOGIN or STATUS when the flag is zero, and always after
        // the non-zero-flag branch; the decrypted prefix is followed by the state's name.
        throw unwrap(new UnsupportedOperationException(stringSite2((int) ((long) 239716866 ^ 239729208), 0x3cf46ea0e247947eL ^ 0x45f9e63968b6aab5L ^ seed2) + packet.getNextState()));
    }

    /**
     * Links a string site: its first invocation collects the (int, long) arguments into an
     * Object[], prepends the lookup, this call site and the name, and so calls the constant
     * target, which then rebinds the site.
     */
    private static CallSite bootstrapCallSite(Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            handle = MethodHandles.insertArguments(handle, 0, new Object[] { lookup, callSite, name });
            // explicitCastArguments turns the handle's Object-based shape back into the site's
            // exact type, which setTarget on a MutableCallSite requires.
            handle = MethodHandles.explicitCastArguments(handle, type);
            callSite.setTarget(handle);
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return callSite;
    }

    /**
     * Decodes UTF-8 style bytes: below 0xC0 gives one char, 0xC0 to 0xDF starts a two-byte form,
     * 0xE0 and above a three-byte form. Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, and E2 82
     * AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
     */
    private static String bytesToString(byte[] b) {
        int j = 0;
        int length;
        // Each char uses at least one byte, so b.length chars always suffice; j counts the chars
        // actually written and trims the result.
        char[] c = new char[length = b.length];
        int i = 0;
        while (i < length) {
            int c2;
            if ((c2 = 0xFF & b[i]) < 0xC0) {
                c[j++] = (char) c2;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (c2 < 0xE0) {
                char high = (char) ((char) (c2 & 0x1F) << 6);
                i++;
                c[j++] = (char) (high | (char) (b[i] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (c2 & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (b[i] & 0x3F) << 6);
                i++;
                c[j++] = (char) (middle | (char) (b[i] & 0x3F));
            }
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(c, 0, j);
    }

    /**
     * Throws thrown unchanged; T is inferred as RuntimeException at the call site, so checked
     * exceptions pass without a throws clause, and the return type lets callers write throw
     * rethrow(x) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    private static String stringSite0(int n, long s) {
        // Slot 0 holds this site's CallSite, or the LinkageError from linking it, which get()
        // rethrows on every later call.
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError er) {
                linkageCell = LinkageCell.keep(0, null, er);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, hence the primitive
            // arguments and the String cast.
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, s);
        } catch (Throwable er) {
            throw LinkageCell.pass(er);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with bootstrapType's shape; lookup
     * failures become LinkageErrors and are cached the same way.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ProtocolHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(ex));
            } catch (LinkageError er) {
                linkageCell = LinkageCell.keep(1, null, er);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { Lookup.class, String.class, MethodType.class });
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Same pattern as stringSite0 but in slot 2, so each site links and keeps its own CallSite.
     */
    private static String stringSite1(int n, long s) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError er) {
                linkageCell = LinkageCell.keep(2, null, er);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, s);
        } catch (Throwable er) {
            throw LinkageCell.pass(er);
        }
    }

    /**
     * Same pattern again, in slot 3.
     */
    private static String stringSite2(int n, long s) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError er) {
                linkageCell = LinkageCell.keep(3, null, er);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, s);
        } catch (Throwable er) {
            throw LinkageCell.pass(er);
        }
    }

    /**
     * Slot 4 caches a handle to a static method with constantType's shape, which is
     * bootstrapString's signature.
     */
    private static MethodHandle constantHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, MethodHandles.lookup().findStatic(ProtocolHandler.class, "", constantType()), null);
            } catch (ReflectiveOperationException ex) {
                linkageCell = LinkageCell.keep(4, null, LinkageCell.failure(ex));
            } catch (LinkageError er) {
                linkageCell = LinkageCell.keep(4, null, er);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    private static MethodType constantType() {
        return MethodType.methodType(Object.class, new Class[] { Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Write-once cache of linkage results, one slot per site or handle, holding either a value or
     * the error that linking raised.
     */
    private static final class LinkageCell {
        /**
         * Slots 0, 2 and 3 serve the three string sites, 1 the bootstrap handle and 4 the constant
         * handle.
         */
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;
        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first cell stored; reading the slot back returns that
            // winner, so racing threads all use one result.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Calls the bootstrap handle with lookup, name and type and accepts only a CallSite whose
         * target type equals that requested type; Errors pass through and other throwables become
         * BootstrapMethodError, as invokedynamic linkage does.
         */
        static Object site(MethodHandle lambda, Object... arg) {
            Object result;
            try {
                result = (Object)lambda.invokeWithArguments(arg);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arg[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return result;
        }
        /**
         * Requires a handle of at least two parameters with a Lookup first, invokes it, and passes
         * the result through an identity handle of the class in arg[2], which casts it to that
         * type.
         */
        static Object constant(MethodHandle lambda, Object... arg) {
            try {
                if (lambda.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (lambda.type().parameterType(0) != Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arg[2])
                        .invoke((Object)lambda.invokeWithArguments(arg));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        /**
         * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as is,
         * otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type,
         * else IncompatibleClassChangeError, with the cause chained.
         */
        static LinkageError failure(ReflectiveOperationException in) {
            if (in.getCause() instanceof LinkageError) {
                return (LinkageError)in.getCause();
            }
            LinkageError er = new IncompatibleClassChangeError(in.getMessage());
            if (in instanceof java.lang.IllegalAccessException) {
                er = new IllegalAccessError(in.getMessage());
            }
            if (in instanceof java.lang.NoSuchMethodException) {
                er = new NoSuchMethodError(in.getMessage());
            }
            if (in instanceof java.lang.NoSuchFieldException) {
                er = new NoSuchFieldError(in.getMessage());
            }
            er.initCause(in.getCause() != null ? in.getCause() : in);
            return er;
        }
        /**
         * Same unchecked rethrow as the outer class's rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
        static {
            cells = new AtomicReferenceArray<LinkageCell>(5);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static UnsupportedOperationException unwrap(UnsupportedOperationException resolution) {
        return resolution;
    }

    }
