/*
 * Stores many compressed chunks in one file made of fixed-size sectors, behind a header that holds
 * a packed offset table and a timestamp table. The constructor opens the file, writes a fresh
 * header when the file is too short, pads the file to a sector boundary and rebuilds the in-memory
 * offsets, timestamps and per-sector flags from the header. A writer gets a stream from
 * getOutputStream whose bytes collect in a ChunkOutputBuffer and reach writeChunk only when that
 * stream is closed. writeChunk reuses, relocates or appends sectors and updates both the in-memory
 * tables and the header. getInputStream reads the length and version byte at a chunk's first
 * sector and picks the matching decompressor.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RegionFile {

    /**
     * Per-chunk timestamps, indexed as x plus z times the grid width. setTimestamp mirrors each
     * change into the header.
     */
    private final int[] timestamps;
    /**
     * Mode string handed to RandomAccessFile in the constructor. It is computed once in the static
     * block.
     */
    private static final String accessMode;
    /**
     * Block written once for each new sector when writeChunk appends to the end of the file.
     */
    private static final byte[] padding;
    /**
     * Packed per-chunk location entries, indexed like timestamps. The start sector comes back out
     * with a right shift and the sector count with a mask. An entry of zero means no chunk is
     * stored.
     */
    private final int[] offsets;
    private RandomAccessFile accessFile;
    private int sectorsUsed;
    /**
     * One Boolean per sector of the file. The free-run search in writeChunk counts only entries
     * that are true, so true marks a sector that search may take.
     */
    private List sectorUsage;
    private static final long key = Bootstrap3.forClass(0x6a94c754a1beacb6L ^ 0x17d4b3a1079a877dL, 0xf9737a1bbafb3336L ^ 0xc504588af21b28f8L, MethodHandles.lookup().lookupClass()).deriveKey(0x9392f61088a38754L ^ 0x9392819710955f31L);
    private static boolean assertionsOff;
    private long lastModified;
    private final File storageFile;

    static {
        try {
            long mask = key ^ (0x647faf5b525320bdL ^ 0x647fba98b2b9d460L);
            // The file access mode is decrypted with a DES key taken from the bytes of the mask.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1643976436 ^ 1643976438);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 306796495 ^ 306796487)];
            // The first key byte comes from a right shift of the mask. Each later byte shifts the
            // mask left by a multiple of its index before the right shift, so every byte takes a
            // different slice of the mask's bits.
            keyBytes[(int) ((long) 907601520 ^ 907601520)] = (byte) (int) (mask >>> (int) ((long) 1073746341 ^ 1073746333));
            int index = (int) ((long) -1918481276 ^ -1918481275);
            while (index < (int) ((long) -1165996799 ^ -1165996791)) {
                keyBytes[index] = (byte) (int) (mask << index * (int) ((long) 1647443428 ^ 1647443436) >>> (int) ((long) 936280790 ^ 936280814));
                index++;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1401855378 ^ 1401855386)]));
            if (assertionsOff) {
                throw null;
            }
            accessMode = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            padding = new byte[(int) ((long) -721471334 ^ -721475430)];
        } catch (Throwable throwable) {
            // Any failure while preparing these statics is rethrown unchanged, so loading the
            // class fails with it.
            throw rethrow(throwable);
        }
    }

    /**
     * Keeps the in-memory entry and its header slot in step. The header slot sits at a fixed base
     * plus the entry index times the entry size. The array index is not range-checked here.
     */
    private void setTimestamp(int x, int z, int value) throws IOException {
        timestamps[x + z * (int) ((long) 864678107 ^ 864678139)] = value;
        this.accessFile.seek((int) ((long) -1507617726 ^ -1507621822) + (x + z * (int) ((long) -1913760991 ^ -1913761023)) * (int) ((long) -1099302769 ^ -1099302773));
        this.accessFile.writeInt(value);
    }

    /**
     * Turns bytes into chars using one-, two- or three-byte sequences chosen by the lead value.
     * Below 192 the value is copied as one char. Below 224 its low five bits join six bits of the
     * next byte. Otherwise four bits join six bits from each of the next two bytes.
     */
    private static String decodeModifiedUtf8(byte[] data) {
        int out = (int) ((long) 473225432 ^ 473225432);
        int length;
        // The char array can be as long as the input because each sequence yields at most one
        // char. Only the first out entries go into the result.
        char[] chars = new char[length = (int) data.length];
        int pos = (int) ((long) 1550740162 ^ 1550740162);
        while (pos < length) {
            int value;
            if ((value = (int) ((long) -1799972426 ^ -1799972535) & (int) data[pos]) < 192) {
                chars[out++] = (char) value;
            } else if (value < 224) {
                char ch = (char) ((char) (value & 31) << 6);
                pos++;
                char ch1 = (char) (ch | (char) (data[pos] & 63));
                chars[out++] = ch1;
            } else if (pos < length - 2) {
                char ch = (char) ((char) (value & 15) << 12);
                pos++;
                char ch1 = (char) (ch | (char) (data[pos] & 63) << 6);
                pos++;
                char ch2 = (char) (ch1 | (char) (data[pos] & 63));
                chars[out++] = ch2;
            }
            pos++;
        }
        return new String(chars, 0, out);
    }

    /**
     * Stores one chunk's bytes, called from ChunkOutputBuffer.close with the buffer's array and
     * its count of valid bytes. It rewrites the chunk in place when its sector count is unchanged.
     * Otherwise it frees the old sectors and takes the first run of free sectors that is long
     * enough, or appends new sectors at the end of the file.
     */
    protected synchronized void writeChunk(int chunkX, int chunkZ, byte[] data, int length) {
        try {
            long mask = key ^ (0x598a5e2aa8c0112dL ^ 0x598a40bbcc96acaeL);
            try {
                int offset = getOffset(chunkX, chunkZ);
                int sectorNumber = (int) (offset >> (int) ((long) -1741619205 ^ -1741619213));
                int sectorCount = (int) (offset & (int) ((long) -317166488 ^ -317166441));
                // Turns the byte length into a sector count. That count must equal the stored
                // count for in-place reuse, and it also sets the run length the free search needs.
                int sectors = (length + (int) ((long) -2021224265 ^ -2021224270)) / (int) ((long) 2114848000 ^ 2114852096) + (int) ((long) 1211511490 ^ 1211511491);
                // A chunk needing this many sectors or more is dropped with no error, and the
                // tables, the header and the timestamp are left untouched.
                if ((sectors >= (int) ((long) -1310319679 ^ -1310319935))) {
                    return;
                }
                // A nonzero start sector means the chunk already owns sectors. With the same
                // count, the data is rewritten there and the offset entry stays as it is.
                if (sectorNumber != 0 && sectorCount == sectors) {
                    writeSectors(sectorNumber, data, length);
                } else {
                    // Release the sectors held so far, then look for a long enough run of free ones.
                    int index = (int) ((long) 112978700 ^ 112978700);
                    while (index < sectorCount) {
                        sectorUsage.set(sectorNumber + index, (int) ((long) 1984945026 ^ 1984945027) != 0);
                        index++;
                    }
                    // The search begins at the first sector that indexOf reports free, and
                    // runLength starts at zero.
                    int runStart = sectorUsage.indexOf((int) ((long) -1271271387 ^ -1271271388) != 0);
                    int runLength = (int) ((long) -1173137709 ^ -1173137709);
                    if ((runStart != (int) ((long) -617695941 ^ 617695940))) {
                        int sector = runStart;
                        while (sector < sectorUsage.size()) {
                            // runLength counts consecutive free sectors: a used sector resets it,
                            // and a free sector met while it is zero starts a new run there.
                            // Example for three needed sectors with flags free, used, free, free,
                            // free: a run starts, resets, then restarts on the third sector and
                            // grows until the fifth, where the loop breaks with runStart on the
                            // third.
                            if (runLength != 0) {
                                if ((((Boolean) sectorUsage.get(sector)).booleanValue())) {
                                    runLength++;
                                } else {
                                    runLength = (int) ((long) 460126460 ^ 460126460);
                                }
                            } else if ((((Boolean) sectorUsage.get(sector)).booleanValue())) {
                                runStart = sector;
                                runLength = (int) ((long) -1051104631 ^ -1051104632);
                            }
                            if ((runLength >= sectors)) {
                                break;
                            }
                            sector++;
                        }
                    }
                    // When a long enough run is found, the entry is rewritten first, then the
                    // run's flags are set, and then the bytes go to the run's first sector.
                    if ((runLength >= sectors)) {
                        setOffset(chunkX, chunkZ, runStart << (int) ((long) -453392510 ^ -453392502) | sectors);
                        int claimed = (int) ((long) 1054439829 ^ 1054439829);
                        while (claimed < sectors) {
                            sectorUsage.set(runStart + claimed, (int) ((long) -165347731 ^ -165347731) != 0);
                            claimed++;
                        }
                        writeSectors(runStart, data, length);
                    } else {
                        // Otherwise the file grows. The new sectors start at index
                        // sectorUsage.size(), which assumes the flag list covers the whole file.
                        // One padding block and one flag are appended per sector, then the data is
                        // written, and the entry is written last.
                        this.accessFile.seek(this.accessFile.length());
                        sectorNumber = sectorUsage.size();
                        int added = (int) ((long) -354249804 ^ -354249804);
                        while (added < sectors) {
                            this.accessFile.write(padding);
                            sectorUsage.add(Boolean.valueOf((int) ((long) 1263847141 ^ 1263847141) != 0));
                            added++;
                        }
                        sectorsUsed += (int) ((long) 1148352837 ^ 1148348741) * sectors;
                        writeSectors(sectorNumber, data, length);
                        setOffset(chunkX, chunkZ, sectorNumber << (int) ((long) 1796721348 ^ 1796721356) | sectors);
                    }
                }
                // Reached after each of the three storage paths. It is skipped by the early return
                // for oversized chunks and by an IOException.
                setTimestamp(chunkX, chunkZ, (int) (Server.currentTimeMillis() / (0xad639a081a9868e4L ^ 0xad639a081a986b0cL)));
            } catch (IOException e) {
                // I/O errors are printed and swallowed. A failed write can leave the flags, the
                // in-memory tables and the header partly updated, and the caller gets no signal.
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Opens or creates the backing file and rebuilds all in-memory state from its header. An
     * IOException is printed and swallowed, which can leave accessFile null or the tables only
     * partly filled.
     */
    public RegionFile(File file) {
        try {
            long mask = key ^ (0x4d5f3a45aa4657caL ^ 0x4d5f1e3eb64382eeL);
            this.offsets = new int[(int) ((long) -1459752563 ^ -1459751539)];
            this.timestamps = new int[(int) ((long) -1975315947 ^ -1975314923)];
            this.storageFile = file;
            this.sectorsUsed = (int) ((long) -2046484894 ^ -2046484894);
            try {
                if (file.exists()) {
                    this.lastModified = file.lastModified();
                }
                this.accessFile = new RandomAccessFile(file, accessMode);
                // A file shorter than the header gets a fresh offset table and timestamp table.
                // They are written from the start of the file, because a newly opened file's
                // pointer is at position zero.
                if ((this.accessFile.length() < (0x2d76617ba521d0a3L ^ 0x2d76617ba521c0a3L))) {
                    int offsetIndex = (int) ((long) 1338095199 ^ 1338095199);
                    while (offsetIndex < (int) ((long) 980999567 ^ 980998543)) {
                        this.accessFile.writeInt((int) ((long) -996560742 ^ -996560742));
                        ++offsetIndex;
                    }
                    int timestampIndex = (int) ((long) 1451117785 ^ 1451117785);
                    while (timestampIndex < (int) ((long) 1185209291 ^ 1185210315)) {
                        this.accessFile.writeInt((int) ((long) -853278004 ^ -853278004));
                        ++timestampIndex;
                    }
                    this.sectorsUsed += (int) ((long) 387576915 ^ 387568723);
                }
                if (((this.accessFile.length() & (0xf860cda4fee9657fL ^ 0xf860cda4fee96a80L)) != (0xda1eb1b1d899f31fL ^ 0xda1eb1b1d899f31fL))) {
                    // pad from the end up to the next sector boundary; the pointer still stands in the header
                    this.accessFile.seek(this.accessFile.length());
                    int paddingIndex = (int) ((long) 1983213469 ^ 1983213469);
                    while ((paddingIndex < (this.accessFile.length() & (0x17f18627846776e5L ^ 0x17f186278467791aL)))) {
                        this.accessFile.write((int) ((long) 1522366747 ^ 1522366747));
                        ++paddingIndex;
                    }
                }
                // The sector total is taken after padding, so the flag list covers every whole
                // sector of the file.
                int sectorTotal = (int) this.accessFile.length() / (int) ((long) -215262475 ^ -215266571);
                this.sectorUsage = Lists.newArrayListWithCapacity(sectorTotal);
                int sectorIndex = (int) ((long) -1040397397 ^ -1040397397);
                while (sectorIndex < sectorTotal) {
                    // Every sector starts flagged with one value. The two set calls below give two
                    // fixed header sectors the other value.
                    this.sectorUsage.add(Boolean.valueOf((int) ((long) -794801875 ^ -794801876) != 0));
                    ++sectorIndex;
                }
                this.sectorUsage.set((int) ((long) 1640687987 ^ 1640687987), (int) ((long) 1532467012 ^ 1532467012) != 0);
                this.sectorUsage.set((int) ((long) -2070508882 ^ -2070508881), (int) ((long) -809524419 ^ -809524419) != 0);
                // Reads the header back from the start, offset entries first and then timestamps,
                // in the same order the fresh header is written.
                this.accessFile.seek(0x27730cf0d6291b2aL ^ 0x27730cf0d6291b2aL);
                int offsetIndex = (int) ((long) 554822874 ^ 554822874);
                while (offsetIndex < (int) ((long) -522021405 ^ -522022429)) {
                    int offset = this.accessFile.readInt();
                    this.offsets[offsetIndex] = offset;
                    // Only entries whose sector range lies inside the file mark their sectors. An
                    // entry pointing past the end is still kept in offsets, and getInputStream
                    // later returns null for it.
                    if (((offset != 0) && ((offset >> (int) ((long) -1724697106 ^ -1724697114)) + (offset & (int) ((long) -867273140 ^ -867273037)) <= this.sectorUsage.size()))) {
                        int sector = (int) ((long) -558360057 ^ -558360057);
                        while (sector < (offset & (int) ((long) -1469246141 ^ -1469246020))) {
                            this.sectorUsage.set((offset >> (int) ((long) -2115882378 ^ -2115882370)) + sector, (int) ((long) 1596575007 ^ 1596575007) != 0);
                            ++sector;
                        }
                    }
                    ++offsetIndex;
                }
                int timestampIndex = (int) ((long) -1239846018 ^ -1239846018);
                while (timestampIndex < (int) ((long) 919234425 ^ 919233401)) {
                    int timestamp = this.accessFile.readInt();
                    this.timestamps[timestampIndex] = timestamp;
                    ++timestampIndex;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Closes the underlying file. A null accessFile, left by a failed open in the constructor, is
     * ignored.
     */
    public void close() throws IOException {
        try {
            long mask = key ^ (0x3bfa80233a09afcaL ^ 0x3bfaea5546fe8b75L);
            if (this.accessFile == null) {
                return;
            }
            this.accessFile.close();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns null for out-of-range coordinates. Bytes written to the stream are deflated into a
     * ChunkOutputBuffer and reach the file only when the caller closes the stream, which closes
     * the buffer and calls writeChunk.
     */
    public DataOutputStream getOutputStream(int x, int z) {
        try {
            long mask = key ^ (0x94261f565be05f82L ^ 0x942606960e3e569dL);
            try {
                if ((this.isOutOfBounds(x, z))) {
                    return null;
                }
            } catch (PayloadException e) {
                throw identity(e);
            }
            return new DataOutputStream(new DeflaterOutputStream(new ChunkOutputBuffer(this, x, z)));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Range check on both coordinates against the grid width, used by getOutputStream and
     * getInputStream. hasChunk does not call it.
     */
    private boolean isOutOfBounds(int x, int z) {
        try {
            long mask = key ^ (0xc37c0af6180055eL ^ 0xc37cc2a28287700L);
            return (x < 0 || x >= (int) ((long) -213723984 ^ -213724016) || z < 0 || z >= (int) ((long) 211395378 ^ 211395346)) && (int) ((long) -704978167 ^ -704978168) != 0;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns its argument unchanged, so the catch blocks that use it rethrow the same exception.
     */
    private static Exception identity(Exception e) {
        return e;
    }

    /**
     * Writes a chunk at the start of its first sector: an int derived from the data length, then
     * one version byte, then the data. getInputStream reads this same layout back.
     */
    private void writeSectors(int sectorNumber, byte[] data, int length) throws IOException {
        this.accessFile.seek(sectorNumber * (int) ((long) -1407517360 ^ -1407521456));
        this.accessFile.writeInt(length + (int) ((long) 839209255 ^ 839209254));
        this.accessFile.writeByte((int) ((long) 1232055295 ^ 1232055293));
        this.accessFile.write(data, (int) ((long) -2132419303 ^ -2132419303), length);
    }

    /**
     * Returns null when the coordinates are out of range or no chunk is stored. It also returns
     * null when the chunk's sectors run past the file, the stored length exceeds the allocated
     * sectors or is not positive, the version byte is unknown, or a read fails.
     */
    public synchronized DataInputStream getInputStream(final int x, final int z) {
        try {
            long mask = key ^ (0x150c67902b4ac754L ^ 0x150c177a21fae859L);
            if ((this.isOutOfBounds(x, z))) {
                return null;
            }
            try {
                int offset = this.getOffset(x, z);
                if (offset == 0) {
                    return null;
                } else {
                    int sectorNumber = (int) (offset >> (int) ((long) 1908374474 ^ 1908374466));
                    int numSectors = (int) (offset & (int) ((long) -2132518678 ^ -2132518891));
                    if (sectorNumber + numSectors > this.sectorUsage.size()) {
                        return null;
                    } else {
                        this.accessFile.seek(sectorNumber * (int) ((long) 387759151 ^ 387755055));
                        int length = this.accessFile.readInt();
                        if (length > (int) ((long) 1238798044 ^ 1238802140) * numSectors) {
                            return null;
                        } else if (length > 0) {
                            byte version = this.accessFile.readByte();
                            byte[] data;
                            // The version byte selects GZIP or zlib (Inflater) decompression. The
                            // remaining bytes are first read fully into memory.
                            if (version == (int) ((long) 1079515294 ^ 1079515295)) {
                                data = new byte[length - (int) ((long) 1629583302 ^ 1629583303)];
                                this.accessFile.read(data);
                                return new DataInputStream(new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(data))));
                            } else if (version == (int) ((long) -2040698315 ^ -2040698313)) {
                                data = new byte[length - (int) ((long) -10294298 ^ -10294297)];
                                this.accessFile.read(data);
                                return new DataInputStream(new BufferedInputStream(new InflaterInputStream(new ByteArrayInputStream(data))));
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                }
            } catch (IOException e) {
                return null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Updates the in-memory entry and its header slot together. The header slot lies at the entry
     * index times the entry size from the start of the file.
     */
    private void setOffset(int x, int z, int value) throws IOException {
        this.offsets[x + z * (int) ((long) -1804099009 ^ -1804099041)] = value;
        this.accessFile.seek((x + z * (int) ((long) 1277589973 ^ 1277590005)) * (int) ((long) 1034041210 ^ 1034041214));
        this.accessFile.writeInt(value);
    }

    private int getOffset(int x, int z) {
        return this.offsets[x + z * (int) ((long) -1392689546 ^ -1392689578)];
    }

    /**
     * Reports whether the offset entry is nonzero. No bounds check runs first, so callers must
     * pass in-range coordinates. An entry that getInputStream would reject still counts as
     * present.
     */
    public boolean hasChunk(int x, int z) {
        try {
            long mask = key ^ (0xf0af973c045739f0L ^ 0xf0afc6d61c1ae596L);
            try {
                if ((this.getOffset(x, z) != 0)) {
                    return (int) ((long) 1553635215 ^ 1553635214) != 0;
                }
            } catch (PayloadException e) {
                throw identity(e);
            }
            return (int) ((long) 1454704211 ^ 1454704211) != 0;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws the given Throwable as it is. The generic throws clause lets checked exceptions pass
     * without being declared or wrapped, and callers write throw rethrow(...) only so their method
     * bodies type-check.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
