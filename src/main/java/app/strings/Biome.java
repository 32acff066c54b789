/*
 * Defines the abstract biome type and its static registry. The static initializer builds every
 * biome by chaining setters for color, name, height and variation, temperature and rainfall. It
 * stores each biome by id, adds variants at offset ids, and then indexes them all by name and
 * collects most of them into a set. Instance methods derive per-position values from the stored
 * temperature and rainfall: height-adjusted temperature from a shared noise field, grass, water
 * and fog colors, spawn lists, and a top-down column pass that lays bedrock, surface, filler,
 * water or ice and sandstone. Names and messages come from DES-encrypted text that is decrypted
 * once per index and cached, reached through lazily linked call sites. Setup order matters:
 * biomeList, the Dimensions values and the logger must exist before the first constructor runs,
 * and noise is assigned only after every biome is built.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract base for biomes; each fluent setter returns this, so properties can be chained after
 * the constructor has already registered the instance under its id.
 */
public abstract class Biome {
    /** How warm a biome is; ocean biomes stand apart. */
    public enum Precipitation {
        /**
         * getTemperatureGroup maps a temperature only to LOW, MIDDLE or HIGH, so it never produces
         * NONE.
         */
        NONE,
        LOW,
        MIDDLE,
        HIGH
    }

    /**
     * Sampled by getTemperatureAt at x/8, z/8. It is assigned near the end of the static
     * initializer, after every biome exists, so nothing a Biome constructor runs may call
     * getTemperatureAt.
     */
    protected static final OctaveNoise2D noise;
    protected static final OctaveNoise2D secondaryNoise;
    private static final Logger logger;

    /**
     * Each pair feeds withParams, where the first value becomes baseHeight and the second becomes
     * baseVariation. The constructor also reads defaultParams, so all of these are assigned before
     * the first biome is built.
     */
    protected static final Dimensions defaultParams;
    protected static final Dimensions oceanParams;
    protected static final Dimensions shallowParams;
    protected static final Dimensions extremeEdge;
    protected static final Dimensions lowParams;
    protected static final Dimensions extremeParams;
    protected static final Dimensions sandParams;
    protected static final Dimensions desertParams;
    protected static final Dimensions hillsVariant;
    protected static final Dimensions rockyParams;
    protected static final Dimensions mountainParams;
    protected static final Dimensions stoneParams;
    protected static final Dimensions mesaParams;
    /**
     * Registry indexed by biome id. The constructor writes each new instance at its id, so a
     * second biome with the same id replaces the first, and an id outside the array throws during
     * construction.
     */
    private static final Biome[] biomeList;
    /**
     * Holds registered biomes whose id is under a fixed cutoff, minus four that are removed after
     * registration.
     */
    public static final Set biomeSet;
    /**
     * Maps each biome name to its biome. The registration loop throws an Error if two biomes in
     * biomeList share a name.
     */
    public static final Map nameMap;
    // The names below do not tell what a biome is: the comment gives its id.
    public static final Biome defaultBiome; // id 0, ocean
    public static final Biome sandMesa; // id 1, plains
    public static final Biome mesaBryce; // id 2, desert
    public static final Biome mutated; // id 4, forest
    public static final Biome terrainLayerF; // id 5, taiga
    public static final Biome bambooJungle; // id 6, swampland
    public static final Biome coldTaiga; // id 7, river
    public static final Biome taigaMutated; // id 8, hell (nether)
    public static final Biome swampHills; // id 9, sky (end)
    public static final Biome darkForest; // id 10, frozen ocean
    public static final Biome birchMutated; // id 11, frozen river
    public static final Biome forest; // id 12, ice plains
    public static final Biome forestHills; // id 13, ice mountains
    public static final Biome ocean2; // id 14, mushroom island
    public static final Biome sky; // id 15, mushroom shore
    public static final Biome hell; // id 16, beach
    public static final Biome icePlains; // id 17, desert hills
    public static final Biome swamp; // id 18, forest hills
    public static final Biome birchForest; // id 19, taiga hills
    public static final Biome coldBeach; // id 20, extreme hills edge
    public static final Biome stoneBeach; // id 21, jungle
    public static final Biome river; // id 22, jungle hills
    public static final Biome roofedForest; // id 23, jungle edge
    public static final Biome savanna; // id 24, deep ocean
    public static final Biome mesa; // id 25, stone beach
    public static final Biome desert; // id 26, cold beach
    public static final Biome desertHills; // id 27, birch forest
    public static final Biome deepOcean; // id 28, birch forest hills
    public static final Biome extremeHillsDef; // id 29, roofed forest
    public static final Biome frozenRiverDef; // id 30, cold taiga
    public static final Biome extremeHills; // id 31, cold taiga hills
    public static final Biome forestVar; // id 32, mega taiga
    public static final Biome taigaVar; // id 33, mega taiga hills
    public static final Biome iceSpikes; // id 34, extreme hills plus
    public static final Biome frozenRiver; // id 35, savanna
    public static final Biome frozenOcean; // id 36, savanna plateau
    public static final Biome mushroomIsland; // id 37, mesa
    public static final Biome mushroomShore; // id 38, mesa plateau F
    public static final Biome beach; // id 39, mesa plateau
    public static final Biome plainsMutated; // id 3, extreme hills
    /**
     * Alias for defaultBiome, assigned right after all named biomes are built.
     */
    public static final Biome baseBiome;
    protected static final ScatterFeature scatterFeature;
    protected static final ScatterFeature3 doublePlantFeature;
    /**
     * Cipher objects for decodeString, keyed by thread id; each entry is an array holding a
     * Cipher, a SecretKeyFactory and an IvParameterSpec.
     */
    private static final Map threadCache;
    /**
     * Output of the initializer's first decryption pass, one string per index. decodeString
     * decrypts entry n a second time, using a key built from its caller's seed.
     */
    private static final String[] decodedStrings;
    /**
     * Results of decodeString, filled lazily and indexed like decodedStrings; a null slot means
     * that index has not been decoded yet.
     */
    private static final String[] decodedCache;
    /**
     * Base value from which methods derive local seeds by XOR with constants; those seeds select
     * and key the encrypted strings. It is computed before the static block runs, because static
     * field initializers and static blocks execute in textual order.
     */
    private static final long seedKey = Bootstrap3.create(0x9c65f32b2ba0bdccL ^ 0x5285fd8d6356ba0L,
            0x81fa42e8288c1255L ^ 0x103c16fdebeb64b7L, MethodHandles.lookup().lookupClass())
            .scale(0xa0c70201b198c9ecL ^ 0xa0c78f6acdad7444L);
    /**
     * Guard read by the throw-null checks inside loops. It starts false by Java default, and while
     * it stays false those checks do nothing.
     */
    private static boolean assertionsOff;
    
