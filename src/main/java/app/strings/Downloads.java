package app.strings;

import java.io.File;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

/**
 * Downloads files in the background, one thread per file.
 */
public class Downloads {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("Downloader %d").build()));

    public static Logger getLogger() {
        return LOGGER;
    }

    // Fetches the url into the file, at most maxSize bytes, reporting to the listener.
    public static ListenableFuture<?> submitRequest(File target, String url, Map headers, int maxSize, TextWriter listener, Proxy proxy) {
        return EXECUTOR.submit(new DownloadTask(listener, url, proxy, headers, target, maxSize));
    }
}
