package app.strings;

import java.util.concurrent.Callable;

/**
 * The crash report detail that names a block state.
 */
class BlockStateStringTask implements Callable<String> {
    private final BlockState state;

    BlockStateStringTask(BlockState state) {
        this.state = state;
    }

    @Override
    public String call() {
        return String.valueOf(this.state);
    }
}
