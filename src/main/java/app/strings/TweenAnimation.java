/*
 * Animates one block being pushed a single cell along a direction, moving entities caught in the
 * swept box and placing the carried block state once progress reaches 1. tick advances progress
 * and drives applyToTargets, and finish jumps straight to the end state; lerp and the getOffset
 * methods interpolate the position between ticks. State is saved to and read from a compound tag
 * under keys returned by the stringSite methods. Each stringSite lazily links a call site that, on
 * first use, goes through bootstrapCallSite and constantBootstrap into decryptString10, and then
 * keeps returning the decrypted string. Linked handles and sites live in BootstrapCell slots
 * shared by all callers.
 */
package app.strings;

import com.google.common.collect.Lists;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A tile entity that holds the state of one block move in progress, from its start until the
 * carried state is placed at its position.
 */
public class TweenAnimation
extends TileEntity
implements PacketHandler {
    /**
     * Computed once when the class loads. It is declared before the static block, so it is already
     * set when that block derives its class-level cipher key from it; each method XORs it with its
     * own constant to get a local key.
     */
    private static final long key7 = Bootstrap3.forClass(0x24852b0694a0e8fdL ^ 0x1e2fbf2b41a2edfeL, 0xf67c964eb664d540L ^ 0xf9bb56417a24f903L, MethodHandles.lookup().lookupClass()).derive(0x40e58b16ac3bb76L ^ 0x40e62817e672224L);
    /**
     * The block state carried by this move; it is written into the world at position when the move
     * completes.
     */
    private Table movedState;
    private Direction facing;
    private boolean extending;
    private boolean looping;
    /**
     * Progress runs from 0 to 1 in steps of 0.5 and is clamped at 1; prevProgress holds its value
     * from the previous tick, for interpolation and to detect completion.
     */
    private float progress;
    private float prevProgress;
    /**
     * Scratch list that is filled and then emptied within each applyToTargets call, so it is empty
     * between calls.
     */
    private List targets = Lists.newArrayList();
    /**
     * Ten entries already decrypted once with the class key, and still encrypted under per-call
     * keys; decryptString10 finishes the job.
     */
    private static final String[] encodedStrings;
    /**
     * Parallel to encodedStrings; a null slot means that string has not been decrypted yet.
     */
    private static final String[] decodedCache;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so cipher objects are
     * never shared between threads.
     */
    private static final Map threadCache;

    /**
     * Progress starts at 0, so the first tick moves it to 0.5.
     */
    public TweenAnimation(Table movedState, Direction facing, boolean extending, boolean looping) {
        this.movedState = movedState;
        this.facing = facing;
        this.extending = extending;
        this.looping = looping;
    }

    /**
     * Leaves every field at its default; readFromNbt fills them in.
     */
    public TweenAnimation() {}

    /**
     * Uses slot 0. On first call it links a call site through bootstrapHandle; if linking throws a
     * LinkageError, that error is stored in the slot and every later call rethrows it. The site's
     * target is then invoked with (p0, p1), and any throwable escapes unchanged through pass.
     */
    private static String stringSite0(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(0);
        if (cell == null) {
            try {
                // keep stores a cell only if the slot is still empty, so when two threads link at
                // the same time both end up with the first cell stored.
                cell = BootstrapCell.keep(0, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(0, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    // Links a string call site to the constant bootstrap below.
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // A mutable site is used so that its target can be replaced with a constant after the
        // first decryption.
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector packs the site's (int, long) arguments into an Object[], so
            // constantBootstrap receives them boxed as an Integer and a Long.
            MethodHandle methodHandle = TweenAnimation.constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            // The lookup, the site and the name are bound as leading arguments, and
            // explicitCastArguments adapts the handle's Object return and array parameter to the
            // site's (int, long)String type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, new Object[]{lookup, mutableCallSite, string}), methodType));
        }
        catch (Exception exception) {
            // The failing name and method type are put into the message to show which link failed.
            throw new RuntimeException(new StringBuilder().append("").append("").append(string).append("").append(methodType.toString()).toString(), exception);
        }
        return mutableCallSite;
    }

    // Decrypts the string on first use and rebinds the call site to it as a constant.
    private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String value = TweenAnimation.decryptString10((Integer)objectArray[0], (Long)objectArray[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class[] classArray = new Class[]{int.class, long.class};
        // dropArguments makes the constant handle accept and ignore (int, long). Later calls
        // return the cached value without decrypting, whatever arguments they pass.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, classArray));
        return value;
    }

    /**
     * Cached in slot 1. A ReflectiveOperationException is turned into a LinkageError by failure,
     * so a lookup failure is cached and rethrown like any other linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        BootstrapCell cell = BootstrapCell.cells.get(1);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(1, MethodHandles.lookup().findStatic(TweenAnimation.class, "", TweenAnimation.bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                cell = BootstrapCell.keep(1, null, BootstrapCell.failure(exception));
            } catch (LinkageError error) {
                cell = BootstrapCell.keep(1, null, error);
            }
        }
        return (MethodHandle)cell.get();
    }

    /**
     * Matches bootstrapCallSite's parameters and return type.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * The (int, long)String type of every string call site; site checks each linked target against
     * it.
     */
    private static MethodType stringType() {
        Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * The same pattern as stringSite0, on slot 2; stringSite2 to stringSite9 use slots 3, 4, 5, 7,
     * 8, 9, 10 and 11.
     */
    private static String stringSite1(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(2);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(2, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    private static String stringSite2(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(3);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(3, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    private static String stringSite3(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(4);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(4, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    private static String stringSite4(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(5);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(5, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    /**
     * Cached in slot 6; failures are handled as in bootstrapHandle.
     */
    private static MethodHandle constantBootstrapHandle() {
        BootstrapCell cell = BootstrapCell.cells.get(6);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(6, MethodHandles.lookup().findStatic(TweenAnimation.class, "", TweenAnimation.constantType()), null);
            } catch (ReflectiveOperationException exception) {
                cell = BootstrapCell.keep(6, null, BootstrapCell.failure(exception));
            } catch (LinkageError error) {
                cell = BootstrapCell.keep(6, null, error);
            }
        }
        return (MethodHandle)cell.get();
    }

    /**
     * Matches constantBootstrap: a lookup, the site to rebind, a name and the collected arguments,
     * returning Object.
     */
    private static MethodType constantType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, classArray);
    }

    private static String stringSite5(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(7);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(7, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(7, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    private static String stringSite6(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(8);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(8, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(8, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    private static String stringSite7(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(9);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(9, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(9, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    private static String stringSite8(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(10);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(10, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(10, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    private static String stringSite9(int p0, long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(11);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(11, BootstrapCell.site(TweenAnimation.bootstrapHandle(), MethodHandles.lookup(), "", TweenAnimation.stringType()), null);
            } catch (LinkageError e) {
                cell = BootstrapCell.keep(11, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw BootstrapCell.pass(throwable);
        }
    }

    /**
     * getPistonFacing and getFacing return the same field, as do isPistonExtending and
     * isExtending.
     */
    public Table getMovedState() {
        return this.movedState;
    }

    public Direction getPistonFacing() {
        return this.facing;
    }

    public boolean isPistonExtending() {
        return this.extending;
    }

    public boolean getLooping() {
        return this.looping;
    }

    public Direction getFacing() {
        return this.facing;
    }

    public boolean isExtending() {
        return this.extending;
    }

    @Override
    public int getCachedIndex() {
        // A value XORed with itself, so this always returns 0.
        return-1221828982 ^ -1221828982;
    }

    @Override
    public void writeToNbt(CompoundTag compound) {
        // Local key for this method. Each stringSite call XORs its long argument with it, and
        // decryptString10 uses the int argument together with the low 15 bits of the result to
        // pick a string slot.
        long l = key7 ^ (0xf707a74b1d08fee3L ^ 0xf707a33fcd7fc125L);
        // The superclass writes its own entries before the five entries below.
        super.writeToNbt(compound);
        // The block and its state are stored as a numeric block id plus a metadata int;
        // readFromNbt rebuilds the state from both with getBlockById and getStateFromMeta.
        compound.putInt(TweenAnimation.stringSite0(-1624807070 ^ -1624801880, 0x5cf236740e2c3007L ^ 0x217d23bfee9a4907L ^ l), Block.getIdOf(this.movedState.getFactory()));
        compound.putInt(TweenAnimation.stringSite1(-622505952 ^ -622502636, 0x2a32b42d3860f9a1L ^ 0x6fafe31d82a5995cL ^ l), this.movedState.getFactory().getMetaFromState(this.movedState));
        compound.putString(TweenAnimation.stringSite2(-1049920730 ^ -1049931667, 0x44eec9387417aeafL ^ 0x2c19d20414e9e829L ^ l), this.facing.getName());
        // prevProgress is saved rather than progress. If a save falls between ticks with progress
        // 1.0 and prevProgress 0.5, the reload resumes at 0.5.
        compound.putFloat(TweenAnimation.stringSite3(172686049 ^ 172676015, 0xc1c21fd0faaf701L ^ 0x72b388117fd4b384L ^ l), this.prevProgress);
        compound.putBoolean(TweenAnimation.stringSite4(-1892823160 ^ -1892814622, 0xf2678264300ff271L ^ 0xb6673729547520d4L ^ l), this.extending);
    }

    @Override
    public void readFromNbt(CompoundTag compound) {
        long l = key7 ^ (0x63b43781ed970bf7L ^ 0x63b474b5cd1a51e3L);
        super.readFromNbt(compound);
        // The stored id selects the block, and the stored metadata then selects its state.
        this.movedState = Block.getBlockById(compound.getInt(TweenAnimation.stringSite6(-788184083 ^ -788180374, 0xfc02ec3d680a50adL ^ 0xafcc1b3e518fc938L ^ l))).getStateFromMeta(compound.getInt(TweenAnimation.stringSite5(-308597440 ^ -308596124, 0x28705bac0781cf4eL ^ 0x3e4de248e8bcd870L ^ l)));
        this.facing = Direction.fromName(compound.getString(TweenAnimation.stringSite7(1958477885 ^ 1958487275, 0x71e26b507b37cfa3L ^ 0x83d7b95560ae366L ^ l)));
        // Both fields get the stored value, so the first lerp after loading returns that value for
        // any amount.
        this.prevProgress = this.progress = compound.getFloat(TweenAnimation.stringSite8(397154155 ^ 397163215, 0xd1651dffde3561cbL ^ 0xd8d3eb67b7a64471L ^ l));
        this.extending = compound.getBoolean(TweenAnimation.stringSite9(-145080201 ^ -145078566, 0x47237938663db473L ^ 0x639e3b26e17bac2L ^ l));
    }

    @Override
    public void tick() {
        long l = key7 ^ (0x17f2f772407096efL ^ 0x17f2c24d48155aadL);
        // Copied first so that lerp interpolates between the old and new values across this tick.
        this.prevProgress = this.progress;
        // Completion runs on the tick after progress reaches 1. Extending from 0: tick 1 gives 0.5
        // and pushes by 0.5625, tick 2 gives 1.0 and pushes by 0.5625, and tick 3 takes this
        // branch.
        if (this.prevProgress >= 1.0f) {
            // A final push with a fixed scale of 0.25 before the entity is removed.
            this.applyToTargets(1.0f, 0.25f);
            this.world.removeTileEntity(this.position);
            this.activate();
            // The carried state is placed only if the cell still holds the moving block, so a
            // block placed there meanwhile is not overwritten.
            if (this.world.getBlockState(this.position).getFactory() != Blocks.MOVING_BLOCK) {
                return;
            }
            this.world.setBlockState(this.position, this.movedState, 3);
            this.world.notifyNeighbors(this.position, this.movedState.getFactory());
            return;
        }
        // A fixed step of half a cell per tick, clamped so that lerp never goes past 1.
        this.progress += 0.5f;
        if (this.progress >= 1.0f) {
            this.progress = 1.0f;
        }
        // Entities are pushed each tick only while extending; a retracting move pushes them only
        // in the completion branch.
        if (!this.extending) {
            return;
        }
        // The push is this tick's step plus 0.0625, for example 0.5 + 0.0625 = 0.5625.
        this.applyToTargets(this.progress, this.progress - this.prevProgress + 0.0625f);
    }

    private void applyToTargets(float amount, float scale) {
        long l = key7 ^ (0xed6e643f7061b6eL ^ 0xed6eb7991add463L);
        // amount is mapped to the box offset given to offsetShape. Extending, 0.5 becomes 0.5 and
        // 1.0 becomes 0; retracting, 0.5 becomes -0.5 and 1.0 becomes 0.
        if (this.extending) {
            amount = 1.0f - amount;
        } else {
            amount -= 1.0f;
        }
        BoundingBox box = Blocks.movingPiston.offsetShape(this.world, this.position, this.movedState, amount, this.facing);
        // With no box or no entities inside it, nothing is moved and targets stays untouched.
        if (box == null) {
            return;
        }
        List entities = this.world.getEntitiesInBox(null, box);
        if (entities.isEmpty()) {
            return;
        }
        this.targets.addAll(entities);
        Iterator iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            Entity2 entity = (Entity2)iterator.next();
            // A carried slime block on an extending move sets the entity's velocity on the facing
            // axis to that axis step, for example motionY = 1 when the Y step is 1, instead of
            // displacing it.
            if (this.movedState.getFactory() == Blocks.slimeBlock && this.extending) {
                switch (this.facing.getAxis()) {
                    case X:
                        entity.motionX = this.facing.getStepX();
                        break;
                    case Y:
                        entity.motionY = this.facing.getStepY();
                        break;
                    case Z:
                        entity.motionZ = this.facing.getStepZ();
                        break;
                }
                continue;
            }
            // Other entities are displaced by scale along the facing. Scale 0.5625 with an X step
            // of 1 gives moveEntity(0.5625, 0, 0).
            entity.moveEntity(scale * this.facing.getStepX(), scale * this.facing.getStepY(), scale * this.facing.getStepZ());
        }
        this.targets.clear();
    }

    /**
     * amount above 1 is clamped, but values below 0 are not. With prevProgress 0.5, progress 1.0
     * and amount 0.5 the result is 0.75.
     */
    public float lerp(float amount) {
        long l = key7 ^ (0xe6e93b3a05ac8257L ^ 0xe6e95e9152a6334cL);
        if (amount > 1.0f) {
            amount = 1.0f;
        }
        return this.prevProgress + (this.progress - this.prevProgress) * amount;
    }

    /**
     * Extending, the offset runs from -1 to 0 times the step; retracting, it runs from 1 to 0. A
     * lerp of 0.75 with an X step of 1 while extending gives -0.25.
     */
    public float getOffsetX(float amount) {
        long l = key7 ^ (0x7aa711cf64ff412fL ^ 0x7aa756c65d1da59aL);
        if (this.extending) {
            return (this.lerp(amount) - 1.0f) * this.facing.getStepX();
        }
        return (1.0f - this.lerp(amount)) * this.facing.getStepX();
    }

    public float getOffsetY(float amount) {
        long l = key7 ^ (0x9a83da2a05aae1b3L ^ 0x9a83a40d4276499aL);
        if (this.extending) {
            return (this.lerp(amount) - 1.0f) * this.facing.getStepY();
        }
        return (1.0f - this.lerp(amount)) * this.facing.getStepY();
    }

    public float getOffsetZ(float amount) {
        long l = key7 ^ (0xc0c96146bae0bcbfL ^ 0xc0c972ae0792b51dL);
        if (this.extending) {
            return (this.lerp(amount) - 1.0f) * this.facing.getStepZ();
        }
        return (1.0f - this.lerp(amount)) * this.facing.getStepZ();
    }

    /**
     * Jumps straight to the end state: skipped when already complete or with no world, and unlike
     * tick's completion branch it does not push entities first.
     */
    public void finish() {
        long l = key7 ^ (0xcd73928ff24c0be5L ^ 0xcd73ebbbb27a836dL);
        if (!(this.prevProgress < 1.0f)) {
            return;
        }
        if (this.world == null) {
            return;
        }
        this.progress = 1.0f;
        this.prevProgress = 1.0f;
        this.world.removeTileEntity(this.position);
        this.activate();
        if (this.world.getBlockState(this.position).getFactory() != Blocks.MOVING_BLOCK) {
            return;
        }
        this.world.setBlockState(this.position, this.movedState, 3);
        this.world.notifyNeighbors(this.position, this.movedState.getFactory());
    }

    /**
     * Returns its argument unchanged.
     */
    private static PayloadException unwrap(PayloadException cause) {
        return cause;
    }

    /**
     * The unchecked cast to T lets any throwable, checked or not, leave without a throws clause;
     * the RuntimeException return type lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Decodes one-, two- and three-byte sequences into chars.
    private static String decodeString(byte[] byArray) {
        // The char array is sized to the byte count, since each char takes at least one byte; n
        // counts the chars actually written.
        int n = 0;
        char[] cArray = new char[byArray.length];
        int n2 = 0;
        int n3 = cArray.length;
        while (n2 < n3) {
            int n4 = 0xFF & byArray[n2];
            // Bytes below 0xC0, including 0x80 to 0xBF, are copied as single chars.
            if (n4 < 0xC0) {
                cArray[n++] = (char)n4;
            } else if (n4 < 0xE0) {
                int n5 = (n4 & 0x1F) << 6;
                // Two-byte example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                cArray[n++] = (char)(n5 |= byArray[++n2] & 0x3F);
            } else if (n2 < n3 - 2) {
                int n6 = (n4 & 0xF) << 12;
                n6 |= (byArray[++n2] & 0x3F) << 6;
                cArray[n++] = (char)(n6 |= byArray[++n2] & 0x3F);
            }
            ++n2;
        }
        return new String(cArray, 0, n);
    }

    // Decrypts and caches the string selected by the call-site keys, with one cipher set per thread.
    private static String decryptString10(int n, long l) {
        try {
            // The slot is n ^ (l & 0x7FFF) ^ 0x6C7E; once it is filled, later calls return the
            // cached plaintext without decrypting.
            if (decodedCache[n ^ (int)(l & 0x7FFFL) ^ 0x6C7E] == null) {
                Object[] objectArray;
                try {
                    long l2 = Thread.currentThread().getId();
                    objectArray = (Object[])threadCache.get(l2);
                    // Each thread builds its cipher objects on first use and reuses them
                    // afterwards, because a Cipher keeps state between init and doFinal.
                    if (objectArray == null) {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(l2, objectArray);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                byte[] byArray = new byte[8];
                // The key is the eight bytes of l from most to least significant: byte i is (l <<
                // 8i) >>> 56, so 0x0102030405060708 gives 01 through 08.
                byArray[0] = (byte)(l >>> 56);
                int n2 = 1;
                while (n2 < 8) {
                    byArray[n2] = (byte)(l << n2 * 8 >>> 56);
                    ++n2;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(2, secretKey, (IvParameterSpec)objectArray[2]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored text converts back
                // into the exact ciphertext bytes.
                byte[] byArray2 = encodedStrings[n ^ (int)(l & 0x7FFFL) ^ 0x6C7E].getBytes("ISO-8859-1");
                decodedCache[n ^ (int)(l & 0x7FFFL) ^ 0x6C7E] = TweenAnimation.decodeString(((Cipher)objectArray[0]).doFinal(byArray2));
            }
            return decodedCache[n ^ (int)(l & 0x7FFFL) ^ 0x6C7E];
        } catch (Throwable throwable) {
            // Any failure, including a missing algorithm or bad padding, escapes unchecked to the
            // caller.
            throw TweenAnimation.sneakyThrow(throwable);
        }
    }

    static {
        try {
            // Created first, before anything else in the class reads it.
            threadCache = new HashMap(13);
            long l = key7 ^ (0xbfbfe7264c1872cL ^ 0xbfbfedf25d5eb48L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                byArray[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            // Decrypts with the class-level key derived from key7, using the same fixed IV as
            // decryptString10.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // Ten results, matching the size of decodedCache.
            String[] stringArray = new String[10];
            int count = 0;
            // two blocks of length-prefixed chunks; the first chunk of each block has a fixed length
            String packed = "";
            int length = "".length();
            int chunk = 32;
            int index = -1;
            boolean lastBlock = false;
            while (true) {
                // The pre-increment skips the length char in front of each chunk. With index -1
                // and chunk 32, the first part is chars 0 to 31; index then becomes 32, the char
                // there gives the next length, and the next part starts at 33.
                String part = packed.substring(++index, index + chunk);
                // Each part is decrypted and decoded on its own, and the result is interned.
                stringArray[count++] = TweenAnimation.decodeString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((index += chunk) < length) {
                    chunk = packed.charAt(index);
                    continue;
                }
                // When the first block runs out, the loop restarts on the second block with a
                // chunk length of 16; when the second runs out, the loop ends.
                if (lastBlock) {
                    break;
                }
                lastBlock = true;
                packed = "";
                length = "".length();
                chunk = 16;
                index = -1;
            }
            // These values are the decrypted outer layer; decryptString10 decrypts each one again
            // with its per-call key.
            encodedStrings = stringArray;
            decodedCache = new String[10];
        } catch (Throwable throwable) {
            throw TweenAnimation.sneakyThrow(throwable);
        }
    }

    /**
     * An immutable holder for either a linked value or the LinkageError that prevented it; get
     * rethrows the error, so a failed link fails the same way on every call.
     */
    private static final class BootstrapCell {
        /**
         * Twelve slots: 1 and 6 hold method handles, and the rest hold string call sites.
         */
        static final AtomicReferenceArray<BootstrapCell> cells = new AtomicReferenceArray(12);
        final Object value;
        final LinkageError error;

        BootstrapCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The compare-and-set only succeeds on an empty slot, and the read afterwards returns
         * whichever cell is stored, so racing callers agree on one result.
         */
        static BootstrapCell keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new BootstrapCell(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * objectArray is (lookup, name, type). The bootstrap result must be a CallSite whose
         * target type equals that type; Errors pass through, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * The handle must take at least two parameters with a Lookup first; its result goes
         * through an identity handle for the class in objectArray[2], which casts it to that type.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps each reflective exception to its matching LinkageError. NoSuchMethodException
         * becomes NoSuchMethodError with the same message, and the cause is set to the exception
         * itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The same cast as sneakyThrow: the throwable is rethrown as is, without being wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
