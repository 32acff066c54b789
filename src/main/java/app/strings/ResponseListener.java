/*
 * Callback pair for a request, one receiving the result, the other the exception.
 */
package app.strings;

public interface ResponseListener {
    void onResponse(RequestConfig requestConfig, HttpResult response);

    void onFailure(RequestConfig requestConfig, Exception exception);
}
