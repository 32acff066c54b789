// PLACEHOLDER-NET
package app.strings;

public interface ServerListener {
}
