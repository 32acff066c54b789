/*
 * Fetches the bytes at a path on its own thread, using HttpClient2 and the game client's proxy. It
 * reports to the callback once: with the data and a null error, or with null data and the
 * exception.
 */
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

  public void run() {
    byte[] buff ;
    try {
      buff = HttpClient2.fetch(path, GameClient.getInstance().getProxy()) ;
    } catch ( Exception e ) {
      callback.onResult(path, null, e);
      // Returning here keeps the success callback from also firing after a failure.
      return;
    }
    callback.onResult(path, buff, null);
  }
}