    static {
        try {
            // Seed for this initializer. It keys the first decryption pass, and XORed with
            // per-call constants it selects each biome name below.
            long seed = seedKey ^ (0x6e514d83a29f9d05L ^ 0x6e513696e9b41e6eL);
            // Created before anything calls decodeString, since the withName chains below reach it
            // through the decodeSite methods.
            threadCache = new HashMap<>((int) ((long) -1897613477 ^ -1897613482));
            
            Cipher cipher;
            // One cipher decrypts every chunk. After init with a fixed mode, key and IV, doFinal
            // can be called again and again, because each doFinal returns the cipher to its
            // initialized state.
            Cipher instance = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1497038741 ^ 1497038743);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The key bytes are slices of the seed. The first byte comes from an unsigned right
            // shift of the seed; each later byte comes from a left shift by a multiple of its
            // index followed by an unsigned right shift. decodeString builds its key in the same
            // way.
            byte[] keyBytes = new byte[(int) ((long) -1927922686 ^ -1927922678)];
            keyBytes[(int) ((long) 570212179 ^ 570212179)] = (byte) (int) (seed >>> (int) ((long) 468205501 ^ 468205445));
            int index = (int) ((long) 868626224 ^ 868626225);
            while (index < (int) ((long) -2012179840 ^ -2012179832)) {
                keyBytes[index] = (byte) (int) (seed << index * (int) ((long) 881226841 ^ 881226833) >>> (int) ((long) -451608715 ^ -451608755));
                index++;
                if (assertionsOff) throw null;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -53507547 ^ -53507539)]));
            // Collects the decoded chunks in the order they are read; its length limits how many
            // chunks can be stored.
            String[] strings = new String[(int) ((long) 1305791806 ^ 1305791761)];
            int stringIndex = (int) ((long) 1257600995 ^ 1257600995);
            String encoded = "";
            int length = "".length();
            int chunkLength = (int) ((long) 1905137162 ^ 1905137170);
            int pos = (int) ((long) -1003377517 ^ 1003377516);
            
            // Each chunk is a length character followed by that many characters. pos moves past
            // the chunk, the character found there becomes the next chunkLength, and decoding
            // stops once pos reaches length.
            label0:
            while (true) {
                ++pos;
                String chunk = encoded.substring(pos, pos + chunkLength);
                int state = (int) ((long) 693202874 ^ -693202875);
                do {
                    if (assertionsOff) throw null;
                    
                    // Each chunk is decrypted from its ISO-8859-1 bytes, turned into text by
                    // decodeBytes and interned, so equal strings share one instance.
                    String decoded = decodeBytes(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // The starting state takes the default branch, which restarts the outer loop
                    // for each chunk of the first source. When that source ends, it loads the next
                    // source fields and drops to state 0, which decodes the rest and leaves the
                    // loop at its end.
                    switch (state) {
                        case 0: {
                            strings[stringIndex++] = decoded;
                            if ((pos += chunkLength) < length) {
                                chunkLength = encoded.charAt(pos);
                            } else {
                                break label0;
                            }
                            break;
                        }
                        default: {
                            strings[stringIndex++] = decoded;
                            if ((pos += chunkLength) < length) {
                                chunkLength = encoded.charAt(pos);
                                if (assertionsOff) throw null;
                                continue label0;
                            } else {
                                encoded = "";
                                length = "".length();
                                chunkLength = (int) ((long) 2016178480 ^ 2016178464);
                                pos = (int) ((long) 811140399 ^ -811140400);
                            }
                            break;
                        }
                    }
                    ++pos;
                    chunk = encoded.substring(pos, pos + chunkLength);
                    state = (int) ((long) -118677741 ^ -118677741);
                } while (!assertionsOff);
                throw null;
            }
            
            // Assigned only after every chunk has been stored, so decodeString never sees a partly
            // filled table from this pass.
            decodedStrings = strings;
            decodedCache = new String[(int) ((long) 120540707 ^ 120540684)];
            if (assertionsOff) throw null;
            
            // The logger and every Dimensions value must exist before the constructor calls below,
            // because the constructor reads defaultParams and byId may log.
            logger = LogManager.getLogger();
            defaultParams = new Dimensions(0.1f, 0.2f);
            oceanParams = new Dimensions(-0.5f, 0.0f);
            shallowParams = new Dimensions(-1.0f, 0.1f);
            extremeEdge = new Dimensions(-1.8f, 0.1f);
            lowParams = new Dimensions(0.125f, 0.05f);
            extremeParams = new Dimensions(0.2f, 0.2f);
            sandParams = new Dimensions(0.45f, 0.3f);
            desertParams = new Dimensions(1.5f, 0.025f);
            hillsVariant = new Dimensions(1.0f, 0.5f);
            rockyParams = new Dimensions(0.0f, 0.025f);
            mountainParams = new Dimensions(0.1f, 0.8f);
            stoneParams = new Dimensions(0.2f, 0.3f);
            mesaParams = new Dimensions(-0.2f, 0.1f);
            
            // Created before any biome, since each constructor writes itself into this array.
            biomeList = new Biome[(int) ((long) 1970105820 ^ 1970105564)];
            biomeSet = Sets.newHashSet();
            nameMap = Maps.newHashMap();
            
            // Each chain runs the constructor first, which registers the biome under its id, and
            // then applies setters in order. withColor copies the color into colorIndex, so a
            // later withIndex in the same chain overrides it. The name comes from a decodeSite
            // call whose second argument mixes a constant with seed.
            defaultBiome = new EmptyBiome((int) ((long) -893271049 ^ -893271049)).withColor((int) ((long) 958271640 ^ 958271720)).withName(decodeSite0((int) ((long) -713031256 ^ -713010140), 0xe8db992afbb002b6L ^ 0x8731aee1696eb0e4L ^ seed)).withParams(Biome.shallowParams);
            sandMesa = new SandMesaBiome((int) ((long) 951829072 ^ 951829073)).withColor((int) ((long) -870231801 ^ -861085081)).withName(decodeSite1((int) ((long) 1990210257 ^ 1990205535), 0x6d491bed734e315aL ^ 0xcc4632339bc436L ^ seed));
            // disableRain clears rainEnabled, and setParams(2.0f, 0.0f) stores temperature 2.0 and
            // rainfall 0.0. getTemperatureGroup maps that temperature to HIGH, and canRain is
            // false for this biome.
            mesaBryce = new RandomizedNode((int) ((long) 591444044 ^ 591444046)).withColor((int) ((long) 1976046296 ^ 1966245568)).withName(decodeSite2((int) ((long) 1673800021 ^ 1673808053), 0x95da96baebdf03e8L ^ 0x8578c562a48c85dfL ^ seed)).disableRain().setParams(2.0f, 0.0f).withParams(Biome.lowParams);
            // The second constructor argument is a boolean formed by comparing an XOR with zero.
            // withParams and setParams write different fields, so their order in the chain does
            // not matter.
            plainsMutated = new MutatedBiome((int) ((long) 125950842 ^ 125950841), (int) ((long) 232430248 ^ 232430248) != 0).withColor((int) ((long) -1155442509 ^ -1153353517)).withName(decodeSite3((int) ((long) 702078417 ^ 702086858), 0x9b25de360fac1f1dL ^ 0xc95f611f187e5bd2L ^ seed)).withParams(Biome.hillsVariant).setParams(0.2f, 0.3f);
            mutated = new TerrainGenerator((int) ((long) -955496096 ^ -955496092), (int) ((long) -1340386146 ^ -1340386146)).withColor((int) ((long) -1803978868 ^ -1803808339)).withName(decodeSite4((int) ((long) 762925890 ^ 762928696), 0xaca1f67640f958aaL ^ 0x8b2dc2c301473228L ^ seed));
            // setColorOverride replaces the default colorOverride set by the constructor.
            // Temperature 0.25 lies outside the band that setParams rejects.
            terrainLayerF = new TerrainLayer((int) ((long) -2114309751 ^ -2114309748), (int) ((long) -1165501285 ^ -1165501285)).withColor((int) ((long) -1814192229 ^ -1814627902)).withName(decodeSite5((int) ((long) -809644630 ^ -809653896), 0xa31a0a6be398673L ^ 0x382ad194d010855aL ^ seed)).setColorOverride((int) ((long) -1618537224 ^ -1614172471)).setParams(0.25f, 0.8f).withParams(Biome.extremeParams);
            bambooJungle = new OceanBiome((int) ((long) 640355274 ^ 640355276)).withColor((int) ((long) 899977188 ^ 899905110)).withName(decodeSite6((int) ((long) -493063918 ^ -493063664), 0x1cd0fb0f80f563c6L ^ 0x4b61e686a2af872cL ^ seed)).setColorOverride((int) ((long) -707834908 ^ -716905300)).withParams(Biome.mesaParams).setParams(0.8f, 0.9f);
            coldTaiga = new ColdTaigaBiome((int) ((long) 1918107571 ^ 1918107572)).withColor((int) ((long) 1847321456 ^ 1847321487)).withName(decodeSite7((int) ((long) -1003141103 ^ -1003153854), 0x71e16727f8393853L ^ 0x4cd303da777f01e9L ^ seed)).withParams(Biome.oceanParams);
            taigaMutated = new SimpleTerrainGenerator((int) ((long) -2072310993 ^ -2072311001)).withColor((int) ((long) -1324398574 ^ -1309652974)).withName(decodeSite8((int) ((long) 1428262883 ^ 1428278769), 0xc73aec60bb6dc741L ^ 0xee688a164707e2acL ^ seed)).disableRain().setParams(2.0f, 0.0f);
            swampHills = new TypedPlan((int) ((long) 802806785 ^ 802806792)).withColor((int) ((long) -868537162 ^ -860115895)).withName(decodeSite9((int) ((long) -260580760 ^ -260582143), 0xcbe1f336d42c461dL ^ 0x836b0343e322ae82L ^ seed)).disableRain();
            // setSnowy makes canRain return false whatever rainEnabled holds. Temperature 0.0 maps
            // to LOW in getTemperatureGroup.
            darkForest = new EmptyBiome((int) ((long) 84154101 ^ 84154111)).withColor((int) ((long) -1326042016 ^ -1335450432)).withName(decodeSite10((int) ((long) -542483373 ^ -542501345), 0x7daed1884226e8a0L ^ 0x62608b48bf694535L ^ seed)).setSnowy().withParams(Biome.shallowParams).setParams(0.0f, 0.5f);
            birchMutated = new ColdTaigaBiome((int) ((long) -705886262 ^ -705886271)).withColor((int) ((long) -53117893 ^ -59384636)).withName(decodeSite11((int) ((long) 2060566231 ^ 2060553035), 0x1d4543c189d3de88L ^ 0x3d80ecaaf2ff0ceeL ^ seed)).setSnowy().withParams(Biome.oceanParams).setParams(0.0f, 0.5f);
            forest = new ForestBiome((int) ((long) 351060620 ^ 351060608), (int) ((long) -747311710 ^ -747311710) != 0).withColor((int) ((long) -229229988 ^ -223754845)).withName(decodeSite12((int) ((long) -1110801192 ^ -1110770274), 0xf9b7da185e847439L ^ 0xd569a460329b6a8eL ^ seed)).setSnowy().setParams(0.0f, 0.5f).withParams(Biome.lowParams);
            forestHills = new ForestBiome((int) ((long) 1247866792 ^ 1247866789), (int) ((long) -559171133 ^ -559171133) != 0).withColor((int) ((long) 945032634 ^ 955559194)).withName(decodeSite13((int) ((long) 1667444920 ^ 1667454783), 0xb1ab76a39c9cc0dbL ^ 0x87b71325748640a5L ^ seed)).setSnowy().withParams(Biome.sandParams).setParams(0.0f, 0.5f);
            ocean2 = new PlainBiome((int) ((long) 1569784510 ^ 1569784496)).withColor((int) ((long) 1524288141 ^ 1512426098)).withName(decodeSite14((int) ((long) 583702409 ^ 583721934), 0xc01bd55895e99955L ^ 0xb74055fdb0d40af6L ^ seed)).setParams(0.9f, 1.0f).withParams(Biome.stoneParams);
            sky = new PlainBiome((int) ((long) 1362382064 ^ 1362382079)).withColor((int) ((long) -1644033724 ^ -1633547845)).withName(decodeSite15((int) ((long) 1415367138 ^ 1415362855), 0x6fe69e23f8944b25L ^ 0x21e3b5c74a45dc0aL ^ seed)).setParams(0.9f, 1.0f).withParams(Biome.rockyParams);
            hell = new CacheReadyState((int) ((long) -6870860 ^ -6870876)).withColor((int) ((long) -1699431151 ^ -1706138812)).withName(decodeSite16((int) ((long) -279881869 ^ -279894488), 0xc997f0742b0c2f40L ^ 0xcd8739e3b29db9e5L ^ seed)).setParams(0.8f, 0.4f).withParams(Biome.rockyParams);
            icePlains = new RandomizedNode((int) ((long) 634449685 ^ 634449668)).withColor((int) ((long) -520500204 ^ -534015226)).withName(decodeSite17((int) ((long) 75391153 ^ 75377221), 0x41cd80b0202541c7L ^ 0x5de7af27555b6cdeL ^ seed)).disableRain().setParams(2.0f, 0.0f).withParams(Biome.sandParams);
            swamp = new TerrainGenerator((int) ((long) 801570099 ^ 801570081), (int) ((long) 1619401771 ^ 1619401771)).withColor((int) ((long) 1795269215 ^ 1797519171)).withName(decodeSite18((int) ((long) 381151447 ^ 381132536), 0x7f64bd9ae303a477L ^ 0x5b56e2fd18f735a8L ^ seed)).withParams(Biome.sandParams);
            birchForest = new TerrainLayer((int) ((long) 233030360 ^ 233030347), (int) ((long) -951455923 ^ -951455923)).withColor((int) ((long) 305096334 ^ 305749949)).withName(decodeSite19((int) ((long) 1159042881 ^ 1159045715), 0xe909bba59c14425dL ^ 0x99afd07afcfe90acL ^ seed)).setColorOverride((int) ((long) 1001970431 ^ 1006002382)).setParams(0.25f, 0.8f).withParams(Biome.sandParams);
            // Uses the result of hillsVariant.scaled() rather than hillsVariant itself, so its
            // height and variation can differ from plainsMutated and iceSpikes.
            coldBeach = new MutatedBiome((int) ((long) -1834158598 ^ -1834158610), (int) ((long) 646186715 ^ 646186714) != 0).withColor((int) ((long) -610229862 ^ -606938880)).withName(decodeSite20((int) ((long) -269929 ^ -280726), 0x1ec5c1437a5373deL ^ 0x65329458269042c4L ^ seed)).withParams(Biome.hillsVariant.scaled()).setParams(0.2f, 0.3f);
            stoneBeach = new DecoratedBiome((int) ((long) 50158329 ^ 50158316), (int) ((long) -868214236 ^ -868214236) != 0).withColor((int) ((long) 333408902 ^ 327946639)).withName(decodeSite21((int) ((long) -1009901407 ^ -1009894841), 0xaebd32f1919c4757L ^ 0xcd955cf5b85cba61L ^ seed)).setColorOverride((int) ((long) -1105861027 ^ -1102668460)).setParams(0.95f, 0.9f);
            river = new DecoratedBiome((int) ((long) -536492735 ^ -536492713), (int) ((long) -250651515 ^ -250651515) != 0).withColor((int) ((long) 1028017991 ^ 1030360386)).withName(decodeSite22((int) ((long) 1253827269 ^ 1253818128), 0xf8d86dbbe8c28adcL ^ 0xa23faa2767b030dcL ^ seed)).setColorOverride((int) ((long) 1721710049 ^ 1724665576)).setParams(0.95f, 0.9f).withParams(Biome.sandParams);
            roofedForest = new DecoratedBiome((int) ((long) -1074213255 ^ -1074213266), (int) ((long) 1866246561 ^ 1866246560) != 0).withColor((int) ((long) 499507317 ^ 497511266)).withName(decodeSite23((int) ((long) -532780497 ^ -532799206), 0x8dafac9de8aefe4bL ^ 0xbf1ba960c23c528dL ^ seed)).setColorOverride((int) ((long) -196272421 ^ -199334446)).setParams(0.95f, 0.8f);
            savanna = new EmptyBiome((int) ((long) 498080794 ^ 498080770)).withColor((int) ((long) -1687212614 ^ -1687212662)).withName(decodeSite24((int) ((long) 2072401299 ^ 2072408780), 0xbc55a293167eec2dL ^ 0xb61af3ab272b2ca1L ^ seed)).withParams(Biome.extremeEdge);
            mesa = new PlainsBiome((int) ((long) 957976343 ^ 957976334)).withColor((int) ((long) 1878202782 ^ 1867627290)).withName(decodeSite25((int) ((long) 1837681076 ^ 1837672021), 0x96603e052fc266e0L ^ 0xc74cc5101d3d6ef6L ^ seed)).setParams(0.2f, 0.3f).withParams(Biome.mountainParams);
            // Temperature 0.05 is accepted because it is below the rejected band. setSnowy at the
            // end of the chain still takes effect, so this biome never rains.
            desert = new CacheReadyState((int) ((long) -902427688 ^ -902427710)).withColor((int) ((long) 1736336414 ^ 1736742110)).withName(decodeSite26((int) ((long) 1874695248 ^ 1874713077), 0x5074daaa9ec92242L ^ 0x61ff467b7a1c8807L ^ seed)).setParams(0.05f, 0.3f).withParams(Biome.rockyParams).setSnowy();
            // withName runs before withColor here; the order is free because the two setters write
            // unrelated fields.
            desertHills = new TerrainGenerator((int) ((long) -132702617 ^ -132702596), (int) ((long) 1533675455 ^ 1533675453)).withName(decodeSite27((int) ((long) -349036403 ^ -349016155), 0x8c1cbe36b9add2c2L ^ 0xa4dfcb28a1c77a01L ^ seed)).withColor((int) ((long) -175044823 ^ -173968531));
            deepOcean = new TerrainGenerator((int) ((long) 1591334232 ^ 1591334212), (int) ((long) -445838074 ^ -445838076)).withName(decodeSite28((int) ((long) -717668637 ^ -717676224), 0xab3374bd01580f97L ^ 0xc574bbc6fdd177c9L ^ seed)).withColor((int) ((long) -311129017 ^ -311700619)).withParams(Biome.sandParams);
            extremeHillsDef = new TerrainGenerator((int) ((long) -324709510 ^ -324709529), (int) ((long) -817497120 ^ -817497117)).withColor((int) ((long) -1549632783 ^ -1545458709)).withName(decodeSite29((int) ((long) -187071913 ^ -187044673), 0x5290be4541c266e5L ^ 0x339d145f56bf6ff1L ^ seed));
            // withIndex comes last, so colorIndex ends up as its argument rather than the color
            // that withColor copied in. Temperature −0.5 maps to LOW.
            frozenRiverDef = new TerrainLayer((int) ((long) 309327981 ^ 309327987), (int) ((long) -130491138 ^ -130491138)).withColor((int) ((long) -1602464741 ^ -1605566127)).withName(decodeSite30((int) ((long) -2006492740 ^ -2006492995), 0xa60a104485adc30fL ^ 0xb106b8ed916da5d3L ^ seed)).setColorOverride((int) ((long) 818925728 ^ 813787793)).setSnowy().setParams(-0.5f, 0.4f).withParams(Biome.extremeParams).withIndex((int) ((long) 1017870305 ^ 1012172830));
            extremeHills = new TerrainLayer((int) ((long) 480968780 ^ 480968787), (int) ((long) -1689703455 ^ -1689703455)).withColor((int) ((long) 6015686 ^ 8386032)).withName(decodeSite31((int) ((long) 687693169 ^ 687676418), 0x8b0308890b7c12e5L ^ 0xce6b97bed84db464L ^ seed)).setColorOverride((int) ((long) -384273170 ^ -380186913)).setSnowy().setParams(-0.5f, 0.4f).withParams(Biome.sandParams).withIndex((int) ((long) -1348595367 ^ -1352536410));
            forestVar = new TerrainLayer((int) ((long) -1230502297 ^ -1230502329), (int) ((long) -1049576099 ^ -1049576100)).withColor((int) ((long) -1221805593 ^ -1217011786)).withName(decodeSite32((int) ((long) 154890280 ^ 154866962), 0x31807f2dcd414b52L ^ 0x43704a7401ca499dL ^ seed)).setColorOverride((int) ((long) -130695937 ^ -126155058)).setParams(0.3f, 0.8f).withParams(Biome.extremeParams);
            taigaVar = new TerrainLayer((int) ((long) -274267144 ^ -274267175), (int) ((long) -1570877719 ^ -1570877720)).withColor((int) ((long) 335250336 ^ 331271326)).withName(decodeSite33((int) ((long) 428216716 ^ 428224439), 0x6d0112ee7571bde9L ^ 0x173761ecba306433L ^ seed)).setColorOverride((int) ((long) 1898284250 ^ 1902853867)).setParams(0.3f, 0.8f).withParams(Biome.sandParams);
            iceSpikes = new MutatedBiome((int) ((long) 693579931 ^ 693579961), (int) ((long) 649898049 ^ 649898048) != 0).withColor((int) ((long) 1999744369 ^ 2002902305)).withName(decodeSite34((int) ((long) -69247985 ^ -69266496), 0x35e0d8129ec2b912L ^ 0x26e630b65cf31102L ^ seed)).withParams(Biome.hillsVariant).setParams(0.2f, 0.3f);
            // Temperature 1.2 maps to HIGH, and disableRain means canRain is false.
            frozenRiver = new FrozenRiverBiome((int) ((long) 1632089839 ^ 1632089804)).withColor((int) ((long) -571851595 ^ -581464342)).withName(decodeSite35((int) ((long) 546753518 ^ 546738829), 0x8a07d78dd2583681L ^ 0xeec30c5f4f760830L ^ seed)).setParams(1.2f, 0.0f).disableRain().withParams(Biome.lowParams);
            frozenOcean = new FrozenRiverBiome((int) ((long) -1232148257 ^ -1232148229)).withColor((int) ((long) -1598199558 ^ -1608845922)).withName(decodeSite36((int) ((long) 1680196838 ^ 1680211666), 0xa09ecfed6573f239L ^ 0xcc7a24126428afdbL ^ seed)).setParams(1.0f, 0.0f).disableRain().withParams(Biome.desertParams);
            // NoiseTerrainLayer takes two booleans, each written as an XOR compared with zero.
            mushroomIsland = new NoiseTerrainLayer((int) ((long) 1366124081 ^ 1366124052), (int) ((long) -2131725030 ^ -2131725030) != 0, (int) ((long) 2098456313 ^ 2098456313) != 0).withColor((int) ((long) 1028338059 ^ 1033008286)).withName(decodeSite37((int) ((long) -273918482 ^ -273940077), 0x4f78bb4921c2993bL ^ 0x6b60c5001682a9eL ^ seed));
            mushroomShore = new NoiseTerrainLayer((int) ((long) -204828940 ^ -204828974), (int) ((long) -1446992070 ^ -1446992070) != 0, (int) ((long) 1368123525 ^ 1368123524) != 0).withColor((int) ((long) 392866355 ^ 400178518)).withName(decodeSite38((int) ((long) 1095864875 ^ 1095874956), 0x6d0d68f7539d8e16L ^ 0x3d88bd847869425dL ^ seed)).withParams(Biome.desertParams);
            beach = new NoiseTerrainLayer((int) ((long) -1697464831 ^ -1697464794), (int) ((long) 1444580915 ^ 1444580915) != 0, (int) ((long) 1850619727 ^ 1850619727) != 0).withColor((int) ((long) -2078706834 ^ -2066481397)).withName(decodeSite39((int) ((long) 527364126 ^ 527340696), 0x80eff0a986659a2aL ^ 0xf0ad50a867271942L ^ seed)).withParams(Biome.desertParams);
            
            baseBiome = Biome.defaultBiome;
            
            // Each getMutated call builds a variant at this biome's id plus a fixed offset. The
            // returned object is discarded because the Biome constructor has already stored it in
            // biomeList, and that array is what the registration loop reads.
            Biome.sandMesa.getMutated();
            Biome.mesaBryce.getMutated();
            Biome.mutated.getMutated();
            Biome.terrainLayerF.getMutated();
            Biome.bambooJungle.getMutated();
            Biome.forest.getMutated();
            Biome.stoneBeach.getMutated();
            Biome.roofedForest.getMutated();
            Biome.frozenRiverDef.getMutated();
            Biome.frozenRiver.getMutated();
            Biome.frozenOcean.getMutated();
            Biome.mushroomIsland.getMutated();
            Biome.mushroomShore.getMutated();
            Biome.beach.getMutated();
            Biome.desertHills.getMutated();
            Biome.deepOcean.getMutated();
            Biome.extremeHillsDef.getMutated();
            Biome.forestVar.getMutated();
            Biome.plainsMutated.getMutated();
            Biome.iceSpikes.getMutated();
            // Builds one more variant of forestVar, under an id taken from taigaVar's id plus a
            // different fixed offset, and names it from decodeSite40; the getMutated results above
            // get no name from this chain.
            Biome.forestVar.createMutated(Biome.taigaVar.id + (int) ((long) 1361743904 ^ 1361744032)).withName(decodeSite40((int) ((long) -1521566062 ^ -1521579600), 0x8c885ccc1632f401L ^ 0xbdc57e99af8c24f9L ^ seed));
    
            // Runs after every biome, variants included, is in biomeList; null slots are ids that
            // no biome used.
            for (Biome biome : biomeList) {
                if (biome != null) {
                    // A repeated name, including two biomes whose names are both null, aborts
                    // class initialization. The Error message joins decoded text, the name, the id
                    // already holding it and the new id.
                    if (nameMap.containsKey(biome.name)) {
                        throw new Error(decodeSite41((int) ((long) -928366187 ^ -928354289), 0xe8c98cefc00251cfL ^ 0xe5ed6e53c44d07b0L ^ seed) + biome.name + decodeSite42(
                                (int) ((long) -76978140 ^ -76975925), 0x8cd93a7c441733f9L ^ 0xfc2f5704e4994cf0L ^ seed) + ((Biome) nameMap.get(
                                biome.name)).id + decodeSite43((int) ((long) 200036019 ^ 200038839), 0x8fce402fa9d217cbL ^ 0x8fdc8f40ddd2e720L ^ seed) + biome.id);
                    }
    
                    nameMap.put(biome.name, biome);
                    // Every biome goes into nameMap, but only ids below a fixed cutoff are added
                    // to biomeSet.
                    if (biome.id < (int) ((long) 1011754657 ^ 1011754529)) {
                        biomeSet.add(biome);
                    }
                }
            }
    
            // These four stay in biomeList and nameMap but are kept out of biomeSet.
            biomeSet.remove(Biome.taigaMutated);
            biomeSet.remove(Biome.swampHills);
            biomeSet.remove(Biome.darkForest);
            biomeSet.remove(Biome.coldBeach);
            // Both noise fields use fixed Random seeds, so the values they produce repeat from run
            // to run.
            noise = new OctaveNoise2D(new Random(0xee02628dc24e96a9L ^ 0xee02628dc24e927bL),
                    (int) ((long) -780997604 ^ -780997603));
            secondaryNoise = new OctaveNoise2D(new Random(0xafb142f3dabece3dL ^ 0xafb142f3dabec714L),
                    (int) ((long) -63002782 ^ -63002781));
            scatterFeature = new ScatterFeature();
            doublePlantFeature = new ScatterFeature3();
        }
        catch (Throwable throwable) {
            // rethrow passes the original throwable on unchanged. A non-Error leaving a static
            // initializer is wrapped by the JVM in ExceptionInInitializerError, and later uses of
            // the class then fail.
            throw rethrow(throwable);
        }
    }

    /**
     * Base temperature set through setParams. getTemperatureAt lowers it above a height threshold,
     * and getTemperatureGroup buckets it.
     */
    public float temperature;
    /**
     * getColorFor and getWaterColor clamp this to 0..1, and isHighHumidity compares it with 0.85.
     */
    public float rainfall;
    /**
     * Index into biomeList, fixed at construction.
     */
    public final int id;
    /**
     * The blocks generateTerrain places at a surface and in the layers just under it; the
     * constructor defaults them to grass and dirt.
     */
    public BlockState topBlock;
    public BlockState fillerBlock;
    public float baseHeight;
    public float baseVariation;
    public String name;
    /**
     * Created by createSurfaceBuilder inside the Biome constructor; buildSurface passes it this
     * biome along with the world, random source and position.
     */
    public WorldDecorator surfaceBuilder;
    /**
     * Set by setSnowy; while true, canRain returns false.
     */
    protected boolean snowy;

    /**
     * The name becomes this biome's nameMap key during registration, so it must be unique among
     * registered biomes.
     */
    protected Biome withName(String name) {
        this.name = name;
        return this;
    }
    
    /**
     * Read by isSnowy and canRain.
     */
    public boolean isSnowyBiome() {
        return this.snowy;
    }

    /**
     * withColor copies color into this and withIndex replaces it; setColor can instead derive it
     * from part of the color's bits.
     */
    public int colorIndex;
    public int color;
    /**
     * Starts at a constant in the constructor, and setColorOverride replaces it.
     */
    public int colorOverride;
    /**
     * Each biome gets its own fresh ArrayList, filled in the constructor. getSpawns returns these
     * lists themselves, so a caller's edits change the biome.
     */
    protected List monsterSpawns;
    protected List creatureSpawns;
    protected List waterCreatureSpawns;
    protected List ambientSpawns;
    /**
     * Cleared by disableRain; canRain also requires that the biome is not snowy.
     */
    protected boolean rainEnabled;
    /**
     * The two features getSpawnEntry picks between; each biome builds its own instances.
     */
    protected CommonFeature spawnSettings;
    protected TreeGenerator branchedTreeFeature;

    protected WorldColors worldColors;
    public int mobCap;

    /**
     * Always passes false for hasColorIndex, so colorIndex becomes equal to color.
     */
    protected Biome withColor(int color) {
        setColor(color,
                (int) ((long) 447721270 ^ 447721270) != 0);
        return this;
    }

    /**
     * In the initializer chains this follows withColor, so its value is the one kept.
     */
    protected Biome withIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        return this;
    }

    /**
     * Copies width into baseHeight and height into baseVariation; for example,
     * withParams(oceanParams) gives baseHeight −0.5 and baseVariation 0.0. The method is final, so
     * subclasses cannot change this mapping.
     */
    protected final Biome withParams(Dimensions dims) {
        this.baseHeight = dims.width;
        this.baseVariation = dims.height;
        return this;
    }

    /**
     * Marks the biome snowy; canRain then returns false.
     */
    protected Biome setSnowy() {
        this.snowy = (int) ((long) -975964478 ^ -975964477) != 0;
        return this;
    }

    /**
     * Sets every default before storing itself at biomeList[id], so an id outside the array throws
     * before registration and a reused id replaces the earlier biome. createSurfaceBuilder is
     * called from here, before any subclass field initializer has run, so overrides must not
     * depend on subclass fields.
     */
    protected Biome(int id) {
        this.topBlock = Blocks.GRASS.defaultState();
        this.fillerBlock = Blocks.dirt.defaultState();
        this.colorOverride = (int) ((long) 1644977785 ^ 1648541256);
        // Reads the static defaultParams, which the static initializer assigns before constructing
        // any biome.
        this.baseHeight = Biome.defaultParams.width;
        this.baseVariation = Biome.defaultParams.height;
        this.temperature = 0.5f;
        this.rainfall = 0.5f;
        this.mobCap = (int) ((long) -195966573 ^ -189909396);
        this.monsterSpawns = Lists.newArrayList();
        this.creatureSpawns = Lists.newArrayList();
        this.waterCreatureSpawns = Lists.newArrayList();
        this.ambientSpawns = Lists.newArrayList();
        this.rainEnabled = ((int) ((long) 1815309422 ^ 1815309423) != 0);
        this.spawnSettings = new CommonFeature(
                (int) ((long) -2063890760 ^ -2063890760) != 0);
        this.branchedTreeFeature = new TreeGenerator(
                (int) ((long) -615577965 ^ -615577965) != 0);
        this.worldColors = new WorldColors();

        // id is assigned before registration and before createSurfaceBuilder, so an override of
        // that method can already read it.
        this.id = id;
        Biome.biomeList[id] = this;
        this.surfaceBuilder = this.createSurfaceBuilder();
        // Every biome starts with five creature entries, seven monster entries, one water entry
        // and one ambient entry, each a ClassBinding of an entity class and three integers.
        // Subclass constructors run after this and may change the lists.
        this.creatureSpawns.add(new ClassBinding(Animal.class,
                (int) ((long) -567130618 ^ -567130614), (int) ((long) 1635395489 ^ 1635395493),
                (int) ((long) 1620242316 ^ 1620242312)));
        this.creatureSpawns.add(new ClassBinding(Cat.class,
                (int) ((long) 365643223 ^ 365643229), (int) ((long) -537282221 ^ -537282224),
                (int) ((long) -1053000958 ^ -1053000959)));
        this.creatureSpawns.add(new ClassBinding(EntityCow.class,
                (int) ((long) -34081031 ^ -34081037), (int) ((long) 1023870543 ^ 1023870539),
                (int) ((long) -1244736536 ^ -1244736532)));
        this.creatureSpawns.add(new ClassBinding(Arrow2.class,
                (int) ((long) -229977335 ^ -229977341), (int) ((long) -827453900 ^ -827453904),
                (int) ((long) -1178609522 ^ -1178609526)));
        this.creatureSpawns.add(new ClassBinding(EntitySheep.class,
                (int) ((long) 558174066 ^ 558174074), (int) ((long) 1236893094 ^ 1236893090),
                (int) ((long) -1699928402 ^ -1699928406)));
        this.monsterSpawns.add(new ClassBinding(HostileCreature.class,
                (int) ((long) -2013258278 ^ -2013258306), (int) ((long) 170729559 ^ 170729555),
                (int) ((long) 1947006669 ^ 1947006665)));
        this.monsterSpawns.add(new ClassBinding(EntityHost.class,
                (int) ((long) 1843414537 ^ 1843414637), (int) ((long) 1184798248 ^ 1184798252),
                (int) ((long) 190328738 ^ 190328742)));
        this.monsterSpawns.add(new ClassBinding(BiomeTypeC.class,
                (int) ((long) 376654356 ^ 376654448), (int) ((long) -1918620989 ^ -1918620985),
                (int) ((long) 509725245 ^ 509725241)));
        this.monsterSpawns.add(new ClassBinding(AttackingCreature.class,
                (int) ((long) 889267994 ^ 889268094), (int) ((long) -853763071 ^ -853763067),
                (int) ((long) 2064912953 ^ 2064912957)));
        this.monsterSpawns.add(new ClassBinding(SlimeEntity.class,
                (int) ((long) 179820892 ^ 179820856), (int) ((long) -265796039 ^ -265796035),
                (int) ((long) 2025629383 ^ 2025629379)));
        this.monsterSpawns.add(new ClassBinding(TargetingMob.class,
                (int) ((long) 267928777 ^ 267928771), (int) ((long) -1195844578 ^ -1195844577),
                (int) ((long) 188094739 ^ 188094743)));
        this.monsterSpawns.add(new ClassBinding(SpawnerMob.class,
                (int) ((long) -1828679754 ^ -1828679757), (int) ((long) 983455522 ^ 983455523),
                (int) ((long) 1390977563 ^ 1390977562)));
        this.waterCreatureSpawns.add(new ClassBinding(AnimatedLimb.class,
                (int) ((long) 619106508 ^ 619106502), (int) ((long) 1841774838 ^ 1841774834),
                (int) ((long) 1293265296 ^ 1293265300)));
        this.ambientSpawns.add(new ClassBinding(EntitySquid.class,
                (int) ((long) 283739820 ^ 283739814), (int) ((long) -1825411308 ^ -1825411300),
                (int) ((long) -342516424 ^ -342516432)));
    }

    /**
     * Creates a variant at id plus a fixed offset through createMutated; that id must fit in
     * biomeList, or the constructor throws.
     */
    protected Biome getMutated() {
        return this
                .createMutated(this.id + (int) ((long) -333695707 ^ -333695579));
    }

    /**
     * Override point, called once per biome from the constructor; see the constructor's note about
     * subclass fields.
     */
    protected WorldDecorator createSurfaceBuilder() {
        return new WorldDecorator();
    }

    public float getEntityRate() {
        return 0.1f;
    }

    /**
     * This version returns a new grass-palette feature on every call.
     */
    public AbstractTickRule createFeatureCfg(Random random) {
        return new ScatterFeature6(Palette.GRASS);
    }

    /**
     * Delegates to the surface builder made in the constructor, passing this biome with the world,
     * random source and position.
     */
    public void buildSurface(World flags, Random random, BlockPos pos) {
        this.surfaceBuilder.generate(flags, random, this, pos);
    }

    public boolean isSnowy() {
        return this.isSnowyBiome();
    }

    /**
     * Returns POPPY only when nextInt draws 0, so with bound b it is picked once in b on average;
     * nextInt throws IllegalArgumentException if the bound is not positive.
     */
    public Choice pickFlower(Random random, BlockPos pos) {
        long seed = seedKey ^ (0x3b2f169c293ca12dL ^ 0x3b2f331672e468dbL);
        try {
            return (random.nextInt(
                    (int) ((long) 1991710442 ^ 1991710441)) > 0) ?
                    Choice.DANDELION :
                    Choice.POPPY;
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    /**
     * At or below a height threshold this returns the base temperature. Above it, it subtracts
     * (4·noise(x/8, z/8) + y − 64)·0.05/30. Example: temperature 0.8, y = 94 and a noise sample of
     * 0 give 0.8 − 30·0.05/30 = 0.75, and each further 30 blocks removes another 0.05.
     */
    public final float getTemperatureAt(BlockPos pos) {
        long seed = seedKey ^ (0x8d426e6c6408feb8L ^ 0x8d4258ed5e4c12a2L);
        if (pos.getY() > (int) ((long) -242216332 ^ -242216396)) {
            final float noiseValue = (float) (Biome.noise.sample(
                    pos.getX() * 1.0 / 8.0,
                    pos.getZ() * 1.0 / 8.0) * 4.0);
            return this.temperature -
                    (noiseValue + pos.getY() - 64.0f) * 0.05f / 30.0f;
        }
        return this.temperature;
    }

    /**
     * Scales rainfall to 16.16 fixed point and truncates toward zero: 0.5 gives 32768, and 0.85
     * gives 55705 from 55705.6.
     */
    public final int getRainfallFixedPoint() {
        return (int) (this.rainfall * 65536.0f);
    }

    /**
     * Below 0.2 is LOW, below 1.0 is MIDDLE, and anything else is HIGH; for example 0.0 gives LOW,
     * 0.8 gives MIDDLE and 2.0 gives HIGH. NaN fails both comparisons and lands in HIGH.
     */
    public Precipitation getTemperatureGroup() {
        long seed = seedKey ^ (0xabffab984f1aaaa8L ^ 0xabffc9a11b70ab40L);
        try {
            return (this.temperature < 0.2) ?
                    Precipitation.LOW :
                    ((this.temperature < 1.0) ?
                            Precipitation.MIDDLE :
                            Precipitation.HIGH);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    /**
     * Clamps factor/3 to −1..1 and shifts hue and saturation with it at full brightness; getRGB
     * returns an opaque ARGB int. Example: factor 1.5 gives clamped 0.5, hue 0.6222 − 0.025 =
     * 0.5972 and saturation 0.55. Any factor of 3 or more saturates at hue 0.5722 and saturation
     * 0.6.
     */
    public int getFogColor(final float factor) {
        final float clamped = MathUtil.clampFloat(factor / 3.0f, -1.0f, 1.0f);
        return Color
                .getHSBColor(0.62222224f - clamped * 0.05f, 0.5f + clamped * 0.1f,
                        1.0f)
                .getRGB();
    }

    /**
     * After this, canRain returns false even for a biome that is not snowy.
     */
    protected Biome disableRain() {
        this.rainEnabled =
                ((int) ((long) -1663937116 ^ -1663937116) != 0);
        return this;
    }

    /**
     * Rejects temperatures strictly between 0.1 and 0.2 with an IllegalArgumentException whose
     * message comes from decodeSite46. The check runs before either field changes, so a rejected
     * call leaves the biome as it was. Example: 0.15 throws, while 0.1, 0.2 and 0.05 are stored.
     * Rainfall is not checked.
     */
    protected Biome setParams(float temperature, float rainfall) {
        long seed = seedKey ^ (0x1039ff448e9f3318L ^ 0x1039dd3f87f506e7L);
        try {
            if (temperature > 0.1f && temperature < 0.2f) {
                throw new IllegalArgumentException(
                        decodeSite46((int) ((long) 852653610 ^ 852633671),
                                0x95ecd1344100e210L ^ 0xc289350da389ed38L ^ seed));
            }
        }
        catch (IllegalArgumentException ex) {
            throw ex;
        }
        this.temperature = temperature;
        this.rainfall = rainfall;
        return this;
    }

    /**
     * The comparison is strict: rainfall 0.9 counts as high humidity, and 0.85 does not.
     */
    public boolean isHighHumidity() {
        long seed = seedKey ^ (0x2a96913b821e542L ^ 0x2a91e41a6bb17adL);
        try {
            return this.rainfall > 0.85f;
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }
    
    public final float getRainfall() {
        return this.rainfall;
    }

    /**
     * Returns the biome's own list for the four known categories, so a caller's changes alter this
     * biome. Any other category gets an empty immutable list, and a null category throws
     * NullPointerException from the enum switch.
     */
    public List getSpawns(CreatureType category) {
        long seed = seedKey ^ (0x45c281b794b1b7f8L ^ 0x45c2c302f5515acdL);
        try {
            switch (category) {
                case MONSTER: {
                    return this.monsterSpawns;
                }
                case CREATURE: {
                    return this.creatureSpawns;
                }
                case WATER_CREATURE: {
                    return this.waterCreatureSpawns;
                }
                case AMBIENT: {
                    return this.ambientSpawns;
                }
                default: {
                    return Collections.emptyList();
                }
            }
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    /**
     * Returns branchedTreeFeature when nextInt draws 0 and spawnSettings otherwise, so with bound
     * b the tree feature is chosen once in b on average.
     */
    public AbstractGenerator getSpawnEntry(Random random) {
        long seed = seedKey ^ (0xe82000e68d2000b7L ^ 0xe82019461e5e5808L);
        try {
            return (random.nextInt(
                    (int) ((long) 1755046798 ^ 1755046788)) == 0) ?
                    this.branchedTreeFeature :
                    this.spawnSettings;
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    /**
     * Clamps the position's temperature and the rainfall into 0..1 before the lookup; a
     * temperature of 1.2, for example, is looked up as 1.0.
     */
    public int getColorFor(final BlockPos pos) {
        return ColorLookup.lookup(
                MathUtil.clampFloat(this.getTemperatureAt(pos), 0.0f, 1.0f),
                MathUtil.clampFloat(this.getRainfall(), 0.0f, 1.0f));
    }

    /**
     * Same clamping as getColorFor, but the result comes from ColorTable.
     */
    public int getWaterColor(final BlockPos pos) {
        return ColorTable.lookup(
                MathUtil.clampFloat(this.getTemperatureAt(pos), 0.0f, 1.0f),
                MathUtil.clampFloat(this.getRainfall(), 0.0f, 1.0f));
    }

    /**
     * equalsBiome compares what this returns, so overriding it changes which biomes count as
     * equal.
     */
    public Class getBiomeClass() {
        return this.getClass();
    }

    /**
     * The same instance gives true and null gives false; otherwise two biomes match when
     * getBiomeClass returns the same class. With this getBiomeClass, defaultBiome and darkForest
     * are both built as EmptyBiome, so they compare equal even though their ids differ.
     */
    public boolean equalsBiome(final Biome other) {
        long seed = seedKey ^ (0xab95ee5bdecd5f95L ^ 0xab958088598a0488L);
        try {
            if (other == this) {
                return (int) ((long) 393995968 ^ 393995969) != 0;
            }
            if (other == null) {
                return (int) ((long) -1474601661 ^ -1474601661) != 0;
            }
            if (this.getBiomeClass() == other.getBiomeClass()) {
                return (int) ((long) 1044248382 ^ 1044248383) != 0;
            }
            return (int) ((long) -1942564429 ^ -1942564429) != 0;
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    /**
     * An id outside biomeList logs a warning and returns defaultBiome rather than fallback; an
     * in-range slot that holds no biome returns fallback. Example: byId(−1, x) returns
     * defaultBiome, while an unused in-range id returns x.
     */
    public static Biome byId(final int id, final Biome fallback) {
        final long seed = seedKey ^ (0x1e897f778d5716eaL ^ 0x1e892403f364d163L);
        try {
            if (id < 0 || id >= Biome.biomeList.length) {
                Biome.logger.warn(
                        decodeSite44((int) ((long) 76527147 ^ 76523524),
                                0xcd84ff8f40867b40L ^ 0x8a7e9119afc94679L ^ seed) +
                                id +
                                decodeSite45(
                                        (int) ((long) -1330911026 ^ -1330934190),
                                        0x62a0f8e7b6ae5ff9L ^ 0x25b6e1fcfdbc9a5cL ^ seed));
                return Biome.defaultBiome;
            }
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        if (assertionsOff) throw null;
        final Biome biome = Biome.biomeList[id];
        try {
            if (biome == null) {
                return fallback;
            }
        }
        catch (IllegalArgumentException illegalArgumentException2) {
            throw illegalArgumentException2;
        }
        return biome;
    }

    /**
     * Returns the registry array itself, so writes into it change what byId and getBiome see.
     */
    public static Biome[] values() {
        return biomeList;
    }

    /**
     * Passes null as the fallback, so an unused in-range id gives null, while an out-of-range id
     * still gives defaultBiome.
     */
    public static Biome getBiome(final int id) {
        return byId(id, null);
    }

    /**
     * With hasColorIndex, colorIndex takes a masked and shifted part of color; otherwise it equals
     * color. withColor calls this with false.
     */
    protected Biome setColor(final int color,
                             final boolean hasColorIndex) {
        long seed = seedKey ^ (0xbba42ce2140c7133L ^ 0xbba442c5a5d7aa8dL);
        try {
            this.color = color;
            if (hasColorIndex) {
                this.colorIndex = (color &
                        (int) ((long) 265307274 ^ 254720628)) >>
                        (int) ((long) 264823429 ^ 264823428);
                return this;
            }
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        this.colorIndex = color;
        return this;
    }

    protected Biome setColorOverride(final int colorOverride) {
        this.colorOverride = colorOverride;
        return this;
    }

    /**
     * Wraps this biome in a DelegatingBiome under the given id; the result is a Biome, and
     * constructing it stores it in biomeList.
     */
    protected Biome createMutated(final int id) {
        return new DelegatingBiome(id, this);
    }

    /**
     * True only when the biome is not snowy and rainEnabled is still set; setSnowy or disableRain
     * alone makes it false.
     */
    public boolean canRain() {
        long seed = seedKey ^ (0x9e697fdcec53deefL ^ 0x9e69240305bdfb52L);
        try {
            return !this.isSnowyBiome() && this.rainEnabled;
        }
        catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    /**
     * Subclasses may override this to add work; the shared column pass in generateTerrain is
     * final.
     */
    public void decorateTerrain(final World flags, final Random random,
                                final CipherStrings chunk, final int xStart,
                                final int zStart, final double unk) {
        this.generateTerrain(flags, random, chunk, xStart, zStart, unk);
    }

    /**
     * Processes one column of the chunk from the top down to y = 0. Each layer draws one random
     * number for the bedrock test before anything else, so changing the loop shifts every later
     * draw. The first stone below air starts a surface run, and the next i4 stone blocks receive
     * the filler.
     */
    public final void generateTerrain(final World flags,
                                      final Random random,
                                      final CipherStrings chunk, final int xStart,
                                      final int zStart, final double unk) {
        long seed = seedKey ^ (0x8ff17ee8058f8444L ^ 0x8ff14001b4ab9bb7L);
        final int i2 = (int) ((long) 2089355312 ^ 2089355313);
        BlockState topState = this.topBlock;
        BlockState fillerState = this.fillerBlock;
        // i3 starts at the same sentinel value that air resets it to; while it holds that value,
        // the next stone block is treated as a new surface.
        int i3 = (int) ((long) -1674794377 ^ 1674794376);
        // Surface depth is unk/3 + 3 plus up to 0.25, truncated toward zero. Example: unk 3 with a
        // draw of 0.5 gives 4.125, so four layers; unk −15 with a draw of 0 gives −2, which takes
        // the no-top, all-stone branch below.
        final int i4 = (int) (unk / 3.0 + 3.0 + random.nextDouble() * 0.25);
        // Masks the world coordinates down to local chunk offsets; getAt and setSlot receive them
        // as (z, y, x) in that order.
        final int i5 = xStart & (int) ((long) 454391097 ^ 454391094);
        final int i7 = zStart & (int) ((long) 679169781 ^ 679169786);
        for (int i8 = (int) ((long) -1300560578 ^ -1300560447);
             i8 >= 0; --i8) {
            // A layer at or below a fresh random height becomes bedrock, and nothing else is
            // checked for it.
            if (i8 <= random.nextInt((int) ((long) -463457471 ^ -463457468))) {
                chunk.setSlot(i7, i8, i5, Blocks.bedrock.defaultState());
                continue;
            }
            BlockState blockCheck = chunk.getAt(i7, i8, i5);
            Block block = blockCheck.getBlock();
            // Air reopens the column, so the next stone block starts a new surface.
            if (block.getMaterial() == Material.air) {
                i3 = (int) ((long) -1068987925 ^ 1068987924);
                continue;
            }
            block = blockCheck.getBlock();
            // Non-stone solids are left untouched and do not change the depth counter.
            if (block != Blocks.stone) {
                continue;
            }
            if (i3 == (int) ((long) -807122872 ^ 807122871)) {
                // A depth of zero or less means no top block and a stone filler. Otherwise, the
                // biome's own top and filler replace the states kept from the previous run in this
                // column only inside a fixed y band.
                if (i4 <= 0) {
                    topState = null;
                    fillerState = Blocks.stone.defaultState();
                }
                else if (i8 >= (int) ((long) -1328977621 ^ -1328977648) &&
                        i8 <= (int) ((long) 1506213906 ^ 1506213970)) {
                    topState = this.topBlock;
                    fillerState = this.fillerBlock;
                }
                // Below a fixed level with no usable top state, the surface is flooded: ice where
                // the temperature at this height is under 0.15, and water otherwise.
                if (i8 < (int) ((long) 2121680169 ^ 2121680150) &&
                        (topState == null || topState.getBlock()
                                .getMaterial() == Material.air)) {
                    if (this.getTemperatureAt(new BlockPos(xStart, i8, zStart)) < 0.15f) {
                        topState = Blocks.ice.defaultState();
                    }
                    else {
                        topState = Blocks.water.defaultState();
                    }
                }
                // From here the counter covers the filler layers under this surface.
                i3 = i4;
                // At or above a level the top state is placed. Deeper than that level minus the
                // depth, the block becomes gravel and the rest of this run uses stone. In between,
                // the filler is placed.
                if (i8 >= (int) ((long) -1568654742 ^ -1568654764)) {
                    chunk.setSlot(i7, i8, i5, topState);
                }
                else if (i8 < (int) ((long) -1359287468 ^ -1359287444) - i4) {
                    topState = null;
                    fillerState = Blocks.stone.defaultState();
                    chunk.setSlot(i7, i8, i5, Blocks.gravel.defaultState());
                }
                else {
                    chunk.setSlot(i7, i8, i5, fillerState);
                }
                continue;
            }
            // Each stone block under a surface takes the filler while the counter lasts; after it
            // runs out, stone is left as it is until air reopens the column.
            if (i3 > 0) {
                --i3;
                chunk.setSlot(i7, i8, i5, fillerState);
                // When a sand filler run ends, the counter restarts at a random length plus max(0,
                // y minus a fixed level). The filler turns to red sandstone for the ALTERNATE
                // variant and to sandstone otherwise. The new filler is no longer sand, so this
                // happens at most once per run.
                if (i3 == 0 && fillerState.getBlock() == Blocks.SAND) {
                    i3 = random.nextInt(
                            (int) ((long) 1833937623 ^ 1833937619)) +
                            Math.max(
                                    (int) ((long) -574165322 ^ -574165322),
                                    i8 - (int) ((long) -1694164447 ^
                                            -1694164450));
                    if (fillerState.getValue(VariantBlock.VARIANT) == PlantVariant.ALTERNATE) {
                        fillerState = Blocks.RED_SANDSTONE.defaultState();
                    }
                    else {
                        fillerState = Blocks.SANDSTONE.defaultState();
                    }
                }
            }
        }
    }

    /**
     * Turns decrypted bytes into text one lead byte at a time. A masked lead value below the first
     * bound is a one-byte char; below the second bound it is combined with bits of the next byte;
     * otherwise, if enough bytes remain, with bits of the next two. When too few bytes remain for
     * that last form, the lead byte is skipped. The output array can be as long as the input
     * because every char uses at least one byte, and only the first x chars are returned.
     */
    private static String decodeBytes(byte[] decoded) {
        int x = (int) ((long) -1457816538 ^ -1457816538);
        final char[] s2 = new char[decoded.length];
        int i = (int) ((long) -1242279859 ^ -1242279859);
        while (i < s2.length) {
            final int v1;
            if ((v1 = (int) ((long) -892586634 ^ -892586615) & decoded[i]) < (int) ((long) 586665241 ^ 586665433)) {
                s2[x++] = (char) v1;
                if (assertionsOff) throw null;
            }

            else if (v1 < (int) ((long) -1300242070 ^ -1300242038)) {
                final char c1 = (char) (((v1 &
                        (int) ((long) -1068109834 ^ -1068109847)) <<
                        (int) ((long) -949570227 ^ -949570229)) |
                        (decoded[++i] &
                                (int) ((long) 1176631446 ^ 1176631465)));
                s2[x++] = c1;
            }

            else if (i < decoded.length -
                    (int) ((long) 693507142 ^ 693507140)) {
                final char c2 = (char) (((v1 &
                        (int) ((long) 711623876 ^ 711623883)) <<
                        (int) ((long) -567042529 ^ -567042541)) |
                        (decoded[++i] &
                                (int) ((long) 376603796 ^ 376603819)) << (int) ((long) 497293903 ^ 497293897) |
                        (decoded[++i] &
                                (int) ((long) -1580367146 ^ -1580367127)));
                s2[x++] = c2;
            }

            ++i;
            if (assertionsOff) throw null;
        }
        return new String(s2, (int) ((long) -965970857 ^ -965970857), x);
    }

    /**
     * Picks slot n from index and the low bits of seed, and decodes that slot only once; later
     * calls for the same n return the cached string. On a miss, it builds a DES key from seed the
     * same way the static initializer does, decrypts decodedStrings[n] with this thread's cipher,
     * and converts the bytes with decodeBytes. Any failure, checked or not, leaves through rethrow
     * unchanged.
     */
    private static String decodeString(final int index, long seed) {
        try {
            final int n = index ^
                    (int) (seed & (0x724d054fecd35364L ^ 0x724d054fecd32c9bL)) ^
                    (int) ((long) 992332606 ^ 992324579);
            if (Biome.decodedCache[n] == null) {
                Object[] cache;
                try {
                    // one cipher set per thread
                    final Long currentThread = Thread.currentThread().getId();
                    cache = (Object[]) Biome.threadCache.get(currentThread);
                    if (cache == null) {
                        cache = new Object[(int) ((long) 1136617137 ^ 1136617138)];
                        cache[(int) ((long) 1516013388 ^ 1516013388)] = Cipher
                                .getInstance("DES/CBC/PKCS5Padding");
                        cache[(int) ((long) 727442851 ^ 727442850)] = SecretKeyFactory
                                .getInstance("DES");
                        cache[(int) ((long) 919256878 ^ 919256876)] = new IvParameterSpec(
                                new byte[(int) ((long) 368990215 ^ 368990223)]);
                        Biome.threadCache.put(currentThread, cache);
                        if (assertionsOff) throw null;
                    }
                }
                catch (Exception ex) { throw new RuntimeException("", ex); }
                // Key bytes take slices of seed the same way as in the static initializer, so the
                // key depends on each caller's seed.
                final byte[] decoded = new byte[(int) ((long) 1148833981 ^ 1148833973)];
                decoded[(int) ((long) 1234042761 ^ 1234042761)] = (byte) (int) (seed >>> (int) ((long) -221202288 ^ -221202264));
                int i = (int) ((long) 1873751558 ^ 1873751559);
                while (i < (int) ((long) 1924159198 ^ 1924159190)) {
                    decoded[i] = (byte) (int) (seed << i * (int) ((long) -2042994471 ^ -2042994479) >>> (int) ((long) 700239184 ^ 700239208));
                    ++i;
                    if (assertionsOff) throw null;
                }
                final DESKeySpec
                        keySpec =
                        new DESKeySpec(decoded);
                // The key is rebuilt on every miss because it depends on the caller's seed, and
                // the cipher is reinitialized with it before doFinal.
                final SecretKey key = ((SecretKeyFactory) cache[(int) ((long) -1499538586 ^ -1499538585)]).generateSecret(
                        keySpec);
                ((Cipher) cache[(int) ((long) 459342797 ^ 459342797)]).init(
                        (int) ((long) 900048877 ^ 900048879), key,
                        (IvParameterSpec) cache[(int) ((long) -324167053 ^ -324167055)]);
                final byte[] bytes = Biome.decodedStrings[n].getBytes("ISO-8859-1");
                Biome.decodedCache[n] = decodeBytes(
                        ((Cipher) cache[(int) ((long) -351107789 ^ -351107789)]).doFinal(
                                bytes));
            }
            return Biome.decodedCache[n];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds a call site of the requested type whose first target collects the call's own
     * arguments into an Object[]. It prepends the lookup, the call site and the name, and hands
     * all of them to the handle from bootstrapHandle1. explicitCastArguments adapts that generic
     * handle to the site's type, boxing the int and long and casting the Object result back to
     * String for sites of stringType.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup,
                                      String name, MethodType method) {
        final MutableCallSite callsite = new MutableCallSite(method);
        try {
            final MethodHandle combinator =
                    bootstrapHandle1().asCollector(
                            Object[].class, method.parameterCount());
            // The leading arguments, in the order the target expects them: lookup, call site, then
            // name.
            Object[] args = new Object[(int) ((long) -811764210 ^ -811764211)];
            args[(int) ((long) -1358906214 ^ -1358906214)] = lookup;
            args[(int) ((long) -1992626074 ^ -1992626073)] = callsite;
            args[(int) ((long) 577881496 ^ 577881498)] = name;
            final MethodHandle setter =
                    MethodHandles.insertArguments(combinator,
                            (int) ((long) 1478922633 ^ 1478922633), args);
            callsite.setTarget(MethodHandles.explicitCastArguments(setter,
                    method));
        }
        catch (Exception ex) {
            // Any failure while building the target is reported with the name and method type
            // inside a RuntimeException.
            throw new RuntimeException(
                    "" + "" + name + "" + method.toString(), ex);
        }
        if (assertionsOff) throw null;
        return callsite;
    }

    /**
     * Runs on the first call through a site. It decodes the string for the boxed index and seed,
     * then replaces the site's target with a constant handle that ignores its (int, long)
     * arguments. Example: the first call with (i, s) decodes the string; any later call returns
     * that same string without decoding.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup,
                                          MutableCallSite callsite,
                                          String name, Object[] args) {
        final String value = decodeString(
                ((Integer) args[(int) ((long) 370495325 ^ 370495325)]).intValue(),
                ((Long) args[(int) ((long) -1297990335 ^ -1297990336)]).longValue());
        final MethodHandle constantHandle =
                MethodHandles.constant(String.class, value);
        Class[] fallback = new Class[(int) ((long) -7323519 ^ -7323517)];
        fallback[(int) ((long) 119771178 ^ 119771178)] = int.class;
        fallback[(int) ((long) 310059005 ^ 310059004)] = long.class;
        final MethodHandle reducedHandle =
                MethodHandles.dropArguments(constantHandle,
                        (int) ((long) 2109708028 ^ 2109708028), fallback);
        callsite.setTarget(reducedHandle);
        return value;
    }

    /**
     * Holds one lazily resolved value or linkage failure per slot. Slot 0 serves decodeSite0, slot
     * 1 bootstrapHandle0, slot k+1 decodeSite k for k from 1 to 46, and slot 48 bootstrapHandle1,
     * so all 49 slots are used.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first result stored in a slot. If another thread stored first,
         * its linkage is returned instead of the new one, so every caller shares one result.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            final CallSiteLinkage linkage = new CallSiteLinkage(value, error);
            cells.compareAndSet(index, null, linkage);
            return cells.get(index);
        }

        /**
         * A stored failure is thrown again on every use, so a slot that failed to link is never
         * retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < (int) ((long) -373866547 ^ -373866545) || bootstrap.type().parameterType((int) ((long) -1802871737 ^ -1802871737)) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = arguments[(int) ((long) -1039661100 ^ -1039661098)];
                return MethodHandles.identity((Class) value).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error ex) {
                throw ex;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Invokes the bootstrap and checks its result: anything other than a CallSite raises
         * ClassCastException, and a target type different from arguments[2] raises
         * WrongMethodTypeException. Errors pass through unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error ex) {
                throw ex;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. The message is
         * kept, and the deeper cause, or the exception itself, is chained.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            LinkageError error;

            if (cause.getCause() instanceof LinkageError) {
                error = (LinkageError) cause.getCause();
                return error;
            }

            error = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Throws t unchanged. The unchecked cast to T lets a checked throwable leave a method
         * without a throws clause, and the RuntimeException return type lets callers write throw
         * pass(t) so the compiler treats that path as ending.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        static {
            // One slot per linked value; the class comment lists which method owns each index.
            cells = new AtomicReferenceArray<>(49);
        }
    }
    
    /**
     * Same unchanged rethrow as CallSiteLinkage.pass, used by the static initializer and
     * decodeString.
     */
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links slot 0 on first use: it asks the handle from bootstrapHandle0 for a call site of type
     * (int, long)String and stores it, or stores the LinkageError if linking fails. Each call then
     * invokes the site's current target with x and y, and exceptions leave through pass unchanged.
     * Supplies the name of defaultBiome.
     */
    private static String decodeSite0(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves once a static Biome method with the (Lookup, String, MethodType)CallSite signature
     * from bootstrapType0, caching the handle or the mapped failure in slot 1; every decodeSite
     * method shares it.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Biome.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType0() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The type of every decodeSite call site; invokeExact in those methods needs exactly (int,
     * long) in and String out.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Slot 2, linked like decodeSite0; supplies the name of sandMesa.
     */
    private static String decodeSite1(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 3, linked like decodeSite0; supplies the name of mesaBryce.
     */
    private static String decodeSite2(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4, linked like decodeSite0; supplies the name of plainsMutated.
     */
    private static String decodeSite3(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5, linked like decodeSite0; supplies the name of mutated.
     */
    private static String decodeSite4(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6, linked like decodeSite0; supplies the name of terrainLayerF.
     */
    private static String decodeSite5(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7, linked like decodeSite0; supplies the name of bambooJungle.
     */
    private static String decodeSite6(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8, linked like decodeSite0; supplies the name of coldTaiga.
     */
    private static String decodeSite7(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9, linked like decodeSite0; supplies the name of taigaMutated.
     */
    private static String decodeSite8(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10, linked like decodeSite0; supplies the name of swampHills.
     */
    private static String decodeSite9(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11, linked like decodeSite0; supplies the name of darkForest.
     */
    private static String decodeSite10(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12, linked like decodeSite0; supplies the name of birchMutated.
     */
    private static String decodeSite11(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 13, linked like decodeSite0; supplies the name of forest.
     */
    private static String decodeSite12(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 14, linked like decodeSite0; supplies the name of forestHills.
     */
    private static String decodeSite13(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 15, linked like decodeSite0; supplies the name of ocean2.
     */
    private static String decodeSite14(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 16, linked like decodeSite0; supplies the name of sky.
     */
    private static String decodeSite15(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 17, linked like decodeSite0; supplies the name of hell.
     */
    private static String decodeSite16(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 18, linked like decodeSite0; supplies the name of icePlains.
     */
    private static String decodeSite17(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 19, linked like decodeSite0; supplies the name of swamp.
     */
    private static String decodeSite18(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 20, linked like decodeSite0; supplies the name of birchForest.
     */
    private static String decodeSite19(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 21, linked like decodeSite0; supplies the name of coldBeach.
     */
    private static String decodeSite20(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 22, linked like decodeSite0; supplies the name of stoneBeach.
     */
    private static String decodeSite21(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 23, linked like decodeSite0; supplies the name of river.
     */
    private static String decodeSite22(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 24, linked like decodeSite0; supplies the name of roofedForest.
     */
    private static String decodeSite23(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 25, linked like decodeSite0; supplies the name of savanna.
     */
    private static String decodeSite24(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 26, linked like decodeSite0; supplies the name of mesa.
     */
    private static String decodeSite25(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 27, linked like decodeSite0; supplies the name of desert.
     */
    private static String decodeSite26(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 28, linked like decodeSite0; supplies the name of desertHills.
     */
    private static String decodeSite27(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 29, linked like decodeSite0; supplies the name of deepOcean.
     */
    private static String decodeSite28(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 30, linked like decodeSite0; supplies the name of extremeHillsDef.
     */
    private static String decodeSite29(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 31, linked like decodeSite0; supplies the name of frozenRiverDef.
     */
    private static String decodeSite30(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 32, linked like decodeSite0; supplies the name of extremeHills.
     */
    private static String decodeSite31(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 33, linked like decodeSite0; supplies the name of forestVar.
     */
    private static String decodeSite32(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 34, linked like decodeSite0; supplies the name of taigaVar.
     */
    private static String decodeSite33(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 35, linked like decodeSite0; supplies the name of iceSpikes.
     */
    private static String decodeSite34(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 36, linked like decodeSite0; supplies the name of frozenRiver.
     */
    private static String decodeSite35(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 37, linked like decodeSite0; supplies the name of frozenOcean.
     */
    private static String decodeSite36(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 38, linked like decodeSite0; supplies the name of mushroomIsland.
     */
    private static String decodeSite37(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 39, linked like decodeSite0; supplies the name of mushroomShore.
     */
    private static String decodeSite38(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 40, linked like decodeSite0; supplies the name of beach.
     */
    private static String decodeSite39(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 41, linked like decodeSite0; supplies the name of the extra forestVar variant built
     * from taigaVar's id.
     */
    private static String decodeSite40(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 42, linked like decodeSite0; supplies the opening text of the duplicate-name Error,
     * which is placed before the name.
     */
    private static String decodeSite41(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 43, linked like decodeSite0; supplies the text between the duplicate name and the id
     * that already holds it.
     */
    private static String decodeSite42(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 44, linked like decodeSite0; supplies the text placed before the new biome's id in the
     * duplicate-name Error.
     */
    private static String decodeSite43(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 45, linked like decodeSite0; supplies the text placed before the rejected id in byId's
     * warning.
     */
    private static String decodeSite44(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 46, linked like decodeSite0; supplies the text placed after the rejected id in byId's
     * warning.
     */
    private static String decodeSite45(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 47, linked like decodeSite0; supplies the message for the temperature that setParams
     * rejects.
     */
    private static String decodeSite46(int x, long y) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves once a static Biome method of type (Lookup, MutableCallSite, String,
     * Object[])Object, the same shape as bootstrapString, and caches it in slot 48; bootstrap
     * wraps it for each new call site.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48, MethodHandles.lookup().findStatic(Biome.class, "", bootstrapType2()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(48, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType2() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }
}
