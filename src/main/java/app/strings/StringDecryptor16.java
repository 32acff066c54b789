/*
 * Implements a server command that builds an item stack and puts it into a player's inventory, and
 * gets all of its text from an encrypted string table. At class load key70 is computed first, and
 * the second static block then decrypts the length-prefixed chunks of the table into
 * encryptedStrings. Each text lookup goes through a decryptSiteN method, which links a
 * MutableCallSite once through Linkage. On its first call, bootstrapConstant runs decrypt and
 * rebinds the site so that it returns the cached string. execute parses the player, item, count,
 * data value and an optional tag, adds the stack to the inventory, plays a sound when the add
 * succeeds, drops the stack and reports feedback.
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

/**
 * Every public entry point wraps its body in catch Throwable and rethrow, so checked exceptions
 * from the crypto and lookup calls leave the method unchanged and unwrapped.
 */
public class StringDecryptor16 extends BaseCommand {

    /**
     * Each `if (assertionsDisabled) throw null;` guard in this class reads this flag, and the
     * guards do nothing while it is false, which is its default.
     */
    public static boolean assertionsDisabled;
    /**
     * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec.
     * decrypt fills it the first time a thread asks for a string, so later calls on that thread
     * reuse the same objects.
     */
    private static final Map threadArgs;
    /**
     * The table produced by the static decoding loop, indexed by the slot that decrypt computes;
     * each entry is still ciphertext for a second DES pass.
     */
    private static String[] encryptedStrings;
    /**
     * Base key material: every per-method seed and every keyBits argument is key70 XORed with a
     * constant, so all string keys depend on this one value.
     */
    private static final long key70;
    /**
     * Cache of fully decrypted strings, with the same indices as encryptedStrings; a null entry
     * means the slot has not been decrypted yet.
     */
    private static String[] decryptedStrings;

