/*
 * Maps each block state to a resolved model and a sprite, using per-block mapper rules that the
 * constructor registers and that rebuild turns into an identity-keyed cache. Lookups run from
 * getTexture to resolveTarget to getCachedEntry. They fall back to the host's default resolver,
 * and for a fixed set of blocks to a sprite looked up by name. Every name and suffix string comes
 * from a per-string call site: its first call links through bootstrap and linkConstant, decrypts
 * an entry of the table built in the static initializer, and relinks the site to return that
 * string as a constant. Handles, sites and link failures share one atomic slot array.
 */
package app.strings;

import com.google.common.collect.Maps;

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

/**
 * Holds a host, which resolves responses and supplies the default resolver, and a registry, which
 * collects per-block mappings; both are fixed at construction and never reassigned.
 */
public class Parent {

    /**
     * Returns the resolver cached for this exact state instance, or the host's default resolver
     * when none is cached; before the first rebuild every state takes the fallback because the map
     * starts empty. resolveTarget compares the result with host.getResolver() by reference to tell
     * a fallback from a real entry.
     */
    public Resolver2 getCachedEntry(BlockState blockState) {
        Resolver2 bakedModel = entries.get(blockState);
        if (bakedModel == null) return host.getResolver();
        return bakedModel;
    }

    /**
     * Replaces the whole cache: clearing first means states the registry no longer reports stop
     * resolving to old entries. Each collected response is resolved through the host once here, so
     * later lookups cost one map read.
     */
    public void rebuild() {
        entries.clear();
        Map<BlockState, Response> responses = registry.collect();
        for (Map.Entry<BlockState, Response> entry : responses.entrySet()) {
            entries.put(entry.getKey(), this.host.resolve(entry.getValue()));
        }
    }

    /**
     * Picks the sprite for a state. With flag zero, a state whose cached model is null or is the
     * host's default resolver, and whose block is one of the listed ones, gets a sprite resolved
     * by name from the host's engine. Otherwise it returns getResult of the cached model, with
     * null replaced by the default resolver.
     */
    public TileLayer resolveTarget(BlockState state) {
        // Mixed into the long argument of every name lookup below, so each lookup receives
        // keyMaterial combined with its own pair of constants.
        long key = keyMaterial ^ (0xe7489122068e885L ^ 0xe74a2cd9f564a48L);
        // a non-zero flag skips the fallback handling below
        int flag = Flags.current();
        Block block = state.getBlock();
        Resolver2 model = getCachedEntry(state);
        if (flag == 0) {
            // blocks without a real model still get a texture by name
            if (model == null || model == this.host.getResolver()) {
                // Signs, chests, trapped chests and both banner blocks share one name; ender
                // chests get their own.
                if (block == Blocks.WALL_SIGN || block == Blocks.STANDING_SIGN || block == Blocks.CHEST
                        || block == Blocks.TRAPPED_CHEST || block == Blocks.STANDING_BANNER
                        || block == Blocks.WALL_BANNER) {
                    // After its first call stringSite22 returns the same string without decrypting
                    // again, so this branch costs one constant call per lookup.
                    return this.host.getEngine().resolveName(stringSite22(373541645 ^ 373541482,
                            0x3312a0d3991a73ddL ^ 0x9b7277bb79b2df4L ^ key));
                }

                if (block == Blocks.ENDER_CHEST) {
                    return this.host.getEngine().resolveName(stringSite17(-727305380 ^ -727316165,
                            0xf5ff668d474c24ccL ^ 0x846fb0106e7241fcL ^ key));
                }

                // Flowing and still lava share one name, as do the two water forms below.
                if (block == Blocks.FLOWING_LAVA || block == Blocks.LAVA) {
                    return this.host.getEngine().resolveName(stringSite21(-729293002 ^ -729309442,
                            0x5ad8bfdd786175a3L ^ 0x3465aa848c7aeb3aL ^ key));
                }

                if (block == Blocks.FLOWING_WATER || block == Blocks.WATER) {
                    return this.host.getEngine().resolveName(stringSite20(1448800835 ^ 1448778795,
                            0x737953e2af2088e2L ^ 0x5475ebd4ce3b9dfL ^ key));
                }

                if (block == Blocks.SKULL) {
                    return this.host.getEngine().resolveName(stringSite18(5502894 ^ 5472984,
                            0x53dcf31d5fad92a6L ^ 0x2d5663f2e28b886L ^ key));
                }

                if (block == Blocks.BARRIER) {
                    return this.host.getEngine().resolveName(stringSite19(2094851171 ^ 2094825502,
                            0x5fcd10b040fbd09eL ^ 0x79eb4d7d5dd96ba5L ^ key));
                }
            }

            // getCachedEntry yields null only when the host's default resolver is itself null; the
            // host is then asked again so getResult has a receiver if it now returns one.
            if (model == null) {
                model = this.host.getResolver();
            }
        }

        // With a non-zero flag the block checks are skipped entirely, so this returns the result
        // of the cached model or of the default resolver.
        return model.getResult();
    }

