/*
 * Implements a block-fill command: execute checks at least seven arguments, turns two corners into
 * a min/max box, checks its volume, height range and loaded columns, then walks every position in
 * z, y, x order, applies the chosen mode and places the block state, and finally notifies
 * neighbours of each changed position. Every text it shows or matches against comes from an
 * encrypted string table: the static initializer fills encryptedStrings with DES using a key
 * derived from seed, and decrypt decodes single entries on demand. Each decryptSiteN wrapper links
 * one call site through CallSiteCache on first use; that site's bootstrap target decrypts once and
 * then replaces itself with a constant.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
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
 * Uses BaseCommand's parsing, suggestion and feedback helpers; every string it returns, throws or
 * compares is resolved through a decryptSiteN wrapper.
 */
public class FillCommand2 extends BaseCommand {

    /**
     * Shared, public and mutable: when true, every loop and step that tests it throws a
     * NullPointerException through throw null; it starts false and nothing shown sets it.
     */
    public static boolean checkFailed = false;


    /**
     * Builds a MutableCallSite of the requested type whose first target is linkHandle1's handle of
     * shape (Lookup, MutableCallSite, String, Object[]) -> Object, with the first three arguments
     * bound and the call's own arguments packed into the array.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type)
    {
        MutableCallSite callSite = new MutableCallSite(type);
        try
        {
            // asCollector gathers as many trailing arguments as the site type has parameters; for
            // an (int, long) site that is two, boxed into an Object[].
            MethodHandle stringDecryptMethod = linkHandle1().asCollector(Object[].class, type.parameterCount());
            // Binding caller, the site itself and name leaves a handle that takes only the
            // collected array, so the target can later swap the site's own target.
            stringDecryptMethod = MethodHandles.insertArguments(stringDecryptMethod, 0, new Object[]
            { caller, callSite, name });
            // explicitCastArguments boxes the int and long for the array and casts the Object
            // result to String, so the target's type equals the site type; linkSite rejects any
            // mismatch.
            callSite.setTarget(MethodHandles.explicitCastArguments(stringDecryptMethod, type));
        }
        catch (Exception e)
        {
            // Any failure in building the handle chain is wrapped with the site name and type in
            // the message.
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        if (checkFailed)
            throw null;
        return callSite;
    }

    /**
     * Runs only on the first call through a site: it decrypts the entry, then installs a constant
     * handle so every later call returns the same string without decrypting again; this first call
     * gets its value from the return.
     */
    private static Object bootstrapString10(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args)
    {
        // The array holds the call arguments in order, so element 0 is the boxed int and element 1
        // the boxed long.
        int stringIndex = (Integer) args[0];
        long key = (Long) args[1];
        String decryptedString = decrypt(stringIndex, key);
        MethodHandle stringDecrypt = MethodHandles.constant(String.class, decryptedString);
        // Dropping the int and long parameters keeps the (int, long) -> String type, which
        // MutableCallSite.setTarget requires to be unchanged.
        stringDecrypt = MethodHandles.dropArguments(stringDecrypt, 0, new Class<?>[]
        { int.class, long.class });
        callSite.setTarget(stringDecrypt);
        return decryptedString;
    }


    /**
     * Raw map from a boxed thread ID to an Object[3] of {Cipher, SecretKeyFactory,
     * IvParameterSpec}, so each thread inits and runs its own stateful Cipher in decrypt.
     */
    private final static Map cipherCache = new HashMap(13);


    /**
     * Computed once during class initialization from Bootstrap3 and this class; every key in the
     * class is this value XORed with constants. Its initializer sits above the static block, so it
     * is set before the table is decrypted.
     */
    private static final long seed = Bootstrap3.create(0x3e7c9f8120bcafc3L ^ 0xff73ce7632ab88a6L,
            0x341dee64c8b8697L ^ 0x1437f98fc3e3133dL, MethodHandles.lookup().lookupClass())
            .keyFor(0xfa8417285978366eL ^ 0xfa845e7deb2cf213L);


