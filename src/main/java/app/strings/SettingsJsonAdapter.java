/*
 * Converts a ServerStatus to and from a JSON object through Gson's raw JsonSerializer and
 * JsonDeserializer interfaces. It writes up to four members: three nested values handled by the
 * Gson context and one string property. On reading, it only looks at members that are present.
 * Member names are never literals: each comes from a numbered decryptSiteN helper. That helper
 * lazily links a MutableCallSite whose first call DES-decrypts one entry of a static string table,
 * then rebinds itself to a constant. The static block builds that table once from classKey, and
 * decryptString applies a second DES pass per entry, caching results per slot and ciphers per
 * thread. LinkageCell stores each linked handle, call site or linkage error in a fixed atomic slot
 * so later calls reuse it.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SettingsJsonAdapter implements JsonDeserializer, JsonSerializer {

    /**
     * Table entries after the class-key layer is removed; decryptString reads each as ISO-8859-1
     * ciphertext for a second DES pass, indexed by the same slot as resultCache.
     */
    private static String[] decryptedCache;
    /**
     * Final strings by slot, filled lazily; a null entry means that slot has not been decrypted
     * yet. It has the same length, 9, as decryptedCache, so slots line up.
     */
    private static String[] resultCache;
    /**
     * Built once at class load from the value returned by Bootstrap3.forClass and derive. Every
     * method-local key below is this value XORed with a constant. Static initializers run in
     * textual order, so it is set before the static block that needs it.
     */
    private static final long classKey = Bootstrap3.forClass(0x4a5d280f945d5894L ^ 0xfd222a8cdaccfdffL,
            0xa35de810b221d419L ^ 0xc7a31b9823177c1aL, MethodHandles.lookup().lookupClass())
            .derive(0x4db98d0b4b1766d9L ^ 0x4db9499cbd55abb3L);
    /**
     * Maps a thread id to an Object[3] of cipher, key factory and zero IV. A Cipher instance
     * carries state between init and doFinal, so each thread keeps its own.
     */
    private static final Map threadCiphers = new HashMap<>(13);
    /**
     * When set, each of the halted checks throws NullPointerException through throw null.
     */
    private static boolean halted;

    public SettingsJsonAdapter() {

    }

    // Decodes the one- to three-byte character encoding used by the string table.
    private static String decodeBytes(byte inputBytes[]) {
        // The output buffer is sized to the input length, since every branch consumes at least as
        // many bytes as the one char it emits; pos tracks how much of it is used.
        int outSize,pos = 0;
        char decodedSb[] = new char[outSize = inputBytes.length];
        for (int inCounter = 0; inCounter < outSize; inCounter++) {
            int newVal, decodedByte = inputBytes[inCounter] & 255;
            // Any byte below 192, including 128 to 191, is copied as one char with the same code.
            if (decodedByte < 192) {
                decodedSb[pos++] = (char) decodedByte;
                if (halted) {
                    throw null;
                }
            } else if (decodedByte < 224) {
                // Two-byte form: the low 5 bits of the lead byte and the low 6 of the next. For
                // example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
                newVal = (decodedByte & 31) << 6;
                inCounter++;
                newVal |= inputBytes[inCounter] & 63;
                decodedSb[pos++] = (char) newVal;
                if (halted) {
                    throw null;
                }
            } else if (inCounter < outSize - 2) {
                // For example, 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 8364.
                newVal = (decodedByte & 15) << 12;
                inCounter++;
                newVal |= (inputBytes[inCounter] & 63) << 6;
                inCounter++;
                newVal |= inputBytes[inCounter] & 63;
                decodedSb[pos++] = (char) newVal;
            }
            if (halted) {
                throw null;
            }
        }
        return new String(decodedSb, 0, pos);
    }

    private static String decryptString(int key, long seed) {
        try {
            // Folds the low 15 bits of the seed and a fixed constant into the index. The resulting
            // slot must fall inside 0 to 8, the table length.
            key = key ^ (int) (seed & 0x7fffL) ^ 7885;
            // Each slot is decrypted at most once in the normal path; later calls return the
            // cached string.
            if(resultCache[key] == null) {
                Object params[];
                cached:
                {
                    try {
                        // Reuses this thread's cipher triple if present; the labelled block is
                        // left early so the setup below runs only on a thread's first call.
                        long tid = Thread.currentThread().getId();
                        params = (Object[]) threadCiphers.get(tid);
                        if (params != null) {
                            break cached;
                        }
                        params = new Object[3];
                        // DES in CBC mode with PKCS5 padding, paired with an all-zero eight-byte
                        // IV.
                        params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        params[1] = SecretKeyFactory.getInstance("DES");
                        params[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(tid, params);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (halted) {
                        throw null;
                    }
                }
                // Key bytes are the seed in big-endian order: byte i is (seed << 8i) >>> 56. For
                // example, seed 0x0102030405060708 gives bytes 01 through 08.
                byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 64 - 8);
                    if (halted) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key2 = ((SecretKeyFactory) params[1]).generateSecret(keySpec);
                ((Cipher) params[0]).init(2, key2, (IvParameterSpec) params[2]);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the stored string
                // gives back the raw ciphertext bytes.
                byte bytes[] =decryptedCache[key].getBytes("ISO-8859-1");
                // The decrypted bytes go through decodeBytes to become chars.
                resultCache[key] = decodeBytes(((Cipher) params[0]).doFinal(bytes));
            }
            return resultCache[key];
        } catch (Throwable t) {
            // Lets any checked exception from the crypto calls propagate as is instead of wrapping
            // it.
            throw rethrow(t);
        }
    }

    /**
     * Has the (Lookup, MutableCallSite, String, Object[]) shape that bootstrapCallSite binds. args
     * holds the boxed int and long from the first call at a site.
     */
    private static Object linkStringConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String mangledName, Object args[]) {
        String result = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        // The constant handle returns the decrypted string. dropArguments gives it the site's
        // (int, long) type so it can replace the current target. After setTarget, later calls at
        // this site skip decryption and ignore their arguments.
        MethodHandle methodHandle = MethodHandles.constant(java.lang.String.class, result);
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, new Class[]{Integer.TYPE, Long.TYPE});
        mutableCallSite.setTarget(methodHandle);
        // The first call still needs its value, so it is returned directly as well.
        return result;
    }

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }

    /**
     * Returns a site whose initial target is the handle from bootstrapMethodHandle, adapted to the
     * requested type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String mangledName, MethodType methodType) {
        final MutableCallSite site = new MutableCallSite(methodType);
        try {
            MethodHandle mh = bootstrapMethodHandle();
            // Collects the site's trailing arguments into the Object[] parameter. For an (int,
            // long) site that is two boxed values, an Integer and a Long, which are what
            // linkStringConstant casts args[0] and args[1] to.
            mh = mh.asCollector(Object[].class, methodType.parameterCount());
            Object[] userArgs = new Object[3];
            userArgs[0] = lookup;
            userArgs[1] = site;
            userArgs[2] = mangledName;
            // Binds lookup, site and name as the first three arguments, leaving only the collected
            // call arguments open.
            mh = MethodHandles.insertArguments(mh, 0, userArgs);
            // explicitCastArguments fits the (Object, Object)Object handle to methodType, boxing
            // the primitives and casting the result.
            mh = MethodHandles.explicitCastArguments(mh, methodType);
            site.setTarget(mh);
        } catch (Exception e) {
            throw new RuntimeException("" + "" + mangledName + "" + methodType.toString(),e);
        }
        if (halted) {
            throw null;
        }
        return site;
    }

    public ServerStatus readSettings(JsonElement src, Type srcType, JsonDeserializationContext context) {
        // Each decryptSiteN call gets a masked index and a seed that includes this key, so the
        // names it yields depend on classKey.
        long key = classKey ^ (0xb27b7ad5aee7b6f9L ^ 0xb27b1e5c226479d9L);
        JsonElement root = src;
        // The root element goes through JsonFields.asObject before any member is read.
        JsonObject json = JsonFields.asObject(root, decryptSite0(-1462936505 ^ -1462940205, 0xd8ee90bec26bdc90L ^ 0xc36b04d12096756dL ^ key));
        ServerStatus settings = new ServerStatus();
        // Each member is handled only when present, so absent members leave the new ServerStatus's
        // setters uncalled. The has and get lookups use separate sites, each linked and cached on
        // its own.
        boolean has = json.has(decryptSite1(261442960 ^ 261455638, 0xefa1781980067fa6L ^ 0xfd2dcf4b3cc97543L ^ key));
        if(has) {
            if (halted) {
                throw null;
            }
            // Nested values go through context.deserialize, so any adapter registered for Node,
            // ProfilesPacket or VersionInfo on the same Gson instance is applied.
            settings.setFavicon((Node) context.deserialize(json.get(decryptSite2(-1075008400 ^ -1075008681, 0xa06e10e420d304bL ^ 0x27bad1090ecc8f0cL ^ key)), Node.class));
            if (halted) {
                throw null;
            }
        }
        has = json.has(decryptSite3(996707225 ^ 996719404, 0x1b113111cc513aa9L ^ 0x1a080053a12f327dL ^ key));
        if(has) {
            if (halted) {
                throw null;
            }
            settings.setPlayers((ProfilesPacket) context.deserialize(json.get(decryptSite4(403571237 ^ 403599356, 0x4d1e292d125bd700L ^ 0x74422d9cd47b82beL ^ key)), ProfilesPacket.class));
            if (halted) {
                throw null;
            }
        }
        has = json.has(decryptSite5(-1238615679 ^ -1238604465, 0x1f5b7e82dd58378L ^ 0xa2b410edc31e7d4L ^ key));
        if(has) {
            if (halted) {
                throw null;
            }
            settings.setVersion((VersionInfo) context.deserialize(json.get(decryptSite6(1131936052 ^ 1131935367, 0x2e49a299fa8b275aL ^ 0x71aa04d9f34d908cL ^ key)), VersionInfo.class));
            if (halted) {
                throw null;
            }
        }
        has = json.has(decryptSite7(46893954 ^ 46902594, 0x3fbc99b24692459L ^ 0x6cfa8bbc0094bafdL ^ key));
        if(has) {
            // The description is read through JsonFields.requireString rather than the context.
            settings.setDescription(JsonFields.requireString(json,decryptSite8(836871890 ^ 836873225, 0x613cac89f7718fa9L ^ 0x2862c78266103d14L ^ key)));
            if (halted) {
                throw null;
            }
        }
        return settings;
    }

    public JsonElement writeSettings(ServerStatus src, Type typeOfSrc, JsonSerializationContext context) {
        // Has its own per-method mask on classKey, separate from readSettings.
        long key = classKey ^ (0x1b63c0990b26f8c7L ^ 0x1b63ae3318d5d07bL);
        JsonObject root = new JsonObject();
        // Null properties are omitted rather than written as JSON null, so readSettings sees them
        // as absent.
        if(src.getFavicon() != null) {
            root.add(decryptSite9(1680739486 ^ 1680739257, 0x559bae3bea74fc3L ^ 0x28e580c76d161718L ^ key), context.serialize(src.getFavicon()));
            if (halted) {
                throw null;
            }
        }
        if(src.getPlayers() != null) {
            root.add(decryptSite10(-1787561083 ^ -1787586980, 0xaedf8ca15ce910dcL ^ 0x9783823305b9a2feL ^ key), context.serialize(src.getPlayers()));
            if (halted) {
                throw null;
            }
        }
        if(src.getVersion() != null) {
            root.add(decryptSite11(2045828071 ^ 2045826132, 0x3a4f0d9f7cc0d042L ^ 0x65aca1fcea768008L ^ key), context.serialize(src.getVersion()));
            if (halted) {
                throw null;
            }
        }

        if(src.getDescription() != null) {
            // The description is added as a primitive property, matching the string read in
            // readSettings.
            root.addProperty(decryptSite12(-363912927 ^ -363910150, 0x6159afc64dc6f39bL ^ 0x2807ceee43d7a6baL ^ key),src.getDescription());
            if (halted) {
                throw null;
            }
        }
        return root;
    }

    public Object deserialize(JsonElement x0, Type x1, JsonDeserializationContext x2) {
        // Raw Gson entry point; it delegates to readSettings with the same arguments.
        return readSettings(x0, x1, x2);
    }

    public JsonElement serialize(Object x0, Type x1, JsonSerializationContext x2) {
        // The cast means any value other than a ServerStatus fails here with ClassCastException.
        return writeSettings((ServerStatus) x0, x1, x2);
    }

    static {
        try {
            // First-layer key for the whole table; every entry below is decrypted with this one
            // cipher instance.
            long key = classKey ^ (0xc7d726b26deb0698L ^ 0xc7d75c746097db34L);
            Cipher deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 64 - 8);
                if (halted) {
                    throw null;
                }
            }
            deCipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Nine slots, matching resultCache and the slot range that decryptString computes.
            String[] strings = new String[9];
            int cacheInex = 0;
            String ciphertext = "";
            int length = ciphertext.length();
            // The first entry of each block has a fixed length of 16. Each later entry's length is
            // stored as a single char right before it.
            int len = 16;
            int index = -1;
            // Two packed blocks: entries are length-prefixed, the second block ends the table.
            outer:
            while (true) {
                // index starts at -1, so this step moves onto the entry start; the same step later
                // skips each length char.
                index++;
                String entry = ciphertext.substring(index, index + len);
                int block = -1;
                if (halted) {
                    throw null;
                }
                do {
                    // Each entry is decrypted and decoded, then interned so equal strings share
                    // one instance.
                    String value = decodeBytes(deCipher.doFinal(entry.getBytes("ISO-8859-1"))).intern();
                    switch (block) {
                        // Second-block path: it stores the value, reads the next length char, and
                        // breaks only out of the switch, looping inside the do-while.
                        case 0:
                            strings[cacheInex++] = value;
                            if ((index += len) < length) {
                                len = ciphertext.charAt(index);
                                if (halted) {
                                    throw null;
                                }
                                break;
                            }
                            // The caches are published only after the last entry, so decryptString
                            // never sees a partly filled table.
                            decryptedCache = strings;
                            resultCache = new String[9];
                            if (halted) {
                                throw null;
                            }
                            break outer;
                        // First-block path: continue outer goes back to the index++ at the top for
                        // the next entry.
                        default:
                            strings[cacheInex++] = value;
                            if ((index += len) < length) {
                                len = ciphertext.charAt(index);
                                if (halted) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // When the first block ends, it switches to the second block and
                            // resets index, len and block so later entries take case 0.
                            ciphertext = "";
                            length = ciphertext.length();
                            len = 16;
                            index = -1;
                            break;
                    }
                    index++;
                    entry = ciphertext.substring(index, index + len);
                    block = 0;
                } while (!halted);
                throw null;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Generic sneaky throw: T is inferred as RuntimeException at call sites, and erasure makes the
     * cast a no-op. Declaring a RuntimeException return lets callers write throw rethrow(t) to
     * satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static MethodHandle bootstrapMethodHandle() {
        // Slot 0 of LinkageCell.cells holds this handle, or the error from resolving it.
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0,
                        java.lang.invoke.MethodHandles.lookup().findStatic(
                                SettingsJsonAdapter.class, "", bootstrapMethodType()), null);
            } catch (java.lang.ReflectiveOperationException error) {
                // Resolution failures are turned into a LinkageError and cached, so later calls
                // rethrow the same error instead of retrying.
                cell = LinkageCell.keep(0, null, LinkageCell.failure(error));

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(0, null, error);

            }
        }
        // get throws the cached error if there is one.
        return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType bootstrapMethodType() {
        // Matches the parameter list of linkStringConstant, the shape bootstrapCallSite expects to
        // bind.
        return java.lang.invoke.MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static String decryptSite0(int index, long decoder) {
        // Slot 1 holds this helper's call site. Helpers 1 to 12 use slots 3 to 14 the same way, so
        // each string site links once.
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(1, null, error);

            }
        }
        try {
            // invokeExact needs the exact static type (int, long)String, which is why the
            // arguments stay primitive and the result is cast to String.
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            // Rethrows whatever the target throws without wrapping it.
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle siteBootstrapHandle() {
        // Slot 2 holds the shared site bootstrap handle. It is resolved once and reused by every
        // decryptSiteN helper.
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2,
                        MethodHandles.lookup().findStatic(SettingsJsonAdapter.class, "", siteBootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException error) {
                cell = LinkageCell.keep(2, null, LinkageCell.failure(error));

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(2, null, error);

            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType siteBootstrapType() {
        // Has the (Lookup, String, MethodType)CallSite shape of bootstrapCallSite.
        return MethodType.methodType(
                java.lang.invoke.CallSite.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class});
    }

    private static java.lang.invoke.MethodType stringSiteType() {
        // Both the type each site is created with and the target type that LinkageCell.site checks
        // after bootstrap.
        return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
    }

    private static String decryptSite1(int index, long decoder) {
        // Same pattern as decryptSite0, in slot 3.
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(3, null, error);

            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);

        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite2(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(4, null, error);

            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite3(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5,
                        LinkageCell.site(
                                siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite4(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);

        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite5(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(7, null, error);

            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite6(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);

        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite7(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite8(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(10,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(10, null, error);

            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);

        }
    }

    private static String decryptSite9(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(11,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(11, null, error);

            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite10(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(12,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(12, null, error);

            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite11(int index, long decoder) {
        LinkageCell cell = LinkageCell.cells.get(13);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(13,
                        LinkageCell.site(
                                siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String decryptSite12(int index, long decoder) {
        // Slot 14 is the last one in the 15-slot cells array.
        LinkageCell cell = LinkageCell.cells.get(14);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(14,
                        LinkageCell.site(
                                siteBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);

            } catch (java.lang.LinkageError error) {
                cell = LinkageCell.keep(14, null, error);

            }
        }
        try {
            // After the first call, this runs the constant handle installed by linkStringConstant.
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(index, decoder);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Caches either a linked value or the LinkageError from linking it, so one failure is rethrown
     * the same way on every use.
     */
    private static final class LinkageCell {
        /**
         * Fixed slots: 0 is the call-site target handle, 2 is the site bootstrap handle, and 1 and
         * 3 to 14 are string call sites.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new java.util.concurrent.atomic.AtomicReferenceArray(15);
        final Object value;
        final java.lang.LinkageError error;

        LinkageCell(Object val, java.lang.LinkageError err) {
            this.value = val;
            this.error = err;
        }

        static LinkageCell keep(int offset, Object val, java.lang.LinkageError err) {
            // compareAndSet keeps the first stored cell. If threads race, the loser's cell is
            // discarded and both return the stored one, so each slot holds one cell.
            cells.compareAndSet(offset, null, new LinkageCell(val, err));
            return (LinkageCell) cells.get(offset);
        }

        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                // Checks that bootstrap produced a CallSite whose target type equals the requested
                // type in arguments[2]. Errors pass through unchanged, and any other throwable is
                // wrapped in BootstrapMethodError.
                if (!(site instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                } else if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap taking at least two parameters with Lookup first. The
                // result is then cast to the class in arguments[2] through an identity handle.
                if ((bootstrap.type().parameterCount() < 2) ||
                        (bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)) {
                    throw new java.lang.BootstrapMethodError();
                } else {
                    Object value = bootstrap.invokeWithArguments(arguments);
                    return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException exc) {
            // A LinkageError cause is returned as is. Otherwise the matching error subtype is
            // chosen, with IncompatibleClassChangeError as the default. For example,
            // NoSuchMethodException becomes NoSuchMethodError, with its cause set.
            if (exc.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) exc.getCause();
            } else {
                java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(exc.getMessage());
                if (exc instanceof java.lang.IllegalAccessException) {
                    error = new java.lang.IllegalAccessError(exc.getMessage());
                }
                if (exc instanceof java.lang.NoSuchMethodException) {
                    error = new java.lang.NoSuchMethodError(exc.getMessage());
                }
                if (exc instanceof java.lang.NoSuchFieldException) {
                    error = new java.lang.NoSuchFieldError(exc.getMessage());
                }
                error.initCause(exc.getCause() == null ? exc : exc.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so callers can write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }

}
