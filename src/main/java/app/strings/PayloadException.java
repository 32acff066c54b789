/*
 * Unchecked exception that carries a CrashReport and takes its message and cause from it, so with
 * a null report both of those getters throw.
 */
package app.strings;

public class PayloadException extends RuntimeException {
    private final CrashReport payload;

    public PayloadException(CrashReport payload) {
        this.payload = payload;
    }

    @Override
    public Throwable getCause() {
        return this.payload.getCause();
    }

    public CrashReport getPayload() {
        return this.payload;
    }

    @Override
    public String getMessage() {
        return this.payload.getDescription();
    }
}
