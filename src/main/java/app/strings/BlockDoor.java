/*
 * Implements a two-half block with FOOT and HEAD states, a horizontal FACING and a POWERED flag,
 * and lets a player sleep on it when activated. Where respawning is not allowed, activating it
 * removes both halves and causes an explosion. Its state is packed into metadata bits and read
 * back from them, and the FOOT takes POWERED from its HEAD. String constants such as property
 * names and chat messages are stored as DES ciphertext. Each one is resolved on first use through
 * a MutableCallSite that then rebinds itself to the plain string, and the nested CallSiteLinkage
 * keeps each built handle or linkage error in a fixed slot.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockDoor extends CipherBlockBase
{
    /**
     * Ciphertext for each string, one char per byte in ISO-8859-1. It is filled by the static
     * block and read by index in decryptString.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache parallel to encryptedStrings: a null slot means that string has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Every key in this class is baseKey XORed with a constant. Static initializers run in textual
     * order, so this field is set before the static block below uses it.
     */
    private static final long baseKey = Bootstrap3.bootstrap(0xeb91189dd0d6c2a1L ^ 0x7666891ddbf03941L, 0xe6a41661ec85f3deL ^ 0xce0bcf3d9281613fL, MethodHandles.lookup().lookupClass()).derive(0x33882fbfe0cbe1cbL ^ 0x33889602115e6a06L);
    public static final BooleanProperty POWERED;
    public static final CustomType HALF;
    public static boolean assertionsDisabled;
    /**
     * Per-thread cipher objects keyed by thread id, each an array of Cipher, SecretKeyFactory and
     * a zero IV, created on a thread's first decryption.
     */
    private static final Map<Long, Object[]> cache;
    
    static {
        try {
            // Key for the static block only; methods derive their own keys from baseKey the same
            // way.
            final long key = BlockDoor.baseKey ^ (0x6d32f3f9f607888eL ^ 0x6d32ea2425f28cb4L);
            cache = new HashMap<Long, Object[]>(13);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The 64-bit key becomes eight big-endian bytes: for 0x0102030405060708, byte 0 is
            // 0x01 from the top 8 bits.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                // Shifting left by 8*i moves byte i to the top, and >>>56 brings it down. For i=1
                // on 0x0102030405060708, this gives 0x02.
                keyBytes[keyIndex] = (byte)(key << keyIndex * 8 >>> 56);
                ++keyIndex;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the eight zero bytes form the IV, one DES block
            // long.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Five slots, one for each string accessor below: halfPropertyName,
            // poweredPropertyName, occupiedMessage, deniedMessage and blockedMessage.
            final String[] strings = new String[5];
            int count = 0;
            String blob = "";
            int length = "".length();
            // The first piece is 16 chars long. After each piece, the char at the new offset holds
            // the next piece's length, and ++offset steps past it.
            int chunk = 16;
            int offset = -1;
            // the encrypted strings come in two blobs of length-prefixed chunks
            boolean secondBlob = false;
            ++offset;
            // Example: the first piece is [0,16). If the blob continues, chunk = charAt(16),
            // offset becomes 17, and the next piece is [17, 17+chunk).
            String piece = blob.substring(offset, offset + chunk);
            while (true) {
                // ISO-8859-1 turns each char back into exactly one byte, so the ciphertext
                // round-trips. intern shares equal strings.
                final String decrypted = decodeUtf8(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                strings[count++] = decrypted;
                offset += chunk;
                if (offset < length) {
                    chunk = blob.charAt(offset);
                }
                else if (secondBlob) {
                    break;
                }
                else {
                    // When the first blob runs out, decoding switches once to the second blob,
                    // whose first piece is 40 chars; when that one runs out, the loop ends.
                    blob = "";
                    length = "".length();
                    chunk = 40;
                    offset = -1;
                    secondBlob = true;
                }
                ++offset;
                piece = blob.substring(offset, offset + chunk);
            }
            encryptedStrings = strings;
            decryptedStrings = new String[5];
            // HALF and POWERED are created only after encryptedStrings is set, because their names
            // come from decryptString.
            HALF = CustomType.of(halfPropertyName(19821289 ^ 19823532, 0xbc0873de33375f73L ^ 0x95c5138de8875ee9L ^ key), DoorHalf.class);
            POWERED = BooleanProperty.create(poweredPropertyName(-1182044394 ^ -1182059941, 0xfbcb79077bfb5e85L ^ 0xc5f2626d63d80b16L ^ key));
        }
        catch (Throwable thrown) {
            // Rethrows the original throwable unchanged. The JVM reports a non-Error thrown here
            // as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }
    
    public BlockDoor() {
        super(Material.CLOTH);
        // FACING keeps the base state's default; only HALF and POWERED are set here.
        this.setDefaultState(this.blockState.getBaseState().put(BlockDoor.HALF, DoorHalf.FOOT).put(BlockDoor.POWERED, Boolean.valueOf(false)));
        this.setDefaultBounds();
    }
    
    public void setDefaultBounds() {
        // A full-width box 0.5625 (9/16) of a block high.
        this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.5625f, 1.0f);
    }
    
    @Override
    public void setBlockBoundsBasedOnState(final WorldAccess worldAccess, final BlockPos blockPos) {
        // The bounds never vary with state or neighbours.
        this.setDefaultBounds();
    }
    
    @Override
    public Table getStateForPlacement(final int n) {
        // Metadata n is decoded as the inverse of getMetaFromState: 13^5 = 8 marks HEAD, and bit 4
        // holds POWERED.
        final Direction fromIndex = Direction.fromHorizontalIndex(n);
        // Example: n=13 has 13&8 = 8, so HEAD, and 13&4 = 4, so POWERED is true. For a FOOT, bit 4
        // is ignored and POWERED stays at its default of false.
        if ((n & (13 ^ 5)) > 0) {
            return this.getDefaultState().put(BlockDoor.HALF, DoorHalf.HEAD).put(BlockDoor.FACING, fromIndex).put(BlockDoor.POWERED, Boolean.valueOf((n & 4) > 0));
        }
        return this.getDefaultState().put(BlockDoor.HALF, DoorHalf.FOOT).put(BlockDoor.FACING, fromIndex);
    }
    
    /**
     * True only when the block below has a solid top and neither this position nor the one above
     * has a material whose isOptional() is true.
     */
    protected static boolean hasRoomForPlayer(final World flags, final BlockPos blockPos) {
        if (!World.hasSolidTop(flags, blockPos.stepDown())) {
            return false;
        }
        if (flags.getBlockState(blockPos).getBlock().getMaterial().isOptional()) {
            return false;
        }
        if (flags.getBlockState(blockPos.stepY()).getBlock().getMaterial().isOptional()) {
            return false;
        }
        return true;
    }
    
    @Override
    public void neighborChanged(final World flags, final BlockPos blockPos, final Table table, final Block block2) {
        // The FOOT's HEAD lies in the FACING direction, and the HEAD's FOOT lies in the opposite
        // one.
        final Direction direction = (Direction)table.getValue(BlockDoor.FACING);
        if (table.getValue(BlockDoor.HALF) == DoorHalf.HEAD) {
            if (flags.getBlockState(blockPos.offsetByDirection(direction.getOpposite())).getBlock() != this) {
                // A HEAD without its FOOT is removed silently; no item is dropped here.
                flags.removeBlock(blockPos);
            }
            return;
        }
        if (flags.getBlockState(blockPos.offsetByDirection(direction)).getBlock() == this) {
            return;
        }
        flags.removeBlock(blockPos);
        if (flags.isRemote) {
            return;
        }
        // Only the FOOT drops an item, and only when not remote, so a broken pair yields one drop.
        this.dropBlockAsItem(flags, blockPos, table, 0);
    }
    
    @Override
    public int getRenderType() {
        return 1;
    }
    
    @Override
    public EnumBlockRenderType getPushReaction() {
        return EnumBlockRenderType.BLOCK;
    }
    
    @Override
    public Table getActualState(Table table, final WorldAccess worldAccess, final BlockPos blockPos) {
        // Only the HEAD stores POWERED in metadata, so the FOOT copies it from the HEAD when that
        // neighbour is still this block.
        if (table.getValue(BlockDoor.HALF) == DoorHalf.FOOT) {
            final Table neighbor = worldAccess.getBlockState(blockPos.offsetByDirection((Direction)table.getValue(BlockDoor.FACING)));
            if (neighbor.getBlock() == this) {
                table = table.put(BlockDoor.POWERED, neighbor.getValue(BlockDoor.POWERED));
            }
        }
        return table;
    }
    
    @Override
    public boolean isOpaqueCube() {
        return false;
    }
    
    @Override
    public boolean isFullCube() {
        return false;
    }
    
    /**
     * Scans two 3x3 squares at the same height: first around blockPos, then shifted by the FACING
     * offsets times one. It returns the n-th position (counting from 0) that hasRoomForPlayer, or
     * null once both squares are used up.
     */
    public static BlockPos findGroundPosition(final World flags, final BlockPos blockPos, int n) {
        // Reads FACING from the block at blockPos, so that block must carry the FACING property.
        final Direction direction = (Direction)flags.getBlockState(blockPos).getValue(BlockDoor.FACING);
        final int x = blockPos.getX();
        final int y = blockPos.getY();
        final int z = blockPos.getZ();
        int i = 0;
        while (i <= 1) {
            // minX and minZ are the corners of a square three wide; maxX = minX + 2 includes the
            // far edge. For i = 0 the square is centred on x,z.
            final int minX = x - direction.getXOffset() * i - 1;
            final int minZ = z - direction.getZOffset() * i - 1;
            final int maxX = minX + 2;
            final int maxZ = minZ + 2;
            int currentX = minX;
            while (currentX <= maxX) {
                int currentZ = minZ;
                while (currentZ <= maxZ) {
                    final BlockPos blockPos2 = new BlockPos(currentX, y, currentZ);
                    if (hasRoomForPlayer(flags, blockPos2)) {
                        // n counts how many suitable positions are skipped
                        if (n <= 0) {
                            return blockPos2;
                        }
                        n--;
                    }
                    ++currentZ;
                }
                ++currentX;
            }
            ++i;
        }
        return null;
    }
    
    /**
     * Returns the first sleeping player whose spawnPos equals blockPos, or null. onBlockActivated
     * uses it to tell a real occupant from a stale POWERED flag.
     */
    private Player findTileAt(final World flags, final BlockPos blockPos) {
        final Iterator iterator = flags.players.iterator();
        while (iterator.hasNext()) {
            final Player player = (Player)iterator.next();
            if (player.isSleeping() && player.spawnPos.equals(blockPos)) {
                return player;
            }
        }
        return null;
    }
    
    @Override
    public void onPlayerCollide(final World flags, final BlockPos blockPos, final Table table, final Player player) {
        // A creative-mode player touching the HEAD also removes the FOOT behind it, if that block
        // is still this block.
        if (player.abilities.creative && table.getValue(BlockDoor.HALF) == DoorHalf.HEAD) {
            final BlockPos offsetByDirection = blockPos.offsetByDirection(((Direction)table.getValue(BlockDoor.FACING)).getOpposite());
            if (flags.getBlockState(offsetByDirection).getBlock() == this) {
                flags.removeBlock(offsetByDirection);
            }
        }
    }
    
    @Override
    public void onFall(final World flags, final BlockPos blockPos, final Table table, final float n, final int n2) {
        // Only the FOOT passes the fall on, and it forces the final int argument to 0.
        if (table.getValue(BlockDoor.HALF) == DoorHalf.FOOT) {
            super.onFall(flags, blockPos, table, n, 0);
        }
    }
    
    @Override
    public Item getItemDrop(final Table table, final Random random, final int n) {
        Item item = null;
        // The HEAD returns null and the FOOT returns the bed item, so a pair gives one item.
        if (table.getValue(BlockDoor.HALF) != DoorHalf.HEAD) {
            item = Items.bed;
        }
        return item;
    }
    
    @Override
    public boolean onBlockActivated(final World flags, BlockPos blockPos, Table table, final Player player, final Direction direction, final float n, final float n2, final float n3) {
        // Key for the three chat messages decrypted in this method.
        final long key = BlockDoor.baseKey ^ (0x24cd7b8213888a98L ^ 0x24cd4c585a36e150L);
        // The remote side only reports the click as handled; all state changes happen on the other
        // side.
        if (flags.isRemote) {
            return true;
        }
        // Activation works on the HEAD, so a FOOT click moves to the HEAD in the FACING direction.
        // If that block is no longer this block, it returns false.
        if (table.getValue(BlockDoor.HALF) != DoorHalf.HEAD) {
            blockPos = blockPos.offsetByDirection((Direction)table.getValue(BlockDoor.FACING));
            table = flags.getBlockState(blockPos);
            if (table.getBlock() != this) {
                return false;
            }
        }
        // The sleeping path runs only when the provider allows respawn and the biome is not
        // taigaMutated; otherwise the code falls through to the explosion.
        if (flags.provider.canRespawnHere() && flags.getBiome(blockPos) != Biome.taigaMutated) {
            // POWERED marks the bed as occupied. If no sleeping player has this position, the flag
            // is stale and is cleared before trying again.
            if ((Boolean)table.getValue(BlockDoor.POWERED)) {
                if (this.findTileAt(flags, blockPos) != null) {
                    player.sendMessage(new ChatMessage(occupiedMessage(-1042514097 ^ -1042530953, 0xb9d96fa4c9d185e6L ^ 0xd35f1279db4820f7L ^ key), new Object[0]));
                    return true;
                }
                table = table.put(BlockDoor.POWERED, Boolean.valueOf(false));
                flags.setBlockState(blockPos, table, 4);
            }
            final Player.SleepResult result = player.tryStartSleeping(blockPos);
            if (result == Player.SleepResult.SUCCESS) {
                // POWERED is set again only when sleeping succeeds, so a DENIED or BLOCKED result
                // leaves it false.
                flags.setBlockState(blockPos, table.put(BlockDoor.POWERED, Boolean.valueOf(true)), 4);
                return true;
            }
            if (result == Player.SleepResult.DENIED) {
                player.sendMessage(new ChatMessage(deniedMessage(-326346252 ^ -326337792, 0x5638f4134704016aL ^ 0x1257ebf246ea44b1L ^ key), new Object[0]));
            }
            else if (result == Player.SleepResult.BLOCKED) {
                player.sendMessage(new ChatMessage(blockedMessage(1323281079 ^ 1323282031, 0x36d8988b828834fbL ^ 0x502b8ca4632ed70dL ^ key), new Object[0]));
            }
            return true;
        }
        // Both halves are removed before the explosion, and the FOOT is found opposite FACING from
        // the HEAD.
        flags.removeBlock(blockPos);
        final BlockPos offsetByDirection = blockPos.offsetByDirection(((Direction)table.getValue(BlockDoor.FACING)).getOpposite());
        if (flags.getBlockState(offsetByDirection).getBlock() == this) {
            flags.removeBlock(offsetByDirection);
        }
        // The explosion has strength 5.0 and is centred in the block by the +0.5 offsets.
        flags.createExplosion((Entity2)null, blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5, 5.0f, true, true);
        return true;
    }
    
    @Override
    public StateCombinations createBlockState() {
        // The block's state space is every combination of FACING, HALF and POWERED.
        return new StateCombinations(this, new Property3[] { BlockDoor.FACING, BlockDoor.HALF, BlockDoor.POWERED });
    }
    
    @Override
    public int getMetaFromState(final Table table) {
        // Packs the state as the facing bits OR 8 for HEAD, OR 4 if that HEAD is powered. Example:
        // facing bits 2 on a powered HEAD give 2|8|4 = 14.
        int n = 0;
        int metaBits = n | ((Direction)table.getValue(BlockDoor.FACING)).getMetaBits();
        if (table.getValue(BlockDoor.HALF) == DoorHalf.HEAD) {
            metaBits |= (0x8E ^ 0x86);
            if (((Boolean)table.getValue(BlockDoor.POWERED)).booleanValue()) {
                metaBits |= (0xD2 ^ 0xD6);
            }
        }
        return metaBits;
    }
    
    @Override
    public Item pickBlock(final World flags, final BlockPos blockPos) {
        return Items.bed;
    }
    
    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars. Each char takes at least one
     * byte, so an array of bytes.length always has room.
     */
    private static String decodeUtf8(final byte[] bytes) {
        int count = 0;
        final int length;
        final char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            final int value;
            // Values below 192, including stray continuation bytes, are copied as single chars.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char)value;
            }
            else if (value < 224) {
                // Two-byte form: for C3 A9, (0xC3 & 31) << 6 = 0xC0, and OR-ing in (0xA9 & 63) =
                // 0x29 gives 0xE9.
                final char high = (char)((char)(value & 31) << 6);
                index++;
                chars[count++] = (char)(high | (char)(bytes[index] & 63));
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 15) << 12);
                index++;
                final char middle = (char)(high | (char)(bytes[index] & 63) << 6);
                index++;
                chars[count++] = (char)(middle | (char)(bytes[index] & 63));
            }
            index++;
        }
        return new String(chars, 0, count);
    }
    
    /**
     * Maps n and key to a slot, decrypts that slot's ciphertext once with the caller's key, and
     * caches the result. Later calls for the same slot return the cached plaintext without using
     * the key.
     */
    private static String decryptString(final int n, final long key) {
        try {
            // The slot index is n XOR the masked low bits of key XOR a constant, so a caller must
            // pass the exact pair its call site was built with.
            final int index = n ^ (int)(key & (0x7c2f1e848f531987L ^ 0x7c2f1e848f536678L)) ^ (614391231 ^ 614395255);
            if (BlockDoor.decryptedStrings[index] == null) {
                Object[] entry;
                try {
                    // Cipher instances are stateful, so each thread id gets its own Cipher,
                    // factory and zero IV.
                    final Long threadId = Thread.currentThread().getId();
                    entry = BlockDoor.cache.get(threadId);
                    if (entry == null) {
                        entry = new Object[3];
                        entry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        entry[1] = SecretKeyFactory.getInstance("DES");
                        entry[2] = new IvParameterSpec(new byte[8]);
                        BlockDoor.cache.put(threadId, entry);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    // The same big-endian byte split as in the static block.
                    keyBytes[keyIndex] = (byte)(key << keyIndex * 8 >>> 56);
                    keyIndex++;
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey generateSecret = ((SecretKeyFactory)entry[1]).generateSecret(desKeySpec);
                ((Cipher)entry[0]).init(2, generateSecret, (IvParameterSpec)entry[2]);
                final byte[] bytes = BlockDoor.encryptedStrings[index].getBytes("ISO-8859-1");
                BlockDoor.decryptedStrings[index] = decodeUtf8(((Cipher)entry[0]).doFinal(bytes));
            }
            return BlockDoor.decryptedStrings[index];
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * First target of each string call site: array holds the boxed (int, long) call arguments. It
     * decrypts once, then rebinds the site to a constant handle.
     */
    private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String value = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // later calls return the decrypted string directly
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }
    
    /**
     * Builds a MutableCallSite of the given type whose target is the resolver, with lookup, site
     * and name bound in front. asCollector packs the remaining call arguments into an Object
     * array.
     */
    private static CallSite bootstrapString(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = setTargetHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = s;
            // explicitCastArguments adapts the resolver's Object return and boxed parameters to
            // the site's exact type, which invokeExact in the accessors requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(type.toString()).toString(), ex);
        }
        return site;
    }
    
    /**
     * The unchecked cast to T is erased, so any throwable, checked or not, escapes unchanged. The
     * RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Slot 0: the first call builds the call site through the bootstrap handle and keeps it. A
     * LinkageError is kept too, so every later call rethrows that same error from get().
     */
    private static String halfPropertyName(final int index, final long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(getMethodHandle(), MethodHandles.lookup(), "", getStringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type; getStringSiteType supplies it and
            // CallSiteLinkage.site checks it.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            // Passes any failure from the call site up unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Slot 1 holds the bootstrap handle shared by all five string accessors. Reflective failures
     * are turned into LinkageErrors before they are kept.
     */
    private static MethodHandle getMethodHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BlockDoor.class, "", getMethodType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    private static MethodType getMethodType() {
        // Bootstrap shape: (Lookup, String, MethodType) returning CallSite, matching
        // bootstrapString.
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType getStringSiteType() {
        // Type of every string call site: an int index and a long key give a String.
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Same pattern as halfPropertyName, using slot 2, for the POWERED property name.
     */
    private static String poweredPropertyName(final int index, final long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(getMethodHandle(), MethodHandles.lookup(), "", getStringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Slot 3; its message is sent when a sleeping player already holds the bed.
     */
    private static String occupiedMessage(final int index, final long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(getMethodHandle(), MethodHandles.lookup(), "", getStringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Slot 4; its message is sent for a DENIED sleep result.
     */
    private static String deniedMessage(final int index, final long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(getMethodHandle(), MethodHandles.lookup(), "", getStringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Slot 5; its message is sent for a BLOCKED sleep result.
     */
    private static String blockedMessage(final int index, final long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(getMethodHandle(), MethodHandles.lookup(), "", getStringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Slot 6 holds the resolver handle with the signature from getResolverType, matching
     * resolveString, which bootstrapString binds as each site's first target.
     */
    private static MethodHandle setTargetHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(BlockDoor.class, "", getResolverType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType getResolverType() {
        // The trailing Object array receives the call site's own arguments through asCollector.
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Holds either a linked value or the LinkageError from linking it. cells has seven slots,
     * numbered 0 to 6 by the methods above.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet installs a holder only in an empty slot. If two threads race, both return
         * the first holder stored, so a slot is set once.
         */
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        
        /**
         * A kept error is thrown again on every access instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        
        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals arguments[2]. Errors pass through as they are; other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Requires a bootstrap with at least two parameters and Lookup first. Its result is passed
         * through an identity handle for the class in arguments[2], which casts it to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError and keeps its cause. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError with the same message
         * and the exception itself as its cause.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * The same erased-cast rethrow as sneakyThrow, used by the string accessors.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
