// PLACEHOLDER-NET
package app.strings;

public class Payload extends RuntimeException {
}
