/*
 * Builds a one-line description of the OpenGL context: renderer, version and vendor from
 * GL11.glGetString, joined by two separator strings. Each separator comes through a
 * MutableCallSite. firstSiteString or secondSiteString links the site once through bootstrap. The
 * site's first call runs bootstrapConstant, which decrypts one entry of the strings table with
 * decryptString and rebinds the site to return that string as a constant. LinkageCell slots 0 to 3
 * cache the two call sites and the two method handles they need. The static block must fill
 * strings before any site is first called.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

class GlStringSupplier implements Callable {
    final GameClient this$0;
    /**
     * Encrypted entries filled by the static block; decryptString picks one by a slot computed
     * from its index and key.
     */
    private static final String[] strings;
    private static boolean assertionsOff;
    /**
     * Computed once at class load through Bootstrap3; the static block and call XOR it with
     * constants to get their keys.
     */
    private static final long keySeed = Bootstrap3.create(0x7e625a15981d72c5L ^ 0xe1e0bc456612b0bbL, 0x8035cbc6223528c7L ^ 0x2a192ac8e37ccb69L, MethodHandles.lookup().lookupClass()).scale(0xcdf06c6b272950fL ^ 0xcdfb3b483d0c452L);
    /**
     * Decrypted entries, parallel to strings; a null slot means that entry has not been decrypted
     * yet.
     */
    private static final String[] decodedStrings;
    /**
     * Cipher objects per thread id, so each thread reuses its own Cipher, key factory and IV.
     */
    private static final Map threadCiphers = new HashMap(13);

    // Decrypts the packed string table; each chunk's length is read from the packed text.
    static {
        try {
            long m;
            m = keySeed ^ (0x5e7c3cc845c73fefL ^ 0x5e7c7f3048872d53L);
            Cipher cip = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] kb = new byte[8];
            kb[0] = (byte) ((int) (m >>> 56));
            // Byte 0 is the top byte of m; each later i shifts byte i of m to the top, then down
            // to the low eight bits (i = 1 gives the second-highest byte), so kb holds m high byte
            // first.
            for (int i = 1; i < 8; i++) {
                kb[i] = (byte) ((int) (m << i * 8 >>> 56));
                if (assertionsOff) {
                    throw null;
                }
            }
            cip.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(new byte[8]));
            String[] sa = new String[2];
            int count = 0;
            String s = "";
            int length = "".length();
            int chunk = 24;
            // start begins at -1 because the loop increments it before each read. With a first
            // chunk of 24, the first read is chars 0 to 23, start then becomes 24, the char at 24
            // gives the next chunk length, and the next read begins at 25.
            int start = -1;
            while (true) {
                start++;
                String piece = s.substring(start, start + chunk);
                if (assertionsOff) {
                    throw null;
                }
                String decoded = decodeBytes(cip.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                // sa has two slots, the same size as decodedStrings.
                sa[count++] = decoded;
                if ((start += chunk) >= length) {
                    break;
                }
                chunk = s.charAt(start);
                if (assertionsOff) {
                    throw null;
                }
            }
            strings = sa;
            decodedStrings = new String[2];
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable e) {
            // throwMaybe rethrows the original exception unchanged, so class initialization fails
            // with it.
            throw throwMaybe(e);
        }
    }

    private static String decryptString(int index, long key) {
        try {
            // The slot is index XOR the low 15 bits of key XOR a fixed constant; a call's index
            // and key must be paired so the result is 0 or 1, otherwise the array access throws.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 19101;
            // Each slot is decrypted on its first request only; later requests return the cached
            // string.
            if (decodedStrings[slot] == null) {
                Object[] ciphers;
                lookup: {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) threadCiphers.get(threadId);
                        if (ciphers != null) {
                            break lookup;
                        }
                        // On a thread's first use, a Cipher, a DES key factory and an IV are
                        // created and stored under its id for reuse.
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }

                byte[] kb = new byte[8];
                // The key bytes come from the whole 64-bit key argument, high byte first, in the
                // same way as in the static block.
                kb[0] = (byte) ((int) (key >>> 56));

                for (int i = 1; i < 8; ++i) {
                    kb[i] = (byte) ((int) (key << i * 8 >>> 56));
                    if (assertionsOff) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(kb);
                SecretKey secret = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) ciphers[2]);
                byte[] bytes = strings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return decodedStrings[slot];
        } catch (Throwable e) {
            throw throwMaybe(e);
        }
    }

    GlStringSupplier(GameClient minecraft2) {
        this.this$0 = minecraft2;
    }

    // Replaces the call site's target with the decrypted string as a constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object args[]) {
        // args holds the int and the long from the call site, boxed by the collector handle that
        // bootstrap builds.
        String s1 = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
        // dropArguments lets the constant accept and ignore the (int, long) arguments, so it fits
        // the site's type and later calls skip decryption.
        methodhandle = MethodHandles.dropArguments(methodhandle, 0, new Class[] {
                Integer.TYPE, Long.TYPE
        });
        mutablecallsite.setTarget(methodhandle);
        // The call that triggers linking still needs its value, so the string is also returned
        // directly here.
        return s1;
    }

    // Decodes the modified UTF-8 produced by the cipher.
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        for (int index = 0; index < chars.length; ++index) {
            int value;
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                char combined = (char) ((char) (value & 31) << 6 | (char) (bytes[++index] & 63));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < bytes.length - 2) {
                char combined = (char) ((char) (value & 15) << 12 | (char) (bytes[++index] & 63) << 6 | (char) (bytes[++index] & 63));
                chars[count++] = combined;
            }
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    public Object callAsObject() {
        return this.call();
    }

    @Override
    public String call() {
        // Both key arguments below are a constant XOR m, so they depend on keySeed.
        long m = keySeed ^ (0xd3931da4a4480febL ^ 0xd3937ee6eaff66c9L);
        // GL11.glGetString needs a current GL context on the calling thread. The parts are joined
        // in the order renderer, separator, version, separator, vendor.
        return GL11.glGetString(GL11.GL_RENDERER) + firstSiteString(16023, 0xdb62a4052a89c2aeL ^ 0x8169e6c4acc26869L ^ m) + GL11.glGetString(GL11.GL_VERSION) + secondSiteString(19898, 0x77d26a5f82295001L ^ 0x6dfa34fdcf3789eaL ^ m) + GL11.glGetString(GL11.GL_VENDOR);
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodtype) {
        MutableCallSite mutablecallsite;
        mutablecallsite = new MutableCallSite(methodtype);
        try {
            // The handle has bootstrapConstant's type; asCollector gathers the site's parameters,
            // one per parameter in methodtype, into its trailing Object[].
            MethodHandle methodhandle0 = constantHandle().asCollector(Object[].class, methodtype.parameterCount());
            // insertArguments binds the lookup, this site and the name. explicitCastArguments then
            // boxes the int and long and casts the Object result, so the target matches (int,
            // long)String.
            mutablecallsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle0, 0, new Object[] {
                    lookup, mutablecallsite, s
            }), methodtype));
        } catch (Exception exception) {
            // The message carries the name and method type of the site that failed.
            throw new RuntimeException((new String("")) + " : " + s + " : " + methodtype.toString(), exception);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutablecallsite;
    }


    /**
     * The unchecked generic cast lets any Throwable, checked or not, escape without a throws
     * clause; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException throwMaybe(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String firstSiteString(int index, long key) {
        // Slot 0 holds this site. A LinkageError thrown while linking is stored as well, so later
        // calls rethrow it instead of linking again.
        LinkageCell otherLinkageCell = LinkageCell.cells.get(0);
        if (otherLinkageCell == null) {
            try {
                otherLinkageCell = LinkageCell.keep(0, LinkageCell.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                otherLinkageCell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (int, long)String, which is the
            // type stringType gave the site.
            return (String) ((CallSite) otherLinkageCell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target throws, without wrapping it.
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        MethodHandle mh;
        // Slot 1 caches the bootstrap handle that both call sites use.
        LinkageCell otherLinkageCell = LinkageCell.cells.get(1);
        if (otherLinkageCell == null) {
            try {
                mh = MethodHandles.lookup().findStatic(GlStringSupplier.class, "", bootstrapType());
                otherLinkageCell = LinkageCell.keep(1, mh, null);
            } catch (ReflectiveOperationException exception) {
                // failure turns the reflective exception into a LinkageError so it can be stored
                // in the cell.
                otherLinkageCell = LinkageCell.keep(1, null, LinkageCell.failure(exception));
            } catch (LinkageError error) {
                otherLinkageCell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) otherLinkageCell.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters;
        parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = java.lang.String.class;
        parameters[2] = MethodType.class;
        // Matches bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class[] types;
        types = new Class[2];
        types[0] = Integer.TYPE;
        types[1] = Long.TYPE;
        return MethodType.methodType(String.class, types);
    }

    private static String secondSiteString(int index, long key) {
        // Works like firstSiteString but uses slot 2, so each separator has its own site and its
        // own cached constant.
        LinkageCell otherLinkageCell = LinkageCell.cells.get(2);
        if (otherLinkageCell == null) {
            try {
                otherLinkageCell = LinkageCell.keep(2, LinkageCell.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                otherLinkageCell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) otherLinkageCell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle constantHandle() {
        MethodHandle mh;
        // Slot 3 caches the handle that bootstrap adapts into each site's first target.
        LinkageCell otherLinkageCell = LinkageCell.cells.get(3);
        if (otherLinkageCell == null) {
            try {
                mh = MethodHandles.lookup().findStatic(GlStringSupplier.class, "", constantType());
                otherLinkageCell = LinkageCell.keep(3, mh, null);
            } catch (ReflectiveOperationException exception) {
                otherLinkageCell = LinkageCell.keep(3, null, LinkageCell.failure(exception));
            } catch (LinkageError error) {
                otherLinkageCell = LinkageCell.keep(3, null, error);
            }
        }
        return (MethodHandle) otherLinkageCell.get();
    }

    private static MethodType constantType() {
        Class[] types;
        types = new Class[4];
        types[0] = MethodHandles.Lookup.class;
        types[1] = MutableCallSite.class;
        types[2] = String.class;
        types[3] = Object[].class;
        // Matches bootstrapConstant's signature; the Object return and the trailing Object[] let
        // asCollector and explicitCastArguments adapt it.
        return MethodType.methodType(Object.class, types);
    }

    // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
    private static final class LinkageCell {
        /**
         * Four slots: 0 and 2 hold call sites, 1 and 3 hold method handles.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
        final Object metaObj;
        final LinkageError metaErr;

        LinkageCell(Object value, LinkageError meowError) {
            this.metaObj = value;
            this.metaErr = meowError;
        }

        static LinkageCell keep(int cell, Object value, LinkageError meowError) {
            // compareAndSet keeps whichever cell is stored first; a thread that loses the race
            // reads the winner's cell, so all callers share one value or one error.
            cells.compareAndSet(cell, null, new LinkageCell(value, meowError));
            return cells.get(cell);
        }

        Object get() {
            if (this.metaErr != null) {
                throw this.metaErr;
            } else {
                return this.metaObj;
            }
        }

        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The result must be a CallSite whose target type equals arguments[2], the
                // requested MethodType. A ClassCastException or WrongMethodTypeException from
                // these checks is wrapped in BootstrapMethodError by the catch below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Only a bootstrap handle with at least two parameters and a Lookup first is
                // accepted. Its result goes through identity on a Class taken from arguments,
                // which casts it to that class.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[(int) ((long) (2028691181 ^ 2028691183))]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the exception type picks the
            // error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
            // gives IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The new error's cause is the exception's own cause if it has one, else the
                // exception itself, so the original trace is kept.
                error.initCause((Throwable) (thrown.getCause() == null ? thrown : thrown.getCause()));
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Rethrows through an unchecked generic cast, so callers can write throw pass(e) for
            // any Throwable.
            throw (T) thrown;
        }
    }
}
