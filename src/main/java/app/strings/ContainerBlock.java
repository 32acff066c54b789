/*
 * A flower-pot block that holds at most one plant, kept as an item and a rank in a RankedState
 * tile entity found at the block's position. Using it with an allowed block item moves that plant
 * into an empty pot. getActualState turns the stored plant into a mode value for rendering.
 * Removing the block spawns the stored plant next to the pot item drop, and losing a solid block
 * below drops and removes the pot. The static initializer must resolve both property names before
 * the constructor can build the default state.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ContainerBlock extends PlantBlockBase {
    /**
     * Mode shown by the pot, one of the Rotation values, recomputed from the tile entity in
     * getActualState and not kept in block metadata.
     */
    public static final NamedEnums modeProperty;

    /**
     * Level value limited to 0 through 15, the only part of the state that getMetaFromState
     * stores.
     */
    public static final IntRangeSetting levelProperty;

    // Key for the encrypted property names decoded below
    private static final long key = Bootstrap3.create(0x145a0dd35ab7cbb5L, 0xe08a517abedaef27L, MethodHandles.lookup().lookupClass()).scale(0x7a7360d1f6e2L);

    static {
        try {
            // The XOR with the derived key gives the long whose eight bytes become the DES key.
            long l = key ^ 0x68bf0fe56d24L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Bytes are taken most significant first; for example l = 0x0102030405060708 gives
            // keyBytes {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
            }
            // CBC mode is used with an all-zero IV and PKCS5 padding, so each part is decrypted on
            // its own by doFinal.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] names = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            // The first part is 16 characters long; the character right after each part gives the
            // length of the next, and the index++ at the loop head steps past that length
            // character.
            int chunk = 16;
            int index = -1;
            while (true) {
                index++;
                String part = data.substring(index, index + chunk);
                // ISO-8859-1 maps each char to exactly one byte, so the characters come back as
                // the original ciphertext bytes.
                names[count++] = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((index += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(index);
            }
            // Names come out in data order, so names[0] names the mode property and names[1] names
            // the level property; swapping them would mislabel both.
            levelProperty = IntRangeSetting.of(names[1], 0, 15);
            modeProperty = NamedEnums.of(names[0], Rotation.class);
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged, so class initialization fails
            // with the original throwable.
            throw sneakyThrow(t);
        }
    }

    public ContainerBlock() {
      super(Material.DECORATION);

      // Starts with no plant shown and level 0.
      setDefaultState(blockState.getBaseState().put(modeProperty, Rotation.EMPTY).put(levelProperty, Integer.valueOf(0)));

      setItemBounds();
    }

    // Decodes modified UTF-8; a three-byte sequence cut off at the end is skipped
    private static String decodeUtf8(byte[] bytes) {
        // Bytes below 0xC0 are copied as single chars; a lead byte below 0xE0 joins five bits with
        // six bits of the next byte, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int b = 0xFF & bytes[i];
            if (b < 0xC0) {
                chars[count++] = (char) b;
            } else if (b < 0xE0) {
                char c = (char) ((char) (b & 0x1F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                char c = (char) ((char) (b & 0x0F) << 12);
                i++;
                c = (char) (c | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * The cast to T is erased at run time, so the throwable passes through as is, and the
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Picks the model mode from the plant held by the tile entity
    @Override
    public Table getActualState(Table state, WorldAccess world, BlockPos pos) {
        // Stays EMPTY when there is no RankedState tile, no block item, or a plant that none of
        // the checks below recognise.
        Rotation mode = Rotation.EMPTY;

        TileEntity tile = world.getEntity(pos);

        if (tile instanceof RankedState) {
            Item item = ((RankedState) tile).getState();
            if (item instanceof BlockItem) {
                int meta = ((RankedState) tile).getRank();
                Block block = Block.fromItem(item);

                if (block == Blocks.SAPLING) {
                    // A sapling whose meta matches none of the six cases keeps EMPTY.
                    switch (CropStage.byMeta(meta)) {
                        case OAK:
                            mode = Rotation.OAK_SAPLING;
                            break;
                        case SPRUCE:
                            mode = Rotation.SPRUCE_SAPLING;
                            break;
                        case BIRCH:
                            mode = Rotation.BIRCH_SAPLING;
                            break;
                        case JUNGLE:
                            mode = Rotation.JUNGLE_SAPLING;
                            break;
                        case ACACIA:
                            mode = Rotation.ACACIA_SAPLING;
                            break;
                        case DARK_OAK:
                            mode = Rotation.DARK_OAK_SAPLING;
                            break;
                    }
                }

                if (block == Blocks.TALL_GRASS) {
                    // Tall grass meta 2 shows a fern and meta 0 shows a dead bush; any other meta
                    // keeps EMPTY.
                    switch (meta) {
                        case 2:
                            mode = Rotation.FERN;
                            break;
                        case 0:
                            mode = Rotation.DEAD_BUSH;
                            break;
                    }
                }

                if (block == Blocks.YELLOW_FLOWER) {
                    mode = Rotation.DANDELION;
                }

                if (block == Blocks.RED_FLOWER) {
                    // Red flower metas are resolved through the RED group of Choice before mapping
                    // to a mode.
                    switch (Choice.byColorAndMeta(Choice.Mode.RED, meta)) {
                        case POPPY:
                            mode = Rotation.POPPY;
                            break;
                        case ALLIUM:
                            mode = Rotation.ALLIUM;
                            break;
                        case RED_TULIP:
                            mode = Rotation.RED_TULIP;
                            break;
                        case WHITE_TULIP:
                            mode = Rotation.WHITE_TULIP;
                            break;
                        case PINK_TULIP:
                            mode = Rotation.PINK_TULIP;
                            break;
                        case BLUE_ORCHID:
                            mode = Rotation.BLUE_ORCHID;
                            break;
                        case HOUSTONIA:
                            mode = Rotation.HOUSTONIA;
                            break;
                        case ORANGE_TULIP:
                            mode = Rotation.ORANGE_TULIP;
                            break;
                        case OXEYE_DAISY:
                            mode = Rotation.OXEYE_DAISY;
                            break;
                    }
                }

                if (block == Blocks.RED_MUSHROOM) {
                    mode = Rotation.MUSHROOM_RED;
                }

                if (block == Blocks.BROWN_MUSHROOM) {
                    mode = Rotation.MUSHROOM_BROWN;
                }

                if (block == Blocks.DEAD_BUSH) {
                    mode = Rotation.DEAD_BUSH;
                }

                if (block == Blocks.CACTUS) {
                    mode = Rotation.CACTUS;
                }
            }
        }

        return state.put(modeProperty, mode);
    }


    @Override
    public void setItemBounds() {
        // With size 0.375 the box spans 0.3125 to 0.6875 on x and z and 0 to 0.375 in height,
        // centred on the block.
        float size = 0.375F;
        float halfSize = size / 2.0F;
        setBounds(0.5F - halfSize, 0.0F, 0.5F - halfSize, 0.5F + halfSize, size, 0.5F + halfSize);
    }


    @Override
    public TileEntity createSlot(World world, int meta) {
        // Block metadata selects the initial plant; a meta with no case, such as 0, leaves plant
        // null and plantMeta 0.
        Block plant = null;
        int plantMeta = 0;
        switch (meta) {
            case 2:
                plant = Blocks.YELLOW_FLOWER;
                break;
            case 1:
                plant = Blocks.RED_FLOWER;
                plantMeta = Choice.POPPY.getMeta();
                break;
            case 3:
                plant = Blocks.SAPLING;
                plantMeta = CropStage.OAK.getMeta();
                break;
            case 4:
                plant = Blocks.SAPLING;
                plantMeta = CropStage.SPRUCE.getMeta();
                break;
            case 5:
                plant = Blocks.SAPLING;
                plantMeta = CropStage.BIRCH.getMeta();
                break;
            case 6:
                plant = Blocks.SAPLING;
                plantMeta = CropStage.JUNGLE.getMeta();
                break;
            case 7:
                plant = Blocks.RED_MUSHROOM;
                break;
            case 8:
                plant = Blocks.BROWN_MUSHROOM;
                break;
            case 11:
                plant = Blocks.TALL_GRASS;
                plantMeta = Palette.FERN.getMetadata();
                break;
            case 12:
                plant = Blocks.SAPLING;
                plantMeta = CropStage.ACACIA.getMeta();
                break;
            case 13:
                plant = Blocks.SAPLING;
                plantMeta = CropStage.DARK_OAK.getMeta();
                break;
            case 9:
                plant = Blocks.CACTUS;
                break;
            case 10:
                plant = Blocks.DEAD_BUSH;
        }
        return new RankedState(Item.fromBlock(plant), plantMeta);
    }


    /**
     * Any sapling meta is accepted, tall grass only with the fern meta, and the other listed
     * blocks with any meta.
     */
    private boolean isAllowed(Block block, int meta) {
        return (block == Blocks.YELLOW_FLOWER || block == Blocks.RED_FLOWER || block == Blocks.CACTUS || block == Blocks.BROWN_MUSHROOM || block == Blocks.RED_MUSHROOM ||
                block == Blocks.SAPLING || block == Blocks.DEAD_BUSH || (block == Blocks.TALL_GRASS && meta == Palette.FERN.getMetadata()));
    }


    @Override
    protected StateCombinations createStateContainer() {
       // Both properties must be registered here for the put calls on modeProperty and
       // levelProperty to be valid.
       return new StateCombinations(this, new Property3[] { modeProperty, levelProperty });
    }

      @Override
    public Item getPickItem(World world, BlockPos pos) {
        // Picking gives the held plant's item when there is one, and the empty pot item otherwise.
        RankedState tile = getTileEntity(world, pos);

        if (tile != null && tile.getState() != null) {
            return tile
                    .getState();
        }

        return Items.FLOWER_POT;
    }


    @Override
    public boolean canPlaceAt(World world, BlockPos pos) {
        // The pot needs a block with a solid top directly below it.
        return (super.canPlaceAt(world, pos)) && (World.hasSolidTop(world, pos.stepDown()));
    }

    @Override
    public void onNeighborChange(World world, BlockPos pos, Table state, Block neighbor) {
        // Runs the same support check as canPlaceAt, so a pot that loses its support drops its
        // items and disappears.
        if (!World.hasSolidTop(world, pos.stepDown())) {
            dropAsItem(world, pos, state, 0);
            world.removeBlock(pos);
        }
    }

    /**
     * Called by players destroying this Block
     */
    @Override
    public void onBreakByPlayer(World world, BlockPos pos, Table state, Player player) {
        super.onBreakByPlayer(world, pos, state, player);

        // In creative mode the tile is emptied, so a later onRemoved finds no item and spawns no
        // plant.
        if (player.abilities.creative) {
            RankedState tile = getTileEntity(world, pos);

            if (tile == null) {
                return;
            } else {
                tile.setStateAndRank(null, 0);
            }
        }


    }

    @Override
    public void onRemoved(World world, BlockPos pos, Table state) {
        RankedState tile = getTileEntity(world, pos);

        if (tile != null && tile
                .getState() != null) {
            // The plant is spawned with its rank as the damage value, before the super call, while
            // the tile can still be read.
            spawnAsEntity(world, pos, new ItemStack(
                    tile.getState(), 1, tile.getRank()));
        }

        super.onRemoved(world, pos, state);
    }

    /**
     * Render layer used for this block.
     */
    @Override
    public EnumBlockRenderType getRenderLayer() {
        return EnumBlockRenderType.CUTOUT;

    }

    /**
     * Render type of this block.
     */
    @Override
    public int getRenderType() {

        return 3;
    }

    @Override
    public boolean onUse(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
        // Only block items can be planted; the use fails with no tile, a pot that already holds
        // something, or a block that isAllowed rejects.
        ItemStack held = player.inventory.getCurrentItem();

        if (held != null && (held.getItem() instanceof BlockItem)) {
            RankedState tile = getTileEntity(world, pos);

            if (tile == null || tile
                    .getState() != null) {
                return false;
            }

            Block block = Block.fromItem(held.getItem());

            if (!isAllowed(block, held.getMetadata())) {
                return false;
            }

            // The held item and its metadata are stored, the tile is marked dirty, and a block
            // update is sent so the new plant is saved and drawn.
            tile.setStateAndRank(held.getItem(), held.getMetadata());
            tile.markDirty();
            world.notifyBlockUpdate(pos);

            if (player.abilities.creative) {
                return true;
            }

            // Outside creative one item is used; a stack of 1 drops to 0, so the current slot is
            // cleared.
            if (--held.count > 0) {
                return true;
            }

            player.inventory.setSlot(player.inventory.currentItem, null);


            return true;
        }

        return false;
    }

    private RankedState getTileEntity(World world, BlockPos pos) {
        TileEntity tile = world.getEntity(pos);

        // Returns null when the position holds no tile or a different tile type, so every caller
        // checks for null.
        return tile instanceof RankedState ? (RankedState) tile : null;
    }

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public boolean isFlowerPot() {
        return true;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    public int getColor(WorldAccess blockAccess, BlockPos pos, int side) {
        // A stored plant block supplies its own colour; otherwise 16777215 (0xFFFFFF, all colour
        // bits set) is returned.
        TileEntity tile = blockAccess.getEntity(pos);

        if (tile instanceof RankedState) {
            Item item = ((RankedState) tile).getState();
            if (item instanceof BlockItem){
                return Block.fromItem(
                        item).getColor(blockAccess, pos, side);
            }
        }

        return 16777215;
    }


    @Override
    public int getPickMeta(World world, BlockPos pos) {
        // Matches getPickItem: the plant's rank when a plant is stored, otherwise 0 for the plain
        // pot.
        RankedState tile = getTileEntity(world, pos);

        return tile != null && tile
                .getState() != null ? tile.getRank() : 0;
    }

    @Override
    public int getMetaFromState(Table state) {
        // Only the level is saved as metadata; the mode comes back through getActualState.
        return ((Integer) state.get(levelProperty)).intValue();
    }


    @Override
    public Item getDropItem(Table state, Random random, int fortune) {
        // The normal drop is always the empty pot; the plant is spawned on its own in onRemoved.
        return Items.FLOWER_POT;
    }

}