    /**
     * Keyed by reference, not equals, so a lookup hits only with the same BlockState instance the
     * registry reported; written only by rebuild.
     */
    private final Map<BlockState, Resolver2> entries = Maps.newIdentityHashMap();
    /**
     * Supplies the default resolver, resolves each collected response in rebuild, and owns the
     * engine used for name lookups.
     */
    private final ResolverProvider host;
    /**
     * Created by the constructor, fed by register and registerAll, and read by rebuild through
     * collect.
     */
    private final MappingCollector registry;

    public MappingCollector getRegistry() {
        return this.registry;
    }

    public ResolverProvider getHost() {
        return this.host;
    }

    /**
     * Returns the same object as getHost.
     */
    public ResolverProvider getModelManager() {
        return this.host;
    }

    /** The sprite that particles and overlays of the state use. */
    public TileLayer getTexture(Table state) {
        // The cast throws ClassCastException for any Table that is not a BlockState; otherwise the
        // result follows resolveTarget, including its flag check.
        return this.resolveTarget((BlockState) state);
    }

    /**
     * Forwards to the registry, whose collected responses rebuild later resolves.
     */
    public void register(Block block, Mapper mapper) {
        this.registry.register(block, mapper);
    }

    /**
     * Passes the whole array to the registry's exclude method; init5 uses it for sixteen blocks
     * before adding any mapper.
     */
    public void registerAll(Block[] blocks) {
        this.registry.exclude(blocks);
    }

    /**
     * The registry must be set before init5, because every register call in it writes to the
     * registry and the custom mappers receive this; the entries map already exists from its field
     * initializer. No state resolves to a real model until rebuild is called.
     */
    public Parent(ResolverProvider host) {
        this.registry = new MappingCollector();
        this.host = host;
        init5();
    }