    /**
     * Decodes bytes in the Java modified UTF-8 layout into a String. A byte below 0xC0 maps
     * straight to a char, a lead byte 0xC0 to 0xDF takes one continuation byte, and 0xE0 and up
     * take two. Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. out is sized to bytes.length
     * because each char uses at least one byte.
     */
    private static String decodeModifiedUtf8(byte bytes[])
    {
        char out[] = new char[bytes.length];
        int i = 0;
        for (int j = 0; j < bytes.length; j++)

        {
            // Masking with 255 turns the signed byte into 0 to 255, so the range tests below work.
            int a = 255 & bytes[j];
            if (a < 192)
            {
                out[i++] = (char) a;
            }
            else if (a < 224)
            {
                char b = (char) ((a & 31) << 6);
                // The continuation byte adds its low six bits; ++j consumes it, and a lead byte at
                // the very end of the array throws ArrayIndexOutOfBoundsException.
                b = (char) (b | bytes[++j] & 63);
                out[i++] = b;
            }
            else if (j < bytes.length - 2)
            {
                // Only reached when two more bytes remain; the four low bits of the lead byte
                // become bits 12 to 15 and the two continuation bytes fill the lower twelve.
                char b = (char) ((a & 15) << 12);
                b = (char) (b | (bytes[++j] & 63) << 6);
                b = (char) (b | bytes[++j] & 63);
                out[i++] = b;
            }
            if (checkFailed) throw null;
        }


        // Only the first i chars were written, so the String is cut to that length.
        return new String(out, 0, i);
    }

    /**
     * Returns its argument as it is.
     */
    private static Exception unwrap(Exception e) {
        return e;
    }

