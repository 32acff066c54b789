/*
 * Implements a server command that writes a pair of values into a target's Category store, or
 * clears an entry there, and reports the result as feedback. The first argument picks the target:
 * a block's tile entity or an entity. An action word and a ChangeKind name follow. Every literal
 * it compares or shows comes from a resolveStringN helper, which links a MutableCallSite through
 * bootstrap and constantBootstrap. The first call decrypts the text via decryptString, and later
 * calls reuse a constant handle. The static block must fill encryptedStrings and decryptedCache
 * before any lookup, and LinkageCell holds one shared slot per helper and per bootstrap handle.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Provides the BaseCommand behaviour through the overridden matches, execute, getName, describe,
 * collect and getPermissionLevel, plus private helpers that resolve its texts at run time.
 */
public class StoreCommand extends BaseCommand {
    /**
     * Per-class seed computed once from Bootstrap3.create with this class, then mix. Each method
     * XORs it with its own constant to form a local key, and that local key is XORed into the key
     * of every resolveString call, so the slot and DES key chosen in decryptString both depend on
     * classKey.
     */
    private static final long classKey = Bootstrap3.create(0x7fff19c7885304eaL ^ 0xb5c55c5174c0ed6cL, 0x2042a85a4af61aaL ^ 0x21e88b06294f48e1L, MethodHandles.lookup().lookupClass()).mix(0xb341200c8dbf9a5fL ^ 0xb341a34d47fe33ccL);
    /**
     * Filled once by the static block with the table entries after their first decryption.
     * decryptString decrypts an entry from here a second time, so each entry must be the
     * ISO-8859-1 text of a DES ciphertext.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to that thread's array of Cipher, SecretKeyFactory and IvParameterSpec. The
     * array is built on the thread's first decryption, so a Cipher, which keeps state between init
     * and doFinal, is used only by the thread that created it.
     */
    private static final Map threadCache = new HashMap((int)((long)1048582816 ^ 1048582829));
    /**
     * Holds each plaintext once it has been decrypted, indexed like encryptedStrings; a null slot
     * means the entry has not yet been requested.
     */
    private static final String[] decryptedCache;

