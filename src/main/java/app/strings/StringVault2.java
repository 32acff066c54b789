/*
 * Draws a chest container screen whose background texture identifier and foreground label keys are
 * recovered at run time by DES-decrypting entries of a static string table. Class initialization
 * derives a 64-bit key from seed, decrypts length-prefixed chunks of a packed source into
 * encrypted, and builds the texture identifier. Each lookup goes through a linkedDecrypt method,
 * which lazily links a MutableCallSite through cached bootstrap handles. On the first invocation,
 * the site's target decrypts via decryptString and then rebinds the site to a constant handle.
 * CallSiteLinkage.cells caches each linked object or linkage failure per slot, and decoded caches
 * each plaintext per table index.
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

/**
 * Screen fields such as fontRenderer, xSize, ySize, mc, width and height come from
 * AbstractSlotScreen; all decryption state below is static and shared by every instance.
 */
public class StringVault2 extends AbstractSlotScreen {

    // encrypted strings; the index is the string's position in the table
    private static final String[] encrypted;
    
    /**
     * Plaintext cache parallel to encrypted; a null entry means that index has not been decrypted
     * yet.
     */
    private static final String[] decoded;
    
    /**
     * Keyed by thread id, so each thread reuses only its own Cipher, whose state between init and
     * doFinal must not be shared across threads.
     */
    private static final Map decryptCache = new HashMap(13);

    /**
     * Declared before the static block on purpose: static initializers run in textual order, and
     * the block reads seed. Every key in the class is seed XORed with a constant pair.
     */
    private static final long seed = Bootstrap3.create(0x55a9f70a6ee34ceaL ^ 0x54393025537eeba6L, 0x456377c076eed4ebL ^ 0x2ca8c1653fdc8ac2L, MethodHandles.lookup().lookupClass()).scale(0x29a35601e4ad5ff2L ^ 0x29a35e12bb5b3499L);

    /**
     * Built once at the end of class initialization and bound on every background draw.
     */
    private static final ResourceIdentifier layer;

