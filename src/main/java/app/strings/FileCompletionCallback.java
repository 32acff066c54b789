package app.strings;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;

/**
 * On success hands the file to the cache and completes the given future;
 * on failure passes the error on to the future.
 */
class FileCompletionCallback implements FutureCallback {

    final File file;
    final FileCache2 fileCache2;
    final SettableFuture future;

    FileCompletionCallback(FileCache2 fileCache2, File file, SettableFuture future) {
        this.fileCache2 = fileCache2;
        this.file = file;
        this.future = future;
    }

    @Override
    public void onSuccess(Object result) {
        fileCache2.download(file);
        future.set(null);
    }

    @Override
    public void onFailure(Throwable t) {
        future.setException(t);
    }
}
