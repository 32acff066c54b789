/*
 * Builds crash-report text and environment entries, then starts a ResourceWriteThread that sends
 * the report with two request parameters. The labels, separators, destination, charset name and
 * parameter names it uses are fetched from an encrypted string table. The static initializer
 * derives key and DES-decrypts the packed chunks into strings, so it must complete before any
 * decryptStringN call. Each decryptStringN links a MutableCallSite once through bootstrap and
 * CallSiteLinker. bootstrapConstant, whose signature matches constantType, calls decrypt and
 * rewires that site to return the string as a constant. decrypt derives a DES key from a seed
 * mixed from key and a per-method siteKey, and memoizes each result by table slot.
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

public class StringDecryptor9 {
    /**
     * Encrypted table entries, one per slot, read by decrypt as ISO-8859-1 bytes so each char maps
     * back to one cipher byte.
     */
    private static final String[] strings;
    /**
     * Decrypted results indexed by the same slot as strings; a non-null entry is returned without
     * touching the cipher again, whatever seed is passed later.
     */
    private static final String[] cache;
    private static boolean assertionsOff;
    /**
     * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec,
     * so decrypt never shares one Cipher instance between threads.
     */
    private static final Map threadState;
    /**
     * Class-wide value that every method XORs with its own constant to form siteKey; each seed
     * passed to decryptStringN depends on it.
     */
    private static final long key;

    static {
        // Any failure while building the tables leaves the class uninitialized; rethrow$ lets
        // checked exceptions escape unwrapped.
        try {
            threadState = new HashMap((int)(-1452717477L ^ -1452717482L));
            // key comes from Bootstrap3.create(...).scale(...) with this class as an argument; the
            // static seed below and every siteKey depend on it.
            key = Bootstrap3.create(0x3ae2fae564237d18L ^ 0xcb0a1f774b02f33dL, 0x3d21e44eea5a5979L ^ 0x8293cdecf99e0710L, MethodHandles.lookup().lookupClass()).scale(0x8565bd027c2b56a9L ^ 0x8565c936946198b0L);
            long seed = key ^ (0x1bbf17a087b12014L ^ 0x1bbf74fc48a387c6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key bytes are spread out of the seed: the first byte takes a right shift of
            // the whole seed, and each later byte takes the seed shifted left by a multiple of its
            // position, then right again.
            byte[] keyBytes = new byte[(int)(1843239435L ^ 1843239427L)];
            keyBytes[(int)(29559321L ^ 29559321L)] = (byte)((int)(seed >>> (int)(609206636L ^ 609206612L)));

            for(int position = (int)(-519778044L ^ -519778043L); position < (int)(-1412861983L ^ -1412861975L); ++position) {
                keyBytes[position] = (byte)((int)(seed << position * (int)(-1493292939L ^ -1493292931L) >>> (int)(-68210956L ^ -68210996L)));
                if (assertionsOff) {
                    throw null;
                }
            }

            // DESKeySpec reads the first eight bytes of keyBytes as the key material.
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // The cipher is initialized with that key and an IV built from a new byte array, the
            // same IV shape decrypt uses per thread.
            cipher.init((int)(1745873913L ^ 1745873915L), secretKey, new IvParameterSpec(new byte[(int)(1767919819L ^ 1767919811L)]));

            // The packed table holds DES-encrypted chunks, each preceded by its length.
            String[] decoded = new String[(int)(528037771L ^ 528037779L)];
            // count is the next free index in decoded; it grows by one for each chunk.
            int count = (int)(261265101L ^ 261265101L);
            String packed = "";
            int packedLength = "".length();
            // chunkLength holds the length of the chunk about to be read; after each chunk, the
            // char that follows it gives the next length.
            int chunkLength = (int)(1032627010L ^ 1032627026L);
            // offset is pre-incremented before each substring, so it always points one char before
            // the chunk it reads.
            int offset = (int)(-1140273147L ^ 1140273146L);

            decoding:
            while(true) {
                // Skips the length char so the substring starts at the first char of the chunk.
                ++offset;
                String chunk = packed.substring(offset, offset + chunkLength);
                // stage picks the branch below: the default branch decodes the first packed table
                // and the zero branch finishes the last one.
                int stage = (int)(2099387752L ^ -2099387753L);
                if (assertionsOff) {
                    throw null;
                }

                do {
                    // Each chunk is decrypted as ISO-8859-1 bytes, turned back into text by
                    // bytesToString and interned.
                    String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch(stage) {
                        case 0:
                            decoded[count++] = value;
                            // While chunks remain, the char at the new offset becomes the next
                            // chunk length and reading continues in the same stage.
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }

                            // Only when the last table is used up are strings published and cache
                            // allocated; both are final, so this is their single assignment.
                            strings = decoded;
                            cache = new String[(int)(-276003946L ^ -276003954L)];
                            if (assertionsOff) {
                                throw null;
                            }
                            break decoding;
                        default:
                            // Same as stage zero except that running out of chunks switches to the
                            // next table rather than finishing.
                            decoded[count++] = value;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue decoding;
                            }

                            // Resets packed, packedLength, chunkLength and offset for the next
                            // table; decoded and count are kept, so its entries are appended after
                            // the first ones.
                            packed = "";
                            packedLength = "".length();
                            chunkLength = (int)(-1960096475L ^ -1960096451L);
                            offset = (int)(882124438L ^ -882124439L);
                    }

                    // Reads the first chunk of the new table and sets stage to zero, so the end of
                    // that table completes initialization.
                    ++offset;
                    chunk = packed.substring(offset, offset + chunkLength);
                    stage = (int)(-1062358373L ^ -1062358373L);
                } while (!assertionsOff);

                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns one line naming the report's cause: class name, message, the report description and
     * the first stack frame, joined by decrypted separators.
     */
    private static String describeThrowable(ErrorReport report) {
        try {
            // Each method XORs key with its own constant; the mixed values passed to
            // decryptStringN below depend on this siteKey.
            long siteKey = key ^ (0xc157197877d271c3L ^ 0xc1577db12b3da325L);
            Throwable cause = report.getCause();

            try {
                // With no cause, a fixed decrypted string is returned and no stack trace is read.
                if (cause == null) {
                    return decryptString0((int)(-326281051L ^ -326295360L), 0x61004682a870ba46L ^ 0x3af4a56537df38d7L ^ siteKey);
                }
            } catch (PayloadException ex) {
                throw unwrap(ex);
            }

            StackTraceElement[] stackTrace = cause.getStackTrace();
            // Default location, used when the cause carries an empty stack trace.
            String location = decryptString1((int)(700508644L ^ 700494519L), 0x2e584b8896492cedL ^ 0x3d6c176414a8d58L ^ siteKey);
            if (stackTrace.length > 0) {
                // Only the top frame is kept, trimmed, as the place the cause was thrown.
                location = stackTrace[(int)(-1387904177L ^ -1387904177L)].toString().trim();
            }

            // A null message from the cause is concatenated as the text null rather than failing.
            return cause.getClass().getName() + decryptString2((int)(-705025081L ^ -705010109L), 0x3fb4bf0db50c912L ^ 0x42f15c580a8efe67L ^ siteKey) + cause.getMessage() + decryptString3((int)(166357875L ^ 166354161L), 0xeff52986a7744ec1L ^ 0x9b784c9f93eb83a9L ^ siteKey) + report.getDescription() + decryptString4((int)(2046897665L ^ 2046913893L), 0xe6530dcd2521e732L ^ 0x92b847438435debeL ^ siteKey) + location + "";
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Builds the report body: a version line, a cause line from describeThrowable, a blank line,
     * then the full text from report.buildReport() and a final newline.
     */
    private static String formatReport(ErrorReport report) {
        long siteKey = key ^ (0xa94d51afad1893eeL ^ 0xa94d7292199a6d34L);
        StringBuffer buffer = new StringBuffer();
        // Version line: decrypted label followed by Config.getVersion().
        buffer.append(decryptString5((int)(2083530301L ^ 2083543367L), 0xcb9f3f6dcb1017a1L ^ 0xfe83d1d47efabe08L ^ siteKey) + Config.getVersion() + "\n");
        buffer.append(decryptString6((int)(1139389841L ^ 1139383699L), 0x953a5e45f6202f96L ^ 0xc12ae5d93d61514fL ^ siteKey) + describeThrowable(report) + "\n");
        buffer.append("\n");
        // buildReport() output is appended as is, after the blank separator line.
        buffer.append(report.buildReport());
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Adds labelled entries to the crash category; a nonzero Flags.environmentMode() stops after
     * the version entry.
     */
    public static void collectEnvironment(CrashReportCategory category) {
        try {
            long siteKey = key ^ (0xb24628ea26fb62baL ^ 0xb24665d0a0832e93L);
            int mode = Flags.environmentMode();
            // The version entry is added before any mode check, so every call adds it.
            category.addEntry(decryptString7((int)(-1770192732L ^ -1770176129L), 0xd284561e5bce9c6aL ^ 0xf637adb90149b997L ^ siteKey), Config.getVersion());
            int skip = mode;

            // Context details are only added while a context exists.
            contextEntries: {
                try {
                    // A nonzero mode returns here with only the version entry added.
                    if (skip != 0) {
                        return;
                    }

                    // Without a context the five context entries are skipped, but the entries
                    // after the labelled block are still added.
                    if (Config.getContext() == null) {
                        break contextEntries;
                    }
                } catch (PayloadException ex) {
                    throw unwrap(ex);
                }

                try {
                    if (assertionsOff) {
                        throw null;
                    }

                    // Each value is prefixed with an empty string so a null from Config is stored
                    // as the text null.
                    category.addEntry(decryptString8((int)(-107253196L ^ -107264638L), 0xa56ff626a75ef569L ^ 0xc79060fff77ca6f5L ^ siteKey), "" + Config.getSessionInfo());
                    category.addEntry(decryptString9((int)(1203051028L ^ 1203052900L), 0x955c53b457f7f338L ^ 0xdc04e3c184dc2c70L ^ siteKey), "" + Config.getDisplayInfo());
                    category.addEntry(decryptString10((int)(1758224568L ^ 1758203868L), 0x312033cf4828158bL ^ 0x3f85dc88a0691ec2L ^ siteKey), "" + Config.getRendererInfo());
                    category.addEntry(decryptString11((int)(1208648252L ^ 1208661110L), 0x6ad9745d0a7b7d1dL ^ 0x36bc243c4abbaf7cL ^ siteKey), "" + Config.getInputInfo());
                    category.addEntry(decryptString12((int)(-85739790L ^ -85724690L), 0x9ab9cd1429c5962cL ^ 0x82ae4ff7a68ab50aL ^ siteKey), "" + Config.getViewInfo());
                } catch (PayloadException ex) {
                    throw unwrap(ex);
                }

                if (assertionsOff) {
                    throw null;
                }
            }

            // These five entries are added whether or not a context exists, as long as mode was
            // zero.
            category.addEntry(decryptString13((int)(1311673413L ^ 1311691059L), 0x434b661c7ab60e6cL ^ 0x64eabb55821d3734L ^ siteKey), "" + Shaders.getSummary());
            category.addEntry(decryptString14((int)(1160929376L ^ 1160913136L), 0x1ada0cbedbd899ffL ^ 0x6f5dfca006d23d40L ^ siteKey), "" + Config.buildInfo);
            category.addEntry(decryptString15((int)(919756115L ^ 919746712L), 0xce7c4716493288b9L ^ 0xe1afaecc7b53094dL ^ siteKey), "" + Config.systemInfo);
            category.addEntry(decryptString16((int)(-880130355L ^ -880146851L), 0xe93d44a7176a52c1L ^ 0xc5b200df2c787672L ^ siteKey), "" + Config.runtimeInfo);
            category.addEntry(decryptString17((int)(-1745204055L ^ -1745206348L), 0xa7263705ffb2922dL ^ 0x910bbdf177df7914L ^ siteKey), "" + Config.getMemoryInfo());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Sends one error report in the background when the context allows it; any Exception is logged
     * through Config.logError instead of thrown.
     */
    public static void report(ErrorReport report, CrashReportCategory category) {
        long siteKey = key ^ (0x3202bcb3f06e768cL ^ 0x3202bbe649b21b38L);
        // mode chooses how the checks below behave: nonzero applies each check, zero breaks past
        // it with the current value.
        int mode = Flags.reportMode();

        try {
            // With mode nonzero, a null context returns at once with nothing sent.
            Context2 current = Config.getContext();
            Context2 context;
            contextChecked: {
                contextPresent: {
                    try {
                        context = current;
                        if (mode == 0) {
                            break contextChecked;
                        }

                        if (context != null) {
                            break contextPresent;
                        }
                    } catch (Exception ex) {
                        throw unwrap(ex);
                    }

                    if (assertionsOff) {
                        throw null;
                    }

                    return;
                }

                context = current;
            }

            // The context's reportErrors field is a switch for the whole method: false returns
            // before any report text is built.
            if (!context.reportErrors) {
                return;
            }

            // With mode nonzero, a report that has no cause returns here.
            Throwable cause = report.getCause();
            Throwable checkedCause;
            causeChecked: {
                causePresent: {
                    try {
                        checkedCause = cause;
                        if (mode == 0) {
                            break causeChecked;
                        }

                        if (checkedCause != null) {
                            break causePresent;
                        }
                    } catch (Exception ex) {
                        throw unwrap(ex);
                    }

                    if (assertionsOff) {
                        throw null;
                    }

                    return;
                }

                checkedCause = cause;
            }

            Class causeClass;
            classChecked: {
                classAccepted: {
                    try {
                        // With mode nonzero, a cause whose class is exactly Throwable is not
                        // reported; subclasses go on.
                        causeClass = checkedCause.getClass();
                        if (mode == 0) {
                            break classChecked;
                        }

                        if (causeClass != Throwable.class) {
                            break classAccepted;
                        }
                    } catch (Exception ex) {
                        throw unwrap(ex);
                    }

                    if (assertionsOff) {
                        throw null;
                    }

                    return;
                }

                causeClass = cause.getClass();
            }

            String target;
            targetChosen: {
                targetAccepted: {
                    try {
                        // target starts as the cause's class name; with mode zero it stays that
                        // and becomes the destination, and collectEnvironment is not called.
                        target = causeClass.getName();
                        if (mode == 0) {
                            break targetChosen;
                        }

                        // With mode nonzero, a class name containing the decrypted text returns
                        // without sending; any other name goes on.
                        if (!target.contains(decryptString18((int)(844129291L ^ 844129467L), 0xec3b7c76f805365eL ^ 0xdd7755fcdfa67352L ^ siteKey))) {
                            break targetAccepted;
                        }
                    } catch (Exception ex) {
                        throw unwrap(ex);
                    }

                    if (assertionsOff) {
                        throw null;
                    }

                    return;
                }

                // Only on the accepted path are environment entries added and target replaced by
                // the decrypted destination.
                collectEnvironment(category);
                target = decryptString19((int)(1619396087L ^ 1619420811L), 0x8d7a9677e40f80d2L ^ 0xfa437a54c721a611L ^ siteKey);
            }

            String destination = target;
            // The formatted report is encoded with a charset named by a decrypted string; an
            // unknown name throws an exception that the catch below logs.
            byte[] payload = formatReport(report).getBytes(decryptString20((int)(2134924528L ^ 2134929394L), 0xcddec6d07df3d423L ^ 0x93c0826dae09a281L ^ siteKey));
            // The sender's outcome is ignored, since this listener drops every result.
            NoOpResultListener listener = new NoOpResultListener();
            HashMap parameters = new HashMap<>();
            // Two request parameters are sent beside the payload: the version and the cause line
            // from describeThrowable.
            parameters.put(decryptString21((int)(1013450841L ^ 1013458267L), 0x675e25fa4cb91d66L ^ 0x5862f1b31883f5c5L ^ siteKey), Config.getVersion());
            parameters.put(decryptString22((int)(287497118L ^ 287492433L), 0x647c0342ec544a36L ^ 0x29d6ff4729e29d5dL ^ siteKey), describeThrowable(report));
            // The destination, parameters, payload and listener are handed to ResourceWriteThread,
            // which does the sending once started.
            ResourceWriteThread sender = new ResourceWriteThread(destination, parameters, payload, listener);
            // The priority value is passed straight to Thread.setPriority; a value outside the
            // thread's allowed range throws there.
            sender.setPriority((int)(-239954395L ^ -239954385L));
            sender.start();
            // The caller is held for a fixed pause after the sender starts; an interrupt during it
            // lands in the catch below.
            Thread.sleep(0x89fbbd52aea94271L ^ 0x89fbbd52aea94199L);
        } catch (Exception e) {
            // Logs the exception class name and message with a decrypted separator between them,
            // then returns normally.
            Config.logError(e.getClass().getName() + decryptString23((int)(1028198914L ^ 1028222116L), 0xf589f892f8b7495L ^ 0x468933173e304f82L ^ siteKey) + e.getMessage());
            return;
        }

        if (assertionsOff) {
            throw null;
        }
    }

    /**
     * Returns its argument, so throw unwrap(ex) rethrows the caught exception itself.
     */
    private static Exception unwrap(Exception e) {
        return e;
    }

    // Decodes modified UTF-8 style byte sequences into a string.
    private static String bytesToString(byte[] bytes) {
        // outIndex counts chars written; it can end below length because multi-byte sequences
        // yield one char each.
        int outIndex = (int)(-1216888885L ^ -1216888885L);
        int length = bytes.length;
        // Sized for the worst case of one char per byte; the String below is cut to outIndex.
        char[] chars = new char[length];
        int index = (int)(-979466365L ^ -979466365L);

        while(index < length) {
            int value;
            // The byte is masked to its unsigned value first; small values are copied as one char.
            if ((value = (int)(1945489176L ^ 1945489383L) & bytes[index]) < (int)(1789477270L ^ 1789477206L)) {
                chars[outIndex++] = (char)value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int)(-1746691728L ^ -1746691696L)) {
                chars[outIndex++] = (char)((char)((char)(value & (int)(1301087094L ^ 1301087081L)) << (int)(804827494L ^ 804827488L)) | (char)(bytes[++index] & (int)(-1313149362L ^ -1313149327L)));
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int)(-1175577870L ^ -1175577872L)) {
                // high holds the lead byte's bits in the top position; middle and last bytes are
                // masked and shifted below it.
                char high = (char)((char)((char)(value & (int)(-582702817L ^ -582702832L)) << (int)(-1644170999L ^ -1644171003L)));
                ++index;
                char middle = (char)(high | (char)(bytes[index] & (int)(14727110L ^ 14727161L)) << (int)(104004841L ^ 104004847L));
                ++index;
                chars[outIndex++] = (char)(middle | (char)(bytes[index] & (int)(1952978392L ^ 1952978407L)));
            }

            // Moves past the last byte of the sequence just decoded, whether it was one, two or
            // three bytes.
            ++index;
            if (assertionsOff) {
                throw null;
            }
        }

        // Copies only the chars produced, dropping the unused tail of the array.
        return new String(chars, (int)(829177239L ^ 829177239L), outIndex);
    }

    // Decrypts one table entry with a per-thread cipher and caches the result.
    private static String decrypt(int id, long seed) {
        try {
            // The slot mixes id with the low bits of seed and a constant, so both arguments from a
            // call site are needed to pick the right entry.
            int slot = id ^ (int)(seed & (0xb2db24e7be7cbe7fL ^ 0xb2db24e7be7cc180L)) ^ (int)(86509786L ^ 86509089L);
            // The cache check means the key is derived and the cipher run at most once per slot
            // while results stay cached.
            if (cache[slot] == null) {
                Object[] state;
                try {
                    // Boxed thread id used as the threadState key.
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[])threadState.get(threadId);
                    // The first call from a thread creates its cipher, key factory and IV and
                    // stores them for later calls from that thread.
                    if (state == null) {
                        state = new Object[(int)(2060660659L ^ 2060660656L)];
                        state[(int)(-1231360622L ^ -1231360622L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int)(74210331L ^ 74210330L)] = SecretKeyFactory.getInstance("DES");
                        state[(int)(1712810974L ^ 1712810972L)] = new IvParameterSpec(new byte[(int)(211203304L ^ 211203296L)]);
                        threadState.put(threadId, state);
                    }
                } catch (Exception e) {
                    // Failure to obtain the DES objects is wrapped in a RuntimeException with an
                    // empty message and the original cause.
                    throw new RuntimeException("", e);
                }

                if (assertionsOff) {
                    throw null;
                }

                // Key bytes are derived from seed in the same way as in the static initializer, so
                // a seed yields the same key in both places.
                byte[] keyBytes = new byte[(int)(439896219L ^ 439896211L)];
                keyBytes[(int)(747233272L ^ 747233272L)] = (byte)((int)(seed >>> (int)(608474508L ^ 608474548L)));

                for(int position = (int)(-314090474L ^ -314090473L); position < (int)(-1958895634L ^ -1958895642L); ++position) {
                    keyBytes[position] = (byte)((int)(seed << position * (int)(1829631444L ^ 1829631452L) >>> (int)(1626250200L ^ 1626250208L)));
                    if (assertionsOff) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                // Builds the key with this thread's factory and reinitializes this thread's cipher
                // with it and the stored IV.
                SecretKey secretKey = ((SecretKeyFactory)state[(int)(1758118483L ^ 1758118482L)]).generateSecret(spec);
                ((Cipher)state[(int)(-640073537L ^ -640073537L)]).init((int)(70826222L ^ 70826220L), secretKey, (IvParameterSpec)state[(int)(-141710516L ^ -141710514L)]);
                // ISO-8859-1 maps each char of the stored entry back to exactly one byte, as DES
                // needs.
                byte[] encrypted = strings[slot].getBytes("ISO-8859-1");
                // The decrypted bytes are decoded by bytesToString and stored, so later calls for
                // this slot return the same String object.
                cache[slot] = bytesToString(((Cipher)state[(int)(1889945272L ^ 1889945272L)]).doFinal(encrypted));
            }

            // Returns the cached string, both on the first and on every later call for the slot.
            return cache[slot];
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target collects the call's
     * arguments and passes them, after lookup, site and name, to the constantType handle.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector packs the call's own arguments (the int id and long seed) into one
            // Object[] as the last parameter.
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            // Holds the three leading values that insertArguments fixes in front of the collected
            // array.
            Object[] leading = new Object[(int)(450201651L ^ 450201648L)];
            leading[(int)(1724914944L ^ 1724914944L)] = lookup;
            leading[(int)(1292116770L ^ 1292116771L)] = site;
            leading[(int)(215399774L ^ 215399772L)] = name;
            // explicitCastArguments adapts the Object return to the site's declared type, String
            // for decryptType.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)(-323153063L ^ -323153063L), leading), type));
            return site;
        } catch (Exception e) {
            // Any failure to build the target is wrapped with the name and type in the message.
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, leaves this method as
     * it is; callers write throw rethrow$(...) to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each decryptStringN owns one CallSiteLinker cell: linking happens once, and later calls
     * reuse the stored site or rethrow the stored LinkageError.
     */
    private static String decryptString0(int id, long seed) {
        // Cell zero belongs to this method; the other cells go to decryptString1 to
        // decryptString23 and the two handle getters.
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 0L));
        if (linked == null) {
            try {
                // The site is made by the bootstrap handle with this class's lookup, an empty name
                // and decryptType; a linking error is stored instead so every later call fails the
                // same way.
                linked = CallSiteLinker.keep((int)(0L ^ 0L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 0L), null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long) to String type; the String cast and
            // primitive arguments supply it, matching decryptType.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target throws without wrapping it.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Returns the cached handle for a static method of this class with bootstrapType's signature,
     * as bootstrap has; cell one holds it or its lookup failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 1L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 1L), MethodHandles.lookup().findStatic(StringDecryptor9.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into matching LinkageError subclasses by
                // failure before being stored.
                linked = CallSiteLinker.keep((int)(0L ^ 1L), null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 1L), null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Bootstrap signature: Lookup, name and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Signature of every decryptStringN call site: int id and long seed in, String out.
     */
    private static MethodType decryptType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell two; otherwise identical to decryptString0.
     */
    private static String decryptString1(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 2L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 2L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 2L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString2(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 3L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 3L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 3L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString3(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 4L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 4L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 4L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString4(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 5L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 5L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 5L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString5(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 6L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 6L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 6L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString6(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 7L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 7L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 7L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString7(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 8L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 8L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 8L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString8(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 9L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 9L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 9L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString9(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 10L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 10L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 10L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString10(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 11L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 11L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 11L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString11(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 12L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 12L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 12L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString12(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 13L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 13L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 13L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString13(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 14L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 14L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 14L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString14(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 15L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 15L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 15L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString15(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 16L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 16L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 16L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString16(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 17L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 17L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 17L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString17(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 18L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 18L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 18L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Returns the cached handle for a static method of this class with constantType's signature,
     * as bootstrapConstant has; cell nineteen holds it or its lookup failure.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 19L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 19L), MethodHandles.lookup().findStatic(StringDecryptor9.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep((int)(0L ^ 19L), null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 19L), null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Lookup, call site, name and the collected Object[] of call arguments in, Object out;
     * bootstrap fills the first three.
     */
    private static MethodType constantType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Replaces the call site with a constant holding the decrypted string.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The collected array holds the boxed id at index zero and the boxed seed at index one, in
        // call order.
        String value = decrypt(((Integer)arguments[(int)(35704704L ^ 35704704L)]).intValue(), ((Long)arguments[(int)(-1796919000L ^ -1796918999L)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
        // dropArguments makes the new target accept and ignore the int and long, so later calls
        // through this site return the string without calling decrypt.
        site.setTarget(MethodHandles.dropArguments(handle, (int)(-773807644L ^ -773807644L), dropped));
        // The first call still needs its result, so the decrypted value is returned directly as
        // well.
        return value;
    }

    /**
     * Uses cell twenty, since nineteen belongs to constantHandle.
     */
    private static String decryptString18(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 20L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 20L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 20L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString19(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 21L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 21L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 21L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString20(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 22L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 22L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 22L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString21(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 23L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 23L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 23L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String decryptString22(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 24L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 24L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 24L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Uses cell twenty-five, the last of the twenty-six cells.
     */
    private static String decryptString23(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get((int)(0L ^ 25L));
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep((int)(0L ^ 25L), CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep((int)(0L ^ 25L), null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * One-shot holder for a linked value or the LinkageError raised while linking it; cells stores
     * one per index.
     */
    private static final class CallSiteLinker {
        final Object value;
        final LinkageError error;
        /**
         * Twenty-six cells, indexed zero to twenty-five, one per linking method in the outer
         * class.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(26);

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs a holder into an empty cell, and the cell's current holder
         * is returned, so racing threads all use the first one stored.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Maps a reflective exception to a LinkageError; a cause that is already a LinkageError is
         * returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                // The checks run in order and each match replaces error, so the last matching type
                // decides the class used.
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The new error's cause is the exception's own cause, or the exception itself when
                // it has none.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Invokes the bootstrap handle with the given arguments and returns the result only if it
         * is a CallSite whose target type equals the MethodType at index two.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite)made).getTarget().type().equals(arguments[(int)(0L ^ 2L)])) {
                    return made;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that has at least two
         * parameters, invokes it, and passes the result through an identity handle for the Class
         * at index two.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= (int)(0L ^ 2L) && bootstrap.type().parameterType((int)(0L ^ 0L)) == MethodHandles.Lookup.class) {
                    // invoke on the identity handle casts the bootstrap result to that class, so a
                    // result of the wrong type throws here.
                    return MethodHandles.identity((Class<?>)arguments[(int)(0L ^ 2L)]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Same erased-cast rethrow as rethrow$, used by the decryptStringN methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
