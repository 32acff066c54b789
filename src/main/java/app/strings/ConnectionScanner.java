package app.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out what a piston at a position moves when it extends or retracts: the blocks it pushes
 * (with what slime blocks drag along), the blocks it breaks, and whether it can move at all (at
 * most twelve blocks, none of them immovable).
 */
public class ConnectionScanner {
    private static final int PUSH_LIMIT = 12;
    private final World world;
    private final BlockPos pistonPos;
    private final BlockPos start;
    private final Direction moveDirection;
    private final List<BlockPos> toMove = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public ConnectionScanner(World world, BlockPos pos, Direction facing, boolean extending) {
        this.world = world;
        this.pistonPos = pos;
        if (extending) {
            this.moveDirection = facing;
            this.start = pos.offset(facing);
        } else {
            this.moveDirection = facing.getOpposite();
            this.start = pos.offset(facing, 2);
        }
    }

    public boolean canMove() {
        this.toMove.clear();
        this.toDestroy.clear();
        Block block = this.blockAt(this.start);
        if (!RedstoneWire3.canConnectTo(block, this.world, this.start, this.moveDirection, false)) {
            if (block.getMobilityFlag() != 1) {
                return false;
            }
            this.toDestroy.add(this.start);
            return true;
        }
        if (!this.addLine(this.start)) {
            return false;
        }
        for (int i = 0; i < this.toMove.size(); ++i) {
            BlockPos pos = this.toMove.get(i);
            if (this.blockAt(pos) == Blocks.slimeBlock && !this.addBranches(pos)) {
                return false;
            }
        }
        return true;
    }

    private Block blockAt(BlockPos pos) {
        return this.world.getBlockState(pos).getBlock();
    }

    // Adds the block at pos, the slime-held blocks behind it and the blocks it pushes ahead.
    private boolean addLine(BlockPos origin) {
        Block block = this.blockAt(origin);
        if (block.isAir() || origin.equals(this.pistonPos) || this.toMove.contains(origin)) {
            return true;
        }
        if (!RedstoneWire3.canConnectTo(block, this.world, origin, this.moveDirection, false)) {
            return true;
        }
        int count = 1;
        if (count + this.toMove.size() > PUSH_LIMIT) {
            return false;
        }
        // Blocks stuck to a slime block behind this one come along.
        while (block == Blocks.slimeBlock) {
            BlockPos behind = origin.offset(this.moveDirection.getOpposite(), count);
            block = this.blockAt(behind);
            if (block.isAir() || !RedstoneWire3.canConnectTo(block, this.world, behind, this.moveDirection, false)
                || behind.equals(this.pistonPos)) {
                break;
            }
            if (++count + this.toMove.size() > PUSH_LIMIT) {
                return false;
            }
        }
        int added = 0;
        for (int i = count - 1; i >= 0; --i) {
            this.toMove.add(origin.offset(this.moveDirection.getOpposite(), i));
            ++added;
        }
        // Then the blocks ahead, each pushed by the one before it.
        for (int step = 1; ; ++step) {
            BlockPos ahead = origin.offset(this.moveDirection, step);
            int index = this.toMove.indexOf(ahead);
            if (index > -1) {
                this.reorder(added, index);
                for (int i = 0; i <= index + added; ++i) {
                    BlockPos pos = this.toMove.get(i);
                    if (this.blockAt(pos) == Blocks.slimeBlock && !this.addBranches(pos)) {
                        return false;
                    }
                }
                return true;
            }
            block = this.blockAt(ahead);
            if (block.isAir()) {
                return true;
            }
            if (!RedstoneWire3.canConnectTo(block, this.world, ahead, this.moveDirection, true) || ahead.equals(this.pistonPos)) {
                return false;
            }
            if (block.getMobilityFlag() == 1) {
                this.toDestroy.add(ahead);
                return true;
            }
            if (this.toMove.size() >= PUSH_LIMIT) {
                return false;
            }
            this.toMove.add(ahead);
            ++added;
        }
    }

    // Moves the last added blocks in front of the line they joined, so the list stays in push order.
    private void reorder(int added, int index) {
        List<BlockPos> before = new ArrayList<>(this.toMove.subList(0, index));
        List<BlockPos> tail = new ArrayList<>(this.toMove.subList(this.toMove.size() - added, this.toMove.size()));
        List<BlockPos> middle = new ArrayList<>(this.toMove.subList(index, this.toMove.size() - added));
        this.toMove.clear();
        this.toMove.addAll(before);
        this.toMove.addAll(tail);
        this.toMove.addAll(middle);
    }

    // A slime block also drags the blocks on its sides.
    private boolean addBranches(BlockPos slime) {
        for (Direction side : Direction.values()) {
            if (side != this.moveDirection && side != this.moveDirection.getOpposite() && !this.addLine(slime.offset(side))) {
                return false;
            }
        }
        return true;
    }

    public List<BlockPos> getToMove() {
        return this.toMove;
    }

    public List<BlockPos> getToDestroy() {
        return this.toDestroy;
    }
}