    private void init5() {
        // Each setSuffix string below is requested with this value XORed into its long key
        // argument, next to an index XORed from two ints.
        long key = keyMaterial ^ (0xbcb4526724d08ed9L ^ 0xbcb4381464de5628L);
        // The excluded blocks are the thirteen that resolveTarget names by block plus Config,
        // PISTON_EXTENSION and END_PORTAL.
        registerAll(new Block[]{
                Blocks.Config,
                Blocks.FLOWING_WATER,
                Blocks.WATER,
                Blocks.FLOWING_LAVA,
                Blocks.LAVA,
                Blocks.PISTON_EXTENSION,
                Blocks.CHEST,
                Blocks.ENDER_CHEST,
                Blocks.TRAPPED_CHEST,
                Blocks.STANDING_SIGN,
                Blocks.SKULL,
                Blocks.END_PORTAL,
                Blocks.BARRIER,
                Blocks.WALL_SIGN,
                Blocks.WALL_BANNER,
                Blocks.STANDING_BANNER,
        });

        // Three builder shapes follow: setProperty alone, setProperty with setSuffix (the two
        // leaves blocks also add addRemoved), and addRemoved alone.
        register(Blocks.STONE, new Builder()
                .setProperty(PlantBlock3.typeProperty)
                .build());
        register(Blocks.PRISMARINE, new Builder()
                .setProperty(RankSetting.rankKey)
                .build());

        // Both leaves blocks remove the same two LeavesBlock properties and differ only in the
        // property and suffix they set.
        register(Blocks.LEAVES, new Builder()
                        .setProperty(CropBlock3.stage)
                        .setSuffix(decryptString0(1419095813 ^ 1419105266, 0x4c2a8af78ed6e324L ^ 0x79589efc8bec3aaaL ^ key))
                        .addRemoved(new Property3[]{LeavesBlock.DECAYABLE, LeavesBlock.CHECK_DECAY})
                        .build()
        );
        register(Blocks.LEAVES2, new Builder()
                        .setProperty(PageStateTracker.stateKey)
                        .setSuffix(decryptString1(-430584837 ^ -430577022, 0x742031dd78a0cdecL ^ 0x2b1c8c86a07fc9e8L ^ key))
                        .addRemoved(new Property3[]{LeavesBlock.DECAYABLE, LeavesBlock.CHECK_DECAY})
                        .build()
        );
        register(Blocks.CACTUS, new Builder()
                .addRemoved(new Property3[]{SproutBlock.age})
                .build());
        register(Blocks.REEDS, new Builder()
                .addRemoved(new Property3[]{CropBlock2.AGE})
                .build());
        register(Blocks.JUKEBOX, new Builder()
                .addRemoved(new Property3[]{UseAction.POWERED})
                .build());
        register(Blocks.COMMAND_BLOCK, new Builder()
                .addRemoved(new Property3[]{Properties2.enabledProperty})
                .build());
        register(Blocks.COBBLESTONE_WALL, new Builder()
                .setProperty(PaneBlock2.VARIANT)
                .setSuffix(decryptString2(1649895090 ^ 1649889911, 0x103a1730aa54a1dcL ^ 0x657322890e193065L ^ key))
                .build());

        register(Blocks.DOUBLE_PLANT, new Builder()
                .setProperty(RedstoneWire2.powerProperty)
                .build());
        // All six fence gates remove only PaneBlock.POWERED; the seven doors further down likewise
        // share ConnectingBlock2.powered.
        register(Blocks.OAK_FENCE_GATE, new Builder()
                .addRemoved(new Property3[]{PaneBlock.POWERED})
                .build());
        register(Blocks.SPRUCE_FENCE_GATE, new Builder()
                .addRemoved(new Property3[]{PaneBlock.POWERED})
                .build());
        register(Blocks.BIRCH_FENCE_GATE, new Builder()
                .addRemoved(new Property3[]{PaneBlock.POWERED})
                .build());
        register(Blocks.JUNGLE_FENCE_GATE, new Builder()
                .addRemoved(new Property3[]{PaneBlock.POWERED})
                .build());
        register(Blocks.DARK_OAK_FENCE_GATE, new Builder()
                .addRemoved(new Property3[]{PaneBlock.POWERED})
                .build());
        register(Blocks.ACACIA_FENCE_GATE, new Builder()
                .addRemoved(new Property3[]{PaneBlock.POWERED})
                .build());
        // The tripwire is the only addRemoved-only rule here that removes two properties.
        register(Blocks.TRIPWIRE, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock5.west, ConnectingBlock5.north})
                .build());
        // Both wooden slab blocks use PlantBlock.variantProperty, as PLANKS does further down,
        // each with its own suffix call.
        register(Blocks.DOUBLE_WOODEN_SLAB, new Builder()
                        .setProperty(PlantBlock.variantProperty)
                        .setSuffix(decryptString3(-1570838504 ^ -1570860886, 0x79f95ad36f0bd59eL ^ 0x22b9433ac21d885aL ^ key))
                        .build()
        );
        register(Blocks.WOODEN_SLAB, new Builder()
                        .setProperty(PlantBlock.variantProperty)
                        .setSuffix(decryptString4(-1987287983 ^ -1987281865, 0xc8f748225f36d518L ^ 0xcb948ea226ed6801L ^ key))
                        .build()
        );
        register(Blocks.TNT, new Builder()
                .addRemoved(new Property3[]{DropBlock.flagProperty})
                .build());
        register(Blocks.FIRE, new Builder()
                .addRemoved(new Property3[]{CropBlock6.POWERED})
                .build());
        register(Blocks.REDSTONE_WIRE, new Builder()
                .addRemoved(new Property3[]{RedstoneWire6.power})
                .build());

        register(Blocks.OAK_DOOR, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock2.powered})
                .build());
        register(Blocks.SPRUCE_DOOR, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock2.powered})
                .build());
        register(Blocks.BIRCH_DOOR, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock2.powered})
                .build());
        register(Blocks.JUNGLE_DOOR, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock2.powered})
                .build());
        register(Blocks.ACACIA_DOOR, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock2.powered})
                .build());
        register(Blocks.DARK_OAK_DOOR, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock2.powered})
                .build());
        register(Blocks.IRON_DOOR, new Builder()
                .addRemoved(new Property3[]{ConnectingBlock2.powered})
                .build());

        // The five colored blocks share ColoredBlock.COLOR_PROPERTY and differ only in block and
        // suffix.
        register(Blocks.WOOL, new Builder()
                        .setProperty(ColoredBlock.COLOR_PROPERTY)
                        .setSuffix(decryptString5(356913591 ^ 356932985, 0xdf6a56f95922a2fbL ^ 0x98328d89c350cb46L ^ key))
                        .build()
        );
        register(Blocks.CARPET, new Builder()
                        .setProperty(ColoredBlock.COLOR_PROPERTY)
                        .setSuffix(decryptString6(-1911937477 ^ -1911924285, 0xef2f1763bb64c07eL ^ 0xa9b34332a35c1aeaL ^ key))
                        .build()
        );
        register(Blocks.STAINED_HARDENED_CLAY, new Builder()
                        .setProperty(ColoredBlock.COLOR_PROPERTY)
                        .setSuffix(decryptString7(113236428 ^ 113219985, 0x2c099cabea4fc2ffL ^ 0x29197f4fc24c27d2L ^ key))
                        .build()
        );
        register(Blocks.STAINED_GLASS_PANE, new Builder()
                        .setProperty(ColoredBlock.COLOR_PROPERTY)
                        .setSuffix(decryptString8(141146576 ^ 141141153, 0x1799a8c32dac02c3L ^ 0xaf505e21ba53acaL ^ key))
                        .build()
        );
        register(Blocks.STAINED_GLASS, new Builder()
                        .setProperty(ColoredBlock.COLOR_PROPERTY)
                        .setSuffix(decryptString9(413750436 ^ 413757892, 0x92916e77a9b99d4cL ^ 0x971f261277c79d58L ^ key))
                        .build()
        );

        register(Blocks.SANDSTONE, new Builder()
                .setProperty(FlowerBlock2.VARIANT)
                .build());

        register(Blocks.RED_SANDSTONE, new Builder()
                .setProperty(CreativeTab.tabKey)
                .build());

        register(Blocks.TALLGRASS, new Builder()
                .setProperty(BushBlock.typeProperty)
                .build());

        register(Blocks.BED, new Builder()
                .addRemoved(new Property3[]{BlockDoor.POWERED})
                .build());
        // Both flower blocks supply their own property through a cast to EnumOptionBase, which
        // throws ClassCastException during construction if the block is not one.
        register(Blocks.YELLOW_FLOWER, new Builder()
                .setProperty(((EnumOptionBase) Blocks.YELLOW_FLOWER).getSettingKey())
                .build());
        register(Blocks.RED_FLOWER, new Builder()
                .setProperty(((EnumOptionBase) Blocks.RED_FLOWER).getSettingKey())
                .build());
        register(Blocks.STONE_SLAB, new Builder()
                        .setProperty(StoneSlabBlock.VARIANT)
                        .setSuffix(decryptString10(1863169876 ^ 1863178711, 0x751bbfe4e1380053L ^ 0x6bc5c64e4bd2cbabL ^ key))
                        .build()
        );
        register(Blocks.STONE_SLAB2, new Builder()
                        .setProperty(StoneSlab2Block.VARIANT)
                        .setSuffix(decryptString11(69475271 ^ 69498180, 0x1d93ecd10b3e5d0bL ^ 0x34d957ba1d496f3L ^ key))
                        .build()
        );

        register(Blocks.MONSTER_EGG, new Builder()
                        .setProperty(ModeBlock.modeProperty)
                        .setSuffix(decryptString12(162465091 ^ 162466863, 0x29dfed6784104c71L ^ 0x433e8fa695e36075L ^ key))
                        .build()
        );
        register(Blocks.STONEBRICK, new Builder()
                .setProperty(ColoredBlock2.typeProperty)
                .build());
        // Dispenser and dropper remove the same ConnectableBlock.POWERED property.
        register(Blocks.DISPENSER, new Builder()
                .addRemoved(new Property3[]{ConnectableBlock.POWERED})
                .build());
        register(Blocks.DROPPER, new Builder()
                .addRemoved(new Property3[]{ConnectableBlock.POWERED})
                .build());
        // LOG and LOG2 each pair their own property with their own suffix.
        register(Blocks.LOG, new Builder()
                .setProperty(SlipperyBlockBase.typeKey)
                .setSuffix(decryptString13(-418439501 ^ -418440731, 0x4b5933a094f17286L ^ 0x7f31c291758dd0aeL ^ key))
                .build());

        register(Blocks.LOG2, new Builder()
                .setProperty(PageLayoutTracker.layoutKey)
                .setSuffix(decryptString14(1010575560 ^ 1010568623, 0xc4af10f1c950a5b0L ^ 0xd1a88764bcee25a0L ^ key))
                .build());

        register(Blocks.PLANKS, new Builder()
                        .setProperty(PlantBlock.variantProperty)
                        .setSuffix(decryptString15(-1451217023 ^ -1451226550, 0x2bfd036e966815cbL ^ 0x18b7012ec8681575L ^ key))
                        .build()
        );
        register(Blocks.SAPLING, new Builder()
                        .setProperty(SmallRuin.TYPE)
                        .setSuffix(decryptString16(-1537037770 ^ -1537023942, 0xcaaf9a913ae3e139L ^ 0xc1b3eaffe9088e44L ^ key))
                        .build()
        );

        register(Blocks.SAND, new Builder()
                .setProperty(VariantBlock.VARIANT)
                .build());
        register(Blocks.HOPPER, new Builder()
                .addRemoved(new Property3[]{PanelBlock.enabled4})
                .build());
        register(Blocks.FLOWER_POT, new Builder()
                .addRemoved(new Property3[]{ContainerBlock.levelProperty})
                .build());

        // These seven blocks use dedicated mappers that each receive this instance; the registry
        // and host are already set when they are created.
        register(Blocks.QUARTZ_BLOCK, new StringDecryptor30(this));
        register(Blocks.DEADBUSH, new StringTableLoader(this));
        register(Blocks.PUMPKIN_STEM, new StrippedMapResult(this));
        register(Blocks.MELON_STEM, new StrippedMapResultB(this));
        register(Blocks.DIRT, new LabelledMapResult(this));
        register(Blocks.DOUBLE_STONE_SLAB, new DecodingBootstrap(this));
        register(Blocks.DOUBLE_STONE_SLAB2, new ContextMapper(this));
    }

    /**
     * Turns bytes into chars by one-, two- and three-byte sequences: a byte below 0x80 is one
     * char, a lead below 0xE0 takes its low five bits plus six from the next byte, and a higher
     * lead takes four bits plus six from each of the next two. Example: 0xC3 0xA9 gives (0x03 <<
     * 6) | 0x29 = 0xE9. The char array matches the input length, since each char consumes at least
     * one byte, and n counts the chars actually written.
     */
    private static String toHex(byte[] data) {
        char[] chars = new char[data.length];
        int n = 0;
        for (int i = 0; i < chars.length; i++) {
            int v = 0xFF & data[i];
            if (v < 0x80)
                chars[n++] = (char) v;
            else if (v < 0xE0) {
                char c = (char) (v & 0x1F);
                c = (char) (c << 6 | data[++i] & 0x3F);
                chars[n++] = c;
            } else if (i < data.length - 2) {
                // Only reached when two bytes follow the lead; a high lead in either of the last
                // two positions is skipped alone and decoding goes on at the next byte.
                char c = (char) (v & 0x0F);
                c = (char) (c << 6 | data[++i] & 0x3F);
                c = (char) (c << 6 | data[++i] & 0x3F);
                chars[n++] = c;
            }
        }
        return new String(chars, 0, n);
    }
    /**
     * Only linkConstant calls this; it returns the table entry at the derived slot decrypted with
     * a DES key built from keyMaterial, and keeps the result in decryptedStrings so a filled slot
     * is returned without decrypting again.
     */
    private static String decryptString(int indexInStringArray, long keyMaterial) {
        try {
            // The slot is the index XOR the low 15 bits of keyMaterial XOR a fixed mask; for
            // example index 0x79EC with low bits 0x0001 gives 0x79ED ^ 0x79EF = 2. A slot outside
            // 0 to 21 throws ArrayIndexOutOfBoundsException, which rethrow passes on.
            int i = indexInStringArray ^ (int) (keyMaterial & 0x7FFF) ^ 0x79EF;
            if (decryptedStrings[i] == null) {
                // One set of Cipher, key factory and IV is kept per thread id, created on the
                // first call on that thread and reused by later ones.
                Object[] cipherStuff = (Object[]) threadCipherCache.get(Thread.currentThread().getId());
                if(cipherStuff == null) {
                    try {
                        cipherStuff = new Object[3];
                        cipherStuff[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherStuff[1] = SecretKeyFactory.getInstance("DES");
                        // Eight zero bytes form the CBC IV, the same IV the static initializer
                        // uses.
                        cipherStuff[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(Thread.currentThread().getId(), cipherStuff);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                // The key bytes are keyMaterial in big-endian order: shifting left by 8 * i2 and
                // then unsigned right by 56 isolates byte i2 from the top, so 0x0102030405060708
                // yields 01 02 03 04 05 06 07 08.
                byte[] keyDataOfAllThings = new byte[8];

                keyDataOfAllThings[0] = (byte) (keyMaterial >>> 56);
                for (int i2 = 1; i2 < 8; i2++)
                    keyDataOfAllThings[i2] = (byte) (keyMaterial << i2 * 8 >>> 56);

                DESKeySpec desKeySpec1 = new DESKeySpec(keyDataOfAllThings);
                // The init call that follows passes mode 2, which is Cipher.DECRYPT_MODE, and
                // re-initializes this thread's shared Cipher with the new key before doFinal.
                SecretKey secretKey = ((SecretKeyFactory) cipherStuff[1]).generateSecret(desKeySpec1);
                ((Cipher) cipherStuff[0]).init(2, secretKey, (IvParameterSpec) cipherStuff[2]);
                // ISO-8859-1 maps each char from 0 to 255 to one byte, so the entry's bytes come
                // back exactly as the static initializer stored them.
                byte[] d = ((Cipher) cipherStuff[0]).doFinal(encryptedStrings[i].getBytes("ISO-8859-1"));
                decryptedStrings[i] = toHex(d);
            }
            // On any failure the slot stays null, and the throwable leaves through rethrow without
            // extra wrapping.
            return decryptedStrings[i];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Maps a boxed thread id to an Object[3] of Cipher, SecretKeyFactory and IvParameterSpec; it
     * is a raw map, so reads cast back.
     */
    private final static Map threadCipherCache = new HashMap(13);

    /**
     * Filled once by the static initializer with 22 entries, each already decrypted once with the
     * table key; decryptString decrypts an entry a second time with its call's key.
     */
    private final static String[] encryptedStrings;
    /**
     * Per-slot cache of finished strings, as long as encryptedStrings; null means the slot has not
     * been produced yet.
     */
    private final static String[] decryptedStrings;

    /**
     * Runs the call site kept in cells slot 1. The first caller links it through siteHandle and
     * site with type (int, long)String, and keep stores either the site or the LinkageError, so
     * later calls see that same outcome. Only the LEAVES suffix in init5 calls this.
     */
    private static String decryptString0(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(1);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(1, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(1, null, err);
            }
        }
        try {
            // invokeExact needs exactly int, long and String, which site checks against the target
            // type. Before linkConstant runs, the target decrypts; afterwards it is a constant
            // handle that ignores both arguments.
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            // Passes on whatever the target threw, including the LinkageError stored in the
            // holder, without wrapping it.
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Same linking pattern on slot 3, as slot 2 belongs to siteHandle; supplies only the LEAVES2
     * suffix.
     */
    private static String decryptString1(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(3);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(3, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 4; supplies the COBBLESTONE_WALL suffix.
     */
    private static String decryptString2(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(4);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(4, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 5; supplies the DOUBLE_WOODEN_SLAB suffix.
     */
    private static String decryptString3(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(5);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(5, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 6; supplies the WOODEN_SLAB suffix.
     */
    private static String decryptString4(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(6);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(6, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 7; supplies the WOOL suffix.
     */
    private static String decryptString5(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(7);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(7, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 8; supplies the CARPET suffix.
     */
    private static String decryptString6(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(8);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(8, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 9; supplies the STAINED_HARDENED_CLAY suffix.
     */
    private static String decryptString7(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(9);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(9, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 10; supplies the STAINED_GLASS_PANE suffix.
     */
    private static String decryptString8(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(10);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(10, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(10, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 11; supplies the STAINED_GLASS suffix.
     */
    private static String decryptString9(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(11);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(11, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(11, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 12; supplies the STONE_SLAB suffix.
     */
    private static String decryptString10(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(12);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(12, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(12, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 13; supplies the STONE_SLAB2 suffix.
     */
    private static String decryptString11(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(13);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(13, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(13, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 14; supplies the MONSTER_EGG suffix.
     */
    private static String decryptString12(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(14);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(14, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(14, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 15; supplies the LOG suffix.
     */
    private static String decryptString13(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(15);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(15, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(15, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 16; supplies the LOG2 suffix.
     */
    private static String decryptString14(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(16);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(16, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(16, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 17; supplies the PLANKS suffix.
     */
    private static String decryptString15(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(17);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(17, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(17, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 18; supplies the SAPLING suffix.
     */
    private static String decryptString16(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(18);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(18, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(18, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Computed once during class initialization from two seeds and this class through Bootstrap3.
     * It is declared above the static block, and Java runs static initializers in textual order,
     * so it is set when the block reads it. resolveTarget, init5 and the static block each XOR it
     * with their own constants.
     */
    private static final long keyMaterial =
            Bootstrap3
                    .seed(0x5e1b42c7322517c3L ^ 0xf030598708b6d0e2L,
                            0x507922aab848e3b4L ^ 0xd6a7143f665df07eL, MethodHandles.lookup()
                                    .lookupClass())
                    .derive(0x68c9bc4a5beae0e8L ^ 0x68c9b353a59abc6cL);

    // decrypts the string table: two encrypted chunks, each a run of length-prefixed parts
    static {
        try {
            // The table key is keyMaterial XOR a constant pair; its bytes are taken big-endian as
            // in decryptString, and mode 2 below is DECRYPT_MODE with an all-zero IV.
            long key = keyMaterial ^ (0xd815079a48a6e0a3L ^ 0xd81501580ff5a00cL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                keyData[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // Holds every part of both chunks; a 23rd part would throw
            // ArrayIndexOutOfBoundsException and fail class initialization through rethrow.
            String[] strings = new String[22];
            int count = 0;
            String chunk = "";
            int chunkLength = chunk.length();
            // The first part of each chunk has a fixed length, 16 here and 56 for the second
            // chunk, and every later part is preceded by one char whose value is that part's
            // length.
            int partLength = 16;
            // Starts at -1 because the loop increments before reading, and that same increment
            // steps over each length char.
            int offset = -1;
            boolean lastChunk = false;
            while (true) {
                offset++;
                String part = chunk.substring(offset, offset + partLength);
                // Each decrypted part is decoded with toHex and interned before it is stored.
                strings[count++] = toHex(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // Example: a 16-char first part moves offset from 0 to 16; if the chunk is longer,
                // the char at 16 gives the next length L, and the next pass reads from 17 to 17 +
                // L.
                if ((offset += partLength) < chunkLength) {
                    partLength = chunk.charAt(offset);
                    continue;
                }
                // The second time a chunk runs out, the loop ends; the first time, it switches to
                // the second chunk below.
                if (lastChunk)
                    break;
                chunk = "";
                chunkLength = chunk.length();
                partLength = 56;
                offset = -1;
                lastChunk = true;
            }
            // Both finals have no initializer, so they are assigned here; decryptedStrings starts
            // with every slot null.
            encryptedStrings = strings;
            decryptedStrings = new String[22];
        } catch (Throwable t) {
            // Any failure here fails class initialization, so no member of Parent can be used
            // afterwards.
            throw rethrow(t);
        }
    }

    /**
     * Same linking pattern on slot 19; supplies the ENDER_CHEST name in resolveTarget.
     */
    private static String stringSite17(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(19);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(19, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(19, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 20; supplies the SKULL name.
     */
    private static String stringSite18(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(20);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(20, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(20, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 21; supplies the BARRIER name.
     */
    private static String stringSite19(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(21);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(21, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(21, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 22; supplies the name shared by both water blocks.
     */
    private static String stringSite20(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(22);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(22, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(22, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 23; supplies the name shared by both lava blocks.
     */
    private static String stringSite21(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(23);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(23, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(23, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Slot 24, the last of the 25 cells; supplies the name shared by the sign, chest and banner
     * blocks.
     */
    private static String stringSite22(int indexInArray, long keyMaterialLeft) {
        CallSiteCache holder = CallSiteCache.cells.get(24);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(24, CallSiteCache.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(24, null, err);
            }
        }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(indexInArray, keyMaterialLeft);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static PayloadException passThrough(PayloadException x) {
        return x;
    }

    /**
     * An immutable slot value holding either a linked object or the LinkageError raised while
     * linking it, shared through the static cells array.
     */
    private static final class CallSiteCache {
        CallSiteCache(Object v, LinkageError err2) {
            this.value = v;
            this.error = err2;
        }

        /**
         * compareAndSet from null lets the first stored holder win; a thread that loses the race
         * drops its own and returns the winner, so all callers of one slot see the same site or
         * error.
         */
        static CallSiteCache keep(int id, Object v, LinkageError err) {
            cells.compareAndSet(id, null, new CallSiteCache(v, err));
            return cells.get(id);
        }

        /**
         * A recorded failure is thrown again on each call, so a slot that failed to link keeps
         * failing with the same error instance.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Slot 0 holds the bootstrapHandle result, slot 2 the siteHandle result, and slots 1 and 3
         * to 24 the string call sites.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;

        /**
         * Invokes a bootstrap handle whose first parameter is a Lookup and that takes at least two
         * parameters, then passes the result through an identity handle for args[2], which must be
         * a Class, so a result of the wrong type fails there. Errors pass through unchanged; other
         * throwables become BootstrapMethodError.
         */
        static Object constant(MethodHandle BSM, Object... args) {
            try {
                if (BSM.type().parameterCount() < 2
                        || BSM.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object obj = BSM.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(obj);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts the result only if it
         * is a CallSite whose target type equals args[2]; the string methods rely on this check,
         * since invokeExact on the target needs exactly (int, long)String.
         */
        static Object site(MethodHandle BSM, Object... args) {
            try {
                final Object obj = BSM.invokeWithArguments(args);
                // required to be non-null return
                if (!(obj instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) obj).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError: a LinkageError cause is returned
         * as it is; otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts, and anything else maps to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (!(e.getCause() instanceof LinkageError)) {
                LinkageError err = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException)
                    err = new IllegalAccessError(e.getMessage());
                if (e instanceof NoSuchMethodException)
                    err = new NoSuchMethodError(e.getMessage());
                if (e instanceof NoSuchFieldException)
                    err = new NoSuchFieldError(e.getMessage());
                err.initCause(e.getCause() != null ? e.getCause() : e); // always record and attach cause
                return err;
            }
            return (LinkageError) e.getCause();
        }

        /**
         * Throws t through an unchecked cast to T, which the caller infers as RuntimeException, so
         * checked throwables leave without wrapping; the return type lets callers write throw
         * pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

    }


    /**
     * The same unchecked rethrow as CallSiteCache.pass, used by decryptString and the static
     * initializer.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Builds the call site for one string: a MutableCallSite of the requested type whose first
     * target calls the handle from bootstrapHandle, with lookup, this site and name bound in front
     * of the collected arguments. Its parameters match siteType.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // asCollector gathers as many trailing arguments as the site type has parameters (two
            // for int and long) into the Object[] that linkConstant reads.
            MethodHandle bootstrap = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            // explicitCastArguments adapts the handle's Object result and Object[] input to the
            // site type, boxing the int and long on the way in.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, lookup, callSite, name), type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return callSite;
    }

    // decrypts the string once and relinks the call site to a constant
    private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        // args[0] and args[1] arrive boxed as Integer and Long from the collector.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // dropArguments keeps the site type (int, long)String while ignoring both values, so each
        // later call through getTarget returns this string.
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
        // The first caller still gets the value, cast back to String by the adapted handle.
        return value;
    }

    /**
     * Looks up, once, a static handle of type bootstrapType in Parent and keeps it in slot 0; a
     * reflective failure is converted by failure and stored instead, so later calls throw it
     * again.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache holder = CallSiteCache.cells.get(0);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(
                        0,
                        MethodHandles.lookup().findStatic(
                                Parent.class,
                                "",
                                bootstrapType()
                        ),
                        null);
            } catch (ReflectiveOperationException e) {
                holder = CallSiteCache.keep(0, null, CallSiteCache.failure(e));
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(0, null, err);
            }
        }
        return (MethodHandle) holder.get();
    }

    /**
     * The same parameter and return types as linkConstant.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Slot 2 counterpart of bootstrapHandle for a handle of type siteType, which each string
     * method passes to site.
     */
    private static MethodHandle siteHandle() {
        CallSiteCache holder = CallSiteCache.cells.get(2);
        if (holder == null) {
            try {
                holder = CallSiteCache.keep(
                        2,
                        MethodHandles.lookup().findStatic(
                                Parent.class,
                                "",
                                siteType()
                        ),
                        null);
            } catch (ReflectiveOperationException e) {
                holder = CallSiteCache.keep(2, null, CallSiteCache.failure(e));
            } catch (LinkageError err) {
                holder = CallSiteCache.keep(2, null, err);
            }
        }
        return (MethodHandle) holder.get();
    }

    /**
     * The same parameter and return types as bootstrap.
     */
    private static MethodType siteType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The type of every string call site and of the target linkConstant installs: an int index and
     * a long key, returning String.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class,
                new Class<?>[]{int.class, long.class});
    }

}
