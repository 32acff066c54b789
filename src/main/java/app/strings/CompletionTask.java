package app.strings;

/** Shows the download progress screen, on the client's own thread. */
class CompletionTask implements Runnable {

    final GameClient callback;
    final DownloadProgress entry;

    CompletionTask(GameClient callback, DownloadProgress entry) {
        this.callback = callback;
        this.entry = entry;
    }

    @Override
    public void run() {
        callback.displayScreen(entry);
    }
}
