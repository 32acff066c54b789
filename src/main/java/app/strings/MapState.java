/*
 * Holds the state of one 128 by 128 map: its world origin, scale, dimension, pixel colours,
 * per-player update trackers and named markers. updateTracker refreshes the trackers and markers
 * for a player holding the map item and places each marker through updateDecoration. markDirty
 * widens every tracker's pending region, and getUpdatePacket asks that player's tracker for a
 * packet. attach and detach write and read the fields to and from a compound tag, re-centring
 * colour data of other sizes. Tag key strings come from a DES-encrypted table: each stringSite
 * method links a mutable call site on first use, and its bootstrap decrypts one entry and then
 * pins it as a constant.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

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

public class MapState
extends SavedData {
    /**
     * World X of the map's centre. updateDecoration measures marker offsets from here and originZ,
     * and a marker counts as on the map while both offsets are within plus or minus 63 map pixels.
     */
    public int originX;
    public int originZ;
    /**
     * Compared with each holder's dimension before a holder marker is placed; a negative value
     * makes marker rotation follow world time instead of heading.
     */
    public byte dimension;
    /**
     * Player to tracker, mirrored by trackerList. getTracker and updateTracker add to both
     * collections and updateTracker removes from both, so the two must be changed together.
     */
    private Map trackers;
    public List trackerList;
    /**
     * Markers keyed by a name string, each a ByteQuad of type, x, z and rotation. The linked map
     * keeps insertion order, and its values go into every update packet.
     */
    public Map decorations;
    /**
     * Kept in 0..4 by detach's clamp; one map pixel spans 1 << scale world units in
     * updateDecoration and 128 << scale in setOriginFromWorld's cell size.
     */
    public byte scale;
    /**
     * Pixel colours in row-major order, index x + z * 128, which is how detach lays out the
     * centred copy.
     */
    public byte[] colors = new byte[16384];
    /**
     * Computed once at class load. Each method XORs it with its own constant into a local key, and
     * that key is mixed into the arguments passed to the stringSite methods.
     */
    private static final long cipherKey = Bootstrap3.of(0xa8815727ca035e55L ^ 0x4cf0062c978b71f0L,
            0xcb67135b88e1c35L ^ 0xe3781ec7d57ee552L, MethodHandles.lookup().lookupClass())
            .derive(0xd7c6b1fbb722542bL ^ 0xd7c6080537f5cb6cL);
    /**
     * Ciphertexts filled in by the static initializer, one per slot. decryptedStrings has the same
     * 21 slots and lookupString fills them lazily.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    /**
     * Cipher objects per thread, keyed by thread id, so a thread reuses its own Cipher, key
     * factory and IV instead of sharing one stateful Cipher.
     */
    private static final Map threadCipherCache = new HashMap<>(13);
    /**
     * Every throw null guard in this class fires only when this flag is true; while it stays false
     * those branches are skipped and the loops they sit in run normally.
     */
    public static boolean $assertionsDisabled$;

    // Decrypts the encrypted string table once when the class is loaded.
    static {
        String[] decoded = new String[21];
        try {
            // The class key XOR a constant is the 64-bit source of the DES key used for the whole
            // table.
            long l = cipherKey ^ (0x48b79e50d8f0ce4eL ^ 0x48b7a56608645935L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the key big-endian: the shift by i * 8 moves byte i to the top and >>> 56
            // brings it down, so 0x0102030405060708 gives key bytes 01, 02, …, 08.
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and CBC runs with an eight-byte zero IV, the same
            // setup lookupString uses.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk is 16 chars long. After each chunk, the char at the new offset gives
            // the next chunk's length, and the offset++ at the loop top steps past that length
            // char.
            int chunkLength = 16;
            int offset = -1;
            outer:
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int part = -1;
                if ($assertionsDisabled$) {
                    throw null;
                }
                do {
                    // Each chunk becomes bytes through ISO-8859-1, one byte per char. The chunk is
                    // decrypted with its PKCS5 padding removed, decoded by bytesToString and
                    // interned into the next slot.
                    String plain = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // part is -1 while the first data segment is read and 0 for the second.
                    // Reaching the end of the first segment reloads data and restarts the offset
                    // at -1, and reaching the end of the second leaves the outer loop.
                    if (part == 0) {
                        decoded[count++] = plain;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                        } else {
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                            break outer;
                        }
                    } else {
                        decoded[count++] = plain;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = 16;
                        offset = -1;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    part = 0;
                } while (!$assertionsDisabled$);
                throw null;
            }
        }
        catch (Throwable thrown) {
            // Any failure, checked or not, leaves the initializer through rethrow, so class
            // initialisation fails rather than leaving a partly filled table.
            throw rethrow(thrown);
        }
        encryptedStrings = decoded;
        decryptedStrings = new String[21];
    }

    /**
     * Records that pixel (n, n2) changed. The parent's refresh runs first, then every tracker in
     * trackerList widens its pending region to include the pixel, so each player's next packet
     * covers it.
     */
    public void markDirty(int n, int n2) {
        long l = cipherKey ^ (0xab303215f4a58868L ^ 0xab3039bed5133701L);
        super.refresh();
        for (MapUpdateTracker mapUpdateTracker : (List<MapUpdateTracker>) this.trackerList) {
            mapUpdateTracker.expandDirtyRegion(n, n2);
            if ($assertionsDisabled$) {
                throw null;
            }
        }
    }

    /**
     * Returns the player's tracker, creating it on first request and adding it to both trackers
     * and trackerList; a new tracker starts with the whole map pending.
     */
    public MapUpdateTracker getTracker(Player player) {
        long l = cipherKey ^ (0xbe2c9bbbfdc429e0L ^ 0xbe2cc84da16b86bcL);
        MapUpdateTracker mapUpdateTracker = (MapUpdateTracker)this.trackers.get(player);
        if (mapUpdateTracker == null) {
            mapUpdateTracker = new MapUpdateTracker(this, player);
            this.trackers.put(player, mapUpdateTracker);
            this.trackerList.add(mapUpdateTracker);
        }
        return mapUpdateTracker;
    }

    /**
     * With the flag zero, this makes sure the player has a tracker and drops the player's own
     * marker if the stack is no longer in their inventory. It then prunes trackers and places
     * markers for live holders, for an item frame holding the stack, and for markers stored in the
     * stack's tag.
     */
    public void updateTracker(Player player, ItemStack itemStack) {
        long l = cipherKey ^ (0xa4a70f71d57f161L ^ 0xa4a4377492f3a9eL);
        // A non-zero flag skips the regular update steps below.
        int n = Flags.primaryFlag();
        // n2 doubles as the loop's starting index. The normal path resets it to 0, while with a
        // non-zero flag it is 1 when the player already has a tracker.
        int n2 = this.trackers.containsKey(player) ? 1 : 0;
        if (n == 0) {
            if (n2 == 0) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                MapUpdateTracker mapUpdateTracker = new MapUpdateTracker(this, player);
                this.trackers.put(player, mapUpdateTracker);
                this.trackerList.add(mapUpdateTracker);
            }
            if (!player.inventory.hasItemStack(itemStack)) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                this.decorations.remove(player.getName());
            }
            n2 = 0;
        }
        boolean flag;
        int i = n2;
        // Each pass either keeps a tracker, possibly adding a type 0 marker for its holder, or
        // drops it from both collections when its holder is dead or neither carries the stack nor
        // has it framed. With a non-zero flag the first pass only reads isDead and stops.
        while (true) {
            if (i >= this.trackerList.size()) {
                // Once every tracker is visited, flag holds whether the stack sits in a frame,
                // which selects the frame-marker step below.
                flag = itemStack.isOnItemFrame();
                break;
            }
            MapUpdateTracker mapUpdateTracker = (MapUpdateTracker)this.trackerList.get(i);
            flag = mapUpdateTracker.target.isDead;
            if (n != 0) {
                break;
            }
            if ($assertionsDisabled$) {
                throw null;
            }
            if (!flag && (mapUpdateTracker.target.inventory.hasItemStack(itemStack) || itemStack.isOnItemFrame())) {
                // Holders get a marker only when the stack is not framed and they are in this
                // map's dimension; a framed stack keeps live trackers without adding holder
                // markers.
                if (!itemStack.isOnItemFrame() && mapUpdateTracker.target.dimension == this.dimension) {
                    this.updateDecoration(0, mapUpdateTracker.target.world, mapUpdateTracker.target.getName(), mapUpdateTracker.target.posX, mapUpdateTracker.target.posZ, mapUpdateTracker.target.yaw);
                }
            } else {
                this.trackers.remove(mapUpdateTracker.target);
                this.trackerList.remove(mapUpdateTracker);
            }
            ++i;
        }
        if (n == 0) {
            if (flag) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                // A framed stack gets a type 1 marker at the frame's block position, keyed by a
                // table string plus the frame's entity id so each frame has its own entry. The
                // rotation is horizontal index times 90, so index 3 gives 270 degrees, which
                // updateDecoration turns into step (278 × 16) / 360 = 12.
                Horse targetMap = itemStack.getItemFrame();
                BlockPos blockPos = targetMap.getPosition();
                this.updateDecoration(1, player.world, stringSite0((int)((long)1483841757 ^ 1483844948), 0xc8cd44182e677577L ^ 0xf002c248c873394dL ^ l) + targetMap.getEntityId(), blockPos.getX(), blockPos.getZ(), targetMap.getType().getHorizontalIndex() * 90);
            }
            // From here flag means the stack carries a tag; without one there are no stored
            // markers to read.
            flag = itemStack.hasTagCompound();
        }
        CompoundTag compoundTag;
        String string;
        int tagType;
        if (n == 0) {
            if (!flag) {
                return;
            }
            if ($assertionsDisabled$) {
                throw null;
            }
            compoundTag = itemStack.getTagCompound();
            string = stringSite1((int)((long)-728170834 ^ -728186376), 0xe9de96f57882ba7fL ^ 0xb3f84cbdeb39c494L ^ l);
            // The code goes on only when the tag has a list under this key. Type ids 9 and 10
            // follow the NBT numbering for list and compound tags.
            tagType = 9;
            flag = compoundTag.hasKey(string, tagType);
        }
        if (!flag) {
            return;
        }
        compoundTag = itemStack.getTagCompound();
        string = stringSite2((int)((long)-629336069 ^ -629314079), 0x525edace9bdd27L ^ 0x3163b8a5e1dde68cL ^ l);
        tagType = 10;
        if ($assertionsDisabled$) {
            throw null;
        }
        // Each compound in the list describes one stored marker. Entries whose name is already in
        // decorations are skipped, so markers placed earlier in this call, or left from before,
        // keep their current position.
        ListTag listTag = compoundTag.getTagList(string, tagType);
        for (int n3 = 0; n3 < listTag.tagCount(); ++n3) {
            CompoundTag compoundTag2 = listTag.getCompoundTagAt(n3);
            if (n != 0) {
                break;
            }
            if (!this.decorations.containsKey(compoundTag2.getString(stringSite3((int)((long)-1479391114 ^ -1479404569), 0xaf3fd5114a279608L ^ 0xc369e354391a8c23L ^ l)))) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                // The stored type byte, name and three doubles go through updateDecoration, which
                // converts position and rotation exactly as it does for live markers.
                this.updateDecoration(compoundTag2.getByte(stringSite4((int)((long)-306590475 ^ -306581136), 0xafe9d5546b6c1407L ^ 0xc86ab17b9975e832L ^ l)), player.world, compoundTag2.getString(stringSite5((int)((long)1406430447 ^ 1406435253), 0x2f6ce5f0bfc0e2a5L ^ 0x693e205877123051L ^ l)), compoundTag2.getDouble(""), compoundTag2.getDouble(""), compoundTag2.getDouble(stringSite6((int)((long)-969815445 ^ -969813315), 0x98798b5d12c1b168L ^ 0xe4c7b377a9ff6800L ^ l)));
            }
        }
    }

    /**
     * Returns null for a player with no tracker, so getTracker or updateTracker must have run for
     * that player first; otherwise the tracker builds the packet and may itself return null when
     * nothing is due.
     */
    public Packet getUpdatePacket(ItemStack itemStack, World flags, Player player) {
        long l = cipherKey ^ (0xe080c5021888c104L ^ 0xe0808407fffe60e8L);
        MapUpdateTracker mapUpdateTracker = (MapUpdateTracker)this.trackers.get(player);
        if (mapUpdateTracker == null) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return null;
        }
        return mapUpdateTracker.buildPacket(itemStack);
    }

    @Override
    public void attach(CompoundTag compoundTag) {
        long l = cipherKey ^ (0xe81447200afaba7cL ^ 0xe8142e9bfe91e0daL);
        // Writes dimension, origin, scale, a fixed 128 by 128 size and the colour array under keys
        // from the string table. Since width and height are written as 128 here, detach takes its
        // direct path for data saved by this method.
        compoundTag.setByte(stringSite15((int)((long)-1386692848 ^ -1386689754), 0x96d3ca1b6980517cL ^ 0x96a2d9cba3da75acL ^ l), this.dimension);
        compoundTag.setInteger(stringSite16((int)((long)1551204153 ^ 1551174724), 0xf85a9054d1845150L ^ 0x964107b8564c72c3L ^ l), this.originX);
        compoundTag.setInteger(stringSite17((int)((long)50062082 ^ 50064334), 0xa9cfaa7020c4d4c2L ^ 0xcc6e4e4ea5bb8ce5L ^ l), this.originZ);
        compoundTag.setByte(stringSite18((int)((long)2024567474 ^ 2024543098), 0xfbde4c4a5924046bL ^ 0xf6e33c9aead53555L ^ l), this.scale);
        compoundTag.setShort(stringSite19((int)((long)-1145331476 ^ -1145337796), 0x756658d030b41eceL ^ 0x1a5a9eadef5ae6f1L ^ l), (short)128);
        compoundTag.setShort(stringSite20((int)((long)-1414918910 ^ -1414901498), 0x3e19ecba0926de6aL ^ 0x76e95af09247d283L ^ l), (short)128);
        compoundTag.setByteArray(stringSite21((int)((long)-236235226 ^ -236237834), 0x76432bffe854d9e5L ^ 0x1843ff0bf74d14c4L ^ l), this.colors);
    }

    @Override
    public void detach(CompoundTag compoundTag) {
        long l = cipherKey ^ (0xcb9ea8c183c77d2aL ^ 0xcb9ef9068ea6587dL);
        // Keys are resolved through the same string table as attach, by different string sites.
        this.dimension = compoundTag.getByte(stringSite7((int)((long)-1207808253 ^ -1207822668), 0x744a02f3e7a99181L ^ 0x37acf65695b5e727L ^ l));
        this.originX = compoundTag.getInteger(stringSite8((int)((long)528638695 ^ 528625677), 0x5e3904701d7a198L ^ 0x99e222407fbdc76L ^ l));
        this.originZ = compoundTag.getInteger(stringSite9((int)((long)1600120950 ^ 1600119294), 0xeb4e54d3f55b51d3L ^ 0xcc2f8f888bcb774fL ^ l));
        this.scale = compoundTag.getByte(stringSite10((int)((long)1279431711 ^ 1279444026), 0xc8820fa22ced5125L ^ 0xb2ca06618f092e13L ^ l));
        // Clamped to 0..4 so 1 << scale in updateDecoration stays between 1 and 16.
        this.scale = (byte)MathHelper.clamp(this.scale, 0, 4);
        short s = compoundTag.getShort(stringSite11((int)((long)1241428011 ^ 1241425294), 0x929f46b12a972875L ^ 0xc5fa71d805b192cdL ^ l));
        short s2 = compoundTag.getShort(stringSite12((int)((long)887319221 ^ 887292768), 0xe7a549d272763d20L ^ 0xd98c3beac51a7be5L ^ l));
        // A 128 by 128 size takes the stored array directly as colors and returns early.
        if (s == 128 && s2 == 128) {
            if ($assertionsDisabled$) {
                throw null;
            }
            this.colors = compoundTag.getByteArray(stringSite13((int)((long)535926407 ^ 535932442), 0xcaf08350fb529d0eL ^ 0xca35754829f10a96L ^ l));
            return;
        }
        // Older maps may have other sizes; copy them centred into a 128x128 array.
        byte[] byArray = compoundTag.getByteArray(stringSite14((int)((long)1433059378 ^ 1433073839), 0xd1f27cc46c720960L ^ 0xd1378adcbed19ef8L ^ l));
        this.colors = new byte[16384];
        // The offsets centre the source. s = 64 gives n = 32, so source column 0 lands in column
        // 32, while s = 256 gives n = -64, so only source columns 64..191 fall inside and the
        // bounds checks drop the rest.
        int n = (128 - s) / 2;
        int n2 = (128 - s2) / 2;
        for (int n3 = 0; n3 < s2; ++n3) {
            int n4 = n3 + n2;
            if (n4 >= 0 && n4 < 128) {
                for (int n5 = 0; n5 < s; ++n5) {
                    int n6 = n5 + n;
                    if (n6 >= 0 && n6 < 128) {
                        // Source rows are s wide, so source pixel (n5, n3) sits at n5 + n3 * s,
                        // while destination rows are 128 wide. Pixels not covered keep the zero of
                        // the fresh array.
                        this.colors[n6 + n4 * 128] = byArray[n5 + n3 * s];
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
            }
            if ($assertionsDisabled$) {
                throw null;
            }
        }
    }

    /**
     * Passes the name to the parent and starts with empty tracker collections; decorations uses a
     * linked map so packets list markers in insertion order.
     */
    public MapState(String string) {
        super(string);
        this.trackerList = Lists.newArrayList();
        this.trackers = Maps.newHashMap();
        this.decorations = Maps.newLinkedHashMap();
    }

    /**
     * Snaps the origin to the centre of the grid cell holding (d, d2) for scale n, where cells are
     * 128 × 2^n wide and shifted by 64. For n = 0 and d = 100: n2 = 128, floor(164 / 128) = 1 and
     * originX = 128 + 64 - 64 = 128. For n = 1 and d = 100: n2 = 256, floor(164 / 256) = 0 and
     * originX = 0 + 128 - 64 = 64.
     */
    public void setOriginFromWorld(double d, double d2, int n) {
        int n2 = 128 * (1 << n);
        int n3 = MathHelper.floorDouble((d + 64.0) / (double)n2);
        int n4 = MathHelper.floorDouble((d2 + 64.0) / (double)n2);
        this.originX = n3 * n2 + n2 / 2 - 64;
        this.originZ = n4 * n2 + n2 / 2 - 64;
    }

    /**
     * Stores or removes the marker named string. Offsets from the origin are divided by 2^scale
     * into map pixels f and f2, then doubled into marker coordinates. Markers within 63 pixels
     * keep type n and a rotation, those short of 320 pixels become type 6 pinned to the edge, and
     * farther ones are removed.
     */
    private void updateDecoration(int n, World flags, String string, double d, double d2, double d3) {
        long l = cipherKey ^ (0x1ec2ed35a7315c77L ^ 0x1ec2c3321356ce87L);
        int n3 = 1 << this.scale;
        float f = (float)(d - (double)this.originX) / (float)n3;
        float f2 = (float)(d2 - (double)this.originZ) / (float)n3;
        // With scale 0, origin 0 and d = 10: f = 10 and by = (byte) 20.5 = 20. The cast truncates
        // toward zero, so d = -10 gives -19.5 and then -19.
        byte by = (byte)((double)(f * 2.0f) + 0.5);
        byte by2 = (byte)((double)(f2 * 2.0f) + 0.5);
        int n2 = 63;
        int by3;
        boolean inside = false;
        if (f >= (float)(-n2) && f2 >= (float)(-n2)) {
            if ($assertionsDisabled$) {
                throw null;
            }
            inside = f <= (float)n2 && f2 <= (float)n2;
        }
        if (inside) {
            // Rotation is in 16 steps of 22.5 degrees. d3 = 90 gives (98 × 16) / 360 = 4.35,
            // stored as 4, and the plus or minus 8 moves values on before truncation.
            double d4 = d3 < 0.0 ? -8.0 : 8.0;
            by3 = (byte)((d3 + d4) * 16.0 / 360.0);
            if (this.dimension < 0) {
                // In a negative dimension the heading is replaced by a value mixed from total
                // world time divided by 10 and masked to 0..15, so it changes as that quotient
                // changes.
                int n4 = (int)(flags.getWorldInfo().getTotalTime() / 10L);
                by3 = (byte)(n4 * n4 * 34187121 + n4 * 121 >> 15 & 15);
            }
        } else {
            // At 320 pixels or more on either axis the marker is removed and the method returns;
            // the inner abs test only gates the guard.
            if (Math.abs(f) >= 320.0f || Math.abs(f2) >= 320.0f) {
                if (Math.abs(f) < 320.0f && $assertionsDisabled$) {
                    throw null;
                }
                this.decorations.remove(string);
                return;
            }
            // Marker outside the visible area but still close enough to show at the edge.
            n = 6;
            by3 = 0;
            // Off-map markers are pinned to the edge. 63 * 2 + 2.5 = 128.5 becomes int 128 and
            // wraps to byte -128 for the low edge, while 63 * 2 + 1 = 127 is the high edge.
            if (f <= (float)(-n2)) {
                by = (byte)(n2 * 2 + 2.5);
            }
            if (f2 <= (float)(-n2)) {
                by2 = (byte)(n2 * 2 + 2.5);
            }
            if (f >= (float)n2) {
                by = (byte)(n2 * 2 + 1);
            }
            if (f2 >= (float)n2) {
                by2 = (byte)(n2 * 2 + 1);
            }
        }
        // put replaces any earlier marker under the same name, so each name has at most one
        // marker.
        this.decorations.put(string, new ByteQuad((byte)n, by, by2, (byte)by3));
    }

    // Decrypts and caches one entry of the string table; ciphers are kept per thread.
    private static String lookupString(int n, long l) {
        try {
            // The slot is the index XOR the key's low 15 bits XOR a constant, so each call's index
            // and key together choose the table entry.
            int n2 = n ^ (int)(l & 0x7FFFL) ^ 12991;
            if (decryptedStrings[n2] == null) {
                Object[] objectArray;
                cache: {
                    try {
                        // Keyed by thread id because a Cipher holds state between init and
                        // doFinal. The cached array holds cipher, key factory and IV at indices 0,
                        // 1 and 2.
                        Long threadId = Thread.currentThread().getId();
                        objectArray = (Object[])threadCipherCache.get(threadId);
                        if (objectArray != null) {
                            break cache;
                        }
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, objectArray);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                byte[] byArray2 = new byte[8];
                // Builds the key big-endian from this call's key exactly as the static initializer
                // does, so each entry is decrypted with the key its caller supplies.
                byArray2[0] = (byte)(l >>> 56);
                int n4 = 1;
                while (n4 < 8) {
                    byArray2[n4] = (byte)(l << n4 * 8 >>> 56);
                    ++n4;
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray2);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(2, secretKey, (IvParameterSpec)objectArray[2]);
                byte[] byArray = encryptedStrings[n2].getBytes("ISO-8859-1");
                // The result is cached, so later calls for the same slot skip decryption.
                decryptedStrings[n2] = MapState.bytesToString(((Cipher)objectArray[0]).doFinal(byArray));
            }
            return decryptedStrings[n2];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs on a string site's first invocation, with that call's int and long in objectArray. It
     * decrypts the string, then retargets the site to a constant handle that ignores its (int,
     * long) arguments, so later calls return the string directly; the string is also returned for
     * this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 = MapState.lookupString(((Integer)objectArray[0]).intValue(), ((Long)objectArray[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[2];
        classArray[0] = int.class;
        classArray[1] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, classArray));
        return string2;
    }

    /**
     * Builds the mutable call site for a stringSite method. Its first target collects the call's
     * arguments into an array and passes them, after lookup, site and name, to the handle from
     * constantBootstrap. explicitCastArguments narrows that handle's Object result to the site's
     * String type so invokeExact matches.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = MapState.constantBootstrap().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[3];
            objectArray[0] = lookup;
            objectArray[1] = mutableCallSite;
            objectArray[2] = string;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, objectArray), methodType));
        }
        catch (Exception exception) {
            // The message carries the site name and requested type for diagnosis; the cause is
            // kept.
            throw new RuntimeException("" + "" + string + "" + methodType.toString(), exception);
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * Decodes bytes in a UTF-8 style. Below 192 a byte is one char, 192..223 starts a two-byte
     * char, and 224 or above starts a three-byte char when two more bytes follow; otherwise that
     * lead byte is dropped. C3 A9 gives (3 << 6) | 41 = 233, 'é', and E2 82 AC gives (2 << 12) |
     * (2 << 6) | 44 = 8364, '€'.
     */
    private static String bytesToString(byte[] byArray) {
        int n2 = 0;
        int n4;
        // Each char takes at least one byte, so the byte count bounds the output; n2 counts the
        // chars actually written.
        char[] cArray = new char[n4 = byArray.length];
        int n3 = 0;
        while (n3 < n4) {
            int n5;
            if ((n5 = 255 & byArray[n3]) < 192) {
                cArray[n2++] = (char)n5;
            } else if (n5 < 224) {
                char c = (char)((char)(n5 & 31) << 6);
                ++n3;
                cArray[n2++] = (char)(c | (char)(byArray[n3] & 63));
            } else if (n3 < n4 - 2) {
                char c = (char)((char)(n5 & 15) << 12);
                ++n3;
                char c2 = (char)(c | (char)(byArray[n3] & 63) << 6);
                ++n3;
                cArray[n2++] = (char)(c2 | (char)(byArray[n3] & 63));
            }
            ++n3;
            if ($assertionsDisabled$) {
                throw null;
            }
        }
        return new String(cArray, 0, n2);
    }

    /**
     * Throws any Throwable without declaring it by casting to an inferred type. The
     * RuntimeException return type lets callers write throw rethrow(t), so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves one string. On the first call it links a call site through siteBootstrap with
     * stringType's shape and stores it in cell 0; if linking fails, the LinkageError is stored
     * instead and get rethrows it on every later call. It then invokes the site with the index and
     * key, which decrypts once and returns the pinned constant afterwards.
     */
    private static String stringSite0(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs exactly (int, long) to String, which stringType and bootstrap's
            // cast guarantee.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * The shape of a call-site bootstrap: (Lookup, String, MethodType) to CallSite, matching
     * bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The shape every string site is linked with, and the argument pair bootstrapConstant later
     * drops.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern in cell 2, since cell 1 holds the siteBootstrap handle. stringSite1 to
     * stringSite21 use cells 2 to 22 in order, and cell 23 holds constantBootstrap. updateTracker
     * reads this one as the key whose list must exist.
     */
    private static String stringSite1(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 3; updateTracker reads this one as the key of the stored marker list.
     */
    private static String stringSite2(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 4; gives the name key that is checked against decorations for each stored marker.
     */
    private static String stringSite3(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 5; gives the key of a stored marker's type byte.
     */
    private static String stringSite4(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 6; gives the key of a stored marker's name.
     */
    private static String stringSite5(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 7; gives the key of a stored marker's rotation double.
     */
    private static String stringSite6(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 8; detach reads dimension under this key, and stringSite8 to stringSite10 serve origin
     * X, origin Z and scale.
     */
    private static String stringSite7(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite8(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite9(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite10(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 12; detach reads the stored width under this key and the height through stringSite12.
     */
    private static String stringSite11(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite12(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 14; detach reads colours through this site on the direct path and through stringSite14
     * on the centring path.
     */
    private static String stringSite13(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite14(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 16; attach writes dimension under this key, and stringSite16 to stringSite21 serve
     * origin X, origin Z, scale, width, height and colours.
     */
    private static String stringSite15(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite16(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite17(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite18(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(19, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite19(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(20, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite20(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(21, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(21, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String stringSite21(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(22, CallSiteLinker.site(MapState.siteBootstrap(), MethodHandles.lookup(), "", MapState.stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(22, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static MapState method of constantType's shape and keeps its handle or
     * linkage failure in cell 23; bootstrap wraps that handle as each string site's first target.
     */
    private static MethodHandle constantBootstrap() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(23);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(23, MethodHandles.lookup().findStatic(MapState.class, "", MapState.constantType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // A reflective failure becomes the matching LinkageError through failure, so every
                // later call throws that same stored error.
                callSiteLinker = CallSiteLinker.keep(23, null, CallSiteLinker.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(23, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinker.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) to Object, the shape of bootstrapConstant.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same lazy lookup as constantBootstrap, in cell 1, for a method of bootstrapType's shape that
     * each stringSite method invokes to build its call site.
     */
    private static MethodHandle siteBootstrap() {
        CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(1);
        if (callSiteLinker == null) {
            try {
                callSiteLinker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(MapState.class, "", MapState.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteLinker = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinker.get();
    }

    /**
     * A write-once cell for a lazily resolved handle or call site. It holds either the value or
     * the LinkageError met while resolving it.
     */
    private static final class CallSiteLinker {
        /**
         * 24 slots, indices 0 to 23 as assigned by the lookup methods above.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells;
        final Object value;
        final LinkageError error;

        /**
         * compareAndSet stores only into an empty slot, so when threads race the first result wins
         * and every caller gets the stored cell back.
         */
        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            CallSiteLinker.cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return CallSiteLinker.cells.get(index);
        }

        /**
         * Invokes a bootstrap whose first parameter is a Lookup and passes the result through
         * identity for the class in args[2], which casts it to that class. Errors pass through
         * unchanged; other throwables become BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Invokes the bootstrap and checks that it returned a CallSite whose target type equals
         * args[2], the requested MethodType. Errors propagate, and other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object rawCallSite = bootstrap.invokeWithArguments(args);
                if (!(rawCallSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)rawCallSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return rawCallSite;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
         * otherwise access, missing-method and missing-field cases get their matching error,
         * anything else gets IncompatibleClassChangeError, and the cause is chained.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            LinkageError le;
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError)roe.getCause();
            }
            le = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                le = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(roe.getMessage());
            }
            le.initCause(roe.getCause() == null ? roe : roe.getCause());
            return le;
        }

        /**
         * Rethrows the stored error on each call, so a failed resolution is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Same unchecked rethrow as MapState.rethrow, for call-site failures.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        static {
            cells = new AtomicReferenceArray<>(24);
        }
    }

}
