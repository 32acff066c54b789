/*
 * Builds model elements from tile layers. For each name in layerNames that the current settings
 * accept, buildLayout resolves a resource key, fetches the TileLayer, and passes it to buildLayer.
 * buildLayer makes one flat, full-size quad plus thin edge elements. collectSegments,
 * addSegmentIfFilled and addOrExtendSegment find every filled pixel whose neighbour is transparent
 * and group those edges into Segment runs. buildGridRects then maps each run to 16-unit model
 * coordinates and texture UVs. String constants are kept as DES ciphertext and resolved lazily
 * through call sites made by bootstrap and constantBootstrap; results are cached in decodedCache,
 * and Linkage keeps the first outcome of each link in a shared atomic array.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.vecmath.Q;

@SuppressWarnings("all")
public class RandomSource {

    /**
     * Class-wide key from Bootstrap3. Each seed in this class is this value XORed with a constant.
     * It is declared before the static block, so it is already initialised when that block reads
     * it.
     */
    private static final long key = Bootstrap3.create(0x20f9bc9924f2bf86L ^ 0xffb2d35414a600a8L, 0xfb98f771fd8e0bdL ^ 0x71d0b79339fa21fbL, MethodHandles.lookup().lookupClass()).scale(0xbd54455b15950431L ^ 0xbd54e0a2464583c6L);

    /**
     * One slot per entry of encodedStrings. A null slot means that entry has not been decrypted
     * yet; decodeString fills it on first use.
     */
    private static final String[] decodedCache;
    /**
     * Names that buildLayout walks in order. The position of a name in this list is passed on as
     * its layer index.
     */
    public static final List layerNames;

    /**
     * Maps a thread id to that thread's own Cipher, SecretKeyFactory and zero IV. Each thread
     * therefore runs init and doFinal on its own Cipher, because a Cipher instance keeps state
     * between those calls.
     */
    private static final Map threadCache = new HashMap(13);
    /**
     * Strings produced by the first decryption pass in the static block. decodeString decrypts
     * each entry a second time, with a key derived from the seed passed by the caller.
     */
    private static final String[] encodedStrings;

    static {
        try {
            // Seed for the first pass. Its eight big-endian bytes become the DES key.
            final long seed = key ^ (0xda9dd012574b0ee2L ^ 0xda9da933c31d5d0fL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by 8*i and then unsigned right by 56 isolates the i-th most
                // significant byte. For example, i = 1 yields bits 55..48 of the seed.
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            // CBC with an all-zero IV, the same IV that decodeString later uses per thread.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // the encrypted table comes in two blocks; every chunk after the first is preceded by its length
            final String[] tmpStrings = new String[8];
            // index runs on across both blocks, so the strings of the second block follow those of
            // the first in tmpStrings.
            int index = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 16;
            int position = -1;
            do {
                // Java evaluates the arguments left to right. With position -1 and chunkLength 16,
                // the substring is (0, 16). ISO-8859-1 turns each char 0-255 back into one byte,
                // so the string carries raw ciphertext bytes.
                tmpStrings[index++] = decodeModifiedUtf8(cipher.doFinal(data.substring(++position, position + chunkLength).getBytes("ISO-8859-1"))).intern();
                position += chunkLength;
                // The char right after a chunk holds the length of the next chunk. After the first
                // chunk, position is 16, charAt(16) gives n, and the next chunk is substring(17,
                // 17 + n).
                if (position < length) {
                    chunkLength = data.charAt(position);
                }
            } while (position < length);

            data = "";
            length = data.length();
            // The second block uses the same length-prefixed format, but its first chunk is 24
            // chars long.
            chunkLength = 24;
            position = -1;
            do {
                tmpStrings[index++] = decodeModifiedUtf8(cipher.doFinal(data.substring(++position, position + chunkLength).getBytes("ISO-8859-1"))).intern();
                position += chunkLength;
                if (position < length) {
                    chunkLength = data.charAt(position);
                }
            } while (position < length);

            encodedStrings = tmpStrings;
            decodedCache = new String[8];
            // Each entry comes from its own decryptSite method. The int and long arguments, once
            // XORed with the seed, select the table index and the DES key inside decodeString.
            layerNames = Lists.newArrayList(new String[] {
                    RandomSource.decryptSite0(-1505245101 ^ -1505235370, 0x6aba8fc82e9b9e1fL ^ 0x6787491b6de9da81L ^ seed),
                    RandomSource.decryptSite1(-1113119255 ^ -1113108163, 0x284121bd421b80d0L ^ 0x2ce90a7462bf969aL ^ seed),
                    RandomSource.decryptSite2(-192130292 ^ -192121944, 0x297a3933ad29738bL ^ 0x1ee4677818f1b1b2L ^ seed),
                    RandomSource.decryptSite3(1140868966 ^ 1140850971, 0x91a371ff3d144fa4L ^ 0xfb5ca6193aa9eb43L ^ seed),
                    RandomSource.decryptSite4(1569675942 ^ 1569666410, 0x64b5858500bd3914L ^ 0x64d6ceff12d5b444L ^ seed)
            });
        } catch (final Throwable t) {
            // Rethrows the original throwable without wrapping it. Because this happens during
            // static initialisation, the JVM reports a non-Error as an
            // ExceptionInInitializerError.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Merges one edge into the list. Edges with the same direction and the same coord (the
     * vertical offset when the direction's axis is vertical, otherwise the horizontal one) share
     * one Segment. The other offset is the position along that run. Example: with coord 5,
     * positions 3 and then 4 give a single segment spanning 3..4. The search is linear over the
     * whole list.
     */
    private void addOrExtendSegment(final List segmentList, final Direction direction, final int horizontalOffset, final int verticalOffset) {
        final long seed = key ^ (0x73751264708a1dfaL ^ 0x73756fe19e8f35f8L);
        final int coord = direction.getAxis().isVertical() ? verticalOffset : horizontalOffset;
        final Segment segment = ((List<Segment>) segmentList).stream().filter(seg -> seg.getDirection() == direction && seg.getCoord() == coord).findFirst().orElse(null);
        final int position = direction.getAxis().isVertical() ? horizontalOffset : verticalOffset;
        if (segment == null) {
            // No matching run exists yet, so this starts a one-cell segment with min = max =
            // position.
            segmentList.add(new Segment(direction, position, coord));
        } else {
            segment.extendTo(position);
        }
    }

    /**
     * Creates a MutableCallSite of the requested type. Its first target is constantBootstrap, with
     * lookup, the call site itself and name bound in front, and the call's own arguments gathered
     * into an Object[]. explicitCastArguments adapts the Object result to the site's String return
     * type. The first call therefore runs constantBootstrap, which swaps in a constant target.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite callSite = new MutableCallSite(type);
        try {
            final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] args = {lookup, callSite, name};
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        } catch (final Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return callSite;
    }

    /**
     * Decodes the 1-, 2- and 3-byte forms of Java modified UTF-8. There are never more chars than
     * bytes, so the char array can be sized to the byte count.
     */
    private static String decodeModifiedUtf8(final byte[] data) {
        int count = 0;
        final int length = data.length;
        char[] characters = new char[length];

        for (int i = 0; i < length; ++i) {
            final int currentChar = data[i] & 0xFF;

            // Bytes below 0xC0 are copied as is, including lone continuation bytes 0x80-0xBF.
            if (currentChar < 0xC0)
                characters[count++] = (char) currentChar;
            else if (currentChar < 0xE0)
                characters[count++] = (char) ((currentChar & 0x1F) << 6 | (data[++i] & 0x3F));
            else if (i < length - 2)
                characters[count++] = (char) ((currentChar & 0x0F) << 12 | (data[++i] & 0x3F) << 6 | (data[++i] & 0x3F));
        }

        return new String(characters, 0, count);
    }

    /**
     * Scans every pixel of every frame, using the first int array of each frame, laid out row by
     * row. All frames add to one list, so an edge found in any frame is merged with matching edges
     * from the others.
     */
    private List collectSegments(final TileLayer layer) {
        final long seed = key ^ (0x139c46a593d3421aL ^ 0x139c236f078a9f29L);
        final int layerWidth = layer.getWidth3();
        final int layerHeight = layer.getHeight2();
        final ArrayList segmentList = Lists.newArrayList();
        for (int frameIdx = 0; frameIdx < layer.frameCount(); frameIdx++) {
            final int[] cells = layer.getFrame(frameIdx)[0];
            for (int y = 0; y < layerHeight; y++) {
                for (int x = 0; x < layerWidth; x++) {
                    // Computed once per pixel and reused for all four direction checks.
                    final boolean isFilled = !isTransparent(cells, x, y, layerWidth, layerHeight);
                    addSegmentIfFilled(Direction.UP, segmentList, cells, x, y, layerWidth, layerHeight, isFilled);
                    addSegmentIfFilled(Direction.DOWN, segmentList, cells, x, y, layerWidth, layerHeight, isFilled);
                    addSegmentIfFilled(Direction.LEFT, segmentList, cells, x, y, layerWidth, layerHeight, isFilled);
                    addSegmentIfFilled(Direction.RIGHT, segmentList, cells, x, y, layerWidth, layerHeight, isFilled);
                }
            }
        }
        return segmentList;
    }

    /**
     * Reads the alpha from bits 24-31 of the pixel. For example, 0x00FFFFFF has alpha 0 and counts
     * as transparent, while 0x80000000 has alpha 0x80 and counts as filled.
     */
    private boolean isTransparent(final int[] cells, final int x, final int y, final int layerWidth, final int layerHeight) {
        final long seed = key ^ (0xa7b54f8de86c7016L ^ 0xa7b556fef21c1227L);
        // cells outside the layer count as transparent
        if (x < 0 || y < 0 || x >= layerWidth || y >= layerHeight) return true;

        return (cells[y * layerWidth + x] >> 24 & 255) == 0;
    }

    /**
     * Walks layerNames in order. For each name it resolves a key, records it in resolvedKeys,
     * loads the TileLayer through the string form of a ResourceIdentifier, and appends the layer's
     * models under that index. The result is a new Settings3 holding all models and resolved keys.
     */
    public Settings3 buildLayout(final TileMap2 resources, final Settings3 currentSettings) {
        final long seed = key ^ (0x431287746c1bf040L ^ 0x4312fd7be17cfc95L);
        final Map resolvedKeys = Maps.newHashMap();
        final List models = Lists.newArrayList();
        for (int idx = 0; idx < layerNames.size(); idx++) {
            final String stratagem = (String) layerNames.get(idx);
            if (!currentSettings.isSameAs(stratagem)) {
                // This is break, not continue. The first name the settings reject ends the loop,
                // so later names are skipped even if they would match.
                break;
            }
            final String resolvedKey = currentSettings.resolveKey(stratagem);
            resolvedKeys.put(stratagem, resolvedKey);
            final TileLayer resourceMap = resources.getTile(new ResourceIdentifier(resolvedKey).toString());
            models.addAll(buildLayer(idx, stratagem, resourceMap));
        }

        // Happens when the very first name is rejected. Callers must handle a null result.
        if (models.isEmpty()) return null;

        // An extra key added to resolvedKeys next to the per-layer keys.
        final String primaryKey = RandomSource.decryptSite5(-1842926101 ^ -1842927933, 0xf3d76a6c49ee60edL ^ 0x861569c8e33b5664L ^ seed);
        String cslFile;
        // Chooses the value for that extra key. If the settings match one particular name, the key
        // is resolved directly from the settings. Otherwise it reuses the key already resolved for
        // a layer, which is null if the loop never reached that layer.
        if (currentSettings.isSameAs(RandomSource.decryptSite6(-816881163 ^ -816881459, 0xd76b9e3083078487L ^ 0x9ada135fde08381fL ^ seed)))
            cslFile = currentSettings.resolveKey(RandomSource.decryptSite7(-1391243364 ^ -1391243612, 0x139cf3804ad53578L ^ 0x5e2d7eef17da89e0L ^ seed));
        else
            cslFile = (String) resolvedKeys.get(RandomSource.decryptSite8(-22225499 ^ -22230469, 0xc0900a8d563b7a83L ^ 0xb7abadc47b8850baL ^ seed));
        resolvedKeys.put(primaryKey, cslFile);
        // The two flags are passed as false. FallbackSource copies the three kinds and the
        // category from the current settings.
        return new Settings3(models, resolvedKeys, false, false, new FallbackSource(currentSettings.getKindA(), currentSettings.getKindB(), currentSettings.getKindC(), currentSettings.getCategory()));
    }

    /**
     * Turns a caller's int and seed into a table index: the int, XOR the low 15 bits of the seed,
     * XOR a constant. The first request for an index decrypts it with the per-thread cipher and a
     * DES key made from the seed's eight big-endian bytes. The result is stored in decodedCache,
     * so later requests for the same index skip decryption.
     */
    private static String decodeString(final int secondPassIndex, final long seed) {
        try {
            final int index = secondPassIndex ^ (int) (seed & 0x7FFF) ^ (-1478878883 ^ -1478861238);
            if (decodedCache[index] == null) {
                Object[] objects;
                try {
                    // Cipher objects are cached per thread id. Each thread reuses its own Cipher
                    // instead of creating a new one for every string.
                    final Long id = Thread.currentThread().getId();
                    objects = (Object[]) threadCache.get(id);
                    if (objects == null) {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(id, objects);
                    }
                } catch (final Exception e) {
                    throw new RuntimeException("", e);
                }

                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                }
                final SecretKey secretKey = ((SecretKeyFactory) objects[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) objects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) objects[2]);
                // ISO-8859-1 turns each stored char back into exactly one ciphertext byte.
                final byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeModifiedUtf8(((Cipher) objects[0]).doFinal(bytes));
            }
            return decodedCache[index];
        } catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Makes one quad covering 0..16 in x and y, lying between z 7.5 and 8.5. Its SOUTH face maps
     * the texture 0..16, and its NORTH face uses the same rectangle with u running 16 to 0, so the
     * back face shows the texture mirrored. The edge elements from buildGridRects follow this
     * quad.
     */
    private List buildLayer(final int layerIndex, final String layerName, final TileLayer resourceMap) {
        final HashMap map = Maps.newHashMap();
        map.put(Direction.SOUTH, new Descriptor2(null, layerIndex, layerName, new RingBuffer2(new float[] {0.0f, 0.0f, 16.0f, 16.0f}, 0)));
        map.put(Direction.NORTH, new Descriptor2(null, layerIndex, layerName, new RingBuffer2(new float[] {16.0f, 0.0f, 0.0f, 16.0f}, 0)));

        final List models = Lists.newArrayList();
        models.add(new BlockModel(new Q(0.0f, 0.0f, 7.5f), new Q(16.0f, 16.0f, 8.5f), map, null, true));
        models.addAll(buildGridRects(resourceMap, layerName, layerIndex));
        return models;
    }

    /**
     * Turns each Segment into one thin element. Pixel coordinates are scaled into 0..16 model
     * units by 16/width and 16/height. Y is flipped (16 - y*scale) because pixel rows count down
     * while model y counts up. Example for a 16x16 layer: an UP segment on row 2 spanning 3..5
     * gives x from 3 to 6 at y 14, UVs 3 and 6 along u, and v = 2 * 16/15 ≈ 2.13.
     */
    private List buildGridRects(final TileLayer resourceMap, final String layerName, final int layerIndex) {
        final long seed = key ^ (0x81c5b6a669d1c018L ^ 0x81c5985ed15a69edL);
        final float layerWidth = resourceMap.getWidth3();
        final float layerHeight = resourceMap.getHeight2();
        final ArrayList models = Lists.newArrayList();
        final List segments = collectSegments(resourceMap);
        for (final Segment segment : (List<Segment>) segments) {
            final float startX = 0.0f;
            final float startY = 0.0f;
            final float endX = 0.0f;
            final float endY = 0.0f;
            final float uStart = 0.0f;
            final float uEnd = 0.0f;
            final float vStart = 0.0f;
            final float vEnd = 0.0f;
            float uScale = 0.0f;
            float vScale = 0.0f;
            // min and max are inclusive pixel positions, so the far edge of the run is max + 1.
            final int segmentPosition = segment.getMin();
            final int extent = segment.getMax();
            final int axisPos = segment.getCoord();
            final Direction dir = segment.getDirection();
            float localStartX = startX;
            float localStartY = startY;
            float localEndX = endX;
            float localEndY = endY;
            float localUStart = uStart;
            float localUEnd = uEnd;
            float localVStart = vStart;
            float localVEnd = vEnd;
            switch (dir) {
                case UP:
                    localStartX = segmentPosition;
                    localStartY = axisPos;
                    localEndX = extent + 1.0f;
                    localEndY = axisPos;
                    localUStart = segmentPosition;
                    localUEnd = extent + 1.0f;
                    localVStart = axisPos;
                    localVEnd = axisPos;
                    uScale = 16.0f / layerWidth;
                    vScale = 16.0f / (layerHeight - 1.0f);
                    break;
                // A DOWN edge lies on the bottom boundary of its pixel row, hence axisPos + 1. Its
                // UV row stays at axisPos.
                case DOWN:
                    localStartX = segmentPosition;
                    localStartY = axisPos + 1.0f;
                    localEndX = extent + 1.0f;
                    localEndY = axisPos + 1.0f;
                    localUStart = segmentPosition;
                    localUEnd = extent + 1.0f;
                    localVStart = axisPos;
                    localVEnd = axisPos;
                    uScale = 16.0f / layerWidth;
                    vScale = 16.0f / (layerHeight - 1.0f);
                    break;
                case WEST:
                    localStartX = axisPos;
                    localStartY = segmentPosition;
                    localEndX = axisPos;
                    localEndY = extent + 1.0f;
                    localUStart = axisPos;
                    localUEnd = axisPos;
                    localVStart = extent + 1.0f;
                    localVEnd = segmentPosition;
                    uScale = 16.0f / (layerWidth - 1.0f);
                    vScale = 16.0f / layerHeight;
                    break;
                // An EAST edge lies on the right boundary of its pixel column, hence axisPos + 1.
                // v runs from max + 1 down to min.
                case EAST:
                    localStartX = axisPos + 1.0f;
                    localStartY = segmentPosition;
                    localEndX = axisPos + 1.0f;
                    localEndY = extent + 1.0f;
                    localUStart = axisPos;
                    localUEnd = axisPos;
                    localVStart = extent + 1.0f;
                    localVEnd = segmentPosition;
                    uScale = 16.0f / (layerWidth - 1.0f);
                    vScale = 16.0f / layerHeight;
            }
            final float texOffsetStretchU = 16.0f / layerWidth;
            final float texOffsetStretchV = 16.0f / layerHeight;
            final float start = localStartX * texOffsetStretchU;
            final float end = localEndX * texOffsetStretchU;
            // For UP and DOWN, start and end Y are equal, so topY and bottomY coincide. For WEST
            // and EAST, they differ by the run length.
            final float topY = 16.0f - localStartY * texOffsetStretchV;
            final float bottomY = 16.0f - localEndY * texOffsetStretchV;
            final float uvStartU = localUStart * uScale;
            final float uvStartV = localUEnd * uScale;
            final float uvEndU = localVStart * vScale;
            final float uvEndV = localVEnd * vScale;
            final Map elementTextures = Maps.newHashMap();
            // Only the segment's own direction gets a face, so each element draws one side.
            elementTextures.put(dir, new Descriptor2(null, layerIndex, layerName, new RingBuffer2(new float[] {uvStartU, uvEndU, uvStartV, uvEndV}, 0)));
            // Picks corners that keep the element flat. UP and DOWN elements have zero height in
            // y; WEST and EAST elements have zero width in x. All of them span z 7.5 to 8.5.
            switch (dir) {
                case UP:
                    models.add(new BlockModel(new Q(start, topY, 7.5f), new Q(end, topY, 8.5f), elementTextures, null, true));
                    break;
                case DOWN:
                    models.add(new BlockModel(new Q(start, bottomY, 7.5f), new Q(end, bottomY, 8.5f), elementTextures, null, true));
                    break;
                case WEST:
                    models.add(new BlockModel(new Q(start, topY, 7.5f), new Q(start, bottomY, 8.5f), elementTextures, null, true));
                    break;
                case EAST:
                    models.add(new BlockModel(new Q(end, topY, 7.5f), new Q(end, bottomY, 8.5f), elementTextures, null, true));
            }
        }

        return models;
    }

    /**
     * Runs on the first call through a call site made by bootstrap. It decodes the string named by
     * that call's int and long arguments, then retargets the site to a constant handle that
     * ignores both arguments. Later calls return the same String without decoding. It also returns
     * the value for the first call.
     */
    private static Object constantBootstrap(final MethodHandles.Lookup lookup, final MutableCallSite debug, final String resolvedString, final Object[] args) {
        final String resolvedValue = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        final MethodHandle argLoader = MethodHandles.constant(String.class, resolvedValue);
        debug.setTarget(MethodHandles.dropArguments(argLoader, 0, new Class[] {int.class, long.class}));
        return resolvedValue;
    }

    /**
     * Records an edge when this pixel is filled and its neighbour in the given direction is
     * transparent. A filled pixel on the layer border therefore always gets an edge toward the
     * border, because off-layer cells count as transparent.
     */
    private void addSegmentIfFilled(final Direction direction, final List segments, final int[] cells, final int x, final int y, final int layerWidth, final int layerHeight, final boolean isFilled) {
        final long seed = key ^ (0xd0f5ed9615d8197cL ^ 0xd0f5e81d29231baeL);
        final boolean shouldAdd = isTransparent(cells, x + direction.getOffsetX(), y + direction.getOffsetY(), layerWidth, layerHeight) && isFilled;
        if (!shouldAdd) return;

        addOrExtendSegment(segments, direction, x, y);
    }

    /**
     * The cast to T is unchecked and T is inferred as RuntimeException, so any throwable passes
     * through without a throws clause. The RuntimeException return type lets callers write throw
     * rethrowUnchecked(t).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Links its call site once, in Linkage slot 0. A LinkageError from linking is stored and
     * rethrown on every later call. invokeExact needs the exact (int, long)String type that
     * decryptType gives.
     */
    private static String decryptSite0(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(0);
        if (s == null)
            try {
                s = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(0, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Finds the static bootstrap method of this class with bootstrapType and caches it in slot 1.
     * A reflective failure is turned into a LinkageError by failure and cached, so every later
     * call throws that same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage s = Linkage.cells.get(1);
        if (s == null)
            try {
                s = Linkage.keep(1, MethodHandles.lookup().findStatic(RandomSource.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                s = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                s = Linkage.keep(1, null, e);
            }

        return (MethodHandle) s.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) to CallSite, the parameter list of bootstrap.
        return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        // (int, long) to String. Every decrypt call site has this type, and site checks the linked
        // target against it.
        return MethodType.methodType(String.class, new Class[] {int.class, long.class});
    }

    /**
     * Same pattern as decryptSite0, using slot 2. The decrypt sites use slots 0, 2-5 and 7-10;
     * slots 1 and 6 hold the two bootstrap handles.
     */
    private static String decryptSite1(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(2);
        if (s == null)
            try {
                s = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptSite2(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(3);
        if (s == null)
            try {
                s = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(3, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptSite3(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(4);
        if (s == null)
            try {
                s = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(4, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptSite4(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(5);
        if (s == null)
            try {
                s = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(5, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches the handle to constantBootstrap in slot 6, with the same error handling as
     * bootstrapHandle.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage s = Linkage.cells.get(6);
        if (s == null)
            try {
                s = Linkage.keep(6, MethodHandles.lookup().findStatic(RandomSource.class, "", constantBootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                s = Linkage.keep(6, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                s = Linkage.keep(6, null, e);
            }

        return (MethodHandle) s.get();
    }

    private static MethodType constantBootstrapType() {
        // Must match the parameters of constantBootstrap exactly, including the MutableCallSite
        // and the trailing Object[].
        return MethodType.methodType(Object.class, new Class[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static String decryptSite5(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(7);
        if (s == null)
            try {
                s = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(7, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptSite6(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(8);
        if (s == null)
            try {
                s = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(8, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptSite7(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(9);
        if (s == null)
            try {
                s = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(9, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptSite8(final int casVal, final long seed) {
        Linkage s = Linkage.cells.get(10);
        if (s == null)
            try {
                s = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                s = Linkage.keep(10, null, e);
            }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(casVal, seed);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Holds the outcome of one link: either the linked value or the LinkageError that stopped it.
     * get returns the value or throws the error.
     */
    private static final class Linkage {
      /**
       * Eleven slots, one for each decrypt site and each bootstrap handle. A null slot means that
       * item has not been linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
      final Object value;
      final LinkageError error;

      Linkage(final Object value, final LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first writer wins. Reading the slot back makes racing
       * threads all use that winner, even when their own result differed.
       */
      static Linkage keep(final int cas, final Object value, final LinkageError error) {
         cells.compareAndSet(cas, null, new Linkage(value, error));
         return cells.get(cas);
      }

      Object get() {
         if (error != null) {
            throw error;
         } else {
            return value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and checks two things: the result is a
       * CallSite, and its target type equals the requested type in args[2]. Errors propagate
       * unchanged; anything else is wrapped in BootstrapMethodError.
       */
      static Object site(final MethodHandle bootstrap, final Object... args) {
         try { final Object returned = bootstrap.invokeWithArguments(args); if (!(returned instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) returned).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return returned; } catch (final Error e) { throw e; } catch (final Throwable t) { throw new BootstrapMethodError(t); }
      }

      static Object constant(final MethodHandle bootstrap, final Object... args) {
         try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args)); } catch (final Error e) { throw e; } catch (final Throwable t) { throw new BootstrapMethodError(t); }
      }

      /**
       * Maps each reflective exception to its LinkageError counterpart: IllegalAccessError,
       * NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError otherwise. A cause
       * that is already a LinkageError is returned as it is.
       */
      static LinkageError failure(final ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
         LinkageError result = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
         result.initCause(e.getCause() != null ? e.getCause() : e);
         return result;
      }

      /**
       * The same unchecked rethrow as rethrowUnchecked, used by the decrypt sites.
       */
      static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
         throw (T) t;
      }
   }

}
