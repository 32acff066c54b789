/*
 * Keeps a per-item MapState in the world and repaints its colour grid from the terrain around the
 * player holding the item, with the text it needs (data-name prefixes, tooltip labels, a tag key)
 * pulled from a DES-decrypted table. getChunkData finds or creates the state, named by a decoded
 * prefix plus the item's meta, and addInfo, inventoryTick, update and getCollisionBox all go
 * through it. inventoryTick calls decorateChunk only for the currently held item. Each stringSite
 * method links its own call site once, and the first call through it runs decodeString, which
 * needs the static initializer to have filled encodedStrings8 and allocated the decodedStrings
 * cache.
 */
package app.strings;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multisets;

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

public class ChunkDecorator extends PlainBlockStub {
    /**
     * Lazily filled cache parallel to encodedStrings8; a null slot means that index has not been
     * decoded yet, and decodeString fills each slot at most once.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to an Object[] holding that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec, so decodeString reuses cipher objects instead of creating them on every
     * decode.
     */
    private static final Map cipherStatesByThread;
    public static boolean assertionsDisabled;
    /**
     * Base key computed once at class load from Bootstrap3 with this class as argument; every
     * method XORs it with its own constant to get a local key, which is then mixed into each
     * string request.
     */
    private static final long key112 = Bootstrap3.forClass(0xc738a925f39ecaefL ^ 0xab8a7ce5b37a0689L,
            0xcf135cde96e372f8L ^ 0xf57bb65ae5f7f5b1L, MethodHandles.lookup().lookupClass())
            .derive(0x940f38ad331303eaL ^ 0x940f120fc9f1d3d1L);
    /**
     * Ciphertext chunks kept as ISO-8859-1 strings, one per index, read by decodeString.
     */
    private static final String[] encodedStrings8;

