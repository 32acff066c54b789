/*
 * Implements a server command that manages the whitelist and resolves every user-facing text
 * through a decrypt-once string table. execute compares the first argument with a chain of
 * decrypted constants and then enables or disables the whitelist, lists its names, adds or removes
 * a player by name, or re-reads the whitelist file. collect offers completions: the subcommand
 * names first, then names from the whitelist or the profile cache for the second argument. Each
 * stringN helper links a mutable call site through the Linkage cells. On its first call that site
 * runs bootstrap and decryptString, which decrypts one entry of strings17 with a per-thread DES
 * cipher and caches it in byte93. The site is then rebound to return that constant, so the static
 * initializer must have filled strings17 and allocated byte93 before any string is requested.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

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

public class ProfileCommand extends BaseCommand {

    /**
     * Computed once during class initialization from the Bootstrap3.create(...).scale(...) chain.
     * Each method XORs it with its own literal pair to get a local long, which it passes with an
     * int to a stringN helper to pick and unlock one constant. Static initializers run in textual
     * order, so this field is set before the static block below reads it.
     */
    private static final long key93 = Bootstrap3.create(
            0x7269457ff79b22cL ^ 0x401f4d889e3a1ac2L,
            0x7c7703cf1b9cdc07L ^ 0x85af01724be98a6aL,
            MethodHandles.lookup().lookupClass()
    ).scale(
            0x49d007e09bd2b71dL ^ 0x49d084ee89fdbcd6L
    );
    // Checked along the control paths; when set, those paths throw.
    public static boolean guard;
    // Encrypted string constants, filled by the static initializer.
    private static final String[] strings17;
    // Decrypted strings, filled on first use.
    private static final String[] byte93;
    // Per-thread cipher, key factory and IV, keyed by thread id.
    private static final Map str = new HashMap<>((int) ((long) 1953349917 ^ 1953349904));

    /**
     * Returns its argument unchanged, so `throw passThrough(e)` rethrows the same exception object
     * with its original stack trace and type.
     */
    private static Exception passThrough(Exception exception) {
        return exception;
    }

    @Override
    public int getPermissionLevel() {
        // The level is the XOR of two literals, evaluated on every call rather than stored, so
        // changing it means changing that literal pair.
        return (int) ((long) 742938078 ^ 742938077);
    }

    static {
        // Any checked exception from the cipher API is rethrown unchanged through rethrow, so a
        // failure here fails class initialization, and every later use of the class then fails as
        // well.
        try {
            // Seed for the table key: key93 combined with a literal pair. The DES key bytes below
            // depend only on this value.
            long seed = key93 ^ (0x5dfcba4131deca5cL ^ 0x5dfc80d6167f20c9L);
            Cipher decryptor;
            // cipher and decryptor name the same instance. It is initialized once through cipher
            // and used through decryptor for every chunk.
            Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1481147478 ^ 1481147476);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // Key buffer for DESKeySpec, which reads the first eight bytes as the DES key.
            byte[] keyBytes = new byte[(int) ((long) 659257357 ^ 659257349)];
            // Byte 0 takes the highest bits of the seed through an unsigned right shift.
            keyBytes[(int) ((long) -82990106 ^ -82990106)] = (byte) (int) (seed >>> (int) ((long) 1991647250 ^ 1991647274));
            int keyIndex = (int) ((long) -815637743 ^ -815637744);
            while (keyIndex < (int) ((long) 838089361 ^ 838089369)) {
                // Each later byte shifts the seed left by a multiple of its index before the same
                // unsigned right shift, so successive bytes come from successively lower parts of
                // the 64-bit seed.
                keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) 894056137 ^ 894056129)
                        >>> (int) ((long) -1287836364 ^ -1287836404));
                keyIndex++;
                if (guard) {
                    throw null;
                }
            }
            // One key covers the whole table. Because doFinal returns a Cipher to its initialized
            // state, each chunk below is decrypted on its own with the same key and IV, and no CBC
            // state carries from one chunk to the next.
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1106436810 ^ -1106436802)]));
            // Receives the plaintext of every chunk in order. count is the next free slot.
            String[] decoded = new String[(int) ((long) 36641317 ^ 36641340)];
            int count = (int) ((long) 500051068 ^ 500051068);
            String data = "";
            int length = ""
                    .length();
            // The length of the first chunk is a fixed literal. Every later chunk length is read
            // from the char that comes just before that chunk.
            int chunkLength = (int) ((long) 860258180 ^ 860258236);
            // The two literals are bitwise complements, so their XOR is -1, and the increment at
            // the top of the loop makes reading start at index 0.
            int position = (int) ((long) 699987534 ^ -699987535);
            decode: while (true) {
                position++;
                // A chunk is chunkLength chars taken right after the current position. For
                // example, if the length char at index 10 holds 16, the chunk is chars 11 to 26
                // and the next length char sits at index 27.
                String chunk = data.substring(position, position + chunkLength);
                // Also a complement pair, so stage starts at -1 and the first segment goes through
                // the default branch.
                int stage = (int) ((long) -1407553940 ^ 1407553939);
                if (guard) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, which
                    // turns the chars back into raw ciphertext bytes. The plaintext is then
                    // decoded with decodeUtf8 and interned.
                    String text = decodeUtf8(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            // In stage 0, the plaintext is stored and the position moves past the
                            // chunk. If data remains, the next length char is read, and the switch
                            // break goes to the shared read at the bottom of the do loop.
                            decoded[count++] = text;
                            if ((position += chunkLength) < length) {
                                chunkLength = data.charAt(position);
                                if (guard) {
                                    throw null;
                                }
                                break;
                            }
                            // Once the second segment is used up, the decrypted table is
                            // published. byte93 is allocated empty, and decryptString fills its
                            // slots only on demand.
                            strings17 = decoded;
                            byte93 = new String[(int) ((long) 2036757371 ^ 2036757346)];
                            if (guard) {
                                throw null;
                            }
                            // Leaves both loops; the labelled break is the only normal way out of
                            // the decode loop.
                            break decode;
                        default:
                            // The first segment stores its chunks the same way as stage 0.
                            // continue decode goes back to the outer loop head, which reads the
                            // next chunk and resets stage to -1, so the whole first segment stays
                            // in this branch.
                            decoded[count++] = text;
                            if ((position += chunkLength) < length) {
                                chunkLength = data.charAt(position);
                                if (guard) {
                                    throw null;
                                }
                                continue decode;
                            }
                            // When the first segment ends, parsing moves on to the second segment.
                            // Its length, its first chunk length and a position of -1 (another
                            // complement pair) are all reset before reading starts again.
                            data = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) -614578304 ^ -614578288);
                            position = (int) ((long) -1285288355 ^ 1285288354);
                            break;
                    }
                    // Reads the next chunk for the do loop: either the next chunk of the second
                    // segment or its first chunk right after the switch-over.
                    position++;
                    chunk = data.substring(position, position + chunkLength);
                    // Equal literals XOR to zero, so every later pass goes through case 0.
                    stage = (int) ((long) 1785680587 ^ 1785680587);
                } while (!guard);
                throw null;
            }
        } catch (Throwable undeclared) {
            // rethrow propagates the original Throwable without wrapping it, even though it is
            // checked.
            throw rethrow(undeclared);
        }
    }

    // Decrypts the string at the given slot once and caches it.
    private static String decryptString(int n, long l) {
        try {
            // The slot comes from the int argument, the masked low bits of the long argument and a
            // fixed literal pair. A stringN caller must pass the matching pair, because changing
            // either value selects a different entry.
            int slot = n ^ (int) (l & (0xf0da62b38e7aac97L ^ 0xf0da62b38e7ad368L))
                    ^ (int) ((long) 1065156933 ^ 1065186370);
            // Only the first request for a slot decrypts. Later requests return the cached
            // plaintext and never touch a cipher.
            if (byte93[slot] == null) {
                Object[] objectArray;
                cached: {
                    try {
                        // A Cipher holds state between init and doFinal, so each thread keeps its
                        // own cipher, key factory and IV in str, keyed by thread id.
                        Long threadId = Thread.currentThread().getId();
                        objectArray = (Object[]) str.get(threadId);
                        if (objectArray != null) {
                            break cached;
                        }
                        // Holds three objects in this order: the cipher at index 0, the key
                        // factory at index 1 and the IV at index 2. The reads further down depend
                        // on that order.
                        objectArray = new Object[(int) ((long) -1747429339 ^ -1747429338)];
                        objectArray[(int) ((long) 742805012 ^ 742805012)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[(int) ((long) 204480445 ^ 204480444)] = SecretKeyFactory.getInstance("DES");
                        objectArray[(int) ((long) 924640333 ^ 924640335)] = new IvParameterSpec(new byte[(int) ((long) 1558954120
                                ^ 1558954112)]);
                        str.put(threadId, objectArray);
                    } catch (Exception exception) {
                        // A provider that lacks DES or the CBC/PKCS5 transformation fails here.
                        // The error is wrapped in an unchecked exception that keeps the cause.
                        throw new RuntimeException("", exception);
                    }
                    if (guard) {
                        throw null;
                    }
                }
                // Builds the per-string key from the long argument with the same shift scheme the
                // static initializer uses for its seed, so each string's key depends on its
                // caller's long.
                byte[] byArray = new byte[(int) ((long) -2097493663 ^ -2097493655)];
                byArray[(int) ((long) -692741169 ^ -692741169)] = (byte) (int) (l >>> (int) ((long) 879899510 ^ 879899470));
                int keyIndex = (int) ((long) -1638119839 ^ -1638119840);
                while (keyIndex < (int) ((long) -337891277 ^ -337891269)) {
                    byArray[keyIndex] = (byte) (int) (l << keyIndex * (int) ((long) 1893752765 ^ 1893752757)
                            >>> (int) ((long) -1187337185 ^ -1187337177));
                    keyIndex++;
                    if (guard) {
                        throw null;
                    }
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                // A fresh key is generated and the thread's cipher is initialized again for every
                // slot decrypted, because each entry may use a different key.
                SecretKey secretKey = ((SecretKeyFactory) objectArray[(int) ((long) -1555744292 ^ -1555744291)]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[(int) ((long) 1057113563 ^ 1057113563)])
                        .init((int) ((long) -241411032 ^ -241411030), secretKey,
                        (IvParameterSpec) objectArray[(int) ((long) 1908447010 ^ 1908447008)]);
                // Entries in strings17 hold ciphertext as chars from 0 to 255, and ISO-8859-1
                // turns them back into bytes one for one.
                byte[] byArray2 = strings17[slot].getBytes("ISO-8859-1");
                byte93[slot] = decodeUtf8(((Cipher) objectArray[(int) ((long) -1671254977 ^ -1671254977)]).doFinal(byArray2));
            }
            // Returns the cached value, which on this path is never null because the branch above
            // just filled it.
            return byte93[slot];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes modified UTF-8 with one, two or three bytes per char.
    private static String decodeUtf8(byte[] byArray) {
        // Number of chars written so far. It becomes the length of the returned string.
        int count = (int) ((long) 1119167069 ^ 1119167069);
        int length;
        // Each char consumes at least one input byte, so an array sized to the byte count always
        // has room.
        char[] cArray = new char[length = byArray.length];
        int index = (int) ((long) 1384959458 ^ 1384959458);
        while (index < length) {
            int current;
            // The byte is masked to its unsigned value first. Values below the first threshold are
            // single-byte characters copied directly.
            if ((current = (int) ((long) -177951200 ^ -177951009) & byArray[index]) < (int) ((long) 694539552 ^ 694539744)) {
                cArray[count++] = (char) current;
                if (guard) {
                    throw null;
                }
            } else if (current < (int) ((long) -1829755363 ^ -1829755139)) {
                // Two-byte form: the payload bits of the lead byte go to the high part, and the
                // next byte's low bits are ORed in. This also consumes that next byte.
                char high = (char) ((char) (current & (int) ((long) 1177752877 ^ 1177752882))
                        << (int) ((long) 453983837 ^ 453983835));
                index++;
                char combined = (char) (high | (char) (byArray[index] & (int) ((long) -1247119305 ^ -1247119352)));
                cArray[count++] = combined;
                if (guard) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1107692162 ^ 1107692160)) {
                char high = (char) ((char) (current & (int) ((long) -810326612 ^ -810326621))
                        << (int) ((long) 1294817208 ^ 1294817204));
                index++;
                // The middle byte's payload is shifted into the middle bit range, and the final
                // byte's low bits fill the bottom.
                char middle = (char) (high | (char) (byArray[index] & (int) ((long) 613918341 ^ 613918394))
                        << (int) ((long) 1405305688 ^ 1405305694));
                index++;
                char combined = (char) (middle | (char) (byArray[index] & (int) ((long) 514198858 ^ 514198901)));
                cArray[count++] = combined;
            }
            // Moves past the last byte consumed by whichever branch ran.
            index++;
            if (guard) {
                throw null;
            }
        }
        // Only the first count chars are used, because multi-byte sequences leave the tail of the
        // array unused.
        return new String(cArray, (int) ((long) 429310223 ^ 429310223), count);
    }

    @Override
    public void execute(CommandSender senderContext, String[] args) throws CommandException {
        try {
            // Per-method long passed alongside each int to the stringN helpers below. It must stay
            // paired with those literals for each helper to reach the right slot.
            long l = key93 ^ (0xd0d7d7fcbea0406aL ^ 0xd0d7e13cc0f2e488L);
            // When Flags.state() is nonzero, every step's first check leaves its outer block at
            // once without recomputing bl. Control then falls through to the final block with the
            // bl from the first comparison.
            int flowMode = Flags.state();
            try {
                // The literals differ only in the lowest bit, so this rejects a call with no
                // arguments, which throws a usage error.
                if (args.length < (int) ((long) 1956932567 ^ 1956932566)) {
                    throw new EncryptedMessageVariant(string0((int) ((long) 1099199959 ^ 1099173105),
                            0xc6e7a317a6e34265L ^ 0x904d49a5c83de0fbL ^ l),
                            new Object[(int) ((long) -1885758595 ^ -1885758595)]);
                }
            } catch (CommandException commandException) {
                throw passThrough(commandException);
            }
            Server server = Server.getInstance();
            boolean bl;
            // Each step uses three nested labels. Breaking the Step label skips straight to the
            // next step, breaking the Skip label means args[0] did not match and computes bl for
            // the next step, and breaking the Error label rethrows the pending exception.
            enableStep: {
                CommandException failure;
                enableSkip: {
                    CommandException pending;
                    enableError: {
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            // bl records whether the first argument equals the constant for the
                            // enable action; args[0] is safe to read after the length check above.
                            bl = args[(int) ((long) 1983706952 ^ 1983706952)]
                                    .equals(string1((int) ((long) 332080661 ^ 332079259),
                                    0xdcfab137484c83ebL ^ 0x89b2ca7d6cd55edfL ^ l));
                            if (flowMode != 0) {
                                break enableStep;
                            }
                            // Not a match: the Skip label is left, and bl is recomputed against
                            // the next subcommand's constant.
                            if (!bl) {
                                break enableSkip;
                            }
                        } catch (CommandException commandException) {
                            try {
                                throw passThrough(commandException);
                            } catch (CommandException rethrown) {
                                pending = rethrown;
                                break enableError;
                            }
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (guard) {
                                throw null;
                            }
                            // The two literals differ, so their XOR is nonzero and this passes
                            // true, turning the whitelist on.
                            server.getWhitelist().setEnabled((int) ((long) -2098655166 ^ -2098655165) != 0);
                            // Reports the change through logFeedback with an empty argument array,
                            // since the message takes no parameters.
                            this.logFeedback(senderContext, this,
                                    string2((int) ((long) -2066612285 ^ -2066636923),
                                    0x2a1773a22cdcf60eL ^ 0x7afbd034199bcdeaL ^ l),
                                    new Object[(int) ((long) -733732657 ^ -733732657)]);
                            // A matched subcommand ends the command here, so at most one action
                            // runs per call.
                            if (flowMode == 0) {
                                return;
                            }
                        } catch (CommandException commandException) {
                            pending = commandException;
                            break enableError;
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (guard) {
                                throw null;
                            }
                            break enableSkip;
                        } catch (CommandException commandException) {
                            failure = commandException;
                            throw passThrough(failure);
                        }
                    }
                    try {
                        // Rethrows the exception caught in the first try, after control has left
                        // the Error block.
                        throw passThrough(pending);
                    } catch (CommandException commandException) {
                        failure = commandException;
                        throw passThrough(failure);
                    }
                }
                try {
                    if (false) {
                        throw (CommandException) null;
                    }
                    // Prepares the disable step: bl now records whether args[0] equals that step's
                    // constant.
                    bl = args[(int) ((long) 633312142 ^ 633312142)]
                            .equals(string3((int) ((long) -664211403 ^ -664208249),
                            0xfebad0db96208c11L ^ 0xe92c21c8dea15b1cL ^ l));
                } catch (CommandException commandException) {
                    failure = commandException;
                    throw passThrough(failure);
                }
                if (guard) {
                    throw null;
                }
            }
            disableStep: {
                CommandException failure;
                disableSkip: {
                    CommandException pending;
                    disableError: {
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            // Same pattern as the enable step: a nonzero flowMode skips the step,
                            // and a false bl moves on to the list step.
                            if (flowMode != 0) {
                                break disableStep;
                            }
                            if (!bl) {
                                break disableSkip;
                            }
                        } catch (CommandException commandException) {
                            try {
                                throw passThrough(commandException);
                            } catch (CommandException rethrown) {
                                pending = rethrown;
                                break disableError;
                            }
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (guard) {
                                throw null;
                            }
                            // The literals are equal, so the XOR is zero and this passes false,
                            // turning the whitelist off.
                            server.getWhitelist().setEnabled((int) ((long) 1676889580 ^ 1676889580) != 0);
                            this.logFeedback(senderContext, this,
                                    string4((int) ((long) -166414998 ^ -166402191),
                                    0x3fc4927d0b69e239L ^ 0x67a0679e9484eb93L ^ l),
                                    new Object[(int) ((long) 158124713 ^ 158124713)]);
                            if (flowMode == 0) {
                                return;
                            }
                        } catch (CommandException commandException) {
                            pending = commandException;
                            break disableError;
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (guard) {
                                throw null;
                            }
                            break disableSkip;
                        } catch (CommandException commandException) {
                            failure = commandException;
                            throw passThrough(failure);
                        }
                    }
                    try {
                        throw passThrough(pending);
                    } catch (CommandException commandException) {
                        failure = commandException;
                        throw passThrough(failure);
                    }
                }
                try {
                    if (false) {
                        throw (CommandException) null;
                    }
                    // Prepares the list step's comparison.
                    bl = args[(int) ((long) 1239916849 ^ 1239916849)]
                            .equals(string5((int) ((long) -96806096 ^ -96816988),
                            0x1023f84e425cdc27L ^ 0x331b96b862f4ec0fL ^ l));
                } catch (CommandException commandException) {
                    failure = commandException;
                    throw passThrough(failure);
                }
                if (guard) {
                    throw null;
                }
            }
            listStep: {
                CommandException failure;
                listSkip: {
                    try {
                        if (false) {
                            throw (CommandException) null;
                        }
                        if (flowMode != 0) {
                            break listStep;
                        }
                        if (!bl) {
                            break listSkip;
                        }
                    } catch (CommandException commandException) {
                        throw passThrough(commandException);
                    }
                    if (guard) {
                        throw null;
                    }
                    // Message shown before the name list. Both of its arguments are set from the
                    // current whitelist size.
                    String string = string6((int) ((long) 2109615069 ^ 2109620684),
                            0x7021b427eafcfc2aL ^ 0x2a5ad9db8ff74d8dL ^ l);
                    Object[] objectArray = new Object[(int) ((long) -302505 ^ -302507)];
                    // getKeys is called again for each use, so every count and the list below
                    // reflect the whitelist at the moment of that call.
                    objectArray[(int) ((long) -1836830644 ^ -1836830644)] = server.getWhitelist().getKeys().length;
                    objectArray[(int) ((long) 1777516485 ^ 1777516484)] = server.getWhitelist().getKeys().length;
                    senderContext.setHandler(new ChatMessage(string, objectArray));
                    String[] stringArray = server.getWhitelist().getKeys();
                    try {
                        if (false) {
                            throw (CommandException) null;
                        }
                        // The names are joined into one text line by joinArgs and sent as a second
                        // message after the summary.
                        senderContext.setHandler(new TextMessage(joinArgs(stringArray)));
                        if (flowMode == 0) {
                            return;
                        }
                    } catch (CommandException commandException) {
                        failure = commandException;
                        throw passThrough(failure);
                    }
                }
                try {
                    if (false) {
                        throw (CommandException) null;
                    }
                    // Prepares the add step's comparison.
                    bl = args[(int) ((long) -1481284703 ^ -1481284703)]
                            .equals(string7((int) ((long) -1977537429 ^ -1977525717),
                            0xbd9e6250a8b9c7bdL ^ 0x83f78aaf056b6a5dL ^ l));
                } catch (CommandException commandException) {
                    failure = commandException;
                    throw passThrough(failure);
                }
                if (guard) {
                    throw null;
                }
            }
            addStep: {
                CommandException failure;
                addSkip: {
                    CommandException pending;
                    CommandException raised;
                    addError: {
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (flowMode != 0) {
                                break addStep;
                            }
                            if (!bl) {
                                break addSkip;
                            }
                        } catch (CommandException commandException) {
                            try {
                                throw passThrough(commandException);
                            } catch (CommandException rethrown) {
                                pending = rethrown;
                                break addError;
                            }
                        }
                        addArgsPresent: {
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                if (guard) {
                                    throw null;
                                }
                                // Complement pairs reduce to a threshold of two, which is needed
                                // because args[1] is read below. Fewer arguments fall through to
                                // the usage error.
                                if (args.length >= (int) ((long) -1780746308 ^ -1780746306)) {
                                    break addArgsPresent;
                                }
                            } catch (CommandException commandException) {
                                pending = commandException;
                                break addError;
                            }
                            try {
                                if (guard) {
                                    throw null;
                                }
                                throw new EncryptedMessageVariant(string8((int) ((long) 2083240922 ^ 2083229771),
                                        0x77bd25179ee36bdfL ^ 0x4af7d1cb62921bfbL ^ l),
                                        new Object[(int) ((long) -980742820 ^ -980742820)]);
                            } catch (CommandException commandException) {
                                raised = commandException;
                                throw passThrough(raised);
                            }
                        }
                        // Adding resolves the name through the server's profile cache, so only
                        // names the cache already knows can be added. A name the cache does not
                        // know gives null.
                        GameProfile profile = server.getProfileCache().getProfileByName(args[(int) ((long) -1206566292 ^ -1206566291)]);
                        addDone: {
                            addFound: {
                                CommandException nested;
                                try {
                                    if (false) {
                                        throw (CommandException) null;
                                    }
                                    if (flowMode != 0) {
                                        break addDone;
                                    }
                                    // A missing profile is reported as a CommandException whose
                                    // message takes the requested name as its only argument.
                                    if (profile != null) {
                                        break addFound;
                                    }
                                } catch (CommandException commandException) {
                                    try {
                                        throw passThrough(commandException);
                                    } catch (CommandException rethrown) {
                                        nested = rethrown;
                                        throw passThrough(nested);
                                    }
                                }
                                try {
                                    if (guard) {
                                        throw null;
                                    }
                                    String string = string9((int) ((long) 1162986818 ^ 1162970200),
                                            0x8c5177144df32474L ^ 0xcba7ff581f033ed9L ^ l);
                                    Object[] objectArray = new Object[(int) ((long) 1150411525 ^ 1150411524)];
                                    objectArray[(int) ((long) 815830782 ^ 815830782)] = args[(int) ((long) 1568165884 ^ 1568165885)];
                                    throw new CommandException(string, objectArray);
                                } catch (CommandException commandException) {
                                    nested = commandException;
                                }
                                throw passThrough(nested);
                            }
                            // Stores a SerializableProfile built from the cached profile, and then
                            // logs the name as given.
                            server.getWhitelist().addEntry(new SerializableProfile(profile));
                            String string = string10((int) ((long) 646135680 ^ 646120894),
                                    0x7bdc5e8966ec19ebL ^ 0x5da5c507954b7868L ^ l);
                            Object[] objectArray = new Object[(int) ((long) -1526082102 ^ -1526082101)];
                            objectArray[(int) ((long) 1183257653 ^ 1183257653)] = args[(int) ((long) 1172734175 ^ 1172734174)];
                            this.logFeedback(senderContext, this, string, objectArray);
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            // After a successful add the command returns here unless flowMode is
                            // nonzero.
                            if (flowMode != 0) {
                                break addSkip;
                            }
                            return;
                        } catch (CommandException commandException) {
                            failure = commandException;
                            throw passThrough(failure);
                        }
                    }
                    try {
                        throw passThrough(pending);
                    } catch (CommandException commandException) {
                        raised = commandException;
                    }
                    throw passThrough(raised);
                }
                try {
                    if (false) {
                        throw (CommandException) null;
                    }
                    // Prepares the remove step's comparison.
                    bl = args[(int) ((long) 359646429 ^ 359646429)]
                            .equals(string11((int) ((long) 178630762 ^ 178648325),
                            0xd670acea2bd1a86eL ^ 0x883736639dee36a6L ^ l));
                } catch (CommandException commandException) {
                    failure = commandException;
                    throw passThrough(failure);
                }
                if (guard) {
                    throw null;
                }
            }
            removeStep: {
                CommandException failure;
                removeSkip: {
                    CommandException pending;
                    CommandException raised;
                    removeError: {
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (flowMode != 0) {
                                break removeStep;
                            }
                            if (!bl) {
                                break removeSkip;
                            }
                        } catch (CommandException commandException) {
                            try {
                                throw passThrough(commandException);
                            } catch (CommandException rethrown) {
                                pending = rethrown;
                                break removeError;
                            }
                        }
                        removeArgsPresent: {
                            try {
                                if (false) {
                                    throw (CommandException) null;
                                }
                                if (guard) {
                                    throw null;
                                }
                                // Same two-argument requirement as the add step, because args[1]
                                // names the player.
                                if (args.length >= (int) ((long) 1064709844 ^ 1064709846)) {
                                    break removeArgsPresent;
                                }
                            } catch (CommandException commandException) {
                                pending = commandException;
                                break removeError;
                            }
                            try {
                                if (guard) {
                                    throw null;
                                }
                                throw new EncryptedMessageVariant(string12((int) ((long) -1895953669 ^ -1895935699),
                                        0x25b89e2e018acf97L ^ 0x7e6fe358953ecff5L ^ l),
                                        new Object[(int) ((long) -437696138 ^ -437696138)]);
                            } catch (CommandException commandException) {
                                raised = commandException;
                                throw passThrough(raised);
                            }
                        }
                        // Removal searches the whitelist itself, unlike adding, so a name can be
                        // removed even when the profile cache no longer holds it.
                        GameProfile profile = server.getWhitelist().findByName(args[(int) ((long) 766170802 ^ 766170803)]);
                        removeDone: {
                            removeFound: {
                                CommandException nested;
                                try {
                                    if (false) {
                                        throw (CommandException) null;
                                    }
                                    if (flowMode != 0) {
                                        break removeDone;
                                    }
                                    if (profile != null) {
                                        break removeFound;
                                    }
                                } catch (CommandException commandException) {
                                    try {
                                        throw passThrough(commandException);
                                    } catch (CommandException rethrown) {
                                        nested = rethrown;
                                        throw passThrough(nested);
                                    }
                                }
                                try {
                                    if (guard) {
                                        throw null;
                                    }
                                    String string = string13((int) ((long) 2078840979 ^ 2078841828),
                                            0x9b249c8777d76ca9L ^ 0xdab941f98710347aL ^ l);
                                    Object[] objectArray = new Object[(int) ((long) -476736701 ^ -476736702)];
                                    objectArray[(int) ((long) 1707969929 ^ 1707969929)] = args[(int) ((long) -203628185
                                            ^ -203628186)];
                                    throw new CommandException(string, objectArray);
                                } catch (CommandException commandException) {
                                    nested = commandException;
                                }
                                throw passThrough(nested);
                            }
                            // Removes the found entry, then logs the name as the user typed it.
                            server.getWhitelist().removeEntry(profile);
                            String string = string14((int) ((long) -1058559446 ^ -1058558223),
                                    0x9f7aed0506175eccL ^ 0xf6a55af45b4581b6L ^ l);
                            Object[] objectArray = new Object[(int) ((long) 113838370 ^ 113838371)];
                            objectArray[(int) ((long) 582389889 ^ 582389889)] = args[(int) ((long) 1823466332 ^ 1823466333)];
                            this.logFeedback(senderContext, this, string, objectArray);
                        }
                        try {
                            if (false) {
                                throw (CommandException) null;
                            }
                            if (flowMode != 0) {
                                break removeSkip;
                            }
                            return;
                        } catch (CommandException commandException) {
                            failure = commandException;
                            throw passThrough(failure);
                        }
                    }
                    try {
                        throw passThrough(pending);
                    } catch (CommandException commandException) {
                        raised = commandException;
                    }
                    throw passThrough(raised);
                }
                try {
                    if (false) {
                        throw (CommandException) null;
                    }
                    // Prepares the final step's comparison, which triggers a reload of the
                    // whitelist.
                    bl = args[(int) ((long) 1887202229 ^ 1887202229)]
                            .equals(string15((int) ((long) 997038150 ^ 997032798),
                            0xb98e19913feeb2d9L ^ 0x9a236047678e7262L ^ l));
                } catch (CommandException commandException) {
                    failure = commandException;
                    throw passThrough(failure);
                }
                if (guard) {
                    throw null;
                }
            }
            try {
                if (false) {
                    throw (CommandException) null;
                }
                // When no constant matched, the command returns without output. Only a missing
                // first argument produces a usage error.
                if (!bl) {
                    return;
                }
                // Re-reads the whitelist from its file, replacing any state held in memory, and
                // then logs the result with no message arguments.
                server.getWhitelist().readFile();
                this.logFeedback(senderContext, this,
                        string16((int) ((long) 1985570796 ^ 1985565470), 0x897ae1d15cf17498L ^ 0x87802d976edc1bd1L ^ l),
                        new Object[(int) ((long) -1961268397 ^ -1961268397)]);
            } catch (CommandException commandException) {
                throw passThrough(commandException);
            }
            if (guard) {
                throw null;
            }
        } catch (Throwable undeclared) {
            // Lets CommandException and any other Throwable out unchanged, so callers see the
            // original type.
            throw rethrow(undeclared);
        }
    }

    // Resolves a string call site once, then binds it to the decrypted constant.
    private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        // The call site packs its two arguments into objectArray: the Integer at index 0 and the
        // Long at index 1. They go straight to decryptString.
        String string2 = decryptString(((Integer) objectArray[(int) ((long) 749911153 ^ 749911153)]).intValue(),
                ((Long) objectArray[(int) ((long) -1693175563 ^ -1693175564)]).longValue());
        // A constant handle returns the decrypted string with no computation.
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[(int) ((long) -864966749 ^ -864966751)];
        classArray[(int) ((long) -266910546 ^ -266910546)] = int.class;
        classArray[(int) ((long) -323039094 ^ -323039093)] = long.class;
        // Drops the int and long parameters at the front of the constant handle, so its type
        // matches the call site and later calls return the string without running bootstrap again.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int) ((long) -1470319720 ^ -1470319720), classArray));
        // The first call still needs a result, so the value is returned here directly as well.
        return string2;
    }

    @Override
    public String getName() {
        // The command name comes from string26 with a long computed inline from key93, and is
        // decrypted only on the first call.
        return string26((int) ((long) -1684216947 ^ -1684227943),
                0x6ac5eb3c4e0491e9L ^ 0x155090e7396958ffL ^ (key93 ^ (0x4cd092546ead43e3L ^ 0x4cd09aee876c2eaaL)));
    }

    @Override
    public String describe(CommandSender senderContext) {
        // Help text from string17, keyed the same way with its own literal pair.
        return string17((int) ((long) 1899043936 ^ 1899036937),
                0x7538ce88abf3b46fL ^ 0x14f92b156d217e41L ^ (key93 ^ (0xdc0b71a3d63fb8eeL ^ 0xdc0b50b5377010fbL)));
    }

    @Override
    public List collect(CommandSender senderContext, String[] args, BlockPos pos) {
        try {
            // Per-method long for the completion strings, paired with the literals in each stringN
            // call below.
            long l = key93 ^ (0x308d7cc6957d5916L ^ 0x308d14158edcaa3eL);
            try {
                // With exactly one argument (the literals differ in their lowest bits and reduce
                // to one), six subcommand names are offered, each decrypted by its own helper.
                if (args.length == (int) ((long) -1169236929 ^ -1169236930)) {
                    String[] stringArray = new String[(int) ((long) -743983738 ^ -743983744)];
                    stringArray[(int) ((long) 995581967 ^ 995581967)] = string18((int) ((long) 681305055 ^ 681306988),
                            0x5f7e1d03389a0799L ^ 0x14983e473e8b8353L ^ l);
                    stringArray[(int) ((long) 2070231643 ^ 2070231642)] = string19((int) ((long) 1826007812 ^ 1826028740),
                            0x89f134ed720c81e1L ^ 0xf61e4ef69d825a59L ^ l);
                    stringArray[(int) ((long) 1250643615 ^ 1250643613)] = string20((int) ((long) 282237895 ^ 282257972),
                            0xfca006e27c397272L ^ 0xc9cfd4d054430ff5L ^ l);
                    stringArray[(int) ((long) 190660579 ^ 190660576)] = string21((int) ((long) -1825422964 ^ -1825421610),
                            0x9861db9cbb30872fL ^ 0x8748880772f10c06L ^ l);
                    stringArray[(int) ((long) -1438212869 ^ -1438212865)] = string22((int) ((long) 986471802 ^ 986449781),
                            0xa75d7fa0125c43f4L ^ 0xf5cb401241229594L ^ l);
                    stringArray[(int) ((long) -2011738891 ^ -2011738896)] = string23((int) ((long) -40764761 ^ -40771142),
                            0xda43c5c62b7d4360L ^ 0x82304050c0265411L ^ l);
                    // filterSuggestions narrows the candidate names using the typed arguments.
                    return filterSuggestions(args, stringArray);
                }
            } catch (PayloadException payloadException) {
                throw passThrough(payloadException);
            }
            whitelistNames: {
                PayloadException failure;
                try {
                    // Only a second argument gets suggestions. For any other count no list is
                    // returned at all.
                    if (args.length != (int) ((long) -1079353439 ^ -1079353437)) {
                        return null;
                    }
                    // One subcommand completes from the current whitelist names, which suits
                    // choosing an entry that already exists.
                    if (!args[(int) ((long) 144946409 ^ 144946409)]
                            .equals(string24((int) ((long) 689206982 ^ 689188041),
                            0xa0bbee88ef667925L ^ 0xf22dd13abc18af45L ^ l))) {
                        break whitelistNames;
                    }
                } catch (PayloadException payloadException) {
                    try {
                        throw passThrough(payloadException);
                    } catch (PayloadException rethrown) {
                        failure = rethrown;
                        throw passThrough(failure);
                    }
                }
                try {
                    if (guard) {
                        throw null;
                    }
                    // Reads the whitelist keys at completion time, so entries just added or
                    // removed show up at once.
                    return filterSuggestions(args, Server.getInstance().getWhitelist().getKeys());
                } catch (PayloadException payloadException) {
                    failure = payloadException;
                }
                throw passThrough(failure);
            }
            try {
                // The other subcommand completes from names in the profile cache, the same source
                // the add step resolves against.
                if (args[(int) ((long) 437138914 ^ 437138914)]
                        .equals(string25((int) ((long) 1680951548 ^ 1680953254),
                        0xd16f05d71e72f9ddL ^ 0xce46564cd7b372f4L ^ l))) {
                    return filterSuggestions(args, Server.getInstance().getProfileCache().getKeys());
                }
                // Any other first argument gets no completions.
                return null;
            } catch (PayloadException payloadException) {
                throw passThrough(payloadException);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Creates the mutable call site whose first call runs bootstrap.
    private static CallSite createCallSite(MethodHandles.Lookup lookup, String string, MethodType type) {
        // The site starts with the caller's type. Its first target routes to bootstrap, which
        // later replaces that target with a constant.
        MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            // asCollector packs the call's arguments into one Object[], matching bootstrap's last
            // parameter, so an (int, long) call delivers both values as an array.
            MethodHandle methodHandle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            // Holds the three leading arguments bound into the handle: the lookup, this call site
            // and the name.
            Object[] objectArray = new Object[(int) ((long) 1388083635 ^ 1388083632)];
            objectArray[(int) ((long) 1520428835 ^ 1520428835)] = lookup;
            objectArray[(int) ((long) 450037408 ^ 450037409)] = mutableCallSite;
            objectArray[(int) ((long) -1907707087 ^ -1907707085)] = string;
            // insertArguments binds those three leading values, and explicitCastArguments adapts
            // the Object return to String, so the target's type equals the requested type exactly.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle,
                    (int) ((long) 1636645284 ^ 1636645284), objectArray), type));
        } catch (Exception exception) {
            // The failure message includes the name and type of the site that could not be built.
            throw new RuntimeException(new StringBuilder().append("").append("").append(string).append("")
                    .append(type.toString()).toString(), exception);
        }
        if (guard) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * The unchecked cast to T is erased, so the argument is thrown as is. This lets checked
     * Throwables escape without being wrapped or declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Parameter list of createCallSite: lookup, name and type, returning a CallSite.
     */
    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string call site: takes an int and a long and returns a String. Linkage.site
     * compares each new site's target type against it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Parameter list of bootstrap, which the call sites invoke through stringBootstrapHandle.
     */
    private static MethodType stringBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodHandle siteBootstrapHandle() {
        // Cell 1 holds the handle for creating call sites. All 27 string helpers share it.
        int cell = 1;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                // Looks up a static method of this class with the call-site creation type. The
                // result is stored once, even when threads race.
                linkage = Linkage.keep(cell, MethodHandles.lookup().findStatic(ProfileCommand.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are turned into the matching LinkageError and stored, so
                // every later call fails the same way.
                linkage = Linkage.keep(cell, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        // get returns the stored handle or throws the stored error again on every call.
        return (MethodHandle)linkage.get();
    }

    private static String string0(int n, long l) {
        int cell = 0;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                // Builds the call site once by passing this class's lookup, the name and
                // stringSiteType to the shared creation handle. It is stored in the cell so later
                // calls reuse it.
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            // invokeExact requires exactly (int, long) returning String. The cast and the
            // primitive arguments match stringSiteType, so the call links without adaptation.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            // Whatever the target throws, including decryption failures, is rethrown unchanged.
            throw Linkage.pass(throwable);
        }
    }

    private static String string1(int n, long l) {
        int cell = 2;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string2(int n, long l) {
        int cell = 3;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string3(int n, long l) {
        int cell = 4;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string4(int n, long l) {
        int cell = 5;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string5(int n, long l) {
        int cell = 6;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string6(int n, long l) {
        int cell = 7;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string7(int n, long l) {
        int cell = 8;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string8(int n, long l) {
        int cell = 9;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string9(int n, long l) {
        int cell = 10;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string10(int n, long l) {
        int cell = 11;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string11(int n, long l) {
        int cell = 12;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string12(int n, long l) {
        int cell = 13;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string13(int n, long l) {
        int cell = 14;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string14(int n, long l) {
        int cell = 15;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string15(int n, long l) {
        int cell = 16;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string16(int n, long l) {
        int cell = 17;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string17(int n, long l) {
        int cell = 18;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string18(int n, long l) {
        int cell = 19;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string19(int n, long l) {
        int cell = 20;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string20(int n, long l) {
        int cell = 21;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string21(int n, long l) {
        int cell = 22;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string22(int n, long l) {
        int cell = 23;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string23(int n, long l) {
        int cell = 24;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string24(int n, long l) {
        int cell = 25;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string25(int n, long l) {
        int cell = 26;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String string26(int n, long l) {
        int cell = 27;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle stringBootstrapHandle() {
        // Cell 28 holds the handle for bootstrap, which createCallSite wraps for each new call
        // site.
        int cell = 28;
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, MethodHandles.lookup().findStatic(ProfileCommand.class, "", stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(cell, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    // Lazily linked handles and call sites, one cell each; a failed link is kept and rethrown.
    private static final class Linkage {
        /**
         * 29 cells cover every index in use: the string helpers at 0 and 2 to 27, the call-site
         * creation handle at 1 and the bootstrap handle at 28.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
        /**
         * The linked handle or call site, or null when linking failed.
         */
        final Object value;
        /**
         * The stored linking failure, or null on success. get checks it before returning value.
         */
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet lets only the first writer fill a cell. A thread that loses the race
            // gets the winner's entry from the read below, so all callers share one result.
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A failed link throws the same error object on every access instead of trying again.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a call-site creation handle with the given arguments and checks that it produced a
         * CallSite.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objectArray[2] is the MethodType the caller asked for. A site whose target type
                // differs is rejected, so invokeExact on it cannot fail on type.
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                // Errors, including the checks above, pass through unwrapped.
                throw error;
            }
            catch (Throwable throwable) {
                // Other failures are wrapped in BootstrapMethodError, matching how the JVM reports
                // bootstrap failures.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Requires a handle that takes a Lookup first and at least two parameters.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class at objectArray[2] checks the type of the
                // result it is given, so a result that does not fit that class throws here.
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError. A cause that already is a
         * LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // The default is IncompatibleClassChangeError. The checks below replace it with
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError when the exception type
            // matches.
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when there is one, or else the
            // reflective exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as the outer rethrow: the erased cast lets any Throwable leave
         * the string helpers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable object) throws T {
            throw (T) object;
        }
    }
}
