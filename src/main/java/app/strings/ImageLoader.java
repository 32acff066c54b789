package app.strings;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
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

import org.apache.commons.io.FilenameUtils;

public class ImageLoader {
    private static final long decryptKey = Bootstrap3.create(0x3601cbce0c45ab10L ^ 0x6a8ce224bd2516b4L,
            0xe7ddd4b0f345b30fL ^ 0xba1bec4106271786L, MethodHandles.lookup().lookupClass())
            .scale(0x8c43462b17c912e6L ^ 0x8c433f18ccfc4acaL);

    private static final String[] encodedStrings;

    private static final String[] decodedStrings = new String[3];
    private static final Map cipherByThread = new HashMap<>(13);

    // Decrypts the string table: a first 16-byte chunk, then chunks prefixed by their length.
    static {
        try {
            long key = decryptKey ^ (0x83b0d12b79e7259bL ^ 0x83b0d4e74f709ed0L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {
                (byte)(key >>> 56), (byte)(key << 8 >>> 56),
                (byte)(key << 16 >>> 56),
                (byte)(key << 24 >>> 56),
                (byte)(key << 32 >>> 56),
                (byte)(key << 40 >>> 56),
                (byte)(key << 48 >>> 56),
                (byte)(key << 56 >>> 56)
            })), new IvParameterSpec(new byte[8]));


            String rawStrings = "";
            int stringSize = "".length();
            String[] entries = new String[3];
            int expectedEntries = 0;
            int length = 16;
            int position = -1;
            String tmp;
            while (true) {
                position++;
                tmp = rawStrings.substring(position, position + length);
                entries[expectedEntries++] = decodeChars(cipher.doFinal(tmp.getBytes("ISO-8859-1"))).intern();
                if ((position += length) >= stringSize) {
                    break;
                }
                length = rawStrings.charAt(position);
            }
            encodedStrings = entries;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Call site bootstrap target: binds the site to the decrypted constant string.
    private static Object bootstrapString(MethodHandles.Lookup callerClass, MutableCallSite callSite, String bootstrapName,
            Object[] args) {
        Class<?>[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;

        String result = decryptString((Integer)args[0], (Long)args[1]);

        MethodHandle mh = MethodHandles.constant(String.class, result);
        mh = MethodHandles.dropArguments(mh, 0, types);

        callSite.setTarget(mh);
        return result;
    }

    // Draws the image onto an ARGB canvas of at least 64x32, doubled until it covers the image.
    public static BufferedImage copyImage(BufferedImage image) {
        int canvasWidth = 64;
        int canvasHeight = 32;
        int width = image.getWidth();
        int height = image.getHeight();
        while (canvasWidth < width || canvasHeight < height) {
            canvasWidth *= 2;
            canvasHeight *= 2;
        }
        BufferedImage copy = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = copy.getGraphics();
        graphics.drawImage(image, 0, 0, (ImageObserver) null);
        graphics.dispose();
        return copy;
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup callerClass, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle mh = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = callerClass;
            leading[1] = callSite;
            leading[2] = name;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return callSite;
    }

    public static void loadImage(Entity entity) {
        long key = decryptKey ^ (0xfa208a52ad2fe3c0L ^ 0xfa208d8da291d657L);
        // A zero state skips the path prefixing and the cache checks below.
        int flowState = Flags.value();

        String imageFile = entity.getImageName();
        String imgFile = imageFile;
        if (flowState != 0) {
            if (imgFile == null) {
                return;
            }
            if (imgFile.isEmpty()) {
                return;
            }
            imgFile = (decryptPrimary(293260778 ^ 293246259, 0x7b7d4274054de962L ^ 0x3b31160e77b853c8L
                    ^ key) + imageFile + decryptSecondary(-1268269987 ^ -1268285080, 0x4e0ad226f263e169L ^ 0x87b4f01a0df3e2cL ^ key));
        }


        final String fileOnDisk = (decryptTertiary(947431121 ^ 947437133, 0x6d31e47383cb91e3L ^ 0x4d5269906c5beb0eL ^ key)
                + FilenameUtils.getBaseName(imgFile));

        final ResourceIdentifier uri = new ResourceIdentifier(fileOnDisk);
        ImageRegistry registry = Client.getInstance().getImageRegistry();
        ImageResource handler = registry.getHandler(uri);

        if (flowState != 0 && (handler == null || !(handler instanceof ImageLoader2) || ((ImageLoader2)handler).loaded == null)) {
            ImageLoader2 newHandler = new ImageLoader2((File) null, imgFile, (ResourceIdentifier) null, new ImageLoadCallback(entity, uri));
            newHandler.proxyEnabled = true;
            registry.registerHandler(uri, newHandler);
        } else {
            if (((ImageLoader2)handler).loaded) {
                entity.setImage(uri);
            }
        }
    }

    private static String decryptString(int index, long key) {
        try {
            int keyMixed = index ^ (int)(key & (0x2a5d8060dbb11956L ^ 0x2a5d8060dbb166a9L)) ^ (403257332 ^ 403251407);
            if (decodedStrings[keyMixed] == null) {
                byte[]   keyBytes;
                Object[] entry;
                try {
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

                byte[] decrypted =
                        ((Cipher)entry[0]).doFinal(encodedStrings[keyMixed].getBytes("ISO-8859-1"));
                decodedStrings[keyMixed] = decodeChars(decrypted);
            }

            return decodedStrings[keyMixed];
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    private static String decodeChars(byte[] array) {
        char[] charArray = new char[array.length];
        int    count     = 0;
        int    i         = 0;
        for (; i < charArray.length; i++) {
            int element = 255 & array[i];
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

        return new String(charArray, 0, count);
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(4343 ^ 4338);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return (LinkageCell)cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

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

        static Object constant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2
             || factory.type()
                .parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(factory.invokeWithArguments(args));
            }
            catch(Error e) {
                throw e;
            }
            catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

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
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, MethodHandles.lookup().findStatic(ImageLoader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = LinkageCell.keep(0, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                cell = LinkageCell.keep(0, null, e);
            }
        }
        return (MethodHandle)cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String decryptPrimary(int index, long key) {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, LinkageCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(1, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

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

    private static MethodType callSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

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
}
