/*
 * Builds and decorates a straight corridor piece made of 5-block cells that are 3 blocks wide,
 * running along the piece's orientation. The constructor draws the flags and sets cellCount from
 * the box length, and findPlacement sizes a box that avoids existing pieces. addChildren attaches
 * further pieces at the ends and sides through StringPool.attachRoom, generate places the blocks,
 * and readAdditional/writeAdditional persist the four instance fields in a CompoundTag. Tag keys
 * and one spawner id come from an encrypted table that the static initializer loads. Each
 * stringSiteN method links a MutableCallSite once; its first call decrypts through decryptString
 * and then rebinds to a constant.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RoomPiece
extends StructurePiece {
    /**
     * Drawn with a 1-in-3 chance by the constructor and persisted. When true, generate puts a
     * rail-state block, with 0.7 chance, over each full-block floor cell in the middle column.
     */
    private boolean hasExtraPlacement;
    /**
     * Becomes true once a spawner is placed. Because it is persisted, later generate calls on a
     * reloaded piece also skip the spawner step.
     */
    private boolean chestPlaced;
    /**
     * Nine entries filled by the static initializer and indexed by decryptString. Decrypted
     * results go to decodedStrings; this array is not changed.
     */
    private static final String[] encodedStrings;
    /**
     * Number of 5-block cells along the long axis; generate spans cellCount * 5 - 1 as the last
     * local z.
     */
    private int cellCount;
    /**
     * Can only be drawn true when hasExtraPlacement is false. It enables the cobweb fill in
     * generate and at most one spawner.
     */
    private boolean hasSide;
    /**
     * Base value for every seed in this class: each method XORs it with its own constant before
     * deriving a DES key or a call-site argument.
     */
    private static final long key;
    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread builds its cipher objects once and reuses them in decryptString.
     */
    private static final Map threadCipherCache;
    /**
     * Lazy cache parallel to encodedStrings; an entry stays null until decryptString first
     * decrypts that index.
     */
    private static final String[] decodedStrings;

    static {
        // Must run first, because the DES seed below and the seeds used by every instance method
        // are derived from key.
        key = Bootstrap3.create(0xA68B1D46E0E06D8CL, 0xB0DB61C3E5514E66L, MethodHandles.lookup().lookupClass()).deriveKey(0x787F2066955BL);
        try {
            threadCipherCache = new HashMap<Long, Object[]>(13);
            // The 64-bit seed becomes the DES key for the table; the same seed-to-key routine
            // appears in decryptString.
            long seed = key ^ 0x72452F32353DL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are the seed in big-endian order. For i = 1, shifting left by 8 and then
            // unsigned right by 56 isolates the second most significant byte.
            keyBytes[0] = (byte)(seed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
                ++i;
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKeyFactory.generateSecret(desKeySpec), ivParameterSpec);
            // The encrypted table is stored as two length-prefixed segments
            String[] strings = new String[9];
            // Collects decrypted entries; count is the next free slot in strings.
            int count = 0;
            String data = "";
            int length = "".length();
            int chunkLength = 32;
            // position points at the length character before each chunk. Starting at -1 and
            // pre-incrementing reads the first chunk from index 0 with the preset chunkLength.
            int position = -1;
            boolean secondSegment = false;
            while (true) {
                ++position;
                // Each chunk is decrypted from its ISO-8859-1 bytes, so each char maps to one
                // byte, then decoded by bytesToString4 and interned.
                String chunk = data.substring(position, position + chunkLength);
                strings[count++] = RoomPiece.bytesToString4(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Moves past the chunk onto the next length character. If it lies inside the
                // segment, its char value becomes the next chunkLength.
                position += chunkLength;
                if (position < length) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                // After the first segment ends, the loop reloads data, length and the initial
                // chunk length for the second segment. It stops once that one is also exhausted.
                if (secondSegment) {
                    break;
                }
                secondSegment = true;
                data = "";
                length = "".length();
                chunkLength = 16;
                position = -1;
            }
            // Only assigned after every chunk decrypts; any failure aborts class initialisation
            // through the catch below.
            encodedStrings = strings;
            decodedStrings = new String[9];
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, including checked crypto exceptions,
            // without declaring them.
            throw RoomPiece.rethrowUnchecked(throwable);
        }
    }

    /**
     * Builds a MutableCallSite of the requested type, here (int, long)String. Its initial target
     * gathers the site's arguments into an Object[] and calls the resolver with lookup, the site
     * itself and the name bound in front.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector packs the site's parameters, two for siteType, into the resolver's
            // trailing Object[] parameter.
            MethodHandle methodHandle = RoomPiece.resolverHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[3];
            objectArray[0] = lookup;
            objectArray[1] = mutableCallSite;
            objectArray[2] = string;
            MethodHandle boundHandle = MethodHandles.insertArguments(methodHandle, 0, objectArray);
            // explicitCastArguments adapts the resolver's Object return to the site's String
            // return so the target type matches exactly.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(boundHandle, methodType));
        }
        catch (Exception exception) {
            // Any failure while building the handles is wrapped with the site name and type
            // appended to the message.
            throw new RuntimeException(new StringBuilder().insert(0, "").append("").append(string).append("").append(methodType.toString()).toString(), exception);
        }
        return mutableCallSite;
    }

    /**
     * Runs on the first call through a site. It decrypts with objectArray[0] as the id and
     * objectArray[1] as the seed, then replaces the target with a constant that ignores both
     * arguments. Later calls return the cached string with no decryption. The value is also
     * returned directly for this first call.
     */
    private static Object bootstrapStringConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String value = RoomPiece.decryptString((Integer)objectArray[0], (Long)objectArray[1]);
        MethodHandle methodHandle = MethodHandles.constant((Class<?>)String.class, value);
        Class<?>[] parameterTypes = new Class<?>[]{Integer.TYPE, Long.TYPE};
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, parameterTypes);
        mutableCallSite.setTarget(methodHandle);
        return value;
    }

    public RoomPiece() {
    }

    @Override
    public void addChildren(StructurePiece start, List list, Random random) {
        // The gen depth is passed unchanged to pieces attached at the ends and plus one to side
        // branches.
        int componentType = this.getGenDepth();
        // Picks the end attachment: 0 or 1 (half the time) continues straight, 2 turns to one
        // side, 3 to the other. Each branch also offsets y by -1, 0 or +1 through
        // random.nextInt(3).
        int choice = random.nextInt(4);
        if (this.orientation != null) {
            switch (BqOrdinalMap.$SwitchMap$app$strings$Direction[this.orientation.ordinal()]) {
                // In this branch the straight continuation starts at minZ - 1; the turns start one
                // block outside minX or maxX at minZ.
                case 1: {
                    if (choice <= 1) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.minX, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.minZ - 1, this.orientation, componentType);
                    } else if (choice == 2) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.minX - 1, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.minZ, Direction.WEST, componentType);
                    } else {
                        StringPool.attachRoom(start, list, random, this.boundingBox.maxX + 1, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.minZ, Direction.EAST, componentType);
                    }
                    break;
                }
                // Straight continuation starts beyond maxZ; the turns attach at maxZ - 3, i.e.
                // alongside the last three blocks of the corridor.
                case 2: {
                    if (choice <= 1) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.minX, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.maxZ + 1, this.orientation, componentType);
                    } else if (choice == 2) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.minX - 1, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.maxZ - 3, Direction.WEST, componentType);
                    } else {
                        StringPool.attachRoom(start, list, random, this.boundingBox.maxX + 1, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.maxZ - 3, Direction.EAST, componentType);
                    }
                    break;
                }
                // Straight continuation starts at minX - 1; the turns go north or south from the
                // minX corner.
                case 3: {
                    if (choice <= 1) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.minX - 1, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.minZ, this.orientation, componentType);
                    } else if (choice == 2) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.minX, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.minZ - 1, Direction.NORTH, componentType);
                    } else {
                        StringPool.attachRoom(start, list, random, this.boundingBox.minX, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.maxZ + 1, Direction.SOUTH, componentType);
                    }
                    break;
                }
                // Straight continuation starts at maxX + 1; the turns attach at maxX - 3, next to
                // the far end.
                case 4: {
                    if (choice <= 1) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.maxX + 1, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.minZ, this.orientation, componentType);
                    } else if (choice == 2) {
                        StringPool.attachRoom(start, list, random, this.boundingBox.maxX - 3, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.minZ - 1, Direction.NORTH, componentType);
                    } else {
                        StringPool.attachRoom(start, list, random, this.boundingBox.maxX - 3, this.boundingBox.minY - 1 + random.nextInt(3), this.boundingBox.maxZ + 1, Direction.SOUTH, componentType);
                    }
                    break;
                }
            }
        }
        // At depth 8 or more no side branches are added. The end attachment above has already been
        // tried at the current depth.
        if (componentType >= 8) {
            return;
        }
        if (this.orientation == Direction.NORTH || this.orientation == Direction.SOUTH) {
            // Side openings every 5 blocks, starting 3 in and needing 3 blocks of room. For minZ 0
            // and maxZ 14, z takes 3 and 8; 13 is rejected since 16 > 14. Each opening has a 1/5
            // chance left, 1/5 right and 3/5 none.
            for (int z = this.boundingBox.minZ + 3; z + 3 <= this.boundingBox.maxZ; z += 5) {
                int side = random.nextInt(5);
                if (side == 0) {
                    StringPool.attachRoom(start, list, random, this.boundingBox.minX - 1, this.boundingBox.minY, z, Direction.WEST, componentType + 1);
                } else if (side == 1) {
                    StringPool.attachRoom(start, list, random, this.boundingBox.maxX + 1, this.boundingBox.minY, z, Direction.EAST, componentType + 1);
                }
            }
        } else {
            for (int x = this.boundingBox.minX + 3; x + 3 <= this.boundingBox.maxX; x += 5) {
                int side = random.nextInt(5);
                if (side == 0) {
                    StringPool.attachRoom(start, list, random, x, this.boundingBox.minY, this.boundingBox.minZ - 1, Direction.NORTH, componentType + 1);
                } else if (side == 1) {
                    StringPool.attachRoom(start, list, random, x, this.boundingBox.minY, this.boundingBox.maxZ + 1, Direction.SOUTH, componentType + 1);
                }
            }
        }
    }

    /**
     * Returns a box for a new corridor starting at (x, y, z) and three blocks high, or null. It
     * draws 2 to 4 cells and tries each length from that count down to 1 cell, taking the first
     * box that meets no piece in list. For count 3 in the first direction case, minZ becomes z -
     * 14, giving 15 blocks along z and x to x + 2.
     */
    public static Box findPlacement(List list, Random random, int x, int y, int z, Direction direction) {
        Box box = new Box(x, y, z, x, y + 2, z);
        int count = random.nextInt(3) + 2;
        // The same box is reused on each try; every case rewrites the fields it sets, so a shorter
        // try overwrites the longer one.
        while (count > 0) {
            int length = count * 5;
            switch (BqOrdinalMap.$SwitchMap$app$strings$Direction[direction.ordinal()]) {
                case 1: {
                    box.maxX = x + 2;
                    box.minZ = z - (length - 1);
                    break;
                }
                case 2: {
                    box.maxX = x + 2;
                    box.maxZ = z + (length - 1);
                    break;
                }
                case 3: {
                    box.minX = x - (length - 1);
                    box.maxZ = z + 2;
                    break;
                }
                case 4: {
                    box.maxX = x + (length - 1);
                    box.maxZ = z + 2;
                }
            }
            if (StructurePiece.findIntersecting(list, box) == null) break;
            --count;
        }
        // count only reaches 0 after the one-cell box also intersected.
        return count > 0 ? box : null;
    }

    @Override
    protected void readAdditional(CompoundTag compoundTag) {
        // Per-method seed; XORed with each constant, it forms the long argument that the matching
        // call site decrypts with.
        long seed = key ^ 0x64DD3C0CF3D5L;
        // Each field is read under its own key from a separate call site, in the same order
        // writeAdditional stores them.
        this.hasExtraPlacement = compoundTag.getBoolean(RoomPiece.stringSite0(31740, 0x6573F03FD2D72B24L ^ seed));
        this.hasSide = compoundTag.getBoolean(RoomPiece.stringSite1(8165, 0x36327D4155024F3BL ^ seed));
        this.chestPlaced = compoundTag.getBoolean(RoomPiece.stringSite2(27105, 0x125DE3FC7F99393AL ^ seed));
        this.cellCount = compoundTag.getInt(RoomPiece.stringSite3(2268, 0x705E0A6EEA00D803L ^ seed));
    }

    @Override
    protected void writeAdditional(CompoundTag compoundTag) {
        // A different constant from readAdditional; the call sites here use their own ids and
        // seeds.
        long seed = key ^ 0x6AEF2BDCB99AL;
        compoundTag.setBoolean(RoomPiece.stringSite5(23740, 0x6C952408270DC62EL ^ seed), this.hasExtraPlacement);
        compoundTag.setBoolean(RoomPiece.stringSite6(14714, 0x3126722863D8A3ECL ^ seed), this.hasSide);
        compoundTag.setBoolean(RoomPiece.stringSite7(17096, 0x1AAF48343BBD5F83L ^ seed), this.chestPlaced);
        compoundTag.setInt(RoomPiece.stringSite8(480, 0x1343E8378DF59B7DL ^ seed), this.cellCount);
    }

    @Override
    protected boolean placeLootChest(World world, Box box, Random random, int x, int y, int z, List list, int count) {
        // Converts the piece-local (x, y, z) to world coordinates using the piece's orientation
        // offsets.
        BlockPos blockPos = new BlockPos(this.getOffsetX(x, z), this.getOffsetY(y), this.getOffsetZ(x, z));
        // Outside the clipping box, or when the block there is not of Material.lenientDefault,
        // nothing is placed and false is returned.
        if (!box.containsPoint(blockPos)) {
            return false;
        }
        if (world.getBlockState(blockPos).getBlock().getMaterial() != Material.lenientDefault) {
            return false;
        }
        // Rail metadata 0 or 1 with even odds, then rotated to the piece's orientation by
        // getMetadataWithOffset.
        int meta = 0;
        if (random.nextBoolean()) {
            meta = 1;
        }
        world.setBlockState(blockPos, Blocks.RAIL.getStateFromMeta(this.getMetadataWithOffset(Blocks.RAIL, meta)), 2);
        // The entity is centred on the block by adding 0.5 on each axis, filled with count entries
        // from list, then added to the world.
        PassiveCreature cart = new PassiveCreature(world, blockPos.getX() + 0.5f, blockPos.getY() + 0.5f, blockPos.getZ() + 0.5f);
        SpawnGroupEntry.spawnIntoChest(random, list, cart, count);
        world.spawnEntity(cart);
        return true;
    }

    @Override
    public boolean generate(World world, Random random, Box box) {
        // Seed for the spawner id call site below.
        long seed = key ^ 0x1493D17C152CL;
        // When isInsideBounds reports true, nothing is placed and generate returns false.
        if (this.isInsideBounds(world, box)) {
            return false;
        }
        int x0 = 0;
        int y0 = 1;
        int z0 = 0;
        int y1 = 1;
        // Last local z of the corridor; 3 cells give 14, so local z runs 0..14.
        int length = this.cellCount * 5 - 1;
        // Fills the lower two layers of the 3-wide corridor, then the top layer with 0.8 chance
        // per block.
        this.fillWithBlocks(world, box, 0, 0, 0, 2, 1, length, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
        this.randomlyFillBox(world, box, random, 0.8f, 0, 2, 0, 2, 2, length, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
        if (this.hasSide) {
            // With hasSide, 60% of the lower two layers become cobwebs.
            this.randomlyFillBox(world, box, random, 0.6f, 0, 0, 0, 2, 1, length, Blocks.COBWEB.getDefaultState(), Blocks.Config.getDefaultState(), false);
        }
        for (int cell = 0; cell < this.cellCount; ++cell) {
            // Cell supports sit at local z 2, 7, 12 and so on, the middle of each 5-block cell.
            int z = 2 + cell * 5;
            this.fillWithBlocks(world, box, 0, 0, z, 0, 1, z, Blocks.FENCE.getDefaultState(), Blocks.Config.getDefaultState(), false);
            this.fillWithBlocks(world, box, 2, 0, z, 2, 1, z, Blocks.FENCE.getDefaultState(), Blocks.Config.getDefaultState(), false);
            // One time in four the top beam is just the two post caps; otherwise it spans all
            // three blocks.
            if (random.nextInt(4) == 0) {
                this.fillWithBlocks(world, box, 0, 2, z, 0, 2, z, Blocks.PLANKS.getDefaultState(), Blocks.Config.getDefaultState(), false);
                this.fillWithBlocks(world, box, 2, 2, z, 2, 2, z, Blocks.PLANKS.getDefaultState(), Blocks.Config.getDefaultState(), false);
            } else {
                this.fillWithBlocks(world, box, 0, 2, z, 2, 2, z, Blocks.PLANKS.getDefaultState(), Blocks.Config.getDefaultState(), false);
            }
            // Cobwebs at the top corners: 10% one block from the supports, 5% two blocks away.
            this.randomlyPlaceBlock(world, box, random, 0.1f, 0, 2, z - 1, Blocks.COBWEB.getDefaultState());
            this.randomlyPlaceBlock(world, box, random, 0.1f, 2, 2, z - 1, Blocks.COBWEB.getDefaultState());
            this.randomlyPlaceBlock(world, box, random, 0.1f, 0, 2, z + 1, Blocks.COBWEB.getDefaultState());
            this.randomlyPlaceBlock(world, box, random, 0.1f, 2, 2, z + 1, Blocks.COBWEB.getDefaultState());
            this.randomlyPlaceBlock(world, box, random, 0.05f, 0, 2, z - 2, Blocks.COBWEB.getDefaultState());
            this.randomlyPlaceBlock(world, box, random, 0.05f, 2, 2, z - 2, Blocks.COBWEB.getDefaultState());
            this.randomlyPlaceBlock(world, box, random, 0.05f, 0, 2, z + 2, Blocks.COBWEB.getDefaultState());
            this.randomlyPlaceBlock(world, box, random, 0.05f, 2, 2, z + 2, Blocks.COBWEB.getDefaultState());
            // 5% chance each for a Blocks.Settings block with the UP index, in the middle column
            // just before and after the supports.
            this.randomlyPlaceBlock(world, box, random, 0.05f, 1, 2, z - 1, Blocks.Settings.getStateFromMeta(Direction.UP.getIndex()));
            this.randomlyPlaceBlock(world, box, random, 0.05f, 1, 2, z + 1, Blocks.Settings.getStateFromMeta(Direction.UP.getIndex()));
            // Two independent 1/100 chances, one on each side of the support, for placeLootChest
            // with 3 to 6 entries from the pool plus one enchanted book entry.
            if (random.nextInt(100) == 0) {
                this.placeLootChest(world, box, random, 2, 0, z - 1, SpawnGroupEntry.appendAll(StringPool.getEntries(), new SpawnGroupEntry[]{Items.ENCHANTED_BOOK.getRandomEntry(random)}), 3 + random.nextInt(4));
            }
            if (random.nextInt(100) == 0) {
                this.placeLootChest(world, box, random, 0, 0, z + 1, SpawnGroupEntry.appendAll(StringPool.getEntries(), new SpawnGroupEntry[]{Items.ENCHANTED_BOOK.getRandomEntry(random)}), 3 + random.nextInt(4));
            }
            // The spawner step runs only for hasSide pieces and at most once per piece.
            if (!this.hasSide || this.chestPlaced) continue;
            int spawnerY = this.getOffsetY(0);
            // Spawner z is random within one block of the support, x is the middle column, at
            // floor level.
            int spawnerZ = z - 1 + random.nextInt(3);
            int offsetX = this.getOffsetX(1, spawnerZ);
            int offsetZ = this.getOffsetZ(1, spawnerZ);
            BlockPos blockPos = new BlockPos(offsetX, spawnerY, offsetZ);
            // Out of the clipping box, the attempt moves on to the next cell without setting
            // chestPlaced.
            if (!box.containsPoint(blockPos)) continue;
            // Set before placing the block, so even if the tile entity check below fails, no
            // second spawner is tried.
            this.chestPlaced = true;
            world.setBlockState(blockPos, Blocks.SPAWNER.getDefaultState(), 2);
            Object blockEntity = world.getTileEntity(blockPos);
            if (!(blockEntity instanceof SecureSettings)) continue;
            ((SecureSettings)blockEntity).getCallbacks().setId(RoomPiece.stringSite4(15161, 0x6991A439D8EA0D1AL ^ seed));
        }
        // Fills every Material.lenientDefault block under the whole corridor footprint with
        // planks.
        for (int x = 0; x <= 2; ++x) {
            for (int z = 0; z <= length; ++z) {
                if (this.getBlockStateAt(world, x, -1, z, box).getBlock().getMaterial() == Material.lenientDefault) {
                    this.placeBlock(world, Blocks.PLANKS.getDefaultState(), x, -1, z, box);
                }
            }
        }
        // Rail states go only over middle-column floor blocks that are not lenientDefault and are
        // full blocks, each with 0.7 chance.
        if (this.hasExtraPlacement) {
            for (int z = 0; z <= length; ++z) {
                BlockState blockState = this.getBlockStateAt(world, 1, -1, z, box);
                if (blockState.getBlock().getMaterial() == Material.lenientDefault || !blockState.getBlock().isFullBlock()) continue;
                this.randomlyPlaceBlock(world, box, random, 0.7f, 1, 0, z, Blocks.RAIL.getStateFromMeta(this.getMetadataWithOffset(Blocks.RAIL, 0)));
            }
        }
        return true;
    }

    /**
     * Resolves once and caches in cell 1 a static method of type bootstrapType. A lookup failure
     * is stored as a LinkageError and rethrown by every later get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = RoomPiece.bootstrapType();
                callSiteLinkage = CallSiteLinkage.keep(1, lookup.findStatic(RoomPiece.class, "", methodType), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * (int, long)String; matches the stringSite methods' invokeExact calls and is checked against
     * the linked site's target in CallSiteLinkage.site.
     */
    private static MethodType siteType() {
        Class<?>[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Matches bootstrapStringConstant's parameters, with the site arguments arriving in the
     * trailing Object[].
     */
    private static MethodType resolverType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Returns its argument unchanged.
     */
    private static PayloadException unwrap(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Sets the orientation and box, then draws hasExtraPlacement (1 in 3) and hasSide (1 in 23,
     * only when hasExtraPlacement is false).
     */
    public RoomPiece(int componentType, Random random, Box box, Direction direction) {
        super(componentType);
        this.orientation = direction;
        this.boundingBox = box;
        this.hasExtraPlacement = random.nextInt(3) == 0;
        this.hasSide = !this.hasExtraPlacement && random.nextInt(23) == 0;
        // Cells are counted along the axis the corridor runs. Integer division drops a remainder,
        // so a size of 15 gives 3 cells and 14 gives 2.
        if (this.orientation == Direction.NORTH || this.orientation == Direction.SOUTH) {
            this.cellCount = box.getSizeZ() / 5;
            return;
        }
        this.cellCount = box.getSizeX() / 5;
    }

    /**
     * Returns table entry index, decrypting it only the first time. The index comes from id, the
     * low 15 bits of seed and a fixed XOR, and must fall in 0..8. The DES key is built from seed
     * the same way as in the static initializer.
     */
    private static String decryptString(int id, long seed) {
        try {
            int index = id ^ (int)(seed & 0x7FFFL) ^ 0x7F02;
            if (decodedStrings[index] == null) {
                Object[] cached;
                try {
                    // Cipher objects are kept per thread id, so each thread initialises its own
                    // Cipher instead of reusing another thread's.
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[])threadCipherCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, cached);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(seed >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte)(seed << i * 8 >>> 56);
                    ++i;
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(desKeySpec);
                ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
                byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = RoomPiece.bytesToString4(((Cipher)cached[0]).doFinal(encrypted));
            }
            return decodedStrings[index];
        }
        catch (Throwable throwable) {
            throw RoomPiece.rethrowUnchecked(throwable);
        }
    }

    /**
     * Decodes a UTF-8-style byte sequence into chars. Values below 192 map to one char, 192..223
     * starts a two-byte form, and higher values start a three-byte form only when two more bytes
     * remain. For C3 A9: (0x03 << 6) | 0x29 gives 0xE9.
     */
    private static String bytesToString4(byte[] byteArray) {
        int count = 0;
        int length = byteArray.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int b;
            if ((b = (int)(byteArray[i] & 0xFF)) < 192) {
                chars[count++] = (char)b;
            } else if (b < 224) {
                char value = (char)((char)(b & 0x1F) << 6);
                value = (char)(value | (char)(byteArray[++i] & 0x3F));
                chars[count++] = value;
            } else if (i < length - 2) {
                char value = (char)((char)(b & 0xF) << 12);
                value = (char)(value | (char)(byteArray[++i] & 0x3F) << 6);
                value = (char)(value | (char)(byteArray[++i] & 0x3F));
                chars[count++] = value;
            }
            ++i;
        }
        // Only the first count chars are used, since multi-byte forms yield fewer chars than
        // bytes.
        return new String(chars, 0, count);
    }

    /**
     * Throws the throwable as-is through generic erasure, so checked exceptions leave without a
     * throws clause. It never returns; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Gets the tag key for hasExtraPlacement in readAdditional. The first call links a site in
     * cell 0 through bootstrapHandle and caches it; a LinkageError is cached too and rethrown on
     * each call. The call itself uses invokeExact, so the target type must be exactly (int,
     * long)String.
     */
    private static String stringSite0(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same linking pattern in cell 2; supplies the key for hasSide in readAdditional.
     */
    private static String stringSite1(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3; supplies the key for chestPlaced in readAdditional.
     */
    private static String stringSite2(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 4; supplies the key for cellCount in readAdditional.
     */
    private static String stringSite3(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 5; supplies the id that generate sets on the spawner's callbacks.
     */
    private static String stringSite4(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 7; key for hasExtraPlacement in writeAdditional. Cells 1 and 6 are taken by the two
     * bootstrap handles.
     */
    private static String stringSite5(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 8; key for hasSide in writeAdditional.
     */
    private static String stringSite6(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 9; key for chestPlaced in writeAdditional.
     */
    private static String stringSite7(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 10, the last of the 11 cells; key for cellCount in writeAdditional.
     */
    private static String stringSite8(int id, long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(RoomPiece.bootstrapHandle(), MethodHandles.lookup(), "", RoomPiece.siteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Caches in cell 6 a static method of type resolverType, used by bootstrapCallSite as each
     * site's first target. Failures are cached as LinkageErrors like in bootstrapHandle.
     */
    private static MethodHandle resolverHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = RoomPiece.resolverType();
                callSiteLinkage = CallSiteLinkage.keep(6, lookup.findStatic(RoomPiece.class, "", methodType), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, so a failure repeats on
     * every use instead of relinking.
     */
    private static final class CallSiteLinkage {
        final LinkageError error;
        /**
         * One slot per call site or bootstrap handle, indexed by the cell numbers used above.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(11);
        final Object value;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet keeps the first stored result when two threads link the same cell at once;
         * both then use whatever the cell holds.
         */
        static CallSiteLinkage keep(int cell, Object object, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(object, linkageError));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with (lookup, name, type). It requires a CallSite whose
         * target type equals objectArray[2]. A wrong type or non-CallSite result is wrapped in
         * BootstrapMethodError, while Errors pass through unwrapped.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (object instanceof CallSite) {
                    CallSite callSite = (CallSite)object;
                    if (!callSite.getTarget().type().equals(objectArray[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return object;
                }
                ClassCastException classCastException = new ClassCastException();
                throw classCastException;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters, the first a Lookup. Its result is cast
         * through an identity handle of the Class in objectArray[2], and failures are wrapped like
         * in site.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object object = methodHandle.invokeWithArguments(objectArray);
                return MethodHandles.identity((Class)objectArray[2]).invoke(object);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError, or returns the cause directly
         * when it already is one. IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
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
            // Keeps the underlying cause when there is one, otherwise the reflective exception
            // itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same erasure rethrow as rethrowUnchecked, used when a site invocation fails.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