    static {
        try {
            long key = seed ^ (0xa7b5667c89dee46bL ^ 0xa7b507d3289f8cc4L);
            // CBC with an all-zero IV is used here and in decryptString, so each chunk decrypts on
            // its own without depending on its neighbours.
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are taken from the key, most significant byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 moves byte i to the top, and >>>56 brings it down. For
                // example, key 0x0102030405060708 yields the bytes 01, 02, ..., 08.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            decryptCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Holds three entries; a packed source with more chunks would overflow index and throw
            // ArrayIndexOutOfBoundsException.
            String[] strings = new String[3];
            int index = 0;
            String source = "";
            int sourceLength = "".length();
            // The first chunk has a fixed length of 40; each later chunk's length is the single
            // character stored just before it.
            int chunkLength = 40;
            // Starting at -1 makes the first pos++ land on 0. After a chunk, pos points at the
            // length character, and the next pos++ skips over it. So chunk one spans 0..40, the
            // length char sits at 40, and chunk two starts at 41.
            int pos = -1;
            while (true) {
                pos++;
                String chunk = source.substring(pos, pos + chunkLength);
                // ISO-8859-1 maps each char 0-255 to exactly one byte, so the ciphertext bytes
                // survive being stored in a String.
                String plain = bytesToString(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                strings[index++] = plain;
                pos += chunkLength;

                if (pos >= sourceLength) {
                    break;
                }

                chunkLength = source.charAt(pos);
            }

            encrypted = strings;
            decoded = new String[3];
            // The int argument is not the table index itself; decryptString XORs it with the low
            // 15 bits of the long and a constant to recover the index.
            layer = new ResourceIdentifier(linkedDecrypt0(16608, 0x823424af71721d6bL ^ 0xa7a59043e003f82bL ^ key));
        } catch (Throwable throwable) {
            // Passes checked crypto exceptions out unwrapped, so any failure here aborts class
            // initialization.
            throw rethrow(throwable);
        }
    }


    public StringVault2(PlayerInventory context, World flags) {
        this(context, flags, BlockPos.ZERO);
    }

    public StringVault2(PlayerInventory context, World flags, BlockPos blockPos) {
        super(new ChestContainer(context, flags, blockPos));
    }



    @Override
    protected void drawForeground(int mouseX, int mouseY) {
        // Shadows the static seed; this local key is mixed into both label lookups.
        long seed = StringVault2.seed ^ (0xffccfa92335b1bb1L ^ 0xffccc81f0b6311efL);
        this.fontRenderer.drawString(LocalizationHub.format(linkedDecrypt1(26152, 0xc3d684edbb834ffcL ^ 0xe412f8814d07ee86L ^ seed), new Object[0]), 28.0F, 6.0F, 4210752);
        // Places the second label 94 pixels above the bottom of the ySize-high panel; both labels
        // are formatted with no arguments.
        this.fontRenderer.drawString(LocalizationHub.format(linkedDecrypt2(30381, 0x169a09fe59b3d98eL ^ 0x16437e0d965ce870L ^ seed), new Object[0]), 8.0F, this.ySize - 96 + 2, 4210752);
    }

    /**
     * Becomes the site's first target through bootstrapCallSite, where info holds the call's boxed
     * int and long arguments. After decrypting, it swaps the site to a constant handle, so later
     * calls through that site return the same String without decrypting again.
     */
    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] info) {
        String futureString = decryptString(((Integer) info[0]).intValue(), ((Long) info[1]).longValue());
        MethodHandle stringHandle = MethodHandles.constant(String.class, futureString);
        // Dropping an int and a long gives the constant handle the (int,long)String type;
        // setTarget rejects any handle whose type differs from the site's.
        stringHandle = MethodHandles.dropArguments(stringHandle, 0, new Class[]{int.class, long.class});
        site.setTarget(stringHandle);
        return futureString;
    }

    /**
     * Binds caller, site and name to the string bootstrap handle and collects the call's arguments
     * into a trailing Object[]. explicitCastArguments then adapts the result to the site's type,
     * boxing int and long and casting Object to String.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle realBootstrapMethod = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] info = new Object[3];
            info[0] = caller;
            info[1] = site;
            info[2] = name;
            MethodHandle target = MethodHandles.insertArguments(realBootstrapMethod, 0, info);
            target = MethodHandles.explicitCastArguments(target, type);
            site.setTarget(target);
            return site;
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
    }

    /**
     * Each string has its own DES key, transientKey, and its index comes from arg XOR
     * transientKey's low 15 bits XOR 7457, so callers must pass the exact pair. An out-of-range
     * index throws, and the exception is rethrown unchecked.
     */
    private static String decryptString(int arg, long transientKey) {
        try {
            int index = arg ^ (int) (transientKey & 0x7FFF) ^ 7457;
            if (decoded[index] == null) {
                // On a thread's first decryption, the per-thread Cipher, factory and zero IV are
                // created and stored.
                Object[] sets = (Object[]) ((Object[]) decryptCache.get(Thread.currentThread().getId()));
                if (sets == null) {
                    try {
                        sets = new Object[3];
                        sets[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        sets[1] = SecretKeyFactory.getInstance("DES");
                        sets[2] = new IvParameterSpec(new byte[8]);
                        decryptCache.put(Thread.currentThread().getId(), sets);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }

                byte[] transientKeyBytes = new byte[8];
                // Same most-significant-first unpacking as in the static initializer.
                transientKeyBytes[0] = (byte) (transientKey >>> 56);

                for (int i = 1; i < 8; ++i) {
                    transientKeyBytes[i] = (byte) (transientKey << i * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(transientKeyBytes);
                SecretKey key = ((SecretKeyFactory) sets[1]).generateSecret(keySpec);
                ((Cipher) sets[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) sets[2]);
                byte[] encryptedBytes = encrypted[index].getBytes("ISO-8859-1");
                decoded[index] = bytesToString(((Cipher) sets[0]).doFinal(encryptedBytes));
            }

            return decoded[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY) {
        // Resets the color to opaque white, so earlier GL color state does not tint the texture.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.mc.getTextureManager().bindTexture(layer);
        // Centres the panel using integer division: width 400 and xSize 176 give x = 112.
        drawTexturedModalRect((float) ((this.width - this.xSize) / 2), (float) ((this.height - this.ySize) / 2), 0, 0, this.xSize, this.ySize);
    }

    // decodes one-, two- and three-byte character sequences
    private static String bytesToString(byte[] bytes) {
        // Output never has more chars than input bytes, so result is sized by bytes.length and
        // trimmed by outIndex.
        int outIndex = 0;
        char[] result = new char[bytes.length];
        int limit = result.length;
        int index = 0;

        while (index < limit) {
            int octit;
            // Bytes below 192 become the char of the same value. A lead byte of 192-223 joins its
            // low 5 bits with 6 bits of the next byte, so C3 A9 gives (3<<6)|0x29 = 0xE9.
            if ((octit = 255 & bytes[index]) < 192) {
                result[outIndex++] = (char) octit;
            } else if (octit < 224) {
                char ch = (char) octit;
                ch = (char) (ch & 31);
                ch = (char) (ch << 6);
                result[outIndex++] = (char) (ch | bytes[++index] & 63);
            } else if (index < limit - 2) {
                char ch = (char) octit;
                ch = (char) (ch & 15);
                ch = (char) (ch << 12);
                ch = (char) (ch | (bytes[++index] & 63) << 6);
                result[outIndex++] = (char) (ch | bytes[++index] & 63);
            }
            index++;
        }

        return new String(result, 0, outIndex);
    }

    /**
     * Casting to the unchecked type T lets a checked exception escape undeclared. The
     * RuntimeException return type only allows callers to write throw rethrow(t); the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }


    /**
     * Uses slot 0. The first caller links the site, and keep caches either the site or the
     * LinkageError, so later calls reuse the site or rethrow the same error without relinking.
     */
    private static String linkedDecrypt0(int i0, long j1) {
        StringVault2.CallSiteLinkage linkIt = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (linkIt == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                MethodType callType = decryptStringType();
                Object site = CallSiteLinkage.site(bootstrap, caller, "", (MethodType) callType);
                linkIt = CallSiteLinkage.keep(0, site, null);
            } catch (LinkageError e) {
                linkIt = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            CallSite site = (CallSite) linkIt.get();
            // invokeExact needs the exact (int,long)String shape, which the int and long
            // parameters and the String cast supply.
            return (String) site.getTarget().invokeExact(i0, j1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with bootstrapCallSiteType's
     * signature; reflective failures are turned into LinkageErrors by failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkIt = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (linkIt == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(StringVault2.class, "", (MethodType) bootstrapCallSiteType());
                linkIt = CallSiteLinkage.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException e) {
                linkIt = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkIt = CallSiteLinkage.keep(1, null, e);
            }
        }

        return (MethodHandle) linkIt.get();
    }

    /**
     * The (Lookup, String, MethodType)CallSite shape that CallSiteLinkage.site invokes with
     * caller, name and call type.
     */
    private static MethodType bootstrapCallSiteType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type of every decrypting call site and of decryptString.
     */
    private static MethodType decryptStringType() {
        Class<?>[] parameters = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, (Class[]) parameters);
    }

    /**
     * Slot 2 caches the handle that bootstrapCallSite adapts; its last parameter must be Object[]
     * for asCollector to apply.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteLinkage linkIt = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (linkIt == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(StringVault2.class, "", (MethodType) bootstrapStringType());
                linkIt = CallSiteLinkage.keep(2, bootstrap, null);
            } catch (ReflectiveOperationException e) {
                linkIt = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkIt = CallSiteLinkage.keep(2, null, e);
            }
        }

        return (MethodHandle) linkIt.get();
    }

    private static MethodType bootstrapStringType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, (Class[]) parameters);
    }


    /**
     * Same as linkedDecrypt0 but with slot 3, so this site keeps its own decrypted string.
     */
    private static String linkedDecrypt1(int i0, long j1) {
        CallSiteLinkage linkIt = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (linkIt == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                MethodType callType = decryptStringType();
                Object site = CallSiteLinkage.site(bootstrap, (Object) caller, "", callType);
                linkIt = CallSiteLinkage.keep(3, site, null);
            } catch (LinkageError e) {
                linkIt = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            CallSite site = (CallSite) linkIt.get();
            return (String) site.getTarget().invokeExact(i0, j1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same as linkedDecrypt0 but with slot 4.
     */
    private static String linkedDecrypt2(int i0, long j1) {
        CallSiteLinkage linkIt = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
        if (linkIt == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                MethodType callType = decryptStringType();
                Object site = CallSiteLinkage.site(bootstrap, caller, "", callType);
                linkIt = CallSiteLinkage.keep(4, site, null);
            } catch (LinkageError e) {
                linkIt = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            CallSite site = (CallSite) linkIt.get();
            return (String) site.getTarget().invokeExact(i0, j1);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Caches one lazily computed link result per slot: either a value or the LinkageError raised
     * while computing it. Slots 0, 3 and 4 hold call sites, and slots 1 and 2 hold bootstrap
     * handles.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null keeps only the first result when threads race, and reading
            // the cell back returns that winner to every caller.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return ((CallSiteLinkage) cells.get(cell));
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Besides requiring a CallSite, checks that its target type equals args[2], the requested
         * MethodType. Errors pass through unchanged; anything else becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two parameters with Lookup first; identity of the class in args[2]
         * casts the bootstrap's result to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
         * matching errors, and any other exception maps to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
                LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    result = new IllegalAccessError(ex.getMessage());
                }

                if (ex instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(ex.getMessage());
                }

                if (ex instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(ex.getMessage());
                }

                // Keeps the underlying cause when there is one, else the reflective exception
                // itself.
                result.initCause(ex.getCause() == null ? ex : ex.getCause());
                return result;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, for use inside the linking methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
