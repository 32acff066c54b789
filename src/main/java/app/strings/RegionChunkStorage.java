/*
 * Stores world chunks as tag trees in per-position files under one directory, with a write queue
 * between saving and disk. save builds the tree with writeChunk, and queueWrite puts it in
 * pendingWrites under lock, replacing any older entry for the same position. check is driven by
 * TaskRunner or flushAll; it pops one entry and writes it through FileCache and Parser. loadChunk
 * prefers a still-queued tree over the file, readChunk checks the tree's shape, and parseChunk
 * rebuilds sections, entities, tile entities and scheduled ticks. Tag key names come from
 * linkedString, which binds each call place to a call site that decrypts one table string once and
 * then returns it as a constant.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegionChunkStorage implements Backend, Checkable
{
    private final File directory;
    // per-thread cipher objects used to decrypt the string table
    private static final Map cipherCache;
    /**
     * Class-wide value that each method mixes with its own constant to form the key it passes to
     * linkedString. It is declared before the static block, so it is already set when that block
     * reads it at the start of its key derivation.
     */
    private static final long seed = Bootstrap3.create(0x7764faf6294077beL ^ 0xaaa1e76664263837L,
            0x2eb2e21f26ea9119L ^ 0x58f604f1c2f88ddaL, MethodHandles.lookup().lookupClass())
            .scale(0xe303e151c1dab15L ^ 0xe301bc4ea31fe66L);
    /**
     * Mirrors the positions held in pendingWrites, so a contains test can skip the list scan when
     * a position is absent. Both collections change only while holding lock, and every add or
     * remove in one is matched in the other.
     */
    private Set pendingKeys = Sets.newHashSet();
    private List pendingWrites = Lists.newArrayList();
    /**
     * Guards pendingKeys and pendingWrites. queueWrite, loadChunk and check synchronize on it;
     * file I/O is kept outside it.
     */
    private Object lock = new Object();

    /** A chunk's tag waiting to be written to its region file. */
    private static final class Pair {
        final GridPos owner;
        final CompoundTag settings;

        Pair(GridPos owner, CompoundTag settings) {
            this.owner = owner;
            this.settings = settings;
        }
    }
    private static final Logger logger;
    public static boolean assertionsDisabled;
    /**
     * Per-slot cache of finished strings. decryptString fills a slot on first use and returns the
     * cached value afterwards.
     */
    private static final String[] decryptedStrings;
    /**
     * Table that the static block fills and decryptString reads by slot. Each slot's characters
     * are turned back into bytes as ISO-8859-1 and run through the cipher.
     */
    private static final String[] encryptedStrings;

    static
    {
        try
        {
            cipherCache = new HashMap<>(13);
            // Key for the table cipher: the class seed mixed with a constant, so it depends on the
            // value seed was given.
            long key = seed ^ (0x1b4417b1f277201L ^ 0x1b42917a830c092L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Spreads the long into eight bytes, high byte first: byte i is (key << 8i) >>> 56.
            // For example, key 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                index++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // One DES/CBC cipher is set up for decryption and reused for every chunk of both
            // payloads. doFinal ends each operation, so each chunk is decrypted on its own.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // Two payloads of length-prefixed encrypted chunks; the first chunk length is fixed.
            String[] strings = new String[45];
            int count = 0;
            String payload = "";
            int length = payload.length();
            // The first chunk of the first payload is 16 characters long. The second payload's
            // first chunk is 40 characters long (set when the payloads switch).
            int chunkLength = 16;
            int position = -1;
            boolean secondPayload = false;
            position++;
            String chunk = payload.substring(position, position + chunkLength);
            if (assertionsDisabled) {
                throw null;
            }
            while (true) {
                // Each chunk's characters become bytes one-to-one through ISO-8859-1, so
                // characters 0–255 round-trip exactly. The bytes are decrypted, decoded and
                // interned into the next of the 45 slots.
                strings[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Framing trace: a 16-character chunk at 0..15 moves position to 16; the character
                // there gives the next length n; position then steps to 17, and the next chunk
                // covers 17..16+n.
                if ((position += chunkLength) < length) {
                    chunkLength = payload.charAt(position);
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else if (!secondPayload) {
                    payload = "";
                    length = payload.length();
                    chunkLength = 40;
                    position = -1;
                    secondPayload = true;
                } else {
                    break;
                }
                position++;
                chunk = payload.substring(position, position + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[45];
            if (assertionsDisabled) {
                throw null;
            }
            // The logger is set last, after the string table is ready.
            logger = LogManager.getLogger();
        }
        catch (Throwable thrown)
        {
            // Any failure, checked or not, leaves the initializer through rethrow without being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null, after logging, when the tree lacks the expected compound or that compound
     * lacks the expected list. Otherwise it returns the chunk parseChunk builds from the compound.
     * If that chunk reports another position, the requested x and z are written into the compound
     * and it is parsed once more.
     */
    protected Chunk readChunk(World flags, int x, int z, CompoundTag tag) {
        long key = seed ^ (0x19b30241e8ee3a03L ^ 0x19b36f61dc745568L);
        // The second argument is the required tag type. Type 10 goes with the getCompound reads
        // below.
        if (!tag.hasKey(linkedString(0, 1506019498 ^ 1506030810, 0x6eebf0c41180bfa0L ^ 0x5888b45e30d64f5dL ^ key), 10)) {
            logger.error(linkedString(2, 111983148 ^ 111996507, 0xa83922a4cd5f7b9fL ^ 0xacb2146c62ec6368L ^ key)
                    + x + "" + z
                    + linkedString(3, 710305855 ^ 710303330, 0x8f116a01fd1c8909L ^ 0x9fe43414f92b73d5L ^ key));
            // A null here flows straight back to loadChunk's caller, exactly like a missing file.
            return null;
        }
        if (!tag.getCompound(linkedString(5, 252142721 ^ 252149144, 0x8c0ab74c7d609f4cL ^ 0xa5b1088089784adcL ^ key))
                .hasKey(linkedString(4, -1198992969 ^ -1198986066, 0xb074373d951b26bfL ^ 0xda234946cce8d70dL ^ key), 9)) {
            logger.error(linkedString(6, -492809784 ^ -492820387, 0xa755d27d6750fd71L ^ 0x9d6a3c05ba4e4857L ^ key)
                    + x + "" + z
                    + linkedString(7, 1358333046 ^ 1358348641, 0xd82c65cb883fa44eL ^ 0xb1bcf52621de2dd1L ^ key));
            return null;
        }
        Chunk chunk = parseChunk(flags,
                tag.getCompound(linkedString(8, 30630653 ^ 30637028, 0x5716b096f4c5432bL ^ 0x7ead0f5a00dd96bbL ^ key)));
        // Position mismatch: the stored coordinates disagree with the slot the tree was read from.
        if (!chunk.isAt(x, z)) {
            logger.error(linkedString(9, 2085800256 ^ 2085794005, 0x1cb69240147f6568L ^ 0x26897c38c961d04eL ^ key)
                    + x + "" + z
                    + linkedString(10, 1171998582 ^ 1172000741, 0xa9a5f1d920f04da3L ^ 0x8e80cd9d43e18995L ^ key)
                    + x
                    + linkedString(11, -127346811 ^ -127368288, 0xb1e6386f31749241L ^ 0xd3df8a9f4a378ac9L ^ key)
                    + z
                    + linkedString(12, -849358853 ^ -849375356, 0x564c8db61f04973dL ^ 0x75c46278fc381bfdL ^ key)
                    + chunk.xPosition
                    + linkedString(13, -1789163542 ^ -1789142141, 0x59c47a02b5b15286L ^ 0xd9bc783c6f3426dL ^ key)
                    + chunk.zPosition + "");
            // The two int entries are overwritten in place in the caller's tree, so a later save
            // of this tag carries the corrected position.
            tag.getCompound(linkedString(16, 469008689 ^ 469014568, 0x5cdda708f47f4160L ^ 0x756618c4006794f0L ^ key)).putInt(linkedString(14, -1726443907 ^ -1726421640, 0xa3bf3b9cee1cfd8cL ^ 0x990acb51aca85a30L ^ key), x);
            tag.getCompound(linkedString(16, 469008689 ^ 469014568, 0x5cdda708f47f4160L ^ 0x756618c4006794f0L ^ key)).putInt(linkedString(15, 1835683472 ^ 1835687997, 0xb2d7589ed45c580cL ^ 0xdfe8109e231eba1cL ^ key), z);
            // The reparsed chunk is returned without another isAt check.
            chunk = parseChunk(flags,
                    tag.getCompound(linkedString(16, 469008689 ^ 469014568, 0x5cdda708f47f4160L ^ 0x756618c4006794f0L ^ key)));
        }
        return chunk;
    }

    /**
     * Queues tag for pos. If pos is already pending, the existing entry is replaced in place: it
     * keeps its queue position and TaskRunner is not told again. Saving the same chunk twice
     * before a flush therefore writes only the later tag. A new position is appended and this
     * storage is enqueued once for it.
     */
    protected void queueWrite(GridPos pos, CompoundTag tag) {
        long key = seed ^ (0xa692e0039d9cc526L ^ 0xa692fa1fa4980903L);
        synchronized (this.lock) {
            // The set lookup avoids scanning the list when pos has nothing pending.
            if (this.pendingKeys.contains(pos)) {
                for (int i = 0; i < this.pendingWrites.size(); i++) {
                    if (((Pair) this.pendingWrites.get(i)).owner.equals(pos)) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        this.pendingWrites.set(i, new Pair(pos, tag));
                        return;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
            this.pendingWrites.add(new Pair(pos, tag));
            this.pendingKeys.add(pos);
            // The enqueue runs inside the lock, so the entry and its key are both visible before
            // any runner can call check.
            TaskRunner.getInstance().enqueue(this);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void unloadChunk(World flags, Chunk chunk) {
    }

    /**
     * directory is the root under which FileCache opens one stream per chunk position.
     */
    public RegionChunkStorage(File directory) {
        this.directory = directory;
    }

    @Override
    public void flush() {
    }

    @Override
    public Chunk loadChunk(World flags, int x, int z) throws IOException {
        // Key for this method's string lookups; it is computed on every call whether or not a
        // lookup happens.
        long key = seed ^ (0x23e31162e31dacebL ^ 0x23e329466218798bL);
        CompoundTag tag = null;
        GridPos pos = new GridPos(x, z);
        synchronized (this.lock) {
            // A queued but unwritten tag is newer than the file, so it is served first. Reading
            // the file here would return the state before the last save.
            if (this.pendingKeys.contains(pos)) {
                for (int i = 0; i < this.pendingWrites.size(); i++) {
                    if (((Pair) this.pendingWrites.get(i)).owner.equals(pos)) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // The queued tree itself is used, not a copy, and readChunk may write the
                        // position fix into it.
                        tag = ((Pair) this.pendingWrites.get(i)).settings;
                        if (assertionsDisabled) {
                            throw null;
                        }
                        break;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (tag == null) {
            // A null stream means nothing is stored for this position, and the method returns null
            // without parsing.
            DataInputStream stream = FileCache.openInput(this.directory, x, z);
            if (stream == null) {
                return null;
            }
            // Parser reads the whole root tree from the stream before readChunk validates it.
            tag = Parser.readRoot(stream);
        }
        return this.readChunk(flags, x, z, tag);
    }

    private void writeEntry(Pair entry) throws IOException {
        // The position's row and col pick the file; the stream is closed right after the single
        // root write.
        DataOutputStream stream = FileCache.openOutput(this.directory, entry.owner.row, entry.owner.col);
        Parser.writeRoot(entry.settings, (DataOutput) stream);
        stream.close();
    }

    // Decodes modified UTF-8 bytes.
    private static String decode(byte[] bytes) {
        // chars is sized to the byte count because each char takes at least one byte; count tracks
        // how many are used.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Below 192 the byte is taken as a char as is. This also covers 128–191, which are not
            // decoded as follow-on bytes when met on their own.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                // Two-byte form: five low bits of the lead byte, then six of the next. For
                // example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char result = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = result;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char result = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = result;
            }
            // This closing step moves past the lead byte, or past the last follow-on byte the
            // branches above read.
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    @Override
    public void flushAll() {
        long key = seed ^ (0x44aa799bd2a8d863L ^ 0x44aa65a78480b7f6L);
        // check returns false only once the queue is empty. A failed write has already been
        // removed from the queue, so it is not retried and the loop goes on.
        while (this.check()) {
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Builds a Chunk from the level compound. It restores position, timing and population flags,
     * then the 16-high sections, optional biomes, entities with their mounts, tile entities and
     * scheduled block updates. Sky light is read only when the world's provider has sky light,
     * matching what writeChunk stores.
     */
    private Chunk parseChunk(World flags, CompoundTag tag) {
        long key = seed ^ (0x361c86579104d489L ^ 0x361cf2492267bd1dL);
        int chunkX = tag.getInt(linkedString(17, 1259055091 ^ 1259058084, 0x685eba935a840149L ^ 0x2a051b6ae5fb5f54L ^ key));
        int chunkZ = tag.getInt(linkedString(18, 2031128439 ^ 2031136684, 0xad949724778aaa46L ^ 0x8568b6906d09c0caL ^ key));
        Chunk chunk = new Chunk(flags, chunkX, chunkZ);
        chunk.setInhabitedTime(tag.getLong(linkedString(19, 153606062 ^ 153593314, 0x3cc07d2bcd4a8a8aL ^ 0x1d79c583638f329bL ^ key)));
        chunk.setTerrainPopulated(tag.getBoolean(linkedString(20, -160752943 ^ -160759373, 0x2ca3d19398cc0479L ^ 0x2975434e5ce55567L ^ key)));
        chunk.setLightPopulated(tag.getBoolean(linkedString(21, -1579610176 ^ -1579603618, 0xe694c2a5d3f716d0L ^ 0x92c95d45205bfa00L ^ key)));
        chunk.setLastUpdate(tag.getLong(linkedString(22, -1078262489 ^ -1078254196, 0xd62fd028ac9b6170L ^ 0xa72b811c5ad78bafL ^ key)));
        NbtList sectionList = tag.getList(linkedString(23, 1542116601 ^ 1542101938, 0xf8bb4cd26c9e4cbaL ^ 0xe880f23cb05f49bcL ^ key), 10);
        // Slots are indexed by each section's stored y byte. A y outside 0–15 throws on the store
        // below, and slots with no stored section stay null.
        ChunkStorage[] sections = new ChunkStorage[16];
        int skyLight;
        if (flags.provider.hasSkyLight()) {
            skyLight = 1;
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            skyLight = 0;
        }
        int index = 0;
        while (index < sectionList.size()) {
            CompoundTag sectionTag = sectionList.getCompound(index);
            byte y = sectionTag.getByte("");
            // The stored y is a section index; shifting by 4 gives the section's base block
            // height. For example, y = 3 gives 48.
            ChunkStorage section = new ChunkStorage(y << 4, skyLight != 0);
            byte[] blockIds = sectionTag.getByteArray(linkedString(24, -513754689 ^ -513755955, 0x61051f0c7a18ad2bL ^ 0x447c05ac965f6a00L ^ key));
            NibbleArray metadata = new NibbleArray(sectionTag.getByteArray(linkedString(25, -772474630 ^ -772493027, 0x53f1c61cdbd878edL ^ 0x1e6cc17e1beb7b71L ^ key)));
            NibbleArray extension;
            if (sectionTag.hasKey(linkedString(26, 1055034162 ^ 1055063485, 0xaeba9143e854c2ebL ^ 0xecf500d72346fe15L ^ key), 7)) {
                extension = new NibbleArray(sectionTag.getByteArray(linkedString(27, -604637296 ^ -604665303, 0xa6193af2ed909ec3L ^ 0x9210f5a63273a92cL ^ key)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                extension = null;
            }
            // each id holds the extension nibble, the block byte and the metadata nibble
            char[] ids = new char[blockIds.length];
            for (int i = 0; i < ids.length; i++) {
                int blockX = i & 15;
                int blockY = i >> 8 & 15;
                int blockZ = i >> 4 & 15;
                int high;
                if (extension != null) {
                    high = extension.getNibble(blockX, blockY, blockZ);
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    high = 0;
                }
                // For example, high 1, block byte 0x23 and metadata 4 give 0x1234. The & 255 keeps
                // a negative block byte from spreading sign bits into the high nibble.
                ids[i] = (char) (high << 12 | (blockIds[i] & 255) << 4 | metadata.getNibble(blockX, blockY, blockZ));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            section.setBlockIds(ids);
            section.setBlockLight(new NibbleArray(sectionTag.getByteArray(linkedString(28, 1253151548 ^ 1253150905, 0x85e47df8d8fe2040L ^ 0xe134a39e3713699eL ^ key))));
            if (skyLight != 0) {
                section.setSkyLight(new NibbleArray(sectionTag.getByteArray(linkedString(29, -816881970 ^ -816878472, 0x511780c23e52181eL ^ 0x6ba31d9affde60ecL ^ key))));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // refresh runs only after the ids and light arrays are set, so it sees the finished
            // section.
            section.refresh();
            sections[y] = section;
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        chunk.setSections(sections);
        // Biomes are optional; without the byte array the chunk keeps whatever setSections and the
        // Chunk constructor left.
        if (tag.hasKey(linkedString(30, 1726054542 ^ 1726082623, 0xcb7f47ce50c2c466L ^ 0xb509ad5e01da6086L ^ key), 7)) {
            chunk.setBiomeIds(tag.getByteArray(linkedString(31, -1945144804 ^ -1945153577, 0x64cd8afb6f717155L ^ 0x34aa4ae3dfb606d1L ^ key)));
            if (assertionsDisabled) {
                throw null;
            }
        }
        NbtList entities = tag.getList(linkedString(32, -1703198509 ^ -1703214639, 0x5f84a99aa7bec8ddL ^ 0x6c8b247c71c5c38cL ^ key), 10);
        if (entities != null) {
            int i = 0;
            while (i < entities.size()) {
                CompoundTag entityTag = entities.getCompound(i);
                Entity2 entity = EntityRegistry.loadEntity(entityTag, flags);
                // Every listed entity marks the chunk dirty, even one loadEntity could not
                // rebuild.
                chunk.setDirty(true);
                if (entity != null) {
                    chunk.addEntity(entity);
                    Entity2 vehicle = entity;
                    CompoundTag current = entityTag;
                    // Walks nested compounds under the mount key, which saveEntity writes. Each
                    // level is loaded, added to the chunk and mounted onto the entity loaded one
                    // level up.
                    while (current.hasKey(linkedString(33, -1674465585 ^ -1674471531, 0xb48e1b40f62a405dL ^ 0x82f2fe8bc54ab344L ^ key), 10)) {
                        Entity2 rider = EntityRegistry.loadEntity(current.getCompound(linkedString(34, 1064557060 ^ 1064543266, 0xdde23668e7e5096bL ^ 0xfbd75e416d03bd06L ^ key)), flags);
                        if (rider != null) {
                            chunk.addEntity(rider);
                            // the outer tag is the passenger, each nested one the entity it rides
                            vehicle.mountEntity(rider);
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                        // vehicle moves down one level each pass, so the next nested entity mounts
                        // onto this rider.
                        vehicle = rider;
                        current = current.getCompound(linkedString(35, 443431333 ^ 443434883, 0x8e7314c305bc660bL ^ 0xa8467cea8f5ad266L ^ key));
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        NbtList tileEntities = tag.getList(linkedString(36, 395976875 ^ 395997575, 0x49fcd67ec7e66abeL ^ 0xff387494085f1d3L ^ key), 10);
        if (tileEntities != null) {
            int i = 0;
            while (i < tileEntities.size()) {
                TileEntity tileEntity = TileEntity.load(tileEntities.getCompound(i));
                if (tileEntity != null) {
                    chunk.addTileEntity(tileEntity);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        // Scheduled updates are read only when the list key is present. writeChunk omits it when
        // the world returns no tick list.
        if (tag.hasKey(linkedString(37, -2004264243 ^ -2004273757, 0xedfaf9f44bfd4059L ^ 0xc3b341f9cf33e57fL ^ key), 9)) {
            NbtList ticks = tag.getList(linkedString(38, 126222227 ^ 126215107, 0x32745feef1c0680L ^ 0x35360cd88e0050a0L ^ key), 10);
            if (ticks != null) {
                int i = 0;
                while (i < ticks.size()) {
                    CompoundTag tickTag = ticks.getCompound(i);
                    Block block;
                    // Type 8 is the string tag type. A string entry names the block; otherwise a
                    // numeric id is looked up.
                    if (tickTag.hasKey("", 8)) {
                        block = Block.getByName(tickTag.getString(""));
                        if (assertionsDisabled) {
                            throw null;
                        }
                    } else {
                        block = Block.getById(tickTag.getInt(""));
                    }
                    flags.scheduleUpdate(new BlockPos(tickTag.getInt(""), tickTag.getInt(""), tickTag.getInt("")), block,
                            tickTag.getInt(""), tickTag.getInt(""));
                    i++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
        }
        return chunk;
    }

    /**
     * Fills tag with the chunk's position, world time, timing and population flags, sections,
     * entities, tile entities and scheduled updates, as parseChunk reads them. Sections are split
     * back into block byte, metadata nibble and an optional extension nibble. Mode 0 from Flags
     * produces the full tree; see the comment above the section loop for other modes.
     */
    private void writeChunk(Chunk chunk, World flags, CompoundTag tag) {
        long key = seed ^ (0xd63d82eddf06c331L ^ 0xd63dbf9e347e31adL);
        int mode = Flags.currentMode();
        tag.putByte("", (byte) 1);
        tag.putInt(linkedString(39, -945801887 ^ -945807050, 0x6443b2c9afda55aL ^ 0x441fd3b87d99604fL ^ key), chunk.xPosition);
        tag.putInt(linkedString(40, 1369604522 ^ 1369612657, 0xf16e5bc94157a88eL ^ 0xd992331003cf590aL ^ key), chunk.zPosition);
        // World total time is stored so tick delays below can be kept relative to it.
        tag.putLong(linkedString(41, -349440299 ^ -349459285, 0x8763f7f312ec4d94L ^ 0x86baee2e07c6c6beL ^ key), flags.getTotalTime());
        tag.putLong(linkedString(42, -1461680759 ^ -1461666162, 0x3433737960584b8eL ^ 0x70ce51cdc233a1deL ^ key), chunk.getInhabitedTime());
        tag.putBoolean(linkedString(43, 1084419440 ^ 1084399228, 0x1b5c27d00318e436L ^ 0x17824014754fc641L ^ key), chunk.getTerrainPopulated());
        tag.putBoolean(linkedString(44, -1827714373 ^ -1827713945, 0xa95fea7b6c745eeeL ^ 0xe1b00b386497097fL ^ key), chunk.getLightPopulated());
        tag.putLong(linkedString(45, -1927234531 ^ -1927231569, 0x8776a3559bf19d85L ^ 0xc925aa9be3423767L ^ key), chunk.getLastUpdate());
        ChunkStorage[] sections = chunk.getSections();
        NbtList sectionList = new NbtList();
        // Trace for mode 0: a provider with sky light gives 0 here, and the flip below makes it 1.
        // Sky light is then written exactly when the provider has it. Other modes keep the
        // inverted value.
        int skyLight = !flags.provider.hasSkyLight() ? 1 : 0;
        if (mode == 0) {
            if (skyLight != 0) {
                skyLight = 0;
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                skyLight = 1;
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } else if (assertionsDisabled) {
            throw null;
        }

        // A non-zero mode leaves a loop at its first entry and skips storing that loop's list.
        boolean complete = true;
        for (int index = 0; index < sections.length; index++) {
            ChunkStorage section = sections[index];
            if (mode != 0) {
                complete = false;
                break;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (section == null) {
                continue;
            }
            if (assertionsDisabled) {
                throw null;
            }
            CompoundTag sectionTag = new CompoundTag();
            // Inverse of parseChunk's y << 4. For example, base height 48 stores 3.
            sectionTag.putByte("", (byte) (section.getYIndex() >> 4 & 255));
            byte[] blockIds = new byte[section.getBlockIds().length];
            NibbleArray metadata = new NibbleArray();
            NibbleArray extension = null;
            // Reverse of parseChunk's packing. For example, 0x1234 gives extension nibble 1, block
            // byte 0x23 and metadata 4.
            for (int i = 0; i < section.getBlockIds().length; i++) {
                char id = section.getBlockIds()[i];
                int blockX = i & 15;
                int blockY = i >> 8 & 15;
                int blockZ = i >> 4 & 15;
                int high = id >> 12;
                if (assertionsDisabled) {
                    throw null;
                }
                if (high != 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (extension == null) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // The extension array is created only when some id has a non-zero high
                        // nibble. Sections that lack one omit the key, which parseChunk then reads
                        // as 0.
                        extension = new NibbleArray();
                    }
                    extension.setNibble(blockX, blockY, blockZ, id >> 12);
                }
                blockIds[i] = (byte) (id >> 4 & 255);
                metadata.setNibble(blockX, blockY, blockZ, id & 15);
            }
            sectionTag.putByteArray(linkedString(46, 1249585572 ^ 1249592179, 0xa9df544b53703c61L ^ 0x9a2ee00a5d4b07ebL ^ key), blockIds);
            sectionTag.putByteArray(linkedString(47, 1270812962 ^ 1270809878, 0xa30bf280dcd10d0fL ^ 0x94efcca06bf04874L ^ key), metadata.getData());
            if (extension != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                sectionTag.putByteArray(linkedString(48, -1440693917 ^ -1440695078, 0x31e743003b8f4351L ^ 0x5eec539bc77efb6L ^ key), extension.getData());
                if (assertionsDisabled) {
                    throw null;
                }
            }
            sectionTag.putByteArray(linkedString(49, 1699426277 ^ 1699416802, 0xb3c931624601b491L ^ 0xf23653eec0bdc0c0L ^ key), section.getBlockLight().getData());
            if (assertionsDisabled) {
                throw null;
            }
            if (skyLight != 0) {
                sectionTag.putByteArray(linkedString(50, 504314158 ^ 504299945, 0x12daba8562dbedc4L ^ 0x3b908d827b3d0402L ^ key), section.getSkyLight().getData());
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                // Without sky light, a zero array as long as the block light data is stored under
                // its own key.
                sectionTag.putByteArray(linkedString(51, -251250862 ^ -251260971, 0x67974038ed55deecL ^ 0x4edd773ff4b3372aL ^ key),
                        new byte[section.getBlockLight().getData().length]);
            }
            sectionList.add(sectionTag);
        }
        if (complete) {
            tag.put(linkedString(52, -989822678 ^ -989802911, 0xee00b728badca380L ^ 0xfe3b40ab3e063d8eL ^ key), sectionList);
            // The dirty flag is stored before it is cleared, so the tree records the state the
            // chunk had at save time.
            tag.putBoolean(linkedString(53, 76759100 ^ 76774903, 0xec56be23a914bce8L ^ 0xbc31375641c85064L ^ key), chunk.isDirty());
            chunk.setDirty(false);
        }

        NbtList entityList = new NbtList();
        complete = true;
        for (int index = 0; index < chunk.getEntitySections().length; index++) {
            if (mode != 0) {
                complete = false;
                break;
            }
            for (Iterator iterator = chunk.getEntitySections()[index].iterator(); iterator.hasNext();) {
                Entity2 entity = (Entity2) iterator.next();
                CompoundTag entityTag = new CompoundTag();
                // saveEntity returns false for dead, unregistered or ridden entities. Those are
                // left out, and the chunk is marked dirty only for saved ones.
                boolean saved = saveEntity(entity, entityTag);
                if (assertionsDisabled) {
                    throw null;
                }
                if (saved) {
                    chunk.setDirty(true);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    entityList.add(entityTag);
                }
            }
        }
        if (complete) {
            tag.put(linkedString(54, 1493527225 ^ 1493504948, 0xfecf7647f9da3b3bL ^ 0x863b3e3a441c134bL ^ key), entityList);
        }

        NbtList tileEntityList = new NbtList();
        complete = true;
        Iterator iterator = chunk.getTileEntities().values().iterator();
        while (iterator.hasNext()) {
            TileEntity tileEntity = (TileEntity) iterator.next();
            CompoundTag tileTag = new CompoundTag();
            tileEntity.writeToNbt(tileTag);
            tileEntityList.add(tileTag);
            // Unlike the other loops, the mode test here comes after the first tile entity has
            // been written and added to the local list. That list is still not stored.
            if (mode != 0) {
                complete = false;
                break;
            }
        }
        if (complete) {
            tag.put(linkedString(55, -1828069920 ^ -1828085341, 0xa16c808adbcf53e4L ^ 0xe7581ed3628bfeffL ^ key), tileEntityList);
        }

        // A null result means the world has no tick list for this chunk, and no tick key is
        // written.
        List ticks = flags.getScheduledTicks(chunk, false);
        if (ticks != null) {
            long worldTime = flags.getTotalTime();
            NbtList tickList = new NbtList();
            Iterator tickIterator = ticks.iterator();
            while (tickIterator.hasNext()) {
                SortKey tick = (SortKey) tickIterator.next();
                CompoundTag tickTag = new CompoundTag();
                ResourceIdentifier name = (ResourceIdentifier) Block.registry.getByValue(tick.getTag());
                if (mode != 0) {
                    // the list ends up in the current entry instead of the chunk
                    tickTag.put("", tickList);
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                String id;
                if (name != null) {
                    id = name.toString();
                } else {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    id = "";
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                tickTag.putString("", id);
                tickTag.putInt("", tick.owner.getX());
                tickTag.putInt("", tick.owner.getY());
                tickTag.putInt("", tick.owner.getZ());
                // Delay is stored relative to world time. For example, priority 1050 at time 1000
                // stores 50.
                tickTag.putInt("", (int) (tick.priority - worldTime));
                tickTag.putInt("", tick.rank);
                tickList.add(tickTag);
            }
            tag.put(linkedString(56, -1544881700 ^ -1544886900, 0xa1a822126b2474f4L ^ 0x97b922595223b9dcL ^ key), tickList);
        }
    }

    /**
     * Makes a mutable call site of the given type whose first target gathers the call's arguments
     * into an Object[]. It prepends lookup, the site itself and name, and calls link with them.
     * The explicit cast lets the (int, long) site type feed a handle taking Object parameters. Any
     * failure is rethrown with name and type in the message.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Resolves a string once and then binds the call site to the constant.
    private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the boxed int index and long key passed at the call place.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // Later calls on this site return the constant and drop the two arguments unread, so the
        // cipher runs at most once per site.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    @Override
    public boolean check() {
        long key = seed ^ (0x5db94d9fe87fd758L ^ 0x5db9054937510537L);
        Pair entry;
        synchronized (this.lock) {
            if (this.pendingWrites.isEmpty()) {
                return false;
            }
            // The entry and its key are removed together under the lock. The write below runs
            // outside it, so queueWrite and loadChunk are not held up by file I/O.
            entry = (Pair) this.pendingWrites.remove(0);
            this.pendingKeys.remove(entry.owner);
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (entry != null) {
            try {
                this.writeEntry(entry);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return true;
    }

    @Override
    public void save(World flags, Chunk chunk) throws SecretException, IOException {
        long key = seed ^ (0xfa14ddbeb4682853L ^ 0xfa14b2e6dae01137L);
        // prepareSave on the world runs before any tag is built.
        flags.prepareSave();
        try {
            CompoundTag root = new CompoundTag();
            CompoundTag level = new CompoundTag();
            root.put(linkedString(58, -909208669 ^ -909210950, 0x797f9e4659e5ccfdL ^ 0x50c423f2f7ef4f62L ^ key), level);
            this.writeChunk(chunk, flags, level);
            this.queueWrite(chunk.getPos(), root);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Returns the string for a slot, decrypting it on first use with a DES key spread from key in
     * the same high-byte-first order as the static block. The slot comes from index XOR the low 15
     * bits of key XOR 3826, and must fall within the 45 entries. Failures leave through rethrow
     * unchanged.
     */
    private static String decryptString(int index, long key) {
        try {
            // The slot depends on both arguments, so index and key must be passed as a matched
            // pair.
            int slot = index ^ (int) (key & 0x7fff) ^ 3826;
            if (decryptedStrings[slot] == null) {
                Object[] cached;
                lookup: {
                    try {
                        // Cipher, key factory and IV spec are made once per thread id and reused.
                        // Each call re-inits the cipher with the slot's key.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    i++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                // The decoded result is cached per slot, so each slot is decrypted at most once
                // unless two threads race on an empty slot.
                decryptedStrings[slot] = decode(((Cipher) cached[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes the entity with the name of its kind, and under the mount key the entity it rides, as
     * parseChunk reads them back. False for one not saved in the list: dead, of no registered kind,
     * or ridden (its passenger saves it).
     */
    private static boolean saveEntity(Entity2 entity, CompoundTag tag) {
        // A null name means the entity's kind is not registered.
        String name = EntityRegistry.nameOf(entity);
        if (entity.isDead || name == null || entity.riddenByEntity != null) {
            return false;
        }
        tag.putString("id", name);
        entity.writeToNBT(tag);
        Entity2 mount = entity.ridingEntity;
        CompoundTag current = tag;
        // The chain stops at the first mount with no registered kind. That mount and any it rides
        // are not written.
        while (mount != null && EntityRegistry.nameOf(mount) != null) {
            CompoundTag mountTag = new CompoundTag();
            mountTag.putString("id", EntityRegistry.nameOf(mount));
            mount.writeToNBT(mountTag);
            // Same key as parseChunk, so the mount key resolves to the string parseChunk looks
            // for. A cell's site returns its first result for any later arguments anyway.
            long key = seed ^ (0x361c86579104d489L ^ 0x361cf2492267bd1dL);
            current.put(linkedString(33, -1674465585 ^ -1674471531, 0xb48e1b40f62a405dL ^ 0x82f2fe8bc54ab344L ^ key), mountTag);
            current = mountTag;
            mount = mount.ridingEntity;
        }
        return true;
    }

    /**
     * The erased cast lets any Throwable, checked or not, leave undeclared. It never returns; its
     * return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each call place keeps its own linked call site in the given cell.
    private static String linkedString(int cell, int index, long key) {
        // One cell per call place. The first call builds and keeps the call site, and later calls
        // reuse it. A LinkageError is also kept, so every later call at that place throws the same
        // error.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String type; stringSiteType gives that
            // type, and Linkage.site checks it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle. The linkedString call places in this class use other
        // cell numbers, and cell 57 holds the link handle.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RegionChunkStorage.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodHandle linkHandle() {
        // Cell 57 caches the handle for link. bootstrap collects call arguments into its trailing
        // Object[].
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, MethodHandles.lookup().findStatic(RegionChunkStorage.class, "", linkType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(57, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType linkType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Holds one lazily made value per cell, or the LinkageError met while making it. 59 cells
     * cover numbers 0 to 58.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(59);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first result for a cell be stored. A thread that loses
            // the race returns the winner's entry, so all callers share one site or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type). It requires a CallSite whose target type
         * equals that type at argument 2. Errors pass through; other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, or keeps a LinkageError cause
         * when there is one. The later instanceof tests override the default
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
         * Same unchecked rethrow as rethrow in the outer class, used for failures from invoking a
         * call site.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