    static {
        // Static initializers run in textual order, so key70 is set here before the next block
        // reads it to derive its DES seed.
        key70 = Bootstrap3.create(0x2aa99f9b2b0ba38eL ^ 0x3ac625298d8d2808L, 0xfb069f5b7d303e15L ^ 0x6d3ab41f01a8fc3dL, MethodHandles.lookup().lookupClass())
                .scale(0x20db05f24ca6f3deL ^ 0x20dbb9ba80657fb8L);
    }
    // Decrypts the string table in length-prefixed chunks.
    static {
        try {
            // Created before any string is decrypted, because decrypt looks up per-thread cipher
            // objects in this map.
            threadArgs = new HashMap((int) ((long) 1273290917 ^ 1273290920));
            // The seed for the table-loading key differs from the keyBits that later decrypt calls
            // receive, so the table passes through two different DES keys.
            long seed = key70 ^ (0x95eeb7ba698d58a8L ^ 0x95eee8f56347a69bL);
            Cipher cipherDes;
            // The same Cipher object is used through both names: cipher is initialised and
            // cipherDes decrypts every chunk.
            Cipher cipher = cipherDes = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 105779130 ^ 105779128);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // The first byte comes from a plain right shift of the seed; the loop fills the rest.
            byte[] key = new byte[(int) ((long) 1068750442 ^ 1068750434)];
            key[(int) ((long) -1592422002 ^ -1592422002)] = (byte) (int) (seed >>> (int) ((long) 495059167 ^ 495059175));
            int keyIndex = (int) ((long) -1512559001 ^ -1512559002);
            while (keyIndex < (int) ((long) -2137893170 ^ -2137893178)) {
                // Each later byte shifts the seed left by an amount that grows with keyIndex
                // before shifting right, so each byte reads a different part of the seed. decrypt
                // builds its key from keyBits in the same way.
                key[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) 1233764973 ^ 1233764965) >>> (int) ((long) -1853982410 ^ -1853982450));
                ++keyIndex;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // CBC with an IV of zero bytes, matching the IvParameterSpec that decrypt creates per
            // thread, so both passes use the same chaining start.
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[(int) ((long) -1604608750 ^ -1604608742)]));
            // Sized for every entry of every segment; count is the next free index across all of
            // them.
            String[] strings = new String[(int) ((long) -1310244958 ^ -1310244956)];
            int count = (int) ((long) 789239335 ^ 789239335);
            String data = "";
            int dataLength = data.length();
            int chunkLength = (int) ((long) -2021605897 ^ -2021605921);
            // position starts one before the first chunk, because the loop increments it before
            // each substring.
            int position = (int) ((long) 1266338772 ^ -1266338773);
            decode:
            while (true) {
                // Steps over the single length character that precedes every chunk.
                ++position;
                // Each chunk is exactly chunkLength characters long, and the character right after
                // it holds the next chunk's length.
                String chunk = data.substring(position, position + chunkLength);
                // segment decides what happens when the current data ends: case 0 finishes the
                // table, and any other value moves on to the next segment.
                int segment = (int) ((long) 1344556452 ^ -1344556453);
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 turns each char into exactly one byte, so the ciphertext bytes
                    // come back unchanged. intern makes equal table entries share one String
                    // instance.
                    final String decoded = decodeUtf8(cipherDes.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (segment) {
                        case 0: {
                            strings[count++] = decoded;
                            position += chunkLength;
                            if (position < dataLength) {
                                // The length of the next chunk is stored as a char value at the
                                // end of the current chunk.
                                chunkLength = data.charAt(position);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Publishing happens only after the last segment has been read, so
                            // decrypt never sees a partly filled table.
                            encryptedStrings = strings;
                            // The cache is allocated empty; decrypt fills its slots on demand.
                            decryptedStrings = new String[(int) ((long) 782325762 ^ 782325764)];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            // Leaves both loops; this is the only normal exit from the decoding
                            // block.
                            break decode;
                        }
                        default: {
                            // Same storing and advancing as in case 0, but reaching the end of
                            // data here switches to the next segment instead of finishing.
                            strings[count++] = decoded;
                            position += chunkLength;
                            if (position < dataLength) {
                                chunkLength = data.charAt(position);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue decode;
                            }
                            // Resets data, length, first chunk length and start position for the
                            // next segment; the break then falls through to the reading step
                            // below.
                            data = "";
                            dataLength = data.length();
                            chunkLength = (int) ((long) 1455274642 ^ 1455274626);
                            position = (int) ((long) -2088916193 ^ 2088916192);
                            break;
                        }
                    }
                    // Reads the first chunk of the new segment, with the same skip over the length
                    // char as at the top of the loop.
                    ++position;
                    chunk = data.substring(position, position + chunkLength);
                    // x ^ x is zero, so the new segment is handled by case 0, which makes it the
                    // last one.
                    segment = (int) ((long) -1712061653 ^ -1712061653);
                }
                while (!assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable t20) {
            // rethrow rethrows the original exception without wrapping, so a crypto failure here
            // surfaces unchanged from class initialisation.
            throw rethrow(t20);
        }
    }

    // Links a call site to bootstrapConstant, which swaps in the decrypted string on first use.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, String name, final MethodType methodType) {
        // The call site is created with the caller's exact type, (int,long)String, so the constant
        // handle swapped in later must keep that type.
        MutableCallSite target = new MutableCallSite(methodType);
        try {
            // asCollector packs all of the site's arguments, the int id and long keyBits, into the
            // Object[] that is bootstrapConstant's last parameter.
            MethodHandle asCollector = bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            // Holds the three leading arguments: lookup, the call site itself and the name.
            Object[] array = new Object[(int) ((long) 597560076 ^ 597560079)];
            array[(int) ((long) -618335442 ^ -618335442)] = lookup;
            array[(int) ((long) -1729111065 ^ -1729111066)] = target;
            array[(int) ((long) -216157777 ^ -216157779)] = name;
            // insertArguments binds those three in front of the collected array, and
            // explicitCastArguments adapts the Object return to String. The first call therefore
            // runs bootstrapConstant with its own site.
            target.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, (int) ((long) 218254998 ^ 218254998), array), methodType));
        }
        catch (Exception ex) {
            // Any failure while building the handle chain is wrapped with the site name and type
            // in its message.
            throw new RuntimeException("" + "" + name + "" + methodType.toString() + "", ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The first invocation goes through bootstrapConstant; it then replaces this target with a
        // constant.
        return target;
    }

    // Decrypts and caches one table entry with a per-thread DES cipher.
    private static String decrypt(int id, long keyBits) {
        try {
            // The slot is id XORed with the low bits of keyBits and a constant, so the same id
            // with different keyBits selects a different entry.
            final int slot = id ^ (int) (keyBits & (0xa8245adb6e2682b0L ^ 0xa8245adb6e26fd4fL)) ^ (int) ((long) -1272136864 ^ -1272142846);
            // Once a slot is cached it is returned without touching the cipher; only the first
            // call per slot pays for decryption.
            if (decryptedStrings[slot] != null) {
                return decryptedStrings[slot];
            }
            Object[] cryptoParts;
            cached: {
                try {
                    // The thread id is the key, so each thread gets its own Cipher, whose
                    // init/doFinal state is not shared with other threads.
                    Long threadId = Thread.currentThread().getId();
                    cryptoParts = (Object[]) threadArgs.get(threadId);
                    if (cryptoParts != null) {
                        break cached;
                    }
                    // Element order matters: the code below casts the parts back to Cipher,
                    // SecretKeyFactory and IvParameterSpec by fixed index.
                    cryptoParts = new Object[(int) ((long) 1835680705 ^ 1835680706)];
                    cryptoParts[(int) ((long) 1337469068 ^ 1337469068)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    cryptoParts[(int) ((long) -1175773237 ^ -1175773238)] = SecretKeyFactory.getInstance("DES");
                    cryptoParts[(int) ((long) 419367350 ^ 419367348)] = new IvParameterSpec(new byte[(int) ((long) 498282743 ^ 498282751)]);
                    // Stored only after all three parts have been created; if creation fails,
                    // nothing is cached and the RuntimeException reports the cause.
                    threadArgs.put(threadId, cryptoParts);
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The key is derived from keyBits with the same byte layout as the static block's key,
            // but the two seeds differ.
            final byte[] key = new byte[(int) ((long) 1106083121 ^ 1106083129)];
            key[(int) ((long) 1995781336 ^ 1995781336)] = (byte) (int) (keyBits >>> (int) ((long) 936855350 ^ 936855310));
            int keyIndex = (int) ((long) -440283441 ^ -440283442);
            while (keyIndex < (int) ((long) -651654506 ^ -651654498)) {
                key[keyIndex] = (byte) (int) (keyBits << keyIndex * (int) ((long) 1591942217 ^ 1591942209) >>> (int) ((long) -1261853590 ^ -1261853614));
                ++keyIndex;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            final DESKeySpec desKeySpec = new DESKeySpec(key);
            // A new SecretKey is generated on every uncached call, because keyBits can differ from
            // call to call.
            final SecretKey generateSecret = ((SecretKeyFactory) cryptoParts[(int) ((long) 2088238393 ^ 2088238392)]).generateSecret(desKeySpec);
            ((Cipher) cryptoParts[(int) ((long) -1278801890 ^ -1278801890)]).init((int) ((long) 923700058 ^ 923700056), generateSecret, (IvParameterSpec) cryptoParts[(int) ((long) -611883655 ^ -611883653)]);
            // The table entry is turned back into the raw ciphertext bytes, one byte per char.
            final byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            // The assignment stores the result in the cache and returns it, so the next call for
            // this slot hits the check above.
            return decryptedStrings[slot] = decodeUtf8(((Cipher) cryptoParts[(int) ((long) -398072707 ^ -398072707)]).doFinal(bytes));
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public int getPermissionLevel() {
        // A fixed permission level; the number is an XOR of two literals and is used as it stands.
        return (int) ((long) -196100456 ^ -196100454);
    }

    /**
     * Returns its argument unchanged, so `throw passThrough(ex)` rethrows the same exception
     * object.
     */
    private static Exception passThrough(final Exception ex) {
        return ex;
    }

    @Override
    public List collect(final CommandSender context3, final String[] array, final BlockPos blockPos) {
        try {
            // The seed is computed here but not used later in this method.
            long seed = StringDecryptor16.key70 ^ (0xd6542c5b374471f5L ^ 0xd65430eb1d9c7d45L);
            List list;
            try {
                // Completion depends only on how many arguments have been typed: one count offers
                // player names and another offers item keys.
                if (array.length == (int) ((long) 1397120806 ^ 1397120807)) {
                    list = filterSuggestions(array, this.getPlayerNames());
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return list;
                }
            }
            catch (PayloadException ex) {
                throw passThrough(ex);
            }
            try {
                if (array.length == (int) ((long) -783415311 ^ -783415309)) {
                    // Item.cache.keys() supplies the item names offered for completion.
                    list = filterSuggestions(array, Item.cache.keys());
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return list;
                }
            }
            catch (PayloadException ex2) {
                throw passThrough(ex2);
            }
            // Any other argument count returns null rather than an empty list.
            list = null;
            return list;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getName() {
        // The command name comes from the string table; the id and the key expression together
        // select and unlock one entry.
        return decryptSite0((int) ((long) -1467114385 ^ -1467111676), 0x5cbdef5be2105164L ^ 0x25ac9947ee1d1274L ^ (key70 ^ (0x14de1190123a639bL ^ 0x14de6d49ca82f14aL)));
    }

    @Override
    public boolean matches(final String[] array, final int index) {
        try {
            long seed = StringDecryptor16.key70 ^ (0xe66bb8b5483eb9bdL ^ 0xe66bf9507e0caba7L);
            try {
                // index 0 returns one fixed flag and every other index returns the opposite one;
                // no other input is read.
                if (index == 0) {
                    final int result = (int) ((long) 1696429803 ^ 1696429802);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return result != 0;
                }
            }
            catch (PayloadException ex) {
                throw passThrough(ex);
            }
            final int result = (int) ((long) 1476644344 ^ 1476644344);
            return result != 0;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String describe(final CommandSender context3) {
        // The description text comes from the table through its own call site, cell 3, which is
        // separate from getName's.
        return decryptSite1((int) ((long) 173073806 ^ 173057340), 0x9280b335a9858f56L ^ 0x9fbff72d9b10f2c4L ^ (key70 ^ (0x22e41eca75f5b33fL ^ 0x22e44bbfa5c3e4b2L)));
    }

    @Override
    public void execute(final CommandSender context3, final String[] array) throws CommandException {
        try {
            long seed = StringDecryptor16.key70 ^ (0xd84f7d44ad8a9e6bL ^ 0xd84f3fe7e2a1c511L);
            try {
                if (false) {
                    throw (TagException) null;
                }
                // Too few arguments throws EncryptedMessageVariant with a table message and an
                // empty argument array, before any player or item is resolved.
                if (array.length < (int) ((long) 1711100535 ^ 1711100533)) {
                    throw new EncryptedMessageVariant(decryptSite2((int) ((long) -650444825 ^ -650462233), 0xeb1bac635b173483L ^ 0xf718786f17c4c157L ^ seed), new Object[(int) ((long) 578938498 ^ 578938498)]);
                }
            }
            catch (TagException ex) {
                throw passThrough(ex);
            }
            // Resolving the player and the item comes first, so errors from either stop the
            // command before any stack is built.
            final ServerPlayer resolvePlayer = this.resolvePlayer(context3, array[(int) ((long) -762095682 ^ -762095682)]);
            final Item lookupResource = parseItem(context3, array[(int) ((long) -1338234350 ^ -1338234349)]);

            // Item count, 1..64
            int countArg;
            countDone: {
                countSkipped: {
                    countRead: {
                        TagException caught;
                        try {
                            if (false) {
                                throw (TagException) null;
                            }
                            countArg = array.length;
                            try {
                                if (false) {
                                    throw (TagException) null;
                                }
                                // With enough arguments the count is parsed within the bounds
                                // given in this call; parseIntInRange decides what happens outside
                                // them.
                                if (countArg >= (int) ((long) 701986029 ^ 701986030)) {
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    countArg = this.parseIntInRange(array[(int) ((long) 1167263847 ^ 1167263845)], (int) ((long) 907836313 ^ 907836312), (int) ((long) -1727912739 ^ -1727912803));
                                    break countRead;
                                }
                                // Otherwise a fixed default count is used, and break countDone
                                // skips the guards below.
                                countArg = (int) ((long) -2104924668 ^ -2104924667);
                                break countDone;
                            }
                            catch (TagException ex) {
                                caught = ex;
                            }
                        }
                        catch (TagException ex) {
                            try {
                                throw passThrough(ex);
                            }
                            catch (TagException ex2) {
                                caught = ex2;
                            }
                        }
                        throw passThrough(caught);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // amount keeps the requested count for the feedback message and the AFFECTED_ITEMS
            // figures, even after stack.count changes.
            final int amount = countArg;

            // Item data value
            int dataArg;
            dataDone: {
                dataSkipped: {
                    dataRead: {
                        TagException caught;
                        try {
                            if (false) {
                                throw (TagException) null;
                            }
                            dataArg = array.length;
                            try {
                                if (false) {
                                    throw (TagException) null;
                                }
                                // The data value is read only when enough arguments are present
                                // and is parsed without a range.
                                if (dataArg >= (int) ((long) -860306412 ^ -860306416)) {
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    dataArg = this.parseInt(array[(int) ((long) 42006509 ^ 42006510)]);
                                    break dataRead;
                                }
                                // Default data value when that argument is missing.
                                dataArg = (int) ((long) -1339571712 ^ -1339571712);
                                break dataDone;
                            }
                            catch (TagException ex) {
                                caught = ex;
                            }
                        }
                        catch (TagException ex) {
                            try {
                                throw passThrough(ex);
                            }
                            catch (TagException ex2) {
                                caught = ex2;
                            }
                        }
                        throw passThrough(caught);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            final int itemData = dataArg;
            // Count and data value are fixed here; the optional tag is applied to this same stack
            // afterwards.
            final ItemStack stack = new ItemStack(lookupResource, amount, itemData);

            // Optional tag, then try to put the stack into the inventory
            int addResult;
            addDone: {
                tagDone: {
                    try {
                        if (false) {
                            throw (TagException) null;
                        }
                        addResult = array.length;
                        // With too few arguments no tag is parsed, but break tagDone still goes on
                        // to addItem.
                        if (addResult < (int) ((long) 121015911 ^ 121015906)) {
                            break tagDone;
                        }
                    }
                    catch (TagException ex) {
                        throw passThrough(ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // parseComponentAt reads the rest of the arguments from a fixed index and
                    // joins them into one component; its plain text is the tag source.
                    final String tagText = this.parseComponentAt(context3, array, (int) ((long) -1318587041 ^ -1318587045)).getPlainText();
                    try {
                        // A parse failure turns into a CommandException whose single argument is
                        // the parser's message.
                        stack.setTag(TagParser.parse(tagText));
                    }
                    catch (TagException ex) {
                        final String message = decryptSite3((int) ((long) 187847022 ^ 187846894), 0x85e8fa39474d7224L ^ 0xcf2e841ce98b4271L ^ seed);
                        final Object[] messageArgs = new Object[(int) ((long) -348701959 ^ -348701960)];
                        messageArgs[(int) ((long) 304076331 ^ 304076331)] = ex.getMessage();
                        throw new CommandException(message, messageArgs);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // addItem runs on both paths, with or without a tag. Its boolean becomes 1 or 0
                // and drives the sound and drop steps.
                addResult = resolvePlayer.inventory.addItem(stack) ? 1 : 0;
            }
            final int added = addResult;

            int state;
            soundDone: {
                soundSkipped: {
                    TagException caught;
                    try {
                        if (false) {
                            throw (TagException) null;
                        }
                        // A failed add skips the sound entirely.
                        state = added;
                        if (state == 0) {
                            break soundSkipped;
                        }
                    }
                    catch (TagException ex) {
                        try {
                            throw passThrough(ex);
                        }
                        catch (TagException ex2) {
                            caught = ex2;
                            throw passThrough(caught);
                        }
                    }
                    try {
                        if (false) {
                            throw (TagException) null;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // Volume is 0.2. The pitch is the difference of two random floats, scaled
                        // by 0.7, plus 1, then doubled. For example, 0.5 and 0.5 give (0*0.7+1)*2
                        // = 2.0, and the extremes approach 0.6 and 3.4.
                        resolvePlayer.world.playSoundAt((Entity2) resolvePlayer, decryptSite4((int) ((long) 2130665833 ^ 2130666120), 0xf65093bd45dc456eL ^ 0xc8adcc0eb7f4f75eL ^ seed), 0.2F, ((resolvePlayer.getRandom().nextFloat() - resolvePlayer.getRandom().nextFloat()) * 0.7F + 1.0F) * 2.0F);
                        // Sends the inventory change to the player's open container after the
                        // sound.
                        resolvePlayer.openContainer.broadcastChanges();
                    }
                    catch (TagException ex) {
                        caught = ex;
                        throw passThrough(caught);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Both the sound path and the skip path end with state equal to the add result.
                state = added;
            }

            // Drop what did not fit; the result is reported from the dropped item or the sender
            CommandSender target;
            dropDone: {
                dropFailed: {
                    notAdded: {
                        ItemStack remaining;
                        countCleared: {
                            checkCount: {
                                TagException caught;
                                TagException rethrown;
                                failed: {
                                    try {
                                        if (false) {
                                            throw (TagException) null;
                                        }
                                        // If the add failed, control goes straight to the leftover
                                        // drop at the end of notAdded.
                                        if (state == 0) {
                                            break notAdded;
                                        }
                                    }
                                    catch (TagException ex) {
                                        try {
                                            throw passThrough(ex);
                                        }
                                        catch (TagException ex2) {
                                            caught = ex2;
                                            break failed;
                                        }
                                    }
                                    try {
                                        if (false) {
                                            throw (TagException) null;
                                        }
                                        if (assertionsDisabled) {
                                            throw null;
                                        }
                                        remaining = stack;
                                    }
                                    catch (TagException ex) {
                                        caught = ex;
                                        break failed;
                                    }
                                    try {
                                        if (false) {
                                            throw (TagException) null;
                                        }
                                        if (assertionsDisabled) {
                                            throw null;
                                        }
                                        // After a successful add, state now holds the count left
                                        // on the stack.
                                        state = remaining.count;
                                    }
                                    catch (TagException ex) {
                                        rethrown = ex;
                                        throw passThrough(rethrown);
                                    }
                                    if (assertionsDisabled) {
                                        throw null;
                                    }
                                    break checkCount;
                                }
                                try {
                                    throw passThrough(caught);
                                }
                                catch (TagException ex) {
                                    rethrown = ex;
                                }
                                throw passThrough(rethrown);
                            }
                            // A positive remaining count also takes the leftover path; only a
                            // count of zero or less goes on to the fixed-count drop below.
                            if (state > 0) {
                                break notAdded;
                            }
                            remaining = stack;
                        }
                        // The whole amount was taken, so the stack's count is set to a fixed value
                        // before it is dropped.
                        remaining.count = (int) ((long) -126390154 ^ -126390153);
                        // The number of affected items is the full requested amount in this
                        // branch.
                        context3.setSlot(ChangeKind.AFFECTED_ITEMS, amount);
                        final Creeper dropped = resolvePlayer.dropItem(stack, (int) ((long) 2027017806 ^ 2027017806) != 0);
                        TagException caught;
                        try {
                            if (false) {
                                throw (TagException) null;
                            }
                            // A null dropped entity leaves target null, and that null is what
                            // logFeedback receives.
                            target = dropped == null ? null : context3;
                            if (target == null) {
                                break dropFailed;
                            }
                        }
                        catch (TagException ex) {
                            try {
                                throw passThrough(ex);
                            }
                            catch (TagException ex2) {
                                caught = ex2;
                                throw passThrough(caught);
                            }
                        }
                        try {
                            if (false) {
                                throw (TagException) null;
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                            // resetState is called on the dropped entity only in the fully-added
                            // branch; the leftover branch calls different methods.
                            dropped.resetState();
                            break dropFailed;
                        }
                        catch (TagException ex) {
                            caught = ex;
                            throw passThrough(caught);
                        }
                    }
                    // Affected items is the requested amount minus what is still on the stack. For
                    // example, amount 64 with 10 left gives 54.
                    context3.setSlot(ChangeKind.AFFECTED_ITEMS, amount - stack.count);
                    // The leftover stack is dropped with a flag of its own, separate from the one
                    // used in the fully-added branch.
                    final Creeper dropped = resolvePlayer.dropItem(stack, (int) ((long) 82146934 ^ 82146934) != 0);
                    TagException caught;
                    try {
                        if (false) {
                            throw (TagException) null;
                        }
                        target = dropped == null ? null : context3;
                        if (target == null) {
                            break dropFailed;
                        }
                    }
                    catch (TagException ex) {
                        try {
                            throw passThrough(ex);
                        }
                        catch (TagException ex2) {
                            caught = ex2;
                            throw passThrough(caught);
                        }
                    }
                    try {
                        if (false) {
                            throw (TagException) null;
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // The leftover drop gets zeroCharge and the player's name, unlike the
                        // fully-added drop.
                        dropped.zeroCharge();
                        dropped.setName(resolvePlayer.getName());
                    }
                    catch (TagException ex) {
                        caught = ex;
                        throw passThrough(caught);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // This line is reached only when control falls out of notAdded normally; both
                // break dropFailed exits skip it and keep the target they set.
                target = context3;
            }
            // The feedback message takes three arguments in order: the stack's display text, the
            // requested amount and the player's name.
            final String message = decryptSite5((int) ((long) -290313656 ^ -290310597), 0xf778956623efaa46L ^ 0x86800228291887e3L ^ seed);
            final Object[] messageArgs = new Object[(int) ((long) -2002462923 ^ -2002462922)];
            messageArgs[(int) ((long) 709518069 ^ 709518069)] = stack.getDisplayText();
            messageArgs[(int) ((long) -1221125975 ^ -1221125976)] = amount;
            messageArgs[(int) ((long) -1788321362 ^ -1788321364)] = resolvePlayer.getName();
            logFeedback(target, this, message, messageArgs);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs once per call site. It decrypts the string for the site's id and keyBits, then rebinds
     * the site so that later calls return that string without running decrypt again.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] array) {
        final String decrypt = decrypt(((Integer) array[(int) ((long) 519158691 ^ 519158691)]).intValue(), ((Long) array[(int) ((long) -414390543 ^ -414390544)]).longValue());
        // The constant handle holds the decrypted string itself, so the site's later calls do not
        // read decryptedStrings again.
        final MethodHandle constant = MethodHandles.constant(String.class, decrypt);
        // dropArguments lets the constant accept and ignore the int and long, so the site keeps
        // its (int,long)String type.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, (int) ((long) 1814617196 ^ 1814617196), (Class<?>[]) new Class[] { int.class, long.class }));
        // The first call returns the value directly; only later calls go through the new target.
        return decrypt;
    }

    /**
     * Player names are fetched fresh from the server on each completion request.
     */
    protected String[] getPlayerNames() {
        return Server.getInstance().getPlayerNames();
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeUtf8(final byte[] array) {
        // size counts the chars written and can end below the byte count, because multi-byte
        // sequences yield one char each.
        int size = (int) ((long) 174713867 ^ 174713867);
        final int length;
        // One char per byte is the most that can be produced, so the char buffer never overflows.
        final char[] chars = new char[length = array.length];
        int position = (int) ((long) -569765363 ^ -569765363);
        while (position < length) {
            final int unit;
            // The byte is masked to an unsigned value first, so no lead value is negative when
            // compared with the bounds.
            if ((unit = ((int) ((long) 1681155738 ^ 1681155685) & array[position])) < (int) ((long) -1064877022 ^ -1064876830)) {
                chars[size++] = (char) unit;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (unit < (int) ((long) -1196171809 ^ -1196171969)) {
                // This branch uses one extra byte: the low bits of the lead unit, shifted, ORed
                // with the low bits of the next byte.
                chars[size++] = (char) ((unit & (int) ((long) -261418309 ^ -261418332)) << (int) ((long) -1855860906 ^ -1855860912) | (array[++position] & (int) ((long) -18951362 ^ -18951423)));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (position < length - (int) ((long) -1961789506 ^ -1961789508)) {
                // This branch uses two extra bytes and runs only when both exist. If they do not,
                // the lead byte is skipped and writes no char.
                chars[size++] = (char) ((unit & (int) ((long) -1730887746 ^ -1730887759)) << (int) ((long) -2124875013 ^ -2124875017) | ((array[++position] & (int) ((long) 1064334006 ^ 1064333961)) << (int) ((long) 2121730830 ^ 2121730824) | (array[++position] & (int) ((long) -684562420 ^ -684562381))));
            }
            // This step advances past the lead byte; the branches above have already stepped over
            // any continuation bytes they read.
            ++position;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first size chars are kept, dropping the unused end of the buffer.
        return new String(chars, (int) ((long) 440637201 ^ 440637201), size);
    }

    /**
     * The unchecked cast lets a checked Throwable be thrown without a throws clause. The
     * RuntimeException return type lets callers write `throw rethrow(t)`, so the compiler sees
     * that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 holds the handle to bootstrapConstant, or the LinkageError from looking it up; either
     * result is stored once and reused.
     */
    private static MethodHandle bootstrapConstantHandle() {
        Linkage value = Linkage.cells.get(0);
        if (value == null) {
            try {
                value = Linkage.keep(0, MethodHandles.lookup().findStatic(StringDecryptor16.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage.keep(0, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(0, null, linkageError);
            }
        }
        // get rethrows a stored error on every call, so a failed lookup keeps failing instead of
        // being retried.
        return (MethodHandle) value.get();
    }

    /**
     * Lookup, site, name and the collected argument array: the same order in which bootstrap binds
     * the leading arguments.
     */
    private static MethodType bootstrapConstantType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Uses cell 1. The call site is linked once through bootstrapHandle, and every call after that
     * only invokes its current target.
     */
    private static String decryptSite0(final int id, final long keyBits) {
        Linkage site = Linkage.cells.get(1);
        if (site == null) {
            try {
                site = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                site = Linkage.keep(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which Linkage.site has already
            // checked against decryptType.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, keyBits);
        }
        catch (Throwable t) {
            // Linkage.pass rethrows whatever the target threw without wrapping it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 2 holds the handle to the bootstrap method, shared by all decryptSiteN methods.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage value = Linkage.cells.get(2);
        if (value == null) {
            try {
                value = Linkage.keep(2, MethodHandles.lookup().findStatic(StringDecryptor16.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage.keep(2, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) value.get();
    }

    /**
     * Lookup, name and MethodType, the three parameters of bootstrap.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * The type every decrypt call site must have; Linkage.site compares the linked target against
     * it.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * Same pattern as decryptSite0, using cell 3.
     */
    private static String decryptSite1(final int id, final long keyBits) {
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                site = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                site = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, keyBits);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern, using cell 4; execute calls it for the too-few-arguments message.
     */
    private static String decryptSite2(final int id, final long keyBits) {
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                site = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                site = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, keyBits);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern, using cell 5; execute calls it for the tag parse failure message.
     */
    private static String decryptSite3(final int id, final long keyBits) {
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                site = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                site = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, keyBits);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern, using cell 6; execute calls it for the string passed to playSoundAt.
     */
    private static String decryptSite4(final int id, final long keyBits) {
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                site = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                site = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, keyBits);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same pattern, using cell 7; execute calls it for the final feedback message.
     */
    private static String decryptSite5(final int id, final long keyBits) {
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                site = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                site = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, keyBits);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Lazily linked handles and call sites, one cell each.
    private static final class Linkage
    {
        /**
         * Eight cells. Cells 0 and 2 hold method handles, and cells 1 and 3 to 7 hold call sites,
         * one for each decryptSiteN.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet keeps whichever result was stored first. Threads that race to link the
            // same cell all return that one stored value.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return (Linkage) Linkage.cells.get(cell);
        }

        /**
         * Throws the stored LinkageError on every access. Otherwise it returns the value, which
         * may be null only when an error was stored alongside it.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with lookup, name and type. The result must be a CallSite
         * whose target type equals the requested type, array[2].
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Comparing with array[2] catches a bootstrap that returns a site of a different
                // shape before invokeExact would fail.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unchanged; any other Throwable becomes a
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs a bootstrap handle for a constant value. The handle must take at least two
         * parameters and the first must be a Lookup, or it throws a BootstrapMethodError.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity on the class in array[2] casts the bootstrap's result to that type, so
                // a wrong type fails here.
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
         * Turns a reflective exception into the matching LinkageError. An existing LinkageError
         * cause is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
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
            // The new error's cause is the original exception's cause, or the exception itself
            // when it has no cause.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, used by the decryptSiteN methods.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            // All cells start empty; keep fills each one at most once.
            cells = new AtomicReferenceArray<>(8);
        }
    }
}
