/*
 * Implements a command that runs another command as a chosen entity, at coordinates taken relative
 * to that entity. An optional form checks that a given block, and optionally its metadata, sits at
 * a second offset position before running. The command's user-facing strings are stored
 * DES-encrypted: the static initializer decrypts the table into strings7, and decodeString turns a
 * slot into plain text. Each stringSiteN call site decodes its string on its first call and then
 * rebinds to a constant. The parsed entity and position are wrapped in a SenderContext and passed
 * to the server's command dispatcher.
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

public class CommandHandler5 extends BaseCommand {
    /**
     * Class-wide base value; each method XORs it with its own constant to derive the long key for
     * its string lookups or for the table decryption below.
     */
    private static final long key69 = Bootstrap3.create(0x6986f8630a23bca2L ^ 0x8fe3ca2b9ff91791L,
            0xd453f16c3c97beb5L ^ 0x484285e94a8f33ddL, MethodHandles.lookup().lookupClass())
            .scale(0xe13171c43f3c3a2eL ^ 0xe131f7a6788addf8L);

    /**
     * Ciphertext table filled by the static initializer; decodeString decrypts slot i2 of it on
     * demand.
     */
    private static final String[] strings7;

    // Never set here; every check against it is a trap branch.
    public static boolean guardFlag;

    /**
     * Plain-text cache parallel to strings7; a null slot means that string has not been decoded
     * yet.
     */
    private static final String[] decodedStrings;

    // One cipher, key factory and IV per thread id.
    private static final Map cipherCache = new HashMap<>(13);

    static {
        try {
            // The long that becomes the 8-byte DES key for the table.
            final long key = key69 ^ (0xf59cbc7e9aad95f8L ^ 0xf59ca82852210ef9L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            final int mode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the long into big-endian bytes: shifting left by i*8 and then right by 56
            // leaves byte i counted from the top, so 0x0102030405060708 becomes 01 02 03 04 05 06
            // 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
                keyIndex++;
                if (guardFlag) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Eight slots, the same size as decodedStrings, so every index decodeString computes
            // must fall in 0..7.
            final String[] decoded = new String[8];
            int count = 0;
            String blob = "";
            int blobLength = "".length();
            // Length of the first chunk; each later length is read from the char that follows the
            // previous chunk.
            int chunkLength = 40;
            // Starts at -1 because every pass first increments offset to step over the length
            // char; on the first pass that lands on 0.
            int offset = -1;
            // Each chunk of the blob is one encrypted string; the char after a chunk gives the next chunk's length.
            chunks: while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                // -1 while reading the first blob (default branch) and 0 while reading the second
                // (case 0).
                int stage = -1;
                if (guardFlag) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext
                    // bytes come back unchanged.
                    final String value = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            // After a chunk, offset points at the char holding the next chunk's
                            // length; if it is past the end, the blob is exhausted.
                            if ((offset += chunkLength) < blobLength) {
                                chunkLength = blob.charAt(offset);
                                if (guardFlag) {
                                    throw null;
                                }
                                break;
                            }
                            // Published only after both blobs are read, so decodeString never sees
                            // a partly filled table.
                            strings7 = decoded;
                            decodedStrings = new String[8];
                            if (guardFlag) {
                                throw null;
                            }
                            break chunks;
                        default:
                            decoded[count++] = value;
                            if ((offset += chunkLength) < blobLength) {
                                chunkLength = blob.charAt(offset);
                                if (guardFlag) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            // Switches to the second blob with a 56-char first chunk. count is not
                            // reset, so the second blob's strings follow the first's in the same
                            // array.
                            blob = "";
                            blobLength = "".length();
                            chunkLength = 56;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = blob.substring(offset, offset + chunkLength);
                    stage = 0;
                } while (!guardFlag);
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the plain text for one table slot. The slot is derived from both arguments, and the
     * long also serves as the DES key, so a call site must pass a matching pair. Decoded text is
     * kept in decodedStrings, and later calls for the same slot return it without decrypting
     * again.
     */
    private static String decodeString(final int i, final long j) {
        try {
            // The slot is i XOR the low 15 bits of j XOR 7770. For example, if j's low 15 bits are
            // 7770 and i is 3, the slot is 3.
            final int i2 = i ^ (int) (j & 0x7FFFL) ^ 7770;
            if (decodedStrings[i2] == null) {
                Object[] array;
                lookup: {
                    try {
                        // A Cipher object holds state across init and doFinal, so each thread id
                        // gets its own cipher, key factory and zero IV.
                        final Long value = Thread.currentThread().getId();
                        array = (Object[]) cipherCache.get(value);
                        if (array != null) {
                            break lookup;
                        }
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(value, array);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (guardFlag) {
                        throw null;
                    }
                }
                // Same big-endian split as in the static initializer, but the key here is the
                // caller's j.
                final byte[] bytes = new byte[8];
                bytes[0] = (byte) (j >>> 56);
                int index = 1;
                while (index < 8) {
                    bytes[index] = (byte) (j << index * 8 >>> 56);
                    index++;
                    if (guardFlag) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(bytes);
                final SecretKey generateSecret = ((SecretKeyFactory) array[1]).generateSecret(keySpec);
                ((Cipher) array[0]).init(2, generateSecret, (IvParameterSpec) array[2]);
                // Ciphertext is re-read from the table as ISO-8859-1 so each char becomes one byte
                // before decryption.
                final byte[] bytes3 = strings7[i2].getBytes("ISO-8859-1");
                decodedStrings[i2] = decodeModifiedUtf8(((Cipher) array[0]).doFinal(bytes3));
            }
            return decodedStrings[i2];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Turns decrypted bytes into chars. Bytes below 0xC0 map one-to-one, a lead byte 0xC0..0xDF
     * joins with one following byte, and 0xE0 and above join with two. The char buffer is sized to
     * the byte count because every char consumes at least one byte; n tracks how many chars were
     * actually produced.
     */
    private static String decodeModifiedUtf8(final byte[] array) {
        int n = 0;
        final int length;
        final char[] array2 = new char[length = array.length];
        int i2 = 0;
        while (i2 < length) {
            final int value;
            if ((value = 0xFF & array[i2]) < 192) {
                array2[n++] = (char) value;
                if (guardFlag) {
                    throw null;
                }
            } else if (value < 224) {
                // Two-byte form: the low 5 bits of the lead byte followed by the low 6 bits of the
                // next byte. For example, 0xC3 0xA9 gives (3<<6)|0x29 = 233.
                final char high = (char) ((char) (value & 31) << 6);
                i2++;
                final char combined = (char) (high | (char) (array[i2] & 63));
                array2[n++] = combined;
                if (guardFlag) {
                    throw null;
                }
            } else if (i2 < length - 2) {
                // For example, 0xE2 0x82 0xAC gives (2<<12)|(2<<6)|0x2C = 8364.
                final char high = (char) ((char) (value & 15) << 12);
                i2++;
                final char middle = (char) (high | (char) (array[i2] & 63) << 6);
                i2++;
                final char combined = (char) (middle | (char) (array[i2] & 63));
                array2[n++] = combined;
            }
            i2++;
            if (guardFlag) {
                throw null;
            }
        }
        return new String(array2, 0, n);
    }

    @Override
    public void execute(final CommandSender sender, final String[] array) throws CommandException {
        try {
            // Per-method key; each stringSiteN argument below is XORed with it to form the long
            // passed to decodeString.
            final long n = key69 ^ (0x2f31d7419751bb1dL ^ 0x2f31ceb063ceaba9L);
            final int flag = Flags.primaryFlag();
            // At least an entity and three coordinates, plus a word at index 4, are required.
            if (array.length < 5) {
                throw new CommandFailure(stringSite2(28867, 0x4863593d73b42d98L ^ 0x55801caee2f16db5L ^ n),
                        new Object[0]);
            }
            final Entity2 lookupEntity = parseEntity(sender, array[0], Entity2.class);
            // Coordinates are resolved relative to the target entity's own position.
            final double x = parseRelativeDouble(lookupEntity.posX, array[1], false);
            final double y = parseRelativeDouble(lookupEntity.posY, array[2], false);
            final double z = parseRelativeDouble(lookupEntity.posZ, array[3], false);
            final BlockPos blockPos = new BlockPos(x, y, z);
            // Index at which the command to run begins; it stays at 4 unless the block-check form
            // below is fully parsed.
            int n2 = 4;
            final String s;
            final String detectWord = stringSite3(23684, 0x2f941abf434dcbb6L ^ 0x56bcb43e89daa7ddL ^ n);
            if (flag != 0) {
                s = detectWord;
            } else {
                // The block-check form applies only when index 4 holds this word and there are
                // more than 10 arguments. With 10 or fewer, n2 stays 4 and the word is passed on
                // as part of the command.
                if (detectWord.equals(array[4])) {
                    if (guardFlag) {
                        throw null;
                    }
                    if (flag == 0) {
                        if (guardFlag) {
                            throw null;
                        }
                        if (array.length > 10) {
                            if (guardFlag) {
                                throw null;
                            }
                            final World rules = sender.getRules();
                            // Check coordinates are relative to the already resolved x, y, z, not
                            // to the entity.
                            final double detectX = parseRelativeDouble(x, array[5], false);
                            final double detectY = parseRelativeDouble(y, array[6], false);
                            final double detectZ = parseRelativeDouble(z, array[7], false);
                            final Block parseRegistryEntry = parseRegistryEntry(sender, array[8]);
                            // -1 accepts any metadata; 0..15 require an exact match below.
                            final int parseIntInRange = parseIntInRange(array[9], -1, 15);
                            final BlockState state = rules.getBlockState(new BlockPos(detectX, detectY, detectZ));
                            // Compares Block instances by identity, so the registry must hand out
                            // one instance per block.
                            if (state.getBlock() != parseRegistryEntry) {
                                throw new CommandException(
                                        stringSite4(20300, 0xc05aea32ff8cdbeeL ^ 0x9ca732ae9dc0a44bL ^ n),
                                        new Object[] {
                                                stringSite5(23684, 0x20defbe33094cf60L ^ 0x59f65562fa03a30bL ^ n),
                                                lookupEntity.getName() });
                            }
                            int start = parseIntInRange;
                            if (flag == 0) {
                                if (guardFlag) {
                                    throw null;
                                }
                                if (start >= 0) {
                                    if (guardFlag) {
                                        throw null;
                                    }
                                    // Reads the metadata of the block actually found there, for
                                    // comparison with the requested value.
                                    start = state.getBlock().getMeta(state);
                                    if (flag == 0) {
                                        if (guardFlag) {
                                            throw null;
                                        }
                                        if (start != parseIntInRange) {
                                            if (guardFlag) {
                                                throw null;
                                            }
                                            throw new CommandException(
                                                    stringSite4(20300, 0xc05aea32ff8cdbeeL ^ 0x9ca732ae9dc0a44bL ^ n),
                                                    new Object[] {
                                                            stringSite5(23684,
                                                                    0x20defbe33094cf60L ^ 0x59f65562fa03a30bL ^ n),
                                                            lookupEntity.getName() });
                                        }
                                        // Once the check passes, the command begins after the ten
                                        // arguments the check uses.
                                        start = 10;
                                    }
                                } else {
                                    start = 10;
                                }
                            }
                            n2 = start;
                        }
                    }
                }
                // n2 is the index of the first word of the command to run.
                s = joinWords(array, n2);
            }
            final String command = s;
            // The command runs as the entity at blockPos and x, y, z, while permission checks and
            // messages still go to the original sender.
            final SenderContext senderContext = new SenderContext(this, lookupEntity, sender, blockPos, x, y, z);
            final CommandDispatcher dispatcher = Server.getInstance().getCommandManager();
            try {
                // A result count below 1 is treated as failure.
                if (dispatcher.countOf(senderContext, command) < 1) {
                    throw new CommandException(stringSite6(19344, 0x211d83d06df8638cL ^ 0x5c392d7d775618f6L ^ n),
                            new Object[] { command });
                }
            } catch (Throwable t) {
                // Any throwable from the dispatch, including the exception thrown just above for a
                // zero count, is replaced by this message naming the command and the entity.
                throw new CommandException(stringSite7(31609, 0xbc0facd611e89152L ^ 0xd87cc1d5fa1edac0L ^ n),
                        new Object[] { command, lookupEntity.getName() });
            }
            if (guardFlag) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public String describe(final CommandSender sender) {
        return stringSite8(13820, 0xbf2cfd1a7dd8fc8dL ^ 0xd252744f1748f56aL
                ^ (key69 ^ (0x2434de4df20ac332L ^ 0x2434d06a9988df71L)));
    }

    @Override
    public int getPermissionLevel() {
        // Permission level 2 is required to run this command.
        return 2;
    }

    @Override
    public String getName() {
        return stringSite9(20339, 0xf902072b861c0886L ^ 0xd1a720806acf3eb3L
                ^ (key69 ^ (0x8306e55b16bca844L ^ 0x8306c2d075b0715bL)));
    }

    @Override
    public boolean matches(final String[] array, final int n) {
        // Only argument index 0, the entity argument, is matched here; every other index returns
        // false.
        if (n == 0) {
            if (guardFlag) {
                throw null;
            }
            return true;
        }
        return false;
    }

    @Override
    public List collect(final CommandSender sender, final String[] array, final BlockPos blockPos) {
        try {
            final long n = key69 ^ (0x4e25b5147adfbda9L ^ 0x4e25f2f6ebb3fad7L);
            List list;
            if (array.length == 1) {
                list = filterSuggestions(array, Server.getInstance().getPlayerNames());
                if (guardFlag) {
                    throw null;
                }
                return list;
            }
            if (array.length > 1 && array.length <= 4) {
                if (guardFlag) {
                    throw null;
                }
                list = suggestCoordinates(array, 1, blockPos);
                if (guardFlag) {
                    throw null;
                }
                return list;
            }
            if (array.length > 5 && array.length <= 8) {
                if (guardFlag) {
                    throw null;
                }
                if (stringSite0(15853, 0x8e8a891c0b46c38fL ^ 0xb0ee1bd2f2cf1940L ^ n).equals(array[4])) {
                    if (guardFlag) {
                        throw null;
                    }
                    list = suggestCoordinates(array, 5, blockPos);
                    if (guardFlag) {
                        throw null;
                    }
                    return list;
                }
            }
            if (array.length != 9) {
                return null;
            }
            if (!stringSite1(23684, 0x83c47dbca41b0922L ^ 0xfaec8d2e0b7f3283L ^ n).equals(array[4])) {
                return null;
            }
            if (guardFlag) {
                throw null;
            }
            list = filterSuggestions(array, Block.registry.keys());
            if (guardFlag) {
                throw null;
            }
            return list;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a MutableCallSite whose first target calls bootstrapConstant. The call's own
     * arguments are collected into an Object[], and lookup, site and name are bound in front of
     * them. explicitCastArguments adapts the Object return to the site's declared type.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] array = new Object[3];
            array[0] = lookup;
            array[1] = site;
            array[2] = s;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, array), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(type.toString()).toString(), e);
        }
        if (guardFlag) {
            throw null;
        }
        return site;
    }

    /**
     * Throws any Throwable without declaring it, because the cast to T is erased. The
     * RuntimeException return type lets callers write throw rethrow(x) so the compiler sees the
     * method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each stringSiteN follows this pattern. It links its call site once and caches it in its own
     * CallSiteLinker.cells slot, then invokes it with (n, i). A LinkageError during linking is
     * stored too, so every later call rethrows that same error.
     */
    private static String stringSite0(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(0);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(0,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Resolves the call-site bootstrap handle once into cell 1; reflective failures are converted
     * to the matching LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(1);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(CommandHandler5.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                callSiteLinker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(ex));
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    /**
     * Runs on a site's first invocation. It decodes the string from the collected (int, long)
     * arguments, then rebinds the site to a constant that ignores both arguments, so later calls
     * return the same string without decrypting.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite,
            final String s, final Object[] array) {
        final String decodeString = decodeString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decodeString);
        final Class<?>[] array2 = new Class<?>[2];
        array2[0] = int.class;
        array2[1] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, array2));
        return decodeString;
    }

    private static MethodType bootstrapType() {
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, array);
    }

    private static String stringSite1(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(2);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(2,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Same lazy, cached resolution as bootstrapHandle, stored in cell 3, for the handle
     * bootstrapSite installs as each site's first target.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(3);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(3,
                        MethodHandles.lookup().findStatic(CommandHandler5.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                callSiteLinker = CallSiteLinker.keep(3, null, CallSiteLinker.failure(ex));
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(3, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinker.get();
    }

    private static MethodType constantBootstrapType() {
        final Class<?>[] array = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, array);
    }

    private static String stringSite2(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(4);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(4,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite3(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(5);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(5,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Every string site takes (int, long) and returns String; CallSiteLinker.site checks the
     * linked target against this type.
     */
    private static MethodType stringSiteType() {
        final Class<?>[] array = { int.class, long.class };
        return MethodType.methodType(String.class, array);
    }

    private static String stringSite4(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(6);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(6,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite5(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(7);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(7,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite6(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(8);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(8,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite7(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(9);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(9,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite8(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(10);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(10,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite9(final int n, final long i) {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(11);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(11,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinker.get()).getTarget().invokeExact(n, i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static final class CallSiteLinker
    {
        /**
         * Twelve slots: stringSite0..9 use 0, 2 and 4..11, bootstrapHandle uses 1 and
         * constantBootstrapHandle uses 3.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first holder stored for an index win when threads race; each
         * caller then returns whichever holder is in the slot.
         */
        static CallSiteLinker keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the MethodType passed by the string sites, so the linked target must
         * have exactly that type. Errors pass through unchanged, and anything else is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle target, final Object... arguments) {
            try {
                final Object invokeWithArguments = target.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It invokes the
         * handle and casts the result through identity on the class at array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise the most specific matching
         * error is chosen, because each later instanceof check replaces the default
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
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
            // The cause is the underlying cause if there is one, otherwise the reflective
            // exception itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
