/*
 * Registers crafting recipes with an ActionRegistry, where the pattern rows of most shaped recipes
 * are kept encrypted and recovered only when first used. The static initializer DES-decrypts a
 * chunked table into strings, and bindAll reads rows through the decryptSiteN methods. On its
 * first call, each site builds a MutableCallSite through bootstrapCallSite. The first invocation
 * of that site runs bootstrapString, which calls decrypt and then relinks the site to a constant
 * handle. decrypt derives a table index and an 8-byte DES key from its int and long arguments and
 * memoizes results in decodedStrings, while Linkage cells keep each resolved handle, site or
 * LinkageError for reuse.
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

public class StringDecryptor25 {
    /**
     * Keyed by thread id; each value is a Cipher, SecretKeyFactory and IvParameterSpec triple that
     * decrypt creates the first time a thread needs it and reuses afterwards, so threads do not
     * share one Cipher instance.
     */
    private static final Map cache = new HashMap(13);
    /**
     * Base value for the working keys in the static block and in bindAll, each of which XORs it
     * with its own constants. It must stay above the static block, because static initializers run
     * in textual order and the block reads it.
     */
    private static final long key = Bootstrap3.create(0x948296c74f416103L ^ 0xd686cf1644472f21L, 0x5cb456deee56e517L ^ 0xae46cbe6ed74d89cL, MethodHandles.lookup().lookupClass()).scale(0x62a2d370b169204aL ^ 0x62a224b4f5dcc5f8L);

    static {

        try {
            // Working key for the table; its eight bytes become the DES key below.
            long k = key ^ (0x41974a6101cd385cL ^ 0x419759253cef276aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            // Big-endian split: byte 0 is the top byte, and for byte i, shifting left by 8*i moves
            // it to the top, where >>>56 extracts it. For example, 0x0102030405060708 yields bytes
            // 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((k << i * 8) >>> 56);
            }
            // The IV is eight zero bytes, the same IV that decrypt caches per thread, so both
            // paths decrypt with matching parameters.
            cipher.init(mode, keyfactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Nine slots, one per encrypted string, matching the size of decodedStrings; index
            // advances once per decrypted chunk.
            String[] array = new String[9];
            int index = 0;
            // The table comes in two parts; each part starts with a chunk of 16 characters,
            // every later chunk is preceded by its length.
            String chunkedString = "";
            int chunkSize = chunkedString.length();
            int chunkLength = 16;
            // Starts at -1 because the substring call pre-increments it. The first chunk spans
            // [0,16), then offset becomes 16 and charAt(16) gives the next length L. The following
            // pass skips that length char and reads [17, 17+L).
            int offset = -1;
            boolean lastPart = false;
            while (true) {
                String chunk = chunkedString.substring(++offset, offset + chunkLength);
                // ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext carried
                // in the string comes back byte for byte.
                String string = fromModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                array[index++] = string;
                offset += chunkLength;
                // More chunks remain in the current part, so the length char at offset sets the
                // size of the next chunk.
                if (offset < chunkSize) {
                    chunkLength = chunkedString.charAt(offset);
                    continue;
                }
                // Both parts are consumed, so the finished table is published, and decodedStrings
                // starts out all null to mark every entry as not yet decoded.
                if (lastPart) {
                    strings = array;
                    decodedStrings = new String[9];
                    break;
                }
                // Resets the cursor state so the second part is parsed with the same rules as the
                // first.
                chunkedString = "";
                chunkSize = chunkedString.length();
                chunkLength = 16;
                offset = -1;
                lastPart = true;
            }
        } catch (Throwable t) {
            // rethrow lets checked exceptions such as cipher failures leave the initializer
            // unchanged; the JVM then fails class initialization.
            throw rethrow(t);
        }
    }

    /**
     * Ciphertexts as ISO-8859-1 strings, indexed by the value decrypt derives from its arguments.
     */
    private static final String[] strings;

    /**
     * Plaintext cache parallel to strings; a null slot means decrypt has not yet produced that
     * entry.
     */
    private static final String[] decodedStrings;

    public void bindAll(ActionRegistry registry) {
        // Per-call key; each site's long argument is two constants XORed with k, and decrypt uses
        // that long both in its index calculation and as the DES key, so changing any of these
        // constants changes which entry and key a site gets.
        long k = key ^ (0xaa12257a78405748L ^ 0xaa122005c07ceb8cL);
        registry.addShapeless(new ItemStack(Items.bowlMix), Blocks.firstPlant, Blocks.secondPlant, Items.bowl);
        // The pattern row comes from decryptSite0, and each char that follows is paired with the
        // ingredient after it in the argument list.
        registry.addShaped(new ItemStack(Items.batchItem, 8), decryptSite0(2025362831 ^ 2025384800, 0x2ca03ba3b4fa9be8L ^ 0x161acd0e2a44967dL ^ k), 'X', new ItemStack(Items.tintedItem, 1, BitMasks.BROWN.getMetadata()), '#', Items.fillerItem);
        // Three pattern rows from three separate sites; each site has its own Linkage cell, so
        // each row is decrypted once and then served from a constant handle.
        registry.addShaped(new ItemStack(Items.layeredBowl), decryptSite1(-85479036 ^ -85459966, 0xe38edbce3a5b45dfL ^ 0x84f598e590ea7b29L ^ k), decryptSite2(-1650791595 ^ -1650790268, 0x3381ec96f48f58d2L ^ 0x6d64d9f6535fb076L ^ k), decryptSite3(-1539075108 ^ -1539077486, 0x45063405641504deL ^ 0x65158ca4d59feee4L ^ k), 'R', new ItemStack(Items.coreItem), 'C', Items.coatingItem, 'P', Items.paddingItem, 'M', Blocks.firstPlant, 'B', Items.bowl);
        // Same output and layout as the previous recipe, except that symbol 'D' maps to
        // secondPlant where that recipe maps 'M' to firstPlant.
        registry.addShaped(new ItemStack(Items.layeredBowl), decryptSite4(-1547284547 ^ -1547288199, 0x3116c9165c1deba1L ^ 0x4575170452e01612L ^ k), decryptSite5(-842981910 ^ -842981383, 0x28380836d6a6cf80L ^ 0x437e694752f2bee1L ^ k), decryptSite6(-452718929 ^ -452704169, 0x62d3bbafd9111153L ^ 0x2bbc467a05b424d8L ^ k), 'R', new ItemStack(Items.coreItem), 'C', Items.coatingItem, 'P', Items.paddingItem, 'D', Blocks.secondPlant, 'B', Items.bowl);
        // Three rows from sites 7 to 9, all using only symbol 'M' for pieceItem.
        registry.addShaped(new ItemStack(Blocks.packedBlock), decryptSite7(1720341850 ^ 1720332620, 0x3a126caf97b0d00bL ^ 0x434c8bb0a152c76bL ^ k), decryptSite8(1958951660 ^ 1958950171, 0x3ef84db78f727fbfL ^ 0x3ea70a6f8f1f8339L ^ k), decryptSite9(-1165247472 ^ -1165249561, 0xc91bf538f401ccf1L ^ 0xc944b2e0f46c3077L ^ k), 'M', Items.pieceItem);
        registry.addShaped(new ItemStack(Items.cutPiece), "", 'M', Items.pieceItem);
        registry.addShaped(new ItemStack(Items.splitItem, 4), "", 'M', Blocks.harvestBlock);
        registry.addShapeless(new ItemStack(Items.bakedMix), Blocks.harvestBlock, Items.commonAdditive, Items.bakeAdditive);
        registry.addShapeless(new ItemStack(Items.brewedMix), Items.brewBase, Blocks.firstPlant, Items.commonAdditive);
        registry.addShapeless(new ItemStack(Items.groundPowder, 2), Items.grindSource);
        registry.addShapeless(new ItemStack(Items.boundMix), Items.groundPowder, Items.binder);
    }

    /**
     * Runs on a site's first invocation. The int and long arrive boxed in args, because
     * bootstrapCallSite collects them into an Object[]. It returns the plaintext for that call,
     * and after this call the site returns it without calling decrypt again.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String str, Object[] args) {
        int fkey = (int) args[0];
        long lkey = (long) args[1];
        String string = decrypt(fkey, lkey);
        MethodHandle constant = MethodHandles.constant(String.class, string);
        // setTarget demands the site's exact (int,long)String type, so both ignored parameters are
        // added back in front of the constant.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, int.class, long.class));
        return string;
    }

    /**
     * Creates the site with the requested type and an initial target that routes every call into
     * bootstrapString with this lookup, the site itself and name already bound.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            // asCollector gathers the site's trailing parameters (int and long for decryptType)
            // into the Object[] that bootstrapString expects, boxing them on the way.
            MethodHandle boundBootstrapMethod = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            // explicitCastArguments narrows bootstrapString's Object return to String, which makes
            // the handle fit the site type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(boundBootstrapMethod, 0, caller, mutableCallSite, name), type));
        } catch (Exception ex) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), ex);
        }
        return mutableCallSite;
    }

    private static String decrypt(int intProxy, long longProxy) {
        try {
            // Combines the int argument with masked bits of the long, so a site's int yields a
            // valid index in 0..8 only when paired with its own long.
            int index =
                    intProxy
                            ^ ((int) (longProxy & (0x6467C1ECC0E67B21L ^ 0x6467C1ECC0E604DEL)))
                            ^ (-1169847107 ^ -1169823450);
            // Memoized: only the first request for an index pays for key setup and decryption.
            if (decodedStrings[index] == null) {
                Cipher cipher;
                SecretKeyFactory keyfactory;
                IvParameterSpec ivSpec;
                Object[] tcache;
                try {
                    Long tid = Thread.currentThread().getId();
                    tcache = (Object[]) cache.get(tid);
                    // A thread's first use of decrypt creates its triple and stores it under the
                    // thread id.
                    if (tcache == null) {
                        tcache = new Object[3];
                        tcache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        tcache[1] = SecretKeyFactory.getInstance("DES");
                        tcache[2] = new IvParameterSpec(new byte[8]);
                        cache.put(tid, tcache);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                cipher = (Cipher) tcache[0];
                keyfactory = (SecretKeyFactory) tcache[1];
                ivSpec = (IvParameterSpec) tcache[2];
                byte[] keyBytes = new byte[8];
                // Same big-endian unpacking as the static block, but the key material is the
                // caller's long, so every string can use a different key.
                long k = longProxy;
                keyBytes[0] = (byte) (k >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) ((k << i * 8) >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secKey = keyfactory.generateSecret(spec);
                // Re-initialized on every miss because the key differs per entry; the cached IV is
                // reused unchanged.
                cipher.init(Cipher.DECRYPT_MODE, secKey, ivSpec);
                byte[] inp = strings[index].getBytes("ISO-8859-1");
                byte[] out = cipher.doFinal(inp);
                String str = fromModifiedUtf8(out);
                decodedStrings[index] = str;
            }
            return (String) decodedStrings[index];
        } catch (Throwable t) {
            // Cipher and encoding exceptions escape without wrapping.
            throw rethrow(t);
        }
    }

    /**
     * The type parameter is inferred as an unchecked type at each call site, so any Throwable is
     * thrown without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler treats the path as ending.
     */
    private static <Δ extends Throwable> RuntimeException rethrow(final Throwable t) throws Δ {
        throw (Δ) t;
    }

    /**
     * Cell 0 holds the handle to bootstrapString. A failed lookup is stored as a LinkageError, and
     * get() rethrows it on every later call instead of retrying.
     */
    private static MethodHandle bootstrapStringHandle() {
        int cell = 0;
        Linkage bootstrapString = Linkage.cells.get(cell);
        if (bootstrapString == null)
            try {
                bootstrapString = Linkage.keep(cell, MethodHandles.lookup().findStatic(StringDecryptor25.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException ex) {
                // failure converts the reflective exception into the matching LinkageError subtype
                // before storing it.
                bootstrapString = Linkage.keep(cell, null, Linkage.failure(ex));
            } catch (LinkageError er) {
                bootstrapString = Linkage.keep(cell, null, er);
            }
        return (MethodHandle) bootstrapString.get();
    }

    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Cell 1 holds this site. Cells 3 to 11 serve decryptSite1 to decryptSite9, and cell 2 holds
     * the shared bootstrapCallSite handle.
     */
    private static String decryptSite0(int p0, long p1) {
        int cell = 1;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                // site invokes bootstrapCallSite with this class's lookup, the name and
                // decryptType, and rejects a result that is not a CallSite with that exact type.
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            // invokeExact needs the call's symbolic type to equal the target's (int,long)String,
            // which the int and long parameters and the String cast provide.
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * One handle shared by every decryptSiteN method, resolved on first need and cached in cell 2.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        int cell = 2;
        Linkage bootstrapCallSite = Linkage.cells.get(cell);
        if (bootstrapCallSite == null)
            try {
                bootstrapCallSite = Linkage.keep(cell, MethodHandles.lookup().findStatic(StringDecryptor25.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException ex) {
                bootstrapCallSite = Linkage.keep(cell, null, Linkage.failure(ex));
            } catch (LinkageError er) {
                bootstrapCallSite = Linkage.keep(cell, null, er);
            }
        return (MethodHandle) bootstrapCallSite.get();
    }

    private static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Same steps as decryptSite0 with cell 3; only the cell number differs among the site methods.
     */
    private static String decryptSite1(int p0, long p1) {
        int cell = 3;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static String decryptSite2(int p0, long p1) {
        int cell = 4;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static String decryptSite3(int p0, long p1) {
        int cell = 5;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static String decryptSite4(int p0, long p1) {
        int cell = 6;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static String decryptSite5(int p0, long p1) {
        int cell = 7;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static String decryptSite6(int p0, long p1) {
        int cell = 8;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static String decryptSite7(int p0, long p1) {
        int cell = 9;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static String decryptSite8(int p0, long p1) {
        int cell = 10;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Last site, using cell 11, the highest index the twelve-cell array allows.
     */
    private static String decryptSite9(int p0, long p1) {
        int cell = 11;
        Linkage decryptSite0 = Linkage.cells.get(cell);
        if (decryptSite0 == null)
            try {
                decryptSite0 = Linkage.keep(cell, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError er) {
                decryptSite0 = Linkage.keep(cell, null, er);
            }
        try {
            return (String) ((CallSite) decryptSite0.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences of the modified UTF-8 form. cdat is sized to the
     * input length, which bounds the output because no sequence produces more than one char.
     */
    private static String fromModifiedUtf8(final byte[] dat) {
        int i, strlen, c;
        // strlen first sizes the buffer, then is reset to 0 in the loop header and counts the
        // chars written.
        char[] cdat = new char[strlen = dat.length];
        for (i = strlen = 0; i < cdat.length; ++i) {
            if ((c = 255 & dat[i]) < 192) {
                cdat[strlen++] = (char) c;
            } else if (c < 224) {
                // Two-byte form: five payload bits of the lead byte, shifted by 6, plus six bits
                // of the next byte; for example, 0xC3 0xA9 gives (3<<6)|0x29 = 233.
                cdat[strlen++] = (char) (((char) ((31 & c)) << 6) | ((char) ((63 & dat[++i]))));
            } else if (i < cdat.length - 2) {
                cdat[strlen++] = (char) (((char) ((15 & c)) << 12) | ((char) ((63 & dat[++i])) << 6) | ((char) ((63 & dat[++i]))));
            }
        }
        return new String(cdat, 0, strlen);
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it, so a failure is
     * replayed rather than retried.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);

        final LinkageError er;
        final Object x;

        Linkage(final Object x, final LinkageError er) {
            this.x = x;
            this.er = er;
        }

        static Linkage keep(final int i, final Object x, final LinkageError er) {
            // compareAndSet fills an empty cell only, so if threads race, all of them return and
            // use the first Linkage stored.
            cells.compareAndSet(i, null, new Linkage(x, er));
            return cells.get(i);
        }

        Object get() {
            if (er != null)
                throw er;
            return x;
        }

        static Object site(final MethodHandle bootstrap, Object... args) {
            try {
                Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite))
                    throw new ClassCastException();
                // args[2] is the requested MethodType, and a site whose target type differs is
                // rejected.
                if (!((CallSite) o).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return o;
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is, and other failures map to the LinkageError
            // subtype that matches the reflective exception.
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError er = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                er = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                er = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                er = new NoSuchFieldError(ex.getMessage());

            // The cause here is never a LinkageError, since that case returned above, so the new
            // error chains to ex's cause, or to ex itself when it has none.
            er.initCause(ex.getCause() == null ? ex : ex.getCause());
            return er;

        }

        /**
         * Same unchecked rethrow as rethrow, used by the site methods for failures of invokeExact.
         */
        static <Δ extends Throwable> RuntimeException pass(final Throwable th) throws Δ {
            throw (Δ) th;
        }

    }
}
