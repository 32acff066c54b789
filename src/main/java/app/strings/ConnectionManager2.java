package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionManager2
{
    private static final Map threadCiphers;
    private static final Logger log;
    private static final String[] encodedStrings;
    private static boolean assertionsOff;
    private final List connections;
    private static final long seed = Bootstrap3.create(0xD2C20D2C46D52277L ^ 0xE638AED2D6D4D9F7L,
            0xCDF0866472B745AEL ^ 0xD2676CDBCE6DE766L, MethodHandles.lookup().lookupClass())
            .derive(0xF6F7A64711288FC8L ^ 0xF6F7508E8614DD9DL);
    private static final String[] decodedStrings;

    public ConnectionManager2() {
        this.connections = Collections.synchronizedList(Lists.newArrayList());
    }

    public void pollConnections() {
        try {
            final long key = ConnectionManager2.seed ^ 0x3D97C4ED9D5EFA46L ^ 0x3D9786CABFFD721FL;
            synchronized (this.connections) {
                final Iterator iterator = this.connections.iterator();
                while (iterator.hasNext()) {
                    final NetworkManager manager = (NetworkManager) iterator.next();
                    try {
                        if (manager.isChannelOpen()) {
                            manager.tick();
                        }
                        else {
                            iterator.remove();
                            manager.handleClose();
                        }
                    }
                    catch (PayloadException ex) {
                        throw passThrough(ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }
            if (assertionsOff) {
                throw null;
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    public void flushPending() {
        try {
            final long key = ConnectionManager2.seed ^ 0xDCA109FF66167860L ^ 0xDCA160873FBF2E81L;
            synchronized (this.connections) {
                final Iterator iterator = this.connections.iterator();
                while (iterator.hasNext()) {
                    final NetworkManager manager = (NetworkManager) iterator.next();
                    try {
                        if (manager.isChannelOpen()) {
                            iterator.remove();
                            manager.disconnect(new TextMessage(decryptSite0(14477, key ^ 0x36AB3F50017123CBL ^ 0x3CFAC02FC74C91D7L)));
                        }
                    }
                    catch (PayloadException ex) {
                        throw passThrough(ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }
            if (assertionsOff) {
                throw null;
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static Throwable passThrough(final Throwable ex) {
        return ex;
    }
    
    public void connect(final String string, final SessionRecord serverPingData) throws UnknownHostException {
        try {
            final long key = ConnectionManager2.seed ^ 0x7A5DE990DC474180L ^ 0x7A5DC1E9F6EB01FBL;
            final int mode = Flags.mode();
            if (mode == 0 && string == null) {
                return;
            }
            boolean skip = string.startsWith(decryptSite1(3521, key ^ 0x879A1A2F080D51DBL ^ 0xB59387C35C1B4010L));
            if (mode == 0) {
                if (skip) {
                    return;
                }
                skip = string.isEmpty();
                if (assertionsOff) {
                    throw null;
                }
            }
            if (skip) {
                return;
            }
            final Pair2 serverAddress = Pair2.parsePair(string);
            final NetworkManager manager = NetworkManager.connectTcp(InetAddress.getByName(serverAddress.getSecond()), serverAddress.getFirst());
            this.connections.add(manager);
            manager.setVisitor(new ConnectionHandler2(this, serverPingData, manager, string));
            try {
                manager.send(new HandshakePacket(StringDecryptor27.decodedLength, serverAddress.getSecond(), serverAddress.getFirst(), ChannelState.STATUS));
                manager.send(new EmptyPacket());
            }
            catch (Throwable ex) {
                getLog().error((Object)ex);
                return;
            }
            if (assertionsOff) {
                throw null;
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    
    static Logger getLog() {
        return ConnectionManager2.log;
    }

    private static MethodHandle constantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ConnectionManager2.class, "", constantMethodType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType constantMethodType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, (Object)mutableCallSite, s }), methodType));
        }
        catch (Exception e) {
            throw new RuntimeException("" + " : " + s + " : " + methodType.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }
    
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decoded = ConnectionManager2.openStringDecryptor((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, decoded), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decoded;
    }
    
    private static String openStringDecryptor(final int id, final long key) {
        try {
            final int index = id ^ (int)(key & (0x2025886A52C5009EL ^ 0x2025886A52C57F61L)) ^ 0x5547;
            if (ConnectionManager2.decodedStrings[index] == null) {
                Object[] ciphers;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[])ConnectionManager2.threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                        ConnectionManager2.threadCiphers.put(threadId, ciphers);
                    }
                }
                catch (Exception cause) {
                    throw new RuntimeException("", cause);
                }
                if (assertionsOff) {
                    throw null;
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                    if (assertionsOff) {
                        throw null;
                    }
                }
                final SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
                final byte[] bytes = ConnectionManager2.encodedStrings[index].getBytes("ISO-8859-1");
                ConnectionManager2.decodedStrings[index] = bytesToString(((Cipher)ciphers[0]).doFinal(bytes));
            }
            return ConnectionManager2.decodedStrings[index];
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ConnectionManager2.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapMethodType() {
        return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    private static MethodType decryptMethodType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    private static String decryptSite0(final int p0, final long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    private static String decryptSite1(final int p0, final long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final char[] chars = new char[array.length];
        for (int length = array.length, i = 0; i < length; ++i) {
            final int value;
            if ((value = (0xFF & array[i])) < 192) {
                chars[n++] = (char)value;
            }
            else if (value < 224) {
                chars[n++] = (char)((char)(value & 0x1F) << 6 | (char)(array[++i] & 0x3F));
            }
            else if (i < length - 2) {
                chars[n++] = (char)((char)(value & 0xF) << 12 | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
            }
        }
        return new String(chars, 0, n);
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    // Decrypts the packed string table with a key derived from the class seed.
    static {
        try {
            threadCiphers = new HashMap<>(13);
            final long key = ConnectionManager2.seed ^ 0x3233A19198A510BCL ^ 0x3233C3D7F8244897L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (ConnectionManager2.assertionsOff) {
                    throw null;
                }
            }
            cipher.init(2, instance.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] array = new String[2];
            int n = 0;
            final String s = "";
            final int length = "".length();
            int chunkLength = 32;
            int i = -1;
            while (true) {
                ++i;
                final String substring = s.substring(i, i + chunkLength);
                if (ConnectionManager2.assertionsOff) {
                    throw null;
                }
                final String intern = bytesToString(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if (ConnectionManager2.assertionsOff) {
                    throw null;
                }
                array[n++] = intern;
                i += chunkLength;
                if (i >= length) {
                    break;
                }
                chunkLength = s.charAt(i);
                if (ConnectionManager2.assertionsOff) {
                    throw null;
                }
            }
            encodedStrings = array;
            decodedStrings = new String[2];
            if (ConnectionManager2.assertionsOff) {
                throw null;
            }
            log = LogManager.getLogger();
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object made = methodHandle.invokeWithArguments(array);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle mh, final Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(mh.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
