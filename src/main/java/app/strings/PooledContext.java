/*
 * Holds per-thread scratch state for one operation on a source Table. obtain hands out a single
 * instance kept in a ThreadLocal and resets it for each new owner, source and position. state,
 * cachedType and cachedCount use -1 for "not yet known": the getters fill the caches lazily from
 * the source, and the two updateState methods fix state once per reset. The flag array and
 * OctreeNode are created on first request and, like the float array, handlers and log, survive
 * resets. Because the instance is reused, a second obtain on the same thread overwrites the first
 * caller's context.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.BitSet;
import java.util.List;

public class PooledContext {
    private static final long seed = Bootstrap3.create(0xF0A33A575ADD3ADCL ^ 0x2EB2B6A2AE9BC5FL, 0xF3B0081EA8FD25A1L ^ 0x260EA3C07DFAA346L, MethodHandles.lookup().lookupClass()).scale(0xC77929B816ACD195L ^ 0xC779F7BE26FA5EF8L);
    /**
     * Raw ThreadLocal holding at most one context per thread.
     */
    private static ThreadLocal pool = new ThreadLocal();
    private WorldAccess owner;
    private Table source;
    private BlockPos config;
    private Context2 log;
    /**
     * Starts at -1, meaning undecided; updateState sets it to 0 or 1.
     */
    private int state = (int) ((long) 1777458744 ^ -1777458745);
    /**
     * Initial capacity of three bits. reset clears it but keeps the same BitSet.
     */
    private BitSet dirty = new BitSet((int) ((long) -1588539349 ^ -1588539352));
    /**
     * Two floats for each Direction value.
     */
    private float[] floatValues = new float[Direction.values().length * (int) ((long) -843979369 ^ -843979371)];
    private boolean[] boolFlags = null;
    private SmoothLighting handlers = new SmoothLighting();
    private OctreeNode buffer = null;
    /**
     * Both caches start at -1, meaning not yet computed.
     */
    private int cachedType = (int) ((long) -1134831647 ^ 1134831646);
    private int cachedCount = (int) ((long) 803418667 ^ -803418668);

    public SmoothLighting getHandlers() {
        return handlers;
    }

    /**
     * Only the inputs, both caches, state and the dirty bits are reset. log, handlers, the float
     * values, flags and buffer keep their contents from the previous use.
     */
    private void reset(WorldAccess owner, Table source, BlockPos config) {
        this.owner = owner;
        this.source = source;
        this.config = config;
        this.cachedType = (int) ((long) 811973113 ^ -811973114);
        this.cachedCount = (int) ((long) -865318658 ^ 865318657);
        this.state = (int) ((long) -693379810 ^ 693379809);
        this.dirty.clear();
    }

    public Table getSource() {
        return source;
    }

    public boolean updateState(List parts) {
        long k = seed ^ (0xAFC241C8A201C5A2L ^ 0xAFC2039073C0D439L);
        // Decided only while state is -1 and the list is non-empty: 1 if the first element is a
        // Marker2, otherwise 0. An empty list leaves state undecided, and the method returns
        // false.
        if (state < (int) ((long) 1075768165 ^ 1075768165) && parts.size() > (int) ((long) 1075768165 ^ 1075768165)) {
            if (parts.get((int) ((long) 1075768165 ^ 1075768165)) instanceof Marker2) {
                state = (int) ((long) -1313472595 ^ -1313472596);
            } else {
                state = (int) ((long) -1781468113 ^ -1781468113);
            }
        }
        return state == (int) ((long) -1465823708 ^ -1465823707);
    }

    public BitSet getDirty() {
        return dirty;
    }

    public boolean[] getFlags() {
        long k = seed ^ (0xF2201FE445BF9941L ^ 0xF2205618C5CB9A47L);
        if (boolFlags == null) {
            // Four flags, allocated on the first call and then reused.
            boolFlags = new boolean[(int) ((long) 1516270815 ^ 1516270811)];
        }
        return boolFlags;
    }

    public int getCachedCount() {
        long k = seed ^ (0x114D386D74962579L ^ 0x114D41053CC65852L);
        // A negative result from the source is not cached as known, so it is fetched again on the
        // next call.
        if (cachedCount >= 0) {
            return cachedCount;
        }
        // An AbstractTable source gives its count directly; any other source goes through its
        // factory's metadata.
        if (source instanceof AbstractTable) {
            AbstractTable table = (AbstractTable) source;
            cachedCount = table.getCount();
        } else {
            cachedCount = source.getFactory().getMetadata(source);
        }
        return cachedCount;
    }

    public float[] getValues() {
        return floatValues;
    }

    public boolean isStateSet() {
        long k = seed ^ (0x4A5C15DD7DF1CF82L ^ 0x4A5C47E2A1E48765L);
        // True only when state is 1, the value updateState assigns when it sees a Marker2.
        return state == (int) ((long) 1672262204 ^ 1672262205);
    }

    public OctreeNode getBuffer() {
        long k = seed ^ (0x6DAF29202924C369L ^ 0x6DAF3E729B6A4270L);
        if (buffer == null) {
            // Created lazily at 0, 0, 0 and kept across resets.
            buffer = new OctreeNode((int) ((long) 1728032767 ^ 1728032767), (int) ((long) -1405682544 ^ -1405682544), (int) ((long) -1666838727 ^ -1666838727));
        }
        return buffer;
    }

    public int getCachedType() {
        long k = seed ^ (0x664F762686502C85L ^ 0x664F0974E6802180L);
        if (cachedType < 0) {
            if (source instanceof AbstractTable) {
                cachedType = ((AbstractTable) source).getSize();
            } else {
                cachedType = Block.getBlockId(source.getFactory());
            }
        }
        return cachedType;
    }

    public boolean updateState(Callback2 mesh) {
        long k = seed ^ (0x734D9403D5DF8EE7L ^ 0x734D9E5BC0552633L);
        // The same one-time decision as the List overload, keyed on the mesh itself. A state
        // already fixed by either overload is kept.
        if (state < 0) {
            if (mesh instanceof Marker2) {
                state = (int) ((long) -2059724217 ^ -2059724218);
            } else {
                state = (int) ((long) -1824826078 ^ -1824826078);
            }
        }
        return state == (int) ((long) -41964322 ^ -41964321);
    }

    private PooledContext(WorldAccess owner, Table source, BlockPos config) {
        this.owner = owner;
        this.source = source;
        this.config = config;
        // The log is created only here, once for each thread's instance.
        this.log = Config.createLog();
    }

    // Reuses one instance per thread, resetting it for the new arguments.
    public static PooledContext obtain(WorldAccess owner, Table source, BlockPos config) {
        long k = seed ^ (0x90E1C5ED95DA4935L ^ 0x90E1E7EDED378792L);
        // The first call on a thread builds and stores an instance. Later calls reset that same
        // object, so earlier references see the new arguments.
        PooledContext ctx = (PooledContext) pool.get();
        if (ctx == null) {
            ctx = new PooledContext(owner, source, config);
            pool.set(ctx);
        } else {
            ctx.reset(owner, source, config);
        }
        return ctx;
    }
}