    // Decrypts the encoded string table in length-prefixed chunks.
    static {
        try {
            // Created first, because decodeString reads this map and may run as soon as any string
            // is requested.
            cipherStatesByThread = new HashMap<>((int)((long)165077345 ^ 165077356));
            long key = key112 ^ (0x351f4898472f18adL ^ 0x351f7cf949046e4eL);
            Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int dataMode = (int)((long)-1023194585 ^ -1023194587);
            SecretKeyFactory desKeyFactory = SecretKeyFactory.getInstance("DES");
            // The eight DES key bytes are spread from the long: the first is its top bits via an
            // unsigned shift, and byte n is the top byte of key after shifting it left by n times
            // a fixed step.
            byte[] desKeyData = new byte[(int)((long)-337370840 ^ -337370848)];
            desKeyData[(int)((long)-1324798165 ^ -1324798165)] = (byte)(key >>> (int)((long)1265877666 ^ 1265877658));
            int n = (int)((long)-741346020 ^ -741346019);
            while (n < (int)((long)-826554021 ^ -826554029)) {
                desKeyData[n] = (byte)(key << n * (int)((long)-89357732 ^ -89357740) >>> (int)((long)-70047269 ^ -70047261));
                ++n;
            }
            // The cipher is initialized once with a fixed IV and reused for every chunk; doFinal
            // resets it between chunks, so no re-init is needed inside the loop.
            desCipher.init(dataMode, desKeyFactory.generateSecret(new DESKeySpec(desKeyData)),
                    new IvParameterSpec(new byte[(int)((long)2139411510 ^ 2139411518)]));
            String[] data = new String[(int)((long)799653260 ^ 799653252)];
            int dataIdx = (int)((long)1123204456 ^ 1123204456);
            String rawString = "";
            int rawLen = rawString.length();
            int chunkLen = (int)((long)-929458833 ^ -929458865);
            int chunkStart = (int)((long)355943146 ^ -355943147);
            boolean lastPart = false;
            // chunkStart sits one position before the next chunk on entry, so the pre-increment
            // skips the length character that precedes every chunk after the first.
            while (true) {
                ++chunkStart;
                String chunkData = rawString.substring(chunkStart, chunkStart + chunkLen);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the string's
                // characters come back as the raw ciphertext bytes.
                byte[] byteData = chunkData.getBytes("ISO-8859-1");
                byte[] decrypted = desCipher.doFinal(byteData);
                data[dataIdx++] = ChunkDecorator.decodeModifiedUtf(decrypted).intern();
                // After a chunk, the character at the new position holds the next chunk's length;
                // when the data runs out, one more segment is loaded and lastPart ends the loop
                // after it.
                if ((chunkStart += chunkLen) < rawLen) {
                    chunkLen = rawString.charAt(chunkStart);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                rawString = "";
                rawLen = rawString.length();
                chunkLen = (int)((long)-877374020 ^ -877374044);
                chunkStart = (int)((long)-992817693 ^ 992817692);
                lastPart = true;
            }
            // Published only after every chunk has decoded, so a failure part-way leaves the field
            // unassigned and the class unusable.
            encodedStrings8 = data;
            decodedStrings = new String[(int)((long)-1652479651 ^ -1652479659)];
        }
        catch (Throwable thrown) {
            // rethrow lets any checked exception leave the initializer as-is; per the JVM rules a
            // non-Error is then wrapped in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged; nothing is wrapped.
     */
    private static PayloadException wrapThrowable(PayloadException error) {
        return error;
    }

    /**
     * Runs on the first call through a string call site: objectArray carries that call's Integer
     * index and Long key, the string is decoded, and the site is relinked so later calls skip
     * decoding.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] objectArray) {
        String value = ChunkDecorator.decodeString(((Integer)objectArray[(int)((long)658795215 ^ 658795215)]).intValue(), ((Long)objectArray[(int)((long)-762267040 ^ -762267039)]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] types = new Class[(int)((long)-5581983 ^ -5581981)];
        types[(int)((long)-1516132159 ^ -1516132159)] = Integer.TYPE;
        types[(int)((long)-1758594411 ^ -1758594412)] = Long.TYPE;
        // dropArguments makes the constant handle accept and ignore the (int, long) arguments, so
        // its type matches the site type from stringSiteType and setTarget accepts it.
        MethodHandle target = MethodHandles.dropArguments(constant, (int)((long)1001710904 ^ 1001710904), types);
        mutableCallSite.setTarget(target);
        // The value is also returned so the call that triggered linking gets its string without a
        // second dispatch.
        return value;
    }

    protected ChunkDecorator() {
        // The flag passed is a fixed boolean computed from a constant comparison.
        this.setHasVariants((int)((long)-392081679 ^ -392081680) != 0);
    }

    /**
     * Returns the state registered under prefix plus the item's meta, or builds and registers a
     * new one; on the remote side it returns whatever loadData yields, possibly null, and never
     * creates.
     */
    public MapState getChunkData(ItemStack stack, World context) {
        long key = key112 ^ (0xca774f889db9e6L ^ 0xca683caa90bd8fL);
        String name = ChunkDecorator.stringSite0(
                (int) ((long) -1948335573 ^ -1948335506),
                0x97323c94f52dfd87L ^ 0x99e80c47af7e15c3L ^ key
        ) + stack.getMeta();
        MapState state = (MapState) context.loadData(MapState.class, name);
        if (state != null || context.isRemote)
            return state;
        // A fresh id is taken and written into the item's meta before the name is rebuilt, because
        // the name embeds the meta.
        int dataId = context.getUniqueDataId(ChunkDecorator.stringSite1(
                (int)((long)100485429 ^ 100487031),
                0x6e9a48d7bcb22a6eL ^ 0x18be85b8689ec42cL ^ key
        ));
        stack.setMeta(dataId);
        name = ChunkDecorator
                .stringSite2(
                        (int)((long)-596414015 ^ -596414076),
                        0x834b23a26222d75dL ^ 0x8d91137138713f19L ^ key
                )
                + stack.getMeta();
        state = new MapState(name);
        // New states start at a fixed scale, and the origin is snapped from the world spawn X and
        // Z at that scale.
        state.scale = (byte)((long)-1609825341 ^ -1609825344);
        state.setOriginFromWorld(
                context.getSpawnPoint().getX(),
                context.getSpawnPoint().getZ(),
                state.scale
        );
        state.dimension = (byte)context.provider.getDimension();
        state.refresh();
        // Registering under the same name lets the next loadData call find this state instead of
        // creating another.
        context.setData(name, state);
        return state;
    }

    @Override
    public void addInfo(ItemStack stack, Player player, List tooltips, boolean advanced) {
        long dk = key112 ^ (0x90840cca67ad1b8bL ^ 0x908442be2cce96c7L);
        MapState state = this.getChunkData(stack, player.world);
        if (advanced && state != null) {
            // The second operand is a constant shifted left by state.scale, so the shown number
            // doubles with each scale step.
            tooltips.add(
                ChunkDecorator.stringSite5(
                    (int)((long)2115883006 ^ 2115866336),
                    0x6bb721416f296827L ^ 0x5e375f8bfca0c81eL ^ dk
                )
                + ((int)((long)1396015528 ^ 1396015529) << state.scale)
            );

            // Shows the current scale followed by a fixed limit value.
            tooltips.add(
                ChunkDecorator.stringSite6(
                    (int)((long)434327498 ^ 434327798),
                    0x4586116e90618da1L ^ 0x3c65671c509473bcL ^ dk
                )
                + state.scale
                + ""
                + (int)((long)57771518 ^ 57771514)
                + ""
            );
        }
        else if (advanced)
            tooltips.add(
                ChunkDecorator.stringSite4(
                    (int)((long)-1093884734 ^ -1093888646),
                    0x494dbea088b8e159L ^ 0x45836ff2b38031c7L ^ dk
                )
            );
    }

    @Override
    public void inventoryTick(ItemStack item, World world, Entity2 entity, int index, boolean currentItem) {
        long dk = key112 ^ (0xd5824bef21ba47b9L ^ 0xd5827dad107c42b0L);
        if (world.isRemote) {
            return;
        }
        MapState sad = this.getChunkData(item, world);
        if (entity instanceof Player) {
            Player player = (Player)entity;
            // The tracker is updated for every player holder, but terrain is redrawn only while
            // the item is the current one.
            sad.updateTracker(player, item);
        }
        if (currentItem) {
            this.decorateChunk(world, entity, sad);
        }
    }

    @Override
    public void update(ItemStack item, World world, Player entity) {
        long dk = key112 ^ (0x7e386b278b87b135L ^ 0x7e386176f3536527L);
        if (!item.hasTag() || !item.getTag().getBoolean(
                ChunkDecorator.stringSite7(
                    (int)((long)1007356444 ^ 1007367077),
                    0xe19439e3d2391c8cL ^ 0x9b6ae174ec371d4bL ^ dk
                )
        )) {
            return;
        }
        // The old state is read through the shared Items.chunkDecorator instance and stays
        // registered under its old name; only the item's meta moves to the new id.
        MapState oldState = Items.chunkDecorator.getChunkData(item, world);
        item.setMeta(world.getUniqueDataId(
                ChunkDecorator.stringSite8(
                    (int)((long)1063313707 ^ 1063290555),
                    0xaea46f2859289d41L ^ 0xdc67a395969642acL ^ dk
                )
        ));
        MapState newState = new MapState(
                ChunkDecorator.stringSite9(
                    (int)((long)-2101099572 ^ -2101108196),
                    0x5bbcd255f657c76eL ^ 0xf89f436aaf09ec2L ^ dk
                )
                + item.getMeta()
        );
        // The new scale is the old one plus one, and if it passes a fixed limit it is replaced by
        // a fixed value.
        newState.scale = (byte)(oldState.scale + (int)((long)1117348376 ^ 1117348377));
        if (newState.scale > (int)((long)-1419050058 ^ -1419050062)) {
            newState.scale = (byte)((long)-1762330549 ^ -1762330545);
        }
        // The old origin coordinates are re-snapped at the new, coarser scale, and the dimension
        // is copied, so the new state covers the same place.
        newState.setOriginFromWorld(oldState.originX, oldState.originZ, newState.scale);
        newState.dimension = oldState.dimension;
        newState.refresh();
        world.setData(
            ChunkDecorator.stringSite10(
                (int)((long)1493917624 ^ 1493917693),
                0x75f97a4b0d44d365L ^ 0x7b235fba0dceeb5aL ^ dk
            )
            + item.getMeta(),
            newState
        );
    }

    @Override
    public Packet getCollisionBox(ItemStack stack, World world, Player player) {
        // Delegates packet building to the item's state; this needs a non-null state from
        // getChunkData.
        return this.getChunkData(stack, world).getUpdatePacket(stack, world, player);
    }

    /**
     * Decodes modified UTF-8 bytes: a lead byte below the first threshold is one char, one below
     * the second threshold combines with one following byte, and anything else combines with two
     * following bytes.
     */
    private static String decodeModifiedUtf(byte[] byteStr) {
        int stringLength = (int)((long)1661881581 ^ 1661881581);
        int length = byteStr.length;
        // One char per input byte is the maximum, so a char array of the byte length always fits;
        // stringLength counts the chars actually written.
        char[] charStr = new char[length];
        int i = (int)((long)673117457 ^ 673117457);
        while (i < length) {
            int char1 = byteStr[i] & (int) ((long) 1195198653 ^ 1195198530);
            if (char1 < (int)((long)-2071347935 ^ -2071347743)) {
                charStr[stringLength++] = (char)char1;
            } else if (char1 < (int)((long)1757453395 ^ 1757453491)) {
                char1 &= (int)((long)-1853294909 ^ -1853294884);
                // There is no bounds check here, so a two-byte lead as the last byte reads past
                // the end and throws ArrayIndexOutOfBoundsException.
                int char2 = byteStr[++i] & (int)((long)961106455 ^ 961106472);
                charStr[stringLength++] = (char)((char)char1 << (int)((long)1646117265 ^ 1646117271) | char2);
            } else if (i < length - (int)((long)-347555599 ^ -347555597)) {
                int char2 = byteStr[++i];
                int char3 = byteStr[++i];
                charStr[stringLength++] =
                        (char)(
                                (char) (char1 & (int) ((long) 1081248299 ^ 1081248292))
                                        << (int) ((long) 1719041688 ^ 1719041684)
                                        |
                                        (char) (char2 & (int) ((long) 1528170691 ^ 1528170748))
                                                << (int) ((long) 1033202735 ^ 1033202729)
                                                |
                                                (char) (char3 & (int) ((long) 1274373005 ^ 1274373042))
                        );
            }
            ++i;
        }
        // Only the first stringLength chars are used; the rest of charStr is unused capacity.
        String string = new String(charStr, (int)((long)1418335372 ^ 1418335372), stringLength);
        return string;
    }

    /**
     * Redraws part of state.colors from the terrain around a player, and only when the world's
     * dimension matches the state's.
     */
    public void decorateChunk(World context, Entity2 entity, MapState state) {
        long key = key112 ^ (0x119fe33a9d99bbceL ^ 0x119fa425c087b28dL);
        if (context.provider.getDimension() != state.dimension || !(entity instanceof Player)) {
            return;
        }
        // n is the width in blocks of one grid cell and grows as a power of two with state.scale;
        // radius, divided by n, covers fewer but coarser cells at larger scales.
        int n = (int)((long)1547004951 ^ 1547004950) << state.scale;
        int centerX = state.originX;
        int centerZ = state.originZ;
        // blockX and blockZ are the player's cell relative to the origin, shifted by a fixed
        // offset into grid index space.
        int blockX = MathUtil.floor(entity.posX - centerX) / n + (int)((long)-1622211832 ^ -1622211768);
        int blockZ = MathUtil.floor(entity.posZ - centerZ) / n + (int)((long)961675384 ^ 961675320);
        int radius = (int)((long)-1943878317 ^ -1943878189) / n;
        if (context.provider.hasNoSky()) {
            radius /= (int)((long)-819795979 ^ -819795977);
        }
        MapUpdateTracker tracker = state.getTracker((Player)entity);
        // Advancing the sequence before the loop makes each call pick a different set of columns
        // for the gate below.
        tracker.sequence += (int)((long)-1471296244 ^ -1471296243);
        int scanOffset = (int)((long)-114730210 ^ -114730210);
        // scanOffset starts at zero each call, so only columns whose low bits match the sequence
        // are scanned until a changed column forces the next one to be scanned too.
        for (int i = blockX - radius + (int)((long)-519752277 ^ -519752278); i < blockX + radius; ++i) {
            // Only the column due this tick, or the one after a changed column, is rescanned.
            if ((i & (int)((long)-934590916 ^ -934590925)) != (tracker.sequence & (int)((long)-1061109668 ^ -1061109677))
                    && scanOffset == 0) {
                continue;
            }
            scanOffset = (int)((long)-1232920358 ^ -1232920358);
            // sampleTotal carries the previous row's height within this column and resets to zero
            // per column, so the first row's slope is measured against zero.
            double sampleTotal = 0.0;
            for (int j = blockZ - radius - (int)((long)1986269444 ^ 1986269445); j < blockZ + radius; ++j) {
                // Cells outside the fixed grid bounds are skipped before any chunk is touched.
                if (i < 0
                        || j < (int)((long)-1990652501 ^ 1990652500)
                        || i >= (int)((long)-171610984 ^ -171611112)
                        || j >= (int)((long)1755830867 ^ 1755830995)) {
                    continue;
                }
                int dx = i - blockX;
                int dz = j - blockZ;
                int edge = dx * dx + dz * dz <= (radius - (int)((long)1044278395 ^ 1044278393)) * (radius - (int)((long)762050719 ^ 762050717))
                        ?
                        (int)((long)170865257 ^ 170865257)
                        :
                        (int)((long)-540448865 ^ -540448866);
                // mX and mZ are the world block coordinates of the cell's corner: the origin in
                // cell units, plus the cell index, minus the offset added to blockX, times n.
                int mX = (centerX / n + i - (int)((long)-404956099 ^ -404956035)) * n;
                int mZ = (centerZ / n + j - (int)((long)1581462768 ^ 1581462704)) * n;
                HashMultiset colors = HashMultiset.create();
                Chunk cc = context.getChunk(new BlockPos(mX, (int)((long)-1536302093 ^ -1536302093), mZ));
                // Cells in empty chunks are skipped entirely and keep their old colour, and
                // sampleTotal is not updated for them.
                if (cc.isEmpty())
                    continue;
                // Masking keeps only the block position inside its chunk, which is what getHeight
                // and getBlock expect.
                int xInChunk = mX & (int)((long)-1467961072 ^ -1467961057);
                int zInChunk = mZ & (int)((long)1268387887 ^ 1268387872);
                int yScanDepth = (int)((long)325247270 ^ 325247270);
                double maxHeight = 0.0;
                if (context.provider.hasNoSky()) {
                    // Position-derived pseudo-random choice between the two filler blocks.
                    int seed = mX + mZ * (int)((long)53794305 ^ 53960638);
                    seed = seed * seed * (int)((long)224503579 ^ 213696586) + seed * (int)((long)770372145 ^ 770372154);
                    if ((seed >> (int)((long)-1920219221 ^ -1920219201) & (int)((long)-1777073931 ^ -1777073932)) == 0) {
                        // The add with a count puts that many occurrences into the multiset, so
                        // the chosen block weighs as if it filled many samples.
                        colors.add(Blocks.patchBlock.categoryOf(Blocks.patchBlock.defaultState().with(ModalBlock.modeProperty, StateMode.patchVariant)), (int)((long)-1723100319 ^ -1723100309));
                    } else {
                        colors.add(Blocks.baseBlock.categoryOf(Blocks.baseBlock.defaultState().with(PlantBlock3.typeProperty, PlantBlock3.NameLookupA.baseVariant)), (int)((long)1718612020 ^ 1718612048));
                    }
                    // Skyless worlds use a fixed height, so their slope comes only from the dither
                    // term after the first row.
                    maxHeight = 100.0;
                } else {
                    for (int x = (int)((long)-1704753476 ^ -1704753476); x < n; ++x) {
                        for (int z = (int)((long)-1663629660 ^ -1663629660); z < n; ++z) {
                            // Each sample starts above the height-map top and walks down past
                            // blocks whose category is noColor, stopping at the first coloured
                            // block or at y 0.
                            int y = cc.getHeight(x + xInChunk, z + zInChunk) + (int)((long)1497319127 ^ 1497319126);
                            BlockState foliageState = Blocks.emptyBlock.defaultState();
                            if (y > (int)((long)-21919223 ^ -21919224)) {
                                do {
                                    --y;
                                    foliageState = cc.getBlockState(new BlockPos(x + xInChunk, y, z + zInChunk));
                                } while (foliageState.getFactory().categoryOf(foliageState) == Category2.noColor && y > 0);
                                // For a liquid surface, yScanDepth counts blocks down to the first
                                // non-liquid one or the bottom, and is summed over every sample in
                                // the cell.
                                if (y > 0 && foliageState.getFactory().getSubstance().isLiquid()) {
                                    // Count how deep the liquid column goes.
                                    int depthY = y - (int)((long)225635093 ^ 225635092);
                                    Block below;
                                    do {
                                        below = cc.getBlock(x + xInChunk, depthY--, z + zInChunk);
                                        ++yScanDepth;
                                    } while (depthY > 0 && below.getSubstance().isLiquid());
                                }
                            }
                            // Averages heights over the n by n samples: with n 2 and y values 64,
                            // 64, 65 and 67, maxHeight becomes 16 + 16 + 16.25 + 16.75 = 65.
                            maxHeight += (double)y / (n * n);
                            colors.add(foliageState.getFactory().categoryOf(foliageState));
                        }
                    }
                }
                // Integer division, so 6 liquid blocks counted over n*n 4 samples give an average
                // depth of 1.
                int avgYScanDepth = yScanDepth / (n * n);
                // The slope is the height change from the previous row in this column, scaled down
                // for larger cells, plus a small checkerboard dither on i + j.
                double slope = (maxHeight - sampleTotal) * 4.0 / (n + (int)((long)987548419 ^ 987548423))
                        + ((i + j & (int)((long)879586346 ^ 879586347)) - 0.5) * 0.4;
                // Shade starts at the middle value; only slopes beyond plus or minus 0.6 move it
                // up or down.
                int shade = (int)((long)-387218285 ^ -387218286);
                if (slope > 0.6) {
                    shade = (int)((long)1053689289 ^ 1053689291);
                }
                if (slope < -0.6) {
                    shade = (int)((long)1010631066 ^ 1010631066);
                }
                // copyHighestCountFirst orders categories by count, so with three of A and one of
                // B the dominant is A; an empty multiset gives noColor.
                Category2 dominant = (Category2) Iterables.getFirst(Multisets.copyHighestCountFirst(colors), Category2.noColor);
                // For this category the shade follows liquid depth plus dither instead of slope:
                // shallow below 0.5, deep above 0.9.
                if (dominant == Category2.color12) {
                    double depthShade = avgYScanDepth * 0.1 + (i + j & (int)((long)1332849373 ^ 1332849372)) * 0.2;
                    shade = (int)((long)162881334 ^ 162881335);
                    if (depthShade < 0.5) {
                        shade = (int)((long)-1079447379 ^ -1079447377);
                    }
                    if (depthShade > 0.9) {
                        shade = (int)((long)1676519744 ^ 1676519744);
                    }
                }
                // Stored before the skip checks below, so a skipped cell still serves as the
                // height reference for the next row.
                sampleTotal = maxHeight;
                if (j < 0 || dx * dx + dz * dz >= radius * radius)
                    continue;
                if (edge != 0 && (i + j & (int)((long)-910084611 ^ -910084612)) == 0)
                    continue;
                // The stored byte packs the category index times a fixed factor plus the shade.
                byte slopeMapIndex = (byte)(dominant.index * (int)((long)2051098348 ^ 2051098344) + shade);
                int cellValue = state.colors[i + j * (int)((long)-872913488 ^ -872913616)];
                // Equal values are left alone, so no dirty mark is sent and the next column is not
                // forced to rescan.
                if (cellValue == slopeMapIndex)
                    continue;
                state.colors[i + j * (int)((long)1768302813 ^ 1768302685)] = slopeMapIndex;
                state.markDirty(i, j);
                // A change here forces the next column to be scanned even if its low bits do not
                // match the sequence.
                scanOffset = (int)((long)639111451 ^ 639111450);
            }
        }
    }

    /**
     * Finds the state registered under the prefix plus id, or creates and registers an empty one;
     * unlike getChunkData it does this on either side and sets no scale or origin.
     */
    public static MapState findChunkDataAt(int id, World world) {
        long key = key112 ^ (0xefec0270ae58673dL ^ 0xefec6666c49a35dcL);
        String str = ChunkDecorator.stringSite3(
                (int) ((long) 1896325374 ^ 1896325307),
                0x7e1e1dd007978ba9L ^ 0x70c45666150b3565L ^ key
        )
                + id;
        MapState state = (MapState) world.loadData(MapState.class, str);
        if (state == null) {
            state = new MapState(str);
            world.setData(str, state);
        }
        return state;
    }

    /**
     * Decodes one table entry and caches it. The index is index0 mixed with low bits of keyData0
     * and a constant, so each call site's pair of arguments together selects the entry.
     */
    private static String decodeString(int index0, long keyData0) {
        try {
            int index = index0 ^ (int)(keyData0 & (0xe432addf361c9e0L ^ 0xe432addf361b61fL)) ^ (int)((long)-1866463189 ^ -1866464758);
            if (decodedStrings[index] == null) {
                Object[] cipherHolder;
                try {
                    // Cipher objects are kept per thread id and created on a thread's first
                    // decode; later decodes on that thread reuse them.
                    Long threadId = Thread.currentThread().getId();
                    cipherHolder = (Object[])cipherStatesByThread.get(threadId);
                    if (cipherHolder == null) {
                        cipherHolder = new Object[(int)((long)-1793582132 ^ -1793582129)];
                        cipherHolder[(int)((long)1437606332 ^ 1437606332)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherHolder[(int)((long)1095219165 ^ 1095219164)] = SecretKeyFactory.getInstance("DES");
                        cipherHolder[(int)((long)-278046480 ^ -278046478)] = new IvParameterSpec(new byte[(int)((long)-1997539919 ^ -1997539911)]);
                        cipherStatesByThread.put(threadId, cipherHolder);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // The DES key bytes come from keyData0 the same way the static initializer builds
                // them from its key.
                byte[] keyData = new byte[(int)((long)-390564947 ^ -390564955)];
                keyData[(int)((long)-7679809 ^ -7679809)] = (byte)(keyData0 >>> (int)((long)-354649348 ^ -354649404));
                int n = (int)((long)-1733469508 ^ -1733469507);
                while (n < (int)((long)-672982960 ^ -672982952)) {
                    keyData[n] = (byte)(keyData0 << n * (int)((long)-1246311854 ^ -1246311846) >>> (int)((long)911200891 ^ 911200835));
                    ++n;
                }
                DESKeySpec spec = new DESKeySpec(keyData);
                SecretKey key = ((SecretKeyFactory)cipherHolder[(int)((long)292236789 ^ 292236788)]).generateSecret(spec);
                ((Cipher)cipherHolder[(int)((long)224092119 ^ 224092119)]).init((int)((long)1123539363 ^ 1123539361), key, (IvParameterSpec)cipherHolder[(int)((long)-1532734588 ^ -1532734586)]);
                byte[] bytes = encodedStrings8[index].getBytes("ISO-8859-1");
                decodedStrings[index] = ChunkDecorator.decodeModifiedUtf(((Cipher)cipherHolder[(int)((long)-1907774179 ^ -1907774179)]).doFinal(bytes));
            }
            // Once a slot is filled, later calls with the same pair return the cached string
            // without touching the cipher.
            return decodedStrings[index];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a MutableCallSite whose first target runs the constant bootstrap with lookup, site
     * and name in front of the call's own arguments.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the call's arguments, an int and a long for string sites, into the
            // Object[] the constant bootstrap takes.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int)((long)-907654532 ^ -907654529)];
            leading[(int)((long)151563214 ^ 151563214)] = lookup;
            leading[(int)((long)-1245926938 ^ -1245926937)] = site;
            leading[(int)((long)2063204573 ^ 2063204575)] = name;
            // explicitCastArguments boxes and casts so the bound handle matches the site's exact
            // type, which the later invokeExact requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int)((long)1242628086 ^ 1242628086), leading), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * The unchecked cast to T is erased, so any Throwable leaves as-is without a throws clause;
     * callers write throw rethrow(x) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0; the first call links a call site and stores it, or stores the LinkageError so
     * every later call rethrows the same error. Each string site has its own cell, so each caches
     * its own constant after the first invoke relinks it.
     */
    private static String stringSite0(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        0, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long) String type, which the final parameters and
            // the String cast provide.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Resolves, once, a static method of this class with the call-site bootstrap signature,
     * caching it in cell 1; a ReflectiveOperationException is cached as the matching LinkageError.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        1,
                        MethodHandles.lookup()
                                .findStatic(ChunkDecorator.class, "", siteBootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.toLinkageError(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Parameter list of the call-site bootstrap: Lookup, name and type, returning CallSite.
     */
    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type shared by every string site: an int index and a long key, returning String.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and invoke pattern as stringSite0, using cell 2.
     */
    private static String stringSite1(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        2, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 3.
     */
    private static String stringSite2(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        3, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 4.
     */
    private static String stringSite3(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        4, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 5.
     */
    private static String stringSite4(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        5, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 6.
     */
    private static String stringSite5(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        6, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 7.
     */
    private static String stringSite6(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        7, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Resolves, once, the four-argument constant bootstrap of this class into cell 8, converting
     * reflective failures to LinkageErrors as siteBootstrapHandle does.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        8,
                        MethodHandles.lookup()
                                .findStatic(ChunkDecorator.class, "", constantBootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(8, null, CallSiteCache.toLinkageError(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Matches the constant bootstrap: Lookup, MutableCallSite, name and packed arguments,
     * returning Object.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same pattern as stringSite0, using cell 9.
     */
    private static String stringSite7(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        9, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 10.
     */
    private static String stringSite8(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        10, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 11.
     */
    private static String stringSite9(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        11, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 12.
     */
    private static String stringSite10(final int index, final long key) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        12, CallSiteCache.link(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowAny(thrown);
        }
    }

    /**
     * Write-once slots, one per cell number in use, holding either a linked value or the
     * LinkageError that linking raised.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored result, so threads that link at the same
            // time all return the same winning entry and the others' results are dropped.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Replays a stored linking failure on each use instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with lookup, name and type, and accepts only a CallSite whose
         * target type equals that requested type; Errors pass through, and other throwables become
         * BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
         * Accepts only a bootstrap whose first of at least two parameters is a Lookup, then passes
         * the result through an identity handle of the class in arguments[2] so it is
         * cast-checked.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
         * A LinkageError cause is returned directly; otherwise IllegalAccess, NoSuchMethod and
         * NoSuchField map to their Error forms, anything else becomes
         * IncompatibleClassChangeError, and the original cause, or the exception itself, is
         * attached.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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
        }

        /**
         * Same erased-cast rethrow as the outer class's rethrow, so linking and invoke failures
         * reach the caller unchanged.
         */
        static <T extends Throwable> RuntimeException rethrowAny(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
