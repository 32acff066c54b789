/*
 * Posts a byte array with a property map to the key on its own thread. The callback is then called
 * exactly once with the key, the same data that was sent, and either the exception or null.
 */
package app.strings;

import java.util.Map;

public class ResourceWriteThread extends Thread {
  private String key;
  private Map properties;
  private byte[] data;
  private ResultListener callback;

  public String getKey() {
    return key;
  }

  public ResourceWriteThread(String key, Map properties, byte[] data, ResultListener callback) {
    this.key = key; this.properties = properties ; this.data = data ; this.callback = callback ;
  }

  public byte[] getData() {
    return data;
  }

  public void run() {
    Exception failure = null;
    try {
      HttpUtil.postRequest(key, properties, data) ;
    } catch ( Exception e ) {
      failure = e;
    }
    // The callback always receives the original request data, not any response, whether or not the
    // post failed.
    callback.onResult(key, data, failure);
  }

  public ResultListener getCallback() {
    return callback;
  }
}