    /**
     * Returns the plaintext at the slot derived from index and key, decrypting it and storing it
     * on first use. It is called only from constantBootstrap, when a call site links for the first
     * time.
     */
    private static String decryptString(int index, long key) {
        try {
            // The slot is index XORed with the low bits of key and with a fixed constant, so the
            // same index with another key reaches another slot. A slot outside the array throws
            // ArrayIndexOutOfBoundsException, which the outer catch rethrows unchanged.
            int cacheIndex = index ^ (int)(key & (0x4328d2602a58a897L ^ 0x4328d2602a58d768L)) ^ (int)((long)-386045009 ^ -386062765);

            // Only the first request for a slot does the DES work. Two threads racing on an empty
            // slot both decrypt it and store equal results.
            if (decryptedCache[cacheIndex] == null) {
                Object[] crypto;
                try {
                    // The thread id is boxed to Long so it can key the map; each thread therefore
                    // finds only its own crypto objects.
                    Long threadId = Thread.currentThread().getId();
                    crypto = (Object[]) threadCache.get(threadId);

                    // First decryption on this thread: build the cipher objects once and keep them
                    // for every later string on the same thread.
                    if (crypto == null) {
                        crypto = new Object[(int)((long)-1422099480 ^ -1422099477)];
                        crypto[(int)((long)-1682569390 ^ -1682569390)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        crypto[(int)((long)-1897148048 ^ -1897148047)] = SecretKeyFactory.getInstance("DES");
                        crypto[(int)((long)335328310 ^ 335328308)] = new IvParameterSpec(new byte[(int)((long)527116001 ^ 527116009)]);
                        threadCache.put(threadId, crypto);
                    }
                } catch (Exception e) {
                    // A missing algorithm or padding is wrapped in an unchecked exception, so the
                    // lookup path need not declare checked exceptions.
                    throw new RuntimeException("", e);
                }

                // The DES key comes entirely from the long. The first byte takes its top bits, and
                // each later byte is the long shifted left by a multiple of the step and then
                // right, giving successive byte-sized slices.
                final byte[] keyBytes = new byte[(int)((long)529074075 ^ 529074067)];
                keyBytes[(int)((long)-174718017 ^ -174718017)] = (byte)(key >>> (int)((long)-356638490 ^ -356638498));
                for (int i = (int)((long)-1462467568 ^ -1462467567); i < (int)((long)1123915836 ^ 1123915828); i++) {
                    keyBytes[i] = (byte)(key << i * (int)((long)297444701 ^ 297444693) >>> (int)((long)1654466514 ^ 1654466538));
                }

                // DESKeySpec takes its key from the start of the byte array. generateSecret on the
                // per-thread factory turns it into a SecretKey, and the cipher is then set up with
                // that key and the stored IV before doFinal.
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)crypto[(int)((long)901324302 ^ 901324303)]).generateSecret(keySpec);
                ((Cipher)crypto[(int)((long)-72012720 ^ -72012720)]).init((int)((long)-1603628198 ^ -1603628200), secretKey, (IvParameterSpec)crypto[(int)((long)-599773439 ^ -599773437)]);

                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the ciphertext
                // bytes survive their storage inside a String.
                byte[] encoded = encryptedStrings[cacheIndex].getBytes("ISO-8859-1");
                // A wrong key or a damaged entry surfaces here as a padding or block-size
                // exception, which rethrow passes up unchanged.
                byte[] decrypted = ((Cipher)crypto[(int)((long)-1324985529 ^ -1324985529)]).doFinal(encoded);

                // Decoded plaintext is stored so that later requests for this slot skip the cipher
                // entirely.
                decryptedCache[cacheIndex] = decodeModifiedUtf8(decrypted);
            }

            return decryptedCache[cacheIndex];
        } catch (Throwable t) {
            // rethrow lets checked exceptions from the crypto API escape without being declared or
            // wrapped.
            throw rethrow(t);
        }
    }

    static {
        // Runs once when the class loads and must complete before any resolveString call reaches
        // decryptString. It decrypts the packed table with a key derived from classKey and leaves
        // the results in encryptedStrings. Any failure is rethrown and so aborts class
        // initialisation.
        try {
            // Local key for the table, derived like every other method key by XORing classKey with
            // a constant.
            final long key = classKey ^ (0xb68d0f9148bf1d21L ^ 0xb68d781563022db9L);
            // Fresh cipher objects are used here instead of threadCache, since this block runs
            // once on the initialising thread.
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Same key-byte layout as in decryptString, so both layers derive their DES keys from
            // a long in the same way.
            final byte[] keyBytes = new byte[(int)((long)-1490302741 ^ -1490302749)];
            keyBytes[(int)((long)454202184 ^ 454202184)] = (byte)(key >>> (int)((long)1178502023 ^ 1178502079));
            for (int i = (int)((long)15150683 ^ 15150682); i < (int)((long)825526716 ^ 825526708); i++) {
                keyBytes[i] = (byte)(key << i * (int)((long)-1972307781 ^ -1972307789) >>> (int)((long)1048406197 ^ 1048406157));
            }

            // DES in CBC mode with an IV built from a fresh byte array. This layer's output
            // becomes the input that decryptString decrypts again.
            cipher.init((int)((long)1919111310 ^ 1919111308), factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int)((long)-551668660 ^ -551668668)]));

            // decoded receives one entry per chunk, in the order the chunks appear across both
            // segments.
            final String[] decoded = new String[(int)((long)1213321647 ^ 1213321656)];
            int index = (int)((long)-419860225 ^ -419860225);
            String packed = "";
            int packedLength = "".length();
            // chunkLength starts as the length of the first chunk; every later length is read from
            // the char that follows the previous chunk.
            int chunkLength = (int)((long)1768697668 ^ 1768697684);
            // offset starts one position before the first chunk because the loop increments it
            // before each substring.
            int offset = (int)((long)-753530789 ^ 753530788);
            boolean lastSegment = false;

            // The packed table comes in two segments; each chunk is prefixed by its length.
            while (true) {
                // Step past the length char, or past the starting position on the first pass, to
                // the first char of the chunk.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                // Each chunk is decrypted, decoded and interned, and index moves on so the next
                // chunk fills the next slot.
                decoded[index++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // If text remains in this segment, the char right after the chunk gives the next
                // chunk's length and the loop repeats.
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                // Once the second segment is used up, the table is complete and the loop ends.
                if (lastSegment) {
                    break;
                }
                // Switch to the second segment by resetting the packed text, its length, the first
                // chunk length and the start offset, then loop again.
                lastSegment = true;
                packed = "";
                packedLength = "".length();
                chunkLength = (int)((long)-262130730 ^ -262130706);
                offset = (int)((long)-1263814511 ^ 1263814510);
            }

            // The table is assigned only after both segments are decoded.
            encryptedStrings = decoded;
            // decryptedCache starts with every slot null, so each entry is decrypted on its first
            // request.
            decryptedCache = new String[(int)((long)-34094807 ^ -34094786)];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Accepts the input only when args is non-empty, its first element equals the resolveString12
     * text, and pos equals a fixed value; every other case returns false.
     */
    @Override
    public boolean matches(String[] args, int pos) {
        try {
            // Local key for this method; the constant in each resolveString call here is XORed
            // with it.
            final long key = classKey ^ (0xe664f4552bedff9L ^ 0xe6607918db311c3L);
            return args.length > (int)((long)1281941802 ^ 1281941802) && args[(int)((long)1281941802 ^ 1281941802)].equals(resolveString12((int)((long)-998838153 ^ -998849806), 0x360300685e9739fdL ^ 0xe358e6b7a562159L ^ key)) && pos == (int)((long)1943390887 ^ 1943390886);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Supplies the names of the server's players, which collect offers as suggestions for the
     * target argument.
     */
    protected String[] getDefaultArgs() {
        return Server.getInstance().getPlayerNames();
    }

    /**
     * Parses args as a mode word, a target, an action word, a ChangeKind name and any values, then
     * changes the target's store. Each validation step throws CommandFailure or CommandException
     * with text from its own resolveString helper. rethrow passes these up unchanged, so callers
     * see the original command exceptions.
     */
    @Override
    public void execute(CommandSender context, String[] args) throws CommandException {
        try {
            // Local key shared by every text lookup in this method.
            final long key = classKey ^ (0xa5c02a0e34fbe8b2L ^ 0xa5c0619c92ef6fe8L);

            // Fewer arguments than any form of the command needs fails at once with the
            // resolveString13 text.
            if (args.length < (int)((long)-1275160959 ^ -1275160960)) {
                throw new CommandFailure(resolveString13((int)((long)-2048036811 ^ -2048035900), 0x17d4fee138bb3b53L ^ 0x18c1675136addbe4L ^ key), new Object[(int)((long)-1647140311 ^ -1647140311)]);
            }

            // isBlock records the target kind. The resolveString14 word selects an entity target
            // and the resolveString15 word a block position. Anything else fails with the
            // resolveString16 text.
            boolean isBlock;
            if (args[(int)((long)553797080 ^ 553797080)].equals(resolveString14((int)((long)913017604 ^ 913024430), 0x46685ffe7f83923eL ^ 0x7ebe4443fd95dfddL ^ key))) {
                isBlock = false;
            } else {
                if (!args[(int)((long)-415943922 ^ -415943922)].equals(resolveString15((int)((long)-650803996 ^ -650794672), 0xde8118399f178506L ^ 0xedfc23d983a1cbffL ^ key))) {
                    throw new CommandFailure(resolveString16((int)((long)1796169069 ^ 1796174893), 0xfd1c8f133e88e540L ^ 0xd34a3399ad022f4fL ^ key), new Object[(int)((long)-1207846615 ^ -1207846615)]);
                }
                isBlock = true;
            }

            // The block and entity forms put the action word at different positions, so each
            // branch checks its own minimum length and sets its own start index.
            int index;
            if (isBlock) {
                if (args.length < (int)((long)-879308016 ^ -879308011)) {
                    throw new CommandFailure(resolveString17((int)((long)188843143 ^ 188859902), 0xf715afbdc021b6e2L ^ 0xa53e358ac9ab14deL ^ key), new Object[(int)((long)-321290900 ^ -321290900)]);
                }
                index = (int)((long)-963058206 ^ -963058202);
            } else {
                if (args.length < (int)((long)658324704 ^ 658324707)) {
                    throw new CommandFailure(resolveString18((int)((long)1211856039 ^ 1211841844), 0x19dd74facc3d3873L ^ 0x89b1b3b05a412bfL ^ key), new Object[(int)((long)1097192918 ^ 1097192918)]);
                }
                index = (int)((long)2002231527 ^ 2002231525);
            }

            // Reads the action word and moves index on to the ChangeKind name.
            String action = args[index++];

            // For the resolveString19 action, args must reach a fixed count past index, or the
            // command fails before any target is resolved.
            if (resolveString19((int)((long)-392353424 ^ -392348895), 0xcc475f1b7a2f97dcL ^ 0xdbecf414450066c7L ^ key).equals(action)) {
                if (args.length < index + (int)((long)582707273 ^ 582707274)) {
                    // index still identifies the target form here, so it picks between the
                    // resolveString20 and resolveString21 texts.
                    if (index == (int)((long)2060785868 ^ 2060785865)) {
                        throw new CommandFailure(resolveString20((int)((long)803164209 ^ 803163579), 0x3078da50901fef60L ^ 0x17fa78e2b16b11adL ^ key), new Object[(int)((long)-943659656 ^ -943659656)]);
                    }
                    throw new CommandFailure(resolveString21((int)((long)628873898 ^ 628867619), 0x94d57e8434d9c7b3L ^ 0x88b6e664fda0bc72L ^ key), new Object[(int)((long)-29109562 ^ -29109562)]);
                }
            } else {
                // An action that is neither recognised word fails with the resolveString23 text.
                if (!resolveString22((int)((long)889845647 ^ 889825227), 0xad3e5291d769f812L ^ 0x8cfca7c8f47acb08L ^ key).equals(action)) {
                    throw new CommandFailure(resolveString23((int)((long)1875463504 ^ 1875469328), 0xcce50fff9b4896fbL ^ 0xe2b3b37508c25cf4L ^ key), new Object[(int)((long)-669072824 ^ -669072824)]);
                }
                // Same length check for this action, with the form-dependent text taken from
                // resolveString24 or resolveString25.
                if (args.length < index + (int)((long)1511591161 ^ 1511591160)) {
                    if (index == (int)((long)-674748801 ^ -674748806)) {
                        throw new CommandFailure(resolveString24((int)((long)918824959 ^ 918839126), 0x55af0cbd0bbc319L ^ 0x41319bf6506d8f0L ^ key), new Object[(int)((long)-1329543087 ^ -1329543087)]);
                    }
                    throw new CommandFailure(resolveString25((int)((long)1980494496 ^ 1980471116), 0x51c5968cc3c4c0a4L ^ 0x1775b9f591634614L ^ key), new Object[(int)((long)1248833333 ^ 1248833333)]);
                }
            }

            // ChangeKind.fromName yields null for an unknown name, which is reported with the
            // resolveString26 text; index now points past the kind.
            ChangeKind storeKey = ChangeKind.fromName(args[index++]);
            if (storeKey == null) {
                throw new CommandException(resolveString26((int)((long)989280985 ^ 989283938), 0x687f59f87cd614beL ^ 0x6e9c698b994a0b46L ^ key), new Object[(int)((long)1104018949 ^ 1104018949)]);
            }

            // The sender's world is used both to find the tile entity and, at the end, to mark it
            // dirty.
            World rules = context.getRules();
            Category store;

            if (isBlock) {
                // parsePosition reads the block coordinates from args at a fixed start; the flag
                // is false because a value XORed with itself is zero.
                BlockPos blockPos = parsePosition(context, args, (int)((long)-149318764 ^ -149318763), (int)((long)-1451761192 ^ -1451761192) != 0);
                TileEntity tile = rules.getTileEntity(blockPos);

                // No tile entity at that position: fail, passing X, Y and Z as the message
                // arguments.
                if (tile == null) {
                    throw new CommandException(resolveString27((int)((long)1629275910 ^ 1629281488), 0x98aa5afbed0d776fL ^ 0x8d702ea31e6f0ff2L ^ key), new Object[]{blockPos.getX(), blockPos.getY(), blockPos.getZ()});
                }

                // ManagedTile gives its store through getTileState and TemplateBlocks through
                // getDispatcher; any other tile type fails with its coordinates.
                if (tile instanceof ManagedTile) {
                    store = ((ManagedTile)tile).getTileState();
                } else {
                    if (!(tile instanceof TemplateBlocks)) {
                        throw new CommandException(resolveString28((int)((long)-283678329 ^ -283677292), 0xea9f7f08848c6d63L ^ 0xdd9ef61dcb9b0a29L ^ key), new Object[]{blockPos.getX(), blockPos.getY(), blockPos.getZ()});
                    }
                    store = ((TemplateBlocks)tile).getDispatcher();
                }
            } else {
                // Entity form: the target argument is resolved by parseEntity, and its store comes
                // from getStore.
                store = parseEntity(context, args[(int)((long)-1630748203 ^ -1630748204)]).getStore();
            }

            // The resolveString29 action takes a pair of values from the next two arguments.
            if (resolveString29((int)((long)-838624625 ^ -838629154), 0x7d8e2461bc7f08f8L ^ 0x6a258f6e8350f9e3L ^ key).equals(action)) {
                // index moves past the first value only, because the second value is the last one
                // read.
                String firstValue = args[index++];
                String secondValue = args[index];

                // Empty values are refused before putEntry runs, so nothing is written when this
                // check fails.
                if (firstValue.length() == 0 || secondValue.length() == 0) {
                    throw new CommandException(resolveString31((int)((long)278257871 ^ 278246621), 0x65477fffad2d8334L ^ 0x58576219ad4347cL ^ key), new Object[(int)((long)1288538731 ^ 1288538731)]);
                }

                // Passes the store, the kind and both values to Category.putEntry.
                Category.putEntry(store, storeKey, firstValue, secondValue);

                // Feedback arguments are the kind's prefix, then the second value, then the first,
                // in that order for the resolveString30 text.
                logFeedback(context, this, resolveString30((int)((long)736824842 ^ 736845875), 0x9f9ea9562a430146L ^ 0xee2e1478408e8c31L ^ key), new Object[]{storeKey.getPrefix(), secondValue, firstValue});
            } else if (resolveString32((int)((long)-1869246741 ^ -1869226321), 0x6a736dc5722e5d78L ^ 0x4bb1989c513d6e62L ^ key).equals(action)) {
                // The resolveString32 action passes null for both values; if action equals neither
                // word, no putEntry call happens.
                Category.putEntry(store, storeKey, (String)null, (String)null);

                // Feedback after clearing carries only the kind's prefix.
                logFeedback(context, this, resolveString33((int)((long)1911701033 ^ 1911690091), 0x663aa86fa46b7ff6L ^ 0x6df9b6a0c9fbb1efL ^ key), new Object[]{storeKey.getPrefix()});
            }

            // For block targets the position is parsed again and the tile entity there is marked
            // dirty after its store has changed.
            if (isBlock) {
                rules.getTileEntity(parsePosition(context, args, (int)((long)1707365846 ^ 1707365847), (int)((long)933309003 ^ 933309003) != 0)).markDirty();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds chars from one to three bytes each. Each byte is masked; below the first threshold it
     * becomes a char directly, below the second it is joined with the next byte's low bits, and
     * otherwise, if enough bytes remain, it is joined with the next two. The char array is sized
     * to the byte count, the most chars possible.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = (int)((long)1581524041 ^ 1581524041);
        char[] result = new char[bytes.length];

        for (int i = (int)((long)-969815629 ^ -969815629); i < bytes.length; i++) {
            int c = (int)((long)1455315748 ^ 1455315931) & bytes[i];

            if (c < (int)((long)-348764192 ^ -348764384)) {
                result[count++] = (char)c;
            } else if (c < (int)((long)-1757033980 ^ -1757033756)) {
                result[count++] = (char)(((char)(c & (int)((long)624572373 ^ 624572362))) << (int)((long)537134057 ^ 537134063)
                        | (char)(bytes[++i] & (int)((long)637591967 ^ 637591968)));
            } else if (i < bytes.length - (int)((long)2024857951 ^ 2024857949)) {
                result[count++] = (char)(((char)(c & (int)((long)-184671965 ^ -184671956))) << (int)((long)-2052806391 ^ -2052806395)
                        | (char)(bytes[++i] & (int)((long)-372698292 ^ -372698253)) << (int)((long)-730671943 ^ -730671937)
                        | (char)(bytes[++i] & (int)((long)-7886995 ^ -7887022)));
            }
        }

        // count, not bytes.length, bounds the string, because multi-byte sequences yield fewer
        // chars than bytes.
        return new String(result, (int)((long)-1970494865 ^ -1970494865), count);
    }

    /**
     * The command name is the resolveString0 text; its key is built inline from classKey instead
     * of through a local variable.
     */
    @Override
    public String getName() {
        return resolveString0((int)((long)-1405651023 ^ -1405662704), 0x96bb529ba999428L ^ 0x2bfb8a245dfb0366L ^ (classKey ^ (0xc86c82afa54258edL ^ 0xc86cf74794c5161cL)));
    }

    /**
     * Gathers the keys of the scoreboard nodes whose criterion reports not valid, from the
     * server's world; collect offers them as suggestions. The list is empty when no node
     * qualifies.
     */
    protected List collectEntries() {
        try {
            final long key = classKey ^ (0x834dba2b2efe0c31L ^ 0x834d989ad6492149L);
            Collection<ProgressEntry> progressEntries = Server.getInstance().getWorld((int)((long)-288140845 ^ -288140845)).getScoreboard().getNodes();
            List ids = Lists.newArrayList();

            for (ProgressEntry entry : progressEntries) {
                if (!entry.getCriterion().isValid()) {
                    ids.add(entry.getKey());
                }
            }

            return ids;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Usage text from resolveString34, with the key built inline from classKey.
     */
    @Override
    public String describe(CommandSender context) {
        return resolveString34((int)((long)-576800166 ^ -576810214), 0x21058361b2b16113L ^ 0xf53283dbe26a7ebL ^ (classKey ^ (0xa34a0ef5adf2e59cL ^ 0xa34a52b194fb6e31L)));
    }

    /**
     * Tab completion that chooses suggestions by the number of arguments typed and, past the
     * first, by the word in args[0]. Each candidate list goes through filterSuggestions together
     * with the current args.
     */
    @Override
    public List collect(CommandSender context, String[] args, BlockPos blockPos) {
        try {
            final long key = classKey ^ (0xee77e578c37402c0L ^ 0xee77f0f90093d250L);

            // Completing the first argument offers the resolveString1 and resolveString2 words.
            if (args.length == (int)((long)-1262204301 ^ -1262204302)) {
                return filterSuggestions(args, new String[]{resolveString1((int)((long)-1540144438 ^ -1540133792), 0x70c575e96fe33cc4L ^ 0x48133047880626edL ^ key), resolveString2((int)((long)-1133300504 ^ -1133310881), 0xb7e1876042804344L ^ 0xda569de1a3c0cf61L ^ key)});
            }

            // When args[0] equals the resolveString3 word at this length, the argument being typed
            // is offered player names.
            if (args.length == (int)((long)-832855408 ^ -832855406)
                    && args[(int)((long)1518375378 ^ 1518375378)].equals(resolveString3((int)((long)161101447 ^ 161093677), 0xab04f4648c1ed395L ^ 0x93d2b1ca6bfbc9bcL ^ key))) {
                return filterSuggestions(args, getDefaultArgs());
            }

            // Because && binds tighter than ||, either pair of length and first word matches here,
            // and both offer the resolveString10 and resolveString11 words.
            if (args.length == (int)((long)738087700 ^ 738087703)
                    && args[(int)((long)-1688322886 ^ -1688322886)].equals(resolveString4((int)((long)-502962977 ^ -502969739), 0xd4cfd33eafeeb4ffL ^ 0xec199690480baed6L ^ key))
                    || args.length == (int)((long)-1460012681 ^ -1460012686)
                    && args[(int)((long)-1362949579 ^ -1362949579)].equals(resolveString5((int)((long)-606835396 ^ -606846840), 0xc0ec4aa16503967fL ^ 0xf3912f521c468f4cL ^ key))) {
                return filterSuggestions(args, new String[]{resolveString10((int)((long)1778953464 ^ 1778967532), 0xed64f6c464735426L ^ 0x946253c61b682fbaL ^ key), resolveString11((int)((long)636342836 ^ 636350497), 0x551c08c22ce980a9L ^ 0x359e9f55b3ee963aL ^ key)});
            }

            // Same grouping: either pair offers every ChangeKind name.
            if (args.length == (int)((long)-776304365 ^ -776304361)
                    && args[(int)((long)1557131301 ^ 1557131301)].equals(resolveString6((int)((long)-1692321453 ^ -1692329991), 0x87137cb4d4d644ddL ^ 0xbfc5391a33335ef4L ^ key))
                    || args.length == (int)((long)1772403495 ^ 1772403489)
                    && args[(int)((long)-1959517166 ^ -1959517166)].equals(resolveString7((int)((long)1953157403 ^ 1953168559), 0x9045290f5cd65451L ^ 0xa3384cfc25934d62L ^ key))) {
                return filterSuggestions(args, ChangeKind.getNames());
            }

            // Either pair offers the scoreboard keys from collectEntries.
            if (args.length == (int)((long)98034394 ^ 98034396)
                    && args[(int)((long)-614727683 ^ -614727683)].equals(resolveString8((int)((long)833133670 ^ 833139404), 0xf1506f900c98607aL ^ 0xc9862a3eeb7d7a53L ^ key))
                    || args.length == (int)((long)143666247 ^ 143666255)
                    && args[(int)((long)1475213923 ^ 1475213923)].equals(resolveString9((int)((long)-1353346033 ^ -1353336389), 0xc84de81be6a573efL ^ 0xfb308de89fe06adcL ^ key))) {
                return filterSuggestions(args, collectEntries());
            }

            // Returns null, not an empty list, when no case applies, so callers must handle null.
            return null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Required permission level, a fixed constant.
     */
    @Override
    public int getPermissionLevel() {
        return (int)((long)-14694843 ^ -14694841);
    }

    /**
     * Creates the call site that a resolveString helper links to. Its target is
     * constantBootstrap's handle with the lookup, this site and the name filled in first, so the
     * site's first invocation runs constantBootstrap, which then replaces the target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String fieldName, MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector gathers the site's own parameters, the index and the key, into the
            // trailing Object[] that constantBootstrap reads as params.
            final MethodHandle handle = handleConstantBootstrap().asCollector(Object[].class, type.parameterCount());
            final Object[] params = {lookup, site, fieldName};

            // insertArguments fixes the three leading parameters at position zero;
            // explicitCastArguments then adapts the Object result to the String return of the
            // site's type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)2116620000 ^ 2116620000), params), type));
        } catch (Exception e) {
            // Any failure while building the handle becomes a RuntimeException whose message
            // carries the name and the type.
            throw new RuntimeException("" + "" + fieldName + "" + type.toString(), e);
        }

        return site;
    }

    /**
     * Returns the text for callSiteNumber and key through the call site in cell 0, linking it on
     * first use. If threads race, keep stores only the first cell, so all callers share one site.
     * A linking error is also kept, and get rethrows it on every later call.
     */
    private static String resolveString0(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(0);
        if (linked == null) {
            try {
                // LinkageCell.site runs the bootstrap with the lookup, a name and stringType, and
                // checks that the result is a CallSite of exactly that type.
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(0, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact int-and-long to String shape, which stringType
            // guarantees. The first call decrypts through constantBootstrap, and later calls
            // return the stored constant.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Caches in cell 1 the handle to this class's static method with bootstrapType's signature. A
     * lookup failure is turned into a LinkageError by failure and kept, so every later call throws
     * that same error.
     */
    private static MethodHandle handleBootstrap() {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(1);
        if (linked == null) {
            try {
                final Object handle = MethodHandles.lookup().findStatic(StoreCommand.class, "", bootstrapType());
                linked = LinkageCell.keep(1, handle, null);
            } catch (ReflectiveOperationException roe) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(roe));
            } catch (LinkageError e) {
                linked = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of a Lookup, a String and a MethodType returning CallSite, the shape that
     * LinkageCell.site invokes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Signature taking an int and a long and returning String, shared by every resolveString call
     * site and checked by LinkageCell.site.
     */
    private static MethodType stringType() {
        Class<?>[] types = new Class[(int)((long)1033280639 ^ 1033280637)];
        types[(int)((long)-389538473 ^ -389538473)] = int.class;
        types[(int)((long)578737806 ^ 578737807)] = long.class;
        return MethodType.methodType(String.class, types);
    }

    /**
     * Runs on a site's first call, where params holds that call's boxed int index and long key,
     * and decryptString turns them into the plaintext. The site's target then becomes a constant
     * handle for that text that ignores its arguments, so later calls skip decryption. The text is
     * also returned for this first call.
     */
    private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] params) {
        String s = StoreCommand.decryptString(((Integer)params[(int)((long)34105088 ^ 34105088)]).intValue(), ((Long)params[(int)((long)-1948468800 ^ -1948468799)]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, s);
        // dropArguments adds the ignored int and long parameters so the constant handle matches
        // the site's type.
        target = MethodHandles.dropArguments(target, (int)((long)2134566769 ^ 2134566769), new Class[]{int.class, long.class});
        site.setTarget(target);
        return s;
    }

    /**
     * Same caching as handleBootstrap, in cell 2, for the handle that bootstrap wires into every
     * site; its signature comes from constantBootstrapType.
     */
    private static MethodHandle handleConstantBootstrap() {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(2);
        if (linked == null) {
            try {
                final Object handle = MethodHandles.lookup().findStatic(StoreCommand.class, "", constantBootstrapType());
                linked = LinkageCell.keep(2, handle, null);
            } catch (ReflectiveOperationException roe) {
                linked = LinkageCell.keep(2, null, LinkageCell.failure(roe));
            } catch (LinkageError e) {
                linked = LinkageCell.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of a Lookup, a MutableCallSite, a String and an Object[] returning Object; the
     * trailing array is the one asCollector fills.
     */
    private static MethodType constantBootstrapType() {
        final Class<?>[] types = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Same linking as resolveString0, using cell 3; collect uses it for one of the two
     * first-argument suggestions.
     */
    private static String resolveString1(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(3);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(3, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 4; the other first-argument suggestion in collect.
     */
    private static String resolveString2(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(4);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(4, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 5; the word compared with args[0] before collect offers player names.
     */
    private static String resolveString3(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(5);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(5, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 6; the first word of one pair that leads to the resolveString10 and resolveString11
     * suggestions.
     */
    private static String resolveString4(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(6);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(6, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 7; the first word of the other pair for those suggestions.
     */
    private static String resolveString5(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(7);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(7, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(7, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 8; the first word of one pair that leads to ChangeKind names.
     */
    private static String resolveString6(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(8);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(8, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(8, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 9; the first word of the other pair for ChangeKind names.
     */
    private static String resolveString7(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(9);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(9, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(9, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 10; the first word of one pair that leads to the collectEntries keys.
     */
    private static String resolveString8(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(10);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(10, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(10, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 11; the first word of the other pair for those keys.
     */
    private static String resolveString9(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(11);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(11, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(11, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 12; one of the two words offered by that collect branch.
     */
    private static String resolveString10(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(12);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(12, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(12, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 13; the other word offered by that branch.
     */
    private static String resolveString11(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(13);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(13, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(13, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 14; the word that matches requires as the first argument.
     */
    private static String resolveString12(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(14);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(14, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(14, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 15; the text for too few arguments at the start of execute.
     */
    private static String resolveString13(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(15);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(15, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(15, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 16; the mode word that selects an entity target.
     */
    private static String resolveString14(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(16);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(16, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(16, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 17; the mode word that selects a block target.
     */
    private static String resolveString15(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(17);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(17, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(17, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 18; the text for an unrecognised mode word.
     */
    private static String resolveString16(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(18);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(18, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(18, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 19; the text for too few arguments in the block form.
     */
    private static String resolveString17(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(19);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(19, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(19, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 20; the text for too few arguments in the entity form.
     */
    private static String resolveString18(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(20);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(20, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(20, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 21; the first action word, which needs further arguments after it.
     */
    private static String resolveString19(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(21);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(21, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(21, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 22; one form's text for missing arguments after the first action.
     */
    private static String resolveString20(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(22);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(22, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(22, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 23; the other form's text for that case.
     */
    private static String resolveString21(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(23);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(23, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(23, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 24; the second action word accepted by execute.
     */
    private static String resolveString22(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(24);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(24, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(24, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 25; the text for an unrecognised action word.
     */
    private static String resolveString23(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(25);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(25, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(25, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 26; one form's text for missing arguments after the second action.
     */
    private static String resolveString24(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(26);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(26, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(26, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 27; the other form's text for that case.
     */
    private static String resolveString25(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(27);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(27, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(27, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 28; the text for an unknown ChangeKind name.
     */
    private static String resolveString26(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(28);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(28, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(28, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 29; the text for a position without a tile entity, formatted with its coordinates.
     */
    private static String resolveString27(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(29);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(29, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(29, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 30; the text for a tile entity that offers no store.
     */
    private static String resolveString28(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(30);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(30, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(30, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 31; the action word that writes two values.
     */
    private static String resolveString29(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(31);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(31, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(31, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 32; the feedback text after values are written.
     */
    private static String resolveString30(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(32);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(32, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(32, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 33; the text for an empty value.
     */
    private static String resolveString31(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(33);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(33, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(33, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 34; the action word that passes null values to putEntry.
     */
    private static String resolveString32(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(34);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(34, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(34, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 35; the feedback text after that null write.
     */
    private static String resolveString33(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(35);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(35, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(35, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 36; the usage text returned by describe.
     */
    private static String resolveString34(int callSiteNumber, long key) {
        AtomicReferenceArray<LinkageCell> refs = LinkageCell.cells;
        LinkageCell linked = refs.get(36);
        if (linked == null) {
            try {
                final Object site = LinkageCell.site(handleBootstrap(), MethodHandles.lookup(), "", stringType());
                linked = LinkageCell.keep(36, site, null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(36, null, e);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(callSiteNumber, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Throws t as the type parameter T, which the unchecked cast leaves unchecked at run time, so
     * checked exceptions pass through undeclared. The RuntimeException return type lets callers
     * write throw rethrow(t), so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Immutable record for one linked slot, holding either the linked value or the LinkageError
     * raised while linking, and shared through the static cells array.
     */
    private static final class LinkageCell {

        /**
         * The 37 slots are cell 0 and cells 3 to 36 for the 35 resolveString call sites, plus
         * cells 1 and 2 for the two bootstrap handles.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(37);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the record only while the slot is still empty. Reading the slot
         * back returns whichever record won, so concurrent linkers agree on one value or one
         * error.
         */
        static LinkageCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored linking error on every call, so a failed link fails the same way
         * each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with args and requires a CallSite. Errors propagate as they are,
         * and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, so this rejects a bootstrap that returned a
                // site of another shape.
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first, invokes it, and runs
         * the result through an identity handle for the class in args[2], which converts it to
         * that class. Failures are handled as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>)args[2]).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError. A LinkageError cause is returned
         * as it is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to the matching Error, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError)roe.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                error = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(roe.getMessage());
            }
            // The new error's cause is the original cause, or the reflective exception itself when
            // it has none.
            error.initCause(roe.getCause() == null ? roe : roe.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by the resolveString helpers.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
