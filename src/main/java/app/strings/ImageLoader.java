/*
 * Loads entity images as textures and uploads pixel data to OpenGL textures, alongside two
 * separate tables of DES-encrypted strings. loadImage builds file names from decrypted text and
 * looks the key up in the client's texture registry. It then either registers a new ImageLoader2
 * carrying an ImageLoadCallback or sets the image on the entity at once. Upload methods bind a
 * texture, set texture parameters and stream pixels through the shared pixelBuffer in row bands,
 * converting colours first when the anaglyph setting is on. Strings are reached through call sites
 * linked on first use, whose first call decrypts and caches the value and then rebinds the site to
 * return it directly.
 */
package app.strings;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class ImageLoader {
    /**
     * Base key for the first string table; it comes from Bootstrap3, and each use below XORs it
     * with a further constant before treating it as a 64-bit DES key.
     */
    private static final long decryptKey = Bootstrap3.create(0x3601cbce0c45ab10L ^ 0x6a8ce224bd2516b4L,
            0xe7ddd4b0f345b30fL ^ 0xba1bec4106271786L, MethodHandles.lookup().lookupClass())
            .scale(0x8c43462b17c912e6L ^ 0x8c433f18ccfc4acaL);

    /**
     * Set once by the static initializer, one entry per decoded chunk; decryptString later
     * decrypts entries from here by slot.
     */
    private static final String[] encodedStrings;

    /**
     * Lazily filled cache with one slot per table entry, so a filled slot is returned without
     * running the cipher again.
     */
    private static final String[] decodedStrings = new String[3];
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV triple, created on first
     * use by decryptString.
     */
    private static final Map cipherByThread = new HashMap<>(13);

    // Decrypts the string table: a first 16-byte chunk, then chunks prefixed by their length.
    static {
        try {
            // Mixes the base key with a constant; the eight bytes of the result, most significant
            // first, become the DES key below.
            long key = decryptKey ^ (0x83b0d12b79e7259bL ^ 0x83b0d4e74f709ed0L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Each byte is taken by shifting it to the top and back down, e.g. key << 8 >>> 56
            // keeps bits 55..48, so 0x0102030405060708 yields the bytes 01 through 08.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {
                (byte)(key >>> 56), (byte)(key << 8 >>> 56),
                (byte)(key << 16 >>> 56),
                (byte)(key << 24 >>> 56),
                (byte)(key << 32 >>> 56),
                (byte)(key << 40 >>> 56),
                (byte)(key << 48 >>> 56),
                (byte)(key << 56 >>> 56)
            })), new IvParameterSpec(new byte[8]));


            // rawStrings holds the packed table and stringSize its length; position starts at -1
            // because each pass increments it first, stepping over the length char that precedes
            // every chunk after the first.
            String rawStrings = "";
            int stringSize = "".length();
            String[] entries = new String[3];
            int expectedEntries = 0;
            int length = 16;
            int position = -1;
            String tmp;
            while (true) {
                position++;
                // The first pass reads 16 chars from index 0; later passes read length chars
                // starting right after the length char.
                tmp = rawStrings.substring(position, position + length);
                // ISO-8859-1 maps each char 0..255 to one byte, so the chunk's bytes reach the
                // cipher unchanged; the decrypted bytes go through decodeChars and are interned.
                entries[expectedEntries++] = decodeChars(cipher.doFinal(tmp.getBytes("ISO-8859-1"))).intern();
                // Stops once the next chunk would start at or past the end; otherwise the char at
                // position gives the next chunk's length.
                if ((position += length) >= stringSize) {
                    break;
                }
                length = rawStrings.charAt(position);
            }
            encodedStrings = entries;
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown as is, which makes class initialization
            // fail.
            throw rethrowUnchecked(t);
        }
    }

    // Call site bootstrap target: binds the site to the decrypted constant string.
    private static Object bootstrapString(MethodHandles.Lookup callerClass, MutableCallSite callSite, String bootstrapName,
            Object[] args) {
        // The int and long parameters that the call site passes, which the constant target must
        // accept and ignore.
        Class<?>[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;

        // args holds the call-site arguments gathered by bootstrapCallSite: the slot index and its
        // key.
        String result = decryptString((Integer)args[0], (Long)args[1]);

        MethodHandle mh = MethodHandles.constant(String.class, result);
        // dropArguments turns the constant into an (int, long) -> String handle that ignores both
        // values, matching the site's type so invokeExact still links.
        mh = MethodHandles.dropArguments(mh, 0, types);

        // From here on, every call through this site returns result without running decryptString
        // again.
        callSite.setTarget(mh);
        return result;
    }

    // Draws the image onto an ARGB canvas of at least 64x32, doubled until it covers the image.
    public static BufferedImage copyImage(BufferedImage image) {
        // Example: a 100x20 image does not fit 64x32, so one doubling gives a 128x64 canvas; a
        // 40x40 image also takes one doubling, because only the height check fails.
        int canvasWidth = 64;
        int canvasHeight = 32;
        int width = image.getWidth();
        int height = image.getHeight();
        // Both sides double together, so the canvas keeps its 2:1 ratio even when only one side is
        // too small.
        while (canvasWidth < width || canvasHeight < height) {
            canvasWidth *= 2;
            canvasHeight *= 2;
        }
        BufferedImage copy = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = copy.getGraphics();
        // The image lands at the top-left corner; the rest of the canvas keeps the zero, fully
        // transparent pixels of a new ARGB image.
        graphics.drawImage(image, 0, 0, (ImageObserver) null);
        graphics.dispose();
        return copy;
    }

    /**
     * Links a call site whose first target funnels every call into the handle from
     * bootstrapHandle, passing the lookup, the site itself and the name ahead of the call's own
     * arguments.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup callerClass, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // asCollector gathers the site's parameters, an int and a long for the decrypt sites,
            // into the trailing Object[] of the bootstrap signature.
            MethodHandle mh = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = callerClass;
            leading[1] = callSite;
            leading[2] = name;
            // insertArguments fixes the three leading values, and explicitCastArguments boxes the
            // primitive arguments and casts the Object result to the site's exact type.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, leading), type));
        } catch (Exception e) {
            // Any failure while building the target is wrapped, with the name and the type in the
            // message.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return callSite;
    }

    /**
     * Requests the entity's image as a texture, reusing a registered loader when its state allows
     * it.
     */
    public static void loadImage(Entity2 entity) {
        // Base key mixed with a per-method constant; each decrypt call below XORs this value with
        // its own constant again.
        long key = decryptKey ^ (0xfa208a52ad2fe3c0L ^ 0xfa208d8da291d657L);

        String imageFile = entity.getImageName();
        String imgFile = imageFile;
        // A null or empty image name means the entity has nothing to load, so no texture is
        // requested.
        if (imgFile == null) {
            return;
        }
        if (imgFile.isEmpty()) {
            return;
        }
        // imgFile becomes a decrypted prefix, the raw image name and a decrypted suffix; it is the
        // path handed to a new ImageLoader2.
        imgFile = (decryptPrimary(293260778 ^ 293246259, 0x7b7d4274054de962L ^ 0x3b31160e77b853c8L
                ^ key) + imageFile + decryptSecondary(-1268269987 ^ -1268285080, 0x4e0ad226f263e169L ^ 0x87b4f01a0df3e2cL ^ key));


        // The registry key uses another decrypted prefix plus only the base name of imgFile, so
        // directories and the extension are dropped; e.g. a/b/face.png gives face.
        final String fileOnDisk = (decryptTertiary(947431121 ^ 947437133, 0x6d31e47383cb91e3L ^ 0x4d5269906c5beb0eL ^ key)
                + FilenameUtils.getBaseName(imgFile));

        final ResourceIdentifier uri = new ResourceIdentifier(fileOnDisk);
        HandlerRegistry registry = GameClient.getInstance().getTextureManager();
        // The registry may hold any Texture2 under this key; only an ImageLoader2 is reused.
        Texture2 handler = registry.getTexture(uri);

        // loaded is checked for null before it is unboxed; a missing entry, a foreign type or a
        // loader without state gets a fresh ImageLoader2 registered under the same key.
        if ((handler == null || !(handler instanceof ImageLoader2) || ((ImageLoader2)handler).loaded == null)) {
            // The callback keeps the entity and key so that its reset can assign the image later;
            // proxyEnabled is set before loadTexture registers the loader.
            ImageLoader2 newHandler = new ImageLoader2((File) null, imgFile, (ResourceIdentifier) null, new ImageLoadCallback(entity, uri));
            newHandler.proxyEnabled = true;
            registry.loadTexture(uri, newHandler);
        } else {
            // loaded true means the entity can use the texture now; false leaves everything
            // unchanged.
            if (((ImageLoader2)handler).loaded) {
                entity.setImage(uri);
            }
        }
    }

    /**
     * Returns the table string for a slot derived from index and key, decrypting it with that key
     * on the first request.
     */
    private static String decryptString(int index, long key) {
        try {
            // The slot is index XOR the masked low bits of key XOR a constant, so the same index
            // with a different key selects a different slot.
            int keyMixed = index ^ (int)(key & (0x2a5d8060dbb11956L ^ 0x2a5d8060dbb166a9L)) ^ (403257332 ^ 403251407);
            // A cached entry skips the whole cipher setup.
            if (decodedStrings[keyMixed] == null) {
                byte[]   keyBytes;
                Object[] entry;
                try {
                    // Cipher objects are created once per thread and reused; each decryption still
                    // re-inits the cipher with its own key.
                    Long     threadId    = java.lang.Thread.currentThread()
                            .getId();
                    entry  = (Object[])cipherByThread.get(threadId);
                    if (entry == null) {
                        entry = new Object[3];
                        entry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        entry[1] = SecretKeyFactory.getInstance("DES");
                        entry[2] = new IvParameterSpec(new byte[8]);
                        cipherByThread.put(threadId, entry);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Same big-endian split as in the static initializer: byte i holds bits 63-8i down
                // to 56-8i of key.
                keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                int keyIndex;
                keyBytes[1] = (byte)(key << (keyIndex = 1) * 8 >>> 56);
                for (keyIndex++; keyIndex < keyBytes.length; keyIndex++) {
                    keyBytes[keyIndex] = (byte)(key << keyIndex * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey  cipherKey   = ((SecretKeyFactory)entry[1]).generateSecret(keySpec);
                ((Cipher)entry[0]).init(Cipher.DECRYPT_MODE, cipherKey, (IvParameterSpec)entry[2]);

                // Decrypts the table entry and stores the decoded text in its slot.
                byte[] decrypted =
                        ((Cipher)entry[0]).doFinal(encodedStrings[keyMixed].getBytes("ISO-8859-1"));
                decodedStrings[keyMixed] = decodeChars(decrypted);
            }

            return decodedStrings[keyMixed];
        } catch (Throwable t) {
            // Checked exceptions from the cipher escape without being wrapped.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Decodes bytes as one-, two- or three-byte sequences into chars; the result can be shorter
     * than the input, since a multi-byte sequence yields one char.
     */
    private static String decodeChars(byte[] array) {
        char[] charArray = new char[array.length];
        int    count     = 0;
        int    i         = 0;
        for (; i < charArray.length; i++) {
            int element = 255 & array[i];
            // Values below 192 become a char as is, including 128..191, which are not treated as
            // continuation bytes here.
            if (element < 192) {
                charArray[count++] = (char)element;
            } else if (element < 224) {
                int t = 31;
                char c = (char)(((char)(element & t)
                     << 6) | ((char)(array[++i] & 63)));
                charArray[count++] = c;
            } else if (i < array.length - 2) {
                int t = 15;

                char c = (char)(((char)(element & t)
                     << 12) | ((char)(array[++i] & 63)
                     << 6));


                char c2 = (char)(c | (char)(array[++i] & 63));

                charArray[count++] = c2;
            }
        }

        // Only the first count chars are kept, trimming the unused tail of charArray.
        return new String(charArray, 0, count);
    }

    /**
     * Throws t unchanged while the compiler treats it as unchecked; the RuntimeException return
     * type only lets callers write throw, and no value is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Write-once holder for a linked value or the LinkageError from linking it, one per index of
     * the shared cells array.
     */
    private static final class LinkageCell {
        /**
         * One cell per index used by the linking methods below; each index belongs to one handle
         * or one call site.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(4343 ^ 4338);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell, so when threads race the first stored result
         * wins and every caller gets that one back from get.
         */
        static LinkageCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return (LinkageCell)cells.get(index);
        }

        /**
         * A stored error is thrown on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a call-site bootstrap and checks that the result is a CallSite whose target type
         * equals the requested type in args[2].
         */
        static Object site(MethodHandle factory, Object... args) {
            try {
                Object result = factory.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs a constant bootstrap whose first parameter must be a Lookup, converting its value
         * to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2
             || factory.type()
                .parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // invoke adapts the value to the identity handle's type, so a value of the wrong
                // class fails with a ClassCastException, wrapped below.
                return MethodHandles.identity((Class<?>)args[2]).invoke(factory.invokeWithArguments(args));
            }
            catch(Error e) {
                throw e;
            }
            catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: the cause itself when it already is one,
         * otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and
         * IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            // The new error keeps the underlying cause, or the exception itself when it has none.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrowUnchecked, so throwables from invokeExact leave the
         * decrypt wrappers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Looks up the static string bootstrap once and caches the handle, or the error, in cell 0.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                // The lookup asks for a method of bootstrapType's shape, which is the shape of
                // bootstrapString.
                cell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(ImageLoader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = LinkageCell.keep(0, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                cell = LinkageCell.keep(0, null, e);
            }
        }
        return (MethodHandle)cell.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) -> Object, the signature bootstrapCallSite
     * adapts with asCollector.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Returns the string for index and key through a call site kept in cell 1; the first call
     * links the site, later calls reuse it.
     */
    private static String decryptPrimary(int index, long key) {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                // callSiteBootstrap supplies the linker, and site checks that the linked target
                // has decryptType's (int, long) -> String type.
                cell = LinkageCell.keep(1, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(1, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) -> String signature, which the parameter
            // types and the String cast provide.
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Caches the call-site linker handle, or the lookup error, in cell 2, shared by the three
     * decrypt wrappers.
     */
    private static MethodHandle callSiteBootstrap() {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(ImageLoader.class, "", callSiteType()), null);
            } catch (ReflectiveOperationException e) {
                cell = LinkageCell.keep(2, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                cell = LinkageCell.keep(2, null, e);
            }
        }
        return (MethodHandle)cell.get();
    }

    /**
     * (Lookup, String, MethodType) -> CallSite, the shape of bootstrapCallSite.
     */
    private static MethodType callSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type each decrypt call site must have: (int, long) -> String.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptPrimary, with its own call site in cell 3.
     */
    private static String decryptSecondary(int index, long key) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Same as decryptPrimary, with its own call site in cell 4.
     */
    private static String decryptTertiary(int index, long key) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    // Texture uploads and image reading

    public static final PixelTexture atlas;
    private static final Logger logger;
    private static final String[] pixelEncodedStrings;
    private static final String[] pixelDecodedStrings;
    /**
     * Per-thread cipher objects for decryptPixelString, kept apart from cipherByThread.
     */
    private static final Map threadCiphers = new HashMap<>(13);
    private static final int[] scratchPixels;
    /**
     * Shared staging buffer that every upload fills and hands to OpenGL; each fill overwrites the
     * previous contents, so uploads use it one at a time.
     */
    private static final IntBuffer pixelBuffer;
    /**
     * Set to the atlas pixel array in the static initializer; the checkerboard is written into it
     * before the upload.
     */
    public static final int[] rotatedPixels;
    /**
     * Base key for the second string table, derived through Bootstrap3 and XORed with a per-method
     * constant at each use.
     */
    private static final long key = Bootstrap3.of(0x65de04467f58499L ^ 0x18f7fc780c0bb03aL,
            0x3f63ffb42e189443L ^ 0x9fdb886d7bef6683L, MethodHandles.lookup().lookupClass())
            .derive(0x60181dd24dba639fL ^ 0x60186deb9aafdde6L);

    static {
        try {
            // Mixed key whose eight big-endian bytes form the DES key; cipher.init mode 2 is
            // Cipher.DECRYPT_MODE.
            long localKey = key ^ (0xd1829cd08863e259L ^ 0xd182997f156cbf83L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (localKey >>> 56);

            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) (localKey << index * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Room for four decoded strings; the two packed tables fill it in order.
            String[] strings = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 16;
            int offset = -1;
            boolean lastTable = false;

            // Two packed tables of encrypted chunks; every chunk after the first is preceded by its length.
            while (true) {
                // ++offset skips the length char before each chunk; the first chunk of each table
                // starts at index 0 with length 16.
                String chunk = packed.substring(++offset, offset + chunkLength);
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // More chunks remain while the next offset is inside the table; the char there
                // gives the next chunk's length.
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }

                // After the second table the loop stops; after the first it resets the cursor and
                // reads the second table into the same array.
                if (lastTable) {
                    break;
                }

                lastTable = true;
                packed = "";
                packedLength = "".length();
                chunkLength = 16;
                offset = -1;
            }

            pixelEncodedStrings = strings;
            pixelDecodedStrings = new String[4];
            logger = LogManager.getLogger();
            // Its capacity equals the band limit used by uploadTiles and uploadRowBlocks, where
            // rows per band times width never exceeds 4194304, so a band always fits.
            pixelBuffer = BufferFactory.createIntBuffer(4194304);
            // 16x16 fallback texture whose pixels come from the checkerboard loop below.
            atlas = new PixelTexture(16, 16);
            rotatedPixels = atlas.getPixels();
            int black = -16777216;
            int magenta = -524040;
            int[] magentaRow = new int[]{magenta, magenta, magenta, magenta, magenta, magenta, magenta, magenta};
            int[] blackRow = new int[]{black, black, black, black, black, black, black, black};
            int rowLength = magentaRow.length;

            // 16x16 checkerboard: the top half starts magenta, the bottom half starts black.
            for (int row = 0; row < 16; ++row) {
                // Each row is two eight-pixel halves; e.g. row 3 puts magenta at indices 48..55
                // and black at 56..63, while row 10 starts with black at index 160.
                System.arraycopy(row < rowLength ? magentaRow : blackRow, 0, rotatedPixels, 16 * row, rowLength);
                System.arraycopy(row < rowLength ? blackRow : magentaRow, 0, rotatedPixels, 16 * row + rowLength, rowLength);
            }

            // Sends the finished checkerboard, so it must come after the loop.
            atlas.uploadPixels();
            scratchPixels = new int[4];
        } catch (Throwable thrown) {
            // Failures propagate unchanged and abort class initialization.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies length pixels from offset into pixelBuffer and leaves it at position 0 with limit
     * length, ready for glTexSubImage2D to read.
     */
    private static void fillPixelBuffer(int[] pixels, int offset, int length) {
        long localKey = key ^ (0x6e3b7fabf73dff2L ^ 0x6e3b281eeabd7eaL);
        int[] source = pixels;
        // With the anaglyph setting on, each pixel is converted by packPixels first; the
        // conversion keeps indices, so offset and length still apply.
        if(GameClient.getSettings().anaglyph) {
            source = packPixels(pixels);
        }

        pixelBuffer.clear();
        pixelBuffer.put(source, offset, length);
        // Rewinding is needed because put moved the position to length; without it OpenGL would
        // start reading at the end of the data.
        pixelBuffer.position(0).limit(length);
    }

    private static void fillPixelBufferHead(int[] pixels, int length) {
        fillPixelBuffer(pixels, 0, length);
    }

    /**
     * Binds the texture and allocates storage for levels 0..levels, each half the size of the one
     * before on both sides, without pixel data.
     */
    public static void createMipmapTexture(int textureId, int levels, int width, int height) {
        long localKey = key ^ (0x386ac9936f1e1686L ^ 0x386ad5a09d3cb0f1L);
        Class lock = ImageLoader.class;
        // Selection and bind share one lock, the ImageLoader class unless the dispatcher's sync
        // mode supplies another class.
        if(Dispatcher.sync.isSyncEnabled()) {
            lock = Dispatcher.sync.getSyncClass();
        }

        synchronized(lock) {
            selectTexture(textureId);
            bindTexture(textureId);
        }

        // For levels >= 0, four level-related texture parameters are set, two of them to levels
        // and two to 0.
        if(levels >= 0) {
            GL11.glTexParameteri(3553, 33085, levels);
            GL11.glTexParameterf(3553, 33082, 0.0F);
            GL11.glTexParameterf(3553, 33083, (float)levels);
            GL11.glTexParameterf(3553, 34049, 0.0F);
        }

        int level = 0;

        while(true) {
            if(level <= levels) {
                // Example: width 256, height 128 and levels 2 allocate 256x128, 128x64 and 64x32;
                // the null buffer reserves storage only.
                GL11.glTexImage2D(3553, level, 6408, width >> level, height >> level, 0, 32993, 33639, (IntBuffer)null);
                ++level;
                continue;
            }

            return;
        }
    }

    /**
     * Uploads a full pixel array to level 0 of the texture at (0, 0), with linear, clamp and
     * mipmap all false.
     */
    public static void uploadPixels(int textureId, int[] pixels, int width, int height) {
        bindTexture(textureId);
        int level = 0;
        boolean linear = false;
        boolean clamp = false;
        boolean mipmap = false;
        uploadRowBlocks(level, pixels, width, height, 0, 0, linear, clamp, mipmap);
    }

    /**
     * Builds levels + 1 arrays: level 0 and any level present in source are taken as they are,
     * missing ones are averaged from the level above.
     */
    public static int[][] generateMipLevels(int levels, int width, int[][] source) {
        long localKey = key ^ (0x110bf0124b3b5f6dL ^ 0x110befd870bdb049L);
        int flags = Flags.flags();
        int[][] result = new int[levels + 1][];
        // A non-zero Flags.flags() returns the array with every level null.
        if(flags != 0) {
            return result;
        }

        // Level 0 is source[0] itself, not a copy.
        result[0] = source[0];
        if(levels > 0) {
            boolean transparent = false;

            for(int index = 0; index < source.length; ++index) {
                if(source[0][index] >> 24 == 0) {
                    transparent = true;
                    break;
                }
            }

            // Each built level has a quarter of the previous texels; levelHeight comes from the
            // array length, so non-square textures work.
            for(int level = 1; level <= levels; ++level) {
                if(source[level] != null) {
                    result[level] = source[level];
                    continue;
                }

                int[] previous = result[level - 1];
                int[] scaled = new int[previous.length >> 2];
                int levelWidth = width >> level;
                int levelHeight = scaled.length / levelWidth;
                int previousWidth = levelWidth << 1;

                for(int column = 0; column < levelWidth; ++column) {
                    for(int row = 0; row < levelHeight; ++row) {
                        // base indexes the top-left texel of the 2x2 block: for width 16 at level
                        // 1, column 1 and row 2 give 2 * (1 + 2 * 16) = 66, averaging indices 66,
                        // 67, 82 and 83.
                        int base = 2 * (column + row * previousWidth);
                        scaled[column + row * levelWidth] = averageTexel(previous[base + 0], previous[base + 1], previous[base + 0 + previousWidth], previous[base + 1 + previousWidth], transparent);
                    }
                }

                result[level] = scaled;
            }
        }

        return result;
    }

    /**
     * The four-texel average is computed by MipmapTexture.averagePixels.
     */
    private static int averageTexel(int topLeft, int topRight, int bottomLeft, int bottomRight, boolean transparent) {
        return MipmapTexture.averagePixels(topLeft, topRight, bottomLeft, bottomRight);
    }

    /**
     * Averages one 8-bit channel, chosen by shift, of four colors in linear space: each value is
     * raised to 2.2, the mean to 1/2.2, then scaled back; e.g. 0, 0, 255, 255 gives about 186, not
     * 127.
     */
    private static int gammaAverage(int first, int second, int third, int fourth, int shift) {
        double gamma = 2.2;
        float sum = (float)Math.pow((double)((float)(first >> shift & 255) / 255.0F), gamma) + (float)Math.pow((double)((float)(second >> shift & 255) / 255.0F), gamma) + (float)Math.pow((double)((float)(third >> shift & 255) / 255.0F), gamma) + (float)Math.pow((double)((float)(fourth >> shift & 255) / 255.0F), gamma);
        return (int)((float)Math.pow(sum * 0.25, 0.45454545454545453D) * 255.0);
    }

    static void bindTexture(int textureId) {
        GlStateManager.bindTexture(textureId);
    }

    /**
     * Allocates level 0 only.
     */
    public static void allocateTexture(int textureId, int width, int height) {
        createMipmapTexture(textureId, 0, width, height);
    }

    /**
     * Returns null for a null stream or when ImageIO finds no reader for the data; the stream is
     * closed in every case, even when reading throws.
     */
    public static BufferedImage readImage(InputStream stream) throws IOException {
        long localKey = key ^ (0xd78c94badc6c96f6L ^ 0xd78c849a4eb4f1d6L);
        if(stream == null) {
            return null;
        } else {
            BufferedImage image;
            try {
                image = ImageIO.read(stream);
            } finally {
                IOUtils.closeQuietly(stream);
            }

            return image;
        }
    }

    /**
     * Allocates level 0 at the image size and uploads it with linear and clamp off, returning
     * textureId.
     */
    public static int uploadImage(int textureId, BufferedImage image) {
        return uploadImageFiltered(textureId, image, false, false);
    }

    public static int uploadImageFiltered(int textureId, BufferedImage image, boolean linear, boolean clamp) {
        allocateTexture(textureId, image.getWidth(), image.getHeight());
        return uploadImageAt(textureId, image, 0, 0, linear, clamp);
    }

    /**
     * Uploads into an already allocated texture at (x, y) and returns textureId.
     */
    public static int uploadImageAt(int textureId, BufferedImage image, int x, int y, boolean linear, boolean clamp) {
        bindTexture(textureId);
        uploadTiles(image, x, y, linear, clamp);
        return textureId;
    }

    /**
     * Sets filtering without the mipmap option.
     */
    private static void applyFilter(boolean linear) {
        setTextureParameters(linear, false);
    }

    /**
     * Reads the image in horizontal bands through one reusable int array and uploads each band to
     * level 0.
     */
    private static void uploadTiles(BufferedImage image, int x, int y, boolean linear, boolean clamp) {
        long localKey = key ^ (0x1557f5c6579c7c0aL ^ 0x1557d6f4cb9a1fb0L);
        int width = image.getWidth();
        int height = image.getHeight();
        // Example: width 1024 gives 4096 rows per band, so a 1024x6000 image is sent as bands of
        // 4096 and 1904 rows.
        int rowsPerBlock = 4194304 / width;
        int[] block = new int[rowsPerBlock * width];
        applyFilter(linear);
        setLinearFilter(clamp);

        for(int offset = 0; offset < width * height; offset += width * rowsPerBlock) {
            int row = offset / width;
            int rows = Math.min(rowsPerBlock, height - row);
            int count = width * rows;
            // getRGB fills block row by row with scan width; on a shorter last band only the first
            // count entries are new and only those are sent.
            image.getRGB(0, row, width, rows, block, 0, width);
            fillPixelBufferHead(block, count);
            GL11.glTexSubImage2D(3553, 0, x, y + row, width, rows, 32993, 33639, pixelBuffer);
        }

    }

    /**
     * Uploads rows from a pixel array to a given level, in bands sized as in uploadTiles, after
     * setting the filter and edge parameters.
     */
    private static void uploadRowBlocks(int level, int[] pixels, int width, int height, int x, int y, boolean linear, boolean clamp, boolean mipmap) {
        long localKey = key ^ (0xa1ec5f99f2fd149fL ^ 0xa1ec6175f0d11347L);
        int rowsPerBlock = 4194304 / width;
        setTextureParameters(linear, mipmap);
        setLinearFilter(clamp);

        for(int offset = 0; offset < width * height; ) {
            int row = offset / width;
            int rows = Math.min(rowsPerBlock, height - row);
            int count = width * rows;
            fillPixelBuffer(pixels, offset, count);
            GL11.glTexSubImage2D(3553, level, x, y + row, width, rows, 32993, 33639, pixelBuffer);
            // offset advances by the rows actually sent, so the last band may be shorter; e.g.
            // 2048x4096 goes as two bands of 2048 rows.
            offset += width * rows;
        }

    }

    /**
     * Sets two texture parameters: with linear, fixed values where only the first depends on
     * mipmap; without it, the first takes Config.getTextureFilter() when mipmap is set, else both
     * use one fixed value.
     */
    public static void setTextureParameters(boolean linear, boolean mipmap) {
        long localKey = key ^ (0x2c9a6f920bc5c59fL ^ 0x2c9a0919a68e64b1L);
        if(linear) {
            GL11.glTexParameteri(3553, 10241, mipmap ? 9987 : 9729);
            GL11.glTexParameteri(3553, 10240, 9729);
            return;
        }

        int textureFilter = Config.getTextureFilter();
        GL11.glTexParameteri(3553, 10241, mipmap ? textureFilter : 9728);
        GL11.glTexParameteri(3553, 10240, 9728);
    }

    /**
     * Sets the same two texture parameters in both branches, to one shared value when enabled and
     * to another otherwise.
     */
    public static void setLinearFilter(boolean enabled) {
        long localKey = key ^ (0x1ece0e1feb53fe97L ^ 0x1ece7e266a9e9975L);
        if(enabled) {
            GL11.glTexParameteri(3553, 10242, 33071);
            GL11.glTexParameteri(3553, 10243, 33071);
            return;
        }

        GL11.glTexParameteri(3553, 10242, 10497);
        GL11.glTexParameteri(3553, 10243, 10497);
    }

    /**
     * Keeps alpha and rebuilds each channel from weighted red, green and blue; e.g. pure red 200
     * gives 60 in all three channels, and channels of 100 each stay 100.
     */
    public static int packColor(int color) {
        int alpha = color >> 24 & 255;
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        // The weights of each sum add up to 100, so every result stays within 0..255 and never
        // spills into the next channel.
        return alpha << 24 | (red * 30 + green * 59 + blue * 11) / 100 << 16 | (red * 30 + green * 70) / 100 << 8 | (red * 30 + blue * 70) / 100;
    }

    /**
     * Returns a new array of packColor results and leaves the input untouched.
     */
    public static int[] packPixels(int[] pixels) {
        long localKey = key ^ (0xab2ec19da7589113L ^ 0xab2efd7abb2651f0L);
        int[] packed = new int[pixels.length];

        for(int index = 0; index < pixels.length; ++index) {
            packed[index] = packColor(pixels[index]);
        }

        return packed;
    }

    /**
     * Reads the resource as an image and returns its ARGB pixels in rows (index x + y * width), or
     * null when no image could be decoded.
     */
    public static int[] loadPixels(Application provider, ResourceIdentifier location) throws IOException {
        long localKey = key ^ (0xea0dd55da3a8c935L ^ 0xea0ddd03d20a69b6L);
        BufferedImage image = readImage(provider.openEntryFor(location).openStream());
        if(image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(0, 0, width, height, pixels, 0, width);
            return pixels;
        } else {
            return null;
        }
    }

    /**
     * Reads back levels 0..levels of the texture and writes each as an image file named from
     * prefix, the level number and a decrypted suffix.
     */
    public static void dumpTextures(String prefix, int textureId, int levels, int width, int height) {
        long localKey = key ^ (0x71b94551185c11a4L ^ 0x71b96a1132d36d07L);
        bindTexture(textureId);
        // Sets two pixel-store parameters to 1 before the read-back.
        GL11.glPixelStorei(3333, 1);
        GL11.glPixelStorei(3317, 1);

        for(int level = 0; level <= levels; ++level) {
            File file = new File(prefix + "" + level + stringSite0(3919, 0xa40ad46d9ad672f6L ^ 0x8b39c54150f6e450L ^ localKey));
            int levelWidth = width >> level;
            int levelHeight = height >> level;
            int size = levelWidth * levelHeight;
            // Each level gets its own buffer sized for width >> level by height >> level texels.
            IntBuffer buffer = BufferUtils.createIntBuffer(size);
            int[] pixels = new int[size];
            GL11.glGetTexImage(3553, level, 32993, 33639, buffer);
            buffer.get(pixels);
            BufferedImage image = new BufferedImage(levelWidth, levelHeight, 2);
            image.setRGB(0, 0, levelWidth, levelHeight, pixels, 0, levelWidth);

            // A failed write is logged at debug level and the loop moves on to the next level.
            try {
                ImageIO.write(image, stringSite1(23737, 0x2cdfa04632e0115fL ^ 0x3ada739c693fd40dL ^ localKey), file);
                logger.debug(stringSite2(10105, 0xdd9a8650d5ef3ce1L ^ 0xa8f7aee0107c0270L ^ localKey), new Object[]{file.getAbsolutePath()});
            } catch (Exception e) {
                logger.debug(stringSite3(12662, 0x2fdeb48d44f88607L ^ 0xf3a3adad91cae9bL ^ localKey), e);
            }
        }

    }

    public static int currentTexture() {
        return GlStateManager.getBoundTexture();
    }

    public static void selectTexture(int textureId) {
        GlStateManager.activeTexture(textureId);
    }

    /**
     * Flips the array vertically in place by swapping row r with row height - 1 - r; with height
     * 5, rows 0/4 and 1/3 swap and row 2 stays.
     */
    public static void rotateRows(int[] pixels, int width, int height) {
        long localKey = key ^ (0x2299262563aa35b5L ^ 0x22992adba8fa4c58L);
        int[] rowBuffer = new int[width];
        int half = height / 2;
        int row = 0;

        while(true) {
            if(row < half) {
                System.arraycopy(pixels, row * width, rowBuffer, 0, width);
                System.arraycopy(pixels, (height - 1 - row) * width, pixels, row * width, width);
                System.arraycopy(rowBuffer, 0, pixels, (height - 1 - row) * width, width);
                ++row;
                continue;
            }

            return;
        }
    }

    /**
     * Uploads each array in levels to its own mip level, halving size and offset per level; e.g. x
     * 32 becomes 8 at level 2.
     */
    public static void downsampleLevels(int[][] levels, int width, int height, int x, int y, boolean linear, boolean clamp) {
        long localKey = key ^ (0xd20da91b518d147cL ^ 0xd20dfb04164af13fL);
        for(int level = 0; level < levels.length; ++level) {
            int[] pixels = levels[level];
            int levelWidth = width >> level;
            int levelHeight = height >> level;
            int levelX = x >> level;
            int levelY = y >> level;
            // The mipmap filter choice applies only when more than one level is given.
            boolean mipmap = levels.length > 1;
            uploadRowBlocks(level, pixels, levelWidth, levelHeight, levelX, levelY, linear, clamp, mipmap);
        }

    }

    /**
     * Caches in cell 0 the handle for the pixel-string bootstrap, looked up with stringType0's
     * shape, or the lookup error.
     */
    private static MethodHandle stringHandle0() {
        ImageLoader.CallSiteCache cache = ImageLoader.CallSiteCache.cells.get(0);
        if(cache == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ImageLoader.class, "", stringType0());
                cache = ImageLoader.CallSiteCache.keep(0, handle, (LinkageError)null);
            } catch (LinkageError error) {
                cache = ImageLoader.CallSiteCache.keep(0, (Object)null, error);
            } catch (ReflectiveOperationException error) {
                cache = ImageLoader.CallSiteCache.keep(0, (Object)null, ImageLoader.CallSiteCache.failure(error));
            }
        }

        return (MethodHandle)cache.get();
    }

    /**
     * Same shape as bootstrapPixelString.
     */
    private static MethodType stringType0() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Decrypts once, then rebinds the site to a constant that ignores its (int, long) arguments,
     * so later calls skip decryption.
     */
    private static Object bootstrapPixelString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptPixelString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[]{int.class, long.class};
        site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return value;
    }

    /**
     * Pixel-string site in cell 1, linked on first use through stringHandle1 and checked against
     * stringType2.
     */
    private static String stringSite0(int index, long mixedKey) {
        ImageLoader.CallSiteCache cache = ImageLoader.CallSiteCache.cells.get(1);
        if(cache == null) {
            try {
                cache = ImageLoader.CallSiteCache.keep(1, ImageLoader.CallSiteCache.site(stringHandle1(), MethodHandles.lookup(), "", stringType2()), (LinkageError)null);
            } catch (LinkageError error) {
                cache = ImageLoader.CallSiteCache.keep(1, (Object)null, error);
            }
        }

        try {
            // invokeExact works because the site's type is exactly (int, long) -> String.
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, mixedKey);
        } catch (Throwable thrown) {
            throw ImageLoader.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Like stringSite0, with its own site in cell 3.
     */
    private static String stringSite1(int index, long mixedKey) {
        ImageLoader.CallSiteCache cache = ImageLoader.CallSiteCache.cells.get(3);
        if(cache == null) {
            try {
                cache = ImageLoader.CallSiteCache.keep(3, ImageLoader.CallSiteCache.site(stringHandle1(), MethodHandles.lookup(), "", stringType2()), (LinkageError)null);
            } catch (LinkageError error) {
                cache = ImageLoader.CallSiteCache.keep(3, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, mixedKey);
        } catch (Throwable thrown) {
            throw ImageLoader.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Like stringSite0, with its own site in cell 4.
     */
    private static String stringSite2(int index, long mixedKey) {
        ImageLoader.CallSiteCache cache = ImageLoader.CallSiteCache.cells.get(4);
        if(cache == null) {
            try {
                cache = ImageLoader.CallSiteCache.keep(4, ImageLoader.CallSiteCache.site(stringHandle1(), MethodHandles.lookup(), "", stringType2()), (LinkageError)null);
            } catch (LinkageError error) {
                cache = ImageLoader.CallSiteCache.keep(4, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, mixedKey);
        } catch (Throwable thrown) {
            throw ImageLoader.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Like stringSite0, with its own site in cell 5.
     */
    private static String stringSite3(int index, long mixedKey) {
        ImageLoader.CallSiteCache cache = ImageLoader.CallSiteCache.cells.get(5);
        if(cache == null) {
            try {
                cache = ImageLoader.CallSiteCache.keep(5, ImageLoader.CallSiteCache.site(stringHandle1(), MethodHandles.lookup(), "", stringType2()), (LinkageError)null);
            } catch (LinkageError error) {
                cache = ImageLoader.CallSiteCache.keep(5, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, mixedKey);
        } catch (Throwable thrown) {
            throw ImageLoader.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caches in cell 2 the linker handle of stringType1's shape, or the lookup error; all four
     * string sites share it.
     */
    private static MethodHandle stringHandle1() {
        ImageLoader.CallSiteCache cache = ImageLoader.CallSiteCache.cells.get(2);
        if(cache == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ImageLoader.class, "", stringType1());
                cache = ImageLoader.CallSiteCache.keep(2, handle, (LinkageError)null);
            } catch (LinkageError error) {
                cache = ImageLoader.CallSiteCache.keep(2, (Object)null, error);
            } catch (ReflectiveOperationException error) {
                cache = ImageLoader.CallSiteCache.keep(2, (Object)null, ImageLoader.CallSiteCache.failure(error));
            }
        }

        return (MethodHandle)cache.get();
    }

    private static MethodType stringType1() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Same linking as bootstrapCallSite, but the first target runs the handle from stringHandle0
     * with lookup, site and name prepended.
     */
    private static CallSite linkCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = stringHandle0().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }

        return site;
    }

    private static MethodType stringType2() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Pixel-table counterpart of decryptString, with its own slot mixing, key and caches.
     */
    private static String decryptPixelString(int index, long mixedKey) {
        try {
            // The slot is index XOR the low 15 bits of mixedKey XOR 25470; it must land in 0..3,
            // the size of the pixel tables.
            int slot = index ^ (int)(mixedKey & 0x7FFFL) ^ 25470;
            if(pixelDecodedStrings[slot] == null) {
                Object[] state;
                try {
                    Long threadId = Long.valueOf(Thread.currentThread().getId());
                    state = (Object[])threadCiphers.get(threadId);
                    if(state == null) {
                        // Cipher, key factory and IV are created once per thread and
                        // re-initialized with each call's key.
                        state = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCiphers.put(threadId, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Big-endian split of mixedKey into the eight DES key bytes.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)((int)(mixedKey >>> 56));

                for(int position = 1; position < 8; ++position) {
                    keyBytes[position] = (byte)((int)(mixedKey << position * 8 >>> 56));
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(spec);
                ((Cipher)state[0]).init(2, secretKey, (IvParameterSpec)state[2]);
                byte[] bytes = pixelEncodedStrings[slot].getBytes("ISO-8859-1");
                pixelDecodedStrings[slot] = decodeBytes(((Cipher)state[0]).doFinal(bytes));
            }

            return pixelDecodedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same one-, two- and three-byte decoding as decodeChars, used for the pixel table.
     */
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];

        for(int position = 0; position < length; ++position) {
            int value = 255 & bytes[position];
            if(value < 192) {
                chars[count++] = (char)value;
            } else if(value < 224) {
                char high = (char)((char)(value & 31) << 6);
                ++position;
                chars[count++] = (char)(high | (char)(bytes[position] & 63));
            } else if(position < length - 2) {
                char high = (char)((char)(value & 15) << 12);
                ++position;
                char middle = (char)(high | (char)(bytes[position] & 63) << 6);
                ++position;
                chars[count++] = (char)(middle | (char)(bytes[position] & 63));
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * Rethrows any throwable without wrapping; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same write-once cache as LinkageCell, with its own cells for the pixel-string handles and
     * sites.
     */
    private static final class CallSiteCache {
        /**
         * Six cells: 0 and 2 hold handles, while 1, 3, 4 and 5 hold call sites.
         */
        static final AtomicReferenceArray<ImageLoader.CallSiteCache> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first stored value wins, and later calls return that winner.
         */
        static ImageLoader.CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new ImageLoader.CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on each access.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the linker and checks that the call site type matches arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
         * Same checks and conversion as LinkageCell.constant.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Same exception-to-LinkageError mapping as LinkageCell.failure.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Unchecked rethrow used by the string sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
