/*
 * Holds a request configuration, the listener for its response, and an enabled flag that callers
 * can read and change.
 */
package app.strings;

public class RequestHandle {

   private RequestConfig request = null;
   private ResponseListener listener = null;
   /**
    * The two shifted operands are identical, so their XOR is 0 and enabled starts out false.
    */
   private boolean enabled = (0x97816681 >> 2 ^ 0x97816681 >> 2) != 0;


   public ResponseListener getListener() {
      return this.listener;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

    public RequestHandle(RequestConfig request, ResponseListener listener) {
      this.request = request;
      this.listener = listener;
   }

    public RequestConfig getRequest() {
      return this.request;
   }

    public boolean isEnabled() {
      return this.enabled;
   }
}
