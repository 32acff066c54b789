package app.strings;

import java.util.concurrent.Callable;

/**
 * The crash report detail that tells where a block stands: its position and its chunk and region.
 */
class BlockPosLabelTask implements Callable<String> {
    private final BlockPos pos;

    BlockPosLabelTask(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public String call() {
        return CrashReportCategory.describe(this.pos);
    }
}
