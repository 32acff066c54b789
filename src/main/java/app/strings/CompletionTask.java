package app.strings;

class CompletionTask implements Runnable {

    final GameClient callback;
    final FileCache2 fileCache2;
    final Progress entry;

    CompletionTask(FileCache2 fileCache2, GameClient callback, Progress entry) {
        this.fileCache2 = fileCache2;
        this.callback = callback;
        this.entry = entry;
    }

    @Override
    public void run() {
        callback.onComplete(entry);
    }
}
