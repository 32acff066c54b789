/*
 * Holds one item stack for a block and saves and loads it through CompoundTag, reading tag names
 * from a small encrypted string table. The static initializer decrypts that table into
 * encryptedStrings, and decryptString decrypts single entries on demand into decryptedStrings.
 * Each tag-name lookup goes through a decryptSiteN method, which lazily links a MutableCallSite
 * whose first call decrypts the string and then rebinds the site to a constant handle. SiteLinkage
 * keeps every linked handle or linkage failure in a shared slot array, so each lookup is linked at
 * most once per slot.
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

public class TileItemHolder extends TileEntity {

    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and zero IV, so each thread
     * that decrypts reuses its own cipher objects.
     */
    private static final Map threadCiphers;

    /**
     * Computed once at class init from Bootstrap3 and this class; each method's local key is this
     * value XORed with a constant, and the decryption keys come from those locals.
     */
    private static final long classKey = Bootstrap3.forClass(0x2436fd18cd6f83dL ^ 0x1e90c6d42f201999L,
            0xcdedafbdb7925976L ^ 0xc997f95ab30b08d6L, MethodHandles.lookup().lookupClass())
            .derive(0x6161001129f2b1c2L ^ 0x6161ba47159959d1L);

    /**
     * Filled by the static initializer with the cipher text of each table entry; decryptString
     * reads it by index.
     */
    private static final String[] encryptedStrings;

    /**
     * Lazily filled cache with the same indexes as encryptedStrings; a null slot means that entry
     * has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    
    public ItemStack getData() { return tileData; }
    
    private ItemStack tileData;
    
    public static boolean assertionsDisabled;

    // decrypts the packed string table that decryptString works on
    static {
        try {
            threadCiphers = new HashMap<>(13);
            long key = classKey ^ (0xe4e0ed6903749149L ^ 0xe4e08f2948c130d5L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is the 64-bit key split big-endian, most significant byte first: for a
            // key of 0x0102030405060708, byte 0 is 0x01 and byte 1 is 0x02, because shifting left
            // by 8 and then right by 56 leaves the second-highest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Each decrypted chunk is stored in order, so the slot index of a string is its
            // position across both packed blocks.
            String[] strings = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 32;
            // Starts at -1 so the first pre-increment lands on 0. After that, offset points at a
            // char that holds the next chunk length, and the increment steps past it to the chunk
            // itself.
            int offset = -1;
            outer: while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                // Part -1 takes the default branch, which walks the first packed block. Once that
                // block is used up, part becomes 0 and case 0 walks the second block, then
                // publishes the arrays.
                int part = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each chunk's chars are turned back into bytes with ISO-8859-1, which maps
                    // each char 0 to 255 to one byte, and are decrypted as one DES/CBC message.
                    String value = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (part) {
                        case 0:
                            strings[count++] = value;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            encryptedStrings = strings;
                            decryptedStrings = new String[4];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[count++] = value;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // continue with the second packed block
                            packed = "";
                            packedLength = "".length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    part = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable t) {
            // Rethrows any checked or unchecked failure as it is, so a failed decryption aborts
            // class initialization.
            throw rethrow(t);
        }
    }
    
    @Override
    public void writeToNbt(CompoundTag n) {
        long key = classKey ^ (0x4b52e7bd7b6b1f3eL ^ 0x4b52d3b917434037L);
        super.writeToNbt(n);
        if (getData() == null) return;
        // Nothing is written for an empty holder, so the tag then carries only what super writes.
        n.setTag(decryptSite4(18616, 0x965ca68030740e07L ^ 0xfe0c35c113ee0cc0L ^ key),
                getData().writeToNbt(new CompoundTag()));
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void readFromNbt(CompoundTag n) {
        long key = classKey ^ (0x1d2fa5cf59797de9L ^ 0x1d2fd68bc5ab4732L);
        // Read before super.readFromNbt, and it decides which of the two stored layouts is parsed.
        int flag = Flags.getSecondaryFlag();
        super.readFromNbt(n);
        // type starts as 1 when a tag of type 10 exists under the looked-up name, and 0 when it
        // does not.
        int type = n.hasKey(decryptSite0(8433, 0xb2d2cfee7ce64a2bL ^ 0xd16c3d4247fec575L ^ key), 10) ? 1 : 0;
        // with the flag set, only the id field is read
        if (flag == 0) {
            if (type != 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                setData(ItemStack.loadFromNbt(n.getCompound(decryptSite1(18616, 0xed7a12209729c126L ^ 0x852ac6214449a633L ^ key))));
                return;
            }
            // With no compound present, an int field replaces type. For example, a stored value of
            // 2 passes the check below, while 0 or a negative value leaves the holder unchanged.
            type = n.getInt(decryptSite2(5823, 0x6ca0af5a6631146bL ^ 0x66f84bdd8e85ad7aL ^ key));
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (type <= 0) return;
        // Builds a stack of count 1 and damage 0 from the stored id alone, so any other stack data
        // is not restored on this path.
        setData(new ItemStack(Item.fromId(n.getInt(decryptSite3(15288, 0x664baad450f2df09L ^ 0x7b8a91a9228bcb1dL ^ key))), 1, 0));
        if (assertionsDisabled) {
            throw null;
        }
    }
    
    /**
     * Marks the tile dirty so the change is saved; passing null empties the holder.
     */
    public void setData(ItemStack is) {
        this.tileData = is;
        markDirty();
    }
    
    /**
     * Builds a call site of the requested type whose target is the handle from bootstrapHandle.
     * The Lookup, the site itself and the name are bound in front, and the call's own arguments
     * are collected into an Object[]. explicitCastArguments adapts the Object return to the site's
     * type.
     */
    private static java.lang.invoke.CallSite bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup caller, java.lang.String dynMethodName,
            java.lang.invoke.MethodType dynMethodType) {
        java.lang.invoke.MutableCallSite result = new java.lang.invoke.MutableCallSite(dynMethodType);
        try {
            java.lang.invoke.MethodHandle bootstrap = bootstrapHandle().asCollector(Object[].class, dynMethodType.parameterCount());
            Object[] info = new Object[] { caller, result, dynMethodName };
            java.lang.invoke.MethodHandle target = java.lang.invoke.MethodHandles.insertArguments(bootstrap, 0, info);
            target = java.lang.invoke.MethodHandles.explicitCastArguments(target, dynMethodType);
            result.setTarget(target);
        } catch (Exception ex) {
            throw new java.lang.RuntimeException(new StringBuilder().append("").append("").append(dynMethodName)
                    .append("").append(dynMethodType.toString()).toString(), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return result;
    }
    /**
     * Runs on the first call through a site. It decrypts using the int in extraArgs[0] and the
     * long in extraArgs[1], then retargets the site to a constant that ignores its (int, long)
     * arguments, so later calls return the cached string without decrypting.
     */
    private static java.lang.Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup caller, java.lang.invoke.MutableCallSite result,
            java.lang.String dynMethodName, java.lang.Object[] extraArgs) {
        java.lang.String o = decryptString(((Integer) extraArgs[0]).intValue(),
                ((Long) extraArgs[1]).longValue());
        java.lang.invoke.MethodHandle target = java.lang.invoke.MethodHandles.constant(java.lang.String.class, o);
        target = java.lang.invoke.MethodHandles.dropArguments(target, 0,
                new Class[] {
                        int.class,
                        long.class
                });
        result.setTarget(target);
        return o;
    }
    private static java.lang.String decryptString(int key2, long partialKey) {
        try {
            // The table index mixes key2 with the low 15 bits of partialKey and a constant. The
            // result must land inside the table (0 to 3), or the array access throws.
            int realKey = key2 ^ (int) (partialKey & 0x7fffL) ^ 0x4bcb;
            if (decryptedStrings[realKey] == null) {
                long threadId;
                Object[] threadData;
                try {
                    threadId = java.lang.Thread.currentThread().getId();
                    threadData = (Object[]) threadCiphers.get(Long
                            .valueOf(threadId));
                } catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // The first decryption on a thread creates that thread's cipher objects. A Cipher
                // carries state between init and doFinal, so each thread gets its own instead of
                // sharing one.
                if (threadData == null) {
                    try {
                        threadData = new Object[3];
                        threadData[0] = Cipher.getInstance("DES/CBC"
                                + "/PKCS5Padding");
                        threadData[1] = SecretKeyFactory.getInstance("DES");
                        threadData[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(Long.valueOf(threadId), threadData);
                    } catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                // Uses the same big-endian byte layout as the static initializer, but takes all 64
                // bits of partialKey as the key.
                keyBytes[0] = (byte) (partialKey >>> 56);
                for (int offset = 1; offset < 8; offset++) {
                    keyBytes[offset] = (byte) (partialKey << offset * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey theKey = ((SecretKeyFactory) threadData[1])
                        .generateSecret(desKeySpec);
                ((Cipher) threadData[0]).init(Cipher.DECRYPT_MODE, theKey,
                        (IvParameterSpec) threadData[2]);
                byte[] encryptedDataBytes = encryptedStrings[realKey]
                        .getBytes("ISO-8859-1");
                byte[] decrypted = ((Cipher) threadData[0])
                        .doFinal(encryptedDataBytes);
                String decryptedString = decodeModifiedUtf8(decrypted);
                decryptedStrings[realKey] = decryptedString;
            }
            return decryptedStrings[realKey];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Cell 0 caches this site. The first caller links it through decryptBootstrap; a LinkageError
     * is stored too, so every later call rethrows the same error instead of relinking. invokeExact
     * needs the (int, long)String shape that decryptSiteType gives.
     */
    private static String decryptSite0(int p0, long p1) {
        SiteLinkage o = SiteLinkage.cells.get(0);
        if (o == null) {
            try {
                o = SiteLinkage.keep(0, SiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                o = SiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) o.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw SiteLinkage.pass(t);
        }
    }
    /**
     * Same scheme as decryptSite0, using cell 2.
     */
    private static String decryptSite1(int p0, long p1) {
        SiteLinkage o = SiteLinkage.cells.get(2);
        if (o == null) {
            try {
                o = SiteLinkage.keep(2, SiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                o = SiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) o.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw SiteLinkage.pass(t);
        }
    }
    /**
     * Same scheme as decryptSite0, using cell 3.
     */
    private static String decryptSite2(int p0, long p1) {
        SiteLinkage o = SiteLinkage.cells.get(3);
        if (o == null) {
            try {
                o = SiteLinkage.keep(3, SiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                o = SiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) o.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw SiteLinkage.pass(t);
        }
    }
    /**
     * Same scheme as decryptSite0, using cell 4.
     */
    private static String decryptSite3(int p0, long p1) {
        SiteLinkage o = SiteLinkage.cells.get(4);
        if (o == null) {
            try {
                o = SiteLinkage.keep(4, SiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                o = SiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) o.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw SiteLinkage.pass(t);
        }
    }
    /**
     * Same scheme as decryptSite0, using cell 6.
     */
    private static String decryptSite4(int p0, long p1) {
        SiteLinkage o = SiteLinkage.cells.get(6);
        if (o == null) {
            try {
                o = SiteLinkage.keep(6, SiteLinkage.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                o = SiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) o.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw SiteLinkage.pass(t);
        }
    }
    /**
     * Cell 1 holds the static bootstrap handle that the decryptSite methods pass to
     * SiteLinkage.site. A reflective failure is turned into a LinkageError by failure and cached.
     */
    private static java.lang.invoke.MethodHandle decryptBootstrap() {
        SiteLinkage o = SiteLinkage.cells.get(1);
        if (o == null) {
            try {
                o = SiteLinkage.keep(1, MethodHandles.lookup().findStatic(TileItemHolder.class, "", decryptBootstrapType()), null);
            } catch (ReflectiveOperationException cause) {
                o = SiteLinkage.keep(1, null, SiteLinkage.failure(cause));
            } catch (LinkageError e) {
                o = SiteLinkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) o.get();
    }
    private static java.lang.invoke.MethodType decryptBootstrapType() {
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, new Class[] {
                java.lang.invoke.MethodHandles.Lookup.class,
                java.lang.String.class,
                java.lang.invoke.MethodType.class
        });
    }
    /**
     * Must match the argument types that the decryptSite methods pass to invokeExact, or the call
     * fails with WrongMethodTypeException.
     */
    private static java.lang.invoke.MethodType decryptSiteType() {
        return java.lang.invoke.MethodType.methodType(java.lang.String.class,
                new Class[] {
                        int.class,
                        long.class
                });
    }
    /**
     * Cell 5 caches the handle that bootstrapCallSite places behind each new call site. Its type
     * comes from bootstrapHandleType.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        SiteLinkage o = SiteLinkage.cells.get(5);
        if (o == null) {
            try {
                o = SiteLinkage.keep(5, MethodHandles.lookup().findStatic(TileItemHolder.class, "", bootstrapHandleType()), null);
            } catch (ReflectiveOperationException cause) {
                o = SiteLinkage.keep(5, null, SiteLinkage.failure(cause));
            } catch (LinkageError e) {
                o = SiteLinkage.keep(5, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) o.get();
    }
    private static java.lang.invoke.MethodType bootstrapHandleType() {
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, new Class[] {
                java.lang.invoke.MethodHandles.Lookup.class,
                java.lang.invoke.MutableCallSite.class,
                java.lang.String.class,
                java.lang.Object[].class
        });
    }
    /**
     * Decodes Java modified UTF-8. Bytes below 0xC0 become one char; lead bytes 0xC0 to 0xDF take
     * one continuation byte, so C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. Lead bytes 0xE0 and up take
     * two continuation bytes. A three-byte lead with fewer than two bytes after it is skipped. The
     * output is sized to the byte count, since there are never more chars than bytes.
     */
    private static String decodeModifiedUtf8(byte[] binary) {
        char[] output = new char[binary.length];
        int pos = 0;
        int length = binary.length;
        int i = 0;
        while (i < length) {
            int x = 0xff & binary[i];
            if (x < 0xc0) {
                output[pos++] = (char) x;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (x < 0xe0) {
                char ch = (char) (x & 0x1f);
                ch <<= 6;
                ch |= binary[++i] & 0x3f;
                output[pos++] = ch;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < binary.length - 2) {
                char ch = (char) (x & 0xf);
                ch <<= 12;
                ch |= (binary[++i] & 0x3f) << 6;
                ch |= binary[++i] & 0x3f;
                output[pos++] = ch;
            }
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(output, 0, pos);
    }
    /**
     * The unchecked cast to T lets a checked Throwable leave without being declared. The
     * RuntimeException return type lets callers write "throw rethrow(t)", so the compiler sees
     * that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
    private static final class SiteLinkage {

        /**
         * Seven slots: 0, 2, 3, 4 and 6 hold call sites, and 1 and 5 hold bootstrap handles.
         */
        static final AtomicReferenceArray<SiteLinkage> cells = new AtomicReferenceArray<SiteLinkage>(7);

        final Object value;

        final LinkageError error;

        private SiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored entry, so threads that race to link the same
         * slot all get back the one winner.
         */
        static SiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new SiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] is the expected MethodType. A result that is not a CallSite, or whose target
         * type differs, is rejected. Errors pass through as they are, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            Object result;
            try {
                result = bootstrap.invokeWithArguments(args);
                if (!((result instanceof CallSite))) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
            return result;
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap handle must take at least two parameters with a Lookup first. The
                // result is then cast by an identity handle on the class in args[2].
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. If the cause is already a
         * LinkageError, that is returned directly. Later checks overwrite earlier ones, and
         * IncompatibleClassChangeError is the default.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if ((cause.getCause() instanceof LinkageError)) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if ((cause instanceof IllegalAccessException)) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if ((cause instanceof NoSuchMethodException)) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if ((cause instanceof NoSuchFieldException)) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same undeclared rethrow trick as rethrow, for use inside SiteLinkage.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
