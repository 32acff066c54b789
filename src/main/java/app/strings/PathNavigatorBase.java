/*
 * Drives a creature along a computed path. pathToBox and pathToEntity search a cube around the
 * creature with the path finder, and setPath installs the result. onTick then advances the path
 * index each tick and hands the next point to the creature's move helper. updatePosition drops the
 * path when the creature has barely moved over a long stretch of ticks. Subclasses supply the
 * position, the enabled check, step validation and the path finder, while profiler section names
 * are decrypted on first use through lazily linked call sites that are then bound to constants.
 */
package app.strings;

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

public abstract class PathNavigatorBase {
    /**
     * The creature being moved; its size, ground and fluid state and move helper feed the path
     * logic.
     */
    protected Creature world;
    protected Path currentPath;
    /**
     * Base value that methods XOR with their own constants to form the key argument passed to
     * string lookups.
     */
    private static final long stringKey = Bootstrap3.create(0x198cf9fdc4350c3dL ^ 0x63546dd942c548d3L,
            0x868310a8d9486476L ^ 0xea1021af0c522dfdL, MethodHandles.lookup().lookupClass())
            .scale(0x2b200818c7daa2aL ^ 0x2b281da3fc90b76L);
    private final IAttributeInstance rangeAttribute;
    /**
     * Counts onTick calls; lastTick holds the tick at which the stuck check last took a sample.
     */
    private int tick;
    private static final String[] encryptedStrings;
    private float speed;
    /**
     * Per-thread cipher objects, keyed by thread id, so decryptString reuses a Cipher, key factory
     * and IV per thread.
     */
    private static final Map cipherCache;
    /**
     * Passed to the move helper with every target point; setPath overwrites it with its distance
     * argument.
     */
    protected double searchRadius;
    /**
     * Lazily filled cache parallel to encryptedStrings, indexed by the same slot.
     */
    private static final String[] decryptedStrings;
    private final PathFinder2 pathFinder;
    protected World context;
    private int lastTick;
    private static boolean assertionsOff;
    /**
     * Position sampled at lastTick; updatePosition compares against it to detect a creature that
     * is not progressing.
     */
    private Vector3 lastPosition = new Vector3(0.0, 0.0, 0.0);

