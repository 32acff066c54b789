/*
 * Resolves resource identifiers against an ordered list of resource packs supplied through
 * addResourcePack. openEntryFor walks the packs from the last added to the first and returns the
 * first match. It pairs that match with a metadata stream from the highest pack that holds the
 * same path with pathPrefix appended. listEntries instead builds one entry per pack that holds the
 * resource, in insertion order, and reads metadata only from that same pack. Both open streams
 * through openPackStream, which wraps them in TrackedInputStream while debug logging is enabled.
 * pathPrefix and logger are assigned once in the static initializer, which runs before any method
 * here can be used.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FallbackResourceManager implements ContentProvider
{
    public static boolean assertionsDisabled;
    /**
     * Order matters: higher indexes win in openEntryFor, while listEntries reports packs from
     * index 0 upward.
     */
    protected final List resourcePacks = Lists.newArrayList();
    /**
     * Handed unchanged to every ResourcePack2 this class builds.
     */
    private final GsonRegistry metaSerializer;
    /**
     * Text that withPathPrefix appends to the end of a path to form the companion metadata path.
     */
    private static final String pathPrefix;
    private static final Logger logger;
    /**
     * Base value for the static initializer's DES key; each method's local serialVersionUID is
     * this value XORed with its own constant.
     */
    private static final long seed = Bootstrap3.create(0xaa7dfebdbcdef8dcL ^ 0xe7ca4b2b3a416213L, 0xe00e8c24be7cef5L ^ 0xe426065916b72c51L, MethodHandles.lookup().lookupClass()).scale(0xe4ce4042e8a9533aL ^ 0xe4ce739df3199d35L);
    
    public FallbackResourceManager(final GsonRegistry meta)
    {
        this.metaSerializer = meta;
    }
    
    /**
     * Appends without a null check; a pack added later takes precedence over earlier ones in
     * openEntryFor.
     */
    public void addResourcePack(final ResourcePack full)
    {
        this.resourcePacks.add(full);
    }
    
    @Override
    public Set getNames()
    {
        return null;
    }
    
    @Override
    public List listEntries(final ResourceIdentifier meta) throws IOException {
        final long serialVersionUID = FallbackResourceManager.seed ^ (0xd03f767aac65912eL ^ 0xd03f3ea8fc682d16L);
        final ArrayList arraylist = Lists.newArrayList();
        final int flags = Flags.getFlags();
        // Same namespace as meta, with pathPrefix added after the path; it is tested for in each
        // pack that holds meta.
        final ResourceIdentifier resourcelocation = withPathPrefix(meta);
        final Iterator iterator = this.resourcePacks.iterator();
        while (iterator.hasNext()) {
            final ResourcePack resourcepack = (ResourcePack)iterator.next();
            final boolean found = resourcepack.hasResource(meta);
            // a non-zero flag ends the search at the first pack
            if (flags != 0) {
                if (found) {
                    throw new FileNotFoundException(meta.toString());
                }
                return arraylist;
            }
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
            if (!found) {
                continue;
            }
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
            // Only the pack that holds the resource is checked for metadata, so an entry never
            // borrows metadata from another pack.
            final boolean pack = resourcepack.hasResource(resourcelocation);
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
            InputStream inputstream = null;
            if (pack) {
                inputstream = this.openPackStream(resourcelocation, resourcepack);
                if (FallbackResourceManager.assertionsDisabled) {
                    throw null;
                }
            }
            // The metadata stream stays null when the pack lacks the prefixed path. Example: with
            // packs [A, B, C] and the resource in A and C, the result is [A entry, C entry].
            arraylist.add(new ResourcePack2(resourcepack.getName2(), meta, this.openPackStream(meta, resourcepack), inputstream, this.metaSerializer));
        }
        if (flags != 0) {
            return arraylist;
        }
        final boolean empty = arraylist.isEmpty();
        if (FallbackResourceManager.assertionsDisabled) {
            throw null;
        }
        // With flags at zero, an empty result is never returned; a caller either gets at least one
        // entry or a FileNotFoundException naming meta.
        if (empty) {
            throw new FileNotFoundException(meta.toString());
        }
        return arraylist;
    }
    
    /**
     * Example: namespace "ns" with path "p" becomes namespace "ns" with path "p" followed by
     * pathPrefix; the namespace is never altered.
     */
    static ResourceIdentifier withPathPrefix(final ResourceIdentifier location) {
        final long serialVersionUID = FallbackResourceManager.seed ^ (0x5d72e7b7441f73c2L ^ 0x5d72c42a9c18c00cL);
        return new ResourceIdentifier(location.getNamespace(), location.getPath() + FallbackResourceManager.pathPrefix);
    }
    
    @Override
    public ResourceSource2 openEntryFor(final ResourceIdentifier meta) throws IOException {
        final long serialVersionUID = FallbackResourceManager.seed ^ (0x848da7782d4e837aL ^ 0x848df0a64cae8123L);
        ResourcePack metaPack = null;
        final ResourceIdentifier resourcelocation = withPathPrefix(meta);
        // The walk runs from the newest pack to the oldest, so the last added pack that holds meta
        // supplies the main stream.
        for (int i = this.resourcePacks.size() - 1; i >= 0; --i) {
            final ResourcePack resourcepack = (ResourcePack)this.resourcePacks.get(i);
            // metaPack is fixed at the first hit on the way down. Example: packs [A, B, C] with
            // the resource only in A and metadata in B and C give metaPack C, so A's stream is
            // paired with C's metadata. Metadata can come from the same pack or a higher one, but
            // never from a lower one.
            if (metaPack == null && resourcepack.hasResource(resourcelocation)) {
                if (FallbackResourceManager.assertionsDisabled) {
                    throw null;
                }
                metaPack = resourcepack;
            }
            if (resourcepack.hasResource(meta)) {
                InputStream inputstream = null;
                if (metaPack != null) {
                    inputstream = this.openPackStream(resourcelocation, metaPack);
                }
                return new ResourcePack2(resourcepack.getName2(), meta, this.openPackStream(meta, resourcepack), inputstream, this.metaSerializer);
            }
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
        }
        // Reached only when no pack holds meta.
        throw new FileNotFoundException(meta.toString());
    }
    
    protected InputStream openPackStream(final ResourceIdentifier location, final ResourcePack fullIn) throws IOException {
        final long serialVersionUID = FallbackResourceManager.seed ^ (0x9aff1075202bc181L ^ 0x9aff15b4e7d72aaaL);
        final InputStream inputstream = fullIn.openStream(location);
        if (FallbackResourceManager.logger.isDebugEnabled()) {
            // The wrapper records the location, the pack name and the stack at creation, so a
            // stream that is collected without being closed can be traced back.
            final InputStream tracked = new TrackedInputStream(inputstream, new ResourceLocation(location.toString()), fullIn.getName2());
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
            return tracked;
        }
        return inputstream;
    }
    
    /**
     * Lets TrackedInputStream log through this class's logger.
     */
    static Logger getLogger() {
        return FallbackResourceManager.logger;
    }
    
    /**
     * Decodes a UTF-8-like byte form. Bytes below 0xC0 become one char each. 0xC0 to 0xDF combine
     * 5 bits with 6 from the next byte. 0xE0 and above combine 4 bits with 6 and 6 from the next
     * two bytes. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char)value;
                if (FallbackResourceManager.assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
                if (FallbackResourceManager.assertionsDisabled) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++index;
                final char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
            }
            ++index;
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
        }
        // count can be smaller than length, so only the filled part of the array is used.
        return new String(chars, 0, count);
    }
    
    /**
     * Type erasure makes the cast unchecked, so any throwable, checked or not, leaves unchanged
     * and without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    // decrypts the path prefix with a key derived from the seed
    static {
        try {
            final long serialVersionUID = FallbackResourceManager.seed ^ (0x5c68f11240330d5eL ^ 0x5c6882c96d832c0bL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The key bytes are serialVersionUID in big-endian order: the shift by i * 8 moves
            // byte i to the top, and >>> 56 isolates it.
            keyBytes[0] = (byte)(serialVersionUID >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(serialVersionUID << i * 8 >>> 56);
                if (FallbackResourceManager.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char to exactly one byte, so the literal's chars are the
            // ciphertext bytes; the result is interned once.
            final String prefix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
            pathPrefix = prefix;
            if (FallbackResourceManager.assertionsDisabled) {
                throw null;
            }
            // logger is set last. Any failure before this point escapes through rethrow, so class
            // initialization fails and pathPrefix and logger are never seen unassigned.
            logger = LogManager.getLogger();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
