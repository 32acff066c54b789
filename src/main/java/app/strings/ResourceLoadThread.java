package app.strings;

public class ResourceLoadThread extends Thread {
  private String path = null;
  private ResultListener callback = null;

  public ResultListener getCallback() {
    return callback;
  }

  public String getPath() {
    return path;
  }

  public ResourceLoadThread(String path, ResultListener callback) {
    this.path = path ; this.callback = callback ;
  }

  /**
   * Reports exactly once on this thread: the bytes with a null error, or null bytes with the
   * exception.
   */
  public void run() {
    try {
      byte[] buff = HttpClient2.fetch(path, GameClient.getInstance().getProxy()) ;
      callback.onResult(path, buff, null);
    } catch ( Exception e ) {
      callback.onResult(path, null, e);
    }
  }
}