    /**
     * Rethrows any Throwable, checked ones included, without declaring it, because the generic
     * cast is erased; callers write "throw throwHelper(x)" only to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException throwHelper(Throwable th) throws T {
        throw (T) th;
    }
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    // Decrypts one entry of the string table on demand, keeping the ciphers per thread.
    private static String decryptString(int index, long key) {
        try {
            // Slot mixes the index with the low 15 bits of the key and a constant, so each call
            // must pass a matching pair or it reads the wrong entry or goes out of bounds.
            int slot = index ^ (int) (key & 0x7FFF) ^ 11733;
            if (decryptedStrings[slot] == null) {
                Object[] ciphers;
                try {
                    // Cipher instances are stateful, so each thread gets its own set instead of
                    // sharing one.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) cipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Key bytes are taken big-endian, e.g. key 0x0102030405060708 gives bytes 01
                // through 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    // Shifting left by i bytes and then unsigned right by 56 isolates byte i
                    // counted from the top.
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char to one byte, recovering the raw ciphertext stored in
                // the string.
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw throwHelper(thrown);
        }
    }
    // Decrypts the packed string table with a key derived from stringKey.
    static {
        try {
            cipherCache = new HashMap<>(13);
            long key = stringKey ^ (0x18966b4fad81f13cL ^ 0x189612b213ec22b5L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int length = "".length();
            // The first chunk has a fixed length of 32; each later chunk's length is read from the
            // char just before it.
            int chunkLength = 32;
            int offset = -1;
            while (true) {
                // Stepping past the length char, which sits between chunks.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                // Interning makes equal decrypted strings share one instance.
                String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                strings[count++] = value;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw throwHelper(thrown);
        }
    }
    // Decodes one-, two- and three-byte character sequences.
    private static String decodeBytes(byte[] bytes) {
        int idx = 0;
        int len;
        char[] chars = new char[len = bytes.length];
        for (int i = 0; i < len; ++i) {
            int b = 0xFF & bytes[i];
            if (b < 0xC0) {
                chars[idx++] = ((char)b);
                if (!assertionsOff) continue;
                throw null;
            }
            if (b < 0xE0) {
                // Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
                chars[idx++] = ((char)((char)(0x1F & b) << 6 | (char)(bytes[(++i)] & 0x3F)));
                if (!assertionsOff) continue;
                throw null;
            }
            // A three-byte lead too close to the end is skipped and writes no char. Example: E2 82
            // AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
            if (i < len - 2) {
                chars[idx++] = ((char)((char)(0x0F & b) << 12 | (char)(bytes[(++i)] & 0x3F) << 6 | (char)(bytes[(++i)] & 0x3F)));
            }
        }
        // idx can be smaller than the input length because multi-byte sequences yield one char.
        return new String(chars, 0, idx);
    }
    /**
     * Stuck check: samples at most once every 100+ ticks and clears the path if the creature moved
     * less than 1.5 blocks (2.25 is 1.5 squared) since the last sample.
     */
    protected void updatePosition(Vector3 position) {
        long localKey = stringKey ^ (0xf3e1afd3388551efL ^ 0xf3e180779b416257L);
        try {
            if (this.tick - this.lastTick <= 100) {
                // Returning here leaves lastTick and lastPosition untouched, so the 100-tick
                // window keeps counting from the previous sample.
                return;
            }
            if (position.squaredDistanceTo(this.lastPosition) < 2.25) {
                clearPath();
                if (assertionsOff) {
                    throw null;
                }
            }
        } catch (PayloadException localEvent) {
            // The exception is rethrown unchanged, so it propagates exactly as if uncaught.
            try {
                throw unwrapPayload(localEvent);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
        this.lastTick = this.tick;
        this.lastPosition = position;
    }
    protected abstract Vector3 getCurrentPosition();
    public void clearPath() {
        this.currentPath = null;
    }
    /**
     * createPathFinder is an overridable call made from the constructor, so a subclass
     * implementation runs before that subclass's own fields are initialized.
     */
    public PathNavigatorBase(Creature entity, World context) {
        this.speed = 1.0F;
        this.world = entity;
        this.context = context;
        this.rangeAttribute = entity.getAttribute(Attributes3.followRange);
        this.pathFinder = createPathFinder();
    }

    protected void onPathReset() {
    }
    private static PayloadException unwrapPayload(PayloadException localEvent) {
        return localEvent;
    }

    /**
     * Returns the follow-range attribute value; callers use it both as search range and as the
     * path finder's distance limit.
     */
    public float getHeight() {
        return (float)this.rangeAttribute.getValue();
    }
    protected abstract boolean isEnabled();
    public Path getPath() {
        return this.currentPath;
    }
    /**
     * True when there is no path, otherwise whatever currentPath.hasMore() reports; onTick skips
     * all movement while this holds.
     */
    public boolean isPathDone() {
        long localKey = stringKey ^ (0xb0cd92d030282ee3L ^ 0xb0cdca7c6b22a62cL);
        try {
            if (this.currentPath == null) {
                return true;
            }
            return this.currentPath.hasMore();
        } catch (PayloadException localEvent) {
            try {
                throw unwrapPayload(localEvent);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
    }
    /**
     * True when the creature is in water or lava.
     */
    protected boolean canNavigate() {
        long localKey = stringKey ^ (0x6659b827942bc52aL ^ 0x6659d879ce689dc4L);
        try {
            if (this.world.isInWater()) {
                return true;
            }
            return this.world.isInLava();
        } catch (PayloadException localEvent) {
            try {
                throw unwrapPayload(localEvent);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
    }

    public void setSearchRange(double range) {
        this.searchRadius = range;
    }
    protected abstract PathFinder2 createPathFinder();
    /**
     * Returns null when isEnabled is false; otherwise searches a cube of half-width range + 8
     * around the creature, e.g. range 16 gives 24, so offsets −24 to +24.
     */
    public Path pathToBox(BlockPos pos) {
        long localKey = stringKey ^ (0x1f2005d7d65a8332L ^ 0x1f205ba2beebe893L);
        try {
            if (!isEnabled()) {
                return null;
            }
        } catch (PayloadException localEvent) {
            try {
                throw unwrapPayload(localEvent);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
        float height = getHeight();
        // The section name comes from a decrypted string call site keyed by localKey; push and pop
        // must stay paired.
        this.context.profiler.push(boxProfilerSection(-1340856094 ^ -1340838005, 0x62c3c2b55425f6ffL ^ 0x235062a4f2c570f9L ^ localKey));
        BlockPos blockPos = new BlockPos(this.world);
        int diff = (int)(height + 8.0F);
        SearchArea area = new SearchArea(this.context, blockPos.offsetBy(-diff, -diff, -diff), blockPos.offsetBy(diff, diff, diff), 0);
        Path path = this.pathFinder.findPath(area, this.world, pos, height);
        this.context.profiler.pop();
        return path;
    }
    /**
     * x and z are floored but y is truncated, so y = −1.5 becomes −1 while x = −1.5 becomes −2.
     */
    public boolean moveTo(double x, double y, double z, double range) {
        return setPath(pathTo(MathHelper.floorDouble(x), (int)y, MathHelper.floorDouble(z)), range);
    }

    protected abstract boolean isValidStep(Vector3 from, Vector3 to, int sizeX, int sizeY, int sizeZ);

    /**
     * Each tick: counts the tick, advances along the path when enabled, and otherwise only lets a
     * falling creature pass a point below it, then aims the move helper at the current point.
     */
    public void onTick() {
        long localKey = stringKey ^ (0xea9833f956c8e5ddL ^ 0xea9843506833b3a4L);
        try {
            tick += 1;
            if (isPathDone()) {
                return;
            }
            if (isEnabled()) {
                advancePath();
                if (assertionsOff) {
                    throw null;
                }
            } else if (this.currentPath != null && this.currentPath.getVersion() < this.currentPath.getCount()) {
                Vector3 current = getCurrentPosition();
                Vector3 nextPoint = this.currentPath.computePoint(this.world, this.currentPath.getVersion());
                // Skips the next point when the creature is airborne above it in the same block
                // column, so falling straight down counts as reaching it.
                if (current.y > nextPoint.y
                        && !this.world.onGround
                        && MathHelper.floorDouble(current.x) == MathHelper.floorDouble(nextPoint.x)
                        && MathHelper.floorDouble(current.z) == MathHelper.floorDouble(nextPoint.z)) {
                    this.currentPath.setVersion(this.currentPath.getVersion() + 1);
                }
            }
        } catch (PayloadException localEvent) {
            try {
                throw unwrapPayload(localEvent);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
        if (!isPathDone()) {
            Vector3 pathOffset = this.currentPath.computePoint(this.world);
            try {
                if (pathOffset == null) {
                    // A null point ends this tick without a new move target.
                    return;
                }
                this.world.getMoveHelper().setPath(pathOffset.x, pathOffset.y, pathOffset.z, this.searchRadius);
            } catch (PayloadException localEvent) {
                throw unwrapPayload(localEvent);
            }
        }
    }
    public final Path pathTo(double x, double y, double z) {
        return pathToBox(new BlockPos(MathHelper.floorDouble(x), (int)y, MathHelper.floorDouble(z)));
    }
    /**
     * Returns false when no path is found or setPath rejects it, given the assertionsOff flag is
     * clear.
     */
    public boolean setPathToEntity(Entity2 entity, double distance) {
        boolean value;
        Path pathTo = pathToEntity(entity);
        if (pathTo == null) {
            value = assertionsOff;
            return value;
        }
        if (setPath(pathTo, distance)) value = !assertionsOff;
        else value = assertionsOff;
        return value;
    }
    /**
     * Advances the path index: only points on the creature's current block level are considered,
     * reached ones are passed, then the farthest directly reachable one is jumped to.
     */
    protected void advancePath() {
        long localKey = stringKey ^ (0x4c78a2d8ba0c3ea8L ^ 0x4c78cb49e6a034b8L);
        Vector3 current = getCurrentPosition();
        int pathLength = this.currentPath.getCount();
        for (int i = this.currentPath.getVersion(); i < this.currentPath.getCount(); ++i) {
            // Points are compared with the truncated y, so the usable run stops at the first point
            // on a different level.
            if (this.currentPath.get(i).y != (int)current.y) {
                pathLength = i;
                break;
            }
        }
        // Squared threshold equals width squared times speed, e.g. width 0.6 and speed 1 give
        // 0.36, meaning points within 0.6 blocks count as reached.
        float maxStepDist = this.world.width * this.world.width * this.speed;
        // The start index is read once, so setVersion inside the loop does not shorten it; the
        // index ends one past the last reached point.
        for (int i = this.currentPath.getVersion(); i < pathLength; ++i) {
            Vector3 target = this.currentPath.computePoint(this.world, i);
            if (current.squaredDistanceTo(target) < maxStepDist) {
                this.currentPath.setVersion(i + 1);
            }
        }
        // The creature's footprint in blocks, e.g. width 0.6 and height 1.8 give 1, 2, 1.
        int step = MathHelper.ceil(this.world.width);
        int stepY = (int)this.world.height + 1;
        // Walks back from the farthest same-level point and stops at the first that isValidStep
        // accepts, letting the creature cut corners.
        for (int j = pathLength - 1; j >= this.currentPath.getVersion(); --j) {
            if (!this.isValidStep(current, this.currentPath.computePoint(this.world, j), step, stepY, step)) {
                continue;
            }
            this.currentPath.setVersion(j);
            break;
        }
        // Runs the stuck check with the position read before the index moved.
        updatePosition(current);
    }
    /**
     * Same as pathToBox but targets an entity, starts from stepY() of the creature's block and
     * widens the cube to range + 16.
     */
    public Path pathToEntity(Entity2 entity) {
        long localKey = stringKey ^ (0x9bbf75e261ffe303L ^ 0x9bbf57a96caf649fL);
        try {
            if (!isEnabled()) {
                return null;
            }
        } catch (PayloadException localEvent) {
            try {
                throw unwrapPayload(localEvent);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
        float height = getHeight();
        this.context.profiler.push(entityProfilerSection(-312242221 ^ -312232057, 0xdb392a050ba0a0bcL ^ 0xf02322411e7f35bbL ^ localKey));
        BlockPos blockPos = new BlockPos(this.world).stepY();
        int diff = (int)(height + 16.0F);
        SearchArea area = new SearchArea(this.context, blockPos.offsetBy(-diff, -diff, -diff), blockPos.offsetBy(diff, diff, diff), 0);
        Path path = this.pathFinder.findPath(area, this.world, entity, height);
        this.context.profiler.pop();
        return path;
    }
    /**
     * Installs a path and returns true on success, false for null or empty paths while the
     * assertionsOff flag is clear.
     */
    public boolean setPath(Path path, double distance) {
        long localKey = stringKey ^ (0xdf51d629679595f3L ^ 0xdf51fe2dfbe66641L);
        boolean value;
        try {
            if (path == null) {
                // A null path also clears any existing path.
                this.currentPath = null;
                value = assertionsOff;
                return value;

            }
        } catch (PayloadException localEvent) {
            try {
                throw unwrapPayload(localEvent);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
        try {
            // When the new path has the same nodes, the existing object and its progress index are
            // kept.
            if (!path.equalsNodes(this.currentPath)) {
                this.currentPath = path;
                if (assertionsOff) {
                    throw null;
                }
            }
            // Called whether or not the path object was replaced.
            onPathReset();
        } catch (PayloadException localEvent2) {
            try {
                throw unwrapPayload(localEvent2);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
        try {
            // Checks currentPath rather than the argument, which are the same nodes at this point.
            if (this.currentPath.getCount() == 0) {
                value =  assertionsOff;
                return value;
            }
        } catch (PayloadException localEvent3) {
            try {
                throw unwrapPayload(localEvent3);
            } catch (PayloadException eventRef) {
                throw unwrapPayload(eventRef);
            }
        }
        this.searchRadius = distance;
        Vector3 position = getCurrentPosition();
        // Resets the stuck-check baseline so the new path gets a full window before it can be
        // cleared.
        this.lastTick = this.tick;
        this.lastPosition = position;
        value = !assertionsOff;
        return value;
    }

    // Bootstrap for the string call sites; links each site to resolveString.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // explicitCastArguments adapts the Object return and the collected parameters to the
            // site's exact type so invokeExact matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    // Decrypts the string once and binds the call site to the result.
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments[0] is the int index and arguments[1] the long key, in the order of
        // stringSiteType.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // Rebinds the site to a constant that ignores its (int, long) arguments, so later calls
        // return the cached string without decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    /**
     * Uses Linkage cell 0 to link its call site once; a LinkageError is stored and rethrown by
     * every later call.
     */
    private static String boxProfilerSection(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which is why the arguments stay
            // primitive and the result is cast.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle; reflective failures are turned into LinkageErrors
     * before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PathNavigatorBase.class, "", bootstrapType()), null);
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

    /**
     * Same as boxProfilerSection but with its own call site in cell 2.
     */
    private static String entityProfilerSection(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3 caches the resolver method handle that bootstrap binds into each site.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(PathNavigatorBase.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily links call sites and method handles and remembers the result or the failure.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first result, so threads racing to link all get the same stored
         * Linkage back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error so a failed link fails the same way every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap method and checks that it returns a CallSite whose target type equals
         * the requested type in arguments[2].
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
         * Maps a reflective exception to its LinkageError counterpart, returning the cause
         * directly when it already is one.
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
            // The new error's cause is the exception's cause if present, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable unchecked through generic erasure, the same way throwHelper does.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