    // Decrypts one entry of the string table; cipher objects are cached per thread.
    private static String decrypt(int index, long seed) {
        // The parameter seed hides the static field here, so the key comes only from the caller's
        // long, not from the class seed.
        try {
            // The table slot is the index XOR the low 15 bits of the passed seed XOR 268; it has
            // to land in 0 to 18, and any other result throws, which the catch rethrows.
            int strIndex = index ^ (int) (seed & 0x7FFF) ^ 268;
            // Each slot is decrypted at most once per filled value; later calls return the stored
            // String. Two threads can both decrypt the same empty slot, and both store the same
            // result.
            if (decryptedStrings[strIndex] == null) {
                Object[] cipherInfo = null;
                // Keying by thread ID gives each thread its own Cipher, which matters because init
                // and doFinal change a Cipher's state.
                Long threadId = Thread.currentThread().getId();
                if ((cipherInfo = (Object[]) cipherCache.get(threadId)) == null) {
                    try {
                        cipherInfo = new Object[3];
                        cipherInfo[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[1] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherInfo);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (checkFailed) throw null;
                }
                // Key bytes are the long in big-endian order: byte i is (seed << 8i) >>> 56.
                // Example: 0x0102030405060708 gives 01, 02, 03 … 08; for i = 1 the shift yields
                // 0x0203040506070800 and >>> 56 leaves 0x02.
                byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                    if (checkFailed) throw null;
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // The factory turns the eight bytes into a DES SecretKey; the Cipher is
                // re-initialized on every miss because the key differs per call.
                SecretKey key = ((SecretKeyFactory) cipherInfo[1]).generateSecret(keySpec);
                ((Cipher) cipherInfo[0]).init(2, key, (IvParameterSpec) cipherInfo[2]);
                // Table entries keep one byte per char, so ISO-8859-1 maps each char 0 to 255 back
                // to exactly that byte for doFinal.
                byte strBytes[] = encryptedStrings[strIndex].getBytes("ISO-8859-1");
                decryptedStrings[strIndex] = decodeModifiedUtf8(((Cipher) cipherInfo[0]).doFinal(strBytes));
            }
            return decryptedStrings[strIndex];
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchanged, checked or not, instead of wrapping
            // it.
            throw rethrow(thrown);
        }
    }




    /**
     * 19 entries, each still encrypted once more; decrypt indexes it by the derived slot.
     */
    private static final String encryptedStrings[];

    /**
     * Same length as encryptedStrings and indexed in parallel; a null slot means not yet
     * decrypted.
     */
    private static final String decryptedStrings[];


    /**
     * Runs once at class initialization, after cipherCache and seed are set. It decrypts two runs
     * of chunks with a key derived from seed and keeps the results as the per-entry encrypted
     * table. If anything throws, rethrow passes it out and class initialization fails.
     */
    static
    {
        try {
            // Despite its name, this value is used only as the source of the eight DES key bytes;
            // the IV is a separate IvParameterSpec.
            long iv = seed ^ (0x7234d926d3614c2cL ^ 0x7234d929329cef6eL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (iv >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (iv << i * 8 >>> 56);
                if (checkFailed) throw null;
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The table is stored as two length-prefixed runs of encrypted chunks.
            String[] strings = new String[19];
            // Next free slot in strings; it grows by one for every chunk across both runs.
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk of each run has a fixed length (16 here, 40 in the second run);
            // after that each chunk's length is read from the char just before it.
            int chunkLength = 16;
            // Starts at -1 because the loop adds one before reading; for later chunks that step
            // skips the length char.
            int offset = -1;
            boolean secondTable = false;
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // Each chunk decrypts to one table entry; intern makes equal entries share one
                // String instance.
                strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Moves past the chunk; if data remains, the char at the new offset gives the next
                // chunk's length and the loop goes on.
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // The end of the second run ends the loop; the end of the first run switches to
                // the second run's data.
                if (secondTable) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = 40;
                offset = -1;
                secondTable = true;
            }
            // The final arrays are assigned only after both runs decoded without error.
            encryptedStrings = strings;
            decryptedStrings = new String[19];
        } catch (java.lang.Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased, so any Throwable leaves without being declared or
     * wrapped; it never returns, and the return type only lets callers write throw rethrow(x).
     */
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Takes seven to eleven arguments: two corner triples, a block, and optionally meta, a mode,
     * then a tag or a filter block and filter meta. It places blocks and reports how many changed,
     * or throws a CommandException.
     */
    @Override
    public void execute(CommandSender sender, String[] args) throws CommandException {
        // Per-call key; each decryptSiteN call XORs it with its own constants before the string is
        // looked up.
        long key = seed ^ (0xe39feacf8554f5b3L ^ 0xe39fa5c61e129b33L);
        if (args.length < 7) {
            // Fewer than seven arguments fail at once, before the affected-block count is touched.
            throw new CommandFailure(decryptSite0(-810430949 ^ -810433130,
                    0x3353f83f325112b9L ^ 0x13690b9d5e23b685L ^ key), new Object[0]);
        }
        // Resets the affected-block count first, so any later failure leaves it at 0.
        sender.setSlot(ChangeKind.AFFECTED_BLOCKS, 0);
        BlockPos from = parsePosition(sender, args, 0, false);
        BlockPos to = parsePosition(sender, args, 3, false);
        Block block = BaseCommand.parseRegistryEntry(sender, args[6]);
        int meta = 0;
        if (args.length >= 8) {
            // Meta has to be 0 to 15; anything else fails in parseIntInRange.
            meta = parseIntInRange(args[7], 0, 15);
        }
        // Sorting each axis lets corners be given in any order. Example: (5, 70, -3) and (2, 64,
        // 1) give min (2, 64, -3) and max (5, 70, 1), volume 4 * 7 * 5 = 140.
        BlockPos min = new BlockPos(Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()),
                Math.min(from.getZ(), to.getZ()));
        BlockPos max = new BlockPos(Math.max(from.getX(), to.getX()), Math.max(from.getY(), to.getY()),
                Math.max(from.getZ(), to.getZ()));
        int volume = (max.getX() - min.getX() + 1)
                * (max.getY() - min.getY() + 1)
                * (max.getZ() - min.getZ() + 1);
        // Regions above 32768 positions are rejected, and the message gets the volume and the
        // limit.
        if (volume > 32768) {
            throw new CommandException(decryptSite1(-765545474 ^ -765536020,
                    0xfa191e6793cc9781L ^ 0xa8345a1c183a532aL ^ key), new Object[]{volume, 32768});
        }
        // Both Y bounds must lie in 0 to 255.
        if (min.getY() < 0 || max.getY() >= 256) {
            throw new CommandException(decryptSite12(-939684076 ^ -939674265,
                    0x8a6f5854fbeb64a7L ^ 0x8c039ba81ac0716cL ^ key), new Object[0]);
        }

        World world = sender.getRules();
        // Every 16x16 column touching the region has to be loaded.
        for (int z = min.getZ(); z < max.getZ() + 16; z += 16) {
            // Stepping by 16 from min to max + 16 tests one position per 16-wide step on each
            // axis; any unloaded one aborts before a block changes.
            for (int x = min.getX(); x < max.getX() + 16; x += 16) {
                if (!world.isBlockLoaded(new BlockPos(x, max.getY() - min.getY(), z))) {
                    throw new CommandException(decryptSite2(-573986721 ^ -573979182,
                            0xc9abd8e51c1534d6L ^ 0xafa66d89f57ff6e6L ^ key), new Object[0]);
                }
            }
        }

        // tag stays empty, and hasTag false, unless a tag argument is given and parses.
        CompoundTag tag = new CompoundTag();
        boolean hasTag = false;
        // A tag is read only with at least ten arguments and a block that has a tile entity;
        // otherwise args[9] is left for the filter block.
        if (args.length >= 10 && block.hasTileEntity()) {
            String json = parseComponentAt(sender, args, 9).toPlainString();
            try {
                tag = PatternParser.compile(json);
                hasTag = true;
            } catch (TagException e) {
                // A parse failure is reported with the TagException's message.
                throw new CommandException(decryptSite3(-642996060 ^ -642991578,
                        0xd88c6e810c1c2757L ^ 0x8c344ad452989a7eL ^ key), new Object[]{e.getMessage()});
            }
        }

        // Positions are gathered and neighbours told only after the whole fill, so each notified
        // neighbour sees the final region.
        ArrayList<BlockPos> changed = Lists.newArrayList();
        int count = 0;
        // Visit order is z outermost, then y, then x.
        for (int z = min.getZ(); z <= max.getZ(); z++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int x = min.getX(); x <= max.getX(); x++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Without a ninth argument every position is simply replaced; otherwise
                    // args[8] picks one of five modes, compared by exact String equality.
                    if (args.length >= 9) {
                        if (args[8].equals(decryptSite4(766123362 ^ 766136100,
                                0xbdddcf720b6383edL ^ 0xfffdadb937b5fe10L ^ key))
                                || args[8].equals(decryptSite5(-337658853 ^ -337665614,
                                0xb574ce3d3a961ea5L ^ 0xe478f7f1f7f02cbeL ^ key))) {
                            // Only the faces of the region are filled; the inside is either left alone or cleared.
                            boolean onFace = x == min.getX() || x == max.getX()
                                    || y == min.getY() || y == max.getY()
                                    || z == min.getZ() || z == max.getZ();
                            // Inner positions never get the fill block; in the clearing mode they
                            // become air and go into changed but not into count, and in the other
                            // face mode they are left alone.
                            if (!onFace) {
                                if (args[8].equals(decryptSite9(-1706836834 ^ -1706827785,
                                        0x488849d2a810d8deL ^ 0x63c9508a6a801403L ^ key))) {
                                    world.setBlockState(pos, Blocks.AIR.getDefaultState(), 2);
                                    changed.add(pos);
                                }
                                continue;
                            }
                        } else if (args[8].equals(decryptSite6(1150649058 ^ 1150651537,
                                0x808591e1ebe7b3a2L ^ 0xdbe246d4069f9262L ^ key))) {
                            // The existing block is destroyed with true passed, then placement
                            // goes on below.
                            world.destroyBlock(pos, true);
                        } else if (args[8].equals(decryptSite7(-44440036 ^ -44454531,
                                0x1d71f9711d27bcabL ^ 0x74314e6923505874L ^ key))) {
                            // In this mode only positions that are already air are filled.
                            if (!world.isAirBlock(pos)) {
                                continue;
                            }
                        } else if (args[8].equals(decryptSite8(209076661 ^ 209069936,
                                0xdff48d99fa18b35aL ^ 0xf693fa3109977a28L ^ key)) && !block.hasTileEntity()) {
                            // The filter branch only applies when the fill block has no tile
                            // entity; with one, no branch matches and the position is replaced
                            // without a filter.
                            if (args.length > 9) {
                                // args[9] names a block; positions holding a different block are
                                // skipped.
                                Block filter = BaseCommand.parseRegistryEntry(sender, args[9]);
                                if (world.getBlockState(pos).getBlock() != filter) {
                                    continue;
                                }
                            }
                            if (args.length > 10) {
                                // args[10] is compared with the current state's meta; a position
                                // is kept only when both filters match.
                                int filterMeta = BaseCommand.parseInt(args[10]);
                                BlockState current = world.getBlockState(pos);
                                if (current.getBlock().getMeta(current) != filterMeta) {
                                    continue;
                                }
                            }
                        }
                    }

                    // An existing tile entity is emptied and removed before the block is replaced.
                    TileEntity existing = world.getTileEntity(pos);
                    // A tile entity at the target is cleared of contents if Clearable and removed
                    // by setting air, so the new block does not inherit it.
                    if (existing != null) {
                        if (existing instanceof Clearable) {
                            ((Clearable) existing).clear();
                        }
                        world.setBlockState(pos, Blocks.AIR.getDefaultState(), block == Blocks.AIR ? 2 : 4);
                    }

                    // The state is rebuilt per position from the parsed meta.
                    Table state = block.getStateFromMeta(meta);
                    // Only a true result from setBlockState counts as a change; positions already
                    // holding that state add nothing.
                    if (world.setBlockState(pos, state, 2)) {
                        changed.add(pos);
                        count++;
                        // The parsed tag is loaded into the tile entity that placement created, if
                        // any.
                        if (hasTag) {
                            TileEntity placed = world.getTileEntity(pos);
                            if (placed != null) {
                                tag.putInt("", pos.getX());
                                tag.putInt("", pos.getY());
                                tag.putInt("", pos.getZ());
                                placed.readFromNbt(tag);
                            }
                        }
                    }
                }
            }
        }

        // Each changed position notifies neighbours with the block now stored there.
        for (BlockPos pos : changed) {
            Block changedBlock = world.getBlockState(pos).getBlock();
            world.notifyNeighbors(pos, changedBlock);
        }
        // If nothing changed the command fails, and the affected count stays at the 0 set above.
        if (count <= 0) {
            throw new CommandException(decryptSite10(-16565440 ^ -16557670,
                    0x71fee5c9c697bb7fL ^ 0x5fb271d4231d7610L ^ key), new Object[0]);
        }
        // Records the number of placed blocks, not counting positions only cleared to air.
        sender.setSlot(ChangeKind.AFFECTED_BLOCKS, count);
        logFeedback(sender, this, decryptSite11(1092580806 ^ 1092552752,
                0x95478ee7fe8eb59cL ^ 0x96c166aca2c367d5L ^ key), new Object[]{count});
    }

    @Override
    public String getName() {
        // The key is derived inline from seed, so this works without execute having run.
        return decryptSite13(2057611225 ^ 2057614402,
                0xeeb4bb0cc167b0dcL ^ 0xd6bb3d0cc94b455cL ^ (seed ^ (0x2f52d6035350675aL ^ 0x2f52a7705f85c071L)));
    }

    @Override
    public String describe(CommandSender sender) {
        return decryptSite14(616346250 ^ 616347069,
                0x4f86cebdb661290eL ^ 0xa3320c47dac8d78L ^ (seed ^ (0xf834f3c202395449L ^ 0xf834ab1d0662363eL)));
    }

    @Override
    public int getPermissionLevel() {
        // Permission level 2 is needed to run this command.
        return 2;
    }

    @Override
    public List collect(CommandSender sender, String[] args, BlockPos pos) {
        long key = seed ^ (0xc69f1e7bd6b38015L ^ 0xc69f0f612806b95fL);
        if (args.length > 0 && args.length <= 3) {
            return suggestCoordinates(args, 0, pos);
        }
        if (args.length > 3 && args.length <= 6) {
            return suggestCoordinates(args, 3, pos);
        }
        if (args.length == 7) {
            return filterSuggestions(args, Block.REGISTRY.keys());
        }
        if (args.length == 9) {
            String[] options = new String[5];
            options[0] = decryptSite15(-514644262 ^ -514646910, 0xa13a085725c90334L ^ 0xb0a5b3cd624b410cL ^ key);
            options[1] = decryptSite16(-1256871385 ^ -1256860182, 0xbd8c946374d88703L ^ 0x8a676a2c2f7080beL ^ key);
            options[2] = decryptSite17(561017550 ^ 561003235, 0x9d06cc2b9d44848fL ^ 0xe7be5da57fc634c0L ^ key);
            options[3] = decryptSite18(261548857 ^ 261523536, 0xac87b7fd34b70223L ^ 0x87c6f0b693d49934L ^ key);
            options[4] = decryptSite19(-1168354918 ^ -1168373032, 0x10e6ebd2a6f88ec5L ^ 0x61c45cf6e9d8adf1L ^ key);
            return filterSuggestions(args, options);
        }
        return null;
    }



    /**
     * Cell 0 holds this site's linked CallSite. The first call links it through linkSite with
     * linkHandle0's bootstrap handle, a lookup, a name and the (int, long) -> String type; a
     * LinkageError is kept in the cell instead and rethrown on every later call.
     */
    private static String decryptSite0(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // keep keeps only the first value stored, so threads racing to link all end up
                // using the same site.
                linked = CallSiteCache.keep(0, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, (Object) null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long) -> String shape, which the int and long
            // parameters and the String cast give.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, unchanged.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle of type linkType0, looked up once as a static method of
     * this class; a reflective failure becomes a LinkageError through failure and stays in the
     * cell.
     */
    private static MethodHandle linkHandle0() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(FillCommand2.class, "", linkType0()), (LinkageError) null);
            } catch (ReflectiveOperationException failure) {
                linked = CallSiteCache.keep(1, (Object) null, CallSiteCache.failure(failure));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType linkType0() {
        // (Lookup, String, MethodType) -> CallSite, the shape of bootstrapCallSite.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType linkType1() {
        // (int, long) -> String, the type of every decryptSiteN call site.
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Same steps as decryptSite0 with cell 2; every wrapper has its own cell, so sites 2 to 14 use
     * cells 3 to 15 and sites 15 to 19 use cells 17 to 21.
     */
    private static String decryptSite1(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same steps as decryptSite0, in cell 3.
     */
    private static String decryptSite2(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same steps as decryptSite0, in cell 4.
     */
    private static String decryptSite3(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite4(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite5(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite6(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite7(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite8(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite9(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite10(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite11(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite12(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite13(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite14(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 16 holds the handle that bootstrapCallSite binds, looked up once with linkType2 and
     * failing the same way as linkHandle0.
     */
    private static MethodHandle linkHandle1() {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, MethodHandles.lookup().findStatic(FillCommand2.class, "", linkType2()), (LinkageError) null);
            } catch (ReflectiveOperationException failure) {
                linked = CallSiteCache.keep(16, (Object) null, CallSiteCache.failure(failure));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType linkType2() {
        // (Lookup, MutableCallSite, String, Object[]) -> Object, the shape of bootstrapString10.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static String decryptSite15(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite16(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite17(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite18(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite19(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.linkSite(linkHandle0(), MethodHandles.lookup(), "", linkType1()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Immutable holder of either a linked value or the LinkageError from linking it; the shared
     * cells array gives one slot per wrapper or handle.
     */
    private static final class CallSiteCache {

        final Object value;
        final LinkageError error;
        /**
         * 22 cells: 20 decryptSiteN sites and the two bootstrap handles in cells 1 and 16.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(22);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell; a losing writer throws away its object and
         * returns the winner's, so a cell never changes once set.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, (CallSiteCache) null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }


        /**
         * Calls the bootstrap with (lookup, name, type), accepts only a CallSite whose target type
         * equals arguments[2], and passes Errors through while wrapping anything else in
         * BootstrapMethodError.
         */
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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

        /**
         * Accepts only a bootstrap of two or more parameters that starts with Lookup, then casts
         * its result to the class in arguments[2] through an identity handle.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object made = bootstrap.invokeWithArguments(arguments);

                    return MethodHandles.identity((Class) arguments[2]).invoke(made);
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
         * Turns a reflective exception into the matching LinkageError: a LinkageError cause is
         * reused; otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to their Error forms and anything else to IncompatibleClassChangeError, with the
         * cause, or the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            Object error;
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError) thrown.getCause();
            } else {
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            }

            return (LinkageError) error;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow, kept inside CallSiteCache for the
         * wrappers.
         */
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

}
